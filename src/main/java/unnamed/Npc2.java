/*
 * Places an NPC actor on the 16-pixel tile grid facing direction 2. create loads its sprite from
 * the "npc" resources with animType 3. On each update it picks a sprite frame from its state and
 * facing row.
 */
package unnamed;

import java.util.Vector;

public class Npc2 extends Actor {
    public Npc2() {
    }

    public void setup(byte tileX, byte tileY) {
        this.tileX = tileX;
        this.tileY = tileY;
        this.pixelX = this.getPixelX();
        this.pixelY = this.getPixelY();
        this.facing = 2;
        this.visible = true;
        this.effects = new Vector(1, 1);
        this.active = true;
    }

    public void create(int group, short index, short variant) {
        this.group = group;
        this.index = index;
        this.variant = variant;
        this.animType = 3;
        this.sprite = ResourceLoader.loadSprite(3, ResourceLoader.buildResourceName(new String(this.group + ""), new String(this.variant + "")), new String(this.index + ""), new String(this.variant + ""), "npc", false, false);
        this.setAnimation((byte)-1, this.facing);
        this.setPhase(0);
    }

    public void update() {
        this.spriteIndex = this.computeSpriteIndex(this.state, this.directionRow(this.facing));
        // The frame is left unchanged when no sprite was loaded, when the index is -1, or while
        // state is 5.
        if (this.sprite != null && this.spriteIndex != -1 && this.state != 5) {
            this.sprite.setFrame(this.spriteIndex);
        }

    }

    /**
     * There are four frames per state, one per direction row: state 2 with direction row 1 gives 2
     * * 4 + 1 = 9.
     */
    public int computeSpriteIndex(int state, int directionRow) {
        return state * 4 + directionRow;
    }
}
