/*
 * Drives a four-tab data screen and its option, sort and action helpers. initScreen sets up the
 * tab strip and the first tab's layout. relayout re-runs the layout for whichever tab is active,
 * and drawContent paints that tab, reading the tab again from cursor on every frame. Most
 * positions come from GameConfig.hitPoints, GameConfig.manaPoints, GameConfig.fontHeight,
 * cursor.tabRight and the (2,1) cell of bounds, so cursor.setup and bounds must be ready before
 * any layout runs. Shared data lives outside the class in GameState.getInstance() (currentView,
 * entryList, pendingItems) and BattleUnit.instance. The mode byte decides which helpers act at
 * all.
 */
package unnamed;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * Implements GameScene; the mode and state bytes set from outside decide whether the scroll and
 * sort helpers below change anything.
 */
public class BattleUi implements GameScene {

    public boolean enabled = false;
    public boolean isBusy;

    /** Row/menu/screen labels. */
    public final String L_PRIVATE_CHAT = "Trò chuyện riêng tư";
    public final String L_INVITE = "Đội mời";
    public final String L_BLACKLIST = "Danh sách đen";
    public final String L_SET_LOVER = "Đặt người yêu";
    public final String L_DISENGAGE = "Disengage";
    public final String L_LEAVE_TEAM = "Rời khỏi đội";
    public final String L_APPOINT_ASSIST = "Trợ lý bổ nhiệm";
    public final String L_REMOVE_ASSIST = "Hủy trợ lý";
    public final String L_PROMOTE = "Chuyển đội trưởng";
    public final String L_REMOVE_PLAYER = "Xóa người chơi";
    public final String L_CHAT = "Trò chuyện";
    public final String L_SEND_MSG = "Gửi tin nhắn";
    public final String L_DELETE_INFO = "Xóa thông tin";
    public final String L_REPLY = "Trả lời";
    public final String L_ACCEPT_QUEST = "Chấp nhận nhiệm vụ";
    public final String L_SOCKET = "Khảm nạm";
    public final String L_BUY = "Mua hàng";

    /** Index of the currently highlighted list row. */
    public short selectedIndex;
    /**
     * Passed to drawList as its scroll offset; drawContent sets it to 0 on every call, before the
     * records tab is drawn.
     */
    public short scrolledUp;
    /** Number of text rows visible on screen. */
    public byte fontRows;
    /**
     * Set true by layoutDataView when GameConfig.manaPoints is under 290, and it switches tab 0 to
     * the side-by-side layout and painting.
     */
    private boolean compact = false;
    public byte state;
    /**
     * Compared with -44 by the scroll helpers and with 10 and 36 to 39 by the sort methods; those
     * last five are the codes that performAction and promptAction pass to openScreen.
     */
    public byte mode;
    /**
     * updateScrollDirection only picks a new direction when timer is at most 0, unless state is 0
     * or lines is set; resetScrollTimer puts it back to 0.
     */
    private int timer;
    private short scrollOffset;
    public byte scrollDirection;
    /**
     * Which of the ten option slots, 0 to 9, moveCursorUp and moveCursorDown change.
     */
    private byte optionSelected;
    /** Last measured width of the scroll indicator. */
    public int menuItemWidth;
    public String[] itemLabels;
    private String currentText = "";
    public String[] lines;
    public short itemCount3;
    /**
     * One-based copy of the ten option indices, rewritten by updateCursorPositions; it must hold
     * at least ten entries before any cursor move, since indices 0 to 9 are written.
     */
    private byte[] optionIDs;
    /**
     * The ten option fields are zero-based indices into UiStrings arrays, except the ninth, which
     * moves in steps of 2 between 2 and 6.
     */
    private byte optionOfSecondOptions;
    private byte optionOfSeventhOptions;
    private byte optionOfEightOptions;
    private byte optionOfThirdOptions;
    private byte optionOfForthOptions;
    private byte optionOfFifthOptions;
    private byte optionOfFirstOptions;
    private byte optionOfSixthOptions;
    private byte optionOfNineOptions;
    private byte optionOfTenthOptions;
    public byte menuState;
    /**
     * The text given to every ScrollList that the layout methods create.
     */
    private String detailText2;
    /**
     * Chooses the branch in performAction (0 to 4); applyMembership also checks it for 4.
     */
    public byte actionIndex;
    /**
     * Tab strip whose tabRight is the y that tab content is laid out from, and whose selected
     * index drives activeTab while painting.
     */
    public TabStrip cursor = new TabStrip();
    public ScrollList descriptionView;
    private String[] campaignLines;
    /** Selected tab of the data screen. */
    public byte activeTab;
    /**
     * Static and shared by all instances; performAction reads entries 0, 1, 3 and 4, so it needs
     * at least five labels.
     */
    public static String[] actionNames;
    public BagPanel menuPanel;
    /**
     * Together with actionIndex 4, makes applyMembership choose setRgb(1, 0, 2) instead of
     * setRgb(1, 4, 2).
     */
    private boolean awaitingItemChoice;
    /**
     * Its (2,1) cell gives the x and width of the content area; the layouts inset that width by 12
     * on each side.
     */
    private PanelGrid bounds;
    /**
     * The image, panel and title fields below are written only by layoutStandard and
     * layoutExpanded.
     */
    private short imgX1;
    private short imgY1;
    private short imgX2;
    private short imgY2;
    private short imgWidth;
    private short panelHeight;
    private short panelY;
    private short titleX;
    private short titleY;
    /**
     * Value column handed to UiRenderer.setItems beside InfoArrays.characterLabels.
     */
    private String[] infoLines;
    private int screenWidth;
    /**
     * The portrait box of tab 0; its right edge infoX + infoW is where the info table and, in
     * compact mode, the description start.
     */
    private short infoX;
    private short infoY;
    private short infoW;
    private short infoH;
    /**
     * Row counts copied from the main and extra stat tables by buildEntries.
     */
    private byte firstListCount;
    private byte secondListCount;
    /**
     * Top y of the records rows: tabRight + fontHeight + 4, the same value drawContent uses as
     * top2.
     */
    private int contentHeight2;
    private short imgX3;

