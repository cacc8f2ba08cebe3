/*
 * Keeps the single live tile map and its camera. The map is a grid of 16 px tiles, and its state
 * covers cell codes, animated tiles, buildings indexed by row, route points with transport
 * markers, carry points and a timed tile highlight. The usual order is setSize first, which calls
 * clampCamera to size the view; then map, route and carry data are loaded, and setRoutes or
 * setCarryPoints write their codes into cells. The camera position lives in GameState's screenX
 * and screenY. The visible tile range here is padded by one tile and clamped, and the draw and
 * update methods use it to skip off-screen work. clearAll drops per-level data, while dispose and
 * clearInstance forget the shared instance.
 */
package unnamed;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Each constructor call makes the new object the shared instance, so the most recently built map
 * is the one getInstance returns until dispose or clearInstance clears it.
 */
public class GameMap {
    private static GameMap instance;
    public byte state;
    public short kind;
    public short originA;
    public Image background;
    public Sprite sprite;
    public boolean visible;
    public short pixelWidth;
    public short pixelHeight;
    public Sprite auxSprite;
    public boolean dirty;
    public short originX;
    public short originY;
    public short[][] tileIds;
    public short[][] tileFlags;
    public short[] ids;
    public String[] names;
    public String label;
    public short[][] palette;
    public short[] costs;
    public String[] labels;
    public String tag;
    public Image[] frames;
    public short count;
    public byte rotation;
    public byte phase;
    public int timer;
    public String message;
    public byte unitKind;
    public byte layer;
    public byte lane;

    public Image mapImage;
    public short[] buildingIds;
    public Image[] buildingImages;
    public Image cursorImage;
    public short scrollX = 0;
    public short scrollY = 0;
    public short viewportSize = 176;
    public Image carryImage;
    public Image overlayImage;
    public Graphics graphics;

    /**
     * View size in pixels, taken from the screen configuration by clampCamera and shrunk to the
     * whole map when the map is smaller than the screen.
     */
    public short unitWidth;
    public short unitHeight;

    public byte[] terrain;
    private byte[][] grid;

    /**
     * Tile ids in row-major order; startAnimation reads the tile at column c, row r as map[mapCols
     * * r + c].
     */
    public byte[] map;
    /**
     * One [column, kind index] pair per building, grouped by row in the order indexRoutes received
     * them.
     */
    private short[][] entries;
    /**
     * Per map row, [number of entries in that row, index of that row's first entry]; drawBuildings
     * walks this slice.
     */
    private short[][] rowIndex;
    /**
     * Per-cell code indexed [row][col]: negative means impassable, 101 and up marks carry points,
     * 201 and up marks routes, and route cells get 10000 added while locked.
     */
    public short[][] cells;

    public byte mapCols;
    public byte mapRows;
    public short markX;
    public short markY;
    public short lastX;
    public short lastY;

    public byte viewRows;
    public byte viewCols;

    /**
     * Pixel origin of each 16 px tile inside mapImage, in row-major tile order, filled by
     * setMapImage.
     */
    private short[] tileXs;
    private short[] tileYs;

    /**
     * One row per animated cell: column, row, tile id, frame count and current frame.
     */
    private byte[][] animStates;
    private boolean animating;
    public boolean needsRedraw;

    private final byte defaultLevel = 2;

    private byte animTick;

    /**
     * Tile span under the camera; the visible* fields below are this span widened by one tile on
     * each side and clamped to the map.
     */
    private byte firstCol;
    private byte lastCol;
    private byte firstRow;
    private byte lastRow;
    public byte visibleTopRow;
    public byte visibleBottomRow;
    public byte visibleLeftCol;
    public byte visibleRightCol;
    public byte stage;
    public byte turn;

    /**
     * A 16 x 16 ARGB block drawn over every cell of the highlighted rectangle.
     */
    private int[] pixels;
    private short effectTime;
    private boolean effectForever;
    private byte effectType;
    private int effectTargetId;
    private byte effectX;
    private byte effectY;
    private byte effectWidth;
    private byte effectHeight;
    private byte effectEndX;
    private byte effectEndY;
    /**
     * Maps a route key to the [x, y, point index] triple chosen for it by buildPositionIndex;
     * transports are drawn and animated only at these points.
     */
    public Hashtable positions;

    public GameMap() {
        this.state = 0;
        this.positions = new Hashtable(1);
        GameMap.instance = this;
    }

    public void dispose() {
        GameMap.instance = null;
        if (MapRenderer.tileImage != null) {
            MapRenderer.tileImage = null;
        }
    }

    public static GameMap getInstance() {
        return GameMap.instance;
    }

    public void reset() {
        clearAll();
        message = "";
    }

    /**
     * clampCamera reads mapCols and mapRows, so both are stored first; the cell grid is then
     * allocated empty, and the route and carry flags are cleared so that data from an earlier map
     * is not reused.
     */
    public void setSize(final byte cols, final byte rows) {
        this.mapCols = cols;
        this.mapRows = rows;
        clampCamera(false);
        setCells(new short[this.mapRows][this.mapCols]);
        GameState.getInstance().stateTable = new Hashtable(1);
        this.turn = 0;
        this.animating = false;
        this.routesReady = false;
        this.hasCarry = false;
        this.stage = 2;
    }

