package app.game;

import javax.microedition.io.ConnectionNotFoundException;

import javax.microedition.midlet.MIDlet;

public class PlatformRequester {
    /**
     * Passes obj to the MIDlet's platformRequest; ConnectionNotFoundException is only printed.
     */
    public static void openUrl(final MIDlet midlet, final String obj) {
        try {
            midlet.platformRequest(obj);
        } catch (ConnectionNotFoundException e) {
            e.printStackTrace();
        }
    }
}
