package unnamed;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Scene that keeps the entity tables in GameState in step with the per-tile grids in GameMap, and
 * paints according to autoMode. Target type codes used here are 1 for Npc, 2 for Combatant, 3 for
 * Monster, 4 for BagIcon and 5 for Mark.
 */
public class BattleScreen implements LayoutConstants, GameScene {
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
    public int selectedIndex;
    public byte autoMode;
    public byte dialogMode = -1;
    public byte[] autoSkillIds;
    public byte pageIndex = 0;
    public String pendingName = null;
    public short pendingId = 0;
    public byte pendingType;
    public boolean waiting;
    public String targetName;
    public byte targetKind;
    public byte lastStep;
    public int lastX;
    public int lastY;
    public boolean dragging;
    public int selectedSlot;
    public int touchX;
    public int touchY;
    public int touchState;
    private static BattleScreen instance;
    public boolean active = false;
    private short gaugeWidth;
    private Vector chatMessages;
    public boolean hintVisible;
    private int hintTimer;
    private boolean busy = false;
    public byte chatScrollOffset = 0;
    public byte maxLogLines = 3;
    public byte visibleRows = 5;
    private short scrollPosition;
    public byte menuIndex;
    private Animation cursorAnimation;
    private short[][] iconRects;
    public byte[][] slotData;
    private short[] slotIds;
    private String[] slotNames;
    public byte menuRow;
    public byte menuColumn;
    public short[] shortcutIds;
    public short currentShortcut;
    public short previousShortcut;
    private int[][] effectData;
    public boolean effectActive;
    public byte effectType;
    private int effectX;
    private int effectY;
    public boolean flashing;
    private int flashTimer;
    private int flashColor;
    private short[] buffIds;
    public Hashtable buffTable;
    private byte hoverRow;
    private byte hoverColumn;
    private byte hoverState;
    private static long lastTickTime;
    private byte lastDrawnWidth = 0;
    private Image numberImage;
    public byte[] rewardTypes;
    public byte[] rewardCounts;
    public byte rewardCount;
    public static Registry registry;
    private int countdown;
    private boolean clearedCombat = false;
    private boolean blocked = false;
    private boolean chatOpened = false;
    private boolean clearedParty = false;
    private boolean tickPulse = false;
    public static boolean pendingAction;
    public static boolean pendingRefresh;
    public static byte[] pendingData;
    private int mapWidthTiles = 0;
    private int mapHeightTiles = 0;
    private int tick = 0;
    public byte duelState;
    public short duelTime;
    public byte duelResult;
    public byte duelRound;
    public byte duelSide;
    public byte duelFlag;
    public byte duelMode;
    public short expGained;
    public short moneyGained;
    Animation arrowAnimation;
    Animation targetAnimation;
    Animation hitAnimation;
    Animation levelUpAnimation;
    Animation mousePointer = null;
    public boolean pointerVisible = false;
    private int pressedIndex = -1;
    private int pressedTime;
    Animation[] buttonAnimations;
    public Animation[] iconAnimations;
    public Animation selectionAnimation;
    private String touchKey = "touch";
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
    private int stickDy;
    private boolean joystickHeld;
    public Animation joystickAnimation;
    private String levelNumberKey = "playerlevelnum";
    public byte levelState = 0;
    private byte levelDigitWidth = 38;
    private byte levelDigitHeight = 33;
    private byte levelDigitGap = 34;
    int animationFrame = 0;
    private float scale;
    private Vector floatingTexts;
    private int floatOffset = 0;
    private int floatStartY = -20;
    private boolean floatVisible;
    private byte floatStep = 1;
    private byte floatSpeed = 2;
    private byte floatPhase;
    private int[] nameColors = {6494722, 16777215, 16763066, 16753705};
    public Vector[] messageQueues;
    private byte hours = 0;
    private byte minutes = 0;
    private byte seconds = 0;
    private short millisAccumulator = 0;
    private static Vector pendingAdds;
    private static Vector pendingRemoves;
    public static int frameCount;

    static {
        Static.regClass(31);
        initStatics();
    }

    public BattleScreen() {
        instance = this;
    }

    /**
     * The constructor also sets instance, so the most recently constructed screen is the one
     * returned.
     */
    public static BattleScreen getInstance() {
        if (instance == null) {
            instance = new BattleScreen();
        }
        return instance;
    }

