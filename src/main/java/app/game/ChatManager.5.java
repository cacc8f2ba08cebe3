/*
 * Builds and draws a group of in-game menu screens: a scrolling text list, an equipment inlay slot
 * panel, and the team, friends, mentor, mail, partner, guild and ranking screens, all read from
 * the shared GameState singleton. Each init method lays out coordinates, may send a request
 * through NetworkSender with the waiting flag set, and picks the soft-key commands. The matching
 * paint method then draws from the fields that init method filled, so init must run first. Cursor
 * and scroll state (cursorIndex, scrollOffset, visibleRows, itemCount2) is shared by every screen.
 * actionCode picks per-screen variants inside the shared painters.
 */
package app.game;

import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * One instance keeps the state for whichever screen is open, so switching screens reuses and
 * overwrites the same layout and cursor fields.
 */
public class ChatManager implements Renderable {
    public boolean active = false;
    public final String labelAddBlacklist = "Th\u00eam t\u00ean m\u00e0u \u0111en";
    public boolean updated;
    public final String labelNickname = "Bi\u1ec7t danh:";
    private final String labelShells = "S\u00f2:";
    public final String labelBack = "Tr\u1edf v\u1ec1";
    public final String labelUse = "S\u1eed d\u1ee5ng";
    public final String labelUpgradeSkill = "N\u00e2ng c\u1ea5p k\u1ef9 n\u0103ng";
    public final String labelSetShortcut = "\u0110\u1eb7t ph\u00edm t\u1eaft";
    public final String labelDiscard = "V\u1ee9t b\u1ecf";
    public final String labelWriteMessage = "Vi\u1ebft m\u1ed9t tin nh\u1eafn";
    public final String labelReply = "Tr\u1ea3 l\u1eddi";
    public final String labelBestPosts = "B\u00e0i vi\u1ebft tinh t\u00fay";
    public final String labelAbandon = "T\u1eeb b\u1ecf";
    public final String labelUpgradeGang = "N\u00e2ng c\u1ea5p b\u0103ng \u0111\u1ea3ng";
    public final String labelGiveUp = "T\u1eeb b\u1ecf";
    public final String labelDisengage = "Disengage";
    public final String labelDelete = "X\u00f3a";
    public final String labelBuy = "Mua h\u00e0ng";
    /**
     * cursorIndex is the highlighted row inside the visible window, and scrollOffset is the index
     * of the first visible item. paintTextList therefore draws listItems[row + scrollOffset] in
     * each row and puts the highlight at the row given by cursorIndex.
     */
    public short cursorIndex;
    public short scrollOffset;
    public byte visibleRows;
    /**
     * paintTextList compares visibleLines, not visibleRows, with the item count to decide whether
     * the list scrolls.
     */
    public byte visibleLines;
    public byte actionCode;
    /**
     * Width taken by the scroll slider, or 0 when the slider is hidden; each paint recomputes it
     * so right-aligned columns move left while the bar shows.
     */
    public int barViewport;
    public String headerText = "";
    private String cachedText = "";
    public String[] listItems;
    public String[] descriptionLines;
    /**
     * Total rows in the current list, passed to the progress bars as the content size; init
     * methods set it to 0 when there is no data.
     */
    public short itemCount2;
    private String profileText;
    private short listTop;
    public boolean listReady;
    public Vector apprenticeList;
    public TabBar tabBar = new TabBar();
    public ScrollList profileView;
    private Image listIcon;
    private String[] tabLabels;
    public byte subTab;
    public SpriteButton[] inlayButtons;
    private int promptY;
    /**
     * With slotSize 22 and slotGap 3, initInlayPanel gives gridWidth 25*6 = 150, gridHeight 26*2 =
     * 52 and panelHeight 66.
     */
    public int slotSize = 22;
    private int slotGap = 3;
    public SlotGrid inlayGrid;
    private int panelX;
    private int panelY;
    private int panelWidth;
    private int panelHeight;
    private int gridX;
    private int gridY;
    private int gridWidth;
    private int gridHeight;
    private boolean inlayDataLoaded;
    // 1 = choose a slot to inlay, 2 = choose a slot to remove
    public static byte inlayMode;
    /**
     * Set to panelHeight by initInlayPanel so the equipment name is drawn just below the slot
     * panel.
     */
    public int nameOffsetY;
    public byte teamTab;
    public int friendTab;
    public int mentorTab;
    private String relationTitle;
    private int profileBoxHeight;
    private GridLayout layout;
    private int rankIndexWidth;
    private int rankNameWidth;
    private int rankInfoWidth;
    private int rankValueWidth;
    public byte rankTypeId;
    public byte rankCategory;
    public byte rankIndex;
    private short partnerBoxX;
    private short partnerBoxY;
    private short partnerBoxWidth;
    private short partnerBoxHeight;

