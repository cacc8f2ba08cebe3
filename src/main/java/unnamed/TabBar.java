/*
 * Lays out and draws a horizontal tab strip and moves its selection by touch or by the move
 * methods. setup must run first: it measures the labels with GameConfig.defaultFont, works out how
 * many equal-width tabs fit, builds a one-row ItemGrid and takes column pitch and cell sizes from
 * it. paint combines those metrics with selectedIndex and two scroll counters to place tab
 * backgrounds, labels and arrows. paint also sets the overflow flag, which handleTouch reads to
 * decide whether the side arrow zones take taps. handleTouch and the move methods change only the
 * selection and the scroll counters.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public class TabBar {
	private short x, y, width, height;
	private short visibleCount;
	private String[] labels;
	private int itemCount;
	private int textColor = 0x8D5A2D;
	private int selColor = 0xFFFFFF;
	private byte selectedIndex;
	/**
	 * scrollIndex is the item in the first slot, used for tab backgrounds and for mapping a tapped
	 * slot to an item; scrollOffset shifts only the labels. Both start at 0, and the move methods
	 * step them separately.
	 */
	private int scrollIndex;
	private int scrollOffset;
	private short layoutColumns, layoutRow;
	/**
	 * Set by a tap on a tab and cleared only by clearSelection, so a caller can poll hasSelection
	 * once per tap.
	 */
	private boolean selected = false;

	public Sprite[] tabIcons = null;
	public ItemGrid layout;
	/**
	 * The public metrics below are filled by setup from the layout and zeroed by reset.
	 */
	public int topBarItemMaxWidth;
	public int TOP, BOTTOM;
	public int leftItemIndex;
	public int topItemIndex;
	public int cellWidth;
	public int cellHeight;

	/**
	 * Not final: setup restarts it from BASE_PADDING and adds half of the width remainder.
	 */
	private static final int BASE_PADDING = 9;
	private int DEFAULT_PADDING = BASE_PADDING;
	private static final byte TEXT_MARGIN = 8;
	private static final byte COLUMN_OFFSET = 6;
	private static final byte TAB_GAP = 5;
	private static final byte TOP_PADDING = 1;
	private static final byte BOTTOM_PADDING = 1;
	private static final byte SELECTED_HEIGHT = 7;
	private static final byte RIGHT_POINT = 3;
	private static final byte LEFT_MARGIN = 6;
	private static final byte RIGHT_MARGIN = LEFT_MARGIN;
	private static final String RES_ASSETS_PLIST = "tab";

	private int topBarGradientStart = 0xF09D41;
	private int topBarGradientEnd = 0xFFF5A6;

	public boolean focused = false;
	
	/**
	 * Both hold {x, y, width, height} and are written at the end of setup.
	 */
	public short[] rectA = new short[4];
	public short[] rectB = new short[4];
	
	public void setup(short x, short y, short w, short h, String[] texts, byte pageIndex) {
		setup(x,y,w,h,texts,pageIndex,0, 0);
	}
	
	/**
	 * pageIndex becomes the selected item without changing the scroll counters; iconW is not read
	 * here, and iconH becomes the height of rectA.
	 */
	public void setup(short x, short y, short w, short h, String[] texts, byte pageIndex, int iconW, int iconH) {
		focused = false;
		DEFAULT_PADDING = BASE_PADDING;
		itemCount = texts.length;

		this.x = x;
		this.y = y;
		this.width = w;
		this.height = h;
		labels = texts;
		textWidths = new int[itemCount];

		for (int i = 0; i < itemCount; i++) {
			textWidths[i] = GameConfig.defaultFont.stringWidth(labels[i]);
		}

		// Example: an inner width of 200 - 18 = 182 and a widest label of 40 give maxlen 54. That
		// yields 182 / 54 = 3 tabs of 60 px with remainder 2, so padding grows by 1 to 10. If not
		// even one tab fits, visibleCount is 0 and the next division throws ArithmeticException.
		int maxlen = NumberUtil.maxOf(textWidths) + TEXT_MARGIN + COLUMN_OFFSET;
		visibleCount = (short) ((width - (DEFAULT_PADDING << 1)) / maxlen);
		short itemWidth = (short) ((width - (DEFAULT_PADDING << 1)) / visibleCount);
		short leftAlignPadding = (short) ((width - (DEFAULT_PADDING << 1)) % visibleCount);
		if (leftAlignPadding != 0) {
			DEFAULT_PADDING += (leftAlignPadding >> 1);
		}

		columnWidths = new int[visibleCount];
		widthPercents = new short[visibleCount];
		for (int i = 0; i < visibleCount; i++) {
			columnWidths[i] = itemWidth;
		}
		this.selectedIndex = pageIndex;

		// Percentages use the widened padding, so in the example 60 * 100 / 180 gives 33 for each
		// column.
		for (int i = 0; i < visibleCount; i++) {
			widthPercents[i] = (short) (columnWidths[i] * 100 / (width - (DEFAULT_PADDING << 1)));
		}

		layoutRow = 1;
		layoutColumns = visibleCount;
		layout = new ItemGrid(
								(short) (this.x + DEFAULT_PADDING),
								this.y,
								(short) (this.width - (DEFAULT_PADDING << 1)),
								this.height,
								layoutRow,
								layoutColumns,
								new short[] { 100 },
								widthPercents
		);

		//中间项宽度
		topBarItemMaxWidth = layoutColumns == 1 ? (int)layout.getCell(1, 1).getWidth() : (int)layout.getCell(1, 2).getX() - (int)layout.getCell(1, 1).getX();

		// topBarItemMaxWidth, set just above, is the x distance from column 1 to column 2, and
		// paint multiplies it by a slot number; with a single column it takes the cell's width.
		TOP = layout.getCell(1, 1).getY();

		// The same distance measured between cell centres (the cell's width with a single column);
		// labels use it as their per-item step.
		leftItemIndex = layoutColumns == 1 ? (int)layout.getCell(1, 1).getWidth() : (int)layout.getCell(1, 2).getCenterX() - (int)layout.getCell(1, 1).getCenterX();

		topItemIndex = layout.getCell(1, 1).getCenterY();

		cellWidth = layout.getCell(1, 1).getWidth();

		cellHeight = layout.getCell(1, 1).getHeight();

		// BOTTOM is the lower edge of the first cell, and rectA starts there.
		BOTTOM = TOP + cellHeight;


		// The seven sprites, indexed 0 to 6, load only when none are held; reset drops them, so
		// the next setup loads them again.
		if (tabIcons == null) {
			tabIcons = new Sprite[6 + 1];
			for (int i = 0; i < tabIcons.length; i++) {
				tabIcons[i] = ResourceLoader.loadSprite(1, ResourceLoader.buildResourceName(RES_ASSETS_PLIST, ""+i), RES_ASSETS_PLIST, RES_ASSETS_PLIST, "ui");
			}
			if(tabIcons == null){
				DebugLog.getInstance().log("Error!! 页签载入资源错误，可能是页签图片不匹配！");
			}
		}

		//页签总体外围矩形区域
		rectA[0] = (short)(this.x + 0);
		// rectA starts at the bar's bottom edge and spans the full width with height iconH; rectB
		// covers the bar's own box.
		rectA[1] = (short)(BOTTOM + 0);
		rectA[2] = (short)(this.width - (0));
		rectA[3] = (short)(iconH - (0));
					
		//页签总体内部链接区域
		rectB[0] = (short)(this.x + 0);
		rectB[1] = (short)(y + 0);
		rectB[2] = (short)(this.width - (0));
		rectB[3] = (short)(height - (0));
	}

	/**
	 * Changes only the selection. The scroll counters stay as they are, so an index outside the
	 * current window draws no raised tab.
	 */
	public void setSelectedIndex(byte pageIndex){
		selectedIndex = pageIndex;
	}

	public void paint(Graphics g) {
		GraphicsUtil.drawBorder(x, y, width, height, new int[] { topBarGradientStart, topBarGradientEnd }, true);

		// nPos is the slot of the selected item inside the visible window; if it falls outside 0
		// to visibleCount - 1, no slot matches.
		int nPos = selectedIndex - scrollIndex;
		for (int i = 0; i < Math.min(visibleCount, itemCount); i++) {
			if (nPos == i) {
				if (tabIcons != null) {
					if (tabIcons[0] != null) {
						// Each selected-tab piece is placed at the first cell's centre minus half
						// a tab width, then moved right by one column pitch per slot; tabs are
						// TAB_GAP narrower than their column.
						tabIcons[0].drawSequence(g, 0, 0, layout.getCell(layoutRow, 1).getCenterX()
								- ((columnWidths[i] - TAB_GAP) >> 1) + topBarItemMaxWidth * nPos, y + TOP_PADDING);
					}

					tabIcons[1].drawSequence(g, 1, 0, layout.getCell(layoutRow, 1).getCenterX()
							- ((columnWidths[i] - TAB_GAP) >> 1)
							+ (columnWidths[i] - TAB_GAP) + topBarItemMaxWidth * nPos, y
							+ TOP_PADDING);

					GraphicsUtil.setClipRect(layout.getCell(layoutRow, 1).getCenterX()
							- ((columnWidths[i] - TAB_GAP) >> 1) + topBarItemMaxWidth * nPos, y
							- (SELECTED_HEIGHT), columnWidths[i] - TAB_GAP, SELECTED_HEIGHT);

					tabIcons[2].drawSequence(g, 2, 0, layout.getCell(layoutRow, 1).getCenterX()
							- ((columnWidths[i] - TAB_GAP) >> 1) + topBarItemMaxWidth * nPos, y
							+ TOP_PADDING);
				}
				GameScreen2.getInstance().clearScreen();
			}
			// A shadow box is drawn BOTTOM_PADDING lower, then the face box on top. The selected
			// tab is raised by RIGHT_POINT and gets red colours instead of blue.
			GraphicsUtil.drawBorder(layout.getCell(layoutRow, i + 1).getCenterX()
					- ((columnWidths[i] - TAB_GAP) >> 1), layout.getCell(
					layoutRow, i + 1).getCenterY()
					- ((GameConfig.fontHeight + TEXT_MARGIN) >> 1) + BOTTOM_PADDING
					- (i == nPos ? RIGHT_POINT : 0), columnWidths[i] - TAB_GAP,
					GameConfig.fontHeight + TEXT_MARGIN, new int[] { 0xCE8F4A,
							0xFFC369 }, true);
			GraphicsUtil.drawBorder(layout.getCell(layoutRow, i + 1).getCenterX()
					- ((columnWidths[i] - TAB_GAP) >> 1), layout.getCell(
					layoutRow, i + 1).getCenterY()
					- ((GameConfig.fontHeight + TEXT_MARGIN) >> 1)
					- (i == nPos ? RIGHT_POINT : 0), columnWidths[i] - TAB_GAP,
					GameConfig.fontHeight + TEXT_MARGIN, new int[] {
							i == nPos ? 0xD7363E : 0x3592B5,
							i == nPos ? 0xFC6F77 : 0x51CBFC }, true);
			if ((nPos == i) && focused) {
				UiRenderer.getInstance().drawFrame(g, layout.getCell(layoutRow, 1)
						.getCenterX()
						- ((columnWidths[i] - TAB_GAP) >> 1) + topBarItemMaxWidth * nPos,
						layout.getCell(layoutRow, 1).getCenterY()
								- ((GameConfig.fontHeight + TEXT_MARGIN) >> 1)
								- RIGHT_POINT, columnWidths[i] - TAB_GAP,
						GameConfig.fontHeight + TEXT_MARGIN);
			}

		}

		// Labels are drawn for every item, not only the visible ones, and clipped to the visible
		// strip. Each moves by pitch times its index minus scrollOffset; for example, item 4 with
		// scrollOffset 2 lands two pitches right of the first cell.
		for (int i = 0; i < itemCount; i++) {
			GraphicsUtil.setClipRect(x + DEFAULT_PADDING, y, cellWidth
					* visibleCount, height);

			GraphicsUtil.drawAlignedString(
					labels[i],
					layout.getCell(layoutRow, 1).getX() + topBarItemMaxWidth * i - topBarItemMaxWidth
							* scrollOffset + 1,
					layout.getCell(layoutRow, 1).getY()
							- (i == selectedIndex ? RIGHT_POINT : 0),
					layout.getCell(layoutRow, 1).getCenterX() + leftItemIndex * i
							- topBarItemMaxWidth * scrollOffset + 1,
					layout.getCell(layoutRow, 1).getCenterY()
							- (i == selectedIndex ? RIGHT_POINT : 0),
					layout.getCell(layoutRow, 1).getWidth(), layout.getCell(layoutRow, 1)
							.getHeight(), (short) 0,
					i == selectedIndex ? selColor : textColor);
			GameScreen2.getInstance().clearScreen();
		}
		// overflow is refreshed only here, so handleTouch reacts to the arrows as they stood at
		// the last paint.
		overflow = (itemCount > visibleCount);
		if (overflow) {
			// The arrows depend on the selection, not the scroll position: left when an item
			// precedes it, right when one follows it.
			if (selectedIndex > 0) {

				GameScreen2.getInstance().drawPanelView(g, tabIcons[4],
						-1, 4, layout.getCell(layoutRow, 1).getCenterX() - ((columnWidths[0] - TAB_GAP) >> 1) - SELECTED_HEIGHT, layout.getCell(layoutRow, 1).getCenterY());	
			}
			if (selectedIndex < itemCount - 1) {
				GameScreen2.getInstance().drawPanelView(g, tabIcons[6],
						-1, 6, layout.getCell(layoutRow, 1).getX() + (width - (DEFAULT_PADDING << 1)), layout.getCell(layoutRow, 1).getCenterY());
			}
		}
	}

	/**
	 * visibleCount, itemCount, DEFAULT_PADDING, focused and selected keep their values, and setup
	 * must run again before paint.
	 */
	public void reset() {
		layout = null;
		tabIcons = null;
		scrollIndex = 0;
		selectedIndex = 0;
		scrollOffset = 0;
		labels = null;
		textWidths = null;
		columnWidths = null;
		widthPercents = null;
		topBarItemMaxWidth = 0;
		TOP = 0;
		leftItemIndex = 0;
		topItemIndex = 0;
		cellWidth = 0;
		cellHeight = 0;
		BOTTOM = 0;
	}

	private int[] textWidths;
	private int[] columnWidths;
	private short[] widthPercents;
	private boolean overflow;

	/**
	 * Visible tab cells are tested before the arrow zones. A tab hit selects item scrollIndex +
	 * slot and makes GameState's activeMenu inactive if one is set.
	 */
	public void handleTouch() {
		GameScreen2.getInstance().tapPending = true;
		for (byte i = 0; i < Math.min(visibleCount, itemCount); i++) {
			boolean isClicked = GameScreen2.getInstance().consumeTap(layout.getCell(1, i + 1).getX(),
					layout.getCell(1, i + 1).getY(), layout.getCell(1, i + 1).getWidth(),
					layout.getCell(1, i + 1).getHeight());

			if (isClicked) {
				focused = true;
				if(GameState.getInstance().activeMenu != null) GameState.getInstance().activeMenu.setActive(false);
				selectedIndex = (byte) (scrollIndex + i);
				selected = true;
				break;
			}
		}
		// focused is set before moving because movePrevious and moveNext do nothing while it is
		// false.
		if (overflow) {
			boolean isClicked = GameScreen2.getInstance().consumeTap(
					x - LEFT_MARGIN,
					y,
					(DEFAULT_PADDING) + RIGHT_MARGIN,
					height
			);
			if (isClicked) {
				focused = true;
				movePrevious();
			} else {
				isClicked = GameScreen2.getInstance().consumeTap(layout.getCell(layoutRow, 1).getX() + (width - (DEFAULT_PADDING << 1)), y,
						(DEFAULT_PADDING << 1), height);
				if (isClicked) {
					focused = true;
					moveNext();
				}
			}
		}

	}

	/**
	 * Steps back one item, clamped at 0, and pulls each scroll counter back by one when the
	 * selection falls before it.
	 */
	public void movePrevious() {
		if (focused) {
			selectedIndex--;
			if (selectedIndex < 0) selectedIndex = 0;
			
			if (selectedIndex < scrollOffset) {
				scrollOffset--;
				if (scrollOffset < 0) scrollOffset = 0;
			}

			if (selectedIndex < scrollIndex) {
				scrollIndex--;
				if (scrollIndex < 0) scrollIndex = 0;
			}
		}
	}

	/**
	 * Example with 3 visible tabs: moving from item 2 to 3 raises scrollOffset to 1, its cap of 3
	 * - 3 + 1. It also raises scrollIndex to 1 because 3 - 0 + 1 exceeds 3. At the last item the
	 * index stays clamped to labels.length - 1.
	 */
	public void moveNext() {
		if (focused ) {
			selectedIndex++;
			if (selectedIndex > labels.length - 1)
				selectedIndex = (byte) (labels.length - 1);
			
			if(visibleCount < selectedIndex - scrollOffset + 1){
				scrollOffset++;
				if(scrollOffset > selectedIndex - visibleCount + 1) {
					scrollOffset = selectedIndex - visibleCount + 1;
				}
			}
			
			if (selectedIndex - scrollIndex + 1 > visibleCount) {
				scrollIndex++;
			}
		}
	}

	/** 获取当前选中索引 */
	public byte getSelectedIndex() {
		return selectedIndex;
	}

	public boolean hasSelection() {
		return selected;
	}
	
	public void clearSelection(){
		selected = false;
	}

	//获取页签边框的主界面矩形
	public short[] getRectA(){
		// Returns the field itself, so changes a caller makes alter the stored rectangle; getRectB
		// below does the same.
		return rectA;
	}
	
	//获取页签边框内的链接主界面矩形
	public short[] getRectB(){
		return rectB;
	}
}