    /**
     * autoSkillIds is only allocated in init(), so this must not run before it. Values are cast to
     * byte, so 200 is stored as -56.
     */
    public void setColorRgb(int r, int g, int b) {
        autoSkillIds[0] = (byte) r;
        autoSkillIds[1] = (byte) g;
        autoSkillIds[2] = (byte) b;
    }

    public void init() {
        GameState.getInstance().uiMode = 2;
        // One third of GameConfig.hitPoints; 240 gives 80.
        gaugeWidth = (short) (GameConfig.hitPoints / 3);
        // Only 2 to 6 lines are accepted from the settings; any other value, 0 or 7 included,
        // gives 4.
        if (Settings.chatLines >= 2 && Settings.chatLines <= 6) {
            maxLogLines = Settings.chatLines;
        } else {
            maxLogLines = 4;
        }
        new TextLayout();
        autoSkillIds = new byte[3];
        GameScreen2.getInstance().offsetX = 0;
        GameScreen2.getInstance().offsetY = 0;
        numberImage = ResourceLoader.loadImage("num9", "ingame");
        // -1 means no cell is under the pointer.
        hoverRow = -1;
        hoverColumn = -1;
        if (GameScreen2.getInstance().pointerEnabled) {
            mousePointer = ResourceLoader.loadAnimation(3, ResourceLoader.loadAnimationData("mousepoint", "mousepoint"), "mousepoint", "mousepoint", "ingame");
        }
        loadLayout();
        autoMode = 0;
        selectedSlot = -1;
        resetState();
        floatingTexts = new Vector();
    }

    public void resetTimer() {
        hintTimer = 10000;
        busy = true;
    }

    /**
     * An entry with the same id is removed through removeCharacter first, so its target reference
     * is cleared and it is reset before the new combatant takes the key.
     */
    public void addCharacter(Combatant c) {
        if (GameState.getInstance().combatants.containsKey(new Integer(c.id))) {
            Combatant c2 = (Combatant) GameState.getInstance().combatants.get(new Integer(c.id));
            if (c2 != null) {
                removeCharacter(c2);
            }
        }
        GameState.getInstance().combatants.put(new Integer(c.id), c);
    }

    /**
     * The player is always stored. Map registration happens only for a player that is not visible,
     * is elite and is not yet registered; turn counts such players and removePlayer takes them
     * back off.
     */
    public void addPlayer(Npc p) {
        GameState.getInstance().npcs.put(new Integer(p.id), p);
        if (p.visible || !p.isElite || p.isRegistered) {
            return;
        }
        p.register();
        GameMap var = GameMap.getInstance();
        var.turn++;
        removePlayerFromMap(p);
    }

    public void addNpcEntry(Npc2 n) {
        if (GameState.getInstance().npcEntries == null) {
            GameState.getInstance().npcEntries = new Hashtable();
        }
        GameState.getInstance().npcEntries.put(new Integer(n.id), n);
    }

    public void addItemEntry(Decoration item) {
        if (GameState.getInstance().itemEntries == null) {
            GameState.getInstance().itemEntries = new Hashtable();
        }
        GameState.getInstance().itemEntries.put(new Integer(item.id), item);
    }

    public void addTileEntry(Mark tile) {
        if (GameState.getInstance().marks == null) {
            GameState.getInstance().marks = new Hashtable();
            GameMap var = GameMap.getInstance();
            // The grid is indexed [tileY][tileX], so tile coordinates must fall inside mapRows by
            // mapCols.
            var.occupancy = new byte[var.mapRows][var.mapCols];
            GameState.getInstance().markCount = 0;
        }
        GameState.getInstance().marks.put(new Integer(tile.id), tile);
        GameMap var = GameMap.getInstance();
        // 1 marks a marked tile and 2 an unmarked one; removeTileEntry writes 0 to clear the cell.
        var.occupancy[tile.tileY][tile.tileX] = (byte) (tile.marked ? 1 : 2);
    }


