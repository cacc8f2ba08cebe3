/*
 * Places a decoration actor on a 16-pixel tile grid and gives it a sprite. initGeometry sets the
 * tile, pixel position and flags, and setupItem loads the sprite and stores a fixed frame.
 * computeFrame ignores its arguments and returns that stored frame.
 */
package game;

import java.util.Vector;

public class ItemSprite extends Actor
{
    public byte rowSpan;

    public void initGeometry(byte col, byte row, byte rows)
    {
        this.col = col;
        this.row = row;
        // rowSpan must be set before pixelY is called, because the vertical position depends on
        // it.
        this.rowSpan = rows;
        this.posX = this.pixelX();
        this.posY = this.pixelY();
        this.active = true;
        this.effects = new Vector(1, 1);
        this.ready = true;
    }

    public void setupItem(int type, short level, short spriteId, int frame)
    {
        this.typeId = type;
        this.level = level;
        this.spriteId = spriteId;
        this.frame = frame;
        this.sprite = SpriteFactory.createSprite(3, SpriteFactory.spritePath(type + "", level + ""), spriteId + "", level + "", "decorate");
        this.changeState((byte) - 1, this.direction);
        this.setAnimationStep(0);
    }

    public short pixelX()
    {
        // Horizontal centre of the tile: column 3 gives 56.
        return (short)(this.col * 16 + 8);
    }

    public short pixelY()
    {
        // Top edge of an object spanning rowSpan rows that ends on row: row 5 with rowSpan 2 gives
        // (5 + 1 - 2) * 16 = 64.
        return (short)((this.row + 1 - this.rowSpan) * 16);
    }

    public int computeFrame(int ownerId, int direction)
    {
        return this.frame;
    }
}
