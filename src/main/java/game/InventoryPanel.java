/*
 * Draws an inventory panel on a GridTable and lets the player move a selection across it by d-pad
 * or tap. Ten slots map to cells through PanelLayout.gridPositions: slots 0–7 form two rows of
 * four, filled from a Hashtable of Item2 that render picks by scene phase, and slots 8 and 9 show
 * the player's equipped items. Each change of selection calls refreshTooltip, which loads the
 * selected item's subtitle and color into GameState.config, and render then shows or hides that
 * tooltip. The static layout arrays are set by cinitclone when the class loads and emptied by
 * clears, and configure and drawItems read them.
 */
package game;

import java.util.Hashtable;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class InventoryPanel {
    /**
     * When false, the move methods ignore input and render draws no highlight or tooltip.
     */
    private boolean active = false;
    private short originX;
    private short originY;
    /**
     * Index 0–9 into PanelLayout.gridPositions, or -1 when configure finds neither row enabled.
     */
    private byte selectedSlot;
    private boolean hasPrimaryRow;
    private boolean hasSecondaryRow;
    private boolean dense;
    /**
     * True only while the last refreshTooltip found an item at the selected slot; render also
     * needs a table hit before it shows the tooltip.
     */
    private boolean hasTooltip;
    private GridTable layout;
    /**
     * Column widths and row heights for the GridTable; the array lengths 4 and 5 match the 4 and 5
     * passed in configure, and each adds up to 100.
     */
    private static short[] slotWidths;
    private static short[] slotHeights;
    public static int columnCount;
    private Sprite itemFont = null;
    private String fontName = "bagfont";
    /**
     * Holds six player stat values copied in configure, read by drawItems by slot index.
     */
    public static int[] slotItemIds;
    /**
     * Origin and band count for drawItems, shared by every panel because they are static.
     */
    private static int gridX;
    private static int gridY;
    private static int gridRows;
    /**
     * Table that render last picked; it stays null until the first render call.
     */
    private Hashtable slotItems;

    public InventoryPanel(short x, short y, boolean primary, boolean secondary, boolean dense, boolean active) {
        this.configure(x, y, primary, secondary, dense, active);
        this.refreshTooltip();
    }

    public void configure(short x, short y, boolean primary, boolean secondary, boolean dense, boolean active) {
        this.hasPrimaryRow = primary;
        this.hasSecondaryRow = secondary;
        this.dense = dense;
        this.originX = x;
        this.originY = y;
        this.active = active;
        // The layout is rebuilt on every configure call, so a new origin moves every cell.
        this.layout = new GridTable(this.originX, this.originY, (short) 115, (short) 105, (short) 4, (short) 5, slotWidths, slotHeights);
        // The font sprite is loaded once per panel and reused by later configure calls.
        if (this.itemFont == null) {
            this.itemFont = ResourceLoader.loadSprite(1, this.fontName, this.fontName, this.fontName, "ui");
        }

        // A snapshot: drawItems shows these values until configure runs again.
        slotItemIds = new int[]{BattlePlayer.instance.strength, BattlePlayer.instance.agility, BattlePlayer.instance.intellect, BattlePlayer.instance.vitality, BattlePlayer.instance.spirit, BattlePlayer.instance.luck};
        // Selection starts on the first primary slot, else on secondary slot 8, else -1.
        if (this.hasPrimaryRow) {
            this.selectedSlot = 0;
        } else if (this.hasSecondaryRow) {
            this.selectedSlot = 8;
        } else {
            this.selectedSlot = -1;
        }

    }

    public void setGridOrigin(int x, int y, int rows) {
        gridX = x;
        gridY = y;
        gridRows = rows;
    }

    public void render(Graphics g, Actor actor) {
        // Phases 10, 36–39 and -70 read the map table and phase -6 the node table. Otherwise the
        // quality setting decides, but only when a scene manager exists. If no case matches,
        // slotItems keeps its earlier value.
        if (SceneManager.getInstance().isCurrentPhase(10) || SceneManager.getInstance().isCurrentPhase(36) || SceneManager.getInstance().isCurrentPhase(37) || SceneManager.getInstance().isCurrentPhase(38) || SceneManager.getInstance().isCurrentPhase(-70) || SceneManager.getInstance().isCurrentPhase(39)) {
            this.slotItems = GameState.getInstance().mapTable;
        } else if (SceneManager.getInstance().isCurrentPhase(-6)) {
            this.slotItems = GameState.getInstance().nodeTable;
        } else if (GameState.getInstance().sceneManager != null) {
            this.slotItems = GameState.getInstance().quality == 3 ? GameState.getInstance().mapTable : GameState.getInstance().nodeTable;
        }

        this.drawSlotFrame(g, this.originX, this.originY);
        if (actor != null) {
            // The actor stands at the horizontal center of cell (2,3) and the vertical middle of
            // cell (4,2).
            actor.draw(g, this.layout.getCell(2, 3).centerX, this.layout.getCell(4, 2).y + (this.layout.getCell(4, 2).height >> 1));
        }

        if (this.active) {
            // The highlight frame goes to GameScreen2.screenGraphics, not to g, at the selected
            // slot's cell.
            UiRenderer.getInstance().drawAnimatedFrame(GameScreen2.screenGraphics, this.layout.getCell(PanelLayout.gridPositions[this.selectedSlot][0], PanelLayout.gridPositions[this.selectedSlot][1]).x, this.layout.getCell(PanelLayout.gridPositions[this.selectedSlot][0], PanelLayout.gridPositions[this.selectedSlot][1]).y, 20, 20);
            // This check reads mapTable when there is no scene manager and nodeTable when there is
            // one, which may differ from the table render chose above.
            if ((GameState.getInstance().sceneManager == null ? GameState.getInstance().mapTable : GameState.getInstance().nodeTable) != null && (GameState.getInstance().sceneManager == null ? GameState.getInstance().mapTable : GameState.getInstance().nodeTable).containsKey(new Integer(this.selectedSlot)) && this.hasTooltip) {
                GameState.config.show(true);
            } else {
                GameState.config.show(false);
            }
        }

    }

    private void drawSlotFrame(Graphics g, int x, int y) {
        // The gradient covers the block of cells from (2,2) to (4,4), with the width trimmed by 2.
        Draw.fillGradientRect(this.layout.getCell(2, 2).x, this.layout.getCell(2, 2).y, this.layout.getCell(2, 2).width + this.layout.getCell(2, 3).width + this.layout.getCell(2, 4).width - 2,
                this.layout.getCell(2, 2).height + this.layout.getCell(3, 2).height + this.layout.getCell(4, 2).height,
                new int[]{-2911170, -1781358, -2911170}, true);
        // Sequences 6 and 7 are drawn at the block's bottom-left and bottom-right corners, the
        // same spots handleClick tests for scroll-up and scroll-down taps.
        this.itemFont.drawSequence(g, 6, 0, this.layout.getCell(4, 2).x + 1, this.layout.getCell(4, 2).y + this.layout.getCell(4, 2).height - 1);
        this.itemFont.drawSequence(g, 7, 0, this.layout.getCell(4, 4).x + this.layout.getCell(4, 4).width - 1 - 2, this.layout.getCell(4, 2).y + this.layout.getCell(4, 2).height - 1);
        if (this.slotItems != null) {
            // Slots 0–7 are drawn only with a primary row, and slots 8 and 9 only with a secondary
            // row.
            for (byte i = 0; i < 10; ++i) {
                if (this.hasPrimaryRow && i <= 7) {
                    if (this.slotItems.containsKey(new Integer(i))) {
                        Item2 item = (Item2) this.slotItems.get(new Integer(i));
                        // Tier 1 or any negative tier gives white; any other tier indexes
                        // qualityColors, so tier 2 uses qualityColors[2].
                        int color = item.tier == 1 || item.tier < 0 ? 16777215 : GameConfig.qualityColors[item.tier];
                        Draw.fillGradientRect(this.layout.getCell(PanelLayout.gridPositions[i][0], PanelLayout.gridPositions[i][1]).x, this.layout.getCell(PanelLayout.gridPositions[i][0], PanelLayout.gridPositions[i][1]).y, 20, 20,
                                new int[]{11370322, color, color}, true);
                        // The icon is found in eventMap by item.flags; with no image, only the
                        // gradient shows.
                        Image eventImg = (Image) GameState.getInstance().eventMap.get(new Integer(item.flags));
                        if (eventImg != null) {
                            Draw.drawImage(eventImg, this.layout.getCell(PanelLayout.gridPositions[i][0], PanelLayout.gridPositions[i][1]).x + 2,
                                    this.layout.getCell(PanelLayout.gridPositions[i][0], PanelLayout.gridPositions[i][1]).y + 2, 20);
                        }
                    } else {
                        Draw.fillGradientRect(this.layout.getCell(PanelLayout.gridPositions[i][0], PanelLayout.gridPositions[i][1]).x,
                                this.layout.getCell(PanelLayout.gridPositions[i][0], PanelLayout.gridPositions[i][1]).y, 20, 20, PanelLayout.tipColors, true);
                    }
                } else if (this.hasSecondaryRow && (i == 9 || i == 8)) {
                    // A secondary slot always draws the empty background first, then overlays an
                    // equipped item's icon from the image cache.
                    Draw.fillGradientRect(this.layout.getCell(PanelLayout.gridPositions[i][0], PanelLayout.gridPositions[i][1]).x,
                            this.layout.getCell(PanelLayout.gridPositions[i][0], PanelLayout.gridPositions[i][1]).y, 20, 20, PanelLayout.tipColors, true);
                    if (BattlePlayer.instance.equippedItems != null && BattlePlayer.instance.equippedItems.containsKey(new Integer(i))) {
                        Item2 item = (Item2) BattlePlayer.instance.equippedItems.get(new Integer(i));
                        Image eventImg = SceneManager.getInstance().getCachedImage(item.flags);
                        if (eventImg != null) {
                            Draw.drawImage(eventImg, this.layout.getCell(PanelLayout.gridPositions[i][0], PanelLayout.gridPositions[i][1]).x + 2,
                                    this.layout.getCell(PanelLayout.gridPositions[i][0], PanelLayout.gridPositions[i][1]).y + 2, 20);
                        }
                    }
                }
            }
        }

    }

    /**
     * Fills a grid of stat cells from the font's icon sequences. The outer index r spaces cells 96
     * pixels apart in x, and the inner index c spaces them 18 apart in y.
     */
    public void drawItems(Graphics g) {
        int cellW = 0;
        int cellH = 0;
        // The count of icons is the sequence count minus 2, split across gridRows. For example, 8
        // sequences with gridRows 1 give 6 entries, one per value in slotItemIds.
        int cols = this.itemFont.getSequenceCount() - 2;
        cols /= gridRows;
        int rows = gridRows;
        int r = 0;
        int c = 0;
        int i = 0;
        int cellX = 0;
        int cellY = 0;
        int iconX = 0;
        int iconY = 0;
        int countX = 0;
        int countY = 0;
        int slotIndex = 0;

        for (r = 0; r < rows; ++r) {
            for (c = 0; c < cols; ++c) {
                cellX = gridX - 2 + r * 96;
                cellY = gridY + c * 18;
                iconX = gridX + r * 96;
                iconY = gridY + c * 18 + 9;
                countX = gridX + 25 + r * 96;
                countY = gridY + c * 18 + 4;
                // For example, r=1 and c=2 with cols 3 give slotIndex 5 at cell (gridX+94,
                // gridY+36).
                slotIndex = r * cols + c;
                Draw.fillGradientRect(cellX, cellY, 56, 18, PanelLayout.accentColors, true);
                this.itemFont.drawSequence(g, slotIndex, 0, iconX, iconY);
                SceneManager.getInstance().drawDigits(g, slotItemIds[slotIndex], countX, countY);
                // A nonzero statBuf entry is drawn as a signed change 62 pixels right of the
                // cell's left edge.
                if (GameState.statBuf[slotIndex] != 0) {
                    SceneManager.getInstance().drawSignedNumber(g, GameState.statBuf[slotIndex], cellX + 56 + 6, cellY + 5);
                }
            }
        }

    }

    /**
     * Turning the panel on recomputes the tooltip for the current selection.
     */
    public void setActive(boolean active) {
        this.active = active;
        if (active) {
            this.refreshTooltip();
        }

    }

    public boolean getActive() {
        return this.active;
    }

    /**
     * All ten slot rectangles are tested whichever rows are enabled, and each hit is consumed. If
     * several hit, the last one sets the selection.
     */
    public void handleClick() {
        for (int i = 0; i < 10; ++i) {
            if (GameScreen2.getInstance().consumeTapInRect(this.layout.getCell(PanelLayout.gridPositions[i][0], PanelLayout.gridPositions[i][1]).x, this.layout.getCell(PanelLayout.gridPositions[i][0], PanelLayout.gridPositions[i][1]).y, 20, 20)) {
                // BattleUi is reset to state 0 unless it is in state -6.
                if (BattleUi.getInstance().state != -6) {
                    BattleUi.getInstance().setState(0);
                }

                this.selectedSlot = (byte) i;
                // The entry is picked from mapTable without a scene manager and from nodeTable
                // with one.
                BattleUi.getInstance().selectEntry(GameState.getInstance().sceneManager == null ? GameState.getInstance().mapTable : GameState.getInstance().nodeTable, this.selectedSlot);
                this.refreshTooltip();
            }
        }

        // Only one scroll tap is taken per call, and scroll-up is tested first.
        if (GameScreen2.getInstance().consumeTapInRect(this.layout.getCell(4, 2).x, this.layout.getCell(4, 2).y + this.layout.getCell(4, 2).height - 20, 20, 20)) {
            BattleUi.getInstance().scrollUp();
        } else if (GameScreen2.getInstance().consumeTapInRect(this.layout.getCell(4, 4).x + this.layout.getCell(4, 4).width - 20, this.layout.getCell(4, 2).y + this.layout.getCell(4, 2).height - 20, 20, 20)) {
            BattleUi.getInstance().scrollDown();
        }

    }

    /**
     * Slots 0 and 4 are the left edges of their rows; slots 8 and 9 do not move left.
     */
    public void moveLeft() {
        if (this.active) {
            switch (this.selectedSlot) {
                case 1:
                case 2:
                case 3:
                case 5:
                case 6:
                case 7:
                    --this.selectedSlot;
            }

            this.refreshTooltip();
        }

    }

    /**
     * Slots 3 and 7 are right edges. From the secondary slots, 8 goes to 0 and 9 goes to 4, but
     * only when a primary row exists.
     */
    public void moveRight() {
        if (this.active) {
            switch (this.selectedSlot) {
                case 0:
                case 1:
                case 2:
                case 4:
                case 5:
                case 6:
                    ++this.selectedSlot;
                    break;
                case 3:
                default:
                    break;
                case 8:
                    if (this.hasPrimaryRow) {
                        this.selectedSlot = 0;
                    }
                    break;
                case 9:
                    if (this.hasPrimaryRow) {
                        this.selectedSlot = 4;
                    }
            }

            this.refreshTooltip();
        }

    }

    public void moveUp() {
        if (this.active) {
            switch (this.selectedSlot) {
                // Going up from 4 enters the secondary slots at 9, the reverse of moving down from
                // 9, or goes to 0 when there is no secondary row.
                case 4:
                    this.selectedSlot = this.hasSecondaryRow ? (byte) 9 : (byte) 0;
                    break;
                case 5:
                case 6:
                case 7:
                    // Slots 5–7 move to the slot directly above, so 6 becomes 2.
                    this.selectedSlot = (byte) (this.selectedSlot - 4);
                    break;
                // Slot 8 goes up to 0 only when a primary row exists; slot 9 always goes up to 8.
                case 8:
                    if (this.hasPrimaryRow) {
                        this.selectedSlot = 0;
                    }
                    break;
                default:
                    break;
                case 9:
                    this.selectedSlot = 8;
                    break;
            }

            this.refreshTooltip();
        }

    }

    public void moveDown() {
        if (this.active) {
            switch (this.selectedSlot) {
                case 0:
                    // Going down runs through column 0 as 0, 8, 9, 4, so the two secondary slots
                    // sit between the upper and lower primary rows; without them 0 goes to 4.
                    this.selectedSlot = this.hasSecondaryRow ? (byte) 8 : (byte) 4;
                    break;
                case 1:
                case 2:
                case 3:
                    // Slots 1–3 move to the slot below (2 becomes 6), then fall through to the
                    // shared break.
                    this.selectedSlot = (byte) (this.selectedSlot + 4);
                case 4:
                case 5:
                case 6:
                case 7:
                default:
                    break;
                case 8:
                    this.selectedSlot = 9;
                    break;
                // Slot 9 goes down to 4 only with a primary row; otherwise it stays.
                case 9:
                    if (this.hasPrimaryRow) {
                        this.selectedSlot = 4;
                    }
            }

            this.refreshTooltip();
        }

    }

    /**
     * Uses the table from the last render, so the call in the constructor always finds nothing and
     * clears hasTooltip.
     */
    private void refreshTooltip() {
        if (this.slotItems != null && this.slotItems.containsKey(new Integer(this.selectedSlot))) {
            Item2 item = (Item2) this.slotItems.get(new Integer(this.selectedSlot));
            // Items with a tier of 0 or more get their quality color; negative tiers turn coloring
            // off.
            if (item.tier >= 0) {
                GameState.config.setColor(true, GameConfig.qualityColors[item.tier]);
            } else {
                GameState.config.setColor(false, 0);
            }

            // The tooltip is anchored 20 pixels right of and below the slot's top-left corner, the
            // far corner of the 20-by-20 slot.
            GameState.config.setLines(new String[]{item.subtitle}, (short) (this.layout.getCell(PanelLayout.gridPositions[this.selectedSlot][0], PanelLayout.gridPositions[this.selectedSlot][1]).x + 20),
                    (short) (this.layout.getCell(PanelLayout.gridPositions[this.selectedSlot][0], PanelLayout.gridPositions[this.selectedSlot][1]).y + 20));
            this.hasTooltip = true;
        } else {
            this.hasTooltip = false;
        }

    }

    public byte getSelectedSlot() {
        return this.selectedSlot;
    }

    /**
     * Sets the static layout defaults; a gridRows of 1 gives drawItems a single outer pass at
     * gridX.
     */
    public static void cinitclone() {
        slotWidths = new short[]{22, 22, 22, 34};
        slotHeights = new short[]{20, 20, 20, 20, 20};
        columnCount = 2;
        gridX = 0;
        gridY = 0;
        gridRows = 1;
    }

    /**
     * Empties the shared statics for every panel; cinitclone must run again before configure or
     * drawItems reads them.
     */
    public static void clears() {
        slotWidths = null;
        slotHeights = null;
        columnCount = 0;
        slotItemIds = null;
        gridX = 0;
        gridY = 0;
        gridRows = 0;
    }

    static {
        // Registers the class with id 34 and installs the static defaults when the class loads.
        Static.regClass(34);
        cinitclone();
    }
}
