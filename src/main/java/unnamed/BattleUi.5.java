/*
 * Builds and draws a family of menu screens for a J2ME canvas: an item list, a grid for choosing a
 * hole to inlay or remove, team, friend and relation tab pages, a partner info page, and ranking
 * and member tables. Data comes mostly from the GameState singleton, and geometry comes from
 * GameConfig and LayoutConstants. Setup methods (initPrompt, layoutPanel, initFriendTab,
 * refreshInfo, setRows, refreshList, openRanking) store counts, geometry and child widgets in
 * fields. The draw methods then read those fields every frame. bounds must be built by
 * createScrollPane, and holeSelector and slotButtons by layoutPanel, before the draws that use
 * them run.
 */
package unnamed;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class BattleUi implements Renderable {
	public String[] itemNames;
	public Vector items;
	/**
	 * Static, so every instance shares it; 1 and 2 select the prompt title in initPrompt and which
	 * reserved codes isItemEnabled accepts.
	 */
	public static byte mode2;
	public byte mode;
	public byte currentTab2;
	public TabBar cursor = new TabBar();
	private boolean awaitingItemChoice;
	private String pendingText = "";
	private int promptY;
	private int panelY;
	/**
	 * Cell size of the hole grid; with rowGap 3, six cells plus gaps give boxWidth (22 + 3) * 6 =
	 * 150.
	 */
	public int rowHeight2 = 22;
	private int rowGap = 3;
	/**
	 * Set to panelHeight by layoutPanel; drawRelationPanel uses it as the vertical offset of the
	 * item name below panelY.
	 */
	public int contentHeight3;
	public byte itemCount2;
	private int boxWidth;
	private int boxHeight;
	private int panelHeight;
	private int panelX;
	private int panelWidth;
	private int boxX;
	private int boxY;
	public boolean confirmed;
	private int col1Width;
	private int col2Width;
	private int col3Width;
	private int col4Width;
	/**
	 * selectedIndex, visibleRows, itemCount3 and scrollOffset3 are the list scroll state handed to
	 * drawList and drawProgressBar.
	 */
	public short selectedIndex;
	public byte visibleRows;
	public short itemCount3;
	public short scrollOffset3;
	public byte rankCategory;
	public byte rankTypeId;
	public int scrollbarWidth;
	public boolean enabled = false;
	public boolean drawHighlight;
	public int modeIndex;
	public int iconIndex;
	private String detailText2;
	/**
	 * Info box geometry set by refreshInfo and read by drawInfoTab, so refreshInfo must run first.
	 */
	private short infoX;
	private short infoY;
	private short infoW;
	private short infoH;
	private String[] cachedLines;
	private String infoTitle;
	private int infoHeight;
	public InventoryGrid holeSelector;
	/**
	 * Column grid rebuilt by createScrollPane; drawTitledScreen, drawFriendTab, refreshInfo and
	 * drawInfoTab all read cell (2, 1) from it.
	 */
	private GridTable bounds;
	public Sprite slotButtons[];
	public ScrollList descriptionView;
	private Image itemIcon;
	public String[] lines;
	private short contentX;
	public String title = "";
	public final String addBlackNameLabel = "Th\u00eam t\u00ean m\u00e0u \u0111en";
	public final String nicknameLabel = "Bi\u1ec7t danh:";
	private final String currencyLabel = "S\u00f2:";
	public final String backLabel = "Tr\u1edf v\u1ec1";
	public final String useLabel = "S\u1eed d\u1ee5ng";
	public final String upgradeSkillLabel = "N\u00e2ng c\u1ea5p k\u1ef9 n\u0103ng";
	public final String setHotkeyLabel = "\u0110\u1eb7t ph\u00edm t\u1eaft";
	public final String breakLabel = "V\u1ee9t b\u1ecf";
	public final String writeMessageLabel = "Vi\u1ebft m\u1ed9t tin nh\u1eafn";
	public final String replyLabel2 = "Tr\u1ea3 l\u1eddi";
	public final String articleLabel = "B\u00e0i vi\u1ebft tinh t\u00fay";
	public final String giveUpLabel2 = "T\u1eeb b\u1ecf";
	public final String upgradeGuildLabel = "N\u00e2ng c\u1ea5p b\u0103ng \u0111\u1ea3ng";
	public final String giveUpLabel = "T\u1eeb b\u1ecf";
	public final String disengageLabel = "Disengage";
	public final String deleteLabel = "X\u00f3a";
	public final String buyLabel = "Mua h\u00e0ng";
	public byte choiceIndex;
	public byte rankType;

	/**
	 * Draws the message frame and text rows, then a highlight bar at row selectedIndex, using
	 * contentX as the top of the rows. With contentX 60 and fontHeight 14, selecting row 2 puts
	 * the bar at 88.
	 */
	private void drawItemList(Graphics graphics) {
		drawMessage(graphics, title, itemNames.length, getSlotCount(),
				visibleRows);
		graphics.setColor(0);
		drawTextRowsSimple(graphics, lines, (short) (GameConfig.fontHeight + 16),
				(short) (contentX - (GameConfig.fontHeight << 1) - 16));
		UiRenderer.getInstance().drawDefaultPanel(12, contentX
				+ selectedIndex * GameConfig.fontHeight, TextWrapper.getPanelBottom(),
				GameConfig.fontHeight);
		int x = 13;
		int y = 0;
		// Enters a scrolled window only when there are more names than the itemCount2 rows that
		// fit; otherwise every name is drawn.
		if (itemNames.length > itemCount2) {
			for (byte i = 0; i < itemCount2; i++) {
				short rowY = (short) (contentX + i * GameConfig.fontHeight);
				if (itemIcon != null) {
					BattleScreen.getInstance().drawImageCentered(graphics, itemIcon, (short) x, rowY, (byte) 20);
					// Row i shows entry i + scrollOffset3, so scrollOffset3 + itemCount2 must not
					// exceed itemNames.length. For example, offset 3 puts itemNames[3] on the
					// first row.
					graphics.drawString(itemNames[i + scrollOffset3], x + 16, rowY, 20);
				}
			}
			GameScreen2.getInstance().drawProgressBar(graphics,
					GameConfig.hitPoints - 12, contentX, GameConfig.manaPoints - 35, itemCount2,
					itemNames.length, getSlotCount(), false);
		} else {
			for (byte i = 0; i < itemNames.length; i++) {
				short rowY = (short) (contentX + i * GameConfig.fontHeight);
				if (itemIcon != null)
					BattleScreen.getInstance().drawImageCentered(graphics, itemIcon, (short) x, rowY, (byte) 20);
				// Text starts 16 px right of the icon column at x 13; anchor 20 is TOP | LEFT in
				// the Graphics API.
				graphics.drawString(itemNames[i], x + 16, rowY, 20);
			}
		}
	}

	/**
	 * Sets the prompt line at y 50 and puts the panel one font line plus 2 px below it. The
	 * optional second layout call replaces holeSelector, so the saved hole selection is restored
	 * only after both layouts.
	 */
	private void initPrompt() {
		clearState();
		promptY = 50;
		panelY = promptY + GameConfig.fontHeight + 2;
		layoutPanel(panelY, true);
		if (!awaitingItemChoice) {
			layoutPanel(GameState.getInstance().menuId,
					GameState.getInstance().activeMenu.isOpen());
		}
		holeSelector.setSelection(GameState.getInstance().selectedHole, true);
		slotButtons[1].setFrame(4);
		slotButtons[2].setFrame(5);
		holeSelector.showCellInfo();
		title = mode2 == 1 ? "Ch\u1ecdn v\u1ecb tr\u00ed l\u1ed7 kh\u1ea3m n\u1ea1m."
				: "Vui l\u00f2ng ch\u1ecdn l\u1ed7 b\u1ea1n mu\u1ed1n l\u1ed9t";
		setRgb(1, 0, 2);
	}

	/**
	 * Draws the header, the centred prompt, and the grid panel, then any status text wrapped into
	 * the space left below the panel.
	 */
	private void drawHoleSelect(Graphics graphics) {
		GameScreen2.getInstance().drawHeader(graphics,"Ba l\u00f4");
		GraphicsUtil.drawString(title, GameConfig.hitPoints >> 1, promptY,
				9263661, 17);
		drawRelationPanel(graphics);
		if (GameState.getInstance().statusText != null
				&& !GameState.getInstance().statusText.equals("")) {
			// Height left for the status text. With manaPoints 320, fontHeight 14, panelY 66 and
			// panelHeight 66, this is 320 - 43 - 146 = 131.
			int h = GameConfig.manaPoints
					- 31
					- 12
					- (panelY + panelHeight + GameConfig.fontHeight);
			// The parsed result is stored back into statusText, so later frames receive text that
			// has already been through parseTags.
			GameState.getInstance().statusText = TextWrapper
					.parseTags(GameState.getInstance().statusText);
			TextWrapper.drawWrappedText(graphics,
					GameState.getInstance().statusText, panelX
							+ GameConfig.chatLabelWidth, panelY + panelHeight
							+ GameConfig.fontHeight, panelWidth
							- (GameConfig.chatLabelWidth << 1), h, 9263661,
					20);
		}
	}

	/**
	 * Loads the three sprites only on the first call and reuses them afterwards; every call builds
	 * a new InventoryGrid, which drops its previous selection.
	 */
	public void layoutPanel(int top, boolean showCursor) {
		if (slotButtons == null) {
			slotButtons = new Sprite[3];
			for (int i = 0; i < slotButtons.length; i++) {
				slotButtons[i] = ResourceLoader.load(1, ResourceLoader
						.resourceName("inlayui", i + "inlayui"), "inlayui",
						"inlayui", "ingame");
			}
		}
		slotButtons[1].setFrame(4);
		panelX = 16;
		panelY = top;
		panelWidth = GameConfig.hitPoints - 24 - 8;
		panelHeight = rowHeight2 * 3;
		// Centres the six-cell grid inside the panel. With hitPoints 240, panelWidth is 208, (208
		// - 150) >> 1 = 29, and 29 + 16 + 11 gives boxX 56.
		boxX = ((panelWidth - ((rowHeight2 + rowGap) * 6)) >> 1) + panelX
				+ (rowHeight2 >> 1);
		// Places the grid (44 / 5) + 11 = 19 px below the panel top; boxHeight covers two rows of
		// 26 px.
		boxY = panelY + ((rowHeight2 << 1) / 5) + (rowHeight2 >> 1);
		boxWidth = (rowHeight2 + rowGap) * 6;
		boxHeight = (rowHeight2 + rowGap + 1) * 2;
		holeSelector = new InventoryGrid(boxX, boxY, boxWidth, boxHeight, 12,
				showCursor);
		contentHeight3 = panelHeight;
		GameState.getInstance().skipRedraw = false;
	}

	/**
	 * The border moves up by one font line for each InventoryGrid.savedRow, matching the offset
	 * used by the detail name below.
	 */
	public void drawRelationPanel(Graphics graphics) {
		GraphicsUtil.drawBorder(panelX, panelY - InventoryGrid.savedRow
				* GameConfig.fontHeight, panelWidth, panelHeight, new int[] {
				12026667, 14995858, 16642234 }, true);
		holeSelector.paint(graphics);
		int temp = GameState.getInstance().selectedItemId;
		// No containsKey check is made here, so itemTable must hold selectedItemId; otherwise get
		// returns null and reading altName throws a NullPointerException.
		String name = ((SaveRecord) GameState.getInstance().itemTable
				.get(new Integer(temp))).altName;
		if (mode == 11) {
			GraphicsUtil.drawString(name, GameConfig.hitPoints >> 1, panelY
					+ contentHeight3, 9263661, 17);
		}
		if (GameState.getInstance().showDetail) {
			GraphicsUtil.drawString(name, 24, panelY + contentHeight3
					- InventoryGrid.savedRow * GameConfig.fontHeight - 1, 1110603,
					20);
		}
	}

	/**
	 * Reports whether a grid slot may be chosen, based on the selected item's reserved code for
	 * that slot. With reserved {1, 3, 0} and mode2 2, slot 1 gives true and slot 0 gives false.
	 */
	private boolean isItemEnabled(int slot) {
		int temp = GameState.getInstance().selectedItemId;
		// A missing item id means no slot is enabled; slot must also be a valid index into
		// reserved.
		if (!GameState.getInstance().itemTable.containsKey(new Integer(temp))) {
			return false;
		}
		byte[] reserved = ((SaveRecord) GameState.getInstance().itemTable
				.get(new Integer(temp))).reserved;
		if (mode2 == 1) {
			if (reserved[slot] == 1) {
				return true;
			}
		} else if (mode2 == 2) {
			if (reserved[slot] == 2 || reserved[slot] == 3
					|| reserved[slot] == 4) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Stores the record table and item id in the GameState singleton, where isItemEnabled and
	 * drawRelationPanel look them up.
	 */
	public void setData(Hashtable table, int id) {
		GameState.getInstance().itemTable = table;
		GameState.getInstance().selectedItemId = id;
	}

	private void drawTeamTab(Graphics graphics) {
		drawTitledScreen(graphics, "\u0110\u1ed9i");
		choiceIndex = cursor.getSelectedIndex();
		// Rows appear only when the flag for the selected tab is nonzero.
		if (GameState.menuFlags[choiceIndex] != 0) {
			drawList(graphics, mode, GameState.getInstance().teamList,
					(short) 12, (short) (cursor.tabRight + 8), selectedIndex,
					scrollOffset3, visibleRows);
		}
	}

	/**
	 * Resets the selection to tab 0, builds the tab bar and grid, and sends the friend list
	 * request. confirmed is cleared, so drawFriendTab shows no rows until it is set true again.
	 */
	private void initFriendTab() {
		clearSelection2();
		confirmed = false;
		modeIndex = currentTab2 = 0;
		cachedLines = LayoutConstants.friendLabels;
		cursor.setup((short) 4, (short) 38, (short) LayoutConstants.rightMargin,
				(short) 32, cachedLines, (byte) modeIndex);
		cursor.focused = true;
		createScrollPane();
		GameScreen2.getInstance().setPanelVisible(true);
		ActionDispatcher.getInstance().sendAction((byte) 1,
				(byte) 1, "");
		setRgb(1, 4, 2);
	}

	private void drawFriendTab(Graphics graphics) {
		drawTitledScreen(graphics, "B\u1ea1n b\u00e8");
		modeIndex = cursor.getSelectedIndex();
		// Rows start one font line plus 4 px below the tab bar, leaving room for the column header
		// strip.
		int rowY = cursor.tabRight + GameConfig.fontHeight + 4;
		int rowH = GameConfig.fontHeight + 2;
		// The right-aligned column moves left by the scroll bar width only while the progress bar
		// is visible.
		scrollbarWidth = GameScreen2.getInstance().progressVisible ? (int) ScrollList.scrollBarWidth
				: 0;
		GraphicsUtil.drawBorder(10, cursor.tabRight + 2, bounds.getCell(2, 1)
				.width()
				- 12 - 8 - scrollbarWidth, rowH,
				new int[] { 15195580 }, true);
		// Column headers: left-anchored at 12, centred at half of hitPoints, and right-anchored at
		// hitPoints - 12 - scrollbarWidth.
		GraphicsUtil.drawString("T\u00ean nh\u00e2n v\u1eadt", 12, 
				cursor.tabRight + 2, 0, 20);
		GraphicsUtil.drawString("C\u1ea5p", GameConfig.hitPoints >> 1, cursor.tabRight + 2, 0,
				17);
		GraphicsUtil.drawString("Ph\u00e1i", GameConfig.hitPoints - 12 - scrollbarWidth,
				cursor.tabRight + 2, 0, 24);
		if (confirmed && GameState.getInstance().friendList != null
				&& !GameState.getInstance().friendList.isEmpty()) {
			drawList(graphics, mode, GameState.getInstance().friendList, (short) 12,
					(short) rowY, selectedIndex, scrollOffset3, visibleRows);
		}
	}

	private void drawRelationTab(Graphics graphics) {
		drawTitledScreen(graphics, "M\u1ed1i quan h\u1ec7 s\u01b0 \u0111\u1ed3");
		iconIndex = cursor.getSelectedIndex();
		int rowY = cursor.tabRight + 8;
		// Rows are drawn only after confirmed is set and the keyBuffer entry for the selected tab
		// is nonzero.
		if (confirmed && GameState.keyBuffer[iconIndex] != 0) {
			drawList(graphics, mode, items, (short) 12, (short) rowY,
					selectedIndex, scrollOffset3, visibleRows);
		}
	}

	/**
	 * Draws a two-column list with a fixed top of 38; the header text sits at y 41, inside the
	 * strip that starts at y 39.
	 */
	private void drawVectorTab(Graphics graphics, Vector vector) {
		drawTitledBar(graphics, "Th\u01b0");
		int rowY = 38 + GameConfig.fontHeight + 4;
		int rowH = GameConfig.fontHeight + 4;
		scrollbarWidth = GameScreen2.getInstance().progressVisible ? (int) ScrollList.scrollBarWidth
				: 0;
		GraphicsUtil.drawBorder(8, 39, GameConfig.hitPoints - 12 - 4
				- scrollbarWidth, rowH, new int[] { 15195580 }, true);
		GraphicsUtil.drawString(LayoutConstants.dateLabels[0], 12, 41, 0,
				20);
		// Simplifies to hitPoints - 12 - scrollbarWidth, the same right edge the header strip ends
		// near.
		GraphicsUtil.drawString(LayoutConstants.dateLabels[1], 6
				+ (GameConfig.hitPoints - 12) - 6 - scrollbarWidth, 41, 0, 24);
		drawList(graphics, mode, vector, (short) 12, (short) rowY, selectedIndex,
				scrollOffset3, visibleRows);
		int labelX = 6 + (GameConfig.hitPoints - 12)
				- (ScrollList.scrollBarWidth >> 1);
		int labelTop = 38;
		int labelHeight = GameConfig.manaPoints - 38 - 31;
	}

	/**
	 * Rebuilds the grid, then sets up the stats table, the info box and the description list, but
	 * only when relationKind is positive. Otherwise descriptionView keeps whatever it held before.
	 */
	public void refreshInfo() {
		createScrollPane();
		if (GameState.getInstance().relationKind > 0) {
			String[] stats = new String[] {
					GameState.getInstance().selectedPartner.name,
					GameState.getInstance().selectedPartner.level + "",
					Actor.roleName(GameState.getInstance().selectedPartner.element),
					GameState.getInstance().selectedPartner.faction == 1 ? "Long T\u1ed9c"
							: "Ma T\u1ed9c",
					GameState.getInstance().selectedPartner.description };
			infoX = 16;
			infoY = 46;
			// Box width is half of hitPoints minus chatLabelWidth, the 16 px left inset and a 4 px
			// gap; the stats table is placed just right of it.
			infoW = (short) ((GameConfig.hitPoints >> 1) - GameConfig.chatLabelWidth
					- infoX - 4);
			// The box height is at least 113. A tableHeight of 90 gives 113, 105 also gives 113,
			// and 120 gives 128.
			infoH = (short) ((105 > (UiRenderer.getInstance()
					.tableHeight) ? 113 : (UiRenderer.getInstance()
					.tableHeight + 8)));
			UiRenderer.getInstance().setItems(LayoutConstants.favoriteLabels, stats, 
					infoX + infoW + 2, infoY + 2);
			// Height left for the description below the box. With manaPoints 320 and infoH 113,
			// this is 320 - 81 - 113 - 4 = 122.
			infoHeight = GameConfig.manaPoints - 38 - 31 - 12 - infoH - 4;
			int panelTop = infoY + infoH + 4;
			if (buildInfoText()) {
				descriptionView = new ScrollList(
						detailText2,
						bounds.getCell(2, 1).x() + 12 + 4,
						panelTop,
						bounds.getCell(2, 1).width() - 24,
						infoHeight,
						8142636, (byte) 0);
			}
		}
		setRgb(1, 4, 2);
	}

	/**
	 * Fills detailText2 with four label/value lines and returns true every time, so the checks in
	 * its callers always pass.
	 */
	private boolean buildInfoText() {
		StringBuffer buf = new StringBuffer();
		buf.append(LayoutConstants.loveLabels[0]).append(
				GameState.getInstance().selectedPartner.strength).append("\n");
		buf.append(LayoutConstants.loveLabels[1]).append(
				GameState.getInstance().selectedPartner.agility).append("\n");
		buf.append(LayoutConstants.loveLabels[2]).append(
				GameState.getInstance().selectedPartner.intellect).append("\n");
		buf.append(LayoutConstants.loveLabels[3]).append(
				GameState.getInstance().selectedPartner.stamina).append("\n");
		detailText2 = buf.toString();
		return true;
	}

	/**
	 * Depends on refreshInfo having set the box geometry and descriptionView for the same
	 * relationKind.
	 */
	private void drawInfoTab(Graphics graphics) {
		if (GameState.getInstance().relationKind == 1) {
			infoTitle = "Th\u00f4ng tin t\u00ecnh y\u00eau";
		} else {
			infoTitle = "Quan h\u1ecd h\u00f4n nh\u00e2n";
		}
		GameScreen2.getInstance().drawHeader(graphics, infoTitle);
		if (GameState.getInstance().relationKind > 0) {
			GraphicsUtil.drawBorder(infoX, infoY, infoW, infoH, new int[] {
					11301955, 14995858 }, true);
			// The partner is drawn centred horizontally and three quarters of the way down the
			// box; with infoH 113 that is 56 + 28 = 84 px below infoY.
			GameState.getInstance().selectedPartner.drawAt(graphics, infoX
					+ (infoW >> 1), infoY + ((infoH >> 1) + (infoH >> 2)));
			UiRenderer.getInstance().drawTable(graphics);
			int x = bounds.getCell(2, 1).x() + 12;
			int w = bounds.getCell(2, 1).width() - 24;
			GraphicsUtil.drawBorder(x, infoY + infoH + 2, w, infoHeight, new int[] {
					12026667, 14995858, 14995858, 16642234 }, true);
			if (buildInfoText()) {
				descriptionView.paint(graphics);
			}
		}
	}

	/**
	 * Draws the background, title, tab bar and content panel that the tab pages share. The panel
	 * runs from tabRight down to 31 px above the bottom.
	 */
	public void drawTitledScreen(Graphics graphics, String s) {
		UiRenderer.getInstance().drawBackground(13866046);
		UiRenderer.getInstance().drawTitleBar(graphics, s, 9263661,
				LayoutConstants.dialogX, 0, LayoutConstants.innerRightX, 30);
		cursor.paint(graphics);
		UiRenderer.getInstance().drawPanel(
				bounds.getCell(2, 1).x(),
				cursor.tabRight,
				bounds.getCell(2, 1).width(),
				GameConfig.manaPoints - cursor.tabRight - 31,
				new int[] { 8142636, 14995858, 16314576 });
		// Mode -7 on tabs 0 to 2 skips the scroll bar entirely.
		if (mode == -7
				&& (currentTab2 == 0 || currentTab2 == 1 || currentTab2 == 2)) {
			return;
		}
		// The scroll bar hugs the right edge of content cell (2, 1), 2 px inside it.
		int x = bounds.getCell(2, 1).x()
				+ bounds.getCell(2, 1).width() - ScrollList.scrollBarWidth - 2;
		int top = cursor.tabRight;
		int h = GameConfig.manaPoints - cursor.tabRight - 31;
		GameScreen2.getInstance().drawProgressBar(graphics, x, top,
				top + h, visibleRows, itemCount3, getSlotCount(), false);
	}

	/**
	 * Like drawTitledScreen but without tabs: the panel is full width from y 38, with a scroll bar
	 * at its right edge.
	 */
	public void drawTitledBar(Graphics graphics, String s) {
		UiRenderer.getInstance().drawBackground(13866046);
		int x = 0;
		int y = 38;
		short width = GameConfig.hitPoints;
		int h = GameConfig.manaPoints - y - 31;
		UiRenderer.getInstance().drawTitleBar(graphics, s, 9263661,
				LayoutConstants.dialogX, 0, LayoutConstants.innerRightX, 30);
		UiRenderer.getInstance().drawPanel(x, y, width, h,
				new int[] { 8142636, 14995858, 16314576 });
		int barX = 6 + (GameConfig.hitPoints - 12)
				- (ScrollList.scrollBarWidth >> 1);
		int barY = 38;
		int barH = GameConfig.manaPoints - 38 - 31;
		// Mode -86 shows one position per scroll step. With 20 rows and 8 visible, the bar gets 1
		// visible out of 13 positions.
		if (mode == -86) {
			GameScreen2.getInstance().drawProgressBar(graphics, barX, barY,
					barY + barH, (byte) 1, itemCount3 - visibleRows + 1,
					getSlotCount(), false);
		} else {
			GameScreen2.getInstance().drawProgressBar(graphics, barX, barY,
					barY + barH, visibleRows, itemCount3, getSlotCount(), false);
		}
	}

	private void createScrollPane() {
		// Splits the full screen into four columns with weights 10, 12, 66 and 12 in one row;
		// callers use cell (2, 1) as the content area.
		bounds = new GridTable((short) 0, (short) 0, GameConfig.hitPoints,
				GameConfig.manaPoints, (short) 4, (short) 1,
				new short[] { 10, 12, 66, 12 }, new short[] { 100 });
	}

	/**
	 * Acts only when the tab bar's selection differs from modeIndex, so repeated calls on the same
	 * tab send no request. Each tab shows the panel, sends its list request (sub-codes 1 to 3),
	 * and then opens the matching screen id.
	 */
	private void onTabChanged() {
		byte selected = cursor.getSelectedIndex();
		if (modeIndex != selected) {
			modeIndex = selected;
			switch (modeIndex) {
			case 0:
				GameScreen2.getInstance().setPanelVisible(true);
				ActionDispatcher.getInstance().sendAction((byte) 1,
						(byte) 1, "");
				openScreen((byte) 225, "Danh s\u00e1ch b\u1ea1n b\u00e8");
				break;
			case 1:
				GameScreen2.getInstance().setPanelVisible(true);
				ActionDispatcher.getInstance().sendAction((byte) 1,
						(byte) 2, "");
				openScreen((byte) 224, "Danh s\u00e1ch \u0111en");
				break;
			case 2:
				GameScreen2.getInstance().setPanelVisible(true);
				ActionDispatcher.getInstance().sendAction((byte) 1,
						(byte) 3, "");
				openScreen((byte) 223, "Mu\u1ed1n");
				break;
			}
		}
	}

	/**
	 * Draws one member row: the nickname as a marquee clipped to the left column, then attack and
	 * role. Unselected rows use an alternate colour and show "--" placeholders. The last marquee
	 * flag is true when s3 equals s2.
	 */
	public void drawRow(Graphics graphics, UnitStats p1, short s,
			short s1, short s2, short s3) {
		int x = (GameConfig.hitPoints >> 1) - 12 - GameConfig.chatLabelWidth;
		scrollbarWidth = GameScreen2.getInstance().progressVisible ? (int) ScrollList.scrollBarWidth
				: 0;
		TextWrapper.drawMarquee(p1.nickname, s, s1, x,
				p1.selected ? 0 : 12697792, 1, s3 == s2);
		if (mode == -48) {
			GraphicsUtil.drawString(""
							+ (p1.selected ? "" + p1.attack
									: "-- "), GameConfig.hitPoints >> 1, s1,
					p1.selected ? 0 : 12697792, 17);
			String roleText = "";
			if (p1.selected) {
				roleText = Actor.roleName(p1.type);
			}
			GraphicsUtil.drawString((p1.selected ? roleText : "--"),
					GameConfig.hitPoints - 12 - scrollbarWidth, s1,
					p1.selected ? 0 : 12697792, 24);
		} else {
			GraphicsUtil.drawString(""
							+ (p1.selected ? "" + p1.attack
									: "-- "), GameConfig.hitPoints >> 1, s1,
					p1.selected ? 0 : 12697792, 17);
			String roleText = "";
			if (p1.selected) {
				roleText = Actor.roleName(p1.type);
			}
			GraphicsUtil.drawString((p1.selected ? roleText : "--"),
					GameConfig.hitPoints - 12 - scrollbarWidth, s1,
					p1.selected ? 0 : 12697792, 24);
		}
	}

	/**
	 * An empty or null vector leaves zero rows; otherwise the row count is set and the scroll
	 * position is clamped to it.
	 */
	private void setRows(Vector vector) {
		clearSelection2();
		if (vector == null || vector.isEmpty()) {
			itemCount3 = 0;
			setRgb(1, 4, 2);
			return;
		}
		itemCount3 = (short) vector.size();
		// Rows that fit under the header. With manaPoints 320 and fontHeight 14, (320 - 81 - 14 +
		// 4) / 14 = 16.
		visibleRows = (byte) ((GameConfig.manaPoints - 38 - 31 - 12 - GameConfig.fontHeight + 4) / GameConfig.fontHeight);
		adjustScroll(itemCount3, getSlotCount(), (short) visibleRows);
		setRgb(1, 4, 2);
	}

	private void drawRankTab(Graphics graphics) {
		drawTitledBar(graphics, "Bang");
		int rowY = 38 + GameConfig.fontHeight + 4;
		scrollbarWidth = GameScreen2.getInstance().progressVisible ? (int) ScrollList.scrollBarWidth
				: 0;
		GraphicsUtil.drawBorder(8, 39, GameConfig.hitPoints - 12 - 4
				- scrollbarWidth, GameConfig.fontHeight + 4, new int[] { 15195580 },
				true);
		GraphicsUtil.drawString("Vai tr\u00f2", 12, 41, 0, 20);
		GraphicsUtil.drawString("C\u1ea5p", GameConfig.hitPoints >> 1, 41, 0,
				17);
		GraphicsUtil.drawString("V\u1ecb tr\u00ed", 6 + (GameConfig.hitPoints - 12) - 6
				- scrollbarWidth, 41, 0, 24);
		drawList(graphics, mode, GameState.getInstance().friendList, (short) 12,
				(short) (rowY + 1), selectedIndex, scrollOffset3, visibleRows);
	}

	/**
	 * Colour depends on state: 3 and 2 each have their own colour when selected, other states use
	 * black. Unselected rows always use rarityColors[0].
	 */
	private void drawRankRow(Graphics graphics, UnitStats p1, short s,
			short s1, short s2, short s3) {
		scrollbarWidth = GameScreen2.getInstance().progressVisible ? (int) ScrollList.scrollBarWidth
				: 0;
		int color = 0;
		// Simplifies to hitPoints - 12 - scrollbarWidth, the right anchor of the last column.
		int nameX = 6 + (GameConfig.hitPoints - 12) - 6 - scrollbarWidth;
		int labelX = (GameConfig.hitPoints >> 1) - 12
				- GameConfig.chatLabelWidth;
		String roleText = getInstance().getRoleName(p1);
		if (p1.state == 3) {
			color = p1.selected ? 15550986 : GameConfig.rarityColors[0];
		} else if (p1.state == 2) {
			color = p1.selected ? 15571968 : GameConfig.rarityColors[0];
		} else {
			color = p1.selected ? 0 : GameConfig.rarityColors[0];
		}
		TextWrapper.drawMarquee(p1.nickname, s, s1, labelX, color, 1,
				s3 == s2);
		GraphicsUtil.drawString(""
				+ (p1.selected ? "" + p1.attack : "-- "),
				GameConfig.hitPoints >> 1, s1, color, 17);
		GraphicsUtil.drawString(roleText, nameX, s1, color, 24);
	}

	/**
	 * s is a decimal index used for both rankTables and the category vector from rankMap, so both
	 * must have an entry at that index. Byte.parseByte throws NumberFormatException on fields
	 * outside -128..127.
	 */
	private void openRanking(String s) {
		clearSelection2();
		title = ((String[]) (String[]) GameState.getInstance().rankTables
				.elementAt(Integer.parseInt(s)))[1]
				+ "B\u1ea3ng x\u1ebfp h\u1ea1ng";
		byte categoryId = Byte
				.parseByte(((String[]) (String[]) GameState.getInstance().rankTables
						.elementAt(Integer.parseInt(s)))[0]);
		// rankCategory and rankType are kept for refreshList, which looks up the same rankMap
		// entry when the reply arrives.
		rankCategory = categoryId;
		rankType = Byte.parseByte(s);
		Vector vector = (Vector) GameState.getInstance().rankMap
				.get(new Integer(categoryId));
		byte subCode = Byte
				.parseByte(((String[]) (String[]) vector.elementAt(Integer
						.parseInt(s)))[2]);
		byte rankId = Byte
				.parseByte(((String[]) (String[]) vector.elementAt(Integer
						.parseInt(s)))[0]);
		rankTypeId = rankId;
		GameScreen2.getInstance().setPanelVisible(true);
		ActionDispatcher.getInstance().sendAction((byte) 1, subCode, rankId,
				(byte) 0, (byte) 0);
	}

	/**
	 * Needs openRanking to have set rankCategory and rankType first. Missing stats or members
	 * leave the table empty.
	 */
	public void refreshList() {
		if (GameState.getInstance().statValues == null
				|| GameState.getInstance().memberList == null) {
			itemCount3 = 0;
			setRgb(1, 100, 2);
			return;
		}
		itemCount3 = (short) GameState.getInstance().memberList.size();
		visibleRows = (byte) ((GameConfig.manaPoints - 38 - 31 - 12 - GameConfig.fontHeight + 4) / GameConfig.fontHeight);
		byte flag = Byte
				.parseByte(((String[]) (String[]) ((Vector) GameState
						.getInstance().rankMap.get(new Integer(
								rankCategory))).elementAt(rankType))[3]);
		// Field 3 of the ranking entry picks between the two setRgb variants.
		if (flag == 1) {
			setRgb(1, 4, 2);

		} else {
			setRgb(1, 100, 2);

		}
	}

	private void drawHeaderTab(Graphics graphics) {
		drawTitledBar(graphics, title);
		scrollbarWidth = GameScreen2.getInstance().progressVisible ? (int) ScrollList.scrollBarWidth
				: 0;
		// Splits the row width into 1/8, 3/8, 1/4 and 1/4. A width of 200 gives 25, 75, 50 and 50.
		int width = GameConfig.hitPoints - 12 - 4 - scrollbarWidth - 4;
		col1Width = width / 8;
		col2Width = width * 3 / 8;
		col3Width = width / 4;
		col4Width = width / 4;
		int rowY = 38 + GameConfig.fontHeight + 4;
		if (GameState.getInstance().statValues != null) {
			GraphicsUtil.drawBorder(8, 39, GameConfig.hitPoints - 12 - 4
					- scrollbarWidth, GameConfig.fontHeight + 4,
					new int[] { 15195580 }, true);
			// Needs at least four statValues. The first is centred in column 1, the next two are
			// left-aligned at the starts of columns 2 and 3, and the last is right-aligned at the
			// end of column 4.
			GraphicsUtil.drawString(GameState.getInstance().statValues[0], 12 + (col1Width >> 1), 41,
					0, 17);
			GraphicsUtil.drawString(GameState.getInstance().statValues[1], 12 + col1Width + 1, 41,
					0, 20);
			GraphicsUtil.drawString(GameState.getInstance().statValues[2], 12 + col1Width
					+ col2Width, 41, 0, 20);
			GraphicsUtil.drawString(GameState.getInstance().statValues[3], 12 + col1Width
					+ col2Width + col3Width + col4Width, 41, 0, 24);
		}
		if (GameState.getInstance().memberList != null) {
			drawList(graphics, mode, GameState.getInstance().memberList,
					(short) 12, (short) (rowY + 1), selectedIndex,
					scrollOffset3, visibleRows);
		}
	}


}
