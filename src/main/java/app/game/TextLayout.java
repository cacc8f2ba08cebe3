/*
 * Turns chat messages with inline markup into positioned text and icon items, stores them in
 * capped per-channel lists and paints the shared history at the bottom of the screen. addMessage
 * has layoutText split out "#S" coloured links, layoutColored split out "#C" icons and addSegment
 * wrap plain text, all appending Attribute items to pendingItems while cursorX and lineOffset
 * track the pen. The finished item vector is pushed newest-first into one channel list chosen by
 * priority and into guildList, which paint draws bottom-up. getInstance returns the last
 * constructed instance.
 */
package app.game;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public class TextLayout {

	/**
	 * Items for the message being laid out; created by layoutText and cleared once addMessage has
	 * stored them.
	 */
	Vector pendingItems = null;

	/**
	 * cursorX is the pen position including text about to be added and decides wrapping;
	 * lineOffset is the x given to the next item.
	 */
	int cursorX = 0, lineOffset = 0;

	/**
	 * Rows drawn by the last paint; the next paint uses it to size the background.
	 */
	public byte drawnLines;

	private static TextLayout instance = null;
	
	public static TextLayout getInstance() {
		return instance;
	}

	public TextLayout() {
		instance = this;
	}

	/**
	 * The int type argument reaches layoutColored and addSegment as the default text colour.
	 * Priorities 0 and 11 go to auctionList, 1 to eventList, 2 to buffList, 3 to mailList, 4 to
	 * taskList and 10 to questList, each also to guildList; any other priority is laid out but
	 * stored nowhere. Both lists get the same vector instance.
	 */
	public void addMessage(String channelName, int type, byte priority, String iconPath, String portrait, int screenWidth) {
		layoutText(iconPath, portrait, channelName, type, priority);
		switch (priority) {
		case 0:
		case 11:
			GameState.getInstance().auctionList = pushLine(GameState.getInstance().auctionList, pendingItems, GameConfig.colCount);
			GameState.getInstance().guildList = pushLine(GameState.getInstance().guildList, pendingItems, (byte) 20);
			break;
		case 1:
			GameState.getInstance().eventList = pushLine(GameState.getInstance().eventList, pendingItems, (byte) 20);
			GameState.getInstance().guildList = pushLine(GameState.getInstance().guildList, pendingItems, (byte) 20);
			break;
		case 2:
			GameState.getInstance().buffList = pushLine(GameState.getInstance().buffList, pendingItems, (byte) 20);
			GameState.getInstance().guildList = pushLine(GameState.getInstance().guildList, pendingItems, (byte) 20);
			break;
		case 3:
			GameState.getInstance().mailList = pushLine(GameState.getInstance().mailList, pendingItems, GameConfig.colCount);
			GameState.getInstance().guildList = pushLine(GameState.getInstance().guildList, pendingItems, (byte) 20);
			break;
		case 4:
			GameState.getInstance().taskList = pushLine(GameState.getInstance().taskList, pendingItems, GameConfig.colCount);
			GameState.getInstance().guildList = pushLine(GameState.getInstance().guildList, pendingItems, (byte) 20);
			break;
		case 10:
			GameState.getInstance().questList = pushLine(GameState.getInstance().questList, pendingItems, (byte) 20);
			GameState.getInstance().guildList = pushLine(GameState.getInstance().guildList, pendingItems, (byte) 20);
			break;
		}
		if (GameScreen2.getInstance().menuLayer != null && ChatManager.getInstance().getScreenId() == 42) {
			ChatManager.getInstance().showing = false;
			ChatManager.getInstance().refresh();
		}
		pendingItems = null;
	}

	/**
	 * Puts the newest item first and trims to the cap; since each call adds one item, a list at a
	 * cap of 20 grows to 21 and loses index 20, its oldest entry.
	 */
	public Vector pushLine(Vector paramVector1, Vector paramVector2, byte paramInt) {
		if (paramVector1 == null) {
			paramVector1 = new Vector();
		}
		paramVector1.insertElementAt(paramVector2, 0);
		if (paramVector1.size() > paramInt) {
			for (int i = (int) paramInt; i < paramVector1.size(); i++) {
				paramVector1.removeElementAt(i);
			}
		}
		return paramVector1;
	}

	/**
	 * Accepts the digit pairs 10 to 19 and 20 to 26, which layoutColored turns into icon sequences
	 * 0 to 16.
	 */
	public boolean isValidCode(String paramString1, String paramString2) {
		if (paramString1.equals("1")) {
			if (paramString2.equals("0") || paramString2.equals("1") || paramString2.equals("2") || paramString2.equals("3") || paramString2.equals("4") || paramString2.equals("5") || paramString2.equals("6") || paramString2.equals("7") || paramString2.equals("8")
					|| paramString2.equals("9")) {
				return true;
			}
		} else if (paramString1.equals("2") && (paramString2.equals("0") || paramString2.equals("1") || paramString2.equals("2") || paramString2.equals("3") || paramString2.equals("4") || paramString2.equals("5") || paramString2.equals("6"))) {
			return true;
		}
		return false;
	}

	/**
	 * Expects each link as "#S", one colour digit, one skipped character, an id, then a bracketed
	 * name; the text after the colour digit must contain '['. For "Got #S3x12[Sword] now", "Got "
	 * goes through layoutColored, "[Sword]" becomes a segment in rarityColors[3], " now" is laid
	 * out next, and the first item's tag becomes "1#S3F12[Sword]".
	 */
	public void layoutText(String iconPath, String portrait, String paramString3, int screenWidth, byte priority) {
		cursorX = 0;
		lineOffset = 0;
		String layoutTag = "";
		int lineIndex = -1;
		pendingItems = new Vector(1, 1);
		for (int i = 0; i < paramString3.length(); i++) {
			int j = paramString3.indexOf("#S");
			if (j != -1) {
				int k;
				if (j != 0) {
					layoutColored(iconPath, paramString3.substring(0, j), portrait, screenWidth, priority);
				}
				lineIndex++;
				String str3 = paramString3.substring(j + 2, j + 3);
				try {
					k = Integer.parseInt(str3);
				} catch (Exception localException) {
					k = 1;
				}
				// A non-digit or out-of-range colour digit falls back to index 1.
				if ((k < 0) || (k >= GameConfig.rarityColors.length)) {
					k = 1;
				}
				int m = GameConfig.rarityColors[k];
				String str4 = paramString3.substring(j + 3);
				int n = str4.indexOf("[");
				String str5 = str4.substring(1, n);
				str4 = str4.substring(n);
				String str6 = "";
				n = str4.indexOf("]");
				if (n != -1) {
					str6 = str4.substring(0, n + 1);
				}
				StringBuffer localStringBuffer = new StringBuffer();
				localStringBuffer.append(layoutTag);
				localStringBuffer.append("#S");
				localStringBuffer.append(k);
				localStringBuffer.append("F");
				localStringBuffer.append(str5);
				localStringBuffer.append(str4.substring(0, n + 1));
				// Each link appends its code to layoutTag, so the final tag lists every link in
				// order, prefixed by their count.
				layoutTag = localStringBuffer.toString();
				cursorX += GameConfig.defaultFont.stringWidth(str6);
				addSegment(iconPath, portrait, cursorX, GameConfig.hpBonus, m, str6, priority);
				paramString3 = str4.substring(n + 1);
				// Restarting at -1 rescans the shortened remainder from its start; the loop ends
				// once the remainder is empty.
				i = -1;
			} else {
				layoutColored(iconPath, paramString3, portrait, screenWidth, priority);
				paramString3 = "";
			}
		}
		// Only the first item carries the tag, and only when at least one link was found.
		if (lineIndex != -1) {
			((Attribute) pendingItems.elementAt(0)).tag = new StringBuffer().append(lineIndex + 1).append(layoutTag).toString();
		}
	}

	/**
	 * Handles "#C" icon codes, and the text around them becomes segments in colour screenWidth.
	 * A "#C" with fewer than two following characters is plain text.
	 */
	private void layoutColored(String iconPath, String paramString2, String portrait, int screenWidth, byte priority) {
		for (int i = 0; i < paramString2.length(); i++) {
			int j = paramString2.indexOf("#C");
			String str3;
			if (j != -1) {
				int m;
				if (j != 0) {
					str3 = paramString2.substring(0, j);
					cursorX += GameConfig.defaultFont.stringWidth(str3);
					addSegment(iconPath, portrait, cursorX, GameConfig.hpBonus, screenWidth, str3, priority);
				}
				String str2 = paramString2.substring(j);
				String str1 = (str2.length() >= 4) ? str2.substring(2, 3) : "";
				String str4 = (str2.length() >= 4) ? str2.substring(3, 4) : "";
				if (getInstance().isValidCode(str1, str4)) {
					Attribute localAttribute = new Attribute();
					// The two characters are the code, stored minus 10 as the icon's sequence, so
					// "#C15" shows sequence 5.
					int k = Integer.parseInt(str2.substring(2, 4));
					localAttribute.mp = (byte) (k - 10);
					localAttribute.type = 2;
					localAttribute.iconPath = iconPath;
					localAttribute.description = portrait;
					// GameConfig.hpBonus serves as the line width; an icon takes 14 pixels and
					// moves to a new line when fewer than 14 remain.
					m = GameConfig.hpBonus - cursorX;
					if (m >= 14) {
						localAttribute.width = lineOffset;
						lineOffset += 14;
						localAttribute.height = 0;
						cursorX += 14;
					} else {
						lineOffset = 0;
						localAttribute.width = lineOffset;
						lineOffset += 14;
						localAttribute.height = 1;
						cursorX = 14;
					}
					localAttribute.level = priority;
					pendingItems.addElement(localAttribute);
					paramString2 = str2.substring(4);
				} else {
					cursorX += GameConfig.defaultFont.stringWidth(str2);
					addSegment(iconPath, portrait, cursorX, GameConfig.hpBonus, screenWidth, str2, priority);
					paramString2 = "";
				}
				i = -1;
			} else {
				cursorX += GameConfig.defaultFont.stringWidth(paramString2);
				addSegment(iconPath, portrait, cursorX, GameConfig.hpBonus, screenWidth, paramString2, priority);
				paramString2 = "";
			}
		}
	}

	/**
	 * x is the pen position after the text and paramInt3 the line width. Text that fits becomes
	 * one item at lineOffset on the current line. Otherwise the room left takes the longest prefix
	 * that fits and the rest splits into full-width lines, each later piece marked with height 1
	 * as starting a new line. With width 100, lineOffset 80 and text 40 wide, about 20 pixels stay
	 * and the rest starts the next line at x 0.
	 */
	public void addSegment(String iconPath, String portrait, int x, int paramInt3, int paramInt4, String paramString3, byte paramByte) {
		String str = null;
		int i = x - GameConfig.defaultFont.stringWidth(paramString3);
		if (x > paramInt3) {
			int k = paramInt3 - i;
			int m = 0;
			int n = 0;
			// When the previous text ended exactly at the line width, the whole text starts a new
			// line.
			if (k != 0) {
				for (int j = 1; j <= paramString3.length(); j++) {
					n = 0;
					int i1 = GameConfig.defaultFont.stringWidth(paramString3.substring(0, j));
					// The first prefix wider than the room is cut back one character; after a cut
					// the room becomes the full line width and j restarts so the remainder is
					// measured from its first character.
					if (i1 > k) {
						str = paramString3.substring(0, j - 1);
						Attribute localAttribute = new Attribute();
						localAttribute.type = 1;
						localAttribute.iconPath = iconPath;
						localAttribute.description = portrait;
						localAttribute.name = str;
						localAttribute.hp = paramInt4;
						localAttribute.height = m == 0 ? 0 : 1;
						if (localAttribute.height == 1) {
							localAttribute.width = 0;
							lineOffset = GameConfig.defaultFont.stringWidth(str);
							cursorX = lineOffset;
						} else {
							localAttribute.width = lineOffset;
							lineOffset += GameConfig.defaultFont.stringWidth(str);
						}
						localAttribute.level = paramByte;
						pendingItems.addElement(localAttribute);
						paramString3 = paramString3.substring(j - 1);
						k = paramInt3;
						j = 0;
						m++;
						n = -1;
					}
				}
				// n is still 0 only when the last pass made no cut, so the remaining tail is added
				// as a final piece.
				if (n == 0) {
					Attribute localAttribute = new Attribute();
					localAttribute.type = 1;
					localAttribute.iconPath = iconPath;
					localAttribute.description = portrait;
					localAttribute.name = paramString3;
					localAttribute.hp = paramInt4;
					localAttribute.height = m == 0 ? 0 : 1;
					if (localAttribute.height == 1) {
						localAttribute.width = 0;
						lineOffset = GameConfig.defaultFont.stringWidth(paramString3);
						cursorX = lineOffset;
					} else {
						localAttribute.width = 0;
						lineOffset += GameConfig.defaultFont.stringWidth(paramString3);
					}
					localAttribute.level = paramByte;
					pendingItems.addElement(localAttribute);
				}
			} else {
				Attribute localAttribute = new Attribute();
				localAttribute.type = 1;
				localAttribute.iconPath = iconPath;
				localAttribute.description = portrait;
				localAttribute.name = paramString3;
				localAttribute.hp = paramInt4;
				localAttribute.height = 1;
				if (localAttribute.height == 1) {
					localAttribute.width = 0;
					lineOffset = GameConfig.defaultFont.stringWidth(paramString3);
					cursorX = lineOffset;
				} else {
					localAttribute.width = lineOffset;
					lineOffset += GameConfig.defaultFont.stringWidth(paramString3);
				}
				localAttribute.level = paramByte;
				pendingItems.addElement(localAttribute);
			}
		} else {
			Attribute localAttribute = new Attribute();
			localAttribute.type = 1;
			localAttribute.iconPath = iconPath;
			localAttribute.description = portrait;
			localAttribute.name = paramString3;
			localAttribute.hp = paramInt4;
			localAttribute.height = 0;
			if (localAttribute.height == 1) {
				localAttribute.width = 0;
				lineOffset = GameConfig.defaultFont.stringWidth(paramString3);
				cursorX = lineOffset;
			} else {
				localAttribute.width = lineOffset;
				lineOffset += GameConfig.defaultFont.stringWidth(paramString3);
			}
			localAttribute.level = paramByte;
			pendingItems.addElement(localAttribute);
		}
	}

	/**
	 * Fills background rows for the previous paint's line count, capped at maxLines, then clips to
	 * maxLines rows ending 36 pixels above GameConfig.expBonus and draws from the bottom row up.
	 * With expBonus 320, fontHeight 16 and maxLines 3, the first row is at y 268 and the clip
	 * covers y 236 to 284.
	 */
	public void paint(Graphics paramGraphics) {
		if (GameState.getInstance().guildList == null) {
			return;
		}
		if (!BattleHud.getInstance().flagCountdown) {
			byte byte1 = BattleHud.getInstance().maxLines > drawnLines ? drawnLines : BattleHud.getInstance().maxLines;
			for (byte byte2 = 0; byte2 < byte1; byte2++) {
				GraphicsUtil.fillTiled(paramGraphics, (byte) 3, 0, GameConfig.expBonus - (byte2 + 1) * GameConfig.fontHeight - 36, GameConfig.hpBonus, GameConfig.fontHeight);
			}
		}
		GraphicsUtil.setClip(0, GameConfig.expBonus - BattleHud.getInstance().maxLines * GameConfig.fontHeight - 36, GameConfig.hpBonus, BattleHud.getInstance().maxLines * GameConfig.fontHeight);
		drawnLines = 0;
		int m = GameConfig.expBonus - GameConfig.fontHeight - 36;
		// Index 0 is the newest message, so newer messages sit lower; each message's items are
		// read last to first so the bottom line of a wrapped message is drawn first.
		for (int i = 0; (i < GameState.getInstance().guildList.size()) && (i >= 0); i++) {
			Vector localVector = (Vector) GameState.getInstance().guildList.elementAt(i);
			boolean bool = false;
			for (short k = (short) (localVector.size() - 1); k >= 0; k = (short) (k - 1)) {
				Attribute localAttribute = (Attribute) localVector.elementAt(k);
				// State 0 shows all items; state 1 hides items laid out with priority 1.
				if ((BattleHud.getInstance().state == 0) || ((BattleHud.getInstance().state == 1) && (localAttribute.level != 1))) {
					bool = true;
					if (localAttribute.type == 2) {
						// Icons paint through hudPanel using sequence mp at frame 0; text uses
						// anchor 20, which is TOP|LEFT.
						GameState.getInstance().hudPanel.paintSequenceAt(paramGraphics, localAttribute.mp, 0, localAttribute.width + 7, m + (GameConfig.fontHeight - 14) / 2 + 7);
					} else {
						paramGraphics.setColor(localAttribute.hp);
						paramGraphics.drawString(localAttribute.name, localAttribute.width, m, 20);
					}
					// An item marked as starting a line closes the line above it, so the pen moves
					// one row up.
					if (localAttribute.height == 1) {
						m -= GameConfig.fontHeight;
						drawnLines = (byte) (drawnLines + 1);
						if (drawnLines > BattleHud.getInstance().maxLines) {
							break;
						}
					}
				}
			}
			// Each message that showed an item takes one more row; drawing stops once the row
			// count passes maxLines.
			if (bool) {
				m -= GameConfig.fontHeight;
				drawnLines = (byte) (drawnLines + 1);
				if (drawnLines > BattleHud.getInstance().maxLines) {
					break;
				}
			}
		}
		GameScreen2.getInstance().clearScreen();
	}

	public static void cinitclone() {
		instance = null;
	}

	public static void clears() {
		instance = null;
	}

	static {
		// Both cinitclone and clears forget the instance; class loading runs cinitclone after the
		// Static.regClass call.
		Static.regClass(22);
		cinitclone();
	}

}
