/*
 * Models a bag lying on a map cell as an Actor whose visibility follows a numbered sprite frame
 * held in frameState. init places it and loads the bag sprite. setSelected and setVisible pick a
 * frame, and refreshFrame pushes that frame into the sprite. updateBag advances the animation each
 * tick and tears the bag down once frame 3 has played to the end. A frameState of -1, set by
 * reset, stops all sprite work.
 */
package game;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public class InventoryItem extends Actor {
  public boolean selected;
  public boolean visible;
  public boolean enabled;
  public int slotIndex;
  public byte slotKind;

  /**
   * World position comes from the cell coordinates. The bag starts with drawing off, so nothing
   * appears until it is selected.
   */
  public void init(int id, byte cellX, byte cellY, byte slotKind) {
    this.id = id;
    this.state = 4;
    this.slotKind = slotKind;
    this.drawEnabled = false;
    this.cellX = cellX;
    this.cellY = cellY;
    this.layer = 1;
    this.worldX = this.computeX();
    this.worldY = this.computeY();
    this.sprite = SpriteFactory.loadSprite(3, this.resolvePath("bag"), "bag", "bag", "ingame", false, false);
    this.animTime = 0;
    this.tick = 0;
    this.visible = true;
    this.items = new Vector(1, 1);
    this.dirty = true;
    this.setSlot((byte)-1, this.itemIndex);
    this.setPhase(0);
  }

  /**
   * Setting frameState to -1 makes refreshFrame, updateBag and drawAt all skip the sprite, in
   * addition to releasing it.
   */
  public void reset() {
    this.frameState = -1;
    this.sprite = null;
    this.drawEnabled = false;
  }

  /**
   * Only a change of value acts. Deselecting shows frame 1 and stops drawing, and selecting shows
   * frame 2 and starts drawing. Passing the current value again only stores it.
   */
  public void setSelected(boolean selected) {
    if (this.selected && !selected) {
      this.frameState = 1;
      this.drawEnabled = false;
      this.refreshFrame();
    } else if (!this.selected && selected) {
      this.frameState = 2;
      this.drawEnabled = true;
      this.refreshFrame();
    }

    this.selected = selected;
  }

  public void setVisible(boolean visible) {
    this.visible = visible;
    // Frame 3 is the closing animation that updateBag waits for. It does not change drawEnabled,
    // so a bag that is not selected closes without being drawn.
    this.frameState = 3;
    this.refreshFrame();
  }

  public void refreshFrame() {
    // Because computeFrame returns frameState unchanged, the frame chosen by the caller passes
    // straight through to the sprite. An override of computeFrame could replace it.
    this.frameState = this.computeFrame(this.stance, this.lookupFrame(this.itemIndex));
    if (this.sprite != null && this.frameState != -1) {
      if (this.frameState == 3) {
        // Frame 3 is played once so that isFinished can become true and updateBag can remove the
        // bag.
        this.sprite.setLoopCount(1);
      }

      this.sprite.setFrame(this.frameState);
    }

  }

  public int computeFrame(int stance, int frame) {
    return this.frameState;
  }

  public void updateBag() {
    if (this.sprite != null && this.frameState != -1) {
      this.sprite.update();
      // once the closing animation has played, the bag removes itself
      if (this.sprite.getFrame() == 3 && this.sprite.isFinished()) {
        this.reset();
        // The cache entry is keyed by this bag's id boxed as an Integer.
        GameState.getInstance().imageCache.remove(new Integer(this.id));
        if (GameState.getInstance().quality == 4 && GameState.getInstance().lineCount == this.id) {
          BattlePlayer.instance.resetState();
        }
      }

    }
  }

  public void draw(Graphics g) {
    // Converts world coordinates to screen coordinates by subtracting the current view offset.
    this.drawAt(g, this.worldX - GameState.getInstance().viewX, this.worldY - GameState.getInstance().viewY);
  }

  public void drawAt(Graphics g, int x, int y) {
    if (this.drawEnabled && this.sprite != null && this.frameState != -1) {
      this.sprite.drawCurrent(g, x, y);
    }

  }
}
