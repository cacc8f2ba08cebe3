/*
 * Keeps the single shared connection state and a static buffer in which outgoing packets are
 * built. beginPacket resets the buffer and writes a header, callers write the body into the
 * returned stream, and the send methods pass the bytes to DataStore.save and set awaitingResponse.
 * connect builds the active Screen session through SessionFactory; closeSession and onDisconnected
 * shut it down and pick the scene and message to show. Connect and login work runs on separately
 * started threads, and the static accessors expose the HTTP connection, input stream and attempt
 * counter to them.
 */
package game;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.io.HttpConnection;

public class ServerConnection {
    public static String host = null;
    public static String serverUrl = "";
    public static ByteArrayOutputStream buffer;
    public static Vector pendingQueue;
    static int counter;
    private static int attemptCount;
    static int maxRetries;
    public static boolean enabled;
    /**
     * Set to 6000 by the constructor.
     */
    public short port;
    public static ServerConnection instance;
    private static HttpConnection httpConnection;
    private static DataInputStream inputStream;
    /**
     * Replaced by connect; closeSession, release and resumeOrRetry dereference it, so connect must
     * have run first.
     */
    public Screen currentSession;

    public long idleTime;
    public long lastPingTime;
    public boolean paused;
    public boolean online;
    public short packetCount;
    public boolean autoReconnect;
    public boolean retryPending;
    public boolean actionPending;
    byte connectionType;
    byte[] cachedData;
    boolean retryScheduled;
    public boolean awaitingResponse;
    public static DataOutputStream outputStream;
    /**
     * Incremented by the reader thread on each null packet while autoReconnect is off.
     */
    public byte failCount;
    public boolean locked;

    static {
        Static.regClass(11);
        cinitclone();
    }

    /**
     * Each new instance replaces the static buffer and outputStream, so an instance created after
     * release gets fresh ones.
     */
    private ServerConnection() {
        this.idleTime = 0L;
        this.lastPingTime = 0L;
        this.retryPending = false;
        this.actionPending = false;
        this.port = (short)6000;
        buffer = new ByteArrayOutputStream();
        outputStream = new DataOutputStream(buffer);
    }

    public static ServerConnection getInstance() {
        if (instance == null) {
            instance = new ServerConnection();
        }

        return instance;
    }

    /**
     * Afterwards the static buffer is null until getInstance builds a new instance, so beginPacket
     * fails in that window.
     */
    public void release() {
        this.closeSession(this.currentSession);
        buffer = null;
        outputStream = null;
        instance = null;
    }

    /**
     * Stored data is reset before the new session is created, and the type is kept so
     * loadCachedData reads the matching store.
     */
    public void connect(byte type, String url) {
        DataStore.reset();
        if (this.currentSession != null) {
            this.currentSession = null;
        }

        this.currentSession = SessionFactory.createScreen(type, url);
        this.connectionType = type;
        this.awaitingResponse = false;
        // onShow runs only when the new session is not yet active, so it is shown at most once
        // here.
        if (!this.currentSession.isActive()) {
            this.currentSession.setActive(true);
            this.currentSession.onShow();
        }

    }

