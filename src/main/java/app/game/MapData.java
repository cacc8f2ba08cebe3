/*
 * Loads a binary map file into flat arrays of shorts and ints. load fetches the bytes through
 * ImageLoader and wraps them in a DataInputStream. readMap then reads the sections in a fixed
 * order: region points, region links, paths, edge groups, triggers, warps, spawns, doors and
 * signs. Each array packs a fixed number of values per record, so record i of a section with k
 * values per record starts at index k*i.
 */
package app.game;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

public class MapData extends Resource
{
    public short[] regionPoints;
    public short[] regionLinks;
    public short[] pathNodes;
    public short[] pathRanges;
    public short[] edgeNodes;
    public short[] edgeRanges;
    public int[] triggers;
    public int[] warps;
    public int[] spawns;
    public int[] doors;
    public short[] signs;
    private int[] counts;
    private int dataVersion;

    /**
     * counts starts as four zeros, and type is fixed at 2 for every map resource.
     */
    public MapData()
    {
        counts = new int[4];
        type = 2;
    }

    /**
     * Returns null when the bytes cannot be loaded or when any exception that readMap does not
     * absorb escapes. dataVersion is set to 1 just before the check, so readMap always runs.
     */
    public static MapData load(int mapId, String mapPath)
    {
        MapData map = new MapData();

        try
        {
            map.path = mapPath;
            map.id = mapId;
            String fileName = mapPath;
            map.dataVersion = 1;
            byte[] data = ImageLoader.loadBytes(fileName);

            if (data == null)
                return null;

            ByteArrayInputStream byteStream = new ByteArrayInputStream(data);
            DataInputStream dataStream = new DataInputStream(byteStream);

            if (map.dataVersion == 1)
                map.readMap(dataStream, map);
        }
        catch (Exception e)
        {
            return null;
        }

        Object result = null;
        return map;
    }

    /**
     * An IOException ends reading silently: sections already read stay filled, later arrays stay
     * null, and load still returns the map. The header short and the UTF string are read only to
     * skip past them.
     */
    private void readMap(DataInputStream in, MapData map)
    {
        try
        {
            in.readShort();
            in.readUTF();
            byte pointCount = in.readByte();
            // Each point takes two shorts.
            map.regionPoints = new short[pointCount << 1];

            for (int i = 0; i < pointCount; ++i)
            {
                map.regionPoints[2 * i] = in.readShort();
                map.regionPoints[2 * i + 1] = in.readShort();
            }

            short linkCount = in.readShort();
            // Each link takes four values, and the second is read from a single byte widened to a
            // short.
            map.regionLinks = new short[linkCount * 4];

            for (int i = 0; i < linkCount; ++i)
            {
                map.regionLinks[4 * i] = in.readShort();
                map.regionLinks[4 * i + 1] = (short)in.readByte();
                map.regionLinks[4 * i + 2] = in.readShort();
                map.regionLinks[4 * i + 3] = in.readShort();
            }

            // The total count of shorts for all paths comes first, so the nodes of every path go
            // into one shared array.
            map.pathNodes = new short[in.readShort()];
            short pathCount = in.readShort();
            short pathPos = 0;
            map.pathRanges = new short[pathCount << 1];

            // each path stores the first and last index of its nodes in pathNodes
            for (int i = 0; i < pathCount; ++i)
            {
                map.pathRanges[2 * i] = pathPos;
                short nodeCount = in.readShort();

                for (int j = 0; j < nodeCount; ++j)
                {
                    // Each node takes four slots, and the last one is read as a byte.
                    map.pathNodes[pathPos++] = in.readShort();
                    map.pathNodes[pathPos++] = in.readShort();
                    map.pathNodes[pathPos++] = in.readShort();
                    map.pathNodes[pathPos++] = (short)in.readByte();
                }

                // The end index is inclusive. A first path of 2 nodes fills slots 0 to 7 and
                // records the range 0,7, and the next path starts at slot 8.
                map.pathRanges[2 * i + 1] = (short)(pathPos - 1);
            }

            short edgeNodeCount = in.readShort();
            byte edgeGroupCount = in.readByte();
            map.edgeNodes = new short[edgeNodeCount << 2];
            int edgePos = 0;
            // edgeRanges holds one entry per group: the number of edges that come before it, not
            // an array index.
            map.edgeRanges = new short[edgeGroupCount];
            short edgeStart = 0;

            for (int i = 0; i < edgeGroupCount; ++i)
            {
                map.edgeRanges[i] = edgeStart;
                short edgeCount = in.readShort();

                for (int j = 0; j < edgeCount; ++j)
                {
                    map.edgeNodes[edgePos++] = in.readShort();
                    map.edgeNodes[edgePos++] = in.readShort();
                    map.edgeNodes[edgePos++] = in.readShort();
                    map.edgeNodes[edgePos++] = in.readShort();
                }

                // For example, groups of 3 and 2 edges give edgeRanges of 0 and 3. The second
                // group's first edge sits at edgeNodes index 12, because each edge takes four
                // shorts.
                edgeStart += edgeCount;
            }

            short triggerCount = in.readShort();
            // Each trigger takes five ints: four shorts widened to int, then a full int.
            map.triggers = new int[triggerCount * 5];

            for (int i = 0; i < triggerCount; ++i)
            {
                map.triggers[5 * i] = in.readShort();
                map.triggers[5 * i + 1] = in.readShort();
                map.triggers[5 * i + 2] = in.readShort();
                map.triggers[5 * i + 3] = in.readShort();
                map.triggers[5 * i + 4] = in.readInt();
            }

            short warpCount = in.readShort();
            // Each warp takes three ints: two shorts widened to int, then an int. Spawns use the
            // same layout.
            map.warps = new int[warpCount * 3];

            for (int i = 0; i < warpCount; ++i)
            {
                map.warps[3 * i] = in.readShort();
                map.warps[3 * i + 1] = in.readShort();
                map.warps[3 * i + 2] = in.readInt();
            }

            short spawnCount = in.readShort();
            map.spawns = new int[spawnCount * 3];

            for (int i = 0; i < spawnCount; ++i)
            {
                map.spawns[3 * i] = in.readShort();
                map.spawns[3 * i + 1] = in.readShort();
                map.spawns[3 * i + 2] = in.readInt();
            }

            short doorCount = in.readShort();
            // Doors use the trigger layout of four shorts followed by one int.
            map.doors = new int[doorCount * 5];

            for (int i = 0; i < doorCount; ++i)
            {
                map.doors[5 * i] = in.readShort();
                map.doors[5 * i + 1] = in.readShort();
                map.doors[5 * i + 2] = in.readShort();
                map.doors[5 * i + 3] = in.readShort();
                map.doors[5 * i + 4] = in.readInt();
            }

            short signCount = in.readShort();
            // Each sign takes two shorts.
            map.signs = new short[signCount << 1];

            for (int i = 0; i < signCount; ++i)
            {
                map.signs[2 * i] = in.readShort();
                map.signs[2 * i + 1] = in.readShort();
            }
        }
        catch (IOException e)
        {
        }
    }
}
