/*
 * Holds one flat record of layout, text, media and stat fields and converts it to and from a byte
 * array in a fixed field order, using DataOutputStream and DataInputStream. The byte constructor
 * and toBytes() must list the fields in the same order and with the same widths. Adding, removing
 * or reordering a field in one without the other shifts every later value. payload, blob,
 * sortOrder and tag are not part of the byte format and exist only in memory.
 */
package game;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

public class RecordData {
    public int recordId;
    public int version;
    public short flags;
    public int timestamp;
    /**
     * These defaults are what a record built with the empty constructor serializes. They are also
     * what stays in the later fields when reading a truncated byte array fails partway.
     */
    public int parentId = -1;
    public short width;
    public short height;
    public short originX;
    public short originY;
    public short padding;
    public short spacing;
    public short marginX;
    public short marginY;
    /**
     * Strings default to empty because writeUTF throws on null; toBytes() would catch that and
     * return null.
     */
    public String title = "";
    public String subtitle = "";
    public String label = "";
    public byte categoryCode = (byte) 0;
    public String summary = "";
    public byte priority = (byte) 0;
    public String note = "";
    public String imagePath = "";
    public String soundPath = "";
    public short scale = (short) 1;
    public byte quality = (byte) 1;
    public int cost = 0;
    public byte tier = (byte) 0;
    public byte active = (byte) 1;
    public byte stage;
    public boolean locked;
    public byte firstLink = (byte) -1;
    public byte secondLink = (byte) -1;
    public int sourceId = -1;
    public byte mode = (byte) -1;
    public int amount = 0;
    public short attack;
    public short defense;
    public byte element;
    public byte[] payload;
    public String hintText = "";
    public String hintDetail = "";
    public byte slot;
    public byte group = (byte) -1;
    public byte level;
    public String iconName = "";
    public String soundName = "";
    public byte[] extraBytes;
    public short[] extraShorts;
    public byte rarity = (byte) -1;
    public short weight;
    public byte[] blob;
    public byte sortOrder;
    public String tag;

    public RecordData() {
    }

