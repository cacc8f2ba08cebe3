/*
 * Draws a 12-button number pad from the "numbutton" sprite, laid out on a GridTable. getInstance
 * creates the pad lazily, and init must run before paint to load the sprite and place the pad
 * relative to the given height. Each paint draws every button, then the hover frame for the
 * selected button, and then clears the selection. The caller therefore has to set selected again
 * before every frame.
 */
package game;

import javax.microedition.lcdui.Graphics;

public class NumberPad {
    public static NumberPad instance;
    /**
     * Twelve (a, b) cell coordinates passed to getCell. Index i also selects normalFrames[i] and
     * hoverFrames[i].
     */
    public short[][] positions;
    private short[] normalFrames;
    private short[] hoverFrames;
    private short columns;
    private short rows;
    private short[] idleFrames;
    private short[] selectedFrames;
    public int selected;
    public GridTable layout;
    
    public short left;
    public short top;
    public short buttonWidth;
    public short buttonHeight;
    public int cellSize;
    private String imageName;
    private Sprite sprite;

    public static NumberPad getInstance() {
        if (instance == null) {
            // The constructor stores itself in instance.
            new NumberPad();
        }
        return instance;
    }

    public NumberPad() {
        this.positions = new short[][]{{1, 1}, {1, 2}, {1, 3}, {1, 4}, {2, 1}, {2, 2}, {2, 3}, {2, 4}, {3, 1}, {3, 2}, {3, 3}, {3, 4}};
        this.columns = (short)3;
        this.rows = (short)4;
        this.cellSize = 12;
        instance = this;
    }

    public void dispose() {
        clearRefs();
        instance = null;
    }

    public void init(short screenHeight) {
        this.buttonWidth = (short)30;
        this.buttonHeight = (short)23;
        this.imageName = "numbutton";
        this.sprite = ResourceLoader.loadSprite(1, ResourceLoader.resolveId(this.imageName, this.imageName), this.imageName, this.imageName, "ui");
        this.top = (short) (screenHeight + 2);
        // Centres four 30 px buttons plus 8 px. For example, armorMax 176 gives (176 − 120 − 8) /
        // 2 = 24.
        this.left = (short)((GameConfig.armorMax - 4 * this.buttonWidth - 8) / 2);
        // If fewer than 75 px remain below screenHeight after a 24 px margin, the pad moves above
        // it to screenHeight − 96.
        if ((short) (GameConfig.weaponMax - screenHeight - 24) < 75) {
            this.top = (short) (screenHeight - 18 - 75 - 3);
        }
        this.normalFrames = new short[]{2, 4, 6, 20, 8, 10, 12, 0, 14, 16, 18, 22};
        this.hoverFrames = new short[]{3, 5, 7, 21, 9, 11, 13, 1, 15, 17, 19, 23};
        this.selectedFrames = new short[]{33, 33, 33};
        this.idleFrames = new short[]{25, 25, 25, 25};
        // The grid is 128 px wide. It is 75 px high with 2 px spacing when playerState is 1, and
        // 81 px high with 4 px spacing otherwise.
        if (GameConfig.playerState == 1) {
            this.layout = new GridTable(this.left, this.top, (short)((this.buttonWidth + 2) * this.rows), (short)((this.buttonHeight + 2) * this.columns), this.columns, this.rows, this.selectedFrames, this.idleFrames);
        } else {
            this.layout = new GridTable(this.left, this.top, (short)((this.buttonWidth + 2) * this.rows), (short)((this.buttonHeight + 4) * this.columns), this.columns, this.rows, this.selectedFrames, this.idleFrames);
        }
        this.selected = -1;
    }

    public void paint(Graphics graphics) {
        int frameIndex = 0;
        for (int i = 0; i < 12; i++) {
            // frameIndex equals i+1 here, so each button uses normalFrames[i] drawn over
            // background sequence 24.
            frameIndex++;
            this.sprite.drawSequence(graphics, 24, 0, this.layout.getCell(this.positions[i][0], this.positions[i][1]).getCenterX(), this.layout.getCell(this.positions[i][0], this.positions[i][1]).getCenterY());
            this.sprite.drawSequence(graphics, this.normalFrames[frameIndex - 1], 0, this.layout.getCell(this.positions[i][0], this.positions[i][1]).getCenterX(), this.layout.getCell(this.positions[i][0], this.positions[i][1]).getCenterY());
        }
        if (this.selected > -1) {
            this.sprite.drawSequence(graphics, this.hoverFrames[this.selected], 0, this.layout.getCell(this.positions[this.selected][0], this.positions[this.selected][1]).getCenterX(), this.layout.getCell(this.positions[this.selected][0], this.positions[this.selected][1]).getCenterY());
        }
        // Clears the selection after each paint.
        this.selected = -1;
    }

    /**
     * dispose drops these references and the instance, so a later getInstance builds a new pad.
     */
    private void clearRefs() {
        this.layout = null;
        this.sprite = null;
        this.positions = (short[][])null;
        this.normalFrames = null;
        this.hoverFrames = null;
        this.selectedFrames = null;
        this.idleFrames = null;
    }

    public static void cinitclone() {
        instance = null;
    }

    public static void clears() {
        instance = null;
    }

    static {
        Static.regClass(1);
        cinitclone();
    }
}