    /**
     * Draws the header, the wrapped description, the cursor highlight and then the rows. With more
     * items than visibleLines, only visibleLines rows from scrollOffset are drawn, plus a progress
     * bar. Otherwise every item is drawn from index 0 with no bar. listItems must not be null, and
     * scrollOffset + visibleLines must stay within listItems.length.
     */
    private void paintTextList(Graphics graphics) {
        drawListHeader(graphics, headerText, listItems.length, getSelectedRow(), visibleRows);
        graphics.setColor(0);
        // The description starts one box height plus 16 below the top and stops two rows plus 16
        // above listTop; with boxHeight 16 and listTop 120 it starts at y 32 and is 120-32-16 = 72
        // high.
        drawTextLines(graphics, descriptionLines, (short) (GameConfig.boxHeight + 16),
                (short) (listTop - GameConfig.boxHeight * 2 - 16));
        // The highlight is placed from cursorIndex alone, so it marks a window row and never needs
        // scrollOffset.
        FramePainter.getInstance().drawHighlight(12, listTop + cursorIndex * GameConfig.boxHeight, TextRenderer.lineWidth(),
                GameConfig.boxHeight);
        int textX = 13;
        int unused = 0;
        if (listItems.length > visibleLines) {
            for (byte row = 0; row < visibleLines; row++) {
                short rowY = (short) (listTop + row * GameConfig.boxHeight);
                if (listIcon != null) {
                    SceneManager.getInstance().drawImage(graphics, listIcon, (short) textX, rowY, (byte) 20);
                }
                // Anchor 20 is Graphics.TOP|Graphics.LEFT. Text sits 16 pixels right of the icon
                // column even when listIcon is null, so rows stay aligned.
                graphics.drawString(listItems[row + scrollOffset], textX + 16, rowY, 20);
            }
            GameScreen2.getInstance().drawProgressBar(graphics, GameConfig.SCR_WIDTH - 12, listTop, GameConfig.SCR_HEIGHT - 35,
                    visibleLines, listItems.length, getSelectedRow(), false);
        } else {
            for (byte row = 0; row < listItems.length; row++) {
                short rowY = (short) (listTop + row * GameConfig.boxHeight);
                if (listIcon != null) {
                    SceneManager.getInstance().drawImage(graphics, listIcon, (short) textX, rowY, (byte) 20);
                }
                graphics.drawString(listItems[row], textX + 16, rowY, 20);
            }
        }
    }

    /**
     * Puts the prompt at y 50 and the panel one box height plus 2 below it, then rebuilds the
     * panel with selectable slots. initInlayPanel must run before setSlots and refresh, because it
     * replaces inlayGrid with a new grid. Buttons 1 and 2 are then switched to frames 4 and 5.
     */
    private void initInlay() {
        resetPanel();
        promptY = 50;
        panelY = promptY + GameConfig.boxHeight + 2;
        initInlayPanel(panelY, true);
        // When inlayDataLoaded is false, the target comes from GameState.itemTable and the
        // selected item's id; otherwise the equipmentTable and equipmentId already in GameState
        // are kept.
        if (!inlayDataLoaded) {
            setInlayTarget(GameState.getInstance().itemTable, GameState.getInstance().selectedItem.getId());
        }
        inlayGrid.setSlots(GameState.getInstance().inlaySlots, true);
        inlayButtons[1].setFrame(4);
        inlayButtons[2].setFrame(5);
        inlayGrid.refresh();
        // Any inlayMode other than 1 gets the second prompt.
        headerText = inlayMode == 1 ? "Ch\u1ecdn v\u1ecb tr\u00ed l\u1ed7 kh\u1ea3m n\u1ea1m."
                : "Vui l\u00f2ng ch\u1ecdn l\u1ed7 b\u1ea1n mu\u1ed1n l\u1ed9t";
        setCommands(1, 0, 2);
    }

    private void paintInlay(Graphics graphics) {
        GameScreen2.getInstance().drawHeader(graphics, "Ba l\u00f4");
        GraphicsUtil.drawText(headerText, GameConfig.SCR_WIDTH >> 1, promptY, 9263661, 17);
        paintInlayPanel(graphics);
        if (GameState.getInstance().inlayDescription != null && !GameState.getInstance().inlayDescription.equals("")) {
            // Height left for the description between its top and the 31-pixel bottom bar plus a
            // 12-pixel margin; with SCR_HEIGHT 320, panelY 68, panelHeight 66 and boxHeight 16 the
            // top is 150 and the height 320-43-150 = 127.
            int textHeight = GameConfig.SCR_HEIGHT - 31 - 12 - (panelY + panelHeight + GameConfig.boxHeight);
            GameState.getInstance().inlayDescription = TextRenderer.formatText(GameState.getInstance().inlayDescription);
            TextRenderer.drawWrappedText(graphics, GameState.getInstance().inlayDescription, panelX + GameConfig.edgeMargin,
                    panelY + panelHeight + GameConfig.boxHeight, panelWidth - (GameConfig.edgeMargin << 1), textHeight,
                    9263661, 20);
        }
    }

