/*
 * Draws menu and dialogue chrome through one shared instance: framed panels, a title bar with an
 * ear image at each end, an animated corner frame, a two-column label/value table and boxed
 * message text. Most drawing goes through GraphicsUtil helpers with fixed colour arrays. Of the
 * methods that take a Graphics, only drawFrame passes it on, to its sprite calls. setItems must
 * run before drawTable, because it measures the strings, sizes both columns and builds the
 * ItemGrid whose cells drawTable reads. The ear image and frame sprite load on first use and are
 * then kept. The static block calls Static.regClass(32) and clears the instance, so getInstance
 * builds a fresh renderer on first use.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class UiRenderer
{
    public static UiRenderer instance;

    /**
     * This is updated from the ear image height on each drawTitleBar call.
     */
    public int earHeight;
    public String[] rightItems;
    public String[] leftItems;
    public int tableBottom;
    public int tableHeight;
    public int tableWidth;
    private int textColor;

    private Sprite frameSprite;
    private int availableWidth;
    private int gap;
    private short titleHeight;
    private byte frameTick;
    private short bodyHeight;
    private short rowSpacing;
    private short borderSize;
    private short shadowSize;
    private short cornerSize;
    private short bottomInset;
    private int[] frameColors;
    private int[] textWidths;
    private int[] leftWidths;
    private int[] rightWidths;
    private int leftCount;
    private int rightCount;
    private int leftColumnWidth;
    private int rightColumnWidth;
    private ItemGrid table;
    private int originX;
    private int originY;
    private short[] leftRowPercents;
    private short[] columnPercents;
    private int rowHeight;
    private int messageWidth;
    private int messageHeight;
    private int[] innerColors;
    private String[] messageLines;
    private short messageMaxWidth;
    private Image earImage;
    private int earWidth;
    private int padding;
    private int inset;
    private int frameColorA;
    private int frameColorB;

    /**
     * The constructor stores itself as the shared instance, so creating a second renderer replaces
     * the one getInstance returns.
     */
    public UiRenderer()
    {
        this.padding = 2;
        this.inset = 2;
        this.frameColorA = 12026667;
        this.frameColorB = 16442771;
        this.frameSprite = null;
        this.textColor = 6896918;
        this.titleHeight = 14;
        this.bodyHeight = 9;
        this.rowSpacing = 15;
        this.borderSize = 1;
        this.shadowSize = 3;
        this.cornerSize = 3;
        this.bottomInset = 34;
        this.frameColors = new int[] { 6179098, 6179098, 14020057, 6179098, 12818766 };
        this.innerColors = new int[] { 14147274, 14147274 };
        UiRenderer.instance = this;
    }

    public static UiRenderer getInstance()
    {
        if (UiRenderer.instance == null)
        {
            new UiRenderer();
        }

        return UiRenderer.instance;
    }

    public void drawTitleBar(final Graphics g, final String title, final int color, final int x, final int y, final int width, final int height)
    {
        if (this.earImage == null)
        {
            this.earImage = ResourceLoader.loadImage("ear", "ui");
        }

        // The ear size is re-read on every call, and the bar's height comes from the ear image.
        this.earWidth = this.earImage.getWidth();
        this.earHeight = this.earImage.getHeight();
        GraphicsUtil.drawBorder(x, y + this.padding, width, this.earHeight, new int[] { 6690072, 6690072, 10887943, 16049801, 13538406, 15445647, 16641976 }, true);
        // The left ear begins earWidth - 7 px left of x and the right ear 7 px before the right
        // edge, so each overlaps the bar by 7 px.
        GraphicsUtil.drawRegion(this.earImage, x - this.earWidth + 7, y, 0, 0, this.earWidth, this.earHeight, 0, 0);
        GraphicsUtil.drawRegion(this.earImage, x + width - 7, y, 0, 0, this.earWidth, this.earHeight, this.padding, 0);
        // The title is centred with anchor 17, HCENTER | TOP. Its y is y plus (padding +
        // earHeight) divided by twice the padding, so padding 2 and a 16 px ear give y + 4.
        GraphicsUtil.drawString(title, x + (width >> 1), y + (this.padding + this.earHeight) / (this.padding << 1), color, 17);
    }

    public void drawPanel(final int x, final int y, final int width, final int height, final int[] colors)
    {
        this.drawBevelPanel(x, y, width, height, colors, false);
    }

    public void drawBevelPanel(final int x, final int y, final int width, final int height, final int[] colors, final boolean gradient)
    {
        // This draws three nested rectangles: the first 6 px in from each side, the second a
        // further inset inside that, and the third 12 px in horizontally and 6 px vertically.
        // colors needs at least three entries.
        GraphicsUtil.drawBorder(x + 6, y, width - 12, height, new int[] { colors[0] }, false);
        GraphicsUtil.drawBorder(x + 6 + this.inset, y + this.inset, width - 12 - (this.inset << 1), height - (this.inset << 1), new int[] { colors[1] }, true);
        GraphicsUtil.drawBorder(x + 12, y + 6, width - 24, height - 12, new int[] { colors[2] }, true);

        if (gradient)
        {
            // A fixed-colour strip 18 px high covers the top of the inner area.
            GraphicsUtil.drawBorder(x + 12, y + 6, width - 24, 18, new int[] { 15195324 }, true);
        }
    }

    public void drawBackground(final int accentColor)
    {
        // Covers the area from the origin, GameConfig.screenWidth wide and GameConfig.screenHeight
        // high.
        GraphicsUtil.drawBorder(0, 0, GameConfig.screenWidth, GameConfig.screenHeight, new int[] { 7684391, 7684391, 16315622, 6635032, accentColor }, true);
    }

    public void drawRoundedPanel(final int x, final int y, final int width, final int height, final int[] colors, final boolean shadow)
    {
        GraphicsUtil.drawBorder(x, y, width, height, colors, shadow);
    }

    public void drawDefaultPanel(final int x, final int y, final int width, final int height)
    {
        this.drawRoundedPanel(x, y, width, height, new int[] { 15768897, this.frameColorA, this.frameColorB }, true);
    }

    public void drawFrame(final Graphics g, final int x, final int y, final int width, final int height)
    {
        if (this.frameSprite == null)
        {
            this.frameSprite = ResourceLoader.loadSprite(1, "ChooseFrame", "frame", "frame", "ui");
        }

        // frameTick cycles 1, 2, 3, 4, 0. Values 3 and 4 push the corners 1 px outward, so out of
        // every five calls the frame sits out for two and in for three.
        ++this.frameTick;
        
        if (this.frameTick > 4)
        {
            this.frameTick = 0;
        }

        int offset = 0;
        
        if (this.frameTick > 2)
        {
            offset = 1;
        }

        // Sequences 0 to 3 go to the top-left, bottom-left, top-right and bottom-right corners,
        // each placed 1 px outside the box.
        this.frameSprite.drawSequence(g, 0, 0, x - offset - 1, y - offset - 1);
        this.frameSprite.drawSequence(g, 1, 0, x - offset - 1, y + height + offset + 1);
        this.frameSprite.drawSequence(g, 2, 0, x + width + offset + 1, y - offset - 1);
        this.frameSprite.drawSequence(g, 3, 0, x + width + offset + 1, y + height + offset + 1);
    }

    public void setItems(final String[] leftItems, final String[] rightItems, final int originX, final int originY)
    {
        this.leftCount = leftItems.length;
        this.rightCount = rightItems.length;
        this.leftItems = leftItems;
        this.rightItems = rightItems;
        this.originX = originX;
        this.originY = originY;
        this.leftWidths = new int[this.leftCount];
        this.rightWidths = new int[this.rightCount];

        int i;
        
        for (i = 0; i < this.leftCount; ++i)
        {
            // Each column is as wide as its widest string; the right column also gets
            // chatLabelWidth added.
            this.leftWidths[i] = GameConfig.defaultFont.stringWidth(leftItems[i]);
        }

        for (i = 0; i < this.rightCount; ++i)
        {
            this.rightWidths[i] = GameConfig.defaultFont.stringWidth(rightItems[i]);
        }

        this.leftColumnWidth = NumberUtil.maxOf(this.leftWidths);
        this.rightColumnWidth = NumberUtil.maxOf(this.rightWidths) + GameConfig.chatLabelWidth;
        this.leftRowPercents = new short[this.leftCount];
        this.columnPercents = new short[2];
        this.rowHeight = GameConfig.fontHeight + 2;

        for (i = 0; i < this.leftCount; ++i)
        {
            // Every row gets the same share, 100 / leftCount truncated, so three rows get 33 each.
            this.leftRowPercents[i] = (short)(this.rowHeight * 100 / (this.rowHeight * this.leftCount));
        }

        // The width left between the end of the left column and GameConfig.screenWidth.
        this.availableWidth = GameConfig.screenWidth - (this.originX + this.leftColumnWidth);
        // The value column takes the smaller of that space less 12 and its text width less 4. With
        // screenWidth 176, originX 10 and a 40 px left column, the space is 126, and a 60 px right
        // column then gives a gap of 56.
        this.gap = Math.min(this.availableWidth - 12, this.rightColumnWidth - 4);
        // The two shares are percentages of the table width: a 40 px label column and a 56 px gap
        // give 41 and 58.
        this.columnPercents[0] = (short)(this.leftColumnWidth * 100 / (this.leftColumnWidth + this.gap));
        this.columnPercents[1] = (short)(this.gap * 100 / (this.leftColumnWidth + this.gap));
        // The grid starts 2 px right of the origin, with one row per left item and two columns.
        this.table = new ItemGrid((short)(this.originX + 2), (short)this.originY, (short)(this.leftColumnWidth + this.gap), (short)(this.rowHeight * this.leftCount), (short)this.leftCount, (short)2, this.leftRowPercents, this.columnPercents);
        this.tableBottom = this.originY + this.rowHeight * this.leftCount;
        this.tableWidth = this.leftColumnWidth + this.gap;
        // The extra 2 px matches the border that drawTable draws from originY - 1.
        this.tableHeight = this.rowHeight * this.leftCount + 2;
    }

    public void drawTable(final Graphics g)
    {
        GraphicsUtil.drawBorder(this.originX, this.originY - 1, this.leftColumnWidth + this.gap, this.rowHeight * this.leftCount + 2, new int[] { 12026667, 16442771 }, true);

        int i;
        
        // Grid cells are numbered from 1, so item i - 1 goes in row i. Column 1 holds the label
        // and column 2 a value box.
        for (i = 1; i < this.leftCount + 1; ++i)
        {
            GraphicsUtil.drawAlignedString(this.leftItems[i - 1], this.table.getCell(i, 1).getX(), this.table.getCell(i, 1).getY(), this.table.getCell(i, 1).getCenterX(), this.table.getCell(i, 1).getCenterY(), this.table.getCell(i, 1).getWidth(), this.table.getCell(i, 1).getHeight(), (short)0, this.textColor);
            GraphicsUtil.drawBorder(this.table.getCell(i, 2).getX(), this.table.getCell(i, 2).getY() + 1, this.table.getCell(i, 2).getWidth() - 2, this.table.getCell(i, 2).getHeight() - 2, new int[] { 14995858, 16642234 }, true);
        }

        for (i = 1; i < this.rightCount + 1; ++i)
        {
            // Right items fill column 2 of rows 1 to rightCount, drawn 3 px narrower than the
            // cell.
            TextUtil.drawMarquee(this.rightItems[i - 1], this.table.getCell(i, 2).getX(), this.table.getCell(i, 2).getY() + 1, this.table.getCell(i, 2).getWidth() - 3, this.textColor, 0, true);
        }
    }

    public void drawText(final Graphics g, final int x, final int y, final String text, final byte anchor)
    {
        // The wrap width grows with the text: chatLabelWidth per character plus one more. Ten
        // characters at 6 px give 66.
        this.messageLines = TextUtil.wrapText(text, GameConfig.chatLabelWidth * text.length() + GameConfig.chatLabelWidth);
        this.drawTextLines(g, x, y, this.messageLines, anchor);
    }

    public void drawTextLines(final Graphics g, final int x, final int y, final String[] lines, final byte anchor)
    {
        this.textWidths = new int[lines.length];

        for (int i = 0; i < lines.length; ++i)
        {
            this.textWidths[i] = GameConfig.defaultFont.stringWidth(lines[i]);
        }

        // The widest box the text may use. screenWidth 176 and chatLabelWidth 6 give 140.
        this.messageMaxWidth = (short)(GameConfig.screenWidth - 24 - (GameConfig.chatLabelWidth << 1));

        if (NumberUtil.maxOf(this.textWidths) <= this.messageMaxWidth)
        {
            this.messageWidth = NumberUtil.maxOf(this.textWidths);
        }
        else
        {
            // Wider text is limited to the widest box allowed.
            this.messageWidth = this.messageMaxWidth;
        }

        this.messageHeight = (short)(lines.length * GameConfig.fontHeight);
        // The box starts half a chatLabelWidth left of x and 4 px above y, and is chatLabelWidth
        // wider and 8 px taller than the text, which leaves a margin around the lines.
        GraphicsUtil.drawBorderTiled(x - (GameConfig.chatLabelWidth >> 1), y - 4, this.messageWidth + GameConfig.chatLabelWidth, this.messageHeight + 8, new int[] { 6693903, 15182891, 15182891, 15124897 }, true, anchor);

        for (byte j = 0; j < lines.length; ++j)
        {
            // Anchor 20 is TOP | LEFT. Each line sits one fontHeight below the last, raised by 1
            // px.
            GraphicsUtil.drawString(lines[j], x, y + j * GameConfig.fontHeight - 1, 9263661, 20);
        }
    }

    /**
     * cinitclone and clears both drop the shared instance. The next getInstance call then builds a
     * new renderer with the default sizes and colours.
     */
    public static void cinitclone()
    {
        UiRenderer.instance = null;
    }

    public static void clears()
    {
        UiRenderer.instance = null;
    }

    static
    {
        Static.regClass(32);
        cinitclone();
    }
}
