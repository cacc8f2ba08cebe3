/*
 * Collects on-screen actors into two target lists sorted by priority and distance, picks one
 * entry, and hands the matching cached object to BattlePlayer. It also holds a five-byte command
 * for later. addCandidate filters each actor by id and kind and scores it with computePriority and
 * distanceSquared. It checks the actor against the range box from computeBounds and inserts it in
 * order into fighterList, attackList or both, depending on the flags. selectTarget reads a list
 * back and calls the right selector on BattlePlayer.instance. queueCommand fills pendingArgs and
 * executePending later consumes and clears it. cinitclone must run before candidates are added,
 * since clears leaves both lists null.
 */
package game;

import java.util.Hashtable;
import java.util.Vector;

public class SceneManager implements PanelLayout, GameScreen {
   public final String questionMark = "？";
   public final String chatHistoryLabel = "聊天记录";
   private final String cannotMoveText = "无法移动";
   private static SceneManager instance;
   private static long frameCounter2 = 0L;
   public static SceneBattle effectPlayer = null;
   /**
    * When true, addCandidate and clearLists use fighterList, which is range-checked with the small
    * box ahead of the player.
    */
   private boolean nearbyEnabled = false;
   /**
    * Any of this flag, meleeEnabled or pendingClose being true enables attackList, which is
    * range-checked against the whole view.
    */
   private boolean prevSelect = false;
   private boolean meleeEnabled = false;
   private boolean pendingClose = false;
   public static boolean commandPending = false;
   public static boolean debugFlagB = false;
   /**
    * Layout is {type, param1, param2, param3, param4}, written by queueCommand and read once by
    * executePending.
    */
   public static byte[] pendingArgs;
   public int centerX3;
   private int lastIndex;
   private static Vector fighterList;
   private static Vector attackList;
   public static int currentTarget;

   /**
    * The shop popup is shown only when ruleTable is loaded, using its entry under key 0; otherwise
    * a toast is shown. In both cases the command is stored afterwards.
    */
   public void queueCommand(byte type, byte param1, byte param2, byte param3, byte param4) {
      if(GameState.getInstance().ruleTable != null) {
         getInstance().useItem((byte)-11, GameConfig2.shopLabels[0]);
         BattleUi.getInstance().showItems((Hashtable)GameState.getInstance().ruleTable.get(new Integer(0)), GameState.getInstance().popup.getCurrentId());
         BattleUi.getInstance().notify(1, 100, 2);
      } else {
         GameScreen2.getInstance().addToastMessage("无商品出售");
      }

      // A new array is built on every call, so any earlier command that was never executed is
      // overwritten.
      pendingArgs = new byte[5];
      pendingArgs[0] = type;
      pendingArgs[1] = param1;
      pendingArgs[2] = param2;
      pendingArgs[3] = param3;
      pendingArgs[4] = param4;
      commandPending = true;
   }

   /**
    * Type 4 navigates to 3 then 4, resets the battle action and drops itemList. Type 7 navigates
    * to 3 and opens the dialog for param1. Type 2 only navigates to 3. Any other type does nothing
    * except the clearing below.
    */
   public void executePending() {
      if(pendingArgs != null) {
         byte type = pendingArgs[0];
         byte param1 = pendingArgs[1];
         byte param2 = pendingArgs[2];
         byte param3 = pendingArgs[3];
         byte param4 = pendingArgs[4];
         if(type == 4) {
            Navigator.getInstance().goTo(3);
            Navigator.getInstance().goTo((byte)4);
            BattleNotifier.getInstance().setAction((byte)0);
            GameState.getInstance().itemList = null;
         } else if(type == 7) {
            Navigator.getInstance().goTo(3);
            getInstance().handleDialog(param1);
         } else if(type == 2) {
            Navigator.getInstance().goTo(3);
         }
      }

      // Clearing happens even when pendingArgs was already null, so commandPending can never stay
      // true without arguments.
      pendingArgs = null;
      commandPending = false;
   }

   /**
    * Uses the same flag tests as addCandidate, so only the lists that are currently filled get
    * emptied.
    */
   private void clearLists() {
      if(this.nearbyEnabled) {
         this.clearVector(fighterList);
      }

      if(this.prevSelect || this.meleeEnabled || this.pendingClose) {
         this.clearVector(attackList);
      }

   }

