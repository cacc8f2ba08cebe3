/*
 * Dispatches one pointer event according to the value of inputAction. Each branch hit-tests screen
 * regions and then moves the cursor, activates a row, pages the list, or switches toggles, tabs
 * and filters. Most list branches share one pattern: the hit height is the smaller of itemCount
 * and maxVisibleRows times a row height, and the tapped row is (pointerY - top) / rowHeight. A tap
 * on the row already at cursorIndex calls activateSelected instead of moving the cursor. A second
 * switch runs only when screenMode is not 2 and no popup is showing, and the scroll bar test
 * always runs last. State is shared with the GameData and Input singletons.
 */
package app.game;

import java.util.Hashtable;

// Touch input handling for the list, menu and tab screens.
public class ChatManager implements GameScreen {

  public boolean active = false;
  public final String addBlackNameLabel = "Th\u00eam t\u00ean m\u00e0u \u0111en";
  public boolean needsRefresh;
  public final String nicknameLabel = "Bi\u1ec7t danh:";
  public final String labelRemoveItems = "Lo\u1ea1i b\u1ecf c\u00e1c m\u1ee5c";
  public final String writeMessageLabel = "Vi\u1ebft m\u1ed9t tin nh\u1eafn";
  public final String myPostsLabel = "B\u00e0i vi\u1ebft c\u1ee7a t\u00f4i";
  public final String setLoverLabel = "\u0110\u1eb7t ng\u01b0\u1eddi y\u00eau";
  public final String addAsFriendLabel = "Th\u00eam l\u00e0m b\u1ea1n";
  public final String addMemberLabel = "Th\u00eam th\u00e0nh vi\u00ean";
  public final String leaveGangLabel = "Tho\u00e1t kh\u1ecfi b\u0103ng \u0111\u1ea3ng";
  public final String deleteLabel = "X\u00f3a";
  public final String addLabel = "Th\u00eam";
  public final String viewDetailsLabel = "Xem chi ti\u1ebft";
  public final String addFriendLabel = "Th\u00eam m\u1ed9t ng\u01b0\u1eddi b\u1ea1n";
  public final String addEnemyLabel = "Th\u00eam k\u1ebb th\u00f9";
  public final String addBlackColorLabel = "Th\u00eam t\u00ean m\u00e0u \u0111en";
  public final String addBlackColorNameHint = "Th\u00eam t\u00ean m\u00e0u \u0111en";
  public final String inlay = "Kh\u1ea3m n\u1ea1m";
  public final String labelViewAttributes = "Xem thu\u1ed9c t\u00ednh";
  public final String buyLabel = "Mua h\u00e0ng";
  /**
   * Row index relative to the top of the visible list, set from the tap position; comparing a new
   * tap's row against it turns a repeat tap into activation.
   */
  public short cursorIndex;
  /**
   * Caps the rows that take taps; with itemCount 10 and maxVisibleRows 6, only the first 6 row
   * slots are hit-tested.
   */
  public byte maxVisibleRows;
  /**
   * When this is 2, the second dispatch switch in handleKeyPress is skipped entirely.
   */
  public byte screenMode;
  /**
   * Selects which hit areas handleKeyPress tests; the value 61 appears in both switches, so both
   * of its branches can run on one tap.
   */
  public byte inputAction;
  private short panelHeight;
  private short scrollOffset;
  /**
   * Absolute row chosen on action 60: the visible index plus listScroll.
   */
  private byte focusRow;
  private byte listScroll;
  /**
   * Visible index of the focused row on action 60, clamped to at most 5.
   */
  private byte highlightRow;
  private String pendingText = "";
  public String[] entries;
  public short itemCount;
  public byte selectedCategory;
  public int selectedCount;
  /**
   * Top y of the entries list for actions -80, -10 and 1.
   */
  private short listTopY;
  public byte mode;
  public boolean redrawNeeded;
  /**
   * Shared menu whose bounds, bottom edge, selected index and confirm flag drive most branches
   * below.
   */
  public ScrollMenu layout = new ScrollMenu();
  public ScrollList actionHandler;
  short listBottom;
  /**
   * When nonzero, the list on action -44 starts one extra row lower.
   */
  private byte headerMode;
  /**
   * Tab 2 uses 25 pixel rows when hit-testing; on action -7 only tab 3 shows a tappable list.
   */
  public byte currentTab;
  public TabBar tabBar;
  public ItemGrid scrollBar;
  /**
   * While true, executeAction does not update tabBar or layout, so neither selection can change.
   */
  private boolean inputLocked;
  /**
   * Index into GameData.groupSizes giving the row count for action 35.
   */
  public byte groupIndex;
  /**
   * Index into GameData.sectionSizes giving the row count for action -48.
   */
  public int columnIndex;
  private int blinkCounter;
  /**
   * Used as the top y of the double-height list on action -85; 42 by default.
   */
  private int scrollMax = 42;
  short leftArrowX;
  short rightArrowX;
  short leftArrowY;
  short rowGap;
  /**
   * Arrow hit width on action 60 is arrowPadding << 2, so 36 pixels by default.
   */
  private short arrowPadding = 9;
  /**
   * Top y of the list shown on tab 3 for action -7.
   */
  private int listTop;
  private int slotBarX;
  private int slotBarY;
  public byte[] itemIds;
  public ItemGrid confirmBar;

