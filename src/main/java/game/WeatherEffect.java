/*
 * Runs one of six particle overlays picked by the type passed to start. Type 1 draws coloured
 * lines and dots. Types 2 and 5 draw drifting sprites, and type 2 also plots a dot for each
 * particle. Type 3 slides sprites rightwards, and types 4 and 6 pop sprites up at random spots
 * along a short offset path. start sets the count and builds the particle table through the
 * matching init method; update moves it once per tick and render draws it shifted by the GameState
 * view origin. reset ends looping, so particles stop wrapping and get flagged with -1; update
 * calls release once a tick's flagged count reaches the table size.
 */
package game;

import java.util.Random;

import javax.microedition.lcdui.Graphics;

/**
 * All particle data lives in one particles table and one Random, so an instance runs one effect at
 * a time and each start replaces the table.
 */
public class WeatherEffect {
    /**
     * Added to cloud y before the view test and used as that test's vertical extent; it is also
     * added to viewHeight when spreading cloud y.
     */
    private static final int CLOUD_VERTICAL_OFFSET = 30;
    /**
     * Serves both as the range of random picks (r % 100 gives -99..99, or 0..99 after abs) and as
     * the divisor that turns a view size into a step size.
     */
    private static final int POSITION_VARIANCE = 100;

    private static final int COLOR_WHITE = 0xFFFFFF;

    /**
     * Stride of one leaf table entry; petal and star rows use twice this, six bytes.
     */
    private static final byte FRAME_SIZE = 3;

    /**
     * start stores one of these in speed, negated unless dir is 1.
     */
    private static final int RAIN_SPEED_FACTOR = 6;
    private static final int SNOW_SPEED_FACTOR = 4;
    private static final int LEAF_SPEED_FACTOR = 5;
    /**
     * Indexes of the x and y offsets inside a leaf triple or a petal or star row.
     */
    private static final int FRAME_ICON_OFFSET_X = 0;
    private static final int FRAME_ICON_OFFSET_Y = 1;

    /**
     * Age above which a type 4 or 6 particle respawns or, once looping ends, is flagged; visible
     * ages 0..12 map to offset rows 0..6.
     */
    private static final int STAR_PARTICLE_LIFE = 12;

    /**
     * Wrap extents for rain, snow and leaves and spread extents for respawned pops; they are
     * copied from GameConfig at construction, not read from the view size.
     */
    private short screenWidth;
    private short screenHeight;
    private byte type;
    /**
     * Loaded by the first init method that finds it null and kept afterwards; no code here clears
     * it.
     */
    Sprite sprite = null;
    /**
     * True from start until reset; while true, particles wrap or respawn and lifeTimer does not
     * count down.
     */
    private boolean looping;
    /**
     * Counts down by dt only after reset. Once it reaches zero, rain, snow and leaves are flagged,
     * and clouds are flagged as they pass the right edge.
     */
    private int lifeTimer;
    private Random random = null;
    /**
     * Offset path table: triples for leaves and six-byte rows for petals and stars, replaced by
     * each init method that uses it.
     */
    private byte[] frameOffsets = null;
    /**
     * Shared gust drift, -1 or 1, picked when gustTimer restarts.
     */
    private byte direction;
    /**
     * 1 when dir is 1, else -1; sets rain's sideways direction both in movement and in the drawn
     * slant.
     */
    private byte dirSign;
    /**
     * Added to every snow, leaf and cloud x each tick; only types 1, 2 and 5 set it, so clouds use
     * the value already held, 0 unless an earlier start set it.
     */
    private byte speed;
    /**
     * Particle count chosen by start; the largest value set here, 90, fits in a byte.
     */
    private byte count;
    // Per-particle state; the meaning of each column depends on the weather type.
    private int[][] particles;
    /**
     * Ticks left until the next gust; it starts at 0, so the first moveSprites call picks a gust.
     */
    private byte gustTimer;
    /**
     * Base gust length; each gust lasts this plus -7..7 ticks.
     */
    private byte gustInterval = 20;
    /**
     * Points back at this instance until release clears it.
     */
    private WeatherEffect self = this;

