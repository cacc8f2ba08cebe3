/*
 * Holds one map's grid data, buildings, markers, viewport, tile animation and a timed cell
 * highlight, reached through a static instance that the newest constructor sets and that release
 * or clears set to null. setGridSize must run first: it fixes cols and rows, sizes the view and
 * creates the pass grid that setBuildings, setCarryList and setPass then write into. setTileCodes
 * must come before setAnimCells, which scans those codes. The viewport origin lives in
 * GameState.viewX/viewY; centerOn sets it outright, while scrollBy clamps a step and hands it to
 * one directional helper, and both keep a cell window plus a visible range one cell wider. update
 * advances animation frames, the marker sprite and the highlight timer, and render,
 * renderBuildings and renderMarkers draw from that state.
 */
package game;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// Map system. Holds grid data (tile codes, pass grid, object data),
// buildings and their markers, manages viewport scrolling, tile
// animation and the highlight area. Tiles are 16 pixels square.

public class WorldMap {

  private static WorldMap instance;

  public static WorldMap getInstance() {
    return instance;
  }

  public WorldMap() {
    WorldMap.instance = this;
  }

  /**
   * Clears the shared instance and also drops ColorTable's tile sheet, which clears does not do.
   */
  public void release() {
    WorldMap.instance = null;
    if (ColorTable.tileSheet != null)
      ColorTable.tileSheet = null;
  }

  public byte status = 0;
  public short mapId;
  public short sheetId;
  public Image mapImage;
  public Sprite mapSprite;
  public boolean mapLoaded;
  public short sheetWidth;
  public short sheetHeight;
  public Sprite cursorSprite;
  public boolean cursorVisible;
  public short cursorX;
  public short cursorY;
  public short[][] mapTable;
  public short[][] sheetTable;
  public short[] mapValues;
  public String[] mapTexts;
  public String mapName;
  public short[][] sheetData;
  public short[] sheetValues;
  public String[] sheetTexts;
  public String sheetName;
  public Image[] sheetImages;
  public short frameIndex;
  public byte layerCount;
  public byte layerIndex;
  public int backgroundColor;
  public String caption;
  public byte direction;
  public byte lastDirection;
  public byte nextDirection;
  public Image sourceImage;
  public short[] buildingFileIds;
  public Image[] buildingImages;
  public Image overlayImage;
  public short originX = 0;
  public short originY = 0;
  public short areaWidth = 176;
  private boolean needsUpdate;
  /**
   * One [width, height] pair per building type index; a width of 0 means no image has been loaded
   * yet, and renderBuildings fills the pair from the image once it loads.
   */
  public short[][] buildingSizes;
  private Sprite transportSprite;
  public Image hoverImage;
  public Image markerImage;
  public Graphics bufferGraphics;
  public short viewPxW;
  public short viewPxH;
  public byte[] objectData;
  private byte[][] groundData;
  public byte[] tileCodes;
  /**
   * One [cellX, type index] pair per building entry, grouped by row through buildingRows.
   */
  private short[][] buildingCells;
  /**
   * Per map row: [number of building entries on the row, index of the row's first entry in
   * buildingCells].
   */
  private short[][] buildingRows;
  // pass grid values: 101+ carry cells, 201+ buildings, +10000 while locked
  public short[][] passGrid;
  /**
   * Each entry is a [y, x] pair that isPassable treats as blocked.
   */
  public byte[][] blockedCells;
  public byte[][] overlayCells;
  /**
   * A value of 2 at [y][x] makes isPassable report the cell as blocked.
   */
  public byte[][] cellStates;
  public boolean hasTrain;
  public boolean hasCarry;
  /**
   * Each entry is an [x, y] pair; entry i is written into the pass grid as 101 + i.
   */
  public byte[][] carryList;
  /**
   * Each row is [x, y, type]; the type carries an extra 10000 while the building is locked.
   */
  public short[][] buildings;
  public byte[] buildingTypes;
  public String[] buildingLabels;
  public byte cols;
  public byte rows;
  public short startX;
  public short startY;
  public short endX;
  public short endY;
  public byte viewRows;
  public byte viewCols;
  /**
   * Pixel origin of each 16x16 tile in sourceImage, in row-major tile order.
   */
  private short[] tileSrcX;
  private short[] tileSrcY;
  /**
   * Each entry is [x, y, tile code, frame count, current frame].
   */
  private byte[][] animCells;
  private boolean animating;
  public boolean animDirty;
  /**
   * Animation frames advance on every second update call.
   */
  private final byte animationDelay = 2;
  private byte animationCounter;
  /**
   * Cell window of the viewport: leftCell/topCell are the first cells, rightCell/bottomCell lie
   * one past the last whole cell.
   */
  private byte leftCell;
  private byte rightCell;
  private byte topCell;
  private byte bottomCell;
  /**
   * Visible range is the cell window widened by one cell on each side and clamped to 0..rows or
   * 0..cols.
   */
  public byte visibleTop;
  public byte visibleBottom;
  public byte visibleLeft;
  public byte visibleRight;
  public byte drawMode;
  public byte activeLayer;
  /**
   * 16x16 ARGB block drawn over each highlighted cell.
   */
  private int[] highlightPixels;
  /**
   * Highlight countdown, lowered by deltaTime in update; the highlight is drawn only while it is
   * above 0.
   */
  private short highlightTime;
  private boolean highlightPinned;
  /**
   * 2 tracks an entry of GameState.units, 3 an entry of GameState.npcs, 0 tracks nothing.
   */
  private byte trackType;
  private int trackedId;
  private byte highlightX;
  private byte highlightY;
  private byte trackWidth;
  private byte trackHeight;
  private byte highlightEndX;
  private byte highlightEndY;
  /**
   * Maps a Short building type to the [x, y, building index] triple where its marker is drawn.
   */
  public Hashtable markerPositions = new Hashtable(1);

