/*
 * Lays out, draws and drives a horizontal strip of tab labels. setupWithPadding measures the
 * labels, works out how many equal slots fit across the width and builds a GridTable whose cells
 * (1, 1) to (1, visibleCount) paint and handlePointer then read. The selection lives in selected,
 * while scrollBase and scrollTop hold the first visible tab for the slot highlights and for the
 * label text; selectPrev and selectNext move all three. Setup must run before paint or
 * handlePointer, since layout is null until then, and reset returns the pane to that unset state.
 */
package game;

import javax.microedition.lcdui.Graphics;

public class TabPane {
	private short originX;
	private short originY;
	private short width;
	private short height;
	private String[] labels;
	/**
	 * Absolute index into labels; it may exceed the visible slot count, with scrollBase and
	 * scrollTop giving the offset.
	 */
	private byte selected;
	public boolean active = false;
	private boolean hasHit = false;
	private short layerId;
	private short pageCount;
	private int colorBorder = 0xF09D41; 
	private int colorFill = 0xFFF5A6; 
	private int colorText = 0xffffff; 
	private int colorBackground = 0x8D5A2D; 
	public GridTable layout;
	private int[] labelWidths ;
	private int labelCount;
	public int itemWidth;
	public int itemH;
	public Sprite[] icons = null;
	public int itemY;
	public int colWidth;
	public int rowY;
	public int itemW;
	public int bottom;
	public short[] hitRects = new short[4];
	public short[] altHitRects = new short[4];
	private int gap = 8;
	private int padX = 6;
	private int innerPad = 5;
	private final int basePad = 9;
	private int pad = basePad;
	private int markH = 7;
	private int arrowGap = 3;
	private String resPrefix = "tab";
	private short visibleCount;
	/**
	 * First tab index shown in slot 0 for highlight and hit testing.
	 */
	private int scrollBase;
	private int selectedRel;
	private boolean needArrows;
	/**
	 * First tab index used to offset label text positions.
	 */
	private int scrollTop;
	private int[] slotWidths;
	private short[] slotPercent;
	/**
	 * Same as setupWithPadding with both paddings set to 0.
	 */
	public void setup(short x, short y, short w, short h, String[] labels, byte selected) {
		setupWithPadding(x, y, w, h, labels, selected, 0, 0);
	}
	public void setupWithPadding(short x, short y, short w, short h, String[] labels, byte selected, int padL, int padT) {
		active = false;
		// Reset because the remainder step below adds to pad; without this, repeated setups would
		// keep widening the margin.
		pad = basePad;
		labelCount = labels.length;
		this.originX = x;
		this.originY = y;
		this.width = w;
		this.height = h;
		this.labels = labels;
		labelWidths = new int[labelCount];
		for (int i = 0; i < labelCount; i++)
			labelWidths[i] = GameConfig.font.stringWidth(this.labels[i]);
		// slotWidth is the widest label plus gap and padX, so visibleCount is how many such
		// slots fit. Example: width 240 gives an inner width of 240 - 18 = 222; a widest label
		// of 30 gives 30 + 8 + 6 = 44; 222 / 44 = 5 slots.
		int slotWidth = ArrayUtil.max(labelWidths) + gap + padX;
		visibleCount = (short) ((width - (pad << 1)) / slotWidth);
		// Precondition: the inner width must be at least slotWidth. Otherwise visibleCount is 0 and
		// this division throws ArithmeticException.
		short equalW = (short) ((width - (pad << 1)) / visibleCount);
		short remain = (short) ((width - (pad << 1)) % visibleCount);
		// spread the leftover width evenly on both sides
		if (remain != 0)
			pad += (int) (remain >> 1);
		slotWidths = new int[visibleCount];
		slotPercent = new short[visibleCount];
		for (int i = 0; i < visibleCount; i++)
			slotWidths[i] = equalW;
		this.selected = selected;
		for (int i = 0; i < visibleCount; i++) {
			// Uses the adjusted pad, so in the example the base is 240 - 20 = 220 and each slot
			// gets 44 * 100 / 220 = 20 percent.
			slotPercent[i] = (short) (slotWidths[i] * 100 / (width - (pad << 1)));
		}
		layerId = 1;
		pageCount = visibleCount;
		layout = new GridTable((short) (originX + pad), originY, (short) (width - (pad << 1)), height, layerId, pageCount, new short[]{100}, slotPercent);
		// With one column there is no second cell, so itemWidth takes the first cell's width as
		// the column spacing.
		itemWidth = pageCount == 1 ? (int) layout.getCell(1, 1).width() : layout.getCell(1, 2).x() - layout.getCell(1, 1).x();
		itemY = layout.getCell(1, 1).y();
		colWidth = pageCount == 1 ? (int) layout.getCell(1, 1).width() : layout.getCell(1, 2).centerX() - layout.getCell(1, 1).centerX();
		rowY = layout.getCell(1, 1).centerY();
		// itemH takes the first cell's width and itemW its height, so bottom is the lower edge of
		// the tab cells.
		itemH = layout.getCell(1, 1).width();
		itemW = layout.getCell(1, 1).height();
		bottom = itemY + itemW;
		// Sprites load only when none are held, so they survive repeated setup calls until reset
		// sets icons to null.
		if (icons == null) {
			icons = new Sprite[7];
			for (int i = 0; i < icons.length; i++) {
				icons[i] = ResourceLoader.load(1, ResourceLoader.resolvePath(resPrefix, i+"") , resPrefix, resPrefix, "ui");
			}
			if (icons == null) {
				DebugLog.getInstance().log("Error!! 页签载入资源错误，可能是页签图片不匹配！");
			}
		}
		// hitRects covers a strip of height padT just below the cells; altHitRects covers the
		// whole pane.
		hitRects[0] = (short) (originX + 0);
		hitRects[1] = (short) (bottom + 0);
		hitRects[2] = (short) (width - 0);
		hitRects[3] = (short) (padT - 0);
		altHitRects[0] = (short) (originX + 0);
		altHitRects[1] = (short) (originY + 0);
		altHitRects[2] = (short) (width - 0);
		altHitRects[3] = (short) (height - 0);
	}
	public void setSelected(byte index) {
		selected = index;
	}
	public void paint(Graphics g) {
		Draw.drawGradientRect(originX, originY, width, height, new int[]{colorBorder, colorFill}, true);
		// Selection relative to the first visible slot; a value below 0 or at least visibleCount
		// matches no slot, so no highlight is drawn.
		selectedRel = selected - scrollBase;
		for (int i = 0; i < Math.min(visibleCount, labelCount); i++) {
			// The selected slot gets its decorations positioned from cell 1's centre plus
			// itemWidth times its slot offset.
			if (selectedRel == i) {
				if (icons != null) {
					if (icons[0] != null)
						icons[0].drawSequence(g, 0, 0, layout.getCell(layerId, 1).centerX() - (slotWidths[i] - innerPad >> 1) + itemWidth * selectedRel, originY + 1);
					icons[1].drawSequence(g, 1, 0, layout.getCell(layerId, 1).centerX() - (slotWidths[i] - innerPad >> 1) + (slotWidths[i] - innerPad) + itemWidth * selectedRel, originY + 1);
					Draw.fillRect(layout.getCell(layerId, 1).centerX() - (slotWidths[i] - innerPad >> 1) + itemWidth * selectedRel, originY - markH, slotWidths[i] - innerPad, markH);
					icons[2].drawSequence(g, 2, 0, layout.getCell(layerId, 1).centerX() - (slotWidths[i] - innerPad >> 1) + itemWidth * selectedRel, originY + 1);
				}
				GameScreen2.getInstance().clearScreen(); 
			}
			// Each slot is drawn twice, a shadow one pixel lower and then the face; the selected
			// slot uses red tones instead of blue and is raised by arrowGap.
			Draw.drawGradientRect(layout.getCell(layerId, i + 1).centerX() - (slotWidths[i] - innerPad >> 1), layout.getCell(layerId, i + 1).centerY()  - (GameConfig.fontHeight + gap >> 1) + 1 - (i == selectedRel ? arrowGap: 0), slotWidths[i] - innerPad, GameConfig.fontHeight + gap, new int[]{0xCE8F4A, 0xFFC369}, true);
			Draw.drawGradientRect(layout.getCell(layerId, i + 1).centerX() - (slotWidths[i] - innerPad >> 1), layout.getCell(layerId, i + 1).centerY()  - (GameConfig.fontHeight + gap >> 1) - (i == selectedRel ? arrowGap: 0), slotWidths[i] - innerPad, GameConfig.fontHeight + gap, new int[]{(i == selectedRel ? 0xD7363E: 0x3592B5), (i == selectedRel ? 0xFC6F77: 0x51CBFC)}, true);
			if (selectedRel == i && active) {
                UiRenderer.getInstance().drawAnimatedFrame(g, layout.getCell(layerId, 1).centerX() - (slotWidths[i] - innerPad >> 1) +itemWidth * selectedRel, layout.getCell(layerId, 1).centerY()  - (GameConfig.fontHeight + gap >> 1) - arrowGap, slotWidths[i] - innerPad, GameConfig.fontHeight + gap);
            }
			
		}
		// Every label is drawn, not just the visible ones, each shifted from cell 1 by itemWidth *
		// (i - scrollTop); the selected label is raised by arrowGap and uses colorText.
		for (int i = 0; i < labelCount; i++) {
			Draw.fillRect(originX + pad, originY, itemH * visibleCount, height);
			Draw.drawText(labels[i], layout.getCell(layerId, 1).x() + itemWidth * i - itemWidth * scrollTop + 1, layout.getCell(layerId, 1).y()  - (i == selected ? arrowGap: 0), layout.getCell(layerId, 1).centerX() + colWidth * i - itemWidth * scrollTop + 1, layout.getCell(layerId, 1).centerY() - (i == selected ? arrowGap: 0), layout.getCell(layerId, 1).width(), layout.getCell(layerId, 1).height(), (short) 0, i == selected ? colorText : colorBackground);
			GameScreen2.getInstance().clearScreen();
		}
		// scroll arrows only when not all tabs fit
		needArrows = labelCount > visibleCount;
		// needArrows is set here and read by handlePointer, so before the first paint the arrow
		// zones ignore taps.
		if (needArrows) {
			if (selected > 0)
				GameScreen2.getInstance().drawSpriteAt(g, icons[4], -1, 4, (layout.getCell(layerId, 1).centerX() - (slotWidths[0] - innerPad >> 1) - markH), layout.getCell(layerId, 1).centerY());
			if (selected < labelCount - 1)
				GameScreen2.getInstance().drawSpriteAt(g, icons[6], -1, 6, (layout.getCell(layerId, 1).x() + (width - (pad << 1))), layout.getCell(layerId, 1).centerY());
		}
	}
	public void reset() {
		layout = null;
		icons = null;
		scrollBase = 0;
		selected = 0;
		scrollTop = 0;
		labels = null;
		labelWidths = null;
		slotWidths = null;
		slotPercent = null;
		itemWidth = 0;
		itemY = 0;
		colWidth = 0;
		rowY = 0;
		itemH = 0;
		itemW = 0;
		bottom = 0;
	}

