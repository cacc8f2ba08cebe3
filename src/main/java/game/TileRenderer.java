/*
 * Keeps a wrap-around offscreen buffer of 16-pixel map tiles and copies the visible part of it to
 * the screen. render works out which tile columns and rows the view covers. It redraws all of them
 * when needsRedraw is set, and otherwise only those newly exposed since the last call, then blits
 * the buffer in clipped pieces. Each tile lands at its map pixel position modulo the buffer size,
 * so scrolling never moves existing pixels. The buffer, its Graphics, the tile sheet and the tile
 * codes are shared through WorldMap, and initBuffer runs lazily whenever the buffer size is zero.
 */
package game;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class TileRenderer {
   private static int bufWidth;
   private static int bufHeight;
   /**
    * Tile range drawn by the last render, used to find newly exposed columns and rows.
    */
   private static int lastStartX;
   private static int lastStartY;
   private static int lastEndX;
   private static int lastEndY;
   public static byte[] tileMap;
   public static Image tileSheet;
   private static int tileSheetCols;
   public static boolean needsRedraw;
   public static int screenWidth;
   public static int screenHeight;
   private static int prevScreenWidth;
   private static int prevScreenHeight;
   private static int offsetX;
   private static int offsetY;

   static {
      Static.regClass(25);
      cinitclone();
   }

   public static void initBuffer() {
      screenWidth = GameConfig.armorMax;
      screenHeight = GameConfig.ringMax;
      prevScreenWidth = screenWidth;
      prevScreenHeight = screenHeight;
      // Rounds the screen down to whole tiles and adds two spare tiles: 240 gives 272 and 130
      // gives 160.
      bufWidth = screenWidth - screenWidth % 16 + 32;
      bufHeight = screenHeight - screenHeight % 16 + 32;
      WorldMap.getInstance().selectImage = Image.createImage(bufWidth, bufHeight);
      WorldMap.getInstance().graphics = WorldMap.getInstance().selectImage.getGraphics();
      tileSheet = WorldMap.getInstance().sourceImage;
      tileMap = WorldMap.getInstance().tileCodes;
   }

   /**
    * Row-major index: with 40 columns, col 3 row 2 gives 83.
    */
   public static int tileIndex(int col, int row) {
      return WorldMap.getInstance().cols * row + col;
   }

   public static void drawTiles(int startCol, int startRow, int endCol, int endRow) {
      if(bufWidth == 0 || bufHeight == 0) {
         initBuffer();
      }

      if(tileMap == null) {
         return;
      }

      // Buffer position is the map pixel position modulo the buffer size, so neighbouring tiles
      // stay neighbours across the wrap.
      int rowY = startRow * 16 % bufHeight;

      for(int row = startRow; row <= endRow; ++row) {
         int colX = startCol * 16 % bufWidth;

         for(int col = startCol; col <= endCol; ++col) {
            int index = tileIndex(col, row);
            // Clipping to the 16 by 16 cell keeps drawRegion inside it. Codes of -1 and
            // out-of-range indices draw nothing.
            WorldMap.getInstance().graphics.setClip(colX, rowY, 16, 16);
            if(index >= 0 && index < tileMap.length) {
               byte tile = tileMap[index];
               if(tile != -1) {
                  tileSheetCols = tileSheet.getWidth() / 16;
                  int cols = tileSheetCols;
                  // With a 128-pixel-wide sheet (8 columns), tile 19 is read from x 48, y 32.
                  int srcY = tile / cols * 16;
                  int srcX = tile % cols * 16;
                  byte transform = 0;
                  if(WorldMap.getInstance().objectData != null) {
                     // The per-tile value from objectData is passed to drawRegion as the MIDP
                     // Sprite transform.
                     transform = WorldMap.getInstance().objectData[index];
                  }

                  WorldMap.getInstance().graphics.drawRegion(tileSheet, srcX, srcY, 16, 16, transform, colX, rowY, 0);
               }
            }

            colX += 16;
            if(colX >= bufWidth) {
               colX -= bufWidth;
            }
         }

         rowY += 16;
         if(rowY >= bufHeight) {
            rowY -= bufHeight;
         }
      }

   }

   private static void drawBufferPart(Graphics g, int srcX, int srcY, int width, int height, int dstX, int dstY) {
      g.setClip(dstX, dstY, width, height);
      // Offsets the whole buffer so that buffer point srcX,srcY lands on dstX,dstY; the clip
      // limits what shows.
      g.drawImage(WorldMap.getInstance().selectImage, dstX - srcX, dstY - srcY, 0);
   }

   public static void render(Graphics g, int viewX, int viewY) {
      if(bufWidth == 0 || bufHeight == 0) {
         initBuffer();
      }

      // The +1 covers the partial tile when the view is not aligned to the tile grid.
      int startCol = viewX / 16;
      int endCol = startCol + GameConfig.armorMax / 16 + 1;
      int startRow = viewY / 16;
      int endRow = startRow + GameConfig.ringMax / 16 + 1;
      if(needsRedraw) {
         needsRedraw = false;
         drawTiles(startCol, startRow, endCol, endRow);
         lastStartX = startCol;
         lastStartY = startRow;
         lastEndX = endCol;
         lastEndY = endRow;
      }

      // Only newly exposed columns are drawn: moving from 10..26 to 11..27 draws column 27 alone.
      // Moving left draws from the new start up to one before the old start.
      if(lastStartX != startCol) {
         int fromCol;
         int toCol;
         if(lastStartX < startCol) {
            fromCol = lastEndX + 1;
            toCol = endCol;
         } else {
            fromCol = startCol;
            toCol = lastStartX - 1;
         }

         drawTiles(fromCol, startRow, toCol, endRow);
         lastStartX = startCol;
         lastEndX = endCol;
      }

      // Rows follow the same rule, but this also runs when only endRow changes.
      if(lastStartY != startRow || lastEndY != endRow) {
         int fromRow;
         int toRow;
         if(lastStartY < startRow) {
            fromRow = lastEndY + 1;
            toRow = endRow;
         } else {
            fromRow = startRow;
            toRow = lastStartY - 1;
         }

         drawTiles(startCol, fromRow, endCol, toRow);
         lastStartY = startRow;
         lastEndY = endRow;
      }

      // The buffer wraps around, so it is blitted in up to four pieces.
      int srcX = viewX % bufWidth;
      int srcY = viewY % bufHeight;
      int endX = (viewX + GameConfig.armorMax) % bufWidth;
      int endY = (viewY + GameConfig.ringMax) % bufHeight;
      // endX > srcX means the span does not cross the buffer's right edge. With buffer 272, screen
      // 240 and viewX 100, srcX is 100 and endX is 68: 172 pixels come from x 100, and 68 from x 0
      // drawn at screen x 172.
      if(endX > srcX) {
         if(endY > srcY) {
            drawBufferPart(g, srcX, srcY, GameConfig.armorMax, GameConfig.ringMax, 0, 0);
         } else {
            drawBufferPart(g, srcX, srcY, GameConfig.armorMax, GameConfig.ringMax - endY, 0, 0);
            drawBufferPart(g, srcX, 0, GameConfig.armorMax, endY, 0, offsetY + GameConfig.ringMax - endY);
         }
      } else if(endY > srcY) {
         drawBufferPart(g, srcX, srcY, GameConfig.armorMax - endX, GameConfig.ringMax, 0, 0);
         drawBufferPart(g, 0, srcY, endX, GameConfig.ringMax, offsetX + GameConfig.armorMax - endX, 0);
      } else {
         drawBufferPart(g, srcX, srcY, GameConfig.armorMax - endX, GameConfig.ringMax - endY, 0, 0);
         drawBufferPart(g, srcX, 0, GameConfig.armorMax - endX, endY, 0, offsetY + GameConfig.ringMax - endY);
         drawBufferPart(g, 0, srcY, endX, GameConfig.ringMax - endY, offsetX + GameConfig.armorMax - endX, 0);
         drawBufferPart(g, 0, 0, endX, endY, offsetX + GameConfig.armorMax - endX, offsetY + GameConfig.ringMax - endY);
      }

      // Resets the clip to the full screen for later drawing and flags WorldMap animation as dirty
      // after every render.
      g.setClip(0, 0, GameConfig.armorMax, GameConfig.weaponMax);
      WorldMap.getInstance().animDirty = true;
   }

   public static void cinitclone() {
      needsRedraw = true;
      screenWidth = GameConfig.armorMax;
      screenHeight = GameConfig.ringMax;
      prevScreenWidth = screenWidth;
      prevScreenHeight = screenHeight;
      offsetX = 0;
      offsetY = 0;
   }

   public static void clears() {
      // A buffer size of zero makes the next drawTiles or render rebuild the buffer through
      // initBuffer.
      bufWidth = 0;
      bufHeight = 0;
      lastStartX = 0;
      lastStartY = 0;
      lastEndX = 0;
      lastEndY = 0;
      tileMap = (byte[])null;
      tileSheet = null;
      tileSheetCols = 0;
      needsRedraw = false;
      screenWidth = 0;
      screenHeight = 0;
      prevScreenWidth = 0;
      prevScreenHeight = 0;
      offsetX = 0;
      offsetY = 0;
   }
}
