/*
 * Splits a rectangle into rowCount by columnCount rectangles, sized from per-row and per-column
 * percentages, and hands them out by 1-based position. The constructor checks the counts, then
 * setup stores the sizes and fills in default percentages, then buildCells lays out the Rect
 * array. Only after that are the percent sums checked, and they only raise a warning.
 */
package unnamed;

public class ItemGrid extends UiElement
{
    /**
     * Indexed [row][column] from 0; it stays null if the constructor rejected the counts.
     */
    private Rect[][] cells;
    private short rowCount;
    private short columnCount;
    private short originX;
    private short originY;
    private short totalWidth;
    private short totalHeight;
    private short cellWidth;
    private short cellHeight;
    private short[] rowPercents;
    private short[] columnPercents;
    
    /**
     * A zero or negative count is logged and the constructor returns, leaving cells null. Percent
     * arrays, when given, need at least rowCount and columnCount entries. Sums over 100 only log a
     * warning, and the cells then reach beyond totalWidth or totalHeight.
     */
    public ItemGrid(final short originX, final short originY, final short totalWidth, final short totalHeight, final short rowCount, final short columnCount, final short[] rowPercents, final short[] columnPercents) {
        if (rowCount <= 0 || columnCount <= 0) {
            DebugLog.getInstance().log("Error!!! Table的行列不能为0");
            return;
        }
        this.setup(originX, originY, totalWidth, totalHeight, rowCount, columnCount, rowPercents, columnPercents);
        this.buildCells();
        int rowSum = 0;
        int colSum = 0;
        for (int i = 0; i < this.rowPercents.length; ++i) {
            rowSum += this.rowPercents[i];
        }
        for (int i = 0; i < this.columnPercents.length; ++i) {
            colSum += this.columnPercents[i];
        }
        if (rowSum > 100) {
            DebugLog.getInstance().log("Warning!!! 行的百分比相加大于100");
        }
        if (colSum > 100) {
            DebugLog.getInstance().log("Warning!!! 列的百分比相加大于100");
        }
    }
    
    /**
     * row and column are 1-based, so getCell(1, 1) is the top-left cell.
     */
    public Rect getCell(final int row, final int column) {
        return this.cells[row - 1][column - 1];
    }
    
    private void setup(final short originX, final short originY, final short totalWidth, final short totalHeight, final short rowCount, final short columnCount, final short[] rowPercents, final short[] columnPercents) {
        this.rowCount = rowCount;
        this.columnCount = columnCount;
        this.originX = originX;
        this.originY = originY;
        this.totalWidth = totalWidth;
        this.totalHeight = totalHeight;
        // An even split in pixels, e.g. 240 / 3 = 80; buildCells sizes cells from the percentages
        // instead.
        this.cellWidth = (short)(this.totalWidth / this.columnCount);
        this.cellHeight = (short)(this.totalHeight / this.rowCount);
        short[] rowPercents2 = rowPercents;
        if (rowPercents2 == null) {
            // equal share in percent for every row
            rowPercents2 = new short[this.rowCount];
            for (int i = 0; i < this.rowCount; ++i) {
                // Integer division: three rows get 33 each, so 1 percent of the height is left
                // unused.
                rowPercents2[i] = (short)(100 / this.rowCount);
            }
        }
        short[] columnPercents2 = columnPercents;
        if (columnPercents2 == null) {
            // equal share in percent for every column
            columnPercents2 = new short[this.columnCount];
            for (int i = 0; i < this.columnCount; ++i) {
                columnPercents2[i] = (short)(100 / this.columnCount);
            }
        }
        this.rowPercents = rowPercents2;
        this.columnPercents = columnPercents2;
    }
    
    private void buildCells() {
        this.cells = new Rect[this.rowCount][this.columnCount];
        short left = this.originX;
        for (int i = 0; i < this.rowCount; ++i) {
            // The height is computed in int, then cut to short; e.g. 33 * 200 / 100 = 66.
            final short rowHeight = (short)(this.rowPercents[i] * this.totalHeight / 100);
            short top = this.originY;
            // originY is advanced by each row's height, so it acts as the running top edge. After
            // the loop it holds the bottom of the last row.
            this.originY += rowHeight;
            for (int j = 0; j < this.columnCount; ++j) {
                final short colWidth = (short)(this.columnPercents[j] * this.totalWidth / 100);
                final short cellLeft = left;
                // left runs across the columns and is reset to originX for every new row.
                left += colWidth;
                this.cells[i][j] = new Rect(cellLeft, top, colWidth, rowHeight);
                GameScreen2.graphics.setColor(65298);
                // Cell outlines are drawn on the shared GameScreen2 graphics only while this flag
                // is set.
                if (UiStrings.chatEnabled) {
                    GameScreen2.graphics.setColor(65298);
                    GameScreen2.graphics.drawRect(cellLeft, top, colWidth, rowHeight);
                }
            }
            left = this.originX;
        }
    }
}
