/*
 * Holds one actor's mutable game data as public fields that other code reads and writes directly.
 * Its only logic is a static helper that sets moveDirection from the sign of speed.
 */
package game;

public class ActorState {
   public String displayName;
   public String mapName;
   public short tileX;
   public short tileY;
   public short speed;
   public byte direction;
   public boolean isVisible;
   public byte state;                  
   public byte targetSlot = -1;
   public short pixelX;
   public short pixelY;
   public String title;
   public byte team;
   public byte rank;
   public short attackPower;
   public byte colorIndex;
   public long lastActionTime = 0L;
   public int hp;
   public int maxHp;
   public int mp;
   public byte actionType;
   public short width;
   public short height;
   public byte attackRange;
   public short cooldownTicks = 0;
   public short delayTicks = 0;
   public boolean isDead = false;
   public short[] frameSequence;
   public byte animFrame;
   public byte stance;
   public byte vipLevel;
   public short spawnDelay;
   public byte loyalty = 0;
   public byte visibilityLevel = 0;
   public String guildName;
   public int experience;
   public byte facing;

   /**
    * Does nothing for a null actor. Otherwise a positive speed gives moveDirection -1, and a zero
    * or negative speed gives 1: speed 3 gives -1, speed 0 gives 1.
    */
   public static void updateMoveDirection(ActorState actor) {
      if (actor != null) {
         if (actor.speed > 0) {
            actor.moveDirection = -1;
         } else {
            actor.moveDirection = 1;
         }
      }
   }

   public byte moveDirection = 1;
   public byte moveStep = 1;

   public ActorState() {
   }

   /**
    * Sets only position and visibility level; every other field keeps its declared default, such
    * as moveDirection 1 and targetSlot -1.
    */
   public ActorState(short tileX, short tileY, byte visibilityLevel) {
      this.tileX = tileX;
      this.tileY = tileY;
      this.visibilityLevel = visibilityLevel;
   }
}
