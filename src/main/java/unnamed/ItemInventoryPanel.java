/*
 * Shows scrolling detail text for one item's rating bytes. A row/col cursor picks an index into
 * item.payload, and the chosen byte scales the item's stat bonuses into lines of Vietnamese
 * labels. update is the per-frame entry: it reads key and pointer state from GameScreen2, then
 * moveUp, moveDown or updateSelection shifts the cursor and calls refreshText. refreshText picks
 * buildRatingText or buildBasicText by item.equipSlot and wraps the result into textLines. The
 * stat helpers find each stat code in item.extraBytes through BattleScreen.indexOfValue and read
 * statBonuses at that same position. The two static label tables are built by the class
 * initializer and dropped by clears.
 */
package unnamed;

/*
 * Scrollable panel that shows the per-slot rating details of an item.
 */
public class ItemInventoryPanel {
	private Item2	item;
	/**
	 * Offset of the cursor inside the visible window; the payload index shown is row + col.
	 */
	private byte	row;
	/**
	 * Payload index at the top of the visible window; the movement methods wrap it so that row +
	 * col walks the payload in order.
	 */
	private byte	col;
	/**
	 * How many rows fit in the window; updateSelection caps its tappable row count at this value.
	 */
	private byte	columns;
	private String[]	labels;
	
	/**
	 * Set to 3000 by refreshText and lowered by each elapsed value in update while it is positive,
	 * so it can end one step below zero.
	 */
	private int	cooldown;
	private short	holdCounter;
	/**
	 * Output of TextUtil.wrapText for the current selection, replaced on every refreshText call.
	 */
	private String[]	textLines;
	private static ItemInventoryPanel	instance;
	
	/**
	 * Rows of three labels each; the row at index 4 is empty.
	 */
	private static String[][]	armorTable;
	
	/**
	 * Rows of four labels each.
	 */
	private static String[][]	weaponTable;
	
	public static ItemInventoryPanel getInstance() {
		return instance;
	}
	
	/**
	 * Clears the shared instance along with the item and its text, so update returns right after
	 * calling it and does nothing more that frame with the null item.
	 */
	public void reset() {
		instance	= null;
		item		= null;
		textLines	= null;
		labels	= null;
	}
	
	// ---- Selection movement ----

	private void moveUp() {
		// Example with columns 4 and 6 entries: from row 0, col 0, col drops to -1 and wraps to 6
		// - 4 = 2 with row 3, giving index 5, the last entry. With 3 entries and columns 4, col
		// wraps to 0 and row to 2.
		int	payloadLen	= item.payload.length;
		if (this.row <= 0) {
			this.row	= 0;
			this.col--;
			if (this.col < 0) {
				this.col	= (byte) (this.columns < payloadLen ? payloadLen - this.columns : 0);
				if (payloadLen <= 0) {
					this.row	= 0;
				} else {
					this.row	= (byte) (this.columns < payloadLen ? this.columns - 1 : payloadLen - 1);
				}
			}
		} else {
			this.row--;
		}
		// Only the sum row + col matters to the text, and stateByte is 1 after an up move and 2
		// after a down move.
		refreshText((byte) (this.row + this.col));
		GameScreen2.getInstance().stateByte	= 1;
	}

	private void moveDown() {
		// Example with columns 4 and 6 entries: row climbs to 3, then col grows while row stays at
		// 3, and once col reaches 6 - 4 + 1 = 3 both wrap to 0. With an empty payload the limit is
		// -3, so the cursor goes straight back to 0, 0.
		int	payloadLen	= item.payload.length;
		if (this.row < (this.columns < payloadLen ? this.columns - 1 : payloadLen - 1)) {
			this.row++;
		} else {
			this.row	= (byte) (this.columns - 1);
			this.col++;
			if (this.col >= payloadLen - this.columns + 1) {
				this.col	= 0;
				this.row	= 0;
			}
		}
		refreshText((byte) (this.row + this.col));
		GameScreen2.getInstance().stateByte	= 2;
	}

