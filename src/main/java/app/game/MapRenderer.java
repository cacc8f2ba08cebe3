/*
 * Draws a tile map through an off-screen ring buffer held on MapView: the buffer is the viewport
 * rounded down to whole 16 px tiles plus two spare tiles each way, and each tile lands at its map
 * position modulo the buffer size. drawMap repaints the whole visible range only when needsRedraw
 * is set; otherwise it draws just the columns and rows that scrolled into view. It then copies the
 * buffer to the screen in one, two or four clipped pieces, depending on whether the view wraps the
 * buffer's right or bottom edge. initViewport builds the sizes and buffer lazily on the first draw
 * after clears.
 */
package app.game;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// Tile-based map renderer with viewport scrolling
public class MapRenderer {
    /**
     * Zero means not yet set up; drawTiles and drawMap call initViewport when either is 0.
     */
    private static int tileAreaWidth;
    private static int tileAreaHeight;
    /**
     * Tile range painted into the buffer by the last drawMap, compared with the new range to find
     * newly exposed edges.
     */
    private static int lastStartCol;
    private static int lastStartRow;
    private static int lastEndCol;
    private static int lastEndRow;
    public static byte[] tileIds;        // map tile indices
    public static Image tileSheet;         // map tileset image
    private static int sheetColumns;           // columns in tileset image
    /**
     * When true, the next drawMap repaints the whole visible range.
     */
    public static boolean needsRedraw;
    public static int viewportWidth;
    public static int viewportHeight;
    private static int cachedWidth;            // cached viewport width
    private static int cachedHeight;           // cached viewport height
    private static int scrollOffsetX;          // scroll offset X
    private static int scrollOffsetY;           // scroll offset Y
    
    public static void initViewport() {
        viewportWidth = GameConfig.hpBonus;
        viewportHeight = GameConfig.expBonus;
        cachedWidth = viewportWidth;
        cachedHeight = viewportHeight;
        // Example: viewport width 250 gives 240 + 32 = 272, so the buffer holds 17 tile columns,
        // two more than the 15 whole tiles that fit the width.
        tileAreaWidth = 32 + (viewportWidth - (viewportWidth % 16));
        tileAreaHeight = 32 + (viewportHeight - (viewportHeight % 16));
        // The buffer image and its Graphics live on MapView; drawTiles paints through that
        // Graphics and drawPart copies from the image.
        MapView.getInstance().hoverImage = Image.createImage(tileAreaWidth, tileAreaHeight);
        MapView.getInstance().graphics = MapView.getInstance().hoverImage.getGraphics();
        tileSheet = MapView.getInstance().mapImage;
        tileIds = MapView.getInstance().terrainRaw;
    }
    
    public static int tileIndexAt(int col, int row) {
        // Row-major index; example: with 50 grid columns, col 3 row 2 gives 103.
        return (row * MapView.getInstance().gridCols) + col;
    }
    
    public static void drawTiles(int startCol, int startRow, int endCol, int endRow) {
        if (tileAreaWidth == 0 || tileAreaHeight == 0) {
            initViewport();
        }
        
        if (tileIds == null) return;
        
        // Start positions wrap modulo the buffer size, so a given tile always lands in the same
        // buffer cell.
        int py = (startRow * 16) % tileAreaHeight;
        int tileIdx;
        int fb;
        
        for (int row = startRow; row <= endRow; row++) {
            int px = (startCol * 16) % tileAreaWidth;
            for (int col = startCol; col <= endCol; col++) {
                tileIdx = tileIndexAt(col, row);
                // Clipping each 16 px cell keeps drawRegion from spilling into neighbouring cells.
                MapView.getInstance().graphics.setClip(px, py, 16, 16);
                
                // Indices outside tileIds and cells holding -1 are skipped, leaving whatever the
                // buffer already had there.
                if (tileIdx >= 0 && tileIdx < tileIds.length && tileIds[tileIdx] != (byte) -1) {
                    sheetColumns = tileSheet.getWidth() / 16;
                    // Example: a 128 px wide sheet has 8 columns, so tile 19 is read from x 48, y
                    // 32.
                    int sheetY = (tileIds[tileIdx] / sheetColumns) * 16;
                    int sheetX = (tileIds[tileIdx] % sheetColumns) * 16;
                    fb = 0;
                    // tileData supplies the drawRegion transform for each cell; without it tiles
                    // are drawn untransformed.
                    if (MapView.getInstance().tileData != null) {
                        fb = MapView.getInstance().tileData[tileIdx];
                    }
                    MapView.getInstance().graphics.drawRegion(tileSheet, sheetX, sheetY, 16, 16, fb, px, py, 0);
                }
                
                px += 16;
                // Wrapping here lets a range that crosses the buffer's right edge continue at x 0.
                if (px >= tileAreaWidth) {
                    px -= tileAreaWidth;
                }
            }
            py += 16;
            if (py >= tileAreaHeight) {
                py -= tileAreaHeight;
            }
        }
    }
    
    private static void drawPart(Graphics g, int lx, int ty, int w, int h, int x, int y) {
        // Clips to the screen rectangle and draws the whole buffer shifted so buffer point (lx,
        // ty) lands at (x, y); only the clipped piece shows.
        g.setClip(x, y, w, h);
        g.drawImage(MapView.getInstance().hoverImage, x - lx, y - ty, 0);
    }
    