    /**
     * Finds how many tiles the screen spans, counting a partly shown tile as whole. For example, a
     * 176 px width gives 11 columns and 180 px gives 12. On a map only 8 columns wide, viewCols
     * becomes 8 and unitWidth becomes 128, so the view never exceeds the map.
     */
    public void clampCamera(final boolean center) {
        unitWidth = GameConfig.screenWidth;
        unitHeight = GameConfig.mapViewHeight;
        GameState.getInstance().viewWidth = (short) (this.mapCols * 16);
        GameState.getInstance().viewHeight = (short) (this.mapRows * 16);
        viewCols = (byte) (unitWidth / 16 + isPartialTile((int) unitWidth));
        viewRows = (byte) (unitHeight / 16 + isPartialTile((int) unitHeight));
        if (viewRows > mapRows) {
            viewRows = mapRows;
            unitHeight = (short) (mapRows * 16);
        }
        if (viewCols > mapCols) {
            viewCols = mapCols;
            unitWidth = (short) (mapCols * 16);
        }
        MapRenderer.initBuffer();
        // Recentring only happens on request and only when a battle unit exists, since its tile is
        // the target.
        if (center && BattleUnit.instance != null) {
            centerOn((int) BattleUnit.instance.tileX, (int) BattleUnit.instance.tileY);
        }
    }

    public void setMapData(final byte[] map) {
        this.map = map;
        MapRenderer.initBuffer();
    }

    public void setTerrain(final byte[] terrain) {
        this.terrain = terrain;
    }
    /**
     * Splits the flat row-major data into rows using mapCols, so setSize must run first; with 10
     * columns, element 23 lands at row 2, column 3.
     */
    public void setGrid(final byte[] data) {
        this.grid = new byte[this.mapRows][this.mapCols];
        for (int i = 0; i < data.length; ++i) {
            this.grid[i / this.mapCols][i % this.mapCols] = data[i];
        }
    }
    /**
     * Builds the per-row building index from flat triples of [column, row, kind id]. Records must
     * arrive grouped by row, because a row's start index is recorded only when the row value
     * changes. A kind id is replaced by its position in kinds; when it matches nothing it stays 0,
     * and when it matches several times the last one wins. For example, triples {3,0,50, 7,0,60,
     * 2,1,50} with kinds {50,60} give entries [3,0],[7,1],[2,0], with rowIndex[0] = {2,0} and
     * rowIndex[1] = {1,2}.
     */
    public void indexRoutes(final short[] triples, final byte flag, final short[] kinds) {
        if (triples.length == 0) {
            return;
        }
        // Integer division drops any trailing elements that do not make up a whole triple.
        final short[][] records = new short[triples.length / 3][3];
        for (int i = 0; i < records.length; ++i) {
            records[i][0] = triples[i * 3];
            records[i][1] = triples[i * 3 + 1];
            records[i][2] = triples[i * 3 + 2];
        }
        this.rowIndex = new short[this.mapRows][2];
        this.entries = new short[records.length][2];
        short previousRow = records[0][1];
        for (int i = 0; i < records.length; ++i) {
            final short[] array = this.rowIndex[records[i][1]];
            final int n = 0;
            ++array[n];
            if (previousRow != records[i][1]) {
                this.rowIndex[records[i][1]][1] = (short) i;
            }
            previousRow = records[i][1];
            this.entries[i][0] = records[i][0];
            for (byte kindIndex = 0; kindIndex < kinds.length; ++kindIndex) {
                if (records[i][2] == kinds[kindIndex]) {
                    this.entries[i][1] = kindIndex;
                }
            }
        }
        // drawBuildings draws nothing until this flag is set.
        this.initialized = true;
    }
    public boolean routesReady;
    public boolean hasCarry;
    public byte[][] carryPoints;
    public short[][] routePoints;
    public byte[] routeKinds;
    public String[] routeNames;

    /**
     * Each route point is [x, y, key]. Its cell gets 201 plus its index, so the route at index 3
     * on tile (5,4) writes 204. The loop runs over names, so points and states must be at least as
     * long as names.
     */
    public void setRoutes(final short[][] points, final String[] names, final byte[] kinds, final byte[] states) {
        this.routesReady = true;
        this.routePoints = points;
        this.routeNames = names;
        this.routeKinds = kinds;
        for (byte b = 0; b < names.length; ++b) {
            // Cells and points are indexed [row][col], so y selects the row.
            this.cells[points[b][1]][points[b][0]] = (short)(b + 201);
            // Routes with state 0 start locked; locked entries are offset by 10000
            if (states[b] == 0) {
                final short[] array = this.cells[points[b][1]];
                final short n = points[b][0];
                array[n] += 10000;
                final short[] array2 = this.routePoints[b];
                final int n2 = 2;
                array2[n2] += 10000;
            }
        }
        // The transport sprite must be loaded before buildPositionIndex publishes the positions
        // that update and drawTransports animate and draw.
        this.transportSprite = ResourceLoader.loadSprite(3, "OutJumptransport2", "transport2", "transport2", "ingame");
        this.transportSprite.setFrame(0);
        this.buildPositionIndex();
    }

    /**
     * Unlocks every point whose key holds the locked form routeId + 10000, removing the offset
     * from both the cell and the key. The position index is rebuilt afterwards, so the newly
     * unlocked group gets a transport position.
     */
    public void unlockRoute(final short routeId) {
        if (this.routePoints != null) {
            for (int i = 0; i < this.routePoints.length; ++i) {
                if (this.routePoints[i][2] == routeId + 10000) {
                    final short[] array = this.cells[this.routePoints[i][1]];
                    final short n = this.routePoints[i][0];
                    array[n] -= 10000;
                    final short[] array2 = this.routePoints[i];
                    final int n2 = 2;
                    array2[n2] -= 10000;
                }
            }
            this.buildPositionIndex();
        }
    }

    /**
     * Each carry point's cell gets 101 plus its index, narrowed through byte; points are [x, y]
     * and must lie inside the grid that setSize allocated.
     */
    public void setCarryPoints(final byte[][] points) {
        this.hasCarry = true;
        this.carryPoints = points;
        for (byte b = 0; b < this.carryPoints.length; ++b) {
            this.cells[points[b][1]][points[b][0]] = (short) (byte) (b + 101);
        }
        this.carryImage = ResourceLoader.loadImage("carry", "ingame");
    }

