/*
 * Holds part of the scene overlay: floating gain texts, a popup queue of at most one entry, a
 * ten-line chat buffer, server record handling, status icons with cached images, skill cooldown
 * rows and task progress copied from players. Chat and task data are stored in vectors and tables
 * on the GameState singleton, and network requests go through NetworkSender after local state
 * changes. The paint helpers read the player hero's pixel position minus the map offsets, so they
 * draw relative to the hero on screen. Task updates depend on refreshTaskTargets having filled
 * packetBuffer with queue indices first.
 */
package app.game;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// One part of the SceneManager class: floating gain texts, the popup queue, chat message lines,
// packet handling, status icons, skill slots and task progress updates.
public class SceneManager implements Drawable, Renderable {
	private boolean active2 = false;
	public byte state = 0;
	private byte animFrame2 = 0;
	public byte baseHeight;
	private int barHeight;
	/**
	 * Direction flag for updateBarHeight: true grows the bar, false shrinks it.
	 */
	private boolean expanding;
	private final String timeLabel = "\u51b3\u6597\u5269\u4f59\u65f6\u95f4";
	private final String labelUnit = "\u79d2";
	public final String unknownText = "\uff1f";
	public final String deathPromptText = "你已死亡，是否在最近的复活点重生？";
	public final String chatHistoryTitle = "聊天记录";
	public final String viewLabel = "查　　看";
	public final String privateChatLabel = "私　　聊";
	public final String teamInviteLabel = "队伍邀请";
	private final String battleStartLabel = "决斗开始！";
	public int sequenceNo;
	private Vector messageList;
	public String hintText = null;
	private int popupX = 0;
	private int popupY = -20;
	private short[][] cellCoords;

	public int duelStartTime;
	public int anchorY;
	public int duelTimeLeft;

	public byte hasTarget;
	private int pickedMonsterId;
	private int autoTargetId;

	/**
	 * Each row is {amount, kind, vertical offset}; kind 0 selects the first label and colours, any
	 * other kind the second.
	 */
	private int[][] floatTexts;

	/**
	 * Mapped status ids in display order; null when no status is shown.
	 */
	private short[] activeBuffs;
	public Hashtable imageCache;
	private static SceneManager instance;
	private Vector popupList;
	private boolean popupShown;

	/**
	 * Moves the bar 8 pixels per call, clamped to the range 0 to baseHeight + menuTabA + 5. For
	 * example, with baseHeight 20 and menuTabA 10 the bar reaches its cap of 35 on the fifth
	 * expanding call (8, 16, 24, 32, then 40 clamped to 35).
	 */
	private void updateBarHeight() {
		if (expanding) {
			barHeight += 8;
			if (barHeight >= baseHeight + GameConfig.menuTabA + 5) {
				barHeight = baseHeight + GameConfig.menuTabA + 5;
			}
		} else {
			barHeight -= 8;
			if (barHeight <= 0) {
				barHeight = 0;
			}
		}
	}

	/**
	 * States 0 and 1 paint the shared text layout and record how many lines it drew; state 2
	 * paints the chat lines; when inactive the line count is reset to 0.
	 */
	private void paintStatus(Graphics graphics) {
		if (active2 && state < 2) {
			TextLayout.getInstance().paint(graphics);
			animFrame2 = TextLayout.getInstance().drawnLines;
		} else if (active2 && state == 2) {
			if (messageList != null) {
				drawMessages(graphics);
			}
		} else {
			animFrame2 = 0;
		}
	}

	/**
	 * Grows the array by one row per call, copying the old rows. Only the very first row gets
	 * offset 1; rows added later start at offset 0 and are skipped by paintFloatTexts until column
	 * 2 becomes positive.
	 */
	public void addFloatText(int amount, int kind) {
		if (floatTexts == null) {
			floatTexts = new int[1][3];
			floatTexts[0][2] = 1;
		} else {
			int[][] oldTexts = floatTexts;
			floatTexts = new int[oldTexts.length + 1][3];
			System.arraycopy(oldTexts, 0, floatTexts, 0, oldTexts.length);
		}
		floatTexts[floatTexts.length - 1][0] = amount;
		floatTexts[floatTexts.length - 1][1] = kind;
	}

