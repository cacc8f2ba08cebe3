/*
 * Runs the modal prompt layer: one object holds the current prompt's mode, event code, popup, soft
 * keys and cursor, and every kind of prompt shares the same input paths. openEvent, openMessage,
 * openList, refreshList and showItemInfo set panelMode, eventCode and softKeys, and build either a
 * PopupMenu or, for event 9, the trade layout. paint and update then branch on panelMode each
 * frame. In most modes, releasing key 65536 or 262144 runs executeAction and releasing 131072 runs
 * applyAction; both switch on eventCode, and most branches send a NetworkSender request and call
 * SceneManager.removeLayer(7). Shared state lives in GameState, including the pending item list,
 * the trade tables, the bag grid and the countdown statics timeB, timeC, timeD and tagD.
 */
package unnamed;

import game.CMidlet;

import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Modal prompt scene selected by panelMode: -3 is the trade-item list, 2 and 3 are popup text or
 * lists, 9 is the trade window. softKeys holds three soft-key values, and the value 100 in them
 * disables executeAction or applyAction.
 */
public class TradeScreen implements GameScene {
	/**
	 * Last constructed object. release and clears set it back to null, so callers of getInstance
	 * must allow for null.
	 */
	public static TradeScreen instance;

	private final String tradeTitle = "Giao dịch";
	private final String distributeTitle = "Phân bổ vật phẩm";
	public final String amountPrompt = "Nhập số tiền giao dịch";
	public final String[] lockChoices = { "Lắc", "Từ bỏ" };
	/**
	 * Set through onFocus. While false, update returns at once, and paint passes it to the
	 * soft-key drawing calls.
	 */
	private boolean visible = false;
	/**
	 * Read only by the held-key text scroll in update's -3 branch: with any value other than 0,
	 * held keys adjust the scroll only in the detail view.
	 */
	public byte pendingState;
	/**
	 * Holds the second line of a skill detail, the text passed to openEvent 9, or the header text
	 * of the trade-item detail. drawDetail draws the column block only when this is non-empty.
	 */
	private String detailText = "";
	/**
	 * Wrapped lines drawn by drawDetail at scrollOffsetA and scrolled by updateScroll. refreshList
	 * fills it with the wrapped list heading, and applyAction case 8 fills it with the selected
	 * item's description.
	 */
	public String[] descLines;
	/**
	 * Only its length is read here, to pick which offset drives the held-key scroll speed.
	 * applyAction clears it when the selected item has equipSlot below 0.
	 */
	private String[] altLines;
	/**
	 * Chooses the branch in executeAction, applyAction, update and handleInput. openEvent assigns
	 * it only after its switch, so calls made inside that switch still see the previous event.
	 */
	public byte eventCode;
	/**
	 * Sub-choice for event 102. openMessage always passes -1, which none of the 102 branches
	 * matches except executeAction's default, and that default only calls removeLayer(7).
	 */
	public byte eventArg;
	/**
	 * Chooses the paint and update branch: -3 is the trade-item list, 2 and 3 are popups, and 9 is
	 * the trade window. openEvent assigns it last, after showText has already laid out the popup.
	 */
	public byte panelMode;
	/**
	 * Row inside the visible window of the -3 list, counted from scrollTop. The selected item is
	 * pending[cursorRow + scrollTop], as selectedIndex returns.
	 */
	public byte cursorRow;
	/**
	 * Index of the first pending item shown in the -3 list. update and removeItem keep it between
	 * 0 and count - visibleCount.
	 */
	public byte scrollTop;
	/**
	 * Number of list rows that fit, computed by refreshList. showItemDetail overwrites it with 10.
	 */
	private byte visibleCount;
	/**
	 * Cycles from 0 to 7 while event 10 is shown. A held key 256 sets it to 20.
	 */
	private byte animFrame;
	/**
	 * Holds three soft-key codes, shown at the bottom in the order first, left, right. A value of
	 * 100 in index 1 or index 2 blocks executeAction or applyAction.
	 */
	private byte[] softKeys;
	/**
	 * Title of the detail currently shown. onItemCountChanged closes the detail when a changed
	 * name occurs inside this text.
	 */
	private String titleText = "";
	private int titleColor;
	private int headerValue;
	/**
	 * Millisecond countdown shared by two uses: the 15000 ms auto-answer for events 11, 12, 13 and
	 * 18 in mode 2, and the 3000 ms pause before the detail text starts scrolling.
	 */
	private int timerMs;
	public byte extraIndex;
	/**
	 * Popup currently shown, or null. In mode 9 a non-null popup takes all key input ahead of the
	 * trade grids.
	 */
	public PopupMenu popup;
	private ItemGrid layoutMain;
	private ItemGrid layoutSub;
	/**
	 * Grid of the player's own offered items, drawn from GameState.valueTable. partnerGrid does
	 * the same for GameState.attrTable.
	 */
	public InventoryGrid myGrid;
	public InventoryGrid partnerGrid;
	/**
	 * Which trade region has focus: 0 own grid, 1 partner grid, 2 the panel below the own grid, 3
	 * the tab cursor, 4 the bag grid. handleCommand and handleTouch move focus between these.
	 */
	public byte tabState;
	public final byte STATE_SELF = 0;
	public final byte STATE_PARTNER = 1;
	public final byte STATE_LOCKED = 2;
	private final byte STATE_SLOTS = 3;
	public final byte STATE_BAG = 4;
	public final String viewAttrText = "Xem thuộc tính";
	public final String addGroupText = "Thêm mục";
	public final String recallText = "Thu hồi hàng hóa";
	public final String enterGoldText = "Nhập tiền vàng";
	public final String lockedTradeText = "Giao dịch bị khóa";
	public final String confirmText = "Xác định giao dịch";
	/**
	 * Loaded by initLayout and drawn between the two trade columns. releaseLayout drops it.
	 */
	Sprite confirmSprite;
	/**
	 * Last tab cursor index reported by syncTab. A request is sent only when the cursor index
	 * differs from it.
	 */
	public byte lastTab;
	/**
	 * When set, drawTrade shades the own column, and option lists shrink to the single confirm
	 * entry. partnerConfirmed shades the partner column and leaves only the lock and confirm
	 * entries.
	 */
	public boolean selfConfirmed = false;
	public boolean partnerConfirmed = false;
	int rowHeight = 0;
	/**
	 * 1 while waiting out timerMs before scrolling, 2 while scrolling. Other values leave
	 * updateScroll idle.
	 */
	private byte scrollPhase;
	/**
	 * Pixels subtracted from the text offsets per update. A negative value moves the text down,
	 * and 0 holds it still.
	 */
	private byte scrollSpeed;
	private short scrollOffsetA;
	private short scrollOffsetB;
	/**
	 * Visible height of the detail text band. Text scrolls only when its total height exceeds
	 * this, and it re-enters from this offset after scrolling fully off.
	 */
	private short scrollLimit;
	/**
	 * Pixel size of the -3 list frame, computed by refreshList from the title widths and row
	 * count.
	 */
	private short popupWidth;
	private short popupHeight;

	static {
		Static.regClass(24);

		cinitclone();
	}

	/**
	 * Every construction replaces the shared instance, so the most recently built scene is the one
	 * getInstance returns.
	 */
	public TradeScreen() {
		instance = this;
	}

	public static TradeScreen getInstance() {
		return instance;
	}

	/**
	 * Must run before setSoftKeys or paint, since both index the array created here.
	 */
	public void init() {
		headerValue = 0;
		// softKeys exists only after init. setSoftKeys, paint and every action read it.
		softKeys = new byte[3];
	}

	/**
	 * Clears the shared countdown along with the instance, so the next scene does not inherit a
	 * pending auto-answer for events 6 or 102.
	 */
	public void release() {
		instance = null;
		GameState.timeB = -1L;
		GameState.timeD = -1L;
		GameState.timeC = -1L;
		GameState.tagD = "";
	}

	public void onFocus(boolean visible) {
		this.visible = visible;
	}

	/**
	 * Each int is narrowed to a byte. Callers pass small codes, and the value 100 is reserved for
	 * disabling an action.
	 */
	public void setSoftKeys(int first, int left, int right) {
		this.softKeys[0] = (byte) first;
		this.softKeys[1] = (byte) left;
		this.softKeys[2] = (byte) right;
	}

	/**
	 * An open MenuScreen2 is painted instead of this scene, covering every panelMode.
	 */
	public void paint(Graphics graphics) {
		if (MenuScreen2.getInstance() != null) {
			MenuScreen2.getInstance().paint(graphics);
		} else {
			switch (panelMode) {
				case -3:
					// Trade-item list: the frame is centred, and rows start 16 pixels in from its
					// left edge.
					GameScreen2.getInstance().drawFrame(graphics, popupWidth, popupHeight);

					// For example, screenWidth 240 and popupWidth 160 give x = 56.
					short x = (short) ((GameConfig.screenWidth - popupWidth) / 2 + 16);

					// For example, screenHeight 320 and popupHeight 136 give y = 92 + 8 = 100.
					short y = (short) ((GameConfig.screenHeight - popupHeight) / 2 + 8);

					// counts is the pixel block refreshList built, popupWidth - 28 wide. It is
					// drawn with alpha at the cursorRow row, on the same pitch of fontHeight + 12
					// that the rows use.
					if (GameState.getInstance().counts != null) {
						graphics.drawRGB(GameState.getInstance().counts, 0, popupWidth - 28, x - 4, y + this.cursorRow * (GameConfig.fontHeight + 12), popupWidth - 28,
								GameConfig.fontHeight + 8, true);
					}

					// With more items than fit, only visibleCount rows are drawn, starting at
					// scrollTop. Otherwise every item is drawn from index 0 and scrollTop is not
					// applied.
					if (GameState.getInstance().pending.size() > this.visibleCount) {
						for (byte i = 0; i < this.visibleCount; i = (byte) (i + 1)) {
							Item2 item = (Item2) GameState.getInstance().pending.elementAt(i + this.scrollTop);

							drawItemRow(graphics, item, x, (short) (y + i * (GameConfig.fontHeight + 12)), (byte) 20);
						}
					} else {
						for (byte i = 0; i < GameState.getInstance().pending.size(); i = (byte) (i + 1)) {
							Item2 item = (Item2) GameState.getInstance().pending.elementAt(i);

							drawItemRow(graphics, item, x, (short) (y + i * (GameConfig.fontHeight + 12)), (byte) 20);
						}
					}

					// Right edge of the frame minus 14, and its bottom minus 8. The bar receives
					// the window size, the total count and the absolute selected index.
					short btnX = (short) ((GameConfig.screenWidth + popupWidth) / 2 - 14);

					short btnY = (short) ((GameConfig.screenHeight + popupHeight) / 2 - 8);

					GameScreen2.getInstance().drawProgressBar(graphics, btnX, y, btnY, this.visibleCount, GameState.getInstance().pending.size(),
							(byte) (this.cursorRow + this.scrollTop), true);

					// softKeys[1] == 100 marks the item detail view that applyAction opens.
					if (this.softKeys[1] == 100) {
						BattleScreen.getInstance().drawHeader(graphics, "", this.detailText, this.headerValue, "");

						graphics.setColor(this.titleColor);
						graphics.drawString(this.titleText, GameConfig.screenWidth / 2, 2, 17);

						// The height itemCount - 26 equals the scrollLimit that resetScroll
						// computes, so the clip band and the scroll wrap point agree.
						drawDetail(graphics, (short) (GameConfig.itemCount - 26));
					}

					GameScreen2.getInstance().drawSoftKeys(graphics, this.softKeys[0], this.softKeys[1], this.softKeys[2], this.visible);
					break;
				// Soft keys sit on the popup's last text row, placed from popup.visibleRows and
				// contentHeight and centred on the screen.
				case 2:
					this.popup.paint(graphics);

					GameScreen2.getInstance().drawSoftKeysAt(graphics, this.softKeys[0], this.softKeys[1], this.softKeys[2], this.visible,
							(GameConfig.screenWidth - this.popup.visibleRows) / 2 - (GameConfig.chatLabelWidth >> 1) - 2,
							(GameConfig.screenHeight - this.popup.contentHeight) / 2 + this.popup.contentHeight - GameConfig.fontHeight - 2,
							this.popup.visibleRows + GameConfig.chatLabelWidth + 4);
					break;
				// List popups report their own panel rectangle, so the soft keys follow panelX,
				// panelY and panelWidth directly.
				case 3:
					this.popup.paint(graphics);

					GameScreen2.getInstance().drawSoftKeysAt(graphics, this.softKeys[0], this.softKeys[1], this.softKeys[2], this.visible, this.popup.panelX, this.popup.panelY + this.popup.panelHeight - GameConfig.fontHeight - 2,
							this.popup.panelWidth);
					break;
				// Trade window: a popup, if any, is drawn over the grids, and tipBubble is drawn
				// last so it overlays everything.
				case 9:
					drawTrade();

					if (this.popup != null) {
						this.popup.paint(graphics);
					}

					GameScreen2.getInstance().drawSoftKeys(graphics, this.softKeys[0], this.softKeys[1], this.softKeys[2], this.visible);

					GameState.tipBubble.paint(graphics);
					break;
			}
		}
	}

