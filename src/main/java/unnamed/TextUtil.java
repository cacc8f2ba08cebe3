/*
 * Lays out and draws text for the game's screens, measuring with GameConfig.defaultFont and
 * drawing through GraphicsUtil, whose clip each draw method narrows and then resets to the full
 * screen. drawWrappedText feeds wrapText's lines into drawScrollList, and wrapText relies on
 * nextBreak and addBreakPoint, which share its static text and breakPoints buffers. drawPagedList
 * keeps paging state in public static fields that callers read and change between frames, and
 * resetScroll restarts every tick-driven scroll at once. Loading the class registers id 0 with
 * Static and runs cinitclone, and Static's switches call cinitclone and clears for that id.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * Static text helpers: pixel-width line wrapping, clipped scrolling lists, paged lists, marquees
 * and tag substitution. All scrolling reads the shared GameScreen2.renderTicks counter.
 */
public class TextUtil {
    /**
     * Wrap input held while wrapText runs so nextBreak can search it; null between calls.
     */
    static String text;
    /**
     * Break offsets recorded by wrapText, each the end index of one line; a 0 entry marks an
     * unused slot, which is why the array is trimmed at its first 0.
     */
    static short[] breakPoints;
    /**
     * Lines from the latest drawWrappedText call, rebuilt on every call.
     */
    private static String[] lines;
    /**
     * Zero-based index of the last page, set by drawPagedList: count 10 with 3 lines per page
     * gives 3, and count 9 gives 2.
     */
    public static int pageCount;
    /**
     * Zero-based page shown by drawPagedList; callers change it, and the page label shows it plus
     * one.
     */
    public static int currentPage;
    public static int linesPerPage;
    /**
     * Two arrow sprites for the page controls, loaded on the first paged draw and reloaded after
     * cinitclone or clears nulls them.
     */
    public static Sprite[] pageArrows;
    /**
     * Gates only the frame drawn behind the page number; arrows and number are drawn either way.
     */
    public static boolean arrowsVisible;
    private static int textWidth;
    
    /**
     * Returns screenWidth minus 24 narrowed to short, so 240 gives 216.
     */
    public static short getPanelBottom() {
        return (short)(GameConfig.screenWidth - 24);
    }
    
    /**
     * Splits val into lines no wider than width pixels under GameConfig.defaultFont, and treats "\n"
     * as a forced break. Returns null for null input, and the whole string as one line when width
     * is below one chatLabelWidth. Positions are shorts, so val must be shorter than 32768
     * characters. Working state lives in the static text and breakPoints fields, so only one wrap
     * can run at a time; both fields are nulled before returning.
     */
    public static String[] wrapText(final String val, final int width) {
        if (val == null) {
            return null;
        }
        if (width < GameConfig.chatLabelWidth) {
            return new String[] { val };
        }
        TextUtil.text = val;
        final short len = (short)TextUtil.text.length();
        short start = 0;
        // Estimated characters per line, the first guess for each line's end: width 60 with
        // chatLabelWidth 12 gives 60 / 12 + 1 = 6.
        final byte maxCharPerLine = (byte)(width / GameConfig.chatLabelWidth + 1);
        // Initial slot count from that estimate, so 20 characters at 6 per line give 4 slots;
        // addBreakPoint grows the array by one when more are needed.
        TextUtil.breakPoints = new short[len / maxCharPerLine + 1];
        short end = (short)(start + maxCharPerLine);
        // sign: 1 while growing the line, 2 while shrinking it
        int sign = 0;
        while (true) {
            // Grows end while start..end fits and shrinks it while it does not; the first change
            // of direction fixes the line end and nextBreak records it, possibly earlier at a
            // newline. The loop ends once end reaches len, leaving the rest to the tail code
            // below.
            while (end < len && end >= 0) {
                if (GameConfig.defaultFont.stringWidth(TextUtil.text.substring(start, end)) <= width) {
                    if (sign == 2) {
                        sign = 0;
                        start = nextBreak(end);
                        end = (short)(start + maxCharPerLine);
                        if (end >= len) {
                            end = (short)(len - 1);
                        }
                    }
                    else {
                        if (sign == 0) {
                            sign = 1;
                        }
                        ++end;
                    }
                }
                else if (sign == 1) {
                    end = (short)(end - 1);
                    sign = 0;
                    start = nextBreak(end);
                    end = (short)(start + maxCharPerLine);
                    if (end >= len) {
                        end = (short)(len - 1);
                    }
                }
                else {
                    if (sign == 0) {
                        sign = 2;
                    }
                    --end;
                }
            }
            // Tail of the text: if start..len fits the line ends at len, otherwise the largest
            // fitting end is found by scanning down from len; nextBreak returning len means the
            // last line is recorded.
            short pos = len;
            if (GameConfig.defaultFont.stringWidth(TextUtil.text.substring(start, len)) > width) {
                for (short i = len; i >= start; --i) {
                    if (GameConfig.defaultFont.stringWidth(TextUtil.text.substring(start, i)) <= width) {
                        pos = i;
                        break;
                    }
                }
            }
            final short n = nextBreak(pos);
            if (n == len) {
                break;
            }
            // end is not reset, so later passes skip the inner loop while end stays at or past len
            // and the remaining lines come from the tail scan.
            start = n;
        }
        // Drops unused trailing slots so the line count equals the number of recorded breaks.
        for (int b = 0; b < TextUtil.breakPoints.length; ++b) {
            if (TextUtil.breakPoints[b] == 0) {
                final short[] tmp = TextUtil.breakPoints;
                TextUtil.breakPoints = new short[b];
                System.arraycopy(tmp, 0, TextUtil.breakPoints, 0, b);
                break;
            }
        }
        final String[] breakLines = new String[TextUtil.breakPoints.length];
        short start2 = 0;
        for (int j = 0; j < TextUtil.breakPoints.length; ++j) {
            // Each line runs from the previous break to this one; a newline that nextBreak left at
            // its end is stripped next.
            breakLines[j] = TextUtil.text.substring(start2, TextUtil.breakPoints[j]);
            if (breakLines[j].endsWith("\n")) {
                breakLines[j] = breakLines[j].substring(0, breakLines[j].length() - 1);
            }
            start2 = TextUtil.breakPoints[j];
        }
        TextUtil.text = null;
        TextUtil.breakPoints = null;
        return breakLines;
    }
    
