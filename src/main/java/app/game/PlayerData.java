/*
 * A plain mutable record of player values, arrays and text; only description starts set, to empty.
 */
package app.game;

public class PlayerData
{
 public int[] values;
 public short[] levels;
 public short type;
 public String title;
 public String description;
 public String[] names;
 public short[] costs;
 public int count;
 public int id;
 public short[] limits;
 public short timer;

 public PlayerData()
 {
	this.description = "";
 }
}
