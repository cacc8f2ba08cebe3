/*
 * Keeps the state of one tile map and the pixel view over it: the grid size, a per-cell value
 * grid, terrain and tile data, building placements, route markers, carry cells, animated tiles and
 * a timed highlight cursor. The constructor stores the newest instance in a static field, and
 * other code, as well as several methods here, reach it through getInstance. setGridSize must run
 * first because it sets cols/rows and allocates cells; the loaders that follow fill cells and the
 * side tables. centerOn and scrollBy move the view offsets kept in GameState.mapWidth/mapHeight,
 * update advances animations and the cursor timer, and the paint methods draw against those
 * offsets.
 */
package app.game;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class MapView {
    /**
     * Set by the constructor and cleared by release and clears, so getInstance returns null before
     * any MapView is built or after either call.
     */
    private static MapView instance;

    public byte state = 0;

    public short roomId;

    public short roomIndex;

    public Image backgroundImage;

    public SpriteAnimation roomAnimation;

    public boolean roomLoaded;

    public short roomWidth;

    public short roomHeight;

    public SpriteAnimation effectAnimation;

    public boolean effectActive;

    public short effectX;

    public short effectY;

    public short[][] roomObjects;

    public short[][] roomPoints;

    public short[] roomObjectIds;

    public String[] roomObjectNames;

    public String mapName;

    public short[][] npcPositions;

    public short[] npcIds;

    public String[] npcNames;

    public String mapTitle;

    public Image[] tileImages;

    public short tileCount;

    public byte tileSetId;

    public byte weather;

    public int mapColor;

    public String message;

    public byte carryState;

    public byte direction;

    public byte speed;

    public Image tileSheet;

    public short[] buildingIds;

    public Image[] buildingImages;

    public Image overlayImage;

    public short originX = 0;

    public short originY = 0;

    public short screenWidth = 176;

    private boolean buildingsReady;

    public short[][] buildingSizes;

    private SpriteAnimation transportAnim;

    public Image carryImage;

    public Image mapImage;

    public Graphics mapGraphics;

    /**
     * Pixel width of the view, taken from GameConfig.hpBonus in refreshView and cut down to cols *
     * 16 when the map is narrower.
     */
    public short visibleWidth;

    public short visibleHeight;

    public byte[] tileData;

    /**
     * Per-cell transform code, indexed [row][col] and filled by buildTerrainGrid; paintRow passes
     * it to drawImageRegion for the building anchored on that cell, or 0 when the grid was never
     * built.
     */
    private byte[][] cellTransforms;

    public byte[] terrain;

    /**
     * One entry per building placement, in the order given to buildRoutes: [column, slot in
     * buildingIds/buildingImages/buildingSizes].
     */
    private short[][] buildingCells;

    /**
     * Indexed by row: [number of placements in that row, index of the row's first entry in
     * buildingCells]; paintRow walks that slice.
     */
    private short[][] buildingRows;

    /**
     * Cell values indexed [row][col]: 0 after setGridSize, 101 + i for carry cell i, 201 + i for
     * route i, and 10000 more for a disabled route; isPassable treats only negative values as
     * closed.
     */
    public short[][] cells;

    /**
     * Each entry is [row, column] of a cell that isWalkable rejects even when its cell value is
     * not negative.
     */
    public byte[][] blockedCells;

    public byte[][] eventCells;

    /**
     * A value of 2 at [row][col] makes isWalkable return false.
     */
    public byte[][] collisionMap;

    public boolean hasRoutes;

    public boolean hasCarry;

    public byte[][] carryCells;

    /**
     * Each entry is [column, row, route id]; setRouteCells adds 10000 to the id of a disabled
     * route and unmarkRoute takes it off again.
     */
    public short[][] routes;

    public byte[] routeKinds;

    public String[] routeNames;

    public byte cols;

    public byte rows;

    public short markerX;

    public short markerY;

    public short markerWidth;

    public short markerHeight;

    public byte visibleRows;

    public byte visibleCols;

    /**
     * Source x of each 16-pixel tile in tileSheet, filled by setMapImage in row-major order;
     * tileSrcY holds the matching y.
     */
    private short[] tileSrcX;

    private short[] tileSrcY;

    /**
     * One entry per animated cell: [column, row, terrain value, frame count, current frame];
     * update steps the last field and wraps it at the frame count.
     */
    private byte[][] animTiles;

    private boolean hasAnimTiles;

    public boolean animDirty;

    private final byte TOLERANCE_VALUE = 0x2;

    private byte animTick;

    /**
     * firstCol..lastCol and firstRow..lastRow are the tile range the view covers; minCol..maxCol
     * and minRow..maxRow widen it by one tile, clamped to 0 and to cols/rows.
     */
    private byte firstCol;

    private byte lastCol;

    private byte firstRow;

    private byte lastRow;

    public byte minRow;

    public byte maxRow;

    public byte minCol;

    public byte maxCol;

    public byte drawMode;

    public byte pendingScroll;

    /**
     * A 16x16 block of ARGB pixels that drawCursor stamps on each cell of the cursor rectangle,
     * with alpha applied.
     */
    private int[] cursorPixels;

    /**
     * Remaining cursor time, counted down by the elapsed value passed to update; the cursor is
     * drawn only while it is above 0.
     */
    private short cursorTime;

    /**
     * When true, update does not count cursorTime down, so the cursor stays until clearAll or a
     * later setCursor call with a non-zero duration.
     */
    private boolean cursorPinned;

    /**
     * 2 makes the cursor follow a sprite from GameState.mapTable, 3 a sprite from mapListTable,
     * and 0 means no sprite target.
     */
    private byte targetType;

    private int targetId;

    private byte cursorX;

    private byte cursorY;

    private byte cursorWidth;

    private byte cursorHeight;

    private byte cursorEndX;

    private byte cursorEndY;

    /**
     * Maps a route id (Short) to the cell {column, row, route index} where its transport animation
     * is drawn; indexRoutes fills it and clearAll empties it.
     */
    public Hashtable routeMarkers = new Hashtable(1);

    static {
        Static.regClass(42);
        cinitclone();
    }

    /**
     * Each construction replaces the shared instance, so the view built last is the one
     * getInstance returns.
     */
    public MapView() {
        instance = this;
    }

    /**
     * Drops the shared instance and MapRenderer's render cache; clears() drops only the instance.
     */
    public void release() {
        instance = null;
        if (MapRenderer.renderCache != null)
            MapRenderer.renderCache = null;
    }

    public static MapView getInstance() {
        return instance;
    }

    /**
     * clearAll leaves message as it was, so the empty string is set here.
     */
    public void reset() {
        clearAll();
        this.message = "";
    }

    /**
     * cols and rows must be stored before refreshView, which sizes the view from them. The new
     * cell grid is all zeros, so every cell is passable until loaders write into it. A fresh
     * mapTable replaces the sprite lookup that cursor targeting uses, and the route, carry and
     * animation flags are reset so that data has to be loaded again for the new grid.
     */
    public void setGridSize(byte cols, byte rows) {
        this.cols = cols;
        this.rows = rows;
        refreshView(false);
        setCellState(new short[this.rows][this.cols]);
        GameState.getInstance().mapTable = new Hashtable(1);
        this.pendingScroll = 0;
        this.hasAnimTiles = false;
        this.hasRoutes = false;
        this.hasCarry = false;
        this.drawMode = 2;
    }

    /**
     * Sizes the view in pixels and tiles from GameConfig and the grid. When viewportShifted is
     * true and a hero exists, it recenters on the hero's tile.
     */
    public void refreshView(boolean viewportShifted) {
        this.visibleWidth = GameConfig.hpBonus;
        this.visibleHeight = GameConfig.expBonus;
        // tileWidth and tileHeight hold the whole map's pixel size, which centerOn and scrollBy
        // use as their limits.
        GameState.getInstance().tileWidth = (short) (this.cols * 16);
        GameState.getInstance().tileHeight = (short) (this.rows * 16);
        // A partly visible tile counts as a whole column: a width of 176 gives 11 columns, and 180
        // gives 11 + 1 = 12.
        this.visibleCols = (byte) (this.visibleWidth / 16 + partialTile(this.visibleWidth));
        this.visibleRows = (byte) (this.visibleHeight / 16 + partialTile(this.visibleHeight));
        // On a map smaller than the screen the view shrinks to the map: with cols 8, a 176-pixel
        // width (11 columns) becomes 8 columns and 128 pixels.
        if (this.visibleRows > this.rows) {
            this.visibleRows = this.rows;
            this.visibleHeight = (short) (this.rows * 16);
        }
        if (this.visibleCols > this.cols) {
            this.visibleCols = this.cols;
            this.visibleWidth = (short) (this.cols * 16);
        }
        MapRenderer.initViewport();
        if (viewportShifted && PlayerHero.instance != null)
            centerOn(PlayerHero.instance.tileX, PlayerHero.instance.tileY);
    }

    /**
     * One byte per cell in row-major order; buildAnimFrames reads it as terrain[row * cols + col],
     * so it has to be set before that call.
     */
    public void setTerrainRaw(byte[] bytes) {
        this.terrain = bytes;
        MapRenderer.initViewport();
    }

    public void setTileData(byte[] bytes) {
        this.tileData = bytes;
    }

    /**
     * Spreads a row-major byte list into a [row][col] grid using the current cols; with cols 10,
     * index 23 goes to row 2, column 3. Input longer than rows * cols runs past the grid.
     */
    public void buildTerrainGrid(byte[] bytes) {
        this.cellTransforms = new byte[this.rows][this.cols];
        for (int index = 0; index < bytes.length; index++)
            this.cellTransforms[index / this.cols][index % this.cols] = bytes[index];
    }

    /**
     * Takes flat (column, row, building id) triples and builds the per-row index that paintRow
     * reads. Entries have to arrive grouped by row: a row's start index is recorded only where the
     * row changes from the previous entry, so rows 2, 2, 5 give buildingRows[2] = {2, 0} and
     * buildingRows[5] = {1, 2}. A length that is not a multiple of 3 drops the trailing values,
     * and an empty array returns before buildingsReady is set.
     */
    public void buildRoutes(short[] shorts, byte kind, short[] buildingIdList) {
        if (shorts.length == 0)
            return;
        // each entry is a triple: column, row, building id
        short[][] entries = new short[shorts.length / 3][3];
        for (int index = 0; index < (entries.length); index++) {
            entries[index][0] = shorts[index * 3];
            entries[index][1] = shorts[index * 3 + 1];
            entries[index][2] = shorts[index * 3 + 2];
        }
        this.buildingRows = new short[this.rows][2];
        this.buildingCells = new short[entries.length][2];
        short lastRowSeen = entries[0][1];
        for (int index = 0; index < (entries.length); index++) {
            this.buildingRows[entries[index][1]][0]++;
            if (lastRowSeen != entries[index][1])
                this.buildingRows[entries[index][1]][1] = (short) index;
            lastRowSeen = entries[index][1];
            this.buildingCells[index][0] = entries[index][0];
            // Turns the building id into its position in buildingIdList. An id missing from the
            // list stays at slot 0, and an id listed twice takes its last slot.
            for (byte slot = 0; slot < buildingIdList.length; slot++) {
                if (entries[index][2] == buildingIdList[slot])
                    this.buildingCells[index][1] = slot;
            }
        }
        this.buildingsReady = true;
    }

    /**
     * Route i is written into its cell as 201 + i, which kindAt and findNearbyKind look for. The
     * loop length comes from names, so routes, kinds and enabled need at least as many entries,
     * and cells must already be allocated. The transport animation is loaded before indexRoutes
     * rebuilds the markers that paintRoutes and update use.
     */
    public void setRouteCells(short[][] routes, String[] names, byte[] kinds, byte[] enabled) {
        this.hasRoutes = true;
        this.routes = routes;
        this.routeNames = names;
        this.routeKinds = kinds;
        for (byte index = 0; index < (names.length); index++) {
            this.cells[routes[index][1]][routes[index][0]] = (short) (index + 201);
            // disabled routes are hidden by an offset of 10000
            if (enabled[index] == 0) {
                this.cells[routes[index][1]][routes[index][0]] += 10000;
                this.routes[index][2] += 10000;
            }
        }
        this.transportAnim = ImageLoader.loadSprite(3, "OutJumptransport2", "transport2", "transport2", "ingame");
        this.transportAnim.setSequence(0);
        indexRoutes();
    }

    /**
     * Turns a disabled route back on by taking the 10000 offset off its cell and its id; for id 7
     * the stored 10007 becomes 7. Every route entry carrying that id changes. routeMarkers is not
     * emptied first, so indexRoutes adds or overwrites entries.
     */
    public void unmarkRoute(short id) {
        if (this.routes != null) {
            for (int index = 0; index < this.routes.length; index++) {
                if (this.routes[index][2] == (id + 10000)) {
                    this.cells[this.routes[index][1]][this.routes[index][0]] -= 10000;
                    this.routes[index][2] -= 10000;
                }
            }
            indexRoutes();
        }
    }

    /**
     * Each entry is [column, row]; carry cell i is written as 101 + i, replacing whatever value
     * the cell held.
     */
    public void setCarryCells(byte[][] carryCells) {
        this.hasCarry = true;
        this.carryCells = carryCells;
        for (byte index = 0; index < (this.carryCells.length); index++)
            this.cells[carryCells[index][1]][carryCells[index][0]] = (short) (index + 101);
        this.carryImage = ImageLoader.loadImage("carry", "ingame");
    }

    private void setCellState(short[][] cells) {
        this.cells = cells;
    }

    public void setCell(short col, short row, short value) {
        this.cells[row][col] = value;
    }

    /**
     * Runs two passes over the grid. Each frames entry is {terrain value, frame count}. The first
     * pass marks cells whose terrain byte matches an entry and counts them, which sizes animTiles
     * exactly. The second pass fills the entries in row-major order. A frame count of 0 throws
     * ArithmeticException at the modulo below, and terrain must already be set.
     */
    public void buildAnimFrames(byte[][] frames) {
        this.hasAnimTiles = true;
        this.animDirty = true;
        short count = 0;
        byte[][] grid = new byte[this.rows][this.cols];
        for (byte row = 0; row < this.rows; row++) {
            for (byte col = 0; col < this.cols; col++) {
                grid[row][col] = -1;
                for (byte frame = 0; frame < (frames.length); frame++) {
                    if (this.terrain[row * this.cols + col] == frames[frame][0]) {
                        grid[row][col] = frames[frame][0];
                        count++;
                        break;
                    }
                }
            }
        }
        this.animTiles = new byte[count][5];
        Random random = new Random();
        short slot = 0;
        boolean inRun = false;
        byte phase = 0;
        // inRun is not reset at the start of a row, so a run that reaches the last column carries
        // its phase into column 0 of the next row.
        for (byte row = 0; row < this.rows; row++) {
            for (byte col = 0; col < this.cols; col++) {
                if (grid[row][col] != -1) {
                    this.animTiles[slot][2] = grid[row][col];
                    for (short frame = 0; frame < (frames.length); frame++) {
                        if (grid[row][col] == frames[frame][0]) {
                            // adjacent animated tiles in a row share one random start phase
                            if (!inRun)
                                phase = (byte) Math.abs(random.nextInt() % (frames[frame][1]));
                            this.animTiles[slot][0] = col;
                            this.animTiles[slot][1] = row;
                            this.animTiles[slot][3] = frames[frame][1];
                            this.animTiles[slot][4] = phase;
                            // A phase inherited within a run from a tile with a longer cycle is
                            // reset when it reaches or exceeds this tile's count.
                            if (this.animTiles[slot][4] >= this.animTiles[slot][3])
                                this.animTiles[slot][4] = 0;
                            break;
                        }
                    }
                    slot++;
                    inRun = true;
                } else {
                    inRun = false;
                }
            }
        }
        this.animTick = 0;
    }

    /**
     * A null argument keeps the current tileSheet, so the first call must pass an image. The sheet
     * is cut into 16-pixel tiles row by row: a 64x32 sheet gives 8 tiles, indexes 0..3 at y 0 with
     * x 0, 16, 32, 48, and indexes 4..7 at y 16.
     */
    public void setMapImage(Image image) {
        if (image != null)
            this.tileSheet = image;
        int width = this.tileSheet.getWidth();
        int height = this.tileSheet.getHeight();
        int tiles = width * height / 16 / 16;
        this.tileSrcX = new short[tiles];
        this.tileSrcY = new short[tiles];
        int index = 0;
        for (short y = 0; y < height; y = (short) (y + 16)) {
            for (short x = 0; x < width; x = (short) (x + 16)) {
                this.tileSrcX[index] = x;
                this.tileSrcY[index] = y;
                index++;
            }
        }
    }

    /**
     * The map goes to GameScreen2.currentGraphics at the current view offset, and the cursor goes
     * to the Graphics passed in, only while its timer runs.
     */
    public void paintAll(Graphics graphics) {
        GameScreen2.prepareGraphics();
        MapRenderer.drawMap(GameScreen2.currentGraphics, GameState.getInstance().mapWidth, GameState.getInstance().mapHeight);
        if (this.cursorTime > 0)
            drawCursor(graphics);
    }

    /**
     * Draws the buildings anchored in one map row, walking the slice that buildingRows gives for
     * that row. Anchor 36 is Graphics.BOTTOM | Graphics.LEFT, so an image stands with its
     * bottom-left corner at the bottom-left of its cell, (row + 1) * 16, and can rise over earlier
     * rows. buildingIds, buildingImages and buildingSizes are set outside this class and are
     * indexed by the slot stored in buildingCells.
     */
    public void paintRow(Graphics graphics, int row) {
        if (this.buildingsReady && this.buildingCells != null) {
            for (int offset = 0; offset < (this.buildingRows[row][0]); offset++) {
                short col = this.buildingCells[this.buildingRows[row][1] + offset][0];
                short index = this.buildingCells[this.buildingRows[row][1] + offset][1];
                short id = MapView.getInstance().buildingIds[index];
                byte transform = (this.cellTransforms != null ? this.cellTransforms[row][col] : 0);
                int dx = col * 16;
                short w = this.buildingSizes[index][0];
                int dy = (row + 1) * 16;
                short h = this.buildingSizes[index][1];
                // unknown width: use a wide margin until the image is loaded
                short wn = (w == 0 ? 200 : w);
                // The first check uses the wide margin so a building whose size is still 0 gets
                // loaded. Once the image size is stored, the second check tests the real extent
                // before drawing.
                if (overlapsBounds(dx, w, dy, h, wn, 0)) {
                    Image image = ImageLoader.loadImagePath(3, new StringBuffer().append("/building/").append(id).append(".png").toString());
                    if (image != null && image != this.buildingImages[index]) {
                        this.buildingImages[index] = image;
                        this.buildingSizes[index][0] = (short) this.buildingImages[index].getWidth();
                        this.buildingSizes[index][1] = (short) this.buildingImages[index].getHeight();
                        w = this.buildingSizes[index][0];
                        h = this.buildingSizes[index][1];
                    }
                    if (this.buildingImages[index] != null && overlapsBounds(dx, w, dy, h, 0, 0))
                        GraphicsUtil.drawImageRegion(this.buildingImages[index], col * 16 - GameState.getInstance().mapWidth, (row + 1) * 16 - GameState.getInstance().mapHeight, 0, 0, w, h, transform, 36);
                }
            }
        }
    }

    /**
     * Groups the enabled route cells (id below 10000) by route id, keeping each group in ascending
     * order of column + row; a new cell goes before the first cell whose sum is equal or larger.
     * Each group's middle element becomes that route's marker. With sums 3, 5 and 9, size / 2 = 1
     * picks the cell with sum 5; with four cells it picks the third.
     */
    public void indexRoutes() {
        Hashtable table = new Hashtable(1);
        for (byte index = 0; index < (this.routes.length); index++) {
            short col = this.routes[index][0];
            short row = this.routes[index][1];
            if (this.routes[index][2] < 10000) {
                short routeId = this.routes[index][2];
                if (table.containsKey(new Short(routeId))) {
                    Vector vector = (Vector) table.get(new Short(routeId));
                    // keep cells sorted by col + row
                    for (short pos = 0; pos < vector.size(); pos++) {
                        short[] cell = (short[]) vector.elementAt(pos);
                        if (col + row <= cell[0] + cell[1]) {
                            vector.insertElementAt(new short[] { col, row, (short) index }, pos);
                            break;
                        }
                        if (pos == vector.size() - 1) {
                            vector.addElement(new short[] { col, row, (short) index });
                            break;
                        }
                    }
                } else {
                    Vector vector = new Vector(1);
                    vector.addElement(new short[] { col, row, (short) index });
                    table.put(new Short(routeId), vector);
                }
            }
        }
        Enumeration enumeration = table.keys();
        while (enumeration.hasMoreElements()) {
            Short key = (Short) enumeration.nextElement();
            key.shortValue();
            Vector vector = (Vector) table.get(key);
            if (vector.size() > 0) {
                // the middle cell of each route carries its marker
                short[] cell = (short[]) vector.elementAt(vector.size() / 2);
                this.routeMarkers.put(key, cell);
            }
        }
        table.clear();
    }

    /**
     * Called once per map row so that transport markers are drawn in the same row order as
     * buildings. A marker is drawn only in its own row and inside the widened tile range, and the
     * +8 offsets place the animation at the cell center.
     */
    public void paintRoutes(Graphics graphics, int row) {
        if (MapView.getInstance().routeMarkers != null) {
            Enumeration enumeration = MapView.getInstance().routeMarkers.keys();
            while (enumeration.hasMoreElements()) {
                short routeId = ((Short) enumeration.nextElement()).shortValue();
                short[] cell = (short[]) MapView.getInstance().routeMarkers.get(new Short(routeId));
                int x = cell[0] * 16 - GameState.getInstance().mapWidth + 8;
                int y = cell[1] * 16 - GameState.getInstance().mapHeight + 8;
                if (routeId < 10000 && cell[1] >= this.minRow && cell[1] <= this.maxRow && cell[0] >= this.minCol && cell[0] <= this.maxCol && row == cell[1])
                    this.transportAnim.paintSequence(graphics, x, y);
            }
        }
    }

    /**
     * Used for leftward moves. It adds the negative dx to mapWidth, then moves firstCol and
     * lastCol by the same amount so that firstCol becomes mapWidth / 16 and the range keeps its
     * width. For example, mapWidth 40 with dx -10 gives 30 and a first column of 1.
     */
    private void shiftViewX(int dx) {
        GameState.getInstance().mapWidth += dx;
        byte startTile = (byte) (GameState.getInstance().mapWidth / 16);
        byte prevTile = (byte) ((GameState.getInstance().mapWidth - dx) / 16 + partialTile(GameState.getInstance().mapWidth - dx));
        byte topTile = (byte) (GameState.getInstance().mapHeight / 16);
        byte bottomTile = (byte) ((GameState.getInstance().mapHeight + this.visibleHeight) / 16 + partialTile(GameState.getInstance().mapHeight + this.visibleHeight));
        int shift = this.firstCol - startTile;
        this.firstCol -= shift;
        this.lastCol -= shift;
        this.minCol = (byte) (this.firstCol - 1);
        this.minCol = this.minCol < 0 ? 0 : this.minCol;
        this.maxCol = (byte) (this.lastCol + 1);
        this.maxCol = this.maxCol > cols ? cols : this.maxCol;
    }

    /**
     * The vertical counterpart of shiftViewX, for upward moves: firstRow becomes mapHeight / 16
     * and lastRow follows by the same shift.
     */
    private void shiftViewY(int dy) {
        GameState.getInstance().mapHeight += dy;
        byte startTile = (byte) (GameState.getInstance().mapHeight / 16);
        byte prevTile = (byte) ((GameState.getInstance().mapHeight - dy) / 16 + partialTile(GameState.getInstance().mapHeight - dy));
        byte leftTile = (byte) (GameState.getInstance().mapWidth / 16);
        byte rightTile = (byte) ((GameState.getInstance().mapWidth + this.visibleWidth) / 16 + partialTile(GameState.getInstance().mapWidth + this.visibleWidth));
        int shift = this.firstRow - startTile;
        this.firstRow -= shift;
        this.lastRow -= shift;
        this.minRow = (byte) (this.firstRow - 1);
        this.minRow = this.minRow < 0 ? 0 : this.minRow;
        this.maxRow = (byte) (this.lastRow + 1);
        this.maxRow = this.maxRow > rows ? rows : this.maxRow;
    }

    /**
     * Adds dx only when the result stays strictly below cols * 16 - MapRenderer.viewportWidth, so
     * a step that would land exactly on that edge is not applied. The tile range is still
     * realigned, with lastCol set to the tile holding the view's right edge, counting a partial
     * tile. For example, mapWidth 20 with width 176 gives 196 / 16 = 12, plus 1, so 13.
     */
    private void scrollRight(int dx) {
        dx = (dx % 2 == 0 ? dx : dx);
        if (GameState.getInstance().mapWidth + dx < MapView.getInstance().cols * 16 - MapRenderer.viewportWidth)
            GameState.getInstance().mapWidth += dx;
        byte prevTile = (byte) ((GameState.getInstance().mapWidth + this.visibleWidth - dx - 1) / 16);
        byte endTile = (byte) ((GameState.getInstance().mapWidth + this.visibleWidth) / 16 + partialTile(GameState.getInstance().mapWidth + this.visibleWidth));
        byte topTile = (byte) (GameState.getInstance().mapHeight / 16);
        byte bottomTile = (byte) ((GameState.getInstance().mapHeight + this.visibleHeight) / 16 + partialTile(GameState.getInstance().mapHeight + this.visibleHeight));
        int shift = endTile - this.lastCol;
        this.firstCol += shift;
        this.lastCol += shift;
        this.minCol = (byte) (this.firstCol - 1);
        this.minCol = this.minCol < 0 ? 0 : this.minCol;
        this.maxCol = (byte) (this.lastCol + 1);
        this.maxCol = this.maxCol > cols ? cols : this.maxCol;
    }

    /**
     * The vertical counterpart of scrollRight: it applies dy only below rows * 16 -
     * MapRenderer.viewportHeight, then aligns lastRow with the tile holding the view's bottom
     * edge.
     */
    private void scrollDown(int dy) {
        if (GameState.getInstance().mapHeight + dy < MapView.getInstance().rows * 16 - MapRenderer.viewportHeight)
            GameState.getInstance().mapHeight += dy;
        byte prevTile = (byte) ((GameState.getInstance().mapHeight + this.visibleHeight - dy) / 16);
        byte endTile = (byte) ((GameState.getInstance().mapHeight + this.visibleHeight) / 16 + partialTile(GameState.getInstance().mapHeight + this.visibleHeight));
        byte leftTile = (byte) (GameState.getInstance().mapWidth / 16);
        byte rightTile = (byte) ((GameState.getInstance().mapWidth + this.visibleWidth) / 16 + partialTile(GameState.getInstance().mapWidth + this.visibleWidth));
        int shift = endTile - this.lastRow;
        this.firstRow += shift;
        this.lastRow += shift;
        this.minRow = (byte) (this.firstRow - 1);
        this.minRow = this.minRow < 0 ? 0 : this.minRow;
        this.maxRow = (byte) (this.lastRow + 1);
        this.maxRow = this.maxRow > rows ? rows : this.maxRow;
    }

    /**
     * Returns 1 when a pixel length ends inside a tile and 0 on an exact multiple of 16: 180 gives
     * 1 and 176 gives 0.
     */
    private byte partialTile(int len) {
        return (byte) (len % 16 == 0 ? 0 : 1);
    }

    /**
     * Puts the center of the given tile (tileX * 16 + 8) in the middle of the view, writes the
     * pixel offset to GameState, and rebuilds the tile ranges from it. It also sets
     * MapRenderer.needsRedraw, since the whole view can jump.
     */
    public void centerOn(int tileX, int tileY) {
        MapRenderer.needsRedraw = true;
        // Near the left edge the offset goes negative and is clamped to 0: tileX 3 with width 176
        // gives 56 - 88 = -32, so 0.
        int px = tileX * 16 + 8 - visibleWidth / 2;
        px = px < 0 ? 0 : (px + visibleWidth <= (GameState.getInstance()).tileWidth ? px : ((GameState.getInstance()).tileWidth - visibleWidth));
        int py = tileY * 16 + 8 - visibleHeight / 2;
        py = py < 0 ? 0 : (py + visibleHeight <= (GameState.getInstance()).tileHeight ? py : ((GameState.getInstance()).tileHeight - visibleHeight));
        // A second cap keeps the offset at or below (cols - 1) * 16 minus the configured width.
        // With cols 30, width 176 and tileX 25, the offset goes 320, then 304 from the map-width
        // clamp, then 288 from this cap.
        px = (px > ((getInstance()).cols - 1) * 16 - GameConfig.hpBonus) ? (((getInstance()).cols - 1) * 16 - GameConfig.hpBonus) : px;
        px = (px < 0) ? 0 : px;
        (GameState.getInstance()).mapWidth = (short) px;
        py = (py > ((getInstance()).rows - 1) * 16 - GameConfig.expBonus) ? (((getInstance()).rows - 1) * 16 - GameConfig.expBonus) : py;
        py = (py < 0) ? 0 : py;
        (GameState.getInstance()).mapHeight = (short) py;
        byte startCol = (byte) (px / 16);
        // The tile range spans visibleCols from the start column, so lastCol is one past the last
        // fully covered column whenever the offset is not a multiple of 16.
        byte endCol = (byte) (startCol + this.visibleCols);
        byte startRow = (byte) (py / 16);
        byte endRow = (byte) (startRow + this.visibleRows);
        this.firstCol = startCol;
        this.lastCol = endCol;
        this.firstRow = startRow;
        this.lastRow = endRow;
        this.minRow = (byte) (this.firstRow - 1);
        this.minRow = this.minRow < 0 ? 0 : this.minRow;
        this.maxRow = (byte) (this.lastRow + 1);
        this.maxRow = this.maxRow > rows ? rows : this.maxRow;
        this.minCol = (byte) (this.firstCol - 1);
        this.minCol = this.minCol < 0 ? 0 : this.minCol;
        this.maxCol = (byte) (this.lastCol + 1);
        this.maxCol = this.maxCol > cols ? cols : this.maxCol;
    }

    /**
     * First limits dx and dy so the view stays inside 0..tileWidth and 0..tileHeight, then applies
     * one axis only, with x taking priority. dy is used only when the clamped dx is 0; at mapWidth
     * 0, dx -4 becomes 0, so the vertical move runs instead.
     */
    public void scrollBy(int dx, int dy) {
        if ((GameState.getInstance()).mapWidth + dx < 0) {
            dx = -(GameState.getInstance()).mapWidth;
        } else if ((GameState.getInstance()).mapWidth + this.visibleWidth + dx > (GameState.getInstance()).tileWidth) {
            dx = (GameState.getInstance()).tileWidth - ((GameState.getInstance()).mapWidth + this.visibleWidth);
        }
        if ((GameState.getInstance()).mapHeight + dy < 0) {
            dy = -(GameState.getInstance()).mapHeight;
        } else if ((GameState.getInstance()).mapHeight + this.visibleHeight + dy > (GameState.getInstance()).tileHeight) {
            dy = (GameState.getInstance()).tileHeight - ((GameState.getInstance()).mapHeight + this.visibleHeight);
        }
        if (dx < 0) {
            shiftViewX(dx);
        } else if (dx > 0) {
            scrollRight(dx);
        } else if (dy < 0) {
            shiftViewY(dy);
        } else if (dy > 0) {
            scrollDown(dy);
        }
    }

    /**
     * Centers a view of visibleWidth x visibleHeight on a pixel point within limitX x limitY,
     * using the same two-step clamping as centerOn, but writes GameState.viewWidth/viewHeight
     * instead of the map offsets. For example, center 50 with width 176 gives -38, so 0.
     */
    public void clampView(int centerX, int centerY, int limitX, int limitY) {
        centerX = centerX - this.visibleWidth / 2;
        centerX = (centerX < 0) ? 0 : (centerX + this.visibleWidth <= limitX ? centerX : (limitX - this.visibleWidth));
        centerY = centerY - this.visibleHeight / 2;
        centerY = (centerY < 0) ? 0 : (centerY + this.visibleHeight <= limitY ? centerY : (limitY - this.visibleHeight));
        centerX = (centerX > limitX - GameConfig.hpBonus) ? (limitX - GameConfig.hpBonus) : centerX;
        centerX = (centerX < 0) ? 0 : centerX;
        (GameState.getInstance()).viewWidth = (short) centerX;
        centerY = (centerY > limitY - GameConfig.expBonus) ? (limitY - GameConfig.expBonus) : centerY;
        centerY = (centerY < 0) ? 0 : centerY;
        (GameState.getInstance()).viewHeight = (short) centerY;
    }

    /**
     * mapName is always replaced, but room data is dropped only when the id changes, so calling
     * again with the same room keeps its loaded objects.
     */
    public void setLevel(short roomId, String mapName) {
        this.mapName = mapName;
        if (this.roomId != roomId) {
            this.roomId = roomId;
            roomAnimation = null;
            roomObjects = (short[][]) null;
            roomObjectIds = null;
            roomObjectNames = null;
        }
    }

    /**
     * Drops the loaded map data, the building index, the routes and the cursor state. cols, rows,
     * cells, tileSheet and the hasRoutes/hasCarry/hasAnimTiles flags are left for setGridSize to
     * reset.
     */
    public void clearAll() {
        this.buildingsReady = false;
        this.cursorPinned = false;
        this.backgroundImage = null;
        this.backgroundImage = null;
        this.transportAnim = null;
        this.mapGraphics = null;
        this.tileData = null;
        this.cellTransforms = (byte[][]) null;
        this.terrain = null;
        this.animTiles = (byte[][]) null;
        this.buildingCells = (short[][]) null;
        this.carryCells = (byte[][]) null;
        this.routes = (short[][]) null;
        this.routeKinds = null;
        this.routeNames = null;
        this.buildingImages = null;
        this.buildingSizes = (short[][]) null;
        this.buildingRows = (short[][]) null;
        this.carryImage = null;
        this.blockedCells = (byte[][]) null;
        this.eventCells = (byte[][]) null;
        this.collisionMap = (byte[][]) null;
        this.cursorTime = 0;
        this.targetType = 0;
        this.targetId = 0;
        this.cursorPixels = null;
        this.routeMarkers.clear();
    }

    /**
     * Called once per tick. Animated tiles advance one frame every second call and wrap at their
     * count, so a 3-frame tile shows 0, 1, 2, 0. animDirty is set so the renderer knows to
     * repaint, and it is not cleared here.
     */
    public void update(int elapsed) {
        if (hasAnimTiles) {
            animTick++;
            if (animTick >= 2) {
                animTick = 0;
                for (int index = 0; index < (this.animTiles.length); index++) {
                    this.animTiles[index][4]++;
                    if (this.animTiles[index][4] >= this.animTiles[index][3])
                        this.animTiles[index][4] = 0;
                }
                this.animDirty = true;
            }
        }
        if (this.transportAnim != null && MapView.getInstance().routeMarkers != null) {
            Enumeration enumeration = MapView.getInstance().routeMarkers.keys();
            while (enumeration.hasMoreElements()) {
                short routeId = ((Short) enumeration.nextElement()).shortValue();
                short[] cell = (short[]) MapView.getInstance().routeMarkers.get(new Short(routeId));
                // the shared animation advances once if any marker is visible
                if (routeId < 10000 && cell[1] >= this.minRow && cell[1] <= this.maxRow && cell[0] >= this.minCol && cell[0] <= this.maxCol && this.transportAnim != null) {
                    this.transportAnim.update();
                    break;
                }
            }
        }
        // A sprite-targeted cursor follows its sprite on each call. If the sprite is gone,
        // cursorTime is forced to -1 and the target and pixels are cleared in the same call.
        if (this.cursorTime > 0 && !this.cursorPinned) {
            this.cursorTime = (short) (this.cursorTime - elapsed);
            if (this.targetType != 0 && !syncCursor())
                this.cursorTime = -1;
            if (this.cursorTime <= 0) {
                this.targetType = 0;
                this.targetId = 0;
                this.cursorPixels = null;
            }
        }
    }

    /**
     * Tests a point against the view with no extra margin; see overlapsWithMargin for the bounds.
     */
    public boolean overlapsView(int cardX, int cardW, int cardY, int cardH) {
        return overlapsWithMargin(cardX, cardW, cardY, cardH, 0);
    }

    /**
     * Gives actors a margin of a tenth of the view width, so with width 176 they count as near the
     * view 17 pixels earlier on each side.
     */
    public boolean overlapsRoute(Sprite actor) {
        return overlapsWithMargin(actor.pixelX, actor.width, actor.pixelY, actor.height, visibleWidth / 10);
    }

    /**
     * Treats the point as the center of a box of the given size, stretching the view by half that
     * size plus the margin. The left and bottom bounds are exclusive and the right and top bounds
     * inclusive. With mapWidth 100 and width 32, x must lie in 85..292 for a view 176 wide.
     */
    public boolean overlapsWithMargin(int cardX, int cardW, int cardY, int cardH, int margin) {
        if (cardX > (GameState.getInstance()).mapWidth - cardW / 2 - margin && cardX <= (GameState.getInstance()).mapWidth + visibleWidth + cardW / 2 + margin && cardY >= (GameState.getInstance()).mapHeight - cardH / 2 - margin && cardY < (GameState.getInstance()).mapHeight + visibleHeight + cardH / 2 + margin)
            return true;
        return false;
    }

    /**
     * Unlike overlapsWithMargin, this stretches the view by the full width and height and includes
     * every bound, which suits images anchored at a corner, as paintRow uses.
     */
    public boolean overlapsBounds(int x, int width, int y, int height, int margin, int reserved) {
        if (x >= (GameState.getInstance()).mapWidth - width - margin && x <= (GameState.getInstance()).mapWidth + visibleWidth + width + margin && y >= (GameState.getInstance()).mapHeight - height - margin && y <= (GameState.getInstance()).mapHeight + visibleHeight + height + margin)
            return true;
        return false;
    }

    /**
     * Beyond what isPassable checks, this rejects cells listed in blockedCells, searched linearly
     * as [row, column], and cells whose collisionMap value is 2.
     */
    public boolean isWalkable(int col, int row) {
        if (col < 0 || col >= cols || row < 0 || row >= rows)
            return false;
        if (cells[row][col] >= 0) {
            if (this.blockedCells != null) {
                for (int index = 0; index < (this.blockedCells.length); index++) {
                    if (this.blockedCells[index][0] == row && this.blockedCells[index][1] == col)
                        return false;
                }
            }
            if (this.collisionMap != null && this.collisionMap[row][col] == 2)
                return false;
            return true;
        }
        return false;
    }

    /**
     * Checks only the bounds and the sign of the cell value, so route and carry cells (positive
     * values) count as passable.
     */
    public boolean isPassable(int col, int row) {
        if (col < 0 || col >= cols || row < 0 || row >= rows)
            return false;
        if (cells[row][col] >= 0)
            return true;
        return false;
    }

    /**
     * A duration of 0 keeps the timer, pixels and pinned state and only moves the rectangle, which
     * is how syncCursor uses it. A negative x or y is cut at 0 and shortens the size by the same
     * amount, and the end is capped at the grid: x -2 with width 5 gives x 0 and end 3.
     */
    public void setCursor(byte x, byte y, byte width, byte height, short duration, int color) {
        if (duration != 0) {
            this.cursorPinned = false;
            this.cursorPixels = GraphicsUtil.createFilledArray(16, 16, color);
            this.cursorTime = duration;
            // a duration of -1 keeps the cursor until it is cleared
            if (this.cursorTime == -1) {
                this.cursorTime = 1;
                this.cursorPinned = true;
            }
        }
        if (x < 0) {
            width += x;
            x = 0;
        }
        if (y < 0) {
            height += y;
            y = 0;
        }
        this.cursorX = x;
        this.cursorY = y;
        this.cursorEndX = (byte) (this.cursorX + width);
        this.cursorEndY = (byte) (this.cursorY + height);
        this.cursorEndX = this.cursorEndX > this.cols ? this.cols : this.cursorEndX;
        this.cursorEndY = this.cursorEndY > this.rows ? this.rows : this.cursorEndY;
    }

    /**
     * If no sprite has that id in the table for the type, the target is cleared and the cursor
     * timer is left as it was. Otherwise the timer starts, and syncCursor places the rectangle at
     * once so the first frame is already centered.
     */
    public void selectCursorTarget(byte spriteType, int spriteId, byte w, byte h, short duration) {
        Sprite sprite = null;
        this.targetType = spriteType;
        this.targetId = spriteId;
        this.cursorWidth = w;
        this.cursorHeight = h;
        if (this.targetType == 2 && GameState.getInstance().mapTable != null) {
            sprite = (Sprite) GameState.getInstance().mapTable.get(new Integer(this.targetId));
        } else if (this.targetType == 3 && GameState.getInstance().mapListTable != null) {
            sprite = (Sprite) GameState.getInstance().mapListTable.get(new Integer(this.targetId));
        }
        if (sprite == null) {
            this.targetType = 0;
            this.targetId = 0;
            return;
        }
        this.cursorTime = duration;
        this.cursorPixels = GraphicsUtil.createFilledArray(16, 16, 1144385017);
        syncCursor();
    }

    /**
     * Centers a w x h rectangle on the target sprite's tile: tileX 5 with width 3 gives columns
     * 4..6. Returns false when the sprite can no longer be found, which update treats as the end
     * of the cursor.
     */
    public boolean syncCursor() {
        Sprite sprite = null;
        if (this.targetType == 2 && GameState.getInstance().mapTable != null) {
            sprite = (Sprite) GameState.getInstance().mapTable.get(new Integer(this.targetId));
        } else if (this.targetType == 3 && GameState.getInstance().mapListTable != null) {
            sprite = (Sprite) GameState.getInstance().mapListTable.get(new Integer(this.targetId));
        }
        if (sprite == null)
            return false;
        setCursor( (byte) (sprite.tileX - this.cursorWidth / 2),
                (byte) (sprite.tileY - this.cursorHeight / 2), this.cursorWidth, this.cursorHeight, (short) 0,
                1144385017);
        return true;
    }

    /**
     * Visibility is checked on the rectangle's top-left cell only, so the whole rectangle is drawn
     * or skipped together. Each cell gets the 16x16 block at its screen position.
     */
    private void drawCursor(Graphics graphics) {
        for (byte x = this.cursorX; x < this.cursorEndX; x++) {
            for (byte y = this.cursorY; y < this.cursorEndY; y++) {
                if (this.cursorY >= this.minRow && this.cursorY <= this.maxRow &&
                        this.cursorX >= this.minCol && this.cursorX <= this.maxCol)
                    graphics.drawRGB(this.cursorPixels, 0, 16, x * 16 - (GameState.getInstance()).mapWidth, y * 16 - (GameState.getInstance()).mapHeight, 16, 16, true);
            }
        }
    }

    /**
     * Returns true only for carryState 1 or 2, and only when a hero exists whose typeCode differs
     * from the given one.
     */
    public boolean isCarryKind(byte typeCode) {
        if (PlayerHero.instance == null)
            return false;
        if (PlayerHero.instance.typeCode == typeCode)
            return false;
        if (this.carryState == 1 || this.carryState == 2)
            return true;
        if (this.carryState == 3 || this.carryState == 4)
            return false;
        return false;
    }

    /**
     * Scans the 5x5 square centered on the cell, column by column, skipping cells off the grid,
     * and returns the first non-zero route kind; the order of the scan decides which route wins
     * when several are near.
     */
    public byte findNearbyKind(byte col, byte row) {
        for (byte x = (byte) (col - 2); x < (col + 3); x++) {
            for (byte y = (byte) (row - 2); y < (row + 3); y++) {
                if (x >= 0 && x < cols && y >= 0 && y < rows) {
                    byte kind = kindAt(x, y);
                    if (kind != 0)
                        return kind;
                }
            }
        }
        return 0;
    }

    /**
     * A cell value in 201..9999 marks an enabled route. Its kind is then found by matching
     * coordinates in routes, since the cell value alone is not used as the index.
     */
    private byte kindAt(byte col, byte row) {
        short value = cells[row][col];
        if (value > 0 && value >= 201 && value < 10000) {
            for (int index = 0; index < (this.routes.length); index++) {
                if (col == this.routes[index][0] && row == this.routes[index][1])
                    return this.routeKinds[index];
            }
        }
        return 0;
    }

    /**
     * Builds a square of side range centered on wpos and returns the index of the first point
     * inside it by MathUtil.isPointInRect, or -1. An array that is null or has fewer than two
     * entries returns -1 without testing.
     */
    public int findHit(short[][] array, short[] wpos, byte range) {
        int hit = -1;
        int[] rect = new int[4];
        rect[0] = wpos[0] - range / 2;
        rect[1] = wpos[1] - range / 2;
        rect[2] = range;
        rect[3] = range;
        if (array != null && array.length > 1) {
            for (int index = 0; index < (array.length); index++) {
                if (MathUtil.isPointInRect(rect, array[index][0], 1, array[index][1], 1, 0))
                    return index;
            }
            return hit;
        }
        return hit;
    }

    /**
     * Direction codes are 3 left, 4 right, 1 up and 2 down; other codes move nothing. Each axis is
     * applied only when the result stays within 0..limit. An axis with no offset still passes its
     * check when the position is in range, so the view is reclamped after most calls: up from {10,
     * 2} with speed 4 leaves y at 2 but still calls clampView.
     */
    public void moveCell(int direction, short[][] grid, short[] pos, int xlim, int ylim, int speed) {
        int dx = 0;
        int dy = 0;
        boolean canMove = false;
        if (direction == 3) {
            dx -= speed;
        } else if (direction == 4) {
            dx += speed;
        } else if (direction == 1) {
            dy -= speed;
        } else if (direction == 2) {
            dy += speed;
        }
        if (pos[0] + dx >= 0 && pos[0] + dx <= xlim) {
            pos[0] = (short) (pos[0] + dx);
            canMove = true;
        }
        if (pos[1] + dy >= 0 && pos[1] + dy <= ylim) {
            pos[1] = (short) (pos[1] + dy);
            canMove = true;
        }
        if (canMove)
            getInstance().clampView(pos[0], pos[1], xlim, ylim);
    }

    /**
     * Called from the static initializer; its body is empty.
     */
    public static void cinitclone() {
    }

    /**
     * Drops the shared instance without clearing MapRenderer.renderCache, which release() also
     * clears.
     */
    public static void clears() {
        instance = null;
    }

}
