/*
 * Holds one item's fields and turns them into and out of a flat big-endian byte record through the
 * Java Data streams. The byte constructor reads the fields in exactly the order toBytes writes
 * them, so a record from toBytes round-trips through new Item2(bytes). Any field that is added,
 * removed or moved must change both methods in step. Strings go out as writeUTF records with a
 * two-byte length prefix, and each of the two arrays goes out as an int count followed by its
 * elements. Neither method throws: a failure is printed and leaves partial state or a null result.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

/**
 * 物品实体类
 */
public class Item2 {
    public int version; // 版本号
    public int timestamp; // 时间戳
    public short code; // 代码
    public int seed; // 种子

    /**
     * The -1 stays only when no record is read; the byte constructor replaces it with a
     * sign-extended short, and toBytes keeps only the low 16 bits.
     */
    public int slot = -1; // 格子
    public short level; // 等级
    public short rank; // 阶级
    public short tier; // 品阶

    public short strength; // 力量
    public short defense; // 防御
    public short speed; // 速度
    public short luck; // 幸运
    public short growth; // 成长
    public String name = ""; // 名称
    public String title = ""; // 称号
    public String description = ""; // 描述
    public byte rarity = 0; // 稀有度
    public String iconName = ""; // 图标名
    public byte category = 0; // 类别
    public String effectText = ""; // 效果文本
    public String extraText = ""; // 额外的文本
    public String note = ""; // 注释
    public short count = 1; // 总数量
    public byte quantity = 1; // 数量
    public int price = 0; // 价格
    public byte slotType = 0; // 格子类型
    public byte maxStack = 1; // 最大堆叠
    public byte element; // 元素
    public boolean tradable; // 可交易
    public byte targetType = -1; // 目标类型
    public byte targetScope = -1; // 目标范围
    public int linkedId = -1; // 链接ID
    public byte requirement = -1; // 要求
    public int experience = 0; // 经验值
    public short needLevel; // 需要等级
    public short buyPrice; // 购买价格
    public byte classType; // 装备类型
    /**
     * payload, reserved, mark and altName are not part of the byte record, so they are lost in a
     * round trip through toBytes and the byte constructor.
     */
    public byte[] payload; // 载荷
    public String imageName = ""; // 图片名
    public String soundName = ""; // 声音名
    public byte equipSlot; // 装备插槽
    public byte animType = -1; // 动画类型
    public byte grade; // 等级
    public String effectName = ""; // 效果名
    public String hint = ""; // 提示
    public byte[] extraBytes; // 额外字节
    public short[] statBonuses; // 属性加成
    public byte subtype = -1; // 子类型
    public short checksum; // 校验和
    public byte[] reserved; // 预留
    public byte mark; // 标记
    public String altName; // 备用名


    /**
     * Leaves every field at its declared default, ready to be filled in and passed to toBytes.
     */
    public Item2() {

    }