    /**
     * update calls this when a tick's flagged count reaches the table size; it only drops self and
     * leaves particles and sprite in place.
     */
    public void release() {
        this.self = null;
    }

    public WeatherEffect() {
        // start also compares armorMax with 230 to choose denser effects.
        this.screenWidth = GameConfig.armorMax;
        this.screenHeight = GameConfig.weaponMax;
    }

    /**
     * Starts the wind-down: with looping off, particles stop wrapping and drift out, and after
     * 7000 units of dt they are flagged. Types 4 and 6 ignore the timer and flag each particle as
     * soon as its age passes 12.
     */
    public void reset() {
        this.lifeTimer = 7000;
        this.looping = false;
    }

    /**
     * Creates the Random and the particle table that the move and draw steps read. dir 1 moves
     * things right and any other value moves them left. type is stored last, so an unknown type
     * keeps the old count and table.
     */
    public void start(byte type, byte dir) {
        this.looping = true;
        this.random = new Random();
        this.dirSign = (byte) (dir == 1 ? 1 : -1);
        // Screens wider than 230 get roughly double the rain, snow and leaf counts.
        boolean wideScreen = GameConfig.armorMax > 230;
        switch (type) {
            case 1:
                this.count = (byte) (wideScreen ? 90 : 50);
                initRain();
                this.speed = (byte) (RAIN_SPEED_FACTOR * (dir == 1 ? 1 : -1));
                break;
            case 2:
                this.count = (byte) (wideScreen ? 80 : 40);
                initSnow();
                this.speed = (byte) (SNOW_SPEED_FACTOR * (dir == 1 ? 1 : -1));
                break;
            case 3:
                this.count = 8;
                initClouds();
                break;
            case 4:
                // nextInt % n lies in -(n-1)..n-1, so adding 2 and taking abs gives 0..n+1; with
                // armorMax 240, n is 8 and the count falls in 0..9.
                this.count = (byte) Math.abs(this.random.nextInt() % (GameConfig.armorMax / 30) + 2);
                initPetals();
                break;
            case 5:
                this.count = (byte) (wideScreen ? 30 : 15);
                initLeaves();
                this.speed = (byte) (LEAF_SPEED_FACTOR * (dir == 1 ? 1 : -1));
                break;
            case 6:
                // Same 0..n+1 range as the type 4 count.
                this.count = (byte) Math.abs(this.random.nextInt() % (GameConfig.armorMax / 30) + 2);
                initStars();
                break;
        }
        this.type = type;
    }

    /**
     * dt matters only after reset, when it runs lifeTimer down. Each move method returns how many
     * particles it flagged or found finished this tick.
     */
    public void update(int dt) {
        short spriteIndex = 0;

        if (!this.looping && this.lifeTimer > 0) {
            this.lifeTimer -= dt;
        }

        switch (this.type) {
            case 1:
                spriteIndex = moveLines();
                break;
            case 2:
            case 5:
                spriteIndex = moveSprites();
                break;
            case 3:
                spriteIndex = moveHorizontal();
                break;
            case 4:
                spriteIndex = recycleParticles();
                break;
            case 6:
                spriteIndex = recycleParticles();
                // Advances the star sprite's own animation, which drawCurrent shows in render.
                if (this.sprite != null)
                    this.sprite.update();
                break;
        }

        // Finished particles are counted again on every tick they stay finished, so the count
        // reaches the table size once all are done; an empty table triggers release at once.
        if (this.particles != null && spriteIndex >= this.particles.length) {
            release();
        }
    }