    /**
     * The three buttons are created once, each from the "inlayui" frame named by its index, but
     * the slot grid is built fresh on every call, so a grid held from an earlier call is replaced.
     * The call also clears GameState.inlayPanelOpen.
     */
    public void initInlayPanel(int top, boolean selectable) {
        if (inlayButtons == null) {
            inlayButtons = new SpriteButton[3];
            for (int index = 0; index < inlayButtons.length; index++) {
                inlayButtons[index] = SpriteFactory.create(1,
                        SpriteFactory.findFrame("inlayui", new StringBuffer().append(index).append("inlayui").toString()),
                        "inlayui", "inlayui", "ingame");
            }
        }
        inlayButtons[1].setFrame(4);
        panelX = 16;
        panelY = top;
        panelWidth = GameConfig.SCR_WIDTH - 24 - 8;
        panelHeight = slotSize * 3;
        // Centres six slot columns in the panel and then adds half a slot so the value is a slot
        // centre. The shift binds after the subtraction, so with SCR_WIDTH 240 the panelWidth is
        // 208 and gridX = ((208-150)>>1) + 16 + 11 = 56.
        gridX = (panelWidth - (slotSize + slotGap) * 6 >> 1) + panelX + (slotSize >> 1);
        // Drops the first row two fifths of a slot plus half a slot below the panel top: with
        // slotSize 22 that is 44/5 = 8 plus 11, so panelY + 19.
        gridY = panelY + (slotSize << 1) / 5 + (slotSize >> 1);
        gridWidth = (slotSize + slotGap) * 6;
        gridHeight = (slotSize + slotGap + 1) * 2;
        // Twelve slots fill the six-column, two-row area sized above.
        inlayGrid = new SlotGrid(gridX, gridY, gridWidth, gridHeight, 12, selectable);
        nameOffsetY = panelHeight;
        GameState.getInstance().inlayPanelOpen = false;
    }

    public void paintInlayPanel(Graphics graphics) {
        // The frame is moved up by SlotGrid.scrollRow rows so it scrolls together with the grid.
        GraphicsUtil.drawRoundedFrame(panelX, panelY - SlotGrid.scrollRow * GameConfig.boxHeight, panelWidth, panelHeight,
                new int[]{12026667, 14995858, 16642234}, true);
        inlayGrid.paint(graphics);
        int equipmentId = GameState.getInstance().equipmentId;
        // equipmentTable must hold equipmentId, or the cast result is null and reading name
        // throws. The name is drawn centred when actionCode is 11, and also at x 24 when
        // showEquipName is set, so both copies can appear.
        String name = ((Equipment) GameState.getInstance().equipmentTable.get(new Integer(equipmentId))).name;
        if (actionCode == 11) {
            GraphicsUtil.drawText(name, GameConfig.SCR_WIDTH >> 1, panelY + nameOffsetY, 9263661, 17);
        }
        if (GameState.getInstance().showEquipName) {
            GraphicsUtil.drawText(name, 24, panelY + nameOffsetY - SlotGrid.scrollRow * GameConfig.boxHeight - 1, 1110603, 20);
        }
    }

    /**
     * Mode 1 accepts only slots whose state is 1, and mode 2 accepts states 2, 3 and 4. An unknown
     * equipment id or any other mode gives false. slot must be a valid index into slotStates.
     */
    private boolean isSlotUsable(int slot) {
        int equipmentId = GameState.getInstance().equipmentId;
        if (GameState.getInstance().equipmentTable.containsKey(new Integer(equipmentId))) {
            byte[] slots = ((Equipment) GameState.getInstance().equipmentTable.get(new Integer(equipmentId))).slotStates;
            if (inlayMode == 1) {
                if (slots[slot] == 1) {
                    return true;
                }
                return false;
            }
            if (inlayMode == 2) {
                if (slots[slot] != 2 && slots[slot] != 3 && slots[slot] != 4) {
                    return false;
                }
                return true;
            }
        }
        return false;
    }

    /**
     * Stores the table and id in GameState, where paintInlayPanel and isSlotUsable look up the
     * equipment.
     */
    public void setInlayTarget(Hashtable table, int equipmentId) {
        GameState.getInstance().equipmentTable = table;
        GameState.getInstance().equipmentId = equipmentId;
    }