  static {
    Static.regClass(42);
    cinitclone();
  }

  public void reset() {
    clearAll();
    caption = "";
  }

  public void setGridSize(byte cols, byte rows) {
    this.cols = cols;
    this.rows = rows;
    // refreshView reads cols and rows, so both must be assigned before this call.
    refreshView(false);

    // A fresh grid is all zeros, so every cell starts open for isOpen and isPassable.
    setPassGrid(new short[this.rows][this.cols]);

    // Replacing the units table drops every unit registered for the previous map, so tracking of
    // type 2 fails until units are added again.
    GameState.getInstance().units = new Hashtable(1);

    activeLayer = 0;

    animating = false;
    hasTrain = false;
    hasCarry = false;

    drawMode = 2;
  }

  /**
   * Derives the view size in pixels and cells and clamps both to the map. For example, a 170-pixel
   * wide view gives 170/16 = 10 plus 1 for the partial tile, so 11 columns; on an 8-column map
   * that becomes 8 columns and 128 pixels.
   */
  public void refreshView(boolean moveCamera) {
    viewPxW = GameConfig.armorMax;
    viewPxH = GameConfig.ringMax;

    GameState.getInstance().viewWidth = (short) (cols * 16);
    GameState.getInstance().viewHeight = (short) (rows * 16);

    viewCols = (byte) (viewPxW / 16 + tileOverflow((int) viewPxW));
    viewRows = (byte) (viewPxH / 16 + tileOverflow((int) viewPxH));

    if (viewRows > rows) {
      viewRows = rows;
      viewPxH = (short) (rows * 16);
    }

    if (viewCols > cols) {
      viewCols = cols;
      viewPxW = (short) (cols * 16);
    }

    ColorTable.initBuffer();

    // Recentres on the player's cell only when asked and when a player exists.
    if (moveCamera && BattlePlayer.instance != null)
      centerOn((int) BattlePlayer.instance.cellX, (int) BattlePlayer.instance.cellY);
  }

  public void setTileCodes(byte[] codes) {
    tileCodes = codes;

    ColorTable.initBuffer();
  }

  public void setObjectData(byte[] data) {
    objectData = data;
  }

  /**
   * Unpacks a row-major byte list into [row][col]; with cols = 20, byte 37 lands at row 1, column
   * 17. The data is expected to hold at most rows * cols bytes.
   */
  public void setGroundData(byte[] data) {
    groundData = new byte[rows][cols];
    for (int pos = 0; pos < data.length; pos++)
      groundData[pos / cols][pos % cols] = data[pos];
  }

  /**
   * Reads flat (x, row, type) triples, which are expected to be sorted by row, into per-row counts
   * and start indices plus per-entry [x, type index]. For flat {3,0,7, 5,0,9, 2,1,7} and types
   * {7,9}: buildingRows[0] = {2,0}, buildingRows[1] = {1,2}, buildingCells = {3,0},{5,1},{2,0}. An
   * empty list returns and leaves the earlier tables unchanged.
   */
  public void buildLookup(short[] flat, byte width, short[] types) {
    if (flat.length == 0)
      return;
    short[][] entries = new short[flat.length / 3][3];
    for (int i = 0; i < entries.length; i++) {
      entries[i][0] = flat[i * 3];
      entries[i][1] = flat[i * 3 + 1];
      entries[i][2] = flat[i * 3 + 2];
    }
    buildingRows = new short[rows][2];
    buildingCells = new short[entries.length][2];
    short last = entries[0][1];
    for (int cp = 0; cp < entries.length; cp++) {
      buildingRows[entries[cp][1]][0]++;
      // The start index is recorded only when the row changes from the previous entry, so the
      // first row's start stays 0.
      if (last != entries[cp][1])
        buildingRows[entries[cp][1]][1] = (short) cp;
      last = entries[cp][1];
      buildingCells[cp][0] = entries[cp][0];
      // The type index is the position of the matching value in types; with no match it stays 0.
      for (byte t = 0; t < types.length; t++)
        if (entries[cp][2] == types[t])
          buildingCells[cp][1] = (short) t;
    }
    // Enables renderBuildings, which does nothing until this flag is set.
    needsUpdate = true;
  }

