/*
 * Lays out a grid of 22-pixel cells with a 2-pixel gap, fits the column count to the available
 * width, and tracks a cursor plus a vertical scroll offset over the rows of items. The draw method
 * paints either Sprite2 or UnitData entries from a Hashtable keyed by Integer index, and
 * showItemInfo builds the tooltip text shown next to the cursor cell. Touch handlers map taps to
 * cells and to a scroll bar, then call refresh so the tooltip follows the cursor. A second mode,
 * paint and showSlotInfo, draws a fixed 2×6 slot layout from the byte blob of a cityTable entry.
 * Focus changes also reset the shared GameState tooltip and the six timerValues slots.
 */
package app.game;

import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public class ItemGrid
{

	public int originX;
	public int originY;
	public int width;
	public int height;

	private int itemCount;
	/**
	 * Starts at 8; setCount can lower it but never raises it.
	 */
	private int columns = 8;
	private int gridPixelWidth;
	private int rows;
	/**
	 * Number of item rows, itemCount divided by columns and rounded up, not a count of screens.
	 */
	private int pages;

	private byte scrollRow;
	/**
	 * Cursor row relative to the first visible row; the absolute row is cursorRow + scrollRow.
	 */
	private byte cursorRow;
	private byte cursorCol;

	private boolean focused;

	private Hashtable items;
	private ProgressBar scrollBar;

	public ItemGrid(int originX, int originY, int width, int height, int itemCount, boolean focused) {
		this.originX = originX;
		this.originY = originY;
		this.width = width;
		this.height = height;

		// setCount runs before centring so the centring uses the fitted column count.
		setCount(itemCount);

		int gridWidth = 24 * columns - 2;
		// Centres the grid horizontally; with width 150 and 6 columns, the grid is 142 pixels wide
		// and originX moves right by 4.
		this.originX += this.width - gridWidth >> 1;
		setFocused(focused);
		scrollBar = new ProgressBar();
	}

	/**
	 * Returns early when the count is unchanged, so calling with 0 on a new grid leaves rows and
	 * pages at 0. Example: width 150, 20 items, 8 columns gives 190 pixels and 40 of overflow;
	 * 40/24 removes one column, the remainder 16 removes another, leaving 6 columns (142 pixels)
	 * and 4 item rows.
	 */
	public void setCount(int itemCount) {
		if (this.itemCount == itemCount) {
			return;
		}
		this.itemCount = itemCount;
		if (itemCount > 0 && itemCount < columns) {
			columns = itemCount;
		}
		gridPixelWidth = 24 * columns - 2;

		if (gridPixelWidth > width) {
			// from here on gridPixelWidth holds the overflow beyond the available width
			gridPixelWidth -= width;
			columns -= gridPixelWidth / 24;
			if (gridPixelWidth % 24 != 0) {
				columns--;
			}
		}

		pages = this.itemCount / columns;
		if (this.itemCount % columns != 0) {
			pages++;
		}

		// Visible rows come from height alone, 22 pixels per row.
		rows = height / 22;
	}

	/**
	 * Stores the table so refresh and the cursor checks can use it later; cells past itemCount are
	 * not drawn.
	 */
	public void draw(Hashtable items) {
		this.items = items;

		int stride = 2;
		// Only the visible window of rows is drawn, starting at the scroll offset.
		for (int i = scrollRow; i < rows + scrollRow; i++) {
			int c = 0;
			while (c < columns) {
				int idx = indexOf(i, c);
				if (idx >= itemCount) {
					break;
				}
				int cellW = 22;
				int cellH = 22;
				int cellX = originX + c * (cellW + stride);
				// Subtracting the scroll offset puts the first visible row at originY.
				int cellY = originY + i * (cellH + stride) - scrollRow * (cellH + stride);
				GraphicsUtil.drawRoundedFrame(cellX, cellY, cellW, cellH, Drawable.tabColors, true);
				if (items != null) {
					if (items.containsKey(new Integer(idx))) {
						int[] rc = toRowCol(idx);
						int glyphW = 16;
						int glyphH = 16;
						int glyphX = originX + rc[1] * (cellW + stride) + (cellW - glyphW >> 1);
						int glyphY = originY + rc[0] * (cellH + stride) + (cellH - glyphH >> 1) - scrollRow * (cellH + stride);
						// Chat kind -81 with accessState 0 means the table holds Sprite2 values;
						// otherwise it holds UnitData.
						if (ChatManager.getInstance().getKind() == -81 && ChatManager.accessState == 0) {
							Sprite2 drawer = (Sprite2) items.get(new Integer(idx));
							ImageLoader.getInstance().drawSprite(GameScreen2.currentGraphics, drawer.hp, (short) 0,
									glyphX, glyphY);
						} else {
							UnitData data = (UnitData) items.get(new Integer(idx));
							int element = data.element;
							// Element 1 gets a white border; a negative element keeps the plain
							// frame; any other element indexes rarityColors.
							if (element >= 0) {
								int rarity = element == 1 ? 0xffffff : GameConfig.rarityColors[element];
								GraphicsUtil.drawRoundedFrame(cellX, cellY, cellW, cellH,
										new int[] { 0xad7f52, rarity, rarity }, true);
							}
							ImageLoader.getInstance().drawSprite(GameScreen2.currentGraphics, data.flags,
									data.cost, glyphX, glyphY);
						}
					} else {
						GraphicsUtil.drawRoundedFrame(cellX, cellY, cellW, cellH, Drawable.tabColors, true);
					}
				} else {
					GraphicsUtil.drawRoundedFrame(cellX, cellY, cellW, cellH, Drawable.tabColors, true);
				}
				c++;
			}
		}
		int frameW = 22;
		int frameH = 22;
		// The cursor frame uses the visible-relative row, so it needs no scroll correction.
		int frameX = originX + cursorCol * (frameW + stride);
		int frameY = originY + cursorRow * (frameH + stride);
		if (isFocused()) {
			UiRenderer.getInstance().drawChooseFrame(GameScreen2.currentGraphics, frameX, frameY, frameW, frameH);
			if (this.items != null && this.items.containsKey(new Integer(getCurrentIndex()))) {
				if (tooltipText != null) {
					GameState.resourceCache.setActive(true);
				} else {
					GameState.resourceCache.setActive(false);
				}
			} else {
				GameState.resourceCache.setActive(false);
			}
		}
		// The bar sits right of the last column and receives visible rows, total item rows and the
		// absolute cursor row.
		scrollBar.update(GameScreen2.currentGraphics, getX() + getColumns() * (frameW + stride)
				+ (ScrollList.barWidth >> 1), originY - 4, originY + rows * 22 + 6, rows, pages, cursorRow + scrollRow,
				false);
	}

	/**
	 * Moves the cursor up inside the window, and scrolls the window by one row only once the
	 * cursor is on the top visible row.
	 */
	public void scrollUp() {
		if (isFocused()) {
			if (cursorRow > 0) {
				cursorRow--;
			} else if (scrollRow != 0) {
				scrollRow--;
			}

			refresh();
		}
	}

	/**
	 * The cursor stops at the last visible row or the last item row, whichever comes first; after
	 * that the window scrolls while further item rows exist.
	 */
	public void scrollDown() {
		if (isFocused()) {
			if (cursorRow < rows - 1) {
				if (cursorRow < pages - 1) {
					cursorRow++;
				}
			} else if (getAbsoluteRow() < pages - 1) {
				scrollRow++;
			}

			refresh();
		}
	}

	/**
	 * Moves the cursor one column left, stopping at column 0.
	 */
	public void handleTouch() {
		if (isFocused() && cursorCol > 0) {
			cursorCol--;
			refresh();
		}
	}

	public void moveRight() {
		// Advances only while a later item exists.
		if (isFocused() && getCurrentIndex() < itemCount - 1) {
			// The column never wraps to the next row, so on the last column the call only
			// refreshes the tooltip.
			if (cursorCol < columns - 1) {
				cursorCol++;
			}

			refresh();
		}
	}

	/**
	 * Set only when a tap lands on the cell that was already under the cursor of a focused grid.
	 */
	boolean selected = false;

	public boolean isSelected() {
		return selected;
	}

	int lastIndex;
	boolean wasFocused = false;

	/**
	 * Remembers the focused index before testing the tap so a repeated tap on the same cell can
	 * mark it selected.
	 */
	public void updateFromInput() {
		GameScreen2.getInstance().tapPending = true;
		if (isFocused()) {
			lastIndex = getCurrentIndex();
			wasFocused = true;
		} else {
			wasFocused = false;
			selected = false;
		}
		if (GameScreen2.getInstance().consumeTapInside(originX, originY, getGridWidth(), getGridHeight())) {
			// Dividing by 24 (cell plus gap) turns tap offsets into a visible row and column;
			// tapping 50 pixels right of originX gives column 2.
			byte touchRow = (byte) ((GameScreen2.getInstance().tapY - originY) / 24);
			byte touchCol = (byte) ((GameScreen2.getInstance().tapX - originX) / 24);
			// The tap must fall inside the visible rows, the fitted columns and the item-row
			// count, or it is ignored.
			if (touchRow < rows && touchCol < getColumns() && touchRow < pages) {
				setFocused(true);
				cursorRow = touchRow;
				cursorCol = touchCol;
				if (wasFocused && lastIndex == getCurrentIndex()) {
					selected = true;
				} else {
					selected = false;
				}
				refresh();
				return;
			}
		} else {
			wasFocused = false;
			selected = false;
		}

		// The bar's box is split into an upper half that scrolls up and a lower half that scrolls
		// down, each widened by barPadding and three bar widths across.
		if (scrollBar.visible) {
			GameScreen2.getInstance().tapPending = true;
			byte barPad = ScrollList.barWidth;
			byte barInset = ScrollList.barPadding;
			short barX = scrollBar.barX;
			short barTop = scrollBar.barY;
			int barHeight = scrollBar.barRight - scrollBar.barY;
			int hitW = barPad * 3;
			// Releases are tested before taps, so one gesture triggers at most one scroll step per
			// call.
			if (GameScreen2.getInstance().consumeReleaseInBox(
					barX - barPad, barTop - barInset, hitW, (barHeight >> 1) + barInset)) {
				scrollUp();
			} else if (GameScreen2.getInstance().consumeReleaseInBox(
					barX - barPad, barTop + (barHeight >> 1) - barInset, hitW, (barHeight >> 1) + barInset)) {
				scrollDown();
			} else if (GameScreen2.getInstance().consumeTapInside(
					barX - barPad, barTop - barInset, hitW, (barHeight >> 1) + barInset)) {
				scrollUp();
			} else if (GameScreen2.getInstance().consumeTapInside(
					barX - barPad, barTop + (barHeight >> 1) - barInset, hitW, (barHeight >> 1) + barInset)) {
				scrollDown();
			}
		}
	}

	public byte getAbsoluteRow() {
		return (byte) (cursorRow + scrollRow);
	}

	public byte getCursorCol() {
		return cursorCol;
	}

	/**
	 * Example: 6 columns, scroll offset 1, cursor row 0, column 2 gives index 8.
	 */
	public byte getCurrentIndex() {
		return (byte) indexOf(getAbsoluteRow(), cursorCol);
	}

	private int indexOf(int row, int col) {
		return row * columns + col;
	}

	private int[] toRowCol(int idx) {
		return new int[] { idx / columns, idx % columns };
	}

	public byte getPageCount() {
		return (byte) pages;
	}

	public byte getColumns() {
		return (byte) columns;
	}

	public int getX() {
		return originX;
	}

	public int getY() {
		return originY;
	}

	/**
	 * Returns the larger of the stored pixel width and the available width; after an overflow in
	 * setCount the field holds only the overflow, so width is returned.
	 */
	public int getGridWidth() {
		if (gridPixelWidth < width) {
			return width;
		}
		return gridPixelWidth;
	}

	/**
	 * The last row has no trailing gap, hence the minus 2.
	 */
	public int getGridHeight() {
		return rows * 24 - 2;
	}

	/**
	 * Losing focus returns cursor and scroll to the top-left, hides the shared tooltip and zeroes
	 * the six timerValues; gaining focus rebuilds the tooltip.
	 */
	public void setFocused(boolean focused) {
		this.focused = focused;
		if (!focused) {
			scrollRow = 0;
			cursorRow = 0;
			cursorCol = 0;
		}
		if (focused) {
			refresh();
		} else {
			GameState.resourceCache.setActive(false);
			if (GameState.timerValues != null) {
				GameState.timerValues[0] = 0;
				GameState.timerValues[1] = 0;
				GameState.timerValues[2] = 0;
				GameState.timerValues[3] = 0;
				GameState.timerValues[4] = 0;
				GameState.timerValues[5] = 0;
			}
		}
	}

	/**
	 * Splits a linear index into row and column without touching scrollRow; index 8 with 6 columns
	 * gives row 1, column 2 relative to the current window.
	 */
	public void setCursor(byte cursor, boolean focused) {
		this.focused = focused;
		cursorCol = (byte) (cursor % columns);
		cursorRow = (byte) (cursor / columns);

		if (focused) {
			refresh();
		}
	}

	public boolean isFocused() {
		return focused;
	}

	/**
	 * True when the given table has an entry at the absolute cursor index.
	 */
	public boolean hasItemAt(Hashtable items) {
		int idx;
		int spare = 0;

		if (items != null && items.containsKey(new Integer(idx = indexOf(getAbsoluteRow(), getCursorCol())))) {
			spare = 1;
		}
		return spare != 0;
	}

	public void refresh() {
		showItemInfo(items);
	}

	/**
	 * Last tooltip lines built; draw and paint use null here to keep the tooltip hidden.
	 */
	String[] tooltipText;
	private Vector _vt = new Vector(1, 1);

	/**
	 * Hides the tooltip first, then rebuilds it for the entry under the cursor and shows it at the
	 * cell's bottom-right corner.
	 */
	public void showItemInfo(Hashtable items) {
		int selY;
		int selX;
		GameState.resourceCache.setActive(false);
		// Sprite2 mode shows only the label and a level line from the group field.
		if (ChatManager.getInstance().getKind() == -81 && ChatManager.accessState == 0) {
			if (items != null && items.containsKey(new Integer(getCurrentIndex()))) {
				Sprite2 item = (Sprite2) items.get(new Integer(getCurrentIndex()));
				_vt.removeAllElements();
				_vt.addElement(item.label);
				_vt.addElement("Cấp độ hiện tại:" + item.group + "Cấp độ");

				int w = 22;
				int h = 22;
				selX = originX + cursorCol * (w + 2);
				selY = originY + cursorRow * (h + 2);
				if (_vt != null && _vt.size() != 0) {
					tooltipText = new String[_vt.size()];
					for (int i = 0; i < tooltipText.length; i++) {
						tooltipText[i] = _vt.elementAt(i).toString();
					}
					GameState.resourceCache.showLines(tooltipText, (short) (selX + w), (short) (selY + h));
					GameState.resourceCache.setActive(true);
				}
			}

		} else {
			if (items != null && items.containsKey(new Integer(getCurrentIndex()))) {
				int stepEffect1;
				UnitData item;
				UnitData oldData;
				int str = 0;
				int mag = 0;
				int hp = 0;
				int def = 0;
				int crit = 0;
				int eva = 0;
				int spd = 0;
				int cap = 0;
				int born = 0;
				int res = 0;
				item = (UnitData) items.get(new Integer(getCurrentIndex()));
				// For the listed chat kinds, and only when serverTable exists, stats are shown as
				// differences from the serverTable entry keyed by the item's job; without that
				// entry the raw values are used.
				if (GameState.getInstance().serverTable != null
						&& (ChatManager.getInstance().getKind() == 39 || ChatManager.getInstance().getKind() == 38
								|| ChatManager.getInstance().getKind() == 37 || ChatManager.getInstance().getKind() == 36
								|| ChatManager.getInstance().getKind() == 10
								|| ChatManager.getInstance().getKind() == -127
								|| ChatManager.getInstance().getKind() == -81)) {
					// get returns null when the key is absent; oldData is used only inside the
					// containsKey branch.
					oldData = (UnitData) GameState.getInstance().serverTable.get(new Integer(item.job));
					if (GameState.getInstance().serverTable.containsKey(new Integer(item.job))) {
						mag = BattleHud.getInstance().getStatValue((byte) 25, item.tags,
								item.stats)
								- BattleHud.getInstance().getStatValue((byte) 25, oldData.tags, oldData.stats);
						str = BattleHud.getInstance().getStatValue((byte) 26, item.tags,
								item.stats)
								- BattleHud.getInstance().getStatValue((byte) 26, oldData.tags, oldData.stats);
						hp = BattleHud.getInstance().getStatValue((byte) 13, item.tags,
								item.stats)
								- BattleHud.getInstance().getStatValue((byte) 13, oldData.tags, oldData.stats);
						def = BattleHud.getInstance().getStatValue((byte) 19, item.tags,
								item.stats)
								- BattleHud.getInstance().getStatValue((byte) 19, oldData.tags, oldData.stats);

						int stepEffect0 = BattleHud.getInstance().getStatValue(
								(byte) 9, item.tags, item.stats)
								- BattleHud.getInstance().getStatValue((byte) 9, oldData.tags, oldData.stats);

						stepEffect1 = BattleHud.getInstance().getStatValue(
								(byte) 11, item.tags, item.stats)
								- BattleHud.getInstance().getStatValue((byte) 11, oldData.tags,
										oldData.stats);
						int stepEffect2 = BattleHud.getInstance().getStatValue(
								(byte) 7, item.tags, item.stats)
								- BattleHud.getInstance().getStatValue((byte) 7, oldData.tags, oldData.stats);
						int stepEffect3 = BattleHud.getInstance().getStatValue(
								(byte) 8, item.tags, item.stats)
								- BattleHud.getInstance().getStatValue((byte) 8, oldData.tags, oldData.stats);
						int stepEffect4 = BattleHud.getInstance().getStatValue(
								(byte) 10, item.tags, item.stats)
								- BattleHud.getInstance().getStatValue((byte) 10, oldData.tags, oldData.stats);
						int stepEffect5 = BattleHud.getInstance().getStatValue(
								(byte) 12, item.tags, item.stats)
								- BattleHud.getInstance().getStatValue((byte) 12, oldData.tags, oldData.stats);

						// Six of the ten stats (ids 9, 11, 7, 8, 10, 12) go into timerValues in
						// this order; the other four feed the tooltip lines.
						res = stepEffect0;
						born = stepEffect1;
						spd = stepEffect2;
						cap = stepEffect3;
						eva = stepEffect4;
						crit = stepEffect5;

					} else {
						mag = BattleHud.getInstance().getStatValue((byte) 25, item.tags,
								item.stats);
						str = BattleHud.getInstance().getStatValue((byte) 26, item.tags,
								item.stats);
						hp = BattleHud.getInstance().getStatValue((byte) 13, item.tags,
								item.stats);
						def = BattleHud.getInstance().getStatValue((byte) 19, item.tags,
								item.stats);
						res = BattleHud.getInstance().getStatValue((byte) 9, item.tags,
								item.stats);
						born = BattleHud.getInstance().getStatValue((byte) 11, item.tags,
								item.stats);
						spd = BattleHud.getInstance().getStatValue((byte) 7, item.tags,
								item.stats);
						cap = BattleHud.getInstance().getStatValue((byte) 8, item.tags,
								item.stats);
						eva = BattleHud.getInstance().getStatValue((byte) 10, item.tags,
								item.stats);
						crit = BattleHud.getInstance().getStatValue((byte) 12, item.tags,
								item.stats);
					}
					GameState.timerValues[0] = res;
					GameState.timerValues[1] = born;
					GameState.timerValues[2] = spd;
					GameState.timerValues[3] = cap;
					GameState.timerValues[4] = eva;
					GameState.timerValues[5] = crit;
				}

				_vt.removeAllElements();
				_vt.addElement(item.author);
				// A non-negative element picks the tooltip colour from rarityColors; a negative
				// one clears it.
				if (item.element >= 0) {
					GameState.resourceCache.setActive(true, GameConfig.rarityColors[item.element]);
				}
				else
					GameState.resourceCache.setActive(false, 0);

				// parentId takes priority; seed is shown only when parentId is not positive.
				if (item.parentId > 0)
				{
					_vt.addElement("Giá:" + item.parentId);
				}
				else if (item.seed > 0)
				{
					_vt.addElement("Giá:" + item.seed);
				}
				// Zero stats are skipped; a positive value gets an explicit plus sign, so 5 shows
				// as +5 and -3 stays -3.
				if (str != 0) {
					_vt.addElement("Giới hạn tấn công" + (str > 0 ? "+" + str : "" + str));
				}
				if (mag != 0) {
					_vt.addElement("Giới hạn tấn công thấp hơn" + (mag > 0 ? "+" + mag : "" + mag));
				}
				if (hp != 0) {
					_vt.addElement("Giá trị sức khỏe" + (hp > 0 ? "+" + hp : "" + hp));
				}
				if (def != 0) {
					_vt.addElement("Phòng thủ vật lý" + (def > 0 ? "+" + def : "" + def));
				}

				if (item.hp > 0) {
					_vt.addElement("Yêu cầu trình độ:" + item.hp + "Cấp độ");
				}

				int w = 22;
				int h = 22;
				// Anchor point is the bottom-right corner of the cursor cell in visible
				// coordinates.
				selX = originX + cursorCol * (w + 2);
				selY = originY + cursorRow * (h + 2);
				if (_vt != null && _vt.size() != 0) {
					tooltipText = new String[_vt.size()];
					for (int i = 0; i < tooltipText.length; i++) {
						tooltipText[i] = _vt.elementAt(i).toString();
					}
					GameState.resourceCache.showLines(tooltipText, (short) (selX + w), (short) (selY + h));
					GameState.resourceCache.setActive(true);
				}
			} else {
				// No entry under the cursor clears all six stat slots and hides the tooltip.
				GameState.timerValues[0] = 0;
				GameState.timerValues[1] = 0;
				GameState.timerValues[2] = 0;
				GameState.timerValues[3] = 0;
				GameState.timerValues[4] = 0;
				GameState.timerValues[5] = 0;
				GameState.resourceCache.setActive(false);
			}
		}
	}

	/**
	 * Draws the 2×6 slot layout for the cityTable entry keyed by levelCap, then the optional
	 * marker and the cursor frame.
	 */
	public void paint(Graphics g) {
		this.items = GameState.getInstance().cityTable;
		int frameW = 22;
		int frameH = 22;
		int stride = 2;
		int x = 0;
		int y = 0;
		int row, col;
		int ROWS = 2;
		int COLMS = 6;

		if (items.containsKey(new Integer(GameState.getInstance().levelCap))) {
			byte[] blob;
			UnitData data = (UnitData) items.get(new Integer(GameState.getInstance().levelCap));
			if (data.blob != null) {
				blob = data.blob;
			} else {
				// Without a blob every slot code is 0, so every cell draws frame 0.
				blob = new byte[COLMS * ROWS];
			}
			for (row = 0; row < ROWS; row++) {
				for (col = 0; col < COLMS; col++) {
					int posX = originX + col * (frameW + stride);
					// The whole layout is shifted up by sharedIndex font heights.
					int posY = originY + row * (frameH + stride) - sharedIndex * GameConfig.fontHeight;
					// Codes 2, 3 and 4 first draw frame 1 as a backdrop; code 4 then draws the
					// second image, and every other code draws the frame matching its own value.
					if (blob[COLMS * row + col] == 2 || blob[COLMS * row + col] == 3
							|| blob[COLMS * row + col] == 4) {
						ChatManager.getInstance().images[0].drawFrame(g, 1, 0, posX, posY);
					}

					if (blob[COLMS * row + col] == 4) {
						ChatManager.getInstance().images[1].draw(g, posX, posY);
					}
					else {
						ChatManager.getInstance().images[0].drawFrame(g, blob[COLMS * row + col], 0, posX, posY);
					}

				}
			}

		}

		// In this mode cells are positioned by their centre, so the frame is pulled back by half a
		// cell.
		int frameX = originX + cursorCol * (frameW + stride) - (frameW >> 1);
		int frameY = originY + cursorRow * (frameH + stride) - (frameH >> 1);

		int fey = ChatManager.getInstance().cellSize;
		if (ChatManager.ownerFlag == 1
				&& GameState.getInstance().isRegistered) {
			ChatManager.getInstance().images[2].draw(g, frameX + (fey >> 1), frameY + (fey >> 1));
		}

		if (isFocused()) {
			UiRenderer.getInstance().drawChooseFrame(g, frameX, frameY, frameW, frameH);
			if (tooltipText != null) {
				GameState.resourceCache.setActive(true);
			}
			else
			{
				GameState.resourceCache.setActive(false);
			}
		}

	}

	/**
	 * Clears the tooltip, then picks one optionLabels entry from the slot code under the cursor; a
	 * missing blob counts as code 0.
	 */
	public void showSlotInfo() {
		GameState.resourceCache.setActive(false);
		tooltipText = null;
		int w, h, x, y;
		this.items = GameState.getInstance().cityTable;
		if (items.containsKey(new Integer(GameState.getInstance().levelCap))) {
			byte[] extraData = ((UnitData) items.get(new Integer(GameState.getInstance().levelCap))).blob;
			_vt.removeAllElements();

			if (extraData == null || extraData[getCurrentIndex()] == 0) {
				_vt.addElement(Drawable.optionLabels[0]);
			} else if (extraData[getCurrentIndex()] == 1) {
				_vt.addElement(Drawable.optionLabels[1]);
			} else if (extraData[getCurrentIndex()] == 2) {
				_vt.addElement(Drawable.optionLabels[2]);
			} else if (extraData[getCurrentIndex()] == 3) {
				_vt.addElement(Drawable.optionLabels[3]);
			} else if (extraData[getCurrentIndex()] == 4) {
				// Codes above 4 add no line, so no tooltip is shown and tooltipText stays null.
				_vt.addElement(Drawable.optionLabels[4]);
			}
			w = 22;
			h = 22;
			// Uses the same half-cell shift as paint so the tooltip lines up with the drawn slot.
			x = originX + cursorCol * (w + 2) - (w >> 1);
			y = originY + cursorRow * (h + 2) - (h >> 1);
			if (_vt != null && _vt.size() != 0) {
				tooltipText = new String[_vt.size()];
				for (int i = 0; i < tooltipText.length; i++) {
					tooltipText[i] = _vt.elementAt(i).toString();
				}
				GameState.resourceCache.showLines(tooltipText, (short) (x + w), (short) (y + h));
				GameState.resourceCache.setActive(true);
			}
		}
	}

	/**
	 * Shared by every grid; paint multiplies it by font height for its vertical offset, and clears
	 * resets it.
	 */
	public static byte sharedIndex;

	/**
	 * Touch handling for the slot layout: the hit box starts half a cell up and left, and a hit
	 * only moves the cursor, without refreshing the tooltip or changing selected.
	 */
	public void handleDrag() {
		GameScreen2.getInstance().tapPending = true;
		int cellSize = ChatManager.getInstance().cellSize;

		if (GameScreen2.getInstance().consumeTapInside(originX - (cellSize >> 1), originY - (cellSize >> 1),
				(this.width - 8), (this.height - 3))) {
			// Rows are measured in 26-pixel steps and columns in 25-pixel steps here, not the 24
			// used by updateFromInput.
			byte touchRow = (byte) ((GameScreen2.getInstance().tapY - (originY - (cellSize >> 1))) / 26);
			byte touchCol = (byte) ((GameScreen2.getInstance().tapX - (originX - (cellSize >> 1))) / 25);
			if (touchRow < rows && touchCol < getColumns() && touchRow < pages) {
				setFocused(true);
				cursorRow = touchRow;
				cursorCol = touchCol;
				return;
			}

		}

		// When focused, two 7×11 boxes just right of the columns act as scroll arrows at the top
		// and bottom of the grid's height.
		if (isFocused()) {
			GameScreen2.getInstance().tapPending = true;
			if (GameScreen2.getInstance().consumeTapInside(getX() + (getColumns() * 24) + 2, originY - 2, 7, 11)) {
				scrollUp();
			}
			else
			if (GameScreen2.getInstance().consumeTapInside(getX() + (getColumns() * 24) + 2, originY - 2 + this.height - 11,
					7, 11))
			{
				scrollDown();
			}

		}
	}

	public static void cinitclone() {
	}

	static {
		// Registers this class under id 38 when it is first loaded.
		Static.regClass(38);
		cinitclone();
	}

	public static void clears() {
		sharedIndex = 0;
	}

}
