/*
 * Groups public fields for one record, including a two-dimensional array of child records, and
 * defines no methods of its own.
 */
package unnamed;

public class GameRecord {
	public String title;
	public String text;
	public byte mode;
	public byte kind;
	public GameRecord[][] children;
	public String[] labels;
	public int level;
	public short[] sizes;
	public int[] ids;
	public int index;
	public byte[] data;
	public byte state;
	public String[] descriptions;
	public String[] names;
	public int count;
	public byte flags;
}