    /**
     * teamTab is re-read from the tab bar every frame, and the member list is drawn only when the
     * static count for that tab is nonzero.
     */
    private void paintTeam(Graphics graphics) {
        paintTabbedFrame(graphics, "\u0110\u1ed9i");
        teamTab = tabBar.getSelectedIndex();
        GameState.getInstance();
        if (GameState.teamTabCounts[teamTab] != 0) {
            drawItemList(graphics, actionCode, GameState.getInstance().teamMembers, (short) 12, (short) (tabBar.contentY + 8),
                    cursorIndex, scrollOffset, visibleRows);
        }
    }

    /**
     * listReady is cleared so paintFriends draws no rows until the server reply sets it. Tab 0 is
     * selected and request subtype 1 is sent, the same pair updateFriendTab uses for tab 0.
     * createLayout must run here because paintTabbedFrame and paintFriends read cell (2,1) of the
     * layout.
     */
    private void initFriends() {
        resetList();
        listReady = false;
        friendTab = 0;
        subTab = 0;
        tabLabels = Drawable.friendTabLabels;
        tabBar.init((short) 4, (short) 38, (short) Drawable.tabBarWidth, (short) 32, tabLabels, (byte) friendTab);
        tabBar.enabled = true;
        createLayout();
        GameScreen2.getInstance().setWaiting(true);
        NetworkSender.getInstance().send((byte) 1, (byte) 1, "");
        setCommands(1, 4, 2);
    }

    private void paintFriends(Graphics graphics) {
        paintTabbedFrame(graphics, "B\u1ea1n b\u00e8");
        friendTab = tabBar.getSelectedIndex();
        int listY = tabBar.contentY + GameConfig.boxHeight + 4;
        int headerHeight = GameConfig.boxHeight + 2;
        barViewport = GameScreen2.getInstance().sliderVisible ? (int) ScrollList.barWidth : 0;
        // The header strip spans the content cell's width less 12, 8 and the slider width, so it
        // narrows while the bar is visible.
        GraphicsUtil.drawRoundedFrame(10, tabBar.contentY + 2, layout.getCell(2, 1).getWidth() - 12 - 8 - barViewport,
                headerHeight, new int[]{15195580}, true);
        GraphicsUtil.drawText("T\u00ean nh\u00e2n v\u1eadt", 12, tabBar.contentY + 2, 0, 20);
        GraphicsUtil.drawText("C\u1ea5p", GameConfig.SCR_WIDTH >> 1, tabBar.contentY + 2, 0, 17);
        GraphicsUtil.drawText("Ph\u00e1i", GameConfig.SCR_WIDTH - 12 - barViewport, tabBar.contentY + 2, 0, 24);
        // Rows are drawn only once the reply has arrived (listReady) and memberList holds at least
        // one entry.
        if (listReady && GameState.getInstance().memberList != null && !GameState.getInstance().memberList.isEmpty()) {
            drawItemList(graphics, actionCode, GameState.getInstance().memberList, (short) 12, (short) listY, cursorIndex,
                    scrollOffset, visibleRows);
        }
    }

    /**
     * Draws apprenticeList only after listReady is set and when the static count for the selected
     * mentor tab is nonzero.
     */
    private void paintMentor(Graphics graphics) {
        paintTabbedFrame(graphics, "M\u1ed1i quan h\u1ec7 s\u01b0 \u0111\u1ed3");
        mentorTab = tabBar.getSelectedIndex();
        int listY = tabBar.contentY + 8;
        if (listReady && GameState.mentorTabCounts[mentorTab] != 0) {
            drawItemList(graphics, actionCode, apprenticeList, (short) 12, (short) listY, cursorIndex, scrollOffset,
                    visibleRows);
        }
    }

    /**
     * Draws a two-column header from Drawable.titleLabels and then the given vector. The right
     * column ends at 6 + (SCR_WIDTH-12) - 6 - barViewport, which is SCR_WIDTH - 12 - barViewport.
     */
    private void paintListItems(Graphics graphics, Vector vector) {
        paintHeaderPanel(graphics, "Th\u01b0");
        int listY = 38 + GameConfig.boxHeight + 4;
        barViewport = GameScreen2.getInstance().sliderVisible ? (int) ScrollList.barWidth : 0;
        GraphicsUtil.drawRoundedFrame(8, 39, GameConfig.SCR_WIDTH - 12 - 4 - barViewport, GameConfig.boxHeight + 4,
                new int[]{15195580}, true);
        GraphicsUtil.drawText(Drawable.titleLabels[0], 12, 41, 0, 20);
        GraphicsUtil.drawText(Drawable.titleLabels[1], 6 + (GameConfig.SCR_WIDTH - 12) - 6 - barViewport, 41, 0, 24);
        drawItemList(graphics, actionCode, vector, (short) 12, (short) listY, cursorIndex, scrollOffset, visibleRows);
        int barX = 6 + (GameConfig.SCR_WIDTH - 12) - (ScrollList.barWidth >> 1);
        int barTop = 38;
        int barHeight = GameConfig.SCR_HEIGHT - 38 - 31;
    }

