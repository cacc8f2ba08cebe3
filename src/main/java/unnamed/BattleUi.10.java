/*
 * Turns touch and release events into list selections, tab switches, paging and scrolling for the
 * scene's many screens, chosen by the byte field mode. handleInput runs in three stages on every
 * call. A first switch runs for every mode. A second switch runs only when state is not 2 and
 * MenuScreen2 has no instance. Last, it checks the progress scroll bar whenever that bar is
 * visible. Most list branches share one pattern: they turn the tap's y into a row and store it in
 * selectedIndex, and a second tap on the same row calls handleMenuCommand. The branches also share
 * focus flags on cursor, tabBar, sideMenu and activeMenu held in GameState, so touching one
 * control clears the others.
 */
package unnamed;
import java.util.Hashtable;

public class BattleUi implements GameScene {
    public boolean enabled = false;
    public final String addBlackNameLabel = "Th\u00eam t\u00ean m\u00e0u \u0111en";
    public boolean tabsLocked;
    public boolean active;
    public final String nicknameLabel = "Bi\u1ec7t danh:";
    public final String removeItemsLabel = "Lo\u1ea1i b\u1ecf c\u00e1c m\u1ee5c";
    public final String writeMessageLabel = "Vi\u1ebft m\u1ed9t tin nh\u1eafn";
    public final String myPostLabel = "B\u00e0i vi\u1ebft c\u1ee7a t\u00f4i";
    public final String setLoverLabel = "\u0110\u1eb7t ng\u01b0\u1eddi y\u00eau";
    public final String addFriendLabel = "Th\u00eam l\u00e0m b\u1ea1n";
    public final String addMemberLabel = "Th\u00eam th\u00e0nh vi\u00ean";
    public final String leaveGangLabel = "Tho\u00e1t kh\u1ecfi b\u0103ng \u0111\u1ea3ng";
    public final String deleteLabel = "X\u00f3a";
    public final String addLabel = "Th\u00eam";
    public final String viewDetailsLabel = "Xem chi ti\u1ebft";
    public final String addOneFriendLabel = "Th\u00eam m\u1ed9t ng\u01b0\u1eddi b\u1ea1n";
    public final String addEnemyLabel = "Th\u00eam k\u1ebb th\u00f9";
    public final String addBlackNameLabelA = "Th\u00eam t\u00ean m\u00e0u \u0111en";
    public final String addBlackNameLabel2 = "Th\u00eam t\u00ean m\u00e0u \u0111en";
    public final String socketLabel = "Kh\u1ea3m n\u1ea1m";
    public final String viewAttributesLabel = "Xem thu\u1ed9c t\u00ednh";
    public final String buyLabel = "Mua h\u00e0ng";
    /**
     * Row offset within the visible list, computed from the tap's y. A tap that gives the row
     * already stored here runs handleMenuCommand instead of storing it again, so selecting and
     * confirming take two taps on the same row.
     */
    public short selectedIndex;
    /**
     * Caps the height of each list's hit area at min(itemCount3, visibleRows) rows, so taps below
     * the last shown row never produce a row index.
     */
    public byte visibleRows;
    /**
     * When this equals 2, handleInput skips its whole second switch, and only the first switch and
     * the scroll bar check run.
     */
    public byte state;
    /**
     * Picks the branch in both switches of handleInput. Value 61 is matched in both, so one call
     * can update the tab and then test the list below it.
     */
    public byte mode;
    private short menuX;
    /**
     * Reset to 0 in mode 42 both when the tab changes and when a new row is picked.
     */
    private short scrollOffset4;
    /**
     * In mode 60, holds the tapped row plus scrollOffset when scrollOffset is positive; a tap on
     * the row it already holds is ignored.
     */
    private byte cursorFrame;
    private byte scrollOffset;
    /**
     * In mode 60, holds the tapped row index clamped to at most 5.
     */
    private byte fineScroll;
    private String pendingText = "";
    public String[] itemNames;
    /**
     * Item count that most list branches clamp against visibleRows to size the tappable area.
     */
    public short itemCount3;
    /**
     * Set to the new tab index before performAction in updateTabSelection, and set back to 0
     * whenever menuPanel is active.
     */
    public byte actionIndex;
    public int lastKey;
    /**
     * Used as the y of the list's top edge in modes -80, -10 and 1, where row = (tapY - contentX)
     * / fontHeight.
     */
    private short contentX;
    public byte cellHeight;
    public boolean needsRedraw;
    /**
     * Tab control that most modes feed touches to first. Its tabRight value gives the top of the
     * list that sits under it, and its focused flag is cleared when sideMenu, activeMenu or tabBar
     * takes focus.
     */
    public TabBar cursor = new TabBar();
    public ScrollList descriptionView;
    short menuTop;
    /**
     * When nonzero, mode -44 starts its list one text line lower (fontHeight * 2 + 16 instead of
     * fontHeight + 16).
     */
    private byte extraFlag;
    /**
     * Tab index kept in step with cursor. Value 2 switches modes -16, -15 and 61 to 25-pixel rows,
     * and value 3 makes mode -7 show a tappable list instead of descriptionView.
     */
    public byte currentTab2;
    public MenuPanel menuPanel;
    public GridSelector holeSelector;
    /**
     * While true, updateTabSelection leaves menuPanel and cursor alone, so a tab touch cannot
     * start performAction.
     */
    private boolean awaitingItemChoice;
    public byte choiceIndex;
    public int iconIndex;
    private int animTick;
    /**
     * Top of the two-line-per-row list in mode -85; with fontHeight 12, a tap at y 80 gives row
     * (80 - 42) / 24 = 1.
     */
    private int headerHeight2 = 42;
    /**
     * Mode 60's left arrow hit box starts at this x and is arrowPad << 2 = 36 pixels wide; the
     * right box starts at arrowRightX - 18 with the same width.
     */
    short arrowLeftX;
    short arrowRightX;
    /**
     * Top of both arrow hit boxes in mode 60, which are manaPoints - 80 pixels tall.
     */
    short rowsTop;
    /**
     * Added to fontHeight + 5 to give the height of each row in mode 60.
     */
    short rowGap2;
    private short arrowPad = 9;
    /**
     * Used as the list top in mode -7 when currentTab2 is 3.
     */
    private int contentHeight2;
    /**
     * Together with panelTop, anchors the toggle button and the column strip that mode -81
     * hit-tests.
     */
    private int panelLeft;
    private int panelTop;
    public byte[] byteBuffer;
    /**
     * Gets touches in mode -81 only when cursor reports no new selection; a tab change instead
     * drops its focus.
     */
    public GridSelector subSelector;

