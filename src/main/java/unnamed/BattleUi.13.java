/*
 * Holds the cursor, scroll and focus state for one game screen and turns directional key input
 * into changes of that state. Three private handlers move the selection down, back and forward.
 * Each one is a switch on the byte `mode`, so the same key does different things on different
 * screens. Many cases pass focus between the shared `cursor` TabBar and panels held by `GameState`
 * (leftMenu, rightMenu, secondaryMenu, menuPanelRef, tabBar), then refresh dependent views through
 * applyMembership, changeState or applyStyle. applyMusicLevel turns `actionIndex` into a sound
 * level and sends it through NetworkSender.
 */
package unnamed;

import java.util.Hashtable;

/**
 * Every handler reads `mode` first, so `mode` must be set for the current screen before key input
 * arrives. Helper calls take a direction code: the down handler passes 2, the back handler 3 and
 * the forward handler 4.
 */
public class BattleUi implements Renderable {

	public boolean enabled = false;
	/**
	 * These are fixed display labels; addBlackNameLabel, addBlackNameLabelA and addBlackNameLabel2
	 * hold identical text.
	 */
	public final String addBlackNameLabel = "Thêm tên màu đen";
	public boolean drawHighlight;
	public boolean isBusy;
	public final String removeItemsLabel = "Loại bỏ các mục";
	public final String giveUpLabel2 = "Từ bỏ";
	public final String addFriendLabel = "Thêm làm bạn";
	public final String addMemberLabel = "Thêm thành viên";
	public final String deleteLabel = "Xóa";
	public final String addBlackNameLabelA = "Thêm tên màu đen";
	public final String addBlackNameLabel2 = "Thêm tên màu đen";
	public final String promoteLeaderLabel = "Chuyển đội trưởng";
	public final String removePlayerLabel = "Xóa người chơi";
	public final String socketLabel = "Khảm nạm";
	public final String viewAttributesLabel = "Xem thuộc tính";
	public final String buyLabel = "Mua hàng";
	/**
	 * In paged lists selectedIndex is the row inside the visible window, and the item actually
	 * chosen is selectedIndex + scrollOffset3.
	 */
	public short selectedIndex;
	public short scrollOffset3;
	public byte visibleRows;
	/**
	 * Window size for paged lists: a list scrolls only when itemNames.length is greater than this.
	 */
	public byte itemCount2;
	public byte state;
	public byte mode;
	private short scrollOffset4;
	/**
	 * Used only in mode 60. cursorFrame is the absolute channel index, fineScroll is the on-screen
	 * row capped at 5, and scrollOffset is the first visible channel.
	 */
	private byte cursorFrame;
	private byte scrollOffset;
	private byte fineScroll;
	private String pendingText = "";
	public String[] itemNames;
	/**
	 * Phase counter for modes 9 and 10, with values 0, 1 and 2. The phase decides whether left and
	 * right keys change animDirection, actionIndex or the grid cursor.
	 */
	public byte menuState;
	public byte actionIndex;
	public byte animDirection;
	public boolean isActive = true;
	public boolean needsRedraw;
	/**
	 * Shared tab cursor; its `focused` flag is one end of the focus handoff between tabs and
	 * panels.
	 */
	public TabBar cursor = new TabBar();
	public ScrollList descriptionView;
	public byte currentTab2;
	public BagPanel menuPanel;
	public InventoryGrid holeSelector;
	/**
	 * While true, modes 39 back and forward skip moving the tab cursor and go on to the panels
	 * instead.
	 */
	private boolean awaitingItemChoice;
	public int modeIndex;
	private int currentPage = 0;
	/**
	 * headerHeight2, contentTop, contentHeight and currentPage together bound the vertical text
	 * scrolling in mode -86.
	 */
	private int headerHeight2 = 42;
	private int contentTop = 42;
	private int contentHeight = 0;
	int contentX2;
	int contentWidth;
	int frameStep;
	/**
	 * contentLeft is shifted by frameStep in mode -127 and bounded by contentX2, contentWidth and
	 * dragStart.
	 */
	int contentLeft;
	int dragStart;
	public byte[] byteBuffer;
	public InventoryGrid chargeBar;