    private void setCells(final short[][] newCells) {
        this.cells = newCells;
    }

    public void setCell(final short col, final short row, final short value) {
        this.cells[row][col] = value;
    }

    /**
     * Marks every cell whose tile id appears in animData (rows of [tile id, frame count]). The
     * first pass counts matches so that animStates can be allocated exactly. The second pass fills
     * one state per match in row-major order, so the two passes must scan in the same order.
     */
    public void startAnimation(final byte[][] animData) {
        this.animating = true;
        this.needsRedraw = true;
        short animCount = 0;
        final byte[][] matches = new byte[this.mapRows][this.mapCols];
        for (byte row = 0; row < this.mapRows; ++row) {
            for (byte col = 0; col < this.mapCols; ++col) {
                matches[row][col] = -1;
                for (byte k = 0; k < animData.length; ++k) {
                    if (this.map[this.mapCols * row + col] == animData[k][0]) {
                        // Only the first matching animData row counts for a cell, so a duplicated
                        // tile id keeps its first frame count.
                        matches[row][col] = animData[k][0];
                        ++animCount;
                        break;
                    }
                }
            }
        }
        this.animStates = new byte[animCount][5];
        final Random random = new Random();
        short animIndex = 0;
        // This flag is not reset at the start of a row, so a run that ends one row and starts the
        // next counts as a single run.
        int prevMatched = 0;
        byte startFrame = 0;
        for (byte row = 0; row < this.mapRows; ++row) {
            for (byte col = 0; col < this.mapCols; ++col) {
                if (matches[row][col] != -1) {
                    this.animStates[animIndex][2] = matches[row][col];
                    short idx = 0;
                    while (idx < animData.length) {
                        if (matches[row][col] != animData[idx][0]) {
                            ++idx;
                        }
                        else {
                            // Neighbouring animated tiles share the start frame of the first one in the run
                            if (prevMatched == 0) {
                                // The remainder keeps the sign of nextInt, so abs brings it into 0
                                // to count-1; for example, with 4 frames, -7 % 4 = -3 gives frame
                                // 3.
                                startFrame = (byte)Math.abs(random.nextInt() % animData[idx][1]);
                            }
                            this.animStates[animIndex][0] = col;
                            this.animStates[animIndex][1] = row;
                            this.animStates[animIndex][3] = animData[idx][1];
                            this.animStates[animIndex][4] = startFrame;
                            // A start frame carried over from a neighbour with more frames can
                            // reach or exceed this tile's count; in that case it restarts at 0.
                            if (this.animStates[animIndex][4] >= this.animStates[animIndex][3]) {
                                this.animStates[animIndex][4] = 0;
                                break;
                            }
                            break;
                        }
                    }
                    ++animIndex;
                    prevMatched = 1;
                }
                else {
                    prevMatched = 0;
                }
            }
        }
        this.animTick = 0;
    }

    /**
     * Passing null keeps the current image and only rebuilds the tile origins. For a 64 x 32
     * image, tileCount is 8 and the origins run (0,0), (16,0), (32,0), (48,0), (0,16) and so on.
     * The loops assume both dimensions are multiples of 16.
     */
    public void setMapImage(final Image image) {
        if (image != null) {
            this.mapImage = image;
        }
        final int width = this.mapImage.getWidth();
        final int height = this.mapImage.getHeight();
        final int tileCount = width * height / 16 / 16;
        this.tileXs = new short[tileCount];
        this.tileYs = new short[tileCount];
        int index = 0;
        for (short y = 0; y < height; y += 16) {
            for (short x = 0; x < width; x += 16) {
                this.tileXs[index] = x;
                this.tileYs[index] = y;
                ++index;
            }
        }
    }

    /**
     * The map is rendered from the camera origin in GameState, and the highlight is drawn over it
     * only while its timer is positive.
     */
    public void draw(final Graphics graphics) {
        GameScreen2.getInstance().clearScreen();
        MapRenderer.render(GameScreen2.graphics, GameState.getInstance().screenX, GameState.getInstance().screenY);
        if (this.effectTime > 0) {
            this.drawEffect(graphics);
        }
    }
    private boolean initialized;
    public short[][] buildingSizes;
    private Sprite transportSprite;

    /**
     * Draws the buildings whose base row is the given row, so calling this row by row from top to
     * bottom lets lower buildings overlap higher ones. Each image is placed with its bottom-left
     * corner at the bottom edge of the row (anchor 36 is BOTTOM | LEFT). buildingIds,
     * buildingSizes and buildingImages must be sized for every kind index used in entries.
     */
    public void drawBuildings(final Graphics graphics, final int row) {
        if (this.initialized && this.entries != null) {
            for (int j = 0; j < this.rowIndex[row][0]; ++j) {
                final short x = this.entries[this.rowIndex[row][1] + j][0];
                final short kindIndex = this.entries[this.rowIndex[row][1] + j][1];
                final short buildingId = getInstance().buildingIds[kindIndex];
                byte gridValue = 0;
                if (this.grid != null) {
                    gridValue = this.grid[row][x];
                }
                final int px = x * 16;
                short w = this.buildingSizes[kindIndex][0];
                final int py = (row + 1) * 16;
                short h = this.buildingSizes[kindIndex][1];
                // A stored width of 0 means the size is not yet known, so a wide 200 px margin
                // decides whether the building is close enough to the screen to be worth loading.
                final short checkWidth = ((w == 0) ? 200 : w);
                final Image image = null;
                if (!this.overlaps(px, (int)w, py, (int)h, (int)checkWidth, 0)) {
                    continue;
                }
                final Image image2 = ResourceLoader.loadPackedImage(3, new StringBuffer().append("/building/").append(buildingId).append(".png").toString());
                // Once a new image is loaded, its real width and height replace the stored size,
                // so later visibility tests use the true bounds.
                if (image2 != null && image2 != this.buildingImages[(int)kindIndex]) {
                    this.buildingImages[(int)kindIndex] = image2;
                    this.buildingSizes[kindIndex][0] = (short)this.buildingImages[kindIndex].getWidth();
                    final short[] array = this.buildingSizes[kindIndex];
                    final int n = 1;
                    final short[] array2 = array;
                    final int n2 = n;
                    array2[n2] = (short)this.buildingImages[kindIndex].getHeight();
                    w = this.buildingSizes[kindIndex][0];
                    h = this.buildingSizes[kindIndex][1];
                }
                // The second test uses no margin, so a building is drawn only when its real bounds
                // reach the screen.
                if (this.buildingImages[(int)kindIndex] != null && this.overlaps(px, (int)w, py, (int)h, 0, 0)) {
                    GraphicsUtil.drawRegion(this.buildingImages[kindIndex], x * 16 - GameState.getInstance().screenX, (row + 1) * 16 - GameState.getInstance().screenY, 0, 0, w, h, (int)gridValue, 36);
                }
            }
        }
    }

