/*
 * Draws and drives a one-row tab strip of string labels. initWithBounds measures each label with
 * the default font, fits as many equal columns as the widest label allows between the side
 * margins, and builds a GridTable whose first cell anchors all later drawing. paint raises and
 * decorates the selected slot and draws the labels shifted by scrollOffset; handleInput turns taps
 * on slots or side strips into a selection, or into a call to moveUp or moveDown. These methods
 * share selected, firstVisible and scrollOffset. An init method must run before paint or
 * handleInput, and must run again after reset.
 */
package app.game;

import javax.microedition.lcdui.Graphics;

public class ScrollMenu {
    /**
     * handleInput sets this on any slot or arrow tap, and moveUp and moveDown do nothing while it
     * is false. initWithBounds sets it to false; reset leaves it unchanged.
     */
    public boolean active = false;
    public GridTable layout;
    public SpriteAnimation[] tabImages = null;
    private short originX;
    private short originY;
    private short viewWidth;
    private short viewHeight;
    private String[] items;
    /**
     * Index into items, stored as a byte. Slot frames place it relative to firstVisible, while
     * labels place it relative to scrollOffset.
     */
    private byte selected;
    public int columnWidth;
    public int columnStep;
    private short layoutRow;
    private short columnCount;
    private int itemCount;
    /**
     * The colour fields hold fixed integers. textColor is used for the selected label and
     * highlightColor for all the others.
     */
    private int frameColor = 15768897;
    private int gradientStart = 16774566;
    private int textColor = 0xffffff;
    private int highlightColor = 9263661;
    private int[] itemWidths;
    private int[] columnSizes;
    /**
     * padding and gap widen each label's measured width when columns are fitted, and padding also
     * adds to the slot height over the font height. Each init resets margin to 9 before adding the
     * leftover width.
     */
    private int padding = 8;
    private int gap = 6;
    private int cursorInset = 5;
    private int margin = 9;
    /**
     * arrowSize is both the height of the clip band above the strip for the selected tab image and
     * the left arrow's offset; markerOffset is how many pixels the selected slot and label are
     * raised.
     */
    private int arrowSize = 7;
    private int markerOffset = 3;
    private String tabPrefix = "tab";
    /**
     * The number of columns fitted by initWithBounds, which is also the window width that moveDown
     * keeps the selection inside.
     */
    private short visibleCount;
    private int firstVisible;
    private int selectedVisible;
    /**
     * paint computes this and handleInput reads it, so arrow taps are ignored until the strip has
     * been painted at least once with more items than columns.
     */
    private boolean hasMore;
    private short[] columnPercents;
    /**
     * A slot tap sets this, and only clearItemChosen clears it; neither reset nor init touches it.
     */
    private boolean itemChosen = false;
    /**
     * rowY, rowX, rowWidth and rowHeight come from the first cell: its top, its height, its width
     * and its centre Y. rowEnd is the top plus the height, which is the strip's bottom edge.
     */
    public int rowY;
    public int rowX;
    public int rowWidth;
    public int rowHeight;
    public int rowEnd;
    private int scrollOffset;

    /**
     * Both arrays are four shorts, holding x, y, width and height, and init overwrites them in
     * place.
     */
    public short[] cursorRect = new short[4];
    public short[] anchorRect = new short[4];

    /**
     * Behaves like initWithBounds with a zero cursor height, so cursorRect gets a height of 0.
     */
    public void init(short x, short y, short width, short height, String[] items, byte activeIndex) {
        initWithBounds(x, y, width, height, items, activeIndex, 0, 0);
    }

