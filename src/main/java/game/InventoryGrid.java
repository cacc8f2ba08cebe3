/*
 * Lays out a grid of item or unit slots, draws it with a scrollbar and an animated cursor frame,
 * and keeps a tooltip and a shared stat buffer in step with the cursor. setSlotCount fixes the
 * column count, the number of visible rows and the total number of rows. toIndex, toCell, cursor
 * movement and drawing all rely on those three values. cursorRow is relative to the visible window
 * and scrollRow offsets it, so the selected slot is (cursorRow + scrollRow) * columns + cursorCol.
 * Key and tap handlers move the cursor and then call refreshTooltip, which rebuilds the tooltip
 * from the table cached by the last drawGrid, paint or showQualityTooltip call. paint,
 * showQualityTooltip and handleClick form a second path that draws a fixed 2 by 6 byte layout from
 * the GameState resultMap entry.
 */
package game;

import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public class InventoryGrid
  {
    /**
     * Total number of slots. Because setSlotCount returns early when the count is unchanged, a
     * constructor value of 0 leaves rowCount, pageCount and contentWidth at zero.
     */
    private int slotCount;
    public int originX;
    public int originY;
    public int width;
    public int height;
    /**
     * Starts at 8 and is only ever reduced by setSlotCount, so later calls start from the already
     * reduced value.
     */
    private int columns = 8;
    /**
     * Pixel width of all columns at a 24 px pitch minus the trailing 2 px gap. When that exceeds
     * width it is overwritten with the excess, so getContentWidth then falls back to width.
     */
    private int contentWidth;
    private int rowCount;
    /**
     * Holds the total number of rows needed for slotCount, rounded up, not the number of screens.
     */
    private int pageCount;
    /**
     * Index of the first visible row; cursorRow counts from here.
     */
    private byte scrollRow;
    private byte cursorRow;
    private byte cursorCol;
    private boolean active;
    /**
     * Slot table keyed by Integer slot index, cached by drawGrid, paint and showQualityTooltip so
     * that refreshTooltip can rebuild the tooltip without being passed a table.
     */
    private Hashtable items;
    private Scrollbar scrollBar;
    /**
     * Selection and active state recorded before a tap moves the cursor, so handlePointer can tell
     * a repeat tap on the same cell.
     */
    int lastSelected;
    
    boolean highlighted = false;

    boolean wasActive = false;
	
	/**
	 * Scratch list cleared and refilled for every tooltip, then copied into tooltipText.
	 */
	private Vector tooltipLines = new Vector(1, 1);
    /**
     * Array last handed to showLines. While it is non-null, drawGrid and paint keep the tooltip
     * visible for an occupied cursor cell.
     */
    String[] tooltipText;
    /**
     * A 22 px cell plus a 2 px gap; the drawing code writes the same pitch as 22 + 2.
     */
    final static int CELL_WIDTH = 24;
    final static int CELL_HEIGHT = 24;
    /**
     * Shared by all grids. paint moves its rows up by scrollOffset font heights, and clears resets
     * it.
     */
    public static byte scrollOffset;
    /**
     * setSlotCount must run before the centering below, because centering uses the column count it
     * settles on.
     */
    public InventoryGrid(int originX, int originY, int width, int height, int slotCount, boolean active) {
        this.originX = originX;
        this.originY = originY;
        this.width = width;
        this.height = height;
        this.setSlotCount(slotCount);
        
        // Center the grid horizontally inside the given width
        int totalGridWidth = CELL_WIDTH*columns - 2;
        // Shift binds more loosely than subtraction, so half the leftover width is added. For
        // example, width 200 with 3 slots gives 3 columns, a grid 70 px wide, and originX moves
        // right by 65.
        this.originX += width - totalGridWidth >> 1;
        this.setActive(active);
        this.scrollBar = new Scrollbar();
    }
    
    /**
     * Recomputes columns, contentWidth, pageCount and rowCount. The cursor and scroll position are
     * left unchanged.
     */
    public void setSlotCount(final int slotCount) {
        int numberOfColumns;
        if (this.slotCount == slotCount) {
            return;
        }
        this.slotCount = slotCount;
        // With fewer slots than columns, one row holds them all; a later zero keeps the columns.
        if (this.slotCount > 0 && this.slotCount < this.columns) {
            this.columns = this.slotCount;
        }
        this.contentWidth = InventoryGrid.CELL_WIDTH * this.columns - 2;
        if (this.contentWidth > this.width) {
            // Columns that do not fit are dropped, plus one more for a partial overflow. For
            // example, width 100 with 8 columns gives contentWidth 190 and excess 90. 90 / 24
            // removes 3 columns and the remainder 18 removes one more, leaving 4 columns, which
            // take 94 px.
            numberOfColumns = (this.contentWidth -= this.width) / InventoryGrid.CELL_WIDTH;
            this.columns -= numberOfColumns;
            if (this.contentWidth % InventoryGrid.CELL_WIDTH != 0) {
                --this.columns;
            }
        }
        // Ceiling division: 10 slots over 4 columns gives 2 remainder 2, so 3 rows.
        this.pageCount = this.slotCount / this.columns;
        if (this.slotCount % this.columns != 0) {
            ++this.pageCount;
        }
        // Visible rows use a 22 px step. For example, height 70 gives 3 rows.
        this.rowCount = this.height / (InventoryGrid.CELL_HEIGHT - 2);
    }
    
    /**
     * Stores the table for later tooltip rebuilds, then draws only the visible rows. Each cell
     * gets a base panel, and an occupied cell is drawn over with a sprite. Finally the cursor
     * frame and the scrollbar are drawn.
     */
    public void drawGrid(final Hashtable unitTable)
    {
        this.items = unitTable;
        final int itemsPerRow = 22;
        final int itemsPerColumn = 22;
        for (int k = this.scrollRow; k < this.rowCount + this.scrollRow; ++k) {
            final int gridY = k;
            for (int j = 0; j < this.columns; ++j) {
                final int col = j;
                final int i = this.toIndex(gridY, col);
                // The break ends only the column loop. Later rows have larger indices, so they
                // stop at their first column.
                if (i >= this.slotCount) {
                    break;
                }
                final int cellX = this.originX + col * (itemsPerRow + 2);
                // Subtracting scrollRow rows puts the first visible row at originY.
                final int cellY = this.originY + gridY * (itemsPerColumn + 2) - this.scrollRow * (itemsPerColumn + 2);
                Draw.drawPanel(cellX, cellY, itemsPerRow, itemsPerColumn, PanelLayout.tabColors, true);
                if (unitTable != null) {
                    if (unitTable.containsKey(new Integer(i))) {
                        final int[] cell = this.toCell(i);
                        final int iconWidth = 16;
                        final int iconHeight = 16;
                        // The 16 px icon is inset by (22 - 16) >> 1 = 3 px. toCell gives the same
                        // row and column as the loop. For example, slot 10 with 4 columns is row
                        // 2, column 2.
                        final int iconX = this.originX + cell[1] * (itemsPerRow + 2) + (itemsPerRow - iconWidth >> 1);
                        final int iconY = this.originY + cell[0] * (itemsPerColumn + 2) + (itemsPerColumn - iconHeight >> 1) - this.scrollRow * (itemsPerColumn + 2);
                        // The table's value type depends on this mode check: ActorState in this
                        // case, RecordData otherwise. showTooltip makes the same check, and both
                        // must agree or the casts fail.
                        if (BattleUi.getInstance().getMode() == -81 && BattleUi.sessionState == 0) {
                            final ActorState unitData = (ActorState) unitTable.get(new Integer(i));
                            SpriteFactory.getInstance().draw(GameScreen2.screenGraphics, unitData.pixelX, (short)0, iconX, iconY);
                        }
                        else {
                            final RecordData itemData = (RecordData) unitTable.get(new Integer(i));
                            int qualityColor;
                            // Tier 1 and negative tiers use a fixed color; any other tier indexes qualityColors.
                            if (itemData.tier == 1 || itemData.tier < 0) {
                                qualityColor = 16777215;
                            }
                            else {
                                // Tier 0 and tiers of 2 and above index qualityColors, which tints
                                // the cell border.
                                qualityColor = GameConfig.qualityColors[itemData.tier];
                            }
                            final int[] colors = { 11370322, qualityColor, qualityColor };
                            Draw.drawPanel(cellX, cellY, itemsPerRow, itemsPerColumn, colors, true);
                            SpriteFactory.getInstance().draw(GameScreen2.screenGraphics, itemData.flags, itemData.scale, iconX, iconY);
                        }
                    }
                    else {
                        Draw.drawPanel(cellX, cellY, itemsPerRow, itemsPerColumn, PanelLayout.tabColors, true);
                    }
                }
                else {
                    Draw.drawPanel(cellX, cellY, itemsPerRow, itemsPerColumn, PanelLayout.tabColors, true);
                }
            }
        }
        final int cellX = itemsPerRow;
        final int cellY = itemsPerColumn;
        // cursorRow is already relative to the window, so no scroll correction is needed here.
        final int k = this.originX + this.cursorCol * (cellX + 2);
        final int gridY = this.originY + this.cursorRow * (cellY + 2);
        if (this.isActive()) {
            UiRenderer.getInstance().drawAnimatedFrame(GameScreen2.screenGraphics, k, gridY, cellX, cellY);
            // The tooltip stays visible only when the cursor slot is occupied and a tooltip has
            // been built.
            if (this.items != null && this.items.containsKey(new Integer(this.getSelectedIndex()))) {
                if (this.tooltipText != null) {
                    GameState.config.setVisible(true);
                }
                else {
                    GameState.config.setVisible(false);
                }
            }
            else {
                GameState.config.setVisible(false);
            }
        }
        // The bar sits half a bar width right of the last column and spans the visible rows. It
        // receives the visible row count, the total row count and the absolute cursor row.
        this.scrollBar.draw(GameScreen2.screenGraphics, this.getOriginX() + this.getColumns() * (cellX + 2) + (ScrollList.barWidth >> 1), this.originY - 4, this.originY + this.rowCount * 22 + 6, this.rowCount, this.pageCount, this.cursorRow + this.scrollRow, false);
    }
    
    /**
     * Moves within the window first and scrolls only from its top row. At absolute row 0 the grid
     * stays put but still refreshes the tooltip. An inactive grid ignores the call.
     */
    public void moveUp() {
        if (this.isActive()) {
            if (this.cursorRow > 0) {
                --this.cursorRow;
            }
            else if (this.scrollRow != 0) {
                --this.scrollRow;
            }
            this.refreshTooltip();
        }
    }
    
    public void moveDown() {
        if (this.isActive()) {
            if (this.cursorRow < this.rowCount - 1) {
                // This check stops the cursor below the last row when there are fewer rows than
                // the window holds. For example, with 2 rows and 3 visible rows the cursor stops
                // at row 1.
                if (this.cursorRow < this.pageCount - 1) {
                    ++this.cursorRow;
                }
            }
            else if (this.getAbsoluteRow() < this.pageCount - 1) {
                ++this.scrollRow;
            }
            this.refreshTooltip();
        }
    }
    
    public void moveLeft() {
        if (this.isActive() && this.cursorCol > 0) {
            --this.cursorCol;
            this.refreshTooltip();
        }
    }
    /**
     * Stops at the last slot. For example, with 10 slots and 4 columns, row 2 column 1 is index 9,
     * so it cannot move right. At the last column the cursor stays where it is and only the
     * tooltip is refreshed.
     */
    public void moveRight() {
        if (this.isActive() && this.getSelectedIndex() < this.slotCount - 1) {
            if (this.cursorCol < this.columns - 1) {
                ++this.cursorCol;
            }
            this.refreshTooltip();
        }
    }
    public boolean isHighlighted()
    {
    	return highlighted ;
    }
    /**
     * Handles a tap on the grid or on the scrollbar. A valid cell tap activates the grid, moves
     * the cursor there and returns before the scrollbar is checked.
     */
    public void handlePointer()
    {
        GameScreen2.getInstance().tapPending = true;
        if(this.isActive())
        {
        	// This is recorded before the cursor moves, so the comparison below sees the old
        	// selection.
        	lastSelected = getSelectedIndex();
        	wasActive = true;
        }
        else
    	{
    		wasActive = false;
    		highlighted = false;
    	}
        if (GameScreen2.getInstance().consumeTapInRect(this.originX, this.originY, this.getContentWidth(), this.getContentHeight()))
        {
            // Integer division by the 24 px pitch maps the tap to a cell. For example, a tap 50 px
            // right of originX lands in column 2.
            final byte tappedRow = (byte)((GameScreen2.getInstance().tapY - this.originY) / InventoryGrid.CELL_HEIGHT);
            final byte tappedCol = (byte)((GameScreen2.getInstance().tapX - this.originX) / InventoryGrid.CELL_WIDTH);
            // A tap below the last row, or outside the visible rows or columns, is not taken as a
            // cell tap. It falls through to the scrollbar checks.
            if(tappedRow < this.rowCount && tappedCol < this.getColumns() && tappedRow < this.pageCount) {
                this.setActive(true);
                this.cursorRow = tappedRow;
                this.cursorCol = tappedCol;
                // A second tap on the already selected cell marks it as highlighted
                if(wasActive && lastSelected == getSelectedIndex()) {
                	highlighted = true;
                }
                else
                {
                	highlighted = false;
                }
                this.refreshTooltip();
                return;
            }
        }
        else
    	{
    		wasActive = false;
    		highlighted = false;
    	}
        // The bar is split into an upper zone that scrolls up and a lower zone that scrolls down.
        // Each zone starts one bar width to its left, is three bar widths wide and extends by the
        // padding.
        if (scrollBar.active)
        {
            GameScreen2.getInstance().tapPending = true;
            final byte buttonWidth = ScrollList.barWidth;
            final byte padding = ScrollList.barPadding;
            final short x = this.scrollBar.x ;
            final short y = (short)(this.scrollBar.y);
            final int height = (this.scrollBar.endY - this.scrollBar.y) ;
            // Release events are tried before tap events for the same two zones.
            if (GameScreen2.getInstance().consumeReleaseInArea(x - buttonWidth, y - padding, buttonWidth * 3, (height>>1) + padding))
            {
                this.moveUp();
            }
            else if (GameScreen2.getInstance().consumeReleaseInArea(x - buttonWidth, y + (height>>1) - padding, buttonWidth * 3, (height>>1) + padding))
            {
                this.moveDown();
            }
            else if (GameScreen2.getInstance().consumeTapInRect(x - buttonWidth, y - padding, buttonWidth * 3, (height>>1) + padding))
            {
                this.moveUp();
            }
            else if (GameScreen2.getInstance().consumeTapInRect(x - buttonWidth, y + (height>>1) - padding, buttonWidth * 3, (height>>1) + padding))
            {
                this.moveDown();
            }
        }
    }
    
    public byte getAbsoluteRow() {
        return (byte)(this.cursorRow + this.scrollRow);
    }
    public byte getCursorCol() {
        return (byte) this.cursorCol;
    }	
    
    /**
     * The byte cast limits indices to 0..127; a larger index wraps to a negative value.
     */
    public byte getSelectedIndex() {
        return (byte)this.toIndex(this.getAbsoluteRow(), this.cursorCol);
    }
    
    /**
     * toIndex and toCell are inverses for the current column count. For example, with 4 columns
     * row 2 column 1 is slot 9, and 9 gives back row 2 column 1.
     */
    private int toIndex(final int row, final int col) {
        return row * this.columns + col;
    }
    
    private int[] toCell(final int index) {
        return new int[] { index / this.columns, index % this.columns };
    }
    
    public byte getPageCount() {
        return (byte)this.pageCount;
    }
    
    public byte getColumns() {
        return (byte)this.columns;
    }
    
    public int getOriginX() {
        return this.originX;
    }
    
    public int getOriginY() {
        return this.originY;
    }
    
    /**
     * Returns the larger of the fitted content width and the given width; handlePointer uses it as
     * the tap area width.
     */
    public int getContentWidth() {
        return (this.contentWidth < this.width) ? this.width : this.contentWidth;
    }
    
    /**
     * The visible rows at the 24 px pitch, minus the final gap.
     */
    public int getContentHeight() {
        return this.rowCount * InventoryGrid.CELL_HEIGHT - 2;
    }
    
    /**
     * Deactivating moves the cursor and scroll back to the top-left, hides the tooltip and zeroes
     * the six shared stat entries. Activating rebuilds the tooltip for the current cell.
     */
    public void setActive(final boolean active) {
        this.active = active;
        if (!active) {
            this.cursorRow = (this.cursorCol = 0);
            this.scrollRow = 0;
        }
        if(active) {
        	this.refreshTooltip();
        }
        else
        {
			GameState.config.setVisible(false);			
			if (GameState.statBuf != null) {
				GameState.statBuf[0] = GameState.statBuf[1] = GameState.statBuf[2] = GameState.statBuf[3] = GameState.statBuf[4] = GameState.statBuf[5] = 0;	
			}
        }
    }
    /**
     * Splits a slot index into a column and a row. For example, 9 with 4 columns gives row 2
     * column 1. The row is set as cursorRow and scrollRow is not touched. Unlike setActive,
     * deactivating here keeps the cursor.
     */
    public void setCursor(byte xy, boolean active) {
        this.active = active;
        this.cursorCol = (byte)(xy % this.columns);
        this.cursorRow = (byte)(xy / this.columns);
        if(active) {
        	this.refreshTooltip();
        }
    }
    public boolean isActive() {
        return this.active;
    }
     
    /**
     * Reports whether the table holds an entry at the cursor slot; a null table gives false.
     */
    public boolean hasItemAt(final Hashtable itemTable) {
        int checked = 0;
        final int index = toIndex(this.getAbsoluteRow(), this.getCursorCol());
        boolean result;
        if (itemTable == null || !itemTable.containsKey(new Integer(index))) {
            result = false;
        }
        else {
            result = true;
        }
        return result;
    }
    
    /**
     * Uses the table cached by the last draw call. Before any draw it is null, which takes the
     * empty branch of showTooltip.
     */
    public void refreshTooltip() {	
    	showTooltip(items);	
    }
    
    /**
     * Hides the tooltip first, then rebuilds it for the cursor slot. An ActorState gets a name
     * line and a team line. A RecordData gets a subtitle line, a price line, signed stat lines and
     * a level line.
     */
    public void showTooltip(final Hashtable itemTable) {		
        GameState.config.setVisible(false);		
    	if (BattleUi.getInstance().getMode() == -81 && BattleUi.sessionState == 0) {	
            if (itemTable != null && itemTable.containsKey(new Integer(this.getSelectedIndex()))) {
				final ActorState selectedUnit = (ActorState) itemTable.get(new Integer(this.getSelectedIndex()));		
                this.tooltipLines.removeAllElements();
				this.tooltipLines.addElement(selectedUnit.displayName);		
				this.tooltipLines.addElement(new StringBuffer().append("Cấp độ hiện tại:").append(selectedUnit.team).append("Cấp độ").toString());			
				final int width = 22;
                final int height = 22;
                final int markX = this.originX + this.cursorCol * (width + 2);
                final int markY = this.originY + this.cursorRow * (height + 2);						
				if (this.tooltipLines != null && this.tooltipLines.size() != 0) {		
					this.tooltipText = new String[this.tooltipLines.size()];		
					for (int i = 0; i < this.tooltipText.length; ++i) {		
						this.tooltipText[i] = this.tooltipLines.elementAt(i).toString();		
					}	
					GameState.config.showLines(this.tooltipText, (short)(markX + width), (short)(markY + height));
					GameState.config.setVisible(true);			
				}
			}	
		}
		else if (itemTable != null && itemTable.containsKey(new Integer(this.getSelectedIndex()))) {				
            final RecordData item = (RecordData) itemTable.get(new Integer(this.getSelectedIndex()));
			int adjustedDamage = 0;
			int damagePenalty = 0;	
			int adjustedHP = 0;	
			int adjustedDef = 0;	
			int adjustedHit = 0;	
			int adjustedEv = 0;
			int adjustedCriRate = 0;
			int adjustedCriFactor = 0;
			int adjustedSpeed = 0;				
			int adjustedMove = 0;
            // Stats are compared only in these listed modes. In other modes all ten values stay
            // zero, statBuf is not written, and no stat lines appear.
            if(GameState.getInstance().mapTable != null && (BattleUi.getInstance().getMode() == 39 || BattleUi.getInstance().getMode() == 38 || BattleUi.getInstance().getMode() == 37 || BattleUi.getInstance().getMode() == 36 
                || BattleUi.getInstance().getMode() == 10|| BattleUi.getInstance().getMode() == -127 || BattleUi.getInstance().getMode() == -81)) {	
                // The lookup happens before the containsKey check, but oldItem is used only in the
                // branch where the key exists.
                final RecordData oldItem = (RecordData) GameState.getInstance().mapTable.get(new Integer(item.group));	
                // Stats are shown as the difference to the currently equipped item of the same group
                if(GameState.getInstance().mapTable.containsKey(new Integer(item.group))) {
					damagePenalty = GameHud.getInstance().attrValue((byte)25, item.extraBytes, item.extraShorts) - GameHud.getInstance().attrValue((byte)25, oldItem.extraBytes, oldItem.extraShorts);		
					adjustedDamage = GameHud.getInstance().attrValue((byte)26, item.extraBytes, item.extraShorts) - GameHud.getInstance().attrValue((byte)26, oldItem.extraBytes, oldItem.extraShorts);		
					adjustedHP = GameHud.getInstance().attrValue((byte)13, item.extraBytes, item.extraShorts) - GameHud.getInstance().attrValue((byte)13, oldItem.extraBytes, oldItem.extraShorts);		
					adjustedDef = GameHud.getInstance().attrValue((byte)19, item.extraBytes, item.extraShorts) - GameHud.getInstance().attrValue((byte)19, oldItem.extraBytes, oldItem.extraShorts);		
					adjustedEv = GameHud.getInstance().attrValue((byte)9, item.extraBytes, item.extraShorts) - GameHud.getInstance().attrValue((byte)9, oldItem.extraBytes, oldItem.extraShorts);		
					adjustedHit = GameHud.getInstance().attrValue((byte)11, item.extraBytes, item.extraShorts) - GameHud.getInstance().attrValue((byte)11, oldItem.extraBytes, oldItem.extraShorts);
					adjustedSpeed = GameHud.getInstance().attrValue((byte)7, item.extraBytes, item.extraShorts) - GameHud.getInstance().attrValue((byte)7, oldItem.extraBytes, oldItem.extraShorts);		
					adjustedMove = GameHud.getInstance().attrValue((byte)8, item.extraBytes, item.extraShorts) - GameHud.getInstance().attrValue((byte)8, oldItem.extraBytes, oldItem.extraShorts);		
					adjustedCriRate = GameHud.getInstance().attrValue((byte)10, item.extraBytes, item.extraShorts) - GameHud.getInstance().attrValue((byte)10, oldItem.extraBytes, oldItem.extraShorts);		
					adjustedCriFactor = GameHud.getInstance().attrValue((byte)12, item.extraBytes, item.extraShorts) - GameHud.getInstance().attrValue((byte)12, oldItem.extraBytes, oldItem.extraShorts);	
				}
                else {
					damagePenalty = GameHud.getInstance().attrValue((byte)25, item.extraBytes, item.extraShorts);
					adjustedDamage = GameHud.getInstance().attrValue((byte)26, item.extraBytes, item.extraShorts);
					adjustedHP = GameHud.getInstance().attrValue((byte)13, item.extraBytes, item.extraShorts);
					adjustedDef = GameHud.getInstance().attrValue((byte)19, item.extraBytes, item.extraShorts);	
					adjustedEv = GameHud.getInstance().attrValue((byte)9, item.extraBytes, item.extraShorts);			
					adjustedHit = GameHud.getInstance().attrValue((byte)11, item.extraBytes, item.extraShorts);
					adjustedSpeed = GameHud.getInstance().attrValue((byte)7, item.extraBytes, item.extraShorts);
					adjustedMove = GameHud.getInstance().attrValue((byte)8, item.extraBytes, item.extraShorts);	
					adjustedCriRate = GameHud.getInstance().attrValue((byte)10, item.extraBytes, item.extraShorts);	
					adjustedCriFactor = GameHud.getInstance().attrValue((byte)12, item.extraBytes, item.extraShorts);
				}
				// Six of the ten values go to the shared stat buffer. The other four become
				// tooltip lines below.
				GameState.statBuf[0] = adjustedEv; GameState.statBuf[1] = adjustedHit; GameState.statBuf[2] = adjustedSpeed; GameState.statBuf[3] = adjustedMove; GameState.statBuf[4] = adjustedCriRate; GameState.statBuf[5] = adjustedCriFactor ;	
			}	
            this.tooltipLines.removeAllElements();	
            this.tooltipLines.addElement(item.subtitle);
			// A non-negative tier colors the tooltip from qualityColors; a negative tier passes 0
			// and hides it until the lines are shown.
			if(item.tier >= 0) {
				GameState.config.setVisible(true, GameConfig.qualityColors[item.tier]);
			}
			else
			{
				GameState.config.setVisible(false, 0);
			}
			
            // parentId takes precedence, and timestamp is shown only when parentId is not
            // positive.
            if(item.parentId > 0) {
				this.tooltipLines.addElement(new StringBuffer().append("Giá:").append(item.parentId).toString());
			}
            else if(item.timestamp > 0) {
				this.tooltipLines.addElement(new StringBuffer().append("Giá:").append(item.timestamp).toString());
			}
			// A positive value gets a leading "+", a negative value already carries its own minus
			// sign, and zero adds no line. For example, 12 against 9 shows +3.
			if (adjustedDamage != 0) {
				this.tooltipLines.addElement(new StringBuffer().append("Giới hạn tấn công").append((adjustedDamage > 0) ? (new StringBuffer().append("+").append(adjustedDamage).toString()) : (new StringBuffer().append("").append(adjustedDamage).toString())).toString());
			}	
			if (damagePenalty != 0) {	
				this.tooltipLines.addElement(new StringBuffer().append("Giới hạn tấn công thấp hơn").append((damagePenalty > 0) ? (new StringBuffer().append("+").append(damagePenalty).toString()) : (new StringBuffer().append("").append(damagePenalty).toString())).toString());	
			}	
			if (adjustedHP != 0) {		
				this.tooltipLines.addElement(new StringBuffer().append("Giá trị sức khỏe").append((adjustedHP > 0) ? (new StringBuffer().append("+").append(adjustedHP).toString()) : (new StringBuffer().append("").append(adjustedHP).toString())).toString());
			}	
			if (adjustedDef!= 0) {		
				this.tooltipLines.addElement(new StringBuffer().append("Phòng thủ vật lý").append((adjustedDef > 0) ? (new StringBuffer().append("+").append(adjustedDef).toString()) : (new StringBuffer().append("").append(adjustedDef).toString())).toString());	
			}	
			// A positive item.width adds a level requirement line.
			if (item.width > 0) {	
				this.tooltipLines.addElement(new StringBuffer().append("Yêu cầu trình độ:").append(item.width).append("Cấp độ").toString());	
			}	
			final int width = 22;		
            final int height = 22;
            // The tooltip is anchored at the bottom-right corner of the cursor cell within the
            // visible window.
            final int markX = this.originX + this.cursorCol * (width + 2);
            final int markY = this.originY + this.cursorRow * (height + 2);	
			if (this.tooltipLines != null && this.tooltipLines.size() != 0) {		
				this.tooltipText = new String[this.tooltipLines.size()];		
				for (int i = 0; i < this.tooltipText.length; ++i) {		
					this.tooltipText[i] = this.tooltipLines.elementAt(i).toString();		
				}	
				GameState.config.showLines(this.tooltipText, (short)(markX + width), (short)(markY + height));			
				GameState.config.setVisible(true);		
			}
        }	
		else {
			// An empty slot or a missing table clears the shared stats and hides the tooltip.
			GameState.statBuf[0] = GameState.statBuf[1] = GameState.statBuf[2] = GameState.statBuf[3] = GameState.statBuf[4] = GameState.statBuf[5] = 0;		
			GameState.config.setVisible(false);		
        }	
    }
    /**
     * Registers the class with Static under 38 when the class loads.
     */
    static
    {
        Static.regClass(38);
        cinitclone();
    }
    /**
     * Resets the shared vertical offset that paint applies to its rows.
     */
    public static void clears()
    {
        scrollOffset = 0;
    }
    public static void cinitclone()
    {
    }
    
    /**
     * Draws the resultMap entry at sequenceId as 2 rows of 6 cells. Each byte of its blob picks an
     * image frame. The cursor frame is then drawn centered on the cell position rather than at its
     * top-left.
     */
    public void paint(final Graphics g) {
        this.items = GameState.getInstance().resultMap;
        final int itemsPerRow = 22;
        final int itemsPerColumn = 22;
		final int rank = 0;
		final int spellID = 0;
        final int rs = 2;
        final int cs = 6;
        // With no entry for sequenceId, no cells are drawn, only the cursor and marker.
        if(this.items.containsKey(new Integer(GameState.getInstance().sequenceId))) {
			final RecordData item = (RecordData) this.items.get(new Integer(GameState.getInstance().sequenceId));
            byte[] bytes;
            if (item.blob != null) {
                bytes = item.blob;
            }
            else {
                // A missing blob is treated as 12 zero bytes.
                bytes = new byte[rs * cs];
            }
            for (int c = 0; c < rs; ++c) {
                for (int cc = 0; cc < cs; ++cc) {
                    final int cellX = this.originX + cc * (itemsPerRow + 2);
                    // Row c column cc reads byte cs * c + cc. For example, row 1 column 2 reads
                    // byte 8.
                    final int cellY = this.originY + c * (itemsPerColumn + 2) - scrollOffset * GameConfig.fontHeight;
                    // Values 2, 3 and 4 first draw frame 1 as an underlay. Value 4 is then drawn
                    // with the second image, and any other value with its own frame of the first
                    // image.
                    if (bytes[cs * c + cc] == 2 || bytes[cs * c + cc] == 3||  bytes[cs * c + cc] == 4) {
                        BattleUi.getInstance().npcImages[0].draw(g, 1, 0, cellX, cellY);
                    }
                    if (bytes[cs * c + cc] == 4) {      
                        BattleUi.getInstance().npcImages[1].draw(g, cellX, cellY);
                    } else {
                        BattleUi.getInstance().npcImages[0].draw(g, bytes[cs * c + cc], 0, cellX, cellY);
                    }
                }
            }
        }
        // Shifted half a cell up and left, so the frame is centered on the cell position that
        // paint draws at.
        final int cellX = this.originX + this.cursorCol * (itemsPerRow + 2) - (itemsPerRow >> 1);
        final int cellY = this.originY + this.cursorRow * (itemsPerColumn + 2) - (itemsPerColumn >> 1);
        final int cellSize = BattleUi.getInstance().cellSize;
        BattleUi.getInstance();
        // An extra marker is drawn at the cursor, offset by half of cellSize, when stateFlag is 1
        // and the state is visible.
        if (BattleUi.stateFlag == 1 && GameState.getInstance().isVisible) {
            BattleUi.getInstance().npcImages[2].draw(g, cellX + (cellSize >> 1), cellY + (cellSize >> 1));
        }
        if (this.isActive()) {
            UiRenderer.getInstance().drawAnimatedFrame(g, cellX, cellY, itemsPerRow, itemsPerColumn);
            if(tooltipText != null) GameState.config.setVisible(true);
            else
            GameState.config.setVisible(false);
        }
    }
    
    /**
     * Builds a one-line tooltip naming the blob value under the cursor.
     */
    public void showQualityTooltip() {
       	GameState.config.setVisible(false);
    	// Clearing tooltipText first means paint hides the tooltip when no line is built.
    	this.tooltipText = null;
    	this.items = GameState.getInstance().resultMap;
    	if(this.items.containsKey(new Integer(GameState.getInstance().sequenceId))) {
			final RecordData item = (RecordData) this.items.get(new Integer(GameState.getInstance().sequenceId));
			byte[] bytes = item.blob;	
			if (bytes == null) {
				bytes = new byte[12];
			}
			this.tooltipLines.removeAllElements();	
			// The byte at the selected index is read. That index matches paint's layout only when
			// columns is 6. Values 0 to 4 pick the matching label, and any other value adds no
			// line, so nothing is shown.
			if(bytes[getSelectedIndex()] == 0) {
				this.tooltipLines.addElement(PanelLayout.optionLabels[0]);
			}	
			else if(bytes[getSelectedIndex()] == 1) {
				this.tooltipLines.addElement(PanelLayout.optionLabels[1]);
			}
			else if(bytes[getSelectedIndex()] == 2) {
				this.tooltipLines.addElement(PanelLayout.optionLabels[2]);
			}	
			else if(bytes[getSelectedIndex()] == 3) {
				this.tooltipLines.addElement(PanelLayout.optionLabels[3]);
			}	
			else if(bytes[getSelectedIndex()] == 4) {
				this.tooltipLines.addElement(PanelLayout.optionLabels[4]);
			}
			final int width = 22;		
            final int height = 22;
            // The anchor is shifted by half a cell to match paint's centered frame. For example,
            // column 1 gives originX + 13, so the tooltip starts at originX + 35.
            final int markX = this.originX + this.cursorCol * (width + 2) - (width >> 1);
            final int markY = this.originY + this.cursorRow  * (height + 2) - (height >> 1);	
			if (this.tooltipLines != null && this.tooltipLines.size() != 0) {		
				this.tooltipText = new String[this.tooltipLines.size()];		
				for (int i = 0; i < this.tooltipText.length; ++i) {		
					this.tooltipText[i] = this.tooltipLines.elementAt(i).toString();	
				}	
				GameState.config.showLines(this.tooltipText, (short)(markX + width), (short)(markY + height));			
				GameState.config.setVisible(true);	
			}
		}
    }
    /**
     * Tap handling for the paint layout. The tap area is shifted up and left by half of cellSize.
     * A valid cell tap activates the grid and moves the cursor, without the repeat-tap highlight
     * or a tooltip refresh after the move.
     */
    public void handleClick() {
        GameScreen2.getInstance().tapPending = true;
        int cellSize = BattleUi.getInstance().cellSize;
        if (GameScreen2.getInstance().consumeTapInRect(this.originX - (cellSize >> 1), this.originY - (cellSize >> 1), this.width - 8, this.height - 3)) {
            // Rows use a 26 px step and columns a 25 px step, measured from the shifted origin.
            // For example, with cellSize 20 a tap 40 px right of originX is 50 px in, so it lands
            // in column 2.
            final byte tappedRow = (byte)((GameScreen2.getInstance().tapY - (this.originY - (cellSize >> 1))) / (InventoryGrid.CELL_HEIGHT + 2));
            final byte tappedCol = (byte)((GameScreen2.getInstance().tapX - (this.originX - (cellSize >> 1))) / (InventoryGrid.CELL_WIDTH + 1));
            if(tappedRow < this.rowCount && tappedCol < this.getColumns() && tappedRow < this.pageCount) {
                this.setActive(true);
                this.cursorRow = tappedRow;
                this.cursorCol = tappedCol;
                return;
            }
        }
        // Only while active, two 7 by 11 zones right of the grid, one at the top and one at the
        // bottom, scroll up and down.
        if (this.isActive()) {
            GameScreen2.getInstance().tapPending = true;
            if (GameScreen2.getInstance().consumeTapInRect(this.getOriginX() + this.getColumns() * InventoryGrid.CELL_HEIGHT + 2, this.originY - 2, 7, 11)) {
                this.moveUp();
            }
            else if (GameScreen2.getInstance().consumeTapInRect(this.getOriginX() + this.getColumns() * InventoryGrid.CELL_HEIGHT + 2, this.originY - 2 + this.height - 11, 7, 11)) {
                this.moveDown();
            }
        }
    }
}
