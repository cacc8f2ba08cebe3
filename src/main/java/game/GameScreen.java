/*
 * Lifecycle contract each screen implements: enter, focus changes, timed updates, drawing, exit.
 */
package game;

import javax.microedition.lcdui.Graphics;

public interface GameScreen {
   void enter();

   void setFocus(boolean focused);

   void draw(Graphics g);

   void update(int elapsed);

   void exit();
}
