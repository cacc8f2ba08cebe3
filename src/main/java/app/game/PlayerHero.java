package app.game;

import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Player subclass for the local hero; the constructor stores the new object in the static
 * instance, and many methods reach their own fields through instance rather than this, so they act
 * on the most recently constructed hero.
 */
public class PlayerHero extends Player {

    public static PlayerHero instance;
    public short grade;
    /**
     * Shared item-use cooldown in milliseconds; useItem refuses while it is above zero, and
     * tickCooldowns lowers it, possibly below zero.
     */
    public int cooldown;
    /**
     * Milliseconds that must pass after a cast before castSkill accepts another; startSkillCast
     * sets it to 1500.
     */
    public int skillDelay;
    /**
     * Copy of the starting castRemaining of the running cast, set only in startSkillCast.
     */
    public short castedPower;
    /**
     * Milliseconds left in a timed cast; zero or less means the cast is instant or over, and
     * castSkill refuses while it is positive.
     */
    public short castRemaining;
    /**
     * roomList index of a skill accepted by castSkill but not yet started; startSkillCast moves it
     * into activeSkillIndex and sets this back to -1.
     */
    public int pendingSkillIndex = -1;
    /**
     * roomList index of the skill being cast, -1 when none; updateSkillCast returns the hero to
     * idle as soon as it sees -1.
     */
    private int activeSkillIndex;
    public short moveStep;
    private short idleCounter;
    public byte waitCounter;
    /**
     * hitCounter, downCounter and sideCounter count matches in findTargetAt and are handed to the
     * matchers as their counter argument; startMove and resetPlayerState zero them.
     */
    private byte hitCounter;
    private byte downCounter;
    private byte sideCounter;
    private boolean turnFlag;
    /**
     * Goal tile as {x, y} for a deferred walk; it is set to null once turned into
     * BattleHud.requestMove, so each request is used once.
     */
    public byte[] pendingMove;
    /**
     * Distance in tiles at which that deferred walk counts as arrived, checked by updateMovement
     * through isWithinRange.
     */
    public byte pendingMoveType;
    /**
     * roomList index to cast once the deferred walk arrives, -1 for none; updateMovement clears it
     * before calling castSkill, so each arrival tries the cast once.
     */
    public int queuedSkill = -1;
    /**
     * Raw map cell value under the hero, rebased by applyTerrainEffect to a row of
     * MapView.routeCells, which updateAnimation reads to request a map change.
     */
    public short terrainCode;
    /**
     * Reach in tiles of the basic attack; checkCastStatus tests it, and tryAttack and
     * matchBuildingAt use it as the stop distance for a walk toward the target.
     */
    public byte skillRange;
    /**
     * Interval in milliseconds between basic attacks, reloaded into skillCooldown after each one.
     */
    public short skillDuration;
    public String displayName;
    /**
     * Countdown in milliseconds to the next swing of the auto-attack chain; tryAttack only starts
     * a swing when it is zero or less.
     */
    public short skillCooldown;
    /**
     * Threshold for skillCooldown: when the countdown drops to it, tickCooldowns sends the attack
     * and sets this to 0, so the send happens once per swing.
     */
    public short skillCooldownMax;
    /**
     * True while the auto-attack chain is running; selectTarget and resetPlayerState turn it off.
     */
    public boolean skillActive;
    /**
     * Set when a swing of the auto-attack chain could not go ahead; once skillCooldown is spent,
     * tickCooldowns retries until checkCastStatus returns 0.
     */
    private boolean needsReturn;
    /**
     * Scratch buffer of direction codes filled by findPathTo through recordPathStep and replayed
     * by findPathTo itself.
     */
    private byte[] pathSteps;
    /**
     * Facings of finished steps waiting to be reported; flushMoveQueue sends them as one batch and
     * empties it.
     */
    private Vector pendingMoves;
    /**
     * Milliseconds since the last flush; tickCooldowns flushes the step queue once it passes 1500.
     */
    private short idleTime;
    /**
     * Tile reached at the last finished step, sent along with the queued facings.
     */
    private byte lastX;
    private byte lastY;
    /**
     * The action 5 attack and the auto-attack countdown only run while this is true; otherwise the
     * msgCannotAttack text is shown.
     */
    public boolean peaceMode;
    public boolean canAttack;
    /**
     * When false, castSkill refuses skills whose typeCode is 1.
     */
    public boolean canUseSkill;
    public boolean canMove;
    /**
     * Clock reading, cut to int, taken when a cast starts; updateSkillCast measures against it
     * before sending a timed skill.
     */
    private int lastCastTime;
    public int currentHp;
    public int maxHp;
    public int mp;
    public int maxMp;
    public static int instanceCount;
    public short strength;
    public short agility;
    public short intellect;
    public short stamina;
    public short spirit;
    public short vitality;
    public int exp;
    public int expNext;
    public int freePoints;
    public int gold;
    public int coins;
    public int honor;
    public int killCount;
    public int deathCount;
    public String hpPercent = "0.00%";
    public String mpPercent = "0.00%";
    public String expPercent = "0.00%";
    public String skillPercent = "0.00%";
    public int rank;
    public int winCount;
    public int lossCount;
    public int drawCount;
    public int teamScore;
    public int enemyScore;
    public String rankPercent = "0.00%";
    public int attackBonus;
    public int defenseBonus;
    public int hitBonus;
    public int dodgeBonus;
    public byte faction;
    public short playerLevel = 1;
    public short levelCap = 200;
    public String title;
    public byte gender;
    public int[] skillIds;
    public short[] skillLevels;
    public byte mountState;
    public byte petState;
    public byte lastSkillSlot = -1;
    /**
     * Milliseconds gathered toward the next attackNearbyEnemy call, which runs when it passes
     * 1000.
     */
    private short timerAccumulator;
    public byte targetIndex;
    /**
     * True while walking toward targetX and targetY; if a step is blocked outside range 4 of that
     * tile, updateMovement plans a new path.
     */
    public boolean moving;
    public byte targetX;
    public byte targetY;
    /**
     * Set by the matchers when a tap hit something.
     */
    public boolean hitTarget;
    /**
     * Cleared on arrival of a deferred walk; while true, updateMapState stops movement for the
     * listed action cells even during a deferred walk.
     */
    public boolean pendingRetreat;
    public int pendingSkill;
    public long lastTick = 1000L;
    private final String menuInspect = "Kiểm tra";
    private final String menuChat = "Trò chuyện riêng tư";
    private final String menuTrade = "Giao dịch";
    private final String menuDuel = "Đấu tay đôi";
    private final String menuBlacklist = "Danh sách đen";
    private final String menuAddFriend = "Thêm làm bạn";
    private final String menuInviteTeam = "Lời mời của đội";
    private final String msgTooFar = "Quá xa";
    private final String msgCannotAttack = "Không thể tấn công";
    private final String msgCannotHit = "Không thể đúc";
    private final String labelCast = "Đúc";
    private final String msgCooldown = "Làm mát";
    private final String msgNoForce = "Lực lượng không đủ";
    private final String msgNoMagic = "Ma thuật không đủ";
    private final String msgNoQi = "Khí không đủ";
    private final String msgWrongWeapon = "Vũ khí không phù hợp";
    private final String msgNoLife = "Thiếu cuộc sống";
    private final String msgCooldownAgain = "Làm mát lần thứ hai";
    private final String msgOutOfSight = "Ngoài tầm nhìn";
    private final String msgBadTarget = "Lỗi mục tiêu";
    private final String msgCannotFight = "Không thể đánh";
    private final String msgNeedWeapon = "Phải sở hữu vũ khí để tấn công bình thường";
    /**
     * setTypeCode stores values above 7 in highTypeCode and the rest in lowTypeCode; -1 means
     * nothing stored.
     */
    public byte lowTypeCode = -1;
    public byte highTypeCode = -1;

    /**
     * Registers the class with Static.regClass and then runs cinitclone, whose body is empty.
     */
    static
    {
        Static.regClass(27);
        cinitclone();
    }

    /**
     * resetPlayerState runs first, so the GameScreen2, GameState and BattleHud singletons it
     * touches have to exist before a hero is built. pendingMoves starts with room for five facings
     * and grows one slot at a time.
     */
    public PlayerHero()
    {
        instance = this;
        resetPlayerState();
        isFriendly = true;
        activeSkillIndex = -1;
        castRemaining = 0;
        targetIndex = -1;
        pendingMoves = new Vector(5, 1);
        canAttack = true;
        canUseSkill = true;
        peaceMode = true;
        alive = true;
        lowTypeCode = -1;
        highTypeCode = -1;
    }

