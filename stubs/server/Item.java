/*
 * Stand-in server (stubs/): one item as the stand-in keeps it in a role's bag, a shop or a mail,
 * written in the record layout the client's ObjectReader.readRecord reads.
 */
package server;

import java.io.DataOutputStream;
import java.io.IOException;

class Item {
    /** The item's own id (the client keeps it in Item2.version). */
    final int uid;
    short code;
    String name;
    byte rarity;
    int count;
    String description = "";
    short level = 1;
    int price;
    /** A worn item's durability and its maximum. */
    short durability = 100;
    short maxDurability = 100;
    /** A weapon's equip slot (10 plus the class that wields it), an armour's class (grade), the 12 holes (0 none, 1 punched, 2 a gem). */
    byte equipSlot;
    byte grade;
    byte[] holes = new byte[12];

    Item(int uid, short code, String name, int count) {
        this.uid = uid;
        this.code = code;
        this.name = name;
        this.count = count;
    }

    /** i uid, i kind (the code: a quick-bar key holds a kind of item), s code, U name, b rarity,
     * s count; full adds U description, s level, i price, b equip slot, b grade, b n, n x b hole. */
    void write(DataOutputStream out, boolean full) throws IOException {
        out.writeInt(uid);
        out.writeInt(code);
        out.writeShort(code);
        out.writeUTF(name);
        out.writeByte(rarity);
        out.writeShort(count);
        if (full) {
            writeDetails(out);
        }
    }

    /** What a full record adds: U description, s level, i price, b equip slot, b grade, b n, n x b hole. */
    void writeDetails(DataOutputStream out) throws IOException {
        out.writeUTF(description);
        out.writeShort(level);
        out.writeInt(price);
        out.writeByte(equipSlot);
        out.writeByte(grade);
        out.writeByte(holes.length);
        out.write(holes);
    }
}
