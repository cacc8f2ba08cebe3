package unnamed;

import java.io.DataInputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

/**
 * Sends an access token to the login server (ConnectionManager.serverUrl) over HTTP and keeps
 * the reply stream in ConnectionManager.
 */
public class AuthThread extends Thread {
    private final String accessToken;
    private final boolean noAgg;

    public AuthThread(String accessToken, boolean noAgg) {
        this.accessToken = accessToken;
        this.noAgg = noAgg;
    }

    public void run() {
        try {
            HttpConnection connection = ConnectionManager.setHttpConnection((HttpConnection) Connector.open(ConnectionManager.serverUrl + "?access_token=" + this.accessToken + (this.noAgg ? "&noagg=1" : "")));
            ConnectionManager.setInputStream(new DataInputStream(connection.openInputStream()));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
