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
 * login, server list, a chat line echoed back into the chat log, the server choice and the role
 * list over the game link, a new role, entering the map with it, a walk step queued by an arrow
 * key, and the walk reported to the server. The steps share one running client, so they run in
 * name order.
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
        // The name form (ChatMessageForm mode 19) would type the name into this field.
        screen.characterName = "Hiepsi";
        // On the create screen fire only opens the name form; the left soft key sends.
        Emulator.press(GameScreen2.getInstance().keySoftLeft);
        assertTrue(Emulator.waitFor(new Emulator.Condition() {
            public boolean holds() {
                return screen.currentMode == 10 && screen.characterSlots != null && screen.characterSlots.containsKey(slot);
            }
        }, 10000));
        assertEquals("Hiepsi", ((Combatant) screen.characterSlots.get(slot)).name);
    }

    @Test
    public void h_theRoleEntersTheMapScene() throws Exception {
        Emulator.press(GameScreen2.getInstance().keyFire);
        assertTrue(Emulator.waitFor(new Emulator.Condition() {
            public boolean holds() {
                // The loading layer (6) closes once its progress reaches 100; the map layer (2) stays.
                int[] layers = SceneManager.getInstance().layerOrder;
                return BattleUnit.instance != null && "Hiepsi".equals(BattleUnit.instance.name) && isOpen(layers, 2) && !isOpen(layers, 6);
            }
        }, 10000));
        assertEquals("Hiepsi", BattleUnit.instance.name);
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
