/*
 * Draws rows for several scrollable list screens, plus count and coin badges, a marquee text line
 * and a header, and builds purchase confirmation prompts. drawItemList forwards to
 * drawItemListRows, which paints a highlight panel behind the selected row and then hands each
 * visible Vector element to a row painter chosen by the list type code, and sometimes also by
 * mode2, columnIndex or listIndex. The row painters share the scrollbarWidth field, which each one
 * recomputes from the GameScreen2 slider state to narrow its text area. addItem files entries in
 * GameState.pendingTable under the lowest free integer key, and showSpendDialog reads them back by
 * the selected menu index. setTextScroll must run before drawScrollText and advanceScroll, because
 * both read the textWidth, maxWidth and scrollPos values it sets.
 */
package app.game;

import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class ChatManager implements GameScreen {
    public boolean active = false;

    private final String questLabel = "Nhi\u1ec7m v\u1ee5";
    private final String partnerLabel = "B\u1ea1n \u0111\u1eddi:";
    public final String addBlackNameLabel = "Th\u00eam t\u00ean m\u00e0u \u0111en";
    public final String upgradeSkillLabel = "N\u00e2ng c\u1ea5p k\u1ef9 n\u0103ng";
    public final String articleLabel = "B\u00e0i vi\u1ebft tinh t\u00fay";
    public final String marriageLabel = "Tuy\u00ean b\u1ed1 k\u1ebft h\u00f4n";
    public final String breakUpLabel = "Chia tay";
    public final String dismissLabel = "D\u1ee1 b\u1ecf";
    public final String buyLabel = "Mua h\u00e0ng";
    public boolean needsRefresh;
    public byte visibleRows;
    /**
     * Pixels kept free for the scroll bar, rewritten on every row draw: zero when the slider is
     * hidden, the full bar width for most rows, and half of it for partner messages.
     */
    public int scrollbarWidth;
    public String[] currentItems;
    private String pendingText = "";
    public MenuDialog chooser;
    public ScrollMenu layout = new ScrollMenu();
    /**
     * Sub-layout switch: for list type 61, values 0 or 1 draw friend rows and 2 draws item
     * details; for 63, 0 draws level-coloured task rows and any other value the plain two-column
     * form; type -7 rows draw only when it is 3.
     */
    public byte mode2;

    /**
     * For list type 35, value 0 shows entries of category 1 and value 1 shows category 2.
     */
    public byte listIndex;
    /**
     * Row counters used by list type 35 to stack matching entries with no gaps; drawItemListRows
     * resets both to zero at the end of each call.
     */
    public byte leftCount = 0;
    public byte rightCount = 0;
    /**
     * For list type -48, value 0 draws only entries whose element is 1 and value 1 only those
     * whose element is 2.
     */
    public int columnIndex;
    /**
     * Static counts of -48 rows drawn in each column, reset at the end of every drawItemListRows
     * call; row positions for -48 still come from the loop index.
     */
    public static byte leftDrawn;
    public static byte rightDrawn;
    private short originX;
    private short originY;
    /**
     * Marquee state, set together by setTextScroll and then read by drawScrollText and
     * advanceScroll.
     */
    private boolean overflows;
    private short scrollPos;
    private short textWidth;
    private short maxWidth;
    /**
     * Reset to zero when pendingTable is first created and raised once per addItem call, even when
     * no free key is found.
     */
    public byte pendingCount;

    /**
     * Draws a frame then the number, using the player or plain digit style. With x == -1 the badge
     * is centred: 250 has 3 digits, so its width is 3*7+17 = 38, and on a 240 px screen x =
     * (240-38)/2 = 101. The clip is widened to the full screen first, so an earlier clip cannot
     * cut the badge.
     */
    public void drawCountBadge(Graphics g, int count, int x, int y, boolean isPlayer) {
        g.setClip(0, 0, GameConfig.hpBonus, GameConfig.mpBonus);
        if (x == -1) {
            x = (GameConfig.hpBonus - (Integer.toString(count).length() * 7 + 17)) / 2;
        }
        BattleHud.getInstance().drawFrame(g, x, y);

        if (isPlayer) {
            BattleHud.getInstance().drawNumber(g, count, x + 20, y - 2);
        } else {
            BattleHud.getInstance().drawPlainNumber(g, count, x + 20, y - 2);
        }

        GameScreen2.getInstance().clearScreen();
    }

    /**
     * Like drawCountBadge but with a text label 25 px left of x, raised by half a font height, and
     * the number at x+13. Centring uses 7 px per digit plus 12, so 1234 on a 240 px screen gives x
     * = (240-40)/2 = 100.
     */
    private void drawCoinBadge(Graphics g, int count, int x, int y, boolean isPlayer) {
        g.setClip(0, 0, GameConfig.hpBonus, GameConfig.mpBonus);
        if (x == -1) {
            x = (GameConfig.hpBonus - (Integer.toString(count).length() * 7 + 12)) / 2;
        }
        GraphicsUtil.drawTextShadow("Xu:", x - 25, y - (GameConfig.fontHeight >> 1), 16711680, 16774239, 20);
        if (isPlayer) {
            BattleHud.getInstance().drawNumber(g, count, x + 13, y - 1);
        } else {
            BattleHud.getInstance().drawPlainNumber(g, count, x + 13, y - 1);
        }

        GameScreen2.getInstance().clearScreen();
    }

    /**
     * Centres a block 24 tiles wide: with a 240 px screen and 8 px tiles, originX = (240-192)/2 =
     * 24. The first argument becomes originY and the second goes into the shared static
     * GameConfig.scrollOffset.
     */
    private void setScrollLayout(short x, short y) {
        originX = (short) ((GameConfig.hpBonus - GameConfig.tileSize * 24) / 2);
        originY = x;
        GameConfig.scrollOffset = y;
    }

    /**
     * Uses the font height as the row height for every row.
     */
    public void drawItemList(Graphics graphics, byte listType, Vector items, short selectedX, short selectedY, short selectedIndex, short scrollOffset, byte visibleCount) {
        drawItemListRows(graphics, listType, items, selectedX, selectedY, selectedIndex, scrollOffset, visibleCount, GameConfig.fontHeight);
    }

    /**
     * Does nothing for a null or empty Vector. Element k+scrollOffset is drawn at on-screen row k,
     * and selectedIndex is the on-screen row to highlight.
     */
    public void drawItemListRows(Graphics graphics, byte listType, Vector items, short selectedX, short selectedY, short selectedIndex, short scrollOffset, byte visibleCount, int rowHeight) {
        if (items == null) {
            return;
        }

        if (items.isEmpty()) {
            return;
        }

        int leftPadding = 20;
        // Advances with k, so scrollOffset picks the first element shown.
        short itemIndex = scrollOffset;
        scrollbarWidth = GameScreen2.getInstance().sliderVisible ? (int) ScrollList.barWidth : 0;

        // Partner messages take two lines per row
        if (listType == -85) {
            scrollbarWidth = GameScreen2.getInstance().sliderVisible ? (ScrollList.barWidth >> 1) - 2 : 0;
            // The partner highlight covers two text lines, so its top is
            // selectedIndex*2*rowHeight.
            UiRenderer.getInstance().drawFilledPanel(selectedX, selectedY + selectedIndex * 2 * rowHeight, TextRenderer.bottomOffset() - scrollbarWidth, 2 * rowHeight);
        } else {
            // The single-line highlight is 4 px wider than the partner one.
            UiRenderer.getInstance().drawFilledPanel(selectedX, selectedY + selectedIndex * rowHeight, TextRenderer.bottomOffset() - scrollbarWidth + 4, rowHeight);
        }

        // The panel is already drawn at the original x; only the row content is moved 2 px right.
        selectedX = (short) (selectedX + 2);
        int pageH = visibleCount;

        byte spacing = GameConfig.fontHeight;

        if (listType == -85) {
            spacing = (byte) (2 * GameConfig.fontHeight);
        }

        // When the list is shorter than the page, every element is drawn from index 0 whatever
        // scrollOffset says. For example, a 5-row page with 3 items draws elements 0 to 2. Spacing
        // is set to 0 here, and each case that uses it then restores the font height, or twice
        // that for partner rows.
        if (pageH > items.size()) {
            pageH = items.size();
            itemIndex = 0;
            spacing = 0;
        }

        // Some cases space rows by the font height directly and not by spacing; only mode 2 of
        // type 61 uses rowHeight.
        for (short k = 0; k < pageH; k++) {
            switch (listType) {
                case -91:
                case -89:
                case -87:
                    graphics.setColor(0);
                    graphics.drawString((String) items.elementAt(k + itemIndex), selectedX, selectedY + k * GameConfig.fontHeight, 20);
                    break;
                case -85:
                    spacing = (byte) (2 * GameConfig.fontHeight);
                    drawPartnerMessage(graphics, (MenuData) items.elementAt(k + itemIndex), selectedX, (short) (selectedY + k * spacing), (byte) leftPadding, k, selectedIndex);
                    break;
                case -51:
                    if (spacing == 0) {
                        spacing = GameConfig.fontHeight;
                    }
                    paintMemberRow(graphics, (Item2) items.elementAt(k + itemIndex), selectedX, (short) (selectedY + k * spacing), k, selectedIndex);
                    break;
                case -48: {
                    if (spacing == 0) {
                        spacing = GameConfig.fontHeight;
                    }
                    Item2 p = (Item2) items.elementAt(k + itemIndex);
                    // An entry not matching the column is skipped but still takes its slot, since
                    // y comes from k.
                    if (columnIndex == 0 && p.element == 1) {
                        paintMember(graphics, (Item2) items.elementAt(k + itemIndex), selectedX, (short) (selectedY + k * spacing), k, selectedIndex);
                        leftDrawn += 1;
                    }
                    if (columnIndex == 1 && p.element == 2) {
                        paintMember(graphics, (Item2) items.elementAt(k + itemIndex), selectedX, (short) (selectedY + k * spacing), k, selectedIndex);
                        rightDrawn += 1;
                    }
                    break;
                }
                case -44:
                case -36:
                    drawTitleRow(graphics, (MessageEntry) items.elementAt(k + itemIndex), selectedX, (short) (selectedY + k * GameConfig.fontHeight), (byte) leftPadding, k, selectedIndex);
                    break;
                case -33:
                case -32:
                case -31:
                    if (spacing == 0) {
                        spacing = GameConfig.fontHeight;
                    }
                    paintMember(graphics, (Item2) items.elementAt(k + itemIndex), selectedX, (short) (selectedY + k * spacing), k, selectedIndex);
                    break;
                case -16:
                    graphics.setColor(0);
                    TextRenderer.drawAlignedText(((String[]) items.elementAt(k + itemIndex))[3], selectedX, selectedY + k * GameConfig.fontHeight, GameConfig.hpBonus - 24, 0, 1, true);
                    break;
                case -15:
                    graphics.setColor(0);
                    TextRenderer.drawAlignedText(((String[]) items.elementAt(k + itemIndex))[0], selectedX, selectedY + k * GameConfig.fontHeight, GameConfig.hpBonus - 24, 0, 1, true);
                    break;
                case -7:
                    if (mode2 == 3) {
                        if (spacing == 0) {
                            spacing = GameConfig.fontHeight;
                        }
                        // This case reads GameState.eventQueue at the same index instead of the
                        // Vector passed in, so that queue must be at least as long as the list.
                        paintEntry(graphics, (SaveRecord) GameState.getInstance().eventQueue.elementAt(k + itemIndex), selectedX, (short) (selectedY + k * spacing), k, selectedIndex);
                    }
                    break;
                case 34:
                    if (spacing == 0) {
                        spacing = GameConfig.fontHeight;
                    }
                    paintMemberEntry(graphics, (Item2) items.elementAt(k + itemIndex), selectedX, (short) (selectedY + k * spacing), k, selectedIndex);
                    break;
                case 35: {
                    if (spacing == 0) {
                        spacing = GameConfig.fontHeight;
                    }
                    Item2 p = (Item2) items.elementAt(k + itemIndex);
                    // Rows are placed by leftCount or rightCount, not by k, so matching entries
                    // pack to the top: with categories [2,1,1] and listIndex 0, the two matches
                    // land at rows 0 and 1.
                    if (listIndex == 0 && p.category == 1) {
                        BattleHud.getInstance().drawPlayerRow(graphics, p, selectedX, (short) (selectedY + leftCount * spacing), (byte) leftPadding);
                        leftCount += 1;
                    }
                    if (listIndex == 1 && p.category == 2) {
                        BattleHud.getInstance().drawPlayerRow(graphics, p, selectedX, (short) (selectedY + rightCount * spacing), (byte) leftPadding);
                        rightCount += 1;
                    }
                    break;
                }
                case 61:
                    if (mode2 == 0 || mode2 == 1) {
                        drawFriendRow(graphics, (Sprite2) items.elementAt(k + itemIndex), selectedX, (short) (selectedY + k * GameConfig.fontHeight), (byte) leftPadding, true, k, selectedIndex);
                    } else if (mode2 == 2) {
                        drawItemDetail(graphics, (UnitData) items.elementAt(k + itemIndex), selectedX, (short) (selectedY + k * rowHeight), (byte) leftPadding, true);
                    }
                    break;
                case 63:
                    if (mode2 == 0) {
                        drawTaskRow(graphics, (ObjectInfo) items.elementAt(k + itemIndex), selectedX, (short) (selectedY + k * GameConfig.fontHeight), k, selectedIndex);
                    } else {
                        drawTaskRowPlain(graphics, (ObjectInfo) items.elementAt(k + itemIndex), selectedX, (short) (selectedY + k * GameConfig.fontHeight), k, selectedIndex);
                    }
                    break;
                default:
                    // Any type code not listed above is treated as a list of UnitData.
                    drawSimpleItem(graphics, (UnitData) items.elementAt(k + itemIndex), selectedX, (short) (selectedY + k * GameConfig.fontHeight), (byte) leftPadding);
                    break;
            }
        }

        // Clears the per-frame counters so the next call starts stacking from row 0.
        leftCount = 0;
        rightCount = 0;
        leftDrawn = 0;
        rightDrawn = 0;
    }

    /**
     * The icon comes from the image cache keyed by entry.title. A cost above 1 is drawn in small
     * digits 11 px lower, and the name takes entry.exp as its colour, 20 px to the right, using
     * the same anchor as the icon.
     */
    private void drawSimpleItem(Graphics graphics, UnitData entry, short x, short y, byte anchor) {
        Image img = BattleHud.getInstance().getCachedImage(entry.title);
        if (img != null) {
            BattleHud.getInstance().drawCenteredImage(graphics, img, x, y, anchor);
        }
        if (entry.cost > 1) {
            BattleHud.getInstance().drawSmallNumber(graphics, entry.cost, x, y + 11);
        }
        graphics.setColor(entry.exp);
        graphics.drawString(entry.author, x + 20, y, anchor);
    }

    /**
     * The title width leaves room for the icon at the right: on a 240 px screen with no slider and
     * a 16 px icon, 240-24-0-16-4 = 196. The colour comes from colorForLevel, and the text is
     * highlighted when row equals selected.
     */
    private void drawTaskRow(Graphics graphics, ObjectInfo task, short x, short y, short row, short selected) {
        scrollbarWidth = GameScreen2.getInstance().sliderVisible ? (int) ScrollList.barWidth : 0;
        int w = GameConfig.hpBonus - 24 - scrollbarWidth - (GameState.getInstance().petImage != null ? GameState.getInstance().petImage.getWidth() : 0) - 4;
        int labelColor = colorForLevel(task.level);
        TextRenderer.drawAlignedText(task.title, x, y, w, labelColor, 1, row == selected);

        if (task.visible && GameState.getInstance().petImage != null) {
            // Anchor 24 is TOP|RIGHT, so the icon's right edge stays 12 px inside the screen, left
            // of any scroll bar.
            BattleHud.getInstance().drawCenteredImage(graphics, GameState.getInstance().petImage, (short) (GameConfig.hpBonus - 12 - scrollbarWidth), y, (byte) 24);
        }
    }

    /**
     * The title takes the left half, less the chat label width, in the fixed colour that
     * colorForLevel uses for its middle band.
     */
    private void drawTaskRowPlain(Graphics graphics, ObjectInfo task, short x, short y, short row, short selected) {
        scrollbarWidth = GameScreen2.getInstance().sliderVisible ? (int) ScrollList.barWidth : 0;
        int leftWidth = (GameConfig.hpBonus >> 1) - 12 - GameConfig.chatLabelWidth;
        int labelColor = colorForLevel(task.level);
        TextRenderer.drawAlignedText(task.title, x, y, leftWidth, 623372, 1, row == selected);
        graphics.setColor(0);
        // Anchor 24 right-aligns the description against the scroll bar.
        graphics.drawString(task.description, GameConfig.hpBonus - 12 - scrollbarWidth, y, 24);
    }

    /**
     * Draws a 25 px tall rounded frame. Revision 0 shows only a fixed message; otherwise it shows
     * the icon, the author at two fifths, the element value at three fifths, and "+" with the
     * checksum laid out across the full width.
     */
    private void drawItemDetail(Graphics graphics, UnitData entry, short x, short y, byte anchor, boolean selected) {
        GraphicsUtil.drawRoundedFrame(x, y, Drawable.rightX, 25, Drawable.colors4, false);

        if (entry.revision == 0) {
            GraphicsUtil.setFont(GameConfig.defaultFont);
            GraphicsUtil.drawTextFlags("C\u00f3 th\u1ec3 kh\u1ea3m n\u1ea1m", x, y, Drawable.rightX, 25, (short) 3, 0);
        } else {
            Image img = BattleHud.getInstance().getCachedImage(entry.title);
            if (img != null) {
                BattleHud.getInstance().drawCenteredImage(graphics, img, (short) (x + 0), y, anchor);

            }

            GraphicsUtil.drawTextFlags(entry.author, (short) (x + Drawable.twoFifths), y, Drawable.rightX - Drawable.twoFifths, 25, (short) 6, 0);
            GraphicsUtil.drawTextFlags("Ch\u1ea5t l\u01b0\u1ee3ng:" + entry.element, (short) (x + Drawable.threeFifths), y, Drawable.rightX - Drawable.threeFifths, 25, (short) 6, 0);
            GraphicsUtil.drawTextFlags("+" + entry.checksum + "", x, y, Drawable.rightX, 25, (short) 10, 0);

        }
    }

    /**
     * Draws an icon inside a 15x15 outline at the row origin, the label in the left half, then
     * three columns at Drawable offsets shifted left by the scroll bar width.
     */
    private void drawFriendRow(Graphics graphics, Sprite2 member, short x, short y, byte anchor, boolean flag, short row, short selected) {
        scrollbarWidth = GameScreen2.getInstance().sliderVisible ? (int) ScrollList.barWidth : 0;
        Image img = BattleHud.getInstance().getCachedImage(member.hp);
        if (img != null) {
            GraphicsUtil.drawImage(img, x + 0, y, anchor);
        }
        graphics.setColor(0);
        StringBuffer sb = new StringBuffer();
        sb.append(member.label);

        int w = (GameConfig.hpBonus >> 1) - 12 - GameConfig.chatLabelWidth - 20;
        TextRenderer.drawAlignedText(sb.toString(), (short) (x + 20), y, w, 0, 1, row == selected);
        // charLabels is indexed 1 when the member is visible and 0 otherwise.
        GraphicsUtil.drawTextFlags(Drawable.charLabels[member.visible ? 1 : 0], (short) (x + Drawable.thirdW - scrollbarWidth), y, Drawable.rightX - Drawable.thirdW, 25, (short) 20, 0);
        GraphicsUtil.drawTextFlags(member.group + "", (short) (x + Drawable.twoSevenths - scrollbarWidth), y, Drawable.rightX - Drawable.twoSevenths, 25, (short) 20, 0);
        // The buffer is emptied and reused for the last column.
        sb.setLength(0);
        if (flag) {
            // With flag set, target -1 shows fixed text only when group is 0 or less, and leaves
            // the column empty otherwise; any other target shows its key label. With flag clear
            // the column is always empty.
            if (member.target == -1) {
                if (member.group <= 0) {
                    sb.append("Kh\u00f4ng");
                }
            } else {
                sb.append(BattleHud.getInstance().getKeyLabel(member.target, true));
            }
        }
        GraphicsUtil.drawTextFlags(sb.toString(), (short) (x + Drawable.widthMinus19 - scrollbarWidth), y, Drawable.rightX - Drawable.widthMinus19, 25, (short) 17, 0);
        graphics.setColor(5190917);
        graphics.drawRect(x, y, 15, 15);
    }

    /**
     * Draws nothing for a null message. Line one holds an optional icon and "label:"; line two
     * holds the caption and the right-aligned summary.
     */
    private void drawPartnerMessage(Graphics graphics, MenuData msg, short x, short y, byte anchor, short row, short selected) {
        short x1 = x;
        int b1 = 16;
        int d1 = 3;
        scrollbarWidth = GameScreen2.getInstance().sliderVisible ? ScrollList.barWidth >> 1 : 0;

        if (msg != null) {

            // When enabled with an icon available, the label moves 16 px right to make room for
            // the icon.
            if (msg.enabled && GameState.getInstance().titleImage != null) {
                BattleHud.getInstance().drawCenteredImage(graphics, GameState.getInstance().titleImage, (short) (x1 + b1), y, (byte) 24);
            }

            int a2 = GameConfig.defaultFont.stringWidth(msg.label);

            GameConfig.defaultFont.stringWidth(msg.caption);

            int c2 = GameConfig.defaultFont.stringWidth(msg.summary);
            // x2 is where the summary starts so that it ends 12 px from the right edge; the
            // caption loops stop there.
            int x2 = GameConfig.hpBonus - 12 - c2;
            // Width left on the first line after the label, the 3 px gap, both margins and the
            // scroll bar.
            int widthLeft = GameConfig.hpBonus - (x1 + a2) - d1 - 12 - 4 - scrollbarWidth;

            // Clips the label to the first line and keeps it off the scroll bar.
            GraphicsUtil.setClip(0, y, GameConfig.hpBonus - 12 - scrollbarWidth, GameConfig.fontHeight);

            int xLabel = d1 + (msg.enabled ? x1 + b1 : (int) x1);

            String label = msg.label + ":";
            TextRenderer.drawAlignedText(label, xLabel, y, GameConfig.hpBonus - 12 - scrollbarWidth - xLabel, msg.primaryColor, 1, row == selected);

            GraphicsUtil.setClip(0, 0, GameConfig.hpBonus, GameConfig.mpBonus);

            // The caption continues on the second line and ends in "..." once it reaches the summary
            if (a2 + 14 > GameConfig.hpBonus - 24) {
                String[] lines = TextRenderer.wrapText(msg.caption, GameConfig.hpBonus - 24 - scrollbarWidth);
                int lineX = x1 + 4;
                GraphicsUtil.setClip(xLabel, y + GameConfig.fontHeight, GameConfig.hpBonus - 12 - scrollbarWidth - xLabel - c2, GameConfig.fontHeight);
                // Wrapped pieces are laid end to end on a single line. Once a piece passes x2,
                // "..." is drawn at that piece's start and the loop stops.
                for (int i = 0; i < lines.length; i++) {
                    GraphicsUtil.drawText(lines[i], lineX, y + GameConfig.fontHeight, msg.secondaryColor, 20);
                    if (lineX + GameConfig.defaultFont.stringWidth(lines[i]) > x2) {
                        GraphicsUtil.drawText("...", lineX, y + GameConfig.fontHeight, msg.secondaryColor, 20);
                        break;
                    }
                    lineX += GameConfig.defaultFont.stringWidth(lines[i]);
                }
                GraphicsUtil.setClip(0, 0, GameConfig.hpBonus, GameConfig.mpBonus);
            } else if (widthLeft > 2 * GameConfig.chatLabelWidth) {
                String[] lines = TextRenderer.wrapText(msg.caption, widthLeft);
                int q = GameConfig.defaultFont.stringWidth(lines[0]);
                GraphicsUtil.drawText(lines[0], x1 + a2 + d1 + 2, y, msg.secondaryColor, 20);
                int lineX = x1 + 4;
                GraphicsUtil.setClip(lineX, y + GameConfig.fontHeight, x2 - 36 - scrollbarWidth, GameConfig.fontHeight);
                for (int i = 1; i < lines.length; i++) {
                    GraphicsUtil.drawText(lines[i], lineX, y + GameConfig.fontHeight, msg.secondaryColor, 20);
                    if (lineX + GameConfig.defaultFont.stringWidth(lines[i]) > x2) {
                        GraphicsUtil.drawText("...", lineX, y + GameConfig.fontHeight, msg.secondaryColor, 20);
                        break;
                    }
                    lineX += GameConfig.defaultFont.stringWidth(lines[i]);
                }
                GraphicsUtil.setClip(0, 0, GameConfig.hpBonus, GameConfig.mpBonus);
            } else {
                String[] lines = TextRenderer.wrapText(msg.caption, GameConfig.hpBonus - 36);
                int lineX = x1 + 4;
                GraphicsUtil.setClip(lineX, y + GameConfig.fontHeight, x2 - 36 - scrollbarWidth, GameConfig.fontHeight);
                for (int i = 0; i < lines.length; i++) {
                    GraphicsUtil.drawText(lines[i], lineX, y + GameConfig.fontHeight, msg.secondaryColor, 20);
                    if (lineX + GameConfig.defaultFont.stringWidth(lines[i]) > x2) {
                        GraphicsUtil.drawText("...", lineX, y + GameConfig.fontHeight, msg.secondaryColor, 20);
                        break;
                    }
                    lineX += GameConfig.defaultFont.stringWidth(lines[i]);
                }
                GraphicsUtil.setClip(0, 0, GameConfig.hpBonus, GameConfig.mpBonus);
            }

            // The summary is drawn last, in accentColor, so it lies over the caption's line two.
            GraphicsUtil.drawText(msg.summary, x2 - scrollbarWidth, y + GameConfig.fontHeight, msg.accentColor, 20);
        }
    }

    /**
     * Kind 0 rows get the mount icon, a 16 px shift and their own colour pair; other kinds use
     * rarityColors[0] when active and 0 otherwise. The prefixed title is limited to half the
     * screen, and the body is right-aligned against the scroll bar by anchor 24.
     */
    private void drawTitleRow(Graphics graphics, MessageEntry msg, short x, short y, byte anchor, short row, short selected) {
        short x1 = x;
        int b1 = 16;
        scrollbarWidth = GameScreen2.getInstance().sliderVisible ? (int) ScrollList.barWidth : 0;
        int color;
        if (msg.kind == 0) {
            color = msg.active ? 0xA56E6E : 0xFF0000;
        } else {
            color = msg.active ? GameConfig.rarityColors[0] : 0;
        }
        int halfW = (GameConfig.hpBonus >> 1) - 12;
        if (msg.kind == 0) {

            if (GameState.getInstance().mountImage != null) {
                BattleHud.getInstance().drawCenteredImage(graphics, GameState.getInstance().mountImage, (short) (x1 + b1), y, (byte) 24);
            }
        }
        TextRenderer.drawAlignedText("Ti\u00eau \u0111\u1ec1:" + msg.title, msg.kind == 0 ? x1 + b1 : x1, y, halfW, color, 1, row == selected);
        GraphicsUtil.drawText(msg.body, 6 + (GameConfig.hpBonus - 12) - 6 - scrollbarWidth, y, color, 24);
    }

    /**
     * Compares the level with the hero's level. For a level-20 hero, level 14 (diff -6) gives
     * rarityColors[0], level 24 (diff 4) gives 16711680, and anything from 15 to 23, including the
     * edges -5 and +3, gives 623372.
     */
    public int colorForLevel(short level) {
        short diff = (short) (level - PlayerHero.instance.level);
        if (diff < -5) {
            return GameConfig.rarityColors[0];
        }
        if (diff > 3) {
            return 16711680;
        }
        return 623372;
    }

    /**
     * Measures the text with the default font, marks whether it is wider than the box, and
     * restarts the scroll at 0.
     */
    private void setTextScroll(String text, short maxPixels) {
        textWidth = (short) GameConfig.defaultFont.stringWidth(text);
        maxWidth = maxPixels;
        if (textWidth > maxWidth) {
            overflows = true;
        } else {
            overflows = false;
        }
        scrollPos = 0;
    }

    /**
     * An icon, if found in the cache, sits just left of x and pushes the text 10 px right. The
     * clip is maxWidth-6 wide, and only the row matching getSelectedRow() gets the scroll offset.
     * The optional right label ends 15 px from the screen edge.
     */
    private void drawScrollText(Graphics graphics, short index, String label, short icon, String text, int color, short x, short y, boolean alignRight) {
        x = (short) (x + 1);
        int d2 = 0;
        if (icon > 0) {
            Image img = BattleHud.getInstance().getCachedImage(icon);
            if (img != null) {
                BattleHud.getInstance().drawCenteredImage(graphics, img, (short) (x - img.getWidth()), y, (byte) 20);
                d2 = 10;
            }
        }

        graphics.setClip(x + d2, 0, maxWidth - 6, GameConfig.mpBonus);
        graphics.setColor(color);
        graphics.drawString(text, x + d2 + (index == getSelectedRow() ? scrollPos : 0), y, 20);
        GameScreen2.getInstance().clearScreen();
        if (alignRight && label != null) {
            graphics.drawString(label, GameConfig.hpBonus - GameConfig.defaultFont.stringWidth(label) - 15, y, 20);
        }
    }

    // Moves the marquee text left and wraps it around once it has fully left the box
    private void advanceScroll() {
        // Moves 2 px per call. With text 150 px wide in a 100 px box, over is 50, so when
        // scrollPos reaches -150 it jumps to 100 and the text enters again from the box's right
        // side.
        short over = (short) (textWidth - maxWidth);
        scrollPos = (short) (scrollPos - 2);
        if (scrollPos <= -(over + maxWidth)) {
            scrollPos = maxWidth;
        }
    }

    /**
     * Draws the side panel from x, y and width, then a titled box at Drawable.centerX with fixed
     * colour and height; the title width check does not change the box.
     */
    public void drawHeader(Graphics graphics, String title, int x, int y, int width) {

        GameScreen2.getInstance().drawSidePanel(graphics, x, GameConfig.fontHeight, y, width);
        int titleWidth = 70;
        if (titleWidth < GameConfig.defaultFont.stringWidth(title)) {
            GameConfig.defaultFont.stringWidth(title);
        }
        UiRenderer.getInstance().drawTitledBox(graphics, title, 9263661, Drawable.centerX, 0, Drawable.panelHeight, 30);
    }

    /**
     * Adds slotIndex to GameState.saveData unless it is already there: {3,5} stays as it is for 5
     * and grows to {3,5,7} for 7, and a null array becomes {slotIndex}.
     */
    public void addItem(UnitData entry, byte slotIndex) {
        if (GameState.getInstance().saveData != null) {
            int o = -1;
            for (byte i = 0; i < GameState.getInstance().saveData.length; i++) {
                if (GameState.getInstance().saveData[i] == slotIndex) {
                    o = 1;
                    break;
                }
            }
            if (o == -1) {
                byte[] b;
                b = GameState.getInstance().saveData;
                GameState.getInstance().saveData = new byte[b.length + 1];
                System.arraycopy(b, 0, GameState.getInstance().saveData, 0, b.length);
                GameState.getInstance().saveData[b.length] = (byte) slotIndex;
            }
        } else {
            GameState.getInstance().saveData = new byte[1];
            GameState.getInstance().saveData[0] = (byte) slotIndex;
        }

        if (GameState.getInstance().pendingTable == null) {
            GameState.getInstance().pendingTable = new Hashtable<>();
            pendingCount = 0;
        }
        pendingCount += 1;
        // Store the entry under the first free slot key
        for (byte i = 0; i < GameState.getInstance().buttonGap; i++) {
            if (!GameState.getInstance().pendingTable.containsKey(new Integer(i))) {
                entry.id = i;
                GameState.getInstance().pendingTable.put(new Integer(i), entry);
                break;
            }
        }
    }

    public void showSpendDialog() {
        // Needs the selected shop index to be a key in pendingTable; the same entry is looked up
        // four times for its author, exp, parentId and cost.
        String questMsg = ((UnitData) GameState.getInstance().pendingTable.get(new Integer(getInstance().confirmWidget.getCurrentIndex()))).author;

        int q = ((UnitData) GameState.getInstance().pendingTable.get(new Integer(getInstance().confirmWidget.getCurrentIndex()))).exp;

        int e = ((UnitData) GameState.getInstance().pendingTable.get(new Integer(getInstance().confirmWidget.getCurrentIndex()))).parentId;

        short w = ((UnitData) GameState.getInstance().pendingTable.get(new Integer(getInstance().confirmWidget.getCurrentIndex()))).cost;
        StringBuffer sb = new StringBuffer();
        sb.append("B\u1ea1n th\u1ef1c s\u1ef1 mu\u1ed1n chi ti\u00eau");
        sb.append(e);
        sb.append("V\u00e0ng \u0111\u1ec3 mua");
        // The cost count is added to the message only when it is positive.
        if (w > 0) {
            sb.append(w);
            sb.append("M\u1ed9t");
        }
        sb.append(questMsg);
        sb.append("Ph\u1ea3i kh\u00f4ng");

        // Switches to screen 7 before opening message 121 with type 2 on TradeScreen.
        ScreenManager.getInstance().switchTo((byte) 7);
        TradeScreen.getInstance().openMessage((byte) 121, sb.toString(), (byte) 2);
    }

    public void showPointSpendDialog() {
        // Two-level lookup: the outer key is the ScrollMenu selection and the inner key is the
        // confirm dialog selection, and both must be present.
        UnitData entry = (UnitData) ((Hashtable) GameState.getInstance().sessionTable.get(new Integer(layout.getSelected()))).get(new Integer(GameState.getInstance().confirmDialog.getSelectedIndex()));
        String questMsg = entry.author;
        int q = entry.exp;
        int cost = entry.parentId;
        short count = entry.cost;
        StringBuffer sb = new StringBuffer();
        sb.append("B\u1ea1n th\u1ef1c s\u1ef1 mu\u1ed1n chi ti\u00eau");
        // The amount shown is parentId times zoomLevel: 30 times 2 gives 60.
        sb.append(cost * GameState.getInstance().zoomLevel);
        sb.append("\u0110i\u1ec3m \u0111\u1ec3 mua");
        if (count > 0) {
            // When the count is positive, zoomLevel is added to the message in its place.
            sb.append(GameState.getInstance().zoomLevel);
            sb.append("M\u1ed9t");
        }
        sb.append(questMsg);
        sb.append("Ph\u1ea3i kh\u00f4ng");

        ScreenManager.getInstance().switchTo((byte) 7);
        TradeScreen.getInstance().openMessage((byte) 109, sb.toString(), (byte) 2);
    }

}
