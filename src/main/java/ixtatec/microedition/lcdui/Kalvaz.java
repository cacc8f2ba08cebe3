package ixtatec.microedition.lcdui;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

import unnamed.Static;

/**
 * The canvas GameScreen2 extends: it hands the Canvas paint and key events to the PAINT,
 * KeyPressed and KeyReleased hooks that GameScreen2 defines.
 */
public abstract class Kalvaz extends Canvas {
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
        KeyPressed(keyCode);
    }

    protected void keyReleased(int keyCode) {
        KeyReleased(keyCode);
    }

    protected abstract void PAINT(Graphics g);

    public abstract void KeyPressed(int keyCode);

    public abstract void KeyReleased(int keyCode);
}
