package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.TextField;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Friends, mail, team, guild, mentor and the chat log on the map: each screen opened by its
 * shortcut or the main menu's social row, filled by the server's reply, and a row's menu entry
 * sending its request. Runs after
 * StartFlowTest, with the role on the map and the game link open.
 */
public class TeamAndFriendsTest {
    @BeforeClass
    public static void startGame() throws Exception {
        Emulator.start();
    }

    private Vector list;

    @Before
    public void keep() {
        list = GameState.getInstance().actionQueue;
    }

    @After
    public void closeLayers() throws Exception {
        for (int layer = 7; layer >= 3; layer--) {
            SceneManager.getInstance().removeLayer(layer);
        }
        SceneManager.getInstance().showScreen(GameScreen2.getInstance());
        GameState.getInstance().actionQueue = list;
        Thread.sleep(300);
    }

    /** Fields in the layout a handler reads: Short, Byte, Integer and String as short, byte, int, UTF. */
    private static byte[] bytes(Object... fields) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        for (Object f : fields) {
            if (f instanceof Short) {
                out.writeShort((Short) f);
            } else if (f instanceof Byte) {
                out.writeByte((Byte) f);
            } else if (f instanceof Integer) {
                out.writeInt((Integer) f);
            } else {
                out.writeUTF((String) f);
            }
        }
        return bytes.toByteArray();
    }

    private static void reply(Object... fields) throws Exception {
        new PacketHandler().handlePacket(bytes(fields));
    }

    /** Waits for the request with exactly these fields (command id first) to reach the stand-in. */
    private static void assertSent(Object... fields) throws Exception {
        final byte[] body = bytes(fields);
        assertTrue(Arrays.toString(fields), Emulator.waitFor(
                () -> Arrays.equals(body, Emulator.server.lastRequest((Short) fields[0])), 5000));
    }

    /** Uses a quick-bar slot bound to a menu command, as the player's key on that slot does. */
    private static void shortcut(int code) {
        BattleScreen screen = BattleScreen.getInstance();
        int[] slot = GameState.getInstance().gridValues[screen.defaultSide * 13];
        int[] kept = slot.clone();
        try {
            slot[0] = code;
            slot[4] = 1;
            screen.activateSlot(0);
        } finally {
            System.arraycopy(kept, 0, slot, 0, kept.length);
        }
    }

    private static void press(int... keys) throws Exception {
        for (int key : keys) {
            Emulator.press(key);
        }
    }

    /** Types into the open form's fields in order and chooses its confirm command. */
    private static void confirmForm(String... texts) throws Exception {
        ChatMessageForm form = ChatMessageForm.getInstance();
        for (int i = 0; i < texts.length; i++) {
            ((TextField) form.get(i)).setString(texts[i]);
        }
        Field confirm = ChatMessageForm.class.getDeclaredField("confirmCommand");
        confirm.setAccessible(true);
        form.commandAction((Command) confirm.get(form), form);
    }

    private static GameScreen2 keys() {
        return GameScreen2.getInstance();
    }

    @Test
    public void friendListFillsThenARowIsDeletedAndANameAdded() throws Exception {
        shortcut(18);
        assertEquals(-31, BattleUi.getInstance().getMode());
        assertSent(NetworkSender.LIST_NAMED, (byte) 1, (byte) 1, "");
        reply((short) 24322, (byte) 1, (short) 2, 7, "Anh", (byte) 1, (byte) 2, (short) 10, (byte) 1,
                8, "Binh", (byte) 0, (byte) 0, (short) 0);
        assertEquals(2, BattleUi.getInstance().lineCount);
        // A friend who comes online is put at the top.
        reply((short) 24323, (byte) 1, 9, "Chi", (byte) 3, (short) 12, (byte) 1);
        assertEquals(3, BattleUi.getInstance().lineCount);
        assertEquals("Chi", ((UnitStats) GameState.getInstance().actionQueue.elementAt(0)).nickname);

        // Fire opens the row's menu; up wraps to its last entry, delete; fire again confirms.
        press(keys().keyFire, keys().keyUpArrow, keys().keyFire, keys().keyFire);
        assertSent(NetworkSender.NAMED, (byte) 3, (byte) 1, "Chi");
        assertEquals(2, GameState.getInstance().actionQueue.size());

        // The key that closed the dialog also reached the list, which opened its menu again.
        SceneManager.getInstance().removeLayer(5);
        // The second entry adds a friend by the name typed into the name form.
        press(keys().keyFire, keys().keyDownArrow, keys().keyFire);
        confirmForm("Dung");
        assertSent(NetworkSender.RELATION, (byte) 2, (byte) 1, "Dung");
    }

    @Test
    public void mailboxListsLettersThenOneIsReadAndDeletedAndALetterWritten() throws Exception {
        shortcut(22);
        assertEquals(-36, BattleUi.getInstance().getMode());
        assertSent(NetworkSender.MAIL_LIST);
        reply((short) 23817, (byte) 2, (byte) 1, 501, "Lan", "Qua", "18/12", "Tang ban", (byte) 0, (byte) 0,
                (byte) 1, 502, "Minh", "Hen", "17/12", "Gap nhau", (byte) 0, (byte) 0);
        assertEquals(2, BattleUi.getInstance().lineCount);
        assertEquals("Lan", BattleUi.getInstance().leftText);

        // The menu's first entry opens the letter.
        press(keys().keyFire, keys().keyFire);
        assertTrue(Emulator.waitFor(() -> MenuScreen2.getInstance() != null, 3000));
        assertEquals(-36, MenuScreen2.getInstance().screenType);
        press(keys().keySoftRight);
        assertNull(MenuScreen2.getInstance());

        // The last entry deletes it once confirmed.
        press(keys().keyFire, keys().keyUpArrow, keys().keyFire, keys().keyFire);
        assertSent(NetworkSender.EQUIP_REWARD, (byte) 2, 501);
        assertEquals(1, GameState.getInstance().actionQueue.size());

        // The second entry writes a letter (the dialog's key opened the menu again, as above).
        SceneManager.getInstance().removeLayer(5);
        press(keys().keyFire, keys().keyDownArrow, keys().keyFire);
        confirmForm("Minh", "Chao", "Xin chao");
        assertSent(NetworkSender.MAIL_SEND, "Minh", "Chao", "Xin chao");
    }

    @Test
    public void teamInviteIsAcceptedThenTheTeamListsItsMembersAndIsLeft() throws Exception {
        // Before any team reply the team screen opens on empty tabs and paints.
        shortcut(17);
        assertEquals(35, BattleUi.getInstance().getMode());
        BattleUi.getInstance().paint(GameScreen2.graphics);
        closeLayers();
        reply((short) 3074, "Lan");
        assertTrue(Emulator.waitFor(() -> keys().tipLayer != null, 3000));
        press(keys().keyFire);
        assertSent(NetworkSender.ITEM, (byte) 1);
        // Slot, id, name, type, alive, attack, rank (1 member, 3 leader), online.
        reply((short) 3075, (byte) 2, (byte) 1, BattleUnit.instance.id, BattleUnit.instance.name, (byte) 1, (byte) 1,
                (short) 5, (byte) 1, (byte) 1, (byte) 1, 77, "Lan", (byte) 2, (byte) 1, (short) 6, (byte) 3, (byte) 1);
        shortcut(17);
        assertEquals(35, BattleUi.getInstance().getMode());
        assertEquals(2, BattleUi.getInstance().lineCount);
        // The first team's tab draws its rows once it counts its members.
        assertEquals(2, GameState.headerBuffer[0]);
        // The other member in the player's own team is watched for the HUD.
        assertEquals(1, GameState.getInstance().saveBuffer.length);
        // On the player's own row a member's menu holds only "leave".
        press(keys().keyFire, keys().keyFire);
        assertSent(NetworkSender.TEAM_LEAVE);
        reply((short) 3079, "Roi doi");
        assertNull(GameState.getInstance().events);
    }

    @Test
    public void guildListsItsMembersThenItsInfoIsAskedAndItIsLeft() throws Exception {
        String guild = BattleUnit.instance.partyName;
        byte rank = BattleUnit.instance.guildRank;
        byte step = GameState.getInstance().weaponIndex;
        byte option = GameState.getInstance().lastOption;
        // As a stall's price change leaves it; the guild's confirmations keep their own choice.
        GameState.getInstance().weaponIndex = 3;
        BattleUnit.instance.partyName = "Rong";
        BattleUnit.instance.guildRank = 2;
        try {
            shortcut(19);
            assertSent(NetworkSender.LIST, (byte) 1, (byte) 1, 1);
            // No buffs, state bytes, cooldown, mark, page 1 of 1, then members: id, name, rank,
            // online (with type, attack, alive).
            reply((short) 2564, (byte) 0, (byte) 0, (byte) 0, (byte) 0, (short) 0, (short) 0, (byte) 1, (byte) 1,
                    (byte) 2, BattleUnit.instance.id, BattleUnit.instance.name, (byte) 2, (byte) 1, (byte) 1, (short) 5,
                    (byte) 1, 78, "Hoa", (byte) 1, (byte) 0);
            assertEquals(34, BattleUi.getInstance().getMode());
            assertEquals(2, BattleUi.getInstance().lineCount);
            // The player's own row: the third entry asks for the guild's info, the last leaves.
            press(keys().keyFire, keys().keyDownArrow, keys().keyDownArrow, keys().keyFire);
            assertSent(NetworkSender.LIST, (byte) 8, (byte) 0, 0);
            press(keys().keyFire, keys().keyUpArrow, keys().keyFire, keys().keyFire);
            assertSent(NetworkSender.EQUIP_ENTRY, (byte) 5, (byte) 2, 1);
        } finally {
            BattleUnit.instance.partyName = guild;
            BattleUnit.instance.guildRank = rank;
            GameState.getInstance().weaponIndex = step;
            GameState.getInstance().lastOption = option;
        }
    }

    @Test
    public void chatLogOffersToAddTheSenderOfALineAsAFriend() throws Exception {
        reply((short) 7681, (byte) 2, "Binh", "chao ban");
        // Key 0 on the map opens the chat log on its newest line.
        press(48);
        assertEquals(42, BattleUi.getInstance().getMode());
        // Another player's line: the fourth entry of its menu adds the sender as a friend.
        press(keys().keyFire, keys().keyDownArrow, keys().keyDownArrow, keys().keyDownArrow, keys().keyFire);
        assertSent(NetworkSender.RELATION, (byte) 2, (byte) 1, "Binh");
    }

    /** Left soft on the map opens the main menu; its fourth row, "Xã hội", lists the social labels; fire on one. */
    private static void openSocialRow(int row) throws Exception {
        press(keys().keySoftLeft, keys().keyDownArrow, keys().keyDownArrow, keys().keyDownArrow, keys().keyFire);
        for (int i = 0; i < row; i++) {
            press(keys().keyDownArrow);
        }
        press(keys().keyFire);
    }

    @Test
    public void socialRowListsItsLabelsAndTheMailLabelOpensTheMailbox() throws Exception {
        openSocialRow(4);
        assertEquals(-36, BattleUi.getInstance().getMode());
        assertEquals("Thư", BattleUi.getInstance().title);
        assertSent(NetworkSender.MAIL_LIST);
    }

    @Test
    public void mentorLabelOpensTheMentorScreenWhichListsTheReply() throws Exception {
        int guild = BattleUnit.instance.guildId;
        byte rank = BattleUnit.instance.guildRank;
        try {
            openSocialRow(3);
            assertEquals(-48, BattleUi.getInstance().getMode());
            assertSent(NetworkSender.PANEL_ID, (byte) 1, -1);
            // Members: id, name, online (with type, attack, alive), then the tab (1 master, 2 apprentice).
            reply((short) 11299, (byte) 2, 5, (byte) 1, 91, "Tro", (byte) 0, (byte) 2,
                    92, "Thay", (byte) 1, (byte) 1, (short) 10, (byte) 1, (byte) 1);
            assertEquals(2, BattleUi.getInstance().entries.size());
            assertEquals(1, GameState.keyBuffer[0]);
            // The first tab's row is the master: its menu's first entry views him.
            press(keys().keyFire, keys().keyFire);
            assertSent(NetworkSender.VIEW_PLAYER, (byte) 1, 92, "");
            press(keys().keySoftRight);
        } finally {
            BattleUnit.instance.guildId = guild;
            BattleUnit.instance.guildRank = rank;
        }
    }
}