	// Moves the selection of the current screen mode forward (down).
	private void handleKeyPressed() {
		// This assignment runs before the switch, so every mode sets it, even those that return
		// early.
		GameScreen2.getInstance().stateByte = 2;
		switch (mode) {
		case -127:
			// isLeft drops to 0 when this press only took focus away from the page arrows, so the
			// horizontal shift at the end of this case is skipped for that press.
			int isLeft = 1;
			// Focus leaves the page arrows for leftMenu if it exists, otherwise rightMenu; if
			// neither exists the arrows are switched back on, so focus stays on them.
			if (TextWrapper.arrowsVisible) {
				isLeft = 0;
				TextWrapper.arrowsVisible = false;
				if (GameState.getInstance().leftMenu != null) {
					GameState.getInstance().leftMenu.setActive(true);
				} else if (GameState.getInstance().rightMenu != null) {
					GameState.getInstance().rightMenu.setActive(true);
				} else {
					TextWrapper.arrowsVisible = true;
				}
			} else if (GameState.getInstance().leftMenu != null) {
				// An active leftMenu hands focus to rightMenu. If leftMenu exists but is inactive,
				// this press changes no menu.
				if (GameState.getInstance().leftMenu.isActive()) {
					GameState.getInstance().leftMenu.setActive(false);
					if (GameState.getInstance().rightMenu != null) {
						GameState.getInstance().rightMenu.setActive(true);
					}
				}
			} else if (GameState.getInstance().rightMenu != null) {
				GameState.getInstance().rightMenu.setActive(true);
			}
			// Shifts contentLeft by one frameStep while contentLeft + dragStart exceeds contentX2
			// + contentWidth. Example with contentX2 0, contentWidth 100, frameStep 10 and
			// dragStart 150: contentLeft steps 0, -10, and so on down to -50, where -50 + 150 =
			// 100 and the condition fails.
			if (dragStart >= contentWidth
					&& contentLeft - frameStep + dragStart > contentX2 + contentWidth - frameStep && isLeft != 0) {
				contentLeft -= frameStep;
			}
			break;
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
			// These screens only need the generic style step for the down direction.
			applyStyle((byte) 2);
			break;
		case -86:
			int offset = contentHeight / GameConfig.fontHeight;
			// Scrolls up by one font line per press while contentTop is still above the lower
			// bound. Example with currentPage 0, headerHeight2 42, contentHeight 100 and
			// fontHeight 14: the bound is -58, so contentTop falls 42, 28, 14, … -56, -70 and then
			// stops.
			if (contentHeight > currentPage && currentPage + headerHeight2 - contentHeight < contentTop) {
				contentTop -= GameConfig.fontHeight;
				applyStyle((byte) 2);
			}
			break;
		case -85:
			// The render tick counter is reset before the style update on this screen.
			GameScreen2.renderTicks = 0L;
			applyStyle((byte) 2);
			break;
		case -83:
		case -80:
		case -10:
			// Paged list movement. Example with 10 items and a window of 4: selectedIndex climbs 0
			// to 3, then scrollOffset3 climbs 0 to 6, so the last item reached is 3 + 6 = 9. If
			// the list fits the window, selectedIndex alone goes up to length - 1.
			if (itemCount2 < itemNames.length) {
				if (selectedIndex < itemCount2 - 1) {
					selectedIndex = (short) (selectedIndex + 1);
				} else if (selectedIndex + scrollOffset3 < itemNames.length - 1) {
					scrollOffset3 = (short) (scrollOffset3 + 1);
				}
			} else if (selectedIndex < itemNames.length - 1) {
				selectedIndex = (short) (selectedIndex + 1);
			}
			break;
		case -81:
			// The first press moves focus from the tabs into chargeBar. Later presses step down
			// its rows and stop at the last row without wrapping.
			if (cursor.focused) {
				chargeBar.setActive(true);
				cursor.focused = false;
				return;
			}
			if (chargeBar.isActive()) {
				if (chargeBar.getSelectedRow() == chargeBar.getTotalRows() - 1) {
					return;
				}
				chargeBar.moveDown();
			}
			break;
		case -72:
		case -35:
			handleKey((byte) 2);
			break;
		case -70:
			moveGridCursor((byte) 2);
			break;
		case -50:
		case -7:
			if (currentTab2 == 3) {
				applyStyle((byte) 2);
			} else {
				descriptionView.scrollDown();
			}
			break;
		case -48:
			if (modeIndex == 0) {
				applyStyle((byte) 2);
			}
			break;
		case -44:
			applyStyle((byte) 2);
			break;
		case -43:
			// In the secondary menu the last row hands focus back to the tab cursor. From the
			// tabs, focus enters menuPanelRef at row 0. updateMenuState and applyTheme run after
			// every branch.
			if (GameState.getInstance().secondaryMenu.isActive()) {
				if (GameState.getInstance().secondaryMenu.getSelectedRow() == GameState.getInstance().secondaryMenu
						.getTotalRows() - 1) {
					GameState.getInstance().secondaryMenu.setActive(false);
					cursor.focused = true;
					changeState((byte) -1);
				} else {
					GameState.getInstance().secondaryMenu.moveDown();
				}
			} else if (cursor.focused) {
				cursor.focused = false;
				GameState.getInstance().menuPanelRef.setActive(true);
				GameState.getInstance().menuPanelRef.setSelection((byte) 0, true);
			} else if (GameState.getInstance().menuPanelRef.isOpen()) {
				GameState.getInstance().menuPanelRef.moveDown();
			}
			updateMenuState();
			applyTheme(GameConfig.selectedTab);
			break;
		case -39:
			// Focus cycles tabBar, then secondaryMenu, then tab cursor, then menuPanelRef. The
			// value given to changeState follows the new focus holder: 2 for secondaryMenu, -1 for
			// the tab cursor, 3 for menuPanelRef.
			if (GameState.getInstance().tabBar.focused) {
				GameState.getInstance().tabBar.focused = false;
				GameState.getInstance().secondaryMenu.setActive(true);
				GameState.getInstance().secondaryMenu.setSelection((byte) 0, true);
				changeState((byte) 2);
			} else if (GameState.getInstance().secondaryMenu.isActive()) {
				if (GameState.getInstance().secondaryMenu.getSelectedRow() == GameState.getInstance().secondaryMenu
						.getTotalRows() - 1) {
					GameState.getInstance().secondaryMenu.setActive(false);
					cursor.focused = true;
					changeState((byte) -1);
				} else {
					GameState.getInstance().secondaryMenu.moveDown();
					changeState((byte) 2);
				}
			} else if (cursor.focused) {
				cursor.focused = false;
				GameState.getInstance().menuPanelRef.setActive(true);
				GameState.getInstance().menuPanelRef.setSelection((byte) 0, true);
				changeState((byte) 3);
			} else if (GameState.getInstance().menuPanelRef.isOpen()) {
				GameState.getInstance().menuPanelRef.moveDown();
				changeState((byte) 3);
			}
			break;
		case -26:
		case -25:
			descriptionView.scrollDown();
			break;
		case -19:
			// pendingTarget is raised only while pendingTarget + 1 is at most 1, so once it
			// reaches 1 further presses leave it there.
			if (GameState.getInstance().pendingTarget + 1 > 1) {
				return;
			}
			GameState.getInstance().pendingTarget = (short) (GameState.getInstance().pendingTarget + 1);
			break;
		case -11:
			// From the tabs, the press only opens menuPanelRef. Once it is open, the selection
			// moves down unless it is already on the last row.
			if (cursor.focused) {
				GameState.getInstance().menuPanelRef.setActive(true);
				cursor.focused = false;
			} else if (GameState.getInstance().menuPanelRef.isOpen()) {
				if (GameState.getInstance().menuPanelRef
						.getSelectedIndex() != GameState.getInstance().menuPanelRef.getRowCount() - 1) {
					GameState.getInstance().menuPanelRef.moveDown();
				}
			}
			// The item table is looked up by the selected tab index. Hashtable.get returns null
			// when the tab has no entry, and that null is what both calls below receive.
			applyMembership(
					(Hashtable) GameState.getInstance().itemTables.get(new Integer(cursor.getSelectedIndex())),
					GameState.getInstance().menuPanelRef.getFocusIndex());
			getInstance().selectItem(
					(Hashtable) GameState.getInstance().itemTables.get(new Integer(cursor.getSelectedIndex())),
					GameState.getInstance().menuPanelRef.getFocusIndex());
			break;
		case -6:
			menuPanel.moveDown();
			break;
		case 1:
			// Does nothing until the items are loaded. It uses the same window and scroll rule as
			// the paged list above, then shows the chosen name with setText.
			if (GameState.getInstance().itemsLoaded) {
				if (itemNames != null) {
					if (itemCount2 < itemNames.length) {
						if (selectedIndex < itemCount2 - 1) {
							selectedIndex = (short) (selectedIndex + 1);
						} else if (selectedIndex + scrollOffset3 < itemNames.length - 1) {
							scrollOffset3 = (short) (scrollOffset3 + 1);
						}
					} else if (selectedIndex < itemNames.length - 1) {
						selectedIndex = (short) (selectedIndex + 1);
					}
					setText(itemNames[getSlotCount()],
							(short) (GameConfig.lineHeight - 38));
				}
			} else {
				return;
			}
			break;
		case 9:
			// menuState steps up toward 2 and resets selectedIndex on each step. At 2 the grid
			// cursor moves, at 1 animDirection becomes -1, and any other value clears
			// animDirection and isActive.
			if (menuState != 2) {
				menuState = (byte) (menuState + 1);
				selectedIndex = -1;
			}
			if (menuState == 2) {
				isActive = true;
				moveGridCursor((byte) 2);
				break;
			}
			if (menuState == 1) {
				animDirection = -1;
				break;
			}
			animDirection = 0;
			isActive = false;
			break;
		case 10:
			// Focus moves from the tabs into menuPanelRef, and menuState becomes 1. The ternary
			// picks filteredItems only for modes -35 and -72; inside this case mode is 10, so it
			// yields categoryItems.
			if (cursor.focused) {
				GameState.getInstance().menuPanelRef.setActive(true);
				menuState = 1;
				cursor.focused = false;
				applyMembership(mode != -35 && mode != -72 ? GameState.getInstance().categoryItems
						: GameState.getInstance().filteredItems, GameState.getInstance().menuPanelRef.getFocusIndex());
				openPrompt(cursor.getSelectedIndex());
				break;
			} else if (GameState.getInstance().menuPanelRef.isOpen()) {
				if (GameState.getInstance().menuPanelRef
						.getSelectedIndex() == GameState.getInstance().menuPanelRef.getRowCount() - 1) {
					break;
				}
				GameState.getInstance().menuPanelRef.moveDown();
				applyMembership(mode != -35 && mode != -72 ? GameState.getInstance().categoryItems
						: GameState.getInstance().filteredItems, GameState.getInstance().menuPanelRef.getFocusIndex());
				break;
			} else if (menuPanel.isActive()) {
				// If moveDown leaves the index unchanged, menuPanel is at its end. Focus then goes
				// to the tab cursor, menuState becomes 2, and membership is cleared with null and
				// 0.
				byte previous = menuPanel.getSelectedIndex();
				menuPanel.moveDown();
				if (previous == menuPanel.getSelectedIndex()) {
					cursor.focused = true;
					menuPanel.setActive(false);
					menuState = 2;
					applyMembership(null, 0);
					break;
				}
				applyMembership(GameState.getInstance().itemList, menuPanel.getSelectedIndex());
				break;
			} else {
				return;
			}
		case 11:
			// holeSelector moves and shows cell info only when it is not already on its last row.
			if (holeSelector.getSelectedRow() < holeSelector.getTotalRows() - 1) {
				holeSelector.moveDown();
				holeSelector.showCellInfo();
			}
			break;
		case 36:
		case 37:
		case 38:
		case 39:
			// Modes 36 to 39 follow the same focus chain as mode 10 but do not open a prompt.
			if (cursor.focused) {
				GameState.getInstance().menuPanelRef.setActive(true);
				menuState = 1;
				cursor.focused = false;
				applyMembership(mode != -35 && mode != -72 ? GameState.getInstance().categoryItems
						: GameState.getInstance().filteredItems, GameState.getInstance().menuPanelRef.getFocusIndex());
				break;
			} else if (GameState.getInstance().menuPanelRef.isOpen()) {
				if (GameState.getInstance().menuPanelRef
						.getSelectedIndex() == GameState.getInstance().menuPanelRef.getRowCount() - 1) {
					break;
				}
				GameState.getInstance().menuPanelRef.moveDown();
				applyMembership(mode != -35 && mode != -72 ? GameState.getInstance().categoryItems
						: GameState.getInstance().filteredItems, GameState.getInstance().menuPanelRef.getFocusIndex());
				break;
			} else if (menuPanel.isActive()) {
				byte previous = menuPanel.getSelectedIndex();
				menuPanel.moveDown();
				if (previous == menuPanel.getSelectedIndex()) {
					cursor.focused = true;
					menuPanel.setActive(false);
					menuState = 2;
					applyMembership(null, 0);
					break;
				}
				applyMembership(GameState.getInstance().itemList, menuPanel.getSelectedIndex());
				break;
			} else {
				return;
			}
		case 60:
			// Example with 10 channels: cursorFrame climbs to 9 and fineScroll stops at 5. From
			// cursorFrame 6 on, scrollOffset = cursorFrame - 5, so cursorFrame 7 gives 2. The
			// check after this block clamps cursorFrame to the last channel.
			if (cursorFrame < ChatChannels.chatChannelNames.length - 1) {
				cursorFrame = (byte) (cursorFrame + 1);
				fineScroll = (byte) (fineScroll + 1);
				if (fineScroll >= 5) {
					fineScroll = (byte) 5;
				}
				if (cursorFrame > 5 && fineScroll == 5) {
					scrollOffset = (byte) (cursorFrame - 6 + 1);
				}
			}
			if (cursorFrame >= ChatChannels.chatChannelNames.length - 1) {
				cursorFrame = (byte) (ChatChannels.chatChannelNames.length - 1);
				break;
			}
			break;
		case 61:
			// Acts only while drawHighlight is false; otherwise it returns without doing anything.
			if (!drawHighlight) {
				applyStyle((byte) 2);
				break;
			} else {
				return;
			}
		default:
			break;
		}
	}

