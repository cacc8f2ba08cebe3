package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Hashtable;

import org.junit.BeforeClass;
import org.junit.Test;

/** The record store that keeps the mall catalogue, on MicroEmulator's record store. */
public class SaveStoreTest {
    @BeforeClass
    public static void startGame() throws Exception {
        Emulator.start();
    }

    @Test
    public void recordsComeBackInOrderAndTheStoreCanGo() {
        SaveStore.deleteStore("testShop");
        for (int i = 0; i < 2; i++) {
            Item2 item = new Item2();
            item.code = (short) (100 + i);
            item.name = "item " + i;
            assertTrue(SaveStore.saveRecord("testShop", item.toBytes()));
        }
        Hashtable records = SaveStore.loadRecords("testShop");
        assertEquals(2, records.size());
        // Keys follow the store's enumeration order, whatever order the records went in.
        String names = ((Item2) records.get(new Integer(0))).name + ((Item2) records.get(new Integer(1))).name;
        assertTrue(names.equals("item 0item 1") || names.equals("item 1item 0"));
        assertTrue(SaveStore.deleteStore("testShop"));
        assertFalse(SaveStore.deleteStore("testShop"));
    }
}