    /**
     * Carries out the action chosen in BattleHud.cellIndices[1] on the current selection, whose
     * kind is GameState.weatherType. In range it acts at once; out of range it sets pendingMove
     * with pendingMoveType 4 and raises GameConfig.isLoading, and the block at the end starts that
     * walk, so updateMovement calls this method again on arrival.
     */
    public void updateMapState()
    {
        // For action codes 7, 17, 14, 5 and 1, a free walk (moving without isPaused) or a pending
        // retreat is stopped before acting and pendingSkill is dropped; a deferred walk, where
        // isPaused is set, keeps going.
        if((BattleHud.getInstance().cellIndices[1] == 7 || BattleHud.getInstance().cellIndices[1] == 17 || BattleHud.getInstance().cellIndices[1] == 14 || BattleHud.getInstance().cellIndices[1] == 5 || BattleHud.getInstance().cellIndices[1] == 1) && (instance.moving && !GameConfig.isPaused || instance.pendingRetreat))
        {
            instance.resetMove((byte)1);
            instance.setMoveState((byte)0, instance.facing);
            instance.pendingRetreat = false;
            instance.pendingSkill = -1;
        }
        switch(BattleHud.getInstance().cellIndices[1])
        {
        // Action 1 only forwards dialog request 17 to the HUD.
        case 1: // '\001'
            BattleHud.getInstance().handleDialogRequest((byte)17);
            break;

        // Action 4 on a kind 2 selection builds the interaction menu; each optional entry is added
        // by copying into an array one element longer.
        case 4: // '\004'
            if(GameState.getInstance().weatherType == 2)
            {
                String baseItems[] = {
                    "Kiểm tra", "Trò chuyện riêng tư", "Thêm làm bạn", "Giao dịch", "Đấu tay đôi", "Danh sách đen"
                };
                String menuItems[];
                // The team invite entry is appended except when mountState is 1.
                if(mountState != 1)
                {
                    menuItems = new String[baseItems.length + 1];
                    System.arraycopy(baseItems, 0, menuItems, 0, baseItems.length);
                    menuItems[baseItems.length] = "Lời mời của đội";
                } else
                {
                    menuItems = baseItems;
                }
                short targetLevel = ((Player)GameState.getInstance().mapLoader).level;
                // At most one of the two level-gap entries is added. Example: own level 25 and
                // target 40 gives 40 - 25 = 15 with the target at 30 or more, so the first entry;
                // own 45 and target 30 fails the first test and passes the second (45 >= 30, 45 -
                // 30 = 15).
                if(targetLevel - instance.level >= 10 && targetLevel >= 30)
                {
                    String tempItems[] = menuItems;
                    menuItems = new String[tempItems.length + 1];
                    System.arraycopy(tempItems, 0, menuItems, 0, tempItems.length);
                    menuItems[tempItems.length] = "Giáo viên";
                } else
                if(instance.level >= 30 && instance.level - targetLevel >= 10)
                {
                    String tempItems[] = menuItems;
                    menuItems = new String[tempItems.length + 1];
                    System.arraycopy(tempItems, 0, menuItems, 0, tempItems.length);
                    menuItems[tempItems.length] = "Tuyển dụng";
                }
                // An extra entry is added for faction values of 2 and above.
                if(instance.faction >= 2)
                {
                    String tempItems[] = menuItems;
                    menuItems = new String[tempItems.length + 1];
                    System.arraycopy(tempItems, 0, menuItems, 0, tempItems.length);
                    int length = tempItems.length;
                    ChatManager.getInstance().getClass();
                    menuItems[length] = "Mời giúp đỡ";
                }
                // When the target has isDisabled set, the shop entry goes in front and every other
                // entry shifts one place down the list.
                if(((Player)GameState.getInstance().mapLoader).isDisabled)
                {
                    String tempItems[] = menuItems;
                    menuItems = new String[tempItems.length + 1];
                    System.arraycopy(tempItems, 0, menuItems, 1, tempItems.length);
                    menuItems[0] = "Mở cửa hàng";
                }
                BattleHud.getInstance().showOptionDialog((byte)-1, menuItems, (byte)5);
                break;
            }
            // Action 4 on a kind 5 selection: within 4 tiles it opens screen 3 with the Effect's
            // sender and message text and marks GameState as logged in; farther away it requests a
            // walk to its tile.
            if(GameState.getInstance().weatherType == 5)
            {
                if(isInSkillRange(GameState.getInstance().soundManager, (byte)4))
                {
                    ScreenManager.getInstance().navigateTo((byte)3);
                    ChatManager.getInstance().addMessage(GameState.getInstance().soundManager.senderName, GameState.getInstance().soundManager.channel);
                    ChatManager.getInstance().showList(new String[] {
                        GameState.getInstance().soundManager.messageText
                    }, "", (byte)0);
                    GameState.getInstance().isLoggedIn = true;
                    break;
                }
                GameConfig.isLoading = true;
                instance.pendingMove = (new byte[] {
                    GameState.getInstance().soundManager.tileX, GameState.getInstance().soundManager.tileY
                });
                instance.pendingMoveType = 4;
            }
            break;

        case 5: // '\005'
            // Action 5 starts the auto-attack chain. On a successful tryAttack the queued steps
            // are flushed first, so they are sent ahead of the attack; skillCooldownMax 500 and
            // skillCooldown = skillDuration then time the next swing in tickCooldowns.
            if(peaceMode)
            {
                skillActive = true;
                if(tryAttack())
                {
                    flushMoveQueue();
                    NetworkSender.getInstance().sendAttack(GameState.getInstance().mapLoader.attackType, GameState.getInstance().mapLoader.id);
                    skillCooldownMax = 500;
                    skillCooldown = skillDuration;
                    BattleHud.getInstance().setRgb(0, 100, 2);
                }
                break;
            }
            // With peaceMode off only the msgCannotAttack text is shown; skillActive stays as it
            // was.
            BattleHud.getInstance().showPopup("Không thể tấn công");
            break;

        // Actions 7 and 17 on a kind 1 selection (an NpcSprite): within 4 tiles the hero stops,
        // screen 3 opens with the sprite's label and title, and a drawable sprite also resets
        // sequenceNo, enters in-game mode and sends its event.
        case 7: // '\007'
        case 17: // '\021'
            if(GameState.getInstance().weatherType == 1)
            {
                if(GameState.getInstance().spriteLoader != null && isInSkillRange(GameState.getInstance().spriteLoader, (byte)4))
                {
                    instance.resetMove((byte)1);
                    instance.setMoveState((byte)0, instance.facing);
                    ScreenManager.getInstance().navigateTo((byte)3);
                    String s = GameState.getInstance().spriteLoader.getLabel();
                    ChatManager.getInstance().addMessage(s, GameState.getInstance().spriteLoader.titleText);
                    if(GameState.getInstance().spriteLoader.isDrawable)
                    {
                        BattleHud.getInstance().sequenceNo = 0;
                        GameScreen2.getInstance().setIngame(true);
                        NetworkSender.getInstance().sendEvent(GameState.getInstance().spriteLoader.id);
                    }
                    break;
                }
                GameConfig.isLoading = true;
                instance.pendingMove = (new byte[] {
                    GameState.getInstance().spriteLoader.tileX, GameState.getInstance().spriteLoader.tileY
                });
                instance.pendingMoveType = 4;
            }
            break;

        // Action 14 on a kind 4 selection (a BagItem): the item is hidden before a use is sent for
        // kind 1 or a discard otherwise, then the selection is cleared. On a kind 5 selection it
        // sends an object event instead.
        case 14: // '\016'
            if(GameState.getInstance().weatherType == 4)
            {
                if(isInSkillRange(GameState.getInstance().textRenderer, (byte)4))
                {
                    if(GameState.getInstance().textRenderer.kind == 1)
                    {
                        GameState.getInstance().textRenderer.hidden = true;
                        NetworkSender.getInstance().sendItemUse(GameState.getInstance().textRenderer.id);
                    } else
                    {
                        GameState.getInstance().textRenderer.hidden = true;
                        NetworkSender.getInstance().sendItemDiscard(GameState.getInstance().textRenderer.id);
                    }
                    resetPlayerState();
                    break;
                }
                GameConfig.isLoading = true;
                instance.pendingMove = (new byte[] {
                    GameState.getInstance().textRenderer.tileX, GameState.getInstance().textRenderer.tileY
                });
                instance.pendingMoveType = 4;
                break;
            }
            if(GameState.getInstance().weatherType == 5)
            {
                if(isInSkillRange(GameState.getInstance().soundManager, (byte)4))
                {
                    NetworkSender.getInstance().sendObjectEvent(GameState.getInstance().soundManager.id);
                    break;
                }
                GameConfig.isLoading = true;
                instance.pendingMove = (new byte[] {
                    GameState.getInstance().soundManager.tileX, GameState.getInstance().soundManager.tileY
                });
                instance.pendingMoveType = 4;
            }
            break;

        default:
            break;
        }
        // Turns a walk request made by one of the cases into BattleHud.requestMove. isPaused marks
        // the walk as deferred so updateMovement stops it within pendingMoveType tiles, and
        // pendingMove is nulled so the request is used only once.
        if(GameConfig.isLoading)
        {
            GameConfig.isLoading = false;
            if(instance.pendingMove != null)
            {
                GameConfig.isPaused = true;
                BattleHud.getInstance().requestMove(instance.pendingMove[0], instance.pendingMove[1]);
                instance.pendingMove = null;
            }
        }
    }

    /**
     * Handles BattleHud.cellIndices[2]. Code 2 clears the selection when one exists (tickCount >=
     * 0), or, if the HUD has a pending action, only drops that action and refreshes. Code 3, with
     * no pending action and the hero not disabled, starts a fresh pendingOrders list and switches
     * to screen 4 with input mode 0.
     */
    public void updateSkillState()
    {
        switch(BattleHud.getInstance().cellIndices[2])
        {
        case 2: // '\002'
            if(BattleHud.getInstance().pendingAction == 0)
            {
                if(GameState.getInstance().tickCount >= 0)
                    resetPlayerState();
                break;
            }
            BattleHud.getInstance().pendingAction = 0;
            BattleHud.getInstance().refreshHud();
            break;
        case 3: // '\003'
            if(BattleHud.getInstance().pendingAction == 0 && !instance.isDisabled)
            {
                GameState.getInstance().pendingOrders = new Vector(1, 1);
                BattleHud.getInstance().sceneState = 1;
                ScreenManager.getInstance().navigateTo((byte)4);
                InputManager.getInstance().setMode((byte)0);
            }
            break;
        default:
            break;
        }
    }

    /**
     * Each row of GameState.statValues is a quick slot: column 3 holds a roomList skill index,
     * column 0 an item id and column 1 the slot's cooldown in milliseconds. A negative slot or a
     * negative entry does nothing.
     */
    public void activateSlot(boolean skillSlot, byte slot)
    {
        if(slot >= 0)
        {
            if(skillSlot)
            {
                if(GameState.getInstance().statValues[slot][3] >= 0)
                    castSkill(GameState.getInstance().statValues[slot][3]);
            } else
            if(GameState.getInstance().statValues[slot][0] >= 0)
                useItem(slot);
        }
    }

    /**
     * Clears the selection when the selected object has left BattleHud.isInRange. Only the first
     * non-null of mapLoader, spriteLoader and textRenderer is checked, and nothing is checked
     * while tickCount is negative.
     */
    public void checkTargetValid()
    {
        if(GameState.getInstance().tickCount >= 0)
            if(GameState.getInstance().mapLoader != null)
            {
                if(!BattleHud.getInstance().isInRange(GameState.getInstance().mapLoader.tileX, GameState.getInstance().mapLoader.tileY, false))
                    resetPlayerState();
            } else
            if(GameState.getInstance().spriteLoader != null)
            {
                if(!BattleHud.getInstance().isInRange(GameState.getInstance().spriteLoader.tileX, GameState.getInstance().spriteLoader.tileY, false))
                    resetPlayerState();
            } else
            if(GameState.getInstance().textRenderer != null && !BattleHud.getInstance().isInRange(GameState.getInstance().textRenderer.tileX, GameState.getInstance().textRenderer.tileY, false))
                resetPlayerState();
    }

