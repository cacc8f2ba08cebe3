/*
 * Shows a battle bag panel with ten item slots, a selection frame and a column of stat values, and
 * handles taps and arrow navigation over those slots. configure builds the ItemGrid that places
 * every slot, and LayoutConstants.tileSpans maps each slot index to a grid cell. render picks the
 * active item table for the current battle action, and updateSelection and drawFrame then read
 * that table. Grid sizes, the stat copy and the stat origin are static, so all panels share them.
 * setGrid must run before drawSlots to place the stat column.
 */
package unnamed;

import java.util.Hashtable;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// 背包面板：物品格子与货币显示
public class BagPanel {

	private boolean active = false;
	private short posX, posY; // 坐标
	/**
	 * Slot index from 0 to 9 used to look up tileSpans; configure sets it to -1 when neither mode
	 * is on.
	 */
	private byte selectedIndex; // 当前选中格

	/**
	 * fullMode shows slots 0 to 7 and sideMode shows slots 8 and 9; hasItem is refreshed by every
	 * updateSelection call.
	 */
	private boolean fullMode, sideMode, extraFlag, hasItem; // 显示模式，以及选中格是否有道具

	private ItemGrid layout; // 背包表格
	private static short[] columnWidths, rowHeights;
	public static int rowCount;

	private Sprite iconSheet = null; // 背包图标
	private String fontName = "bagfont";

	// 货币
	public static int[] slotIndices;

	private static int originX, originY, columns;

	/**
	 * Stays null until the first render, so selection updates before that find no item.
	 */
	private Hashtable items; // 当前可以使用的道具

	static {
		Static.regClass(34);
		// Defaults run once at class load, so the first ItemGrid already has its column widths and
		// row heights.
		cinitclone();
	}

	/**
	 * items is still null here, so updateSelection only clears hasItem and shows no tip.
	 */
	public BagPanel(short posX, short posY, boolean fullMode, boolean sideMode, boolean extraFlag, boolean isActive) {
		configure(posX, posY, fullMode, sideMode, extraFlag, isActive);
		updateSelection();
	}

	public void configure(short posX, short posY, boolean fullMode, boolean sideMode, boolean extraFlag,
			boolean isActive) {
		this.fullMode = fullMode;
		this.sideMode = sideMode;
		this.extraFlag = extraFlag;

		this.posX = posX;
		this.posY = posY;

		active = isActive;

		// A new grid is built on every call, so cell positions follow the new posX and posY.
		layout = new ItemGrid(posX, posY, (short) 115, (short) 105, (short) 4, (short) 5, columnWidths, rowHeights);

		// The sheet is loaded once per panel and kept across later configure calls.
		if (iconSheet == null)
			iconSheet = ResourceLoader.loadSprite(1, fontName, fontName, fontName, "ui");

		// Stat values are copied here, and drawSlots shows this copy until configure runs
		// again. The array is static, so the last configured panel sets it for all panels.
		slotIndices = new int[] { BattleUnit.instance.strength, BattleUnit.instance.agility,
				BattleUnit.instance.stamina, BattleUnit.instance.intellect,
				BattleUnit.instance.spirit, BattleUnit.instance.luck };

		// Full mode starts on main slot 0, side-only mode starts on side slot 8.
		if (this.fullMode)

			selectedIndex = 0;

		else if (this.sideMode)

			selectedIndex = 8;

		else

			selectedIndex = -1;
	}

	/**
	 * These values are static, so the last call places the stat column for every panel.
	 */
	public void setGrid(int x, int y, int size) {
		originX = x;
		originY = y;
		columns = size;
	}

