/*
 * Runs one bag item sprite on the map. init loads its bag animation hidden and paused; setSelected
 * and setPaused choose animation sequence 1, 2 or 3 through animState; updateBag advances the
 * animation each tick; drawBag paints it at its world position minus GameState's mapWidth and
 * mapHeight. A null animation or an animState of -1 makes update and draw do nothing, and that is
 * the state reset leaves.
 */
package app.game;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public class BagItem extends Sprite
{
    public boolean selected;
    public boolean paused;
    public boolean hidden;
    public int slotIndex;
    public byte kind;

    /**
     * Puts the item on layer 1 at zOrder 4 and computes its world coordinates from the given cell
     * position before the animation loads.
     */
    public void init(int itemId, byte x, byte y, byte itemKind)
    {
        id = itemId;
        zOrder = 4;
        kind = itemKind;
        visible = false;
        posX = x;
        posY = y;
        layer = 1;
        worldX = computeWorldX();
        worldY = computeWorldY();
        animation = ImageLoader.loadAnimation(3, resolvePath("bag"), "bag", "bag", "ingame", false, false);
        stepCount = 0;
        ticks = 0;
        paused = true;
        children = new Vector(1, 1);
        dirty = true;
        applyFrame((byte)-1, baseFrame);
        setStep(0);
    }

    public void reset()
    {
        animState = -1;
        animation = null;
        visible = false;
    }

    /**
     * Only a change of selection switches the sequence: deselecting plays 1 and hides the item,
     * and selecting plays 2 and shows it. Setting the same value again leaves animState as it was.
     */
    public void setSelected(boolean value)
    {
        if (selected && !value)
        {
            animState = 1;
            visible = false;
        }
        else if (!selected && value)
        {
            animState = 2;
            visible = true;
        }

        selected = value;
    }

    /**
     * Always asks for sequence 3, whatever the value is. pickFrame returns animState unchanged, so
     * refreshFrame applies 3 with a loop count of 1.
     */
    public void setPaused(boolean value)
    {
        paused = value;
        animState = 3;
        refreshFrame();
    }

    public void refreshFrame()
    {
        animState = pickFrame(frameCount, frameOffset(baseFrame));

        if (animation != null && animState != -1)
        {
            if (animState == 3)
                animation.setLoopCount(1);

            animation.setSequence(animState);
        }
    }

    public int pickFrame(int count, int offset)
    {
        return animState;
    }

    public void updateBag()
    {
        if (animation != null && animState != -1)
        {
            animation.update();

            // sequence 3 is the vanish animation; drop the item once it has played
            if (animation.getSequence() == 3 && animation.isDone())
            {
                reset();
                // The key is boxed as an Integer so that it matches the table's keys for this
                // item's id.
                GameState.getInstance().itemTable.remove(new Integer(id));

                if (GameState.getInstance().weatherType == 4 && GameState.getInstance().tickCount == id)
                    PlayerHero.instance.resetPlayerState();
            }
        }
    }

    public void drawBag(Graphics graphics)
    {
        drawBagAt(graphics, worldX - GameState.getInstance().mapWidth, worldY - GameState.getInstance().mapHeight);
    }

    public void drawBagAt(Graphics graphics, int x, int y)
    {
        if (visible && animation != null && animState != -1)
            animation.paintSequence(graphics, x, y);
    }
}
