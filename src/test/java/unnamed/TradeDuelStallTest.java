package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.lang.reflect.Method;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextField;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * Dealings with the stand-in's other player: the player menu, its stall, trade, duel, mentor and
 * partner, each answered by the stand-in. The stall comes first: the ware bought there leaves
 * Lanxin's bag so that Áo vải, traded to it, is the first item it puts up in the next trade.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class TradeDuelStallTest {
    @BeforeClass
    public static void startGame() throws Exception {
        Emulator.start();
    }

    /** Closes what a test left open. */
    @After
    public void closeAll() {
        BattleUnit.instance.resetTarget();
        SceneManager.getInstance().reset();
        GameScreen2.getInstance().setPanelVisible(false);
    }

    /**
     * The player the stand-in placed in view (10755), picked as the target the way the map's
     * picker does; it is set on the tile beside the role, which may have walked since.
     */
    private static Combatant targetPlayer() {
        BattleUnit me = BattleUnit.instance;
        Combatant other = null;
        for (java.util.Enumeration e = GameState.getInstance().textTable.elements(); e.hasMoreElements();) {
            Combatant c = (Combatant) e.nextElement();
            if (c.id != me.id) {
                other = c;
            }
        }
        assertEquals("Lanxin", other.name);
        other.setPosition((byte) (me.tileX + 1), me.tileY);
        me.selectActor(other);
        return other;
    }

    /** A chat line naming an invite: the stand-in's player sends that invite. */
    private static void askFor(String invite) {
        NetworkSender.getInstance().sendAction(invite, (byte) 2, "");
    }

    /** Picks row {@code row} of the open menu by keys and sends what it stands for. */
    private static byte[] pickRow(int row, short id) throws Exception {
        byte[] before = Emulator.server.lastRequest(id);
        for (int i = 0; i < row; i++) {
            Emulator.press(GameScreen2.getInstance().keyDownArrow);
        }
        Emulator.press(GameScreen2.getInstance().keyFire);
        return id == 0 ? null : Emulator.nextRequest(id, before);
    }

    /** Opens the option menu (layer 8) of the open screen with fire and picks the row holding {@code text}. */
    private static byte[] choose(String text, short id) throws Exception {
        return choose(GameScreen2.getInstance().keyFire, text, id);
    }

    /** As choose, with the menu opened by {@code key}. */
    private static byte[] choose(int key, String text, short id) throws Exception {
        Emulator.press(key);
        assertTrue(Emulator.waitFor(new Emulator.Condition() {
            public boolean holds() {
                return MenuPanel.instance != null && GameScreen2.getInstance().popupLayer == MenuPanel.instance;
            }
        }, 5000));
        int row = 0;
        while (MenuPanel.getInstance().menuItems[row].indexOf(text) < 0) {
            row++;
        }
        return pickRow(row, id);
    }

    /** Types {@code text} into the form's first text field and runs its command {@code label}, as the device would. */
    private static void submitForm(String text, String label) throws Exception {
        ChatMessageForm form = ChatMessageForm.getInstance();
        for (int i = 0; i < form.size(); i++) {
            if (form.get(i) instanceof TextField) {
                ((TextField) form.get(i)).setString(text);
                break;
            }
        }
        Method commands = Displayable.class.getDeclaredMethod("getCommands");
        commands.setAccessible(true);
        for (Object c : (Vector) commands.invoke(form)) {
            if (((Command) c).getLabel().equals(label)) {
                form.commandAction((Command) c, form);
                return;
            }
        }
        throw new AssertionError("no command " + label);
    }

    /** Fire on the map acts on the target: a player gets the player menu (-1). */
    private static void openPlayerMenu() throws Exception {
        Emulator.press(GameScreen2.getInstance().keyFire);
        assertTrue(Emulator.waitFor(new Emulator.Condition() {
            public boolean holds() {
                return MenuPanel.instance != null && GameScreen2.getInstance().popupLayer == MenuPanel.instance && MenuPanel.instance.menuType == -1;
            }
        }, 5000));
    }

    /** Opens the player menu on the target and picks the row holding {@code text}; returns the request sent under {@code id}. */
    private static DataInputStream playerMenu(String text, short id) throws Exception {
        openPlayerMenu();
        int row = 0;
        while (MenuPanel.getInstance().menuItems[row].indexOf(text) < 0) {
            row++;
        }
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(pickRow(row, id)));
        in.readShort();
        return in;
    }

    /** Waits for the dialog layer (7) to hold the trade window or an invite (TradeScreen), or to be closed. */
    private static void waitForTip(final boolean open) throws Exception {
        assertTrue(Emulator.waitFor(new Emulator.Condition() {
            public boolean holds() {
                Object tip = GameScreen2.getInstance().tipLayer;
                return open ? tip != null && tip == TradeScreen.instance : tip == null;
            }
        }, 5000));
    }

    @Test
    public void a_anotherStallIsBrowsedAndBoughtFrom() throws Exception {
        targetPlayer();
        // Its stall is open (11283 at entry): the player menu's first row browses it (11285).
        playerMenu("M\u1edf c\u1eeda h\u00e0ng", NetworkSender.STALL_BROWSE);
        assertTrue(Emulator.waitFor(new Emulator.Condition() {
            public boolean holds() {
                return BattleScreen.getInstance().isCurrentAction(-72);
            }
        }, 5000));
        assertEquals("Quan Lanxin", BattleUi.getInstance().title);
        final int wares = GameState.getInstance().eventTable.size();
        // Go right to the cell of "Bua" (not the first ware), buy it and say yes to the price:
        // that ware, and no other, leaves the stall for the bag.
        final int cell = cellOf(GameState.getInstance().eventTable, "Bua");
        for (int i = 0; i < cell; i++) {
            Emulator.press(GameScreen2.getInstance().keyRightArrow);
        }
        assertEquals(cell, BattleUi.getInstance().nameInput.getSelectedIndex());
        // Its details are the ware's whole record, with its level (a short record has level 0).
        assertTrue(UnitFightTest.details().contains("\u9700\u8981\u7b49\u7ea7\uff1a1\u7ea7"));
        choose(GameScreen2.getInstance().keySoftLeft, "M\u1eb7t h\u00e0ng mua", (short) 0);
        byte[] before = Emulator.server.lastRequest(NetworkSender.GRANT);
        Emulator.press(GameScreen2.getInstance().keyFire);
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(Emulator.nextRequest(NetworkSender.GRANT, before)));
        in.readShort();
        assertEquals(cell, in.readInt());
        assertTrue(Emulator.waitFor(new Emulator.Condition() {
            public boolean holds() {
                Hashtable left = GameState.getInstance().eventTable;
                return (left == null ? 0 : left.size()) == wares - 1 && cellOf(left, "Bua") < 0;
            }
        }, 5000));
    }

    /** The cell of the table holding the item named {@code name}, or -1. */
    private static int cellOf(Hashtable table, String name) {
        for (java.util.Enumeration e = table == null ? null : table.keys(); e != null && e.hasMoreElements();) {
            Object key = e.nextElement();
            if (name.equals(((Item2) table.get(key)).name)) {
                return ((Integer) key).intValue();
            }
        }
        return -1;
    }

    /** The cell of the trade window's bag tab holding an item of the code, or -1. */
    private static int cellOf(int code) {
        Hashtable table = GameState.getInstance().scriptTable;
        for (java.util.Enumeration e = table == null ? null : table.keys(); e != null && e.hasMoreElements();) {
            Object key = e.nextElement();
            if (((Item2) table.get(key)).code == code) {
                return ((Integer) key).intValue();
            }
        }
        return -1;
    }

    /** Moves the trade window's bag cursor to the cell. */
    private static void moveTo(int cell) throws Exception {
        InventoryGrid bag = GameState.getInstance().activeMenu;
        GameScreen2 keys = GameScreen2.getInstance();
        int columns = bag.getColumnCount();
        for (int i = 0; i < 16 && bag.getSelectedIndex() != cell; i++) {
            int at = bag.getSelectedIndex();
            Emulator.press(at / columns != cell / columns ? (at < cell ? keys.keyDownArrow : keys.keyUpArrow)
                    : at < cell ? keys.keyRightArrow : keys.keyLeftArrow);
        }
        assertEquals(cell, bag.getSelectedIndex());
    }

    /** Puts {@code count} of the item in the bag's cell on the table (of a stack, typed on the number pad); returns the code of the partner's item. */
    private static int offer(int cell, int count) throws Exception {
        moveTo(cell);
        Item2 item = (Item2) GameState.getInstance().scriptTable.get(new Integer(cell));
        byte[] before = Emulator.server.lastRequest(NetworkSender.TRADE_ITEM);
        choose("Th\u00eam m\u1ee5c", (short) 0);
        if (item.count > 1) {
            Emulator.press(48 + count);
            Emulator.press(GameScreen2.getInstance().keyFire);
        }
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(Emulator.nextRequest(NetworkSender.TRADE_ITEM, before)));
        in.readShort();
        in.readInt();
        in.readInt();
        assertEquals((short) item.version, in.readShort());
        assertEquals(count, in.readShort());
        assertTrue(Emulator.waitFor(() -> GameState.getInstance().attrTable != null && GameState.getInstance().attrTable.size() == 1, 5000));
        return ((Item2) GameState.getInstance().attrTable.elements().nextElement()).code;
    }

    /** Locks; the partner locks too; confirms, and the stand-in closes the trade. */
    private static void lockAndConfirm(Combatant other) throws Exception {
        choose("Giao d\u1ecbch b\u1ecb kh\u00f3a", NetworkSender.TRADE_LOCK);
        assertTrue(Emulator.waitFor(() -> TradeScreen.getInstance().partnerConfirmed, 5000));
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(choose("X\u00e1c \u0111\u1ecbnh giao d\u1ecbch", NetworkSender.TRADE)));
        in.readShort();
        assertEquals(5, in.readByte());
        assertEquals(other.id, in.readInt());
        waitForTip(false);
    }

    @Test
    public void b_tradeOpensFromThePlayerMenuAndMovesTheItems() throws Exception {
        Combatant other = targetPlayer();
        // The partner takes the trade up (23812): the client asks for the exchange, which
        // opens the trade window with the bag (23813).
        byte[] before = Emulator.server.lastRequest(NetworkSender.EXCHANGE);
        assertEquals(1, playerMenu("Giao d\u1ecbch", NetworkSender.TRADE).readByte());
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(Emulator.nextRequest(NetworkSender.EXCHANGE, before)));
        in.readShort();
        assertEquals(other.id, in.readInt());
        waitForTip(true);
        assertEquals(9, TradeScreen.instance.eventCode);
        // Focus starts on the bag's first cell: add Áo vải; the partner puts its own up.
        int slot = cellOf(201);
        final int first = offer(slot, 1);
        String partnerItem = ((Item2) GameState.getInstance().attrTable.elements().nextElement()).title;
        int columns = GameState.getInstance().activeMenu.getColumnCount();
        // Up to the bag's first row, then twice more, reaches the gold cell; 5 gold typed on the number pad.
        for (int i = 0; i < slot / columns + 2; i++) {
            Emulator.press(GameScreen2.getInstance().keyUpArrow);
        }
        choose("Nh\u1eadp ti\u1ec1n v\u00e0ng", (short) 0);
        before = Emulator.server.lastRequest(NetworkSender.BUY);
        Emulator.press(53);
        Emulator.press(GameScreen2.getInstance().keyFire);
        in = new DataInputStream(new ByteArrayInputStream(Emulator.nextRequest(NetworkSender.BUY, before)));
        in.readShort();
        assertEquals(5, in.readInt());
        // Up from the gold cell to the own offered item, then right to Lanxin's: each opens its details.
        Emulator.press(GameScreen2.getInstance().keyUpArrow);
        for (int side = 0; side < 2; side++) {
            assertEquals(side, TradeScreen.getInstance().tabState);
            choose("Xem thu\u1ed9c t\u00ednh", (short) 0);
            assertTrue(Emulator.waitFor(() -> MenuScreen2.getInstance() != null, 3000));
            // Lanxin's Ngoc shows the price the stand-in holds for it.
            Vector[] rows = BattleScreen.getInstance().messageQueues;
            assertTrue(side == 0 || "\u51fa\u552e\u4ef7\u683c\uff1a30\u91d1".equals(((ItemInfo3) rows[rows.length - 1].elementAt(0)).name));
            Emulator.press(GameScreen2.getInstance().keySoftRight);
            for (int i = 0; side == 0 && i < TradeScreen.getInstance().myGrid.getColumnCount(); i++) {
                Emulator.press(GameScreen2.getInstance().keyRightArrow);
            }
        }
        lockAndConfirm(other);
        // Started while the chat log (key 0) is open, the trade keeps its bag, which holds the partner's item.
        // Put up and taken back off the table (up past the tabs and the gold cell), it is back in the bag.
        Emulator.press(48);
        assertEquals(42, BattleUi.getInstance().getMode());
        askFor("trade");
        assertTrue(Emulator.waitFor(() -> TradeScreen.instance != null && cellOf(first) >= 0, 5000));
        final int taken = cellOf(first);
        // The partner's item carried its name on the table (the tip and the details read title), as the stand-in names it in the bag.
        assertEquals(((Item2) GameState.getInstance().scriptTable.get(new Integer(taken))).name, partnerItem);
        final int second = offer(taken, 1);
        assertEquals(201, second);
        assertTrue(Emulator.waitFor(() -> cellOf(first) < 0, 5000));
        for (int i = 0; i < taken / columns + 3; i++) {
            Emulator.press(GameScreen2.getInstance().keyUpArrow);
        }
        choose("Thu h\u1ed3i h\u00e0ng h\u00f3a", NetworkSender.TRADE_REMOVE);
        assertTrue(Emulator.waitFor(() -> cellOf(first) == taken, 5000));
        // Down to the tabs: the consumables tab is asked for (0x7054) and lists its own.
        for (int i = 0; i < TradeScreen.getInstance().myGrid.getTotalRows() + 1; i++) {
            Emulator.press(GameScreen2.getInstance().keyDownArrow);
        }
        before = Emulator.server.lastRequest(NetworkSender.TAB);
        Emulator.press(GameScreen2.getInstance().keyRightArrow);
        assertEquals(1, Emulator.nextRequest(NetworkSender.TAB, before)[9]);
        assertTrue(Emulator.waitFor(() -> GameState.getInstance().rankIndex == 1 && !GameState.getInstance().scriptTable.isEmpty()
                && ((Item2) GameState.getInstance().scriptTable.elements().nextElement()).code / 100 == 3, 5000));
        // One of the potions goes up (a later test uses one of the rest): the tab shows the rest, and the trade leaves them in the bag.
        final int potion = cellOf(301);
        final int left = ((Item2) GameState.getInstance().scriptTable.get(new Integer(potion))).count - 1;
        Emulator.press(GameScreen2.getInstance().keyDownArrow);
        offer(potion, 1);
        assertTrue(Emulator.waitFor(() -> ((Item2) GameState.getInstance().scriptTable.get(new Integer(potion))).count == left, 5000));
        lockAndConfirm(other);
        // The next trade's bag holds the partner's item of this one, the item taken back and the rest of the potions.
        askFor("trade");
        assertTrue(Emulator.waitFor(() -> TradeScreen.instance != null && cellOf(second) >= 0 && cellOf(first) == taken, 5000));
        Emulator.press(GameScreen2.getInstance().keyUpArrow);
        Emulator.press(GameScreen2.getInstance().keyRightArrow);
        assertTrue(Emulator.waitFor(() -> GameState.getInstance().rankIndex == 1 && cellOf(301) == potion
                && ((Item2) GameState.getInstance().scriptTable.get(new Integer(potion))).count == left, 5000));
        Emulator.press(GameScreen2.getInstance().keySoftRight);
        // Traded to Lanxin again with Ngoc (which keeps its stall open), Áo vải is bought back at the stall.
        askFor("trade");
        assertTrue(Emulator.waitFor(() -> TradeScreen.instance != null && cellOf(second) >= 0, 5000));
        offer(cellOf(second), 1);
        assertTrue(Emulator.waitFor(() -> cellOf(second) < 0, 5000));
        offer(cellOf(first), 1);
        lockAndConfirm(other);
        closeAll();
        targetPlayer();
        playerMenu("M\u1edf c\u1eeda h\u00e0ng", NetworkSender.STALL_BROWSE);
        assertTrue(Emulator.waitFor(() -> cellOf(GameState.getInstance().eventTable, "\u00c1o v\u1ea3i") >= 0, 5000));
        for (int i = cellOf(GameState.getInstance().eventTable, "\u00c1o v\u1ea3i"); i > 0; i--) {
            Emulator.press(GameScreen2.getInstance().keyRightArrow);
        }
        choose(GameScreen2.getInstance().keySoftLeft, "M\u1eb7t h\u00e0ng mua", (short) 0);
        pickRow(0, NetworkSender.GRANT);
        // Áo vải came back whole (trade, stall): the bag's "Trang bị" wears it, and "Dỡ bỏ" on its worn cell (up past the tabs) puts it back.
        closeAll();
        SceneManager.getInstance().showLayer((byte) 4);
        ActionPanel.getInstance().open((byte) -30);
        pickRow(2, NetworkSender.LIST);
        assertTrue(Emulator.waitFor(() -> cellOf(second) >= 0, 5000));
        Emulator.press(GameScreen2.getInstance().keyDownArrow);
        moveTo(cellOf(second));
        choose("Trang b\u1ecb", NetworkSender.ITEM_ACTION);
        assertTrue(Emulator.waitFor(() -> cellOf(GameState.getInstance().itemTable, "\u00c1o v\u1ea3i") >= 0 && cellOf(second) < 0, 5000));
        moveTo(0);
        Emulator.press(GameScreen2.getInstance().keyUpArrow);
        Emulator.press(GameScreen2.getInstance().keyUpArrow);
        Emulator.press(GameScreen2.getInstance().keyDownArrow);
        choose("D\u1ee1 b\u1ecf", NetworkSender.ITEM_ACTION);
        assertTrue(Emulator.waitFor(() -> cellOf(second) >= 0, 5000));
    }

    @Test
    public void c_duelAskedFromTheMenuStartsAndTheStandInsInviteIsAnswered() throws Exception {
        // Duels are fought where the map's unit kind is 1.
        byte unitKind = GameMap.getInstance().unitKind;
        GameMap.getInstance().unitKind = 1;
        Combatant other = targetPlayer();
        try {
            DataInputStream in = playerMenu("\u0110\u1ea5u tay \u0111\u00f4i", NetworkSender.DUEL);
            assertEquals(other.id, in.readInt());
            assertEquals(1, in.readByte());
        } finally {
            GameMap.getInstance().unitKind = unitKind;
        }
        // The stand-in's player takes it up (24834 step 2): the duel starts against it.
        final int id = other.id;
        assertTrue(Emulator.waitFor(new Emulator.Condition() {
            public boolean holds() {
                return BattleScreen.getInstance().selectedSlot == id;
            }
        }, 5000));
        BattleScreen.getInstance().endDuel(false);
        DataInputStream in;
        // Its own invite (24834 step 1) is accepted (2) with fire; one that comes while another is
        // asked is refused (4) by itself.
        byte[] before = Emulator.server.lastRequest(NetworkSender.DROP);
        askFor("duel");
        waitForTip(true);
        askFor("duel");
        in = new DataInputStream(new ByteArrayInputStream(Emulator.nextRequest(NetworkSender.DROP, before)));
        in.readShort();
        assertEquals(other.id, in.readInt());
        assertEquals(4, in.readByte());
        before = Emulator.server.lastRequest(NetworkSender.DROP);
        Emulator.press(GameScreen2.getInstance().keyFire);
        in = new DataInputStream(new ByteArrayInputStream(Emulator.nextRequest(NetworkSender.DROP, before)));
        in.readShort();
        assertEquals(other.id, in.readInt());
        assertEquals(2, in.readByte());
        BattleScreen.getInstance().endDuel(false);
    }

    @Test
    public void d_mentorAskedFromTheMenuAndTheStandInsInviteIsAnswered() throws Exception {
        // The mentor row is offered where the map's unit kind is 1 (to a player far above the role).
        byte unitKind = GameMap.getInstance().unitKind;
        GameMap.getInstance().unitKind = 1;
        Combatant other = targetPlayer();
        try {
            DataInputStream in = playerMenu("Gi\u00e1o vi\u00ean", NetworkSender.MENTOR);
            assertEquals(2, in.readByte());
            assertEquals(other.id, in.readInt());
        } finally {
            GameMap.getInstance().unitKind = unitKind;
        }
        // Its invite (11298 type 2: it asks to be taken as apprentice) is accepted with fire.
        byte[] before = Emulator.server.lastRequest(NetworkSender.SLOT_TARGET);
        askFor("mentor");
        waitForTip(true);
        Emulator.press(GameScreen2.getInstance().keyFire);
        byte[] answer = Emulator.nextRequest(NetworkSender.SLOT_TARGET, before);
        assertEquals(4, answer[2]);
        assertEquals(other.id, new DataInputStream(new ByteArrayInputStream(answer, 3, 4)).readInt());
    }

    /** The social row's marriage label asks for the partner's record (23042), which opens the partner screen (-50). */
    private static void openPartnerScreen() throws Exception {
        byte[] before = Emulator.server.lastRequest(NetworkSender.PARTNER);
        GameScreen2 keys = GameScreen2.getInstance();
        int[] path = {keys.keySoftLeft, keys.keyDownArrow, keys.keyDownArrow, keys.keyDownArrow, keys.keyFire,
                keys.keyDownArrow, keys.keyDownArrow, keys.keyDownArrow, keys.keyDownArrow, keys.keyDownArrow, keys.keyDownArrow, keys.keyFire};
        for (int key : path) {
            Emulator.press(key);
        }
        Emulator.nextRequest(NetworkSender.PARTNER, before);
        assertTrue(Emulator.waitFor(new Emulator.Condition() {
            public boolean holds() {
                return BattleScreen.getInstance().isCurrentAction(-50);
            }
        }, 5000));
    }

    @Test
    public void e_partnerScreenSetsALoverWhoProposesBackThenShowsTheSpouse() throws Exception {
        // No partner yet: the stand-in's record is empty and the screen offers to set a lover.
        openPartnerScreen();
        assertEquals(0, GameState.getInstance().relation);
        choose("\u0110\u1eb7t ng\u01b0\u1eddi y\u00eau", (short) 0);
        byte[] before = Emulator.server.lastRequest(NetworkSender.CHAT_TYPE);
        byte[] yes = Emulator.server.lastRequest(NetworkSender.USE);
        submitForm("Lanxin", "X\u00e1c \u0111\u1ecbnh");
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(Emulator.nextRequest(NetworkSender.CHAT_TYPE, before)));
        in.readShort();
        assertEquals(1, in.readByte());
        assertEquals("Lanxin", in.readUTF());
        // The stand-in's player proposes back (2565): yes is sent as 1.
        Thread.sleep(1000);
        Emulator.press(GameScreen2.getInstance().keyFire);
        assertEquals(1, Emulator.nextRequest(NetworkSender.USE, yes)[2]);
        // Its marriage proposal ("marry" in a chat line) taken: the screen shows Lanxin, married.
        closeAll();
        yes = Emulator.server.lastRequest(NetworkSender.USE);
        askFor("marry");
        waitForTip(true);
        Emulator.press(GameScreen2.getInstance().keyFire);
        Emulator.nextRequest(NetworkSender.USE, yes);
        closeAll();
        openPartnerScreen();
        assertEquals("Lanxin", GameState.getInstance().partnerPet.name);
        assertEquals(2, GameState.getInstance().partner.stage);
        Emulator.press(GameScreen2.getInstance().keyFire);
        assertTrue(Emulator.waitFor(new Emulator.Condition() {
            public boolean holds() {
                return MenuPanel.instance != null && GameScreen2.getInstance().popupLayer == MenuPanel.instance;
            }
        }, 5000));
        assertTrue(java.util.Arrays.toString(MenuPanel.getInstance().menuItems).indexOf("Bu\u1ed9c ly h\u00f4n") >= 0);
    }

    /** The main menu's character row, then its stall row: the own stall's shelf (11281) opens it (-35) and asks for its bag (11282). */
    private static void openOwnStall() throws Exception {
        SceneManager.getInstance().showLayer((byte) 4);
        ActionPanel.getInstance().open((byte) -30);
        Emulator.press(GameScreen2.getInstance().keyFire);
        final byte[] before = Emulator.server.lastRequest(NetworkSender.STALL_ACTION);
        pickRow(2, NetworkSender.STALL_ACTION);
        assertTrue(Emulator.waitFor(new Emulator.Condition() {
            public boolean holds() {
                byte[] last = Emulator.server.lastRequest(NetworkSender.STALL_ACTION);
                return last != before && last[2] == 1 && BattleScreen.getInstance().isCurrentAction(-35);
            }
        }, 5000));
    }

    @Test
    public void f_ownStallListsAnItemOpensKeepsItAndCloses() throws Exception {
        // With an NPC still the target (as after the elder's shop), the stall row drops it, so the shelf's price stays the stall's.
        for (int i = 0; i < 8 && GameState.getInstance().npc == null; i++) {
            Emulator.press(javax.microedition.lcdui.Canvas.KEY_STAR);
        }
        assertTrue(GameState.getInstance().npc != null);
        openOwnStall();
        assertTrue(Emulator.waitFor(new Emulator.Condition() {
            public boolean holds() {
                return GameState.getInstance().scriptTable != null && GameState.getInstance().scriptTable.get(new Integer(0)) != null;
            }
        }, 5000));
        // Focus is on the bag's first cell: list its item at 7 gold.
        final Item2 offered = (Item2) GameState.getInstance().scriptTable.get(new Integer(0));
        choose("K\u1ec7 h\u00e0ng h\u00f3a", (short) 0);
        Emulator.press(55);
        Emulator.press(GameScreen2.getInstance().keyFire);
        Item2 listed = (Item2) GameState.getInstance().eventTable.elements().nextElement();
        assertEquals(offered.timestamp, listed.timestamp);
        assertEquals(7, listed.slot);
        choose("Thay \u0111\u1ed5i t\u00ean c\u1eeda h\u00e0ng", (short) 0);
        submitForm("Quan", "X\u00e1c \u0111\u1ecbnh");
        assertEquals("Quan", BattleUi.getInstance().shopName);
        // Opened with the shelf (name, then cell, bag slot, timestamp, count, price): the stand-in
        // shows the stall over the role (11283), which closes the screen.
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(choose("M\u1edf c\u1eeda h\u00e0ng", NetworkSender.STALL_OPEN)));
        in.readShort();
        assertEquals("Quan", in.readUTF());
        assertEquals(1, in.readByte());
        assertEquals(listed.version, in.readByte());
        assertEquals(0, in.readByte());
        assertEquals(offered.timestamp, in.readInt());
        assertEquals(listed.count, in.readShort());
        assertEquals(7, in.readInt());
        assertTrue(Emulator.waitFor(new Emulator.Condition() {
            public boolean holds() {
                return BattleUnit.instance.shopOpen && !BattleScreen.getInstance().isCurrentAction(-35);
            }
        }, 5000));
        // Reopened, the stall shows the ware the stand-in keeps on its shelf (no longer the client's
        // own tradable copy) at its price.
        openOwnStall();
        assertTrue(Emulator.waitFor(new Emulator.Condition() {
            public boolean holds() {
                Hashtable shelf = GameState.getInstance().eventTable;
                Item2 ware = shelf == null || shelf.isEmpty() ? null : (Item2) shelf.elements().nextElement();
                return BattleScreen.getInstance().isCurrentAction(-35) && ware != null && !ware.tradable
                        && ware.name.equals(offered.name) && ware.slot == 7;
            }
        }, 5000));
        // Closed (yes to the prompt): the stand-in answers the stall closed (11283 without a name).
        choose("\u0110\u00f3ng c\u1eeda h\u00e0ng", (short) 0);
        waitForTip(true);
        byte[] before = Emulator.server.lastRequest(NetworkSender.EQUIP);
        Emulator.press(GameScreen2.getInstance().keyFire);
        assertEquals(6, Emulator.nextRequest(NetworkSender.EQUIP, before)[2]);
        assertTrue(Emulator.waitFor(new Emulator.Condition() {
            public boolean holds() {
                return !BattleUnit.instance.shopOpen;
            }
        }, 5000));
        // Recalled from the shelf (up from the bag, past the tabs), the ware goes back to the bag.
        openOwnStall();
        Emulator.press(GameScreen2.getInstance().keyUpArrow);
        Emulator.press(GameScreen2.getInstance().keyUpArrow);
        choose("Thu h\u1ed3i h\u00e0ng h\u00f3a", NetworkSender.STALL_RECALL);
        assertTrue(Emulator.waitFor(new Emulator.Condition() {
            public boolean holds() {
                Item2 first = (Item2) GameState.getInstance().scriptTable.get(new Integer(0));
                return GameState.getInstance().eventTable == null && first != null && first.name.equals(offered.name);
            }
        }, 5000));
    }
}
