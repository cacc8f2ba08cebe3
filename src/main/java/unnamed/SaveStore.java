/*
 * Wraps the MIDP record store. openStore leaves the store open in the shared static field.
 * saveRecord and loadRecords each reopen it into that field and close it before returning. Errors
 * are caught and printed or dropped, so callers only see false, null or a partial table. Both
 * cinitclone and clears reset the field to null.
 */
package unnamed;

import java.util.Hashtable;

import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreFullException;
import javax.microedition.rms.RecordStoreNotFoundException;

public class SaveStore {
    static RecordStore store;

    static {
        Static.regClass(28);
        cinitclone();
    }

    public SaveStore() {
    }

    /**
     * The true argument creates the store if it does not exist, and the store is left open in the
     * static field.
     */
    public static boolean openStore(String filename) {
        boolean success = false;

        try {
            store = RecordStore.openRecordStore(filename, true);
            success = true;
        } catch (RecordStoreFullException e) {
            e.printStackTrace();
        } catch (RecordStoreNotFoundException e) {
            e.printStackTrace();
        } catch (RecordStoreException e) {
            e.printStackTrace();
        }

        return success;
    }

    /**
     * opened is non-null only while a failure could leave the store open. The finally block
     * therefore closes it only on error paths, never a second time after the normal close.
     */
    public static boolean saveRecord(String filename, byte[] bytes) {
        boolean saved = false;
        RecordStore opened = null;

        try {
            store = RecordStore.openRecordStore(filename, true);
            opened = store;
            // addRecord appends a new record, so each save adds to the existing records instead of
            // replacing them.
            store.addRecord(bytes, 0, bytes.length);
            opened = null;
            store.closeRecordStore();
            saved = true;
        } catch (RecordStoreFullException e) {
            e.getMessage();
        } catch (RecordStoreException e) {
            e.getMessage();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (opened != null) {
                try {
                    opened.closeRecordStore();
                } catch (RecordStoreException e) {
                    e.printStackTrace();
                }
            }
        }

        return saved;
    }

    /**
     * Returns null if the store cannot be opened. If reading fails part way, it returns the
     * records read so far. Keys are Integer positions 0 to size - 1 in enumeration order, not
     * record IDs, and each value is an Item2 built from the record's bytes.
     */
    public static Hashtable loadRecords(String filename) {
        Hashtable records = null;
        RecordStore opened = null;
        RecordEnumeration renum = null;

        try {
            store = RecordStore.openRecordStore(filename, true);
            opened = store;
            renum = store.enumerateRecords(null, null, false);
            int size = store.getNumRecords();
            records = new Hashtable(size);

            for(int i = 0; i < size; ++i) {
                byte[] data = renum.nextRecord();
                Item2 record = new Item2(data);
                records.put(new Integer(i), record);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (renum != null) {
                // The enumeration is released before the store is closed.
                renum.destroy();
            }
            if (opened != null) {
                try {
                    opened.closeRecordStore();
                } catch (RecordStoreException e) {
                    e.printStackTrace();
                }
            }
        }

        return records;
    }

    public static boolean deleteStore(String filename) {
        boolean deleted = false;

        try {
            // A store that does not exist yields false with nothing printed.
            RecordStore.deleteRecordStore(filename);
            deleted = true;
        } catch (RecordStoreFullException e) {
            e.printStackTrace();
        } catch (RecordStoreNotFoundException e) {
        } catch (RecordStoreException e) {
            e.printStackTrace();
        }

        return deleted;
    }

    public static void cinitclone() {
        store = null;
    }

    public static void clears() {
        store = null;
    }
}