    /**
     * Fills every layout field from the given bounds and labels. The items array is kept by
     * reference, and the column sizes depend on the label widths at this moment, so changed labels
     * need a new call.
     */
    public void initWithBounds(short x, short y, short width, short height, String[] items, byte activeIndex, int reserved, int cursorHeight) {
        this.active = false;
        this.margin = 9;
        this.itemCount = items.length;
        this.originX = x;
        this.originY = y;
        this.viewWidth = width;
        this.viewHeight = height;
        this.items = items;
        this.itemWidths = new int[this.itemCount];

        for (int i = 0; i < this.itemCount; i++) {
            this.itemWidths[i] = GameConfig.defaultFont.stringWidth(this.items[i]);
        }

        // Example: a width of 200 leaves 182 between two 9-pixel margins. A widest label of 40
        // plus padding 8 and gap 6 gives 54, so 3 columns fit, each 60 wide with 2 pixels left
        // over, and half of that moves the margin to 10. If the widest label plus 14 exceeds the
        // inner width, visibleCount becomes 0 and the next division throws ArithmeticException.
        int delY = MathUtil.maxOf(this.itemWidths) + this.padding + this.gap;
        this.visibleCount = (short) ((this.viewWidth - (this.margin << 1)) / delY);
        short cellW = (short) ((this.viewWidth - (this.margin << 1)) / this.visibleCount);
        short remainder = (short) ((this.viewWidth - (this.margin << 1)) % this.visibleCount);
        if (remainder != 0) {
            // half of the leftover width widens the side margin
            this.margin += remainder >> 1;
        }

        this.columnSizes = new int[this.visibleCount];
        this.columnPercents = new short[this.visibleCount];

        for (int col = 0; col < this.visibleCount; col++) {
            this.columnSizes[col] = cellW;
        }

        this.selected = activeIndex;

        // The percentages use the margin as widened above. In the example each 60-pixel column is
        // 60*100/180 = 33 percent of the 180 inner pixels, and integer division can leave the
        // total under 100.
        for (int col = 0; col < this.visibleCount; col++) {
            this.columnPercents[col] = (short) (this.columnSizes[col] * 100 / (this.viewWidth - (this.margin << 1)));
        }

        this.layoutRow = 1;
        this.columnCount = this.visibleCount;
        // One row at 100 percent of the height, with columns sized by the percentages and starting
        // at the widened margin.
        this.layout = new GridTable((short) (this.originX + this.margin), this.originY, (short) (this.viewWidth - (this.margin << 1)), this.viewHeight, this.layoutRow, this.columnCount, new short[]{100}, this.columnPercents);
        // This is the horizontal pitch between neighbouring cells. With one column there is no
        // second cell, so the first cell's width stands in.
        this.columnWidth = this.columnCount == 1 ? (int) this.layout.getCell(1, 1).getWidth() : this.layout.getCell(1, 2).getX() - this.layout.getCell(1, 1).getX();
        this.rowY = this.layout.getCell(1, 1).getY();
        // The distance between neighbouring cell centres, falling back to the first cell's width
        // when there is a single column.
        this.columnStep = this.columnCount == 1 ? (int) this.layout.getCell(1, 1).getWidth() : this.layout.getCell(1, 2).getCenterX() - this.layout.getCell(1, 1).getCenterX();
        this.rowHeight = this.layout.getCell(1, 1).getCenterY();
        this.rowWidth = this.layout.getCell(1, 1).getWidth();
        this.rowX = this.layout.getCell(1, 1).getHeight();
        this.rowEnd = this.rowY + this.rowX;
        // The seven tab images load only when none are held, so repeated init calls reuse them
        // until reset clears the array. paint uses indexes 0 to 2 for the selected tab and 4 and 6
        // for the scroll arrows.
        if (this.tabImages == null) {
            this.tabImages = new SpriteAnimation[7];

            for (int i = 0; i < this.tabImages.length; i++) {
                this.tabImages[i] = ImageLoader.load(1, ImageLoader.buildPath(this.tabPrefix, i + ""), this.tabPrefix, this.tabPrefix, "ui");
            }

            if (this.tabImages == null) {
                DebugLog.getInstance().log("Error!! 页签载入资源错误，可能是页签图片不匹配！");
            }
        }

        // cursorRect spans the full view width from the strip's bottom edge with the caller's
        // cursor height, while anchorRect covers the whole given bounds.
        this.cursorRect[0] = (short) (this.originX + 0);
        this.cursorRect[1] = (short) (this.rowEnd + 0);
        this.cursorRect[2] = (short) (this.viewWidth - 0);
        this.cursorRect[3] = (short) (cursorHeight - 0);
        this.anchorRect[0] = (short) (this.originX + 0);
        this.anchorRect[1] = (short) (y + 0);
        this.anchorRect[2] = (short) (this.viewWidth - 0);
        this.anchorRect[3] = (short) (height - 0);
    }