    /**
     * Reads the map cell under the hero. Values 101 to 200 start transition (3, 1) and leave
     * terrainCode as a routeCells row, so 105 becomes 4; values 201 to 9999 become cell - 201,
     * open dialog 1 and stop walking. Zero or negative cells leave terrainCode unchanged, and
     * 10000 or more store the raw value without further action.
     */
    protected void applyTerrainEffect()
    {
        short cell = MapView.getInstance().cellState[tileY][tileX];
        if(cell > 0)
        {
            terrainCode = cell;
            if(terrainCode > 0)
                if(terrainCode >= 101 && terrainCode < 201)
                {
                    idleTime = 0;
                    terrainCode -= 101;
                    startTransition((byte)3, (byte)1);
                } else
                if(terrainCode >= 201 && terrainCode < 10000)
                {
                    terrainCode -= 201;
                    BattleHud.getInstance().handleDialogRequest((byte)1);
                    if(moving)
                        instance.resetMove((byte)1);
                }
        }
    }

    /**
     * moving stays true only while another step is queued at position 1.
     */
    protected void onTurnEnd(byte facing)
    {
        super.onTurnEnd(facing);
        if(!hasStepAt((byte)1))
            moving = false;
        refreshSprite();
    }

    /**
     * Starts one tile step in the given facing: 1 up, 2 down, 3 left, 4 right. The tile position
     * changes at once through moveBy when the neighbour is walkable, and updateMovement slides the
     * pixels over stepLength frames; a blocked neighbour leaves stepPending false, so the hero
     * only turns.
     */
    protected void startMove(byte facing)
    {
        moveStep = 0;
        waitCounter = 0;
        hitCounter = 0;
        downCounter = 0;
        sideCounter = 0;
        idleCounter = 0;
        this.facing = facing;
        stepPending = false;
        setState((byte)1);
        stepCounter = 0;
        // A tile is 16 pixels, and updateMovement spends this distance over the step.
        remainingDistance = 16;
        // A baseSpeed of 0 keeps the previous stepLength.
        if(baseSpeed != 0)
            stepLength = baseSpeed;
        turnFlag = false;
        if(this.facing == 1)
        {
            if(MapView.getInstance().isWalkable(tileX, tileY - 1))
            {
                moveBy(0, -1);
                stepPending = true;
            }
        } else
        if(this.facing == 2)
        {
            if(MapView.getInstance().isWalkable(tileX, tileY + 1))
            {
                moveBy(0, 1);
                stepPending = true;
            }
        } else
        if(this.facing == 3)
        {
            if(MapView.getInstance().isWalkable(tileX - 1, tileY))
            {
                moveBy(-1, 0);
                stepPending = true;
            }
        } else
        if(this.facing == 4 && MapView.getInstance().isWalkable(tileX + 1, tileY))
        {
            moveBy(1, 0);
            stepPending = true;
        }
        refreshSprite();
    }

    /**
     * Per-frame step animation. When stepCounter reaches stepLength the step is complete: its
     * facing is queued for the server, a deferred walk is checked for arrival and the terrain
     * under the new tile is applied. One frame later the next queued step starts or the turn ends.
     */
    protected void updateMovement()
    {
        stepCounter++;
        if(stepCounter == stepLength)
        {
            if(stepPending)
            {
                lastX = tileX;
                lastY = tileY;
                pendingMoves.addElement(new Integer(facing));
                // Arrival of a deferred walk: the walk stops and the queued skill is cast, or the
                // action in updateMapState runs again, now within range.
                if(GameConfig.isPaused && isWithinRange(targetX, targetY, instance.pendingMoveType, (byte)1))
                {
                    GameConfig.isPaused = false;
                    instance.pendingRetreat = false;
                    moving = false;
                    instance.resetMove((byte)1);
                    instance.setMoveState((byte)0, instance.facing);
                    if(instance.queuedSkill >= 0)
                    {
                        int skill = instance.queuedSkill;
                        instance.queuedSkill = -1;
                        instance.castSkill(skill);
                    } else
                    {
                        instance.updateMapState();
                    }
                }
            } else
            if(moving && !isWithinRange(targetX, targetY, (byte)4, (byte)1))
            {
                // A blocked step during a walk toward targetX/targetY replans from the current
                // tile when still outside range 4; with no path the walk ends.
                instance.resetMove((byte)1);
                byte path[] = new PathFinder(instance.tileX, instance.tileY, targetX, targetY, (byte)0, (byte)0).findPath();
                if(path != null)
                {
                    for(int i = 0; i < path.length; i++)
                        instance.setMoveState((byte)1, path[i]);

                } else
                {
                    moving = false;
                }
            }
            needsRedraw = true;
            applyTerrainEffect();
        } else if(stepCounter > stepLength)
        {
            if(hasNextStep())
                continueMove(facing);
            else
                onTurnEnd(facing);
            return;
        }
        if(stepPending)
        {
            // Spreads the remaining pixels over the remaining frames, the last frame taking what
            // is left. With stepLength 3 and 16 pixels: 16/3 = 5, then 11/2 = 5, then 6/1 = 6,
            // total 16.
            int delta = remainingDistance / (stepLength - stepCounter + 1);
            remainingDistance -= delta;
            if(facing == 1)
            {
                pixelY -= delta;
                // The camera follows only once the sprite has passed the middle of the view in the
                // direction of travel; mapWidth and mapHeight act as the camera offset, as
                // drawName subtracts them to get screen coordinates.
                if(pixelY - height / 2 < GameState.getInstance().mapHeight + MapView.getInstance().height / 2)
                    MapView.getInstance().scrollBy(0, -delta);
            } else
            if(facing == 2)
            {
                pixelY += delta;
                if(pixelY - height / 2 > GameState.getInstance().mapHeight + MapView.getInstance().height / 2)
                    MapView.getInstance().scrollBy(0, delta);
            } else
            if(facing == 4)
            {
                pixelX += delta;
                if(pixelX + width / 2 > GameState.getInstance().mapWidth + MapView.getInstance().viewWidth / 2)
                    MapView.getInstance().scrollBy(delta, 0);
            } else
            if(facing == 3)
            {
                pixelX -= delta;
                if(pixelX + width / 2 < GameState.getInstance().mapWidth + MapView.getInstance().viewWidth / 2)
                    MapView.getInstance().scrollBy(-delta, 0);
            }
        }
    }

    /**
     * Entering a map clears the selection and auto fight, resets HUD cooldown 5, allows attacks
     * and skills again, restarts the ping clock and sends dialog request 6.
     */
    protected void onEnterMap(byte mapType)
    {
        super.onEnterMap(mapType);
        resetPlayerState();
        needsReturn = false;
        needsReturn = false;
        BattleHud.getInstance().autoFight = false;
        BattleHud.getInstance().resetCooldown((short)5);
        canAttack = true;
        canUseSkill = true;
        peaceMode = true;
        GameState.lastPingTime = System.currentTimeMillis();
        BattleHud.getInstance().handleDialogRequest((byte)6);
        refreshSprite();
    }

    /**
     * Begins the cast chosen by castSkill. castRemaining is taken from the skill's speed: zero or
     * less is an instant cast sent here at once, otherwise skillPending is set and updateSkillCast
     * sends it when castRemaining falls to castLead (500 ms). A null roomList entry drops the
     * pending cast.
     */
    protected void startSkillCast(byte facing)
    {
        setState((byte)4);
        this.facing = facing;
        needsRedraw = true;
        stepCounter = 0;
        stepPending = false;
        frameCounter = 0;
        activeSkill = null;
        if(pendingSkillIndex >= 0)
        {
            Sprite2 sprite2 = (Sprite2)GameState.getInstance().roomList.elementAt(pendingSkillIndex);
            if(sprite2 != null)
            {
                lastCastTime = (int)System.currentTimeMillis();
                activeSkillIndex = pendingSkillIndex;
                pendingSkillIndex = -1;
                castLead = 500;
                castRemaining = sprite2.speed;
                castedPower = castRemaining;
                lastUpdateTime = (int)System.currentTimeMillis();
                skillDelay = 1500;
                if(GameConfig.showEffects)
                    EffectPlayer.getInstance().playEffect(this, GameState.getInstance().mapLoader, sprite2);
                else
                    applyEffect(sprite2);
                if(castRemaining <= 0)
                {
                    DebugLog.getInstance().log((new StringBuffer()).append("玩家自身发送技能skill id / png id").append(sprite2.id).append("/").append(sprite2.imageId).toString());
                    NetworkSender.getInstance().sendSkill(sprite2.id, targetType, targetId, this.facing);
                    BattleHud.getInstance().restoreSkillSlot(sprite2.id);
                    skillDelay = 1500;
                    // An instant cast from a slot classified 1 or 2, of a state 1 group 1 skill,
                    // while peaceMode holds and no swing is pending, starts the auto-attack chain
                    // with both timers at 1000.
                    if((classifySlot(slotId) == 1 || classifySlot(slotId) == 2) && skillCooldown <= 0 && sprite2.state == 1 && sprite2.group == 1 && peaceMode)
                    {
                        skillActive = true;
                        skillCooldownMax = 1000;
                        skillCooldown = 1000;
                    }
                    activeSkill = sprite2;
                    setActive(true);
                    // A castCode of 0 or more makes the instant cast wait for its effects, and the
                    // spawned effect id is kept in pendingId.
                    if(castCode >= 0)
                        waitingForCast = true;
                    if(waitingForCast)
                        pendingId = spawnEffect(2, toPixel(attackFrame), 1);
                    startSkillEffect(activeSkill, 1);
                } else
                {
                    activeSkill = sprite2;
                    setActive(true);
                    skillPending = true;
                    if(castCode == 9)
                        waitingForCast = true;
                    pendingId = spawnEffect(2, toPixel(attackFrame), 1);
                }
            } else
            {
                pendingSkillIndex = -1;
                activeSkill = null;
                skillPending = false;
                waitingForCast = false;
            }
        }
    }

