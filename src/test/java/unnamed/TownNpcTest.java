package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.TextField;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.device.ui.CommandUI;

/**
 * NPC services on the map, with the elder NPC the stand-in places beside the role: talking opens
 * its function list (screen 1), whose rows open the shop (-39), the storage (-43), the quest
 * (-127) and the exchange (-44) as the stand-in answers; buying, selling, depositing and taking
 * out go through the role's bag on the stand-in, which the next record lists back.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class TownNpcTest {
    /** The elder's id and its function rows, as the stand-in (stubs/server/MapArea) sends them. */
    private static final int ELDER = 9001;
    private static final int SHOP = 0;
    private static final int STORAGE = 1;
    private static final int QUEST = 2;
    private static final int EXCHANGE = 3;
    private static final int LETTER = 4;

    @BeforeClass
    public static void startGame() throws Exception {
        Emulator.start();
    }

    private static boolean modeBecomes(final int mode) throws Exception {
        return Emulator.waitFor(() -> GameScreen2.getInstance().statusLayer != null && BattleUi.getInstance().mode == mode, 5000);
    }

    /**
     * Chooses the elder in the scene with '*', which cycles the targets in view, and fires: the
     * stand-in answers the talk with its function list.
     */
    static void talk() throws Exception {
        Npc elder = BattleScreen.getInstance().findMonster(ELDER);
        assertNotNull(elder);
        for (int i = 0; i < 6 && GameState.getInstance().npc != elder; i++) {
            Emulator.press(Canvas.KEY_STAR);
        }
        assertTrue(GameState.getInstance().npc == elder);
        Emulator.press(GameScreen2.getInstance().keyFire);
        assertTrue(modeBecomes(1));
        assertEquals("Cửa hàng", BattleUi.getInstance().optionLabels[0]);
    }

    /** Talks to the elder and fires on its function row; the stand-in opens the function's screen. */
    private static void open(int row, int mode) throws Exception {
        talk();
        for (int i = 0; i < row; i++) {
            Emulator.press(GameScreen2.getInstance().keyDownArrow);
        }
        Emulator.press(GameScreen2.getInstance().keyFire);
        assertTrue(modeBecomes(mode));
    }

    /** Closes the talk layer and drops what the dialogs left, as leaving them does. */
    static void closeDialog() {
        GameState.getInstance().multiplier = 1;
        SceneManager.getInstance().removeLayer(7);
        SceneManager.getInstance().removeLayer(5);
        SceneManager.getInstance().removeLayer(3);
        GameState.getInstance().rows = null;
        GameState.getInstance().actionQueue = null;
        GameState.getInstance().auxMenu = null;
        GameState.getInstance().activeMenu = null;
        BattleUnit.instance.resetTarget();
    }

    /** The item in a cell of the lower tab (the bag) of the last kind-13 record, or null. */
    private static Item2 bagCell(int cell) {
        Hashtable bag = (Hashtable) GameState.getInstance().sceneTable.get("Túi");
        return bag == null ? null : (Item2) bag.get(new Integer(cell));
    }

    /** The bag cell holding an item of the title (the last such cell), or -1. */
    private static int cellOf(String title) {
        Hashtable bag = (Hashtable) GameState.getInstance().sceneTable.get("Túi");
        int found = -1;
        for (int cell = 0; bag != null && cell < 64; cell++) {
            if (bagCell(cell) != null && title.equals(bagCell(cell).title)) {
                found = cell;
            }
        }
        return found;
    }

    /** How many items of the title the bag holds in all its cells. */
    private static int held(String title) {
        int count = 0;
        for (int cell = 0; cell < 64; cell++) {
            if (bagCell(cell) != null && title.equals(bagCell(cell).title)) {
                count += bagCell(cell).count;
            }
        }
        return count;
    }

    /** In the bag grid, down to the cell's row and right to its column. */
    private static void toCell(int cell) throws Exception {
        InventoryGrid grid = GameState.getInstance().activeMenu;
        for (int i = 0; i < 64 && grid.getSelectedRow() < cell / grid.getColumnCount(); i++) {
            Emulator.press(GameScreen2.getInstance().keyDownArrow);
        }
        for (int i = 0; i < 64 && grid.getSelectedIndex() < cell; i++) {
            Emulator.press(GameScreen2.getInstance().keyRightArrow);
        }
        assertEquals(cell, grid.getSelectedIndex());
    }

    /** From the upper grid of a shop or storage down to the tab strip below, then into its grid. */
    private static void toBagGrid() throws Exception {
        for (int i = 0; i < 8 && !BattleUi.getInstance().cursor.focused; i++) {
            Emulator.press(GameScreen2.getInstance().keyDownArrow);
        }
        Emulator.press(GameScreen2.getInstance().keyDownArrow);
    }

    @Test
    public void a_shopBuysOneIntoTheBag() throws Exception {
        try {
            open(SHOP, -39);
            final int held = held("Bình máu");
            // Fire on the first ware at once offers "Mua hàng"; its confirm dialog (114) buys one.
            Emulator.press(GameScreen2.getInstance().keyFire);
            Emulator.press(GameScreen2.getInstance().keyFire);
            assertEquals(114, TradeScreen.getInstance().eventCode);
            byte[] before = Emulator.server.lastRequest(NetworkSender.SLOT_ACTION);
            Emulator.press(GameScreen2.getInstance().keyFire);
            Emulator.nextRequest(NetworkSender.SLOT_ACTION, before);
            // A potion's code: it joins the bag's own potions in their cell.
            assertTrue(Emulator.waitFor(() -> bagCell(cellOf("Bình máu")).count == held + 1, 5000));
        } finally {
            closeDialog();
        }
    }

    @Test
    public void aa_backFromTheShopReturnsToTheFunctionsWhichStillAnswer() throws Exception {
        try {
            open(SHOP, -39);
            // Back steps over the shop and its list to the functions; the storage row then opens.
            Emulator.press(GameScreen2.getInstance().keySoftRight);
            assertTrue(modeBecomes(1));
            Emulator.press(GameScreen2.getInstance().keyDownArrow);
            Emulator.press(GameScreen2.getInstance().keyFire);
            assertTrue(modeBecomes(-43));
        } finally {
            closeDialog();
        }
    }

    @Test
    public void ab_talkShowsTheEldersGreeting() throws Exception {
        try {
            // The elder's greeting comes with it in the NPCs in sight (11522) and heads its function list.
            talk();
            StringBuffer shown = new StringBuffer();
            for (String line : BattleUi.getInstance().cachedLines) {
                shown.append(line);
            }
            assertTrue(shown.toString().startsWith("Chào người lạ"));
        } finally {
            closeDialog();
        }
    }

    @Test
    public void ac_upOnTheFunctionsLeavesAShortRowUnscrolled() throws Exception {
        try {
            // Down then up back onto "Cửa hàng": it fits the list's width, so it does not scroll.
            talk();
            Emulator.press(GameScreen2.getInstance().keyDownArrow);
            Emulator.press(GameScreen2.getInstance().keyUpArrow);
            assertEquals(0, BattleUi.getInstance().getSlotCount());
            java.lang.reflect.Field scrolls = BattleUi.class.getDeclaredField("inputActive");
            scrolls.setAccessible(true);
            assertEquals(Boolean.FALSE, scrolls.get(BattleUi.getInstance()));
        } finally {
            closeDialog();
        }
    }

    @Test
    public void b_shopBuysManyByTheNumberPad() throws Exception {
        try {
            open(SHOP, -39);
            final int held = held("Bình ma");
            final int gold = BattleUnit.clearCounter;
            // The second ware takes up to 5: "Mua nhiều", 3 on the number pad, then the confirm.
            Emulator.press(GameScreen2.getInstance().keyRightArrow);
            // Its tip names its price (30), which each of the 3 costs.
            assertTrue(Emulator.waitFor(() -> GameState.getInstance().auxMenu.tipText != null
                    && "Giá:30".equals(GameState.getInstance().auxMenu.tipText[1]), 5000));
            Emulator.press(GameScreen2.getInstance().keyFire);
            Emulator.press(GameScreen2.getInstance().keyDownArrow);
            Emulator.press(GameScreen2.getInstance().keyFire);
            Emulator.press(Canvas.KEY_NUM3);
            Emulator.press(GameScreen2.getInstance().keyFire);
            assertEquals(114, TradeScreen.getInstance().eventCode);
            Emulator.press(GameScreen2.getInstance().keyFire);
            assertTrue(Emulator.waitFor(() -> held("Bình ma") == held + 3 && BattleUnit.clearCounter == gold - 90, 5000));
        } finally {
            closeDialog();
        }
    }

    @Test
    public void c_shopSellsFromTheBagForGold() throws Exception {
        try {
            open(SHOP, -39);
            final int gold = BattleUnit.clearCounter;
            final int cell = cellOf("Bình máu");
            final int held = held("Bình máu");
            toBagGrid();
            // The "Bình máu" cell, which the potion bought joined: "Cần bán" sells one, after the confirm (114).
            toCell(cell);
            // The price of one the bag's ware record carries, which the sell confirm names.
            final int price = bagCell(cell).seed;
            Emulator.press(GameScreen2.getInstance().keyFire);
            assertEquals("1.Cần bán", MenuPanel.getInstance().menuItems[0]);
            Emulator.press(GameScreen2.getInstance().keyFire);
            assertEquals(114, TradeScreen.getInstance().eventCode);
            Emulator.press(GameScreen2.getInstance().keyFire);
            assertTrue(Emulator.waitFor(() -> held("Bình máu") == held - 1 && BattleUnit.clearCounter == gold + price, 5000));
        } finally {
            closeDialog();
        }
    }

    @Test
    public void d_storageKeepsADepositAndGivesItBack() throws Exception {
        try {
            open(STORAGE, -43);
            final int cell = cellOf("Bình ma");
            toBagGrid();
            // The "Bình ma" cell holds the 3 potions bought: "Gửi tiền", 2 on the number pad (9 is cut
            // to 3, left erases it).
            toCell(cell);
            Emulator.press(GameScreen2.getInstance().keyFire);
            Emulator.press(GameScreen2.getInstance().keyFire);
            Emulator.press(Canvas.KEY_NUM9);
            Emulator.press(GameScreen2.getInstance().keyLeftArrow);
            Emulator.press(Canvas.KEY_NUM2);
            Emulator.press(GameScreen2.getInstance().keyFire);
            assertTrue(Emulator.waitFor(() -> GameState.getInstance().langTable.containsKey(new Integer(0))
                    && bagCell(cell) != null && bagCell(cell).count == 1, 5000));
            assertEquals(2, ((Item2) GameState.getInstance().langTable.get(new Integer(0))).count);
        } finally {
            closeDialog();
        }
        try {
            open(STORAGE, -43);
            // Down into the bag and Up back into the storage grid: its first cell's "Đưa ra" takes both back.
            toBagGrid();
            for (int i = 0; i < 8 && !GameState.getInstance().auxMenu.isActive(); i++) {
                Emulator.press(GameScreen2.getInstance().keyUpArrow);
            }
            Emulator.press(GameScreen2.getInstance().keyFire);
            assertEquals("1.Đưa ra", MenuPanel.getInstance().menuItems[0]);
            Emulator.press(GameScreen2.getInstance().keyFire);
            Emulator.press(Canvas.KEY_NUM2);
            Emulator.press(GameScreen2.getInstance().keyFire);
            assertTrue(Emulator.waitFor(() -> !GameState.getInstance().langTable.containsKey(new Integer(0)), 5000));
        } finally {
            closeDialog();
        }
    }

    @Test
    public void e_anEmptyStorageCellOffersNoMenu() throws Exception {
        try {
            open(STORAGE, -43);
            // The storage is empty again: fire on its first cell opens nothing and throws nothing.
            Emulator.press(GameScreen2.getInstance().keyFire);
            for (int layer : SceneManager.getInstance().layerOrder) {
                assertTrue(layer != 5);
            }
        } finally {
            closeDialog();
        }
    }

    @Test
    public void i_theQuestIsAccepted() throws Exception {
        try {
            open(QUEST, -127);
            // Its boxes span the panel (they took the width from the content cell's height, 38).
            assertTrue(BattleUi.getInstance().titleX > 200);
            assertEquals("Sói xám 0/5", ((ItemInfo3) GameState.getInstance().done.elementAt(0)).name);
            // The elder offers the task: "Chấp nhận" takes it (i NPC, b state, i task), the dialog
            // closes, and the task joins the role's quests.
            byte[] before = Emulator.server.lastRequest(NetworkSender.NPC_DIALOG);
            Emulator.press(GameScreen2.getInstance().keyFire);
            byte[] body = Emulator.nextRequest(NetworkSender.NPC_DIALOG, before);
            assertEquals(31, new DataInputStream(new ByteArrayInputStream(body, 7, 4)).readInt());
            assertTrue(Emulator.waitFor(() -> GameScreen2.getInstance().statusLayer == null, 3000));
            assertTrue(Emulator.waitFor(() -> GameState.getInstance().waitQueue != null
                    && ((PlayerData) GameState.getInstance().waitQueue.lastElement()).mapId == 31, 3000));
        } finally {
            closeDialog();
        }
    }

    @Test
    public void g_exchangeWithoutMaterialsIsRefused() throws Exception {
        try {
            open(EXCHANGE, -44);
            // The screen paints its row from the stand-in's exchange record (the list drawer cast
            // its rows as mail).
            BattleUi.getInstance().paint(GameScreen2.graphics);
            // "Trao đổi", the third row, is refused by the client while no pelts are held: a toast
            // and no request.
            byte[] before = Emulator.server.lastRequest(NetworkSender.SLOT_ACTION);
            Emulator.press(GameScreen2.getInstance().keyFire);
            Emulator.press(GameScreen2.getInstance().keyDownArrow);
            Emulator.press(GameScreen2.getInstance().keyDownArrow);
            Emulator.press(GameScreen2.getInstance().keyFire);
            assertEquals("Thiếu nguyên liệu", ((ItemInfo2) GameScreen2.getInstance().messages.lastElement()).name);
            assertTrue(before == Emulator.server.lastRequest(NetworkSender.SLOT_ACTION));
        } finally {
            closeDialog();
        }
    }

    @Test
    public void j_theLetterTakesAnItemOfTheBagAsItsAttachment() throws Exception {
        try {
            // The elder's "Thư đính kèm" row (id 800001) opens the letter (-42); "Thêm tiền" asks the elder's
            // panel of that id, the bag (-43), whose "Gửi tiền" on a cell attaches it to the letter (-102).
            talk();
            for (int i = 0; i < 8 && !"Thư đính kèm".equals(BattleUi.getInstance().optionLabels[BattleUi.getInstance().getSlotCount()]); i++) {
                Emulator.press(GameScreen2.getInstance().keyDownArrow);
            }
            Emulator.press(GameScreen2.getInstance().keyFire);
            assertTrue(Emulator.waitFor(() -> ChatMessageForm.instance != null && ChatMessageForm.instance.commandState == -42, 5000));
            command("Thêm tiền");
            assertTrue(modeBecomes(-43));
            final int cell = cellOf("Bình ma");
            final int held = held("Bình ma");
            final int count = bagCell(cell).count;
            toBagGrid();
            toCell(cell);
            Emulator.press(GameScreen2.getInstance().keyFire);
            assertEquals("1.Gửi tiền", MenuPanel.getInstance().menuItems[0]);
            Emulator.press(GameScreen2.getInstance().keyFire);
            assertTrue(Emulator.waitFor(() -> ChatMessageForm.instance.commandState == -102, 5000));
            ((TextField) ChatMessageForm.instance.get(0)).setString("Lanxin");
            byte[] before = Emulator.server.lastRequest(NetworkSender.NPC_DIALOG);
            command("Xác định");
            // The letter carries the bag cell and its count; the stand-in takes them out of the bag.
            DataInputStream in = new DataInputStream(new ByteArrayInputStream(Emulator.nextRequest(NetworkSender.NPC_DIALOG, before)));
            in.skipBytes(12);
            assertEquals(cell, in.readInt());
            in.readInt();
            assertEquals(count, in.readInt());
            assertEquals("Lanxin", in.readUTF());
            assertTrue(Emulator.waitFor(() -> bagCell(cell) == null && held("Bình ma") == held - count, 5000));
        } finally {
            closeDialog();
        }
    }

    /** Fires the command of the open form that bears the label, as its soft key would. */
    private static void command(String label) {
        DisplayAccess access = MIDletBridge.getMIDletAccess(game.CMidlet.getInstance()).getDisplayAccess();
        Vector commands = access.getCurrentUI().getCommandsUI();
        for (int i = 0; i < commands.size(); i++) {
            Command c = ((CommandUI) commands.elementAt(i)).getCommand();
            if (c.getLabel().equals(label)) {
                access.commandAction(c, ChatMessageForm.instance);
                return;
            }
        }
        throw new AssertionError("no command " + label);
    }

    @Test
    public void h_theLetterFormSendsItsField() throws Exception {
        try {
            talk();
            for (int i = 0; i < LETTER; i++) {
                Emulator.press(GameScreen2.getInstance().keyDownArrow);
            }
            // The stand-in's form (kind 23) has one field: typed and confirmed, it goes back to it.
            Emulator.press(GameScreen2.getInstance().keyFire);
            final Display display = Display.getDisplay(game.CMidlet.getInstance());
            assertTrue(Emulator.waitFor(() -> display.getCurrent() == ChatMessageForm.instance
                    && ChatMessageForm.instance.get(0) instanceof TextField, 5000));
            ((TextField) ChatMessageForm.instance.get(0)).setString("Chao ong");
            byte[] before = Emulator.server.lastRequest(NetworkSender.NPC_DIALOG);
            DisplayAccess access = MIDletBridge.getMIDletAccess(game.CMidlet.getInstance()).getDisplayAccess();
            Vector commands = access.getCurrentUI().getCommandsUI();
            for (int i = 0; i < commands.size(); i++) {
                Command c = ((CommandUI) commands.elementAt(i)).getCommand();
                if (c.getCommandType() == Command.OK) {
                    access.commandAction(c, ChatMessageForm.instance);
                }
            }
            byte[] body = Emulator.nextRequest(NetworkSender.NPC_DIALOG, before);
            assertTrue(new String(body, "UTF-8").endsWith("Chao ong"));
        } finally {
            closeDialog();
        }
    }
}
