/*
 * Animates a camera-relative particle effect chosen by a type code: start() builds a particles
 * table for that type, update() moves every row once per call, and render() draws each row minus
 * the GameState camera position. For each type, its init method, move method and render branch
 * agree on what the columns of a row mean, and a column 0 of -1 marks a particle as gone. While
 * looping, particles wrap or respawn inside a screen-sized area tied to the camera. reset() stops
 * looping and starts a countdown; then the move methods mark particles gone (types 1, 2, 3 and 5
 * once the countdown ends, types 4 and 6 at the end of each particle's cycle), and update() calls
 * release() once a move reports every row gone.
 */
package unnamed;

import java.util.Random;

import javax.microedition.lcdui.Graphics;

public class WeatherEffect {
    /**
     * Size of the area particles wrap within, taken from the screen size at construction; the wrap
     * formulas keep positions in [camera origin, origin + size).
     */
    private short wrapWidth;
    private short wrapHeight;
    /**
     * Effect code set by start(): 1 draws line streaks, 2 and 5 drifting sprites, 3 horizontally
     * moving sprites, 4 and 6 sprites that appear at random spots and play an offset path.
     */
    private byte type;
    Sprite sprite;
    /**
     * True from start() until reset(); while it is true, no move method marks or counts a particle
     * as removed.
     */
    private boolean looping;
    /**
     * Set to 7000 by reset() and reduced by each update's elapsedTime only while not looping;
     * types 1, 2, 3 and 5 mark particles gone once it reaches 0 or below.
     */
    private int fadeTime;
    private Random random;
    /**
     * Per-type offset table: type 5 reads it as triples whose first two bytes are x and y, and
     * types 4 and 6 read it as rows of six whose first two bytes are x and y.
     */
    private byte[] offsets;
    /**
     * Shared step of -1 or 1 drawn by moveSprites when its timer runs out; most rows adopt it on
     * the frame the timer next counts down to 1.
     */
    private byte direction;
    /**
     * 1 when start's direction was 1, otherwise -1; flips streak motion and the horizontal extent
     * of each streak line.
     */
    private byte dirSign;
    /**
     * Pixels added to x per frame by moveSprites and moveHorizontal; start sets it only for types
     * 1, 2 and 5, so other types keep its previous value.
     */
    private byte drift;
    /**
     * Number of rows the next init method builds; the largest count set in start, 90, fits in a
     * byte.
     */
    private byte count;
    // One row per particle; what each column holds depends on the weather type
    private int[][] particles;
    /**
     * Frames left before moveSprites draws a new direction; refilled to resetTime plus nextInt() %
     * 8, so 13 to 27 with the constructor's 20.
     */
    private byte timer;
    private byte resetTime;
    private WeatherEffect self;

    /**
     * Captures the screen size once, so the wrap area does not follow later changes to GameConfig.
     */
    public WeatherEffect() {
        this.sprite = null;
        this.random = null;
        this.offsets = null;
        this.resetTime = 20;
        this.self = this;
        this.wrapWidth = GameConfig.screenWidth;
        this.wrapHeight = GameConfig.screenHeight;
    }

    /**
     * Only clears self; update() calls it when a move method reports every row removed in the same
     * call.
     */
    public void release() {
        this.self = null;
    }

    /**
     * Ends looping and arms the countdown; rows already shown keep moving until their move method
     * marks them gone.
     */
    public void reset() {
        this.fadeTime = 7000;
        this.looping = false;
    }

    /**
     * Must run before update() or render(): it creates random, sets dirSign and count, then builds
     * particles through the type's init method, which reads count, so count is always assigned
     * first.
     */
    public void start(final byte type, final byte direction) {
        this.looping = true;
        this.random = new Random();
        this.dirSign = (byte)((direction == 1) ? 1 : -1);
        // More particles are used when GameConfig.screenWidth is above 230.
        final boolean isHighRes = GameConfig.screenWidth > 230;
        switch (this.type = type) {
            case 1: {
                this.count = (byte)(isHighRes ? 90 : 50);
                this.initStreaks();
                this.drift = (byte)((direction == 1) ? 6 : -6);
                break;
            }
            case 2: {
                this.count = (byte)(isHighRes ? 80 : 40);
                this.initWeathers();
                this.drift = (byte)((direction == 1) ? 4 : -4);
                break;
            }
            case 3: {
                this.count = 8;
                this.initClouds();
                break;
            }
            case 4: {
                // Gives a count from 0 to (GameConfig.screenWidth / 30) + 1; e.g. screenWidth 240
                // makes nextInt() % 8 span -7..7, so -5..9 after adding 2, and 0..9 after abs.
                this.count = (byte)Math.abs(this.random.nextInt() % (GameConfig.screenWidth / 30) + 2);
                this.initPetals();
                break;
            }
            case 5: {
                this.count = (byte)(isHighRes ? 30 : 15);
                this.initFlakes();
                this.drift = (byte)((direction == 1) ? 5 : -5);
                break;
            }
            case 6: {
                // Same range as type 4; for screenWidth 240 the count is 0 to 9, and a count of 0
                // gives an empty table that the first update() releases, since 0 removed already
                // equals the length.
                this.count = (byte)Math.abs(this.random.nextInt() % (GameConfig.screenWidth / 30) + 2);
                this.initStars();
                break;
            }
        }
    }