	public void update(final int elapsed) {
		// The cooldown is counted down before input is read, so it still runs on frames where the
		// panel is closed.
		if (this.cooldown > 0) {
			this.cooldown	-= elapsed;
		}

		// The else-if chain handles at most one key event per frame, with soft keys taking
		// priority over the movement keys.
		if (GameScreen2.getInstance().wasReleased(65536) || GameScreen2.getInstance().wasReleased(262144)) {
			GameScreen2.getInstance().leftSoftSelected	= 0;
		} else if (GameScreen2.getInstance().wasPressed(65536) || GameScreen2.getInstance().wasPressed(262144)) {
			GameScreen2.getInstance().leftSoftSelected	= 1;
		} else if (GameScreen2.getInstance().wasReleased(131072)) {
			GameScreen2.getInstance().rightSoftSelected	= 0;
			// Returning here keeps the pointer code below from running after reset has cleared
			// item.
			reset();
			return;
		} else if (GameScreen2.getInstance().wasPressed(131072)) {
			GameScreen2.getInstance().rightSoftSelected	= 1;
		} else if (GameScreen2.getInstance().wasPressed(4096)) {
			moveUp();
		} else if (GameScreen2.getInstance().wasPressed(8192)) {
			moveDown();
		}
		
		// Without pointer support the key handling above is all the input the panel takes.
		if (!GameScreen2.getInstance().hasPointer) {
			return;
		}
		if (GameScreen2.getInstance().pointerDown) {
			// The bottom-left tap is swallowed without any action, and the bottom-right tap closes
			// the panel like the right soft key.
			if (GameScreen2.getInstance().tappedBottomLeft()) {
				return;
			}
			if (GameScreen2.getInstance().tappedBottomRight()) {
				reset();
				return;
			}
			updateSelection();
		}
	}

	/**
	 * Also resets holdCounter, and builds the rating layout only when item.equipSlot is at least 10.
	 */
	private void refreshText(final byte colTap) {
		// The argument is the payload index row + col, not a column number.
		final String joinedText	= (item.equipSlot >= 10) ? buildRatingText(colTap) : buildBasicText(colTap);
		// The text is wrapped to the width returned by TextUtil.getPanelBottom, the same value
		// updateSelection uses as the width of its tap area.
		this.textLines	= TextUtil.wrapText(joinedText, TextUtil.getPanelBottom());
		this.cooldown	= 3000;
		this.holdCounter	= 0;
	}

	/** Detail text for items with a title count of 10 or more. */
	private String buildRatingText(final byte tappedCol) {
		final StringBuffer	buffer	= new StringBuffer();
		byte	ratingValue	= 0;
		// An empty payload leaves the rating at 0 with no header, so tappedCol is never used to
		// index it.
		if (item.payload.length == 0) {
			ratingValue	= 0;
		} else {
			buffer.append("Đánh giá:");
			// The caller must keep tappedCol below payload.length; the byte is appended as a
			// signed decimal number.
			ratingValue	= item.payload[tappedCol];
			buffer.append(ratingValue);
		}
		final int	payloadLen	= item.payload.length;
		// A zero rating skips every stat section.
		if (ratingValue != 0) {
			buffer.append("\n");

			boolean	compact	= false;
			// With six or more entries, the layout shifts: indexes 0 and 1 show the image and
			// sound names, and the stat groups move to indexes 2 and 3.
			if (payloadLen >= 6) {
				compact	= true;
			}
			// With no extraBytes only the header line is produced, because every helper searches
			// that array.
			if (item.extraBytes != null) {
				switch (tappedCol) {
					case 0: {
						if (compact) {
							buffer.append(item.imageName);
						} else {
							buffer.append(buildStatText(ratingValue));
						}
						break;
					}
					case 1: {
						if (compact) {
							buffer.append(item.soundName);
						} else {
							buffer.append(buildDefenseText(ratingValue));
						}
						break;
					}
					case 2: {
						if (compact) {
							buffer.append(buildStatText(ratingValue));
						} else {
							// Attack line + any extra attack bonuses
							final byte	physIdx	= BattleScreen.getInstance().indexOfValue((byte) 25, item.extraBytes);
							final byte	critIdx	= BattleScreen.getInstance().indexOfValue((byte) 26, item.extraBytes);
							if (physIdx != -1) {
								// The two bonuses are averaged with integer division first; for
								// example, bonuses 7 and 8 give 7, and rating 3 gives
								// (3*7*10+50)/100 = 2.
								final int	v	= (ratingValue * ((item.statBonuses[physIdx] + item.statBonuses[critIdx]) / 2) * 10 + 50) / 100;
								if (v > 0) {
									buffer.append(BattleScreen.getInstance().plusText).append(v).append("\u00a0Sức mạnh tấn công vật lý").append("\n");
								}
							}
							buffer.append(buildAttackBonusText(ratingValue));
						}
						break;
					}
					case 3: {
						if (compact) {
							buffer.append(buildDefenseText(ratingValue));
						} else {
							buffer.append(buildAttackRatingText(ratingValue));
						}
						break;
					}
					case 4: {
						// Case 4 repeats the non-compact case 2 output, so a six-entry payload
						// shows it at index 4.
						final byte	physIdx	= BattleScreen.getInstance().indexOfValue((byte) 25, item.extraBytes);
						final byte	critIdx	= BattleScreen.getInstance().indexOfValue((byte) 26, item.extraBytes);
						if (physIdx != -1) {
							final int	v	= (ratingValue * ((item.statBonuses[physIdx] + item.statBonuses[critIdx]) / 2) * 10 + 50) / 100;
							if (v > 0) {
								buffer.append(BattleScreen.getInstance().plusText).append(v).append("\u00a0Sức mạnh tấn công vật lý").append("\n");
							}
						}
						buffer.append(buildAttackBonusText(ratingValue));
						break;
					}
					case 5:
						buffer.append(buildAttackRatingText(ratingValue));
						break;
				}
			}
		} else if (payloadLen > 4) {
			// Reached when the rating is 0, including an empty payload; for payloads longer than
			// four entries, indexes 0 and 1 still show the image and sound names.
			buffer.append("\n");
			if (tappedCol == 0) {
				buffer.append(item.imageName);
			} else if (tappedCol == 1) {
				buffer.append(item.soundName);
			}
		}
		return buffer.toString();
	}