	/**
	 * When the hero's tileY is past three quarters of gridCols, texts shift 40 pixels left and use
	 * a line step of 24 instead of 20.
	 */
	private void paintFloatTexts(Graphics graphics) {
		int textX = PlayerHero.instance.pixelX - GameState.getInstance().mapWidth + 30;
		int textY = PlayerHero.instance.pixelY - GameState.getInstance().mapHeight;
		int lineStep = 20;
		if (PlayerHero.instance.tileY > MapView.getInstance().gridCols * 3 / 4) {
			textX = PlayerHero.instance.pixelX - GameState.getInstance().mapWidth - 10;
			lineStep = 24;
		}

		for (int index = 0; index < floatTexts.length; ++index) {
			if (floatTexts[index][2] > 0) {
				if (floatTexts[index][1] == 0) {
					// Each text rises above the hero by its own offset in column 2.
					TextRenderer.drawOutlinedText(graphics, new StringBuffer().append("经验").append(floatTexts[index][0]).toString(), textX, textY - floatTexts[index][2], 16773120, 15257595, lineStep);
				} else {
					TextRenderer.drawOutlinedText(graphics, new StringBuffer().append("金钱").append(floatTexts[index][0]).toString(), textX, textY - floatTexts[index][2], 16747008, 15592917, lineStep);
				}
			}
		}
	}

	/**
	 * Only queues a popup when none is pending, so at most one popup exists at a time; later texts
	 * are dropped while one is showing.
	 */
	public void showPopup(String text) {
		if (popupList.isEmpty()) {
			popupList.addElement(new FloatingDrop((byte)5, (byte)13, text, popupX, popupY));
			popupShown = true;
		}
	}

	/**
	 * The x position depends on the hero's tier through popupAlign, and each popup is shifted left
	 * by its own slot value.
	 */
	private void paintPopups(Graphics graphics) {
		int baseX = 0;
		int spacing = 0;
		int base = PlayerHero.instance.pixelY - GameState.getInstance().mapHeight + 12;
		byte align = popupAlign(PlayerHero.instance.tier);
		if (align == rightAlign) {
			baseX = PlayerHero.instance.pixelX - GameState.getInstance().mapWidth + 20;
			spacing = 20;
		} else if (align == leftAlign) {
			baseX = PlayerHero.instance.pixelX - GameState.getInstance().mapWidth - 20;
			spacing = 24;
		}

		for (int index = 0; index < popupList.size(); ++index) {
			FloatingDrop popup = (FloatingDrop)popupList.elementAt(index);
			popup.draw(graphics, baseX - popup.slot, base, spacing);
		}
	}

	private byte leftAlign = 1;
	private byte rightAlign = 2;

	/**
	 * Tier 4 gives left alignment; every other tier, including 3, gives right alignment.
	 */
	private byte popupAlign(byte tier) {
		byte align = rightAlign;
		if (tier == 3) {
			align = rightAlign;
		} else if (tier == 4) {
			align = leftAlign;
		}

		return align;
	}

	/**
	 * Removes popups whose advance() returns false and advances the rest once per call; the index
	 * only moves forward on a kept entry because removal shifts the next element into the current
	 * position.
	 */
	private void removeFinishedPopups() {
		if (popupList != null) {
			int index = 0;

			while (index < popupList.size()) {
				if (((FloatingDrop)popupList.elementAt(index)).advance()) {
					++index;
				} else {
					popupList.removeElementAt(index);
					popupShown = false;
				}
			}
		}
	}

