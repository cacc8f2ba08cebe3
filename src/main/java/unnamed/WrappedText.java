/*
 * Lays out text with color markers into colored segments wrapped to a pixel width, then returns or
 * draws them. layout walks the text and hands each plain or colored piece to addSegment.
 * addSegment splits a piece where it overflows the row and stores ItemInfo3 entries: name holds
 * the text, price the color, count is 1 for a row start and 0 for a continuation, and itemId is
 * the x offset. getLines joins the entries into row strings, drawLines and drawPage draw them, and
 * drawTextBox passes them to TextUtil. layout must run first, since lines is null until then.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public class WrappedText {
    /**
     * "#S1" to "#S4" select these entries in order; any other character after "#S" falls back to
     * the first entry.
     */
    private final int[] colors = {97530, 969327, 15737441, 14257966};
    private Vector lines = null;
    /**
     * Pixel width of the current row including the segment just measured; layout adds each piece's
     * width here before calling addSegment.
     */
    private int cursorX = 0;
    private int nextX = 0;
    /**
     * Number of row-start entries; getLines sizes its result from it.
     */
    public short rowStarts;
    /**
     * Counts the same row starts as rowStarts but is kept as a byte, and it is handed to
     * TextUtil.drawPagedList.
     */
    private byte rowCount;
    /**
     * Set after a "\n" is consumed so that the next stored entry starts a row; it is cleared once
     * an entry uses it.
     */
    private boolean newLinePending;

    public WrappedText() {
    }

    // "#S" followed by a digit starts a colored run, which ends at "#E" or at the next "#S".
    public void layout(String text, int defaultColor, int maxWidth) {
        this.rowStarts = 0;
        this.newLinePending = false;
        this.rowCount = 0;
        this.cursorX = 0;
        this.nextX = 0;
        int styleCount = -1;
        this.lines = new Vector(1, 1);
        // i is never used as an index. Each branch that consumes text sets i to -1, so the loop
        // starts over on the shorter text. The loop ends once the last plain piece empties text.
        for(int i = 0; i < text.length(); ++i) {
            int startIndex = text.indexOf("#S");
            if (startIndex != -1) {
                String before;
                if (startIndex != 0) {
                    before = text.substring(0, startIndex);
                    int newlineIdx = before.indexOf("\n");
                    // A newline before the marker is handled first. The text up to the newline
                    // ends the row, and the rest, marker included, is processed again.
                    if (newlineIdx != -1) {
                        String nextLine = before.substring(0, newlineIdx);
                        this.cursorX += GameConfig.defaultFont.stringWidth(nextLine);
                        this.addSegment(this.cursorX, maxWidth, defaultColor, nextLine, true);
                        this.newLinePending = true;
                        this.cursorX = 0;
                        text = text.substring(newlineIdx + 1);
                        i = -1;
                        continue;
                    }

                    this.cursorX += GameConfig.defaultFont.stringWidth(before);
                    this.addSegment(this.cursorX, maxWidth, defaultColor, before, false);
                }

                ++styleCount;
                // Only one character after "#S" names the color, so in "#S12" the "2" becomes part
                // of the colored text.
                String colorText = text.substring(startIndex + 2, startIndex + 3);

                int colorIndex;
                try {
                    colorIndex = Integer.parseInt(colorText);
                } catch (Exception e) {
                    colorIndex = 1;
                }

                if (colorIndex < 1 || colorIndex > this.colors.length) {
                    colorIndex = 1;
                }

                int styleColor = this.colors[colorIndex - 1];
                before = text.substring(startIndex + 3);
                // The run ends at the first "#E" or the next "#S", whichever comes first, or at
                // the end of the text.
                int nextStartIdx = before.indexOf("#S");
                int endIdx = before.indexOf("#E");
                boolean calcStart = false;
                if (endIdx == -1) {
                    if (nextStartIdx != -1) {
                        endIdx = nextStartIdx;
                    } else {
                        endIdx = before.length();
                        calcStart = true;
                    }
                } else if (endIdx != -1 && nextStartIdx != -1 && endIdx > nextStartIdx) {
                    endIdx = nextStartIdx;
                }

                String styledText = before.substring(0, endIdx);
                // Colored runs are padded with a space on each side. For example, "ab#S2cd#Eef"
                // adds "ab" in defaultColor, then " cd " in colors[1], and leaves "ef" for the
                // no-marker branch.
                this.cursorX += GameConfig.defaultFont.stringWidth(" " + styledText + " ");
                this.addSegment(this.cursorX, maxWidth, styleColor, " " + styledText + " ", false);
                // When the run ended at an end marker, the marker's two characters are dropped
                // along with it.
                if (calcStart || !before.startsWith("#E", endIdx)) {
                    text = before.substring(endIdx);
                } else {
                    text = before.substring(endIdx + 2);
                }

                i = -1;
            } else {
                // Without markers the text is split only at newlines. The final piece is added as
                // it is and text is emptied.
                int newlineIdx = text.indexOf("\n");
                if (newlineIdx == -1) {
                    this.cursorX += GameConfig.defaultFont.stringWidth(text);
                    this.addSegment(this.cursorX, maxWidth, defaultColor, text, false);
                    text = "";
                } else {
                    String beforeNewline = text.substring(0, newlineIdx);
                    this.cursorX += GameConfig.defaultFont.stringWidth(beforeNewline);
                    this.addSegment(this.cursorX, maxWidth, defaultColor, beforeNewline, true);
                    this.newLinePending = true;
                    this.cursorX = 0;
                    text = text.substring(newlineIdx + 1);
                    i = -1;
                }
            }
        }

    }

    private void addSegment(int totalWidth, int maxWidth, int color, String segment, boolean forceNewLine) {
        int splitCount = 0;
        // totalWidth already includes this segment, so prefixWidth is the part of the row used
        // before it and remainingWidth is the room still free.
        int prefixWidth = totalWidth - GameConfig.defaultFont.stringWidth(segment);
        int remainingWidth = maxWidth - prefixWidth;
        if (totalWidth > maxWidth) {
            boolean startsNewLine = false;
            if (remainingWidth == 0 && totalWidth / maxWidth < 1) {
                ItemInfo3 text = new ItemInfo3();
                text.quality = 1;
                text.name = segment;
                text.price = color;
                text.count = 1;
                if (text.count == 1) {
                    text.itemId = 0;
                    ++this.rowStarts;
                    this.cursorX = GameConfig.defaultFont.stringWidth(segment);
                    this.nextX = this.cursorX;
                } else {
                    text.itemId = this.nextX;
                    this.nextX = this.nextX + GameConfig.defaultFont.stringWidth(segment);
                }

                if (text.count == 1) {
                    ++this.rowCount;
                }

                this.lines.addElement(text);
            } else {
                // Finds the first prefix wider than the room left, stores the characters before
                // it, and continues with the rest against a full row. Example: with maxWidth 100,
                // 60 pixels used and seven 10-pixel characters, the first 4 characters continue
                // the row and the last 3 are added after the loop as a new row.
                for(int i = 1; i <= segment.length(); ++i) {
                    startsNewLine = false;
                    if (GameConfig.defaultFont.stringWidth(segment.substring(0, i)) > remainingWidth) {
                        String text = segment.substring(0, i - 1);
                        ItemInfo3 item = new ItemInfo3();
                        item.quality = 1;
                        item.name = text;
                        item.price = color;
                        if (this.newLinePending) {
                            item.count = 1;
                            this.newLinePending = false;
                        } else {
                            // Only the first piece of a split continues the current row, unless a
                            // newline forces a row start; later pieces each start a row.
                            item.count = forceNewLine ? 1 : (splitCount == 0 ? 0 : 1);
                        }

                        // A row-start entry is drawn at x offset 0, and the row width restarts
                        // from the entry's own width.
                        if (item.count == 1) {
                            item.itemId = 0;
                            ++this.rowStarts;
                            this.cursorX = GameConfig.defaultFont.stringWidth(text);
                            this.nextX = this.cursorX;
                        } else {
                            item.itemId = this.nextX;
                            this.nextX = this.nextX + GameConfig.defaultFont.stringWidth(text);
                        }

                        if (item.count == 1) {
                            ++this.rowCount;
                        }

                        this.lines.addElement(item);
                        segment = segment.substring(i - 1);
                        remainingWidth = maxWidth;
                        i = 0;
                        ++splitCount;
                        startsNewLine = true;
                    }
                }

                // The part left after the last split is added as its own entry.
                if (!startsNewLine) {
                    ItemInfo3 item = new ItemInfo3();
                    item.quality = 1;
                    item.name = segment;
                    item.price = color;
                    if (this.newLinePending) {
                        item.count = 1;
                        this.newLinePending = false;
                    } else {
                        item.count = forceNewLine ? 1 : (splitCount == 0 ? 0 : 1);
                    }

                    if (item.count == 1) {
                        item.itemId = 0;
                        ++this.rowStarts;
                        this.cursorX = GameConfig.defaultFont.stringWidth(segment);
                        this.nextX = this.cursorX;
                    } else {
                        item.itemId = 0;
                        this.nextX = this.nextX + GameConfig.defaultFont.stringWidth(segment);
                    }

                    if (item.count == 1) {
                        ++this.rowCount;
                    }

                    this.lines.addElement(item);
                }
            }
        } else {
            ItemInfo3 item = new ItemInfo3();
            item.quality = 1;
            item.name = segment;
            item.price = color;
            if (this.newLinePending) {
                item.count = 1;
                this.newLinePending = false;
            } else {
                // A segment that fits starts a row only after a newline or when a newline follows
                // it; otherwise it continues at nextX.
                item.count = forceNewLine ? 1 : 0;
            }

            if (item.count == 1) {
                item.itemId = 0;
                ++this.rowStarts;
                this.cursorX = GameConfig.defaultFont.stringWidth(segment);
                this.nextX = this.cursorX;
            } else {
                item.itemId = this.nextX;
                this.nextX = this.nextX + GameConfig.defaultFont.stringWidth(segment);
            }

            if (item.count == 1) {
                ++this.rowCount;
            }

            this.lines.addElement(item);
        }

    }

    /**
     * Entries with count 1 open a new string and the others are appended to the current one; index
     * 0 holds any text before the first row start. Example: "a\nb" gives two row-start entries,
     * "a" and "b", so the result is {"", "a", "b"}.
     */
    public String[] getLines() {
        if (this.rowStarts != 0) {
            String[] rawLines = new String[this.rowStarts + 1];
            rawLines[0] = "";
            int size = this.lines.size();
            int rowIndex = 0;

            for(int i = 0; i < size; ++i) {
                ItemInfo3 item = (ItemInfo3)this.lines.elementAt(i);
                if (item.count == 1) {
                    ++rowIndex;
                    if (item.name != null) {
                        rawLines[rowIndex] = item.name;
                    }
                } else if (item.name != null) {
                    rawLines[rowIndex] = rawLines[rowIndex] + item.name;
                }
            }

            return rawLines;
        } else {
            // With no row starts, all entries are joined into one string.
            String[] singleLine = new String[1];
            singleLine[0] = "";
            int size = this.lines.size();
            String[] itemNames = new String[size];

            for(int i = 0; i < size; ++i) {
                itemNames[i] = ((ItemInfo3)this.lines.elementAt(i)).name;
                if (itemNames[i] != null) {
                    singleLine[0] = singleLine[0] + itemNames[i];
                }
            }

            return singleLine;
        }
    }

    /**
     * Draws each entry at x plus its itemId and moves down by GameConfig.fontHeight at each row
     * start after the first entry. Anchor 20 is TOP | LEFT.
     */
    public void drawLines(Graphics g, int x, int y) {
        for(int i = 0; i < this.lines.size(); ++i) {
            ItemInfo3 item = (ItemInfo3)this.lines.elementAt(i);
            // A color of -1 is replaced inside the entry itself, so the new color stays for later
            // draws.
            if (item.price == -1) {
                item.price = 16642234;
            }

            g.setColor(item.price);
            int xOffset = x + item.itemId;
            if (i != 0 && item.count == 1) {
                y += GameConfig.fontHeight;
            }

            g.drawString(item.name, xOffset, y, 20);
        }

    }

    /**
     * pageOffset and linesPerPage count entries, not rows. Example: with 10 entries, pageOffset 8
     * and 5 per page, entries 8 and 9 are drawn and the loop stops. If there are no more entries
     * than linesPerPage, pageOffset is ignored and every entry is drawn from the first.
     */
    public void drawPage(Graphics g, int x, int y, short pageOffset, byte linesPerPage) {
        if (this.lines.size() > linesPerPage) {
            for(int i = 0; i < linesPerPage; ++i) {
                if (i + pageOffset > this.lines.size() - 1) {
                    break;
                }

                ItemInfo3 item = (ItemInfo3)this.lines.elementAt(i + pageOffset);
                if (item.price == -1) {
                    item.price = 16642234;
                }

                g.setColor(item.price);
                if (i != 0 && item.count == 1) {
                    y += GameConfig.fontHeight;
                }

                g.drawString(item.name, x + item.itemId, y, 20);
            }
        } else {
            for(byte i = 0; i < this.lines.size(); ++i) {
                ItemInfo3 item = (ItemInfo3)this.lines.elementAt(i);
                if (item.price == -1) {
                    item.price = 16642234;
                }

                g.setColor(item.price);
                if (i != 0 && item.count == 1) {
                    y += GameConfig.fontHeight;
                }

                g.drawString(item.name, x + item.itemId, y, 20);
            }
        }

    }

    /**
     * Paging and drawing are done by TextUtil.drawPagedList, which gets the entry list, rowCount
     * and anchor 20.
     */
    public void drawTextBox(Graphics g, int x, int y, int width) {
        TextUtil.drawPagedList(g, this.lines, x, y, width, this.rowCount, 20);
    }
}
