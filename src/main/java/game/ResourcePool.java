/*
 * Tracks amounts keyed by an id and a type byte, keeping a running total of all stored amounts.
 * Each entry is a four-element Vector of id, type, amount and a zero byte, so readers must cast by
 * position. add inserts or replaces an entry and adjusts the total by the difference; remove
 * deletes one and subtracts its amount. Both refuse to act unless the entry list exists and the
 * label is non-empty.
 */
package game;

import java.util.Vector;

public class ResourcePool {
    String label;

    short[] values;
    Vector entries;
    int total;
    private final EquipmentManager owner;

    public ResourcePool(EquipmentManager owner, short[] values) {
        this.owner = owner;
        this.values = values;
        this.total = 0;
        this.entries = new Vector(1);
        this.label = this.formatCounts(values);
    }

    public void add(int id, byte type, int amount) {
        if (this.entries == null || this.label == null || this.label.equals("")) {
            return;
        }

        if (this.entries.isEmpty()) {
            Vector entry = new Vector(4);
            entry.addElement(new Integer(id));
            entry.addElement(new Byte(type));
            entry.addElement(new Integer(amount));
            entry.addElement(new Byte((byte)0));
            this.entries.addElement(entry);
            this.total += amount;
        } else {
            // The list is scanned for a matching key; only once the last entry has been checked
            // without a match is a new entry appended, so each key appears at most once.
            for (int i = 0; i < this.entries.size(); ++i) {
                Vector entry = (Vector)this.entries.elementAt(i);
                int entryId = (Integer)entry.elementAt(0);
                byte entryType = (Byte)entry.elementAt(1);
                int entryAmount = (Integer)entry.elementAt(2);
                if (entryId == id && entryType == type) {
                    // Replacing adjusts the total by the difference: stored 5 and new 8 give the
                    // total minus 5 plus 8, a net rise of 3.
                    this.total -= entryAmount;
                    this.total += amount;
                    entry.setElementAt(new Integer(amount), 2);
                    return;
                }

                if (i == this.entries.size() - 1) {
                    Vector newEntry = new Vector(4);
                    newEntry.addElement(new Integer(id));
                    newEntry.addElement(new Byte(type));
                    newEntry.addElement(new Integer(amount));
                    newEntry.addElement(new Byte((byte)0));
                    this.entries.addElement(newEntry);
                    this.total += amount;
                    return;
                }
            }
        }
    }

    public boolean remove(int id, byte type) {
        if (this.entries == null || this.label == null || this.label.equals("")) {
            DebugLog.getInstance().log("Error! 资源池尚未初始化!");
            return false;
        }

        for (int i = 0; i < this.entries.size(); ++i) {
            Vector entry = (Vector)this.entries.elementAt(i);
            int entryId = (Integer)entry.elementAt(0);
            byte entryType = (Byte)entry.elementAt(1);
            int entryAmount = (Integer)entry.elementAt(2);
            if (entryId == id && entryType == type) {
                this.entries.removeElementAt(i);
                this.total -= entryAmount;
                return true;
            }
        }

        return false;
    }

    /**
     * Needs at least two values and clamps negatives to zero in the passed array itself, which the
     * constructor also stores, so {-3, 10} yields 0/10 and leaves values[0] at 0.
     */
    public String formatCounts(short[] counts) {
        if (counts[0] <= 0) {
            counts[0] = 0;
        }

        if (counts[1] <= 0) {
            counts[1] = 0;
        }

        return new String(counts[0] + "/" + counts[1]);
    }
}