    /**
     * Groups unlocked route points by key and keeps each group sorted by x + y. A new point goes
     * before the first member whose sum is greater than or equal to its own, or at the end
     * otherwise. The middle member, at index size/2, becomes the group's transport position. For
     * example, sums 3, 5 and 9 pick the point with sum 5; for two points, the second is picked.
     * routePoints must be set before this is called. Keys already in positions are overwritten,
     * never removed here.
     */
    public void buildPositionIndex() {
        final Hashtable groups = new Hashtable(1);
        outer:
        for (byte b = 0; b < this.routePoints.length; ++b) {
            if (this.routePoints[b][2] < 10000) {
                final short key = this.routePoints[b][2];
                final short x = this.routePoints[b][0];
                final short y = this.routePoints[b][1];
                if (groups.containsKey(new Short(key))) {
                    final Vector vector = (Vector)groups.get(new Short(key));
                    for (int i = 0; i < vector.size(); ++i) {
                        final short[] ss = (short[])vector.elementAt(i);
                        if (x + y <= ss[0] + ss[1]) {
                            vector.insertElementAt(new short[] { x, y, b }, i);
                            continue outer;
                        }
                        if (i == vector.size() - 1) {
                            vector.addElement(new short[] { x, y, b });
                            continue outer;
                        }
                    }
                }
                else {
                    final Vector vector = new Vector(1);
                    vector.addElement(new short[] { x, y, b });
                    groups.put(new Short(key), vector);
                }
            }
        }
        final Enumeration enumeration = groups.keys();
        while (enumeration.hasMoreElements()) {
            final Short key2 = (Short)enumeration.nextElement();
            key2.shortValue();
            final Vector vector2 = (Vector)groups.get(key2);
            if (vector2.size() > 0) {
                final short[] ss = (short[])vector2.elementAt(vector2.size() / 2);
                this.positions.put(key2, ss);
            }
        }
        groups.clear();
    }

    /**
     * Draws the shared transport sprite centred on each group position (tile origin plus 8 px)
     * that lies on the given row and inside the padded visible range. Filtering by row lets this
     * be interleaved with drawBuildings.
     */
    public void drawTransports(final Graphics graphics, final int row) {
        if (getInstance().positions != null) {
            final Enumeration enumeration = getInstance().positions.keys();
            while (enumeration.hasMoreElements()) {
                final short key = (Short)enumeration.nextElement();
                final short[] ss = (short[])getInstance().positions.get(new Short(key));
                final int i1 = ss[0] * 16 - GameState.getInstance().screenX + 8;
                final int i2 = ss[1] * 16 - GameState.getInstance().screenY + 8;
                if (key < 10000 && ss[1] >= this.visibleTopRow && ss[1] <= this.visibleBottomRow && ss[0] >= this.visibleLeftCol && ss[0] <= this.visibleRightCol && row == ss[1]) {
                    this.transportSprite.drawFrame(graphics, i1, i2);
                }
            }
        }
    }

    /**
     * dx is negative here. The camera moves first, and then the tile span shifts by however many
     * whole tiles its first column moved. For example, screenX 40 with dx -10 becomes 30, whose
     * first column is 1; if firstCol was 2, both ends shift down by one.
     */
    private void scrollLeft(final int dx) {
        GameState.getInstance().screenX += dx;
        final byte newFirstCol = (byte)(GameState.getInstance().screenX / 16);
        final byte oldCol = (byte)((GameState.getInstance().screenX - dx) / 16 + isPartialTile(GameState.getInstance().screenX - dx));
        final byte rowTop = (byte)(GameState.getInstance().screenY / 16);
        final byte rowBottom = (byte)((GameState.getInstance().screenY + this.unitHeight) / 16 + isPartialTile(GameState.getInstance().screenY + this.unitHeight));
        final int delta = this.firstCol - newFirstCol;
        this.firstCol -= (byte)delta;
        this.lastCol -= (byte)delta;
        this.visibleLeftCol = (byte)(this.firstCol - 1);
        this.visibleLeftCol = ((this.visibleLeftCol < 0) ? 0 : this.visibleLeftCol);
        this.visibleRightCol = (byte)(this.lastCol + 1);
        this.visibleRightCol = ((this.visibleRightCol > this.mapCols) ? this.mapCols : this.visibleRightCol);
    }