	/**
	 * Builds the trade window. layoutMain splits the area 14 pixels in from the sides and 46 from
	 * the top into three stacked cells addressed from 1, and layoutSub subdivides the top cell
	 * into a 3 by 3 grid for the two columns.
	 */
	private void initLayout() {
		short x = (short) (GameConfig.screenWidth - 14 - 14);

		short y = (short) (GameConfig.screenHeight - 46 - 47);

		this.layoutMain = new ItemGrid((short) 14, (short) 46, x, y, (short) 3, (short) 1, new short[] { 50, 17, 31 }, new short[] { 100 });

		// layoutSub is inset by 2 pixels on each side of layoutMain's top cell.
		short innerX = (short) (this.layoutMain.getCell(1, 1).getX() + 2);

		short innerY = (short) (this.layoutMain.getCell(1, 1).getY() + 2);

		short innerWidth = (short) (this.layoutMain.getCell(1, 1).getWidth() - 4);

		short innerHeight = (short) (this.layoutMain.getCell(1, 1).getHeight() - 4);

		// Must be set before the grids below, which are positioned half a row height plus 2 below
		// their computed top.
		rowHeight = 12;

		this.layoutSub = new ItemGrid(innerX, innerY, innerWidth, innerHeight, (short) 3, (short) 3, new short[] { 25, 48, 15 }, new short[] { 38, 24, 38 });

		int listWidth = 70;

		GraphicsUtil.drawBorder(this.layoutSub.getCell(2, 1).getX(), this.layoutSub.getCell(2, 1).getY(), this.layoutSub.getCell(2, 1).getWidth(), this.layoutSub.getCell(2, 1).getHeight(),
				LayoutConstants.colorPalette13, true);

		// The minus sign binds before the shift, so this centres the 70-pixel list: a cell at x 20
		// and width 100 gives 20 + (30 >> 1) = 35.
		int listX = this.layoutSub.getCell(2, 1).getX() + (this.layoutSub.getCell(2, 1).getWidth() - listWidth >> 1);

		// The same centring applied vertically to a block 46 pixels tall.
		int listY = this.layoutSub.getCell(2, 1).getY() + (this.layoutSub.getCell(2, 1).getHeight() - 46 >> 1);

		this.myGrid = new InventoryGrid(listX, listY + (rowHeight >> 1) + 2, listWidth, this.layoutSub.getCell(2, 1).getHeight(), 6, false);

		int partnerX = this.layoutSub.getCell(2, 3).getX() + (this.layoutSub.getCell(2, 3).getWidth() - listWidth >> 1);

		int partnerY = this.layoutSub.getCell(2, 3).getY() + (this.layoutSub.getCell(2, 3).getHeight() - 46 >> 1);

		this.partnerGrid = new InventoryGrid(partnerX, partnerY + (rowHeight >> 1) + 2, listWidth, this.layoutSub.getCell(2, 3).getHeight(), 6, false);

		// The four tab labels fill layoutMain's middle cell, with index 0 preselected. syncTab
		// reports later changes of this index.
		BattleUi.getInstance().cursor.setup(this.layoutMain.getCell(2, 1).getX(), (short) (this.layoutMain.getCell(2, 1).getY() + 5), this.layoutMain.getCell(2, 1).getWidth(), (short) 30,
				new String[] { "Thiết bị", "Thuốc", "Chất liệu", "Kho báu" }, (byte) 0);

		short x3 = this.layoutMain.getCell(3, 1).getX();

		int y3 = this.layoutMain.getCell(3, 1).getY() + 4;

		// The bag grid is stored in GameState.activeMenu, where executeAction's item events read
		// its selected index.
		GameState.getInstance().activeMenu = new InventoryGrid(x3, y3 + (rowHeight >> 1) + 2, this.layoutMain.getCell(3, 1).getWidth(), this.layoutMain.getCell(3, 1).getHeight(),
				GameState.getInstance().keyState, true);

		this.confirmSprite = ResourceLoader.loadSprite(1, "deal", "deal", "deal", "ui");

		// Trade soft keys. Focus starts on the bag, region 4.
		setSoftKeys(1, 4, 2);

		this.tabState = 4;
	}

	/**
	 * After this, drawTrade and handleTouch cannot run until openEvent 9 calls initLayout again,
	 * because they read every field cleared here.
	 */
	private void releaseLayout() {
		this.confirmSprite = null;
		this.partnerGrid = null;
		this.myGrid = null;
		this.layoutSub = null;
		this.layoutMain = null;

		GameState.getInstance().attrTable = null;
		GameState.getInstance().valueTable = null;
	}

	/**
	 * The left column shows the player's name, valueTable items and GameState.experience. The
	 * right column shows announcer, attrTable items and GameState.gold.
	 */
	private void drawTrade() {
		GameScreen2.getInstance().drawHeader(GameScreen2.graphics, "Giao dịch");

		GraphicsUtil.drawBorder(this.layoutMain.getCell(1, 1).getX(), this.layoutMain.getCell(1, 1).getY(), this.layoutMain.getCell(1, 1).getWidth(), this.layoutMain.getCell(1, 1).getHeight(),
				LayoutConstants.colorPalette12, true);

		GraphicsUtil.drawString(BattleUnit.instance.name, this.layoutSub.getCell(1, 1).getX(), this.layoutSub.getCell(1, 1).getY(), 8142636, 0);

		GraphicsUtil.drawBorder(this.layoutSub.getCell(2, 1).getX(), this.layoutSub.getCell(2, 1).getY(), this.layoutSub.getCell(2, 1).getWidth(), this.layoutSub.getCell(2, 1).getHeight(),
				LayoutConstants.colorPalette13, true);

		this.myGrid.drawItems(GameState.getInstance().valueTable);

		BattleScreen.getInstance().drawPanel(GameScreen2.graphics, GameState.getInstance().experience, this.layoutSub.getCell(3, 1).getX(), this.layoutSub.getCell(3, 1).getY() + 7,
				this.layoutSub.getCell(3, 1).getWidth(), this.layoutSub.getCell(3, 1).getHeight(), true);

		// Frames the panel below the own grid while it has focus.
		if (this.tabState == 2) {
			UiRenderer.getInstance().drawFrame(GameScreen2.graphics, this.layoutSub.getCell(3, 1).getX(), this.layoutSub.getCell(3, 1).getY() + 7, this.layoutSub.getCell(3, 1).getWidth(),
					this.layoutSub.getCell(3, 1).getHeight());
		}

		// A confirmed side is tiled and outlined across the full height of the top cell.
		if (this.selfConfirmed) {
			GraphicsUtil.tileFill(GameScreen2.graphics, (byte) 0, this.layoutSub.getCell(2, 1).getX(), this.layoutMain.getCell(1, 1).getY(), this.layoutSub.getCell(2, 1).getWidth(),
					this.layoutMain.getCell(1, 1).getHeight());

			GraphicsUtil.drawRect(this.layoutSub.getCell(2, 1).getX(), this.layoutMain.getCell(1, 1).getY(), this.layoutSub.getCell(2, 1).getWidth(), this.layoutMain.getCell(1, 1).getHeight(),
					8050176);
		}

		GraphicsUtil.drawString(GameState.getInstance().announcer, this.layoutSub.getCell(1, 3).getX(), this.layoutSub.getCell(1, 3).getY(), 8142636, 0);

		GraphicsUtil.drawBorder(this.layoutSub.getCell(2, 3).getX(), this.layoutSub.getCell(2, 3).getY(), this.layoutSub.getCell(2, 3).getWidth(), this.layoutSub.getCell(2, 3).getHeight(),
				LayoutConstants.colorPalette13, true);

		this.partnerGrid.drawItems(GameState.getInstance().attrTable);

		BattleScreen.getInstance().drawPanel(GameScreen2.graphics, GameState.getInstance().gold, this.layoutSub.getCell(3, 3).getX(), this.layoutSub.getCell(3, 3).getY() + 7,
				this.layoutSub.getCell(3, 3).getWidth(), this.layoutSub.getCell(3, 3).getHeight(), true);

		if (this.partnerConfirmed) {
			GraphicsUtil.tileFill(GameScreen2.graphics, (byte) 0, this.layoutSub.getCell(2, 3).getX(), this.layoutMain.getCell(1, 1).getY(), this.layoutSub.getCell(2, 3).getWidth(),
					this.layoutMain.getCell(1, 1).getHeight());

			GraphicsUtil.drawRect(this.layoutSub.getCell(2, 3).getX(), this.layoutMain.getCell(1, 1).getY(), this.layoutSub.getCell(2, 3).getWidth(), this.layoutMain.getCell(1, 1).getHeight(),
					8050176);
		}

		this.confirmSprite.drawSequence(GameScreen2.graphics, 0, 0, this.layoutSub.getCell(2, 2).getCenterX(), this.layoutSub.getCell(2, 2).getCenterY());

		BattleUi.getInstance().cursor.paint(GameScreen2.graphics);

		GraphicsUtil.drawBorder(this.layoutMain.getCell(3, 1).getX(), this.layoutMain.getCell(3, 1).getY() + this.rowHeight, this.layoutMain.getCell(3, 1).getWidth(),
				this.layoutMain.getCell(3, 1).getHeight(), LayoutConstants.colorPalette12, true);

		// The bag item count is reapplied each frame from GameState.bagCount, so changes to the
		// bag appear without a rebuild.
		GameState.getInstance().activeMenu.setItemCount(GameState.getInstance().bagCount);

		GameState.getInstance().activeMenu.drawItems(GameState.getInstance().scriptTable);

		BattleUi battleUi = BattleUi.getInstance();
		Graphics graphics = GameScreen2.graphics;
		BattleUnit unit = BattleUnit.instance;
		// Coin value drawn near the bottom edge at x -1.
		battleUi.drawCoinValue(graphics, BattleUnit.clearCounter, -1, GameConfig.screenHeight - 18, true);
	}

	/**
	 * Commands 1 to 4 are up, down, left and right, and 5 opens the option list. Moving past the
	 * edge of a region moves focus to a neighbour; any other movement stays inside the focused
	 * control.
	 */
	private void handleCommand(byte command) {
		String[] options = null;
		switch (this.tabState) {
			// Own grid. Up and left stay inside the grid and return early, which also skips the
			// command 6 check at the end.
			case 0:
				switch (command) {
					case 1:
						this.myGrid.moveUp();
						return;
					case 2:
						// Down from the last row leaves the grid and focuses the panel below it.
						if (this.myGrid.getSelectedRow() < this.myGrid.getTotalRows() - 1) {
							this.myGrid.moveDown();

							break;
						}

						this.myGrid.setActive(false);

						BattleUi.getInstance().cursor.focused = false;

						this.tabState = 2;
						break;
					case 3:
						this.myGrid.moveLeft();
						return;
					case 4:
						// Right from the last column hands focus to the partner grid.
						if (this.myGrid.getSelectedCol() < this.myGrid.getColumnCount() - 1) {
							this.myGrid.moveRight();

							break;
						}
						this.myGrid.setActive(false);

						this.partnerGrid.setActive(true);
						this.tabState = 1;
						break;
					// The option list depends on the confirm flags first and on whether an item is
					// selected second. Recall is offered only from the own grid.
					case 5:
						if (this.selfConfirmed) {
							options = new String[] { "Xác định giao dịch" };
							break;
						} else if (this.partnerConfirmed) {
							options = new String[] { "Giao dịch bị khóa", "Xác định giao dịch" };
							break;
						}
						if (this.myGrid.hasItemAt(GameState.getInstance().valueTable)) {
							options = new String[] { "Xem thuộc tính", "Thu hồi hàng hóa", "Giao dịch bị khóa", "Xác định giao dịch" };
							break;
						}

						options = new String[] { "Giao dịch bị khóa", "Xác định giao dịch" };

						break;
				}

				break;
			// Partner grid: mirrors the own grid, except that left from column 0 returns to the
			// own grid.
			case 1:
				switch (command) {
					case 1:
						this.partnerGrid.moveUp();
						return;
					case 2:
						if (this.partnerGrid.getSelectedRow() < this.partnerGrid.getTotalRows() - 1) {
							this.partnerGrid.moveDown();

							break;
						}

						this.partnerGrid.setActive(false);

						BattleUi.getInstance().cursor.focused = false;

						this.tabState = 2;
						break;
					case 3:
						if (this.partnerGrid.getSelectedCol() > 0) {
							this.partnerGrid.moveLeft();

							break;
						}
						this.partnerGrid.setActive(false);

						this.myGrid.setActive(true);
						this.tabState = 0;
						break;
					case 4:
						this.partnerGrid.moveRight();
						return;
					case 5:
						if (this.selfConfirmed) {
							options = new String[] { "Xác định giao dịch" };
							break;
						} else if (this.partnerConfirmed) {
							options = new String[] { "Giao dịch bị khóa", "Xác định giao dịch" };
							break;
						}
						// Partner items can only be viewed, so recall is not offered here.
						if (this.partnerGrid.hasItemAt(GameState.getInstance().attrTable)) {
							options = new String[] { "Xem thuộc tính", "Giao dịch bị khóa", "Xác định giao dịch" };
							break;
						}

						options = new String[] { "Giao dịch bị khóa", "Xác định giao dịch" };

						break;
				}

				break;
			// Panel below the own grid: up returns to the own grid, down moves to the tab cursor,
			// and select offers the gold entry.
			case 2:
				switch (command) {
					case 1:
						this.myGrid.setActive(true);

						this.tabState = 0;
						break;
					case 2:
						BattleUi.getInstance().cursor.focused = true;

						this.tabState = 3;
						break;
					case 5:
						if (this.selfConfirmed) {
							options = new String[] { "Xác định giao dịch" };
							break;
						} else if (this.partnerConfirmed) {
							options = new String[] { "Giao dịch bị khóa", "Xác định giao dịch" };

							break;
						}
						options = new String[] { "Nhập tiền vàng", "Giao dịch bị khóa", "Xác định giao dịch" };

						break;
				}

				break;
			// Tab cursor: left and right change the tab. The syncTab call after this switch sends
			// the new tab's request, and does nothing when the index is unchanged.
			case 3:
				switch (command) {
					case 1:
						BattleUi.getInstance().cursor.focused = false;

						this.tabState = 2;
						break;
					case 2:
						BattleUi.getInstance().cursor.focused = false;

						GameState.getInstance().activeMenu.setActive(true);

						this.tabState = 4;
						break;
					case 3:
						BattleUi.getInstance().cursor.movePrevious();

						break;
					case 4:
						BattleUi.getInstance().cursor.moveNext();

						break;
					case 5:
						// This region checks only selfConfirmed, so partnerConfirmed gives the
						// same two entries as no confirmation.
						if (this.selfConfirmed) {
							options = new String[] { "Xác định giao dịch" };
						} else {
							options = new String[] { "Giao dịch bị khóa", "Xác định giao dịch" };
						}
						break;
				}

				syncTab();

				break;
			// Bag grid: up from row 0 returns to the tab cursor, and down stops at the last row.
			case 4:
				switch (command) {
					case 1:
						if (GameState.getInstance().activeMenu.getSelectedRow() > 0) {
							GameState.getInstance().activeMenu.moveUp();

							break;
						}
						GameState.getInstance().activeMenu.setActive(false);

						BattleUi.getInstance().cursor.focused = true;

						this.tabState = 3;
						break;
					case 2:
						if (GameState.getInstance().activeMenu.getSelectedRow() < GameState.getInstance().activeMenu.getTotalRows() - 1) {
							GameState.getInstance().activeMenu.moveDown();
						}
						break;
					case 3:
						GameState.getInstance().activeMenu.moveLeft();

						break;
					case 4:
						GameState.getInstance().activeMenu.moveRight();

						break;
					case 5:
						if (this.selfConfirmed) {
							options = new String[] { "Xác định giao dịch" };
							break;
						} else if (this.partnerConfirmed) {
							options = new String[] { "Giao dịch bị khóa", "Xác định giao dịch" };
							break;
						}
						if (GameState.getInstance().activeMenu.hasItemAt(GameState.getInstance().scriptTable)) {
							options = new String[] { "Xem thuộc tính", "Thêm mục", "Giao dịch bị khóa", "Xác định giao dịch" };
							break;
						}

						options = new String[] { "Giao dịch bị khóa", "Xác định giao dịch" };

						break;
				}

				break;
		}

		// The chosen list is sent with scene id 9 and code 8. Commands that only move focus leave
		// options null and send nothing.
		if (options != null && !options.equals("")) {
			BattleScreen.getInstance().sendChoices((byte) 9, options, (byte) 8);
		}

		// Command 6 drops the trade layout after any focus handling for the same call.
		if (command == 6) {
			releaseLayout();
		}
	}

