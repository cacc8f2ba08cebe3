package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Vector;

import javax.microedition.rms.RecordEnumeration;

/**
 * The player's settings, kept in the record store through SaveStore: the saved account, the
 * server and character slot last used, the session id, the ten options of the settings page,
 * the quick phrases and the coin mall catalogue. Each group is one record in its own store.
 */
public class ClientConfig {
    // Saved account
    public static String savedAccount;
    public static String savedPassword;
    public static boolean autoLogin;
    public static boolean hasSavedLogin;

    // Server
    public static short lastServerId;
    public static byte lastServerIndex;
    public static boolean useHttp;
    public static String sessionId;

    // The ten options of the settings page, in the order it saves them (the four chat channels,
    // weather and shown players are the play options of the same names below)
    public static byte levelStep;
    /** "Hiển thị NV": the labels the map draws over units (UiStrings.columnNames; 4 the hp bar, noNameLayer none). */
    public static byte modeIndex;
    public static byte chatLines;
    public static boolean hintsOn;

    // Label pairs: [2k] is the label of a phrase and [2k + 1] its text
    public static String[] quickPhrases;

    // Play options
    public static byte displayMode;
    public static byte mode;
    public static boolean enabled;
    /** The label mode that draws no label: "Không có màn hình", the last of UiStrings.columnNames. */
    public static byte noNameLayer;
    public static boolean showAll;
    public static boolean showAllPlayers;
    public static boolean showStatus;
    public static boolean autoBattle;
    public static boolean smartMove;
    public static boolean syncSelection;
    public static boolean resetOnPrompt;
    public static boolean skipConfirm;
    public static boolean skipTips;
    public static boolean playerSelectEnabled;
    public static boolean acceptRequests;
    public static boolean acceptTeamInvites;
    public static boolean worldChatEnabled;
    public static boolean privateChatEnabled;
    public static boolean tradeEnabled;
    public static boolean duelEnabled;
    public static boolean businessTag;

    /**
     * The store that saveShop writes to, chosen by openStore.
     */
    private static String storeName;

    static {
        Static.regClass(14);
        cinitclone();
    }

    public ClientConfig() {
    }

