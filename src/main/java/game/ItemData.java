/*
 * Plain record of item fields, all public and set by callers; text starts empty.
 */
package game;

public class ItemData {
    public int price;
    public short speed;
    public short kind;

    public short[] costs;
    public short[] items;
    public int[] counts;

    public String text = "";
    public int level;

    public String title;
    public String[] names;
    public short[] sizes;
}