	/**
	 * Touch focus: tapping a region gives it focus and clears every other focus flag. A second tap
	 * on the panel below the own grid runs executeAction, which for event 9 opens the option list.
	 */
	public void handleTouch() {
		if (GameScreen2.getInstance().consumeTap(this.myGrid.getX(), this.myGrid.getY(), this.myGrid.getContentWidth(), this.myGrid.getContentHeight())
				&& this.tabState != 0) {
			this.tabState = 0;

			this.myGrid.setActive(true);

			this.partnerGrid.setActive(false);

			BattleUi.getInstance().cursor.focused = false;

			GameState.getInstance().activeMenu.setActive(false);
		}

		// The partner, panel, tab and bag checks form one else-if chain, so at most one of them
		// changes focus per call.
		if (GameScreen2.getInstance().consumeTap(this.partnerGrid.getX(), this.partnerGrid.getY(), this.partnerGrid.getContentWidth(),
				this.partnerGrid.getContentHeight())) {
			if (this.tabState != 1) {
				this.tabState = 1;

				this.myGrid.setActive(false);

				this.partnerGrid.setActive(true);

				BattleUi.getInstance().cursor.focused = false;

				GameState.getInstance().activeMenu.setActive(false);
			}
		} else if (GameScreen2.getInstance().consumeTap(this.layoutSub.getCell(3, 1).getX(), this.layoutSub.getCell(3, 1).getY(), this.layoutSub.getCell(3, 1).getWidth(),
				this.layoutSub.getCell(3, 1).getHeight())) {
			if (this.tabState != 2) {
				this.tabState = 2;

				this.myGrid.setActive(false);

				this.partnerGrid.setActive(false);

				BattleUi.getInstance().cursor.focused = false;

				GameState.getInstance().activeMenu.setActive(false);
			} else {

				executeAction();
			}
		} else if (GameScreen2.getInstance().consumeTap(this.layoutMain.getCell(2, 1).getX(), this.layoutMain.getCell(2, 1).getY(), this.layoutMain.getCell(2, 1).getWidth(),
				this.layoutMain.getCell(2, 1).getHeight())) {
			if (this.tabState != 3) {
				this.tabState = 3;

				this.myGrid.setActive(false);

				this.partnerGrid.setActive(false);

				BattleUi.getInstance().cursor.focused = true;

				GameState.getInstance().activeMenu.setActive(false);
			}

			// Taps on the tab strip always reach the cursor, even when it already had focus, and
			// syncTab then reports any tab change.
			BattleUi.getInstance().cursor.handleTouch();

			syncTab();
		} else if (GameScreen2.getInstance().consumeTap(GameState.getInstance().activeMenu.getX(), GameState.getInstance().activeMenu.getY(),
				GameState.getInstance().activeMenu.getContentWidth(), GameState.getInstance().activeMenu.getContentHeight()) && this.tabState != 4) {
			this.tabState = 4;

			this.myGrid.setActive(false);

			this.partnerGrid.setActive(false);

			BattleUi.getInstance().cursor.focused = false;

			GameState.getInstance().activeMenu.setActive(true);
		}

		// Both item grids receive the press every call, but the bag grid receives it only while it
		// has focus.
		this.partnerGrid.handlePress();

		this.myGrid.handlePress();

		if (this.tabState == 4) {
			GameState.getInstance().activeMenu.handlePress();
		}
	}

	/**
	 * Sends one request per tab change. For example, moving from tab 1 to tab 2 sets rankIndex 2
	 * and sends sendUse(score, 2), and later calls on tab 2 send nothing. An index outside 0 to 3
	 * only updates lastTab.
	 */
	public void syncTab() {
		if (this.lastTab != BattleUi.getInstance().cursor.getSelectedIndex()) {
			this.lastTab = BattleUi.getInstance().cursor.getSelectedIndex();

			switch (this.lastTab) {
				case 0:
					GameScreen2.getInstance().setPanelVisible(true);

					GameState.getInstance().rankIndex = 0;

					NetworkSender.getInstance().sendUse(GameState.getInstance().score, GameState.getInstance().rankIndex);

					break;
				case 1:
					GameScreen2.getInstance().setPanelVisible(true);

					GameState.getInstance().rankIndex = 1;

					NetworkSender.getInstance().sendUse(GameState.getInstance().score, GameState.getInstance().rankIndex);

					break;
				case 2:
					GameScreen2.getInstance().setPanelVisible(true);

					GameState.getInstance().rankIndex = 2;

					NetworkSender.getInstance().sendUse(GameState.getInstance().score, GameState.getInstance().rankIndex);

					break;
				case 3:
					GameScreen2.getInstance().setPanelVisible(true);

					GameState.getInstance().rankIndex = 3;

					NetworkSender.getInstance().sendUse(GameState.getInstance().score, GameState.getInstance().rankIndex);

					break;
			}
		}
	}

	/**
	 * Builds a trade copy of source carrying the given count instead of source's own count. Arrays
	 * such as extraBytes and statBonuses are assigned by reference, not copied.
	 */
	public void addRecord(Hashtable table, Item2 source, short count) {
		Item2 record = new Item2();

		record.title = source.title;

		record.code = source.code;

		// Starts loading the item icon, which drawItemRow needs before it draws the row.
		BattleScreen.getInstance().loadImage(record.code, "prop");

		record.count = count;

		record.price = source.price;

		record.description = source.description;

		record.equipSlot = source.equipSlot;

		record.level = source.level;

		record.slotType = source.slotType;

		record.buyPrice = source.buyPrice;

		record.maxStack = source.maxStack;

		record.element = source.element;

		record.seed = source.seed;

		record.needLevel = source.needLevel;

		record.growth = source.growth;

		record.grade = source.grade;

		record.extraBytes = source.extraBytes;

		record.statBonuses = source.statBonuses;

		// payload is carried over only for items with an equip slot of 0 or more.
		if (source.equipSlot >= 0) {
			record.payload = source.payload;
		}

		record.timestamp = source.timestamp;

		// Store the copy under the first free slot key (0..5).
		for (byte i = 0; i < 6; i = (byte) (i + 1)) {
			if (!table.containsKey(new Integer(i))) {
				record.version = i;
				table.put(new Integer(i), record);

				return;
			}
		}
	}

	/**
	 * Drops the popup and returns the soft keys to (0, 4, 2).
	 */
	public void reset() {
		this.popup = null;
		setSoftKeys(0, 4, 2);
	}

	/**
	 * Restarts the detail scroll: 3000 ms of stillness, then 2 pixels per update. With
	 * screenHeight 320 and fontHeight 12, refreshList sets itemCount to 131, so the limit is 105.
	 */
	private void resetScroll() {
		this.scrollPhase = 1;
		this.timerMs = 3000;
		this.scrollOffsetA = 0;
		this.scrollOffsetB = 0;
		this.scrollSpeed = 2;
		this.scrollLimit = (short) (GameConfig.itemCount - 26);
	}

	/**
	 * Draws the wrapped description in a band starting fontHeight + 16 from the top, offset by
	 * scrollOffsetA. Nothing is drawn while descLines is null.
	 */
	private void drawDetail(Graphics graphics, short height) {
		if (this.descLines == null)
			return;
		short top = (short) (GameConfig.fontHeight + 16);
		graphics.setClip(0, top, GameConfig.screenWidth, height);
		BattleScreen.getInstance().drawLines(graphics, this.descLines, 12, top + this.scrollOffsetA, (byte) 20);
		GameScreen2.getInstance().clearScreen();
		if (!this.detailText.equals("") && GameState.getInstance().hasLabel) {
			// The second band starts below the first: fontHeight 12 and itemCount 131 give 30 +
			// 131 + 16 = 177.
			short y = (short) ((GameConfig.fontHeight + 3) * 2 + GameConfig.itemCount + 3 + 13);
			graphics.setClip(0, y, GameConfig.screenWidth, height + 3);
			drawColumns(graphics, y, height);
			GameScreen2.getInstance().clearScreen();
		}
	}

	/**
	 * Each message queue is one line at y + i * fontHeight + scrollOffsetB, and its entries are
	 * drawn left to right in their own price colour. Entries 10 and 5 pixels wide start at x 12
	 * and x 22.
	 */
	public void drawColumns(Graphics graphics, short y, short height) {
		graphics.setClip(0, y, GameConfig.screenWidth, height + 2);
		for (byte i = 0; i < BattleScreen.getInstance().messageQueues.length; i++) {
			int x = 12;
			int rowY = y + i * GameConfig.fontHeight + this.scrollOffsetB;
			for (byte j = 0; j < BattleScreen.getInstance().messageQueues[i].size(); j++) {
				int price = ((ItemInfo3) BattleScreen.getInstance().messageQueues[i].elementAt(j)).price;
				String name = ((ItemInfo3) BattleScreen.getInstance().messageQueues[i].elementAt(j)).name;
				graphics.setColor(price);
				graphics.drawString(name, x, rowY, 20);
				x += GameConfig.defaultFont.stringWidth(name);
			}
		}
		GameScreen2.getInstance().clearScreen();
	}

	/**
	 * Phase 1 counts timerMs down and switches to phase 2 on the first call after it reaches 0 or
	 * less; 3000 ms at 50 ms per call takes 61 calls. Phase 2 scrolls each text only when it is
	 * taller than scrollLimit.
	 */
	private void updateScroll(int delta) {
		if (this.scrollPhase == 1) {
			if (this.timerMs > 0) {
				this.timerMs -= delta;
			} else {
				this.scrollPhase = 2;
			}
		} else if (this.scrollPhase == 2) {
			if (this.descLines != null && this.descLines.length * GameConfig.fontHeight > this.scrollLimit) {
				this.scrollOffsetA -= this.scrollSpeed;
				// Once the text has moved fully above the band, it jumps back to scrollLimit.
				// Twelve lines of 12 pixels wrap after the offset drops below -144, and restart at
				// 105.
				if (this.scrollOffsetA < -(this.descLines.length * GameConfig.fontHeight)) {
					this.scrollOffsetA = this.scrollLimit;
				}
			}
			// The column block has its own timer check, and its height counts one line per queue.
			if (this.timerMs <= 0 && BattleScreen.getInstance().messageQueues != null
					&& BattleScreen.getInstance().messageQueues.length * GameConfig.fontHeight > this.scrollLimit) {
				this.scrollOffsetB -= this.scrollSpeed;
				if (this.scrollOffsetB < -(BattleScreen.getInstance().messageQueues.length * GameConfig.fontHeight)) {
					this.scrollOffsetB = this.scrollLimit;
				}
			}
		}
	}

	/**
	 * Absolute index into GameState.pending for the highlighted row.
	 */
	public byte selectedIndex() {
		return (byte) (this.cursorRow + this.scrollTop);
	}

