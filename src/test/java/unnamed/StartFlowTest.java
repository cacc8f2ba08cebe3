package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * The start chain in MicroEmulator against the stand-in server: splash, main menu, login form,
 * login, server list, and a chat line echoed back into the chat log. The steps share one running
 * client, so they run in name order.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class StartFlowTest {
    @BeforeClass
    public static void startGame() throws Exception {
        Emulator.start();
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
    public void b_menuMovesAndOpensTheLoginForm() throws Exception {
        Emulator.press(GameScreen2.getInstance().keyRightArrow);
        Emulator.press(GameScreen2.getInstance().keyFire);
        assertTrue(Emulator.waitFor(mode(4), 5000));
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
        Emulator.press(GameScreen2.getInstance().keyFire);
        assertTrue(Emulator.waitFor(mode(3), 10000));
        assertEquals("Stand-in server", GameConfig.itemNames[0]);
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
                return holdsText(GameState.getInstance().cols, "xin chao");
            }
        }, 10000));
    }

    @Test
    public void f_choosingTheServerOpensTheGameLinkAndListsTheRoles() throws Exception {
        Emulator.press(GameScreen2.getInstance().keyFire);
        boolean ok = Emulator.waitFor(mode(10), 10000);
        System.err.println("TRACE mode " + StartScreen.getInstance().currentMode + " unlocked " + (GameConfig.itemUnlocked == null ? null : GameConfig.itemUnlocked[0]));
        assertTrue(ok);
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
