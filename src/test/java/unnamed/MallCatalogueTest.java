/*
 * Feeds PacketHandler2 a 15109 reply that carries a catalogue, clears the copies in GameState,
 * reloads them through ClientConfig.loadRecords, then feeds a 15109 reply with no update and
 * checks the shop rebuilt under flagTable key 0. keep and putBack save and restore the GameState
 * values that the handler and the reload overwrite, and putBack removes both record stores, so
 * each test leaves the shared client as it found it.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.util.Hashtable;
import java.util.Vector;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/** The coin mall catalogue of reply 15109, cached in the record store and read back on the next start. */
public class MallCatalogueTest {
    private String[] tokens;
    private byte[] keyBytes;
    private short pendingCount;
    private String serverName;
    private Vector pool;
    private Hashtable flagTable;
    private byte currentLevel;

    @BeforeClass
    public static void startGame() throws Exception {
        Emulator.start();
    }

    @Before
    public void keep() {
        tokens = GameState.tokens;
        keyBytes = GameState.keyBytes;
        pendingCount = GameState.pendingCount;
        serverName = GameState.serverName;
        pool = GameState.pool;
        flagTable = GameState.getInstance().flagTable;
        currentLevel = GameState.getInstance().currentLevel;
    }

    @After
    public void putBack() throws Exception {
        // The handler leaves the shop store open; it must be closed before it can go.
        SaveStore.openStore("MallTest");
        SaveStore.store.closeRecordStore();
        SaveStore.deleteStore("MallTest");
        SaveStore.deleteStore("XJMALL");
        GameState.tokens = tokens;
        GameState.keyBytes = keyBytes;
        GameState.pendingCount = pendingCount;
        GameState.serverName = serverName;
        GameState.pool = pool;
        GameState.getInstance().flagTable = flagTable;
        GameState.getInstance().currentLevel = currentLevel;
    }

    @Test
    public void catalogueComesBackFromTheStoreWhenTheReplyHasNoUpdate() throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        out.writeShort(15109);
        // 1 marks a reply carrying an update; the closing reply writes 0 in this place.
        out.writeByte(1);
        out.writeShort(7);
        out.writeByte(1);
        // This byte and the next string come back as the pool entry {"Hot", "3"}, the count as
        // text.
        out.writeByte(3);
        out.writeUTF("Hot");
        out.writeByte(1);
        out.writeUTF("Sale today");
        // The shop store's name: read back as tokens[0] and deleted in putBack.
        out.writeUTF("MallTest");
        out.writeShort(2);
        for (int i = 0; i < 2; i++) {
            out.writeInt(1000 + i);
            out.writeUTF("Potion " + i);
            // Index into GameConfig.rarityColors; the item's price is read back as that colour.
            out.writeByte(i);
            out.writeShort(200 + i);
            out.writeUTF("Heals " + i);
            out.writeInt(5 + i);
            out.writeShort(10 + i);
            out.writeByte(0);
            out.writeShort(30 + i);
        }
        new PacketHandler2().handlePacket(bytes.toByteArray());

        // The next start: the mall list is read back at map entry (reply 10753), and a reply
        // without update fills the mall from the shop stores.
        GameState.tokens = null;
        GameState.pool = null;
        GameState.getInstance().flagTable = null;
        // Nulling them first makes the asserts below prove the values came from the store.
        ClientConfig.loadRecords();
        assertEquals(7, GameState.pendingCount);
        assertEquals("Sale today", GameState.serverName);
        assertEquals("MallTest", GameState.tokens[0]);
        assertEquals(8, GameState.keyBytes[0]);
        assertEquals("Hot", ((String[]) GameState.pool.elementAt(0))[0]);
        assertEquals("3", ((String[]) GameState.pool.elementAt(0))[1]);
        // 15109 splits into the bytes 59 and 5; the trailing 0 is the no-update flag.
        new PacketHandler2().handlePacket(new byte[] {(byte) (15109 >> 8), (byte) 15109, 0});

        // Keys 0 and 1 follow the store's enumeration order, not the write order, so each item's
        // index is recovered from its title.
        Hashtable shop = (Hashtable) GameState.getInstance().flagTable.get(new Integer(0));
        assertEquals(2, shop.size());
        Vector titles = new Vector();
        for (int i = 0; i < 2; i++) {
            Item2 item = (Item2) shop.get(new Integer(i));
            // "Potion 1".charAt(7) is '1', so n is 1 and that item must carry 1001, 201, 6, 11 and
            // 31.
            int n = item.title.charAt(7) - '0';
            titles.addElement(item.title);
            assertEquals(1000 + n, item.timestamp);
            assertEquals(200 + n, item.code);
            assertEquals("Heals " + n, item.description);
            assertEquals(5 + n, item.slot);
            assertEquals(10 + n, item.level);
            assertEquals(30 + n, item.count);
            assertEquals(GameConfig.rarityColors[n], item.price);
        }
        assertEquals(true, titles.contains("Potion 0") && titles.contains("Potion 1"));
    }
}