    /**
     * The reserved grid counts active markers per tile. An existing entry with the same kind and
     * id is taken out and its count undone first, so re-adding a marker never counts its tile
     * twice.
     */
    public void addMarkerEntry(BagIcon m) {
        if (GameState.getInstance().bagIcons == null) {
            GameMap var = GameMap.getInstance();
            var.reserved = new byte[var.mapRows][var.mapCols];
            GameState.getInstance().bagIcons = new Hashtable();
        }

        if (GameState.getInstance().bagIcons != null && !GameState.getInstance().bagIcons.isEmpty()) {
            Enumeration e = GameState.getInstance().bagIcons.elements();
            while (e.hasMoreElements()) {
                BagIcon marker = (BagIcon) e.nextElement();
                if (m.kind == marker.kind && m.id == marker.id) {
                    if (m.active) {
                        GameMap var = GameMap.getInstance();
                        var.reserved[m.tileY][m.tileX] = (byte) (var.reserved[m.tileY][m.tileX] - 1);
                    }
                    GameState.getInstance().bagIcons.remove(new Integer(marker.id));
                    break;
                }
            }
        }

        // A marker adds to its tile's count only when it is active and its slot is 0 or is not a
        // key in the monsters table.
        if ((m.slot == 0 || (GameState.getInstance().monsters != null && !GameState.getInstance().monsters.containsKey(new Integer(m.slot)))) && m.active) {
            GameMap var = GameMap.getInstance();
            var.reserved[m.tileY][m.tileX] = (byte) (var.reserved[m.tileY][m.tileX] + 1);
        }

        GameState.getInstance().bagIcons.put(new Integer(m.id), m);
    }

    public void addMonsterEntry(Monster m) {
        if (m == null) {
            return;
        }
        GameState.getInstance().monsters.put(new Integer(m.id), m);
    }


