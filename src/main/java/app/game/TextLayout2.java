/*
 * Breaks a string into colored pieces for drawing in lines no wider than a limit. layout scans for
 * newlines and for "#S" plus a digit, which colors the text up to "#E" or the next "#S". It hands
 * each piece to addSegment, which splits the piece where it overflows and records its x offset and
 * whether it starts a line. toLines reads the resulting Record2 list back as strings, and the draw
 * methods move down one font height at each line start. layout must run first, because items stays
 * null until then.
 */
package app.game;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public class TextLayout2 {
	/**
	 * Palette for "#S1" to "#S4", indexed by the digit minus one.
	 */
	private final int[] values = { 0x17CFA, 0xECA6F, 0xF02261, 0xD98F2E };
	/**
	 * Pending flag meaning the next item must start a new line; it is set after each newline.
	 */
	private boolean newLine;
	private Vector items = null;
	private byte lineCount;
	/**
	 * Width of the current line so far, including the piece being added.
	 */
	private int lineWidth = 0;

	/**
	 * Counts line starts and rises together with lineCount.
	 */
	public short pageCount;
	/**
	 * X offset for the next item that continues the current line.
	 */
	private int cursorX = 0;

	public void layout(String text, int color, int maxWidth) {
		pageCount = 0;
		newLine = false;
		lineCount = 0;
		lineWidth = 0;
		cursorX = 0;

		int segmentIndex = -1;
		String remaining = null;
		items = new Vector(1, 1);
		// The index serves only as a guard. Each branch consumes the front of text and resets i to
		// -1 to rescan, and the loop ends once text is empty.
		for (int i = 0; i < text.length(); i++) {
			int markerIndex = text.indexOf("#S");

			if (markerIndex != -1) {
				// Plain text before the marker is laid out first. If it holds a newline, only the
				// part before the newline is taken and the scan restarts.
				if (markerIndex != 0) {
					remaining = text.substring(0, markerIndex);
					int nl = remaining.indexOf("\n");
					if (nl != -1) {
						String before = remaining.substring(0, nl);
						lineWidth = lineWidth + GameConfig.defaultFont.stringWidth(before);
						// The piece before a newline is itself flagged as a line start, and
						// newLine makes the next piece start a line too.
						addSegment(lineWidth, maxWidth, color, before, true);
						newLine = true;
						lineWidth = 0;
						remaining = text.substring(nl + 1);
						text = remaining;
						i = -1;
						continue;
					}
					lineWidth = lineWidth + GameConfig.defaultFont.stringWidth(remaining);
					addSegment(lineWidth, maxWidth, color, remaining, false);
				}
				segmentIndex++;
				int colorIdx = 1;
				// The character right after "#S" picks the color. For example, "#S3gold#E" uses
				// values[2], while a non-digit or a digit outside 1 to 4 falls back to values[0].
				String digit = text.substring(markerIndex + 2, markerIndex + 3);
				try {
					colorIdx = Integer.parseInt(digit);
				} catch (Exception e) {
					colorIdx = 1;
				}
				if ((colorIdx < 1) || (colorIdx > this.values.length)) {
					colorIdx = 1;
				}
				int segmentColor = this.values[(colorIdx - 1)];

				remaining = text.substring(markerIndex + 3);
				// The colored piece ends at "#E", at an earlier "#S", or at the end of the text
				// when neither appears.
				int boundary = remaining.indexOf("#E");
				int nextTag = remaining.indexOf("#S");
				boolean atEnd = false;
				if (boundary == -1) {
					if (nextTag != -1) {
						boundary = nextTag;
					} else {
						boundary = remaining.length();
						atEnd = true;
					}
				} else {
					if ((boundary != -1) && (nextTag != -1) && (boundary > nextTag)) {
						boundary = nextTag;
					}
				}
				String segment = remaining.substring(0, boundary);
				// The piece is padded with one space on each side, and the padding counts toward
				// the line width.
				lineWidth = lineWidth + GameConfig.defaultFont.stringWidth(" " + segment + " ");
				addSegment(lineWidth, maxWidth, segmentColor, " " + segment + " ", false);
				// Without a closing tag, the rest of text is the segment and nothing is left over.
				// A following "#S" is kept; otherwise the two characters of "#E" are dropped.
				if (atEnd || (boundary == nextTag)) {
					remaining = remaining.substring(boundary);
				} else {
					remaining = remaining.substring(boundary + 2);
				}
				text = remaining;
				i = -1;
			} else {
				int nl = text.indexOf("\n");
				if (nl == -1) {
					lineWidth = lineWidth + GameConfig.defaultFont.stringWidth(text);
					addSegment(lineWidth, maxWidth, color, text, false);
					text = "";
				} else {
					String before = text.substring(0, nl);
					lineWidth = lineWidth + GameConfig.defaultFont.stringWidth(before);
					addSegment(lineWidth, maxWidth, color, before, true);

					newLine = true;
					lineWidth = 0;
					text = text.substring(nl + 1);
					i = -1;
				}
			}
		}
	}

	private void addSegment(int width, int maxWidth, int color, String text, boolean forceNewLine) {
		// Because width already includes this piece, extra is the width that was on the line
		// before it.
		int extra = width - GameConfig.defaultFont.stringWidth(text);
		// On overflow, width2 is the room left on the current line; for example, maxWidth 100 with
		// extra 70 leaves 30.
		if (width > maxWidth) {
			int width2 = maxWidth - extra;
			int wraps = 0;
			// true when the latest loop pass cut off a piece of the text
			boolean justSplit = false;

			if ((width2 == 0) && (width / maxWidth < 1)) {
				Record2 item = new Record2();
				item.type = 1;
				item.name = text;
				item.hp = color;
				item.height = 1;
				if (item.height == 1) {
					item.width = 0;
					pageCount++;
					this.cursorX = (this.lineWidth = GameConfig.defaultFont.stringWidth(text));
				} else {
					item.width = this.cursorX;
					this.cursorX += GameConfig.defaultFont.stringWidth(text);
				}
				if (item.height == 1) {
					this.lineCount = ((byte)(this.lineCount+ 1));
				}
				this.items.addElement(item);
			} else {
				// Grows a prefix one character at a time. When the prefix passes width2, all but
				// its last character becomes an item, and the rest is rescanned from j = 1. Later
				// lines get the full maxWidth.
				for (int j = 1; j <= text.length(); j++) {
					justSplit = false;
					if (GameConfig.defaultFont.stringWidth(text.substring(0, j)) > width2) {
						String head = text.substring(0, j - 1);
						Record2 item = new Record2();
						item.type = 1;
						item.name = head;
						item.hp = color;
						if (this.newLine) {
							item.height = 1;
							this.newLine = false;
						} else {
							// The first piece cut off stays on the current line unless a break is
							// pending or forced; every later piece starts a line.
							item.height = ((byte) (forceNewLine ? 1 : wraps == 0 ? 0 : 1));
						}
						if (item.height == 1) {
							item.width = 0;
							this.pageCount+=1;
							this.cursorX = (this.lineWidth = GameConfig.defaultFont.stringWidth(head));
						} else {
							item.width = this.cursorX;
							this.cursorX += GameConfig.defaultFont.stringWidth(head);
						}
						if (item.height == 1) {
							this.lineCount= ((byte)(this.lineCount+ 1));
						}
						this.items.addElement(item);
						// If not even one character fits in the remaining room, head is empty and
						// the whole text moves to the next line.
						text = text.substring(j - 1);
						width2 = maxWidth;
						j = 0;
						wraps++;
						justSplit = true;
					}
				}
				// The text left after the last cut becomes the final item.
				if (!justSplit) {
					Record2 item = new Record2();
					item.type = 1;
					item.name = text;
					item.hp = color;
					if (this.newLine) {
						item.height = 1;
						this.newLine = false;
					} else {
						item.height = ((byte) (forceNewLine ? 1 : wraps == 0 ? 0 : 1));
					}
					if (item.height == 1) {
						item.width = 0;
						this.pageCount = ((short)(this.pageCount+ 1));
						this.cursorX = (this.lineWidth = GameConfig.defaultFont.stringWidth(text));
					} else {
						item.width = 0;
						this.cursorX += GameConfig.defaultFont.stringWidth(text);
					}
					if (item.height == 1) {
						this.lineCount= ((byte)(this.lineCount+ 1));
					}
					this.items.addElement(item);
				}
			}
		} else {
			// When the piece fits, it continues at cursorX. If a break is pending or forced, it
			// starts at x 0 instead and resets both running widths to its own width.
			Record2 item = new Record2();
			item.type = 1;
			item.name = text;
			item.hp = color;
			if (this.newLine) {
				item.height = 1;
				this.newLine = false;
			} else {
				item.height = ((byte) (forceNewLine ? 1 : 0));
			}
			if (item.height == 1) {
				item.width = 0;
				this.pageCount = ((short)(this.pageCount+ 1));
				this.cursorX = (this.lineWidth = GameConfig.defaultFont.stringWidth(text));
			} else {
				item.width = this.cursorX;
				this.cursorX += GameConfig.defaultFont.stringWidth(text);
			}
			if (item.height == 1) {
				this.lineCount= ((byte)(this.lineCount+ 1));
			}
			this.items.addElement(item);
		}
	}

	public String[] toLines() {
		String[] output;
		
		// Items before the first line start go into output[0], and each line start opens the next
		// entry. For example, items "a", "b" (a start) and "c" give "a" and "bc".
		if (this.lineCount != 0) {
			int lineIndex = 0;
			int elemCount = this.items.size();
			int starts = 0;
			for (int k = 0; k < elemCount; k++) {
				if (((Record2) this.items.elementAt(k)).height == 1) {
					starts++;
				}
			}
			output = new String[starts + 1];
			output[0] = "";
			for (int idx = 0; idx < elemCount; idx += 1) {
				Record2 item = (Record2) this.items.elementAt(idx);
				if (item.height == 1) {
					lineIndex++;
					if (item.name != null) {
						output[lineIndex] = item.name;
					}
				} else if (item.name != null) {
					output[lineIndex] = (output[lineIndex] + item.name);
				}
			}
		} else {
			// With no line starts, all item texts are joined into one string.
			output = new String[1];
			output[0] = "";
			int elemCount = this.items.size();
			String[] tmp = new String[elemCount];
			for (int idx = 0; idx < elemCount; idx += 1) {
				tmp[idx] = ((Record2) this.items.elementAt(idx)).name;
				if (tmp[idx] != null) {
					output[0] = (output[0] + tmp[idx]);
				}

			}

		}

		return output;
	}

	public void draw(Graphics g, int x, int y) {
		for (int i = 0; i < this.items.size(); i+=1) {
			Record2 item = (Record2) this.items.elementAt(i);
			Record2 element = item;
			// -1 is replaced by a default color, and the item keeps that color afterwards.
			if (element.hp == -1) {
				element.hp = 16642234;
			}
			g.setColor(element.hp);
			// Anchor 20 is TOP | LEFT. y moves down one font height at every line start except the
			// first item.
			if ((i != 0) && (element.height == 1)) {
				y += GameConfig.fontHeight;
			}
			g.drawString(element.name, x + element.width, y, 20);
		}
	}

	public void drawRange(Graphics g, int x, int y, short startIdx, byte count) {
		int index;
		byte localByte;
		// Draws count items starting at startIdx and stops early at the end of the list. The first
		// item drawn never moves y down.
		if (this.items.size() > count) {
			for (index = 0; index < count; index+=1) {
				if (index + startIdx > this.items.size() - 1) {
					return;
				}
				Record2 item = (Record2) this.items.elementAt(index + startIdx);
				Record2 element = item;
				if (element.hp == -1) {
					element.hp = 16642234;
				}
				g.setColor(element.hp);
				if ((index != 0) && (element.height == 1)) {
					y += GameConfig.fontHeight;
				}
				g.drawString(element.name, x + element.width, y, 20);
			}
		} else {
			// When count covers the whole list, every item is drawn from index 0 and startIdx is
			// ignored.
			for (localByte = 0; localByte < this.items.size(); localByte = (byte) (localByte+ 1)) {
				Record2 element = (Record2) this.items.elementAt(localByte);
				if (element.hp == -1) {
					element.hp = 16642234;
				}
				g.setColor(element.hp);
				if ((localByte != 0) && (element.height == 1)) {
					y += GameConfig.fontHeight;
				}
				g.drawString(element.name, x + element.width, y, 20);
			}
		}
	}

	public void drawWithRows(Graphics g, int x, int y, int rows) {
		// Paging is left to TextRenderer, which receives the items and the count of line starts.
		TextRenderer.drawPagedList(g, this.items, x, y, rows, this.lineCount, 20);
	}
}
