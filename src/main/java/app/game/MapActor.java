/*
 * Represents a map object that covers a block of 16 px tiles, moves one tile at a time and passes
 * through numbered phases set with setPhase. setup derives its tile and pixel size from fields of
 * its code and loads its sprite, falling back to a path built from id and code when the first load
 * lacks data. walk, stand, queueAction and enterMap switch phase; runAction carries out the queued
 * action code in phase 3, and tick drives the blink-and-remove sequence of phase 5. Removal goes
 * through exitMap, which clears cached tables, tells any open TradeScreen the id is gone and
 * removes the actor from BattleHud.
 */
package app.game;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

// Map actor with tile-based movement and pixel offsets
public class MapActor extends Sprite {
    /**
     * Target tile for action 1 in runAction, which places the actor there directly.
     */
    public byte pendingCol;
    public byte pendingRow;
    /**
     * Action code read by runAction: 1 resets and moves, 2 removes after a delay, 3 stands, 4
     * hides, 5 moves to stepCol/stepRow and shows.
     */
    public byte pendingAction;
    /**
     * Target tile for action 5.
     */
    public byte stepCol;
    public byte stepRow;
    public short tickCounter;
    public boolean paused;

    // Runtime state
    public boolean initialized;
    /**
     * Picks the brighter text colours in draw when the actor is also selected.
     */
    public boolean highlighted;
    public boolean flagged;
    public boolean blocked;
    
    /**
     * Index into GameConfig.rankNames for label type 2.
     */
    public byte itemIndex;
    
    private String[] detailLines;
    /**
     * When true, draw shows detailLines instead of topLines while detailTimer is positive.
     */
    private boolean hasDetailText;
    
    public MapActor() {
        animSpeed = 3;
        stepLength = 4;
        pendingActions = new Vector(1, 1);
        dirty = true;
        // The 280 frame size is also turned into name strings for the fallback sprite load in
        // setup.
        frameWidth = 280;
        frameHeight = 280;
    }

    
    /** Sets up the actor from its id and code and loads its sprites. */
    public void setup(int id, short code, short mapId) {
        this.id = id;
        this.code = code;
        this.lookupCode = code;
        spriteName = "orge";
        loadType = 3;
        // Width and height in tiles come from fields 3 and 5 of the code, field 4 gives the pixel
        // height, and pixel width is 16 per tile.
        tileW = toTileCount((byte) ImageLoader.extractField(code, 3));
        tileH = toTileCount((byte) ImageLoader.extractField(code, 5));
        pixelWidth = (short) (16 * tileW);
        pixelHeight = ImageLoader.extractField(code, 4);
        animation = ImageLoader.loadSprite(3, spriteNameOf(this.code), this.code + "", this.lookupCode + "", this.spriteName, false, false);
        // Fall back to the generic sprite when the specific one is incomplete
        if (animation.getSpriteData() == null || animation.getImageData() == null) {
            // fallback records that the second load, keyed by id and code with the frame sizes as
            // names, is in use.
            fallback = true;
            animation = ImageLoader.loadSprite(this.loadType, 
                ImageLoader.buildPath(this.id + "", this.code + ""), 
                this.frameHeight + "", this.frameWidth + "", this.spriteName);
        }
        deathAnim = ImageLoader.loadSprite(3, resolvePath( "deadman"), "deadman", "deadman", "ingame");
        deathAnim.setSequence(0);
        chatPanel = GameState.getInstance().chatPanel;
        tileSize = (byte) toPixelSize(tileH);
        offsetX = 0;
        // offsetY shifts drawing up by the full pixel height relative to pixelY.
        offsetY = (short) -pixelHeight;
        // setup has to run before stand, walk or draw, since they read animation and the sizes set
        // here.
        snapTo((byte) -1, direction);
        resetTimers(0);
    }
    
    public void setTopText(String text) {
        // Wrapped to half the screen width; draw shows these lines when no detail text is set.
        topLines = TextRenderer.wrapText(text, (GameConfig.hpBonus / 2));
    }
    
