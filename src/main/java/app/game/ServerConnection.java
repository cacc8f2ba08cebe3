/*
 * Holds connection state as a lazily created singleton and sends packets through a shared static
 * buffer. A caller gets a stream from beginPacket, which writes a four-byte header, then writes
 * the body. A flush method then passes the bytes to DataStore.save, resets the buffer and marks
 * sending. connect builds the Pane through PanelFactory, and onDisconnected disables it and
 * switches to message screen 7. ReceiveThread drives the reconnect and disconnect paths through
 * the flags kept here. The static block runs initStatics when the class loads, and clearStatics
 * sets those fields back to null or zero.
 */
package app.game;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.io.HttpConnection;

public class ServerConnection {

	public Pane connection;

	static {
		Static.regClass(11);
		initStatics();
	}

	/**
	 * Set by ReceiveThread after an early read failure; cleared by clearData.
	 */
	boolean retryFlag;

	public static boolean enabled;

	public boolean paused;

	public long receivedBytes;

	/**
	 * Defaults to 6000 in the constructor.
	 */
	public short timeoutMillis;

	public static ServerConnection instance;

	public static ByteArrayOutputStream outBuffer;

	public static DataOutputStream outStream;

	public boolean autoReconnect;

	public static String lastUrl;

	public static Vector pendingTasks;

	/**
	 * Set to true by every flush that sends, and set back to false by disconnect, by connect and
	 * by failures in ReceiveThread.
	 */
	public boolean sending;

	public boolean closing;

	/**
	 * Counts null reads in ReceiveThread; it is a byte, so large counts wrap.
	 */
	public byte missedCount;

	public long sentBytes;

	private static HttpConnection httpConn;

	private static DataInputStream inStream;

	public short pendingCount;

	/**
	 * Decides whether a failure in ReceiveThread calls handleReconnect or onDisconnected.
	 */
	public boolean loginPending;

	public boolean suspended;

	public static String hostName;

	/**
	 * handleReconnect acts only while this is set, and always clears it.
	 */
	public boolean pendingAction;

	byte[] cachedData;

	byte connType;

	private ServerConnection() {
		this.sentBytes = 0;
		this.receivedBytes = 0;
		this.timeoutMillis = 6000;
		this.loginPending = false;
		this.pendingAction = false;
		outBuffer = new ByteArrayOutputStream();
		outStream = new DataOutputStream(outBuffer);
	}

	public static ServerConnection getInstance() {
		if (instance == null) {
			instance = new ServerConnection();
		}
		return instance;
	}

	/**
	 * After release, the next getInstance builds a fresh instance, whose constructor recreates the
	 * static buffer and stream.
	 */
	public void release() {
		disconnect(this.connection);
		outBuffer = null;
		outStream = null;
		instance = null;
	}

	public void connect(byte type, String host) {
		// Stored data is cleared before the new pane is built, so cachedData loaded later comes
		// from this connection.
		DataStore.clear();
		if (this.connection != null) {
			this.connection = null;
		}
		this.connection = PanelFactory.createPanel(type, host);
		this.connType = type;
		this.sending = false;
		// A pane that is not ready is enabled and reset right away.
		if (!this.connection.isReady()) {
			this.connection.setEnabled(true);
			this.connection.reset();
		}
	}

