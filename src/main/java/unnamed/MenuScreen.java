/*
 * Holds one socket connection and its streams for the program, reached through getInstance. setUrl
 * must run before connect, which opens the socket, resets the shared counter and starts a
 * GameThread and a ReaderThread that both receive this object. Packets are read as a two-byte
 * length followed by that many bytes, while send writes raw bytes. The threads reach counter and
 * inputStream through the static accessors.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;

import javax.microedition.io.SocketConnection;

import javax.microedition.io.Connector;

public class MenuScreen implements Connection {

	private static MenuScreen instance;
	private String url;
	public boolean connected;
	private long lastConnectTime = 0;
	private volatile OutputStream outputStream;// 输出流
	private volatile DataInputStream inputStream;// 输入流
	private GameThread sendThread;
	private ReaderThread receiveThread;
	private SocketConnection socketConn;
	private byte counter;
	private static byte status;

	static {
		Static.regClass(6);
		cinitclone();
	}
	
	public static MenuScreen getInstance() {
		if (instance == null) {
			instance = new MenuScreen();
		}
		return instance;
	}

	public void setUrl(String connectUrl) {
		if (connectUrl != null) {
			if (connectUrl.startsWith("socket://")) {
				url = connectUrl.substring("socket://".length(), connectUrl
						.length());
			} else {
				url = connectUrl;
			}
			url = "socket://" + url;
		}
	}

	public void send(byte[] data) throws IOException {
		outputStream.write(data);
		outputStream.flush();
	}

	/**
	 * The fields are nulled after every close has been attempted.
	 */
	public void closeStreams() {
		try {
			if (outputStream != null) {
				outputStream.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		try {
			if (inputStream != null) {
				inputStream.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		try {
			if (socketConn != null) {
				socketConn.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		outputStream = null;
		inputStream = null;
		socketConn = null;
	}

	public void disconnect() {
		closeStreams();
	}

	/**
	 * Any failure while opening is swallowed, yet both threads still start, possibly with null
	 * streams; connected is not changed here.
	 */
	public void connect() {
		try {
			ConnectionManager.getInstance().startTime = System.currentTimeMillis();
			ConnectionManager.getInstance().byteCount = 0;
			ConnectionManager.getInstance().flushPending = true;

			socketConn = (SocketConnection) Connector.open(url);
			ConnectionManager.getInstance().byteCount = System.currentTimeMillis();

			outputStream = socketConn.openOutputStream();
			inputStream = socketConn.openDataInputStream();
		} catch (Exception ex) {
		}
		sendThread = new GameThread(this);
		receiveThread = new ReaderThread(this);
		counter = 0;
		sendThread.start();
		receiveThread.start();
	}

	/**
	 * The length is masked to 0..65535. If reading the length or the body fails, null is
	 * returned.
	 */
	public byte[] readPacket() {
		int len = 0;
		byte[] data = null;

		if (inputStream == null) {
			return null;
		}
		try {
			len = inputStream.readShort() & 0xFFFF;
		} catch (IOException ex) {
			ex.printStackTrace();
			return null;
		}
		try {
			data = new byte[len];
			inputStream.readFully(data);
		} catch (IOException ex2) {
			ex2.printStackTrace();
			return null;
		}
		return data;
	}

	public boolean isConnected() {
		return connected;
	}

	public void setConnected(boolean connected) {
		this.connected = connected;
	}

	static byte getCounter(MenuScreen screen) {
		return screen.counter;
	}

	static byte setCounter(MenuScreen screen, byte counter) {
		screen.counter = counter;
		return counter;
	}

	// Returns the counter value before incrementing it
	static byte incrementCounter(MenuScreen screen) {
		return screen.counter++;
	}

	static DataInputStream getInputStream(MenuScreen screen) {
		return screen.inputStream;
	}

	// Resets static fields to their initial values
	public static void cinitclone() {
		status = 0;
	}

	public static void clears() {
		instance = null;
		status = 0;
	}

}
