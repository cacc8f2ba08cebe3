package unnamed;

import java.io.DataInputStream;
import java.io.OutputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

/**
 * The HTTP link (ScreenFactory type 1): the login link, and the game link when the settings ask
 * for HTTP. HTTP keeps no connection open, so each exchange is one POST. Its body is what
 * PacketIO.load(1) gives: the session number, then the waiting frames. The reply is the
 * server's session number (kept in ObjectReader.source) followed by frames in the framing
 * MenuScreen.readPacket reads, a two-byte length and the body; each frame goes to ObjectReader.
 * While the link is connected a thread runs the exchanges at GameThread's pace: every 70 ms it
 * posts what is waiting, and when the link is busy and quiet for the timeout it sends the
 * keep-alive.
 */
public class GameScreen implements Connection, Runnable {

    private static GameScreen instance;
    private String url;
    public boolean connected;

    public static GameScreen create() {
        if (instance == null) {
            instance = new GameScreen();
        }
        return instance;
    }

    public void setUrl(String connectUrl) {
        if (connectUrl != null) {
            if (connectUrl.startsWith("http://")) {
                url = connectUrl;
            } else {
                url = "http://" + connectUrl;
            }
        }
    }

    public void connect() {
        new Thread(this).start();
    }

    public void disconnect() {
    }

    public boolean isConnected() {
        return connected;
    }

    public void setConnected(boolean connected) {
        this.connected = connected;
    }

    public void run() {
        while (this.connected) {
            try {
                ConnectionManager manager = ConnectionManager.getInstance();
                manager.packetCount = (short) Math.min(manager.packetCount + 70, Short.MAX_VALUE);
                if (manager.waiting) {
                    manager.waiting = false;
                    manager.readData();
                    byte[] body = manager.receivedData;
                    // Cleared before the exchange: a reply may open the socket link, whose
                    // thread then uses the same fields.
                    manager.clearData();
                    post(body);
                } else if (manager.packetCount >= manager.timeout && manager.busy) {
                    if (!manager.closing) {
                        NetworkSender.getInstance().send();
                    } else {
                        manager.sendEmptyPacket();
                    }
                    manager.packetCount = 0;
                }
                Thread.sleep(70);
            } catch (Exception e) {
                e.printStackTrace();
                ConnectionManager.getInstance().onConnectionLost(this);
            }
        }
    }

    private void post(byte[] body) throws Exception {
        HttpConnection http = (HttpConnection) Connector.open(url);
        try {
            http.setRequestMethod(HttpConnection.POST);
            http.setRequestProperty("Content-Type", "application/octet-stream");
            OutputStream out = http.openOutputStream();
            out.write(body);
            out.close();
            DataInputStream in = http.openDataInputStream();
            try {
                ObjectReader.getInstance().source = in.readInt();
                int high;
                while ((high = in.read()) != -1) {
                    byte[] frame = new byte[((high & 0xFF) << 8) | in.readUnsignedByte()];
                    in.readFully(frame);
                    ObjectReader.getInstance().read(frame);
                }
            } finally {
                in.close();
            }
        } finally {
            http.close();
        }
    }
}
