/*
 * Shows wrapped text in a fixed box, drawing a window of rows that starts at a scroll offset and
 * adding a scroll bar when the text is taller than the box. paint recomputes the visible row count
 * and sets dirty once a bar is drawn; handlePointer reacts to taps only after that, and scrollDown
 * relies on the count that paint stored. Bar images and sizes are shared statics set by cinitclone
 * and reset by clears.
 */
package game;

import javax.microedition.lcdui.Graphics;

public class ScrollList {
    private int scrollOffset;

    private byte visibleRows;
    private String[] lines;
    private int x;
    private int y;
    private byte align;
    private int width;
    private int height;

    public static Sprite scrollImages;
    public static byte barWidth;
    public static byte barPadding;
    private boolean dirty;
    private int color;

    static {
        Static.regClass(17);
        cinitclone();
    }

    public ScrollList(String text, int x, int y, int w, int h, int color, byte align) {
        this.x = x;
        this.y = y;
        this.width = w;
        this.height = h;

        this.align = align;
        this.color = color;

        // 居中对齐时宽度 = w-4*chatLabelWidth
        // 其他对齐时宽度 = w-2*chatLabelWidth
        if (this.align == 1) {
            this.lines = TextRenderer.wrapText(text, w - (GameConfig.chatLabelWidth << 2));
        } else {
            this.lines = TextRenderer.wrapText(text, w - (GameConfig.chatLabelWidth << 1));
        }

        this.dirty = false;
    }

    public void setLines(String[] lines) {
        this.lines = lines;
        this.dirty = false;
    }

    public void paint(Graphics g) {
        byte lineHeight = GameConfig.fontHeight;
        // One row fewer than fit is stored, yet rows 0 to visibleRows are drawn: height 100 and
        // font 12 give 8 - 1 = 7, so eight rows show.
        this.visibleRows = (byte)(height / lineHeight - 1);
        int first = this.scrollOffset;
        if (this.lines == null) {
            return;
        }

        // Pulls the start back so the last window is full: 20 lines, offset 15 and visibleRows 7
        // give 23 > 20, so drawing starts at 12.
        if (first + this.visibleRows + 1 > this.lines.length) {
            first = this.lines.length - this.visibleRows - 1;
        }

        if (first < 0) {
            first = 0;
        }

        for (int row = 0; row <= this.visibleRows && first + row < this.lines.length; ++row) {
            if (this.align == 1) {
                // Anchors 17 and 20 match Graphics HCENTER|TOP and LEFT|TOP, so centred rows hang
                // from the box midpoint.
                Draw.drawString(this.lines[first + row], this.x + (this.width >> 1), this.y + row * lineHeight, this.color, 17);
            } else {
                Draw.drawString(this.lines[first + row], this.x, this.y + row * lineHeight, this.color, 20);
            }
        }

        if (this.lines.length > this.visibleRows + 1) {
            this.dirty = true;
            this.drawScrollBar(g, this.width + this.x - 2, this.y, barWidth - 4, this.height - lineHeight, first, this.lines.length - first - this.visibleRows - 1, this.visibleRows + 1);
        }
    }

    private void drawScrollBar(Graphics g, int barX, int barY, int thumbWidth, int trackHeight, int above, int below, int visible) {
        // The thumb is proportional to the visible share. For example, track 88, visible 7, above
        // 2, below 11 gives 88*7/20 = 30. above+below is positive here because the bar is drawn
        // only when lines exceed visibleRows + 1.
        int thumbHeight = trackHeight * visible / (above + below + visible);
        scrollImages.drawSequence(g, 0, 0, barX, barY + (barPadding >> 1));
        scrollImages.drawSequence(g, 0, 1, barX, barY + trackHeight);
        Draw.fillGradient(barX - (thumbWidth >> 1), barY + (barPadding >> 1), barWidth - 2, trackHeight - (barPadding >> 1), new int[]{14716968, 12877088, 13876596}, true);
        // The thumb travels over the track left after padding and thumb, split by the share above:
        // track 88, padding 10 and thumb 30 leave 53, and above 2 of 13 gives an offset of 8, plus
        // 5.
        Draw.fillGradient(barX - (thumbWidth >> 1), barY + (trackHeight - (barPadding >> 1) - thumbHeight) * above / (above + below) + (barPadding >> 1), barWidth - 4, thumbHeight, new int[]{12279846, 13876596, 16641976}, true);
    }

    public void scrollUp() {
        if (this.scrollOffset > 0) {
            --this.scrollOffset;
        }
    }

    public void scrollDown() {
        // The highest offset shows the last full window: 20 lines with visibleRows 7 allow offsets
        // up to 12.
        if (this.scrollOffset < this.lines.length - this.visibleRows - 1) {
            ++this.scrollOffset;
        }
    }

    public void handlePointer() {
        if (this.dirty) {
            int barX = this.width + this.x - barWidth;
            int barY = this.y;
            int hitWidth = barWidth * 3;
            // The upper and lower tap areas overlap by twice the padding; the upper test runs
            // first, so a tap in the overlap scrolls up.
            if (GameScreen2.getInstance().consumeTapInRect(barX - barWidth, barY - barPadding, hitWidth, (this.height >> 1) + barPadding)) {
                this.scrollUp();
            } else if (GameScreen2.getInstance().consumeTapInRect(barX - barWidth, barY + (this.height >> 1) - barPadding, hitWidth, (this.height >> 1) + barPadding)) {
                this.scrollDown();
            }
        }
    }

    public static void cinitclone() {
        barWidth = 15;
        barPadding = 10;
    }

    public static void clears() {
        scrollImages = null;
        barWidth = 0;
        barPadding = 0;
    }
}
