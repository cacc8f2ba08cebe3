/*
 * Runs a modal scene in one of three modes set by the last show call: a wrapped text popup, a
 * scrolling titled list, or a 4x4 emoticon grid. init must run first so softKeys exists. Each show
 * method then sets the soft-key codes and the mode, and paint and update branch on that mode.
 * update turns key and pointer input into cursor moves, commits or cancels. A grid commit splices
 * a "#C" code into ChatMessageForm's text, and both commit and cancel close layer 11 through
 * SceneManager.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

// Input scene: text, list or emoticon grid
public class InputScreen implements GameScene {
	/**
	 * Set by the constructor and cleared by release and clears, so getInstance returns null until
	 * another instance is built.
	 */
	private static InputScreen instance;
	/**
	 * Three soft-key codes passed to drawSoftKeys; a 100 in slot 1 or slot 2 makes commitChoice or
	 * cancel return without acting.
	 */
	private byte[] softKeys;
	private PopupMenu textBox;
	private String title;
	private String[] options;
	/**
	 * In grid mode row and col each run from 0 to 3; in list mode col instead holds the first
	 * visible line of options.
	 */
	private byte row;
	private byte col;
	// grid position
	private short boardX;
	private short boardY;
	// grid width and height
	private short boardSize;
	// 1 text / 2 list / 3 grid
	private byte mode;
	// selection frame position
	private short cursorX;
	private short cursorY;
	private boolean cursorVisible = false;

	static {
		Static.regClass(3);
		cinitclone();
	}

	public InputScreen() {
		instance = this;
	}

	public static InputScreen getInstance() {
		return instance;
	}

	/**
	 * Must run before any show method, because setSoftKeys writes into softKeys.
	 */
	public void init() {
		softKeys = new byte[3];
	}

	public void release() {
		instance = null;
		softKeys = null;
		textBox = null;
	}

	public void onFocus(boolean visible) {
		cursorVisible = visible;
	}

	private void setSoftKeys(int first, int left, int right) {
		softKeys[0] = (byte) first;
		softKeys[1] = (byte) left;
		softKeys[2] = (byte) right;
	}

	public void showText(String text) {
		textBox = new PopupMenu();
		textBox.layoutText(text, -1, (short) -1, (byte) -1, (byte) 1, -1);
		// Right code 100 disables cancel, so a text popup closes only through commit.
		setSoftKeys(0, 0, 100);
		mode = 1;
	}

	public void showOptions(String agent, String enemy) {
		this.title = agent;

		int panelBottom = TextUtil.getPanelBottom();
		options = TextUtil.wrapText(enemy, panelBottom);
		// Left code 100 disables commit, so the list is left only through cancel.
		setSoftKeys(1, 100, 2);
		mode = 2;
	}

	public void showGrid() {
		layoutGrid();
		setSoftKeys(0, 0, 2);
		mode = 3;
	}

	public void paint(Graphics g) {
		if (mode == 1) {
			textBox.paint(g);
		} else if (mode == 2) {
			// col is passed as the scroll start, which is why moveUp and moveDown scroll this
			// panel.
			GameScreen2.getInstance().drawTitledPanel(g, title, 0, options.length, col, GameConfig.visibleRows);
			GameScreen2.getInstance().drawTextLines(g, options, 12, GameConfig.fontHeight + 16, (short) col,
				GameConfig.visibleRows, (byte) 20);
		} else if (mode == 3) {
			paintGrid(g);
		}
		GameScreen2.getInstance().drawSoftKeys(g, softKeys[0], softKeys[1], softKeys[2], cursorVisible);
	}

	public void update(int delta) {
		// Masks are tested in a fixed else-if order, so at most one key action happens per frame,
		// and a release is seen before a new press; the two commit masks share one branch.
		if (GameScreen2.getInstance().wasReleased(65536) ||
			GameScreen2.getInstance().wasReleased(262144)) {
			commitChoice();
			GameScreen2.getInstance().leftSoftSelected = 0;
		} else if (GameScreen2.getInstance().wasPressed(65536) ||
				GameScreen2.getInstance().wasPressed(262144)) {
			GameScreen2.getInstance().leftSoftSelected = 1;
		} else if (GameScreen2.getInstance().wasReleased(131072)) {
			cancel();
			GameScreen2.getInstance().rightSoftSelected = 0;
		} else if (GameScreen2.getInstance().wasPressed(131072)) {
			GameScreen2.getInstance().rightSoftSelected = 1;
		} else if (GameScreen2.getInstance().wasPressed(16384)) {
			moveLeft();
		} else if (GameScreen2.getInstance().wasPressed(32768)) {
			moveRight();
		} else if (GameScreen2.getInstance().wasPressed(4096)) {
			moveUp();
		} else if (GameScreen2.getInstance().wasPressed(8192)) {
			moveDown();
		}
		if (GameScreen2.getInstance().hasPointer && GameScreen2.getInstance().pointerDown) {
			if (GameScreen2.getInstance().tappedBottomLeft()) {
				if (softKeys[1] != 100)
					commitChoice();
				return;
			}
			if (GameScreen2.getInstance().tappedBottomRight()) {
				if (softKeys[2] != 100)
					cancel();
				return;
			}
			// tapping the selected cell again commits it
			if (mode == 3 && GameScreen2.getInstance().consumeTap(boardX + 2, boardY + 2, boardSize - 5,
				boardSize - 5)) {
				// The tap offset from the board edge is divided by 22 to pick a cell; for example,
				// a tap 50 px right of boardX gives column 2.
				byte tapCol = (byte) ((GameScreen2.getInstance().tapX - boardX) / 22);
				byte tap = (byte) ((GameScreen2.getInstance().tapY - boardY) / 22);
				if (this.col == tapCol && row == tap) {
					commitChoice();
				} else {
					this.col = tapCol;
					row = tap;
					layoutGrid();
				}
			}
		}
	}

	private void commitChoice() {
		if (softKeys[1] == 100)
			return;
		if (mode == 3) {
			// insert the selected emoticon code at the caret
			if (ChatMessageForm.getInstance().contentText != null) {
				int len = ChatMessageForm.getInstance().contentText.length();
				// Each code adds four characters, so inserting only below 21 keeps the text at
				// most 24 long; caretPosition must lie within the current text for both
				// substrings.
				if (len < 24 - 3) {
					String s0 = ChatMessageForm.getInstance().contentText.substring(0,
						ChatMessageForm.getInstance().caretPosition);
					String s2 = ChatMessageForm.getInstance().contentText.substring(ChatMessageForm.getInstance().caretPosition);
					// The code is col + row * 4 + 10, so the 16 cells map to 10 through 25; for
					// example, row 2, col 1 gives "#C19".
					ChatMessageForm.getInstance().contentText = new StringBuffer().append(s0).append("#C").append(col + this.row * 4 + 10)
						.append(s2).toString();
				}
				// Runs even when the text was too long to extend, so the form is refreshed either
				// way.
				ChatMessageForm.getInstance().setMessageText(ChatMessageForm.getInstance().contentText);
			} else {
				ChatMessageForm.getInstance().contentText = new StringBuffer().append("#C").append(col + this.row * 4 + 10)
					.toString();
				ChatMessageForm.getInstance().setMessageText(ChatMessageForm.getInstance().contentText);
			}
		}
		SceneManager.getInstance().removeLayer(11);
	}

	private void cancel() {
		if (softKeys[2] != 100) {
			if (mode == 3)
				ChatMessageForm.getInstance().show();
			SceneManager.getInstance().removeLayer(11);
		}
	}

	/**
	 * Stepping past the left edge wraps to the end of the previous row, and past the first cell to
	 * the last: row 0, col 0 goes to row 3, col 3.
	 */
	private void moveLeft() {
		if (mode == 3) {
			col--;
			if (col < 0) {
				col = 3;
				row--;
				if (row < 0)
					row = 3;
			}
			layoutGrid();
		}
	}

	private void moveRight() {
		if (mode == 3) {
			col++;
			if (col > 3) {
				col = 0;
				row++;
				if (row > 3)
					row = 0;
			}
			layoutGrid();
		}
	}

	/**
	 * Vertical moves wrap through columns, mirroring moveLeft: row 0, col 2 goes to row 3, col 1.
	 */
	private void moveUp() {
		if (mode == 3) {
			row--;
			if (row < 0) {
				row = 3;
				col--;
				if (col < 0)
					col = 3;
			}
			layoutGrid();
		} else {
			// stateByte is set here, and to 2 in moveDown, on every non-grid press, even when col
			// does not change.
			GameScreen2.getInstance().stateByte = 1;
			// Outside grid mode, col is a scroll offset held between 0 and options.length -
			// visibleRows.
			if (mode == 2 || (options != null && GameConfig.visibleRows <= options.length)) {
				col--;
				if (col <= 0)
					col = 0;
			}
		}
	}

	private void moveDown() {
		if (mode == 3) {
			row++;
			if (row > 3) {
				row = 0;
				col++;
				if (col > 3)
					col = 0;
			}
			layoutGrid();
		} else {
			GameScreen2.getInstance().stateByte = 2;
			if (mode == 2 || (options != null && GameConfig.visibleRows <= options.length)) {
				// The upper bound keeps the last page full; for example, 10 options and 4 visible
				// rows stop col at 6.
				if (col < options.length - GameConfig.visibleRows)
					col++;
			}
		}
	}

	private void layoutGrid() {
		// An 88 px board centred with 18 px kept free at the bottom. For example, with screenWidth
		// 240, boardX is 76 and the column 2 cursor is at 76 + 3 + 42 = 121.
		boardSize = 88;
		boardX = (short) ((GameConfig.screenWidth - boardSize) / 2);
		boardY = (short) ((GameConfig.screenHeight - 18 - boardSize) / 2);
		cursorX = (short) ((GameConfig.screenWidth - boardSize) / 2 + 3 + col * 21);
		cursorY = (short) ((GameConfig.screenHeight - 18 - boardSize) / 2 + 3 + row * 21);
	}

	private void paintGrid(Graphics g) {
		g.setColor(0);
		g.fillRect(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
		g.setColor(16777215);
		g.fillRect(boardX, boardY, boardSize - 2, boardSize - 2);
		g.setColor(5660182);
		g.drawRect(boardX, boardY, boardSize - 2, boardSize - 2);
		g.setColor(8492619);
		g.drawRect(boardX + 1, boardY + 1, 84, 84);
		// 4x4 emoticon frames
		byte idx = 0;
		while (idx < 4) {
			for (byte rx = 0; rx < 4;) {
				// Frame idx * 4 + rx runs from 0 to 15 in the same row-major order as the
				// committed code, with cells 21 px apart.
				GameState.getInstance().cursorSprite.drawSequence(g, idx * 4 + rx, 0,
					boardX + 5 + rx * 21 + 7, boardY + 5 + idx * 21 + 7);
				rx++;
			}
			idx++;
		}
		g.setColor(11253897);
		// The two nested cursor frames, 19 and 17 px, are drawn last so they sit over the
		// emoticons.
		g.drawRect(cursorX - 1, cursorY - 1, 19, 19);
		g.setColor(8492619);
		g.drawRect(cursorX, cursorY, 17, 17);
	}

	public static void cinitclone() {
	}

	public static void clears() {
		instance = null;
	}
}
