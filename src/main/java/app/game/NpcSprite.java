/*
 * Represents a map NPC as a Sprite that can show a quest marker, a name or title label and a
 * speech bubble. initNpc() must run first because it allocates taskMarks, which updateTask(),
 * setTaskState() and paintAt() all index. loadFromData() looks up the body and skin through
 * ImageLoader and falls back to a basic animation built from the default ids 37 when the sprite or
 * image data is missing. registerNpc() and unregisterNpc() move the NPC into and out of
 * GameState.imageTable, update MapView.selectPhase and blockedCells, and keep BattleHud's monster
 * list in step.
 */
package app.game;

import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public class NpcSprite extends Sprite {
   public byte taskState;
   public boolean isVisible;
   public boolean isTalkable;
   public String displayName = "";
   public String titleText;
   public String[] textLines;
   public byte bubbleTimer;
   public boolean isDrawable;
   public boolean isInteractive;
   public boolean isLoaded;
   public boolean isRegistered;
   /**
    * Has six slots, but setTaskState only ever fills indices 0, 1 and 3.
    */
   public SpriteAnimation[] taskMarks;
   /**
    * Defaults to 0 and keeps its last value when setTaskState receives a state outside 1 to 3.
    */
   public int currentTaskIndex;

   public void initNpc(int npcId, byte tileX, byte tileY) {
      super.init(tileX, tileY);
      this.id = npcId;
      this.category = 1;
      this.taskMarks = new SpriteAnimation[6];
      this.direction = 2;
      this.isRegistered = false;
      this.isDrawable = true;
      this.speed = 4;
      this.isLoaded = true;
      this.pendingActions = new Vector(1, 1);
      this.stationary = true;
      // Both default ids are used by loadFromData when the real animation data cannot be loaded.
      this.defaultBodyId = this.defaultSkinId = 37;
   }

   public void setTextLines(String text) {
      // Wraps the text at half of GameConfig.hpBonus, so the line width depends on whatever value
      // that field holds when this runs.
      this.textLines = TextRenderer.wrapText(text, GameConfig.hpBonus / 2);
   }

   public void loadFromData(int index, short bodyCode, short skinCode, boolean talkable) {
      this.isTalkable = talkable;
      // Fields 0, 3, 4 and 5 come from bodyCode and field 1 from skinCode; the sizes are decoded
      // before sizePixels is derived from them.
      this.bodyId = ImageLoader.getNpcValue(bodyCode, 0);
      this.skinId = ImageLoader.getNpcValue(skinCode, 1);
      this.resourceGroup = "npc";
      this.resourceType = 3;
      this.sizeTiles = this.decodeSize((byte)ImageLoader.getNpcValue(bodyCode, 3));
      this.secondarySize = this.decodeSize((byte)ImageLoader.getNpcValue(bodyCode, 5));
      // One tile is 16 pixels, so a sizeTiles of 2 gives a sizePixels of 32.
      this.sizePixels = (short)(this.sizeTiles * 16);
      this.height = ImageLoader.getNpcValue(bodyCode, 4);
      this.animation = ImageLoader.loadAnimation(this.resourceType, ImageLoader.makeKey(this.id + "", this.bodyId + ""), this.skinId + "", this.bodyId + "", this.resourceGroup, false, false);
      if(this.animation.getSpriteData() == null || this.animation.getImageData() == null) {
         // thiếu dữ liệu thì dùng hình mặc định
         this.usingDefaultLook = true;
         // usingDefaultLook also changes computeFrame, so the fallback art gets the computed frame
         // numbers instead of the fixed frame 1.
         this.animation = ImageLoader.loadBasicAnimation(this.resourceType, ImageLoader.makeKey(this.id + "", this.bodyId + ""), this.defaultSkinId + "", this.defaultBodyId + "", this.resourceGroup);
      }

      this.sizeOffset = (byte)this.offsetForSize(this.secondarySize);
      this.linkedPanel = GameState.getInstance().chatPanel;
      this.offsetX = 0;
      // Moving up by the full height puts the label and bubble anchor above the sprite's head.
      this.offsetY = (short)(-this.height);
      this.setAction((byte)-1, this.direction);
      this.setFrame(0);
   }

   public void setTaskState(byte state) {
      this.taskState = state;
      // States 1, 2 and 3 map to marker slots 0, 1 and 3. The marker animation is loaded again on
      // every call, and the slot index is also used as the animation sequence.
      if(this.taskState > 0 && this.taskState < 4) {
         if(this.taskState == 1) {
            this.currentTaskIndex = 0;
         } else if(this.taskState == 2) {
            this.currentTaskIndex = 1;
         } else if(this.taskState == 3) {
            this.currentTaskIndex = 3;
         }

         this.taskMarks[this.currentTaskIndex] = ImageLoader.loadBasicAnimation(3, ImageLoader.makeKey("npctask" + this.currentTaskIndex, "npctask"), "npctask", "npctask", "ingame");
         this.taskMarks[this.currentTaskIndex].setSequence(this.currentTaskIndex);
      }

   }

   public void updateTask() {
      super.updateTask();
      // Needs taskMarks to have been allocated by initNpc, otherwise this line throws a
      // NullPointerException.
      if(this.taskMarks[this.currentTaskIndex] != null) {
         this.taskMarks[this.currentTaskIndex].update();
      }

   }

   public int computeFrame(int row, int col) {
      // A non-talkable NPC with real art always uses frame 1. In every other case the frame is
      // row*4+col+1, for example row 1 and col 2 give 7.
      return !this.isTalkable && !this.usingDefaultLook?1:(row << 2) + col + 1;
   }

   public void paint(Graphics graphics) {
      // mapWidth and mapHeight act as the camera offset here, turning map pixels into screen
      // coordinates.
      this.paintAt(graphics, this.posX - GameState.getInstance().mapWidth, this.posY - GameState.getInstance().mapHeight);
   }

   public void paintAt(Graphics graphics, int x, int y) {
      super.paintAt(graphics, x, y);
      if(this.inView && this.isVisible && this.taskState > 0 && this.taskState < 4 && this.taskMarks[this.currentTaskIndex] != null) {
         // Draws the marker 15 pixels right of x and 20 pixels above the sprite's mid-height.
         this.taskMarks[this.currentTaskIndex].paintSequence(graphics, x + 15, y - this.height / 2 - 20);
      }

   }

   public void paintBubble(Graphics graphics, byte mode) {
      // check visible trước nha
      if (!this.isDrawable) return;

      int bubbleX = this.posX + this.offsetX - GameState.getInstance().mapWidth;
      int bubbleY = this.posY + this.offsetY - GameState.getInstance().mapHeight;

      // In hiddenNameMode the labels are skipped, but the speech bubble below is still drawn.
      if (mode != GameConfig2.hiddenNameMode) {
         int aimOffset = 0;
         if (!this.highlighted) {
            if (!this.displayName.equals("")) {
               // Anchor 33 is Graphics.HCENTER|BOTTOM, so each label is centred on bubbleX and
               // sits above its y value.
               TextRenderer.drawOutlinedText(graphics,
                     "<" + this.displayName + ">",
                     bubbleX,
                     bubbleY,
                     13762595,
                     16429489,
                     33);
               // Moves the name up one line above the title; with a fontHeight of 14 the name is
               // drawn at bubbleY-14.
               aimOffset -= GameConfig.fontHeight;
            }
            if (!this.name.equals("")) {
               TextRenderer.drawOutlinedText(graphics,
                     this.name,
                     bubbleX,
                     bubbleY + aimOffset,
                     13762595,
                     16429489,
                     33);
            }
         } else {
            // A highlighted NPC uses the second set of colours for its labels.
            if (!this.displayName.equals("")) {
               TextRenderer.drawOutlinedText(graphics,
                     "<" + this.displayName + ">",
                     bubbleX,
                     bubbleY,
                     898303,
                     19529,
                     33);
               aimOffset -= GameConfig.fontHeight;
            }
            if (!this.name.equals("")) {
               TextRenderer.drawOutlinedText(graphics,
                     this.name,
                     bubbleX,
                     bubbleY + aimOffset,
                     2424772,
                     682828,
                     33);
            }
         }
      }

      // nếu bubbleTimer > 0 → vẽ khung tin nhắn
      if (this.bubbleTimer > 0) {
         // Needs textLines to be set, with at least one line, whenever bubbleTimer > 0. With 2
         // lines and a fontHeight of 14, the box starts 32 pixels above bubbleY.
         int boxY = bubbleY - (GameConfig.fontHeight * this.textLines.length + 4);
         // The width is measured from the first line only, and the box is centred on bubbleX.
         int boxWidth = GameConfig.defaultFont.stringWidth(this.textLines[0]) + 12;
         UiRenderer.getInstance().drawTextBox(
               graphics,
               bubbleX - boxWidth / 2,
               boxY,
               this.textLines,
               (byte)3
         );
      }
   }

   public String getLabel() {
      // Needs name to be non-null; it returns displayName only when name is empty.
      return this.name.length() > 0 ? this.name : this.displayName;
   }

   public void registerNpc() {
      // If the player is currently targeting this NPC (target type 1), the player state is reset
      // before the NPC is added to the table.
      if(GameState.getInstance().targetType == 1 && GameState.getInstance().targetId == this.id) {
         PlayerHero.instance.resetPlayerState();
      }

      this.isRegistered = true;
      // The table is created on first use here and set back to null by unregisterNpc once it is
      // empty.
      if(GameState.getInstance().imageTable == null) {
         GameState.getInstance().imageTable = new Hashtable(1);
      }

      GameState.getInstance().imageTable.put(new Integer(this.id), this);
   }

   public void unregisterNpc(byte tileX, byte tileY) {
      // An NPC that is not yet registered is registered and counted in selectPhase first, so the
      // removal below always runs and the selectPhase changes cancel out.
      if(!this.isRegistered) {
         this.registerNpc();
         MapView.getInstance().selectPhase++;
         BattleHud.getInstance().removeMonsterAt(this);
      }

      if(this.isRegistered && GameState.getInstance().imageTable.containsKey(new Integer(this.id))) {
         MapView.getInstance().selectPhase--;
         GameState.getInstance().imageTable.remove(new Integer(this.id));
         if(GameState.getInstance().imageTable.isEmpty()) {
            GameState.getInstance().imageTable = null;
         }
      }

      this.isRegistered = false;
      this.tileX = tileX;
      this.tileY = tileY;
      this.posX = this.computePixelX();
      this.posY = this.computePixelY();
      this.setAction((byte)0, (byte)2);
      // nới mảng thêm một ô cho vị trí NPC
      if(MapView.getInstance().blockedCells == null) {
         // blockedCells grows by one row on every call, copying the old rows, and holds pairs in
         // [tileY, tileX] order. Calling this twice with the same tile adds the cell twice.
         MapView.getInstance().blockedCells = new byte[1][2];
      } else {
         byte[][] oldCells = MapView.getInstance().blockedCells;
         MapView.getInstance().blockedCells = new byte[oldCells.length + 1][2];
         System.arraycopy(oldCells, 0, MapView.getInstance().blockedCells, 0, oldCells.length);
      }

      MapView.getInstance().blockedCells[MapView.getInstance().blockedCells.length - 1][0] = this.tileY;
      MapView.getInstance().blockedCells[MapView.getInstance().blockedCells.length - 1][1] = this.tileX;
      // Adds the NPC to BattleHud after the block cell is recorded; the first branch had removed
      // it with removeMonsterAt.
      BattleHud.getInstance().addMonster(this);
   }
}
