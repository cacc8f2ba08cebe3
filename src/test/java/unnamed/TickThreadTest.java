package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Enumeration;

import org.junit.BeforeClass;
import org.junit.Test;

/** The network test: the screen's TickThread sends numbered packets and each echo logs its round trip. */
public class TickThreadTest {
    @BeforeClass
    public static void startGame() throws Exception {
        Emulator.start();
    }

    @Test
    public void echoesAreLoggedUnderThePacketNumbers() throws Exception {
        int rounds = GameConfig.pageSize;
        int interval = GameConfig.pollInterval;
        GameConfig.pageSize = 3;
        GameConfig.pollInterval = 100;
        try {
            // The right soft key on the map offers the support rows; the first, "Thoát Lag", is the test.
            // With a target chosen (an earlier test's), it drops the target first.
            if (BattleScreen.getInstance().softKeys[2] == 2) {
                Emulator.press(GameScreen2.getInstance().keySoftRight);
            }
            Emulator.press(GameScreen2.getInstance().keySoftRight);
            assertTrue(Emulator.waitFor(new Emulator.Condition() {
                public boolean holds() {
                    return GameScreen2.getInstance().overlayLayer instanceof ActionPanel && ActionPanel.getInstance().sessionId == 0;
                }
            }, 5000));
            Emulator.press(GameScreen2.getInstance().keyFire);
            assertTrue(Emulator.waitFor(testScreen(true), 5000));
            // OK on the screen starts the run.
            Emulator.press(GameScreen2.getInstance().keyFire);
            assertTrue(Emulator.waitFor(new Emulator.Condition() {
                public boolean holds() {
                    return GameConfig.selectedIndex == GameConfig.pageSize
                            && GameConfig.retryCount == GameConfig.pageSize + 1;
                }
            }, 10000));
            assertEquals(GameConfig.pageSize + 1, GameConfig.npcTable.size());
            for (Enumeration e = GameConfig.npcTable.keys(); e.hasMoreElements();) {
                Integer sent = (Integer) e.nextElement();
                String line = (String) GameConfig.npcTable.get(sent);
                assertTrue(line, line.matches(sent + " \\.U:\\d+/D:-?\\d+/T:\\d+ms\n"));
            }
            // OK again ends it, and back closes the screen.
            Emulator.press(GameScreen2.getInstance().keyFire);
            assertTrue(!GameConfig.isConnected);
            Emulator.press(GameScreen2.getInstance().keySoftRight);
            assertTrue(Emulator.waitFor(testScreen(false), 5000));
        } finally {
            GameConfig.isConnected = false;
            GameConfig.pageSize = rounds;
            GameConfig.pollInterval = interval;
        }
    }

    private static Emulator.Condition testScreen(final boolean open) {
        return new Emulator.Condition() {
            public boolean holds() {
                GameScene layer = GameScreen2.getInstance().statusLayer;
                return (layer instanceof BattleUi && ((BattleUi) layer).mode == -25) == open;
            }
        };
    }
}
