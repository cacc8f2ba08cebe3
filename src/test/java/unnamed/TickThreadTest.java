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
            final BattleUi ui = BattleUi.getInstance();
            ui.init();
            ui.openScreen((byte) -25, "");
            // OK on the screen starts the run.
            ui.handleMenuCommand();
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
            // OK again ends it.
            ui.handleMenuCommand();
            assertTrue(!GameConfig.isConnected);
        } finally {
            GameConfig.isConnected = false;
            GameConfig.pageSize = rounds;
            GameConfig.pollInterval = interval;
        }
    }
}