    /** Picks the scroll direction for the pending-item list. */
    private void updateScrollDirection() {
        switch (mode) {

            case -44:
                if (GameState.getInstance().pendingItems == null) {
                    break;
                }
                // Any one of the three tests lets the update through, so a positive timer blocks
                // it only when state is non-zero and lines is null.
                if (state == 0 || lines != null || timer <= 0) {
                    if (scrollOffset < 0) {
                        scrollDirection = -4;
                    } else if (scrollOffset >= 2) {
                        scrollDirection = 2;
                    } else {
                        scrollDirection = 0;
                    }
                }
                break;
        }
    }

    /** Resets the scroll timer. */
    private void resetScrollTimer() {
        // Under the same mode and pending-item guard, sets direction 4 and zeroes timer, which
        // lets the next updateScrollDirection act even when state and lines would block it.
        switch (mode) {

            case -44:
                if (GameState.getInstance().pendingItems == null) {
                    break;
                }
                if (state == 0 || lines != null) {
                    scrollDirection = 4;
                    timer = 0;
                }

                break;
        }
    }

    /** Does nothing in any mode. */
    private void clearSelection() {
        switch (mode) {
            default:
                return;
        }
    }

    /** Maps the current view's state to a row count and reapplies it. */
    public void sortAscending() {
        // Maps currentView.stateIndex 1, 2, 3, 4 to row counts 4, 3, 1, 2; for example stateIndex
        // 2 gives 3. Any other stateIndex leaves the static BagPanel.rowCount as it was, and the
        // view is reapplied with it anyway.
        switch (mode) {
            case 10:
            case 36:
            case 37:
            case 38:
            case 39:
                if (GameState.getInstance().currentView == null) {
                    break;
                }
                switch (GameState.getInstance().currentView.stateIndex) {
                    case 1:
                        BagPanel.rowCount = 4;
                        break;
                    case 2:
                        BagPanel.rowCount = 3;
                        break;
                    case 3:
                        BagPanel.rowCount = 1;
                        break;
                    case 4:
                        BagPanel.rowCount = 2;
                        break;
                }
                // BagPanel.rowCount is static, so the new count is seen by every BagPanel, not
                // only this view.
                GameState.getInstance().currentView.applyState((byte) 0, (byte) BagPanel.rowCount, (byte) 1);
                break;
        }
    }

    /** Maps the current view's state to the opposite row count and reapplies it. */
    public void sortDescending() {
        // The inverse pairing of sortAscending: stateIndex 1, 2, 3, 4 map to 3, 4, 2, 1, so
        // stateIndex 1 gives 3 here but 4 in sortAscending.
        switch (mode) {
            case 10:
            case 36:
            case 37:
            case 38:
            case 39:
                if (GameState.getInstance().currentView == null) {
                    break;
                }
                if (GameState.getInstance().currentView == null) {
                    break;
                }
                switch (GameState.getInstance().currentView.stateIndex) {
                    case 1:
                        BagPanel.rowCount = 3;
                        break;
                    case 2:
                        BagPanel.rowCount = 4;
                        break;
                    case 3:
                        BagPanel.rowCount = 2;
                        break;
                    case 4:
                        BagPanel.rowCount = 1;
                        break;
                }
                GameState.getInstance().currentView.applyState((byte) 0, (byte) BagPanel.rowCount, (byte) 1);
                break;
        }
    }

    /** Does nothing in any mode. */
    private void clearHighlight() {
        switch (mode) {
            default:
                return;
        }
    }