	public void render(Graphics graphicsContext, Actor entity) {
		// 根据当前动作选择可用的道具表
		if (BattleScreen.getInstance().isCurrentAction(10) || BattleScreen.getInstance().isCurrentAction(36)
				|| BattleScreen.getInstance().isCurrentAction(37) || BattleScreen.getInstance().isCurrentAction(38)
				|| BattleScreen.getInstance().isCurrentAction(-70)
				|| BattleScreen.getInstance().isCurrentAction(39)) {
			// When no branch matches (no listed action and no actor), items keeps the table from
			// the previous frame.
			items = GameState.getInstance().itemTable;
		} else if (BattleScreen.getInstance().isCurrentAction(-6)) {
			items = GameState.getInstance().actorTable;
		} else if (GameState.getInstance().actor != null) {
			if (GameState.getInstance().turnPhase == 3) {
				items = GameState.getInstance().itemTable;
			} else {
				items = GameState.getInstance().actorTable;
			}
		}

		drawFrame(graphicsContext, posX, posY);

		if (entity != null) {
			// The actor is centred on cell (2,3) horizontally and on the middle of cell (4,2)
			// vertically.
			entity.draw(graphicsContext, layout.getCell(2, 3).centerX,
					layout.getCell(4, 2).y + (layout.getCell(4, 2).height >> 1));
		}

		if (active) {
			// The 20 by 20 frame goes on the selected slot's cell and is drawn on
			// GameScreen2.graphics, not on the passed context.
			UiRenderer.getInstance().drawFrame(GameScreen2.graphics,
					layout.getCell(LayoutConstants.tileSpans[selectedIndex][0],
							LayoutConstants.tileSpans[selectedIndex][1]).x,
					layout.getCell(LayoutConstants.tileSpans[selectedIndex][0],
							LayoutConstants.tileSpans[selectedIndex][1]).y,
					20, 20);

			// This table is chosen only by whether an actor exists, so it can differ from items;
			// the tip shows only when it holds the slot and updateSelection also found an item.
			if ((GameState.getInstance().actor == null ? GameState.getInstance().itemTable
					: GameState.getInstance().actorTable) != null
					&& (GameState.getInstance().actor == null ? GameState.getInstance().itemTable
							: GameState.getInstance().actorTable)
							.containsKey(new Integer(selectedIndex)) && hasItem) {

				GameState.tipBubble.setVisible(true);
			} else {
				GameState.tipBubble.setVisible(false);
			}
		}
	}

	private void drawFrame(Graphics graphicsContext, int posX, int posY) {
		// The border covers cells (2,2) to (2,4) across and rows 2 to 4 down.
		GraphicsUtil.drawBorder(layout.getCell(2, 2).x, layout.getCell(2, 2).y,
				layout.getCell(2, 2).width + layout.getCell(2, 3).width + layout.getCell(2, 4).width - 2,
				layout.getCell(2, 2).height + layout.getCell(3, 2).height + layout.getCell(4, 2).height,
				new int[] { -2911170, -1781358, -2911170 }, true);

		// Sequences 6 and 7 sit at the bottom-left and bottom-right corners, the same corners
		// handleClick tests as buttons.
		iconSheet.drawSequence(graphicsContext, 6, 0, layout.getCell(4, 2).x + 1,
				layout.getCell(4, 2).y + layout.getCell(4, 2).height - 1);

		iconSheet.drawSequence(graphicsContext, 7, 0,
				layout.getCell(4, 4).x + layout.getCell(4, 4).width - 1 - 2,
				layout.getCell(4, 2).y + layout.getCell(4, 2).height - 1);

		if (items != null)
			for (byte i = 0; i < 10; i++) {
				// Main slots come from items; side slots come from BattleUnit.sideItems in the
				// later branch.
				if (fullMode && i <= 7) {
					if (items.containsKey(new Integer(i))) {
						Item2 poolC1 = (Item2) items.get(new Integer(i));
						int colorValue;

						// slotType 1 and negative slotTypes are drawn white instead of with a rarityColors entry.
						if (poolC1.slotType == 1 || poolC1.slotType < 0) {
							colorValue = 16777215;

						} else {
							colorValue = GameConfig.rarityColors[poolC1.slotType];
						}

						// The outer colour is fixed and the two inner colours follow the item's
						// slotType.
						int[] equipColors = { 11370322, colorValue, colorValue };
						GraphicsUtil.drawBorder(layout.getCell(LayoutConstants.tileSpans[i][0], LayoutConstants.tileSpans[i][1]).x,
								layout.getCell(LayoutConstants.tileSpans[i][0], LayoutConstants.tileSpans[i][1]).y, 20, 20, equipColors, true);
						Image itemImage = (Image) GameState.getInstance().spriteIndex.get(new Integer(poolC1.code));

						// If no image is registered for the code, only the coloured border is
						// drawn.
						if (itemImage != null) {
							GraphicsUtil.drawImage(itemImage,
									layout.getCell(LayoutConstants.tileSpans[i][0], LayoutConstants.tileSpans[i][1]).x + 2,
									layout.getCell(LayoutConstants.tileSpans[i][0], LayoutConstants.tileSpans[i][1]).y + 2,
									20);
						}
					} else {
						GraphicsUtil.drawBorder(layout.getCell(LayoutConstants.tileSpans[i][0], LayoutConstants.tileSpans[i][1]).x,
								layout.getCell(LayoutConstants.tileSpans[i][0], LayoutConstants.tileSpans[i][1]).y, 20, 20, LayoutConstants.colorPalette16, true);

					}

				} else if (sideMode && (i == 9 || i == 8)) {
					// Side slot borders are drawn even when empty, and their images come from
					// BattleScreen.getImage rather than spriteIndex.
					GraphicsUtil.drawBorder(layout.getCell(LayoutConstants.tileSpans[i][0], LayoutConstants.tileSpans[i][1]).x,
							layout.getCell(LayoutConstants.tileSpans[i][0], LayoutConstants.tileSpans[i][1]).y, 20, 20, LayoutConstants.colorPalette16, true);

					if (BattleUnit.instance.sideItems != null && BattleUnit.instance.sideItems.containsKey(new Integer(i))) {
						Item2 poolC1 = (Item2) BattleUnit.instance.sideItems.get(new Integer(i));
						Image itemImage = BattleScreen.getInstance().getImage(poolC1.code);

						if (itemImage != null) {
							GraphicsUtil.drawImage(itemImage,
									layout.getCell(LayoutConstants.tileSpans[i][0], LayoutConstants.tileSpans[i][1]).x + 2,
									layout.getCell(LayoutConstants.tileSpans[i][0], LayoutConstants.tileSpans[i][1]).y + 2,
									20);
						}

					}
				}
			}
	}