    /**
     * Per-frame cast update. Elapsed time is now minus lastUpdateTime. skillCooldown is lowered
     * only when it stays above zero. A timed cast counts castRemaining down and ends at zero; an
     * instant cast ends once it is no longer waiting for effects and canCast allows it.
     */
    protected void updateSkillCast()
    {
        int now = (int)System.currentTimeMillis();
        if(skillCooldown - (now - lastUpdateTime) > 0)
            skillCooldown -= now - lastUpdateTime;
        frameCounter++;
        if(activeSkillIndex < 0)
        {
            resetCombatState();
            needsRedraw = true;
            setMoveState((byte)0, facing);
            return;
        }
        Sprite2 skill = (Sprite2)GameState.getInstance().roomList.elementAt(activeSkillIndex);
        if(skill != null)
        {
            if(castRemaining > 0)
            {
                castRemaining -= now - lastUpdateTime;
                if(castRemaining <= 0)
                {
                    stepCounter = 0;
                    setCooldown(toPixel(skill.imageId));
                    resetCombatState();
                    needsRedraw = true;
                    setMoveState((byte)0, facing);
                } else
                if(castLead > 0 && castRemaining <= castLead)
                {
                    // Reached once per timed cast, when castRemaining falls to castLead. Example:
                    // speed 2000 and castLead 500 arrive here about 1500 ms in, and the send needs
                    // at least 2000 - 100 - 500 = 1400 ms since lastCastTime.
                    int skillId = skill.id;
                    short castTime = skill.speed;
                    // send the cast only when the lead time has really passed since the cast began
                    if((int)System.currentTimeMillis() - lastCastTime >= castTime - 100 - castLead)
                        NetworkSender.getInstance().sendSkill(skillId, targetType, targetId, facing);
                    // Zeroed whether or not the send happened, so this branch runs once per cast.
                    castLead = 0;
                    BattleHud.getInstance().restoreSkillSlot(skillId);
                    // As in startSkillCast, a slot classified 1 or 2 with a state 1 group 1 skill
                    // in peaceMode starts the auto-attack chain once no swing is pending.
                    if((classifySlot(slotId) == 1 || classifySlot(slotId) == 2) && skillCooldown <= 0)
                    {
                        Sprite2 current = (Sprite2)GameState.getInstance().roomList.elementAt(activeSkillIndex);
                        if(current.state == 1 && current.group == 1 && peaceMode)
                        {
                            skillActive = true;
                            skillCooldownMax = 1000;
                            skillCooldown = 1000;
                        }
                    }
                }
                // While effects are present, slots 0 to 4 are switched off.
                if(hasEffects())
                {
                    setSlotActive(0, false);
                    setSlotActive(1, false);
                    setSlotActive(3, false);
                    setSlotActive(4, false);
                    setSlotActive(2, false);
                }
            } else
            {
                // An instant cast waits on waitingForCast; once effects exist the flag is cleared,
                // and the cast ends as soon as canCast agrees.
                if(waitingForCast && hasEffects())
                {
                    setSlotActive(0, false);
                    setSlotActive(1, false);
                    setSlotActive(3, false);
                    setSlotActive(4, false);
                    setSlotActive(2, false);
                    waitingForCast = false;
                }
                if(!waitingForCast && canCast(skill))
                {
                    setCooldown(toPixel(skill.imageId));
                    resetCombatState();
                    needsRedraw = true;
                    setMoveState((byte)0, facing);
                }
            }
        }
        // Skipped by the early return for an idle cast, so the first frame of the next cast
        // measures from the time startSkillCast stored.
        lastUpdateTime = now;
    }

    /**
     * Finishes map transitions. Phase 3 with the fade-in done returns to idle; phase 1 with the
     * fade-out done clears the target, flushes queued steps and sends the map change from
     * routeCells[terrainCode] columns 2, 0 and 1, with effects paused around the send.
     */
    protected void updateAnimation()
    {
        stepCounter++;
        if(phase == 3 && fadeInAnim.isFinished())
        {
            phase = 0;
            needsRedraw = true;
            onTurnEnd(facing);
            resetAnimation();
        }
        if(phase == 1 && fadeOutAnim.isFinished())
        {
            phase = 0;
            resetTarget();
            instance.flushMoveQueue();
            EffectManager.getInstance().pauseEffects();
            NetworkSender.getInstance().sendMapChange(MapView.getInstance().routeCells[instance.terrainCode][2], MapView.getInstance().routeCells[instance.terrainCode][0], MapView.getInstance().routeCells[instance.terrainCode][1]);
            EffectManager.getInstance().resumeEffects();
            needsRedraw = true;
            onTurnEnd(facing);
        }
    }

    /**
     * During auto fight stepCounter is not advanced.
     */
    protected void advanceTurn()
    {
        if(BattleHud.getInstance().autoFight)
            return;
        stepCounter++;
    }

    protected void onIdle(byte idleType)
    {
        super.onIdle(idleType);
    }

    /**
     * Per-frame timer tick with elapsed milliseconds. Timers may go below zero, since every test
     * uses > 0. The auto-attack chain counts skillCooldown down only when not casting (state 4)
     * and peaceMode holds. Example with skillDuration 1200: after tryAttack, skillCooldown is 1200
     * and skillCooldownMax 500, so the attack is sent about 700 ms in and the next swing starts at
     * 1200.
     */
    protected void tickCooldowns(int elapsed)
    {
        try
        {
            if(GameState.getInstance().roomList != null)
            {
                for(byte j = 0; j < GameState.getInstance().roomList.size(); j++)
                {
                    Sprite2 skill = (Sprite2)GameState.getInstance().roomList.elementAt(j);
                    if(skill.cooldownLeft > 0)
                        skill.cooldownLeft -= elapsed;
                }

                if(skillDelay > 0)
                    skillDelay -= elapsed;
            }
            if(cooldown > 0)
                cooldown -= elapsed;
            // All 26 quick-slot rows of statValues have their column 1 cooldown lowered.
            for(byte i = 0; i < 26; i++)
            {
                if(GameState.getInstance().statValues[i][1] > 0)
                    GameState.getInstance().statValues[i][1] -= elapsed;
            }

            if(skillCooldown > 0)
            {
                if(state != 4 && peaceMode)
                {
                    skillCooldown -= elapsed;
                    if(skillActive)
                    {
                        // Sends the attack of the current swing once the countdown drops to the
                        // threshold, only for targets of attackType 2 or 3; the threshold is
                        // zeroed first so this runs once. If the target cannot be hit now but is
                        // attackable, needsReturn queues a retry.
                        if(skillCooldownMax > 0 && skillCooldown <= skillCooldownMax && GameState.getInstance().mapLoader != null && (GameState.getInstance().mapLoader.attackType == 2 || GameState.getInstance().mapLoader.attackType == 3))
                        {
                            skillCooldownMax = 0;
                            if(checkCastStatus() == 0)
                            {
                                if(BattleHud.getInstance().cellIndices[1] == 5)
                                    BattleHud.getInstance().setRgb(0, 100, 2);
                                NetworkSender.getInstance().sendAttack(GameState.getInstance().mapLoader.attackType, GameState.getInstance().mapLoader.id);
                            } else
                            if(GameState.getInstance().mapLoader.isAttackable)
                                needsReturn = true;
                        }
                        // At the end of the countdown the next swing starts; if tryAttack fails,
                        // needsReturn is set so the retry below takes over.
                        if(skillCooldown <= 0 && !needsReturn && !tryAttack())
                            needsReturn = true;
                    }
                }
            } else
            if(needsReturn)
                if(peaceMode)
                {
                    // Retry of a failed swing once the countdown is spent: it waits until
                    // checkCastStatus returns 0, then swings, reloads the timers and sends the
                    // attack. Without peaceMode the msgCannotAttack text is shown and needsReturn
                    // stays set.
                    if(checkCastStatus() == 0)
                    {
                        needsReturn = false;
                        tryAttack();
                        skillCooldownMax = 500;
                        skillCooldown = skillDuration;
                        if(BattleHud.getInstance().cellIndices[1] == 5)
                            BattleHud.getInstance().setRgb(0, 100, 2);
                        NetworkSender.getInstance().sendAttack(GameState.getInstance().mapLoader.attackType, GameState.getInstance().mapLoader.id);
                    }
                } else
                {
                    BattleHud.getInstance().showPopup("Không thể tấn công");
                }
            // Steps are reported in batches: the queue is flushed when more than 1500 ms have
            // passed since the last flush.
            idleTime += elapsed;
            if(idleTime > 1500)
                flushMoveQueue();
            // With mountState 0 and a targetHint, one nearby item is handled about once a second.
            if(mountState == 0 && targetHint != null)
            {
                timerAccumulator += elapsed;
                if(timerAccumulator > 1000)
                {
                    timerAccumulator = 0;
                    attackNearbyEnemy();
                }
            }
        }
        catch(Exception ex)
        {
            // A failing tick is printed and dropped; the next call starts again from the top.
            ex.printStackTrace();
        }
    }

    /**
     * Takes the first BagItem whose tileX lies from tileX-3 to tileX+4 and that is reachable,
     * selected and not hidden. It walks targetHint toward the item and sends a use or a discard
     * depending on kind. At most one item is handled per call, and the item is hidden first so
     * later calls skip it. Only items on rows tileY-4 to tileY+4 are taken, scanned row by row.
     */
    private void attackNearbyEnemy()
    {
        if(GameState.getInstance().itemTable == null || targetHint == null)
            return;
        for(byte y = (byte)(tileY - 4); y < tileY + 5; y++)
        {
            if(y < 0 || y >= MapView.getInstance().gridRows || GameState.getInstance().itemTable == null || GameState.getInstance().itemTable.isEmpty())
                continue;
            Enumeration itemsEnum = GameState.getInstance().itemTable.elements();
            while(itemsEnum.hasMoreElements())
            {
                BagItem curItem = (BagItem)itemsEnum.nextElement();
                if(curItem.tileY != y || curItem.tileX <= tileX - 4 || curItem.tileX >= tileX + 5 || !curItem.canReach || !curItem.selected || curItem.hidden)
                    continue;
                byte purPath[] = new PathFinder(tileX, tileY, curItem.tileX, curItem.tileY, (byte)4, (byte)1).findPath();
                // With zero or one direction in the path, targetHint is placed on the item tile
                // directly through setDestination and set to move state 0.
                if(purPath != null && purPath.length > 1)
                {
                    for(int j = 0; j < purPath.length - 1; j++)
                        targetHint.setMoveState((byte)1, purPath[j]);

                } else
                {
                    targetHint.setDestination(curItem.tileX, curItem.tileY);
                    targetHint.setMoveState((byte)0, targetHint.facing);
                }
                curItem.hidden = true;
                if(curItem.kind == 1)
                    NetworkSender.getInstance().sendItemUse(curItem.id);
                else
                if(curItem.kind == 2)
                    NetworkSender.getInstance().sendItemDiscard(curItem.id);
                return;
            }
        }
    }