    /** Steps the selected option back, wrapping around. */
    private void moveCursorUp() {
        // Each slot counts down and wraps from 0 to the last index of its UiStrings array; with a
        // three-entry displayModes, slot 0 goes 0 to 2.
        switch (optionSelected) {
            case 0:
                if (optionOfFirstOptions > 0) {
                    optionOfFirstOptions--;
                } else {
                    optionOfFirstOptions = (byte) (UiStrings.displayModes.length - 1);
                }
                break;
            case 1:
                if (optionOfSecondOptions > 0) {
                    optionOfSecondOptions--;
                } else {
                    optionOfSecondOptions = (byte) (UiStrings.openCloseLabels.length - 1);
                }
                break;
            case 2:
                if (optionOfThirdOptions > 0) {
                    optionOfThirdOptions--;
                } else {
                    optionOfThirdOptions = (byte) (UiStrings.openCloseLabels.length - 1);
                }
                break;
            case 3:
                if (optionOfForthOptions > 0) {
                    optionOfForthOptions--;
                } else {
                    optionOfForthOptions = (byte) (UiStrings.openCloseLabels.length - 1);
                }
                break;
            case 4:
                if (optionOfFifthOptions > 0) {
                    optionOfFifthOptions--;
                } else {
                    optionOfFifthOptions = (byte) (UiStrings.openCloseLabels.length - 1);
                }
                break;
            case 5:
                if (optionOfSixthOptions > 0) {
                    optionOfSixthOptions--;
                } else {
                    optionOfSixthOptions = (byte) (UiStrings.columnNames.length - 1);
                }
                break;
            case 6:
                if (optionOfSeventhOptions > 0) {
                    optionOfSeventhOptions--;
                } else {
                    optionOfSeventhOptions = (byte) (UiStrings.openCloseLabels.length - 1);
                }
                break;
            case 7:
                if (optionOfEightOptions > 0) {
                    optionOfEightOptions--;
                } else {
                    optionOfEightOptions = (byte) (UiStrings.openCloseLabels.length - 1);
                }
                break;
            case 8:
                // Slot 8 does not wrap: it goes 6, 4, 2 and then stays at 2.
                if (optionOfNineOptions > 2) {
                    optionOfNineOptions -= 2;
                } else {
                    optionOfNineOptions = 2;
                }
                break;
            case 9:
                if (optionOfTenthOptions > 0) {
                    optionOfTenthOptions--;
                } else {
                    optionOfTenthOptions = (byte) (UiStrings.openCloseLabels.length - 1);
                }
                break;
        }
        // Rebuilds optionIDs so that it always matches the option fields after a move.
        updateCursorPositions();

    }

    /**
     * Slots 0, 1 and 5 to 7 and 9 count up and wrap past the last index back to 0; slot 8 climbs
     * by 2 and is capped at 6.
     */
    private void moveCursorDown() {
        switch (optionSelected) {
            case 0:
                optionOfFirstOptions++;
                if (optionOfFirstOptions > UiStrings.displayModes.length - 1) {
                    optionOfFirstOptions = 0;
                }
                break;
            case 1:
                optionOfSecondOptions++;
                if (optionOfSecondOptions > UiStrings.openCloseLabels.length - 1) {
                    optionOfSecondOptions = 0;
                }
                break;
            case 2:
                if (optionOfThirdOptions > 0) {
                    optionOfThirdOptions--;
                } else {
                    optionOfThirdOptions = (byte) (UiStrings.openCloseLabels.length - 1);
                }
                break;
            case 3:
                if (optionOfForthOptions > 0) {
                    optionOfForthOptions--;
                } else {
                    optionOfForthOptions = (byte) (UiStrings.openCloseLabels.length - 1);
                }
                break;
            case 4:
                if (optionOfFifthOptions > 0) {
                    optionOfFifthOptions--;
                } else {
                    optionOfFifthOptions = (byte) (UiStrings.openCloseLabels.length - 1);
                }
                break;
            case 5:
                optionOfSixthOptions++;
                if (optionOfSixthOptions > UiStrings.columnNames.length - 1) {
                    optionOfSixthOptions = 0;
                }
                break;
            case 6:
                optionOfSeventhOptions++;
                if (optionOfSeventhOptions > UiStrings.openCloseLabels.length - 1) {
                    optionOfSeventhOptions = 0;
                }
                break;
            case 7:
                optionOfEightOptions++;
                if (optionOfEightOptions > UiStrings.openCloseLabels.length - 1) {
                    optionOfEightOptions = 0;
                }
                break;
            case 8:
                // For example, from 6 the step gives 8, which is clamped back to 6.
                optionOfNineOptions += 2;
                if (optionOfNineOptions > 6) {
                    optionOfNineOptions = 6;
                }
                break;
            case 9:
                optionOfTenthOptions++;
                if (optionOfTenthOptions > UiStrings.openCloseLabels.length - 1) {
                    optionOfTenthOptions = 0;
                }
                break;
        }
        updateCursorPositions();

    }

