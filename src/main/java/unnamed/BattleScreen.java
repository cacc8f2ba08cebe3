/*
 * Drives the field and battle scene as a lazily created singleton. update advances each entity
 * table in GameState, feeds the entities into two ranked target lists and applies any
 * target-cycling request. paint draws the map row by row, then the slot bar, HUD, party rows,
 * minimap and floating texts. Keys go through handleInput and taps through handleTouch, ending in
 * slot use, movement steps, the map browser of autoMode 1, or dialogs gated by requestDialog. The
 * add and remove methods keep GameState's tables and GameMap's grids in step and drop the target
 * when its entity leaves. init must run first, since it allocates softKeys, the sprites and
 * floatingTexts.
 */
package unnamed;
import java.util.Date;
import java.util.Calendar;
import java.util.Random;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class BattleScreen implements LayoutConstants, GameScene {
    /**
     * Message texts for duels, dialogs and notices. update and handleEvent also spell several of
     * the same escapes inline instead of reading these fields, so a text changed here must be
     * changed there as well.
     */
    private final String duelTimeLeftText = "\u51b3\u6597\u5269\u4f59\u65f6\u95f4";
    private final String secondsText = "\u79d2";
    private final String goToPromptText = "\u662f\u5426\u524d\u5f80";
    public final String placeholderText = "\uff1f";
    private final String loadingMapText = "\u6b63\u5728\u52a0\u8f7d\u5730\u56fe...";
    public final String deadNotice = "\u4f60\u5df2\u6b7b\u4ea1\uff0c\u662f\u5426\u5728\u6700\u8fd1\u7684\u590d\u6d3b\u70b9\u91cd\u751f\uff1f";
    public final String reviveOfferText = "\u60f3\u8981\u590d\u6d3b\u4f60\uff0c\u662f\u5426\u63a5\u6536\uff1f";
    public final String chatLogText = "\u804a\u5929\u8bb0\u5f55";
    public final String viewText = "\u67e5\u3000\u3000\u770b";
    public final String privateChatText = "\u79c1\u3000\u3000\u804a";
    public final String tradeText = "\u4ea4\u3000\u3000\u6613";
    public final String duelText = "\u51b3\u3000\u3000\u6597";
    public final String addFriendText = "\u52a0\u4e3a\u597d\u53cb";
    public final String teamInviteText = "\u961f\u4f0d\u9080\u8bf7";
    private final String cannotMoveText = "\u65e0\u6cd5\u79fb\u52a8";
    private final String expText = "\u7ecf\u9a8c";
    private final String moneyText = "\u91d1\u94b1";
    private final String duelStartsInText = "\u79d2\u540e\u5f00\u59cb\u51b3\u6597";
    private final String duelEndText = "\u51b3\u6597\u7ed3\u675f";
    private final String duelStartText = "\u51b3\u6597\u5f00\u59cb\uff01";
    public final String plusText = "+";
    public final String spaceText = " ";
    /**
     * Session id that isCurrentMap compares together with the target id. handlePacket zeroes it
     * for every record whose count is not one of its two listed values.
     */
    public int currentSessionId;
    /**
     * 0 is the field view and 1 the area or world map browser. paint, handleInput and handleTouch
     * switch on it and do nothing for other values. handleEvent and showMessage reset it to 0
     * before asking for a dialog.
     */
    public byte autoMode;
    /**
     * Set to 1 by handleInput just before the -30 ActionPanel opens with a fresh notes queue.
     */
    public byte pendingState;
    /**
     * Selection code used by moveCursor and hasItemAt. 0–9 are own primary slots, 10–19 own
     * secondary, 20–29 opponent primary and 30–39 opponent secondary. The ones digit is the slot
     * index, so 23 is the opponent's fourth primary slot. -1 means no highlight box is drawn in
     * the HUD.
     */
    public byte dialogMode = -1;
    /**
     * Three soft-key codes handed in order to drawSoftKeys: index 0 first, 1 for the left key and
     * 2 for the right key. handleTouch's upper-right combat button acts only while index 2 holds
     * 2.
     */
    public byte[] softKeys;
    /**
     * slotMap position of the last used slot, written by activateSlot when
     * ClientConfig.syncSelection is on.
     */
    public byte pageIndex = 0;
    /**
     * Label of the last used slot, kept while pendingId runs. update clears it once pendingId
     * reaches 0, and cycleSubMode clears both when ClientConfig.resetOnPrompt is set.
     */
    public String pendingName = null;
    /**
     * Milliseconds left for the remembered slot. activateSlot sets 2000 and update subtracts each
     * frame's dt.
     */
    public short pendingId = 0;
    public byte pendingType;
    public boolean active;
    public String targetName;
    public byte targetKind;
    public byte lastStep;
    public int selectedIndex2;
    public int lastY;
    /**
     * True once the duel's start countdown has finished and the duel itself runs. update then
     * counts touchX down instead of touchY.
     */
    public boolean dragging;
    /**
     * Combatant id of the duel opponent, or -1 when there is none. init and endDuel reset it.
     */
    public int selectedSlot;
    /**
     * Duel timings in milliseconds, set by startDuel. touchX is the duel length, touchY the
     * countdown before the start, and touchState the interval between remaining-time messages.
     */
    public int touchX;
    public int touchY;
    public int touchState;
    private static BattleScreen instance;
    public boolean active2 = false;
    /**
     * Width of the channel gauge, a third of the screen width, set in init.
     */
    private short gaugeWidth;
    /**
     * Wrapped chat lines for drawMessageLog, oldest first, capped at 10 by showChatMessage. It
     * stays null until the first message arrives.
     */
    private Vector chatMessages;
    /**
     * Cleared by update once hintTimer falls to 5000 ms. While it is true, drawMessageLog skips
     * repainting the background tiles behind the log.
     */
    public boolean hintVisible;
    /**
     * hintTimer counts down from resetTimer's 10000 ms, and busy stays true until it has run out.
     * drawFighting draws a log only while busy is true.
     */
    private int hintTimer;
    /**
     * Set by resetTimer; update clears it once hintTimer has run out.
     */
    private boolean busy = false;
    /**
     * Picks the log renderer in drawFighting: values below 2 use TextLayout, 2 uses this class's
     * own chatMessages, and other values draw nothing. At 2, each new chat message also restarts
     * the hint timer.
     */
    public byte fightState = 0;
    /**
     * Most chat rows that drawMessageLog leaves visible. init takes ClientConfig.chatLines when it
     * lies in 2 to 6 and falls back to 4 otherwise.
     */
    public byte maxLogLines = 3;
    public byte visibleRows = 5;
    /**
     * A delay that update counts down to 0 before hintTimer starts running.
     */
    private short scrollPosition;
    /**
     * 1 while the area map is shown, 2 for the world map, 0 otherwise. It selects the sprite,
     * entry arrays and cursor anchor used by enterMap, drawOverlay, handleAction and handleTouch.
     */
    public byte menuIndex;
    /**
     * Flag sprite drawn at the map cursor. It is loaded on the first enterMap, advanced by
     * releaseFlag and kept across exitMap.
     */
    private Sprite cursorAnimation;
    /**
     * Entry positions of the open map, one {x, y} pair of map pixels per entry, parallel to
     * slotIds and slotNames. It is null outside the map browser.
     */
    private short[][] iconRects;
    public byte[][] slotData;
    private short[] slotIds;
    private String[] slotNames;
    /**
     * Index of the highlighted map entry, or -1 when the cursor is over none. It also gates the
     * tip bubble and the confirm action.
     */
    public byte menuRow;
    /**
     * Index of the entry for the map the player is on, where drawOverlay draws the player's head
     * icon. It is -1 when that map is not listed.
     */
    public byte menuColumn;
    /**
     * Two-element map cursor in map pixels. handleAction moves it by key, and handleTouch sets it
     * from a tap plus the scroll offset.
     */
    public short[] shortcutIds;
    /**
     * Id from slotIds of the highlighted entry, or -1. handleAction's world-map confirm compares
     * it with the target tile.
     */
    public short selectedId;
    public short previousShortcut;
    /**
     * Rising experience and money texts, one row {amount, kind, rise} each. A rise of 0 means
     * waiting, a positive value is the pixels risen so far, and -1 means finished. update advances
     * the rows and drops the array when the last row finishes.
     */
    private int[][] effectData;
    /**
     * Set when the chat log screen opens from a key, tap or slot, and cleared by slot code 5.
     */
    public boolean effectActive;
    /**
     * 0 disables random npc picks. Otherwise, every 15 s, a roll passes with randomTargetCount *
     * 10 percent chance, so 3 gives 30 percent. leaveDuel sets it back to 0.
     */
    public byte randomTargetCount;
    /**
     * effectX accumulates milliseconds between npc picks. effectY holds the picked npc's id until
     * that npc's remainingSteps reach 0.
     */
    private int effectX;
    private int effectY;
    /**
     * Enables the monster pick every 5000 ms in update. flashTimer accumulates the time and
     * flashColor holds the picked monster's id.
     */
    public boolean flashing;
    private int flashTimer;
    private int flashColor;
    /**
     * Status icon ids in display order, already mapped through LayoutConstants.levelSizes. It is
     * null when no status is shown.
     */
    private short[] buffIds;
    /**
     * Status icon cache keyed by Short id, filled by loadStatusImage and emptied by release.
     */
    public Hashtable buffTable;
    /**
     * Tile column and row of the last tap-to-move target. hoverColumn -1 hides the marker, and
     * hoverState counts frames since the tap so update can hide the marker after four frames.
     */
    private byte hoverRow;
    private byte hoverColumn;
    private byte hoverState;
    /**
     * Counts accepted tap moves. Its parity picks one of two facing frames in updateDirection, so
     * consecutive moves alternate.
     */
    private static long lastTickTime;
    /**
     * Number of chat rows drawn last frame. drawMessageLog uses it to size the area it clears, and
     * drawFighting copies TextLayout's row count into it.
     */
    private byte lastDrawnWidth = 0;
    /**
     * Icon strip loaded in init. drawRankIcons cuts 7 x 9 pieces from it at 7-pixel steps.
     */
    private Image numberImage;
    /**
     * Frame indices for the level digits that drawLevelDigits draws every HUD frame. It must be
     * set before the HUD is drawn, and only one- or two-entry arrays draw anything.
     */
    public byte[] rewardTypes;
    /**
     * Indices into numberImage for drawRankIcons, drawn right to left; null draws nothing.
     */
    public byte[] iconIndices;
    /**
     * Which half of the 26 slot rows is active, 0 or 1. Slot indices add defaultSide * 13, and
     * cycleSubMode flips it.
     */
    public byte defaultSide;
    /**
     * Name bubble for the highlighted map entry. It is static, created by enterMap or on
     * selection, and nulled when the cursor leaves every entry, on exitMap and by clears.
     */
    public static TipBubble registry;
    /**
     * Milliseconds since the last one-second pulse; update resets it.
     */
    private int countdown;
    /**
     * Target requests for the current frame, cleared at the start of handleInput. clearedCombat
     * asks for the nearest target in front, blocked for the next target of any priority,
     * chatOpened for the next priority-1 target and clearedParty for the next priority-3 target.
     */
    private boolean clearedCombat = false;
    private boolean blocked = false;
    private boolean chatOpened = false;
    private boolean clearedParty = false;
    /**
     * True for the single frame in which countdown passed 1000 ms. That frame runs
     * BattleUnit.checkTargetValid.
     */
    private boolean tickPulse = false;
    /**
     * Set by setPendingAction together with five bytes in pendingData. executePendingAction
     * consumes both.
     */
    public static boolean pendingAction;
    public static boolean pendingFlag;
    public static byte[] pendingData;
    /**
     * Minimap size in pixels, one pixel per 16-pixel tile, refreshed in drawTerrainGrid.
     */
    private int mapWidthTiles = 0;
    private int mapHeightTiles = 0;
    /**
     * Frame counter for the minimap blink, incremented by drawOverlays.
     */
    private int tick = 0;
    /**
     * Layout values fixed in initUi. cols plus extraCols is the slot pitch in pixels, and menuX is
     * the left edge of the slot bar.
     */
    public byte bottomMargin;
    public short labelX;
    public byte colOffset;
    public byte extraCols;
    public byte cols;
    public byte iconSizeB;
    public byte defaultLevel;
    public short menuX;
    public short moneyGained;
    /**
     * arrowAnimation draws the player frame and its two gauges, and hitAnimation draws the party
     * frames. initUi also stores them in GameState as focusSprite and selectSprite for
     * drawIndicator.
     */
    Sprite arrowAnimation;
    Sprite targetAnimation;
    Sprite hitAnimation;
    /**
     * Draws the target portrait frame in drawHud.
     */
    Sprite levelUpAnimation;
    /**
     * Loaded only when the screen reports a pointer, and passed to drawPanelView for the tap
     * marker.
     */
    Sprite mousePointer = null;
    public boolean pointerVisible = false;
    public byte listMode;
    public short targetMapId;
    public boolean selectEnabled = true;
    public Actor selectedTarget;
    /**
     * pressedTime holds the facing frame chosen by updateDirection for the tap marker;
     * pressedIndex stays -1 here.
     */
    private int pressedIndex = -1;
    private int pressedTime;
    /**
     * Five radar icon sprites for the minimap. 0 to 3 mark route kinds, and 4 marks npcs and the
     * player.
     */
    Sprite[] buttonAnimations;
    /**
     * Two skillbar sprites: [0] draws the slot backgrounds and side tab 0, and [1] draws side tab
     * 1.
     */
    public Sprite[] sideSprites;
    /**
     * Touch button sprite. Sequences 0 and 1 are the combat buttons drawn by drawBackground, and 2
     * to 5 are the buttons under the slot bar.
     */
    public Sprite selectionAnimation;
    private String touchKey = "touch";
    /**
     * Touch button centres set in initUi and hit-tested by handleTouch with 32 x 32 boxes. The
     * field names do not follow the roles; initUi lists which pair makes which button.
     */
    private int touchStartX;
    private int touchStartY;
    public int touchEndX;
    public int touchEndY;
    private int joystickX;
    private int joystickY;
    private int joystickRadius;
    private int stickX;
    private int stickY;
    private int stickDx;
    /**
     * Pixels by which the slot bar has slid down. slideStep moves it 8 px a frame.
     */
    private int stickDy;
    /**
     * Toggled by the touch button at (joystickX, touchEndY). While set, the slot bar slides off
     * and its taps are ignored.
     */
    private boolean joystickHeld;
    public Sprite joystickAnimation;
    private String levelNumberKey = "playerlevelnum";
    public byte levelState = 0;
    /**
     * Level digit metrics. levelDigitWidth and levelDigitHeight place party-row names in
     * drawPlayerRow, and levelDigitGap places the level digits in drawHud.
     */
    private byte levelDigitWidth = 38;
    private byte levelDigitHeight = 33;
    private byte levelDigitGap = 34;
    /**
     * HUD x shift, 0 or 20, chosen in drawHud from GameConfig.offsetX. It is added to every HUD
     * element and to the own-bar touch boxes.
     */
    int animationFrame = 0;
    /**
     * Slope from the unit to the tap, used only as scratch by updateDirection.
     */
    private float scale;
    /**
     * Pending speech bubbles; addBubble keeps at most one entry.
     */
    private Vector floatingTexts;
    /**
     * floatOffset and floatStartY are the start values passed to each new bubble.
     */
    private int floatOffset = 0;
    private int floatStartY = -20;
    private boolean floatVisible;
    /**
     * floatStep (1) and floatSpeed (2) serve as the two side codes returned by bubbleSide.
     */
    private byte floatStep = 1;
    private byte floatSpeed = 2;
    /**
     * Cycles 0 to 12 in advanceAnimFrame.
     */
    private byte floatPhase;
    private int[] nameColors = {6494722, 16777215, 16763066, 16753705};
    /**
     * Rows of item detail lines built by addItemInfo, one Vector per group. loadSquad and
     * loadSquadFromTable reset it before rebuilding.
     */
    public Vector[] messageQueues;
    /**
     * Time of day, seeded from the device in refreshClock and advanced by tickClock.
     * millisAccumulator holds the part of a second not yet counted.
     */
    private byte hours = 0;
    private byte minutes = 0;
    private byte seconds = 0;
    private short millisAccumulator = 0;
    /**
     * Target lists rebuilt in each frame that has a request: pendingAdds for the nearest-in-front
     * request and pendingRemoves for cycling. Both are static and kept sorted by insertTarget.
     */
    private static Vector pendingAdds;
    private static Vector pendingRemoves;
    /**
     * Index in pendingRemoves of the last cycled target, so the next cycle starts one past it. It
     * is -1 after cinitclone.
     */
    public static int selectedIndex;

    static {
        Static.regClass(31);
        // cinitclone allocates the static lists. clears sets them to null, and insertTarget then
        // throws on the next queued target until cinitclone runs again.
        cinitclone();
    }

    public BattleScreen() {
        // Each construction replaces the shared instance, so the latest object is the one every
        // getInstance caller sees.
        instance = this;
    }

    public static BattleScreen getInstance() {
        // Created on first use. release and clears null it, so the next call builds a fresh screen
        // that needs init again.
        if (instance == null) {
            instance = new BattleScreen();
        }
        return instance;
    }

    /**
     * softKeys is only allocated in init(), so this must not run before it. Values are cast to
     * byte, so 200 is stored as -56.
     */
    public void setSoftKeys(int first, int left, int right) {
        softKeys[0] = (byte) first;
        softKeys[1] = (byte) left;
        softKeys[2] = (byte) right;
    }

    public void init() {
        GameState.getInstance().lastKind = 2;
        // One third of GameConfig.screenWidth; 240 gives 80.
        gaugeWidth = (short) (GameConfig.screenWidth / 3);
        if (ClientConfig.chatLines >= 2 && ClientConfig.chatLines <= 6) {
            maxLogLines = ClientConfig.chatLines;
        } else {
            maxLogLines = 4;
        }
        new TextLayout();
        // Allocated here, so setSoftKeys and drawOverlay may run only after init.
        softKeys = new byte[3];
        GameScreen2.getInstance().leftSoftSelected = 0;
        GameScreen2.getInstance().rightSoftSelected = 0;
        numberImage = ResourceLoader.loadImage("num9", "ingame");
        // No tap marker is shown until the first tap-to-move.
        hoverRow = -1;
        hoverColumn = -1;
        if (GameScreen2.getInstance().hasPointer) {
            mousePointer = ResourceLoader.loadSprite(3, ResourceLoader.buildResourceName("mousepoint", "mousepoint"), "mousepoint", "mousepoint", "ingame");
        }
        // Seeds hours, minutes and seconds from the device clock; tickClock keeps them running
        // from there.
        refreshClock();
        autoMode = 0;
        // -1 means no duel opponent.
        selectedSlot = -1;
        // Loads the sprites and fixes the slot-bar and touch-button layout; this must happen
        // before any paint.
        initUi();
        // Created last; addBubble needs it non-null.
        floatingTexts = new Vector();
    }

    public void resetTimer() {
        // Restarts the log display. busy keeps drawFighting drawing for the 10000 ms, and update
        // hides the hint once 5000 ms are left.
        hintTimer = 10000;
        busy = true;
    }

    /** Called by PopupMenu after the -35 confirm; no rendering keeps its body (app resetHud, game clear). */
    public void autoSelect() {
    }

    public void addCharacter(Combatant c) {
        // An entry already stored under this id goes through removeCharacter first, so its
        // status-layer and target cleanup run before the new object takes the key.
        if (GameState.getInstance().textTable.containsKey(new Integer(c.id))) {
            Combatant c2 = (Combatant) GameState.getInstance().textTable.get(new Integer(c.id));
            if (c2 != null) {
                removeCharacter(c2);
            }
        }
        GameState.getInstance().textTable.put(new Integer(c.id), c);
    }

    public void addPlayer(Npc p) {
        // Stored before the checks, so every npc is listed even when nothing else happens.
        GameState.getInstance().frameTable.put(new Integer(p.id), p);
        // Only an elite npc that is hidden and not yet registered goes on. It is registered,
        // GameMap.turn counts it, and its tile leaves the blocked list through
        // removePlayerFromMap. removePlayer undoes the count.
        if (p.visible || !p.isElite || p.registered) {
            return;
        }
        p.register();
        GameMap var = GameMap.getInstance();
        var.turn++;
        removePlayerFromMap(p);
    }

    public void addNpcEntry(Npc2 n) {
        // Tables are created on first use; update and paint skip null or empty ones.
        if (GameState.getInstance().colorTable == null) {
            GameState.getInstance().colorTable = new Hashtable();
        }
        GameState.getInstance().colorTable.put(new Integer(n.id), n);
    }

    public void addItemEntry(Decoration item) {
        if (GameState.getInstance().iconTable == null) {
            GameState.getInstance().iconTable = new Hashtable();
        }
        GameState.getInstance().iconTable.put(new Integer(item.id), item);
    }

    public void addTileEntry(Mark tile) {
        // Creating the table also allocates a fresh occupancy grid of mapRows x mapCols and resets
        // stateStamp. removeTileEntry sets the table back to null when its last tile goes, so the
        // next add starts a clean grid.
        if (GameState.getInstance().nameTable == null) {
            GameState.getInstance().nameTable = new Hashtable();
            GameMap var = GameMap.getInstance();
            var.occupancy = new byte[var.mapRows][var.mapCols];
            GameState.getInstance().stateStamp = 0;
        }
        GameState.getInstance().nameTable.put(new Integer(tile.id), tile);
        GameMap var = GameMap.getInstance();
        // Grid cells are indexed [row][column]. They hold 1 for a marked tile and 2 for an
        // unmarked one, and removeTileEntry resets them to 0.
        var.occupancy[tile.tileY][tile.tileX] = (byte) (tile.marked ? 1 : 2);
    }


    public void addMarkerEntry(BagIcon m) {
        // A new map (10754) comes without the reserved grid: the table starts again with it.
        if (GameState.getInstance().spriteTable == null || GameMap.getInstance().reserved == null) {
            GameMap var = GameMap.getInstance();
            var.reserved = new byte[var.mapRows][var.mapCols];
            GameState.getInstance().spriteTable = new Hashtable();
        }

        // An existing marker of the same kind and id is dropped first and, if it was active, gives
        // back its reserved count, so re-sending a marker does not count its tile twice. Removal
        // is by id alone, and the loop stops at the first match.
        if (GameState.getInstance().spriteTable != null && !GameState.getInstance().spriteTable.isEmpty()) {
            Enumeration e = GameState.getInstance().spriteTable.elements();
            while (e.hasMoreElements()) {
                BagIcon marker = (BagIcon) e.nextElement();
                if (m.kind == marker.kind && m.id == marker.id) {
                    if (marker.active) {
                        GameMap var = GameMap.getInstance();
                        var.reserved[marker.tileY][marker.tileX] = (byte) (var.reserved[marker.tileY][marker.tileX] - 1);
                    }
                    GameState.getInstance().spriteTable.remove(new Integer(marker.id));
                    break;
                }
            }
        }

        // An active marker adds one to its tile's reserved count when its slot is 0, or when
        // stateTable is loaded and holds no monster with that slot id. With stateTable null and a
        // nonzero slot it is stored without counting. Two counted markers on one tile give that
        // cell 2.
        if ((m.slot == 0 || (GameState.getInstance().stateTable != null && !GameState.getInstance().stateTable.containsKey(new Integer(m.slot)))) && m.active) {
            GameMap var = GameMap.getInstance();
            var.reserved[m.tileY][m.tileX] = (byte) (var.reserved[m.tileY][m.tileX] + 1);
        }

        GameState.getInstance().spriteTable.put(new Integer(m.id), m);
    }

    public void addMonsterEntry(Monster m) {
        if (m == null) {
            return;
        }
        GameState.getInstance().stateTable.put(new Integer(m.id), m);
    }


    public void removeBagIcon(int id, int tileY, byte kind) {
        // Does nothing when there is no marker table.
        if (GameState.getInstance().spriteTable == null || GameState.getInstance().spriteTable == null) {
            return;
        }

        if (GameState.getInstance().spriteTable != null && !GameState.getInstance().spriteTable.isEmpty()) {
            Enumeration e = GameState.getInstance().spriteTable.elements();
            while (e.hasMoreElements()) {
                BagIcon marker = (BagIcon) e.nextElement();
                // Matches on row, kind and id. The marker is unmarked and loses its reserved count
                // but stays in spriteTable, so a later addMarkerEntry with the same id replaces
                // it.
                if (marker.tileY == tileY && kind == marker.kind && id == marker.id) {
                    // Phase 4 with turnCount equal to the id means this marker is the current
                    // target.
                    if (GameState.getInstance().turnPhase == 4 && GameState.getInstance().turnCount == id) {
                        BattleUnit.instance.resetTarget();
                    }
                    if (marker.active) {
                        GameMap var = GameMap.getInstance();
                        var.reserved[marker.tileY][marker.tileX] = (byte) (var.reserved[marker.tileY][marker.tileX] - 1);
                    }
                    marker.setMarked(false);
                    return;
                }
            }
        }
    }


    public void removeCharacter(Combatant c) {
        if (c == null) {
            return;
        }
        // When the leaving combatant is the targeted actor and the status layer is open in
        // BattleUi mode -72 or -6, layer 3 is closed first so no panel keeps showing it.
        if (GameState.getInstance().actor != null && GameState.getInstance().actor == c && GameScreen2.getInstance().statusLayer != null) {
            switch (BattleUi.getInstance().getMode()) {
                case -72:
                    SceneManager.getInstance().removeLayer(3);
                    break;
                case -6:
                    SceneManager.getInstance().removeLayer(3);
                    break;
            }
        }

        GameState.getInstance().textTable.remove(new Integer(c.id));

        // Phase 2 marks a combatant target; the target is dropped only when its id matches.
        if (GameState.getInstance().turnPhase == 2 && GameState.getInstance().turnCount == c.id) {
            BattleUnit.instance.resetTarget();
        }

        // reset runs last, after the entry is out of the table.
        c.reset();
    }

    public void removeMonsterEntry(Monster m) {
        if (m == null) {
            return;
        }
        // prepare runs before the table removal. Phase 3 marks a monster target.
        m.prepare();
        if (GameState.getInstance().turnPhase == 3 && GameState.getInstance().turnCount == m.id) {
            BattleUnit.instance.resetTarget();
        }
        GameState.getInstance().stateTable.remove(new Integer(m.id));
    }

    public void removePlayer(Npc p) {
        if (p == null) {
            return;
        }

        // Phase 1 with this id means the npc is the current target.
        if (GameState.getInstance().turnPhase == 1 && GameState.getInstance().turnCount == p.id) {
            BattleUnit.instance.resetTarget();
        }

        // A registered npc gives back the count addPlayer took and leaves GameState.cache, which
        // becomes null once it empties. With turn already 0 nothing changes here.
        if (p.registered) {
            GameMap var = GameMap.getInstance();
            if (var.turn > 0) {
                var.turn--;
                if (GameState.getInstance().cache.containsKey(new Integer(p.id))) {
                    GameState.getInstance().cache.remove(new Integer(p.id));
                    if (GameState.getInstance().cache.isEmpty()) {
                        GameState.getInstance().cache = null;
                    }
                }
            }
        }

        GameState.getInstance().frameTable.remove(new Integer(p.id));

        // Only unregistered npcs reach the blocked list, whose rows are {tileY, tileX} pairs. A
        // single-row list is set to null directly.
        if (GameMap.getInstance().blocked == null || p.registered) {
            return;
        }

        if (GameMap.getInstance().blocked.length == 1) {
            GameMap.getInstance().blocked = null;
            return;
        }

        // i becomes the first row matching the npc's tile; no match leaves the list unchanged.
        int i = -1;
        int j;
        for (j = 0; j < GameMap.getInstance().blocked.length; j++) {
            if (GameMap.getInstance().blocked[j][0] == p.tileY && GameMap.getInstance().blocked[j][1] == p.tileX) {
                i = j;
                break;
            }
        }

        if (i == -1) {
            return;
        }

        // The list shrinks by copying around row i. With 4 rows and i 1, row 0 is copied, then
        // rows 2 and 3 move to positions 1 and 2.
        byte[][] tmp = GameMap.getInstance().blocked;
        GameMap var = GameMap.getInstance();
        var.blocked = new byte[tmp.length - 1][2];
        if (i != 0) {
            System.arraycopy(tmp, 0, GameMap.getInstance().blocked, 0, i);
        }
        if (i != tmp.length - 1) {
            System.arraycopy(tmp, i + 1, GameMap.getInstance().blocked, i, tmp.length - i - 1);
        }
    }

    public void removeTileEntry(int id, byte tileY) {
        // Returns early when there is no tile table.
        if (GameState.getInstance().nameTable == null) {
            return;
        }

        if (GameState.getInstance().nameTable != null && !GameState.getInstance().nameTable.isEmpty()) {
            Enumeration e = GameState.getInstance().nameTable.elements();
            while (e.hasMoreElements()) {
                Mark tile = (Mark) e.nextElement();
                // Matches row and id. If the tile is the current target in phase 5, an open mode-1
                // BattleUi layer is closed before the target is reset.
                if (tile.tileY == tileY && id == tile.id) {
                    if (GameState.getInstance().turnPhase == 5 && GameState.getInstance().turnCount == id) {
                        if (BattleUi.getInstance().getMode() == 1) {
                            SceneManager.getInstance().removeLayer((int) BattleUi.getInstance().layerCode);
                        }
                        BattleUnit.instance.resetTarget();
                    }
                    GameMap var = GameMap.getInstance();
                    // Frees the grid cell that addTileEntry set, then resets and removes the tile;
                    // the loop stops at the first match.
                    var.occupancy[tile.tileY][tile.tileX] = 0;
                    tile.reset();
                    GameState.getInstance().nameTable.remove(new Integer(tile.id));
                    break;
                }
            }
        }

        // An emptied table becomes null, so the next addTileEntry allocates a new occupancy grid.
        if (GameState.getInstance().nameTable.isEmpty()) {
            GameState.getInstance().nameTable = null;
        }
    }

    public void removePlayerFromMap(Npc p) {
        // Same blocked-list removal as removePlayer, without the table or registration updates.
        // addPlayer calls it for npcs it has just registered.
        if (GameState.getInstance().turnPhase == 1 && GameState.getInstance().turnCount == p.id) {
            BattleUnit.instance.resetTarget();
        }

        if (GameMap.getInstance().blocked == null) {
            return;
        }

        if (GameMap.getInstance().blocked.length == 1) {
            GameMap.getInstance().blocked = null;
            return;
        }

        int i = -1;
        int j;
        for (j = 0; j < GameMap.getInstance().blocked.length; j++) {
            if (GameMap.getInstance().blocked[j][0] == p.tileY && GameMap.getInstance().blocked[j][1] == p.tileX) {
                i = j;
                break;
            }
        }

        if (i == -1) {
            return;
        }

        byte[][] tmp = GameMap.getInstance().blocked;
        GameMap var = GameMap.getInstance();
        var.blocked = new byte[tmp.length - 1][2];
        if (i != 0) {
            System.arraycopy(tmp, 0, GameMap.getInstance().blocked, 0, i);
        }
        if (i != tmp.length - 1) {
            System.arraycopy(tmp, i + 1, GameMap.getInstance().blocked, i, tmp.length - i - 1);
        }
    }

    public void sendChatMessage(String msg, int slot, byte channel, String senderName, String receiverName, int id) {
        // TextLayout stores the message. When the chat screen (BattleUi mode 42) is open, its
        // per-channel counts are refreshed too.
        TextLayout.getInstance().updateSlot(msg, slot, channel, senderName, receiverName, id);

        if (GameScreen2.getInstance().statusLayer != null && BattleUi.getInstance().getMode() == 42) {
            BattleUi.getInstance().refreshCounts(channel);
        }
    }

    /**
     * Chat lines are drawn upward from mapViewHeight, newest at the bottom. The clip covers the
     * previous line count plus one row, so lines from the last frame are repainted over.
     */
    private void drawMessageLog(Graphics g) {
        // count is a byte, so it relies on chatMessages staying small; showChatMessage keeps it at
        // 10 or fewer.
        byte count = (byte) chatMessages.size();
        // the number of lines drawn last time bounds the area that is cleared
        lastDrawnWidth = lastDrawnWidth <= maxLogLines ? lastDrawnWidth : maxLogLines;
        g.setClip(0, GameConfig.mapViewHeight - lastDrawnWidth * GameConfig.fontHeight, GameConfig.screenWidth, lastDrawnWidth * GameConfig.fontHeight + GameConfig.fontHeight);

        // While the hint is visible the background tiles are not repainted, so the log is drawn
        // over what is already there.
        if (!hintVisible) {
            for (byte i = 0; i < lastDrawnWidth + 1; i++) {
                GraphicsUtil.tileFill(g, (byte) 3, 0, GameConfig.mapViewHeight - (i + 1) * GameConfig.fontHeight, GameConfig.screenWidth, GameConfig.fontHeight);
            }
        }

        lastDrawnWidth = 0;
        g.setColor(0);
        // Walks from the newest line upward. The loop can draw one line past maxLogLines before
        // breaking. When the earlier count was at the cap, that row lies above the clip, so at
        // most maxLogLines rows show. With maxLogLines 3 it draws 4, stores 4, and the next call
        // clamps the stored value back to 3.
        for (byte line = (byte) (count - 1); line >= 0; line--) {
            lastDrawnWidth++;
            ItemInfo3 txtInfo = (ItemInfo3) chatMessages.elementAt(line);
            // ItemInfo3.price carries the line colour and name carries the text.
            g.setColor(txtInfo.price);
            g.drawString(txtInfo.name, 0, GameConfig.mapViewHeight - lastDrawnWidth * GameConfig.fontHeight, 0);
            if (lastDrawnWidth > maxLogLines) {
                break;
            }
        }

        GameScreen2.getInstance().clearScreen();
        if (lastDrawnWidth > maxLogLines) {
            return;
        }
    }

    public void paint(Graphics g) {
        // autoMode 0 draws the field. autoMode 1 draws the field, the open map on top and its
        // buttons. Any other value leaves the screen undrawn.
        switch (autoMode) {
            case 0:
                drawBackground(g);
                break;
            case 1:
                drawBackground(g);
                drawOverlay(g);
                if (autoMode == 1) {
                    drawIcons(g);
                }
                break;
        }

        if (!GameState.getInstance().gameOver) {
        }
    }

    // ---- moved from BattleScreen.2.java ----
	private void drawBackground(Graphics g) {
		// The map tiles go first. The target indicator for the current turnPhase is drawn on them
		// before any unit.
		GameMap.getInstance().draw(g);
		if (GameState.getInstance().turnCount > 0) {
			// Phases 2 and 3 take the actor's own style and flag; the flag chooses selectSprite
			// over focusSprite. Phases 1 and 5 use the npc or mark with focusSprite.
			if (GameState.getInstance().turnPhase == 2) {
				if (GameState.getInstance().actor != null) {
					drawIndicator(g, GameState.getInstance().actor.pixelX, GameState.getInstance().actor.pixelY, GameState.getInstance().actor.indicatorType, GameState.getInstance().actor.indicatorFlag);
				}
			} else if (GameState.getInstance().turnPhase == 3) {
				if (GameState.getInstance().actor != null) {
					drawIndicator(g, GameState.getInstance().actor.pixelX, GameState.getInstance().actor.pixelY, GameState.getInstance().actor.indicatorType, GameState.getInstance().actor.indicatorFlag);
				}
			} else if (GameState.getInstance().turnPhase == 1) {
				if (GameState.getInstance().npc != null) {
					drawIndicator(g, GameState.getInstance().npc.pixelX, GameState.getInstance().npc.pixelY, GameState.getInstance().npc.indicatorType, false);
				}
			} else if (GameState.getInstance().turnPhase == 5) {
				if (GameState.getInstance().mark != null) {
					drawIndicator(g, GameState.getInstance().mark.pixelX, GameState.getInstance().mark.pixelY, GameState.getInstance().mark.indicatorType, false);
				}
			} else if (GameState.getInstance().turnPhase == 4) {
				// Phase 4 is gated on GameState.edges but positioned from bagIcon. Its style is 1,
				// which toTier turns into frame 0.
				if (GameState.getInstance().edges != null) {
					drawIndicator(g, GameState.getInstance().bagIcon.pixelX, GameState.getInstance().bagIcon.pixelY, (byte) 1, false);
				}
			}
		}
		// hoverColumn -1 means no panel. Otherwise the panel points at tile column hoverRow, row
		// hoverColumn + 1, with x offset 8 to centre it on the 16-pixel tile.
		if (hoverColumn != -1) {
			GameScreen2.getInstance().drawPanelView(g, mousePointer, pressedIndex, pressedTime, (16 * hoverRow - GameState.getInstance().screenX) + 8, (16 * (hoverColumn + 1)) - GameState.getInstance().screenY);
		}

		// Rows run from visibleTopRow to visibleBottomRow + stage, capped at mapRows. Drawing row
		// by row lets units lower on the map overlap those above. Row numbers are bytes, so the
		// map must have at most 127 rows.
		byte hi = (byte) (GameMap.getInstance().visibleBottomRow + GameMap.getInstance().stage);
		if (hi > GameMap.getInstance().mapRows) {
			hi = GameMap.getInstance().mapRows;
		}
		// 按行从上到下绘制各类对象
		for (byte ib = GameMap.getInstance().visibleTopRow; ib < hi; ib++) {
			try {
				// First pass in each row: the effect sprite of in-combat combatants goes under
				// every other object of that row. Combatants other than the player are included
				// only when ClientConfig.showAllPlayers is set.
				if (GameState.getInstance().textTable != null && !GameState.getInstance().textTable.isEmpty() && GameState.getInstance().textTable != null) {
					Enumeration e = GameState.getInstance().textTable.elements();
					while (e.hasMoreElements()) {
						Combatant _player = (Combatant) e.nextElement();
						if (GameMap.getInstance().isUnitVisible(_player) && ((ClientConfig.showAllPlayers || (!ClientConfig.showAllPlayers && BattleUnit.instance.id == _player.id))
								&& _player.tileY == ib && _player.visible && _player.lifeState < 2 && GameMap.getInstance().isRectVisible(_player.pixelX, _player.width, _player.pixelY, _player.height)) && _player.inCombat && _player.effectSprite != null) {
							int _px = _player.pixelX - GameState.getInstance().screenX;
							int _py = _player.pixelY - GameState.getInstance().screenY;
							_player.effectSprite.drawSequence(g, 0, 0, 0 + _px, _py + 0);
						}
					}
				}
			} catch (Exception e2) {
				e2.printStackTrace();
			}
			// Each table has its own try, so an error in one entity skips only the rest of that
			// table for this row.
			try {
				if (GameState.getInstance().spriteTable != null && !GameState.getInstance().spriteTable.isEmpty()) {
					Enumeration e2 = GameState.getInstance().spriteTable.elements();
					while (e2.hasMoreElements()) {
						BagIcon _fi = (BagIcon) e2.nextElement();
						if (_fi.tileY == ib && _fi.drawable && GameMap.getInstance().isUnitVisible(_fi)) {
							_fi.drawIcon(g);
						}
					}
				}
			} catch (Exception e3) {
				e3.printStackTrace();
			}
			try {
				if (GameState.getInstance().colorTable != null && !GameState.getInstance().colorTable.isEmpty()) {
					Enumeration e3 = GameState.getInstance().colorTable.elements();
					while (e3.hasMoreElements()) {
						Npc2 _np = (Npc2) e3.nextElement();
						if (_np.tileY == ib && GameMap.getInstance().isUnitVisible(_np)) {
							_np.draw(g);
						}
					}
				}
			} catch (Exception e4) {
				e4.printStackTrace();
			}

			try {
				if (GameState.getInstance().nameTable != null && !GameState.getInstance().nameTable.isEmpty()) {
					Enumeration e4 = GameState.getInstance().nameTable.elements();
					while (e4.hasMoreElements()) {
						Mark _m = (Mark) e4.nextElement();
						if ((_m.tileY == ib && _m.drawable) && GameMap.getInstance().isUnitVisible(_m)) {
							_m.draw(g);
						}
					}
				}
			} catch (Exception e5) {
				e5.printStackTrace();
			}

			try {
				if (GameState.getInstance().frameTable != null && !GameState.getInstance().frameTable.isEmpty()) {
					Enumeration e5 = GameState.getInstance().frameTable.elements();
					while (e5.hasMoreElements()) {
						Npc _m2 = (Npc) e5.nextElement();
						// Npcs with a nonzero taskIndex get their visible width widened by 34
						// pixels, so the extra icon beside them is not culled early.
						if (_m2.tileY == ib && GameMap.getInstance().isRectVisible(_m2.pixelX, _m2.taskIndex == 0 ? _m2.width : _m2.width + 34, _m2.pixelY, _m2.height)) {
							_m2.drawBase(g, ClientConfig.modeIndex);
							_m2.draw(g);
						}
					}
				}
			} catch (Exception e6) {
				e6.printStackTrace();
			}

			// The target outline is redrawn once per row, on top of what that row has drawn so
			// far.
			drawTargetMarker();
			try {
				if (GameState.getInstance().stateTable != null && !GameState.getInstance().stateTable.isEmpty()) {
					Enumeration e6 = GameState.getInstance().stateTable.elements();
					while (e6.hasMoreElements()) {
						Monster _m3 = (Monster) e6.nextElement();
						if (_m3.tileY == ib && _m3 != null && _m3.lifeState < 2 && GameMap.getInstance().isUnitVisible(_m3)) {
							_m3.drawBase(g, ClientConfig.modeIndex);
							_m3.draw(g);
							if (_m3.headEffect != null) {
								_m3.drawHeadEffect(g);
							}
							if (_m3.bodyEffect != null) {
								_m3.drawBodyEffect(g);
							}
							if (_m3.footEffect != null) {
								_m3.drawFootEffect(g);
							}
						}
					}
				}
			} catch (Exception e7) {
				e7.printStackTrace();
			}

			// Buildings of this row cover the monsters of the same row, but not the decorations,
			// transports and combatants drawn after them.
			GameMap.getInstance().drawBuildings(g, ib);
			// Decorations, transports and combatants share this outer try, so a failure among
			// decorations or transports also skips the combatants of the row. The inner try keeps
			// combatant errors from reaching it.
			try {
				if (GameState.getInstance().iconTable != null && !GameState.getInstance().iconTable.isEmpty()) {
					Enumeration e7 = GameState.getInstance().iconTable.elements();
					while (e7.hasMoreElements()) {
						Decoration _de = (Decoration) e7.nextElement();
						if (_de.tileY == ib && GameMap.getInstance().isUnitVisible(_de)) {
							_de.draw(g);
						}
					}
				}
				if (GameMap.getInstance().routesReady) {
					GameMap.getInstance().drawTransports(g, ib);
				}
				try {
					if (GameState.getInstance().textTable != null && !GameState.getInstance().textTable.isEmpty() && GameState.getInstance().textTable != null) {
						Enumeration e8 = GameState.getInstance().textTable.elements();
						while (e8.hasMoreElements()) {
							Combatant _player2 = (Combatant) e8.nextElement();
							// Combatants come last in each row. drawBase takes
							// ClientConfig.modeIndex, the label mode cycled by slot code 9.
							if ((ClientConfig.showAllPlayers || (!ClientConfig.showAllPlayers && BattleUnit.instance.id == _player2.id)) && _player2.tileY == ib && _player2.visible && _player2.lifeState < 2 && GameMap.getInstance().isUnitVisible(_player2)) {
								_player2.drawBase(g, ClientConfig.modeIndex);
								_player2.draw(g);
								if (_player2.headEffect != null) {
									_player2.drawHeadEffect(g);
								}
								if (_player2.bodyEffect != null) {
									_player2.drawBodyEffect(g);
								}
								if (_player2.footEffect != null) {
									_player2.drawFootEffect(g);
								}
							}
						}
					}
				} catch (Exception e9) {
					e9.printStackTrace();
				}
			} catch (Exception e10) {
				e10.printStackTrace();
			}
		}

		// Debug view. The blue box (255 is 0x0000FF) is the 7 x 7 search area in front of the unit
		// and the green one (65280 is 0x00FF00) the full-view area. Both come from computeBounds
		// in tiles and are scaled by 16.
		if (GameConfig.isLoaded) {
			int[] rect = computeBounds(7, 7, true);
			g.setColor(255);
			g.drawRect((rect[0] * 16) - GameState.getInstance().screenX, (rect[1] * 16) - GameState.getInstance().screenY, rect[2] * 16, rect[3] * 16);
			int[] viewport = computeBounds(14, 14, false);
			g.setColor(65280);
			g.drawRect((viewport[0] * 16) - GameState.getInstance().screenX, ((viewport[1] * 16) - GameState.getInstance().screenY) + 5, (viewport[2] * 16) - 10, (viewport[3] * 16) - 10);
		}

		if (GameState.getInstance().sceneInfo != null) {
			GameState.getInstance().sceneInfo.render(g);
		}
		// The two combat buttons show only with a pointer and focus, and then only with a target
		// (turnCount > 0), in combat, or in the map browser.
		if (GameScreen2.getInstance().hasPointer && ((GameState.getInstance().turnCount > 0 || BattleUnit.instance.inCombat) && active2 || autoMode == 1 && active2)) {
			selectionAnimation.drawSequence(g, 0, 0, touchStartX, touchStartY);
			selectionAnimation.drawSequence(g, 1, 0, joystickRadius, stickX);
		}

		// Screen furniture is drawn after the world so it covers it, in this order: slot bar, HUD,
		// party rows, gauge, popups, bubbles, log, minimap.
		drawBottomBar(g);
		drawHud(g);
		if (GameState.getInstance().events != null) {
			drawPartList(g);
		}

		// The channel gauge shows while the unit is in action state 4 and channeling.
		if (BattleUnit.instance.actionState == 4 && BattleUnit.instance.channeling) {
			drawPowerGauge(g);
		}
		if (effectData != null) {
			drawExpPopups(g);
		}
		if (floatVisible) {
			drawBubbles(g);
		}
		drawFighting(g);

		// The minimap sits 2 px from the top right. mapWidthTiles is refreshed inside
		// drawTerrainGrid, so this x uses the width from the previous frame and is screenWidth - 2
		// on the first frame.
		drawOverlays(g, GameConfig.screenWidth-mapWidthTiles-2, 2);

	}

	private void drawOverlays(Graphics g, int xX, int xY) {
		// tick drives the blink in drawMonsterMarkers. The grid comes first, then markers and
		// dots, then the timer.
		tick++;
		drawTerrainGrid(g, xX, xY);

		drawMonsterMarkers(g, xX, xY);
		drawMonsterDots(g, xX, xY);
		drawPlayerDots(g, xX, xY);
		drawPlayerMarkers(g, xX, xY);

		drawServerTime(g, xX, xY);

	}

	public void updateRadarIcons() {
		// Advances all five radar icons; update calls it once per frame.
		if (buttonAnimations != null) {
			for (int i = 0; i < 5; i++) {
				buttonAnimations[i].advanceFrame();
			}
		}
	}

	private void drawMonsterMarkers(Graphics g, int _offX, int _offY) {
		// Blink: with tick % 8 equal to 5, 6 or 7 the first colour is used, otherwise the second,
		// so the colour changes twice every 8 frames.
		if (tick % 8 > 4) {
			g.setColor(15982228);

		} else {
			g.setColor(15584346);
		}
		// carryPoints are drawn as 2 x 2 dots at minimap offsets.
		if (GameMap.getInstance().carryPoints != null) {
			for (byte i = 0; i < GameMap.getInstance().carryPoints.length; i++) {
				g.fillRect(_offX + GameMap.getInstance().carryPoints[i][0], _offY + GameMap.getInstance().carryPoints[i][1], 2, 2);
			}
		}
		// positions maps a Short key to a short array whose [2] indexes routePoints for the offset
		// and routeKinds for the icon. Kinds 0 to 3 choose buttonAnimations 0 to 3, with kind 3
		// shifted 2 px left; other kinds draw nothing.
		if (GameMap.getInstance().positions != null) {
			Enumeration _mdii = GameMap.getInstance().positions.keys();
			while (_mdii.hasMoreElements()) {
				short _mdid = ((Short) _mdii.nextElement()).shortValue();
				short _mdiv = ((short[]) GameMap.getInstance().positions.get(new Short(_mdid)))[2];
				short _mdix = GameMap.getInstance().routePoints[_mdiv][0];
				short _mdiy = GameMap.getInstance().routePoints[_mdiv][1];
				byte _mdif = GameMap.getInstance().routeKinds[_mdiv];
				if (_mdif == 0) {
					buttonAnimations[0].drawFrame(g, _offX + _mdix, _offY + _mdiy);
				} else if (_mdif == 1) {
					buttonAnimations[1].drawFrame(g, _offX + _mdix, _offY + _mdiy);
				} else if (_mdif == 2) {
					buttonAnimations[2].drawFrame(g, _offX + _mdix, _offY + _mdiy);
				} else if (_mdif == 3) {
					buttonAnimations[3].drawFrame(g, (_offX + _mdix) - 2, _offY + _mdiy);
				}
			}
		}
	}

	private void drawTerrainGrid(Graphics g, int offX, int offY) {
		// One minimap pixel per 16-pixel tile, so a 512 x 320 view gives a 32 x 20 minimap.
		mapWidthTiles = GameState.getInstance().viewWidth / 16;
		mapHeightTiles = GameState.getInstance().viewHeight / 16;
		// The border is 2 px wider than the map on each side. A tiled fill follows, then the map's
		// message right-aligned (anchor 24) just below.
		GraphicsUtil.drawBorder(offX - 2, offY - 2, mapWidthTiles + 2 + 2, mapHeightTiles + 2 + 2, new int[]{5845015, 15463901, 14976785}, false);
		GraphicsUtil.tileFill(g, (byte) 1, offX, offY, mapWidthTiles, mapHeightTiles);
		TextUtil.drawOutlinedText(g, GameMap.getInstance().message, GameConfig.screenWidth - 2, mapHeightTiles + 2 + 2, 16777214, 6693397, 24);
		// 不可通行的格子画成小点
		for (int ml2 = 0; ml2 < GameMap.getInstance().cells.length; ml2++) {
			// cells is indexed [row][column]. Every row is walked to the length of cells[0], so
			// all rows must be at least that long.
			for (int ml1 = 0; ml1 < GameMap.getInstance().cells[0].length; ml1++) {
				if (GameMap.getInstance().cells[ml2][ml1] < 0) {
					GraphicsUtil.fillRect(offX + ml1, offY + ml2, 1, 1, 7175012);
				}
			}
		}
	}

	private void drawMonsterDots(Graphics g, int _offX, int _offY) {
		// The caller's colour is restored afterwards. Npcs with iconType 1 to 3 also get the
		// animated buttonAnimations[4] sequence.
		int omc = g.getColor();
		g.setColor(16701448);
		if (GameState.getInstance().frameTable != null && !GameState.getInstance().frameTable.isEmpty()) {
			Enumeration moi = GameState.getInstance().frameTable.elements();
			while (moi.hasMoreElements()) {
				Npc _npc = (Npc) moi.nextElement();
				// Every npc gets a 2 x 2 dot. The extra icon uses the npc's taskDisplayIndex as
				// its sequence.
				g.fillRect(_offX + _npc.tileX, _offY + _npc.tileY, 2, 2);
				if (_npc.active && _npc.taskIndex > 0 && _npc.taskIndex < 4) {
					buttonAnimations[4].drawSequence(g, _npc.taskDisplayIndex, 0, _offX + _npc.tileX, _offY + _npc.tileY);
				}
			}
		}
		g.setColor(omc);
	}

	private void drawPlayerDots(Graphics g, int _offX, int _offY) {
		// Monsters of stateTable are drawn as 2 x 2 dots; the colour is left set for the caller.
		g.setColor(15807279);
		if (GameState.getInstance().stateTable != null && !GameState.getInstance().stateTable.isEmpty()) {
			Enumeration noi = GameState.getInstance().stateTable.elements();
			while (noi.hasMoreElements()) {
				Monster _npc2 = (Monster) noi.nextElement();
				if (_npc2 != null) {
					g.fillRect(_offX + _npc2.tileX, _offY + _npc2.tileY, 2, 2);
				}
			}
		}
	}

	private void drawPlayerMarkers(Graphics g, int _offX, int _offY) {
		if (GameState.getInstance().textTable != null && GameState.getInstance().textTable != null && !GameState.getInstance().textTable.isEmpty() && GameState.getInstance().textTable != null) {
			Enumeration pli = GameState.getInstance().textTable.elements();
			while (pli.hasMoreElements()) {
				Combatant _main = (Combatant) pli.nextElement();
				if (_main != null) {
					// The player's own entry, or every entry when ClientConfig.showAllPlayers is
					// off, draws the player's marker and tile coordinates from BattleUnit, not
					// from the entry. With the setting off, only the player's marker appears,
					// redrawn once per entry.
					if (_main.id == BattleUnit.instance.id || !ClientConfig.showAllPlayers) {
						g.setColor(9556779);
						g.fillRect(_offX + BattleUnit.instance.tileX, _offY + BattleUnit.instance.tileY, 2, 2);
						byte mpx = BattleUnit.instance.tileX;
						byte mpy = BattleUnit.instance.tileY;
						// The coordinates go one font row below the map message, right-aligned.
						TextUtil.drawOutlinedText(g, new StringBuffer().append("(").append(mpx).append(",").append(mpy).append(")").toString(), GameConfig.screenWidth - 2, mapHeightTiles + 2 + 2 + GameConfig.fontHeight, 16777214, 6693397, 24);
						buttonAnimations[4].drawFrame(g, _offX + BattleUnit.instance.tileX, _offY + BattleUnit.instance.tileY);
					} else {
						// 队友与其他玩家用不同颜色
						boolean inTeam = false;
						// Team membership is a nickname match against GameState.events. Teammates
						// get one colour and others green.
						if (GameState.getInstance().events != null) {
							Enumeration tm = GameState.getInstance().events.elements();
							while (true) {
								if (!tm.hasMoreElements()) {
									break;
								} else if (((UnitStats) tm.nextElement()).nickname.equals(_main.name)) {
									inTeam = true;
									break;
								}
							}
						}
						if (inTeam) {
							g.setColor(1631485);
							g.fillRect(_offX + _main.tileX, _offY + _main.tileY, 2, 2);
						} else {
							g.setColor(65280);
							g.fillRect(_offX + _main.tileX, _offY + _main.tileY, 2, 2);
						}
					}
				}
			}
		}
	}

	private void drawServerTime(Graphics g, int _offX, int _offY) {
		// startMillis is counted down in update. The timer shows while at least a whole second is
		// left and the icon is loaded.
		if (GameState.startMillis / 1000 > 0) {
			// The cast binds before the division, so the long is narrowed to int first. _sh counts
			// minutes and _sm seconds: 125000 ms gives 125 s, that is minutes 2 and seconds 5.
			int _st = (int) GameState.startMillis / 1000;
			short _sh = (short) (_st / 60);
			byte _sm = (byte) (_st % 60);
			if (_sh >= 0 && _sm >= 0 && GameState.sharedImage != null) {
				String _stnt = new StringBuffer().append(NumberUtil.padNumber(_sh, 2)).append(":").append(NumberUtil.padNumber(_sm, 2)).toString();
				int _sttn = GameConfig.defaultFont.stringWidth(_stnt);
				int _stx = GameConfig.screenWidth - 2;
				// Second row below the map message, under the coordinates. The icon is placed left
				// of the right-aligned text.
				int _sty = (mapHeightTiles + 2 + 2) + (2 * GameConfig.fontHeight);
				g.drawImage(GameState.sharedImage, (GameConfig.screenWidth - 2) - _sttn - 2, _sty, 24);
				TextUtil.drawOutlinedText(g, _stnt, GameConfig.screenWidth - 2, _sty, 15326509, 7290894, 24);
			}
		}
	}

	private void initUi() {
		ResourceLoader.init();
		sideSprites = new Sprite[2];

		selectionAnimation = ResourceLoader.loadSprite(3, ResourceLoader.buildResourceName(this.touchKey, this.touchKey), this.touchKey, this.touchKey, SceneManager.getTouchPackage());
		joystickAnimation = ResourceLoader.loadSprite(3, ResourceLoader.buildResourceName(this.levelNumberKey, this.levelNumberKey), this.levelNumberKey, this.levelNumberKey, "ingame");

		for (int i = 0; i < this.sideSprites.length; i++) {
			this.sideSprites[i] = ResourceLoader.loadSprite(3, ResourceLoader.buildResourceName("skillbar", new StringBuffer().append(i).append("skillbar").toString()), "skillbar", "skillbar", SceneManager.getSkillbarPackage());
		}

		// The two side tabs show frames 1 and 2; drawPartFrame picks one by defaultSide.
		this.sideSprites[0].setFrame(1);
		this.sideSprites[1].setFrame(2);
		arrowAnimation = ResourceLoader.loadSprite(3, ResourceLoader.buildResourceName("role", "role"), "role", "role", "ui");
		hitAnimation = ResourceLoader.loadSprite(3, ResourceLoader.buildResourceName("team", "team"), "team", "team", "ui");
		// Shared through GameState so drawIndicator can use them: arrowAnimation as focusSprite
		// and hitAnimation as selectSprite.
		GameState.getInstance().focusSprite = arrowAnimation;
		GameState.getInstance().selectSprite = hitAnimation;
		GameState.getInstance().cursorSprite = ResourceLoader.loadSprite(3, ResourceLoader.buildResourceName("cursor", "cursor"), "cursor", "cursor", "ui");
		GameState.getInstance().footSprite = ResourceLoader.loadSprite(3, ResourceLoader.buildResourceName("foot", "foot"), "foot", "foot", "ui");
		GameState.getInstance().effectSprite = ResourceLoader.loadSprite(3, ResourceLoader.buildResourceName("effect", "effect"), "effect", "effect", "ui");
		targetAnimation = ResourceLoader.loadSprite(3, ResourceLoader.buildResourceName("newmail", "newmail"), "newmail", "newmail", "ui");

		levelUpAnimation = ResourceLoader.loadSprite(3, ResourceLoader.buildResourceName("monsterhead", "monsterhead"), "monsterhead", "monsterhead", "ui");

		// Radar icons are loaded once per instance, and icon i starts on frame 6 + i.
		if (buttonAnimations == null) {
			buttonAnimations = new Sprite[5];
			for (int i = 0; i < buttonAnimations.length; i++) {
				buttonAnimations[i] = ResourceLoader.loadSprite(3, ResourceLoader.buildResourceName("radaricon", new StringBuffer().append(i).append("").toString()), "radaricon", "radaricon", "ingame");
			}
			for (int i = 0; i < 5; i++) {
				buttonAnimations[i].setFrame(6 + i);
			}
		}

		this.cols = 22;
		this.iconSizeB = 23;
		this.defaultLevel = 1;
		this.bottomMargin = GameConfig.menuStart;
		this.extraCols = 0;
		this.labelX = 21;
		this.moneyGained = 202;
		// Centres nine slot pitches (cols + extraCols each, less extraCols) and adds 11. With
		// screenWidth 240 and extraCols 0: (240 - 198) / 2 + 11 = 32.
		this.menuX = (short) (((GameConfig.screenWidth - ((cols + this.extraCols) * 9 - this.extraCols)) >> 1) + 11);
		// Touch button centres, each hit-tested by handleTouch as a 32 x 32 box. (touchStartX,
		// touchStartY) and (joystickRadius, stickX) are the combat buttons. (touchEndX,
		// touchEndY), (joystickX, touchEndY), (joystickY, stickDx) and (stickY, stickDx) are drawn
		// under the slot bar by drawBottomBar.
		this.touchStartX = 26;
		this.touchEndX = this.touchStartX + 10;
		this.touchEndY = (GameConfig.screenHeight - GameConfig.menuStart - 23) - 16 - 5;
		this.touchStartY = this.touchEndY - 32 - 5;
		// With screenWidth 240 this gives joystickRadius 214, stickY 204 and joystickY 167.
		// touchEndY sits 44 px above the bar top and touchStartY 37 px above that.
		this.joystickRadius = (GameConfig.screenWidth - 10) - 16;
		this.stickX = this.touchStartY;
		this.stickY = this.joystickRadius - 10;
		this.stickDx = this.touchEndY;
		this.joystickX = this.touchEndX + 32 + 5;
		this.joystickY = this.stickY - 32 - 5;

		// Vertical offset of the slot-row tap box that handleTouch uses in the map browser.
		this.colOffset = -17;

	}

	private void updateSkillBars() {
		if (this.sideSprites != null) {
			this.sideSprites[0].advanceFrame();
			this.sideSprites[1].advanceFrame();
		}
	}

    // ---- moved from BattleScreen.7.java ----
	private void slideStep() {
		// While the bar is hidden it slides down 8 px a frame to cols + menuStart + 5; otherwise
		// it slides back to 0. With cols 22 and menuStart 20 the limit is 47, reached on the sixth
		// frame.
		if (joystickHeld) {
			stickDy += 0x8;
			if (stickDy >= cols + GameConfig.menuStart + 0x5) {
				stickDy = cols + GameConfig.menuStart + 0x5;
			}
		} else {
			stickDy -= 0x8;
			if (stickDy <= 0x0) {
				stickDy = 0x0;
			}
		}
	}

	private void drawFighting(Graphics graphics) {
		// fightState below 2 delegates to TextLayout, and 2 draws this class's log. When not busy,
		// lastDrawnWidth 0 makes the next clip cover a single row.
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
		// The first row starts rising at once (rise 1). Later rows start at 0 and wait until
		// update sees the row before them past one font height. Each add copies the array into one
		// a row larger.
		if (effectData == null) {
			effectData = new int[0x1][0x3];
			effectData[0x0][0x2] = 0x1;
		} else {
			int[][] old = effectData;
			effectData = new int[old.length + 0x1][0x3];
			System.arraycopy(old, 0x0, effectData, 0x0, old.length);
		}
		effectData[effectData.length - 0x1][0x0] = amount;
		effectData[effectData.length - 0x1][0x1] = kind;
	}

	private void drawExpPopups(Graphics graphics) {
		// Texts sit 30 px right of the unit, left-anchored (20).
		int textX = BattleUnit.instance.pixelX - GameState.getInstance().screenX + 0x1e;
		int textY = BattleUnit.instance.pixelY - GameState.getInstance().screenY;
		int anchor = 0x14;
		// near the right edge of the map the text is drawn to the left of the unit
		if (BattleUnit.instance.tileX > GameMap.getInstance().mapCols * 0x3 / 0x4) {
			textX = BattleUnit.instance.pixelX - GameState.getInstance().screenX - 10;
			anchor = 0x18;
		}
		for (int i = 0x0; i < effectData.length; i++) {
			// Only rising rows are drawn; waiting (0) and finished (-1) rows are skipped. Kind 0
			// is the experience text in yellow and any other kind the money text in orange, each
			// lifted by its rise.
			if (effectData[i][0x2] > 0x0) {
				if (effectData[i][0x1] == 0x0) {
					TextUtil.drawOutlinedText(graphics, new StringBuffer().append("经验").append(effectData[i][0x0]).toString(), textX, textY - effectData[i][0x2], 0xFFF000, 0xE8CFFB, anchor);
				} else {
					TextUtil.drawOutlinedText(graphics, new StringBuffer().append("金钱").append(effectData[i][0x0]).toString(), textX, textY - effectData[i][0x2], 0xFF8A00, 0xEDEDD5, anchor);
				}
			}
		}
	}

	/**
	 * Only one bubble is shown at a time. Text sent while a bubble is up is dropped. floatingTexts must
	 * already be non-null here.
	 */
	public void addBubble(String text) {
		if (floatingTexts.isEmpty()) {
			floatingTexts.addElement(new Level((byte) 0x5, (byte) 0xD, text, floatOffset, floatStartY));
			floatVisible = true;
		}
	}

	private void drawBubbles(Graphics graphics) {
		int offsetX = 0x0;
		int offsetY = 0x0;
		// Bubbles centre 12 px below the unit's screen y.
		int centerY = BattleUnit.instance.pixelY - GameState.getInstance().screenY + 0xC;
		byte side = bubbleSide(BattleUnit.instance.facing);
		// Facing 4 puts the bubble 20 px left, paired with 24. Any other facing puts it 20 px
		// right, paired with 20. Each bubble's own sequence shifts it further left.
		if (side == floatSpeed) {
			offsetX = BattleUnit.instance.pixelX - GameState.getInstance().screenX + 0x14;
			offsetY = 0x14;
		} else if (side == floatStep) {
			offsetX = BattleUnit.instance.pixelX - GameState.getInstance().screenX - 0x14;
			offsetY = 0x18;
		}
		for (int i = 0x0; i < floatingTexts.size(); i++) {
			Level bubble = (Level) floatingTexts.elementAt(i);
			bubble.draw(graphics, offsetX - bubble.sequence, centerY, offsetY);
		}
	}

	private byte bubbleSide(byte side) {
		// Only facing 4 maps to floatStep; facing 3 and every other value map to floatSpeed.
		byte result = floatSpeed;
		if (side == 0x3) {
			result = floatSpeed;
		} else if (side == 0x4) {
			result = floatStep;
		}
		return result;
	}

	private void removeExpiredBubbles() {
		if (floatingTexts != null) {
			int index = 0x0;
			// update returns false once a bubble has expired. After a removal the index stays in
			// place, so the next element is not skipped.
			while (index < floatingTexts.size()) {
				boolean alive = ((Level) floatingTexts.elementAt(index)).update();
				if (alive) {
					index++;
					continue;
				} else {
					floatingTexts.removeElementAt(index);
					floatVisible = false;
				}
			}
		}
	}

	public void showChatMessage(String message, byte sender) {
		int color = 0x0;
		// Sender codes pick the colour: 1 red, 2 dark red, 3 green, 4 blue, and black for any
		// other code.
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
		// Each wrapped row becomes its own entry. With 9 rows stored and a message that wraps to
		// 3, excess is 2, so the two oldest rows go.
		String[] lines = TextUtil.wrapText(message, GameConfig.screenWidth);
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
		// The unwrapped message also goes to GameState.texts, the history for the chat screen. One
		// oldest entry is dropped each time the size passes logLimit.
		if (GameState.getInstance().texts == null) {
			GameState.getInstance().texts = new Vector(0x1, 0x1);
		}
		ItemInfo3 line = new ItemInfo3();
		line.price = color;
		line.name = message;
		GameState.getInstance().texts.addElement(line);
		if (GameState.getInstance().texts.size() > GameConfig.logLimit) {
			GameState.getInstance().texts.removeElementAt(0x0);
		}
		// With the status layer open the panel is hidden. In chat mode 42 the list also scrolls
		// back and its counts refresh.
		if (GameScreen2.getInstance().statusLayer != null) {
			GameScreen2.getInstance().setPanelVisible(false);
			if (BattleUi.getInstance().getMode() == 0x2a) {
				BattleUi.getInstance().isBusy = false;
				BattleUi.getInstance().resetScroll();
				BattleUi.getInstance().refreshCounts((byte) 0x14);
			}
		}
	}

	public void handlePacket(GameRecord record) {
		try {
			// active is false while the record is handled and is set true again afterwards, even
			// when handling throws.
			GameState.getInstance().active = false;
			// The session id survives only records whose count is one of these two values.
			if (record.count != 0x30d40 && record.count != 0xaae60) {
				currentSessionId = 0x0;
			}
			if (GameState.getInstance().rows == null) {
				GameState.getInstance().rows = new Vector(0x1, 0x1);
			} else {
				// The history keeps one transient record at the top. When the last record is of
				// kind 12, 13, 14, 15, 16, 17, 22 or -12 it is replaced instead of stacked.
				byte kind = ((GameRecord) GameState.getInstance().rows.elementAt(GameState.getInstance().rows.size() - 0x1)).kind;
				if (kind == 0xc || kind == 0xd || kind == 0x10 || kind == 0x11 || kind == 0xf || kind == -12 || kind == 0xe || kind == 0x16) {
					GameState.getInstance().rows.removeElementAt(GameState.getInstance().rows.size() - 0x1);
				}
			}
			GameState.getInstance().rows.addElement(record);
			BattleUi.getInstance().clearSelection();
			// Each kind opens its screen. Kinds without a case send an empty request (0, 0, 0).
			switch (record.kind) {
			case 0:
			case 16:
				break;
			case 10:
				BattleUi.getInstance().selectLast();
				break;
			case 11:
			case 14:
			case 22:
				BattleUi.getInstance().openScreen((byte) 0x1, GameState.getInstance().titleText);
				BattleUi.getInstance().selectLast();
				BattleUi.getInstance().clearSelection();
				break;
			case 12:
				BattleUi.getInstance().openList();
				break;
			case 13:
				// Record states 10 and 21 to 25 open screen -43 titled with the player name; other
				// states open -39.
				if (record.state == 0xa || record.state == 0x15 || record.state == 0x16 || record.state == 0x17 || record.state == 0x18 || record.state == 0x19) {
					BattleUi.getInstance().openScreen((byte) -43, GameState.getInstance().playerName);
				} else {
					BattleUi.getInstance().openScreen((byte) -39, GameState.getInstance().titleText);
				}
				break;
			case 15:
				// The record's state is the task's offer: 1 to accept ("Chấp nhận"), 2 to hand in ("Hoàn thành").
				((PlayerData) GameState.getInstance().actionQueue.elementAt(0)).layer = record.state;
				// The line above writes to the first queued action, so actionQueue must not be
				// empty when a kind-15 record arrives.
				BattleUi.getInstance().openScreen((byte) -127, BattleUi.getInstance().shopName);
				BattleUi.getInstance().showDetail((short) 0x0);
				BattleUi.getInstance().scrollOffset3 = 0x0;
				break;
			case 17:
				BattleUi.getInstance().openScreen((byte) -44, GameState.getInstance().titleText);
				GameState.getInstance().slot = 0x3;
				break;
			case 23:
				// Kind 23 hands its text, bytes and descriptions to GameState before
				// ChatMessageForm switches to mode 21.
				GameState.getInstance().subtitle = record.text;
				GameState.getInstance().rawBytes = record.data;
				GameState.getInstance().names = record.descriptions;
				ChatMessageForm.getInstance().applyMode((byte) 0x15);
				break;
			default:
				NetworkSender.getInstance().sendRequest((short) 0x0, (short) 0x0, 0x0);
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		GameState.getInstance().active = true;
	}

	public Npc findMonster(int id) {
		// Creates the table if needed, so callers get null for an unknown id rather than an
		// exception. The lookup is synchronized on the table.
		if (GameState.getInstance().frameTable == null) {
			GameState.getInstance().frameTable = new Hashtable();
		}
		Npc npc;
		synchronized (GameState.getInstance().frameTable) {
			npc = (Npc) GameState.getInstance().frameTable.get(new Integer(id));
		}
		return npc;
	}

	public void pickRandomMonster() {
		Random random = new Random();
		// The chance check comes first: randomTargetCount 3 passes when the roll mod 100 is under
		// 30. The target is then the n-th eligible npc, one with wrappedLines and an idle
		// messageTimer. With fewer eligible npcs than n, nothing is picked.
		if (Math.abs(random.nextInt()) % 0x64 < randomTargetCount * 0xa) {
			byte target = (byte) (Math.abs(random.nextInt()) % randomTargetCount);
			byte index = 0x0;
			if (GameState.getInstance().frameTable != null && !GameState.getInstance().frameTable.isEmpty()) {
				Enumeration enumeration = GameState.getInstance().frameTable.elements();
				while (enumeration.hasMoreElements()) {
					Npc npc = (Npc) enumeration.nextElement();
					if (npc.wrappedLines != null && npc.messageTimer == 0x0) {
						if (index >= target) {
							// Starts the npc's message and records its id, so update waits for it
							// before picking again.
							npc.messageTimer = 0x1;
							effectY = npc.id;
							return;
						}
						index++;
					}
				}
			}
		}
	}

	public void pickRandomSkill() {
		// stateTable must hold at least one entry, since the index is taken modulo its size. Only
		// the entry at that index is tried; if it is not eligible, nothing starts this round.
		int index = Math.abs(new Random().nextInt()) % GameState.getInstance().stateTable.size();
		int i = 0x0;
		Enumeration enumeration = GameState.getInstance().stateTable.elements();
		while (enumeration.hasMoreElements()) {
			i++;
			if (index != i - 0x1) {
				enumeration.nextElement();
				continue;
			} else {
				Monster monster = (Monster) enumeration.nextElement();
				if (monster != null && monster.wrappedText != null && monster.popupTicks == 0x0) {
					monster.popupTicks = 0x1;
					flashColor = monster.id;
				}
				return;
			}
		}
	}

	public boolean isCurrentMap(int mapId, int sessionId) {
		// True only when an npc is present, the target id equals mapId and the session matches.
		if (GameState.getInstance().npc == null) {
			return false;
		}
		if (GameState.getInstance().turnCount != mapId) {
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
		if (BattleUi.getInstance().getMode() != actionId) {
			return false;
		}
		return true;
	}

	public boolean isCurrentSession(int sessionId) {
		// Meaningful only while the overlay layer exists; it compares ActionPanel's session.
		if (GameScreen2.getInstance().overlayLayer == null) {
			return false;
		}
		if (ActionPanel.getInstance().sessionId != sessionId) {
			return false;
		}
		return true;
	}

	public void updateSkillState(int skillId, byte state) {
		Object placeholder = null;
		// skillId indexes waypoints. The unit's faction holds its current slot, so it serves as
		// prevSlot for setItemSlot.
		Unit unit = (Unit) GameState.getInstance().waypoints.elementAt(skillId);
		// setItemSlot gets the old faction, so it must run before unit.faction is overwritten.
		setItemSlot(state, unit.level, unit.attack, unit.name, skillId, unit.faction);
		unit.faction = state;
		// Reports kind 2 with the unit's level as its id and the new slot.
		NetworkSender.getInstance().sendStateChange((byte) 0x2, unit.level, state);
	}

	public void updateUnitState(Integer id, byte state) {
		Item2 record = (Item2) GameState.getInstance().scriptTable.get(id);
		// Nothing happens when the record is already in that slot. Otherwise it is bound as a
		// type-3 slot with timestamp as its id, its old slot is cleared, and kind 3 is reported.
		if (record.targetType == state) {
			return;
		}
		setSlot(state, record.timestamp, 0x0, 0x0, 0x0, record.code, record.title, record.targetType);
		record.targetType = state;
		NetworkSender.getInstance().sendStateChange((byte) 0x3, record.timestamp, state);
	}

	public void changeStateAndSend(byte slot, byte value) {
		// Binds a type-1 shortcut, then reports kind 1 with the code and the slot.
		setShortcut(slot, value);
		NetworkSender.getInstance().sendStateChange((byte) 0x1, (int) value, slot);
	}

	public void loadStatusImage(short id) {
		// Loads an icon from the states package once per id. A failed load stores nothing, so it
		// is retried on the next call.
		if (buffTable == null) {
			buffTable = new Hashtable(0x1);
		}
		if (!getInstance().buffTable.containsKey(new Short(id))) {
			Image image = ResourceLoader.loadImage(new StringBuffer().append(id).append("").toString(), "states");
			if (image != null) {
				getInstance().buffTable.put(new Short(id), image);
			}
		}
	}

	public void unloadStatusImage(short id) {
		if (buffTable == null) {
			buffTable = new Hashtable(0x1);
		}
		// Only the cache entry is removed; a status that was never loaded is ignored.
		if (buffTable != null && getInstance().buffTable.containsKey(new Short(id))) {
			ResourceLoader.loadImage(new StringBuffer().append(id).append("").toString(), "states");
			Object placeholder = null;
			getInstance().buffTable.remove(new Short(id));
		}
	}

	public Image getStatusImage(short id) {
		Image image = null;
		// buffTable must exist. drawImageRow reaches here only for ids added through addStatus,
		// which creates it.
		if (getInstance().buffTable.containsKey(new Short(id))) {
			image = (Image) getInstance().buffTable.get(new Short(id));
		}
		return image;
	}

	public void addStatus(short status) {
		// status indexes LayoutConstants.levelSizes, and the mapped id is what gets stored and
		// drawn. A duplicate id is ignored.
		short mapped = LayoutConstants.levelSizes[status];
		if (buffIds == null) {
			buffIds = new short[] { mapped };
			loadStatusImage(mapped);
		} else {
			for (int i = 0x0; i < buffIds.length; i++) {
				if (buffIds[i] == mapped) {
					return;
				}
			}
			// status 5 is always shown first
			if (status == 0x5) {
				short[] old = buffIds;
				buffIds = new short[old.length + 0x1];
				System.arraycopy(old, 0x0, buffIds, 0x1, old.length);
				buffIds[0x0] = mapped;
			} else {
				short[] old = buffIds;
				buffIds = new short[old.length + 0x1];
				System.arraycopy(old, 0x0, buffIds, 0x0, old.length);
				buffIds[buffIds.length - 0x1] = mapped;
			}
			// The icon is loaded after insertion. Each new entry grows the array by one copy.
			loadStatusImage(mapped);
		}
	}

	public void removeStatus(short status) {
		// Removes the first matching mapped id. When it is the only one, the array becomes null
		// and the cached image stays in buffTable. Otherwise the array shrinks around the match
		// and the image is dropped.
		short mapped = LayoutConstants.levelSizes[status];
		if (buffIds == null) {
			return;
		}
		if (buffIds.length == 0x1 && buffIds[0x0] == mapped) {
			buffIds = null;
			return;
		}
		int index = 0x0;
		int i = 0x0;
		while (i < buffIds.length) {
			if (buffIds[i] == mapped) {
				short[] old = buffIds;
				buffIds = new short[buffIds.length - 0x1];
				if (i != 0x0) {
					System.arraycopy(old, 0x0, buffIds, 0x0, i);
				}
				if (i != old.length - 0x1) {
					System.arraycopy(old, i + 0x1, buffIds, i, old.length - i - 0x1);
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
		while (index < 0x1a) {
			// Finds the first type-3 row among the 26 whose id is skillId and sets its remaining
			// time [1] to its full time [2]. A nonzero group in [3] restarts the other type-3 rows
			// of that group that also carry skillId.
			if (GameState.getInstance().gridValues[index][0x4] != 0x3 || GameState.getInstance().gridValues[index][0x0] != skillId) {
				index++;
				continue;
			} else {
				GameState.getInstance().gridValues[index][0x1] = GameState.getInstance().gridValues[index][0x2];
				if (GameState.getInstance().gridValues[index][0x3] != 0x0) {
					for (byte other = 0x0; other < 0x1a; other = (byte) (other + 0x1)) {
						if (GameState.getInstance().gridValues[other][0x4] == 0x3 && GameState.getInstance().gridValues[other][0x3] == GameState.getInstance().gridValues[index][0x3] && GameState.getInstance().gridValues[other][0x0] == skillId) {
							GameState.getInstance().gridValues[other][0x1] = GameState.getInstance().gridValues[other][0x2];
						}
					}
				}
				break;
			}
		}
		// Whether or not a row matched, this also starts the shared 1500 ms delay. drawSkillSlots
		// shades type-3 slots by cooldownMs / 1500 when a slot's own remaining time is shorter.
		BattleUnit.instance.cooldownMs = 0x5dc;
	}

	public void resetSkillCooldown(int skillId) {
		byte index = 0x0;
		while (index < 0x1a) {
			// Zeroes the first matching row and, through its group, every type-3 row of that group
			// whatever its id.
			if (GameState.getInstance().gridValues[index][0x4] != 0x3 || GameState.getInstance().gridValues[index][0x0] != skillId) {
				index++;
				continue;
			} else {
				GameState.getInstance().gridValues[index][0x1] = 0x0;
				if (GameState.getInstance().gridValues[index][0x3] != 0x0) {
					for (byte other = 0x0; other < 0x1a; other = (byte) (other + 0x1)) {
						if (GameState.getInstance().gridValues[other][0x4] == 0x3 && GameState.getInstance().gridValues[other][0x3] == GameState.getInstance().gridValues[index][0x3]) {
							GameState.getInstance().gridValues[other][0x1] = 0x0;
						}
					}
				}
				break;
			}
		}
	}

	public void markSkillReady(int id) {
		short groupId = 0x0;
		for (int i = 0x0; i < GameState.getInstance().waypoints.size(); i++) {
			Unit unit = (Unit) GameState.getInstance().waypoints.elementAt(i);
			// Finds the first unit whose level is id and sets its remaining value y to the full
			// value x. drawSkillSlots shades the slot by y / x, so a full y shades the whole slot.
			// A nonzero defense group then gets the same for every unit in it.
			if (unit.level == id) {
				groupId = unit.defense;
				unit.y = unit.x;
				break;
			}
		}
		if (groupId != 0x0) {
			for (int i = 0x0; i < GameState.getInstance().waypoints.size(); i++) {
				Unit unit = (Unit) GameState.getInstance().waypoints.elementAt(i);
				if (unit.defense == groupId) {
					unit.y = unit.x;
				}
			}
		}
	}

	public void clearSkillReady(int id) {
		short groupId = 0x0;
		for (int i = 0x0; i < GameState.getInstance().waypoints.size(); i++) {
			Unit unit = (Unit) GameState.getInstance().waypoints.elementAt(i);
			// Counterpart of markSkillReady: zeroes y for the unit and its defense group, which
			// removes the shade.
			if (unit.level == id) {
				groupId = unit.defense;
				unit.y = 0x0;
				break;
			}
		}
		if (groupId != 0x0) {
			for (int i = 0x0; i < GameState.getInstance().waypoints.size(); i++) {
				Unit unit = (Unit) GameState.getInstance().waypoints.elementAt(i);
				if (unit.defense == groupId) {
					unit.y = 0x0;
				}
			}
		}
	}

	public void addTurnSlot(UnitStats stats) {
		if (GameState.getInstance().events == null) {
			return;
		}
		byte pos = 0x0;
		int rowBase = 0x0;
		// The insert position is after every leading entry whose direction is not greater, which
		// keeps the list ordered and stable. For directions 1, 1, 2 a new 1 goes to index 2.
		for (byte i = 0x0; i < GameState.getInstance().events.size(); i++) {
			if (((UnitStats) GameState.getInstance().events.elementAt(i)).direction <= stats.direction) {
				pos++;
			} else {
				break;
			}
		}
		GameState.getInstance().events.insertElementAt(stats, pos);
	}

	public void setMemberFlag(String name, boolean flag) {
		Enumeration enumeration = GameState.getInstance().textTable.elements();
		while (enumeration.hasMoreElements()) {
			Combatant combatant = (Combatant) enumeration.nextElement();
			// Marks the first combatant with this name; names are compared exactly.
			if (name.equals(combatant.name)) {
				combatant.changed = flag;
				break;
			}
		}
	}

	public void refreshTurnSlots() {
		byte count = 0x0;
		// One slot per listed member, so any number of members on the player's side fits.
		byte[] slots = new byte[GameState.getInstance().events == null ? 0 : GameState.getInstance().events.size()];
		if (GameState.getInstance().events != null) {
			for (byte i = 0x0; i < GameState.getInstance().events.size(); i++) {
				String nickname = ((UnitStats) GameState.getInstance().events.elementAt(i)).nickname;
				byte direction = ((UnitStats) GameState.getInstance().events.elementAt(i)).direction;
				// Collects the events rows on the player's teamSlot, except the player, as byte
				// indices, so events must stay within 127 rows. With no such rows, saveBuffer ends
				// up an empty array.
				if (!nickname.equals(BattleUnit.instance.name) && direction == BattleUnit.instance.teamSlot) {
					slots[count] = i;
					count = (byte) (count + 0x1);
				}
			}
		}
		if (count == -1) {
			GameState.getInstance().saveBuffer = null;
		} else {
			GameState.getInstance().saveBuffer = new byte[count];
			for (byte i = 0x0; i < count; i = (byte) (i + 0x1)) {
				GameState.getInstance().saveBuffer[i] = slots[i];
			}
			for (byte i = 0x0; i < GameState.getInstance().saveBuffer.length; i++) {
				UnitStats stats = (UnitStats) GameState.getInstance().events.elementAt(GameState.getInstance().saveBuffer[i]);
				// Copies hp and defense values from the combatant with the same name. hp 0 marks
				// the row dirty, which drawNameText shows in red.
				Enumeration enumeration = GameState.getInstance().textTable.elements();
				while (enumeration.hasMoreElements()) {
					Combatant combatant = (Combatant) enumeration.nextElement();
					if (combatant.name.equals(stats.nickname)) {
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
		if (combatant == null || GameState.getInstance().saveBuffer == null) {
			return;
		}
		for (byte i = 0x0; i < GameState.getInstance().saveBuffer.length; i++) {
			byte slot = GameState.getInstance().saveBuffer[i];
			UnitStats stats = (UnitStats) GameState.getInstance().events.elementAt(slot);
			// Matches by name and team. maxHp -1 keeps the old maximum, and the value is capped at
			// it: hp 120 with maxHp -1 and a stored maximum of 100 gives 100.
			if (stats.nickname.equals(combatant.name) && stats.direction == BattleUnit.instance.teamSlot) {
				if (hp == 0x0) {
					stats.dirty = true;
				} else {
					stats.dirty = false;
				}
				stats.exp = hp;
				if (maxHp != -0x1) {
					stats.maxExp = maxHp;
				}
				int maxExp = stats.maxExp;
				if (maxExp != -0x1 && stats.exp > maxExp) {
					stats.exp = maxExp;
				}
				combatant.changed = true;
				return;
			}
		}
	}

	public void applyMemberDefense(Combatant combatant, int defense, int maxDefense) {
		if (combatant == null || GameState.getInstance().saveBuffer == null) {
			return;
		}
		for (byte i = 0x0; i < GameState.getInstance().saveBuffer.length; i++) {
			byte slot = GameState.getInstance().saveBuffer[i];
			UnitStats stats = (UnitStats) GameState.getInstance().events.elementAt(slot);
			// Same as applyMemberHealth for the defense pair, gold and score.
			if (stats.nickname.equals(combatant.name) && stats.direction == BattleUnit.instance.teamSlot) {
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

    // ---- moved from BattleScreen.8.java ----
    public void setPlayerState(int pid, int val, int max) {
        // saveBuffer must be set. Rows match when their hp field equals pid; value, maximum and
        // cap follow applyMemberHealth.
        for (byte i = 0; i < GameState.getInstance().saveBuffer.length; ++i) {
            byte j = GameState.getInstance().saveBuffer[i];
            UnitStats pe = (UnitStats) GameState.getInstance().events.elementAt(j);
            if (pe.hp != pid) {
                continue;
            }
            if (val == 0) {
                pe.dirty = true;
            } else {
                pe.dirty = false;
            }
            pe.exp = val;
            if (max != -1) {
                pe.maxExp = max;
            }
            if (pe.maxExp != -1 && pe.exp > pe.maxExp) {
                pe.exp = pe.maxExp;
            }
            break;
        }
    }

    public void setPlayerRange(int pid, int minV, int maxV) {
        // Like setPlayerState for gold and score; only the first matching row is updated.
        for (byte i = 0; i < GameState.getInstance().saveBuffer.length; ++i) {
            byte j = GameState.getInstance().saveBuffer[i];
            UnitStats pe = (UnitStats) GameState.getInstance().events.elementAt(j);
            if (pe.hp != pid) {
                continue;
            }
            pe.gold = minV;
            if (maxV != -1) {
                pe.score = maxV;
            }
            if (pe.score != -1 && pe.gold > pe.score) {
                pe.gold = pe.score;
            }
            break;
        }
    }

    public void updateMonsterAlert() {
        // Shows status 0 when any item's needLevel is at most 20 percent of buyPrice, the ratio
        // addItemInfo prints as durability: 15 of 100 gives 15 and shows it. buyPrice must be
        // nonzero, and the first match returns early.
        for (Enumeration items = GameState.getInstance().itemTable.elements(); items.hasMoreElements();) {
            Item2 r = (Item2) items.nextElement();
            if (r.needLevel * 100 / r.buyPrice <= 20) {
                addStatus((short) 0);
                return;
            }
        }
        removeStatus((short) 0);
    }

    public void chooseAutoSkill() {
        // Sets the soft-key codes from what is targeted, in the field view only. Without a target
        // the first key is kept, the left key shows 100, or 1 while the unit is frozen, and the
        // right key shows 3.
        if (this.autoMode == 0) {
            if (GameState.getInstance().turnCount < 0) {
                if (!BattleUnit.instance.frozen) {
                    setSoftKeys(this.softKeys[0], 100, 3);
                } else {
                    setSoftKeys(this.softKeys[0], 1, 3);
                }
            } else if (GameState.getInstance().turnPhase == 1) {
                // Npc target: a labelled, elite, visible npc shows 17 until flagged and then 7.
                // Other labelled npcs show 100, and unlabelled npcs show 7.
                if (GameState.getInstance().npc.showLabel) {
                    if (GameState.getInstance().npc.isElite && GameState.getInstance().npc.visible) {
                        if (!GameState.getInstance().npc.flagged) {
                            setSoftKeys(0, 17, 2);
                        } else {
                            setSoftKeys(0, 7, 2);
                        }
                    } else {
                        setSoftKeys(0, 100, 2);
                    }
                } else {
                    setSoftKeys(0, 7, 2);
                }
            } else if (GameState.getInstance().turnPhase == 4) {
                if (GameState.getInstance().bagIcon.active) {
                    setSoftKeys(0, 14, 2);
                } else {
                    setSoftKeys(0, 100, 2);
                }
            } else if (GameState.getInstance().turnPhase == 5) {
                // A hidden mark leaves the keys as they were.
                if (GameState.getInstance().mark.visible) {
                    if (GameState.getInstance().mark.taskStage == 0) {
                        setSoftKeys(0, 4, 2);
                    } else {
                        setSoftKeys(0, 14, 2);
                    }
                }
            } else if (!GameState.getInstance().actor.attackable) {
                // The remaining phases need an actor. A non-attackable actor shows 4 only for a
                // same-faction non-monster. A pending cast, or an actor in action state 5, shows
                // 100; otherwise an attackable actor shows 5.
                if (GameState.getInstance().turnPhase == 3) {
                    setSoftKeys(0, 100, 2);
                } else if (GameState.getInstance().actor.faction == BattleUnit.instance.faction) {
                    setSoftKeys(0, 4, 2);
                } else {
                    setSoftKeys(0, 100, 2);
                }
            } else if (BattleUnit.instance.castTimeMs > 0 && BattleUnit.instance.castPending) {
                setSoftKeys(0, 100, 2);
            } else if (GameState.getInstance().actor.actionState == 5) {
                setSoftKeys(0, 100, 2);
            } else {
                setSoftKeys(0, 5, 2);
            }
        }
    }

    public void markCombatantStatus(Combatant combatant) {
        // Others get hudState 2. For the player, the conceal image is loaded once and the mark
        // fields are set. Another combatant that is the target is dropped.
        combatant.hudState = 2;
        if (combatant.id == BattleUnit.instance.id) {
            if (GameState.getInstance().gridImage == null) {
                GameState.getInstance().gridImage = ResourceLoader.loadImage("conceal", "ingame");
            }
            combatant.hudState = 1;
            combatant.markState = 1;
            combatant.markStyle = 0;
            combatant.markOffset = 1;
        } else if (GameState.getInstance().turnCount == combatant.id) {
            BattleUnit.instance.resetTarget();
        }
    }

    public void clearCombatantStatus(Combatant combatant) {
        // The player's mark fields get the cleared values; others get hudState 0.
        if (combatant.id == BattleUnit.instance.id) {
            combatant.markState = 2;
            combatant.markStyle = 3;
            combatant.markOffset = -1;
        } else {
            combatant.hudState = 0;
        }
    }

    // Cells of the player's bars count from 0, those of the opponent's bars from 20.
    public byte findTouchedCell() {
        // Each bar is 72 x 9, ten 9-pixel cells. A tap 20 px right and 12 px down in the player's
        // bars gives 20 / 9 + 12 / 9 * 10 = 12. The opponent's bars are measured leftward from
        // limitC. A cell without an entry yields -1, and the second check overrides the first.
        byte cell = -1;
        if ((BattleUnit.instance.slotA != null && GameScreen2.getInstance().consumeTap(GameState.limitA + animationFrame, GameState.limitB, 72, 9))
                || (BattleUnit.instance.slotB != null && GameScreen2.getInstance().consumeTap(GameState.limitA + animationFrame, GameState.limitB + 9, 72, 9))) {
            int x = GameScreen2.getInstance().tapX - GameState.limitA - animationFrame;
            int y = GameScreen2.getInstance().tapY - GameState.limitB;
            cell = (byte) (x / 9 + y / 9 * 10);
            if (hasItemAt(cell)) {
                this.dialogMode = cell;
            } else {
                cell = -1;
            }
        }
        if (GameState.getInstance().actor != null
                && ((GameState.getInstance().actor.slotA != null && GameScreen2.getInstance().consumeTap(GameState.limitC - 0x48, GameState.limitD, 0x48, 9))
                        || (GameState.getInstance().actor.slotB != null
                                && GameScreen2.getInstance().consumeTap(GameState.limitC - 0x48, GameState.limitD + 9, 0x48, 9)))) {
            int x = GameState.limitC - GameScreen2.getInstance().tapX;
            int y = GameScreen2.getInstance().tapY - GameState.limitD;
            cell = (byte) (x / 9 + y / 9 * 10 + 20);
            if (hasItemAt(cell)) {
                this.dialogMode = cell;
            } else {
                cell = -1;
            }
        }
        return cell;
    }

    public void startDuel(int id, byte oppTeam, byte waitSec, short delaySec) {
        // Starts only for a known combatant. Times are stored in ms and update counts them down in
        // steps of 100 per call. waitSec 3 gives touchY 3000, and oppTeam 10 gives a
        // remaining-time message every 10 s.
        if (GameState.getInstance().textTable != null) {
            Combatant combatant = (Combatant) GameState.getInstance().textTable.get(new Integer(id));
            if (combatant != null) {
                this.selectedSlot = id;
                this.dragging = false;
                this.touchX = delaySec * 1000;
                this.touchY = waitSec * 1000;
                this.touchState = oppTeam * 1000;
                GameScreen2.getInstance().addMessage(this.touchY / 1000 + "秒后开始决斗");
            }
        }
    }

    public void endDuel(boolean notify) {
        this.dragging = false;
        // touchX 0 stops update's duel branch.
        this.touchX = 0;
        if (notify) {
            GameScreen2.getInstance().addMessage("决斗结束");
        }
        if (GameState.getInstance().textTable != null) {
            // The lookup uses selectedSlot, so the id must be cleared only afterwards. If the
            // duel opponent was the active target, targeting returns to GameState's opponent.
            Combatant combatant = (Combatant) GameState.getInstance().textTable.get(new Integer(this.selectedSlot));
            if (combatant != null) {
                combatant.attackable = false;
                if (this.selectedSlot == GameState.getInstance().turnCount) {
                    BattleUnit.instance.selectActor(GameState.getInstance().actor);
                }
            }
        }
        this.selectedSlot = -1;
    }

    public void advanceAnimFrame() {
        // Cycles through 13 values, 0 to 12.
        this.floatPhase++;
        if (this.floatPhase > 12) {
            this.floatPhase = 0;
        }
    }

    public void drawBackdrop(Graphics g, int x, int y) {
        GameState.getInstance().footSprite.drawSequence(g, 0, 0, x, y);
    }

    public void drawNumber(Graphics g, int n, int x, int y) {
        // Digits are 5 x 8 cells of labelImage at source x digit * 5, drawn 7 px apart. A minus
        // sign gives a negative source offset; the exception is swallowed and that glyph is
        // skipped.
        StringBuffer sb = new StringBuffer(Integer.toString(n));
        int ch = -1;
        for (int i = 0; i < sb.length(); ++i) {
            int v = sb.charAt(i) - 48;
            try {
                GraphicsUtil.drawRegion(GameState.getInstance().labelImage, x + i * 7, y, v * 5, 0, 5, 8, 0, 20);
            } catch (Exception e) {
            }
        }
    }

    public void drawSignedNumber(Graphics g, int n, int x, int y) {
        // Negative values draw their absolute value. The sign cell comes from source x 60 of
        // overlayImage or 55 of frameImage, and digits start one 7-pixel step to its right.
        boolean isPositive = true;
        if (n < 0) {
            n = -n;
            isPositive = false;
        }
        StringBuffer sb = new StringBuffer(Integer.toString(n));
        int ch = -1;
        if (isPositive) {
            if (GameState.getInstance().overlayImage != null) {
                GraphicsUtil.drawRegion(GameState.getInstance().overlayImage, x, y, 60, 0, 5, 8, 0, 20);
            }
        } else if (GameState.getInstance().frameImage != null) {
            GraphicsUtil.drawRegion(GameState.getInstance().frameImage, x, y, 55, 0, 5, 8, 0, 20);
        }
        for (int i = 0; i < sb.length(); ++i) {
            int v = sb.charAt(i) - 48;
            try {
                if (isPositive) {
                    if (GameState.getInstance().overlayImage != null) {
                        GraphicsUtil.drawRegion(GameState.getInstance().overlayImage, x + (i + 1) * 7, y, v * 5, 0, 5, 8, 0, 20);
                    }
                } else if (GameState.getInstance().frameImage != null) {
                    GraphicsUtil.drawRegion(GameState.getInstance().frameImage, x + (i + 1) * 7, y, v * 5, 0, 5, 8, 0, 20);
                }
            } catch (Exception e) {
            }
        }
    }

    public void drawPlainNumber(Graphics g, int n, int x, int y) {
        // Unlike drawNumber, a failed glyph here is not caught.
        StringBuffer sb = new StringBuffer(Integer.toString(n));
        int ch = -1;
        for (int i = 0; i < sb.length(); ++i) {
            int v = sb.charAt(i) - 48;
            GraphicsUtil.drawRegion(GameState.getInstance().iconImage, x + i * 7, y, v * 5, 0, 5, 8, 0, 20);
        }
    }

    public void drawImageCentered(Graphics g, Image img, short x, short y, byte anchor) {
        // Centres the image vertically in a font row: fontHeight 16 and an image 10 high give y +
        // 3.
        if (img != null) {
            GraphicsUtil.drawImage(img, x, (short) (y + (GameConfig.fontHeight - img.getHeight()) / 2), anchor);
        }
    }

    public void drawPanel(Graphics g, int icon, int x, int y, int w, int h, boolean indent) {
        short x1;
        // With indent the panel starts 19 px right and is 19 px narrower, and the backdrop fills
        // the freed strip 7 px down. The edges form a bevel of four colours.
        int indentVal = 0x13;
        if (indent) {
            x1 = (short) (x + indentVal);
            w -= indentVal;
        } else {
            x1 = (short) x;
        }
        g.setColor(11440201);
        g.fillRect(x1, y, w, h);
        g.setColor(8740692);
        g.drawLine(x1, y, x1 + w - 1, y);
        g.drawLine(x1, y, x1, y + h - 1);
        g.setColor(6298376);
        g.drawLine(x1 + 1, y + 1, x1 + 1 + w - 2, y + 1);
        g.drawLine(x1 + 1, y + 2, x1 + 1, y + h - 2);
        g.setColor(11967068);
        g.drawLine(x1 + w - 2, y + 1, x1 + w - 2, y + 1 + h - 2);
        g.drawLine(x1 + 1, y + h - 2, x1 + 1 + w - 2, y + h - 2);
        g.setColor(16777164);
        g.drawLine(x1, y + h - 1, x1 + w - 1, y + h - 1);
        g.drawLine(x1 + w - 1, y, x1 + w - 1, y + h - 1);
        if (icon >= 0) {
            this.drawNumber(g, icon, (short) (x1 + 4), y + 4);
        }
        if (indent) {
            this.drawBackdrop(g, x1 - indentVal, y + 7);
        }
    }

    public void drawPlayerRow(Graphics g, UnitStats pe, short x, short y, byte anchor) {
        int color;
        int bg = 0;
        if (pe.selected) {
            bg = 1268117;
            if (!pe.alive) {
                bg = 13898001;
            }
            color = 16777215;
        } else {
            color = GameConfig.rarityColors[0];
        }
        // With the status layer open, the row is a list entry: the name is coloured by role when
        // selected, and the role label sits at the right, pulled in by the scrollbar width.
        // Otherwise it is the HUD party frame with name, two gauges and stage icon.
        if (GameScreen2.getInstance().statusLayer != null) {
            BattleUi.getInstance().scrollbarWidth = GameScreen2.getInstance().progressVisible ? ScrollList.scrollBarWidth : 0;
            int rowY = y;
            String nick = BattleUi.getInstance().getRoleName(pe);
            // The role label's right edge lies 21 px short of GameConfig.screenWidth, minus nameGap.
            short nickX = (short) (GameConfig.screenWidth - GameConfig.defaultFont.stringWidth(nick) - 18 - 3);
            int nameColor;
            // States 3, 2 and the rest each get their own selected colour; unselected rows all use
            // rarityColors[0].
            if (pe.state == 3) {
                nameColor = pe.selected ? 12912648 : GameConfig.rarityColors[0];
            } else if (pe.state == 2) {
                nameColor = pe.selected ? 15621517 : GameConfig.rarityColors[0];
            } else {
                nameColor = pe.selected ? 0 : GameConfig.rarityColors[0];
            }
            g.setColor(nameColor);
            g.drawString(pe.nickname, x, rowY, 20);
            if (pe.state == 1) {
                g.drawString("队员", nickX - BattleUi.getInstance().scrollbarWidth, rowY, 20);
            } else if (pe.state == 2) {
                g.drawString("助手", nickX - BattleUi.getInstance().scrollbarWidth, rowY, 20);
            } else if (pe.state == 3) {
                g.drawString("队长", nickX - BattleUi.getInstance().scrollbarWidth, rowY, 20);
            }
        } else {
            // The name sits right of the level digits, half their height plus 4 down, before
            // drawNameText lifts it 16 px.
            this.drawNameText(g, pe.nickname, (short) (x + this.levelDigitWidth), (short) (y + this.levelDigitHeight / 2 + 4), pe.exp, pe.maxExp, pe.dirty);
            this.hitAnimation.drawSequence(g, 0, 0, 0, y);
            this.drawItemIcon(g, pe.exp, pe.maxExp, 0, y);
            this.drawItemIconFixed(g, pe.gold, pe.score, 0, y);
            // With levelDigitHeight 33, the stage icon is drawn at y + 16 - 4 = y + 12.
            int iconY = y + (this.levelDigitHeight >> 1) - 4;
            GameState.getInstance().effectSprite.drawSequence(g, pe.stage, 0, 0x13, iconY);
            if (pe.selected) {
                // The attack number starts further left for longer numbers, 4 px per digit, then
                // shifts 4 back.
                int numX = x + 0x12 - Integer.toString(pe.attack).length() * 4;
                this.drawSmallNumber(g, pe.attack, numX + 4, y + this.levelDigitHeight - 9);
            }
        }
    }

    private void drawNameText(Graphics g, String text, short x, short y, int hp, int maxHp, boolean grayed) {
        // Red when grayed, which refreshTurnSlots and applyMemberHealth set for rows at hp 0.
        int color = 0xffffff;
        if (grayed) {
            color = 0xff0000;
        }
        TextUtil.drawOutlinedText(g, text, x, y - 16, color, 0, 20);
    }

    public void drawRoleIcon(Graphics g, byte role, int x, int y) {
        int idx = 0;
        if (role == 3) {
            idx = 0;
        } else if (role == 2) {
            idx = 1;
        } else {
            idx = 2;
        }
    }

    public void drawLines(Graphics g, String[] lines, int x, int y, byte anchor) {
        if (lines == null) {
            return;
        }
        g.setColor(0);
        // Lines are stacked one font height apart in black.
        for (byte i = 0; i < lines.length; ++i) {
            g.drawString(lines[i], x, y + i * GameConfig.fontHeight, anchor);
        }
    }

    public void drawHeader(Graphics g, String title, String whiteText, int orange, String blackText) {
        short barY = (short) (GameConfig.screenHeight - (GameConfig.fontHeight * 2 + GameConfig.itemCount + 31));
        UiRenderer.getInstance().drawBackground(13866046);
        // The title is centred at the top with anchor 17 and the orange text centred below it;
        // blackText continues to its right.
        if (title != null && !title.equals("")) {
            TextUtil.drawOutlinedText(g, title, GameConfig.screenWidth / 2, 7, GameConfig.palette[1], GameConfig.palette[0], 17);
        }
        g.setColor(orange);
        g.drawString(whiteText, GameConfig.screenWidth / 2, GameConfig.fontHeight + GameConfig.itemCount + 8, 17);
        if (blackText != null && !blackText.equals("")) {
            // blackText starts where the centred text ends plus half of chatLabelWidth. With
            // screenWidth 240, text 100 wide and a label width of 10, x is (240 + 100 + 10) / 2 =
            // 175.
            short blackX = (short) ((GameConfig.screenWidth + GameConfig.defaultFont.stringWidth(whiteText) + GameConfig.chatLabelWidth) / 2);
            g.setColor(0);
            g.drawString(blackText, blackX, GameConfig.fontHeight + GameConfig.itemCount + 8, 20);
        }
    }

    public void loadSquadFromTable(Hashtable squadDefs, int id) {
        // Drops the previous detail rows and sets GameState.soundOn before rebuilding. id must be
        // a key of squadDefs.
        this.messageQueues = null;
        GameState.getInstance().soundOn = true;
        if (GameScreen2.getInstance().statusLayer != null) {
            BattleUi.getInstance().applyMembership(squadDefs, id);
        }
        Item2 rec = (Item2) squadDefs.get(new Integer(id));
        this.addItemInfo(rec);
    }

    public void loadSquad(Item2 rec) {
        this.messageQueues = null;
        GameState.getInstance().soundOn = true;
        this.addItemInfo(rec);
    }

    private void appendSquadVector(Vector v) {
        this.messageQueues = this.appendVector(this.messageQueues, v);
    }

    public Vector[] appendVector(Vector[] arr, Vector v) {
        Vector[] newArr;
        // Grows by one copy per call, so n rows cost about n * n / 2 element copies.
        if (arr == null) {
            newArr = new Vector[1];
            newArr[0] = v;
        } else {
            newArr = new Vector[arr.length + 1];
            System.arraycopy(arr, 0, newArr, 0, arr.length);
            newArr[arr.length] = v;
        }
        return newArr;
    }

    // ---- moved from BattleScreen.9.java ----
  /**
   * Builds the item detail rows in a fixed order by appending ItemInfo3 groups through
   * appendSquadVector. Moving a block changes where its row appears in the list.
   */
  private void addItemInfo(Item2 item) {
    Object tempObject1 = null;
    Object tempObject2 = null;
    // A sell price row comes first when the status layer, an npc and a slot are all present.
    if (GameScreen2.getInstance().statusLayer != null
        && GameState.getInstance().npc != null
        && item.slot != -1) {
      Vector<ItemInfo3> ls = new Vector<>(1, 1);
      ItemInfo3 ii3 = new ItemInfo3();
      ii3.price = 0;
      ii3.name = "出售价格：" + item.slot;
      ii3.quality = 1;
      ls.addElement(ii3);
      this.appendSquadVector(ls);
    }
    if (item.growth == 1) {
      // If the full sealed notice is wider than the panel, it is split into two red rows;
      // otherwise it is one row.
      if (GameConfig.defaultFont.stringWidth("已封印，可使用装备祝福之光解除")
          > TextUtil.getPanelBottom()) {
        Vector<ItemInfo3> ls = new Vector<>(1, 1);
        ItemInfo3 ii3 = new ItemInfo3();
        ii3.price = 16711680;
        ii3.name = "已封印";
        ii3.quality = 1;
        ls.addElement(ii3);
        this.appendSquadVector(ls);
        ls = new Vector<>(1, 1);
        ii3 = new ItemInfo3();
        ii3.price = 16711680;
        ii3.name = "可使用装备祝福之光解除";
        ii3.quality = 1;
        ls.addElement(ii3);
        this.appendSquadVector(ls);
      } else {
        Vector<ItemInfo3> ls = new Vector<>(1, 1);
        ItemInfo3 ii3 = new ItemInfo3();
        ii3.price = 16711680;
        ii3.name = "已封印，可使用装备祝福之光解除";
        ii3.quality = 1;
        ls.addElement(ii3);
        this.appendSquadVector(ls);
      }
    }
    StringBuffer label = new StringBuffer();
    Vector<ItemInfo3> ls = new Vector<>(1, 1);
    ItemInfo3 ii3 = new ItemInfo3();
    label.append(item.title);
    label.append("(");
    // slotType indexes qualityNames directly, and the row's price takes the item's colour, held in price.
    label.append(GameConfig.qualityNames[item.slotType]);
    label.append(")");
    ii3.name = label.toString();
    ii3.price = item.price;
    ii3.quality = 1;
    ii3.quality = 1;
    ls.addElement(ii3);
    this.appendSquadVector(ls);
    // animType -1 means no category row.
    if (item.animType != -1) {
      ls = new Vector<>(1, 1);
      ii3 = new ItemInfo3();
      ii3.price = 0;
      ii3.name = GameConfig.itemCategoryNames[item.animType];
      ii3.quality = 1;
      ls.addElement(ii3);
      this.appendSquadVector(ls);
    }
    ls = new Vector<>(1, 1);
    ii3 = new ItemInfo3();
    ii3.price = 0;
    // Grades 1 to 3 add an armour name. equipSlot 10 and above adds weaponNames[equipSlot % 10],
    // so 13 gives entry 3.
    if (item.grade > 0 && item.grade <= 3) {
      ii3.name = GameConfig.armorNames[item.grade - 1];
      ii3.quality = 0;
      ls.addElement(ii3);
      this.appendSquadVector(ls);
    }
    ls = new Vector<>(1, 1);
    ii3 = new ItemInfo3();
    if (item.equipSlot >= 10) {
      ii3.name = GameConfig.weaponNames[item.equipSlot % 10];
      ii3.quality = 0;
      ls.addElement(ii3);
      this.appendSquadVector(ls);
    }
    // maxStack 2 and 3 add a binding row, suffixed by whether element is 1.
    if (item.maxStack != 1) {
      ls = new Vector<>(1, 1);
      ii3 = new ItemInfo3();
      ii3.price = 0;
      if (item.maxStack == 2) {
        String xx = "装备后绑定";
        if (item.element == 1) {
          xx = xx + "(已绑定)";
        }
        if (item.element != 1) {
          xx = xx + "(未绑定)";
        }
        ii3.name = xx;
      } else if (item.maxStack == 3) {
        String xx = "拾取后绑定";
        if (item.element == 1) {
          xx = xx + "(已绑定)";
        }
        if (item.element != 1) {
          xx = xx + "(未绑定)";
        }
        ii3.name = xx;
      }
      ii3.quality = 1;
      ls.addElement(ii3);
      this.appendSquadVector(ls);
    }
    Vector<ItemInfo3> vector = new Vector<>(1, 1);
    ii3 = new ItemInfo3();
    if (item.equipSlot >= 10 && Actor.getLabel(item.equipSlot) != null) {
      // price is 0 when the player's class may use the item and 16711680 when it may not. The
      // weapon slot is checked with canWieldWeapon and the grade with canWearArmor.
      if (Actor.canWieldWeapon(BattleUnit.instance.job, item.equipSlot)) {
        ii3.price = 0;
      } else {
        ii3.price = 16711680;
      }
      ii3.name = "适用职业：" + Actor.getLabel(item.equipSlot);
      ii3.quality = 0;
      vector.addElement(ii3);
      this.appendSquadVector(vector);
    }
    if (item.grade > 0 && Actor.getLabel(item.grade) != null) {
      vector = new Vector<>(1, 1);
      ii3 = new ItemInfo3();
      if (Actor.canWearArmor(BattleUnit.instance.job, item.grade)) {
        ii3.price = 0;
      } else {
        ii3.price = 16711680;
      }
      ii3.name = "适用职业：" + Actor.getLabel(item.grade);
      ii3.quality = 0;
      vector.addElement(ii3);
      this.appendSquadVector(vector);
    }
    int i;
    String[] ss;
    byte b1;
    // Blank padding rows when there is no more data: boxHeight * 3 divided by fontHeight, rounded
    // up, plus one. For boxHeight 20 and fontHeight 16, 60 / 16 is 3 remainder 12, so 3 + 1 + 1 =
    // 5 rows.
    if (!GameState.getInstance().hasMore) {
      // blank padding rows
      i = BattleUi.getInstance().boxHeight * 3 % GameConfig.fontHeight == 0 ? 0 : 1;
      ss = new String[BattleUi.getInstance().boxHeight * 3 / GameConfig.fontHeight + i + 1];
      for (int j = 0; j < ss.length; j++) {
        ss[j] = " ";
      }
      for (b1 = 0; b1 < ss.length; b1++) {
        ls = new Vector<>(1, 1);
        ii3 = new ItemInfo3();
        ii3.price = 0;
        ii3.name = ss[b1];
        ii3.quality = 2;
        ls.addElement(ii3);
        this.appendSquadVector(ls);
      }
      GameState.getInstance().showStats = true;
    }
    byte b = 0;
    // b is 1 for a payload of up to 4 bytes and 2 for longer ones. It picks which payload bytes
    // scale the defence and spell lines below.
    if (item.payload != null) {
      b = (byte) ((item.payload.length <= 4) ? 1 : 2);
      Vector vector1 = this.buildEquipStatLines(item.payload, item.extraBytes, item.statBonuses);
      if (vector1 != null && !vector1.isEmpty()) {
        for (byte b2 = 0; b2 < vector1.size(); b2++) {
          ls = new Vector<>(1, 1);
          ii3 = new ItemInfo3();
          ii3.price = 0;
          ii3.name = (String) vector1.elementAt(b2);
          ii3.quality = 1;
          ls.addElement(ii3);
          this.appendSquadVector(ls);
        }
      }
    }
    // Stat keys are looked up in extraBytes, and the value is taken from statBonuses at the same
    // index. For the paired ranges the second key's index is used unchecked, so it must be present
    // whenever the first is.
    byte b2 = this.indexOfValue((byte) 25, item.extraBytes);
    byte b3 = this.indexOfValue((byte) 26, item.extraBytes);
    if (b2 != -1) {
      ls = new Vector<>(1, 1);
      StringBuffer xx = new StringBuffer();
      xx.append("物理攻击：");
      xx.append(item.statBonuses[b2]);
      xx.append("-");
      xx.append(item.statBonuses[b3]);
      ss = TextUtil.wrapText(xx.toString(), TextUtil.getPanelBottom());
      for (byte b4 = 0; b4 < ss.length; b4++) {
        ii3 = new ItemInfo3();
        ii3.price = 0;
        ii3.name = ss[b4];
        ii3.quality = 1;
        ls.addElement(ii3);
      }
      this.appendSquadVector(ls);
    }
    b2 = this.indexOfValue((byte) 42, item.extraBytes);
    b3 = this.indexOfValue((byte) 41, item.extraBytes);
    if (b2 != -1) {
      ls = new Vector<>(1, 1);
      StringBuffer xx = new StringBuffer();
      xx.append("法术攻击：");
      xx.append(item.statBonuses[b2]);
      xx.append("-");
      xx.append(item.statBonuses[b3]);
      ss = TextUtil.wrapText(xx.toString(), TextUtil.getPanelBottom());
      for (byte b4 = 0; b4 < ss.length; b4++) {
        ii3 = new ItemInfo3();
        ii3.price = 0;
        ii3.name = ss[b4];
        ii3.quality = 1;
        ls.addElement(ii3);
      }
      this.appendSquadVector(ls);
    }
    b2 = this.indexOfValue((byte) 19, item.extraBytes);
    if (b2 != -1) {
      ls = new Vector<>(1, 1);
      StringBuffer xx = new StringBuffer();
      xx.append("物理防御：");
      xx.append(item.statBonuses[b2]);
      // The bonus is (p * v * 10 + 50) / 100, which is v * p / 10 rounded. p 3 and defence 45 give
      // (1350 + 50) / 100 = 14.
      if (b != 0 && item.payload[(b == 1) ? 1 : 3] >= 1) {
        i = (item.payload[(b == 1) ? 1 : 3] * item.statBonuses[b2] * 10 + 50) / 100;
        xx.append("(");
        xx.append(i);
        xx.append(")");
      }
      ss = TextUtil.wrapText(xx.toString(), TextUtil.getPanelBottom());
      for (byte b4 = 0; b4 < ss.length; b4++) {
        ii3 = new ItemInfo3();
        ii3.price = 0;
        ii3.name = ss[b4];
        ii3.quality = 1;
        ls.addElement(ii3);
      }
      this.appendSquadVector(ls);
    }
    b2 = this.indexOfValue((byte) 13, item.extraBytes);
    if (b2 != -1) {
      ls = new Vector<>(1, 1);
      StringBuffer xx = new StringBuffer();
      xx.append("生命   +  ");
      xx.append(item.statBonuses[b2]);
      ii3 = new ItemInfo3();
      ii3.price = 969327;
      ii3.name = xx.toString();
      ii3.quality = 1;
      ls.addElement(ii3);
      this.appendSquadVector(ls);
    }
    b2 = this.indexOfValue((byte) 14, item.extraBytes);
    if (b2 != -1) {
      ls = new Vector<>(1, 1);
      StringBuffer xx = new StringBuffer();
      xx.append("魔 法   +  ");
      xx.append(item.statBonuses[b2]);
      ii3 = new ItemInfo3();
      ii3.price = 969327;
      ii3.name = xx.toString();
      ii3.quality = 1;
      ls.addElement(ii3);
      this.appendSquadVector(ls);
    }
    b2 = this.indexOfValue((byte) 39, item.extraBytes);
    if (b2 != -1) {
      ls = new Vector<>(1, 1);
      StringBuffer xx = new StringBuffer();
      xx.append("攻击距离：");
      xx.append(item.statBonuses[b2]);
      ii3 = new ItemInfo3();
      ii3.price = 0;
      ii3.name = xx.toString();
      ii3.quality = 1;
      ls.addElement(ii3);
      this.appendSquadVector(ls);
    }
    b2 = this.indexOfValue((byte) 40, item.extraBytes);
    if (b2 != -1) {
      ls = new Vector<>(1, 1);
      StringBuffer xx = new StringBuffer();
      xx.append("攻击速度：");
      // Milliseconds are shown as seconds with one decimal: 1500 gives 1.5 and 2050 gives 2.0.
      xx.append(item.statBonuses[b2] / 1000);
      xx.append(".");
      xx.append(item.statBonuses[b2] % 1000 / 100);
      xx.append("秒");
      ii3 = new ItemInfo3();
      ii3.price = 0;
      ii3.name = xx.toString();
      ii3.quality = 1;
      ls.addElement(ii3);
      this.appendSquadVector(ls);
    }
    ls = new Vector<>(1, 1);
    StringBuffer label2 = new StringBuffer();
    // buyPrice 0 means no durability row; otherwise the row reads needLevel / buyPrice.
    if (item.buyPrice != 0) {
      ls = new Vector<>(1, 1);
      label2.append("物品耐久：");
      label2.append(item.needLevel);
      label2.append("/");
      label2.append(item.buyPrice);
      ii3 = new ItemInfo3();
      ii3.price = 0;
      ii3.name = label2.toString();
      ii3.quality = 1;
      ls.addElement(ii3);
      this.appendSquadVector(ls);
    }
    ls = new Vector<>(1, 1);
    ii3 = new ItemInfo3();
    label2 = new StringBuffer();
    label2.append("需要等级：");
    label2.append(item.level);
    label2.append("级");
    // Red when the required level is above the player's.
    ii3.price = (item.level > BattleUnit.instance.level) ? 16711680 : 0;
    ii3.name = label2.toString();
    ii3.quality = 0;
    ls.addElement(ii3);
    this.appendSquadVector(ls);
    b2 = this.indexOfValue((byte) 9, item.extraBytes);
    if (b2 != -1) {
      ls = new Vector<>(1, 1);
      StringBuffer xx = new StringBuffer();
      xx.append("力  +  ");
      xx.append(item.statBonuses[b2]);
      ii3 = new ItemInfo3();
      ii3.price = 969327;
      ii3.name = xx.toString();
      ii3.quality = 1;
      ls.addElement(ii3);
      this.appendSquadVector(ls);
    }
    b2 = this.indexOfValue((byte) 11, item.extraBytes);
    if (b2 != -1) {
      ls = new Vector<>(1, 1);
      StringBuffer xx = new StringBuffer();
      xx.append("敏  +  ");
      xx.append(item.statBonuses[b2]);
      ii3 = new ItemInfo3();
      ii3.price = 969327;
      ii3.name = xx.toString();
      ii3.quality = 1;
      ls.addElement(ii3);
      this.appendSquadVector(ls);
    }
    b2 = this.indexOfValue((byte) 7, item.extraBytes);
    if (b2 != -1) {
      ls = new Vector<>(1, 1);
      StringBuffer xx = new StringBuffer();
      xx.append("耐  +  ");
      xx.append(item.statBonuses[b2]);
      ii3 = new ItemInfo3();
      ii3.price = 969327;
      ii3.name = xx.toString();
      ii3.quality = 1;
      ls.addElement(ii3);
      this.appendSquadVector(ls);
    }
    b2 = this.indexOfValue((byte) 8, item.extraBytes);
    if (b2 != -1) {
      ls = new Vector<>(1, 1);
      StringBuffer xx = new StringBuffer();
      xx.append("智  +  ");
      xx.append(item.statBonuses[b2]);
      ii3 = new ItemInfo3();
      ii3.price = 969327;
      ii3.name = xx.toString();
      ii3.quality = 1;
      ls.addElement(ii3);
      this.appendSquadVector(ls);
    }
    b2 = this.indexOfValue((byte) 10, item.extraBytes);
    if (b2 != -1) {
      ls = new Vector<>(1, 1);
      StringBuffer xx = new StringBuffer();
      xx.append("精  +  ");
      xx.append(item.statBonuses[b2]);
      ii3 = new ItemInfo3();
      ii3.price = 969327;
      ii3.name = xx.toString();
      ii3.quality = 1;
      ls.addElement(ii3);
      this.appendSquadVector(ls);
    }
    b2 = this.indexOfValue((byte) 12, item.extraBytes);
    if (b2 != -1) {
      ls = new Vector<>(1, 1);
      StringBuffer xx = new StringBuffer();
      xx.append("幸  +  ");
      xx.append(item.statBonuses[b2]);
      ii3 = new ItemInfo3();
      ii3.price = 969327;
      ii3.name = xx.toString();
      ii3.quality = 1;
      ls.addElement(ii3);
      this.appendSquadVector(ls);
    }
    b2 = this.indexOfValue((byte) 15, item.extraBytes);
    if (b2 != -1) {
      ls = new Vector<>(1, 1);
      StringBuffer xx = new StringBuffer();
      xx.append("物理暴击  +  ");
      xx.append(item.statBonuses[b2]);
      xx.append("%");
      ii3 = new ItemInfo3();
      ii3.price = 969327;
      ii3.name = xx.toString();
      ii3.quality = 1;
      ls.addElement(ii3);
      this.appendSquadVector(ls);
    }
    b2 = this.indexOfValue((byte) 16, item.extraBytes);
    if (b2 != -1) {
      ls = new Vector<>(1, 1);
      StringBuffer xx = new StringBuffer();
      xx.append("魔法爆击  +  ");
      xx.append(item.statBonuses[b2]);
      xx.append("%");
      ii3 = new ItemInfo3();
      ii3.price = 969327;
      ii3.name = xx.toString();
      ii3.quality = 1;
      ls.addElement(ii3);
      this.appendSquadVector(ls);
    }
    b2 = this.indexOfValue((byte) 18, item.extraBytes);
    if (b2 != -1) {
      ls = new Vector<>(1, 1);
      StringBuffer xx = new StringBuffer();
      xx.append("闪避等级  +  ");
      xx.append(item.statBonuses[b2]);
      xx.append("%");
      ii3 = new ItemInfo3();
      ii3.price = 969327;
      ii3.name = xx.toString();
      ii3.quality = 1;
      ls.addElement(ii3);
      this.appendSquadVector(ls);
    }
    b2 = this.indexOfValue((byte) 27, item.extraBytes);
    b3 = this.indexOfValue((byte) 32, item.extraBytes);
    if (b2 != -1) {
      ls = new Vector<>(1, 1);
      StringBuffer xx = new StringBuffer();
      xx.append("法术伤害：");
      xx.append(item.statBonuses[b2]);
      xx.append("-");
      xx.append(item.statBonuses[b3]);
      // The spell damage bonus scales the average of the range: 40-60 with p 2 gives (2 * 50 * 10
      // + 50) / 100 = 10.
      if (b != 0 && item.payload[(b == 1) ? 2 : 4] >= 1) {
        i = (item.payload[(b == 1) ? 2 : 4]
                * ((item.statBonuses[b2] + item.statBonuses[b3]) / 2) * 10 + 50) / 100;
        xx.append("(");
        xx.append(i);
        xx.append(")");
      }
      ss = TextUtil.wrapText(xx.toString(), TextUtil.getPanelBottom());
      for (byte b4 = 0; b4 < ss.length; b4++) {
        ii3 = new ItemInfo3();
        ii3.price = 0;
        ii3.name = ss[b4];
        ii3.quality = 1;
        ls.addElement(ii3);
      }
      this.appendSquadVector(ls);
    }
    // The five spell damage pairs, 27/32 to 31/36, use the same label and the same payload byte.
    b2 = this.indexOfValue((byte) 28, item.extraBytes);
    b3 = this.indexOfValue((byte) 33, item.extraBytes);
    if (b2 != -1) {
      ls = new Vector<>(1, 1);
      StringBuffer xx = new StringBuffer();
      xx.append("法术伤害：");
      xx.append(item.statBonuses[b2]);
      xx.append("-");
      xx.append(item.statBonuses[b3]);
      if (b != 0 && item.payload[(b == 1) ? 2 : 4] >= 1) {
        i = (item.payload[(b == 1) ? 2 : 4]
                * ((item.statBonuses[b2] + item.statBonuses[b3]) / 2) * 10 + 50) / 100;
        xx.append("(");
        xx.append(i);
        xx.append(")");
      }
      ss = TextUtil.wrapText(xx.toString(), TextUtil.getPanelBottom());
      for (byte b4 = 0; b4 < ss.length; b4++) {
        ii3 = new ItemInfo3();
        ii3.price = 0;
        ii3.name = ss[b4];
        ii3.quality = 1;
        ls.addElement(ii3);
      }
      this.appendSquadVector(ls);
    }
    b2 = this.indexOfValue((byte) 29, item.extraBytes);
    b3 = this.indexOfValue((byte) 34, item.extraBytes);
    if (b2 != -1) {
      ls = new Vector<>(1, 1);
      StringBuffer xx = new StringBuffer();
      xx.append("法术伤害：");
      xx.append(item.statBonuses[b2]);
      xx.append("-");
      xx.append(item.statBonuses[b3]);
      if (b != 0 && item.payload[(b == 1) ? 2 : 4] >= 1) {
        i = (item.payload[(b == 1) ? 2 : 4]
                * ((item.statBonuses[b2] + item.statBonuses[b3]) / 2) * 10 + 50) / 100;
        xx.append("(");
        xx.append(i);
        xx.append(")");
      }
      ss = TextUtil.wrapText(xx.toString(), TextUtil.getPanelBottom());
      for (byte b4 = 0; b4 < ss.length; b4++) {
        ii3 = new ItemInfo3();
        ii3.price = 0;
        ii3.name = ss[b4];
        ii3.quality = 1;
        ls.addElement(ii3);
      }
      this.appendSquadVector(ls);
    }
    b2 = this.indexOfValue((byte) 30, item.extraBytes);
    b3 = this.indexOfValue((byte) 35, item.extraBytes);
    if (b2 != -1) {
      ls = new Vector<>(1, 1);
      StringBuffer xx = new StringBuffer();
      xx.append("法术伤害：");
      xx.append(item.statBonuses[b2]);
      xx.append("-");
      xx.append(item.statBonuses[b3]);
      if (b != 0 && item.payload[(b == 1) ? 2 : 4] >= 1) {
        i = (item.payload[(b == 1) ? 2 : 4]
                * ((item.statBonuses[b2] + item.statBonuses[b3]) / 2) * 10 + 50) / 100;
        xx.append("(");
        xx.append(i);
        xx.append(")");
      }
      ss = TextUtil.wrapText(xx.toString(), TextUtil.getPanelBottom());
      for (byte b4 = 0; b4 < ss.length; b4++) {
        ii3 = new ItemInfo3();
        ii3.price = 0;
        ii3.name = ss[b4];
        ii3.quality = 1;
        ls.addElement(ii3);
      }
      this.appendSquadVector(ls);
    }
    b2 = this.indexOfValue((byte) 31, item.extraBytes);
    b3 = this.indexOfValue((byte) 36, item.extraBytes);
    if (b2 != -1) {
      ls = new Vector<>(1, 1);
      StringBuffer xx = new StringBuffer();
      xx.append("法术伤害：");
      xx.append(item.statBonuses[b2]);
      xx.append("-");
      xx.append(item.statBonuses[b3]);
      if (b != 0 && item.payload[(b == 1) ? 2 : 4] >= 1) {
        i = (item.payload[(b == 1) ? 2 : 4]
                * ((item.statBonuses[b2] + item.statBonuses[b3]) / 2) * 10 + 50) / 100;
        xx.append("(");
        xx.append(i);
        xx.append(")");
      }
      ss = TextUtil.wrapText(xx.toString(), TextUtil.getPanelBottom());
      for (byte b4 = 0; b4 < ss.length; b4++) {
        ii3 = new ItemInfo3();
        ii3.price = 0;
        ii3.name = ss[b4];
        ii3.quality = 1;
        ls.addElement(ii3);
      }
      this.appendSquadVector(ls);
    }
    Vector resistanceLines = this.buildResistanceLines(item.payload, item.extraBytes, item.statBonuses);
    if (resistanceLines != null && !resistanceLines.isEmpty()) {
      for (byte b4 = 0; b4 < resistanceLines.size(); b4++) {
        ls = new Vector<>(1, 1);
        ii3 = new ItemInfo3();
        ii3.price = 0;
        ii3.name = (String) resistanceLines.elementAt(b4);
        ii3.quality = 1;
        ls.addElement(ii3);
        this.appendSquadVector(ls);
      }
    }
    b2 = this.indexOfValue((byte) 81, item.extraBytes);
    if (b2 != -1) {
      ls = new Vector<>(1, 1);
      StringBuffer xx = new StringBuffer();
      xx.append("套 装：");
      xx.append(item.statBonuses[b2]);
      ii3 = new ItemInfo3();
      ii3.price = 969327;
      ii3.name = xx.toString();
      ii3.quality = 1;
      ls.addElement(ii3);
      this.appendSquadVector(ls);
    }
    b2 = this.indexOfValue((byte) 82, item.extraBytes);
    if (b2 != -1) {
      ls = new Vector<>(1, 1);
      StringBuffer xx = new StringBuffer();
      xx.append("描述：");
      xx.append(item.statBonuses[b2]);
      ii3 = new ItemInfo3();
      ii3.price = 969327;
      ii3.name = xx.toString();
      ii3.quality = 1;
      ls.addElement(ii3);
      this.appendSquadVector(ls);
    }
    // Items without a slot show their price with a unit at the end, instead of the first row.
    if (item.slot == -1) {
      ls = new Vector<>(1, 1);
      StringBuffer xx = new StringBuffer();
      xx.append("出售价格：");
      xx.append(item.price);
      xx.append("金");
      ii3 = new ItemInfo3();
      ii3.price = 0;
      ii3.name = xx.toString();
      ii3.quality = 1;
      ls.addElement(ii3);
      this.appendSquadVector(ls);
    }
    // A non-empty note adds a blank row, then the wrapped note in its own colour.
    if (item.note != null && !item.note.equals("")) {
      ls = new Vector<>(1, 1);
      ii3 = new ItemInfo3();
      ii3.price = 0;
      ii3.name = "";
      ii3.quality = 1;
      ls.addElement(ii3);
      this.appendSquadVector(ls);
      ls = new Vector<>(1, 1);
      ss = TextUtil.wrapText(item.note, TextUtil.getPanelBottom());
      for (byte b4 = 0; b4 < ss.length; b4++) {
        ii3 = new ItemInfo3();
        ii3.price = 4217288;
        ii3.name = ss[b4];
        ii3.quality = 1;
        ls.addElement(ii3);
      }
      this.appendSquadVector(ls);
    }
  }

    // ---- moved from BattleScreen.10.java ----
    private Vector buildEquipStatLines(byte[] rarity, byte[] keys, short[] values) {
        Vector lines = new Vector(1, 1);
        // rarityCount is 0 without a payload or with fewer than 4 bytes, 1 for exactly 4, and 2
        // for more. Keys 7 to 14 scale by payload[groupA] (index 2 or 0) and keys 15 to 18 by
        // payload[groupB] (index 5 or 3); with rarityCount 0 neither is read.
        int rarityCount = rarity == null ? 0 : (rarity.length > 4 ? 2 : (rarity.length == 4 ? 1 : 0));
        int groupA = rarityCount == 2 ? 2 : 0;
        int groupB = rarityCount == 2 ? 5 : (rarityCount == 1 ? 3 : 1);
        StringBuffer buf = null;

        byte idx;
        idx = indexOfValue((byte) 7, keys);
        if (idx != (byte) -1) {
            buf = new StringBuffer();
            buf.append("+");
            buf.append((int) values[idx]);
            // The bonus in brackets appears only when the scaling byte is at least 1: byte 2 and
            // value 30 give (600 + 50) / 100 = 6.
            if (rarityCount != 0 && rarity[groupA] >= (byte) 1) {
                int bonus = ((int) rarity[groupA] * (int) values[idx] * 10 + 50) / 100;
                buf.append("(");
                buf.append(bonus);
                buf.append(")");
            }
            buf.append(" 耐力");
            lines.addElement(buf.toString());
        }

        idx = indexOfValue((byte) 8, keys);
        if (idx != (byte) -1) {
            buf = new StringBuffer();
            buf.append("+");
            buf.append((int) values[idx]);
            if (rarityCount != 0 && rarity[groupA] >= (byte) 1) {
                int bonus = ((int) rarity[groupA] * (int) values[idx] * 10 + 50) / 100;
                buf.append("(");
                buf.append(bonus);
                buf.append(")");
            }
            buf.append(" 智力");
            lines.addElement(buf.toString());
        }

        idx = indexOfValue((byte) 9, keys);
        if (idx != (byte) -1) {
            buf = new StringBuffer();
            buf.append("+");
            buf.append((int) values[idx]);
            if (rarityCount != 0 && rarity[groupA] >= (byte) 1) {
                int bonus = ((int) rarity[groupA] * (int) values[idx] * 10 + 50) / 100;
                buf.append("(");
                buf.append(bonus);
                buf.append(")");
            }
            buf.append(" 力量");
            lines.addElement(buf.toString());
        }

        idx = indexOfValue((byte) 10, keys);
        if (idx != (byte) -1) {
            buf = new StringBuffer();
            buf.append("+");
            buf.append((int) values[idx]);
            if (rarityCount != 0 && rarity[groupA] >= (byte) 1) {
                int bonus = ((int) rarity[groupA] * (int) values[idx] * 10 + 50) / 100;
                buf.append("(");
                buf.append(bonus);
                buf.append(")");
            }
            buf.append(" 精神");
            lines.addElement(buf.toString());
        }

        idx = indexOfValue((byte) 11, keys);
        if (idx != (byte) -1) {
            buf = new StringBuffer();
            buf.append("+");
            buf.append((int) values[idx]);
            if (rarityCount != 0 && rarity[groupA] >= (byte) 1) {
                int bonus = ((int) rarity[groupA] * (int) values[idx] * 10 + 50) / 100;
                buf.append("(");
                buf.append(bonus);
                buf.append(")");
            }
            buf.append(" 敏捷");
            lines.addElement(buf.toString());
        }

        idx = indexOfValue((byte) 12, keys);
        if (idx != (byte) -1) {
            buf = new StringBuffer();
            buf.append("+");
            buf.append((int) values[idx]);
            if (rarityCount != 0 && rarity[groupA] >= (byte) 1) {
                int bonus = ((int) rarity[groupA] * (int) values[idx] * 10 + 50) / 100;
                buf.append("(");
                buf.append(bonus);
                buf.append(")");
            }
            buf.append(" 幸运");
            lines.addElement(buf.toString());
        }

        idx = indexOfValue((byte) 13, keys);
        if (idx != (byte) -1) {
            buf = new StringBuffer();
            buf.append("+");
            buf.append((int) values[idx]);
            if (rarityCount != 0 && rarity[groupA] >= (byte) 1) {
                int bonus = ((int) rarity[groupA] * (int) values[idx] * 10 + 50) / 100;
                buf.append("(");
                buf.append(bonus);
                buf.append(")");
            }
            buf.append(" 生命");
            lines.addElement(buf.toString());
        }

        idx = indexOfValue((byte) 14, keys);
        if (idx != (byte) -1) {
            buf = new StringBuffer();
            buf.append("+");
            buf.append((int) values[idx]);
            if (rarityCount != 0 && rarity[groupA] >= (byte) 1) {
                int bonus = ((int) rarity[groupA] * (int) values[idx] * 10 + 50) / 100;
                buf.append("(");
                buf.append(bonus);
                buf.append(")");
            }
            buf.append(" 魔法");
            lines.addElement(buf.toString());
        }

        idx = indexOfValue((byte) 15, keys);
        if (idx != (byte) -1) {
            buf = new StringBuffer();
            buf.append("+");
            buf.append((int) values[idx]);
            if (rarityCount != 0 && rarity[groupB] >= (byte) 1) {
                int bonus = ((int) rarity[groupB] * (int) values[idx] * 10 + 50) / 100;
                buf.append("(");
                buf.append(bonus);
                buf.append(")");
            }
            buf.append(" 物理爆击等级");
            lines.addElement(buf.toString());
        }

        idx = indexOfValue((byte) 16, keys);
        if (idx != (byte) -1) {
            buf = new StringBuffer();
            buf.append("+");
            buf.append((int) values[idx]);
            if (rarityCount != 0 && rarity[groupB] >= (byte) 1) {
                int bonus = ((int) rarity[groupB] * (int) values[idx] * 10 + 50) / 100;
                buf.append("(");
                buf.append(bonus);
                buf.append(")");
            }
            buf.append(" 魔法爆击等级");
            lines.addElement(buf.toString());
        }

        idx = indexOfValue((byte) 17, keys);
        if (idx != (byte) -1) {
            buf = new StringBuffer();
            buf.append("+");
            buf.append((int) values[idx]);
            if (rarityCount != 0 && rarity[groupB] >= (byte) 1) {
                int bonus = ((int) rarity[groupB] * (int) values[idx] * 10 + 50) / 100;
                buf.append("(");
                buf.append(bonus);
                buf.append(")");
            }
            buf.append(" 命中等级");
            lines.addElement(buf.toString());
        }

        idx = indexOfValue((byte) 18, keys);
        if (idx != (byte) -1) {
            buf = new StringBuffer();
            buf.append("+");
            buf.append((int) values[idx]);
            if (rarityCount != 0 && rarity[groupB] >= (byte) 1) {
                int bonus = ((int) rarity[groupB] * (int) values[idx] * 10 + 50) / 100;
                buf.append("(");
                buf.append(bonus);
                buf.append(")");
            }
            buf.append(" 闪避等级");
            lines.addElement(buf.toString());
        }

        // Lines keep key order, 7 first; missing keys add nothing.
        return lines;
    }

    private Vector buildResistanceLines(byte[] rarity, byte[] keys, short[] values) {
        byte rarityCount = (byte) (rarity == null ? 0 : (rarity.length > 4 ? 2 : (rarity.length == 4 ? 1 : 0)));
        // Resistances scale by payload[3] with a long payload and by payload[1] with a 4-byte one.
        byte seqIndex = (byte) (rarityCount == 2 ? 3 : (rarityCount == 1 ? 1 : 2));
        Vector lines = new Vector(1, 1);
        StringBuffer buf = null;

        byte idx;
        idx = indexOfValue((byte) 20, keys);
        if (idx != (byte) -1) {
            buf = new StringBuffer();
            buf.append("+");
            buf.append((int) values[idx]);
            if (rarityCount != 0 && rarity[seqIndex] >= (byte) 1) {
                int bonus = ((int) rarity[seqIndex] * (int) values[idx] * 10 + 50) / 100;
                buf.append("(");
                buf.append(bonus);
                buf.append(")");
            }
            buf.append(" 神圣抗性");
            lines.addElement(buf.toString());
        }

        idx = indexOfValue((byte) 21, keys);
        if (idx != (byte) -1) {
            buf = new StringBuffer();
            buf.append("+");
            buf.append((int) values[idx]);
            if (rarityCount != 0 && rarity[seqIndex] >= (byte) 1) {
                int bonus = ((int) rarity[seqIndex] * (int) values[idx] * 10 + 50) / 100;
                buf.append("(");
                buf.append(bonus);
                buf.append(")");
            }
            buf.append(" 暗影抗性");
            lines.addElement(buf.toString());
        }

        idx = indexOfValue((byte) 22, keys);
        if (idx != (byte) -1) {
            buf = new StringBuffer();
            buf.append("+");
            buf.append((int) values[idx]);
            if (rarityCount != 0 && rarity[seqIndex] >= (byte) 1) {
                int bonus = ((int) rarity[seqIndex] * (int) values[idx] * 10 + 50) / 100;
                buf.append("(");
                buf.append(bonus);
                buf.append(")");
            }
            buf.append(" 火抗性");
            lines.addElement(buf.toString());
        }

        idx = indexOfValue((byte) 23, keys);
        if (idx != (byte) -1) {
            buf = new StringBuffer();
            buf.append("+");
            buf.append((int) values[idx]);
            if (rarityCount != 0 && rarity[seqIndex] >= (byte) 1) {
                int bonus = ((int) rarity[seqIndex] * (int) values[idx] * 10 + 50) / 100;
                buf.append("(");
                buf.append(bonus);
                buf.append(")");
            }
            buf.append(" 水抗性");
            lines.addElement(buf.toString());
        }

        idx = indexOfValue((byte) 24, keys);
        if (idx != (byte) -1) {
            buf = new StringBuffer();
            buf.append("+");
            buf.append((int) values[idx]);
            if (rarityCount != 0 && rarity[seqIndex] >= (byte) 1) {
                int bonus = ((int) rarity[seqIndex] * (int) values[idx] * 10 + 50) / 100;
                buf.append("(");
                buf.append(bonus);
                buf.append(")");
            }
            buf.append(" 土抗性");
            lines.addElement(buf.toString());
        }

        return lines;
    }

    public byte indexOfValue(byte target, byte[] arr) {
        if (arr != null) {
            // The first match wins; the index is a byte.
            for (byte i = 0; i < arr.length; i++) {
                if (arr[i] == target) {
                    return i;
                }
            }
            return -1;
        }
        return -1;
    }

    public short lookupValue(byte target, byte[] keys, short[] values) {
        byte idx = getInstance().indexOfValue(target, keys);
        // A missing key reads as 0.
        return idx == (byte) -1 ? (short) 0 : values[idx];
    }

    private void refreshClock() {
        Date now = new Date();
        Calendar cal = Calendar.getInstance();
        cal.setTime(now);
        // The fields are bytes; hours 0 to 23 and the rest 0 to 59 fit.
        this.hours = (byte) cal.get(Calendar.HOUR_OF_DAY);
        this.minutes = (byte) cal.get(Calendar.MINUTE);
        this.seconds = (byte) cal.get(Calendar.SECOND);
        formatTime();
    }

    // Builds the "HH : MM : SS" text; the result is not kept.
    private void formatTime() {
        StringBuffer buf = new StringBuffer();
        String sep = " : ";
        if (this.hours < 10) {
            buf.append("0");
            buf.append((int) this.hours);
        } else {
            buf.append("");
            buf.append((int) this.hours);
        }
        buf.append(sep);
        if (this.minutes < 10) {
            buf.append("0");
            buf.append((int) this.minutes);
        } else {
            buf.append("");
            buf.append((int) this.minutes);
        }
        buf.append(sep);
        if (this.seconds < 10) {
            buf.append("0");
            buf.append((int) this.seconds);
        } else {
            buf.append("");
            buf.append((int) this.seconds);
        }
    }

    private void tickClock(int deltaMs) {
        // Adds the delta and counts at most one second per call, carrying any excess over. A delta
        // of 1200 adds one second and leaves 200. The accumulator is a short, so a single delta
        // must stay well under 32767.
        this.millisAccumulator += (short) deltaMs;
        if (this.millisAccumulator >= 1000) {
            this.millisAccumulator -= 1000;
            this.seconds = (byte) (this.seconds + 1);
            // Seconds roll into minutes and minutes into hours, which wrap at 24.
            if (this.seconds >= 60) {
                this.seconds = (byte) (this.seconds - 60);
                this.minutes = (byte) (this.minutes + 1);
                if (this.minutes >= 60) {
                    this.minutes = (byte) (this.minutes - 60);
                    this.hours = (byte) (this.hours + 1);
                    if (this.hours >= 24) {
                        this.hours = (byte) (this.hours - 24);
                    }
                }
            }
            // Only display mode 2 rebuilds the text.
            if (ClientConfig.displayMode == 2) {
                formatTime();
            }
        }
    }

    public void loadSlots(int[][] slotData, short[] slotIds, String[] slotNames) {
        byte i;
        // Reallocates all four slot arrays for 26 rows, two sides of 13, so anything bound before
        // is discarded.
        GameState.getInstance().gridValues = new int[26][6];
        GameState.getInstance().imageSlots = new Image[26];
        GameState.getInstance().stringValues = new String[26];
        GameState.getInstance().shortValues = new short[26];
        boolean needRebuild = false;
        for (i = 0; i < 26; i = (byte) (i + 1)) {
            // Type-2 rows need the waypoint list to bind; without it they are reset to empty in
            // the input before it is copied. Type-3 rows take their icon and label from the
            // parallel input arrays.
            if (slotData[i][4] == 2) {
                if (GameState.getInstance().waypoints != null) {
                    needRebuild = true;
                } else {
                    slotData[i][4] = 0;
                }
            } else if (slotData[i][4] == 3) {
                GameState.getInstance().shortValues[i] = slotIds[i];
                GameState.getInstance().imageSlots[i] = ResourceLoader.loadImage(slotIds[i] + "", SceneManager.getPalette());
                GameState.getInstance().stringValues[i] = slotNames[i];
            }
            // Every column of the input row is copied, so input rows must have at most six
            // entries.
            for (byte j = 0; j < slotData[i].length; j = (byte) (j + 1)) {
                GameState.getInstance().gridValues[i][j] = slotData[i][j];
            }
        }
        // Binding type-2 rows and resolving type-1 labels come after the copy, then the screen's
        // slot map is rebuilt.
        if (needRebuild) {
            refreshSkillSlots();
        }
        refreshItemSlots();
        GameScreen2.getInstance().buildSlotMap();
    }

    public void refreshSkillSlots() {
        // Every unit first loses its slot back-reference (faction -1), so only units bound again
        // below keep one.
        if (GameState.getInstance().waypoints != null) {
            for (int i = 0; i < GameState.getInstance().waypoints.size(); i++) {
                ((Unit) GameState.getInstance().waypoints.elementAt(i)).faction = -1;
            }
        }

        byte slotIdx = 0;
        while (slotIdx < 26) {
            if (GameState.getInstance().gridValues[slotIdx][4] != 2) {
                slotIdx = (byte) (slotIdx + 1);
                continue;
            }

            int j = 0;
            while (true) {
                if (j < GameState.getInstance().waypoints.size()) {
                    Unit unit = (Unit) GameState.getInstance().waypoints.elementAt(j);
                    // A type-2 row binds to the first unit whose level equals the row's id: [3]
                    // gets the unit's index, the cooldown columns reset, the icon comes from
                    // unit.attack and faction points back at the slot. A row without a matching
                    // unit is cleared. waypoints must not be null when such a row exists.
                    if (unit.level == GameState.getInstance().gridValues[slotIdx][0]) {
                        GameState.getInstance().gridValues[slotIdx][3] = j;
                        GameState.getInstance().gridValues[slotIdx][4] = 2;
                        GameState.getInstance().gridValues[slotIdx][1] = 0;
                        GameState.getInstance().gridValues[slotIdx][2] = 0;
                        GameState.getInstance().imageSlots[slotIdx] = ResourceLoader.loadImage(unit.attack + "", SceneManager.getPalette());
                        GameState.getInstance().shortValues[slotIdx] = unit.attack;
                        GameState.getInstance().stringValues[slotIdx] = unit.name;
                        unit.faction = slotIdx;
                        break;
                    }
                    j++;
                    continue;
                }
                clearSlot(slotIdx);
                break;
            }

            slotIdx = (byte) (slotIdx + 1);
        }
    }

    public void refreshItemSlots() {
        for (byte i = 0; i < 26; i = (byte) (i + 1)) {
            // Type-1 rows resolve icon and label from the code in column 0 through mapSlotCode and
            // getNameById.
            if (GameState.getInstance().gridValues[i][4] == 1) {
                GameState.getInstance().shortValues[i] = (short) mapSlotCode((byte) GameState.getInstance().gridValues[i][0]);
                GameState.getInstance().imageSlots[i] = ResourceLoader.loadImage(mapSlotCode((byte) GameState.getInstance().gridValues[i][0]) + "", SceneManager.getAltPalette());
                GameState.getInstance().stringValues[i] = getNameById((byte) GameState.getInstance().gridValues[i][0]);
            }
        }
    }

    public void clearSlot(byte slotIndex) {
        // Links are undone before wiping. A type-2 slot clears its unit's back-reference when [3]
        // still indexes a unit with the same id. A type-3 slot, only in BattleUi modes 36, 38 or
        // 39, resets every scriptTable record pointing at it.
        if (GameState.getInstance().gridValues[slotIndex][4] == 2) {
            int invIndex = GameState.getInstance().gridValues[slotIndex][3];
            if (invIndex < GameState.getInstance().waypoints.size() && GameState.getInstance().gridValues[slotIndex][0] == ((Unit) GameState.getInstance().waypoints.elementAt(invIndex)).level) {
                ((Unit) GameState.getInstance().waypoints.elementAt(invIndex)).faction = -1;
            }
        } else if (GameState.getInstance().gridValues[slotIndex][4] == 3 && (isCurrentAction(36) || isCurrentAction(38) || isCurrentAction(39))) {
            Enumeration re = GameState.getInstance().scriptTable.elements();
            while (re.hasMoreElements()) {
                Item2 rec = (Item2) re.nextElement();
                if (rec.targetType == slotIndex) {
                    rec.targetType = -1;
                }
            }
        }
        GameState.getInstance().gridValues[slotIndex][4] = 0;
        GameState.getInstance().gridValues[slotIndex][0] = 0;
        GameState.getInstance().gridValues[slotIndex][1] = 0;
        GameState.getInstance().gridValues[slotIndex][2] = 0;
        GameState.getInstance().gridValues[slotIndex][3] = 0;
        GameState.getInstance().imageSlots[slotIndex] = null;
        GameState.getInstance().shortValues[slotIndex] = 0;
        GameState.getInstance().stringValues[slotIndex] = null;
    }

    public void setSlot(byte slotIndex, int kindA, int kindB, int kindC, int kindD, short iconId, String label, byte prevSlot) {
        // prevSlot -1 means the entry had no slot. The target slot is cleared first when it holds
        // a type-2 entry, or a type-3 entry under modes 36, 38 or 39; other contents are
        // overwritten in place.
        if (prevSlot != -1) {
            clearSlot(prevSlot);
        }
        if (GameState.getInstance().gridValues[slotIndex][4] == 2 || (GameState.getInstance().gridValues[slotIndex][4] == 3 && (isCurrentAction(36) || isCurrentAction(38) || isCurrentAction(39)))) {
            clearSlot(slotIndex);
        }
        GameState.getInstance().gridValues[slotIndex][0] = kindA;
        GameState.getInstance().gridValues[slotIndex][1] = kindB;
        GameState.getInstance().gridValues[slotIndex][2] = kindC;
        GameState.getInstance().gridValues[slotIndex][3] = kindD;
        // iconId -1 keeps whatever icon the slot had, which is none after a clear.
        if (iconId != -1) {
            GameState.getInstance().shortValues[slotIndex] = iconId;
            GameState.getInstance().imageSlots[slotIndex] = ResourceLoader.loadImage(iconId + "", SceneManager.getPalette());
        }
        GameState.getInstance().stringValues[slotIndex] = label;
        GameState.getInstance().gridValues[slotIndex][4] = 3;
    }

    public void updateSlotStats(byte slotIndex, int a, int b, int c) {
        // Only type-3 slots take new values.
        if (GameState.getInstance().gridValues[slotIndex][4] == 3) {
            GameState.getInstance().gridValues[slotIndex][1] = a;
            GameState.getInstance().gridValues[slotIndex][2] = b;
            GameState.getInstance().gridValues[slotIndex][3] = c;
        }
    }

    public void setItemSlot(byte slotIndex, int kindA, short iconId, String label, int kindC, byte prevSlot) {
        // The target is always cleared, so kindC -1 leaves column 3 at the 0 that clearSlot wrote.
        if (prevSlot != -1) {
            clearSlot(prevSlot);
        }
        clearSlot(slotIndex);
        GameState.getInstance().gridValues[slotIndex][0] = kindA;
        GameState.getInstance().gridValues[slotIndex][1] = 0;
        GameState.getInstance().gridValues[slotIndex][2] = 0;
        if (kindC != -1) {
            GameState.getInstance().gridValues[slotIndex][3] = kindC;
        }
        GameState.getInstance().shortValues[slotIndex] = iconId;
        GameState.getInstance().imageSlots[slotIndex] = ResourceLoader.loadImage(iconId + "", SceneManager.getPalette());
        GameState.getInstance().stringValues[slotIndex] = label;
        GameState.getInstance().gridValues[slotIndex][4] = 2;
    }

    public void setShortcut(byte slotIndex, byte code) {
        // Each code lives in one slot: the first other type-1 slot with the same code is cleared,
        // then the target.
        for (byte i = 0; i < 26; i = (byte) (i + 1)) {
            if (GameState.getInstance().gridValues[i][4] == 1 && GameState.getInstance().gridValues[i][0] == code) {
                clearSlot(i);
                break;
            }
        }
        clearSlot(slotIndex);
        GameState.getInstance().gridValues[slotIndex][0] = code;
        GameState.getInstance().gridValues[slotIndex][1] = 0;
        GameState.getInstance().gridValues[slotIndex][2] = 0;
        GameState.getInstance().gridValues[slotIndex][3] = 0;
        GameState.getInstance().shortValues[slotIndex] = (short) mapSlotCode((byte) GameState.getInstance().gridValues[slotIndex][0]);
        GameState.getInstance().imageSlots[slotIndex] = ResourceLoader.loadImage(mapSlotCode((byte) GameState.getInstance().gridValues[slotIndex][0]) + "", SceneManager.getAltPalette());
        GameState.getInstance().stringValues[slotIndex] = getNameById(code);
        GameState.getInstance().gridValues[slotIndex][4] = 1;
    }

    public String getDirectionLabel(byte dirCode, boolean flipped) {
        String result = "";
        // Java's remainder keeps the sign. 13 gives 0, shown as 1; 22 gives 9, a direction glyph;
        // -1 and -14 give -1 and an empty label; -2 gives -2, shown as -1.
        byte rem = (byte) (dirCode % 13);
        switch (rem) {
            case -1:
                return "";
            case 9:
                return "上" + result;
            case 10:
                return "左" + result;
            case 11:
                return "右" + result;
            case 12:
                return "下" + result;
            default:
                return (rem + 1) + result;
        }
    }

    public void sendCommandWithArg(byte cmd, String arg) {
        // Closes layer 4, shows layer 3 and opens the requested BattleUi screen with a cleared
        // selection.
        SceneManager.getInstance().removeLayer(4);
        SceneManager.getInstance().showLayer((byte) 3);
        BattleUi.getInstance().clearSelection();
        BattleUi.getInstance().openScreen(cmd, arg);
    }

    public String getNameById(byte id) {
        // tabNames is pointed at the same labels list, so an id missing from menuActionIds is used
        // as a direct index and must be in range.
        BattleUi.getInstance().tabNames = UiStrings.menuLabelsList;
        for (int i = 0; i < UiStrings.menuActionIds.length; i++) {
            if (UiStrings.menuActionIds[i] == id) {
                return UiStrings.menuLabelsList[i];
            }
        }
        return BattleUi.getInstance().tabNames[id];
    }

    private byte mapSlotCode(byte code) {
        // Codes without an entry serve as their own icon id.
        for (int i = 0; i < UiStrings.menuActionIds.length; i++) {
            if (UiStrings.menuActionIds[i] == code) {
                return UiStrings.menuIconIds[i];
            }
        }
        return code;
    }

    public void addRecord(byte type, byte a, byte b, byte d) {
        byte c = (byte) (a + b);
        byte[] entry = new byte[]{type, a, b, d};
        // Appends {type, a, b, d} to notes, the queue that executePendingAction clears and
        // handleInput replaces.
        if (GameState.getInstance().notes == null) {
            GameState.getInstance().notes = new Vector(1, 1);
        }
        GameState.getInstance().notes.addElement(entry);
    }

    // ---- moved from BattleScreen.11.java ----
     public void setPendingAction(byte action, byte arg1, byte arg2, byte arg3, byte arg4) {
          // Opens the shop screen with the first shop menu entry and flagTable's entry 0 when a
          // table exists, or shows a notice otherwise. The action bytes are stored either way.
          if (GameState.getInstance().flagTable != null) {
               getInstance().sendCommandWithArg((byte)-11, UiStrings.shopMenuItems[0]);
               BattleUi.getInstance().selectItem((Hashtable)GameState.getInstance().flagTable.get(new Integer(0)), GameState.getInstance().activeMenu.getSelectedIndex());
               BattleUi.getInstance().setSoftKeys(1, 100, 2);
          } else {
               GameScreen2.getInstance().addMessage("无商品出售");
          }

          pendingData = new byte[5];
          pendingData[0] = action;
          pendingData[1] = arg1;
          pendingData[2] = arg2;
          pendingData[3] = arg3;
          pendingData[4] = arg4;
          pendingAction = true;
     }

     public void executePendingAction() {
          // Action 4 opens ActionPanel 0 on layer 4 and drops notes; 7 closes layer 3 and passes
          // arg1 to handleEvent; 2 only closes layer 3. The pending data is cleared whatever the
          // action.
          if (pendingData != null) {
               byte action = pendingData[0];
               byte arg1 = pendingData[1];
               byte arg2 = pendingData[2];
               byte arg3 = pendingData[3];
               byte arg4 = pendingData[4];
               if (action == 4) {
                    SceneManager.getInstance().removeLayer(3);
                    SceneManager.getInstance().showLayer((byte)4);
                    ActionPanel.getInstance().open((byte)0);
                    GameState.getInstance().notes = null;
               } else if (action == 7) {
                    SceneManager.getInstance().removeLayer(3);
                    getInstance().handleEvent(arg1);
               } else if (action == 2) {
                    SceneManager.getInstance().removeLayer(3);
               }
          }

          pendingData = null;
          pendingAction = false;
     }

     private void clearTargetLists() {
          // Lists are emptied only in frames that request a selection, the same flags addTarget
          // checks, so a list holds the targets gathered in the frame that uses it.
          if (this.clearedCombat) {
               this.clearVector(pendingAdds);
          }

          if (this.blocked || this.chatOpened || this.clearedParty) {
               this.clearVector(pendingRemoves);
          }

     }

     private void clearVector(Vector vector) {
          if (vector != null) {
               vector.removeAllElements();
          }

     }

     private void addTarget(Actor actor) {
          if (this.clearedCombat) {
               this.insertTarget(pendingAdds, actor, true);
          }

          if (this.blocked || this.chatOpened || this.clearedParty) {
               this.insertTarget(pendingRemoves, actor, false);
          }

     }

     private void insertTarget(Vector targets, Actor actor, boolean inFront) {
          byte kind = actor.entityType;
          // Only npcs (1), combatants (2), monsters (3), bag icons (4) and marks (5) other than
          // the player qualify; these are the kinds selectTarget looks up.
          if (actor.id != BattleUnit.instance.id && (kind == 1 || kind == 3 || kind == 2 || kind == 4 || kind == 5)) {
               ItemData item = new ItemData(this);
               item.count = this.distanceSquared(actor);
               item.value = actor.id;
               item.kind = actor.entityType;
               item.label = actor.label;
               item.level = actor.tileX;
               item.rank = actor.tileY;
               item.locked = false;
               item.enabled = actor.enabled;
               item.visible = actor.visible;
               // count holds the squared tile distance, level and rank hold the tile, and grade
               // holds the priority.
               item.grade = this.computePriority(item);
               if (actor.id == 3487) {
               }

               if (actor.id == 1449) {
               }

               // Front requests keep only targets in the 7 x 7 box ahead; cycling keeps everything
               // on screen.
               if (this.isTargetValid(item, inFront)) {
                    int size = targets.size();
                    if (size == 0) {
                         targets.addElement(item);
                    } else {
                         // keep the list ordered by priority, then by distance
                         for(int i = 0; i < size; ++i) {
                              ItemData other = (ItemData)targets.elementAt(i);
                              // Higher priority first, then nearer. With grades 3, 3, 1 at
                              // distances 4, 9, 1, a new grade-3 target at distance 5 goes to
                              // index 1.
                              if (item.grade > other.grade || item.grade == other.grade && item.count < other.count) {
                                   targets.insertElementAt(item, i);
                                   return;
                              }

                              if (i == size - 1) {
                                   targets.addElement(item);
                                   return;
                              }
                         }
                    }

               }
          }
     }

     public int selectTarget(Vector targets, int startIndex, int minGrade, int maxGrade, boolean cycle) {
          int size = targets.size();
          int selected;
          // With nothing listed, the current target is dropped when turnCount is 0 or more, and -1
          // is returned.
          if (size == 0) {
               if (GameState.getInstance().turnCount >= 0) {
                    BattleUnit.instance.resetTarget();
               }

               selected = -1;
          } else {
               selected = -1;
               int foundGrade = -1;
               int foundDistance = -1;
               int nearestDistance = 49;
               if (startIndex >= size) {
                    startIndex = 0;
               }

               if (cycle) {
                    boolean hasMatch = false;

                    for(int i = 0; i < size; ++i) {
                         ItemData item = (ItemData)targets.elementAt(i);
                         if (i >= startIndex && item.grade >= minGrade && (maxGrade == -1 || item.grade <= maxGrade)) {
                              hasMatch = true;
                         }
                    }

                    if (!hasMatch) {
                         startIndex = 0;
                    }
               }

               for(int i = 0; i < size; ++i) {
                    ItemData item = (ItemData)targets.elementAt(i);
                    if (i >= startIndex && item.grade >= minGrade) {
                         byte grade = item.grade;
                         int distance = item.count;
                         if (cycle) {
                              if (grade >= minGrade && maxGrade == -1 || maxGrade > -1 && grade <= maxGrade) {
                                   selected = i;
                                   foundGrade = grade;
                                   foundDistance = distance;
                                   break;
                              }
                         } else if (distance < nearestDistance) {
                              selected = i;
                              nearestDistance = distance;
                         }
                    }
               }

               if (selected != -1) {
                    ItemData chosen = (ItemData)targets.elementAt(selected);
                    if (chosen != null) {
                         byte chosenKind = chosen.kind;
                         int chosenId = chosen.value;
                         Object target = null;
                         if (chosenKind == 2 && GameState.getInstance().textTable != null) {
                              Combatant combatant = (Combatant)GameState.getInstance().textTable.get(new Integer(chosenId));
                              BattleUnit.instance.selectActor((Actor)combatant);
                         } else if (chosenKind == 3 && GameState.getInstance().stateTable != null) {
                              Monster monster = (Monster)GameState.getInstance().stateTable.get(new Integer(chosenId));
                              BattleUnit.instance.selectActor(monster);
                         } else if (chosenKind == 1 && GameState.getInstance().frameTable != null) {
                              Npc npc = (Npc)GameState.getInstance().frameTable.get(new Integer(chosenId));
                              BattleUnit.instance.selectNpc(npc);
                         } else if (chosenKind == 4 && GameState.getInstance().spriteTable != null) {
                              BagIcon bagIcon = (BagIcon)GameState.getInstance().spriteTable.get(new Integer(chosenId));
                              BattleUnit.instance.selectItem(bagIcon);
                         } else if (chosenKind == 5 && GameState.getInstance().nameTable != null) {
                              Mark mark = (Mark)GameState.getInstance().nameTable.get(new Integer(chosenId));
                              BattleUnit.instance.selectMark(mark);
                         }
                    }
               }
          }

          return selected;
     }

     private int distanceSquared(Actor actor) {
          return (int)(NumberUtil.power(actor.tileX - BattleUnit.instance.tileX, 2) + NumberUtil.power(actor.tileY - BattleUnit.instance.tileY, 2));
     }

     private byte computePriority(ItemData item) {
          byte priority = -1;
          byte kind = item.kind;
          if (kind == 3) {
               priority = 3;
          }

          if (kind == 2) {
               if (item.enabled) {
                    priority = 1;
               } else {
                    priority = 3;
               }
          }

          if (kind == 1) {
               priority = 2;
          }

          if (kind == 4 || kind == 5) {
               priority = 0;
          }

          return priority;
     }

     private boolean isTargetValid(ItemData item, boolean inFront) {
          return this.isInRange(item.level, item.rank, inFront);
     }

     public boolean isInRange(byte x, byte y, boolean inFront) {
          int width = 7;
          int height = 7;
          if (!inFront) {
               height = 14;
               width = 14;
          }

          int[] bounds = this.computeBounds(width, height, inFront);
          return NumberUtil.hitTestBox(bounds, x, 1, y, 1, 0);
     }

     // returns {x, y, width, height} in tiles, clipped to the visible map area
     private int[] computeBounds(int width, int height, boolean inFront) {
          int[] bounds = new int[4];
          byte posX = BattleUnit.instance.tileX;
          byte posY = BattleUnit.instance.tileY;
          if (BattleUnit.instance.direction == 1) {
               if (inFront) {
                    bounds[0] = posX - width / 2;
                    bounds[1] = posY - height;
               } else {
                    bounds[0] = posX - width / 2;
                    bounds[1] = posY - height / 2;
               }

               bounds[2] = bounds[0] + width;
               bounds[3] = bounds[1] + height;
          } else if (BattleUnit.instance.direction == 2) {
               if (inFront) {
                    bounds[0] = posX - width / 2;
                    bounds[1] = posY;
               } else {
                    bounds[0] = posX - width / 2;
                    bounds[1] = posY - height / 2;
               }

               bounds[2] = bounds[0] + width;
               bounds[3] = bounds[1] + height;
          } else if (BattleUnit.instance.direction == 3) {
               if (inFront) {
                    bounds[0] = posX - height;
                    bounds[1] = posY - width / 2;
               } else {
                    bounds[0] = posX - height / 2;
                    bounds[1] = posY - width / 2;
               }

               bounds[2] = bounds[0] + height;
               bounds[3] = bounds[1] + width;
          } else if (BattleUnit.instance.direction == 4) {
               if (inFront) {
                    bounds[0] = posX;
                    bounds[1] = posY - height / 2;
               } else {
                    bounds[0] = posX - width / 2;
                    bounds[1] = posY - height / 2;
               }

               bounds[2] = bounds[0] + height;
               bounds[3] = bounds[1] + width;
          }

          bounds[0] = Math.max(bounds[0], GameState.getInstance().screenX / 16);
          bounds[1] = Math.max(bounds[1], GameState.getInstance().screenY / 16);
          bounds[2] = Math.min(bounds[2], (GameState.getInstance().screenX + GameMap.getInstance().unitWidth) / 16);
          bounds[3] = Math.min(bounds[3], (GameState.getInstance().screenY + GameMap.getInstance().unitHeight) / 16);
          if (!inFront) {
               bounds[0] = GameState.getInstance().screenX / 16;
               bounds[1] = GameState.getInstance().screenY / 16;
               bounds[2] = (GameState.getInstance().screenX + GameMap.getInstance().unitWidth) / 16;
               bounds[3] = (GameState.getInstance().screenY + GameMap.getInstance().unitHeight) / 16;
          }

          bounds[2] -= bounds[0];
          bounds[3] -= bounds[1];
          return bounds;
     }

     public void logTargets(Vector targets, boolean isView) {
          if (GameConfig.isLoaded) {
               DebugLog.getInstance().log("..............TargetInfo....................");
               String content = "Content:" + (isView ? "View" : "Manu");
               DebugLog.getInstance().log(content);
               int size = targets.size();

               for(int i = 0; i < size; ++i) {
                    ItemData item = (ItemData)targets.elementAt(i);
                    DebugLog.getInstance().log("Index" + i + "/" + item.label + "/" + item.value);
                    DebugLog.getInstance().log("Distance: " + item.count);
                    DebugLog.getInstance().log("Priority: " + item.grade);
               }
          }

     }

     public static void cinitclone() {
          pendingAction = false;
          pendingFlag = false;
          pendingAdds = new Vector(1);
          pendingRemoves = new Vector(1);
          selectedIndex = -1;
     }

     public static void clears() {
          instance = null;
          lastTickTime = 0L;
          registry = null;
          pendingAction = false;
          pendingFlag = false;
          pendingData = null;
          pendingAdds = null;
          pendingRemoves = null;
          selectedIndex = 0;
     }

    // ---- moved from BattleScreen.3.java ----
   private void drawBottomBar(Graphics graphics) {

      int barTop;
      barTop = GameConfig.screenHeight - GameConfig.menuStart;

      drawPart(graphics, menuX, barTop + 23 + stickDy - GameConfig.menuCount);
      drawSkillSlots(graphics, menuX, barTop + stickDy, defaultSide);

         final int segments;
         byte filled;
         byte cellWidth;
         short rowHeight;
         short startX;
	     short drawX=0;
         int fillWidth = 0;
      //バトル画面下のバトルゲージ

      barTop = barTop - GameConfig.menuCount;

      GraphicsUtil.drawBorder(0, GameConfig.screenHeight - GameConfig.menuStart, GameConfig.screenWidth - 0, GameConfig.menuStart, new int[]{7292680, 7292680}, true);

      segments = 10;
      filled = (byte) ((long) segments * BattleUnit.instance.exp / BattleUnit.instance.maxExp);
      if (filled >= segments) {
         filled = (byte) segments;
      }
      // Ten cells with nine 3 px gaps share the width. With screenWidth 240: (240 - 27) / 10 = 21 px
      // per cell.
      cellWidth = (byte) ((GameConfig.screenWidth - 3 * (segments - 1) - 0) / segments);
      rowHeight = (short) (GameConfig.menuStart - 2);
      startX = (short) ((GameConfig.screenWidth - ((cellWidth + 3) * segments - 3)) / 2 + 0);
      graphics.setColor(3547651);

      drawX = startX;
      for (int i = 0; i < segments; i++) {
         graphics.fillRect(drawX, GameConfig.screenHeight - rowHeight - 1, cellWidth, rowHeight);
         drawX += 3 + cellWidth;
      }

      // Fill width adds 3 px for each full cell so the bar also spans the gaps it has passed. With
      // screenWidth 240, experience 450 of 1000: 4 * 3 + 210 * 450 / 1000 = 106.
      fillWidth = (int) (filled * 3 + (long) (GameConfig.screenWidth - segments * 3) * BattleUnit.instance.exp / BattleUnit.instance.maxExp);
      // At or above the maximum, the whole bar is filled.
      if (BattleUnit.instance.exp >= BattleUnit.instance.maxExp) {
         fillWidth = GameConfig.screenWidth;
      }

      if (fillWidth > 0) {
         graphics.setColor(16770198);
         graphics.fillRect(startX, GameConfig.screenHeight - GameConfig.menuStart + 1, fillWidth, rowHeight);
         graphics.setColor(12156208);
         graphics.drawLine(startX, GameConfig.screenHeight - GameConfig.menuStart + 1, startX + fillWidth - 1, GameConfig.screenHeight - GameConfig.menuStart + 1);
         graphics.setColor(16500270);
         graphics.drawLine(startX, GameConfig.screenHeight - GameConfig.menuStart + 2, startX + fillWidth - 1, GameConfig.screenHeight - GameConfig.menuStart + 2);
      }
      graphics.setColor(7292680);
      drawX = startX;

      for (int i = 0; i < segments; i++) {
         graphics.fillRect(drawX + cellWidth, GameConfig.screenHeight - rowHeight - 1, 3, rowHeight);
         drawX += 3 + cellWidth;
      }

      // touch buttons
      if (GameScreen2.getInstance().hasPointer) {
         selectionAnimation.drawSequence(graphics, 2, 0, touchEndX, touchEndY);
         selectionAnimation.drawSequence(graphics, 5, 0, joystickX, touchEndY);
         selectionAnimation.drawSequence(graphics, 3, 0, joystickY, stickDx);
         selectionAnimation.drawSequence(graphics, 4, 0, stickY, stickDx);
      }
   }
 public void drawPart(Graphics graphics, int x, int y) {
    drawPartFrame(graphics, x, y, (byte) -1);
   }

 public void drawPartFrame(Graphics graphics, int x, int y, byte frame) {
    if (frame < 0) {
       frame = defaultSide;
    }
    if (frame == 0) {
       sideSprites[0].drawFrame(graphics, x + (22 + extraCols) * 8, y);
    } else {
       sideSprites[1].drawFrame(graphics, menuX + (22 + extraCols) * 8, y);
    }
   }

 private void drawBuffIcon(Graphics graphics, int value, int width, int x, int y) {
    int len;
    int w;
    int h;
    if (value >= 0) {
       w = 12;
       h = 25;
       len = h - value * h / width;

       GraphicsUtil.setClipRect(2 + x, 3 + len, w, h);
       arrowAnimation.drawSequence(graphics, 1, 0, x, y);
       // This resets the clip to the full GameConfig.screenWidth x GameConfig.screenHeight area so later
       // drawing is not cut off.
       graphics.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
    }
   }

 private void drawDebuffIcon(Graphics graphics, int value, int width, int x, int y) {
    int len;
    int w;
    int h;
    if (value > 0) {
       w = 12;
       h = 25;
       len = h - value * h / width;
       GraphicsUtil.setClipRect(28 + x, 3 + len, w, h);
       arrowAnimation.drawSequence(graphics, 2, 0, x, y);
       graphics.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
    }
   }

 private void drawItemIcon(Graphics graphics, int value, int width, int x, int y) {
    int len;
    int w;
    int h;
    if (value >= 0) {
       w = 11;
       h = 24;
       len = h - value * h / width;
       GraphicsUtil.setClipRect(0 + x, 0 + y + len, w, h);
       hitAnimation.drawSequence(graphics, 1, 0, x, y);
       graphics.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
    }
   }

 private void drawItemIconFixed(Graphics graphics, int value, int width, int x, int y) {
    int len;
    int w;
    int h;
    if (value > 0) {
       w = 11;
       h = 24;
       len = h - value * h / width;
       GraphicsUtil.setClipRect(24, 0 + y + len, w, h);
       hitAnimation.drawSequence(graphics, 2, 0, x, y);
       graphics.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
    }
   }
 
 //SkillSlots绘制
 public void drawSkillSlots(Graphics graphics, int x, int y, byte group) {
    int px = x;
    byte index;
    int id;

    for (index = 0; index < 8; ++index) {
       sideSprites[0].drawSequence(graphics, 0, 0, px, y);
       px += cols + extraCols;
    }

    int slotXStart = x - (cols / 2 - 3);
    int slotY = y - 23;
    // The cooldown shade over a slot: 16 x 16 in the grey the buff icons are shaded with.
    if (GameState.getInstance().heights == null) {
       GameState.getInstance().heights = GraphicsUtil.createFilledArray(16, 16, -1721473948);
    }
    px = slotXStart;
    for (index = 0; index < 8; ++index) {
       final int alignBottom = 16;
       id = GameScreen2.getInstance().slotMap[index] + group * 13;

       try {
          if (GameState.getInstance().gridValues[id][4] == 2) {
             int posX;
             int availH;
             posX = slotXStart + index * (cols + extraCols) + defaultLevel;
             if (GameState.getInstance().imageSlots[id] == null && GameState.getInstance().shortValues[id] > 0) {
                GameState.getInstance().imageSlots[id] = ResourceLoader.renderText(GameState.getInstance().shortValues[id] + "", SceneManager.getNormalFont());
             }
             GraphicsUtil.drawImage(GameState.getInstance().imageSlots[id], posX - 1, slotY + 3, 20);

             Unit r = (Unit) GameState.getInstance().waypoints.elementAt(GameState.getInstance().gridValues[id][3]);
             if (r.y > 0 && r.y >= BattleUnit.instance.actionDelayMs) {
                availH = (r.y * alignBottom) / r.x;
                graphics.drawRGB(GameState.getInstance().heights, 0, alignBottom, posX - 1, slotY + alignBottom - availH + 3, alignBottom, availH, true);
             } else if (BattleUnit.instance.actionDelayMs > 0) {
                availH = (BattleUnit.instance.actionDelayMs * alignBottom) / 1500;
                graphics.drawRGB(GameState.getInstance().heights, 0, alignBottom, posX - 1, slotY + alignBottom - availH + 3, alignBottom, availH, true);
             }
          } else if (GameState.getInstance().gridValues[id][4] == 3) {
             int posX;
             int availH;
             posX = slotXStart + index * (cols + extraCols) + defaultLevel;
             if (GameState.getInstance().imageSlots[id] == null && GameState.getInstance().shortValues[id] > 0) {
                GameState.getInstance().imageSlots[id] = ResourceLoader.renderText(GameState.getInstance().shortValues[id] + "", SceneManager.getNormalFont());
             }
             GraphicsUtil.drawImage(GameState.getInstance().imageSlots[id], posX - 1, slotY + 3, 20);

             if (GameState.getInstance().gridValues[id][1] > 0 && GameState.getInstance().gridValues[id][1] >= BattleUnit.instance.cooldownMs) {
                availH = (GameState.getInstance().gridValues[id][1] * alignBottom) / GameState.getInstance().gridValues[id][2];
                graphics.drawRGB(GameState.getInstance().heights, 0, alignBottom, posX - 1, slotY + alignBottom - availH + 3, alignBottom, availH, true);
             } else if (BattleUnit.instance.cooldownMs > 0) {
                availH = (BattleUnit.instance.cooldownMs * alignBottom) / 1500;
                graphics.drawRGB(GameState.getInstance().heights, 0, alignBottom, posX - 1, slotY + alignBottom - availH + 3, alignBottom, availH, true);
             }

             if (GameState.getInstance().gridValues[id][5] == 0) {
                GraphicsUtil.tileFill(GameScreen2.graphics, (byte) 2, posX - 1, slotY + 3 + 1, alignBottom, alignBottom);
             }
          } else if (GameState.getInstance().gridValues[id][4] == 1) {
             //技能栏处显示
             int posX;
             if (GameState.getInstance().gridValues[id][0] != 0) {
                posX = slotXStart + index * (cols + extraCols) + defaultLevel;
                if (GameState.getInstance().imageSlots[id] == null && GameState.getInstance().shortValues[id] > 0) {
                   GameState.getInstance().imageSlots[id] = ResourceLoader.renderText(GameState.getInstance().shortValues[id] + "", SceneManager.getSmallFont());
                }
                GraphicsUtil.drawImage(GameState.getInstance().imageSlots[id], posX - 1, slotY + 3, 20);
             }
          }
       } catch (Exception ex) {
          ex.printStackTrace();
       }

    }
    
    //标签显示
    px = slotXStart;
    for (index = 0; index < 9; ++index) {
       int px2 = px + index * (cols + extraCols) + defaultLevel;
       drawGlyphOffset(graphics, GameScreen2.getInstance().slotMap[index], px2 - 1, slotY + 2);
    }
 }

 public void drawProgressBar(Graphics graphics, int x, int y, int len, int width, int color1, int color2) {
    x -= 12;
    y -= 5;
    graphics.setColor(14540253);
    graphics.fillRect(x, y, 25, 2);
    graphics.setColor(7816243);
    graphics.drawRect(x - 1, y - 1, 26, 3);
    if (len > 0) {
       int x2 = len * 24 / width;
       graphics.setColor(color1);
       graphics.drawLine(x, y, x + x2, y);
       graphics.setColor(color2);
       graphics.drawLine(x, y + 1, x + x2, y + 1);
    }
   }
 
 public void drawOverlay(Graphics graphics) {

    if (((menuIndex == 1 && GameMap.getInstance().sprite != null)
          || (menuIndex == 2 && GameMap.getInstance().auxSprite != null))
          && cursorAnimation != null) {

       if (menuIndex == 1) {

          // Drawing at minus the scroll offset places world coordinates on screen. shortcutIds and
          // iconRects are handled the same way.
          GameMap.getInstance().sprite.drawSequence(graphics, 0, 0, -GameState.getInstance().cursorX, -GameState.getInstance().cursorY);
       } else if (menuIndex == 2) {
          GameMap.getInstance().auxSprite.drawSequence(graphics, 0, 0, -GameState.getInstance().cursorX, -GameState.getInstance().cursorY);
       }

       if (iconRects != null && (menuIndex == 1 || menuIndex == 2)) {
          //矢印、ラベル表示
          int px = shortcutIds[0] - GameState.getInstance().cursorX;
          int py = shortcutIds[1] - GameState.getInstance().cursorY;

          if (cursorAnimation != null
                && cursorAnimation.getFrameIndex() != -1) {
             cursorAnimation.drawFrame(graphics, px, py);
          }

          //技能動画表示
          if (menuRow != -1 && registry != null) {
             registry.paint(graphics);
          }

          if (menuColumn >= 0) {
             px = iconRects[menuColumn][0] - GameState.getInstance().cursorX;
             py = iconRects[menuColumn][1] - GameState.getInstance().cursorY;
             if (GameState.getInstance().effectSprite != null && BattleUnit.instance.skillIndex >= 0) {
                GameState.getInstance().effectSprite.drawSequence(graphics, BattleUnit.instance.skillIndex, 0, px, py);
             }
          }

       }
       // softKeys must hold at least three entries.
       GameScreen2.getInstance().drawSoftKeys(graphics, softKeys[0], softKeys[1], softKeys[2], active2);
    }
   }

 private void drawPartList(Graphics graphics) {
    final int spacing = 34;
    short x = 1;
    short y = 34;
    byte counter;
    UnitStats wf;

    if (GameState.getInstance().saveBuffer != null) {
       for (byte i = 0; i < GameState.getInstance().saveBuffer.length; i++) {
          counter = GameState.getInstance().saveBuffer[i];
          wf = (UnitStats) GameState.getInstance().events.elementAt(counter);
          drawPlayerRow(graphics, wf, x, y, (byte) 20);
          if (wf.facing != 1 && wf.state != -1) {
             drawSmallNumber(graphics, wf.state, x, y);
          }
          y += spacing;
       }
    }

   }

 private void drawImageRow(Graphics graphics, int x, int y) {
    Object backup = null;
    Object temp = null;
    Image icon;
    if (buffIds != null) {
       for (int i = 0; i < buffIds.length; i++) {
          icon = getStatusImage(buffIds[i]);
          if (icon != null) {
             GraphicsUtil.drawImage(icon, x, y, 20);
          }
          x += 10;
       }
    }
   }

 private void drawRedBar(Graphics graphics, int current, int max, int x, int y) {
   if (current != 0) {
         int barHeight = 39;
         int w;
         w = current * barHeight / max;
         graphics.setColor(6693141);
         graphics.fillRect(x - barHeight - 1, y - 1, barHeight + 2, 1 + 5);
         graphics.setColor(16732931);
         graphics.drawLine(x, y, x - w, y);
         graphics.setColor(16431000);
         graphics.drawLine(x, y + 1, x - w, y + 1);
         graphics.setColor(16732931);
         graphics.drawLine(x, y + 2, x - w, y + 2);
         graphics.setColor(16732931);
         graphics.drawLine(x, y + 3, x - w, y + 3);
      }
   }

 private void drawBlueBar(Graphics graphics, int current, int max, int x, int y) {
    if (current != 0) {
       int barHeight = 39;
       int w;
       w = current * barHeight / max;
       graphics.setColor(6693141);
       graphics.fillRect(x - barHeight - 1, y - 1, barHeight + 2, 1 + 5);
       graphics.setColor(1876985);
       graphics.drawLine(x, y, x - w, y);
       graphics.setColor(10410495);
       graphics.drawLine(x, y + 1, x - w, y + 1);
       graphics.setColor(1876985);
       graphics.drawLine(x, y + 2, x - w, y + 2);
       graphics.setColor(1876985);
       graphics.drawLine(x, y + 3, x - w, y + 3);
    }
   }

 private void drawDoubleBar(Graphics graphics, int value, int x, int y) {
    int w = (value * 30) / 100 - 1;
    graphics.setColor(14702615);
    graphics.drawLine(x + 1, y + 1, x + 1, y + 2);
    if (value != 0) {
       graphics.drawLine(x, y + 2, x - w, y + 2);
       graphics.setColor(14702615);
       graphics.drawLine(x, y, x - w, y);
       graphics.setColor(16775016);
       graphics.drawLine(x, y + 1, x - w, y + 1);
       graphics.setColor(16736258);
       graphics.drawLine(x, y + 3, x - w, y + 3);
    }
    graphics.setColor(424284);
    graphics.drawLine(x - 30, y + 1, x - 30, y + 2);
    if (value != 100) {
       graphics.drawLine(x - w - 1, y + 2, x - 29, y + 2);
       graphics.setColor(424284);
       graphics.drawLine(x - w - 1, y, x - 29, y);
       graphics.setColor(4325002);
       graphics.drawLine(x - w - 1, y + 1, x - 29, y + 1);
       graphics.setColor(428112);
       graphics.drawLine(x - w - 1, y + 3, x - 29, y + 3);
    }
   }

 //player status画面top的显示
 private void drawHud(Graphics graphics) {
    try {
       int _y;
       if (GameConfig.offsetX != 0 && GameConfig.offsetX != -1) {
          _y = 19;
          animationFrame = 0;
       } else {
          _y = 39;
          animationFrame = 20;
       }
       int _b = 15;
       int iconX = _y;
       int iconY = _b;
       //画像表示
       //buff, debuff,技能条
       arrowAnimation.drawSequence(graphics, 0, 0, animationFrame, 0);
       drawBuffIcon(graphics, BattleUnit.instance.mp, BattleUnit.instance.maxMp, animationFrame, 0);
       drawDebuffIcon(graphics, BattleUnit.instance.hp, BattleUnit.instance.maxHp, animationFrame, 0);
    
       GameState.getInstance().effectSprite.drawSequence(graphics, BattleUnit.instance.skillIndex, 0, iconX + 2, iconY);

       drawLevelDigits(graphics, labelX + 2 + animationFrame, levelDigitGap - 8);
       drawImageRow(graphics, 50 + animationFrame, 6);
       
       //左上显示状态
       BattleUnit.instance.drawBuffs(graphics, (short) (GameState.limitA + animationFrame), GameState.limitB);
       
       if (GameState.getInstance().turnCount >= 0) {
          // rightPanelShift / 16 moves the target panel in from the right edge. A shift of 64
          // gives inset 8, so right = screenWidth - 11.
          int inset = GameState.getInstance().viewWidth / 16 + 4;
          int smyth = 3;
          int right = GameConfig.screenWidth - 3 - inset;
          int left = right - 12;
          int top = smyth + 12;
          int right2 = right - 25 - 3;
          int bottom1 = smyth + 7;
          int bottom2 = smyth + 14;
          int bottom1_2 = smyth + 17;
         
          if (GameState.getInstance().actor != null && GameState.getInstance().actor.kind == 3 && ((Monster)GameState.getInstance().actor).visible) {
                levelUpAnimation.drawSequence(graphics, 0, 1, right, smyth);
          } else {
                levelUpAnimation.drawSequence(graphics, 0, 0, right, smyth);
          }

          if (GameState.getInstance().actor != null) {

            if (GameState.getInstance().turnPhase == 3) {
               GameState.getInstance().actor.sprite.drawSequence(graphics, 0, 0, left, top);
               drawBlueBar(graphics, GameState.getInstance().actor.hp, GameState.getInstance().actor.maxHp, right2, bottom2);
            } else {
               if (GameState.getInstance().actor.category != 5) {
                  GameState.getInstance().effectSprite.drawSequence(graphics, ((Combatant) GameState.getInstance().actor).skillIndex, 0, left, top);
               } else {
                  GraphicsUtil.drawRegion(GameState.getInstance().iconImage, left, top,
                        GameState.getInstance().actor.frameIndex * 12, 0, 12, 23, 0, 3);
               }
               if (GameState.getInstance().actor.isAlly) {
                  drawBlueBar(graphics, GameState.getInstance().actor.hp, GameState.getInstance().actor.maxHp, right2, bottom2);
               } else {
                  drawDoubleBar(graphics, GameState.getInstance().actor.hp, right2, bottom2);
               }
            }

             drawRedBar(graphics, GameState.getInstance().actor.mp, GameState.getInstance().actor.maxMp, right2, bottom1);

             drawRankIcons(graphics, right2, bottom1_2);
    
             GameState.limitC = (short)right;
             GameState.limitD = (short)(smyth + 25 + 2);
             GameState.getInstance().actor.drawBuffs(graphics, GameState.limitC, GameState.limitD);
       }
          else if (GameState.getInstance().npc != null && GameState.getInstance().npc.active) {
             GameState.getInstance().npc.sprite.drawSequence(graphics, 0, 0, left, top);
             drawBlueBar(graphics, 1, 1, right2, bottom2);
              drawRedBar(graphics, 1, 1, right2, bottom1);
          }
          else if (GameState.getInstance().bagIcon != null) {
              drawBlueBar(graphics, 1, 1, right2, bottom2);
              drawRedBar(graphics, 1, 1, right2, bottom1);
              GameState.getInstance().bagIcon.sprite.drawSequence(graphics, 0, 0, left, top);
          }
          else if (GameState.getInstance().mark != null) {
             GameState.getInstance().mark.sprite.drawSequence(graphics, 0, 0, left, top);
          }
       
       }
       if (dialogMode >= 0) {
          graphics.setColor(3067381);
          if (dialogMode / 10 < 2) {
            graphics.drawRect(GameState.limitA - 1 + (dialogMode % 10) * 9 + animationFrame, GameState.limitB - 1 + (dialogMode / 10) * 9, 9, 9);
          } else {
            graphics.drawRect(GameState.limitC - (dialogMode % 10) * 9 - 9 + animationFrame, GameState.limitD - 1 + ((dialogMode  - 20) / 10) * 9, 9, 9);
         }
       }
     
    } catch (Exception ex) {
       ex.printStackTrace();
    }
   }
 
 //パワーゲージ
 private void drawPowerGauge(Graphics graphics) {
    int count;
    int x;
    int y;

    if (BattleUnit.instance.lastSkillDelay <= 0) {
       DebugLog.getInstance().log("Error! 蓄力技能持续时间数据错误!");
       return;
    }
    x = (GameConfig.screenWidth - gaugeWidth) / 2;
    y = GameConfig.screenHeight * 9 / 14;

    count = gaugeWidth - BattleUnit.instance.skillDelayMs * gaugeWidth / BattleUnit.instance.lastSkillDelay;
    drawProgressBar(graphics, x, y, count, gaugeWidth);
    drawNumberAligned(graphics, BattleUnit.instance.skillDelayMs / 1000, BattleUnit.instance.skillDelayMs % 1000 / 100, x, y + 9, 4);
   }

    // ---- moved from BattleScreen.5.java ----
    private void dispatchCommand(byte command, boolean alternate) {
        switch (command) {
            case 9: {
                if (alternate) {
                    NetworkSender.getInstance().sendAction((byte)6, GameState.getInstance().score);
                    break;
                }
                NetworkSender.getInstance().sendAction((byte)8, GameState.getInstance().score);
                break;
            }
            case 13: {
                NetworkSender.getInstance().sendDrop(GameState.getInstance().savedCount, (byte)4);
                break;
            }
            case 18: {
                if (GameState.getInstance().finished) {
                    NetworkSender.getInstance().sendMount((byte)6, GameState.getInstance().timerValue);
                    break;
                }
                NetworkSender.getInstance().sendMount((byte)5, GameState.getInstance().timerValue);
                break;
            }
            case 11: {
                NetworkSender.getInstance().requestBag((byte)0);
                break;
            }
            case 12: {
                NetworkSender.getInstance().requestEquip((byte)0);
            }
        }
    }

    /**
     * Draws num, and when rate is 0 or more a separator and rate after it, as 3×5 digits on a
     * 4-pixel pitch over a 4×6 backing (GameState.offsets). Only num's digits count toward the shift:
     * align 1 moves left 4 per digit (123 → x-12) and align 8 moves left 7 per digit. align is
     * ORed with 16 (TOP) and passed on as the anchor.
     */
    public void drawNumberAligned(Graphics g, int num, int rate, int x, int y, int align) {
        StringBuffer sb = new StringBuffer(Integer.toString(num));
        int previousDigit = -1;
        int pos = x;
        if (align == 1) {
            pos -= sb.length() * 4;
        } else if (align == 8) {
            pos -= sb.length() * 7;
        }
        if (GameState.getInstance().offsets == null) {
            // The digits' 4 x 6 backing, in the grey of the cooldown shade.
            GameState.getInstance().offsets = GraphicsUtil.createFilledArray(4, 6, -1721473948);
        }
        for (int i = 0; i < sb.length(); ++i) {
            int digit = sb.charAt(i) - 48;
            g.drawRGB(GameState.getInstance().offsets, 0, 4, pos, y - 1, 4, 6, true);
            GraphicsUtil.drawRegion(GameState.getInstance().smallImage, pos, y, digit * 3, 0, 3, 5, 0, align | 16);
            pos += 4;
        }
        if (rate >= 0) {
            g.drawRGB(GameState.getInstance().offsets, 0, 4, pos, y - 1, 1, 6, true);
            GraphicsUtil.drawRegion(GameState.getInstance().smallImage, pos, y, 30, 0, 1, 5, 0, align | 16);
            ++pos;
            sb = new StringBuffer(Integer.toString(rate));
            int previousRateDigit = -1;
            for (int i = 0; i < sb.length(); ++i) {
                int digit = sb.charAt(i) - 48;
                g.drawRGB(GameState.getInstance().offsets, 0, 4, pos, y - 1, 4, 6, true);
                GraphicsUtil.drawRegion(GameState.getInstance().smallImage, pos, y, digit * 3, 0, 3, 5, 0, align | 16);
                pos += 4;
            }
        }
    }

    public void drawNumberSpaced(Graphics g, int num, int x, int y, byte style, Sprite glyphs) {
        StringBuffer sb = new StringBuffer(Integer.toString(num));
        int previousDigit = -1;
        int pos = x - sb.length() * 7;
        if (3 == style || 4 == style) {
            glyphs.drawSequence(g, 10, 0, pos - 14, y);
        }
        for (int i = 0; i < sb.length(); ++i) {
            glyphs.drawSequence(g, sb.charAt(i) - 48, 0, pos, y);
            if (2 == style) {
                pos += 16;
                continue;
            }
            if (1 == style) {
                pos += 19;
                continue;
            }
            if (3 == style || 4 == style) {
                pos += 12;
                continue;
            }
        }
    }

    public void drawGlyph(Graphics g, int index, int x, int y, Sprite sprite) {
        sprite.drawSequence(g, index, 0, x, y);
    }

    public void drawSmallNumber(Graphics g, int num, int x, int y) {
        StringBuffer sb = new StringBuffer(Integer.toString(num));
        int previousDigit = -1;
        int pos = x;
        if (GameState.getInstance().offsets == null) {
            GameState.getInstance().offsets = GraphicsUtil.createFilledArray(4, 6, -1721473948);
        }
        for (int i = 0; i < sb.length(); ++i) {
            int digit = sb.charAt(i) - 48;
            g.drawRGB(GameState.getInstance().offsets, 0, 4, pos, y - 1, 4, 6, true);
            GraphicsUtil.drawRegion(GameState.getInstance().smallImage, pos, y, digit * 3, 0, 3, 5, 0, 20);
            pos += 4;
        }
    }

    public void drawGlyphOffset(Graphics g, int index, int x, int y) {
        joystickAnimation.drawSequence(g, index + 1, 0, x, y);
    }

    public byte[] toDigits(int num) {
        StringBuffer sb = new StringBuffer(Integer.toString(num));
        byte[] digits = new byte[sb.length()];
        for (int i = 0; i < digits.length; ++i) {
            digits[i] = (byte)(sb.charAt(i) - 48);
        }
        return digits;
    }

    public void drawLevelDigits(Graphics g, int x, int y) {
        int start = x - this.rewardTypes.length * 4 - this.rewardTypes.length / 2;
        if (this.rewardTypes.length == 1) {
            this.joystickAnimation.drawSequence(g, this.rewardTypes[0], 0, x - 2, y + 9);
        } else if (this.rewardTypes.length == 2) {
            this.joystickAnimation.drawSequence(g, this.rewardTypes[0], 0, x - 4, y + 9);
            this.joystickAnimation.drawSequence(g, this.rewardTypes[1], 0, x + 1, y + 9);
        }
    }

    /**
     * Draws from the last index leftward: the last icon at x, each earlier one 6 pixels further
     * left, so the 7-pixel icons overlap by one pixel. Source x is index*7 in numberImage.
     */
    public void drawRankIcons(Graphics g, int x, int y) {
        if (this.iconIndices == null) {
            return;
        }
        int pos = x;
        for (int i = this.iconIndices.length - 1; i >= 0; --i) {
            GraphicsUtil.drawRegion(this.numberImage, pos, y, this.iconIndices[i] * 7, 0, 7, 9, 0, 20);
            pos -= 6;
        }
    }

    public int moveCursor(byte dir) {
        switch (dir) {
            case 1: {
                block16 : {
                    int safeIndex;
                    block25 : {
                        block24 : {
                            if (this.dialogMode < 10 || this.dialogMode >= 20) break block24;
                            if (BattleUnit.instance.primarySlots == null) break block25;
                            safeIndex = this.dialogMode - 10;
                            if (safeIndex > BattleUnit.instance.primarySlots.length - 1) {
                                this.dialogMode = (byte)(BattleUnit.instance.primarySlots.length - 1);
                                break block16;
                            }
                            this.dialogMode = (byte)(this.dialogMode - 10);
                        }
                        if (this.dialogMode < 30) break block16;
                        if (GameState.getInstance().actor == null || GameState.getInstance().actor.primarySlots == null) break block25;
                        safeIndex = this.dialogMode - 30;
                        if (safeIndex <= GameState.getInstance().actor.primarySlots.length - 1) {
                            this.dialogMode = (byte)(this.dialogMode - 10);
                            break block16;
                        }
                        this.dialogMode = (byte)(GameState.getInstance().actor.primarySlots.length - 1 + 20);
                        break block16;
                    }
                    if (GameState.getInstance().actor != null && GameState.getInstance().actor.primarySlots != null) {
                        this.dialogMode = (byte)(GameState.getInstance().actor.primarySlots.length - 1 + 20);
                        break;
                    }
                    if (BattleUnit.instance.primarySlots == null) break;
                    this.dialogMode = (byte)(BattleUnit.instance.primarySlots.length - 1);
                }
                break;
            }
            case 2: {
                block15 : {
                    int safeIndex;
                    block26 : {
                        block23 : {
                            if (this.dialogMode < 10) break block23;
                            if (this.dialogMode < 20 || this.dialogMode >= 30) break block15;
                            if (GameState.getInstance().actor == null || GameState.getInstance().actor.secondarySlots == null) break block26;
                            safeIndex = this.dialogMode - 20;
                            if (safeIndex <= GameState.getInstance().actor.secondarySlots.length - 1) {
                                this.dialogMode = (byte)(this.dialogMode + 10);
                                break block15;
                            }
                            this.dialogMode = (byte)(GameState.getInstance().actor.secondarySlots.length - 1 + 30);
                            break block15;
                        }
                        if (BattleUnit.instance.secondarySlots == null) break block26;
                        if (this.dialogMode > BattleUnit.instance.secondarySlots.length - 1) {
                            this.dialogMode = (byte)(BattleUnit.instance.secondarySlots.length - 1 + 10);
                            break block15;
                        }
                        this.dialogMode = (byte)(this.dialogMode + 10);
                        break block15;
                    }
                    if (GameState.getInstance().actor != null && GameState.getInstance().actor.secondarySlots != null) {
                        this.dialogMode = (byte)(GameState.getInstance().actor.secondarySlots.length - 1 + 30);
                        break;
                    }
                    if (BattleUnit.instance.secondarySlots == null) break;
                    this.dialogMode = (byte)(BattleUnit.instance.secondarySlots.length - 1 + 10);
                }
                break;
            }
            case 3: {
                block17 : {
                    if (this.dialogMode < 10) {
                        if (BattleUnit.instance.primarySlots == null || this.dialogMode <= 0) break;
                        this.dialogMode = (byte)(this.dialogMode - 1);
                        break;
                    }
                    if (this.dialogMode < 20) {
                        if (BattleUnit.instance.secondarySlots == null || this.dialogMode % 10 <= 0) break;
                        this.dialogMode = (byte)(this.dialogMode - 1);
                        break;
                    }
                    if (this.dialogMode < 30) {
                        if (GameState.getInstance().actor != null && GameState.getInstance().actor.primarySlots != null && this.dialogMode - 20 < GameState.getInstance().actor.primarySlots.length - 1) {
                            this.dialogMode = (byte)(this.dialogMode + 1);
                            break;
                        }
                        if (BattleUnit.instance.primarySlots != null) {
                            this.dialogMode = (byte)(BattleUnit.instance.primarySlots.length - 1);
                            break;
                        }
                        if (BattleUnit.instance.secondarySlots == null) break;
                        this.dialogMode = (byte)(BattleUnit.instance.secondarySlots.length - 1 + 10);
                        break;
                    }
                    if (this.dialogMode < 40) {
                        if (GameState.getInstance().actor != null && GameState.getInstance().actor.secondarySlots != null && this.dialogMode - 30 < GameState.getInstance().actor.secondarySlots.length - 1) {
                            this.dialogMode = (byte)(this.dialogMode + 1);
                            break;
                        }
                        if (BattleUnit.instance.secondarySlots != null) {
                            this.dialogMode = (byte)(BattleUnit.instance.secondarySlots.length - 1 + 10);
                            break;
                        }
                        if (BattleUnit.instance.primarySlots == null) break;
                        this.dialogMode = (byte)(BattleUnit.instance.primarySlots.length - 1);
                        break;
                    }
                }
                break;
            }
            case 4: {
                if (this.dialogMode < 10) {
                    if (BattleUnit.instance.primarySlots != null && this.dialogMode < BattleUnit.instance.primarySlots.length - 1) {
                        this.dialogMode = (byte)(this.dialogMode + 1);
                        break;
                    }
                    if (GameState.getInstance().actor != null) {
                        if (GameState.getInstance().actor.primarySlots != null) {
                            this.dialogMode = (byte)(GameState.getInstance().actor.primarySlots.length - 1 + 20);
                            break;
                        }
                        if (GameState.getInstance().actor.secondarySlots == null) break;
                        this.dialogMode = (byte)(GameState.getInstance().actor.secondarySlots.length - 1 + 30);
                        break;
                    }
                    break;
                }
                if (this.dialogMode < 20) {
                    if (BattleUnit.instance.secondarySlots != null && this.dialogMode - 10 < BattleUnit.instance.secondarySlots.length - 1) {
                        this.dialogMode = (byte)(this.dialogMode + 1);
                        break;
                    }
                    if (GameState.getInstance().actor != null) {
                        if (GameState.getInstance().actor.secondarySlots != null) {
                            this.dialogMode = (byte)(GameState.getInstance().actor.secondarySlots.length - 1 + 30);
                            break;
                        }
                        if (GameState.getInstance().actor.primarySlots == null) break;
                        this.dialogMode = (byte)(GameState.getInstance().actor.primarySlots.length - 1 + 20);
                        break;
                    }
                    break;
                }
                if (this.dialogMode < 30) {
                    if (GameState.getInstance().actor == null || GameState.getInstance().actor.primarySlots == null || this.dialogMode % 10 <= 0) break;
                    this.dialogMode = (byte)(this.dialogMode - 1);
                    break;
                }
                if (this.dialogMode >= 40) break;
                if (GameState.getInstance().actor == null || GameState.getInstance().actor.secondarySlots == null || this.dialogMode % 10 <= 0) break;
                this.dialogMode = (byte)(this.dialogMode - 1);
            }
        }
        return this.dialogMode;
    }

    private boolean hasItemAt(byte index) {
        if (index < 10) {
            return BattleUnit.instance.primarySlots != null && index < BattleUnit.instance.primarySlots.length;
        }
        if (index < 20) {
            return BattleUnit.instance.secondarySlots != null && index - 10 < BattleUnit.instance.secondarySlots.length;
        }
        if (index < 30) {
            return GameState.getInstance().actor != null && GameState.getInstance().actor.primarySlots != null && index - 20 < GameState.getInstance().actor.primarySlots.length;
        }
        return index < 40 && GameState.getInstance().actor != null && GameState.getInstance().actor.secondarySlots != null && index - 30 < GameState.getInstance().actor.secondarySlots.length;
    }

    public byte calcDirection(byte fromX, byte fromY, byte fromSize, byte toX, byte toY, byte toSize) {
        int verticalScore = 0;
        int horizontalScore = 0;
        byte fromSpan = Actor.spanOf(fromSize);
        byte toSpan = Actor.spanOf(toSize);
        byte step = 0;
        byte fromOffset = (byte)(-fromSpan / 2);
        while (step < fromSpan) {
            int column = 0;
            byte toOffset = (byte)(-toSpan / 2);
            while (column < toSpan) {
                if (fromX + fromOffset < toX + toOffset) {
                    horizontalScore += toX + toOffset - (fromX + fromOffset);
                } else if (fromX + fromOffset > toX + toOffset) {
                    horizontalScore += toX + toOffset - (fromX + fromOffset);
                }
                ++toOffset;
                ++column;
            }
            if (fromY < toY) {
                verticalScore = toSpan * (fromY - toY);
            } else if (fromY > toY) {
                verticalScore = toSpan * (fromY - toY);
            }
            ++fromOffset;
            ++step;
        }
        if (Math.abs(verticalScore) > Math.abs(horizontalScore)) {
            return verticalScore > 0 ? (byte)1 : 2;
        }
        return horizontalScore < 0 ? (byte)3 : 4;
    }

    public boolean handleKey(int mask) {
        for (int i = 0; i < GameScreen2.getInstance().reservedSlots.length; ++i) {
            if ((mask & GameScreen2.getInstance().reservedSlots[i]) != 0) {
                mask = GameScreen2.getInstance().reservedSlots[i];
                break;
            }
            if (i != GameScreen2.getInstance().reservedSlots.length - 1) continue;
            mask = -1;
        }
        if (!BattleUnit.instance.inputLocked) {
            if (ClientConfig.autoBattle && mask > -1) {
                if (BattleUnit.instance.retryPending && BattleUnit.instance.lastTargetIndex != -1 && (mask & this.oppositeKey(BattleUnit.instance.lastTargetIndex)) != 0) {
                    BattleUnit.instance.retryPending = false;
                    BattleUnit.instance.lastTargetIndex = -1;
                    return true;
                }
                if (BattleUnit.instance.retryPending && BattleUnit.instance.lastTargetIndex != -1) {
                    BattleUnit.instance.lastTargetIndex = mask;
                } else if (BattleUnit.instance.holdState == 1 && GameScreen2.getInstance().isHeldFor(mask, BattleUnit.instance.tickIntervalMs)) {
                    BattleUnit.instance.retryPending = true;
                    BattleUnit.instance.lastTargetIndex = mask;
                }
            }
            if (!BattleUnit.instance.retryPending && mask == GameScreen2.getInstance().reservedSlots[0] || BattleUnit.instance.retryPending && BattleUnit.instance.lastTargetIndex == GameScreen2.getInstance().reservedSlots[0]) {
                this.queueStep((byte)1);
                return true;
            }
            if (!BattleUnit.instance.retryPending && mask == GameScreen2.getInstance().reservedSlots[1] || BattleUnit.instance.retryPending && BattleUnit.instance.lastTargetIndex == GameScreen2.getInstance().reservedSlots[1]) {
                this.queueStep((byte)3);
                return true;
            }
            if (!BattleUnit.instance.retryPending && mask == GameScreen2.getInstance().reservedSlots[2] || BattleUnit.instance.retryPending && BattleUnit.instance.lastTargetIndex == GameScreen2.getInstance().reservedSlots[2]) {
                this.queueStep((byte)4);
                return true;
            }
            if (!BattleUnit.instance.retryPending && mask == GameScreen2.getInstance().reservedSlots[3] || BattleUnit.instance.retryPending && BattleUnit.instance.lastTargetIndex == GameScreen2.getInstance().reservedSlots[3]) {
                this.queueStep((byte)2);
                return true;
            }
        }
        return false;
    }

    private int oppositeKey(int key) {
        int opposite = -1;
        if (GameScreen2.getInstance().reservedSlots != null) {
            if (key == GameScreen2.getInstance().reservedSlots[0]) {
                opposite = GameScreen2.getInstance().reservedSlots[3];
            } else if (key == GameScreen2.getInstance().reservedSlots[1]) {
                opposite = GameScreen2.getInstance().reservedSlots[2];
            } else if (key == GameScreen2.getInstance().reservedSlots[2]) {
                opposite = GameScreen2.getInstance().reservedSlots[1];
            } else if (key == GameScreen2.getInstance().reservedSlots[3]) {
                opposite = GameScreen2.getInstance().reservedSlots[0];
            }
        }
        return opposite;
    }

    public void useSlot(int slotId) {
        if (slotId == -1) {
            return;
        }
        if (!BattleUnit.instance.inputLocked) {
            byte index = (byte)(this.defaultSide * 13 + slotId);
            if (GameState.getInstance().gridValues[index][4] == 1) {
                switch (GameState.getInstance().gridValues[index][0]) {
                    case 1: {
                        this.handleKey(4096);
                        break;
                    }
                    case 2: {
                        this.handleKey(16384);
                        break;
                    }
                    case 3: {
                        this.handleKey(32768);
                        break;
                    }
                    case 4: {
                        this.handleKey(8192);
                    }
                }
            }
        }
    }

    public void activateSlot(int slotId) {
        if (slotId == -1) {
            return;
        }
        byte id = (byte)(this.defaultSide * 13 + slotId);
        if (GameState.getInstance().gridValues[id][4] == 2) {
            BattleUnit.instance.useSkillSlot(true, id);
        } else if (GameState.getInstance().gridValues[id][4] == 1) {
            switch (GameState.getInstance().gridValues[id][0]) {
                case 5: {
                    ChatMessageForm.getInstance().applyMode((byte)40);
                    this.effectActive = false;
                    break;
                }
                case 6: {
                    SceneManager.getInstance().showLayer((byte)3);
                    this.effectActive = true;
                    BattleUi.getInstance().openScreen((byte)42, "聊天记录");
                    BattleUi.getInstance().chatOpen = true;
                    BattleUi.getInstance().clearSelection();
                    break;
                }
                case 8: {
                    this.beginInteraction();
                    break;
                }
                case 14: {
                    this.sendCommandWithArg((byte)63, "任务");
                    break;
                }
                case 9: {
                    // Cycles the labels over units (the settings' "Hiển thị NV") through 0–4, wrapping back to 0.
                    ClientConfig.modeIndex = (++ClientConfig.modeIndex >= 5 ? 0 : ClientConfig.modeIndex);
                    break;
                }
                case 17: {
                    this.sendCommandWithArg((byte)35, "队　　伍");
                    break;
                }
                case 15: {
                    GameState.getInstance().keyState = GameState.getInstance().cellSize;
                    this.sendCommandWithArg((byte)10, "装　　备");
                    GameScreen2.getInstance().setPanelVisible(true);
                    NetworkSender.getInstance().sendAction((byte)1, (byte)0, 0);
                    break;
                }
                case 16: {
                    this.sendCommandWithArg((byte)-7, "人物信息");
                    break;
                }
                case 23: {
                    ClientConfig.autoBattle = !ClientConfig.autoBattle;
                    break;
                }
                case 24: {
                    ClientConfig.showStatus = !ClientConfig.showStatus;
                    if (ClientConfig.showStatus) {
                        this.removeStatus((short)3);
                        break;
                    }
                    if (GameState.getInstance().actor != null) {
                        BattleUnit.instance.resetTarget();
                    }
                    this.addStatus((short)3);
                    break;
                }
                case 18: {
                    GameState.getInstance().damage = 1;
                    this.sendCommandWithArg((byte)-31, "亲友名单");
                    break;
                }
                case 19: {
                    // A null or empty guild name shows a notice and sends no request.
                    if (BattleUnit.instance.guildName == null || BattleUnit.instance.guildName.equals("")) {
                        GameScreen2.getInstance().addMessage("你没有加入任何帮派");
                        break;
                    }
                    GameScreen2.getInstance().setPanelVisible(true);
                    NetworkSender.getInstance().sendParty((byte)1, (byte)1, 1);
                    break;
                }
                case 22: {
                    GameScreen2.getInstance().setPanelVisible(true);
                    NetworkSender.getInstance().sendMail();
                    this.sendCommandWithArg((byte)-36, "信　　箱");
                    break;
                }
                case 25: {
                    this.chatOpened = true;
                    break;
                }
                case 26: {
                    this.clearedParty = true;
                }
            }
        } else {
            if (GameState.getInstance().gridValues[id][4] != 3) {
                return;
            }
            BattleUnit.instance.useSkillSlot(false, id);
        }
        // Remembers the used entry: pendingId starts at 2000 and pageIndex becomes the
        // first slotMap position holding id % 13, the slot within its side. If none matches,
        // pageIndex keeps its old value.
        if (ClientConfig.syncSelection) {
            this.pendingId = 2000;
            this.pendingName = GameState.getInstance().stringValues[id];
            for (byte i = 0; i < GameScreen2.getInstance().slotMap.length; ++i) {
                if (GameScreen2.getInstance().slotMap[i] != id % 13) continue;
                this.pageIndex = i;
                break;
            }
            return;
        }
    }

    public void beginInteraction() {
        this.autoMode = 1;
        this.menuIndex = 1;
        if (this.isTargetTile((byte)1, GameMap.getInstance().rotation)) {
            this.enterMap();
        } else {
            GameScreen2.getInstance().setPanelVisible(true);
            NetworkSender.getInstance().sendMove((byte)0, GameMap.getInstance().count, GameMap.getInstance().rotation, 0);
            BattleScreen.getInstance().handleEvent((byte)4);
        }
    }

    public byte findAvailableDirection() {
        if (GameScreen2.getInstance().isHeld(GameScreen2.getInstance().reservedSlots[0])) {
            return 1;
        }
        if (GameScreen2.getInstance().isHeld(GameScreen2.getInstance().reservedSlots[1])) {
            return 3;
        }
        if (GameScreen2.getInstance().isHeld(GameScreen2.getInstance().reservedSlots[2])) {
            return 4;
        }
        if (GameScreen2.getInstance().isHeld(GameScreen2.getInstance().reservedSlots[3])) {
            return 2;
        }
        return -1;
    }

    // ---- moved from BattleScreen.6.java ----
   public void handleInput() {
      clearedCombat = false;
      blocked = false;
      chatOpened = false;
      clearedParty = false;
      if (ClientConfig.smartMove && BattleUnit.instance.battleMode == 1 && !getInstance().active && !GameConfig.isLoadingMap) {
         clearedCombat = true;
      }

      switch(autoMode) {
         case 0:
            if (handleKey(GameScreen2.getInstance().getHeldKeys())) {
               return;
            }

            if (GameScreen2.getInstance().wasReleased(131072)) {
               GameScreen2.getInstance().rightSoftSelected = 0;
               BattleUnit.instance.handleSkillState();
            } else if (GameScreen2.getInstance().wasPressed(131072)) {
               GameScreen2.getInstance().rightSoftSelected = 1;
            } else if (!GameScreen2.getInstance().wasReleased(65536) && !GameScreen2.getInstance().wasReleased(262144)) {
               if (!GameScreen2.getInstance().wasPressed(2048) && (!GameScreen2.getInstance().wasReleased(262144) || GameState.getInstance().turnCount > 0)) {
                  if (GameScreen2.getInstance().wasPressed(512)) {
                     cycleSubMode();
                  } else if (GameScreen2.getInstance().wasPressed(1024)) {
                     chatOpened = true;
                  } else if (GameScreen2.getInstance().wasPressed(1)) {
                     SceneManager.getInstance().showLayer((byte)3);
                     effectActive = true;
                     BattleUi.getInstance().openScreen((byte)42, "聊天记录");
                     BattleUi.getInstance().chatOpen = true;
                     BattleUi.getInstance().clearSelection();
                  } else {
                     activateSlot((int)GameScreen2.getInstance().pressedSlotIndex());
                     useSlot((int)GameScreen2.getInstance().heldSlotIndex());
                  }
               } else {
                  blocked = true;
               }
            } else if (getInstance().isCurrentSession(-30)) {
               BattleUnit.instance.handleSceneInput();
            } else if (GameScreen2.getInstance().wasReleased(65536)) {
               if (getInstance().autoMode != 0 || BattleUnit.instance.busy) {
                  BattleUnit.instance.handleSceneInput();
               } else {
                  // The pending queue is replaced before the -30 panel opens, so replies land
                  // in a fresh queue.
                  GameState.getInstance().notes = new Vector(1, 1);
                  getInstance().pendingState = 1;
                  SceneManager.getInstance().showLayer((byte)4);
                  ActionPanel.getInstance().open((byte)-30);
               }
            } else if (GameScreen2.getInstance().wasReleased(262144)) {
               if (GameState.getInstance().turnPhase == 0) {
                  blocked = true;
               } else {
                  BattleUnit.instance.handleSceneInput();
               }
            }
            break;
         case 1:
            if (!GameScreen2.getInstance().wasReleased(65536) && !GameScreen2.getInstance().wasReleased(262144)) {
               if (!GameScreen2.getInstance().wasPressed(65536) && !GameScreen2.getInstance().wasPressed(262144)) {
                  if (GameScreen2.getInstance().wasReleased(131072)) {
                     handleAction(131072);
                     GameScreen2.getInstance().rightSoftSelected = 0;
                  } else if (GameScreen2.getInstance().wasPressed(131072)) {
                     GameScreen2.getInstance().rightSoftSelected = 1;
                  } else {
                     byte status = findAvailableDirection();
                     if (status != -1) {
                        handleAction(status);
                     }
                  }
               } else {
                  GameScreen2.getInstance().leftSoftSelected = 1;
               }
            } else {
               handleAction(65536);
               GameScreen2.getInstance().leftSoftSelected = 0;
            }
         default:
      }
   }

   public boolean tryMoveTo(byte x, byte y) {
      boolean status = false;
      if ((BattleUnit.instance.canMove || BattleUnit.instance.battleMode == 1) && !BattleUnit.instance.busy) {
         if (BattleUnit.instance.canMove) {
            BattleUnit.instance.clearActions((byte)1);
            PathFinder pf = new PathFinder(
               BattleUnit.instance.tileX,
               BattleUnit.instance.tileY,
               x,
               y,
               (byte)0,
               (byte)0
            );
            byte[] proposed = pf.findPath();
            if (proposed != null) {
               BattleUnit.instance.needsPath = true;
               BattleUnit.instance.targetTileX = x;
               BattleUnit.instance.targetTileY = y;

               for (int i = 0; i < proposed.length; i++) {
                  BattleUnit.instance.addStep((byte)1, proposed[i]);
               }

               status = true;
            }
         } else {
            getInstance().addBubble("无法寻路");
         }
      } else {
         getInstance().addBubble("无法寻路");
      }

      return status;
   }

   public void cycleSubMode() {
      defaultSide++;
      if (defaultSide > 1) {
         defaultSide = 0;
      }

      if (ClientConfig.resetOnPrompt) {
         pendingId = 0;
         pendingName = null;
      }
   }

   private void handleAction(int event) {
      if (event == 65536) {
         if (menuIndex == 1 && menuRow != -1) {
            SceneManager.getInstance().showLayer((byte)8);
            sendChoices((byte)-4, LayoutConstants.menuLabels, (byte)8);
         } else if (menuIndex == 2 && menuRow != -1) {
            autoMode = 1;
            menuIndex = 1;
            if (isTargetTile((byte)1, (byte)selectedId)) {
               enterMap();
            } else {
               GameScreen2.getInstance().setPanelVisible(true);
               NetworkSender.getInstance().sendMessage((byte)5, GameMap.getInstance().count, (byte)(menuRow + 1), 0);
               getInstance().handleEvent((byte)4);
            }
         }
      } else if (event == 131072) {
         if (menuIndex == 1) {
            exitMap();
         } else if (menuIndex == 2) {
            menuIndex = 1;
            enterMap();
         }
      } else if (menuIndex == 1 || menuIndex == 2) {
         short focusX = 0;
         short focusY = 0;
         if (menuIndex == 1) {
            focusX = GameMap.getInstance().markX;
            focusY = GameMap.getInstance().markY;
         } else if (menuIndex == 2) {
            focusX = GameMap.getInstance().lastX;
            focusY = GameMap.getInstance().lastY;
         }

         GameMap.getInstance().moveCursor(event, iconRects, shortcutIds, focusX, focusY, 10);
         byte markerIdx = (byte)GameMap.getInstance().findHit(iconRects, shortcutIds, (byte)25);
         if (markerIdx != -1) {
            if (markerIdx != menuRow) {
               menuRow = markerIdx;
               selectedId = slotIds[menuRow];
               short zx = (short)(iconRects[menuRow][0] - GameState.getInstance().cursorX);
               short zy = (short)(iconRects[menuRow][1] - GameState.getInstance().cursorY);
               if (registry == null) {
                  registry = new TipBubble();
                  registry.setVisible(true);
               }

               registry.show(new String[]{slotNames[menuRow]}, zx, zy);
            }

            setSoftKeys(0, 4, 2);
         } else {
            if (registry != null) {
               registry.setVisible(false);
               registry = null;
            }

            menuRow = -1;
            selectedId = -1;
            setSoftKeys(0, 100, 2);
         }
      }
   }

   public void enterMap() {
      if (cursorAnimation == null) {
         cursorAnimation = ResourceLoader.loadSprite(3, "flag", "flag", "flag", "ingame");
      }

      if (GameMap.getInstance().frames == null) {
         GameMap.getInstance().frames = new Image[4];

         for (int i = 0; i < GameMap.getInstance().frames.length; i++) {
            GameMap.getInstance().frames[i] = ResourceLoader.loadImage(LayoutConstants.buttonRects[i][5] + "", "sys");
         }
      }

      slotData = (byte[][])null;
      if (menuIndex == 1) {
         GameMap.getInstance().sprite = ResourceLoader.loadSprite(
            3,
            "AreaMap/" + GameMap.getInstance().pixelHeight,
            GameMap.getInstance().pixelHeight + "",
            GameMap.getInstance().pixelWidth + "",
            "ingame"
         );
         iconRects = GameMap.getInstance().tileIds;
         slotIds = GameMap.getInstance().ids;
         slotNames = GameMap.getInstance().names;
         menuRow = -1;

         for (int i = 0; i < slotIds.length; i++) {
            if (slotIds[i] == GameMap.getInstance().count) {
               menuRow = (byte)i;
               menuColumn = menuRow;
               selectedId = slotIds[i];
               break;
            }
         }

         // When the current map is not listed, the cursor starts on entry 0 and menuColumn is
         // -1. slotIds must not be empty, or index 0 throws.
         if (menuRow == -1) {
            menuRow = 0;
            menuColumn = -1;
            selectedId = slotIds[menuRow];
         }

         shortcutIds = new short[]{iconRects[menuRow][0], iconRects[menuRow][1]};
         GameMap.getInstance().setViewBounds(iconRects[menuRow][0], iconRects[menuRow][1], GameMap.getInstance().markX, GameMap.getInstance().markY);
         short zx = (short)(iconRects[menuRow][0] - GameState.getInstance().cursorX);
         short zy = (short)(iconRects[menuRow][1] - GameState.getInstance().cursorY);
         registry = new TipBubble();
         registry.show(new String[]{slotNames[menuRow]}, zx, zy);
         registry.setVisible(true);
         if (cursorAnimation != null) {
            cursorAnimation.setFrame(0);
         }

         setSoftKeys(0, 4, 2);
      } else if (menuIndex == 2) {
         GameMap.getInstance().auxSprite = ResourceLoader.loadSprite(
            3,
            "WorldMap/" + GameMap.getInstance().originY,
            GameMap.getInstance().originY + "",
            GameMap.getInstance().originX + "",
            "ingame"
         );
         iconRects = GameMap.getInstance().palette;
         slotIds = GameMap.getInstance().costs;
         slotNames = GameMap.getInstance().labels;
         menuRow = -1;

         for (int i = 0; i < slotIds.length; i++) {
            if (slotIds[i] == GameMap.getInstance().rotation) {
               menuRow = (byte)i;
               menuColumn = menuRow;
               selectedId = slotIds[i];
               break;
            }
         }

         if (menuRow == -1) {
            menuRow = 0;
            menuColumn = -1;
            selectedId = slotIds[menuRow];
         }

         shortcutIds = new short[]{iconRects[menuRow][0], iconRects[menuRow][1]};
         GameMap.getInstance().setViewBounds(iconRects[menuRow][0], iconRects[menuRow][1], GameMap.getInstance().lastX, GameMap.getInstance().lastY);
         short zx = (short)(iconRects[menuRow][0] - GameState.getInstance().cursorX);
         short zy = (short)(iconRects[menuRow][1] - GameState.getInstance().cursorY);
         registry = new TipBubble();
         registry.show(new String[]{slotNames[menuRow]}, zx, zy);
         registry.setVisible(true);
         if (cursorAnimation != null) {
            cursorAnimation.setFrame(0);
         }

         setSoftKeys(0, 27, 2);
      }
   }

   private void releaseFlag() {
      if (cursorAnimation != null) {
         cursorAnimation.advanceFrame();
      }
   }

   private void drawIcons(Graphics g) {
      if (menuIndex == 2 || menuIndex == 1) {
         for (int i = 0; i < LayoutConstants.buttonRects.length; i++) {
            if (GameMap.getInstance().frames != null
               && GameMap.getInstance().frames.length == LayoutConstants.buttonRects.length
               && GameMap.getInstance().frames[i] != null) {
               GraphicsUtil.drawImageFlags(
                  GameMap.getInstance().frames[i],
                  LayoutConstants.buttonRects[i][0],
                  LayoutConstants.buttonRects[i][1],
                  LayoutConstants.buttonRects[i][2],
                  LayoutConstants.buttonRects[i][3],
                  (short)3
               );
            }
         }
      }
   }

   private void queueStep(byte index) {
      if (BattleUnit.instance.canMove) {
         if (BattleUnit.instance.path.size() < 1) {
            BattleUnit.instance.addStep((byte)1, index);
         } else if (BattleUnit.instance.needsPath) {
            BattleUnit.instance.needsPath = false;
            BattleUnit.instance.clearActions((byte)1);
            BattleUnit.instance.addStep((byte)1, index);
         }
      } else {
         getInstance().addBubble("无法移动");
      }
   }

   public void exitMap() {
      if (GameScreen2.getInstance().statusLayer != null) {
         SceneManager.getInstance().removeLayer(3);
      }

      if (GameMap.getInstance().sprite != null) {
         GameMap.getInstance().sprite = null;
      }

      if (GameMap.getInstance().auxSprite != null) {
         GameMap.getInstance().auxSprite = null;
      }

      if (cursorAnimation != null) {
      }

      if (GameMap.getInstance().frames != null) {
         for (int i = 0; i < GameMap.getInstance().frames.length; i++) {
            GameMap.getInstance().frames[i] = null;
         }

         GameMap.getInstance().frames = null;
      }

      if (registry != null) {
         registry.setVisible(false);
         registry = null;
      }

      autoMode = 0;
      menuIndex = 0;
      iconRects = (short[][])null;
      slotNames = null;
      slotIds = null;
      slotData = (byte[][])null;
      chooseAutoSkill();
   }

   public boolean isTargetTile(byte mode, byte id) {
      boolean status = false;
      if (mode == 1) {
         if (id == GameMap.getInstance().rotation && GameMap.getInstance().dirty && GameMap.getInstance().phase != 0 && id == GameMap.getInstance().phase) {
            status = true;
         }
      } else if (mode == 2 && GameMap.getInstance().visible) {
         status = true;
      }

      return status;
   }

   public void loadImage(short id, String resPath) {
      if (GameState.getInstance().spriteIndex == null) {
         GameState.getInstance().spriteIndex = new Hashtable();
      }

      if (!GameState.getInstance().spriteIndex.containsKey(new Integer(id))) {
         Image cached = ResourceLoader.loadImage(id + "", resPath);
         if (cached != null) {
            GameState.getInstance().spriteIndex.put(new Integer(id), cached);
         }
      }
   }

   public Image getImage(int id) {
      Image image = null;
      if (GameState.getInstance().spriteIndex != null && GameState.getInstance().spriteIndex.containsKey(new Integer(id))) {
         image = (Image)GameState.getInstance().spriteIndex.get(new Integer(id));
      }

      if (image == null) {
         image = GameState.getInstance().shadowImage;
      }

      return image;
   }

   public void autoMove() {
      if ((BattleUnit.instance.canMove || BattleUnit.instance.battleMode == 1) && !BattleUnit.instance.busy) {
         byte[] target = GameScreen2.getInstance().getTileCoords(true);
         if (target != null) {
            boolean moved = false;
            int distance = (int)NumberUtil.power(7, 2);
            if (isInRange(target[0], target[1], false)) {
               moved = BattleUnit.instance.pickAt(target[0], target[1], true, false, (byte)0);
               if (BattleUnit.instance.pendingTile != null && moved) {
                  target = BattleUnit.instance.pendingTile;
                  moved = false;
                  GameConfig.isSaving = true;
               }
            }

            if (!moved && BattleUnit.instance.canMove) {
               if (target != null) {
                  if (tryMoveTo(target[0], target[1])) {
                     if (ClientConfig.skipConfirm && BattleUnit.instance.retryPending) {
                        BattleUnit.instance.retryPending = false;
                        BattleUnit.instance.lastTargetIndex = -1;
                     }

                     hoverState = 0;
                     hoverRow = target[0];
                     hoverColumn = target[1];
                     lastTickTime += 1L;
                     updateDirection();
                     if (GameConfig.isSaving) {
                        GameConfig.isLoadingMap = true;
                     }
                  }

                  BattleUnit.instance.pendingTile = null;
               }

               GameConfig.isSaving = false;
            }
         }
      }
   }

   // Faces the tap point; each direction has two values that alternate on every new move.
   private void updateDirection() {
      int dx = GameScreen2.getInstance().tapX;
      int dy = GameScreen2.getInstance().tapY;
      int px = BattleUnit.instance.pixelX - GameState.getInstance().screenX;
      int py = BattleUnit.instance.pixelY - GameState.getInstance().screenY - 16 + 15;
      if (dx == px) {
         scale = 999999.0F;
      } else {
         scale = (float)(dy - py) / (float)(dx - px);
      }

      // A slope between -1 and 1 means the horizontal distance is at least the vertical one. For
      // example, a tap 30 px right and 10 px below gives 10/30 = 0.33, so the unit faces right (7
      // or 6, depending on the parity of lastTickTime).
      if (scale >= -1.0F && scale <= 1.0F) {
         if (dx < px) {
            if (lastTickTime % 2L == 0L) {
               pressedTime = 5;
            } else {
               pressedTime = 4;
            }
         } else if (dx >= px) {
            if (lastTickTime % 2L == 0L) {
               pressedTime = 7;
            } else {
               pressedTime = 6;
            }
         }
      } else if (dy > py) {
         if (lastTickTime % 2L == 0L) {
            pressedTime = 3;
         } else {
            pressedTime = 2;
         }
      } else if (dy <= py) {
         if (lastTickTime % 2L == 0L) {
            pressedTime = 1;
         } else {
            pressedTime = 0;
         }
      }
   }

   public void handleTouch() {
      switch(autoMode) {
         case 0:
            if ((GameState.getInstance().turnCount > 0 || BattleUnit.instance.busy)
               && GameScreen2.getInstance().consumeTap(joystickRadius - 16, stickX - 16, 32, 32)) {
               if (getInstance().softKeys[2] == 2) {
                  BattleUnit.instance.handleSkillState();
               }
            } else if ((GameState.getInstance().turnCount > 0 || BattleUnit.instance.busy)
               && GameScreen2.getInstance().consumeTap(touchStartX - 16, touchStartY - 16, 32, 32)) {
               BattleUnit.instance.handleSceneInput();
            } else if (GameScreen2.getInstance().consumeTap(touchEndX - 16, touchEndY - 16, 32, 32)) {
               GameScreen2.getInstance().rightSoftSelected = 1;
               GameScreen2.getInstance().rightSoftSelected = 0;
               BattleUnit.instance.handleSkillState();
            } else if (GameScreen2.getInstance().consumeTap(joystickY - 16, stickDx - 16, 32, 32)) {
               blocked = true;
            } else if (GameScreen2.getInstance().consumeTap(stickY - 16, stickDx - 16, 32, 32)) {
               SceneManager.getInstance().showLayer((byte)3);
               effectActive = true;
               BattleUi.getInstance().openScreen((byte)42, "聊天记录");
               BattleUi.getInstance().chatOpen = true;
               BattleUi.getInstance().clearSelection();
            } else if (GameScreen2.getInstance().consumeTap(joystickX - 16, touchEndY - 16, 32, 32)) {
               joystickHeld = !joystickHeld;
            } else if (!joystickHeld
               && GameScreen2.getInstance()
                  .consumeTap(
                     menuX - 11 + 176,
                     GameConfig.screenHeight - GameConfig.menuStart - 27,
                     26,
                     27
                  )) {
               cycleSubMode();
            } else if (!joystickHeld
               && GameScreen2.getInstance()
                  .consumeTap(
                     menuX - 10, GameConfig.screenHeight - GameConfig.menuStart - 23, 8 * (cols + extraCols) + 22, GameConfig.menuCount
                  )) {
               // The cycle button (26 px wide, at menuX + 165) sits inside the slot bar, so
               // taps right of it are shifted left by 26 to keep slot numbering continuous.
               int px = GameScreen2.getInstance().tapX;
               if (GameScreen2.getInstance().tapX > menuX - 11 + 176 + 26) {
                  px -= 26;
               }

               // Each slot is 22 px, counted from menuX - 11. For example, with menuX
               // 20, a tap at x 53 gives (53 - 20 + 11) / 22 = 2. A tap at x 230 is past the
               // button, becomes 204 and gives 8. The result indexes slotMap directly, so the tap
               // rectangle width must not reach past the slotMap length.
               byte slot = (byte)((px - menuX + 11) / 22);
               activateSlot((int)GameScreen2.getInstance().slotMap[slot]);
               useSlot((int)GameScreen2.getInstance().slotMap[slot]);
            } else if (GameScreen2.getInstance().tapY <= GameConfig.screenWidth) {
               byte cursor = findTouchedCell();
               if (cursor == -1) {
                  autoMove();
               } else if (requestDialog((byte)3, (byte)1)) {
                  TradeScreen.getInstance().clearCountdown(cursor);
               }
            }
            break;
         case 1:
            if (GameScreen2.getInstance().tappedBottomLeft()) {
               handleAction(65536);
               break;
            }

            if (GameScreen2.getInstance().tappedBottomRight()) {
               handleAction(131072);
               break;
            }

            if (GameScreen2.getInstance().consumeTap(labelX, GameConfig.screenHeight - bottomMargin + colOffset, 9 * (cols + extraCols), 22)) {
               // The rectangle is 9 cells of (cols + extraCols) px, so the index runs from 0 to 8.
               // For example, with a cell width of 20, a tap 45 px into the row gives 2.
               byte relativeIdx = (byte)((GameScreen2.getInstance().tapX - labelX) / (cols + extraCols));
               int absoluteIdx = GameScreen2.getInstance().slotMap[relativeIdx];
               if (GameState.getInstance().gridValues[absoluteIdx + 13 * defaultSide][4] == 1
                  && GameState.getInstance().gridValues[absoluteIdx + 13 * defaultSide][0] == 8) {
                  handleAction(65536);
               }
               break;
            }

            if (iconRects != null && GameScreen2.getInstance().consumeTap(0, 0, GameConfig.screenWidth, GameConfig.screenHeight)) {
               shortcutIds[0] = (short)(GameScreen2.getInstance().tapX + GameState.getInstance().cursorX);
               shortcutIds[1] = (short)(GameScreen2.getInstance().tapY + GameState.getInstance().cursorY);
               byte hitIdx = (byte)GameMap.getInstance().findHit(iconRects, shortcutIds, (byte)10);
               short pinX = 0;
               short pinY = 0;
               if (menuIndex == 1) {
                  pinX = GameMap.getInstance().markX;
                  pinY = GameMap.getInstance().markY;
               } else if (menuIndex == 2) {
                  pinX = GameMap.getInstance().lastX;
                  pinY = GameMap.getInstance().lastY;
               }

               GameMap.getInstance().setViewBounds(shortcutIds[0], shortcutIds[1], pinX, pinY);
               if (hitIdx != -1) {
                  if (hitIdx != menuRow) {
                     menuRow = hitIdx;
                     selectedId = slotIds[menuRow];
                     short zx = (short)(iconRects[menuRow][0] - GameState.getInstance().cursorX);
                     short zy = (short)(iconRects[menuRow][1] - GameState.getInstance().cursorY);
                     if (registry == null) {
                        registry = new TipBubble();
                        registry.setVisible(true);
                     }

                     registry.show(new String[]{slotNames[menuRow]}, zx, zy);
                  } else {
                     handleAction(65536);
                  }

                  setSoftKeys(0, 4, 2);
               } else {
                  if (registry != null) {
                     registry.setVisible(false);
                     registry = null;
                  }
                  menuRow = -1;
                  selectedId = -1;
                  setSoftKeys(0, 100, 2);
               }
            }

            if (menuIndex == 2 || menuIndex == 1) {
               for (int i = 0; i < LayoutConstants.buttonRects.length; i++) {
                  if (GameScreen2.getInstance()
                     .consumeTap(
                        LayoutConstants.buttonRects[i][0],
                        LayoutConstants.buttonRects[i][1],
                        LayoutConstants.buttonRects[i][2],
                        LayoutConstants.buttonRects[i][3]
                     )) {
                     handleAction(LayoutConstants.buttonRects[i][4]);
                  }
               }
            }
            break;
         default:
            break;
      }
   }

    // ---- moved from BattleScreen.4.java ----
    public void drawProgressBar(Graphics g, int x, int y, int w, int total)
    {
// outer white frame
        g.setColor(16777215);
        g.fillRect(x - 1, y - 1, total + 2, 9);

// background track
        g.setColor(12952426);
        g.fillRect(x, y, total, 6);

// top bevel highlight
        g.setColor(13072133);
        g.drawLine(x, y, x + total - 1, y);
        g.setColor(8865578);
        g.drawLine(x, y + 1, x + total - 1, y + 1);
        g.setColor(16753699);
        g.drawLine(x, y + 6, x + total - 1, y + 6);

// filled part
        g.setColor(556194);
        g.drawLine(x, y + 1, x + w - 1, y + 1);
        g.setColor(5830653);
        g.fillRect(x, y + 2, w, 3);
        g.setColor(1819385);
        g.drawLine(x, y + 5, x + w - 1, y + 5);
    }

    private void drawIndicator(Graphics g, int tx, int ty, byte style, boolean movePointer)
    {
        int x = tx - GameState.getInstance().screenX;
        int y = ty - GameState.getInstance().screenY;
        byte ft = this.toTier(style);
        if (ft > -1)
        {
            if (movePointer)
            {
                if (GameState.getInstance().selectSprite.getFrameIndex() != ft)
                {
                    GameState.getInstance().selectSprite.setFrame(ft);
                }
                GameState.getInstance().selectSprite.drawFrame(g, x, y);
            }
            else
            {
                if (GameState.getInstance().focusSprite.getFrameIndex() != ft)
                {
                    GameState.getInstance().focusSprite.setFrame(ft);
                }
                GameState.getInstance().focusSprite.drawFrame(g, x, y);
            }
        }
    }

    private void drawTargetMarker()
    {
        if (BattleUnit.instance.autoFight && GameScreen2.getInstance().pointerDown)
        {
            int offset = 0;
            if (GameState.getInstance().turnPhase == 1)
            {
                offset = 0;
            }
            else if (GameState.getInstance().turnPhase == 3)
            {
                offset = 4;
            }
            if (GameState.getInstance().turnPhase == 1)
            {
                if (GameState.getInstance().npc != null)
                {
                    this.drawEntityOutline(GameState.getInstance().npc,
                            GameState.getInstance().npc.pixelX, GameState.getInstance().npc.pixelY,
                            GameState.getInstance().npc.width, GameState.getInstance().npc.height, offset);
                }
            }
            else if (GameState.getInstance().turnPhase == 3)
            {
                if (GameState.getInstance().actor != null)
                {
                    this.drawEntityOutline(GameState.getInstance().actor,
                            GameState.getInstance().actor.pixelX, GameState.getInstance().actor.pixelY,
                            GameState.getInstance().actor.width, GameState.getInstance().actor.height, offset);
                }
            }
            else if (GameState.getInstance().turnPhase == 2)
            {
                if (GameState.getInstance().actor != null)
                {
                    this.drawEntityOutline(GameState.getInstance().actor,
                            GameState.getInstance().actor.pixelX, GameState.getInstance().actor.pixelY,
                            GameState.getInstance().actor.width, GameState.getInstance().actor.height, offset);
                }
            }
            else if (GameState.getInstance().turnPhase == 5)
            {
                if (GameState.getInstance().mark != null)
                {
                    this.drawEntityOutline(GameState.getInstance().mark,
                            GameState.getInstance().mark.pixelX, GameState.getInstance().mark.pixelY,
                            GameState.getInstance().mark.width, GameState.getInstance().mark.height, offset);
                }
            }
            else if (GameState.getInstance().turnPhase == 4 && GameState.getInstance().bagIcon != null)
            {
                this.drawEntityOutline(GameState.getInstance().bagIcon,
                        GameState.getInstance().bagIcon.pixelX, GameState.getInstance().bagIcon.pixelY,
                        GameState.getInstance().bagIcon.width, GameState.getInstance().bagIcon.height, offset);
            }
        }
    }

    private void drawEntityOutline(Actor entity, int worldX, int worldY, int w, int h, int offset)
    {
        int x = worldX - GameState.getInstance().screenX;
        int y = worldY - GameState.getInstance().screenY;
        GraphicsUtil.drawRect(x - (entity.width >> 1), y - entity.height + offset,
                entity.width, entity.height + offset, 16711680);
    }

    // maps a level of 1..7+ onto frame tiers 0..3, -1 for none
    public byte toTier(byte tier)
    {
        return (byte) (tier <= 0 ? -1 : (tier <= 2 ? 0 : (tier <= 4 ? 1 : (tier <= 6 ? 2 : 3))));
    }

    public void sendChoices(byte screenId, String[] options, byte context)
    {
        SceneManager.getInstance().showLayer(context);
        MenuPanel.getInstance().open(context, screenId, options);
    }

    public void update(int dt)
    {
        try
        {
            GameMap.getInstance().update(dt);
            if (active2)
            {
                if (!GameState.getInstance().gameOver)
                {
                    handleInput();
                    if (GameScreen2.getInstance().hasPointer &&
                            GameScreen2.getInstance().pointerDown)
                    {
                        handleTouch();
                    }
                }
            }
            else
            {
                blocked = chatOpened = clearedParty = clearedCombat = false;
            }
            if (autoMode == 1)
            {
                releaseFlag();
            }
            if (GameState.getInstance().selectSprite.getFrameIndex() != -1)
            {
                GameState.getInstance().selectSprite.advanceFrame();
            }
            if (GameState.getInstance().focusSprite.getFrameIndex() != -1)
            {
                GameState.getInstance().focusSprite.advanceFrame();
            }
            if (!GameScreen2.getInstance().pointerDown)
            {
                BattleUnit.instance.autoFight = false;
            }
            if ((countdown += dt) > 1000)
            {
                countdown = 0;
                tickPulse = true;
            }
            else
            {
                tickPulse = false;
            }
            clearTargetLists();
            try
            {
                if (GameState.getInstance().nameTable != null && !GameState.getInstance().nameTable.isEmpty())
                {
                    Enumeration en = GameState.getInstance().nameTable.elements();
                    while (en.hasMoreElements())
                    {
                        Mark mark = (Mark) en.nextElement();
                        if (mark.active)
                        {
                            mark.tick();
                            mark.update(dt);
                            if (mark.removeOnExit)
                            {
                                addTarget((Actor) mark);
                            }
                        }
                    }
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
            try
            {
                if (GameState.getInstance().spriteTable != null && !GameState.getInstance().spriteTable.isEmpty())
                {
                    Enumeration en = GameState.getInstance().spriteTable.elements();
                    while (en.hasMoreElements())
                    {
                        BagIcon icon = (BagIcon) en.nextElement();
                        if (icon.active)
                        {
                            icon.tick();
                            icon.update(dt);
                            addTarget((Actor) icon);
                        }
                    }
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
            if (GameState.getInstance().sceneInfo != null)
            {
                GameState.getInstance().sceneInfo.update(dt);
            }
            if (GameState.getInstance().textTable != null)
            {
                Enumeration en = GameState.getInstance().textTable.elements();
                while (en.hasMoreElements())
                {
                    Combatant combatant = (Combatant) en.nextElement();
                    if (combatant != null)
                    {
                        combatant.update(dt);
                        combatant.tick();
                        if (ClientConfig.showAll || BattleUnit.instance.id == combatant.id)
                        {
                            addTarget((Actor) combatant);
                        }
                    }
                }
            }
            if (GameState.getInstance().stateTable != null)
            {
                Enumeration en = GameState.getInstance().stateTable.elements();
                while (en.hasMoreElements())
                {
                    Monster monster = (Monster) en.nextElement();
                    if (monster != null)
                    {
                        monster.tick();
                        monster.update(dt);
                        addTarget((Actor) monster);
                    }
                }
            }
            if (GameState.getInstance().colorTable != null && !GameState.getInstance().colorTable.isEmpty())
            {
                Enumeration en = GameState.getInstance().colorTable.elements();
                while (en.hasMoreElements())
                {
                    Npc2 npc = (Npc2) en.nextElement();
                    if (npc != null)
                    {
                        npc.tick();
                        npc.update(dt);
                    }
                }
            }
            if (GameState.getInstance().iconTable != null && !GameState.getInstance().iconTable.isEmpty())
            {
                Enumeration en = GameState.getInstance().iconTable.elements();
                while (en.hasMoreElements())
                {
                    Decoration deco = (Decoration) en.nextElement();
                    if (deco != null)
                    {
                        deco.tick();
                        deco.update(dt);
                    }
                }
            }
            if (GameState.getInstance().frameTable != null && !GameState.getInstance().frameTable.isEmpty())
            {
                Enumeration en = GameState.getInstance().frameTable.elements();
                while (en.hasMoreElements())
                {
                    Npc player = (Npc) en.nextElement();
                    if (player != null)
                    {
                        player.tick();
                        player.update(dt);
                        addTarget((Actor) player);
                    }
                }
            }
            if (randomTargetCount > 0 && GameState.getInstance().textTable != null)
            {
                // A picked target is kept until its task count reaches 0, and a target that has
                // disappeared leaves effectY set. A new pick happens every 15 s, and only
                // while active is false.
                if (effectY != 0)
                {
                    Npc target = this.findMonster(effectY);
                    if (target != null && target.remainingSteps() == 0)
                    {
                        effectY = 0;
                    }
                }
                else if (!active)
                {
                    effectX += dt;
                    if (effectX >= 15000)
                    {
                        this.pickRandomMonster();
                        effectX = 0;
                    }
                }
            }
            if (flashing && GameState.getInstance().stateTable != null)
            {
                if (flashColor != 0)
                {
                    Monster target = (Monster) GameState.getInstance().stateTable.get(new Integer(flashColor));
                    if (target != null && target.remainingSteps() == 0)
                    {
                        flashColor = 0;
                    }
                }
                else if (!active)
                {
                    flashTimer += dt;
                    if (flashTimer >= 5000)
                    {
                        this.pickRandomSkill();
                        flashTimer = 0;
                    }
                }
            }
            if (blocked)
            {
                blocked = false;
                this.logTargets(pendingRemoves, false);
                selectedIndex = selectTarget(pendingRemoves, selectedIndex + 1, -1, -1, true);
                DebugLog.getInstance().log("Sel: " + selectedIndex);
            }
            else if (chatOpened)
            {
                chatOpened = false;
                this.logTargets(pendingRemoves, false);
                selectedIndex = selectTarget(pendingRemoves, selectedIndex + 1, 1, 1, true);
                DebugLog.getInstance().log("Sel: " + selectedIndex);
            }
            else if (clearedParty)
            {
                clearedParty = false;
                this.logTargets(pendingRemoves, false);
                selectedIndex = selectTarget(pendingRemoves, selectedIndex + 1, 3, 3, true);
                DebugLog.getInstance().log("Sel: " + selectedIndex);
            }
            else if (clearedCombat)
            {
                this.logTargets(pendingAdds, true);
                selectTarget(pendingAdds, 0, -1, -1, false);
            }
            if (tickPulse)
            {
                BattleUnit.instance.checkTargetValid();
            }
            if (GameConfig.notifyEnabled)
            {
                SceneEvent.getInstance().trigger((byte) 1, dt);
            }
            if (GameConfig.logEnabled)
            {
                SceneEvent.getInstance().trigger((byte) 2, dt);
            }
            this.tickClock(dt);

            // The hint timer only runs while scrollPosition is 0, and busy is cleared only after both
            // have run out. The hint hides when 5000 ms remain, before the timer itself reaches 0.
            if (scrollPosition > 0)
            {
                // scrollPosition is a short, and the compound subtraction narrows the result without a
                // cast, so the values must stay within short range.
                scrollPosition -= dt;
                if (scrollPosition <= 0)
                {
                    scrollPosition = 0;
                }
            }
            else if (hintTimer > 0)
            {
                hintTimer -= dt;
                if (hintTimer <= 5000)
                {
                    hintVisible = false;
                }
            }
            else
            {
                busy = false;
            }
            updateSkillBars();
            popups:
            if (effectData != null)
            {
                int idx;
                for (idx = 0; idx < effectData.length && effectData[idx][2] != 0; ++idx)
                {
                    if (effectData[idx][2] > 0)
                    {
                        effectData[idx][2] += 6;
                        if (effectData[idx][2] > 5 * GameConfig.fontHeight)
                        {
                            if (idx == effectData.length - 1)
                            {
                                effectData = (int[][]) null;
                                break popups;
                            }
                            effectData[idx][2] = -1;
                        }
                    }
                }
                if (idx > 0 && idx < effectData.length && (effectData[idx - 1][2] > GameConfig.fontHeight || effectData[idx - 1][2] == -1))
                {
                    effectData[idx][2] = 1;
                }
            }
            removeExpiredBubbles();
            if (touchX > 0)
            {
                touchY -= 100;
                if (dragging)
                {
                    touchX -= 100;
                    // touchState must be non-zero while a duel runs. A value of 0 throws
                    // ArithmeticException, which the outer catch swallows, skipping the rest of
                    // the frame.
                    if (touchX % touchState == 0)
                    {
                        GameScreen2.getInstance().addMessage(
                                "\u51b3\u6597\u5269\u4f59\u65f6\u95f4" /* 决斗剩余时间 */
                                + touchX / 1000 + secondsText);
                    }
                }
                else if (touchY <= 0)
                {
                    dragging = true;
                    touchY = touchX;
                    GameScreen2.getInstance().addMessage(duelStartText);
                    GameScreen2.getInstance().addMessage(
                            "\u51b3\u6597\u5269\u4f59\u65f6\u95f4" /* 决斗剩余时间 */
                                    + (touchX / 1000 + 1) + secondsText);
                    if (GameState.getInstance().textTable != null)
                    {
                        Combatant opponent = (Combatant)
                                GameState.getInstance().textTable.get(new Integer(selectedSlot));
                        if (opponent != null)
                        {
                            opponent.attackable = true;
                            if (selectedSlot == GameState.getInstance().turnCount)
                            {
                                BattleUnit.instance.selectActor(GameState.getInstance().actor);
                            }
                        }
                    }
                }
                else if (touchY > 0 && touchY % 1000 == 0)
                {
                    GameScreen2.getInstance().addMessage(
                            touchY / 1000 +
                                    "\u79d2\u540e\u5f00\u59cb\u51b3\u6597" /* 秒后开始决斗 */);
                }
            }
            if (pendingId > 0)
            {
                // The same narrowing applies to pendingId. pendingName is cleared when it
                // runs out.
                pendingId -= dt;
                if (pendingId <= 0)
                {
                    pendingName = null;
                }
            }
            if (GameScreen2.getInstance().hasPointer)
            {
                // With a pointer present, hoverColumn is forced to -1 after four frames.
                if (hoverState < 4)
                {
                    ++hoverState;
                }
                else if (hoverColumn != -1)
                {
                    hoverColumn = -1;
                }
            }
            slideStep();
            if (GameState.startMillis / 1000L > 0L)
            {
                GameState.startMillis -= (long) dt;
                if (GameState.sharedImage == null && GameState.startMillis / 1000L > 0L)
                {
                    GameState.sharedImage = ResourceLoader.loadImage(GameState.propName + "", "prop");
                }
                if (GameState.startMillis / 1000L <= 0L)
                {
                    GameState.sharedImage = null;
                }
            }
            if (this.buttonAnimations != null)
            {
                updateRadarIcons();
            }
            if (GameState.getInstance().extraCount > 0)
            {
                GameState.getInstance().extraCount -= dt;
            }
            else
            {
                GameState.getInstance().extraCount = 0;
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    public void release()
    {
        if (this.buffTable != null)
        {
            this.buffTable.clear();
        }
        instance = null;
    }

    public void onFocus(boolean isFocused)
    {
        active2 = isFocused;
    }

    public void leaveDuel()
    {
        endDuel(false);
        effectY = 0;
        flashColor = 0;
        randomTargetCount = 0;
        flashing = false;

        if (GameScreen2.getInstance().menuLayer == null)
        {
            SceneManager.getInstance().removeLayer(7);
            if (GameScreen2.getInstance().statusLayer != null)
            {
                SceneManager.getInstance().removeLayer((int) BattleUi.getInstance().layerCode);
            }
            SceneManager.getInstance().removeLayer(4);
            SceneManager.getInstance().showLayer((byte) 6);
        }
        exitMap();
        GameMap.getInstance().reset();
        SceneManager.getInstance().reload();
        if (BattleUnit.instance.state == 5)
        {
            ResourceLoader.getInstance().release();
        }

        if (BattleUnit.instance.moveTarget == null && BattleUnit.instance.attackTarget == null)
        {
            GameState.getInstance().selectedNpc = null;
        }

        if (GameState.getInstance().saveBuffer != null)
        {
            for (byte idx = 0; idx < GameState.getInstance().saveBuffer.length; ++idx)
            {
                ((UnitStats) GameState.getInstance().events.elementAt(GameState.getInstance().saveBuffer[idx]))
                        .exp = -1;
                ((UnitStats) GameState.getInstance().events.elementAt(GameState.getInstance().saveBuffer[idx]))
                        .gold = -1;
            }
        }
    }

    public void handleEvent(byte statusCode)
    {
        autoMode = 0;
        switch (statusCode)
        {
            case 1:
                if (requestDialog(statusCode, (byte) 1))
                {
                    // tileEventCode must be a valid index into routeNames.
                    TradeScreen.getInstance().openMessage(statusCode, "\u662f\u5426\u524d\u5f80" /* 是否前往 */
                            + GameMap.getInstance().routeNames[BattleUnit.instance.tileEventCode] + "\uff1f", (byte) 2);
                }
                break;
            case 3:
                if (GameState.getInstance().actor != null)
                {
                    if (GameState.getInstance().actor.moveTarget != null)
                    {
                        dialogMode = 20;
                    }
                    else if (GameState.getInstance().actor.attackTarget != null)
                    {
                        dialogMode = 30;
                    }
                    else if (BattleUnit.instance.moveTarget != null)
                    {
                        dialogMode = 0;
                    }
                    else if (BattleUnit.instance.attackTarget != null)
                    {
                        dialogMode = 10;
                    }
                    else
                    {
                        return;
                    }
                }
                else if (BattleUnit.instance.moveTarget != null)
                {
                    dialogMode = 0;
                }
                else if (BattleUnit.instance.attackTarget != null)
                {
                    dialogMode = 10;
                }
                else
                {
                    return;
                }
                if (requestDialog(statusCode, (byte) 1))
                {
                    TradeScreen.getInstance().clearCountdown(dialogMode);
                }
                break;
            case 4:
                if (requestDialog(statusCode, (byte) 1))
                {
                    autoMode = 1;
                    TradeScreen.getInstance().openMessage(statusCode, "\u6b63\u5728\u52a0\u8f7d\u5730\u56fe..." /* 正在加载地图... */, (byte) 2);
                }
                break;
            case 6:
                if (requestDialog(statusCode, (byte) 4))
                {
                    if (GameScreen2.getInstance().statusLayer != null)
                    {
                        SceneManager.getInstance().removeLayer((int) BattleUi.getInstance().layerCode);
                    }
                    SceneManager.getInstance().removeLayer(5);
                    SceneManager.getInstance().removeLayer(8);
                    GameState.tagD = deadNotice;
                    TradeScreen.getInstance().openMessage(statusCode, deadNotice, (byte) 2);
                }
                break;
            case 8:
                if (requestDialog(statusCode, (byte) 5))
                {
                    TradeScreen.getInstance().refreshList();
                }
                break;
            case 9:
                if (requestDialog(statusCode, (byte) 3))
                {
                    TradeScreen.getInstance().openMessage((byte) 9, " ", (byte) 9);
                    GameState.getInstance().gold = -1;
                    GameState.getInstance().experience = -1;
                    GameState.getInstance().classIndex = 0;
                    GameState.getInstance().attrTable = null;
                    GameState.getInstance().valueTable = null;
                }
                break;
            case 14:
                if (requestDialog(statusCode, (byte) 3))
                {
                    TradeScreen.getInstance().openMessage(statusCode, "\u662f\u5426\u9000\u51fa\u6e38\u620f\uff1f" /* 是否退出游戏？ */, (byte) 2);
                }
                break;
            case 17:
                if (requestDialog(statusCode, (byte) 2))
                {
                    TradeScreen.getInstance().openMessage(statusCode,
                            "\u786e\u5b9a\u53d6\u6d88\u4e2a\u4eba\u5546\u5e97\u5417\uff1f" /* 确定取消个人商店吗？ */, (byte) 2);
                }
                break;
            case -21:
                if (requestDialog(statusCode, (byte) 3))
                {
                    TradeScreen.getInstance().openMessage(statusCode, GameState.getInstance().suffix, (byte) 2);
                }
                break;
            case 18:
                if (requestDialog(statusCode, (byte) 2))
                {
                    StringBuffer sb = new StringBuffer();
                    sb.append(GameState.getInstance().caption);
                    if (GameState.getInstance().finished)
                    {
                        sb.append("\u5e0c\u671b\u6210\u4e3a\u4f60\u7684\u5f92\u5f1f" /* 希望成为你的徒弟 */);
                    }
                    else
                    {
                        sb.append("\u60f3\u8981\u6536\u4f60\u4e3a\u5f92" /* 想要收你为徒 */);
                    }
                    sb.append("\uff0c\u662f\u5426\u613f\u610f\uff1f" /* ，是否愿意？ */);
                    TradeScreen.getInstance().openMessage(statusCode, sb.toString(), (byte) 2);
                }
                break;
            default:
                break;
        }
    }

    public void showMessage(byte statusCode, String text)
    {
        autoMode = 0;
        if (requestDialog(statusCode, (byte) 1))
        {
            TradeScreen.getInstance().openMessage(statusCode, text, (byte) 2);
        }
    }

    public boolean requestDialog(byte statusCode, byte dialogLevel)
    {
        if (statusCode == 9 || statusCode == 8 || statusCode == 6)
        {
            if (GameScreen2.getInstance().statusLayer != null)
            {
                SceneManager.getInstance().removeLayer((int) BattleUi.getInstance().layerCode);
            }
            SceneManager.getInstance().removeLayer(5);
            SceneManager.getInstance().removeLayer(8);
        }
        if (GameScreen2.getInstance().tipLayer != null)
        {
            byte currentLevel = TradeScreen.getInstance().extraIndex;
            byte currentType = TradeScreen.getInstance().eventCode;
            if (TradeScreen.getInstance().eventCode == 10 && statusCode != 9)
            {
                if (dialogLevel == 2 || dialogLevel == 3 || dialogLevel == 5)
                {
                    dispatchCommand(statusCode, false);
                }
                return false;
            }
            if (dialogLevel > currentLevel)
            {
                if (currentLevel == 2 || currentLevel == 3)
                {
                    dispatchCommand(currentType, true);
                }
                TradeScreen.getInstance().extraIndex = dialogLevel;
                return true;
            }
            if (dialogLevel == 2 || dialogLevel == 3)
            {
                dispatchCommand(statusCode, false);
                return false;
            }
            if (dialogLevel == currentLevel)
            {
                TradeScreen.getInstance().extraIndex = dialogLevel;
                return true;
            }
            return false;
        }
        else
        {
            SceneManager.getInstance().showLayer((byte) 7);
            TradeScreen.getInstance().extraIndex = dialogLevel;
            return true;
        }
    }
}