	public void loadData() {
		try {
			this.cachedData = DataStore.load(this.connType);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void clearData() {
		this.cachedData = null;
		this.retryFlag = false;
	}

	public void disconnect(Pane pane) {
		pane.setEnabled(false);
		this.sending = false;
		this.closing = false;
	}

	public void onDisconnected(Pane pane) {
		disconnect(pane);
		Input.getInstance().setActive(false);
		// When offsetX is 1, the 1003 message is always shown, whatever screen is active.
		if (GameConfig.offsetX == 1) {
			ScreenManager.getInstance().setScreen((byte) 7);
			TradeScreen.getInstance().openMessage((byte) 7,
					"\u0110\u00e3 b\u1ecb ng\u1eaft k\u1ebft n\u1ed1i v\u1edbi m\u00e1y ch\u1ee7 (1003)", (byte) 2);
		} else {
			// Outside a game, the quest step and dispatcher are reset, but a message appears only
			// on screen states 4 or 9; a null main screen falls through to the 1005 message.
			if (MainScreen.getInstance() != null && !MainScreen.getInstance().inGame) {
				GameConfig.questStep = 1;
				ActionDispatcher.getInstance().active = false;
				if (MainScreen.getInstance() != null && (MainScreen.getInstance().screenState == 4
						|| MainScreen.getInstance().screenState == 9)) {
					ScreenManager.getInstance().setScreen((byte) 7);
					TradeScreen.getInstance().openMessage((byte) 7,
							"Kh\u00f4ng th\u1ec3 k\u1ebft n\u1ed1i v\u1edbi m\u00e1y ch\u1ee7 (1004)", (byte) 2);
				}
			} else {
				ScreenManager.getInstance().setScreen((byte) 7);
				TradeScreen.getInstance().openMessage((byte) 7,
						"\u0110\u00e3 b\u1ecb ng\u1eaft k\u1ebft n\u1ed1i v\u1edbi m\u00e1y ch\u1ee7 (1005)", (byte) 2);
			}
		}
	}

	/**
	 * Because DataOutputStream writes shorts big-endian, beginPacket(5120) leaves the bytes 00 00
	 * 14 00 in the buffer; it returns null if writing fails.
	 */
	public static DataOutputStream beginPacket(short packetType) {
		try {
			outBuffer.reset();
			outStream.writeShort((short) 0);
			outStream.writeShort(packetType);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		return outStream;
	}

	public void flushUnlessPaused() {
		// While paused or suspended, nothing is saved and the buffer keeps its bytes until the
		// next beginPacket resets it.
		if (this.paused || this.suspended) {
			return;
		}
		try {
			outBuffer.flush();
		} catch (IOException e) {
			e.printStackTrace();
		}
		byte[] payload = outBuffer.toByteArray();
		DataStore.save(payload);
		outBuffer.reset();
		this.sending = true;
		this.pendingCount = 0;
	}

	public void flush() {
		try {
			outBuffer.flush();
		} catch (IOException e) {
			e.printStackTrace();
		}
		byte[] payload = outBuffer.toByteArray();
		DataStore.save(payload);
		outBuffer.reset();
		this.sending = true;
		this.pendingCount = 0;
	}

	/**
	 * Sends only the four-byte header with type 5120, because the buffer is reset by beginPacket
	 * first.
	 */
	public void flushWithHeader() {
		beginPacket((short) 5120);
		try {
			outBuffer.flush();
		} catch (IOException e) {
			e.printStackTrace();
		}
		byte[] payload = outBuffer.toByteArray();
		DataStore.save(payload);
		outBuffer.reset();
		this.sending = true;
		this.pendingCount = 0;
	}

	public static void connectHost(String host) {
		hostName = host;
		new ConnectThread(host).start();
	}

	public static void runAsync(String name, boolean flag) {
		new LoginThread(name, flag).start();
	}


	static int retryCount = 0;
	static int maxRetries = 5;
	private static int attemptCount = 0;

	public void connectAsync(String url, String arg2, String arg3, int timeout) {
		attemptCount = 0;
		Thread thread = new Thread(new ConnectRunnable(this, timeout, url, arg2, arg3));
		thread.start();
	}


	/**
	 * For example, source "a[b]c", start "[" and end "]" gives start index 1 and end index 3, so
	 * the result is "b"; if end is missing, the rest after start is returned.
	 */
	public static String extractBetween(String source, String start, String end) {
		if (source == null || start == null || end == null) {
			return null;
		}
		int startIdx = source.indexOf(start);
		if (startIdx == -1) {
			return null;
		}
		int endIdx = source.indexOf(end, startIdx + start.length());
		if (endIdx == -1) {
			return source.substring(startIdx + start.length());
		}
		return source.substring(startIdx + start.length(), endIdx);
	}

	public void handleReconnect() {
		// The pane is committed before any reconnect decision. The fullscreen flag outranks the
		// muted flag, and each is cleared as it is used.
		this.connection.commit();
		if (this.pendingAction) {
			disconnect(this.connection);
			if (GameState.isFullscreen) {
				GameState.isFullscreen = false;
				this.loginPending = false;
				getInstance().connect((byte) 1,
						"" + GameState.serverIp + GameState.serverPort);
				ActionDispatcher.getInstance().resetState();
			} else if (GameState.isMuted) {
				GameState.isMuted = false;
				this.loginPending = false;
				getInstance().connect((byte) 2, GameState.accountName);
				ActionDispatcher.getInstance().resetState();
			} else {
				onDisconnected(this.connection);
			}
		}
		this.pendingAction = false;
	}

	/**
	 * Pre-increments, so the first call after connectAsync resets the counter returns 1.
	 */
	static int nextAttempt() {
		return ++attemptCount;
	}

	static int getAttemptCount() {
		return attemptCount;
	}

	static int setAttemptCount(int value) {
		attemptCount = value;
		return value;
	}

	static HttpConnection setHttpConnection(HttpConnection conn) {
		httpConn = conn;
		return conn;
	}

	static HttpConnection getHttpConnection() {
		return httpConn;
	}

	static DataInputStream setInputStream(DataInputStream stream) {
		inStream = stream;
		return stream;
	}

	static DataInputStream getInputStream() {
		return inStream;
	}

	public static void clearStatics() {
		instance = null;
		pendingTasks = null;
		outBuffer = null;
		outStream = null;
		httpConn = null;
		inStream = null;
		lastUrl = null;
		hostName = null;
		retryCount = 0;
		// Unlike initStatics, this leaves maxRetries at 0, hostName null and pendingTasks null.
		maxRetries = 0;
		enabled = false;
		attemptCount = 0;
	}

	public static void initStatics() {
		pendingTasks = new Vector(1, 1);
		httpConn = null;
		inStream = null;
		lastUrl = null;
		hostName = "";
		retryCount = 0;
		maxRetries = 5;
		enabled = true;
		attemptCount = 0;
	}
}