    public void setDetailText(String text) {
        // draw shows this text only while detailTimer is above 0, and this call sets it to 0.
        detailLines = TextRenderer.wrapText(text, (GameConfig.hpBonus / 2));
        hasDetailText = true;
        detailTimer = 0;
    }
    
    /** Moves one tile in the given direction. */
    protected void walk(byte direction) {
        // Starts phase 1 with a 16 px step; a speed set through setSpeed takes effect here, at the
        // start of a step, never partway through one.
        moved = false;
        this.direction = direction;
        setPhase((byte) 1);
        frameCounter = 0;
        stepPixels = 16;
        // Apply pending speed change if any
        if (pendingStep != 0) {
            stepLength = pendingStep;
            pendingStep = 0;
        }
        // moved becomes true only when MapView reports the target cell passable; a blocked step
        // keeps the new direction and phase 1.
        if (this.direction == 1) { // up
            if (MapView.getInstance().isPassable(tileCol, tileRow - 1)) {
                moveBy(0, -1);
                moved = true;
            }
        } else if (this.direction == 2) { // down
            if (MapView.getInstance().isPassable(tileCol, tileRow + 1)) {
                moveBy(0, 1);
                moved = true;
            }
        } else if (this.direction == 3) { // left
            if (MapView.getInstance().isPassable(tileCol - 1, tileRow)) {
                moveBy(-1, 0);
                moved = true;
            }
        } else if (this.direction == 4) { // right
            if (MapView.getInstance().isPassable(tileCol + 1, tileRow)) {
                moveBy(1, 0);
                moved = true;
            }
        }
        // Outside the view: complete the step at once
        if (!MapView.getInstance().overlapsView(pixelX,pixelWidth,pixelY,pixelHeight)) {
            // The pixel position jumps the whole 16 px at once, then commitMove and refreshFrame
            // run and the actor goes back to phase 0, so no frames are spent animating a step
            // nobody sees.
            dirty = true;
            // Animate forward one step
            if (this.direction == 1) { // up
                pixelY -= stepPixels;
            } else if (this.direction == 2) { // down
                pixelY += stepPixels;
            } else if (this.direction == 4) { // right
                pixelX += stepPixels;
            } else if (this.direction == 3) { // left
                pixelX -= stepPixels;
            }
            commitMove();
            refreshFrame();
            moved = false;
            setPhase((byte) 0);
        }
        updateSprite();
    }
    
    /** Idle/stand */
    protected void stand(byte direction) {
        setPhase((byte) 0);
        dirty = true;
        frameCounter = 0;
        moved = false;
        this.direction = direction;
        if (animation.name.equals("1712/207")){
            DebugLog.getInstance().log("Stand"+animation.getSequence()+"/"+animation.getFrameIndex());
        }
        updateSprite();
    }
    
    /** Enters phase 5: blinks, then removes the actor. */
    protected void enterMap(byte direction) {
        // Phase 5 drops the path cache and the frame, label, hit and text tables before the blink
        // sequence starts.
        setPhase((byte) 5);
        frameCounter = 0;
        this.direction = direction;
        elapsedFrames = 0;
        pathCache = null;
        frameTable = null;
        labelTable = null;
        hitTable = null;
        textTable = null;
        if (TradeScreen.getInstance() != null) {
            TradeScreen.getInstance().onItemGone(id);
        }
        // When weatherType is 3 and tickCount equals this id, the player state is reset as the
        // actor leaves.
        if (GameState.getInstance().weatherType == 3 && GameState.getInstance().tickCount == id) {
            PlayerHero2.instance.resetPlayerState();
        }
        if (!initialized) {
            initialized = true;
        }
        // Off-screen actors are removed at once instead of blinking.
        if (!MapView.getInstance().overlapsView(pixelX,pixelWidth,pixelY,pixelHeight)) {
            exitMap();
        }
        updateSprite();
        // Example: a death sequence 1 of length 8 gives fadeTicks 13, so tick removes the actor on
        // its 14th call.
        fadeTicks = (byte) (sequenceLength(deathAnim, 1) + 5);
    }
    
