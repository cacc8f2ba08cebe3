/*
 * Splits a drawing area into a rows-by-cols grid of Rect cells, with each row and column sized as
 * a percentage of the area's height and width. The constructor checks the counts, layout stores
 * the geometry and fills in even percentages for any null ratio array, and buildCells then places
 * the cells using running offsets. getCell reads the finished cells with 1-based indices.
 */
package app.game;

public class GridTable extends BaseComponent {
  private Rect[][] cells;
  private short rows;
  private short cols;
  private short x;
  private short y;
  private short width;        //绘制区域的宽度
  private short height;        //绘制区域的高度
  private short cellWidth;
  private short cellHeight;
  private short[] rowRatio;   //每一行的绘制高度比例
  private short[] colRatio;   //每一列的绘制宽度比例

  /**
   * 表格：按给定比例划分单元格
   * @param x           绘制区域左上角X坐标
   * @param y           绘制区域左上角Y坐标
   * @param width       绘制区域宽度
   * @param height      绘制区域高度
   * @param rows        行数
   * @param cols        列数
   * @param rowRatio    每一行的绘制高度比例
   * @param colRatio    每一列的绘制宽度比例
   */
  public GridTable(short x, short y
    , short width, short height
    , short rows, short cols
    , short[] rowRatio, short[] colRatio)
  {
    // Zero or negative counts log and return early, leaving cells null, so any later getCell call
    // on this table fails.
    if (rows <= 0 || cols <= 0)
    {
      DebugLog.getInstance().log("Error!!! Table的行列不能为0");
      return;
    }
    layout(x, y, width, height, rows, cols, rowRatio, colRatio);
    buildCells();

    //打印调试信息...
    int rowSum = 0;
    int colSum = 0;
    for (int i = 0; i < this.rowRatio.length; i++)
    {
      rowSum += this.rowRatio[i];
    }
    for (int i = 0; i < this.colRatio.length; i++)
    {
      colSum += this.colRatio[i];
    }
    // The cells are already built at this point, so a total over 100 only logs, and the cells
    // extend past the area's edge.
    if (rowSum > 100)
    {
      DebugLog.getInstance().log("Warning!!! 行的百分比相加大于100");
    }
    if (colSum > 100)
    {
      DebugLog.getInstance().log("Warning!!! 列的百分比相加大于100");
    }
  }

  /**
   * 获取单元格矩形框对象
   * 注：索引从1开始
   * @param row         单元格所在行索引
   * @param col         单元格所在列索引
   * @return 单元格矩形框
   */
  public Rect getCell(int row, int col)
  {
    // Indices are 1-based: getCell(1, 1) returns cells[0][0], and 0 or a value above rows or cols
    // throws.
    return cells[row - 1][col - 1];
  }

  //初始化表格 x: 绘制区域左上角X坐标; y: 绘制区域左上角Y坐标; width: 绘制区域宽度
  private void layout(short x, short y
    , short width, short height
    , short rows, short cols
    , short[] rowRatio, short[] colRatio)
  {
    this.rows = rows;
    this.cols = cols;
    this.x = x;
    this.y = y;
    this.width = width;
    this.height = height;

    cellWidth = (short)(this.width / this.cols);
    cellHeight=  (short)(this.height / this.rows);

    //获取每行高度百分比...
    if (rowRatio == null)
    {
      rowRatio = new short[this.rows];
      for (int i = 0; i < this.rows; i++)
      {
        // Integer division drops the remainder, so 3 rows get 33 each, summing to 99, and a thin
        // strip at the bottom stays uncovered.
        rowRatio[i] = (short)(100 / this.rows);
       }
    }

    //获取每列宽度百分比
    if (colRatio == null)
    {
      colRatio = new short[this.cols];
      for (int i = 0; i < this.cols; i++)
      {
        colRatio[i] = (short)(100 / this.cols);
      }
    }

    this.rowRatio = rowRatio;
    this.colRatio = colRatio;
  }

  //计算每个格子的大小
  private void buildCells()
  {
    cells = new Rect[rows][cols];
    short curX = this.x;
    short curY, curW, curH;
    for (int i = 0; i < rows; i++)
    {
      // The product is computed in int before the cast, so ratio 33 with height 200 gives 6600 /
      // 100 = 66.
      curH = (short)(rowRatio[i] * this.height / 100);        //当前行的高度
      curY = this.y;
      // this.y itself advances each row, so it ends at the last row's bottom edge rather than the
      // area's top.
      this.y += curH;

      for (int j = 0; j < cols; j++)
      {
        curW = (short)(colRatio[j] * this.width / 100);     //当前列的宽度
        cells[i][j] = new Rect(curX, curY, curW, curH);

        GameScreen2.currentGraphics.setColor(0xFF12);   //绿色
        if (UiConfig.showNames)
        {
          GameScreen2.currentGraphics.setColor(0xFF12);   //绿色
          GameScreen2.currentGraphics.drawRect(curX, curY, curW, curH);
        }
        curX += curW;
      }
      curX = this.x;
    }
  }
}