	// 绘制货币图标、数值及其变化量
	public void drawSlots(Graphics graphicsContext) {
		int index = 0;
		int totalTiles = 0;
		// Rows per column are (sequence count - 2) / columns, with the remainder dropped. For
		// example, 8 sequences and 1 column give 6 rows, one for each stat in slotIndices.
		int tileHeightAdjustment = (iconSheet.getSequenceCount() - 2) / columns;
		int columnCount = columns;
		int tileWidth = 0;
		int tilesPerColumn = 0;
		int borderX = 0;
		int borderY = 0;
		int columnWidth = 0;
		int rowHeight = 0;
		int iconX = 0;

		for (int column = 0; column < columnCount; column++) {
			for (int row = 0; row < tileHeightAdjustment; row++) {
				// Columns are 96 px apart and rows 18 px apart. The border starts 2 px left of the
				// icon, and the value is drawn 25 px right of it.
				borderX = originX - 2 + column * 96;
				borderY = originY + row * 18;
				iconX = originX + column * 96;
				tileWidth = originY + row * 18 + 9;
				tilesPerColumn = originX + 25 + column * 96;
				columnWidth = originY + row * 18 + 4;
				// Counts down each column first; with 6 rows, column 1 row 0 gives index 6.
				int distance = column * tileHeightAdjustment + row;

				GraphicsUtil.drawBorder(borderX, borderY, 56, 18, LayoutConstants.colorPalette17, true);

				iconSheet.drawSequence(graphicsContext, distance, 0, iconX, tileWidth);

				BattleScreen.getInstance().drawNumber(graphicsContext, slotIndices[distance], tilesPerColumn, columnWidth);

				// A change is drawn only when nonzero, 6 px right of the 56 px border.
				if (GameState.timings[distance] != 0) {
					BattleScreen.getInstance().drawSignedNumber(graphicsContext, GameState.timings[distance],
							borderX + 56 + 6, borderY + 5);
				}

			}

		}
	}

	public void setActive(boolean active) {
		this.active = active;

		if (active) {
			// Activating the panel refreshes the tip and hasItem for the current slot.
			updateSelection();
		}
	}

	public boolean isActive() {
		return active;
	}

	public void handleClick() {
		// All ten slots are tested in every mode with the same 20 by 20 area that the frame uses.
		for (int slot = 0; slot < 10; slot++) {
			if (GameScreen2.getInstance().consumeTap(
					layout.getCell(LayoutConstants.tileSpans[slot][0], LayoutConstants.tileSpans[slot][1]).x,
					layout.getCell(LayoutConstants.tileSpans[slot][0], LayoutConstants.tileSpans[slot][1]).y, 20, 20)) {

				if (BattleUi.getInstance().mode != -6) {
					BattleUi.getInstance().setTab(0);
				}

				selectedIndex = (byte) slot;

				BattleUi.getInstance().selectItem(GameState.getInstance().actor == null
						? GameState.getInstance().itemTable : GameState.getInstance().actorTable,
						selectedIndex);

				updateSelection();
			}
		}

		// These two hit areas match the corner icons drawn by drawFrame.
		if (GameScreen2.getInstance().consumeTap(layout.getCell(4, 2).x,
				layout.getCell(4, 2).y + layout.getCell(4, 2).height - 20, 20, 20)) {

			BattleUi.getInstance().updateFrame();
		} else if (GameScreen2.getInstance().consumeTap(layout.getCell(4, 4).x + layout.getCell(4, 4).width - 20,
				layout.getCell(4, 2).y + layout.getCell(4, 2).height - 20, 20, 20)) {

			BattleUi.getInstance().handleKeyPressed();
		}
	}

