/*
 * Sprite subclass for a pet that follows on a cell grid. setup places it and sets its walk speed
 * and queue. resetWithLevel clears timers and switches state, and updateIdle steps it whenever the
 * move timer allows. moveTo finds a path and queues its steps, and the paint methods draw its
 * sprite and, unless stance is 0, its animation.
 */
package app.game;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public class Pet extends Sprite {
    public short stance;
    public byte level;
    private int turnCount = 0;
    int stepCount = 0;
    int selectedIndex = -1;
    int idleTicks = 0;
    int hitCount = 0;
    public static boolean initialized;

	@Override
    public void setup(byte x, byte y) {
        cellX = x;
        cellY = y;
        pixelX = computePixelX();
        pixelY = computePixelY();
        speed = 4;
        direction = 2;
        queue = new Vector(1, 1);
        ready = true;
    }
	@Override
    public void resetWithLevel(byte level) {
        this.level = level;
        direction = 2;
        if (this.age != 0) {
            this.age = 0;
        }
        if (this.moveTimer != 0) {
            this.moveTimer = 0;
        }
        if (this.paused) {
            this.paused = false;
        }
        changeState((byte)3);
        refreshFrame();
    }
    public void advanceAge() {
        ++this.age;
    }

	@Override
    public void setMoveState(byte direction) {
        changeState((byte)2);
        this.direction = direction;
        refreshFrame();
    }

	@Override
    public void updateIdle() {
        ++this.moveTimer;
        if (isTimeToMove()) {
            this.moveTimer = 0;
            walk(direction);
        }
    }
	@Override
    public void stopAnimation() {
        halt();
        if (this.animation != null && this.targetId != -1) {
            if (this.state != 5) {
                this.animation.update();
            }
        }
    }
    /**
     * Skill 2 needs stance 2, otherwise it returns -1. Any skill with stance 0 returns 0.
     * Otherwise the result is skillId * 4 + skillLevel, so skill 3 at level 1 gives 13.
     */
    public int encodeSkill(int skillId, int skillLevel) {
        if (stance != 2 && skillId == 2) {
        DebugLog.getInstance().log("Error!  非战斗宠物不能战斗!");
            return -1;
        } else if (stance == 0) {
            return 0;
        }
        return skillId * 4 + skillLevel;
    }
    public void paint(Graphics graphics) {
        // Subtracts GameState's mapWidth and mapHeight as the view offset to get screen
        // coordinates.
        paintAt(graphics, pixelX - GameState.getInstance().mapWidth, pixelY - GameState.getInstance().mapHeight);
    }
    /**
     * The second and third arguments are used as the draw position. While BattleHud is busy, each
     * paint also runs updateIdle.
     */
    public void paintAt(Graphics graphics, int tint, int x2) {
        if (BattleHud.getInstance().isBusy) {
            this.updateIdle();
        }
        if (this.sprite != null && this.spriteSequence != -1) {
            this.sprite.paintSequenceAt(graphics, this.spriteSequence, 0, tint, x2);
        }
        if (this.animation != null && this.stance != 0) {
            this.animation.paintSequence(graphics, tint, x2);
        }
    }
    /**
     * Returns when the Manhattan distance is 3 or less, so (0,0) to (2,1) does not move. A missing
     * path or one of 1 entry places the pet directly on the target; otherwise every path entry but
     * the last is queued through walkStep.
     */
    public void moveTo(byte targetX, byte targetY, byte speed) {
    if (Math.abs(cellX - targetX) + Math.abs(cellY - targetY) <= 3) {
            return;
        }
        mode = speed;
        PathFinder pathFinder = new PathFinder(cellX, cellY, targetX, targetY, (byte)4, (byte)1);
        byte[] steps = pathFinder.findPath();
        if (steps == null || steps.length <= 1) {
            setPosition(targetX, targetY);
            return;
        }
        for (int i = 0; i < steps.length - 1; ++i) {
            walkStep((byte)1, steps[i]);
        }
    }
    public void setPosition(byte cellX, byte cellY) {
        this.cellX = cellX;
        this.cellY = cellY;
        this.pixelX = computePixelX();
        this.pixelY = computePixelY();
    }
    static {
    	Static.regClass(41);
    	cinitclone();
    }

    public static void cinitclone() {
        initialized = false;
    }
    public static void clears() {
        initialized = false;
    }
}
