package ixtatec.microedition.midlet;

import ixtatec.microedition.lcdui.Form;
import ixtatec.microedition.lcdui.Kalvaz;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

import unnamed.Static;

/**
 * The MIDlet base of game.CMidlet: ending the program leaves the MIDlet through destroyApp and
 * notifyDestroyed; the brightness form is shown over the game from here.
 */
public abstract class MiDlet extends MIDlet {
    /** The running MIDlet, for the canvas that opens the brightness form. */
    public static MiDlet current;

    static {
        Static.regClass(49);
        cinitclone();
    }

    public static void cinitclone() {
    }

    public static void clears() {
    }

    protected MiDlet() {
        current = this;
    }

    /**
     * Shows the brightness form (its two gauges set the backlight); its back command shows the
     * game screen again.
     */
    public void openLight(final Kalvaz game) {
        final Display display = Display.getDisplay(this);
        Form form = new Form("Chi\u0309nh \u0110\u00f4\u0323 Sa\u0301ng");
        form.addCommand(new Command("Tr\u1edf v\u1ec1", Command.BACK, 1));
        form.setCommandListener(new CommandListener() {
            public void commandAction(Command command, Displayable form) {
                game.dropRelease = true;
                display.setCurrent(game);
            }
        });
        display.setCurrent(form);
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