	/**
	 * Order of input ownership: an open MenuScreen2 first, then an open inventory panel, then this
	 * scene's own modes. Pointer handling at the end runs in every case.
	 */
	public void update(int delta) {
		if (!this.visible)
			return;
		if (MenuScreen2.getInstance() != null) {
			MenuScreen2.getInstance().handleKeys(delta);
		} else if (ItemInventoryPanel.getInstance() != null) {
			ItemInventoryPanel.getInstance().update(delta);
			// If the panel closed itself during its update, the scene's own soft keys (1, 7, 2)
			// come back.
			if (ItemInventoryPanel.getInstance() == null) {
				setSoftKeys(1, 7, 2);
			}
		} else {
			// Timed prompts answer themselves once the countdown reaches zero.
			if (GameState.timeD > 0L && (this.eventCode == 6 || this.eventCode == 102)) {
				// Remaining seconds are the time left after the elapsed time since timeB. With
				// timeD 120000 and 30500 ms elapsed, (120000 - 30500) / 1000 gives 89. The prompt
				// text is rebuilt from tagD on every update.
				if (GameState.timeC > 0L) {
					GameState.timeC = System.currentTimeMillis() - GameState.timeB;
					GameState.timeC = Math.max(0L, (GameState.timeD - GameState.timeC) / 1000L);
					String seconds = new StringBuffer().append(GameState.timeC).append("(秒)").toString();
					showText(new StringBuffer().append(GameState.tagD).append(seconds).toString());
				}
				// At zero the prompt is answered once, and all three times return to -1, so the
				// timeD > 0 check stops it from firing again.
				if (GameState.timeC == 0L) {
					if (this.eventCode == 6) {
						executeAction();
					} else if (this.eventCode == 102) {
						applyAction();
					}
					GameState.timeB = -1L;
					GameState.timeC = -1L;
					GameState.timeD = -1L;
				}
			}
			switch (this.panelMode) {
				case 2:
					// Events 11, 12, 13 and 18 give the same answer on timeout that applyAction
					// sends for the right soft key, then call removeLayer(7).
					if (this.eventCode == 13 || this.eventCode == 12 || this.eventCode == 11 || this.eventCode == 18) {
						if (this.timerMs > 0) {
							this.timerMs -= delta;
						} else {
							if (this.eventCode == 13) {
								NetworkSender.getInstance().sendDrop(GameState.getInstance().savedCount, (byte) 3);
							} else if (this.eventCode == 12) {
								NetworkSender.getInstance().sendUse((byte) 0);
							} else if (this.eventCode == 11) {
								NetworkSender.getInstance().sendItem((byte) 0);
							} else if (this.eventCode == 18) {
								if (GameState.getInstance().finished) {
									NetworkSender.getInstance().sendSlot((byte) 6, GameState.getInstance().timerValue);
								} else {
									NetworkSender.getInstance().sendSlot((byte) 5, GameState.getInstance().timerValue);
								}
							}
							SceneManager.getInstance().removeLayer(7);
						}
					}
					// Release runs the action and press only highlights the key. Without any
					// soft-key activity, number keys go to handleSelect.
					if (GameScreen2.getInstance().wasReleased(131072)) {
						applyAction();
						GameScreen2.getInstance().rightSoftSelected = 0;
					} else if (GameScreen2.getInstance().wasPressed(131072)) {
						GameScreen2.getInstance().rightSoftSelected = 1;
					} else if (!GameScreen2.getInstance().wasReleased(65536)
							&& !GameScreen2.getInstance().wasReleased(262144)) {
						if (!GameScreen2.getInstance().wasPressed(65536)
								&& !GameScreen2.getInstance().wasPressed(262144)) {
							handleSelect();
						} else {
							GameScreen2.getInstance().leftSoftSelected = 1;
						}
					} else {
						executeAction();
						GameScreen2.getInstance().leftSoftSelected = 0;
					}
					// For the skill detail, arrow presses ask BattleScreen for the next cell in
					// that direction. showItemDetail ignores the -1 it returns when there is none.
					if (this.eventCode == 3) {
						if (GameScreen2.getInstance().wasPressed(4096)) {
							showItemDetail(BattleScreen.getInstance().moveCursor((byte) 1));
						} else if (GameScreen2.getInstance().wasPressed(16384)) {
							showItemDetail(BattleScreen.getInstance().moveCursor((byte) 3));
						} else if (GameScreen2.getInstance().wasPressed(32768)) {
							showItemDetail(BattleScreen.getInstance().moveCursor((byte) 4));
						} else if (GameScreen2.getInstance().wasPressed(8192)) {
							showItemDetail(BattleScreen.getInstance().moveCursor((byte) 2));
						}
					} else if (this.eventCode == 10) {
						this.animFrame++;
						if (this.animFrame >= 8) {
							this.animFrame = 0;
						}
					}
					break;
				// List popup: key 8192 scrolls with code 2 and key 4096 with code 1. Without a
				// popup the arrows do nothing.
				case 3:
					if (GameScreen2.getInstance().wasReleased(131072)) {
						applyAction();
						GameScreen2.getInstance().rightSoftSelected = 0;
					} else if (GameScreen2.getInstance().wasPressed(131072)) {
						GameScreen2.getInstance().rightSoftSelected = 1;
					} else if (!GameScreen2.getInstance().wasReleased(65536)
							&& !GameScreen2.getInstance().wasReleased(262144)) {
						if (!GameScreen2.getInstance().wasPressed(65536)
								&& !GameScreen2.getInstance().wasPressed(262144)) {
							if (GameScreen2.getInstance().wasPressed(8192)) {
								if (this.popup != null) {
									this.popup.scrollList((byte) 2);
								}
							} else if (GameScreen2.getInstance().wasPressed(4096)
									&& this.popup != null) {
								this.popup.scrollList((byte) 1);
							}
						} else {
							GameScreen2.getInstance().leftSoftSelected = 1;
						}
					} else {
						executeAction();
						GameScreen2.getInstance().leftSoftSelected = 0;
					}
					break;
				// Each pending item's seed is decreased by the frame delta. The first item found
				// with seed 0 or less is removed and the loop ends, so at most one item expires
				// per update.
				case -3:
					short count = 0;
					if (GameState.getInstance().pending != null) {
						count = (short) GameState.getInstance().pending.size();
						for (short index = 0; index < count; index++) {
							Item2 record = (Item2) GameState.getInstance().pending.elementAt(index);
							if (record.seed <= 0) {
								removeItem(index);
								break;
							}
							record.seed -= delta;
						}
					}
					// Text scrolls only while the right key is 2, which is the detail view set by
					// applyAction case 8.
					if (this.softKeys[2] == 2) {
						updateScroll(delta);
					}
					if (GameScreen2.getInstance().wasReleased(65536)
							|| GameScreen2.getInstance().wasReleased(262144)) {
						executeAction();
						GameScreen2.getInstance().leftSoftSelected = 0;
					} else if (GameScreen2.getInstance().wasPressed(65536)
							|| GameScreen2.getInstance().wasPressed(262144)) {
						GameScreen2.getInstance().leftSoftSelected = 1;
					} else if (GameScreen2.getInstance().wasReleased(131072)) {
						applyAction();
						GameScreen2.getInstance().rightSoftSelected = 0;
					} else if (GameScreen2.getInstance().wasPressed(131072)) {
						GameScreen2.getInstance().rightSoftSelected = 1;
					} else {
						// Up at row 0 scrolls the window, and wraps to the last item when the
						// window is already at the top. With 12 items and 9 rows, scrollTop
						// becomes 3 and cursorRow 8, which is index 11.
						if (GameScreen2.getInstance().wasPressed(4096)) {
							if (this.cursorRow <= 0) {
								this.cursorRow = 0;
								this.scrollTop = (byte) (this.scrollTop - 1);
								if (this.scrollTop < 0) {
									this.scrollTop = (byte) ((this.visibleCount < count) ? (count - this.visibleCount)
											: 0);
									this.cursorRow = (byte) ((this.visibleCount < count) ? (this.visibleCount - 1)
											: (count - 1));
								}
							} else {
								this.cursorRow = (byte) (this.cursorRow - 1);
							}
							GameScreen2.getInstance().stateByte = 1;
							break;
						}
						// Down past the last visible row scrolls the window, and wraps to the top
						// once scrollTop reaches count - visibleCount + 1. With 12 items and 9
						// rows, the fourth scroll wraps. With 5 items, the first press past row 4
						// wraps, because 1 is already at least -3.
						if (GameScreen2.getInstance().wasPressed(8192)) {
							if (this.cursorRow < ((this.visibleCount < count) ? (this.visibleCount - 1)
									: (count - 1))) {
								this.cursorRow = (byte) (this.cursorRow + 1);
							} else {
								this.cursorRow = (byte) (this.visibleCount - 1);
								this.scrollTop = (byte) (this.scrollTop + 1);
								if (this.scrollTop >= count - this.visibleCount + 1) {
									this.scrollTop = 0;
									this.cursorRow = 0;
								}
							}
							GameScreen2.getInstance().stateByte = 2;
							break;
						}
						// A held key adjusts the text scroll only in the detail view
						// (softKeys[1] == 100) or while pendingState is 0. The offset of the
						// longer text picks the speed: a negative offset gives -4 and reverses the
						// scroll, 2 or more gives 2, and 0 or 1 stops it.
						if (GameScreen2.getInstance().isHeld(4)) {
							if (this.softKeys[1] != 100 && this.pendingState != 0)
								return;
							this.timerMs = 0;
							byte rowsA = -1;
							byte rowsB = -1;
							if (this.descLines != null) {
								rowsA = (byte) this.descLines.length;
							}
							if (this.altLines != null) {
								rowsB = (byte) this.altLines.length;
							}
							short offset = (rowsA > rowsB) ? this.scrollOffsetA : this.scrollOffsetB;
							if (offset < 0) {
								this.scrollSpeed = -4;
							} else if (offset >= 2) {
								this.scrollSpeed = 2;
							} else {
								this.scrollSpeed = 0;
							}
						} else if (GameScreen2.getInstance().isHeld(256)) {
							if (this.softKeys[1] != 100 && this.pendingState != 0)
								return;
							this.timerMs = 0;
							this.scrollSpeed = 4;
							this.animFrame = 20;
						} else {
							// With no key held, number keys go to handleSelect and the scroll
							// speed returns to 2.
							handleSelect();
							this.scrollSpeed = 2;
						}
					}
					break;
				// Trade window: an open popup gets every key. Otherwise the left key opens the
				// option list, the right key cancels through applyAction, and the arrows become
				// commands 1 to 4.
				case 9:
					if (this.popup != null) {
						this.popup.handleInput();
					} else {
						if (GameScreen2.getInstance().wasReleased(65536)
								|| GameScreen2.getInstance().wasReleased(262144)) {
							handleCommand((byte) 5);
							GameScreen2.getInstance().leftSoftSelected = 0;
						} else if (GameScreen2.getInstance().wasPressed(65536)
								|| GameScreen2.getInstance().wasPressed(262144)) {
							GameScreen2.getInstance().leftSoftSelected = 1;
						} else if (GameScreen2.getInstance().wasReleased(131072)) {
							applyAction();
							GameScreen2.getInstance().rightSoftSelected = 0;
						} else if (GameScreen2.getInstance().wasPressed(131072)) {
							GameScreen2.getInstance().rightSoftSelected = 1;
						} else if (GameScreen2.getInstance().wasPressed(8192)) {
							handleCommand((byte) 2);
						} else if (GameScreen2.getInstance().wasPressed(4096)) {
							handleCommand((byte) 1);
						} else if (GameScreen2.getInstance().wasPressed(16384)) {
							handleCommand((byte) 3);
						} else if (GameScreen2.getInstance().wasPressed(32768)) {
							handleCommand((byte) 4);
						} else if (GameScreen2.getInstance().wasPressed(32)) {
						}
					}
					break;
			}
		}
		// Pointer input. Mode 3 handles its two buttons and, for list events, popup scrolling.
		// Mode 3 then still reaches the bottom-corner checks below, but not handleInput.
		if (GameScreen2.getInstance().hasPointer && GameScreen2.getInstance().pointerDown) {
			if (this.panelMode == 3) {
				if (GameScreen2.getInstance().tappedLeftButton()) {
					executeAction();
				} else if (GameScreen2.getInstance().tappedRightButton()) {
					applyAction();
				}
				switch (this.eventCode) {
					case -54:
					case -53:
						if (this.popup != null) {
							this.popup.handleScroll();
						}
						break;
				}
			}
			if (this.panelMode == 2) {
				// The waiting message, event 10, ignores button taps.
				if (this.eventCode != 10) {
					if (GameScreen2.getInstance().tappedLeftButton()) {
						executeAction();
					} else if (GameScreen2.getInstance().tappedRightButton()) {
						applyAction();
					}
				}
			} else if (GameScreen2.getInstance().tappedBottomLeft()) {
				executeAction();
			} else if (GameScreen2.getInstance().tappedBottomRight()) {
				applyAction();
			} else if (this.panelMode != 3) {
				handleInput();
			}
		}
	}

	/**
	 * Shows a skill detail with the left action blocked. showItemDetail lays out the popup before
	 * panelMode becomes 2 here.
	 */
	public void showItemInfo(int itemIndex) {
		showItemDetail(itemIndex);
		setSoftKeys(0, 100, 2);
		this.panelMode = 2;
		this.eventCode = 3;
	}

	/**
	 * Closes the skill detail when the unit it belongs to is lost. Below 20, dialogMode refers to
	 * the player's own unit; at 20 or more it refers to GameState.actor, and a null actor also
	 * closes the detail.
	 */
	public void onItemLost(int itemId) {
		if (this.panelMode == 2 && this.eventCode == 3 && ((BattleScreen
				.getInstance().dialogMode < 20 && itemId == BattleUnit.instance.id)
				|| (BattleScreen.getInstance().dialogMode >= 20
						&& (GameState.getInstance().actor == null
								|| (GameState.getInstance().actor != null
										&& ((Combatant) GameState.getInstance().actor).unitId == itemId))))) {
			applyAction();
		}
	}

	/**
	 * When a changed name appears in the title, the detail closes. Otherwise, a count in the same
	 * tens group below dialogMode moves dialogMode down by one: dialogMode 14 and count 12 give
	 * 13, and for the actor, dialogMode 24 and count 2 give 23.
	 */
	public void onItemCountChanged(int itemId, String name, int count) {
		if (this.panelMode != 2 || this.eventCode != 3)
			return;
		if (itemId == BattleUnit.instance.id && BattleScreen.getInstance().dialogMode < 20) {
			if (this.titleText.indexOf(name) != -1) {
				applyAction();
			} else if (count / 10 == BattleScreen.getInstance().dialogMode / 10
					&& BattleScreen.getInstance().dialogMode > count) {
				BattleScreen.getInstance().dialogMode--;
			}
		} else if (BattleScreen.getInstance().dialogMode >= 20
				&& GameState.getInstance().actor != null
				&& ((Combatant) GameState.getInstance().actor).unitId == itemId) {
			if (this.titleText.indexOf(name) != -1) {
				applyAction();
			} else if (count / 10 == (BattleScreen.getInstance().dialogMode - 20) / 10
					&& BattleScreen.getInstance().dialogMode - 20 > count) {
				BattleScreen.getInstance().dialogMode--;
			}
		}
	}

