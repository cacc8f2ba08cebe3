package ixtatec.microedition.lcdui;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import ixtatec.microedition.midlet.MiDlet;

import unnamed.BattleScreen;
import unnamed.BattleUnit;
import unnamed.Static;
import unnamed.UiStrings;

/**
 * The canvas GameScreen2 extends: it hands the Canvas paint and key events to the PAINT,
 * KeyPressed and KeyReleased hooks that GameScreen2 defines. The key LIGHT_KEY, which the game
 * reads nowhere, opens the brightness form instead; SHOT_KEY, read nowhere either, keeps the next
 * frame on the map as the screenshot (UiStrings.iconImage) and offers its list (dialog 115, -87).
 */
public abstract class Kalvaz extends Canvas {
    /** 'l': no key table of the game holds it. */
    public static final int LIGHT_KEY = 'l';
    /** Set when the brightness form closes: the release of the key that closed it is not the game's. */
    public boolean dropRelease;
    /** 'p': no key table of the game holds it. */
    public static final int SHOT_KEY = 'p';
    private boolean shotPending;

    static {
        Static.regClass(47);
        cinitclone();
    }

    public static void cinitclone() {
    }

    public static void clears() {
    }

    protected void paint(Graphics g) {
        if (shotPending) {
            shotPending = false;
            Image shot = Image.createImage(getWidth(), getHeight());
            PAINT(shot.getGraphics());
            UiStrings.iconImage = shot;
            BattleScreen.getInstance().showMessage((byte) 115, "Qu\u1ea3n l\u00fd \u1ea3nh ch\u1ee5p m\u00e0n h\u00ecnh");
        }
        PAINT(g);
    }

    protected void keyPressed(int keyCode) {
        if (keyCode == LIGHT_KEY && MiDlet.current != null) {
            MiDlet.current.openLight(this);
            return;
        }
        if (keyCode == SHOT_KEY && BattleUnit.instance != null) {
            shotPending = true;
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
