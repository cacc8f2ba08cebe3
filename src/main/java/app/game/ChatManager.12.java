/*
 * Routes the down, left and right keys to whichever screen is current, with the integer actionCode
 * choosing the behaviour. Most cases pass focus along a fixed chain of widgets: the layout
 * selector, the page, item and tab lists held by the GameState singleton, the action button and
 * the confirm and scroll bars. After focus moves, a case usually refreshes the shown details
 * through showItems, updateDetails or focusSection, or it sends a paging or sort request through
 * RequestSender. Some screens use windowed lists instead of widgets. For those, the handlers keep
 * a cursor and scroll offset in fields here and bound them by the entry count. All handlers read
 * and write the same GameState and static TextInput state, so focus changes made under one key are
 * what the next key sees.
 */
package app.game;

import java.util.Hashtable;

/**
 * Holds the navigation state that the three key handlers share. The handlers keep it consistent:
 * for a given actionCode, at most one of the layout selector and each list or bar widget is
 * expected to hold focus at a time.
 */
public class ChatManager implements Renderable {
    public boolean active = false;
    /**
     * Fixed label strings. addBlacklistText, addBlacklistMenuText and addBlacklistFormText hold
     * the same text, so editing one does not change the others.
     */
    public final String addBlacklistText = "Thêm tên màu đen";
    /**
     * When true, actionCode 61 ignores down, left and right in the handlers below.
     */
    public boolean readOnly;
    public final String removeItemsText = "Lọc bỏ các mục";
    public final String abandonText = "Từ bỏ";
    public final String addFriendText = "Thêm làm bạn";
    public final String addMemberText = "Thêm thành viên";
    public final String deleteText = "Xóa";
    public final String addBlacklistMenuText = "Thêm tên màu đen";
    public final String addBlacklistFormText = "Thêm tên màu đen";
    public final String transferLeaderText = "Chuyển đội trưởng";
    public final String removePlayerText = "Xóa người chơi";
    public final String inlayText = "Khảm nạm";
    public final String viewAttributesText = "Xem thuộc tính";
    public final String buyText = "Mua hàng";

    /**
     * cursorIndex is the row within the visible window and scrollOffset is the first visible
     * entry, so the chosen entry is their sum. The down handler keeps that sum below
     * entries2.length.
     */
    public short cursorIndex;
    public short scrollOffset;
    public byte visibleRows;
    /**
     * Number of rows shown at once. When entries2 is longer, the cursor stops at pageSize - 1 and
     * further down presses raise scrollOffset instead.
     */
    public byte pageSize;
    public byte currentTab;
    /**
     * Picks which screen's behaviour every key handler applies, and so which case of each switch
     * runs.
     */
    public byte actionCode;
    private short scrollOffset2;
    /**
     * Cursor state for actionCode 60: listCursor indexes ItemCatalog.entries, listRow is the
     * on-screen row capped at 5, and listScroll is the first entry shown.
     */
    private byte listCursor;
    private byte listScroll;
    private byte listRow;
    private String pendingText = "";
    public String[] entries2;
    /**
     * Which row of the actionCode 9 and 10 screens has focus. Under code 9, down advances it from
     * 0 to 1 to 2, and left and right read it to choose between options (0), the sort filter (1)
     * and handleCommand (2).
     */
    public byte inputMode;
    /**
     * Sort filter entry in the range 0 to 4 under actionCode 9. Left wraps below 0 to 4 and right
     * clamps at 4. Under other codes it follows the layout selection.
     */
    public byte filterIndex;
    /**
     * Option column under inputMode 0. It stays between 0 and 5, and entering the filter row sets
     * it to -1.
     */
    public byte optionIndex;
    public boolean active2 = true;
    public boolean redrawNeeded;
    /**
     * Selector row whose focused flag and selected index act as the tab or category strip that
     * most screens step through before their item list.
     */
    public ItemSelector layout = new ItemSelector();
    public ScrollList actionHandler;
    public byte selectedTab;
    public Tile actionButton;
    public ScrollState scrollBar;
    /**
     * While true, actionCode 39 leaves the layout alone on left and right, even when it is
     * focused, and falls through to the item list or action button.
     */
    private boolean confirmPending;
    public int menuChoice;
    /**
     * Bounds for the actionCode -86 scroll. contentTop2 drops one line at a time while minScroll +
     * scrollMax - contentHeight is still below it.
     */
    private int minScroll = 0;
    private int scrollMax = 42;
    private int contentTop2 = 42;
    private int contentHeight = 0;

