/*
 * Splits a rectangle into a rows-by-columns grid of Rect cells whose sizes come from per-row and
 * per-column percentages, computed once at construction. When GameConfig2.isPaused is set, each
 * cell outline is drawn on the shared screen graphics as the cell is built.
 */
package game;

public class GridTable extends Renderable {
    private Rect[][] cells;
    private short rows;
    private short cols;
    private short originX;
    private short originY;
    private short totalWidth;
    private short totalHeight;
    private short cellWidth;
    private short cellHeight;
    private short[] rowPercents;
    private short[] colPercents;

    public GridTable(short x, short y, short w, short h, short rowCount, short colCount,
                     short[] rowPcts, short[] colPcts) {
        // With a non-positive count the constructor returns before any field is set, so cells
        // stays null.
        if (rowCount <= 0 || colCount <= 0) {
            DebugLog.getInstance().log("Error!!! Table的行列不能为0");
            return;
        }
        initSizes(x, y, w, h, rowCount, colCount, rowPcts, colPcts);
        buildCells();
        int totalRows = 0;
        int totalCols = 0;
        for (int i = 0; i < this.rowPercents.length; i++) {
            totalRows += this.rowPercents[i];
        }
        for (int i = 0; i < this.colPercents.length; i++) {
            totalCols += this.colPercents[i];
        }
        // Only sums above 100 are logged. Smaller sums leave an uncovered strip at the bottom or
        // right edge.
        if (totalRows > 100) {
            DebugLog.getInstance().log("Warning!!! 行的百分比相加大于100");
        }
        if (totalCols > 100) {
            DebugLog.getInstance().log("Warning!!! 列的百分比相加大于100");
        }
    }

    /**
     * Row and column numbers are 1-based.
     */
    public Rect getCell(int rowNum, int colNum) {
        return cells[rowNum - 1][colNum - 1];
    }

    private void initSizes(short x, short y, short w, short h, short rowCount, short colCount,
                           short[] rowPcts, short[] colPcts) {
        rows = rowCount;
        cols = colCount;
        originX = x;
        originY = y;
        totalWidth = w;
        totalHeight = h;
        cellWidth = (short) (totalWidth / cols);
        cellHeight = (short) (totalHeight / rows);
        // Null percentages become equal integer shares. For example, 3 rows give 33 each, which
        // covers 99% of the height.
        if (rowPcts == null) {
            rowPcts = new short[rows];
            for (int i = 0; i < rows; i++) {
                rowPcts[i] = (short) (100 / rows);
            }
        }
        if (colPcts == null) {
            colPcts = new short[cols];
            for (int i = 0; i < cols; i++) {
                colPcts[i] = (short) (100 / cols);
            }
        }
        rowPercents = rowPcts;
        colPercents = colPcts;
    }

    private void buildCells() {
        cells = new Rect[rows][cols];
        short cursorX = originX;
        for (int r = 0; r < rows; r++) {
            // The int product is taken before dividing. For example, 25% of a table 320 high is
            // 25*320/100 = 80, and truncation may leave a few pixels unused.
            short height = (short) (rowPercents[r] * totalHeight / 100);
            short startY = originY;
            // originY itself serves as the row cursor, so after building it holds the y just below
            // the last row.
            originY += height;
            for (int c = 0; c < cols; c++) {
                short width = (short) (colPercents[c] * totalWidth / 100);
                short startX = cursorX;
                cursorX += width;
                cells[r][c] = new Rect(startX, startY, width, height);
                GameScreen2.screenGraphics.setColor(65298);
                if (GameConfig2.isPaused) {
                    GameScreen2.screenGraphics.setColor(65298);
                    GameScreen2.screenGraphics.drawRect(startX, startY, width, height);
                }
            }
            // Each row restarts x at the table's left edge.
            cursorX = originX;
        }
    }
}
