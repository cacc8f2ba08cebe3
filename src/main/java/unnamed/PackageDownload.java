/*
 * Downloads a patch package over HTTP on its own thread, which the constructor starts. It fetches
 * nothing unless the device's platform name begins with the given platform. The whole body is read
 * into memory and stored once, under "/patch/" and the id, where ResourceLoader.readBytes finds
 * it. Any failure is printed and stores nothing. The stream and the connection are closed either
 * way.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

/**
 * Downloads a game package the server offers, in a thread of its own that the constructor
 * starts. Only the package for this device's platform is fetched; its bytes are kept by
 * ResourceLoader under "/patch/" and the patch id.
 */
public class PackageDownload extends Thread {
    private final String platform;
    private final String url;
    private final String password;
    private final int patchId;

    public PackageDownload(String platform, String url, String password, int patchId) {
        this.platform = platform;
        this.url = url;
        this.password = password;
        this.patchId = patchId;
        // The fields are all assigned above, so the new thread sees them. Constructing the object
        // starts the download.
        this.start();
    }

    public void run() {
        // The check is a prefix match: a platform of "ab" accepts a platform name of "abc". A null
        // platform name fetches nothing.
        if (GameConfig.platformName == null || !GameConfig.platformName.startsWith(this.platform)) {
            return;
        }
        HttpConnection connection = null;
        InputStream in = null;
        try {
            connection = (HttpConnection) Connector.open(this.url);
            // A null or empty password sends no Authorization header. Any other value is sent
            // exactly as given.
            if (this.password != null && !this.password.equals("")) {
                connection.setRequestProperty("Authorization", this.password);
            }
            in = connection.openInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            // For example, patch id 7 is stored as "/patch/7".
            ResourceLoader.store("/patch/" + this.patchId, out.toByteArray());
            DebugLog.getInstance().log("patch " + this.patchId + " downloaded");
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Each close has its own try, so a failure closing the stream still lets the
            // connection close.
            try {
                if (in != null) {
                    in.close();
                }
            } catch (Exception e) {
            }
            try {
                if (connection != null) {
                    connection.close();
                }
            } catch (Exception e) {
            }
        }
    }
}
