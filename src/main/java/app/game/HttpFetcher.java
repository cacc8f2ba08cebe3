/*
 * A worker thread that fetches a URL over HTTP and stores the body, decoded as UTF-8, in
 * NetworkManager.lastUrl. When NetworkManager.hostName is set, it splits the host from the path
 * and rewrites hostName to a fixed gateway URL that carries that path. The original host goes in
 * the X-Online-Host header. The connection and stream live in NetworkManager and are closed at the
 * end of run.
 */
package app.game;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.io.HttpConnection;

import javax.microedition.io.Connector;

public final class HttpFetcher extends Thread {
    private final String url;
    HttpFetcher(final String url) {
        this.url = url;
    }
    @Override
	public void run() {
        try {
            String host = null;
            if (NetworkManager.hostName != null) {
                String path = null;
                int index = 0;
                if (NetworkManager.hostName.startsWith("http://")) {
                    host = NetworkManager.hostName.substring("http://".length(), NetworkManager.hostName.length());
                } else {
                    host = NetworkManager.hostName;
                }
                if ((index = host.indexOf("/")) != -1) {
                    path = host.substring(index, host.length());
                    host = host.substring(0, index);
                } else {
                    path = "/";
                }
                NetworkManager.hostName = "http://10.0.0.172:80" + path;
            }
            NetworkManager.setConnection((HttpConnection)Connector.open(NetworkManager.hostName));
            NetworkManager.getConnection().setRequestProperty("X-Online-Host", host);
            NetworkManager.setInputStream(new DataInputStream(NetworkManager.getConnection().openInputStream()));
            final byte[] array = new byte[1024];
            int len = 0;
            final int read = 0;
            final ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            final DataOutputStream dos = new DataOutputStream(byteArrayOutputStream);
            // Copies the body in chunks of up to 1024 bytes until read returns -1.
            while ((len = NetworkManager.getInputStream().read(array)) != -1) {
                dos.write(array, read, len);
            }
            final byte[] buffer = byteArrayOutputStream.toByteArray();
            if (buffer != null) {
                NetworkManager.lastUrl = new String(buffer, "UTF-8");
            DebugLog.getInstance().log("message:" + NetworkManager.lastUrl);
            } else {
                NetworkManager.lastUrl = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // The connection is closed before the input stream; if closing fails, the trace is
            // printed.
            try {
                if (NetworkManager.getConnection() != null) {
                    NetworkManager.getConnection().close();
                }
                if (NetworkManager.getInputStream() != null) {
                    NetworkManager.getInputStream().close();
                }
            } catch (IOException e2) {
                e2.printStackTrace();
            }
        }
    }
}
