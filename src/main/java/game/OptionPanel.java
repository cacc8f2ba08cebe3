/*
 * Runs a modal panel that the game opens over its screen in one of several modes: a text message
 * box (mode 1), a bar of eight key slots for binding an icon (mode 2), a scrolling list of Rank
 * labels (mode 3), a numeric entry box backed by NumberPad (mode 4), a hint over an InventoryGrid
 * (mode 19) and a colour-coded option menu (mode 100). One of the set-up methods (parseOptions,
 * init, initHint, initMessage, layoutText or initList) fills lines and the layout fields and picks
 * the mode. paint then draws by mode, and handleInput turns key and pointer events into cursor
 * moves or into an action handler. The handlers read the chosen command and value together with
 * the GameState and BattleUi singletons and send requests through GameScreen3. Most of them end in
 * finish, which hands control back to the open map or chat screen and drops lines.
 */
package game;

import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class OptionPanel {
	/**
	 * The layout depends on the mode. In mode 100 it holds triples of colour digit, id and label,
	 * so entry i sits at i*3. In the other modes it holds one display line per element, and finish
	 * sets it to null.
	 */
	public String[] lines;
	private String header;
	private int textColor;
	/**
	 * Number typed in mode 4, capped at maxValue. layoutText also loads a flag here that
	 * dispatchCommand tests for -1, 1 or 2.
	 */
	private int value;
	/**
	 * Upper limit that appendDigit clamps typed numbers to and that resetValue restores.
	 */
	private int maxValue;
	/**
	 * Highlighted row in mode 100 and highlighted slot (0 to 7) in mode 2. In mode 4 it carries
	 * the control type that confirm passes to sendBuy.
	 */
	private short selectedIndex;
	/**
	 * Either 0 or 1, and it follows toggleState. It picks the second row of slot codes by adding
	 * 13 to each code in handleItemAction.
	 */
	private short toggled;
	private byte mode;
	private byte command;
	private short iconId;
	/**
	 * Panel width. parseOptions and initMessage set it in 16-pixel cells. layoutText sets it in
	 * pixels, and paint mode 1 reads it that way.
	 */
	public int colCount;
	public short panelHeightText;
	private short topMargin;
	/**
	 * Pixel width of the widest laid-out line. Used for centring, for the mode 100 hit area and
	 * for layoutText's return value.
	 */
	private short maxWidth;
	/**
	 * Top-left of the text block, recomputed by each set-up method.
	 */
	private short textX;
	private short textY;
	public static int[] colors;
	private int columnWidth;
	/**
	 * Scratch array of line widths in pixels, used only to find the widest line through
	 * ArrayUtil.max.
	 */
	private int[] vectorHints;
	private short itemCount;
	private byte visibleCount;
	/**
	 * Row of the highlighted item inside the visible window of the list, counted from the window's
	 * first row.
	 */
	public short scrollOffset;
	/**
	 * Index of the first item shown in the list window, so the highlighted item is scrollOffset +
	 * scrollIndex.
	 */
	public short scrollIndex;
	private Vector items;
	public byte kind;
	public int scrollBarWidth;
	/**
	 * Rectangle of the header title box drawn above the list panel in mode 3.
	 */
	private int boxX;
	private int boxY;
	private int boxWidth;
	private int boxHeight;
	/**
	 * Rectangle of the list panel in mode 3. paintItems and handleScroll also use it for widths
	 * and hit areas.
	 */
	public int panelX;
	public int panelY;
	public int panelWidth;
	public int panelHeight;
	private TextLayout textLayout;
	public InventoryGrid grid;
	public Hashtable table;
	/**
	 * Several uses: it holds the NumberPad cell to highlight in mode 4 (0 to 11), and it is 1
	 * while the mode 2 hint text is too wide and must scroll as a marquee.
	 */
	private int subState;
	/**
	 * Top-left of the slot bar or hint grid, computed by layoutSingle, layoutSimple or enterMode.
	 */
	private short originX;
	private short originY;
	private short contentHeight;
	private short width;
	private byte toggleState;
	private byte rowHeight;
	/**
	 * Current x of the scrolling hint text, moved by scrollMarquee. textWidth is how far it must
	 * travel off the left edge before it wraps.
	 */
	private short scrollX;
	private short textWidth;
	/**
	 * Number of slots drawn and cycled in the key bar.
	 */
	private int barSlotCount = 8;

	// Entries follow the count digit as #S<color>F<id>[<label>]
	public void parseOptions(String optionsData) {

		colCount = 0;
		maxWidth = 0;
		// The first character is a single count digit, so at most nine entries. The array gets
		// three slots per entry. For example "2#S1F5[Go]#S3F7[Stay]" yields
		// {"1","5","Go","3","7","Stay"}.
		lines = new String[Integer.parseInt(optionsData.substring(0, 1)) * 3];

		String substr = optionsData.substring(1);
		for (byte i = 0; i < substr.length(); i++) {

			// Each pass finds the next "#S". The one character after it is the colour digit that
			// paint mode 100 uses as an index into GameConfig.qualityColors.
			int index = substr.indexOf("#S");

			lines[i * 3 + 0] = substr.substring(index + 2, index + 3);

			String rest = substr.substring(index + 3);

			int fIndex = rest.indexOf("F");

			int index2 = rest.indexOf("[");

			// The id runs from just after "F" up to "[". confirmSelection later parses it as the
			// value to send.
			lines[i * 3 + 1] = rest.substring(fIndex + 1, index2);
			int index3 = rest.indexOf("]");
			lines[i * 3 + 2] = rest.substring(index2 + 1, index3);

			// The parsed entry is cut off so that the next pass starts at the following "#S".
			substr = rest.substring(index3 + 1);
			int strW = GameConfig.font.stringWidth(lines[i * 3 + 2]);

			// colCount only grows. For example, a 70-pixel label with colCount 0 gives 70/16+2 = 6
			// cells (96 pixels), which leaves margin around the label.
			if (colCount * 16 < strW)
				colCount = (byte) (strW / 16 + 2);

			if (maxWidth < strW) {
				maxWidth = (short) strW;
			}

			// The loop stops once the input is used up, not after the count digit is reached.
			if (substr.length() < 1)
				break;
		}

		// Height is one font line per entry plus 16 pixels of padding. For example, 3 entries at
		// fontHeight 16 give 64.
		panelHeightText = (short) (lines.length / 3 * GameConfig.fontHeight + 16);
		// Centres the widest label across GameConfig.armorMax and centres the block against
		// GameConfig.weaponMax, shifted down by 8.
		textX = (short) ((GameConfig.armorMax - maxWidth) / 2);
		textY = (short) ((GameConfig.weaponMax - panelHeightText) / 2 + 8);

		// Setting mode 100 routes paint to the colour menu and handleInput to moveUp, moveDown and
		// confirmSelection.
		mode = 100;
	}

	private void moveUp() {
		// Clamps at the first entry without wrapping, unlike prevSlot in the key bar.
		if (selectedIndex > 0)
			selectedIndex--;
	}

	private void moveDown() {
		// Clamps at the last entry, which is the entry count (lines.length / 3) minus one.
		if (selectedIndex < lines.length / 3 - 1)
			selectedIndex++;
	}

	private String expandFileName(String command) {
		// Replaces the first "#FNAME" marker with GameState's footerText. The 6 skipped after the
		// index is the marker's length, so "Buy #FNAME?" becomes "Buy " + footerText + "?".
		short index = (short) command.indexOf("#FNAME");

		if (index != -1) {
			StringBuffer sb = new StringBuffer();

			sb.append(command.substring(0, index));
			// StringBuffer.append writes "null" when footerText is null.
			sb.append(GameState.getInstance().footerText);
			sb.append(command.substring(index + 6));

			return sb.toString();
		}

		return command;
	}

	/**
	 * Opens the key-slot bar (mode 2) with one line of text and an icon. Selection and row toggle
	 * reset so the cursor starts on the first slot of the first row.
	 */
	public void init(String text, short iconId, int textColor, byte command) {
		toggled = 0;
		selectedIndex = 0;
		toggleState = 0;
		this.iconId = iconId;
		this.textColor = textColor;
		lines = new String[1];
		this.lines[0] = text;

		// layoutSingle must run after lines[0] is set, because it measures that text to decide
		// whether to scroll it.
		layoutSingle();

		this.command = command;
		mode = 2;
	}

	/**
	 * Stores the contents table and, when a grid exists, shows its tooltip with the new data
	 * straight away.
	 */
	public void setTable(Hashtable table) {
		this.table = table;
		if (grid != null) {
			grid.showTooltip(this.table);
		}
	}

	/**
	 * Opens the hint panel (mode 19). The InventoryGrid is built after layoutSimple so that it
	 * takes that method's origin and size with 16-pixel cells.
	 */
	public void initHint(String text, short iconId, int textColor, byte command) {
		toggled = 0;
		selectedIndex = 0;
		toggleState = 0;
		this.iconId = iconId;
		this.textColor = textColor;
		lines = new String[1];
		this.lines[0] = text;

		layoutSimple();

		this.command = command;
		mode = 19;
		grid = new InventoryGrid(originX, originY, width, contentHeight, 16, true);
	}

	/**
	 * Opens the numeric entry box (mode 4). message is wrapped into lines, nameLen becomes the cap
	 * for the typed number, and controlType is kept in selectedIndex for confirm.
	 */
	public void initMessage(String message, int nameLen, byte command, int textColor, short controlType) {

		topMargin = 78;
		this.command = command;
		value = 0;
		selectedIndex = controlType;
		maxWidth = 0;
		// Only messages whose width falls between (iconId-2)*16 and (mapId-2)*16 get a panel
		// fitted to them. For example, a 150-pixel message with chatLabelWidth 10 gives
		// (150+20)/16+1 = 11 cells. All other widths use iconId cells.
		if (GameConfig.font.stringWidth(message) > (GameConfig.iconId
				- 2) * 16
				&& GameConfig.font.stringWidth(message) < (GameConfig.mapId - 2) * 16)
			colCount = (byte) ((GameConfig.font.stringWidth(message)
					+ GameConfig.chatLabelWidth * 2) / 16 + 1);
		else
			colCount = GameConfig.iconId;
		// The wrap width is always iconId cells less chatLabelWidth, whatever panel width was
		// chosen above.
		lines = TextRenderer
				.wrap(
						message,
						GameConfig.iconId
								* 16
								- GameConfig.chatLabelWidth);
		for (short i = 0; i < this.lines.length; i++) {
			if (GameConfig.font.stringWidth(lines[i]) > maxWidth) {
				maxWidth = (short) GameConfig.font.stringWidth(lines[i]);
			}
		}
		// Line height total plus 30 pixels, which leaves room below the text for the value field
		// that paintHeader draws.
		panelHeightText = (short) (this.lines.length * GameConfig.fontHeight + 30);
		this.maxValue = nameLen;
		this.mode = 4;
		// enterMode positions and resets the NumberPad that paint and handleTouch use in mode 4.
		enterMode(this.mode);

		this.textY = (short) ((GameConfig.weaponMax - panelHeightText) / 2
				+ 16);

		// The first term centres the panel and the second centres the widest line inside it. For
		// example, armorMax 240, 11 cells (176) and maxWidth 150 give 32 + 13 = 45.
		textX = (short) ((GameConfig.armorMax - colCount * 16 >> 1) + (colCount * 16 - maxWidth >> 1));

	}

	/**
	 * Lays out a message for the given mode and returns the x just past its widest line plus 3.
	 * Modes 3 and 5 close at once and hand over to ChatComposeForm, and mode 4 goes on into
	 * numeric entry.
	 */
	public short layoutText(String text, int align, short idx, byte command,
			byte mode, int nameLen) {

		this.value = nameLen;
		// The align argument also becomes textColor. A value of -1 makes paint mode 1 draw through
		// textLayout instead of plain lines.
		this.textColor = align;
		selectedIndex = idx;
		this.command = command;
		// The "#FNAME" marker is expanded before layout, so the measured widths include the
		// substituted footer text.
		text = expandFileName(text);
		maxWidth = 0;
		colors = new int[4];

		colors = Draw.makeShades(2, 2, 11370322, 127);
		if (textLayout == null) {
			textLayout = new TextLayout();
		}
		// The first layout tries half the screen width. If the lines plus 38 pixels fit in half
		// the screen height, that narrow column is kept.
		int max = GameConfig.armorMax >> 1;

		String prepared = TextRenderer.prepareText(text);
		textLayout.layoutText(prepared, align, max);
		lines = textLayout.getLines();
		if (lines.length * GameConfig.fontHeight + 38 <= GameConfig.weaponMax >> 1) {
			columnWidth = max;
		} else {

			// Taller text is laid out again at nearly full width, less 24 pixels and two label
			// margins.
			columnWidth = (short) (GameConfig.armorMax - 24 - (GameConfig.chatLabelWidth << 1));
		}
		vectorHints = new int[text.length()];
		textLayout.layoutText(prepared, align, columnWidth);
		lines = textLayout.getLines();
		for (int i = 0; i < lines.length; i++) {
			vectorHints[i] = GameConfig.font.stringWidth(lines[i]);
		}
		if (ArrayUtil.max(vectorHints) <= columnWidth) {

			// From here colCount holds the column width in pixels. That is why the textX formula
			// below adds chatLabelWidth + 4 directly to it.
			colCount = columnWidth;
		} else {
			colCount = columnWidth;
		}

		for (byte i = 0; i < lines.length; i++) {
			if (GameConfig.font.stringWidth(lines[i]) > maxWidth) {
				maxWidth = (short) GameConfig.font.stringWidth(lines[i]);
			}
		}
		switch (mode) {
			case 1 :
				// Message box height: one font line per line plus 38 pixels for the frame.
				panelHeightText = (short) (this.lines.length * GameConfig.fontHeight + 38);
				break;
			case 2 :
				toggled = 0;
				selectedIndex = 0;
				// Mode 2 reuses the key-bar layout, measuring lines[0] of the new text.
				layoutSingle();
				break;
			case 3 :
				// finish drops lines before ChatComposeForm takes over, so this panel shows
				// nothing more of this message.
				finish();
				ChatComposeForm.getInstance().setMode((byte) 20);
				break;
			case 4 : {

				topMargin = 78;
				// The record is picked from the last entry of enemyList, by the given row idx and
				// GameState's slotIndex. Its colCount gives the upper limit for the typed number.
				Record record = ((Record) GameState.getInstance().enemyList
						.elementAt(GameState.getInstance().enemyList.size() - 1)).children[selectedIndex][GameState
						.getInstance().slotIndex];

				// With no pageTable, initMessage redoes the layout using the record's limit and
				// the value passed in as nameLen.
				if (GameState.getInstance().pageTable == null) {
					initMessage(text, record.colCount, this.command, this.value,
							idx);

				} else {
					RecordData rd = (RecordData) GameState.getInstance().pageTable
							.get(new Integer(BattleUi.getInstance().selectedId()));
					// A record colCount of -1 means the limit comes from the selected item's
					// RecordData: its scale when positive, otherwise its quality.
					if (record.colCount == -1)
						this.maxValue = rd.scale > 0
								? (int) rd.scale
								: (int) rd.quality;
					else {
						this.maxValue = record.colCount;
					}
					// paint mode 4 reads colCount in 16-pixel units, as initMessage sets it.
					colCount = (colCount + GameConfig.chatLabelWidth * 2) / 16 + 1;
				}

				// Same height rule as initMessage, leaving 30 pixels for the value field.
				this.panelHeightText = (short) (this.lines.length * GameConfig.fontHeight + 30);

				enterMode(mode);
				break;
			}
			case 5 :
				finish();
				ChatComposeForm.getInstance().openNameInput("");
				break;
			default :
				panelHeightText = (short) (lines.length * GameConfig.fontHeight + 16);
				break;
		}
		// Centres the text block vertically against weaponMax, 16 pixels below the true centre.
		this.textY = (short) ((GameConfig.weaponMax - this.panelHeightText) / 2
				+ 16);

		// Centres a panel colCount + chatLabelWidth + 4 pixels wide, the same width paint mode 1
		// draws, and then centres the widest line inside it.
		this.textX = (short) ((GameConfig.armorMax
				- (this.colCount + GameConfig.chatLabelWidth + 4) >> 1) + (this.colCount
				+ GameConfig.chatLabelWidth + 4 - maxWidth >> 1));

		// The mode argument is stored last, so it decides what paint and handleInput do next.
		this.mode = mode;
		// Callers get the right edge of the text plus a 3-pixel gap.
		return (short) (textX + maxWidth + 3);
	}

	/**
	 * Sets up the Rank list (mode 3). The scroll position is restored from GameState.lastHp and
	 * lastMp, which handleScroll saves before it opens a detail view. Because of this, reopening
	 * the list returns to the same item.
	 */
	public void initList(byte kind, Vector items, String header, byte mode,
			boolean isBig) {
		scrollOffset = GameState.getInstance().lastHp;
		scrollIndex = GameState.getInstance().lastMp;
		this.mode = mode;
		this.items = items;
		this.kind = kind;
		this.header = header;

		// The title box is as wide as the header text plus four label margins. It is centred and
		// placed 20 pixels above the panel.
		boxWidth = GameConfig.font.stringWidth(header) + (GameConfig.chatLabelWidth << 2);
		boxHeight = 32;
		boxX = GameConfig.armorMax - boxWidth >> 1;

		if (isBig) {
			// A big list takes 90% of the width and 70% of the height and sits one eleventh of the
			// way down the screen.
			panelWidth = GameConfig.armorMax * 9 / 10;
			panelHeight = GameConfig.weaponMax * 7 / 10;
			panelX = GameConfig.armorMax - panelWidth >> 1;
			panelY = GameConfig.weaponMax / 11;
		} else {
			String[] info = new String[this.items.size()];
			vectorHints = new int[this.items.size()];
			for (int i = 0; i < this.items.size(); i++) {
				info[i] = ((Rank) this.items.elementAt(i)).label;
			}
			for (int i = 0; i < info.length; i++) {
				vectorHints[i] = GameConfig.font.stringWidth(info[i]);
			}
			// A small list is sized to its widest label plus two margins, and to one line per item
			// plus two lines of padding. It is centred on the screen.
			panelWidth = ArrayUtil.max(vectorHints)
					+ (GameConfig.chatLabelWidth << 1);
			panelHeight = this.items.size() * GameConfig.fontHeight + (GameConfig.fontHeight << 1);
			panelX = GameConfig.armorMax - panelWidth >> 1;
			panelY = (GameConfig.weaponMax - panelHeight) / 2;
		}
		boxY = panelY - 20;
		if (items != null) {
			itemCount = (short) items.size();
			// Rows that fit once two line heights of padding are taken off. For example, a
			// 112-pixel panel at fontHeight 16 shows (112-32)/16 = 5 rows.
			visibleCount = (byte) ((panelHeight - (GameConfig.fontHeight << 1)) / GameConfig.fontHeight);
		}
	}

	public void paint(Graphics graphics) {
		// Text starts 5 pixels above textY, so it sits inside the panel frame drawn around it.
		short line = (short) (textY - 5);

		try {
			switch (mode) {
				case 1 :
					short hei = 0;
					// Only for this exact message are the panel and its text moved down by the
					// panel's own height.
					if (lines[0]
							.equals("Vui l\u00f2ng ch\u1ecdn \u0111\u00e1 qu\u00fd b\u1ea1n mu\u1ed1n \u0111\u1eb7t.")) {
						// hei pushes both the frame and the text down by one panel height.
						hei = panelHeightText;
					} else {
						hei = 0;
					}
					// Width colCount + chatLabelWidth + 4, centred, the same width layoutText used
					// for textX.
					Draw.drawPanel(GameConfig.armorMax
							- (colCount + GameConfig.chatLabelWidth + 4)
							>> 1,
							(GameConfig.weaponMax - panelHeightText) / 2 + hei,
							(colCount + GameConfig.chatLabelWidth + 4),
							panelHeightText,
							new int[] {6494722, 16777215, 16763066, 11370322},
							true, (byte) 1);

					// A textColor of -1 means the layout keeps its own styling, so the lines are
					// drawn through textLayout and not in a single colour.
					if (textColor != -1)
						TextRenderer.drawLines(graphics, lines, textX, line + hei, textColor);
					else {
						if (textLayout != null) {
							textLayout.drawText(graphics, textX, line + hei);
						}
					}

					break;
				case 2 :
					paintKeyHint(graphics);
					break;
				case 3 :
					Draw.drawPanel(panelX, panelY, panelWidth, panelHeight, new int[] {
							6179098, 6179098, 14020057, 6179098, 12818766,
							12818766, 12818766, 12818766}, true, (byte) 3);
					UiRenderer.getInstance().drawTitleBar(graphics, "", 9263661, boxX, boxY, boxWidth,
							boxHeight);
					Draw.drawLabelBox(header, boxX, boxY, (boxX + (boxWidth >> 1)), (boxY + (boxHeight >> 1)), boxWidth,
							boxHeight, (short) 0, 9263661);

					// Items start 8 pixels in and 12 down from the panel corner. handleScroll uses
					// the same offsets for its tap area.
					paintItems(graphics, kind, items, (short) (panelX + 8), (short) (panelY + 12),
							scrollOffset, scrollIndex,
							visibleCount, GameConfig.fontHeight);

					int linas = GameConfig.fontHeight;
					int x = (panelX + panelWidth - (ScrollList.barWidth >> 1));
					int y1 = panelY;
					int y2 = (panelY + panelHeight - linas - 2);

					// The bar is drawn at the right edge, centred on the scrollbar width. It gets
					// the visible row count, the total count and the absolute index of the
					// highlighted item.
					GameScreen2.getInstance().drawProgressBar(graphics, x, y1, y2, visibleCount, itemCount,
							(scrollOffset + scrollIndex), false);
					break;
				case 4 :
					// The box's bottom edge sits at the vertical middle of the screen, and the
					// text is drawn down from its top.
					short top = (short) (GameConfig.weaponMax >> 1);
					GameScreen2.getInstance().drawBoxAtY(graphics, top - panelHeightText, colCount * 16,
							panelHeightText);
					graphics.setColor(16314576);
					for (byte i = 0; i < lines.length; i++) {
						graphics.drawString(lines[i], textX,
								top - panelHeightText + i * GameConfig.fontHeight, 20);
					}
					short height = (short) (top + (lines.length * GameConfig.fontHeight));

					// The value field, 77 pixels wide, goes below the text lines. The NumberPad
					// that enterMode set up is drawn after it.
					paintHeader(graphics, value, height - panelHeightText, 77);
					NumberPad.getInstance().paint(graphics);
					break;
				case 19 :
					paintText(graphics);
					break;
				case 100 :
					// The panel is colCount cells of 16 pixels, centred.
					short left = (short) ((GameConfig.armorMax - colCount * 16) / 2);
					Draw.drawPanel(left, (short) ((GameConfig.weaponMax - panelHeightText) / 2),
							colCount * 16, panelHeightText, new int[] {
									8399402, 8399402, 16314576}, true);

					// The highlight bar sits under the selected row and is inset 4 pixels on each
					// side.
					UiRenderer.getInstance().drawHighlight((left + 4),
							(textY + selectedIndex * GameConfig.fontHeight),
							(colCount * 16 - 8), GameConfig.fontHeight);
					for (byte i = 0; i < lines.length / 3; i++) {
						graphics
								.setColor(GameConfig.qualityColors[Integer
										.parseInt(lines[i * 3])]);
						graphics.drawString(lines[i * 3 + 2], textX,
								textY + i * GameConfig.fontHeight, 20);
					}
					break;
				default :
					break;
			}
		} catch (Exception e) {
			// Any exception thrown while painting is printed and dropped, so a bad frame stops
			// that frame's drawing without leaving paint.
			e.printStackTrace();
		}
	}

	/**
	 * Sends the id of the highlighted mode 100 entry. The panel stays open, because finish is not
	 * called here.
	 */
	private void confirmSelection() {
		GameScreen2.getInstance().selectedIndex = 0;

		int choice = Integer.parseInt(lines[selectedIndex * 3 + 1]);

		GameScreen2.getInstance().setInGame(true);
		GameScreen3.getInstance().sendSelect(choice);
	}

	/**
	 * Runs the confirm action for the message box. A non-null footerText sends a purchase whatever
	 * the command. Otherwise a busy BattleUi sends its pending move. Only when neither applies
	 * does the command code choose the action. finish always runs last.
	 */
	private void dispatchCommand() {
		GameScreen2.getInstance().selectedIndex = 0;
		if (GameState.getInstance().footerText != null) {

			// The last enemyList entry supplies the mode byte, and the first entry's values array,
			// indexed by BattleUi's selection, supplies the item index.
			byte lastSlot = (byte) GameState.getInstance().enemyList.size();

			int itemIndex = ((Record) (GameState.getInstance()).enemyList
					.elementAt(0)).values[(BattleUi.getInstance())
					.selectedIndex()];
			byte s = ((Record) (GameState.getInstance()).enemyList
					.elementAt(lastSlot - 1)).mode;

			GameScreen2.getInstance().setInGame(true);
			GameScreen3.getInstance().sendPurchase(
					(GameState.getInstance()).settings.targetId, s, itemIndex,
					(byte) (BattleUi.getInstance()).selectedIndex(),
					(GameState.getInstance()).footerText);
		} else if (BattleUi.getInstance().busy) {
			GameScreen2.getInstance().setInGame(true);
			GameScreen3.getInstance().sendMove(
					(GameState.getInstance()).settings.targetId,
					(BattleUi.getInstance()).pendingX,
					(BattleUi.getInstance()).pendingY, (byte) 1);
		} else {
			switch (command) {
				case -35 :
					// Stops battle playback, changes scene and sends request 6 before the HUD is
					// cleared.
					BattlePlayer.instance.stop();
					SceneManager.getInstance().changeScene(3);
					GameScreen3.getInstance().sendRequest((byte) 6);
					GameHud.getInstance().clear();
					break;
				case 1 : {
					GameScreen2.getInstance().setInGame(true);
					byte lastSlot = (byte) (GameState.getInstance()).enemyList.size();

					int itemIndex = ((Record) (GameState.getInstance()).enemyList
							.elementAt(0)).values[(BattleUi.getInstance())
							.selectedIndex()];
					byte subMode = ((Record) (GameState.getInstance()).enemyList
							.elementAt(lastSlot - 1)).mode;
					GameScreen3.getInstance().sendMove(
							(GameState.getInstance()).settings.targetId, subMode, itemIndex,
							(byte) 1);
					break;
				}
				case 10 : {
					int version;
					if (BattleUi.getInstance().battleMode == 1) {
						// In battleMode 1, value picks the action. -1 removes the cursor item
						// locally and then sends remove 6. 1 sends command 56. 2 sends remove 4
						// and keeps the local entry.
						if (this.value == -1) {

							// The version is read before the entry is removed, because after
							// removal the lookup would find nothing.
							version = ((RecordData) GameState.getInstance().pageTable.get(new Integer(
									GameState.getInstance().popup.getCursorId()))).version;
							GameState.getInstance().pageTable.remove(new Integer(
									GameState.getInstance().popup.getCursorId()));
							GameScreen3.getInstance().sendRemove((byte) 6,
									GameState.getInstance().popup.getCursorId(), version);

						} else if (this.value == 1) {
							GameScreen2.getInstance().setInGame(true);
							GameScreen3.getInstance().sendCommand((byte) 1, (byte) 56);
						} else if (this.value == 2) {

							version = ((RecordData) GameState.getInstance().pageTable.get(new Integer(
									GameState.getInstance().popup.getCursorId()))).version;
							GameScreen2.getInstance().setInGame(true);
							GameScreen3.getInstance().sendRemove((byte) 4,
									GameState.getInstance().popup.getCursorId(), version);
						}
					} else {
						// Outside battleMode 1 the target record comes from mapTable, keyed by
						// BattleUi.targetId. The same read-then-remove order applies.
						version = ((RecordData) GameState.getInstance().mapTable
								.get(new Integer(
										(BattleUi.getInstance()).targetId))).version;
						GameState.getInstance().mapTable.remove(new Integer((BattleUi.getInstance()).targetId));
						GameScreen3.getInstance().sendRemove((byte) 3,
								(BattleUi.getInstance()).targetId, version);
					}
					break;
				}

				case 36 :
					// Value -1 means the item is handled locally: the version is read, the table
					// entry dropped, the request sent and BattleUi's entry removed. Any other
					// value just forwards the command code.
					if (this.value == -1) {
						int itemId = ((RecordData) GameState.getInstance().pageTable.get(new Integer(
								(BattleUi.getInstance()).selectedId()))).version;
						GameState.getInstance().pageTable.remove(new Integer((BattleUi.getInstance()).selectedId()));
						GameScreen3.getInstance().sendDrop((byte) 4,
								(BattleUi.getInstance()).selectedId(), itemId);
						(BattleUi.getInstance()).removeEntry((GameState.getInstance()).pageTable, (BattleUi.getInstance()).selectedId());

					} else {
						GameScreen2.getInstance().setInGame(true);
						GameScreen3.getInstance().sendCommand((byte) 1, command);
					}
					break;
				case 37 :
					if (this.value == -1) {
						int itemId = ((RecordData) GameState.getInstance().pageTable.get(new Integer(
								(BattleUi.getInstance()).selectedId()))).version;
						GameState.getInstance().pageTable.remove(new Integer((BattleUi.getInstance()).selectedId()));
						GameScreen3.getInstance().sendSell((byte) 2,
								(BattleUi.getInstance()).selectedId(), itemId);
						(BattleUi.getInstance()).removeEntry((GameState.getInstance()).pageTable, (BattleUi.getInstance()).selectedId());

					} else {
						GameScreen2.getInstance().setInGame(true);
						GameScreen3.getInstance().sendCommand((byte) 1, command);
					}
					break;
				case 38 : {
					// Unlike 36, 37 and 39, this discard runs whatever value holds.
					int itemId = ((RecordData) GameState.getInstance().pageTable.get(new Integer(
							(BattleUi.getInstance()).selectedId()))).version;
					GameState.getInstance().pageTable.remove(new Integer((BattleUi.getInstance()).selectedId()));
					GameScreen3.getInstance().sendDiscard((byte) 4,
							(BattleUi.getInstance()).selectedId(), itemId);
					(BattleUi.getInstance()).removeEntry((GameState.getInstance()).pageTable, (BattleUi.getInstance()).selectedId());
					break;
				}
				case 39 :
					if (this.value == -1) {
						int itemId = ((RecordData) GameState.getInstance().pageTable.get(new Integer(
								(BattleUi.getInstance()).selectedId()))).version;
						GameState.getInstance().pageTable.remove(new Integer((BattleUi.getInstance()).selectedId()));
						GameScreen3.getInstance().sendDropEx((byte) 4,
								(BattleUi.getInstance()).selectedId(), itemId, -1,
								(byte) 0);
						(BattleUi.getInstance()).removeEntry((GameState.getInstance()).pageTable, (BattleUi.getInstance()).selectedId());

					} else {
						GameScreen2.getInstance().setInGame(true);
						GameScreen3.getInstance().sendCommand((byte) 1, command);
					}
					break;
				case 61 :
					GameScreen2.getInstance().setInGame(true);
					BattleUi.getInstance().flagA = false;
					// Tab 0 takes the target from logList and any other tab from warnList, at
					// BattleUi's selected index.
					if ((BattleUi.getInstance()).tabIndex == 0) {
						GameScreen3.getInstance().sendMoveTo(1,
								((ActorState) (GameState.getInstance()).logList
										.elementAt((BattleUi.getInstance()).selectedIndex())).level);
					} else {
						GameScreen3.getInstance().sendMoveTo(1,
								((ActorState) (GameState.getInstance()).warnList
										.elementAt((BattleUi.getInstance()).selectedIndex())).level);
					}
					break;

				case 63 :
					GameScreen2.getInstance().setInGame(true);
					// The picked value comes from the queue entry at BattleUi's selected index.
					GameScreen3.getInstance().sendPick((byte) 3,
							((ItemData2) GameState.getInstance().queue
									.elementAt((BattleUi.getInstance()).selectedIndex())).value);

					// A pending BattleUi panel is cleared only while a map panel is open.
					if (GameScreen2.getInstance().mapPanel != null) {
						if ((BattleUi.getInstance()).pendingPanel != null) {
							(BattleUi.getInstance()).pendingPanel = null;
						}
					}

					break;
				default :
					break;
			}
		}
		finish();
	}

	/**
	 * Cancel path. For commands 10 and 36 to 39 it removes the BattleUi entry that the panel was
	 * opened for, so the pending selection does not stay on screen, and then closes.
	 */
	private void handleBack() {
		GameScreen2.getInstance().rightSoftState = 0;
		switch (command) {
			case 10 :
				// Mirrors the keys used by dispatchCommand case 10: the popup cursor id in
				// battleMode 1, otherwise targetId in mapTable.
				if (BattleUi.getInstance().battleMode == 1) {
					(BattleUi.getInstance()).removeEntry((GameState.getInstance()).pageTable,
							GameState.getInstance().popup.getCursorId());

				} else {
					(BattleUi.getInstance()).removeEntry(GameState.getInstance().mapTable,
							(BattleUi.getInstance()).targetId);
				}
				break;

			case 36 :
			case 37 :
			case 38 :
			case 39 :
				(BattleUi.getInstance()).removeEntry((GameState.getInstance()).pageTable,
						GameState.getInstance().popup.getCursorId());
				break;
			default :
				break;
		}
		finish();
	}

	private void handleItemAction() {
		GameScreen2.getInstance().selectedIndex = 0;
		// The slot code is the slot order entry plus 13 for the second row. For example,
		// slotOrder[2] = 5 with toggled 1 gives 18.
		byte s_hg_id = (byte) ((GameScreen2.getInstance().slotOrder)[selectedIndex] + toggled
				* 13);

		switch (command) {
			case -81 :
				byte hgItem = (BattleUi.getInstance()).slotBytes[(BattleUi
						.getInstance()).selectedIndex()];
				// Binds the slot code to the byte BattleUi holds for its selected entry, then
				// refreshes BattleUi.
				GameHud.getInstance().applyState(s_hg_id, hgItem);
				(BattleUi.getInstance()).refresh();
				break;
			case 61 :
				// Tabs other than 0 and 1 skip the lookup below. Tab 2 instead passes the grid's
				// selected cell to setSlotChoice.
				if ((BattleUi.getInstance()).tabIndex != 0
						&& (BattleUi.getInstance()).tabIndex != 1) {
					if ((BattleUi.getInstance()).tabIndex == 2) {
						(BattleUi.getInstance()).setSlotChoice(grid
								.getSelectedIndex(),
								(byte) (BattleUi.getInstance()).selectedIndex());
					}

					break;
				}

				int sel = (BattleUi.getInstance()).selectedIndex();
				// The player is looked up by the selected ActorState's level in recordList. Tab 1
				// reads warnList and tab 0 reads logList. Both branches need a map panel and
				// actionCode 61.
				if (GameScreen2.getInstance().mapPanel != null
						&& (BattleUi.getInstance()).actionCode == 61
						&& (BattleUi.getInstance()).tabIndex == 1) {

					ActorState ps = (ActorState) (GameState.getInstance()).warnList
							.elementAt(sel);
					int playerId = BattleUi.findIndex((GameState.getInstance()).recordList,
							ps.level);

					GameHud.getInstance().updateItemState(playerId, s_hg_id);

				} else if (GameScreen2.getInstance().mapPanel != null
						&& (BattleUi.getInstance()).actionCode == 61
						&& (BattleUi.getInstance()).tabIndex == 0) {

					ActorState ps = (ActorState) (GameState.getInstance()).logList
							.elementAt(sel);

					int playerId = BattleUi.findIndex((GameState.getInstance()).recordList,
							ps.level);

					GameHud.getInstance().updateItemState(playerId, s_hg_id);
				}
				break;
			case 36 :
			case 38 :
			case 39 :
				// Binds the slot code to the popup cursor's item and then drops that item's
				// pending BattleUi entry.
				GameHud.getInstance().updatePlayerState(
						new Integer(GameState.getInstance().popup.getCursorId()),
						s_hg_id);
				(BattleUi.getInstance()).removeEntry((GameState.getInstance()).pageTable,
						GameState.getInstance().popup.getCursorId());
				break;
			default :
				break;
		}
		finish();
	}

	/**
	 * Key handling has the same shape in every mode. A release of key 65536 or 262144 runs the
	 * mode's confirm action, and a press of either only sets GameScreen2.selectedIndex to 1.
	 * Release of 131072 cancels and a press of it sets rightSoftState to 1. The other keys move
	 * within the mode. Pointer input is handled after the keys.
	 */
	public void handleInput() {

		switch (mode) {
			case 1 :
				if (!(GameScreen2.getInstance()).isKeyReleased(65536) &&
						!(GameScreen2.getInstance()).isKeyReleased(262144)) {
					if (!(GameScreen2.getInstance()).isKeyPressed(65536) &&
							!(GameScreen2.getInstance()).isKeyPressed(262144)) {

						if ((GameScreen2.getInstance()).isKeyReleased(131072)) {
							handleBack();

						} else if ((GameScreen2.getInstance()).isKeyPressed(131072)) {
							(GameScreen2.getInstance()).rightSoftState = 1;
						}
						break;
					}
					(GameScreen2.getInstance()).selectedIndex = 1;
					break;
				}
				dispatchCommand();
				break;
			case 2 :
				if (!(GameScreen2.getInstance()).isKeyReleased(65536) &&
						!(GameScreen2.getInstance()).isKeyReleased(262144)) {
					if (!(GameScreen2.getInstance()).isKeyPressed(65536) &&
							!(GameScreen2.getInstance()).isKeyPressed(262144)) {
						if ((GameScreen2.getInstance()).isKeyReleased(131072)) {
							(GameScreen2.getInstance()).rightSoftState = 0;
							finish();

						} else if ((GameScreen2.getInstance()).isKeyPressed(131072)) {
							(GameScreen2.getInstance()).rightSoftState = 1;

						} else if ((GameScreen2.getInstance()).isKeyPressed(16384)) {
							prevSlot();

						} else if ((GameScreen2.getInstance()).isKeyPressed(32768)) {
							nextSlot();

						} else if ((GameScreen2.getInstance()).isKeyPressed(4096) ||
								(GameScreen2.getInstance()).isKeyPressed(8192)) {
							// up and down do nothing on the key bar
						} else if ((GameScreen2.getInstance()).isKeyPressed(512)) {
							// Key 512 flips between the two slot rows. toggleState and toggled
							// always change together.
							if (toggleState == 0) {
								toggleState = 1;
								toggled = 1;

							} else if (toggleState == 1) {
								toggleState = 0;
								toggled = 0;
							}
						}
						break;
					}
					(GameScreen2.getInstance()).selectedIndex = 1;
					break;
				}
				handleItemAction();
				break;
			case 4 :
				if (!(GameScreen2.getInstance()).isKeyReleased(65536) &&
						!(GameScreen2.getInstance()).isKeyReleased(262144)) {
					if (!(GameScreen2.getInstance()).isKeyPressed(65536) &&
							!(GameScreen2.getInstance()).isKeyPressed(262144)) {

						if ((GameScreen2.getInstance()).isKeyReleased(131072)) {
							(GameScreen2.getInstance()).rightSoftState = 0;
							finish();
							NumberPad.getInstance().dispose();
						} else if ((GameScreen2.getInstance()).isKeyPressed(131072)) {
							(GameScreen2.getInstance()).rightSoftState = 1;

						} else if ((GameScreen2.getInstance()).isKeyReleased(16384)) {
							backspace();
						} else if ((GameScreen2.getInstance()).isKeyReleased(32768)) {
							resetValue();
						} else {
							// Any other key is read as a pad digit. appendDigit ignores -1, and
							// the key state is reset so the digit is added only once.
							appendDigit(
									(int) (GameScreen2.getInstance()).pressedSlot());
							(GameScreen2.getInstance()).resetKeyState();
						}
						break;
					}
					(GameScreen2.getInstance()).selectedIndex = 1;
					break;
				}
				confirm();
				break;
			case 19 :
				if (!(GameScreen2.getInstance()).isKeyReleased(65536) &&
						!(GameScreen2.getInstance()).isKeyReleased(262144)) {
					if (!(GameScreen2.getInstance()).isKeyPressed(65536) &&
							!(GameScreen2.getInstance()).isKeyPressed(262144)) {

						if ((GameScreen2.getInstance()).isKeyReleased(131072)) {
							(GameScreen2.getInstance()).rightSoftState = 0;
							finish();
						} else if ((GameScreen2.getInstance()).isKeyPressed(131072)) {
							(GameScreen2.getInstance()).rightSoftState = 1;

						} else if ((GameScreen2.getInstance()).isKeyPressed(16384)) {
							grid.moveLeft();
						} else if ((GameScreen2.getInstance()).isKeyPressed(32768)) {
							grid.moveRight();
						} else if ((GameScreen2.getInstance()).isKeyPressed(4096)) {
							// Vertical grid moves are bounded by the absolute row. Horizontal
							// moves are left to the grid itself.
							if (grid.getAbsoluteRow() > 0)
								grid.moveUp();
						} else if ((GameScreen2.getInstance()).isKeyPressed(8192)) {
							if (grid.getAbsoluteRow() < grid.getPageCount() - 1) {
								grid.moveDown();
							}
						}
						break;
					}
					(GameScreen2.getInstance()).selectedIndex = 1;
					break;
				}
				handleItemAction();
				break;
			case 100 :
				if (!(GameScreen2.getInstance()).isKeyReleased(65536) &&
						!(GameScreen2.getInstance()).isKeyReleased(262144)) {
					if (!(GameScreen2.getInstance()).isKeyPressed(65536) &&
							!(GameScreen2.getInstance()).isKeyPressed(262144)) {

						if ((GameScreen2.getInstance()).isKeyReleased(131072)) {
							(GameScreen2.getInstance()).rightSoftState = 0;
							finish();

						} else if ((GameScreen2.getInstance()).isKeyPressed(131072)) {
							(GameScreen2.getInstance()).rightSoftState = 1;
						} else if ((GameScreen2.getInstance()).isKeyReleased(4096)) {
							moveUp();

						} else if ((GameScreen2.getInstance()).isKeyReleased(8192)) {
							moveDown();
						}
						break;
					}
					(GameScreen2.getInstance()).selectedIndex = 1;
					break;
				}
				confirmSelection();
				break;
			default :
				break;
		}
		// Pointer input is looked at only on devices with a pointer while it is down.
		boolean touch = (GameScreen2.getInstance()).hasPointer &&
				(GameScreen2.getInstance()).pointerDown;
		if (touch) {
			if ((GameScreen2.getInstance()).isBottomLeftTapped()) {

				// A bottom-left tap confirms in the same way as the confirm keys for modes 1, 2
				// and 4.
				switch (mode) {
					case 1 :
						dispatchCommand();
						break;
					case 2 :
						handleItemAction();
						break;
					case 4 :
						confirm();
						break;
					default :
						break;
				}
				// A grid in BattleUi tab 2 under command 61 also runs handleItemAction.
				if (command == 61) {
					if ((BattleUi.getInstance()).tabIndex == 2) {
						handleItemAction();
					}
				}
			} else if ((GameScreen2.getInstance()).isBottomRightTapped()) {
				switch (mode) {
					case 1 :
						handleBack();
						break;
					case 2 :
						(GameScreen2.getInstance()).rightSoftState = 0;
						finish();
						break;
					case 4 :
						(BattleUi.getInstance()).updateState(1, 4, 2);
						GameState.getInstance().multiplier = 1;
						(GameScreen2.getInstance()).rightSoftState = 0;
						finish();
						break;
					default :
						break;
				}
				if (command == 61) {
					if ((BattleUi.getInstance()).tabIndex == 2) {
						handleBack();
					}
				}
			} else {
				// Other taps go to the number pad or key bar in modes 2, 4 and -19, to the option
				// rows in mode 100, and to the grid for command 61 in tab 2.
				if (mode != 2 &&
						mode != 4 &&
						mode != -19) {
					if (mode == 100) {
						handleSlider();

					} else if (command == 61) {
						if ((BattleUi.getInstance()).tabIndex == 2) {
							grid.handlePointer();
						}
					}
				} else {
					handleTouch();

					// In mode -19 each tap copies the value as text into nickname when maxFrames
					// is 0, and into email otherwise.
					if (mode == -19) {
						if (GameState.getInstance().maxFrames == 0) {
							GameState.getInstance().nickname = new StringBuffer().append("")
									.append(value).toString();
						} else {
							GameState.getInstance().email = new StringBuffer().append("").append(value)
									.toString();
						}
					}
				}
			}
		}
	}

	/**
	 * Drops the last decimal digit, so 1234 becomes 123 and a single digit becomes 0. subState 9
	 * is the pad cell to highlight.
	 */
	private void backspace() {
		String str = Integer.toString(value);
		if (str.length() >= 2) {
			value = Integer.parseInt(str.substring(0, str.length() - 1));
		} else
			value = 0;
		subState = 9;
	}

	private void resetValue() {
		// Restores the largest allowed value.
		value = maxValue;

	}

	/**
	 * Appends a digit to the decimal text of value and clamps the result. For example, 12 with 3
	 * and maxValue 100 gives 123, which is clamped to 100. 0 with 5 gives "05", which parses to 5.
	 */
	private void appendDigit(int digit) {
		if (digit == -1)
			return;
		String str = Integer.toString(value);
		String s = new StringBuffer().append(str).append(digit).toString();
		int num = 0;
		try {
			num = Integer.parseInt(s);
		} catch (Exception e) {
			// Text that overflows int makes parseInt throw, and the number is then set to the
			// maximum.
			num = maxValue;
		}

		if (num > maxValue)
			value = maxValue;
		else
			value = num;

		// Highlights the pad cell for the digit: 1 to 9 map to cells 0 to 8, and 0 maps to cell
		// 10.
		subState = (byte) (digit - 1 < 0 ? 10 : digit - 1);

	}

	/**
	 * Acts on the typed value only when it is above zero. With settings present it buys or stores
	 * a multiplier. Without settings the command decides: buy, a multi-step sale, a priced
	 * purchase or a trade amount.
	 */
	private void confirm() {
		subState = 11;

		(GameScreen2.getInstance()).selectedIndex = 0;
		if (this.value > 0) {
			if (GameState.getInstance().settings != null) {

				if (this.command == -43) {
					(GameScreen2.getInstance()).setInGame(true);
					// The control type is cast to byte first, so only its low 8 bits go into the
					// request.
					GameScreen3.getInstance().sendBuy((short) (byte) selectedIndex, (short) 0,
							this.value);
					SceneManager.getInstance().changeScene(7);

					(BattleUi.getInstance()).updateState(1, 4, 2);
					finish();
				} else {

					GameState.getInstance().multiplier = this.value;
					NumberPad.getInstance().dispose();
					SceneManager.getInstance().changeScene(7);
					finish();
					(BattleUi.getInstance()).advance();
				}

			} else {

				switch (command) {
					case -43 :
					case -39 :
						GameScreen3.getInstance().sendBuy(selectedIndex, (short) 0, this.value);
						SceneManager.getInstance().changeScene(7);
						(BattleUi.getInstance()).updateState(1, 4, 2);
						finish();

						break;
					case -35 :
						// The sale is a two-prompt sequence. At slotIndex 0 the typed quantity is
						// saved in damageDealt, slotIndex moves to 1 and the panel reopens for the
						// price with a cap of 999999999. It does not close here.
						if ((GameState.getInstance()).slotIndex == 0) {
							(GameState.getInstance()).damageDealt = this.value;
							(GameState.getInstance()).slotIndex = 1;
							initMessage(
									"Vui l\u00f2ng nh\u1eadp t\u1ed5ng gi\u00e1 c\u1ee7a m\u1eb7t h\u00e0ng \u0111\u1ec3 b\u00e1n:",
									999999999, this.command, -1,
									selectedIndex);

						} else if ((GameState.getInstance()).slotIndex != 3) {

							RecordData rd = (RecordData) GameState.getInstance().pageTable.get(new Integer(
									GameState.getInstance().popup.getCursorId()));
							// The listed entry is a copy of the record with every field carried
							// over, marked locked and given its recordId as rarity. The original
							// stays in pageTable until it is removed below.
							RecordData s = new RecordData();
							s.version = rd.version;
							s.flags = rd.flags;
							s.timestamp = rd.timestamp;
							s.width = rd.width;
							s.marginY = rd.marginY;
							s.title = rd.title;
							s.subtitle = rd.subtitle;
							s.label = rd.label;
							s.soundPath = rd.soundPath;
							s.quality = rd.quality;
							s.cost = rd.cost;
							s.tier = rd.tier;
							s.active = rd.active;
							s.stage = rd.stage;
							s.firstLink = rd.firstLink;
							s.attack = rd.attack;
							s.defense = rd.defense;
							s.element = rd.element;
							s.payload = rd.payload;
							s.hintText = rd.hintText;
							s.hintDetail = rd.hintDetail;
							s.slot = rd.slot;
							s.level = rd.level;
							s.iconName = rd.iconName;
							s.soundName = rd.soundName;
							s.extraBytes = rd.extraBytes;
							s.extraShorts = rd.extraShorts;
							s.locked = true;
							s.rarity = (byte) rd.recordId;
							if ((GameState.getInstance()).slotIndex == 1) {
								short scale = rd.scale;
								// Quantity step: the copy takes damageDealt items at the typed
								// price. For example, a stack of 10 selling 4 leaves 6 in the
								// original. Selling all 10 removes it.
								s.scale = (short) (GameState.getInstance()).damageDealt;
								s.parentId = this.value;
								(BattleUi.getInstance()).addEntry(s,
										s.firstLink);

								if (scale == (GameState.getInstance()).damageDealt) {
									(GameState.getInstance()).pageTable
											.remove(new Integer(
													GameState.getInstance().popup.getCursorId()));

								} else {

									rd.scale = (short) (scale
											- (GameState.getInstance()).damageDealt);

								}
								(GameState.getInstance()).slotIndex = 0;

							} else {

								// Without the quantity step the whole stack is listed and the
								// original entry removed.
								s.scale = rd.scale;
								s.parentId = this.value;
								(BattleUi.getInstance()).addEntry(s,
										s.firstLink);
								(GameState.getInstance()).pageTable
										.remove(new Integer(
												GameState.getInstance().popup.getCursorId()));
							}
							finish();

						}
						if ((GameState.getInstance()).slotIndex == 3) {

							// slotIndex 3 updates a count on the prop picked in targetList. A
							// locked prop is changed only locally, and an unlocked one is sent to
							// the server.
							RecordData prop = (RecordData) (GameState.getInstance()).propTable.get(
									new Integer((BattleUi.getInstance()).targetList.getIndex()));

							if (prop.locked) {
								prop.parentId = this.value;
							} else {
								(GameScreen2.getInstance()).setInGame(true);
								GameScreen3.getInstance().sendSetCount(
										(BattleUi.getInstance()).targetList.getIndex(), prop.version, this.value);
							}
							finish();
						}

						break;
					case -11 :
						// The multiplier is stored before the cost check below reads it.
						GameState.getInstance().multiplier = this.value;
						SceneManager.getInstance().changeScene(7);
						(BattleUi.getInstance()).updateState(1, 4, 2);
						finish();
						if (GameState.getInstance().ruleTable != null &&
								GameState.getInstance().ruleTable.containsKey(new Integer(
										(BattleUi.getInstance()).npcRef.getId()))) {
							// The unit cost is the timestamp field of the cursor item in the
							// current NPC's rule table. For example, a cost of 50 with multiplier
							// 3 needs a GameConfig.state of at least 150.
							int buyCount = ((RecordData) ((Hashtable) GameState.getInstance().ruleTable
									.get(new Integer((BattleUi.getInstance()).npcRef.getId())))
									.get(new Integer(GameState.getInstance().popup.getCursorId()))).timestamp;
							if (GameConfig.state >= buyCount *
									GameState.getInstance().multiplier) {
								(BattleUi.getInstance()).settle();
							} else {
								(GameScreen2.getInstance())
										.addToastMessage(
												"Kh\u00f4ng \u0111\u1ee7 \u0111i\u1ec3m, vui l\u00f2ng n\u1ea1p ti\u1ec1n trong trung t\u00e2m th\u01b0\u01a1ng m\u1ea1i, b\u1ea1n c\u00f3 th\u1ec3 \u0111\u01b0\u1ee3c gi\u1ea3m gi\u00e1 nhi\u1ec1u h\u01a1n");
							}
						} else {

							(GameScreen2.getInstance()).addToastMessage(
									"M\u1ee5c n\u00e0y \u0111\u00e3 \u0111\u01b0\u1ee3c ch\u1ea5p nh\u1eadn");
						}
						break;
					case 9 :
						if (Dislog.getInstance().tradeStage == 2) {

							// Gold can only be offered up to BattlePlayer.sessionTick. A larger
							// amount shows a toast and leaves the panel open.
							if (this.value <= BattlePlayer.sessionTick) {
								GameScreen3.getInstance().sendGold(this.value);
								(GameState.getInstance()).goldAmount = this.value;

								finish();
							} else {
								(GameScreen2.getInstance())
										.addToastMessage("Thi\u1ebfu ti\u1ec1n");
							}

						} else if (Dislog.getInstance().tradeStage == 4) {
							RecordData rd = (RecordData) (GameState.getInstance()).pageTable.get(
									new Integer(GameState.getInstance().popup.getCursorId()));

							if (GameState.getInstance().stringMap == null)
								GameState.getInstance().stringMap = new Hashtable();
							// A trade holds at most 6 slots in stringMap, which is created on
							// first use.
							if (GameState.getInstance().stringMap.size() < 6) {
								GameScreen3.getInstance().sendAddSlot(
										GameState.getInstance().cursorRow,
										rd.version, (short) rd.recordId, (short) this.value);
								Dislog.getInstance().addItemCopy(GameState.getInstance().stringMap, rd, (short) this.value);
								Dislog.getInstance().lastMode = -1;
								Dislog.getInstance().applyPlayerMode();
								finish();
							} else {
								(GameScreen2.getInstance())
										.addToastMessage("Kh\u00f4ng c\u00f3 th\u00eam m\u1ee5c \u0111\u1ec3 th\u00eam");
							}

						}
						break;
					default :
						break;
				}
			}

		}
	}

	/**
	 * Closes the panel by committing BattleUi when a map panel is open, otherwise by returning the
	 * chat dialog to its main view. Clearing lines stops the mode 2 and 19 text from drawing after
	 * the panel closes.
	 */
	private void finish() {
		if (GameScreen2.getInstance().mapPanel != null) {
			(BattleUi.getInstance()).commit();

		} else if (GameScreen2.getInstance().chatPanel != null) {

			Dislog.getInstance().backToMain();
		}

		lines = null;
	}

	private void enterMode(byte mode) {
		// Centres a 65-pixel area horizontally and clears the pad highlight. The NumberPad is laid
		// out from the vertical middle of the screen.
		originX = (short) ((GameConfig.armorMax - 65) / 2);
		subState = 0;
		short midY = (short) (GameConfig.weaponMax >> 1);

		NumberPad.getInstance().init(midY);
	}

	private void handleTouch() {
		if (mode == 4 || mode == -19) {
			// Tap cells map to pad actions: 0 to 2 are digits 1 to 3, 3 is backspace, 4 to 6 are
			// digits 4 to 6, 7 is 0, 8 to 10 are digits 7 to 9 and 11 confirms.
			for (int i = 0; i < NumberPad.getInstance().cellSize; i++) {
				if ((GameScreen2.getInstance()).consumeTapInRect(
						NumberPad.getInstance().layout.cellAt(
								NumberPad.getInstance().positions[i][0],
								NumberPad.getInstance().positions[i][1])
								.getLeft(),
						NumberPad.getInstance().layout.cellAt(
								NumberPad.getInstance().positions[i][0],
								NumberPad.getInstance().positions[i][1])
								.getTop(),
						NumberPad.getInstance().layout.cellAt(
								NumberPad.getInstance().positions[i][0],
								NumberPad.getInstance().positions[i][1])
								.getWidth(),
						NumberPad.getInstance().layout.cellAt(
								NumberPad.getInstance().positions[i][0],
								NumberPad.getInstance().positions[i][1])
								.getHeight())) {

					subState = i;
					NumberPad.getInstance().selected = i;
					if (subState < 3) {
						appendDigit(subState + 1);
					}
					if (subState == 3) {
						backspace();
					} else if (subState == 4 || subState == 5 || subState == 6) {
						appendDigit(subState);

					} else if (subState == 7) {
						appendDigit(0);

					} else if (subState >= 8 && subState <= 10) {
						appendDigit(subState - 1);
					} else if (subState == 11) {
						confirm();
						// confirm may close or reopen the panel, so the loop stops here.
						return;
					}
				}
			}
		} else if (mode == 2) {

			int barWidth = GameConfig.armorMax - originX * 2
					- (GameHud.getInstance().iconIndexA + GameHud.getInstance().columnCount);
			int faceWidth = GameHud.getInstance().iconIndexA + GameHud.getInstance().columnCount;

			if ((GameScreen2.getInstance()).consumeTapInRect(originX, originY, barWidth - 1, 22)) {
				// The slot index is the tap's distance from the bar start divided by the slot
				// width. For example, originX 20, slot width 25 and tapX 83 give slot 2. A second
				// tap on the selected slot acts on it.
				byte faceIdx = (byte) (((GameScreen2.getInstance()).tapX - originX) / faceWidth);
				if (selectedIndex != faceIdx) {
					selectedIndex = faceIdx;
				} else {
					handleItemAction();
				}
			}

			// A tap beyond the eight slots flips between the two slot rows, the same as key 512.
			if ((GameScreen2.getInstance()).consumeTapInRect(
					originX + barSlotCount * faceWidth,
					originY, barWidth - 1, 22)) {

				if (toggleState == 0) {
					toggleState = 1;
					toggled = 1;
				} else if (toggleState == 1) {
					toggleState = 0;
					toggled = 0;
				}
			}
		}
	}

	/**
	 * Maps a tap in the option list to a row, so that textY 100, fontHeight 16 and tapY 137 give
	 * row 2. Tapping the row that is already selected confirms it.
	 */
	private void handleSlider() {
		if ((GameScreen2.getInstance()).consumeTapInRect(textX, textY, maxWidth,
				(lines.length / 3) * GameConfig.fontHeight - 1)) {
			byte sel = (byte) (((GameScreen2.getInstance()).tapY - textY)
					/ GameConfig.fontHeight);

			if (selectedIndex == sel) {
				confirmSelection();
			} else
				selectedIndex = sel;
		}
	}

	/**
	 * Draws a 17-pixel field of the given width centred across the screen. The number is
	 * right-aligned 4 pixels from its right edge, and zero or negative values leave it blank.
	 */
	private void paintHeader(Graphics graphics, int value, int y, int width) {
		short x = (short) ((GameConfig.armorMax - width) / 2 - 1);
		short h = 17;

		Draw.drawPanel(x, y, width, h, new int[] {
				16777215, 15768897, 16314576}, true);

		if (value > 0) {
			paintNumber(graphics, value, x + width - 4, y + 4);
		}
	}

	/**
	 * Lays out the key bar for mode 2: nine slot widths centred, rows at least 18 pixels high, and
	 * placed 42 pixels above the bottom of the screen.
	 */
	private void layoutSingle() {
		int cellWidth = GameHud.getInstance().iconIndexA + GameHud.getInstance().columnCount;

		originX = (short) ((GameConfig.armorMax - 9 * cellWidth) / 2);
		rowHeight = (byte) (GameConfig.fontHeight > 18 ? GameConfig.fontHeight : 18);
		contentHeight = (short) (GameHud.getInstance().iconIndexB + rowHeight);
		originY = (short) (GameConfig.weaponMax - contentHeight - 30 - 12);

		// The full hint line, the fixed text plus lines[0] plus 18 pixels, is measured. If it is
		// wider than the screen, the marquee starts at the right edge with subState 1.
		int hintTextOnlyWidth = GameConfig.font.stringWidth(
				new StringBuffer().append("\u0110\u1eb7t ph\u00edm t\u1eaft []").append(lines[0]).toString()) + 18;
		if (hintTextOnlyWidth > GameConfig.armorMax) {
			textWidth = (short) hintTextOnlyWidth;
			scrollX = (short) GameConfig.armorMax;
			subState = 1;
		} else {
			subState = 0;
		}
	}

	/**
	 * Lays out the hint grid for mode 19: eight cells wide and two rows high, each with 2 pixels
	 * of spacing, centred, and placed 52 pixels above the bottom of the screen.
	 */
	private void layoutSimple() {
		contentHeight = (short) (2 * (GameHud.getInstance().iconIndexB + 2));
		width = (short) (8 * (GameHud.getInstance().iconIndexA + 2));
		originX = (short) ((GameConfig.armorMax - width) / 2);
		originY = (short) (GameConfig.weaponMax - contentHeight - 10 - 30 - 12);
		rowHeight = GameConfig.fontHeight;

		int hintTextOnlyWidth = GameConfig.font.stringWidth(lines[0]) + 18;
		if (hintTextOnlyWidth > GameConfig.armorMax) {
			textWidth = (short) hintTextOnlyWidth;
			scrollX = (short) GameConfig.armorMax;
			subState = 1;
		} else {
			subState = 0;
		}
	}

	private void paintKeyHint(Graphics graphics) {
		// The strip starts one row above the bar and is clipped so that the scrolling text cannot
		// draw outside it.
		int top = originY - rowHeight;
		graphics.setClip(0, top, GameConfig.armorMax, contentHeight
				+ rowHeight);
		int margin = 8;

		Draw.drawPanel(margin, top, GameConfig.armorMax
				- margin * 2, contentHeight + rowHeight, new int[] {
				15768897, 16641976}, true);

		paintGrid(graphics, originX, originY, toggleState);

		// The hint is drawn in pieces, each one moved right by the width of the one before: fixed
		// text, an 18-pixel icon, lines[0] in textColor, then the closing text. scrollX shifts the
		// whole line for the marquee.
		int left = scrollX + 2 + margin;
		graphics.setColor(0);
		graphics.drawString("C\u00e0i \u0111\u1eb7t [", left, top + 4,
				20);

		left += GameConfig.font.stringWidth("C\u00e0i \u0111\u1eb7t [");
		Image im = GameHud.getInstance().getCachedImage(iconId);
		if (im != null) {
			GameHud.getInstance().drawCenteredImage(graphics, im, (short) left,
					(short) (top + 4),
					(byte) 20);
		}
		left += 18;
		graphics.setColor(textColor);

		if (lines != null) {
			graphics.drawString(lines[0], left, top + 4, 20);

		} else {
			// After finish has cleared lines, the marquee step and screen clear are skipped.
			return;
		}
		left += GameConfig.font.stringWidth(lines[0]);
		graphics.setColor(0);
		graphics.drawString("] ph\u00edm t\u1eaft", left, top + 4,
				20);

		GameScreen2.getInstance().clearScreen();
		// The marquee moves once per paint, so its speed follows the frame rate.
		if (subState == 1) {
			scrollMarquee();
		}
	}

	private void paintText(Graphics graphics) {
		int margin = 8;
		int width = GameConfig.armorMax - margin * 2;
		// The panel is 20 pixels taller than the grid plus one row and sits 42 pixels above the
		// bottom of the screen.
		int height = contentHeight + rowHeight + 20;
		int top = GameConfig.weaponMax
				- height
				- 30 - 12;
		graphics.setClip(margin, top, width, height);

		Draw.drawPanel(margin, top, width, height, new int[] {
				15768897, 16641976}, true);

		// The grid draws the table that setTable supplied, and the hint text goes in rows above
		// it.
		if (grid != null)
			grid.drawGrid(table);
		graphics.setColor(0);

		graphics.setColor(textColor);

		if (lines != null)
			Draw.drawText(lines[0], margin, top + 10, width,
					rowHeight, (short) 3, 0);
		GameScreen2.getInstance().clearScreen();
		GameState.config.paint(graphics);
	}

	private void scrollMarquee() {
		// Moves 4 pixels left per paint and jumps back to the right edge once the whole text has
		// left the screen. For example, a 300-pixel text wraps after scrollX falls below -300.
		scrollX = (short) (scrollX - 4);
		if (scrollX < -textWidth) {
			scrollX = (short) GameConfig.armorMax;
		}
	}

	private void paintGrid(Graphics graphics, int x, int y, int rowIndex) {
		int startX = x;
		int startY = y;

		int cursorX = startX
				+ GameHud.getInstance().iconIndexA / 2;

		int totalCellWidth = GameHud.getInstance().iconIndexA + GameHud.getInstance().columnCount;

		// Draws eight slot sprites along the bottom of the row, each one cell width apart.
		for (byte b = 0; b < 8; b++) {
			(GameHud.getInstance()).barSprites[0].draw(graphics, 0, 0, cursorX,
					y + GameHud.getInstance().iconIndexB);
			cursorX += totalCellWidth;
		}
		UiRenderer.getInstance().drawAnimatedFrame(GameScreen2.screenGraphics,
				startX + selectedIndex * totalCellWidth + GameHud.getInstance().layoutE, startY,
				22, 23);

		int cursorY = 0;

		for (byte b = 0; b < barSlotCount; b++) {
			// The row argument shifts each slot code by 13, the same offset that handleItemAction
			// uses.
			int code = (GameScreen2.getInstance().slotOrder[b])
					+ rowIndex
							* 13;

			cursorX = startX + b * totalCellWidth
					+ GameHud.getInstance().layoutE + 2;
			cursorY = startY + 3;

			// A slot icon is drawn when flag 4 of its hit box is 2 or 3. Flag 1 draws only when
			// entry 0 is non-zero.
			if (GameState.getInstance().hitBoxes[code][4] == 2) {

				Draw.drawImage(
						GameState.getInstance().frameImages[code],
						cursorX, cursorY, 20);

			} else if (GameState.getInstance().hitBoxes[code][4] == 3) {
				Draw.drawImage(
						GameState.getInstance().frameImages[code],
						cursorX, cursorY, 20);

			} else if (GameState.getInstance().hitBoxes[code][4] == 1
					&& GameState.getInstance().hitBoxes[code][0] != 0) {
				Draw.drawImage(
						GameState.getInstance().frameImages[code],
						cursorX, cursorY, 20);
			}
		}

		GameHud.getInstance().drawSlot(
				graphics,
				startX
						+ GameHud.getInstance().iconIndexA
						/ 2, startY + GameHud.getInstance().iconIndexB);

		// Number labels are drawn for barSlotCount + 1 cells, reading one more slotOrder entry
		// than the icon loop.
		for (byte b = 0; b < barSlotCount + 1; b++) {
			int cellXPosition = startX + b * totalCellWidth
					+ GameHud.getInstance().layoutE;
			GameHud.getInstance().drawNumberOffset(graphics,
					(GameScreen2.getInstance().slotOrder[b]),
					cellXPosition + 3,
					cursorY + 3);
		}
	}

	private void prevSlot() {
		// Wraps from the first slot to the last (0 becomes 7), unlike moveUp.
		selectedIndex--;
		if (selectedIndex < 0)
			selectedIndex = (short) (barSlotCount - 1);
	}

	private void nextSlot() {
		// Wraps from the last slot back to the first (7 becomes 0).
		selectedIndex++;
		if (selectedIndex > barSlotCount - 1)
			selectedIndex = 0;
	}

	private void paintNumber(Graphics graphics, int number, int x, int y) {
		StringBuffer strB = new StringBuffer(Integer.toString(number));
		int wid = 5;
		int hei = 8;
		// Right-aligns the digits by moving x left 7 pixels per digit. For example, 42 at x 100
		// draws at 86 and 93.
		x -= strB.length() * 7;
		for (int i = 0; i < strB.length(); i++) {
			// Subtracting 48, the code of '0', gives the digit. The digit picks a 5 by 8 cell at
			// n*5 in the cursor image strip.
			int n = strB.charAt(i) - 48;

			Draw.drawDigitStrip(GameState.getInstance().cursorImage, x, y, n * wid, 0,
					wid, hei, 0, 20);

			x += 7;
		}
	}

	public void paintItems(Graphics graphics, byte kind, Vector items,
			short x, short y, short offset, short scrollIndex, byte showMax,
			int lineHei) {
		if (items == null)
			return;
		if (items.isEmpty())
			return;

		short start = scrollIndex;

		scrollBarWidth = GameScreen2.getInstance().scrollBarVisible
				? (int) ScrollList.barWidth
				: 0;

		// The highlight is drawn first, at the scrollOffset row, so that the item text is drawn
		// over it.
		UiRenderer.getInstance().drawHighlight(x, (y + offset * lineHei),
				panelWidth - 14 - scrollBarWidth, lineHei);
		x = (short) (x + 2);
		int maxShowLine = showMax;
		byte lineHeight = GameConfig.fontHeight;
		// When all items fit, the window starts at item 0 and shows them all.
		if (maxShowLine > items.size()) {
			maxShowLine = items.size();
			start = 0;
			lineHeight = 0;
		}
		for (short index = 0; index < maxShowLine; index = (short) (index + 1)) {
			if (lineHeight == 0)
				lineHeight = GameConfig.fontHeight;
			// Only Rank lists of kind -54 and -53 draw any rows.
			switch (kind) {
				case -54 :
				case -53 :
					paintItem(graphics, ((Rank) items.elementAt(index + start)),
							x, (short) (y + index * lineHeight),
							index, offset);
					break;
				default :
					break;
			}
		}
	}

	public void paintItem(Graphics graphics, Rank rank, short x, short y,
			short index, short offset) {
		scrollBarWidth = GameScreen2.getInstance().scrollBarVisible
				? (int) ScrollList.barWidth
				: 0;
		String info = rank.label;

		int color = rank.color;

		// The label is drawn in the Rank's own colour, in its selected style when this row is the
		// highlighted one.
		TextRenderer.drawText(info, x, y, panelWidth - 14 - scrollBarWidth, color, 1, offset == index);
	}

	/**
	 * Moves the highlight down for dir 2 and up for any other value, wrapping at both ends. With
	 * 10 items and 4 rows, going down moves the offset 0 to 3 and then the start 1 to 6. One more
	 * step wraps to the top.
	 */
	public void scroll(byte dir) {
		short i = itemCount;
		if (i == 0)
			return;
		if (dir == 2) {
			int offset = (visibleCount < i ? visibleCount - 1 : i - 1);

			if (scrollOffset < offset) {
				scrollOffset = (short) (scrollOffset + 1);
			} else {
				scrollOffset = (short) (visibleCount - 1);
				scrollIndex = (short) (scrollIndex + 1);
				// Once the window would show past the last item, the list wraps to item 0.
				if (scrollIndex >= i - visibleCount + 1) {
					scrollIndex = 0;
					scrollOffset = 0;
				}
			}
		} else {
			if (scrollOffset <= 0) {
				scrollOffset = 0;
				scrollIndex = (short) (scrollIndex - 1);
				if (scrollIndex < 0) {
					// Going up past the first item wraps to the last full window with the
					// highlight on its bottom row. Kind 42 is the exception and leaves no row
					// highlighted (-1).
					scrollIndex = (short) (visibleCount < i ? i - visibleCount
							: 0);
					scrollOffset = (short) (kind == 42
							? -1
							: (visibleCount < i ? visibleCount - 1 : i - 1));
				}
			} else
				scrollOffset = (short) (scrollOffset - 1);
		}
	}

	public void handleScroll() {

		switch (kind) {
			case -53 :
				int mi_noitem = panelY + 12;
				short mi_item_height = GameConfig.fontHeight;
				short serTop;
				// The tap area covers only the rows shown: all visible rows, or fewer when the
				// list is shorter.
				if (itemCount > visibleCount) {
					serTop = (short) (visibleCount * mi_item_height);

				} else {
					serTop = (short) (itemCount * mi_item_height);
				}

				if ((GameScreen2.getInstance()).consumeTapInRect(panelX + 8, mi_noitem,
						panelWidth - 14, serTop - 2)) {

					short index = (short) (((GameScreen2.getInstance()).tapY - mi_noitem)
							/ GameConfig.fontHeight);

					// A second tap on the highlighted row opens its detail. The list position is
					// saved first so that initList can restore it.
					if (scrollOffset == index) {
						if (GameState.getInstance().reportList != null) {
							int factId = scrollOffset + scrollIndex;
							GameState.getInstance().lastHp = scrollOffset;
							GameState.getInstance().lastMp = scrollIndex;
							int contentId = ((Rank) GameState.getInstance().reportList
									.elementAt(factId)).id;

							SceneManager.getInstance().changeScene((byte) 3);
							new ListPanel("M\u00f4 t\u1ea3 ho\u1ea1t \u0111\u1ed9ng", 0, kind);

							(GameScreen2.getInstance()).setInGame(true);
							GameScreen3.getInstance().sendDetail(contentId);
						}
						// Scene 7 is set after every confirming tap, whether or not a report list
						// exists.
						SceneManager.getInstance().changeScene(7);
					} else {
						scrollOffset = index;

					}
				}
				break;
			default :
				break;
		}
		// The scrollbar is split into upper and lower halves, each three bar widths wide and
		// padded by barPadding. Releases are checked before taps, so one gesture scrolls once.
		if ((GameScreen2.getInstance()).scrollBarVisible) {
			byte step = ScrollList.barWidth;
			byte space = ScrollList.barPadding;
			short scrollBarX = (GameScreen2.getInstance()).barX;
			short scrollBarTop = (GameScreen2.getInstance()).barTop;
			int scrollBarHei = (GameScreen2.getInstance()).barBottom -
					(GameScreen2.getInstance()).barTop;
			int tW = step * 3;
			int half = (scrollBarHei >> 1);
			if ((GameScreen2.getInstance()).consumeReleaseInArea(
					scrollBarX - step, scrollBarTop - space,
					tW, (half + space))) {
				scroll((byte) 1);

			} else if ((GameScreen2.getInstance()).consumeReleaseInArea(
					scrollBarX - step, scrollBarTop + half - space,
					tW, (half + space))) {
				scroll((byte) 2);

			} else if ((GameScreen2.getInstance()).consumeTapInRect(
					scrollBarX - step, scrollBarTop - space,
					tW, (half + space))) {

				scroll((byte) 1);

			} else if ((GameScreen2.getInstance()).consumeTapInRect(
					scrollBarX - step, scrollBarTop + half - space,
					tW, (half + space))) {
				scroll((byte) 2);

			}
		}
	}

	static {
		// Registers the class under id 21 when it loads, then runs the empty cinitclone.
		Static.regClass(21);
		cinitclone();
	}

	public static void cinitclone() {
	}

	/**
	 * Drops the shared shade array that layoutText creates.
	 */
	public static void clears() {
		colors = null;
	}

}
