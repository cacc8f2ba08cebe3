/*
 * Runs the field scene's HUD input and the map-browsing mode. updateInput handles keys and
 * handleTouch handles taps, and both branch on pendingAction: 0 is normal play, where input fires
 * slots and panels or starts tap-to-move pathfinding through requestMove, and 1 is map browsing,
 * where both feed handleAction. confirmFlag says which map is open: 1 loads an AreaMap sprite, 2
 * loads a WorldMap sprite, and 0 means none. enterMap binds the cell arrays to the matching
 * MapView arrays, so confirmFlag must be set before it runs; exitMap drops those arrays and resets
 * both flags. The selected cell lives in activeEffect and selectedId, and the static activeView
 * bubble shows its name.
 */
package app.game;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class SceneManager implements Drawable, GameScreen {
    private final String travelPrompt = "是否前往";
    public final String questionMarkText = "？";
    public final String deathPromptText = "你已死亡，是否在最近的复活点重生？";
    public final String addFriendText = "加为好友";
    public final String teamInviteLabel = "队伍邀请";
    private final String cannotMoveText = "无法移动";
    /**
     * 0 during normal play and 1 while a map is browsed; updateInput and handleTouch branch on it,
     * and any other value makes both ignore input.
     */
    public byte pendingAction;
    public byte[] cellIndices;
    public String hintText = null;
    public short hintTimer = 0;
    public boolean isBusy;
    public int anchorY;
    public int anchorX;
    /**
     * 1 while the area map is open (cells from MapView.tileGrid), 2 for the world map (cells from
     * spriteCells), and 0 after exitMap; handleAction and enterMap branch on it.
     */
    public byte confirmFlag;
    private SpriteAnimation flagView;
    /**
     * Parallel arrays set by enterMap: cellCoords[i] is the {x, y} of cell i in map space,
     * cellIds[i] its id and cellNames[i] its label; exitMap sets all three to null.
     */
    private short[][] cellCoords;
    public byte[][] routeCache;
    private short[] cellIds;
    private String[] cellNames;
    /**
     * Index of the selected cell in the cell arrays, or -1 when the cursor is over no cell.
     */
    public byte activeEffect;
    /**
     * Index of the cell whose id matched the current location when enterMap ran, or -1 if none
     * matched and index 0 was used instead.
     */
    public byte lastCell;
    /**
     * Map cursor {x, y} in the same space as cellCoords; moved by direction keys or set from a tap
     * plus the view origin.
     */
    public short[] cursorPos;
    public short selectedId;
    public boolean chatMode;
    private byte markerCol;
    private byte markerRow;
    private byte moveStep;
    /**
     * Bumped once per successful tap move; its parity picks which of the two frames per direction
     * computeDirection uses.
     */
    private static long lastFrameTime;
    public byte slotSide;
    /**
     * Static name bubble for the selected cell; set to null whenever no cell is selected or the
     * map closes.
     */
    public static MessageBubble activeView;
    /**
     * These four request flags are cleared at the start of every updateInput and set again only by
     * the input seen in that frame.
     */
    private boolean primaryEnabled = false;
    private boolean secondaryEnabled = false;
    private boolean openPanelFlag = false;
    private boolean pendingReload = false;
    public byte bottomMargin;
    public short barHeight2;
    public byte listPad;
    public byte slotGap;
    public byte slotWidth;
    public short panelX;
    /**
     * Direction frame 0 to 7 chosen by computeDirection.
     */
    private int dirFrame;
    /**
     * Centres of 32x32 touch buttons; handleTouch hit-tests each from (x - 16, y - 16).
     */
    private int chatX;
    private int chatY;
    public int chatBtnX;
    public int chatBtnY;
    private int collapseBtnX;
    private int friendBtnX;
    private int levelX;
    private int levelY;
    private int goldX;
    private int friendBtnY;
    /**
     * While true, handleTouch skips the tab button and the slot bar.
     */
    private boolean expanding;
    /**
     * Tap-to-hero slope from the last computeDirection; 999999 stands for a vertical line.
     */
    private float slope;

    /**
     * Polls keys once per frame. Within each mode the checks form one else-if chain, so only the
     * first matching key acts, and a release is checked before a press of the same key.
     */
    public void updateInput() {
        primaryEnabled = false;
        secondaryEnabled = false;
        openPanelFlag = false;
        pendingReload = false;

        // Quick move is offered only in moveMode 1 while nothing is busy or paused.
        if (GameConfig2.quickMove
                && PlayerHero.instance.moveMode == 1
                && !getInstance().isBusy && !GameConfig.isPaused) {
            primaryEnabled = true;
        }

        switch (pendingAction) {
            case 0:
                // A true result from handleKeyPress means the held keys were consumed, so no other
                // key handling runs this frame.
                if (handleKeyPress(GameScreen2.getInstance().getHeldKeys())) {
                    return;
                }
                // Key 131072 changes only the button style while held; its action fires on
                // release.
                if (GameScreen2.getInstance().isKeyReleased(131072)) {
                    GameScreen2.getInstance().rightButtonStyle = 0;
                    PlayerHero.instance.updateSkillState();
                } else if (GameScreen2.getInstance().isKeyPressed(131072)) {
                    GameScreen2.getInstance().rightButtonStyle = 1;
                } else if (GameScreen2.getInstance().isKeyReleased(65536)
                        || GameScreen2.getInstance().isKeyReleased(262144)) {
                    // An NPC state of -30 takes priority and sends both release keys to
                    // updateMapState.
                    if (getInstance().matchesNpcState(-30)) {
                        PlayerHero.instance.updateMapState();
                    } else if (GameScreen2.getInstance().isKeyReleased(65536)) {
                        // If the hero can act, a fresh order list with one pending step is built
                        // before switching screens and dispatching -30; otherwise this falls back
                        // to updateMapState.
                        if (getInstance().pendingAction == 0 && !PlayerHero.instance.moveLocked) {
                            GameState.getInstance().pendingOrders = new Vector<>(1, 1);
                            getInstance().pendingSteps = 1;
                            ScreenManager.getInstance().switchTo((byte) 4);
                            InputManager.getInstance().dispatch((byte) -30);
                        } else {
                            PlayerHero.instance.updateMapState();
                        }
                    } else if (GameScreen2.getInstance().isKeyReleased(262144)) {
                        // Key 262144 raises the secondary request only when weatherType is 0.
                        if (GameState.getInstance().weatherType == 0) {
                            secondaryEnabled = true;
                        } else {
                            PlayerHero.instance.updateMapState();
                        }
                    }
                } else if (GameScreen2.getInstance().isKeyPressed(2048)
                        || (GameScreen2.getInstance().isKeyReleased(262144) && GameState.getInstance().tickCount <= 0)) {
                    secondaryEnabled = true;
                } else if (GameScreen2.getInstance().isKeyPressed(512)) {
                    toggleTab();
                } else if (GameScreen2.getInstance().isKeyPressed(1024)) {
                    openPanelFlag = true;
                } else if (GameScreen2.getInstance().isKeyPressed(1)) {
                    // Opens the chat-history panel: the screen switch comes first, then chatMode
                    // is set and the history request is flagged before refresh.
                    ScreenManager.getInstance().switchTo((byte) 3);
                    chatMode = true; //聊天记录
                    ChatManager.getInstance().openPanel((byte) 42, "聊天记录");
                    ChatManager.getInstance().historyRequested = true;
                    ChatManager.getInstance().refresh();
                } else {
                    // No named key matched, so both a pressed slot and a held slot are tried.
                    activateSlot((int) GameScreen2.getInstance().findPressedSlot());
                    useSkillSlot((int) GameScreen2.getInstance().findHeldSlot());
                }
                break;
            case 1:
                // In map mode both release keys act as the confirm code 65536, and the left button
                // style returns to normal.
                if (GameScreen2.getInstance().isKeyReleased(65536)
                        || GameScreen2.getInstance().isKeyReleased(262144)) {
                    handleAction(65536);
                    GameScreen2.getInstance().leftButtonStyle = 0;
                } else if (GameScreen2.getInstance().isKeyPressed(65536)
                        || GameScreen2.getInstance().isKeyPressed(262144)) {
                    GameScreen2.getInstance().leftButtonStyle = 1;
                } else if (GameScreen2.getInstance().isKeyReleased(131072)) {
                    handleAction(131072);
                    GameScreen2.getInstance().rightButtonStyle = 0;
                } else if (GameScreen2.getInstance().isKeyPressed(131072)) {
                    GameScreen2.getInstance().rightButtonStyle = 1;
                } else {
                    // Any direction key that is pressed is passed to handleAction as its own code
                    // to move the cursor.
                    byte dir = getPressedDirection();
                    if (dir != -1) {
                        handleAction(dir);
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Queues a path to cell (x, y). It returns true only when PathFinder finds a path. Movement
     * must be allowed and not locked, and the hero must be able to attack, or a popup is shown. A
     * null path returns false with no popup.
     */
    public boolean requestMove(byte x, byte y) {
        boolean result = false;
        if ((PlayerHero.instance.pathAllowed || PlayerHero.instance.moveMode == 1) && !PlayerHero.instance.moveLocked) {
            if (PlayerHero.instance.canAttack) {
                // The old type-1 path is cleared first so the new steps are not appended to it.
                PlayerHero.instance.clearPath((byte) 1);
                byte[] path = new PathFinder(PlayerHero.instance.posX, PlayerHero.instance.posY, x, y, (byte) 0, (byte) 0).findPath();
                if (path != null) {
                    PlayerHero.instance.moving = true;
                    PlayerHero.instance.targetX = x;
                    PlayerHero.instance.targetY = y;
                    // Each byte of the path becomes one type-1 step, in order.
                    for (int i = 0; i < path.length; i++) {
                        PlayerHero.instance.addPathStep((byte) 1, path[i]);
                    }
                    result = true;
                }
            } else {
                getInstance().showPopup("无法寻路");
            }
        } else {
            getInstance().showPopup("无法寻路");
        }
        return result;
    }

    /**
     * Flips slotSide between 0 and 1, which picks one of two banks of 13 stat rows.
     */
    public void toggleTab() {
        slotSide++;
        if (slotSide > 1) {
            slotSide = 0;
        }
        // With resetOnDeath set, a tab change also clears any hint being shown.
        if (GameConfig2.resetOnDeath) {
            hintTimer = 0;
            hintText = null;
        }
    }

    /**
     * Map-mode action handler. Code 65536 confirms, 131072 goes back, and any other code is a
     * direction that moves the cursor. Nothing happens when confirmFlag is 0.
     */
    private void handleAction(int code) {
        if (code == 65536) {
            // Confirming on the area map opens an option dialog; it needs a selected cell.
            if (confirmFlag == 1 && activeEffect != -1) {
                ScreenManager.getInstance().switchTo((byte) 8);
                showOptionDialog((byte) -4, mainMenuLabels, (byte) 8);
            } else if (confirmFlag == 2 && activeEffect != -1) {
                pendingAction = 1;
                confirmFlag = 1;
                // selectedId is narrowed to a byte for the comparison in isTarget.
                if (isTarget((byte) 1, (byte) selectedId)) {
                    enterMap();
                } else {
                    GameScreen2.getInstance().setIngame(true);
                    NetworkSender.getInstance().send((byte) 5, MapView.getInstance().frameCount,
                            (byte) (activeEffect + 1), 0);
                    getInstance().handleDialogRequest((byte) 4);
                }
            }
        } else if (code == 131072) {
            // Back closes the area map; from the world map it returns to the area map.
            if (confirmFlag == 1) {
                exitMap();
            } else if (confirmFlag == 2) {
                confirmFlag = 1;
                enterMap();
            }
        } else if (confirmFlag == 1 || confirmFlag == 2) {
            // The cursor is clamped against the open map's origin: gridXOffset/zoomLevel on the
            // area map or panX/panY on the world map.
            short originX = 0;
            short originY = 0;
            if (confirmFlag == 1) {
                originX = MapView.getInstance().gridXOffset;
                originY = MapView.getInstance().zoomLevel;
            } else if (confirmFlag == 2) {
                originX = MapView.getInstance().panX;
                originY = MapView.getInstance().panY;
            }
            // Moves the cursor 10 units per step, then snaps to any cell within 25 units.
            MapView.getInstance().moveCell(code, cellCoords, cursorPos, originX, originY, 10);
            byte hit = (byte) MapView.getInstance().findHit(cellCoords, cursorPos, (byte) 25);
            if (hit != -1) {
                // The bubble is rebuilt only when the selection changes. Its screen position is
                // the cell minus the view origin: a cell at (120, 80) with a view origin of (40,
                // 30) puts the bubble at (80, 50).
                if (hit != activeEffect) {
                    activeEffect = hit;
                    selectedId = cellIds[activeEffect];
                    int dx = cellCoords[activeEffect][0] - GameState.getInstance().viewWidth;
                    int dy = cellCoords[activeEffect][1] - GameState.getInstance().viewHeight;
                    if (activeView == null) {
                        activeView = new MessageBubble();
                        activeView.setVisible(true);
                    }
                    activeView.show(new String[]{cellNames[activeEffect]}, (short) dx, (short) dy);
                }
                // A hit sets RGB (0, 4, 2) and a miss sets (0, 100, 2).
                setRgb(0, 4, 2);
            } else {
                if (activeView != null) {
                    activeView.setVisible(false);
                    activeView = null;
                }
                activeEffect = -1;
                selectedId = -1;
                setRgb(0, 100, 2);
            }
        }
    }

    /**
     * Loads the map chosen by confirmFlag and selects a starting cell. The flag sprite and the
     * four button images are loaded once and then reused. The cell arrays must not be empty,
     * because index 0 is the fallback.
     */
    public void enterMap() {
        if (flagView == null) {
            flagView = ImageLoader.loadSprite(3, "flag", "flag", "flag", "ingame");
        }
        if (MapView.getInstance().frames == null) {
            MapView.getInstance().frames = new Image[4];
            for (int i = 0; i < MapView.getInstance().frames.length; i++) {
                // Column 5 of each menuButtons row is used as the image name for that button.
                MapView.getInstance().frames[i] = ImageLoader.loadImage(menuButtons[i][5] + "", "sys");
            }
        }
        routeCache = null;
        if (confirmFlag == 1) {
            // The sprite path and arguments come from MapView.mapHeightPx and mapWidthPx.
            MapView.getInstance().tileSet = ImageLoader.loadSprite(3, "AreaMap/" + MapView.getInstance().mapHeightPx,
                    MapView.getInstance().mapHeightPx + "",
                    MapView.getInstance().mapWidthPx + "", "ingame");
            cellCoords = MapView.getInstance().tileGrid;
            cellIds = MapView.getInstance().rowOffsets;
            cellNames = MapView.getInstance().pageNames;
            activeEffect = -1;
            int i = 0;
            // Looks for the cell whose id equals MapView.frameCount. The index is stored as a
            // byte, so the search assumes at most 127 cells.
            while (i < cellIds.length) {
                if (cellIds[i] == MapView.getInstance().frameCount) {
                    activeEffect = (byte) i;
                    lastCell = activeEffect;
                    selectedId = cellIds[i];
                    cursorPos = new short[]{cellCoords[activeEffect][0], cellCoords[activeEffect][1]};
                    break;
                }
                i++;
            }
            // With no match, cell 0 is selected and lastCell is set to -1 to record that the
            // current location is not on this map.
            if (activeEffect == -1) {
                activeEffect = 0;
                lastCell = -1;
                selectedId = cellIds[activeEffect];
                cursorPos = new short[]{cellCoords[activeEffect][0], cellCoords[activeEffect][1]};
            }
            // Centres the view on the selected cell within the area map's bounds.
            MapView.getInstance().clampView(cellCoords[activeEffect][0], cellCoords[activeEffect][1],
                    MapView.getInstance().gridXOffset, MapView.getInstance().zoomLevel);
            int dx = cellCoords[activeEffect][0] - GameState.getInstance().viewWidth;
            int dy = cellCoords[activeEffect][1] - GameState.getInstance().viewHeight;
            // A new bubble replaces any previous one, and the flag animation restarts from
            // sequence 0.
            activeView = new MessageBubble();
            activeView.show(new String[]{cellNames[activeEffect]}, (short) dx, (short) dy);
            activeView.setVisible(true);
            if (flagView != null) {
                flagView.setSequence(0);
            }
            setRgb(0, 4, 2);
        } else if (confirmFlag == 2) {
            MapView.getInstance().overlay = ImageLoader.loadSprite(3, "WorldMap/" + MapView.getInstance().viewY,
                    MapView.getInstance().viewY + "",
                    MapView.getInstance().viewX + "", "ingame");
            cellCoords = MapView.getInstance().spriteCells;
            cellIds = MapView.getInstance().spriteIds;
            cellNames = MapView.getInstance().labels;
            activeEffect = -1;
            int i = 0;
            while (i < cellIds.length) {
                if (cellIds[i] == MapView.getInstance().cursorX) {
                    activeEffect = (byte) i;
                    lastCell = activeEffect;
                    selectedId = cellIds[i];
                    cursorPos = new short[]{cellCoords[activeEffect][0], cellCoords[activeEffect][1]};
                    break;
                }
                i++;
            }
            if (activeEffect == -1) {
                activeEffect = 0;
                lastCell = -1;
                selectedId = cellIds[activeEffect];
                cursorPos = new short[]{cellCoords[activeEffect][0], cellCoords[activeEffect][1]};
            }
            MapView.getInstance().clampView(cellCoords[activeEffect][0], cellCoords[activeEffect][1],
                    MapView.getInstance().panX, MapView.getInstance().panY);
            int dx = cellCoords[activeEffect][0] - GameState.getInstance().viewWidth;
            int dy = cellCoords[activeEffect][1] - GameState.getInstance().viewHeight;
            activeView = new MessageBubble();
            activeView.show(new String[]{cellNames[activeEffect]}, (short) dx, (short) dy);
            activeView.setVisible(true);
            if (flagView != null) {
                flagView.setSequence(0);
            }
            setRgb(0, 27, 2);
        }
    }

    /**
     * Advances the flag animation once per call when the sprite has been loaded.
     */
    private void updateFlagView() {
        if (flagView != null) {
            flagView.update();
        }
    }

    /**
     * Draws the map buttons only when a map is open. It draws nothing unless frames has exactly as
     * many entries as menuButtons, and enterMap makes frames 4 long.
     */
    private void drawTeamIcons(Graphics graphics) {
        if (confirmFlag == 2 || confirmFlag == 1) {
            for (int i = 0; i < menuButtons.length; i++) {
                if (MapView.getInstance().frames != null && MapView.getInstance().frames.length == menuButtons.length) {
                    if (MapView.getInstance().frames[i] != null) {
                        // Columns 0 to 3 of each menuButtons row are the x, y, width and height of
                        // that button.
                        GraphicsUtil.drawImageFlags(MapView.getInstance().frames[i], menuButtons[i][0], menuButtons[i][1],
                                menuButtons[i][2], menuButtons[i][3], (short) 3);
                    }
                }
            }
        }
    }

    /**
     * Queues one directional step. It adds the step when no path is queued, or replaces the path
     * while the hero is moving; if a path is queued and the hero is not moving, the step is
     * dropped.
     */
    private void addWaypoint(byte code) {
        if (PlayerHero.instance.canAttack) {
            if (PlayerHero.instance.pathNodes.size() < 1) {
                PlayerHero.instance.addPathStep((byte) 1, code);
            } else if (PlayerHero.instance.moving) {
                PlayerHero.instance.moving = false;
                PlayerHero.instance.clearPath((byte) 1);
                PlayerHero.instance.addPathStep((byte) 1, code);
            }
        } else {
            getInstance().showPopup(cannotMoveText);
        }
    }

    /**
     * Leaves map mode. It drops the map sprites, button images, bubble and cell arrays, returns
     * pendingAction and confirmFlag to 0, and then asks chooseAutoAction to pick the next action.
     */
    public void exitMap() {
        if (GameScreen2.getInstance().menuLayer != null) {
            ScreenManager.getInstance().showScreen(3);
        }
        if (MapView.getInstance().tileSet != null) {
            MapView.getInstance().tileSet = null;
        }
        if (MapView.getInstance().overlay != null) {
            MapView.getInstance().overlay = null;
        }
        if (flagView != null) {
        }
        // Each image slot is nulled before the array itself is dropped.
        if (MapView.getInstance().frames != null) {
            for (int i = 0; i < MapView.getInstance().frames.length; i++) {
                MapView.getInstance().frames[i] = null;
            }
            MapView.getInstance().frames = null;
        }
        if (activeView != null) {
            activeView.setVisible(false);
            activeView = null;
        }
        pendingAction = 0;
        confirmFlag = 0;
        cellCoords = null;
        cellNames = null;
        cellIds = null;
        routeCache = null;
        chooseAutoAction();
    }

    /**
     * Kind 1 is true only when the map is loaded, cursorY is non-zero, and code equals both
     * cursorX and cursorY. Kind 2 follows overlayShown. Any other kind returns false.
     */
    public boolean isTarget(byte kind, byte code) {
        boolean result = false;
        if (kind == 1) {
            if (code == MapView.getInstance().cursorX && MapView.getInstance().loaded
                    && MapView.getInstance().cursorY != 0 && code == MapView.getInstance().cursorY) {
                result = true;
            }
        } else if (kind == 2 && MapView.getInstance().overlayShown) {
            result = true;
        }
        return result;
    }

    /**
     * Loads an image once per id into GameState.soundTable. The table is created on first use. A
     * failed load stores nothing, so the next call tries again.
     */
    public void cacheImage(short id, String path) {
        if (GameState.getInstance().soundTable == null) {
            GameState.getInstance().soundTable = new Hashtable<>();
        }
        // Keys are boxed as Integer, so a short id here matches the int id used by getCachedImage:
        // cacheImage(5, p) and getCachedImage(5) both use Integer 5.
        if (!GameState.getInstance().soundTable.containsKey(new Integer(id))) {
            Image image = ImageLoader.loadImage(id + "", path);
            if (image != null) {
                GameState.getInstance().soundTable.put(new Integer(id), image);
            }
        }
    }

    /**
     * Returns the cached image for id. If the table is missing or the id is absent,
     * GameState.iconImage is returned instead.
     */
    public Image getCachedImage(int id) {
        Image image = null;
        if (GameState.getInstance().soundTable != null
                && GameState.getInstance().soundTable.containsKey(new Integer(id))) {
            image = (Image) GameState.getInstance().soundTable.get(new Integer(id));
        }
        if (image == null) {
            image = GameState.getInstance().iconImage;
        }
        return image;
    }

    /**
     * Turns a tap into movement. A tap on a target in range goes to findTargetAt. If that target
     * supplies pendingMove, the hero walks to that cell instead; otherwise the tapped cell is
     * pathed through requestMove.
     */
    public void handleTapMove() {
        if ((PlayerHero.instance.pathAllowed || PlayerHero.instance.moveMode == 1) && !PlayerHero.instance.moveLocked) {
            byte[] cell = GameScreen2.getInstance().getTapCell(true);
            if (cell != null) {
                boolean found = false;
                int roll = (int) MathUtil.power(7, 2);
                if (isInRange(cell[0], cell[1], false)) {
                    found = PlayerHero.instance.findTargetAt(cell[0], cell[1], true, false, (byte) 0);
                    // A target with a pending move is treated as not found so the walk below still
                    // runs; isLoading marks that this walk leads to the target.
                    if (PlayerHero.instance.pendingMove != null && found) {
                        cell = PlayerHero.instance.pendingMove;
                        found = false;
                        GameConfig.isLoading = true;
                    }
                }
                if (!found && PlayerHero.instance.canAttack) {
                    if (cell != null) {
                        if (requestMove(cell[0], cell[1])) {
                            // A successful move cancels any pending retreat and its skill when
                            // autoRetreat is on.
                            if (GameConfig2.autoRetreat && PlayerHero.instance.pendingRetreat) {
                                PlayerHero.instance.pendingRetreat = false;
                                PlayerHero.instance.pendingSkill = -1;
                            }
                            // The marker is restarted on the destination cell, and bumping
                            // lastFrameTime swaps to the other frame of the direction pair.
                            moveStep = 0;
                            markerCol = cell[0];
                            markerRow = cell[1];
                            lastFrameTime += 1L;
                            computeDirection();
                            // A walk toward a target also pauses quick move, which updateInput
                            // checks through isPaused.
                            if (GameConfig.isLoading) {
                                GameConfig.isPaused = true;
                            }
                        }
                        // pendingMove is used once, and isLoading is reset whether or not the move
                        // succeeded.
                        PlayerHero.instance.pendingMove = null;
                    }
                    GameConfig.isLoading = false;
                }
            }
        }
    }

    // Picks one of eight direction frames from the tap position relative to the hero,
    // alternating between two frames per direction on each new move.
    private void computeDirection() {
        int tapX = GameScreen2.getInstance().tapX;
        int tapY = GameScreen2.getInstance().tapY;
        // Hero screen position is the pixel position minus the map offset; the y value is then
        // lowered by 1 (-16 + 15).
        int heroX = PlayerHero.instance.pixelX - GameState.getInstance().mapWidth;
        int heroY = PlayerHero.instance.pixelY - GameState.getInstance().mapHeight - 16 + 15;
        // A tap straight above or below would divide by zero, so the huge slope forces the
        // vertical branch.
        if (tapX == heroX) {
            slope = 999999.0f;
        } else {
            slope = (float) (tapY - heroY) / (tapX - heroX);
        }
        // |slope| <= 1 means mostly horizontal. With the hero at (100, 100) and a tap at (150,
        // 120), the slope is 20/50 = 0.4 and tapX is at least heroX, so frame 7 is chosen on an
        // even count and 6 on an odd one.
        if (slope >= -1.0f && slope <= 1.0f) {
            if (tapX < heroX) {
                if (lastFrameTime % 2L == 0L) {
                    dirFrame = 5;
                } else {
                    dirFrame = 4;
                }
            } else if (tapX >= heroX) {
                if (lastFrameTime % 2L == 0L) {
                    dirFrame = 7;
                } else {
                    dirFrame = 6;
                }
            }
        } else if (tapY > heroY) {
            if (lastFrameTime % 2L == 0L) {
                dirFrame = 3;
            } else {
                dirFrame = 2;
            }
        } else if (tapY <= heroY) {
            if (lastFrameTime % 2L == 0L) {
                dirFrame = 1;
            } else {
                dirFrame = 0;
            }
        }
    }

    /**
     * Handles one tap per frame. Within each mode the hit tests run in order and the first
     * matching branch acts, so overlapping areas go to the earlier test.
     */
    public void handleTouch() {
        switch (pendingAction) {
            case 0:
                // The first two buttons respond only while tickCount is positive or movement is
                // locked; otherwise their taps fall through to later tests.
                if ((GameState.getInstance().tickCount > 0 || PlayerHero.instance.moveLocked)
                        && GameScreen2.getInstance().consumeTapInside(levelX - 16, levelY - 16, 32, 32)) {
                    if (getInstance().cellIndices[2] == 2) {
                        PlayerHero.instance.updateSkillState();
                    }
                } else if ((GameState.getInstance().tickCount > 0 || PlayerHero.instance.moveLocked)
                        && GameScreen2.getInstance().consumeTapInside(chatX - 16, chatY - 16, 32, 32)) {
                    PlayerHero.instance.updateMapState();
                } else if (GameScreen2.getInstance().consumeTapInside(chatBtnX - 16, chatBtnY - 16, 32, 32)) {
                    // The style is set to pressed and then straight back, so it ends at 0 before
                    // the skill update.
                    GameScreen2.getInstance().rightButtonStyle = 1;
                    GameScreen2.getInstance().rightButtonStyle = 0;
                    PlayerHero.instance.updateSkillState();
                } else if (GameScreen2.getInstance().consumeTapInside(friendBtnX - 16, friendBtnY - 16, 32, 32)) {
                    secondaryEnabled = true;
                } else if (GameScreen2.getInstance().consumeTapInside(goldX - 16, friendBtnY - 16, 32, 32)) {
                    ScreenManager.getInstance().switchTo((byte) 3);
                    chatMode = true;
                    ChatManager.getInstance().openPanel((byte) 42, "聊天记录");
                    ChatManager.getInstance().historyRequested = true;
                    ChatManager.getInstance().refresh();
                } else if (GameScreen2.getInstance().consumeTapInside(collapseBtnX - 16, chatBtnY - 16, 32, 32)) {
                    // Toggling expanding hides or shows the tap areas of the tab button and the
                    // slot bar.
                    expanding = !expanding;
                } else if (!expanding && GameScreen2.getInstance().consumeTapInside(panelX - 11 + 176,
                        GameConfig.mpBonus - GameConfig.menuTabA - 27, 26, 27)) {
                    toggleTab();
                } else if (!expanding && GameScreen2.getInstance().consumeTapInside(panelX - 10,
                        GameConfig.mpBonus - GameConfig.menuTabA - 23, 8 * (slotWidth + slotGap) + 22, GameConfig.menuTabC)) {
                    int tapX = GameScreen2.getInstance().tapX;
                    // Taps right of the tab button are shifted left by 26 so the slots on both
                    // sides share one grid of 22-pixel slots. With panelX 20, tapX 80 gives (80 -
                    // 20 + 11) / 22 = 3; tapX 220 is past 211, so it becomes 194 and gives 185 /
                    // 22 = 8.
                    if (GameScreen2.getInstance().tapX > panelX - 11 + 176 + 26) {
                        tapX -= 26;
                    }
                    byte slot = (byte) ((tapX - panelX + 11) / 22);
                    // The screen slot is mapped through slotMapping, and both activation and skill
                    // use are tried on it.
                    activateSlot((int) GameScreen2.getInstance().slotMapping[slot]);
                    useSkillSlot((int) GameScreen2.getInstance().slotMapping[slot]);
                } else if (GameScreen2.getInstance().tapY <= GameConfig.expBonus) {
                    byte hitSlot = findClickedSlot();
                    if (hitSlot != -1) {
                        // The slot's timers reset only if state 3 can be acquired.
                        if (tryAcquireState((byte) 3, (byte) 1)) {
                            TradeScreen.getInstance().resetTimers(hitSlot);
                        }
                    } else {
                        handleTapMove();
                    }
                }
                break;
            case 1:
                // The two soft buttons map to the confirm and back codes of handleAction.
                if (GameScreen2.getInstance().isLeftButtonTapped()) {
                    handleAction(65536);
                } else if (GameScreen2.getInstance().isRightButtonTapped()) {
                    handleAction(131072);
                } else if (GameScreen2.getInstance().consumeTapInside(barHeight2,
                        GameConfig.mpBonus - bottomMargin + listPad,
                        9 * (slotWidth + slotGap),
                        22)) {
                    // Slot index is the tap offset divided by the slot pitch: with barHeight2 10,
                    // slotWidth 20 and slotGap 2, tapX 60 gives 50 / 22 = 2. The stat row is
                    // slotMapping[slot] plus 13 when slotSide is 1.
                    byte slot = (byte) ((GameScreen2.getInstance().tapX - barHeight2)
                            / (slotWidth + slotGap));
                    // Only a slot whose stat row has column 4 equal to 1 and column 0 equal to 8
                    // confirms the map selection.
                    if (GameState.getInstance().statValues[GameScreen2.getInstance().slotMapping[slot] + 13 * slotSide][4] == 1
                            && GameState.getInstance().statValues[GameScreen2.getInstance().slotMapping[slot] + 13 * slotSide][0] == 8) {
                        handleAction(65536);
                    }
                } else {
                    int index = 0;
                    if (cellCoords != null && GameScreen2.getInstance().consumeTapInside(
                            0, 0, GameConfig.hpBonus, GameConfig.mpBonus)) {
                        // The tap is converted to map space by adding the view origin, so it can
                        // be compared with cellCoords.
                        cursorPos[0] = (short) (GameScreen2.getInstance().tapX + GameState.getInstance().viewWidth);
                        cursorPos[1] = (short) (GameScreen2.getInstance().tapY + GameState.getInstance().viewHeight);
                        // Tap hits use a radius of 10, tighter than the 25 used for key movement.
                        byte hit = (byte) MapView.getInstance().findHit(cellCoords, cursorPos, (byte) 10);
                        short originX = 0;
                        short originY = 0;
                        if (confirmFlag == 1) {
                            originX = MapView.getInstance().gridXOffset;
                            originY = MapView.getInstance().zoomLevel;
                        } else if (confirmFlag == 2) {
                            originX = MapView.getInstance().panX;
                            originY = MapView.getInstance().panY;
                        }
                        MapView.getInstance().clampView(cursorPos[0], cursorPos[1], originX, originY);
                        if (hit != -1) {
                            // The first tap on a cell selects it and a second tap on the same cell
                            // confirms it through handleAction.
                            if (hit != activeEffect) {
                                activeEffect = hit;
                                selectedId = cellIds[activeEffect];
                                int dx = cellCoords[activeEffect][0] - GameState.getInstance().viewWidth;
                                int dy = cellCoords[activeEffect][1] - GameState.getInstance().viewHeight;
                                if (activeView == null) {
                                    activeView = new MessageBubble();
                                    activeView.setVisible(true);
                                }
                                activeView.show(new String[]{cellNames[activeEffect]}, (short) dx, (short) dy);
                            } else {
                                handleAction(65536);
                            }
                            setRgb(0, 4, 2);
                        } else {
                            if (activeView != null) {
                                activeView.setVisible(false);
                                activeView = null;
                            }
                            activeEffect = -1;
                            selectedId = -1;
                            setRgb(0, 100, 2);
                        }
                    }
                    // Both map modes test every menuButtons rectangle and send column 4 of each
                    // row that was hit to handleAction as an action code.
                    if (confirmFlag != 2 && confirmFlag != 1) {
                    } else {
                        for (int i = 0; i < menuButtons.length; i++) {
                            if (GameScreen2.getInstance().consumeTapInside(menuButtons[i][0], menuButtons[i][1], menuButtons[i][2], menuButtons[i][3])) {
                                handleAction(menuButtons[i][4]);
                            }
                        }
                    }
                }
                break;
            default:
                break;
        }
    }
}