    /**
     * Changes only the index and leaves firstVisible and scrollOffset alone. An index outside the
     * current window therefore leaves no slot drawn as selected, and its label may lie outside the
     * clip.
     */
    public void setSelected(byte index) {
        this.selected = index;
    }

    public void paint(Graphics graphics) {
        GraphicsUtil.drawRoundedFrame(this.originX, this.originY, this.viewWidth, this.viewHeight, new int[]{this.frameColor, this.gradientStart}, true);
        // The selection's position among the visible slots.
        this.selectedVisible = this.selected - this.firstVisible;

        // Draws at most visibleCount slots, and fewer when there are fewer items.
        for (int i = 0; i < Math.min(this.visibleCount, this.itemCount); i++) {
            if (this.selectedVisible == i) {
                if (this.tabImages != null) {
                    if (this.tabImages[0] != null) {
                        // The three selected-tab images are placed at the first cell's centre plus
                        // columnWidth times the slot, with image 1 at the right end of the slot
                        // width.
                        this.tabImages[0].paintSequenceAt(graphics, 0, 0, this.layout.getCell(this.layoutRow, 1).getCenterX() - (this.columnSizes[i] - this.cursorInset >> 1) + this.columnWidth * this.selectedVisible, this.originY + 1);
                    }

                    this.tabImages[1].paintSequenceAt(graphics, 1, 0, this.layout.getCell(this.layoutRow, 1).getCenterX() - (this.columnSizes[i] - this.cursorInset >> 1) + (this.columnSizes[i] - this.cursorInset) + this.columnWidth * this.selectedVisible, this.originY + 1);
                    GraphicsUtil.setClip(this.layout.getCell(this.layoutRow, 1).getCenterX() - (this.columnSizes[i] - this.cursorInset >> 1) + this.columnWidth * this.selectedVisible, this.originY - this.arrowSize, this.columnSizes[i] - this.cursorInset, this.arrowSize);
                    this.tabImages[2].paintSequenceAt(graphics, 2, 0, this.layout.getCell(this.layoutRow, 1).getCenterX() - (this.columnSizes[i] - this.cursorInset >> 1) + this.columnWidth * this.selectedVisible, this.originY + 1);
                }

                GameScreen2.getInstance().clearScreen();
            }

            // Each slot is drawn twice, first one pixel lower and then at its own position in its
            // own colours; the selected slot is raised by markerOffset in both draws.
            GraphicsUtil.drawRoundedFrame(this.layout.getCell(this.layoutRow, i + 1).getCenterX() - (this.columnSizes[i] - this.cursorInset >> 1), this.layout.getCell(this.layoutRow, i + 1).getCenterY() - (GameConfig.fontHeight + this.padding >> 1) + 1 - (i == this.selectedVisible ? this.markerOffset : 0), this.columnSizes[i] - this.cursorInset, GameConfig.fontHeight + this.padding, new int[]{13537098, 16761705}, true);
            GraphicsUtil.drawRoundedFrame(this.layout.getCell(this.layoutRow, i + 1).getCenterX() - (this.columnSizes[i] - this.cursorInset >> 1), this.layout.getCell(this.layoutRow, i + 1).getCenterY() - (GameConfig.fontHeight + this.padding >> 1) - (i == this.selectedVisible ? this.markerOffset : 0), this.columnSizes[i] - this.cursorInset, GameConfig.fontHeight + this.padding, new int[]{i == this.selectedVisible ? 14104126 : 3510965, i == this.selectedVisible ? 16543607 : 5360636}, true);

            // The choose frame appears only once the strip is active.
            if (this.selectedVisible == i && this.active) {
                UiRenderer.getInstance().drawChooseFrame(graphics, this.layout.getCell(this.layoutRow, 1).getCenterX() - (this.columnSizes[i] - this.cursorInset >> 1) + this.columnWidth * this.selectedVisible, this.layout.getCell(this.layoutRow, 1).getCenterY() - (GameConfig.fontHeight + this.padding >> 1) - this.markerOffset, this.columnSizes[i] - this.cursorInset, GameConfig.fontHeight + this.padding);
            }
        }

        // Every label is drawn, not only the visible ones, clipped to the column area. Its x is
        // the first cell plus columnWidth times (i - scrollOffset): with scrollOffset 1 and
        // columnWidth 60, item 1 lands on the first cell and item 0 sits 60 pixels left of it,
        // outside the clip.
        for (int i = 0; i < this.itemCount; i++) {
            GraphicsUtil.setClip(this.originX + this.margin, this.originY, this.rowWidth * this.visibleCount, this.viewHeight);
            GraphicsUtil.drawTextAligned(this.items[i], this.layout.getCell(this.layoutRow, 1).getX() + this.columnWidth * i - this.columnWidth * this.scrollOffset + 1, this.layout.getCell(this.layoutRow, 1).getY() - (i == this.selected ? this.markerOffset : 0), this.layout.getCell(this.layoutRow, 1).getCenterX() + this.columnStep * i - this.columnWidth * this.scrollOffset + 1, this.layout.getCell(this.layoutRow, 1).getCenterY() - (i == this.selected ? this.markerOffset : 0), this.layout.getCell(this.layoutRow, 1).getWidth(), this.layout.getCell(this.layoutRow, 1).getHeight(), (short) 0, i == this.selected ? this.textColor : this.highlightColor);
            GameScreen2.getInstance().clearScreen();
        }

        // The left arrow shows only when selected is above 0, and the right arrow only when
        // selected is not the last item.
        this.hasMore = this.itemCount > this.visibleCount;
        if (this.hasMore) {
            if (this.selected > 0) {
                GameScreen2.getInstance().drawAnimationAt(graphics, this.tabImages[4], -1, 4, this.layout.getCell(this.layoutRow, 1).getCenterX() - (this.columnSizes[0] - this.cursorInset >> 1) - this.arrowSize, this.layout.getCell(this.layoutRow, 1).getCenterY());
            }

            if (this.selected < this.itemCount - 1) {
                // The right arrow sits at the right end of the inner width.
                GameScreen2.getInstance().drawAnimationAt(graphics, this.tabImages[6], -1, 6, this.layout.getCell(this.layoutRow, 1).getX() + (this.viewWidth - (this.margin << 1)), this.layout.getCell(this.layoutRow, 1).getCenterY());
            }
        }
    }