    /**
     * Reads the first record of a store, or null when the store is empty or cannot be read.
     */
    private static byte[] readStore(String name) {
        byte[] data = null;
        if (SaveStore.openStore(name)) {
            try {
                if (SaveStore.store.getNumRecords() > 0) {
                    RecordEnumeration records = SaveStore.store.enumerateRecords(null, null, false);
                    data = records.nextRecord();
                    records.destroy();
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                try {
                    SaveStore.store.closeRecordStore();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return data;
    }

    /**
     * Replaces the store's content with one record.
     */
    private static void writeStore(String name, ByteArrayOutputStream bytes) {
        SaveStore.deleteStore(name);
        SaveStore.saveRecord(name, bytes.toByteArray());
    }

    public static void loadAccount() {
        byte[] data = readStore("account");
        if (data == null) {
            return;
        }
        try {
            DataInputStream in = new DataInputStream(new ByteArrayInputStream(data));
            savedAccount = in.readUTF();
            savedPassword = in.readUTF();
            autoLogin = in.readBoolean();
            hasSavedLogin = in.readBoolean();
            // An empty account is kept as null, so callers can test for a saved account.
            if (savedAccount.equals("")) {
                savedAccount = null;
                savedPassword = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static void saveAccount() {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bytes);
            out.writeUTF(savedAccount == null ? "" : savedAccount);
            out.writeUTF(savedPassword == null ? "" : savedPassword);
            out.writeBoolean(autoLogin);
            out.writeBoolean(hasSavedLogin);
            writeStore("account", bytes);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Saves the account. The password is kept only when remember is set.
     */
    public static void loginWith(String account, String password, boolean remember) {
        savedAccount = account;
        savedPassword = remember ? password : "";
        hasSavedLogin = remember;
        saveAccount();
    }

    public static void setAutoLogin(boolean auto) {
        autoLogin = auto;
        saveAccount();
    }

    public static void loadServerSettings() {
        byte[] data = readStore("server");
        if (data == null) {
            return;
        }
        try {
            DataInputStream in = new DataInputStream(new ByteArrayInputStream(data));
            lastServerIndex = in.readByte();
            useHttp = in.readBoolean();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Remembers the character slot last entered.
     */
    public static void setLastServer(byte index) {
        lastServerIndex = index;
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bytes);
            out.writeByte(lastServerIndex);
            out.writeBoolean(useHttp);
            writeStore("server", bytes);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * lastServerId stays -1 when no server was saved.
     */
    public static void loadLastServer() {
        byte[] data = readStore("serverid");
        if (data == null) {
            return;
        }
        try {
            lastServerId = new DataInputStream(new ByteArrayInputStream(data)).readShort();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void setServerId(short id) {
        lastServerId = id;
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            new DataOutputStream(bytes).writeShort(id);
            writeStore("serverid", bytes);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * sessionId stays null when none was saved.
     */
    public static void loadSession() {
        byte[] data = readStore("session");
        if (data == null) {
            return;
        }
        try {
            sessionId = new DataInputStream(new ByteArrayInputStream(data)).readUTF();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void setSessionId(String id) {
        sessionId = id;
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            new DataOutputStream(bytes).writeUTF(id);
            writeStore("session", bytes);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The options are stored as the settings page hands them to reset: 0 for on and 1 for off,
     * numbers as they are. A code of -1 leaves the option at its default.
     */
    public static void loadOptions() {
        byte[] data = readStore("settings");
        if (data == null || data.length < 10) {
            return;
        }
        applyCodes(data);
    }

    private static void applyCodes(byte[] c) {
        if (c[0] != -1) worldChatEnabled = c[0] == 0;
        if (c[1] != -1) privateChatEnabled = c[1] == 0;
        if (c[2] != -1) tradeEnabled = c[2] == 0;
        if (c[3] != -1) duelEnabled = c[3] == 0;
        if (c[4] != -1) enabled = c[4] == 0;
        // "Block players" is inverted against showAllPlayers: showing all gives 1.
        if (c[5] != -1) showAllPlayers = c[5] == 1;
        if (c[6] != -1) levelStep = c[6];
        if (c[7] != -1) modeIndex = c[7];
        if (c[8] != -1) chatLines = c[8];
        if (c[9] != -1) hintsOn = c[9] == 0;
    }

    /**
     * Applies the ten option codes and writes the options as they then stand. A code of -1
     * leaves that option as it is (the exit to the home page passes ten of them), so it is kept
     * for the next start too.
     */
    public static void reset(byte sound, byte music, byte vibration, byte notify, byte shadow, byte fullScreen, byte level, byte modeCode, byte text, byte hints) {
        applyCodes(new byte[] {sound, music, vibration, notify, shadow, fullScreen, level, modeCode, text, hints});
        SaveStore.deleteStore("settings");
        SaveStore.saveRecord("settings", new byte[] {(byte) (worldChatEnabled ? 0 : 1), (byte) (privateChatEnabled ? 0 : 1), (byte) (tradeEnabled ? 0 : 1), (byte) (duelEnabled ? 0 : 1), (byte) (enabled ? 0 : 1), (byte) (showAllPlayers ? 1 : 0), levelStep, modeIndex, chatLines, (byte) (hintsOn ? 0 : 1)});
    }

    public static void saveSettings() {
        reset((byte) -1, (byte) -1, (byte) -1, (byte) -1, (byte) -1, (byte) -1, (byte) -1, (byte) -1, (byte) -1, (byte) -1);
    }

    public static void openStore(String name) {
        storeName = name;
    }

    /**
     * Writes the coin mall list to the store chosen by openStore. The items of each shop are in
     * the store named after the shop.
     */
    public static void saveShop(short version, String notice, String[] names, byte[] sizes, Vector tabs) {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bytes);
            out.writeShort(version);
            out.writeUTF(notice == null ? "" : notice);
            int count = names == null ? 0 : names.length;
            out.writeByte(count);
            for (int i = 0; i < count; i++) {
                out.writeUTF(names[i]);
                out.writeByte(sizes[i]);
            }
            int tabCount = tabs == null ? 0 : tabs.size();
            out.writeByte(tabCount);
            for (int i = 0; i < tabCount; i++) {
                String[] tab = (String[]) tabs.elementAt(i);
                out.writeUTF(tab[0]);
                out.writeUTF(tab[1]);
            }
            writeStore(storeName, bytes);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads the coin mall list back into GameState.
     */
    public static void loadRecords() {
        byte[] data = readStore("XJMALL");
        if (data != null) {
            try {
                DataInputStream in = new DataInputStream(new ByteArrayInputStream(data));
                GameState.pendingCount = in.readShort();
                GameState.serverName = in.readUTF();
                int count = in.readByte();
                if (count > 0) {
                    GameState.tokens = new String[count];
                    GameState.keyBytes = new byte[count];
                    for (int i = 0; i < count; i++) {
                        GameState.tokens[i] = in.readUTF();
                        GameState.keyBytes[i] = in.readByte();
                    }
                }
                int tabCount = in.readByte();
                GameState.pool = new Vector(1, 1);
                for (int i = 0; i < tabCount; i++) {
                    String[] tab = new String[2];
                    tab[0] = in.readUTF();
                    tab[1] = in.readUTF();
                    GameState.pool.addElement(tab);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public static void cinitclone() {
        savedAccount = null;
        savedPassword = null;
        autoLogin = false;
        hasSavedLogin = false;
        lastServerId = -1;
        lastServerIndex = 0;
        useHttp = false;
        sessionId = null;
        levelStep = 0;
        modeIndex = 0;
        chatLines = 4;
        hintsOn = true;
        quickPhrases = null;
        displayMode = 0;
        mode = 0;
        enabled = true;
        noNameLayer = 5;
        showAll = true;
        showAllPlayers = true;
        showStatus = false;
        autoBattle = false;
        smartMove = false;
        syncSelection = false;
        resetOnPrompt = false;
        skipConfirm = false;
        skipTips = false;
        playerSelectEnabled = true;
        acceptRequests = true;
        acceptTeamInvites = true;
        worldChatEnabled = true;
        privateChatEnabled = true;
        tradeEnabled = true;
        duelEnabled = true;
        businessTag = false;
        storeName = null;
    }

    public static void clears() {
        savedAccount = null;
        savedPassword = null;
        sessionId = null;
        quickPhrases = null;
        storeName = null;
    }
}