    /**
     * Counts removals per call, not cumulatively, so release happens only on a call in which every
     * row is marked or still counted as gone.
     */
    public void update(final int elapsedTime) {
        if (!this.looping && this.fadeTime > 0) {
            this.fadeTime -= elapsedTime;
        }
        short removedCount = 0;
        switch (this.type) {
            case 1: {
                removedCount = this.moveStreaks();
                break;
            }
            case 2:
            case 5: {
                removedCount = this.moveSprites();
                break;
            }
            case 3: {
                removedCount = this.moveHorizontal();
                break;
            }
            case 4: {
                removedCount = this.moveFalling();
                break;
            }
            case 6: {
                removedCount = this.moveFalling();
                // Only stars step the sprite's animation here, once per update for the whole
                // effect rather than per particle.
                if (this.sprite != null) {
                    this.sprite.advanceFrame();
                }
                break;
            }
        }
        // The null check covers types with no table; >= also covers an empty table.
        if (this.particles != null && removedCount >= this.particles.length) {
            this.release();
        }
    }

    public void render(final Graphics g) {
        switch (this.type) {
            case 1: {
                for (short i = 0; i < this.particles.length; ++i) {
                    g.setColor(this.particles[i][5]);
                    // Streak class 0 is a single pixel; other classes are lines ending
                    // (dirSign*[1], [2]) from the start, e.g. class 11 with dirSign -1 ends 5 left
                    // and 9 down.
                    if (this.particles[i][0] == 0) {
                        g.fillRect(this.particles[i][6] - GameState.getInstance().screenX, this.particles[i][7] - GameState.getInstance().screenY, 1, 1);
                    }
                    else if (this.particles[i][0] != -1) {
                        g.drawLine(this.particles[i][6] - GameState.getInstance().screenX, this.particles[i][7] - GameState.getInstance().screenY, this.particles[i][6] - GameState.getInstance().screenX + this.dirSign * this.particles[i][1], this.particles[i][7] - GameState.getInstance().screenY + this.particles[i][2]);
                    }
                }
                break;
            }
            case 2:
            case 5: {
                for (short i = 0; i < this.particles.length; ++i) {
                    // Type 2 first draws a one-pixel dot (drawLine with equal ends) for sequences
                    // other than 0, or a drawRect of size 1 for sequence 0, then its sprite.
                    if (this.type == 2) {
                        g.setColor(11599870);
                        if (this.particles[i][0] != 0) {
                            g.drawLine(this.particles[i][1] - GameState.getInstance().screenX, this.particles[i][2] - GameState.getInstance().screenY, this.particles[i][1] - GameState.getInstance().screenX, this.particles[i][2] - GameState.getInstance().screenY);
                        }
                        else {
                            g.drawRect(this.particles[i][1] - GameState.getInstance().screenX, this.particles[i][2] - GameState.getInstance().screenY, 1, 1);
                        }
                    }
                    // A type 5 row with sequence 3 and column 4 equal to 1 follows the offset
                    // path: triple number [5] supplies the x and y added to its base position.
                    if (this.particles[i][0] == 3 && this.particles[i][4] == 1) {
                        if (this.sprite != null) {
                            this.sprite.drawSequence(g, this.particles[i][0], 0, this.particles[i][1] + this.offsets[this.particles[i][5] * 3 + 0] - GameState.getInstance().screenX, this.particles[i][2] + this.offsets[this.particles[i][5] * 3 + 1] - GameState.getInstance().screenY);
                        }
                    }
                    else if (this.sprite != null) {
                        this.sprite.drawSequence(g, this.particles[i][0], 0, this.particles[i][1] - GameState.getInstance().screenX, this.particles[i][2] - GameState.getInstance().screenY);
                    }
                }
                break;
            }
            case 3: {
                for (short i = 0; i < this.particles.length; ++i) {
                    // Clouds draw only when NumberUtil.hitTest passes for x with 50 and y + 30
                    // with 30, and the row is not marked gone.
                    if (NumberUtil.hitTest(this.particles[i][1], 50, this.particles[i][2] + 30, 30) && this.sprite != null && this.particles[i][0] != -1) {
                        this.sprite.drawSequence(g, this.particles[i][0], 0, this.particles[i][1] - GameState.getInstance().screenX, this.particles[i][2] - GameState.getInstance().screenY);
                    }
                }
                break;
            }
            case 4: {
                for (short i = 0; i < this.particles.length; ++i) {
                    // Column 3 is the phase: negative phases are a hidden delay, and phase p draws
                    // at offset row p / 2, e.g. phase 5 reads offsets[12] and offsets[13].
                    if (this.particles[i][3] >= 0 && this.particles[i][0] != -1) {
                        this.sprite.drawSequence(g, this.particles[i][0], 0, this.particles[i][1] + this.offsets[this.particles[i][3] / 2 * 6] - GameState.getInstance().screenX, this.particles[i][2] + this.offsets[this.particles[i][3] / 2 * 6 + 1] - GameState.getInstance().screenY);
                    }
                }
                break;
            }
            case 6: {
                // Stars draw in two passes, drawFrame for every star and then sequence 0 for every
                // star, so the sequences are painted over all frames.
                for (short i = 0; i < this.particles.length; ++i) {
                    if (this.particles[i][3] >= 0 && this.particles[i][0] != -1) {
                        this.sprite.drawFrame(g, this.particles[i][1] + this.offsets[this.particles[i][3] / 2 * 6] - GameState.getInstance().screenX, this.particles[i][2] + this.offsets[this.particles[i][3] / 2 * 6 + 1] - GameState.getInstance().screenY);
                    }
                }
                for (short i = 0; i < this.particles.length; ++i) {
                    if (this.particles[i][3] >= 0 && this.particles[i][0] != -1) {
                        this.sprite.drawSequence(g, 0, 0, this.particles[i][1] + this.offsets[this.particles[i][3] / 2 * 6] - GameState.getInstance().screenX, this.particles[i][2] + this.offsets[this.particles[i][3] / 2 * 6 + 1] - GameState.getInstance().screenY);
                    }
                }
                break;
            }
        }
    }