	/**
	 * Kinds 1 to 4 pick a colour; any other kind leaves it 0.
	 */
	public void addChatMessage(String message, byte kind) {
		int color = 0;
		switch(kind) {
			case 1:
				color = 16711680;
				break;
			case 2:
				color = 5642007;
				break;
			case 3:
				color = 91905;
				break;
			case 4:
				color = 255;
		}

		// A new message while the chat view is open restarts its timer.
		if (state == 2) {
			resetTimer();
		}

		// The message is wrapped to GameConfig.hpBonus width and each wrapped line becomes its own
		// record.
		String[] lines = TextRenderer.wrapText(message, GameConfig.hpBonus);
		if (messageList == null) {
			messageList = new Vector(1, 1);
		}

		byte i;
		for (i = 0; i < lines.length; ++i) {
			Record2 entry = new Record2();
			entry.hp = color;
			entry.name = lines[i];
			messageList.addElement(entry);
		}

		// keep only the last 10 lines
		byte excess = (byte) (messageList.size() - 10);

		for (i = 0; i < excess; ++i) {
			messageList.removeElementAt(0);
		}

		if (GameState.getInstance().tradeList == null) {
			GameState.getInstance().tradeList = new Vector(1, 1);
		}

		// The full unwrapped message also goes to the history list; only one oldest entry is
		// dropped per call, which holds the cap at GameConfig.colCount as long as each call adds
		// one.
		Record2 entry = new Record2();
		entry.hp = color;
		entry.name = message;
		GameState.getInstance().tradeList.addElement(entry);
		if (GameState.getInstance().tradeList.size() > GameConfig.colCount) {
			GameState.getInstance().tradeList.removeElementAt(0);
		}

		// With a menu open, the in-game flag is cleared and, if tab 42 is active, the chat draft
		// is discarded and panel 20 opened.
		if (GameScreen2.getInstance().menuLayer != null) {
			GameScreen2.getInstance().setIngame(false);
			if (ChatManager.getInstance().getActiveTab() == 42) {
				ChatManager.getInstance().sending = false;
				ChatManager.getInstance().clearDraft();
				ChatManager.getInstance().openPanel((byte) 20);
			}
		}

	}

