package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class GraphicsUtil {

    /**
     * Draws str in color without changing the caller's current color. Null or empty strings draw
     * nothing and leave the color untouched.
     */
    public static void drawString(String str, int px, int py, int color,
            int anchor) {

        if (str == null) {
            // 字符为空,不绘制
            return;
        }
        if (str.equals("")) {
            // 字符为空,不绘制
            return;
        }

        int curColor = getColor();// 记录原颜色
        setColor(color);
        GameScreen2.graphics.drawString(str, px, py, anchor);
        setColor(curColor);// 恢复颜色
    }

    /**
     * 绘制带阴影的文字
     * 
     * @param str
     * @param px
     * @param py
     * @param color
     * @param shadowColor
     * @param anchor
     */
    public static void drawStringShadow(String str, int px, int py, int color,
            int shadowColor, int anchor) {
        // A negative shadowColor skips the shadow. The shadow is drawn first, one pixel right and
        // down, so the main text covers it.
        if (shadowColor >= 0) {
            GraphicsUtil.drawString(str, px + 1, py + 1, shadowColor, anchor);
        }
        GraphicsUtil.drawString(str, px, py, color, anchor);

    }

    /**
     * 绘制图标
     * 
     * @param img
     * @param px
     * @param py
     * @param anchor
     */
    public static void drawImage(Image img, int px, int py, int anchor) {
        // Null images are skipped without drawing.
        if (img != null)
            GameScreen2.graphics.drawImage(img, px, py, anchor);
    }

    /**
     * 绘制文字对齐
     * 
     * @param str
     * @param px
     * @param py
     * @param x
     * @param y
     * @param w
     * @param h
     * @param align
     * @param color
     */
    public static void drawAlignedString(String str, int px, int py, int x,
            int y, int w, int h, short align, int color) {
        // Always draws with GameConfig.defaultFont and puts the previous font back afterwards.
        Font oldFont = getFont();
        setFont(GameConfig.defaultFont);// 默认字体
        // align codes: -1 and unknown values draw at (px, py). 0 centers on the point (x, y). 1
        // centers on x with the top at py. 2 centers on x with the bottom at py + h. 3 starts 3
        // pixels right of px, vertically centered on y. 4 ends at px + w, vertically centered on
        // y.
        switch (align) {
        case -1:
            drawString(str, px, py, color,
                    Graphics.LEFT | Graphics.TOP);
            break;
        case 0:
            // Example: a string 40 pixels wide with x = 100 starts at 80.
            drawString(str,
                    x
                            - (GraphicsUtil.getFont().stringWidth(str) >> 1),
                    y
                            - (GraphicsUtil.getFont().getHeight() >> 1),
                    color, Graphics.LEFT | Graphics.TOP);
            break;
        case 1:
            drawString(str,
                    x
                            - (GraphicsUtil.getFont().stringWidth(str) >> 1),
                    py, color, Graphics.LEFT | Graphics.TOP);
            break;
        case 2:
            drawString(str,
                    x
                            - (GraphicsUtil.getFont().stringWidth(str) >> 1),
                    py + h - GraphicsUtil.getFont().getHeight(), color,
                    Graphics.LEFT | Graphics.TOP);
            break;
        case 3:
            drawString(str, px + 3, y
                    - (GraphicsUtil.getFont().getHeight() >> 1), color,
                    Graphics.LEFT | Graphics.TOP);
            break;
        case 4:
            drawString(str, px + w
                    - GraphicsUtil.getFont().stringWidth(str), y
                    - (GraphicsUtil.getFont().getHeight() >> 1), color,
                    Graphics.LEFT | Graphics.TOP);
            break;
        default:
            drawString(str, px, py, color,
                    Graphics.LEFT | Graphics.TOP);
            break;
        }
        setFont(oldFont);// 回复字体

    }

    /**
     * 绘制文字对齐
     * 
     * @param str
     * @param px
     * @param py
     * @param pwidth
     *            矩形框宽度
     * @param pheight
     *            矩形框高度
     * @param align
     * @param color
     */
    public static void drawStringFlags(String str, int px, int py,
            int pwidth, int pheight, short align, int color) {
        // Uses the current font. Bit 0x10 is top, 0x20 bottom and 2 vertical center; bit 4 is
        // left, 8 right and 1 horizontal center. When several bits for one axis are set, the
        // earlier test wins. An axis with no bit set draws at coordinate 0, not at px or py.
        int x = 0, y = 0;

        if ((align & 0x10) != 0) {// 上
            y = py;
        } else if ((align & 0x20) != 0) {// 下
            y = py + pheight - GraphicsUtil.getFont().getHeight();
        } else if ((align & 2) != 0) {// 垂直居中
            y = py + (pheight >> 1)
                    - (GraphicsUtil.getFont().getHeight() >> 1);
        }

        if ((align & 4) != 0) {// 左
            x = px;
        } else if ((align & 8) != 0) {// 右
            x = px + pwidth - GraphicsUtil.getFont().stringWidth(str);
        } else if ((align & 1) != 0) {// 水平居中
            // Example: px 10, pwidth 100 and a string 30 wide give x = 10 + 50 - 15 = 45.
            x = px + (pwidth >> 1)
                    - (GraphicsUtil.getFont().stringWidth(str) >> 1);
        }

        drawString(str, x, y, color, Graphics.LEFT | Graphics.TOP);
    }

    /**
     * 绘制图片对齐
     * 
     * @param img
     * @param px
     * @param py
     * @param pwidth
     *            矩形框宽度
     * @param pheight
     *            矩形框高度
     * @param align
     */
    public static void drawImageFlags(Image img, int px, int py,
            int pwidth, int pheight, short align) {

        // Uses the same flag bits as drawStringFlags. img must be non-null whenever a bottom,
        // right or center bit is set, since those read its size.
        int x = 0, y = 0;

        if ((align & 0x10) != 0) {// 上
            y = py;
        } else if ((align & 0x20) != 0) {// 下
            y = py + pheight - img.getHeight();
        } else if ((align & 2) != 0) {// 垂直居中
            y = py + (pheight >> 1) - (img.getHeight() >> 1);
        }

        if ((align & 4) != 0) {// 左
            x = px;
        } else if ((align & 8) != 0) {// 右
            x = px + pwidth - img.getWidth();
        } else if ((align & 1) != 0) {// 水平居中
            x = px + (pwidth >> 1) - (img.getWidth() >> 1);
        }

        drawImage(img, x, y, Graphics.LEFT | Graphics.TOP);
    }

    /**
     * 绘制线段
     * 
     * @param x1
     * @param y1
     * @param x2
     * @param y2
     * @param color
     */
    public static void drawLine(int x1, int y1, int x2, int y2, int color) {
        // The previous color is restored, so callers keep their own color.
        int curColor = getColor();// 记录原颜色
        setColor(color);
        GameScreen2.graphics.drawLine(x1, y1, x2, y2);
        setColor(curColor);// 恢复颜色
    }

    /**
     * 绘制空心矩形
     * 
     * @param x1
     * @param y1
     * @param width
     * @param height
     * @param color
     */
    public static void drawRect(int x1, int y1, int width, int height,
            int color) {
        int curColor = getColor();// 记录原颜色
        setColor(color);
        GameScreen2.graphics.drawRect(x1, y1, width, height);
        setColor(curColor);// 恢复颜色
    }

    /**
     * 绘制空心圆角矩形
     * 
     * @param x1
     * @param y1
     * @param width
     * @param height
     * @param arcWidth
     * @param arcHeight
     * @param color
     */
    public static void drawRoundRect(int x1, int y1, int width,
            int height, int arcWidth, int arcHeight, int color) {
        int curColor = getColor();// 记录原颜色
        setColor(color);
        GameScreen2.graphics.drawRoundRect(x1, y1, width, height,
                arcWidth, arcHeight);
        setColor(curColor);// 恢复颜色
    }

    /**
     * 绘制部分图片
     * 
     * @param src
     * @param x_dest
     * @param y_dest
     * @param x_src
     * @param y_src
     * @param width
     * @param height
     * @param transform
     * @param anchor
     */
    public static void drawRegion(Image src, int x_dest, int y_dest,
            int x_src, int y_src, int width, int height, int transform,
            int anchor) {
        // The argument order differs from Graphics.drawRegion: destination first, then the source
        // region. A region reaching past the right or bottom edge of src is skipped without
        // drawing.
        if (src == null
                || x_src + width > src.getWidth()
                || y_src + height > src.getHeight()) {
            return;
        }

        GameScreen2.graphics.drawRegion(src, x_src, y_src, width, height,
                transform, x_dest, y_dest, anchor);
    }

    /**
     * 填充实心矩形
     * 
     * @param x1
     * @param y1
     * @param width
     * @param height
     * @param color
     */
    public static void fillRect(int x1, int y1, int width, int height,
            int color) {
        int curColor = getColor();// 记录原颜色
        setColor(color);
        GameScreen2.graphics.fillRect(x1, y1, width, height);
        setColor(curColor);// 恢复颜色
    }

    /**
     * 填充实心圆角矩形
     * 
     * @param x1
     * @param y1
     * @param width
     * @param height
     * @param arcWidth
     * @param arcHeight
     * @param color
     */
    public static void fillRoundRect(int x1, int y1, int width,
            int height, int arcWidth, int arcHeight, int color) {
        int curColor = getColor();// 记录原颜色
        setColor(color);
        GameScreen2.graphics.fillRoundRect(x1, y1, width, height,
                arcWidth, arcHeight);
        setColor(curColor);// 恢复颜色
    }

    /**
     * 填充实心三角形
     * 
     * @param x1
     * @param y1
     * @param x2
     * @param y2
     * @param x3
     * @param y3
     * @param color
     */
    public static void fillTriangle(int x1, int y1, int x2, int y2,
            int x3, int y3, int color) {
        int curColor = getColor();// 记录原颜色
        setColor(color);
        GameScreen2.graphics.fillTriangle(x1, y1, x2, y2, x3, y3);
        setColor(curColor);// 恢复颜色
    }

    /**
     * 设置画笔颜色
     * 
     * @param color
     */
    public static void setColor(int color) {
        GameScreen2.graphics.setColor(color);
    }

    /**
     * 获取画笔颜色
     * 
     * @return
     */
    public static int getColor() {
        return GameScreen2.graphics.getColor();
    }

    /**
     * 设置剪切
     * 
     * @param x
     * @param y
     * @param width
     * @param height
     */
    public static void setClipRect(int x, int y, int width, int height) {
        // 区域剪切
        GameScreen2.graphics.getColor();
        // The new clip replaces any previous clip on GameScreen2.graphics rather than intersecting
        // with it.
        GameScreen2.graphics.setClip(x, y, width, height);
    }

    /**
     * 设置字体
     * 
     * @param buffer
     */
    public static void setFont(Font buffer) {
        // A null font leaves the current font unchanged.
        if (buffer == null) {
            return;
        }
        GameScreen2.graphics.setFont(buffer);
    }

    /**
     * 获取字体
     */
    public static Font getFont() {
        return GameScreen2.graphics.getFont();
    }

    /**
     * This is 16 after static initialization and 0 after clears().
     */
    private static int tileSize;
    public static Sprite tiles;

    /**
     * 填充图块
     */
    public static void tileFill(Graphics g, byte type, int x, int y,
            int w, int h) {
        int px = x, py = y;
        // One extra column and row cover a partial last tile, and the clip trims the overflow.
        // Example: w = 40 with 16-pixel tiles gives 3 columns, 48 pixels wide. tileSize must be
        // nonzero, so cinitclone() has to run again after clears().
        int cx = (w / tileSize) + 1;
        int cy = (h / tileSize) + 1;
        // 剪切图块
        setClipRect(x, y, w, h);
        for (int i = 0; i < cy; i++) {
            int px1 = x;
            for (int j = 0; j < cx; j++) {
                // With no tiles sprite, the loops still run but draw nothing.
                if (tiles != null) {
                    tiles.drawSequence(g, 0, type, px1, py);
                }
                px1 += tileSize;
            }
            py += tileSize;
        }
        // 剪切复原
        setClipRect(0, 0, GameConfig.screenWidth,
                GameConfig.screenHeight);
    }

    // 填充纯色
    public static int[] createFilledArray(int width, int height, int color) {
        int[] result = null;
        // Holds width * height entries, each set to color.
        result = new int[width * height];

        for (int i = 0; i < width * height; i++) {
            result[i] = color;
        }
        return result;
    }

    // 填充半透明色
    public static int[] createAlphaArray(int width, int height, int color,
            int alpha) {
        int[] result = null;
        result = new int[width * height];

        // Only the low 7 bits of alpha are kept, so alpha 0xFF becomes 0x7F. color contributes its
        // low 24 bits. Example: alpha 0x80 and color 0x123456 give 0x00123456.
        final int transColor = (((alpha & 0x7F) << 24) | (color & 0xFFFFFF))
                & 0xFFFFFFFF;
        for (int i = 0; i < width * height; i++) {
            result[i] = transColor;
        }
        return result;
    }

    /**
     * 绘制边框
     * 
     * @param x
     * @param y
     * @param boundW
     * @param boundH
     * @param innerColor
     *            渐变颜色数组
     * @param isFill
     */
    public static void drawBorder(int x, int y, int boundW, int boundH,
            int[] innerColor, boolean isFill) {

        // Ring i is inset i pixels, and index 0 is the outermost ring, drawn last. Widths subtract
        // 1 because drawRoundRect covers width + 1 pixels. The single-pixel lines fill the inner
        // corner pixel at each rounded corner of a ring.
        for (int i = innerColor.length - 1; i >= 0; i--) {
            GraphicsUtil.drawRoundRect(x + i, y + i, boundW - i * 2 - 1,
                    boundH - i * 2 - 1, 2, 2, innerColor[i]);

            // 绘制一个圆点
            GraphicsUtil.drawLine(x + i + 1, y + i + 1, x + i + 1, y + i + 1,
                    innerColor[i]);
            GraphicsUtil.drawLine(x - i + boundW - 2, y + i + 1, x - i
                    + boundW - 2, y + i + 1, innerColor[i]);
            GraphicsUtil.drawLine(x + i + 1, y - i + boundH - 2, x + i + 1, y
                    - i + boundH - 2, innerColor[i]);
            GraphicsUtil.drawLine(x - i + boundW - 2, y - i + boundH - 2, x - i
                    + boundW - 2, y - i + boundH - 2, innerColor[i]);
        }

        // The fill starts inside the last ring and uses the innermost color. Example: 3 colors and
        // boundW 20 give a fill 14 wide starting at x + 3. innerColor must be non-empty when
        // isFill is true.
        if (isFill)
            GraphicsUtil.fillRect(x + innerColor.length, y
                    + innerColor.length, boundW - (innerColor.length << 1),
                    boundH - (innerColor.length << 1),
                    innerColor[innerColor.length - 1]);
    }

    public static int clipBottom;

    /**
     * 绘制边框(背景)
     * 
     * @param x
     * @param y
     * @param boundW
     * @param boundH
     * @param innerColor
     * @param isFill
     * @param type
     */
    public static void drawBorderTiled(int x, int y, int boundW, int boundH,
            int[] innerColor, boolean isFill, byte type) {
        // Keeps the bottom edge of this box in the public clipBottom field.
        clipBottom = y + boundH;

        for (int i = innerColor.length - 1; i >= 0; i--) {
            // 画外部方框
            GraphicsUtil.drawRoundRect(x + i, y + i, boundW - i * 2 - 1,
                    boundH - i * 2 - 1, 2, 2, innerColor[i]);

            // 绘制一个圆点
            GraphicsUtil.drawLine(x + i + 1, y + i + 1, x + i + 1, y + i + 1,
                    innerColor[i]);
            GraphicsUtil.drawLine(x - i + boundW - 2, y + i + 1, x - i
                    + boundW - 2, y + i + 1, innerColor[i]);
            GraphicsUtil.drawLine(x + i + 1, y - i + boundH - 2, x + i + 1, y
                    - i + boundH - 2, innerColor[i]);
            GraphicsUtil.drawLine(x - i + boundW - 2, y - i + boundH - 2, x - i
                    + boundW - 2, y - i + boundH - 2, innerColor[i]);
        }

        // Uses the same ring layout as drawBorder, but the inside is covered with tiles of the
        // given type instead of a solid color.
        if (isFill)
            GraphicsUtil.tileFill(GameScreen2.graphics, type,
                    x + innerColor.length, y + innerColor.length, boundW
                            - (innerColor.length << 1), boundH
                            - (innerColor.length << 1));
    }

    /**
     * 恢复静态变量的初始值。
     */
    public static void cinitclone() {
        // This must run again after clears(), which sets tileSize to 0, before tileFill is used.
        tileSize = 16;
    }

    /**
     * 重置本类的静态变量。
     */
    public static void clears() {
        tiles = null;
        tileSize = 0;
        clipBottom = 0;
    }

    // 注册本类并初始化静态变量
    static {
        // Registers the class first, then sets the initial static values.
        Static.regClass(39);
        cinitclone();
    }
}