    /**
     * Parses a record laid out by toBytes. The fixed prefix up to growth is 32 bytes: 4+4+2+4+2
     * for the first five fields plus eight shorts. If data ends early, the EOFException is caught
     * and printed. Fields read so far keep their values and the rest keep their defaults.
     */
    public Item2(byte[] data) {
        ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(data);
        DataInputStream stream = new DataInputStream(byteArrayInputStream);
        try {
            this.version = stream.readInt();
            this.timestamp = stream.readInt();
            this.code = stream.readShort();
            this.seed = stream.readInt();
            this.slot = stream.readShort();
            this.level = stream.readShort();
            this.rank = stream.readShort();
            this.tier = stream.readShort();
            this.strength = stream.readShort();
            this.defense = stream.readShort();
            this.speed = stream.readShort();
            this.luck = stream.readShort();
            this.growth = stream.readShort();
            // readUTF reads a two-byte length, then that many bytes of modified UTF-8.
            this.name = stream.readUTF();
            this.title = stream.readUTF();
            this.description = stream.readUTF();
            this.rarity = stream.readByte();
            this.iconName = stream.readUTF();
            this.category = stream.readByte();
            this.effectText = stream.readUTF();
            this.extraText = stream.readUTF();
            this.note = stream.readUTF();
            this.count = stream.readShort();
            this.quantity = stream.readByte();
            this.price = stream.readInt();
            this.slotType = stream.readByte();
            this.maxStack = stream.readByte();
            this.element = stream.readByte();
            this.tradable = stream.readBoolean();
            this.targetType = stream.readByte();
            this.targetScope = stream.readByte();
            this.linkedId = stream.readInt();
            this.requirement = stream.readByte();
            this.experience = stream.readInt();
            this.needLevel = stream.readShort();
            this.buyPrice = stream.readShort();
            this.classType = stream.readByte();
            this.imageName = stream.readUTF();
            this.soundName = stream.readUTF();
            this.equipSlot = stream.readByte();
            this.animType = stream.readByte();
            this.grade = stream.readByte();
            this.effectName = stream.readUTF();
            this.hint = stream.readUTF();
            // A count of zero or less leaves extraBytes null and reads no elements, so an empty
            // array written by toBytes comes back as null.
            int arrayLengBytes = stream.readInt();
            if (arrayLengBytes > 0) {
                this.extraBytes = new byte[arrayLengBytes];
            }
            for (int i = 0; i < arrayLengBytes; i++) {
                this.extraBytes[i] = stream.readByte();
            }
            // The same rule holds for statBonuses, and each element here takes two bytes.
            int arrayLengSB = stream.readInt();
            if (arrayLengSB > 0) {
                this.statBonuses = new short[arrayLengSB];
            }
            for (int i = 0; i < arrayLengSB; i++) {
                this.statBonuses[i] = stream.readShort();
            }
            this.subtype = stream.readByte();
            this.checksum = stream.readShort();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Writes each serialized field in the constructor's read order and returns the record. It
     * returns null if a write fails, for example writeUTF on a null string or on one whose
     * encoding exceeds 65535 bytes.
     */
    public byte[] toBytes() {
        byte[] bytes = null;
        try {
            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            DataOutputStream stream = new DataOutputStream(byteArrayOutputStream);
            stream.writeInt(this.version);
            stream.writeInt(this.timestamp);
            stream.writeShort(this.code);
            stream.writeInt(this.seed);
            stream.writeShort(this.slot);
            stream.writeShort(this.level);
            stream.writeShort(this.rank);
            stream.writeShort(this.tier);
            stream.writeShort(this.strength);
            stream.writeShort(this.defense);
            stream.writeShort(this.speed);
            stream.writeShort(this.luck);
            stream.writeShort(this.growth);
            stream.writeUTF(this.name);
            stream.writeUTF(this.title);
            stream.writeUTF(this.description);
            stream.writeByte(this.rarity);
            stream.writeUTF(this.iconName);
            stream.writeByte(this.category);
            stream.writeUTF(this.effectText);
            stream.writeUTF(this.extraText);
            stream.writeUTF(this.note);
            stream.writeShort(this.count);
            stream.writeByte(this.quantity);
            stream.writeInt(this.price);
            stream.writeByte(this.slotType);
            stream.writeByte(this.maxStack);
            stream.writeByte(this.element);
            stream.writeBoolean(this.tradable);
            stream.writeByte(this.targetType);
            stream.writeByte(this.targetScope);
            stream.writeInt(this.linkedId);
            stream.writeByte(this.requirement);
            stream.writeInt(this.experience);
            stream.writeShort(this.needLevel);
            stream.writeShort(this.buyPrice);
            stream.writeByte(this.classType);
            stream.writeUTF(this.imageName);
            stream.writeUTF(this.soundName);
            stream.writeByte(this.equipSlot);
            stream.writeByte(this.animType);
            stream.writeByte(this.grade);
            stream.writeUTF(this.effectName);
            stream.writeUTF(this.hint);
            // A null array is written as count 0. For example, three extraBytes take 4 + 3 = 7
            // bytes, and two statBonuses take 4 + 4 = 8 bytes.
            int leng1 = 0;
            if (null != this.extraBytes) {
                leng1 = this.extraBytes.length;
            }
            stream.writeInt(leng1);
            for (int i = 0; i < leng1; i++) {
                stream.writeByte(this.extraBytes[i]);
            }
            int leng2 = 0;
            if (null != this.statBonuses) {
                leng2 = this.statBonuses.length;
            }
            stream.writeInt(leng2);
            for (int i = 0; i < leng2; i++) {
                stream.writeShort(this.statBonuses[i]);
            }
            stream.writeByte(this.subtype);
            stream.writeShort(this.checksum);

            // DataOutputStream writes straight through to the byte buffer, so the buffer is
            // complete here without a flush.
            bytes = byteArrayOutputStream.toByteArray();
            byteArrayOutputStream.close();
            stream.close();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return bytes;
    }
}
