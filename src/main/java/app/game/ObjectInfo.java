/*
 * A plain record of public fields for one object: its texts, category, type, options, raw bytes,
 * flags, lookup tables, count, level, price and stats. Callers read and write the fields directly.
 */
package app.game;

import java.util.Hashtable;

public class ObjectInfo {
	public int           itemId;
	public String        title;
	public String        description;
	public byte          category;
	public byte          type;
	public String[]      options;
	public byte[]        data;
	public boolean       visible;
	public byte[]        flags;
	public Hashtable     extras;
	public int           count;
	public Hashtable     effects;
	public Hashtable     attributes;
	public short         level;
	public int           price;
	public int[]         stats;
}
