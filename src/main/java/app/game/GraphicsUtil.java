/*
 * Static drawing helpers that all draw through GameScreen2.currentGraphics, so that field must
 * hold a live Graphics before any call. Each colored draw saves the current color, sets its own,
 * draws, then restores the saved color, so callers never see their color changed. The alignment
 * helpers turn a mode number or flag bits into a top-left position before drawing. The tiled fill
 * and the tiled frame share tileSize and bgPattern: cinitclone sets tileSize to 16, and clears
 * resets every static field.
 */
package app.game;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class GraphicsUtil {
    /**
     * Step in pixels between tiles in fillTiled; 16 after static init and 0 after clears, so
     * cinitclone must run again before the next tiled fill.
     */
    private static int tileSize;
    /**
     * Sprite painted in each tile cell; while null, fillTiled still sets and resets the clip but
     * paints nothing.
     */
    public static SpriteAnimation bgPattern;
    /**
     * Bottom edge (y + t) of the last frame passed to drawRoundedFrameTiled.
     */
    public static int lastClipY;
    /**
     * Null or empty text returns before the color is touched, so nothing is drawn and no state
     * changes.
     */
    public static void drawText(String text, int x, int y, int color, int anchor) {
        if (text == null)
            return;
        if (text.equals(""))
            return;
        int oldColor = getColor();
        setColor(color);
        GameScreen2.currentGraphics.drawString(text, x, y, anchor);
        setColor(oldColor);
    }
    /**
     * A negative shadowColor skips the shadow. The shadow sits 1 pixel right and down and is drawn
     * first, so the main text covers it.
     */
    public static void drawTextShadow(String text, int x, int y, int color, int shadowColor, int anchor) {
        if (shadowColor >= 0)
            drawText(text, x + 1, y + 1, shadowColor, anchor);
        drawText(text, x, y, color, anchor);
    }
    public static void drawImage(Image image, int x, int y, int anchor) {
        if (image != null) {
            GameScreen2.currentGraphics.drawImage(image, x, y, anchor);
        }
    }
    /**
     * Switches to GameConfig.defaultFont and restores the old font afterwards; a null default
     * leaves the current font, since setFont ignores null. Modes: -1 and any unknown value draw at
     * left/top; 0 centers on (centerX, centerY); 1 centers horizontally at top; 2 centers
     * horizontally and sits on top + h; 3 is 3 pixels in from left, centered vertically; 4 is
     * right-aligned to left + w. Example for mode 0: width 40, height 12, center (100, 50) gives
     * (80, 44).
     */
    public static void drawTextAligned(String text, int left, int top, int centerX, int centerY, int w, int h, short alignMode, int color) {
        Font oldFont = getFont();
        setFont(GameConfig.defaultFont);
        switch (alignMode) {
        case -1:
            drawText(text, left, top, color, Graphics.TOP | Graphics.LEFT);
            break;
        case 0:
            drawText(text, centerX - (getFont().stringWidth(text) >> 1), centerY - (getFont().getHeight() >> 1), color, Graphics.TOP | Graphics.LEFT);
            break;
        case 1:
            drawText(text, centerX - (getFont().stringWidth(text) >> 1), top, color, Graphics.TOP | Graphics.LEFT);
            break;
        case 2:
            drawText(text, centerX - (getFont().stringWidth(text) >> 1), top + h - getFont().getHeight(), color, Graphics.TOP | Graphics.LEFT);
            break;
        case 3:
            drawText(text, left + 3, centerY - (getFont().getHeight() >> 1), color, Graphics.TOP | Graphics.LEFT);
            break;
        case 4:
            drawText(text, left + w - getFont().stringWidth(text), centerY - (getFont().getHeight() >> 1), color, Graphics.TOP | Graphics.LEFT);
            break;
        default:
            drawText(text, left, top, color, Graphics.TOP | Graphics.LEFT);
        }
        setFont(oldFont);
    }
    /**
     * Vertical bits: 0x10 top, 0x20 bottom, 0x02 middle of t. Horizontal bits: 0x04 left, 0x08
     * right, 0x01 middle of l. The first matching bit in each group wins, and with no bit the
     * coordinate stays 0, not x or y. This method uses the current font. Example: x 10, l 100,
     * flag 0x01, text width 30 gives 10 + 50 - 15 = 45.
     */
    public static void drawTextFlags(String text, int x, int y, int l, int t, short alignMode, int color) {
        int _x = 0;
        int _y = 0;
        if ((alignMode & 0x10) != 0) {
            _y = y;
        } else if ((alignMode & 0x20) != 0) {
            _y = y + t - getFont().getHeight();
        } else if ((alignMode & 0x02) != 0) {
            _y = y + (t >> 1) - (getFont().getHeight() >> 1);
        }
        if ((alignMode & 0x4) != 0) {
            _x = x;
        } else if ((alignMode & 0x8) != 0) {
            _x = x + l - getFont().stringWidth(text);
        } else if ((alignMode & 0x1) != 0) {
            _x = x + (l >> 1) - (getFont().stringWidth(text) >> 1);
        }
        drawText(text, _x, _y, color, Graphics.TOP | Graphics.LEFT);
    }
    /**
     * Uses the same flag bits as drawTextFlags but sizes by the image. The image must be non-null
     * whenever a bit is set, because its size is read before drawImage's null check.
     */
    public static void drawImageFlags(Image image, int x, int y, int l, int t, short alignMode) {
        int _x = 0;
        int _y = 0;
        if ((alignMode & 0x10) != 0) {
            _y = y;
        } else if ((alignMode & 0x20) != 0) {
            _y = y + t - image.getHeight();
        } else if ((alignMode & 0x2) != 0) {
            _y = y + (t >> 1) - (image.getHeight() >> 1);
        }
        if ((alignMode & 0x4) != 0) {
            _x = x;
        } else if ((alignMode & 0x8) != 0) {
            _x = x + l - image.getWidth();
        } else if ((alignMode & 0x1) != 0) {
            _x = x + (l >> 1) - (image.getWidth() >> 1);
        }
        drawImage(image, _x, _y, Graphics.TOP | Graphics.LEFT);
    }
    public static void drawLine(int x1, int y1, int x2, int y2, int color) {
        int oldColor = getColor();
        setColor(color);
        GameScreen2.currentGraphics.drawLine(x1, y1, x2, y2);
        setColor(oldColor);
    }
    public static void drawRect(int x, int y, int w, int h, int color) {
        int oldColor = getColor();
        setColor(color);
        GameScreen2.currentGraphics.drawRect(x, y, w, h);
        setColor(oldColor);
    }
    public static void drawRoundRect(int x, int y, int w, int h, int aw, int ah, int color) {
        int oldColor = getColor();
        setColor(color);
        GameScreen2.currentGraphics.drawRoundRect(x, y, w, h, aw, ah);
        setColor(oldColor);
    }
    /**
     * Skips drawing when the source region, measured from rx/ry, would run past the image's right
     * or bottom edge.
     */
    public static void drawImageRegion(Image image, int x, int y, int rx, int ry, int rw, int rh, int transform, int anchor) {
        if (image == null)
            return;
        if (rx + rw > image.getWidth())
            return;
        if (ry + rh > image.getHeight())
            return;
        GameScreen2.currentGraphics.drawRegion(image, rx, ry, rw, rh, transform, x, y, anchor);
    }
    public static void fillRect(int x, int y, int w, int h, int color) {
        int oldColor = getColor();
        setColor(color);
        GameScreen2.currentGraphics.fillRect(x, y, w, h);
        setColor(oldColor);
    }
    public static void fillRoundRect(int x, int y, int w, int h, int aw, int ah, int color) {
        int oldColor = getColor();
        setColor(color);
        GameScreen2.currentGraphics.fillRoundRect(x, y, w, h, aw, ah);
        setColor(oldColor);
    }
    public static void fillTriangle(int x1, int y1, int x2, int y2, int x3, int y3, int color) {
        int oldColor = getColor();
        setColor(color);
        GameScreen2.currentGraphics.fillTriangle(x1, y1, x2, y2, x3, y3);
        setColor(oldColor);
    }
    public static void setColor(int color) {
        GameScreen2.currentGraphics.setColor(color);
    }
    public static int getColor() {
        return GameScreen2.currentGraphics.getColor();
    }
    public static void setClip(int x, int y, int w, int h) {
        GameScreen2.currentGraphics.getColor();
        GameScreen2.currentGraphics.setClip(x, y, w, h);
    }
    public static void setFont(Font font) {
        if (font == null)
            return;
        GameScreen2.currentGraphics.setFont(font);
    }
    public static Font getFont() {
        return GameScreen2.currentGraphics.getFont();
    }
    /**
     * Here rows counts tiles across and cols counts tiles down; the +1 covers a partial last tile,
     * and the clip trims the overflow. Example: w 40 with tileSize 16 gives 3 tiles across (48
     * pixels), and the last 8 pixels are clipped. Tiles are painted on the graphics argument,
     * while both clip calls act on currentGraphics.
     */
    public static void fillTiled(Graphics graphics, byte sequence, int x, int y, int w, int h) {
        int tmpX = x;
        int rows = w / tileSize + 1;
        int cols = h / tileSize + 1;
        GraphicsUtil.setClip(x, y, w, h);
        for (int r = 0; r < cols; ++r) {
            // Each row starts again at the left edge; y moves down one tile per row.
            x = tmpX;
            for (int c = 0; c < rows; ++c) {
                if (bgPattern != null)
                    bgPattern.paintSequenceAt(graphics, 0, sequence, x, y);
                x += tileSize;
            }
            y += tileSize;
        }
        // Resets the clip to an origin-anchored area whose width and height come from these
        // GameConfig values.
        GraphicsUtil.setClip(0, 0, GameConfig.hpBonus, GameConfig.mpBonus);
    }
    /**
     * Returns l * t entries all set to filledColor; a zero dimension gives an empty array.
     */
    public static int[] createFilledArray(int l, int t, int filledColor) {
        int[] array = null;
        array = new int[l * t];
        for (int i = 0; i < l * t; ++i)
            array[i] = filledColor;
        return array;
    }
    public static int[] createArgbArray(int l, int t, int color, int alpha) {
        byte a = 0x7F;
        int[] array = null;
        array = new int[l * t];
        // Masking alpha with 0x7F keeps only its low 7 bits, so the top alpha bit is always 0.
        // Example: color 0xFF0000 with alpha 0x40 gives 0x40FF0000, while alpha 0xFF becomes 0x7F.
        int filledColor = ((alpha & a) << 24) | (color & 0xFFFFFF);
        filledColor &= 0xFFFFFFFF;
        for (int i = 0; i < l * t; ++i)
            array[i] = filledColor;
        return array;
    }
    /**
     * Each frameStyle entry colors one ring, with index 0 outermost. Ring i is inset i pixels and
     * drawn from the last index outward, and same-point drawLine calls add a corner pixel just
     * inside each ring. The fill uses the last color inside all rings, so frameStyle must be
     * non-empty when enabledfiled is true. Example: length 3, x 0, l 20 puts ring 2 at x 2 with
     * width 15 and the fill at x 3 with width 14.
     */
    public static void drawRoundedFrame(int x, int y, int l, int t, int[] frameStyle, boolean enabledfiled) {
        for (int _i = frameStyle.length - 1; _i >= 0; --_i) {
            drawRoundRect(x + _i, y + _i, l - _i * 2 - 1, t - _i * 2 - 1, 2, 2, frameStyle[_i]);
            drawLine(x + _i + 1, y + _i + 1, x + _i + 1, y + _i + 1, frameStyle[_i]);
            drawLine(x - _i + l - 2, y + _i + 1, x - _i + l - 2, y + _i + 1, frameStyle[_i]);
            drawLine(x + _i + 1, y - _i + t - 2, x + _i + 1, y - _i + t - 2, frameStyle[_i]);
            drawLine(x - _i + l - 2, y - _i + t - 2, x - _i + l - 2, y - _i + t - 2, frameStyle[_i]);
        }
        if (enabledfiled)
            fillRect(x + frameStyle.length, y + frameStyle.length, l - frameStyle.length * 2, t - frameStyle.length * 2, frameStyle[frameStyle.length - 1]);
    }
    /**
     * Same rings as drawRoundedFrame, but the interior is tiled with the given sequence through
     * fillTiled, and lastClipY is recorded first.
     */
    public static void drawRoundedFrameTiled(int x, int y, int l, int t, int[] frameStyle, boolean enabledfield, byte sequence) {
        lastClipY = y + t;
        for (int _i = frameStyle.length - 1; _i >= 0; --_i) {
            drawRoundRect(x + _i, y + _i, l - _i * 2 - 1, t - _i * 2 - 1, 2, 2, frameStyle[_i]);
            drawLine(x + _i + 1, y + _i + 1, x + _i + 1, y + _i + 1, frameStyle[_i]);
            drawLine(x - _i + l - 2, y + _i + 1, x - _i + l - 2, y + _i + 1, frameStyle[_i]);
            drawLine(x + _i + 1, y - _i + t - 2, x + _i + 1, y - _i + t - 2, frameStyle[_i]);
            drawLine(x - _i + l - 2, y - _i + t - 2, x - _i + l - 2, y - _i + t - 2, frameStyle[_i]);
        }
        if (enabledfield) {
            Graphics graphics = GameScreen2.currentGraphics;
            fillTiled(graphics, sequence, x + frameStyle.length, y + frameStyle.length, l - frameStyle.length * 2, t - frameStyle.length * 2);
        }
    }
    static {
        // Passes 39 to Static.regClass, then sets the default tile size.
        Static.regClass(39);
        cinitclone();
    }
    public static void cinitclone() {
        tileSize = 16;
    }
    /**
     * Clears bgPattern, tileSize and lastClipY.
     */
    public static void clears() {
        bgPattern = null;
        tileSize = 0;
        lastClipY = 0;
    }
}	// GraphicsUtil