  /**
   * Writes 201 + index into the pass grid at each building; a flag of 0 locks the building by
   * adding 10000 to both its grid value and its type. For example, building 2 becomes 203, or
   * 10203 when locked. cellCode only treats 201..9999 as buildings, so locked ones are ignored
   * there, and makeBuildLookupB gives them no marker.
   */
  public void setBuildings(short[][] positions, String[] labels, byte[] ids, byte[] flags) {
    hasTrain = true;
    buildings = positions;
    buildingLabels = labels;
    buildingTypes = ids;

    for (byte index = 0; index < labels.length; index++) {
      passGrid[positions[index][1]][positions[index][0]] = (short) (index + 201);
      if (flags[index] == 0) {
        passGrid[positions[index][1]][positions[index][0]] += 10000;
        buildings[index][2] += 10000;
      }
    }
    transportSprite = SpriteFactory.createSprite(3, "OutJumptransport2", "transport2", "transport2", "ingame");
    transportSprite.setFrame(0);
    // Marker positions depend on the lock state just written, so they are rebuilt here.
    makeBuildLookupB();
  }

  /**
   * Unlocks every locked building whose type matches by removing the 10000 from its grid value and
   * its type, then rebuilds the marker positions.
   */
  public void releaseBuilding(short type) {
    if (buildings != null) {
      for (int index = 0; index < buildings.length; index++) {
        if (buildings[index][2] == type + 10000) {
          passGrid[buildings[index][1]][buildings[index][0]] -= 10000;
          buildings[index][2] -= 10000;
        }
      }
      makeBuildLookupB();
    }
  }

  /**
   * Marks each carry cell in the pass grid as 101 + its list index. A building written later on
   * the same cell replaces that value.
   */
  public void setCarryList(byte[][] list) {
    hasCarry = true;
    carryList = list;

    for (byte index = 0; index < carryList.length; index++)
      passGrid[list[index][1]][list[index][0]] = (short) (index + 101);

    hoverImage = SpriteFactory.loadImage("carry", "ingame");
  }

  private void setPassGrid(short[][] grid) {
    passGrid = grid;
  }

  /**
   * Any negative value makes the cell closed for isOpen and isPassable.
   */
  public void setPass(short x, short y, short blocked) {
    passGrid[y][x] = blocked;
  }

  /**
   * codes holds [tile code, frame count] pairs. A first pass marks the matching cells and counts
   * them so the array can be sized; a second pass fills one entry per cell in row-major order.
   */
  public void setAnimCells(byte[][] codes) {
    animating = true;
    animDirty = true;
    short length = 0;
    byte[][] layer = new byte[rows][cols];
    for (byte rcp = 0; rcp < rows; rcp++) {
      for (byte cp = 0; cp < cols; cp++) {
        layer[rcp][cp] = -1;
        for (byte codeId = 0; codeId < codes.length; codeId++) {
          if (tileCodes[cols * rcp + cp] == codes[codeId][0]) {
            layer[rcp][cp] = codes[codeId][0];
            length++;
            break;
          }
        }
      }
    }
    animCells = new byte[length][5];
    Random rand = new Random();
    short counter = 0;
    int lx = 0;
    byte rx = 0;
    for (byte rcp = 0; rcp < rows; rcp++) {
      for (byte cp = 0; cp < cols; cp++) {
        if (layer[rcp][cp] != -1) {
          animCells[counter][2] = layer[rcp][cp];
          for (short codeIndex = 0; codeIndex < codes.length; codeIndex++) {
            if (layer[rcp][cp] == codes[codeIndex][0]) {
              // a run of adjacent animated cells shares one random start frame
              if (lx == 0)
                rx = (byte) Math.abs(rand.nextInt() % codes[codeIndex][1]);
              animCells[counter][0] = cp;
              animCells[counter][1] = rcp;
              animCells[counter][3] = codes[codeIndex][1];
              animCells[counter][4] = rx;
              // A start frame taken from a code with more frames can exceed this code's count; for
              // example, 3 from a 4-frame code on a 2-frame cell falls back to 0.
              if (animCells[counter][4] >= animCells[counter][3])
                animCells[counter][4] = 0;
              break;
            }
          }
          counter++;
          lx = 1;
        } else
          lx = 0;
      }
    }
    animationCounter = 0;
  }

  /**
   * A null image keeps the previous sourceImage. Tiles are numbered row by row: a 64x32 image
   * gives 8 tiles, and tile 5 starts at (16, 16).
   */
  public void setSourceImage(Image img) {
    if (img != null)
      sourceImage = img;

    int w = sourceImage.getWidth();
    int h = sourceImage.getHeight();
    int count = w * h / 16 / 16;
    tileSrcX = new short[count];
    tileSrcY = new short[count];
    short x, y;
    int cp = 0;
    for (y = 0; y < h; y += 16) {
      for (x = 0; x < w; x += 16) {
        tileSrcX[cp] = x;
        tileSrcY[cp] = y;
        cp++;
      }
    }
  }

  /**
   * ColorTable draws the map to Input's screen graphics at the current view offset; the highlight
   * is then drawn onto g only while its timer runs.
   */
  public void render(Graphics g) {
    Input.beginFrame();
    ColorTable.render(Input.screenGraphics, GameState.getInstance().viewX, GameState.getInstance().viewY);

    if (highlightTime > 0) {
      drawCarry(g);
    }
  }

