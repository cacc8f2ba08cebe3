/*
 * Places a sprite on a grid of 16-pixel tiles, with its base resting on its own tile row whatever
 * tileSpan it covers. setup loads its animation through ImageLoader, and getFrame returns the
 * stored frame for every row and column.
 */
package app.game;

import java.util.Vector;

public class Monster extends Sprite {

	public byte tileSpan;

	public void setPosition(byte tileX, byte tileY, byte span) {
		super.tileX = tileX;
		super.tileY = tileY;
		tileSpan = span;
		// tileSpan has to be set first because getPixelY reads it.
		super.pixelX = getPixelX();
		super.pixelY = getPixelY();
		super.visible = true;
		super.queue = new Vector(1, 1);
		super.active = true;
	}

	public void setup(int index, short mode, short sound, int pair) {
		super.spriteId = index;
		super.variant = mode;
		super.style = sound;
		super.frame = pair;
		super.animation = ImageLoader.createAnimation(3, ImageLoader.buildKey(index + "", mode + ""),
				sound + "", mode + "", "decorate");
		setState((byte)-1, direction);
		setStep(0);
	}

	@Override
	public short getPixelX() {
		return (short) (this.tileX * 16 + 8);
	}

	@Override
	public short getPixelY() {
		// For example, tileY 5 with span 2 gives 64, the top of tile row 4.
		return (short) ((this.tileY + 1 - this.tileSpan) * 16);
	}

	@Override
	public int getFrame(int row, int column) {
		return frame;
	}
}
