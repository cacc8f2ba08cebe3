package game;

import ixtatec.microedition.midlet.MiDlet;

import javax.microedition.lcdui.Display;

import unnamed.GameScreen2;
import unnamed.SceneManager;
import unnamed.Static;

/**
 * The MIDlet the emulator loads. The first start builds the game canvas, makes it current and
 * starts its loop; a later start (after a pause) only makes the canvas current again.
 */
public class CMidlet extends MiDlet {
    private static CMidlet instance;

    static {
        Static.regClass(46);
        cinitclone();
    }

    public static CMidlet getInstance() {
        return instance;
    }

    public static void cinitclone() {
    }

    public static void clears() {
        instance = null;
    }

    protected void startApp() {
        if (instance == null) {
            instance = this;
            GameScreen2 screen = new GameScreen2();
            SceneManager.getInstance().start();
            Display.getDisplay(this).setCurrent(screen);
            new Thread(screen).start();
        } else {
            Display.getDisplay(this).setCurrent(GameScreen2.getInstance());
        }
    }

    protected void destroyApp(boolean unconditional) {
        SceneManager.running = false;
    }
}