    /**
     * Only the first matching tap region in each branch acts, because each hit ends the branch
     * with break. consumeTap gets a rectangle as x, y, width, height, and the list branches pass
     * TextWrapper.getPanelBottom() as the width. Every list hit area is 2 pixels shorter than its
     * rows: with visibleRows 5, itemCount3 8 and fontHeight 12, five rows give 60 pixels and the
     * tap area is 58.
     */
    private void handleInput() {
        switch (mode) {
            case -85:
                {
                    int footerTop = GameConfig.manaPoints - GameConfig.fontHeight - 6 - 4;
                    // Splits the pager strip at the bottom: with hitPoints 240, halfWidth is 120,
                    // previous covers x 60 to 120 and next covers x 120 to 180, each 2 *
                    // fontHeight tall.
                    int halfWidth = GameConfig.hitPoints >> 1;
                    // Rows here are two text lines tall, so the height doubles, and the same
                    // factor divides the tap offset below.
                    short listHeight = (short) ((itemCount3 > visibleRows ? (short) visibleRows : itemCount3) * 2 * GameConfig.fontHeight);
                    if (GameScreen2.getInstance().consumeTap(12, headerHeight2, TextWrapper.getPanelBottom(), listHeight - 2)) {
                        // each entry here takes two text lines
                        short row = (short) ((GameScreen2.getInstance().tapY - headerHeight2) / (2 * GameConfig.fontHeight));
                        if (this.selectedIndex == row) {
                            handleMenuCommand();
                            break;
                        }
                        this.selectedIndex = row;
                        break;
                    }
                    if (GameScreen2.getInstance().consumeTap(halfWidth >> 1, GameConfig.manaPoints - 2 * GameConfig.fontHeight, halfWidth >> 1, 2 * GameConfig.fontHeight)) {
                        previousPage();
                        break;
                    }
                    if (GameScreen2.getInstance().consumeTap(halfWidth, GameConfig.manaPoints - 2 * GameConfig.fontHeight, halfWidth >> 1, 2 * GameConfig.fontHeight)) {
                        nextPage();
                    }
                    break;
                }
            case -72:
            case -35:
                handleDialogTouch();
                break;
            case -48:
                {
                    cursor.handleTouch();
                    // Row count comes from GameState.iconRowCounts at iconIndex instead of
                    // itemCount3, and the list starts 8 pixels below cursor.tabRight.
                    short listHeight = (short) ((GameState.iconRowCounts[iconIndex] > visibleRows ? visibleRows : GameState.iconRowCounts[iconIndex]) * GameConfig.fontHeight);
                    if (GameScreen2.getInstance().consumeTap(12, cursor.tabRight + 8, TextWrapper.getPanelBottom(), listHeight - 2)) {
                        short row = (short) ((GameScreen2.getInstance().tapY - cursor.tabRight - 8) / GameConfig.fontHeight);
                        if (this.selectedIndex == row) {
                            handleMenuCommand();
                            break;
                        }
                        this.selectedIndex = row;
                    }
                    break;
                }
            case -43:
                {
                    // Focus here moves among cursor, sideMenu and activeMenu. Each winning branch
                    // marks one as selected, clears the other two, resets the selection and
                    // applies that control's filter: -1 for cursor, 10 for sideMenu and
                    // GameConfig.defaultFilter for activeMenu.
                    short[] bounds = cursor.getBounds();
                    if (GameScreen2.getInstance().consumeTap(bounds[0], bounds[1], bounds[2], bounds[3])) {
                        cursor.handleTouch();
                        if (cursor.focused) {
                            cursor.focused = true;
                            GameState.getInstance().activeMenu.setSelected(false);
                            GameState.getInstance().sideMenu.setSelected(false);
                            resetSelection();
                            applyFilter((byte) -1);
                        }
                        break;
                    }
                    if (GameScreen2.getInstance().consumeTap(GameState.getInstance().sideMenu.x, GameState.getInstance().sideMenu.y, GameState.getInstance().sideMenu.width, GameState.getInstance().sideMenu.height)) {
                        GameState.getInstance().sideMenu.handlePress();
                        if (GameState.getInstance().sideMenu.isOpen()) {
                            GameState.getInstance().sideMenu.setSelected(true);
                            GameState.getInstance().activeMenu.setSelected(false);
                            cursor.focused = false;
                            resetSelection();
                            applyFilter((byte) 10);
                            // A press that also confirms the menu runs the command at once, so one
                            // tap both switches the filter and acts.
                            if (GameState.getInstance().sideMenu.isConfirmed()) {
                                handleMenuCommand();
                            }
                        }
                        break;
                    }
                    if (GameScreen2.getInstance().consumeTap(GameState.getInstance().activeMenu.x, GameState.getInstance().activeMenu.y, GameState.getInstance().activeMenu.width, GameState.getInstance().activeMenu.height)) {
                        GameState.getInstance().activeMenu.handlePress();
                        if (GameState.getInstance().activeMenu.isOpen()) {
                            GameState.getInstance().activeMenu.setSelected(true);
                            GameState.getInstance().sideMenu.setSelected(false);
                            cursor.focused = false;
                            resetSelection();
                            applyFilter(GameConfig.defaultFilter);
                            if (GameState.getInstance().activeMenu.isConfirmed()) {
                                handleMenuCommand();
                            }
                        }
                    }
                    break;
                }
            case -39:
                {
                    // Same focus rotation as mode -43 with tabBar added as a fourth control; the
                    // filter values go through applyEquipFilter instead, as -1 for either tab
                    // control, 2 for sideMenu and 3 for activeMenu. Both bounds arrays are fetched
                    // before any tap is consumed.
                    short[] tabBounds = GameState.getInstance().tabBar.getBounds();
                    short[] cursorBounds = cursor.getBounds();
                    if (GameScreen2.getInstance().consumeTap(tabBounds[0], tabBounds[1], tabBounds[2], tabBounds[3])) {
                        GameState.getInstance().tabBar.handleTouch();
                        if (GameState.getInstance().tabBar.focused) {
                            GameState.getInstance().tabBar.focused = true;
                            GameState.getInstance().activeMenu.setSelected(false);
                            GameState.getInstance().sideMenu.setSelected(false);
                            cursor.focused = false;
                            applyEquipFilter((byte) -1);
                        }
                        break;
                    }
                    if (GameScreen2.getInstance().consumeTap(cursorBounds[0], cursorBounds[1], cursorBounds[2], cursorBounds[3])) {
                        cursor.handleTouch();
                        if (cursor.focused) {
                            cursor.focused = true;
                            GameState.getInstance().activeMenu.setSelected(false);
                            GameState.getInstance().sideMenu.setSelected(false);
                            GameState.getInstance().tabBar.focused = false;
                            applyEquipFilter((byte) -1);
                        }
                        break;
                    }
                    if (GameScreen2.getInstance().consumeTap(GameState.getInstance().sideMenu.x, GameState.getInstance().sideMenu.y, GameState.getInstance().sideMenu.width, GameState.getInstance().sideMenu.height)) {
                        GameState.getInstance().sideMenu.handlePress();
                        if (GameState.getInstance().sideMenu.isOpen()) {
                            GameState.getInstance().sideMenu.setSelected(true);
                            GameState.getInstance().activeMenu.setSelected(false);
                            GameState.getInstance().tabBar.focused = false;
                            cursor.focused = false;
                            applyEquipFilter((byte) 2);
                            if (GameState.getInstance().sideMenu.isConfirmed()) {
                                handleMenuCommand();
                            }
                        }
                        break;
                    }
                    if (GameScreen2.getInstance().consumeTap(GameState.getInstance().activeMenu.x, GameState.getInstance().activeMenu.y, GameState.getInstance().activeMenu.width, GameState.getInstance().activeMenu.height)) {
                        GameState.getInstance().activeMenu.handlePress();
                        if (GameState.getInstance().activeMenu.isOpen()) {
                            GameState.getInstance().activeMenu.setSelected(true);
                            GameState.getInstance().sideMenu.setSelected(false);
                            GameState.getInstance().tabBar.focused = false;
                            cursor.focused = false;
                            applyEquipFilter((byte) 3);
                            if (GameState.getInstance().activeMenu.isConfirmed()) {
                                handleMenuCommand();
                            }
                        }
                    }
                    break;
                }
            case -33:
            case -32:
            case -31:
                {
                    // A tab change is handled and cleared before the list test, so the list below
                    // reflects the new tab in the same call.
                    cursor.handleTouch();
                    if (cursor.hasSelection()) {
                        onListTabChanged();
                        cursor.clearSelection();
                    }
                    // The list starts one text line plus 1 pixel below the tab bar's tabRight.
                    int listTop = cursor.tabRight + GameConfig.fontHeight + 1;
                    short listHeight = (short) ((itemCount3 > visibleRows ? (short) visibleRows : itemCount3) * GameConfig.fontHeight);
                    if (GameScreen2.getInstance().consumeTap(12, listTop, TextWrapper.getPanelBottom(), listHeight - 2)) {
                        short row = (short) ((GameScreen2.getInstance().tapY - listTop) / GameConfig.fontHeight);
                        if (this.selectedIndex == row) {
                            handleMenuCommand();
                            break;
                        }
                        this.selectedIndex = row;
                    }
                    break;
                }
            case -26:
            case -25:
                // Reached through getInstance() and null-checked, so these modes do nothing when
                // no description view exists.
                if (getInstance().descriptionView != null) {
                    getInstance().descriptionView.handleTouch();
                }
                break;
            case -6:
                {
                    // The focus index is read before clearSelection updates it from the touch. If
                    // it stays the same, the touch landed on the item already in focus, and that
                    // item's command runs.
                    byte previousFocus = menuPanel.getFocusIndex();
                    menuPanel.clearSelection();
                    if (previousFocus == menuPanel.getFocusIndex()) {
                        handleMenuCommand();
                    }
                    break;
                }
            case 11:
                // Drag handling runs before showCellInfo, so the info shown is for the cell under
                // the drag after it has moved.
                holeSelector.handleDrag();
                holeSelector.showCellInfo();
                break;
            case 61:
                // While tabsLocked is true, touches never change the tab in this switch, nor the
                // list in mode 61 of the second switch.
                if (!tabsLocked) {
                    cursor.focused = true;
                    cursor.handleTouch();
                    // reloadCurrentTab runs only when the tab really changed, not on every touch
                    // of the bar.
                    if (currentTab2 != cursor.getSelectedIndex()) {
                        currentTab2 = cursor.getSelectedIndex();
                        reloadCurrentTab();
                    }
                }
                break;
            case 63:
                {
                    cursor.handleTouch();
                    if (cursor.hasSelection()) {
                        onTabChanged2();
                        cursor.clearSelection();
                    }
                    // Same as modes -33 to -31, except the list starts 4 pixels below the tab row
                    // and a tab change calls onTabChanged2.
                    int listTop = cursor.tabRight + GameConfig.fontHeight + 4;
                    short listHeight = (short) ((itemCount3 > visibleRows ? (short) visibleRows : itemCount3) * GameConfig.fontHeight);
                    if (GameScreen2.getInstance().consumeTap(12, listTop, TextWrapper.getPanelBottom(), listHeight - 2)) {
                        short row = (short) ((GameScreen2.getInstance().tapY - listTop) / GameConfig.fontHeight);
                        if (this.selectedIndex == row) {
                            handleMenuCommand();
                            break;
                        }
                        this.selectedIndex = row;
                    }
                    break;
                }
            default:
                break;
        }
        // This whole switch is skipped while state is 2 or a MenuScreen2 instance exists, so lists
        // behind an open menu never take taps.
        if (state != 2 && MenuScreen2.getInstance() == null) {
            switch (mode) {
                case -127:
                    if (GameState.getInstance().pendingEffect != null) {
                        handleTouch();
                    }
                    break;
                case -91:
                    {
                        // List top is fixed at half a text line below y 38.
                        int listTop = GameConfig.fontHeight / 2 + 38;
                        short listHeight = (short) ((itemCount3 > visibleRows ? (short) visibleRows : itemCount3) * GameConfig.fontHeight);
                        if (GameScreen2.getInstance().consumeTap(12, listTop, TextWrapper.getPanelBottom(), listHeight - 2)) {
                            short row = (short) ((GameScreen2.getInstance().tapY - listTop) / GameConfig.fontHeight);
                            if (this.selectedIndex == row) {
                                handleMenuCommand();
                                break;
                            }
                            this.selectedIndex = row;
                        }
                        break;
                    }
                case -89:
                case -87:
                    {
                        // Lists in these two modes start 4 pixels below half of manaPoints.
                        int listTop = (GameConfig.manaPoints >> 1) + 4;
                        short listHeight = (short) ((itemCount3 > visibleRows ? (short) visibleRows : itemCount3) * GameConfig.fontHeight);
                        if (GameScreen2.getInstance().consumeTap(12, listTop, TextWrapper.getPanelBottom(), listHeight - 2)) {
                            short row = (short) ((GameScreen2.getInstance().tapY - listTop) / GameConfig.fontHeight);
                            if (this.selectedIndex == row) {
                                handleMenuCommand();
                                break;
                            }
                            this.selectedIndex = row;
                        }
                        break;
                    }
                case -88:
                    // A tap anywhere in the 0, 0, hitPoints by manaPoints area moves to mode -87
                    // and restarts animTick from 0.
                    if (GameScreen2.getInstance().consumeTap(0, 0, GameConfig.hitPoints, GameConfig.manaPoints)) {
                        openScreen((byte) -87, "\u1ea2nh ch\u1ee5p m\u00e0n h\u00ecnh");
                        animTick = 0;
                    }
                    break;
                case -86:
                    // Two bands manaPoints / 4 tall, inset 24 pixels from each side: one starting
                    // at y 38 scrolls up, and one ending 38 pixels above manaPoints scrolls down.
                    if (GameScreen2.getInstance().consumeTap(24, 38, GameConfig.hitPoints - 48, GameConfig.manaPoints >> 2)) {
                        scrollUp();
                        break;
                    }
                    if (GameScreen2.getInstance().consumeTap(24, GameConfig.manaPoints - 38 - (GameConfig.manaPoints >> 2), GameConfig.hitPoints - 48, GameConfig.manaPoints >> 2)) {
                        scrollDown();
                    }
                    break;
                case -81:
                    {
                        cursor.handleTouch();
                        if (cursor.hasSelection()) {
                            // A tab change drops subSelector's focus; only a touch that leaves the
                            // tab unchanged moves focus to subSelector and forwards the touch to
                            // it.
                            onFilterTabChanged();
                            subSelector.setFocused(false);
                            cursor.clearSelection();
                        } else {
                            cursor.focused = false;
                            subSelector.handleTouch();
                        }
                        // tapX is copied before the taps below are tested so that it can be
                        // shifted for the column math.
                        int touchX = GameScreen2.getInstance().tapX;
                        // The 26-by-27 toggle button sits 176 pixels right of panelLeft - 11 and
                        // is tested first, so it wins over the column strip it overlaps.
                        if (GameScreen2.getInstance().consumeTap(panelLeft - 11 + 176, panelTop, 26, 27)) {
                            InputBar.getInstance().toggle();
                            break;
                        }
                        if (GameScreen2.getInstance().consumeTap(panelLeft - 10, panelTop, 8 * (InputBar.getInstance().columnCount + InputBar.getInstance().extraColumns) + 22, GameConfig.barHeight)) {
                            // skip the button that sits inside the row
                            if (GameScreen2.getInstance().tapX > panelLeft - 11 + 176 + 26) {
                                touchX -= 26;
                            }
                            // Columns are 22 pixels wide from panelLeft - 11. With panelLeft 20,
                            // tapX 60 gives (60 - 20 + 11) / 22 = 2. tapX 240 is past the button
                            // edge at 211, so it becomes 214 and gives (214 - 9) / 22 = 9.
                            selectColumn((touchX - panelLeft + 11) / 22);
                        }
                        break;
                    }
                case -80:
                case -10:
                case 1:
                    // Needs itemNames to be non-null. Its full length sets the list height with no
                    // visibleRows cap, and picking a new row shows its name as a tooltip.
                    if (itemNames != null && GameScreen2.getInstance().consumeTap(12, contentX, TextWrapper.getPanelBottom(), itemNames.length * GameConfig.fontHeight - 2)) {
                        short row = (short) ((GameScreen2.getInstance().tapY - contentX) / GameConfig.fontHeight);
                        if (this.selectedIndex == row) {
                            handleMenuCommand();
                            break;
                        }
                        this.selectedIndex = row;
                        showTooltip(itemNames[getSelectedRow()], (short) (GameConfig.hitPoints - 38));
                    }
                    break;
                case -51:
                case 34:
                    {
                        // List starts one text line plus 5 pixels below y 38; mode -36 uses 4
                        // pixels instead.
                        int listTop = 38 + GameConfig.fontHeight + 5;
                        short listHeight = (short) ((itemCount3 > visibleRows ? (short) visibleRows : itemCount3) * GameConfig.fontHeight);
                        if (GameScreen2.getInstance().consumeTap(12, listTop, TextWrapper.getPanelBottom(), listHeight - 2)) {
                            short row = (short) ((GameScreen2.getInstance().tapY - listTop) / GameConfig.fontHeight);
                            if (this.selectedIndex == row) {
                                handleMenuCommand();
                                break;
                            }
                            this.selectedIndex = row;
                        }
                        break;
                    }
                case -50:
                    descriptionView.handleTouch();
                    break;
                case -44:
                    {
                        int offset = 0;
                        int listTop;
                        if (extraFlag != 0) {
                            listTop = GameConfig.fontHeight * 2 + 16;
                        } else {
                            listTop = GameConfig.fontHeight + 16;
                        }
                        short listHeight = (short) ((itemCount3 > visibleRows ? (short) visibleRows : itemCount3) * GameConfig.fontHeight);
                        if (GameScreen2.getInstance().consumeTap(12, listTop, TextWrapper.getPanelBottom(), listHeight - 2)) {
                            short row = (short) ((GameScreen2.getInstance().tapY - listTop) / GameConfig.fontHeight);
                            if (this.selectedIndex == row) {
                                handleMenuCommand();
                                break;
                            }
                            this.selectedIndex = row;
                        }
                        break;
                    }
                case -36:
                    {
                        int listTop = 38 + GameConfig.fontHeight + 4;
                        short listHeight = (short) ((itemCount3 > visibleRows ? (short) visibleRows : itemCount3) * GameConfig.fontHeight);
                        if (GameScreen2.getInstance().consumeTap(12, listTop, TextWrapper.getPanelBottom(), listHeight - 2)) {
                            short row = (short) ((GameScreen2.getInstance().tapY - listTop) / GameConfig.fontHeight);
                            if (this.selectedIndex == row) {
                                handleMenuCommand();
                                break;
                            }
                            this.selectedIndex = row;
                            // Unlike the other lists, picking a new row here also calls selectItem
                            // with getSelectedRow().
                            selectItem(getSelectedRow());
                        }
                        break;
                    }
                case -16:
                case -15:
                    {
                        // With manaPoints 320 the list starts at 38 + 80 + 10 = 128. On tab 2,
                        // rows are 25 pixels, so tapY 160 gives row (160 - 128) / 25 = 1.
                        short listTop = (short) (38 + (GameConfig.manaPoints >> 2) + 2 + 8);
                        byte rowHeight = GameConfig.fontHeight;
                        if (currentTab2 == 2) {
                            rowHeight = 25;
                        }
                        short rowCount = itemCount3 > visibleRows ? (short) visibleRows : itemCount3;
                        if (GameScreen2.getInstance().consumeTap(12, listTop, TextWrapper.getPanelBottom(), (short) (rowCount * rowHeight) - 2)) {
                            short row = (short) ((GameScreen2.getInstance().tapY - listTop) / rowHeight);
                            if (this.selectedIndex == row) {
                                handleMenuCommand();
                                break;
                            }
                            this.selectedIndex = row;
                        }
                        break;
                    }
                case -11:
                    {
                        // The tab is read before the touch so that a change can be detected
                        // afterwards; loadTab then runs only on a change.
                        byte previousTab = cursor.getSelectedIndex();
                        cursor.handleTouch();
                        GameState.getInstance().activeMenu.handlePress();
                        // The tab bar keeps focus only while activeMenu is closed.
                        cursor.focused = !GameState.getInstance().activeMenu.isOpen();
                        byte tab = cursor.getSelectedIndex();
                        // The menu count is updated only when the table holds a positive count for
                        // this tab, so zero keeps the previous count.
                        if (GameState.tabCounts[tab] > 0) {
                            GameState.getInstance().activeMenu.setCount(GameState.tabCounts[tab]);
                        }
                        if (previousTab != tab) {
                            loadTab((int) tab);
                        }
                        // Both the item list and the summary come from GameState.filterTables
                        // looked up by the tab index boxed as an Integer, filtered by activeMenu's
                        // current filter; this runs on every touch in this mode, changed tab or
                        // not.
                        showItems((Hashtable) GameState.getInstance().filterTables.get(new Integer(cursor.getSelectedIndex())), GameState.getInstance().activeMenu.getFilter());
                        getInstance().showItemSummary((Hashtable) GameState.getInstance().filterTables.get(new Integer(cursor.getSelectedIndex())), GameState.getInstance().activeMenu.getFilter());
                        break;
                    }
                case -7:
                    cursor.handleTouch();
                    // currentTab2 follows the cursor on every touch, even when hasSelection
                    // reports no change.
                    currentTab2 = cursor.getSelectedIndex();
                    if (cursor.hasSelection()) {
                        relayout();
                        cursor.clearSelection();
                    }
                    // Tab 3 shows a tappable list that starts at contentHeight2; every other tab
                    // passes the touch to descriptionView.
                    if (currentTab2 == 3) {
                        short listHeight = (short) ((itemCount3 > visibleRows ? (short) visibleRows : itemCount3) * GameConfig.fontHeight);
                        if (GameScreen2.getInstance().consumeTap(12, contentHeight2, TextWrapper.getPanelBottom(), listHeight - 2)) {
                            short row = (short) ((GameScreen2.getInstance().tapY - contentHeight2) / GameConfig.fontHeight);
                            if (this.selectedIndex == row) {
                                handleMenuCommand();
                                break;
                            }
                            this.selectedIndex = row;
                        }
                        break;
                    }
                    descriptionView.handleTouch();
                    break;
                case 10:
                case 36:
                case 37:
                case 38:
                case 39:
                    updateTabSelection();
                    break;
                case 35:
                    {
                        cursor.handleTouch();
                        short listHeight = (short) ((GameState.choiceRowCounts[choiceIndex] > visibleRows ? visibleRows : GameState.choiceRowCounts[choiceIndex]) * GameConfig.fontHeight);
                        if (GameScreen2.getInstance().consumeTap(12, cursor.tabRight + 8, TextWrapper.getPanelBottom(), listHeight - 2)) {
                            short row = (short) ((GameScreen2.getInstance().tapY - cursor.tabRight - 8) / GameConfig.fontHeight);
                            if (this.selectedIndex == row) {
                                handleMenuCommand();
                                break;
                            }
                            this.selectedIndex = row;
                        }
                        break;
                    }
                case 42:
                    {
                        cursor.handleTouch();
                        if (cursor.hasSelection()) {
                            // On a tab change, the GameState tab and the local tab are set before
                            // reloadItems, and updateLayout runs after the reload so the layout
                            // matches the new items.
                            GameState.getInstance().currentTab = cursor.getSelectedIndex();
                            currentTab2 = cursor.getSelectedIndex();
                            scrollOffset4 = 0;
                            reloadItems();
                            needsRedraw = true;
                            updateLayout();
                            cursor.clearSelection();
                        }
                        short listHeight = (short) ((itemCount3 > visibleRows ? (short) visibleRows : itemCount3) * GameConfig.fontHeight);
                        if (GameScreen2.getInstance().consumeTap(12, cursor.tabRight + 8, TextWrapper.getPanelBottom(), listHeight - 2)) {
                            short row = (short) ((GameScreen2.getInstance().tapY - cursor.tabRight - 8) / GameConfig.fontHeight);
                            if (this.selectedIndex == row) {
                                handleMenuCommand();
                                break;
                            }
                            this.selectedIndex = row;
                            scrollOffset4 = 0;
                        }
                        break;
                    }
                case 60:
                    {
                        int listTop = 36;
                        short rowSpan = (short) (rowGap2 + GameConfig.fontHeight + 5);
                        for (int row = 0; row < ChatChannels.names.length; row++) {
                            // Rows are tested with strict bounds, so at most one row matches. With
                            // rowGap2 3 and fontHeight 12 the span is 20, and tapY 80 gives offset
                            // 44, which lies in row 2 (40 to 60). A tap exactly on a boundary such
                            // as 40 matches no row.
                            if (GameScreen2.getInstance().tapY - 36 > rowSpan * row && GameScreen2.getInstance().tapY - 36 < rowSpan * (row + 1) && cursorFrame != (byte) (row + scrollOffset)) {
                                cursorFrame = (byte) row;
                                if (scrollOffset > 0) {
                                    cursorFrame += scrollOffset;
                                }
                                fineScroll = (byte) row;
                                if (fineScroll > 5) {
                                    fineScroll = 5;
                                }
                            }
                        }
                        // The two arrow tests are not chained with else, so one call can test
                        // both.
                        if (GameScreen2.getInstance().consumeTap(arrowLeftX, rowsTop, arrowPad << 2, GameConfig.manaPoints - 30 - 50)) {
                            previousPage();
                        }
                        if (GameScreen2.getInstance().consumeTap(arrowRightX - (arrowPad << 1), rowsTop, arrowPad << 2, GameConfig.manaPoints - 30 - 50)) {
                            nextPage();
                        }
                        break;
                    }
                case 61:
                    if (!tabsLocked) {
                        // The list starts 25 pixels below the y value from cursor.getOrigin(),
                        // with 25-pixel rows on tab 2, as in modes -16 and -15.
                        int listTop = cursor.getOrigin()[1] + 25;
                        byte rowHeight = GameConfig.fontHeight;
                        if (currentTab2 == 2) {
                            rowHeight = 25;
                        }
                        short rowCount = itemCount3 > visibleRows ? (short) visibleRows : itemCount3;
                        if (GameScreen2.getInstance().consumeTap(12, listTop, TextWrapper.getPanelBottom(), (short) (rowCount * rowHeight) - 2)) {
                            short row = (short) ((GameScreen2.getInstance().tapY - listTop) / rowHeight);
                            if (this.selectedIndex == row) {
                                handleMenuCommand();
                                break;
                            }
                            this.selectedIndex = row;
                        }
                    }
                    break;
                default:
                    break;
            }
        }
        // scroll bar: upper half scrolls up, lower half scrolls down
        if (GameScreen2.getInstance().progressVisible) {
            // tapPending is set before the hit tests, whether or not one of them matches.
            GameScreen2.getInstance().tapPending = true;
            byte barWidth = ScrollList.barWidth;
            byte barPad = ScrollList.barPad;
            short barX = GameScreen2.getInstance().progressX;
            short barTop = GameScreen2.getInstance().progressTop;
            int trackLength = GameScreen2.getInstance().progressBottom - GameScreen2.getInstance().progressTop;
            // The hit box is three bar widths wide and starts one width left of barX, so the bar
            // sits in its middle.
            int hitWidth = barWidth * 3;
            // Each half of the track gets barPad of slack at its start. With progressTop 40,
            // progressBottom 200 and barPad 4, the upper box spans y 36 to 120 and the lower box
            // spans 116 to 200. In the 116 to 120 overlap, scrolling up wins because it is tested
            // first.
            if (GameScreen2.getInstance().consumeReleaseInRect(barX - barWidth, barTop - barPad, hitWidth, (trackLength >> 1) + barPad)) {
                scrollUp();
            } else if (GameScreen2.getInstance().consumeReleaseInRect(barX - barWidth, barTop + (trackLength >> 1) - barPad, hitWidth, (trackLength >> 1) + barPad)) {
                scrollDown();
            } else if (GameScreen2.getInstance().consumeTap(barX - barWidth, barTop - barPad, hitWidth, (trackLength >> 1) + barPad)) {
                scrollUp();
            } else if (GameScreen2.getInstance().consumeTap(barX - barWidth, barTop + (trackLength >> 1) - barPad, hitWidth, (trackLength >> 1) + barPad)) {
                scrollDown();
            }
        }
    }