  /**
   * Draws the building entries of one map row. Each image is placed at its cell's left edge and
   * the row's lower edge, shaded with that cell's ground value, or with 0 when there is no ground
   * data.
   */
  public void renderBuildings(Graphics g, int row) {
    if (!needsUpdate || buildingCells == null)
      return;
    for (int j = 0; j < buildingRows[row][0]; j++) {
      short cellX = buildingCells[buildingRows[row][1] + j][0];
      short index = buildingCells[buildingRows[row][1] + j][1];
      short fileID = getInstance().buildingFileIds[index];
      byte light;
      if (groundData != null)
        light = groundData[row][cellX];
      else
        light = 0;
      int bx = cellX * 16;
      short bw = buildingSizes[index][0];
      int by = (row + 1) * 16;
      short bh = buildingSizes[index][1];
      // unknown image size: use a wide margin so the image still gets loaded
      short margin = bw == 0 ? (short) 200 : bw;
      Image picture = null;
      if (!withinBounds(bx, bw, by, bh, margin, 0))
        continue;

      picture = SpriteFactory.loadResource(3, "/building/" + fileID + ".png");
      // A newly returned image replaces the cached one and supplies the real size for the final
      // check.
      if (picture != null && picture != buildingImages[index]) {
        buildingImages[index] = picture;
        buildingSizes[index][0] = (short) buildingImages[index].getWidth();
        buildingSizes[index][1] = (short) buildingImages[index].getHeight();
        bw = buildingSizes[index][0];
        bh = buildingSizes[index][1];
      }
      if (buildingImages[index] == null)
        continue;
      // The second check uses the real size with no margin, so only buildings that can actually
      // show are drawn.
      if (withinBounds(bx, bw, by, bh, 0, 0))
        Draw.drawRegion(buildingImages[index], cellX * 16 - GameState.getInstance().viewX, (row + 1) * 16 - GameState.getInstance().viewY, 0, 0, bw, bh, light, 36);
    }
  }

  // For every unlocked building type, stores the middle building (sorted by x + y) as its marker position.
  public void makeBuildLookupB() {
    Hashtable temp = new Hashtable(1);
    for (byte index = 0; index < buildings.length; index++) {
      if (buildings[index][2] < 10000) {
        short type = buildings[index][2], j = buildings[index][0], j1 = buildings[index][1];
        // Each type keeps its buildings sorted by x + y, ascending; a new entry goes before the
        // first one with an equal or larger sum.
        if (temp.containsKey(new Short(type))) {
          Vector vec = (Vector) temp.get(new Short(type));
          for (int vi = 0; vi < vec.size(); vi++) {
            short[] position = (short[]) vec.elementAt(vi);
            if (j + j1 <= position[0] + position[1]) {
              vec.insertElementAt(new short[]{j, j1, (short) index}, vi);
              break;
            }
            // Larger than every stored sum, so the entry is appended.
            if (vi == vec.size() - 1) {
              vec.addElement(new short[]{j, j1, (short) index});
              break;
            }
          }
        } else {
          Vector vec = new Vector(1);
          vec.addElement(new short[]{j, j1, (short) index});
          temp.put(new Short(type), vec);
        }
      }
    }
    Enumeration en = temp.keys();
    while (en.hasMoreElements()) {
      Short key = (Short) en.nextElement();
      key.shortValue();
      Vector vec = (Vector) temp.get(key);
      if (vec.size() > 0) {
        // Takes the middle entry; for sums 3, 5 and 7 that is the one at 5, and with four entries
        // it is the third.
        short[] position = (short[]) vec.elementAt(vec.size() / 2);
        markerPositions.put(key, position);
      }
    }
    temp.clear();
  }

  /**
   * Draws the shared marker sprite at the centre of each marker cell (cell origin plus 8) that
   * lies on the given row and inside the visible range.
   */
  public void renderMarkers(Graphics g, int row) {
    if (getInstance().markerPositions == null)
      return;
    for (Enumeration en = getInstance().markerPositions.keys(); en.hasMoreElements(); ) {
      short type = (Short) en.nextElement();
      short[] position = (short[]) getInstance().markerPositions.get(new Short(type));
      int cx = position[0] * 16 - GameState.getInstance().viewX + 8;
      int cy = position[1] * 16 - GameState.getInstance().viewY + 8;
      if (type < 10000 && position[1] >= visibleTop && position[1] <= visibleBottom && position[0] >= visibleLeft && position[0] <= visibleRight && row == position[1])
        transportSprite.drawCurrent(g, cx, cy);
    }
  }

  /**
   * Handles leftward steps: moves viewX, then shifts the cell window so its left edge is the new
   * first cell and keeps its width. For example, viewX 40 moved by -10 becomes 30, whose first
   * cell is 1; if leftCell was 2, both window edges drop by 1.
   */
  private void scrollX(int scrollPixels) {
    GameState.getInstance().viewX += scrollPixels;

    byte newCellX = (byte) (GameState.getInstance().viewX / 16);
    byte oldCellX = (byte) ((GameState.getInstance().viewX - scrollPixels) / 16 + tileOverflow(GameState.getInstance().viewX - scrollPixels));
    byte firstRow = (byte) (GameState.getInstance().viewY / 16);
    byte lastRow = (byte) ((GameState.getInstance().viewY + viewPxH) / 16 + tileOverflow(GameState.getInstance().viewY + viewPxH));

    int shift = leftCell - newCellX;
    leftCell -= shift;
    rightCell -= shift;
    visibleLeft = (byte) (leftCell - 1);
    visibleLeft = (visibleLeft < 0) ? (byte) 0 : visibleLeft;
    visibleRight = (byte) (rightCell + 1);
    visibleRight = (visibleRight > cols) ? cols : visibleRight;
  }

