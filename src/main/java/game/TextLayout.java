/*
 * Splits a marked-up string into colored Rank segments that fit a pixel width, then renders them
 * or flattens them back into row strings. layoutText walks the text, cutting it at "#S" color tags
 * and at newlines, and hands each piece with its accumulated width to addSegment. addSegment wraps
 * pieces that overflow and records each one either as a row start or as a continuation at an x
 * offset. lineWidth, xOffset, newLinePending, rowCount and breakCount are shared between the two.
 * layoutText must run before getLines or any draw method, since those read the segment list.
 */
package game;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public class TextLayout
{
    /**
     * Palette for tag digits 1 to 4; any other or unparsable digit falls back to the first entry.
     */
    private final int[] colors = {97530, 969327, 15737441, 14257966};
    /**
     * Rank segments built by the last layoutText call; null until the first call.
     */
    private Vector segments = null;
    /**
     * Width of the current row so far. layoutText adds each piece's width, and addSegment resets
     * it to the width of any row-start piece.
     */
    private int lineWidth = 0;
    /**
     * X position where the next continuation segment is drawn on the current row.
     */
    private int xOffset = 0;
    /**
     * Set after a newline so that the next emitted segment starts a new row; addSegment clears it
     * once used.
     */
    private boolean newLinePending;
    /**
     * Counts row-start segments. rowCount is incremented in the same places, and getLines sizes
     * its result from it.
     */
    private byte breakCount;
    public short rowCount;

    public void layoutText(String text, int baseColor, int maxWidth)
    {
        // All layout state is reset, so each call replaces the previous segments.
        rowCount = 0;
        newLinePending = false;
        breakCount = 0;
        lineWidth = 0;
        xOffset = 0;
        int colorIndex = -1;
        segments = new Vector(1, 1);

        // Whenever text is replaced by its unconsumed remainder, i is set to -1 so the loop
        // restarts. The loop ends once text is empty, or after a piece with no tag and no newline
        // has been emitted.
        for (int i = 0; i < text.length(); i++)
        {
            // "#S<digit>" starts a colored run, ended by "#E" or the next "#S"
            int tagPos = text.indexOf("#S");

            if (tagPos != -1)
            {
                if (tagPos != 0)
                {
                    String before = text.substring(0, tagPos);
                    int newlinePos = before.indexOf("\n");

                    // When the text before the tag holds a newline, only the part up to that
                    // newline is emitted, with newLine true. The tag itself is handled after the
                    // restart.
                    if (newlinePos != -1)
                    {
                        String line = before.substring(0, newlinePos);
                        lineWidth += GameConfig.font.stringWidth(line);
                        addSegment(lineWidth, maxWidth, baseColor, line, true);
                        newLinePending = true;
                        lineWidth = 0;
                        text = text.substring(newlinePos + 1);
                        i = -1;
                        continue;
                    }

                    lineWidth += GameConfig.font.stringWidth(before);
                    addSegment(lineWidth, maxWidth, baseColor, before, false);
                }

                ++colorIndex;
                String digit = text.substring(tagPos + 2, tagPos + 3);
                int parseInt = 1;

                try
                {
                    parseInt = Integer.parseInt(digit);
                }
                catch (Exception e) {}

                if (parseInt < 1 || parseInt > colors.length)
                {
                    parseInt = 1;
                }

                int segColor = colors[parseInt - 1];
                String rest = text.substring(tagPos + 3);
                int endPos = rest.indexOf("#E");
                int stopPos = rest.indexOf("#S");
                boolean noTerminator = false;

                // The run ends at "#E", or at the next "#S" if that comes first or there is no
                // "#E", or otherwise at the end of the text.
                if (endPos == -1)
                {
                    if (stopPos != -1)
                    {
                        endPos = stopPos;
                    }
                    else
                    {
                        endPos = rest.length();
                        noTerminator = true;
                    }
                }
                else if (endPos != -1 && stopPos != -1 && endPos > stopPos)
                {
                    endPos = stopPos;
                }

                String label = rest.substring(0, endPos);
                // The label is padded with one space on each side, and the padded width counts
                // toward wrapping. Example: "Hi #S2Sword#E ok" gives "Hi " in baseColor, " Sword "
                // in the second palette color, then " ok".
                lineWidth += GameConfig.font.stringWidth(" " + label + " ");
                addSegment(lineWidth, maxWidth, segColor, " " + label + " ", false);

                // If the run stopped at "#S" or at the end, the remainder starts right there so
                // the next tag is seen; otherwise the two characters of "#E" are skipped.
                if (noTerminator || endPos == stopPos)
                {
                    text = rest.substring(endPos);
                }
                else
                {
                    text = rest.substring(endPos + 2);
                }

                i = -1;
            }
            else
            {
                int newlinePos = text.indexOf("\n");

                if (newlinePos == -1)
                {
                    // Last piece: everything left is emitted and text is emptied, which ends the
                    // loop without a restart.
                    lineWidth += GameConfig.font.stringWidth(text);
                    addSegment(lineWidth, maxWidth, baseColor, text, false);
                    text = "";
                }
                else
                {
                    String line = text.substring(0, newlinePos);
                    lineWidth += GameConfig.font.stringWidth(line);
                    addSegment(lineWidth, maxWidth, baseColor, line, true);
                    // The piece before the newline goes out with newLine true, which marks it as a
                    // row start, and newLinePending makes the next piece start a row as well.
                    newLinePending = true;
                    // lineWidth restarts at zero for the text after the newline.
                    lineWidth = 0;
                    text = text.substring(newlinePos + 1);
                    i = -1;
                }
            }
        }
    }

    /**
     * totalWidth is the row width including text, so prevWidth is the width already used before
     * it.
     */
    private void addSegment(int totalWidth, int maxWidth, int color, String text, boolean newLine)
    {
        Object segment = null;
        int prevWidth = totalWidth - GameConfig.font.stringWidth(text);

        // Overflowing text is split so that the first piece fills the space left on this row and
        // each later piece gets a full row.
        if (totalWidth > maxWidth)
        {
            int remaining = maxWidth - prevWidth;
            int wrapped = 0;
            boolean found = false;

            if (remaining == 0 && totalWidth / maxWidth < 1)
            {
                Rank seg = new Rank();
                seg.kind = 1;
                seg.text = text;
                seg.color = color;
                seg.lineStart = 1;

                if (seg.lineStart == 1)
                {
                    seg.offsetX = 0;
                    ++rowCount;
                    xOffset = lineWidth = GameConfig.font.stringWidth(text);
                }
                else
                {
                    seg.offsetX = xOffset;
                    xOffset += GameConfig.font.stringWidth(text);
                }

                if (seg.lineStart == 1)
                {
                    ++breakCount;
                }

                segments.addElement(seg);
            }
            else
            {
                // Grows a prefix one character at a time. At the first prefix wider than
                // remaining, all but its last character is emitted and text is cut there; end is
                // set to 0 so the scan restarts on the rest with a full row. Example: with
                // maxWidth 100 and 80 already used, remaining is 20, so the head fitting in 20
                // stays on this row and the rest starts a new one.
                for (int end = 1; end <= text.length(); ++end)
                {
                    found = false;

                    if (GameConfig.font.stringWidth(text.substring(0, end)) > remaining)
                    {
                        String head = text.substring(0, end - 1);
                        Rank seg = new Rank();
                        seg.kind = 1;
                        seg.text = head;
                        seg.color = color;

                        if (newLinePending)
                        {
                            seg.lineStart = 1;
                            newLinePending = false;
                        }
                        else
                        {
                            // The first piece continues the current row unless newLine is set,
                            // while every later piece, with wrapped above zero, starts a row.
                            seg.lineStart = (byte)(newLine ? 1 : (wrapped == 0 ? 0 : 1));
                        }

                        if (seg.lineStart == 1)
                        {
                            seg.offsetX = 0;
                            ++rowCount;
                            // A row-start piece sits at x 0 and resets both lineWidth and xOffset
                            // to its own width. The next width that layoutText adds is then
                            // measured from the new row.
                            xOffset = lineWidth = GameConfig.font.stringWidth(head);
                        }
                        else
                        {
                            seg.offsetX = xOffset;
                            xOffset += GameConfig.font.stringWidth(head);
                        }

                        if (seg.lineStart == 1)
                        {
                            ++breakCount;
                        }

                        segments.addElement(seg);
                        text = text.substring(end - 1);
                        remaining = maxWidth;
                        end = 0;
                        ++wrapped;
                        found = true;
                    }
                }

                // The tail that fit is emitted here. found is cleared at the top of each pass, so
                // this runs whenever the last pass did not split.
                if (!found)
                {
                    Rank seg = new Rank();
                    seg.kind = 1;
                    seg.text = text;
                    seg.color = color;

                    if (newLinePending)
                    {
                        seg.lineStart = 1;
                        newLinePending = false;
                    }
                    else
                    {
                        seg.lineStart = (byte)(newLine ? 1 : (wrapped == 0 ? 0 : 1));
                    }

                    if (seg.lineStart == 1)
                    {
                        seg.offsetX = 0;
                        ++rowCount;
                        xOffset = lineWidth = GameConfig.font.stringWidth(text);
                    }
                    else
                    {
                        seg.offsetX = 0;
                        xOffset += GameConfig.font.stringWidth(text);
                    }

                    if (seg.lineStart == 1)
                    {
                        ++breakCount;
                    }

                    segments.addElement(seg);
                }
            }
        }
        else
        {
            // The text fits on the row as a single segment, which starts a row only if a newline
            // is pending or newLine is set.
            Rank seg = new Rank();
            seg.kind = 1;
            seg.text = text;
            seg.color = color;

            if (newLinePending)
            {
                seg.lineStart = 1;
                newLinePending = false;
            }
            else
            {
                seg.lineStart = (byte)(newLine ? 1 : 0);
            }

            if (seg.lineStart == 1)
            {
                seg.offsetX = 0;
                ++rowCount;
                xOffset = lineWidth = GameConfig.font.stringWidth(text);
            }
            else
            {
                seg.offsetX = xOffset;
                xOffset += GameConfig.font.stringWidth(text);
            }

            if (seg.lineStart == 1)
            {
                ++breakCount;
            }

            segments.addElement(seg);
        }
    }

    /**
     * Rebuilds plain row strings from the segments, without colors. Slot 0 collects segments
     * before the first row start, and each row-start segment opens the next slot. With segments
     * "A" and "B" both starting rows, rowCount is 2 and the result is "", "A", "B".
     */
    public String[] getLines()
    {
        if (rowCount != 0)
        {
            String[] lines = new String[rowCount + 1];
            lines[0] = "";
            int size = segments.size();
            int index = 0;

            for (int b1 = 0; b1 < size; ++b1)
            {
                Rank seg = (Rank)segments.elementAt(b1);

                if (seg.lineStart == 1)
                {
                    ++index;

                    if (seg.text != null)
                    {
                        lines[index] = seg.text;
                    }
                }
                else if (seg.text != null)
                {
                    lines[index] = lines[index] + seg.text;
                }
            }

            return lines;
        }
        else
        {
            // With no row starts, all segment texts are joined into a single string.
            String[] lines = new String[1];
            lines[0] = "";
            int size = segments.size();
            String[] texts = new String[size];

            for (int b1 = 0; b1 < size; ++b1)
            {
                texts[b1] = ((Rank)segments.elementAt(b1)).text;

                if (texts[b1] != null)
                {
                    lines[0] = lines[0] + texts[b1];
                }
            }

            return lines;
        }
    }

    public void drawText(Graphics g, int x, int y)
    {
        for (int b1 = 0; b1 < segments.size(); ++b1)
        {
            Rank seg = (Rank)segments.elementAt(b1);

            // A color of -1 is replaced inside the segment itself with a default, so the change
            // persists for later draws.
            if (seg.color == -1)
            {
                seg.color = 16642234;
            }

            g.setColor(seg.color);

            // Each row start after the first segment moves y down one font height; anchor 20 is
            // Graphics.TOP | Graphics.LEFT.
            if (b1 != 0 && seg.lineStart == 1)
            {
                y += GameConfig.fontHeight;
            }

            g.drawString(seg.text, x + seg.offsetX, y, 20);
        }
    }

    /**
     * start and count are segment indices, not rows: count segments from index start are drawn,
     * and y advances only on row starts among them. When the list holds count segments or fewer,
     * all of them are drawn and start is ignored.
     */
    public void drawLines(Graphics g, int x, int y, short start, byte count)
    {
        if (segments.size() > count)
        {
            for (int i = 0; i < count; ++i)
            {
                // Stops at the end of the list once start plus i runs past it.
                if (i + start > segments.size() - 1)
                {
                    break;
                }

                Rank seg = (Rank)segments.elementAt(i + start);

                if (seg.color == -1)
                {
                    seg.color = 16642234;
                }

                g.setColor(seg.color);

                if (i != 0 && seg.lineStart == 1)
                {
                    y += GameConfig.fontHeight;
                }

                g.drawString(seg.text, x + seg.offsetX, y, 20);
            }
        }
        else
        {
            for (byte b1 = 0; b1 < segments.size(); ++b1)
            {
                Rank seg = (Rank)segments.elementAt(b1);

                if (seg.color == -1)
                {
                    seg.color = 16642234;
                }

                g.setColor(seg.color);

                if (b1 != 0 && seg.lineStart == 1)
                {
                    y += GameConfig.fontHeight;
                }

                g.drawString(seg.text, x + seg.offsetX, y, 20);
            }
        }
    }

    /**
     * Hands the segment list and breakCount to TextRenderer, with 20 passed as a fixed final
     * argument.
     */
    public void drawFormatted(Graphics g, int x, int y, int anchor)
    {
        TextRenderer.drawSegments(g, segments, x, y, anchor, breakCount, 20);
    }
}
