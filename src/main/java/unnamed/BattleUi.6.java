/*
 * Draws and drives a menu screen for a game: list pages, mail and post lists, a single mail or
 * post with its replies, an about page, a splash page and a ten-row settings page. The open*
 * methods run when a list or entry is chosen. They read the shared GameData entries, clamp the
 * list window with adjustScroll, fill title, detail and line fields, and set the soft-key
 * commands. The draw* methods later paint from those same fields. selectedIndex, scrollOffset3,
 * visibleRows and itemCount3 are the list state that both groups share. handleInputButtons routes
 * taps on a two-button bar and moves focus between the two GameData input fields.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * Menu screen that draws lists, mail, posts, the settings page and the splash page.
 */
public class BattleUi implements GameScene {
    public boolean enabled = false;
    public boolean highlighted;
    public boolean isBusy;
    private final String questLabel = "Nhi\u1ec7m v\u1ee5";
    public final String careerLabel = "S\u1ef1 nghi\u1ec7p:";
    private final String currencyLabel = "S\u00f2:";
    private final String spouseLabel = "B\u1ea1n \u0111\u1eddi:";
    public static Sprite[] sprites;
    public final String backLabel2 = "Tr\u1edf v\u1ec1";
    public final String upgradeSkillLabel = "N\u00e2ng c\u1ea5p k\u1ef9 n\u0103ng";
    public final String myPostLabel = "B\u00e0i vi\u1ebft c\u1ee7a t\u00f4i";
    public final String articleLabel = "B\u00e0i vi\u1ebft tinh t\u00fay";
    public final String giveUpLabel2 = "T\u1eeb b\u1ecf";
    public final String privateChatLabel = "Tr\u00f2 chuy\u1ec7n ri\u00eang t\u01b0";
    public final String addLabel = "Th\u00eam";
    public final String addItemLabel = "Th\u00eam m\u1ee5c";
    public final String addBlackNameLabel2 = "Th\u00eam t\u00ean m\u00e0u \u0111en";
    public final String buyLabel = "Mua h\u00e0ng";
    /**
     * Selection within the list window. adjustScroll shifts it together with scrollOffset3, so the
     * two are read as a pair.
     */
    public short selectedIndex;
    public short scrollOffset3;
    /**
     * Rows that fit in the list window. drawPost recomputes it from the clip height, and openList
     * resets it to the default.
     */
    public byte visibleRows;
    public byte state;
    public byte mode;
    private byte cursorFrame;
    private byte scrollOffset;
    /**
     * Index of the focused settings row. Only that row gets the animated arrow sprites in
     * drawSettings.
     */
    private byte fineScroll;
    public int scrollbarWidth;
    public String title = "";
    private String pendingText = "";
    public String detailText = "";
    public int amount;
    public String[] lines;
    /**
     * Item count of the current list. For a post, drawPost sets it to the content height measured
     * in lines.
     */
    public short itemCount3;
    private byte rowIndex;
    private byte agilityIdx;
    private byte chatFlag;
    private byte charmIdx;
    private byte luckIdx;
    private byte autoSaveFlag;
    private byte levelFlag;
    private byte optionIndex;
    private byte filterFlag;
    private byte closeIdx;
    private String[] cachedLines;
    public byte currentTab2;
    /**
     * Widths of the rank, name, info and value columns that drawRowItems lays out left to right.
     */
    private int col1Width;
    private int col2Width;
    private int col3Width;
    private int col4Width;
    private int animTick;
    /**
     * Used by drawPost as the height of the clipped post area, not as a page number.
     */
    private int currentPage = 0;
    /**
     * Top y of post content. drawPost measures contentHeight from here.
     */
    private int contentTop = 42;
    private int contentHeight = 0;
    short arrowLeftX;
    short arrowRightX;
    short rowsTop;
    short rowGap2;
    /**
     * Arrow sprites for the settings rows. They are not created here, so they must be set before
     * drawSettings runs.
     */
    private Sprite[] actionButtons;
    private short arrowPad = 9;
    private short arrowHeight = 15;
    /**
     * Origin and size of the two-button tap bar in handleInputButtons. buttonY2 is the full width,
     * which is split into two halves.
     */
    int hitX;
    int hitY;
    int buttonY2;
    int contentWidth;
    public String currentNote = "";

