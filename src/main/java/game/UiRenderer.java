/*
 * Draws the game's UI widgets through the Draw helper: a title bar with side ears, layered panels,
 * a full-screen backdrop, a pulsing selection frame, a two-column label/value table and a text
 * box. One shared instance is created lazily by getInstance. The ear image and frame sprite are
 * loaded on first use. setTableData must run before drawTable, because it measures the text and
 * builds the GridTable that drawTable reads cell positions from. GameConfig.armorMax is used as
 * the available width for the backdrop, the table and the text box.
 */
package game;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class UiRenderer {
  /**
   * Set by the constructor. cinitclone and clears reset it to null, so the next getInstance builds
   * a fresh renderer.
   */
  public static UiRenderer instance;

  private Image earImage;
  private int earWidth;
  public int earHeight;
  private int pad;
  private int gap;
  private int colorFill;
  private int colorBorder;
  private Sprite frameSprite;
  private byte frameTick;

  public String[] leftLabels;
  public String[] rightLabels;
  private int[] leftWidths;
  private int[] rightWidths;
  private int leftCount;
  private int rightCount;
  private short[] rowHeights;
  private short[] colWidths;
  private int rowHeight;
  private int leftColWidth;
  private int rightColWidth;
  private GridTable table;
  private int originX;
  private int originY;
  public int bottomY;
  public int tableWidth;
  public int tableHeight;

  private int textColor;
  private int availWidth;
  private int valueWidth;
  private short headerHeight;
  private short fontSize;
  private short titleGap;
  private short frameStep;
  private short frameCount;
  private short innerPad;
  private short cornerSize;
  private int[] panelColors;
  private int[] cellColors;
  private int[] textLineWidths;
  private int textWidth;
  private int textHeight;
  private String[] wrappedLines;
  private short maxTextWidth;

  static {
    Static.regClass(32);
    // Leaves instance null after class load, so the first getInstance constructs the renderer.
    cinitclone();
  }

  /**
   * The constructor registers itself as instance, so calling new directly replaces the shared
   * renderer.
   */
  public UiRenderer() {
    this.pad = 2;
    this.gap = 2;
    this.colorFill = 12026667;
    this.colorBorder = 16442771;
    this.frameSprite = null;
    this.textColor = 6896918;
    this.headerHeight = 14;
    this.fontSize = 9;
    this.titleGap = 15;
    this.frameStep = 1;
    this.frameCount = 3;
    this.innerPad = 3;
    this.cornerSize = 34;
    this.panelColors = new int[]{6179098, 6179098, 14020057, 6179098, 12818766};
    this.cellColors = new int[]{14147274, 14147274};
    instance = this;
  }

  /**
   * The result of new is discarded because the constructor has already stored it in instance.
   */
  public static UiRenderer getInstance() {
    if (instance == null) {
      new UiRenderer();
    }
    return instance;
  }

  public void drawTitleBar(Graphics g, String text, int color, int x, int y, int width, int unused) {
    if (this.earImage == null) {
      this.earImage = SpriteFactory.loadImage("ear", "ui");
    }

    // The ear size is reread on every call and is public through earHeight.
    this.earWidth = this.earImage.getWidth();
    this.earHeight = this.earImage.getHeight();
    Draw.drawGradientRect(x, y + this.pad, width, this.earHeight, new int[]{6690072, 6690072, 10887943, 16049801, 13538406, 15445647, 16641976}, true);
    // The left ear starts earWidth - 7 left of x, so it overlaps the bar by 7 pixels.
    Draw.drawRegion(this.earImage, x - this.earWidth + 7, y, 0, 0, this.earWidth, this.earHeight, 0, 0);
    // the right ear is the left one mirrored
    Draw.drawRegion(this.earImage, x + width - 7, y, 0, 0, this.earWidth, this.earHeight, this.pad, 0);
    // The text is centred horizontally on the bar. Vertically, with pad 2 and an ear height of 14,
    // the offset is 16 / 4 = 4 pixels below y.
    Draw.drawString(text, x + (width >> 1), y + (this.pad + this.earHeight) / (this.pad << 1), color, 17);
  }

  public void drawPanel(int x, int y, int width, int height, int[] colors) {
    this.drawFramedPanel(x, y, width, height, colors, false);
  }

  /**
   * Three nested layers are drawn, so colors needs at least three entries. For width 100 and
   * height 50: the outer layer is 88x50 at x+6, the second is 84x46 at (x+8, y+2), and the inner
   * is 76x38 at (x+12, y+6). The optional header is an 18-pixel band at the top of the inner
   * layer.
   */
  public void drawFramedPanel(int x, int y, int width, int height, int[] colors, boolean withHeader) {
    Draw.drawGradientRect(x + 6, y, width - 12, height, new int[]{colors[0]}, false);
    Draw.drawGradientRect(x + 6 + this.gap, y + this.gap, width - 12 - (this.gap << 1), height - (this.gap << 1), new int[]{colors[1]}, true);
    Draw.drawGradientRect(x + 12, y + 6, width - 24, height - 12, new int[]{colors[2]}, true);
    if (withHeader) {
      Draw.drawGradientRect(x + 12, y + 6, width - 24, 18, new int[]{15195324}, true);
    }

  }

  public void drawBackdrop(int color) {
    Draw.drawGradientRect(0, 0, GameConfig.armorMax, GameConfig.screenHeight, new int[]{7684391, 7684391, 16315622, 6635032, color}, true);
  }

  public void fillRect(int x, int y, int width, int height, int[] colors, boolean filled) {
    Draw.drawGradientRect(x, y, width, height, colors, filled);
  }

  public void drawHighlight(int x, int y, int width, int height) {
    this.fillRect(x, y, width, height, new int[]{15768897, this.colorFill, this.colorBorder}, true);
  }

  /**
   * frameTick runs 1, 2, 3, 4, 0 across calls, so the one-pixel pulse is on for two calls in five.
   * Sequences 0 to 3 draw the top-left, bottom-left, top-right and bottom-right corners just
   * outside the rectangle.
   */
  public void drawAnimatedFrame(Graphics g, int x, int y, int width, int height) {
    if (this.frameSprite == null) {
      this.frameSprite = SpriteFactory.loadSprite(1, "ChooseFrame", "frame", "frame", "ui");
    }

    ++this.frameTick;
    if (this.frameTick > 4) {
      this.frameTick = 0;
    }

    // corners pulse outward by one pixel for part of the cycle
    int offset = 0;
    if (this.frameTick > 2) {
      offset = 1;
    }

    this.frameSprite.drawSequence(g, 0, 0, x - offset - 1, y - offset - 1);
    this.frameSprite.drawSequence(g, 1, 0, x - offset - 1, y + height + offset + 1);
    this.frameSprite.drawSequence(g, 2, 0, x + width + offset + 1, y - offset - 1);
    this.frameSprite.drawSequence(g, 3, 0, x + width + offset + 1, y + height + offset + 1);
  }

  /**
   * Row count comes from labels, and each value is drawn in the second column of the row with the
   * same position. The widest label sets the first column, and the widest value plus
   * chatLabelWidth sets the natural second column.
   */
  public void setTableData(String[] labels, String[] values, int x, int y) {
    this.leftCount = labels.length;
    this.rightCount = values.length;
    this.leftLabels = labels;
    this.rightLabels = values;
    this.originX = x;
    this.originY = y;
    this.leftWidths = new int[this.leftCount];
    this.rightWidths = new int[this.rightCount];

    int i;
    for(i = 0; i < this.leftCount; ++i) {
      this.leftWidths[i] = GameConfig.font.stringWidth(labels[i]);
    }

    for(i = 0; i < this.rightCount; ++i) {
      this.rightWidths[i] = GameConfig.font.stringWidth(values[i]);
    }

    this.leftColWidth = ArrayUtil.max(this.leftWidths);
    this.rightColWidth = ArrayUtil.max(this.rightWidths) + GameConfig.chatLabelWidth;
    this.rowHeights = new short[this.leftCount];
    this.colWidths = new short[2];
    this.rowHeight = GameConfig.fontHeight + 2;

    // row and column sizes are given to the table as percentages
    for(i = 0; i < this.leftCount; ++i) {
      // Every row gets the same truncated share: with 3 rows each gets 100 / 3 = 33 percent.
      this.rowHeights[i] = (short)(this.rowHeight * 100 / (this.rowHeight * this.leftCount));
    }

    this.availWidth = GameConfig.armorMax - (this.originX + this.leftColWidth);
    // The value column is the smaller of the space left on screen minus 12 and the natural width
    // minus 4.
    this.valueWidth = Math.min(this.availWidth - 12, this.rightColWidth - 4);
    // Percentages truncate, so they may sum below 100. For example, widths 50 and 100 give 33 and
    // 66.
    this.colWidths[0] = (short)(this.leftColWidth * 100 / (this.leftColWidth + this.valueWidth));
    this.colWidths[1] = (short)(this.valueWidth * 100 / (this.leftColWidth + this.valueWidth));
    // The grid is placed 2 pixels right of the origin, inside the background drawn by drawTable.
    this.table = new GridTable((short)(this.originX + 2), (short)this.originY, (short)(this.leftColWidth + this.valueWidth), (short)(this.rowHeight * this.leftCount), (short)this.leftCount, (short)2, this.rowHeights, this.colWidths);
    this.bottomY = this.originY + this.rowHeight * this.leftCount;
    this.tableWidth = this.leftColWidth + this.valueWidth;
    // The extra 2 pixels match the background, which drawTable starts one pixel above originY and
    // makes 2 pixels taller than the rows.
    this.tableHeight = this.rowHeight * this.leftCount + 2;
  }

  /**
   * Grid cells are addressed from 1: column 1 holds the label and column 2 the value. All value
   * boxes are drawn in the first loop, before any value text.
   */
  public void drawTable(Graphics g) {
    Draw.drawGradientRect(this.originX, this.originY - 1, this.leftColWidth + this.valueWidth, this.rowHeight * this.leftCount + 2, new int[]{12026667, 16442771}, true);

    int row;
    for(row = 1; row < this.leftCount + 1; ++row) {
      Draw.drawLabel(this.leftLabels[row - 1], this.table.getCell(row, 1).x(), this.table.getCell(row, 1).y(), this.table.getCell(row, 1).clipX(), this.table.getCell(row, 1).clipY(), this.table.getCell(row, 1).width(), this.table.getCell(row, 1).height(), (short)0, this.textColor);
      Draw.drawGradientRect(this.table.getCell(row, 2).x(), this.table.getCell(row, 2).y() + 1, this.table.getCell(row, 2).width() - 2, this.table.getCell(row, 2).height() - 2, new int[]{14995858, 16642234}, true);
    }

    for(row = 1; row < this.rightCount + 1; ++row) {
      TextUtil.drawText(this.rightLabels[row - 1], this.table.getCell(row, 2).x(), this.table.getCell(row, 2).y() + 1, this.table.getCell(row, 2).width() - 3, this.textColor, 0, true);
    }

  }

  public void drawWrappedText(Graphics g, int x, int y, String text, byte style) {
    // The wrap width is chatLabelWidth times (text length + 1).
    this.wrappedLines = TextUtil.wrap(text, GameConfig.chatLabelWidth * text.length() + GameConfig.chatLabelWidth);
    this.drawTextLines(g, x, y, this.wrappedLines, style);
  }

  public void drawTextLines(Graphics g, int x, int y, String[] lines, byte style) {
    this.textLineWidths = new int[lines.length];

    for(int i = 0; i < lines.length; ++i) {
      this.textLineWidths[i] = GameConfig.font.stringWidth(lines[i]);
    }

    // The box width is capped at the screen width less 24 and two chatLabelWidth. Lines wider than
    // the cap are still drawn unchanged.
    this.maxTextWidth = (short)(GameConfig.armorMax - 24 - (GameConfig.chatLabelWidth << 1));
    if (ArrayUtil.max(this.textLineWidths) <= this.maxTextWidth) {
      this.textWidth = ArrayUtil.max(this.textLineWidths);
    } else {
      this.textWidth = this.maxTextWidth;
    }

    this.textHeight = (short)(lines.length * GameConfig.fontHeight);
    // The box reaches half a chatLabelWidth left of x and 4 pixels above y, and it is 8 pixels
    // taller than the text.
    Draw.drawBorderedRect(x - (GameConfig.chatLabelWidth >> 1), y - 4, this.textWidth + GameConfig.chatLabelWidth, this.textHeight + 8, new int[]{6693903, 15182891, 15182891, 15124897}, true, style);

    for(byte line = 0; line < lines.length; ++line) {
      // Each line sits one fontHeight below the previous one, raised by 1 pixel.
      Draw.drawString(lines[line], x, y + line * GameConfig.fontHeight - 1, 9263661, 20);
    }

  }

  /**
   * Called from the static initializer, so instance starts null.
   */
  public static void cinitclone() {
    instance = null;
  }

  /**
   * Has the same effect as cinitclone. It drops the shared renderer so that getInstance creates a
   * new one.
   */
  public static void clears() {
    instance = null;
  }
}
