/*
 * Draws a speech-bubble panel: a rounded box with a triangular pointer toward an anchor point,
 * filled and overlaid with text lines. show sizes the box to fit the given lines and places it
 * near the anchor, moving it left or above when it would run off screen. showText wraps a string
 * to a fixed width and lets the height grow to fit. In both cases the result is a GridTable whose
 * cell (2,2) gives the origin paint draws from, so one of them must run before paint. The lines,
 * the title flag and the anchor are static, so every instance shares them.
 */
package game;

import javax.microedition.lcdui.Graphics;

public class MessageBox {
    /**
     * Static, so setVisible(false) or clears on any instance empties the text for all of them.
     */
    public static String[] lines;
    /**
     * show sets this and showText clears it. When it is set, the first line is drawn in
     * highlightColor.
     */
    private static boolean hasTitle;
    public static short anchorX;
    public static short anchorY;
    private GridTable box;
    private short width;
    private short height;
    private short padX;
    private short padY;
    /**
     * Computed once from the initial 60 px size, giving {16, 66, 16}. They are not recomputed when
     * show or showText changes the size.
     */
    private short[] tintLevels;
    private short[] tintLevelsAlt;
    private int highlightColor;
    private boolean visible;

    public MessageBox() {
        this.width = (short)60;
        this.height = (short)60;
        this.padX = (short)3;
        this.padY = (short)3;
        this.highlightColor = 97530;
        this.tintLevels = new short[]{(short)(1000 / this.width), (short)((this.width - 20) * 100 / this.width), (short)(1000 / this.width)};
        this.tintLevelsAlt = new short[]{(short)(1000 / this.height), (short)((this.height - 20) * 100 / this.height), (short)(1000 / this.height)};
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
        if (!this.visible) {
            lines = null;
        }
    }

    public boolean isVisible() {
        return this.visible;
    }

    /**
     * Turning the highlight off sets the title colour to 0, not back to the constructor default.
     */
    public void setHighlight(boolean highlight, int highlightColor) {
        if (highlight) {
            this.highlightColor = highlightColor;
        } else {
            this.highlightColor = 0;
        }
    }

    public void paint(Graphics graphics) {
        if (lines != null && lines.length != 0 && this.visible) {
            // Draws in this order: outline, pointer triangle and edges, then a fill inset by 1 px
            // that covers the pointer's base. The pointer therefore shows only outside the box.
            Draw.drawRoundRect(this.box.getCell(2, 2).getX(), this.box.getCell(2, 2).getY(), this.width, this.height, 17, 17, 9263661);
            short anchor1 = anchorX;
            short anchor2 = anchorY;
            // The pointer's base runs from a quarter-width left of the cell centre to the box's
            // midpoint, 1 px below the centre, and its tip is at the anchor.
            int x1 = this.box.getCell(2, 2).getCenterX() - (this.width >> 2);
            int y1 = this.box.getCell(2, 2).getCenterY() + 1;
            int x2 = this.box.getCell(2, 2).getX() + (this.width >> 1);
            int y2 = this.box.getCell(2, 2).getCenterY() + 1;
            Draw.fillTriangle(anchor1, anchor2, x1, y1, x2, y2, 16314576);
            Draw.drawLine(anchor1, anchor2, x2, y2 - 1, 9263661);
            Draw.drawLine(anchor1, anchor2, x1, y1 - 1, 9263661);
            Draw.fillRoundRect(this.box.getCell(2, 2).getX() + 1, this.box.getCell(2, 2).getY() + 1, this.width - 1, this.height - 1, 17, 17, 16314576);
            if (lines != null) {
                int ty = 0;
                for (int i = 0; i < lines.length; i++) {
                    int color = 8142636;
                    if (i == 0 && hasTitle) {
                        color = this.highlightColor;
                    }
                    if (lines[i] != null) {
                        // Text is inset 6 px with one fontHeight per line. Null entries are
                        // skipped but still take their row.
                        Draw.drawString(lines[i], this.box.getCell(2, 2).getX() + 6, this.box.getCell(2, 2).getY() + 6 + GameConfig.fontHeight * i, color, 20);
                    }
                }
            }
        }
    }