    /**
     * Every position is in world space, so each draw subtracts GameState's viewX and viewY.
     */
    public void render(Graphics graphics) {
        switch (this.type) {
            case 1:
                for (int i = 0; i < this.particles.length; i++) {
                    graphics.setColor(this.particles[i][5]);

                    // Kind 0 drops are drawn as a single pixel and flagged drops (-1) are skipped;
                    // the rest are lines slanting dirSign times column 1 across and column 2 down.
                    if (this.particles[i][0] == 0) {
                        graphics.fillRect(this.particles[i][6] - GameState.getInstance().viewX,
                                this.particles[i][7] - GameState.getInstance().viewY, 1, 1);
                    } else if (this.particles[i][0] != -1) {
                        graphics.drawLine(
                                this.particles[i][6] - GameState.getInstance().viewX,
                                this.particles[i][7] - GameState.getInstance().viewY,
                                (this.particles[i][6] - GameState.getInstance().viewX) + (this.dirSign * this.particles[i][1]),
                                (this.particles[i][7] - GameState.getInstance().viewY) + this.particles[i][2]);
                    }
                }
                break;

            case 2:
            case 5:
                for (int i = 0; i < this.particles.length; i++) {
                    // Type 2 also plots a point per particle: kinds 1 and 2 as one pixel, and kind
                    // 0 as a 1x1 drawRect outline, which MIDP draws 2 pixels square.
                    if (this.type == 2) {
                        graphics.setColor(11599870);
                        if (this.particles[i][0] != 0) {
                            graphics.drawLine(
                                    this.particles[i][1] - GameState.getInstance().viewX,
                                    this.particles[i][2] - GameState.getInstance().viewY,
                                    this.particles[i][1] - GameState.getInstance().viewX,
                                    this.particles[i][2] - GameState.getInstance().viewY);
                        } else {
                            graphics.drawRect(
                                    this.particles[i][1] - GameState.getInstance().viewX,
                                    this.particles[i][2] - GameState.getInstance().viewY, 1, 1);
                        }
                    }

                    // Only kind-3 leaves whose column 4 is 1 follow the offset path, and column 5
                    // picks the triple; for example, step 2 draws 6 right and 13 down.
                    if (this.particles[i][0] == 3 && this.particles[i][4] == 1) {
                        if (this.sprite != null) {
                            this.sprite.drawSequence(
                                    graphics,
                                    this.particles[i][0],
                                    0,
                                    this.particles[i][1]
                                            + this.frameOffsets[this.particles[i][5] * FRAME_SIZE + FRAME_ICON_OFFSET_X]
                                            - GameState.getInstance().viewX,
                                    this.particles[i][2]
                                            + this.frameOffsets[this.particles[i][5] * FRAME_SIZE + FRAME_ICON_OFFSET_Y]
                                            - GameState.getInstance().viewY);
                        }
                    } else if (this.sprite != null) {
                        // Everything else draws the sequence named by column 0 at its plain
                        // position.
                        this.sprite.drawSequence(graphics, this.particles[i][0], 0,
                                this.particles[i][1] - GameState.getInstance().viewX,
                                this.particles[i][2] - GameState.getInstance().viewY);
                    }
                }
                break;

            case 3:
                for (int i = 0; i < this.particles.length; i++) {
                    // Culls clouds with ArrayUtil.isInView, passing x with 50 and y pushed down by
                    // CLOUD_VERTICAL_OFFSET with that same 30; initClouds pads its spread with the
                    // same 50 and 30.
                    if (ArrayUtil.isInView(
                            this.particles[i][1],
                            50,
                            this.particles[i][2] + CLOUD_VERTICAL_OFFSET,
                            CLOUD_VERTICAL_OFFSET)) {
                        if (this.sprite != null && this.particles[i][0] != -1) {
                            this.sprite.drawSequence(graphics, this.particles[i][0], 0,
                                    this.particles[i][1] - GameState.getInstance().viewX,
                                    this.particles[i][2] - GameState.getInstance().viewY);
                        }
                    }
                }
                break;

            case 4:
                for (int i = 0; i < this.particles.length; i++) {
                    // Negative ages are a spawn delay, so nothing shows until age reaches 0. The
                    // row is age / 2 at six bytes each: age 5 reads row 2 at index 12 and draws 1
                    // right and 12 up.
                    if (this.particles[i][3] >= 0 && this.particles[i][0] != -1) {
                        this.sprite.drawSequence(
                                graphics,
                                this.particles[i][0],
                                0,
                                this.particles[i][1]
                                        + this.frameOffsets[(this.particles[i][3] / 2) * FRAME_SIZE * 2 + FRAME_ICON_OFFSET_X]
                                        - GameState.getInstance().viewX,
                                this.particles[i][2]
                                        + this.frameOffsets[(this.particles[i][3] / 2) * FRAME_SIZE * 2 + FRAME_ICON_OFFSET_Y]
                                        - GameState.getInstance().viewY);
                    }
                }
                break;

            case 6:
                // Stars draw twice: first the sprite's current animated frame at each spot, then,
                // in a second pass over all particles, sequence 0 at the same spots, so sequence 0
                // ends up on top.
                for (int i = 0; i < this.particles.length; i++) {
                    if (this.particles[i][3] >= 0 && this.particles[i][0] != -1) {
                        this.sprite.drawCurrent(
                                graphics,
                                this.particles[i][1]
                                        + this.frameOffsets[(this.particles[i][3] / 2) * FRAME_SIZE * 2 + FRAME_ICON_OFFSET_X]
                                        - GameState.getInstance().viewX,
                                this.particles[i][2]
                                        + this.frameOffsets[(this.particles[i][3] / 2) * FRAME_SIZE * 2 + FRAME_ICON_OFFSET_Y]
                                        - GameState.getInstance().viewY);
                    }
                }
                for (int i = 0; i < this.particles.length; i++) {
                    if (this.particles[i][3] >= 0 && this.particles[i][0] != -1) {
                        this.sprite.drawSequence(
                                graphics,
                                0,
                                0,
                                this.particles[i][1]
                                        + this.frameOffsets[(this.particles[i][3] / 2) * FRAME_SIZE * 2 + FRAME_ICON_OFFSET_X]
                                        - GameState.getInstance().viewX,
                                this.particles[i][2]
                                        + this.frameOffsets[(this.particles[i][3] / 2) * FRAME_SIZE * 2 + FRAME_ICON_OFFSET_Y]
                                        - GameState.getInstance().viewY);
                    }
                }
                break;
        }
    }