  private void scrollY(int deltaY) {
    GameState.getInstance().viewY += deltaY;

    byte newCellY = (byte) (GameState.getInstance().viewY / 16);
    byte oldCellY = (byte) ((GameState.getInstance().viewY - deltaY) / 16 + tileOverflow(GameState.getInstance().viewY - deltaY));
    byte firstCol = (byte) (GameState.getInstance().viewX / 16);
    byte lastCol = (byte) ((GameState.getInstance().viewX + viewPxW) / 16 + tileOverflow(GameState.getInstance().viewX + viewPxW));

    int shift = topCell - newCellY;
    topCell -= shift;
    bottomCell -= shift;
    visibleTop = (byte) (topCell - 1);
    visibleTop = (visibleTop < 0) ? (byte) 0 : visibleTop;
    visibleBottom = (byte) (bottomCell + 1);
    visibleBottom = (visibleBottom > rows) ? rows : visibleBottom;
  }

  /**
   * Handles rightward steps. viewX moves only while it stays below cols * 16 minus the screen
   * width. The window's right edge becomes the ceiling of (viewX + viewPxW) / 16, so 20 + 176 =
   * 196 gives 13, and the left edge moves by the same amount.
   */
  private void scrollRight(int deltaX) {
    if (deltaX % 2 == 0)
      ;

    if ((GameState.getInstance().viewX + deltaX) < (getInstance().cols * 16 - ColorTable.screenWidth))
      GameState.getInstance().viewX += deltaX;

    byte oldCellX = (byte) ((GameState.getInstance().viewX + viewPxW - deltaX - 1) / 16);
    byte newCellX = (byte) ((GameState.getInstance().viewX + viewPxW) / 16 + tileOverflow(GameState.getInstance().viewX + viewPxW));
    byte firstRow = (byte) (GameState.getInstance().viewY / 16);
    byte lastRow = (byte) ((GameState.getInstance().viewY + viewPxH) / 16 + tileOverflow(GameState.getInstance().viewY + viewPxH));

    int shift = newCellX - rightCell;
    leftCell += shift;
    rightCell += shift;
    visibleLeft = (byte) (leftCell - 1);
    visibleLeft = (visibleLeft < 0) ? (byte) 0 : visibleLeft;
    visibleRight = (byte) (rightCell + 1);
    visibleRight = (visibleRight > cols) ? cols : visibleRight;
  }

  /**
   * Downward counterpart of scrollRight, using rows, the screen height and viewPxH.
   */
  private void scrollDown(int deltaY) {
    if ((GameState.getInstance().viewY + deltaY) < (getInstance().rows * 16 - ColorTable.screenHeight))
      GameState.getInstance().viewY += deltaY;

    byte oldCellY = (byte) ((GameState.getInstance().viewY + viewPxH - deltaY) / 16);
    byte newCellY = (byte) ((GameState.getInstance().viewY + viewPxH) / 16 + tileOverflow(GameState.getInstance().viewY + viewPxH));
    byte firstCol = (byte) (GameState.getInstance().viewX / 16);
    byte lastCol = (byte) ((GameState.getInstance().viewX + viewPxW) / 16 + tileOverflow(GameState.getInstance().viewX + viewPxW));

    int shift = newCellY - bottomCell;
    topCell += shift;
    bottomCell += shift;
    visibleTop = (byte) (topCell - 1);
    visibleTop = (visibleTop < 0) ? (byte) 0 : visibleTop;
    visibleBottom = (byte) (bottomCell + 1);
    visibleBottom = (visibleBottom > rows) ? rows : visibleBottom;
  }

  /**
   * Adds 1 for a partial tile, so n / 16 + tileOverflow(n) rounds up: 33 gives 3, 32 gives 2.
   */
  private byte tileOverflow(int pixel) {
    return (byte) (pixel % 16 == 0 ? 0 : 1);
  }

