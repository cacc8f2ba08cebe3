/*
 * Holds one record's fields and converts them to and from a flat big-endian byte array through
 * DataInputStream and DataOutputStream. The byte-array constructor reads the fields in exactly the
 * order toBytes writes them, so the two must change together, because adding, removing or
 * reordering a field on one side shifts every later read. Strings use length-prefixed modified
 * UTF-8, and the two arrays carry an int count before their elements. payload, blob, kind and
 * label are not part of the layout.
 */
package app.game;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

public class UnitData {
    public int id;
    public int revision;//版本号
    public short flags; //标志位组合
    public int seed; //随机数种子

    /**
     * -1 marks no parent; the value is written and read as a 16-bit short, so only values from
     * -32768 to 32767 survive a round trip.
     */
    public int parentId = -1;
    public short hp;
    public short mp;
    public short atk;
    public short def;
    public short spd;
    public short luck;
    public short width;//宽度
    public short height;//高度

    public String title = "";//标题
    public String author = "";//作者
    public String description ="";//描述
    public byte category = 0;//分类
    public String iconPath = "";//图标路径
    public byte rank = 0;
    public String soundPath = "";//音效
    public String musicPath = "";//音乐
    public String scriptPath = "";//脚本文件
    public short cost = 1;//消耗值
    public byte level = 1;//等级
    public int exp = 0;//经验值
    public byte element = 0;// 属性标签
    public byte tier = 1;
    public byte race;
    public boolean enabled;// 是否启用
    public byte slotA = -1;
    public byte slotB = -1;// 自定义槽位扩展
    public int drop = -1;// 掉落ID
    public byte slotC = -1;// 自定义槽位扩展
    public int gold = 0;// 掉落金币
    public short maxHp;
    public short maxMp;
    public byte status;
    public byte[] payload;

    public String nameKey = ""; //键名
    public String iconKey = ""; //头像键名
    public byte sex; //性别
    public byte job = -1; //职业
    public byte skin;
    public String hint = "";
    public String note = "";
    public byte[] tags;
    public short[] stats;
    public byte mode = -1;
    public short checksum;
    public byte[] blob;
    public byte kind;
    public String label;

    public UnitData() {
    }

    /**
     * Failures are caught here, so a short or malformed array gives an object with the fields up
     * to the failure filled and the rest left at their defaults, rather than an exception.
     */
    public UnitData(byte[] s) {
        ByteArrayInputStream bis;
        DataInputStream dis;
        bis = new ByteArrayInputStream(s);
        dis = new DataInputStream(bis);
        try {
            this.id = dis.readInt();
            this.revision = dis.readInt();
            this.flags = dis.readShort();
            this.seed = dis.readInt(); // 随机数种子
            this.parentId = dis.readShort();
            this.hp = dis.readShort();
            this.mp = dis.readShort();
            this.atk = dis.readShort();
            this.def = dis.readShort();
            this.spd = dis.readShort();
            this.luck = dis.readShort();
            this.width = dis.readShort();// 宽度
            this.height = dis.readShort();// 高度
            // Everything before title is fixed width, three ints and nine shorts (12 + 18 = 30
            // bytes), so title's length prefix starts at offset 30.
            this.title = dis.readUTF();//标题
            this.author = dis.readUTF();//作者
            this.description = dis.readUTF();//描述
            this.category = dis.readByte();//分类
            this.iconPath = dis.readUTF();//图标路径
            this.rank = dis.readByte();
            this.soundPath = dis.readUTF();//音效
            this.musicPath = dis.readUTF();//音乐
            this.scriptPath = dis.readUTF();// 脚本文件
            this.cost = dis.readShort();// 消耗值
            this.level = dis.readByte();//等级
            this.exp = dis.readInt();//经验值
            this.element = dis.readByte();// 属性标签
            this.tier = dis.readByte();
            this.race = dis.readByte();
            // readBoolean consumes one byte and treats any nonzero value as true, while
            // writeBoolean writes 1 or 0.
            this.enabled = dis.readBoolean();// 是否启用
            this.slotA = dis.readByte();
            this.slotB = dis.readByte();// 自定义槽位扩展
            this.drop = dis.readInt(); // 掉落ID
            this.slotC = dis.readByte();// 自定义槽位扩展
            this.gold = dis.readInt();// 掉落金币
            this.maxHp = dis.readShort();
            this.maxMp = dis.readShort();
            this.status = dis.readByte();
            this.nameKey = dis.readUTF(); //键名
            this.iconKey = dis.readUTF(); //头像键名
            this.sex = dis.readByte(); //性别
            this.job = dis.readByte(); //职业
            this.skin = dis.readByte();
            this.hint = dis.readUTF();
            this.note = dis.readUTF();
            // 处理 tags 数组
            int tagsLength = dis.readInt();
            // A count of zero or less leaves tags null and the loop below does not run, so an
            // empty array written by toBytes comes back as null.
            if (tagsLength > 0) {
                tags = new byte[tagsLength];
            }
            for (int i = 0; i< tagsLength; i++){
                tags[i] = dis.readByte();
            }

            int statsLength = dis.readInt();
            // Same rule as tags: a non-positive count leaves stats null.
            if (statsLength > 0) {
                stats = new short[statsLength];
            }
            for (int i=0; i<statsLength; i++) {
                stats[i] = dis.readShort();
            }

            this.mode = dis.readByte();
            this.checksum = dis.readShort();

        } catch (Exception e) {
            // The stack trace is the only sign of a failed read; callers receive a partly filled
            // object.
            e.printStackTrace();
        }
    }