    /**
     * Sends the facings of finished steps with lastX/lastY, the tile reached by the last of them,
     * and empties the queue. An empty queue sends nothing, but idleTime is still reset.
     */
    public void flushMoveQueue()
    {
        if(!pendingMoves.isEmpty())
        {
            byte pathBuf[] = new byte[pendingMoves.size()];
            for(int i = 0; i < pendingMoves.size(); i++)
                pathBuf[i] = ((Integer)pendingMoves.elementAt(i)).byteValue();

            pendingMoves.removeAllElements();
            NetworkSender.getInstance().sendMoveQueue(pathBuf, lastX, lastY);
        }
        idleTime = 0;
    }

    /**
     * Uses the item of a quick slot, blocked first by the slot's own cooldown and then by the
     * shared one. The popup shows cooldown / 1000 + 1 seconds: 2500 ms gives 3, 1000 gives 2, 999
     * gives 1.
     */
    private boolean useItem(int slot)
    {
        if(GameState.getInstance().statValues[slot][1] > 0)
        {
            BattleHud.getInstance().showPopup((new StringBuffer()).append(GameState.getInstance().statValues[slot][1] / 1000 + 1).append("Làm mát lần thứ hai").toString());
            return false;
        }
        if(cooldown > 0)
        {
            BattleHud.getInstance().showPopup((new StringBuffer()).append(cooldown / 1000 + 1).append("Làm mát lần thứ hai").toString());
            return false;
        }
        // For selections of kind 1, 2 or 3 the item is used on the selected id; otherwise kind 0
        // and id 0 are sent.
        if(GameState.getInstance().weatherType == 2 || GameState.getInstance().weatherType == 3 || GameState.getInstance().weatherType == 1)
            NetworkSender.getInstance().sendQuickUse(GameState.getInstance().statValues[slot][0], GameState.getInstance().weatherType, GameState.getInstance().tickCount);
        else
            NetworkSender.getInstance().sendQuickUse(GameState.getInstance().statValues[slot][0], (byte)0, 0);
        // The HUD cooldown is reset with the item id from column 0.
        BattleHud.getInstance().resetCooldown(GameState.getInstance().statValues[slot][0]);
        return true;
    }

    /**
     * Validates and starts a skill by roomList index. Each failed check shows its popup and
     * returns false; targeting may instead start a walk and keep the index in queuedSkill for
     * updateMovement to retry. On success pendingSkillIndex is set and move state 4 requested, the
     * cast state that startSkillCast enters.
     */
    public boolean castSkill(int index)
    {
        Sprite2 skill = (Sprite2)GameState.getInstance().roomList.elementAt(index);
        if(skill == null)
            return false;
        if(!canUseSkill && skill.typeCode == 1)
        {
            BattleHud.getInstance().showPopup("Không thể đúc");
            return false;
        }
        // Only one cast at a time: a running, timed or accepted but unstarted cast blocks a new
        // one.
        if(activeSkillIndex != -1 || castRemaining > 0)
        {
            BattleHud.getInstance().showPopup("Đúc");
            return false;
        }
        if(pendingSkillIndex >= 0)
        {
            BattleHud.getInstance().showPopup("Đúc");
            return false;
        }
        if(skill.cooldownLeft > 0)
        {
            BattleHud.getInstance().showPopup("Làm mát");
            return false;
        }
        if(skillDelay > 0)
        {
            BattleHud.getInstance().showPopup("Làm mát");
            return false;
        }
        // Layers 0 and 1 need energy of at least the skill's height; layer 2 needs 100 - energy to
        // reach it. Example: energy 70 and height 40 pass for layers 0 and 1 but fail layer 2,
        // since 30 < 40.
        if(skill.layer == 0 && energy < skill.height)
        {
            BattleHud.getInstance().showPopup("Ma thuật không đủ");
            return false;
        }
        if(skill.layer == 1 && energy < skill.height)
        {
            BattleHud.getInstance().showPopup("Lực lượng không đủ");
            return false;
        }
        if(skill.layer == 2 && 100 - energy < skill.height)
        {
            BattleHud.getInstance().showPopup("Khí không đủ");
            return false;
        }
        boolean validWeapon = false;
        // skill.frames lists the allowed weapon types; a single entry of 0 accepts any weapon.
        for(int i = 0; i < skill.frames.length; i++)
        {
            if(skill.frames.length == 1 && skill.frames[i] == 0 || skill.frames[i] == weaponType)
            {
                validWeapon = true;
                break;
            }
        }

        if(!validWeapon)
        {
            BattleHud.getInstance().showPopup("Vũ khí không phù hợp");
            return false;
        }
        // life must be at least skill.width for the cast to go ahead.
        if(life < skill.width)
        {
            BattleHud.getInstance().showPopup("Thiếu cuộc sống");
            return false;
        }
        // Clears targetId and targetType, so the targeting below starts from none.
        resetCombatState();
        targeting:
        {
            // Skills of state 1 need a target checked by group; any outcome that does not break
            // out of targeting ends below with false. Other states aim at the hero itself.
            if(skill.state == 1)
            {
                // Group 1 needs an attackable kind 2 or 3 selection not in state 5; out of range
                // it walks to within the skill's animFrame tiles, in range it also needs a clear
                // line from findPathTo.
                if(skill.group == 1)
                {
                    if(GameState.getInstance().tickCount > 0 && (GameState.getInstance().weatherType == 2 || GameState.getInstance().weatherType == 3) && GameState.getInstance().mapLoader.isAttackable && GameState.getInstance().mapLoader.state != 5)
                    {
                        if(!isInRangeOfTarget(skill.animFrame))
                        {
                            GameConfig.isLoading = true;
                            instance.pendingMove = (new byte[] {
                                GameState.getInstance().mapLoader.tileX, GameState.getInstance().mapLoader.tileY
                            });
                            instance.pendingMoveType = skill.animFrame;
                            instance.queuedSkill = index;
                        } else
                        {
                            if(findPathTo(GameState.getInstance().mapLoader.tileX, GameState.getInstance().mapLoader.tileY, GameState.getInstance().mapLoader.sizeCode))
                                break targeting;
                            BattleHud.getInstance().showPopup("Ngoài tầm nhìn");
                        }
                    } else
                    {
                        BattleHud.getInstance().showPopup("Lỗi mục tiêu");
                    }
                } else
                if(skill.group == 2)
                {
                    // Group 2 aims at the hero itself unless a kind 2 selection that is not
                    // attackable stands on the same floor; such a target gets the same range and
                    // line checks, with the msgTooFar text shown before walking.
                    if(GameState.getInstance().tickCount <= 0 || GameState.getInstance().weatherType != 2 || GameState.getInstance().mapLoader.isAttackable || GameState.getInstance().mapLoader.floor != floor)
                    {
                        targetId = id;
                        targetType = 2;
                        break targeting;
                    }
                    if(!isInRangeOfTarget(skill.animFrame))
                    {
                        BattleHud.getInstance().showPopup("Quá xa");
                        GameConfig.isLoading = true;
                        instance.pendingMove = (new byte[] {
                            GameState.getInstance().mapLoader.tileX, GameState.getInstance().mapLoader.tileY
                        });
                        instance.pendingMoveType = skill.animFrame;
                        instance.queuedSkill = index;
                    } else
                    {
                        if(findPathTo(GameState.getInstance().mapLoader.tileX, GameState.getInstance().mapLoader.tileY, GameState.getInstance().mapLoader.sizeCode))
                            break targeting;
                        BattleHud.getInstance().showPopup("Ngoài tầm nhìn");
                    }
                } else
                {
                    // Group 3 accepts only a kind 2 selection on the same floor whose state is 5;
                    // other group values skip the checks and cast on whatever the selection
                    // fallback below picks.
                    if(skill.group != 3)
                        break targeting;
                    if(GameState.getInstance().tickCount > 0 && GameState.getInstance().weatherType == 2 && GameState.getInstance().mapLoader.floor == floor && GameState.getInstance().mapLoader.state == 5)
                    {
                        if(!isInRangeOfTarget(skill.animFrame))
                        {
                            GameConfig.isLoading = true;
                            instance.pendingMove = (new byte[] {
                                GameState.getInstance().mapLoader.tileX, GameState.getInstance().mapLoader.tileY
                            });
                            instance.pendingMoveType = skill.animFrame;
                            instance.queuedSkill = index;
                        } else
                        {
                            if(findPathTo(GameState.getInstance().mapLoader.tileX, GameState.getInstance().mapLoader.tileY, GameState.getInstance().mapLoader.sizeCode))
                                break targeting;
                            BattleHud.getInstance().showPopup("Ngoài tầm nhìn");
                        }
                    } else
                    {
                        BattleHud.getInstance().showPopup("Lỗi mục tiêu");
                    }
                }
                // Failure path: any walk requested above is started now, and the skill index stays
                // in queuedSkill for arrival.
                resetCombatState();
                if(GameConfig.isLoading)
                {
                    GameConfig.isLoading = false;
                    if(instance.pendingMove != null)
                    {
                        GameConfig.isPaused = true;
                        BattleHud.getInstance().requestMove(instance.pendingMove[0], instance.pendingMove[1]);
                        instance.pendingMove = null;
                    }
                }
                return false;
            }
            // Non-targeted skills report queued steps first and aim at the hero.
            flushMoveQueue();
            targetId = id;
            targetType = 2;
        }
        byte lookDir = facing;
        // targetId is still 0 when a targeted check passed without setting it; the current
        // selection then becomes the target, and for state 1 skills the hero turns toward it.
        if(targetId == 0 && GameState.getInstance().mapLoader != null)
        {
            targetId = GameState.getInstance().mapLoader.id;
            targetType = GameState.getInstance().mapLoader.attackType;
            if(skill.state == 1)
                lookDir = BattleHud.getInstance().pickDirection(tileX, tileY, sizeCode, GameState.getInstance().mapLoader.tileX, GameState.getInstance().mapLoader.tileY, GameState.getInstance().mapLoader.sizeCode);
        }
        // startSkillCast reads pendingSkillIndex when the cast state begins, facing lookDir.
        pendingSkillIndex = index;
        setMoveState((byte)4, lookDir);
        return true;
    }

