/*
 * A data holder with only public fields, including a two-dimensional array of nested Records, and
 * no methods.
 */
package game;

public class Record {
    public byte kind;
    public byte tagA;
    public byte tagB;
    public byte mode;
    public int rowCount;
    public int colCount;
    public Record[][] children;
    public String title;
    public String[] options;
    public String[] labels;

    public String[] hints;
    public int count;
    public int[] values;
    public byte[] data;
    public String caption;
    public short[] codes;
    
}
