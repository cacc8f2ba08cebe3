/*
 * Passes a URL to the platform through the MIDlet; an unsupported URL just prints a stack trace.
 */
package unnamed;

import javax.microedition.io.ConnectionNotFoundException;

import javax.microedition.midlet.MIDlet;

public class BrowserLauncher {
	public static void openUrl(MIDlet midlet, String url) {
		try {
			midlet.platformRequest(url);
		} catch (ConnectionNotFoundException cnfe) {
			cnfe.printStackTrace();
		}
	}
}
