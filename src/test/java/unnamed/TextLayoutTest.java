package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.TextField;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * A chat line with an item link and an emoticon goes out, comes back on its channel and is laid
 * out into the chat log as a link piece and an icon piece; an older line of the chat log is chosen
 * for its menu, and an item of the bag is linked through the chat form's picker. Runs after
 * StartFlowTest, with the game link open and the map scene up.
 */
public class TextLayoutTest {
    @BeforeClass
    public static void startGame() throws Exception {
        Emulator.start();
    }

    @After
    public void closeLayers() throws Exception {
        for (int layer = 7; layer >= 3; layer--) {
            SceneManager.getInstance().removeLayer(layer);
        }
        SceneManager.getInstance().showScreen(GameScreen2.getInstance());
        Thread.sleep(300);
    }

    private static GameScreen2 keys() {
        return GameScreen2.getInstance();
    }

    private static void press(int... keys) throws Exception {
        for (int key : keys) {
            Emulator.press(key);
        }
    }

    /** The sender of the chat log's line at {@code row} (newest first), or null. */
    private static String sender(int row) {
        Vector log = GameState.getInstance().chatLog;
        return log == null || log.size() <= row ? null : ((ItemInfo3) ((Vector) log.elementAt(row)).elementAt(0)).description;
    }

    /** The chat form's command held in the field {@code name}, chosen as its menu does. */
    private static void command(String name) throws Exception {
        Field field = ChatMessageForm.class.getDeclaredField(name);
        field.setAccessible(true);
        ChatMessageForm form = ChatMessageForm.getInstance();
        form.commandAction((Command) field.get(form), form);
    }

    /**
     * The menu of the stand-in's player's line opens the chat form; with {@code text} in its field,
     * its "Chen vat pham" opens the picker's equipment page. Returns the form.
     */
    private static ChatMessageForm openPickerFromChatForm(String text) throws Exception {
        NetworkSender.getInstance().sendAction("Lanxin", (byte) 2, "");
        assertTrue(Emulator.waitFor(() -> "Lanxin".equals(sender(0)), 5000));
        press(48, keys().keySoftLeft);
        Emulator.pick("N\u00f3i k\u00eanh");
        ChatMessageForm form = ChatMessageForm.getInstance();
        assertTrue(Emulator.waitFor(() -> form.size() == 3, 3000));
        ((TextField) form.get(0)).setString(text);
        command("addMoneyCommand");
        assertTrue(Emulator.waitFor(() -> BattleUi.getInstance().getMode() == 10, 3000));
        return form;
    }

    /** The newest chat-log message whose first entry carries link records, or null. */
    private static Vector linkedLine() {
        Vector log = GameState.getInstance().chatLog;
        if (log == null || log.isEmpty()) {
            return null;
        }
        Vector line = (Vector) log.elementAt(0);
        String records = ((ItemInfo3) line.elementAt(0)).category;
        return records != null && records.startsWith("1#S2F12") ? line : null;
    }

    @Test
    public void echoedLineCarriesALinkPieceAndAnEmoticon() throws Exception {
        // The link as the client reads it ("#S" colour, "F", item id, "[name]"; the stand-in echoes
        // the text unchanged) and "#C15" as InputScreen inserts the emoticon at row 1, column 1.
        NetworkSender.getInstance().sendAction("look #S2F12[Sword] #C15", (byte) 2, "");
        assertTrue(Emulator.waitFor(new Emulator.Condition() {
            public boolean holds() {
                return linkedLine() != null;
            }
        }, 10000));
        Vector line = linkedLine();
        assertEquals("1#S2F12[Sword]", ((ItemInfo3) line.elementAt(0)).category);
        // Channel 2 keeps the same message in its own list.
        assertSame(line, GameState.getInstance().bubbles.elementAt(0));
        ItemInfo3 link = null;
        ItemInfo3 icon = null;
        for (int i = 0; i < line.size(); i++) {
            ItemInfo3 piece = (ItemInfo3) line.elementAt(i);
            if (piece.quality == 1 && "[Sword]".equals(piece.name)) {
                link = piece;
            } else if (piece.quality == 2) {
                icon = piece;
            }
        }
        assertNotNull(link);
        assertEquals(GameConfig.rarityColors[2], link.price);
        assertNotNull(icon);
        assertEquals(5, icon.maxCount);
        assertTrue(line.indexOf(link) < line.indexOf(icon));
    }

