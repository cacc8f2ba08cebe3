/*
 * Wraps MIDP record store access in boolean or null results. openStore leaves the store open in
 * the shared field, saveRecord appends one record and closes the store, loadRecords reads every
 * record into a table, and deleteStore removes a store by name. Failures are caught and printed or
 * dropped rather than thrown, so callers see only false or null. A MIDP store cannot be deleted
 * while it is open, so a store left open by openStore makes deleteStore fail.
 */
package game;

import java.util.Hashtable;

import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreFullException;
import javax.microedition.rms.RecordStoreNotFoundException;

/**
 * Static helpers sharing one RecordStore field. Each call opens the named store through
 * RecordStore.openRecordStore and creates it if it is absent.
 */
public class RecordStoreUtil
{
    static RecordStore store;

    public static boolean openStore(String storeName)
    {
        boolean success = false;

        // The narrower exceptions are caught ahead of RecordStoreException, their superclass;
        // every failure leaves success false.
        try
        {
            // The store stays open after return, and closing it goes through the store field.
            store = RecordStore.openRecordStore(storeName, true);
            success = true;
        }
        catch (RecordStoreFullException e)
        {
            e.printStackTrace();
        }
        catch (RecordStoreNotFoundException e)
        {
            e.printStackTrace();
        }
        catch (RecordStoreException e)
        {
            e.printStackTrace();
        }

        return success;
    }

    public static boolean saveRecord(String storeName, byte[] data)
    {
        boolean success = false;
        RecordStore opened = null;

        try
        {
            store = RecordStore.openRecordStore(storeName, true);
            // opened marks a store that still needs closing. It is nulled right after the normal
            // close, so the finally block does not close the store a second time.
            opened = store;
            // A null data array throws here and is caught by the Exception handler. The finally
            // block still closes the store, and the method returns false.
            store.addRecord(data, 0, data.length);
            store.closeRecordStore();
            opened = null;
            success = true;
        }
        catch (RecordStoreFullException e)
        {
            String msg = e.getMessage();
        }
        catch (RecordStoreException e)
        {
            String msg = e.getMessage();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        finally
        {
            if (opened != null)
            {
                try
                {
                    opened.closeRecordStore();
                }
                catch (RecordStoreException e) {}
            }
        }

        return success;
    }

    public static Hashtable loadRecords(String storeName)
    {
        Hashtable result = null;
        byte[] raw;
        RecordData record = null;
        RecordStore opened = null;

        try
        {
            store = RecordStore.openRecordStore(storeName, true);
            opened = store;
            // With no filter or comparator, records come back in the implementation's own order,
            // not necessarily by record ID.
            RecordEnumeration enumeration = store.enumerateRecords(null, null, false);
            int count = store.getNumRecords();
            result = new Hashtable(count);

            for (int i = 0; i < count; i++)
            {
                raw = enumeration.nextRecord();
                record = new RecordData(raw);
                // Keys are Integer positions 0 to count - 1 in enumeration order, not record IDs.
                result.put(new Integer(i), record);
            }

            store.closeRecordStore();
            opened = null;
        }
        catch (Exception e)
        {
            // If reading fails partway, the table is returned holding only the records added so
            // far; if opening fails, null is returned.
            e.printStackTrace();
        }
        finally
        {
            if (opened != null)
            {
                try
                {
                    opened.closeRecordStore();
                }
                catch (RecordStoreException e) {}
            }
        }

        return result;
    }

    public static boolean deleteStore(String storeName)
    {
        boolean success = false;

        try
        {
            // Fails with RecordStoreException while the store is still open, for example after
            // openStore without a close.
            RecordStore.deleteRecordStore(storeName);
            success = true;
        }
        catch (RecordStoreFullException e)
        {
            e.printStackTrace();
        }
        catch (RecordStoreNotFoundException e) {}
        catch (RecordStoreException e)
        {
            e.printStackTrace();
        }

        // A missing store is ignored silently but still returns false.
        return success;
    }

    public static void cinitclone()
    {
        store = null;
    }

    public static void clears()
    {
        store = null;
    }

    static
    {
        Static.regClass(28);
        cinitclone();
    }
}