    /**
     * Stores each option index plus one, in a fixed order unlike the field order: the first option
     * goes to optionIDs[6] and the sixth to optionIDs[7], so option index 0 of the first slot
     * becomes optionIDs[6] = 1.
     */
    private void updateCursorPositions() {
        optionIDs[0] = (byte) (optionOfSecondOptions + 1);
        optionIDs[1] = (byte) (optionOfThirdOptions + 1);
        optionIDs[2] = (byte) (optionOfForthOptions + 1);
        optionIDs[3] = (byte) (optionOfFifthOptions + 1);
        optionIDs[4] = (byte) (optionOfSeventhOptions + 1);
        optionIDs[5] = (byte) (optionOfEightOptions + 1);
        optionIDs[6] = (byte) (optionOfFirstOptions + 1);
        optionIDs[7] = (byte) (optionOfSixthOptions + 1);
        optionIDs[8] = (byte) (optionOfNineOptions + 1);
        optionIDs[9] = (byte) (optionOfTenthOptions + 1);
    }

    /** Sets up the data screen's tabs and the first tab's layout. */
    private void initScreen() {
        // The tab strip is set up before createScrollPane and the width read from bounds, and the
        // tab layout runs after both, because layoutDataView reads cursor.tabRight and bounds.
        menuState = 0;
        activeTab = 0;
        campaignLines = InfoArrays.infoTabLabels;

        cursor.setup((short) 4, (short) 38, (short) InfoArrays.rightMargin, (short) 32,

                campaignLines, activeTab);
        cursor.focused = true;
        createScrollPane();

        // The content width less 12 of inset on each side; a cell 200 wide gives 176.
        screenWidth = bounds.getCell(2, 1).getWidth() - 12 - 12;

        // activeTab was just set to 0, so the first tab's layout always runs here.
        if (activeTab == 0) {
            layoutDataView();
        }
        // Replaces the shared currentView with a new scene from BattleUnit and reapplies it with
        // its own stateIndex, so painting and the sort methods use this scene from now on.
        GameState.getInstance().currentView = BattleUnit.instance.createScene();
        GameState.getInstance().currentView.applyState((byte) 0, GameState.getInstance().currentView.stateIndex, (byte) 1);
        setRgb(1, 100, 2);
    }

    /** Lays out the first tab: info table plus description. */
    private void layoutDataView() {
        // The cursor.tabRight terms in h cancel, leaving manaPoints - tabRight - chatLabelWidth -
        // 151; with 320, 70 and 20 that is 79, and with fontHeight 15 the full layout shows (79 -
        // 4) / 15 = 5 rows.
        clearSelection2();

        // Below 290 the description sits beside the portrait instead of below it; with manaPoints
        // 240, tabRight 70 and fontHeight 15, compact mode gives (240 - 70 - 31 - 15) / 15 = 8
        // rows.
        if (GameConfig.manaPoints < 290)
            compact = true;

        buildTabText((short) 0);

        int h = GameConfig.manaPoints - cursor.tabRight - 31
                - (cursor.tabRight + GameConfig.chatLabelWidth + 110 + 2 - cursor.tabRight) - 6 - 2;

        if (compact) {
            fontRows = (byte) ((GameConfig.manaPoints - cursor.tabRight - 31 - GameConfig.fontHeight) / GameConfig.fontHeight);
        } else {
            fontRows = (byte) ((h - 4) / GameConfig.fontHeight);
        }

        // buildTabText must leave lines non-null, since its length is read here without a check.
        itemCount3 = (short) lines.length;

        infoX = 16;
        infoY = (short) (cursor.tabRight + 8);
        // Half of GameConfig.hitPoints, less chatLabelWidth, infoX and 4; with 240 and 20 the box
        // is 120 - 20 - 16 - 4 = 80 wide.
        infoW = (short) ((GameConfig.hitPoints >> 1) - GameConfig.chatLabelWidth - infoX - 4);
        // A tableHeight under 105 gives 113, otherwise tableHeight + 8, so 120 gives 128.
        // tableHeight is read before the setItems call below, so it comes from the previous call.
        infoH = (short) (105 > UiRenderer.getInstance().tableHeight ? 113 : UiRenderer.getInstance().tableHeight + 8);
        UiRenderer.getInstance().setItems(InfoArrays.characterLabels, infoLines,
                infoX + infoW + 2, infoY + 2);

        // Same value as h; it is used as the height of the description view in the non-compact
        // layout.
        int h2 = GameConfig.manaPoints - cursor.tabRight - 31
                - (cursor.tabRight + GameConfig.chatLabelWidth + 110 + 2 - cursor.tabRight) - 6 - 2;
        int y2 = infoY + infoH;

        // In compact mode the view starts at the portrait's top right and is exactly fontRows rows
        // tall; otherwise it starts 2 pixels below the portrait box and spans the inset content
        // width.
        if (compact) {
            descriptionView = new ScrollList(detailText2,
                    infoX + infoW, infoY, GameConfig.hitPoints - infoX - infoW - 10, fontRows * GameConfig.fontHeight,
                    0x7C3F2C, (byte) 0);

        } else {
            descriptionView = new ScrollList(detailText2,
                    bounds.getCell(2, 1).getX() + 12 + 2,
                    y2 + 2,
                    bounds.getCell(2, 1).getWidth() - 24, h2,
                    0x7C3F2C, (byte) 0);
        }
    }

