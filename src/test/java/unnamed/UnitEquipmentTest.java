package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.lang.reflect.Field;
import java.util.Hashtable;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Character info and the bag screen, opened from the in-game main menu: stats of reply 1025,
 * worn items (7425) and bag items (7426) acted on through the item menu, an item used from the
 * medicine tab (7427), and a hole punched after the price reply (7577).
 */
public class UnitEquipmentTest {
    private Hashtable worn;

    @BeforeClass
    public static void startGame() throws Exception {
        Emulator.start();
    }

    @Before
    public void keep() {
        worn = GameState.getInstance().itemTable;
    }

    @After
    public void putBack() {
        for (int layer = 7; layer >= 3; layer--) {
            SceneManager.getInstance().removeLayer(layer);
        }
        GameState.getInstance().itemTable = worn;
        GameState.debugMode = false;
    }

    private static void openMainMenuRow(int row, final int mode) throws Exception {
        SceneManager.getInstance().showLayer((byte) 4);
        ActionPanel.getInstance().open((byte) -30);
        for (int i = 0; i < row; i++) {
            Emulator.press(GameScreen2.getInstance().keyDownArrow);
        }
        Emulator.press(GameScreen2.getInstance().keyFire);
        waitForMode(mode);
    }

    private static void waitForMode(final int mode) throws Exception {
        assertTrue(Emulator.waitFor(new Emulator.Condition() {
            public boolean holds() {
                GameScene layer = GameScreen2.getInstance().statusLayer;
                return layer instanceof BattleUi && ((BattleUi) layer).mode == mode;
            }
        }, 5000));
    }

