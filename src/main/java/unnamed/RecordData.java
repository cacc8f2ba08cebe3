/*
 * Holds public fields and has no behavior; the constructor only sets text to an empty string.
 */
package unnamed;

/**
 * 数据记录 - 一组公共数据字段
 */
public class RecordData {
    public String text;
    public int posX;
    public short posY;
    public int[] offsets;
    public short[] sizes;
    public short[] extras;
    public String[] names;
    public short[] flags;


    public int count;
    public short level;
    public String title;


    public RecordData() {
        this.text = "";
    }
}