    /**
     * Only a relationType above 0 builds the info panel and profile text; otherwise just the
     * layout and commands are set. paintPartner depends on the box fields and profileView set
     * here.
     */
    public void initPartner() {
        createLayout();
        if (GameState.getInstance().relationType > 0) {
            String[] info = {GameState.getInstance().partner.name,
                    new StringBuffer().append("").append(GameState.getInstance().partner.level).toString(),
                    NameTable.getClassName(GameState.getInstance().partner.classId),
                    GameState.getInstance().partner.race == 1 ? "Long T\u1ed9c" : "Ma T\u1ed9c",
                    GameState.getInstance().partner.title};
            partnerBoxX = 16;
            partnerBoxY = 46;
            partnerBoxWidth = (short) ((GameConfig.SCR_WIDTH >> 1) - GameConfig.edgeMargin - partnerBoxX - 4);
            // The box height is 113 whenever infoHeight is under 105, and otherwise infoHeight +
            // 8; infoHeight 120 gives 128.
            partnerBoxHeight = (short) (105 > FramePainter.getInstance().infoHeight ? 113
                    : FramePainter.getInstance().infoHeight + 8);
            // The labelled info block starts 2 pixels right of the portrait box and 2 below its
            // top.
            FramePainter.getInstance().layoutInfo(Drawable.partnerLabels, info, partnerBoxX + partnerBoxWidth + 2,
                    partnerBoxY + 2);
            // Height left under the box after the 38-pixel title, 31-pixel bottom bar, 12-pixel
            // margin and a 4-pixel gap; SCR_HEIGHT 320 with a 113-high box gives 122.
            profileBoxHeight = GameConfig.SCR_HEIGHT - 38 - 31 - 12 - partnerBoxHeight - 4;
            int textY = partnerBoxY + partnerBoxHeight + 4;
            // buildPartnerInfo always returns true, so profileView is always created on this path.
            if (buildPartnerInfo()) {
                profileView = new ScrollList(profileText, layout.getCell(2, 1).getX() + 12 + 4, textY,
                        layout.getCell(2, 1).getWidth() - 24, profileBoxHeight, 8142636, (byte) 0);
            }
        }
        setCommands(1, 4, 2);
    }

    /**
     * Builds four lines, each a label from Drawable.partnerInfoLabels followed by the partner's
     * matching detail and a newline, and stores the result in profileText. It is also called on
     * every paintPartner frame, but that rebuilt text is not handed to profileView.
     */
    private boolean buildPartnerInfo() {
        StringBuffer buffer = new StringBuffer();
        buffer.append(Drawable.partnerInfoLabels[0]);
        buffer.append(GameState.getInstance().partner.firstDetail);
        buffer.append("\n");
        buffer.append(Drawable.partnerInfoLabels[1]);
        buffer.append(GameState.getInstance().partner.secondDetail);
        buffer.append("\n");
        buffer.append(Drawable.partnerInfoLabels[2]);
        buffer.append(GameState.getInstance().partner.thirdDetail);
        buffer.append("\n");
        buffer.append(Drawable.partnerInfoLabels[3]);
        buffer.append(GameState.getInstance().partner.fourthDetail);
        buffer.append("\n");
        profileText = buffer.toString();
        return true;
    }

    /**
     * The title depends on relationType being 1 or not. The body needs relationType above 0 and an
     * earlier initPartner call for the box fields and profileView.
     */
    private void paintPartner(Graphics graphics) {
        if (GameState.getInstance().relationType == 1) {
            relationTitle = "Th\u00f4ng tin t\u00ecnh y\u00eau";
        } else {
            relationTitle = "Quan h\u1ecd h\u00f4n nh\u00e2n";
        }
        GameScreen2.getInstance().drawHeader(graphics, relationTitle);
        if (GameState.getInstance().relationType > 0) {
            GraphicsUtil.drawRoundedFrame(partnerBoxX, partnerBoxY, partnerBoxWidth, partnerBoxHeight,
                    new int[]{11301955, 14995858}, true);
            // The portrait is centred horizontally and placed at three quarters of the box height;
            // height 113 gives 56 + 28 = 84 pixels below the box top.
            GameState.getInstance().partner.paint(graphics, partnerBoxX + (partnerBoxWidth >> 1),
                    partnerBoxY + ((partnerBoxHeight >> 1) + (partnerBoxHeight >> 2)));
            FramePainter.getInstance().paintInfo(graphics);
            int boxX = layout.getCell(2, 1).getX() + 12;
            int boxWidth = layout.getCell(2, 1).getWidth() - 24;
            GraphicsUtil.drawRoundedFrame(boxX, partnerBoxY + partnerBoxHeight + 2, boxWidth, profileBoxHeight,
                    new int[]{12026667, 14995858, 14995858, 16642234}, true);
            if (buildPartnerInfo()) {
                profileView.paint(graphics);
            }
        }
    }

