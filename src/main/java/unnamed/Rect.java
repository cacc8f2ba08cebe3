/*
 * Stores a rectangle's position and size, and computes its centre once in the constructor.
 */
package unnamed;

public class Rect extends UiElement {
    public short x;
    public short y;
    public short width;
    public short height;
    public short centerX;
    public short centerY;

    public Rect(short x, short y, short width, short height) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
        // Halves the size by shifting, so odd sizes round down: x 10 with width 31 gives centerX
        // 25. Later changes to the public fields do not update the centre.
        this.centerX = (short) (this.x + (this.width >> 1));
        this.centerY = (short) (this.y + (this.height >> 1));
    }

    public short getX() {
        return this.x;
    }

    public short getY() {
        return this.y;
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