    /**
     * Vertical counterpart of scrollLeft for a negative dy: the row span shifts by the change in
     * the first visible row.
     */
    private void scrollUp(final int dy) {
        GameState.getInstance().screenY += dy;
        final byte newFirstRow = (byte)(GameState.getInstance().screenY / 16);
        final byte oldRow = (byte)((GameState.getInstance().screenY - dy) / 16 + this.isPartialTile(GameState.getInstance().screenY - dy));
        final byte colLeft = (byte)(GameState.getInstance().screenX / 16);
        final byte colRight = (byte)((GameState.getInstance().screenX + this.unitWidth) / 16 + this.isPartialTile(GameState.getInstance().screenX + this.unitWidth));
        final int delta = this.firstRow - newFirstRow;
        this.firstRow -= (byte)delta;
        this.lastRow -= (byte)delta;
        this.visibleTopRow = (byte)(this.firstRow - 1);
        this.visibleTopRow = ((this.visibleTopRow < 0) ? 0 : this.visibleTopRow);
        this.visibleBottomRow = (byte)(this.lastRow + 1);
        this.visibleBottomRow = ((this.visibleBottomRow > this.mapRows) ? this.mapRows : this.visibleBottomRow);

    }

    /**
     * The camera moves only while it stays strictly short of the map width minus the renderer's
     * screen width. The span is then driven by the right edge: with unitWidth 176, moving screenX
     * from 0 to 8 gives (8 + 176) / 16 = 11, plus 1 for the partial tile, so 12. With lastCol at
     * 11, both ends shift by one.
     */
    private void scrollRight(final int dx) {
        if (dx % 2 == 0) {}
        if (GameState.getInstance().screenX + dx < getInstance().mapCols * 16 - MapRenderer.screenWidth) {
            GameState.getInstance().screenX += dx;
        }
        final byte unusedCol = (byte)((GameState.getInstance().screenX + this.unitWidth - dx - 1) / 16);
        final byte newRightCol = (byte)((GameState.getInstance().screenX + this.unitWidth) / 16 + this.isPartialTile(GameState.getInstance().screenX + this.unitWidth));
        final byte rowTop = (byte)(GameState.getInstance().screenY / 16);
        final byte rowBottom = (byte)((GameState.getInstance().screenY + this.unitHeight) / 16 + this.isPartialTile(GameState.getInstance().screenY + this.unitHeight));
        final int delta = newRightCol - this.lastCol;
        this.firstCol += (byte)delta;
        this.lastCol += (byte)delta;
        this.visibleLeftCol = (byte)(this.firstCol - 1);
        this.visibleLeftCol = ((this.visibleLeftCol < 0) ? 0 : this.visibleLeftCol);
        this.visibleRightCol = (byte)(this.lastCol + 1);
        this.visibleRightCol = ((this.visibleRightCol > this.mapCols) ? this.mapCols : this.visibleRightCol);
    }

    /**
     * Vertical counterpart of scrollRight: the move is applied only while it stays below the map
     * height minus the renderer's screen height, and the row span follows the bottom edge.
     */
    private void scrollDown(final int dy) {
        if (GameState.getInstance().screenY + dy < getInstance().mapRows * 16 - MapRenderer.screenHeight) {
            GameState.getInstance().screenY += dy;
        }
        final byte unusedRow = (byte)((GameState.getInstance().screenY + this.unitHeight - dy) / 16);
        final byte newBottomRow = (byte)((GameState.getInstance().screenY + this.unitHeight) / 16 + this.isPartialTile(GameState.getInstance().screenY + this.unitHeight));
        final byte colLeft = (byte)(GameState.getInstance().screenX / 16);
        final byte colRight = (byte)((GameState.getInstance().screenX + this.unitWidth) / 16 + this.isPartialTile(GameState.getInstance().screenX + this.unitWidth));
        final int delta = newBottomRow - this.lastRow;
        this.firstRow += (byte)delta;
        this.lastRow += (byte)delta;
        this.visibleTopRow = (byte)(this.firstRow - 1);
        this.visibleTopRow = ((this.visibleTopRow < 0) ? 0 : this.visibleTopRow);
        this.visibleBottomRow = (byte)(this.lastRow + 1);
        this.visibleBottomRow = ((this.visibleBottomRow > this.mapRows) ? this.mapRows : this.visibleBottomRow);
    }

    /**
     * Returns 1 when a pixel value falls inside a tile rather than on its edge: 33 gives 1 and 32
     * gives 0. It is used to round tile counts up.
     */
    private byte isPartialTile(final int value) {
        return (byte)((value % 16 == 0) ? 0 : 1);
    }

    /**
     * Centres the view on the middle of the tile. For example, tile 10 with a 176 px view gives
     * 168 - 88 = 80. The result is clamped to the map edges and then to one tile short of the far
     * edge: with 20 columns and screenWidth 176 the limit is 304 - 176 = 128. The final clamp to 0
     * wins on small maps. It also rebuilds the tile strip and the visible range padded by one
     * tile.
     */
    public void centerOn(final int tileX, final int tileY) {
        MapRenderer.dirty = true;
        int left = tileX * 16 + 8 - this.unitWidth / 2;
        if (left < 0) {
            left = 0;
        }
        else if (left + this.unitWidth > GameState.getInstance().viewWidth) {
            left = GameState.getInstance().viewWidth - this.unitWidth;
        }
        int top = tileY * 16 + 8 - this.unitHeight / 2;
        if (top < 0) {
            top = 0;
        }
        else if (top + this.unitHeight > GameState.getInstance().viewHeight) {
            top = GameState.getInstance().viewHeight - this.unitHeight;
        }
        if (left > (getInstance().mapCols - 1) * 16 - GameConfig.screenWidth) {
            left = (getInstance().mapCols - 1) * 16 - GameConfig.screenWidth;
        }
        if (left < 0) {
            left = 0;
        }
        GameState.getInstance().screenX = (short)left;
        if (top > (getInstance().mapRows - 1) * 16 - GameConfig.mapViewHeight) {
            top = (getInstance().mapRows - 1) * 16 - GameConfig.mapViewHeight;
        }
        if (top < 0) {
            top = 0;
        }
        GameState.getInstance().screenY = (short)top;
        // The span runs from the first visible tile through viewCols and viewRows beyond it. For
        // example, left 80 with 11 view columns gives columns 5 to 16, and a padded range of 4 to
        // 17, clamped to mapCols.
        final byte col = (byte)(left / 16);
        final byte lastC = (byte)(col + this.viewCols);
        final byte row = (byte)(top / 16);
        final byte bottom = (byte)(row + this.viewRows);
        this.firstCol = col;
        this.lastCol = lastC;
        this.firstRow = row;
        this.lastRow = bottom;
        this.visibleTopRow = (byte)(this.firstRow - 1);
        this.visibleTopRow = ((this.visibleTopRow < 0) ? 0 : this.visibleTopRow);
        this.visibleBottomRow = (byte)(this.lastRow + 1);
        this.visibleBottomRow = ((this.visibleBottomRow > this.mapRows) ? this.mapRows : this.visibleBottomRow);
        this.visibleLeftCol = (byte)(this.firstCol - 1);
        this.visibleLeftCol = ((this.visibleLeftCol < 0) ? 0 : this.visibleLeftCol);
        this.visibleRightCol = (byte)(this.lastCol + 1);
        this.visibleRightCol = ((this.visibleRightCol > this.mapCols) ? this.mapCols : this.visibleRightCol);
    }

