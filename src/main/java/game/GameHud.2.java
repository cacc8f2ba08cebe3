/*
 * Runs the per-frame heads-up layer and decides which dialog may open. Each update advances the
 * world map and every actor collection held by GameState, and rebuilds the shared static candidate
 * lists through addCandidate. One-shot flags then cycle the selected target, and the countdowns
 * are ticked: cooldown, countdown, experience popups, duel, hint, loading image and cacheSize.
 * handleDialog and showMessage route each request through requestDialog. requestDialog weighs it
 * against an open dialog by the priority kept in TradeScreen.actionCode. The draw helpers turn
 * world coordinates into screen ones by subtracting the GameState view offsets.
 */
package game;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public class GameHud implements Updatable, Renderable {
    private static GameHud instance;
    /**
     * Used as the divisor for the duel reminder toasts in update, so it must be nonzero while a
     * started duel is counting down.
     */
    public int cursor;
    public int centerX3;
    /**
     * Duel length in milliseconds; update lowers it by a fixed 100 per call, not by delta, once
     * the duel has started.
     */
    public int duelTimeLeft;
    /**
     * Pre-duel countdown in milliseconds; it also drops by 100 per update, and once the duel
     * starts it is reloaded from duelTimeLeft.
     */
    public int duelCountdown;
    public boolean duelStarted;
    public int duelTargetId;
    public byte mode;
    /**
     * Stays -1 until handleDialog case 3 sets it to 0, 10, 20 or 30 from the team and guild
     * checks.
     */
    public byte cursorIndex = -1;
    public boolean active;
    /**
     * Counted down by delta in update; countdownTicks only starts running after this reaches zero.
     */
    private short cooldown;
    private int countdownTicks;
    /**
     * Each row's element [2] holds a rise offset: 0 means waiting, a positive value means rising,
     * and -1 means finished.
     */
    private int[][] expPopups;
    /**
     * Set through setFocus; when false, update skips input and clears the one-shot selection
     * flags.
     */
    public boolean active2 = false;
    public int attackCount;
    public boolean chatLogHidden;
    public final String chatHistoryLabel = "\u804A\u5929\u8BB0\u5F55";
    public Hashtable imageCache;
    private boolean countdownRunning = false;
    private byte flashState;
    private byte flashTimer;
    /**
     * Collects milliseconds between tick1000 pulses.
     */
    private int frameTimer;
    /**
     * Shared by every instance, together with attackList and currentTarget, and rebuilt each
     * update after clearLists.
     */
    private static Vector fighterList;
    private static Vector attackList;
    /**
     * Index into attackList of the current selection; each cycling step starts searching at
     * currentTarget + 1.
     */
    public static int currentTarget;
    /**
     * Unlike the next three flags, update never clears this one while focused, so its selection
     * runs on every frame.
     */
    private boolean nearbyEnabled = false;
    /**
     * One-shot request flags: update consumes at most one per frame and resets it.
     */
    private boolean prevSelect = false;
    private boolean meleeEnabled = false;
    private boolean pendingClose = false;
    private boolean tick1000 = false;
    public String hoverName = null;
    /**
     * Milliseconds left before hoverName is cleared.
     */
    public short hintTimer = 0;
    public final String questionMark = "\uFF1F";
    public final String viewLabel = "\u67E5\u3000\u3000\u770B";
    public final String addFriendLabel = "\u52A0\u4E3A\u597D\u53CB";
    public final String teamInviteLabel = "\u961F\u4F0D\u9080\u8BF7";
    private final String labelUnitA = "\u79D2";
    Sprite[] radarIcons;
    private final String duelEndText = "\u51B3\u6597\u7ED3\u675F";
    private final String duelStartText = "\u51B3\u6597\u5F00\u59CB\uFF01";
    /**
     * Any positive value turns on the 15-second random monster pick in update.
     */
    public byte encounterRate;
    private int summonTimer;
    private int selectedMonster;
    /**
     * Turns on the 5-second random pick from the stringTable collection in update.
     */
    public boolean autoSpawnEnabled;
    private int spawnTimer;
    private int selectedTarget;

    /**
     * Draws a 7-pixel-high bar with a one-pixel white frame, a track total pixels wide and a fill
     * filled pixels wide. For x=10, y=20, total=50, filled=25 the frame covers 9..60 by 19..27 and
     * the fill covers 10..34.
     */
    public void drawBar(Graphics g, int x, int y, int filled, int total) {
        g.setColor(16777215);
        // The frame is 9 high and starts one pixel above, so it covers rows y-1 to y+7 around the
        // bar's rows y to y+6.
        g.fillRect(x - 1, y - 1, total + 2, 9);

        g.setColor(12952426);
        g.fillRect(x, y, total, 6);

        // Three track edge lines across the whole width: the top row, the row under it and the
        // bottom row y+6.
        g.setColor(13072133);
        g.drawLine(x, y, x + total - 1, y);
        g.setColor(8865578);
        g.drawLine(x, y + 1, x + total - 1, y + 1);
        g.setColor(16753699);
        g.drawLine(x, y + 6, x + total - 1, y + 6);

        // The filled part is painted over the track in three bands: row y+1, rows y+2 to y+4, and
        // row y+5.
        g.setColor(556194);
        g.drawLine(x, y + 1, x + filled - 1, y + 1);
        g.setColor(5830653);
        g.fillRect(x, y + 2, filled, 3);
        g.setColor(1819385);
        g.drawLine(x, y + 5, x + filled - 1, y + 5);
    }

    /**
     * Maps team through levelOf to a sprite frame and draws one of two shared GameState sprites at
     * the screen position; team 0 or below maps to -1 and draws nothing. setFrame is called only
     * when the sprite's frame differs from the wanted one.
     */
    private void drawUnitSprite(Graphics g, int worldX, int worldY, byte team, boolean toRed) {
        int screenX = worldX - GameState.getInstance().viewX;
        int screenY = worldY - GameState.getInstance().viewY;
        byte frame = levelOf(team);
        if (frame > -1) {
            if (toRed) {
                if (GameState.getInstance().buttonOk.getFrame() != frame) {
                    GameState.getInstance().buttonOk.setFrame(frame);
                }
                GameState.getInstance().buttonOk.drawCurrent(g, screenX, screenY);
            } else {
                if (GameState.getInstance().dialogBox.getFrame() != frame) {
                    GameState.getInstance().dialogBox.setFrame(frame);
                }
                GameState.getInstance().dialogBox.drawCurrent(g, screenX, screenY);
            }
        }
    }

    /**
     * Outlines the actor that matches GameState.quality, only while the player has hit something
     * and the pointer is held. Quality 1 uses settings, 2 and 3 use sceneManager, 5 uses timerTask
     * and 4 uses menuController. Each is skipped when null, and only quality 3 adds the 4-pixel
     * lift.
     */
    private void drawTargetMarker() {
        if (BattlePlayer.instance.hitSomething && GameScreen2.getInstance().pointerDown) {
            int lift = 0;
            if (GameState.getInstance().quality == 1) {
                lift = 0;
            } else if (GameState.getInstance().quality == 3) {
                lift = 4;
            }
            if (GameState.getInstance().quality == 1) {
                if (GameState.getInstance().settings != null) {
                    this.drawTargetHighlight(GameState.getInstance().settings,
                            GameState.getInstance().settings.x,
                            GameState.getInstance().settings.y,
                            GameState.getInstance().settings.width,
                            GameState.getInstance().settings.height, lift);
                }
            } else if (GameState.getInstance().quality == 3) {
                if (GameState.getInstance().sceneManager != null) {
                    this.drawTargetHighlight(GameState.getInstance().sceneManager,
                            GameState.getInstance().sceneManager.x,
                            GameState.getInstance().sceneManager.y,
                            GameState.getInstance().sceneManager.width,
                            GameState.getInstance().sceneManager.height, lift);
                }
            } else if (GameState.getInstance().quality == 2) {
                if (GameState.getInstance().sceneManager != null) {
                    this.drawTargetHighlight(GameState.getInstance().sceneManager,
                            GameState.getInstance().sceneManager.x,
                            GameState.getInstance().sceneManager.y,
                            GameState.getInstance().sceneManager.width,
                            GameState.getInstance().sceneManager.height, lift);
                }
            } else if (GameState.getInstance().quality == 5) {
                if (GameState.getInstance().timerTask != null) {
                    this.drawTargetHighlight(GameState.getInstance().timerTask,
                            GameState.getInstance().timerTask.x,
                            GameState.getInstance().timerTask.y,
                            GameState.getInstance().timerTask.width,
                            GameState.getInstance().timerTask.height, lift);
                }
            } else if (GameState.getInstance().quality == 4 && GameState.getInstance().menuController != null) {
                this.drawTargetHighlight(GameState.getInstance().menuController,
                        GameState.getInstance().menuController.x,
                        GameState.getInstance().menuController.y,
                        GameState.getInstance().menuController.width,
                        GameState.getInstance().menuController.height, lift);
            }
        }
    }

    /**
     * Draws a red rectangle anchored bottom-center at the actor's position, with its size taken
     * from the actor's own width and height fields. For an actor 20x30 at screen (100, 80) with
     * lift 4, the rectangle is (90, 54, 20, 34).
     */
    private void drawTargetHighlight(Actor actor, int worldX, int worldY, int width, int height, int lift) {
        int screenX = worldX - GameState.getInstance().viewX;
        int screenY = worldY - GameState.getInstance().viewY;
        Draw.drawRect(screenX - (actor.width >> 1), screenY - actor.height + lift, actor.width, actor.height + lift, 16711680);
    }

    /**
     * Buckets team in pairs: 1-2 gives 0, 3-4 gives 1, 5-6 gives 2, and 7 or more gives 3; zero or
     * negative gives -1, which the draw code treats as hidden.
     */
    public byte levelOf(byte team) {
        byte level;
        if (team <= 0) {
            level = -1;
        } else if (team <= 2) {
            level = 0;
        } else if (team <= 4) {
            level = 1;
        } else if (team <= 6) {
            level = 2;
        } else {
            level = 3;
        }
        return level;
    }

    /**
     * The same page value is both pushed as a scene layer and passed to the popup, so the layer
     * and the menu stay paired.
     */
    public void showDialog(byte id, String[] options, byte page) {
        SceneManager.getInstance().pushLayer(page);
        PopupMenu.getInstance().open(page, id, options);
    }

    /**
     * The whole body is in one try, so an exception in any step logs a trace and skips every later
     * step for this frame only.
     */
    public void update(int delta) {
        try {
            WorldMap.getInstance().update(delta);
            if (this.active2) {
                if (!GameState.getInstance().isMuted) {
                    this.handleInput();
                    // Pointer handling runs only on devices with a pointer, and only while it is
                    // pressed.
                    if (GameScreen2.getInstance().hasPointer && GameScreen2.getInstance().pointerDown) {
                        this.handlePointer();
                    }
                }
            } else {
                // Clearing the one-shot flags while unfocused stops a press made before focus was
                // lost from firing later.
                this.nearbyEnabled = false;
                this.prevSelect = false;
                this.meleeEnabled = false;
                this.pendingClose = false;
            }
            // mode is 1 only after handleDialog case 4 got its dialog.
            if (mode == 1) {
                this.stopFlagAnimation();
            }
            if (GameState.getInstance().buttonOk.getFrame() != -1) {
                GameState.getInstance().buttonOk.update();
            }
            if (GameState.getInstance().dialogBox.getFrame() != -1) {
                GameState.getInstance().dialogBox.update();
            }
            // Releasing the pointer clears the hit flag that drawTargetMarker needs.
            if (!GameScreen2.getInstance().pointerDown) {
                BattlePlayer.instance.hitSomething = false;
            }
            // The leftover past 1000 is dropped rather than carried. With delta 300 the timer
            // reads 300, 600, 900, then 1200, which pulses and resets to 0, so pulses come about
            // every 1200 ms.
            this.frameTimer += delta;
            if (this.frameTimer > 1000) {
                this.frameTimer = 0;
                this.tick1000 = true;
            } else {
                this.tick1000 = false;
            }
            // The candidate lists are emptied before the collections below refill them, so they
            // only hold actors seen in this frame.
            this.clearLists();
            Enumeration iterator;
            // Each of these two collections has its own try, so a bad element only cuts short its
            // own loop and not the later collections.
            try {
                if (GameState.getInstance().soundCache != null && !GameState.getInstance().soundCache.isEmpty()) {
                    iterator = GameState.getInstance().soundCache.elements();
                    while (iterator.hasMoreElements()) {
                        ItemPile mapItem = (ItemPile) iterator.nextElement();
                        // Hidden piles are neither moved nor updated, and only selectable ones
                        // become candidates.
                        if (mapItem.visible) {
                            mapItem.syncPosition();
                            mapItem.update(delta);
                            if (mapItem.selectable) {
                                this.addCandidate((Actor) mapItem);
                            }
                        }
                    }
                }
            } catch (Exception exception) {
                exception.printStackTrace();
            }
            try {
                if (GameState.getInstance().imageCache != null && !GameState.getInstance().imageCache.isEmpty()) {
                    iterator = GameState.getInstance().imageCache.elements();
                    while (iterator.hasMoreElements()) {
                        InventoryItem particle = (InventoryItem) iterator.nextElement();
                        if (particle.visible) {
                            particle.syncPosition();
                            particle.update(delta);
                            // Every visible element of this collection becomes a candidate, with
                            // no selectable check.
                            this.addCandidate((Actor) particle);
                        }
                    }
                }
            } catch (Exception exception) {
                exception.printStackTrace();
            }
            if (GameState.getInstance().audioPlayer != null) {
                GameState.getInstance().audioPlayer.update(delta);
            }
            Avatar member;
            if (GameState.getInstance().paletteCache != null) {
                iterator = GameState.getInstance().paletteCache.elements();
                while (iterator.hasMoreElements()) {
                    member = (Avatar) iterator.nextElement();
                    if (member != null) {
                        member.update(delta);
                        member.syncPosition();
                        // This reduces to skipping when showAll is off and the avatar's group
                        // differs from the player's. With showAll on, every avatar is a candidate;
                        // with it off, only same-group avatars are. These call update before
                        // syncPosition, unlike the other collections.
                        if (!Config.showAll && (Config.showAll || BattlePlayer.instance.groupId != member.groupId)) {
                            continue;
                        }
                        this.addCandidate((Actor) member);
                    }
                }
            }
            if (GameState.getInstance().stringTable != null) {
                iterator = GameState.getInstance().stringTable.elements();
                while (iterator.hasMoreElements()) {
                    MapActor object = (MapActor) iterator.nextElement();
                    if (object != null) {
                        object.syncPosition();
                        object.update(delta);
                        this.addCandidate((Actor) object);
                    }
                }
            }
            // The NpcSprite and ItemSprite collections are only moved and updated; they never
            // become candidates.
            if (GameState.getInstance().textCache != null && !GameState.getInstance().textCache.isEmpty()) {
                iterator = GameState.getInstance().textCache.elements();
                while (iterator.hasMoreElements()) {
                    NpcSprite tile = (NpcSprite) iterator.nextElement();
                    if (tile != null) {
                        tile.syncPosition();
                        tile.update(delta);
                    }
                }
            }
            if (GameState.getInstance().animCache != null && !GameState.getInstance().animCache.isEmpty()) {
                iterator = GameState.getInstance().animCache.elements();
                while (iterator.hasMoreElements()) {
                    ItemSprite sprite = (ItemSprite) iterator.nextElement();
                    if (sprite != null) {
                        sprite.syncPosition();
                        sprite.update(delta);
                    }
                }
            }
            if (GameState.getInstance().spriteCache != null && !GameState.getInstance().spriteCache.isEmpty()) {
                Npc monsterSprite;
                iterator = GameState.getInstance().spriteCache.elements();
                while (iterator.hasMoreElements()) {
                    monsterSprite = (Npc) iterator.nextElement();
                    if (monsterSprite != null) {
                        monsterSprite.syncPosition();
                        monsterSprite.update(delta);
                        this.addCandidate((Actor) monsterSprite);
                    }
                }
            }
            // Keeps one chosen monster until its hp reads 0. A chosen id missing from the cache
            // keeps the choice. With no choice and the HUD not active, a new pick happens every
            // 15000 ms of accumulated delta.
            if (this.encounterRate > 0 && GameState.getInstance().spriteCache != null) {
                if (this.selectedMonster != 0) {
                    Npc monsterSprite = this.getMonsterById(this.selectedMonster);
                    if (monsterSprite != null && monsterSprite.getHp() == 0) {
                        this.selectedMonster = 0;
                    }
                } else if (!this.active) {
                    this.summonTimer += delta;
                    if (this.summonTimer >= 15000) {
                        this.pickRandomMonster();
                        this.summonTimer = 0;
                    }
                }
            }
            // Same scheme as above for the stringTable collection, keyed by an Integer id,
            // re-picking every 5000 ms.
            if (this.autoSpawnEnabled && GameState.getInstance().stringTable != null) {
                if (this.selectedTarget != 0) {
                    MapActor targetObj = (MapActor) GameState.getInstance().stringTable.get(new Integer(this.selectedTarget));
                    if (targetObj != null && targetObj.getHp() == 0) {
                        this.selectedTarget = 0;
                    }
                } else if (!this.active) {
                    this.spawnTimer += delta;
                    if (this.spawnTimer >= 5000) {
                        this.pickRandomTarget();
                        this.spawnTimer = 0;
                    }
                }
            }
            // At most one selection runs per frame, in this order. The first three cycle forward
            // from currentTarget + 1 in attackList, differing only in the two numeric arguments
            // passed to selectTarget. The fourth rescans fighterList from 0 and discards the
            // result.
            if (this.prevSelect) {
                this.prevSelect = false;
                this.dumpTargets(attackList, false);
                currentTarget = this.selectTarget(attackList, currentTarget + 1, -1, -1, true);
                DebugLog.getInstance().log("Sel: " + currentTarget);
            } else if (this.meleeEnabled) {
                this.meleeEnabled = false;
                this.dumpTargets(attackList, false);
                currentTarget = this.selectTarget(attackList, currentTarget + 1, 1, 1, true);
                DebugLog.getInstance().log("Sel: " + currentTarget);
            } else if (this.pendingClose) {
                this.pendingClose = false;
                this.dumpTargets(attackList, false);
                currentTarget = this.selectTarget(attackList, currentTarget + 1, 3, 3, true);
                DebugLog.getInstance().log("Sel: " + currentTarget);
            } else if (this.nearbyEnabled) {
                this.dumpTargets(fighterList, true);
                this.selectTarget(fighterList, 0, -1, -1, false);
            }
            // Fires once per tick1000 pulse, about once per second or a little more, as traced
            // above.
            if (this.tick1000) {
                BattlePlayer.instance.tickSecond();
            }
            if (GameConfig.fullscreen) {
                EquipmentManager.getInstance().tick((byte) 1, delta);
            }
            if (GameConfig.showHud) {
                EquipmentManager.getInstance().tick((byte) 2, delta);
            }
            this.advanceClock(delta);
            // The timers run one after another: countdownTicks only falls once cooldown has hit 0,
            // and chatLogHidden is reset when 5000 ms or less remain. countdownRunning is cleared
            // only when both are exhausted. Subtracting int delta from the short cooldown narrows
            // the result.
            if (this.cooldown > 0) {
                this.cooldown -= delta;
                if (this.cooldown <= 0) {
                    this.cooldown = 0;
                }
            } else if (this.countdownTicks > 0) {
                this.countdownTicks -= delta;
                if (this.countdownTicks <= 5000) {
                    this.chatLogHidden = false;
                }
            } else {
                this.countdownRunning = false;
            }
            this.updateSkillBars();
            // Popups rise one after another; the list is dropped once the last one has risen far enough.
            popups: {
                if (expPopups != null) {
                    int index;
                    // Walks the leading run of rows that are not waiting and stops at the first
                    // row whose offset is 0. Each rising row climbs 6 per frame; a row past 5 font
                    // heights becomes -1, or drops the whole array if it is the last row.
                    for (index = 0; index < expPopups.length && expPopups[index][2] != 0; index++) {
                        if (expPopups[index][2] > 0) {
                            expPopups[index][2] += 6;
                            if (expPopups[index][2] > 5 * GameConfig.fontHeight) {
                                if (index == expPopups.length - 1) {
                                    expPopups = null;
                                    break popups;
                                }
                                expPopups[index][2] = -1;
                            }
                        }
                    }
                    // Starts the first waiting row once the row before it has climbed more than
                    // one font height or finished. With fontHeight 12 the previous row reads 1, 7,
                    // 13, so the next one starts on that third frame. A waiting row at index 0 is
                    // never started here, so the first row must already be nonzero.
                    if (index > 0 && index < expPopups.length) {
                        if (expPopups[index - 1][2] > GameConfig.fontHeight || expPopups[index - 1][2] == -1) {
                            expPopups[index][2] = 1;
                        }
                    }
                }
            }
            this.removeExpiredToasts();
            // Before the start, a toast is shown at each whole second of duelCountdown. When it
            // reaches 0 or below, the duel starts and duelCountdown takes the duel length. After
            // that, a reminder is shown whenever duelTimeLeft is a multiple of cursor; for
            // example, cursor 10000 and 60000 ms give toasts at 50000, 40000 and so on.
            if (this.duelTimeLeft > 0) {
                this.duelCountdown -= 100;
                if (this.duelStarted) {
                    this.duelTimeLeft -= 100;
                    if (this.duelTimeLeft % this.cursor == 0) {
                        GameScreen2.getInstance().addToastMessage("\u51B3\u6597\u5269\u4F59\u65F6\u95F4" + this.duelTimeLeft / 1000 + "\u79D2");
                    }
                } else if (this.duelCountdown <= 0) {
                    this.duelStarted = true;
                    this.duelCountdown = this.duelTimeLeft;
                    GameScreen2.getInstance().addToastMessage("\u51B3\u6597\u5F00\u59CB\uFF01");
                    // Adds one because duelTimeLeft has not been lowered yet on this frame; 60000
                    // shows 61.
                    GameScreen2.getInstance().addToastMessage("\u51B3\u6597\u5269\u4F59\u65F6\u95F4" + (this.duelTimeLeft / 1000 + 1) + "\u79D2");
                    if (GameState.getInstance().paletteCache != null) {
                        member = (Avatar) GameState.getInstance().paletteCache.get(new Integer(this.duelTargetId));
                        if (member != null) {
                            member.inDuel = true;
                            // When the duel opponent's id equals GameState.lineCount, the player's
                            // target is set to GameState.sceneManager.
                            if (this.duelTargetId == GameState.getInstance().lineCount) {
                                BattlePlayer.instance.setTarget(GameState.getInstance().sceneManager);
                            }
                        }
                    }
                } else if (this.duelCountdown > 0 && this.duelCountdown % 1000 == 0) {
                    GameScreen2.getInstance().addToastMessage(this.duelCountdown / 1000 + "\u79D2\u540E\u5F00\u59CB\u51B3\u6597");
                }
            }
            if (this.hintTimer > 0) {
                this.hintTimer -= delta;
                if (this.hintTimer <= 0) {
                    this.hoverName = null;
                }
            }
            // Counts four updates on pointer devices, then sets flashState to -1 once.
            if (GameScreen2.getInstance().hasPointer) {
                if (this.flashTimer < 4) {
                    ++this.flashTimer;
                } else if (this.flashState != -1) {
                    this.flashState = -1;
                }
            }
            this.scroll();
            // Only whole seconds count: while at least 1000 ms remain, the loading image is loaded
            // if absent, and it is released once under a second is left. For example, 1500 minus
            // 600 leaves 900, which is 0 whole seconds, so the image is released.
            if (GameState.startMillis / 1000L > 0L) {
                GameState.startMillis -= delta;
                if (GameState.loadingImage == null && GameState.startMillis / 1000L > 0L) {
                    GameState.loadingImage = SpriteFactory.loadImage(GameState.gameId + "", "prop");
                }
                if (GameState.startMillis / 1000L <= 0L) {
                    GameState.loadingImage = null;
                }
            }
            if (this.radarIcons != null) {
                this.updateRadar();
            }
            // Counts down by delta; a value that goes negative is set back to 0 only on the next
            // call.
            if (GameState.getInstance().cacheSize > 0) {
                GameState.getInstance().cacheSize -= delta;
            } else {
                GameState.getInstance().cacheSize = 0;
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    /**
     * Drops the static instance reference after emptying this HUD's own image cache.
     */
    public void exit() {
        if (this.imageCache != null) {
            this.imageCache.clear();
        }
        instance = null;
    }

    public void setFocus(boolean active) {
        this.active2 = active;
    }

    /**
     * Resets duel and auto-targeting state, removes the HUD layers and pushes layer 6 when no menu
     * panel is open, and resets the map, world and scene managers. The final loop expects each
     * packetBuffer entry to be a valid index of a BattleMember in drawQueue; its byte counter
     * limits it to 127 entries.
     */
    public void enter2() {
        this.endDuel(false);
        this.selectedMonster = 0;
        this.selectedTarget = 0;
        this.encounterRate = 0;
        this.autoSpawnEnabled = false;
        if (GameScreen2.getInstance().menuPanel == null) {
            SceneManager.getInstance().removeLayer(7);
            if (GameScreen2.getInstance().mapPanel != null) {
                SceneManager.getInstance().removeLayer((int) BattleUi.getInstance().layerId);
            }
            SceneManager.getInstance().removeLayer(4);
            SceneManager.getInstance().pushLayer((byte) 6);
        }
        this.resetMapState();
        WorldMap.getInstance().reset();
        SceneManager.getInstance().reset();
        if (BattlePlayer.instance.sceneType == 5) {
            SpriteFactory.getInstance().reset();
        }
        if (BattlePlayer.instance.team == null && BattlePlayer.instance.guild == null) {
            GameState.getInstance().yOffsets = null;
        }
        if (GameState.getInstance().packetBuffer != null) {
            for (byte i = 0; i < GameState.getInstance().packetBuffer.length; ++i) {
                ((BattleMember) GameState.getInstance().drawQueue.elementAt(GameState.getInstance().packetBuffer[i])).targetId = -1;
                ((BattleMember) GameState.getInstance().drawQueue.elementAt(GameState.getInstance().packetBuffer[i])).actionId = -1;
            }
        }
    }

    /**
     * Each case asks requestDialog with its own priority and shows its message only if granted.
     * mode is reset to 0 first and set to 1 only by case 4.
     */
    public void handleDialog(byte dialogId) {
        this.mode = 0;
        switch (dialogId) {
            case 1: {
                if (this.requestDialog(dialogId, (byte) 1)) {
                    TradeScreen.getInstance().showMessage(dialogId,
                            "\u662F\u5426\u524D\u5F80" + WorldMap.getInstance().buildingNames[BattlePlayer.instance.buildingIndex] + "\uFF1F",
                            (byte) 2);
                    break;
                }
                break;
            }
            case 9: {
                if (this.requestDialog(dialogId, (byte) 3)) {
                    TradeScreen.getInstance().showMessage((byte) 9, " ", (byte) 9);
                    // Clears these GameState values only after the dialog was granted.
                    GameState.getInstance().expGain = -1;
                    GameState.getInstance().goldAmount = -1;
                    GameState.getInstance().cursorCol = 0;
                    GameState.getInstance().langMap = null;
                    GameState.getInstance().stringMap = null;
                }
                break;
            }
            case 4: {
                if (this.requestDialog(dialogId, (byte) 1)) {
                    this.mode = 1;
                    TradeScreen.getInstance().showMessage(dialogId, "\u6B63\u5728\u52A0\u8F7D\u5730\u56FE...", (byte) 2);
                }
                break;
            }
            case 8: {
                if (this.requestDialog(dialogId, (byte) 5)) {
                    TradeScreen.getInstance().computeListSize();
                }
                break;
            }
            // Picks cursorIndex from the sceneManager's team (20) or guild (30), otherwise from
            // the player's team (0) or guild (10). With no team or guild anywhere, the plain break
            // leaves the switch and no dialog is requested.
            case 3: {
                selection: {
                    if (GameState.getInstance().sceneManager != null) {
                        if (GameState.getInstance().sceneManager.team != null) {
                            this.cursorIndex = 20;
                            break selection;
                        }
                        if (GameState.getInstance().sceneManager.guild != null) {
                            this.cursorIndex = 30;
                            break selection;
                        }
                    }
                    if (BattlePlayer.instance.team != null) {
                        this.cursorIndex = 0;
                    } else {
                        if (BattlePlayer.instance.guild == null) break;
                        this.cursorIndex = 10;
                    }
                }
                if (!this.requestDialog(dialogId, (byte) 1)) break;
                TradeScreen.getInstance().clearTimers(this.cursorIndex);
                break;
            }
            case 6: {
                if (this.requestDialog(dialogId, (byte) 4)) {
                    if (GameScreen2.getInstance().mapPanel != null) {
                        SceneManager.getInstance().removeLayer((int) BattleUi.getInstance().layerId);
                    }
                    SceneManager.getInstance().removeLayer(5);
                    SceneManager.getInstance().removeLayer(8);
                    // The same text is also stored in GameState.dataPath as well as being shown.
                    GameState.dataPath = "\u4F60\u5DF2\u6B7B\u4EA1\uFF0C\u662F\u5426\u5728\u6700\u8FD1\u7684\u590D\u6D3B\u70B9\u91CD\u751F\uFF1F";
                    TradeScreen.getInstance().showMessage(dialogId, "\u4F60\u5DF2\u6B7B\u4EA1\uFF0C\u662F\u5426\u5728\u6700\u8FD1\u7684\u590D\u6D3B\u70B9\u91CD\u751F\uFF1F",
                            (byte) 2);
                }
                break;
            }
            case 14: {
                if (this.requestDialog(dialogId, (byte) 3)) {
                    TradeScreen.getInstance().showMessage(dialogId, "\u662F\u5426\u9000\u51FA\u6E38\u620F\uFF1F", (byte) 2);
                }
                break;
            }
            case -21: {
                if (this.requestDialog(dialogId, (byte) 3)) {
                    TradeScreen.getInstance().showMessage(dialogId, GameState.getInstance().statusText, (byte) 2);
                }
                break;
            }
            case 17: {
                if (this.requestDialog(dialogId, (byte) 2)) {
                    TradeScreen.getInstance().showMessage(dialogId, "\u786E\u5B9A\u53D6\u6D88\u4E2A\u4EBA\u5546\u5E97\u5417\uFF1F", (byte) 2);
                }
                break;
            }
            // The message is titleText followed by one of two phrases picked by isFullscreen, then
            // a closing question.
            case 18: {
                if (this.requestDialog(dialogId, (byte) 2)) {
                    StringBuffer msg = new StringBuffer();
                    msg.append(GameState.getInstance().titleText);
                    if (GameState.getInstance().isFullscreen) {
                        msg.append("\u5E0C\u671B\u6210\u4E3A\u4F60\u7684\u5F92\u5F1F");
                    } else {
                        msg.append("\u60F3\u8981\u6536\u4F60\u4E3A\u5F92");
                    }
                    msg.append("\uFF0C\u662F\u5426\u613F\u610F\uFF1F");
                    TradeScreen.getInstance().showMessage(dialogId, msg.toString(), (byte) 2);
                }
            }
        }
    }

    /**
     * Always requests at priority 1, the lowest used here.
     */
    public void showMessage(byte dialogId, String message) {
        this.mode = 0;
        if (this.requestDialog(dialogId, (byte) 1)) {
            TradeScreen.getInstance().showMessage(dialogId, message, (byte) 2);
        }
    }

    /**
     * Dialogs 9, 8 and 6 strip the HUD layers first, even when the request is then refused. With
     * no open dialog, layer 7 is pushed and the request wins. When eventType is 10 and the request
     * is not 9, it is refused, and priorities 2, 3 and 5 run their menu action at once.
     */
    public boolean requestDialog(byte dialogId, byte priority) {
        if (dialogId == 9 || dialogId == 8 || dialogId == 6) {
            if (GameScreen2.getInstance().mapPanel != null) {
                SceneManager.getInstance().removeLayer((int) BattleUi.getInstance().layerId);
            }
            SceneManager.getInstance().removeLayer(5);
            SceneManager.getInstance().removeLayer(8);
        }
        // A dialog is already open: the request only wins with a higher priority.
        if (GameScreen2.getInstance().chatPanel != null) {
            byte currentPriority = TradeScreen.getInstance().actionCode;
            byte currentId = TradeScreen.getInstance().eventType;
            if (TradeScreen.getInstance().eventType == 10 && dialogId != 9) {
                if (priority == 2 || priority == 3 || priority == 5) {
                    this.runMenuAction(dialogId, false);
                }
                return false;
            }
            // A higher priority preempts: an open dialog of priority 2 or 3 gets its menu action
            // run as cancelled (true), then the new priority is recorded. For example, open 1 and
            // request 2 gives true.
            if (priority > currentPriority) {
                if (currentPriority == 2 || currentPriority == 3) {
                    this.runMenuAction(currentId, true);
                }
                TradeScreen.getInstance().actionCode = priority;
                return true;
            }
            // A lower or equal priority of 2 or 3 is refused after running its own action (false);
            // an equal priority of any other value replaces the open dialog. For example, open 4
            // and request 2 gives false, while open 1 and request 1 gives true.
            if (priority == 2 || priority == 3) {
                this.runMenuAction(dialogId, false);
            } else if (priority == currentPriority) {
                TradeScreen.getInstance().actionCode = priority;
                return true;
            }
            return false;
        }
        SceneManager.getInstance().pushLayer((byte) 7);
        TradeScreen.getInstance().actionCode = priority;
        return true;
    }
}