  // Handles a tap for the current screen, then the shared scroll bar arrows.
  private void handleKeyPress() {
    // Every case breaks after its first matching region, so one tap acts on at most one control
    // within a branch.
    switch (inputAction) {
    case -85:
      {
        int listBottomY = Screen.height - Screen.rowHeight - 6 - 4;
        int halfWidth = Screen.width >> 1;
        // Rows here are two text rows high: itemCount 10, maxVisibleRows 6 and rowHeight 12 give a
        // height of 6 * 2 * 12 = 144.
        short listHeight = (short) ((itemCount > maxVisibleRows ? (short) maxVisibleRows : itemCount) * 2 * Screen.rowHeight);
        if (Input.getInstance().isTappedIn(12, scrollMax, Layout.contentWidth(), listHeight - 2)) {
          // Divides by the doubled row height; with scrollMax 42 and rowHeight 12, pointerY 80
          // gives (80 - 42) / 24 = 1.
          short row = (short) ((Input.getInstance().pointerY - scrollMax) / (2 * Screen.rowHeight));
          // A second tap on the highlighted row activates it
          if (this.cursorIndex == row) {
            activateSelected();
            break;
          }
          this.cursorIndex = row;
          break;
        }
        // The bottom strip, two rows high, holds two page buttons a quarter of the screen wide:
        // with width 240, previous spans x 60 to 120 and next spans x 120 to 180.
        if (Input.getInstance().isTappedIn(halfWidth >> 1, Screen.height - 2 * Screen.rowHeight, halfWidth >> 1, 2 * Screen.rowHeight)) {
          pagePrevious();
          break;
        }
        if (Input.getInstance().isTappedIn(halfWidth, Screen.height - 2 * Screen.rowHeight, halfWidth >> 1, 2 * Screen.rowHeight)) {
          pageNext();
        }
        break;
      }
    case -72:
    case -35:
      handleDetailTouch();
      break;
    case -48:
      {
        // The menu is updated before layout.bottom is read, so the list's top follows the menu's
        // current size.
        layout.update();
        // The row count comes from GameData.sectionSizes[columnIndex] rather than itemCount; rows
        // are single height and start 8 pixels below the menu.
        short listHeight = (short) ((GameData.sectionSizes[columnIndex] > maxVisibleRows ? maxVisibleRows : GameData.sectionSizes[columnIndex]) * Screen.rowHeight);
        if (Input.getInstance().isTappedIn(12, layout.bottom + 8, Layout.contentWidth(), listHeight - 2)) {
          short row = (short) ((Input.getInstance().pointerY - layout.bottom - 8) / Screen.rowHeight);
          if (this.cursorIndex == row) {
            activateSelected();
            break;
          }
          this.cursorIndex = row;
        }
        break;
      }
    case -43:
      {
        // The bounds array is passed to isTappedIn as x, y, width, height in that order.
        short[] bounds = layout.getBounds();
        if (Input.getInstance().isTappedIn(bounds[0], bounds[1], bounds[2], bounds[3])) {
          layout.update();
          // A focused menu clears both toggles, reloads the list and applies filter -1.
          if (layout.focused) {
            layout.focused = true;
            GameData.getInstance().primaryToggle.setSelected(false);
            GameData.getInstance().secondaryToggle.setSelected(false);
            refreshList();
            applyFilter((byte) -1);
          }
          break;
        }
        // The toggles exclude each other: pressing one selects it, deselects the other and
        // unfocuses the menu before the list is refiltered.
        if (Input.getInstance().isTappedIn(GameData.getInstance().secondaryToggle.x, GameData.getInstance().secondaryToggle.y, GameData.getInstance().secondaryToggle.width, GameData.getInstance().secondaryToggle.height)) {
          GameData.getInstance().secondaryToggle.updateInput();
          if (GameData.getInstance().secondaryToggle.isPressed()) {
            GameData.getInstance().secondaryToggle.setSelected(true);
            GameData.getInstance().primaryToggle.setSelected(false);
            layout.focused = false;
            refreshList();
            applyFilter((byte) 10);
            // isActivated is checked only after refiltering, so activateSelected sees the new
            // list.
            if (GameData.getInstance().secondaryToggle.isActivated()) {
              activateSelected();
            }
          }
          break;
        }
        if (Input.getInstance().isTappedIn(GameData.getInstance().primaryToggle.x, GameData.getInstance().primaryToggle.y, GameData.getInstance().primaryToggle.width, GameData.getInstance().primaryToggle.height)) {
          GameData.getInstance().primaryToggle.updateInput();
          if (GameData.getInstance().primaryToggle.isPressed()) {
            GameData.getInstance().primaryToggle.setSelected(true);
            GameData.getInstance().secondaryToggle.setSelected(false);
            layout.focused = false;
            refreshList();
            // The primary toggle filters by Screen.defaultFilter, whereas the secondary uses 10.
            applyFilter(Screen.defaultFilter);
            if (GameData.getInstance().primaryToggle.isActivated()) {
              activateSelected();
            }
          }
        }
        break;
      }
    case -39:
      {
        // Tests subMenu, then the menu, then both toggles, so subMenu takes a tap where regions
        // overlap; filters are -1 for either menu, 2 for secondary and 3 for primary.
        short[] subBounds = GameData.getInstance().subMenu.getBounds();
        short[] bounds = layout.getBounds();
        if (Input.getInstance().isTappedIn(subBounds[0], subBounds[1], subBounds[2], subBounds[3])) {
          GameData.getInstance().subMenu.update();
          if (GameData.getInstance().subMenu.focused) {
            GameData.getInstance().subMenu.focused = true;
            GameData.getInstance().primaryToggle.setSelected(false);
            GameData.getInstance().secondaryToggle.setSelected(false);
            layout.focused = false;
            applyGroupFilter((byte) -1);
          }
          break;
        }
        if (Input.getInstance().isTappedIn(bounds[0], bounds[1], bounds[2], bounds[3])) {
          layout.update();
          if (layout.focused) {
            layout.focused = true;
            GameData.getInstance().primaryToggle.setSelected(false);
            GameData.getInstance().secondaryToggle.setSelected(false);
            GameData.getInstance().subMenu.focused = false;
            applyGroupFilter((byte) -1);
          }
          break;
        }
        if (Input.getInstance().isTappedIn(GameData.getInstance().secondaryToggle.x, GameData.getInstance().secondaryToggle.y, GameData.getInstance().secondaryToggle.width, GameData.getInstance().secondaryToggle.height)) {
          GameData.getInstance().secondaryToggle.updateInput();
          if (GameData.getInstance().secondaryToggle.isPressed()) {
            GameData.getInstance().secondaryToggle.setSelected(true);
            GameData.getInstance().primaryToggle.setSelected(false);
            GameData.getInstance().subMenu.focused = false;
            layout.focused = false;
            applyGroupFilter((byte) 2);
            if (GameData.getInstance().secondaryToggle.isActivated()) {
              activateSelected();
            }
          }
          break;
        }
        if (Input.getInstance().isTappedIn(GameData.getInstance().primaryToggle.x, GameData.getInstance().primaryToggle.y, GameData.getInstance().primaryToggle.width, GameData.getInstance().primaryToggle.height)) {
          GameData.getInstance().primaryToggle.updateInput();
          if (GameData.getInstance().primaryToggle.isPressed()) {
            GameData.getInstance().primaryToggle.setSelected(true);
            GameData.getInstance().secondaryToggle.setSelected(false);
            GameData.getInstance().subMenu.focused = false;
            layout.focused = false;
            applyGroupFilter((byte) 3);
            if (GameData.getInstance().primaryToggle.isActivated()) {
              activateSelected();
            }
          }
        }
        break;
      }
    case -33:
    case -32:
    case -31:
      {
        layout.update();
        // The confirm flag is handled and cleared before the hit test, so confirmSubmenu runs once
        // per confirmation.
        if (layout.isConfirmed()) {
          confirmSubmenu();
          layout.clearConfirmed();
        }
        // The list starts one row plus 1 pixel below the menu.
        int top = layout.bottom + Screen.rowHeight + 1;
        short listHeight = (short) ((itemCount > maxVisibleRows ? (short) maxVisibleRows : itemCount) * Screen.rowHeight);
        if (Input.getInstance().isTappedIn(12, top, Layout.contentWidth(), listHeight - 2)) {
          short row = (short) ((Input.getInstance().pointerY - top) / Screen.rowHeight);
          if (this.cursorIndex == row) {
            activateSelected();
            break;
          }
          this.cursorIndex = row;
        }
        break;
      }
    case -26:
    case -25:
      // Reaches actionHandler through getInstance() and skips the call when it is null.
      if (getInstance().actionHandler != null) {
        getInstance().actionHandler.activeCategoryIndex();
      }
      break;
    case -6:
      {
        // Comparing the tab before and after update means a tap on the tab already selected
        // activates it, while a tap on another tab only switches.
        byte previousTab = tabBar.getSelectedTab();
        tabBar.update();
        if (previousTab == tabBar.getSelectedTab()) {
          activateSelected();
        }
        break;
      }
    case 11:
      // The pointer is read before scrolling so the scroll step uses this event's position.
      scrollBar.updatePointer();
      scrollBar.updateScroll();
      break;
    case 61:
      // Ignored while needsRefresh is set; onTabChanged runs only when the menu's index actually
      // differs from currentTab.
      if (!needsRefresh) {
        layout.focused = true;
        layout.update();
        if (currentTab != layout.getSelectedIndex()) {
          currentTab = layout.getSelectedIndex();
          onTabChanged();
        }
      }
      break;
    case 63:
      {
        layout.update();
        // Same pattern as -31 with confirmOption, but the list starts 4 pixels rather than 1 below
        // the row under the menu.
        if (layout.isConfirmed()) {
          confirmOption();
          layout.clearConfirmed();
        }
        int top = layout.bottom + Screen.rowHeight + 4;
        short listHeight = (short) ((itemCount > maxVisibleRows ? (short) maxVisibleRows : itemCount) * Screen.rowHeight);
        if (Input.getInstance().isTappedIn(12, top, Layout.contentWidth(), listHeight - 2)) {
          short row = (short) ((Input.getInstance().pointerY - top) / Screen.rowHeight);
          if (this.cursorIndex == row) {
            activateSelected();
            break;
          }
          this.cursorIndex = row;
        }
        break;
      }
    default:
      break;
    }
    // The per-screen list branches below are skipped while a popup is open or screenMode is 2.
    if (screenMode != 2 && Popup.current() == null) {
      switch (inputAction) {
      case -127:
        if (GameData.getInstance().selectedTarget != null) {
          showTargetInfo();
        }
        break;
      case -91:
        {
          // With rowHeight 12 the list top is 6 + 38 = 44.
          int top = Screen.rowHeight / 2 + 38;
          short listHeight = (short) ((itemCount > maxVisibleRows ? (short) maxVisibleRows : itemCount) * Screen.rowHeight);
          if (Input.getInstance().isTappedIn(12, top, Layout.contentWidth(), listHeight - 2)) {
            short row = (short) ((Input.getInstance().pointerY - top) / Screen.rowHeight);
            if (this.cursorIndex == row) {
              activateSelected();
              break;
            }
            this.cursorIndex = row;
          }
          break;
        }
      case -89:
      case -87:
        {
          // The list starts 4 pixels below the vertical middle of the screen.
          int top = (Screen.height >> 1) + 4;
          short listHeight = (short) ((itemCount > maxVisibleRows ? (short) maxVisibleRows : itemCount) * Screen.rowHeight);
          if (Input.getInstance().isTappedIn(12, top, Layout.contentWidth(), listHeight - 2)) {
            short row = (short) ((Input.getInstance().pointerY - top) / Screen.rowHeight);
            if (this.cursorIndex == row) {
              activateSelected();
              break;
            }
            this.cursorIndex = row;
          }
          break;
        }
      case -88:
        // Any tap on the screen calls showScreen with -87 and resets blinkCounter.
        if (Input.getInstance().isTappedIn(0, 0, Screen.width, Screen.height)) {
          showScreen((byte) -87, "\u1ea2nh ch\u1ee5p m\u00e0n h\u00ecnh");
          blinkCounter = 0;
        }
        break;
      case -86:
        // Two bands, each a quarter of the screen high and inset 24 pixels on both sides: the
        // upper starts at y 38, and the lower ends 38 pixels above the bottom.
        if (Input.getInstance().isTappedIn(24, 38, Screen.width - 48, Screen.height >> 2)) {
          scrollUp();
          break;
        }
        if (Input.getInstance().isTappedIn(24, Screen.height - 38 - (Screen.height >> 2), Screen.width - 48, Screen.height >> 2)) {
          scrollDown();
        }
        break;
      case -81:
        {
          // On confirm, confirmSlotMenu runs and confirmBar is deselected; otherwise the menu
          // loses focus and confirmBar reads the input.
          layout.update();
          if (layout.isConfirmed()) {
            confirmSlotMenu();
            confirmBar.setSelected(false);
            layout.clearConfirmed();
          } else {
            layout.focused = false;
            confirmBar.updateInput();
          }
          int pointerX = Input.getInstance().pointerX;
          // The clear button is a 26 by 27 box at slotBarX + 165, tested before the slot strip so
          // it wins any overlap.
          if (Input.getInstance().isTappedIn(slotBarX - 11 + 176, slotBarY, 26, 27)) {
            ShortcutBar.getInstance().clearSlots();
            break;
          }
          // The strip starts 10 pixels left of slotBarX and is 8 * (slotCount + extraSlotCount) +
          // 22 wide.
          if (Input.getInstance().isTappedIn(slotBarX - 10, slotBarY, 8 * (ShortcutBar.getInstance().slotCount + ShortcutBar.getInstance().extraSlotCount) + 22, Screen.slotHeight)) {
            // Skip the width of the clear button when the tap lies past it
            if (Input.getInstance().pointerX > slotBarX - 11 + 176 + 26) {
              pointerX -= 26;
            }
            // Each slot is 22 pixels wide: with slotBarX 20, pointerX 75 gives (75 - 20 + 11) / 22
            // = 3; pointerX 230 lies past the button's right edge at 211, becomes 204, and gives
            // slot 8.
            selectSlot((pointerX - slotBarX + 11) / 22);
          }
          break;
        }
      case -80:
      case -10:
      case 1:
        // The height uses entries.length instead of maxVisibleRows, so every entry takes taps; a
        // null array disables the list.
        if (entries != null && Input.getInstance().isTappedIn(12, listTopY, Layout.contentWidth(), entries.length * Screen.rowHeight - 2)) {
          short row = (short) ((Input.getInstance().pointerY - listTopY) / Screen.rowHeight);
          if (this.cursorIndex == row) {
            activateSelected();
            break;
          }
          this.cursorIndex = row;
          // After a cursor move, the selected entry's text is set to scroll within the screen
          // width minus 38.
          setTextScroll(entries[getSelectedRow()], (short) (Screen.width - 38));
        }
        break;
      case -51:
      case 34:
        {
          // The list top is 38 plus one row plus 5 pixels.
          int top = 38 + Screen.rowHeight + 5;
          short listHeight = (short) ((itemCount > maxVisibleRows ? (short) maxVisibleRows : itemCount) * Screen.rowHeight);
          if (Input.getInstance().isTappedIn(12, top, Layout.contentWidth(), listHeight - 2)) {
            short row = (short) ((Input.getInstance().pointerY - top) / Screen.rowHeight);
            if (this.cursorIndex == row) {
              activateSelected();
              break;
            }
            this.cursorIndex = row;
          }
          break;
        }
      case -50:
        actionHandler.activeCategoryIndex();
        break;
      case -44:
        {
          int unusedTop = 0;
          int top;
          // A nonzero headerMode reserves two rows above the list instead of one.
          if (headerMode != 0) {
            top = Screen.rowHeight * 2 + 16;
          } else {
            top = Screen.rowHeight + 16;
          }
          short listHeight = (short) ((itemCount > maxVisibleRows ? (short) maxVisibleRows : itemCount) * Screen.rowHeight);
          if (Input.getInstance().isTappedIn(12, top, Layout.contentWidth(), listHeight - 2)) {
            short row = (short) ((Input.getInstance().pointerY - top) / Screen.rowHeight);
            if (this.cursorIndex == row) {
              activateSelected();
              break;
            }
            this.cursorIndex = row;
          }
          break;
        }
      case -36:
        {
          int top = 38 + Screen.rowHeight + 4;
          short listHeight = (short) ((itemCount > maxVisibleRows ? (short) maxVisibleRows : itemCount) * Screen.rowHeight);
          if (Input.getInstance().isTappedIn(12, top, Layout.contentWidth(), listHeight - 2)) {
            short row = (short) ((Input.getInstance().pointerY - top) / Screen.rowHeight);
            if (this.cursorIndex == row) {
              activateSelected();
              break;
            }
            this.cursorIndex = row;
            // previewItem runs only when the cursor moves, not when the row is activated.
            previewItem(getSelectedRow());
          }
          break;
        }
      case -16:
      case -15:
        {
          // The list top is 38 plus a quarter of the screen height plus 10; with height 320 that
          // is 128.
          short top = (short) (38 + (Screen.height >> 2) + 2 + 8);
          byte rowHeight = Screen.rowHeight;
          // Rows on tab 2 are taller, 25 pixels, so the row index divides by 25.
          if (currentTab == 2) {
            rowHeight = 25;
          }
          short rows = itemCount > maxVisibleRows ? (short) maxVisibleRows : itemCount;
          if (Input.getInstance().isTappedIn(12, top, Layout.contentWidth(), (short) (rows * rowHeight) - 2)) {
            short row = (short) ((Input.getInstance().pointerY - top) / rowHeight);
            if (this.cursorIndex == row) {
              activateSelected();
              break;
            }
            this.cursorIndex = row;
          }
          break;
        }
      case -11:
        {
          // The index is taken before update so a change of tab can be detected.
          byte previous = layout.getSelectedIndex();
          layout.update();
          GameData.getInstance().primaryToggle.updateInput();
          // The menu keeps focus unless the primary toggle is being pressed.
          layout.focused = !GameData.getInstance().primaryToggle.isPressed();
          byte current = layout.getSelectedIndex();
          // A positive GameData.tabValues entry overrides the toggle's value; zero or negative
          // leaves it unchanged.
          if (GameData.tabValues[current] > 0) {
            GameData.getInstance().primaryToggle.setValue(GameData.tabValues[current]);
          }
          if (previous != current) {
            selectTab((int) current);
          }
          // Both calls receive the table in categoryTables keyed by the selected index as an
          // Integer, plus the toggle value; a Hashtable with no such key returns null.
          selectItem((Hashtable) GameData.getInstance().categoryTables.get(new Integer(layout.getSelectedIndex())), GameData.getInstance().primaryToggle.getValue());
          getInstance().refreshWithSelection((Hashtable) GameData.getInstance().categoryTables.get(new Integer(layout.getSelectedIndex())), GameData.getInstance().primaryToggle.getValue());
          break;
        }
      case -7:
        layout.update();
        // currentTab follows the menu on every tap, even when nothing is confirmed.
        currentTab = layout.getSelectedIndex();
        if (layout.isConfirmed()) {
          confirmMode();
          layout.clearConfirmed();
        }
        // Only tab 3 has a tappable list; every other tab forwards the event to actionHandler.
        if (currentTab == 3) {
          short listHeight = (short) ((itemCount > maxVisibleRows ? (short) maxVisibleRows : itemCount) * Screen.rowHeight);
          if (Input.getInstance().isTappedIn(12, listTop, Layout.contentWidth(), listHeight - 2)) {
            short row = (short) ((Input.getInstance().pointerY - listTop) / Screen.rowHeight);
            if (this.cursorIndex == row) {
              activateSelected();
              break;
            }
            this.cursorIndex = row;
          }
          break;
        }
        actionHandler.activeCategoryIndex();
        break;
      case 10:
      case 36:
      case 37:
      case 38:
      case 39:
        executeAction();
        break;
      case 35:
        {
          layout.update();
          // Row count comes from GameData.groupSizes[groupIndex]; the list starts 8 pixels below
          // the menu.
          short listHeight = (short) ((GameData.groupSizes[groupIndex] > maxVisibleRows ? maxVisibleRows : GameData.groupSizes[groupIndex]) * Screen.rowHeight);
          if (Input.getInstance().isTappedIn(12, layout.bottom + 8, Layout.contentWidth(), listHeight - 2)) {
            short row = (short) ((Input.getInstance().pointerY - layout.bottom - 8) / Screen.rowHeight);
            if (this.cursorIndex == row) {
              activateSelected();
              break;
            }
            this.cursorIndex = row;
          }
          break;
        }
      case 42:
        {
          layout.update();
          if (layout.isConfirmed()) {
            // On confirm, the category and tab follow the menu, the scroll resets and the view is
            // rebuilt before the hit test below reads itemCount.
            GameData.getInstance().activeCategory = layout.getSelectedIndex();
            currentTab = layout.getSelectedIndex();
            scrollOffset = 0;
            resetScroll();
            redrawNeeded = true;
            rebuildView();
            layout.clearConfirmed();
          }
          short listHeight = (short) ((itemCount > maxVisibleRows ? (short) maxVisibleRows : itemCount) * Screen.rowHeight);
          if (Input.getInstance().isTappedIn(12, layout.bottom + 8, Layout.contentWidth(), listHeight - 2)) {
            short row = (short) ((Input.getInstance().pointerY - layout.bottom - 8) / Screen.rowHeight);
            if (this.cursorIndex == row) {
              activateSelected();
              break;
            }
            this.cursorIndex = row;
            // Moving the cursor also resets scrollOffset to 0.
            scrollOffset = 0;
          }
          break;
        }
      case 60:
        {
          int unusedTop = 36;
          // Rows on action 60 are rowGap + rowHeight + 5 apart, measured from y 36.
          short rowStep = (short) (rowGap + Screen.rowHeight + 5);
          for (int index = 0; index < CategoryTable.rows.length; index++) {
            // Bounds are strict, so a pointer exactly on a row boundary matches no row; with
            // rowGap 3 and rowHeight 12 the step is 20, and pointerY 80 gives 44, index 2.
            if (Input.getInstance().pointerY - 36 > rowStep * index && Input.getInstance().pointerY - 36 < rowStep * (index + 1) && focusRow != (byte) (index + listScroll)) {
              focusRow = (byte) index;
              // With listScroll 4 and index 2, focusRow becomes 6 while highlightRow stays 2.
              if (listScroll > 0) {
                focusRow += listScroll;
              }
              highlightRow = (byte) index;
              if (highlightRow > 5) {
                highlightRow = 5;
              }
            }
          }
          // The two arrow tests have no break between them, so a point inside both regions
          // triggers pagePrevious and then pageNext; each is Screen.height - 80 high.
          if (Input.getInstance().isTappedIn(leftArrowX, leftArrowY, arrowPadding << 2, Screen.height - 30 - 50)) {
            pagePrevious();
          }
          if (Input.getInstance().isTappedIn(rightArrowX - (arrowPadding << 1), leftArrowY, arrowPadding << 2, Screen.height - 30 - 50)) {
            pageNext();
          }
          break;
        }
      case 61:
        if (!needsRefresh) {
          // The list top is 25 pixels below the menu's y position.
          int top = layout.getPosition()[1] + 25;
          byte rowHeight = Screen.rowHeight;
          if (currentTab == 2) {
            rowHeight = 25;
          }
          short rows = itemCount > maxVisibleRows ? (short) maxVisibleRows : itemCount;
          if (Input.getInstance().isTappedIn(12, top, Layout.contentWidth(), (short) (rows * rowHeight) - 2)) {
            short row = (short) ((Input.getInstance().pointerY - top) / rowHeight);
            if (this.cursorIndex == row) {
              activateSelected();
              break;
            }
            this.cursorIndex = row;
          }
        }
        break;
      default:
        break;
      }
    }
    // Runs after both switches whatever screenMode is, and marks the bar as handled on Input.
    if (Input.getInstance().scrollBarShown) {
      Input.getInstance().scrollBarHandled = true;
      byte arrowWidth = ScrollList.arrowWidth;
      byte arrowHeight = ScrollList.arrowHeight;
      short barX = Input.getInstance().scrollBarX;
      short barY = Input.getInstance().scrollBarY;
      // The hit column is three arrow widths wide, starting one arrow width left of barX; each
      // half is extended upward by arrowHeight.
      int barLength = Input.getInstance().scrollBarBottom - Input.getInstance().scrollBarY;
      int hitWidth = arrowWidth * 3;
      // Upper half of the bar scrolls up, lower half scrolls down
      if (Input.getInstance().isHeldIn(barX - arrowWidth, barY - arrowHeight, hitWidth, (barLength >> 1) + arrowHeight)) {
        scrollUp();
      } else if (Input.getInstance().isHeldIn(barX - arrowWidth, barY + (barLength >> 1) - arrowHeight, hitWidth, (barLength >> 1) + arrowHeight)) {
        scrollDown();
      } else if (Input.getInstance().isTappedIn(barX - arrowWidth, barY - arrowHeight, hitWidth, (barLength >> 1) + arrowHeight)) {
        scrollUp();
      } else if (Input.getInstance().isTappedIn(barX - arrowWidth, barY + (barLength >> 1) - arrowHeight, hitWidth, (barLength >> 1) + arrowHeight)) {
        scrollDown();
      }
    }
  }

  // Handles taps on the tab bar and the category menu.
  private void executeAction() {
    // The menu index is read before any update so a change can be detected.
    byte previous = layout.getSelectedIndex();
    if (!inputLocked) {
      // Skipped while inputLocked, leaving both selections as they were.
      tabBar.update();
      layout.update();
    }
    GameData.getInstance().primaryToggle.updateInput();
    // Pressing the primary toggle sets focus area 1.
    if (GameData.getInstance().primaryToggle.isPressed()) {
      getInstance().setFocusArea(1);
    }
    // A change of menu index while the menu is focused sets focus area 2, copies the index into
    // selectedCategory and calls onCategoryChanged.
    if (layout.focused && !inputLocked && previous != layout.getSelectedIndex()) {
      getInstance().setFocusArea(2);
      selectedCategory = layout.getSelectedIndex();
      onCategoryChanged();
    }
    // Runs last, so a header tap overrides any focus area set above: the category resets to 0, the
    // focus area to 0, and the tab bar is updated again and made active.
    if (tabBar.isHeaderTapped()) {
      selectedCategory = 0;
      getInstance().setFocusArea(0);
      tabBar.update();
      tabBar.setActive(true);
    }
  }
}