    /**
     * Columns: 0 is the size kind, 1 and 2 the drawn line width and height, 3 and 4 the sideways
     * and downward speed, 5 the colour, and 6 and 7 the world x and y. Kinds 0..4 are the most
     * common at 5 in 12, and kind 11 is the largest and fastest.
     */
    public void initRain() {
        byte extraCount = 0;

        this.particles = new int[this.count][8];
        for (int i = 0; i < this.count; i++) {
            this.particles[i][0] = Math.abs(this.random.nextInt() % 12);
            switch (this.particles[i][0]) {
                case 0:
                case 1:
                case 2:
                case 3:
                case 4:
                    this.particles[i][1] = 1;
                    this.particles[i][2] = 2;
                    this.particles[i][3] = 4;
                    this.particles[i][4] = 5;
                    this.particles[i][5] = 14013909;
                    break;
                case 5:
                case 6:
                case 7:
                    this.particles[i][1] = 1;
                    this.particles[i][2] = 3;
                    this.particles[i][3] = 2;
                    this.particles[i][4] = 5;
                    this.particles[i][5] = 14540253;
                    break;
                case 8:
                case 9:
                    this.particles[i][1] = 2;
                    this.particles[i][2] = 4;
                    this.particles[i][3] = 3;
                    this.particles[i][4] = 6;
                    this.particles[i][5] = 15132390;
                    break;
                case 10:
                    this.particles[i][1] = 3;
                    this.particles[i][2] = 5;
                    this.particles[i][3] = 5;
                    this.particles[i][4] = 10;
                    this.particles[i][5] = 15790320;
                    break;
                default:
                    this.particles[i][1] = 5;
                    this.particles[i][2] = 9;
                    this.particles[i][3] = 9;
                    this.particles[i][4] = 16;
                    this.particles[i][5] = COLOR_WHITE;
                    // extraCount counts kind-11 rolls, so five are kept and every later one is
                    // rerolled.
                    extraCount++;
                    // Limit the number of large drops by rerolling this slot
                    if (extraCount > 5) {
                        // Because i is lowered before the position writes below, those writes land
                        // on the previous slot: its x is rewritten with the value it already had
                        // and its y gets a fresh roll.
                        i--;
                    }
                    break;
            }
            // Drops start 8 pixels apart in x from world 0 rather than from viewX.
            this.particles[i][6] = i * 8;
            // ((r % 100) * screenHeight) / 100 places y up to one screen height above or below
            // viewY; with r % 100 = -40 and height 320, y = viewY - 128.
            this.particles[i][7] = this.random.nextInt() % POSITION_VARIANCE * this.screenHeight / 100
                    + GameState.getInstance().viewY;
        }
    }

