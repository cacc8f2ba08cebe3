/*
 * Checks that the options and the login kept by ClientConfig survive a round trip through the
 * record store: each test changes the static fields, writes them, overwrites memory and reads them
 * back with loadOptions or loadAccount. keep and putBack copy every field touched before and after
 * each test, so the tests can run in any order and leave the emulator's store as they found it.
 */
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
    /**
     * Copies of the static fields, taken before each test and written back after it.
     */
    private boolean sound, privateChat, fullScreen, hints;
    private byte level, chat;
    private String account, password;
    private boolean auto, remember;

    @BeforeClass
    public static void startGame() throws Exception {
        Emulator.start();
    }

    @Before
    public void keep() {
        sound = ClientConfig.worldChatEnabled;
        privateChat = ClientConfig.privateChatEnabled;
        fullScreen = ClientConfig.showAllPlayers;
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
        ClientConfig.worldChatEnabled = sound;
        ClientConfig.privateChatEnabled = privateChat;
        ClientConfig.showAllPlayers = fullScreen;
        ClientConfig.hintsOn = hints;
        ClientConfig.levelStep = level;
        ClientConfig.chatLines = chat;
        ClientConfig.saveSettings();
        // With remember false the password is not kept (see the last test), so after loginWith the
        // saved password is put back in memory directly.
        ClientConfig.loginWith(account, password, remember);
        ClientConfig.setAutoLogin(auto);
        ClientConfig.savedPassword = password;
    }

    @Test
    public void settingsPageRowsComeBackOnTheNextStart() {
        // Screen 60 hands reset each row's index: 0 for on, 1 for off, all players shown is 1.
        ClientConfig.reset((byte) 1, (byte) 0, (byte) 0, (byte) 0, (byte) 0, (byte) 1, (byte) 2, (byte) 0, (byte) 3, (byte) 1);
        // The asserted values are those loadOptions reads, so each row must have reached the store
        // through reset.
        ClientConfig.loadOptions();
        assertFalse(ClientConfig.worldChatEnabled);
        assertTrue(ClientConfig.privateChatEnabled);
        assertTrue(ClientConfig.showAllPlayers);
        assertEquals(2, ClientConfig.levelStep);
        assertEquals(3, ClientConfig.chatLines);
        assertFalse(ClientConfig.hintsOn);
    }

    @Test
    public void optionsSavedOnEnteringCharacterSelectComeBack() {
        ClientConfig.worldChatEnabled = false;
        ClientConfig.showAllPlayers = true;
        ClientConfig.levelStep = 1;
        ClientConfig.saveSettings();
        // The fields are overwritten after saving, so only a read from the store can bring back
        // false, true and 1.
        ClientConfig.worldChatEnabled = true;
        ClientConfig.showAllPlayers = false;
        ClientConfig.levelStep = 0;
        ClientConfig.loadOptions();
        assertFalse(ClientConfig.worldChatEnabled);
        assertTrue(ClientConfig.showAllPlayers);
        assertEquals(1, ClientConfig.levelStep);
    }

    @Test
    public void quittingToTheWebsiteKeepsEveryOptionForTheNextStart() {
        ClientConfig.worldChatEnabled = false;
        // chatLines 2 is only set in memory, never saved, so getting 2 back shows that reset with
        // every code -1 writes the current values.
        ClientConfig.chatLines = 2;
        // Dialog 15's yes passes ten codes of -1, then ends the program.
        ClientConfig.reset((byte) -1, (byte) -1, (byte) -1, (byte) -1, (byte) -1, (byte) -1, (byte) -1, (byte) -1, (byte) -1, (byte) -1);
        // The next start begins from the defaults and reads the store.
        ClientConfig.worldChatEnabled = true;
        ClientConfig.chatLines = 4;
        ClientConfig.loadOptions();
        assertFalse(ClientConfig.worldChatEnabled);
        assertEquals(2, ClientConfig.chatLines);
    }

    @Test
    public void accountIsKeptButThePasswordOnlyWhenRemembered() {
        // Remember is false: the account and the auto-login flag come back, the password comes
        // back empty and hasSavedLogin stays false.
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