	/** Detail text for items with a title count below 10. */
	private String buildBasicText(final byte tappedCol) {
		final StringBuffer	buffer	= new StringBuffer();
		byte	ratingValue	= 0;
		// Same header rule as buildRatingText: an empty payload gives rating 0 and no text.
		if (item.payload.length == 0) {
			ratingValue	= 0;
		} else {
			buffer.append("Đánh giá:");
			ratingValue	= item.payload[tappedCol];
			buffer.append(ratingValue);
		}
		if (ratingValue != 0) {
			buffer.append("\n");
			// Unlike buildRatingText, this returns early with the header and newline when
			// extraBytes is null.
			if (item.extraBytes == null) {
				return buffer.toString();
			}
			// Only indexes 0 to 2 get stat lines; higher indexes show just the rating.
			switch (tappedCol) {
				case 0:
					buffer.append(buildStatText(ratingValue));
					break;
				case 1:
					buffer.append(buildAttackRatingText(ratingValue));
					break;
				case 2:
					buffer.append(buildDefenseText(ratingValue));
					break;
				default:
					break;
			}
		}
		return buffer.toString();
	}

	private String buildStatText(final byte r) {
		// Each line shows r * bonus / 10 rounded half up: rating 3 with bonus 7 gives (210 + 50) /
		// 100 = 2, and lines whose value rounds to 0 or below are left out.
		final StringBuffer	buffer	= new StringBuffer();
		// indexOfValue returns the position of the code in extraBytes or -1, and that position
		// also selects the statBonuses entry, so the two arrays run in parallel.
		final byte	i2	= BattleScreen.getInstance().indexOfValue((byte) 13, item.extraBytes);
		if (i2 != -1) {
			final int	v	= (r * item.statBonuses[i2] * 10 + 50) / 100;
			if (v > 0) {
				buffer.append(BattleScreen.getInstance().plusText).append(v).append("\u00a0Cuộc sống").append("\n");
			}
		}
		final byte	i3	= BattleScreen.getInstance().indexOfValue((byte) 14, item.extraBytes);
		if (i3 != -1) {
			final int	v	= (r * item.statBonuses[i3] * 10 + 50) / 100;
			if (v > 0) {
				buffer.append(BattleScreen.getInstance().plusText).append(v).append("\u00a0Phép thuật").append("\n");
			}
		}
		final byte	i4	= BattleScreen.getInstance().indexOfValue((byte) 9, item.extraBytes);
		if (i4 != -1) {
			final int	v	= (r * item.statBonuses[i4] * 10 + 50) / 100;
			if (v > 0) {
				buffer.append(BattleScreen.getInstance().plusText).append(v).append(" Sức mạnh").append("\n");
			}
		}
		final byte	i5	= BattleScreen.getInstance().indexOfValue((byte) 7, item.extraBytes);
		if (i5 != -1) {
			final int	v	= (r * item.statBonuses[i5] * 10 + 50) / 100;
			if (v > 0) {
				buffer.append(BattleScreen.getInstance().plusText).append(v).append("\u00a0Độ bền").append("\n");
			}
		}
		final byte	i6	= BattleScreen.getInstance().indexOfValue((byte) 11, item.extraBytes);
		if (i6 != -1) {
			final int	v	= (r * item.statBonuses[i6] * 10 + 50) / 100;
			if (v > 0) {
				buffer.append(BattleScreen.getInstance().plusText).append(v).append("\u00a0Nhanh nhẹn").append("\n");
			}
		}
		final byte	i7	= BattleScreen.getInstance().indexOfValue((byte) 8, item.extraBytes);
		if (i7 != -1) {
			final int	v	= (r * item.statBonuses[i7] * 10 + 50) / 100;
			if (v > 0) {
				buffer.append(BattleScreen.getInstance().plusText).append(v).append("\u00a0Thông minh").append("\n");
			}
		}
		final byte	i8	= BattleScreen.getInstance().indexOfValue((byte) 10, item.extraBytes);
		if (i8 != -1) {
			final int	v	= (r * item.statBonuses[i8] * 10 + 50) / 100;
			if (v > 0) {
				buffer.append(BattleScreen.getInstance().plusText).append(v).append("\u00a0Thần").append("\n");
			}
		}
		final byte	i9	= BattleScreen.getInstance().indexOfValue((byte) 12, item.extraBytes);
		if (i9 != -1) {
			final int	v	= (r * item.statBonuses[i9] * 10 + 50) / 100;
			if (v > 0) {
				// The last line has no trailing newline, unlike the others.
				buffer.append(BattleScreen.getInstance().plusText).append(v).append("\u00a0May mắn");
			}
		}
		return buffer.toString();
	}

