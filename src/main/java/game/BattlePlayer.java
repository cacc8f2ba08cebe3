/*
 * Client-side controller for the locally played character: it turns cursor picks and hotkeys into
 * targeting, walking, normal attacks and skill casts, and reports each of them through NetClient.
 * Targets are stored in the shared GameState fields. pickTarget picks one through the select
 * methods, and updateTargetState then acts on it according to the cursor's action slot. Actions
 * that need the player to be closer set ClientFlags.pendingMove and pendingMoveTarget; updateWalk
 * later detects arrival and repeats the action or the queued skill. Completed steps are batched in
 * queuedMoves and sent by flushMoveQueue. Casting goes from castSkill to pendingSkillIndex, then
 * startCast, then updateCast, while tickTimers counts down every cooldown and drives repeated
 * normal attacks.
 */
package game;

import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class BattlePlayer extends Avatar {
   /**
    * Set to the most recently constructed player and cleared by clears(); many methods go through
    * it rather than this.
    */
   public static BattlePlayer instance;
   public short comboCount;
   /**
    * Shared item cooldown in milliseconds, lowered in tickTimers; useItem refuses while it is
    * positive.
    */
   public int itemCooldown;
   /**
    * Set to 1500 ms when a cast starts; castSkill refuses every skill while it is positive, and
    * tickTimers lowers it only while a skill list exists.
    */
   public int skillGlobalCooldown;
   /**
    * Keeps the starting value of castDelay, which updateCast counts down in milliseconds.
    */
   public short castDuration;
   public short castDelay;
   /**
    * Skill list index chosen by castSkill and taken over by startCast; -1 means nothing is waiting
    * to be cast.
    */
   public int pendingSkillIndex = -1;
   /**
    * Index of the skill currently being cast; castSkill only accepts a new cast while this is -1.
    */
   private int activeSkillIndex;
   /**
    * Pick counters are zeroed whenever a step starts and by resetState, so picking begins anew
    * after any movement.
    */
   public short pickCounter;
   private short pickTimer;
   public byte pickRound;
   private byte playerPickCount;
   private byte monsterPickCount;
   private byte objectPickCount;
   private boolean moveRejected;
   /**
    * Two-element tile position {x, y} that a deferred move should walk to; consumed and nulled
    * when the move is requested.
    */
   public byte[] pendingMoveTarget;
   /**
    * Range used by updateWalk to decide that a deferred move has arrived; 4 for talking and
    * picking up, the skill range for casts.
    */
   public byte pendingMoveMode;
   /**
    * Skill list index to cast automatically once a walk started by castSkill brings the target
    * into range; -1 when none.
    */
   public int queuedSkillIndex = -1;
   /**
    * After applyTileEffect it holds the tile event code minus its band start, which updateTeleport
    * uses as a row index into GameMap.portals.
    */
   public short tileEventCode;
   /**
    * Range for normal attacks, checked by checkSkillStatus and reused as arrival range when an
    * attack has to walk first.
    */
   public byte skillTargetRange;
   public short attackDuration;
   public String displayName;
   /**
    * Milliseconds until the next normal attack may start; tryAttack refuses while it is positive.
    */
   public short attackTimer;
   /**
    * When attackTimer falls to this value, tickTimers sends the next attack early; 0 turns that
    * off until it is set again.
    */
   public short comboWindow;
   public boolean attackPending;
   /**
    * Set when an automatic attack could not be made; tickTimers retries it once attackTimer has
    * run out.
    */
   private boolean attackRetry;
   /**
    * Direction codes 0 to 7 written by recordStep and replayed by moveAlongPath.
    */
   private byte[] pathSteps;
   /**
    * Directions (as Integer) of steps finished since the last flushMoveQueue, in walking order.
    */
   private Vector queuedMoves;
   /**
    * Milliseconds since the last move flush; tickTimers flushes once it passes 1500.
    */
   private short moveSyncTimer;
   /**
    * Tile reached by the last finished step, sent with the batched directions so the server can
    * match the end position.
    */
   private byte lastMoveX;
   private byte lastMoveY;
   /**
    * Permission flags checked before attacking, walking, casting or using items; the constructor
    * and revive set all but canUseItems to true.
    */
   public boolean canAttack;
   public boolean canMove;
   public boolean canUseSkills;
   public boolean canUseItems;
   /**
    * Lower 32 bits of the clock when the current cast began; only differences against other
    * truncated readings are used.
    */
   private int castStartTime;
   public int baseHp;
   public int baseMp;
   public int exp;
   public int nextExp;
   /**
    * Zeroed by clears together with instance.
    */
   public static int sessionTick;
   public short strength;
   public short agility;
   public short vitality;
   public short intelligence;
   public short spirit;
   public short freePoints;
   public int minPhyAtk;
   public int maxPhyAtk;
   public int minMagicAtk;
   public int maxMagicAtk;
   public int phyDef;
   public int magicDef;
   public int hitValue;
   public int dodgeValue;
   /**
    * Rate values kept as ready-formatted text for display.
    */
   public String critRateText = "0.00%";
   public String critResistText = "0.00%";
   public String hitRateText = "0.00%";
   public String dodgeRateText = "0.00%";
   public int fireResist;
   public int iceResist;
   public int poisonResist;
   public int thunderResist;
   public int moveSpeed;
   public int attackSpeed;
   public String blockRateText = "0.00%";
   public int money;
   public int gold;
   public int honor;
   public int contribution;
   public byte guildRole;
   public short bagPage = 1;
   public short bagCapacity = 200;
   public String clanName;
   public byte clanRank;
   public int[] equipIds;
   public short[] skillLevels;
   public byte menuState;
   public byte mountState;
   /**
    * -1 until a title is assigned.
    */
   public byte titleId = -1;
   /**
    * Milliseconds since the last automatic pickup scan; reset to 0 each time autoPickup runs.
    */
   private short autoPickTimer;
   public byte pendingDialog;
   /**
    * True while the player follows targetX/targetY; updateWalk re-plans the path when a step is
    * blocked, and enterIdle clears it unless effect 1 is active.
    */
   public boolean autoChasing;
   public byte targetX;
   public byte targetY;
   /**
    * Set by the pick methods whenever a pick lands on something.
    */
   public boolean targetPicked;
   /**
    * Together with autoChasing, makes updateTargetState stop the current path before acting.
    */
   public boolean hitSomething;
   public int autoTargetId;
   public long heartbeatInterval = 1000L;
   private final String labelInspect = "Kiểm tra";
   private final String labelPrivateChat = "Trò chuyện riêng tư";
   private final String labelTrade = "Giao dịch";
   private final String labelDuel = "Đấu tay đôi";
   private final String labelBlacklist = "Danh sách đen";
   private final String labelAddFriend = "Thêm làm bạn";
   private final String labelTeamInvite = "Lời mời của đội";
   private final String msgTooFar = "Quá xa";
   private final String msgCannotAttack = "Không thể tấn công";
   private final String msgCannotCast = "Không thể đúc";
   private final String msgCasting = "Đúc";
   private final String msgCooldown = "Làm mát";
   private final String msgNotEnoughPower = "Lực lượng không đủ";
   private final String msgNotEnoughMana = "Ma thuật không đủ";
   private final String msgNotEnoughQi = "Khí không đủ";
   private final String msgWrongWeapon = "Vũ khí không phù hợp";
   private final String msgNotEnoughHp = "Thiếu cuộc sống";
   private final String msgSecondCooldown = "Làm mát lần thứ hai";
   private final String msgOutOfSight = "Ngoài tầm nhìn";
   private final String msgTargetError = "Lỗi mục tiêu";
   private final String msgCannotHit = "Không thể đánh";
   private final String msgNeedWeapon = "Phải sở hữu vũ khí để tấn công bình thường";
   /**
    * Status icon codes up to 7 go here, higher ones go to extendedStatusIcon (see setStatusIcon).
    */
   public byte statusIcon = -1;
   public byte extendedStatusIcon = -1;

   /**
    * instance is assigned first so that everything reached through the static field during and
    * after construction sees this object; resetState relies on the ChatPanel, GameState and
    * GameScreen singletons already existing.
    */
   public BattlePlayer() {
      instance = this;
      this.resetState();
      this.friendly = true;
      this.activeSkillIndex = -1;
      this.castDelay = 0;
      this.pendingDialog = -1;
      this.queuedMoves = new Vector(5, 1);
      this.canMove = true;
      this.canUseSkills = true;
      this.canAttack = true;
      this.shadowVisible = true;
      this.statusIcon = -1;
      this.extendedStatusIcon = -1;
   }

   /**
    * Carries out the action chosen in cursorPos[1] on the current GameState target, either at once
    * when it is close enough or by scheduling a walk to it, which the block at the end of this
    * method then starts.
    */
   public void updateTargetState() {
      // For the action slots 1, 5, 7, 14 and 17, a running auto-chase that is not a move-to-target
      // walk, or a pending hit, is stopped and the player goes idle first, so the old path does
      // not keep moving the player while the new action runs.
      if ((GameScreen.getInstance().cursorPos[1] == 7 || GameScreen.getInstance().cursorPos[1] == 17 || GameScreen.getInstance().cursorPos[1] == 14 || GameScreen.getInstance().cursorPos[1] == 5 || GameScreen.getInstance().cursorPos[1] == 1) && (instance.autoChasing && !ClientFlags.movingToTarget || instance.hitSomething)) {
         instance.clearPath((byte)1);
         instance.queueAction((byte)0, instance.direction);
         instance.hitSomething = false;
         instance.autoTargetId = -1;
      }

      switch(GameScreen.getInstance().cursorPos[1]) {
      case 1:
         GameScreen.getInstance().handleDialog((byte)17);
         break;
      case 4:
         if (GameState.getInstance().targetType == 2) {
            // Context menu for another player: the base six options, plus the team invite whenever
            // menuState is not 1.
            String[] baseOptions = new String[]{"Kiểm tra", "Trò chuyện riêng tư", "Thêm làm bạn", "Giao dịch", "Đấu tay đôi", "Danh sách đen"};
            String[] options;
            if (this.menuState != 1) {
               options = new String[baseOptions.length + 1];
               System.arraycopy(baseOptions, 0, options, 0, baseOptions.length);
               options[baseOptions.length] = "Lời mời của đội";
            } else {
               options = baseOptions;
            }

            short targetLevel = ((Avatar)GameState.getInstance().targetFighter).level;
            String[] previous;
            // A level gap of 10 or more adds one of two extra options, e.g. target 40 and self 28
            // gives a gap of 12 with the target at least 30, so the first is added; self 35 and
            // target 20 adds the second instead.
            if (targetLevel - instance.level >= 10 && targetLevel >= 30) {
               previous = options;
               options = new String[previous.length + 1];
               System.arraycopy(previous, 0, options, 0, previous.length);
               options[previous.length] = "Giáo viên";
            } else if (instance.level >= 30 && instance.level - targetLevel >= 10) {
               previous = options;
               options = new String[previous.length + 1];
               System.arraycopy(previous, 0, options, 0, previous.length);
               options[previous.length] = "Tuyển dụng";
            }

            // guildRole 2 or higher adds the guild help option at the end.
            if (instance.guildRole >= 2) {
               previous = options;
               options = new String[previous.length + 1];
               System.arraycopy(previous, 0, options, 0, previous.length);
               options[previous.length] = "Mời giúp đỡ";
            }

            // An open shop on the target puts the shop option first: the old options are copied to
            // offset 1 so index 0 is free.
            if (((Avatar)GameState.getInstance().targetFighter).shopOpen) {
               previous = options;
               options = new String[previous.length + 1];
               System.arraycopy(previous, 0, options, 1, previous.length);
               options[0] = "Mở cửa hàng";
            }

            GameScreen.getInstance().showMenu((byte)-1, options, (byte)5);
            break;
         }

         // Map object: within 4 tiles its dialog text opens in the talk view; otherwise a walk to
         // its tile is scheduled.
         if (GameState.getInstance().targetType == 5) {
            if (this.isTargetInRange(GameState.getInstance().targetObject, (byte)4)) {
               Navigator.getInstance().enter((byte)3);
               DialogManager.getInstance().showTalk(GameState.getInstance().targetObject.name, GameState.getInstance().targetObject.portrait);
               DialogManager.getInstance().showDialog(new String[]{GameState.getInstance().targetObject.dialogText}, "", (byte)0);
               GameState.getInstance().dialogOpen = true;
               break;
            }

            // The walk is only scheduled here; the block at the end of the method starts it, and
            // updateWalk repeats this method on arrival.
            ClientFlags.pendingMove = true;
            instance.pendingMoveTarget = new byte[]{GameState.getInstance().targetObject.tileX, GameState.getInstance().targetObject.tileY};
            instance.pendingMoveMode = 4;
         }
         break;
      case 5:
         if (this.canAttack) {
            // tryAttack may schedule a walk itself when the target is out of range, and the block
            // at the end of the method then starts it.
            this.attackPending = true;
            if (this.tryAttack()) {
               this.flushMoveQueue();
               NetClient.getInstance().sendAttack(GameState.getInstance().targetFighter.unitType, GameState.getInstance().targetFighter.id);
               // A 500 ms combo window lets tickTimers send the following attack halfway through a
               // swing of 1000 ms.
               this.comboWindow = 500;
               this.attackTimer = this.attackDuration;
               GameScreen.getInstance().flashIcon(0, 100, 2);
            }
            break;
         }

         GameScreen.getInstance().showMessage("Không thể tấn công");
         break;
      case 7:
      case 17:
         if (GameState.getInstance().targetType == 1) {
            // Talking stops the current walk and opens the NPC dialog; only an NPC marked
            // activated also gets the talk request sent and the chat panel shown.
            if (GameState.getInstance().targetNpc != null && this.isTargetInRange(GameState.getInstance().targetNpc, (byte)4)) {
               instance.clearPath((byte)1);
               instance.queueAction((byte)0, instance.direction);
               Navigator.getInstance().enter((byte)3);
               String npcName = GameState.getInstance().targetNpc.getDisplayName();
               DialogManager.getInstance().showTalk(npcName, GameState.getInstance().targetNpc.dialogText);
               if (GameState.getInstance().targetNpc.activated) {
                  GameScreen.getInstance().talkPage = 0;
                  ChatPanel.getInstance().setVisible(true);
                  NetClient.getInstance().sendTalk(GameState.getInstance().targetNpc.id);
               }
               break;
            }

            ClientFlags.pendingMove = true;
            instance.pendingMoveTarget = new byte[]{GameState.getInstance().targetNpc.tileX, GameState.getInstance().targetNpc.tileY};
            instance.pendingMoveMode = 4;
         }
         break;
      case 14:
         if (GameState.getInstance().targetType == 4) {
            if (this.isTargetInRange(GameState.getInstance().targetItem, (byte)4)) {
               // itemKind 1 is sent as a pickup and every other kind as a collect; marking the
               // item activated keeps autoPickup from claiming it again.
               if (GameState.getInstance().targetItem.itemKind == 1) {
                  GameState.getInstance().targetItem.activated = true;
                  NetClient.getInstance().sendPickup(GameState.getInstance().targetItem.id);
               } else {
                  GameState.getInstance().targetItem.activated = true;
                  NetClient.getInstance().sendCollect(GameState.getInstance().targetItem.id);
               }

               // The target is dropped once the request is sent, so the next pick starts fresh.
               this.resetState();
               break;
            }

            ClientFlags.pendingMove = true;
            instance.pendingMoveTarget = new byte[]{GameState.getInstance().targetItem.tileX, GameState.getInstance().targetItem.tileY};
            instance.pendingMoveMode = 4;
            break;
         }

         if (GameState.getInstance().targetType == 5) {
            if (this.isTargetInRange(GameState.getInstance().targetObject, (byte)4)) {
               NetClient.getInstance().sendObjectAction(GameState.getInstance().targetObject.id);
               break;
            }

            ClientFlags.pendingMove = true;
            instance.pendingMoveTarget = new byte[]{GameState.getInstance().targetObject.tileX, GameState.getInstance().targetObject.tileY};
            instance.pendingMoveMode = 4;
         }
         break;
      default:
         break;
      }

      // Runs the walk scheduled by any branch above (or by tryAttack); movingToTarget makes
      // updateWalk check arrival after every step.
      if (ClientFlags.pendingMove) {
         ClientFlags.pendingMove = false;
         if (instance.pendingMoveTarget != null) {
            ClientFlags.movingToTarget = true;
            GameScreen.getInstance().requestMove(instance.pendingMoveTarget[0], instance.pendingMoveTarget[1]);
            instance.pendingMoveTarget = null;
         }
      }

   }

   /**
    * Handles the sub-menu choice in cursorPos[2]: 2 toggles between clearing the target and
    * switching back to view 0, 3 opens an empty shop set-up when the player has no shop open.
    */
   public void updateAttackState() {
      switch(GameScreen.getInstance().cursorPos[2]) {
      case 2:
         if (GameScreen.getInstance().activeIndex == 0) {
            if (GameState.getInstance().targetId >= 0) {
               this.resetState();
            }
            break;
         }

         GameScreen.getInstance().activeIndex = 0;
         GameScreen.getInstance().refreshTargets();
         break;
      case 3:
         if (GameScreen.getInstance().activeIndex == 0 && !instance.shopOpen) {
            GameState.getInstance().shopItems = new Vector(1, 1);
            GameScreen.getInstance().shopMode = 1;
            Navigator.getInstance().enter((byte)4);
            BattleNotifier.getInstance().setFocus((byte)0);
         }
         break;
      default:
         break;
      }

   }

   /**
    * Each hotkeys row holds the item id in [0], its cooldown in ms in [1] and a skill list index
    * in [3]; negative entries and negative slots do nothing.
    */
   public void useHotkey(boolean skillSlot, byte slot) {
      if (slot >= 0) {
         if (skillSlot) {
            if (GameState.getInstance().hotkeys[slot][3] >= 0) {
               this.castSkill(GameState.getInstance().hotkeys[slot][3]);
            }
         } else if (GameState.getInstance().hotkeys[slot][0] >= 0) {
            this.useItem(slot);
         }
      }

   }

   /**
    * Drops the target once it leaves the range test of GameScreen; only the first non-null of
    * fighter, NPC and item is tested, and map objects are not tested.
    */
   public void checkTarget() {
      if (GameState.getInstance().targetId >= 0) {
         if (GameState.getInstance().targetFighter != null) {
            if (!GameScreen.getInstance().isWithinRange(GameState.getInstance().targetFighter.tileX, GameState.getInstance().targetFighter.tileY, false)) {
               this.resetState();
            }
         } else if (GameState.getInstance().targetNpc != null) {
            if (!GameScreen.getInstance().isWithinRange(GameState.getInstance().targetNpc.tileX, GameState.getInstance().targetNpc.tileY, false)) {
               this.resetState();
            }
         } else if (GameState.getInstance().targetItem != null && !GameScreen.getInstance().isWithinRange(GameState.getInstance().targetItem.tileX, GameState.getInstance().targetItem.tileY, false)) {
            this.resetState();
         }
      }

   }

   /**
    * tileEvents is indexed [row][column]. Codes 101-200 are portals, e.g. 103 becomes portal row
    * 2; codes 201-9999 open dialog 1 with the code reduced by 201 and end an auto-chase. Other
    * positive codes are stored unchanged with no further action.
    */
   protected void applyTileEffect() {
      short eventCode = GameMap.getInstance().tileEvents[this.tileY][this.tileX];
      if (eventCode > 0) {
         this.tileEventCode = eventCode;
         if (this.tileEventCode > 0) {
            if (this.tileEventCode >= 101 && this.tileEventCode < 201) {
               // Zeroing the sync timer keeps tickTimers from flushing moves while the portal
               // transition starts; updateTeleport flushes them itself.
               this.moveSyncTimer = 0;
               this.tileEventCode -= 101;
               this.showTileEffect((byte)3, (byte)1);
            } else if (this.tileEventCode >= 201 && this.tileEventCode < 10000) {
               this.tileEventCode -= 201;
               GameScreen.getInstance().handleDialog((byte)1);
               if (this.autoChasing) {
                  instance.clearPath((byte)1);
               }
            }
         }
      }

   }

   /**
    * autoChasing survives going idle only while effect 1 is active.
    */
   protected void enterIdle(byte direction) {
      super.enterIdle(direction);
      if (!this.hasEffect((byte)1)) {
         this.autoChasing = false;
      }

      this.updateAnimation();
   }

   /**
    * Starts one tile step: stepRemaining is the 16 pixels to cover, and speedFrames, when
    * non-zero, overrides the number of frames per step. Directions are 1 up, 2 down, 3 left and 4
    * right. When the neighbouring tile cannot be walked on, walking stays false, the walk motion
    * plays in place and no step is recorded.
    */
   protected void startWalk(byte direction) {
      this.pickCounter = 0;
      this.pickRound = 0;
      this.playerPickCount = 0;
      this.monsterPickCount = 0;
      this.objectPickCount = 0;
      this.pickTimer = 0;
      this.direction = direction;
      this.walking = false;
      this.setMotion((byte)1);
      this.frame = 0;
      this.stepRemaining = 16;
      if (this.speedFrames != 0) {
         this.stepFrames = this.speedFrames;
      }

      this.moveRejected = false;
      if (this.direction == 1) {
         if (GameMap.getInstance().canWalk(this.tileX, this.tileY - 1)) {
            this.moveTile(0, -1);
            this.walking = true;
         }
      } else if (this.direction == 2) {
         if (GameMap.getInstance().canWalk(this.tileX, this.tileY + 1)) {
            this.moveTile(0, 1);
            this.walking = true;
         }
      } else if (this.direction == 3) {
         if (GameMap.getInstance().canWalk(this.tileX - 1, this.tileY)) {
            this.moveTile(-1, 0);
            this.walking = true;
         }
      } else if (this.direction == 4 && GameMap.getInstance().canWalk(this.tileX + 1, this.tileY)) {
         this.moveTile(1, 0);
         this.walking = true;
      }

      this.updateAnimation();
   }

   /**
    * The frame equal to stepFrames finishes the step: the move is recorded and arrival or
    * re-planning is checked. The next frame starts the next queued action or goes idle.
    */
   protected void updateWalk() {
      ++this.frame;
      if (this.frame == this.stepFrames) {
         if (this.walking) {
            this.lastMoveX = this.tileX;
            this.lastMoveY = this.tileY;
            this.queuedMoves.addElement(new Integer(this.direction));
            // Arrival uses pendingMoveMode as the range and a size of 1; on arrival the walk is
            // stopped and either the queued skill is cast again or the cursor action is repeated.
            if (ClientFlags.movingToTarget && this.isWithinRange(this.targetX, this.targetY, instance.pendingMoveMode, (byte)1)) {
               ClientFlags.movingToTarget = false;
               instance.hitSomething = false;
               this.autoChasing = false;
               instance.clearPath((byte)1);
               instance.queueAction((byte)0, instance.direction);
               if (instance.queuedSkillIndex >= 0) {
                  // queuedSkillIndex is cleared before castSkill runs, so a cast that still finds
                  // the target out of range can queue itself again.
                  final int skillIndex = instance.queuedSkillIndex;
                  instance.queuedSkillIndex = -1;
                  instance.castSkill(skillIndex);
               } else {
                  instance.updateTargetState();
               }
            }
         } else if (this.autoChasing && !this.isWithinRange(this.targetX, this.targetY, (byte)4, (byte)1)) {
            instance.clearPath((byte)1);
            byte[] path = new PathFinder(instance.tileX, instance.tileY, this.targetX, this.targetY, (byte)0, (byte)0).findPath();
            if (path != null) {
               for(int step = 0; step < path.length; ++step) {
                  instance.queueAction((byte)1, path[step]);
               }
            } else {
               this.autoChasing = false;
            }
         }

         // The tile event is checked at the end of every step, even a blocked one, so standing on
         // a portal tile still triggers it.
         this.dirty = true;
         this.applyTileEffect();
      } else if (this.frame > this.stepFrames) {
         if (this.hasNextAction()) {
            this.nextAction(this.direction);
         } else {
            this.enterIdle(this.direction);
         }

         return;
      }

      if (this.walking) {
         // Spreads the remaining pixels over the frames left, e.g. 16 px in 3 frames moves 5, 5
         // and then 6, so the step always ends exactly 16 px away.
         int delta = this.stepRemaining / (this.stepFrames - this.frame + 1);
         this.stepRemaining -= delta;
         if (this.direction == 1) {
            this.pixelY -= delta;
            // The map scrolls with the player only once the sprite centre has crossed the middle
            // of the view in the direction of travel.
            if (this.pixelY - this.height / 2 < GameState.getInstance().cameraY + GameMap.getInstance().viewHeight / 2) {
               GameMap.getInstance().scroll(0, -delta);
            }
         } else if (this.direction == 2) {
            this.pixelY += delta;
            if (this.pixelY - this.height / 2 > GameState.getInstance().cameraY + GameMap.getInstance().viewHeight / 2) {
               GameMap.getInstance().scroll(0, delta);
            }
         } else if (this.direction == 4) {
            this.pixelX += delta;
            if (this.pixelX + this.width / 2 > GameState.getInstance().cameraX + GameMap.getInstance().viewWidth / 2) {
               GameMap.getInstance().scroll(delta, 0);
            }
         } else if (this.direction == 3) {
            this.pixelX -= delta;
            if (this.pixelX + this.width / 2 < GameState.getInstance().cameraX + GameMap.getInstance().viewWidth / 2) {
               GameMap.getInstance().scroll(-delta, 0);
            }
         }
      }

   }

   /**
    * Coming back to life clears the target and attack state, gives back the attack, move and cast
    * permissions, records the time in GameState.lastReviveTime and shows dialog 6.
    */
   protected void revive(byte state) {
      super.revive(state);
      this.resetState();
      this.attackRetry = false;
      this.attackRetry = false;
      GameScreen.getInstance().reviveWaiting = false;
      GameScreen.getInstance().setHudMode((short)5);
      this.canMove = true;
      this.canUseSkills = true;
      this.canAttack = true;
      GameState.lastReviveTime = System.currentTimeMillis();
      GameScreen.getInstance().handleDialog((byte)6);
      this.updateAnimation();
   }

   /**
    * Entered through queued action 4: moves pendingSkillIndex to activeSkillIndex and starts the
    * cast. A skill with no cast time is sent and fired at once; otherwise the player charges, and
    * updateCast sends the cast during the last 500 ms (castSendLead).
    */
   protected void startCast(byte direction) {
      this.setMotion((byte)4);
      this.direction = direction;
      this.dirty = true;
      this.frame = 0;
      this.walking = false;
      this.castFrame = 0;
      this.currentSkill = null;
      if (this.pendingSkillIndex >= 0) {
         SkillEntry skill = (SkillEntry)GameState.getInstance().skills.elementAt(this.pendingSkillIndex);
         if (skill != null) {
            // Only differences of these truncated times are used, so the wrap of the int cast does
            // not change the measured elapsed times.
            this.castStartTime = (int)System.currentTimeMillis();
            this.activeSkillIndex = this.pendingSkillIndex;
            this.pendingSkillIndex = -1;
            this.castSendLead = 500;
            this.castDelay = skill.castTime;
            this.castDuration = this.castDelay;
            this.lastTickTime = (int)System.currentTimeMillis();
            this.skillGlobalCooldown = 1500;
            if (ClientFlags.effectsEnabled) {
               EffectPlayer.getInstance().playCast(this, GameState.getInstance().targetFighter, skill);
            } else {
               this.prepareSkill(skill);
            }

            if (this.castDelay <= 0) {
               DebugLog.getInstance().log(new StringBuffer().append("玩家自身发送技能skill id / png id").append(skill.id).append("/").append(skill.animId).toString());
               NetClient.getInstance().sendCastSkill(skill.id, this.skillTargetType, this.skillTargetId, this.direction);
               GameScreen.getInstance().showSkillName(skill.id);
               this.skillGlobalCooldown = 1500;
               // Melee weapon categories 1 and 2 with a single hostile target also start normal
               // attacks, giving the first one a 1000 ms timer and combo window.
               if ((this.getWeaponCategory(this.weaponId) == 1 || this.getWeaponCategory(this.weaponId) == 2) && this.attackTimer <= 0 && skill.targetMode == 1 && skill.targetKind == 1 && this.canAttack) {
                  this.attackPending = true;
                  this.comboWindow = 1000;
                  this.attackTimer = 1000;
               }

               this.currentSkill = skill;
               this.setCasting(true);
               // A cast mode of 0 or more makes an instant cast play a channel animation, which
               // updateCast waits on before finishing the skill.
               if (this.castMode >= 0) {
                  this.channeling = true;
               }

               if (this.channeling) {
                  this.castEffect = this.createEffect(2, this.loadAnimation(this.castAnimId), 1);
               }

               this.fireSkill(this.currentSkill, 1);
            } else {
               this.currentSkill = skill;
               this.setCasting(true);
               this.charging = true;
               // Only cast mode 9 channels during a charged cast.
               if (this.castMode == 9) {
                  this.channeling = true;
               }

               this.castEffect = this.createEffect(2, this.loadAnimation(this.castAnimId), 1);
            }
         } else {
            this.pendingSkillIndex = -1;
            this.currentSkill = null;
            this.charging = false;
            this.channeling = false;
         }
      }

   }

   /**
    * Advances an active cast by the time since lastTickTime: counts castDelay down, sends the cast
    * near its end, and returns to idle once the cast or its channel is over.
    */
   protected void updateCast() {
      int now = (int)System.currentTimeMillis();
      // attackTimer is lowered here only while it stays positive; tickTimers handles it once it
      // reaches zero.
      if (this.attackTimer - (now - this.lastTickTime) > 0) {
         this.attackTimer -= now - this.lastTickTime;
      }

      ++this.castFrame;
      // Without an active skill the cast motion is cancelled and the player goes idle.
      if (this.activeSkillIndex < 0) {
         this.resetAttack();
         this.dirty = true;
         this.queueAction((byte)0, this.direction);
         return;
      }

      SkillEntry skill = (SkillEntry)GameState.getInstance().skills.elementAt(this.activeSkillIndex);
      if (skill != null) {
         if (this.castDelay > 0) {
            // A charged cast ends when castDelay crosses zero: the skill animation plays and the
            // player goes idle, which also frees castSkill again.
            this.castDelay -= now - this.lastTickTime;
            if (this.castDelay <= 0) {
               this.frame = 0;
               this.playAnimation(this.loadAnimation(skill.animId));
               this.resetAttack();
               this.dirty = true;
               this.queueAction((byte)0, this.direction);
            } else if (this.castSendLead > 0 && this.castDelay <= this.castSendLead) {
               int skillId = skill.id;
               short castTime = skill.castTime;
               // the cast is sent to the server shortly before the local cast finishes
               if ((int)System.currentTimeMillis() - this.castStartTime >= castTime - 100 - this.castSendLead) {
                  NetClient.getInstance().sendCastSkill(skillId, this.skillTargetType, this.skillTargetId, this.direction);
               }

               this.castSendLead = 0;
               GameScreen.getInstance().showSkillName(skillId);
               if ((this.getWeaponCategory(this.weaponId) == 1 || this.getWeaponCategory(this.weaponId) == 2) && this.attackTimer <= 0) {
                  SkillEntry activeSkill = (SkillEntry)GameState.getInstance().skills.elementAt(this.activeSkillIndex);
                  if (activeSkill.targetMode == 1 && activeSkill.targetKind == 1 && this.canAttack) {
                     this.attackPending = true;
                     this.comboWindow = 1000;
                     this.attackTimer = 1000;
                  }
               }
            }

            // Once the charge animation has played out, its five effect layers are hidden while
            // the countdown goes on.
            if (this.isAnimationDone()) {
               this.setLayerVisible(0, false);
               this.setLayerVisible(1, false);
               this.setLayerVisible(3, false);
               this.setLayerVisible(4, false);
               this.setLayerVisible(2, false);
            }
         } else {
            // For instant casts the channel animation is played out first, and the skill finishes
            // only once isSkillFinished reports it done.
            if (this.channeling && this.isAnimationDone()) {
               this.setLayerVisible(0, false);
               this.setLayerVisible(1, false);
               this.setLayerVisible(3, false);
               this.setLayerVisible(4, false);
               this.setLayerVisible(2, false);
               this.channeling = false;
            }

            if (!this.channeling && this.isSkillFinished(skill)) {
               this.playAnimation(this.loadAnimation(skill.animId));
               this.resetAttack();
               this.dirty = true;
               this.queueAction((byte)0, this.direction);
            }
         }
      }

      this.lastTickTime = now;
   }

   /**
    * Drives the portal fades: state 3 waits for the fade-out and then ends the transition. State 1
    * waits for the fade-in, flushes pending steps so the server has the final position, then sends
    * the portal row chosen by tileEventCode using columns 2, 0 and 1.
    */
   protected void updateTeleport() {
      ++this.frame;
      if (this.portalState == 3 && this.fadeOut.isDone()) {
         this.portalState = 0;
         this.dirty = true;
         this.enterIdle(this.direction);
         this.finishTransition();
      }

      if (this.portalState == 1 && this.fadeIn.isDone()) {
         this.portalState = 0;
         this.clearTransition();
         instance.flushMoveQueue();
         LoadingOverlay.getInstance().show();
         NetClient.getInstance().sendEnterPortal(GameMap.getInstance().portals[instance.tileEventCode][2], GameMap.getInstance().portals[instance.tileEventCode][0], GameMap.getInstance().portals[instance.tileEventCode][1]);
         LoadingOverlay.getInstance().hide();
         this.dirty = true;
         this.enterIdle(this.direction);
      }

   }

   /**
    * Frames stop advancing while the revive prompt is waiting.
    */
   protected void updateIdle() {
      if (GameScreen.getInstance().reviveWaiting) {
         return;
      }

      ++this.frame;
   }

   protected void playAnimation(byte animation) {
      super.playAnimation(animation);
   }

   /**
    * Called with the elapsed milliseconds; lowers skill, global, item and hotkey cooldowns, then
    * runs the automatic normal-attack cycle, the move flush and the pet pickup. Any exception is
    * caught and printed, which skips the rest of this tick.
    */
   protected void tickTimers(int elapsed) {
      try {
         if (GameState.getInstance().skills != null) {
            for(byte index = 0; index < GameState.getInstance().skills.size(); ++index) {
               SkillEntry skill = (SkillEntry)GameState.getInstance().skills.elementAt(index);
               if (skill.cooldownLeft > 0) {
                  skill.cooldownLeft -= elapsed;
               }
            }

            if (this.skillGlobalCooldown > 0) {
               this.skillGlobalCooldown -= elapsed;
            }
         }

         if (this.itemCooldown > 0) {
            this.itemCooldown -= elapsed;
         }

         // Exactly 26 hotkey rows are assumed; column 1 holds each row's remaining cooldown.
         for(byte slot = 0; slot < 26; ++slot) {
            if (GameState.getInstance().hotkeys[slot][1] > 0) {
               GameState.getInstance().hotkeys[slot][1] -= elapsed;
            }
         }

         if (this.attackTimer > 0) {
            // The attack timer only runs while the player is not in state 4 and is allowed to
            // attack.
            if (this.state != 4 && this.canAttack) {
               this.attackTimer -= elapsed;
               if (this.attackPending) {
                  // Combo: once the timer drops to comboWindow with a player or monster targeted,
                  // the next attack is sent early, e.g. a 1000 ms swing with a 500 ms window sends
                  // it after 500 ms. A failed check on a hostile target switches to retrying.
                  if (this.comboWindow > 0 && this.attackTimer <= this.comboWindow && GameState.getInstance().targetFighter != null && (GameState.getInstance().targetFighter.unitType == 2 || GameState.getInstance().targetFighter.unitType == 3)) {
                     this.comboWindow = 0;
                     if (this.checkSkillStatus() == 0) {
                        if (GameScreen.getInstance().cursorPos[1] == 5) {
                           GameScreen.getInstance().flashIcon(0, 100, 2);
                        }

                        NetClient.getInstance().sendAttack(GameState.getInstance().targetFighter.unitType, GameState.getInstance().targetFighter.id);
                     } else if (GameState.getInstance().targetFighter.hostile) {
                        this.attackRetry = true;
                     }
                  }

                  // When the swing is over and no retry is pending, another attack is attempted; a
                  // failure turns on retrying.
                  if (this.attackTimer <= 0 && !this.attackRetry && !this.tryAttack()) {
                     this.attackRetry = true;
                  }
               }
            }
         } else if (this.attackRetry) {
            if (this.canAttack) {
               if (this.checkSkillStatus() == 0) {
                  this.attackRetry = false;
                  this.tryAttack();
                  this.comboWindow = 500;
                  this.attackTimer = this.attackDuration;
                  if (GameScreen.getInstance().cursorPos[1] == 5) {
                     GameScreen.getInstance().flashIcon(0, 100, 2);
                  }

                  NetClient.getInstance().sendAttack(GameState.getInstance().targetFighter.unitType, GameState.getInstance().targetFighter.id);
               }
            } else {
               GameScreen.getInstance().showMessage("Không thể tấn công");
            }
         }

         // Pending steps reach the server at least every 1500 ms even while walking continues.
         this.moveSyncTimer += elapsed;
         if (this.moveSyncTimer > 1500) {
            this.flushMoveQueue();
         }

         // Pet pickup runs only while menuState is 0 and a pet exists, at most once per 1000 ms.
         if (this.menuState == 0 && this.pet != null) {
            this.autoPickTimer += elapsed;
            if (this.autoPickTimer > 1000) {
               this.autoPickTimer = 0;
               this.autoPickup();
            }
         }
      } catch (Exception e) {
         e.printStackTrace();
      }

   }

   // sends the pet to the first nearby ground item and requests its pickup
   private void autoPickup() {
      // Scans rows tileY-4 to tileY+4 and columns tileX-3 to tileX+4, and handles only the first
      // visible, pickable item not yet claimed in that area.
      if (GameState.getInstance().items != null && this.pet != null) {
         for(byte row = (byte)(this.tileY - 4); row < this.tileY + 5; ++row) {
            if (row >= 0 && row < GameMap.getInstance().rows && GameState.getInstance().items != null && !GameState.getInstance().items.isEmpty()) {
               Enumeration elements = GameState.getInstance().items.elements();

               while(elements.hasMoreElements()) {
                  GroundItem item = (GroundItem)elements.nextElement();
                  if (item.tileY == row && item.tileX > this.tileX - 4 && item.tileX < this.tileX + 5 && item.visible && item.pickable && !item.activated) {
                     // The pet walks the found path minus its last step; without a usable path
                     // (null or one step) it is placed on the item's tile directly.
                     byte[] path = new PathFinder(this.tileX, this.tileY, item.tileX, item.tileY, (byte)4, (byte)1).findPath();
                     if (path != null && path.length > 1) {
                        for(int step = 0; step < path.length - 1; ++step) {
                           this.pet.queueAction((byte)1, path[step]);
                        }
                     } else {
                        this.pet.setTile(item.tileX, item.tileY);
                        this.pet.queueAction((byte)0, this.pet.direction);
                     }

                     // The item is marked activated before the request is sent, so later scans
                     // skip it; kinds other than 1 and 2 are claimed without a request.
                     item.activated = true;
                     if (item.itemKind == 1) {
                        NetClient.getInstance().sendPickup(item.id);
                     } else if (item.itemKind == 2) {
                        NetClient.getInstance().sendCollect(item.id);
                     }

                     return;
                  }
               }
            }
         }
      }

   }

   /**
    * Sends all steps finished since the last flush as one byte array of directions together with
    * the last tile reached; the timer is reset even when nothing was queued.
    */
   public void flushMoveQueue() {
      if (!this.queuedMoves.isEmpty()) {
         byte[] directions = new byte[this.queuedMoves.size()];

         for(int index = 0; index < this.queuedMoves.size(); ++index) {
            directions[index] = ((Integer)this.queuedMoves.elementAt(index)).byteValue();
         }

         this.queuedMoves.removeAllElements();
         NetClient.getInstance().sendMovePath(directions, this.lastMoveX, this.lastMoveY);
      }

      this.moveSyncTimer = 0;
   }

   /**
    * Checks the slot's own cooldown, then the shared one, and reports the wait in whole seconds
    * (ms / 1000 + 1, e.g. 2500 ms shows 3). A current NPC, player or monster target is sent with
    * the item; any other target type sends type 0 and id 0.
    */
   private boolean useItem(int slot) {
      if (GameState.getInstance().hotkeys[slot][1] > 0) {
         GameScreen.getInstance().showMessage(new StringBuffer().append(GameState.getInstance().hotkeys[slot][1] / 1000 + 1).append("Làm mát lần thứ hai").toString());
         return false;
      } else if (this.itemCooldown > 0) {
         GameScreen.getInstance().showMessage(new StringBuffer().append(this.itemCooldown / 1000 + 1).append("Làm mát lần thứ hai").toString());
         return false;
      } else {
         if (GameState.getInstance().targetType != 2 && GameState.getInstance().targetType != 3 && GameState.getInstance().targetType != 1) {
            NetClient.getInstance().sendUseItem(GameState.getInstance().hotkeys[slot][0], (byte)0, 0);
         } else {
            NetClient.getInstance().sendUseItem(GameState.getInstance().hotkeys[slot][0], GameState.getInstance().targetType, GameState.getInstance().targetId);
         }

         GameScreen.getInstance().markItemUsed(GameState.getInstance().hotkeys[slot][0]);
         return true;
      }
   }

   /**
    * Validates a skill, picks its target and queues action 4 so startCast begins it; returns false
    * with a message at the first failing check. A target out of range schedules a walk and
    * queuedSkillIndex, which updateWalk uses to call this again on arrival.
    */
   public boolean castSkill(int skillIndex) {
      SkillEntry skill = (SkillEntry)GameState.getInstance().skills.elementAt(skillIndex);
      if (skill == null) {
         return false;
      }

      // canUseSkills only blocks skills of category 1; other categories pass this check.
      if (!this.canUseSkills && skill.category == 1) {
         GameScreen.getInstance().showMessage("Không thể đúc");
         return false;
      }

      // A new cast needs no active skill, no remaining charge time and no skill waiting; otherwise
      // the casting message is shown.
      if (this.activeSkillIndex == -1 && this.castDelay <= 0 && this.pendingSkillIndex < 0) {
         if (skill.cooldownLeft > 0) {
            GameScreen.getInstance().showMessage("Làm mát");
            return false;
         }

         if (this.skillGlobalCooldown > 0) {
            GameScreen.getInstance().showMessage("Làm mát");
            return false;
         }

         if (skill.costType == 0 && this.energy < skill.cost) {
            GameScreen.getInstance().showMessage("Ma thuật không đủ");
            return false;
         }

         if (skill.costType == 1 && this.energy < skill.cost) {
            GameScreen.getInstance().showMessage("Lực lượng không đủ");
            return false;
         }

         // Cost type 2 counts up towards 100, so the free room is what must cover the cost, e.g.
         // energy 70 leaves 30 and a cost of 40 fails.
         if (skill.costType == 2 && 100 - this.energy < skill.cost) {
            GameScreen.getInstance().showMessage("Khí không đủ");
            return false;
         }

         boolean weaponMatches = false;

         for(int index = 0; index < skill.weapons.length; ++index) {
            // A weapon list holding only 0 accepts any weapon; otherwise weaponKind must appear in
            // the list.
            if (skill.weapons.length == 1 && skill.weapons[index] == 0 || skill.weapons[index] == this.weaponKind) {
               weaponMatches = true;
               break;
            }
         }

         if (!weaponMatches) {
            GameScreen.getInstance().showMessage("Vũ khí không phù hợp");
            return false;
         }

         if (this.hp < skill.hpCost) {
            GameScreen.getInstance().showMessage("Thiếu cuộc sống");
            return false;
         }

         // Clears any previous skill target so that the checks below start from skillTargetId 0.
         this.resetAttack();
         targetCheck: {
            // Target mode 1 is a single target: kind 1 needs a hostile, living player or monster;
            // kind 2 needs an allied player of the same faction and falls back to the caster; kind
            // 3 needs a dead (state 5) player of the same faction.
            if (skill.targetMode == 1) {
               if (skill.targetKind == 1) {
                  if (GameState.getInstance().targetId > 0 && (GameState.getInstance().targetType == 2 || GameState.getInstance().targetType == 3) && GameState.getInstance().targetFighter.hostile && GameState.getInstance().targetFighter.state != 5) {
                     if (!this.isInRange(skill.range)) {
                        ClientFlags.pendingMove = true;
                        instance.pendingMoveTarget = new byte[]{GameState.getInstance().targetFighter.tileX, GameState.getInstance().targetFighter.tileY};
                        instance.pendingMoveMode = skill.range;
                        instance.queuedSkillIndex = skillIndex;
                     } else {
                        // moveAlongPath acts here as a line-of-sight check; a blocked line gives
                        // the out-of-sight message.
                        if (this.moveAlongPath(GameState.getInstance().targetFighter.tileX, GameState.getInstance().targetFighter.tileY, GameState.getInstance().targetFighter.size)) {
                           break targetCheck;
                        }

                        GameScreen.getInstance().showMessage("Ngoài tầm nhìn");
                     }
                  } else {
                     GameScreen.getInstance().showMessage("Lỗi mục tiêu");
                  }
               } else if (skill.targetKind == 2) {
                  if (GameState.getInstance().targetId <= 0 || GameState.getInstance().targetType != 2 || GameState.getInstance().targetFighter.hostile || GameState.getInstance().targetFighter.faction != this.faction) {
                     this.skillTargetId = this.id;
                     this.skillTargetType = 2;
                     break targetCheck;
                  }

                  if (!this.isInRange(skill.range)) {
                     GameScreen.getInstance().showMessage("Quá xa");
                     ClientFlags.pendingMove = true;
                     instance.pendingMoveTarget = new byte[]{GameState.getInstance().targetFighter.tileX, GameState.getInstance().targetFighter.tileY};
                     instance.pendingMoveMode = skill.range;
                     instance.queuedSkillIndex = skillIndex;
                  } else {
                     if (this.moveAlongPath(GameState.getInstance().targetFighter.tileX, GameState.getInstance().targetFighter.tileY, GameState.getInstance().targetFighter.size)) {
                        break targetCheck;
                     }

                     GameScreen.getInstance().showMessage("Ngoài tầm nhìn");
                  }
               } else {
                  // Other target kinds leave skillTargetId at 0, so the fallback below aims at the
                  // current fighter if there is one.
                  if (skill.targetKind != 3) {
                     break targetCheck;
                  }

                  if (GameState.getInstance().targetId > 0 && GameState.getInstance().targetType == 2 && GameState.getInstance().targetFighter.faction == this.faction && GameState.getInstance().targetFighter.state == 5) {
                     if (!this.isInRange(skill.range)) {
                        ClientFlags.pendingMove = true;
                        instance.pendingMoveTarget = new byte[]{GameState.getInstance().targetFighter.tileX, GameState.getInstance().targetFighter.tileY};
                        instance.pendingMoveMode = skill.range;
                        instance.queuedSkillIndex = skillIndex;
                     } else {
                        if (this.moveAlongPath(GameState.getInstance().targetFighter.tileX, GameState.getInstance().targetFighter.tileY, GameState.getInstance().targetFighter.size)) {
                           break targetCheck;
                        }

                        GameScreen.getInstance().showMessage("Ngoài tầm nhìn");
                     }
                  } else {
                     GameScreen.getInstance().showMessage("Lỗi mục tiêu");
                  }
               }

               // Every failed single-target check ends here; a walk scheduled above is started
               // before false is returned.
               this.resetAttack();
               if (ClientFlags.pendingMove) {
                  ClientFlags.pendingMove = false;
                  if (instance.pendingMoveTarget != null) {
                     ClientFlags.movingToTarget = true;
                     GameScreen.getInstance().requestMove(instance.pendingMoveTarget[0], instance.pendingMoveTarget[1]);
                     instance.pendingMoveTarget = null;
                  }
               }

               return false;
            }

            // Skills without a single target flush pending steps first and are aimed at the
            // caster.
            this.flushMoveQueue();
            this.skillTargetId = this.id;
            this.skillTargetType = 2;
         }

         byte castDirection = this.direction;
         // With no target chosen yet, the current fighter becomes the target, and single-target
         // skills also turn the caster towards it.
         if (this.skillTargetId == 0 && GameState.getInstance().targetFighter != null) {
            this.skillTargetId = GameState.getInstance().targetFighter.id;
            this.skillTargetType = GameState.getInstance().targetFighter.unitType;
            if (skill.targetMode == 1) {
               castDirection = GameScreen.getInstance().calcDirection(this.tileX, this.tileY, this.size, GameState.getInstance().targetFighter.tileX, GameState.getInstance().targetFighter.tileY, GameState.getInstance().targetFighter.size);
            }
         }

         this.pendingSkillIndex = skillIndex;
         this.queueAction((byte)4, castDirection);
         return true;
      }

      GameScreen.getInstance().showMessage("Đúc");
      return false;
   }

   /**
    * Clears every piece of cast state, including the skill target, before the Avatar part resets
    * its own.
    */
   public void resetAttack() {
      this.activeSkillIndex = -1;
      this.pendingSkillIndex = -1;
      this.skillTargetId = 0;
      this.skillTargetType = 0;
      this.castDelay = 0;
      this.castSendLead = 0;
      this.currentSkill = null;
      this.castFrame = 0;
      this.castEffect = 0;
      this.resetEffects(true);
      this.channeling = false;
      this.charging = false;
      this.currentSkill = null;
      super.resetAttack();
   }

   /**
    * Counts as in range when no fighter is targeted.
    */
   private boolean isInRange(byte range) {
      if (GameState.getInstance().targetFighter != null) {
         if (this.isWithinRange(GameState.getInstance().targetFighter.tileX, GameState.getInstance().targetFighter.tileY, range, GameState.getInstance().targetFighter.size)) {
            return true;
         }

         return false;
      }

      return true;
   }

   /**
    * Makes a player or monster the only current target. It is ignored while the player's shop is
    * open, when targeting is off, or for players while PvP is disabled. Clearing attack flags
    * stops the automatic attacks on the previous target.
    */
   public void selectFighter(Actor fighter) {
      if (!this.shopOpen && fighter != null && GameScreen.getInstance().targetingEnabled) {
         if (!GameOptions.pvpEnabled && fighter.unitType == 2) {
            return;
         }

         this.attackRetry = false;
         this.attackPending = false;
         GameScreen.getInstance().targetBadge = GameScreen.getInstance().getLevelBadge(fighter.level);
         GameState.getInstance().targetId = fighter.id;
         GameState.getInstance().targetFighter = fighter;
         GameState.getInstance().targetNpc = null;
         GameState.getInstance().targetItem = null;
         GameState.getInstance().targetObject = null;
         GameState.getInstance().targetType = fighter.unitType;
         GameScreen.getInstance().refreshTargets();
      }

   }

   public void selectItem(GroundItem item) {
      if (!this.shopOpen && item != null) {
         GameState.getInstance().targetId = item.id;
         GameState.getInstance().targetItem = item;
         GameState.getInstance().targetFighter = null;
         GameState.getInstance().targetNpc = null;
         GameState.getInstance().targetObject = null;
         GameState.getInstance().targetType = 4;
         GameScreen.getInstance().refreshTargets();
      }

   }

   public void selectObject(MapObject mapObject) {
      if (!this.shopOpen && mapObject != null) {
         GameState.getInstance().targetId = mapObject.id;
         GameState.getInstance().targetObject = mapObject;
         GameState.getInstance().targetItem = null;
         GameState.getInstance().targetFighter = null;
         GameState.getInstance().targetNpc = null;
         GameState.getInstance().targetType = 5;
         GameScreen.getInstance().refreshTargets();
      }

   }

   public void selectNpc(Npc npc) {
      if (!this.shopOpen && npc != null) {
         GameState.getInstance().targetId = npc.id;
         GameState.getInstance().targetNpc = npc;
         GameState.getInstance().targetItem = null;
         GameState.getInstance().targetFighter = null;
         GameState.getInstance().targetObject = null;
         GameState.getInstance().targetType = 1;
         GameScreen.getInstance().refreshTargets();
      }

   }

   /**
    * Clears all target fields and pick counters; panels 5 and 8 are closed first when chat content
    * is shown and the panel mode fits the current target (-1 for players, -2 for items).
    */
   public void resetState() {
      if (ChatPanel.getInstance().content != null) {
         if (GameState.getInstance().targetType == 2 && PanelState.getInstance().mode == -1) {
            Navigator.getInstance().closePanel(5);
            Navigator.getInstance().closePanel(8);
         } else if (GameState.getInstance().targetType == 4 && PanelState.getInstance().mode == -2) {
            Navigator.getInstance().closePanel(5);
            Navigator.getInstance().closePanel(8);
         }
      }

      GameState.getInstance().targetId = -1;
      GameState.getInstance().targetType = 0;
      GameState.getInstance().targetItem = null;
      GameState.getInstance().targetNpc = null;
      GameState.getInstance().targetFighter = null;
      GameState.getInstance().targetObject = null;
      GameScreen.getInstance().targetBadge = null;
      this.attackPending = false;
      this.attackRetry = false;
      this.pickCounter = 0;
      this.pickTimer = 0;
      this.pickRound = 0;
      this.playerPickCount = 0;
      this.monsterPickCount = 0;
      this.objectPickCount = 0;
      GameScreen.getInstance();
      GameScreen.selectedMenu = -1;
      GameScreen.getInstance().refreshTargets();
   }

   // tries players, npcs, monsters, items and map objects in turn at the given position
   public boolean pickTarget(byte x, byte y, boolean byPixel, boolean exactTile, byte filter) {
      this.pendingMoveTarget = null;
      this.pendingMoveMode = 0;
      if (this.pickPlayer(x, y, byPixel, exactTile, this.playerPickCount, filter)) {
         ++this.playerPickCount;
         return true;
      }

      if (this.pickNpc(y, x, byPixel, exactTile, filter)) {
         return true;
      }

      if (this.pickMonster(x, y, byPixel, exactTile, this.monsterPickCount, filter)) {
         ++this.monsterPickCount;
         return true;
      }

      if (this.pickItem(x, y, byPixel, exactTile, this.objectPickCount, filter)) {
         ++this.objectPickCount;
         return true;
      }

      if (this.pickObject(x, y, byPixel, exactTile, this.objectPickCount, filter)) {
         ++this.objectPickCount;
         return true;
      }

      return false;
   }

   /**
    * filter 0 accepts anyone, 1 only friendly and 2 only unfriendly players; the player itself and
    * players with lifeState 2 are skipped. Hitting the current target acts only for pixel picks;
    * other picks move on, so they reach a different player.
    */
   private boolean pickPlayer(int x, int y, boolean byPixel, boolean exactTile, byte pickIndex, byte filter) {
      if (!GameOptions.pvpEnabled) {
         return false;
      }

      if (GameState.getInstance().players != null && !GameState.getInstance().players.isEmpty() && GameState.getInstance().players != null) {
         Enumeration elements = GameState.getInstance().players.elements();

         while(elements.hasMoreElements()) {
            Avatar player = (Avatar)elements.nextElement();
            int playerId = player.id;
            if (playerId != this.id && player.lifeState != 2 && this.hitTest(x, y, player.tileX, player.tileY, player.size, player.width, player.height, byPixel, exactTile) && (filter == 0 || filter == 1 && player.friendly || filter == 2 && !player.friendly)) {
               if (GameState.getInstance().targetType == 2 && playerId == GameState.getInstance().targetId) {
                  if (byPixel && GameState.getInstance().targetType == 2 && playerId == GameState.getInstance().targetId) {
                     this.targetPicked = true;
                     instance.updateTargetState();
                     return true;
                  }
                  continue;
               }

               this.selectFighter(player);
               this.targetPicked = true;
               return true;
            }
         }
      }

      return false;
   }

   /**
    * Takes y before x, matching the call in pickTarget. filter 3 accepts NPCs only. Unlike the
    * other pick methods, hitting the current target with a non-pixel pick ends the search with
    * false.
    */
   private boolean pickNpc(int y, int x, boolean byPixel, boolean exactTile, byte filter) {
      if (GameState.getInstance().npcs != null && !GameState.getInstance().npcs.isEmpty()) {
         Enumeration elements = GameState.getInstance().npcs.elements();

         while(elements.hasMoreElements()) {
            Npc npc = (Npc)elements.nextElement();
            int npcId = npc.id;
            if (this.hitTest(x, y, npc.tileX, npc.tileY, npc.size, npc.width, npc.height, byPixel, exactTile) && (filter == 0 || filter == 2 && !npc.friendly || filter == 3)) {
               if (GameState.getInstance().targetType == 1 && npcId == GameState.getInstance().targetId) {
                  if (byPixel && GameState.getInstance().targetType == 1 && npcId == GameState.getInstance().targetId) {
                     this.targetPicked = true;
                     if (this.isTargetInRange(npc, (byte)4)) {
                        instance.updateTargetState();
                        return true;
                     }

                     this.pendingMoveTarget = new byte[]{GameState.getInstance().targetNpc.tileX, GameState.getInstance().targetNpc.tileY};
                     instance.pendingMoveMode = 4;
                     return true;
                  }

                  return false;
               }

               this.selectNpc(npc);
               this.targetPicked = true;
               return true;
            }
         }
      }

      return false;
   }

   /**
    * Only pickable items count, and filter 2 (unfriendly only) excludes items completely.
    */
   private boolean pickItem(int x, int y, boolean byPixel, boolean exactTile, byte pickIndex, byte filter) {
      if (GameState.getInstance().items != null && !GameState.getInstance().items.isEmpty()) {
         Enumeration elements = GameState.getInstance().items.elements();

         while(elements.hasMoreElements()) {
            GroundItem item = (GroundItem)elements.nextElement();
            int itemId = item.id;
            if (this.hitTest(x, y, item.tileX, item.tileY, item.size, item.width, item.height, byPixel, exactTile) && item.pickable && filter != 2) {
               if (GameState.getInstance().targetType == 4 && itemId == GameState.getInstance().targetId) {
                  if (byPixel && GameState.getInstance().targetType == 4 && itemId == GameState.getInstance().targetId) {
                     this.targetPicked = true;
                     if (this.isTargetInRange(item, (byte)4)) {
                        instance.updateTargetState();
                        return true;
                     }

                     this.pendingMoveTarget = new byte[]{GameState.getInstance().targetItem.tileX, GameState.getInstance().targetItem.tileY};
                     instance.pendingMoveMode = 4;
                     return true;
                  }
                  continue;
               }

               this.selectItem(item);
               this.targetPicked = true;
               return true;
            }
         }
      }

      return false;
   }

   /**
    * Only interactive map objects count, and filter 2 excludes them as it does items.
    */
   private boolean pickObject(int x, int y, boolean byPixel, boolean exactTile, byte pickIndex, byte filter) {
      if (GameState.getInstance().objects != null && !GameState.getInstance().objects.isEmpty()) {
         Enumeration elements = GameState.getInstance().objects.elements();

         while(elements.hasMoreElements()) {
            MapObject mapObject = (MapObject)elements.nextElement();
            int objectId = mapObject.id;
            if (this.hitTest(x, y, mapObject.tileX, mapObject.tileY, mapObject.size, mapObject.width, mapObject.height, byPixel, exactTile) && mapObject.interactive && filter != 2) {
               if (GameState.getInstance().targetType == 5 && objectId == GameState.getInstance().targetId) {
                  if (byPixel && GameState.getInstance().targetType == 5 && objectId == GameState.getInstance().targetId) {
                     this.targetPicked = true;
                     if (this.isTargetInRange(mapObject, (byte)4)) {
                        instance.updateTargetState();
                        return true;
                     }

                     this.pendingMoveTarget = new byte[]{GameState.getInstance().targetObject.tileX, GameState.getInstance().targetObject.tileY};
                     instance.pendingMoveMode = 4;
                     return true;
                  }
                  continue;
               }

               this.selectObject(mapObject);
               this.targetPicked = true;
               return true;
            }
         }
      }

      return false;
   }

   /**
    * The tested point and the monster's row are both shifted down 4 tiles before hitTest. Dead
    * monsters (lifeState 2 or state 5) are skipped. A pixel pick on the current target attacks
    * right away, or schedules a walk at attack range when tryAttack fails.
    */
   private boolean pickMonster(int x, int y, boolean byPixel, boolean exactTile, byte pickIndex, byte filter) {
      if (GameState.getInstance().monsters != null && !GameState.getInstance().monsters.isEmpty()) {
         Enumeration elements = GameState.getInstance().monsters.elements();

         while(elements.hasMoreElements()) {
            Monster monster = (Monster)elements.nextElement();
            int monsterId = monster.id;
            if (monster.lifeState != 2 && monster.state != 5 && this.hitTest(x, y + 4, monster.tileX, (byte)(monster.tileY + 4), monster.size, monster.width, monster.height, byPixel, exactTile) && (filter == 0 || filter == 2 && !monster.friendly || filter == 1 && monster.friendly)) {
               if (GameState.getInstance().targetType == 3 && monsterId == GameState.getInstance().targetId) {
                  if (byPixel && GameState.getInstance().targetType == 3 && monsterId == GameState.getInstance().targetId) {
                     this.targetPicked = true;
                     instance.updateTargetState();
                     if (!this.tryAttack()) {
                        this.pendingMoveTarget = new byte[]{GameState.getInstance().targetFighter.tileX, GameState.getInstance().targetFighter.tileY};
                        instance.pendingMoveMode = this.skillTargetRange;
                        return true;
                     }
                  }
                  continue;
               }

               this.selectFighter(monster);
               this.targetPicked = true;
               return true;
            }
         }
      }

      return false;
   }

   // byPixel tests against the sprite bounds, exactTile against the tile, otherwise against the unit's footprint
   private boolean hitTest(int x, int y, byte posX, byte posY, byte size, short width, short height, boolean byPixel, boolean exactTile) {
      if (byPixel) {
         if (x * 16 >= posX * 16 - width / 2 && x * 16 <= posX * 16 + width / 2 && y <= posY && y * 16 >= posY * 16 - height) {
            return true;
         }
      } else if (exactTile) {
         if (x == posX && y == posY) {
            return true;
         }
      } else if (x >= posX - sizeToTiles(size) / 2 - 1 && x <= posX + sizeToTiles(size) / 2 + 1 && y >= posY - sizeToTiles(size) / 2 - 1 && y <= posY + sizeToTiles(size) / 2 + 1) {
         return true;
      }

      return false;
   }

   // checks whether a straight walkable line leads to any tile covered by the target
   private boolean moveAlongPath(byte destX, byte destY, byte destSize) {
      for(byte offset = 0; offset < destSize; ++offset) {
         boolean clear = true;
         byte stepX = this.tileX;
         byte stepY = this.tileY;
         byte goalX = (byte)(destX + offset);
         byte goalY = destY;
         byte halfX = (byte)((goalX - stepX) / 2);
         byte restX = (byte)((goalX - stepX) % 2);
         byte halfY = (byte)((goalY - stepY) / 2);
         byte restY = (byte)((goalY - stepY) % 2);
         // The longer axis sets the step count, so the shorter one reaches its midpoint earlier
         // and later steps along it are 0.
         byte halfSteps = (byte)Math.abs(Math.abs(halfX) >= Math.abs(halfY) ? (int)halfX : (int)halfY);
         byte midX = (byte)(halfX + stepX);
         byte midY = (byte)(halfY + stepY);
         byte stepCount = halfSteps;
         this.pathSteps = new byte[stepCount];

         for(byte step = 0; step < halfSteps; ++step) {
            int dx = 0;
            int dy = 0;
            if (stepX > midX) {
               dx = -1;
            } else if (stepX < midX) {
               dx = 1;
            }

            if (stepY > midY) {
               dy = -1;
            } else if (stepY < midY) {
               dy = 1;
            }

            if (!this.canStep(stepX, stepY, (byte)dx, (byte)dy)) {
               clear = false;
               break;
            }

            stepX += dx;
            stepY += dy;
            // Steps are stored from the end of the array backwards, so the replay below takes them
            // in reverse order.
            this.recordStep((byte)(halfSteps - step - 1), (byte)dx, (byte)dy);
         }

         if (clear) {
            // A leftover step that cannot be taken rules out this tile of the target, and the next
            // one is tried.
            if (restX != 0 || restY != 0) {
               if (!this.canStep(stepX, stepY, restX, restY)) {
                  continue;
               }

               stepX += restX;
               stepY += restY;
            }

            for(byte step = 0; step < stepCount; ++step) {
               int dx = 0;
               int dy = 0;
               if (this.pathSteps[step] == 0) {
                  dy = -1;
               } else if (this.pathSteps[step] == 1) {
                  dx = 1;
                  dy = -1;
               } else if (this.pathSteps[step] == 2) {
                  dx = 1;
               } else if (this.pathSteps[step] == 3) {
                  dx = 1;
                  dy = 1;
               } else if (this.pathSteps[step] == 4) {
                  dy = 1;
               } else if (this.pathSteps[step] == 5) {
                  dx = -1;
                  dy = 1;
               } else if (this.pathSteps[step] == 6) {
                  dx = -1;
               } else if (this.pathSteps[step] == 7) {
                  dx = -1;
                  dy = -1;
               }

               // Once a replayed step is blocked, clear stays false and the remaining steps no
               // longer move the position.
               if (!this.canStep(stepX, stepY, (byte)dx, (byte)dy)) {
                  clear = false;
               }

               if (clear) {
                  stepX += dx;
                  stepY += dy;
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
    * Direction codes run clockwise from up: 0 up, 1 up-right, 2 right, 3 down-right, 4 down, 5
    * down-left, 6 left, 7 up-left.
    */
   private void recordStep(byte index, byte dx, byte dy) {
      if (dx == 0) {
         if (dy == 1) {
            this.pathSteps[index] = 4;
         } else if (dy == -1) {
            this.pathSteps[index] = 0;
         }
      } else if (dx == 1) {
         if (dy == 1) {
            this.pathSteps[index] = 3;
         } else if (dy == -1) {
            this.pathSteps[index] = 1;
         } else if (dy == 0) {
            this.pathSteps[index] = 2;
         }
      } else if (dx == -1) {
         if (dy == 1) {
            this.pathSteps[index] = 5;
         } else if (dy == -1) {
            this.pathSteps[index] = 7;
         } else if (dy == 0) {
            this.pathSteps[index] = 6;
         }
      }

   }

   /**
    * A straight step needs its destination tile passable. A diagonal step needs at least one of
    * the two side tiles passable and the corner tile as well, so it cannot pass between two
    * blocked sides.
    */
   private boolean canStep(byte fromX, byte fromY, byte dx, byte dy) {
      boolean horizontalOpen = true;
      boolean verticalOpen = true;
      if (dx != 0) {
         if (!GameMap.getInstance().isPassable(fromX + dx, fromY)) {
            horizontalOpen = false;
         }
      } else {
         horizontalOpen = false;
      }

      if (dy != 0) {
         if (!GameMap.getInstance().isPassable(fromX, fromY + dy)) {
            verticalOpen = false;
         }
      } else {
         verticalOpen = false;
      }

      if (!horizontalOpen && !verticalOpen) {
         return false;
      }

      if (dx != 0 && dy != 0 && !GameMap.getInstance().isPassable(fromX + dx, fromY + dy)) {
         return false;
      }

      return true;
   }

   /**
    * Converts the target's size to tiles before the distance test.
    */
   public boolean isTargetInRange(Actor target, byte range) {
      return this.isWithinRange(target.tileX, target.tileY, range, Actor.sizeToTiles(target.size));
   }

   /**
    * Range 0 accepts any distance; otherwise this is a squared distance test, e.g. range 4 and
    * size 2 allow 25, so an offset of (3,4) is inside and (4,4) at 32 is not.
    */
   public boolean isWithinRange(byte x, byte y, byte range, byte size) {
      if (range == 0) {
         return true;
      }

      byte fromX = this.tileX;
      byte fromY = this.tileY;
      if (MathUtil.pow(fromX - x, 2) + MathUtil.pow(fromY - y, 2) <= MathUtil.pow(range + size / 2, 2)) {
         return true;
      }

      return false;
   }

   /**
    * Returns 0 when a hostile player or monster is within attack range and in line of sight, 1
    * when it is too far, 2 when the line is blocked, and 5 for a missing or non-hostile target.
    */
   private byte checkSkillStatus() {
      byte status = 0;
      if (GameState.getInstance().targetId > 0 && (GameState.getInstance().targetType == 2 || GameState.getInstance().targetType == 3)) {
         if (!GameState.getInstance().targetFighter.hostile) {
            return 5;
         }

         if (!this.isWithinRange(GameState.getInstance().targetFighter.tileX, GameState.getInstance().targetFighter.tileY, this.skillTargetRange, GameState.getInstance().targetFighter.size)) {
            return 1;
         }

         if (!this.moveAlongPath(GameState.getInstance().targetFighter.tileX, GameState.getInstance().targetFighter.tileY, GameState.getInstance().targetFighter.size)) {
            return 2;
         }

         this.pathSteps = null;
         return status;
      }

      return 5;
   }

   /**
    * Starts a swing (queued action 2, facing the target) when the timer has run out and the target
    * is alive; sending the attack is left to the callers. When the target is too far, a walk is
    * scheduled at attack range; other failures show their message.
    */
   public boolean tryAttack() {
      if (GameState.getInstance().targetFighter != null && this.attackTimer <= 0 && GameState.getInstance().targetFighter.state != 5) {
         byte status = this.checkSkillStatus();
         if (status == 0) {
            CombatState.attackIssued = true;
            this.comboWindow = 500;
            this.queueAction((byte)2, GameScreen.getInstance().calcDirection(this.tileX, this.tileY, this.size, GameState.getInstance().targetFighter.tileX, GameState.getInstance().targetFighter.tileY, GameState.getInstance().targetFighter.size));
            this.attackTimer = this.attackDuration;
            return true;
         }

         if (status == 1) {
            ClientFlags.pendingMove = true;
            instance.pendingMoveTarget = new byte[]{GameState.getInstance().targetFighter.tileX, GameState.getInstance().targetFighter.tileY};
            instance.pendingMoveMode = this.skillTargetRange;
            return false;
         }

         if (status == 2) {
            GameScreen.getInstance().showMessage("Ngoài tầm nhìn");
            return false;
         }

         if (status == 3) {
            GameScreen.getInstance().showMessage("Không thể đánh");
            return false;
         }

         if (status == 4) {
            GameScreen.getInstance().showMessage("Phải sở hữu vũ khí để tấn công bình thường");
            return false;
         }

         if (status == 5) {
            GameScreen.getInstance().showMessage("Lỗi mục tiêu");
            return false;
         }
      }

      return false;
   }

   // icons blink during their last 5 seconds; the cooldown mask covers the elapsed part
   public void drawBuffs(Graphics graphics, short x, short y) {
      if (this.buffs != null) {
         int iconX = x;
         graphics.setColor(10309913);

         for(int index = 0; index < this.buffIcons.length; ++index) {
            if ((this.buffs[index][1] > 5000 || this.buffs[index][1] / 300 % 3 < 2) && this.buffs[index][3] != 0) {
               short iconId = (short)this.buffs[index][2];
               Image image = GameScreen.getInstance().getStatusIcon(iconId);
               if (image != null) {
                  Renderer.drawImage(image, iconX, y, 20);
               }

               if (this.buffs[index][1] != 0) {
                  int covered = this.buffs[index][1] * 8 / this.buffs[index][3];
                  graphics.drawRGB(GameState.getInstance().cooldownMask, 0, 8, iconX, y, 8, 8 - covered, true);
               }

               graphics.drawRect(iconX - 1, y - 1, 9, 9);
            }

            // Slots advance 9 px even for hidden entries, so icons keep their places; debuffs are
            // drawn one row of 9 px lower.
            iconX += 9;
         }
      }

      if (this.debuffs != null) {
         short rowY = (short)(y + 9);
         int iconX = x;
         graphics.setColor(10309913);

         for(int index = 0; index < this.debuffIcons.length; ++index) {
            if ((this.debuffs[index][1] > 5000 || this.debuffs[index][1] / 300 % 3 < 2) && this.debuffs[index][3] != 0) {
               short iconId = (short)this.debuffs[index][2];
               Renderer.drawImage(GameScreen.getInstance().getStatusIcon(iconId), iconX, rowY, 20);
               if (this.debuffs[index][1] != 0) {
                  int covered = this.debuffs[index][1] * 8 / this.debuffs[index][3];
                  graphics.drawRGB(GameState.getInstance().cooldownMask, 0, 8, iconX, rowY, 8, 8 - covered, true);
               }

               graphics.drawRect(iconX - 1, rowY - 1, 9, 9);
            }

            iconX += 9;
         }
      }

   }

   public void drawBody(Graphics graphics) {
      // Converts world pixels to screen pixels by subtracting the camera position.
      this.drawBodyAt(graphics, this.pixelX + this.offsetX - GameState.getInstance().cameraX, this.pixelY + this.offsetY - GameState.getInstance().cameraY);
   }

   public void drawEffects(Graphics graphics) {
      this.drawEffectsAt(graphics, this.pixelX + this.offsetX - GameState.getInstance().cameraX + 14, this.pixelY + this.offsetY - GameState.getInstance().cameraY - 10);
   }

   public void drawBubble(Graphics graphics) {
      this.drawBubbleAt(graphics, this.pixelX + this.offsetX - GameState.getInstance().cameraX + 14, this.pixelY + this.offsetY - GameState.getInstance().cameraY - 10);
   }

   /**
    * Moves the player straight to a tile and recomputes the pixel position. A non-zero tile
    * direction turns the player, an idle state is entered again, and the pet is snapped to the
    * same tile.
    */
   public void placeAt(byte tileX, byte tileY) {
      this.tileX = tileX;
      this.tileY = tileY;
      this.pixelX = this.computePixelX();
      this.pixelY = this.computePixelY();
      byte tileDirection = GameMap.getInstance().getTileDirection(this.tileX, this.tileY);
      if (tileDirection != 0) {
         this.direction = tileDirection;
      }

      if (this.state == 0) {
         this.enterIdle(this.direction);
      }

      if (this.pet != null) {
         this.pet.snapTo(this.tileX, this.tileY);
      }

   }

   /**
    * Mounted players get their labels lifted by 33 px instead of 8. Mode 4 shows an HP bar, and
    * hiddenNameMode shows no title. With a shop open, even modes show the shop name and odd modes
    * the character name.
    */
   public void drawNameplate(Graphics graphics, byte mode) {
      if (this.nameMode != mode) {
         this.setNameMode(mode);
      }

      int lift = 8;
      if (this.isMounted()) {
         lift = 33;
      }

      if (!this.shopOpen) {
         if (this.guildName != null && !this.guildName.equals("")) {
            TextRenderer.drawOutlined(graphics, new StringBuffer().append("<").append(this.guildName).append(">").toString(), this.pixelX + this.offsetX - GameState.getInstance().cameraX, this.pixelY + this.offsetY - GameState.getInstance().cameraY - lift - ClientFlags.nameOffsetY, Palette.guildNameColors[0], Palette.guildNameColors[1], 33);
         }

         if (mode == 4) {
            GameScreen.getInstance().drawHpBar(graphics, this.pixelX + this.offsetX - GameState.getInstance().cameraX, this.pixelY + this.offsetY - GameState.getInstance().cameraY - lift, this.hp, this.maxHp, 516456, 429586);
         } else if (mode != GameOptions.hiddenNameMode) {
            TextRenderer.drawOutlined(graphics, new StringBuffer().append(this.titlePrefix).append(this.titleText).toString(), this.pixelX + this.offsetX - GameState.getInstance().cameraX, this.pixelY + this.offsetY - GameState.getInstance().cameraY - lift, 15326509, 7290894, 33);
         }
      } else if (mode % 2 == 0) {
         super.drawLabel(graphics, this.shopName, 15326509);
      } else {
         super.drawLabel(graphics, this.name, 16777215);
      }

   }

   public void handleDeath(String text) {
      // The target is cleared before the Avatar death handling runs.
      this.resetState();
      super.handleDeath(text);
      GameScreen.getInstance().refreshTargets();
   }

   public void setStatusIcon(byte icon) {
      // E.g. icon 9 is stored as extendedStatusIcon and icon 3 as statusIcon.
      if (icon > 7) {
         this.extendedStatusIcon = icon;
      } else {
         this.statusIcon = icon;
      }

   }

   public static void cinitclone() {}

   /**
    * Drops the static player and counter so that a new session starts without the old instance.
    */
   public static void clears() {
      instance = null;
      sessionTick = 0;
   }

   static {
      // Runs once when the class is first loaded.
      Static.regClass(27);
      cinitclone();
   }
}