    /**
     * Clamps each step so that the view stays inside the map: at screenX 10, dx -16 becomes -10.
     * Only one axis moves per call, and horizontal movement takes priority, so a diagonal request
     * drops dy.
     */
    public void scroll(int dx, int dy) {
        if (GameState.getInstance().screenX + dx < 0) {
            dx = -GameState.getInstance().screenX;
        }
        else if (GameState.getInstance().screenX + this.unitWidth + dx > GameState.getInstance().viewWidth) {
            dx = GameState.getInstance().viewWidth - (GameState.getInstance().screenX + this.unitWidth);
        }
        if (GameState.getInstance().screenY + dy < 0) {
            dy = -GameState.getInstance().screenY;
        }
        else if (GameState.getInstance().screenY + this.unitHeight + dy > GameState.getInstance().viewHeight) {
            dy = GameState.getInstance().viewHeight - (GameState.getInstance().screenY + this.unitHeight);
        }
        if (dx < 0) {
            this.scrollLeft(dx);
        }
        else if (dx > 0) {
            this.scrollRight(dx);
        }
        else if (dy < 0) {
            this.scrollUp(dy);
        }
        else if (dy > 0) {
            this.scrollDown(dy);
        }
    }

    /**
     * Same centring and clamping as centerOn, but it takes a pixel point and caller-supplied
     * bounds and leaves the tile span and visible range untouched.
     */
    public void setViewBounds(final int x, final int y, final int maxWidth, final int maxHeight) {
        int left = x - this.unitWidth / 2;
        if (left < 0) {
            left = 0;
        }
        else if (left + this.unitWidth > maxWidth) {
            left = maxWidth - this.unitWidth;
        }
        int top = y - this.unitHeight / 2;
        if (top < 0) {
            top = 0;
        }
        else if (top + this.unitHeight > maxHeight) {
            top = maxHeight - this.unitHeight;
        }
        if (left > maxWidth - GameConfig.screenWidth) {
            left = maxWidth - GameConfig.screenWidth;
        }
        if (left < 0) {
            left = 0;
        }
        GameState.getInstance().screenX = (short)left;
        if (top > maxHeight - GameConfig.mapViewHeight) {
            top = maxHeight - GameConfig.mapViewHeight;
        }
        if (top < 0) {
            top = 0;
        }
        GameState.getInstance().screenY = (short)top;
    }

    /**
     * count always takes the new value, but the cached sprite and the tile and name tables are
     * dropped only when the kind actually changes, so repeating the same kind keeps them.
     */
    public void setKind(final short newKind, final String newLabel) {
        this.label = newLabel;
        this.count = newKind;
        if (this.kind != newKind) {
            this.kind = newKind;
            this.sprite = null;
            this.tileIds = (short[][])null;
            this.ids = null;
            this.names = null;
        }
    }

    /**
     * The positions table is emptied rather than replaced, because the constructor creates it only
     * once. cells, the map size and the animation flag are left for the next setSize to reset.
     */
    public void clearAll() {
        this.initialized = false;
        this.effectForever = false;
        this.background = null;
        this.background = null;
        this.transportSprite = null;
        this.graphics = null;
        this.terrain = null;
        this.grid = (byte[][])null;
        this.map = null;
        this.animStates = (byte[][])null;
        this.entries = (short[][])null;
        this.carryPoints = (byte[][])null;
        this.routePoints = (short[][])null;
        this.routeKinds = null;
        this.routeNames = null;
        this.buildingImages = null;
        this.buildingSizes = (short[][])null;
        this.rowIndex = (short[][])null;
        this.carryImage = null;
        this.blocked = (byte[][])null;
        this.reserved = (byte[][])null;
        this.occupancy = (byte[][])null;
        this.effectTime = 0;
        this.effectType = 0;
        this.effectTargetId = 0;
        this.pixels = null;
        this.positions.clear();
    }

