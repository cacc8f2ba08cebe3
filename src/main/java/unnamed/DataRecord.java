/*
 * Holds a numeric value, a label, a byte of flags and a description.
 */
package unnamed;

public class DataRecord
{
    public int value;
    public String label;
    public byte flags;
    public String description;
}