   /**
    * Null is tolerated because clears() sets both lists to null.
    */
   private void clearVector(Vector list) {
      if(list != null) {
         list.removeAllElements();
      }

   }

   /**
    * An actor can land in both lists, and each list gets its own TargetEntry because
    * insertCandidate builds a new one every time.
    */
   private void addCandidate(Actor actor) {
      if(this.nearbyEnabled) {
         this.insertCandidate(fighterList, actor, true);
      }

      if(this.prevSelect || this.meleeEnabled || this.pendingClose) {
         this.insertCandidate(attackList, actor, false);
      }

   }

   /**
    * Skips the player itself and any kind outside 1 to 5, so computePriority only ever sees kinds
    * it maps.
    */
   private void insertCandidate(Vector list, Actor actor, boolean nearby) {
      byte kind = actor.kind;
      if(actor.id != BattlePlayer.instance.id && (kind == 1 || kind == 3 || kind == 2 || kind == 4 || kind == 5)) {
         TargetEntry entry = new TargetEntry(this);
         entry.distance = this.distanceSquared(actor);
         entry.id = actor.id;
         entry.kind = actor.kind;
         entry.name = actor.name;
         entry.x = actor.x;
         entry.y = actor.y;
         entry.visible = false;
         entry.flipped = actor.flipped;
         entry.radius = actor.radius;
         byte priority = this.computePriority(entry);
         entry.priority = priority;
         if(actor.id == 3487) {
            ;
         }

         if(actor.id == 1449) {
            ;
         }

         // Sorted insertion puts higher priority first, and among equal priorities the smaller
         // distance first. Example: list [p3 d10, p2 d5] plus a new p2 d3 entry. At i=0, 2>3
         // fails; at i=1 the priorities tie and 3<5, so it is inserted at index 1. A p0 entry
         // would reach i==size-1 and be appended.
         if(this.isValidCandidate(entry, nearby)) {
            int size = list.size();
            if(size != 0) {
               // keep the list ordered by priority, then by distance
               for(int i = 0; i < size; ++i) {
                  TargetEntry other = (TargetEntry)list.elementAt(i);
                  if(priority > other.priority || priority == other.priority && entry.distance < other.distance) {
                     list.insertElementAt(entry, i);
                     return;
                  }

                  if(i == size - 1) {
                     list.addElement(entry);
                     return;
                  }
               }

               return;
            }

            list.addElement(entry);
         }
      }
   }

