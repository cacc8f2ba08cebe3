package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Canvas;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * NPC services on the map: talking to an NPC, its function list (screen 1), a quest dialog
 * (screen -127), its shop (-39) and the number pad over its storage (-43). The server's replies
 * are fed the way the link thread hands them over.
 */
public class TownNpcTest {
    @BeforeClass
    public static void startGame() throws Exception {
        Emulator.start();
    }

    /** A dialog record frame in ObjectReader.readDialog's layout; rows without children. */
    private static byte[] dialog(int kind, int state, String[] names, int[] ids) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        out.writeShort(ObjectReader.DIALOG);
        out.writeByte(kind);
        out.writeByte(0);
        out.writeByte(state);
        out.writeInt(0);
        out.writeUTF("Trưởng làng");
        out.writeUTF("Xin chào");
        out.writeByte(names.length);
        for (int i = 0; i < names.length; i++) {
            out.writeUTF("");
            out.writeUTF(names[i]);
            out.writeInt(ids[i]);
            out.writeShort(0);
            out.writeByte(0);
        }
        return bytes.toByteArray();
    }

    /**
     * A kind-13 record (shop or storage by state) in readStore's layout: a storage grid of 16
     * cells holding `stored`, one shop tab holding `wares`, two bag tabs, the second holding
     * `bag`. Each ware is {slot, price, count, most one buy takes}.
     */
    private static byte[] store(int state, int[][] stored, int[][] wares, int[][] bag) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        out.write(dialog(13, state, new String[0], new int[0]));
        out.writeShort(16);
        writeWares(out, stored);
        out.writeByte(1);
        out.writeUTF("Thuốc");
        writeWares(out, wares);
        out.writeByte(2);
        out.writeUTF("Túi");
        out.writeByte(16);
        writeWares(out, new int[0][]);
        out.writeUTF("Vật liệu");
        out.writeByte(16);
        writeWares(out, bag);
        return bytes.toByteArray();
    }

    private static void writeWares(DataOutputStream out, int[][] wares) throws Exception {
        out.writeByte(wares.length);
        for (int i = 0; i < wares.length; i++) {
            out.writeByte(wares[i][0]);
            out.writeShort(1);
            out.writeUTF("Bình máu");
            out.writeInt(wares[i][1]);
            out.writeShort(wares[i][2]);
            out.writeByte(wares[i][3]);
        }
    }

    /** Opens the NPC's shop: slot 0 sells one at a time, slot 1 up to 5; right selects slot 1. */
    private static void openShop() throws Exception {
        talk();
        ObjectReader.getInstance().read(store(0, new int[0][], new int[][] {{0, 50, 1, 0}, {1, 30, 1, 5}}, new int[][] {{0, 20, 1, 0}}));
        assertEquals(-39, BattleUi.getInstance().mode);
        Emulator.press(GameScreen2.getInstance().keyRightArrow);
    }

    private static byte[] request(short cmd, int a, int b, int c) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        out.writeShort(cmd);
        out.writeShort(a);
        out.writeShort(b);
        out.writeInt(c);
        return bytes.toByteArray();
    }

    private static void waitForRequest(final short cmd, final byte[] body) throws Exception {
        assertTrue(Emulator.waitFor(new Emulator.Condition() {
            public boolean holds() {
                return java.util.Arrays.equals(body, Emulator.server.lastRequest(cmd));
            }
        }, 5000));
    }

    /** Presses fire and waits for a new request under `cmd` with `body` (not one sent before). */
    private static void fireSends(final short cmd, final byte[] body) throws Exception {
        final byte[] before = Emulator.server.lastRequest(cmd);
        Emulator.press(GameScreen2.getInstance().keyFire);
        assertTrue(Emulator.waitFor(new Emulator.Condition() {
            public boolean holds() {
                byte[] last = Emulator.server.lastRequest(cmd);
                return last != before && java.util.Arrays.equals(body, last);
            }
        }, 5000));
    }

    /** From the upper grid of a shop or storage, down to the tab strip below, right to its second tab. */
    private static void toSecondBagTab() throws Exception {
        for (int i = 0; i < 8 && !BattleUi.getInstance().cursor.focused; i++) {
            Emulator.press(GameScreen2.getInstance().keyDownArrow);
        }
        Emulator.press(GameScreen2.getInstance().keyRightArrow);
        assertEquals(1, BattleUi.getInstance().cursor.getSelectedIndex());
    }

    /**
     * Chooses an NPC beside the player (a name and the flag of one that talks) and presses fire:
     * the talk layer opens and the server is asked for the NPC's dialog.
     */
    private static void talk() throws Exception {
        Npc npc = new Npc();
        npc.init(9001, BattleUnit.instance.tileX, (byte) (BattleUnit.instance.tileY + 1));
        npc.label = "Trưởng làng";
        npc.isElite = true;
        BattleUnit.instance.selectNpc(npc);
        Emulator.press(GameScreen2.getInstance().keyFire);
        ByteArrayOutputStream talk = new ByteArrayOutputStream();
        new DataOutputStream(talk).writeShort(NetworkSender.NPC_DIALOG);
        new DataOutputStream(talk).writeInt(9001);
        waitForRequest(NetworkSender.NPC_DIALOG, talk.toByteArray());
    }

    /** Closes the talk layer and drops what the dialogs left, as leaving them does. */
    private static void closeDialog() {
        GameState.getInstance().multiplier = 1;
        SceneManager.getInstance().removeLayer(7);
        SceneManager.getInstance().removeLayer(5);
        SceneManager.getInstance().removeLayer(3);
        GameState.getInstance().rows = null;
        GameState.getInstance().actionQueue = null;
        GameState.getInstance().auxMenu = null;
        BattleUnit.instance.resetTarget();
    }

    @Test
    public void functionListSendsTheRowChosen() throws Exception {
        try {
            talk();
            String[] functions = {"Cửa hàng", "Nhiệm vụ", "Kho"};
            ObjectReader.getInstance().read(dialog(11, 0, functions, new int[] {5, 7, 9}));
            assertEquals(1, BattleUi.getInstance().mode);
            assertArrayEquals(functions, BattleUi.getInstance().optionLabels);
            // Down twice and up once reach the second function; fire sends its row and the
            // scroll offset.
            Emulator.press(GameScreen2.getInstance().keyDownArrow);
            Emulator.press(GameScreen2.getInstance().keyDownArrow);
            Emulator.press(GameScreen2.getInstance().keyUpArrow);
            Emulator.press(GameScreen2.getInstance().keyFire);
            waitForRequest(NetworkSender.SLOT_ACTION, request(NetworkSender.SLOT_ACTION, 1, 0, 0));
        } finally {
            closeDialog();
        }
    }

    @Test
    public void questDialogOpensOnItsTaskAndSendsTheTeleport() throws Exception {
        try {
            talk();
            // The task (3856, detail 1): id 31, one target at point 440 not yet reached.
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bytes);
            out.writeShort(3856);
            out.writeByte(1);
            out.writeInt(31);
            out.writeUTF("Diệt sói");
            out.writeInt(0);
            out.writeInt(0);
            out.writeByte(1);
            out.writeInt(440);
            out.writeByte(0);
            out.writeUTF("Sói xám 0/5");
            out.writeByte(0);
            ObjectReader.getInstance().read(bytes.toByteArray());
            ObjectReader.getInstance().read(dialog(15, 0, new String[0], new int[0]));
            assertEquals(-127, BattleUi.getInstance().mode);
            assertEquals("Sói xám 0/5", ((ItemInfo3) GameState.getInstance().done.elementAt(0)).name);
            // An unreached target offers the teleport to it: fire sends the task and the point.
            Emulator.press(GameScreen2.getInstance().keyFire);
            ByteArrayOutputStream teleport = new ByteArrayOutputStream();
            new DataOutputStream(teleport).writeShort(NetworkSender.TELEPORT_POINT);
            new DataOutputStream(teleport).writeInt(31);
            new DataOutputStream(teleport).writeInt(440);
            waitForRequest(NetworkSender.TELEPORT_POINT, teleport.toByteArray());
        } finally {
            closeDialog();
        }
    }

    @Test
    public void shopBuysOneAfterTheConfirmDialog() throws Exception {
        try {
            openShop();
            // Fire offers "Mua hàng / Mua nhiều / Xem thuộc tính"; the first asks to confirm (114).
            Emulator.press(GameScreen2.getInstance().keyFire);
            Emulator.press(GameScreen2.getInstance().keyFire);
            assertEquals(114, TradeScreen.getInstance().eventCode);
            Emulator.press(GameScreen2.getInstance().keyFire);
            waitForRequest(NetworkSender.SLOT_ACTION, request(NetworkSender.SLOT_ACTION, 0, 0, 1));
        } finally {
            closeDialog();
        }
    }

    @Test
    public void shopBuysManyByTheNumberPad() throws Exception {
        try {
            openShop();
            // "Mua nhiều" opens the number pad (limit 5): 3, fire, then the confirm dialog.
            Emulator.press(GameScreen2.getInstance().keyFire);
            Emulator.press(GameScreen2.getInstance().keyDownArrow);
            Emulator.press(GameScreen2.getInstance().keyFire);
            Emulator.press(Canvas.KEY_NUM3);
            Emulator.press(GameScreen2.getInstance().keyFire);
            assertEquals(114, TradeScreen.getInstance().eventCode);
            Emulator.press(GameScreen2.getInstance().keyFire);
            waitForRequest(NetworkSender.SLOT_ACTION, request(NetworkSender.SLOT_ACTION, 0, 0, 3));
        } finally {
            closeDialog();
        }
    }

    @Test
    public void numberPadClampsToItsLimitAndSendsTheCount() throws Exception {
        try {
            talk();
            // A service record of state 10 opens the NPC's storage (-43).
            ObjectReader.getInstance().read(store(10, new int[][] {{0, 0, 12, 0}}, new int[0][], new int[0][]));
            assertEquals(-43, BattleUi.getInstance().mode);
            // Fire on the stored stack of 12 offers "Đưa ra", whose number pad is limited to it.
            Emulator.press(GameScreen2.getInstance().keyFire);
            Emulator.press(GameScreen2.getInstance().keyFire);
            // 3, 5 (35 is cut to 12), left erases a digit (1), 0: 10 goes out on fire.
            Emulator.press(Canvas.KEY_NUM3);
            Emulator.press(Canvas.KEY_NUM5);
            Emulator.press(GameScreen2.getInstance().keyLeftArrow);
            Emulator.press(Canvas.KEY_NUM0);
            Emulator.press(GameScreen2.getInstance().keyFire);
            waitForRequest(NetworkSender.NPC_DIALOG, request(NetworkSender.NPC_DIALOG, 0, 0, 10));
        } finally {
            closeDialog();
        }
    }

    @Test
    public void shopSellsFromABagTab() throws Exception {
        try {
            openShop();
            toSecondBagTab();
            // Down enters the tab's grid on the stack at slot 0; fire offers "Cần bán", whose
            // confirm dialog (114) sends the sale.
            Emulator.press(GameScreen2.getInstance().keyDownArrow);
            assertEquals(3, GameConfig.selectedTab);
            Emulator.press(GameScreen2.getInstance().keyFire);
            assertEquals("1.Cần bán", MenuPanel.getInstance().menuItems[0]);
            Emulator.press(GameScreen2.getInstance().keyFire);
            assertEquals(114, TradeScreen.getInstance().eventCode);
            fireSends(NetworkSender.SLOT_ACTION, request(NetworkSender.SLOT_ACTION, 0, 0, 1));
        } finally {
            closeDialog();
        }
    }

    @Test
    public void storageDepositsAStackByTheNumberPad() throws Exception {
        try {
            talk();
            ObjectReader.getInstance().read(store(10, new int[0][], new int[0][], new int[][] {{0, 0, 7, 0}}));
            assertEquals(-43, BattleUi.getInstance().mode);
            toSecondBagTab();
            // The bag stack of 7: "Gửi tiền" opens the number pad limited to it; 9 is cut to 7.
            Emulator.press(GameScreen2.getInstance().keyDownArrow);
            Emulator.press(GameScreen2.getInstance().keyFire);
            Emulator.press(GameScreen2.getInstance().keyFire);
            Emulator.press(Canvas.KEY_NUM9);
            fireSends(NetworkSender.NPC_DIALOG, request(NetworkSender.NPC_DIALOG, 0, 0, 7));
        } finally {
            closeDialog();
        }
    }

    @Test
    public void exchangeSendsTheRowChosen() throws Exception {
        try {
            talk();
            // A kind-17 record: its rows name the actions, then one exchange entry holding 2
            // materials.
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bytes);
            out.write(dialog(17, 0, new String[] {"Kiểm tra", "Xem", "Trao đổi"}, new int[] {1, 2, 3}));
            out.writeByte(1);
            out.writeUTF("2 da sói");
            out.writeInt(0);
            out.writeShort(2);
            out.writeInt(77);
            out.writeUTF("Áo da");
            ObjectReader.getInstance().read(bytes.toByteArray());
            assertEquals(-44, BattleUi.getInstance().mode);
            // Fire offers the rows' names; "Trao đổi", the third, sends its row.
            Emulator.press(GameScreen2.getInstance().keyFire);
            Emulator.press(GameScreen2.getInstance().keyDownArrow);
            Emulator.press(GameScreen2.getInstance().keyDownArrow);
            fireSends(NetworkSender.SLOT_ACTION, request(NetworkSender.SLOT_ACTION, 2, 0, 0));
        } finally {
            closeDialog();
        }
    }
}
