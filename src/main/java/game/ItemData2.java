/*
 * Plain holder of public item fields with no behaviour of its own; the three Hashtables and the
 * arrays stay null until a caller assigns them.
 */
package game;

import java.util.Hashtable;

public class ItemData2
{
    public int value;
    public String label;
    public String text;
    public short width;
    public byte kind;
    public int[] intValues;
    public String[] strings;
    public byte[] bytes;
    public byte[] data;
    public byte flag;
    public boolean enabled;
    public int height;
    public int number;
    public Hashtable nameTable;
    public Hashtable idTable;
    public Hashtable extraTable;
}
