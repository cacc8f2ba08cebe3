/*
 * Draws a rounded tooltip bubble with a triangular pointer toward an anchor point, plus a static
 * panel variant with a left-side arrow. show or showText must run before paint. They store the
 * static lines and anchor, size the bubble to the text and build the ItemGrid whose cell (2, 2)
 * paint uses for the bubble's corner and centre. lines, the anchor and the highlight flag are
 * static, so every instance reads whatever the last call stored.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

// Tooltip bubble with a pointer arrow
public class TipBubble {
	public static String[] lines;
	public static short anchorX;
	public static short anchorY;
	// bubble size
	private short width = 60;
	private short height = 60;
	// cell counts of the layout
	private short marginX = 3;
	private short marginY = 3;
	/**
	 * Computed once from the initial 60 px, which gives 16, 66 and 16. width and height must be
	 * declared above, because field initializers run in order, and later size changes do not
	 * recompute these tables.
	 */
	private short[] cornerSizes = {
		(short) (1000 / width),
		(short) ((width - 20) * 100 / width), (short) (1000 / width),
	};
	private short[] arrowSizes = {
		(short) (1000 / height),
		(short) ((height - 20) * 100 / height),
		(short) (1000 / height)
	};
	private ItemGrid bubble;
	private boolean visible;
	// first line is drawn in the highlight color
	private static boolean hasHighlight;
	private int highlightColor = 0x17CFA;

	static {
		Static.regClass(2);
		cinitclone();
	}

	public TipBubble() {
	}

	/**
	 * Hiding clears the static lines, which empties the text of every other bubble too.
	 */
	public void setVisible(boolean flag) {
		visible = flag;
		if (!visible)
			lines = null;
	}
	public boolean isVisible() {
		return visible;
	}
	public void setHighlight(boolean flag, int color) {
		if (flag) {
			highlightColor = color;
		} else {
			highlightColor = 0;
		}
	}
	/**
	 * bubble must already be built by show or showText, since paint reads its cells as soon as
	 * lines is non-empty and visible is set.
	 */
	public void paint(Graphics graphics) {
		// no text or not visible
		if (lines == null || lines.length == 0)
			return;
		if (!visible)
			return;

		// bubble outline
		GraphicsUtil.drawRoundRect(bubble.getCell(2, 2).getX(), bubble.getCell(2, 2).getY(), width, height, 17,
			17,
			0x8D5A2D);

		// arrow from the anchor point to the bubble's bottom edge
		int x = anchorX;
		int y = anchorY;
		// The arrow base runs from a quarter-width before the cell centre to the middle. For
		// example, width 60 gives centerX - 15 to x + 30.
		int p2x = bubble.getCell(2, 2).getCenterX() - (width >> 2);
		int p2y = bubble.getCell(2, 2).getCenterY() + 1;
		int p3x = bubble.getCell(2, 2).getX() + (width >> 1);
		int p3y = bubble.getCell(2, 2).getCenterY() + 1;
		GraphicsUtil.fillTriangle(x, y, p2x, p2y, p3x, p3y, 0xF8F0D0);
		GraphicsUtil.drawLine(x, y, p3x, p3y - 1, 0x8D5A2D);
		GraphicsUtil.drawLine(x, y, p2x, p2y - 1, 0x8D5A2D);

		// bubble interior
		GraphicsUtil.fillRoundRect(bubble.getCell(2, 2).getX() + 1, bubble.getCell(2, 2).getY() + 1, width - 1,
			height - 1, 17, 17, 0xF8F0D0);

		if (lines != null) {
			int clipOrigin = 0;
			int i = 0;
			while (i < lines.length) {
				int color2;
				// Only the first line takes highlightColor, and only after show, because showText
				// clears the flag.
				if (i == 0 && hasHighlight) {
					color2 = highlightColor;
				} else {
					color2 = 0x7C3F2C;
				}
				if (lines[i] != null) {
					GraphicsUtil.drawString(lines[i], bubble.getCell(2, 2).getX() + 6,
						bubble.getCell(2, 2).getY() + 6 + GameConfig.fontHeight * i, color2, 20);
				}
				i++;
			}
		}
	}
	/**
	 * Draws only from its arguments, not the shared static fields, so it can place a panel
	 * anywhere.
	 */
	public static void drawPanel(Graphics graphics, String[] lines, int startColor, int anchorX, int anchorY, int width,
			int height, boolean showArrow) {
		// outer frame
		GraphicsUtil.drawRoundRect(anchorX, anchorY, width, height, 17, 17, 0x8D5A2D);

		// arrow on the left
		if (showArrow) {
			int x = anchorX - 10;
			// The arrow tip sits 10 px left of the panel at a quarter of its height; for example,
			// height 40 puts it at anchorY + 10, with a 10 px tall base.
			int y = anchorY + (height >> 2);
			int p2x = anchorX;
			int p2y = y - 5;
			int p3x = anchorX;
			int p3y = y + 5;
			GraphicsUtil.fillTriangle(x, y, p2x + 1, p2y, p3x + 1, p3y, 0xF8F0D0);
			GraphicsUtil.drawLine(x, y, p3x, p3y - 1, 0x8D5A2D);
			GraphicsUtil.drawLine(x, y, p2x, p2y - 1, 0x8D5A2D);
		}

		// inner fill
		GraphicsUtil.fillRoundRect(anchorX + 1, anchorY + 1, width - 1, height - 1, 17, 17, 0xF8F0D0);

		// A null list falls back to a fixed built-in message wrapped to animTimer - 12.
		if (lines == null) {
			lines = TextUtil.wrapText("\u4eca\u5929\u5929\u6c14\u771f\u597d\uff0c\u90fd\u51fa\u6765\u8d70\u8d70\uff01",
				GameConfig.animTimer - 12);
		}

		TextUtil.drawScrollList(graphics, lines, anchorX + 6, anchorY + 3, height - 6, startColor, 20);
	}
	public void show(String[] strings, short x, short y) {
		if (strings != null) {
			hasHighlight = true;
			int slotIndex = 0;
			anchorX = x;
			anchorY = y;
			if (strings != null) {
				// size the bubble to the widest line
				int maxWidth = 0;
				int i = 0;
				while (i < strings.length) {
					if (strings[i] != null) {
						// The first entry seeds maxWidth; if it is null, the search starts from 0.
						if (i == 0) {
							maxWidth = GameConfig.defaultFont.stringWidth(strings[i]);
						}
						if (maxWidth < GameConfig.defaultFont.stringWidth(strings[i])) {
							maxWidth = GameConfig.defaultFont.stringWidth(strings[i]);
						}
					}
					i++;
				}
				lines = strings;
				// For example, a widest line of 48 px, fontHeight 16 and three lines give a 60 by
				// 60 bubble.
				width = (short) (maxWidth + 12);
				height = (short) (12 + GameConfig.fontHeight * strings.length);
			}
			// shift the bubble so it stays on screen
			int offX = 0;
			int offY = 0;
			// Horizontal overflow puts the bubble left of the anchor and moves the anchor 22 px
			// left; for example, screenWidth 240, anchorX 200 and width 60 overflow since 277 >
			// 240.
			if (anchorX + width + 17 > GameConfig.screenWidth) {
				offX = -(width + 17);
				anchorX -= 22;
			} else {
				offX = -4;
			}
			if (anchorY + height + 17 > GameConfig.screenHeight) {
				offY = -(height + 8) - 17;
			} else {
				// When the bubble fits vertically, offX is chosen again and replaces the value
				// above: the moved anchor 178 still overflows, so offX becomes -60 and the bubble
				// starts at 118, with its top at anchorY.
				offX = -(width >> 2);
				if (anchorX + width + 17 > GameConfig.screenWidth) {
					offX = -width;
				} else {
					offX = -(width >> 2);
				}
			}
			// Near the left edge the bubble is pinned to x = 0.
			if (anchorX + offX <= 6) {
				offX = -anchorX;
			}
			bubble = new ItemGrid((short) (anchorX + offX), (short) (anchorY + offY), width, height, marginY,
				marginX, arrowSizes, cornerSizes);
		}

	}
	public void showText(String s, int x, int y, int w, int h) {
		hasHighlight = false;
		anchorX = (short) x;
		anchorY = (short) y;
		width = (short) w;
		height = (short) h;
		if (s != null) {
			// Text wraps to the box width less 6 px, and the height grows to fit; for example, h
			// 30 with two 16 px lines gives 44.
			lines = TextUtil.wrapText(s, width - 6);
			width = (short) w;
			short scrollHeight = (short) (12 + GameConfig.fontHeight * lines.length);
			height = (short) (h > scrollHeight ? h : scrollHeight);
		}
		bubble = new ItemGrid(anchorX, anchorY, width, height, marginY, marginX, arrowSizes, cornerSizes);
		// The anchor moves to the bubble's bottom edge after the grid is built.
		anchorY += height;
	}

	public static void cinitclone() {
	}
	public static void clears() {
		lines = null;
		hasHighlight = false;
		anchorX = 0;
		anchorY = 0;
	}
}