	// Moves the selection of the current screen mode back (previous entry or page).
	private void handleKeyReleased() {
		switch (mode) {
		case -127:
			// The page number goes back one step but never below 0. Without arrows, the active
			// side menu moves left.
			if (TextWrapper.arrowsVisible) {
				if (TextWrapper.currentPage - 1 >= 0) {
					TextWrapper.currentPage--;
				}
			} else if (GameState.getInstance().leftMenu != null && GameState.getInstance().leftMenu.isActive()) {
				GameState.getInstance().leftMenu.moveLeft();
			} else if (GameState.getInstance().rightMenu != null && GameState.getInstance().rightMenu.isActive()) {
				GameState.getInstance().rightMenu.moveLeft();
			}
			break;
		case -85:
			// Requests the previous page from the network when pageNumber is above 1. The command
			// key is connectionType turned into a string. On page 1 a message is shown instead.
			if (GameState.getInstance().pageNumber > 1) {
				GameScreen2.getInstance().setPanelVisible(true);
				NetworkSender.getInstance().sendCommand(new StringBuffer().append("")
						.append(GameConfig.connectionType).toString(),
						(short) (GameState.getInstance().pageNumber - 1));
			} else {
				GameScreen2.getInstance().addMessage("Đã là trang đầu tiên");
			}
			break;
		case -81:
			if (cursor.focused) {
				cursor.movePrevious();
				refreshTabContent();
				return;
			}
			// chargeBar moves only when the tabs are not focused, because the tab branch returns
			// first.
			if (chargeBar.isActive()) {
				chargeBar.moveLeft();
				return;
			}
			break;
		case -72:
		case -35:
			handleKey((byte) 3);
			break;
		case -48:
			clearSelection2();
			cursor.movePrevious();
			break;
		case -43:
			if (cursor.focused) {
				cursor.movePrevious();
				updateMenuState();
			}
			if (GameState.getInstance().secondaryMenu.isActive()) {
				GameState.getInstance().secondaryMenu.moveLeft();
			}
			if (GameState.getInstance().menuPanelRef.isOpen()) {
				GameState.getInstance().menuPanelRef.moveLeft();
			}
			updateMenuState();
			applyTheme(GameConfig.selectedTab);
			break;
		case -39:
			if (GameState.getInstance().tabBar.focused) {
				GameState.getInstance().tabBar.movePrevious();
			}
			if (cursor.focused) {
				cursor.movePrevious();
			}
			if (GameState.getInstance().secondaryMenu.isActive()) {
				GameState.getInstance().secondaryMenu.moveLeft();
				changeState((byte) 2);
			}
			if (GameState.getInstance().menuPanelRef.isOpen()) {
				GameState.getInstance().menuPanelRef.moveLeft();
				changeState((byte) 3);
				break;
			}
			break;
		case -33:
		case -32:
		case -31:
			cursor.movePrevious();
			onTabChanged();
			break;
		case -11:
			if (cursor.focused) {
				cursor.movePrevious();
				byte current = cursor.getSelectedIndex();
				// A positive cost for the newly selected tab is pushed to menuPanelRef as its
				// amount before the properties are refreshed and membership is cleared.
				if (GameState.itemCosts[current] > 0) {
					GameState.getInstance().menuPanelRef.setAmount(GameState.itemCosts[current]);
				}
				refreshProperties(current);
				applyMembership(null, 0);
				return;
			}
			if (GameState.getInstance().menuPanelRef.isOpen()) {
				GameState.getInstance().menuPanelRef.moveLeft();
				applyMembership(
						(Hashtable) GameState.getInstance().itemTables.get(new Integer(cursor.getSelectedIndex())),
						GameState.getInstance().menuPanelRef.getFocusIndex());
				getInstance().selectItem(
						(Hashtable) GameState.getInstance().itemTables.get(new Integer(cursor.getSelectedIndex())),
						GameState.getInstance().menuPanelRef.getFocusIndex());
				break;
			}
			break;
		case -7:
			cursor.movePrevious();
			currentTab2 = cursor.getSelectedIndex();
			resetScroll();
			getInstance().relayout();
			break;
		case -6:
			menuPanel.moveUp();
			break;
		case 9:
			// In phase 1, actionIndex wraps from 0 to 4 on this key, then applyMusicLevel sends
			// the matching level.
			if (menuState == 1) {
				actionIndex = (byte) (actionIndex - 1);
				isActive = false;
				if (actionIndex < 0) {
					actionIndex = (byte) 4;
				}
				applyMusicLevel();
				break;
			} else if (menuState == 0) {
				// In phase 0, animDirection goes down but never below 0; phase 2 moves the grid
				// cursor instead.
				if (animDirection > 0) {
					animDirection = (byte) (animDirection - 1);
					break;
				}
			} else {
				moveGridCursor((byte) 3);
				break;
			}
			break;
		case 10:
			// Mode 10 ignores this key unless state is 0.
			if (state != 0) {
				return;
			}
			if (cursor.focused) {
				byte current = cursor.getSelectedIndex();
				cursor.movePrevious();
				byte next = cursor.getSelectedIndex();
				// If the tab really moved, the new tab runs its action. If it did not move, the
				// cursor was on the first tab, so focus drops into menuPanel and menuState becomes
				// 0.
				if (next != current) {
					actionIndex = (byte) next;
					performAction();
					applyMembership(null, 0);
					break;
				}
				cursor.focused = false;
				menuState = 0;
				menuPanel.setActive(true);
				applyMembership(GameState.getInstance().itemList, menuPanel.getSelectedIndex());
				break;
			} else if (GameState.getInstance().menuPanelRef.isOpen()) {
				GameState.getInstance().menuPanelRef.moveLeft();
				applyMembership(mode != -35 && mode != -72 ? GameState.getInstance().categoryItems
						: GameState.getInstance().filteredItems, GameState.getInstance().menuPanelRef.getFocusIndex());
				break;
			} else if (menuPanel.isActive()) {
				menuPanel.moveUp();
				applyMembership(GameState.getInstance().itemList, menuPanel.getSelectedIndex());
				break;
			} else {
				return;
			}
		case 11:
			holeSelector.moveLeft();
			holeSelector.showCellInfo();
			break;
		case 35:
			clearSelection2();
			cursor.movePrevious();
			break;
		case 36:
		case 37:
		case 38:
			if (cursor.focused) {
				cursor.movePrevious();
				actionIndex = (byte) cursor.getSelectedIndex();
				performAction();
				applyMembership(null, 0);
				break;
			} else if (GameState.getInstance().menuPanelRef.isOpen()) {
				GameState.getInstance().menuPanelRef.moveLeft();
				applyMembership(mode != -35 && mode != -72 ? GameState.getInstance().categoryItems
						: GameState.getInstance().filteredItems, GameState.getInstance().menuPanelRef.getFocusIndex());
				break;
			} else if (menuPanel.isActive()) {
				menuPanel.moveUp();
				applyMembership(GameState.getInstance().itemList, menuPanel.getSelectedIndex());
				break;
			}
			break;
		case 39:
			// Tab movement is skipped while awaitingItemChoice is set, and the panels handle the
			// key instead.
			if (cursor.focused && !awaitingItemChoice) {
				cursor.movePrevious();
				actionIndex = (byte) cursor.getSelectedIndex();
				performAction();
				applyMembership(null, 0);
				return;
			} else if (GameState.getInstance().menuPanelRef.isOpen()) {
				GameState.getInstance().menuPanelRef.moveLeft();
				applyMembership(mode != -35 && mode != -72 ? GameState.getInstance().categoryItems
						: GameState.getInstance().filteredItems, GameState.getInstance().menuPanelRef.getFocusIndex());
				break;
			} else if (menuPanel.isActive()) {
				menuPanel.moveUp();
				applyMembership(GameState.getInstance().itemList, menuPanel.getSelectedIndex());
				break;
			}
			break;
		// Changing the tab also stores it as GameState.selectedType, resets scrollOffset4 and the
		// selection, and marks the screen for redraw before the task list is shown.
		case 42:
			cursor.movePrevious();
			currentTab2 = cursor.getSelectedIndex();
			GameState.getInstance().selectedType = currentTab2;
			scrollOffset4 = 0;
			clearSelection2();
			needsRedraw = true;
			showTaskList();
			break;
		case 60:
			setRgb(1, 0, 2);
			moveCursorUp();
			break;
		case 61:
			if (!drawHighlight) {
				cursor.focused = true;
				cursor.movePrevious();
				// The tab is reloaded only when the cursor really landed on a different tab;
				// otherwise the method returns.
				if (currentTab2 != cursor.getSelectedIndex()) {
					currentTab2 = cursor.getSelectedIndex();
					reloadCurrentTab();
					break;
				} else {
					return;
				}
			}
			break;
		case 63:
			cursor.movePrevious();
			loadTasks();
			break;
		default:
			break;
		}
	}

