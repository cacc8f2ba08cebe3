package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.lang.reflect.Method;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextField;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

/** Dealings with another player: the player menu, trade, duel, mentor and partner invites, the personal stall. */
public class TradeDuelStallTest {
    @BeforeClass
    public static void startGame() throws Exception {
        Emulator.start();
    }

    /** Closes what a test left open and drops the other player. */
    @After
    public void closeAll() {
        if (GameState.getInstance().textTable != null) {
            GameState.getInstance().textTable.remove(new Integer(9001));
        }
        BattleUnit.instance.resetTarget();
        SceneManager.getInstance().reset();
        GameScreen2.getInstance().setPanelVisible(false);
    }

    /** Another player beside the local one, picked as the target the way the map's picker does. */
    private static Combatant targetPlayer() {
        BattleUnit me = BattleUnit.instance;
        Combatant other = new Combatant();
        other.id = 9001;
        other.name = "Banhmi";
        other.tileX = (byte) (me.tileX + 1);
        other.tileY = me.tileY;
        other.level = (short) (me.level + 40);
        other.faction = me.faction;
        if (GameState.getInstance().textTable == null) {
            GameState.getInstance().textTable = new Hashtable();
        }
        GameState.getInstance().textTable.put(new Integer(other.id), other);
        me.selectActor(other);
        return other;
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

    /** A reply frame: the command id, then the fields. */
    private static ByteArrayOutputStream bytes;

    private static DataOutputStream reply(int cmd) throws Exception {
        bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        out.writeShort(cmd);
        return out;
    }

    /** Opens the option menu (layer 8) of the open screen with fire and picks the row holding {@code text}. */
    private static byte[] choose(String text, short id) throws Exception {
        Emulator.press(GameScreen2.getInstance().keyFire);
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

    @Test
    public void playerMenuSendsTradeDuelAndMentorRequests() throws Exception {
        byte unitKind = GameMap.getInstance().unitKind;
        GameMap.getInstance().unitKind = 1;
        try {
            Combatant other = targetPlayer();
            assertEquals(4, BattleScreen.getInstance().autoSkillIds[1]);
            String[] rows = {"Giao d\u1ecbch", "\u0110\u1ea5u tay \u0111\u00f4i", "Gi\u00e1o vi\u00ean"};
            short[] ids = {NetworkSender.TRADE, NetworkSender.DUEL, NetworkSender.MENTOR};
            for (int r = 0; r < rows.length; r++) {
                openPlayerMenu();
                int row = 0;
                while (MenuPanel.getInstance().menuItems[row].indexOf(rows[r]) < 0) {
                    row++;
                }
                DataInputStream in = new DataInputStream(new ByteArrayInputStream(pickRow(row, ids[r])));
                in.readShort();
                if (r == 1) {
                    assertEquals(other.id, in.readInt());
                    assertEquals(1, in.readByte());
                } else {
                    assertEquals(r == 0 ? 1 : 2, in.readByte());
                    assertEquals(other.id, in.readInt());
                }
            }
        } finally {
            GameMap.getInstance().unitKind = unitKind;
        }
    }

    @Test
    public void tradeWindowAddsItemGoldLocksAndConfirms() throws Exception {
        int gold = BattleUnit.clearCounter;
        BattleUnit.clearCounter = 100;
        try {
            Combatant other = targetPlayer();
            // A trade request from the other player is taken up at once.
            byte[] before = Emulator.server.lastRequest(NetworkSender.EXCHANGE);
            DataOutputStream out = reply(23812);
            out.writeByte(1);
            out.writeUTF(other.name);
            out.writeInt(other.id);
            new PacketHandler().handlePacket(bytes.toByteArray());
            DataInputStream in = new DataInputStream(new ByteArrayInputStream(Emulator.nextRequest(NetworkSender.EXCHANGE, before)));
            in.readShort();
            assertEquals(other.id, in.readInt());
            // The trade window comes with the bag: one sword in slot 0.
            out = reply(23813);
            out.writeByte(0);
            out.writeByte(16);
            out.writeByte(1);
            out.writeByte(0);
            writeRecord(out, 7, "Ki\u1ebfm");
            out.writeUTF("");
            out.writeShort(1);
            out.writeInt(0);
            new PacketHandler().handlePacket(bytes.toByteArray());
            assertTrue(Emulator.waitFor(new Emulator.Condition() {
                public boolean holds() {
                    return GameScreen2.getInstance().tipLayer == TradeScreen.instance && TradeScreen.instance.eventCode == 9;
                }
            }, 5000));
            // Focus starts on the bag: add the sword.
            in = new DataInputStream(new ByteArrayInputStream(choose("Th\u00eam m\u1ee5c", NetworkSender.TRADE_ITEM)));
            in.readShort();
            in.readInt();
            assertEquals(80008, in.readInt());
            // Up twice reaches the gold cell; 5 gold typed on the number pad.
            Emulator.press(GameScreen2.getInstance().keyUpArrow);
            Emulator.press(GameScreen2.getInstance().keyUpArrow);
            choose("Nh\u1eadp ti\u1ec1n v\u00e0ng", (short) 0);
            before = Emulator.server.lastRequest(NetworkSender.BUY);
            Emulator.press(53);
            Emulator.press(GameScreen2.getInstance().keyFire);
            in = new DataInputStream(new ByteArrayInputStream(Emulator.nextRequest(NetworkSender.BUY, before)));
            in.readShort();
            assertEquals(5, in.readInt());
            // Lock; the partner locks too; confirm.
            choose("Giao d\u1ecbch b\u1ecb kh\u00f3a", NetworkSender.TRADE_LOCK);
            out = reply(23812);
            out.writeByte(9);
            new PacketHandler().handlePacket(bytes.toByteArray());
            // The confirmation names the partner the request came from.
            in = new DataInputStream(new ByteArrayInputStream(choose("X\u00e1c \u0111\u1ecbnh giao d\u1ecbch", NetworkSender.TRADE)));
            in.readShort();
            assertEquals(5, in.readByte());
            assertEquals(other.id, in.readInt());
        } finally {
            BattleUnit.clearCounter = gold;
        }
    }

    /** Feeds an invite and answers its dialog (TradeScreen, layer 7) with {@code key}; returns the answer sent. */
    private static byte[] answerInvite(int key, short id) throws Exception {
        byte[] before = Emulator.server.lastRequest(id);
        new PacketHandler2().handlePacket(bytes.toByteArray());
        assertTrue(Emulator.waitFor(new Emulator.Condition() {
            public boolean holds() {
                return GameScreen2.getInstance().tipLayer == TradeScreen.instance;
            }
        }, 5000));
        if (key != 0) {
            Emulator.press(key);
        }
        return Emulator.nextRequest(id, before);
    }

    @Test
    public void duelInviteIsAcceptedOrRefused() throws Exception {
        for (int answer = 2; answer <= 3; answer++) {
            DataOutputStream out = reply(24834);
            out.writeByte(1);
            out.writeInt(9002 + answer);
            out.writeUTF("Banhmi");
            DataInputStream in = new DataInputStream(new ByteArrayInputStream(answerInvite(
                    answer == 2 ? GameScreen2.getInstance().keyFire : GameScreen2.getInstance().keySoftRight, NetworkSender.DROP)));
            in.readShort();
            assertEquals(9002 + answer, in.readInt());
            assertEquals(answer, in.readByte());
            assertEquals(null, GameScreen2.getInstance().tipLayer);
        }
        // An invite that comes while another is asked is refused (4) by itself.
        DataOutputStream out = reply(24834);
        out.writeByte(1);
        out.writeInt(9006);
        out.writeUTF("Banhmi");
        new PacketHandler2().handlePacket(bytes.toByteArray());
        out = reply(24834);
        out.writeByte(1);
        out.writeInt(9007);
        out.writeUTF("Pho");
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(answerInvite(0, NetworkSender.DROP)));
        in.readShort();
        assertEquals(9007, in.readInt());
        assertEquals(4, in.readByte());
    }

    @Test
    public void mentorInviteIsAnsweredWithTheInviter() throws Exception {
        // Type 2: the inviter wants to be taken as apprentice.
        DataOutputStream out = reply(11298);
        out.writeByte(2);
        out.writeInt(9008);
        out.writeUTF("Banhmi");
        byte[] answer = answerInvite(GameScreen2.getInstance().keyFire, NetworkSender.SLOT_TARGET);
        assertEquals(4, answer[2]);
        assertEquals(9008, new DataInputStream(new ByteArrayInputStream(answer, 3, 4)).readInt());
    }

    @Test
    public void partnerScreenSetsALoverAndAProposalIsAnswered() throws Exception {
        // No partner yet: the partner screen (-50) opens with its three rows.
        DataOutputStream out = reply(23042);
        out.writeByte(0);
        new PacketHandler2().handlePacket(bytes.toByteArray());
        assertTrue(BattleScreen.getInstance().isCurrentAction(-50));
        choose("\u0110\u1eb7t ng\u01b0\u1eddi y\u00eau", (short) 0);
        byte[] before = Emulator.server.lastRequest(NetworkSender.VIEW_BY_NAME);
        submitForm("Banhmi", "X\u00e1c \u0111\u1ecbnh");
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(Emulator.nextRequest(NetworkSender.VIEW_BY_NAME, before)));
        in.readShort();
        assertEquals(1, in.readByte());
        assertEquals("Banhmi", in.readUTF());
        // A proposal: yes is sent as 1.
        out = reply(2565);
        out.writeInt(1);
        out.writeUTF("Banhmi");
        out.writeInt(2);
        out.writeUTF("");
        before = Emulator.server.lastRequest(NetworkSender.USE);
        new PacketHandler().handlePacket(bytes.toByteArray());
        Emulator.press(GameScreen2.getInstance().keyFire);
        assertEquals(1, Emulator.nextRequest(NetworkSender.USE, before)[2]);
    }