    /**
     * Draws one skill row in four columns: rank, name, info and value. Text is dark when
     * skill.isPlain, otherwise the first theme colour. The row is highlighted when the row number
     * passed in w equals selected. The alignment argument is 0 for rank, 1 for the two middle
     * columns and 2 for value. Each column is clipped to its width minus a small margin.
     */
    private void drawRowItems(Graphics g, UnitStats skill, short x, short y, short w, short selected) {
        scrollbarWidth = UiManager.getInstance().scrollBarShown ? (int) ScrollList.scrollBarWidth : 0;
        int index = 0;
        int color = skill.isPlain ? 0 : ScreenInfo.textColors[0];
        byte rank = skill.rank;
        String name = skill.name;
        String info = skill.info;
        int value = skill.value;
        TextRenderer.drawCell(new StringBuffer().append("").append(rank).toString(), x - 2, y, col1Width - 1, color, 0,
                selected == w);
        TextRenderer.drawCell(name, x + col1Width - 1, y, col2Width - 4, color, 1, selected == w);
        TextRenderer.drawCell(info, x + col1Width + col2Width - 2, y, col3Width - 2, color, 1, selected == w);
        TextRenderer.drawCell(new StringBuffer().append("").append(value).toString(),
                x + col1Width + col2Width + col3Width - 2 + col4Width, y, col4Width - 1, color, 2, selected == w);
    }

    /**
     * Drops the eight cached collections held by the shared GameData at once, leaving every one of
     * them null.
     */
    public void clearCache() {
        GameData.getInstance().cachedItems = null;
        GameData.getInstance().cachedNames = null;
        GameData.getInstance().cachedIcons = null;
        GameData.getInstance().cachedValues = null;
        GameData.getInstance().cachedLabels = null;
        GameData.getInstance().cachedFlags = null;
        GameData.getInstance().cachedTexts = null;
        GameData.getInstance().cachedIds = null;
    }

    private void drawNpcList(Graphics graphics) {
        drawTitle(graphics, "NPC\u5217\u8868");
        drawList(graphics, mode, GameData.getInstance().npcs, (short) 12, (short) (ScreenInfo.lineHeight / 2 + 38),
                selectedIndex, scrollOffset3, visibleRows);
    }

    /**
     * Resets currentTab2 to 0 whenever a new line set is installed, so the new content is shown
     * from its first tab.
     */
    public void setCachedLines(String[] newLines) {
        currentTab2 = 0;
        this.cachedLines = newLines;
    }

    /**
     * Opens the list entry at index as a detail view. It sets both GameData.listMode and state to
     * 3, takes the amount and title from the entry, and wraps its content to the standard wrap
     * width. The entry must exist at that index in GameData.entries.
     */
    public void openEntry(short index) {
        GameData.getInstance().listMode = 3;
        state = 3;
        ListEntry entry = (ListEntry) GameData.getInstance().entries.elementAt(index);
        amount = entry.value;
        pendingText = entry.title;
        lines = TextRenderer.wrapText(entry.content, TextRenderer.getWrapWidth());
        refresh();
        setCommands(1, 100, 2);
    }

    /**
     * Refreshes the mail list after it changed. A non-empty list clamps the window and shows the
     * selected mail's sender as detailText. An empty list clears detailText and sets the count to
     * zero. The same commands are set in both cases.
     */
    public void openMailList(short index) {
        if (GameData.getInstance().entries != null && !GameData.getInstance().entries.isEmpty()) {
            itemCount3 = (short) GameData.getInstance().entries.size();
            adjustScroll(itemCount3, index, (short) visibleRows);
            // Runs after adjustScroll, so the sender comes from the selection as corrected for the
            // new list size.
            detailText = ((Mail) GameData.getInstance().entries.elementAt(getSelectedIndex())).sender;
            MenuState.getInstance().selection = 1;
        } else {
            detailText = "";
            itemCount3 = 0;
        }
        setCommands(1, 4, 2);
    }