    public void loadCachedData() {
        try {
            // On failure the error is printed and cachedData keeps its previous value.
            this.cachedData = DataStore.load(this.connectionType);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public void clearCache() {
        this.cachedData = null;
        this.retryScheduled = false;
    }

    public void closeSession(Screen session) {
        session.setActive(false);
        this.awaitingResponse = false;
        this.online = false;
    }

    /**
     * Three outcomes are possible. In playerState 1 a disconnect message is shown. If a login
     * screen exists and is not loading, trading is set to 1 and the dispatcher is deactivated,
     * with a message only when mapState is 4 or 9. Otherwise a disconnect message is shown.
     */
    public void onDisconnected(Screen session) {
        this.closeSession(session);
        GameScreen2.getInstance().setInGame(false);
        if (GameConfig.playerState == 1) {
            SceneManager.getInstance().changeScene((byte)7);
            TradeScreen.getInstance().showMessage((byte)7, "Đã bị ngắt kết nối với máy chủ (1003)", (byte)2);
        } else if (LoginScreen.getInstance() != null && !LoginScreen.getInstance().isLoading) {
            GameConfig.tradeEnabled = 1;
            ActionDispatcher.getInstance().active = false;
            if (LoginScreen.getInstance() != null) {
                if (LoginScreen.getInstance().mapState == 4 || LoginScreen.getInstance().mapState == 9) {
                    SceneManager.getInstance().changeScene((byte)7);
                    TradeScreen.getInstance().showMessage((byte)7, "Không thể kết nối với máy chủ (1004)", (byte)2);
                }
            }
        } else {
            SceneManager.getInstance().changeScene((byte)7);
            TradeScreen.getInstance().showMessage((byte)7, "Đã bị ngắt kết nối với máy chủ (1005)", (byte)2);
        }
    }

    /**
     * The header is two shorts, a zero placeholder then the type, so type 5120 starts the buffer
     * with bytes 00 00 14 00. The shared stream means only one packet can be built at a time; an
     * IOException returns null.
     */
    public static DataOutputStream beginPacket(short packetType) {
        try {
            buffer.reset();
            outputStream.writeShort(0);
            outputStream.writeShort(packetType);
            return outputStream;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * While paused or locked nothing is sent and the buffer keeps its contents.
     */
    public void sendIfReady() {
        if (!this.paused && !this.locked) {
            try {
                buffer.flush();
            } catch (IOException e) {
                e.printStackTrace();
            }

            // The bytes are copied out before reset clears the buffer for the next packet.
            DataStore.save(buffer.toByteArray());
            buffer.reset();

            this.awaitingResponse = true;
            this.packetCount = (short)0;
        }
    }

    public void sendPacket() {
        try {
            buffer.flush();
        } catch (IOException e) {
            e.printStackTrace();
        }

        DataStore.save(buffer.toByteArray());
        buffer.reset();

        this.awaitingResponse = true;
        this.packetCount = (short)0;
    }

    /**
     * Sends a header-only packet of type 5120 with no body.
     */
    public void sendInitialPacket() {
        beginPacket((short)5120);

        try {
            buffer.flush();
        } catch (IOException e) {
            e.printStackTrace();
        }

        DataStore.save(buffer.toByteArray());
        buffer.reset();

        this.awaitingResponse = true;
        this.packetCount = (short)0;
    }

    public static void startConnection(String url) {
        // The URL is recorded before the worker thread starts, so the thread and readers of
        // serverUrl see the same value.
        serverUrl = url;
        ConnectThread worker = new ConnectThread(url);
        worker.start();
    }

    public static void startWorker(String account, boolean autoReconnect) {
        LoginThread worker = new LoginThread(account, autoReconnect);
        worker.start();
    }

    public void connectWithParams(String url, String first, String second, int protocol) {
        // The attempt counter is zeroed before the worker starts, so incrementAttemptCount counts
        // from 1 for this attempt.
        attemptCount = 0;
        (new Thread(new ConnectRunnable(this, protocol, url, first, second))).start();
    }

    /**
     * The end token is searched for only after the start token. For example ("a[b]c", "[", "]")
     * gives "b", "a[bc" gives "bc", and text without "[" gives null.
     */
    public static String extractBetween(String text, String startToken, String endToken) {
        if (text != null && startToken != null && endToken != null) {
            int startIdx = text.indexOf(startToken);
            if (startIdx == -1) {
                return null;
            } else {
                int endIdx = text.indexOf(endToken, startIdx + startToken.length());
                return endIdx != -1 ? text.substring(startIdx + startToken.length(), endIdx) : text.substring(startIdx + startToken.length());
            }
        } else {
            return null;
        }
    }

    public void resumeOrRetry() {
        this.currentSession.onHide();
        // Acts only when an action is pending. The sound flag is tried first and opens session
        // type 1, then the vibrate flag opens type 2. Each flag is cleared when used, so each
        // alternative is tried once before a disconnect.
        if (this.actionPending == true) {
            this.closeSession(this.currentSession);
            if (GameState.isSoundOn) {
                GameState.isSoundOn = false;
                this.retryPending = false;
                getInstance().connect((byte)1, GameState.cpCode + GameState.cpTitle);
                ActionDispatcher.getInstance().refresh();
            } else if (GameState.isVibrateOn) {
                GameState.isVibrateOn = false;
                this.retryPending = false;
                getInstance().connect((byte)2, GameState.cpDesc);
                ActionDispatcher.getInstance().refresh();
            } else {
                this.onDisconnected(this.currentSession);
            }
        }

        // Cleared on every path, so a later call does nothing until the flag is set again.
        this.actionPending = false;
    } // end resumeOrRetry

    // ---- Accessor / helper methods ----

    static HttpConnection setHttpConnection(HttpConnection value) {
        return httpConnection = value;
    }

    static HttpConnection getHttpConnection() {
        return httpConnection;
    }

    static DataInputStream setInputStream(DataInputStream value) {
        return inputStream = value;
    }

    static DataInputStream getInputStream() {
        return inputStream;
    }

    static int incrementAttemptCount() {
        return ++attemptCount;
    }

    static int getAttemptCount() {
        return attemptCount;
    }

    static int setAttemptCount(int value) {
        return attemptCount = value;
    }

    /**
     * Runs from the static initializer and sets maxRetries to 5, enabled to true and an empty
     * pending queue.
     */
    public static void cinitclone() {
        pendingQueue = new Vector(1, 1);
        httpConnection = null;
        inputStream = null;
        host = null;
        serverUrl = "";
        counter = 0;
        maxRetries = 5;
        enabled = true;
        attemptCount = 0;
    }

    /**
     * Unlike cinitclone, this leaves pendingQueue and serverUrl null, maxRetries 0 and enabled
     * false.
     */
    public static void clears() {
        instance = null;
        pendingQueue = null;
        buffer = null;
        outputStream = null;
        httpConnection = null;
        inputStream = null;
        host = null;
        serverUrl = null;
        counter = 0;
        maxRetries = 0;
        enabled = false;
        attemptCount = 0;
    }
}
