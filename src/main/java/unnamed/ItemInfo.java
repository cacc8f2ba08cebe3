/*
 * Plain data holder for one list entry: title, subtitle and footer text, each with its own color,
 * plus an icon key, a selection flag, a note and a child Vector.
 */
package unnamed;

import java.util.Vector;

public class ItemInfo {
    public String title;
    public String subtitle;
    public int titleColor;
    public String footer;
    public int subtitleColor;
    public String iconKey;
    public int footerColor;
    public boolean selected;
    public String note;
    public Vector children;

    /**
     * The three colors start with fixed nonzero defaults. The remaining fields keep Java defaults
     * until a caller sets them.
     */
    public ItemInfo() {
        this.titleColor = 11759106;
        this.subtitleColor = 6074115;
        this.footerColor = 15501571;
    }
}