   /**
    * Returns the chosen index, or -1. With cycle false it takes, from startIndex on with priority
    * >= minPriority, the entry with the smallest squared distance under 49. Ties keep the earlier
    * entry. With cycle true it takes the first such entry, also requiring priority <= maxPriority
    * when maxPriority is not -1.
    */
   public int selectTarget(Vector list, int startIndex, int minPriority, int maxPriority, boolean cycle) {
      int index = -1;
      int size = list.size();
      int result;
      if(size != 0) {
         int found = -1;
         int bestPriority = -1;
         int bestDistance = -1;
         int nearest = 49;
         // Wrapping an out-of-range start lets callers pass the last index plus one to cycle back
         // to the front.
         if(startIndex >= size) {
            startIndex = 0;
         }

         // The pre-scan makes cycling wrap: if nothing from startIndex onward fits the priority
         // window, the main loop restarts from 0.
         if(cycle) {
            boolean anyMatch = false;

            for(int i = 0; i < size; ++i) {
               TargetEntry entry = (TargetEntry)list.elementAt(i);
               // An entry matches when it is at or after startIndex with priority >= minPriority
               // and, when maxPriority > -1, priority <= maxPriority.
               if(i >= startIndex && entry.priority >= minPriority && (maxPriority == -1 || entry.priority <= maxPriority)) {
                  anyMatch = true;
               }
            }

            // fall back to the first entry when nothing qualifies
            if(!anyMatch) {
               startIndex = 0;
            }
         }

         for(int i = 0; i < size; ++i) {
            TargetEntry entry = (TargetEntry)list.elementAt(i);
            if(i >= startIndex && entry.priority >= minPriority) {
               byte priority = entry.priority;
               int distance = entry.distance;
               if(cycle) {
                  if(priority >= minPriority && maxPriority == -1 || maxPriority > -1 && priority <= maxPriority) {
                     found = i;
                     byte chosenPriority = priority;
                     int chosenDistance = distance;
                     break;
                  }
               } else if(distance < nearest) {
                  found = i;
                  nearest = distance;
               }
            }
         }

         result = found;
         // The entry's kind picks both the GameState table to look up by id and the BattlePlayer
         // selector. Kind 2 uses paletteCache, 3 stringTable, 1 spriteCache, 4 imageCache and 5
         // soundCache. If that table is null, the index is still returned but nothing is selected.
         if(result != -1) {
            TargetEntry entry = (TargetEntry)list.elementAt(found);
            if(entry != null) {
               byte kind = entry.kind;
               int id = entry.id;
               Object target = null;
               if(kind == 2 && GameState.getInstance().paletteCache != null) {
                  Avatar avatar = (Avatar)GameState.getInstance().paletteCache.get(new Integer(id));
                  BattlePlayer.instance.selectPlayer((Actor)avatar);
                  return result;
               }

               if(kind == 3 && GameState.getInstance().stringTable != null) {
                  MapActor mapActor = (MapActor)GameState.getInstance().stringTable.get(new Integer(id));
                  BattlePlayer.instance.selectMapActor(mapActor);
                  return result;
               }

               if(kind == 1 && GameState.getInstance().spriteCache != null) {
                  Npc npc = (Npc)GameState.getInstance().spriteCache.get(new Integer(id));
                  BattlePlayer.instance.selectGate((Npc)npc);
                  return result;
               }

               if(kind == 4 && GameState.getInstance().imageCache != null) {
                  InventoryItem item = (InventoryItem)GameState.getInstance().imageCache.get(new Integer(id));
                  BattlePlayer.instance.selectMonster((InventoryItem)item);
                  return result;
               }

               if(kind == 5 && GameState.getInstance().soundCache != null) {
                  Mission mission = (Mission)GameState.getInstance().soundCache.get(new Integer(id));
                  BattlePlayer.instance.selectNpc((Mission)mission);
               }

               return result;
            }
         }

         return result;
      }

      // Reached only for an empty list: the player's target state is reset when lineCount >= 0,
      // and the result is -1.
      if(GameState.getInstance().lineCount >= 0) {
         BattlePlayer.instance.resetState();
      }

      result = -1;
      return result;
   }

   /**
    * Works in tile units. Example: actor at (5,7) and player at (2,3) gives 3²+4² = 25, which
    * passes the under-49 test in selectTarget.
    */
   private int distanceSquared(Actor actor) {
      return (int)(ArrayUtil.power(actor.x - BattlePlayer.instance.x, 2) + ArrayUtil.power(actor.y - BattlePlayer.instance.y, 2));
   }

   /**
    * Kind 3 gives 3, and kind 2 gives 1 when flipped or 3 otherwise. Kind 1 gives 2, and kinds 4
    * and 5 give 0. Higher values sort first in insertCandidate.
    */
   private byte computePriority(TargetEntry entry) {
      int priority = -1;
      byte kind = entry.kind;
      if(kind == 3) {
         priority = 3;
      }

      if(kind == 2) {
         priority = entry.flipped?1:3;
      }

      if(kind == 1) {
         priority = 2;
      }

      if(kind == 4 || kind == 5) {
         priority = 0;
      }

      return (byte)priority;
   }

   private boolean isValidCandidate(TargetEntry entry, boolean nearby) {
      return this.isWithinRange(entry.x, entry.y, nearby);
   }

   /**
    * The 14-tile size for the non-nearby case is replaced inside computeBounds by the full view,
    * so only the nearby size shapes the box.
    */
   public boolean isWithinRange(byte x, byte y, boolean nearby) {
      int width = 7;
      int height = 7;
      if(!nearby) {
         width = 14;
         height = 14;
      }

      int[] bounds = this.computeBounds(width, height, nearby);
      return ArrayUtil.isInRect(bounds, x, 1, y, 1, 0);
   }

