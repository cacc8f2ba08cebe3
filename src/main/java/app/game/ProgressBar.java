/*
 * Computes and draws a vertical scroll bar for a list. update hides the bar when one page holds
 * every row; otherwise it stores the geometry and derives the thumb's offset and length from
 * pageSize, nRows and pageRows. drawBar then paints the end caps from ScrollList.scrollBarSprite
 * and draws a filled track and thumb with GraphicsUtil.drawRoundedFrame. Sizes come from
 * ScrollList.barWidth and barPadding.
 */
package app.game;

import javax.microedition.lcdui.Graphics;

public class ProgressBar {
    public boolean visible;
    public short barX;
    public short barY;
    public short barRight;
    public short barWidth;
    public byte barHeight = 15;
    public short thumbY;
    public short thumbHeight;
    public byte margin = 10;
    /**
     * Only x - maxY - 20 sets the track length. Example: x 200, maxY 40 gives barWidth 140;
     * pageSize 10 of nRows 40 gives middleWidth 35 and outHeight 105, then m = 39 * 105 / 40 = 102
     * and thumbY = 140 - 102 - 1 = 37. thumbHeight is pageRows * 105 / 40. All values are cut to
     * short.
     */
    public void update(Graphics graphics, int minY, int maxY, int x, int pageSize,
            int nRows, int pageRows, boolean isLast) {
        if (pageSize >= nRows) {
            this.visible = false;
            return;
        }
        this.visible = true;
        this.barX = (short)minY;
        this.barY = (short)maxY;
        this.barRight = (short)x;
        this.barWidth = (short)(x - maxY - 20);
        short middleWidth = (short)(this.barWidth * pageSize / nRows);
        short outHeight = (short)(this.barWidth - middleWidth);
        short m = (short)((nRows - 1) * outHeight / nRows);
        this.thumbY = (short)(this.barWidth - m - 1);

        this.thumbHeight = (short)(pageRows * outHeight / nRows);
        this.drawBar((short)minY, (short)maxY, (short)x, thumbY, thumbHeight);
    }
    /**
     * outHeight = h - yPos is the track length, computed before yPos moves up 2. The sprite caps
     * go at the top and bottom of that span, then the outer track frame and the thumb frame are
     * both filled.
     */
    private void drawBar(short xPos, short yPos, short h, short middleXPos,
            short middleHeight) {
        byte mnHeight = ScrollList.barWidth;
        byte mnRadius = ScrollList.barPadding;
        short outX1 = xPos;
        short outHeight = (short)(h - yPos);
        yPos -= 2;
        ScrollList.scrollBarSprite.paintSequenceAt(GameScreen2.currentGraphics, 0, 0, outX1, yPos + (mnRadius >> 1) + mnRadius);
        ScrollList.scrollBarSprite.paintSequenceAt(GameScreen2.currentGraphics, 0, 1, outX1, yPos + outHeight - mnRadius);
        int outRadius = 2;
        GraphicsUtil.drawRoundedFrame(outX1 - (mnHeight - (outRadius << 1) >> 1) - 1, yPos + (mnRadius >> 1) + mnRadius, mnHeight - 2, outHeight - (mnRadius >> 1) - (mnRadius << 1), new int[]{
            0xE09028,
            0xC47D20,
            0xD3BD74
        }, true);

        int middleRadius = 2;
        GraphicsUtil.drawRoundedFrame(outX1 - (mnHeight - (middleRadius << 1) >> 1), yPos + 6 + middleHeight + mnRadius, mnHeight - (middleRadius << 1), middleXPos - (mnRadius << 1) + mnHeight, new int[]{
            0xBB6026,
            0xD3BD74,
            0xFDEFB8
        }, true);
    }
}	// ProgressBar