    /**
     * Columns: 0 class, 1 and 2 the line's x and y extent, 3 and 4 per-frame x and y speed, 5
     * colour, 6 and 7 position. The class is abs(nextInt() % 12), so classes 0 to 4 take 5 of 12
     * draws and classes 10 and 11 (default) take 1 each.
     */
    public void initStreaks() {
        byte largeCount = 0;
        this.particles = new int[this.count][8];
        for (int i = 0; i < this.count; ++i) {
            this.particles[i][0] = Math.abs(this.random.nextInt() % 12);
            switch (this.particles[i][0]) {
                case 0:
                case 1:
                case 2:
                case 3:
                case 4: {
                    this.particles[i][1] = 1;
                    this.particles[i][2] = 2;
                    this.particles[i][3] = 4;
                    this.particles[i][4] = 5;
                    this.particles[i][5] = 14013909;
                    break;
                }
                case 5:
                case 6:
                case 7: {
                    this.particles[i][1] = 1;
                    this.particles[i][2] = 3;
                    this.particles[i][3] = 2;
                    this.particles[i][4] = 5;
                    this.particles[i][5] = 14540253;
                    break;
                }
                case 8:
                case 9: {
                    this.particles[i][1] = 2;
                    this.particles[i][2] = 4;
                    this.particles[i][3] = 3;
                    this.particles[i][4] = 6;
                    this.particles[i][5] = 15132390;
                    break;
                }
                case 10: {
                    this.particles[i][1] = 3;
                    this.particles[i][2] = 5;
                    this.particles[i][3] = 5;
                    this.particles[i][4] = 10;
                    this.particles[i][5] = 15790320;
                    break;
                }
                default: {
                    this.particles[i][1] = 5;
                    this.particles[i][2] = 9;
                    this.particles[i][3] = 9;
                    this.particles[i][4] = 16;
                    this.particles[i][5] = 16777215;
                    // From the sixth class-11 draw on, i steps back so the slot is drawn again,
                    // keeping at most five class-11 rows; with i decremented, the two position
                    // lines below rewrite the previous row's x and y.
                    if (++largeCount > 5) {
                        --i;
                    }
                    break;
                }
            }
            // x is spaced 8 pixels per slot from 0, not offset by screenX; y is (nextInt() % 100)
            // * wrapHeight / 100 from screenY, e.g. -50 with height 320 gives screenY - 160.
            this.particles[i][6] = i * 8;
            this.particles[i][7] = this.random.nextInt() % 100 * this.wrapHeight / 100 + GameState.getInstance().screenY;
        }
    }

