/*
 * Plain data holder of public arrays, scalars and a nested Record grid, with no behavior; callers
 * fill fields directly.
 */
package app.game;

public class Record {
    public int[] ids;
    public int count;
    public String[] names;
    public String[] texts;
    public String caption;
    public short[] codes;
    public byte kind;
    public int valueA;
    public int valueB;
    public Record[][] children;
    public String label;
    public String[] options;
    public byte[] data;
    public byte flagA;
    public byte flagB;
    public byte flagC;
}