    // Phase 5 tick: blink, then remove the actor once fadeTicks have passed
    protected void tick() {
        frameCounter++;
        elapsedFrames++;
        // The first four ticks toggle blinkOn, tick 5 forces it on, and later ticks up to
        // fadeTicks leave it unchanged.
        if (elapsedFrames < 5) {
            blinkOn = !blinkOn;
        } else if (elapsedFrames == 5) {
            blinkOn = true;
        } else if (elapsedFrames > fadeTicks) {
            dirty = true;
            blinkOn = false;
            exitMap();
        }
    }
    
    private void exitMap() {
        frameTable = null;
        labelTable = null;
        hitTable = null;
        textTable = null;
        if (TradeScreen.getInstance() != null) {
            TradeScreen.getInstance().onItemGone(id);
        }
        if (blocked) {}
        BattleHud.getInstance().removeBuilding(this);
    }
    
    protected void queueAction(byte action) {
        // stand resets frame state and sets dirty, so dirty is cleared and phase 3 set only after
        // it returns.
        stand(this.direction);
        dirty = false;
        setPhase((byte) 3);
        pendingAction = action;
        frameCounter = 0;
    }
    
    protected void runAction() {
        // Phase 3: action queue processing
        if (this.pendingAction == 1) {
            // Reset state and move to the pending tile
            paused = false;
            // Action 1 copies barHeight into barWidth and barMax into barLevel, drops every cached
            // route and table, sets the last tile to -1 and clears pendingAction before moving.
            this.barWidth = this.barHeight;
            this.barLevel = this.barMax;
            cpyPos = null;
            lastPath = null;
            routeCache = null;
            lastTileX = -1;
            lastTileY = -1;
            frameTable = null;
            labelTable = null;
            hitTable = null;
            textTable = null;
            blinkOn = true;
            pathCache = null;
            pendingAction = 0;
            dirty = true;
            setPosition(this.pendingCol, this.pendingRow);
            stand(this.direction);
        } else if (this.pendingAction == 2) {
            // Remove after a short delay
            frameCounter++;
            // frameCounter counts runAction calls here, so removal happens on the 11th call.
            if (this.frameCounter > 10) {
                this.frameCounter = 0;
                exitMap();
                dirty = true;
            }
        } else if (this.pendingAction == 3) {
            dirty = true;
            stand(this.direction);
        } else if (this.pendingAction == 4) {
            // Action 4 hides a visible actor and, under the same weatherType 3 and tickCount check
            // as enterMap, resets the player state once.
            if (this.blinkOn) {
                if (GameState.getInstance().weatherType == 3 && GameState.getInstance().tickCount == id) {
                    PlayerHero2.instance.resetPlayerState();
                }
                this.blinkOn = false;
            }
            dirty = true;
            stand(this.direction);
        } else if (this.pendingAction == 5) {
            if (this.blinkOn) {
                this.blinkOn = false;
            }
            // Action 5 moves the actor to stepCol/stepRow and leaves it visible whatever blinkOn
            // was before.
            setPosition(this.stepCol, this.stepRow);
            if (!this.blinkOn) {
                this.blinkOn = true;
            }
            dirty = true;
            stand(this.direction);
        }
    }
    
    /** Get frame index for direction+state combo */
    public int frameIndex(int dir, int state) {
        // Direction 4 uses direction 2's frames and direction 5 always gives 0; states 2 and 3 map
        // to the same indices as 0 and 1. Example: dir 3 state 1 gives 8, dir 4 state 0 gives 5,
        // dir 1 state 3 gives 4.
        if (dir == 4) dir = 2;
        
        if (dir == 5) return 0;
        if (state == 0 || state == 1)
            return dir * 2 + state + 1;
        return dir * 2 + (state - 2) + 1;
    }
    
    public int tileAt(int col, int row) {
        return 0;
    }
    
