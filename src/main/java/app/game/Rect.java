/*
 * Axis-aligned rectangle whose center is computed once at construction, rounding half sizes down;
 * e.g. left 10, width 25 gives centerX 10 + 12 = 22. The fields are public, and changing them
 * later does not update centerX or centerY.
 */
package app.game;

public class Rect extends BaseComponent {
    public short left;
    public short top;
    public short width;
    public short height;
    public short centerX;
    public short centerY;

    public Rect(short left, short top, short width, short height) {
        this.left = left;
        this.top = top;
        this.width = width;
        this.height = height;
        this.centerX = (short) (this.left + (this.width >> 1));
        this.centerY = (short) (this.top + (this.height >> 1));
    }

    public short getLeft() {
        return this.left;
    }

    public short getTop() {
        return this.top;
    }

    public short getWidth() {
        return this.width;
    }

    public short getHeight() {
        return this.height;
    }

    public short getCenterX() {
        return this.centerX;
    }

    public short getCenterY() {
        return this.centerY;
    }
}
