/*
 * Shows items from an Integer-keyed Hashtable as a scrollable grid of 22-pixel cells on a 24-pixel
 * pitch, moves a cursor through it by key, tap and scroll bar, and fills the shared GameState
 * tooltip bubble for the selected cell. setItemCount derives the column, row and visible-row
 * counts that the drawing, movement and hit-test code all read. The cursor is held as a row inside
 * the visible window plus a scroll offset; their sum is the absolute row that indexes the table.
 * drawItems, paint and showCellInfo store the table that refresh later reads, so the tooltip shows
 * nothing until one of them has run. A second layout (paint, showCellInfo, handleDrag) draws a
 * fixed two-by-six cell strip from the menuTable entry keyed by optionCount.
 */
package unnamed;

import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public class InventoryGrid {
   public int x;
   public int y;
   public int width;
   public int height;
   private int itemCount;
   /**
    * Starts at 8, and setItemCount only ever lowers it, so a later, larger item count keeps the
    * smaller column count.
    */
   private int columnCount = 8;
   /**
    * Pixel width of the columns: 24 per column less the 2-pixel gap after the last. When the grid
    * overflows, setItemCount leaves the overflow amount here instead.
    */
   private int contentWidth;
   private int visibleRows;
   private int totalRows;
   /**
    * Number of whole rows scrolled past. selectedRow counts from the first visible row, so the
    * absolute row is selectedRow plus this.
    */
   private byte scrollOffset;
   private byte selectedRow;
   private byte selectedCol;
   private boolean active;
   /**
    * Table last passed to drawItems, paint or showCellInfo; refresh rebuilds the tooltip from it.
    */
   private Hashtable items;
   private ProgressBar scrollBar;
   /**
    * Index selected before the latest press, compared in handlePress to detect a second tap on the
    * same cell.
    */
   int lastSelectedIndex;
   boolean justSelected = false;
   boolean hadSelection = false;
   private Vector tipLines = new Vector(1, 1);
   /**
    * Lines last shown in the tooltip; the draw methods show the bubble only while this is
    * non-null.
    */
   String[] tipText;
   /**
    * Vertical shift, in font-height steps, applied to the rows that paint draws; clears resets it
    * to 0.
    */
   public static byte rowPhase;

   public InventoryGrid(int x, int y, int width, int height, int itemCount, boolean active) {
      this.x = x;
      this.y = y;
      this.width = width;
      this.height = height;
      // Runs before the centering below so columnCount already reflects the item count. A count of
      // 0 equals the initial itemCount, so nothing is computed and the row counts stay 0.
      this.setItemCount(itemCount);
      int gridWidth = 24 * this.columnCount - 2;
      // Centers the grid in the given width: with width 200 and 8 columns, gridWidth is 190 and x
      // moves right by 5.
      this.x += this.width - gridWidth >> 1;
      // Activating calls refresh while no table is stored yet, which takes the no-item path in
      // showTooltip and hides the bubble.
      this.setActive(active);
      this.scrollBar = new ProgressBar();
   }

   public void setItemCount(int count) {
      // An unchanged count returns early, so the layout is recomputed only when the count changes.
      if(this.itemCount != count) {
         this.itemCount = count;
         // Fewer items than columns shrinks the row to the item count: 5 items give 5 columns.
         if(count > 0 && count < this.columnCount) {
            this.columnCount = count;
         }

         this.contentWidth = 24 * this.columnCount - 2;
         // Drops enough columns to fit the width, rounding the overflow up to whole columns. Width
         // 150 with 8 columns: 190 exceeds it by 40, 40 / 24 drops 1, the remainder 16 drops 1
         // more, leaving 6 columns that are 142 pixels wide.
         if(this.contentWidth > this.width) {
            this.contentWidth -= this.width;
            this.columnCount -= this.contentWidth / 24;
            if(this.contentWidth % 24 != 0) {
               --this.columnCount;
            }
         }

         // Ceiling division: 13 items in 6 columns give 2 rows plus 1 for the remainder, 3 in all.
         this.totalRows = this.itemCount / this.columnCount;
         if(this.itemCount % this.columnCount != 0) {
            ++this.totalRows;
         }

         // Counts visible rows by the 22-pixel cell height, not the 24-pixel pitch; a height of
         // 100 gives 4 rows.
         this.visibleRows = this.height / 22;
      }
   }

   public void drawItems(Hashtable table) {
      this.items = table;

      // Walks only the visible window, rows scrollOffset through scrollOffset plus visibleRows
      // minus 1, in absolute row numbers.
      for(int row = this.scrollOffset; row < this.visibleRows + this.scrollOffset; ++row) {
         for(int col = 0; col < this.columnCount; ++col) {
            int index = this.toIndex(row, col);
            // The break leaves only the current row; every later row starts at a higher index and
            // breaks at its first column, so cells past the last item are not drawn.
            if(index >= this.itemCount) {
               break;
            }

            int cellWidth = 22;
            int cellHeight = 22;
            int cellX = this.x + col * (cellWidth + 2);
            // Subtracting the scrolled rows puts the first visible row at y: with offset 2,
            // absolute row 2 draws at y.
            int cellY = this.y + row * (cellHeight + 2) - this.scrollOffset * (cellHeight + 2);
            // Each cell first gets the plain border; a rarity border for an item may be drawn over
            // it further down.
            GraphicsUtil.drawBorder(cellX, cellY, cellWidth, cellHeight, LayoutConstants.colorPalette1, true);
            if(table != null) {
               if(table.containsKey(new Integer(index))) {
                  int[] rowCol = this.toRowCol(index);
                  int iconWidth = 16;
                  int iconHeight = 16;
                  // Centers the 16-pixel icon in the 22-pixel cell with a 3-pixel inset, (22 - 16)
                  // >> 1.
                  int iconX = this.x + rowCol[1] * (cellWidth + 2) + (cellWidth - iconWidth >> 1);
                  int iconY = this.y + rowCol[0] * (cellHeight + 2) + (cellHeight - iconHeight >> 1) - this.scrollOffset * (cellHeight + 2);
                  // The value type depends on the mode. It is Unit in mode -81 with returnScene 0 and
                  // Item2 otherwise. A table of the wrong type fails the cast.
                  if(BattleUi.getInstance().getMode() == -81 && BattleUi.returnScene == 0) {
                     Unit unit = (Unit)table.get(new Integer(index));
                     ResourceLoader.getInstance().drawIcon(GameScreen2.graphics, unit.attack, (short)0, iconX, iconY);
                  } else {
                     Item2 record = (Item2)table.get(new Integer(index));
                     // Slot type 1 uses a fixed color. Every other non-negative type indexes
                     // rarityColors; a negative type keeps the plain border.
                     if(record.slotType >= 0) {
                        int borderColor = record.slotType == 1?16777215:GameConfig.rarityColors[record.slotType];
                        GraphicsUtil.drawBorder(cellX, cellY, cellWidth, cellHeight, new int[]{11370322, borderColor, borderColor}, true);
                     }
                     ResourceLoader.getInstance().drawIcon(GameScreen2.graphics, record.code, record.count, iconX, iconY);
                  }
               } else {
                  GraphicsUtil.drawBorder(cellX, cellY, cellWidth, cellHeight, LayoutConstants.colorPalette1, true);
               }
            } else {
               GraphicsUtil.drawBorder(cellX, cellY, cellWidth, cellHeight, LayoutConstants.colorPalette1, true);
            }
         }
      }

      int frameWidth = 22;
      int frameHeight = 22;
      // The cursor frame uses the window-relative row, so it needs no scroll correction.
      int frameX = this.x + this.selectedCol * (frameWidth + 2);
      int frameY = this.y + this.selectedRow * (frameHeight + 2);
      if(this.isActive()) {
         UiRenderer.getInstance().drawFrame(GameScreen2.graphics, frameX, frameY, frameWidth, frameHeight);
         // Only toggles visibility; the tooltip text is built by showTooltip, not here, so the
         // bubble shows only when the selected cell holds an item and tipText has already been
         // filled.
         if(table != null && table.containsKey(new Integer(this.getSelectedIndex()))) {
            if(this.tipText != null) {
               GameState.tipBubble.setVisible(true);
            } else {
               GameState.tipBubble.setVisible(false);
            }
         } else {
            GameState.tipBubble.setVisible(false);
         }
      }

      // The bar sits half a bar width to the right of the last column and runs from 4 pixels above
      // the grid to 6 below its visible rows. It gets the visible and total row counts and the
      // absolute selected row.
      this.scrollBar.drawProgress(GameScreen2.graphics, this.getX() + this.getColumnCount() * (frameWidth + 2) + (ScrollList.scrollBarWidth >> 1), this.y - 4, this.y + this.visibleRows * 22 + 6, this.visibleRows, this.totalRows, this.selectedRow + this.scrollOffset, false);
   }

   /**
    * Moves the cursor up inside the window, or scrolls one row when it is already on the top
    * visible row. At absolute row 0 nothing moves, but the tooltip is still refreshed.
    */
   public void moveUp() {
      if(this.isActive()) {
         if(this.selectedRow > 0) {
            --this.selectedRow;
         } else if(this.scrollOffset != 0) {
            --this.scrollOffset;
         }

         this.refresh();
      }

   }

   public void moveDown() {
      if(this.isActive()) {
         // Inside the window the cursor steps down only if another row exists; on the last visible
         // row it scrolls instead, while the absolute row is below the last. With 3 visible and 5
         // total rows the cursor stops at window row 2, then the offset rises to 2, reaching
         // absolute row 4.
         if(this.selectedRow < this.visibleRows - 1) {
            if(this.selectedRow < this.totalRows - 1) {
               ++this.selectedRow;
            }
         } else if(this.getSelectedRow() < this.totalRows - 1) {
            ++this.scrollOffset;
         }

         this.refresh();
      }

   }

   public void moveLeft() {
      // Stops at column 0; there is no wrap to the row above.
      if(this.isActive() && this.selectedCol > 0) {
         --this.selectedCol;
         this.refresh();
      }

   }

   public void moveRight() {
      // Blocked on the last item. On the last column the cursor stays put, but the tooltip is
      // still refreshed.
      if(this.isActive() && this.getSelectedIndex() < this.itemCount - 1) {
         if(this.selectedCol < this.columnCount - 1) {
            ++this.selectedCol;
         }

         this.refresh();
      }

   }

   /**
    * True when the latest press in handlePress landed on the cell that was already selected while
    * the grid was active.
    */
   public boolean isJustSelected() {
      return this.justSelected;
   }

   public void handlePress() {
      GameScreen2.getInstance().tapPending = true;
      if(this.isActive()) {
         // Remembers the selection before the tap is applied so a second tap on the same cell can
         // be recognised below.
         this.lastSelectedIndex = this.getSelectedIndex();
         this.hadSelection = true;
      } else {
         this.hadSelection = false;
         this.justSelected = false;
      }

      byte row;
      byte col;
      if(GameScreen2.getInstance().consumeTap(this.x, this.y, this.getContentWidth(), this.getContentHeight())) {
         // Turns the tap into a window-relative cell by the 24-pixel pitch: a tap 50 pixels below
         // y is row 2.
         row = (byte)((GameScreen2.getInstance().tapY - this.y) / 24);
         col = (byte)((GameScreen2.getInstance().tapX - this.x) / 24);
         // Checks the bounds only; the cell may be empty. Tapping activates the grid and moves the
         // cursor in one step.
         if(row < this.visibleRows && col < this.getColumnCount() && row < this.totalRows) {
            this.setActive(true);
            this.selectedRow = row;
            this.selectedCol = col;
            if(this.hadSelection && this.lastSelectedIndex == this.getSelectedIndex()) {
               this.justSelected = true;
            } else {
               this.justSelected = false;
            }

            // Returning here skips the scroll bar checks, so a tap on a cell never also scrolls.
            this.refresh();
            return;
         }
      } else {
         this.hadSelection = false;
         this.justSelected = false;
      }

      // Release events are tested before taps, and each check splits the bar into an upper and a
      // lower half. Each half is widened by barPad and is three bar widths wide, starting one
      // width to the left of the bar.
      if(this.scrollBar.visible) {
         GameScreen2.getInstance().tapPending = true;
         byte barWidth = ScrollList.scrollBarWidth;
         byte barPad = ScrollList.scrollBarPad;
         short barLeft = this.scrollBar.left;
         short barTop = this.scrollBar.top;
         int barHeight = this.scrollBar.right - this.scrollBar.top;
         int hitWidth = barWidth * 3;
         // upper half of the bar scrolls up, lower half scrolls down
         if(GameScreen2.getInstance().consumeReleaseInRect(barLeft - barWidth, barTop - barPad, hitWidth, (barHeight >> 1) + barPad)) {
            this.moveUp();
         } else if(GameScreen2.getInstance().consumeReleaseInRect(barLeft - barWidth, barTop + (barHeight >> 1) - barPad, hitWidth, (barHeight >> 1) + barPad)) {
            this.moveDown();
         } else if(GameScreen2.getInstance().consumeTap(barLeft - barWidth, barTop - barPad, hitWidth, (barHeight >> 1) + barPad)) {
            this.moveUp();
         } else if(GameScreen2.getInstance().consumeTap(barLeft - barWidth, barTop + (barHeight >> 1) - barPad, hitWidth, (barHeight >> 1) + barPad)) {
            this.moveDown();
         }
      }

   }

   public byte getSelectedRow() {
      // Absolute row, window row plus scroll offset, cast to byte.
      return (byte)(this.selectedRow + this.scrollOffset);
   }

   public byte getSelectedCol() {
      return this.selectedCol;
   }

   public byte getSelectedIndex() {
      // Table key of the cursor cell. The byte cast keeps it correct only up to index 127.
      return (byte)this.toIndex(this.getSelectedRow(), this.selectedCol);
   }

   private int toIndex(int row, int col) {
      // Row-major index: row 2, column 1 with 6 columns gives 13.
      return row * this.columnCount + col;
   }

   private int[] toRowCol(int index) {
      // Inverse of toIndex: index 13 with 6 columns gives row 2, column 1.
      int[] rowCol = new int[]{index / this.columnCount, index % this.columnCount};
      return rowCol;
   }

   public byte getTotalRows() {
      return (byte)this.totalRows;
   }

   public byte getColumnCount() {
      return (byte)this.columnCount;
   }

   public int getX() {
      return this.x;
   }

   public int getY() {
      return this.y;
   }

   public int getContentWidth() {
      // Never less than the width passed to the constructor; handlePress uses it as the tap area.
      return this.contentWidth < this.width?this.width:this.contentWidth;
   }

   public int getContentHeight() {
      // Visible rows on the 24-pixel pitch less the last 2-pixel gap: 4 rows give 94 pixels.
      return this.visibleRows * 24 - 2;
   }

   public void setActive(boolean active) {
      this.active = active;
      // Deactivating puts the cursor and scroll back to the first cell, hides the bubble and
      // zeroes the six stat slots that showTooltip fills.
      if(!active) {
         this.selectedCol = 0;
         this.selectedRow = 0;
         this.scrollOffset = 0;
      }

      if(active) {
         this.refresh();
      } else {
         GameState.tipBubble.setVisible(false);
         if(GameState.timings != null) {
            GameState.timings[0] = 0;
            GameState.timings[1] = 0;
            GameState.timings[2] = 0;
            GameState.timings[3] = 0;
            GameState.timings[4] = 0;
            GameState.timings[5] = 0;
         }
      }

   }

   /**
    * Sets the window-relative row and column from an index but leaves scrollOffset alone, so with
    * a non-zero offset the absolute row is the index row plus the offset. With 6 columns, index 13
    * gives row 2, column 1.
    */
   public void setSelection(byte index, boolean active) {
      this.active = active;
      this.selectedCol = (byte)(index % this.columnCount);
      this.selectedRow = (byte)(index / this.columnCount);
      if(active) {
         this.refresh();
      }

   }

   public boolean isActive() {
      return this.active;
   }

   /**
    * Tests the table it is given, not the stored one, at the absolute cursor row.
    */
   public boolean hasItemAt(Hashtable table) {
      int index = this.toIndex(this.getSelectedRow(), this.getSelectedCol());
      boolean found;
      if(table != null && table.containsKey(new Integer(index))) {
         found = true;
      } else {
         found = false;
      }

      return found;
   }

   public void refresh() {
      // Uses the table from the last draw call; before any draw it is null, and the bubble stays
      // hidden.
      this.showTooltip(this.items);
   }

   public void showTooltip(Hashtable table) {
      // Hidden first, so every path that builds no text leaves the bubble hidden.
      GameState.tipBubble.setVisible(false);
      if(BattleUi.getInstance().getMode() == -81 && BattleUi.returnScene == 0) {
         if(table != null && table.containsKey(new Integer(this.getSelectedIndex()))) {
            Unit unit = (Unit)table.get(new Integer(this.getSelectedIndex()));
            this.tipLines.removeAllElements();
            this.tipLines.addElement(unit.name);
            // The second line adds the unit's direction value between the two labels.
            this.tipLines.addElement(new StringBuffer().append("Cấp độ hiện tại:").append(unit.direction).append("Cấp độ").toString());
            int tipWidth = 22;
            int tipHeight = 22;
            int tipX = this.x + this.selectedCol * (tipWidth + 2);
            int tipY = this.y + this.selectedRow * (tipHeight + 2);
            if(this.tipLines != null && this.tipLines.size() != 0) {
               this.tipText = new String[this.tipLines.size()];

               for(int i = 0; i < this.tipText.length; ++i) {
                  this.tipText[i] = this.tipLines.elementAt(i).toString();
               }

               GameState.tipBubble.show(this.tipText, (short)(tipX + tipWidth), (short)(tipY + tipHeight));
               GameState.tipBubble.setVisible(true);
            }
         }
      } else if(table != null && table.containsKey(new Integer(this.getSelectedIndex()))) {
         Item2 record = (Item2)table.get(new Integer(this.getSelectedIndex()));
         int attackLimit = 0;
         int lowerAttackLimit = 0;
         int stat5 = 0;
         int healthValue = 0;
         int stat4 = 0;
         int physicalDefense = 0;
         int stat0 = 0;
         int stat1 = 0;
         int stat2 = 0;
         int stat3 = 0;
         // Only in the listed modes, and only while scriptTable exists, are stats computed; in any
         // other case all ten stay 0, and no stat lines appear in the tooltip.
         if(GameState.getInstance().scriptTable != null && (BattleUi.getInstance().getMode() == 39 || BattleUi.getInstance().getMode() == 38 || BattleUi.getInstance().getMode() == 37 || BattleUi.getInstance().getMode() == 36 || BattleUi.getInstance().getMode() == 10 || BattleUi.getInstance().getMode() == -127 || BattleUi.getInstance().getMode() == -81)) {
            // Looked up before the containsKey test, so it may be null; it is used only in the
            // branch where the key exists.
            Item2 equipped = (Item2)GameState.getInstance().scriptTable.get(new Integer(record.animType));
            int attackDiff;
            // compare against the item of the same kind already in the table
            if(GameState.getInstance().scriptTable.containsKey(new Integer(record.animType))) {
               // Each value is the selected item's figure for one stat code minus the figure of
               // the item under the same animType key, so the tooltip shows the change: 30 against
               // 25 gives +5. With no such item, the raw figures are used.
               lowerAttackLimit = BattleScreen.getInstance().lookupValue((byte)25, record.extraBytes, record.statBonuses) - BattleScreen.getInstance().lookupValue((byte)25, equipped.extraBytes, equipped.statBonuses);
               attackLimit = BattleScreen.getInstance().lookupValue((byte)26, record.extraBytes, record.statBonuses) - BattleScreen.getInstance().lookupValue((byte)26, equipped.extraBytes, equipped.statBonuses);
               healthValue = BattleScreen.getInstance().lookupValue((byte)13, record.extraBytes, record.statBonuses) - BattleScreen.getInstance().lookupValue((byte)13, equipped.extraBytes, equipped.statBonuses);
               physicalDefense = BattleScreen.getInstance().lookupValue((byte)19, record.extraBytes, record.statBonuses) - BattleScreen.getInstance().lookupValue((byte)19, equipped.extraBytes, equipped.statBonuses);
               stat0 = BattleScreen.getInstance().lookupValue((byte)9, record.extraBytes, record.statBonuses) - BattleScreen.getInstance().lookupValue((byte)9, equipped.extraBytes, equipped.statBonuses);
               stat1 = BattleScreen.getInstance().lookupValue((byte)11, record.extraBytes, record.statBonuses) - BattleScreen.getInstance().lookupValue((byte)11, equipped.extraBytes, equipped.statBonuses);
               stat2 = BattleScreen.getInstance().lookupValue((byte)7, record.extraBytes, record.statBonuses) - BattleScreen.getInstance().lookupValue((byte)7, equipped.extraBytes, equipped.statBonuses);
               stat3 = BattleScreen.getInstance().lookupValue((byte)8, record.extraBytes, record.statBonuses) - BattleScreen.getInstance().lookupValue((byte)8, equipped.extraBytes, equipped.statBonuses);
               stat4 = BattleScreen.getInstance().lookupValue((byte)10, record.extraBytes, record.statBonuses) - BattleScreen.getInstance().lookupValue((byte)10, equipped.extraBytes, equipped.statBonuses);
               stat5 = BattleScreen.getInstance().lookupValue((byte)12, record.extraBytes, record.statBonuses) - BattleScreen.getInstance().lookupValue((byte)12, equipped.extraBytes, equipped.statBonuses);
            } else {
               lowerAttackLimit = BattleScreen.getInstance().lookupValue((byte)25, record.extraBytes, record.statBonuses);
               attackLimit = BattleScreen.getInstance().lookupValue((byte)26, record.extraBytes, record.statBonuses);
               healthValue = BattleScreen.getInstance().lookupValue((byte)13, record.extraBytes, record.statBonuses);
               physicalDefense = BattleScreen.getInstance().lookupValue((byte)19, record.extraBytes, record.statBonuses);
               stat0 = BattleScreen.getInstance().lookupValue((byte)9, record.extraBytes, record.statBonuses);
               stat1 = BattleScreen.getInstance().lookupValue((byte)11, record.extraBytes, record.statBonuses);
               stat2 = BattleScreen.getInstance().lookupValue((byte)7, record.extraBytes, record.statBonuses);
               stat3 = BattleScreen.getInstance().lookupValue((byte)8, record.extraBytes, record.statBonuses);
               stat4 = BattleScreen.getInstance().lookupValue((byte)10, record.extraBytes, record.statBonuses);
               stat5 = BattleScreen.getInstance().lookupValue((byte)12, record.extraBytes, record.statBonuses);
            }

            // Six of the ten values are exported through GameState.timings; the other four appear
            // only as tooltip lines.
            GameState.timings[0] = stat0;
            GameState.timings[1] = stat1;
            GameState.timings[2] = stat2;
            GameState.timings[3] = stat3;
            GameState.timings[4] = stat4;
            GameState.timings[5] = stat5;
         }

         this.tipLines.removeAllElements();
         this.tipLines.addElement(record.title);
         // The bubble's highlight color comes from rarityColors for any non-negative slot type.
         if(record.slotType >= 0) {
            GameState.tipBubble.setHighlight(true, GameConfig.rarityColors[record.slotType]);
         } else {
            GameState.tipBubble.setHighlight(false, 0);
         }

         // Shows at most one price, preferring slot over seed; if neither is positive there is no
         // price line.
         if(record.slot > 0) {
            this.tipLines.addElement(new StringBuffer().append("Giá:").append(record.slot).toString());
         } else if(record.seed > 0) {
            this.tipLines.addElement(new StringBuffer().append("Giá:").append(record.seed).toString());
         }

         // Zero differences are left out. Positive values get a "+"; negative values already carry
         // their minus sign when appended.
         if(attackLimit != 0) {
            this.tipLines.addElement(new StringBuffer().append("Giới hạn tấn công").append(attackLimit > 0?new StringBuffer().append("+").append(attackLimit).toString():new StringBuffer().append("").append(attackLimit).toString()).toString());
         }

         if(lowerAttackLimit != 0) {
            this.tipLines.addElement(new StringBuffer().append("Giới hạn tấn công thấp hơn").append(lowerAttackLimit > 0?new StringBuffer().append("+").append(lowerAttackLimit).toString():new StringBuffer().append("").append(lowerAttackLimit).toString()).toString());
         }

         if(healthValue != 0) {
            this.tipLines.addElement(new StringBuffer().append("Giá trị sức khỏe").append(healthValue > 0?new StringBuffer().append("+").append(healthValue).toString():new StringBuffer().append("").append(healthValue).toString()).toString());
         }

         if(physicalDefense != 0) {
            this.tipLines.addElement(new StringBuffer().append("Phòng thủ vật lý").append(physicalDefense > 0?new StringBuffer().append("+").append(physicalDefense).toString():new StringBuffer().append("").append(physicalDefense).toString()).toString());
         }

         // The level requirement line is added only for a positive level.
         if(record.level > 0) {
            this.tipLines.addElement(new StringBuffer().append("Yêu cầu trình độ:").append(record.level).append("Cấp độ").toString());
         }

          int tipWidth = 22;
          int tipHeight = 22;
          // Anchors the bubble at the bottom-right corner of the cursor cell, using the
          // window-relative row.
          int tipX = this.x + this.selectedCol * (tipWidth + 2);
          int tipY = this.y + this.selectedRow * (tipHeight + 2);
          if(this.tipLines != null && this.tipLines.size() != 0) {
              this.tipText = new String[this.tipLines.size()];

              for(int i = 0; i < this.tipText.length; ++i) {
                  this.tipText[i] = this.tipLines.elementAt(i).toString();
              }

              GameState.tipBubble.show(this.tipText, (short)(tipX + tipWidth), (short)(tipY + tipHeight));
              GameState.tipBubble.setVisible(true);
          }
      } else {
         // No item under the cursor clears the six stat slots and hides the bubble.
         GameState.timings[0] = 0;
         GameState.timings[1] = 0;
         GameState.timings[2] = 0;
         GameState.timings[3] = 0;
         GameState.timings[4] = 0;
         GameState.timings[5] = 0;
         GameState.tipBubble.setVisible(false);
      }

   }

   public void paint(Graphics graphics) {
      // Replaces the stored table with menuTable, so later refresh calls read that table too.
      this.items = GameState.getInstance().menuTable;
      int cellWidth = 22;
      int cellHeight = 22;
      int iconSize = 0;
      int rows = 2;
      int cols = 6;
      if(this.items.containsKey(new Integer(GameState.getInstance().optionCount))) {
         Item2 record = (Item2)this.items.get(new Integer(GameState.getInstance().optionCount));
         byte[] cells;
         // The cell states are a 12-byte array read as 2 rows of 6, index cols * row + col;
         // without one, every cell is state 0.
         if(record.reserved != null) {
            cells = record.reserved;
         } else {
            cells = new byte[12];
         }

         for(int row = 0; row < rows; ++row) {
            for(int col = 0; col < cols; ++col) {
               int cellX = this.x + col * (cellWidth + 2);
               // rowPhase shifts every row up by that many font heights.
               int cellY = this.y + row * (cellHeight + 2) - rowPhase * GameConfig.fontHeight;
               // States 2, 3 and 4 first get sequence 1 drawn underneath. State 4 then has a frame
               // from the second sprite drawn over it, and every other state draws the sequence
               // numbered by its own value.
               if(cells[cols * row + col] == 2 || cells[cols * row + col] == 3 || cells[cols * row + col] == 4) {
                  BattleUi.getInstance().itemSprites[0].drawSequence(graphics, 1, 0, cellX, cellY);
               }

               if(cells[cols * row + col] == 4) {
                  BattleUi.getInstance().itemSprites[1].drawFrame(graphics, cellX, cellY);
               } else {
                  BattleUi.getInstance().itemSprites[0].drawSequence(graphics, cells[cols * row + col], 0, cellX, cellY);
               }
            }
         }
      }

      // Unlike drawItems, the frame here is moved half a cell up and to the left of the cell
      // position.
      int frameX = this.x + this.selectedCol * (cellWidth + 2) - (cellWidth >> 1);
      int frameY = this.y + this.selectedRow * (cellHeight + 2) - (cellHeight >> 1);
      iconSize = BattleUi.getInstance().rowHeight;
      byte state = BattleUi.tradeType;
      // The extra marker is drawn only when the trade type is 1 and help is on, offset by half the
      // row height.
      if(state == 1 && GameState.getInstance().showHelp) {
         BattleUi.getInstance().itemSprites[2].drawFrame(graphics, frameX + (iconSize >> 1), frameY + (iconSize >> 1));
      }

      if(this.isActive()) {
         UiRenderer.getInstance().drawFrame(graphics, frameX, frameY, cellWidth, cellHeight);
         if(this.tipText != null) {
            GameState.tipBubble.setVisible(true);
         } else {
            GameState.tipBubble.setVisible(false);
         }
      }

   }

   public void showCellInfo() {
      GameState.tipBubble.setVisible(false);
      // Cleared first so that a missing entry or an unlisted cell state leaves no stale text and
      // the bubble stays hidden.
      this.tipText = null;
      this.items = GameState.getInstance().menuTable;
      if(this.items.containsKey(new Integer(GameState.getInstance().optionCount))) {
         byte[] cells = ((Item2)this.items.get(new Integer(GameState.getInstance().optionCount))).reserved;
         if(cells == null) {
            cells = new byte[12];
         }
         this.tipLines.removeAllElements();
         // Picks a label by cell state 0 to 4; any other state adds no line. The cell is indexed
         // with this grid's columnCount, while paint lays cells out six per row.
         if(cells[this.getSelectedIndex()] == 0) {
            this.tipLines.addElement(LayoutConstants.uploadLabels[0]);
         } else if(cells[this.getSelectedIndex()] == 1) {
            this.tipLines.addElement(LayoutConstants.uploadLabels[1]);
         } else if(cells[this.getSelectedIndex()] == 2) {
            this.tipLines.addElement(LayoutConstants.uploadLabels[2]);
         } else if(cells[this.getSelectedIndex()] == 3) {
            this.tipLines.addElement(LayoutConstants.uploadLabels[3]);
         } else if(cells[this.getSelectedIndex()] == 4) {
            this.tipLines.addElement(LayoutConstants.uploadLabels[4]);
         }

          int tipWidth = 22;
          int tipHeight = 22;
          // Offset by half a cell up and left to match the frame drawn in paint.
          int tipX = this.x + this.selectedCol * (tipWidth + 2) - (tipWidth >> 1);
          int tipY = this.y + this.selectedRow * (tipHeight + 2) - (tipHeight >> 1);
          if(this.tipLines != null && this.tipLines.size() != 0) {
              this.tipText = new String[this.tipLines.size()];

              for(int i = 0; i < this.tipText.length; ++i) {
                  this.tipText[i] = this.tipLines.elementAt(i).toString();
              }

              GameState.tipBubble.show(this.tipText, (short)(tipX + tipWidth), (short)(tipY + tipHeight));
              GameState.tipBubble.setVisible(true);
          }
      }

   }

   public void handleDrag() {
      GameScreen2.getInstance().tapPending = true;
      int iconSize = BattleUi.getInstance().rowHeight;
      byte row;
      byte col;
      // The hit area starts half a row height up and left of the grid. Rows use a 26-pixel and
      // columns a 25-pixel pitch, not the 24 used elsewhere: with a row height of 20, a tap 30
      // pixels below y gives row (30 + 10) / 26 = 1.
      if(GameScreen2.getInstance().consumeTap(this.x - (iconSize >> 1), this.y - (iconSize >> 1), this.width - 8, this.height - 3)) {
         row = (byte)((GameScreen2.getInstance().tapY - (this.y - (iconSize >> 1))) / 26);
         col = (byte)((GameScreen2.getInstance().tapX - (this.x - (iconSize >> 1))) / 25);
         if(row < this.visibleRows && col < this.getColumnCount() && row < this.totalRows) {
            // Unlike handlePress, a tap here does not refresh the tooltip.
            this.setActive(true);
            this.selectedRow = row;
            this.selectedCol = col;
            return;
         }
      }

      // While active, two 7 by 11 zones just right of the columns act as arrows: the one at the
      // top scrolls up and the one at the bottom of the height scrolls down.
      if(this.isActive()) {
         GameScreen2.getInstance().tapPending = true;
         if(GameScreen2.getInstance().consumeTap(this.getX() + this.getColumnCount() * 24 + 2, this.y - 2, 7, 11)) {
            this.moveUp();
         } else if(GameScreen2.getInstance().consumeTap(this.getX() + this.getColumnCount() * 24 + 2, this.y - 2 + this.height - 11, 7, 11)) {
            this.moveDown();
         }
      }

   }

   static {
      Static.regClass(38);
      cinitclone();
   }

   public static void cinitclone() {
   }

   public static void clears() {
    rowPhase = 0;
}

}
