/*
 * A scrollable panel with a title, kept as a single live instance in a static field. It shows one
 * of three kinds of content. Plain wrapped text comes from setText. TextWrapper output comes from
 * setWrappedText when kind is -53. Otherwise it shows rows of roster records read from
 * SceneManager. The content drawn is chosen by GameState.isPaused: setText clears it, while
 * setWrappedText and countItems set it, so whichever of these ran last decides what paint draws.
 * update turns key and pointer input into scrollUp, scrollDown, selectAction or cancel. reset
 * drops the instance and clears the shared flags that the list painting sets.
 */
package app.game;

import javax.microedition.lcdui.Graphics;

public class TextMenu {
	/**
	 * Decides the button colour (-36 gets green 100), the actions taken by selectAction and
	 * cancel, and whether paused content is drawn by paintWrapped (-53) or by paintList.
	 */
	public byte kind;
	private String[] lines;
	private TextWrapper textWrapper;
	private String[] wrappedLines;
	private String title;
	private byte lineCount;
	private int x;
	private byte[] color;
	/**
	 * The first visible row. scrollUp and scrollDown keep it within 0..lineCount-rowCount.
	 */
	private byte scrollOffset;
	/**
	 * Set to the most recently constructed menu. It is cleared by reset, cinitclone and clears.
	 */
	private static TextMenu instance;

	static {
		// The class registers itself under id 18 and then starts with no instance.
		Static.regClass(18);
		cinitclone();
	}

	public static TextMenu getInstance() {
		return instance;
	}

	public TextMenu(String title, int x, byte kind) {
		// Construction hides the scrollbar and makes this object the instance that getInstance
		// returns.
		GameScreen2.getInstance().scrollbarVisible = false;
		instance = this;
		this.kind = kind;
		this.scrollOffset = 0;
		this.title = title;
		this.x = x;
		color = new byte[3];
		if (this.kind == -36) {
			setColor(1, 100, 2);
		} else {
			setColor(1, 0, 2);
		}

	}

	/**
	 * Besides dropping the instance and the colour, this zeroes ItemGrid.sharedIndex, which the
	 * scroll methods move in step with scrollOffset. It also clears the isBlocked and isRanked
	 * flags that paintList reads and sets.
	 */
	public void reset() {
		instance = null;
		color = null;
		ItemGrid.sharedIndex = 0;
		GameState.getInstance().isBlocked = false;
		GameState.getInstance().isRanked = false;
		textWrapper = null;

	}

	public void setText(String text) {
		// Clearing isPaused makes paint use paintText for these lines.
		GameState.getInstance().isPaused = false;

		text = TextRenderer.parseTags(text);
		// The wrap width is bottomOffset minus the scrollbar width, so the text does not run under
		// the bar.
		lines = TextRenderer.wrapText(text, TextRenderer.bottomOffset()
				- ScrollList.barWidth);
		lineCount = (byte) lines.length;

	}

	public void setWrappedText(String text) {
		// Setting isPaused routes paint to paintWrapped, or to paintList when kind is not -53.
		GameState.getInstance().isPaused = true;
		// A single wrapper is created on first use and then laid out again on each later call.
		if (textWrapper == null) {
			textWrapper = new TextWrapper();
		}

		String s1 = TextRenderer.parseTags(text);
		textWrapper.layout(s1, 0, TextRenderer.bottomOffset()
				- ScrollList.barWidth);
		wrappedLines = textWrapper.toLines();
		lineCount = (byte) wrappedLines.length;

	}

	/**
	 * Adds one to lineCount for each record in every roster list and does not reset it first.
	 * Starting from 0 with lists of 3 and 2 records, the result is 5.
	 */
	public void countItems() {
		GameState.getInstance().isPaused = true;
		Record2 item;
		byte type;

		for (byte i = 0; i < SceneManager.getInstance().rosterLists.length; ++i) {
			for (byte j = 0; j < SceneManager.getInstance().rosterLists[i]
					.size(); ++j) {
				item = (Record2) SceneManager.getInstance().rosterLists[i]
						.elementAt(j);
				type = item.type;

				lineCount++;
			}
		}
	}

	public void setColor(int red, int green, int blue) {
		this.color[0] = (byte) red;
		this.color[1] = (byte) green;
		this.color[2] = (byte) blue;
	}

	public void paint(Graphics g) {
		if (!GameState.getInstance().isPaused) {
			paintText(g);
		} else if (kind == -53) {
			paintWrapped(g);
		} else {
			paintList(g);
		}
		// The side buttons are drawn over every content mode, using the three colour bytes.
		GameScreen2.getInstance().drawSideButtons(g, this.color[0],
				this.color[1], this.color[2], true);
	}