    /**
     * When flag is set, the pointer sits on the left edge: its tip is 10 px left of x at a quarter
     * of the height down, and its base spans ±5 px at x+1. Null text falls back to a built-in
     * sentence wrapped to GameConfig.scoreA minus 12.
     */
    public static void drawPanel(Graphics graphics, String[] text, int color, int x, int y, int width, int height, boolean flag) {
        Draw.drawRoundRect(x, y, width, height, 17, 17, 9263661);
        if (flag) {
            int anchorY1 = x - 10;
            int anchorY2 = y + (height >> 2);
            int x1 = anchorY2 - 5;
            int x2 = anchorY2 + 5;
            Draw.fillTriangle(anchorY1, anchorY2, x + 1, x1, x + 1, x2, 16314576);
            Draw.drawLine(anchorY1, anchorY2, x, x2 - 1, 9263661);
            Draw.drawLine(anchorY1, anchorY2, x, x1 - 1, 9263661);
        }
        Draw.fillRoundRect(x + 1, y + 1, width - 1, height - 1, 17, 17, 16314576);
        if (text == null) {
            text = TextUtil.wrap("今天天气真好，都出来走走！", GameConfig.scoreA - 12);
        }
        TextUtil.drawLines(graphics, text, x + 6, y + 3, height - 6, color, 20);
    }

    /**
     * Null lines leave every field unchanged. The size is 12 px plus the widest line by 12 px plus
     * one fontHeight per line. For example, a widest line of 48 and three 14 px lines give 60 ×
     * 54.
     */
    public void show(String[] lines, short anchorX, short anchorY) {
        if (lines != null) {
            hasTitle = true;
            int textWidth = 0;
            int offsetY = 0;
            MessageBox.anchorX = anchorX;
            MessageBox.anchorY = anchorY;
            if (lines != null) {
                int maxWidth = 0;
                for (int i = 0; i < lines.length; i++) {
                    if (lines[i] != null) {
                        if (i == 0) {
                            maxWidth = GameConfig.font.stringWidth(lines[i]);
                        }
                        if (maxWidth < GameConfig.font.stringWidth(lines[i])) {
                            maxWidth = GameConfig.font.stringWidth(lines[i]);
                        }
                    }
                }
                MessageBox.lines = lines;
                this.width = (short) (12 + maxWidth);
                this.height = (short) (12 + GameConfig.fontHeight * lines.length);
            }
            int offsetX;
            // When box plus 17 px pointer would pass armorMax, the anchor moves 22 px left and the
            // box goes to its left. For example, anchorX 150 with width 60 and armorMax 176 gives
            // 227 > 176, so the anchor becomes 128.
            if (MessageBox.anchorX + this.width + 17 > GameConfig.armorMax) {
                offsetX = -(this.width + 17);
                MessageBox.anchorX -= 22;
            } else {
                offsetX = -4;
            }
            // If the box fits below, offsetX is reset: -width when the shifted anchor still
            // overflows (128 + 77 > 176 gives box x 68), otherwise -width/4. If it does not fit
            // below, the box moves above by height + 25.
            if (MessageBox.anchorY + this.height + 17 <= GameConfig.weaponMax) {
                if (MessageBox.anchorX + this.width + 17 > GameConfig.armorMax) {
                    offsetX = -this.width;
                } else {
                    offsetX = -(this.width >> 2);
                }
            } else {
                offsetY = -(this.height + 8) - 17;
            }
            // Keeps the box from starting 6 px or less from the left by pinning its x to 0.
            if (MessageBox.anchorX + offsetX <= 6) {
                offsetX = -MessageBox.anchorX;
            }
            this.box = new GridTable((short) (MessageBox.anchorX + offsetX), (short) (MessageBox.anchorY + offsetY), this.width, this.height, this.padY, this.padX, this.tintLevelsAlt, this.tintLevels);
        }
    }

    /**
     * The width is fixed and the text is wrapped to width minus 6. The height grows to 12 plus
     * fontHeight per line when that exceeds the given height: for example, a height of 40 with
     * four 12 px lines becomes 60. Null text keeps the previous shared lines.
     */
    public void showText(String text, int anchorX, int anchorY, int width, int height) {
        hasTitle = false;
        MessageBox.anchorX = (short)anchorX;
        MessageBox.anchorY = (short)anchorY;
        this.width = (short)width;
        this.height = (short)height;
        if (text != null) {
            lines = TextUtil.wrap(text, this.width - 6);
            this.width = (short)width;
            short textHeight = (short) (12 + GameConfig.fontHeight * lines.length);
            this.height = height > textHeight ? (short)height : textHeight;
        }
        this.box = new GridTable(MessageBox.anchorX, MessageBox.anchorY, this.width, this.height, this.padY, this.padX, this.tintLevelsAlt, this.tintLevels);
        // Moves the shared anchor down by the box height, so the next showText call starts below
        // this box.
        MessageBox.anchorY += this.height;
    }

    public static void cinitclone() {
    }

    public static void clears() {
        lines = null;
        hasTitle = false;
        anchorX = 0;
        anchorY = 0;
    }

    static {
        Static.regClass(2);
        cinitclone();
    }
}
