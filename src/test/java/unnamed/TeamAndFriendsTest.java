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

    /** Fire opens the screen's menu; the row holding {@code text} is picked. */
    private static void menu(String text) throws Exception {
        press(keys().keyFire);
        Emulator.pick(text);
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
        final ChatMessageForm form = ChatMessageForm.getInstance();
        assertTrue(Emulator.waitFor(() -> form.size() >= texts.length, 3000));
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

    /** A chat line on the team channel; the stand-in's player reacts to a line naming an invite or itself. */
    private static void say(String text) {
        NetworkSender.getInstance().sendAction(text, (byte) 2, "");
    }

    private static void waitFor(Emulator.Condition condition) throws Exception {
        assertTrue(Emulator.waitFor(condition, 5000));
    }

    @Test
    public void friendIsAddedByNameListedAndDeleted() throws Exception {
        shortcut(18);
        assertEquals(-31, BattleUi.getInstance().getMode());
        assertSent(NetworkSender.LIST_NAMED, (byte) 1, (byte) 1, "");
        Thread.sleep(500);
        // The menu's add entry takes the name typed: a name no role has is refused with a notice,
        // and is not listed with the stand-in's player (online), which is.
        menu("Th\u00eam m\u1ed9t ng\u01b0\u1eddi b\u1ea1n");
        confirmForm("anxin");
        waitFor(() -> GameScreen2.getInstance().messages != null && GameScreen2.getInstance().messages.size() > 0
                && "No role named anxin".equals(((ItemInfo2) GameScreen2.getInstance().messages.lastElement()).name));
        menu("Th\u00eam m\u1ed9t ng\u01b0\u1eddi b\u1ea1n");
        confirmForm("Lanxin");
        assertSent(NetworkSender.RELATION, (byte) 2, (byte) 1, "Lanxin");
        waitFor(() -> BattleUi.getInstance().lineCount == 1);
        assertEquals("Lanxin", ((UnitStats) GameState.getInstance().actionQueue.elementAt(0)).nickname);
        // The row's menu deletes it once confirmed.
        menu("X\u00f3a");
        press(keys().keyFire);
        assertSent(NetworkSender.NAMED, (byte) 3, (byte) 1, "Lanxin");
        waitFor(() -> BattleUi.getInstance().lineCount == 0);
    }

    @Test
    public void letterIsReadItsRewardClaimedAndALetterWrittenArrives() throws Exception {
        shortcut(22);
        assertEquals(-36, BattleUi.getInstance().getMode());
        assertSent(NetworkSender.MAIL_LIST);
        // The stand-in's first letter carries a reward.
        waitFor(() -> BattleUi.getInstance().lineCount == 1);
        final int coins = GameConfig.pageIndex;
        Reward letter = (Reward) GameState.getInstance().actionQueue.elementAt(0);
        // The menu's first entry opens the letter; leaving it claims the reward, which the balance shows.
        press(keys().keyFire, keys().keyFire);
        assertTrue(Emulator.waitFor(() -> MenuScreen2.getInstance() != null, 3000));
        assertEquals(-36, MenuScreen2.getInstance().screenType);
        press(keys().keySoftRight);
        assertNull(MenuScreen2.getInstance());
        assertSent(NetworkSender.CLAIM, (byte) 0, letter.id);
        waitFor(() -> GameConfig.pageIndex == coins + 100);
        // The second entry writes a letter; one to the role itself lands in its box.
        press(keys().keyFire, keys().keyDownArrow, keys().keyFire);
        confirmForm(BattleUnit.instance.name, "Chao", "Xin chao");
        assertSent(NetworkSender.MAIL_SEND, BattleUnit.instance.name, "Chao", "Xin chao");
        closeLayers();
        shortcut(22);
        waitFor(() -> BattleUi.getInstance().lineCount == 2);
    }

    @Test
    public void teamInviteIsAcceptedThenTheTeamListsItsMembersAndIsLeft() throws Exception {
        // Before any team reply the team screen opens on empty tabs and paints.
        shortcut(17);
        assertEquals(35, BattleUi.getInstance().getMode());
        BattleUi.getInstance().paint(GameScreen2.graphics);
        closeLayers();
        // The stand-in's player invites the role (3074); fire accepts and it sends the members (3075).
        say("team?");
        waitFor(() -> keys().tipLayer != null);
        press(keys().keyFire);
        assertSent(NetworkSender.ITEM, (byte) 1);
        waitFor(() -> GameState.getInstance().events != null && GameState.getInstance().events.size() == 2
                && GameState.getInstance().saveBuffer != null && GameState.getInstance().saveBuffer.length == 1);
        // The other member's bar holds the hp its player record (10755) carried; the map draws it
        // under the trade window the other player opens.
        assertEquals(100, ((UnitStats) GameState.getInstance().events.elementAt(GameState.getInstance().saveBuffer[0])).maxExp);
        say("trade");
        waitFor(() -> TradeScreen.instance != null && keys().tipLayer == TradeScreen.instance && TradeScreen.instance.eventCode == 9);
        BattleScreen.getInstance().paint(GameScreen2.graphics);
        press(keys().keySoftRight);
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
        waitFor(() -> GameState.getInstance().events == null);
    }

    @Test
    public void guildFoundedTakesTheInvitedPlayerPromotesAndExpelsIt() throws Exception {
        byte step = GameState.getInstance().weaponIndex;
        byte option = GameState.getInstance().lastOption;
        // As a stall's price change leaves it; the guild's confirmations keep their own choice.
        GameState.getInstance().weaponIndex = 3;
        try {
            // The stand-in founds the guild a chat line names and tells its name (23318).
            say("guild Rong");
            waitFor(() -> "Rong".equals(BattleUnit.instance.guildName));
            openSocialRow(5);
            assertSent(NetworkSender.LIST, (byte) 1, (byte) 1, 1);
            // Its page (2564): the role alone, as leader.
            waitFor(() -> BattleUi.getInstance().getMode() == 34 && BattleUi.getInstance().lineCount == 1);
            assertEquals(3, BattleUnit.instance.guildRank);
            menu("Th\u00eam th\u00e0nh vi\u00ean");
            confirmForm("Lanxin");
            assertSent(NetworkSender.CHAT_NAME, "Lanxin");
            // The stand-in's player joins; the change (2567) asks the page again.
            waitFor(() -> BattleUi.getInstance().lineCount == 2);
            menu("Th\u00f4ng tin b\u0103ng \u0111\u1ea3ng");
            assertSent(NetworkSender.LIST, (byte) 8, (byte) 0, 0);
            waitFor(() -> MenuScreen2.getInstance() != null && BattleUnit.instance.guildLevel == 1);
            press(keys().keySoftRight);
            // The leader promotes the new member, then expels it from its row's management menu.
            onMember("Lanxin");
            menu("Qu\u1ea3n l\u00fd b\u0103ng \u0111\u1ea3ng");
            Emulator.pick("V\u1ecb tr\u00ed th\u0103ng ti\u1ebfn");
            press(keys().keyFire);
            assertSent(NetworkSender.EQUIP_ENTRY, (byte) 4, (byte) 2, 90001);
            waitFor(() -> ((UnitStats) GameState.getInstance().actionQueue.elementAt(1)).state == 2);
            onMember("Lanxin");
            menu("Qu\u1ea3n l\u00fd b\u0103ng \u0111\u1ea3ng");
            Emulator.pick("Tho\u00e1t kh\u1ecfi b\u0103ng \u0111\u1ea3ng");
            press(keys().keyFire);
            assertSent(NetworkSender.EQUIP_ENTRY, (byte) 3, (byte) 2, 90001);
            waitFor(() -> BattleUi.getInstance().lineCount == 1);
        } finally {
            // The leader's menus offer no leave: the guild is left as a member's leave row leaves it.
            NetworkSender.getInstance().sendEquip((byte) 5, (byte) 2, 1);
            waitFor(() -> "".equals(BattleUnit.instance.guildName));
            GameState.getInstance().weaponIndex = step;
            GameState.getInstance().lastOption = option;
        }
    }

    @Test
    public void guildOfTheOtherPlayerIsJoinedByItsInviteAndLeftFromTheMembersMenu() throws Exception {
        // A line naming "guild" makes the stand-in's player invite the role (2565); fire accepts.
        say("guild?");
        waitFor(() -> keys().tipLayer != null);
        press(keys().keyFire);
        assertSent(NetworkSender.USE, (byte) 1);
        waitFor(() -> "Bang Lanxin".equals(BattleUnit.instance.guildName));
        // Its page (2564): the role a member (rank 1) beside the leader.
        openSocialRow(5);
        waitFor(() -> BattleUi.getInstance().getMode() == 34 && BattleUi.getInstance().lineCount == 2);
        assertEquals(1, BattleUnit.instance.guildRank);
        // The member's own row offers leave after the guild's info; yes sends it.
        menu("Tho\u00e1t kh\u1ecfi b\u0103ng \u0111\u1ea3ng");
        press(keys().keyFire);
        assertSent(NetworkSender.EQUIP_ENTRY, (byte) 5, (byte) 2, 1);
        waitFor(() -> "".equals(BattleUnit.instance.guildName));
    }

    /** Moves the list's cursor down to the member of that name. */
    private static void onMember(String name) throws Exception {
        waitFor(() -> keys().popupLayer == null);
        while (!name.equals(((UnitStats) GameState.getInstance().actionQueue.elementAt(BattleUi.getInstance().getSlotCount())).nickname)) {
            press(keys().keyDownArrow);
        }
    }

    @Test
    public void chatLogOffersToAddTheSenderOfALineAsAFriend() throws Exception {
        // A line naming the stand-in's player is answered by it on the same channel.
        say("Lanxin oi");
        waitFor(() -> GameState.getInstance().chatLog != null
                && "Lanxin".equals(((ItemInfo3) ((Vector) GameState.getInstance().chatLog.elementAt(0)).elementAt(0)).description));
        // Key 0 on the map opens the chat log on its newest line.
        press(48);
        assertEquals(42, BattleUi.getInstance().getMode());
        // Another player's line: the fourth entry of its menu adds the sender as a friend.
        press(keys().keyFire, keys().keyDownArrow, keys().keyDownArrow, keys().keyDownArrow, keys().keyFire);
        assertSent(NetworkSender.RELATION, (byte) 2, (byte) 1, "Lanxin");
    }

    @Test
    public void forumListsItsPostsOpensOneAndAReplyIsShownUnderIt() throws Exception {
        // The support menu's last row opens the forum on its first page (19728).
        press(keys().keySoftRight, keys().keyDownArrow, keys().keyDownArrow, keys().keyDownArrow, keys().keyFire);
        assertSent(NetworkSender.PAGE, "" + GameConfig.connectionType, (short) 1);
        waitFor(() -> BattleUi.getInstance().getMode() == -85 && BattleUi.getInstance().lineCount == 1);
        assertEquals("Lanxin", ((ItemInfo) GameState.getInstance().actionQueue.elementAt(0)).subtitle);
        // The post (19731), then a reply from its screen's left soft key, shown under it.
        menu("Ki\u1ec3m tra");
        assertSent(NetworkSender.VIEW_POST, "100");
        waitFor(() -> BattleUi.getInstance().getMode() == -86 && GameState.getInstance().detailInfo != null);
        press(keys().keySoftLeft);
        confirmForm("Hay qua");
        assertTrue(Emulator.waitFor(() -> Emulator.server.lastRequest(NetworkSender.POST) != null, 5000));
        NetworkSender.getInstance().sendViewPost("100");
        waitFor(() -> GameState.getInstance().detailInfo.children != null
                && "Hay qua".equals(((ItemInfo) GameState.getInstance().detailInfo.children.elementAt(0)).footer));
    }

    @Test
    public void worldHornSendsItsLineOnTheWorldChannel() throws Exception {
        // The stand-in opens the horn's form (7460) as a horn does; its line comes back on the world channel.
        say("horn");
        waitFor(() -> ChatMessageForm.instance != null && "S\u1eebng th\u1ebf gi\u1edbi".equals(ChatMessageForm.instance.getTitle()));
        confirmForm("Xin chao ca server");
        assertSent(NetworkSender.STATUS, "Xin chao ca server");
        waitFor(() -> GameState.getInstance().chatLog != null && ((Vector) GameState.getInstance().chatLog.elementAt(0)).stream()
                .anyMatch(line -> ((ItemInfo3) line).name != null && ((ItemInfo3) line).name.indexOf("Xin chao ca server") >= 0));
    }

    @Test
    public void anItemLinkedInAChatLineOpensTheItem() throws Exception {
        // The chat form's item tag (bag slot 0); the stand-in's player shows the linked item back.
        say("Lanxin [z0]");
        waitFor(() -> GameState.getInstance().chatLog != null
                && ((ItemInfo3) ((Vector) GameState.getInstance().chatLog.elementAt(0)).elementAt(0)).category != null
                && "Lanxin".equals(((ItemInfo3) ((Vector) GameState.getInstance().chatLog.elementAt(0)).elementAt(0)).description));
        press(48);
        menu("Xem c\u00e1c m\u1ee5c");
        assertTrue(Emulator.waitFor(() -> Emulator.server.lastRequest(NetworkSender.ITEM_DETAIL) != null, 5000));
        waitFor(() -> MenuScreen2.getInstance() != null);
        press(keys().keySoftRight);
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
    public void mentorInviteIsAcceptedThenTheMentorScreenListsTheApprentice() throws Exception {
        int guild = BattleUnit.instance.guildId;
        byte rank = BattleUnit.instance.guildRank;
        try {
            // As after login, the role holds no other list.
            GameState.getInstance().actionQueue = null;
            // The stand-in's player asks to be taken as apprentice (11298); fire accepts.
            say("mentor?");
            waitFor(() -> keys().tipLayer != null);
            press(keys().keyFire);
            openSocialRow(3);
            assertEquals(-48, BattleUi.getInstance().getMode());
            assertSent(NetworkSender.PANEL_ID, (byte) 1, -1);
            // The list (11299) holds it on the second tab (apprentices).
            waitFor(() -> GameState.keyBuffer != null && GameState.keyBuffer[1] == 1);
            assertEquals(0, GameState.keyBuffer[0]);
            // The screen counts the list's rows.
            waitFor(() -> BattleUi.getInstance().lineCount == 1);
        } finally {
            BattleUnit.instance.guildId = guild;
            BattleUnit.instance.guildRank = rank;
        }
    }
}
