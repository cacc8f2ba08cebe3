/*
 * Keeps one shared client link and its outgoing packet buffer, and reacts when that link drops. A
 * caller starts a packet with beginPacket, writes fields to the returned stream, then a send
 * method passes the bytes to PacketIO.save, clears the buffer and sets waiting. connect builds a
 * Connection through ScreenFactory for a link type and address, and readData later loads bytes for
 * that same type. The buffer, its stream, the HTTP connection, input stream and attempt counter
 * are static and shared by every caller; the private constructor creates the buffer, so
 * getInstance must run before beginPacket.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.io.HttpConnection;

public class ConnectionManager {

    /**
     * Created lazily by getInstance and nulled again by release and clearStatics.
     */
    public static ConnectionManager instance;
    /**
     * Reached only through the static get and set pairs below, each setter returning what it
     * stored so a caller can assign and use it in one expression.
     */
    private static HttpConnection httpConnection;
    private static DataInputStream inputStream;
    public static String serverHost = null;
    public static String serverUrl = "";
    public static boolean enabled = true;
    public Connection connection;
    public long startTime = 0;
    public long byteCount = 0;
    public boolean reconnecting;
    public boolean retryOnClose = false;
    public boolean flushPending = false;
    public boolean waiting;
    public boolean closing;
    public boolean paused;
    public boolean busy;
    public short timeout = 6000;
    public short packetCount;
    public byte idleCount;
    boolean retryLater;
    /**
     * The type last passed to connect, so readData loads from the same kind of link that was
     * opened.
     */
    byte linkType;
    byte[] receivedData;
    public boolean useProxy;
    public static Vector pendingMessages;
    public static ByteArrayOutputStream buffer;
    public static DataOutputStream output;
    static int retryCount = 0;
    static int maxRetries = 5;
    /**
     * Reset by openConnection and initStatics and raised by incrementAttempts.
     */
    private static int attempts = 0;

    static {
        // Runs once at class load, so the static defaults hold before any instance exists.
        Static.regClass(11);
        initStatics();
    }

    /**
     * Because buffer and output are static, each new instance replaces the ones every caller
     * writes to.
     */
    private ConnectionManager() {
        buffer = new ByteArrayOutputStream();
        output = new DataOutputStream(buffer);
    }

    public static ConnectionManager getInstance() {
        if (instance == null) {
            instance = new ConnectionManager();
        }
        return instance;
    }

    /**
     * connection must be set, since disconnect dereferences it; afterwards beginPacket returns
     * null until getInstance builds a new instance.
     */
    public void release() {
        this.disconnect(this.connection);
        buffer = null;
        output = null;
        instance = null;
    }

    public void connect(byte n, String url) {
        // The old connection is only dropped, not disconnected, and PacketIO is reset before the
        // new one is made.
        PacketIO.reset();
        if (this.connection != null) {
            this.connection = null;
        }
        this.connection = ScreenFactory.createScreen(n, url);
        this.linkType = n;
        this.waiting = false;
        // The connected flag is set before connect() runs and only for a link not already
        // connected.
        if (!this.connection.isConnected()) {
            this.connection.setConnected(true);
            this.connection.connect();
        }
    }

    public void readData() {
        try {
            // If load throws, the assignment is skipped and receivedData keeps its previous value.
            this.receivedData = PacketIO.load(this.linkType);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void clearData() {
        this.receivedData = null;
        this.retryLater = false;
    }

    /**
     * Only clears flags; the link's own disconnect() is called separately by handlePending and
     * ReaderThread.
     */
    public void disconnect(Connection conn) {
        conn.setConnected(false);
        this.waiting = false;
        this.busy = false;
    }

    public void onConnectionLost(Connection conn) {
        this.disconnect(conn);
        GameScreen2.getInstance().setPanelVisible(false);
        // With offsetX at 1 the 1003 message always shows; otherwise a missing or loading
        // StartScreen shows 1005 and returns before vipLevel or the sender change, and 1004
        // appears only for mode 4 or 9.
        if (GameConfig.offsetX == 1) {
            SceneManager.getInstance().showLayer((byte) 7);
            TradeScreen.getInstance().openMessage((byte) 7, "Đã bị ngắt kết nối với máy chủ (1003)", (byte) 2);
        } else {
            if (StartScreen.getInstance() == null || StartScreen.getInstance().loading) {
                SceneManager.getInstance().showLayer((byte) 7);
                TradeScreen.getInstance().openMessage((byte) 7, "Đã bị ngắt kết nối với máy chủ (1005)", (byte) 2);
                return;
            }
            GameConfig.vipLevel = 1;
            NetworkSender.getInstance().active = false;
            if (StartScreen.getInstance() != null && (StartScreen.getInstance().currentMode == 4 || StartScreen.getInstance().currentMode == 9)) {
                SceneManager.getInstance().showLayer((byte) 7);
                TradeScreen.getInstance().openMessage((byte) 7, "Không thể kết nối với máy chủ (1004)", (byte) 2);
            }
        }
    }

    // Writes a zero placeholder short followed by the command id.
    public static DataOutputStream beginPacket(short n) {
        // Resetting drops any unsent bytes, so a packet must be sent before the next begins;
        // command 5 gives 00 00 00 05 ahead of any field, and an exception such as a nulled buffer
        // yields null.
        try {
            buffer.reset();
            output.writeShort(0);
            output.writeShort(n);
            return output;
        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }

    public void sendIfReady() {
        // While paused or closing the bytes stay buffered and go out with a later send unless
        // beginPacket resets them first.
        if (this.paused || this.closing) {
            return;
        }
        try {
            buffer.flush();
        } catch (IOException e) {
            e.printStackTrace();
        }
        PacketIO.save(buffer.toByteArray());
        buffer.reset();
        this.waiting = true;
        this.packetCount = 0;
    }

    /**
     * Same steps as sendIfReady without the paused and closing check.
     */
    public void sendBuffered() {
        try {
            buffer.flush();
        } catch (IOException e) {
            e.printStackTrace();
        }
        PacketIO.save(buffer.toByteArray());
        buffer.reset();
        this.waiting = true;
        this.packetCount = 0;
    }

    public void sendEmptyPacket() {
        // beginPacket resets the buffer, so any half-written packet is discarded and only the four
        // header bytes are sent.
        beginPacket(NetworkSender.KEEP_ALIVE);
        try {
            buffer.flush();
        } catch (IOException e) {
            e.printStackTrace();
        }
        PacketIO.save(buffer.toByteArray());
        buffer.reset();
        this.waiting = true;
        this.packetCount = 0;
    }

    /**
     * When flushPending is set, the current link is dropped. It then reconnects the way the 751
     * reply connected, over HTTP to the address and context or else over the socket URL, or else
     * treats the link as lost. The flag is always cleared on exit.
     */
    public void handlePending() {
        // Runs before the flag check, so the current link's disconnect happens on every call.
        this.connection.disconnect();
        if (this.flushPending) {
            this.disconnect(this.connection);
            // firstRun wins over reloadFlag; each flag and retryOnClose are cleared first, so a
            // failure on the new link reaches onConnectionLost through ReaderThread rather than
            // coming back here.
            if (GameState.firstRun) {
                GameState.firstRun = false;
                this.retryOnClose = false;
                // Address and context are joined with no separator, as the 751 reply joins them.
                getInstance().connect((byte) 1, GameState.tagC + GameState.tagB);
                NetworkSender.getInstance().resume();
            } else if (GameState.reloadFlag) {
                GameState.reloadFlag = false;
                this.retryOnClose = false;
                getInstance().connect((byte) 2, GameState.tagA);
                NetworkSender.getInstance().resume();
            } else {
                this.onConnectionLost(this.connection);
            }
        }
        this.flushPending = false;
    }

    public static void connectToServer(String url) {
        // Stored before the thread starts, so serverUrl already holds the address while it runs.
        ConnectionManager.serverUrl = url;
        new NetworkThread(url).start();
    }

    public static void startAuthTask(String accessToken, boolean noAgg) {
        new AuthThread(accessToken, noAgg).start();
    }

    public void openConnection(String code, String codeVerifier, String codeChallenge, int retries) {
        // The counter is static, so every task started here shares and restarts it.
        ConnectionManager.attempts = 0;
        new Thread(new OpenConnectionTask(this, retries, code, codeVerifier, codeChallenge)).start();
    }

    /**
     * With source "a=1;b=2", start "a=" and end ";" the start sits at 0, the end search from 2
     * finds 3, and "1" is returned; with no end marker, "a=12" gives "12"; a null argument or
     * missing start marker gives null.
     */
    public static String substringBetween(String source, String str2, String str3) {
        if (source == null || str2 == null || str3 == null) {
            return null;
        }
        int t = source.indexOf(str2);
        if (t == -1) {
            return null;
        }
        // The end search begins after the start marker, so an earlier end marker is ignored.
        int vt = source.indexOf(str3, source.indexOf(str2) + str2.length());
        if (vt != -1) {
            source = source.substring(t + str2.length(), vt);
            return source;
        }
        source = source.substring(t + str2.length());
        return source;
    }

    static HttpConnection setHttpConnection(HttpConnection httpConnection) {
        ConnectionManager.httpConnection = httpConnection;
        return httpConnection;
    }

    static HttpConnection getHttpConnection() {
        return ConnectionManager.httpConnection;
    }

    static DataInputStream setInputStream(DataInputStream inputStream) {
        ConnectionManager.inputStream = inputStream;
        return inputStream;
    }

    static DataInputStream getInputStream() {
        return ConnectionManager.inputStream;
    }

    static int incrementAttempts() {
        // Pre-increment, so the raised value is returned.
        return ++ConnectionManager.attempts;
    }

    static int getAttempts() {
        return ConnectionManager.attempts;
    }

    static int setAttempts(int n) {
        ConnectionManager.attempts = n;
        return n;
    }

    public static void initStatics() {
        // Starts with capacity 1 and grows by 1; instance and buffer are left untouched here.
        pendingMessages = new Vector(1, 1);
        httpConnection = null;
        inputStream = null;
        serverHost = null;
        serverUrl = "";
        retryCount = 0;
        maxRetries = 5;
        enabled = true;
        attempts = 0;
    }

    public static void clearStatics() {
        // Unlike initStatics this leaves maxRetries at 0 and enabled false.
        instance = null;
        pendingMessages = null;
        buffer = null;
        output = null;
        httpConnection = null;
        inputStream = null;
        serverHost = null;
        serverUrl = null;
        retryCount = 0;
        maxRetries = 0;
        enabled = false;
        attempts = 0;
    }
}