    /**
     * Geometry for the actionCode -127 text form; contentStartX is moved in steps of rowHeight3 as
     * focus goes down.
     */
    int contentX;
    int contentTop3;
    int rowHeight3;
    int contentStartX;
    int contentY2;

    public byte[] itemIds;
    public ScrollState confirmBar;

    // Handles the down key for the current screen.
    private void handleKeyDown() {
        // Records down in the Screen key state before dispatch. The handlers pass the same
        // direction code 2 to scrollPage, moveBagCursor and handleCommand, where left uses 3 and
        // right 4.
        Screen.getInstance().keyState = 2;
        switch (actionCode) {
            case -127:
                {
                    // Cleared when the press only moves focus out of TextInput, so that press
                    // never scrolls the form.
                    int scroll = 1;
                    // Focus leaves the text input for the text field, or else the button bar. If
                    // neither exists, TextInput stays active and the press has no visible effect.
                    if (TextInput.active) {
                        scroll = 0;
                        TextInput.active = false;
                        if (GameState.getInstance().textField != null) {
                            GameState.getInstance().textField.setFocused(true);
                        } else if (GameState.getInstance().buttonBar != null) {
                            GameState.getInstance().buttonBar.setFocused(true);
                        } else {
                            TextInput.active = true;
                        }
                    } else if (GameState.getInstance().textField != null) {
                        // A focused text field hands focus to the button bar. With no button bar,
                        // the text field just loses focus and nothing in the form stays focused.
                        if (GameState.getInstance().textField.isFocused()) {
                            GameState.getInstance().textField.setFocused(false);
                            if (GameState.getInstance().buttonBar != null) {
                                GameState.getInstance().buttonBar.setFocused(true);
                            }
                        }
                    } else if (GameState.getInstance().buttonBar != null) {
                        GameState.getInstance().buttonBar.setFocused(true);
                    }
                    // Scroll the content by one row once the focus moves below the visible area.
                    if (contentY2 >= contentTop3 && contentStartX - rowHeight3 + contentY2 > contentX + contentTop3 - rowHeight3 && scroll != 0) {
                        contentStartX -= rowHeight3;
                    }
                    break;
                }
            // These screens all page their content through scrollPage with the down code.
            case -91:
            case -89:
            case -87:
            case -51:
            case -36:
            case -33:
            case -32:
            case -31:
            case -16:
            case -15:
            case 34:
            case 35:
            case 42:
            case 63:
                scrollPage((byte) 2);
                break;
            case -86:
                {
                    int rows = contentHeight / GameConfig.lineHeight;
                    // Worked case with minScroll 0, scrollMax 42, contentHeight 100 and lineHeight
                    // 12: the limit is 0 + 42 - 100 = -58. contentTop2 steps 42, 30, ... -54, -66
                    // and then stops, so it can pass the limit by less than one line.
                    if (contentHeight > minScroll && minScroll + scrollMax - contentHeight < contentTop2) {
                        contentTop2 -= GameConfig.lineHeight;
                        scrollPage((byte) 2);
                    }
                    break;
                }
            case -85:
                // Clears the Screen request timer before paging, unlike the other paging cases.
                Screen.requestTime = 0L;
                scrollPage((byte) 2);
                break;
            case -83:
            case -80:
            case -10:
                // Windowed move. With pageSize 5 and 8 entries, cursorIndex climbs 0 to 4, then
                // scrollOffset climbs 1 to 3 and stops once 4 + 3 reaches index 7. With 5 or fewer
                // entries only cursorIndex moves.
                if (pageSize < entries2.length) {
                    if (cursorIndex < pageSize - 1) {
                        cursorIndex++;
                        break;
                    }
                    if (cursorIndex + scrollOffset < entries2.length - 1) {
                        scrollOffset++;
                    }
                    break;
                }
                if (cursorIndex < entries2.length - 1) {
                    cursorIndex++;
                }
                break;
            case -81:
                // The first down leaves the layout for the confirm bar. Later presses walk the bar
                // and stop on its last entry.
                if (layout.focused) {
                    confirmBar.setFocused(true);
                    layout.focused = false;
                    break;
                }
                if (confirmBar.isFocused() && confirmBar.getIndex() != confirmBar.getCount() - 1) {
                    confirmBar.moveDown();
                }
                break;
            case -72:
            case -35:
                moveBagCursor((byte) 2);
                break;
            case -70:
                handleCommand((byte) 2);
                break;
            case -50:
            case -7:
                // Tab 3 scrolls a page, while other tabs move the action list.
                if (selectedTab == 3) {
                    scrollPage((byte) 2);
                    break;
                }
                actionHandler.moveDown();
                break;
            case -48:
                // Pages only while the first menu choice is active.
                if (menuChoice == 0) {
                    scrollPage((byte) 2);
                }
                break;
            case -44:
                scrollPage((byte) 2);
                break;
            case -43:
                // Focus runs from the page list through the layout to the item list. Leaving the
                // last page entry focuses the layout, and leaving the layout selects the first
                // item. Every press then refreshes details and the current slot.
                if (GameState.getInstance().pageList.isFocused()) {
                    if (GameState.getInstance().pageList.getIndex() == GameState.getInstance().pageList.getCount() - 1) {
                        GameState.getInstance().pageList.setFocused(false);
                        layout.focused = true;
                        focusSection((byte) -1);
                    } else {
                        GameState.getInstance().pageList.moveDown();
                    }
                } else if (layout.focused) {
                    layout.focused = false;
                    GameState.getInstance().itemList.setFocused(true);
                    GameState.getInstance().itemList.select((byte) 0, true);
                } else if (GameState.getInstance().itemList.isFocused()) {
                    GameState.getInstance().itemList.moveDown();
                }
                updateDetails();
                refreshSlot(GameConfig.currentSlot);
                break;
            case -39:
                // Same chain as -43 but starting at the tab selector, which hands focus to the
                // page list's first entry. focusSection gets 2 for the page list, -1 for the
                // layout and 3 for the item list.
                if (GameState.getInstance().tabSelector.focused) {
                    GameState.getInstance().tabSelector.focused = false;
                    GameState.getInstance().pageList.setFocused(true);
                    GameState.getInstance().pageList.select((byte) 0, true);
                    focusSection((byte) 2);
                    break;
                }
                if (GameState.getInstance().pageList.isFocused()) {
                    if (GameState.getInstance().pageList.getIndex() == GameState.getInstance().pageList.getCount() - 1) {
                        GameState.getInstance().pageList.setFocused(false);
                        layout.focused = true;
                        focusSection((byte) -1);
                        break;
                    }
                    GameState.getInstance().pageList.moveDown();
                    focusSection((byte) 2);
                    break;
                }
                if (layout.focused) {
                    layout.focused = false;
                    GameState.getInstance().itemList.setFocused(true);
                    GameState.getInstance().itemList.select((byte) 0, true);
                    focusSection((byte) 3);
                    break;
                }
                if (GameState.getInstance().itemList.isFocused()) {
                    GameState.getInstance().itemList.moveDown();
                    focusSection((byte) 3);
                }
                break;
            case -26:
            case -25:
                actionHandler.moveDown();
                break;
            case -19:
                // Caps detailLevel at 1: from 0 it rises to 1, and from 1 the test 2 > 1 stops it.
                if (GameState.getInstance().detailLevel + 1 > 1) {
                    break;
                }
                GameState.getInstance().detailLevel++;
                break;
            case -11:
                // Moves focus from the layout to the item list or steps down within it. The item
                // table for the selected tab is then looked up by its Integer key twice, once for
                // showItems and once for updateItemInfo.
                if (layout.focused) {
                    GameState.getInstance().itemList.setFocused(true);
                    layout.focused = false;
                } else if (GameState.getInstance().itemList.isFocused() && GameState.getInstance().itemList.getIndex() != GameState.getInstance().itemList.getCount() - 1) {
                    GameState.getInstance().itemList.moveDown();
                }
                showItems((Hashtable) GameState.getInstance().tabItems.get(new Integer(layout.getSelected())), GameState.getInstance().itemList.getSelectedId());
                getInstance().updateItemInfo((Hashtable) GameState.getInstance().tabItems.get(new Integer(layout.getSelected())), GameState.getInstance().itemList.getSelectedId());
                break;
            case -6:
                actionButton.moveDown();
                break;
            case 1:
                // Moves only once the list is ready and entries2 exists, and otherwise returns
                // without a change. The step uses the same window rule as -83, then scrolls the
                // chosen entry's text within a width of hpBonus - 38.
                if (GameState.getInstance().listReady && entries2 != null) {
                    if (pageSize < entries2.length) {
                        if (cursorIndex < pageSize - 1) {
                            cursorIndex++;
                        } else if (cursorIndex + scrollOffset < entries2.length - 1) {
                            scrollOffset++;
                        }
                    } else if (cursorIndex < entries2.length - 1) {
                        cursorIndex++;
                    }
                    setTextScroll(entries2[getSelectedRow()], (short) (GameConfig.hpBonus - 38));
                    break;
                }
                return;
            case 9:
                // inputMode stops at 2, and each advance clears cursorIndex to -1. Reaching 2
                // turns active2 back on and forwards the press to handleCommand. Moving from 0 to
                // 1 sets optionIndex to -1.
                if (inputMode != 2) {
                    inputMode++;
                    cursorIndex = -1;
                }
                if (inputMode == 2) {
                    active2 = true;
                    handleCommand((byte) 2);
                    break;
                }
                if (inputMode == 1) {
                    optionIndex = -1;
                    break;
                }
                optionIndex = 0;
                active2 = false;
                break;
            case 10:
                // Down order here is action button (mode 0), then layout (mode 2), then item list
                // (mode 1). Entering the list also selects the layout's category, and the last
                // item ignores further presses.
                if (layout.focused) {
                    GameState.getInstance().itemList.setFocused(true);
                    inputMode = 1;
                    layout.focused = false;
                    showItems(actionCode != -35 && actionCode != -72 ? GameState.getInstance().listItems : GameState.getInstance().bagItems, GameState.getInstance().itemList.getSelectedId());
                    selectCategory(layout.getSelected());
                    break;
                }
                if (GameState.getInstance().itemList.isFocused()) {
                    if (GameState.getInstance().itemList.getIndex() == GameState.getInstance().itemList.getCount() - 1) {
                        break;
                    }
                    GameState.getInstance().itemList.moveDown();
                    showItems(actionCode != -35 && actionCode != -72 ? GameState.getInstance().listItems : GameState.getInstance().bagItems, GameState.getInstance().itemList.getSelectedId());
                    break;
                }
                if (actionButton.isActive()) {
                    // An unchanged index after moveDown means the button was already last. Focus
                    // then drops to the layout and the detail view is cleared with showItems(null,
                    // 0).
                    byte previousIndex = actionButton.getIndex();
                    actionButton.moveDown();
                    if (previousIndex == actionButton.getIndex()) {
                        layout.focused = true;
                        actionButton.setActive(false);
                        inputMode = 2;
                        showItems(null, 0);
                        break;
                    }
                    showItems(GameState.getInstance().menuItems, actionButton.getIndex());
                }
                break;
            case 11:
                // Moves only when the bar is above its last entry, and refreshes it after each
                // move.
                if (scrollBar.getIndex() < scrollBar.getCount() - 1) {
                    scrollBar.moveDown();
                    scrollBar.refresh();
                }
                break;
            case 36:
            case 37:
            case 38:
            case 39:
                // Same down chain as code 10, without the category selection when the item list
                // gains focus.
                if (layout.focused) {
                    GameState.getInstance().itemList.setFocused(true);
                    inputMode = 1;
                    layout.focused = false;
                    showItems(actionCode != -35 && actionCode != -72 ? GameState.getInstance().listItems : GameState.getInstance().bagItems, GameState.getInstance().itemList.getSelectedId());
                    break;
                }
                if (GameState.getInstance().itemList.isFocused()) {
                    if (GameState.getInstance().itemList.getIndex() == GameState.getInstance().itemList.getCount() - 1) {
                        break;
                    }
                    GameState.getInstance().itemList.moveDown();
                    showItems(actionCode != -35 && actionCode != -72 ? GameState.getInstance().listItems : GameState.getInstance().bagItems, GameState.getInstance().itemList.getSelectedId());
                    break;
                }
                if (actionButton.isActive()) {
                    byte previousIndex = actionButton.getIndex();
                    actionButton.moveDown();
                    if (previousIndex == actionButton.getIndex()) {
                        layout.focused = true;
                        actionButton.setActive(false);
                        inputMode = 2;
                        showItems(null, 0);
                        break;
                    }
                    showItems(GameState.getInstance().menuItems, actionButton.getIndex());
                }
                break;
            case 60:
                // Six rows are shown (listRow 0 to 5). Past the sixth entry, listScroll =
                // listCursor - 5 keeps the cursor on the last row: with 10 entries and listCursor
                // 7, listScroll is 2.
                if (listCursor < ItemCatalog.entries.length - 1) {
                    listCursor++;
                    listRow++;
                    if (listRow >= 5) {
                        listRow = 5;
                    }
                    if (listCursor > 5 && listRow == 5) {
                        listScroll = (byte) (listCursor - 6 + 1);
                    }
                }
                // Clamps the cursor to the last catalog entry when it ends at or beyond it.
                if (listCursor >= ItemCatalog.entries.length - 1) {
                    listCursor = (byte) (ItemCatalog.entries.length - 1);
                }
                break;
            case 61:
                // Pages only when the screen is editable.
                if (!readOnly) {
                    scrollPage((byte) 2);
                }
                break;
            default:
                break;
        }
    }

