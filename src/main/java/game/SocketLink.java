package game;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;

import javax.microedition.io.SocketConnection;

import lib.Connector;

/**
 * One server socket with a GameLoop sending and a ReaderThread receiving. It is started by onShow
 * and closed by onHide.
 */
public class SocketLink implements Screen {
	private GameLoop sender;
    private ReaderThread receiver;
	private String url; 
	/**
	 * Volatile because both worker threads read these fields.
	 */
	private volatile OutputStream out;
	private volatile DataInputStream inputStream;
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
	public void send(byte[] data) throws IOException {
		out.write(data);
		out.flush();
	}
	public void closeStreams() {
		try {
			// Closes only when both streams exist.
			if (out != null && inputStream != null) {
				out.close();
				inputStream.close();
				out = null;  
				inputStream = null;
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	public void onHide() {
		closeStreams();
	}
	public void onShow() {
		try {
			ServerConnection.getInstance().idleTime = System.currentTimeMillis();
			ServerConnection.getInstance().lastPingTime = 0;
			ServerConnection.getInstance().actionPending = true;
			// Failures are swallowed and the threads still start. With inputStream null,
			// readPacket then returns null.
			SocketConnection conn = (SocketConnection) Connector.open(url);
			ServerConnection.getInstance().lastPingTime = System.currentTimeMillis();
			out = conn.openOutputStream();
			inputStream = conn.openDataInputStream();
		} catch(Exception e) {
		}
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
			// readShort is signed, and masking gives 0..65535.
			length = inputStream.readShort() & 0xffff;  
		} catch (IOException e) {
			e.printStackTrace();
		}
		try {
			// If the length read fails, length stays 0 and an empty array comes back.
			data = new byte[length];
			inputStream.readFully(data);  
		} catch (IOException e) {
			e.printStackTrace();
		}
		return data;
	}
	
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
	static byte nextSendState(SocketLink p) {
		// Post-increment returns the value before the step.
		return p.sendState++;
	}
	static DataInputStream getInputStream(SocketLink p) {
		return p.inputStream;
	}
}