    /**
     * Columns: 0 sequence 0 to 2, 1 and 2 position within one wrap size either side of the camera,
     * 3 a horizontal step of 1 for sequence 1 and 2 otherwise, which moveSprites later replaces.
     */
    public void initWeathers() {
        this.particles = new int[this.count][4];
        if (this.sprite == null) {
            // Loaded only when no sprite is held, so a later start keeps whichever sprite was
            // loaded first.
            this.sprite = ResourceLoader.loadSprite(3, ResourceLoader.buildResourceName("weathers", "weathers"), "weathers", "weathers", "ingame");
        }
        for (int i = 0; i < this.count; ++i) {
            this.particles[i][0] = Math.abs(this.random.nextInt() % 3);
            this.particles[i][1] = this.random.nextInt() % 100 * this.wrapWidth / 100 + GameState.getInstance().screenX;
            this.particles[i][2] = this.random.nextInt() % 100 * this.wrapHeight / 100 + GameState.getInstance().screenY;
            this.particles[i][3] = ((this.particles[i][0] == 1) ? 1 : 2);
            // setFrame acts on the single shared sprite, so after the loop it holds the last row's
            // sequence.
            this.sprite.setFrame(this.particles[i][0]);
        }
    }

    /**
     * Same columns 0 to 3 as initWeathers with sequence 0 to 3; sequence 3 rows also get column 4
     * of 0 to 2 (1 enables the offset path) and column 5, the path step, starting at 0.
     */
    public void initFlakes() {
        if (this.sprite == null) {
            this.sprite = ResourceLoader.loadSprite(3, ResourceLoader.buildResourceName("weatherf", "weatherf"), "weatherf", "weatherf", "ingame");
        }
        this.offsets = new byte[] { 0, 0, 0, 5, 5, 1, 6, 13, 2, -2, 20, 3, -9, 25, 0, -4, 30, 1, -5, 38, 2, -11, 45, 3, -18, 50, 0, -13, 55, 1, -12, 63, 2, -20, 70, 3 };
        this.particles = new int[this.count][6];
        for (int i = 0; i < this.count; ++i) {
            this.particles[i][0] = Math.abs(this.random.nextInt() % 4);
            this.particles[i][1] = this.random.nextInt() % 100 * this.wrapWidth / 100 + GameState.getInstance().screenX;
            this.particles[i][2] = this.random.nextInt() % 100 * this.wrapHeight / 100 + GameState.getInstance().screenY;
            this.particles[i][3] = ((this.particles[i][0] == 1) ? 1 : 2);
            if (this.particles[i][0] == 3) {
                this.particles[i][4] = Math.abs(this.random.nextInt() % 3);
                this.particles[i][5] = 0;
            }
            this.sprite.setFrame(this.particles[i][0]);
        }
    }

    /**
     * Columns: 0 sequence, 1 and 2 position, 3 horizontal speed; with viewWidth 240, (240 + 50) /
     * 100 = 2, so x = screenX + 0 to 99 times 2.
     */
    public void initClouds() {
        if (this.sprite == null) {
            this.sprite = ResourceLoader.loadSprite(3, ResourceLoader.buildResourceName("yun", "yun"), "yun", "yun", "ingame");
        }
        this.particles = new int[this.count][4];
        for (int i = 0; i < this.count; ++i) {
            this.particles[i][0] = Math.abs(this.random.nextInt() % 6);
            this.particles[i][1] = Math.abs(this.random.nextInt() % 100) * ((GameState.getInstance().viewWidth + 50) / 100) + GameState.getInstance().screenX;
            this.particles[i][2] = Math.abs(this.random.nextInt() % 100) * ((GameState.getInstance().viewHeight + 30) / 100) + GameState.getInstance().screenY;
            // Post-increment: sequence 2 stores speed 2 and becomes sequence 3, so sequence 2 is
            // never drawn and every other sequence s moves s per frame plus drift.
            this.particles[i][3] = ((this.particles[i][0] == 2) ? this.particles[i][0]++ : this.particles[i][0]);
            this.sprite.setFrame(this.particles[i][0]);
        }
    }