	/**
	 * Checks the slots first and then, when arrows are shown, the two arrow zones; a slot hit does
	 * not stop the arrow checks.
	 */
	public void handlePointer() {
		GameScreen2.getInstance().tapPending = true;
		// The break keeps the first matching slot, so overlapping cells resolve to the leftmost.
		for (byte i = 0; i < Math.min(visibleCount, labelCount); i++) {
			if (GameScreen2.getInstance().consumeTapInRect(layout.getCell(1, i + 1).x(), layout.getCell(1, i + 1).y(), layout.getCell(1, i + 1).width(), layout.getCell(1, i + 1).height())) {
				active = true;
				if (GameState.getInstance().popup != null)
					GameState.getInstance().popup.setActive(false);
				// Converts the slot to a label index: scrollBase 2 and slot 1 select tab 3.
				selected = (byte) (scrollBase + i);
				hasHit = true;
				break;
			}
		}
		if (needArrows) {
			// The left zone starts 6 pixels left of the pane and is pad + 6 wide; the right zone
			// starts at the inner right edge and is 2 * pad wide.
			if (GameScreen2.getInstance().consumeTapInRect(originX - 6, originY, pad + 6, height)) {
				active = true;
				selectPrev();
			} else if (GameScreen2.getInstance().consumeTapInRect((layout.getCell(layerId, 1).x() + (width - (pad << 1))), originY, pad << 1, height)) {
				active = true;
				selectNext();
			}
		}
	}
	/**
	 * Does nothing unless active. Selection stops at 0, and each scroll offset steps back one when
	 * the selection moves above it: with scrollBase 2 and selected 2, one call gives selected 1
	 * and scrollBase 1.
	 */
	public void selectPrev() {
		if (active) {
			selected--;
			if (selected < 0) {
				selected = 0;
			}
			if (selected < scrollTop) {
				scrollTop--;
				if (scrollTop < 0)
					scrollTop = 0;
			}
			if (selected < scrollBase) {
				scrollBase--;
				if (scrollBase < 0)
					scrollBase = 0;
			}
		}
	}

	/**
	 * Does nothing unless active. Selection stops at the last label and the window follows it:
	 * with visibleCount 5, scrollTop 0 and selected 4, one call gives selected 5, scrollTop 1
	 * (capped at 5 - 5 + 1) and scrollBase 1.
	 */
	public void selectNext() {
		if (active) {
			selected++;
			if (selected > labels.length - 1) {
				selected = (byte) (labels.length - 1);
			}
			if (visibleCount < selected - scrollTop + 1) {
				scrollTop++;
				if (scrollTop > selected - visibleCount + 1)
					scrollTop = selected - visibleCount + 1;
			}
			if (selected - scrollBase + 1 > visibleCount) {
				scrollBase++;
			}
		}
	}

	public byte getSelected() {
		return selected;
	}

	/**
	 * Stays true after a slot tap until clearHit is called.
	 */
	public boolean isHit() {
		return hasHit;
	}

	public void clearHit() {
		hasHit = false;
	}

	/**
	 * Returns the pane's own arrays, so changes made by a caller show up in the pane.
	 */
	public short[] getHitRects() {
		return hitRects;
	}

	public short[] getAltHitRects() {
		return altHitRects;
	}
}
