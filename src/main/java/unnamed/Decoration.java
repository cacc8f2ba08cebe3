/*
 * Places a static scenery actor on a 16-pixel tile grid and loads its sprite from the "decorate"
 * resources. setup must come before create, because it sets the tile position and topOffset from
 * which the pixel position is derived. computeSpriteIndex ignores state and direction and returns
 * the resId given to create.
 */
package unnamed;

import java.util.Vector;

public class Decoration extends Actor {
    public byte topOffset;

    public Decoration() {
    }

    public void setup(byte tileX, byte tileY, byte topOffset) {
        this.tileX = tileX;
        this.tileY = tileY;
        this.topOffset = topOffset;
        this.pixelX = this.getPixelX();
        this.pixelY = this.getPixelY();
        this.visible = true;
        this.effects = new Vector(1, 1);
        this.active = true;
    }

    public void create(int group, short variant, short index, int resId) {
        this.group = group;
        this.variant = variant;
        this.index = index;
        this.spriteIndex = resId;
        this.sprite = ResourceLoader.loadSprite(3, ResourceLoader.buildResourceName(new String(group + ""), new String(variant + "")), new String(index + ""), new String(variant + ""), "decorate");
        this.setAnimation((byte)-1, this.facing);
        this.setPhase(0);
    }

    public short getPixelX() {
        return (short)(this.tileX * 16 + 8);
    }

    /**
     * The y value is the tile's bottom edge, raised by topOffset tiles. For example, tileY 4 with
     * topOffset 1 gives (4 + 1 - 1) * 16 = 64. For x, tileX 3 gives 3 * 16 + 8 = 56, the tile's
     * center.
     */
    public short getPixelY() {
        return (short)((this.tileY + 1 - this.topOffset) * 16);
    }

    public int computeSpriteIndex(int state, int direction) {
        return this.spriteIndex;
    }
}