    /**
     * Columns: 0 is kind 0..2 and also the sprite sequence drawn, 1 and 2 are world x and y within
     * one screen size either side of the view origin, and 3 is sideways drift, 1 for kind 1 and 2
     * otherwise until the first gust replaces it.
     */
    public void initSnow() {
        this.particles = new int[this.count][4];

        if (this.sprite == null) {
            this.sprite = ResourceLoader.loadSprite(3,
                    ResourceLoader.loadSpriteData("weathers", "weathers"),
                    "weathers", "weathers", "ingame");
        }
        for (int i = 0; i < this.count; i++) {
            this.particles[i][0] = Math.abs(this.random.nextInt() % 3);
            this.particles[i][1] = this.random.nextInt() % POSITION_VARIANCE * this.screenWidth / 100
                    + GameState.getInstance().viewX;
            this.particles[i][2] = this.random.nextInt() % POSITION_VARIANCE * this.screenHeight / 100
                    + GameState.getInstance().viewY;
            this.particles[i][3] = this.particles[i][0] == 1 ? 1 : 2;
            this.sprite.setFrame(this.particles[i][0]);
        }
    }

    /**
     * Same layout as snow with kinds 0..3, plus column 4, a 0..2 roll made only for kind 3 where 1
     * enables the path animation, and column 5, the current step into the triple table.
     */
    public void initLeaves() {
        if (this.sprite == null)
            this.sprite = ResourceLoader.loadSprite(3,
                    ResourceLoader.loadSpriteData("weatherf", "weatherf"),
                    "weatherf", "weatherf", "ingame");
        // Triples of x offset, y offset and frame
        this.frameOffsets = new byte[] {
                0, 0, 0,
                5, 5, 1,
                6, 13, 2,
                -2, 20, 3,
                -9, 25, 0,
                -4, 30, 1,
                -5, 38, 2,
                -11, 45, 3,
                -18, 50, 0,
                -13, 55, 1,
                -12, 63, 2,
                -20, 70, 3
        };

        this.particles = new int[this.count][6];
        for (int i = 0; i < this.count; i++) {
            this.particles[i][0] = Math.abs(this.random.nextInt() % 4);
            this.particles[i][1] = this.random.nextInt() % POSITION_VARIANCE * this.screenWidth / 100
                    + GameState.getInstance().viewX;
            this.particles[i][2] = this.random.nextInt() % POSITION_VARIANCE * this.screenHeight / 100
                    + GameState.getInstance().viewY;
            this.particles[i][3] = this.particles[i][0] == 1 ? 1 : 2;
            if (this.particles[i][0] == 3) {
                this.particles[i][4] = Math.abs(this.random.nextInt() % 3);
                this.particles[i][5] = 0;
            }
            this.sprite.setFrame(this.particles[i][0]);
        }
    }