    /**
     * Does the same as openMailList for posts, except that detailText takes the post author and
     * MenuState.selection is left untouched.
     */
    public void openPostList(short index) {
        if (GameData.getInstance().entries != null && !GameData.getInstance().entries.isEmpty()) {
            itemCount3 = (short) GameData.getInstance().entries.size();
            adjustScroll(itemCount3, index, (short) visibleRows);
            detailText = ((Post) GameData.getInstance().entries.elementAt(getSelectedIndex())).author;
        } else {
            detailText = "";
            itemCount3 = 0;
        }
        setCommands(1, 4, 2);
    }

    /**
     * Shows the mail at index in a message box. The text has four lines joined by newlines: the
     * date, the subject, the sender and the body, each with its own label. With no entries it only
     * resets the soft-key commands.
     */
    public void openMail(short index) {
        if (GameData.getInstance().entries != null && !GameData.getInstance().entries.isEmpty()) {
            Mail mail = (Mail) GameData.getInstance().entries.elementAt(index);
            pendingText = mail.subject;
            StringBuffer buffer = new StringBuffer();
            buffer.append(new StringBuffer().append("Ng\u00e0y:").append(mail.date).toString());
            buffer.append("\n");
            buffer.append(new StringBuffer().append("Ti\u00eau \u0111\u1ec1:").append(pendingText).toString());
            buffer.append("\n");
            buffer.append(new StringBuffer().append("T\u1eeb:").append(mail.sender).toString());
            buffer.append("\n");
            buffer.append(new StringBuffer().append("N\u1ed9i dung email:").append(mail.body).toString());
            // The box is constructed first, and the text is then set on MessageBox.getInstance().
            new MessageBox("Th\u01b0", 0, mode);
            MessageBox.getInstance().setText(buffer.toString());
        } else {
            setCommands(1, 100, 2);
        }
    }

    // Keeps the visible window of a list inside its bounds after the list changed size.
    public void adjustScroll(int count, short index, short rows) {
        // An index past the last item means the list shrank. The window scrolls up one row if it
        // can; otherwise the selection moves up one.
        if (index > count - 1) {
            if (scrollOffset3 > 0) {
                scrollOffset3--;
            } else if (selectedIndex > 0) {
                selectedIndex--;
            }
        }
        // If the window now reaches past the end, it scrolls back one row and the selection moves
        // down one, so scrollOffset3 + selectedIndex stays the same. Example: count 8, rows 5,
        // offset 4 gives 4 + 5 = 9 > 8, so the offset becomes 3 and the selection goes up by one.
        if (count > rows && scrollOffset3 + rows > count) {
            scrollOffset3--;
            selectedIndex++;
        }
    }

    /**
     * Paints the about page: a header, a framed panel with fixed colours, and four text lines
     * starting at y 43, one lineHeight apart. The version text is appended to the second line.
     */
    private void drawAbout(Graphics graphics) {
        drawHeader(graphics, title, itemCount3, getSelectedIndex(), visibleRows);
        FrameRenderer.getInstance().drawFrame(4, 38, Layout.panelWidth, ScreenInfo.height - 38 - 30,
                new int[]{8142636, 14995858, 16314576});
        graphics.setColor(0);
        graphics.drawString(Texts.aboutLines[0], 19, 43, 20);
        graphics.drawString(new StringBuffer().append(Texts.aboutLines[1]).append(ScreenInfo.versionText).toString(), 19,
                43 + ScreenInfo.lineHeight, 20);
        graphics.drawString(Texts.aboutLines[2], 19, 43 + ScreenInfo.lineHeight * 2, 20);
        graphics.drawString(Texts.aboutLines[3], 19, 43 + ScreenInfo.lineHeight * 3, 20);
    }