    // Handles the left key for the current screen.
    private void handleKeyLeft() {
        // Same actionCode dispatch as the down handler, with left as direction code 3.
        switch (actionCode) {
            case -127:
                if (TextInput.active) {
                    // The caret moves left but never below 0.
                    if (TextInput.caret - 1 >= 0) {
                        TextInput.caret--;
                    }
                    break;
                }
                // With the text input inactive, left goes to whichever of the text field or button
                // bar has focus, in that order.
                if (GameState.getInstance().textField != null && GameState.getInstance().textField.isFocused()) {
                    GameState.getInstance().textField.moveLeft();
                    break;
                }
                if (GameState.getInstance().buttonBar != null && GameState.getInstance().buttonBar.isFocused()) {
                    GameState.getInstance().buttonBar.moveLeft();
                }
                break;
            case -85:
                // Requests the previous page only above page 1, passing the account id as a string
                // and showing the loading state. On page 1 it shows a message and sends nothing.
                if (GameState.getInstance().pageNumber > 1) {
                    Screen.getInstance().setLoading(true);
                    RequestSender.getInstance().requestPage(new StringBuffer().append("").append(GameConfig.accountId).toString(), (short) (GameState.getInstance().pageNumber - 1));
                    break;
                }
                Screen.getInstance().showMessage("Đã là trang đầu tiên");
                break;
            case -81:
                // Moving the layout rebuilds the options, while a focused confirm bar moves within
                // itself.
                if (layout.focused) {
                    layout.moveLeft();
                    refreshOptions();
                    break;
                }
                if (confirmBar.isFocused()) {
                    confirmBar.moveLeft();
                }
                break;
            case -72:
            case -35:
                moveBagCursor((byte) 3);
                break;
            case -48:
                // Clears the list before the layout moves so the old tab's rows are not kept.
                resetList();
                layout.moveLeft();
                break;
            case -43:
                if (layout.focused) {
                    layout.moveLeft();
                    updateDetails();
                }
                if (GameState.getInstance().pageList.isFocused()) {
                    GameState.getInstance().pageList.moveLeft();
                }
                if (GameState.getInstance().itemList.isFocused()) {
                    GameState.getInstance().itemList.moveLeft();
                }
                updateDetails();
                refreshSlot(GameConfig.currentSlot);
                break;
            case -39:
                // The checks do not break, so every focused widget moves on this press, and each
                // list move re-runs focusSection for its section.
                if (GameState.getInstance().tabSelector.focused) {
                    GameState.getInstance().tabSelector.moveLeft();
                }
                if (layout.focused) {
                    layout.moveLeft();
                }
                if (GameState.getInstance().pageList.isFocused()) {
                    GameState.getInstance().pageList.moveLeft();
                    focusSection((byte) 2);
                }
                if (GameState.getInstance().itemList.isFocused()) {
                    GameState.getInstance().itemList.moveLeft();
                    focusSection((byte) 3);
                }
                break;
            case -33:
            case -32:
            case -31:
                // Always moves the layout and updates the selection, whatever has focus.
                layout.moveLeft();
                updateSelection();
                break;
            case -11:
                // A tab change loads that tab and clears the details. The item list takes the
                // tab's stored count only when that count is positive, and otherwise keeps its
                // previous count.
                if (layout.focused) {
                    layout.moveLeft();
                    byte selected = layout.getSelected();
                    if (GameState.tabItemCounts[selected] > 0) {
                        GameState.getInstance().itemList.setItemCount(GameState.tabItemCounts[selected]);
                    }
                    loadTab((int) selected);
                    showItems(null, 0);
                    break;
                }
                if (GameState.getInstance().itemList.isFocused()) {
                    GameState.getInstance().itemList.moveLeft();
                    showItems((Hashtable) GameState.getInstance().tabItems.get(new Integer(layout.getSelected())), GameState.getInstance().itemList.getSelectedId());
                    getInstance().updateItemInfo((Hashtable) GameState.getInstance().tabItems.get(new Integer(layout.getSelected())), GameState.getInstance().itemList.getSelectedId());
                }
                break;
            case -7:
                // Keeps selectedTab equal to the layout selection before rebuilding the tab
                // content and view.
                layout.moveLeft();
                selectedTab = layout.getSelected();
                updateTabContent();
                getInstance().refreshTabView();
                break;
            case -6:
                actionButton.moveLeft();
                break;
            case 9:
                // In the filter row, left wraps from 0 to 4 and sends the new sort. In the option
                // row it stops at 0, and any other mode is forwarded to handleCommand.
                if (inputMode == 1) {
                    filterIndex--;
                    active2 = false;
                    if (filterIndex < 0) {
                        filterIndex = 4;
                    }
                    sendSortOrder();
                    break;
                }
                if (inputMode == 0) {
                    if (optionIndex > 0) {
                        optionIndex--;
                    }
                    break;
                }
                handleCommand((byte) 3);
                break;
            case 10:
                // Left and right only act on tab 0 of this screen and return otherwise.
                if (currentTab != 0) {
                    return;
                }
                if (layout.focused) {
                    byte previous = layout.getSelected();
                    layout.moveLeft();
                    byte selected = layout.getSelected();
                    // If the layout was already at its first entry, left leaves it for the action
                    // button in mode 0 and shows the menu items. Otherwise the new entry becomes
                    // the filter.
                    if (selected != previous) {
                        filterIndex = (byte) selected;
                        applyFilter();
                        showItems(null, 0);
                        break;
                    }
                    layout.focused = false;
                    inputMode = 0;
                    actionButton.setActive(true);
                    showItems(GameState.getInstance().menuItems, actionButton.getIndex());
                    break;
                }
                if (GameState.getInstance().itemList.isFocused()) {
                    GameState.getInstance().itemList.moveLeft();
                    showItems(actionCode != -35 && actionCode != -72 ? GameState.getInstance().listItems : GameState.getInstance().bagItems, GameState.getInstance().itemList.getSelectedId());
                    break;
                }
                if (actionButton.isActive()) {
                    actionButton.moveLeft();
                    showItems(GameState.getInstance().menuItems, actionButton.getIndex());
                }
                break;
            case 11:
                // Moves the bar left without a bound check here and refreshes it.
                scrollBar.moveLeft();
                scrollBar.refresh();
                break;
            case 35:
                resetList();
                layout.moveLeft();
                break;
            case 36:
            case 37:
            case 38:
                if (layout.focused) {
                    layout.moveLeft();
                    // The filter follows the layout and is applied again even when the selection
                    // did not change.
                    filterIndex = (byte) layout.getSelected();
                    applyFilter();
                    showItems(null, 0);
                    break;
                }
                if (GameState.getInstance().itemList.isFocused()) {
                    GameState.getInstance().itemList.moveLeft();
                    showItems(actionCode != -35 && actionCode != -72 ? GameState.getInstance().listItems : GameState.getInstance().bagItems, GameState.getInstance().itemList.getSelectedId());
                    break;
                }
                if (actionButton.isActive()) {
                    actionButton.moveLeft();
                    showItems(GameState.getInstance().menuItems, actionButton.getIndex());
                }
                break;
            case 39:
                // Blocked while a confirmation is pending, so left then reaches the item list or
                // action button.
                if (layout.focused && !confirmPending) {
                    layout.moveLeft();
                    filterIndex = (byte) layout.getSelected();
                    applyFilter();
                    showItems(null, 0);
                    break;
                }
                if (GameState.getInstance().itemList.isFocused()) {
                    GameState.getInstance().itemList.moveLeft();
                    showItems(actionCode != -35 && actionCode != -72 ? GameState.getInstance().listItems : GameState.getInstance().bagItems, GameState.getInstance().itemList.getSelectedId());
                    break;
                }
                if (actionButton.isActive()) {
                    actionButton.moveLeft();
                    showItems(GameState.getInstance().menuItems, actionButton.getIndex());
                }
                break;
            case 42:
                layout.moveLeft();
                // Switching tabs copies the tab to GameState, resets the secondary scroll and
                // list, flags a redraw and reloads the data.
                selectedTab = layout.getSelected();
                GameState.getInstance().selectedTab = selectedTab;
                scrollOffset2 = 0;
                resetList();
                redrawNeeded = true;
                reloadData();
                break;
            case 60:
                // Sets the fixed action parameters before stepping the selection back.
                setActionParams(1, 0, 2);
                selectPrevious();
                break;
            case 61:
                // Forces layout focus on editable screens, and re-applies the tab only if the
                // selection actually changed.
                if (!readOnly) {
                    layout.focused = true;
                    layout.moveLeft();
                    if (selectedTab != layout.getSelected()) {
                        selectedTab = layout.getSelected();
                        applyTab();
                    }
                }
                break;
            case 63:
                // Moves the layout and applies the new selection at once.
                layout.moveLeft();
                applySelection();
                break;
            default:
                break;
        }
    }

