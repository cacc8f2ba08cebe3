package app.game;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;

import javax.microedition.io.SocketConnection;

import javax.microedition.io.Connector;

public class SocketClient implements Pane {
    private static SocketClient instance;
    private String url;
    public boolean connected;
    private long lastSendTime = 0L;
    private volatile OutputStream outputStream;
    private volatile DataInputStream inputStream;
    private byte sequence;
    private static byte reconnectCount;
    private GameLoopThread readerThread;
    private ReceiveThread writerThread;
    private SocketConnection connection;

    public static SocketClient getInstance() {
        if (instance == null) {
            instance = new SocketClient();
        }
        return instance;
    }

    public void setText(String value) {
        if (value != null) {
            if (value.startsWith("socket://")) {
                this.url = value.substring("socket://".length(), value.length());
            } else {
                this.url = value;
            }
            this.url = "socket://" + this.url;
        }
    }

    /**
     * Needs an output stream opened by reset, and throws NullPointerException when none exists;
     * IOExceptions go to the caller.
     */
    public void send(byte[] bytes) throws IOException {
        this.outputStream.write(bytes);
        this.outputStream.flush();
    }

    public void closeStreams() {
        try {
            // Closes each stream that exists, then clears both so receive() returns null.
            if (this.outputStream != null) {
                this.outputStream.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        try {
            if (this.inputStream != null) {
                this.inputStream.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        this.outputStream = null;
        this.inputStream = null;
        try {
            if (this.connection != null) {
                this.connection.close();
                this.connection = null;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public void commit() {
        this.closeStreams();
    }

    public void reset() {
        try {
            // receivedBytes stays 0 unless the connection opens, which tells a failed attempt apart
            // from one made at sentBytes.
            ServerConnection.getInstance().sentBytes = System.currentTimeMillis();
            ServerConnection.getInstance().receivedBytes = 0L;
            ServerConnection.getInstance().pendingAction = true;
            // A failure here or in the stream opens skips the remaining steps, so the stream
            // fields are not replaced by this call.
            this.connection = (SocketConnection) Connector.open(this.url);
            ServerConnection.getInstance().receivedBytes = System.currentTimeMillis();
            this.outputStream = this.connection.openOutputStream();
            this.inputStream = this.connection.openDataInputStream();
        } catch (Exception e) {
            // connection errors are ignored; the threads are started regardless
        }

        // Both threads are handed this client and started even after a failed open, and sequence
        // is zeroed before they start.
        this.readerThread = new GameLoopThread(this);
        this.writerThread = new ReceiveThread(this);
        this.sequence = 0;
        this.readerThread.start();
        this.writerThread.start();
    }

    public byte[] receive() {
        int length = 0;
        byte[] bytes = null;
        if (this.inputStream == null) {
            return null;
        }
        try {
            // Frames carry a big-endian two-byte length, read as unsigned (0 to 65535). If this
            // read fails, null is returned.
            length = this.inputStream.readShort() & 0xFFFF;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
        try {
            // A zero length gives an empty array. If the stream ends before length bytes arrive,
            // the partial frame is dropped and null is returned.
            bytes = new byte[length];
            this.inputStream.readFully(bytes);
        } catch (IOException e) {
            e.printStackTrace();
            bytes = null;
        }
        return bytes;
    }

    public boolean isReady() {
        return this.connected;
    }

    public void setEnabled(boolean value) {
        this.connected = value;
    }

    /**
     * reconnectCount is the only static value set here; clears also drops the singleton, so the
     * next getInstance builds a new client.
     */
    public static void cinitclone() {
        reconnectCount = 0;
    }

    public static void clears() {
        instance = null;
        reconnectCount = 0;
    }

    static {
        Static.regClass(6);
        cinitclone();
    }
}
