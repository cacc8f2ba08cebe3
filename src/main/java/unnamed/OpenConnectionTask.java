/*
 * Exchanges an authorisation code at the login server over HTTP as a Runnable, and leaves the
 * opened connection and its reply stream in ConnectionManager for others to read. The attempt
 * count is kept in ConnectionManager, not here.
 */
package unnamed;

import java.io.DataInputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

/**
 * Exchanges an authorisation code at the login server (ConnectionManager.serverUrl) over HTTP,
 * trying up to retries times, and keeps the reply stream in ConnectionManager.
 */
public class OpenConnectionTask implements Runnable {
    private final ConnectionManager manager;
    private final int retries;
    private final String code;
    private final String codeVerifier;
    private final String codeChallenge;

    public OpenConnectionTask(ConnectionManager manager, int retries, String code, String codeVerifier, String codeChallenge) {
        this.manager = manager;
        this.retries = retries;
        this.code = code;
        this.codeVerifier = codeVerifier;
        this.codeChallenge = codeChallenge;
    }

    public void run() {
        // The bound is checked against ConnectionManager's shared count, so attempts already
        // counted there also use up this task's retries.
        while (ConnectionManager.incrementAttempts() <= this.retries) {
            try {
                // The connection is stored before its stream opens, so a failure in
                // openInputStream leaves the connection set but no stream.
                HttpConnection connection = ConnectionManager.setHttpConnection((HttpConnection) Connector.open(ConnectionManager.serverUrl + "?code=" + this.code + "&code_verifier=" + this.codeVerifier + "&code_challenge=" + this.codeChallenge));
                ConnectionManager.setInputStream(new DataInputStream(connection.openInputStream()));
                // The first success ends the task. A failure is printed and the loop tries again.
                // When the count passes retries, this task sets no stream.
                return;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