    /**
     * Draws the title, the tab bar and the content panel from the tabs' contentY down to 31 pixels
     * above the screen bottom, then a progress bar at the panel's right edge.
     */
    public void paintTabbedFrame(Graphics graphics, String title) {
        FramePainter.getInstance().setBackgroundColor(13866046);
        FramePainter.getInstance().drawTitle(graphics, title, 9263661, Drawable.titleWidth, 0, Drawable.titleHeight, 30);
        tabBar.paint(graphics);
        FramePainter.getInstance().drawPanel(layout.getCell(2, 1).getX(), tabBar.contentY, layout.getCell(2, 1).getWidth(),
                GameConfig.SCR_HEIGHT - tabBar.contentY - 31, new int[]{8142636, 14995858, 16314576});
        // With actionCode -7 and sub-tab 0, 1 or 2, the frame is drawn without the progress bar.
        if (actionCode == -7 && (subTab == 0 || subTab == 1 || subTab == 2)) {
            return;
        }
        int barX = layout.getCell(2, 1).getX() + layout.getCell(2, 1).getWidth() - ScrollList.barWidth - 2;
        int top = tabBar.contentY;
        int height = GameConfig.SCR_HEIGHT - tabBar.contentY - 31;
        GameScreen2.getInstance().drawProgressBar(graphics, barX, top, top + height, visibleRows, itemCount2,
                getSelectedRow(), false);
    }

    /**
     * Same frame as paintTabbedFrame but without tabs: a full-width panel from y 38 to 31 pixels
     * above the bottom, with the bar centred on x SCR_WIDTH - 6 less half the bar width.
     */
    public void paintHeaderPanel(Graphics graphics, String title) {
        FramePainter.getInstance().setBackgroundColor(13866046);
        int x = 0;
        int y = 38;
        short width = GameConfig.SCR_WIDTH;
        int height = GameConfig.SCR_HEIGHT - y - 31;
        FramePainter.getInstance().drawTitle(graphics, title, 9263661, Drawable.titleWidth, 0, Drawable.titleHeight, 30);
        FramePainter.getInstance().drawPanel(x, y, width, height, new int[]{8142636, 14995858, 16314576});
        int barX = 6 + (GameConfig.SCR_WIDTH - 12) - (ScrollList.barWidth >> 1);
        int barTop = 38;
        int barHeight = GameConfig.SCR_HEIGHT - 38 - 31;
        // For actionCode -86 the bar counts scroll positions, not rows: window 1 out of itemCount2
        // - visibleRows + 1, so 20 items with 8 visible give 13 positions.
        if (actionCode == -86) {
            GameScreen2.getInstance().drawProgressBar(graphics, barX, barTop, barTop + barHeight, 1,
                    itemCount2 - visibleRows + 1, getSelectedRow(), false);
        } else {
            GameScreen2.getInstance().drawProgressBar(graphics, barX, barTop, barTop + barHeight, visibleRows, itemCount2,
                    getSelectedRow(), false);
        }
    }

    /**
     * A one-row grid over the whole screen with four columns; the screens take cell (2,1) for the
     * x and width of their content panel.
     */
    private void createLayout() {
        layout = new GridLayout((short) 0, (short) 0, GameConfig.SCR_WIDTH, GameConfig.SCR_HEIGHT, (short) 4, (short) 1,
                new short[]{10, 12, 66, 12}, new short[]{100});
    }

