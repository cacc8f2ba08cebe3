/*
 * Draws and drives a bag panel of ten slots: the move methods treat slots 0–7 as two rows of four
 * item slots, and slots 8–9 as extra slots. Every slot is placed through the GridTable `layout`
 * and the cell pairs in Drawable.bytePairs. paint chooses which GameState table supplies the
 * items, lets drawFrame draw the frame, slot borders and icons, then outlines the selected slot
 * and turns the resource cache's tooltip on or off. The move methods and handlePointer change
 * selectedIndex and then call updateSelection, which loads the tooltip and highlight for that
 * slot's item. paintSlots separately draws the six values in itemIds at the static grid origin set
 * by setGridLayout; all static state is shared by every instance.
 */
package app.game;

import java.util.Hashtable;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class BagPanel {
   private boolean active;
   private short originX;
   private short originY;
   /**
    * Slot under the cursor: 0–9, or -1 when init found neither item nor extra slots.
    */
   private byte selectedIndex;
   private boolean hasItemSlots;
   private boolean hasExtraSlots;
   /**
    * Rebuilt on every init call; all slot, frame and tap positions are read from its cells.
    */
   private GridTable layout;
   /**
    * Loaded once; a later init keeps the existing sprite.
    */
   private SpriteAnimation slotGrid;
   private String fontName;
   /**
    * Six values copied from PlayerHero.instance on each init and read by index in paintSlots;
    * static, so the last init of any panel wins.
    */
   public static int[] itemIds;
   /**
    * Maps Integer slot numbers to UnitData. paint reassigns it and updateSelection reads it, so a
    * move made before the first paint finds no items.
    */
   private Hashtable itemsBySlot;
   private boolean readOnly;
   /**
    * Set by updateSelection; paint shows the cache tooltip only while this is true.
    */
   private boolean hasTooltip;
   private static short[] columnWidths;
   private static short[] rowHeights;
   public static int gridRows;
   private static int gridX;
   private static int gridY;
   private static int gridColumns;

   static {
      Static.regClass(34);
      cinitclone();
   }

   public BagPanel(
      short x, short y, boolean itemSlots, boolean extraSlots, boolean readOnly, boolean active
   ) {
      // itemsBySlot is still null here, so the updateSelection call below always leaves hasTooltip
      // false.
      this.active = false;
      this.slotGrid = null;
      this.fontName = "bagfont";
      this.init(x, y, itemSlots, extraSlots, readOnly, active);
      this.updateSelection();
   }

   public void init(
      short originX, short originY, boolean hasItemSlots, boolean hasExtraSlots, boolean readOnly, boolean active
   ) {
      this.hasItemSlots = hasItemSlots;
      this.hasExtraSlots = hasExtraSlots;
      this.readOnly = readOnly;
      this.originX = originX;
      this.originY = originY;
      this.active = active;
      // The four column widths and five row heights come from the static arrays set in cinitclone.
      this.layout = new GridTable(
         originX, originY, (short)115, (short)105, (short)4, (short)5, columnWidths, rowHeights
      );
      if (this.slotGrid == null) {
         this.slotGrid = ImageLoader.loadSprite(
            1, this.fontName, this.fontName, this.fontName, "ui"
         );
      }

      itemIds = new int[]{
         PlayerHero.instance.strength,
         PlayerHero.instance.agility,
         PlayerHero.instance.intellect,
         PlayerHero.instance.stamina,
         PlayerHero.instance.spirit,
         PlayerHero.instance.vitality
      };
      // Initial selection follows the first kind of slot that exists: item slots start at 0,
      // extra-only panels at 8.
      if (this.hasItemSlots) {
         this.selectedIndex = 0;
      } else if (this.hasExtraSlots) {
         this.selectedIndex = 8;
      } else {
         this.selectedIndex = -1;
      }
   }

   /**
    * Writes static fields, so the layout applies to paintSlots on every panel.
    */
   public void setGridLayout(int x, int y, int columns) {
      gridX = x;
      gridY = y;
      gridColumns = columns;
   }

   public void paint(Graphics g, Sprite overlay) {
      // pick the item table that matches the current screen action
      if (!BattleHud.getInstance().matchesAction(10)
         && !BattleHud.getInstance().matchesAction(36)
         && !BattleHud.getInstance().matchesAction(37)
         && !BattleHud.getInstance().matchesAction(38)
         && !BattleHud.getInstance().matchesAction(-70)
         && !BattleHud.getInstance().matchesAction(39)) {
         // When none of the six listed actions match, -6 forces configTable. Otherwise a loaded
         // map picks serverTable for weatherType 3 and configTable for any other weather. With no
         // map and no match, itemsBySlot keeps its previous table.
         if (BattleHud.getInstance().matchesAction(-6)) {
            this.itemsBySlot = GameState.getInstance().configTable;
         } else if (GameState.getInstance().mapLoader != null) {
            this.itemsBySlot = GameState.getInstance().weatherType == 3
               ? GameState.getInstance().serverTable
               : GameState.getInstance().configTable;
         }
      } else {
         this.itemsBySlot = GameState.getInstance().serverTable;
      }

      this.drawFrame(g, this.originX, this.originY);
      // The overlay is centred on cell (2,3) horizontally and on the vertical middle of cell
      // (4,2).
      if (overlay != null) {
         overlay.paint(
            g,
            this.layout.getCell(2, 3).midX,
            this.layout.getCell(4, 2).y + (this.layout.getCell(4, 2).height >> 1)
         );
      }

      if (this.active) {
         // Outlines the selected slot with a 20 by 20 frame, the same size as the slot boxes drawn
         // in drawFrame.
         UiRenderer.getInstance()
            .drawChooseFrame(
               GameScreen2.currentGraphics,
               this.layout.getCell(Drawable.bytePairs[this.selectedIndex][0], Drawable.bytePairs[this.selectedIndex][1])
                  .x,
               this.layout.getCell(Drawable.bytePairs[this.selectedIndex][0], Drawable.bytePairs[this.selectedIndex][1])
                  .y,
               20,
               20
            );
         // The tooltip check uses its own table choice (serverTable only when no map is loaded),
         // which can differ from the itemsBySlot picked above.
         Hashtable items = GameState.getInstance().mapLoader == null
            ? GameState.getInstance().serverTable
            : GameState.getInstance().configTable;
         if (items != null
            && (
               GameState.getInstance().mapLoader == null
                  ? GameState.getInstance().serverTable
                  : GameState.getInstance().configTable
            )
               .containsKey(new Integer(this.selectedIndex))
            && this.hasTooltip) {
            GameState.resourceCache.setActive(true);
         } else {
            GameState.resourceCache.setActive(false);
         }
      }
   }

   private void drawFrame(Graphics g, int x, int y) {
      // One rounded frame spans three cells across, starting at cell (2,2), and three rows down
      // from it. Its width is the three cell widths minus 2.
      GraphicsUtil.drawRoundedFrame(
         this.layout.getCell(2, 2).x,
         this.layout.getCell(2, 2).y,
         this.layout.getCell(2, 2).width + this.layout.getCell(2, 3).width + this.layout.getCell(2, 4).width - 2,
         this.layout.getCell(2, 2).height + this.layout.getCell(3, 2).height + this.layout.getCell(4, 2).height,
         new int[]{-2911170, -1781358, -2911170},
         true
      );
      // Sequences 6 and 7 are drawn at the lower left of cell (4,2) and the lower right of cell
      // (4,4). handlePointer treats these same corners as the scroll-up and scroll-down tap areas.
      this.slotGrid.paintSequenceAt(
         g,
         6,
         0,
         this.layout.getCell(4, 2).x + 1,
         this.layout.getCell(4, 2).y + this.layout.getCell(4, 2).height - 1
      );
      this.slotGrid.paintSequenceAt(
         g,
         7,
         0,
         this.layout.getCell(4, 4).x + this.layout.getCell(4, 4).width - 1 - 2,
         this.layout.getCell(4, 2).y + this.layout.getCell(4, 2).height - 1
      );
      // With no item table, nothing is drawn for any slot, extra slots included.
      if (this.itemsBySlot != null) {
         for (byte slot = 0; slot < 10; slot++) {
            // Slots 0–7 are drawn only when hasItemSlots is set. Otherwise they fall to the
            // extra-slot test, which accepts only 8 and 9.
            if (this.hasItemSlots && slot <= 7) {
               if (this.itemsBySlot.containsKey(new Integer(slot))) {
                  UnitData item = (UnitData)this.itemsBySlot.get(new Integer(slot));
                  // Element 1 and negative elements get a white border; others index rarityColors.
                  int color = item.element == 1 || item.element < 0 ? 16777215 : GameConfig.rarityColors[item.element];
                  GraphicsUtil.drawRoundedFrame(
                     this.layout.getCell(Drawable.bytePairs[slot][0], Drawable.bytePairs[slot][1])
                        .x,
                     this.layout.getCell(Drawable.bytePairs[slot][0], Drawable.bytePairs[slot][1])
                        .y,
                     20,
                     20,
                     new int[]{11370322, color, color},
                     true
                  );
                  // Icons for bag items are looked up in soundTable by the item's flags; the image
                  // is inset 2 pixels inside the 20 by 20 border.
                  Image icon = (Image)GameState.getInstance().soundTable.get(new Integer(item.flags));
                  if (icon != null) {
                     GraphicsUtil.drawImage(
                        icon,
                        this.layout.getCell(Drawable.bytePairs[slot][0], Drawable.bytePairs[slot][1])
                              .x
                           + 2,
                        this.layout.getCell(Drawable.bytePairs[slot][0], Drawable.bytePairs[slot][1])
                              .y
                           + 2,
                        20
                     );
                  }
               } else {
                  GraphicsUtil.drawRoundedFrame(
                     this.layout.getCell(Drawable.bytePairs[slot][0], Drawable.bytePairs[slot][1])
                        .x,
                     this.layout.getCell(Drawable.bytePairs[slot][0], Drawable.bytePairs[slot][1])
                        .y,
                     20,
                     20,
                     Drawable.colors7,
                     true
                  );
               }
            } else if (this.hasExtraSlots && (slot == 9 || slot == 8)) {
               // Extra slots always get the plain colors7 border. Their icon comes from the hero's
               // equipped map, not from itemsBySlot.
               GraphicsUtil.drawRoundedFrame(
                  this.layout.getCell(Drawable.bytePairs[slot][0], Drawable.bytePairs[slot][1])
                     .x,
                  this.layout.getCell(Drawable.bytePairs[slot][0], Drawable.bytePairs[slot][1])
                     .y,
                  20,
                  20,
                  Drawable.colors7,
                  true
               );
               if (PlayerHero.instance.equippedBySlot != null
                  && PlayerHero.instance.equippedBySlot.containsKey(new Integer(slot))) {
                  UnitData equipped = (UnitData)PlayerHero.instance.equippedBySlot.get(new Integer(slot));
                  Image equippedIcon = BattleHud.getInstance().getCachedImage(equipped.flags);
                  if (equippedIcon != null) {
                     GraphicsUtil.drawImage(
                        equippedIcon,
                        this.layout.getCell(Drawable.bytePairs[slot][0], Drawable.bytePairs[slot][1])
                              .x
                           + 2,
                        this.layout.getCell(Drawable.bytePairs[slot][0], Drawable.bytePairs[slot][1])
                              .y
                           + 2,
                        20
                     );
                  }
               }
            }
         }
      }
   }

   public void paintSlots(Graphics g) {
      int lastColumn = 0;
      int lastRow = 0;
      // The last two sprite sequences are kept out of the count, because drawFrame uses 6 and 7.
      // Example: 8 sequences with gridColumns 1 gives 6 rows, one per itemIds entry. With
      // gridColumns 2 it gives 3 rows per column.
      int rowsPerColumn = (this.slotGrid.getSequenceCount() - 2) / gridColumns;
      int columns = gridColumns;
      int lastFrameX = 0;
      int lastFrameY = 0;
      int lastIconX = 0;
      int lastIconY = 0;
      int lastValueX = 0;
      int lastValueY = 0;
      int lastStatIndex = 0;

      for (int column = 0; column < columns; column++) {
         for (int row = 0; row < rowsPerColumn; row++) {
            // Columns are 96 pixels apart and rows 18. For example, column 1, row 2 puts the frame
            // at (gridX + 94, gridY + 36) and reads statIndex 1*3+2 = 5 when there are 3 rows per
            // column.
            int frameX = gridX - 2 + column * 96;
            int frameY = gridY + row * 18;
            int iconX = gridX + column * 96;
            int iconY = gridY + row * 18 + 9;
            int valueX = gridX + 25 + column * 96;
            int valueY = gridY + row * 18 + 4;
            int statIndex = column * rowsPerColumn + row;
            GraphicsUtil.drawRoundedFrame(
               frameX, frameY, 56, 18, Drawable.colors8, true
            );
            this.slotGrid.paintSequenceAt(g, statIndex, 0, iconX, iconY);
            BattleHud.getInstance().drawNumber(g, itemIds[statIndex], valueX, valueY);
            // A nonzero timer value is drawn as a signed number 6 pixels to the right of the
            // 56-pixel frame.
            if (GameState.timerValues[statIndex] != 0) {
               BattleHud.getInstance().drawSignedNumber(
                  g, GameState.timerValues[statIndex], frameX + 56 + 6, frameY + 5
               );
            }
         }
      }
   }

   public void setActive(boolean active) {
      this.active = active;
      // Refreshes the tooltip state on activation only; deactivating leaves hasTooltip as it was.
      if (active) {
         this.updateSelection();
      }
   }

   public boolean isActive() {
      return this.active;
   }

   public void handlePointer() {
      // All ten slots are tested regardless of hasItemSlots or hasExtraSlots, and the loop goes on
      // after a hit.
      for (int slot = 0; slot < 10; slot++) {
         if (GameScreen2.getInstance().consumeTapInside(
            this.layout.getCell(Drawable.bytePairs[slot][0], Drawable.bytePairs[slot][1]).x,
            this.layout.getCell(Drawable.bytePairs[slot][0], Drawable.bytePairs[slot][1]).y,
            20,
            20
         )) {
            if (ChatManager.getInstance().selectionMode != -6) {
               ChatManager.getInstance().setState(0);
            }

            this.selectedIndex = (byte)slot;
            // Passes the same table choice paint uses for its tooltip check: serverTable with no
            // map, configTable otherwise.
            ChatManager.getInstance().useSlot(
               GameState.getInstance().mapLoader == null
                  ? GameState.getInstance().serverTable
                  : GameState.getInstance().configTable,
               this.selectedIndex
            );
            this.updateSelection();
         }
      }

      // The two scroll areas sit at the bottom corners where drawFrame paints sequences 6 and 7.
      // Because of the else-if, only one scroll runs per call.
      if (GameScreen2.getInstance().consumeTapInside(
         this.layout.getCell(4, 2).x,
         this.layout.getCell(4, 2).y + this.layout.getCell(4, 2).height - 20,
         20,
         20
      )) {
         ChatManager.getInstance().scrollUp();
      } else if (GameScreen2.getInstance().consumeTapInside(
         this.layout.getCell(4, 4).x + this.layout.getCell(4, 4).width - 20,
         this.layout.getCell(4, 2).y + this.layout.getCell(4, 2).height - 20,
         20,
         20
      )) {
         ChatManager.getInstance().scrollDown();
      }
   }

   public void moveLeft() {
      if (this.active) {
         // Moves left within a row of four. Slots 0 and 4 start a row and slots 8–9 have no left
         // neighbour, so those stay put.
         switch (this.selectedIndex) {
            case 1:
            case 2:
            case 3:
            case 5:
            case 6:
            case 7:
               this.selectedIndex--;
         }

         this.updateSelection();
      }
   }

   public void moveRight() {
      if (this.active) {
         // Moves right within a row, stopping at 3 and 7. From 8 it jumps to 0 and from 9 to 4,
         // but only when item slots exist.
         switch (this.selectedIndex) {
            case 0:
            case 1:
            case 2:
            case 4:
            case 5:
            case 6:
               this.selectedIndex++;
               break;
            case 8:
               if (this.hasItemSlots) {
                  this.selectedIndex = 0;
               }
               break;
            case 9:
               if (this.hasItemSlots) {
                  this.selectedIndex = 4;
               }
         }

         this.updateSelection();
      }
   }

   public void moveUp() {
      if (this.active) {
         // Vertical order runs 0 → 8 → 9 → 4 through the extra slots, with 5–7 going straight up
         // to 1–3. Slots 0–3 have nothing above them. Going up from 4 reaches 9 without checking
         // hasExtraSlots.
         switch (this.selectedIndex) {
            case 4:
               this.selectedIndex = 9;
               break;
            case 5:
            case 6:
            case 7:
               this.selectedIndex -= 4;
               break;
            case 8:
               if (this.hasItemSlots) {
                  this.selectedIndex = 0;
               }
               break;
            case 9:
               this.selectedIndex = 8;
         }

         this.updateSelection();
      }
   }

   public void moveDown() {
      if (this.active) {
         // Mirrors moveUp: for example, 2 goes down to 6, and 0 goes down through 8 and 9 before
         // reaching 4. Slots 4–7 have nothing below them.
         switch (this.selectedIndex) {
            case 0:
               this.selectedIndex = 8;
               break;
            case 1:
            case 2:
            case 3:
               this.selectedIndex += 4;
               break;
            case 8:
               this.selectedIndex = 9;
               break;
            case 9:
               if (this.hasItemSlots) {
                  this.selectedIndex = 4;
               }
         }

         this.updateSelection();
      }
   }

   // shows the tooltip for the item in the selected slot, if any
   private void updateSelection() {
      // A negative element turns the highlight off. Element 1 still takes rarityColors[1] here,
      // although drawFrame borders it in white.
      if (this.itemsBySlot != null && this.itemsBySlot.containsKey(new Integer(this.selectedIndex))) {
         UnitData item = (UnitData)this.itemsBySlot.get(new Integer(this.selectedIndex));
         if (item.element >= 0) {
            GameState.resourceCache
               .setHighlight(true, GameConfig.rarityColors[item.element]);
         } else {
            GameState.resourceCache.setHighlight(false, 0);
         }

         // The tooltip text is the item's author. It is anchored at the lower-right corner of the
         // selected slot's 20 by 20 box.
         GameState.resourceCache
            .setTooltip(
               new String[]{item.author},
               (short)(
                  this.layout
                        .getCell(
                           Drawable.bytePairs[this.selectedIndex][0], Drawable.bytePairs[this.selectedIndex][1]
                        )
                        .x
                     + 20
               ),
               (short)(
                  this.layout
                        .getCell(
                           Drawable.bytePairs[this.selectedIndex][0], Drawable.bytePairs[this.selectedIndex][1]
                        )
                        .y
                     + 20
               )
            );
         this.hasTooltip = true;
      } else {
         this.hasTooltip = false;
      }
   }

   /**
    * Returns -1 when init found no slots.
    */
   public byte getSelectedIndex() {
      return this.selectedIndex;
   }

   /**
    * Sets the static defaults: the column widths add up to 100 and the row heights to 100.
    */
   public static void cinitclone() {
      columnWidths = new short[]{22, 22, 22, 34};
      rowHeights = new short[]{20, 20, 20, 20, 20};
      gridRows = 2;
      gridX = 0;
      gridY = 0;
      gridColumns = 1;
   }

   /**
    * Clears the shared static state; calling cinitclone restores it. paintSlots divides by
    * gridColumns and init reads the arrays, so both need cinitclone to run first.
    */
   public static void clears() {
      columnWidths = null;
      rowHeights = null;
      gridRows = 0;
      itemIds = null;
      gridX = 0;
      gridY = 0;
      gridColumns = 0;
   }
}
