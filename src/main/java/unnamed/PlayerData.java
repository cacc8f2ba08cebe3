/*
 * Plain record of public fields (name, title, level, stats, dialog lines, tile and collision
 * bytes, map size and three Hashtables) that other code fills and reads.
 */
package unnamed;

import java.util.Hashtable;

public class PlayerData {
    public int mapId;
    public String name;
    public String title;
    public short level;
    public byte flags;
    public int[] stats;
    public String[] dialogLines;
    public byte[] tileData;
    public byte[] collision;
    public byte layer;
    public boolean visible;
    public int width;
    public int height;
    public Hashtable strings;
    public Hashtable scripts;
    public Hashtable events;

    public PlayerData() {
    }
}
