package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.ByteArrayInputStream;
import java.util.Hashtable;
import java.util.Vector;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The coin mall on the map, opened from the in-game main menu: buy one item with points, buy
 * many through the number input, and bag expansion over the mall's bag rows.
 */
public class TopUpMallTest {
    private static String[] tokens;
    private static byte[] keyBytes;
    private static short pendingCount;
    private static String serverName;
    private static Vector pool;
    private static Hashtable flagTable;
    private static int points;

    @BeforeClass
    public static void startGame() throws Exception {
        Emulator.start();
        tokens = GameState.tokens;
        keyBytes = GameState.keyBytes;
        pendingCount = GameState.pendingCount;
        serverName = GameState.serverName;
        pool = GameState.pool;
        flagTable = GameState.getInstance().flagTable;
        points = GameConfig.pageIndex;
        // Reply 15109: one bag row "Bag" (id 3) and two shops of two items. Item i of shop s costs
        // 5 points, has timestamp 500 + 10s + i and buy limit s * 8 + i (0: bought at once).
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        out.writeShort(15109);
        out.writeByte(1);
        out.writeShort(7);
        out.writeByte(1);
        out.writeByte(3);
        out.writeUTF("Bag");
        out.writeByte(2);
        out.writeUTF("Sale");
        for (int s = 0; s < 2; s++) {
            out.writeUTF("TopUpTest" + s);
            out.writeShort(2);
            for (int i = 0; i < 2; i++) {
                out.writeInt(500 + 10 * s + i);
                out.writeUTF("Potion");
                out.writeByte(0);
                out.writeShort(200);
                out.writeUTF("Heals");
                out.writeInt(5);
                out.writeShort(10);
                out.writeByte(s * 8 + i);
                out.writeShort(3);
            }
        }
        new PacketHandler2().handlePacket(bytes.toByteArray());
    }

    @AfterClass
    public static void putBack() throws Exception {
        for (int s = 0; s < 2; s++) {
            // The handler leaves each shop store open; it must be closed before it can go.
            SaveStore.openStore("TopUpTest" + s);
            SaveStore.store.closeRecordStore();
            SaveStore.deleteStore("TopUpTest" + s);
        }
        SaveStore.deleteStore("XJMALL");
        GameState.tokens = tokens;
        GameState.keyBytes = keyBytes;
        GameState.pendingCount = pendingCount;
        GameState.serverName = serverName;
        GameState.pool = pool;
        GameState.getInstance().flagTable = flagTable;
        GameConfig.pageIndex = points;
    }

    @After
    public void closeLayers() {
        int[] layers = {7, 5, 3, 4};
        for (int i = 0; i < layers.length; i++) {
            SceneManager.getInstance().removeLayer(layers[i]);
        }
    }

    /** Main menu (left soft key on the map), row 4: the coin mall. */
    private static void openMall(int balance) throws Exception {
        GameConfig.pageIndex = balance;
        SceneManager.getInstance().showLayer((byte) 4);
        ActionPanel.getInstance().open((byte) -30);
        press(new int[] {-2, -2, -2, -2, -5});
        assertEquals(-11, BattleUi.getInstance().mode);
    }

    private static void press(int[] keys) throws Exception {
        for (int i = 0; i < keys.length; i++) {
            Emulator.press(keys[i]);
        }
    }

    /** Waits for the next request under the command id and reads it past the id. */
    private static DataInputStream sent(final int cmd, final byte[] before) throws Exception {
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(Emulator.nextRequest(cmd, before)));
        in.readShort();
        return in;
    }

    @Test
    public void buyOneSpendsPointsAfterTheConfirmDialog() throws Exception {
        openMall(100);
        byte[] before = Emulator.server.lastRequest(NetworkSender.EQUIP_REPLY);
        // Down enters the grid on item 0 of shop 0; fire asks to spend 5 points (dialog 109).
        press(new int[] {-2, -5});
        assertEquals(109, TradeScreen.getInstance().eventCode);
        Emulator.press(-5);
        DataInputStream in = sent(NetworkSender.EQUIP_REPLY, before);
        assertEquals(500, in.readInt());
        assertEquals(1, in.readByte());
    }

    @Test
    public void buyManyTakesTheCountFromTheNumberInput() throws Exception {
        openMall(100);
        byte[] before = Emulator.server.lastRequest(NetworkSender.EQUIP_REPLY);
        // Right moves to shop 1, down enters its grid, right moves to item 1 (limit 9); fire offers
        // "Mua một" / "Mua nhiều"; the second row opens the number input, where 2 is typed.
        press(new int[] {-4, -2, -4, -5, -2, -5, 50, -5});
        assertEquals(2, GameState.getInstance().multiplier);
        assertEquals(109, TradeScreen.getInstance().eventCode);
        Emulator.press(-5);
        DataInputStream in = sent(NetworkSender.EQUIP_REPLY, before);
        assertEquals(511, in.readInt());
        assertEquals(2, in.readByte());
    }

    @Test
    public void aShortBalanceRefusesTheBuy() throws Exception {
        openMall(4);
        press(new int[] {-2, -5});
        assertEquals(null, GameScreen2.getInstance().tipLayer);
        Vector messages = GameScreen2.getInstance().messages;
        assertTrue(((ItemInfo2) messages.lastElement()).name.startsWith("Không đủ điểm"));
    }

    @Test
    public void bagExpansionSendsTheRowAndItsConfirmation() throws Exception {
        // Reply 23841 (an option tree down to a leaf list) opens the bag expansion screen on the
        // mall's bag rows.
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        out.writeShort(23841);
        out.writeByte(1);
        out.writeByte(1);
        out.writeUTF("Bag");
        out.writeByte(0);
        out.writeByte(1);
        out.writeByte(1);
        out.writeByte(1);
        out.writeUTF("Expand");
        out.writeByte(0);
        out.writeByte(1);
        out.writeByte(0);
        new PacketHandler().handlePacket(bytes.toByteArray());
        assertEquals(-15, BattleUi.getInstance().mode);
        byte[] before = Emulator.server.lastRequest(NetworkSender.BUY_RECIPE);
        Emulator.press(-5);
        DataInputStream in = sent(NetworkSender.BUY_RECIPE, before);
        assertEquals(0, in.readByte());
        assertEquals(3, in.readByte());
        // The server's price (7476, result 1) asks to confirm (dialog 112); fire sends it.
        bytes.reset();
        out.writeShort(7476);
        out.writeByte(1);
        out.writeUTF("Expand for 10 points?");
        new PacketHandler2().handlePacket(bytes.toByteArray());
        before = Emulator.server.lastRequest(NetworkSender.PAIR);
        Emulator.press(-5);
        in = sent(NetworkSender.PAIR, before);
        assertEquals(1, in.readByte());
        assertEquals(3, in.readByte());
    }

    @Test
    public void aNoticeOffersTheMallOnItsFirstItem() throws Exception {
        // Notice 23809 kind 2, sub-code 0 (dialog 102): OK opens the mall with a pending action.
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        out.writeShort(23809);
        out.writeByte(2);
        out.writeUTF("Buy a revive stone?");
        out.writeByte(0);
        out.writeByte(0);
        new PacketHandler().handlePacket(bytes.toByteArray());
        try {
            Emulator.press(-5);
            assertEquals(-11, BattleUi.getInstance().mode);
            assertEquals("Potion", BattleUi.getInstance().leftText);
            assertEquals("Heals", BattleUi.getInstance().cachedLines[0]);
            assertTrue(BattleScreen.pendingAction);
        } finally {
            BattleScreen.pendingAction = false;
            BattleScreen.pendingData = null;
        }
    }
}