    /**
     * Acts only when the tab bar selection differs from friendTab. Tabs 0, 1 and 2 send request
     * subtypes 1, 2 and 3 and open screens -31, -32 and -33. Any other index only updates
     * friendTab.
     */
    private void updateFriendTab() {
        byte selected = tabBar.getSelectedIndex();
        if (friendTab != selected) {
            friendTab = selected;
            switch (friendTab) {
                case 0:
                    GameScreen2.getInstance().setWaiting(true);
                    NetworkSender.getInstance().send((byte) 1, (byte) 1, "");
                    showScreen((byte) -31, "Danh s\u00e1ch b\u1ea1n b\u00e8");
                    break;
                case 1:
                    GameScreen2.getInstance().setWaiting(true);
                    NetworkSender.getInstance().send((byte) 1, (byte) 2, "");
                    showScreen((byte) -32, "Danh s\u00e1ch \u0111en");
                    break;
                case 2:
                    GameScreen2.getInstance().setWaiting(true);
                    NetworkSender.getInstance().send((byte) 1, (byte) 3, "");
                    showScreen((byte) -33, "Mu\u1ed1n");
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Names are limited to half the screen width less margins. Offline members are drawn in the
     * dimmed colour, with "-- " for level and "--" for class; the class name is looked up only for
     * online members. Both actionCode branches produce the same three columns.
     */
    public void drawFriendRow(Graphics graphics, Member member, short x, short y, short index, short selected) {
        int nameWidth = (GameConfig.SCR_WIDTH >> 1) - 12 - GameConfig.edgeMargin;
        barViewport = GameScreen2.getInstance().sliderVisible ? (int) ScrollList.barWidth : 0;
        TextRenderer.drawAlignedText(member.name, x, y, nameWidth, member.online ? 0 : 12697792, 1, selected == index);
        if (actionCode == -48) {
            GraphicsUtil.drawText(new StringBuffer().append("")
                    .append(member.online ? new StringBuffer().append("").append(member.level).toString() : "-- ")
                    .toString(), GameConfig.SCR_WIDTH >> 1, y, member.online ? 0 : 12697792, 17);
            String className = "";
            if (member.online) {
                className = NameTable.getClassName(member.classId);
            }
            GraphicsUtil.drawText(member.online ? className : "--", GameConfig.SCR_WIDTH - 12 - barViewport, y,
                    member.online ? 0 : 12697792, 24);
        } else {
            GraphicsUtil.drawText(new StringBuffer().append("")
                    .append(member.online ? new StringBuffer().append("").append(member.level).toString() : "-- ")
                    .toString(), GameConfig.SCR_WIDTH >> 1, y, member.online ? 0 : 12697792, 17);
            String className = "";
            if (member.online) {
                className = NameTable.getClassName(member.classId);
            }
            GraphicsUtil.drawText(member.online ? className : "--", GameConfig.SCR_WIDTH - 12 - barViewport, y,
                    member.online ? 0 : 12697792, 24);
        }
    }

    /**
     * Example: SCR_HEIGHT 320 and boxHeight 16 give (320-38-31-12-16+4)/16 = 227/16 = 14 visible
     * rows. A null or empty vector leaves itemCount2 at 0, and the same commands are set in both
     * cases.
     */
    private void initMailList(Vector vector) {
        resetList();
        if (vector != null && !vector.isEmpty()) {
            itemCount2 = (short) vector.size();
            visibleRows = (byte) ((GameConfig.SCR_HEIGHT - 38 - 31 - 12 - GameConfig.boxHeight + 4) / GameConfig.boxHeight);
            initScroll(itemCount2, getSelectedRow(), (short) visibleRows);
            setCommands(1, 4, 2);
        } else {
            itemCount2 = 0;
            setCommands(1, 4, 2);
        }
    }

    /**
     * Three columns match drawGuildMemberRow: name on the left, level centred, role right-aligned
     * before the slider; the list starts 1 pixel lower than on the mail screen.
     */
    private void paintGuild(Graphics graphics) {
        paintHeaderPanel(graphics, "Bang");
        int listY = 38 + GameConfig.boxHeight + 4;
        barViewport = GameScreen2.getInstance().sliderVisible ? (int) ScrollList.barWidth : 0;
        GraphicsUtil.drawRoundedFrame(8, 39, GameConfig.SCR_WIDTH - 12 - 4 - barViewport, GameConfig.boxHeight + 4,
                new int[]{15195580}, true);
        GraphicsUtil.drawText("Vai tr\u00f2", 12, 41, 0, 20);
        GraphicsUtil.drawText("C\u1ea5p", GameConfig.SCR_WIDTH >> 1, 41, 0, 17);
        GraphicsUtil.drawText("V\u1ecb tr\u00ed", 6 + (GameConfig.SCR_WIDTH - 12) - 6 - barViewport, 41, 0, 24);
        drawItemList(graphics, actionCode, GameState.getInstance().memberList, (short) 12, (short) (listY + 1), cursorIndex,
                scrollOffset, visibleRows);
    }

    /**
     * Role 3 and role 2 get their own colours while online; any offline member uses dimColors[0]
     * whatever the role. The same colour is used for name, level and role text.
     */
    private void drawGuildMemberRow(Graphics graphics, Member member, short x, short y, short index, short selected) {
        barViewport = GameScreen2.getInstance().sliderVisible ? (int) ScrollList.barWidth : 0;
        int left = 0;
        int rightX = 6 + (GameConfig.SCR_WIDTH - 12) - 6 - barViewport;
        int nameWidth = (GameConfig.SCR_WIDTH >> 1) - 12 - GameConfig.edgeMargin;
        String roleName = getInstance().getRoleName(member);
        int color;
        if (member.role == 3) {
            color = member.online ? 15550986 : GameConfig.dimColors[0];
        } else if (member.role == 2) {
            color = member.online ? 15571968 : GameConfig.dimColors[0];
        } else {
            color = member.online ? 0 : GameConfig.dimColors[0];
        }
        TextRenderer.drawAlignedText(member.name, x, y, nameWidth, color, 1, selected == index);
        GraphicsUtil.drawText(new StringBuffer().append("")
                .append(member.online ? new StringBuffer().append("").append(member.level).toString() : "-- ")
                .toString(), GameConfig.SCR_WIDTH >> 1, y, color, 17);
        GraphicsUtil.drawText(roleName, rightX, y, color, 24);
    }

    /**
     * index is a decimal position: it selects the rankCategories entry, whose element [1] prefixes
     * the header and element [0] is the category id. The same index then selects the category's
     * rankTypes entry, whose [2] is the request type and [0] the type id. A non-numeric index
     * throws NumberFormatException. rankCategory and rankIndex are kept so onRankingLoaded can
     * find that entry again.
     */
    private void openRanking(String index) {
        resetList();
        headerText = new StringBuffer()
                .append(((String[]) GameState.getInstance().rankCategories.elementAt(Integer.parseInt(index)))[1])
                .append("B\u1ea3ng x\u1ebfp h\u1ea1ng").toString();
        byte categoryId = Byte.parseByte(
                ((String[]) GameState.getInstance().rankCategories.elementAt(Integer.parseInt(index)))[0]);
        rankCategory = categoryId;
        rankIndex = Byte.parseByte(index);
        Vector types = (Vector) GameState.getInstance().rankTypes.get(new Integer(categoryId));
        byte requestType = Byte.parseByte(((String[]) types.elementAt(Integer.parseInt(index)))[2]);
        byte typeId = Byte.parseByte(((String[]) types.elementAt(Integer.parseInt(index)))[0]);
        rankTypeId = typeId;
        GameScreen2.getInstance().setWaiting(true);
        NetworkSender.getInstance().sendRankRequest((byte) 1, requestType, typeId, (byte) 0, (byte) 0);
    }

    /**
     * Needs both rankHeaders and rankEntries from the reply. Element [3] of the stored rank type
     * chooses the middle command: 1 gives command 4, anything else gives 100, the same command
     * used when data is missing.
     */
    public void onRankingLoaded() {
        if (GameState.getInstance().rankHeaders != null && GameState.getInstance().rankEntries != null) {
            itemCount2 = (short) GameState.getInstance().rankEntries.size();
            visibleRows = (byte) ((GameConfig.SCR_HEIGHT - 38 - 31 - 12 - GameConfig.boxHeight + 4) / GameConfig.boxHeight);
            if (Byte.parseByte(((String[]) ((Vector) GameState.getInstance().rankTypes.get(new Integer(rankCategory)))
                    .elementAt(rankIndex))[3]) == 1) {
                setCommands(1, 4, 2);
            } else {
                setCommands(1, 100, 2);
            }
        } else {
            itemCount2 = 0;
            setCommands(1, 100, 2);
        }
    }

    /**
     * Columns take 1/8, 3/8, 1/4 and 1/4 of the table width; with SCR_WIDTH 240 and no slider the
     * table is 220 wide, giving 27, 82, 55 and 55.
     */
    private void paintRanking(Graphics graphics) {
        paintHeaderPanel(graphics, headerText);
        barViewport = GameScreen2.getInstance().sliderVisible ? (int) ScrollList.barWidth : 0;
        int tableWidth = GameConfig.SCR_WIDTH - 12 - 4 - barViewport - 4;
        rankIndexWidth = tableWidth / 8;
        rankNameWidth = tableWidth * 3 / 8;
        rankInfoWidth = tableWidth / 4;
        rankValueWidth = tableWidth / 4;
        int listY = 38 + GameConfig.boxHeight + 4;
        if (GameState.getInstance().rankHeaders != null) {
            GraphicsUtil.drawRoundedFrame(8, 39, GameConfig.SCR_WIDTH - 12 - 4 - barViewport, GameConfig.boxHeight + 4,
                    new int[]{15195580}, true);
            GraphicsUtil.drawText(GameState.getInstance().rankHeaders[0], 12 + (rankIndexWidth >> 1), 41, 0, 17);
            GraphicsUtil.drawText(GameState.getInstance().rankHeaders[1], 12 + rankIndexWidth + 1, 41, 0, 20);
            GraphicsUtil.drawText(GameState.getInstance().rankHeaders[2], 12 + rankIndexWidth + rankNameWidth, 41, 0, 20);
            // The last header is right-aligned at the end of all four columns: 12+27+82+55+55 =
            // 231 in the example above.
            GraphicsUtil.drawText(GameState.getInstance().rankHeaders[3],
                    12 + rankIndexWidth + rankNameWidth + rankInfoWidth + rankValueWidth, 41, 0, 24);
        }
        if (GameState.getInstance().rankEntries != null) {
            drawItemList(graphics, actionCode, GameState.getInstance().rankEntries, (short) 12, (short) (listY + 1),
                    cursorIndex, scrollOffset, visibleRows);
        }
    }
}
