/*
 * Mutable record for one message: label, detail and hint texts with their colors, which the
 * constructor defaults, plus icon, selectable flag, target and options.
 */
package game;

import java.util.Vector;

public class MessageInfo {
    public String label;
    public String detail;
    public int labelColor;
    public String hint;
    public int detailColor;
    public String icon;
    public int hintColor;
    public boolean selectable;
    public String target;
    public Vector options;

    public MessageInfo() {
        this.labelColor = 11759106;
        this.detailColor = 6074115;
        this.hintColor = 15501571;
    }
}
