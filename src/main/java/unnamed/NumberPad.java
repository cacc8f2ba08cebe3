package unnamed;

import javax.microedition.lcdui.Graphics;

// Numeric keypad panel
public class NumberPad {
	public static NumberPad instance;
	// top-left position of the keypad
	public short left;
	public short top;
	// button size in pixels
	public short buttonWidth;
	public short buttonHeight;
	// 12 button cells in a 3-row by 4-column layout
	public ItemGrid layout;
	// index of the highlighted button, -1 for none
	public int selectedIndex;
	public int margin = 12;
	private Sprite imageSet;
	// name used to load the button resources
	private String styleName;
	private short rowCount = 3;
	private short colCount = 4;
	// cell size tables passed to the layout
	private short[] widths;
	private short[] heights;
	// normal and highlighted frame of each button
	private short[] normalFrames;
	private short[] selectedFrames;
	// layout cell (row, column) of each button
	public short[][] gridCells = {
		{ 1, 1 }, { 1, 2 }, { 1, 3 }, { 1, 4 },
		{ 2, 1 }, { 2, 2 }, { 2, 3 }, { 2, 4 },
		{ 3, 1 }, { 3, 2 }, { 3, 3 }, { 3, 4 } };

	static {
		Static.regClass(1);
		cinitclone();
	}

	public NumberPad() {
		NumberPad.instance = this;
	}
	public static NumberPad getInstance() {
		if (instance == null)
			new NumberPad();
		return instance;
	}
	/**
	 * This also nulls gridCells, which only the field initializer sets, so build cannot repopulate
	 * it.
	 */
	public void dispose() {
		releaseRefs();
		instance = null;
	}
	public void build(short baseY) {
		buttonWidth = 30;
		buttonHeight = 23;
		styleName = "numbutton";
		imageSet = ResourceLoader.loadSprite(1, ResourceLoader.buildResourceName(styleName, styleName), styleName, styleName, "ui");
		// The pad sits 2 px below baseY by default. For example, screenHeight 320 and baseY 240
		// leave 56 px, under 75, so top becomes 240 - 96 = 144.
		top = (short) (baseY + 2);
		// Centres four buttons plus 8 px of spacing. For example, screenWidth 240 gives (240 - 120 -
		// 8) / 2 = 56.
		left = (short) ((GameConfig.screenWidth - 4 * buttonWidth - 8) / 2);
		// not enough room below, place the keypad above baseY
		if ((short) (GameConfig.screenHeight - baseY - 24) < 75)
			top = (short) (baseY - 18 - 75 - 3);

		// Indexed by button number. Each selected frame is its normal frame plus one.
		normalFrames = new short[] { 2, 4, 6, 20, 8, 10, 12, 0, 14, 16, 18, 22 };
		selectedFrames = new short[] { 3, 5, 7, 21, 9, 11, 13, 1, 15, 17, 19, 23 };
		widths = new short[] { 33, 33, 33 };
		heights = new short[] { 25, 25, 25, 25 };
		// Rows are 25 px apart when offsetX is 1 (total 75) and 27 px apart otherwise (total 81).
		// The width is always 128.
		if (GameConfig.offsetX == 1) {
			layout = new ItemGrid(left, top, (short) ((buttonWidth + 2) * colCount),
				(short) ((buttonHeight + 2) * rowCount), rowCount, colCount, widths, heights);
		} else {
			layout = new ItemGrid(left, top, (short) ((buttonWidth + 2) * colCount),
				(short) ((buttonHeight + 4) * rowCount), rowCount, colCount, widths, heights);
		}
		selectedIndex = -1;
	}
	public void paint(Graphics graphics) {
		int count = 0;

		// draw every button: background frame, then its label frame
		int i = 0;
		while (i < 12) {
			count++;
			// Frame 24 is the background under every button. Positions come from each cell's
			// centre.
			imageSet.drawSequence(graphics, 24, 0,
				layout.getCell(gridCells[i][0], gridCells[i][1]).getCenterX(),
				layout.getCell(gridCells[i][0], gridCells[i][1]).getCenterY());
			// count - 1 always equals i here.
			imageSet.drawSequence(graphics, normalFrames[count - 1], 0,
				layout.getCell(gridCells[i][0], gridCells[i][1]).getCenterX(),
				layout.getCell(gridCells[i][0], gridCells[i][1]).getCenterY());
			i++;
		}

		// redraw the selected button on top
		if (selectedIndex > -1) {
			imageSet.drawSequence(graphics, selectedFrames[selectedIndex], 0,
				layout.getCell(gridCells[selectedIndex][0], gridCells[selectedIndex][1]).getCenterX(),
				layout.getCell(gridCells[selectedIndex][0], gridCells[selectedIndex][1]).getCenterY());
		}
		// The highlight lasts one paint, so selectedIndex must be set again before every paint.
		selectedIndex = -1;
	}
	private void releaseRefs() {
		layout = null;
		imageSet = null;
		gridCells = null;
		normalFrames = null;
		selectedFrames = null;
		widths = null;
		heights = null;
	}
	public static void cinitclone() {
		instance = null;
	}
	public static void clears() {
		instance = null;
	}
}
