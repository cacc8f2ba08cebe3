/*
 * Manages one socket connection through a shared instance: setText stores the address, onShow
 * opens the connection and its two streams, then starts a GameLoop and a ReaderThread that are
 * each given this object. Incoming data is read through readPacket, which frames every message by
 * a 16-bit length, and outgoing bytes go through send; onHide closes everything. The static
 * helpers expose a small send-state counter and the input stream to code in the same package.
 */
package game;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;

import javax.microedition.io.SocketConnection;

import javax.microedition.io.Connector;

public class SocketLink implements Screen {
	private GameLoop sender;
    private ReaderThread receiver;
	private String url; 
	private volatile OutputStream out;
	private volatile DataInputStream inputStream;
	private SocketConnection conn;
	private static SocketLink instance;
	private long lastActiveTime = 0;
	private byte sendState;
	private static byte flags;
	public boolean connected;
	public static SocketLink getInstance() {
		if (instance == null)
			instance = new SocketLink();
		return instance;
	}
	public void setText(String url) {
		if (url != null) {
			if (url.startsWith("socket://")) {
				this.url = url.substring("socket://".length(), url.length());
			} else {
				this.url = url;
			}
			this.url = "socket://" + this.url;
		}
	}
	/**
	 * out is null before onShow opens it and after closeStreams, so calling send then throws
	 * NullPointerException.
	 */
	public void send(byte[] data) throws IOException {
		out.write(data);
		out.flush();
	}
	/**
	 * Each close sits in its own try, so a failure closing one stream still lets the others close.
	 */
	public void closeStreams() {
		try {
			// Closes each stream that exists.
			if (out != null) {
				out.close();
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
			if (conn != null) {
				conn.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		// Nulling the fields makes readPacket return null at once instead of reading a closed
		// stream.
		out = null;  
		inputStream = null;
		conn = null;
	}
	public void onHide() {
		closeStreams();
	}
	/**
	 * Resets the ServerConnection timers and sets its pending flag before the blocking open, and
	 * resets sendState before the threads start so they begin from state 0.
	 */
	public void onShow() {
		try {
			ServerConnection.getInstance().idleTime = System.currentTimeMillis();
			ServerConnection.getInstance().lastPingTime = 0;
			ServerConnection.getInstance().actionPending = true;
			// lastPingTime stays 0 while the open blocks and gets the current time only once it
			// returns; if the open or either stream open throws, the exception is dropped and the
			// remaining assignments are skipped.
			conn = (SocketConnection) Connector.open(url);
			ServerConnection.getInstance().lastPingTime = System.currentTimeMillis();
			out = conn.openOutputStream();
			inputStream = conn.openDataInputStream();
		} catch(Exception e) {
		}
		// The threads start whether or not the connection opened.
		sender = new GameLoop(this);
		receiver = new ReaderThread(this);
		sendState = 0;
		sender.start();
		receiver.start();  
	}
	// reads one packet prefixed by an unsigned 16-bit length
	public byte[] readPacket() {
		int length = 0;
		byte[] data = null;
		if(inputStream == null)
			return null;
		try {
			// Masking makes the length unsigned, 0 to 65535: bytes 0x80 0x00 read as -32768 and
			// become 32768. A length of 0 yields an empty array.
			length = inputStream.readShort() & 0xffff;  
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
		try {
			// A failed length or body read gives null.
			data = new byte[length];
			inputStream.readFully(data);  
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
		return data;
	}
	
	/**
	 * Reports only the flag stored through setActive; the socket itself is not checked.
	 */
	public boolean isActive() {
		return connected;
	}
	public void setActive(boolean b) {
		connected = b;
	}  
	
	static {
		Static.regClass(6);
		cinitclone();
	}
	public static void cinitclone() {
		flags = 0;
	}
	/**
	 * Drops the shared instance without closing its streams.
	 */
	public static void clears() {
		instance = null;
		flags = 0;
	}

	static byte getSendState(SocketLink p) {
		return p.sendState;
	}
	static byte setSendState(SocketLink p, byte i) {
		return p.sendState = i;
	}
	/**
	 * Returns the value before the increment; being a byte, it wraps from 127 to -128.
	 */
	static byte nextSendState(SocketLink p) {
		return p.sendState++;
	}
	static DataInputStream getInputStream(SocketLink p) {
		return p.inputStream;
	}
}