	public void paintWrapped(Graphics g) {
		GameScreen2.getInstance().drawTitledPanelBottom(g, title, x, lineCount,
				scrollOffset, GameConfig.rowCount);
		// For example, a font height of 16 puts the first line at y = 46.
		int y = 38 + (GameConfig.fontHeight / 2);
		if (textWrapper != null) {
			// Passing scrollOffset and rowCount limits drawing to the rows currently visible.
			textWrapper.drawRange(g, 12, y, scrollOffset,
					GameConfig.rowCount);
		}
	}

	public void paintText(Graphics g) {
		GameScreen2.getInstance().drawTitledPanelBottom(g, title, x, lineCount,
				scrollOffset, GameConfig.rowCount);
		int y = 38 + (GameConfig.fontHeight / 2);
		GameScreen2.getInstance().drawTextLines(g, lines, 12, y, scrollOffset,
				GameConfig.rowCount, (byte) 20);

	}

	/**
	 * Each roster list is one row. Its records are drawn left to right, each in the colour given
	 * by its hp field.
	 */
	public void paintList(Graphics g) {
		GameScreen2.getInstance().drawTitledPanelBottom(g, title, x, lineCount,
				scrollOffset, GameConfig.rowCount);
		int y = GameConfig.fontHeight + 25;
		int randomX = 14;
		g.setColor(0);
		// The clip covers rowCount lines plus 12 pixels of height and stops 12 pixels short of
		// hpBonus in width.
		g.setClip(0, y, GameConfig.hpBonus - 12, GameConfig.rowCount
				* GameConfig.fontHeight + 12);
		// When there are more rows than fit, only rowCount rows starting at scrollOffset are
		// drawn, from x 14. Otherwise every row is drawn from x 24 and 2 pixels lower, with no
		// offset.
		if (lineCount > GameConfig.rowCount) {
			for (byte i = 0; i < GameConfig.rowCount; ++i) {
				if (i + scrollOffset < SceneManager.getInstance().rosterLists.length) {
					randomX = 14;
					// For example, with a font height of 12, visible row i=2 sits at 12+25+24 =
					// 61.
					y = GameConfig.fontHeight + 25 + i * GameConfig.fontHeight;

					for (byte c = 0; c < SceneManager.getInstance().rosterLists[i
							+ scrollOffset].size(); ++c) {
						int bornHp = ((Record2) SceneManager.getInstance().rosterLists[i
								+ scrollOffset].elementAt(c)).hp;
						String garuntee = ((Record2) SceneManager.getInstance().rosterLists[i
								+ scrollOffset].elementAt(c)).text;
						byte separate = ((Record2) SceneManager.getInstance().rosterLists[i
								+ scrollOffset].elementAt(c)).type;

						g.setColor(bornHp);
						// Anchor 20 is Graphics.TOP | Graphics.LEFT, so the x and y values give
						// the top-left corner of the text.
						g.drawString(garuntee, randomX, y, 20);
						// A type 2 record hands off to ChatManager. When isRanked is set, it marks
						// the row at this y. Otherwise it sets isBlocked and draws the chat.
						if (separate == 2) {
							if (GameState.getInstance().isRanked) {
								ChatManager.getInstance().setRowState(y, false);
							}

							if (!GameState.getInstance().isRanked) {
								GameState.getInstance().isBlocked = true;
								ChatManager.getInstance().drawChat(g);
							}

						}

						// type 1 ends the row, others continue on the same row
						if (separate == 1) {
							// The next record in the same list continues one line lower, starting
							// from x 12.
							y += GameConfig.fontHeight;
							randomX = 12;
						} else {
							randomX += GameConfig.defaultFont
									.stringWidth(garuntee);
						}
					}
				}
			}

		} else {
			for (byte i = 0; i < lineCount; ++i) {
				if (i < SceneManager.getInstance().rosterLists.length) {
					randomX = 24;
					y = GameConfig.fontHeight + 27 + i * GameConfig.fontHeight;

					for (byte c = 0; c < SceneManager.getInstance().rosterLists[i]
							.size(); ++c) {
						int bornHp = ((Record2) SceneManager.getInstance().rosterLists[i]
								.elementAt(c)).hp;

						byte separate = ((Record2) SceneManager.getInstance().rosterLists[i]
								.elementAt(c)).type;

						String partID = ((Record2) SceneManager.getInstance().rosterLists[i]
								.elementAt(c)).text;

						// In the unscrolled layout, type 2 acts only when the selected index is
						// not -127. When ranked, mode 1 fills ChatManager from the local table
						// using the confirm dialog text; otherwise it fills from the server table
						// using the target's id.
						if (separate == 2) {
							if (ChatManager.getInstance().getSelectedIndex() != -127) {
								if (GameState.getInstance().isRanked) {
									if (ChatManager.getInstance().mode == 1) {
										ChatManager
												.getInstance()
												.setFromTable(
														GameState
																.getInstance().localTable,
														GameState.getInstance().confirmDialog
																.getText());
									} else if (ChatManager.getInstance().target != null) {
										ChatManager
												.getInstance()
												.setFromTable(
														GameState.getInstance().serverTable,
														ChatManager.getInstance().target
																.getId());
									}
									ChatManager.getInstance().setRowState(y,
											false);
								}

								if (!GameState.getInstance().isRanked) {
									GameState.getInstance().isBlocked = true;
									ChatManager.getInstance().drawChat(g);
								}
							}

						}

						g.setColor(bornHp);
						g.drawString(partID, randomX, y, 20);
						randomX += GameConfig.defaultFont.stringWidth(partID);
					}
				}
			}

		}
		GameScreen2.getInstance().clearScreen();

	}

