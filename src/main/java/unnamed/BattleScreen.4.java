package unnamed;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public class BattleScreen implements LayoutConstants, GameScene
{

    private final String secondsLabel = "\u79d2";

    public final String injuryText = "\uff1f";

    public final String deadNotice = "\u4f60\u5df2\u6b7b\u4ea1\uff0c\u662f\u5426\u5728\u6700\u8fd1\u7684\u590d\u6d3b\u70b9\u91cd\u751f\uff1f";
    public final String chatLogTitle = "\u804a\u5929\u8bb0\u5f55";

    public final String viewButton = "\u67e5\u3000\u3000\u770b";
    public final String addFriendLabel = "\u52a0\u4e3a\u597d\u53cb";

    public final String inviteTeamButton = "\u961f\u4f0d\u9080\u8bf7";
    private final String duelEndText = "\u51b3\u6597\u7ed3\u675f";
    private final String duelStartText = "\u51b3\u6597\u5f00\u59cb\uff01";
    public byte autoMode;
    public byte dialogMode;
    public String lastItemName;
    public short cooldownTicks;
    public boolean active;
    public int selectedIndex2;
    public boolean duelActive;
    public int duelOpponentId;
    public int countdownMs;
    public int startDelayMs;
    public int duelInterval;
    private static BattleScreen instance;
    public boolean active2;
    public boolean hintVisible;
    private int hintTimer;
    private boolean busy;
    private short cooldown;
    private int[][] expPopups;
    public byte randomTargetCount;
    private int summonTimer;
    private int randomTargetId;
    public boolean autoSummon;
    private int autoTimer;
    private int autoTargetId;
    public Hashtable cachedEffects;
    private byte idleState;
    private byte idleCounter;
    private int elapsedMs;
    private boolean clearedCombat;
    private boolean blocked;
    private boolean chatOpened;
    private boolean clearedParty;
    private boolean tickPulse;
    Sprite[] radarIcons;
    public int animFrame;
    /**
     * These lists are static, so every instance shares them, and they are rebuilt each update.
     */
    private static Vector combatTargets;
    private static Vector otherTargets;
    public static int selectedIndex;

    {
        // dialogMode -1 means no option set has been chosen yet.
        dialogMode = -1;
        active2 = false;
        busy = false;
        clearedCombat = false;
        blocked = false;
        chatOpened = false;
        clearedParty = false;
        tickPulse = false;
        lastItemName = null;
        cooldownTicks = 0;
    }

    /**
     * w is the filled width and total the full track width, both in pixels. The frame is total + 2
     * by 9 pixels, running from y - 1 to y + 7.
     */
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
        int x = tx - GameState.getInstance().cameraX;
        int y = ty - GameState.getInstance().cameraY;
        // A style of 0 or less maps to -1, and nothing is drawn.
        byte ft = this.toTier(style);
        if (ft > -1)
        {
            if (movePointer)
            {
                // The frame is set only when it differs, so drawing every frame does not restart
                // the sprite's animation.
                if (GameState.getInstance().pointerSprite.getFrameIndex() != ft)
                {
                    GameState.getInstance().pointerSprite.setFrame(ft);
                }
                GameState.getInstance().pointerSprite.drawFrame(g, x, y);
            }
            else
            {
                if (GameState.getInstance().cursorSprite.getFrameIndex() != ft)
                {
                    GameState.getInstance().cursorSprite.setFrame(ft);
                }
                GameState.getInstance().cursorSprite.drawFrame(g, x, y);
            }
        }
    }

    private void drawTargetMarker()
    {
        // The outline is drawn only while auto fight is on and the pointer is held. Each view mode
        // outlines a different actor, and only mode 3 uses the offset of 4.
        if (BattleUnit.instance.autoFight && InputGame.getInstance().pointerDown)
        {
            int offset = 0;
            if (GameState.getInstance().viewMode == 1)
            {
                offset = 0;
            }
            else if (GameState.getInstance().viewMode == 3)
            {
                offset = 4;
            }
            if (GameState.getInstance().viewMode == 1)
            {
                if (GameState.getInstance().firstActor != null)
                {
                    this.drawEntityOutline(GameState.getInstance().firstActor,
                            GameState.getInstance().firstActor.posX, GameState.getInstance().firstActor.posY,
                            GameState.getInstance().firstActor.width, GameState.getInstance().firstActor.height, offset);
                }
            }
            else if (GameState.getInstance().viewMode == 3)
            {
                if (GameState.getInstance().currentActor != null)
                {
                    this.drawEntityOutline(GameState.getInstance().currentActor,
                            GameState.getInstance().currentActor.posX, GameState.getInstance().currentActor.posY,
                            GameState.getInstance().currentActor.width, GameState.getInstance().currentActor.height, offset);
                }
            }
            else if (GameState.getInstance().viewMode == 2)
            {
                if (GameState.getInstance().currentActor != null)
                {
                    this.drawEntityOutline(GameState.getInstance().currentActor,
                            GameState.getInstance().currentActor.posX, GameState.getInstance().currentActor.posY,
                            GameState.getInstance().currentActor.width, GameState.getInstance().currentActor.height, offset);
                }
            }
            else if (GameState.getInstance().viewMode == 5)
            {
                if (GameState.getInstance().fifthActor != null)
                {
                    this.drawEntityOutline(GameState.getInstance().fifthActor,
                            GameState.getInstance().fifthActor.posX, GameState.getInstance().fifthActor.posY,
                            GameState.getInstance().fifthActor.width, GameState.getInstance().fifthActor.height, offset);
                }
            }
            else if (GameState.getInstance().viewMode == 4 && GameState.getInstance().centerActor != null)
            {
                this.drawEntityOutline(GameState.getInstance().centerActor,
                        GameState.getInstance().centerActor.posX, GameState.getInstance().centerActor.posY,
                        GameState.getInstance().centerActor.width, GameState.getInstance().centerActor.height, offset);
            }
        }
    }

    private void drawEntityOutline(Actor entity, int worldX, int worldY, int w, int h, int offset)
    {
        int x = worldX - GameState.getInstance().cameraX;
        int y = worldY - GameState.getInstance().cameraY;
        // The actor's position is its bottom centre; the box is centred on it and rises by the
        // entity's height. offset moves the top down by offset and the bottom to y + 2 * offset,
        // e.g. 8 pixels below the position for offset 4.
        GraphicsUtil.drawRect(x - (entity.width >> 1), y - entity.height + offset,
                entity.width, entity.height + offset, 16711680);
    }

    // maps a level of 1..7+ onto frame tiers 0..3, -1 for none
    public byte toTier(byte tier)
    {
        // Worked example: 1 and 2 give 0, 5 and 6 give 2, and anything from 7 up gives 3.
        return (byte) (tier <= 0 ? -1 : (tier <= 2 ? 0 : (tier <= 4 ? 1 : (tier <= 6 ? 2 : 3))));
    }

    public void sendChoices(byte screenId, String[] options, byte context)
    {
        SceneManager.getInstance().openLayer(context);
        MenuPanel.getInstance().open(context, screenId, options);
    }

    /**
     * Advances the whole scene for one frame. Any uncaught exception ends this frame early,
     * skipping the remaining steps until the next call.
     */
    public void update(int dt)
    {
        try
        {
            GameMap.getInstance().update(dt);
            if (active2)
            {
                if (!GameState.getInstance().paused)
                {
                    updateSkillBars();
                    if (InputGame.getInstance().hasPointer &&
                            InputGame.getInstance().pointerDown)
                    {
                        handleTouch();
                    }
                }
            }
            else
            {
                // Losing focus drops any pending target-cycle request, so it is not replayed on
                // return.
                blocked = chatOpened = clearedParty = clearedCombat = false;
            }
            if (autoMode == 1)
            {
                releaseFlag();
            }
            // A sprite whose frame index is -1 is not advanced.
            if (GameState.getInstance().pointerSprite.getFrameIndex() != -1)
            {
                GameState.getInstance().pointerSprite.advanceFrame();
            }
            if (GameState.getInstance().cursorSprite.getFrameIndex() != -1)
            {
                GameState.getInstance().cursorSprite.advanceFrame();
            }
            // Releasing the pointer always ends auto fight, so auto fight lasts only while the
            // pointer is held.
            if (!InputGame.getInstance().pointerDown)
            {
                BattleUnit.instance.autoFight = false;
            }
            // Raises tickPulse for a single frame roughly once a second. The time past 1000 is
            // discarded, so pulses drift slightly late.
            if ((elapsedMs += dt) > 1000)
            {
                elapsedMs = 0;
                tickPulse = true;
            }
            else
            {
                tickPulse = false;
            }
            // The target lists are rebuilt from scratch each frame by the addTarget calls below.
            // Npcs and decorations are updated but never become targets.
            clearTargetLists();
            try
            {
                if (GameState.getInstance().marks != null && !GameState.getInstance().marks.isEmpty())
                {
                    Enumeration en = GameState.getInstance().marks.elements();
                    while (en.hasMoreElements())
                    {
                        Mark mark = (Mark) en.nextElement();
                        if (mark.active)
                        {
                            mark.tick();
                            mark.update(dt);
                            // Only marks with removeOnExit join the target list.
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
                if (GameState.getInstance().bagIcons != null && !GameState.getInstance().bagIcons.isEmpty())
                {
                    Enumeration en = GameState.getInstance().bagIcons.elements();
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
            if (GameState.getInstance().effectManager != null)
            {
                GameState.getInstance().effectManager.update(dt);
            }
            if (GameState.getInstance().combatants != null)
            {
                Enumeration en = GameState.getInstance().combatants.elements();
                while (en.hasMoreElements())
                {
                    Combatant combatant = (Combatant) en.nextElement();
                    if (combatant != null)
                    {
                        combatant.update(dt);
                        combatant.tick();
                        // Other combatants are targetable only when ClientConfig.showAll is set;
                        // the player's own combatant always is.
                        if (ClientConfig.showAll || BattleUnit.instance.id == combatant.id)
                        {
                            addTarget((Actor) combatant);
                        }
                    }
                }
            }
            if (GameState.getInstance().monsters != null)
            {
                Enumeration en = GameState.getInstance().monsters.elements();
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
            if (GameState.getInstance().npcs != null && !GameState.getInstance().npcs.isEmpty())
            {
                Enumeration en = GameState.getInstance().npcs.elements();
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
            if (GameState.getInstance().decorations != null && !GameState.getInstance().decorations.isEmpty())
            {
                Enumeration en = GameState.getInstance().decorations.elements();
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
            if (GameState.getInstance().players != null && !GameState.getInstance().players.isEmpty())
            {
                Enumeration en = GameState.getInstance().players.elements();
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
            if (randomTargetCount > 0 && GameState.getInstance().players != null)
            {
                // A picked target is kept until its task count reaches 0, and a target that has
                // disappeared leaves randomTargetId set. A new pick happens every 15 s, and only
                // while active is false.
                if (randomTargetId != 0)
                {
                    Npc target = this.findMonster(randomTargetId);
                    if (target != null && target.getTaskCount() == 0)
                    {
                        randomTargetId = 0;
                    }
                }
                else if (!active)
                {
                    summonTimer += dt;
                    if (summonTimer >= 15000)
                    {
                        this.pickRandomMonster();
                        summonTimer = 0;
                    }
                }
            }
            if (autoSummon && GameState.getInstance().monsters != null)
            {
                // Same scheme as above with a 5 s period. The pick is released when the monster's
                // speed reaches 0.
                if (autoTargetId != 0)
                {
                    Monster target = (Monster) GameState.getInstance().monsters.get(new Integer(autoTargetId));
                    if (target != null && target.getSpeed() == 0)
                    {
                        autoTargetId = 0;
                    }
                }
                else if (!active)
                {
                    autoTimer += dt;
                    if (autoTimer >= 5000)
                    {
                        this.pickRandomSkill();
                        autoTimer = 0;
                    }
                }
            }
            // The first three flags are one-shot and are cleared when handled. Each advances
            // selectedIndex from the entry after the current one, with a different filter pair.
            // clearedCombat is not cleared here, so the combat list is reselected every frame
            // until the screen loses focus.
            if (blocked)
            {
                blocked = false;
                this.logTargets(otherTargets, false);
                selectedIndex = selectTarget(otherTargets, selectedIndex + 1, -1, -1, true);
                DebugLog.getInstance().log("Sel: " + selectedIndex);
            }
            else if (chatOpened)
            {
                chatOpened = false;
                this.logTargets(otherTargets, false);
                selectedIndex = selectTarget(otherTargets, selectedIndex + 1, 1, 1, true);
                DebugLog.getInstance().log("Sel: " + selectedIndex);
            }
            else if (clearedParty)
            {
                clearedParty = false;
                this.logTargets(otherTargets, false);
                selectedIndex = selectTarget(otherTargets, selectedIndex + 1, 3, 3, true);
                DebugLog.getInstance().log("Sel: " + selectedIndex);
            }
            else if (clearedCombat)
            {
                this.logTargets(combatTargets, true);
                selectTarget(combatTargets, 0, -1, -1, false);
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

            // The hint timer only runs while cooldown is 0, and busy is cleared only after both
            // have run out. The hint hides when 5000 ms remain, before the timer itself reaches 0.
            if (cooldown > 0)
            {
                // cooldown is a short, and the compound subtraction narrows the result without a
                // cast, so the values must stay within short range.
                cooldown -= dt;
                if (cooldown <= 0)
                {
                    cooldown = 0;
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
            updateFrame();
            popups:
            if (expPopups != null)
            {
                int idx;
                // Column 2 of each popup row holds its rise: 0 means not yet started, a value
                // above 0 rises by 6 per frame, and -1 means finished. The scan stops at the first
                // row not yet started, so rows start strictly in order.
                for (idx = 0; idx < expPopups.length && expPopups[idx][2] != 0; ++idx)
                {
                    if (expPopups[idx][2] > 0)
                    {
                        expPopups[idx][2] += 6;
                        // A row finishes once it passes five font heights. With fontHeight 12 that
                        // is beyond 60, about 10 frames after starting at 1. When the last row
                        // finishes, the whole array is dropped and the staggering step below is
                        // skipped.
                        if (expPopups[idx][2] > 5 * GameConfig.fontHeight)
                        {
                            if (idx == expPopups.length - 1)
                            {
                                expPopups = (int[][]) null;
                                break popups;
                            }
                            expPopups[idx][2] = -1;
                        }
                    }
                }
                // The next row starts once the row before it has risen more than one font height
                // or has finished. With fontHeight 12 that takes two frames (1, 7, 13). Row 0 is
                // never started here.
                if (idx > 0 && idx < expPopups.length && (expPopups[idx - 1][2] > GameConfig.fontHeight || expPopups[idx - 1][2] == -1))
                {
                    expPopups[idx][2] = 1;
                }
            }
            removeExpiredBubbles();
            if (countdownMs > 0)
            {
                // These counters step by a fixed 100 per call whatever dt is, so duel timing
                // assumes about one update every 100 ms. The checks against 1000 rely on the
                // values staying multiples of 100.
                startDelayMs -= 100;
                if (duelActive)
                {
                    countdownMs -= 100;
                    // duelInterval must be non-zero while a duel runs. A value of 0 throws
                    // ArithmeticException, which the outer catch swallows, skipping the rest of
                    // the frame.
                    if (countdownMs % duelInterval == 0)
                    {
                        InputGame.getInstance().addMessage(
                                "\u51b3\u6597\u5269\u4f59\u65f6\u95f4" /* 决斗剩余时间 */
                                + countdownMs / 1000 + secondsLabel);
                    }
                }
                else if (startDelayMs <= 0)
                {
                    duelActive = true;
                    startDelayMs = countdownMs;
                    InputGame.getInstance().addMessage(duelStartText);
                    InputGame.getInstance().addMessage(
                            "\u51b3\u6597\u5269\u4f59\u65f6\u95f4" /* 决斗剩余时间 */
                                    + (countdownMs / 1000 + 1) + secondsLabel);
                    if (GameState.getInstance().combatants != null)
                    {
                        Combatant opponent = (Combatant)
                                GameState.getInstance().combatants.get(new Integer(duelOpponentId));
                        if (opponent != null)
                        {
                            opponent.ready = true;
                            if (duelOpponentId == GameState.getInstance().selectedActorId)
                            {
                                BattleUnit.instance.setTarget(GameState.getInstance().currentActor);
                            }
                        }
                    }
                }
                else if (startDelayMs > 0 && startDelayMs % 1000 == 0)
                {
                    InputGame.getInstance().addMessage(
                            startDelayMs / 1000 +
                                    "\u79d2\u540e\u5f00\u59cb\u51b3\u6597" /* 秒后开始决斗 */);
                }
            }
            if (cooldownTicks > 0)
            {
                // The same narrowing applies to cooldownTicks. lastItemName is cleared when it
                // runs out.
                cooldownTicks -= dt;
                if (cooldownTicks <= 0)
                {
                    lastItemName = null;
                }
            }
            if (InputGame.getInstance().hasPointer)
            {
                // With a pointer present, idleState is forced to -1 after four frames.
                if (idleCounter < 4)
                {
                    ++idleCounter;
                }
                else if (idleState != -1)
                {
                    idleState = -1;
                }
            }
            slideStep();
            // The prop timer is judged in whole seconds. The image is loaded lazily while at least
            // 1 s remains and dropped once under 1 s, e.g. at 999 ms. Below 1000 ms this block
            // stops running, so propTimerMs keeps its last value.
            if (GameState.propTimerMs / 1000L > 0L)
            {
                GameState.propTimerMs -= (long) dt;
                if (GameState.propImage == null && GameState.propTimerMs / 1000L > 0L)
                {
                    GameState.propImage = ResourceLoader.loadImage(GameState.propName + "", "prop");
                }
                if (GameState.propTimerMs / 1000L <= 0L)
                {
                    GameState.propImage = null;
                }
            }
            if (this.radarIcons != null)
            {
                updateRadarIcons();
            }
            // effectTimer may stay negative for one frame before it is clamped to 0.
            if (GameState.getInstance().effectTimer > 0)
            {
                GameState.getInstance().effectTimer -= dt;
            }
            else
            {
                GameState.getInstance().effectTimer = 0;
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    public void release()
    {
        if (this.cachedEffects != null)
        {
            this.cachedEffects.clear();
        }
        // Drops the static instance so this screen is not reused after release.
        instance = null;
    }

    public void onFocus(boolean isFocused)
    {
        active2 = isFocused;
    }

    /**
     * Ends the duel and turns off both automatic targeting modes before leaving.
     */
    public void leaveDuel()
    {
        endDuel(false);
        randomTargetId = 0;
        autoTargetId = 0;
        randomTargetCount = 0;
        autoSummon = false;

        // The scene changes run only when no menu layer is open. exitMap and the map reset below
        // always run.
        if (InputGame.getInstance().menuLayer == null)
        {
            SceneManager.getInstance().goTo(7);
            if (InputGame.getInstance().statusLayer != null)
            {
                SceneManager.getInstance().goTo((int) BattleUi.getInstance().returnSceneId);
            }
            SceneManager.getInstance().goTo(4);
            SceneManager.getInstance().openLayer((byte) 6);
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

        if (GameState.getInstance().slotIndices != null)
        {
            // Every entry of slotIndices must be a valid index into itemSlots. Each listed slot
            // gets exp and gold set to -1.
            for (byte idx = 0; idx < GameState.getInstance().slotIndices.length; ++idx)
            {
                ((ItemSlot) GameState.getInstance().itemSlots.elementAt(GameState.getInstance().slotIndices[idx]))
                        .exp = -1;
                ((ItemSlot) GameState.getInstance().itemSlots.elementAt(GameState.getInstance().slotIndices[idx]))
                        .gold = -1;
            }
        }
    }

    public void handleEvent(byte statusCode)
    {
        // Every event clears autoMode. Only event 4 sets it back to 1, which makes update call
        // releaseFlag every frame.
        autoMode = 0;
        switch (statusCode)
        {
            case 1:
                if (requestDialog(statusCode, (byte) 1))
                {
                    // routeIndex must be a valid index into routeNames.
                    TradeScreen.getInstance().showDialog(statusCode, "\u662f\u5426\u524d\u5f80" /* 是否前往 */
                            + GameMap.getInstance().routeNames[BattleUnit.instance.routeIndex] + "\uff1f", (byte) 2);
                }
                break;
            // Chooses the option set by priority: the current actor's pending move (20), its
            // pending attack (30), then the player's move target (0) and attack target (10). With
            // none of these, no dialog is requested.
            case 3:
                if (GameState.getInstance().currentActor != null)
                {
                    if (GameState.getInstance().currentActor.pendingMove != null)
                    {
                        dialogMode = 20;
                    }
                    else if (GameState.getInstance().currentActor.pendingAttack != null)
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
                    TradeScreen.getInstance().showOptions(dialogMode);
                }
                break;
            case 4:
                if (requestDialog(statusCode, (byte) 1))
                {
                    autoMode = 1;
                    TradeScreen.getInstance().showDialog(statusCode, "\u6b63\u5728\u52a0\u8f7d\u5730\u56fe..." /* 正在加载地图... */, (byte) 2);
                }
                break;
            case 6:
                if (requestDialog(statusCode, (byte) 4))
                {
                    if (InputGame.getInstance().statusLayer != null)
                    {
                        SceneManager.getInstance().goTo((int) BattleUi.getInstance().returnSceneId);
                    }
                    SceneManager.getInstance().goTo(5);
                    SceneManager.getInstance().goTo(8);
                    GameState.deathMessage = deadNotice;
                    TradeScreen.getInstance().showDialog(statusCode, deadNotice, (byte) 2);
                }
                break;
            case 8:
                if (requestDialog(statusCode, (byte) 5))
                {
                    TradeScreen.getInstance().closeDialog();
                }
                break;
            // The trade fields are reset only when the dialog is granted.
            case 9:
                if (requestDialog(statusCode, (byte) 3))
                {
                    TradeScreen.getInstance().showDialog((byte) 9, " ", (byte) 9);
                    GameState.getInstance().tradeSlot = -1;
                    GameState.getInstance().tradeItem = -1;
                    GameState.getInstance().tradeGold = 0;
                    GameState.getInstance().tradeTitle = null;
                    GameState.getInstance().tradeNote = null;
                }
                break;
            case 14:
                if (requestDialog(statusCode, (byte) 3))
                {
                    TradeScreen.getInstance().showDialog(statusCode, "\u662f\u5426\u9000\u51fa\u6e38\u620f\uff1f" /* 是否退出游戏？ */, (byte) 2);
                }
                break;
            case 17:
                if (requestDialog(statusCode, (byte) 2))
                {
                    TradeScreen.getInstance().showDialog(statusCode,
                            "\u786e\u5b9a\u53d6\u6d88\u4e2a\u4eba\u5546\u5e97\u5417\uff1f" /* 确定取消个人商店吗？ */, (byte) 2);
                }
                break;
            case -21:
                if (requestDialog(statusCode, (byte) 3))
                {
                    TradeScreen.getInstance().showDialog(statusCode, GameState.getInstance().confirmCode, (byte) 2);
                }
                break;
            case 18:
                if (requestDialog(statusCode, (byte) 2))
                {
                    StringBuffer sb = new StringBuffer();
                    sb.append(GameState.getInstance().masterName);
                    if (GameState.getInstance().wantsDisciple)
                    {
                        sb.append("\u5e0c\u671b\u6210\u4e3a\u4f60\u7684\u5f92\u5f1f" /* 希望成为你的徒弟 */);
                    }
                    else
                    {
                        sb.append("\u60f3\u8981\u6536\u4f60\u4e3a\u5f92" /* 想要收你为徒 */);
                    }
                    sb.append("\uff0c\u662f\u5426\u613f\u610f\uff1f" /* ，是否愿意？ */);
                    TradeScreen.getInstance().showDialog(statusCode, sb.toString(), (byte) 2);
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
            TradeScreen.getInstance().showDialog(statusCode, text, (byte) 2);
        }
    }

    /**
     * Decides whether a new dialog may take the tip layer. A higher dialogLevel takes over the
     * open one and an equal level replaces it. A lower one is refused, and if it is level 2 or 3
     * its sender is answered through dispatchCommand with false. Returns true only when the caller
     * should show its dialog.
     */
    public boolean requestDialog(byte statusCode, byte dialogLevel)
    {
        // Codes 9, 8 and 6 leave the status view and switch to scenes 5 then 8 before any priority
        // check, so the switch happens even when the dialog itself is refused.
        if (statusCode == 9 || statusCode == 8 || statusCode == 6)
        {
            if (InputGame.getInstance().statusLayer != null)
            {
                SceneManager.getInstance().goTo((int) BattleUi.getInstance().returnSceneId);
            }
            SceneManager.getInstance().goTo(5);
            SceneManager.getInstance().goTo(8);
        }
        if (InputGame.getInstance().tipLayer != null)
        {
            byte currentLevel = TradeScreen.getInstance().dialogLevel;
            byte currentType = TradeScreen.getInstance().currentLevel;
            // While the open dialog's TradeScreen.currentLevel is 10, every request except code 9
            // is refused. Levels 2, 3 and 5 are still answered through dispatchCommand with false.
            if (TradeScreen.getInstance().currentLevel == 10 && statusCode != 9)
            {
                if (dialogLevel == 2 || dialogLevel == 3 || dialogLevel == 5)
                {
                    dispatchCommand(statusCode, false);
                }
                return false;
            }
            if (dialogLevel > currentLevel)
            {
                // The dialog being taken over is answered with true, but only if it sits at level
                // 2 or 3. Other levels are replaced without any callback.
                if (currentLevel == 2 || currentLevel == 3)
                {
                    dispatchCommand(currentType, true);
                }
                TradeScreen.getInstance().dialogLevel = dialogLevel;
                return true;
            }
            if (dialogLevel == 2 || dialogLevel == 3)
            {
                dispatchCommand(statusCode, false);
                return false;
            }
            if (dialogLevel == currentLevel)
            {
                TradeScreen.getInstance().dialogLevel = dialogLevel;
                return true;
            }
            // A lower level other than 2 or 3, for example 1 or 4 under an open level 5, is
            // dropped with no callback.
            return false;
        }
        else
        {
            // With no tip layer open, any request is accepted and its level is recorded for later
            // requests to be compared against.
            SceneManager.getInstance().openLayer((byte) 7);
            TradeScreen.getInstance().dialogLevel = dialogLevel;
            return true;
        }
    }

}
