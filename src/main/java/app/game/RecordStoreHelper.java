/*
 * Wraps named MIDP record stores. open keeps the opened store in the shared static field,
 * saveRecord appends one byte array, loadAll parses every record into a table, and delete removes
 * the whole store. saveRecord and loadAll also assign that field, but they close the store before
 * returning. After they run, the field points at a closed store, so only open leaves it usable.
 * Each method reports failure through its return value rather than by throwing.
 */
package app.game;

import java.util.Hashtable;

import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreFullException;
import javax.microedition.rms.RecordStoreNotFoundException;

public class RecordStoreHelper {
	static RecordStore store=null;

	/**
	 * The store is created when it does not exist. If opening fails, the method returns false and
	 * store keeps its earlier value.
	 */
	public static boolean open(String rs_name) {
		boolean flag = false;
		try {
			store  = RecordStore.openRecordStore(rs_name, true);
			flag = true;
		} catch (RecordStoreFullException localException) {
			localException.printStackTrace();
		} catch (RecordStoreNotFoundException localException1) {
			localException1.printStackTrace();
		} catch (RecordStoreException localException2) {
			localException2.printStackTrace();
		}
		return flag;
	}

	/**
	 * Appends data as a new record on every call, so earlier records are kept. The store is closed
	 * on failure too.
	 */
	public static boolean saveRecord(String rs_name, byte[] data) {
		boolean r = false;
		RecordStore opened = null;
		try {
			store  = RecordStore.openRecordStore(rs_name, true);
			opened = store;
			byte[] bytes = data;
			store.addRecord(bytes, 0, bytes.length);
			store.closeRecordStore();
			// Cleared so that the finally block does not close the store a second time.
			opened = null;
			r = true;
		} catch (RecordStoreFullException localRecordStoreFullException) {
			localRecordStoreFullException.getMessage();
		} catch (RecordStoreException localRecordStoreException1) {
			localRecordStoreException1.getMessage();
		} catch (Exception localException) {
			localException.printStackTrace();
		} finally {
			if (opened != null) {
				try {
					opened.closeRecordStore();
				} catch (Exception localCloseException) {
					localCloseException.printStackTrace();
				}
			}
		}
		return r;
	}

	public static Hashtable loadAll(String rs_name) {
		Hashtable localHashtable1 = null;
		byte[] buf = null;
		RecordStore opened = null;
		try {
			store  = RecordStore.openRecordStore(rs_name, true);
			opened = store;
			// With no filter and no comparator, every record comes back in an order the platform
			// chooses. The keys 0 to n-1 follow that order, not the record IDs.
			RecordEnumeration localRecordEnumeration = store.enumerateRecords(null, null, false);
			int t = store.getNumRecords();
			localHashtable1 = new Hashtable(t);
			for (int k = 0; k < t; k++) {
				buf = localRecordEnumeration.nextRecord();
				// If a record fails to parse, the loop stops and the partly filled table is still
				// returned. A failure before the table is created returns null.
				Constraints record = new Constraints(buf);
				localHashtable1.put(new Integer(k), record);
			}
			store.closeRecordStore();
			opened = null;
		} catch (Exception localException) {
			localException.printStackTrace();
		} finally {
			if (opened != null) {
				try {
					opened.closeRecordStore();
				} catch (Exception localCloseException) {
					localCloseException.printStackTrace();
				}
			}
		}
		return localHashtable1;
	}

	public static boolean delete(String rs_name) {
		boolean deleted = false;
		try {
			RecordStore.deleteRecordStore(rs_name);
			deleted = true;
		} catch (RecordStoreFullException localRecordStoreFullException) {
			localRecordStoreFullException.printStackTrace();
		} catch (RecordStoreNotFoundException localRecordStoreNotFoundException) {
		} catch (RecordStoreException localRecordStoreException) {
			localRecordStoreException.printStackTrace();
		}
		return deleted;
	}
	
	
	public static void cinitclone(){
		store = null;
	}
	public static void clears(){
		store = null;
	}
	static {
		Static.regClass(28);
		cinitclone();
	}

}
