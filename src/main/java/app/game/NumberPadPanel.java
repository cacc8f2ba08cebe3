/*
 * Draws a twelve-button number pad from the "numbutton" sprite set laid out in a GridTable. setup
 * must run before draw: it loads the sprites, places the pad below a given y or, when space is
 * short, above it, and builds the frame tables and grid. draw paints every button's base and face,
 * overlays the highlighted face of selected, then resets selected to -1, so a highlight lasts one
 * frame. getInstance lazily creates a shared panel, and dispose frees its resources.
 */
package app.game;

import javax.microedition.lcdui.Graphics;

public class NumberPadPanel {
    public static NumberPadPanel instance = null;
    private SpriteAnimation buttonSprites;
    private short[] frameIndexA;
    private short[] frameIndexB;
    private short[] cellWidths;
    private short[] cellHeights;
    public GridTable layout;
    public short originX;
    public short originY;
    public short cellWidth;
    public short cellHeight;
    private short cols = 3;
    private short rows = 4;
    /**
     * The two getCell indices for each of the 12 buttons, in button order; the first index steps
     * every four buttons.
     */
    public short[][] cellPositions = new short[][]{
        {1,1},
        {1,2},
        {1,3},
        {1,4},
        {2,1},
        {2,2},
        {2,3},
        {2,4},
        {3,1},
        {3,2},
        {3,3},
        {3,4}
    };
    public int buttonSize = 12;
    /**
     * Button to highlight on the next draw, or -1 for none; values 0 to 11 index the button
     * tables.
     */
    public int selected;
    private String uiName;

    public static NumberPadPanel getInstance() {
        if(instance == null) {
            // The constructor stores itself in instance, so this new object is the one returned.
            new NumberPadPanel();
        }

        return instance;
    }

    public NumberPadPanel() {
        instance = this;
    }

    public void dispose() {
        releaseResources();
        instance = null;
    }

    public void setup(short y) {
        this.cellHeight = 30;
        this.cellWidth = 23;
        this.uiName = "numbutton";
        this.buttonSprites = ImageLoader.loadSprite(1, ImageLoader.loadSpriteData(this.uiName, this.uiName), this.uiName, this.uiName, "ui");
        this.originY = (short) (y + 2);
        // Centered using 4 * cellHeight + 8 = 128; e.g. hpBonus 176 gives (176 - 128) / 2 = 24.
        this.originX = (short) ((GameConfig.hpBonus - 4 * this.cellHeight - 8) / 2);
        // If fewer than 75 pixels remain below y once 24 are reserved, the pad moves to y - 96,
        // above y; e.g. mpBonus 208 and y 120 leave 64.
        if((short) (GameConfig.mpBonus - y - 24) < 75) {
            this.originY = (short) (y - 18 - 75 - 3);
        }

        // Normal (A) and highlighted (B) sprite sequence per button; each B entry is its A entry
        // plus 1.
        this.frameIndexA = new short[]{2,4,6,20,8,10,12,0,14,16,18,22};
        this.frameIndexB = new short[]{3,5,7,21,9,11,13,1,15,17,19,23};
        this.cellWidths = new short[]{33,33,33};
        this.cellHeights = new short[]{25,25,25,25};
        // Size arguments are (30 + 2) * 4 = 128 and (23 + 2) * 3 = 75, or 81 with a 4-pixel gap
        // when GameConfig.offsetX is not 1.
        if(GameConfig.offsetX == 1) {
            this.layout = new GridTable(this.originX, this.originY, (short) ((this.cellHeight + 2) * this.rows), (short) ((this.cellWidth + 2) * this.cols), this.cols, this.rows, this.cellWidths, this.cellHeights);
        } else {
            this.layout = new GridTable(this.originX, this.originY, (short) ((this.cellHeight + 2) * this.rows), (short) ((this.cellWidth + 4) * this.cols), this.cols, this.rows, this.cellWidths, this.cellHeights);
        }

        this.selected = -1;
    }

    public void draw(Graphics g) {
        int i = 0;

        // Sequence 24 is drawn under every button as its base; i always equals n + 1, so the face
        // uses frameIndexA[n].
        for(int n = 0; n < 12; ++n) {
            ++i;
            this.buttonSprites.paintSequenceAt(g, 24, 0, this.layout.getCell(this.cellPositions[n][0], this.cellPositions[n][1]).getCenterX(), this.layout.getCell(this.cellPositions[n][0], this.cellPositions[n][1]).getCenterY());
            this.buttonSprites.paintSequenceAt(g, this.frameIndexA[i - 1], 0, this.layout.getCell(this.cellPositions[n][0], this.cellPositions[n][1]).getCenterX(), this.layout.getCell(this.cellPositions[n][0], this.cellPositions[n][1]).getCenterY());
        }

        if(this.selected > -1) {
            this.buttonSprites.paintSequenceAt(g, this.frameIndexB[this.selected], 0, this.layout.getCell(this.cellPositions[this.selected][0], this.cellPositions[this.selected][1]).getCenterX(), this.layout.getCell(this.cellPositions[this.selected][0], this.cellPositions[this.selected][1]).getCenterY());
        }

        // Callers must set selected again before each draw to keep the highlight.
        this.selected = -1;
    }

    private void releaseResources() {
        this.layout = null;
        this.buttonSprites = null;
        this.cellPositions = null;
        this.frameIndexA = null;
        this.frameIndexB = null;
        this.cellWidths = null;
        this.cellHeights = null;
    }

    static {
        Static.regClass(1);
        initStatics();
    }

    public static void initStatics() {
        // Clears the singleton so the next getInstance builds a fresh panel.
        instance = null;
    }

    public static void clearStatics() {
        instance = null;
    }
}