	private String buildAttackBonusText(final byte r) {
		// Each line pairs two codes (27 with 32, 28 with 33, and so on); only the first code's
		// presence is checked before both bonuses are averaged.
		final StringBuffer	buffer	= new StringBuffer();
		final byte	s1	= BattleScreen.getInstance().indexOfValue((byte) 27, item.extraBytes);
		final byte	e1	= BattleScreen.getInstance().indexOfValue((byte) 32, item.extraBytes);
		if (s1 != -1) {
			final int	v	= (r * ((item.statBonuses[s1] + item.statBonuses[e1]) / 2) * 10 + 50) / 100;
			if (v > 0) {
				buffer.append(BattleScreen.getInstance().plusText).append(v).append("\u00a0Sát thương phép thần thánh").append("\n");
			}
		}
		final byte	s2	= BattleScreen.getInstance().indexOfValue((byte) 28, item.extraBytes);
		final byte	e2	= BattleScreen.getInstance().indexOfValue((byte) 33, item.extraBytes);
		if (s2 != -1) {
			final int	v	= (r * ((item.statBonuses[s2] + item.statBonuses[e2]) / 2) * 10 + 50) / 100;
			if (v > 0) {
				buffer.append(BattleScreen.getInstance().plusText).append(v).append("\u00a0Sát thương phép thuật bóng tối").append("\n");
			}
		}
		final byte	s3	= BattleScreen.getInstance().indexOfValue((byte) 29, item.extraBytes);
		final byte	e3	= BattleScreen.getInstance().indexOfValue((byte) 34, item.extraBytes);
		if (s3 != -1) {
			final int	v	= (r * ((item.statBonuses[s3] + item.statBonuses[e3]) / 2) * 10 + 50) / 100;
			if (v > 0) {
				buffer.append(BattleScreen.getInstance().plusText).append(v).append("\u00a0Sát thương phép thuật").append("\n");
			}
		}
		final byte	s4	= BattleScreen.getInstance().indexOfValue((byte) 30, item.extraBytes);
		final byte	e4	= BattleScreen.getInstance().indexOfValue((byte) 35, item.extraBytes);
		if (s4 != -1) {
			final int	v	= (r * ((item.statBonuses[s4] + item.statBonuses[e4]) / 2) * 10 + 50) / 100;
			if (v > 0) {
				buffer.append(BattleScreen.getInstance().plusText).append(v).append("\u00a0Sát thương phép nước").append("\n");
			}
		}
		final byte	s5	= BattleScreen.getInstance().indexOfValue((byte) 31, item.extraBytes);
		final byte	e5	= BattleScreen.getInstance().indexOfValue((byte) 36, item.extraBytes);
		if (s5 != -1) {
			final int	v	= (r * ((item.statBonuses[s5] + item.statBonuses[e5]) / 2) * 10 + 50) / 100;
			if (v > 0) {
				buffer.append(BattleScreen.getInstance().plusText).append(v).append("\u00a0Sát thương phép thuật trái đất");
			}
		}
		return buffer.toString();
	}

