/*
 * An on-map bag actor whose sprite plays the sequence held in command. setActive and setMarked set
 * command (2 when switched on, 1 when switched off, 3 when marked), and updateFrame passes it to
 * the sprite. tick advances the sprite each frame; once index 3 has finished, it drops the sprite,
 * removes this id from the game's sprite table and may reset the battle target. Drawing happens
 * only while drawable is set, a sprite is loaded and command is not -1.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public class BagIcon extends Actor
{
    public boolean marked;
    public boolean visible;
    public boolean active;
    public int slot;
    public byte kind;

    /**
     * Places the bag on a tile, loads the bag sprite, and starts it marked but hidden, since
     * drawable stays false until setActive(true).
     */
    public void init(final int id, final byte column, final byte row, final byte kind)
    {
        this.id = id;
        this.entityType = 4;
        this.kind = kind;
        this.drawable = false;
        this.tileX = column;
        this.tileY = row;
        this.priority = 1;
        this.pixelX = this.getPixelX();
        this.pixelY = this.getPixelY();
        this.sprite = ResourceLoader.loadSprite(3, this.resolvePath("bag"), "bag", "bag", "ingame", false, false);
        this.frameIndex = 0;
        this.timer = 0;
        this.marked = true;
        this.events = new Vector<>(1, 1);
        this.ready = true;
        this.setDirection((byte)(-1), this.direction);
        this.setPhase(0);
    }

    /**
     * Setting command to -1 makes tick, updateFrame and drawIconAt all skip this bag.
     */
    public void reset()
    {
        this.command = -1;
        this.sprite = null;
        this.drawable = false;
    }

    /**
     * command changes only when the state flips: 1 when switching off, 2 when switching on, and
     * updateFrame passes it to the sprite. Repeating the current state leaves it as is.
     */
    public void setActive(final boolean active)
    {
        if (this.active && !active)
        {
            this.command = 1;
            this.drawable = false;
            this.updateFrame();
        }
        else if (!this.active && active)
        {
            this.command = 2;
            this.drawable = true;
            this.updateFrame();
        }

        this.active = active;
    }

    /**
     * Command 3 also sets the sprite's loop count to 1 in updateFrame, so the marked sequence
     * plays once before tick can clear the bag.
     */
    public void setMarked(final boolean marked)
    {
        this.marked = marked;
        this.command = 3;
        this.updateFrame();
    }

    public void updateFrame()
    {
        // selectFrame returns command unchanged, so this keeps the caller's value unless a
        // subclass overrides selectFrame.
        this.command = this.selectFrame(this.frameCount, this.mapFrame(this.direction));

        if (this.sprite != null && this.command != -1)
        {
            if (this.command == 3)
            {
                this.sprite.setLoopCount(1);
            }

            this.sprite.setFrame(this.command);
        }
    }

    public int selectFrame(final int frameCount, final int direction)
    {
        return this.command;
    }

    public void tick()
    {
        if (this.sprite != null && this.command != -1)
        {
            this.sprite.advanceFrame();

            if (this.sprite.getFrameIndex() == 3 && this.sprite.isEnded())
            {
                this.reset();
                GameState.getInstance().spriteTable.remove(new Integer(this.id));

                // The battle target is reset only when turn phase 4 is on and turnCount equals
                // this bag's id.
                if (GameState.getInstance().turnPhase == 4 && GameState.getInstance().turnCount == this.id)
                {
                    BattleUnit.instance.resetTarget();
                }
            }
        }
    }

    public void drawIcon(final Graphics g)
    {
        // The world pixel position minus the screen scroll gives the screen coordinates.
        this.drawIconAt(g, this.pixelX - GameState.getInstance().screenX, this.pixelY - GameState.getInstance().screenY);
    }

    public void drawIconAt(final Graphics g, final int x, final int y)
    {
        if (this.drawable && this.sprite != null && this.command != -1)
        {
            this.sprite.drawFrame(g, x, y);
        }
    }
}
