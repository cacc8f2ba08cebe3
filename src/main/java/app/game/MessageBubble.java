/*
 * Draws speech-bubble panels: a rounded box with a triangular tail toward an anchor point, filled
 * with text lines. show sizes the bubble to its longest line and places it relative to the anchor,
 * while showText wraps text into a box at the anchor; both build a GridTable frame whose cell (2,
 * 2) gives draw its position. The lines, title flag and anchor are static and so shared by every
 * instance, while visibility, size and frame belong to each instance. drawPanel is a standalone
 * static variant that takes all geometry as arguments.
 */
package app.game;

import javax.microedition.lcdui.Graphics;

public class MessageBubble {
    private GridTable frame;
    private short bubbleWidth = 60;
    private short bubbleHeight = 60;
    private short padX = 3;
    private short padY = 3;
    /**
     * Static, so the lines set through any instance are what every instance draws;
     * setVisible(false) clears them.
     */
    public static String[] lines;
    private static boolean hasTitle;
    /**
     * Colour of the first line when hasTitle is set; setTextColor(false, ...) sets it to 0.
     */
    private int textColor = 97530;
    private boolean visible;
    private short[] barSizesA;
    private short[] barSizesB;
    public static short anchorX;
    public static short anchorY;

    public void setVisible(boolean visible) {
        this.visible = visible;
        // Hiding also discards the shared lines, so draw shows nothing until show or showText sets
        // lines again.
        if(!this.visible) {
            lines = null;
        }

    }

    public boolean isVisible() {
        return this.visible;
    }

    public void setTextColor(boolean brush, int color) {
        if(brush) {
            this.textColor = color;
        } else {
            this.textColor = 0;
        }

    }

    public MessageBubble() {
        // With the default 60-pixel size both arrays become {16, 66, 16}: 1000 / 60 = 16 and (60 -
        // 20) * 100 / 60 = 66. They are not recomputed when show or showText resize the bubble.
        this.barSizesA = new short[]{(short) (1000 / this.bubbleWidth), (short) ((this.bubbleWidth - 20) * 100 / this.bubbleWidth), (short) (1000 / this.bubbleWidth)};
        this.barSizesB = new short[]{(short) (1000 / this.bubbleHeight), (short) ((this.bubbleHeight - 20) * 100 / this.bubbleHeight), (short) (1000 / this.bubbleHeight)};
    }

    public void draw(Graphics g) {
        // Draws nothing without lines or while hidden; otherwise frame must already have been
        // built by show or showText.
        if(lines != null && lines.length != 0 && this.visible) {
            // Outline first, then the tail from the anchor to two points on the box's vertical
            // center (a quarter width left of center and the center itself), then the fill inset
            // by 1, which covers the tail's base inside the box.
            GraphicsUtil.drawRoundRect(this.frame.getCell(2, 2).getLeft(), this.frame.getCell(2, 2).getTop(), this.bubbleWidth, this.bubbleHeight, 17, 17, 9263661);
            short x1 = anchorX;
            short y1 = anchorY;
            int x2 = this.frame.getCell(2, 2).getCenterX() - (this.bubbleWidth >> 2);
            int y2 = this.frame.getCell(2, 2).getCenterY() + 1;
            int x3 = this.frame.getCell(2, 2).getLeft() + (this.bubbleWidth >> 1);
            int y3 = this.frame.getCell(2, 2).getCenterY() + 1;
            GraphicsUtil.fillTriangle(x1, y1, x2, y2, x3, y3, 16314576);
            GraphicsUtil.drawLine(x1, y1, x3, y3 - 1, 9263661);
            GraphicsUtil.drawLine(x1, y1, x2, y2 - 1, 9263661);
            GraphicsUtil.fillRoundRect(this.frame.getCell(2, 2).getLeft() + 1, this.frame.getCell(2, 2).getTop() + 1, this.bubbleWidth - 1, this.bubbleHeight - 1, 17, 17, 16314576);
            if(lines != null) {
                int i = 0;

                for(int ii = 0; ii < lines.length; ++ii) {
                    // Only the first line of a bubble built by show uses textColor; every other
                    // line uses one fixed colour.
                    if(ii == 0 && hasTitle) {
                        i = this.textColor;
                    } else {
                        i = 8142636;
                    }

                    if(lines[ii] != null) {
                        // Lines stack from 6 pixels inside the box, one fontHeight apart; null
                        // entries leave their slot empty.
                        GraphicsUtil.drawText(lines[ii], this.frame.getCell(2, 2).getLeft() + 6, this.frame.getCell(2, 2).getTop() + 6 + GameConfig.fontHeight * ii, i, 20);
                    }
                }
            }

        }
    }

