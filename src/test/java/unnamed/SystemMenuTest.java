package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.util.Vector;

import javax.microedition.lcdui.Command;

import org.junit.BeforeClass;
import org.junit.Test;

/** The in-game menu's system rows, tried on the map with the role StartFlowTest made. */
public class SystemMenuTest {
    @BeforeClass
    public static void startGame() throws Exception {
        Emulator.start();
    }

    @Test
    public void helpRowSendsTheCategoryAndTextAndTheGmLineComesBack() throws Exception {
        // Row 8, CSKH.
        openRow(4);
        assertTrue(Emulator.waitFor(new Emulator.Condition() {
            public boolean holds() {
                return ChatMessageForm.getInstance().commandState == -70 && ChatMessageForm.getInstance().contentField != null;
            }
        }, 5000));
        ChatMessageForm form = ChatMessageForm.getInstance();
        form.contentField.setString("bi ket");
        Field confirm = ChatMessageForm.class.getDeclaredField("confirmCommand");
        confirm.setAccessible(true);
        byte[] before = Emulator.server.lastRequest(NetworkSender.GM_HELP);
        form.commandAction((Command) confirm.get(form), form);
        byte[] body = Emulator.nextRequest(NetworkSender.GM_HELP, before);
        // The first category, sent 1-based, then the text; the stand-in's answer is a line on the GM channel.
        assertEquals(1, body[2]);
        assertEquals(ChatMessageForm.instance, null);
        assertTrue(Emulator.waitFor(new Emulator.Condition() {
            public boolean holds() {
                return holdsText(GameState.getInstance().cols, "bi ket");
            }
        }, 5000));
    }

    @Test
    public void exitRowAsksFirstThenOffersTheWebsiteAndBackKeepsTheGame() throws Exception {
        openRow(2);
        assertTrue(Emulator.waitFor(dialog(14), 5000));
        Emulator.press(GameScreen2.getInstance().keySoftRight);
        assertEquals(null, GameScreen2.getInstance().tipLayer);
        // Yes asks whether to visit the website; both its answers end the program, so the test closes it.
        openRow(2);
        assertTrue(Emulator.waitFor(dialog(14), 5000));
        Emulator.press(GameScreen2.getInstance().keyFire);
        assertTrue(Emulator.waitFor(dialog(15), 5000));
        SceneManager.getInstance().removeLayer(7);
    }

    /** The left soft key on the map opens the in-game menu; the row is counted up from the first. */
    private static void openRow(int up) throws Exception {
        Emulator.press(GameScreen2.getInstance().keySoftLeft);
        assertTrue(Emulator.waitFor(new Emulator.Condition() {
            public boolean holds() {
                return GameScreen2.getInstance().overlayLayer instanceof ActionPanel && ActionPanel.getInstance().sessionId == -30;
            }
        }, 5000));
        for (int i = 0; i < up; i++) {
            Emulator.press(GameScreen2.getInstance().keyUpArrow);
        }
        Emulator.press(GameScreen2.getInstance().keyFire);
    }

    private static Emulator.Condition dialog(final int event) {
        return new Emulator.Condition() {
            public boolean holds() {
                return GameScreen2.getInstance().tipLayer != null && TradeScreen.getInstance().eventCode == event;
            }
        };
    }

    private static boolean holdsText(Object value, String text) {
        if (value instanceof Vector) {
            for (int i = 0; i < ((Vector) value).size(); i++) {
                if (holdsText(((Vector) value).elementAt(i), text)) {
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