    /** An item reply: b size, U, b cells, then one item in slot 0. */
    private static void feedItem(int cmd, int timestamp) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        out.writeShort(cmd);
        out.writeByte(16);
        out.writeUTF("");
        out.writeByte(16);
        out.writeByte(1);
        out.writeByte(0);
        writeRecord(out, timestamp, cmd != 7425);
        if (cmd == 7425) {
            writeDurability(out);
        }
        new PacketHandler().handlePacket(bytes.toByteArray());
    }

    /** A worn record's durability: s 50 of s 100. */
    private static void writeDurability(DataOutputStream out) throws Exception {
        out.writeShort(50);
        out.writeShort(100);
    }

    /** i version, i timestamp, s code, U name, b rarity, s count; full adds U, s level, i price. */
    private static void writeRecord(DataOutputStream out, int timestamp, boolean full) throws Exception {
        out.writeInt(500);
        out.writeInt(timestamp);
        out.writeShort(101);
        out.writeUTF("Kiếm gỗ");
        out.writeByte(1);
        out.writeShort(1);
        if (full) {
            out.writeUTF("Một thanh kiếm");
            out.writeShort(0);
            out.writeInt(100);
        }
    }

    /** Fire on the selection, then the item menu row whose label is given. */
    private static void chooseMenuRow(String label) throws Exception {
        Emulator.press(GameScreen2.getInstance().keyFire);
        assertTrue(Emulator.waitFor(new Emulator.Condition() {
            public boolean holds() {
                return GameScreen2.getInstance().popupLayer instanceof MenuPanel;
            }
        }, 5000));
        String[] rows = MenuPanel.getInstance().menuItems;
        int row = 0;
        while (!rows[row].endsWith("." + label)) {
            row++;
        }
        MenuPanel.getInstance().selectedIndex = (byte) row;
        Emulator.press(GameScreen2.getInstance().keyFire);
    }

    /** Fire on the confirmation dialog the last choice opened; returns the dialog's text. */
    private static String confirm() throws Exception {
        assertTrue(Emulator.waitFor(new Emulator.Condition() {
            public boolean holds() {
                return GameScreen2.getInstance().tipLayer instanceof TradeScreen;
            }
        }, 5000));
        String text = GameState.tagD;
        Emulator.press(GameScreen2.getInstance().keyFire);
        return text;
    }

    private static void assertSent(final int cmd, final byte[] before, Object... fields) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        out.writeShort(cmd);
        for (int i = 0; i < fields.length; i++) {
            if (fields[i] instanceof Byte) {
                out.writeByte(((Byte) fields[i]).byteValue());
            } else {
                out.writeInt(((Integer) fields[i]).intValue());
            }
        }
        assertArrayEquals(bytes.toByteArray(), Emulator.nextRequest(cmd, before));
    }

    @Test
    public void characterInfoShowsTheStatsOfReply1025() throws Exception {
        openMainMenuRow(0, -7);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        out.writeShort(1025);
        int[] values = {70, 900, 0, 0, 321, 654, 45, 80};
        for (int i = 0; i < values.length; i++) {
            out.writeInt(values[i]);
        }
        // The rest all zero: 6 attributes, 12 rates, 4 names, 6 resistances, class, pk, rank,
        // vip, 4 texts, free points.
        out.write(new byte[6 * 2 + 12 * 4 + 4 * 2 + 6 * 4 + 2 + 2 + 2 + 1 + 4 * 2 + 2]);
        new PacketHandler().handlePacket(bytes.toByteArray());
        StringBuffer text = new StringBuffer();
        String[] lines = BattleUi.getInstance().cachedLines;
        for (int i = 0; i < lines.length; i++) {
            text.append(lines[i]).append('|');
        }
        assertTrue(text.toString(), text.toString().indexOf("Máu:321/654|Mana:45/80|Kinh nghiệm:70/900|") >= 0);
    }

    @Test
    public void bagItemIsEquippedAndDroppedAndTheWornOneTakenOff() throws Exception {
        byte[] before = Emulator.server.lastRequest(NetworkSender.LIST);
        openMainMenuRow(2, 10);
        assertSent(NetworkSender.LIST, before, (byte) 1, (byte) 0, 0);
        feedItem(7425, 777);
        feedItem(7426, 4242);
        // The reader does not carry the equip slot: a weapon of the player's own class.
        ((Item2) GameState.getInstance().scriptTable.get(new Integer(0))).equipSlot = (byte) (10 + BattleUnit.instance.job);
        // Down leaves the tabs for the bag grid.
        Emulator.press(GameScreen2.getInstance().keyDownArrow);
        before = Emulator.server.lastRequest(NetworkSender.ITEM_ACTION);
        chooseMenuRow("Trang bị");
        assertSent(NetworkSender.ITEM_ACTION, before, (byte) 4, 0, 4242);
        // 7435 puts the record worn in its slot.
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        out.writeShort(7435);
        out.writeByte(5);
        writeRecord(out, 4242, true);
        writeDurability(out);
        new PacketHandler().handlePacket(bytes.toByteArray());
        assertEquals(4242, ((Item2) GameState.getInstance().itemTable.get(new Integer(5))).timestamp);
        before = Emulator.server.lastRequest(NetworkSender.ITEM_ACTION);
        chooseMenuRow("Vứt bỏ");
        confirm();
        assertSent(NetworkSender.ITEM_ACTION, before, (byte) 6, 0, 4242);
        // The confirming key also reaches the screen below once the dialog has closed, and
        // it offers the emptied cell's menu again: back closes it.
        if (Emulator.waitFor(new Emulator.Condition() {
            public boolean holds() {
                return GameScreen2.getInstance().popupLayer instanceof MenuPanel;
            }
        }, 1000)) {
            Emulator.press(GameScreen2.getInstance().keySoftRight);
        }
        // Up from the grid's first row goes back to the tabs, and up again into the worn items.
        Emulator.press(GameScreen2.getInstance().keyUpArrow);
        Emulator.press(GameScreen2.getInstance().keyUpArrow);
        before = Emulator.server.lastRequest(NetworkSender.ITEM_ACTION);
        chooseMenuRow("Dỡ bỏ");
        assertSent(NetworkSender.ITEM_ACTION, before, (byte) 2, 0, 777);
    }

    @Test
    public void itemOfTheMedicineTabIsUsed() throws Exception {
        openMainMenuRow(2, 10);
        // Right moves the tab strip to the next tab, which asks for its items.
        Emulator.press(GameScreen2.getInstance().keyRightArrow);
        waitForMode(36);
        feedItem(7427, 99);
        Emulator.press(GameScreen2.getInstance().keyDownArrow);
        byte[] before = Emulator.server.lastRequest(NetworkSender.ITEM_ACTION);
        chooseMenuRow("Sử dụng");
        assertSent(NetworkSender.ITEM_ACTION, before, (byte) 2, 0, 99);
    }

    @Test
    public void holeIsPunchedAfterTheConfirmation() throws Exception {
        openMainMenuRow(2, 10);
        feedItem(7426, 4242);
        ((Item2) GameState.getInstance().scriptTable.get(new Integer(0))).reserved = new byte[] {1, 0, 0};
        feedPrices();
        Emulator.press(GameScreen2.getInstance().keyDownArrow);
        byte[] before = Emulator.server.lastRequest(NetworkSender.CHOICE);
        chooseMenuRow("Đục lỗ");
        // One hole is filled: the second hole costs the second price of the first list.
        String text = confirm();
        assertTrue(text, text.indexOf("tiền200,") > 0);
        assertSent(NetworkSender.CHOICE, before, (byte) 0, (byte) 0, 0, (byte) 0);
    }

    /** 7577: the punch, inlay and removal price lists (100s, 1000s, 10000s); they make the punch ask first. */
    private static void feedPrices() throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        out.writeShort(7577);
        for (int list = 1; list <= 3; list++) {
            out.writeByte(3);
            for (int i = 1; i <= 3; i++) {
                out.writeInt((int) Math.pow(10, list + 1) * i);
            }
        }
        out.writeUTF("");
        new PacketHandler2().handlePacket(bytes.toByteArray());
    }

    @Test
    public void gemIsInlaidIntoAPunchedHole() throws Exception {
        openMainMenuRow(2, 10);
        feedItem(7426, 4242);
        byte[] holes = new byte[12];
        holes[0] = 1;
        Item2 sword = (Item2) GameState.getInstance().scriptTable.get(new Integer(0));
        sword.reserved = holes;
        feedPrices();
        Emulator.press(GameScreen2.getInstance().keyDownArrow);
        chooseMenuRow("Khảm nạm");
        waitForMode(11);
        // Fire on the first hole, punched and empty, opens the special items to pick the gem.
        Emulator.press(GameScreen2.getInstance().keyFire);
        waitForMode(39);
        feedItem(7444, 5151);
        byte[] before = Emulator.server.lastRequest(NetworkSender.GEM);
        Emulator.press(GameScreen2.getInstance().keyFire);
        assertSent(NetworkSender.GEM, before, 0, (byte) 3, 500, 0);
        // 7475 asks for the first inlay price; yes sends the inlay of the gem into hole 0.
        before = Emulator.server.lastRequest(NetworkSender.CHOICE);
        new PacketHandler2().handlePacket(new byte[] {(byte) (7475 >> 8), (byte) 7475, 1});
        String text = confirm();
        assertTrue(text, text.indexOf("1000") > 0);
        assertSent(NetworkSender.CHOICE, before, (byte) 0, (byte) 1, 5151, (byte) 0);
        // The hole screen comes back; 7456 gives the inlaid item its holes, the first one set (2).
        waitForMode(11);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        out.writeShort(7456);
        out.write(new byte[1 + 4 + 1 + 2 + 2]);
        out.writeUTF("Kiếm gỗ +1");
        out.writeByte(12);
        out.writeByte(2);
        out.write(new byte[11]);
        new PacketHandler2().handlePacket(bytes.toByteArray());
        assertEquals(2, sword.reserved[0]);
        // Back leaves the hole screen for the bag.
        Emulator.press(GameScreen2.getInstance().keySoftRight);
        waitForMode(10);
    }

    @Test
    public void gemIsTakenOutOfItsHole() throws Exception {
        openMainMenuRow(2, 10);
        feedItem(7426, 4242);
        // The item moved to cell 2, its first hole holding a gem (2).
        Item2 sword = (Item2) GameState.getInstance().scriptTable.remove(new Integer(0));
        GameState.getInstance().scriptTable.put(new Integer(2), sword);
        sword.reserved = new byte[12];
        sword.reserved[0] = 2;
        Emulator.press(GameScreen2.getInstance().keyDownArrow);
        Emulator.press(GameScreen2.getInstance().keyRightArrow);
        Emulator.press(GameScreen2.getInstance().keyRightArrow);
        chooseMenuRow("Tháo gỡ");
        waitForMode(11);
        byte[] before = Emulator.server.lastRequest(NetworkSender.GEM);
        Emulator.press(GameScreen2.getInstance().keyFire);
        assertSent(NetworkSender.GEM, before, 2, (byte) 2, 0, 0);
    }

    @Test
    public void wornItemTakesTheDurabilityOfReply7431() throws Exception {
        feedItem(7425, 777);
        Item2 sword = (Item2) GameState.getInstance().itemTable.get(new Integer(0));
        // 7431: b n, n x {b slot, s durability}; 15 of 100 is low enough for the worn-item alert.
        new PacketHandler().handlePacket(new byte[] {(byte) (7431 >> 8), (byte) 7431, 1, 0, 0, 15});
        assertEquals(15, sword.needLevel);
        Field buffs = BattleScreen.class.getDeclaredField("buffIds");
        buffs.setAccessible(true);
        try {
            boolean alert = false;
            for (short id : (short[]) buffs.get(BattleScreen.getInstance())) {
                alert |= id == LayoutConstants.levelSizes[0];
            }
            assertTrue(alert);
        } finally {
            BattleScreen.getInstance().removeStatus((short) 0);
        }
    }

    @Test
    public void inspectingAnotherPlayerListsTheirEquipment() throws Exception {
        Combatant other = new Combatant();
        other.id = 9001;
        other.name = "Bob";
        BattleScreen.getInstance().addCharacter(other);
        try {
            BattleUnit.instance.selectActor(other);
            byte[] before = Emulator.server.lastRequest(NetworkSender.INSPECT);
            // Fire on the map acts on the target: a player gets the player menu.
            chooseMenuRow("Kiểm tra");
            assertSent(NetworkSender.INSPECT, before, 9001);
            waitForMode(-6);
            feedItem(7442, 31);
            assertEquals(31, ((Item2) GameState.getInstance().actorTable.get(new Integer(0))).timestamp);
        } finally {
            BattleScreen.getInstance().removeCharacter(other);
        }
    }
}