    // Sends the sort order that matches the chosen filter entry.
    public void sendSortOrder() {
        // Maps filter entries to sort codes: 0 to 0, 1 to 3, 2 to 2 and 4 to 1. Entry 3 sends
        // nothing and leaves the previous sortOrder in place.
        switch (filterIndex) {
            case 0:
                GameState.getInstance().sortOrder = 0;
                RequestSender.getInstance().requestSort(GameState.getInstance().sortTarget, GameState.getInstance().sortOrder);
                break;
            case 1:
                GameState.getInstance().sortOrder = 3;
                RequestSender.getInstance().requestSort(GameState.getInstance().sortTarget, GameState.getInstance().sortOrder);
                break;
            case 2:
                GameState.getInstance().sortOrder = 2;
                RequestSender.getInstance().requestSort(GameState.getInstance().sortTarget, GameState.getInstance().sortOrder);
                break;
            case 4:
                GameState.getInstance().sortOrder = 1;
                RequestSender.getInstance().requestSort(GameState.getInstance().sortTarget, GameState.getInstance().sortOrder);
                break;
            default:
                break;
        }
    }

    // Handles the right key for the current screen.
    private void handleKeyRight() {
        // Same dispatch as the left handler, with right as direction code 4.
        switch (actionCode) {
            case -127:
                if (TextInput.active) {
                    // The caret may go as far as TextInput.length, which is the place after the
                    // last character.
                    if (TextInput.caret + 1 <= TextInput.length) {
                        TextInput.caret++;
                    }
                    break;
                }
                if (GameState.getInstance().textField != null && GameState.getInstance().textField.isFocused()) {
                    GameState.getInstance().textField.moveRight();
                    break;
                }
                if (GameState.getInstance().buttonBar != null && GameState.getInstance().buttonBar.isFocused()) {
                    GameState.getInstance().buttonBar.moveRight();
                }
                break;
            case -85:
                // Requests the next page with no upper bound checked here, and leaves the server
                // reply to end the paging.
                Screen.getInstance().setLoading(true);
                RequestSender.getInstance().requestPage(new StringBuffer().append("").append(GameConfig.accountId).toString(), (short) (GameState.getInstance().pageNumber + 1));
                break;
            case -81:
                if (layout.focused) {
                    layout.moveRight();
                    refreshOptions();
                    break;
                }
                if (confirmBar.isFocused()) {
                    confirmBar.moveRight();
                }
                break;
            case -72:
            case -35:
                moveBagCursor((byte) 4);
                break;
            case -70:
                handleCommand((byte) 4);
                break;
            case -48:
                resetList();
                layout.moveRight();
                break;
            case -43:
                // The checks do not break, so all focused widgets move before details and the
                // current slot are refreshed.
                if (layout.focused) {
                    layout.moveRight();
                }
                if (GameState.getInstance().pageList.isFocused()) {
                    GameState.getInstance().pageList.moveRight();
                }
                if (GameState.getInstance().itemList.isFocused()) {
                    GameState.getInstance().itemList.moveRight();
                }
                updateDetails();
                refreshSlot(GameConfig.currentSlot);
                break;
            case -39:
                if (GameState.getInstance().tabSelector.focused) {
                    GameState.getInstance().tabSelector.moveRight();
                }
                if (layout.focused) {
                    layout.moveRight();
                }
                if (GameState.getInstance().pageList.isFocused()) {
                    GameState.getInstance().pageList.moveRight();
                    focusSection((byte) 2);
                }
                if (GameState.getInstance().itemList.isFocused()) {
                    GameState.getInstance().itemList.moveRight();
                    focusSection((byte) 3);
                }
                break;
            case -33:
            case -32:
            case -31:
                layout.moveRight();
                updateSelection();
                break;
            case -11:
                // On a tab change the details are cleared before the new tab's count is applied
                // and the tab is loaded.
                if (layout.focused) {
                    layout.getSelected();
                    layout.moveRight();
                    showItems(null, 0);
                    byte selected = layout.getSelected();
                    if (GameState.tabItemCounts[selected] > 0) {
                        GameState.getInstance().itemList.setItemCount(GameState.tabItemCounts[selected]);
                    }
                    loadTab((int) selected);
                    break;
                }
                if (GameState.getInstance().itemList.isFocused()) {
                    GameState.getInstance().itemList.moveRight();
                    showItems((Hashtable) GameState.getInstance().tabItems.get(new Integer(layout.getSelected())), GameState.getInstance().itemList.getSelectedId());
                    getInstance().updateItemInfo((Hashtable) GameState.getInstance().tabItems.get(new Integer(layout.getSelected())), GameState.getInstance().itemList.getSelectedId());
                }
                break;
            case -7:
                layout.moveRight();
                selectedTab = layout.getSelected();
                updateTabContent();
                getInstance().refreshTabView();
                break;
            case -6:
                actionButton.moveRight();
                break;
            case 9:
                // In the filter row, right stops at 4 rather than wrapping as left does. The sort
                // is sent on every press, including one that stays at 4.
                if (inputMode == 1) {
                    filterIndex++;
                    active2 = false;
                    if (filterIndex > 4) {
                        filterIndex = 4;
                    }
                    sendSortOrder();
                    break;
                }
                if (inputMode == 0) {
                    byte current = this.optionIndex;
                    // The option panel is updated before the bound check, and optionIndex then
                    // rises to at most 5.
                    OptionPanel.update();
                    if (current < 6 - 1) {
                        this.optionIndex++;
                    }
                    break;
                }
                // Unlike left, only mode 2 is forwarded to handleCommand.
                if (inputMode == 2) {
                    handleCommand((byte) 4);
                }
                break;
            case 10:
                if (currentTab != 0) {
                    return;
                }
                if (layout.focused) {
                    layout.moveRight();
                    byte selected = layout.getSelected();
                    // The filter is reapplied only when the layout selection actually changed.
                    if (filterIndex != selected) {
                        filterIndex = (byte) selected;
                        applyFilter();
                        showItems(null, 0);
                    }
                    break;
                }
                if (GameState.getInstance().itemList.isFocused()) {
                    GameState.getInstance().itemList.moveRight();
                    showItems(actionCode != -35 && actionCode != -72 ? GameState.getInstance().listItems : GameState.getInstance().bagItems, GameState.getInstance().itemList.getSelectedId());
                    break;
                }
                if (actionButton.isActive()) {
                    byte previousIndex = actionButton.getIndex();
                    actionButton.moveRight();
                    // The menu items are shown first. If the index did not change, the button was
                    // last, so focus passes to the layout in mode 2 and the details are cleared.
                    showItems(GameState.getInstance().menuItems, actionButton.getIndex());
                    if (actionButton.getIndex() == previousIndex) {
                        layout.focused = true;
                        actionButton.setActive(false);
                        inputMode = 2;
                        showItems(null, 0);
                    }
                }
                break;
            case 11:
                scrollBar.moveRight();
                scrollBar.refresh();
                break;
            case 35:
                resetList();
                layout.moveRight();
                break;
            case 36:
            case 37:
            case 38:
                if (layout.focused) {
                    byte previous = layout.getSelected();
                    layout.moveRight();
                    byte selected = layout.getSelected();
                    // Unlike the left key on these codes, the filter is applied only when the
                    // selection changed.
                    if (previous != selected) {
                        filterIndex = (byte) selected;
                        applyFilter();
                        showItems(null, 0);
                    }
                    break;
                }
                if (GameState.getInstance().itemList.isFocused()) {
                    GameState.getInstance().itemList.moveRight();
                    showItems(actionCode != -35 && actionCode != -72 ? GameState.getInstance().listItems : GameState.getInstance().bagItems, GameState.getInstance().itemList.getSelectedId());
                    break;
                }
                if (actionButton.isActive()) {
                    actionButton.moveRight();
                    showItems(GameState.getInstance().menuItems, actionButton.getIndex());
                }
                break;
            case 39:
                // The pending-confirmation guard matches the left handler.
                if (layout.focused && !confirmPending) {
                    layout.moveRight();
                    filterIndex = (byte) layout.getSelected();
                    applyFilter();
                    showItems(null, 0);
                    break;
                }
                if (GameState.getInstance().itemList.isFocused()) {
                    GameState.getInstance().itemList.moveRight();
                    showItems(actionCode != -35 && actionCode != -72 ? GameState.getInstance().listItems : GameState.getInstance().bagItems, GameState.getInstance().itemList.getSelectedId());
                    break;
                }
                if (actionButton.isActive()) {
                    actionButton.moveRight();
                    showItems(GameState.getInstance().menuItems, actionButton.getIndex());
                }
                break;
            case 42:
                layout.moveRight();
                // Mirrors the left tab switch, so both directions leave GameState and the list in
                // the same reset state.
                selectedTab = layout.getSelected();
                GameState.getInstance().selectedTab = selectedTab;
                scrollOffset2 = 0;
                resetList();
                redrawNeeded = true;
                reloadData();
                break;
            case 60:
                // Uses the same parameters as the left key, then steps the selection forward.
                setActionParams(1, 0, 2);
                selectNext();
                break;
            case 61:
                // Mirrors the left case: re-applies the tab only on a real change.
                if (!readOnly) {
                    layout.focused = true;
                    layout.moveRight();
                    if (selectedTab != layout.getSelected()) {
                        selectedTab = layout.getSelected();
                        applyTab();
                    }
                }
                break;
            case 63:
                // Moves the layout and applies the new selection at once.
                layout.moveRight();
                applySelection();
                break;
            default:
                break;
        }
    }
}
