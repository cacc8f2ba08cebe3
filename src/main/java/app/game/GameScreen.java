/*
 * Contract for a screen: load, toggle activity, render and update each frame, then release.
 */
package app.game;

import javax.microedition.lcdui.Graphics;

// Screen handler callbacks
public interface GameScreen {
    
    void load();
    void setActive(boolean active);
    void render(Graphics g);
    void update(int delta);
    void release();
}