    /**
     * Records the end of the current line and returns where the next one starts. It finds the last
     * used slot, then looks for a newline between that break and start: with none, start itself
     * becomes the break; with one later in the line, the break goes just after it. A newline right
     * at the line's beginning is instead folded into the previous line by moving that break one
     * character forward, unless the break already follows a newline, in which case the newline
     * forms its own empty line.
     */
    private static short nextBreak(final short start) {
        int index;
        // Scans back past 0 slots; index -1 means no break yet, so the line began at 0.
        for (index = TextUtil.breakPoints.length - 1; index >= 0 && TextUtil.breakPoints[index] == 0; --index) {}
        short lastStart = 0;
        if (index != -1) {
            lastStart = TextUtil.breakPoints[index];
        }
        final short pNext = (short)TextUtil.text.substring(lastStart, start).indexOf("\n");
        if (pNext != -1) {
            if (pNext == 0) {
                if (index != -1) {
                    if (TextUtil.breakPoints[index] != 0) {
                        if (TextUtil.text.substring(TextUtil.breakPoints[index] - 1, TextUtil.breakPoints[index]).equals("\n")) {
                            addBreakPoint((short)(lastStart + pNext + 1));
                            return (short)(lastStart + pNext + 1);
                        }
                        final short[] breakPoints = TextUtil.breakPoints;
                        final int n = index;
                        ++breakPoints[n];
                    }
                }
                else {
                    // With no break yet, a leading newline sets slot 0 to 1, giving an empty first
                    // line.
                    final short[] breakPoints2 = TextUtil.breakPoints;
                    final int n2 = 0;
                    ++breakPoints2[n2];
                }
            }
            else {
                addBreakPoint((short)(lastStart + pNext + 1));
            }
            return (short)(lastStart + pNext + 1);
        }
        addBreakPoint(start);
        return start;
    }
    
    /**
     * Stores pos in the first 0 slot; when none is left, the array is copied into one a slot
     * longer.
     */
    private static void addBreakPoint(final short pos) {
        for (int i = 0; i < TextUtil.breakPoints.length; ++i) {
            if (TextUtil.breakPoints[i] == 0) {
                TextUtil.breakPoints[i] = pos;
                return;
            }
        }
        final short[] tmp = TextUtil.breakPoints;
        System.arraycopy(TextUtil.breakPoints, 0, TextUtil.breakPoints = new short[TextUtil.breakPoints.length + 1], 0, tmp.length);
        TextUtil.breakPoints[TextUtil.breakPoints.length - 1] = pos;
    }
    
    /**
     * Wraps val to w pixels on every call and hands the lines, with n as their color, to
     * drawScrollList, which scrolls them when they overflow h.
     */
    public static void drawWrappedText(final Graphics graphics, final String val, final int x, final int y, final int w, final int h, final int n, final int anchor) {
        if (val == null) {
            return;
        }
        TextUtil.lines = wrapText(val, w);
        if (TextUtil.lines == null) {
            return;
        }
        drawScrollList(graphics, TextUtil.lines, x, y, h, n, anchor);
    }
    