    /**
     * Reads big-endian values in exactly the order toBytes() writes them. Any exception, such as
     * EOFException on short input, is printed and swallowed. The fields read so far stay set and
     * the rest keep their defaults.
     */
    public RecordData(byte[] serialized) {
        ByteArrayInputStream bais = new ByteArrayInputStream(serialized);
        DataInputStream dis = new DataInputStream(bais);
        try {
            this.recordId = dis.readInt();
            this.version = dis.readInt();
            this.flags = dis.readShort();
            this.timestamp = dis.readInt();
            // parentId travels as 16 bits and readShort sign-extends it. So -1 round-trips, but
            // 40000 comes back as 40000 - 65536 = -25536.
            this.parentId = dis.readShort();
            this.width = dis.readShort();
            this.height = dis.readShort();
            this.originX = dis.readShort();
            this.originY = dis.readShort();
            this.padding = dis.readShort();
            this.spacing = dis.readShort();
            this.marginX = dis.readShort();
            this.marginY = dis.readShort();
            // Each readUTF expects a 2-byte length prefix followed by modified UTF-8 bytes.
            this.title = dis.readUTF();
            this.subtitle = dis.readUTF();
            this.label = dis.readUTF();
            this.categoryCode = dis.readByte();
            this.summary = dis.readUTF();
            this.priority = dis.readByte();
            this.note = dis.readUTF();
            this.imagePath = dis.readUTF();
            this.soundPath = dis.readUTF();
            this.scale = dis.readShort();
            this.quality = dis.readByte();
            this.cost = dis.readInt();
            this.tier = dis.readByte();
            this.active = dis.readByte();
            this.stage = dis.readByte();
            // readBoolean treats any non-zero byte as true.
            this.locked = dis.readBoolean();
            this.firstLink = dis.readByte();
            this.secondLink = dis.readByte();
            this.sourceId = dis.readInt();
            this.mode = dis.readByte();
            this.amount = dis.readInt();
            this.attack = dis.readShort();
            this.defense = dis.readShort();
            this.element = dis.readByte();
            this.hintText = dis.readUTF();
            this.hintDetail = dis.readUTF();
            this.slot = dis.readByte();
            this.group = dis.readByte();
            this.level = dis.readByte();
            this.iconName = dis.readUTF();
            this.soundName = dis.readUTF();
            // A count of zero or less leaves extraBytes as it was, which is null on a fresh
            // object, and the loop does not run.
            int blobCount = dis.readInt();
            if (blobCount > 0) {
                extraBytes = new byte[blobCount];
            }
            for (int idx = 0; idx < blobCount; idx++) {
                extraBytes[idx] = dis.readByte();
            }
            // The same count-then-elements layout as the byte list, with 2 bytes per element.
            int indexCount = dis.readInt();
            if (indexCount > 0) {
                extraShorts = new short[indexCount];
            }
            for (int idx = 0; idx < indexCount; idx++) {
                extraShorts[idx] = dis.readShort();
            }
            this.rarity = dis.readByte();
            this.weight = dis.readShort();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Returns null if any write throws. Examples are a serialized string field set to null, or a
     * string whose encoded form exceeds 65535 bytes.
     */
    public byte[] toBytes() {
        byte[] buffer = null;
        try {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            DataOutputStream dos = new DataOutputStream(baos);
            dos.writeInt(this.recordId);
            dos.writeInt(this.version);
            dos.writeShort(this.flags);
            dos.writeInt(this.timestamp);
            // writeShort keeps only the low 16 bits of the int, matching the readShort in the
            // constructor.
            dos.writeShort(this.parentId);
            dos.writeShort(this.width);
            dos.writeShort(this.height);
            dos.writeShort(this.originX);
            dos.writeShort(this.originY);
            dos.writeShort(this.padding);
            dos.writeShort(this.spacing);
            dos.writeShort(this.marginX);
            dos.writeShort(this.marginY);
            dos.writeUTF(this.title);
            dos.writeUTF(this.subtitle);
            dos.writeUTF(this.label);
            dos.writeByte(this.categoryCode);
            dos.writeUTF(this.summary);
            dos.writeByte(this.priority);
            dos.writeUTF(this.note);
            dos.writeUTF(this.imagePath);
            dos.writeUTF(this.soundPath);
            dos.writeShort(this.scale);
            dos.writeByte(this.quality);
            dos.writeInt(this.cost);
            dos.writeByte(this.tier);
            dos.writeByte(this.active);
            dos.writeByte(this.stage);
            dos.writeBoolean(this.locked);
            dos.writeByte(this.firstLink);
            dos.writeByte(this.secondLink);
            dos.writeInt(this.sourceId);
            dos.writeByte(this.mode);
            dos.writeInt(this.amount);
            dos.writeShort(this.attack);
            dos.writeShort(this.defense);
            dos.writeByte(this.element);
            dos.writeUTF(this.hintText);
            dos.writeUTF(this.hintDetail);
            dos.writeByte(this.slot);
            dos.writeByte(this.group);
            dos.writeByte(this.level);
            dos.writeUTF(this.iconName);
            dos.writeUTF(this.soundName);
            // A null array and an empty array both write count 0. Both read back as null, because
            // the reader allocates only for positive counts.
            int blobCount = this.extraBytes != null ? this.extraBytes.length : 0;
            dos.writeInt(blobCount);
            for (int idx = 0; idx < blobCount; idx++) {
                dos.writeByte(extraBytes[idx]);
            }
            int indexCount = this.extraShorts != null ? this.extraShorts.length : 0;
            dos.writeInt(indexCount);
            for (int idx = 0; idx < indexCount; idx++) {
                dos.writeShort(extraShorts[idx]);
            }
            dos.writeByte(this.rarity);
            dos.writeShort(this.weight);
            // The array is copied out before closing. Closing a ByteArrayOutputStream does not
            // affect the copy already taken.
            buffer = baos.toByteArray();
            baos.close();
            dos.close();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return buffer;
    }
}