    /**
     * Animated tiles step one frame every second call, wrapping at their frame count; with 3
     * frames they go 0, 1, 2, 0. The transport sprite steps once per call if any transport is in
     * the padded visible range. A timed highlight counts down by delta. A highlight that follows
     * an actor is re-anchored on it each call, and it ends at once when the actor can no longer be
     * found.
     */
    public void update(final int delta) {
        if (animating) {
            animTick++;
            if (animTick >= 2) {
                animTick = 0;
                for (int j = 0; j < animStates.length; ++j) {
                    final byte[] array = animStates[j];
                    final int n = 4;
                    final byte[] array2 = array;
                    final int n2 = n;
                    array2[n2]++;
                    if (animStates[j][4] >= animStates[j][3]) {
                        animStates[j][4] = 0;
                    }
                }
                needsRedraw = true;
            }
        }
        if (transportSprite != null && getInstance().positions != null) {
            final Enumeration enumeration = getInstance().positions.keys();
            while (enumeration.hasMoreElements()) {
                final short key = (Short)enumeration.nextElement();
                final short[] ss = (short[])getInstance().positions.get(new Short(key));
                // The sprite is shared, so it advances once as soon as any transport is visible
                if (key < 10000 && ss[1] >= this.visibleTopRow && ss[1] <= this.visibleBottomRow && ss[0] >= this.visibleLeftCol && ss[0] <= this.visibleRightCol && this.transportSprite != null) {
                    this.transportSprite.advanceFrame();
                    break;
                }
            }
        }
        if (this.effectTime > 0 && !this.effectForever) {
            this.effectTime -= (short)delta;
            if (this.effectType != 0 && !this.refreshEffect()) {
                // Setting -1 ensures that the check below clears the highlight in this same call.
                this.effectTime = -1;
            }
            if (this.effectTime <= 0) {
                this.effectType = 0;
                this.effectTargetId = 0;
                this.pixels = null;
            }
        }
    }
    /**
     * Treats x and y as the centre of the rectangle: it counts as visible when that centre lies
     * inside the view widened by half the width and height.
     */
    public boolean isRectVisible(final int x, final int width, final int y, final int height) {
        return this.isRectVisibleWithMargin(x, width, y, height, 0);
    }

    public boolean isUnitVisible(final Actor actor) {
        // The margin is a tenth of the view width, for example 17 px for a 176 px view, so units
        // just off-screen still count.
        return this.isRectVisibleWithMargin(actor.pixelX, actor.width, actor.pixelY, actor.height, this.unitWidth / 10);
    }

    public boolean isRectVisibleWithMargin(final int x, final int width, final int y, final int height, final int margin) {
        return x > GameState.getInstance().screenX - width / 2 - margin && x <= GameState.getInstance().screenX + this.unitWidth + width / 2 + margin && y >= GameState.getInstance().screenY - height / 2 - margin && y < GameState.getInstance().screenY + this.unitHeight + height / 2 + margin;
    }

    /**
     * A looser test than isRectVisibleWithMargin: the view is widened by the full width and height
     * plus the margin, which suits images anchored at a corner.
     */
    public boolean overlaps(final int x, final int width, final int y, final int height, final int margin, final int unused) {
        return x >= GameState.getInstance().screenX - width - margin && x <= GameState.getInstance().screenX + this.unitWidth + width + margin && y >= GameState.getInstance().screenY - height - margin && y <= GameState.getInstance().screenY + this.unitHeight + height + margin;
    }
    public byte[][] blocked;
    public byte[][] reserved;
    public byte[][] occupancy;

    /**
     * A cell is walkable when it is inside the map, its code is non-negative, it is not listed in
     * blocked and its occupancy is not 2. Entries in blocked are [row, col], the reverse of this
     * method's argument order.
     */
    public boolean isWalkable(final int col, final int row) {
        if (col >= 0 && col < this.mapCols && row >= 0 && row < this.mapRows) {
            if (this.cells[row][col] >= 0) {
                if (this.blocked != null) {
                    for (int k = 0; k < this.blocked.length; ++k) {
                        if (this.blocked[k][0] == row && this.blocked[k][1] == col) {
                            return false;
                        }
                    }
                }
                return this.occupancy == null || this.occupancy[row][col] != 2;
            }
            return false;
        }
        else {
            return false;
        }
    }

    /**
     * Unlike isWalkable, this checks only the bounds and the sign of the cell code, ignoring
     * blocked and occupancy.
     */
    public boolean isPassable(final int col, final int row) {
        if (col >= 0 && col < this.mapCols && row >= 0 && row < this.mapRows) {
            if (this.cells[row][col] >= 0) {
                return true;
            }
            return false;
        }
        else {
            return false;
        }
    }

    /**
     * A time of 0 only moves the rectangle and keeps the current timer and pixels, which is how
     * refreshEffect repositions a running highlight. A negative origin is clipped by shrinking the
     * size: startX -2 with width 5 becomes startX 0 with width 3. The far edges are clamped to the
     * map size.
     */
    public void setEffect(byte startX, byte startY, byte width, byte height, final short time, final int fillValue) {
        if (time != 0) {
            this.effectForever = false;
            this.pixels = GraphicsUtil.createFilledArray(16, 16, fillValue);
            this.effectTime = time;
            // A time of -1 keeps the effect until it is cleared
            if (this.effectTime == -1) {
                this.effectTime = 1;
                this.effectForever = true;
            }
        }
        if (startX < 0) {
            width += startX;
            startX = 0;
        }
        if (startY < 0) {
            height += startY;
            startY = 0;
        }
        this.effectX = startX;
        this.effectY = startY;
        this.effectEndX = (byte)(this.effectX + width);
        this.effectEndY = (byte)(this.effectY + height);
        if (this.effectEndX > this.mapCols) {
            this.effectEndX = this.mapCols;
        }
        if (this.effectEndY > this.mapRows) {
            this.effectEndY = this.mapRows;
        }
    }

    /**
     * Type 2 looks its target up in the state table and type 3 in the text table. Any other type,
     * or a target that is not found, cancels the highlight without changing the timer. On success,
     * the rectangle is centred on the target's tile; for example, width 3 at tileX 10 starts at
     * column 9.
     */
    public void startEffect(final byte type, final int targetId, final byte width, final byte height, final short time) {
        this.effectType = type;
        this.effectTargetId = targetId;
        this.effectWidth = width;
        this.effectHeight = height;
        Actor actor = null;
        if (this.effectType == 2 && GameState.getInstance().stateTable != null) {
            actor = (Actor)GameState.getInstance().stateTable.get(new Integer(this.effectTargetId));
        }
        else if (this.effectType == 3 && GameState.getInstance().textTable != null) {
            actor = (Actor)GameState.getInstance().textTable.get(new Integer(this.effectTargetId));
        }
        if (actor == null) {
            this.effectType = 0;
            this.effectTargetId = 0;
            return;
        }
        this.effectTime = time;
        this.pixels = GraphicsUtil.createFilledArray(16, 16, 1144385017);
        this.refreshEffect();
    }

