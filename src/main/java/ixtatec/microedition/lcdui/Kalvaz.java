package ixtatec.microedition.lcdui;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

import ixtatec.microedition.midlet.MiDlet;

import unnamed.Static;

/**
 * The canvas GameScreen2 extends: it hands the Canvas paint and key events to the PAINT,
 * KeyPressed and KeyReleased hooks that GameScreen2 defines. The key LIGHT_KEY, which the game
 * reads nowhere, opens the brightness form instead.
 */
public abstract class Kalvaz extends Canvas {
    /** 'l': no key table of the game holds it. */
    public static final int LIGHT_KEY = 'l';
    /** Set when the brightness form closes: the release of the key that closed it is not the game's. */
    public boolean dropRelease;

    static {
        Static.regClass(47);
        cinitclone();
    }

    public static void cinitclone() {
    }

    public static void clears() {
    }

    protected void paint(Graphics g) {
        PAINT(g);
    }

    protected void keyPressed(int keyCode) {
        if (keyCode == LIGHT_KEY && MiDlet.current != null) {
            MiDlet.current.openLight(this);
            return;
        }
        dropRelease = false;
        KeyPressed(keyCode);
    }

    protected void keyReleased(int keyCode) {
        if (dropRelease) {
            dropRelease = false;
            return;
        }
        KeyReleased(keyCode);
    }

    protected abstract void PAINT(Graphics g);

    public abstract void KeyPressed(int keyCode);

    public abstract void KeyReleased(int keyCode);
}