    /** Lays out the single-column plain-text tab. */
    private void layoutPlainList() {
        // Here the view fills the content area from tabRight + 4 down to manaPoints - 31, and
        // fontRows counts how many whole rows fit in that height.
        clearSelection2();

        buildTabText((short) 1);

        fontRows = (byte) ((GameConfig.manaPoints - cursor.tabRight - 31) / GameConfig.fontHeight);

        itemCount3 = (short) lines.length;

        descriptionView = new ScrollList(detailText2,
                bounds.getCell(2, 1).getX() + 12,
                cursor.tabRight + 6 - 2,
                bounds.getCell(2, 1).getWidth() - 24,
                GameConfig.manaPoints - cursor.tabRight - 31,
                0x7C3F2C, (byte) 0);
        setRgb(1, 100, 2);
    }

    /** Rebuilds the records list and its visible row count. */
    public void reloadEntries() {
        // The count starts at 0, so an empty or missing entryList leaves it at 0 and setRgb is not
        // called.
        clearSelection2();

        itemCount3 = 0;
        buildEntries();
        if (GameState.getInstance().entryList != null && !GameState.getInstance().entryList.isEmpty()) {
            // The byte cast keeps only the low 8 bits, so a list of 200 entries gives -56 and
            // counts as empty for the check below.
            itemCount3 = (short) (byte) GameState.getInstance().entryList.size();
        }
        // The list starts one header row (fontHeight + 4) below the tab strip, and fontRows is how
        // many rows fit between there and manaPoints - 31.
        contentHeight2 = cursor.tabRight + GameConfig.fontHeight + 4;
        fontRows = (byte) ((GameConfig.manaPoints - contentHeight2 - 31) / GameConfig.fontHeight);
        if (itemCount3 > 0) {
            setRgb(1, 7, 2);
        }
    }

    /** Fills the records list from both stat tables and the extra entry. */
    private void buildEntries() {
        // A new Vector is built on every call, so entries from earlier calls never pile up; flags
        // 1, 2 and 3 record whether a record came from the main table, the extra table or the
        // extra count.
        GameState.getInstance().entryList = new Vector();
        if (BattleUnit.instance.nameRows != null
                && !BattleUnit.instance.nameRows.equals("")
                && BattleUnit.instance.valueRows != null) {
            // Row i of valueRows is read for each name row, so valueRows must be at least as long
            // as nameRows; column 0 gives the label, column 1 the description and column 1 of
            // valueRows the value.
            firstListCount = (byte) BattleUnit.instance.nameRows.length;
            for (int i = 0; i < firstListCount; i++) {
                DataRecord body = new DataRecord();
                body.label = BattleUnit.instance.nameRows[i][0];
                body.description = BattleUnit.instance.nameRows[i][1];
                body.value = BattleUnit.instance.valueRows[i][1];
                body.flags = 1;
                GameState.getInstance().entryList.addElement(body);
            }
        }
        if (BattleUnit.instance.extraNameRows != null
                && !BattleUnit.instance.extraNameRows.equals("")
                && BattleUnit.instance.extraValueRows != null) {
            secondListCount = (byte) BattleUnit.instance.extraNameRows.length;
            for (int i = 0; i < secondListCount; i++) {
                DataRecord body = new DataRecord();
                body.label = BattleUnit.instance.extraNameRows[i][0];
                body.description = BattleUnit.instance.extraNameRows[i][1];
                body.value = BattleUnit.instance.extraValueRows[i][1];
                body.flags = 2;
                GameState.getInstance().entryList.addElement(body);
            }
        }
        // The extra record is added only for a positive count, and its description is the label
        // followed directly by the number, e.g. label plus 30.
        if (GameState.getInstance().extraCount > 0) {
            DataRecord body = new DataRecord();
            body.label = GameState.getInstance().expiredTimeLabel;
            body.description = GameState.getInstance().expiredTimeLabel + GameState.getInstance().extraCount;
            body.value = GameState.getInstance().extraCount;
            body.flags = 3;
            GameState.getInstance().entryList.addElement(body);
        }
    }

    /** Lays out the third tab's text view. */
    private void layoutRecords() {
        // relayout calls this for tab 2, and it builds text with index 3.
        buildTabText((short) 3);
        descriptionView = new ScrollList(detailText2,
                bounds.getCell(2, 1).getX() + 12,
                cursor.tabRight + 6 - 2,
                bounds.getCell(2, 1).getWidth() - 24,
                GameConfig.manaPoints - cursor.tabRight - 31,
                0x7C3F2C, (byte) 0);
    }