    /**
     * Splits the screen into two parts. The wrapped lines fill the area from y 42 down to
     * mid-height, and the list starts 4 px below mid-height. Example: height 320 gives a text
     * height of 118 and a list y of 164. The list is drawn only when the vector has items.
     */
    private void drawEntryDetail(Graphics graphics, Vector vector) {
        drawTitle(graphics, title);
        int top = 42;
        int textHeight = (ScreenInfo.height >> 1) - top;
        int listY = (ScreenInfo.height >> 1) + 4;
        scrollbarWidth = UiManager.getInstance().scrollBarShown ? (int) ScrollList.scrollBarWidth : 0;
        TextRenderer.drawLines(graphics, lines, 12, top, textHeight, 9263661, 20);
        if (vector != null && !vector.isEmpty()) {
            drawList(graphics, mode, vector, (short) 12, (short) listY, selectedIndex, scrollOffset3, visibleRows);
        }
    }

    private void drawSplash(Graphics graphics) {
        // animTick only advances while the splash image is loaded, so the blink starts with the
        // image.
        if (Texts.splashImage != null) {
            Draw.drawImage(Texts.splashImage, 0, 0, 0);
            // The prompt blinks: shown on every third frame.
            if (animTick++ % 3 == 0) {
                Draw.drawString("Nh\u1ea5n ph\u00edm b\u1ea5t k\u1ef3 \u0111\u1ec3 ti\u1ebfp t\u1ee5c", ScreenInfo.width >> 1,
                        ScreenInfo.height >> 1, 16777215, 17);
            }
        }
    }

    /**
     * Draws a titled list from y 42 with a page caption at the bottom, flanked by two tab sprites
     * 36 px either side of the screen centre. The list is skipped when the vector is null, but the
     * caption and arrows are still drawn.
     */
    private void drawPagedList(Graphics graphics, Vector vector) {
        drawTitle(graphics, title);
        int top = 42;
        int listBottom = ScreenInfo.height - 30 - ScreenInfo.lineHeight - 10;
        scrollbarWidth = UiManager.getInstance().scrollBarShown ? (int) ScrollList.scrollBarWidth : 0;
        String pageText = new StringBuffer().append("\u0110\u1ea7u ti\u00ean").append(GameData.getInstance().pageNumber)
                .append("Trang").toString();
        // Shift binds more loosely than minus, so this is (width - textWidth) / 2. Example: width
        // 240 and text 100 wide gives x 70.
        int textX = ScreenInfo.width - ScreenInfo.font.stringWidth(pageText) >> 1;
        int textY = ScreenInfo.height - ScreenInfo.lineHeight - 6 - 4;
        Draw.drawString(pageText, textX, textY, 0, 20);
        // The tab sprites are static. They load once, on the first paged-list draw, and are shared
        // by all instances.
        if (sprites == null) {
            sprites = new Sprite[2];
            for (int i = 0; i < sprites.length; i++) {
                sprites[i] = ResourceLoader.loadSprite(1,
                        ResourceLoader.buildName("tab", new StringBuffer().append(i).append("").toString()), "tab", "tab",
                        "ui");
            }
        }
        UiManager.getInstance().drawSprite(graphics, sprites[0], 0, 4, (ScreenInfo.width >> 1) - 36,
                textY + (ScreenInfo.lineHeight >> 1));
        UiManager.getInstance().drawSprite(graphics, sprites[1], -1, 6, (ScreenInfo.width >> 1) + 36,
                textY + (ScreenInfo.lineHeight >> 1));
        if (vector != null) {
            drawList(graphics, mode, vector, (short) 12, (short) top, selectedIndex, scrollOffset3, visibleRows);
        }
    }