	/**
	 * Maps actionIndex to a sound level: 0 gives 0, 1 gives 3, 2 gives 2 and 4 gives 1. Each level
	 * is sent with soundChannel through NetworkSender. Index 3 and any other value change nothing
	 * and send nothing.
	 */
	public void applyMusicLevel() {
		switch (actionIndex) {
		case 0:
			GameState.getInstance().soundLevel = 0;
			NetworkSender.getInstance()
					.setOption(GameState.getInstance().soundChannel, GameState.getInstance().soundLevel);
			break;
		case 1:
			GameState.getInstance().soundLevel = 3;
			NetworkSender.getInstance()
					.setOption(GameState.getInstance().soundChannel, GameState.getInstance().soundLevel);
			break;
		case 2:
			GameState.getInstance().soundLevel = 2;
			NetworkSender.getInstance()
					.setOption(GameState.getInstance().soundChannel, GameState.getInstance().soundLevel);
			break;
		case 4:
			GameState.getInstance().soundLevel = 1;
			NetworkSender.getInstance()
					.setOption(GameState.getInstance().soundChannel, GameState.getInstance().soundLevel);
			break;
		default:
			break;
		}
	}

	// Moves the selection of the current screen mode on (next entry or page).
	private void handleKeyRepeated() {
		switch (mode) {
		case -127:
			if (TextWrapper.arrowsVisible) {
				// The page number goes up to pageCount inclusive, so together with the back
				// handler the valid pages are 0 to pageCount.
				if (TextWrapper.currentPage + 1 <= TextWrapper.pageCount) {
					TextWrapper.currentPage++;
				}
			} else if (GameState.getInstance().leftMenu != null && GameState.getInstance().leftMenu.isActive()) {
				GameState.getInstance().leftMenu.moveRight();
			} else if (GameState.getInstance().rightMenu != null && GameState.getInstance().rightMenu.isActive()) {
				GameState.getInstance().rightMenu.moveRight();
			}
			break;
		case -85:
			GameScreen2.getInstance().setPanelVisible(true);
			// Requests the next page with no upper check, unlike the back handler, which stops at
			// page 1.
			NetworkSender.getInstance().sendCommand(new StringBuffer().append("")
					.append(GameConfig.connectionType).toString(),
					(short) (GameState.getInstance().pageNumber + 1));
			break;
		case -81:
			if (cursor.focused) {
				cursor.moveNext();
				refreshTabContent();
				return;
			}
			if (chargeBar.isActive()) {
				chargeBar.moveRight();
				return;
			}
			break;
		case -72:
		case -35:
			handleKey((byte) 4);
			break;
		case -70:
			moveGridCursor((byte) 4);
			break;
		case -48:
			clearSelection2();
			cursor.moveNext();
			break;
		case -43:
			if (cursor.focused) {
				cursor.moveNext();
			}
			if (GameState.getInstance().secondaryMenu.isActive()) {
				GameState.getInstance().secondaryMenu.moveRight();
			}
			if (GameState.getInstance().menuPanelRef.isOpen()) {
				GameState.getInstance().menuPanelRef.moveRight();
			}
			updateMenuState();
			applyTheme(GameConfig.selectedTab);
			break;
		case -39:
			if (GameState.getInstance().tabBar.focused) {
				GameState.getInstance().tabBar.moveNext();
			}
			if (cursor.focused) {
				cursor.moveNext();
			}
			if (GameState.getInstance().secondaryMenu.isActive()) {
				GameState.getInstance().secondaryMenu.moveRight();
				changeState((byte) 2);
			}
			if (GameState.getInstance().menuPanelRef.isOpen()) {
				GameState.getInstance().menuPanelRef.moveRight();
				changeState((byte) 3);
				break;
			}
			break;
		case -33:
		case -32:
		case -31:
			cursor.moveNext();
			onTabChanged();
			break;
		case -11:
			if (cursor.focused) {
				cursor.getSelectedIndex();
				cursor.moveNext();
				applyMembership(null, 0);
				byte next = cursor.getSelectedIndex();
				// Same cost and property refresh as the back direction, using the tab after the
				// move.
				if (GameState.itemCosts[next] > 0) {
					GameState.getInstance().menuPanelRef.setAmount(GameState.itemCosts[next]);
				}
				refreshProperties(next);
				return;
			}
			if (GameState.getInstance().menuPanelRef.isOpen()) {
				GameState.getInstance().menuPanelRef.moveRight();
				applyMembership(
						(Hashtable) GameState.getInstance().itemTables.get(new Integer(cursor.getSelectedIndex())),
						GameState.getInstance().menuPanelRef.getFocusIndex());
				getInstance().selectItem(
						(Hashtable) GameState.getInstance().itemTables.get(new Integer(cursor.getSelectedIndex())),
						GameState.getInstance().menuPanelRef.getFocusIndex());
				break;
			}
			break;
		case -7:
			cursor.moveNext();
			currentTab2 = cursor.getSelectedIndex();
			resetScroll();
			getInstance().relayout();
			break;
		case -6:
			menuPanel.moveRight();
			break;
		case 9:
			if (menuState == 1) {
				actionIndex = (byte) (actionIndex + 1);
				isActive = false;
				// In phase 1, actionIndex stops at 4 on this key instead of wrapping, unlike the
				// back handler.
				if (actionIndex > 4) {
					actionIndex = (byte) 4;
				}
				applyMusicLevel();
				break;
			} else if (menuState == 0) {
				// In phase 0, amountPrompt runs on every press, while animDirection rises only up
				// to 5.
				byte current = animDirection;
				TradeScreen.amountPrompt();
				if (current < 6 - 1) {
					animDirection = (byte) (animDirection + 1);
					break;
				}
			} else if (menuState == 2) {
				moveGridCursor((byte) 4);
				break;
			}
			break;
		case 10:
			if (state != 0) {
				return;
			}
			if (cursor.focused) {
				cursor.moveNext();
				byte next = cursor.getSelectedIndex();
				// The action runs only when the newly selected tab differs from the stored
				// actionIndex, so repeated presses on the last tab do not run it again.
				if (actionIndex != next) {
					actionIndex = (byte) next;
					performAction();
					applyMembership(null, 0);
				}
				break;
			} else if (GameState.getInstance().menuPanelRef.isOpen()) {
				GameState.getInstance().menuPanelRef.moveRight();
				applyMembership(mode != -35 && mode != -72 ? GameState.getInstance().categoryItems
						: GameState.getInstance().filteredItems, GameState.getInstance().menuPanelRef.getFocusIndex());
				break;
			} else if (menuPanel.isActive()) {
				byte previous = menuPanel.getSelectedIndex();
				menuPanel.moveRight();
				applyMembership(GameState.getInstance().itemList, menuPanel.getSelectedIndex());
				// If moveRight leaves the index unchanged, menuPanel is at its end. Focus then
				// passes to the tab cursor, menuState becomes 2, and membership is cleared.
				if (menuPanel.getSelectedIndex() == previous) {
					cursor.focused = true;
					menuPanel.setActive(false);
					menuState = 2;
					applyMembership(null, 0);
					break;
				}
				break;
			} else {
				return;
			}
		case 11:
			holeSelector.moveRight();
			holeSelector.showCellInfo();
			break;
		case 35:
			clearSelection2();
			cursor.moveNext();
			break;
		case 36:
		case 37:
		case 38:
			if (cursor.focused) {
				byte current = cursor.getSelectedIndex();
				cursor.moveNext();
				byte next = cursor.getSelectedIndex();
				// When the cursor is already on the last tab, the method returns and runs no
				// action or membership update.
				if (current != next) {
					actionIndex = (byte) next;
					performAction();
					applyMembership(null, 0);
					break;
				} else {
					return;
				}
			} else if (GameState.getInstance().menuPanelRef.isOpen()) {
				GameState.getInstance().menuPanelRef.moveRight();
				applyMembership(mode != -35 && mode != -72 ? GameState.getInstance().categoryItems
						: GameState.getInstance().filteredItems, GameState.getInstance().menuPanelRef.getFocusIndex());
				break;
			} else if (menuPanel.isActive()) {
				menuPanel.moveRight();
				applyMembership(GameState.getInstance().itemList, menuPanel.getSelectedIndex());
				break;
			}
			break;
		case 39:
			if (cursor.focused && !awaitingItemChoice) {
				cursor.moveNext();
				actionIndex = (byte) cursor.getSelectedIndex();
				performAction();
				applyMembership(null, 0);
				return;
			} else if (GameState.getInstance().menuPanelRef.isOpen()) {
				GameState.getInstance().menuPanelRef.moveRight();
				applyMembership(mode != -35 && mode != -72 ? GameState.getInstance().categoryItems
						: GameState.getInstance().filteredItems, GameState.getInstance().menuPanelRef.getFocusIndex());
				break;
			} else if (menuPanel.isActive()) {
				menuPanel.moveRight();
				applyMembership(GameState.getInstance().itemList, menuPanel.getSelectedIndex());
				break;
			}
			break;
		case 42:
			cursor.moveNext();
			currentTab2 = cursor.getSelectedIndex();
			GameState.getInstance().selectedType = currentTab2;
			scrollOffset4 = 0;
			clearSelection2();
			needsRedraw = true;
			showTaskList();
			break;
		case 60:
			setRgb(1, 0, 2);
			moveCursorDown();
			break;
		case 61:
			// This forces focus onto the tabs before moving. The tab is reloaded only when the
			// selection actually changed.
			if (!drawHighlight) {
				cursor.focused = true;
				cursor.moveNext();
				if (currentTab2 != cursor.getSelectedIndex()) {
					currentTab2 = cursor.getSelectedIndex();
					reloadCurrentTab();
					break;
				}
			}
			break;
		case 63:
			cursor.moveNext();
			loadTasks();
			break;
		default:
			break;
		}
	}
}
