/*
 * Draws the game's framed UI pieces through GraphicsUtil: titled bars, nested panels, a
 * full-screen background, a pulsing four-corner selection frame, a two-column table of labels and
 * values, and a wrapped text bubble. One shared instance is kept in a static field. setTable must
 * run before drawTable, because it computes the column widths, row percentages and GridTable that
 * drawTable reads.
 */
package app.game;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class UiRenderer
{
    private int padding;
    private int borderWidth;
    private int fillColor;
    private int shadowColor;
    private SpriteAnimation chooseFrame;
    private byte frameTick;
    private Image frameImage;
    private int frameWidth;
    public int frameHeight;
    public String[] labels;
    public String[] values;
    private int[] labelWidths;
    private int[] valueWidths;
    private int rowCount;
    private int valueCount;
    private short[] rowHeights;
    private short[] columnPercents;
    private int rowHeight;
    private int labelColumnWidth;
    private int valueColumnWidth;
    private GridTable table;
    private int tableX;
    private int tableY;
    public int tableBottom;
    public int tableWidth;
    public int tableHeight;
    private int textColor;
    private int spare;
    private int valueSpare;
    private int wrapWidth;
    private int wrapHeight;
    private short headerHeight;
    private short labelPadding;
    private short rowPadding;
    private short lineStep;
    private short cellInset;
    private short sideInset;
    private short minRowHeight;
    private int[] frameColors;
    private int[] labelColors;
    private int[] lineWidths;
    private String[] wrappedLines;
    private short maxTextWidth;
    public static UiRenderer instance;

    /**
     * Each construction replaces the shared instance with the new object.
     */
    public UiRenderer()
    {
        padding = 2;
        borderWidth = 2;
        fillColor = 0xb7832b;
        shadowColor = 0xfae593;
        chooseFrame = null;
        frameTick = 0;
        textColor = 0x693d16;
        headerHeight = 14;
        labelPadding = 9;
        rowPadding = 15;
        lineStep = 1;
        cellInset = 3;
        sideInset = 3;
        minRowHeight = 34;
        frameColors = new int[] {
            0x5e491a, 0x5e491a, 0xd5edd9, 0x5e491a, 0xc3994e
        };
        labelColors = new int[] { 0xd7deca, 0xd7deca };

        instance = this;
    }

    /**
     * Creates the instance on first use, or again after it has been cleared.
     */
    public static UiRenderer getInstance()
    {
        if (instance == null)
            new UiRenderer();

        return instance;
    }

    /**
     * The frame image loads once and is reused. The bar is drawn padding pixels down, and the
     * image is drawn at both ends, overlapping the bar by 7 pixels. The text top sits at y plus
     * (padding + frameHeight) / 4, so a 20-pixel image puts it at y + 5. The value 17 matches the
     * MIDP Graphics HCENTER|TOP constant.
     */
    public void drawTitledBox(Graphics graphics, String text, int color, int x, int y, int width, int height)
    {
        if (frameImage == null)
            frameImage = ImageLoader.loadImage("ear", "ui");

        frameWidth = frameImage.getWidth();
        frameHeight = frameImage.getHeight();
        GraphicsUtil.drawRoundedFrame(x, y + padding, width, frameHeight, new int[] { 0x661518, 0x661518, 0xa62307, 0xf4e689, 0xce9466, 0xebae8f, 0xfdefb8 }, true);
        GraphicsUtil.drawImageRegion(frameImage, x - frameWidth + 7, y, 0, 0, frameWidth, frameHeight, 0, 0);
        GraphicsUtil.drawImageRegion(frameImage, x + width - 7, y, 0, 0, frameWidth, frameHeight, padding, 0);
        GraphicsUtil.drawText(text, x + (width >> 1), y + (padding + frameHeight) / (padding << 1), color, 17);
    }

    public void drawPanel(int x, int y, int width, int height, int[] colors)
    {
        drawPanelFrame(x, y, width, height, colors, false);
    }

    /**
     * Draws three nested frames from colors[0..2], so colors needs at least three entries. For x
     * 0, width 100, height 60 and borderWidth 2: the outer frame is at x 6 with width 88; the
     * second is at x 8, y 2 with width 84 and height 56; the inner one is at x 12, y 6 with width
     * 76 and height 48. The optional header is an 18-pixel strip at the top of the inner frame.
     */
    public void drawPanelFrame(int x, int y, int width, int height, int[] colors, boolean withHeader)
    {
        GraphicsUtil.drawRoundedFrame(x + 6, y, width - 12, height, new int[] { colors[0] }, false);
        GraphicsUtil.drawRoundedFrame(x + 6 + borderWidth, y + borderWidth, width - 12 - (borderWidth << 1), height - (borderWidth << 1), new int[] { colors[1] }, true);
        GraphicsUtil.drawRoundedFrame(x + 12, y + 6, width - 24, height - 12, new int[] { colors[2] }, true);

        if (withHeader)
            GraphicsUtil.drawRoundedFrame(x + 12, y + 6, width - 24, 18, new int[] { 0xe7dcbc }, true);
    }

    public void drawBackground(int color)
    {
        // Covers the area GameConfig.hpBonus wide and GameConfig.mpBonus high, starting at the
        // origin.
        GraphicsUtil.drawRoundedFrame(0, 0, GameConfig.hpBonus, GameConfig.mpBonus, new int[] { 0x754127, 0x754127, 0xf8f4e6, 0x653e18, color }, true);
    }

    public void fillRect(int x, int y, int width, int height, int[] colors, boolean filled)
    {
        GraphicsUtil.drawRoundedFrame(x, y, width, height, colors, filled);
    }

    public void drawFilledPanel(int x, int y, int width, int height)
    {
        fillRect(x, y, width, height, new int[] { 0xf09d41, fillColor, shadowColor }, true);
    }

    /**
     * frameTick is raised before the test, so it runs 1, 2, 3, 4, 0, and the offset is 1 on two
     * calls in every five. Sequences 0 to 3 go to the top-left, bottom-left, top-right and
     * bottom-right corners, each placed one pixel outside the box.
     */
    public void drawChooseFrame(Graphics graphics, int x, int y, int width, int height)
    {
        if (chooseFrame == null)
            chooseFrame = ImageLoader.loadAnimation(1, "ChooseFrame", "frame", "frame", "ui");

        ++frameTick;

        if (frameTick > 4)
            frameTick = 0;

        // corners pulse outward by one pixel for part of the cycle
        int offset = 0;

        if (frameTick > 2)
            offset = 1;

        chooseFrame.paintSequenceAt(graphics, 0, 0, x - offset - 1, y - offset - 1);
        chooseFrame.paintSequenceAt(graphics, 1, 0, x - offset - 1, y + height + offset + 1);
        chooseFrame.paintSequenceAt(graphics, 2, 0, x + width + offset + 1, y - offset - 1);
        chooseFrame.paintSequenceAt(graphics, 3, 0, x + width + offset + 1, y + height + offset + 1);
    }

    /**
     * Each row gets 100 / rowCount percent of the height, for example 25 for four rows. Take a
     * 40-pixel label column, a widest value of 50, chatLabelWidth 10, hpBonus 176 and x 10. That
     * gives a value column of 60, spare of 126 and valueSpare of min(114, 56) = 56. The column
     * percents are then 40*100/96 = 41 and 56*100/96 = 58.
     */
    public void setTable(String[] labelTexts, String[] valueTexts, int x, int y)
    {
        rowCount = labelTexts.length;
        valueCount = valueTexts.length;
        labels = labelTexts;
        values = valueTexts;
        tableX = x;
        tableY = y;
        labelWidths = new int[rowCount];
        valueWidths = new int[valueCount];

        for (int i = 0; i < rowCount; ++i)
            labelWidths[i] = GameConfig.defaultFont.stringWidth(labelTexts[i]);

        for (int i = 0; i < valueCount; ++i)
            valueWidths[i] = GameConfig.defaultFont.stringWidth(valueTexts[i]);

        labelColumnWidth = MathUtil.maxOf(labelWidths);
        valueColumnWidth = MathUtil.maxOf(valueWidths) + GameConfig.chatLabelWidth;
        rowHeights = new short[rowCount];
        columnPercents = new short[2];
        rowHeight = GameConfig.fontHeight + 2;

        for (int i = 0; i < rowCount; ++i)
            rowHeights[i] = (short)(rowHeight * 100 / (rowHeight * rowCount));

        spare = GameConfig.hpBonus - (tableX + labelColumnWidth);
        valueSpare = Math.min(spare - 12, valueColumnWidth - 4);
        columnPercents[0] = (short)(labelColumnWidth * 100 / (labelColumnWidth + valueSpare));
        columnPercents[1] = (short)(valueSpare * 100 / (labelColumnWidth + valueSpare));
        // The grid starts 2 pixels to the right of tableX, inside the background frame that
        // drawTable paints.
        table = new GridTable((short)(tableX + 2), (short)tableY, (short)(labelColumnWidth + valueSpare), (short)(rowHeight * rowCount), (short)rowCount, (short)2, rowHeights, columnPercents);
        tableBottom = tableY + rowHeight * rowCount;
        tableWidth = labelColumnWidth + valueSpare;
        tableHeight = rowHeight * rowCount + 2;
    }

    public void drawTable(Graphics graphics)
    {
        GraphicsUtil.drawRoundedFrame(tableX, tableY - 1, labelColumnWidth + valueSpare, rowHeight * rowCount + 2, new int[] { 0xb7832b, 0xfae593 }, true);

        // grid cells are 1-based
        for (int row = 1; row < rowCount + 1; ++row)
        {
            GraphicsUtil.drawTextAligned(labels[row - 1], table.getCell(row, 1).x(), table.getCell(row, 1).y(), table.getCell(row, 1).textX(), table.getCell(row, 1).textY(), table.getCell(row, 1).width(), table.getCell(row, 1).height(), (short)0, textColor);
            GraphicsUtil.drawRoundedFrame(table.getCell(row, 2).x(), table.getCell(row, 2).y() + 1, table.getCell(row, 2).width() - 2, table.getCell(row, 2).height() - 2, new int[] { 0xe4d192, 0xfdf0ba }, true);
        }

        // Values go into column 2 of rows 1 to valueCount. They are drawn after every row's value
        // box is painted, so the text lands on top.
        for (int row = 1; row < valueCount + 1; ++row)
            TextRenderer.drawAlignedText(values[row - 1], table.getCell(row, 2).x(), table.getCell(row, 2).y() + 1, table.getCell(row, 2).width() - 3, textColor, 0, true);
    }

    public void drawWrappedText(Graphics graphics, int x, int y, String text, byte style)
    {
        // The wrap width is chatLabelWidth times (text length plus one), so a 10-character text
        // with a chatLabelWidth of 8 wraps at 88.
        wrappedLines = TextRenderer.wrapText(text, GameConfig.chatLabelWidth * text.length() + GameConfig.chatLabelWidth);
        drawTextLines(graphics, x, y, wrappedLines, style);
    }

    public void drawTextLines(Graphics graphics, int x, int y, String[] lines, byte style)
    {
        lineWidths = new int[lines.length];

        for (int i = 0; i < lines.length; ++i)
            lineWidths[i] = GameConfig.defaultFont.stringWidth(lines[i]);

        // The box width is the widest line, capped at hpBonus minus 24 minus twice chatLabelWidth.
        // Lines wider than the cap are still drawn in full.
        maxTextWidth = (short)(GameConfig.hpBonus - 24 - (GameConfig.chatLabelWidth << 1));

        if (MathUtil.maxOf(lineWidths) <= maxTextWidth)
            wrapWidth = MathUtil.maxOf(lineWidths);
        else
            wrapWidth = maxTextWidth;

        wrapHeight = (short)(lines.length * GameConfig.fontHeight);
        // The box reaches half of chatLabelWidth to the left of x and 4 pixels above y, and 8
        // pixels are added to its height. The value 20 used below matches the MIDP Graphics
        // LEFT|TOP constant.
        GraphicsUtil.drawRoundedFrameTiled(x - (GameConfig.chatLabelWidth >> 1), y - 4, wrapWidth + GameConfig.chatLabelWidth, wrapHeight + 8, new int[] { 0x66240f, 0xe7ac2b, 0xe7ac2b, 0xe6c9a1 }, true, style);

        for (byte line = 0; line < lines.length; ++line)
            GraphicsUtil.drawText(lines[line], x, y + line * GameConfig.fontHeight - 1, 0x8d5a2d, 20);
    }

    /**
     * Both this method and clearInstance drop the shared instance, so the next getInstance call
     * builds a new one.
     */
    public static void resetInstance()
    {
        instance = null;
    }

    public static void clearInstance()
    {
        instance = null;
    }

    /**
     * When the class loads, registers class id 32 with Static and starts with no instance.
     */
    static
    {
        Static.regClass(32);
        resetInstance();
    }
}
