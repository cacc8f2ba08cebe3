/*
 * Sets up an NPC actor on a tile facing direction 2 and loads its sprite on layer 3. Animation
 * frames come from a grid of four frames per state. updateFrame derives the frame from the current
 * state and facing and pushes it to the sprite.
 */
package game;

import java.util.Vector;

public class NpcSprite extends Actor
{
    public void initNpc(byte col, byte row)
    {
        this.col = col;
        this.row = row;
        // The pixel position comes from pixelX and pixelY inherited from Actor, so col and row are
        // set first.
        this.posX = this.pixelX();
        this.posY = this.pixelY();
        this.direction = 2;
        this.active = true;
        this.effects = new Vector(1, 1);
        this.ready = true;
    }

    public void setupNpc(int type, short spriteId, short level)
    {
        this.typeId = type;
        this.spriteId = spriteId;
        this.level = level;
        this.layer = 3;
        this.sprite = SpriteFactory.createFlaggedSprite(3, SpriteFactory.spritePath(this.typeId + "", this.level + ""), this.spriteId + "", this.level + "", "npc", false, false);
        this.changeState((byte) - 1, this.direction);
        this.setAnimationStep(0);
    }

    public void updateFrame()
    {
        this.frame = this.computeFrame(this.state, this.directionIndex(this.direction));

        // A frame of -1, state 5 or a missing sprite leaves the sprite's current frame untouched.
        if (this.sprite != null && this.frame != -1 && this.state != 5)
        {
            this.sprite.setFrame(this.frame);
        }
    }

    public int computeFrame(int ownerId, int direction)
    {
        // Four frames per state: a first argument of 2 with direction index 1 gives frame 9.
        return ownerId * 4 + direction;
    }
}