    /**
     * Lays out a post inside a clipped area: the subject box, then the content box, then each
     * reply stacked by drawReply. It then measures the total height so scrolling knows the visible
     * rows and the line count. Nothing is drawn but the title when post is null.
     */
    private void drawPost(Graphics graphics, Post post) {
        drawTitle(graphics, title);
        if (post != null) {
            // Clip height is the screen minus 38 px at the top, 30 px at the bottom and a 12 px
            // margin.
            currentPage = ScreenInfo.height - 38 - 30 - 12;
            // Here only half the scroll bar width is reserved, unlike the other draw methods.
            scrollbarWidth = UiManager.getInstance().scrollBarShown ? ScrollList.scrollBarWidth >> 1 : 0;
            Draw.setClip(0, 40, ScreenInfo.width, currentPage);
            int rowY = contentTop;
            String[] subjectLines = TextRenderer.wrapText(
                    new StringBuffer().append("Ti\u00eau \u0111\u1ec1:").append(post.subject).toString(),
                    ScreenInfo.width - 36 - scrollbarWidth);
            Draw.fillBox(12, rowY, ScreenInfo.width - 24 - scrollbarWidth, ScreenInfo.lineHeight * subjectLines.length,
                    new int[]{15195580}, true);
            // Continuation lines get a leading space. Subject lines advance lineHeight + 1, while
            // content lines below advance lineHeight.
            for (int i = 0; i < subjectLines.length; i++) {
                if (i == 0) {
                    Draw.drawString(subjectLines[0], 14, rowY + 1, 0, 20);
                } else {
                    Draw.drawString(new StringBuffer().append(" ").append(subjectLines[i]).toString(), 14, rowY + 1, 0, 20);
                }
                rowY += ScreenInfo.lineHeight + 1;
            }
            String[] contentLines = TextRenderer.wrapText(
                    new StringBuffer().append("N\u1ed9i dung:").append(post.content).toString(),
                    ScreenInfo.width - 36 - scrollbarWidth);
            Draw.fillBox(12, rowY, ScreenInfo.width - 24 - scrollbarWidth, ScreenInfo.lineHeight * contentLines.length,
                    new int[]{15195580}, true);
            for (int i = 0; i < contentLines.length; i++) {
                if (i == 0) {
                    Draw.drawString(contentLines[0], 14, rowY + 1, 0, 20);
                } else {
                    Draw.drawString(new StringBuffer().append(" ").append(contentLines[i]).toString(), 14, rowY + 1, 0, 20);
                }
                rowY += ScreenInfo.lineHeight;
            }
            if (post.replies != null) {
                Vector replies = post.replies;
                for (int i = 0; i < replies.size(); i++) {
                    // Each reply starts at the y that the previous one returned, so replies stack
                    // with no gaps.
                    rowY = drawReply(i, rowY, (Post) replies.elementAt(i));
                }
            }
            // Restores the full-screen clip before returning, so later drawing is not cut to the
            // post area.
            contentHeight = rowY - contentTop;
            Draw.setClip(0, 0, ScreenInfo.width, ScreenInfo.height);
            visibleRows = (byte) (currentPage / ScreenInfo.lineHeight);
            itemCount3 = (short) (byte) (contentHeight / ScreenInfo.lineHeight);
        }
    }

