package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/** Settings and account kept in the record store, read back the way the start screen's init does. */
public class ClientConfigTest {
    private boolean sound, fullScreen, hints;
    private byte level, chat;
    private String account, password;
    private boolean auto, remember;

    @BeforeClass
    public static void startGame() throws Exception {
        Emulator.start();
    }

    @Before
    public void keep() {
        sound = ClientConfig.soundOn;
        fullScreen = ClientConfig.fullScreenOn;
        hints = ClientConfig.hintsOn;
        level = ClientConfig.levelStep;
        chat = ClientConfig.chatLines;
        account = ClientConfig.savedAccount;
        password = ClientConfig.savedPassword;
        auto = ClientConfig.autoLogin;
        remember = ClientConfig.hasSavedLogin;
    }

    @After
    public void putBack() {
        ClientConfig.soundOn = sound;
        ClientConfig.fullScreenOn = fullScreen;
        ClientConfig.hintsOn = hints;
        ClientConfig.levelStep = level;
        ClientConfig.chatLines = chat;
        ClientConfig.saveSettings();
        ClientConfig.loginWith(account, password, remember);
        ClientConfig.setAutoLogin(auto);
        ClientConfig.savedPassword = password;
    }

    @Test
    public void settingsPageRowsComeBackOnTheNextStart() {
        // Screen 60 hands reset each row's index: 0 for on, 1 for off, full screen on is 1.
        ClientConfig.reset((byte) 1, (byte) 0, (byte) 0, (byte) 0, (byte) 0, (byte) 1, (byte) 2, (byte) 0, (byte) 3, (byte) 1);
        ClientConfig.loadOptions();
        assertFalse(ClientConfig.soundOn);
        assertTrue(ClientConfig.musicOn);
        assertTrue(ClientConfig.fullScreenOn);
        assertEquals(2, ClientConfig.levelStep);
        assertEquals(3, ClientConfig.chatLines);
        assertFalse(ClientConfig.hintsOn);
    }

    @Test
    public void optionsSavedOnEnteringCharacterSelectComeBack() {
        ClientConfig.soundOn = false;
        ClientConfig.fullScreenOn = true;
        ClientConfig.levelStep = 1;
        ClientConfig.saveSettings();
        ClientConfig.soundOn = true;
        ClientConfig.fullScreenOn = false;
        ClientConfig.levelStep = 0;
        ClientConfig.loadOptions();
        assertFalse(ClientConfig.soundOn);
        assertTrue(ClientConfig.fullScreenOn);
        assertEquals(1, ClientConfig.levelStep);
    }

    @Test
    public void quittingToTheWebsiteLeavesEveryOptionAsItIs() {
        ClientConfig.reset((byte) -1, (byte) -1, (byte) -1, (byte) -1, (byte) -1, (byte) -1, (byte) -1, (byte) -1, (byte) -1, (byte) -1);
        ClientConfig.soundOn = false;
        ClientConfig.chatLines = 2;
        ClientConfig.loadOptions();
        assertFalse(ClientConfig.soundOn);
        assertEquals(2, ClientConfig.chatLines);
    }

    @Test
    public void accountIsKeptButThePasswordOnlyWhenRemembered() {
        ClientConfig.loginWith("tester", "secret", false);
        ClientConfig.setAutoLogin(true);
        ClientConfig.savedAccount = null;
        ClientConfig.savedPassword = null;
        ClientConfig.autoLogin = false;
        ClientConfig.loadAccount();
        assertEquals("tester", ClientConfig.savedAccount);
        assertEquals("", ClientConfig.savedPassword);
        assertTrue(ClientConfig.autoLogin);
        assertFalse(ClientConfig.hasSavedLogin);
    }
}