    @Test
    public void anOlderLineOfTheChatLogIsChosenForItsMenu() throws Exception {
        // Two lines naming the stand-in's player, each answered by it: its older answer is third.
        NetworkSender.getInstance().sendAction("Lanxin one", (byte) 2, "");
        assertTrue(Emulator.waitFor(() -> "Lanxin".equals(sender(0)), 5000));
        final Object older = GameState.getInstance().chatLog.elementAt(0);
        NetworkSender.getInstance().sendAction("Lanxin two", (byte) 2, "");
        assertTrue(Emulator.waitFor(() -> GameState.getInstance().chatLog.indexOf(older) == 2, 5000));
        // Key 0 opens the chat log on its newest line; Down twice reaches the older answer.
        press(48);
        assertEquals(42, BattleUi.getInstance().getMode());
        press(keys().keyDownArrow, keys().keyDownArrow);
        assertSame(older, GameState.getInstance().chatLog.elementAt(BattleUi.getInstance().getSlotCount()));
        byte[] before = Emulator.server.lastRequest(NetworkSender.RELATION);
        press(keys().keyFire);
        Emulator.pick("Th\u00eam l\u00e0m b\u1ea1n");
        byte[] body = Emulator.nextRequest(NetworkSender.RELATION, before);
        assertTrue(new String(body, "UTF-8").endsWith("Lanxin"));
    }

    @Test(timeout = 30000)
    public void aTagIsInsertedAfterAnUnclosedBracket() throws Exception {
        // The text left in the form has a "[" and no "]"; the picker's pick inserts its tag at the caret.
        final ChatMessageForm form = openPickerFromChatForm("[look");
        form.insertChannelTag((byte) 0, (byte) 12);
        assertEquals("[look[w12]", ((TextField) form.get(0)).getString());
        press(keys().keySoftRight);
    }

    @Test
    public void anItemOfTheBagIsLinkedThroughTheChatFormsPicker() throws Exception {
        final ChatMessageForm form = openPickerFromChatForm("Lanxin look ");
        // Right to the consumables tab, whose grid the stand-in fills by bag slot.
        final Object equipment = GameState.getInstance().scriptTable;
        byte[] before = Emulator.server.lastRequest(NetworkSender.USE_TAB);
        // The page keeps the focus the last one left: Up from the grid reaches the tabs.
        for (int i = 0; i < 8 && !BattleUi.getInstance().cursor.focused; i++) {
            press(keys().keyUpArrow);
        }
        press(keys().keyRightArrow);
        Emulator.nextRequest(NetworkSender.USE_TAB, before);
        assertTrue(Emulator.waitFor(() -> BattleUi.getInstance().getMode() == 36 && GameState.getInstance().scriptTable != null
                && GameState.getInstance().scriptTable != equipment && !GameState.getInstance().scriptTable.isEmpty(), 5000));
        int slot = Integer.MAX_VALUE;
        for (Enumeration e = GameState.getInstance().scriptTable.keys(); e.hasMoreElements();) {
            slot = Math.min(slot, (Integer) e.nextElement());
        }
        String name = ((Item2) GameState.getInstance().scriptTable.get(slot)).title;
        // Down into the grid, then to the item's cell; its menu inserts the item's tag.
        press(keys().keyDownArrow);
        InventoryGrid grid = GameState.getInstance().activeMenu;
        Field columns = InventoryGrid.class.getDeclaredField("columnCount");
        columns.setAccessible(true);
        for (int i = 0; i < slot / columns.getInt(grid); i++) {
            press(keys().keyDownArrow);
        }
        for (int i = 0; i < slot % columns.getInt(grid); i++) {
            press(keys().keyRightArrow);
        }
        assertEquals(slot, grid.getSelectedIndex());
        press(keys().keyFire);
        Emulator.pick("Th\u00eam m\u1ee5c");
        assertTrue(((TextField) form.get(0)).getString().indexOf("[y" + slot + "]") >= 0);
        // Back to the form; the line goes out on the family channel and the stand-in's player shows the link back.
        press(keys().keySoftRight);
        ((ChoiceGroup) form.get(2)).setSelectedIndex(1, true);
        command("confirmCommand");
        assertTrue(Emulator.waitFor(() -> "Lanxin".equals(sender(0))
                && ((ItemInfo3) ((Vector) GameState.getInstance().chatLog.elementAt(0)).elementAt(0)).category != null
                && ((ItemInfo3) ((Vector) GameState.getInstance().chatLog.elementAt(0)).elementAt(0)).category.endsWith("[" + name + "]"), 5000));
        String link = ((ItemInfo3) ((Vector) GameState.getInstance().chatLog.elementAt(0)).elementAt(0)).category;
        int uid = Integer.parseInt(link.substring(link.indexOf("F") + 1, link.indexOf("[")));
        // The chat log's newest line opens the linked item.
        before = Emulator.server.lastRequest(NetworkSender.ITEM_DETAIL);
        press(48, keys().keyFire);
        Emulator.pick("Xem c\u00e1c m\u1ee5c");
        byte[] body = Emulator.nextRequest(NetworkSender.ITEM_DETAIL, before);
        assertEquals(uid, ((body[2] & 0xFF) << 24) | ((body[3] & 0xFF) << 16) | ((body[4] & 0xFF) << 8) | (body[5] & 0xFF));
        assertTrue(Emulator.waitFor(() -> MenuScreen2.getInstance() != null, 3000));
        press(keys().keySoftRight);
    }
}
