/*
 * Draws the rows, values and prompts of a game's list screens and keeps a small shared item table.
 * drawList is the entry point: it paints the highlight bar under the selected row, then sends each
 * visible entry to a row drawer chosen by the list kind, and the drawers work out their widths
 * from the current scrollbar width. The per-side counters and the static counters are reset only
 * after a whole drawList call, so those rows are laid out per call. setText must run before
 * scrollText and drawLabelRow, because both read the width and offset it sets. addItem fills
 * GameData's slot list and item table, and proposeSpend and spendPoints read entries from GameData
 * tables to build purchase confirmation prompts.
 */
package unnamed;

import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class BattleUi implements GameScene {
    public final String addBlackNameLabel = "Thêm tên màu đen";
    private final String questLabel = "Nhiệm vụ";
    private final String spouseLabel = "Bạn đời:";
    public final String upgradeSkillLabel = "Nâng cấp kỹ năng";
    public final String articleLabel = "Bài viết tinh túy";
    public final String proposeLabel = "Tuyên bố kết hôn";
    public final String breakUpLabel = "Chia tay";
    public final String removeLabel = "Dỡ bỏ";
    public final String buyLabel = "Mua hàng";
    public byte listType;
    /**
     * Horizontal space kept free for the scrollbar; drawList and each row drawer set it again when
     * they start, so it only holds the value for the row being drawn.
     */
    public int scrollbarWidth;
    public String[] optionLabels;
    private String statusText = "";
    public MenuList menuList;
    public ListCursor cursor = new ListCursor();
    /**
     * Chooses the row layout for list kinds -7, 61 and 63.
     */
    public byte currentTab2;
    /**
     * Chooses which side's entries kind 35 draws: 0 takes direction 1 and 1 takes direction 2.
     */
    public byte sideTab;
    /**
     * Index of the next packed slot for each side in kind 35; drawList sets both back to zero when
     * it ends.
     */
    public byte leftCount = 0;
    public byte rightCount = 0;
    public int iconIndex;
    /**
     * Counters raised while kind -48 draws rows; they are static, so every instance shares them,
     * and drawList resets them when it ends.
     */
    public static byte leftDrawn;
    public static byte pendingTarget;
    private short listX;
    private short listY;
    /**
     * Set by setText when the text is wider than its box, meaning it needs to scroll.
     */
    private boolean closing;
    /**
     * Horizontal shift in pixels for the scrolling label; scrollText decreases it and setText sets
     * it to zero.
     */
    private short scrollOffset2;
    private short textWidth;
    private short textMaxWidth;
    /**
     * Counts addItem calls since the item table was last created.
     */
    public byte pendingCount;

    /**
     * Clips to the full screen, then draws the backdrop followed by the number 20 px to its right.
     * With x of -1 the pair is centered: value 1234 has 4 digits, giving 4*7+17 = 45 px, so a 240
     * px wide screen gives x = (240-45)/2 = 97. The highlighted flag chooses between the two
     * number styles.
     */
    public void drawCoinValue(Graphics graphics, int value, int x, int y, boolean highlighted) {
        graphics.setClip(0, 0, ScreenConfig.hitPoints, ScreenConfig.manaPoints);
        if (x == -1) {
            x = (ScreenConfig.hitPoints - (Integer.toString(value).length() * 7 + 17)) / 2;
        }

        Renderer.getInstance().drawBackdrop(graphics, x, y);
        if (highlighted) {
            Renderer.getInstance().drawNumber(graphics, value, x + 20, y - 2);
        } else {
            Renderer.getInstance().drawPlainNumber(graphics, value, x + 20, y - 2);
        }

        GameCanvas.getInstance().clearScreen();
    }

    /**
     * Same centering as drawCoinValue, but the allowance is 12 px instead of 17, the number sits
     * 13 px right of x, and a shadowed label is drawn 25 px left of x, vertically centered on y by
     * half a font height.
     */
    private void drawGoldValue(Graphics graphics, int value, int x, int y, boolean highlighted) {
        graphics.setClip(0, 0, ScreenConfig.hitPoints, ScreenConfig.manaPoints);
        if (x == -1) {
            x = (ScreenConfig.hitPoints - (Integer.toString(value).length() * 7 + 12)) / 2;
        }

        DrawUtil.drawStringShadow("Xu:", x - 25, y - (ScreenConfig.fontHeight >> 1), 16711680, 16774239, 20);
        if (highlighted) {
            Renderer.getInstance().drawNumber(graphics, value, x + 13, y - 1);
        } else {
            Renderer.getInstance().drawPlainNumber(graphics, value, x + 13, y - 1);
        }

        GameCanvas.getInstance().clearScreen();
    }

    /**
     * Centers a list 24 grid cells wide across the screen and saves the row count in the shared
     * ScreenConfig.itemCount, where other code can read it.
     */
    private void setListBounds(short y, short count) {
        this.listX = (short)((ScreenConfig.hitPoints - ScreenConfig.gridSize * 24) / 2);
        this.listY = y;
        ScreenConfig.itemCount = count;
    }

    public boolean highlightPresent;
    public boolean selected;
    public boolean enabled = false;

    /**
     * Uses the font height as the row height.
     */
    public void drawList(Graphics graphics, byte kind, Vector items, short x, short y, short selectedRow, short firstIndex, byte itemWidth) {
        this.drawList(graphics, kind, items, x, y, selectedRow, firstIndex, itemWidth, ScreenConfig.fontHeight);
    }

    /**
     * Draws up to itemWidth entries of items, beginning at firstIndex. selectedRow is the
     * on-screen row that gets the highlight panel and marquee focus, not an index into items.
     * Every entry must have the type that its kind's case casts it to.
     */
    public void drawList(Graphics graphics, byte kind, Vector items, short x, short y, short selectedRow, short firstIndex, byte itemWidth, int itemHeight) {
        if (items == null) {
            return;
        }
        if(items.isEmpty()){
            return;
        }

        UnitStats stats = null;
        int anchor = 20;

        // Kind -85 below uses half the scrollbar width less 2 px; every other kind uses the full
        // width, or nothing when no progress bar is visible.
        this.scrollbarWidth = GameCanvas.getInstance().progressVisible ? (int) ScrollBar.scrollBarWidth : 0;
        if (kind == -85) {
            this.scrollbarWidth = GameCanvas.getInstance().progressVisible ? (ScrollBar.scrollBarWidth >> 1) - 2 : 0;
            // Kind -85 rows are two lines high, so the highlight covers 2*itemHeight at
            // selectedRow*2*itemHeight.
            PanelPainter.getInstance().drawDefaultPanel(x, y + selectedRow * 2 * itemHeight, TextWrapper.getPanelBottom() - this.scrollbarWidth, 2 * itemHeight);
        } else {
            PanelPainter.getInstance().drawDefaultPanel(x, y + selectedRow * itemHeight, TextWrapper.getPanelBottom() - this.scrollbarWidth + 4, itemHeight);
        }

        short textX = (short) (x + 2);
        int visibleCount = itemWidth;
        short startIndex = firstIndex;
        byte rowHeight = ScreenConfig.fontHeight;
        if (kind == -85) {
            rowHeight = (byte) (2 * ScreenConfig.fontHeight);
        }

        short row;
        // Fewer entries than rows: draw all of them from the top
        if(visibleCount>items.size()){
            visibleCount = items.size();
            startIndex = 0;
            rowHeight = 0;
        }

        for (row = 0; row < visibleCount; ++row) {
            switch (kind) {
                case -91:
                case -89:
                case -87:
                    graphics.setColor(0);
                    // Plain string entries, drawn black one font height apart.
                    graphics.drawString((String) items.elementAt(row + startIndex), textX, y + row * ScreenConfig.fontHeight, anchor);
                    break;
                case -85:
                    // Two-line rows; this has to be set inside the case because the short-list
                    // branch above may have set rowHeight to 0.
                    rowHeight = (byte) (2 * ScreenConfig.fontHeight);

                    this.drawNoticeRow(graphics, (ItemInfo) items.elementAt(row + startIndex), textX, (short) (y + row * rowHeight), (byte) anchor, row, selectedRow);

                    break;
                case -51:
                    if (rowHeight == 0) {
                        rowHeight = ScreenConfig.fontHeight;
                    }

                    this.drawRowItems(graphics, (UnitStats) items.elementAt(row + startIndex), textX, (short) (y + row * rowHeight), row, selectedRow);

                    break;
                case -48:
                    if (rowHeight == 0) {
                        rowHeight = ScreenConfig.fontHeight;
                    }

                    stats = (UnitStats) items.elementAt(row + startIndex);
                    // Draws a rank row only when the entry's target matches the side chosen by
                    // iconIndex (0 takes target 1, 1 takes target 2). Rows still sit at their own
                    // row position, so rows that are skipped leave gaps.
                    if (iconIndex == 0 && stats.target == 1) {
                        this.drawRankRow(graphics, (UnitStats) items.elementAt(row + startIndex), textX, (short) (y + row * rowHeight), row, selectedRow);
                        leftDrawn++;
                    }

                    if (iconIndex == 1 && stats.target == 2) {
                        this.drawRankRow(graphics, (UnitStats) items.elementAt(row + startIndex), textX, (short) (y + row * rowHeight), row, selectedRow);
                        pendingTarget++;
                    }
                    break;
                case -44:
                case -36:
                    this.drawTitleRow(graphics, (ChatEntry) items.elementAt(row + startIndex), textX, (short) (y + row * ScreenConfig.fontHeight), (byte) anchor, row, selectedRow);

                    break;
                case -33:
                case -32:
                case -31:
                    if (rowHeight == 0) {
                        rowHeight = ScreenConfig.fontHeight;
                    }

                    this.drawRankRow(graphics, (UnitStats) items.elementAt(row + startIndex), textX, (short) (y + row * rowHeight), row, selectedRow);

                    break;
                case -16:
                    graphics.setColor(0);
                    // Marquee text from element 3 of each String[] entry, capped at screen width
                    // minus 24.
                    TextWrapper.drawMarquee(((String[]) items.elementAt(row + startIndex))[3], textX, y + row * ScreenConfig.fontHeight, ScreenConfig.hitPoints - 24, 0, 1, true);
                    break;
                case -15:
                    graphics.setColor(0);
                    TextWrapper.drawMarquee(((String[]) items.elementAt(row + startIndex))[0], textX, y + row * ScreenConfig.fontHeight, ScreenConfig.hitPoints - 24, 0, 1, true);
                    break;
                case -7:
                    // Draws only when currentTab2 is 3. Entries come from GameData's records at
                    // the same index; items only sets how many rows there are.
                    if (currentTab2 == 3) {
                        if (rowHeight == 0) {
                            rowHeight = ScreenConfig.fontHeight;
                        }

                        drawEntry(graphics, (DataRecord) GameData.getInstance().records.elementAt(row + startIndex), textX, (short) (y + row * rowHeight), row, selectedRow);
                    }
                    break;
                case 34:
                    if (rowHeight == 0) {
                        rowHeight = ScreenConfig.fontHeight;
                    }

                    this.drawRosterRow(graphics, (UnitStats) items.elementAt(row + startIndex), textX, (short) (y + row * rowHeight), row, selectedRow);

                    break;
                case 35:
                    if (rowHeight == 0) {
                        rowHeight = ScreenConfig.fontHeight;
                    }

                    // Rows of each side are packed one after another
                    stats = (UnitStats) items.elementAt(row + startIndex);
                    // Each side's rows are positioned by that side's own counter, not by row. For
                    // example, with sideTab 0 and entries of direction 1,2,1, the two matching
                    // entries land at slots 0 and 1 with no gap.
                    if (this.sideTab == 0 && stats.direction == 1) {
                        Renderer.getInstance().drawPlayerRow(graphics, stats, textX, (short) (y + this.leftCount * rowHeight), (byte) anchor);
                        ++this.leftCount;
                    }

                    if (this.sideTab == 1 && stats.direction == 2) {
                        Renderer.getInstance().drawPlayerRow(graphics, stats, textX, (short) (y + this.rightCount * rowHeight), (byte) anchor);
                        ++this.rightCount;
                    }
                    break;
                case 61:
                    // Tabs 0 and 1 draw gift rows at font height spacing. Tab 2 draws item details
                    // spaced by itemHeight. Any other tab draws nothing.
                    if (this.currentTab2 != 0 && this.currentTab2 != 1) {
                        if (this.currentTab2 == 2) {
                            this.drawItemDetail(graphics, (SaveRecord) items.elementAt(row + startIndex), textX, (short) (y + row * itemHeight), (byte) anchor, true);
                        }
                    } else {
                        this.drawGiftRow(graphics, (Unit) items.elementAt(row + startIndex), textX, (short) (y + row * ScreenConfig.fontHeight), (byte) anchor, true, row, selectedRow);
                    }
                    break;
                case 63:
                    // Tab 0 uses level-colored names and the icon column; other tabs use the
                    // fixed-color name and the right-aligned title.
                    if (this.currentTab2 == 0) {
                        this.drawTaskRow(graphics, (PlayerData) items.elementAt(row + startIndex), textX, (short) (y + row * ScreenConfig.fontHeight), row, selectedRow);
                    } else {
                        this.drawTaskRowPlain(graphics, (PlayerData) items.elementAt(row + startIndex), textX, (short) (y + row * ScreenConfig.fontHeight), row, selectedRow);
                    }
                    break;
                default:
                    // Any kind not listed above is drawn as an item row holding a SaveRecord.
                    this.drawItemRow(graphics, (SaveRecord) items.elementAt(row + startIndex), textX, (short) (y + row * ScreenConfig.fontHeight), (byte) anchor);
            }
        }

        // Resets the counters at the end of every call, so the next frame starts packing from slot
        // 0 again.
        this.leftCount = 0;
        this.rightCount = 0;
        leftDrawn = 0;
        pendingTarget = 0;
    }

    /**
     * Draws the item image, a small count under it when more than one is held, and the title 20 px
     * to the right in the color stored in item.price.
     */
    private void drawItemRow(Graphics graphics, SaveRecord item, short x, short y, byte anchor) {
        Image img = Renderer.getInstance().getImage(item.code);
        if (img != null) {
            Renderer.getInstance().drawImageCentered(graphics, img, x, y, anchor);
        }

        if (item.count > 1) {
            Renderer.getInstance().drawSmallNumber(graphics, item.count, x, y + 11);
        }

        graphics.setColor(item.price);
        graphics.drawString(item.title, x + 20, y, anchor);
    }

    /**
     * The name gets whatever width is left after the side margins, the scrollbar and the icon
     * column. The icon is drawn right-aligned against the scrollbar only for visible players and
     * only when GameData has loaded it.
     */
    private void drawTaskRow(Graphics graphics, PlayerData player, short x, short y, short row, short focusRow) {
        this.scrollbarWidth = GameCanvas.getInstance().progressVisible ? (int) ScrollBar.scrollBarWidth : 0;
        int maxWidth = ScreenConfig.hitPoints - 24 - this.scrollbarWidth - GameData.getInstance().iconImage.getWidth() - 4;
        // Name color depends on the level gap from colorForLevel.
        int color = this.colorForLevel(player.level);
        TextWrapper.drawMarquee(player.name, x, y, maxWidth, color, 1, focusRow == row);
        if (player.visible && GameData.getInstance().iconImage != null) {
            Renderer.getInstance().drawImageCentered(graphics, GameData.getInstance().iconImage, (short) (ScreenConfig.hitPoints - 12 - this.scrollbarWidth), y, (byte) 24);
        }
    }

    /**
     * The name is capped at half the screen less margins and the chat label width and always uses
     * one fixed color. The title is right-aligned (RIGHT|TOP anchor 24) against the scrollbar.
     */
    private void drawTaskRowPlain(Graphics graphics, PlayerData player, short x, short y, short row, short focusRow) {
        this.scrollbarWidth = GameCanvas.getInstance().progressVisible ? (int) ScrollBar.scrollBarWidth : 0;
        int maxWidth = (ScreenConfig.hitPoints >> 1) - 12 - ScreenConfig.chatLabelWidth;
        // Its return value is not used here; the color passed below is fixed.
        this.colorForLevel(player.level);
        TextWrapper.drawMarquee(player.name, x, y, maxWidth, 623372, 1, focusRow == row);
        graphics.setColor(0);
        graphics.drawString(player.title, ScreenConfig.hitPoints - 12 - this.scrollbarWidth, y, 24);
    }

    /**
     * Draws a 25 px box the width of the panel. A record with timestamp 0 shows only a fixed
     * label. Otherwise it shows the image at the left, the title from two fifths of the width, the
     * quality from three fifths, and "+" followed by the checksum, each with its own layout flags.
     */
    private void drawItemDetail(Graphics graphics, SaveRecord item, short x, short y, byte anchor, boolean detailed) {
        DrawUtil.drawBox(x, y, Layout.panelWidth, 25, Layout.colorPalette8, false);
        if (item.timestamp == 0) {
            DrawUtil.setFont(ScreenConfig.defaultFont);
            DrawUtil.drawStringFlags("Có thể khảm nạm", x, y, Layout.panelWidth, 25, (short) 3, 0);
        } else {
            Image img = Renderer.getInstance().getImage(item.code);
            if (img != null) {
                Renderer.getInstance().drawImageCentered(graphics, img, (short) (x + 0), y, anchor);
            }

            DrawUtil.drawStringFlags(item.title, (short) (x + Layout.twoFifthsWidth), y, Layout.panelWidth - Layout.twoFifthsWidth, 25, (short) 6, 0);
            DrawUtil.drawStringFlags("Chất lượng:" + item.slotType, (short) (x + Layout.threeFifthsWidth), y, Layout.panelWidth - Layout.threeFifthsWidth, 25, (short) 6, 0);
            DrawUtil.drawStringFlags("+" + item.checksum + "", x, y, Layout.panelWidth, 25, (short) 10, 0);
        }

    }

    /**
     * Columns from left to right: the icon inside a 15x15 frame, the name as a marquee, a title
     * label chosen by isVisible, the direction number, and a faction label. The three right-hand
     * columns move left by the scrollbar width.
     */
    private void drawGiftRow(Graphics graphics, Unit player, short x, short y, byte anchor, boolean showFaction, short row, short focusRow) {
        this.scrollbarWidth = GameCanvas.getInstance().progressVisible ? (int) ScrollBar.scrollBarWidth : 0;
        Image img = Renderer.getInstance().getImage(player.iconId);
        if (img != null) {
            DrawUtil.drawImage(img, x + 0, y, anchor);
        }

        graphics.setColor(0);
        StringBuffer nameBuffer = new StringBuffer();
        nameBuffer.append(player.name);
        int nameWidth = (ScreenConfig.hitPoints >> 1) - 12 - ScreenConfig.chatLabelWidth - 20;
        TextWrapper.drawMarquee(nameBuffer.toString(), (short) (x + 20), y, nameWidth, 0, 1, focusRow == row);
        DrawUtil.drawStringFlags(Layout.titleLabels[player.isVisible ? 1 : 0], (short) (x + Layout.thirdWidth - this.scrollbarWidth), y, Layout.panelWidth - Layout.thirdWidth, 25, (short) 20, 0);
        DrawUtil.drawStringFlags(player.direction + "", (short) (x + Layout.fiveSeventhsWidth - this.scrollbarWidth), y, Layout.panelWidth - Layout.fiveSeventhsWidth, 25, (short) 20, 0);
        String factionText = "";
        if (showFaction) {
            // A unit with no faction (-1) gets the fixed "none" text only when its direction is 0
            // or less; with a positive direction the column stays empty.
            if (player.faction == -1) {
                if (player.direction <= 0) {
                    factionText = "Không";
                }
            } else {
                factionText = Renderer.getInstance().getDirectionLabel(player.faction, true);
            }
        }

        DrawUtil.drawStringFlags(factionText, (short) (x + Layout.widthMinus19 - this.scrollbarWidth), y, Layout.panelWidth - Layout.widthMinus19, 25, (short) 17, 0);
        graphics.setColor(5190917);
        graphics.drawRect(x, y, 15, 15);
    }

    /**
     * Draws a two-line notice. Line one holds an optional icon and the subtitle followed by a
     * colon. Line two holds the footer and, at the right, the icon key. A null info draws nothing.
     */
    private void drawNoticeRow(Graphics graphics, ItemInfo info, short x, short y, byte anchor, short row, short focusRow) {
        String[] footerLines = null;
        short left = x;
        byte lineHeight = ScreenConfig.fontHeight;
        byte textAnchor = 20;
        this.scrollbarWidth = GameCanvas.getInstance().progressVisible ? ScrollBar.scrollBarWidth >> 1 : 0;
        if (info != null) {
            if (info.selected && GameData.getInstance().friendIcon != null) {
                Renderer.getInstance().drawImageCentered(graphics, GameData.getInstance().friendIcon, (short) (left + 16), y, (byte) 24);
            }

            int subtitleWidth = ScreenConfig.defaultFont.stringWidth(info.subtitle);
            ScreenConfig.defaultFont.stringWidth(info.footer);
            int iconKeyWidth = ScreenConfig.defaultFont.stringWidth(info.iconKey);
            int iconKeyX = ScreenConfig.hitPoints - 12 - iconKeyWidth;
            int padding = 3;
            // The subtitle marquee is clipped to its own line, and the full-screen clip is
            // restored right after.
            DrawUtil.setClipRect(0, y, ScreenConfig.hitPoints - 12 - this.scrollbarWidth, lineHeight);
            int titleX = padding + (info.selected ? left + 16 : left);
            TextWrapper.drawMarquee(new StringBuffer().append(info.subtitle).append(":").toString(), titleX, y, ScreenConfig.hitPoints - 12 - this.scrollbarWidth - titleX, info.titleColor, 1, focusRow == row);
            DrawUtil.setClipRect(0, 0, ScreenConfig.hitPoints, ScreenConfig.manaPoints);
            int lineX;
            int remaining;
            // The footer goes on the second line, cut with "..." where it reaches the icon key
            if (subtitleWidth + 14 > ScreenConfig.hitPoints - 24) {
                footerLines = TextWrapper.wrapText(info.footer, ScreenConfig.hitPoints - 24 - this.scrollbarWidth);
                lineX = left + 4;
                DrawUtil.setClipRect(titleX, y + lineHeight, ScreenConfig.hitPoints - 12 - this.scrollbarWidth - titleX - iconKeyWidth, lineHeight);

                // The wrapped pieces are laid end to end on one line. As soon as one reaches past
                // iconKeyX, "..." is drawn over it at the same x and the loop stops.
                for (int line = 0; line < footerLines.length; ++line) {
                    DrawUtil.drawString(footerLines[line], lineX, y + lineHeight, info.subtitleColor, textAnchor);
                    if (lineX + ScreenConfig.defaultFont.stringWidth(footerLines[line]) > iconKeyX) {
                        DrawUtil.drawString("...", lineX, y + lineHeight, info.subtitleColor, textAnchor);
                        break;
                    }

                    lineX += ScreenConfig.defaultFont.stringWidth(footerLines[line]);
                }

                DrawUtil.setClipRect(0, 0, ScreenConfig.hitPoints, ScreenConfig.manaPoints);
            } else {
                // Space left on line one after the subtitle, padding, margins and scrollbar. For
                // example, a 240 px screen, left 2, subtitle 100 and no scrollbar give
                // 240-102-3-12-4 = 119 px.
                remaining = ScreenConfig.hitPoints - (left + subtitleWidth) - padding - 12 - 4 - this.scrollbarWidth;
                if (remaining > 2 * ScreenConfig.chatLabelWidth) {
                    footerLines = TextWrapper.wrapText(info.footer, remaining);
                    // Only the first piece is measured here, and the result is not used.
                    ScreenConfig.defaultFont.stringWidth(footerLines[0]);
                    DrawUtil.drawString(footerLines[0], left + subtitleWidth + padding + 2, y, info.subtitleColor, textAnchor);
                    lineX = left + 4;
                    DrawUtil.setClipRect(lineX, y + lineHeight, iconKeyX - 32 - 4 - this.scrollbarWidth, lineHeight);

                    // Starts at 1 because piece 0 is already on line one.
                    for (int line = 1; line < footerLines.length; ++line) {
                        DrawUtil.drawString(footerLines[line], lineX, y + lineHeight, info.subtitleColor, textAnchor);
                        if (lineX + ScreenConfig.defaultFont.stringWidth(footerLines[line]) > iconKeyX) {
                            DrawUtil.drawString("...", lineX, y + lineHeight, info.subtitleColor, textAnchor);
                            break;
                        }

                        lineX += ScreenConfig.defaultFont.stringWidth(footerLines[line]);
                    }

                    DrawUtil.setClipRect(0, 0, ScreenConfig.hitPoints, ScreenConfig.manaPoints);
                } else {
                    footerLines = TextWrapper.wrapText(info.footer, ScreenConfig.hitPoints - 36);
                    lineX = left + 4;
                    DrawUtil.setClipRect(lineX, y + lineHeight, iconKeyX - 32 - 4 - this.scrollbarWidth, lineHeight);

                    for (int line = 0; line < footerLines.length; ++line) {
                        DrawUtil.drawString(footerLines[line], lineX, y + lineHeight, info.subtitleColor, textAnchor);
                        if (lineX + ScreenConfig.defaultFont.stringWidth(footerLines[line]) > iconKeyX) {
                            DrawUtil.drawString("...", lineX, y + lineHeight, info.subtitleColor, textAnchor);
                            break;
                        }

                        lineX += ScreenConfig.defaultFont.stringWidth(footerLines[line]);
                    }

                    DrawUtil.setClipRect(0, 0, ScreenConfig.hitPoints, ScreenConfig.manaPoints);
                }
            }

            // The icon key is drawn last on line two at the right, after the footer clip has been
            // reset.
            DrawUtil.drawString(info.iconKey, iconKeyX - this.scrollbarWidth, y + lineHeight, info.footerColor, textAnchor);
        }
    }

    /**
     * Kind 0 entries get the alert icon and text moved right by the icon width; all other kinds
     * start at x. The color depends on the kind and the highlighted flag. The body is
     * right-aligned at screen width minus 12 minus the scrollbar.
     */
    private void drawTitleRow(Graphics graphics, ChatEntry entry, short x, short y, byte anchor, short row, short focusRow) {
        short left = x;
        byte iconWidth = 16;
        this.scrollbarWidth = GameCanvas.getInstance().progressVisible ? (int) ScrollBar.scrollBarWidth : 0;
        byte spacing = 0;
        int color;
        if (entry.kind == 0) {
            color = entry.highlighted ? 10841710 : 16711680;
        } else {
            color = entry.highlighted ? ScreenConfig.rarityColors[0] : 0;
        }

        int maxWidth = (ScreenConfig.hitPoints >> 1) - 12;
        if (entry.kind == 0 && GameData.getInstance().alertIcon != null) {
            Renderer.getInstance().drawImageCentered(graphics, GameData.getInstance().alertIcon, (short) (left + iconWidth), y, (byte) 24);
        }

        TextWrapper.drawMarquee(new StringBuffer().append("Tiêu đề:").append(entry.titleText).toString(), entry.kind == 0 ? left + iconWidth : left, y, maxWidth, color, 1, focusRow == row);
        DrawUtil.drawString(entry.body, 6 + (ScreenConfig.hitPoints - 12) - 6 - this.scrollbarWidth, y, color, 24);
    }

    /**
     * Colors a level by its gap from the current unit's level. Example with current level 20:
     * level 10 gives -10, below -5, so rarityColors[0]; level 25 gives +5, above 3, so 16711680;
     * levels 15 through 23 give 623372.
     */
    public int colorForLevel(short level) {
        short diff = (short)(level - BattleUnit.instance.currentLevel);
        if (diff < -5) {
            return ScreenConfig.rarityColors[0];
        } else {
            return diff > 3 ? 16711680 : 623372;
        }
    }

    /**
     * Measures text in the default font and compares it with maxWidth to set the closing flag. It
     * then resets the scroll offset, so calling it again restarts scrolling.
     */
    private void setText(String text, short maxWidth) {
        this.textWidth = (short)ScreenConfig.defaultFont.stringWidth(text);
        this.textMaxWidth = maxWidth;
        if (this.textWidth > this.textMaxWidth) {
            this.closing = true;
        } else {
            this.closing = false;
        }

        this.scrollOffset2 = 0;
    }

    /**
     * Draws an optional icon just left of the text start and moves the text 10 px right when the
     * icon exists. The text is clipped to textMaxWidth minus 6, so setText must have run first.
     * The suffix, when shown, is drawn 15 px in from the right edge.
     */
    private void drawLabelRow(Graphics graphics, short index, String suffix, short iconId, String text, int color, short x, short y, boolean showSuffix) {
        short textX = (short)(x + 1);
        int iconX;
        if (iconId > 0) {
            Image icon = Renderer.getInstance().getImage(iconId);
            if (icon != null) {
                iconX = textX - icon.getWidth();
                Renderer.getInstance().drawImageCentered(graphics, icon, (short)iconX, y, (byte)20);
                textX = (short)(textX + 10);
            }
        }

        // Clip width comes from the last setText call, not from this text.
        graphics.setClip(textX, 0, this.textMaxWidth - 6, ScreenConfig.manaPoints);
        graphics.setColor(color);
        // Only the current row scrolls
        graphics.drawString(text, textX + (index == this.getSlotCount() ? this.scrollOffset2 : 0), y, 20);
        GameCanvas.getInstance().clearScreen();
        // The suffix is drawn after the clearScreen call and is not bound by the text clip above.
        if (showSuffix && suffix != null) {
            graphics.drawString(suffix, ScreenConfig.hitPoints - ScreenConfig.defaultFont.stringWidth(suffix) - 15, y, 20);
        }

    }

    /**
     * Moves the text 2 px left on each call. Once the offset reaches minus the full text width, it
     * jumps back to the box width. Example: text 150 px in a 100 px box gives overflow 50 and
     * threshold -150, reached after 75 calls, then the offset becomes 100.
     */
    private void scrollText() {
        short overflow = (short)(this.textWidth - this.textMaxWidth);
        this.scrollOffset2 -= 2;
        // Restart from the right once the text has fully left the box
        if (this.scrollOffset2 <= -(overflow + this.textMaxWidth)) {
            this.scrollOffset2 = this.textMaxWidth;
        }

    }

    /**
     * Draws the header panel with the given position and height, then the title bar at the fixed
     * dialog coordinates, 30 px high. The minimum width computed from the title does not feed into
     * any drawing call here.
     */
    public void drawMessage(Graphics graphics, String title, int panelX, int panelY, int panelHeight) {
        GameCanvas.getInstance().drawHeaderPanel(graphics, panelX, ScreenConfig.fontHeight, panelY, panelHeight);
        int padding = 0;
        byte minWidth = 70;
        if (minWidth < ScreenConfig.defaultFont.stringWidth(title)) {
            minWidth = (byte)ScreenConfig.defaultFont.stringWidth(title);
        }

        PanelPainter.getInstance().drawTitleBar(graphics, title, 9263661, Layout.dialogX, 0, Layout.innerRightX, 30);
    }

    /**
     * Adds slotType to GameData's slot array only if it is not there yet, growing the array by
     * one, or creates the array when it is null. The item is then stored under the lowest free key
     * from 0 to maxItems-1, and that key is written into item.version. If every key is taken, the
     * item is not stored, but pendingCount is still raised.
     */
    public void addItem(SaveRecord item, byte slotType) {
        if (GameData.getInstance().equippedSlots != null) {
            int found = -1;

            for(byte i = 0; i < GameData.getInstance().equippedSlots.length; ++i) {
                if (GameData.getInstance().equippedSlots[i] == slotType) {
                    found = 1;
                    break;
                }
            }

            // Append the slot type when it is not known yet
            if (found == -1) {
                byte[] oldSlots = GameData.getInstance().equippedSlots;
                GameData.getInstance().equippedSlots = new byte[oldSlots.length + 1];
                System.arraycopy(oldSlots, 0, GameData.getInstance().equippedSlots, 0, oldSlots.length);
                GameData.getInstance().equippedSlots[oldSlots.length] = slotType;
            }
        } else {
            GameData.getInstance().equippedSlots = new byte[1];
            GameData.getInstance().equippedSlots[0] = slotType;
        }

        // Creating a new table also sets pendingCount back to 0, so it counts additions to this
        // table only.
        if (GameData.getInstance().itemTable == null) {
            GameData.getInstance().itemTable = new Hashtable();
            pendingCount = 0;
        }

        ++pendingCount;

        // Store the item under the first free key
        for(byte key = 0; key < GameData.getInstance().maxItems; ++key) {
            // Example: with keys 0, 1 and 3 taken, the item gets key 2.
            if (!GameData.getInstance().itemTable.containsKey(new Integer(key))) {
                item.version = key;
                GameData.getInstance().itemTable.put(new Integer(key), item);
                break;
            }
        }


    }

    /**
     * Builds the gold purchase confirmation for the item table entry under listBox's selected key,
     * so that entry must exist. The amount shown is the entry's slot field, and the count is added
     * only when it is positive. It then switches to scene 7 and opens the amount prompt with id
     * 121.
     */
    public void proposeSpend() {
        final String title = ((SaveRecord)GameData.getInstance().itemTable.get(new Integer(getInstance().listBox.getSelectedKey()))).title;
        final int price = ((SaveRecord)GameData.getInstance().itemTable.get(new Integer(getInstance().listBox.getSelectedKey()))).price;
        final int cost = ((SaveRecord)GameData.getInstance().itemTable.get(new Integer(getInstance().listBox.getSelectedKey()))).slot;
        final short count = ((SaveRecord)GameData.getInstance().itemTable.get(new Integer(getInstance().listBox.getSelectedKey()))).count;

        StringBuffer message = new StringBuffer();
        message.append("Bạn thực sự muốn chi tiêu");
        message.append(cost);
        message.append("Vàng để mua");
        if (count > 0) {
            message.append(count);
            message.append("Một");
        }

        message.append(title);
        message.append("Phải không");
        SceneManager.getInstance().goTo((byte)7);
        TradeScreen.amountPrompt().show((byte)121, message.toString(), (byte)2);
    }

    /**
     * Gets the tab's table from itemsByTab using the cursor index, then the item in it using
     * activeMenu's selected key; both must exist. The points shown are slot times pointRate: slot
     * 5 and rate 10 give 50. When count is positive, pointRate is added to the text, not count. It
     * then switches to scene 7 and opens the prompt with id 109.
     */
    public void spendPoints() {
        SaveRecord item = (SaveRecord)((Hashtable)GameData.getInstance().itemsByTab.get(new Integer(this.cursor.getSelectedIndex()))).get(new Integer(GameData.getInstance().activeMenu.getSelectedKey()));
        String title = item.title;
        int price = item.price;
        int cost = item.slot;
        short count = item.count;
        StringBuffer message = new StringBuffer();
        message.append("Bạn thực sự muốn chi tiêu");
        message.append(cost * GameData.getInstance().pointRate);
        message.append("Điểm để mua");
        if (count > 0) {
            message.append(GameData.getInstance().pointRate);
            message.append("Một");
        }

        message.append(title);
        message.append("Phải không");
        SceneManager.getInstance().goTo((byte)7);
        TradeScreen.amountPrompt().show((byte)109, message.toString(), (byte)2);
    }
}
