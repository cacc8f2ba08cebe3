/*
 * Drives a scrollable list panel that shows items, quests and entries taken from the shared
 * GameState singleton, tracking a cursor row, a scroll offset and the text of the selected entry.
 * The screen kind in actionCode decides how ticks, cursor moves and selections behave. Cursor
 * handlers (advanceCursor, navigate, scrollPage) change cursorIndex and scrollOffset, then call
 * selectItem or updateSelection. Those look up a UnitData in a Hashtable keyed by Integer, fill
 * ratingIndex, detailText and the wrapped description, and call setPanelState to pick the panel
 * layout. popScreen pops the screen stack kept in GameState.rankList and reopens whatever the new
 * top record names.
 */
package app.game;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public class ChatManager implements GameScreen {
    public boolean active = false;
    public boolean needsRefresh;
    public final String ratingLabel = "Đánh giá:";
    public final String discardLabel = "Vứt bỏ";
    public final String writeMessageLabel = "Viết một tin nhắn";
    public final String articleLabel = "Bài viết tinh túy";
    public final String addItemLabel = "Thêm mục";
    public final String deletePlayerLabel = "Xóa người chơi";
    public final String buyLabel = "Mua hàng";
    /**
     * Row of the cursor inside the visible window; advanceCursor keeps it below visibleRows.
     */
    public short cursorIndex;
    /**
     * In advanceCursor this is the index of the first shown item; navigate uses it as a column
     * switch, 0 for the attributes column and 1 for the effects or extras column.
     */
    public short scrollOffset;
    public byte visibleRows;
    /**
     * Row limit used by scrollPage: moving down past pageSize - 1 scrolls instead of moving the
     * cursor.
     */
    public byte pageSize;
    /**
     * While this is 2, advanceCursor ignores every move.
     */
    public byte busyState;
    /**
     * Screen kind that selects behaviour in dispatchAction, showItemDialog, advanceCursor,
     * selectItem and scrollPage.
     */
    public byte actionCode;
    /**
     * Cleared to 0 after every cursor move in advanceCursor.
     */
    private short scrollOffset2;
    public int scrollbarWidth;
    public String title = "";
    private String pendingText = "";
    public String detailText = "";
    public String descText = "";
    public int ratingIndex;
    /**
     * Description split into display lines; left null when the entry's description is empty or not
     * yet loaded.
     */
    public String[] wrappedLines;
    public short itemCount2;
    /**
     * Chooses the table refreshList2 reads: 0 is the server table and 1 is the cache table.
     */
    public byte currentTab;
    public byte firstRow;
    public byte actionMode;
    /**
     * Horizontal position used by scrollPage; it wraps within GameConfig.tileSize.
     */
    public byte baseOffset;
    public int levelValue;
    public Vector entries;
    public ScrollMenu layout = new ScrollMenu();
    public byte dialogState;
    public ItemGrid confirmWidget;
    public byte mode2;
    public SpriteAnimation[] slots;
    /**
     * When set and actionMode is 4, selectItem picks layout 0 instead of 4.
     */
    private boolean confirmPending;
    public byte listIndex;
    public int columnIndex;
    /**
     * Must pass 5 before screen -87 can open on screen -88, and is reset to 0 when it opens.
     */
    private int blinkCounter;
    /**
     * Two animations, indexes 0 and 1, advanced each tick on screen 60.
     */
    private SpriteAnimation[] arrowIcons;
    /**
     * Tables keyed by an Integer built from a dialog's selected id; showItemDialog and
     * updateSelection read description, exp and author from them.
     */
    Hashtable itemsById;
    Hashtable itemsByKey;

    /**
     * Runs the per-tick work for the current actionCode; screen kinds with no case do nothing.
     */
    private void dispatchAction(int tick) {
        switch (this.actionCode) {
        case -88:
            // Needs both a released key and enough elapsed count, so one press cannot reopen the
            // screen on each tick.
            if (GameScreen2.getInstance().hasReleasedKey() && this.blinkCounter > 5) {
                showScreen((byte) -87, "Ảnh chụp màn hình");
                this.blinkCounter = 0;
            }
            break;
        case -81:
            handleShortcutKey();
            break;
        case -50:
            // Plays sound 0 only when alignment is positive and a sound handler exists.
            if (GameState.getInstance().alignment > 0 && GameState.getInstance().soundHandler != null) {
                GameState.getInstance().soundHandler.select(0);
                GameState.getInstance().soundHandler.refresh();
            }
            break;
        case -7:
            if (this.mode2 == 3) {
                loadSocialLists();
            }
            break;
        case 60:
            if (this.arrowIcons != null) {
                this.arrowIcons[0].update();
                this.arrowIcons[1].update();
            }
            break;
        case 10:
        case 11:
            // Updates slots 1 and 2, so the array needs at least three elements.
            if (this.slots != null) {
                this.slots[1].update();
                this.slots[2].update();
            }
            break;
        }
    }

    /**
     * Acts only on screen -127: opens a TextMenu for the entry picked in whichever dialog is
     * visible, with author as title and exp as level.
     */
    private void showItemDialog() {
        switch (this.actionCode) {
        case -127: {
            String value = "";
            String text = "";
            int level = 0;
            byte warningKey = 0;
            byte infoKey = 0;
            // Each id stays 0 while its dialog is hidden or absent.
            if (GameState.getInstance().warningDialog != null && GameState.getInstance().warningDialog.isVisible()) {
                warningKey = GameState.getInstance().warningDialog.getSelectedId();
            }
            if (GameState.getInstance().infoDialog != null && GameState.getInstance().infoDialog.isVisible()) {
                infoKey = GameState.getInstance().infoDialog.getSelectedId();
            }
            switch (((ObjectInfo) GameState.getInstance().todoList.elementAt(0)).category) {
            case 0:
            case 1:
                if (this.itemsById != null && GameState.getInstance().infoDialog != null && GameState.getInstance().infoDialog.isVisible()) {
                    value = ((UnitData) this.itemsById.get(new Integer(infoKey))).description;
                    level = ((UnitData) this.itemsById.get(new Integer(infoKey))).exp;
                    text = ((UnitData) this.itemsById.get(new Integer(infoKey))).author;
                } else if (this.itemsByKey != null && GameState.getInstance().warningDialog != null && GameState.getInstance().warningDialog.isVisible()) {
                    value = ((UnitData) this.itemsByKey.get(new Integer(warningKey))).description;
                    level = ((UnitData) this.itemsByKey.get(new Integer(warningKey))).exp;
                    text = ((UnitData) this.itemsByKey.get(new Integer(warningKey))).author;
                }
                break;
            case 2:
                if (this.itemsById != null && GameState.getInstance().infoDialog != null && GameState.getInstance().infoDialog.isVisible()) {
                    value = ((UnitData) this.itemsById.get(new Integer(infoKey))).description;
                    level = ((UnitData) this.itemsById.get(new Integer(infoKey))).exp;
                    text = ((UnitData) this.itemsById.get(new Integer(infoKey))).author;
                } else if (this.itemsByKey != null && GameState.getInstance().warningDialog != null && GameState.getInstance().warningDialog.isVisible()) {
                    value = ((UnitData) this.itemsByKey.get(new Integer(warningKey))).description;
                    level = ((UnitData) this.itemsByKey.get(new Integer(warningKey))).exp;
                    text = ((UnitData) this.itemsByKey.get(new Integer(warningKey))).author;
                }
                break;
            }
            // An empty description means the text is not loaded yet: updateFromTable requests it
            // and the menu is opened with countItems rather than setText.
            if (GameState.getInstance().warningDialog != null && GameState.getInstance().warningDialog.isVisible()) {
                if (value.equals("")) {
                    SceneManager.getInstance().updateFromTable(this.itemsByKey, GameState.getInstance().warningDialog.getSelectedId());
                    new TextMenu(text, level, (byte) -127);
                    TextMenu.getInstance().countItems();
                }
                else {
                    new TextMenu(text, level, (byte) -127);
                    TextMenu.getInstance().setText(value);
                }
            }
            // Tested apart from the warning case, so when both dialogs are visible both menus are
            // built one after the other.
            if (GameState.getInstance().infoDialog != null && GameState.getInstance().infoDialog.isVisible()) {
                if (value.equals("")) {
                    SceneManager.getInstance().updateFromTable(this.itemsById, GameState.getInstance().infoDialog.getSelectedId());
                    new TextMenu(text, level, (byte) -127);
                    TextMenu.getInstance().countItems();
                }
                else {
                    new TextMenu(text, level, (byte) -127);
                    TextMenu.getInstance().setText(value);
                }
            }
            break;
        }
        }
    }

    /**
     * A movementType of 2 moves down; any other value moves up. The list length depends on the
     * screen: tileLayers.length - 1 on screen 60, recordBuffer[listIndex] on 35,
     * sessionKey[columnIndex] on -48, and itemCount2 otherwise.
     */
    private void advanceCursor(final byte movementType) {
        if (this.busyState == 2) {
            return;
        }
        short itemCount = 0;
        if (this.actionCode == 60) {
            itemCount = (short)(byte)(GameState.getInstance().tileLayers.length - 1);
        }
        else {
            if (this.actionCode == 35) {
                itemCount = (short)GameState.recordBuffer[this.listIndex];
            }
            else if (this.actionCode == -48) {
                itemCount = (short)GameState.sessionKey[this.columnIndex];
            }
            else {
                itemCount = this.itemCount2;
            }
            // Empty lists ignore the move; screen 60 skips this check.
            if (itemCount == 0) {
                return;
            }
        }
        if (movementType == 2) {
            // The cursor climbs to the last visible row, then stays there while scrollOffset
            // grows. With 5 rows and 8 items, offsets run 1, 2, 3; when the offset reaches 8 - 5 +
            // 1 = 4, both values wrap to 0.
            if (this.cursorIndex < ((this.visibleRows < itemCount) ? (this.visibleRows - 1) : (itemCount - 1))) {
                ++this.cursorIndex;
            }
            else {
                this.cursorIndex = (short)(this.visibleRows - 1);
                ++this.scrollOffset;
                if (this.scrollOffset >= itemCount - this.visibleRows + 1) {
                    this.scrollOffset = 0;
                    this.cursorIndex = 0;
                }
            }
        }
        else if (this.cursorIndex <= 0) {
            --this.scrollOffset;
            if (this.scrollOffset < 0) {
                if (this.actionCode == 42) {
                    this.scrollOffset = 0;
                }
                else {
                    this.scrollOffset = (short)((this.visibleRows < itemCount) ? ((short)(itemCount - this.visibleRows)) : 0);
                    this.cursorIndex = ((this.actionCode == 42) ? -1 : ((short)((this.visibleRows < itemCount) ? ((short)(this.visibleRows - 1)) : ((short)(itemCount - 1)))));
                }
            }
        }
        else {
            --this.cursorIndex;
        }
        this.scrollOffset2 = 0;
    }

    /**
     * Drops the top Record of rankList and reopens the screen named by the record now on top, so
     * the stack must hold at least two records. Kinds other than 10, 11 and 13 only drop the
     * record.
     */
    public void popScreen() {
        GameState.resourceCache.setActive(false);
        GameState.getInstance().rankList.removeElementAt(GameState.getInstance().rankList.size() - 1);
        final byte size = (byte)GameState.getInstance().rankList.size();
        switch (((Record)GameState.getInstance().rankList.elementAt(size - 1)).kind) {
        // Kinds 11 and 10 clear the sound and cache tables, reopen the screen kind stored in
        // spriteLoader and restore the last selection; kind 11 always opens screen 1.
        case 11:
            GameState.getInstance().soundTable = null;
            GameState.getInstance().cacheTable = null;
            showScreen((byte)1, GameState.getInstance().spriteLoader.getScreenKind());
            selectLastItem();
            break;
        case 10:
            GameState.getInstance().soundTable = null;
            GameState.getInstance().cacheTable = null;
            showScreen(GameState.getInstance().spriteLoader.getScreenKind(), GameState.getInstance().spriteLoader.screenTitle);
            selectLastItem();
            break;
        // Kind 13 keeps cacheTable and requests a "prop" icon for each cached entry before showing
        // screen -39 with the player nickname.
        case 13:
            GameState.getInstance().soundTable = null;
            if (GameState.getInstance().cacheTable != null) {
                Enumeration elements = GameState.getInstance().cacheTable.elements();
                while (elements.hasMoreElements()) {
                    SceneManager.getInstance().loadIcon(((UnitData) elements.nextElement()).flags, "prop");
                }
            }
            resetState2();
            showScreen((byte) -39, GameState.getInstance().nickname);
            break;
        }
    }

    /**
     * Reselects the current entry: tab 0 looks up firstRow in the server table, and tab 1 looks up
     * getCursorY in the cache table.
     */
    public void refreshList2() {
        if (this.currentTab == 0) {
            selectItem(GameState.getInstance().serverTable, this.firstRow);
        }
        if (this.currentTab == 1) {
            selectItem(GameState.getInstance().cacheTable, this.getCursorY());
        }
    }

    /**
     * Resets scrolling, then requests a "prop" icon for each entry's flags; a null table only
     * resets.
     */
    public void showItems(final Hashtable hashtable) {
        resetScroll();
        if (hashtable != null) {
            Enumeration elements = hashtable.elements();
            while (elements.hasMoreElements()) {
                final UnitData unitData = (UnitData) elements.nextElement();
                DebugLog.getInstance().log(new StringBuffer().append("->>_po.shtIcon=").append(unitData.flags).toString());
                SceneManager.getInstance().loadIcon(unitData.flags, "prop");
            }
        }
    }

    /**
     * Looks up key n, fills the rating, title text and wrapped description, then picks a panel
     * layout through setPanelState(1, layout, 2) according to actionCode and the lookup result.
     */
    public void selectItem(final Hashtable hashtable, int n) {
        // Cleared before the lookup, so a missing key leaves the level at 0 and the detail text
        // and lines blank.
        GameState.getInstance().isPaused = false;
        if (SceneManager.getInstance().rosterLists != null) {
            SceneManager.getInstance().rosterLists = null;
        }
        this.levelValue = 0;
        this.wrappedLines = null;
        this.detailText = "";
        if (hashtable != null) {
            if (hashtable.containsKey(new Integer(n))) {
                final UnitData unitData = (UnitData) hashtable.get(new Integer(n));
                // Rating comes from exp, except when maxMp is nonzero and maxHp is 0; then it is
                // the first entry of GameConfig.rarityColors.
                if (unitData.maxMp == 0) {
                    this.ratingIndex = unitData.exp;
                }
                else if (unitData.maxHp == 0) {
                    this.ratingIndex = GameConfig.rarityColors[0];
                }
                else {
                    this.ratingIndex = unitData.exp;
                }
                final StringBuffer sb = new StringBuffer();
                sb.append(unitData.author);
                // A positive status is appended, so author "Axe" with status 3 gives "Axe +3".
                if (unitData.status > 0) {
                    sb.append(" +");
                    sb.append(unitData.status);
                }
                this.detailText = sb.toString();
                // Screen 10 never shows a description. On other screens an empty description
                // triggers a request through updateFromTable, and a present one is wrapped to
                // GameConfig.hpBonus minus two frame heights minus 12.
                if (this.actionCode != 10) {
                    final String description = unitData.description;
                    if (description.equals("")) {
                        this.wrappedLines = null;
                        SceneManager.getInstance().updateFromTable(hashtable, n);
                    }
                    else {
                        this.wrappedLines = TextRenderer.wrapText(TextRenderer.parseTags(description), GameConfig.hpBonus - 2 * UiRenderer.getInstance().frameHeight - 12);
                    }
                }
                if (this.actionCode == -35) {
                    this.levelValue = unitData.parentId;
                    this.setPanelState(1, 4, 2);
                }
                else if (this.actionCode == -72) {
                    this.levelValue = unitData.parentId;
                    // Dialog state 0 checks the confirm widget's id in pendingTable, and state 2
                    // checks the confirm dialog's id in cacheTable. A null table or any other
                    // state leaves the layout unchanged.
                    switch (this.dialogState) {
                    case 0:
                        if (GameState.getInstance().pendingTable != null) {
                            if (GameState.getInstance().pendingTable.containsKey(new Integer(this.confirmWidget.getSelectedId()))) {
                                this.setPanelState(1, 4, 2);
                            }
                            else {
                                this.setPanelState(1, 100, 2);
                            }
                        }
                        break;
                    case 2:
                        if (GameState.getInstance().cacheTable != null) {
                            if (GameState.getInstance().cacheTable.containsKey(new Integer(GameState.getInstance().confirmDialog.getSelectedId()))) {
                                this.setPanelState(1, 4, 2);
                            }
                            else {
                                this.setPanelState(1, 100, 2);
                            }
                        }
                        break;
                    }
                }
                else if (this.actionCode == 9) {
                    this.setPanelState(1, 4, 2);
                }
                else if (this.actionCode == -7) {
                    this.setPanelState(1, 19, 2);
                }
                else {
                    // Screen -11 picks layout 4 or 22 from unitData.mode and returns after
                    // resetting the scroll.
                    if (this.actionCode != -70 && this.actionCode == -11) {
                        this.levelValue = unitData.parentId;
                        if (unitData.mode != 0) {
                            this.setPanelState(1, 4, 2);
                        }
                        else {
                            this.setPanelState(1, 22, 2);
                        }
                        this.resetScroll();
                        return;
                    }
                    if (this.layout.active) {
                        this.setPanelState(1, 100, 2);
                    }
                    else if (this.confirmPending && this.actionMode == 4) {
                        this.setPanelState(1, 0, 2);
                    }
                    else {
                        this.setPanelState(1, 4, 2);
                    }
                }
            }
            else if (this.actionCode == -35) {
                if (PlayerHero.instance.isActive) {
                    this.setPanelState(1, 1, 2);
                }
                else {
                    this.setPanelState(1, 4, 2);
                }
            }
            else if ((GameState.getInstance().filterMode != 0 || (this.actionCode != 10 || this.currentTab != 1) && this.actionCode != 36 && this.actionCode != 37 && this.actionCode != 39) || this.layout.active) {
                this.setPanelState(1, 100, 2);
            }
            else {
                this.setPanelState(1, 4, 2);
            }
        }
        else if ((GameState.getInstance().filterMode != 0 || (this.actionCode != 10 || this.currentTab != 1) && this.actionCode != 36 && this.actionCode != 37 && this.actionCode != 39) || this.layout.active) {
            if (this.actionCode == -35) {
                this.setPanelState(1, 4, 2);
            }
            else {
                this.setPanelState(1, 100, 2);
            }
        }
        else {
            this.setPanelState(1, 4, 2);
        }
        // Screen 39 also refreshes with the same table and key, whether or not the key was found.
        if (this.actionCode == 39) {
            this.refreshWithSelection(hashtable, n);
        }
        this.resetScroll();
    }

    /**
     * Opens the quest panel; the layout menu's selection sets mode2, with 0 showing the history
     * list and any other value the entries vector.
     */
    public void loadQuests() {
        this.title = "Nhiệm vụ";
        this.resetState2();
        this.mode2 = this.layout.getSelected();
        if (this.mode2 == 0) {
            if (GameState.getInstance().historyList == null || GameState.getInstance().historyList.isEmpty()) {
                this.itemCount2 = 0;
                this.setPanelState(1, 100, 2);
            }
            else {
                this.itemCount2 = (short)GameState.getInstance().historyList.size();
                // The first call passes the count, selected row and visible rows; the second picks
                // layout 4.
                this.setPanelState(this.itemCount2, this.getSelectedRow(), (short)this.visibleRows);
                this.setPanelState(1, 4, 2);
            }
        }
        else if (this.entries == null) {
            this.itemCount2 = 0;
            this.setPanelState(1, 23, 2);
        }
        else {
            this.itemCount2 = (short)this.entries.size();
            this.setPanelState(1, 20, 2);
        }
    }

    public void navigate(final byte b) {
        final Hashtable attributes = ((ObjectInfo)GameState.getInstance().todoList.elementAt(0)).attributes;
        final Hashtable effects = ((ObjectInfo)GameState.getInstance().todoList.elementAt(0)).effects;
        final Hashtable extras = ((ObjectInfo)GameState.getInstance().todoList.elementAt(0)).extras;
        final byte category = ((ObjectInfo)GameState.getInstance().todoList.elementAt(0)).category;
        // Category 2 with no attributes does nothing, and updateSelection is not called either.
        if (category == 2 && attributes == null) {
            return;
        }
        switch (b) {
        case 2: {
            if (category == 2 || (effects == null && extras == null) || attributes == null) {
                break;
            }
            // Entering the second column clamps the cursor to that table's last index, so cursor 5
            // with 3 effects becomes 2.
            if (this.scrollOffset == 0) {
                this.scrollOffset = 1;
                if (effects != null && this.cursorIndex > effects.size() - 1) {
                    this.cursorIndex = (short)(effects.size() - 1);
                }
                else if (extras != null && this.cursorIndex > extras.size() - 1) {
                    this.cursorIndex = (short)(extras.size() - 1);
                }
            }
            this.resetScroll();
            break;
        }
        case 1: {
            if (category == 2 || (effects == null && extras == null) || attributes == null) {
                break;
            }
            this.scrollOffset = 0;
            if (this.cursorIndex > attributes.size() - 1) {
                this.cursorIndex = (short)(attributes.size() - 1);
            }
            this.resetScroll();
            break;
        }
        case 3: {
            // A cursor of -1 means no row is selected; the first move up or down selects row 0.
            if (this.cursorIndex == -1) {
                this.cursorIndex = 0;
            }
            else if (this.cursorIndex > 0) {
                --this.cursorIndex;
            }
            this.resetScroll();
            break;
        }
        case 4: {
            if (this.scrollOffset == 0 && attributes != null) {
                if (this.cursorIndex == -1) {
                    this.cursorIndex = 0;
                }
                else if (this.cursorIndex < attributes.size() - 1) {
                    ++this.cursorIndex;
                }
            }
            else if (effects != null && this.cursorIndex < effects.size() - 1) {
                ++this.cursorIndex;
            }
            else if (extras != null && this.cursorIndex < extras.size() - 1) {
                ++this.cursorIndex;
            }
            this.resetScroll();
            break;
        }
        }
        this.updateSelection();
    }

    /**
     * Resets the task selection, then copies exp, author and description of the chosen entry into
     * ratingIndex, detailText and descText. They default to 0 and empty strings when no table
     * applies.
     */
    public void updateSelection() {
        this.selectTask((short)0);
        final byte category = ((ObjectInfo)GameState.getInstance().todoList.elementAt(0)).category;
        this.pendingText = ((ObjectInfo)GameState.getInstance().todoList.elementAt(0)).title;
        String description = "";
        int exp = 0;
        String author = "";
        byte warningKey = 0;
        byte infoKey = 0;
        if (GameState.getInstance().warningDialog != null && GameState.getInstance().warningDialog.isVisible()) {
            warningKey = GameState.getInstance().warningDialog.getSelectedId();
        }
        if (GameState.getInstance().infoDialog != null && GameState.getInstance().infoDialog.isVisible()) {
            infoKey = GameState.getInstance().infoDialog.getSelectedId();
        }
        switch (category) {
        case 0:
        case 1:
            // For categories 0 and 1, the first column reads itemsById with the info dialog id,
            // falling back to itemsByKey with the warning dialog id; the second column reads only
            // itemsByKey.
            if (this.scrollOffset == 0) {
                if (this.itemsById != null) {
                    description = ((UnitData)this.itemsById.get(new Integer(infoKey))).description;
                    exp = ((UnitData)this.itemsById.get(new Integer(infoKey))).exp;
                    author = ((UnitData)this.itemsById.get(new Integer(infoKey))).author;
                }
                else if (this.itemsByKey != null) {
                    description = ((UnitData)this.itemsByKey.get(new Integer(warningKey))).description;
                    exp = ((UnitData)this.itemsByKey.get(new Integer(warningKey))).exp;
                    author = ((UnitData)this.itemsByKey.get(new Integer(warningKey))).author;
                }
            }
            else if (this.itemsByKey != null) {
                description = ((UnitData)this.itemsByKey.get(new Integer(warningKey))).description;
                exp = ((UnitData)this.itemsByKey.get(new Integer(warningKey))).exp;
                author = ((UnitData)this.itemsByKey.get(new Integer(warningKey))).author;
            }
            break;
        case 2:
            if (this.itemsById != null) {
                description = ((UnitData)this.itemsById.get(new Integer(infoKey))).description;
                exp = ((UnitData)this.itemsById.get(new Integer(infoKey))).exp;
                author = ((UnitData)this.itemsById.get(new Integer(infoKey))).author;
                break;
            }
            break;
        }
        this.ratingIndex = exp;
        this.detailText = author;
        this.descText = description;
    }

    /**
     * Sets itemCount2 from the vector; a null or empty vector gives 0 and layout 4 without the
     * count call.
     */
    public void showVectorEntries(final byte b, final Vector entries) {
        this.resetState2();
        if (entries == null || entries.isEmpty()) {
            this.itemCount2 = 0;
            this.setPanelState(1, 4, 2);
        }
        else {
            this.itemCount2 = (short)entries.size();
            this.setPanelState(this.itemCount2, this.getSelectedRow(), (short)this.visibleRows);
            this.setPanelState(1, 4, 2);
        }
    }

    /**
     * Pages through a grid whose item total is GameState.soundVolume: 1 and 2 move vertically, and
     * 3 and 4 move baseOffset horizontally. The entry under the cursor is then reselected.
     */
    public void scrollPage(final byte b) {
        switch (b) {
        case 1:
            if (this.cursorIndex > 0) {
                --this.cursorIndex;
                break;
            }
            if (this.scrollOffset != 0) {
                --this.scrollOffset;
                break;
            }
            break;
        case 2:
            // The step is undone if getCursorY would pass the last item; past pageSize - 1 the
            // cursor holds and the offset scrolls.
            ++this.cursorIndex;
            if (this.getCursorY() > GameState.getInstance().soundVolume - 1) {
                --this.cursorIndex;
                break;
            }
            if (this.cursorIndex > this.pageSize - 1) {
                --this.cursorIndex;
                ++this.scrollOffset;
                break;
            }
            break;
        case 3:
            --this.baseOffset;
            // Wrapping left goes to the last column, or to the last item's column when that
            // position would be past the end. With soundVolume 10 and tileSize 4 that is 10 % 4 -
            // 1 = 1.
            if (this.baseOffset < 0) {
                this.baseOffset = (byte)(GameConfig.tileSize - 1);
                if (this.getCursorY() > GameState.getInstance().soundVolume - 1) {
                    this.baseOffset = (byte)(GameState.getInstance().soundVolume % GameConfig.tileSize - 1);
                    break;
                }
                break;
            }
            break;
        case 4:
            ++this.baseOffset;
            // Wrapping right returns to column 0 after the last column or after the last item.
            if (this.baseOffset > GameConfig.tileSize - 1 || this.getCursorY() > GameState.getInstance().soundVolume - 1) {
                this.baseOffset = 0;
                break;
            }
            break;
        }
        // Screens -35 and -72 select from pendingTable; all others select from cacheTable.
        if (this.actionCode != -35 && this.actionCode != -72) {
            this.selectItem(GameState.getInstance().cacheTable, this.getCursorY());
        }
        else {
            this.selectItem(GameState.getInstance().pendingTable, this.getCursorY());
        }
    }

}
