/*
 * Renders the tile map through an off-screen image used as a wrapping ring buffer, so scrolling
 * redraws only the tile columns and rows that newly come into view. initBuffer sizes that image
 * from the screen width and the map view height and stores it and its Graphics on GameMap. It also
 * takes the tile image and the tile index array from GameMap. render works out the visible tile
 * range from the camera, calls drawTiles for the whole range when dirty or for the strips that
 * changed since the last call, then copies the visible area to the screen in one to four clipped
 * blocks. All state is static, and clears zeroes it so the buffer is rebuilt on next use.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class MapRenderer {
	
	/**
	 * Buffer size in pixels; zero means initBuffer has not run since the last clears.
	 */
	private static int bufferWidth;
	private static int bufferHeight;
	/**
	 * Tile range drawn by the previous render, used to find the strips that have come into view.
	 */
	private static int lastLeft;
	private static int lastTop;
	private static int lastRight;
	private static int lastBottom;
	public static byte[] tileIndices;
	public static Image tileImage;
	private static int tilesPerRow;
	/**
	 * When true, the next render redraws the whole visible tile range.
	 */
	public static boolean dirty;
	public static int screenWidth;
	/**
	 * Holds the map view height, not the full screen height.
	 */
	public static int screenHeight;
	private static int cachedWidth;
	private static int cachedHeight;
	/**
	 * Extra destination offset added to the wrapped blocks; this class only ever sets it to 0.
	 */
	private static int offsetX;
	private static int offsetY;

	static {
		Static.regClass(25);
		cinitclone();
	}
	
	public static void initBuffer() {
		screenWidth = GameConfig.screenWidth;
		screenHeight = GameConfig.mapViewHeight;
		cachedWidth = screenWidth;
		cachedHeight = screenHeight;
		// Rounds down to whole tiles and adds two tiles, enough for the screenWidth / 16 + 2
		// columns that render draws. A 240-wide screen gives 272 pixels (17 tiles), and a 180-wide
		// screen gives 180 - 4 + 32 = 208.
		bufferWidth = screenWidth - screenWidth % 16 + 32;
		bufferHeight = screenHeight - screenHeight % 16 + 32;

		GameMap.getInstance().overlayImage = Image.createImage(bufferWidth, bufferHeight);
		GameMap.getInstance().graphics = GameMap.getInstance().overlayImage.getGraphics();
		tileImage = GameMap.getInstance().mapImage;
		tileIndices = GameMap.getInstance().map;
	}
	
	public static int tileIndex(int x, int y) {
		// Row-major index into the map array, with mapCols tiles per row.
		return GameMap.getInstance().mapCols * y + x;
	}
	
	public static void drawTiles(int startX, int startY, int endX, int endY) {
		// Creates the buffer on first use or after clears.
		if(bufferWidth == 0 || bufferHeight == 0) {
			initBuffer();
		}
		if(tileIndices == null) {
			return;
		}

		// Tiles map onto the buffer by position modulo the buffer size, so a given tile always
		// lands in the same cell wherever the camera is.
		int pixelY = (startY * 16) % bufferHeight;

		for(int row = startY; row <= endY; ++row) {
			int pixelX = (startX * 16) % bufferWidth;
			
			for(int col = startX; col <= endX; ++col) {
				int index = tileIndex(col, row);
				// Clipping to the 16-pixel cell keeps a tile from drawing over its neighbours.
				// Cells whose index is out of range or whose tile id is -1 are left as they were.
				GameMap.getInstance().graphics.setClip(pixelX, pixelY, 16, 16);
				if(index >= 0 && index < tileIndices.length) {
					byte tileId = tileIndices[index];
					if(tileId != -1) {
						tilesPerRow = tileImage.getWidth() / 16;
						int perRow = tilesPerRow;
						// Tile ids count across the tileset image row by row. With 8 tiles per
						// row, id 21 is at row 2, column 5, so the source is (80, 32).
						int srcY = (tileId / perRow) * 16;
						int srcX = (tileId % perRow) * 16;
						byte flags = 0;
						if(GameMap.getInstance().terrain != null) {
							// The terrain byte for the cell is passed to drawRegion as its
							// transform.
							flags = GameMap.getInstance().terrain[index];
						}

						GameMap.getInstance().graphics.drawRegion(tileImage, srcX, srcY, 16, 16, flags, pixelX, pixelY, 0);
					}
				}
				
				pixelX += 16;
				// Wraps the write position back to the buffer's left edge once it passes the right
				// edge.
				if(pixelX >= bufferWidth) {
					pixelX -= bufferWidth;
				}
			}

			pixelY += 16;
			if(pixelY >= bufferHeight) {
				pixelY -= bufferHeight;
			}
		}
	}
	
	private static void drawBlock(Graphics graphics, int originX, int originY, int width, int height, int x, int y) {
		// Clips to the destination rectangle and draws the whole buffer shifted so that buffer
		// point (originX, originY) lands at (x, y).
		graphics.setClip(x, y, width, height);
		graphics.drawImage(GameMap.getInstance().overlayImage, x - originX, y - originY, 0);
	}
	
	public static void render(Graphics graphics, int cameraX, int cameraY) {
		if(bufferWidth == 0 || bufferHeight == 0) {
			initBuffer();
		}

		// The visible range spans one extra column and one extra row, so partly shown tiles at the
		// edges are drawn too.
		int startCol = cameraX / 16;
		int endCol = startCol + GameConfig.screenWidth / 16 + 1;
		int startRow = cameraY / 16;
		int endRow = startRow + GameConfig.mapViewHeight / 16 + 1;

		// A full redraw also records the new range, so the strip checks below find nothing to do
		// on this call.
		if(dirty) {
			dirty = false;
			drawTiles(startCol, startRow, endCol, endRow);
			lastLeft = startCol;
			lastTop = startRow;
			lastRight = endCol;
			lastBottom = endRow;
		}

		// Horizontal scroll: moving right draws the columns from the old right edge + 1 to the new
		// right edge, and moving left draws from the new left edge to the old left edge - 1.
		if(lastLeft != startCol) {
			int from, to;
			if(lastLeft < startCol) {
				from = lastRight + 1;
				to = endCol;
			} else {
				from = startCol;
				to = lastLeft - 1;
			}
			drawTiles(from, startRow, to, endRow);
			lastLeft = startCol;
			lastRight = endCol;
		}

		// The same for rows, using the new column range so the corner already drawn by the column
		// pass is covered as well.
		if(lastTop != startRow || lastBottom != endRow) {
			int from, to;
			if(lastTop < startRow) {
				from = lastBottom + 1;
				to = endRow;
			} else {
				from = startRow;
				to = lastTop - 1;
			}
			drawTiles(startCol, from, endCol, to);
			lastTop = startRow;
			lastBottom = endRow;
		}

		// Copy the visible area out of the wrapping buffer, split into up to four blocks where it wraps
		int srcX = cameraX % bufferWidth;
		int srcY = cameraY % bufferHeight;
		// Example with bufferWidth 272 and a 240-pixel screen: cameraX 100 gives srcX 100 and endX
		// 340 % 272 = 68, so the view wraps. The first block shows buffer columns 100 to 271
		// across 172 screen pixels, and the second shows buffer columns 0 to 67 starting at screen
		// x 172.
		int endX = (cameraX + GameConfig.screenWidth) % bufferWidth;
		int endY = (cameraY + GameConfig.mapViewHeight) % bufferHeight;

		// endX greater than srcX means there is no horizontal wrap, and the same holds for Y. Each
		// branch splits the copy only along the axes that wrap.
		if(endX > srcX) {
			if(endY > srcY) {
				drawBlock(graphics, srcX, srcY, GameConfig.screenWidth, GameConfig.mapViewHeight, 0, 0);
			} else {
				drawBlock(graphics, srcX, srcY, GameConfig.screenWidth, GameConfig.mapViewHeight - endY, 0, 0);
				drawBlock(graphics, srcX, 0, GameConfig.screenWidth, endY, 0, offsetY + (GameConfig.mapViewHeight - endY));
			}
		} else {
			if(endY > srcY) {
				drawBlock(graphics, srcX, srcY, GameConfig.screenWidth - endX, GameConfig.mapViewHeight, 0, 0);
				drawBlock(graphics, 0, srcY, endX, GameConfig.mapViewHeight, offsetX + (GameConfig.screenWidth - endX), 0);
			} else {
				drawBlock(graphics, srcX, srcY, GameConfig.screenWidth - endX, GameConfig.mapViewHeight - endY, 0, 0);
				drawBlock(graphics, srcX, 0, GameConfig.screenWidth - endX, endY, 0, offsetY + (GameConfig.mapViewHeight - endY));
				drawBlock(graphics, 0, srcY, endX, GameConfig.mapViewHeight - endY, offsetX + (GameConfig.screenWidth - endX), 0);
				drawBlock(graphics, 0, 0, endX, endY, offsetX + (GameConfig.screenWidth - endX), offsetY + (GameConfig.mapViewHeight - endY));
			}
		}

		// Resets the clip to the full screen and flags GameMap for redraw after every render.
		graphics.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
		GameMap.getInstance().needsRedraw = true;
	}

	public static void cinitclone() {
		// The class starts out dirty, so its first render draws every visible tile.
		dirty = true;
		screenWidth = GameConfig.screenWidth;
		screenHeight = GameConfig.mapViewHeight;
		cachedWidth = screenWidth;
		cachedHeight = screenHeight;
		offsetX = 0;
		offsetY = 0;
	}

	public static void clears() {
		// A zero buffer size makes the next drawTiles or render call initBuffer again.
		bufferWidth = 0;
		bufferHeight = 0;
		lastLeft = 0;
		lastTop = 0;
		lastRight = 0;
		lastBottom = 0;
		tileIndices = null;
		tileImage = null;
		tilesPerRow = 0;
		dirty = false;
		screenWidth = 0;
		screenHeight = 0;
		cachedWidth = 0;
		cachedHeight = 0;
		offsetX = 0;
		offsetY = 0;
	}
}