	/**
	 * The tens digit of index picks the table (0 own skills, 1 own alternate skills, 2 actor
	 * skills, 3 actor alternate skills) and the units digit picks the row. Index 23 reads the
	 * actor's skillTable row 3. Column 5 of the counts is appended in brackets when above 1.
	 */
	private void showItemDetail(int index) {
		if (index == -1) {
			return;
		}

		String text = "";
		byte slot = (byte) (index % 10);
		if (index / 10 == 0) {
			text = BattleUnit.instance.skillTable[slot][0];
			if (BattleUnit.instance.skillCounts[slot][5] > 1) {
				text = new StringBuffer().append(text).append("(")
						.append(BattleUnit.instance.skillCounts[slot][5]).append(")").toString();
			}
			this.detailText = BattleUnit.instance.skillTable[slot][1];
		} else if (index / 10 == 1) {
			text = BattleUnit.instance.altSkillTable[slot][0];
			if (BattleUnit.instance.altSkillCounts[slot][5] > 1) {
				text = new StringBuffer().append(text).append("(")
						.append(BattleUnit.instance.altSkillCounts[slot][5]).append(")").toString();
			}
			this.detailText = BattleUnit.instance.altSkillTable[slot][1];
		} else if (index / 10 == 2) {
			text = ((Combatant) GameState.getInstance().actor).skillTable[slot][0];
			if (((Combatant) GameState.getInstance().actor).skillCounts[slot][5] > 1) {
				text = new StringBuffer().append(text).append("(")
						.append(((Combatant) GameState.getInstance().actor).skillCounts[slot][5]).append(")")
						.toString();
			}
			this.detailText = ((Combatant) GameState.getInstance().actor).skillTable[slot][1];
		} else if (index / 10 == 3) {
			text = ((Combatant) GameState.getInstance().actor).altSkillTable[slot][0];
			if (((Combatant) GameState.getInstance().actor).altSkillCounts[slot][5] > 1) {
				text = new StringBuffer().append(text).append("(")
						.append(((Combatant) GameState.getInstance().actor).altSkillCounts[slot][5]).append(")")
						.toString();
			}
			this.detailText = ((Combatant) GameState.getInstance().actor).altSkillTable[slot][1];
		}

		this.titleText = text;
		this.visibleCount = 10;
		// Indices of 40 or more leave the title empty and keep the previous detailText.
		showText(new StringBuffer().append(this.titleText).append("\n").append(this.detailText).toString());
	}

	/**
	 * Every event other than 6 and 102 cancels a running countdown, so only those two can be
	 * auto-answered.
	 */
	public void clearCountdown(byte command) {
		if (command != 6 && command != 102) {
			GameState.timeB = -1L;
			GameState.timeD = -1L;
			GameState.timeC = -1L;
			GameState.tagD = "";
		}
	}

	/**
	 * Unlike openEvent, this sets panelMode before the popup is built, so the list popup sees the
	 * new mode. Event codes other than -54 and -53 leave popup null.
	 */
	public void openList(byte eventCode, String title, Vector list, byte mode, boolean flag) {
		this.popup = null;

		this.panelMode = mode;

		this.eventCode = eventCode;
		switch (eventCode) {
			case -54:
				showListPopup(eventCode, list, title, flag);

				setSoftKeys(1, 0, 2);

				break;
			case -53:
				showListPopup(eventCode, list, title, flag);

				setSoftKeys(1, 7, 2);

				break;
		}
	}

	/**
	 * eventArg is -1, so no 102 sub-branch matches.
	 */
	public void openMessage(byte eventCode, String text, byte mode) {
		openEvent(eventCode, (byte) -1, text, mode);
	}

	/**
	 * Events not listed in the switch get no popup and keep the previous soft keys, while their
	 * code, argument and mode are still stored at the end.
	 */
	public void openEvent(byte eventCode, byte eventArg, String text, byte mode) {
		clearCountdown(eventCode);
		this.popup = null;
		switch (eventCode) {
			case -91:
			case -50:
			case -48:
			case -36:
			case -33:
			case -32:
			case -31:
			case -10:
			case 14:
			case 17:
			case 19:
			case 26:
			case 34:
			case 35:
			case 63:
			case 66:
			case 101:
			case 102:
			case 103:
			case 104:
			case 115:
				// tagD keeps the base text so that update can append the remaining seconds while a
				// countdown runs.
				GameState.tagD = text;

				showText(text);

				setSoftKeys(0, 0, 2);

				break;
			case -21:
				showText(text);

				setSoftKeys(0, 0, 2);

				break;
			case -20:
				showText(text);

				setSoftKeys(0, 30, 29);

				break;
			case -9:
			case -8:
				showText(text);

				setSoftKeys(0, 0, 1);

				break;
			case 11:
			case 12:
			case 13:
			case 18:
				// Falls through into case 1 to share its text and soft keys after starting the
				// 15-second auto-answer timer.
				this.timerMs = 15000;
			case 1:
				showText(text);

				setSoftKeys(0, 0, 2);

				break;
			case 3:
			case 5:
				showText(text);

				setSoftKeys(0, 100, 2);

				break;
			case 4:
				showText(text);

				setSoftKeys(0, 100, 2);

				break;
			case 6:
				// Revive prompt: confirmed automatically after 120 seconds.
				if (BattleScreen.getInstance().targetName == null) {
					// The countdown starts from GameState.timeA. timeC starts equal to timeD so
					// that update's refresh branch runs on the first frame.
					GameState.timeB = GameState.timeA;

					GameState.timeD = 120000L;

					GameState.timeC = GameState.timeD;

					BattleScreen.getInstance().getClass();

					GameState.tagD = "Bạn đã chết, bạn có tái sinh ở điểm phục sinh gần đây không?";
				}

				showText(text);

				if (BattleScreen.getInstance().targetName == null) {
					setSoftKeys(0, 11, 25);
				} else {
					setSoftKeys(0, 11, 12);
				}

				break;
			case 7:
				showText(text);

				setSoftKeys(0, 0, 100);

				break;
			case 8:
				showText(text);

				setSoftKeys(0, 4, 2);

				break;
			case 9:
				// The trade window has no popup. cursorRow and scrollTop are reset and the layout
				// is built, and initLayout also sets the soft keys.
				this.detailText = text;

				this.cursorRow = 0;

				this.scrollTop = 1;

				GameState.getInstance().experience = -1;

				initLayout();

				break;
			case 10:
				showText(text);

				// Both actions are blocked, so this waiting message can only be replaced, not
				// answered.
				setSoftKeys(0, 100, 100);

				break;
			case 15:
				showText(text);

				setSoftKeys(0, 0, 21);

				break;
			case 22:
				showText(text);

				setSoftKeys(0, 27, 31);

				break;
			case 61:
				showText(text);

				setSoftKeys(0, 0, 2);

				break;
			case 100:
				showText(text);

				setSoftKeys(0, 0, 2);

				break;
			case 109:
			case 112:
			case 113:
			case 114:
			case 121:
				showText(text);

				setSoftKeys(0, 0, 2);

				break;
			case 110:
				showText(text);

				setSoftKeys(0, 0, 100);

				break;
			case 120:
				showText(text);

				setSoftKeys(0, 0, 2);

				break;
			case 122:
			case 123:
			case 124:
			case 125:
			case 126:
			case 127:
				showText(text);

				setSoftKeys(0, 0, 2);

				break;
		}

		this.eventCode = eventCode;

		this.eventArg = eventArg;

		this.panelMode = mode;
	}

	private void applyAction() {
		// A value of 100 in softKeys[2] disables this action entirely. executeAction uses
		// softKeys[1] in the same way.
		if (this.softKeys[2] == 100) {
			return;
		}

		int flag = 1;

		switch (this.eventCode) {
			// List event: a set paintFlag hands over to handleSkillState, and a clear one sends a
			// cancel. The flag and queueList are cleared afterwards in both cases.
			case -53:
				if (GameState.getInstance().paintFlag) {
					BattleUnit.instance.handleSkillState();
				}

				if (!GameState.getInstance().paintFlag) {
					NetworkSender.getInstance().sendCancel();
				}

				GameState.getInstance().paintFlag = false;

				GameState.getInstance().queueList = null;

				break;
			// Events -21, -20, -10, -9 and -8 send the same request as executeAction, with a
			// different final byte.
			case -21:
				GameScreen2.getInstance().setPanelVisible(true);

				NetworkSender.getInstance().send(GameState.getInstance().cursorRow, GameState.getInstance().cursorCol, (byte) 0);

				break;
			case -20:
				NetworkSender.getInstance().send(GameConfig.scrollX, GameConfig.scrollY, GameConfig.pageWidth, (byte) 2);

				break;
			case -10:
				GameScreen2.getInstance().setPanelVisible(true);

				NetworkSender.getInstance().send(GameState.getInstance().waitTime, GameState.getInstance().sizeLimit, (byte) 0);

				break;
			case -9:
				GameScreen2.getInstance().setPanelVisible(true);

				NetworkSender.getInstance().sendItem((byte) 2, (byte) 0);

				break;
			case -8:
				NetworkSender.getInstance().send(GameState.getInstance().elapsed, GameState.getInstance().maxScore, GameState.getInstance().kindIndex, (byte) 0);

				break;
			// Closes the skill detail by resetting dialogMode to -1 and autoMode to 0.
			case 3:
				BattleScreen.getInstance().dialogMode = -1;

				BattleScreen.getInstance().autoMode = 0;

				break;
			case 4:
				BattleScreen.getInstance().exitMap();

				BattleScreen.getInstance().autoMode = 0;

				break;
			case 6:
				// Replaces this prompt with the blocked waiting message before sending. With no
				// targetName the player is placed; otherwise the stored target fields are sent.
				openMessage((byte) 10, "Vui lòng đợi trong khi tải tài nguyên ...", (byte) 2);

				GameScreen2.getInstance().setPanelVisible(true);

				if (BattleScreen.getInstance().targetName == null) {
					NetworkSender.getInstance().sendPlace();
				} else {
					NetworkSender.getInstance().send(BattleScreen.getInstance().targetKind, BattleScreen.getInstance().lastStep, BattleScreen.getInstance().selectedIndex2, BattleScreen.getInstance().lastY);
				}

				break;
			case 8:
				// When softKeys[2] is 7, the list is showing and this opens the detail for the
				// item at cursorRow + scrollTop. When it is 2, the detail is closed and the list
				// soft keys (0, 4, 7) come back. refreshList leaves the keys at (0, 4, 7).
				if (this.softKeys[2] == 7) {
					resetScroll();

					// Title, colour and description all come from the item at the absolute index
					// cursorRow + scrollTop.
					this.titleText = ((Item2) GameState.getInstance().pending.elementAt(selectedIndex())).title;

					this.titleColor = ((Item2) GameState.getInstance().pending.elementAt(selectedIndex())).price;

					this.descLines = TextUtil.wrapText(((Item2) GameState.getInstance().pending.elementAt(selectedIndex())).description,
							TextUtil.getPanelBottom());

					Item2 record = null;

					if (((Item2) GameState.getInstance().pending.elementAt(selectedIndex())).equipSlot > -1) {
						record = (Item2) GameState.getInstance().pending.elementAt(selectedIndex());
					}

					if (record != null) {
						String description = record.description;

						// Items with an empty description ask loadSquad to fill in details and
						// show a counted list screen. Others show their description text directly.
						if (description.equals("")) {
							GameState.getInstance().hasMore = true;

							BattleScreen.getInstance().loadSquad(record);

							GameState.getInstance().hasMore = false;

							SceneManager.getInstance().showLayer((byte) 3);

							new MenuScreen2(record.title, record.price, (byte) 8);

							MenuScreen2.getInstance().countItems();

							MenuScreen2.getInstance().setSoftKeys(1, 100, 2);
						} else {
							SceneManager.getInstance().showLayer((byte) 3);

							new MenuScreen2(record.title, record.price, this.eventCode);

							MenuScreen2.getInstance().setText(description);

							MenuScreen2.getInstance().setSoftKeys(1, 100, 2);
						}
					} else {
						this.headerValue = 0;

						this.detailText = "";

						this.altLines = null;
					}

					setSoftKeys(1, 100, 2);

					break;
				}
				if (this.softKeys[2] == 2) {
					setSoftKeys(0, 4, 7);
				}

				break;
			case 9:
				// Closing a trade popup keeps the trade open and restores the trade soft keys.
				if (this.popup != null) {
					this.popup = null;

					setSoftKeys(1, 4, 2);
					flag = 0;

					break;
				}

				// Otherwise the trade is cancelled: the highlight block and the sprite index are
				// cleared before the cancel is sent with the score.
				GameState.getInstance().counts = null;

				GameState.getInstance().spriteIndex = null;

				NetworkSender.getInstance().sendDrop((byte) 6, GameState.getInstance().score);

				GameScreen2.getInstance().addMessage("Hủy giao dịch");

				SceneManager.getInstance().removeLayer(7);

				break;
			case 11:
				NetworkSender.getInstance().sendItem((byte) 0);

				break;
			case 12:
				NetworkSender.getInstance().sendUse((byte) 0);

				break;
			case 13:
				NetworkSender.getInstance().sendDrop(GameState.getInstance().savedCount, (byte) 3);

				break;
			case 15:
				CMidlet.getInstance().exitGame();

				break;
			case 18:
				if (GameState.getInstance().finished) {
					NetworkSender.getInstance().sendSlot((byte) 6, GameState.getInstance().timerValue);

					break;
				}

				NetworkSender.getInstance().sendSlot((byte) 5, GameState.getInstance().timerValue);

				break;
			case 22:
				// Marks the game busy and disables GameScreen2. executeAction case 22 checks that
				// enabled state.
				GameState.getInstance().isBusy = true;

				GameScreen2.getInstance().setEnabled(false);

				ChatMessageForm.getInstance().openAccountForm("Ràng buộc điện thoại", (byte) 2);

				break;
			// Quit order: the quit message first, then the connection is paused, the reader closed
			// and the keys reset, and the game exits last.
			case 26:
				NetworkSender.getInstance().sendQuit();

				ConnectionManager.getInstance().paused = true;

				ObjectReader.getInstance().close();

				GameScreen2.getInstance().resetKeys();

				CMidlet.getInstance().exitGame();

				break;
			case 102:
				// Sub-choices for event 102. Only argument 0 clears flag; every other argument
				// falls through to the closing removeLayer(7).
				switch (this.eventArg) {
					case 0:
						SceneManager.getInstance().removeLayer(7);

						BattleScreen.getInstance().handleEvent((byte) 6);
						flag = 0;
						break;
					case 1:
					case 6:
					case 7:
						BattleScreen.getInstance().previousShortcut = -1;

						break;
					case 2:
						NetworkSender.getInstance().sendAccept();
						break;
					case 3:
					case 4:
						NetworkSender.getInstance().sendDecline();
						break;
					case 5:
						SceneManager.getInstance().removeLayer(9);
						SceneManager.getInstance().removeLayer(3);
						ObjectReader.getInstance().reset();
						SceneManager.getInstance().showLayer((byte) 4);
						ActionPanel.getInstance().open((byte) -18);
						SceneManager.getInstance().removeLayer(7);
						GameState.getInstance().inputText = null;
						break;
					case 8:
						NetworkSender.getInstance().sendSlot((byte) 0);

						break;
				}

				break;
			case 114:
				// Restores BattleUi's soft keys and resets the multiplier to 1 without sending
				// anything.
				BattleUi.getInstance().setSoftKeys(1, 4, 2);

				GameState.getInstance().multiplier = 1;

				break;
		}

		// Every other path ends in scene 7. Closing a trade popup clears flag to stay in the
		// trade window. Event 102 with eventArg 0 switches to scene 7 itself before
		// handleEvent and clears flag, so no second switch happens after handleEvent.
		if (flag != 0) {
			SceneManager.getInstance().removeLayer(7);
		}
	}