    /**
     * Column 0 is the sequence drawn, and column 3 is the cloud's own speed of 0..5 pixels per
     * tick, added to speed. x spreads over steps of (viewWidth + 50) / 100; with viewWidth 240 the
     * step is 2, giving viewX + 0..198.
     */
    public void initClouds() {
        if (this.sprite == null) {
            this.sprite = ResourceLoader.loadSprite(3,
                    ResourceLoader.loadSpriteData("yun", "yun"),
                    "yun", "yun", "ingame");
        }
        this.particles = new int[this.count][4];
        for (int i = 0; i < this.count; i++) {
            this.particles[i][0] = Math.abs(this.random.nextInt() % 6);
            this.particles[i][1] = Math.abs(this.random.nextInt() % POSITION_VARIANCE)
                    * ((GameState.getInstance().viewWidth + 50) / POSITION_VARIANCE) + GameState.getInstance().viewX;
            this.particles[i][2] = Math.abs(this.random.nextInt() % POSITION_VARIANCE)
                    * ((GameState.getInstance().viewHeight + CLOUD_VERTICAL_OFFSET) / POSITION_VARIANCE)
                    + GameState.getInstance().viewY;
            // Frame 2 is bumped to 3 while column 3 keeps the old value
            this.particles[i][3] = this.particles[i][0] == 2 ? this.particles[i][0]++
                    : this.particles[i][0];
            this.sprite.setFrame(this.particles[i][0]);
        }
    }

    /**
     * Column 0 is the sequence drawn (0..2), 1 and 2 the spawn point, and 3 the age, which starts
     * at -4..0 so pops are staggered. render takes each row's first two bytes as x and y offsets.
     */
    public void initPetals() {
        if (this.sprite == null) {
            this.sprite = ResourceLoader.loadSprite(3,
                    ResourceLoader.loadSpriteData("weatherp", "weatherp"),
                    "weatherp", "weatherp", "ingame");
        }
        this.frameOffsets = new byte[] {
                0, 0, 0, 0, 6, 6,
                1, -5, 0, 0, 6, 6,
                1, -12, 0, 6, 9, 9,
                -1, -17, 0, 6, 9, 9,
                -3, -25, 9, 0, 11, 11,
                -5, -30, 9, 0, 11, 11,
                -3, -44, 20, 1, 14, 14,
                -6, -55, 20, 1, 14, 14
        };
        this.particles = new int[this.count][4];
        for (int i = 0; i < this.count; i++) {
            this.particles[i][0] = Math.abs(this.random.nextInt() % 3);
            this.particles[i][1] = Math.abs(this.random.nextInt() % POSITION_VARIANCE)
                    * ((GameState.getInstance().viewWidth + 19) / POSITION_VARIANCE) + GameState.getInstance().viewX;
            this.particles[i][2] = Math.abs(this.random.nextInt() % POSITION_VARIANCE)
                    * ((GameState.getInstance().viewHeight + 19) / POSITION_VARIANCE) + GameState.getInstance().viewY;
            this.particles[i][3] = -Math.abs(this.random.nextInt() % 5);
            this.sprite.setFrame(this.particles[i][0]);
        }
    }