	private String buildAttackRatingText(final byte r) {
		// Uses the same scaling as buildStatText over codes 15, 16 and 17.
		final StringBuffer	buffer	= new StringBuffer();
		final byte	i1	= BattleScreen.getInstance().indexOfValue((byte) 15, item.extraBytes);
		if (i1 != -1) {
			final int	v	= (r * item.statBonuses[i1] * 10 + 50) / 100;
			if (v > 0) {
				buffer.append(BattleScreen.getInstance().plusText).append(v).append("\u00a0Đánh giá tấn công vật lý").append("\n");
			}
		}
		final byte	i2	= BattleScreen.getInstance().indexOfValue((byte) 16, item.extraBytes);
		if (i2 != -1) {
			final int	v	= (r * item.statBonuses[i2] * 10 + 50) / 100;
			if (v > 0) {
				buffer.append(BattleScreen.getInstance().plusText).append(v).append("\u00a0Đánh giá đòn chí mạng").append("\n");
			}
		}
		final byte	i3	= BattleScreen.getInstance().indexOfValue((byte) 17, item.extraBytes);
		if (i3 != -1) {
			final int	v	= (r * item.statBonuses[i3] * 10 + 50) / 100;
			if (v > 0) {
				buffer.append(BattleScreen.getInstance().plusText).append(v).append("\u00a0Đánh giá").append("\n");
			}
		}
		return buffer.toString();
	}

	private String buildDefenseText(final byte r) {
		final StringBuffer buffer = new StringBuffer();

		// Code 19 is printed before code 18, so the output order differs from numeric order.
		final byte i2 = BattleScreen.getInstance().indexOfValue((byte) 19, item.extraBytes);
		if (i2 != -1) {
			final int v = (r * item.statBonuses[i2] * 10 + 50) / 100;
			if (v > 0) {
				buffer.append(BattleScreen.getInstance().plusText).append(v).append("\u00a0Phòng thủ vật lý").append("\n");
			}
		}

		final byte i3 = BattleScreen.getInstance().indexOfValue((byte) 18, item.extraBytes);
		if (i3 != -1) {
			final int v = (r * item.statBonuses[i3] * 10 + 50) / 100;
			if (v > 0) {
				buffer.append(BattleScreen.getInstance().plusText).append(v).append("\u00a0Đánh giá Dodge").append("\n");
			}
		}

		final byte i4 = BattleScreen.getInstance().indexOfValue((byte) 20, item.extraBytes);
		if (i4 != -1) {
			final int v = (r * item.statBonuses[i4] * 10 + 50) / 100;
			if (v > 0) {
				buffer.append(BattleScreen.getInstance().plusText).append(v).append("\u00a0Kháng chiến thần thánh").append("\n");
			}
		}

		final byte i5 = BattleScreen.getInstance().indexOfValue((byte) 21, item.extraBytes);
		if (i5 != -1) {
			final int v = (r * item.statBonuses[i5] * 10 + 50) / 100;
			if (v > 0) {
				buffer.append(BattleScreen.getInstance().plusText).append(v).append("\u00a0Kháng bóng").append("\n");
			}
		}

		final byte i6 = BattleScreen.getInstance().indexOfValue((byte) 22, item.extraBytes);
		if (i6 != -1) {
			final int v = (r * item.statBonuses[i6] * 10 + 50) / 100;
			if (v > 0) {
				buffer.append(BattleScreen.getInstance().plusText).append(v).append("\u00a0Chống cháy").append("\n");
			}
		}

		final byte i7 = BattleScreen.getInstance().indexOfValue((byte) 23, item.extraBytes);
		if (i7 != -1) {
			final int v = (r * item.statBonuses[i7] * 10 + 50) / 100;
			if (v > 0) {
				buffer.append(BattleScreen.getInstance().plusText).append(v).append("\u00a0Chống nước").append("\n");
			}
		}

		final byte i8 = BattleScreen.getInstance().indexOfValue((byte) 24, item.extraBytes);
		if (i8 != -1) {
			final int v = (r * item.statBonuses[i8] * 10 + 50) / 100;
			if (v > 0) {
				buffer.append(BattleScreen.getInstance().plusText).append(v).append("\u00a0Kháng đất").append("\n");
			}
		}

		return buffer.toString();
	}

