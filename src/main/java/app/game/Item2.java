/*
 * Mutable record of one item's fields, filled in by callers. The numeric fields set to -1 start
 * out unset, and label starts out empty.
 */
package app.game;

public class Item2 {
    public boolean active;
    public byte state;
    public short tier;
    public int kind;

    public String label = "";
    public byte category;
    public byte slot = -1;
    public byte rank = -1;
    public boolean locked;
    public byte element = -1;
    public byte quality;

    public int cooldown = -1;
    public int duration = -1;
    public int range = -1;
    public int power = -1;

    public boolean hidden;
    public int exp;
    public byte stage;
    public int price;
    public String script;
    public Item2() {
    }
    public void setState(final byte b) {
        state = b;
    }
}