    /**
     * Clears every field of the cast timeline so castSkill accepts a new cast, then runs the
     * Player reset.
     */
    public void resetCombatState()
    {
        activeSkillIndex = -1;
        pendingSkillIndex = -1;
        targetId = 0;
        targetType = 0;
        castRemaining = 0;
        castLead = 0;
        activeSkill = null;
        frameCounter = 0;
        pendingId = 0;
        renderMode(true);
        waitingForCast = false;
        skillPending = false;
        activeSkill = null;
        super.resetCombatState();
    }

    /**
     * With no selection the check passes, so range never blocks a cast without a target.
     */
    private boolean isInRangeOfTarget(byte range)
    {
        if(GameState.getInstance().mapLoader != null)
            if(isWithinRange(GameState.getInstance().mapLoader.tileX, GameState.getInstance().mapLoader.tileY, range, GameState.getInstance().mapLoader.sizeCode))
                return true;
            else
                return false;
        return true;
    }

    /**
     * Makes a Sprite the selection: its id goes to tickCount, its attackType to weatherType, and
     * the other three slots are cleared. Selecting stops the auto-attack chain and its retry.
     * attackType 2 targets are ignored while skillAimEnabled is off.
     */
    public void selectTarget(Sprite target)
    {
        if(isDisabled || target == null || !BattleHud.getInstance().canSelect)
            return;
        if(!GameConfig2.skillAimEnabled && target.attackType == 2)
        {
            return;
        } else
        {
            needsReturn = false;
            skillActive = false;
            BattleHud.getInstance().targetInfo = BattleHud.getInstance().buildTargetInfo(target.level);
            GameState.getInstance().tickCount = target.id;
            GameState.getInstance().mapLoader = target;
            GameState.getInstance().spriteLoader = null;
            GameState.getInstance().textRenderer = null;
            GameState.getInstance().soundManager = null;
            GameState.getInstance().weatherType = target.attackType;
            BattleHud.getInstance().refreshHud();
            return;
        }
    }

    /**
     * Selects a BagItem as kind 4 in the textRenderer slot, clearing the other slots.
     */
    public void selectPet(BagItem item)
    {
        if(isDisabled || item == null)
        {
            return;
        } else
        {
            GameState.getInstance().tickCount = item.id;
            GameState.getInstance().textRenderer = item;
            GameState.getInstance().mapLoader = null;
            GameState.getInstance().spriteLoader = null;
            GameState.getInstance().soundManager = null;
            GameState.getInstance().weatherType = 4;
            BattleHud.getInstance().refreshHud();
            return;
        }
    }

    /**
     * Selects an Effect as kind 5 in the soundManager slot, clearing the other slots.
     */
    public void selectNpc(Effect effect)
    {
        if(isDisabled || effect == null)
        {
            return;
        } else
        {
            GameState.getInstance().tickCount = effect.id;
            GameState.getInstance().soundManager = effect;
            GameState.getInstance().textRenderer = null;
            GameState.getInstance().mapLoader = null;
            GameState.getInstance().spriteLoader = null;
            GameState.getInstance().weatherType = 5;
            BattleHud.getInstance().refreshHud();
            return;
        }
    }

    /**
     * Selects an NpcSprite as kind 1 in the spriteLoader slot, clearing the other slots.
     */
    public void selectItem(NpcSprite npc)
    {
        if(isDisabled || npc == null)
        {
            return;
        } else
        {
            GameState.getInstance().tickCount = npc.id;
            GameState.getInstance().spriteLoader = npc;
            GameState.getInstance().textRenderer = null;
            GameState.getInstance().mapLoader = null;
            GameState.getInstance().soundManager = null;
            GameState.getInstance().weatherType = 1;
            BattleHud.getInstance().refreshHud();
            return;
        }
    }

    /**
     * Clears the selection: tickCount -1 marks none, which other methods test with >= 0 or > 0.
     * When a panel is open, screens 5 and 8 are closed for a kind 2 selection with TargetPanel
     * mode -1 or a kind 4 selection with mode -2. The auto-attack chain, its retry and the match
     * counters are reset too.
     */
    public void resetPlayerState()
    {
        if(GameScreen2.getInstance().activePanel != null)
        {
            if(GameState.getInstance().weatherType == 2 && TargetPanel.getInstance().mode == -1)
            {
                ScreenManager.getInstance().closeScreen(5);
                ScreenManager.getInstance().closeScreen(8);
            } else
            if(GameState.getInstance().weatherType == 4 && TargetPanel.getInstance().mode == -2)
            {
                ScreenManager.getInstance().closeScreen(5);
                ScreenManager.getInstance().closeScreen(8);
            }
        }
        GameState.getInstance().tickCount = -1;
        GameState.getInstance().weatherType = 0;
        GameState.getInstance().textRenderer = null;
        GameState.getInstance().spriteLoader = null;
        GameState.getInstance().mapLoader = null;
        GameState.getInstance().soundManager = null;
        BattleHud.getInstance().targetInfo = null;
        skillActive = false;
        needsReturn = false;
        moveStep = 0;
        idleCounter = 0;
        waitCounter = 0;
        hitCounter = 0;
        downCounter = 0;
        sideCounter = 0;
        BattleHud.getInstance();
        BattleHud.selectedIndex = -1;
        BattleHud.getInstance().refreshHud();
    }

    /**
     * Resolves a tap on a tile. Matchers run in a fixed order: players, NPC sprites, monsters, bag
     * items, then map effects, and the first match wins. pendingMove is cleared first, so a
     * non-null pendingMove afterwards means a matcher asked to walk to an already selected object.
     */
    public boolean findTargetAt(byte tileX, byte tileY, boolean isValid, boolean includeSelf, byte filterType)
    {
        pendingMove = null;
        pendingMoveType = 0;
        if(matchMonsterAt(tileX, tileY, isValid, includeSelf, hitCounter, filterType))
        {
            hitCounter++;
            return true;
        }
        // matchPlayerAt gets the coordinates in swapped order and swaps them back when calling
        // inHitRange, so the tap's x and y are tested in order.
        if(matchPlayerAt(tileY, tileX, isValid, includeSelf, filterType))
            return true;
        if(matchBuildingAt(tileX, tileY, isValid, includeSelf, downCounter, filterType))
        {
            downCounter++;
            return true;
        }
        if(matchPetAt(tileX, tileY, isValid, includeSelf, sideCounter, filterType))
        {
            sideCounter++;
            return true;
        }
        if(matchNpcAt(tileX, tileY, isValid, includeSelf, sideCounter, filterType))
        {
            sideCounter++;
            return true;
        }
        return false;
    }

