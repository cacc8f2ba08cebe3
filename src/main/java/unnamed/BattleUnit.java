/*
 * Drives the locally controlled unit in battle: input picks a target, then an action runs at once
 * if the target is in range or after a walk, and timers repeat attacks and run skills. The select
 * and pick methods keep one target in GameState (actor, npc, bagIcon or mark), with its id in
 * turnCount and its kind in turnPhase; handleSceneInput, useSkill and tryAttack read these. When a
 * target is too far, these methods record pendingTile and pendingAction and set
 * GameConfig.isSaving. The walk then starts through BattleScreen.tryMoveTo with isLoadingMap set,
 * and updateWalk re-runs the action or skill on arrival. Skills pass from useSkill through
 * queuedSkillIndex to startCast and updateCast, and tick counts down every cooldown and the attack
 * swing. Completed steps collect in pendingMoves until sendPendingMoves sends them; the static
 * instance holds the most recently built object and clears empties it.
 */
package unnamed;

import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class BattleUnit extends Combatant
{
    /**
     * Each constructor call stores the new object here. The walk-and-retry steps read and write
     * their pending fields through instance rather than this, and clears sets it back to null.
     */
    public static BattleUnit instance;
    public short lastTargetX;
    /**
     * Shared cooldown in ms for quick slots. tick lowers it by the frame's elapsed time while it
     * is positive, and tryUseSlot refuses every slot while it is above zero.
     */
    public int cooldownMs;
    /**
     * Lock in ms between skills. startCast sets it to 1500, tick lowers it only while
     * GameState.waypoints is non-null, and useSkill refuses while it is positive.
     */
    public int actionDelayMs;
    /**
     * Copy of the cast time taken when startCast begins a skill; it is kept while skillDelayMs
     * counts down.
     */
    public short lastSkillDelay;
    /**
     * Remaining cast time in ms of a channelled skill, loaded from the skill entry's speed.
     * updateCast subtracts wall-clock time each frame, and a positive value makes useSkill refuse
     * a new skill.
     */
    public short skillDelayMs;
    /**
     * Index into GameState.waypoints of the skill that useSkill has accepted. startCast moves it
     * into activeSkillIndex and sets this back to -1, which means nothing is queued.
     */
    public int queuedSkillIndex = -1;
    /**
     * Index of the skill being cast. A value of -1 makes updateCast end the cast at once; any
     * other value makes useSkill refuse a new skill.
     */
    private int activeSkillIndex;
    /**
     * startWalk and resetTarget zero this together with moveState and tileCounter.
     */
    public short stepCount;
    private short tileCounter;
    public byte moveState;
    /**
     * pickAt adds one to this after each successful pickPlayer hit, to rangedUseCount after a
     * pickMonster hit, and to meleeUseCount after an item or mark hit. startWalk and resetTarget
     * zero all three.
     */
    private byte skillUseCount;
    private byte rangedUseCount;
    private byte meleeUseCount;
    /**
     * startWalk clears this at the start of each step.
     */
    private boolean moveBlocked;
    /**
     * Tile {x, y} the unit must walk to before the selected action can run. It is set when the
     * target is too far; the isSaving block passes it to BattleScreen.tryMoveTo and then nulls it.
     */
    public byte[] pendingTile;
    /**
     * Distance in tiles at which updateWalk stops the walk and re-runs the action. It is 4 for
     * NPCs, items and marks, attackRange for attacks and the skill's range for skills;
     * isWithinRange treats 0 as already in range.
     */
    public byte pendingAction;
    /**
     * Skill that updateWalk re-runs through useSkill on arrival, instead of calling
     * handleSceneInput. It is -1 when the deferred action is not a skill.
     */
    public int pendingSkillIndex = -1;
    /**
     * Map cell code under the unit with its base removed: checkTileEvent subtracts 101 or 201.
     * updateEffect uses the result as a row of GameMap.routePoints when the teleport effect ends.
     */
    public short tileEventCode;
    /**
     * Attack reach in tiles. checkAttackStatus passes it to isWithinRange, and it becomes
     * pendingAction when an attack must first walk closer.
     */
    public byte attackRange;
    /** The attack swing in ms (nothing sets another): tick sends the next attack 500 ms before it ends. */
    public short cooldownDuration = 1200;
    public String caption;
    /**
     * Time left in the current attack swing, in ms. tick counts it down while the unit is not in
     * action state 4 and attacks are allowed; tryAttack refuses while it is above zero.
     */
    public short castTimeMs;
    /**
     * Point in the swing, in ms remaining, at which tick sends the next attack. tick zeroes it
     * after acting, so the send happens once per swing.
     */
    public short castThreshold;
    /**
     * Arms the repeating attack in tick. selectActor and resetTarget clear it, so a new or dropped
     * target stops the repeats.
     */
    public boolean castPending;
    /**
     * Set when a repeat attack could not go out. While the swing timer is at zero, tick retries
     * each frame and clears this once checkAttackStatus returns 0.
     */
    private boolean isCharging;
    /**
     * Scratch buffer for moveAlongPath. It holds the direction codes 0 to 7 of the first half of a
     * line, stored back to front.
     */
    private byte[] pathDirections;
    /**
     * Integer direction of each completed tile step, in walk order. sendPendingMoves sends them
     * all as one batch.
     */
    private Vector pendingMoves;
    /**
     * Milliseconds since the last batch of moves was sent. tick sends the batch once this passes
     * 1500, and a cell code from 101 to 200 zeroes it.
     */
    private short idleTimer;
    /**
     * Tile the unit stood on after its last completed step; lastMoveY is the row. Both are sent
     * with each move batch.
     */
    private byte lastMoveX;
    private byte lastMoveY;
    /**
     * canAttack, canMove and canUseSkills start true, and revive sets them true again. canAttack
     * gates tick's repeats and the attack key; canUseSkills set to false blocks only skills of
     * type 1.
     */
    public boolean canAttack;
    public boolean canMove;
    public boolean canUseSkills;
    public boolean canTarget;
    /**
     * Wall-clock ms truncated to int when a cast began. updateCast subtracts it from a reading
     * truncated the same way, so the difference stays correct across the int wrap.
     */
    private int skillStartTime;
    public int actionCount;
    public int tickCounter;
    public int rangeBonus;
    public int speedBonus;
    /**
     * clears zeroes this along with instance.
     */
    public static int clearCounter;
    public short sortOrder;
    public short baseDamage;
    public short baseHit;
    public short baseDefense;
    public short baseSpeed;
    public short baseLevel;
    public int statValue1;
    public int statValue2;
    public int statValue3;
    public int statValue4;
    public int statValue5;
    public int statValue6;
    public int statValue7;
    public int statValue8;
    /**
     * Display texts for rates; each starts at a zero percentage.
     */
    public String critRateText = "0.00%";
    public String dodgeRateText = "0.00%";
    public String hitRateText = "0.00%";
    public String blockRateText = "0.00%";
    public int hitCount;
    public int dodgeCount;
    public int blockCount;
    public int critCount;
    public int missCount;
    public int evadeCount;
    public String reflectRateText = "0.00%";
    public int parryCount;
    public int counterCount;
    public int comboCount;
    public int chainCount;
    public byte skillLevel;
    /**
     * Range bounds start at 1 and 200.
     */
    public short minRange = 1;
    public short maxRange = 200;
    public String descText;
    public byte petType;
    public int[] skillRanges;
    public short[] skillCosts;
    public byte subMode;
    public byte roleType;
    /**
     * -1 means no skill id has been recorded.
     */
    public byte lastSkillId = -1;
    /**
     * Milliseconds that tick accumulates while subMode is 0 and a pet exists. Once past 1000 it
     * resets and tryAutoSearch runs, so the pet looks for items about once a second.
     */
    private short autoAttackTimer;
    /**
     * -1 means no slot.
     */
    public byte targetSlot = -1;
    /**
     * While this is true, a step that could not move and ends more than 4 tiles from targetTileX
     * and targetTileY makes updateWalk plan a new path. toIdle clears it once no walk step (kind
     * 1) is queued.
     */
    public boolean needsPath;
    /**
     * Destination tile for needsPath replanning and for the arrival check of a deferred action;
     * targetTileY is the row.
     */
    public byte targetTileX;
    public byte targetTileY;
    /**
     * The pick methods set this whenever a pick selects a target or acts on one.
     */
    public boolean hasTarget;
    public boolean retryPending;
    /**
     * handleSceneInput sets this to -1 when it interrupts a walk.
     */
    public int lastTargetIndex;
    public long tickIntervalMs = 1000L;
    private final String label01 = "Ki\u1ec3m tra";
    private final String label02 = "Tr\u00f2 chuy\u1ec7n ri\u00eang t\u01b0";
    private final String label03 = "Giao d\u1ecbch";
    private final String label04 = "\u0110\u1ea5u tay \u0111\u00f4i";
    private final String label05 = "Danh s\u00e1ch \u0111en";
    private final String label06 = "Th\u00eam l\u00e0m b\u1ea1n";
    private final String label07 = "L\u1eddi m\u1eddi c\u1ee7a \u0111\u1ed9i";
    private final String label08 = "Qu\u00e1 xa";
    private final String label09 = "Kh\u00f4ng th\u1ec3 t\u1ea5n c\u00f4ng";
    private final String label10 = "Kh\u00f4ng th\u1ec3 \u0111\u00fac";
    private final String label11 = "\u0110\u00fac";
    private final String label12 = "L\u00e0m m\u00e1t";
    private final String label13 = "L\u1ef1c l\u01b0\u1ee3ng kh\u00f4ng \u0111\u1ee7";
    private final String label14 = "Ma thu\u1eadt kh\u00f4ng \u0111\u1ee7";
    private final String label15 = "Kh\u00ed kh\u00f4ng \u0111\u1ee7";
    private final String label16 = "V\u0169 kh\u00ed kh\u00f4ng ph\u00f9 h\u1ee3p";
    private final String label17 = "Thi\u1ebfu cu\u1ed9c s\u1ed1ng";
    private final String label18 = "L\u00e0m m\u00e1t l\u1ea7n th\u1ee9 hai";
    private final String label19 = "Ngo\u00e0i t\u1ea7m nh\u00ecn";
    private final String label20 = "L\u1ed7i m\u1ee5c ti\u00eau";
    private final String label21 = "Kh\u00f4ng th\u1ec3 \u0111\u00e1nh";
    private final String label22 = "Ph\u1ea3i s\u1edf h\u1eefu v\u0169 kh\u00ed \u0111\u1ec3 t\u1ea5n c\u00f4ng b\u00ecnh th\u01b0\u1eddng";
    /**
     * setDirectionCode stores codes above 7 here and lower codes in lowDirection. A value of -1 in
     * either means no code has been stored.
     */
    public byte lowDirection = -1;
    public byte highDirection = -1;
    
    /**
     * Registers the object as instance first, then clears any selection left in GameState.
     * pendingMoves starts with room for five steps and grows by one at a time.
     */
    public BattleUnit() {
        BattleUnit.instance = this;
        this.resetTarget();
        this.selectable = true;
        this.activeSkillIndex = -1;
        this.skillDelayMs = 0;
        this.targetSlot = -1;
        this.pendingMoves = new Vector(5, 1);
        this.canMove = true;
        this.canUseSkills = true;
        this.canAttack = true;
        this.shown = true;
        this.lowDirection = -1;
        this.highDirection = -1;
        // maxMp starts at -1, as Combatant.maxExp does: the first map frame divides by both before
        // the stats (1025) arrive.
        this.maxMp = -1;
    }
    
    /**
     * Runs the action picked in softKeys[1] against the current target. If the target is too
     * far, the branch only records pendingTile and pendingAction and sets isSaving. The block at
     * the end of this method then starts the walk, and updateWalk calls this method again on
     * arrival.
     */
    public void handleSceneInput() {
        // a pending walk to the target is interrupted before the new action starts
        if ((BattleScreen.getInstance().softKeys[1] == (byte)7 || BattleScreen.getInstance().softKeys[1] == (byte)17 || BattleScreen.getInstance().softKeys[1] == (byte)14 || BattleScreen.getInstance().softKeys[1] == (byte)5 || BattleScreen.getInstance().softKeys[1] == (byte)1) && ((instance.needsPath && !GameConfig.isLoadingMap) || instance.retryPending)) {
            // Drops the queued walk steps (kind 1) and queues a kind 0 step in the current
            // direction. This is the same step that updateCast queues when a cast ends.
            instance.clearActions((byte)1);
            instance.addStep((byte)0, instance.direction);
            instance.retryPending = false;
            instance.lastTargetIndex = -1;
        }
        // Codes 1, 4, 14, 7 or 17, and 5 are handled; any other code does nothing in the switch.
        switch (BattleScreen.getInstance().softKeys[1]) {
            // Code 1 only forwards event 17 to BattleScreen.
            case 1: {
                BattleScreen.getInstance().handleEvent((byte)17);
                break;
            }
            case 4: { // communicate if type=player
                // Phase 2 is the turnPhase that selectActor sets for an actor of entity type 2,
                // the kind that pickPlayer selects. This branch builds an interaction menu for
                // that actor.
                if (GameState.getInstance().turnPhase == 2) {
                    // Starts with six base entries. The entry appended in the else branch is left
                    // out when subMode is 1, and each later addition copies the array into one
                    // that is one slot longer.
                    final String[] array = { "Ki\u1ec3m tra", "Tr\u00f2 chuy\u1ec7n ri\u00eang t\u01b0", "Th\u00eam l\u00e0m b\u1ea1n", "Giao d\u1ecbch", "\u0110\u1ea5u tay \u0111\u00f4i", "Danh s\u00e1ch \u0111en" };
                    String[] array2;
                    if (this.subMode == 1) {
                        array2 = array;
                    }
                    else {
                        array2 = new String[array.length + 1];
                        System.arraycopy(array, 0, array2, 0, array.length);
                        array2[array.length] = "L\u1eddi m\u1eddi c\u1ee7a \u0111\u1ed9i";
                    }
                    // Level gap test against the selected actor; at most one of the two entries is
                    // added. Own level 25 and target 40: 40 - 25 = 15 and 40 >= 30, so the first
                    // entry is added. Own level 45 and target 30: the first test fails, but 45 >=
                    // 30 and 45 - 30 = 15 pass, so the second entry is added.
                    final short targetLevel = ((Combatant)GameState.getInstance().actor).level;
                    if (targetLevel - instance.level >= 10 && targetLevel >= 30) {
                        final String[] array3 = array2;
                        array2 = new String[array3.length + 1];
                        System.arraycopy(array3, 0, array2, 0, array3.length);
                        array2[array3.length] = "Gi\u00e1o vi\u00ean";
                    }
                    else if (instance.level >= 30 && instance.level - targetLevel >= 10) {
                        final String[] array4 = array2;
                        array2 = new String[array4.length + 1];
                        System.arraycopy(array4, 0, array2, 0, array4.length);
                        array2[array4.length] = "Tuy\u1ec3n d\u1ee5ng";
                    }
                    // Adds one more entry when skillLevel is at least 2.
                    if (instance.skillLevel >= 2) {
                        final String[] array5 = array2;
                        array2 = new String[array5.length + 1];
                        System.arraycopy(array5, 0, array2, 0, array5.length);
                        array2[array5.length] = "M\u1eddi gi\u00fap \u0111\u1ee1";
                    }
                    // The shop entry goes first: the old array is copied from index 1, which
                    // leaves slot 0 free for it.
                    if (((Combatant)GameState.getInstance().actor).shopOpen) {
                        final String[] array6 = array2;
                        array2 = new String[array6.length + 1];
                        System.arraycopy(array6, 0, array2, 1, array6.length);
                        array2[0] = "M\u1edf c\u1eeda h\u00e0ng";
                    }
                    // The menu goes out with id -1 and kind 5; nothing else happens in phase 2.
                    BattleScreen.getInstance().sendChoices((byte)(-1), array2, (byte)5);
                    break;
                }
                // Phase 5 is a selected mark. Within 4 tiles this opens layer 3 with the mark's
                // title and info and a single option taken from its message, then marks GameState
                // active.
                if (GameState.getInstance().turnPhase == 5) {
                    if (this.isTargetInRange(GameState.getInstance().mark, (byte)4)) {
                        SceneManager.getInstance().showLayer((byte)3);
                        BattleUi.getInstance().showInfo(GameState.getInstance().mark.title, GameState.getInstance().mark.info);
                        BattleUi.getInstance().setOptions(new String[] { GameState.getInstance().mark.message }, "", (byte)0);
                        GameState.getInstance().active = true;
                        break;
                    }
                    // When the mark is too far, only the target tile and a range of 4 are
                    // recorded. isSaving tells the block at the end of this method to start the
                    // walk.
                    GameConfig.isSaving = true;
                    instance.pendingTile = new byte[] { GameState.getInstance().mark.tileX, GameState.getInstance().mark.tileY };
                    instance.pendingAction = 4;
                }
                break;
            }
            case 14: {
                // Phase 4 is a selected bag item. Kind 1 is requested with sendPickup and any
                // other kind with sendCollect.
                if (GameState.getInstance().turnPhase == 4) {
                    if (this.isTargetInRange(GameState.getInstance().bagIcon, (byte)4)) {
                        if (GameState.getInstance().bagIcon.kind == 1) {
                            // Setting visible before the request makes tryAutoSearch skip this
                            // icon, so the pet does not ask for it again.
                            GameState.getInstance().bagIcon.visible = true;
                            NetworkSender.getInstance().sendPickup(GameState.getInstance().bagIcon.id);
                        }
                        else {
                            GameState.getInstance().bagIcon.visible = true;
                            NetworkSender.getInstance().sendCollect(GameState.getInstance().bagIcon.id);
                        }
                        // The selection is dropped once the request has been sent.
                        this.resetTarget();
                        break;
                    }
                    GameConfig.isSaving = true;
                    instance.pendingTile = new byte[] { GameState.getInstance().bagIcon.tileX, GameState.getInstance().bagIcon.tileY };
                    instance.pendingAction = 4;
                    break;
                }
                if (GameState.getInstance().turnPhase == 5) {
                    if (this.isTargetInRange(GameState.getInstance().mark, (byte)4)) {
                        // For a mark in range, this code sends a mark action instead of opening
                        // the dialogue that code 4 shows.
                        NetworkSender.getInstance().sendMarkAction(GameState.getInstance().mark.id);
                        break;
                    }
                    GameConfig.isSaving = true;
                    instance.pendingTile = new byte[] { GameState.getInstance().mark.tileX, GameState.getInstance().mark.tileY };
                    instance.pendingAction = 4;
                }
                break;
            }
            case 17:
            case 7: {
                // npc
                if (GameState.getInstance().turnPhase == 1) {
                    // Phase 1 is a selected NPC. Within 4 tiles any walk is stopped and the NPC's
                    // display name and message are shown on layer 3.
                    if (GameState.getInstance().npc != null && this.isTargetInRange(GameState.getInstance().npc, (byte)4)) {
                        instance.clearActions((byte)1);
                        instance.addStep((byte)0, instance.direction);
                        SceneManager.getInstance().showLayer((byte)3);
                        final String displayName = GameState.getInstance().npc.getDisplayName();
                        BattleUi.getInstance().showInfo(displayName, GameState.getInstance().npc.npcMessage);
                        // Only NPCs with showLabel reset the session id, show GameScreen2's panel
                        // and send the talk request.
                        if (GameState.getInstance().npc.showLabel) {
                            BattleScreen.getInstance().currentSessionId = 0;
                            GameScreen2.getInstance().setPanelVisible(true);
                            NetworkSender.getInstance().sendNpcTalk(GameState.getInstance().npc.id);
                        }
                        break;
                    }
                    GameConfig.isSaving = true;
                    // When the NPC is out of range, its tile is recorded with a range of 4 for the
                    // walk started below.
                    instance.pendingTile = new byte[] { GameState.getInstance().npc.tileX, GameState.getInstance().npc.tileY };
                    instance.pendingAction = 4;
                }
                break;
            }
            case 5: {
                // When attacks are blocked, only the bubble text is shown and nothing is sent.
                if (this.canAttack) {
                    // castPending lets tick keep attacking after this first swing.
                    this.castPending = true;
                    // tryAttack queues the attack step and starts the swing. If it returns false
                    // because the target is too far, it has already set isSaving and pendingTile,
                    // so the block below starts the walk.
                    if (this.tryAttack()) {
                        // Queued steps are sent before the attack so the server sees the unit's
                        // latest tile first.
                        this.sendPendingMoves();
                        NetworkSender.getInstance().sendAttack(GameState.getInstance().actor.entityType, GameState.getInstance().actor.id);
                        // The swing timers are set again to the values tryAttack uses, and the
                        // soft keys are reset.
                        this.castThreshold = 500;
                        this.castTimeMs = this.cooldownDuration;
                        BattleScreen.getInstance().setSoftKeys(0, 100, 2);
                    }
                }
                else {
                    BattleScreen.getInstance().addBubble("Kh\u00f4ng th\u1ec3 t\u1ea5n c\u00f4ng");
                }
                break;
            }
        }
        // isSaving is a one-shot request and is cleared here. isLoadingMap is set so that each
        // completed step in updateWalk checks whether the unit is now within pendingAction tiles
        // of targetTileX and targetTileY.
        if (GameConfig.isSaving) {
            GameConfig.isSaving = false;
            if (instance.pendingTile != null) {
                GameConfig.isLoadingMap = true;
                BattleScreen.getInstance().tryMoveTo(instance.pendingTile[0], instance.pendingTile[1]);
                instance.pendingTile = null;
            }
        }
    }
    
    /**
     * Handles softKeys[2]. For code 2, auto mode 0 drops the target, and any other mode
     * switches back to mode 0. Code 3 opens the item list only outside auto mode and only when no
     * shop is open.
     */
    public void handleSkillState() {
        switch (BattleScreen.getInstance().softKeys[2]) {
            case 2: {
                // In auto mode 0, code 2 drops the current selection, but only when one exists.
                // resetTarget sets turnCount to -1, and each select method sets it to the target's
                // id.
                if (BattleScreen.getInstance().autoMode == 0) {
                    if (GameState.getInstance().turnCount >= 0) {
                        this.resetTarget();
                    }
                }
                else {
                    // In any other auto mode, the same key returns to mode 0 and lets BattleScreen
                    // choose again.
                    BattleScreen.getInstance().autoMode = 0;
                    BattleScreen.getInstance().chooseAutoSkill();
                }
                break;
            }
            case 3: {
                if (BattleScreen.getInstance().autoMode == 0 && !instance.shopOpen) {
                    // A fresh history vector is made before the list opens in mode 1 on layer 4.
                    GameState.getInstance().history = new Vector(1, 1);
                    BattleScreen.getInstance().listMode = 1;
                    SceneManager.getInstance().showLayer((byte)4);
                    ActionPanel.getInstance().open((byte)0);
                }
                break;
            }
        }
    }
    
    /**
     * Runs a slot press. From the skill bar, column 3 of gridValues holds the skill index for
     * useSkill; otherwise column 0 holds the id that tryUseSlot sends. A negative slot or a
     * negative entry does nothing.
     */
    public void useSkillSlot(final boolean fromSkillBar, final byte slot) {
        if (slot >= 0) {
            if (fromSkillBar) {
                if (GameState.getInstance().gridValues[slot][3] >= 0) {
                    this.useSkill(GameState.getInstance().gridValues[slot][3]);
                }
            }
            else if (GameState.getInstance().gridValues[slot][0] >= 0) {
                this.tryUseSlot(slot);
            }
        }
    }
    
    /**
     * Drops the selection when its target has left BattleScreen's range. Only the first non-null
     * of actor, npc and bagIcon is tested, in that order, and a selected mark is not tested at
     * all.
     */
    public void checkTargetValid() {
        if (GameState.getInstance().turnCount >= 0) {
            if (GameState.getInstance().actor != null) {
                if (!BattleScreen.getInstance().isInRange(GameState.getInstance().actor.tileX, GameState.getInstance().actor.tileY, false)) {
                    this.resetTarget();
                }
            }
            else if (GameState.getInstance().npc != null) {
                if (!BattleScreen.getInstance().isInRange(GameState.getInstance().npc.tileX, GameState.getInstance().npc.tileY, false)) {
                    this.resetTarget();
                }
            }
            else if (GameState.getInstance().bagIcon != null && !BattleScreen.getInstance().isInRange(GameState.getInstance().bagIcon.tileX, GameState.getInstance().bagIcon.tileY, false)) {
                this.resetTarget();
            }
        }
    }
    
    /**
     * Acts on the map cell under the unit after each step. Codes 101 to 200 zero idleTimer, store
     * the code less 101 and call beginEffect(3, 1). Codes 201 to 9999 store the code less 201,
     * raise event 1 and, while following a path, drop the queued walk steps; cell 205 leaves
     * tileEventCode 4. Other positive codes are only stored.
     */
    protected void checkTileEvent() {
        final short code = GameMap.getInstance().cells[this.tileY][this.tileX];
        if (code > 0) {
            this.tileEventCode = code;
            if (this.tileEventCode > 0) {
                if (this.tileEventCode >= 101 && this.tileEventCode < 201) {
                    this.idleTimer = 0;
                    this.tileEventCode -= 101;
                    this.beginEffect((byte)3, (byte)1);
                }
                else if (this.tileEventCode >= 201 && this.tileEventCode < 10000) {
                    this.tileEventCode -= 201;
                    BattleScreen.getInstance().handleEvent((byte)1);
                    if (this.needsPath) {
                        instance.clearActions((byte)1);
                    }
                }
            }
        }
    }
    
    /**
     * needsPath survives only while walk steps (kind 1) remain queued, so stopping at the end of a
     * path also ends the chase.
     */
    protected void toIdle(final byte direction) {
        super.toIdle(direction);
        if (!this.hasAction((byte)1)) {
            this.needsPath = false;
        }
        this.refreshFrame();
    }
    
    /**
     * Starts one tile step: direction 1 is up, 2 down, 3 left and 4 right. shiftTile changes the
     * tile coordinates here at once, while updateWalk covers the tile's 16 pixels frame by frame.
     * A blocked or unknown direction leaves moving false, so the walk animation plays but the unit
     * stays where it is.
     */
    protected void startWalk(final byte direction) {
        this.stepCount = 0;
        this.moveState = 0;
        this.skillUseCount = 0;
        this.rangedUseCount = 0;
        this.meleeUseCount = 0;
        this.tileCounter = 0;
        this.direction = direction;
        this.moving = false;
        this.setAnimation((byte)1);
        this.frame = 0;
        this.remainingPixels = 16;
        // A non-zero customStepFrames overrides the step length in frames.
        if (this.customStepFrames != 0) {
            this.stepFrames = this.customStepFrames;
        }
        this.moveBlocked = false;
        if (this.direction == 1) {
            if (GameMap.getInstance().isWalkable(this.tileX, this.tileY - 1)) {
                this.shiftTile(0, -1);
                this.moving = true;
            }
        }
        else if (this.direction == 2) {
            if (GameMap.getInstance().isWalkable(this.tileX, this.tileY + 1)) {
                this.shiftTile(0, 1);
                this.moving = true;
            }
        }
        else if (this.direction == 3) {
            if (GameMap.getInstance().isWalkable(this.tileX - 1, this.tileY)) {
                this.shiftTile(-1, 0);
                this.moving = true;
            }
        }
        else if (this.direction == 4 && GameMap.getInstance().isWalkable(this.tileX + 1, this.tileY)) {
            this.shiftTile(1, 0);
            this.moving = true;
        }
        this.refreshFrame();
    }
    
    /**
     * Advances one frame of a tile step. The step completes on the frame equal to stepFrames, and
     * the next queued action or idle begins on the frame after it, so each step takes stepFrames +
     * 1 calls.
     */
    protected void updateWalk() {
        ++this.frame;
        if (this.frame == this.stepFrames) {
            if (this.moving) {
                // A completed step records the tile now reached and its direction for the server.
                this.lastMoveX = this.tileX;
                this.lastMoveY = this.tileY;
                this.pendingMoves.addElement(new Integer(this.direction));
                // arrived close enough to the pending target: run the deferred action
                if (GameConfig.isLoadingMap && this.isWithinRange(this.targetTileX, this.targetTileY, instance.pendingAction, (byte)1)) {
                    // The flags are cleared before the action runs again. If the target is still
                    // too far, the action can then record a new pendingTile and restart the walk.
                    GameConfig.isLoadingMap = false;
                    instance.retryPending = false;
                    this.needsPath = false;
                    instance.clearActions((byte)1);
                    instance.addStep((byte)0, instance.direction);
                    // pendingSkillIndex is cleared before useSkill runs, so a new out-of-range
                    // result can store it afresh.
                    if (instance.pendingSkillIndex >= 0) {
                        final int skillIndex = instance.pendingSkillIndex;
                        instance.pendingSkillIndex = -1;
                        instance.useSkill(skillIndex);
                    }
                    else {
                        instance.handleSceneInput();
                    }
                }
            }
            else if (this.needsPath && !this.isWithinRange(this.targetTileX, this.targetTileY, (byte)4, (byte)1)) {
                // A step that could not move while chasing a target more than 4 tiles away
                // replaces the queued steps with a fresh PathFinder route from the current tile.
                // With no route, the chase ends.
                instance.clearActions((byte)1);
                final byte[] path = new PathFinder(instance.tileX, instance.tileY, this.targetTileX, this.targetTileY, (byte)0, (byte)0).findPath();
                if (path != null) {
                    for (int i = 0; i < path.length; ++i) {
                        instance.addStep((byte)1, path[i]);
                    }
                }
                else {
                    this.needsPath = false;
                }
            }
            // Once per step the unit is redrawn and the cell it now stands on is checked for
            // events.
            this.dirty = true;
            this.checkTileEvent();
        }
        else if (this.frame > this.stepFrames) {
            // The extra frame hands over to the next queued action or to idle, and returns before
            // any pixel movement.
            if (this.hasQueuedActions()) {
                this.nextAction(this.direction);
            }
            else {
                this.toIdle(this.direction);
            }
            return;
        }
        // Each frame covers remainingPixels divided by the frames left, so the last frame takes up
        // the rounding. With stepFrames 3 and 16 pixels: frame 1 moves 16 / 3 = 5, leaving 11;
        // frame 2 moves 11 / 2 = 5, leaving 6; frame 3 moves 6 / 1 = 6, for exactly 16 in total.
        if (this.moving) {
            final int step = this.remainingPixels / (this.stepFrames - this.frame + 1);
            this.remainingPixels -= step;
            if (this.direction == 1) {
                this.pixelY -= step;
                // The map scrolls by the same amount once the unit passes half a unitHeight from
                // screenY in the walking direction, so the view follows the unit. The other three
                // directions apply the same test on their own axis.
                if (this.pixelY - this.height / 2 < GameState.getInstance().screenY + GameMap.getInstance().unitHeight / 2) {
                    GameMap.getInstance().scroll(0, -step);
                }
            }
            else if (this.direction == 2) {
                this.pixelY += step;
                if (this.pixelY - this.height / 2 > GameState.getInstance().screenY + GameMap.getInstance().unitHeight / 2) {
                    GameMap.getInstance().scroll(0, step);
                }
            }
            else if (this.direction == 4) {
                this.pixelX += step;
                if (this.pixelX + this.width / 2 > GameState.getInstance().screenX + GameMap.getInstance().unitWidth / 2) {
                    GameMap.getInstance().scroll(step, 0);
                }
            }
            else if (this.direction == 3) {
                this.pixelX -= step;
                if (this.pixelX + this.width / 2 < GameState.getInstance().screenX + GameMap.getInstance().unitWidth / 2) {
                    GameMap.getInstance().scroll(-step, 0);
                }
            }
        }
    }
    
    /**
     * After revival the selection and charge flag are dropped, BattleScreen's active flag is
     * cleared and skill cooldown 5 starts. All three permissions are restored, GameState.timeA is
     * stamped and event 6 is raised.
     */
    protected void revive(final byte state) {
        super.revive(state);
        this.resetTarget();
        this.isCharging = false;
        this.isCharging = false;
        BattleScreen.getInstance().active = false;
        BattleScreen.getInstance().startSkillCooldown((short)5);
        this.canMove = true;
        this.canUseSkills = true;
        this.canAttack = true;
        GameState.timeA = System.currentTimeMillis();
        BattleScreen.getInstance().handleEvent((byte)6);
        this.refreshFrame();
    }
    
    /**
     * Starts the cast queued by useSkill. With a positive speed the skill channels and updateCast
     * sends it near the end; with zero or less it is sent here at once. An empty entry at the
     * queued index clears the queue and the casting flags.
     */
    protected void startCast(final byte direction) {
        this.setAnimation((byte)4);
        this.direction = direction;
        this.dirty = true;
        this.frame = 0;
        this.moving = false;
        this.castFrame = 0;
        this.currentSkill = null;
        if (this.queuedSkillIndex >= 0) {
            final Unit unit = (Unit)GameState.getInstance().waypoints.elementAt(this.queuedSkillIndex);
            if (unit != null) {
                this.skillStartTime = (int)System.currentTimeMillis();
                this.activeSkillIndex = this.queuedSkillIndex;
                this.queuedSkillIndex = -1;
                // updateCast sends the skill once the remaining cast time drops to 500 ms or less.
                this.sendLeadMs = 500;
                // The skill entry's speed is its cast time in ms.
                this.skillDelayMs = unit.speed;
                this.lastSkillDelay = this.skillDelayMs;
                this.lastTick = (int)System.currentTimeMillis();
                // Starts the 1500 ms lock that stops useSkill from starting another skill right
                // away.
                this.actionDelayMs = 1500;
                // With touch input the skill is handed to SceneEvent; otherwise prepareSkill is
                // called. The target fields are read below when the skill is sent.
                if (GameConfig.touchEnabled) {
                    SceneEvent.getInstance().dispatchSkill(this, GameState.getInstance().actor, unit);
                }
                else {
                    this.prepareSkill(unit);
                }
                if (this.skillDelayMs <= 0) {
                    // no cast time: the skill is sent at once
                    DebugLog.getInstance().log("\u73a9\u5bb6\u81ea\u8eab\u53d1\u9001\u6280\u80fdskill id / png id" + unit.level + "/" + unit.tileX);
                    // The entry's level is the id sent to the server and passed to markSkillReady.
                    NetworkSender.getInstance().sendSkill(unit.level, this.skillTargetType, this.skillTargetId, this.direction);
                    BattleScreen.getInstance().markSkillReady(unit.level);
                    this.actionDelayMs = 1500;
                    // The repeat attack is armed when the weapon is category 1 or 2, no swing is
                    // running, the skill targets an enemy (state 1, team 1) and attacks are
                    // allowed. Swing and threshold are both set to 1000, so tick's threshold test
                    // can pass on its next call and an attack follows the skill.
                    if ((this.weaponCategory(this.weaponId) == 1 || this.weaponCategory(this.weaponId) == 2) && this.castTimeMs <= 0 && unit.state == 1 && unit.team == 1 && this.canAttack) {
                        this.castPending = true;
                        this.castThreshold = 1000;
                        this.castTimeMs = 1000;
                    }
                    this.currentSkill = unit;
                    this.lockAction(true);
                    // A cast animation type of 0 or more makes the unit wait for the animation,
                    // and the effect is created only in that case.
                    if (this.castAnimType >= 0) {
                        this.waitingAnim = true;
                    }
                    if (this.waitingAnim) {
                        this.effectHandle = this.createEffect(2, this.effectIndex(this.effectId), 1);
                    }
                    this.playSkill(this.currentSkill, 1);
                }
                else {
                    // Channelled skills always create the effect, but wait for the animation only
                    // when castAnimType is 9.
                    this.currentSkill = unit;
                    this.lockAction(true);
                    this.channeling = true;
                    if (this.castAnimType == 9) {
                        this.waitingAnim = true;
                    }
                    this.effectHandle = this.createEffect(2, this.effectIndex(this.effectId), 1);
                }
            }
            else {
                this.queuedSkillIndex = -1;
                this.currentSkill = null;
                this.channeling = false;
                this.waitingAnim = false;
            }
        }
    }
    
    protected void updateCast() {
        final int now = (int)System.currentTimeMillis();
        // The swing timer is lowered here only while it stays above zero; tick handles reaching
        // zero.
        if (this.castTimeMs - (now - this.lastTick) > 0) {
            this.castTimeMs -= now - this.lastTick;
        }
        ++this.castFrame;
        // With no active skill the cast ends immediately, and lastTick is not updated.
        if (this.activeSkillIndex < 0) {
            this.clearAttackState();
            this.dirty = true;
            this.addStep((byte)0, this.direction);
            return;
        }
        final Unit unit = (Unit)GameState.getInstance().waypoints.elementAt(this.activeSkillIndex);
        if (unit != null) {
            // For a channelled skill, the cast time counts down by the wall-clock ms since the
            // previous call. At zero the end effect is shown, the cast state is cleared and a kind
            // 0 step is queued.
            if (this.skillDelayMs > 0) {
                this.skillDelayMs -= now - this.lastTick;
                if (this.skillDelayMs <= 0) {
                    this.frame = 0;
                    this.showEffect(this.effectIndex(unit.tileX));
                    this.clearAttackState();
                    this.dirty = true;
                    this.addStep((byte)0, this.direction);
                }
                else if (this.sendLeadMs > 0 && this.skillDelayMs <= this.sendLeadMs) {
                    // send the skill slightly before the cast ends
                    final int level = unit.level;
                    final short speed = unit.speed;
                    // The skill is sent only if the time since the cast began is at least speed -
                    // 100 - sendLeadMs; speed 2000 with sendLeadMs 500 needs 1400 ms. sendLeadMs
                    // is zeroed either way, so this branch runs once per cast.
                    if ((int)System.currentTimeMillis() - this.skillStartTime >= speed - 100 - this.sendLeadMs) {
                        NetworkSender.getInstance().sendSkill(level, this.skillTargetType, this.skillTargetId, this.direction);
                    }
                    this.sendLeadMs = 0;
                    BattleScreen.getInstance().markSkillReady(level);
                    // Arms the attack the same way startCast does, reading the entry back by
                    // activeSkillIndex.
                    if ((this.weaponCategory(this.weaponId) == 1 || this.weaponCategory(this.weaponId) == 2) && this.castTimeMs <= 0) {
                        final Unit activeUnit = (Unit)GameState.getInstance().waypoints.elementAt(this.activeSkillIndex);
                        if (activeUnit.state == 1 && activeUnit.team == 1 && this.canAttack) {
                            this.castPending = true;
                            this.castThreshold = 1000;
                            this.castTimeMs = 1000;
                        }
                    }
                }
                // Layers 0 to 4 are hidden once the cast animation has finished, while the channel
                // continues.
                if (this.animDone()) {
                    this.setLayerVisible(0, false);
                    this.setLayerVisible(1, false);
                    this.setLayerVisible(3, false);
                    this.setLayerVisible(4, false);
                    this.setLayerVisible(2, false);
                }
            }
            else {
                // For an instant skill, the layers are hidden once the awaited animation ends. The
                // cast then finishes when isSkillFinished reports the skill done.
                if (this.waitingAnim && this.animDone()) {
                    this.setLayerVisible(0, false);
                    this.setLayerVisible(1, false);
                    this.setLayerVisible(3, false);
                    this.setLayerVisible(4, false);
                    this.setLayerVisible(2, false);
                    this.waitingAnim = false;
                }
                if (!this.waitingAnim && this.isSkillFinished(unit)) {
                    this.showEffect(this.effectIndex(unit.tileX));
                    this.clearAttackState();
                    this.dirty = true;
                    this.addStep((byte)0, this.direction);
                }
            }
        }
        // Storing the time last means each call subtracts only the time since the previous call.
        this.lastTick = now;
    }
    
    protected void updateEffect() {
        ++this.frame;
        // When effect state 3 ends, the unit returns to idle and the appearance finishes.
        if (this.effectState == 3 && this.appearEffect.isEnded()) {
            this.effectState = 0;
            this.dirty = true;
            this.toIdle(this.direction);
            this.endAppear();
        }
        // When effect state 1 ends, the teleport begins and queued moves are sent first. The
        // teleport request then sends columns 2, 0 and 1 of the routePoints row chosen by
        // tileEventCode, with ObjectReader paused around the send.
        if (this.effectState == 1 && this.teleportEffect.isEnded()) {
            this.effectState = 0;
            this.beginTeleport();
            instance.sendPendingMoves();
            ObjectReader.getInstance().pause();
            NetworkSender.getInstance().sendTeleport(GameMap.getInstance().routePoints[instance.tileEventCode][2], GameMap.getInstance().routePoints[instance.tileEventCode][0], GameMap.getInstance().routePoints[instance.tileEventCode][1]);
            ObjectReader.getInstance().resume();
            this.dirty = true;
            this.toIdle(this.direction);
        }
    }
    
    protected void updateWait() {
        // The frame counter is held while BattleScreen is active.
        if (BattleScreen.getInstance().active) {
            return;
        }
        ++this.frame;
    }
    
    protected void showEffect(final byte effect) {
        super.showEffect(effect);
    }
    
    /**
     * Runs the per-frame timers, with elapsed in ms. Skill cooldowns (each entry's y), the skill
     * lock, the shared slot cooldown and the 26 quick-slot cooldowns in column 1 of gridValues
     * fall only while positive. It then drives the attack swing, move flushing and the pet's item
     * search; any exception is printed and dropped.
     */
    protected void tick(final int elapsed) {
        try {
            if (GameState.getInstance().waypoints != null) {
                for (byte index = 0; index < GameState.getInstance().waypoints.size(); ++index) {
                    final Unit unit = (Unit)GameState.getInstance().waypoints.elementAt(index);
                    // Values at or below zero are left alone, so a cooldown can end slightly below
                    // zero but never keeps falling.
                    if (unit.y > 0) {
                        unit.y -= elapsed;
                    }
                }
                if (this.actionDelayMs > 0) {
                    this.actionDelayMs -= elapsed;
                }
            }
            if (this.cooldownMs > 0) {
                this.cooldownMs -= elapsed;
            }
            for (byte slot = 0; slot < 26; ++slot) {
                if (GameState.getInstance().gridValues[slot][1] > 0) {
                    GameState.getInstance().gridValues[slot][1] -= elapsed;
                }
            }
            if (this.castTimeMs > 0) {
                // The swing is frozen in action state 4 and while attacks are not allowed.
                if (this.actionState != 4 && this.canAttack) {
                    this.castTimeMs -= elapsed;
                    if (this.castPending) {
                        // Sends at the threshold only for targets of entity type 2 or 3:
                        // cooldownDuration 1200 with threshold 500 sends after 700 ms of swing. If
                        // the attack cannot go out yet but the target is attackable, isCharging
                        // makes the retry branch below try again.
                        if (this.castThreshold > 0 && this.castTimeMs <= this.castThreshold && GameState.getInstance().actor != null && (GameState.getInstance().actor.entityType == 2 || GameState.getInstance().actor.entityType == 3)) {
                            this.castThreshold = 0;
                            if (this.checkAttackStatus() == 0) {
                                if (BattleScreen.getInstance().softKeys[1] == 5) {
                                    BattleScreen.getInstance().setSoftKeys(0, 100, 2);
                                }
                                NetworkSender.getInstance().sendAttack(GameState.getInstance().actor.entityType, GameState.getInstance().actor.id);
                            }
                            else if (GameState.getInstance().actor.attackable) {
                                this.isCharging = true;
                            }
                        }
                        // At the end of the swing, a failed tryAttack turns on retrying. A
                        // successful one restarts the swing at cooldownDuration.
                        if (this.castTimeMs <= 0 && !this.isCharging && !this.tryAttack()) {
                            this.isCharging = true;
                        }
                    }
                }
            }
            else if (this.isCharging) {
                if (this.canAttack) {
                    if (this.checkAttackStatus() == 0) {
                        this.isCharging = false;
                        this.tryAttack();
                        this.castThreshold = 500;
                        this.castTimeMs = this.cooldownDuration;
                        if (BattleScreen.getInstance().softKeys[1] == 5) {
                            BattleScreen.getInstance().setSoftKeys(0, 100, 2);
                        }
                        NetworkSender.getInstance().sendAttack(GameState.getInstance().actor.entityType, GameState.getInstance().actor.id);
                    }
                }
                else {
                    BattleScreen.getInstance().addBubble("Kh\u00f4ng th\u1ec3 t\u1ea5n c\u00f4ng");
                }
            }
            // Moves are sent once more than 1500 ms have passed since the last flush.
            this.idleTimer += elapsed;
            if (this.idleTimer > 1500) {
                this.sendPendingMoves();
            }
            // The pet's item search runs only in subMode 0 with a pet present.
            if (this.subMode == 0 && this.pet != null) {
                this.autoAttackTimer += elapsed;
                if (this.autoAttackTimer > 1000) {
                    this.autoAttackTimer = 0;
                    this.tryAutoSearch();
                }
            }
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }
    
    // sends the pet to the first nearby item that can be picked up
    private void tryAutoSearch() {
        // Only icons within 4 columns and 4 rows either side that are pickable, active and not yet
        // requested are taken. The rows of the window are scanned from the top.
        if (GameState.getInstance().spriteTable != null && this.pet != null) {
            // Scans rows tileY - 4 to tileY + 4. Rows above the map edge come out negative and
            // fail the row >= 0 test.
            for (byte row = (byte)(this.tileY - 4); row < this.tileY + 5; ++row) {
                if (row >= 0 && row < GameMap.getInstance().mapRows && GameState.getInstance().spriteTable != null && !GameState.getInstance().spriteTable.isEmpty()) {
                    final Enumeration elements = GameState.getInstance().spriteTable.elements();
                    while (elements.hasMoreElements()) {
                        final BagIcon bagIcon = (BagIcon)elements.nextElement();
                        // Columns tileX - 3 to tileX + 4 pass this test. The first icon found in
                        // row order wins, and its visible flag must still be false.
                        if (bagIcon.tileY == row && bagIcon.tileX > this.tileX - 4 && bagIcon.tileX < this.tileX + 5 && bagIcon.pickable && bagIcon.active && !bagIcon.visible) {
                            // The pet walks all but the last step of the route, stopping next to
                            // the icon. With no route, or a one-step route, it is placed on the
                            // icon's tile and given a kind 0 step.
                            final byte[] path = new PathFinder(this.tileX, this.tileY, bagIcon.tileX, bagIcon.tileY, (byte)4, (byte)1).findPath();
                            if (path != null && path.length > 1) {
                                for (int i = 0; i < path.length - 1; ++i) {
                                    this.pet.addStep((byte)1, path[i]);
                                }
                            }
                            else {
                                this.pet.placeAt(bagIcon.tileX, bagIcon.tileY);
                                this.pet.addStep((byte)0, this.pet.direction);
                            }
                            // Marking the icon makes later scans skip it; each call requests at
                            // most one icon.
                            bagIcon.visible = true;
                            if (bagIcon.kind == 1) {
                                NetworkSender.getInstance().sendPickup(bagIcon.id);
                            }
                            else if (bagIcon.kind == 2) {
                                NetworkSender.getInstance().sendCollect(bagIcon.id);
                            }
                            return;
                        }
                    }
                }
            }
        }
    }
    
    /**
     * Sends the queued step directions together with the tile reached by the last one, then
     * empties the queue. idleTimer is reset even when nothing was queued.
     */
    public void sendPendingMoves() {
        if (!this.pendingMoves.isEmpty()) {
            final byte[] moves = new byte[this.pendingMoves.size()];
            for (int i = 0; i < this.pendingMoves.size(); ++i) {
                moves[i] = ((Integer)this.pendingMoves.elementAt(i)).byteValue();
            }
            this.pendingMoves.removeAllElements();
            NetworkSender.getInstance().sendMoves(moves, this.lastMoveX, this.lastMoveY);
        }
        this.idleTimer = 0;
    }
    
    /**
     * Uses a quick slot, checking the slot's own cooldown before the shared one. Each refusal
     * shows the seconds left rounded up: 2300 ms gives 2300 / 1000 + 1 = 3. In phases 1, 2 and 3
     * the request carries the phase and the target id from turnCount; in any other phase it
     * carries 0 and 0. On success, the cooldown for the slot's id starts.
     */
    private boolean tryUseSlot(final int slot) {
        if (GameState.getInstance().gridValues[slot][1] > 0) {
            BattleScreen.getInstance().addBubble(new StringBuffer().append(GameState.getInstance().gridValues[slot][1] / 1000 + 1).append("L\u00e0m m\u00e1t l\u1ea7n th\u1ee9 hai").toString());
            return false;
        }
        if (this.cooldownMs > 0) {
            BattleScreen.getInstance().addBubble(new StringBuffer().append(this.cooldownMs / 1000 + 1).append("L\u00e0m m\u00e1t l\u1ea7n th\u1ee9 hai").toString());
            return false;
        }
        if (GameState.getInstance().turnPhase != 2 && GameState.getInstance().turnPhase != 3 && GameState.getInstance().turnPhase != 1) {
            NetworkSender.getInstance().sendQuickSlot(GameState.getInstance().gridValues[slot][0], (byte)0, 0);
        }
        else {
            NetworkSender.getInstance().sendQuickSlot(GameState.getInstance().gridValues[slot][0], GameState.getInstance().turnPhase, GameState.getInstance().turnCount);
        }
        BattleScreen.getInstance().startSkillCooldown(GameState.getInstance().gridValues[slot][0]);
        return true;
    }
    
    /**
     * Checks a skill entry and, if accepted, queues it for startCast with a kind 4 step. Refusals
     * show a bubble and return false. A target out of range starts a walk that retries the skill
     * on arrival, and also returns false.
     */
    public boolean useSkill(final int skillIndex) {
        final Unit unit = (Unit)GameState.getInstance().waypoints.elementAt(skillIndex);
        if (unit == null) {
            return false;
        }
        if (!this.canUseSkills && unit.type == 1) {
            BattleScreen.getInstance().addBubble("Kh\u00f4ng th\u1ec3 \u0111\u00fac");
            return false;
        }
        // One skill at a time: a skill being cast, channelling or queued blocks the next.
        if (this.activeSkillIndex != -1 || this.skillDelayMs > 0 || this.queuedSkillIndex >= 0) {
            BattleScreen.getInstance().addBubble("\u0110\u00fac");
            return false;
        }
        // The entry's y is its remaining cooldown in ms, which tick counts down.
        if (unit.y > 0) {
            BattleScreen.getInstance().addBubble("L\u00e0m m\u00e1t");
            return false;
        }
        if (this.actionDelayMs > 0) {
            BattleScreen.getInstance().addBubble("L\u00e0m m\u00e1t");
            return false;
        }
        // Jobs 0 and 1 need energy of at least the entry's mp; job 2 needs that much room left
        // below 100 instead. Energy 70 with cost 40 gives 100 - 70 = 30, so it is refused.
        if (unit.job == 0 && this.energy < unit.mp) {
            BattleScreen.getInstance().addBubble("Ma thu\u1eadt kh\u00f4ng \u0111\u1ee7");
            return false;
        }
        if (unit.job == 1 && this.energy < unit.mp) {
            BattleScreen.getInstance().addBubble("L\u1ef1c l\u01b0\u1ee3ng kh\u00f4ng \u0111\u1ee7");
            return false;
        }
        if (unit.job == 2 && 100 - this.energy < unit.mp) {
            BattleScreen.getInstance().addBubble("Kh\u00ed kh\u00f4ng \u0111\u1ee7");
            return false;
        }
        boolean weaponFits = false;
        // A list holding only 0 accepts any weapon; otherwise weaponType must be one of the
        // entries. A 0 in a longer list matches only a weaponType of 0.
        for (int i = 0; i < unit.skills.length; ++i) {
            if ((unit.skills.length == 1 && unit.skills[i] == 0) || unit.skills[i] == this.weaponType) {
                weaponFits = true;
                break;
            }
        }
        if (!weaponFits) {
            BattleScreen.getInstance().addBubble("V\u0169 kh\u00ed kh\u00f4ng ph\u00f9 h\u1ee3p");
            return false;
        }
        // The unit's hp must be at least the entry's hp value.
        if (this.hp < unit.hp) {
            BattleScreen.getInstance().addBubble("Thi\u1ebfu cu\u1ed9c s\u1ed1ng");
            return false;
        }
        // The previous target fields are wiped, so skillTargetId stays 0 unless a branch below
        // sets it.
        this.clearAttackState();
        // Leaving the block with break resolve accepts the skill; reaching its end refuses it.
        // Entries with state 1 need a target chosen by team, and all others target the unit
        // itself.
        resolve: {
            if (unit.state == 1) {
                if (unit.team == 1) {
                    // Team 1 needs a selected actor in phase 2 or 3 that is attackable and not in
                    // action state 5. Out of range, the walk is recorded with the skill's range;
                    // in range, the skill is accepted if moveAlongPath finds a clear straight
                    // line.
                    if (GameState.getInstance().turnCount > 0 && (GameState.getInstance().turnPhase == 2 || GameState.getInstance().turnPhase == 3) && GameState.getInstance().actor.attackable && GameState.getInstance().actor.actionState != 5) {
                        if (!this.isInSkillRange(unit.range)) {
                            GameConfig.isSaving = true;
                            instance.pendingTile = new byte[] { GameState.getInstance().actor.tileX, GameState.getInstance().actor.tileY };
                            instance.pendingAction = unit.range;
                            instance.pendingSkillIndex = skillIndex;
                        }
                        else {
                            if (this.moveAlongPath(GameState.getInstance().actor.tileX, GameState.getInstance().actor.tileY, GameState.getInstance().actor.sizeClass)) {
                                break resolve;
                            }
                            BattleScreen.getInstance().addBubble("Ngo\u00e0i t\u1ea7m nh\u00ecn");
                        }
                    }
                    else {
                        BattleScreen.getInstance().addBubble("L\u1ed7i m\u1ee5c ti\u00eau");
                    }
                }
                else if (unit.team == 2) {
                    // Team 2 casts on the unit itself unless a selected phase 2 actor of the same
                    // faction that is not attackable is chosen.
                    if (GameState.getInstance().turnCount <= 0 || GameState.getInstance().turnPhase != 2 || GameState.getInstance().actor.attackable || GameState.getInstance().actor.faction != this.faction) {
                        // no friendly target: cast on self
                        this.skillTargetId = this.id;
                        this.skillTargetType = 2;
                        break resolve;
                    }
                    // When the friendly target is too far, a bubble is shown and the walk is
                    // recorded as in the team 1 case.
                    if (!this.isInSkillRange(unit.range)) {
                        BattleScreen.getInstance().addBubble("Qu\u00e1 xa");
                        GameConfig.isSaving = true;
                        instance.pendingTile = new byte[] { GameState.getInstance().actor.tileX, GameState.getInstance().actor.tileY };
                        instance.pendingAction = unit.range;
                        instance.pendingSkillIndex = skillIndex;
                    }
                    else {
                        if (this.moveAlongPath(GameState.getInstance().actor.tileX, GameState.getInstance().actor.tileY, GameState.getInstance().actor.sizeClass)) {
                            break resolve;
                        }
                        BattleScreen.getInstance().addBubble("Ngo\u00e0i t\u1ea7m nh\u00ecn");
                    }
                }
                else {
                    // Any team other than 1, 2 or 3 accepts the skill with no target set, so the
                    // fill-in below may aim it at the selected actor.
                    if (unit.team != 3) {
                        break resolve;
                    }
                    // Team 3 needs a selected phase 2 actor of the same faction in action state 5.
                    if (GameState.getInstance().turnCount > 0 && GameState.getInstance().turnPhase == 2 && GameState.getInstance().actor.faction == this.faction && GameState.getInstance().actor.actionState == 5) {
                        if (!this.isInSkillRange(unit.range)) {
                            GameConfig.isSaving = true;
                            instance.pendingTile = new byte[] { GameState.getInstance().actor.tileX, GameState.getInstance().actor.tileY };
                            instance.pendingAction = unit.range;
                            instance.pendingSkillIndex = skillIndex;
                        }
                        else {
                            if (this.moveAlongPath(GameState.getInstance().actor.tileX, GameState.getInstance().actor.tileY, GameState.getInstance().actor.sizeClass)) {
                                break resolve;
                            }
                            BattleScreen.getInstance().addBubble("Ngo\u00e0i t\u1ea7m nh\u00ecn");
                        }
                    }
                    else {
                        BattleScreen.getInstance().addBubble("L\u1ed7i m\u1ee5c ti\u00eau");
                    }
                }
                // On refusal the cast state is wiped again, any recorded walk starts with
                // isLoadingMap set, and false is returned.
                this.clearAttackState();
                if (GameConfig.isSaving) {
                    GameConfig.isSaving = false;
                    if (instance.pendingTile != null) {
                        GameConfig.isLoadingMap = true;
                        BattleScreen.getInstance().tryMoveTo(instance.pendingTile[0], instance.pendingTile[1]);
                        instance.pendingTile = null;
                    }
                }
                return false;
            }
            // Skills without state 1 send the queued moves and target the unit itself with type 2.
            this.sendPendingMoves();
            this.skillTargetId = this.id;
            this.skillTargetType = 2;
        }
        byte castDirection = this.direction;
        // A target id of 0 means none was chosen, so the selected actor fills it. Only targeted
        // skills turn the unit to face that actor.
        if (this.skillTargetId == 0 && GameState.getInstance().actor != null) {
            this.skillTargetId = GameState.getInstance().actor.id;
            this.skillTargetType = GameState.getInstance().actor.entityType;
            if (unit.state == 1) {
                castDirection = BattleScreen.getInstance().calcDirection(this.tileX, this.tileY, this.sizeClass, GameState.getInstance().actor.tileX, GameState.getInstance().actor.tileY, GameState.getInstance().actor.sizeClass);
            }
        }
        // The skill is queued as a kind 4 step, and startCast consumes queuedSkillIndex.
        this.queuedSkillIndex = skillIndex;
        this.addStep((byte)4, castDirection);
        return true;
    }
    
    /**
     * Resets every skill-cast field to its idle value, including resetEffects(true), before the
     * superclass clears its own attack state.
     */
    public void clearAttackState() {
        this.activeSkillIndex = -1;
        this.queuedSkillIndex = -1;
        this.skillTargetId = 0;
        this.skillTargetType = 0;
        this.skillDelayMs = 0;
        this.sendLeadMs = 0;
        this.currentSkill = null;
        this.castFrame = 0;
        this.effectHandle = 0;
        this.resetEffects(true);
        this.waitingAnim = false;
        this.channeling = false;
        this.currentSkill = null;
        super.clearAttackState();
    }
    
    /**
     * With no actor selected, the range test passes.
     */
    private boolean isInSkillRange(final byte range) {
        if (GameState.getInstance().actor != null) {
            if (this.isWithinRange(GameState.getInstance().actor.tileX, GameState.getInstance().actor.tileY, range, GameState.getInstance().actor.sizeClass)) {
                return true;
            }
            return false;
        }
        else {
            return true;
        }
    }
    
    /**
     * Makes actor the only selection: npc, bagIcon and mark are cleared, turnCount takes its id
     * and turnPhase its entity type. It is ignored while a shop is open, for null, when
     * BattleScreen disables selection, and for entity type 2 when ClientConfig.playerSelectEnabled
     * is off. The level is split into digits for the icons, and repeat attacks stop.
     */
    public void selectActor(final Actor actor) {
        if (this.shopOpen || actor == null || !BattleScreen.getInstance().selectEnabled) {
            return;
        }
        if (!ClientConfig.playerSelectEnabled && actor.entityType == 2) {
            return;
        }
        this.isCharging = false;
        this.castPending = false;
        BattleScreen.getInstance().iconIndices = BattleScreen.getInstance().toDigits(actor.level);
        GameState.getInstance().turnCount = actor.id;
        GameState.getInstance().actor = actor;
        GameState.getInstance().npc = null;
        GameState.getInstance().bagIcon = null;
        GameState.getInstance().mark = null;
        GameState.getInstance().turnPhase = actor.entityType;
        BattleScreen.getInstance().chooseAutoSkill();
    }
    
    /**
     * Selects a bag item as the only target with phase 4; it is ignored while a shop is open or
     * for null.
     */
    public void selectItem(final BagIcon item) {
        if (this.shopOpen || item == null) {
            return;
        }
        GameState.getInstance().turnCount = item.id;
        GameState.getInstance().bagIcon = item;
        GameState.getInstance().actor = null;
        GameState.getInstance().npc = null;
        GameState.getInstance().mark = null;
        GameState.getInstance().turnPhase = 4;
        BattleScreen.getInstance().chooseAutoSkill();
    }
    
    /**
     * Selects a mark the same way, with phase 5.
     */
    public void selectMark(final Mark mark) {
        if (this.shopOpen || mark == null) {
            return;
        }
        GameState.getInstance().turnCount = mark.id;
        GameState.getInstance().mark = mark;
        GameState.getInstance().bagIcon = null;
        GameState.getInstance().actor = null;
        GameState.getInstance().npc = null;
        GameState.getInstance().turnPhase = 5;
        BattleScreen.getInstance().chooseAutoSkill();
    }
    
    /**
     * Selects an NPC the same way, with phase 1.
     */
    public void selectNpc(final Npc npc) {
        if (this.shopOpen || npc == null) {
            return;
        }
        GameState.getInstance().turnCount = npc.id;
        GameState.getInstance().npc = npc;
        GameState.getInstance().bagIcon = null;
        GameState.getInstance().actor = null;
        GameState.getInstance().mark = null;
        GameState.getInstance().turnPhase = 1;
        BattleScreen.getInstance().chooseAutoSkill();
    }
    
    /**
     * Clears the selection; turnCount -1 and phase 0 mean nothing is selected. Layers 5 and 8 are
     * removed only when a popup is open and its menuType matches the old phase: -1 with phase 2,
     * -2 with phase 4. The attack repeat, step counters and BattleScreen's selected index are
     * reset too.
     */
    public void resetTarget() {
        if (GameScreen2.getInstance().popupLayer != null) {
            if (GameState.getInstance().turnPhase == 2 && MenuPanel.getInstance().menuType == -1) {
                SceneManager.getInstance().removeLayer(5);
                SceneManager.getInstance().removeLayer(8);
            }
            else if (GameState.getInstance().turnPhase == 4 && MenuPanel.getInstance().menuType == -2) {
                SceneManager.getInstance().removeLayer(5);
                SceneManager.getInstance().removeLayer(8);
            }
        }
        GameState.getInstance().turnCount = -1;
        GameState.getInstance().turnPhase = 0;
        GameState.getInstance().bagIcon = null;
        GameState.getInstance().npc = null;
        GameState.getInstance().actor = null;
        GameState.getInstance().mark = null;
        BattleScreen.getInstance().iconIndices = null;
        this.castPending = false;
        this.isCharging = false;
        this.stepCount = 0;
        this.tileCounter = 0;
        this.moveState = 0;
        this.skillUseCount = 0;
        this.rangedUseCount = 0;
        this.meleeUseCount = 0;
        BattleScreen.getInstance();
        BattleScreen.selectedIndex = -1;
        BattleScreen.getInstance().chooseAutoSkill();
    }
    
    /**
     * Tries each kind of target at (x, y) in a fixed order (player, NPC, monster, item, mark) and
     * stops at the first hit. Any earlier pending tile is discarded first, and each picker applies
     * filter in its own way.
     */
    public boolean pickAt(final byte x, final byte y, final boolean byTouch, final boolean exact, final byte filter) {
        this.pendingTile = null;
        this.pendingAction = 0;
        if (this.pickPlayer(x, y, byTouch, exact, this.skillUseCount, filter)) {
            ++this.skillUseCount;
            return true;
        }
        // pickNpc takes y before x and swaps them back in its hitTest call, so hitTest receives x
        // first, as in the other pickers.
        if (this.pickNpc(y, x, byTouch, exact, filter)) {
            return true;
        }
        if (this.pickMonster(x, y, byTouch, exact, this.rangedUseCount, filter)) {
            ++this.rangedUseCount;
            return true;
        }
        if (this.pickItem(x, y, byTouch, exact, this.meleeUseCount, filter)) {
            ++this.meleeUseCount;
            return true;
        }
        if (this.pickMark(x, y, byTouch, exact, this.meleeUseCount, filter)) {
            ++this.meleeUseCount;
            return true;
        }
        return false;
    }
    
    /**
     * Matches a combatant from textTable other than this unit and not in display mode 2. Filter 1
     * keeps selectable ones only and 2 unselectable ones. Touching the one already selected runs
     * the action; with keys it is skipped, so another one on the same spot can be selected.
     */
    private boolean pickPlayer(final int x, final int y, final boolean byTouch, final boolean exact, final byte counter, final byte filter) {
        if (!ClientConfig.playerSelectEnabled) {
            return false;
        }
        if (GameState.getInstance().textTable == null || GameState.getInstance().textTable.isEmpty() || GameState.getInstance().textTable == null) {
            return false;
        }
        final Enumeration elements = GameState.getInstance().textTable.elements();
        while (elements.hasMoreElements()) {
            final Combatant combatant = (Combatant)elements.nextElement();
            final int id = combatant.id;
            if (id != this.id && combatant.displayMode != 2 && this.hitTest(x, y, combatant.tileX, combatant.tileY, combatant.sizeClass, combatant.width, combatant.height, byTouch, exact) && (filter == 0 || (filter == 1 && combatant.selectable) || (filter == 2 && !combatant.selectable))) {
                if (GameState.getInstance().turnPhase == 2 && id == GameState.getInstance().turnCount) {
                    if (byTouch && GameState.getInstance().turnPhase == 2 && id == GameState.getInstance().turnCount) {
                        this.hasTarget = true;
                        instance.handleSceneInput();
                        return true;
                    }
                    continue;
                }
                this.selectActor((Actor)combatant);
                this.hasTarget = true;
                return true;
            }
        }
        return false;
    }
    
    /**
     * NPCs pass for filter 0 or 3, or for 2 when not selectable. A key press on the NPC already
     * selected ends the search with false, whereas the other pickers move on. A touch runs the
     * action in range; out of range it only records the tile with range 4 and starts nothing.
     */
    private boolean pickNpc(final int x, final int y, final boolean byTouch, final boolean exact, final byte filter) {
        if (GameState.getInstance().frameTable == null || GameState.getInstance().frameTable.isEmpty()) {
            return false;
        }
        final Enumeration elements = GameState.getInstance().frameTable.elements();
        while (elements.hasMoreElements()) {
            final Npc npc = (Npc)elements.nextElement();
            final int id = npc.id;
            if (this.hitTest(y, x, npc.tileX, npc.tileY, npc.sizeClass, npc.width, npc.height, byTouch, exact) && (filter == 0 || (filter == 2 && !npc.selectable) || filter == 3)) {
                if (GameState.getInstance().turnPhase == 1 && id == GameState.getInstance().turnCount) {
                    if (byTouch && GameState.getInstance().turnPhase == 1 && id == GameState.getInstance().turnCount) {
                        this.hasTarget = true;
                        if (this.isTargetInRange(npc, (byte)4)) {
                            instance.handleSceneInput();
                            return true;
                        }
                        this.pendingTile = new byte[] { GameState.getInstance().npc.tileX, GameState.getInstance().npc.tileY };
                        instance.pendingAction = 4;
                        return true;
                    }
                    return false;
                }
                this.selectNpc(npc);
                this.hasTarget = true;
                return true;
            }
        }
        return false;
    }
    
    /**
     * Matches active items only, and none under filter 2. Touching the selected item runs the
     * action in range or records its tile with range 4; a key press on it is skipped.
     */
    private boolean pickItem(final int x, final int y, final boolean byTouch, final boolean exact, final byte counter, final byte filter) {
        if (GameState.getInstance().spriteTable == null || GameState.getInstance().spriteTable.isEmpty()) {
            return false;
        }
        final Enumeration elements = GameState.getInstance().spriteTable.elements();
        while (elements.hasMoreElements()) {
            final BagIcon bagIcon = (BagIcon)elements.nextElement();
            final int id = bagIcon.id;
            if (this.hitTest(x, y, bagIcon.tileX, bagIcon.tileY, bagIcon.sizeClass, bagIcon.width, bagIcon.height, byTouch, exact) && bagIcon.active && filter != 2) {
                if (GameState.getInstance().turnPhase == 4 && id == GameState.getInstance().turnCount) {
                    if (byTouch && GameState.getInstance().turnPhase == 4 && id == GameState.getInstance().turnCount) {
                        this.hasTarget = true;
                        if (this.isTargetInRange(bagIcon, (byte)4)) {
                            instance.handleSceneInput();
                            return true;
                        }
                        this.pendingTile = new byte[] { GameState.getInstance().bagIcon.tileX, GameState.getInstance().bagIcon.tileY };
                        instance.pendingAction = 4;
                        return true;
                    }
                    continue;
                }
                this.selectItem(bagIcon);
                this.hasTarget = true;
                return true;
            }
        }
        return false;
    }
    
    /**
     * Matches clickable marks, handled the same way as items.
     */
    private boolean pickMark(final int x, final int y, final boolean byTouch, final boolean exact, final byte counter, final byte filter) {
        if (GameState.getInstance().nameTable == null || GameState.getInstance().nameTable.isEmpty()) {
            return false;
        }
        final Enumeration elements = GameState.getInstance().nameTable.elements();
        while (elements.hasMoreElements()) {
            final Mark mark = (Mark)elements.nextElement();
            final int id = mark.id;
            if (this.hitTest(x, y, mark.tileX, mark.tileY, mark.sizeClass, mark.width, mark.height, byTouch, exact) && mark.clickable && filter != 2) {
                if (GameState.getInstance().turnPhase == 5 && id == GameState.getInstance().turnCount) {
                    if (byTouch && GameState.getInstance().turnPhase == 5 && id == GameState.getInstance().turnCount) {
                        this.hasTarget = true;
                        if (this.isTargetInRange(mark, (byte)4)) {
                            instance.handleSceneInput();
                            return true;
                        }
                        this.pendingTile = new byte[] { GameState.getInstance().mark.tileX, GameState.getInstance().mark.tileY };
                        instance.pendingAction = 4;
                        return true;
                    }
                    continue;
                }
                this.selectMark(mark);
                this.hasTarget = true;
                return true;
            }
        }
        return false;
    }
    
    /**
     * Matches monsters not in display mode 2 or action state 5; the same 4 is added to both rows
     * before hitTest. Touching the selected monster runs the scene action and then tries an
     * attack. If that attack is refused, its tile is recorded with attackRange and true is
     * returned; otherwise the search moves on.
     */
    private boolean pickMonster(final int x, final int y, final boolean byTouch, final boolean exact, final byte counter, final byte filter) {
        if (GameState.getInstance().stateTable == null || GameState.getInstance().stateTable.isEmpty()) {
            return false;
        }
        final Enumeration elements = GameState.getInstance().stateTable.elements();
        while (elements.hasMoreElements()) {
            final Monster monster = (Monster)elements.nextElement();
            final int id = monster.id;
            if (monster.displayMode != 2 && monster.actionState != 5 && this.hitTest(x, y + 4, monster.tileX, (byte)(monster.tileY + 4), monster.sizeClass, monster.width, monster.height, byTouch, exact) && (filter == 0 || (filter == 2 && !monster.selectable) || (filter == 1 && monster.selectable))) {
                if (GameState.getInstance().turnPhase == 3 && id == GameState.getInstance().turnCount) {
                    if (byTouch && GameState.getInstance().turnPhase == 3 && id == GameState.getInstance().turnCount) {
                        this.hasTarget = true;
                        instance.handleSceneInput();
                        if (!this.tryAttack()) {
                            this.pendingTile = new byte[] { GameState.getInstance().actor.tileX, GameState.getInstance().actor.tileY };
                            instance.pendingAction = this.attackRange;
                            return true;
                        }
                    }
                    continue;
                }
                this.selectActor(monster);
                this.hasTarget = true;
                return true;
            }
        }
        return false;
    }
    
    /**
     * Applies one of three tests. By touch, the point must lie within half the width either side
     * of the target column, in rows from the target row up to height pixels above it; width 32 and
     * height 40 at tile (10, 10) accept x 9 to 11 and y 8 to 10. Exact mode needs the same tile.
     * Otherwise the box reaches half the occupied tiles plus one either side: 3 tiles give 3 / 2 +
     * 1 = 2, a 5 by 5 area.
     */
    private boolean hitTest(final int x, final int y, final byte tileX, final byte tileY, final byte sizeClass, final short width, final short height, final boolean byTouch, final boolean exact) {
        if (byTouch) {
            if (x * 16 >= tileX * 16 - width / 2 && x * 16 <= tileX * 16 + width / 2 && y <= tileY && y * 16 >= tileY * 16 - height) {
                return true;
            }
        }
        else if (exact) {
            if (x == tileX && y == tileY) {
                return true;
            }
        }
        else if (x >= tileX - Actor.sizeToTiles(sizeClass) / 2 - 1 && x <= tileX + Actor.sizeToTiles(sizeClass) / 2 + 1 && y >= tileY - Actor.sizeToTiles(sizeClass) / 2 - 1 && y <= tileY + Actor.sizeToTiles(sizeClass) / 2 + 1) {
            return true;
        }
        return false;
    }
    
    // walks a straight line toward each tile of the target and reports whether one is unobstructed
    private boolean moveAlongPath(final byte targetX, final byte targetY, final byte size) {
        // Tries each column the target covers, from targetX to targetX + size - 1, until one line
        // is clear. The line goes to the midpoint, takes the odd remaining step, then repeats the
        // first half's moves in reverse order. From (0, 0) to (5, 2): halves 2 and 1, rests 1 and
        // 0. Right-down then right reach (2, 1), the rest step reaches (3, 1), and the replay of
        // right then right-down reaches (5, 2).
        for (byte offset = 0; offset < size; ++offset) {
            boolean clear = true;
            byte x = this.tileX;
            byte y = this.tileY;
            final byte destX = (byte)(targetX + offset);
            final byte destY = targetY;
            final byte halfDx = (byte)((destX - x) / 2);
            final byte restX = (byte)((destX - x) % 2);
            final byte halfDy = (byte)((destY - y) / 2);
            final byte restY = (byte)((destY - y) % 2);
            // The number of half-line steps is the larger of the two half distances. Each step
            // moves one tile toward the midpoint on every axis not yet there.
            final byte steps = (byte)Math.abs((Math.abs(halfDx) >= Math.abs(halfDy)) ? (int)halfDx : (int)halfDy);
            final byte midX = (byte)(halfDx + x);
            final byte midY = (byte)(halfDy + y);
            this.pathDirections = new byte[steps];
            for (byte step = 0; step < steps; ++step) {
                int stepX = 0;
                int stepY = 0;
                if (x > midX) {
                    stepX = -1;
                }
                else if (x < midX) {
                    stepX = 1;
                }
                if (y > midY) {
                    stepY = -1;
                }
                else if (y < midY) {
                    stepY = 1;
                }
                if (!this.canStepTo(x, y, (byte)stepX, (byte)stepY)) {
                    clear = false;
                    break;
                }
                x += stepX;
                y += stepY;
                // Each code is stored at steps - step - 1, so the array ends up back to front.
                this.recordPathStep((byte)(steps - step - 1), (byte)stepX, (byte)stepY);
            }
            if (clear) {
                if (restX != 0 || restY != 0) {
                    if (!this.canStepTo(x, y, restX, restY)) {
                        // If the odd step is blocked, this column is abandoned and the next one is
                        // tried.
                        continue;
                    }
                    x += restX;
                    y += restY;
                }
                // replay the recorded first half as the mirrored second half
                for (byte step = 0; step < steps; ++step) {
                    int stepX = 0;
                    int stepY = 0;
                    if (this.pathDirections[step] == 0) {
                        stepY = -1;
                    }
                    else if (this.pathDirections[step] == 1) {
                        stepX = 1;
                        stepY = -1;
                    }
                    else if (this.pathDirections[step] == 2) {
                        stepX = 1;
                    }
                    else if (this.pathDirections[step] == 3) {
                        stepX = 1;
                        stepY = 1;
                    }
                    else if (this.pathDirections[step] == 4) {
                        stepY = 1;
                    }
                    else if (this.pathDirections[step] == 5) {
                        stepX = -1;
                        stepY = 1;
                    }
                    else if (this.pathDirections[step] == 6) {
                        stepX = -1;
                    }
                    else if (this.pathDirections[step] == 7) {
                        stepX = -1;
                        stepY = -1;
                    }
                    // Once a replayed step is blocked, the position stops changing and the column
                    // fails.
                    if (!this.canStepTo(x, y, (byte)stepX, (byte)stepY)) {
                        clear = false;
                    }
                    if (clear) {
                        x += stepX;
                        y += stepY;
                    }
                }
                if (clear) {
                    return true;
                }
            }
        }
        return false;
    }
    
    /**
     * Direction codes run clockwise from up, with y growing downward: 0 up, 1 up-right, 2 right, 3
     * down-right, 4 down, 5 down-left, 6 left, 7 up-left.
     */
    private void recordPathStep(final byte index, final byte stepX, final byte stepY) {
        if (stepX == 0) {
            if (stepY == 1) {
                this.pathDirections[index] = 4;
            }
            else if (stepY == -1) {
                this.pathDirections[index] = 0;
            }
        }
        else if (stepX == 1) {
            if (stepY == 1) {
                this.pathDirections[index] = 3;
            }
            else if (stepY == -1) {
                this.pathDirections[index] = 1;
            }
            else if (stepY == 0) {
                this.pathDirections[index] = 2;
            }
        }
        else if (stepX == -1) {
            if (stepY == 1) {
                this.pathDirections[index] = 5;
            }
            else if (stepY == -1) {
                this.pathDirections[index] = 7;
            }
            else if (stepY == 0) {
                this.pathDirections[index] = 6;
            }
        }
    }
    
    /**
     * A straight step needs its one neighbour passable. A diagonal step needs at least one of the
     * two orthogonal neighbours plus the diagonal cell itself: from (5, 5) to (6, 6) it passes if
     * (6, 5) or (5, 6) is passable and (6, 6) is passable.
     */
    private boolean canStepTo(final byte x, final byte y, final byte stepX, final byte stepY) {
        boolean horizontalFree = true;
        boolean verticalFree = true;
        if (stepX != 0) {
            if (!GameMap.getInstance().isPassable(x + stepX, y)) {
                horizontalFree = false;
            }
        }
        else {
            horizontalFree = false;
        }
        if (stepY != 0) {
            if (!GameMap.getInstance().isPassable(x, y + stepY)) {
                verticalFree = false;
            }
        }
        else {
            verticalFree = false;
        }
        if (!horizontalFree && !verticalFree) {
            return false;
        }
        if (stepX != 0 && stepY != 0 && !GameMap.getInstance().isPassable(x + stepX, y + stepY)) {
            return false;
        }
        return true;
    }
    
    /**
     * The target's size class is converted into tiles before the distance test.
     */
    public boolean isTargetInRange(final Actor entity, final byte range) {
        return this.isWithinRange(entity.tileX, entity.tileY, range, Actor.sizeToTiles(entity.sizeClass));
    }
    
    /**
     * A Euclidean test in tiles against a radius of range plus half the size. Range 4 and size 2
     * give radius 5, so a target 3 columns and 4 rows away (9 + 16 = 25) is inside. A range of 0
     * always passes.
     */
    public boolean isWithinRange(final byte targetX, final byte targetY, final byte range, final byte size) {
        if (range == 0) {
            return true;
        }
        final byte x = this.tileX;
        final byte y = this.tileY;
        if (NumberUtil.power(x - targetX, 2) + NumberUtil.power(y - targetY, 2) <= NumberUtil.power(range + size / 2, 2)) {
            return true;
        }
        return false;
    }
    
    /**
     * Returns a code that tryAttack reads: 0 ready, 1 too far, 2 no clear line, 5 no attackable
     * actor selected in phase 2 or 3. The scratch path buffer is released only on success.
     */
    private byte checkAttackStatus() {
        if (GameState.getInstance().turnCount > 0 && (GameState.getInstance().turnPhase == 2 || GameState.getInstance().turnPhase == 3)) {
            if (!GameState.getInstance().actor.attackable) {
                return 5;
            }
            if (!this.isWithinRange(GameState.getInstance().actor.tileX, GameState.getInstance().actor.tileY, this.attackRange, GameState.getInstance().actor.sizeClass)) {
                return 1;
            }
            if (!this.moveAlongPath(GameState.getInstance().actor.tileX, GameState.getInstance().actor.tileY, GameState.getInstance().actor.sizeClass)) {
                return 2;
            }
            this.pathDirections = null;
            return 0;
        }
        return 5;
    }
    
    /**
     * Attacks only when an actor is selected, the swing has finished and the actor is not in
     * action state 5. On success Pet.enabled is set, a kind 2 step facing the target is queued and
     * a new swing begins. Status 1 records the walk with isSaving, which only a later isSaving
     * block, such as the one in handleSceneInput, starts. Other codes show a bubble.
     */
    public boolean tryAttack() {
        if (GameState.getInstance().actor != null && this.castTimeMs <= 0 && GameState.getInstance().actor.actionState != 5) {
            final byte status = this.checkAttackStatus();
            if (status == 0) {
                Pet.enabled = true;
                this.castThreshold = 500;
                this.addStep((byte)2, BattleScreen.getInstance().calcDirection(this.tileX, this.tileY, this.sizeClass, GameState.getInstance().actor.tileX, GameState.getInstance().actor.tileY, GameState.getInstance().actor.sizeClass));
                this.castTimeMs = this.cooldownDuration;
                return true;
            }
            if (status == 1) {
                GameConfig.isSaving = true;
                instance.pendingTile = new byte[] { GameState.getInstance().actor.tileX, GameState.getInstance().actor.tileY };
                instance.pendingAction = this.attackRange;
                return false;
            }
            if (status == 2) {
                BattleScreen.getInstance().addBubble("Ngo\u00e0i t\u1ea7m nh\u00ecn");
                return false;
            }
            if (status == 3) {
                BattleScreen.getInstance().addBubble("Kh\u00f4ng th\u1ec3 \u0111\u00e1nh");
                return false;
            }
            if (status == 4) {
                BattleScreen.getInstance().addBubble("Ph\u1ea3i s\u1edf h\u1eefu v\u0169 kh\u00ed \u0111\u1ec3 t\u1ea5n c\u00f4ng b\u00ecnh th\u01b0\u1eddng");
                return false;
            }
            if (status == 5) {
                BattleScreen.getInstance().addBubble("L\u1ed7i m\u1ee5c ti\u00eau");
                return false;
            }
        }
        return false;
    }
    
    /**
     * Draws buffs in a row at (x, y) and debuffs 9 pixels below. In each entry, column 1 is the
     * time left in ms, column 2 the icon id and column 3 the total time; a total of 0 hides the
     * entry. Each entry keeps its own 9-pixel column even when hidden.
     */
    public void drawBuffs(final Graphics graphics, final short x, final short y) {
        if (this.buffs != null) {
            int iconX = x;
            graphics.setColor(10309913);
            // With 5000 ms or less left, the icon is hidden whenever (ms / 300) % 3 is 2, which is
            // 300 of every 900 ms. For 4200 ms, 4200 / 300 = 14 and 14 % 3 = 2, so the icon is
            // hidden.
            for (int i = 0; i < this.buffSlots.length; ++i) {
                // icons blink while the remaining time is short
                if ((this.buffs[i][1] > 5000 || this.buffs[i][1] / 300 % 3 < 2) && this.buffs[i][3] != 0) {
                    final Image statusImage = BattleScreen.getInstance().getStatusImage((short)this.buffs[i][2]);
                    if (statusImage != null) {
                        GraphicsUtil.drawImage(statusImage, iconX, y, 20);
                    }
                    if (this.buffs[i][1] != 0) {
                        // filled is the time left in eighths of the total. The top 8 - filled rows
                        // of cursorTiles are drawn over the icon, so the covered part grows as
                        // time runs out: 2500 ms left of 10000 gives filled 2 and 6 covered rows.
                        final int filled = this.buffs[i][1] * 8 / this.buffs[i][3];
                        graphics.drawRGB(GameState.getInstance().cursorTiles, 0, 8, iconX, y, 8, 8 - filled, true);
                    }
                    graphics.drawRect(iconX - 1, y - 1, 9, 9);
                }
                iconX += 9;
            }
        }
        if (this.debuffs != null) {
            // The debuff row repeats the same blink and cover rules one row lower.
            final short rowY = (short)(y + 9);
            int iconX = x;
            graphics.setColor(10309913);
            for (int j = 0; j < this.debuffSlots.length; ++j) {
                if ((this.debuffs[j][1] > 5000 || this.debuffs[j][1] / 300 % 3 < 2) && this.debuffs[j][3] != 0) {
                    GraphicsUtil.drawImage(BattleScreen.getInstance().getStatusImage((short)this.debuffs[j][2]), iconX, rowY, 20);
                    if (this.debuffs[j][1] != 0) {
                        final int filled = this.debuffs[j][1] * 8 / this.debuffs[j][3];
                        graphics.drawRGB(GameState.getInstance().cursorTiles, 0, 8, iconX, rowY, 8, 8 - filled, true);
                    }
                    graphics.drawRect(iconX - 1, rowY - 1, 9, 9);
                }
                iconX += 9;
            }
        }
    }
    
    public void paintShadow(final Graphics graphics) {
        // The screen position is the world pixel plus the draw offset minus the screen scroll.
        this.drawShadow(graphics, this.pixelX + this.drawOffsetX - GameState.getInstance().screenX, this.pixelY + this.drawOffsetY - GameState.getInstance().screenY);
    }
    
    public void paintEmote(final Graphics graphics) {
        // The emote and bubble sit 14 pixels right of and 10 pixels above the shadow's origin.
        this.drawEmote(graphics, this.pixelX + this.drawOffsetX - GameState.getInstance().screenX + 14, this.pixelY + this.drawOffsetY - GameState.getInstance().screenY + 14 - 24);
    }
    
    public void paintBubble(final Graphics graphics) {
        this.drawBubble(graphics, this.pixelX + this.drawOffsetX - GameState.getInstance().screenX + 14, this.pixelY + this.drawOffsetY - GameState.getInstance().screenY + 14 - 24);
    }
    
    /**
     * Places the unit directly on a tile without walking. It faces the unit toward a nearby cell
     * when findNearbyCell returns a non-zero direction, idles it if it was in action state 0, and
     * moves the pet to the same tile.
     */
    public void setTile(final byte tileX, final byte tileY) {
        this.tileX = tileX;
        this.tileY = tileY;
        this.pixelX = this.getPixelX();
        this.pixelY = this.getPixelY();
        final byte cellDirection = GameMap.getInstance().findNearbyCell(this.tileX, this.tileY);
        if (cellDirection != 0) {
            this.direction = cellDirection;
        }
        if (this.actionState == 0) {
            this.toIdle(this.direction);
        }
        if (this.pet != null) {
            this.pet.placeAt(this.tileX, this.tileY);
        }
    }
    
    /**
     * The selection is dropped before the superclass changes the shop state, then BattleScreen
     * chooses again.
     */
    public void changeShop(final String title) {
        this.resetTarget();
        super.changeShop(title);
        BattleScreen.getInstance().chooseAutoSkill();
    }
    
    public void setDirectionCode(final byte code) {
        if (code > 7) {
            this.highDirection = code;
        }
        else {
            this.lowDirection = code;
        }
    }
    
    public static void cinitclone() {
    }
    
    /**
     * Resets the static state: instance to null and clearCounter to 0.
     */
    public static void clears() {
        BattleUnit.instance = null;
        BattleUnit.clearCounter = 0;
    }
    
    static {
        // Registers the class with Static under number 27 when the class loads.
        Static.regClass(27);
        cinitclone();
    }
}