	public void executeAction() {
		// A value of 100 in softKeys[1] disables this action. showItemInfo and the trade-item
		// detail view set it, so the left key does nothing there.
		if (this.softKeys[1] == 100) {
			return;
		}
		int count;
		int flag;
		switch (this.eventCode) {
			case -53:
				// Requires both the queue list and the popup. The chosen entry is optionOffset +
				// pageOffset, and both parts are saved to GameState for the description screen.
				if ((GameState.getInstance().queueList != null) & (this.popup != null)) {
					int index = this.popup.optionOffset + this.popup.pageOffset;

					GameState.getInstance().posA = this.popup.optionOffset;

					GameState.getInstance().posB = this.popup.pageOffset;

					int maxCount = ((ItemInfo3) GameState.getInstance().queueList.elementAt(index)).maxCount;

					SceneManager.getInstance().showLayer((byte) 3);

					new MenuScreen2("Mô tả hoạt động", 0, this.eventCode);

					GameScreen2.getInstance().setPanelVisible(true);

					NetworkSender.getInstance().sendActivate(maxCount);
				}

				SceneManager.getInstance().removeLayer(7);

				break;
			case -50:
				NetworkSender.getInstance().sendItem((byte) 2, GameState.getInstance().selectedItem.value);

				SceneManager.getInstance().removeLayer(7);

				break;
			case -48: {
				// Target 1 sends skill code 2 with -1, and target 2 sends code 3 with the entry's
				// hp. Other target values send nothing but still call removeLayer(7).
				UnitStats entry = (UnitStats) BattleUi.getInstance().entries
						.elementAt(BattleUi.getInstance().findIndex((byte) BattleUi.getInstance().tradeExp, BattleUi.getInstance().entries));
				if (entry.target == 1) {
					NetworkSender.getInstance().sendSkill((byte) 2, -1);
				} else if (entry.target == 2) {
					NetworkSender.getInstance().sendSkill((byte) 3, entry.hp);
				}
				SceneManager.getInstance().removeLayer(7);
				break;
			}
			case -36:
				// The same slot index is read before and after removal. The mail list is reopened
				// at that slot, and the queue becomes null once it is empty.
				int rewardId = ((Reward) GameState.getInstance().actionQueue.elementAt(BattleUi.getInstance().getSlotCount())).id;
				NetworkSender.getInstance().sendEquip((byte) 2, rewardId);
				GameState.getInstance().actionQueue.removeElementAt(BattleUi.getInstance().getSlotCount());
				if (GameState.getInstance().actionQueue.isEmpty()) {
					GameState.getInstance().actionQueue = null;
				}
				BattleUi.getInstance().openMailList(BattleUi.getInstance().getSlotCount());
				SceneManager.getInstance().removeLayer(7);
				break;
			case -33:
			case -32:
			case -31:
				// Entries come 20 to a page, and damage is the 1-based page, so page 3 and slot 5
				// give index 45.
				int slot = (GameState.getInstance().damage - 1) * 20 + BattleUi.getInstance().getSlotCount();
				String name = ((UnitStats) GameState.getInstance().actionQueue.elementAt(slot)).nickname;
				flag = 0;
				int type;
				if (this.eventCode == -31) {
					type = 1;
				} else if (this.eventCode == -32) {
					type = 2;
				} else {
					type = 3;
				}
				NetworkSender.getInstance().send((byte) 3, (byte) type, ((UnitStats) GameState.getInstance().actionQueue.elementAt(slot)).nickname);
				GameState.getInstance().actionQueue.removeElementAt(slot);
				if (BattleUi.getInstance().hasPendingItems()) {
					// Counts the entries left from the current page onward. At 0 the page has
					// emptied, so the selection is cleared and damage and defense step back one
					// page each, but not below 1.
					short remaining = (short) (GameState.getInstance().actionQueue.size() - (GameState.getInstance().damage - 1) * 20);
					if (remaining > 20) {
						BattleUi.getInstance().lineCount = 20;
					} else if (remaining > 0) {
						BattleUi.getInstance().lineCount = remaining;
						BattleUi.getInstance().adjustScroll(remaining, BattleUi.getInstance().getSlotCount(), (short) BattleUi.getInstance().visibleRows);
					} else {
						BattleUi.getInstance().clearSelection();
						if (GameState.getInstance().defense > 1) {
							GameState.getInstance().defense--;
						}
						if (GameState.getInstance().damage > 1) {
							GameState.getInstance().damage--;
						}
						BattleUi.getInstance().lineCount = 20;
					}
				}
				StringBuffer buffer = new StringBuffer();
				buffer.append(new StringBuffer().append("Bạn đã đặt").append(name).append("Xóa").toString());
				BattleUi.getInstance().setSoftKeys(1, 4, 2);
				SceneManager.getInstance().removeLayer(7);
				GameScreen2.getInstance().addMessage(buffer.toString());
				break;
			case -21:
				GameScreen2.getInstance().setPanelVisible(true);
				NetworkSender.getInstance().send(GameState.getInstance().cursorRow, GameState.getInstance().cursorCol, (byte) 1);
				SceneManager.getInstance().removeLayer(7);
				break;
			case -20:
				NetworkSender.getInstance().send(GameConfig.scrollX, GameConfig.scrollY, GameConfig.pageWidth, (byte) 1);
				SceneManager.getInstance().removeLayer(7);
				break;
			case -10:
				GameScreen2.getInstance().setPanelVisible(true);
				NetworkSender.getInstance().send(GameState.getInstance().waitTime, GameState.getInstance().sizeLimit, (byte) 1);
				SceneManager.getInstance().removeLayer(7);
				break;
			case -9:
				NetworkSender.getInstance().sendItem((byte) 2, (byte) 1);
				SceneManager.getInstance().removeLayer(7);
				break;
			case -8:
				NetworkSender.getInstance().send(GameState.getInstance().elapsed, GameState.getInstance().maxScore, GameState.getInstance().kindIndex, (byte) 1);
				SceneManager.getInstance().removeLayer(7);
				break;
			case 1:
				// Shows the blocked waiting message, then sends the queued moves and starts effect
				// 3.
				openMessage((byte) 10, "Vui lòng đợi trong khi tải tài nguyên ...", (byte) 2);
				GameScreen2.getInstance().setPanelVisible(true);
				BattleUnit.instance.sendPendingMoves();
				BattleUnit.instance.beginEffect((byte) 3, (byte) 1);
				break;
			case 3:
				BattleScreen.getInstance().dialogMode = -1;
				SceneManager.getInstance().removeLayer(7);
				break;
			case 6:
				openMessage((byte) 10, "Vui lòng đợi trong khi tải tài nguyên ...", (byte) 2);
				GameScreen2.getInstance().setPanelVisible(true);
				// Clears the target before the refresh request, which is sent between
				// ObjectReader.pause and resume.
				BattleScreen.getInstance().targetName = null;
				ObjectReader.getInstance().pause();
				NetworkSender.getInstance().sendRefresh();
				ObjectReader.getInstance().resume();
				break;
			case 7:
				SceneManager.getInstance().popScene();
				break;
			case 8:
				// Only the list view (left key 4) offers the two lock choices. In the detail view,
				// the block at the top has already returned.
				if (this.softKeys[1] == 4) {
					BattleScreen.getInstance().sendChoices(this.panelMode, this.lockChoices, (byte) 8);
				}
				break;
			case 9:
				handleCommand((byte) 5);
				break;
			case 11:
				NetworkSender.getInstance().sendItem((byte) 1);
				SceneManager.getInstance().removeLayer(7);
				break;
			case 12:
				NetworkSender.getInstance().sendUse((byte) 1);
				SceneManager.getInstance().removeLayer(7);
				break;
			case 13:
				NetworkSender.getInstance().sendDrop(GameState.getInstance().savedCount, (byte) 2);
				SceneManager.getInstance().removeLayer(7);
				break;
			case 14:
				// Chains to a second confirmation, event 15, rather than acting at once.
				openMessage((byte) 15, "Bạn vào trang web chính thức?", (byte) 2);
				break;
			case 15:
				// Clears the stored client settings with -1 values, quits as event 26 does, opens
				// the server URL, and then exits.
				ClientConfig.reset((byte) -1, (byte) -1, (byte) -1, (byte) -1, (byte) -1, (byte) -1, (byte) -1, (byte) -1, (byte) -1, (byte) -1);
				NetworkSender.getInstance().sendQuit();
				ConnectionManager.getInstance().paused = true;
				ObjectReader.getInstance().close();
				GameScreen2.getInstance().resetKeys();
				BrowserLauncher.openUrl(CMidlet.getInstance(), GameConfig.serverUrl);
				CMidlet.getInstance().exitGame();
				break;
			case 17:
				BattleUnit.instance.resetTarget();
				NetworkSender.getInstance().sendEquip((byte) 6);
				SceneManager.getInstance().removeLayer(7);
				BattleScreen.getInstance().chooseAutoSkill();
				break;
			case 18:
				// The finished flag selects 4 or 3 here, where applyAction sends 6 or 5.
				if (GameState.getInstance().finished) {
					NetworkSender.getInstance().sendSlot((byte) 4, GameState.getInstance().timerValue);
				} else {
					NetworkSender.getInstance().sendSlot((byte) 3, GameState.getInstance().timerValue);
				}
				SceneManager.getInstance().removeLayer(7);
				break;
			case 19:
				GameScreen2.getInstance().setPanelVisible(true);
				BattleUi.getInstance().drawHighlight = false;
				if (BattleUi.getInstance().shopMode == 0) {
					NetworkSender.getInstance().sendItem(1, ((Unit) GameState.getInstance().lines.elementAt(BattleUi.getInstance().getSlotCount())).level);
				} else {
					NetworkSender.getInstance().sendItem(1, ((Unit) GameState.getInstance().marks.elementAt(BattleUi.getInstance().getSlotCount())).level);
				}
				SceneManager.getInstance().removeLayer(7);
				break;
			case 22:
				// Logs in with the saved account only when one exists. If applyAction case 22 had
				// disabled GameScreen2, this call only re-enables it and keeps the prompt.
				if (GameScreen2.getInstance().isEnabled()) {
					GameScreen2.getInstance().setPanelVisible(true);
					if (ClientConfig.savedAccount != null) {
						GameScreen2.getInstance().setPanelVisible(true);
						NetworkSender.getInstance().sendLogin(ClientConfig.savedAccount, ClientConfig.savedPassword, (byte) 2);
					}
					SceneManager.getInstance().removeLayer(7);
				} else {
					GameScreen2.getInstance().setEnabled(true);
				}
				break;
			case 26:
				NetworkSender.getInstance().sendQuit();
				ConnectionManager.getInstance().paused = true;
				ObjectReader.getInstance().close();
				GameScreen2.getInstance().resetKeys();
				CMidlet.getInstance().exitGame();
				break;
			case 34:
				UnitStats entry = (UnitStats) GameState.getInstance().actionQueue.elementAt(BattleUi.getInstance().getSlotCount());
				// lastOption chooses the equip request: 0 and 4 use fixed values, while 1 to 3
				// send the entry's hp.
				switch (GameState.getInstance().lastOption) {
					case 0:
						GameScreen2.getInstance().setPanelVisible(true);
						NetworkSender.getInstance().sendEquip((byte) 5, (byte) 2, 1);
						break;
					case 1:
						GameScreen2.getInstance().setPanelVisible(true);
						NetworkSender.getInstance().sendEquip((byte) 4, (byte) 2, entry.hp);
						break;
					case 2:
						GameScreen2.getInstance().setPanelVisible(true);
						NetworkSender.getInstance().sendEquip((byte) 4, (byte) 1, entry.hp);
						break;
					case 3:
						GameScreen2.getInstance().setPanelVisible(true);
						NetworkSender.getInstance().sendEquip((byte) 3, (byte) 2, entry.hp);
						break;
					case 4:
						GameScreen2.getInstance().setPanelVisible(true);
						NetworkSender.getInstance().sendEquip((byte) 7, (byte) 0, 0);
						break;
				}
				SceneManager.getInstance().removeLayer(7);
				break;
			case 35:
				UnitStats entry2 = (UnitStats) GameState.getInstance().events.elementAt(BattleUi.getInstance().findIndex(BattleUi.getInstance().tradeSlot, GameState.getInstance().events));
				flag = 0;
				int side;
				// Tab slot 0 maps to side 2, and any other slot to side 1.
				if (BattleUi.getInstance().tradeSlot == 0) {
					side = 2;
				} else {
					side = 1;
				}
				// This early break, and the one for a full team, skip removeLayer(7), so the
				// prompt stays open behind the message.
				if (entry2.direction == side) {
					GameScreen2.getInstance().addMessage("Đã có trong đội hình");
					break;
				}
				// Side 2 is checked against headerBuffer[1] and side 1 against headerBuffer[0]. A team
				// that already holds 5 takes no more.
				if ((side == 2 && GameState.headerBuffer[1] >= 5) || (side == 1 && GameState.headerBuffer[0] >= 5)) {
					GameScreen2.getInstance().addMessage("Đội đầy đủ");
					break;
				}
				GameScreen2.getInstance().setPanelVisible(true);
				int unitType = ((UnitStats) GameState.getInstance().events.elementAt(BattleUi.getInstance().findIndex(BattleUi.getInstance().tradeSlot, GameState.getInstance().events))).hp;
				NetworkSender.getInstance().sendItem(unitType, (byte) side);
				String nickname = ((UnitStats) GameState.getInstance().events.elementAt(BattleUi.getInstance().findIndex(BattleUi.getInstance().tradeSlot, GameState.getInstance().events))).nickname;
				SceneManager.getInstance().removeLayer(7);
				GameScreen2.getInstance().addMessage(new StringBuffer().append("Bạn đã thay đổi thành công").append(nickname).append("Địa điểm").toString());
				break;
			case 61:
				SceneManager.getInstance().removeLayer(7);
				// shopMode 0 reads lines and 1 reads marks. Any other mode only calls
				// removeLayer(7).
				if (BattleUi.getInstance().shopMode == 0) {
					NetworkSender.getInstance().sendItem(0, ((Unit) GameState.getInstance().lines.elementAt(BattleUi.getInstance().getSlotCount())).level);
					break;
				}
				if (BattleUi.getInstance().shopMode == 1) {
					NetworkSender.getInstance().sendItem(0, ((Unit) GameState.getInstance().marks.elementAt(BattleUi.getInstance().getSlotCount())).level);
				}
				break;
			case 63:
				int classType = ((PlayerData) BattleUi.getInstance().entries.elementAt(BattleUi.getInstance().getSlotCount())).mapId;
				GameScreen2.getInstance().setPanelVisible(true);
				ObjectReader.getInstance().pause();
				NetworkSender.getInstance().sendJoin((byte) 3, classType);
				ObjectReader.getInstance().resume();
				break;
			case 66:
				SceneManager.getInstance().removeLayer(7);
				GameScreen2.getInstance().setPanelVisible(true);
				// The record id comes from the first row's ids at the slot, and the state from the
				// last row.
				count = (byte) GameState.getInstance().rows.size();
				int recordId = ((GameRecord) GameState.getInstance().rows.elementAt(0)).ids[BattleUi.getInstance().getSlotCount()];
				byte state = ((GameRecord) GameState.getInstance().rows.elementAt((byte) (count - 1))).state;
				NetworkSender.getInstance().sendItem(GameState.getInstance().npc.id, state, recordId, (byte) 1);
				break;
			case 100:
				StartScreen.getInstance().deleteSelectedSlot();
				SceneManager.getInstance().removeLayer(7);
				break;
			case 101:
				byte choice = (byte) GameState.getInstance().optionCount;
				int value1 = ((Item2) GameState.getInstance().scriptTable.get(new Integer(GameState.getInstance().activeMenu.getSelectedIndex()))).timestamp;
				byte selected = BattleUi.getInstance().priceInput.getSelectedIndex();
				// Marks the action finished before sending, then opens BattleUi screen 11.
				GameState.getInstance().finished = true;
				GameScreen2.getInstance().setPanelVisible(true);
				NetworkSender.getInstance().send(choice, (byte) 1, value1, selected);
				SceneManager.getInstance().removeLayer(7);
				BattleUi.getInstance().openScreen((byte) 11, "Đá quý");
				break;
			case 102:
				switch (this.eventArg) {
					case 0:
						SceneManager.getInstance().removeLayer(7);
						BattleScreen.getInstance().setPendingAction((byte) 7, (byte) 6, (byte) 0, (byte) 0, (byte) 0);
						break;
					case 1:
						if (BattleScreen.getInstance().autoMode == 1) {
							SceneManager.getInstance().removeLayer(7);
							BattleScreen.getInstance().setPendingAction((byte) 2, (byte) 0, (byte) 0, (byte) 0, (byte) 0);
							break;
						}
						SceneManager.getInstance().removeLayer(7);
						BattleScreen.getInstance().setPendingAction((byte) 4, (byte) 0, (byte) 0, (byte) 0, (byte) 0);
						break;
					case 2:
						NetworkSender.getInstance().sendOpenShop();
						NetworkSender.getInstance().sendConfirm();
						SceneManager.getInstance().removeLayer(7);
						break;
					case 3:
						// Sets pendingAccept and sends the close only if pendingReady was already
						// set. Both flags are then cleared together.
						GameState.pendingAccept = true;
						if (GameState.pendingAccept && GameState.pendingReady) {
							NetworkSender.getInstance().sendClose();
							GameState.pendingAccept = false;
							GameState.pendingReady = false;
						}
						SceneManager.getInstance().removeLayer(7);
						break;
					case 4:
						// Stage 1 opens a connection to the stored command coordinates before
						// closing. Stage 2 only closes. Any other stage leaves the prompt open.
						if (GameState.commandStage == 1) {
							byte kind = GameState.commandKind;
							ConnectionManager.getInstance().openConnection(GameState.commandX, GameState.commandY, GameState.commandZ, kind);
							NetworkSender.getInstance().sendClose();
							SceneManager.getInstance().removeLayer(7);
							break;
						}
						if (GameState.commandStage == 2) {
							NetworkSender.getInstance().sendClose();
							SceneManager.getInstance().removeLayer(7);
						}
						break;
					case 5:
						SceneManager.getInstance().removeLayer(9);
						SceneManager.getInstance().removeLayer(3);
						ObjectReader.getInstance().reset();
						SceneManager.getInstance().showLayer((byte) 4);
						ActionPanel.getInstance().open((byte) -18);
						SceneManager.getInstance().removeLayer(7);
						GameState.getInstance().inputText = null;
						break;
					case 6:
						GameScreen2.getInstance().setPanelVisible(true);
						ObjectReader.getInstance().pause();
						NetworkSender.getInstance().send((byte) 8, BattleScreen.getInstance().selectedId, GameMap.getInstance().phase, GameMap.getInstance().timer);
						ObjectReader.getInstance().resume();
						break;
					case 7:
						// previousShortcut is reset to -1 after sending, so a repeated confirm
						// sends nothing.
						if (BattleScreen.getInstance().previousShortcut >= 0) {
							GameScreen2.getInstance().setPanelVisible(true);
							ObjectReader.getInstance().pause();
							NetworkSender.getInstance().send((byte) 6, BattleScreen.getInstance().previousShortcut, GameMap.getInstance().phase, 0);
							ObjectReader.getInstance().resume();
							BattleScreen.getInstance().previousShortcut = -1;
						}
						break;
					case 8:
						NetworkSender.getInstance().sendSlot((byte) 1);
						SceneManager.getInstance().removeLayer(7);
						break;
					default:
						SceneManager.getInstance().removeLayer(7);
						break;
				}
				break;
			case 103:
				BattleUi.getInstance().selectItem(GameState.getInstance().scriptTable, GameState.getInstance().activeMenu.getSelectedIndex());
				byte selected1 = GameState.getInstance().activeMenu.getSelectedIndex();
				GameScreen2.getInstance().setPanelVisible(true);
				NetworkSender.getInstance().send(selected1, (byte) 0, 0, (byte) 0);
				SceneManager.getInstance().removeLayer(7);
				break;
			case 104:
				ResourceLoader.getInstance().release();
				CMidlet.getInstance().exitGame();
				break;
			case 109:
				byte subtype = 0;
				// flagTable is keyed by tab cursor index, and each inner table by bag index. A
				// missing tab shows a message instead of sending.
				if (GameState.getInstance().flagTable != null && GameState.getInstance().flagTable.containsKey(new Integer(BattleUi.getInstance().cursor.getSelectedIndex()))) {
					Hashtable hashtable = (Hashtable) GameState.getInstance().flagTable.get(new Integer(BattleUi.getInstance().cursor.getSelectedIndex()));
					int value1x = ((Item2) hashtable.get(new Integer(GameState.getInstance().activeMenu.getSelectedIndex()))).timestamp;
					subtype = ((Item2) hashtable.get(new Integer(GameState.getInstance().activeMenu.getSelectedIndex()))).subtype;
					GameScreen2.getInstance().setPanelVisible(true);
					NetworkSender.getInstance().sendEquip(value1x, (byte) GameState.getInstance().multiplier);
				} else {
					GameScreen2.getInstance().addMessage("Mục này đã được chấp nhận");
				}
				GameState.getInstance().multiplier = 1;
				SceneManager.getInstance().removeLayer(7);
				// The item's subtype chooses BattleUi's soft keys. It stays 0 when nothing was
				// found.
				if (subtype > 0) {
					BattleUi.getInstance().setSoftKeys(1, 4, 2);
				} else {
					BattleUi.getInstance().setSoftKeys(1, 22, 2);
				}
				break;
			case 110:
			case 120:
				BrowserLauncher.openUrl(CMidlet.getInstance(), GameConfig.sessionToken);
				CMidlet.getInstance().exitGame();
				break;
			case 112:
				GameState.getInstance();
				// Parses the second string of the pool entry. Byte.parseByte throws
				// NumberFormatException for text that is not a number from -128 to 127.
				byte parseByte = Byte.parseByte(((String[]) GameState.pool.elementAt(BattleUi.getInstance().getSlotCount()))[1]);
				GameScreen2.getInstance().setPanelVisible(true);
				NetworkSender.getInstance().send((byte) 1, parseByte);
				SceneManager.getInstance().removeLayer(7);
				break;
			case 113:
				BattleUi.getInstance().clearSelection();
				ActionPanel.getInstance().open((byte) -19);
				SceneManager.getInstance().removeLayer(7);
				break;
			case 114:
				// Buying (tab 2) sends the ware's cell and shop tab; selling, the bag cell and -1 minus its lower tab.
				NetworkSender.getInstance().sendSlotAction((short) (GameConfig.selectedTab == 2 ? GameState.getInstance().auxMenu : GameState.getInstance().activeMenu).getSelectedIndex(),
						(short) (GameConfig.selectedTab == 2 ? GameState.getInstance().tabBar.getSelectedIndex() : -1 - BattleUi.getInstance().cursor.getSelectedIndex()), (int) (byte) GameState.getInstance().multiplier);
				SceneManager.getInstance().removeLayer(7);
				BattleUi.getInstance().setSoftKeys(1, 4, 2);
				GameState.getInstance().multiplier = 1;
				break;
			case 115:
				SceneManager.getInstance().removeLayer(7);
				BattleScreen.getInstance().sendCommandWithArg((byte) -87, "Quản lý ảnh chụp màn hình");
				break;
			case 121:
				// Sends only when eventTable holds the selected name entry. It then clears
				// BattleUi's selected menu index and refreshes the selection.
				if (GameState.getInstance().eventTable != null && GameState.getInstance().eventTable.containsKey(new Integer(BattleUi.getInstance().nameInput.getSelectedIndex()))) {
					GameScreen2.getInstance().setPanelVisible(true);
					int value1x = ((Item2) GameState.getInstance().eventTable.get(new Integer(BattleUi.getInstance().nameInput.getSelectedIndex()))).timestamp;
					NetworkSender.getInstance().grant(BattleUi.getInstance().nameInput.getSelectedIndex(), value1x);
					BattleUi.getInstance().selectedMenuIndex = -1;
					BattleUi.getInstance().updateSelection();
				} else {
					GameScreen2.getInstance().addMessage("Mục này đã được chấp nhận");
				}
				SceneManager.getInstance().removeLayer(7);
				break;
			case 122:
				// Tab 1 works on the bag table, and other tabs on langTable through the effect
				// cursor. The entry is removed locally before the request is sent.
				if (BattleUi.getInstance().selectedTab == 1) {
					int value1x = ((Item2) GameState.getInstance().scriptTable.get(new Integer(GameState.getInstance().activeMenu.getSelectedIndex()))).timestamp;
					GameState.getInstance().scriptTable.remove(new Integer(GameState.getInstance().activeMenu.getSelectedIndex()));
					NetworkSender.getInstance().sendDrop((byte) 6, GameState.getInstance().activeMenu.getSelectedIndex(), value1x);
				} else {
					int value1x = ((Item2) GameState.getInstance().langTable.get(new Integer(BattleUi.getInstance().effect.getSelectedIndex()))).timestamp;
					GameState.getInstance().langTable.remove(new Integer(BattleUi.getInstance().effect.getSelectedIndex()));
					NetworkSender.getInstance().sendDrop((byte) 3, BattleUi.getInstance().effect.getSelectedIndex(), value1x);
				}
				// Reselects in langTable for BattleUi modes -35 and -72, and in scriptTable
				// otherwise.
				BattleUi.getInstance().selectItem((BattleUi.getInstance().mode == -35) || (BattleUi.getInstance().mode == -72) ? GameState.getInstance().langTable : GameState.getInstance().scriptTable,
						GameState.getInstance().activeMenu.getSelectedIndex());
				SceneManager.getInstance().removeLayer(7);
				break;
			case 123:
				// Events 123 to 126 share one pattern: read the selected bag item's timestamp,
				// remove the entry, send, and reselect. Event 127 sends without removing.
				int value1x = ((Item2) GameState.getInstance().scriptTable.get(new Integer(GameState.getInstance().activeMenu.getSelectedIndex()))).timestamp;
				GameState.getInstance().scriptTable.remove(new Integer(GameState.getInstance().activeMenu.getSelectedIndex()));
				NetworkSender.getInstance().send((byte) 4, GameState.getInstance().activeMenu.getSelectedIndex(), value1x);
				BattleUi.getInstance().selectItem(GameState.getInstance().scriptTable, GameState.getInstance().activeMenu.getSelectedIndex());
				SceneManager.getInstance().removeLayer(7);
				break;
			case 124:
				int value2 = ((Item2) GameState.getInstance().scriptTable.get(new Integer(GameState.getInstance().activeMenu.getSelectedIndex()))).timestamp;
				GameState.getInstance().scriptTable.remove(new Integer(GameState.getInstance().activeMenu.getSelectedIndex()));
				NetworkSender.getInstance().sendItem((byte) 2, GameState.getInstance().activeMenu.getSelectedIndex(), value2);
				BattleUi.getInstance().selectItem(GameState.getInstance().scriptTable, GameState.getInstance().activeMenu.getSelectedIndex());
				SceneManager.getInstance().removeLayer(7);
				break;
			case 125:
				int value2x = ((Item2) GameState.getInstance().scriptTable.get(new Integer(GameState.getInstance().activeMenu.getSelectedIndex()))).timestamp;
				GameState.getInstance().scriptTable.remove(new Integer(GameState.getInstance().activeMenu.getSelectedIndex()));
				NetworkSender.getInstance().sendCancelItem((byte) 4, GameState.getInstance().activeMenu.getSelectedIndex(), value2x);
				BattleUi.getInstance().selectItem(GameState.getInstance().scriptTable, GameState.getInstance().activeMenu.getSelectedIndex());
				SceneManager.getInstance().removeLayer(7);
				break;
			case 126:
				int value3 = ((Item2) GameState.getInstance().scriptTable.get(new Integer(GameState.getInstance().activeMenu.getSelectedIndex()))).timestamp;
				GameState.getInstance().scriptTable.remove(new Integer(GameState.getInstance().activeMenu.getSelectedIndex()));
				NetworkSender.getInstance().send((byte) 4, GameState.getInstance().activeMenu.getSelectedIndex(), value3, -1, (byte) 0);
				BattleUi.getInstance().selectItem(GameState.getInstance().scriptTable, GameState.getInstance().activeMenu.getSelectedIndex());
				SceneManager.getInstance().removeLayer(7);
				break;
			case 127:
				int value4 = ((Item2) GameState.getInstance().scriptTable.get(new Integer(GameState.getInstance().activeMenu.getSelectedIndex()))).timestamp;
				GameScreen2.getInstance().setPanelVisible(true);
				NetworkSender.getInstance().sendDrop((byte) 4, GameState.getInstance().activeMenu.getSelectedIndex(), value4);
				SceneManager.getInstance().removeLayer(7);
				break;
		}
	}