  /**
   * Centres the view on the middle of a tile, then clamps it. With a 176-pixel view and 40 columns
   * (640 pixels wide), tile 38 gives 528, which is clamped to 640 - 176 = 464 and then, if
   * armorMax is also 176, to 39 * 16 - 176 = 448. Tile 2 gives -48, which becomes 0. The cell
   * window and the visible range are then rebuilt from scratch.
   */
  public void centerOn(int tileX, int tileY) {
    ColorTable.needsRedraw = true;

    int viewX = tileX * 16 + 8 - viewPxW / 2;
    if (viewX < 0)
      viewX = 0;
    else if (viewX + viewPxW > GameState.getInstance().viewWidth)
      viewX = GameState.getInstance().viewWidth - viewPxW;

    int viewY = tileY * 16 + 8 - viewPxH / 2;
    if (viewY < 0)
      viewY = 0;
    else if (viewY + viewPxH > GameState.getInstance().viewHeight)
      viewY = GameState.getInstance().viewHeight - viewPxH;

    if (viewX > (getInstance().cols - 1) * 16 - GameConfig.armorMax)
      viewX = (getInstance().cols - 1) * 16 - GameConfig.armorMax;

    if (viewX < 0)
      viewX = 0;
    GameState.getInstance().viewX = (short) viewX;

    if (viewY > (getInstance().rows - 1) * 16 - GameConfig.ringMax)
      viewY = (getInstance().rows - 1) * 16 - GameConfig.ringMax;

    if (viewY < 0)
      viewY = 0;
    GameState.getInstance().viewY = (short) viewY;

    byte newCellX = (byte) (viewX / 16);
    // The right edge lies one past the last visible cell, matching the scroll helpers.
    byte cellEndX = (byte) (newCellX + viewCols);
    byte newCellY = (byte) (viewY / 16);
    byte cellEndY = (byte) (newCellY + viewRows);

    leftCell = newCellX;
    rightCell = cellEndX;
    topCell = newCellY;
    bottomCell = cellEndY;
    visibleTop = (byte) (topCell - 1);
    visibleTop = (visibleTop < 0) ? (byte) 0 : visibleTop;
    visibleBottom = (byte) (bottomCell + 1);
    visibleBottom = (visibleBottom > rows) ? rows : visibleBottom;
    visibleLeft = (byte) (leftCell - 1);
    visibleLeft = (visibleLeft < 0) ? (byte) 0 : visibleLeft;
    visibleRight = (byte) (rightCell + 1);
    visibleRight = (visibleRight > cols) ? cols : visibleRight;
  }

  /**
   * Clamps each step so the view stays inside the map, then applies only one axis. A horizontal
   * step always takes priority, so deltaY is ignored whenever deltaX is non-zero. For example,
   * viewX 10 with deltaX -30 becomes a step of -10.
   */
  public void scrollBy(int deltaX, int deltaY) {
    if (GameState.getInstance().viewX + deltaX < 0)
      deltaX = -GameState.getInstance().viewX;
    else if (GameState.getInstance().viewX + viewPxW + deltaX > GameState.getInstance().viewWidth)
      deltaX = GameState.getInstance().viewWidth - (GameState.getInstance().viewX + viewPxW);

    if (GameState.getInstance().viewY + deltaY < 0)
      deltaY = -GameState.getInstance().viewY;
    else if (GameState.getInstance().viewY + viewPxH + deltaY > GameState.getInstance().viewHeight)
      deltaY = GameState.getInstance().viewHeight - (GameState.getInstance().viewY + viewPxH);

    if (deltaX < 0)
      scrollX(deltaX);
    else if (deltaX > 0)
      scrollRight(deltaX);
    else if (deltaY < 0)
      scrollY(deltaY);
    else if (deltaY > 0)
      scrollDown(deltaY);
  }

  /**
   * Same centring and clamping as centerOn, but for a pixel point in a world of the given size,
   * and the result goes to mapX/mapY instead of the view.
   */
  public void clampView(int centerX, int centerY, int worldWidth, int worldHeight) {
    int tx = centerX - viewPxW / 2;
    if (tx < 0)
      tx = 0;
    else if (tx + viewPxW > worldWidth)
      tx = worldWidth - viewPxW;
    int ty = centerY - viewPxH / 2;
    if (ty < 0)
      ty = 0;
    else if (ty + viewPxH > worldHeight)
      ty = worldHeight - viewPxH;

    if (tx > worldWidth - GameConfig.armorMax)
      tx = worldWidth - GameConfig.armorMax;
    if (tx < 0)
      tx = 0;
    GameState.getInstance().mapX = (short) tx;

    if (ty > worldHeight - GameConfig.ringMax)
      ty = worldHeight - GameConfig.ringMax;
    if (ty < 0)
      ty = 0;
    GameState.getInstance().mapY = (short) ty;
  }

  /**
   * The name is always updated; the cached sprite, table, values and texts are dropped only when
   * the id changes.
   */
  public void setMap(short id, String name) {
    mapName = name;
    if (mapId != id) {
      mapId = id;
      mapSprite = null;
      mapTable = (short[][]) null;
      mapValues = null;
      mapTexts = null;
    }
  }

  /**
   * Releases the per-map data and stops the highlight. The pass grid, the grid size and the view
   * are kept, and markerPositions is emptied in place, not replaced.
   */
  public void clearAll() {
    needsUpdate = false;
    highlightPinned = false;
    mapImage = null;
    mapImage = null;
    transportSprite = null;
    bufferGraphics = null;
    objectData = null;
    groundData = (byte[][]) null;
    tileCodes = null;
    animCells = (byte[][]) null;
    buildingCells = (short[][]) null;
    carryList = (byte[][]) null;
    buildings = (short[][]) null;
    buildingTypes = null;
    buildingLabels = null;
    buildingImages = null;
    buildingSizes = (short[][]) null;
    buildingRows = (short[][]) null;
    hoverImage = null;
    blockedCells = (byte[][]) null;
    overlayCells = (byte[][]) null;
    cellStates = (byte[][]) null;
    highlightTime = 0;
    trackType = 0;
    trackedId = 0;
    highlightPixels = null;
    markerPositions.clear();
  }

