package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.TextField;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.device.ui.CommandUI;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * The start chain in MicroEmulator against the stand-in server: splash, main menu, login form,
 * letters typed by keypad, login, server list, a chat line echoed back into the chat log, the
 * server choice and the role list over the game link, a new role named through the name form,
 * entering the map with it, its character screen, a walk step queued by an arrow key, and the
 * walk reported to the server. On the way, from the main menu: the about and help
 * pages, registering, the three account forms (bind phone, recover, change password) and their
 * checks, the forum and exit prompts, the version reply; on the role list, deleting a role. The
 * steps share one running client, so they run in name order.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class StartFlowTest {
    @BeforeClass
    public static void startGame() throws Exception {
        Emulator.start();
    }

    /** Moves the menu cursor from the first item down rows and right cols, and fires. */
    private static void openMenuItem(int rows, int cols, int mode) throws Exception {
        for (int i = 0; i < rows; i++) {
            Emulator.press(GameScreen2.getInstance().keyDownArrow);
        }
        for (int i = 0; i < cols; i++) {
            Emulator.press(GameScreen2.getInstance().keyRightArrow);
        }
        Emulator.press(GameScreen2.getInstance().keyFire);
        assertTrue(Emulator.waitFor(mode(mode), 5000));
    }

    /** Back on the menu, puts the cursor on its first item again, where b_ expects it. */
    private static void backToFirstItem(int rows, int cols) throws Exception {
        for (int i = 0; i < rows; i++) {
            Emulator.press(GameScreen2.getInstance().keyUpArrow);
        }
        for (int i = 0; i < cols; i++) {
            Emulator.press(GameScreen2.getInstance().keyLeftArrow);
        }
    }

    private static Object field(Object owner, String name) throws Exception {
        java.lang.reflect.Field f = owner.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(owner);
    }

    private static String join(String[] lines) {
        StringBuffer b = new StringBuffer();
        for (int i = 0; i < lines.length; i++) {
            b.append(lines[i]);
        }
        return b.toString();
    }

    private static void fillForm(String[] values) throws Exception {
        fillForm(values, Command.OK);
    }

    /** Types the values into the open account form's text fields in order and fires its command. */
    private static void fillForm(String[] values, int type) throws Exception {
        ChatMessageForm form = ChatMessageForm.instance;
        for (int i = 0, v = 0; values != null && i < form.size(); i++) {
            if (form.get(i) instanceof TextField) {
                ((TextField) form.get(i)).setString(values[v++]);
            }
        }
        // The form's command of that type, as the soft key under it would fire it.
        DisplayAccess display = MIDletBridge.getMIDletAccess(game.CMidlet.getInstance()).getDisplayAccess();
        Vector commands = display.getCurrentUI().getCommandsUI();
        for (int i = 0; i < commands.size(); i++) {
            Command c = ((CommandUI) commands.elementAt(i)).getCommand();
            if (c.getCommandType() == type) {
                display.commandAction(c, form);
            }
        }
    }

    /** The UTF fields of the last request under the id, joined with '|'. */
    private static String request(int id, int fields) throws Exception {
        byte[] body = Emulator.server.lastRequest(id);
        if (body == null) {
            return null;
        }
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(body, 2, body.length - 2));
        StringBuffer b = new StringBuffer(in.readUTF());
        for (int i = 1; i < fields; i++) {
            b.append('|').append(in.readUTF());
        }
        return b.toString();
    }

    private static Emulator.Condition mode(final int mode) {
        return new Emulator.Condition() {
            public boolean holds() {
                return StartScreen.getInstance().currentMode == mode;
            }
        };
    }

    @Test
    public void a_splashGivesWayToTheMainMenu() throws Exception {
        assertTrue(Emulator.waitFor(mode(1), 20000));
        Emulator.press(GameScreen2.getInstance().keyFire);
        assertTrue(Emulator.waitFor(mode(2), 5000));
    }

    @Test
    public void aa_aboutAndHelpPagesShowTheirTextAndBackReturnsToTheMenu() throws Exception {
        // Items 4 and 5 sit on the third row of the menu.
        String[] pages = {"Phát triển", "Hướng dẫn"};
        for (int col = 0; col < 2; col++) {
            openMenuItem(2, col, col == 0 ? 13 : 6);
            String text = join((String[]) field(field(StartScreen.getInstance(), "helpPanel"), "items"));
            assertTrue(text, text.indexOf(pages[col]) >= 0 && text.indexOf("Phiên bản:" + GameConfig.clientVersion) >= 0);
            Emulator.press(GameScreen2.getInstance().keySoftRight);
            assertTrue(Emulator.waitFor(mode(2), 5000));
            backToFirstItem(2, col);
        }
    }

    @Test
    public void ab_registeringSendsTheAccountAndSavesWhatTheServerAnswers() throws Exception {
        openMenuItem(1, 0, 9);
        Emulator.press(GameScreen2.getInstance().keyFire);
        fillForm(new String[] {"newhero1", "pass123", "pass123"});
        assertTrue(Emulator.waitFor(new Emulator.Condition() {
            public boolean holds() {
                return "newhero1".equals(ClientConfig.savedAccount) && !GameScreen2.getInstance().panelVisible;
            }
        }, 10000));
        assertEquals("newhero1|pass123|null", request(NetworkSender.REGISTER, 3));
        ClientConfig.savedAccount = null;
        ClientConfig.loadAccount();
        assertEquals("newhero1", ClientConfig.savedAccount);
        // A form closed without a key: the first key pressed on the screen acts (leaves).
        Emulator.press(GameScreen2.getInstance().keySoftRight);
        assertTrue(Emulator.waitFor(mode(2), 5000));
        backToFirstItem(1, 0);
    }

    @Test
    public void ac_bindPhoneRecoverAndChangePasswordEachSendTheirRequest() throws Exception {
        // Bind phone and change password take the old password only as the saved login holds it
        // (StartScreen.loadSavedAccount): a login with the remember box ticked saves it so.
        String account = ClientConfig.savedAccount;
        String password = ClientConfig.savedPassword;
        boolean remember = ClientConfig.hasSavedLogin;
        ClientConfig.loginWith("newhero1", "pass123", true);
        try {
            securityForms();
        } finally {
            ClientConfig.loginWith(account, password, remember);
        }
    }

    private void securityForms() throws Exception {
        openMenuItem(1, 1, 5);
        String[][] forms = {{"newhero1", "pass123", "01234567890", "01234567890"}, {"newhero1"},
                {"newhero1", "pass123", "newpass1", "newpass1"}};
        final int[] ids = {NetworkSender.REGISTER, NetworkSender.REGISTER_NAME, NetworkSender.CHANGE_PASSWORD};
        final String[] sent = {"newhero1|pass123|01234567890", "newhero1", "newhero1|pass123|newpass1"};
        for (int row = 0; row < 3; row++) {
            final int r = row;
            if (row > 0) {
                Emulator.press(GameScreen2.getInstance().keyDownArrow);
            }
            Emulator.press(GameScreen2.getInstance().keyFire);
            fillForm(forms[row]);
            assertTrue(Emulator.waitFor(new Emulator.Condition() {
                public boolean holds() {
                    try {
                        return sent[r].equals(request(ids[r], r == 1 ? 1 : 3));
                    } catch (Exception e) {
                        return false;
                    }
                }
            }, 10000));
            assertTrue(Emulator.waitFor(new Emulator.Condition() {
                public boolean holds() {
                    return !GameScreen2.getInstance().panelVisible;
                }
            }, 10000));
        }
        // The accepted change is handed back (756) and saved, so the next quick login takes it.
        assertEquals("newpass1", ClientConfig.savedPassword);
        Emulator.press(GameScreen2.getInstance().keySoftRight);
        assertTrue(Emulator.waitFor(mode(2), 5000));
        backToFirstItem(1, 1);
    }

    @Test
    public void ad_anAccountFormRefusesBadInputAndSendsNothing() throws Exception {
        openMenuItem(1, 1, 5);
        Emulator.press(GameScreen2.getInstance().keyUpArrow);
        Emulator.press(GameScreen2.getInstance().keyFire);
        assertTrue(Emulator.waitFor(new Emulator.Condition() {
            public boolean holds() {
                return ChatMessageForm.instance != null && ChatMessageForm.instance.size() == 4;
            }
        }, 5000));
        ChatMessageForm form = ChatMessageForm.instance;
        byte[] last = Emulator.server.lastRequest(NetworkSender.CHANGE_PASSWORD);
        // Change password: a short new password, a sign in the account, an old password other
        // than the saved one.
        String[][] tries = {{"newhero1", "pass123", "abc12", "abc12"}, {"new_hero", "pass123", "abcdef1", "abcdef1"},
                {"newhero1", "other12", "abcdef1", "abcdef1"}};
        String[] errors = {"6-11", "chữ cái và số", "Sai mật khẩu"};
        for (int i = 0; i < tries.length; i++) {
            fillForm(tries[i]);
            assertTrue(form.getTicker().getString(), form.getTicker().getString().indexOf(errors[i]) >= 0);
            assertTrue(ChatMessageForm.instance == form);
        }
        Thread.sleep(500);
        assertTrue(last == Emulator.server.lastRequest(NetworkSender.CHANGE_PASSWORD));
        fillForm(null, Command.BACK);
        Emulator.press(GameScreen2.getInstance().keySoftRight);
        assertTrue(Emulator.waitFor(mode(2), 5000));
        backToFirstItem(1, 1);
    }

    @Test
    public void ae_forumAndExitAskFirstAndExitOffersTheHomePage() throws Exception {
        // Item 6 asks before opening the forum; back keeps the program running.
        openMenuItem(3, 0, 8);
        assertEquals("Truy cập diễn đàn.", StartScreen.getInstance().pendingMessage);
        Emulator.press(GameScreen2.getInstance().keySoftRight);
        assertTrue(Emulator.waitFor(mode(2), 5000));
        backToFirstItem(3, 0);
        // Item 7 asks before leaving; yes asks whether to visit the home page, whose two answers
        // both end the program (CMidlet.exitGame), so the test closes that dialog itself.
        openMenuItem(3, 1, 7);
        assertEquals("Thoát trò chơi?", StartScreen.getInstance().pendingMessage);
        Emulator.press(GameScreen2.getInstance().keyFire);
        assertTrue(Emulator.waitFor(new Emulator.Condition() {
            public boolean holds() {
                return GameScreen2.getInstance().tipLayer != null && TradeScreen.getInstance().eventCode == 15;
            }
        }, 5000));
        // The question gives way to the dialog's own text (drawn together, they overlapped).
        assertEquals(null, StartScreen.getInstance().popupDialog);
        SceneManager.getInstance().removeLayer(7);
        Emulator.press(GameScreen2.getInstance().keySoftRight);
        assertTrue(Emulator.waitFor(mode(2), 5000));
        backToFirstItem(3, 1);
    }

    @Test
    public void af_aRequiredVersionCannotBeDismissed() throws Exception {
        // The offered update (dialog 120) comes from the stand-in (SystemMenuTest); a required
        // version above ours, which the stand-in never asks for, gives dialog 110, which stays.
        String url = GameConfig.sessionToken;
        try {
            // "10.0" is above ours (2.0.1) part by part, though below it as plain text.
            ObjectReader.getInstance().read(version("10.0"));
            assertEquals(110, TradeScreen.getInstance().eventCode);
            SceneManager.getInstance().removeLayer(7);
            ObjectReader.getInstance().read(version("9"));
            assertEquals(110, TradeScreen.getInstance().eventCode);
            Emulator.press(GameScreen2.getInstance().keySoftRight);
            assertTrue(GameScreen2.getInstance().tipLayer != null);
        } finally {
            SceneManager.getInstance().removeLayer(7);
            GameConfig.sessionToken = url;
        }
    }

    /** The 755 reply: latest version, required version, download address. */
    private static byte[] version(String required) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        out.writeShort(755);
        out.writeUTF("9.9");
        out.writeUTF(required);
        out.writeUTF("http://example.com/new.jad");
        return bytes.toByteArray();
    }

    @Test
    public void b_menuMovesAndOpensTheLoginForm() throws Exception {
        Emulator.press(GameScreen2.getInstance().keyRightArrow);
        Emulator.press(GameScreen2.getInstance().keyFire);
        assertTrue(Emulator.waitFor(mode(4), 5000));
    }

    @Test
    public void bb_keypadTypesLettersIntoTheLoginFields() throws Exception {
        StartScreen screen = StartScreen.getInstance();
        // Up from the submit row to the account field.
        for (int i = 0; i < 3; i++) {
            Emulator.press(GameScreen2.getInstance().keyUpArrow);
        }
        String before = screen.accountName;
        // 2 three times within the repeat window gives "b"; once the window closes the letter is
        // kept, and 2 again starts a new one.
        for (int i = 0; i < 3; i++) {
            Emulator.press(50);
        }
        Thread.sleep(1500);
        Emulator.press(50);
        Thread.sleep(1500);
        assertEquals(before + "b2", screen.accountName);
        for (int i = 0; i < 3; i++) {
            Emulator.press(GameScreen2.getInstance().keyDownArrow);
        }
    }

    @Test
    public void c_shortPasswordIsRefused() throws Exception {
        StartScreen screen = StartScreen.getInstance();
        screen.accountName = "player01";
        screen.passwordText = "abc";
        GameConfig.itemNames = null;
        // The form opens on its submit row.
        Emulator.press(GameScreen2.getInstance().keyFire);
        Thread.sleep(500);
        assertEquals(4, screen.currentMode);
        assertEquals(null, GameConfig.itemNames);
    }

    @Test
    public void d_loginReachesTheServerList() throws Exception {
        StartScreen screen = StartScreen.getInstance();
        // Back closes the refusal, or leaves the form; the menu opens it again on its first row.
        Emulator.press(GameScreen2.getInstance().keySoftRight);
        if (screen.currentMode != 4) {
            Emulator.press(GameScreen2.getInstance().keyFire);
            assertTrue(Emulator.waitFor(mode(4), 5000));
        }
        screen.accountName = "player01";
        screen.passwordText = "secret1";
        // Up to the remember box (row 2), which fire unticks, then down to the submit row.
        Emulator.press(GameScreen2.getInstance().keyUpArrow);
        Emulator.press(GameScreen2.getInstance().keyFire);
        assertTrue(!screen.rememberAccount);
        Emulator.press(GameScreen2.getInstance().keyDownArrow);
        Emulator.press(GameScreen2.getInstance().keyFire);
        assertTrue(Emulator.waitFor(mode(3), 10000));
        assertEquals("Stand-in server", GameConfig.itemNames[0]);
        // The box was unticked: the account is saved without its password.
        assertEquals("player01", ClientConfig.savedAccount);
        assertEquals("", ClientConfig.savedPassword);
    }

    @Test
    public void e_chatLineComesBackIntoTheChatLog() throws Exception {
        // The chat log belongs to the map scene, which builds it when it starts.
        if (TextLayout.getInstance() == null) {
            new TextLayout();
        }
        NetworkSender.getInstance().sendAction("xin chao", (byte) 2, "");
        assertTrue(Emulator.waitFor(new Emulator.Condition() {
            public boolean holds() {
                return holdsText(GameState.getInstance().chatLog, "xin chao");
            }
        }, 10000));
    }

    @Test
    public void f_choosingTheServerOpensTheGameLinkAndListsTheRoles() throws Exception {
        Emulator.press(GameScreen2.getInstance().keyFire);
        assertTrue(Emulator.waitFor(mode(10), 10000));
        // The server choice was answered with the stand-in's game address, which the role list came over.
        assertEquals("127.0.0.1:" + Emulator.gamePort, GameState.tagA);
    }

    @Test
    public void g_anEmptySlotCreatesARoleUnderTheNameTyped() throws Exception {
        final StartScreen screen = StartScreen.getInstance();
        Emulator.press(GameScreen2.getInstance().keyFire);
        assertTrue(Emulator.waitFor(mode(11), 5000));
        final Integer slot = new Integer(screen.selectedData[0]);
        // Fire on the name row opens the name form; its OK leaves focus on the race row.
        Emulator.press(GameScreen2.getInstance().keyFire);
        assertTrue(Emulator.waitFor(new Emulator.Condition() {
            public boolean holds() {
                return ChatMessageForm.instance != null && ChatMessageForm.instance.size() > 0;
            }
        }, 5000));
        fillForm(new String[] {"Hiepsi"});
        // Down to the class row, right to the next class; the left soft key sends.
        Emulator.press(GameScreen2.getInstance().keyDownArrow);
        Emulator.press(GameScreen2.getInstance().keyDownArrow);
        Emulator.press(GameScreen2.getInstance().keyRightArrow);
        Combatant shown = StartScreen.currentCharacter;
        String classShown = Actor.getLabel(shown.job);
        byte race = shown.race;
        byte gender = shown.gender;
        Emulator.press(GameScreen2.getInstance().keySoftLeft);
        assertTrue(Emulator.waitFor(new Emulator.Condition() {
            public boolean holds() {
                return screen.currentMode == 10 && screen.characterSlots != null && screen.characterSlots.containsKey(slot);
            }
        }, 10000));
        Combatant created = (Combatant) screen.characterSlots.get(slot);
        assertEquals("Hiepsi", created.name);
        // The role list shows the class, race, gender and level (1) of the role made.
        assertEquals(classShown, Actor.getLabel(created.job));
        assertEquals(race, created.race);
        assertEquals(gender, created.gender);
        assertEquals(1, created.level);
    }

    @Test
    public void ga_aSecondRoleIsDeletedAndTheFirstIsSelectedAgain() throws Exception {
        final StartScreen screen = StartScreen.getInstance();
        final Integer first = new Integer(screen.selectedIndex);
        Emulator.press(GameScreen2.getInstance().keyRightArrow);
        final Integer slot = new Integer(screen.selectedIndex);
        Emulator.createRole(screen, "Xoa");
        int id = ((Combatant) screen.characterSlots.get(slot)).id;
        // '*' asks (dialog 100) before deleting the selected role; fire confirms.
        Emulator.press(42);
        assertTrue(Emulator.waitFor(new Emulator.Condition() {
            public boolean holds() {
                return GameScreen2.getInstance().tipLayer != null && TradeScreen.getInstance().eventCode == 100;
            }
        }, 5000));
        Emulator.press(GameScreen2.getInstance().keyFire);
        assertTrue(Emulator.waitFor(new Emulator.Condition() {
            public boolean holds() {
                return !screen.characterSlots.containsKey(slot) && !GameScreen2.getInstance().panelVisible;
            }
        }, 10000));
        byte[] body = Emulator.server.lastRequest(NetworkSender.DELETE_ROLE);
        assertEquals(id, new DataInputStream(new ByteArrayInputStream(body, 2, 4)).readInt());
        Emulator.press(GameScreen2.getInstance().keyLeftArrow);
        assertEquals(first.intValue(), screen.selectedIndex);
        assertEquals("Hiepsi", ((Combatant) screen.characterSlots.get(first)).name);
    }

    @Test
    public void h_theRoleEntersTheMapScene() throws Exception {
        Combatant chosen = (Combatant) StartScreen.getInstance().characterSlots.get(new Integer(StartScreen.getInstance().selectedIndex));
        Emulator.press(GameScreen2.getInstance().keyFire);
        assertTrue(Emulator.waitFor(new Emulator.Condition() {
            public boolean holds() {
                // The loading layer (6) closes once its progress reaches 100; the map layer (2) stays.
                int[] layers = SceneManager.getInstance().layerOrder;
                return BattleUnit.instance != null && "Hiepsi".equals(BattleUnit.instance.name) && isOpen(layers, 2) && !isOpen(layers, 6);
            }
        }, 10000));
        assertEquals("Hiepsi", BattleUnit.instance.name);
        // The player on the map is the role chosen: its class, race and gender came with 1029.
        assertEquals(chosen.job, BattleUnit.instance.job);
        assertEquals(chosen.race, BattleUnit.instance.race);
        assertEquals(chosen.gender, BattleUnit.instance.gender);
        assertEquals(chosen.level, BattleUnit.instance.level);
        // The worn list (7425) came with the entry, so the bag's first opening loads the worn items' icons.
        assertTrue(Emulator.waitFor(() -> GameState.getInstance().itemTable != null, 5000));
    }

    @Test
    public void ha_theCharacterScreenShowsTheRoleAndBackClosesIt() throws Exception {
        // The left soft key opens the main menu on the map; its first row lists the character rows,
        // whose first is the character screen.
        Emulator.press(GameScreen2.getInstance().keySoftLeft);
        Emulator.press(GameScreen2.getInstance().keyFire);
        Emulator.press(GameScreen2.getInstance().keyFire);
        assertTrue(Emulator.waitFor(new Emulator.Condition() {
            public boolean holds() {
                GameScene layer = GameScreen2.getInstance().statusLayer;
                return layer instanceof BattleUi && ((BattleUi) layer).mode == -7;
            }
        }, 5000));
        BattleUnit unit = BattleUnit.instance;
        // The identity rows the screen lists beside its labels (Tên NV, Phái, Cấp, ...).
        String[] shown = (String[]) field(BattleUi.getInstance(), "infoLines");
        assertEquals(unit.name, shown[0]);
        assertEquals(Actor.getLabel(unit.job), shown[1]);
        assertEquals("" + unit.level, shown[2]);
        Emulator.press(GameScreen2.getInstance().keySoftRight);
        assertTrue(Emulator.waitFor(new Emulator.Condition() {
            public boolean holds() {
                return !isOpen(SceneManager.getInstance().layerOrder, 3);
            }
        }, 5000));
    }

    @Test
    public void hb_theSoftKeyThatClosesAFormDoesNotReachTheMap() throws Exception {
        // Main menu row 8 (CSKH) opens the help form.
        Emulator.press(GameScreen2.getInstance().keySoftLeft);
        for (int i = 0; i < 8; i++) {
            Emulator.press(GameScreen2.getInstance().keyDownArrow);
        }
        Emulator.press(GameScreen2.getInstance().keyFire);
        assertTrue(Emulator.waitFor(new Emulator.Condition() {
            public boolean holds() {
                return ChatMessageForm.instance != null && ChatMessageForm.instance.commandState == -70;
            }
        }, 5000));
        // Its back command fires on the soft key's press; the release then comes to the canvas alone.
        fillForm(null, Command.BACK);
        assertTrue(Emulator.waitFor(new Emulator.Condition() {
            public boolean holds() {
                return GameScreen2.getInstance().isShown();
            }
        }, 5000));
        Thread.sleep(250);
        GameScreen2.getInstance().KeyReleased(GameScreen2.getInstance().keySoftLeft);
        Thread.sleep(500);
        assertEquals(null, GameScreen2.getInstance().overlayLayer);
    }

    @Test
    public void i_aDirectionKeyQueuesAWalkStep() throws Exception {
        final BattleUnit unit = BattleUnit.instance;
        // The stand-in's shortcut table (1042) binds the arrow keys to the four walk codes.
        assertEquals(32768, GameScreen2.getInstance().reservedSlots[2]);
        final byte startX = unit.tileX;
        Emulator.press(GameScreen2.getInstance().keyRightArrow);
        assertTrue(Emulator.waitFor(new Emulator.Condition() {
            public boolean holds() {
                // Action 1 (walk) toward direction 4 (right), or a step right already taken.
                return unit.path != null && unit.path.size() > 0
                        && ((byte[]) unit.path.elementAt(0))[0] == 1 && ((byte[]) unit.path.elementAt(0))[1] == 4
                        || unit.tileX > startX && unit.direction == 4;
            }
        }, 10000));
    }

    @Test
    public void j_theWalkReachesTheServer() throws Exception {
        final BattleUnit unit = BattleUnit.instance;
        // The queued steps are walked tile by tile, and about 1.5 s after the last one the unit
        // sends them (1032) with the tile reached; the unit then stands on that tile.
        assertTrue(Emulator.waitFor(new Emulator.Condition() {
            public boolean holds() {
                int[] reported = Emulator.server.rolePosition(unit.id);
                return reported != null && reported[2] > 0 && unit.path.isEmpty() && unit.actionState == 0
                        && reported[0] == unit.tileX && reported[1] == unit.tileY;
            }
        }, 10000));
        assertTrue(unit.tileX > 5);
        assertEquals(5, unit.tileY);
        assertEquals(unit.getPixelX(), unit.pixelX);
    }

    private static boolean isOpen(int[] values, int value) {
        for (int i = 0; i < values.length; i++) {
            if (values[i] == value) {
                return true;
            }
        }
        return false;
    }

    private static boolean holdsText(Object value, String text) {
        if (value instanceof Vector) {
            Vector v = (Vector) value;
            for (int i = 0; i < v.size(); i++) {
                if (holdsText(v.elementAt(i), text)) {
                    return true;
                }
            }
            return false;
        }
        if (value instanceof ItemInfo3) {
            return ((ItemInfo3) value).name != null && ((ItemInfo3) value).name.indexOf(text) >= 0;
        }
        return value instanceof String && ((String) value).indexOf(text) >= 0;
    }
}