    /**
     * Scans GameState.playerTable for another player at the tap, skipping blockState 2; filterType
     * 0 takes any, 1 only friendly, 2 only hostile. A tap on the player already selected acts on
     * it through updateMapState when isValid is set, otherwise the scan moves on; any other player
     * becomes the selection. Nothing matches while skillAimEnabled is off.
     */
    private boolean matchMonsterAt(int tileX, int tileY, boolean isValid, boolean includeSelf, byte counter, byte filterType)
    {
        if(!GameConfig2.skillAimEnabled)
            return false;
        if(GameState.getInstance().playerTable != null && !GameState.getInstance().playerTable.isEmpty() && GameState.getInstance().playerTable != null)
        {
            Enumeration playerList = GameState.getInstance().playerTable.elements();
            while(playerList.hasMoreElements())
            {
                Player player = (Player)playerList.nextElement();
                int playerId = player.id;
                if(playerId != id && player.blockState != 2 && inHitRange(tileX, tileY, player.tileX, player.tileY, player.sizeCode, player.width, player.height, isValid, includeSelf) && (filterType == 0 || filterType == 1 && player.isFriendly || filterType == 2 && !player.isFriendly))
                {
                    if(GameState.getInstance().weatherType == 2 && playerId == GameState.getInstance().tickCount)
                    {
                        if(isValid && GameState.getInstance().weatherType == 2 && playerId == GameState.getInstance().tickCount)
                        {
                            hitTarget = true;
                            instance.updateMapState();
                            return true;
                        }
                        continue;
                    }
                    selectTarget((Sprite)player);
                    hitTarget = true;
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Scans npcTable; filterType 0 and 3 take any NPC sprite, 2 only hostile ones. A tap on the
     * selected sprite with isValid acts on it within 4 tiles or sets pendingMove to its tile;
     * without isValid it returns false without checking the remaining sprites.
     */
    private boolean matchPlayerAt(int tileX, int tileY, boolean isValid, boolean includeSelf, byte filterType)
    {
        if(GameState.getInstance().npcTable != null && !GameState.getInstance().npcTable.isEmpty())
        {
            Enumeration npcList = GameState.getInstance().npcTable.elements();
            while(npcList.hasMoreElements())
            {
                NpcSprite npc = (NpcSprite)npcList.nextElement();
                int npcId = npc.id;
                if(inHitRange(tileY, tileX, npc.tileX, npc.tileY, npc.sizeCode, npc.width, npc.height, isValid, includeSelf) && (filterType == 0 || filterType == 2 && !npc.isFriendly || filterType == 3))
                {
                    if(GameState.getInstance().weatherType == 1 && npcId == GameState.getInstance().tickCount)
                    {
                        if(isValid && GameState.getInstance().weatherType == 1 && npcId == GameState.getInstance().tickCount)
                        {
                            hitTarget = true;
                            if(isInSkillRange(npc, (byte)4))
                            {
                                instance.updateMapState();
                                return true;
                            }
                            pendingMove = (new byte[] {
                                GameState.getInstance().spriteLoader.tileX, GameState.getInstance().spriteLoader.tileY
                            });
                            instance.pendingMoveType = 4;
                            return true;
                        }
                        return false;
                    }
                    selectItem(npc);
                    hitTarget = true;
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Scans itemTable for a BagItem at the tap whose selected flag is set; filterType 2 matches
     * none. The already selected item is acted on or walked to as in matchPlayerAt.
     */
    private boolean matchPetAt(int tileX, int tileY, boolean isValid, boolean includeSelf, byte counter, byte filterType)
    {
        if(GameState.getInstance().itemTable != null && !GameState.getInstance().itemTable.isEmpty())
        {
            Enumeration itemList = GameState.getInstance().itemTable.elements();
            while(itemList.hasMoreElements())
            {
                BagItem item = (BagItem)itemList.nextElement();
                int itemId = item.id;
                if(inHitRange(tileX, tileY, item.tileX, item.tileY, item.sizeCode, item.width, item.height, isValid, includeSelf) && item.selected && filterType != 2)
                {
                    if(GameState.getInstance().weatherType == 4 && itemId == GameState.getInstance().tickCount)
                    {
                        if(isValid && GameState.getInstance().weatherType == 4 && itemId == GameState.getInstance().tickCount)
                        {
                            hitTarget = true;
                            if(isInSkillRange(item, (byte)4))
                            {
                                instance.updateMapState();
                                return true;
                            }
                            pendingMove = (new byte[] {
                                GameState.getInstance().textRenderer.tileX, GameState.getInstance().textRenderer.tileY
                            });
                            instance.pendingMoveType = 4;
                            return true;
                        }
                        continue;
                    }
                    selectPet(item);
                    hitTarget = true;
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Scans mapTable for a targetable Effect at the tap; filterType 2 matches none. The current
     * selection is handled as in matchPetAt.
     */
    private boolean matchNpcAt(int tileX, int tileY, boolean isValid, boolean includeSelf, byte counter, byte filterType)
    {
        if(GameState.getInstance().mapTable != null && !GameState.getInstance().mapTable.isEmpty())
        {
            Enumeration mapObjList = GameState.getInstance().mapTable.elements();
            while(mapObjList.hasMoreElements())
            {
                Effect tmpEffect = (Effect)mapObjList.nextElement();
                int effectId = tmpEffect.id;
                if(inHitRange(tileX, tileY, tmpEffect.tileX, tmpEffect.tileY, tmpEffect.sizeCode, tmpEffect.width, tmpEffect.height, isValid, includeSelf) && tmpEffect.isTargetable && filterType != 2)
                {
                    if(GameState.getInstance().weatherType == 5 && effectId == GameState.getInstance().tickCount)
                    {
                        if(isValid && GameState.getInstance().weatherType == 5 && effectId == GameState.getInstance().tickCount)
                        {
                            hitTarget = true;
                            if(isInSkillRange(tmpEffect, (byte)4))
                            {
                                instance.updateMapState();
                                return true;
                            }
                            pendingMove = (new byte[] {
                                GameState.getInstance().soundManager.tileX, GameState.getInstance().soundManager.tileY
                            });
                            instance.pendingMoveType = 4;
                            return true;
                        }
                        continue;
                    }
                    selectNpc(tmpEffect);
                    hitTarget = true;
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Scans monsterTable, skipping blockState 2 and state 5; filterType 0 takes any, 1 only
     * friendly, 2 only hostile. Tap and monster rows are both shifted by 4 before the hit test. A
     * tap on the selected monster with isValid runs updateMapState and then tryAttack; if no swing
     * starts, pendingMove is set to the target with skillRange as stop distance.
     */
    private boolean matchBuildingAt(int tileX, int tileY, boolean isValid, boolean includeSelf, byte counter, byte filterType)
    {
        if(GameState.getInstance().monsterTable != null && !GameState.getInstance().monsterTable.isEmpty())
        {
            Enumeration monsterList = GameState.getInstance().monsterTable.elements();
            while(monsterList.hasMoreElements())
            {
                MapActor monster = (MapActor)monsterList.nextElement();
                int monsterId = monster.id;
                if(monster.blockState != 2 && monster.state != 5 && inHitRange(tileX, tileY + 4, monster.tileX, (byte)(monster.tileY + 4), monster.sizeCode, monster.width, monster.height, isValid, includeSelf) && (filterType == 0 || filterType == 2 && !monster.isFriendly || filterType == 1 && monster.isFriendly))
                {
                    if(GameState.getInstance().weatherType == 3 && monsterId == GameState.getInstance().tickCount)
                    {
                        if(isValid && GameState.getInstance().weatherType == 3 && monsterId == GameState.getInstance().tickCount)
                        {
                            hitTarget = true;
                            instance.updateMapState();
                            if(!tryAttack())
                            {
                                pendingMove = (new byte[] {
                                    GameState.getInstance().mapLoader.tileX, GameState.getInstance().mapLoader.tileY
                                });
                                instance.pendingMoveType = skillRange;
                                return true;
                            }
                        }
                        continue;
                    }
                    selectTarget(monster);
                    hitTarget = true;
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Three hit tests. isValid: the tap column must lie within half the object's width in pixels
     * of its tile, 16 per tile, and the tap row at or above the object's row within objHeight
     * pixels; objX 10 and width 32 accept columns 9 to 11, objY 10 and height 48 accept rows 7 to
     * 10. includeSelf: same tile only. Otherwise a square of half sizeOf(objSize) plus one tile
     * around the object.
     */
    private boolean inHitRange(int x, int y, byte objX, byte objY, byte objSize, short objWidth, short objHeight, boolean isValid, boolean includeSelf)
    {
        if(isValid)
        {
            // pixel test against the object's sprite box standing on its tile
            if(x * 16 >= objX * 16 - objWidth / 2 && x * 16 <= objX * 16 + objWidth / 2 && y <= objY && y * 16 >= objY * 16 - objHeight)
                return true;
        } else
        if(includeSelf)
        {
            if(x == objX && y == objY)
                return true;
        } else
        if(x >= objX - sizeOf(objSize) / 2 - 1 && x <= objX + sizeOf(objSize) / 2 + 1 && y >= objY - sizeOf(objSize) / 2 - 1 && y <= objY + sizeOf(objSize) / 2 + 1)
        {
            return true;
        }
        return false;
    }

    // walks half the way diagonally, then the rest, checking each step is passable
    private boolean findPathTo(byte destX, byte destY, byte size)
    {
        // Tries the goal column destX + offset for offset 0 to size - 1 and returns true at the
        // first clear line; a size of 0 or less returns false. Example from (0,0) to (5,2): halves
        // 2 and 1, leftovers 1 and 0, moves to (1,1) and (2,1), leftover to (3,1), replay to (4,1)
        // and (5,2).
        for(byte offset = 0; offset < size; offset++)
        {
            boolean clear = true;
            byte x = this.tileX;
            byte y = this.tileY;
            byte goalX = (byte)(destX + offset);
            byte goalY = destY;
            byte halfDx = (byte)((goalX - x) / 2);
            byte restDx = (byte)((goalX - x) % 2);
            byte halfDy = (byte)((goalY - y) / 2);
            byte restDy = (byte)((goalY - y) % 2);
            // steps is the larger of the two half distances, so the diagonal walk reaches the
            // midpoint on both axes.
            byte steps = (byte)Math.abs(Math.abs(halfDx) >= Math.abs(halfDy) ? (int)halfDx : (int)halfDy);
            byte midX = (byte)(halfDx + x);
            byte midY = (byte)(halfDy + y);
            byte stepCount = steps;
            pathSteps = new byte[stepCount];
            for(byte s = 0; s < steps; s++)
            {
                int dx = 0;
                int dy = 0;
                if(x > midX)
                    dx = -1;
                else
                if(x < midX)
                    dx = 1;
                if(y > midY)
                    dy = -1;
                else
                if(y < midY)
                    dy = 1;
                if(!canStepTo(x, y, (byte)dx, (byte)dy))
                {
                    clear = false;
                    break;
                }
                x += dx;
                y += dy;
                // Directions are stored from the end of pathSteps backwards, so the replay below
                // starts with the last move of the first half.
                recordPathStep((byte)(steps - s - 1), (byte)dx, (byte)dy);
            }

            if(clear)
            {
                if(restDx != 0 || restDy != 0)
                {
                    // A blocked leftover step rejects only this goal column; the next offset is
                    // tried.
                    if(!canStepTo(x, y, restDx, restDy))
                        continue;
                    x += restDx;
                    y += restDy;
                }
                for(byte s = 0; s < stepCount; s++)
                {
                    int dx = 0;
                    int dy = 0;
                    if(pathSteps[s] == 0)
                    {
                        dy = -1;
                    } else
                    if(pathSteps[s] == 1)
                    {
                        dx = 1;
                        dy = -1;
                    } else
                    if(pathSteps[s] == 2)
                    {
                        dx = 1;
                    } else
                    if(pathSteps[s] == 3)
                    {
                        dx = 1;
                        dy = 1;
                    } else
                    if(pathSteps[s] == 4)
                    {
                        dy = 1;
                    } else
                    if(pathSteps[s] == 5)
                    {
                        dx = -1;
                        dy = 1;
                    } else
                    if(pathSteps[s] == 6)
                    {
                        dx = -1;
                    } else
                    if(pathSteps[s] == 7)
                    {
                        dx = -1;
                        dy = -1;
                    }
                    // Once one replayed step is blocked the position stops advancing and the goal
                    // column fails.
                    if(!canStepTo(x, y, (byte)dx, (byte)dy))
                        clear = false;
                    if(clear)
                    {
                        x += dx;
                        y += dy;
                    }
                }

                if(clear)
                    return true;
            }
        }

        return false;
    }

    /**
     * Maps a unit move to a direction code: 0 up (dy -1), then clockwise 1 up-right, 2 right, 3
     * down-right, 4 down, 5 down-left, 6 left, 7 up-left, with y growing downward.
     */
    private void recordPathStep(byte index, byte dx, byte dy)
    {
        if(dx == 0)
        {
            if(dy == 1)
                pathSteps[index] = 4;
            else
            if(dy == -1)
                pathSteps[index] = 0;
        } else
        if(dx == 1)
        {
            if(dy == 1)
                pathSteps[index] = 3;
            else
            if(dy == -1)
                pathSteps[index] = 1;
            else
            if(dy == 0)
                pathSteps[index] = 2;
        } else
        if(dx == -1)
            if(dy == 1)
                pathSteps[index] = 5;
            else
            if(dy == -1)
                pathSteps[index] = 7;
            else
            if(dy == 0)
                pathSteps[index] = 6;
    }

    /**
     * Each flag ends true only when its component is non-zero and the tile one step along that
     * axis passes isPassable. A move needs at least one such flag, and a diagonal also needs the
     * corner tile passable, so a diagonal between two blocked neighbours, or a zero move, is
     * refused.
     */
    private boolean canStepTo(byte x, byte y, byte dx, byte dy)
    {
        boolean lateralBlocked = true;
        boolean verticalBlocked = true;
        if(dx != 0)
        {
            if(!MapView.getInstance().isPassable(x + dx, y))
                lateralBlocked = false;
        } else
        {
            lateralBlocked = false;
        }
        if(dy != 0)
        {
            if(!MapView.getInstance().isPassable(x, y + dy))
                verticalBlocked = false;
        } else
        {
            verticalBlocked = false;
        }
        if(!lateralBlocked && !verticalBlocked)
            return false;
        if(dx != 0 && dy != 0)
            if(!MapView.getInstance().isPassable(x + dx, y + dy))
                return false;
        return true;
    }

    /**
     * Range check against a sprite, passing Sprite.sizeOf of its size code as the size hint.
     */
    public boolean isInSkillRange(Sprite target, byte range)
    {
        return isWithinRange(target.tileX, target.tileY, range, Sprite.sizeOf(target.sizeCode));
    }

    /**
     * Compares power of the two tile offsets, summed, with power of range plus half the size hint;
     * sizeHint / 2 is integer division, so a hint of 1 adds nothing and 3 adds 1. A range of 0
     * accepts any tile.
     */
    public boolean isWithinRange(byte tileX, byte tileY, byte range, byte sizeHint)
    {
        if(range == 0)
            return true;
        byte ownX = this.tileX;
        byte ownY = this.tileY;
        if(MathUtil.power(ownX - tileX, 2) + MathUtil.power(ownY - tileY, 2) <= MathUtil.power(range + sizeHint / 2, 2))
            return true;
        return false;
    }

    /**
     * Checks a basic attack on the current selection: 0 when it can go ahead, 5 without an
     * attackable kind 2 or 3 selection, 1 beyond skillRange, 2 when findPathTo finds no clear
     * line. pathSteps is released on success.
     */
    private byte checkCastStatus()
    {
        int result = 0;
        if(GameState.getInstance().tickCount > 0 && (GameState.getInstance().weatherType == 2 || GameState.getInstance().weatherType == 3))
        {
            if(!GameState.getInstance().mapLoader.isAttackable)
                return 5;
            if(!isWithinRange(GameState.getInstance().mapLoader.tileX, GameState.getInstance().mapLoader.tileY, skillRange, GameState.getInstance().mapLoader.sizeCode))
                return 1;
            if(!findPathTo(GameState.getInstance().mapLoader.tileX, GameState.getInstance().mapLoader.tileY, GameState.getInstance().mapLoader.sizeCode))
                return 2;
            pathSteps = null;
            return (byte)result;
        }
        return 5;
    }

    /**
     * Starts one swing when a selection exists, skillCooldown is spent and the target is not in
     * state 5. Success faces the target, enters move state 2 and reloads the countdown; out of
     * range it only prepares a walk with skillRange as stop distance and raises isLoading for the
     * next block that converts such requests. Any other status shows its popup and returns false.
     */
    public boolean tryAttack()
    {
        if(GameState.getInstance().mapLoader != null && skillCooldown <= 0 && GameState.getInstance().mapLoader.state != 5)
        {
            byte status = checkCastStatus();
            if(status == 0)
            {
                Pet.initialized = true;
                skillCooldownMax = 500;
                setMoveState((byte)2, BattleHud.getInstance().pickDirection(tileX, tileY, sizeCode, GameState.getInstance().mapLoader.tileX, GameState.getInstance().mapLoader.tileY, GameState.getInstance().mapLoader.sizeCode));
                skillCooldown = skillDuration;
                return true;
            }
            if(status == 1)
            {
                GameConfig.isLoading = true;
                instance.pendingMove = (new byte[] {
                    GameState.getInstance().mapLoader.tileX, GameState.getInstance().mapLoader.tileY
                });
                instance.pendingMoveType = skillRange;
                return false;
            }
            if(status == 2)
            {
                BattleHud.getInstance().showPopup("Ngoài tầm nhìn");
                return false;
            }
            if(status == 3)
            {
                BattleHud.getInstance().showPopup("Không thể đánh");
                return false;
            }
            if(status == 4)
            {
                BattleHud.getInstance().showPopup("Phải sở hữu vũ khí để tấn công bình thường");
                return false;
            }
            if(status == 5)
            {
                BattleHud.getInstance().showPopup("Lỗi mục tiêu");
                return false;
            }
        }
        return false;
    }

    /**
     * Draws two rows of state icons, 9 pixels apart. Column 1 is the time left, 2 the icon id, 3
     * the total; a total of 0 skips the entry, so the division never sees zero. At 5000 or less an
     * icon blinks, shown while (time / 300) % 3 < 2. The overlay covers 8 - time * 8 / total rows:
     * 2500 left of 10000 gives fill 2 and a 6-row overlay.
     */
    public void drawHpBars(Graphics g, short x, short y)
    {
        if(statBars != null)
        {
            int curX = x;
            g.setColor(10309913);
            for(int i = 0; i < statBarIds.length; i++)
            {
                if(statBars[i][1] > 5000 || (statBars[i][1] / 300) % 3 < 2)
                    if(statBars[i][3] != 0)
                    {
                        short stateId = (short)statBars[i][2];
                        Image stateImg = BattleHud.getInstance().getStateImage(stateId);
                        if(stateImg != null)
                            GraphicsUtil.drawImage(stateImg, curX, y, 20);
                        if(statBars[i][1] != 0)
                        {
                            int fill = statBars[i][1] * 8 / statBars[i][3];
                            g.drawRGB(GameState.getInstance().mpValues, 0, 8, curX, y, 8, 8 - fill, true);
                        }
                        g.drawRect(curX - 1, y - 1, 9, 9);
                    }
                curX += 9;
            }

        }
        if(subBars != null)
        {
            // Second row, from subBars, drawn 9 pixels below the first.
            short rowY = (short)(y + 9);
            int curX = x;
            g.setColor(10309913);
            for(int i = 0; i < subBarIds.length; i++)
            {
                if(subBars[i][1] > 5000 || (subBars[i][1] / 300) % 3 < 2)
                    if(subBars[i][3] != 0)
                    {
                        short stateId = (short)subBars[i][2];
                        GraphicsUtil.drawImage(BattleHud.getInstance().getStateImage(stateId), curX, rowY, 20);
                        if(subBars[i][1] != 0)
                        {
                            int fill = subBars[i][1] * 8 / subBars[i][3];
                            g.drawRGB(GameState.getInstance().mpValues, 0, 8, curX, rowY, 8, 8 - fill, true);
                        }
                        g.drawRect(curX - 1, rowY - 1, 9, 9);
                    }
                curX += 9;
            }

        }
    }

    /**
     * Screen position is world pixels plus the draw offset minus the camera offset kept in
     * GameState.mapWidth and mapHeight.
     */
    public void drawName(Graphics g)
    {
        drawNameAt(g, (pixelX + offsetX) - GameState.getInstance().mapWidth, (pixelY + offsetY) - GameState.getInstance().mapHeight);
    }

    /**
     * Drawn 14 pixels right of and 10 pixels above the name anchor.
     */
    public void drawTitle(Graphics g)
    {
        drawTitleAt(g, (pixelX + offsetX) - GameState.getInstance().mapWidth + 14, (pixelY + offsetY) - GameState.getInstance().mapHeight - 10);
    }

    public void drawLevel(Graphics g)
    {
        drawLevelAt(g, (pixelX + offsetX) - GameState.getInstance().mapWidth + 14, (pixelY + offsetY) - GameState.getInstance().mapHeight - 10);
    }

    /**
     * Places the hero on a tile without animation: pixels are recomputed from the tile, a non-zero
     * findNearbyKind result replaces the facing, an idle hero refreshes through onTurnEnd, and
     * targetHint follows to the same tile.
     */
    public void moveTo(byte x, byte y)
    {
        tileX = x;
        tileY = y;
        pixelX = tileToPixelX();
        pixelY = tileToPixelY();
        byte kind = MapView.getInstance().findNearbyKind(tileX, tileY);
        if(kind != 0)
            facing = kind;
        if(state == 0)
            onTurnEnd(facing);
        if(targetHint != null)
            targetHint.syncPosition(tileX, tileY);
    }

    /**
     * Labels sit 8 pixels above the sprite, 33 for a tall sprite, with the bracketed nickname one
     * font line higher. Render mode 4 draws a life gauge, and any mode other than
     * GameConfig2.effectMode draws the info text. A disabled hero draws a bar instead, gaugeValue
     * for even modes and gaugeAltValue for odd.
     */
    public void drawCharacter(Graphics g, byte renderMode)
    {
        if(this.renderMode != renderMode)
            setRenderMode(renderMode);
        int yOff = 8;
        if(isTall())
            yOff = 33;
        if(!isDisabled)
        {
            if(nickname != null && !nickname.equals(""))
                TextRenderer.drawOutlinedText(g, (new StringBuffer()).append("<").append(nickname).append(">").toString(), (pixelX + offsetX) - GameState.getInstance().mapWidth, (pixelY + offsetY) - GameState.getInstance().mapHeight - yOff - GameConfig.fontHeight, Colors.colorPair[0], Colors.colorPair[1], 33);
            if(renderMode == 4)
                BattleHud.getInstance().drawGauge(g, (pixelX + offsetX) - GameState.getInstance().mapWidth, (pixelY + offsetY) - GameState.getInstance().mapHeight - yOff, life, maxLife, 516456, 429586);
            else
            if(renderMode != GameConfig2.effectMode)
                TextRenderer.drawOutlinedText(g, (new StringBuffer()).append(infoPrefix).append(infoSuffix).toString(), (pixelX + offsetX) - GameState.getInstance().mapWidth, (pixelY + offsetY) - GameState.getInstance().mapHeight - yOff, 15326509, 7290894, 33);
        } else
        if(renderMode % 2 == 0)
            super.drawBar(g, gaugeValue, 15326509);
        else
            super.drawBar(g, gaugeAltValue, 16777215);
    }

    /**
     * Clears the selection before the message is shown, then refreshes the HUD.
     */
    public void showMessage(String text)
    {
        resetPlayerState();
        super.showMessage(text);
        BattleHud.getInstance().refreshHud();
    }

    /**
     * Values above 7 go to highTypeCode and all others, negatives included, to lowTypeCode: 9 is
     * high, 3 is low.
     */
    public void setTypeCode(byte type)
    {
        if(type > 7)
            highTypeCode = type;
        else
            lowTypeCode = type;
    }

    public static void cinitclone()
    {
    }

    /**
     * Drops the static hero reference and resets instanceCount.
     */
    public static void clears()
    {
        instance = null;
        instanceCount = 0;
    }
}