    // Draws one reply (author, text, time) starting at y and returns the y below it.
    private int drawReply(int index, int y, Post reply) {
        // Returns the y below the reply. A caller that chains replies depends on that value.
        scrollbarWidth = UiManager.getInstance().scrollBarShown ? (int) ScrollList.scrollBarWidth : 0;
        int rowY = y;
        int indent = 12;
        int replyIndent = 16;
        // Width of the author plus a full-width colon. It decides where the first text piece can
        // start on the author's line.
        int nameWidth = ScreenInfo.font.stringWidth(new StringBuffer().append(reply.author).append("\uff1a").toString());
        ScreenInfo.font.stringWidth(reply.subject);
        int timeWidth = ScreenInfo.font.stringWidth(reply.time);
        int timeX = ScreenInfo.width - 12 - timeWidth;
        int padding = 3;
        // Replies marked isReply are indented a further 16 px so they sit under their parent.
        Draw.drawString(new StringBuffer().append(reply.author).append("\uff1a\t").toString(),
                padding + (reply.isReply ? indent + replyIndent : indent), rowY, reply.authorColor, 20);
        String rest = "";
        int textX = indent + 4;
        // Space left on the author's line after the indent, name, padding, right margin and scroll
        // bar. Example: width 240, name 40 px, no scroll bar gives 240 - 52 - 3 - 12 - 4 = 169.
        int firstLineWidth = ScreenInfo.width - (indent + nameWidth) - padding - 12 - 4 - scrollbarWidth;
        // The author's line is shared only if the name is not too wide and at least two characters
        // fit after it. Otherwise the whole text starts on the next line.
        if (nameWidth < ScreenInfo.width - 36 && firstLineWidth > 2 * ScreenInfo.charWidth) {
            String[] parts = TextRenderer.wrapText(reply.subject, firstLineWidth);
            ScreenInfo.font.stringWidth(parts[0]);
            Draw.drawString(parts[0], indent + nameWidth + padding + 2, rowY, reply.textColor, 20);
            for (int i = 1; i < parts.length; i++) {
                // Pieces after the first are joined back together and re-wrapped at full width
                // below the author line.
                rest = new StringBuffer().append(rest).append(parts[i]).toString();
            }
        } else {
            rest = reply.subject;
        }
        if (rest != null && !rest.equals("")) {
            String[] parts = TextRenderer.wrapText(rest, ScreenInfo.width - 36 - scrollbarWidth);
            for (int i = 0; i < parts.length; i++) {
                rowY += ScreenInfo.lineHeight;
                Draw.drawString(parts[i], textX, rowY, reply.textColor, 20);
                // Move the time to a new line when the last text line would overlap it.
                if (i == parts.length - 1 && textX + ScreenInfo.font.stringWidth(parts[i]) > timeX) {
                    rowY += ScreenInfo.lineHeight;
                }
            }
        } else {
            // With no text left, one line is still skipped, so the time sits below the author
            // line.
            rowY += ScreenInfo.lineHeight;
        }
        // The time is right-aligned 12 px from the edge, pulled 5 px further left, and drawn in
        // the reply's time colour.
        Draw.drawString(reply.time, timeX - 3 - 2, rowY, reply.timeColor, 20);
        return rowY + ScreenInfo.lineHeight;
    }