    /**
     * Returns false when the target has gone, which update uses to end the highlight. Passing time
     * 0 keeps the remaining time intact.
     */
    public boolean refreshEffect() {
        Actor actor = null;
        if (this.effectType == 2 && GameState.getInstance().stateTable != null) {
            actor = (Actor)GameState.getInstance().stateTable.get(new Integer(this.effectTargetId));
        }
        else if (this.effectType == 3 && GameState.getInstance().textTable != null) {
            actor = (Actor)GameState.getInstance().textTable.get(new Integer(this.effectTargetId));
        }
        if (actor == null) {
            return false;
        }
        this.setEffect((byte)(actor.tileX - this.effectWidth / 2), (byte)(actor.tileY - this.effectHeight / 2), this.effectWidth, this.effectHeight, (short)0, 1144385017);
        return true;
    }

    /**
     * The visibility test uses the rectangle's top-left cell, so the whole rectangle is drawn or
     * skipped together. Each cell is covered by the same 16 x 16 block with alpha blending.
     */
    private void drawEffect(final Graphics graphics) {
        for (byte col = this.effectX; col < this.effectEndX; ++col) {
            for (byte row = this.effectY; row < this.effectEndY; ++row) {
                if (this.effectY >= this.visibleTopRow && this.effectY <= this.visibleBottomRow && this.effectX >= this.visibleLeftCol && this.effectX <= this.visibleRightCol) {
                    graphics.drawRGB(this.pixels, 0, 16, col * 16 - GameState.getInstance().screenX, row * 16 - GameState.getInstance().screenY, 16, 16, true);
                }
            }
        }
    }

    /**
     * Always false without a battle unit or when the unit's x equals code; otherwise true only for
     * unitKind 1 or 2.
     */
    public boolean canInteract(final byte code) {
        if (BattleUnit.instance == null) {
            return false;
        }
        if (BattleUnit.instance.x == code) {
            return false;
        }
        if (this.unitKind == 1 || this.unitKind == 2) {
            return true;
        }
        if (this.unitKind == 3 || this.unitKind == 4) {
            return false;
        }
        return false;
    }

    /**
     * Scans the 5 x 5 block around the given cell column by column and returns the first non-zero
     * route kind it finds, or 0 if there is none.
     */
    public byte findNearbyCell(final byte col, final byte row) {
        for (byte c = (byte)(col - 2); c < col + 3; ++c) {
            for (byte r = (byte)(row - 2); r < row + 3; ++r) {
                if (c >= 0 && c < this.mapCols && r >= 0 && r < this.mapRows) {
                    final byte kind = this.cellKind(c, r);
                    if (kind != 0) {
                        return kind;
                    }
                }
            }
        }
        return 0;
    }

    /**
     * Only unlocked route cells qualify, since locked ones carry the 10000 offset. The kind comes
     * from the route point on that exact tile, which is found by a linear search.
     */
    private byte cellKind(final byte col, final byte row) {
        final short s = this.cells[row][col];
        if (s > 0 && s >= 201 && s < 10000) {
            for (int i = 0; i < this.routePoints.length; ++i) {
                if (col == this.routePoints[i][0] && row == this.routePoints[i][1]) {
                    return this.routeKinds[i];
                }
            }
            return 0;
        }
        else {
            return 0;
        }
    }

    /**
     * Builds a square of the given size centred on point and returns the index of the first target
     * it hits, or -1. A list with only one target never matches, because of the length check.
     */
    public int findHit(final short[][] targets, final short[] point, final byte size) {
        int index = -1;
        final int[] box = new int[4];
        box[0] = point[0] - size / 2;
        box[1] = point[1] - size / 2;
        box[2] = size;
        box[3] = size;
        if (targets != null && targets.length > 1) {
            for (int k = 0; k < targets.length; ++k) {
                if (NumberUtil.hitTestBox(box, targets[k][0], 1, targets[k][1], 1, 0)) {
                    index = k;
                    break;
                }
            }
        }
        return index;
    }

    /**
     * Directions 1 to 4 move up, down, left and right by step. Each axis changes only if the
     * result stays within 0 to its maximum, and the view is recentred on the new position only
     * when something moved.
     */
    public void moveCursor(final int dir, final short[][] targets, final short[] pos, final int maxCol, final int maxRow, final int step) {
        int dx = 0;
        int dy = 0;
        boolean moved = false;
        if (dir == 3) {
            dx -= step;
        }
        else if (dir == 4) {
            dx += step;
        }
        else if (dir == 1) {
            dy -= step;
        }
        else if (dir == 2) {
            dy += step;
        }
        if (pos[0] + dx >= 0 && pos[0] + dx <= maxCol) {
            final short[] array = pos;
            final int n = 0;
            final short[] array2 = array;
            final int n2 = n;
            array2[n2] += (short)dx;
            moved = true;
        }
        if (pos[1] + dy >= 0 && pos[1] + dy <= maxRow) {
            final short[] array3 = pos;
            final int n3 = 1;
            final short[] array4 = array3;
            final int n4 = n3;
            array4[n4] += (short)dy;
            moved = true;
        }
        if (moved) {
            getInstance().setViewBounds(pos[0], pos[1], maxCol, maxRow);
        }
    }

    public static void initStatics() {
    }

    public static void clearInstance() {
        GameMap.instance = null;
    }

    static {
        Static.regClass(42);
        initStatics();
    }
}
