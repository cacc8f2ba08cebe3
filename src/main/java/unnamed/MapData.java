/*
 * Builds a map resource from a binary file. load reads the whole file into memory, and readBody
 * decodes it in one fixed order into flat arrays, each record taking a fixed number of slots: zone
 * bounds 2, zone tiles 4, tile rows 4, tile index spans 4, objects 5, object slots 3, portals 3,
 * triggers 5 and spawns 2. The row tables hold offsets into tileRows and tileIndex, so a row's
 * entries can be found without scanning. load returns null if the file can't be read or if another
 * exception reaches it. An IOException inside readBody is caught there, and the arrays not yet
 * reached stay null.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

public class MapData extends Resource
{
    public short[] zoneBounds;
    public short[] zoneTiles;
    public short[] tileRows;
    public short[] rowOffsets;
    public short[] tileIndex;
    public short[] rowStarts;
    public int[] objects;
    public int[] objectSlots;
    public int[] portals;
    public int[] triggers;
    public short[] spawns;
    private int[] scratch;
    private int loadMode;

    public MapData()
    {
        this.scratch = new int[4];
        this.type = 2;
    }

    public static MapData load(final int id, final String path)
    {
        final MapData data = new MapData();

        try
        {
            data.path = path;
            data.id = id;

            // This assigns loadMode 1 and then takes that branch, which reads the whole file as
            // bytes.
            switch (data.loadMode = 1)
            {
                case 1:
                {
                    final byte[] bytes = ResourceLoader.readBytes(path);

                    // A missing file yields null, not an empty map.
                    if (bytes == null)
                    {
                        return null;
                    }

                    final ByteArrayInputStream sin = new ByteArrayInputStream(bytes);
                    final DataInputStream in = new DataInputStream(sin);
                    data.readBody(in, data);
                    break;
                }
            }
        }
        catch (Exception e)
        {
            return null;
        }

        final byte[] bytes = null;
        return data;
    }

    private void readBody(final DataInputStream in, final MapData out)
    {
        try
        {
            // A leading short and a UTF string are read and discarded, only to move past them.
            in.readShort();
            in.readUTF();
            final byte zoneCount = in.readByte();
            // Each zone takes two shorts, so a zoneCount of 3 gives six entries.
            out.zoneBounds = new short[zoneCount << 1];

            for (int i = 0; i < zoneCount; ++i)
            {
                out.zoneBounds[2 * i] = in.readShort();
                out.zoneBounds[2 * i + 1] = in.readShort();
            }

            final short tileCount = in.readShort();
            out.zoneTiles = new short[tileCount * 4];

            for (int i = 0; i < tileCount; ++i)
            {
                out.zoneTiles[4 * i] = in.readShort();
                // This field is a single byte widened to short. The stream must match this mix of
                // widths, or every later field shifts.
                out.zoneTiles[4 * i + 1] = (short)in.readByte();
                out.zoneTiles[4 * i + 2] = in.readShort();
                out.zoneTiles[4 * i + 3] = in.readShort();
            }

            // The first short is the total number of shorts in tileRows. If it is less than four
            // per entry across all rows, the writes below overflow the array and load returns
            // null.
            out.tileRows = new short[in.readShort()];
            final short rowCount = in.readShort();
            short count = 0;
            out.rowOffsets = new short[rowCount << 1];

            // Each row keeps the first and last index of its entries in tileRows
            for (int i = 0; i < rowCount; ++i)
            {
                out.rowOffsets[2 * i] = count;

                final short n = in.readShort();

                for (int j = 0; j < n; ++j)
                {
                    out.tileRows[count++] = in.readShort();
                    out.tileRows[count++] = in.readShort();
                    out.tileRows[count++] = in.readShort();
                    out.tileRows[count++] = (short)in.readByte();
                }

                // An empty row stores count - 1, so its last index is one below its first. A first
                // row with two entries gives 0 and 7, and an empty row after it gives 8 and 7.
                out.rowOffsets[2 * i + 1] = (short)(count - 1);
            }

            final short spanCount = in.readShort();
            // This count is a signed byte, so a value above 127 reads as negative, the array
            // allocation throws, and load returns null.
            final byte rowCount2 = in.readByte();
            out.tileIndex = new short[spanCount << 2];
            int k = 0;
            // rowStarts counts spans, not shorts: span s of a row starts at tileIndex[4 *
            // (rowStarts[row] + s)]. Rows with 2 and 3 spans give rowStarts 0 and 2.
            out.rowStarts = new short[rowCount2];
            short start = 0;

            for (int i = 0; i < rowCount2; ++i)
            {
                out.rowStarts[i] = start;

                final short n = in.readShort();

                for (int j = 0; j < n; ++j)
                {
                    out.tileIndex[k++] = in.readShort();
                    out.tileIndex[k++] = in.readShort();
                    out.tileIndex[k++] = in.readShort();
                    out.tileIndex[k++] = in.readShort();
                }

                start += n;
            }

            final short objectCount = in.readShort();
            out.objects = new int[objectCount * 5];

            for (int i = 0; i < objectCount; ++i)
            {
                out.objects[5 * i] = in.readShort();
                out.objects[5 * i + 1] = in.readShort();
                out.objects[5 * i + 2] = in.readShort();
                out.objects[5 * i + 3] = in.readShort();
                // The fifth field of an object is a full int, unlike the four shorts before it.
                out.objects[5 * i + 4] = in.readInt();
            }

            final short objectSlotCount = in.readShort();
            out.objectSlots = new int[objectSlotCount * 3];

            for (int i = 0; i < objectSlotCount; ++i)
            {
                out.objectSlots[3 * i] = in.readShort();
                out.objectSlots[3 * i + 1] = in.readShort();
                out.objectSlots[3 * i + 2] = in.readInt();
            }

            final short portalCount = in.readShort();
            out.portals = new int[portalCount * 3];

            for (int i = 0; i < portalCount; ++i)
            {
                out.portals[3 * i] = in.readShort();
                out.portals[3 * i + 1] = in.readShort();
                out.portals[3 * i + 2] = in.readInt();
            }

            final short triggerCount = in.readShort();
            out.triggers = new int[triggerCount * 5];

            for (int i = 0; i < triggerCount; ++i)
            {
                out.triggers[5 * i] = in.readShort();
                out.triggers[5 * i + 1] = in.readShort();
                out.triggers[5 * i + 2] = in.readShort();
                out.triggers[5 * i + 3] = in.readShort();
                out.triggers[5 * i + 4] = in.readInt();
            }

            final short spawnCount = in.readShort();
            out.spawns = new short[spawnCount << 1];

            for (int i = 0; i < spawnCount; ++i)
            {
                out.spawns[2 * i] = in.readShort();
                out.spawns[2 * i + 1] = in.readShort();
            }
        }
        catch (IOException ex) {}
    }
}