    /**
     * Drops the layout, tab images and label data and zeroes the positions. visibleCount,
     * itemCount, hasMore, active and itemChosen keep their values, so paint or handleInput would
     * read a null layout until init runs again.
     */
    public void reset() {
        this.layout = null;
        this.tabImages = null;
        this.firstVisible = 0;
        this.selected = 0;
        this.scrollOffset = 0;
        this.items = null;
        this.itemWidths = null;
        this.columnSizes = null;
        this.columnPercents = null;
        this.rowY = 0;
        this.columnWidth = 0;
        this.rowX = 0;
        this.columnStep = 0;
        this.rowHeight = 0;
        this.rowWidth = 0;
        this.rowEnd = 0;
    }

    public void handleInput() {
        GameScreen2.getInstance().tapPending = true;

        byte i = 0;
        // The first slot that consumes a tap wins. The loop stops there, and the selection becomes
        // firstVisible plus that slot.
        while (i < Math.min(this.visibleCount, this.itemCount)) {
            if (GameScreen2.getInstance().consumeTapInside(this.layout.getCell(1, i + 1).getX(), this.layout.getCell(1, i + 1).getY(),
                this.layout.getCell(1, i + 1).getWidth(), this.layout.getCell(1, i + 1).getHeight())) {
                this.active = true;
                // A slot tap takes focus from the confirm dialog when one exists.
                if (GameState.getInstance().confirmDialog != null) {
                    GameState.getInstance().confirmDialog.setFocused(false);
                }

                this.selected = (byte) (this.firstVisible + i);
                this.itemChosen = true;
                break;
            }
            i++;
        }

        // The arrow strips are tested only when the last paint set hasMore. The left strip covers
        // the margin plus 6 pixels left of the frame; the right strip starts at the end of the
        // inner width and is twice the margin wide.
        if (this.hasMore) {
            if (GameScreen2.getInstance().consumeTapInside(this.originX - 6, this.originY, this.margin + 6, this.viewHeight)) {
                this.active = true;
                this.moveUp();
            } else if (GameScreen2.getInstance().consumeTapInside(this.layout.getCell(this.layoutRow, 1).getX() + (this.viewWidth - this.margin * 2),
                this.originY, this.margin * 2, this.viewHeight)) {
                this.active = true;
                this.moveDown();
            }
        }
    }

