/*
 * Drives one map actor. It loads its sprites from a numeric code, steps one grid cell at a time
 * inside the world map, carries out queued actions, plays a blinking leave sequence and then
 * removes itself from the HUD's NPC list. walk, idle and leave each set a state number, reset
 * stateTimer and end with syncTile; setAction stores an action code that runAction carries out.
 * drawStatus renders a label, a bar or a speech bubble above the actor, at screen coordinates
 * taken from the shared view origin.
 */
package game;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public class MapActor extends Actor {
   /**
    * Action code set by setAction and read by runAction: 1 respawns at targetX/targetY, 2 removes
    * after a delay, 3 idles, 4 clears the blink and 5 moves to pendingX/pendingY.
    */
   public byte pendingAction;
   /**
    * Index into GameConfig.rankNames, used by display mode 2.
    */
   public byte statIndex;
   public byte pendingX;
   public byte pendingY;
   public boolean highlighted;
   public short speed;
   public boolean paused;
   public boolean flag;
   public boolean nameShown;
   public boolean persistent;
   public byte targetX;
   public byte targetY;
   private String[] bubbleLines;
   private boolean hasBubble;

   public MapActor() {
      this.stepSize = 3;
      this.waitFrames = 4;
      this.queue = new Vector(1, 1);
      this.dirty = true;
      this.hitWidth = 280;
      this.hitHeight = 280;
   }

   /**
    * Everything comes from the sprite code. Fields 3 and 5, passed through decodeCell, give cellX
    * and cellY, and field 4 gives the pixel height. Width is cellX times 16, so cellX 2 gives
    * sizeX 32.
    */
   public void load(int id, short code, short reserved) {
      this.actorId = id;
      this.spriteCode = code;
      this.spawnCode = code;
      this.typeName = "orge";
      this.resourceType = 3;
      this.cellX = this.decodeCell((byte)SpriteFactory.fieldOf(this.spriteCode, 3));
      this.cellY = this.decodeCell((byte)SpriteFactory.fieldOf(this.spriteCode, 5));
      this.sizeX = (short)(this.cellX * 16);
      this.sizeY = SpriteFactory.fieldOf(this.spriteCode, 4);
      this.sprite = SpriteFactory.create(3, this.spriteNameFor(this.spriteCode), "" + this.spriteCode, "" + this.spawnCode, this.typeName, false, false);
      // If the code-based sprite lacks data or an image, useFallback is set and a second sprite is
      // built from a path keyed by the actor id.
      if(this.sprite.getData() == null || this.sprite.getImage() == null) {
         this.useFallback = true;
         this.sprite = SpriteFactory.create(this.resourceType, SpriteFactory.pathFor("" + this.actorId, "" + this.spriteCode), "" + this.hitHeight, "" + this.hitWidth, this.typeName);
      }

      this.bodySprite = SpriteFactory.create(3, resolveName("deadman"), "deadman", "deadman", "ingame");
      this.bodySprite.setFrame(0);
      this.cancelButton = GameState.getInstance().buttonCancel;
      this.row = (byte)this.rowFor(this.cellY);
      this.drawOffsetX = 0;
      // With a negative offset of the full height, drawStatus places labels sizeY pixels above
      // pixelY.
      this.drawOffsetY = (short)(-this.sizeY);
      this.applyDirection((byte)-1, this.dir);
      this.setDelay(0);
   }

   public void setLabel(String text) {
      this.plainLines = TextRenderer.wrap(text, GameConfig.armorMax / 2);
   }

   public void setBubble(String text) {
      // Both label and bubble text wrap at half the screen width; this method also marks the
      // bubble active and restarts bubbleTimer.
      this.bubbleLines = TextRenderer.wrap(text, GameConfig.armorMax / 2);
      this.hasBubble = true;
      this.bubbleTimer = 0;
   }

   /**
    * Moves one cell in direction 1 up, 2 down, 3 left or 4 right, only if WorldMap.isInside
    * accepts the target cell. A speed stored by setSpeedLevel is applied here once and then
    * cleared.
    */
   protected void walk(byte direction) {
      this.moved = false;
      this.dir = direction;
      this.setState((byte)1);
      this.stateTimer = 0;
      this.stepPx = 16;
      if(this.nextWaitFrames != 0) {
         this.waitFrames = this.nextWaitFrames;
         this.nextWaitFrames = 0;
      }

      if(this.dir == 1) {
         if(WorldMap.getInstance().isInside(this.gridX, this.gridY - 1)) {
            this.moveBy(0, -1);
            this.moved = true;
         }
      } else if(this.dir == 2) {
         if(WorldMap.getInstance().isInside(this.gridX, this.gridY + 1)) {
            this.moveBy(0, 1);
            this.moved = true;
         }
      } else if(this.dir == 3) {
         if(WorldMap.getInstance().isInside(this.gridX - 1, this.gridY)) {
            this.moveBy(-1, 0);
            this.moved = true;
         }
      } else if(this.dir == 4 && WorldMap.getInstance().isInside(this.gridX + 1, this.gridY)) {
         this.moveBy(1, 0);
         this.moved = true;
      }

      // When the actor's rectangle is off-screen, the step is not animated. The pixel position
      // jumps a full 16 pixels, the move is finished and the actor returns to state 0.
      if(!WorldMap.getInstance().isRectVisible(this.pixelX, this.sizeX, this.pixelY, this.sizeY)) {
         this.dirty = true;
         if(this.dir == 1) {
            this.pixelY -= this.stepPx;
         } else if(this.dir == 2) {
            this.pixelY += this.stepPx;
         } else if(this.dir == 4) {
            this.pixelX += this.stepPx;
         } else if(this.dir == 3) {
            this.pixelX -= this.stepPx;
         }

         this.alignPosition();
         this.finishMove();
         this.moved = false;
         this.setState((byte)0);
      }

      this.syncTile();
   }

   protected void idle(byte direction) {
      this.setState((byte)0);
      this.dirty = true;
      this.stateTimer = 0;
      this.moved = false;
      this.dir = direction;
      // Logs the current frame only for one specific sprite data name.
      if(this.sprite.dataName.equals("1712/207")) {
         DebugLog.getInstance().log("Stand" + this.sprite.getFrame() + "/" + this.sprite.getFrameIndex());
      }

      this.syncTile();
   }

   protected void leave(byte direction) {
      this.setState((byte)5);
      this.stateTimer = 0;
      this.dir = direction;
      this.stateTicks = 0;
      this.cachedInfo = null;
      this.statValues = (int[][])null;
      this.statLabels = (String[][])null;
      this.resistValues = (int[][])null;
      this.resistLabels = (String[][])null;
      if(DialogManager.getInstance() != null) {
         DialogManager.getInstance().closeFor(this.actorId);
      }

      if(GameState.getInstance().quality == 3 && GameState.getInstance().lineCount == this.actorId) {
         BattlePlayer.instance.refreshState();
      }

      if(!this.nameShown) {
         this.nameShown = true;
      }

      // Actors that are off-screen are unregistered at once.
      if(!WorldMap.getInstance().isRectVisible(this.pixelX, this.sizeX, this.pixelY, this.sizeY)) {
         this.unregister();
      }

      this.syncTile();
      // The leave sequence runs for the frame count framesOf reports for the body sprite's
      // animation 1, plus 5 ticks.
      this.leaveLimit = (byte)(framesOf(this.bodySprite, 1) + 5);
   }

   /**
    * During a leave, ticks 1 to 4 toggle blinkOn, tick 5 fixes it on, and the first tick past
    * leaveLimit hides and unregisters the actor. If framesOf gives 6, leaveLimit is 11 and removal
    * happens on tick 12.
    */
   protected void tick() {
      ++this.stateTimer;
      ++this.stateTicks;
      if(this.stateTicks < 5) {
         this.blinkOn = !this.blinkOn;
      } else if(this.stateTicks == 5) {
         this.blinkOn = true;
      } else if(this.stateTicks > this.leaveLimit) {
         this.dirty = true;
         this.blinkOn = false;
         this.unregister();
      }

   }

   /**
    * Shared removal step: drops the cached tables, closes this actor's dialog and removes the
    * actor from the HUD NPC list.
    */
   private void unregister() {
      this.statValues = (int[][])null;
      this.statLabels = (String[][])null;
      this.resistValues = (int[][])null;
      this.resistLabels = (String[][])null;
      if(DialogManager.getInstance() != null) {
         DialogManager.getInstance().closeFor(this.actorId);
      }

      if(this.persistent) {
         ;
      }

      GameHud.getInstance().removeNpcEntry(this);
   }

   protected void setAction(byte action) {
      // idle must run first because it sets state 0 and dirty; state 3 and dirty false are then
      // applied on top of it.
      this.idle(this.dir);
      this.dirty = false;
      this.setState((byte)3);
      this.pendingAction = action;
      this.stateTimer = 0;
   }

   /**
    * Codes outside 1 to 5 do nothing. Every branch except 2 ends with idle, which leaves state 3.
    */
   protected void runAction() {
      if(this.pendingAction == 1) {
         this.paused = false;
         // Respawn: the bar widths are copied from their height values, path and target data are
         // cleared, and the actor is placed at targetX/targetY. Only this branch resets
         // pendingAction to 0.
         this.barWidth = this.barHeight;
         this.prevBarWidth = this.prevBarHeight;
         this.pathNodes = null;
         this.pendingInfo = null;
         this.pendingTarget = null;
         this.targetCol = -1;
         this.targetRow = -1;
         this.statValues = (int[][])null;
         this.statLabels = (String[][])null;
         this.resistValues = (int[][])null;
         this.resistLabels = (String[][])null;
         this.blinkOn = true;
         this.cachedInfo = null;
         this.pendingAction = 0;
         this.dirty = true;
         this.setPosition(this.targetX, this.targetY);
         this.idle(this.dir);
      } else if(this.pendingAction == 2) {
         ++this.stateTimer;
         // setAction starts stateTimer at 0, so removal happens on the 11th call.
         if(this.stateTimer > 10) {
            this.stateTimer = 0;
            this.unregister();
            this.dirty = true;
         }
      } else if(this.pendingAction == 3) {
         this.dirty = true;
         this.idle(this.dir);
      } else if(this.pendingAction == 4) {
         if(this.blinkOn) {
            if(GameState.getInstance().quality == 3 && GameState.getInstance().lineCount == this.actorId) {
               BattlePlayer.instance.refreshState();
            }

            this.blinkOn = false;
         }

         this.dirty = true;
         this.idle(this.dir);
      } else if(this.pendingAction == 5) {
         if(this.blinkOn) {
            this.blinkOn = false;
         }

         // The position changes while blinkOn is off, and blinkOn ends true whatever it was
         // before.
         this.setPosition(this.pendingX, this.pendingY);
         if(!this.blinkOn) {
            this.blinkOn = true;
         }

         this.dirty = true;
         this.idle(this.dir);
      }

   }

   /**
    * State 4 shares state 2's frames and state 5 uses frame 0. Steps 0 and 1 give state*2+step+1,
    * and any other step gives state*2+step-1. For state 1, steps 0 to 3 give frames 3, 4, 3, 4.
    */
   public int frameIndex(int state, int step) {
      byte standFrame = 0;
      if(state == 4) {
         state = 2;
      }

      int result;
      if(state == 5) {
         result = standFrame;
      } else if(step != 0 && step != 1) {
         result = state * 2 + (step - 2) + 1;
      } else {
         result = state * 2 + step + 1;
      }

      return result;
   }

   /**
    * Returns 0 for any arguments.
    */
   public int getBonus(int kind, int amount) {
      return 0;
   }

   /**
    * Sets the label for a mode: the default label, level text, rank name, item name, or none for
    * bar mode 4. Any other mode value only updates drawMode.
    */
   private void setDisplayMode(byte mode) {
      this.drawMode = mode;
      switch(mode) {
      case 0:
         this.label = this.defaultLabel;
         break;
      case 1:
         this.label = "LV " + this.levelValue;
         break;
      case 2:
         this.label = GameConfig.rankNames[this.statIndex];
         break;
      case 3:
         this.label = Actor.nameOf(this.itemRef);
         break;
      case 4:
         this.label = null;
      }

   }

   public void drawStatus(Graphics g, byte mode) {
      // Screen position is the map pixel position plus the draw offset, minus the shared view
      // origin.
      int screenX = this.pixelX + this.drawOffsetX - GameState.getInstance().viewX;
      int screenY = this.pixelY + this.drawOffsetY - GameState.getInstance().viewY;
      // The label is rebuilt only when the requested mode differs from the last one.
      if(this.drawMode != mode) {
         this.setDisplayMode(mode);
      }

      // Mode 4 draws a barWidth by barHeight bar. Any other mode except Config.plainStyle draws
      // the label with anchor 33 (HCENTER | BOTTOM), shifted 1 pixel when selected and colored
      // according to highlighted.
      if(mode == 4) {
         if(!this.selected) {
            GameHud.getInstance().drawProgressBar(g, screenX + 1, screenY + 1, this.barWidth, this.barHeight, 41445, 20114);
         } else {
            GameHud.getInstance().drawProgressBar(g, screenX + 1, screenY + 1, this.barWidth, this.barHeight, 15007783, 9568256);
         }
      } else if(mode != Config.plainStyle) {
         if(!this.selected) {
            TextRenderer.drawText(g, this.label, screenX, screenY, 2424772, 682828, 33);
         } else if(this.highlighted) {
            TextRenderer.drawText(g, this.label, screenX + 1, screenY + 1, 16777147, 15623697, 33);
         } else {
            TextRenderer.drawText(g, this.label, screenX + 1, screenY + 1, 13762595, 16429489, 33);
         }
      }

      // While bubbleTimer is positive, text set by setBubble takes priority over the setLabel
      // lines and is drawn one font line higher.
      if(this.bubbleTimer > 0) {
         if(this.hasBubble) {
            this.drawBubbleLines(g, screenX, screenY - GameConfig.fontHeight, this.bubbleLines);
         } else {
            this.drawBubbleLines(g, screenX, screenY - GameConfig.fontHeight, this.plainLines);
         }
      }

   }

   private void drawBubbleLines(Graphics g, int x, int y, String[] lines) {
      UiRenderer.getInstance().drawTextLines(g, x, y, lines, (byte)3);
   }

   protected void updateBubble(int elapsed) {
      // Drops the bubble text once bubbleTicksLeft reports 0, so later draws fall back to
      // plainLines.
      if(this.hasBubble && this.bubbleTicksLeft() == 0) {
         this.hasBubble = false;
         this.bubbleLines = null;
      }

   }

   public void reset() {
      super.reset();
      if(!this.nameShown) {
         this.nameShown = true;
      }

   }

   public void setSpeedLevel(byte level) {
       // Clamps level into the table: with 5 entries, 9 becomes 4 and -2 becomes 0. The value
       // waits in nextWaitFrames until the next walk, which ignores a value of 0.
       if (level >= SpeedTable.values.length) {
           level = (byte) (SpeedTable.values.length - 1);
       } else if (level < 0) {
           level = 0;
       }
       this.nextWaitFrames = SpeedTable.values[level];
   }

   /**
    * Recomputes the pixel position from the new cell so the grid and pixel coordinates agree.
    */
   public void setPosition(byte x, byte y) {
      this.gridX = x;
      this.gridY = y;
      this.pixelX = this.gridToPixelX();
      this.pixelY = this.gridToPixelY();
   }
}