    /**
     * Column 3 starts at -4 to 0, a random delay before phase 0; the 48-byte table holds eight
     * rows of six for render's p / 2 lookup.
     */
    public void initPetals() {
        if (this.sprite == null) {
            this.sprite = ResourceLoader.loadSprite(3, ResourceLoader.buildResourceName("weatherp", "weatherp"), "weatherp", "weatherp", "ingame");
        }
        this.offsets = new byte[] { 0, 0, 0, 0, 6, 6, 1, -5, 0, 0, 6, 6, 1, -12, 0, 6, 9, 9, -1, -17, 0, 6, 9, 9, -3, -25, 9, 0, 11, 11, -5, -30, 9, 0, 11, 11, -3, -44, 20, 1, 14, 14, -6, -55, 20, 1, 14, 14 };
        this.particles = new int[this.count][4];
        for (int i = 0; i < this.count; ++i) {
            this.particles[i][0] = Math.abs(this.random.nextInt() % 3);
            // (viewWidth + 19) / 100 is integer division, e.g. 240 gives 2, so x lies 0 to 198
            // right of screenX.
            this.particles[i][1] = Math.abs(this.random.nextInt() % 100) * ((GameState.getInstance().viewWidth + 19) / 100) + GameState.getInstance().screenX;
            this.particles[i][2] = Math.abs(this.random.nextInt() % 100) * ((GameState.getInstance().viewHeight + 19) / 100) + GameState.getInstance().screenY;
            this.particles[i][3] = -Math.abs(this.random.nextInt() % 5);
            this.sprite.setFrame(this.particles[i][0]);
        }
    }

    /**
     * Same layout and offset table as initPetals, but column 0 is only 0 or 1 and is read just for
     * the -1 check; a newly loaded sprite starts on frame 1.
     */
    public void initStars() {
        if (this.sprite == null) {
            this.sprite = ResourceLoader.loadSprite(3, ResourceLoader.buildResourceName("star", "star"), "star", "star", "loading");
            this.sprite.setFrame(1);
        }
        this.offsets = new byte[] { 0, 0, 0, 0, 6, 6, 1, -5, 0, 0, 6, 6, 1, -12, 0, 6, 9, 9, -1, -17, 0, 6, 9, 9, -3, -25, 9, 0, 11, 11, -5, -30, 9, 0, 11, 11, -3, -44, 20, 1, 14, 14, -6, -55, 20, 1, 14, 14 };
        this.particles = new int[this.count][4];
        for (int i = 0; i < this.count; ++i) {
            this.particles[i][0] = Math.abs(this.random.nextInt() % 2);
            this.particles[i][1] = Math.abs(this.random.nextInt() % 100) * ((GameState.getInstance().viewWidth + 19) / 100) + GameState.getInstance().screenX;
            this.particles[i][2] = Math.abs(this.random.nextInt() % 100) * ((GameState.getInstance().viewHeight + 19) / 100) + GameState.getInstance().screenY;
            this.particles[i][3] = -Math.abs(this.random.nextInt() % 5);
        }
    }

    /**
     * Moves each row by column 3 in dirSign's direction and by column 4 downward. While looping,
     * the wrap size is added before %, which keeps the dividend's sign in Java, so rows up to one
     * size behind stay non-negative; e.g. screenY 100, height 320, y 425: (425 - 100 + 320) % 320
     * = 5, so y becomes 105.
     */
    private short moveStreaks() {
        short removed = 0;
        for (short i = 0; i < this.particles.length; ++i) {
            this.particles[i][6] += this.dirSign * this.particles[i][3];
            this.particles[i][7] += this.particles[i][4];
            if (this.looping) {
                this.particles[i][7] = (short)((this.particles[i][7] - GameState.getInstance().screenY + this.wrapHeight) % this.wrapHeight + GameState.getInstance().screenY);
                this.particles[i][6] = (short)((this.particles[i][6] - GameState.getInstance().screenX + this.wrapWidth) % this.wrapWidth + GameState.getInstance().screenX);
            }
            else if (this.fadeTime <= 0) {
                this.particles[i][0] = -1;
                ++removed;
            }
        }
        return removed;
    }

