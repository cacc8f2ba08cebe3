package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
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
        new PacketHandler().handlePacket(bytes.toByteArray());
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

    /** Fire on the confirmation dialog the last choice opened. */
    private static void confirm() throws Exception {
        assertTrue(Emulator.waitFor(new Emulator.Condition() {
            public boolean holds() {
                return GameScreen2.getInstance().tipLayer instanceof TradeScreen;
            }
        }, 5000));
        Emulator.press(GameScreen2.getInstance().keyFire);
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
        Emulator.waitFor(new Emulator.Condition() {
            public boolean holds() {
                return Emulator.server.lastRequest(cmd) != before;
            }
        }, 5000);
        assertArrayEquals(bytes.toByteArray(), Emulator.server.lastRequest(cmd));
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
        // 7577: the three price lists; the hole prices make the punch ask first.
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        out.writeShort(7577);
        for (int list = 0; list < 3; list++) {
            out.writeByte(3);
            for (int i = 0; i < 3; i++) {
                out.writeInt(100 * (i + 1));
            }
        }
        out.writeUTF("");
        new PacketHandler2().handlePacket(bytes.toByteArray());
        Emulator.press(GameScreen2.getInstance().keyDownArrow);
        byte[] before = Emulator.server.lastRequest(NetworkSender.CHOICE);
        chooseMenuRow("Đục lỗ");
        confirm();
        assertSent(NetworkSender.CHOICE, before, (byte) 0, (byte) 0, 0, (byte) 0);
    }

    @Test
    public void wornItemTakesTheDurabilityOfReply7431() throws Exception {
        feedItem(7425, 777);
        Item2 sword = (Item2) GameState.getInstance().itemTable.get(new Integer(0));
        // The reader does not carry the durability maximum.
        sword.buyPrice = 100;
        // 7431: b n, n x {b slot, s durability}.
        new PacketHandler().handlePacket(new byte[] {(byte) (7431 >> 8), (byte) 7431, 1, 0, 0, 15});
        assertEquals(15, sword.needLevel);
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
