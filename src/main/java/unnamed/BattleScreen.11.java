package unnamed;
import java.util.Hashtable;
import java.util.Vector;

public class BattleScreen implements LayoutConstants, GameScene {
     public final String placeholderText = "？";
     public final String deadNotice = "你已死亡，是否在最近的复活点重生？";
     public final String chatLogTitle = "聊天记录";
     private final String cannotMoveText = "无法移动";
     private static BattleScreen instance;
     private static long lastUpdateTime;
     public static TipBubble overlayEffect;
     private boolean clearedCombat = false;
     private boolean blocked = false;
     private boolean chatOpened = false;
     private boolean clearedParty = false;
     public static boolean pendingAction;
     public static boolean pendingFlag;
     public static byte[] pendingArgs;
     public int btnX;
     private int barOffsetY;
     private static Vector combatTargets;
     private static Vector otherTargets;
     public static int selectedIndex;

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

          pendingArgs = new byte[5];
          pendingArgs[0] = action;
          pendingArgs[1] = arg1;
          pendingArgs[2] = arg2;
          pendingArgs[3] = arg3;
          pendingArgs[4] = arg4;
          pendingAction = true;
     }

     /**
      * Pending state is cleared even when no arguments were stored. Actions other than 2, 4 and 7
      * do nothing.
      */
     public void executePendingAction() {
          if (pendingArgs != null) {
               byte action = pendingArgs[0];
               byte arg1 = pendingArgs[1];
               byte arg2 = pendingArgs[2];
               byte arg3 = pendingArgs[3];
               byte arg4 = pendingArgs[4];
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

          pendingArgs = null;
          pendingAction = false;
     }

     private void clearTargetLists() {
          if (this.clearedCombat) {
               this.clearVector(combatTargets);
          }

          if (this.blocked || this.chatOpened || this.clearedParty) {
               this.clearVector(otherTargets);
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
               this.insertTarget(combatTargets, actor, true);
          }

          if (this.blocked || this.chatOpened || this.clearedParty) {
               this.insertTarget(otherTargets, actor, false);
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
          pendingFlag = false;
          combatTargets = new Vector(1);
          otherTargets = new Vector(1);
          selectedIndex = -1;
     }

     /**
      * This nulls both target lists, so cinitclone must run before targets are added or cleared
      * again.
      */
     public static void clears() {
          instance = null;
          lastUpdateTime = 0L;
          overlayEffect = null;
          pendingAction = false;
          pendingFlag = false;
          pendingArgs = null;
          combatTargets = null;
          otherTargets = null;
          selectedIndex = 0;
     }
}