    /**
     * Paints the settings page: a label column at x 30, a value box per row, and left and right
     * arrows beside each box. It also stores the arrow positions and rows top in package-visible
     * fields that outlive this call.
     */
    private void drawSettings(Graphics graphics) {
        UiManager.getInstance().drawListIndicator(graphics, itemCount3, 17, getSelectedIndex(), visibleRows);
        FrameRenderer.getInstance().drawTitleBar(graphics, "C\u00e0i \u0111\u1eb7t", 9263661, Layout.titleBarX, 0,
                Layout.titleBarWidth, 30);
        FrameRenderer.getInstance().drawFrame(2, 36, Layout.panelWidth, ScreenInfo.height - 38 - 30 - 2,
                new int[]{8142636, 14995858, 16314576});
        UiManager.getInstance().drawScrollBar(graphics, ScreenInfo.width - 12, 33, ScreenInfo.height - 30, 5,
                Texts.settingNames.length, cursorFrame, false);
        int labelX = 30;
        int top = 50;
        // Boxes start 20 px right of the width of a fixed label string, so that label fits before
        // them.
        short boxX = (short) (labelX + ScreenInfo.font.stringWidth("Ch\u1eb7n ng\u01b0\u1eddi ch\u01a1i") + 20);
        short boxWidth = (short) (ScreenInfo.width - boxX - 40);
        short rowHeight = (short) (ScreenInfo.lineHeight + 5);
        // The gap is chosen so six rows plus gaps fill the space between y 50 and 30 px above the
        // bottom. Example: height 320, lineHeight 15 gives rowHeight 20 and gap (320 - 80 - 120) /
        // 6 = 20.
        rowGap2 = (short) ((ScreenInfo.height - top - 30 - 6 * rowHeight) / 6);
        arrowLeftX = (short) (boxX - arrowPad - 2);
        arrowRightX = (short) (boxX + boxWidth + arrowPad + 2);
        rowsTop = (short) (top + 2);
        // Clips drawing to the area below y 50, so rows past the page are cut off rather than
        // drawn over the bottom bar.
        graphics.setClip(labelX, top, ScreenInfo.width, ScreenInfo.height - 40 - 50);
        for (int row = 0; row < Texts.settingNames.length; row++) {
            Draw.fillBox(boxX, top + (rowHeight + rowGap2) * row, boxWidth, rowHeight, new int[]{16777215, 14995858},
                    true);
            Draw.drawRoundRect(boxX, top + (rowHeight + rowGap2) * fineScroll, boxWidth - 1, rowHeight - 1, 2, 2,
                    16711680);
            // The focused row shows both arrow sprites animated. Other rows show fixed frames 0
            // and 2 of the first sprite.
            if (fineScroll == row) {
                actionButtons[0].draw(graphics, arrowLeftX + arrowPad,
                        top + (rowHeight + rowGap2) * row + 2 + (arrowHeight >> 1));
                actionButtons[1].draw(graphics, arrowRightX - arrowPad,
                        top + (rowHeight + rowGap2) * row + 2 + (arrowHeight >> 1));
            } else {
                actionButtons[0].drawFrame(graphics, 0, 0, arrowLeftX + arrowPad,
                        top + (rowHeight + rowGap2) * row + 2 + (arrowHeight >> 1));
                actionButtons[0].drawFrame(graphics, 2, 0, arrowRightX - arrowPad,
                        top + (rowHeight + rowGap2) * row + 2 + (arrowHeight >> 1));
            }
            Draw.drawOutlinedString(Texts.settingNames[row], labelX, top + (rowHeight + rowGap2) * (row - scrollOffset),
                    16766720, 0, 20);
        }
        // Each value row maps one setting field to its text table by position. Reordering these
        // calls changes which setting a row shows.
        Draw.drawCenteredString(Texts.levelOptions[levelFlag], boxX, top + (rowHeight + rowGap2) * (0 - scrollOffset),
                boxWidth, rowHeight, (short) 3, 0);
        Draw.drawCenteredString(Texts.switchOptions[rowIndex], boxX, top + (rowHeight + rowGap2) * (1 - scrollOffset),
                boxWidth, rowHeight, (short) 3, 0);
        Draw.drawCenteredString(Texts.switchOptions[charmIdx], boxX, top + (rowHeight + rowGap2) * (2 - scrollOffset),
                boxWidth, rowHeight, (short) 3, 0);
        Draw.drawCenteredString(Texts.switchOptions[luckIdx], boxX, top + (rowHeight + rowGap2) * (3 - scrollOffset),
                boxWidth, rowHeight, (short) 3, 0);
        Draw.drawCenteredString(Texts.switchOptions[autoSaveFlag], boxX, top + (rowHeight + rowGap2) * (4 - scrollOffset),
                boxWidth, rowHeight, (short) 3, 0);
        Draw.drawCenteredString(Texts.modeOptions[optionIndex], boxX, top + (rowHeight + rowGap2) * (5 - scrollOffset),
                boxWidth, rowHeight, (short) 3, 0);
        Draw.drawCenteredString(Texts.switchOptions[agilityIdx], boxX, top + (rowHeight + rowGap2) * (6 - scrollOffset),
                boxWidth, rowHeight, (short) 3, 0);
        Draw.drawCenteredString(Texts.switchOptions[chatFlag], boxX, top + (rowHeight + rowGap2) * (7 - scrollOffset),
                boxWidth, rowHeight, (short) 3, 0);
        // The speed text is indexed one-based from filterFlag >> 1. Example: filterFlag 2 or 3
        // gives index 0, and 4 or 5 gives index 1.
        Draw.drawCenteredString(Texts.speedOptions[(filterFlag >> 1) - 1], boxX,
                top + (rowHeight + rowGap2) * (8 - scrollOffset), boxWidth, rowHeight, (short) 3, 0);
        Draw.drawCenteredString(Texts.switchOptions[closeIdx], boxX, top + (rowHeight + rowGap2) * (9 - scrollOffset),
                boxWidth, rowHeight, (short) 3, 0);
        graphics.setClip(0, 0, ScreenInfo.width, ScreenInfo.height);
    }