    /** Paints the data screen's active tab. */
        private void drawContent(Graphics graphics)
        {
                // drawTitledScreen paints first, so every tab's content is drawn over it.
                drawTitledScreen(graphics, "Dữ liệu");
                // The tab is re-read from the cursor on every paint, so a newly selected tab
                // paints with whatever its layout last built until relayout runs.
                this.activeTab = this.cursor.getSelectedIndex();
                int borderX = bounds.getCell(2, 1).getX() + 12;
                int borderW = bounds.getCell(2, 1).getWidth() - 24;
                this.scrolledUp = 0;

                if (this.activeTab == 0)
                {
                        UiRenderer.getInstance().drawPanel(bounds.getCell(2, 1).getX(), this.cursor.tabRight, bounds.getCell(2, 1).getWidth(), GameConfig.manaPoints - this.cursor.tabRight - 31, new int[]
                        {
                                0x7C3F2C,
                                0xE4D192,
                                0xF8F0D0
                        });
                        GraphicsUtil.drawBorder(this.infoX, this.infoY, this.infoW, this.infoH, new int[]
                                {
                                        0xAC7443,
                                        0xE4D192
                                }, true);

                        // The portrait is centred across the box and placed at three quarters of
                        // its height; with infoH 113 that is 56 + 28 = 84 below infoY.
                        if (BattleUnit.instance.hasPortrait)
                        {
                                GameState.getInstance().currentView.paintAt(graphics, this.infoX + (this.infoW >> 1), this.infoY + ((this.infoH >> 1) + (this.infoH >> 2)));
                        }
                        if (compact) {
                            // Alternating row colours, one band per visible row, drawn before the
                            // text so the text sits on top.
                            for (int i = 0; i < fontRows; i++) {
                                GraphicsUtil.drawBorder(infoX + infoW, infoY + i * GameConfig.fontHeight, GameConfig.hitPoints - infoX - infoW - 10, GameConfig.fontHeight, new int[]{i % 2 == 0 ? 0xF8F0D0 : 0xE7DDBC}, true);
                            }
                            descriptionView.paint(graphics);
                        } else {
                            UiRenderer.getInstance().drawTable(graphics);
                            // This height matches h and h2 from layoutDataView, so the frame lines
                            // up with the description view.
                            GraphicsUtil.drawBorder(borderX,
                                    this.infoY + this.infoH,
                                    borderW,
                                    GameConfig.manaPoints
                                            - this.cursor.tabRight
                                            - 31
                                            - (this.cursor.tabRight + GameConfig.chatLabelWidth
                                            + 110 + 2
                                            - this.cursor.tabRight)
                                            - 6 - 2,
                                    new int[]
                                            {
                                                    0xB7832B,
                                                    0xE4D192,
                                                    0xE4D192,
                                                    0xFDF0BA
                                            }, true);
                            descriptionView.paint(graphics);
                        }
                }
                else if (this.activeTab == 1)
                {
                        int startY = this.cursor.tabRight + 6 - 2;
                        int rowWidth = bounds.getCell(2, 1).getWidth() - 24;
                        UiRenderer.getInstance().drawPanel(bounds.getCell(2, 1).getX(), this.cursor.tabRight, bounds.getCell(2, 1).getWidth(), GameConfig.manaPoints - this.cursor.tabRight - 31, new int[]
                        {
                                0x7C3F2C,
                                0xE4D192,
                                0xF8F0D0
                        });
                        // Clipping stops the last striped row from spilling below the panel; the
                        // clip is reset to the full GameConfig.hitPoints by GameConfig.manaPoints
                        // area right after.
                        GraphicsUtil.setClipRect(borderX, startY, rowWidth, GameConfig.manaPoints - this.cursor.tabRight - 31 - 2);

                        for (int x = 0; x < this.fontRows; )
                        {
                                GraphicsUtil.drawBorder(borderX, startY + x * GameConfig.fontHeight, rowWidth, GameConfig.fontHeight, new int[]
                                {
                                        (x % 2 == 0) ? 0xF8F0D0 : 0xE7DDBC
                                }, true);
                                ++x;
                        }
                        GraphicsUtil.setClipRect(0, 0, GameConfig.hitPoints, GameConfig.manaPoints);
                        this.descriptionView.paint(graphics);
                }
                else if (this.activeTab == 2)
                {
                        this.descriptionView.paint(graphics);
                }
                else if (this.activeTab == 3)
                {
                    int left = 12;
                    int top2 = cursor.tabRight + GameConfig.fontHeight + 4;
                    int right = 6 + (GameConfig.hitPoints - 12) - 6 - (GameConfig.chatLabelWidth << 2);

                    // The header and rows are drawn only when there is at least one entry, so an
                    // empty list leaves the tab blank under the title.
                    if (GameState.getInstance().entryList != null && !GameState.getInstance().entryList.isEmpty()) {
                        GraphicsUtil.drawBorder(
                                6,
                                cursor.tabRight + 1,
                                GameConfig.hitPoints - 12,
                                GameConfig.fontHeight + 4,
                                new int[]{0xE7DDBC},
                                true);
                        GraphicsUtil.drawString("Tên", 12, cursor.tabRight + 3, 0, (Graphics.TOP | Graphics.LEFT));


                        // Right-aligned at hitPoints - 12, the same right edge drawEntry uses when
                        // no scroll bar is shown.
                        GraphicsUtil.drawString("Thời lượng", 6 + (GameConfig.hitPoints - 12) - 6, cursor.tabRight + 3, 0, (Graphics.TOP | Graphics.RIGHT));
                        drawList(graphics, mode, GameState.getInstance().entryList, (short) left, (short) top2, selectedIndex,
                                scrolledUp, fontRows);
                    }
                }
        }

