package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

/** The in-game main menu: the panel the left soft key opens on the map, and a row's screen. */
public class MainMenuTest {
    @BeforeClass
    public static void startGame() throws Exception {
        Emulator.start();
    }

    @Test
    public void settingsRowOpensTheSettingsScreen() throws Exception {
        new GameMap();
        BattleScreen.getInstance().init();
        new BattleUnit();
        // What BattleScreen does on the left soft key outside a fight.
        SceneManager.getInstance().showLayer((byte) 4);
        ActionPanel.getInstance().open((byte) -30);
        try {
            assertTrue(BattleScreen.getInstance().isCurrentSession(-30));
            // Up from the first row wraps round to the last rows; three presses reach row 9, whose
            // second row, "Hệ thống", is the settings.
            for (int i = 0; i < 3; i++) {
                Emulator.press(GameScreen2.getInstance().keyUpArrow);
            }
            Emulator.press(GameScreen2.getInstance().keyFire);
            Emulator.press(GameScreen2.getInstance().keyDownArrow);
            Emulator.press(GameScreen2.getInstance().keyFire);
            assertTrue(Emulator.waitFor(new Emulator.Condition() {
                public boolean holds() {
                    GameScene layer = GameScreen2.getInstance().statusLayer;
                    return layer instanceof BattleUi && ((BattleUi) layer).mode == 60;
                }
            }, 5000));
            assertEquals("Hệ thống", BattleUi.getInstance().title);
            assertEquals(null, GameScreen2.getInstance().overlayLayer);
            // Row 1 is world chat: right turns it off, fire saves, sends 0x7007 and closes the screen.
            byte[] before = Emulator.server.lastRequest(NetworkSender.SETTINGS);
            Emulator.press(GameScreen2.getInstance().keyDownArrow);
            Emulator.press(GameScreen2.getInstance().keyRightArrow);
            Emulator.press(GameScreen2.getInstance().keyFire);
            byte[] body = Emulator.nextRequest(NetworkSender.SETTINGS, before);
            assertEquals(0, body[5]);
            assertEquals(false, ClientConfig.worldChatEnabled);
            assertEquals(false, GameScreen2.getInstance().statusLayer instanceof BattleUi && BattleUi.getInstance().mode == 60);
        } finally {
            ClientConfig.worldChatEnabled = true;
            ClientConfig.saveSettings();
            SceneManager.getInstance().removeLayer(4);
            SceneManager.getInstance().removeLayer(3);
        }
    }
}