    /**
     * Draws a bubble in the given rectangle with an optional tail on its left edge; scroll and the
     * height h - 6 are passed to TextRenderer.drawScrollingLines.
     */
    public static void drawPanel(Graphics g, String[] lines, int scroll, int x, int y, int w, int h, boolean withTail) {
        GraphicsUtil.drawRoundRect(x, y, w, h, 17, 17, 9263661);
        if(withTail) {
            // The tail tip is 10 pixels left of the box at a quarter of its height, with a
            // 10-pixel base on the left edge; e.g. y = 40, h = 80 puts the tip at y 60 and the
            // base from 55 to 65.
            int x1 = x - 10;
            int y1 = y + (h >> 2);
            int x2 = x;
            int y2 = y1 - 5;
            int x3 = x;
            int y3 = y1 + 5;
            GraphicsUtil.fillTriangle(x1, y1, x2 + 1, y2, x3 + 1, y3, 16314576);
            GraphicsUtil.drawLine(x1, y1, x3, y3 - 1, 9263661);
            GraphicsUtil.drawLine(x1, y1, x2, y2 - 1, 9263661);
        }

        GraphicsUtil.fillRoundRect(x + 1, y + 1, w - 1, h - 1, 17, 17, 16314576);
        if(lines == null) {
            // A null list falls back to this fixed text, wrapped to GameConfig.lastSeqA - 12.
            lines = TextRenderer.wrapText("\u4eca\u5929\u5929\u6c14\u771f\u597d\uff0c\u90fd\u51fa\u6765\u8d70\u8d70\uff01", GameConfig.lastSeqA - 12);
        }

        TextRenderer.drawScrollingLines(g, lines, x + 6, y + 3, h - 6, scroll, 20);
    }

    public void show(String[] lines, short x, short y) {
        // Null lines leave the bubble, anchor and frame unchanged.
        if(lines != null) {
            hasTitle = true;
            int nl = 0;
            int x2 = 0;
            anchorX = x;
            anchorY = y;
            if(lines != null) {
                nl = 0;

                int longest;
                // Finds the widest non-null line in the default font; the bubble gets that width
                // plus 12 and a height of 12 plus one fontHeight per line, e.g. 70 pixels and 3
                // lines of 12 give 82 by 48.
                for(longest = 0; longest < lines.length; ++longest) {
                    if(lines[longest] != null) {
                        if(longest == 0) {
                            nl = GameConfig.defaultFont.stringWidth(lines[longest]);
                        }

                        if(nl < GameConfig.defaultFont.stringWidth(lines[longest])) {
                            nl = GameConfig.defaultFont.stringWidth(lines[longest]);
                        }
                    }
                }

                this.lines = lines;
                this.bubbleWidth = (short) (nl + 12);
                this.bubbleHeight = (short) (12 + GameConfig.fontHeight * lines.length);
            }

            // If the bubble plus 17 would pass GameConfig.hpBonus, it is shifted left by its width
            // plus 17 and the anchor moves 22 pixels left.
            if(anchorX + this.bubbleWidth + 17 > GameConfig.hpBonus) {
                x2 = -(this.bubbleWidth + 17);
                anchorX -= 22;
            } else {
                x2 = -4;
            }

            int y2 = 0;
            // Near the bottom the bubble goes above the anchor by its height plus 25 and keeps the
            // offset above; otherwise the offset is recomputed with the moved anchor: minus the
            // full width on overflow, else a quarter width, e.g. -20 for width 80.
            if(anchorY + this.bubbleHeight + 17 > GameConfig.mpBonus) {
                y2 = -(this.bubbleHeight + 8) - 17;
            } else if(anchorX + this.bubbleWidth + 17 > GameConfig.hpBonus) {
                x2 = -this.bubbleWidth;
            } else {
                x2 = -(this.bubbleWidth >> 2);
            }

            // A left edge at 6 or less is pinned to x = 0.
            if(anchorX + x2 <= 6) {
                x2 = -anchorX;
            }

            this.frame = new GridTable((short) (anchorX + x2), (short) (anchorY + y2), this.bubbleWidth, this.bubbleHeight, this.padY, this.padX, this.barSizesB, this.barSizesA);
        }

    }

    public void showText(String text, int x, int y, int width, int height) {
        hasTitle = false;
        anchorX = (short) x;
        anchorY = (short) y;
        this.bubbleWidth = (short) width;
        this.bubbleHeight = (short) height;
        short mh = 0;
        if(text != null) {
            this.lines = TextRenderer.wrapText(text, this.bubbleWidth - 6);
            this.bubbleWidth = (short) width;
            mh = (short) (12 + GameConfig.fontHeight * this.lines.length);
            // Height is the larger of the requested height and what the wrapped lines need; e.g.
            // height 30 with 3 lines of 12 gives max(30, 48) = 48.
            this.bubbleHeight = (short) (height > mh ? height : mh);
        }

        this.frame = new GridTable(anchorX, anchorY, this.bubbleWidth, this.bubbleHeight, this.padY, this.padX, this.barSizesB, this.barSizesA);
        // Leaves the shared anchorY at the box's bottom edge, so the next anchor-based placement
        // starts below this bubble.
        anchorY += this.bubbleHeight;
    }

    static {
        Static.regClass(2);
        initStatics();
    }

    public static void initStatics() {
    }

    public static void clearStatics() {
        // Resets the shared state only; each instance keeps its frame and size.
        lines = null;
        hasTitle = false;
        anchorX = 0;
        anchorY = 0;
    }
}