    /**
     * Prepares GameData.entries as a scrollable list. A non-empty list gets the item count, a
     * scroller sized to the wrap width and line height, and a clamped window. An empty list gets a
     * zero count and other commands. Both cases then set listMode 1.
     */
    public void openList() {
        if (GameData.getInstance().entries != null && !GameData.getInstance().entries.isEmpty()) {
            itemCount3 = (short) GameData.getInstance().entries.size();
            setCommands(1, 4, 2);
            GameData.getInstance().scroller = Draw.createScroller(TextRenderer.getWrapWidth(),
                    (short) ScreenInfo.lineHeight, 1144385017);
            adjustScroll(itemCount3, getSelectedIndex(), (short) visibleRows);
        } else {
            itemCount3 = 0;
            setCommands(1, 100, 2);
        }
        GameData.getInstance().listMode = 1;
        // Reset only after adjustScroll, so the clamp above uses the row count left from the
        // previous screen.
        visibleRows = ScreenInfo.defaultVisibleRows;
    }

    // Handles taps on the two bottom buttons and moves focus between the two input fields.
    private void handleInputButtons() {
        // The left half of the bar, starting at hitX and buttonY2 >> 1 wide, triggers
        // onLeftButton. Both inputs lose focus first, and the key is marked consumed so the tap is
        // not passed on.
        if (UiManager.getInstance().isTouched(hitX, hitY, buttonY2 >> 1, contentWidth)) {
            if (GameData.getInstance().secondInput != null) {
                GameData.getInstance().secondInput.setFocused(false);
            }
            if (GameData.getInstance().firstInput != null) {
                GameData.getInstance().firstInput.setFocused(false);
            }
            onLeftButton();
            TextRenderer.keyConsumed = true;
        } else if (UiManager.getInstance().isTouched(hitX + (buttonY2 >> 1), hitY, buttonY2 >> 1, contentWidth)) {
            if (GameData.getInstance().secondInput != null) {
                GameData.getInstance().secondInput.setFocused(false);
            }
            if (GameData.getInstance().firstInput != null) {
                GameData.getInstance().firstInput.setFocused(false);
            }
            onRightButton();
            TextRenderer.keyConsumed = true;
        }
        // Every call updates the first input. When it is focused, a confirmed entry calls submit.
        if (GameData.getInstance().firstInput != null) {
            if (GameData.getInstance().firstInput.isFocused()) {
                GameData.getInstance().firstInput.update();
                if (GameData.getInstance().firstInput.isConfirmed()) {
                    submit();
                }
            } else {
                // An unfocused input that gains focus during update takes it from the second
                // input. keyConsumed is cleared so the key can reach the input, and
                // GameData.activeInput is focused as well.
                GameData.getInstance().firstInput.update();
                if (GameData.getInstance().firstInput.isFocused()) {
                    if (GameData.getInstance().secondInput != null) {
                        GameData.getInstance().secondInput.setFocused(false);
                    }
                    TextRenderer.keyConsumed = false;
                    GameData.activeInput.setFocused(true);
                }
            }
        }
        if (GameData.getInstance().secondInput != null) {
            // The second input is ticked every call before its update, whether or not it has
            // focus.
            GameData.getInstance().secondInput.tick();
            if (GameData.getInstance().secondInput.isFocused()) {
                GameData.getInstance().secondInput.update();
                if (GameData.getInstance().secondInput.isConfirmed()) {
                    submit();
                }
            } else {
                GameData.getInstance().secondInput.update();
                // If the second input gains focus, the first loses it, so at most one of the two
                // stays focused after the call.
                if (GameData.getInstance().secondInput.isFocused()) {
                    if (GameData.getInstance().firstInput != null) {
                        GameData.getInstance().firstInput.setFocused(false);
                    }
                    TextRenderer.keyConsumed = false;
                }
            }
        }
    }
}