   // Returns {x, y, width, height} in tiles, clipped to the visible view.
   private int[] computeBounds(int width, int height, boolean nearby) {
      int[] bounds = new int[4];
      byte playerX = BattlePlayer.instance.x;
      byte playerY = BattlePlayer.instance.y;
      if(BattlePlayer.instance.direction == 1) {
         if(nearby) {
            bounds[0] = playerX - width / 2;
            bounds[1] = playerY - height;
         } else {
            bounds[0] = playerX - width / 2;
            bounds[1] = playerY - height / 2;
         }

         bounds[2] = bounds[0] + width;
         bounds[3] = bounds[1] + height;
      } else if(BattlePlayer.instance.direction == 2) {
         if(nearby) {
            bounds[0] = playerX - width / 2;
            bounds[1] = playerY;
         } else {
            bounds[0] = playerX - width / 2;
            bounds[1] = playerY - height / 2;
         }

         bounds[2] = bounds[0] + width;
         bounds[3] = bounds[1] + height;
      } else if(BattlePlayer.instance.direction == 3) {
         if(nearby) {
            bounds[0] = playerX - height;
            bounds[1] = playerY - width / 2;
         } else {
            bounds[0] = playerX - height / 2;
            bounds[1] = playerY - width / 2;
         }

         bounds[2] = bounds[0] + height;
         bounds[3] = bounds[1] + width;
      } else if(BattlePlayer.instance.direction == 4) {
         if(nearby) {
            bounds[0] = playerX;
            bounds[1] = playerY - height / 2;
         } else {
            bounds[0] = playerX - width / 2;
            bounds[1] = playerY - height / 2;
         }

         bounds[2] = bounds[0] + height;
         bounds[3] = bounds[1] + width;
      }

      // Dividing by 16 turns the pixel view origin and size into tiles before clipping the box to
      // the visible area.
      bounds[0] = Math.max(bounds[0], GameState.getInstance().viewX / 16);
      bounds[1] = Math.max(bounds[1], GameState.getInstance().viewY / 16);
      bounds[2] = Math.min(bounds[2], (GameState.getInstance().viewX + WorldMap.getInstance().viewPxW) / 16);
      bounds[3] = Math.min(bounds[3], (GameState.getInstance().viewY + WorldMap.getInstance().viewPxH) / 16);
      if(!nearby) {
         bounds[0] = GameState.getInstance().viewX / 16;
         bounds[1] = GameState.getInstance().viewY / 16;
         bounds[2] = (GameState.getInstance().viewX + WorldMap.getInstance().viewPxW) / 16;
         bounds[3] = (GameState.getInstance().viewY + WorldMap.getInstance().viewPxH) / 16;
      }

      // Turns the far corner into width and height. This can go negative if the clipped box falls
      // entirely outside the view.
      bounds[2] -= bounds[0];
      bounds[3] -= bounds[1];
      return bounds;
   }

   /**
    * Logs only when GameConfig.hasTutorial is set. inView only changes the header label, not which
    * entries are printed.
    */
   public void dumpTargets(Vector list, boolean inView) {
      if(GameConfig.hasTutorial) {
         DebugLog.getInstance().log("..............TargetInfo....................");
         String header = new StringBuffer().append("Content:").append(inView?"View":"Manu").toString();
         DebugLog.getInstance().log(header);
         int size = list.size();

         for(int i = 0; i < size; ++i) {
            TargetEntry entry = (TargetEntry)list.elementAt(i);
            DebugLog.getInstance().log(new StringBuffer().append("Index").append(i).append("/").append(entry.name).append("/").append(entry.id).toString());
            DebugLog.getInstance().log(new StringBuffer().append("Distance: ").append(entry.distance).toString());
            DebugLog.getInstance().log(new StringBuffer().append("Priority: ").append(entry.priority).toString());
         }
      }

   }

   /**
    * Must run before addCandidate, because insertCandidate calls size() on the lists without a
    * null check. currentTarget starts at -1 here.
    */
   public static void cinitclone() {
      commandPending = false;
      debugFlagB = false;
      fighterList = new Vector(1);
      attackList = new Vector(1);
      currentTarget = -1;
   }

   /**
    * Nulls both lists and all shared state. After this, clearVector still works, but adding
    * candidates needs cinitclone again.
    */
   public static void clears() {
      instance = null;
      frameCounter2 = 0L;
      effectPlayer = null;
      commandPending = false;
      debugFlagB = false;
      pendingArgs = null;
      fighterList = null;
      attackList = null;
      currentTarget = 0;
   }
}