    /**
     * Shared handler for modes 10 and 36 to 39, which coordinates menuPanel, the cursor tab bar
     * and activeMenu. The order of its steps sets which navigate value and actionIndex remain at
     * the end of a call.
     */
    private void updateTabSelection() {
        // The tab index is read before cursor.handleTouch can change it, so the test further down
        // detects only a change made by this touch.
        byte prevIndex = cursor.getSelectedIndex();
        if (!this.awaitingItemChoice) {
            menuPanel.clearSelection();
            cursor.handleTouch();
        }
        // activeMenu takes the press even while awaitingItemChoice is set, and an open menu moves
        // navigation to 1.
        GameState.getInstance().activeMenu.handlePress();
        if (GameState.getInstance().activeMenu.isOpen()) {
            BattleUi.getInstance().navigate(1);
        }
        // An action starts only when the tab bar has focus, no item choice is pending and the
        // touch changed the tab; actionIndex then holds the new tab before performAction runs.
        if (cursor.focused && !this.awaitingItemChoice && prevIndex != cursor
                .getSelectedIndex()) {
            BattleUi.getInstance().navigate(2);
            actionIndex = cursor.getSelectedIndex();
            performAction();
        }
        // This check runs last, so an active menuPanel overrides the tab step above: actionIndex
        // goes back to 0, navigation goes to 0, and the panel is cleared and marked active again.
        if (menuPanel.isActive()) {
            actionIndex = 0;
            BattleUi.getInstance().navigate(0);
            menuPanel.clearSelection();
            menuPanel.setActive(true);
        }
    }
}