    /**
     * Matches on tileY, kind and id. The entry stays in the table; only its mark and its tile
     * count are undone, and only for the first match.
     */
    public void removeBagIcon(int id, int tileY, byte kind) {
        if (GameState.getInstance().bagIcons == null || GameState.getInstance().bagIcons == null) {
            return;
        }

        if (GameState.getInstance().bagIcons != null && !GameState.getInstance().bagIcons.isEmpty()) {
            Enumeration e = GameState.getInstance().bagIcons.elements();
            while (e.hasMoreElements()) {
                BagIcon marker = (BagIcon) e.nextElement();
                if (marker.tileY == tileY && kind == marker.kind && id == marker.id) {
                    if (GameState.getInstance().targetType == 4 && GameState.getInstance().targetId == id) {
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


    /**
     * If the active combatant is removed while the status layer is showing state -72 or -6, the
     * scene switches to 3 before the entry goes. reset() runs last, after the table and target no
     * longer refer to it.
     */
    public void removeCharacter(Combatant c) {
        if (c == null) {
            return;
        }
        if (GameState.getInstance().activeCombatant != null && GameState.getInstance().activeCombatant == c && GameScreen2.getInstance().statusLayer != null) {
            switch (BattleUi.getInstance().stateCode) {
                case -72:
                    SceneManager.getInstance().switchTo(3);
                    break;
                case -6:
                    SceneManager.getInstance().switchTo(3);
                    break;
            }
        }

        GameState.getInstance().combatants.remove(new Integer(c.id));

        if (GameState.getInstance().targetType == 2 && GameState.getInstance().targetId == c.id) {
            BattleUnit.instance.resetTarget();
        }

        c.reset();
    }

    public void removeMonsterEntry(Monster m) {
        if (m == null) {
            return;
        }
        // prepare() runs while the monster is still in the table.
        m.prepare();
        if (GameState.getInstance().targetType == 3 && GameState.getInstance().targetId == m.id) {
            BattleUnit.instance.resetTarget();
        }
        GameState.getInstance().monsters.remove(new Integer(m.id));
    }

    public void removePlayer(Npc p) {
        if (p == null) {
            return;
        }

        if (GameState.getInstance().targetType == 1 && GameState.getInstance().targetId == p.id) {
            BattleUnit.instance.resetTarget();
        }

        // turn never goes below zero. pendingPlayers is set to null once empty, so readers must
        // allow for null.
        if (p.isRegistered) {
            GameMap var = GameMap.getInstance();
            if (var.turn > 0) {
                var.turn--;
                if (GameState.getInstance().pendingPlayers.containsKey(new Integer(p.id))) {
                    GameState.getInstance().pendingPlayers.remove(new Integer(p.id));
                    if (GameState.getInstance().pendingPlayers.isEmpty()) {
                        GameState.getInstance().pendingPlayers = null;
                    }
                }
            }
        }

        GameState.getInstance().npcs.remove(new Integer(p.id));

        // Registered players have no entry in the blocked list.
        if (GameMap.getInstance().blocked == null || p.isRegistered) {
            return;
        }

        // A one-entry list is set to null without comparing its tile.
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

        // Rebuilds the array one entry shorter around index i. For example, length 4 with i = 1
        // copies entry 0, then entries 2 and 3 into slots 1 and 2.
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

    /**
     * Only the first mark matching both tileY and id is cleared. When the table becomes empty it
     * is set to null, so the next addTileEntry allocates a fresh occupancy grid and drops every
     * earlier occupancy value.
     */
    public void removeTileEntry(int id, byte tileY) {
        if (GameState.getInstance().marks == null) {
            return;
        }

        if (GameState.getInstance().marks != null && !GameState.getInstance().marks.isEmpty()) {
            Enumeration e = GameState.getInstance().marks.elements();
            while (e.hasMoreElements()) {
                Mark tile = (Mark) e.nextElement();
                if (tile.tileY == tileY && id == tile.id) {
                    if (GameState.getInstance().targetType == 5 && GameState.getInstance().targetId == id) {
                        // Leaves the status-1 view for the scene in selectedValue before the
                        // target is reset.
                        if (BattleUi.getInstance().getStatus() == 1) {
                            SceneManager.getInstance().switchTo((int) BattleUi.getInstance().selectedValue);
                        }
                        BattleUnit.instance.resetTarget();
                    }
                    GameMap var = GameMap.getInstance();
                    var.occupancy[tile.tileY][tile.tileX] = 0;
                    tile.reset();
                    GameState.getInstance().marks.remove(new Integer(tile.id));
                    break;
                }
            }
        }

        if (GameState.getInstance().marks.isEmpty()) {
            GameState.getInstance().marks = null;
        }
    }

    public void removePlayerFromMap(Npc p) {
        if (GameState.getInstance().targetType == 1 && GameState.getInstance().targetId == p.id) {
            BattleUnit.instance.resetTarget();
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

        // Same one-shorter rebuild as in removePlayer, e.g. length 3 with i = 2 keeps entries 0
        // and 1.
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

    /**
     * The layout is updated first. The channel reaches BattleUi only while the status layer is
     * showing status 42.
     */
    public void sendChatMessage(String msg, int slot, byte channel, String senderName, String receiverName, int id) {
        TextLayout.getInstance().updateSlot(msg, slot, channel, senderName, receiverName, id);

        if (GameScreen2.getInstance().statusLayer != null && BattleUi.getInstance().getStatus() == 42) {
            BattleUi.getInstance().applyCommand(channel);
        }
    }

    /**
     * Chat lines are drawn upward from staminaPoints, newest at the bottom. The clip covers the
     * previous line count plus one row, so lines from the last frame are repainted over.
     */
    private void drawMessageLog(Graphics g) {
        byte count = (byte) chatMessages.size();
        // the number of lines drawn last time bounds the area that is cleared
        lastDrawnWidth = lastDrawnWidth <= maxLogLines ? lastDrawnWidth : maxLogLines;
        g.setClip(0, GameConfig.staminaPoints - lastDrawnWidth * GameConfig.fontHeight, GameConfig.hitPoints, lastDrawnWidth * GameConfig.fontHeight + GameConfig.fontHeight);

        if (!hintVisible) {
            // The background refill is skipped while the hint is visible.
            for (byte i = 0; i < lastDrawnWidth + 1; i++) {
                GraphicsUtil.tileFill(g, (byte) 3, 0, GameConfig.staminaPoints - (i + 1) * GameConfig.fontHeight, GameConfig.hitPoints, GameConfig.fontHeight);
            }
        }

        lastDrawnWidth = 0;
        g.setColor(0);
        for (byte line = (byte) (count - 1); line >= 0; line--) {
            lastDrawnWidth++;
            ItemInfo3 txtInfo = (ItemInfo3) chatMessages.elementAt(line);
            g.setColor(txtInfo.price);
            g.drawString(txtInfo.name, 0, GameConfig.staminaPoints - lastDrawnWidth * GameConfig.fontHeight, 0);
            // The check follows the draw, so up to maxLogLines + 1 lines can be drawn.
            if (lastDrawnWidth > maxLogLines) {
                break;
            }
        }

        GameScreen2.getInstance().clearScreen();
        if (lastDrawnWidth > maxLogLines) {
            return;
        }
    }

    /**
     * Mode 0 paints only the background. Mode 1 adds the overlay and the icons on top of it.
     */
    public void paint(Graphics g) {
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

        if (!GameState.getInstance().paused) {
        }
    }
}