    /**
     * Same layout and table as petals. Column 0 is 0..1 and is only checked against -1, since
     * render draws stars from the sprite's animation and from sequence 0. The sprite's frame is
     * set to 1 only when it is first loaded.
     */
    public void initStars() {
        if (this.sprite == null) {
            this.sprite = ResourceLoader.loadSprite(3,
                    ResourceLoader.loadSpriteData("star", "star"),
                    "star", "star", "loading");
            this.sprite.setFrame(1);
        }
        this.frameOffsets = new byte[] {
                0, 0, 0, 0, 6, 6,
                1, -5, 0, 0, 6, 6,
                1, -12, 0, 6, 9, 9,
                -1, -17, 0, 6, 9, 9,
                -3, -25, 9, 0, 11, 11,
                -5, -30, 9, 0, 11, 11,
                -3, -44, 20, 1, 14, 14,
                -6, -55, 20, 1, 14, 14
        };
        this.particles = new int[this.count][4];
        for (int i = 0; i < this.count; i++) {
            this.particles[i][0] = Math.abs(this.random.nextInt() % 2);
            this.particles[i][1] = Math.abs(this.random.nextInt() % POSITION_VARIANCE)
                    * ((GameState.getInstance().viewWidth + 19) / POSITION_VARIANCE) + GameState.getInstance().viewX;
            this.particles[i][2] = Math.abs(this.random.nextInt() % POSITION_VARIANCE)
                    * ((GameState.getInstance().viewHeight + 19) / POSITION_VARIANCE) + GameState.getInstance().viewY;
            this.particles[i][3] = -Math.abs(this.random.nextInt() % 5);
        }
    }

    /**
     * Adds each drop's speeds, then while looping wraps its offset from the view origin modulo the
     * screen size. For example, y 40 above viewY with height 320 becomes (-40 + 320) % 320 = 280
     * below it. After reset, drops fall freely until lifeTimer expires, then all are flagged on
     * every tick.
     */
    private short moveLines() {
        short recycledCount = 0;
        for (short i = 0; i < this.particles.length; i++) {
            this.particles[i][6] += this.dirSign * this.particles[i][3];
            this.particles[i][7] += this.particles[i][4];
            if (this.looping) {
                this.particles[i][7] = (short) ((this.particles[i][7] - GameState.getInstance().viewY
                        + this.screenHeight) % this.screenHeight
                        + GameState.getInstance().viewY);
                this.particles[i][6] = (short) ((this.particles[i][6] - GameState.getInstance().viewX
                        + this.screenWidth) % this.screenWidth
                        + GameState.getInstance().viewX);
            } else if (this.lifeTimer <= 0) {
                this.particles[i][0] = -1;
                recycledCount++;
            }
        }
        return recycledCount;
    }

    /**
     * Runs a gust clock and moves each particle sideways by drift plus speed and down by 1 (kind
     * 1) or 2. It wraps or flags as moveLines does, applies a new gust on the tick the clock reads
     * 1, and steps the leaf path.
     */
    private short moveSprites() {
        if (this.gustTimer > 1) {
            this.gustTimer--;
        } else {
            // A new gust lasts 20 + (-7..7) = 13..27 ticks; the direction chosen here is applied
            // when the clock next counts down to 1, not on this tick.
            this.gustTimer = (byte) (this.gustInterval + (this.random.nextInt() % 8));
            this.direction = (byte) (this.random.nextInt() % 2);
            // nextInt() % 2 is -1, 0 or 1, so rolling until nonzero leaves -1 or 1.
            while (this.direction == 0) {
                this.direction = (byte) (this.random.nextInt() % 2);
            }
        }

        short recycledCount = 0;
        for (int i = 0; i < this.particles.length; i++) {
            this.particles[i][1] += this.particles[i][3] + this.speed;
            this.particles[i][2] += this.particles[i][0] == 1 ? 1 : 2;
            if (this.looping) {
                this.particles[i][1] = (short) ((this.particles[i][1] - GameState.getInstance().viewX
                        + this.screenWidth) % this.screenWidth
                        + GameState.getInstance().viewX);
                this.particles[i][2] = (short) ((this.particles[i][2] - GameState.getInstance().viewY
                        + this.screenHeight) % this.screenHeight
                        + GameState.getInstance().viewY);
            } else if (this.lifeTimer <= 0) {
                this.particles[i][0] = -1;
                recycledCount++;
            }

            if (this.gustTimer <= 1) {
                // Remainders -9..-7 pass, about 3 in 20, so that share of particles gets its own
                // random -1 or 1 instead of the shared direction.
                if (this.random.nextInt() % 10 < -6) {
                    this.particles[i][3] = this.random.nextInt() % 2;
                    while (this.particles[i][3] == 0) {
                        this.particles[i][3] = (short) (this.random.nextInt() % 2);
                    }
                } else {
                    this.particles[i][3] = this.direction;
                }
            }

            if (this.type == 5
                    && this.particles[i][0] == 3
                    && this.particles[i][4] == 1) {
                // With 12 triples, steps 0..11 are drawn. On reaching 12, the leaf's base moves by
                // the last triple (-20, 70) and the step returns to 0, so the next cycle starts
                // where the drawn path ended.
                this.particles[i][5] = this.particles[i][5] + 1;
                if (this.particles[i][5] >= this.frameOffsets.length / 3) {
                    int frameIdx = this.particles[i][5] - 1;
                    this.particles[i][1] = this.particles[i][1] +
                            this.frameOffsets[frameIdx * FRAME_SIZE + FRAME_ICON_OFFSET_X];
                    this.particles[i][2] = this.particles[i][2] +
                            this.frameOffsets[frameIdx * FRAME_SIZE + FRAME_ICON_OFFSET_Y];
                    this.particles[i][5] = 0;
                }
            }
        }
        return recycledCount;
    }