	// ---- Pointer hit-testing ----

	public void updateSelection() {
		// Visible row count is the payload length capped at columns, with 0 for an empty payload.
		int	count	= 0;
		if (item.payload.length != 0) {
			count	= item.payload.length;
		}
		if (count > this.columns) {
			count	= this.columns;
		}
		// The cast applies only to count, so the tap area height is count rows of fontHeight minus
		// 1 pixel, below a header of fontHeight + 16.
		if (GameScreen2.getInstance().consumeTap(12, GameConfig.fontHeight + 16, TextUtil.getPanelBottom(), (byte) count * GameConfig.fontHeight - 1)) {
			// Example with fontHeight 12 and tapY 52: (52 - 12 - 16) / 12 = 2, so row 2 is
			// selected and index 2 + col is shown.
			this.row	= (byte) ((GameScreen2.getInstance().tapY - GameConfig.fontHeight - 16) / GameConfig.fontHeight);
			refreshText((byte) (this.row + this.col));
		}
		// The scroll bar tests only run while GameScreen2 reports the progress bar as visible.
		if (!GameScreen2.getInstance().progressVisible) {
			return;
		}
		final byte	sw	= ScrollList.scrollBarWidth;
		final byte	sp	= ScrollList.scrollBarPad;
		final short	px	= GameScreen2.getInstance().progressX;
		final short	pt	= GameScreen2.getInstance().progressTop;
		final int	pb	= GameScreen2.getInstance().progressBottom - GameScreen2.getInstance().progressTop;
		// The upper half of a strip three bar widths wide calls moveDown and the lower half calls
		// moveUp. Release checks come before tap checks, and the halves overlap by the pad height,
		// with the upper half winning there.
		if (GameScreen2.getInstance().consumeReleaseInRect(px - sw, pt - sp, sw * 3, (pb >> 1) + sp)) {
			moveDown();
		} else if (GameScreen2.getInstance().consumeReleaseInRect(px - sw, pt + (pb >> 1) - sp, sw * 3, (pb >> 1) + sp)) {
			moveUp();
		} else if (GameScreen2.getInstance().consumeTap(px - sw, pt - sp, sw * 3, (pb >> 1) + sp)) {
			moveDown();
		} else if (GameScreen2.getInstance().consumeTap(px - sw, pt + (pb >> 1) - sp, sw * 3, (pb >> 1) + sp)) {
			moveUp();
		}
	}

	/**
	 * Fills the label tables and clears the shared instance; the class initializer calls it once
	 * on load, and it can be called again after clears.
	 */
	public static void cinitclone() {
		armorTable = new String[][]{
			{"Mũ lưỡi trai", "Mũ", "Kết cấu"},
			{"Lót", "Tay áo", "Kết cấu"},
			{"Bảo vệ lòng bàn tay", "Ngón tay", "Kết cấu"},
			{"Giày cao cổ", "Gót chân", "Kết cấu"},
			new String[0],
			{"Cổ áo", "Mặt dây chuyền", "Kết cấu"},
			{"Nhẫn", "Đá quý", "Kết cấu"},
			{"Vòng tay", "Glyph", "Kết cấu"}
		};
		weaponTable = new String[][]{
			{"Cơ thể giáo", "Tay cầm giáo", "Lưỡi giáo", "Giáo"},
			{"Búa", "Tay cầm búa", "Đầu búa", "Sắt"},
			{"Thân hình thanh", "Xử lý", "Đá quý", "Glyph"},
			{"Cúi đầu", "Dây cung", "Mũi tên lưỡi kiếm", "Mũi tên lông"},
			{"Cơ thể kiếm", "Gà trống", "Lưỡi dao", "Kiếm"},
			{"Giấy", "Trục gỗ", "Mực", "Thần chú"}
		};

		instance = null;
	}

	/**
	 * Drops both tables and the instance; any later code that reads a table needs cinitclone to
	 * run first.
	 */
	public static void clears() {
		armorTable		= null;
		weaponTable		= null;
		instance		= null;
	}

	static { Static.regClass(35); cinitclone(); }
}