	/**
	 * Only one key branch runs per call, checked in order. A release of mask 131072 cancels. A
	 * release of 65536 or 262144 selects. A press only sets the button style, giving pressed
	 * feedback until the release arrives.
	 */
	public void update(int interval) {

		if (GameScreen2.getInstance().isKeyReleased(131072)) {
			cancel();
			GameScreen2.getInstance().rightButtonStyle = 0;
		} else if (GameScreen2.getInstance().isKeyPressed(131072)) {
			GameScreen2.getInstance().rightButtonStyle = 1;
		} else if (GameScreen2.getInstance().isKeyReleased(65536) || GameScreen2.getInstance().isKeyReleased(262144)) {
			selectAction();
			GameScreen2.getInstance().leftButtonStyle = 0;
		} else if (GameScreen2.getInstance().isKeyPressed(65536) || GameScreen2.getInstance().isKeyPressed(262144)) {
			GameScreen2.getInstance().leftButtonStyle = 1;
		} else if (GameScreen2.getInstance().isKeyPressed(4096)) {
			scrollUp();
		} else if (GameScreen2.getInstance().isKeyPressed(8192)) {
			scrollDown();
		}

		// Pointer handling runs after the key checks, so a single call can act on both a key and a
		// tap.
		if (GameScreen2.getInstance().hasPointerEvents && GameScreen2.getInstance().pointerDown) {
			if (GameScreen2.getInstance().isLeftButtonTapped()) {
				selectAction();
			} else if (GameScreen2.getInstance().isRightButtonTapped()) {
				cancel();
			} else if (GameScreen2.getInstance().scrollbarVisible) {
				byte scrollbarHalfWidth = ScrollList.barWidth;
				byte scrollbarHalfPadding = ScrollList.barPadding;
				short scrollbarTapX = GameScreen2.getInstance().scrollbarX;
				short scrollbarTapY = GameScreen2.getInstance().scrollbarY;
				int scrollbarFullHeight = GameScreen2.getInstance().scrollbarBottom
						- GameScreen2.getInstance().scrollbarY;
				int scrollbarHalfHeight = scrollbarFullHeight >> 1;
				int scrollbarTapWidth = scrollbarHalfWidth * 3;

				// Release checks are tried before tap checks, so a release inside a box is
				// consumed as a scroll before the same area is tested as a tap.
				if (GameScreen2.getInstance().consumeReleaseInBox(scrollbarTapX
						- scrollbarHalfWidth,
						scrollbarTapY - scrollbarHalfPadding, scrollbarTapWidth,
						scrollbarHalfHeight + scrollbarHalfPadding)) {
					scrollUp();
				} else if (GameScreen2.getInstance().consumeReleaseInBox(scrollbarTapX
						- scrollbarHalfWidth, scrollbarTapY + scrollbarHalfHeight
						- scrollbarHalfPadding, scrollbarTapWidth,
						scrollbarHalfHeight + scrollbarHalfPadding)) {
					scrollDown();
				} else if (GameScreen2.getInstance().consumeTapInside(scrollbarTapX
						- scrollbarHalfWidth,
						scrollbarTapY - scrollbarHalfPadding, scrollbarTapWidth,
						scrollbarHalfHeight + scrollbarHalfPadding)) {
					scrollUp(); // up zone (top half)
				} else if (GameScreen2.getInstance().consumeTapInside(scrollbarTapX
						- scrollbarHalfWidth, scrollbarTapY + scrollbarHalfHeight
						- scrollbarHalfPadding, scrollbarTapWidth,
						scrollbarHalfHeight + scrollbarHalfPadding)) {
					scrollDown(); // down zone (bottom half)
				}
			}
		}

	}