    private short moveSprites() {
        // When the timer runs out it is refilled and a new direction is drawn, re-rolling the 0
        // that nextInt() % 2 can give; rows adopt it only when the timer later reaches 1.
        if (this.timer > 1) {
            --this.timer;
        }
        else {
            this.timer = (byte)(this.resetTime + this.random.nextInt() % 8);
            this.direction = (byte)(this.random.nextInt() % 2);
            while (this.direction == 0) {
                this.direction = (byte)(this.random.nextInt() % 2);
            }
        }
        short i = 0;
        short removed = 0;
        while (i < this.particles.length) {
            // x moves by the row's step plus drift, and y falls 1 for sequence 1 and 2 otherwise.
            this.particles[i][1] += this.particles[i][3] + this.drift;
            this.particles[i][2] += ((this.particles[i][0] == 1) ? 1 : 2);
            if (this.looping) {
                this.particles[i][1] = (short)((this.particles[i][1] - GameState.getInstance().screenX + this.wrapWidth) % this.wrapWidth + GameState.getInstance().screenX);
                this.particles[i][2] = (short)((this.particles[i][2] - GameState.getInstance().screenY + this.wrapHeight) % this.wrapHeight + GameState.getInstance().screenY);
            }
            else if (this.fadeTime <= 0) {
                this.particles[i][0] = -1;
                ++removed;
            }
            if (this.timer <= 1) {
                // nextInt() % 10 is below -6 only for -9, -8 and -7, 3 of its 19 values, so about
                // a sixth of rows draw their own -1 or 1 and the rest take the shared direction.
                if (this.random.nextInt() % 10 < -6) {
                    this.particles[i][3] = this.random.nextInt() % 2;
                    while (this.particles[i][3] == 0) {
                        this.particles[i][3] = (short)(this.random.nextInt() % 2);
                    }
                }
                else {
                    this.particles[i][3] = (short)this.direction;
                }
            }
            // Advances the path step each frame; after step 11, the last of the 36 / 3 = 12
            // triples, its displacement is added to the base position and the step restarts at 0,
            // so the path continues from where it ended.
            if (this.type == 5 && this.particles[i][0] == 3 && this.particles[i][4] == 1) {
                ++this.particles[i][5];
                if (this.particles[i][5] >= this.offsets.length / 3) {
                    this.particles[i][1] += this.offsets[(this.particles[i][5] - 1) * 3 + 0];
                    this.particles[i][2] += this.offsets[(this.particles[i][5] - 1) * 3 + 1];
                    this.particles[i][5] = 0;
                }
            }
            ++i;
        }
        return removed;
    }

    /**
     * Each row's phase rises by one per call, and the row acts only past 12: looping rows respawn
     * at a random spot with a new -4 to 0 delay, others are marked. Phases keep rising after
     * marking, so each gone row is counted on every later call.
     */
    private short moveFalling() {
        short removed = 0;
        for (short i = 0; i < this.particles.length; ++i) {
            ++this.particles[i][3];
            if (this.particles[i][3] <= 12) {
                continue;
            }
            if (this.looping) {
                this.particles[i][1] = Math.abs(this.random.nextInt() % 100) * ((this.wrapWidth + 19) / 100) + GameState.getInstance().screenX;
                this.particles[i][2] = Math.abs(this.random.nextInt() % 100) * ((this.wrapHeight + 19) / 100) + GameState.getInstance().screenY;
                this.particles[i][3] = -Math.abs(this.random.nextInt() % 5);
            }
            else {
                this.particles[i][0] = -1;
                ++removed;
            }
        }
        return removed;
    }

    /**
     * Moves each row by its speed plus drift; only rows past the view's right edge are respawned
     * or, after the countdown, marked and counted, so release needs every cloud past that edge in
     * the same call.
     */
    private short moveHorizontal() {
        short removed = 0;
        for (short i = 0; i < this.particles.length; ++i) {
            this.particles[i][1] += this.particles[i][3] + this.drift;
            if (this.particles[i][1] - GameState.getInstance().screenX > GameState.getInstance().viewWidth) {
                if (this.looping) {
                    // A cloud that passes viewWidth re-enters 30 to 79 pixels left of the camera
                    // at a new height.
                    this.particles[i][1] = GameState.getInstance().screenX - 30 - Math.abs(this.random.nextInt() % 50);
                    this.particles[i][2] = Math.abs(this.random.nextInt() % 100) * ((GameState.getInstance().viewHeight + 30) / 100) + GameState.getInstance().screenY;
                }
                else if (this.fadeTime <= 0) {
                    this.particles[i][0] = -1;
                    ++removed;
                }
            }
        }
        return removed;
    }
}
