package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.util.Enumeration;
import java.util.Hashtable;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * Character info and the bag screen, opened from the in-game main menu, on the items the stand-in
 * gave the role on entering the map: each bag tab asks under its own reply's id, a weapon is
 * equipped and taken off, a potion used, an item dropped, a hole punched at its price, a gem
 * inlaid and removed, and a role known to the server inspected.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class UnitEquipmentTest {
    @BeforeClass
    public static void startGame() throws Exception {
        Emulator.start();
    }

    @After
    public void closeScreens() {
        for (int layer = 7; layer >= 3; layer--) {
            SceneManager.getInstance().removeLayer(layer);
        }
        BattleUnit.instance.resetTarget();
    }

    static void openMainMenuRow(int row, final int mode) throws Exception {
        SceneManager.getInstance().showLayer((byte) 4);
        ActionPanel.getInstance().open((byte) -30);
        for (int i = 0; i < row; i++) {
            Emulator.press(GameScreen2.getInstance().keyDownArrow);
        }
        Emulator.press(GameScreen2.getInstance().keyFire);
        waitForMode(mode);
    }

    static void waitForMode(final int mode) throws Exception {
        assertTrue(Emulator.waitFor(new Emulator.Condition() {
            public boolean holds() {
                GameScene layer = GameScreen2.getInstance().statusLayer;
                return layer instanceof BattleUi && ((BattleUi) layer).mode == mode;
            }
        }, 5000));
    }

    /** Fire on the selection, then the item menu row whose label is given. */
    static void chooseMenuRow(String label) throws Exception {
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

    /** The slot of the item of that name in the table, or -1. */
    static int slotOf(Hashtable table, String name) {
        for (Enumeration e = table == null ? new Hashtable().keys() : table.keys(); e.hasMoreElements();) {
            Integer key = (Integer) e.nextElement();
            if (name.equals(((Item2) table.get(key)).name)) {
                return key.intValue();
            }
        }
        return -1;
    }

    /** Waits until the bag screen's table (scriptTable) lists the item; returns its slot. */
    static int waitForItem(final String name) throws Exception {
        assertTrue(name, Emulator.waitFor(new Emulator.Condition() {
            public boolean holds() {
                return slotOf(GameState.getInstance().scriptTable, name) >= 0;
            }
        }, 5000));
        return slotOf(GameState.getInstance().scriptTable, name);
    }

    /** Moves the grid cursor from its first cell to the slot. */
    private static void moveTo(int slot) throws Exception {
        int columns = GameState.getInstance().activeMenu.getColumnCount();
        for (int i = 0; i < slot / columns; i++) {
            Emulator.press(GameScreen2.getInstance().keyDownArrow);
        }
        for (int i = 0; i < slot % columns; i++) {
            Emulator.press(GameScreen2.getInstance().keyRightArrow);
        }
    }

    /** The bag screen, on the tabs; down leaves them for the grid, on the item of that name. */
    static int openBagOn(String name) throws Exception {
        openMainMenuRow(2, 10);
        int slot = waitForItem(name);
        Emulator.press(GameScreen2.getInstance().keyDownArrow);
        moveTo(slot);
        return slot;
    }

    @Test
    public void a_characterInfoShowsTheRolesStats() throws Exception {
        // Row 0 lists the character rows (UiStrings.propertyTabs); the first is the character info.
        SceneManager.getInstance().showLayer((byte) 4);
        ActionPanel.getInstance().open((byte) -30);
        Emulator.press(GameScreen2.getInstance().keyFire);
        Emulator.press(GameScreen2.getInstance().keyFire);
        waitForMode(-7);
        assertTrue(Emulator.waitFor(new Emulator.Condition() {
            public boolean holds() {
                String[] lines = BattleUi.getInstance().cachedLines;
                StringBuffer text = new StringBuffer();
                for (int i = 0; lines != null && i < lines.length; i++) {
                    text.append(lines[i]).append('|');
                }
                return text.toString().indexOf("Máu:100/100|Mana:100/100|") >= 0;
            }
        }, 5000));
    }

    @Test
    public void b_eachBagTabAsksForItsOwnItems() throws Exception {
        byte[] before = Emulator.server.lastRequest(NetworkSender.LIST);
        openMainMenuRow(2, 10);
        assertSent(NetworkSender.LIST, before, (byte) 1, (byte) 0, 0);
        waitForItem("Kiếm gỗ");
        // Right moves the tab strip to the next tab, which asks under its reply's id.
        before = Emulator.server.lastRequest(7427);
        Emulator.press(GameScreen2.getInstance().keyRightArrow);
        waitForMode(36);
        assertSent(7427, before, (byte) 1, (byte) 0, 0);
        waitForItem("Bình máu");
        assertEquals(-1, slotOf(GameState.getInstance().scriptTable, "Kiếm gỗ"));
        before = Emulator.server.lastRequest(7430);
        Emulator.press(GameScreen2.getInstance().keyRightArrow);
        waitForMode(37);
        assertSent(7430, before, (byte) 1, (byte) 0, 0);
    }

    @Test
    public void c_weaponIsEquippedAndTakenOff() throws Exception {
        openBagOn("Kiếm gỗ");
        chooseMenuRow("Trang bị");
        assertTrue(Emulator.waitFor(new Emulator.Condition() {
            public boolean holds() {
                return slotOf(GameState.getInstance().itemTable, "Kiếm gỗ") >= 0 && slotOf(GameState.getInstance().scriptTable, "Kiếm gỗ") < 0;
            }
        }, 5000));
        // Up from the grid's first row goes back to the tabs, and up again into the worn items.
        Emulator.press(GameScreen2.getInstance().keyUpArrow);
        Emulator.press(GameScreen2.getInstance().keyUpArrow);
        chooseMenuRow("Dỡ bỏ");
        waitForItem("Kiếm gỗ");
        assertEquals(-1, slotOf(GameState.getInstance().itemTable, "Kiếm gỗ"));
    }

    @Test
    public void d_potionIsUsedFromTheConsumablesTab() throws Exception {
        openMainMenuRow(2, 10);
        Emulator.press(GameScreen2.getInstance().keyRightArrow);
        waitForMode(36);
        final int slot = waitForItem("Bình máu");
        final int count = ((Item2) GameState.getInstance().scriptTable.get(new Integer(slot))).count;
        Emulator.press(GameScreen2.getInstance().keyDownArrow);
        moveTo(slot);
        // Its tip names the price its record carries, not its cell.
        final String price = "Giá:" + ((Item2) GameState.getInstance().scriptTable.get(new Integer(slot))).price;
        assertTrue(Emulator.waitFor(new Emulator.Condition() {
            public boolean holds() {
                String[] tip = GameState.getInstance().activeMenu.tipText;
                return tip != null && price.equals(tip[1]);
            }
        }, 5000));
        // The HUD's hp as a hit left it; the use's stats record (1025) brings the stand-in's hp, 50 up at least.
        BattleUnit.instance.hp = 1;
        chooseMenuRow("Sử dụng");
        assertTrue(Emulator.waitFor(new Emulator.Condition() {
            public boolean holds() {
                Item2 potion = (Item2) GameState.getInstance().scriptTable.get(new Integer(slot));
                return potion != null && potion.count == count - 1 && BattleUnit.instance.hp >= 50;
            }
        }, 5000));
    }

    @Test
    public void e_itemIsDroppedAfterTheConfirmation() throws Exception {
        int slot = openBagOn("Áo vải");
        int kind = ((Item2) GameState.getInstance().scriptTable.get(new Integer(slot))).timestamp;
        byte[] before = Emulator.server.lastRequest(NetworkSender.ITEM_ACTION);
        chooseMenuRow("Vứt bỏ");
        confirm();
        assertSent(NetworkSender.ITEM_ACTION, before, (byte) 6, slot, kind);
        // The bag asked for again no longer holds it.
        closeScreens();
        openMainMenuRow(2, 10);
        waitForItem("Kiếm gỗ");
        assertEquals(-1, slotOf(GameState.getInstance().scriptTable, "Áo vải"));
    }

    /** The ring's hole as the bag's table (or, on the gem screen, its item table) has it. */
    private static Emulator.Condition hole(final boolean gemScreen, final int hole, final int value) {
        return new Emulator.Condition() {
            public boolean holds() {
                Hashtable table = gemScreen ? GameState.getInstance().menuTable : GameState.getInstance().scriptTable;
                int slot = slotOf(table, "Nhẫn bạc");
                return slot >= 0 && ((Item2) table.get(new Integer(slot))).reserved[hole] == value;
            }
        };
    }

    @Test
    public void f_holeIsPunchedAtItsPrice() throws Exception {
        openBagOn("Nhẫn bạc");
        chooseMenuRow("Đục lỗ");
        // One hole is punched: the second costs the second price of the stand-in's punch list.
        String text = confirm();
        assertTrue(text, text.indexOf("tiền200,") > 0);
        assertTrue(Emulator.waitFor(hole(false, 1, 1), 5000));
    }

    @Test
    public void g_gemIsInlaidAndRemoved() throws Exception {
        openBagOn("Nhẫn bạc");
        chooseMenuRow("Khảm nạm");
        waitForMode(11);
        // Fire on the first hole, punched and empty, opens the special items to pick the gem.
        Emulator.press(GameScreen2.getInstance().keyFire);
        waitForMode(39);
        moveTo(waitForItem("Đá đỏ"));
        Emulator.press(GameScreen2.getInstance().keyFire);
        // 7475 asks to confirm the inlay price; the gem screen then shows the changed item (7456).
        confirm();
        assertTrue(Emulator.waitFor(hole(true, 0, 2), 5000));
        closeScreens();
        openBagOn("Nhẫn bạc");
        chooseMenuRow("Tháo gỡ");
        waitForMode(11);
        Emulator.press(GameScreen2.getInstance().keyFire);
        assertTrue(Emulator.waitFor(hole(true, 0, 1), 5000));
    }

    @Test
    public void h_inspectingTheStandInPlayerListsItsWornItems() throws Exception {
        // The social part's stand-in player (90001) stands in view; the server answers with its worn items.
        GameState.getInstance().actorTable = null;
        Combatant other = (Combatant) GameState.getInstance().textTable.get(new Integer(90001));
        BattleUnit.instance.selectActor(other);
        byte[] before = Emulator.server.lastRequest(NetworkSender.INSPECT);
        // Fire on the map acts on the target: a player gets the player menu.
        chooseMenuRow("Kiểm tra");
        assertSent(NetworkSender.INSPECT, before, 90001);
        waitForMode(-6);
        assertTrue(Emulator.waitFor(new Emulator.Condition() {
            public boolean holds() {
                return slotOf(GameState.getInstance().actorTable, "Kiếm sắt") >= 0;
            }
        }, 5000));
    }

    @Test
    public void j_activitiesRowOpensTheStandInsActivityList() throws Exception {
        SceneManager.getInstance().showLayer((byte) 4);
        ActionPanel.getInstance().open((byte) -30);
        // Up from the first row wraps round to the last, "Hoạt động".
        Emulator.press(GameScreen2.getInstance().keyUpArrow);
        Emulator.press(GameScreen2.getInstance().keyFire);
        assertTrue(Emulator.waitFor(new Emulator.Condition() {
            public boolean holds() {
                return GameScreen2.getInstance().tipLayer instanceof TradeScreen && TradeScreen.getInstance().eventCode == -53;
            }
        }, 5000));
        assertEquals("Điểm danh hằng ngày", ((ItemInfo3) GameState.getInstance().queueList.elementAt(0)).category);
        // "Xem" on the first asks for its text (0x7062, the activity's id), shown on layer 3; back
        // closes it and shows the list again.
        byte[] before = Emulator.server.lastRequest(NetworkSender.ACTIVATE);
        Emulator.press(GameScreen2.getInstance().keySoftLeft);
        assertSent(NetworkSender.ACTIVATE, before, 1);
        Emulator.press(GameScreen2.getInstance().keySoftRight);
        assertEquals(null, GameScreen2.getInstance().statusLayer);
        assertEquals(-53, TradeScreen.getInstance().eventCode);
    }
}