	/**
	 * Lays out the -3 list from GameState.pending, which must not be null. It always switches to
	 * list mode, event 8 and soft keys (0, 4, 7), so calling it also leaves any open detail view.
	 */
	public void refreshList() {
		this.popupWidth = 0;

		this.popupHeight = 0;

		short count = (short) GameState.getInstance().pending.size();

		// Each row reserves 52 pixels beyond its title. With chatLabelWidth 12, the minimum width
		// is 112, and a title 90 pixels wide widens the frame to 142.
		short minWidth = (short) (GameConfig.chatLabelWidth * 5 + 20 + 32);

		for (byte i = 0; i < count; i = (byte) (i + 1)) {
			String title = ((Item2) GameState.getInstance().pending.elementAt(i)).title;

			if (GameConfig.defaultFont.stringWidth(title) + 20 + 32 > this.popupWidth) {
				this.popupWidth = (short) (GameConfig.defaultFont.stringWidth(title) + 20 + 32);
			}
		}

		if (minWidth > this.popupWidth) {
			this.popupWidth = minWidth;
		}

		// The row pitch is fontHeight + 12, matching paint. For example, screenHeight 320 and
		// fontHeight 12 give 320 / 24 - 4 = 9 visible rows. Five items then give a height of 5 *
		// 24 + 16 = 136.
		this.visibleCount = (byte) (GameConfig.screenHeight / (GameConfig.fontHeight + 2 + 4 + 6) - 4);

		if (this.visibleCount > count) {
			this.popupHeight = (short) (count * (GameConfig.fontHeight + 2 + 4 + 6) + 16);
		} else {
			this.popupHeight = (short) (this.visibleCount * (GameConfig.fontHeight + 2 + 4 + 6) + 16);
		}

		this.descLines = TextUtil.wrapText("Phân bổ vật phẩm", GameConfig.slotIndex * 16 - GameConfig.chatLabelWidth * 2);

		// Updates the shared itemCount that paint, drawDetail and resetScroll use. Screen height
		// 320 and font height 12 give (320 - 58) / 2 = 131.
		GameConfig.itemCount = (short) ((GameConfig.screenHeight - (GameConfig.fontHeight * 2 + 34)) / 2);

		// The highlight block matches the width and height that paint's drawRGB call uses.
		GameState.getInstance().counts = GraphicsUtil.createFilledArray(this.popupWidth - 28, GameConfig.fontHeight + 8, 1144385017);

		this.panelMode = -3;

		this.eventCode = 8;

		setSoftKeys(0, 4, 7);
	}

