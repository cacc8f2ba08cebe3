/*
 * Declares the lifecycle every game screen implements: setup, focus changes, painting, timed
 * updates and release.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Contract for game screens.
 */

public interface GameScene {

	void init();

	void onFocus(boolean gained);

	void paint(Graphics graphics);

	void update(int delta);

	void release();
}
