package ixtatec.microedition.midlet;

import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

import unnamed.Static;

/**
 * The MIDlet base of game.CMidlet: ending the program leaves the MIDlet through destroyApp and
 * notifyDestroyed.
 */
public abstract class MiDlet extends MIDlet {
    static {
        Static.regClass(49);
        cinitclone();
    }

    public static void cinitclone() {
    }

    public static void clears() {
    }

    public void exitGame() {
        try {
            destroyApp(true);
        } catch (MIDletStateChangeException e) {
            e.printStackTrace();
        }
        notifyDestroyed();
    }

    protected void pauseApp() {
    }
}