    private void updateLabel(byte labelType) {
        // labelText is cached per type; types outside 0 to 4 keep the previous text.
        this.labelType = labelType;
        switch (labelType) {
            case 0:
                labelText = nameText;
                break;
            case 1:
                labelText = new StringBuffer().append("LV ").append(level).toString();
                break;
            case 2:
                labelText = GameConfig.rankNames[itemIndex];
                break;
            case 3:
                labelText = Sprite.describe(unit);
                break;
            case 4: // gauge, no text
                labelText = null;
                break;
        }
    }
    
    public void draw(Graphics g, byte labelType) {
        // Screen coordinates subtract GameState's mapWidth and mapHeight as the camera offset.
        int drawX = pixelX + offsetX - GameState.getInstance().mapWidth;
        int drawY = pixelY + offsetY - GameState.getInstance().mapHeight;
        // Label text is rebuilt only when the requested type differs from the cached one, so for
        // the same type it keeps the text built earlier, such as the level at that time.
        if (this.labelType != labelType) {
            updateLabel(labelType);
        }
        // Type 4 draws a gauge from barWidth and barHeight instead of text, with a second colour
        // pair when selected; GameConfig2.MODE_LABEL draws no label.
        if (labelType == 4) {
            if (!selected) {
                BattleHud.getInstance().drawGauge(g, drawX + 1, drawY + 1, barWidth, barHeight, 41445, 20114);
            } else {
                BattleHud.getInstance().drawGauge(g, drawX + 1, drawY + 1, barWidth, barHeight, 15007783, 9568256);
            }
        } else if (labelType != GameConfig2.MODE_LABEL) {
            // Selected labels are drawn 1 px right and down, with a brighter colour pair when also
            // highlighted.
            if (!selected) {
                TextRenderer.drawOutlinedText(g, labelText, drawX, drawY, 2424772, 682828, 0x21);
            } else if (highlighted) {
                TextRenderer.drawOutlinedText(g, labelText, drawX + 1, drawY + 1, 16777147, 15623697, 0x21);
            } else {
                TextRenderer.drawOutlinedText(g, labelText, drawX + 1, drawY + 1, 13762595, 16429489, 0x21);
            }
        }
        // Detail text sits one font line above the label.
        if (detailTimer > 0) {
            if (hasDetailText) {
                drawDetail(g, drawX, drawY - GameConfig.fontHeight, detailLines);
            } else {
                drawDetail(g, drawX, drawY - GameConfig.fontHeight, topLines);
            }
        }
    }
    
    /** Draw multiline detail text */
    private void drawDetail(Graphics g, int x, int y, String[] lines) {
        UiRenderer.getInstance().drawTextLines(g, x, y, lines, (byte) 0x03);
    }
    
    /** Clears the detail text once its timer has run out. */
    protected void clearDetailIfDone(int delta) {
        // The text is dropped once remainingFrames reports 0; draw then falls back to topLines.
        if (hasDetailText && remainingFrames() == 0) {
            hasDetailText = false;
            detailLines = null;
        }
    }
    
    public void onReset() {
        super.onReset();
        if (!this.initialized) {
            this.initialized = true;
        }
    }
    
    public void setSpeed(byte speed) {
        // Out-of-range speeds clamp to the ends of MoveConfig.stepTable; with 5 entries, speed 9
        // uses index 4 and -2 uses index 0. The step length waits in pendingStep until the next
        // walk.
        if (speed >= MoveConfig.stepTable.length) speed = (byte) (MoveConfig.stepTable.length - 1);
        else if (speed < 0) speed = 0;
        pendingStep = MoveConfig.stepTable[speed];
    }
    
    /** Set position directly (tile coords) */
    public void setPosition(byte col, byte row) {
        // Jumps without animation; the pixel position is recomputed from the tile through
        // tileToPixelX and tileToPixelY.
        this.tileCol = col;
        this.tileRow = row;
        pixelX = tileToPixelX();
        pixelY = tileToPixelY();
    }
}
