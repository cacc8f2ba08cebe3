/*
 * Runs one modal popup at a time: a text dialog, a shortcut-key bar, a shortcut grid, a numeric
 * entry pad, a scrolling option list or a coloured item list. One of the init methods (parseItems,
 * initSingle, initShortcut, initMessage, layoutText, initList) fills entries or options, works out
 * the layout fields and sets state. paint and handleInput then branch on that same state every
 * frame. Confirming reads actionCode, selectedIndex and selectedValue and either sends a request
 * through NetworkSender or updates BattleUi, GameState or TradeScreen. closeMenu then sets entries
 * to null, so an init method must run again before the text-based states can draw.
 */
package unnamed;

import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class PopupMenu {
	/**
	 * Popup text, laid out per state: colour/id/label triples in state 100, wrapped lines in the
	 * dialog and number states, and a single label in states 2 and 19. closeMenu sets it to null,
	 * and paintShortcut and paintPanel check for that.
	 */
	public String[] entries;

	private String title;

	private int textColor;

	/**
	 * The number being typed in state 4, built by appendDigit and backspaceDigit. handleLeftAction
	 * also reads it as a sub-choice: -1, 1 and 2 select different requests for action codes 10,
	 * 36, 37 and 39.
	 */
	private int selectedValue;

	/**
	 * Upper bound for the typed number. appendDigit clamps to it, and resetDigits jumps straight
	 * to it.
	 */
	private int maxValue;

	/**
	 * Highlighted row in state 100 and highlighted cell of the shortcut bar in state 2.
	 * confirmAction also passes it to sendRequest.
	 */
	private short selectedIndex;

	/**
	 * Either 0 or 1, and always equal to shiftFlag. handleFire adds toggled * 13 to the slot
	 * number, so 1 selects the second group of 13 slots.
	 */
	private short toggled;

	/**
	 * Chooses the paint and input branch. paint handles 1, 2, 3, 4, 19 and 100. The pointer code
	 * also treats -19 as a number-entry state.
	 */
	private byte state;

	/**
	 * Decides what confirming or cancelling does in handleLeftAction, handleCancel, handleFire and
	 * confirmAction. Codes that no switch lists only close the popup.
	 */
	private byte actionCode;

	/**
	 * Image id that paintShortcut draws inside the brackets of the shortcut prompt.
	 */
	private short keyCode;

	/**
	 * Box width in the dialog layouts. parseItems and initMessage store it in 16-pixel units.
	 * layoutText stores the wrap width in pixels, and paint state 1 uses it that way.
	 */
	public int visibleRows;

	/**
	 * Total box height: the text lines plus padding (16, 30 or 38 pixels, depending on the init
	 * method).
	 */
	public short contentHeight;

	private short itemHeight;

	/**
	 * Pixel width of the widest line, used for centring. In state 100 it is also the width of the
	 * tappable list area.
	 */
	private short maxTextWidth;

	/**
	 * Left edge of the text. Each init method derives it by centring maxTextWidth inside the box.
	 */
	private short contentX;

	private short contentY;

	/**
	 * Shared by every instance. layoutText rebuilds it on each call, and clears sets it back to
	 * null.
	 */
	public static int[] palette;

	/**
	 * Width that layoutText finally wraps at: either half the screen, or the screen minus 24
	 * pixels and two label widths.
	 */
	private int wrapWidth;

	/**
	 * Scratch array of measured widths. layoutText fills it per wrapped line and initList per
	 * option label before taking the maximum.
	 */
	private int[] lineWidths;

	/**
	 * Number of options in the list state. scrollList and the scroll bar read it.
	 */
	private short optionCount;

	/**
	 * How many option rows fit in the panel after one font height is taken off for each of top and
	 * bottom padding.
	 */
	private byte visibleOptions;

	/**
	 * Highlighted row within the visible page. The selected option index is optionOffset +
	 * pageOffset.
	 */
	public short optionOffset;

	/**
	 * Index of the first visible option. It is restored from GameState.posB by initList and saved
	 * back to it by handleScroll.
	 */
	public short pageOffset;

	/**
	 * ItemInfo3 records shown in state 3. paintItem draws each one's category text in the colour
	 * held in its price field.
	 */
	private Vector options;

	/**
	 * List kind. paintItems draws only -53 and -54, and handleScroll handles taps only for -53.
	 */
	public byte listType;

	/**
	 * Horizontal space kept free for the scroll bar: scrollBarWidth while the progress bar is
	 * visible, otherwise 0.
	 */
	public int checkWidth;

	private int titleX;

	private int titleY;

	private int titleWidth;

	private int titleHeight;

	public int panelX;

	public int panelY;

	public int panelWidth;

	public int panelHeight;

	/**
	 * Created on the first call to layoutText and reused afterwards. paint state 1 draws through
	 * it when textColor is -1.
	 */
	private WrappedText textLayout;

	/**
	 * Grid created by initShortcut over the box that layoutLarge computes. State 19 input moves
	 * it, and handleFire with shopMode 2 reads its selection.
	 */
	public InventoryGrid scroller;

	/**
	 * Tooltip data that setData forwards to the grid and that paintPanel passes to drawItems.
	 */
	public Hashtable data;

	/**
	 * Serves several purposes. After a shortcut layout, 1 means the prompt is too wide and scrolls
	 * as a marquee. In number entry it records the keypad key last pressed or tapped.
	 */
	private int cursorPhase;

	private short boxX;

	private short boxY;

	private short boxHeight;

	private short boxWidth;

	/**
	 * Shift toggle that handleInput and handlePointer flip together with toggled. paintKeypad
	 * receives it as the page number.
	 */
	private byte shiftFlag;

	/**
	 * Height of the prompt text row above the box. layoutShortcut keeps it at 18 pixels or more.
	 */
	private byte rowHeight;

	/**
	 * Current x of the scrolling prompt. It starts at the right screen edge and scrollMarquee
	 * moves it 4 pixels left per frame.
	 */
	private short scrollOffsetX;

	/**
	 * Full pixel width of the prompt. Once the prompt has moved this far past the left edge,
	 * scrollMarquee restarts it.
	 */
	private short scrollTextWidth;

	/**
	 * Number of cells in the shortcut bar. scrollUp and scrollDown wrap within it, and paintKeypad
	 * draws one extra glyph cell beyond it.
	 */
	private int slotCount = 8;

	// Entries are stored in triples: color index, item id, label.
	public void parseItems(String source) {
		// The leading character of the source is a one-digit item count. The entries array gets
		// three slots per item, so a string holding more items than that digit overruns the array.
		this.visibleRows = 0;
		this.maxTextWidth = 0;
		this.entries = new String[Integer.parseInt(source.substring(0, 1)) * 3];
		String rest = source.substring(1);

		// Each pass consumes one item. The loop ends through the break once the remaining text is
		// empty, not through the length test.
		for (byte index = 0; index < rest.length(); ++index) {
			// The character right after "#S" is the colour index. The text between "F" and "[" is
			// the item id, and the text between "[" and "]" is the label.
			int start = rest.indexOf("#S");
			this.entries[index * 3 + 0] = rest.substring(start + 2, start + 3);
			String item = rest.substring(start + 3);
			int idStart = item.indexOf("F");
			int textStart = item.indexOf("[");
			this.entries[index * 3 + 1] = item.substring(idStart + 1, textStart);
			int textEnd = item.indexOf("]");
			this.entries[index * 3 + 2] = item.substring(textStart + 1, textEnd);
			rest = item.substring(textEnd + 1);
			// Box width is tracked in 16-pixel units with two units to spare. For example, a label
			// 100 pixels wide gives 100 / 16 + 2 = 8 units, which is 128 pixels.
			int width = GameConfig.defaultFont.stringWidth(this.entries[index * 3 + 2]);
			if (this.visibleRows * 16 < width) {
				this.visibleRows = (byte) (width / 16 + 2);
			}

			if (this.maxTextWidth < width) {
				this.maxTextWidth = (short) width;
			}

			if (rest.length() < 1) {
				break;
			}
		}

		// One font row per item plus 16 pixels. For example, three items at fontHeight 16 give a
		// box 64 pixels tall.
		this.contentHeight = (short) (this.entries.length / 3 * GameConfig.fontHeight + 16);
		this.contentX = (short) ((GameConfig.screenWidth - this.maxTextWidth) / 2);
		// The text sits 8 pixels below the centred box top, leaving room above the first row.
		this.contentY = (short) ((GameConfig.screenHeight - this.contentHeight) / 2 + 8);
		// State 100 shows the coloured item list. Confirming sends the id of the highlighted item.
		this.state = 100;
	}

	/**
	 * Moves the highlight up and stops at row 0. Unlike scrollUp, it does not wrap.
	 */
	private void movePrevious() {
		if (this.selectedIndex > 0) {
			--this.selectedIndex;
		}

	}

	/**
	 * Moves the highlight down and stops at the last triple. For example, 9 entries are 3 items,
	 * so it stops at index 2.
	 */
	private void moveNext() {
		if (this.selectedIndex < this.entries.length / 3 - 1) {
			++this.selectedIndex;
		}

	}

	// Replaces the "#FNAME" placeholder with the player's name.
	private String replacePlayerName(String text) {
		// Only the first occurrence is replaced. The 6 skipped characters are the length of the
		// placeholder itself.
		short position = (short) text.indexOf("#FNAME");
		if (position != -1) {
			StringBuffer buffer = new StringBuffer();
			buffer.append(text.substring(0, position));
			buffer.append(GameState.getInstance().message);
			buffer.append(text.substring(position + 6));
			return buffer.toString();
		}

		return text;
	}

	/**
	 * Opens the shortcut bar (state 2) with one label. entries must be set before layoutShortcut,
	 * because that method measures entries[0].
	 */
	public void initSingle(String text, short keyCode, int textColor, byte actionCode) {
		this.toggled = 0;
		this.selectedIndex = 0;
		this.shiftFlag = 0;
		this.keyCode = keyCode;
		this.textColor = textColor;
		this.entries = new String[1];
		this.entries[0] = text;
		this.layoutShortcut();
		this.actionCode = actionCode;
		this.state = 2;
	}

	/**
	 * Keeps the data even when no grid exists yet. The tooltip refreshes immediately only when
	 * initShortcut has already created the grid.
	 */
	public void setData(Hashtable data) {
		this.data = data;
		if (this.scroller != null) {
			this.scroller.showTooltip(this.data);
		}

	}

	/**
	 * Opens the shortcut grid (state 19). layoutLarge must run before the InventoryGrid is built,
	 * because the grid takes boxX, boxY, boxWidth and boxHeight from it.
	 */
	public void initShortcut(String text, short keyCode, int textColor, byte actionCode) {
		this.toggled = 0;
		this.selectedIndex = 0;
		this.shiftFlag = 0;
		this.keyCode = keyCode;
		this.textColor = textColor;
		this.entries = new String[1];
		this.entries[0] = text;
		this.layoutLarge();
		this.actionCode = actionCode;
		this.state = 19;
		this.scroller = new InventoryGrid(this.boxX, this.boxY, this.boxWidth, this.boxHeight, 16, true);
	}

	/**
	 * Opens the numeric entry pad (state 4) with text as the prompt and limit as the largest
	 * accepted value. currentValue is not used, so typing always starts from 0.
	 */
	public void initMessage(String text, int limit, byte actionCode, int currentValue, short index) {
		this.itemHeight = 78;
		this.actionCode = actionCode;
		this.selectedValue = 0;
		this.selectedIndex = index;
		this.maxTextWidth = 0;
		// A prompt whose width lies between (slotIndex - 2) * 16 and (stateIndex - 2) * 16 gets a
		// box sized to the text. For example, a width of 200 with chatLabelWidth 10 gives (200 +
		// 20) / 16 + 1 = 14 units. Any other width falls back to slotIndex units.
		if (GameConfig.defaultFont.stringWidth(text) > (GameConfig.slotIndex - 2) * 16 && GameConfig.defaultFont.stringWidth(text) < (GameConfig.stateIndex - 2) * 16) {
			this.visibleRows = (byte) ((GameConfig.defaultFont.stringWidth(text) + GameConfig.chatLabelWidth * 2) / 16 + 1);
		} else {
			this.visibleRows = GameConfig.slotIndex;
		}

		// Wraps at slotIndex units minus one label width, so every line fits inside the default
		// box.
		this.entries = TextUtil.wrapText(text, GameConfig.slotIndex * 16 - GameConfig.chatLabelWidth);

		for (short line = 0; line < this.entries.length; ++line) {
			if (GameConfig.defaultFont.stringWidth(this.entries[line]) > this.maxTextWidth) {
				this.maxTextWidth = (short) GameConfig.defaultFont.stringWidth(this.entries[line]);
			}
		}

		// Lines plus 30 pixels, which leaves room under the text for the number box that paint
		// draws.
		this.contentHeight = (short) (this.entries.length * GameConfig.fontHeight + 30);
		this.maxValue = limit;
		this.state = 4;
		// Builds the NumberPad around the screen centre before contentY is set. The pad does not
		// depend on the text layout.
		this.setVisibleRegion(this.state);
		this.contentY = (short) ((GameConfig.screenHeight - this.contentHeight) / 2 + 16);
		// Centres a box of visibleRows * 16 pixels, then centres the widest line inside it. For
		// example, screenWidth 240, visibleRows 10 and maxTextWidth 100 give 40 + 30 = 70.
		this.contentX = (short) ((GameConfig.screenWidth - this.visibleRows * 16 >> 1) + (this.visibleRows * 16 - this.maxTextWidth >> 1));
	}

	/**
	 * Lays out a text popup and opens the state given by mode. It returns the pixel x just right
	 * of the widest line. Text colour, index, action and value are stored first, because the mode
	 * branches and later input read them.
	 */
	public short layoutText(String text, int color, short index, byte action, byte mode, int value) {
		this.selectedValue = value;
		this.textColor = color;
		this.selectedIndex = index;
		this.actionCode = action;
		// The name placeholder is replaced before tag parsing, so the substituted name is measured
		// and wrapped like any other text.
		String resolved = this.replacePlayerName(text);
		this.maxTextWidth = 0;
		palette = new int[4];
		palette = GraphicsUtil.createAlphaArray(2, 2, 11370322, 127);
		if (this.textLayout == null) {
			this.textLayout = new WrappedText();
		}

		int halfWidth = GameConfig.screenWidth >> 1;
		String parsed = TextUtil.parseTags(resolved);
		// This first layout at half the screen width only counts lines. If the text fits in half
		// of screenHeight, the half width is kept. Otherwise it is laid out again at nearly full
		// width.
		this.textLayout.layout(parsed, color, halfWidth);
		this.entries = this.textLayout.getLines();
		// The half-width box is tall enough if the lines plus 38 pixels of padding fit in
		// screenHeight / 2. For example, with screenHeight 320 and fontHeight 16, at most 7 lines fit,
		// since 7 * 16 + 38 = 150 and 150 <= 160.
		if (this.entries.length * GameConfig.fontHeight + 38 <= GameConfig.screenHeight >> 1) {
			this.wrapWidth = halfWidth;
		} else {
			// Nearly full width: the screen minus 24 pixels and two label widths. For example,
			// screenWidth 240 with chatLabelWidth 10 gives 196.
			this.wrapWidth = (short) (GameConfig.screenWidth - 24 - (GameConfig.chatLabelWidth << 1));
		}

		// One slot per character of the resolved text, which is at least as many as there are
		// wrapped lines for any non-empty line.
		this.lineWidths = new int[resolved.length()];
		// The second layout at the chosen width produces the lines that are actually shown.
		this.textLayout.layout(parsed, color, this.wrapWidth);
		this.entries = this.textLayout.getLines();

		for (int line = 0; line < this.entries.length; ++line) {
			this.lineWidths[line] = GameConfig.defaultFont.stringWidth(this.entries[line]);
		}

		// Either way visibleRows ends up holding the wrap width in pixels. Paint state 1 adds
		// chatLabelWidth + 4 to it to get the box width.
		if (NumberUtil.maxOf(this.lineWidths) <= this.wrapWidth) {
			this.visibleRows = this.wrapWidth;
		} else {
			this.visibleRows = this.wrapWidth;
		}

		for (byte line = 0; line < this.entries.length; ++line) {
			if (GameConfig.defaultFont.stringWidth(this.entries[line]) > this.maxTextWidth) {
				this.maxTextWidth = (short) GameConfig.defaultFont.stringWidth(this.entries[line]);
			}
		}

		// Mode 1 is a plain dialog, 2 the shortcut bar, 3 and 5 close the popup and open another
		// form, 4 the number pad, and any other value a dialog with smaller padding.
		switch (mode) {
			case 1:
				this.contentHeight = (short) (this.entries.length * GameConfig.fontHeight + 38);
				break;
			case 2:
				this.toggled = 0;
				this.selectedIndex = 0;
				this.layoutShortcut();
				break;
			case 3:
				// closeMenu runs first, so entries is null once ChatMessageForm takes over. state
				// is still set to 3 at the end.
				this.closeMenu();
				ChatMessageForm.getInstance().applyMode((byte) 20);
				break;
			case 4:
				this.itemHeight = 78;
				// The record comes from the last row of GameState.rows, picked by selectedIndex
				// and the current weaponIndex.
				GameRecord record = ((GameRecord) GameState.getInstance().rows.elementAt(GameState.getInstance().rows.size() - 1)).children[this.selectedIndex][GameState.getInstance().weaponIndex];
				if (GameState.getInstance().scriptTable == null) {
					// Without a script table, initMessage re-lays the text for the pad and takes
					// the record's level as the limit.
					this.initMessage(resolved, record.level, this.actionCode, this.selectedValue, index);
				} else {
					Item2 item = (Item2) GameState.getInstance().scriptTable.get(new Integer(BattleUi.getInstance().getRowY()));
					if (record.level == -1) {
						// A level of -1 means the limit comes from the item: its count when
						// positive, otherwise its quantity.
						this.maxValue = item.count > 0 ? item.count : item.quantity;
					} else {
						this.maxValue = record.level;
					}
					// paint state 4 reads visibleRows in 16-pixel units, as initMessage sets it.
					this.visibleRows = (this.visibleRows + GameConfig.chatLabelWidth * 2) / 16 + 1;
				}

				this.contentHeight = (short) (this.entries.length * GameConfig.fontHeight + 30);
				this.setVisibleRegion(mode);
				break;
			case 5:
				this.closeMenu();
				// Like mode 3, this hands control to a ChatMessageForm screen after clearing this
				// popup.
				ChatMessageForm.getInstance().openNicknameForm("");
				break;
			default:
				this.contentHeight = (short) (this.entries.length * GameConfig.fontHeight + 16);
				break;
		}

		// Places the text 16 pixels below the top of the centred box.
		this.contentY = (short) ((GameConfig.screenHeight - this.contentHeight) / 2 + 16);
		// Centres a box of visibleRows + chatLabelWidth + 4 pixels, then centres the widest line
		// inside it. For example, screenWidth 240, visibleRows 196, chatLabelWidth 10 and
		// maxTextWidth 180 give 15 + 15 = 30.
		this.contentX = (short) ((GameConfig.screenWidth - (this.visibleRows + GameConfig.chatLabelWidth + 4) >> 1) + (this.visibleRows + GameConfig.chatLabelWidth + 4 - this.maxTextWidth >> 1));
		this.state = mode;
		// Returned so the caller can place something right after the text. For example, contentX
		// 30 and maxTextWidth 180 return 213.
		return (short) (this.contentX + this.maxTextWidth + 3);
	}

	/**
	 * Sets up the option list drawn by paint state 3. The selection restarts where handleScroll
	 * last saved it in GameState.posA and posB.
	 */
	public void initList(byte listType, Vector options, String title, byte state, boolean fullScreen) {
		this.optionOffset = GameState.getInstance().posA;
		this.pageOffset = GameState.getInstance().posB;
		this.state = state;
		this.options = options;
		this.listType = listType;
		this.title = title;
		// The title bar is the title text plus four label widths, centred horizontally.
		this.titleWidth = GameConfig.defaultFont.stringWidth(title) + (GameConfig.chatLabelWidth << 2);
		this.titleHeight = 32;
		this.titleX = GameConfig.screenWidth - this.titleWidth >> 1;
		if (fullScreen) {
			// The full-screen panel is 90% wide and 70% tall and sits at 1/11 of the height. For
			// example, screenWidth 240 gives width 216 and x 12.
			this.panelWidth = GameConfig.screenWidth * 9 / 10;
			this.panelHeight = GameConfig.screenHeight * 7 / 10;
			this.panelX = GameConfig.screenWidth - this.panelWidth >> 1;
			this.panelY = GameConfig.screenHeight / 11;
		} else {
			// A windowed panel is sized to its content, so options must be non-null here even
			// though it is checked for null only further down.
			String[] labels = new String[this.options.size()];
			this.lineWidths = new int[this.options.size()];

			for (int option = 0; option < this.options.size(); ++option) {
				labels[option] = ((ItemInfo3) this.options.elementAt(option)).category;
			}

			for (int option = 0; option < labels.length; ++option) {
				this.lineWidths[option] = GameConfig.defaultFont.stringWidth(labels[option]);
			}

			// Width fits the widest category label plus two label widths. Height is one font row
			// per option plus two rows of padding.
			this.panelWidth = NumberUtil.maxOf(this.lineWidths) + (GameConfig.chatLabelWidth << 1);
			this.panelHeight = this.options.size() * GameConfig.fontHeight + (GameConfig.fontHeight << 1);
			this.panelX = GameConfig.screenWidth - this.panelWidth >> 1;
			this.panelY = (GameConfig.screenHeight - this.panelHeight) / 2;
		}

		// The title bar sits 20 pixels above the panel's top edge.
		this.titleY = this.panelY - 20;
		if (options != null) {
			this.optionCount = (short) options.size();
			// Rows left after the two rows of padding. For example, a full-screen panel of 224
			// pixels at fontHeight 16 gives (224 - 32) / 16 = 12. A windowed panel always gets
			// exactly options.size() rows.
			this.visibleOptions = (byte) ((this.panelHeight - (GameConfig.fontHeight << 1)) / GameConfig.fontHeight);
		}

	}

	public void paint(Graphics graphics) {
		// Text starts 5 pixels above contentY, to line up with the border drawn around the centred
		// box.
		short top = (short) (this.contentY - 5);

		try {
			// Any exception raised while drawing, such as reading entries after closeMenu has
			// nulled it, is caught below and printed, so the frame continues.
			switch (this.state) {
				case 1:
					// The box moves down by its own height when the first line is one particular
					// fixed prompt string. The text drawn by textLayout moves with it.
					short offsetY = this.entries[0].equals("Vui lòng chọn đá quý bạn muốn đặt.") ? this.contentHeight : (short) 0;

					GraphicsUtil.drawBorderTiled(GameConfig.screenWidth - (this.visibleRows + GameConfig.chatLabelWidth + 4) >> 1, (GameConfig.screenHeight - this.contentHeight) / 2 + offsetY, this.visibleRows + GameConfig.chatLabelWidth + 4, this.contentHeight,
																			 new int[] { 6494722, 16777215, 16763066, 11370322 }, true, (byte) 1);
					// A textColor of -1 means the lines carry their own colours from tag parsing,
					// so textLayout draws them. Any other value draws every line in one colour.
					if (this.textColor != -1) {
						TextUtil.drawColoredLines(graphics, this.entries, this.contentX, top, this.textColor);
					} else if (this.textLayout != null) {
						this.textLayout.drawLines(graphics, this.contentX, top + offsetY);
					}
					break;
				case 2:
					this.paintShortcut(graphics);
					break;
				case 3:
					GraphicsUtil.drawBorderTiled(this.panelX, this.panelY, this.panelWidth, this.panelHeight,
																			 new int[] { 6179098, 6179098, 14020057, 6179098, 12818766, 12818766, 12818766, 12818766 }, true, (byte) 3);
					UiRenderer.getInstance().drawTitleBar(graphics, "", 9263661, this.titleX, this.titleY, this.titleWidth, this.titleHeight);
					GraphicsUtil.drawAlignedString(this.title, this.titleX, this.titleY, this.titleX + (this.titleWidth >> 1), this.titleY + (this.titleHeight >> 1), this.titleWidth, this.titleHeight, (short) 0, 9263661);
					// Items are drawn 8 pixels in and 12 pixels down from the panel corner. That
					// is the same area handleScroll uses for taps.
					this.paintItems(graphics, this.listType, this.options, (short) (this.panelX + 8), (short) (this.panelY + 12), this.optionOffset, this.pageOffset, this.visibleOptions, GameConfig.fontHeight);
					int barX = this.panelX + this.panelWidth - (ScrollList.scrollBarWidth >> 1);
					int barTop = this.panelY;
					int barBottom = this.panelY + this.panelHeight - GameConfig.fontHeight - 2;
					// The bar is centred on the panel's right edge. It shows visibleOptions out of
					// optionCount at position optionOffset + pageOffset.
					GameScreen2.getInstance().drawProgressBar(graphics, barX, barTop, barBottom, this.visibleOptions, this.optionCount, this.optionOffset + this.pageOffset, false);
					break;
				case 4:
					short centerY = (short) (GameConfig.screenHeight >> 1);
					// The frame spans contentHeight pixels ending at the screen centre, and its
					// width is visibleRows units of 16 pixels.
					GameScreen2.getInstance().drawFrameAt(graphics, centerY - this.contentHeight, this.visibleRows * 16, this.contentHeight);
					graphics.setColor(16314576);

					for (byte line = 0; line < this.entries.length; ++line) {
						graphics.drawString(this.entries[line], this.contentX, centerY - this.contentHeight + line * GameConfig.fontHeight, 20);
					}

					// The number box goes directly under the last prompt line. paintHeader leaves
					// out the digits while the value is 0.
					short headerY = (short) (centerY + this.entries.length * GameConfig.fontHeight);
					this.paintHeader(graphics, this.selectedValue, headerY - this.contentHeight, 77);
					NumberPad.getInstance().paint(graphics);
					break;
				case 19:
					this.paintPanel(graphics);
					break;
				case 100:
					short left = (short) ((GameConfig.screenWidth - this.visibleRows * 16) / 2);
					GraphicsUtil.drawBorder(left, (short) ((GameConfig.screenHeight - this.contentHeight) / 2), this.visibleRows * 16, this.contentHeight, new int[] { 8399402, 8399402, 16314576 }, true);
					// The highlight bar is inset 4 pixels on each side and follows selectedIndex
					// row by row.
					UiRenderer.getInstance().drawDefaultPanel(left + 4, this.contentY + this.selectedIndex * GameConfig.fontHeight, this.visibleRows * 16 - 8, GameConfig.fontHeight);

					for (byte item = 0; item < this.entries.length / 3; ++item) {
						// The first element of each triple indexes rarityColors, so it must be a
						// digit within that array's range.
						graphics.setColor(GameConfig.rarityColors[Integer.parseInt(this.entries[item * 3])]);
						graphics.drawString(this.entries[item * 3 + 2], this.contentX, this.contentY + item * GameConfig.fontHeight, 20);
					}
					break;
				default:
					break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Sends the id stored in the middle of the highlighted triple and shows the waiting panel. The
	 * popup stays open until something else closes it.
	 */
	private void selectItem() {
		GameScreen2.getInstance().leftSoftSelected = 0;
		int itemId = Integer.parseInt(this.entries[this.selectedIndex * 3 + 1]);
		GameScreen2.getInstance().setPanelVisible(true);
		NetworkSender.getInstance().selectItem(itemId);
	}

	/**
	 * Handles confirmation for dialog state 1. A pending name in GameState.message takes priority,
	 * then an active slider, then actionCode. The popup is always closed at the end.
	 */
	private void handleLeftAction() {
		GameScreen2.getInstance().leftSoftSelected = 0;
		if (GameState.getInstance().message != null) {
			byte count = (byte) GameState.getInstance().rows.size();
			// The ids come from the bottom record of recordStack and the state comes from the
			// top record.
			int slotValue = ((GameRecord) GameState.getInstance().rows.elementAt(0)).ids[BattleUi.getInstance().getSlotCount()];
			byte recordState = ((GameRecord) GameState.getInstance().rows.elementAt(count - 1)).state;
			GameScreen2.getInstance().setPanelVisible(true);
			// The current slot count from BattleUi picks the id, and is also passed along as the
			// slot byte.
			NetworkSender.getInstance().sendMoveWithName(GameState.getInstance().npc.id, recordState, slotValue, (byte) BattleUi.getInstance().getSlotCount(), GameState.getInstance().message);
		} else if (BattleUi.getInstance().sliderActive) {
			GameScreen2.getInstance().setPanelVisible(true);
			NetworkSender.getInstance().sendTargetMove(GameState.getInstance().npc.id, BattleUi.getInstance().listTotal, BattleUi.getInstance().listStartY, (byte) 1);
		} else {
			switch (this.actionCode) {
				// Resets the battle unit, removes layer 3 and sends a price request of 6 before
				// auto-selecting.
				case -35:
					BattleUnit.instance.reset();
					SceneManager.getInstance().removeLayer(3);
					NetworkSender.getInstance().sendPrice((byte) 6);
					BattleScreen.getInstance().autoSelect();
					break;
				case 1: {
					GameScreen2.getInstance().setPanelVisible(true);
					byte count = (byte) GameState.getInstance().rows.size();
					int slotValue = ((GameRecord) GameState.getInstance().rows.elementAt(0)).ids[BattleUi.getInstance().getSlotCount()];
					byte recordState = ((GameRecord) GameState.getInstance().rows.elementAt(count - 1)).state;
					NetworkSender.getInstance().sendTargetMove(GameState.getInstance().npc.id, recordState, slotValue, (byte) 1);
					break;
				}
				case 10: {
					// On tab 1, selectedValue picks the request. -1 removes the script entry and
					// sends selection 6, 1 sends command 56, and 2 sends selection 4 while keeping
					// the entry.
					if (BattleUi.getInstance().selectedTab == 1) {
						if (this.selectedValue == -1) {
							// The timestamp must be read before remove, because the request needs
							// it after the entry is gone from the table.
							int timestamp = ((Item2) GameState.getInstance().scriptTable.get(new Integer(GameState.getInstance().activeMenu.getSelectedIndex()))).timestamp;
							GameState.getInstance().scriptTable.remove(new Integer(GameState.getInstance().activeMenu.getSelectedIndex()));
							NetworkSender.getInstance().sendItemSelect((byte) 6, GameState.getInstance().activeMenu.getSelectedIndex(), timestamp);
							break;
						}
						if (this.selectedValue == 1) {
							GameScreen2.getInstance().setPanelVisible(true);
							NetworkSender.getInstance().sendCommand((byte) 1, (byte) 56);
							break;
						}
						if (this.selectedValue == 2) {
							int timestamp = ((Item2) GameState.getInstance().scriptTable.get(new Integer(GameState.getInstance().activeMenu.getSelectedIndex()))).timestamp;
							GameScreen2.getInstance().setPanelVisible(true);
							NetworkSender.getInstance().sendItemSelect((byte) 4, GameState.getInstance().activeMenu.getSelectedIndex(), timestamp);
						}
						break;
					}
					// On any other tab the item comes from itemTable, keyed by the effect list's
					// selection, and is removed before selection 3 is sent.
					int timestamp = ((Item2) GameState.getInstance().itemTable.get(new Integer(BattleUi.getInstance().effect.getSelectedIndex()))).timestamp;
					GameState.getInstance().itemTable.remove(new Integer(BattleUi.getInstance().effect.getSelectedIndex()));
					NetworkSender.getInstance().sendItemSelect((byte) 3, BattleUi.getInstance().effect.getSelectedIndex(), timestamp);
					break;
				}
				case 36:
					// -1 deletes the item under the current row and refreshes BattleUi's selection
					// from the reduced table. Any other value sends the action code as a command.
					if (this.selectedValue == -1) {
						int timestamp = ((Item2) GameState.getInstance().scriptTable.get(new Integer(BattleUi.getInstance().getRowY()))).timestamp;
						GameState.getInstance().scriptTable.remove(new Integer(BattleUi.getInstance().getRowY()));
						NetworkSender.getInstance().sendItemAction((byte) 4, BattleUi.getInstance().getRowY(), timestamp);
						BattleUi.getInstance().selectItem(GameState.getInstance().scriptTable, BattleUi.getInstance().getRowY());
						break;
					}
					GameScreen2.getInstance().setPanelVisible(true);
					NetworkSender.getInstance().sendCommand((byte) 1, this.actionCode);
					break;
				case 37:
					if (this.selectedValue == -1) {
						int timestamp = ((Item2) GameState.getInstance().scriptTable.get(new Integer(BattleUi.getInstance().getRowY()))).timestamp;
						GameState.getInstance().scriptTable.remove(new Integer(BattleUi.getInstance().getRowY()));
						NetworkSender.getInstance().sendItemRequest((byte) 2, BattleUi.getInstance().getRowY(), timestamp);
						BattleUi.getInstance().selectItem(GameState.getInstance().scriptTable, BattleUi.getInstance().getRowY());
						break;
					}
					GameScreen2.getInstance().setPanelVisible(true);
					NetworkSender.getInstance().sendCommand((byte) 1, this.actionCode);
					break;
				// Always deletes, whatever selectedValue holds, then refreshes the selection in
				// the same way.
				case 38: {
					int timestamp = ((Item2) GameState.getInstance().scriptTable.get(new Integer(BattleUi.getInstance().getRowY()))).timestamp;
					GameState.getInstance().scriptTable.remove(new Integer(BattleUi.getInstance().getRowY()));
					NetworkSender.getInstance().sendItemCommand((byte) 4, BattleUi.getInstance().getRowY(), timestamp);
					BattleUi.getInstance().selectItem(GameState.getInstance().scriptTable, BattleUi.getInstance().getRowY());
					break;
				}
				case 39:
					if (this.selectedValue == -1) {
						int timestamp = ((Item2) GameState.getInstance().scriptTable.get(new Integer(BattleUi.getInstance().getRowY()))).timestamp;
						GameState.getInstance().scriptTable.remove(new Integer(BattleUi.getInstance().getRowY()));
						NetworkSender.getInstance().sendItemAction((byte) 4, BattleUi.getInstance().getRowY(), timestamp, -1, (byte) 0);
						BattleUi.getInstance().selectItem(GameState.getInstance().scriptTable, BattleUi.getInstance().getRowY());
						break;
					}
					GameScreen2.getInstance().setPanelVisible(true);
					NetworkSender.getInstance().sendCommand((byte) 1, this.actionCode);
					break;
				case 61:
					GameScreen2.getInstance().setPanelVisible(true);
					BattleUi.getInstance().firstShow = false;
					// shopMode 0 takes the unit from GameState.lines and any other mode takes it
					// from marks. In both cases the unit's level is sent as the map request.
					if (BattleUi.getInstance().shopMode == 0) {
						NetworkSender.getInstance().sendMapRequest(1, ((Unit) GameState.getInstance().lines.elementAt(BattleUi.getInstance().getSlotCount())).level);
						break;
					}
					NetworkSender.getInstance().sendMapRequest(1, ((Unit) GameState.getInstance().marks.elementAt(BattleUi.getInstance().getSlotCount())).level);
					break;
				case 63:
					GameScreen2.getInstance().setPanelVisible(true);
					NetworkSender.getInstance().sendSelectedItemId((byte) 3, ((PlayerData) GameState.getInstance().waitQueue.elementAt(BattleUi.getInstance().getSlotCount())).mapId);
					// A pending target is dropped only while the status layer is showing.
					if (GameScreen2.getInstance().statusLayer != null && BattleUi.getInstance().pendingTarget != null) {
						BattleUi.getInstance().pendingTarget = null;
					}
					break;
				default:
					break;
			}
		}

		this.closeMenu();
	}

	/**
	 * On cancel, the item-related action codes re-select the item in BattleUi so its details show
	 * again. Then the popup closes.
	 */
	private void handleCancel() {
		GameScreen2.getInstance().rightSoftSelected = 0;
		switch (this.actionCode) {
			case 10:
				if (BattleUi.getInstance().selectedTab == 1) {
					BattleUi.getInstance().selectItem(GameState.getInstance().scriptTable, GameState.getInstance().activeMenu.getSelectedIndex());
					break;
				}
				BattleUi.getInstance().selectItem(GameState.getInstance().itemTable, BattleUi.getInstance().effect.getSelectedIndex());
				break;
			case 36:
			case 37:
			case 38:
			case 39:
				BattleUi.getInstance().selectItem(GameState.getInstance().scriptTable, GameState.getInstance().activeMenu.getSelectedIndex());
				break;
			default:
				break;
		}

		this.closeMenu();
	}

	private void handleFire() {
		GameScreen2.getInstance().leftSoftSelected = 0;
		// Works out the absolute slot. For example, slotMap[2] = 5 with toggled 1 gives slot 18.
		// The result is cast to byte.
		byte slot = (byte) (GameScreen2.getInstance().slotMap[this.selectedIndex] + this.toggled * 13);
		switch (this.actionCode) {
			case -81: {
				// The move code comes from BattleUi's tab id at the current slot count.
				byte moveCode = BattleUi.getInstance().tabIds[BattleUi.getInstance().getSlotCount()];
				BattleScreen.getInstance().changeStateAndSend(slot, moveCode);
				BattleUi.getInstance().clearSelection();
				break;
			}
			case 36:
			case 38:
			case 39:
				// Binds the slot to the unit under the active menu's selection, then refreshes
				// that item's display.
				BattleScreen.getInstance().updateUnitState(new Integer(GameState.getInstance().activeMenu.getSelectedIndex()), slot);
				BattleUi.getInstance().selectItem(GameState.getInstance().scriptTable, GameState.getInstance().activeMenu.getSelectedIndex());
				break;
			case 61: {
				// shopMode 2 uses the grid's selection, so it needs the scroller that initShortcut
				// creates. Modes 0 and 1 look up a unit.
				if (BattleUi.getInstance().shopMode != 0 && BattleUi.getInstance().shopMode != 1) {
					if (BattleUi.getInstance().shopMode == 2) {
						BattleUi.getInstance().onItemUpdate(this.scroller.getSelectedIndex(), (byte) BattleUi.getInstance().getSlotCount());
					}
					break;
				}
				short unitIndex = BattleUi.getInstance().getSlotCount();
				if (GameScreen2.getInstance().statusLayer != null && BattleUi.getInstance().mode == 61 && BattleUi.getInstance().shopMode == 1) {
					Unit unit = (Unit) GameState.getInstance().marks.elementAt(unitIndex);
					// The target is the position of the unit's level within GameState.waypoints.
					int target = BattleUi.indexOfItem(GameState.getInstance().waypoints, unit.level);
					BattleScreen.getInstance().updateSkillState(target, slot);
					break;
				}
				if (GameScreen2.getInstance().statusLayer != null && BattleUi.getInstance().mode == 61 && BattleUi.getInstance().shopMode == 0) {
					Unit unit = (Unit) GameState.getInstance().lines.elementAt(unitIndex);
					int target = BattleUi.indexOfItem(GameState.getInstance().waypoints, unit.level);
					BattleScreen.getInstance().updateSkillState(target, slot);
				}
				break;
			}
			default:
				break;
		}

		this.closeMenu();
	}

	/**
	 * Reads keys once per frame for the current state. In each state a press of a confirm or
	 * cancel mask only highlights the soft key, and the action runs on release. Pointer taps are
	 * handled after the keys, in the same call.
	 */
	public void handleInput() {
		switch (this.state) {
			case 1:
				// Releasing 65536 or 262144 confirms and releasing 131072 cancels. These checks
				// come first, so a release wins over a press in the same frame.
				if (GameScreen2.getInstance().wasReleased(65536) || GameScreen2.getInstance().wasReleased(262144)) {
					this.handleLeftAction();
				} else if (!GameScreen2.getInstance().wasPressed(65536) && !GameScreen2.getInstance().wasPressed(262144)) {
					if (GameScreen2.getInstance().wasReleased(131072)) {
						this.handleCancel();
					} else if (GameScreen2.getInstance().wasPressed(131072)) {
						GameScreen2.getInstance().rightSoftSelected = 1;
					}
				} else {
					GameScreen2.getInstance().leftSoftSelected = 1;
				}
				break;
			case 2:
				if (GameScreen2.getInstance().wasReleased(65536) || GameScreen2.getInstance().wasReleased(262144)) {
					this.handleFire();
				} else if (!GameScreen2.getInstance().wasPressed(65536) && !GameScreen2.getInstance().wasPressed(262144)) {
					if (GameScreen2.getInstance().wasReleased(131072)) {
						GameScreen2.getInstance().rightSoftSelected = 0;
						this.closeMenu();
					} else if (GameScreen2.getInstance().wasPressed(131072)) {
						GameScreen2.getInstance().rightSoftSelected = 1;
					} else if (GameScreen2.getInstance().wasPressed(16384)) {
						this.scrollUp();
					} else if (GameScreen2.getInstance().wasPressed(32768)) {
						this.scrollDown();
					} else if (!GameScreen2.getInstance().wasPressed(4096) && !GameScreen2.getInstance().wasPressed(8192)) {
						if (GameScreen2.getInstance().wasPressed(512)) {
							// Flips between the two slot pages, keeping shiftFlag and toggled in
							// step.
							if (this.shiftFlag == 0) {
								this.shiftFlag = 1;
								this.toggled = 1;
							} else if (this.shiftFlag == 1) {
								this.shiftFlag = 0;
								this.toggled = 0;
							}
						}
					}
				} else {
					GameScreen2.getInstance().leftSoftSelected = 1;
				}
				break;
			case 4:
				if (GameScreen2.getInstance().wasReleased(65536) || GameScreen2.getInstance().wasReleased(262144)) {
					this.confirmAction();
				} else if (!GameScreen2.getInstance().wasPressed(65536) && !GameScreen2.getInstance().wasPressed(262144)) {
					if (GameScreen2.getInstance().wasReleased(131072)) {
						GameScreen2.getInstance().rightSoftSelected = 0;
						this.closeMenu();
						NumberPad.getInstance().dispose();
					} else if (GameScreen2.getInstance().wasPressed(131072)) {
						GameScreen2.getInstance().rightSoftSelected = 1;
					} else if (GameScreen2.getInstance().wasReleased(16384)) {
						this.backspaceDigit();
					} else if (GameScreen2.getInstance().wasReleased(32768)) {
						this.resetDigits();
					} else {
						// Any other input is read as a latched digit, and -1 (no digit) is ignored
						// by appendDigit. resetKeys clears the latch so a held key is not appended
						// again on the next frame.
						int digit = GameScreen2.getInstance().latchedSlotIndex();
						this.appendDigit(digit);
						GameScreen2.getInstance().resetKeys();
					}
				} else {
					GameScreen2.getInstance().leftSoftSelected = 1;
				}
				break;
			case 19:
				if (GameScreen2.getInstance().wasReleased(65536) || GameScreen2.getInstance().wasReleased(262144)) {
					this.handleFire();
				} else if (!GameScreen2.getInstance().wasPressed(65536) && !GameScreen2.getInstance().wasPressed(262144)) {
					if (GameScreen2.getInstance().wasReleased(131072)) {
						GameScreen2.getInstance().rightSoftSelected = 0;
						this.closeMenu();
					} else if (GameScreen2.getInstance().wasPressed(131072)) {
						GameScreen2.getInstance().rightSoftSelected = 1;
					} else if (GameScreen2.getInstance().wasPressed(16384)) {
						this.scroller.moveLeft();
					} else if (GameScreen2.getInstance().wasPressed(32768)) {
						this.scroller.moveRight();
					} else if (GameScreen2.getInstance().wasPressed(4096)) {
						// Vertical moves are kept inside the grid's rows here. Horizontal moves
						// are left to InventoryGrid.
						if (this.scroller.getSelectedRow() > 0) {
							this.scroller.moveUp();
						}
					} else if (GameScreen2.getInstance().wasPressed(8192)) {
						if (this.scroller.getSelectedRow() < this.scroller.getTotalRows() - 1) {
							this.scroller.moveDown();
						}
					}
				} else {
					GameScreen2.getInstance().leftSoftSelected = 1;
				}
				break;
			case 100:
				if (GameScreen2.getInstance().wasReleased(65536) || GameScreen2.getInstance().wasReleased(262144)) {
					this.selectItem();
				} else if (!GameScreen2.getInstance().wasPressed(65536) && !GameScreen2.getInstance().wasPressed(262144)) {
					if (GameScreen2.getInstance().wasReleased(131072)) {
						GameScreen2.getInstance().rightSoftSelected = 0;
						this.closeMenu();
					} else if (GameScreen2.getInstance().wasPressed(131072)) {
						GameScreen2.getInstance().rightSoftSelected = 1;
					} else if (GameScreen2.getInstance().wasReleased(4096)) {
						this.movePrevious();
					} else if (GameScreen2.getInstance().wasReleased(8192)) {
						this.moveNext();
					}
				} else {
					GameScreen2.getInstance().leftSoftSelected = 1;
				}
				break;
			default:
				break;
		}

		// Taps are handled only on devices with a pointer and only while it is down. The
		// bottom-left corner acts as confirm and the bottom-right corner as cancel.
		if (GameScreen2.getInstance().hasPointer && GameScreen2.getInstance().pointerDown) {
			if (GameScreen2.getInstance().tappedBottomLeft()) {
				switch (this.state) {
					case 1:
						this.handleLeftAction();
						break;
					case 2:
						this.handleFire();
						break;
					case 4:
						this.confirmAction();
						break;
					default:
						break;
				}

				// This is checked after the state switch, so in the state 2 shortcut bar the fire
				// can run twice. In state 19 it is the only way a tap confirms.
				if (this.actionCode == 61 && BattleUi.getInstance().mode == 2) {
					this.handleFire();
				}
			} else if (GameScreen2.getInstance().tappedBottomRight()) {
				switch (this.state) {
					case 1:
						this.handleCancel();
						break;
					case 2:
						GameScreen2.getInstance().rightSoftSelected = 0;
						this.closeMenu();
						break;
					case 4:
						// Cancelling the number pad by tap also restores the soft keys and resets
						// the multiplier to 1, which the key path in state 4 does not do.
						BattleUi.getInstance().setSoftKeys(1, 4, 2);
						GameState.getInstance().multiplier = 1;
						GameScreen2.getInstance().rightSoftSelected = 0;
						this.closeMenu();
						break;
					default:
						break;
				}

				if (this.actionCode == 61 && BattleUi.getInstance().mode == 2) {
					this.handleCancel();
				}
			} else if (this.state != 2 && this.state != 4 && this.state != -19) {
				if (this.state == 100) {
					this.handlePointerList();
				} else if (this.actionCode == 61 && BattleUi.getInstance().mode == 2) {
					this.scroller.handlePress();
				}
			} else {
				this.handlePointer();
				// In state -19 the value being typed is mirrored as text into the title or the
				// filter, depending on GameState.inputTarget.
				if (this.state == -19) {
					if (GameState.getInstance().inputTarget == 0) {
						GameState.getInstance().titleText = "" + this.selectedValue;
					} else {
						GameState.getInstance().filterText = "" + this.selectedValue;
					}
				}
			}
		}

	}

	/**
	 * Drops the last decimal digit. For example, 125 becomes 12, and any single digit becomes 0.
	 */
	private void backspaceDigit() {
		String digits = Integer.toString(this.selectedValue);
		if (digits.length() >= 2) {
			this.selectedValue = Integer.parseInt(digits.substring(0, digits.length() - 1));
		} else {
			this.selectedValue = 0;
		}

		this.cursorPhase = 9;
	}

	private void resetDigits() {
		// Jumps straight to the limit, so the largest allowed amount takes one key.
		this.selectedValue = this.maxValue;
	}

	/**
	 * Appends one decimal digit. For example, 12 then 7 gives 127, clamped to maxValue. A result
	 * too large for int fails to parse and also gives maxValue.
	 */
	private void appendDigit(int digit) {
		if (digit != -1) {
			String digits = Integer.toString(this.selectedValue);
			String combined = digits + digit;

			int parsed;
			try {
				parsed = Integer.parseInt(combined);
			} catch (Exception e) {
				parsed = this.maxValue;
			}

			if (parsed > this.maxValue) {
				this.selectedValue = this.maxValue;
			} else {
				this.selectedValue = parsed;
			}

			// Records the digit minus one, or 10 for the digit 0, as the key to mark on the pad.
			this.cursorPhase = (byte) (digit - 1 < 0 ? 10 : digit - 1);
		}
	}

	/**
	 * Accepts the typed number only when it is positive, so 0 does nothing and the pad stays open.
	 * Which branch runs depends on whether an NPC is present and on actionCode.
	 */
	private void confirmAction() {
		this.cursorPhase = 11;
		GameScreen2.getInstance().leftSoftSelected = 0;
		if (this.selectedValue > 0) {
			if (GameState.getInstance().npc != null) {
				if (this.actionCode == -43) {
					GameScreen2.getInstance().setPanelVisible(true);
					// With an NPC present, the index is narrowed through byte before being widened
					// back to short.
					NetworkSender.getInstance().sendRequest((short) ((byte) this.selectedIndex), (short) 0, this.selectedValue);
					SceneManager.getInstance().removeLayer(7);
					BattleUi.getInstance().setSoftKeys(1, 4, 2);
					this.closeMenu();
				} else {
					// Any other code with an NPC present stores the amount as the multiplier and
					// lets BattleUi finish the transaction.
					GameState.getInstance().multiplier = this.selectedValue;
					NumberPad.getInstance().dispose();
					SceneManager.getInstance().removeLayer(7);
					this.closeMenu();
					BattleUi.getInstance().confirmTransaction();
				}
			} else {
				switch (this.actionCode) {
					case -43:
					case -39:
						NetworkSender.getInstance().sendRequest(this.selectedIndex, (short) 0, this.selectedValue);
						SceneManager.getInstance().removeLayer(7);
						BattleUi.getInstance().setSoftKeys(1, 4, 2);
						this.closeMenu();
						break;
					case -35:
						// A sale runs in steps tracked by weaponIndex. Step 0 stores the quantity
						// in hitCount, moves to step 1 and reopens the pad for the total price
						// with a very large limit. The following steps list the item.
						if (GameState.getInstance().weaponIndex == 0) {
							GameState.getInstance().hitCount = this.selectedValue;
							GameState.getInstance().weaponIndex = 1;
							this.initMessage("Vui lòng nhập tổng giá của mặt hàng để bán:", 999999999, this.actionCode, -1, this.selectedIndex);
						} else if (GameState.getInstance().weaponIndex != 3) {
							Item2 source = (Item2) GameState.getInstance().scriptTable.get(new Integer(GameState.getInstance().activeMenu.getSelectedIndex()));
							// Every field is copied one by one, except that tradable is forced to
							// true and subtype takes the source's version. The typed price goes
							// into slot.
							Item2 copy = new Item2();
							copy.timestamp = source.timestamp;
							copy.code = source.code;
							copy.seed = source.seed;
							copy.level = source.level;
							copy.growth = source.growth;
							copy.name = source.name;
							copy.title = source.title;
							copy.description = source.description;
							copy.note = source.note;
							copy.quantity = source.quantity;
							copy.price = source.price;
							copy.slotType = source.slotType;
							copy.maxStack = source.maxStack;
							copy.element = source.element;
							copy.targetType = source.targetType;
							copy.needLevel = source.needLevel;
							copy.buyPrice = source.buyPrice;
							copy.classType = source.classType;
							copy.payload = source.payload;
							copy.imageName = source.imageName;
							copy.soundName = source.soundName;
							copy.equipSlot = source.equipSlot;
							copy.grade = source.grade;
							copy.effectName = source.effectName;
							copy.hint = source.hint;
							copy.extraBytes = source.extraBytes;
							copy.statBonuses = source.statBonuses;
							copy.tradable = true;
							copy.subtype = (byte) source.version;
							if (GameState.getInstance().weaponIndex == 1) {
								// A partial sale lowers the source count. For example, count 10
								// with hitCount 4 lists 4 and leaves 6. Selling the whole count
								// removes the source entry instead.
								short previousCount = source.count;
								copy.count = (short) GameState.getInstance().hitCount;
								copy.slot = this.selectedValue;
								BattleUi.getInstance().addItem(copy, copy.targetType);
								if (previousCount == GameState.getInstance().hitCount) {
									GameState.getInstance().scriptTable.remove(new Integer(GameState.getInstance().activeMenu.getSelectedIndex()));
								} else {
									source.count = (short) (previousCount - GameState.getInstance().hitCount);
								}

								GameState.getInstance().weaponIndex = 0;
							} else {
								copy.count = source.count;
								copy.slot = this.selectedValue;
								BattleUi.getInstance().addItem(copy, copy.targetType);
								GameState.getInstance().scriptTable.remove(new Integer(GameState.getInstance().activeMenu.getSelectedIndex()));
							}

							this.closeMenu();
						}

						// Step 3 sets the price on a tradable pending entry locally, and otherwise
						// sends it to the server.
						if (GameState.getInstance().weaponIndex == 3) {
							Item2 pending = (Item2) GameState.getInstance().eventTable.get(new Integer(BattleUi.getInstance().nameInput.getSelectedIndex()));
							if (pending.tradable) {
								pending.slot = this.selectedValue;
							} else {
								GameScreen2.getInstance().setPanelVisible(true);
								NetworkSender.getInstance().sendUnitRequest(BattleUi.getInstance().nameInput.getSelectedIndex(), pending.timestamp, this.selectedValue);
							}

							this.closeMenu();
						}
						break;
					case -11:
						GameState.getInstance().multiplier = this.selectedValue;
						SceneManager.getInstance().removeLayer(7);
						BattleUi.getInstance().setSoftKeys(1, 4, 2);
						this.closeMenu();
						if (GameState.getInstance().flagTable != null && GameState.getInstance().flagTable.containsKey(new Integer(BattleUi.getInstance().cursor.getSelectedIndex()))) {
							// The unit price is the seed of the item found through two nested
							// tables: first keyed by BattleUi's cursor selection, then by the
							// active menu's selection.
							int unitPrice = ((Item2) ((Hashtable) GameState.getInstance().flagTable.get(new Integer(BattleUi.getInstance().cursor.getSelectedIndex())))
									.get(new Integer(GameState.getInstance().activeMenu.getSelectedIndex()))).seed;
							// Spends only when GameConfig.pageIndex covers unit price times
							// amount. For example, seed 50 with multiplier 3 needs 150.
							if (GameConfig.pageIndex >= unitPrice * GameState.getInstance().multiplier) {
								BattleUi.getInstance().spendPoints();
								break;
							}
							GameScreen2.getInstance().addMessage("Không đủ điểm, vui lòng nạp tiền trong trung tâm thương mại, bạn có thể được giảm giá nhiều hơn");
							break;
						}
						GameScreen2.getInstance().addMessage("Mục này đã được chấp nhận");
						break;
					case 9:
						if (TradeScreen.getInstance().tabState == 2) {
							// On tab 2 the amount is sent only if it does not exceed
							// BattleUnit.clearCounter. Otherwise a message is shown and the pad
							// stays open.
							if (this.selectedValue <= BattleUnit.clearCounter) {
								NetworkSender.getInstance().sendBuyRequest(this.selectedValue);
								GameState.getInstance().experience = this.selectedValue;
								this.closeMenu();
								break;
							}
							GameScreen2.getInstance().addMessage("Thiếu tiền");
							break;
						}
						if (TradeScreen.getInstance().tabState == 4) {
							Item2 item = (Item2) GameState.getInstance().scriptTable.get(new Integer(GameState.getInstance().activeMenu.getSelectedIndex()));
							if (GameState.getInstance().valueTable == null) {
								GameState.getInstance().valueTable = new Hashtable();
							}

							// Tab 4 accepts at most six entries in valueTable, and each new one is
							// recorded both on the server and in TradeScreen.
							if (GameState.getInstance().valueTable.size() < 6) {
								NetworkSender.getInstance().sendTradeItem(GameState.getInstance().rankIndex, item.timestamp, (short) item.version, (short) this.selectedValue);
								TradeScreen.getInstance().addRecord(GameState.getInstance().valueTable, item, (short) this.selectedValue);
								TradeScreen.getInstance().lastTab = -1;
								TradeScreen.getInstance().syncTab();
								this.closeMenu();
								break;
							}
							GameScreen2.getInstance().addMessage("Không có thêm mục để thêm");
						}
						break;
					default:
						break;
				}
			}
		}
	}

	/**
	 * Clears the state of whichever owning screen layer is showing, with the status layer checked
	 * first, then nulls entries.
	 */
	private void closeMenu() {
		if (GameScreen2.getInstance().statusLayer != null) {
			BattleUi.getInstance().clearState();
		} else if (GameScreen2.getInstance().tipLayer != null) {
			TradeScreen.getInstance().reset();
		}

		this.entries = null;
	}

	private void setVisibleRegion(byte mode) {
		// The pad area is 65 pixels wide and centred horizontally. The mode argument is not read.
		this.boxX = (short) ((GameConfig.screenWidth - 65) / 2);
		this.cursorPhase = 0;
		short centerY = (short) (GameConfig.screenHeight >> 1);
		NumberPad.getInstance().build(centerY);
	}

	/**
	 * Handles pointer taps inside the body of the popup. In the shortcut bar the first tap on a
	 * cell selects it and a second tap on the same cell fires. In number entry each keypad cell
	 * maps to a key.
	 */
	private void handlePointer() {
		if (this.state != 4 && this.state != -19) {
			if (this.state == 2) {
				int width = GameConfig.screenWidth - this.boxX * 2 - (BattleScreen.getInstance().cols + BattleScreen.getInstance().extraCols);
				int cellWidth = BattleScreen.getInstance().cols + BattleScreen.getInstance().extraCols;
				if (GameScreen2.getInstance().consumeTap(this.boxX, this.boxY, width - 1, 22)) {
					// Finds the tapped cell. For example, boxX 20, cellWidth 24 and tapX 70 give
					// cell (70 - 20) / 24 = 2.
					byte cell = (byte) ((GameScreen2.getInstance().tapX - this.boxX) / cellWidth);
					if (this.selectedIndex != cell) {
						this.selectedIndex = (short) cell;
					} else {
						this.handleFire();
					}
				}

				// A tap on the area that starts after the last slot cell switches the slot page.
				if (GameScreen2.getInstance().consumeTap(this.boxX + this.slotCount * cellWidth, this.boxY, width - 1, 22)) {
					if (this.shiftFlag == 0) {
						this.shiftFlag = 1;
						this.toggled = 1;
					} else if (this.shiftFlag == 1) {
						this.shiftFlag = 0;
						this.toggled = 0;
					}
				}
			}
		} else {
			// Tests each key's rectangle from the NumberPad layout. A tap records the key and
			// marks it on the pad.
			for (int key = 0; key < NumberPad.getInstance().margin; ++key) {
				if (GameScreen2.getInstance().consumeTap(NumberPad.getInstance().layout.getCell(NumberPad.getInstance().gridCells[key][0], NumberPad.getInstance().gridCells[key][1]).getX(),
																								 NumberPad.getInstance().layout.getCell(NumberPad.getInstance().gridCells[key][0], NumberPad.getInstance().gridCells[key][1]).getY(),
																								 NumberPad.getInstance().layout.getCell(NumberPad.getInstance().gridCells[key][0], NumberPad.getInstance().gridCells[key][1]).getWidth(),
																								 NumberPad.getInstance().layout.getCell(NumberPad.getInstance().gridCells[key][0], NumberPad.getInstance().gridCells[key][1]).getHeight())) {
					this.cursorPhase = key;
					NumberPad.getInstance().selectedIndex = key;
					// Keys 0-2 are digits 1-3, 3 deletes, 4-6 are digits 4-6, 7 is digit 0, 8-10 are digits 7-9, 11 confirms.
					if (this.cursorPhase < 3) {
						this.appendDigit(this.cursorPhase + 1);
					}

					if (this.cursorPhase == 3) {
						this.backspaceDigit();
					} else if (this.cursorPhase != 4 && this.cursorPhase != 5 && this.cursorPhase != 6) {
						if (this.cursorPhase == 7) {
							this.appendDigit(0);
						} else if (this.cursorPhase >= 8 && this.cursorPhase <= 10) {
							this.appendDigit(this.cursorPhase - 1);
						} else if (this.cursorPhase == 11) {
							this.confirmAction();
							// Returns straight after confirming, so no later key rectangle can
							// also act on the same tap.
							return;
						}
					} else {
						this.appendDigit(this.cursorPhase);
					}
				}
			}
		}

	}

	/**
	 * Handles list taps in state 100: the first tap on a row highlights it and a second tap on the
	 * same row sends the item. For example, tapY 90 with contentY 58 and fontHeight 16 gives row
	 * 2.
	 */
	private void handlePointerList() {
		int listHeight = this.entries.length / 3 * GameConfig.fontHeight;
		if (GameScreen2.getInstance().consumeTap(this.contentX, this.contentY, this.maxTextWidth, listHeight - 1)) {
			byte row = (byte) ((GameScreen2.getInstance().tapY - this.contentY) / GameConfig.fontHeight);
			if (this.selectedIndex == row) {
				this.selectItem();
			} else {
				this.selectedIndex = (short) row;
			}
		}

	}

	/**
	 * Draws a 17-pixel number box centred horizontally, with the value right-aligned 4 pixels
	 * inside its right edge.
	 */
	private void paintHeader(Graphics graphics, int value, int y, int width) {
		short x = (short) ((GameConfig.screenWidth - width) / 2 - 1);
		GraphicsUtil.drawBorder(x, y, width, 17, new int[] { 16777215, 15768897, 16314576 }, true);
		if (value > 0) {
			this.paintNumber(graphics, value, x + width - 4, y + 4);
		}

	}

	/**
	 * Lays out the state 2 bar, centring nine cells' width and placing the box 42 pixels above the
	 * bottom of the screen. A prompt wider than the screen turns on the marquee, starting at the
	 * right edge.
	 */
	private void layoutShortcut() {
		int cellWidth = BattleScreen.getInstance().cols + BattleScreen.getInstance().extraCols;
		this.boxX = (short) ((GameConfig.screenWidth - 9 * cellWidth) / 2);
		this.rowHeight = GameConfig.fontHeight > 18 ? GameConfig.fontHeight : (byte) 18;
		this.boxHeight = (short) (BattleScreen.getInstance().iconSizeB + this.rowHeight);
		this.boxY = (short) (GameConfig.screenHeight - this.boxHeight - 30 - 12);
		int textWidth = GameConfig.defaultFont.stringWidth("Đặt phím tắt []" + this.entries[0]) + 18;
		if (textWidth > GameConfig.screenWidth) {
			this.scrollTextWidth = (short) textWidth;
			this.scrollOffsetX = GameConfig.screenWidth;
			this.cursorPhase = 1;
		} else {
			this.cursorPhase = 0;
		}

	}

	/**
	 * Lays out the state 19 grid, two rows of eight icon cells with 2 pixels of spacing. For
	 * example, cols 20 gives a width of 8 * 22 = 176. The box sits 52 pixels above the bottom of
	 * the screen.
	 */
	private void layoutLarge() {
		this.boxHeight = (short) (2 * (BattleScreen.getInstance().iconSizeB + 2));
		this.boxWidth = (short) (8 * (BattleScreen.getInstance().cols + 2));
		this.boxX = (short) ((GameConfig.screenWidth - this.boxWidth) / 2);
		this.boxY = (short) (GameConfig.screenHeight - this.boxHeight - 10 - 30 - 12);
		this.rowHeight = GameConfig.fontHeight;
		int textWidth = GameConfig.defaultFont.stringWidth(this.entries[0]) + 18;
		if (textWidth > GameConfig.screenWidth) {
			this.scrollTextWidth = (short) textWidth;
			this.scrollOffsetX = GameConfig.screenWidth;
			this.cursorPhase = 1;
		} else {
			this.cursorPhase = 0;
		}

	}

	/**
	 * Draws the prompt piece by piece from left to right, moving textX on by each piece's width
	 * and keeping 18 pixels for the key image. It stops once entries is null.
	 */
	private void paintShortcut(Graphics graphics) {
		int top = this.boxY - this.rowHeight;
		graphics.setClip(0, top, GameConfig.screenWidth, this.boxHeight + this.rowHeight);
		int margin = 8;
		GraphicsUtil.drawBorder(margin, top, GameConfig.screenWidth - 2 * margin, this.boxHeight + this.rowHeight, new int[] { 15768897, 16641976 }, true);
		this.paintKeypad(graphics, this.boxX, this.boxY, this.shiftFlag);
		int textX = this.scrollOffsetX + 2 + margin;
		graphics.setColor(0);
		graphics.drawString("Cài đặt [", textX, top + 4, 20);
		textX += GameConfig.defaultFont.stringWidth("Cài đặt [");
		Image keyImage = BattleScreen.getInstance().getImage(this.keyCode);
		if (keyImage != null) {
			BattleScreen.getInstance().drawImageCentered(graphics, keyImage, ((short) (textX)), ((short) (top + 4)), (byte) 20);
		}

		textX += 18;
		graphics.setColor(this.textColor);
		if (this.entries == null) {
			return;
		}

		graphics.drawString(this.entries[0], textX, top + 4, 20);
		textX += GameConfig.defaultFont.stringWidth(this.entries[0]);
		graphics.setColor(0);
		graphics.drawString("] phím tắt", textX, top + 4, 20);
		GameScreen2.getInstance().clearScreen();
		// The marquee advances once per painted frame, and only while it is enabled.
		if (this.cursorPhase == 1) {
			this.scrollMarquee();
		}

	}

	/**
	 * Draws the grid panel 20 pixels taller than the box and 42 pixels above the bottom of the
	 * screen, with the label near its top.
	 */
	private void paintPanel(Graphics graphics) {
		int margin = 8;
		int width = GameConfig.screenWidth - 2 * margin;
		int height = this.boxHeight + this.rowHeight + 20;
		int top = GameConfig.screenHeight - height - 30 - 12;
		graphics.setClip(margin, top, width, height);
		GraphicsUtil.drawBorder(margin, top, width, height, new int[] { 15768897, 16641976 }, true);
		if (this.scroller != null) {
			this.scroller.drawItems(this.data);
		}

		graphics.setColor(0);
		graphics.setColor(this.textColor);
		if (this.entries != null) {
			GraphicsUtil.drawStringFlags(this.entries[0], margin, top + 10, width, this.rowHeight, (short) 3, 0);
		}

		GameScreen2.getInstance().clearScreen();
		GameState.tipBubble.paint(graphics);
	}

	/**
	 * Moves 4 pixels per frame. For example, a 300-pixel prompt on a 240-pixel screen restarts
	 * after (240 + 300) / 4 + 1 = 136 frames.
	 */
	private void scrollMarquee() {
		this.scrollOffsetX -= 4;
		if (this.scrollOffsetX < -this.scrollTextWidth) {
			this.scrollOffsetX = GameConfig.screenWidth;
		}

	}

	/**
	 * Draws the cell backgrounds, the selection frame, the slot icons of the given page and
	 * finally the glyph labels, with later layers drawn over earlier ones.
	 */
	private void paintKeypad(Graphics graphics, int x, int y, int page) {
		int left = x;
		int top = y;
		int spriteX = x + BattleScreen.getInstance().cols / 2;
		int cellWidth = BattleScreen.getInstance().cols + BattleScreen.getInstance().extraCols;

		for (byte cell = 0; cell < 8; ++cell) {
			BattleScreen.getInstance().sideSprites[0].drawSequence(graphics, 0, 0, spriteX, y + BattleScreen.getInstance().iconSizeB);
			spriteX += cellWidth;
		}

		UiRenderer.getInstance().drawFrame(GameScreen2.graphics, left + this.selectedIndex * cellWidth + BattleScreen.getInstance().defaultLevel, top, 22, 23);
		int iconY = 0;

		for (byte cell = 0; cell < this.slotCount; ++cell) {
			int slot = GameScreen2.getInstance().slotMap[cell] + page * 13;
			int iconX = left + cell * cellWidth + BattleScreen.getInstance().defaultLevel + 2;
			iconY = top + 3;
			// Icons of kinds 2 and 3 are always drawn. Kind 1 is drawn only when the slot's first
			// value is nonzero.
			if (GameState.getInstance().gridValues[slot][4] == 2) {
				GraphicsUtil.drawImage(GameState.getInstance().imageSlots[slot], iconX, iconY, 20);
			} else if (GameState.getInstance().gridValues[slot][4] == 3) {
				GraphicsUtil.drawImage(GameState.getInstance().imageSlots[slot], iconX, iconY, 20);
			} else if (GameState.getInstance().gridValues[slot][4] == 1 && GameState.getInstance().gridValues[slot][0] != 0) {
				GraphicsUtil.drawImage(GameState.getInstance().imageSlots[slot], iconX, iconY, 20);
			}
		}

		BattleScreen.getInstance().drawPart(graphics, left + BattleScreen.getInstance().cols / 2, top + BattleScreen.getInstance().iconSizeB);

		// Labels are drawn for slotCount + 1 cells, so slotMap must hold at least nine entries.
		for (byte cell = 0; cell < this.slotCount + 1; ++cell) {
			int cellX = left + cell * cellWidth + BattleScreen.getInstance().defaultLevel;
			BattleScreen.getInstance().drawGlyphOffset(graphics, GameScreen2.getInstance().slotMap[cell], cellX + 3, iconY + 3);
		}

	}

	/**
	 * Unlike movePrevious, this wraps from the first cell to the last.
	 */
	private void scrollUp() {
		--this.selectedIndex;
		if (this.selectedIndex < 0) {
			this.selectedIndex = (short) (this.slotCount - 1);
		}

	}

	private void scrollDown() {
		++this.selectedIndex;
		if (this.selectedIndex > this.slotCount - 1) {
			this.selectedIndex = 0;
		}

	}

	// Draws the number right-aligned at x using the digit sprite sheet.
	private void paintNumber(Graphics graphics, int value, int x, int y) {
		StringBuffer digits = new StringBuffer(Integer.toString(value));
		// Each digit takes 7 pixels, so the number ends at x. For example, 345 at x 100 starts at
		// 79. Each glyph is cut 5 by 8 pixels from column digit * 5 of the label image.
		int digitX = x - digits.length() * 7;

		for (int position = 0; position < digits.length(); ++position) {
			int digit = digits.charAt(position) - 48;
			GraphicsUtil.drawRegion(GameState.getInstance().labelImage, digitX, y, digit * 5, 0, 5, 8, 0, 20);
			digitX += 7;
		}

	}

	/**
	 * Draws up to rows items from firstRow onward, with the highlight on selectedRow. When the
	 * list is shorter than rows, it draws every item from the first.
	 */
	public void paintItems(Graphics graphics, byte type, Vector items, short x, short y, short selectedRow, short firstRow, byte rows, int lineHeight) {
		if (items == null) {
			return;
		} else if (items.isEmpty()) {
			return;
		} else {
			short startIndex = firstRow;
			this.checkWidth = GameScreen2.getInstance().progressVisible ? ScrollList.scrollBarWidth : 0;
			UiRenderer.getInstance().drawDefaultPanel(x, y + selectedRow * lineHeight, this.panelWidth - 14 - this.checkWidth, lineHeight);
			short textX = (short) (x + 2);
			int count = rows;
			byte rowStep = GameConfig.fontHeight;
			if (count > items.size()) {
				count = items.size();
				startIndex = 0;
				rowStep = 0;
			}

			for (short row = 0; row < count; ++row) {
				if (rowStep == 0) {
					rowStep = GameConfig.fontHeight;
				}

				switch (type) {
					case -54:
					case -53:
						this.paintItem(graphics, (ItemInfo3) items.elementAt(row + startIndex), textX, (short) (y + row * rowStep), row, selectedRow);
						break;
					default:
						break;
				}
			}

		}
	}

	public void paintItem(Graphics graphics, ItemInfo3 item, short x, short y, short row, short selectedRow) {
		this.checkWidth = GameScreen2.getInstance().progressVisible ? ScrollList.scrollBarWidth : 0;
		String label = item.category;
		int color = item.price;
		TextUtil.drawMarquee(label, x, y, this.panelWidth - 14 - this.checkWidth, color, 1, selectedRow == row);
	}

	/**
	 * Direction 2 moves down and any other value moves up. The cursor first moves within the page,
	 * then the page scrolls, and both ends wrap around. For example, with 20 options and 12
	 * visible, stepping down from row 11 of page 8 wraps to row 0 of page 0.
	 */
	public void scrollList(byte direction) {
		short count = this.optionCount;
		if (count != 0) {
			if (direction == 2) {
				if (this.optionOffset < (this.visibleOptions < count ? this.visibleOptions - 1 : count - 1)) {
					++this.optionOffset;
				} else {
					this.optionOffset = (short) (this.visibleOptions - 1);
					++this.pageOffset;
					if (this.pageOffset >= count - this.visibleOptions + 1) {
						this.pageOffset = 0;
						this.optionOffset = 0;
					}
				}
			} else if (this.optionOffset <= 0) {
				this.optionOffset = 0;
				--this.pageOffset;
				if (this.pageOffset < 0) {
					// Wrapping from the top lands on the last page and its bottom row. List type
					// 42 places the cursor at -1 instead.
					this.pageOffset = (short) (this.visibleOptions < count ? count - this.visibleOptions : 0);
					this.optionOffset = this.listType == 42 ? (short) -1 : (short) (this.visibleOptions < count ? this.visibleOptions - 1 : count - 1);
				}
			} else {
				--this.optionOffset;
			}

		}
	}

	/**
	 * For list type -53 a first tap highlights a row and a second tap opens its description. Then
	 * the scroll bar halves are checked, the upper half scrolling up and the lower half scrolling
	 * down.
	 */
	public void handleScroll() {
		switch (this.listType) {
			case -53: {
				int listTop = this.panelY + 12;
				// Only rows that actually hold options can be tapped: the smaller of option count
				// and visible rows.
				short listHeight = (short) ((this.optionCount > this.visibleOptions ? (short) this.visibleOptions : this.optionCount) * GameConfig.fontHeight);
				if (GameScreen2.getInstance().consumeTap(this.panelX + 8, listTop, this.panelWidth - 14, listHeight - 2)) {
					short row = (short) ((GameScreen2.getInstance().tapY - listTop) / GameConfig.fontHeight);
					if (this.optionOffset == row) {
						if (GameState.getInstance().queueList != null) {
							int itemIndex = this.optionOffset + this.pageOffset;
							// The position is saved so that initList can restore it when the list
							// is opened again.
							GameState.getInstance().posA = this.optionOffset;
							GameState.getInstance().posB = this.pageOffset;
							int detailId = ((ItemInfo3) GameState.getInstance().queueList.elementAt(itemIndex)).maxCount;
							SceneManager.getInstance().showLayer((byte) 3);
							new MenuScreen2("Mô tả hoạt động", 0, this.listType);
							GameScreen2.getInstance().setPanelVisible(true);
							NetworkSender.getInstance().sendDetailRequest(detailId);
						}

						// Layer 7 is removed after a second tap even when no queue list is
						// present.
						SceneManager.getInstance().removeLayer(7);
						break;
					}
					this.optionOffset = row;
				}
				break;
			}
			default:
				break;
		}

		if (GameScreen2.getInstance().progressVisible) {
			byte barWidth = ScrollList.scrollBarWidth;
			byte barPad = ScrollList.scrollBarPad;
			short barX = GameScreen2.getInstance().progressX;
			short barTop = GameScreen2.getInstance().progressTop;
			int barHeight = GameScreen2.getInstance().progressBottom - GameScreen2.getInstance().progressTop;
			// Bar taps are accepted across three bar widths centred on the bar. Releases are
			// checked before new taps.
			int hitWidth = barWidth * 3;
			if (GameScreen2.getInstance().consumeReleaseInRect(barX - barWidth, barTop - barPad, hitWidth, (barHeight >> 1) + barPad)) {
				this.scrollList((byte) 1);
			} else if (GameScreen2.getInstance().consumeReleaseInRect(barX - barWidth, barTop + (barHeight >> 1) - barPad, hitWidth, (barHeight >> 1) + barPad)) {
				this.scrollList((byte) 2);
			} else if (GameScreen2.getInstance().consumeTap(barX - barWidth, barTop - barPad, hitWidth, (barHeight >> 1) + barPad)) {
				this.scrollList((byte) 1);
			} else if (GameScreen2.getInstance().consumeTap(barX - barWidth, barTop + (barHeight >> 1) - barPad, hitWidth, (barHeight >> 1) + barPad)) {
				this.scrollList((byte) 2);
			}
		}
	}

	public static void cinitclone() {
	}

	public static void clears() {
		// Drops the shared palette. layoutText creates a new one the next time it runs.
		palette = null;
	}

	static {
		// Registers the class with Static under id 21 when it loads, then runs cinitclone.
		Static.regClass(21);
		cinitclone();
	}
}
