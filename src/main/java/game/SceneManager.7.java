/*
 * Keeps the GameState entity tables and the MapView grids in step as players, NPC sprites, NPCs,
 * monsters, effects, bag items and map actors are added and removed, and draws the world view and
 * the chat lines. Add methods store each entity under its integer id and create a table when it is
 * null; addTile and addUnit also mark or count cells in grids sized gridRows by gridCols. Remove
 * methods undo those cell marks and call PlayerHero.resetPlayerState when the entity's id equals
 * GameState.tickCount under a matching weatherType code. load must run before setRgb, because it
 * allocates cellIndices. render then picks what to paint from pendingAction.
 */
package game;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// Scene manager: holds the in-game text constants and scene state, keeps the tables of
// map entities up to date and draws the scene and the chat lines.
public class SceneManager implements Drawable, GameScreen 
{
	final private String timeLabel = "决斗剩余时间";
	final private String labelUnit = "秒";
	final private String labelConfirmPair = "是否前往";
	final public String unknownText = "？";
	final private String labelLoadingMap = "正在加载地图...";
	final public String deathPromptText = "你已死亡，是否在最近的复活点重生？";
	final public String reviveText = "想要复活你，是否接收？";
	final public String chatHistoryTitle = "聊天记录";
	final public String viewLabel = "查　　看";
	final public String privateChatLabel = "私　　聊";
	final public String tradeLabel = "交　　易";
	final public String duelLabel = "决　　斗";
	final public String addFriendText = "加为好友";
	final public String teamInviteLabel = "队伍邀请";
	final private String cannotMoveText = "无法移动";
	final private String expLabel = "经验";
	final private String goldLabel = "金钱";
	final private String duelCountdownText = "秒后开始决斗";
	final private String duelEndText = "决斗结束";
	final private String battleStartLabel = "决斗开始！";
	final public String plusSign = "+";
	final public String spaceText = " ";
	public int sequenceNo;
	public byte pendingAction;
	public byte selectedSlot = -1;
	public byte[] cellIndices;
	public byte selectedIndex = 0;
	public String hintText = null;
	public short hintTimer = 0;
	public byte popupMode;
	public boolean isBusy;
	public String labelText;
	public byte targetKind;
	public byte targetStatus;
	public int anchorY;
	public int anchorX;
	public boolean duelActive;
	public int duelPlayerId;
	public int duelTimeLeft;
	public int duelCountdown;
	public int duelDuration;
	private static SceneManager instance;
	public boolean enabled = false;
	private short barWidth;
	/**
	 * Chat entries read by drawMessages, newest last; each is a Record2 whose name is drawn as
	 * text in the colour held in hp.
	 */
	private Vector messageList;
	public boolean flagCountdown;
	private int idleTimer;
	private boolean active2 = false;
	public byte state = 0;
	/**
	 * Upper bound on drawn chat lines; load replaces it with GameConfig2.lineLimit when that lies
	 * in 2..6, otherwise with 4.
	 */
	public byte maxLines = 3;
	public byte maxRows = 5;
	private short cooldownTimer;
	public byte confirmFlag;
	private SpriteAnimation flagView;
	private short[][] cellCoords;
	public byte[][] routeCache;
	private short[] cellIds;
	private String[] cellNames;
	public byte titleText;
	public byte lastCell;
	public short[] cursorPos;
	public short selectedId;
	public short tileIndex;
	private int[][] floatTexts;
	public boolean chatMode;
	public byte hasTarget;
	private int bonusTick;
	private int bonusStep;
	public boolean autoFight;
	private int autoFightTimer;
	private int autoTargetId;
	private short[] activeBuffs;
	public Hashtable imageCache;
	private byte markerCol, markerRow;
	private byte moveStep;
	private static long lastFrameTime;
	/**
	 * Number of chat lines drawn by the previous drawMessages call; it sizes that method's clip
	 * and background before the lines are counted again.
	 */
	private byte animFrame2 = 0;
	private Image iconImage;
	public byte[] badgeIndices;
	public byte[] pendingSkillIndex;
	public byte slotSide;
	public static MessageBubble activeView;
	private int elapsedMs;
	private boolean primaryEnabled = false;
	private boolean secondaryEnabled = false;
	private boolean openPanelFlag = false;
	private boolean pendingReload = false;
	private boolean refreshRequested = false;
	public static boolean active ;
	public static boolean ready ;
	public static byte[] pendingCommand;
	private int mapWidthTiles = 0;
	private int mapHeightTiles = 0;
	private int frameCount = 0;
	public byte bottomMargin;
	public short barHeight2;
	public byte listPad;
	public byte offsetX2;
	public byte baseHeight;
	public byte rowSpacing;
	public byte columnGap;
	public short panelX;
	public short panelHeight2;
	SpriteAnimation leftPanel;
	SpriteAnimation mailButton;
	SpriteAnimation sceneRenderer;
	SpriteAnimation minimapFrame;
	SpriteAnimation markerImage = null;
	public boolean isOpen = false;
	private int selectedRow = -1;
	private int dirFrame;
	SpriteAnimation[] effects;
	public SpriteAnimation[] panelFrames;
	public SpriteAnimation chatButton;
	private String touchKey = "touch";
	private int touchX;
	private int touchY;
	public int viewX;
	public int viewY;
	private int layoutLeft;
	private int layoutTop;
	private int layoutWidth;
	private int layoutHeight;
	private int layoutStep;
	private int layoutOffset;
	private int layoutRowHeight;
	private boolean layoutReady;
	public SpriteAnimation overlaySprite;
	private String levelNumKey = "playerlevelnum";
	public byte displayMode = 0;
	private byte primaryFrame = 38;
	private byte secondaryFrame = 33;
	private byte tertiaryFrame = 34;
	int counter = 0;
	private float scale;
	private Vector popupList;
	private int slideOffset = 0;
	private int slideStart = -20;
	private boolean sliding;
	private byte stepSmall = 1;
	private byte stepLarge = 2;
	private byte stepCurrent;
	private int[] textColors = {6494722, 16777215, 16763066, 16753705};
	public Vector[] messageGroups;
	private byte tabIndex = 0;
	private byte pageIndex = 0;
	private byte itemIndex = 0;
	private short tickCounter = 0;
	private static Vector sharedQueue;
	private static Vector pendingQueue;
	public static int globalCounter;

