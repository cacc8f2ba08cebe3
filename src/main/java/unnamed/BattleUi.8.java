/*
 * Keeps the cursor, scroll and detail state for a list or grid panel, and refreshes that detail
 * whenever the selection moves. Movement methods change selectedIndex, scrollOffset3 or column.
 * They then call selectItem or updateSelection2, which look up a SaveRecord in an Integer-keyed
 * Hashtable and copy its price, title and description into amount, detailText, lines and descText.
 * Most shared data lives in the GameState singleton: the left and right slots, the first
 * PlayerData in recordList, the equipment and skills tables, and the screen stack. The mode field
 * picks the per-tick work, the item count used for paging, and which table and colour style a
 * selection uses.
 */
package unnamed;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public class BattleUi implements Renderable {
    public boolean enabled = false;

    public boolean drawHighlight;

    public boolean isBusy;

    public final String ratingLabel    = "Đánh giá:";
    public final String breakLabel      = "Vứt bỏ";
    public final String writeMessageLabel      = "Viết một tin nhắn";
    public final String articleLabel       = "Bài viết tinh túy";
    public final String addItemLabel        = "Thêm mục";
    public final String removePlayerLabel = "Xóa người chơi";
    public final String buyLabel    = "Mua hàng";

    /**
     * Cursor position. In the paged list it is the row inside the visible window. In navigate it
     * is the row inside the current column, and -1 there means no row is picked yet.
     */
    public short selectedIndex;
    /**
     * First visible row for paged lists. navigate reuses it as a column switch: 0 is the strings
     * list and 1 is the scripts or events list. updateSelection2 reads it the same way.
     */
    public short scrollOffset3;
    /**
     * Page height. applyStyle keeps selectedIndex below this value, or below the item count when
     * the list is shorter.
     */
    public byte visibleRows;
    /**
     * Number of grid rows moveGridCursor lets the cursor take before it scrolls instead.
     */
    public byte itemCount2;
    public byte state;

    public byte mode;
    private short scrollOffset4;
    public int scrollbarWidth;

    public String title = "";
    private String pendingText = "";
    public String detailText = "";
    public String descText = "";

    public int amount;
    public String[] lines;
    /**
     * Total entries for the current list, set by loadTasks and showList. applyStyle pages over it
     * in most modes.
     */
    public short itemCount3;
    public byte menuState;
    public byte subPhase;
    public byte actionIndex;
    /**
     * Grid column used by moveGridCursor. Moving left or right wraps it between 0 and
     * GameConfig.gridSize - 1.
     */
    public byte column;

    /**
     * Slot of the selected record in modes -35, -72 and -11. selectItem resets it to 0 before
     * every lookup.
     */
    public int detailValue;

    public Vector items;

    public TabBar cursor = new TabBar();

    public byte menuContext;

    public InventoryGrid listBox;
    public byte currentTab2;

    public Sprite[] slotButtons;

    private boolean awaitingItemChoice;

    public byte choiceIndex;

    public int iconIndex;
    /**
     * Counter that tickMode case -88 requires to be above 5 before it opens the screenshot screen,
     * and resets to 0 once it does.
     */
    private int animTick;

    private Sprite[] actionButtons;

    /**
     * Both tables map an Integer selection index to a SaveRecord. They are read with the index
     * from GameState's left or right slot, and a missing key makes the cast-and-read chains throw,
     * so every reachable index must be present.
     */
    Hashtable colorTable;
    Hashtable flagTable;

    /**
     * Per-tick work chosen by mode; modes not listed do nothing.
     */
    private void tickMode(int tick) {
        switch (mode) {
            case -88:
                // Waits for a key release and a few ticks so the same press that entered this mode
                // does not immediately open the screenshot screen.
                if(GameScreen2.getInstance().hasReleasedKey() && animTick > 5)
                {
                    openScreen((byte) -87, "Ảnh chụp màn hình");
                    animTick = 0;
                }
                break;
            case -81:
                handleKeyInput();
                break;
            case -50:
                // While entries are pending, rewinds the effect timer to frame 0 and stops it, so
                // the effect stays on its first frame.
                if (GameState.getInstance().pendingCount > 0 && GameState.getInstance().effectTimer != null) {
                    GameState.getInstance().effectTimer.setFrame(0);
                    GameState.getInstance().effectTimer.stop();
                }
                break;
            case -7:
            	// Tab 3 has its entries rebuilt every tick, not just when the tab is opened.
            	if(currentTab2==3)
            	{
            		buildEntries();
            	}
            	break;
            case 10:
            case 11:
                // Only indexes 1 and 2 are animated, so slotButtons must hold at least three
                // sprites once it is set.
                if (slotButtons != null) {
                    this.slotButtons[1].advanceFrame();
                    this.slotButtons[2].advanceFrame();
                }
                break;
            case 60:
                // actionButtons must hold at least two sprites once it is set.
                if (actionButtons != null) {
                    this.actionButtons[0].advanceFrame();
                    this.actionButtons[1].advanceFrame();
                }
                break;
        }
    }

    /**
     * Acts only in mode -127. It finds the selected record for whichever slot is active and opens
     * a MenuScreen2 with the record's title and price. It then fills the menu with the description
     * text, or loads squad data from the table when the description is empty.
     */
    private void handleSelectionAction() {
        switch (mode) {
            case -127:
                byte leftSel = 0;
                byte rightSel = 0;
                String description = "";
                String title = "";
                int price = 0;
                // An inactive or missing slot leaves its index at 0.
                if (GameState.getInstance().leftSlot != null && GameState.getInstance().leftSlot.isActive()) {
                    leftSel = GameState.getInstance().leftSlot.getSelectedIndex();
                }
                if (GameState.getInstance().rightSlot != null && GameState.getInstance().rightSlot.isActive()) {
                    rightSel = GameState.getInstance().rightSlot.getSelectedIndex();
                }

                // The table used depends on the layer of the first PlayerData. The right slot is
                // tested first, so when both are active the right slot's record wins.
                switch (((PlayerData) GameState.getInstance().recordList.elementAt(0)).layer) {
                    case 0:
                    case 1:
                        if (colorTable != null && GameState.getInstance().rightSlot != null && GameState.getInstance().rightSlot.isActive()) {
                            description = ((SaveRecord) this.colorTable.get(new Integer(rightSel))).description;
                            price = ((SaveRecord) this.colorTable.get(new Integer(rightSel))).price;
                            title = ((SaveRecord) this.colorTable.get(new Integer(rightSel))).title;
                        } else if (flagTable != null && GameState.getInstance().leftSlot != null && GameState.getInstance().leftSlot.isActive()) {
                            description = ((SaveRecord) this.flagTable.get(new Integer(leftSel))).description;
                            price = ((SaveRecord) this.flagTable.get(new Integer(leftSel))).price;
                            title = ((SaveRecord) this.flagTable.get(new Integer(leftSel))).title;
                        }
                        break;
                    case 2:
                        if (colorTable != null && GameState.getInstance().rightSlot != null && GameState.getInstance().rightSlot.isActive()) {
                            description = ((SaveRecord) this.colorTable.get(new Integer(rightSel))).description;
                            price = ((SaveRecord) this.colorTable.get(new Integer(rightSel))).price;
                            title = ((SaveRecord) this.colorTable.get(new Integer(rightSel))).title;
                        } else if (this.flagTable != null && GameState.getInstance().leftSlot != null && GameState.getInstance().leftSlot.isActive()) {
                            description = ((SaveRecord) this.flagTable.get(new Integer(rightSel))).description;
                            price = ((SaveRecord) this.flagTable.get(new Integer(rightSel))).price;
                            title = ((SaveRecord) this.flagTable.get(new Integer(rightSel))).title;
                        }
                }

                // The left and right blocks are independent, so if both slots are active two
                // MenuScreen2 instances are built in turn.
                if (GameState.getInstance().leftSlot != null && GameState.getInstance().leftSlot.isActive()) {
                    // An empty description means there is no text to show, so the squad for that
                    // slot index is loaded and the menu counts its items instead.
                    if (description.equals("")) {
                        BattleScreen.getInstance().loadSquadFromTable(this.flagTable, GameState.getInstance().leftSlot.getSelectedIndex());
                        new MenuScreen2(title, price, (byte) -127);
                        MenuScreen2.getInstance().countItems();
                    } else {
                        new MenuScreen2(title, price, (byte) -127);
                        MenuScreen2.getInstance().setText(description);
                    }
                }

                if (GameState.getInstance().rightSlot != null && GameState.getInstance().rightSlot.isActive()) {
                    if (description.equals("")) {
                        BattleScreen.getInstance().loadSquadFromTable(this.colorTable, GameState.getInstance().rightSlot.getSelectedIndex());
                        new MenuScreen2(title, price, (byte) -127);
                        MenuScreen2.getInstance().countItems();
                    } else {
                        new MenuScreen2(title, price, (byte) -127);
                        MenuScreen2.getInstance().setText(description);
                    }
                }
        }
    }

    /**
     * Moves the paged cursor down when direction is 2 and up otherwise, wrapping from the end of
     * the list to its start and back. State 2 blocks all movement.
     */
    private void applyStyle(byte direction) {
        if (this.state == 2) {
            return;
        }
        short count;
        if (mode == 60) {
            // In mode 60 the count is the slot array length minus one, narrowed through byte. Only
            // lengths up to 128 keep their value, and this branch skips the empty-list return
            // below.
            count = (short)(byte) (GameState.getInstance().slotArray.length - 1);
        } else {
            if (mode == 35) {
                count = (short) GameState.slotIds[this.choiceIndex];
            } else if (mode == -48) {
                count = (short) GameState.keyBuffer[this.iconIndex];
            } else {
                count = this.itemCount3;
            }
            // With nothing to page over, the cursor stays where it is.
            if (count == 0) {
                return;
            }
        }

        if (direction == 2) {
            // Example with visibleRows 5 and count 8: the cursor climbs rows 0 to 4, then stays on
            // row 4 while scrollOffset3 rises. When the offset reaches 8 - 5 + 1 = 4, one step
            // past the last full page at offset 3, both values wrap to 0.
            if (this.selectedIndex < (this.visibleRows < count ? this.visibleRows - 1 : count - 1)) {
                ++this.selectedIndex;
            } else {
                this.selectedIndex = (short)(this.visibleRows - 1);
                ++this.scrollOffset3;
                if (this.scrollOffset3 >= count - this.visibleRows + 1) {
                    this.scrollOffset3 = 0;
                    this.selectedIndex = 0;
                }
            }
        } else if (this.selectedIndex <= 0) {
            --this.scrollOffset3;
            if (this.scrollOffset3 < 0) {
                if (mode == 42) {
                    this.scrollOffset3 = 0;
                } else {
                    this.scrollOffset3 = (short)(this.visibleRows < count ? count - this.visibleRows : 0);
                    this.selectedIndex = mode == 42 ? (short) -1 : (short)(this.visibleRows < count ? this.visibleRows - 1 : count - 1);
                }
            }
        } else {
            --this.selectedIndex;
        }

        // Every cursor move resets this private offset; nothing else in this code changes it.
        this.scrollOffset4 = 0;
    }

    /**
     * Hides the overlay and pops the top of GameState's stack, then reopens the screen that
     * matches the kind of the new top record. The stack must hold at least two records, or
     * elementAt(depth - 1) is out of range.
     */
    public void goBack() {
        GameState.overlayLayer.setVisible(false);
        GameState.getInstance().stack.removeElementAt(GameState.getInstance().stack.size() - 1);
        byte depth = (byte) GameState.getInstance().stack.size();
        byte kind = ((GameRecord) GameState.getInstance().stack.elementAt(depth - 1)).kind;
        switch (kind) {
            // Kinds 10 and 11 drop the pending panel and equipment before reopening the battle
            // view, and then move the selection to the last entry.
            case 10:
                GameState.getInstance().pendingPanel = null;
                GameState.getInstance().equipment = null;
                this.setText(GameState.getInstance().battle.getTitle(), GameState.getInstance().battle.index);
                this.selectLast();
                break;
            case 11:
                GameState.getInstance().pendingPanel = null;
                GameState.getInstance().equipment = null;
                this.openScreen((byte) 1, GameState.getInstance().battle.getTitle());
                this.selectLast();
                break;
            // Kind 13 still needs the equipment table: each record's code is shown with "prop"
            // before the selection is cleared and the return screen opens.
            case 13:
                GameState.getInstance().pendingPanel = null;
                Enumeration enumeration;
                if (GameState.getInstance().equipment != null) {
                    enumeration = GameState.getInstance().equipment.elements();

                    while (enumeration.hasMoreElements()) {
                        BattleScreen.getInstance().showInfo(((SaveRecord) enumeration.nextElement()).code, "prop");
                    }
                }

                this.clearSelection2();
                this.openScreen((byte) -39, GameState.getInstance().returnTitle);
        }
    }

    /**
     * menuState 0 looks up the inventory by subPhase, and menuState 1 looks up the equipment by
     * the current grid row. Any other state does nothing.
     */
    public void refreshCurrent() {
        if (this.menuState == 0) {
            this.selectItem(GameState.getInstance().inventory, subPhase);
        }

        if (this.menuState == 1) {
            this.selectItem(GameState.getInstance().equipment, this.getRowY());
        }
    }

    /**
     * Resets scrolling, then logs each record's code and shows it with "prop". A null table only
     * resets scrolling.
     */
    public void showItems(Hashtable table) {
        this.resetScroll();
        if (table != null) {
            Enumeration enumeration = table.elements();
            while (enumeration.hasMoreElements()) {
                SaveRecord record = (SaveRecord) enumeration.nextElement();
                DebugLog.getInstance().log((new StringBuffer()).append("->>_po.shtIcon=").append(record.code).toString());
                BattleScreen.getInstance().showInfo(record.code, "prop");
            }
        }

    }

    /**
     * Central detail refresh for one key in one table. It clears the previous detail, fills
     * amount, title and description lines when the key is present, and then picks a setRgb style
     * from the mode and focus. The order of the else-if chain matters because the first matching
     * mode wins.
     */
    public void selectItem(Hashtable square, int key) {
        GameState.getInstance().refreshPending = false;

        if (BattleScreen.getInstance().squadVectors != null) {
            BattleScreen.getInstance().squadVectors = null;
        }

        // Cleared first so a missing key or a null table leaves no stale detail from the previous
        // selection.
        this.detailValue = 0;
        this.lines = null;
        this.detailText = "";

        if (square != null) {
            if (square.containsKey(new Integer(key))) {
                // Price rule: a record with buyPrice 0 shows its price. Otherwise it shows its
                // price unless needLevel is 0, in which case it shows the first entry of
                // GameConfig.rarityColors.
                if (((SaveRecord) square.get(new Integer(key))).buyPrice == 0) {
                    this.amount = ((SaveRecord) square.get(new Integer(key))).price;
                } else {
                    this.amount = ((SaveRecord) square.get(new Integer(key))).needLevel == 0 ? GameConfig.rarityColors[0] : ((SaveRecord) square.get(new Integer(key))).price;
                }

                // Title, followed by " +N" when the item is upgraded
                StringBuffer buffer = new StringBuffer();
                buffer.append(((SaveRecord) square.get(new Integer(key))).title);
                if (((SaveRecord) square.get(new Integer(key))).upgradeLevel > 0) {
                    buffer.append(" +");
                    buffer.append(((SaveRecord) square.get(new Integer(key))).upgradeLevel);
                }
                this.detailText = buffer.toString();
                // Mode 10 shows the title only, with no description lines.
                if (this.mode != 10) {
                    String description = ((SaveRecord) square.get(new Integer(key))).description;
                    // An empty description loads the squad for this key in place of text lines.
                    if (description.equals("")) {
                        this.lines = null;
                        BattleScreen.getInstance().loadSquadFromTable(square, key);
                    } else {
                        String parsed = TextWrapper.parseTags(description);
                        // Tags are parsed before wrapping. The wrap width is GameConfig.hitPoints
                        // minus two ear heights minus 12; for example, 240 and 10 give 208.
                        this.lines = TextWrapper.wrapText(parsed, GameConfig.hitPoints - 2 * UiRenderer.getInstance().earHeight - 12);
                    }
                }

                if (this.mode == -35) {
                    this.detailValue = ((SaveRecord) square.get(new Integer(key))).slot;
                    this.setRgb(1, 4, 2);
                } else if (this.mode == -72) {
                    this.detailValue = ((SaveRecord) square.get(new Integer(key))).slot;
                    switch (this.menuContext) {
                        case 0:
                            if (GameState.getInstance().skills != null) {
                                // Context 0 checks the skills table for the list box's selection,
                                // and context 2 checks equipment for the active menu's selection.
                                // Either way, a present entry gets style 4 and an absent one gets
                                // 100; a null table leaves the style unchanged.
                                if (GameState.getInstance().skills.containsKey(new Integer(this.listBox.getSelectedIndex()))) {
                                    this.setRgb(1, 4, 2);
                                } else {
                                    this.setRgb(1, 100, 2);
                                }
                            }
                            break;
                        case 2:
                            if (GameState.getInstance().equipment != null) {
                                if (GameState.getInstance().equipment.containsKey(new Integer(GameState.getInstance().activeMenu.getSelectedIndex()))) {
                                    this.setRgb(1, 4, 2);
                                } else {
                                    this.setRgb(1, 100, 2);
                                }
                            }
                    }
                } else if (this.mode == 9) {
                    this.setRgb(1, 4, 2);
                } else if (this.mode == -7) {
                    this.setRgb(1, 19, 2);
                } else if (this.mode == -11) {
                    this.detailValue = ((SaveRecord) square.get(new Integer(key))).slot;
                    if (((SaveRecord) square.get(new Integer(key))).subtype != 0) {
                        this.setRgb(1, 4, 2);
                    } else {
                        this.setRgb(1, 22, 2);
                    }

                    // Mode -11 resets scrolling and returns here, skipping the shared tail below.
                    this.resetScroll();
                    return;
                } else if (this.cursor.focused) {
                    this.setRgb(1, 100, 2);
                } else if (this.awaitingItemChoice && this.actionIndex == 4) {
                    this.setRgb(1, 0, 2);
                } else {
                    this.setRgb(1, 4, 2);
                }
            } else if (this.mode == -35) {
                if (BattleUnit.instance.visibleFlag) {
                    this.setRgb(1, 1, 2);
                } else {
                    this.setRgb(1, 4, 2);
                }
            } else if (GameState.getInstance().screenState == 0 && (this.menuState == 1 && this.mode == 10 || this.mode == 36 || this.mode == 37 || this.mode == 39) && !this.cursor.focused) {
                this.setRgb(1, 4, 2);
            } else {
                this.setRgb(1, 100, 2);
            }
        } else if (GameState.getInstance().screenState == 0 && (this.mode == 10 && this.menuState == 1 || this.mode == 36 || this.mode == 37 || this.mode == 39) && !this.cursor.focused || this.mode == -35) {
            this.setRgb(1, 4, 2);
        } else {
            this.setRgb(1, 100, 2);
        }

        // Mode 39 applies membership for the key whether or not the key was found.
        if (this.mode == 39) {
            this.applyMembership(square, key);
        }

        this.resetScroll();
    }

    /**
     * Fills the task list from the tab chosen by the cursor. Tab 0 counts the mail list, and every
     * other tab counts items. An empty source sets the count to 0 and a different style.
     */
    public void loadTasks() {
        this.title = "Nhiệm vụ";
        this.clearSelection2();
        // Stored so tickMode can rebuild entries each tick while tab 3 is open.
        this.currentTab2 = this.cursor.getSelectedIndex();
        if (this.currentTab2 == 0) {
            if (GameState.getInstance().mailList != null && !GameState.getInstance().mailList.isEmpty()) {
                this.itemCount3 = (short) GameState.getInstance().mailList.size();
                // The three-argument setRgb call receives the entry count, the slot count and the
                // page height before the one-row style call.
                this.setRgb(this.itemCount3, this.getSlotCount(), (short)this.visibleRows);
                this.setRgb(1, 4, 2);
            } else {
                this.itemCount3 = 0;
                this.setRgb(1, 100, 2);
            }
        } else if (this.items == null) {
            this.itemCount3 = 0;
            this.setRgb(1, 23, 2);
        } else {
            this.itemCount3 = (short) this.items.size();
            this.setRgb(1, 20, 2);
        }

    }

    /**
     * Two-column navigation over the first PlayerData. Column 0 is strings and column 1 is scripts
     * or events, chosen through scrollOffset3. Directions 1 and 2 switch columns and 3 and 4 move
     * the row; the detail is refreshed after any move. Nothing happens on layer 2 when strings is
     * null.
     */
    public void navigate(byte direction) {
        Hashtable strings = ((PlayerData) GameState.getInstance().recordList.elementAt(0)).strings;
        Hashtable scripts = ((PlayerData) GameState.getInstance().recordList.elementAt(0)).scripts;
        Hashtable events = ((PlayerData) GameState.getInstance().recordList.elementAt(0)).events;
        byte layer = ((PlayerData) GameState.getInstance().recordList.elementAt(0)).layer;
        if (layer != 2 || strings != null) {
            switch (direction) {
                case 1:
                    // Column switching needs a non-2 layer, a second-column table and a strings
                    // table.
                    if (layer != 2) {
                        if (scripts != null || events != null) {
                            if (strings != null) {
                                this.scrollOffset3 = 0;
                                // Clamps the row so it stays inside the shorter column. For
                                // example, row 6 with 4 strings becomes row 3.
                                if (this.selectedIndex > strings.size() - 1) {
                                    this.selectedIndex = (short)(strings.size() - 1);
                                }

                                this.resetScroll();
                            }
                        }
                    }
                    break;
                case 2:
                    if (layer != 2) {
                        if (scripts != null || events != null) {
                            if (strings != null) {
                                if (this.scrollOffset3 == 0) {
                                    this.scrollOffset3 = 1;
                                    // When scripts exists it sets the bound and events is checked
                                    // only without scripts. With strings 5 and scripts 3, row 4
                                    // becomes row 2.
                                    if (scripts != null && this.selectedIndex > scripts.size() - 1) {
                                        this.selectedIndex = (short)(scripts.size() - 1);
                                    } else if (events != null && this.selectedIndex > events.size() - 1) {
                                        this.selectedIndex = (short)(events.size() - 1);
                                    }
                                }

                                this.resetScroll();
                            }
                        }
                    }
                    break;
                case 3:
                    // -1 means no row yet, so the first press up or down selects row 0. Up stops
                    // at row 0.
                    if (this.selectedIndex == -1) {
                        this.selectedIndex = 0;
                    } else if (this.selectedIndex > 0) {
                        --this.selectedIndex;
                    }

                    this.resetScroll();
                    break;
                case 4:
                    // Down stays within the size of the current column's table and does not wrap.
                    if (this.scrollOffset3 == 0 && strings != null) {
                        if (this.selectedIndex == -1) {
                            this.selectedIndex = 0;
                        } else if (this.selectedIndex < strings.size() - 1) {
                            ++this.selectedIndex;
                        }
                    } else if (scripts != null && this.selectedIndex < scripts.size() - 1) {
                        ++this.selectedIndex;
                    } else if (events != null && this.selectedIndex < events.size() - 1) {
                        ++this.selectedIndex;
                    }

                    this.resetScroll();
            }

            this.updateSelection2();
        }
    }

    /**
     * Rebuilds the detail for the two-column view from the slot selections. It resets the detail
     * through showDetail and takes the player name as pending text. It reads the record for the
     * active column and copies its price, title and description into amount, detailText and
     * descText, which stay 0 or empty when no table applies.
     */
    public void updateSelection2() {
        this.showDetail((short) 0);
        byte layer = ((PlayerData) GameState.getInstance().recordList.elementAt(0)).layer;
        this.pendingText = ((PlayerData) GameState.getInstance().recordList.elementAt(0)).name;
        int price = 0;
        String description = "";
        String title = "";
        byte leftSel = 0;
        byte rightSel = 0;
        if (GameState.getInstance().leftSlot != null && GameState.getInstance().leftSlot.isActive()) {
            leftSel = GameState.getInstance().leftSlot.getSelectedIndex();
        }

        if (GameState.getInstance().rightSlot != null && GameState.getInstance().rightSlot.isActive()) {
            rightSel = GameState.getInstance().rightSlot.getSelectedIndex();
        }

        switch (layer) {
            case 0:
            case 1:
                // On layers 0 and 1, column 0 reads colorTable with the left index and falls back
                // to flagTable with the right index. Column 1 reads only flagTable.
                if (this.scrollOffset3 == 0) {
                    if (colorTable != null) {
                        description = ((SaveRecord) this.colorTable.get(new Integer(leftSel))).description;
                        price = ((SaveRecord) this.colorTable.get(new Integer(leftSel))).price;
                        title = ((SaveRecord) this.colorTable.get(new Integer(leftSel))).title;
                    } else if (flagTable != null) {
                        description = ((SaveRecord) this.flagTable.get(new Integer(rightSel))).description;
                        price = ((SaveRecord) this.flagTable.get(new Integer(rightSel))).price;
                        title = ((SaveRecord) this.flagTable.get(new Integer(rightSel))).title;
                    }
                } else if (flagTable != null) {
                    description = ((SaveRecord) this.flagTable.get(new Integer(rightSel))).description;
                    price = ((SaveRecord) this.flagTable.get(new Integer(rightSel))).price;
                    title = ((SaveRecord) this.flagTable.get(new Integer(rightSel))).title;
                }
                break;
            case 2:
                if (colorTable != null) {
                    description = ((SaveRecord) this.colorTable.get(new Integer(leftSel))).description;
                    price = ((SaveRecord) this.colorTable.get(new Integer(leftSel))).price;
                    title = ((SaveRecord) this.colorTable.get(new Integer(leftSel))).title;
                }
        }

        this.amount = price;
        this.detailText = title;
        this.descText = description;
    }

    /**
     * Resets the selection and sizes the list from the given vector. A null or empty vector sets
     * the count to 0, and both branches end with the same style call.
     */
    public void showList(byte type, Vector list) {
        this.clearSelection2();
        if (list != null && !list.isEmpty()) {
            this.itemCount3 = (short) list.size();
            this.setRgb(this.itemCount3, this.getSlotCount(), (short)this.visibleRows);
            this.setRgb(1, 4, 2);
        } else {
            this.itemCount3 = 0;
            this.setRgb(1, 4, 2);
        }
    }

    /**
     * Moves a grid cursor made of a row (selectedIndex plus scrollOffset3) and column. Moves past
     * totalCount are undone or wrapped, and the detail is refreshed from the table that matches
     * the mode.
     */
    public void moveGridCursor(byte direction) {
        switch (direction) {
            case 1:
                if (this.selectedIndex > 0) {
                    --this.selectedIndex;
                } else if (this.scrollOffset3 != 0) {
                    --this.scrollOffset3;
                }
            	break;
            case 2:
                // Down is tried first and then undone when getRowY passes the last item. Past the
                // last visible row it becomes a scroll instead.
                ++this.selectedIndex;
                if (this.getRowY() > GameState.getInstance().totalCount - 1) {
                    --this.selectedIndex;
                } else if (this.selectedIndex > this.itemCount2 - 1) {
                    --this.selectedIndex;
                    ++this.scrollOffset3;
                }
            	break;
            case 3:
                --this.column;
                if (this.column < 0) {
                    // Left from column 0 wraps to the last column. If that lands past the final
                    // item, it uses the column of the final item in the partial row: totalCount 10
                    // with gridSize 4 gives 10 % 4 - 1 = 1.
                    this.column = (byte) (GameConfig.gridSize - 1);
                    if (this.getRowY() > GameState.getInstance().totalCount - 1) {
                        this.column = (byte) (GameState.getInstance().totalCount % GameConfig.gridSize - 1);
                    }
                }
            	break;
            case 4:
                ++this.column;
                // Right wraps to column 0 after the last column or after the final item.
                if (this.column > GameConfig.gridSize - 1 || this.getRowY() > GameState.getInstance().totalCount - 1) {
                    this.column = 0;
                }
        }

        // Modes -35 and -72 show records from the skills table, and every other mode shows records
        // from equipment.
        if (mode != -35 && mode != -72) {
            this.selectItem(GameState.getInstance().equipment, this.getRowY());
        } else {
            this.selectItem(GameState.getInstance().skills, this.getRowY());
        }
    }
}