  /**
   * Animated cells step to their next frame every second call and wrap to 0. The shared marker
   * sprite advances once if any marker lies in the visible range. A pinned highlight never counts
   * down; a tracked highlight whose actor is gone is set to -1, which ends it in this same call.
   */
  public void update(int deltaTime) {
    if (animating) {
      animationCounter++;
      if (animationCounter >= animationDelay) {
        animationCounter = 0;

        for (int index = 0; index < animCells.length; index++) {
          animCells[index][4]++;
          if (animCells[index][4] >= animCells[index][3])
            animCells[index][4] = 0;
        }
        animDirty = true;
      }
    }
    if (transportSprite != null && getInstance().markerPositions != null) {
      for (Enumeration en = getInstance().markerPositions.keys(); en.hasMoreElements(); ) {
        short type = (Short) en.nextElement();
        short[] position = (short[]) getInstance().markerPositions.get(new Short(type));
        if (type < 10000 && position[1] >= visibleTop && position[1] <= visibleBottom && position[0] >= visibleLeft && position[0] <= visibleRight) {
          // the marker sprite is shared, so it advances once per update
          if (transportSprite != null) {
            transportSprite.nextFrame();
            break;
          }
        }
      }
    }
    if (highlightTime > 0 && !highlightPinned) {
      highlightTime -= deltaTime;
      if (trackType != 0) {
        if (!refreshCarry()) {
          highlightTime = -1;
        }
      }
      if (highlightTime <= 0) {
        trackType = 0;
        trackedId = 0;
        highlightPixels = null;
      }
    }
  }

  /**
   * Allows half the rectangle's size as slack on each side. The left and bottom edges are
   * exclusive and the right and top edges inclusive.
   */
  public boolean isRectVisible(int x, int w, int y, int h) {
    return isInViewport(x, w, y, h, 0);
  }

  public boolean intersects(Actor actor) {
    // The extra margin is a tenth of the view width, 17 pixels for a 176-pixel view.
    return isInViewport(actor.pixelX, actor.width, actor.pixelY, actor.height, viewPxW / 10);
  }

  public boolean isInViewport(int x, int w, int y, int h, int margin) {
    if (x > GameState.getInstance().viewX - w / 2 - margin && x <= GameState.getInstance().viewX + viewPxW + w / 2 + margin && y >= GameState.getInstance().viewY - h / 2 - margin && y < GameState.getInstance().viewY + viewPxH + h / 2 + margin)
      return true;
    else
      return false;
  }

  /**
   * Like isInViewport, but allows the full width and height plus the margin on each side, with
   * every edge inclusive.
   */
  public boolean withinBounds(int x, int w, int y, int h, int margin, int extra) {
    if (x >= GameState.getInstance().viewX - w - margin
            && x <= GameState.getInstance().viewX + viewPxW + w + margin
            && y >= GameState.getInstance().viewY - h - margin
            && y <= GameState.getInstance().viewY + viewPxH + h + margin) {
      return true;
    } else {
      return false;
    }
  }

  /**
   * A cell is passable when it is inside the map, has a non-negative grid value, is not listed in
   * blockedCells and is not in state 2. Building and carry codes are positive, so their cells pass
   * this test even while locked.
   */
  public boolean isPassable(int x, int y) {
    if (x >= 0 && x < cols && y >= 0 && y < rows) {
      if (passGrid[y][x] >= 0) {
        if (blockedCells != null) {
          for (int index = 0; index < blockedCells.length; index++) {
            if (blockedCells[index][0] == y && blockedCells[index][1] == x) {
              return false;
            }
          }
        }
        if (cellStates != null && cellStates[y][x] == 2)
          return false;
        return true;
      }
      return false;
    }
    return false;
  }

  /**
   * Checks only the bounds and the pass grid, without blockedCells or cellStates.
   */
  public boolean isOpen(int x, int y) {
    if (x >= 0 && x < cols && y >= 0 && y < rows) {
      if (passGrid[y][x] >= 0)
        return true;
      return false;
    }
    return false;
  }

  /**
   * A time of 0 only moves the area and keeps the current timer and pixels; refreshCarry relies on
   * that. A negative origin shrinks the area: tx -2 with tw 5 becomes tx 0 with tw 3. The end is
   * clamped to cols and rows.
   */
  public void setCarry(byte tx, byte ty, byte tw, byte th, short time, int color) {
    if (time != 0) {
      highlightPinned = false;
      highlightPixels = Draw.createRgb(16, 16, color);
      highlightTime = time;
      // -1 keeps the highlight until it is replaced
      if (highlightTime == -1) {
        highlightTime = 1;
        highlightPinned = true;
      }
    }
    if (tx < 0) {
      tw += tx;
      tx = 0;
    }
    if (ty < 0) {
      th += ty;
      ty = 0;
    }
    highlightX = tx;
    highlightY = ty;
    highlightEndX = (byte) (highlightX + tw);
    highlightEndY = (byte) (highlightY + th);
    if (highlightEndX > cols)
      highlightEndX = cols;
    if (highlightEndY > rows)
      highlightEndY = rows;
  }