    /**
     * Returns null if any write throws, for example when a String field is null or encodes to more
     * than 65535 bytes under writeUTF.
     */
    public byte[] toBytes() {
        ByteArrayOutputStream bos;
        DataOutputStream dos;
        byte[] s = null;
        try {
            bos = new ByteArrayOutputStream();
            dos = new DataOutputStream(bos);
            dos.writeInt(id);
            dos.writeInt(revision);
            dos.writeShort(flags);
            dos.writeInt(seed); //随机数种子
            dos.writeShort(parentId);
            dos.writeShort(hp);
            dos.writeShort(mp);
            dos.writeShort(atk);
            dos.writeShort(def);
            dos.writeShort(spd);
            dos.writeShort(luck);
            dos.writeShort(width);//宽度
            dos.writeShort(height);//高度
            dos.writeUTF(title);//标题
            dos.writeUTF(author);//作者
            dos.writeUTF(description);//描述
            dos.writeByte(category);//分类
            dos.writeUTF(iconPath);//图标路径
            dos.writeByte(rank);
            dos.writeUTF(soundPath);//音效
            dos.writeUTF(musicPath);//音乐
            dos.writeUTF(scriptPath); //脚本文件
            dos.writeShort(cost); //消耗值
            dos.writeByte(level);//等级
            dos.writeInt(exp);//经验值
            dos.writeByte(element); //属性标签
            dos.writeByte(tier);
            dos.writeByte(race);
            dos.writeBoolean(enabled);//是否启用
            dos.writeByte(slotA);
            dos.writeByte(slotB);//自定义槽位扩展
            dos.writeInt(drop);//掉落ID
            dos.writeByte(slotC);//自定义槽位扩展
            dos.writeInt(gold);//掉落金币
            dos.writeShort(maxHp);
            dos.writeShort(maxMp);
            dos.writeByte(status);
            dos.writeUTF(nameKey);// 键名
            dos.writeUTF(iconKey);// 头像键名
            dos.writeByte(sex);// 性别
            dos.writeByte(job);// 职业
            dos.writeByte(skin);
            dos.writeUTF(hint);
            dos.writeUTF(note);
            // A null array is written as count 0, and tags {5, 6} become the four count bytes 00
            // 00 00 02 followed by 05 06.
            int tagsLength = tags == null ? 0 : tags.length;
            dos.writeInt(tagsLength);
            for (int i=0; i<tagsLength; i++) {
                dos.writeByte(tags[i]);
            }

            int statslength = stats == null ? 0 : stats.length;
            dos.writeInt(statslength);
            for (int i=0; i<statslength; i++) {
                dos.writeShort(stats[i]);
            }
            // mode and checksum close the record; checksum is copied as stored and is not computed
            // from the other bytes.
            dos.writeByte(mode);
            dos.writeShort(checksum);
            // 获取序列化后的字节流
            s = bos.toByteArray();
            // toByteArray has already copied the bytes into s, so closing the streams does not
            // affect the returned array.
            bos.close();
            dos.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return s;
    }
}
