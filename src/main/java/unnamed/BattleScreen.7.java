package unnamed;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class BattleScreen implements LayoutConstants, GameScene {

	private final String duelTimeLabel = "决斗剩余时间";
	private final String secondsLabel = "秒";
	public final String placeholderText = "？";
	public final String deadNotice = "你已死亡，是否在最近的复活点重生？";
	public final String reviveRequestText = "想要复活你，是否接收？";
	public final String chatLogTitle = "聊天记录";
	public final String viewButton = "查　　看";
	public final String privateChatButton = "私　　聊";
	public final String inviteTeamButton = "队伍邀请";
	private final String duelStartText = "决斗开始！";

	public int currentSessionId;
	public String pendingText = null;
	public int offsetY;
	public int findTeamIndex;
	public int chatScrollOffset;
	private static BattleScreen instance;

	private Vector chatMessages;
	private boolean busy = false;
	public byte fightState = 0;
	private short[][] pathPoints;
	private int[][] expPopups;
	public byte randomTargetCount;
	private int randomTargetId;
	private int autoTargetId;
	private short[] activeStatusIds;
	public Hashtable cachedEffects;
	private byte lastDrawnWidth = 0x0;

	public byte cols;
	private int barOffsetY;
	private boolean isSlidingOpen;
	private Vector bubbles;
	private int bubbleX = 0x0;
	private int bubbleY = -20;
	private boolean hasBubble;
	private byte leftSide = 0x1;
	private byte rightSide = 0x2;

	/**
	 * Moves the bar 8 pixels per frame and clamps it to the range 0 to cols + MENU_HEIGHT + 5, so
	 * the bar cannot overshoot either end.
	 */
	private void slideStep() {
		if (isSlidingOpen) {
			barOffsetY += 0x8;
			if (barOffsetY >= cols + UiMetrics.MENU_HEIGHT + 0x5) {
				barOffsetY = cols + UiMetrics.MENU_HEIGHT + 0x5;
			}
		} else {
			barOffsetY -= 0x8;
			if (barOffsetY <= 0x0) {
				barOffsetY = 0x0;
			}
		}
	}

	private void drawFighting(Graphics graphics) {
		if (busy && fightState < 0x2) {
			TextLayout.getInstance().paint(graphics);
			lastDrawnWidth = TextLayout.getInstance().drawnRows;
		} else if (busy && fightState == 0x2) {
			if (chatMessages != null) {
				drawMessageLog(graphics);
			}
		} else {
			lastDrawnWidth = 0x0;
		}
	}

	public void addExpPopup(int amount, int kind) {
		// Each row is {amount, kind, rise}. Only the first row ever created starts with a rise of
		// 1. Later rows start at 0, and drawExpPopups skips a row until its rise is positive.
		if (expPopups == null) {
			expPopups = new int[0x1][0x3];
			expPopups[0x0][0x2] = 0x1;
		} else {
			int[][] old = expPopups;
			expPopups = new int[old.length + 0x1][0x3];
			System.arraycopy(old, 0x0, expPopups, 0x0, old.length);
		}
		expPopups[expPopups.length - 0x1][0x0] = amount;
		expPopups[expPopups.length - 0x1][0x1] = kind;
	}

	private void drawExpPopups(Graphics graphics) {
		int textX = BattleUnit.instance.posX - GameState.getInstance().cameraX + 0x1e;
		int textY = BattleUnit.instance.posY - GameState.getInstance().cameraY;
		// 0x14 is Graphics.TOP|LEFT and 0x18 is Graphics.TOP|RIGHT. Flipping the anchor keeps
		// right-edge text from running off screen. For example, on a 40-column map this happens
		// once tileX is past 30.
		int anchor = 0x14;
		// near the right edge of the map the text is drawn to the left of the unit
		if (BattleUnit.instance.tileX > GameMap.getInstance().mapCols * 0x3 / 0x4) {
			textX = BattleUnit.instance.posX - GameState.getInstance().cameraX - 10;
			anchor = 0x18;
		}
		for (int i = 0x0; i < expPopups.length; i++) {
			if (expPopups[i][0x2] > 0x0) {
				// Kind 0 is drawn as experience and any other kind as money, each in its own
				// colours.
				if (expPopups[i][0x1] == 0x0) {
					TextWrapper.drawOutlinedText(graphics, new StringBuffer().append("经验").append(expPopups[i][0x0]).toString(), textX, textY - expPopups[i][0x2], 0xFFF000, 0xE8CFFB, anchor);
				} else {
					TextWrapper.drawOutlinedText(graphics, new StringBuffer().append("金钱").append(expPopups[i][0x0]).toString(), textX, textY - expPopups[i][0x2], 0xFF8A00, 0xEDEDD5, anchor);
				}
			}
		}
	}

	/**
	 * Only one bubble is shown at a time. Text sent while a bubble is up is dropped. bubbles must
	 * already be non-null here.
	 */
	public void addBubble(String text) {
		if (bubbles.isEmpty()) {
			bubbles.addElement(new FloatingText((byte) 0x5, (byte) 0xD, text, bubbleX, bubbleY));
			hasBubble = true;
		}
	}

	private void drawBubbles(Graphics graphics) {
		int offsetX = 0x0;
		int offsetY = 0x0;
		int centerY = BattleUnit.instance.posY - GameState.getInstance().cameraY + 0xC;
		byte side = bubbleSide(BattleUnit.instance.facing);
		if (side == rightSide) {
			offsetX = BattleUnit.instance.posX - GameState.getInstance().cameraX + 0x14;
			offsetY = 0x14;
		} else if (side == leftSide) {
			offsetX = BattleUnit.instance.posX - GameState.getInstance().cameraX - 0x14;
			offsetY = 0x18;
		}
		for (int i = 0x0; i < bubbles.size(); i++) {
			FloatingText bubble = (FloatingText) bubbles.elementAt(i);
			bubble.draw(graphics, offsetX - bubble.sequence, centerY, offsetY);
		}
	}

	/**
	 * Facing 4 puts the bubble on the left. Every other facing, including 3, puts it on the right.
	 */
	private byte bubbleSide(byte side) {
		byte result = rightSide;
		if (side == 0x3) {
			result = rightSide;
		} else if (side == 0x4) {
			result = leftSide;
		}
		return result;
	}

	private void removeExpiredBubbles() {
		if (bubbles != null) {
			int index = 0x0;
			// The index only advances for a live bubble, because removeElementAt shifts the next
			// element into the current index.
			while (index < bubbles.size()) {
				boolean alive = ((FloatingText) bubbles.elementAt(index)).update();
				if (alive) {
					index++;
					continue;
				} else {
					bubbles.removeElementAt(index);
					hasBubble = false;
				}
			}
		}
	}

	/**
	 * Sender 1 to 4 picks the colour. Any other sender gets black. In the on-screen log each
	 * message is stored as wrapped lines, but in the history it is stored whole.
	 */
	public void showChatMessage(String message, byte sender) {
		int color = 0x0;
		switch (sender) {
		case 1:
			color = 0xFF0000;
			break;
		case 2:
			color = 0x561717;
			break;
		case 3:
			color = 0x16701;
			break;
		case 4:
			color = 0xFF;
			break;
		default:
			break;
		}
		if (fightState == 0x2) {
			resetTimer();
		}
		String[] lines = TextWrapper.wrapText(message, UiMetrics.chatLineWidth);
		if (chatMessages == null) {
			chatMessages = new Vector(0x1, 0x1);
		}
		byte j = 0x0;
		while (j < lines.length) {
			ItemInfo3 line = new ItemInfo3();
			line.price = color;
			line.name = lines[j];
			chatMessages.addElement(line);
			j++;
		}
		// keep only the newest 10 lines on screen
		byte excess = (byte) (chatMessages.size() - 0xA);
		byte i = 0x0;
		while (i < excess) {
			chatMessages.removeElementAt(0x0);
			i++;
		}
		if (GameState.getInstance().chatHistory == null) {
			GameState.getInstance().chatHistory = new Vector(0x1, 0x1);
		}
		ItemInfo3 line = new ItemInfo3();
		line.price = color;
		line.name = message;
		GameState.getInstance().chatHistory.addElement(line);
		// A call adds exactly one history entry, so removing one keeps the history at
		// chatHistorySize or less.
		if (GameState.getInstance().chatHistory.size() > UiMetrics.chatHistorySize) {
			GameState.getInstance().chatHistory.removeElementAt(0x0);
		}
		if (GameScreen2.getInstance().statusLayer != null) {
			GameScreen2.getInstance().setPanelVisible(false);
			if (BattleUi.getInstance().currentScreenId() == 0x2a) {
				BattleUi.getInstance().active = false;
				BattleUi.getInstance().closeScreen();
				BattleUi.getInstance().showScreen((byte) 0x14);
			}
		}
	}

	public void handlePacket(GameRecord record) {
		try {
			// recordsReady stays false while the stack and UI are being changed. It is set back to
			// true after the try block, even when handling throws.
			GameState.getInstance().recordsReady = false;
			if (record.count != 0x30d40 && record.count != 0xaae60) {
				currentSessionId = 0x0;
			}
			if (GameState.getInstance().recordStack == null) {
				GameState.getInstance().recordStack = new Vector(0x1, 0x1);
			} else {
				byte kind = ((GameRecord) GameState.getInstance().recordStack.elementAt(GameState.getInstance().recordStack.size() - 0x1)).kind;
				// If the top record is one of these kinds, it is replaced rather than stacked, so
				// consecutive records of these kinds never build up on the stack.
				if (kind == 0xc || kind == 0xd || kind == 0x10 || kind == 0x11 || kind == 0xf || kind == -12 || kind == 0xe || kind == 0x16) {
					GameState.getInstance().recordStack.removeElementAt(GameState.getInstance().recordStack.size() - 0x1);
				}
			}
			GameState.getInstance().recordStack.addElement(record);
			BattleUi.getInstance().clearSelection();
			switch (record.kind) {
			case 0:
			case 16:
				break;
			case 10:
				BattleUi.getInstance().rebuildMenu();
				break;
			case 11:
			case 14:
			case 22:
				BattleUi.getInstance().openScreen((byte) 0x1, GameState.getInstance().menuData);
				BattleUi.getInstance().rebuildMenu();
				BattleUi.getInstance().clearSelection();
				break;
			case 12:
				BattleUi.getInstance().openList();
				break;
			case 13:
				if (record.state == 0xa || record.state == 0x15 || record.state == 0x16 || record.state == 0x17 || record.state == 0x18 || record.state == 0x19) {
					BattleUi.getInstance().openScreen((byte) -43, GameState.getInstance().menuData);
				} else {
					BattleUi.getInstance().openScreen((byte) -39, GameState.getInstance().menuData);
				}
				break;
			case 15:
				BattleUi.getInstance().openScreen((byte) -127, BattleUi.getInstance().screenData);
				BattleUi.getInstance().setPage((short) 0x0);
				BattleUi.getInstance().scrollIndex = 0x0;
				break;
			case 17:
				BattleUi.getInstance().openScreen((byte) -44, GameState.getInstance().menuData);
				GameState.getInstance().panelMode = 0x3;
				break;
			case 23:
				GameState.getInstance().promptText = record.text;
				GameState.getInstance().promptData = record.data;
				GameState.getInstance().promptDescriptions = record.descriptions;
				ChatMessageForm.getInstance().applyMode((byte) 0x15);
				break;
			default:
				// An unrecognised kind sends a zero request instead of changing any screen.
				NetworkSender.getInstance().sendRequest((short) 0x0, (short) 0x0, 0x0);
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		GameState.getInstance().recordsReady = true;
	}

	public Npc findMonster(int id) {
		if (GameState.getInstance().npcs == null) {
			GameState.getInstance().npcs = new Hashtable();
		}
		Npc npc;
		// The lookup is synchronized on the table itself. Other code that changes the table must
		// lock the same object.
		synchronized (GameState.getInstance().npcs) {
			npc = (Npc) GameState.getInstance().npcs.get(new Integer(id));
		}
		return npc;
	}

	public void pickRandomMonster() {
		Random random = new Random();
		// The chance is randomTargetCount × 10 percent, so 3 gives 30%. With a count of 0 the test
		// is never true, so the modulo below never divides by zero.
		if (Math.abs(random.nextInt()) % 0x64 < randomTargetCount * 0xa) {
			// This picks the target-th NPC that has text and an idle bubble timer. If fewer NPCs
			// qualify, none is picked this time.
			byte target = (byte) (Math.abs(random.nextInt()) % randomTargetCount);
			byte index = 0x0;
			if (GameState.getInstance().npcs != null && !GameState.getInstance().npcs.isEmpty()) {
				Enumeration enumeration = GameState.getInstance().npcs.elements();
				while (enumeration.hasMoreElements()) {
					Npc npc = (Npc) enumeration.nextElement();
					if (npc.textLines != null && npc.bubbleTimer == 0x0) {
						if (index >= target) {
							npc.bubbleTimer = 0x1;
							randomTargetId = npc.id;
							return;
						}
						index++;
					}
				}
			}
		}
	}

	public void pickRandomSkill() {
		// monsters must be non-empty, because a size of 0 would make this modulo divide by zero.
		// The chosen monster is only used if it qualifies, and no other monster is tried.
		int index = Math.abs(new Random().nextInt()) % GameState.getInstance().monsters.size();
		int i = 0x0;
		Enumeration enumeration = GameState.getInstance().monsters.elements();
		while (enumeration.hasMoreElements()) {
			i++;
			if (index != i - 0x1) {
				enumeration.nextElement();
				continue;
			} else {
				Monster monster = (Monster) enumeration.nextElement();
				if (monster != null && monster.textLines != null && monster.bubbleTimer == 0x0) {
					monster.bubbleTimer = 0x1;
					autoTargetId = monster.id;
				}
				return;
			}
		}
	}

	public boolean isCurrentMap(int mapId, int sessionId) {
		if (GameState.getInstance().mapData == null) {
			return false;
		}
		if (GameState.getInstance().mapId != mapId) {
			return false;
		}
		if (currentSessionId != sessionId) {
			return false;
		}
		return true;
	}

	public boolean isCurrentAction(int actionId) {
		if (BattleUi.instance == null) {
			return false;
		}
		if (BattleUi.getInstance().currentScreenId() != actionId) {
			return false;
		}
		return true;
	}

	public boolean isCurrentSession(int sessionId) {
		if (GameScreen2.getInstance().activeDialog == null) {
			return false;
		}
		if (ActionSender.getInstance().sessionId != sessionId) {
			return false;
		}
		return true;
	}

	public void updateSkillState(int skillId, byte state) {
		Object placeholder = null;
		Unit unit = (Unit) GameState.getInstance().units.elementAt(skillId);
		// applySkillState gets the old faction, so it must run before unit.faction is overwritten.
		applySkillState(state, unit.level, unit.attack, unit.name, skillId, unit.faction);
		unit.faction = state;
		NetworkSender.getInstance().sendStateChange((byte) 0x2, unit.level, state);
	}

	public void updateUnitState(Integer id, byte state) {
		SaveRecord record = (SaveRecord) GameState.getInstance().saveRecords.get(id);
		// Setting the same state again sends nothing to the server.
		if (record.targetType == state) {
			return;
		}
		applyRecordState(state, record.timestamp, 0x0, 0x0, 0x0, record.code, record.title, record.targetType);
		record.targetType = state;
		NetworkSender.getInstance().sendStateChange((byte) 0x3, record.timestamp, state);
	}

	public void changeStateAndSend(byte slot, byte value) {
		setShortcut(slot, value);
		NetworkSender.getInstance().sendStateChange((byte) 0x1, (int) value, slot);
	}

	public void loadStatusImage(short id) {
		if (cachedEffects == null) {
			cachedEffects = new Hashtable(0x1);
		}
		if (!getInstance().cachedEffects.containsKey(new Short(id))) {
			Image image = ResourceLoader.loadImage(new StringBuffer().append(id).append("").toString(), "states");
			// A failed load is not cached, so the next call tries to load the image again.
			if (image != null) {
				getInstance().cachedEffects.put(new Short(id), image);
			}
		}
	}

	public void unloadStatusImage(short id) {
		if (cachedEffects == null) {
			cachedEffects = new Hashtable(0x1);
		}
		if (cachedEffects != null && getInstance().cachedEffects.containsKey(new Short(id))) {
			ResourceLoader.loadImage(new StringBuffer().append(id).append("").toString(), "states");
			Object placeholder = null;
			getInstance().cachedEffects.remove(new Short(id));
		}
	}

	public Image getStatusImage(short id) {
		Image image = null;
		if (getInstance().cachedEffects.containsKey(new Short(id))) {
			image = (Image) getInstance().cachedEffects.get(new Short(id));
		}
		return image;
	}

	public void addStatus(short status) {
		// The status is mapped through levelSizes before it is stored. Duplicates are checked on
		// the mapped value, so two statuses that map alike show once.
		short mapped = LayoutConstants.levelSizes[status];
		if (activeStatusIds == null) {
			activeStatusIds = new short[] { mapped };
			loadStatusImage(mapped);
		} else {
			for (int i = 0x0; i < activeStatusIds.length; i++) {
				if (activeStatusIds[i] == mapped) {
					return;
				}
			}
			// status 5 is always shown first
			if (status == 0x5) {
				short[] old = activeStatusIds;
				activeStatusIds = new short[old.length + 0x1];
				System.arraycopy(old, 0x0, activeStatusIds, 0x1, old.length);
				activeStatusIds[0x0] = mapped;
			} else {
				short[] old = activeStatusIds;
				activeStatusIds = new short[old.length + 0x1];
				System.arraycopy(old, 0x0, activeStatusIds, 0x0, old.length);
				activeStatusIds[activeStatusIds.length - 0x1] = mapped;
			}
			loadStatusImage(mapped);
		}
	}

	public void removeStatus(short status) {
		short mapped = LayoutConstants.levelSizes[status];
		if (activeStatusIds == null) {
			return;
		}
		// Removing the last entry sets the array to null rather than to an empty array. addStatus
		// relies on that null to start a new list.
		if (activeStatusIds.length == 0x1 && activeStatusIds[0x0] == mapped) {
			activeStatusIds = null;
			return;
		}
		int index = 0x0;
		int i = 0x0;
		while (i < activeStatusIds.length) {
			if (activeStatusIds[i] == mapped) {
				short[] old = activeStatusIds;
				activeStatusIds = new short[activeStatusIds.length - 0x1];
				if (i != 0x0) {
					System.arraycopy(old, 0x0, activeStatusIds, 0x0, i);
				}
				if (i != old.length - 0x1) {
					// For example, removing index 1 from a length-4 array copies element 0, then
					// elements 2 and 3 into positions 1 and 2.
					System.arraycopy(old, i + 0x1, activeStatusIds, i, old.length - i - 0x1);
				}
				unloadStatusImage(mapped);
				return;
			}
			i++;
		}
		return;
	}

	public void startSkillCooldown(int skillId) {
		byte index = 0x0;
		// Each of the 26 rows is {skill id, remaining, full, group, type}. Only rows of type 3
		// take part. A non-zero group also restarts other rows with the same group and the same
		// skill.
		while (index < 0x1a) {
			if (GameState.getInstance().cooldownSlots[index][0x4] != 0x3 || GameState.getInstance().cooldownSlots[index][0x0] != skillId) {
				index++;
				continue;
			} else {
				GameState.getInstance().cooldownSlots[index][0x1] = GameState.getInstance().cooldownSlots[index][0x2];
				if (GameState.getInstance().cooldownSlots[index][0x3] != 0x0) {
					for (byte other = 0x0; other < 0x1a; other = (byte) (other + 0x1)) {
						if (GameState.getInstance().cooldownSlots[other][0x4] == 0x3 && GameState.getInstance().cooldownSlots[other][0x3] == GameState.getInstance().cooldownSlots[index][0x3] && GameState.getInstance().cooldownSlots[other][0x0] == skillId) {
							GameState.getInstance().cooldownSlots[other][0x1] = GameState.getInstance().cooldownSlots[other][0x2];
						}
					}
				}
				break;
			}
		}
		// The shared cooldown timer is started even when no matching row was found.
		BattleUnit.instance.cooldownTimer = 0x5dc;
	}

	public void resetSkillCooldown(int skillId) {
		byte index = 0x0;
		while (index < 0x1a) {
			if (GameState.getInstance().cooldownSlots[index][0x4] != 0x3 || GameState.getInstance().cooldownSlots[index][0x0] != skillId) {
				index++;
				continue;
			} else {
				GameState.getInstance().cooldownSlots[index][0x1] = 0x0;
				if (GameState.getInstance().cooldownSlots[index][0x3] != 0x0) {
					for (byte other = 0x0; other < 0x1a; other = (byte) (other + 0x1)) {
						// Unlike startSkillCooldown, this clears every type-3 row in the group,
						// whatever its skill id.
						if (GameState.getInstance().cooldownSlots[other][0x4] == 0x3 && GameState.getInstance().cooldownSlots[other][0x3] == GameState.getInstance().cooldownSlots[index][0x3]) {
							GameState.getInstance().cooldownSlots[other][0x1] = 0x0;
						}
					}
				}
				break;
			}
		}
	}

	public void markSkillReady(int id) {
		short groupId = 0x0;
		for (int i = 0x0; i < GameState.getInstance().units.size(); i++) {
			Unit unit = (Unit) GameState.getInstance().units.elementAt(i);
			if (unit.level == id) {
				groupId = unit.defense;
				unit.y = unit.x;
				break;
			}
		}
		// Group 0 means the unit has no group, so only the matched unit is changed.
		if (groupId != 0x0) {
			for (int i = 0x0; i < GameState.getInstance().units.size(); i++) {
				Unit unit = (Unit) GameState.getInstance().units.elementAt(i);
				if (unit.defense == groupId) {
					unit.y = unit.x;
				}
			}
		}
	}

	public void clearSkillReady(int id) {
		short groupId = 0x0;
		for (int i = 0x0; i < GameState.getInstance().units.size(); i++) {
			Unit unit = (Unit) GameState.getInstance().units.elementAt(i);
			if (unit.level == id) {
				groupId = unit.defense;
				unit.y = 0x0;
				break;
			}
		}
		if (groupId != 0x0) {
			for (int i = 0x0; i < GameState.getInstance().units.size(); i++) {
				Unit unit = (Unit) GameState.getInstance().units.elementAt(i);
				if (unit.defense == groupId) {
					unit.y = 0x0;
				}
			}
		}
	}

	public void addTurnSlot(UnitStats stats) {
		if (GameState.getInstance().turnSlots == null) {
			return;
		}
		byte pos = 0x0;
		int rowBase = 0x0;
		// Keeps turnSlots sorted by direction, placing the new entry after equal ones. For
		// example, directions [1,2,2,3] with a new 2 insert at position 3.
		for (byte i = 0x0; i < GameState.getInstance().turnSlots.size(); i++) {
			if (((UnitStats) GameState.getInstance().turnSlots.elementAt(i)).direction <= stats.direction) {
				pos++;
			} else {
				break;
			}
		}
		GameState.getInstance().turnSlots.insertElementAt(stats, pos);
	}

	public void setMemberFlag(String name, boolean flag) {
		Enumeration enumeration = GameState.getInstance().combatants.elements();
		while (enumeration.hasMoreElements()) {
			Combatant combatant = (Combatant) enumeration.nextElement();
			if (name.equals(combatant.name)) {
				combatant.changed = flag;
				break;
			}
		}
	}

	public void refreshTurnSlots() {
		byte count = 0x0;
		// At most four other members on the player's side may match. A fifth would overflow this
		// array.
		byte[] slots = new byte[0x4];
		if (GameState.getInstance().turnSlots != null) {
			for (byte i = 0x0; i < GameState.getInstance().turnSlots.size(); i++) {
				String nickname = ((UnitStats) GameState.getInstance().turnSlots.elementAt(i)).nickname;
				byte direction = ((UnitStats) GameState.getInstance().turnSlots.elementAt(i)).direction;
				if (!nickname.equals(BattleUnit.instance.name) && direction == BattleUnit.instance.direction) {
					slots[count] = i;
					count = (byte) (count + 0x1);
				}
			}
		}
		if (count == -1) {
			GameState.getInstance().visibleSlots = null;
		} else {
			GameState.getInstance().visibleSlots = new byte[count];
			for (byte i = 0x0; i < count; i = (byte) (i + 0x1)) {
				GameState.getInstance().visibleSlots[i] = slots[i];
			}
			for (byte i = 0x0; i < GameState.getInstance().visibleSlots.length; i++) {
				UnitStats stats = (UnitStats) GameState.getInstance().turnSlots.elementAt(GameState.getInstance().visibleSlots[i]);
				Enumeration enumeration = GameState.getInstance().combatants.elements();
				while (enumeration.hasMoreElements()) {
					Combatant combatant = (Combatant) enumeration.nextElement();
					if (combatant.name.equals(stats.nickname)) {
						// An hp of 0 marks the slot dirty. Any other value clears that mark.
						if (combatant.hp == 0x0) {
							stats.dirty = true;
						} else {
							stats.dirty = false;
						}
						stats.exp = combatant.hp;
						stats.maxExp = combatant.maxHp;
						stats.gold = combatant.defense;
						stats.score = combatant.maxDefense;
					}
				}
			}
		}
	}

	public void applyMemberHealth(Combatant combatant, int hp, int maxHp) {
		if (combatant == null || GameState.getInstance().visibleSlots == null) {
			return;
		}
		for (byte i = 0x0; i < GameState.getInstance().visibleSlots.length; i++) {
			byte slot = GameState.getInstance().visibleSlots[i];
			UnitStats stats = (UnitStats) GameState.getInstance().turnSlots.elementAt(slot);
			if (stats.nickname.equals(combatant.name) && stats.direction == BattleUnit.instance.direction) {
				if (hp == 0x0) {
					stats.dirty = true;
				} else {
					stats.dirty = false;
				}
				stats.exp = hp;
				// A max of -1 keeps the stored maximum. The value is then clamped to the maximum
				// unless that is also -1.
				if (maxHp != -0x1) {
					stats.maxExp = maxHp;
				}
				int maxExp = stats.maxExp;
				if (maxExp != -0x1 && stats.exp > maxExp) {
					stats.exp = maxExp;
				}
				// Only the first matching visible slot is updated.
				combatant.changed = true;
				return;
			}
		}
	}

	public void applyMemberDefense(Combatant combatant, int defense, int maxDefense) {
		if (combatant == null || GameState.getInstance().visibleSlots == null) {
			return;
		}
		for (byte i = 0x0; i < GameState.getInstance().visibleSlots.length; i++) {
			byte slot = GameState.getInstance().visibleSlots[i];
			UnitStats stats = (UnitStats) GameState.getInstance().turnSlots.elementAt(slot);
			if (stats.nickname.equals(combatant.name) && stats.direction == BattleUnit.instance.direction) {
				stats.gold = defense;
				if (maxDefense != -0x1) {
					stats.score = maxDefense;
				}
				int maxValue = stats.score;
				if (maxValue != -0x1 && stats.gold > maxValue) {
					stats.gold = maxValue;
				}
				combatant.changed = true;
				return;
			}
		}
	}
}