  /**
   * Looks up the actor by Integer id in units (type 2) or npcs (type 3). If none is found,
   * tracking is cleared and the timer is left unchanged; otherwise the timer starts and the area
   * is placed around the actor at once.
   */
  public void startCarry(byte type, int id, byte w, byte h, short timeout) {
    trackType = type;
    trackedId = id;
    trackWidth = w;
    trackHeight = h;

    Actor obj = null;
    if (trackType == 2 && GameState.getInstance().units != null)
      obj = (Actor) GameState.getInstance().units.get(new Integer(id));
    else if (trackType == 3 && GameState.getInstance().npcs != null)
      obj = (Actor) GameState.getInstance().npcs.get(new Integer(id));

    if (obj == null) {
      trackType = 0;
      trackedId = 0;
      return;
    }

    highlightTime = timeout;

    highlightPixels = Draw.createRgb(16, 16, 1144385017);

    refreshCarry();
  }

  /**
   * Centres the area on the tracked actor's cell: cellX 10 with width 5 gives cells 8..12. Returns
   * false when the actor is no longer found.
   */
  public boolean refreshCarry() {
    Actor obj = null;

    if (trackType == 2 && GameState.getInstance().units != null)
      obj = (Actor) GameState.getInstance().units.get(new Integer(trackedId));
    else if (trackType == 3 && GameState.getInstance().npcs != null)
      obj = (Actor) GameState.getInstance().npcs.get(new Integer(trackedId));

    if (obj == null)
      return false;

    setCarry((byte) (obj.cellX - trackWidth / 2), (byte) (obj.cellY - trackHeight / 2), trackWidth, trackHeight, (short) 0, 1144385017);

    return true;
  }

  /**
   * Draws the ARGB block, with its alpha, over each cell of the area, offset by the view.
   */
  private void drawCarry(Graphics g) {
    for (byte x = highlightX; x < highlightEndX; x++) {
      for (byte y = highlightY; y < highlightEndY; y++) {
        if (highlightY >= visibleTop && highlightY <= visibleBottom && highlightX >= visibleLeft && highlightX <= visibleRight)
          g.drawRGB(highlightPixels, 0, 16, x * 16 - GameState.getInstance().viewX, y * 16 - GameState.getInstance().viewY, 16, 16, true);
      }
    }
  }

  /**
   * True only when a player exists, the player's x differs from ext, and direction is 1 or 2.
   */
  public boolean checkTrain(byte ext) {
    if (BattlePlayer.instance == null)
      return false;

    if (BattlePlayer.instance.x == ext)
      return false;

    if (direction != 1 && direction != 2) {
      if (direction != 3 && direction != 4)
        return false;
      return false;
    }

    return true;
  }

  /**
   * Scans the 5x5 block around (nx, ny), one column at a time from the left, and returns the first
   * unlocked building type found, or 0.
   */
  public byte findNearbyCell(byte nx, byte ny) {
    for (byte cx = (byte) (nx - 2); cx < nx + 3; cx++) {
      for (byte cy = (byte) (ny - 2); cy < ny + 3; cy++) {
        if (cx >= 0 && cx < cols && cy >= 0 && cy < rows) {
          byte code = cellCode(cx, cy);
          if (code != 0)
            return code;
        }
      }
    }
    return 0;
  }

  /**
   * Only grid values 201..9999, unlocked buildings, are looked up; the type comes from a linear
   * search of the building list by coordinates.
   */
  private byte cellCode(byte x, byte y) {
    short passgridValue = passGrid[y][x];
    if (passgridValue > 0 && passgridValue >= 201 && passgridValue < 10000) {
      for (int index = 0; index < buildings.length; index++) {
        if (x == buildings[index][0] && y == buildings[index][1])
          return buildingTypes[index];
      }
    }
    return 0;
  }

  /**
   * Tests each point of arr as a 1x1 rectangle against a square of side margin centred on xy, and
   * returns the first index that hits. It returns -1 when nothing hits or arr has fewer than two
   * entries.
   */
  public int findHit(short[][] arr, short[] xy, byte margin) {
    int hit = -1;
    int[] rect = new int[4];
    rect[0] = xy[0] - margin / 2;
    rect[1] = xy[1] - margin / 2;
    rect[2] = margin;
    rect[3] = margin;
    if (arr != null && arr.length > 1) {
      for (int tcode = 0; tcode < arr.length; tcode++) {
        if (ArrayUtil.hitTest(rect, arr[tcode][0], 1, arr[tcode][1], 1, 0)) {
          hit = tcode;
          break;
        }
      }
    }
    return hit;
  }

  /**
   * dir 1 and 2 move up and down, 3 and 4 left and right. Each axis moves only if me stays within
   * 0..width or 0..height; after any move the map view is clamped around me.
   */
  public void moveCursor(int dir, short[][] up, short[] me, int width, int height, int step) {
    int nx = 0;
    int ny = 0;
    boolean moved = false;
    switch (dir) {
      case 3:
        nx -= step;
        break;
      case 4:
        nx += step;
        break;
      case 1:
        ny -= step;
        break;
      case 2:
        ny += step;
    }
    if (me[0] + nx >= 0 && me[0] + nx <= width) {
      me[0] += nx;
      moved = true;
    }
    if (me[1] + ny >= 0 && me[1] + ny <= height) {
      me[1] += ny;
      moved = true;
    }
    if (moved)
      getInstance().clampView(me[0], me[1], width, height);
  }

  public static void cinitclone() {
  }

  /**
   * Clears only the shared instance and, unlike release, keeps ColorTable's tile sheet.
   */
  public static void clears() {
    instance = null;
  }
}
