/*
 * Holds one shared scene state object that keeps the game's entity registries in `GameState` and
 * the grids in `WorldMap` in step, and draws the in-game scene. Each add method stores an entity
 * in a `Hashtable` keyed by its id, creating the table on first use, and some also mark or clear
 * cells in `wallCells`, `zoneCells` or `blockedCells` or change `WorldMap.stage`. Each remove
 * method undoes its add method and resets `BattlePlayer` when the removed entity is the current
 * target, meaning `GameState.quality` matches that entity kind's code (1 to 5) and `lineCount`
 * matches its id. `enter()` must run before the methods that use `cursorPos`, and `draw()` picks
 * what to paint from `mode`.
 */
package game;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class SceneManager implements PanelLayout, GameScreen {

    private final String timeLabel = "决斗剩余时间";                 // 决斗剩余时间
    private final String labelUnitA = "秒";                 // 秒
    private final String goPromptText = "是否前往";                // 是否前往
    public final String pagePrompt= "？";               // ？
    private final String labelLoading = "正在加载地图...";               // 正在加载地图...
    public final String deathPromptText = "你已死亡，是否在最近的复活点重生？";                // 你已死亡，是否在最近的复活点重生？
    public final String confirmPromptText = "想要复活你，是否接收？";                // 想要复活你，是否接收？
    public final String chatHistoryLabel = "聊天记录";               // 聊天记录
    public final String viewLabel = "查　　看";                // 查　　看
    public final String privateChatLabel = "私　　聊";               // 私　　聊
    public final String tradeLabel = "交　　易";               // 交　　易
    public final String duelLabel = "决　　斗";               // 决　　斗
    public final String addFriendLabel = "加为好友";               // 加为好友
    public final String teamInviteLabel = "队伍邀请";               // 队伍邀请
    private final String cannotMoveText = "无法移动";              // 无法移动
    private final String expLabel = "经验";                // 经验
    private final String goldLabel = "金钱";                // 金钱
    private final String duelStartCountdownText = "秒后开始决斗";              // 秒后开始决斗
    private final String duelEndText = "决斗结束";               // 决斗结束
    private final String duelStartText = "决斗开始！";              // 决斗开始！
    public final String plusSign = "+";                  // +
    public final String spaceText = " ";                  // 空格 " "
    public int pendingCount;
    public byte mode;
    /**
     * Starts at -1 before any cursor choice is made.
     */
    public byte cursorIndex = -1;
    /**
     * Allocated with three slots in `enter()`, so `setRgb` throws until `enter()` has run once.
     */
    public byte[] cursorPos;
    public byte lastKey = 0;
    public String hoverName = null;
    public short hintTimer = 0;
    public byte mode2;
    public boolean active;
    public String title;
    public byte pendingSide;
    public byte rowIndex;
    public int attackCount;
    public int scrollY;
    public boolean duelStarted;
    public int duelTargetId;
    public int duelTimeLeft;
    public int duelCountdown;
    public int cursor;
    /**
     * Overwritten by every constructor call, so `getInstance()` returns the most recently built
     * object, not only the lazily created one.
     */
    private static SceneManager instance;
    public boolean active2 = false;

    private short barWidth;
    private Vector chatLines;
    public boolean chatLogHidden;

    private int countdownTicks;
    private boolean countdownRunning = false;


    public byte state = 0;
    /**
     * Replaced in `enter()` by the configured line count when that count is 2 to 6, otherwise by
     * 4; `drawChatLog` also uses it to cap its line count.
     */
    public byte visibleLines = 3;
    public byte maxLines = 5;
    private short cooldown;

    public byte mapType;

    private Sprite flagAnimation;
    private short[][] areaPoints;
    public byte[][] routeTiles;
    private short[] pointIds;
    private String[] pointNames;
    public byte effectIndex;
    public byte lastIndex2;
    public short[] selectedPosition;
    public short selectedId;
    public short targetSlot;
    private int[][] expPopups;
    public boolean chatOpen;

    public byte encounterRate;
    private int summonTimer;
    private int selectedMonster;

    public boolean autoSpawnEnabled;
    private int spawnTimer;
    private int selectedTarget;


    private short[] activeStates;
    public Hashtable imageCache;

    private byte targetMapX;
    private byte flashState;
    private byte flashTimer;
    private static long frameCounter2 = 0;

    /**
     * Number of chat lines drawn in the previous frame; `drawChatLog` caps it to `visibleLines` to
     * size the clip area before it recounts.
     */
    private byte layoutHeight = 0;


    private Image iconImage;
    public byte[] starCodes;
    public byte[] rankCodes;
    public byte currentSide;

    public static MessageBox effectPlayer;
    private int frameTimer;

    private boolean nearbyEnabled = false;
    private boolean prevSelect = false;

    private boolean meleeEnabled = false;
    private boolean pendingClose = false;
    private boolean tick1000 = false;
    public static boolean commandPending;
    public static boolean debugFlagB;
    public static byte[] pendingArgs;
    private int mapTilesW = 0;
    private int mapTilesH = 0;
    private int tick = 0;

    public byte layoutA;
    public short hpValue;
    public byte layoutC;
    public byte columnCount;
    public byte iconIndexA;
    public byte iconIndexB;
    public byte layoutE;
    public short layoutX;
    public short layoutY;
    Sprite hpBarSprite;
    Sprite newMailIcon;
    Sprite mpBarSprite;
    Sprite levelFrame;
    Sprite mousePointer = null;

    public boolean dirty = false;
    private int hoverIndex = -1;
    private int arrowDirection;
    Sprite[] radarIcons;
    public Sprite[] barSprites;

    public Sprite statusSprites;

    private String touchKey = "touch";
    private int hotspotX1;
    private int hotspotY1;
    public int centerX3;
    public int centerY2;
    private int hotspotX2;
    private int hotspotX3;
    private int hotspotX4;
    private int bottomY2;
    private int hotspotX5;
    private int hotspotY3;
    private int lastIndex;
    private boolean panelHidden;
    public Sprite numberRenderer;

    private String levelKey = "playerlevelnum";
    public byte hotspotIndex = 0;
    private byte cellWidth = 38, cellHeight = 33;
    private byte barY = 34;
    int boardOffset = 0;
    private float slope;
    private Vector pendingList;
    private int toastX = 0;
    private int offsetY = -20;
    private boolean showExtraLayer;
    private byte alignLeft = 1, alignRight = 2;
    private byte frameCounter;
    private int[] colorPalette = {6494722, 16777215, 16763066, 16753705};
    public Vector[] actionQueue;
    private byte hours = 0, minutes = 0, seconds = 0;
    private short millisAccumulator = 0;

    private static Vector fighterList;
    private static Vector attackList;
    public static int currentTarget;

    static {
        Static.regClass(31);
        cinitclone();
    }

    /**
     * Any direct construction becomes the shared instance, replacing the one `getInstance()` may
     * have created.
     */
    public SceneManager() {
        instance = this;
    }

    /**
     * Creates the instance lazily on first call; later calls return whatever object was built
     * last.
     */
    public static SceneManager getInstance() {
        if (instance == null) {
            instance = new SceneManager();
        }
        return instance;
    }

    /**
     * Casts each argument to a byte before storing it in `cursorPos`, so values outside -128..127
     * wrap; for example, 200 is stored as -56.
     */
    public void setRgb(int firstIndex, int lastIndex, int color) {
        cursorPos[0] = (byte) firstIndex;
        cursorPos[1] = (byte) lastIndex;
        cursorPos[2] = (byte) color;
    }

    /**
     * Resets per-scene layout and UI state; it is called on entry, before drawing or any use of
     * `cursorPos`.
     */
    public void enter() {

        GameState.getInstance().stepX = 2;
        // Example: with `armorMax` 240, the bar width is 80.
        barWidth = (short) (GameConfig.armorMax / 3);
        // A configured value of 7 or 1 falls outside the range, so 4 lines are shown.
        if (Config.visibleLineCount >= 2 && Config.visibleLineCount <= 6) {
            visibleLines = (byte) Config.visibleLineCount;
        } else {
            visibleLines = 4;
        }

        // Constructed only for its side effects; the reference is not kept.
        new MessageLayout();

        cursorPos = new byte[3];
        GameScreen2.getInstance().selectedIndex = 0;
        GameScreen2.getInstance().rightSoftState = 0;
        this.iconImage = SpriteFactory.loadImage("num9","ingame");
        // -1 marks that no map target or flash is active yet.
        targetMapX = -1;
        flashState = -1;
        if (GameScreen2.getInstance().hasPointer) {
            // The pointer sprite is loaded only on devices that report pointer input.
            mousePointer = SpriteFactory.loadSprite(3, SpriteFactory.resolvePath("mousepoint","mousepoint"), "mousepoint", "mousepoint","ingame");
        }

        updateClock();
        mode = 0;
        // -1 means no duel opponent is set.
        duelTargetId = -1;
        initSprites();
        // A new list is made on each entry, so any pending items from an earlier scene are
        // dropped.
        pendingList = new Vector();
    }

    public void resetCountdown() {
        // Loads a countdown of 10000 ticks and marks it as running.
        countdownTicks = 10000;
        countdownRunning = true;
    }

    /**
     * Keeps one avatar per `unitId`: an existing avatar with the same id goes through
     * `removeFighter` first, which may reset the battle target or change scene, before the new one
     * is stored.
     */
    public void addFighter(Avatar cg1) {
        if (GameState.getInstance().paletteCache.containsKey(new Integer(cg1.unitId))) {
            Avatar cg2 = (Avatar) GameState.getInstance().paletteCache.get(new Integer(cg1.unitId));
            if (cg2 != null) {
                removeFighter(cg2);
            }
        }
        GameState.getInstance().paletteCache.put(new Integer(cg1.unitId), cg1);
    }

    /**
     * Always stores the NPC. Only an NPC that is not visible, is interactive and is not yet
     * registered gets registered; this also raises `stage` and drops its tile from `blockedCells`
     * through `clearPlayerBlock`.
     */
    public void addPlayerEntry(Npc ar1) {
        GameState.getInstance().spriteCache.put(new Integer(ar1.npcId), ar1);
        if (!ar1.visible && ar1.interactive && !ar1.registered) {
            ar1.register();
            WorldMap.getInstance().stage++;
            clearPlayerBlock(ar1);
        }

    }

    /**
     * The table is created on first use; a later entry with the same `npcId` replaces the earlier
     * one.
     */
    public void addCaptureEntry(NpcSprite cl1) {
        if (GameState.getInstance().textCache == null) {
            GameState.getInstance().textCache = new Hashtable();
        }
        GameState.getInstance().textCache.put(new Integer(cl1.npcId), cl1);
    }

    /**
     * Same lazy creation as above, keyed by `itemId`, so a duplicate id replaces the earlier
     * entry.
     */
    public void addTradeEntry(ItemSprite ci1) {
        if (GameState.getInstance().animCache == null) {
            GameState.getInstance().animCache = new Hashtable();
        }
        GameState.getInstance().animCache.put(new Integer(ci1.itemId), ci1);
    }

    /**
     * The first mission also allocates `wallCells` at the map's rows × cols and resets
     * `tickCounter`. Each mission marks its tile 1 when passable, otherwise 2. `removeTileEntry`
     * clears the tile back to 0.
     */
    public void addTileEntry(Mission cs1) {
        if (GameState.getInstance().soundCache == null) {
            GameState.getInstance().soundCache = new Hashtable();
            WorldMap.getInstance().wallCells = new byte[WorldMap.getInstance().rows][WorldMap.getInstance().cols];
            GameState.getInstance();
            GameState.tickCounter = 0;
        }
        GameState.getInstance().soundCache.put(new Integer(cs1.missionId), cs1);
        // Tile row and column must fall inside the grid allocated when the table was created.
        WorldMap.getInstance().wallCells[cs1.tileRow][cs1.tileCol] = (byte) (cs1.passable ? 1 : 2);
    }

    /**
     * The first item allocates the `zoneCells` count grid. A selected item adds one to its tile's
     * count, and removing it subtracts one, so the counts track selected items per tile.
     */
    public void addItemEntry(InventoryItem cu1) {
        if (GameState.getInstance().imageCache == null) {
            WorldMap.getInstance().zoneCells = new byte[WorldMap.getInstance().rows][WorldMap.getInstance().cols];
            GameState.getInstance().imageCache = new Hashtable();
        }
        // 移除同类同编号的旧条目
        if (GameState.getInstance().imageCache != null && !GameState.getInstance().imageCache.isEmpty()) {
            // At most one old entry can share a key here, so the loop stops after the first match
            // with the same kind and id, and its tile count is dropped if it was selected.
            Enumeration en1 = GameState.getInstance().imageCache.elements();
            while (en1.hasMoreElements()) {
                InventoryItem cu2 = (InventoryItem) en1.nextElement();
                if (cu1.slotKind == cu2.slotKind && cu1.itemId == cu2.itemId) {
                    if (cu2.selected) {
                        WorldMap.getInstance().zoneCells[cu2.tileRow][cu2.tileCol]--;
                    }
                    GameState.getInstance().imageCache.remove(new Integer(cu2.itemId));
                    break;
                }
            }
        }
        // `&&` binds tighter than `||`. The count is raised when `slotIndex` is 0, or when
        // `stringTable` exists and has no actor with that id. With a nonzero slot and a null
        // `stringTable`, nothing is counted.
        if (cu1.slotIndex == 0 || GameState.getInstance().stringTable != null && !GameState.getInstance().stringTable.containsKey(new Integer(cu1.slotIndex))) {
            if (cu1.selected) {
                WorldMap.getInstance().zoneCells[cu1.tileRow][cu1.tileCol]++;
            }
        }

        GameState.getInstance().imageCache.put(new Integer(cu1.itemId), cu1);
    }

    /**
     * Null is ignored. `stringTable` is not created here, so it must already exist.
     */
    public void addNpcEntry(MapActor bz1) {
        if (bz1 == null) {
            return;
        }

        GameState.getInstance().stringTable.put(new Integer(bz1.actorId), bz1);
    }

    /**
     * The match needs tile row, kind and id together; quality code 4 ties this item to the battle
     * target. The matched item is hidden and its tile count dropped, but the entry stays in
     * `imageCache`.
     */
    public void removeItemEntry(int itemId, int tileRow, byte slotKind) {
        if (GameState.getInstance().imageCache == null) {
            return;
        }
        if (GameState.getInstance().imageCache == null || GameState.getInstance().imageCache.isEmpty()) {
            return;
        }
        Enumeration en1 = GameState.getInstance().imageCache.elements();
        while (en1.hasMoreElements()) {
            InventoryItem cu1 = (InventoryItem) en1.nextElement();
            if (cu1.tileRow == tileRow && slotKind == cu1.slotKind && itemId == cu1.itemId) {
                if (GameState.getInstance().quality == 4 && GameState.getInstance().lineCount == itemId) {
                    BattlePlayer.instance.resetState();
                }

                if (cu1.selected) {
                    WorldMap.getInstance().zoneCells[cu1.tileRow][cu1.tileCol]--;
                }
                cu1.setVisible(false);
                break;
            }
        }
    }

    /**
     * When this avatar is the one held in `GameState.sceneManager`, the map panel is open and the
     * battle menu is in state -72 or -6, the scene switches to 3 before removal. Quality code 2
     * ties avatars to the battle target.
     */
    public void removeFighter(Avatar cg1) {
        if (cg1 == null) {
            return;
        }
        if (GameState.getInstance().sceneManager != null && GameState.getInstance().sceneManager == cg1 && GameScreen2.getInstance().mapPanel != null) {
            switch (BattleUi.getInstance().menuState) {
                case -72:
                case -6:
                    ScreenSwitcher.getInstance().changeScene(3);
            }
        }
        GameState.getInstance().paletteCache.remove(new Integer(cg1.unitId));
        // Matching uses `lineCount` as the target id for this kind, so only the current target
        // triggers a reset.
        if (GameState.getInstance().quality == 2 && GameState.getInstance().lineCount == cg1.unitId) {
            BattlePlayer.instance.resetState();
        }
        cg1.clearState();
    }

    /**
     * The actor is reset before the target check; quality code 3 ties map actors to the battle
     * target.
     */
    public void removeNpcEntry(MapActor bz1) {
        if (bz1 == null) {
            return;
        }
        bz1.reset();
        if (GameState.getInstance().quality == 3 && GameState.getInstance().lineCount == bz1.actorId) {
            BattlePlayer.instance.resetState();
        }
        GameState.getInstance().stringTable.remove(new Integer(bz1.actorId));
    }

    /**
     * Quality code 1 ties NPCs to the battle target. A registered NPC lowers `stage`, which never
     * goes below zero here, and leaves `itemTable`, which becomes null once empty. Only
     * unregistered NPCs then have their tile removed from `blockedCells`.
     */
    public void removePlayerEntry(Npc ar1) {
        if (ar1 == null) {
            return;
        }
        if (GameState.getInstance().quality == 1 && GameState.getInstance().lineCount == ar1.npcId) {
            BattlePlayer.instance.resetState();
        }
        if (ar1.registered && WorldMap.getInstance().stage > 0) {
            WorldMap.getInstance().stage--;
            if (GameState.getInstance().itemTable != null && GameState.getInstance().itemTable.containsKey(new Integer(ar1.npcId))) {
                GameState.getInstance().itemTable.remove(new Integer(ar1.npcId));
                if (GameState.getInstance().itemTable.isEmpty()) {
                    GameState.getInstance().itemTable = null;
                }

            }
        }
        GameState.getInstance().spriteCache.remove(new Integer(ar1.npcId));
        // Registered NPCs return here, so their tile is never looked up in `blockedCells`.
        if (WorldMap.getInstance().blockedCells == null || ar1.registered) {
            return;
        }

        if (WorldMap.getInstance().blockedCells.length == 1) {
            WorldMap.getInstance().blockedCells = (byte[][]) null;
            return;
        }
        int cnt = -1;

        for (int i = 0; i < WorldMap.getInstance().blockedCells.length; i++) {
            if (WorldMap.getInstance().blockedCells[i][0] == ar1.tileRow && WorldMap.getInstance().blockedCells[i][1] == ar1.tileCol) {
                cnt = i;
                break;
            }
        }
        if (cnt == -1) {
            return;
        }

        // 从阻挡格列表中删去该格
        byte arrayData[][] = WorldMap.getInstance().blockedCells;
        // Rebuilds the list without row `cnt`. Example: with 4 entries and `cnt` 1, entry 0 is
        // copied first, then entries 2 and 3 move down to slots 1 and 2, giving 3 rows.
        WorldMap.getInstance().blockedCells = new byte[arrayData.length - 1][2];
        if (cnt != 0) {
            System.arraycopy(arrayData, 0, WorldMap.getInstance().blockedCells, 0, cnt);
        }
        if (cnt != arrayData.length - 1) {
            System.arraycopy(arrayData, cnt + 1, WorldMap.getInstance().blockedCells, cnt, (arrayData.length - cnt) - 1);
        }

    }

    /**
     * Quality code 5 ties missions to the battle target. When the battle UI reports code 1, the
     * scene changes to its selected value before the reset.
     */
    public void removeTileEntry(int missionId, byte tileRow) {
        if (GameState.getInstance().soundCache == null) {
            return;
        }
        if (GameState.getInstance().soundCache != null && !GameState.getInstance().soundCache.isEmpty()) {
            Enumeration en1 = GameState.getInstance().soundCache.elements();
            while (en1.hasMoreElements()) {
                Mission cs1 = (Mission) en1.nextElement();
                if (cs1.tileRow == tileRow && missionId == cs1.missionId) {
                    if (GameState.getInstance().quality == 5 && GameState.getInstance().lineCount == missionId) {
                        if (BattleUi.getInstance().getCode() == 1) {
                            ScreenSwitcher.getInstance().changeScene((int) BattleUi.getInstance().selectedValue);
                        }
                        BattlePlayer.instance.resetState();
                    }

                    // Clears the wall mark set by `addTileEntry` and disposes the mission before
                    // dropping it from the table.
                    WorldMap.getInstance().wallCells[cs1.tileRow][cs1.tileCol] = 0;
                    cs1.dispose();
                    GameState.getInstance().soundCache.remove(new Integer(cs1.missionId));
                    break;
                }
            }
        }
        // An emptied table is set to null, so the next `addTileEntry` allocates a fresh
        // `wallCells` grid and resets `tickCounter` again.
        if (GameState.getInstance().soundCache.isEmpty()) {
            GameState.getInstance().soundCache = null;
        }
    }

    /**
     * Drops this NPC's tile from `blockedCells` without the registration check used in
     * `removePlayerEntry`, and resets the battle target when quality code 1 matches.
     */
    public void clearPlayerBlock(Npc ar1) {
        if (GameState.getInstance().quality == 1 && GameState.getInstance().lineCount == ar1.npcId) {
            BattlePlayer.instance.resetState();
        }

        // A null list means no blocked cells remain, so there is nothing to drop.
        if (WorldMap.getInstance().blockedCells == null) {
            return;
        }
        if (WorldMap.getInstance().blockedCells.length == 1) {
            WorldMap.getInstance().blockedCells = (byte[][]) null;
            return;
        }
        int cnt = -1;

        for (int i = 0; i < WorldMap.getInstance().blockedCells.length; i++) {
            if (WorldMap.getInstance().blockedCells[i][0] == ar1.tileRow && WorldMap.getInstance().blockedCells[i][1] == ar1.tileCol) {
                cnt = i;
                break;
            }
        }
        if (cnt == -1) {
            return;
        }

        // Same one-row removal as in `removePlayerEntry`: the rows before `cnt` are kept, and the
        // rows after it shift down by one.
        byte arrayData[][] = WorldMap.getInstance().blockedCells;
        WorldMap.getInstance().blockedCells = new byte[arrayData.length - 1][2];
        if (cnt != 0) {
            System.arraycopy(arrayData, 0, WorldMap.getInstance().blockedCells, 0, cnt);
        }
        if (cnt != arrayData.length - 1) {
            System.arraycopy(arrayData, cnt + 1, WorldMap.getInstance().blockedCells, cnt, (arrayData.length - cnt) - 1);
        }
    }

    /**
     * Every message goes to the message layout. Only when the map panel is open and the battle UI
     * code is 0x2A (42) is `note` also passed to `applyCode`.
     */
    public void sendChatMessage(String s, int rgb, byte note, String cleanName, String songList, int code) {
        MessageLayout.getInstance().addEntry(s, rgb, note, cleanName, songList, code);
        if (GameScreen2.getInstance().mapPanel == null) {
            return;
        }
        if (BattleUi.getInstance().getCode() == 0x2A) {
            BattleUi.getInstance().applyCode(note);
        }
    }

    /**
     * Paints chat lines upward from the bottom edge at `ringMax`, newest first.
     */
    private void drawChatLog(Graphics graphics) {
        byte chatRecoderSize = (byte) this.chatLines.size();
        this.layoutHeight = this.layoutHeight <= this.visibleLines ? this.layoutHeight : this.visibleLines;
        // The clip covers the previous frame's line count plus one extra font row. Example: with
        // `ringMax` 320, `fontHeight` 16 and 3 lines, the clip starts at y 272 and is 64 pixels
        // high.
        graphics.setClip(0, GameConfig.ringMax - this.layoutHeight * GameConfig.fontHeight, GameConfig.armorMax, this.layoutHeight * GameConfig.fontHeight + GameConfig.fontHeight);

        if (!this.chatLogHidden) {
            for (byte i = 0; i < this.layoutHeight + 1; i++) {
                // One backdrop row is drawn per line, plus one more, each one font row higher than
                // the last.
                Draw.drawBackdrop(graphics, (byte) 3, 0, GameConfig.ringMax - ((i + 1) * GameConfig.fontHeight), GameConfig.armorMax, GameConfig.fontHeight);
            }
        }
        // Reset so the loop below can recount how many lines it actually draws.
        this.layoutHeight = 0;
        graphics.setColor(0);
        // 从最新一条向上绘制
        byte byte1 = (byte) (chatRecoderSize - 1);
        // Each step draws one line one font row higher, then stops after drawing `visibleLines` +
        // 1 lines. With `visibleLines` 3 and ten messages, four lines are drawn, and the count of
        // 4 is capped back to 3 in the next frame. An empty list draws nothing and leaves the
        // count at 0.
        while (byte1 >= 0) {
            this.layoutHeight++;
            Rank chatMessage = (Rank) this.chatLines.elementAt(byte1);

            graphics.setColor(chatMessage.color);
            graphics.drawString(chatMessage.text, 0, GameConfig.ringMax - (this.layoutHeight * GameConfig.fontHeight), 0);
            if (this.layoutHeight <= this.visibleLines) {
                byte1--;
                continue;
            }
            break;
        }
        GameScreen2.getInstance().clearScreen();
        if (this.layoutHeight > this.visibleLines) {
            return;
        }

    }

    /**
     * Mode 0 paints the world only. Mode 1 adds the target and map icons on top of the world. Any
     * other mode paints nothing here.
     */
    public void draw(Graphics graphics) {
        switch (this.mode) {
            default:
                break;
            case 0:
                drawWorld(graphics);
                break;
            case 1:
                drawWorld(graphics);
                drawTarget(graphics);
                if (this.mode == 1) {
                    this.drawMapIcons(graphics);
                }
                break;
        }
        if (!GameState.getInstance().isMuted) {

        }
    }
}