	/**
	 * Returns true when the list became empty. In that case removeLayer(7) is called, pending and
	 * counts become null, and a unit of kind 5 triggers event 6.
	 */
	public boolean removeItem(short index) {
		GameState.getInstance().pending.removeElementAt(index);

		if (GameState.getInstance().pending.isEmpty()) {
			SceneManager.getInstance().removeLayer(7);

			GameState.getInstance().pending = null;

			GameState.getInstance().counts = null;

			if (BattleUnit.instance.kind == 5) {
				BattleScreen.getInstance().handleEvent((byte) 6);
			}
			return true;
		}

		short size = (short) GameState.getInstance().pending.size();

		// Pulls the selection back onto the shortened list. With 10 items left, scrollTop 2 and
		// cursorRow 8 point past the end, so scrollTop drops to 1 and the selection becomes index
		// 9.
		if (this.cursorRow + this.scrollTop > size - 1) {
			if (this.scrollTop > 0) {
				this.scrollTop = (byte) (this.scrollTop - 1);
			} else if (this.cursorRow > 0) {
				this.cursorRow = (byte) (this.cursorRow - 1);
			}
		}

		refreshList();
		// The window may not start past size - visibleCount; the selected entry stays selected.
		short maxOffset = (short) Math.max(0, size - this.visibleCount);
		if (this.scrollTop > maxOffset) {
			// For example, 5 items, 9 rows, scrollTop 1 and cursorRow 2 give maxOffset 0, so
			// cursorRow becomes 3 and still marks index 3.
			this.cursorRow = (byte) (this.cursorRow + this.scrollTop - maxOffset);
			this.scrollTop = (byte) maxOffset;
		}
		return false;
	}

	/**
	 * Touch dispatch for modes other than 2 and 3. The bottom corners come first, then the event's
	 * own tap areas.
	 */
	private void handleInput() {
		short sx, sy;

		if (GameScreen2.getInstance().tappedBottomLeft()) {
			executeAction();
		} else if (GameScreen2.getInstance().tappedBottomRight()) {
			applyAction();
		} else if (this.popup == null) {
			switch (this.eventCode) {
				case 8:
					sx = (short) ((GameConfig.screenWidth - this.popupWidth) / 2 + 8);
					sy = (short) ((GameConfig.screenHeight - this.popupHeight) / 2 + 8);
					if (GameScreen2.getInstance().consumeTap(sx, sy, this.popupWidth, this.popupHeight - 16)) {
						// The row follows the tap's distance from the list top on the fontHeight +
						// 12 pitch: sy 100, tapY 150 and fontHeight 12 select row 2.
						this.cursorRow = (byte) ((GameScreen2.getInstance().tapY - sy) / (GameConfig.fontHeight + 12));
					}
					break;
				case 9:
					if (this.popup == null)

						handleTouch();

					break;
				default:
					handleTouchSelect();
					break;
			}
		} else {
			// With a popup open, the skill detail also accepts taps on cells, and every event then
			// checks the bottom slot strip.
			if (this.eventCode == 3) {
				byte touched = BattleScreen.getInstance().findTouchedCell();
				if (touched != -1) {
					showItemDetail(touched);
				}
			}
			handleTouchSelect();
		}
	}

	/**
	 * A null text leaves popup as it was. The popup takes its layout from the current cursorRow
	 * and panelMode.
	 */
	private void showText(String text) {
		if (text == null)
			return;
		this.popup = new PopupMenu();
		this.popup.layoutText(text, -1, (short) this.cursorRow, this.panelMode, (byte) 1, -1);
	}

	private void showListPopup(byte eventCode, Vector list, String title, boolean flag) {
		this.popup = new PopupMenu();
		this.popup.initList(eventCode, list, title, this.panelMode, flag);
	}

	public void showTextPopup(String text, int width, int height, byte align) {
		this.popup = new PopupMenu();
		// Widths of 1000000000 or more are clamped to 999999999 before layout.
		if (width >= 1000000000) {
			width = 999999999;
		}
		this.popup.initMessage(text, width, this.panelMode, height, (short) align);
		// Soft keys (1, 0, 2) apply to every popup shown through this method.
		setSoftKeys(1, 0, 2);
	}

	private void handleSelect() {
		if (MenuScreen2.getInstance() != null) {
			return;
		}

		// Only the revive prompt (event 6) and the -3 list take slot keys. Key 1 cycles the
		// sub-mode.
		if (this.eventCode == 6 || this.panelMode == -3) {
			if (GameScreen2.getInstance().wasPressed(1)) {
				BattleScreen.getInstance().cycleSubMode();
			} else {
				byte key = GameScreen2.getInstance().pressedSlotIndex();
				if (key == -1)
					return;
				// Each side has 13 cells, so defaultSide 1 and key 3 give cell 16. A slot is
				// activated only when its column 4 is 1 and its column 0 is 5 or 9.
				byte cell = (byte) (BattleScreen.getInstance().defaultSide * 13 + key);
				if (GameState.getInstance().gridValues[cell][4] == 1
						&& (GameState.getInstance().gridValues[cell][0] == 5 || GameState.getInstance().gridValues[cell][0] == 9)) {
					BattleScreen.getInstance().activateSlot((int) key);
				}
			}
		}
	}

	private void handleTouchSelect() {
		// The right button, 22 pixels tall, cycles the sub-mode. The strip beside it holds 9 slots
		// of cols + extraCols pixels each.
		if (GameScreen2.getInstance().consumeTap(GameConfig.screenWidth - BattleScreen.getInstance().labelX - 22,
				GameConfig.screenHeight - BattleScreen.getInstance().bottomMargin + BattleScreen.getInstance().colOffset,
				BattleScreen.getInstance().cols, 22)) {
			BattleScreen.getInstance().cycleSubMode();
		} else if (GameScreen2.getInstance().consumeTap(BattleScreen.getInstance().labelX,
				GameConfig.screenHeight - BattleScreen.getInstance().bottomMargin + BattleScreen.getInstance().colOffset,
				9 * (BattleScreen.getInstance().cols + BattleScreen.getInstance().extraCols), 22)) {
			// With labelX 10, cols 20 and extraCols 4, a tap at x 70 gives (70 - 10) / 24 = slot
			// 2, which slotMap translates into a key.
			byte index = (byte) ((GameScreen2.getInstance().tapX - BattleScreen.getInstance().labelX)
					/ (BattleScreen.getInstance().cols + BattleScreen.getInstance().extraCols));
			byte cell = (byte) (BattleScreen.getInstance().defaultSide * 13 + GameScreen2.getInstance().slotMap[index]);
			if (GameState.getInstance().gridValues[cell][4] == 1
					&& (GameState.getInstance().gridValues[cell][0] == 5 || GameState.getInstance().gridValues[cell][0] == 9)) {
				BattleScreen.getInstance().activateSlot((int) GameScreen2.getInstance().slotMap[index]);
			}
		}
	}

	private void drawItemRow(Graphics graphics, Item2 record, short x, short y, byte align) {
		// Rows whose icon has not loaded yet are skipped entirely, including the title and the
		// bar.
		Image image = BattleScreen.getInstance().getImage(record.code);
		if (image != null) {
			BattleScreen.getInstance().drawImageCentered(graphics, image, x, y, align);

			// The bar fills seed / version of the full width, which is the title width plus 20.
			// Seed 50, version 100 and a title 80 pixels wide give 50 of 100 pixels.
			int width = record.seed * (GameConfig.defaultFont.stringWidth(record.title) + 20) / record.version;

			BattleScreen.getInstance().drawProgressBar(graphics, x, y + GameConfig.fontHeight + 2, width,
					GameConfig.defaultFont.stringWidth(record.title) + 20);

			graphics.setColor(record.price);

			graphics.drawString(record.title, x + 20, y, align);
		}
	}

	public static void cinitclone() {
	}

	/**
	 * Unlike release, this drops only the instance and leaves the countdown statics unchanged.
	 */
	public static void clears() {
		instance = null;
	}
}