    /**
     * Clouds move right by their own speed plus speed, and only clouds past the view's right edge
     * are handled further. While looping they respawn at the left. After reset they drift on until
     * lifeTimer expires, then they are flagged and counted on each tick.
     */
    private short moveHorizontal() {
        short idleCount = 0;
        for (int i = 0; i < this.particles.length; i++) {
            this.particles[i][1] += this.particles[i][3] + this.speed;
            if (this.particles[i][1] > GameState.getInstance().viewX + GameState.getInstance().viewWidth) {
                if (this.looping) {
                    // Respawn x is 30..79 left of viewX, so the cloud comes back from the left. The
                    // new y is 0 to 99 steps of (viewHeight + 30) / 100 below viewY.
                    this.particles[i][1] = GameState.getInstance().viewX - 30 - Math.abs(this.random.nextInt() % 50);
                    this.particles[i][2] = Math.abs(this.random.nextInt() % POSITION_VARIANCE)
                            * ((GameState.getInstance().viewHeight + CLOUD_VERTICAL_OFFSET) / POSITION_VARIANCE)
                            + GameState.getInstance().viewY;
                } else if (this.lifeTimer <= 0) {
                    this.particles[i][0] = -1;
                    idleCount++;
                }
            }
        }
        return idleCount;
    }

    /**
     * Ages every pop by 1 per tick. Past 12, a pop respawns at a random spot with a new -4..0
     * delay while looping; after reset it is flagged at once without waiting for lifeTimer. The
     * spread uses screenWidth: width 240 gives a step of 259 / 100 = 2, so x lands in viewX +
     * 0..198.
     */
    private short recycleParticles() {
        short idleCount = 0;
        for (int i = 0; i < this.particles.length; i++) {
            this.particles[i][3]++;
            if (this.particles[i][3] > STAR_PARTICLE_LIFE) {
                if (this.looping) {
                    this.particles[i][1] = Math.abs(this.random.nextInt() % POSITION_VARIANCE)
                            * ((this.screenWidth + 19) / POSITION_VARIANCE) + GameState.getInstance().viewX;
                    this.particles[i][2] = Math.abs(this.random.nextInt() % POSITION_VARIANCE)
                            * ((this.screenHeight + 19) / POSITION_VARIANCE) + GameState.getInstance().viewY;
                    this.particles[i][3] = -Math.abs(this.random.nextInt() % 5);
                } else {
                    this.particles[i][0] = -1;
                    idleCount++;
                }
            }
        }
        return idleCount;
    }

}