    /** An item record as ObjectReader.readRecord reads it: i key, i timestamp, s code, U name, b rarity, s count. */
    private static void writeRecord(DataOutputStream out, int key, String name) throws Exception {
        out.writeInt(key);
        out.writeInt(80008);
        out.writeShort(3);
        out.writeUTF(name);
        out.writeByte(1);
        out.writeShort(1);
    }

    @Test
    public void ownStallListsAnItemOpensAndIsRenamed() throws Exception {
        // The stall reply opens the own stall (-35), which asks for the bag (11282).
        DataOutputStream out = reply(11281);
        out.writeByte(0);
        new PacketHandler2().handlePacket(bytes.toByteArray());
        assertTrue(BattleScreen.getInstance().isCurrentAction(-35));
        out = reply(11282);
        out.writeByte(0);
        out.writeByte(16);
        out.writeByte(1);
        writeRecord(out, 0, "Ki\u1ebfm");
        new PacketHandler2().handlePacket(bytes.toByteArray());
        // Focus is on the bag: list the sword at 7 gold.
        choose("K\u1ec7 h\u00e0ng h\u00f3a", (short) 0);
        Emulator.press(55);
        Emulator.press(GameScreen2.getInstance().keyFire);
        Item2 listed = (Item2) GameState.getInstance().eventTable.elements().nextElement();
        assertEquals(80008, listed.timestamp);
        assertEquals(7, listed.slot);
        choose("M\u1edf c\u1eeda h\u00e0ng", NetworkSender.STALL_OPEN);
        choose("Thay \u0111\u1ed5i t\u00ean c\u1eeda h\u00e0ng", (short) 0);
        submitForm("Quan", "X\u00e1c \u0111\u1ecbnh");
        assertEquals("Quan", BattleUi.getInstance().shopName);
    }

    @Test
    public void anotherStallIsBrowsedAndBoughtFrom() throws Exception {
        Combatant other = targetPlayer();
        other.shopOpen = true;
        other.shopTitle = "Quan Pho";
        // The player menu's first row browses the stall.
        openPlayerMenu();
        pickRow(0, NetworkSender.STALL_BROWSE);
        DataOutputStream out = reply(11285);
        out.writeByte(1);
        out.writeUTF("Quan Pho");
        out.writeByte(0);
        writeRecord(out, 0, "Ki\u1ebfm");
        out.writeInt(9);
        new PacketHandler2().handlePacket(bytes.toByteArray());
        assertTrue(BattleScreen.getInstance().isCurrentAction(-72));
        assertEquals("Quan Pho", BattleUi.getInstance().title);
        // Buy the first cell and say yes to the price.
        choose("M\u1eb7t h\u00e0ng mua", (short) 0);
        byte[] before = Emulator.server.lastRequest(NetworkSender.GRANT);
        Emulator.press(GameScreen2.getInstance().keyFire);
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(Emulator.nextRequest(NetworkSender.GRANT, before)));
        in.readShort();
        assertEquals(0, in.readInt());
        assertEquals(80008, in.readInt());
    }
}
