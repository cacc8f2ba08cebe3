/*
 * Computes and draws a vertical scroll bar for glin lines, of which slin are visible. drawProgress
 * hides the bar when everything fits. Otherwise it records the position fields, scales the thumb
 * by slin/glin, and passes thumbY and thumbHeight to drawTrack. drawTrack draws the end caps from
 * ScrollList.scrollBar and two bordered boxes for the track and the thumb.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public class ProgressBar {

    //进度条Y位置
    public short top;

    public short left;

    // 进度条右边框
    public short right;

    // 滚动条轨道长度
    public short trackWidth;

    public byte margin = 15;//边框

    public byte gap = 10;//间隔

    //进度条刻度Y位置
    public short thumbY;

    //进度条刻度Y高度
    public short thumbHeight;

    public boolean visible;

    /**
     * 绘制滚动条
     * 
     * @param g
     * @param px
     * @param py
     * @param pheight
     * @param slin
     * @param glin
     * @param sh
     * @param sv
     */
    public void drawProgress(Graphics g, int px, int py, int pheight,
            int slin, int glin, int sh, boolean sv) {

        // 无需滚动时隐藏
        if (slin >= glin) {
            visible = false;
            return;
        }

        visible = true;

        left = (short) px;
        top = (short) py;
        right = (short) pheight;

        // Example: py 40, pheight 200, slin 5 and glin 20 give track 140, thumb 35, maximum offset
        // 105, water 99 (19*105/20 truncated) and thumbY 40.
        trackWidth = (short) (pheight - py - 20);
        //滚动条宽度
        short thumbWidth = (short) (trackWidth * slin / glin);
        // 刻度最大位移 
        short MaxMovingOffset = (short) (trackWidth - thumbWidth);

        //进度条总数
        short water = (short) (MaxMovingOffset * (glin - 1) / glin);

        //进度条Y位置
        thumbY = (short) (trackWidth - water - 1);

        // 刻度高度
        thumbHeight = (short) (sh * MaxMovingOffset / glin);

        drawTrack((short) px, (short) py, (short) pheight, thumbY, thumbHeight);
    }

    /**
     * pHeight is the bottom coordinate, so barEnd is the bar's length from py. All drawing goes to
     * GameScreen2.graphics.
     */
    private void drawTrack(short px, short py, short pHeight, short thumbY, short thumbHeight) {
        byte scrollBarWidth = ScrollList.scrollBarWidth;

        int barEnd = (pHeight - py);
        short drawX = px;
        int drawY = py - 2;

        byte pad = ScrollList.scrollBarPad;

        // 滚动条顶部
        ScrollList.scrollBar.drawSequence(GameScreen2.graphics, 0, 0, drawX, drawY
                + (pad >> 1) + pad);

        //滚动条底部
        ScrollList.scrollBar.drawSequence(GameScreen2.graphics, 0, 1, drawX,
                drawY + barEnd - pad);
        // 外框
        GraphicsUtil.drawBorder(drawX - ((scrollBarWidth - 4) >> 1) - 1, drawY
                + (pad >> 1) + pad, scrollBarWidth - 2, barEnd
                - (pad >> 1) - (pad << 1),
                new int[] { 0xE09028, 0xC47D20, 0xD3BD74 }, true);

        // 内框
        GraphicsUtil.drawBorder(drawX - ((scrollBarWidth - 4) >> 1), drawY + 4
                + 2 + thumbHeight + pad, scrollBarWidth - 4, thumbY
                - (pad << 1) + scrollBarWidth, new int[] { 0xBB6026,
                0xD3BD74, 0xFDEFB8 }, true);
    }
    
}
