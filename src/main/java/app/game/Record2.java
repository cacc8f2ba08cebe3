/*
 * Plain holder for one record's type, level, size, hp, mp and text fields.
 */
package app.game;

public class Record2 {
    public byte type;
    public byte level;
    public int width;
    public int height;
    public int hp;
    public int mp;
    public String name;
    public String iconPath;
    public String description;
    public String tag;
}