	static {
		Static.regClass(31);
		cinitclone();
	}

	/**
	 * Each new object becomes the shared instance and replaces any earlier one.
	 */
	public SceneManager() {
		instance = this;
	}
	/**
	 * Builds the object on the first call when no constructor has run yet.
	 */
	public static SceneManager getInstance() {
		if (instance == null) {
			instance = new SceneManager();
		}
		return instance;
	}
	/**
	 * Components are cut to bytes, so values above 127 come out negative: 200 is stored as -56.
	 */
	public void setRgb(int red, int green, int blue) {
		cellIndices[0] = (byte) red;
		cellIndices[1] = (byte) green;
		cellIndices[2] = (byte) blue;
	}
	public void load() {
		GameState.getInstance().sortMode = 2;
		// A third of GameConfig.hpBonus, truncated: 240 gives 80, and 100 gives 33.
		barWidth = (short) (GameConfig.hpBonus / 3);
		// Example: a lineLimit of 5 is kept, while 1 or 8 falls back to 4.
		if (GameConfig2.lineLimit >= 2 && GameConfig2.lineLimit <= 6) {
			maxLines = GameConfig2.lineLimit;
		} else {
			maxLines = 4;
		}
		// The new object is not kept here; sendMessage later reaches a TextLayout through
		// TextLayout.getInstance.
		new TextLayout();
		cellIndices = new byte[3];
		GameScreen2.getInstance().leftButtonStyle = 0;
		GameScreen2.getInstance().rightButtonStyle = 0;
		iconImage = ImageLoader.load("num9", "ingame");
		// Both marker coordinates start at -1, which is outside any grid index.
		markerCol = (byte) -1;
		markerRow = (byte) -1;
		// The pointer marker sprite is loaded only when the screen reports pointer events;
		// otherwise markerImage stays null.
		if (GameScreen2.getInstance().hasPointerEvents) {
			markerImage = ImageLoader.loadWithOffset(3, ImageLoader.loadFromSheet("mousepoint", "mousepoint"), "mousepoint",
					"mousepoint", "ingame");
		}
		refreshClock();
		pendingAction = 0;
		duelPlayerId = -1;
		loadImages();
		popupList = new Vector();
	}
	public void resetTimer() {
		idleTimer = 10000;
		active2 = true;
	}
	/**
	 * Replaces by id. An older Player with the same id goes through removeItem first, so its
	 * screen switch, hero reset and release all run before the new player is stored.
	 */
	public void addItem(Player player) {
		if (GameState.getInstance().npcTable.containsKey(new Integer(player.id))) {
			Player existing = (Player) GameState.getInstance().npcTable.get(new Integer(player.id));
			if (existing != null) {
				removeItem(existing);
			}
		}
		GameState.getInstance().npcTable.put(new Integer(player.id), player);
	}
	/**
	 * The sprite is always stored. Only one that is invisible, talkable and not yet registered
	 * gets registered, raises MapView.selectPhase and loses its cell from blockedCells through
	 * removeMonsterAt.
	 */
	public void addMonster(NpcSprite npcSprite) {
		GameState.getInstance().questTable.put(new Integer(npcSprite.id), npcSprite);
		if (!npcSprite.isVisible && npcSprite.isTalkable && !npcSprite.isRegistered) {
			npcSprite.registerNpc();
			MapView.getInstance().selectPhase++;
			removeMonsterAt(npcSprite);
		}
	}
	/**
	 * skillTable is created on first use; an entry with an id that is already present replaces the
	 * earlier one.
	 */
	public void addTrade(Npc npc) {
		if (GameState.getInstance().skillTable == null) {
			GameState.getInstance().skillTable = new Hashtable<>();
		}
		GameState.getInstance().skillTable.put(new Integer(npc.id), npc);
	}
	public void addGuild(Monster monster) {
		if (GameState.getInstance().shopTable == null) {
			GameState.getInstance().shopTable = new Hashtable<>();
		}
		GameState.getInstance().shopTable.put(new Integer(monster.id), monster);
	}
	/**
	 * The first effect after the table was cleared also allocates a fresh zoneCells grid and sets
	 * GameState.frameCounter to 0. effect.row and effect.col must lie inside gridRows by gridCols.
	 */
	public void addTile(Effect effect) {
		if (GameState.getInstance().monsterTable == null) {
			GameState.getInstance().monsterTable = new Hashtable<>();
			MapView.getInstance().zoneCells = new byte[MapView.getInstance().gridRows][MapView.getInstance().gridCols];
			GameState.getInstance();
			GameState.frameCounter = 0;
		}
		GameState.getInstance().monsterTable.put(new Integer(effect.id), effect);
		// 1 marks a highlighted cell, 2 a plain one
		MapView.getInstance().zoneCells[effect.row][effect.col] = (byte) (effect.highlighted ? 1 : 2);
	}
	/**
	 * reservedCells counts the selected bag items in each cell. An older item with the same kind
	 * and id is dropped first, and its count is taken back if it was selected, so a re-sent item
	 * is never counted twice.
	 */
	public void addUnit(BagItem bagItem) {
		if (GameState.getInstance().itemTable == null) {
			MapView.getInstance().reservedCells = new byte[MapView.getInstance().gridRows][MapView.getInstance().gridCols];
			GameState.getInstance().itemTable = new Hashtable<>();
		}
		if (GameState.getInstance().itemTable != null && !GameState.getInstance().itemTable.isEmpty()) {
			for (Enumeration enumeration = GameState.getInstance().itemTable.elements(); enumeration
					.hasMoreElements();) {
				BagItem found = (BagItem) enumeration.nextElement();
				if (bagItem.kind == found.kind && bagItem.id == found.id) {
					if (found.selected) {
						MapView.getInstance().reservedCells[found.row][found.col]--;
					}
					GameState.getInstance().itemTable.remove(new Integer(found.id));
					// The loop stops right after the removal, so at most one matching item is
					// taken out.
					break;
				}
			}
		}
		// A selected item counts toward its cell only if slotIndex is 0, or if mapTable exists and
		// has no actor under that slotIndex. Example: with slotIndex 7 and mapTable holding id 7,
		// the item is stored but not counted. With slotIndex 7 and mapTable null, it is also
		// stored but not counted.
		if (bagItem.slotIndex == 0 || GameState.getInstance().mapTable != null
				&& !GameState.getInstance().mapTable.containsKey(new Integer(bagItem.slotIndex))) {
			if (bagItem.selected) {
				MapView.getInstance().reservedCells[bagItem.row][bagItem.col]++;
			}
		}
		GameState.getInstance().itemTable.put(new Integer(bagItem.id), bagItem);
	}
	public void addBuilding(MapActor mapActor) {
		if (mapActor == null) {
			return;
		}
		GameState.getInstance().mapTable.put(new Integer(mapActor.id), mapActor);
	}
	/**
	 * Leaves the item in itemTable. For the first item that matches id, kind and row, it takes
	 * back the cell count, calls setPaused(false), and resets the hero when weatherType is 4 and
	 * tickCount equals id.
	 */
	public void removeUnit( int id, int row, byte kind) {
		if (GameState.getInstance().itemTable == null || GameState.getInstance().itemTable == null) {
			return;
		}
		if (GameState.getInstance().itemTable != null && !GameState.getInstance().itemTable.isEmpty()) {
			for (Enumeration enumeration = GameState.getInstance().itemTable.elements(); enumeration
					.hasMoreElements();) {
				BagItem found = (BagItem) enumeration.nextElement();
				if (found.row == row && kind == found.kind && id == found.id) {
					if (GameState.getInstance().weatherType == 4
							&& GameState.getInstance().tickCount == id) {
						PlayerHero.instance.resetPlayerState();
					}
					if (found.selected) {
						MapView.getInstance().reservedCells[found.row][found.col]--;
					}
					found.setPaused(false);
					break;
				}
			}
		}
	}
	/**
	 * When the player is GameState.mapLoader while a menu layer is open and ChatManager.mode is
	 * -72 or -6, screen 3 is shown before the player is dropped.
	 */
	public void removeItem(Player player) {
		if (player == null) {
			return;
		}
		if (GameState.getInstance().mapLoader != null && GameState.getInstance().mapLoader == player
				&& GameScreen2.getInstance().menuLayer != null) {
			switch (ChatManager.getInstance().mode) {
			case -72:
			case -6:
				ScreenManager.getInstance().showScreen(3);
			}
		}
		GameState.getInstance().npcTable.remove(new Integer(player.id));
		if (GameState.getInstance().weatherType == 2
				&& GameState.getInstance().tickCount == player.id) {
			PlayerHero.instance.resetPlayerState();
		}
		// release runs last, after the table no longer holds the player.
		player.release();
	}
	public void removeBuilding(MapActor mapActor) {
		if (mapActor == null) {
			return;
		}
		// onReset runs before the hero check and before the table removal.
		mapActor.onReset();
		if (GameState.getInstance().weatherType == 3
				&& GameState.getInstance().tickCount == mapActor.id) {
			PlayerHero.instance.resetPlayerState();
		}
		GameState.getInstance().mapTable.remove(new Integer(mapActor.id));
	}
	/**
	 * A registered sprite lowers selectPhase (never below 0) and gives up its imageTable entry; an
	 * emptied imageTable becomes null. It then stops before blockedCells, so only unregistered
	 * sprites lose their cell there.
	 */
	public void removeMonster(NpcSprite npcSprite) {
		if (npcSprite == null) {
			return;
		}
		if (GameState.getInstance().weatherType == 1
				&& GameState.getInstance().tickCount == npcSprite.id) {
			PlayerHero.instance.resetPlayerState();
		}
		if (npcSprite.isRegistered && MapView.getInstance().selectPhase > 0) {
			MapView.getInstance().selectPhase--;
			if (GameState.getInstance().imageTable != null && GameState.getInstance().imageTable.containsKey(new Integer(npcSprite.id))) {
				GameState.getInstance().imageTable.remove(new Integer(npcSprite.id));
				if (GameState.getInstance().imageTable.isEmpty()) {
					GameState.getInstance().imageTable = null;
				}
			}
		}
		GameState.getInstance().questTable.remove(new Integer(npcSprite.id));
		if (MapView.getInstance().blockedCells == null) {
			return;
		}
		if (npcSprite.isRegistered) {
			return;
		}
		// With a single entry left, the array becomes null without its cell being compared to the
		// sprite's.
		if (MapView.getInstance().blockedCells.length == 1) {
			MapView.getInstance().blockedCells = (byte[][]) null;
			return;
		}
		int foundIndex = -1;
		for (int index = 0; index < MapView.getInstance().blockedCells.length; index++) {
			if (MapView.getInstance().blockedCells[index][0] == npcSprite.row
					&& MapView.getInstance().blockedCells[index][1] == npcSprite.col) {
				foundIndex = index;
				break;
			}
		}
		if (foundIndex == -1) {
			return;
		}
		// Shrinks the array by one row around the match. Example: length 4 with foundIndex 1
		// copies row 0, then rows 2..3 into positions 1..2.
		byte[][] oldRoutes = MapView.getInstance().blockedCells;
		MapView.getInstance().blockedCells = new byte[oldRoutes.length - 1][2];
		if (foundIndex != 0) {
			System.arraycopy(oldRoutes, 0, MapView.getInstance().blockedCells, 0, foundIndex);
		}
		if (foundIndex != oldRoutes.length - 1) {
			System.arraycopy(oldRoutes, foundIndex + 1, MapView.getInstance().blockedCells, foundIndex,
					oldRoutes.length - foundIndex - 1);
		}
	}
	/**
	 * Clears the first effect that matches id and row: its zoneCells entry goes back to 0, it is
	 * disposed, and it leaves the table. With weatherType 5 and tickCount equal to id, a
	 * ChatManager of type 1 first switches to the screen held in targetValue, and then the hero is
	 * reset.
	 */
	public void removeTile(int id, byte row) {
		if (GameState.getInstance().monsterTable == null) {
			return;
		}
		if (GameState.getInstance().monsterTable != null && !GameState.getInstance().monsterTable.isEmpty()) {
			for (Enumeration enumeration = GameState.getInstance().monsterTable.elements(); enumeration
					.hasMoreElements();) {
				Effect effect = (Effect) enumeration.nextElement();
				if (effect.row == row && id == effect.id) {
					if (GameState.getInstance().weatherType == 5
							&& GameState.getInstance().tickCount == id) {
						if (ChatManager.getInstance().getType() == 1) {
							ScreenManager.getInstance().showScreen(
									(int) ChatManager.getInstance().targetValue);
						}
						PlayerHero.instance.resetPlayerState();
					}
					MapView.getInstance().zoneCells[effect.row][effect.col] = 0;
					effect.dispose();
					GameState.getInstance().monsterTable.remove(new Integer(effect.id));
					break;
				}
			}
		}
		// This runs whether or not a match was found, so an empty table always ends as null and
		// addTile rebuilds zoneCells next time.
		if (GameState.getInstance().monsterTable.isEmpty()) {
			GameState.getInstance().monsterTable = null;
		}
	}
	/**
	 * Same blockedCells shrink as the tail of removeMonster, but it leaves questTable, selectPhase
	 * and imageTable alone; addMonster uses it right after it registers a sprite.
	 */
	public void removeMonsterAt(NpcSprite npcSprite) {
		if (GameState.getInstance().weatherType == 1
				&& GameState.getInstance().tickCount == npcSprite.id) {
			PlayerHero.instance.resetPlayerState();
		}
		if (MapView.getInstance().blockedCells == null) {
			return;
		}
		if (MapView.getInstance().blockedCells.length == 1) {
			MapView.getInstance().blockedCells = (byte[][]) null;
			return;
		}
		int foundIndex = -1;
		for (int index = 0; index < MapView.getInstance().blockedCells.length; index++) {
			if (MapView.getInstance().blockedCells[index][0] == npcSprite.row
					&& MapView.getInstance().blockedCells[index][1] == npcSprite.col) {
				foundIndex = index;
				break;
			}
		}
		if (foundIndex == -1) {
			return;
		}
		byte[][] oldRoutes = MapView.getInstance().blockedCells;
		MapView.getInstance().blockedCells = new byte[oldRoutes.length - 1][2];
		if (foundIndex != 0) {
			System.arraycopy(oldRoutes, 0, MapView.getInstance().blockedCells, 0, foundIndex);
		}
		if (foundIndex != oldRoutes.length - 1) {
			System.arraycopy(oldRoutes, foundIndex + 1, MapView.getInstance().blockedCells, foundIndex,
					oldRoutes.length - foundIndex - 1);
		}
	}
	/**
	 * Hands the line to TextLayout. While a menu layer is open and ChatManager reports type 42,
	 * the chat view also switches to this message type.
	 */
	public void sendMessage(String message, int channel, byte type, String sender, String target, int flag) {
		TextLayout.getInstance().addMessage(message, channel, type, sender, target, flag);
		if (GameScreen2.getInstance().menuLayer != null
				&& ChatManager.getInstance().getType() == 42) {
			ChatManager.getInstance().applyMode(type);
		}
	}
	// Draws the latest chat lines upwards from the bottom of the screen
	private void drawMessages(Graphics graphics) {
		byte count = (byte) messageList.size();
		// Example: with a previous count of 7 and maxLines 4, the count becomes 4. With fontHeight
		// 16 and expBonus 300, the clip then starts at y 236 and is 80 pixels tall.
		animFrame2 = animFrame2 <= maxLines ? animFrame2 : maxLines;
		graphics.setClip(0, GameConfig.expBonus - animFrame2 * GameConfig.fontHeight, GameConfig.hpBonus, animFrame2
				* GameConfig.fontHeight + GameConfig.fontHeight);
		// The tiled background is painted only while flagCountdown is false; otherwise the lines
		// are drawn over whatever is already there.
		if (!flagCountdown) {
			for (byte i = 0; i < animFrame2 + 1; i++) {
				GraphicsUtil.fillTiled(graphics, (byte) 3, 0, GameConfig.expBonus - (i + 1)
						* GameConfig.fontHeight, GameConfig.hpBonus, GameConfig.fontHeight);
			}
		}
		animFrame2 = 0;
		graphics.setColor(0);
		// Walks from the newest entry back. Each line is drawn one fontHeight higher, with its top
		// left at expBonus minus count times fontHeight. The break comes only after the line that
		// makes the count exceed maxLines is drawn. Example: maxLines 3 with 10 entries draws
		// indexes 9 to 6, and the count ends at 4.
		for (byte i = (byte) (count - 1); i >= 0; i--) {
			animFrame2++;
			Record2 record = (Record2) messageList.elementAt(i);
			graphics.setColor(record.hp);
			graphics.drawString(record.name, 0, GameConfig.expBonus - animFrame2
					* GameConfig.fontHeight, 0);
			if (animFrame2 > maxLines) {
				break;
			}
		}
		GameScreen2.getInstance().clearScreen();
		if (animFrame2 > maxLines) {
			return;
		}
	}
	/**
	 * pendingAction 0 paints only the world. 1 also paints the target and the team icons. Any
	 * other value paints nothing here.
	 */
	public void render(Graphics graphics) {
		switch (pendingAction) {
		case 0:
			paintWorld(graphics);
			break;
		case 1:
			paintWorld(graphics);
			drawTarget(graphics);
			if (pendingAction == 1) {
				drawTeamIcons(graphics);
			}
		}
		if (!GameState.getInstance().isTrading) {
		}
	}
}
