package unnamed;
import java.util.Date;
import java.util.Calendar;
import java.util.Random;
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
        cinitclone();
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
        refreshClock();
        autoMode = 0;
        selectedSlot = -1;
        initUi();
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

    // ---- moved from BattleScreen.2.java ----
	private void drawBackground(Graphics g) {
		GameMap.getInstance().draw(g);
		// isLoadingMap selects which locked entity gets the indicator. Values 2 and 3 both use
		// lockedTarget, and a locked item always uses indicator type 1.
		if (GameState.getInstance().isLoaded > 0) {
			if (GameState.getInstance().isLoadingMap == 2) {
				if (GameState.getInstance().lockedTarget != null) {
					drawIndicator(g, GameState.getInstance().lockedTarget.pixelX, GameState.getInstance().lockedTarget.pixelY, GameState.getInstance().lockedTarget.indicatorType, GameState.getInstance().lockedTarget.indicatorFlag);
				}
			} else if (GameState.getInstance().isLoadingMap == 3) {
				if (GameState.getInstance().lockedTarget != null) {
					drawIndicator(g, GameState.getInstance().lockedTarget.pixelX, GameState.getInstance().lockedTarget.pixelY, GameState.getInstance().lockedTarget.indicatorType, GameState.getInstance().lockedTarget.indicatorFlag);
				}
			} else if (GameState.getInstance().isLoadingMap == 1) {
				if (GameState.getInstance().lockedNpc != null) {
					drawIndicator(g, GameState.getInstance().lockedNpc.pixelX, GameState.getInstance().lockedNpc.pixelY, GameState.getInstance().lockedNpc.indicatorType, false);
				}
			} else if (GameState.getInstance().isLoadingMap == 5) {
				if (GameState.getInstance().lockedObject != null) {
					drawIndicator(g, GameState.getInstance().lockedObject.pixelX, GameState.getInstance().lockedObject.pixelY, GameState.getInstance().lockedObject.indicatorType, false);
				}
			} else if (GameState.getInstance().isLoadingMap == 4) {
				if (GameState.getInstance().lockedItem != null) {
					drawIndicator(g, GameState.getInstance().lockedItem.pixelX, GameState.getInstance().lockedItem.pixelY, (byte) 1, false);
				}
			}
		}
		// hoverColumn -1 means no panel. Otherwise the panel points at tile column hoverRow, row
		// hoverColumn + 1, with x offset 8 to centre it on the 16-pixel tile.
		if (hoverColumn != -1) {
			Input.getInstance().drawPanelView(g, mousePointer, pressedIndex, pressedTime, (16 * hoverRow - GameState.getInstance().cameraX) + 8, (16 * (hoverColumn + 1)) - GameState.getInstance().cameraY);
		}

		// Row bound is kept in byte range, so topRow + visibleRows must not exceed 127. It is then
		// clamped to rowCount so the loop never passes the last map row.
		byte hi = (byte) (GameMap.getInstance().topRow + GameMap.getInstance().visibleRows);
		if (hi > GameMap.getInstance().rowCount) {
			hi = GameMap.getInstance().rowCount;
		}
		// 按行从上到下绘制各类对象
		for (byte ib = GameMap.getInstance().firstRow; ib < hi; ib++) {
			// Each collection has its own try/catch, so an exception in one list is printed and
			// the remaining lists and rows still draw.
			try {
				if (GameState.getInstance().combatants != null && !GameState.getInstance().combatants.isEmpty() && GameState.getInstance().combatants != null) {
					Enumeration e = GameState.getInstance().combatants.elements();
					while (e.hasMoreElements()) {
						Combatant _player = (Combatant) e.nextElement();
						// When showAllPlayers is false, only the local player's combat effect is
						// drawn. Effects are drawn first in the row so they sit beneath every
						// sprite of that row.
						if (GameMap.getInstance().isOnScreen(_player) && ((ClientConfig.showAllPlayers || (!ClientConfig.showAllPlayers && BattleUnit.player.id == _player.id))
								&& _player.tileY == ib && _player.visible && _player.lifeState < 2 && GameMap.getInstance().isAreaVisible(_player.pixelX, _player.boundWidth, _player.pixelY, _player.boundHeight)) && _player.inCombat && _player.effectSprite != null) {
							int _px = _player.pixelX - GameState.getInstance().cameraX;
							int _py = _player.pixelY - GameState.getInstance().cameraY;
							_player.effectSprite.drawSequence(g, 0, 0, 0 + _px, (int) (_py + 0));
						}
					}
				}
			} catch (Exception e2) {
				e2.printStackTrace();
			}
			try {
				if (GameState.getInstance().bagIcons != null && !GameState.getInstance().bagIcons.isEmpty()) {
					Enumeration e2 = GameState.getInstance().bagIcons.elements();
					while (e2.hasMoreElements()) {
						BagIcon _fi = (BagIcon) e2.nextElement();
						if (_fi.tileY == ib && _fi.shown && GameMap.getInstance().isOnScreen(_fi)) {
							_fi.drawIcon(g);
						}
					}
				}
			} catch (Exception e3) {
				e3.printStackTrace();
			}
			try {
				if (GameState.getInstance().otherNpcs != null && !GameState.getInstance().otherNpcs.isEmpty()) {
					Enumeration e3 = GameState.getInstance().otherNpcs.elements();
					while (e3.hasMoreElements()) {
						Npc2 _np = (Npc2) e3.nextElement();
						if (_np.tileY == ib && GameMap.getInstance().isOnScreen(_np)) {
							_np.draw(g);
						}
					}
				}
			} catch (Exception e4) {
				e4.printStackTrace();
			}

			try {
				if (GameState.getInstance().marks != null && !GameState.getInstance().marks.isEmpty()) {
					Enumeration e4 = GameState.getInstance().marks.elements();
					while (e4.hasMoreElements()) {
						Mark _m = (Mark) e4.nextElement();
						if ((_m.tileY == ib && _m.shown) && GameMap.getInstance().isOnScreen(_m)) {
							_m.draw(g);
						}
					}
				}
			} catch (Exception e5) {
				e5.printStackTrace();
			}

			try {
				if (GameState.getInstance().npcs != null && !GameState.getInstance().npcs.isEmpty()) {
					Enumeration e5 = GameState.getInstance().npcs.elements();
					while (e5.hasMoreElements()) {
						Npc _m2 = (Npc) e5.nextElement();
						// Npcs with a nonzero iconType get their visible width widened by 34
						// pixels, so the extra icon beside them is not culled early.
						if (_m2.tileY == ib && GameMap.getInstance().isAreaVisible(_m2.pixelX, _m2.iconType == 0 ? _m2.boundWidth : _m2.boundWidth + 34, _m2.pixelY, _m2.boundHeight)) {
							_m2.drawBase(g, ClientConfig.animationFrame);
							_m2.draw(g);
						}
					}
				}
			} catch (Exception e6) {
				e6.printStackTrace();
			}

			prepareMonsterLayer();
			try {
				if (GameState.getInstance().monsters != null && !GameState.getInstance().monsters.isEmpty()) {
					Enumeration e6 = GameState.getInstance().monsters.elements();
					while (e6.hasMoreElements()) {
						Monster _m3 = (Monster) e6.nextElement();
						if (_m3.tileY == ib && _m3 != null && _m3.lifeState < 2 && GameMap.getInstance().isOnScreen(_m3)) {
							_m3.drawBase(g, ClientConfig.animationFrame);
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

			GameMap.getInstance().drawLayer(g, ib);
			try {
				if (GameState.getInstance().decorations != null && !GameState.getInstance().decorations.isEmpty()) {
					Enumeration e7 = GameState.getInstance().decorations.elements();
					while (e7.hasMoreElements()) {
						Decoration _de = (Decoration) e7.nextElement();
						if (_de.tileY == ib && GameMap.getInstance().isOnScreen(_de)) {
							_de.draw(g);
						}
					}
				}
				if (GameMap.getInstance().hasUpperLayer) {
					GameMap.getInstance().drawUpperLayer(g, ib);
				}
				try {
					if (GameState.getInstance().combatants != null && !GameState.getInstance().combatants.isEmpty() && GameState.getInstance().combatants != null) {
						Enumeration e8 = GameState.getInstance().combatants.elements();
						while (e8.hasMoreElements()) {
							Combatant _player2 = (Combatant) e8.nextElement();
							// Combatants are drawn last in each row, above that row's map layers
							// and decorations. A lifeState of 2 or more hides them, as it does for
							// monsters.
							if ((ClientConfig.showAllPlayers || (!ClientConfig.showAllPlayers && BattleUnit.player.id == _player2.id)) && _player2.tileY == ib && _player2.visible && _player2.lifeState < 2 && GameMap.getInstance().isOnScreen(_player2)) {
								_player2.drawBase(g, ClientConfig.animationFrame);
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

		// computeBounds returns tile units, so every value is scaled by 16 pixels and shifted by
		// the camera.
		if (GameConfig.debugBounds) {
			int[] rect = computeBounds(7, 7, true);
			g.setColor(255);
			g.drawRect((rect[0] * 16) - GameState.getInstance().cameraX, (rect[1] * 16) - GameState.getInstance().cameraY, rect[2] * 16, rect[3] * 16);
			int[] viewport = computeBounds(14, 14, false);
			g.setColor(65280);
			g.drawRect((viewport[0] * 16) - GameState.getInstance().cameraX, ((viewport[1] * 16) - GameState.getInstance().cameraY) + 5, (viewport[2] * 16) - 10, (viewport[3] * 16) - 10);
		}

		if (GameState.getInstance().overlayEffect != null) {
			GameState.getInstance().overlayEffect.draw(g);
		}
		// The two touch frames show only when touch input is enabled and active is set, and
		// either a map is loaded, the player is in combat, or autoMode is 1.
		if (Input.getInstance().touchEnabled && ((GameState.getInstance().isLoaded > 0 || BattleUnit.player.inCombat) && active || autoMode == 1 && active)) {
			selectionAnimation.drawSequence(g, 0, 0, touchStartX, touchStartY);
			selectionAnimation.drawSequence(g, 1, 0, joystickRadius, stickX);
		}

		drawBottomBar(g);
		drawHud(g);
		if (GameState.getInstance().teamMembers != null) {
			drawPartList(g);
		}

		if (BattleUnit.player.actionState == 4 && BattleUnit.player.gaugeActive) {
			drawPowerGauge(g);
		}
		if (effectData != null) {
			drawExpPopups(g);
		}
		if (floatVisible) {
			drawBubbles(g);
		}
		drawFighting(g);

		// The minimap is right-aligned using mapWidthTiles from the previous frame, because
		// drawTerrainGrid updates it only inside drawOverlays. On the very first frame the value
		// is still 0.
		drawOverlays(g, GameConfig.screenWidth-mapWidthTiles-2, 2);

	}

	/**
	 * Draws the minimap and its text at (xX, xY). Layers go in order: terrain first, then markers
	 * and dots, with the local player's marker drawn after other combatants.
	 */
	private void drawOverlays(Graphics g, int xX, int xY) {
		// Counts overlay frames. drawMonsterMarkers uses this count for its blink.
		tick++;
		drawTerrainGrid(g, xX, xY);

		drawMonsterMarkers(g, xX, xY);
		drawMonsterDots(g, xX, xY);
		drawPlayerDots(g, xX, xY);
		drawPlayerMarkers(g, xX, xY);

		drawServerTime(g, xX, xY);

	}

	public void updateRadarIcons() {
		if (buttonAnimations != null) {
			for (int i = 0; i < 5; i++) {
				buttonAnimations[i].advanceFrame();
			}
		}
	}

	private void drawMonsterMarkers(Graphics g, int _offX, int _offY) {
		// Blink: tick % 8 is 5, 6 or 7 on three frames out of every eight, and those frames use
		// the first colour.
		if (tick % 8 > 4) {
			g.setColor(15982228);

		} else {
			g.setColor(15584346);
		}
		if (GameMap.getInstance().markerPoints != null) {
			for (byte i = 0; i < GameMap.getInstance().markerPoints.length; i++) {
				g.fillRect(_offX + GameMap.getInstance().markerPoints[i][0], _offY + GameMap.getInstance().markerPoints[i][1], 2, 2);
			}
		}
		if (GameMap.getInstance().markerTable != null) {
			Enumeration _mdii = GameMap.getInstance().markerTable.keys();
			while (_mdii.hasMoreElements()) {
				short _mdid = ((Short) _mdii.nextElement()).shortValue();
				// Element [2] of each markerTable entry indexes markerPositions and markerTypes.
				// Only types 0 to 3 are drawn, and type 3 is shifted 2 pixels left.
				short _mdiv = ((short[]) GameMap.getInstance().markerTable.get(new Short(_mdid)))[2];
				short _mdix = GameMap.getInstance().markerPositions[_mdiv][0];
				short _mdiy = GameMap.getInstance().markerPositions[_mdiv][1];
				byte _mdif = GameMap.getInstance().markerTypes[_mdiv];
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
		// The minimap uses one pixel per 16-pixel map tile. For example, a 640 by 480 pixel map
		// gives a 40 by 30 pixel minimap, and the border adds 2 pixels on each side.
		mapWidthTiles = GameState.getInstance().mapPixelWidth / 16;
		mapHeightTiles = GameState.getInstance().mapPixelHeight / 16;
		GraphicsUtil.drawBorder(offX - 2, offY - 2, mapWidthTiles + 2 + 2, mapHeightTiles + 2 + 2, new int[]{5845015, 15463901, 14976785}, false);
		GraphicsUtil.tileFill(g, (byte) 1, offX, offY, mapWidthTiles, mapHeightTiles);
		// Anchor 24 is Graphics.TOP | RIGHT, so the map name is right-aligned just below the
		// minimap border.
		TextWrapper.drawOutlinedText(g, GameMap.getInstance().mapName, GameConfig.screenWidth - 2, mapHeightTiles + 2 + 2, 16777214, 6693397, 24);
		// 不可通行的格子画成小点
		for (int ml2 = 0; ml2 < GameMap.getInstance().tiles.length; ml2++) {
			for (int ml1 = 0; ml1 < GameMap.getInstance().tiles[0].length; ml1++) {
				if (GameMap.getInstance().tiles[ml2][ml1] < 0) {
					GraphicsUtil.fillRect(offX + ml1 + 1, offY + ml2, 1, 1, 7175012);
				}
			}
		}
	}

	private void drawMonsterDots(Graphics g, int _offX, int _offY) {
		// The caller's colour is restored afterwards. Npcs with iconType 1 to 3 also get the
		// animated buttonAnimations[4] sequence.
		int omc = g.getColor();
		g.setColor(16701448);
		if (GameState.getInstance().npcs != null && !GameState.getInstance().npcs.isEmpty()) {
			Enumeration moi = GameState.getInstance().npcs.elements();
			while (moi.hasMoreElements()) {
				Npc _npc = (Npc) moi.nextElement();
				g.fillRect(_offX + _npc.tileX, _offY + _npc.tileY, 2, 2);
				if (_npc.hasIcon && _npc.iconType > 0 && _npc.iconType < 4) {
					buttonAnimations[4].drawSequence(g, _npc.iconFrame, 0, _offX + _npc.tileX, _offY + _npc.tileY);
				}
			}
		}
		g.setColor(omc);
	}

	private void drawPlayerDots(Graphics g, int _offX, int _offY) {
		g.setColor(15807279);
		if (GameState.getInstance().monsters != null && !GameState.getInstance().monsters.isEmpty()) {
			Enumeration noi = GameState.getInstance().monsters.elements();
			while (noi.hasMoreElements()) {
				Monster _npc2 = (Monster) noi.nextElement();
				if (_npc2 != null) {
					g.fillRect(_offX + _npc2.tileX, _offY + _npc2.tileY, 2, 2);
				}
			}
		}
	}

	private void drawPlayerMarkers(Graphics g, int _offX, int _offY) {
		if (GameState.getInstance().combatants != null && GameState.getInstance().combatants != null && !GameState.getInstance().combatants.isEmpty() && GameState.getInstance().combatants != null) {
			Enumeration pli = GameState.getInstance().combatants.elements();
			while (pli.hasMoreElements()) {
				Combatant _main = (Combatant) pli.nextElement();
				if (_main != null) {
					// With showAllPlayers false, every combatant takes this branch and draws only
					// the local player's marker and coordinates. The coordinates go one lineHeight
					// below the map name.
					if (_main.id == BattleUnit.player.id || !ClientConfig.showAllPlayers) {
						g.setColor(9556779);
						g.fillRect(_offX + BattleUnit.player.tileX, _offY + BattleUnit.player.tileY, 2, 2);
						byte mpx = BattleUnit.player.tileX;
						byte mpy = BattleUnit.player.tileY;
						TextWrapper.drawOutlinedText(g, new StringBuffer().append("(").append(mpx).append(",").append(mpy).append(")").toString(), GameConfig.screenWidth - 2, mapHeightTiles + 2 + 2 + GameConfig.lineHeight, 16777214, 6693397, 24);
						buttonAnimations[4].drawFrame(g, _offX + BattleUnit.player.tileX, _offY + BattleUnit.player.tileY);
					} else {
						// 队友与其他玩家用不同颜色
						boolean inTeam = false;
						if (GameState.getInstance().teamMembers != null) {
							Enumeration tm = GameState.getInstance().teamMembers.elements();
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
		// Nothing is shown until at least one full second is counted. Example: 125000 ms gives 125
		// s, which shows as "02:05".
		if (GameState.timerMillis / 1000 > 0) {
			int _st = (int) GameState.timerMillis / 1000;
			short _sh = (short) (_st / 60);
			byte _sm = (byte) (_st % 60);
			if (_sh >= 0 && _sm >= 0 && GameState.clockIcon != null) {
				String _stnt = new StringBuffer().append(NumberUtil.padNumber(_sh, 2)).append(":").append(NumberUtil.padNumber(_sm, 2)).toString();
				int _sttn = GameConfig.font.stringWidth(_stnt);
				int _stx = GameConfig.screenWidth - 2;
				int _sty = (mapHeightTiles + 2 + 2) + (2 * GameConfig.lineHeight);
				// The clock icon is placed left of the right-aligned text with a 2-pixel gap, on
				// the third line under the minimap.
				g.drawImage(GameState.clockIcon, (GameConfig.screenWidth - 2) - _sttn - 2, _sty, 24);
				TextWrapper.drawOutlinedText(g, _stnt, GameConfig.screenWidth - 2, _sty, 15326509, 7290894, 24);
			}
		}
	}

	private void initUi() {
		// ResourceLoader.init must run before any loadSprite call below.
		ResourceLoader.init();
		iconAnimations = new Sprite[2];

		selectionAnimation = ResourceLoader.loadSprite(3, ResourceLoader.getResourceId(this.touchKey, this.touchKey), this.touchKey, this.touchKey, SceneManager.getTouchPackage());
		joystickAnimation = ResourceLoader.loadSprite(3, ResourceLoader.getResourceId(this.levelNumberKey, this.levelNumberKey), this.levelNumberKey, this.levelNumberKey, "ingame");

		for (int i = 0; i < this.iconAnimations.length; i++) {
			this.iconAnimations[i] = ResourceLoader.loadSprite(3, ResourceLoader.getResourceId("skillbar", new StringBuffer().append(i).append("skillbar").toString()), "skillbar", "skillbar", SceneManager.getSkillbarPackage());
		}

		this.iconAnimations[0].setFrame(1);
		this.iconAnimations[1].setFrame(2);
		arrowAnimation = ResourceLoader.loadSprite(3, ResourceLoader.getResourceId("role", "role"), "role", "role", "ui");
		hitAnimation = ResourceLoader.loadSprite(3, ResourceLoader.getResourceId("team", "team"), "team", "team", "ui");
		targetAnimation = ResourceLoader.loadSprite(3, ResourceLoader.getResourceId("newmail", "newmail"), "newmail", "newmail", "ui");

		levelUpAnimation = ResourceLoader.loadSprite(3, ResourceLoader.getResourceId("monsterhead", "monsterhead"), "monsterhead", "monsterhead", "ui");

		// Radar icons load only once, and each starts at frame 6 + i. updateRadarIcons relies on
		// exactly five entries.
		if (buttonAnimations == null) {
			buttonAnimations = new Sprite[5];
			for (int i = 0; i < buttonAnimations.length; i++) {
				buttonAnimations[i] = ResourceLoader.loadSprite(3, ResourceLoader.getResourceId("radaricon", new StringBuffer().append(i).append("").toString()), "radaricon", "radaricon", "ingame");
			}
			for (int i = 0; i < 5; i++) {
				buttonAnimations[i].setFrame(6 + i);
			}
		}

		this.duelSide = 22;
		this.duelFlag = 23;
		this.duelMode = 1;
		this.duelState = GameConfig.softKeyHeight;
		this.duelRound = 0;
		this.duelTime = 21;
		this.moneyGained = 202;
		// Centres a row of duelSide + duelRound cells at 9 pixels each, then shifts it by 11. Example:
		// 22 cells are 198 pixels wide, so a 240-pixel screen gives (42 >> 1) + 11 = 32.
		this.expGained = (short) (((GameConfig.screenWidth - ((duelSide + this.duelRound) * 9 - this.duelRound)) >> 1) + 11);
		this.touchStartX = 26;
		this.touchEndX = this.touchStartX + 10;
		// Bottom row sits 44 pixels above the soft keys, and the touch frames 37 pixels above
		// that. Example: height 320 with softKeyHeight 20 gives 256 and 219.
		this.touchEndY = (GameConfig.screenHeight - GameConfig.softKeyHeight - 23) - 16 - 5;
		this.touchStartY = this.touchEndY - 32 - 5;
		// Right-hand controls mirror the left ones, starting 26 pixels from the right screen edge.
		this.joystickRadius = (GameConfig.screenWidth - 10) - 16;
		this.stickX = this.touchStartY;
		this.stickY = this.joystickRadius - 10;
		this.stickDx = this.touchEndY;
		this.joystickX = this.touchEndX + 32 + 5;
		this.joystickY = this.stickY - 32 - 5;

		this.duelResult = -17;

	}

	private void updateSkillBars() {
		// Stays a no-op until initUi has created both skill bar sprites.
		if (this.iconAnimations != null) {
			this.iconAnimations[0].advanceFrame();
			this.iconAnimations[1].advanceFrame();
		}
	}

    // ---- moved from BattleScreen.7.java ----
	/**
	 * Moves the bar 8 pixels per frame and clamps it to the range 0 to duelSide + MENU_HEIGHT + 5, so
	 * the bar cannot overshoot either end.
	 */
	private void slideStep() {
		if (joystickHeld) {
			stickDy += 0x8;
			if (stickDy >= duelSide + UiMetrics.MENU_HEIGHT + 0x5) {
				stickDy = duelSide + UiMetrics.MENU_HEIGHT + 0x5;
			}
		} else {
			stickDy -= 0x8;
			if (stickDy <= 0x0) {
				stickDy = 0x0;
			}
		}
	}

	private void drawFighting(Graphics graphics) {
		if (busy && chatScrollOffset < 0x2) {
			TextLayout.getInstance().paint(graphics);
			lastDrawnWidth = TextLayout.getInstance().drawnRows;
		} else if (busy && chatScrollOffset == 0x2) {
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
		for (int i = 0x0; i < effectData.length; i++) {
			if (effectData[i][0x2] > 0x0) {
				// Kind 0 is drawn as experience and any other kind as money, each in its own
				// colours.
				if (effectData[i][0x1] == 0x0) {
					TextWrapper.drawOutlinedText(graphics, new StringBuffer().append("经验").append(effectData[i][0x0]).toString(), textX, textY - effectData[i][0x2], 0xFFF000, 0xE8CFFB, anchor);
				} else {
					TextWrapper.drawOutlinedText(graphics, new StringBuffer().append("金钱").append(effectData[i][0x0]).toString(), textX, textY - effectData[i][0x2], 0xFF8A00, 0xEDEDD5, anchor);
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
			floatingTexts.addElement(new FloatingText((byte) 0x5, (byte) 0xD, text, floatOffset, floatStartY));
			floatVisible = true;
		}
	}

	private void drawBubbles(Graphics graphics) {
		int offsetX = 0x0;
		int offsetY = 0x0;
		int centerY = BattleUnit.instance.posY - GameState.getInstance().cameraY + 0xC;
		byte side = bubbleSide(BattleUnit.instance.facing);
		if (side == floatSpeed) {
			offsetX = BattleUnit.instance.posX - GameState.getInstance().cameraX + 0x14;
			offsetY = 0x14;
		} else if (side == floatStep) {
			offsetX = BattleUnit.instance.posX - GameState.getInstance().cameraX - 0x14;
			offsetY = 0x18;
		}
		for (int i = 0x0; i < floatingTexts.size(); i++) {
			FloatingText bubble = (FloatingText) floatingTexts.elementAt(i);
			bubble.draw(graphics, offsetX - bubble.sequence, centerY, offsetY);
		}
	}

	/**
	 * Facing 4 puts the bubble on the left. Every other facing, including 3, puts it on the right.
	 */
	private byte bubbleSide(byte side) {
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
			// The index only advances for a live bubble, because removeElementAt shifts the next
			// element into the current index.
			while (index < floatingTexts.size()) {
				boolean alive = ((FloatingText) floatingTexts.elementAt(index)).update();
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
		if (chatScrollOffset == 0x2) {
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
				selectedIndex = 0x0;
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
		// The chance is effectType × 10 percent, so 3 gives 30%. With a count of 0 the test
		// is never true, so the modulo below never divides by zero.
		if (Math.abs(random.nextInt()) % 0x64 < effectType * 0xa) {
			// This picks the target-th NPC that has text and an idle bubble timer. If fewer NPCs
			// qualify, none is picked this time.
			byte target = (byte) (Math.abs(random.nextInt()) % effectType);
			byte index = 0x0;
			if (GameState.getInstance().npcs != null && !GameState.getInstance().npcs.isEmpty()) {
				Enumeration enumeration = GameState.getInstance().npcs.elements();
				while (enumeration.hasMoreElements()) {
					Npc npc = (Npc) enumeration.nextElement();
					if (npc.textLines != null && npc.bubbleTimer == 0x0) {
						if (index >= target) {
							npc.bubbleTimer = 0x1;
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
					flashColor = monster.id;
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
		if (selectedIndex != sessionId) {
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
		if (buffTable == null) {
			buffTable = new Hashtable(0x1);
		}
		if (!getInstance().buffTable.containsKey(new Short(id))) {
			Image image = ResourceLoader.loadImage(new StringBuffer().append(id).append("").toString(), "states");
			// A failed load is not cached, so the next call tries to load the image again.
			if (image != null) {
				getInstance().buffTable.put(new Short(id), image);
			}
		}
	}

	public void unloadStatusImage(short id) {
		if (buffTable == null) {
			buffTable = new Hashtable(0x1);
		}
		if (buffTable != null && getInstance().buffTable.containsKey(new Short(id))) {
			ResourceLoader.loadImage(new StringBuffer().append(id).append("").toString(), "states");
			Object placeholder = null;
			getInstance().buffTable.remove(new Short(id));
		}
	}

	public Image getStatusImage(short id) {
		Image image = null;
		if (getInstance().buffTable.containsKey(new Short(id))) {
			image = (Image) getInstance().buffTable.get(new Short(id));
		}
		return image;
	}

	public void addStatus(short status) {
		// The status is mapped through levelSizes before it is stored. Duplicates are checked on
		// the mapped value, so two statuses that map alike show once.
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
			loadStatusImage(mapped);
		}
	}

	public void removeStatus(short status) {
		short mapped = LayoutConstants.levelSizes[status];
		if (buffIds == null) {
			return;
		}
		// Removing the last entry sets the array to null rather than to an empty array. addStatus
		// relies on that null to start a new list.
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
					// For example, removing index 1 from a length-4 array copies element 0, then
					// elements 2 and 3 into positions 1 and 2.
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

    // ---- moved from BattleScreen.8.java ----
    public void setPlayerState(int pid, int val, int max) {
        // Only the first entry, in entryOrder, whose hp equals pid is updated. A max of -1 keeps
        // the stored maxExp, and a stored maxExp of -1 leaves exp without an upper bound.
        for (byte i = 0; i < GameState.getInstance().entryOrder.length; ++i) {
            byte j = GameState.getInstance().entryOrder[i];
            UnitStats pe = (UnitStats) GameState.getInstance().entries.elementAt(j);
            if (pe.hp != pid) {
                continue;
            }
            // A value of zero flags the entry as dirty, which drawNameText shows in red.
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

    /**
     * Same matching and clamping as setPlayerState, applied to gold, with score as the bound.
     */
    public void setPlayerRange(int pid, int minV, int maxV) {
        for (byte i = 0; i < GameState.getInstance().entryOrder.length; ++i) {
            byte j = GameState.getInstance().entryOrder[i];
            UnitStats pe = (UnitStats) GameState.getInstance().entries.elementAt(j);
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

    /**
     * Status 0 is added when any record's ratio is 20 percent or less, using integer division: 15
     * * 100 / 100 = 15 adds it. It is removed only when no record qualifies. A buyPrice of zero
     * throws ArithmeticException.
     */
    public void updateMonsterAlert() {
        for (Enumeration items = GameState.getInstance().items.elements(); items.hasMoreElements();) {
            SaveRecord r = (SaveRecord) items.nextElement();
            if (r.needLevel * 100 / r.buyPrice <= 20) {
                addStatus((short) 0);
                return;
            }
        }
        removeStatus((short) 0);
    }

    public void chooseAutoSkill() {
        // Nothing is chosen unless autoMode is 0. With battleState 5 and no visible helper, no
        // call is made.
        if (this.autoMode == 0) {
            if (GameState.getInstance().activeTargetId < 0) {
                if (!BattleUnit.instance.frozen) {
                    setColorRgb(this.autoSkillIds[0], 100, 3);
                } else {
                    setColorRgb(this.autoSkillIds[0], 1, 3);
                }
            } else if (GameState.getInstance().battleState == 1) {
                if (GameState.getInstance().leader.canDraw) {
                    if (GameState.getInstance().leader.busy && GameState.getInstance().leader.visible) {
                        if (!GameState.getInstance().leader.isMoving) {
                            setColorRgb(0, 17, 2);
                        } else {
                            setColorRgb(0, 7, 2);
                        }
                    } else {
                        setColorRgb(0, 100, 2);
                    }
                } else {
                    setColorRgb(0, 7, 2);
                }
            } else if (GameState.getInstance().battleState == 4) {
                if (GameState.getInstance().partner.taskStage) {
                    setColorRgb(0, 14, 2);
                } else {
                    setColorRgb(0, 100, 2);
                }
            } else if (GameState.getInstance().battleState == 5) {
                if (GameState.getInstance().helper.visible) {
                    if (GameState.getInstance().helper.taskStage == 0) {
                        setColorRgb(0, 4, 2);
                    } else {
                        setColorRgb(0, 14, 2);
                    }
                }
            } else if (!GameState.getInstance().opponent.engaged) {
                if (GameState.getInstance().battleState == 3) {
                    setColorRgb(0, 100, 2);
                } else if (GameState.getInstance().opponent.x == BattleUnit.instance.x) {
                    setColorRgb(0, 4, 2);
                } else {
                    setColorRgb(0, 100, 2);
                }
            } else if (BattleUnit.instance.energy > 0 && BattleUnit.instance.charged) {
                setColorRgb(0, 100, 2);
            } else if (GameState.getInstance().opponent.moveKind == 5) {
                setColorRgb(0, 100, 2);
            } else {
                setColorRgb(0, 5, 2);
            }
        }
    }

    public void markCombatantStatus(Combatant combatant) {
        // Every combatant starts at hudState 2. The own unit then overrides it with 1 and its mark
        // fields.
        combatant.hudState = 2;
        if (combatant.id == BattleUnit.instance.id) {
            // The conceal image is loaded once, on first use, and kept in GameState.
            if (GameState.getInstance().concealImage == null) {
                GameState.getInstance().concealImage = ResourceLoader.loadImage("conceal", "ingame");
            }
            combatant.hudState = 1;
            combatant.markState = 1;
            combatant.markStyle = 0;
            combatant.markOffset = 1;
        } else if (GameState.getInstance().activeTargetId == combatant.id) {
            BattleUnit.instance.resetTarget();
        }
    }

    public void clearCombatantStatus(Combatant combatant) {
        // The own unit keeps its hudState and changes only its mark fields. Every other combatant
        // goes back to hudState 0.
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
        // Cells are 9 px squares, ten numbers per row and two rows per side. The player's bars
        // count columns from the left edge, so a tap 20 px right and 12 px down gives 20/9 +
        // 12/9*10 = 2 + 10 = 12.
        byte cell = -1;
        // The slot checks come first so consumeTap runs only for bars that exist. Once slotA's
        // strip takes the tap, slotB's strip is not tested.
        if ((BattleUnit.instance.slotA != null && GameScreen2.getInstance().consumeTap(GameState.hudLeft + animationFrame, GameState.hudTop, 72, 9))
                || (BattleUnit.instance.slotB != null && GameScreen2.getInstance().consumeTap(GameState.hudLeft + animationFrame, GameState.hudTop + 9, 72, 9))) {
            int x = GameScreen2.getInstance().tapX - GameState.hudLeft - animationFrame;
            int y = GameScreen2.getInstance().tapY - GameState.hudTop;
            cell = (byte) (x / 9 + y / 9 * 10);
            if (hasItemAt(cell)) {
                this.dialogMode = cell;
            } else {
                cell = -1;
            }
        }
        if (GameState.getInstance().opponent != null
                && ((GameState.getInstance().opponent.slotA != null && GameScreen2.getInstance().consumeTap(GameState.rightHudX - 0x48, GameState.rightHudY, 0x48, 9))
                        || (GameState.getInstance().opponent.slotB != null
                                && GameScreen2.getInstance().consumeTap(GameState.rightHudX - 0x48, GameState.rightHudY + 9, 0x48, 9)))) {
            // The opponent's bars count columns leftward from their right edge. A tap 30 px left
            // of rightHudX and 3 px down gives 3 + 0 + 20 = 23. A hit here replaces any cell found
            // on the player's side.
            int x = GameState.rightHudX - GameScreen2.getInstance().tapX;
            int y = GameScreen2.getInstance().tapY - GameState.rightHudY;
            cell = (byte) (x / 9 + y / 9 * 10 + 20);
            if (hasItemAt(cell)) {
                this.dialogMode = cell;
            } else {
                // An empty cell returns -1 but leaves dialogMode at its earlier value.
                cell = -1;
            }
        }
        return cell;
    }

    public void startDuel(int id, byte oppTeam, byte waitSec, short delaySec) {
        if (GameState.getInstance().combatants != null) {
            Combatant combatant = (Combatant) GameState.getInstance().combatants.get(new Integer(id));
            if (combatant != null) {
                this.selectedSlot = id;
                this.dragging = false;
                // All three times arrive in seconds and are stored in milliseconds. A missing
                // table or an unknown id leaves the duel state untouched.
                this.touchX = delaySec * 1000;
                this.touchY = waitSec * 1000;
                this.touchState = oppTeam * 1000;
                GameScreen2.getInstance().addMessage(this.touchY / 1000 + "秒后开始决斗");
            }
        }
    }

    public void endDuel(boolean notify) {
        this.dragging = false;
        this.touchX = 0;
        if (notify) {
            GameScreen2.getInstance().addMessage("决斗结束");
        }
        if (GameState.getInstance().combatants != null) {
            // The lookup uses selectedSlot, so the id must be cleared only afterwards. If the
            // duel opponent was the active target, targeting returns to GameState's opponent.
            Combatant combatant = (Combatant) GameState.getInstance().combatants.get(new Integer(this.selectedSlot));
            if (combatant != null) {
                combatant.highlighted = false;
                if (this.selectedSlot == GameState.getInstance().activeTargetId) {
                    BattleUnit.instance.setTarget(GameState.getInstance().opponent);
                }
            }
        }
        this.selectedSlot = -1;
    }

    public void advanceAnimFrame() {
        this.floatPhase++;
        // Frames cycle 0 to 12, so there are 13 steps.
        if (this.floatPhase > 12) {
            this.floatPhase = 0;
        }
    }

    public void drawBackdrop(Graphics g, int x, int y) {
        GameState.getInstance().backdrop.drawAt(g, 0, 0, x, y);
    }

    public void drawNumber(Graphics g, int n, int x, int y) {
        StringBuffer sb = new StringBuffer(Integer.toString(n));
        int ch = -1;
        for (int i = 0; i < sb.length(); ++i) {
            // Each digit is a 5 x 8 glyph at source x = digit * 5 in the strip, drawn 7 px apart.
            // For 305, the glyphs come from 15, 0 and 25 and land at x, x + 7 and x + 14. A glyph
            // that fails to draw is skipped and the rest are still drawn.
            int v = sb.charAt(i) - 48;
            try {
                GraphicsUtil.drawRegion(GameState.getInstance().digitImage, x + i * 7, y, v * 5, 0, 5, 8, 0, 20);
            } catch (Exception e) {
            }
        }
    }

    public void drawSignedNumber(Graphics g, int n, int x, int y) {
        boolean isPositive = true;
        if (n < 0) {
            n = -n;
            isPositive = false;
        }
        StringBuffer sb = new StringBuffer(Integer.toString(n));
        int ch = -1;
        // The sign glyph sits at source x 60 for plus and 55 for minus and takes the first slot,
        // which shifts the digits right by one. For -42, the minus lands at x, 4 at x + 7 and 2 at
        // x + 14.
        if (isPositive) {
            if (GameState.getInstance().positiveDigits != null) {
                GraphicsUtil.drawRegion(GameState.getInstance().positiveDigits, x, y, 60, 0, 5, 8, 0, 20);
            }
        } else if (GameState.getInstance().negativeDigits != null) {
            GraphicsUtil.drawRegion(GameState.getInstance().negativeDigits, x, y, 55, 0, 5, 8, 0, 20);
        }
        for (int i = 0; i < sb.length(); ++i) {
            int v = sb.charAt(i) - 48;
            try {
                if (isPositive) {
                    if (GameState.getInstance().positiveDigits != null) {
                        GraphicsUtil.drawRegion(GameState.getInstance().positiveDigits, x + (i + 1) * 7, y, v * 5, 0, 5, 8, 0, 20);
                    }
                } else if (GameState.getInstance().negativeDigits != null) {
                    GraphicsUtil.drawRegion(GameState.getInstance().negativeDigits, x + (i + 1) * 7, y, v * 5, 0, 5, 8, 0, 20);
                }
            } catch (Exception e) {
            }
        }
    }

    public void drawPlainNumber(Graphics g, int n, int x, int y) {
        StringBuffer sb = new StringBuffer(Integer.toString(n));
        int ch = -1;
        for (int i = 0; i < sb.length(); ++i) {
            // Unlike drawNumber, there is no catch here, so a failing glyph stops the rest of the
            // number.
            int v = sb.charAt(i) - 48;
            GraphicsUtil.drawRegion(GameState.getInstance().plainDigits, x + i * 7, y, v * 5, 0, 5, 8, 0, 20);
        }
    }

    public void drawImageCentered(Graphics g, Image img, short x, short y, byte anchor) {
        if (img != null) {
            // Centres the image within one text line. With fontHeight 16 and an image 10 high, it
            // is drawn at y + 3.
            GraphicsUtil.drawImage(img, x, (short) (y + (GameConfig.fontHeight - img.getHeight()) / 2), anchor);
        }
    }

    public void drawPanel(Graphics g, int icon, int x, int y, int w, int h, boolean indent) {
        int pad = 0;
        short x1;
        int indentVal = 0x13;
        // Indenting moves the left edge 19 px right and narrows the panel by the same amount, so
        // the right edge stays put.
        if (indent) {
            x1 = (short) (x + indentVal);
            w -= indentVal;
        } else {
            x1 = (short) x;
        }
        g.setColor(11440201);
        g.fillRect(x1, y, w, h);
        // The bevel is drawn in order: outer top and left, inner top and left, inner bottom and
        // right, outer bottom and right. The later lines overwrite the corners.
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
            // The backdrop is drawn at the un-indented x, inside the 19 px gap.
            this.drawBackdrop(g, x1 - indentVal, y + 7);
        }
    }

    public void drawPlayerRow(Graphics g, UnitStats pe, short x, short y, byte anchor) {
        int color;
        int bg = 0;
        byte cornerFlag = 0;
        int rowWidth = 0;
        if (pe.selected) {
            bg = 1268117;
            if (!pe.alive) {
                bg = 13898001;
            }
            color = 16777215;
        } else {
            color = GameConfig.rarityColors[0];
        }
        if (GameScreen2.getInstance().statusLayer != null) {
            // When the progress bar is visible, the role labels move left by the scroll bar width
            // so they stay clear of it.
            BattleUi.getInstance().nameGap = GameScreen2.getInstance().progressVisible ? ScrollList.scrollBarWidth : 0;
            int rowY = y;
            String nick = BattleUi.getInstance().formatName(pe);
            // The role label's right edge lies 21 px short of GameConfig.hitPoints, minus nameGap.
            short nickX = (short) (GameConfig.hitPoints - GameConfig.defaultFont.stringWidth(nick) - 18 - 3);
            int nameColor;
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
                g.drawString("队员", nickX - BattleUi.getInstance().nameGap, rowY, 20);
            } else if (pe.state == 2) {
                g.drawString("助手", nickX - BattleUi.getInstance().nameGap, rowY, 20);
            } else if (pe.state == 3) {
                g.drawString("队长", nickX - BattleUi.getInstance().nameGap, rowY, 20);
            }
        } else {
            this.drawNameText(g, pe.nickname, (short) (x + this.levelDigitWidth), (short) (y + this.levelDigitHeight / 2 + 4), pe.exp, pe.maxExp, pe.dirty);
            this.hitAnimation.drawSequence(g, 0, 0, 0, y);
            this.drawItemIcon(g, pe.exp, pe.maxExp, 0, y);
            this.drawItemIconFixed(g, pe.gold, pe.score, 0, y);
            // With levelDigitHeight 33, the stage icon is drawn at y + 16 - 4 = y + 12.
            int iconY = y + (this.levelDigitHeight >> 1) - 4;
            GameState.getInstance().actionSender.drawIcon(g, pe.stage, 0, 0x13, iconY);
            if (pe.selected) {
                // Centres the attack value near x + 18, at about 4 px per digit. For 123, the
                // value starts at x + 18 - 12 + 4 = x + 10.
                int numX = x + 0x12 - Integer.toString(pe.attack).length() * 4;
                this.drawSmallNumber(g, pe.attack, numX + 4, y + this.levelDigitHeight - 9);
            }
        }
    }

    private void drawNameText(Graphics g, String text, short x, short y, int hp, int maxHp, boolean grayed) {
        int color = 0xffffff;
        if (grayed) {
            color = 0xff0000;
        }
        TextWrapper.drawOutlinedText(g, text, x, y - 16, color, 0, 20);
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
        for (byte i = 0; i < lines.length; ++i) {
            g.drawString(lines[i], x, y + i * GameConfig.fontHeight, anchor);
        }
    }

    public void drawHeader(Graphics g, String title, String whiteText, int orange, String blackText) {
        short barY = (short) (GameConfig.manaPoints - (GameConfig.fontHeight * 2 + GameConfig.itemCount + 31));
        UiRenderer.getInstance().drawBackground(13866046);
        if (title != null && !title.equals("")) {
            TextWrapper.drawOutlinedText(g, title, GameConfig.hitPoints / 2, 7, GameConfig.palette[1], GameConfig.palette[0], 17);
        }
        g.setColor(orange);
        g.drawString(whiteText, GameConfig.hitPoints / 2, GameConfig.fontHeight + GameConfig.itemCount + 8, 17);
        if (blackText != null && !blackText.equals("")) {
            // Starts the black text just after the centred white text, shifted by chatLabelWidth /
            // 2.
            short blackX = (short) ((GameConfig.hitPoints + GameConfig.defaultFont.stringWidth(whiteText) + GameConfig.chatLabelWidth) / 2);
            g.setColor(0);
            g.drawString(blackText, blackX, GameConfig.fontHeight + GameConfig.itemCount + 8, 20);
        }
    }

    public void loadSquadFromTable(Hashtable squadDefs, int id) {
        // The cached squad vectors are cleared and squadChanged is raised before the new record is
        // applied. If the table has no entry for id, rec is null.
        this.messageQueues = null;
        GameState.getInstance().squadChanged = true;
        if (BattleUi.getInstance() != null) {
            BattleUi.getInstance().saveSquad(squadDefs, id);
        }
        SaveRecord rec = (SaveRecord) squadDefs.get(new Integer(id));
        this.addItemInfo(rec);
    }

    public void loadSquad(SaveRecord rec) {
        this.messageQueues = null;
        GameState.getInstance().squadChanged = true;
        this.addItemInfo(rec);
    }

    private void appendSquadVector(Vector v) {
        this.messageQueues = this.appendVector(this.messageQueues, v);
    }

    /**
     * Each call allocates a new array one longer and copies the old one, so n appends cost O(n²)
     * copies. A null array yields a one-element array.
     */
    public Vector[] appendVector(Vector[] arr, Vector v) {
        Vector[] newArr;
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
    // This sell line prints item.slot, and only when a trade is open and slot is not -1. The line
    // near the end prints item.price only when slot is -1, so an item never gets both.
    if (TradeManager.getInstance().currentTrade != null
        && GameState.getInstance().tradePanel != null
        && item.slot != -1) {
      Vector<ItemInfo3> ls = new Vector<>(1, 1);
      ItemInfo3 ii3 = new ItemInfo3();
      ii3.price = 0;
      ii3.name = "出售价格：" + item.slot;
      ii3.quality = 1;
      ls.addElement(ii3);
      this.appendSquadVector(ls);
    }
    if (item.sealed == 1) {
      // getPanelBottom() is used as the line-width limit throughout this method. When the full
      // sealed notice is wider than that limit, it is split into two rows at the comma. Otherwise
      // it stays one row.
      if (BattleConfig.defaultFont.stringWidth("已封印，可使用装备祝福之光解除")
          > TextWrapper.getPanelBottom()) {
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
    // slotType indexes qualityNames directly, and the row's price takes the item's nameColor.
    label.append(BattleConfig.qualityNames[item.slotType]);
    label.append(")");
    ii3.name = label.toString();
    ii3.price = item.nameColor;
    ii3.quality = 1;
    ii3.quality = 1;
    ls.addElement(ii3);
    this.appendSquadVector(ls);
    if (item.animType != -1) {
      ls = new Vector<>(1, 1);
      ii3 = new ItemInfo3();
      ii3.price = 0;
      ii3.name = BattleConfig.itemCategoryNames[item.animType];
      ii3.quality = 1;
      ls.addElement(ii3);
      this.appendSquadVector(ls);
    }
    ls = new Vector<>(1, 1);
    ii3 = new ItemInfo3();
    ii3.price = 0;
    if (item.grade > 0 && item.grade <= 3) {
      // grade 1 to 3 maps to armorNames[0..2]. Other grades show no armour row, but grade > 0
      // still drives the class row below.
      ii3.name = BattleConfig.armorNames[item.grade - 1];
      ii3.quality = 0;
      ls.addElement(ii3);
      this.appendSquadVector(ls);
    }
    ls = new Vector<>(1, 1);
    ii3 = new ItemInfo3();
    if (item.equipSlot >= 10) {
      // Only equipSlot values of 10 or more map to a weapon name, using the last digit. For
      // example, 23 reads weaponNames[3].
      ii3.name = BattleConfig.weaponNames[item.equipSlot % 10];
      ii3.quality = 0;
      ls.addElement(ii3);
      this.appendSquadVector(ls);
    }
    // maxStack 1 adds no binding row. 2 is bind on equip, 3 is bind on pickup, and element == 1
    // marks the item as already bound. Any other value still appends a row, without setting its
    // name here.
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
    if (item.equipSlot >= 10 && Actor.getClassName(item.equipSlot) != null) {
      // price is 0 when the player's class may use the item and 16711680 when it may not. The
      // weapon slot is checked with isClassAllowed and the grade with isClassAllowedOther.
      if (Actor.isClassAllowed(BattleUnit.instance.classId, item.equipSlot)) {
        ii3.price = 0;
      } else {
        ii3.price = 16711680;
      }
      ii3.name = "适用职业：" + Actor.getClassName(item.equipSlot);
      ii3.quality = 0;
      vector.addElement(ii3);
      this.appendSquadVector(vector);
    }
    if (item.grade > 0 && Actor.getClassName(item.grade) != null) {
      if (Actor.isClassAllowedOther(BattleUnit.instance.classId, item.grade)) {
        ii3.price = 0;
      } else {
        ii3.price = 16711680;
      }
      ii3.name = "适用职业：" + Actor.getClassName(item.grade);
      ii3.quality = 0;
      vector.addElement(ii3);
      this.appendSquadVector(vector);
    }
    int i;
    String[] ss;
    byte b1;
    // Padding rows are added only while dataLoaded is false, and placeholderAdded records that
    // they were added.
    if (!GameState.getInstance().dataLoaded) {
      // blank padding rows
      i = AuthThread.getAccount().staminaPoints * 3 % BattleConfig.fontHeight == 0 ? 0 : 1;
      ss = new String[AuthThread.getAccount().staminaPoints * 3 / BattleConfig.fontHeight + i + 1];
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
      GameState.getInstance().placeholderAdded = true;
    }
    byte b = 0;
    if (item.payload != null) {
      // b stays 0 when payload is null, which disables every bracketed bonus below. Otherwise 1
      // selects payload indices 1 and 2 for payloads of 4 bytes or fewer, and 2 selects indices 3
      // and 4 for longer ones.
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
    // indexOfValue returns a position in extraBytes, and that position is read from statBonuses,
    // so the two arrays must run in parallel. Only the first code of a pair is tested for -1. The
    // second index is used as returned.
    byte b2 = this.indexOfValue((byte) 25, item.extraBytes);
    byte b3 = this.indexOfValue((byte) 26, item.extraBytes);
    if (b2 != -1) {
      ls = new Vector<>(1, 1);
      StringBuffer xx = new StringBuffer();
      xx.append("物理攻击：");
      xx.append(item.statBonuses[b2]);
      xx.append("-");
      xx.append(item.statBonuses[b3]);
      // A stat that may wrap puts all of its wrapped rows into one vector, so it is appended as a
      // single group. Fixed-format stats below append one row per call.
      ss = TextWrapper.wrapText(xx.toString(), TextWrapper.getPanelBottom());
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
      ss = TextWrapper.wrapText(xx.toString(), TextWrapper.getPanelBottom());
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
      // The bonus is shown only when the selected payload byte is at least 1. Index 1 is used for
      // short payloads and index 3 for long ones.
      if (b != 0 && item.payload[(b == 1) ? 1 : 3] >= 1) {
        // The bracketed value is payload byte × defence / 10, rounded half up by the +50 before
        // the integer division. For example, byte 3 and defence 120 give (3600 + 50) / 100 = 36.
        i = (item.payload[(b == 1) ? 1 : 3] * item.statBonuses[b2] * 10 + 50) / 100;
        xx.append("(");
        xx.append(i);
        xx.append(")");
      }
      ss = TextWrapper.wrapText(xx.toString(), TextWrapper.getPanelBottom());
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
      // 969327 is the price value given to every "+" bonus row, including the 套 装 and 描述 rows.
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
      // statBonuses holds milliseconds here, shown as seconds with one truncated decimal. For
      // example, 1550 becomes "1.5秒".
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
    // A durability row appears only when buyPrice is non-zero, printed as needLevel/buyPrice.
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
    // 16711680 is the same value used on the sealed rows and on a class mismatch. Here it is
    // applied when the item's level exceeds the player's level.
    ii3.price = (item.level > BattleUnit.instance.playerLevel) ? 16711680 : 0;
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
    // Codes 27 to 31 each pair with 32 to 36 as min and max. Each pair that is present yields its
    // own 法术伤害 row using the same payload byte.
    b2 = this.indexOfValue((byte) 27, item.extraBytes);
    b3 = this.indexOfValue((byte) 32, item.extraBytes);
    if (b2 != -1) {
      ls = new Vector<>(1, 1);
      StringBuffer xx = new StringBuffer();
      xx.append("法术伤害：");
      xx.append(item.statBonuses[b2]);
      xx.append("-");
      xx.append(item.statBonuses[b3]);
      if (b != 0 && item.payload[(b == 1) ? 2 : 4] >= 1) {
        // The spell bracket uses the integer mean of min and max, then the same rounding as
        // physical defence. For example, byte 2 with 40 and 61 gives mean 50, then (1000 + 50) /
        // 100 = 10.
        i = (item.payload[(b == 1) ? 2 : 4]
                * ((item.statBonuses[b2] + item.statBonuses[b3]) / 2) * 10 + 50) / 100;
        xx.append("(");
        xx.append(i);
        xx.append(")");
      }
      ss = TextWrapper.wrapText(xx.toString(), TextWrapper.getPanelBottom());
      for (byte b4 = 0; b4 < ss.length; b4++) {
        ii3 = new ItemInfo3();
        ii3.price = 0;
        ii3.name = ss[b4];
        ii3.quality = 1;
        ls.addElement(ii3);
      }
      this.appendSquadVector(ls);
    }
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
      ss = TextWrapper.wrapText(xx.toString(), TextWrapper.getPanelBottom());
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
      ss = TextWrapper.wrapText(xx.toString(), TextWrapper.getPanelBottom());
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
      ss = TextWrapper.wrapText(xx.toString(), TextWrapper.getPanelBottom());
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
      ss = TextWrapper.wrapText(xx.toString(), TextWrapper.getPanelBottom());
      for (byte b4 = 0; b4 < ss.length; b4++) {
        ii3 = new ItemInfo3();
        ii3.price = 0;
        ii3.name = ss[b4];
        ii3.quality = 1;
        ls.addElement(ii3);
      }
      this.appendSquadVector(ls);
    }
    // This is called even when payload is null. Its rows are appended one per call, after the
    // damage rows.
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
    // A note that is null or empty adds nothing. Otherwise an empty row separates it from the
    // stats, and all its wrapped rows go in one group with price 4217288.
    if (item.note != null && !item.note.equals("")) {
      ls = new Vector<>(1, 1);
      ii3 = new ItemInfo3();
      ii3.price = 0;
      ii3.name = "";
      ii3.quality = 1;
      ls.addElement(ii3);
      this.appendSquadVector(ls);
      ls = new Vector<>(1, 1);
      ss = TextWrapper.wrapText(item.note, TextWrapper.getPanelBottom());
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
        // The rarity array's length picks the layout. More than 4 entries gives 2 and exactly 4
        // gives 1. Anything else, including null, gives 0, and then no bonus is shown.
        int rarityCount = rarity == null ? 0 : (rarity.length > 4 ? 2 : (rarity.length == 4 ? 1 : 0));
        // Keys 7 to 14 take their bonus from the groupA entry and keys 15 to 18 from the groupB
        // entry. Layout 2 reads rarity indexes 2 and 5, layout 1 reads indexes 0 and 3.
        int groupA = rarityCount == 2 ? 2 : 0;
        int groupB = rarityCount == 2 ? 5 : (rarityCount == 1 ? 3 : 1);
        StringBuffer buf = null;

        byte idx;
        // Lines come out in this fixed key order, whatever the order in keys. A key listed twice
        // is shown once, with the value at its first position. values must reach every matched
        // index of keys.
        idx = indexOfValue((byte) 7, keys);
        if (idx != (byte) -1) {
            buf = new StringBuffer();
            buf.append("+");
            buf.append((int) values[idx]);
            if (rarityCount != 0 && rarity[groupA] >= (byte) 1) {
                // Rounds rarity * value / 10 to the nearest whole number. Rarity 3 on +25 gives
                // (750 + 50) / 100 = 8, shown as "+25(8)". A rarity below 1 shows no bracket at
                // all.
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

        return lines;
    }

    private Vector buildResistanceLines(byte[] rarity, byte[] keys, short[] values) {
        byte rarityCount = (byte) (rarity == null ? 0 : (rarity.length > 4 ? 2 : (rarity.length == 4 ? 1 : 0)));
        // Resistances use a single rarity entry: index 3 in layout 2 and index 1 in layout 1. The
        // 2 chosen for layout 0 is never read, because the bonus is skipped there.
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
                // Same rounding as the equipment stats. Rarity 2 on +14 gives (280 + 50) / 100 =
                // 3.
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

    /**
     * Returns the first matching index, or -1 when arr is null or holds no match.
     */
    public byte indexOfValue(byte target, byte[] arr) {
        if (arr != null) {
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
        // A missing key reads as 0, the same as a stored 0.
        return idx == (byte) -1 ? (short) 0 : values[idx];
    }

    private void refreshClock() {
        // Seeds the clock fields from the device time; tickClock advances them afterwards from
        // frame deltas.
        Date now = new Date();
        Calendar cal = Calendar.getInstance();
        cal.setTime(now);
        this.hours = (byte) cal.get(Calendar.HOUR_OF_DAY);
        this.minutes = (byte) cal.get(Calendar.MINUTE);
        this.seconds = (byte) cal.get(Calendar.SECOND);
        formatTime();
    }

    // Builds the "HH : MM : SS" text; the result is not kept.
    private void formatTime() {
        StringBuffer buf = new StringBuffer();
        String sep = " : ";
        // Pads single digits, so 7 becomes "07".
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
        // At most one second is added per call. Any surplus above 1000 ms stays in the accumulator
        // and is used up on later calls, so a long frame makes the clock catch up one second per
        // call. For example, 900 + 250 advances one second and leaves 150.
        this.millisAccumulator += (short) deltaMs;
        if (this.millisAccumulator >= 1000) {
            this.millisAccumulator -= 1000;
            this.seconds = (byte) (this.seconds + 1);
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
            // The text is rebuilt only in display mode 2, and only when a second has passed.
            if (ClientConfig.displayMode == 2) {
                formatTime();
            }
        }
    }

    /**
     * Each slot is six ints, and index 4 holds its kind: 0 empty, 1 shortcut code, 2 bound
     * inventory unit, 3 entry set by setSlot. slotData must have 26 rows, and slotIds and
     * slotNames must cover every kind-3 row.
     */
    public void loadSlots(int[][] slotData, short[] slotIds, String[] slotNames) {
        byte i;
        // Replaces all four arrays, so images and labels from an earlier load are dropped.
        GameState.state().slots = new int[26][6];
        GameState.state().slotImages = new Image[26];
        GameState.state().slotLabels = new String[26];
        GameState.state().slotIds = new short[26];
        boolean needRebuild = false;
        for (i = 0; i < 26; i = (byte) (i + 1)) {
            if (slotData[i][4] == 2) {
                if (GameState.state().inventory != null) {
                    needRebuild = true;
                } else {
                    // Without an inventory a kind-2 slot cannot be bound, so it is downgraded to
                    // empty. This also writes into the caller's slotData.
                    slotData[i][4] = 0;
                }
            } else if (slotData[i][4] == 3) {
                GameState.state().slotIds[i] = slotIds[i];
                GameState.state().slotImages[i] = ResourceLoader.loadImage(slotIds[i] + "", SceneManager.getPalette());
                GameState.state().slotLabels[i] = slotNames[i];
            }
            for (byte j = 0; j < slotData[i].length; j = (byte) (j + 1)) {
                GameState.state().slots[i][j] = slotData[i][j];
            }
        }
        // Runs after the copy, because refreshSkillSlots reads the new GameState slots.
        if (needRebuild) {
            refreshSkillSlots();
        }
        refreshItemSlots();
    }

    public void refreshSkillSlots() {
        // Resets every unit's faction first, so only units matched below end up tied to a slot.
        if (GameState.state().inventory != null) {
            for (int i = 0; i < GameState.state().inventory.size(); i++) {
                ((Unit) GameState.state().inventory.elementAt(i)).faction = -1;
            }
        }

        byte slotIdx = 0;
        while (slotIdx < 26) {
            if (GameState.state().slots[slotIdx][4] != 2) {
                slotIdx = (byte) (slotIdx + 1);
                continue;
            }

            // Binds to the first unit whose level equals slot[0] and stores that unit's inventory
            // index in [3]. If no unit matches, the slot is cleared. Two slots holding the same
            // level bind the same unit, and its faction keeps the later slot index. The inventory
            // must not be null while any slot is kind 2.
            int j = 0;
            while (true) {
                if (j < GameState.state().inventory.size()) {
                    Unit unit = (Unit) GameState.state().inventory.elementAt(j);
                    if (unit.level == GameState.state().slots[slotIdx][0]) {
                        GameState.state().slots[slotIdx][3] = j;
                        GameState.state().slots[slotIdx][4] = 2;
                        GameState.state().slots[slotIdx][1] = 0;
                        GameState.state().slots[slotIdx][2] = 0;
                        GameState.state().slotImages[slotIdx] = ResourceLoader.loadImage(unit.attack + "", SceneManager.getPalette());
                        GameState.state().slotIds[slotIdx] = unit.attack;
                        GameState.state().slotLabels[slotIdx] = unit.name;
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

    /**
     * Only kind-1 slots are refreshed. Their icon comes from the mapped action icon and the
     * alternate palette.
     */
    public void refreshItemSlots() {
        for (byte i = 0; i < 26; i = (byte) (i + 1)) {
            if (GameState.state().slots[i][4] == 1) {
                GameState.state().slotIds[i] = (short) mapSlotCode((byte) GameState.state().slots[i][0]);
                GameState.state().slotImages[i] = ResourceLoader.loadImage(mapSlotCode((byte) GameState.state().slots[i][0]) + "", SceneManager.getAltPalette());
                GameState.state().slotLabels[i] = getNameById((byte) GameState.state().slots[i][0]);
            }
        }
    }

    public void clearSlot(byte slotIndex) {
        if (GameState.state().slots[slotIndex][4] == 2) {
            int invIndex = GameState.state().slots[slotIndex][3];
            // The stored index can be out of date after the inventory changes. The unit is
            // therefore reset only if the index is in range and that unit's level still matches.
            if (invIndex < GameState.state().inventory.size() && GameState.state().slots[slotIndex][0] == ((Unit) GameState.state().inventory.elementAt(invIndex)).level) {
                ((Unit) GameState.state().inventory.elementAt(invIndex)).faction = -1;
            }
        } else if (GameState.state().slots[slotIndex][4] == 3 && (isCurrentAction(36) || isCurrentAction(38) || isCurrentAction(39))) {
            Enumeration re = GameState.state().records.elements();
            while (re.hasMoreElements()) {
                SaveRecord rec = (SaveRecord) re.nextElement();
                if (rec.targetType == slotIndex) {
                    rec.targetType = -1;
                }
            }
        }
        // Every field is zeroed whatever the kind, so a cleared slot always reads as kind 0.
        GameState.state().slots[slotIndex][4] = 0;
        GameState.state().slots[slotIndex][0] = 0;
        GameState.state().slots[slotIndex][1] = 0;
        GameState.state().slots[slotIndex][2] = 0;
        GameState.state().slots[slotIndex][3] = 0;
        GameState.state().slotImages[slotIndex] = null;
        GameState.state().slotIds[slotIndex] = 0;
        GameState.state().slotLabels[slotIndex] = null;
    }

    public void setSlot(byte slotIndex, int kindA, int kindB, int kindC, int kindD, short iconId, String label, byte prevSlot) {
        // prevSlot is cleared first, so moving an entry leaves its old slot empty. -1 means there
        // is no source slot.
        if (prevSlot != -1) {
            clearSlot(prevSlot);
        }
        // The target is cleared only when it holds a unit, or an entry of kind 3 under those
        // actions. Other kinds are simply overwritten.
        if (GameState.state().slots[slotIndex][4] == 2 || (GameState.state().slots[slotIndex][4] == 3 && (isCurrentAction(36) || isCurrentAction(38) || isCurrentAction(39)))) {
            clearSlot(slotIndex);
        }
        GameState.state().slots[slotIndex][0] = kindA;
        GameState.state().slots[slotIndex][1] = kindB;
        GameState.state().slots[slotIndex][2] = kindC;
        GameState.state().slots[slotIndex][3] = kindD;
        // An iconId of -1 keeps whatever icon and id the slot already had.
        if (iconId != -1) {
            GameState.state().slotIds[slotIndex] = iconId;
            GameState.state().slotImages[slotIndex] = ResourceLoader.loadImage(iconId + "", SceneManager.getPalette());
        }
        GameState.state().slotLabels[slotIndex] = label;
        GameState.state().slots[slotIndex][4] = 3;
    }

    public void updateSlotStats(byte slotIndex, int a, int b, int c) {
        // Ignored unless the slot holds a kind-3 entry.
        if (GameState.state().slots[slotIndex][4] == 3) {
            GameState.state().slots[slotIndex][1] = a;
            GameState.state().slots[slotIndex][2] = b;
            GameState.state().slots[slotIndex][3] = c;
        }
    }

    public void setItemSlot(byte slotIndex, int kindA, short iconId, String label, int kindC, byte prevSlot) {
        if (prevSlot != -1) {
            clearSlot(prevSlot);
        }
        clearSlot(slotIndex);
        GameState.state().slots[slotIndex][0] = kindA;
        GameState.state().slots[slotIndex][1] = 0;
        GameState.state().slots[slotIndex][2] = 0;
        // clearSlot has already zeroed [3], so a kindC of -1 leaves it at 0.
        if (kindC != -1) {
            GameState.state().slots[slotIndex][3] = kindC;
        }
        GameState.state().slotIds[slotIndex] = iconId;
        GameState.state().slotImages[slotIndex] = ResourceLoader.loadImage(iconId + "", SceneManager.getPalette());
        GameState.state().slotLabels[slotIndex] = label;
        GameState.state().slots[slotIndex][4] = 2;
    }

    public void setShortcut(byte slotIndex, byte code) {
        // Only the first shortcut found with the same code is removed. Codes therefore stay unique
        // among shortcuts as long as they were unique before.
        for (byte i = 0; i < 26; i = (byte) (i + 1)) {
            if (GameState.state().slots[i][4] == 1 && GameState.state().slots[i][0] == code) {
                clearSlot(i);
                break;
            }
        }
        clearSlot(slotIndex);
        GameState.state().slots[slotIndex][0] = code;
        GameState.state().slots[slotIndex][1] = 0;
        GameState.state().slots[slotIndex][2] = 0;
        GameState.state().slots[slotIndex][3] = 0;
        GameState.state().slotIds[slotIndex] = (short) (byte) GameState.state().slots[slotIndex][0];
        GameState.state().slotImages[slotIndex] = ResourceLoader.loadImage(mapSlotCode((byte) GameState.state().slots[slotIndex][0]) + "", SceneManager.getAltPalette());
        GameState.state().slotLabels[slotIndex] = getNameById(code);
        GameState.state().slots[slotIndex][4] = 1;
    }

    public String getDirectionLabel(byte dirCode, boolean flipped) {
        String result = "";
        // Java's % keeps the dividend's sign. A remainder of -1 gives an empty label, and other
        // negative codes give negative numbers. Remainders 9 to 12 become up, left, right and
        // down. The rest show rem + 1, so 0 gives "1", 13 gives "1" and 8 gives "9".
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
        SceneManager.getInstance().setState(4);
        SceneManager.getInstance().setScreenMode((byte) 3);
        BattleUi.getInstance().refresh();
        BattleUi.getInstance().setPending(cmd, arg);
    }

    public String getNameById(byte id) {
        // Sets menuLabels on every call, as a side effect.
        BattleUi.getInstance().menuLabels = UiStrings.menuLabelsList;
        for (int i = 0; i < UiStrings.menuActionIds.length; i++) {
            if (UiStrings.menuActionIds[i] == id) {
                return UiStrings.menuLabelsList[i];
            }
        }
        // The fallback indexes the label list by id directly, so an id not listed in menuActionIds
        // must be a valid position in it.
        return BattleUi.getInstance().menuLabels[id];
    }

    private byte mapSlotCode(byte code) {
        for (int i = 0; i < UiStrings.menuActionIds.length; i++) {
            if (UiStrings.menuActionIds[i] == code) {
                return UiStrings.menuIconIds[i];
            }
        }
        // A code without a mapping is used as its own icon id.
        return code;
    }

    public void addRecord(byte type, byte a, byte b, byte d) {
        byte c = (byte) (a + b);
        byte[] entry = new byte[]{type, a, b, d};
        // The queue is created on first use. Entries are appended in call order, and duplicates
        // are kept.
        if (GameState.state().pendingRecords == null) {
            GameState.state().pendingRecords = new Vector(1, 1);
        }
        GameState.state().pendingRecords.addElement(entry);
    }

    // ---- moved from BattleScreen.11.java ----
     /**
      * The action is stored whether or not the shop opened. executePendingAction consumes it
      * later.
      */
     public void setPendingAction(byte action, byte arg1, byte arg2, byte arg3, byte arg4) {
          if (GameState.getInstance().shopItems != null) {
               getInstance().sendCommandWithArg((byte)-11, UiStrings.shopMenuItems[0]);
               BattleUi.getInstance().showShop((Hashtable)GameState.getInstance().shopItems.get(new Integer(0)), GameState.getInstance().shopState.getSelectedIndex());
               BattleUi.getInstance().setShopMode(1, 100, 2);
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

     /**
      * Pending state is cleared even when no arguments were stored. Actions other than 2, 4 and 7
      * do nothing.
      */
     public void executePendingAction() {
          if (pendingData != null) {
               byte action = pendingData[0];
               byte arg1 = pendingData[1];
               byte arg2 = pendingData[2];
               byte arg3 = pendingData[3];
               byte arg4 = pendingData[4];
               // Scene 3 is entered first, then action 4 moves on to scene 4.
               if (action == 4) {
                    SceneManager.getInstance().goTo(3);
                    SceneManager.getInstance().goTo((byte)4);
                    ActionSender.getInstance().send((byte)0);
                    GameState.getInstance().pendingChat = null;
               } else if (action == 7) {
                    SceneManager.getInstance().goTo(3);
                    getInstance().handleEvent(arg1);
               } else if (action == 2) {
                    SceneManager.getInstance().goTo(3);
               }
          }

          pendingData = null;
          pendingAction = false;
     }

     private void clearTargetLists() {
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

     /**
      * An actor can land in both lists: the combat list checks the front box, the other list
      * checks the whole view.
      */
     private void addTarget(Actor actor) {
          if (this.clearedCombat) {
               this.insertTarget(pendingAdds, actor, true);
          }

          if (this.blocked || this.chatOpened || this.clearedParty) {
               this.insertTarget(pendingRemoves, actor, false);
          }

     }

     private void insertTarget(Vector targets, Actor actor, boolean inFront) {
          byte kind = actor.kind;
          // The player's own unit is never listed, and only kinds 1 to 5 are accepted. This also
          // means computePriority never returns its -1 default here.
          if (actor.id != BattleUnit.instance.id && (kind == 1 || kind == 3 || kind == 2 || kind == 4 || kind == 5)) {
               ItemData item = new ItemData(this);
               // count holds the squared tile distance, e.g. dx 3 and dy 4 give 25. It is only
               // compared, so the square root is never needed.
               item.count = this.distanceSquared(actor);
               item.value = actor.id;
               item.kind = actor.kind;
               item.label = actor.label;
               // level and rank carry the actor's tile position for the range test below.
               item.level = actor.posX;
               item.rank = actor.posY;
               item.locked = false;
               item.enabled = actor.enabled;
               item.visible = actor.visible;
               item.grade = this.computePriority(item);
               if (actor.id == 3487) {
               }

               if (actor.id == 1449) {
               }

               if (this.isTargetValid(item, inFront)) {
                    int size = targets.size();
                    if (size == 0) {
                         targets.addElement(item);
                    } else {
                         // keep the list ordered by priority, then by distance
                         for(int i = 0; i < size; ++i) {
                              ItemData other = (ItemData)targets.elementAt(i);
                              // Insertion goes before the first entry with a lower grade, or the
                              // same grade and a greater distance. An equal grade and equal
                              // distance places the new item after the existing one.
                              if (item.grade > other.grade || item.grade == other.grade && item.count < other.count) {
                                   targets.insertElementAt(item, i);
                                   return;
                              }

                              // The last entry is reached without an insert, so the item belongs
                              // at the end.
                              if (i == size - 1) {
                                   targets.addElement(item);
                                   return;
                              }
                         }
                    }

               }
          }
     }

     /**
      * Returns the chosen index, or -1 when nothing qualifies; an empty list also clears any
      * current target. Only entries from startIndex onward with grade at least minGrade are
      * considered.
      */
     public int selectTarget(Vector targets, int startIndex, int minGrade, int maxGrade, boolean cycle) {
          int size = targets.size();
          int selected;
          if (size == 0) {
               if (GameState.getInstance().targetIndex >= 0) {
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
                         if (i >= startIndex && item.grade >= minGrade && maxGrade == -1 || maxGrade > -1 && item.grade <= maxGrade) {
                              hasMatch = true;
                         }
                    }

                    // When nothing qualifies, the search restarts from index 0, so repeated
                    // cycling wraps around to the front.
                    if (!hasMatch) {
                         startIndex = 0;
                    }
               }

               // Without cycle, the nearest qualifying entry wins if its squared distance is below
               // 49 (under 7 tiles). The comparison is strict, so on a tie the earlier entry,
               // which has the higher priority, is kept.
               for(int i = 0; i < size; ++i) {
                    ItemData item = (ItemData)targets.elementAt(i);
                    if (i >= startIndex && item.grade >= minGrade) {
                         byte grade = item.grade;
                         int distance = item.count;
                         if (cycle) {
                              // With cycle, the first qualifying entry is taken. maxGrade of -1
                              // means no upper limit; otherwise the grade must lie between
                              // minGrade and maxGrade.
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
                         // The entry's kind selects which map its id is looked up in. If that map
                         // is null, no target is set, but the index is still returned.
                         if (chosenKind == 2 && GameState.getInstance().combatants != null) {
                              Combatant combatant = (Combatant)GameState.getInstance().combatants.get(new Integer(chosenId));
                              BattleUnit.instance.setTarget((Actor)combatant);
                         } else if (chosenKind == 3 && GameState.getInstance().monsters != null) {
                              Monster monster = (Monster)GameState.getInstance().monsters.get(new Integer(chosenId));
                              BattleUnit.instance.setTarget(monster);
                         } else if (chosenKind == 1 && GameState.getInstance().npcs != null) {
                              Npc npc = (Npc)GameState.getInstance().npcs.get(new Integer(chosenId));
                              BattleUnit.instance.setTarget(npc);
                         } else if (chosenKind == 4 && GameState.getInstance().bagIcons != null) {
                              BagIcon bagIcon = (BagIcon)GameState.getInstance().bagIcons.get(new Integer(chosenId));
                              BattleUnit.instance.setTarget(bagIcon);
                         } else if (chosenKind == 5 && GameState.getInstance().marks != null) {
                              Mark mark = (Mark)GameState.getInstance().marks.get(new Integer(chosenId));
                              BattleUnit.instance.setTarget(mark);
                         }
                    }
               }
          }

          return selected;
     }

     private int distanceSquared(Actor actor) {
          return (int)(NumberUtil.power(actor.posX - BattleUnit.instance.posX, 2) + NumberUtil.power(actor.posY - BattleUnit.instance.posY, 2));
     }

     /**
      * Kinds 4 and 5 rank 0, enabled kind 2 ranks 1, kind 1 ranks 2, and kind 3 or disabled kind 2
      * rank 3. A higher value sorts earlier.
      */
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
          // The 14 by 14 size for the non-front case is overwritten in computeBounds by the whole
          // visible area.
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
          byte posX = BattleUnit.instance.posX;
          byte posY = BattleUnit.instance.posY;
          // Layouts 1 to 4 place the front box above, below, left and right of the unit. For
          // layouts 3 and 4 width and height swap axes. Example: posX 10, posY 10, layout 1, width
          // 7 give x 7 to 14 and y 3 to 10.
          if (BattleUnit.instance.layout == 1) {
               if (inFront) {
                    bounds[0] = posX - width / 2;
                    bounds[1] = posY - height;
               } else {
                    bounds[0] = posX - width / 2;
                    bounds[1] = posY - height / 2;
               }

               bounds[2] = bounds[0] + width;
               bounds[3] = bounds[1] + height;
          } else if (BattleUnit.instance.layout == 2) {
               if (inFront) {
                    bounds[0] = posX - width / 2;
                    bounds[1] = posY;
               } else {
                    bounds[0] = posX - width / 2;
                    bounds[1] = posY - height / 2;
               }

               bounds[2] = bounds[0] + width;
               bounds[3] = bounds[1] + height;
          } else if (BattleUnit.instance.layout == 3) {
               if (inFront) {
                    bounds[0] = posX - height;
                    bounds[1] = posY - width / 2;
               } else {
                    bounds[0] = posX - height / 2;
                    bounds[1] = posY - width / 2;
               }

               bounds[2] = bounds[0] + height;
               bounds[3] = bounds[1] + width;
          } else if (BattleUnit.instance.layout == 4) {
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

          // Camera offsets are in pixels, and dividing by 16 turns them into tile indices.
          bounds[0] = Math.max(bounds[0], GameState.getInstance().cameraX / 16);
          bounds[1] = Math.max(bounds[1], GameState.getInstance().cameraY / 16);
          bounds[2] = Math.min(bounds[2], (GameState.getInstance().cameraX + GameMap.getInstance().unitWidth) / 16);
          bounds[3] = Math.min(bounds[3], (GameState.getInstance().cameraY + GameMap.getInstance().unitHeight) / 16);
          if (!inFront) {
               bounds[0] = GameState.getInstance().cameraX / 16;
               bounds[1] = GameState.getInstance().cameraY / 16;
               bounds[2] = (GameState.getInstance().cameraX + GameMap.getInstance().unitWidth) / 16;
               bounds[3] = (GameState.getInstance().cameraY + GameMap.getInstance().unitHeight) / 16;
          }

          // Converts the end coordinates into width and height; this must run after clipping.
          bounds[2] -= bounds[0];
          bounds[3] -= bounds[1];
          return bounds;
     }

     /**
      * Logs only once GameConfig is loaded.
      */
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
          pendingRefresh = false;
          pendingAdds = new Vector(1);
          pendingRemoves = new Vector(1);
          frameCount = -1;
     }

     /**
      * This nulls both target lists, so cinitclone must run before targets are added or cleared
      * again.
      */
     public static void clears() {
          instance = null;
          lastTickTime = 0L;
          registry = null;
          pendingAction = false;
          pendingRefresh = false;
          pendingData = null;
          pendingAdds = null;
          pendingRemoves = null;
          frameCount = 0;
     }

    // ---- moved from BattleScreen.3.java ----
   private void drawBottomBar(Graphics graphics) {

      int barTop;
      barTop = Layout.manaPoints - Layout.menuStart;

      drawPart(graphics, expGained, barTop + 23 + stickDy - Layout.menuCount);
      drawSkillSlots(graphics, expGained, barTop + stickDy, rewardCount);

         final int segments;
         byte filled;
         byte cellWidth;
         short rowHeight;
         short startX;
	     short drawX=0;
         int fillWidth = 0;
      //バトル画面下のバトルゲージ

      barTop = barTop - Layout.menuCount;

      Draw.drawBorder(0, Layout.manaPoints - Layout.menuStart, Layout.hitPoints - 0, Layout.menuStart, new int[]{7292680, 7292680}, true);

      segments = 10;
      // The long cast keeps segments * experience from overflowing int. With experience 450 of
      // 1000 this gives 4 filled cells, clamped to 10.
      filled = (byte) ((long) segments * BattleUnit.instance.experience / BattleUnit.instance.maxExperience);
      if (filled >= segments) {
         filled = (byte) segments;
      }
      // Ten cells with nine 3 px gaps share the width. With hitPoints 240: (240 - 27) / 10 = 21 px
      // per cell.
      cellWidth = (byte) ((Layout.hitPoints - 3 * (segments - 1) - 0) / segments);
      rowHeight = (short) (Layout.menuStart - 2);
      // This centres the row: (240 - (24 * 10 - 3)) / 2 = 1.
      startX = (short) ((Layout.hitPoints - ((cellWidth + 3) * segments - 3)) / 2 + 0);
      graphics.setColor(3547651);

      drawX = startX;
      for (int i = 0; i < segments; i++) {
         graphics.fillRect(drawX, Layout.manaPoints - rowHeight - 1, cellWidth, rowHeight);
         drawX += 3 + cellWidth;
      }

      // Fill width adds 3 px for each full cell so the bar also spans the gaps it has passed. With
      // hitPoints 240, experience 450 of 1000: 4 * 3 + 210 * 450 / 1000 = 106.
      fillWidth = (int) (filled * 3 + (long) (Layout.hitPoints - segments * 3) * BattleUnit.instance.experience / BattleUnit.instance.maxExperience);
      // At or above the maximum, no fill is drawn.
      if (BattleUnit.instance.experience >= BattleUnit.instance.maxExperience) {
         fillWidth = 0;
      }

      if (fillWidth > 0) {
         graphics.setColor(16770198);
         graphics.fillRect(startX, Layout.manaPoints - Layout.menuStart + 1, fillWidth, rowHeight);
         graphics.setColor(12156208);
         graphics.drawLine(startX, Layout.manaPoints - Layout.menuStart + 1, fillWidth - startX, Layout.manaPoints - Layout.menuStart + 1);
         graphics.setColor(16500270);
         graphics.drawLine(startX, Layout.manaPoints - Layout.menuStart + 2, fillWidth - startX, Layout.manaPoints - Layout.menuStart + 2);
      }
      graphics.setColor(7292680);
      drawX = startX;

      // The separators are painted after the fill, so the gap colour overwrites the fill and
      // splits it into cells. Drawing them first would let the fill cover the gaps.
      for (int i = 0; i < segments; i++) {
         graphics.fillRect(drawX + cellWidth, Layout.manaPoints - rowHeight - 1, 3, rowHeight);
         drawX += 3 + cellWidth;
      }

      // touch buttons
      if (Input.getInstance().hasPointer) {
         // Touch buttons are drawn only on devices with a pointer.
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
    // A negative frame falls back to rewardCount.
    if (frame < 0) {
       frame = rewardCount;
    }
    if (frame == 0) {
       iconAnimations[0].drawFrame(graphics, x + (22 + duelRound) * 8, y);
    } else {
       iconAnimations[1].drawFrame(graphics, expGained + (22 + duelRound) * 8, y);
    }
   }

 private void drawBuffIcon(Graphics graphics, int value, int width, int x, int y) {
    int len;
    int w;
    int h;
    // A value of 0 still runs but clips the icon to nothing. The debuff version skips 0.
    if (value >= 0) {
       w = 12;
       h = 25;
       // The clip starts len px down, so the icon fills up from the bottom. value 30 of 100 with h
       // 25 gives len 18, showing the lower 7 px.
       len = h - value * h / width;

       Draw.setClipRect(2 + x, 3 + len, w, h);
       arrowAnimation.drawSequence(graphics, 1, 0, x, y);
       // This resets the clip to the full Layout.hitPoints x Layout.manaPoints area so later
       // drawing is not cut off.
       graphics.setClip(0, 0, Layout.hitPoints, Layout.manaPoints);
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
       Draw.setClipRect(28 + x, 3 + len, w, h);
       arrowAnimation.drawSequence(graphics, 2, 0, x, y);
       graphics.setClip(0, 0, Layout.hitPoints, Layout.manaPoints);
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
       Draw.setClipRect(0 + x, 0 + y + len, w, h);
       hitAnimation.drawSequence(graphics, 1, 0, x, y);
       graphics.setClip(0, 0, Layout.hitPoints, Layout.manaPoints);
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
       Draw.setClipRect(24, 0 + y + len, w, h);
       hitAnimation.drawSequence(graphics, 2, 0, x, y);
       graphics.setClip(0, 0, Layout.hitPoints, Layout.manaPoints);
    }
   }
 
 //SkillSlots绘制
 public void drawSkillSlots(Graphics graphics, int x, int y, byte group) {
    int px = x;
    byte index;
    int id;

    for (index = 0; index < 8; ++index) {
       iconAnimations[0].drawSequence(graphics, 0, 0, px, y);
       px += duelSide + duelRound;
    }

    int slotXStart = x - (duelSide / 2 - 3);
    int slotY = y - 23;
    px = slotXStart;
    for (index = 0; index < 8; ++index) {
       final int alignBottom = 16;
       // Each group takes 13 consecutive ids, so group 1 with slotMap value 2 reads id 15.
       id = Input.getInstance().slotMap[index] + group * 13;

       // An exception in one slot is printed and the loop moves on to the next slot.
       try {
          if (GameState.getInstance().stateTable[id][4] == 2) {
             int posX;
             int availH;
             posX = slotXStart + index * (duelSide + duelRound) + duelMode;
             // The count image is rendered once and cached in textImages. It is only created while
             // the count is positive.
             if (GameState.getInstance().textImages[id] == null && GameState.getInstance().textValues[id] > 0) {
                GameState.getInstance().textImages[id] = ResourceLoader.renderText(GameState.getInstance().textValues[id] + "", Navigator.getNormalFont());
             }
             Draw.drawImage(GameState.getInstance().textImages[id], posX - 1, slotY + 3, 20);

             StatRecord r = (StatRecord) GameState.getInstance().items.elementAt(GameState.getInstance().stateTable[id][3]);
             // The slot's own cooldown is shown while it is at least the shared skill cooldown.
             // Otherwise the shared cooldown is shown against a 1500 ms span. So the longer of the
             // two sets the shade.
             if (r.y > 0 && r.y >= BattleUnit.instance.skillCooldown) {
                // The shade height scales to 16 px from the bottom. With 750 left of 1500 it is 8
                // px.
                availH = (r.y * alignBottom) / r.x;
                // drawRGB reads 16 px wide rows from pixels with alpha blending. It starts availH
                // above the slot bottom, so the shade shrinks downward as the cooldown ends.
                graphics.drawRGB(GameState.getInstance().pixels, 0, alignBottom, posX - 1, slotY + alignBottom - availH + 3, alignBottom, availH, true);
             } else if (BattleUnit.instance.skillCooldown > 0) {
                availH = (BattleUnit.instance.skillCooldown * alignBottom) / 1500;
                graphics.drawRGB(GameState.getInstance().pixels, 0, alignBottom, posX - 1, slotY + alignBottom - availH + 3, alignBottom, availH, true);
             }
          } else if (GameState.getInstance().stateTable[id][4] == 3) {
             int posX;
             int availH;
             posX = slotXStart + index * (duelSide + duelRound) + duelMode;
             if (GameState.getInstance().textImages[id] == null && GameState.getInstance().textValues[id] > 0) {
                GameState.getInstance().textImages[id] = ResourceLoader.renderText(GameState.getInstance().textValues[id] + "", Navigator.getNormalFont());
             }
             Draw.drawImage(GameState.getInstance().textImages[id], posX - 1, slotY + 3, 20);

             if (GameState.getInstance().stateTable[id][1] > 0 && GameState.getInstance().stateTable[id][1] >= BattleUnit.instance.itemCooldown) {
                availH = (GameState.getInstance().stateTable[id][1] * alignBottom) / GameState.getInstance().stateTable[id][2];
                graphics.drawRGB(GameState.getInstance().pixels, 0, alignBottom, posX - 1, slotY + alignBottom - availH + 3, alignBottom, availH, true);
             } else if (BattleUnit.instance.itemCooldown > 0) {
                availH = (BattleUnit.instance.itemCooldown * alignBottom) / 1500;
                graphics.drawRGB(GameState.getInstance().pixels, 0, alignBottom, posX - 1, slotY + alignBottom - availH + 3, alignBottom, availH, true);
             }

             // A zero in column 5 lays the overlay tile over this item slot.
             if (GameState.getInstance().stateTable[id][5] == 0) {
                Draw.tileFill(Input.slotOverlay, (byte) 2, posX - 1, slotY + 3 + 1, alignBottom, alignBottom);
             }
          } else if (GameState.getInstance().stateTable[id][4] == 1) {
             //技能栏处显示
             int posX;
             if (GameState.getInstance().stateTable[id][0] != 0) {
                posX = slotXStart + index * (duelSide + duelRound) + duelMode;
                if (GameState.getInstance().textImages[id] == null && GameState.getInstance().textValues[id] > 0) {
                   GameState.getInstance().textImages[id] = ResourceLoader.renderText(GameState.getInstance().textValues[id] + "", Navigator.getSmallFont());
                }
                Draw.drawImage(GameState.getInstance().textImages[id], posX - 1, slotY + 3, 20);
             }
          }
       } catch (Exception ex) {
          ex.printStackTrace();
       }

    }
    
    //标签显示
    px = slotXStart;
    for (index = 0; index < 9; ++index) {
       int px2 = px + index * (duelSide + duelRound) + duelMode;
       drawGlyphOffset(graphics, Input.getInstance().slotMap[index], px2 - 1, slotY + 2);
    }
 }

 public void drawProgressBar(Graphics graphics, int x, int y, int len, int width, int color1, int color2) {
    // x and y are the bar's centre. The track is drawn from 12 px left and 5 px up.
    x -= 12;
    y -= 5;
    graphics.setColor(14540253);
    graphics.fillRect(x, y, 25, 2);
    graphics.setColor(7816243);
    graphics.drawRect(x - 1, y - 1, 26, 3);
    if (len > 0) {
       // The fill spans up to 24 px of the 25 px track. len 50 of 100 gives 12.
       int x2 = len * 24 / width;
       graphics.setColor(color1);
       graphics.drawLine(x, y, x + x2, y);
       graphics.setColor(color2);
       graphics.drawLine(x, y + 1, x + x2, y + 1);
    }
   }
 
 public void drawOverlay(Graphics graphics) {

    // The overlay needs the map sprite for the current mode and a flag animation. Otherwise
    // nothing is drawn, including the cursor.
    if (((menuIndex == 1 && GameMap.getInstance().sprite != null)
          || (menuIndex == 2 && GameMap.getInstance().auxSprite != null))
          && cursorAnimation != null) {

       if (menuIndex == 1) {

          // Drawing at minus the scroll offset places world coordinates on screen. shortcutIds and
          // iconRects are handled the same way.
          GameMap.getInstance().sprite.drawSequence(graphics, 0, 0, -GameState.getInstance().scrollX, -GameState.getInstance().scrollY);
       } else if (menuIndex == 2) {
          GameMap.getInstance().auxSprite.drawSequence(graphics, 0, 0, -GameState.getInstance().scrollX, -GameState.getInstance().scrollY);
       }

       if (iconRects != null && (menuIndex == 1 || menuIndex == 2)) {
          //矢印、ラベル表示
          int px = shortcutIds[0] - GameState.getInstance().scrollX;
          int py = shortcutIds[1] - GameState.getInstance().scrollY;

          if (cursorAnimation != null
                && cursorAnimation.getFrameIndex() != -1) {
             cursorAnimation.drawFrame(graphics, px, py);
          }

          //技能動画表示
          if (menuRow != -1 && registry != null) {
             registry.paint(graphics);
          }

          if (menuColumn >= 0) {
             px = iconRects[menuColumn][0] - GameState.getInstance().scrollX;
             py = iconRects[menuColumn][1] - GameState.getInstance().scrollY;
             if (GameState.getInstance().iconSheet != null && ((BattleUnit) BattleUnit.instance).skillIndex >= 0) {
                GameState.getInstance().iconSheet.drawSequence(graphics, ((BattleUnit) BattleUnit.instance).skillIndex, 0, px, py);
             }
          }

       }
       // autoSkillIds must hold at least three entries.
       Input.getInstance().drawCursor(graphics, autoSkillIds[0], autoSkillIds[1], autoSkillIds[2], active);
    }
   }

 private void drawPartList(Graphics graphics) {
    final int spacing = 34;
    short x = 1;
    short y = 34;
    byte counter;
    Entry wf;

    if (GameState.getInstance().slotIndices != null) {
       for (byte i = 0; i < GameState.getInstance().slotIndices.length; i++) {
          counter = GameState.getInstance().slotIndices[i];
          wf = (Entry) GameState.getInstance().entries.elementAt(counter);
          drawPlayerRow(graphics, wf, x, y, (byte) 20);
          // The small number is skipped when facing is 1 or state is -1.
          if (wf.facing != 1 && wf.state != -1) {
             drawSmallNumber(graphics, wf.state, x, y);
          }
          // Rows are 34 px apart, starting at y 34.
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
             Draw.drawImage(icon, x, y, 20);
          }
          // x advances even for a missing image, so each icon keeps its fixed 10 px slot.
          x += 10;
       }
    }
   }

 private void drawRedBar(Graphics graphics, int current, int max, int x, int y) {
   if (current != 0) {
         int barHeight = 39;
         int w;
         // The bar grows leftward from x, up to 39 px. 50 of 100 gives 19 px. A current of 0 draws
         // nothing, not even the frame.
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
    // value is a percent. Each side is about 30 px wide. At 50: w = 50 * 30 / 100 - 1 = 14.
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
    // The dark remainder runs from just past the fill to x - 29. It is skipped at 100, and the
    // fill is skipped at 0.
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
       int _j = 0;
       int _y;
       // Layout modes 0 and -1 shift the HUD 20 px right and move the skill icon to x 39.
       if (Config.layoutMode != 0 && Config.layoutMode != -1) {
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
    
       GameState.getInstance().iconSheet.drawSequence(graphics, ((BattleUnit) BattleUnit.instance).skillIndex, 0, iconX + 2, iconY);

       drawLevelDigits(graphics, duelTime + 2 + animationFrame, levelDigitGap - 8);
       drawImageRow(graphics, 50 + animationFrame, 6);
       
       //左上显示状态
       BattleUnit.instance.drawStatusIcons(graphics, (short) (GameState.statusX + animationFrame), GameState.statusY);
       
       if (GameState.getInstance().targetIndex >= 0) {
          // rightPanelShift / 16 moves the target panel in from the right edge. A shift of 64
          // gives inset 8, so right = hitPoints - 11.
          int inset = GameState.getInstance().rightPanelShift / 16 + 4;
          int smyth = 3;
          int right = Layout.hitPoints - 3 - inset;
          int left = right - 12;
          int top = smyth + 12;
          int right2 = right - 25 - 3;
          int bottom1 = smyth + 7;
          int bottom2 = smyth + 14;
          int bottom1_2 = smyth + 17;
         
          // The cast to Monster is only reached when kind is 3. Frame 1 marks a visible monster.
          if (GameState.getInstance().target != null && GameState.getInstance().target.kind == 3 && ((Monster)GameState.getInstance().target).visible) {
                levelUpAnimation.drawSequence(graphics, 0, 1, right, smyth);
          } else {
                levelUpAnimation.drawSequence(graphics, 0, 0, right, smyth);
          }

          if (GameState.getInstance().target != null) {

            if (GameState.getInstance().targetMode == 3) {
               GameState.getInstance().target.portrait.drawSequence(graphics, 0, 0, left, top);
               drawBlueBar(graphics, GameState.getInstance().target.hp, GameState.getInstance().target.maxHp, right2, bottom2);
            } else {
               if (GameState.getInstance().target.category != 5) {
                  GameState.getInstance().iconSheet.drawSequence(graphics, ((Creature) GameState.getInstance().target).skillIndex, 0, left, top);
               } else {
                  // Category 5 portraits are 12 x 23 cells picked by frameIndex from
                  // portraitSheet.
                  Draw.drawRegion(GameState.getInstance().portraitSheet, left, top,
                        GameState.getInstance().target.frameIndex * 12, 0, 12, 23, 0, 3);
               }
               if (GameState.getInstance().target.isAlly) {
                  drawBlueBar(graphics, GameState.getInstance().target.hp, GameState.getInstance().target.maxHp, right2, bottom2);
               } else {
                  // For non-allies, hp is drawn as a 0..100 percent, not against maxHp.
                  drawDoubleBar(graphics, GameState.getInstance().target.hp, right2, bottom2);
               }
            }

             drawRedBar(graphics, GameState.getInstance().target.mp, GameState.getInstance().target.maxMp, right2, bottom1);

             drawRankIcons(graphics, right2, bottom1_2);
    
             // These are stored so the target's status icons and the dialogMode box use the same
             // anchor.
             GameState.cursorX = (short)right;
             GameState.cursorY = (short)(smyth + 25 + 2);
             GameState.getInstance().target.drawStatusIcons(graphics, GameState.cursorX, GameState.cursorY);
       }
          else if (GameState.getInstance().partner != null && GameState.getInstance().partner.active) {
             GameState.getInstance().partner.portrait.drawSequence(graphics, 0, 0, left, top);
             // Partner and companion bars are passed 1 of 1, so they always draw full.
             drawBlueBar(graphics, 1, 1, right2, bottom2);
              drawRedBar(graphics, 1, 1, right2, bottom1);
          }
          else if (GameState.getInstance().companion != null) {
              drawBlueBar(graphics, 1, 1, right2, bottom2);
              drawRedBar(graphics, 1, 1, right2, bottom1);
              GameState.getInstance().companion.portrait.drawSequence(graphics, 0, 0, left, top);
          }
          else if (GameState.getInstance().guard != null) {
             GameState.getInstance().guard.portrait.drawSequence(graphics, 0, 0, left, top);
          }
       
       }
       if (dialogMode >= 0) {
          graphics.setColor(3067381);
          if (dialogMode / 10 < 2) {
            // The tens digit is the icon row and the units digit the column, on a 9 px grid. Code
            // 13 boxes row 1, column 3, at statusX + 26.
            graphics.drawRect(GameState.statusX - 1 + (dialogMode % 10) * 9 + animationFrame, GameState.statusY - 1 + (dialogMode / 10) * 9, 9, 9);
          } else {
            // Codes of 20 and up mark the target's icons, which run leftward from cursorX. Code 21
            // puts the box at cursorX - 18 in the first row. cursorX/cursorY come from the latest
            // pass through the target panel.
            graphics.drawRect(GameState.cursorX - (dialogMode % 10) * 9 - 9 + animationFrame, GameState.cursorY - 1 + ((dialogMode  - 20) / 10) * 9, 9, 9);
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

    // Without a positive durationMax, the division below would fail, so the gauge is not drawn.
    if (BattleUnit.instance.durationMax <= 0) {
       DebugLog.getInstance().log("Error! 蓄力技能持续时间数据错误!");
       return;
    }
    x = (Layout.hitPoints - gaugeWidth) / 2;
    y = Layout.manaPoints * 9 / 14;

    // count is the elapsed part of the gauge. Width 100 with 3000 of 12000 ms left gives 75.
    count = gaugeWidth - BattleUnit.instance.durationLeft * gaugeWidth / BattleUnit.instance.durationMax;
    drawGaugeBar(graphics, x, y, count, gaugeWidth);
    // The time left is drawn as seconds and tenths. 3450 ms shows 3 and 4.
    drawNumberAligned(graphics, BattleUnit.instance.durationLeft / 1000, BattleUnit.instance.durationLeft % 1000 / 100, x, y + 9, 4);
   }
}