	/**
	 * Kinds -90 and -53 do nothing here. Kind 8 closes the chat and screen 3, adds each chatLog
	 * item's flags as "prop", then shows screen 7 and requests dialog 8. Kind 61 confirms the
	 * chat, and any other kind just resets.
	 */
	public void selectAction() {
		int i;
		switch (kind) {
		case -90:
		case -53:
			break;
		case 8:
			reset();
			ChatManager.getInstance().close();
			ScreenManager.getInstance().closeScreen(3);
			Object lastMessage = null;
			for (i = 0; i < GameState.getInstance().chatLog.size(); ++i) {
				Item item = new Item();
				item = (Item) GameState.getInstance().chatLog.elementAt(i);
				SceneManager.getInstance().addProperty(item.flags, "prop");
			}
			ScreenManager.getInstance().showScreen((byte) 7);
			SceneManager.getInstance().handleDialogRequest((byte) 8);
			break;
		case 61:
			ChatManager.getInstance().confirm();
			break;
		default:
			reset();
			break;
		}
	}

	public void cancel() {
		// The kind-specific handling runs only when offsetX is 1. The reset at the end runs in
		// every case.
		if (GameConfig.offsetX == 1) {
			if (SceneManager.getInstance().rosterLists != null) {
				SceneManager.getInstance().rosterLists = null;
			}

			GameState.getInstance().isPaused = false;
			int id;
			int i;
			switch (kind) {
			case -90:
			case -8:
			case -91:
				ChatManager.getInstance().close();
				break;
			case -53:
				ChatManager.getInstance().close();
				ScreenManager.getInstance().closeScreen(4);
				ScreenManager.getInstance().showScreen((byte) 7);
				// Kind -53 leaves the wrapped view by reopening the list of logList entries.
				TradeScreen.getInstance().openList((byte) -53, "\u6d3b\u52a8",
						GameState.getInstance().logList, (byte) 3, true);
				break;
			case -36:
				if (!((MessageEntry) GameState.getInstance().todoList
						.elementAt(ChatManager.getInstance().getCurrent())).done) {
					id = ((MessageEntry) GameState.getInstance().todoList
							.elementAt(ChatManager.getInstance().getCurrent())).id;
					NetworkSender.getInstance().send((byte) 0, id);

					((MessageEntry) GameState.getInstance().todoList
							.elementAt(ChatManager.getInstance().getCurrent())).done = true;
					ChatManager.getInstance().select(
							ChatManager.getInstance().getCurrent());
				}
				break;
			case 8:
				reset();
				ChatManager.getInstance().close();
				ScreenManager.getInstance().closeScreen(3);
				Object lastMessage = null;
				for (i = 0; i < GameState.getInstance().chatLog.size(); ++i) {
					Item item = new Item();
					item = (Item) GameState.getInstance().chatLog.elementAt(i);
					SceneManager.getInstance().addProperty(item.flags, "prop");
				}
				ScreenManager.getInstance().showScreen((byte) 7);
				SceneManager.getInstance().handleDialogRequest((byte) 8);
				break;
			case 61:
				if (ChatManager.getInstance().active) {
					ChatManager.getInstance().active = false;
				}
				break;
			}

		}
		reset();
	}

	/**
	 * Nothing scrolls when every line fits. Stepping below 0 clamps both the offset and
	 * sharedIndex back to 0, so at offset 0 the decrement is undone.
	 */
	public void scrollUp() {
		GameScreen2.getInstance().alignment = 1;
		if (GameConfig.rowCount > lineCount)
			return;

		ItemGrid.sharedIndex--;
		scrollOffset--;
		if (scrollOffset <= 0) {
			scrollOffset = 0;
			ItemGrid.sharedIndex = 0;
		}
	}

	public void scrollDown() {
		GameScreen2.getInstance().alignment = 2;
		if (GameConfig.rowCount > lineCount)
			return;

		// The offset stops at lineCount - rowCount. With 10 lines and 6 visible rows, the highest
		// offset is 4.
		if (scrollOffset < lineCount - GameConfig.rowCount) {
			scrollOffset++;
			ItemGrid.sharedIndex++;
		}
	}

	/**
	 * This and clears both just drop the shared instance and leave the object's own state
	 * untouched.
	 */
	public static void cinitclone() {
		instance = null;
	}

	public static void clears() {
		instance = null;
	}

}