    /** Draws one two-column row in the records tab — name on the left,
     * value on the right. */
    public void drawEntry(Graphics graphics, DataRecord body, short number, short row, short y, short lens) {
        // When the progress bar is visible, its width is kept free at the right edge so that
        // values do not sit under the scroll bar.
        if (!GameScreen2.getInstance().progressVisible) {
            menuItemWidth = 0;
        } else {
            menuItemWidth = (int) ScrollList.scrollBarWidth;
        }
        int right = 6 + (GameConfig.hitPoints - 12) - 6 - menuItemWidth;
        String scary = body.label;
        byte color = body.flags;
        int count = body.value;

        if (color == 1 || color == 2 || color == 3) {
            // All three record kinds are divided by 1000 with integer division, so 45000 shows as
            // 45 and 999 as 0.
            count /= 1000;
        }
        // The label scrolls within half the inset width, and the last argument is true only when
        // lens equals y.
        TextWrapper.drawMarquee(scary, number, row, (GameConfig.hitPoints - 12) >> 1, 0x8D5A2D, 1, lens == y);

        // Flags 1 to 3 get the suffix label appended straight after the number, with no space.
        GraphicsUtil.drawString("" + count + ((color == 1 || color == 2 || color == 3) ? "Thứ hai" : ""),
                right,
                row,
                0x8D5A2D, (Graphics.TOP | Graphics.RIGHT));
    }

    /** Resets the row counts for a list drawn below the given top. */
    public void setEntries(Vector vector, int n, int n2)
        {
                // Works like reloadEntries but for any vector and a caller-given top n2; a null
                // vector gives a count of 0.
                this.clearSelection2();

                this.itemCount3 = 0;

                if (vector != null)
                {
                        this.itemCount3 = (short)vector.size();
                }
                this.contentHeight2 = n2 + GameConfig.fontHeight + 4;
                this.fontRows = (byte)((GameConfig.manaPoints - this.contentHeight2 - 31) / GameConfig.fontHeight);
        }

    /** Re-runs the layout for the currently visible tab. */
    public void relayout() {
        // Each tab has its own layout, and tab 3 rebuilds its records instead of laying out text.
        if (activeTab == 0) {
            layoutDataView();
        } else if (activeTab == 1) {
            layoutPlainList();
        } else if (activeTab == 2) {
            layoutRecords();
        } else if (activeTab == 3) {
            reloadEntries();
        }
    }

    /** Computes image, title and list positions. */
    private void layoutStandard() {
        // With GameConfig.hitPoints 240 the images sit at x 97, 52 and 168, and the title at x 90.
        panelHeight = 60;
        imgWidth = 23;
        panelHeight = 90;
        panelY = (short) (GameConfig.manaPoints - (GameConfig.fontHeight * 2 + panelHeight + 31));
        imgX1 = (short) ((GameConfig.hitPoints - 46) / 2);
        imgY1 = (short) (GameConfig.fontHeight + 3 + (panelHeight - 54) / 2);
        imgX2 = (short) ((GameConfig.hitPoints - 36) / 2 - 50);
        imgX3 = (short) ((GameConfig.hitPoints + 36) / 2 + 30);
        imgY2 = (short) (GameConfig.fontHeight + 3 + (panelHeight - 84) / 2);
        titleX = (short) ((GameConfig.hitPoints - 57 - 2) / 2);
        titleY = (short) (imgY1 + 54);

        // The list top is 2 * fontHeight + 129, e.g. 159 with fontHeight 15.
        setListBounds((short) (GameConfig.fontHeight * 2 + 3 + panelHeight + 36), panelY);
    }

    /** Same as layoutStandard, with the list placed 15 pixels lower. */
    private void layoutExpanded() {
        panelHeight = 60;
        imgWidth = 23;
        panelHeight = 90;
        panelY = (short) (GameConfig.manaPoints - (GameConfig.fontHeight * 2 + panelHeight + 31));
        imgX1 = (short) ((GameConfig.hitPoints - 46) / 2);
        imgY1 = (short) (GameConfig.fontHeight + 3 + (panelHeight - 54) / 2);
        imgX2 = (short) ((GameConfig.hitPoints - 36) / 2 - 50);
        imgX3 = (short) ((GameConfig.hitPoints + 36) / 2 + 30);
        imgY2 = (short) (GameConfig.fontHeight + 3 + (panelHeight - 84) / 2);
        titleX = (short) ((GameConfig.hitPoints - 57 - 2) / 2);
        titleY = (short) (imgY1 + 54);

        setListBounds((short) (GameConfig.fontHeight * 2 + 3 + panelHeight + 36 + 15), panelY);
    }

