package unnamed;

import java.util.Vector;

/**
 * A sign or quest mark standing on a map tile. It is drawn while active and can be clicked while
 * clickable; kind tells which list sent it.
 */
public class Mark extends Actor {
    public int kind;
    public boolean marked;
    public boolean clickable;
    public boolean removeOnExit;
    public String title;
    public String info;
    public String message;
    public byte taskStage;

    public Mark() {
        this.entityType = 5;
        this.effects = new Vector(1, 1);
    }

    public void setCell(byte tileX, byte tileY) {
        this.tileX = tileX;
        this.tileY = tileY;
        this.pixelX = this.getPixelX();
        this.pixelY = this.getPixelY();
        this.title = this.label;
    }

    /**
     * Loads the mark's art for its icon code.
     */
    public void setPower(short icon) {
        this.kindId = icon;
        this.sprite = ResourceLoader.loadSprite(3, this.resolvePath("mark" + icon), "mark" + icon, "mark" + icon, "ingame", false, false);
        this.setAnimation((byte) 0, 0);
    }

    public void setActive(boolean active) {
        this.active = active;
        this.drawable = active;
        this.clickable = active;
    }

    public void reset() {
        this.active = false;
        this.drawable = false;
        this.clickable = false;
        this.sprite = null;
    }
}
