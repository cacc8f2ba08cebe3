/*
 * Keeps two lists of nearby sprites, each sorted by priority and then by distance, and queues one
 * five-byte command to run later. collectTarget sends each sprite to the lists that the flags
 * enable. insertTarget skips the hero and unsupported kinds, scores the rest with distanceSquared
 * and priorityFor, drops those outside the computeBounds area, and inserts the survivors in order.
 * selectTarget picks an entry and passes the matching looked-up object to the hero. cinitclone
 * must create the lists before anything collects, and clears nulls them again.
 */
package game;
import java.util.Hashtable;
import java.util.Vector;

public class SceneManager
implements Drawable, Renderable {

    public final String unknownText = "？";
    public final String deathPromptText = "你已死亡，是否在最近的复活点重生？";
    public final String chatHistoryTitle = "聊天记录";
    private final String cannotMoveText = "无法移动";
    private static SceneManager instance;
    private static long lastFrameTime;
    public static SceneBattle activeView;
    private boolean primaryEnabled = false;
    private boolean secondaryEnabled = false;
    private boolean openPanelFlag = false;
    private boolean pendingReload = false;
    public static boolean active;
    public static boolean ready;
    /**
     * Holds the queued command as {type, arg1, arg2, arg3, arg4}, or null when nothing is queued.
     * The active flag is true from queueCommand until executePending runs.
     */
    public static byte[] pendingCommand;
    public int chatBtnX;
    private int barHeight;
    /**
     * Entries collected for menu use, tested against the short facing-direction area.
     */
    private static Vector menuItems;
    /**
     * Entries collected against the whole visible map; filled when any of the secondary,
     * open-panel or reload flags is set.
     */
    private static Vector secondaryTargets;
    public static int currentTargetIndex;

    public void queueCommand(byte type, byte arg1, byte arg2, byte arg3, byte arg4) {
        // Before queueing, shows a toast when there is no session table; otherwise sends a command
        // and opens the chat manager with the table's entry under key 0.
        if (GameState.getInstance().sessionTable == null) {
            GameScreen2.getInstance().addToast("\u65e0\u5546\u54c1\u51fa\u552e");
        } else {
            SceneManager.getInstance().sendCommand((byte)-11, UiConfig.shopLabels[0]);
            ChatManager.getInstance().setEntries((Hashtable)GameState.getInstance().sessionTable.get(new Integer(0)), GameState.getInstance().confirmDialog.getValue());
            ChatManager.getInstance().open(1, 100, 2);
        }
        // A new array replaces any command still waiting, so only the latest call survives.
        SceneManager.pendingCommand = new byte[5];
        SceneManager.pendingCommand[0] = type;
        SceneManager.pendingCommand[1] = arg1;
        SceneManager.pendingCommand[2] = arg2;
        SceneManager.pendingCommand[3] = arg3;
        SceneManager.pendingCommand[4] = arg4;
        SceneManager.active = true;
    }

    public void executePending() {
        // Type 4 switches screen and input modes and drops pending orders, type 7 opens a dialog
        // for arg1, and type 2 only changes the screen state. Other types are dropped without
        // effect.
        if (pendingCommand != null) {
            byte type = pendingCommand[0];
            byte arg1 = pendingCommand[1];
            byte arg2 = pendingCommand[2];
            byte arg3 = pendingCommand[3];
            byte arg4 = pendingCommand[4];
            if (type == 4) {
                ScreenManager.getInstance().setState(3);
                ScreenManager.getInstance().setMode((byte)4);
                InputManager.getInstance().setMode((byte)0);
                GameState.getInstance().pendingOrders = null;
            } else if (type == 7) {
                ScreenManager.getInstance().setState(3);
                SceneManager.getInstance().handleDialogRequest(arg1);
            } else if (type == 2) {
                ScreenManager.getInstance().setState(3);
            }
        }
        // Clears even when nothing was pending, so a second call does nothing.
        pendingCommand = null;
        active = false;
    }

    private void clearEnabledLists() {
        // Uses the same flag tests as collectTarget, so every list that collection can fill is
        // emptied here.
        if (primaryEnabled) {
            clearVector(menuItems);
        }
        if (secondaryEnabled || openPanelFlag || pendingReload) {
            clearVector(secondaryTargets);
        }
    }

    private void clearVector(Vector vector) {
        // A null check is needed because clears() sets both lists to null.
        if (vector != null) {
            vector.removeAllElements();
        }
    }

    private void collectTarget(Sprite sprite) {
        if (primaryEnabled) {
            insertTarget(menuItems, sprite, true);
        }
        if (secondaryEnabled || openPanelFlag || pendingReload) {
            insertTarget(secondaryTargets, sprite, false);
        }
    }

    // Keeps the list sorted by priority (high first), then by distance (near first).
    private void insertTarget(Vector vector, Sprite sprite, boolean isMenu) {
        byte kind = sprite.kind;
        // Only kinds 1 to 5 are kept. Since the list fields are not null-checked here, cinitclone
        // must have run first.
        if (sprite.id == PlayerHero.instance.id || kind != 1 && kind != 3 && kind != 2 && kind != 4 && kind != 5) {
            return;
        }
        MenuItem item = new MenuItem(this);
        item.count = distanceSquared(sprite);
        item.value = sprite.id;
        item.kind = sprite.kind;
        item.label = sprite.name;
        item.align = sprite.tileX;
        item.state = sprite.tileY;
        item.selected = false;
        item.enabled = sprite.enabled;
        item.visible = sprite.visible;
        item.level = priorityFor(item);
        if (sprite.id == 3487) {
        }
        if (sprite.id == 1449) {
        }
        if (isTargetValid(item, isMenu)) {
            int size = vector.size();
            if (size == 0) {
                vector.addElement(item);
                return;
            }
            for (int idx = 0; idx < size; ++idx) {
                MenuItem other = (MenuItem)vector.elementAt(idx);
                // Example: with [level 3 at count 10, level 2 at count 4], a new level 2 entry at
                // count 2 fails at index 0 but goes in at index 1. A level 0 entry never goes in
                // early and is appended at the last index.
                boolean shouldInsert = item.level > other.level || item.level == other.level && item.count < other.count;
                if (shouldInsert) {
                    vector.insertElementAt(item, idx);
                    return;
                }
                if (idx != size - 1) continue;
                vector.addElement(item);
                return;
            }
        }
    }

    public int selectTarget(Vector vector, int startIndex, int minLevel, int maxLevel, boolean firstMatch) {
        int result = -1;
        int size = vector.size();
        if (size != 0) {
            int foundIndex = -1;
            int unusedA = -1;
            int unusedB = -1;
            // In nearest mode, only entries with a squared distance below 49 can win, that is,
            // entries less than 7 tiles away.
            int bestCount = 49;
            if (startIndex >= size) {
                startIndex = 0;
            }
            // If no entry at or after startIndex falls in the level range, the search wraps back
            // to index 0.
            if (firstMatch) {
                int hasMatch = 0;
                for (int k = 0; k < size; ++k) {
                    MenuItem item = (MenuItem)vector.elementAt(k);
                    if (k >= startIndex && item.level >= minLevel && (maxLevel == -1 || item.level <= maxLevel)) {
                        hasMatch = 1;
                    }
                }
                if (hasMatch == 0) {
                    startIndex = 0;
                }
            }
            for (int idx = 0; idx < size; ++idx) {
                MenuItem item = (MenuItem)vector.elementAt(idx);
                // Entries before startIndex or below minLevel are always skipped. A maxLevel of -1
                // means there is no upper limit.
                if (idx < startIndex || item.level < minLevel) continue;
                byte level = item.level;
                int count = item.count;
                if (firstMatch) {
                    if (level >= minLevel && maxLevel == -1 || maxLevel > -1 && level <= maxLevel) {
                        foundIndex = idx;
                        byte levelCopy = level;
                        int countCopy = count;
                        break;
                    }
                    continue;
                }
                // Keeps the smallest count seen so far. Example: counts 50, 30, 20 pick index 2,
                // and ties keep the earlier entry.
                if (count >= bestCount) continue;
                foundIndex = idx;
                bestCount = count;
            }
            int found = foundIndex;
            if (found != -1) {
                MenuItem item = (MenuItem)vector.elementAt(foundIndex);
                if (item == null) {
                    return found;
                }
                byte kind = item.kind;
                int value = item.value;
                Object unusedObject = null;
                // The entry's kind chooses which table is searched by its id and which hero method
                // gets the result. The index is returned even when that table is null.
                if (kind == 2 && GameState.getInstance().npcTable != null) {
                    Player player = (Player)GameState.getInstance().npcTable.get(new Integer(value));
                    PlayerHero.instance.selectTarget((Sprite)player);
                } else if (kind == 3 && GameState.getInstance().mapTable != null) {
                    MapActor actor = (MapActor)GameState.getInstance().mapTable.get(new Integer(value));
                    PlayerHero.instance.selectActor(actor);
                } else if (kind == 1 && GameState.getInstance().questTable != null) {
                    NpcSprite npc = (NpcSprite)GameState.getInstance().questTable.get(new Integer(value));
                    PlayerHero.instance.selectItem((NpcSprite)npc);
                } else if (kind == 4 && GameState.getInstance().itemTable != null) {
                    BagItem bag = (BagItem)GameState.getInstance().itemTable.get(new Integer(value));
                    PlayerHero.instance.selectPet((BagItem)bag);
                } else if (kind == 5 && GameState.getInstance().monsterTable != null) {
                    Effect effect = (Effect)GameState.getInstance().monsterTable.get(new Integer(value));
                    PlayerHero.instance.selectNpc((Effect)effect);
                }
            }
            return found;
        }
        // Reached only for an empty list. It clears the hero's state when tickCount is not
        // negative and returns -1.
        if (GameState.getInstance().tickCount >= 0) {
            PlayerHero.instance.resetPlayerState();
        }
        return -1;
    }

    private int distanceSquared(Sprite sprite) {
        // Example: the hero at (5,5) and a sprite at (8,9) give 9 + 16 = 25.
        return (int)(MathUtil.power(sprite.tileX - PlayerHero.instance.tileX, 2) + MathUtil.power(sprite.tileY - PlayerHero.instance.tileY, 2));
    }

    private byte priorityFor(MenuItem item) {
        // Kind 3 gives 3. Kind 2 gives 1 when enabled and 3 otherwise. Kind 1 gives 2, kinds 4 and
        // 5 give 0, and any other kind stays -1.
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

    private boolean isTargetValid(MenuItem item, boolean isMenu) {
        return this.isInRange(item.align, item.state, isMenu);
    }

    public boolean isInRange(byte px, byte py, boolean isMenu) {
        int width = 7;
        int height = 7;
        if (!isMenu) {
            width = 14;
            height = 14;
        }
        // Tests the sprite's tile against the {x, y, width, height} rectangle from computeBounds.
        // The menu uses a 7-by-7 area and the other list uses 14 by 14.
        return MathUtil.isPointInRect(computeBounds(width, height, isMenu), px, 1, py, 1, 0);
    }

    // Returns {x, y, width, height} in tiles: the area ahead of the hero in its facing
    // direction, clipped to the visible map; the whole visible map when not for the menu.
    private int[] computeBounds(int width, int height, boolean isMenu) {
        int[] bounds = new int[4];
        byte targetX = PlayerHero.instance.tileX;
        byte targetY = PlayerHero.instance.tileY;
        if (PlayerHero.instance.direction == 1) {
            if (isMenu) {
                // Example: facing 1 at tile (10,10) with a 7-by-7 menu area gives x = 7, y = 3,
                // right edge 14, bottom edge 10, so a 7-by-7 area above the hero.
                bounds[0] = targetX - width / 2;
                bounds[1] = targetY - height;
            } else {
                bounds[0] = targetX - width / 2;
                bounds[1] = targetY - height / 2;
            }
            bounds[2] = bounds[0] + width;
            bounds[3] = bounds[1] + height;
        } else if (PlayerHero.instance.direction == 2) {
            if (isMenu) {
                bounds[0] = targetX - width / 2;
                bounds[1] = targetY;
            } else {
                bounds[0] = targetX - width / 2;
                bounds[1] = targetY - height / 2;
            }
            bounds[2] = bounds[0] + width;
            bounds[3] = bounds[1] + height;
        } else if (PlayerHero.instance.direction == 3) {
            if (isMenu) {
                bounds[0] = targetX - height;
                bounds[1] = targetY - width / 2;
            } else {
                bounds[0] = targetX - height / 2;
                bounds[1] = targetY - width / 2;
            }
            // Directions 3 and 4 swap width and height. The shown callers pass squares, so the
            // result is the same.
            bounds[2] = bounds[0] + height;
            bounds[3] = bounds[1] + width;
        } else if (PlayerHero.instance.direction == 4) {
            if (isMenu) {
                bounds[0] = targetX;
                bounds[1] = targetY - height / 2;
            } else {
                bounds[0] = targetX - width / 2;
                bounds[1] = targetY - height / 2;
            }
            bounds[2] = bounds[0] + height;
            bounds[3] = bounds[1] + width;
        }
        // Clamps the area to tile bounds taken from mapWidth and mapHeight divided by 16 and the
        // view size added to them. If the direction is none of 1 to 4, the zero-filled bounds are
        // clamped as they are.
        bounds[0] = Math.max(bounds[0], GameState.getInstance().mapWidth / 16);
        bounds[1] = Math.max(bounds[1], GameState.getInstance().mapHeight / 16);
        bounds[2] = Math.min(bounds[2], (GameState.getInstance().mapWidth + MapView.getInstance().viewWidth) / 16);
        bounds[3] = Math.min(bounds[3], (GameState.getInstance().mapHeight + MapView.getInstance().viewHeight) / 16);
        // Outside the menu, the rectangle computed above is replaced by the full visible area, so
        // width and height have no effect.
        if (!isMenu) {
            bounds[0] = GameState.getInstance().mapWidth / 16;
            bounds[1] = GameState.getInstance().mapHeight / 16;
            bounds[2] = (GameState.getInstance().mapWidth + MapView.getInstance().viewWidth) / 16;
            bounds[3] = (GameState.getInstance().mapHeight + MapView.getInstance().viewHeight) / 16;
        }
        // Turns the right and bottom edges into width and height to match the rectangle format.
        bounds[2] = bounds[2] - bounds[0];
        bounds[3] = bounds[3] - bounds[1];
        return bounds;
    }

    public void dumpTargets(Vector vector, boolean isMenu) {
        // Logs nothing unless debug mode is on. It prints the label "View" when isMenu is true.
        if (GameConfig.isDebugMode) {
            DebugLog.getInstance().log("..............TargetInfo....................");
            String text = String.valueOf(new StringBuffer().append("Content:").append(isMenu ? "View" : "Manu"));
            DebugLog.getInstance().log(text);
            int size = vector.size();
            for (int i = 0; i < size; ++i) {
                MenuItem item = (MenuItem)vector.elementAt(i);
                DebugLog.getInstance().log(String.valueOf(new StringBuffer().append("Index").append(i).append("/").append(item.label).append("/").append(item.value)));
                DebugLog.getInstance().log(String.valueOf(new StringBuffer().append("Distance: ").append(item.count)));
                DebugLog.getInstance().log(String.valueOf(new StringBuffer().append("Priority: ").append((int)item.level)));
            }
        }
    }

    public static void cinitclone() {
        active = false;
        ready = false;
        // Both lists start with a capacity of 1 and grow as entries are inserted. The index -1
        // means no target is selected.
        menuItems = new Vector<>(1);
        secondaryTargets = new Vector<>(1);
        currentTargetIndex = -1;
    }

    public static void clears() {
        instance = null;
        lastFrameTime = 0L;
        activeView = null;
        active = false;
        ready = false;
        pendingCommand = null;
        menuItems = null;
        secondaryTargets = null;
        // Unlike cinitclone, this leaves the index at 0 and the lists null, so cinitclone has to
        // run again before any collection.
        currentTargetIndex = 0;
    }
}