    /** Sends the request for the selected action and opens its screen. */
    private void performAction() {
        // Every case first makes the panel visible and sends a request with arguments 1 and 0,
        // then opens a screen with the mode code that the sort methods test; cases 1 to 4 also
        // clear pickedIndex to -1. Labels do not follow the case order: case 1 uses
        // actionNames[4], case 2 uses [3] and case 3 uses [1].
        switch (actionIndex) {
            case 0:
                GameScreen2.getInstance().setPanelVisible(true);
                NetworkSender.getInstance().sendPrimary((byte) 1, (byte) 0, 0);
                openScreen((byte) 10, actionNames[0]);
                break;
            case 1:
                GameState.getInstance().pickedIndex = -1;
                GameScreen2.getInstance().setPanelVisible(true);
                NetworkSender.getInstance().sendSecondary((byte) 1, (byte) 0, 0);
                openScreen((byte) 36, actionNames[4]);
                break;
            case 2:
                GameState.getInstance().pickedIndex = -1;
                GameScreen2.getInstance().setPanelVisible(true);
                NetworkSender.getInstance().sendTertiary((byte) 1, (byte) 0, 0);
                openScreen((byte) 37, actionNames[3]);
                break;
            case 3:
                GameState.getInstance().pickedIndex = -1;
                GameScreen2.getInstance().setPanelVisible(true);
                NetworkSender.getInstance().sendQuaternary((byte) 1, (byte) 0, 0);
                openScreen((byte) 38, actionNames[1]);
                break;
            case 4:
                GameState.getInstance().pickedIndex = -1;
                GameScreen2.getInstance().setPanelVisible(true);
                NetworkSender.getInstance().sendSpecial((byte) 1, (byte) 0, 0, -1, (byte) 0);
                openScreen((byte) 39, "Mặt hàng đặc biệt");
                break;
        }
    }

    /** Opens the screen for the given action without sending a request. */
    private void promptAction(byte action) {
        // Uses the same mode codes and labels as performAction cases 1 to 4; action 0 or any other
        // value opens nothing.
        switch (action) {
            case 1:
                openScreen((byte) 36, actionNames[4]);
                break;
            case 2:
                openScreen((byte) 37, actionNames[3]);
                break;
            case 3:
                openScreen((byte) 38, actionNames[1]);
                break;
            case 4:
                openScreen((byte) 39, "Mặt hàng đặc biệt");
                break;
        }
    }

    /** Chooses the setRgb mode depending on whether the table holds the id. */
    public void applyMembership(Hashtable hashtable, int n) {
        // The id is boxed as an Integer because Hashtable keys are objects; a null table and a
        // missing id both lead to setRgb(1, 100, 2).
        if (hashtable == null) {
            setRgb(1, 100, 2);
            return;
        }
        if (hashtable.get(new Integer(n)) != null) {
            if (awaitingItemChoice && actionIndex == 4) {
                setRgb(1, 0, 2);
            } else {
                setRgb(1, 4, 2);
            }
        } else {
            setRgb(1, 100, 2);
        }
    }

    /** Paints the current view with its text box below. */
    public void paintDetails(Graphics graphics) {
        // currentView must be set before this runs, since its frameIndex is read without a null
        // check.
        UiRenderer.getInstance().drawBackground(0xD3943E);
        GameScreen2.getInstance().drawFrameFor(graphics, GameState.getInstance().currentView.frameIndex);
        menuPanel.render(graphics, GameState.getInstance().currentView);
        int rx = 12;
        // The text box starts at y 157; with manaPoints 320, rh2 is 132, the frame is 120 tall and
        // the text area is given 108.
        int ry2 = 157;
        int rw2 = GameConfig.hitPoints - 2 * rx;
        int rh2 = GameConfig.manaPoints - 31 - ry2;
        GraphicsUtil.drawBorder(rx, ry2, rw2, rh2 - 12, new int[]{0xB7832B, 0xE4D192, 0xE4D192, 0xFDF0BA}, true);
        drawTextRows(graphics, lines, (short) (rx + 12), (short) (ry2 + 6), (short) (rh2 - 24));
    }

    /** Returns false and clears the pending items once they run out. */
    public boolean hasPendingItems() {
        // pendingItems must be non-null on entry. Once it is empty it is set to null and the count
        // is cleared, so a later call must not come before the list is set again.
        if (GameState.getInstance().pendingItems.isEmpty()) {
            itemCount3 = 0;
            GameState.getInstance().pendingItems = null;
            setRgb(1, 100, 2);
            return false;
        }
        return true;
    }
}
