/*
 * Draws wrapped text as a window of rows starting near scrollIndex, adding a proportional scroll
 * bar when the lines overflow the box. paint recomputes visibleRows and sets scrollable, so
 * scrollDown and handleTouch depend on the last paint having run. The bar sprite and sizes are
 * static and shared by every list. cinitclone sets them and clears resets them.
 */
package app.game;

import javax.microedition.lcdui.Graphics;

public class ScrollList
{
 public static SpriteAnimation scrollBarSprite;
 public static byte barWidth;
 public static byte barPadding;
 private int posX;
 private int posY;
 private int width;
 private int height;
 private byte align;
 private int textColor;
 private byte visibleRows;
 private String[] lines;
 private int scrollIndex;
 private boolean scrollable;

 public ScrollList(String text, int x, int y, int width, int height, int color, byte align)
 {
	super();
	posX = x;
	posY = y;
	this.width = width;
	this.height = height;
	this.align = align;
	textColor = color;
	// Centred text reserves four label widths of margin, while other alignments reserve two.
	if (align == 1)
		lines = TextRenderer.wrapText(text, width - (GameConfig.chatLabelWidth << 2));
	else
		lines = TextRenderer.wrapText(text, width - (GameConfig.chatLabelWidth << 1));
	scrollable = false;
 }

 public void setLines(String[] data)
 {
	lines = data;
	scrollable = false;
 }

 public void paint(Graphics g)
 {
	byte rowHeight = GameConfig.fontHeight;
    // visibleRows is one less than the rows that fit, and the loop draws visibleRows + 1; with
    // height 100 and fontHeight 20 it gives 4, so 5 lines are shown.
    visibleRows = (byte)(height / rowHeight - 1);
	int offset = scrollIndex;
	if (lines == null)
		return;
	// The draw offset is clamped so that the last page stays full, but scrollIndex itself is left
	// unchanged.
	if (offset + visibleRows + 1 > lines.length)
		offset = lines.length - visibleRows - 1;
	if (offset < 0)
		offset = 0;
	for (int i = 0; i <= visibleRows && offset + i < lines.length; i++)
	{
		if (align == 1)
			GraphicsUtil.drawText(
				lines[offset + i], posX + (width >> 1), posY + i * rowHeight, textColor, 17);
		else
			GraphicsUtil.drawText(lines[offset + i], posX, posY + i * rowHeight, textColor, 20);
	}
	if (lines.length > visibleRows + 1)
	{
		scrollable = true;
		drawScrollBar(
			g,
			width + posX - 2,
			posY,
			barWidth - 4,
			height - rowHeight,
			offset,
			lines.length - offset - visibleRows - 1,
			visibleRows + 1);
	}
 }

 private void drawScrollBar(
	Graphics g,
	int x,
	int y,
	int width,
	int height,
	int offset,
	int remaining,
	int visible)
 {
	// The thumb height is proportional to the share of lines shown; a height of 80 with 5 of 20
	// lines gives 80 * 5 / 20 = 20.
	int thumbHeight = height * visible / (offset + remaining + visible);
	scrollBarSprite.paintSequenceAt(g, 0, 0, x, y + (barPadding >> 1));
	scrollBarSprite.paintSequenceAt(g, 0, 1, x, y + height);
	GraphicsUtil.drawRoundedFrame(
		x - (width >> 1),
		y + (barPadding >> 1),
		barWidth - 2,
		height - (barPadding >> 1),
		new int[] { 14716968, 12877088, 13876596 },
		true);
	// The divisor is lines.length - visibleRows - 1, which is positive whenever the bar is drawn.
	GraphicsUtil.drawRoundedFrame(
		x - (width >> 1),
		y + (height - (barPadding >> 1) - thumbHeight) * offset / (offset + remaining)
			+ (barPadding >> 1),
		barWidth - 4,
		thumbHeight,
		new int[] { 12279846, 13876596, 16641976 },
		true);
 }

 public void scrollUp()
 {
	if (scrollIndex > 0)
		scrollIndex--;
 }

 public void scrollDown()
 {
	// The limit uses visibleRows from the most recent paint.
	if (scrollIndex < lines.length - visibleRows - 1)
		scrollIndex++;
 }

 public void handleTouch()
 {
	if (scrollable)
	{
		int x = posX + width - barWidth;
		int y = posY;
		int touchWidth = barWidth * 3;
		int touchHeight = (height >> 1) + barPadding;
		// upper half of the bar scrolls up, lower half scrolls down
		if (GameScreen2.getInstance().consumeTapInside(x - barWidth, y - barPadding, touchWidth, touchHeight))
			scrollUp();
		else if (GameScreen2.getInstance().consumeTapInside(
			x - barWidth,
			y + (height >> 1) - barPadding,
			touchWidth,
			touchHeight))
			scrollDown();
	}
 }

 public static void cinitclone()
 {
	barWidth = 15;
	barPadding =10;
 }

 public static void clears()
 {
    scrollBarSprite = null;
	barWidth = 0;
	barPadding = 0;
 }

 static {
	// The static initializer registers the class under 17 and sets the bar sizes before any list
	// is used.
	Static.regClass(17);
	cinitclone();
}
}