	/**
	 * Slots 0 to 3 and 4 to 7 form two columns, and up moves within a column; 0, 4, 8 and 9 stay
	 * put.
	 */
	public void moveUp() {
		if (active) {
			switch (selectedIndex) {
				case 1:
				case 2:
				case 3:
				case 5:
				case 6:
				case 7:
					selectedIndex = (byte) (selectedIndex - 1);
					break;
			}

			// Runs even when nothing moved, so the tip is shown again for the same slot.
			updateSelection();
		}
	}

	public void moveDown() {
		if (active) {
			switch (selectedIndex) {
				case 0:
				case 1:
				case 2:
				case 4:
				case 5:
				case 6:
					// Down stops at 3 and 7; side slots 8 and 9 drop into main slots 0 and 4 only
					// in full mode.
					selectedIndex = (byte) (selectedIndex + 1);
					break;
				case 8:
					if (fullMode) {
						selectedIndex = 0;
					}
					break;
				case 9:
					if (fullMode) {
						selectedIndex = 4;
					}
					break;
			}

			updateSelection();
		}
	}

	public void moveLeft() {
		if (active) {
			// Left steps from the right column to the left column (for example 6 to 2), and from 4
			// to side slot 9, then to 8, then to main slot 0 only in full mode.
			switch (selectedIndex) {
				case 4:
					selectedIndex = 9;
					break;
				case 5:
				case 6:
				case 7:
					selectedIndex = (byte) (selectedIndex - 4);
					break;
				case 8:
					if (fullMode) {
						selectedIndex = 0;
					}
					break;
				case 9:
					selectedIndex = 8;
					break;
			}

			updateSelection();
		}
	}

	public void moveRight() {
		if (active) {
			// Right mirrors moveLeft: 0 goes to 8, then 9, then to 4 only in full mode, and 1 to 3
			// jump 4 across (for example 2 to 6).
			switch (selectedIndex) {
				case 0:
					selectedIndex = 8;
					break;
				case 1:
				case 2:
				case 3:
					selectedIndex = (byte) (selectedIndex + 4);
					break;
				case 8:
					selectedIndex = 9;
					break;
				case 9:
					if (fullMode) {
						selectedIndex = 4;
					}
					break;
			}

			updateSelection();
		}
	}

	private void updateSelection() {

		// Looks up the slot in items and puts the item title in the tip bubble, 20 px right of and
		// below the slot's cell corner.
		if (items != null && items.containsKey(new Integer(selectedIndex))) {
			Item2 poolC1 = (Item2) items.get(new Integer(selectedIndex));

			// Unlike drawFrame, slotType 1 here takes its rarityColors entry; negative types turn
			// the highlight off.
			if (poolC1.slotType >= 0) {
				GameState.tipBubble.setHighlight(true, GameConfig.rarityColors[poolC1.slotType]);
			} else {
				GameState.tipBubble.setHighlight(false, 0);
			}

			GameState.tipBubble.show(new String[] { poolC1.title }, (short) (layout.getCell(LayoutConstants.tileSpans[selectedIndex][0], LayoutConstants.tileSpans[selectedIndex][1]).x
					+ 20), (short) (layout.getCell(LayoutConstants.tileSpans[selectedIndex][0], LayoutConstants.tileSpans[selectedIndex][1]).y
					+ 20));
			hasItem = true;
		} else {
			hasItem = false;
		}
	}

	public byte getSelectedIndex() {
		return selectedIndex;
	}

	/**
	 * Also restores the defaults after clears has emptied the static tables.
	 */
	public static void cinitclone() {
		columnWidths = new short[] { 22, 22, 22, 34 };
		rowHeights = new short[] { 20, 20, 20, 20, 20 };
		rowCount = 2;
		originX = 0;
		originY = 0;
		columns = 1;
	}

	/**
	 * Empties the shared tables and the stat copy for every panel.
	 */
	public static void clears() {
		columnWidths = null;
		rowHeights = null;
		rowCount = 0;
		slotIndices = null;
		originX = 0;
		originY = 0;
		columns = 0;
	}

}