    public static void drawMap(Graphics g, int cameraX, int cameraY) {
        if (tileAreaWidth == 0 || tileAreaHeight == 0) {
            initViewport();
        }
        
        int startCol = cameraX / 16;
        // One extra column and row are included so a partly visible last tile is painted.
        int endCol = startCol + (GameConfig.hpBonus / 16) + 1;
        int startRow = cameraY / 16;
        int endRow = startRow + (GameConfig.expBonus / 16) + 1;
        
        // A full redraw also records the range, so the edge checks below find nothing new.
        if (needsRedraw) {
            needsRedraw = false;
            drawTiles(startCol, startRow, endCol, endRow);
            lastStartCol = startCol;
            lastStartRow = startRow;
            lastEndCol = endCol;
            lastEndRow = endRow;
        }
        
        // Scrolling right paints only the columns past lastEndCol, scrolling left paints from
        // startCol up to lastStartCol - 1, in both cases over the new row range.
        if (lastStartCol != startCol) {
            if (lastStartCol < startCol) {
                drawTiles(lastEndCol + 1, startRow, endCol, endRow);
            } else {
                drawTiles(startCol, startRow, lastStartCol - 1, endRow);
            }
            lastStartCol = startCol;
            lastEndCol = endCol;
        }
        
        // Rows follow the same new-edge rule, using the column range already updated above.
        if (lastStartRow != startRow || lastEndRow != endRow) {
            if (lastStartRow < startRow) {
                int destY = lastEndRow + 1;
                drawTiles(startCol, destY, endCol, endRow);
            } else {
                drawTiles(startCol, startRow, endCol, lastStartRow - 1);
            }
            lastStartRow = startRow;
            lastEndRow = endRow;
        }
        
        // Example: buffer 272 wide, cameraX 200, screen 240: px is 200 and endPx is 440 % 272 =
        // 168, below px, so the view wraps and is drawn as 72 px from buffer x 200 plus 168 px
        // from buffer x 0 placed at screen x 72.
        int px = cameraX % tileAreaWidth;
        int py = cameraY % tileAreaHeight;
        int endPx = (cameraX + GameConfig.hpBonus) % tileAreaWidth;
        int endPy = (cameraY + GameConfig.expBonus) % tileAreaHeight;
        int mapWidth;
        
        if (endPx > px) {
            if (endPy > py) {
                drawPart(g, px, py, GameConfig.hpBonus, GameConfig.expBonus, 0, 0);
            } else {
                mapWidth = 0;
                drawPart(g, px, py, GameConfig.hpBonus, GameConfig.expBonus - endPy, mapWidth, mapWidth);
                drawPart(g, px, 0, GameConfig.hpBonus, endPy, mapWidth, (mapWidth + scrollOffsetY) + GameConfig.expBonus - endPy);
            }
        } else if (endPy > py) {
            drawPart(g, px, py, GameConfig.hpBonus - endPx, GameConfig.expBonus, 0, 0);
            drawPart(g, 0, py, endPx, GameConfig.expBonus, (0 + scrollOffsetX) + GameConfig.hpBonus - endPx, 0);
        } else {
            // When both edges wrap, four pieces are drawn, one for each corner region the view
            // covers in the buffer.
            mapWidth = (0 + scrollOffsetX) + GameConfig.hpBonus - endPx;
            int mapHeight = (0 + scrollOffsetY) + GameConfig.expBonus - endPy;
            drawPart(g, px, py, GameConfig.hpBonus - endPx, GameConfig.expBonus - endPy, 0, 0);
            drawPart(g, px, 0, GameConfig.hpBonus - endPx, endPy, 0, mapHeight);
            drawPart(g, 0, py, endPx, GameConfig.expBonus - endPy, mapWidth, 0);
            drawPart(g, 0, 0, endPx, endPy, mapWidth, mapHeight);
        }
        
        // The clip height uses mpBonus, the full screen, while the map area uses expBonus;
        // MapView.redraw is then set.
        g.setClip(0, 0, GameConfig.hpBonus, GameConfig.mpBonus);
        MapView.getInstance().redraw = true;
    }

    static { Static.regClass(25); cinitclone(); }
    public static void cinitclone() {
        // Requests a full repaint on the next drawMap and seeds the viewport sizes and zero scroll
        // offsets.
        needsRedraw = true;
        viewportWidth = GameConfig.hpBonus;
        viewportHeight = GameConfig.expBonus;
        cachedWidth = viewportWidth;
        cachedHeight = viewportHeight;
        scrollOffsetX = 0;
        scrollOffsetY = 0;
    }
    public static void clears() {
        // Zero sizes make the next draw rebuild the buffer, but needsRedraw is left false, so only
        // newly exposed edges are painted until it is set again.
        tileAreaWidth = 0;
        tileAreaHeight = 0;
        lastStartCol = 0;
        lastStartRow = 0;
        lastEndCol = 0;
        lastEndRow = 0;
        tileIds = null;
        tileSheet = null;
        sheetColumns = 0;
        needsRedraw = false;
        viewportWidth = 0;
        viewportHeight = 0;
        cachedWidth = 0;
        cachedHeight = 0;
        scrollOffsetX = 0;
        scrollOffsetY = 0;
    }
}