	/**
	 * isLoggedIn stays false while the record is processed and is set back to true afterwards,
	 * even when handling throws, since the catch only prints the trace.
	 */
	public void onPacket(Record packet) {
		try {
			GameState.getInstance().isLoggedIn = false;
			// Counts other than 200000 and 700000 reset the sequence number that matchesMapState
			// compares against.
			if (packet.count != 200000 && packet.count != 700000) {
				sequenceNo = 0;
			}

			if (GameState.getInstance().rankList == null) {
				GameState.getInstance().rankList = new Vector(1, 1);
			} else {
				// If the newest stored record has one of these kinds, it is replaced by the
				// incoming one instead of being kept alongside it.
				byte lastKind = ((Record)GameState.getInstance().rankList.elementAt(GameState.getInstance().rankList.size() - 1)).kind;
				if (lastKind == 12 || lastKind == 13 || lastKind == 16 || lastKind == 17 || lastKind == 15 || lastKind == -12 || lastKind == 14 || lastKind == 22) {
					GameState.getInstance().rankList.removeElementAt(GameState.getInstance().rankList.size() - 1);
				}
			}

			GameState.getInstance().rankList.addElement(packet);
			ChatManager.getInstance().refreshView();
			// Kinds 0 and 16 do nothing further; any kind not listed below falls to the default
			// branch and sends a generic request.
			switch(packet.kind) {
				case 0:
				case 16:
					break;
				case 1:
				case 2:
				case 3:
				case 4:
				case 5:
				case 6:
				case 7:
				case 8:
				case 9:
				case 18:
				case 19:
				case 20:
				case 21:
				default:
					NetworkSender.getInstance().sendRequest((short)0, (short)0, 0);
					break;
				case 10:
					ChatManager.getInstance().scrollToEnd();
					break;
				case 11:
				case 14:
				case 22:
					ChatManager.getInstance().sendCommand((byte)1, GameState.getInstance().nickname);
					ChatManager.getInstance().scrollToEnd();
					ChatManager.getInstance().refreshView();
					break;
				case 12:
					ChatManager.getInstance().resetInput();
					break;
				case 13:
					// Sub-flags 10 and 21 to 25 send command -43; all others send -39.
					if (packet.flagC != 10 && packet.flagC != 21 && packet.flagC != 22 && packet.flagC != 23 && packet.flagC != 24 && packet.flagC != 25) {
						ChatManager.getInstance().sendCommand((byte)-39, GameState.getInstance().nickname);
					} else {
						ChatManager.getInstance().sendCommand((byte)-43, GameState.getInstance().nickname);
					}
					break;
				case 15:
					ChatManager.getInstance().sendCommand((byte)-127, ChatManager.getInstance().targetName);
					ChatManager.getInstance().setSelection((short)0);
					ChatManager.getInstance().scrollOffset = 0;
					break;
				case 17:
					ChatManager.getInstance().sendCommand((byte)-44, GameState.getInstance().nickname);
					GameState.getInstance().connectState = 3;
					break;
				case 23:
					GameState.getInstance().guildName = packet.label;
					GameState.getInstance().mapData = packet.data;
					GameState.getInstance().chatNames = packet.options;
					// Kind 23 copies the record's label, data and options into GameState before
					// opening form 21.
					ComposeForm.getInstance().showForm((byte)21);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		GameState.getInstance().isLoggedIn = true;
	}

	/**
	 * Creates the table on first use so the lookup never sees null; returns null when no sprite
	 * has the id.
	 */
	public NpcSprite getMonsterById(int id) {
		if (GameState.getInstance().questTable == null) {
			GameState.getInstance().questTable = new Hashtable();
		}
		NpcSprite sprite;
		synchronized(GameState.getInstance().questTable) {
			sprite = (NpcSprite)GameState.getInstance().questTable.get(new Integer(id));
		}

		return sprite;
	}

	/**
	 * The chance of picking is hasTarget × 10 percent; for example hasTarget 3 gives a 30% roll,
	 * then target is 0 to 2 and the sprite chosen is the (target+1)-th one that has text lines and
	 * a zero bubble timer. If fewer sprites qualify, none is picked.
	 */
	public void pickRandomMonster() {
		Random random = new Random();
		// With hasTarget 0 the roll always fails, so the modulo below never divides by zero.
		if (Math.abs(random.nextInt()) % 100 < hasTarget * 10) {
			byte target = (byte)(Math.abs(random.nextInt()) % hasTarget);
			byte count = 0;

			if (GameState.getInstance().questTable != null && !GameState.getInstance().questTable.isEmpty()) {
				Enumeration enumeration = GameState.getInstance().questTable.elements();

				while(enumeration.hasMoreElements()) {
					NpcSprite sprite = (NpcSprite)enumeration.nextElement();
					if (sprite.textLines != null && sprite.bubbleTimer == 0) {
						if (count >= target) {
							// Marking the timer as 1 excludes this sprite from later picks until
							// the timer returns to 0.
							sprite.bubbleTimer = 1;
							pickedMonsterId = sprite.npcId;
							break;
						}
						count++;
					}
				}
			}
		}

	}

	/**
	 * Walks the enumeration to a random position; the actor there is only triggered if it has
	 * route data and no pending state, otherwise nothing is picked this call.
	 */
	public void pickRandomNpc() {
		int index = Math.abs((new Random()).nextInt()) % GameState.getInstance().mapTable.size();
		int position = 0;
		Enumeration enumeration = GameState.getInstance().mapTable.elements();

		while (enumeration.hasMoreElements()) {
			if (index != position) {
				enumeration.nextElement();
				++position;
			} else {
				MapActor actor = (MapActor)enumeration.nextElement();
				if (actor != null && actor.routeData != null && actor.pendingState == 0) {
					actor.pendingState = 1;
					autoTargetId = actor.npcId;
				}
				break;
			}
		}

	}

	/**
	 * True only when a sprite loader exists, the tick matches and the sequence matches sequenceNo.
	 */
	public boolean matchesMapState(int tick, int sequence) {
		if (GameState.getInstance().spriteLoader == null) {
			return false;
		} else if (GameState.getInstance().tickCount != tick) {
			return false;
		} else {
			return sequenceNo == sequence;
		}
	}

	public boolean matchesAction(int action) {
		if (ChatManager.instance == null) {
			return false;
		} else {
			return ChatManager.getInstance().getActiveTab() == action;
		}
	}

	public boolean matchesNpcState(int npcState) {
		if (GameScreen2.getInstance().effectLayer == null) {
			return false;
		} else {
			return InputManager.getInstance().selectedKey == npcState;
		}
	}

	/**
	 * The slot is redrawn with its previous target before the new state is stored, then the change
	 * is sent as request type 2.
	 */
	public void setSkillState(int index, byte skillState) {
		Object unused = null;
		Sprite2 skill = (Sprite2)GameState.getInstance().roomList.elementAt(index);
		setItemSlot(skillState, skill.id, skill.hp, skill.label, index, skill.target);
		skill.target = skillState;
		NetworkSender.getInstance().sendRequest((byte)2, skill.id, skillState);
	}

	/**
	 * An unchanged state returns early, so no redundant request of type 3 is sent.
	 */
	public void setItemState(Integer key, byte newState) {
		UnitData unit = (UnitData)GameState.getInstance().cacheTable.get(key);
		if (unit.slotA == newState) {
			return;
		}
		setSlotEntry(newState, unit.revision, 0, 0, 0, unit.flags, unit.author, unit.slotA);
		unit.slotA = newState;
		NetworkSender.getInstance().sendRequest((byte)3, unit.revision, newState);
	}

	public void sendStateUpdate(byte category, byte slot) {
		setCategorySlot(category, slot);
		NetworkSender.getInstance().sendRequest((byte)1, (int)slot, category);
	}

	/**
	 * Images are keyed by the numeric id and loaded from the "states" folder; a failed load is not
	 * cached, so it is retried on the next call.
	 */
	public void loadStateImage(short stateId) {
		if (imageCache == null) {
			imageCache = new Hashtable(1);
		}

		if (!getInstance().imageCache.containsKey(new Short(stateId))) {
			Image image = ImageLoader.loadImage(new StringBuffer().append(stateId).append("").toString(), "states");
			if (image != null) {
				getInstance().imageCache.put(new Short(stateId), image);
			}
		}

	}

	public void unloadStateImage(short stateId) {
		if (imageCache == null) {
			imageCache = new Hashtable(1);
		}

		if (imageCache != null && getInstance().imageCache.containsKey(new Short(stateId))) {
			ImageLoader.loadImage(new StringBuffer().append(stateId).append("").toString(), "states");
			Object unused = null;
			getInstance().imageCache.remove(new Short(stateId));
		}

	}

	/**
	 * Returns null when the image was never loaded or its load failed.
	 */
	public Image getStateImage(short stateId) {
		Image image = null;
		if (getInstance().imageCache.containsKey(new Short(stateId))) {
			image = (Image)getInstance().imageCache.get(new Short(stateId));
		}

		return image;
	}

	/**
	 * Status codes are first mapped through Drawable.shortValues, and an already present mapped id
	 * is ignored.
	 */
	public void addStatus(short statusCode) {
		short mapped = Drawable.shortValues[statusCode];
		if (activeBuffs == null) {
			activeBuffs = new short[]{mapped};
			loadStateImage(mapped);
		} else {
			for (int i = 0; i < activeBuffs.length; ++i) {
				if (activeBuffs[i] == mapped) {
					return;
				}
			}

			// Code 5 is placed at the front of the list; every other code is appended at the end.
			if (statusCode == 5) {
				short[] oldBuffs = activeBuffs;
				activeBuffs = new short[oldBuffs.length + 1];
				System.arraycopy(oldBuffs, 0, activeBuffs, 1, oldBuffs.length);
				activeBuffs[0] = mapped;
			} else {
				short[] oldBuffs = activeBuffs;
				activeBuffs = new short[oldBuffs.length + 1];
				System.arraycopy(oldBuffs, 0, activeBuffs, 0, oldBuffs.length);
				activeBuffs[activeBuffs.length - 1] = mapped;
			}

			loadStateImage(mapped);
		}
	}

	/**
	 * Removing an absent id changes nothing.
	 */
	public void removeStatus(short statusCode) {
		short mapped = Drawable.shortValues[statusCode];
		if (activeBuffs == null) {
			return;
		}
		if (activeBuffs.length != 1 || activeBuffs[0] != mapped) {
			int index = 0;

			// For example, removing b from [a, b, c] at i = 1 copies [a], then copies c into index
			// 1, giving [a, c].
			for (int i = 0; i < activeBuffs.length; ++i) {
				if (activeBuffs[i] == mapped) {
					short[] oldBuffs = activeBuffs;
					activeBuffs = new short[activeBuffs.length - 1];
					if (i != 0) {
						System.arraycopy(oldBuffs, 0, activeBuffs, 0, i);
					}

					if (i != oldBuffs.length - 1) {
						System.arraycopy(oldBuffs, i + 1, activeBuffs, i, oldBuffs.length - i - 1);
					}

					unloadStateImage(mapped);
					return;
				}
			}
		} else {
			activeBuffs = null;
		}
	}

	/**
	 * Rows with column 4 equal to 3 and column 0 equal to skillIndex are skill rows; only the
	 * first match is handled, its column 1 is set from column 2, and when column 3 is nonzero
	 * every row sharing that group and skill is reset too.
	 */
	public void resetCooldown(int skillIndex) {
		byte i = 0;

		while(true) {
			if (i < 26) {
				if (GameState.getInstance().statValues[i][4] != 3 || GameState.getInstance().statValues[i][0] != skillIndex) {
					++i;
					continue;
				}

				GameState.getInstance().statValues[i][1] = GameState.getInstance().statValues[i][2];
				if (GameState.getInstance().statValues[i][3] != 0) {
					for (byte j = 0; j < 26; ++j) {
						if (GameState.getInstance().statValues[j][4] == 3 && GameState.getInstance().statValues[j][3] == GameState.getInstance().statValues[i][3] && GameState.getInstance().statValues[j][0] == skillIndex) {
							GameState.getInstance().statValues[j][1] = GameState.getInstance().statValues[j][2];
						}
					}
				}
			}

			// The hero's cooldown is set to 1500 whether or not a row matched.
			PlayerHero.instance.cooldown = 1500;
			return;
		}
	}

	/**
	 * Unlike resetCooldown, the group pass zeroes every type-3 row sharing the group value,
	 * without checking column 0.
	 */
	public void clearCooldown(int skillIndex) {
		byte i = 0;

		while(true) {
			if (i < 26) {
				if (GameState.getInstance().statValues[i][4] != 3 || GameState.getInstance().statValues[i][0] != skillIndex) {
					++i;
					continue;
				}

				GameState.getInstance().statValues[i][1] = 0;
				if (GameState.getInstance().statValues[i][3] != 0) {
					for (byte j = 0; j < 26; ++j) {
						if (GameState.getInstance().statValues[j][4] == 3 && GameState.getInstance().statValues[j][3] == GameState.getInstance().statValues[i][3]) {
							GameState.getInstance().statValues[j][1] = 0;
						}
					}
				}
			}

			return;
		}
	}

	/**
	 * The matching slot's maxHp acts as a group key; slot.y is restored from slot.x for it and
	 * every slot sharing that key, and key 0 means no group pass.
	 */
	public void restoreSkillSlot(int skillId) {
		short key = 0;

		Sprite2 slot;
		int i;
		for (i = 0; i < GameState.getInstance().roomList.size(); ++i) {
			slot = (Sprite2)GameState.getInstance().roomList.elementAt(i);
			if (slot.id == skillId) {
				key = slot.maxHp;
				slot.y = slot.x;
				break;
			}
		}

		if (key != 0) {
			for (i = 0; i < GameState.getInstance().roomList.size(); ++i) {
				slot = (Sprite2)GameState.getInstance().roomList.elementAt(i);
				if (slot.maxHp == key) {
					slot.y = slot.x;
				}
			}
		}

	}

	/**
	 * Same grouping as restoreSkillSlot, but sets slot.y to 0.
	 */
	public void clearSkillSlot(int skillId) {
		short key = 0;

		Sprite2 slot;
		int i;
		for (i = 0; i < GameState.getInstance().roomList.size(); ++i) {
			slot = (Sprite2)GameState.getInstance().roomList.elementAt(i);
			if (slot.id == skillId) {
				key = slot.maxHp;
				slot.y = 0;
				break;
			}
		}

		if (key != 0) {
			for (i = 0; i < GameState.getInstance().roomList.size(); ++i) {
				slot = (Sprite2)GameState.getInstance().roomList.elementAt(i);
				if (slot.maxHp == key) {
					slot.y = 0;
				}
			}
		}

	}

	/**
	 * Inserts after all entries with an equal or lower category, keeping the queue sorted and
	 * stable; for example categories [1, 2, 2, 5] with a new 2 give position 3. Insertions shift
	 * positions stored in packetBuffer, so refreshTaskTargets must run again afterwards.
	 */
	public void insertTask(Item2 task) {
		if (GameState.getInstance().messageQueue == null) {
			return;
		}

		byte position = 0;
		int unused = 0;

		for (byte k = 0; k < GameState.getInstance().messageQueue.size() && ((Item2)GameState.getInstance().messageQueue.elementAt(k)).category <= task.category; ++k) {
			++position;
		}

		GameState.getInstance().messageQueue.insertElementAt(task, position);
	}

	/**
	 * Only the first player whose name matches gets the flag.
	 */
	public void setNpcFlag(String npcName, boolean flag) {
		Enumeration enumeration = GameState.getInstance().npcTable.elements();

		while(true) {
			Player player;
			do {
				if (!enumeration.hasMoreElements()) {
					return;
				}

				player = (Player)enumeration.nextElement();
			} while(!npcName.equals(player.name));

			player.needsRefresh = flag;
			return;
		}
	}

	/**
	 * Collects the queue indices of entries not labelled with the hero's name and whose category
	 * equals the hero's petState into packetBuffer, then copies progress, duration, range and
	 * power from the same-named player.
	 */
	public void refreshTaskTargets() {
		byte count = 0;
		byte[] indices = new byte[GameState.getInstance().messageQueue == null ? 0 : GameState.getInstance().messageQueue.size()];
		byte i;
		if (GameState.getInstance().messageQueue != null) {
			for (i = 0; i < GameState.getInstance().messageQueue.size(); ++i) {
				Item2 item = (Item2)GameState.getInstance().messageQueue.elementAt(i);
				if (!item.label.equals(PlayerHero.instance.name) && item.category == PlayerHero.instance.petState) {
					indices[count] = i;
					count++;
				}
			}
		}

		Item2 task;
		Enumeration enumeration;
		if (count != -1) {
			GameState.getInstance().packetBuffer = new byte[count];

			for (i = 0; i < count; ++i) {
				GameState.getInstance().packetBuffer[i] = indices[i];
			}

			for (i = 0; i < GameState.getInstance().packetBuffer.length; ++i) {
				task = (Item2)GameState.getInstance().messageQueue.elementAt(GameState.getInstance().packetBuffer[i]);
				enumeration = GameState.getInstance().npcTable.elements();

				while(enumeration.hasMoreElements()) {
					Player player = (Player)enumeration.nextElement();
					if (player.name.equals(task.label)) {
						// Zero progress hides the task.
						if (player.progress == 0) {
							task.hidden = true;
						} else {
							task.hidden = false;
						}

						task.cooldown = player.progress;
						task.duration = player.duration;
						task.range = player.range;
						task.power = player.power;
					}
				}
			}
		} else {
			GameState.getInstance().packetBuffer = null;
		}

	}

	/**
	 * Duration -1 keeps the stored duration; progress is then clamped to it unless it is -1. For
	 * example, duration 10 and progress 15 store 10.
	 */
	public void updateTaskProgress(Player player, int progress, int duration) {
		if (player != null) {
			if (GameState.getInstance().packetBuffer != null) {
				for (byte i = 0; i < GameState.getInstance().packetBuffer.length; ++i) {
					byte index = GameState.getInstance().packetBuffer[i];
					Item2 task = (Item2)GameState.getInstance().messageQueue.elementAt(index);
					if (task.label.equals(player.name) && task.category == PlayerHero.instance.petState) {
						if (progress == 0) {
							task.hidden = true;
						} else {
							task.hidden = false;
						}

						task.cooldown = progress;
						if (duration != -1) {
							task.duration = duration;
						}

						int limit = task.duration;
						if (limit != -1 && task.cooldown > limit) {
							task.cooldown = limit;
						}

						// Only the first matching task is updated and the player is marked for
						// refresh.
						player.needsRefresh = true;
						break;
					}
				}
			}
		}
	}

	/**
	 * Same pattern as updateTaskProgress for range and power: power -1 keeps the stored value, and
	 * range is clamped to power unless power is -1.
	 */
	public void updateTaskRange(Player player, int range, int power) {
		if (player != null) {
			if (GameState.getInstance().packetBuffer != null) {
				for (byte i = 0; i < GameState.getInstance().packetBuffer.length; ++i) {
					byte index = GameState.getInstance().packetBuffer[i];
					Item2 task = (Item2)GameState.getInstance().messageQueue.elementAt(index);
					if (task.label.equals(player.name) && task.category == PlayerHero.instance.petState) {
						task.range = range;
						if (power != -1) {
							task.power = power;
						}

						int limit = task.power;
						if (limit != -1 && task.range > limit) {
							task.range = limit;
						}

						player.needsRefresh = true;
						break;
					}
				}
			}
		}
	}
}
