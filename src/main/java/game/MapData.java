/*
 * Parses a binary map resource into flat primitive arrays for later lookup. load fetches the bytes
 * and wraps them in a DataInputStream. readFields then consumes fixed sections in one order, each
 * a count followed by fixed-size records stored with a constant stride. Missing bytes or any
 * exception escaping to load yield null.
 */
package game;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

public class MapData extends Resource {
  public short[] pairsA;
  public short[] quads;
  public short[] indexList;
  public short[] rangeStart;
  public short[] vertexData;
  public short[] rangeOffsets;
  public int[] rects;
  public int[] edges;
  public int[] links;
  public int[] zones;
  public short[] pairsB;
  private int[] scratch = new int[4];
  private int version;

  public MapData() {
    this.kind = 2;
  }

  /**
   * version is always set to 1 here, so readFields always runs. A null byte array or any exception
   * thrown while parsing returns null instead of a partial object.
   */
  public static MapData load(int id, String path) {
    MapData data = new MapData();

    try {
      data.path = path;
      data.id = id;
      String name = path;
      data.version = 1;
      byte[] bytes = SpriteFactory.readBytes(name);
      if (bytes == null) {
        return null;
      } else {
        ByteArrayInputStream byteStream = new ByteArrayInputStream(bytes);
        DataInputStream in = new DataInputStream(byteStream);
        if (data.version == 1) {
          data.readFields(in, data);
        }

        return data;
      }
    } catch (Exception e) {
      return null;
    }
  }

  /**
   * Sections must appear in exactly this order because nothing in the stream marks their
   * boundaries. A truncated stream raises an IOException that is caught here, so load still
   * returns the object with the unread arrays left null.
   */
  private void readFields(DataInputStream in, MapData data) {
    try {
      // A leading short and a UTF string are read only to move the stream past them.
      in.readShort();
      in.readUTF();
      // The pair count is a signed byte. A value above 127 reads as negative, the allocation
      // throws, and load returns null.
      byte pairCount = in.readByte();
      data.pairsA = new short[pairCount << 1];

      for(int i = 0; i < pairCount; ++i) {
        data.pairsA[2 * i] = in.readShort();
        data.pairsA[2 * i + 1] = in.readShort();
      }

      short quadCount = in.readShort();
      // Stride 4. The second field is stored as a byte and widened to a short.
      data.quads = new short[quadCount * 4];

      for(int i = 0; i < quadCount; ++i) {
        data.quads[4 * i] = in.readShort();
        data.quads[4 * i + 1] = in.readByte();
        data.quads[4 * i + 2] = in.readShort();
        data.quads[4 * i + 3] = in.readShort();
      }

      // indexList is sized from a stored total, and the ranges then fill it in order, four entries
      // per record. If the total is smaller than four times the sum of the entry counts, an index
      // exception reaches load, which returns null.
      data.indexList = new short[in.readShort()];
      short rangeCount = in.readShort();
      short indexPos = 0;
      data.rangeStart = new short[rangeCount << 1];

      // each range stores its first and last position in indexList
      for(int i = 0; i < rangeCount; ++i) {
        data.rangeStart[2 * i] = indexPos;
        short entryCount = in.readShort();

        for(int j = 0; j < entryCount; ++j) {
          data.indexList[indexPos++] = in.readShort();
          data.indexList[indexPos++] = in.readShort();
          data.indexList[indexPos++] = in.readShort();
          data.indexList[indexPos++] = (short)in.readByte();
        }

        // The end is inclusive. For example, a first range with 2 records gets start 0 and end 7.
        // An empty range gets end equal to its start minus one.
        data.rangeStart[2 * i + 1] = (short)(indexPos - 1);
      }

      short vertexCount = in.readShort();
      byte groupCount = in.readByte();
      // Each vertex takes 4 shorts. rangeOffsets stores each group's first vertex number, not its
      // array position: counts of 3 and 2 give offsets 0 and 3, and the second group starts at
      // array index 12.
      data.vertexData = new short[vertexCount << 2];
      int vertexPos = 0;
      data.rangeOffsets = new short[groupCount];
      short offset = 0;

      for(int i = 0; i < groupCount; ++i) {
        data.rangeOffsets[i] = offset;
        short count = in.readShort();

        for(int j = 0; j < count; ++j) {
          data.vertexData[vertexPos++] = in.readShort();
          data.vertexData[vertexPos++] = in.readShort();
          data.vertexData[vertexPos++] = in.readShort();
          data.vertexData[vertexPos++] = in.readShort();
        }

        offset = (short)(offset + count);
      }

      short rectCount = in.readShort();
      // rects and zones use stride 5 (four shorts then an int), while edges and links use stride 3
      // (two shorts then an int).
      data.rects = new int[rectCount * 5];

      for(int i = 0; i < rectCount; ++i) {
        data.rects[5 * i] = in.readShort();
        data.rects[5 * i + 1] = in.readShort();
        data.rects[5 * i + 2] = in.readShort();
        data.rects[5 * i + 3] = in.readShort();
        data.rects[5 * i + 4] = in.readInt();
      }

      short edgeCount = in.readShort();
      data.edges = new int[edgeCount * 3];

      for(int i = 0; i < edgeCount; ++i) {
        data.edges[3 * i] = in.readShort();
        data.edges[3 * i + 1] = in.readShort();
        data.edges[3 * i + 2] = in.readInt();
      }

      short linkCount = in.readShort();
      data.links = new int[linkCount * 3];

      for(int i = 0; i < linkCount; ++i) {
        data.links[3 * i] = in.readShort();
        data.links[3 * i + 1] = in.readShort();
        data.links[3 * i + 2] = in.readInt();
      }

      short zoneCount = in.readShort();
      data.zones = new int[zoneCount * 5];

      for(int i = 0; i < zoneCount; ++i) {
        data.zones[5 * i] = in.readShort();
        data.zones[5 * i + 1] = in.readShort();
        data.zones[5 * i + 2] = in.readShort();
        data.zones[5 * i + 3] = in.readShort();
        data.zones[5 * i + 4] = in.readInt();
      }

      short pairBCount = in.readShort();
      // Same layout as pairsA, but the count here is a short.
      data.pairsB = new short[pairBCount << 1];

      for(int i = 0; i < pairBCount; ++i) {
        data.pairsB[2 * i] = in.readShort();
        data.pairsB[2 * i + 1] = in.readShort();
      }
    } catch (IOException e) {
    }

  }
}