    /**
     * Does nothing until a tap has made the strip active. It steps left and clamps at 0, then
     * moves each window left by one only when the selection falls before it. Example: selected 1
     * with scrollOffset and firstVisible both 1 becomes 0, and both windows drop to 0.
     */
    public void moveUp() {
        if (!this.active) {
            return;
        }

        this.selected--;
        if (this.selected < 0) {
            this.selected = 0;
        }

        if (this.selected < this.scrollOffset) {
            this.scrollOffset--;
            if (this.scrollOffset < 0) {
                this.scrollOffset = 0;
            }
        }

        if (this.selected < this.firstVisible) {
            this.firstVisible--;
            if (this.firstVisible < 0) {
                this.firstVisible = 0;
            }
        }
    }

    /**
     * Does nothing while inactive; otherwise it steps right and clamps at the last item. It reads
     * items.length, so after reset it throws NullPointerException.
     */
    public void moveDown() {
        if (!this.active) {
            return;
        }

        this.selected++;
        if (this.selected > this.items.length - 1) {
            this.selected = (byte) (this.items.length - 1);
        }

        // Once the selection moves past the last visible slot, scrollOffset grows but is capped at
        // selected - visibleCount + 1. This keeps the selection in the rightmost slot. Example:
        // with 3 columns, selection 3 gives an offset of at most 1.
        if (this.visibleCount < this.selected - this.scrollOffset + 1) {
            this.scrollOffset++;
            if (this.scrollOffset > this.selected - this.visibleCount + 1) {
                this.scrollOffset = this.selected - this.visibleCount + 1;
            }
        }

        // firstVisible advances by one when the selection passes the last visible slot. With 3
        // columns, firstVisible 0 and selected 3, 3-0+1 = 4 exceeds 3, so firstVisible becomes 1.
        if (this.selected - this.firstVisible + 1 > this.visibleCount) {
            this.firstVisible++;
        }
    }

    public byte getSelected() {
        return this.selected;
    }

    public boolean isItemChosen() {
        return this.itemChosen;
    }

    public void clearItemChosen() {
        this.itemChosen = false;
    }

    /**
     * Returns the stored array itself, so a caller's changes show up here and the next init
     * overwrites them.
     */
    public short[] getCursorRect() {
        return this.cursorRect;
    }

    public short[] getAnchorRect() {
        return this.anchorRect;
    }
}