    /**
     * Draws items one fontHeight apart inside a clip h + 4 pixels high. When they do not fit, the
     * block moves up one pixel per render tick, starting with its top at y + h, over a cycle of
     * total height plus h: 5 lines of 12 pixels in h 40 repeat every 100 ticks, the last line
     * leaving the top at tick 100.
     */
    public static void drawScrollList(final Graphics graphics, final String[] items, final int x, final int y, final int h, final int color, final int anchor) {
        if (items == null) {
            return;
        }
        final int ofsX = x;
        final int ofsY = y;
        if (items.length * GameConfig.fontHeight > h) {
            GraphicsUtil.setClipRect(x, y, GameConfig.screenWidth, h + 4);
            for (byte s = 0; s < items.length; ++s) {
                GraphicsUtil.drawString(items[s], ofsX, y + h - (int)(GameScreen2.renderTicks % (items.length * GameConfig.fontHeight + h)) + s * GameConfig.fontHeight, color, anchor);
            }
            // The clip goes back to (0, 0, screenWidth, screenHeight) after each list so that later
            // drawing is not cut.
            GraphicsUtil.setClipRect(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
        }
        else {
            GraphicsUtil.setClipRect(x, y, GameConfig.screenWidth, h + 4);
            for (byte s = 0; s < items.length; ++s) {
                GraphicsUtil.drawString(items[s], ofsX, ofsY + s * GameConfig.fontHeight, color, anchor);
            }
            GraphicsUtil.setClipRect(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
        }
    }
    
    /**
     * Starts the block at y and moves it up one pixel per tick over a period equal to its total
     * height, holding still for the first sixteenth of each period: with 64 pixels of lines it
     * rests while renderTicks mod 64 is below 4. Lists that fit never move.
     */
    public static void drawScrollListReverse(final Graphics graphics, final String[] items, final int x, final int y, final int h, final int n, final int anchor) {
        if (items == null) {
            return;
        }
        final int ofsX = x;
        int ofsY = y;
        if (items.length * GameConfig.fontHeight > h && GameScreen2.renderTicks % (items.length * GameConfig.fontHeight) >= items.length * GameConfig.fontHeight >> 4) {
            ofsY -= (int)(GameScreen2.renderTicks % (items.length * GameConfig.fontHeight));
            if (ofsY < -(items.length * GameConfig.fontHeight)) {
                ofsY = h;
            }
        }
        GraphicsUtil.setClipRect(x, y, GameConfig.screenWidth, h + 4);
        for (byte s = 0; s < items.length; ++s) {
            GraphicsUtil.drawString(items[s], ofsX, ofsY + s * GameConfig.fontHeight, n, anchor);
        }
        GraphicsUtil.setClipRect(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
    }
    
    /**
     * Draws entries of items, which must be ItemInfo3, adding page controls when count rows exceed
     * h; count, not items.size(), decides this. One row of h is then reserved for the controls,
     * linesPerPage is the rows left, and the list is shifted up by currentPage pages.
     */
    public static void drawPagedList(final Graphics graphics, final Vector items, final int x, final int y, final int h, final byte count, final int n) {
        if (items == null) {
            return;
        }
        final int ofsX = x;
        int ofsY = y;
        int _h = h;
        final byte maxHeight = GameConfig.fontHeight;
        if (count * GameConfig.fontHeight > _h) {
            ofsY -= TextUtil.currentPage * TextUtil.linesPerPage * maxHeight;
            _h -= maxHeight;
            TextUtil.linesPerPage = _h / GameConfig.fontHeight;
            if (count % TextUtil.linesPerPage == 0) {
                TextUtil.pageCount = count / TextUtil.linesPerPage - 1;
            }
            else {
                TextUtil.pageCount = count / TextUtil.linesPerPage;
            }
            if (TextUtil.pageArrows == null) {
                TextUtil.pageArrows = new Sprite[2];
                for (int i = 0; i < TextUtil.pageArrows.length; ++i) {
                    TextUtil.pageArrows[i] = ResourceLoader.loadSprite(1, ResourceLoader.buildResourceName("tab", i + ""), "tab", "tab", "ui");
                }
            }
            if (TextUtil.arrowsVisible) {
                UiRenderer.getInstance().drawFrame(GameScreen2.graphics, (GameConfig.screenWidth >> 1) - 15, y + h - 10, GameConfig.fontHeight + 12, GameConfig.fontHeight - 5);
            }
            // The page label is currentPage plus one, set between the two arrows placed 20 pixels
            // either side of mid-screen.
            BattleScreen.getInstance().drawNumber(graphics, TextUtil.currentPage + 1, (GameConfig.screenWidth >> 1) - 2, y + h - 8);
            GameScreen2.getInstance().drawPanelView(graphics, TextUtil.pageArrows[0], 0, 4, (GameConfig.screenWidth >> 1) - 20, y + h - 4);
            GameScreen2.getInstance().drawPanelView(graphics, TextUtil.pageArrows[1], -1, 6, (GameConfig.screenWidth >> 1) + 20, y + h - 4);
        }
        // Without paging the clip uses the full h; with paging it excludes the reserved control
        // row.
        GraphicsUtil.setClipRect(x, y, GameConfig.screenWidth, _h);
        int ofsH = 0;
        for (byte s = 0; s < items.size(); ++s) {
            final ItemInfo3 entry = (ItemInfo3)items.elementAt(s);
            graphics.setColor(entry.price);
            // Rows advance only on entries whose count is 1, other than the first, so entries with
            // another count share the previous row at their own itemId x offset; price serves as
            // the color.
            if (s != 0 && entry.count == 1) {
                ofsH += GameConfig.fontHeight;
            }
            GraphicsUtil.drawString(entry.name, ofsX + entry.itemId, ofsY + ofsH, entry.price, n);
        }
        GraphicsUtil.setClipRect(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
    }
    
    /**
     * renderTicks is shared by every scrolling draw, so this restarts all of them, not just one
     * list.
     */
    public static void resetScroll() {
        GameScreen2.renderTicks = 0L;
    }
    
    /**
     * Clips val to a w-wide, one-line box; when it is wider than w and scroll is set, it slides
     * left one pixel per tick and jumps back every textWidth ticks. Anchor 0 centres it (17 is TOP
     * | HCENTER), 1 left-aligns at x (TOP | LEFT), 2 right-aligns at x with the box moved to end
     * at x (TOP | RIGHT); any other anchor draws nothing.
     */
    public static void drawMarquee(final String val, final int x, final int y, final int w, final int color, final int anchor, final boolean scroll) {
        if (val == null) {
            return;
        }
        TextUtil.textWidth = GameConfig.defaultFont.stringWidth(val);
        int ofsX = x;
        final int ofsY = y;
        if (TextUtil.textWidth > w && scroll) {
            ofsX = x - (int)(GameScreen2.renderTicks % TextUtil.textWidth);
        }
        GraphicsUtil.setClipRect(x, y, w, GameConfig.fontHeight);
        if (anchor == 0) {
            GraphicsUtil.drawString(val, ofsX + (w >> 1), ofsY, color, 17);
        }
        else if (anchor == 1) {
            GraphicsUtil.drawString(val, ofsX, ofsY, color, 20);
        }
        else if (anchor == 2) {
            GraphicsUtil.setClipRect(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
            GraphicsUtil.setClipRect(x - w, y, w, GameConfig.fontHeight);
            GraphicsUtil.drawString(val, ofsX, ofsY, color, 24);
        }
        GraphicsUtil.setClipRect(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
    }
    
    /**
     * Draws color1 at (x, y) and (x + 1, y), then color0 at (x - 1, y - 1) on top, giving a color0
     * face over a color1 shadow; the caller's font and color are restored afterwards.
     */
    public static void drawOutlinedText(final Graphics g, final String val, final int x, final int y, final int color0, final int color1, final int anchor) {
        final Font font = g.getFont();
        final int color = g.getColor();
        g.setFont(GameConfig.defaultFont);
        g.setColor(color1);
        g.drawString(val, x, y, anchor);
        g.setColor(color1);
        g.drawString(val, x + 1, y, anchor);
        g.setColor(color0);
        g.drawString(val, x - 1, y - 1, anchor);
        g.setFont(font);
        g.setColor(color);
    }
    
    /**
     * Replaces three-character tags that start with "#": #NC with the nickname, #ZY with the name
     * for job, #ZZ with one of two fixed strings chosen by side, and #HH with a newline.
     * Other tags are copied unchanged. Returns "" for null.
     */
    public static String parseTags(final String raw) {
        String remaining = raw;
        if (remaining == null) {
            return "";
        }
        String result = "";
        final Vector parts = new Vector();
        // k is reset to 0 after each tag so scanning continues over the shortened remainder;
        // without a "#" it counts up past the length and ends. For example "Hi #HHok" yields "Hi
        // ", "\n" and then "ok".
        for (int k = 1; k <= remaining.length(); ++k) {
            final short idx = (short)remaining.indexOf("#");
            if (idx != -1) {
                // A "#" within the last two characters cannot hold a full tag; breaking keeps it
                // in remaining, which is appended unchanged.
                if (idx + 3 > remaining.length()) {
                    break;
                }
                parts.addElement(remaining.substring(0, idx));
                String tag = remaining.substring(idx, idx + 3);
                if (tag.equals("#NC")) {
                    // The #NC, #ZY and #ZZ branches read BattleUnit.instance, so it must be set
                    // when such tags occur.
                    tag = BattleUnit.instance.name;
                }
                else if (tag.equals("#ZY")) {
                    tag = Actor.getLabel(BattleUnit.instance.job);
                }
                else if (tag.equals("#ZZ")) {
                    if (BattleUnit.instance.side == 1) {
                        tag = "\u9f99\u4e4b\u4f20\u4eba";
                    }
                    else {
                        tag = "\u6076\u9b54\u4e4b\u5b50";
                    }
                }
                else if (tag.equals("#HH")) {
                    tag = "\n";
                }
                parts.addElement(tag);
                remaining = remaining.substring(idx + 3);
                k = 0;
            }
        }
        if (remaining.length() > 0) {
            parts.addElement(remaining);
        }
        if (parts.size() > 0) {
            for (byte n = 0; n < parts.size(); ++n) {
                result = result + (String)parts.elementAt(n);
            }
        }
        return result;
    }
    
    /**
     * Draws each string on its own row, left-top anchored and in black, with the text between a
     * pair of "$" marks in defaultColor and the marks dropped: "a$b$c" gives "a" and "c" in black
     * around "b". After the second mark the rest of the row is drawn black in one piece; any
     * exception, such as from a null string, is printed and swallowed.
     */
    public static void drawColoredLines(final Graphics g, final String[] arr, final int mx, final int my, final int defaultColor) {
        try {
            // colorMode is kept across rows, so a row with a single "$" makes the first "$" of the
            // next row close the coloured part.
            int colorMode = 0;
            for (byte i = 0; i < arr.length; ++i) {
                String str = arr[i];
                int xx = mx;
                final int yy = my + i * GameConfig.fontHeight;
                byte next;
                for (byte c = 0; c < str.length(); c = (byte)(next + 1)) {
                    final int idx = str.indexOf("$");
                    if (idx != -1) {
                        if (colorMode == 0) {
                            ++colorMode;
                            final String head = str.substring(0, idx);
                            g.setColor(0);
                            g.drawString(head, xx, yy, 20);
                            str = str.substring(idx + 1);
                            xx += GameConfig.defaultFont.stringWidth(head);
                            // next + 1 equals c, so the loop runs again on the remainder after the
                            // first mark.
                            next = (byte)(c - 1);
                        }
                        else {
                            g.setColor(defaultColor);
                            final String head = str.substring(0, idx);
                            g.drawString(head, xx, yy, 20);
                            xx += GameConfig.defaultFont.stringWidth(head);
                            g.setColor(0);
                            final String tail = str.substring(idx + 1);
                            g.drawString(tail, xx, yy, 20);
                            xx += GameConfig.defaultFont.stringWidth(tail);
                            colorMode = 0;
                            next = (byte)(c + 100);
                        }
                    }
                    else {
                        g.setColor(0);
                        g.drawString(str, xx, yy, 20);
                        xx += GameConfig.defaultFont.stringWidth(str);
                        next = (byte)(c + 100);
                    }
                }
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    /**
     * Start values for paging: first page, pageCount 1 and the frame behind the page number shown;
     * arrows are nulled so they reload.
     */
    public static void cinitclone() {
        TextUtil.pageCount = 1;
        TextUtil.currentPage = 0;
        TextUtil.pageArrows = null;
        TextUtil.arrowsVisible = true;
    }
    
    /**
     * Drops every static reference and zeroes the counters, unlike cinitclone, which leaves
     * pageCount at 1 and arrowsVisible true.
     */
    public static void clears() {
        TextUtil.text = null;
        TextUtil.breakPoints = null;
        TextUtil.lines = null;
        TextUtil.pageCount = 0;
        TextUtil.currentPage = 0;
        TextUtil.linesPerPage = 0;
        TextUtil.pageArrows = null;
        TextUtil.arrowsVisible = false;
        TextUtil.textWidth = 0;
    }
    
    static {
        // Runs when the class loads: registers id 0, which Static's switches map back to this
        // class, then sets the start values.
        Static.regClass(0);
        cinitclone();
    }
}
