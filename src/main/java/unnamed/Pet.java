/*
 * An Actor on a tile grid that keeps turn and tick counters and draws its sprite frame and
 * animation relative to the screen. init and placeAt set tile and pixel positions, and init also
 * starts an empty path. setState and setSpeed change the action and refresh frames. moveTo only
 * queues pathfinder steps when the target is far enough away. The static enabled flag is false
 * after both cinitclone and clears.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public class Pet extends Actor {

    public static boolean enabled;
    public byte state;
    /** The partner page's element, text and four stats. */
    public byte element;
    public String description;
    public short strength;
    public short agility;
    public short intellect;
    public short stamina;
    private int energy = 0;
    public short kind;
    int turnTimer = 0;
    int targetId = -1;
    int level = 0;
    int frame = 0;

    static {
        Static.regClass(41);
        cinitclone();
    }

    /**
     * 初始化
     * 
     * @param x
     * @param y
     */
    public void init(byte x, byte y) {
        // 设置出生点
        tileX = x;
        tileY = y;

        // Pixel coordinates are recomputed after the tile is assigned, the same order placeAt
        // uses.
        pixelX = getPixelX();
        pixelY = getPixelY();

        speed = 4;

        actionState = 2;

        // 清空路径
        path = new Vector(1, 1);

        ready = true;
    }

    /**
     * 设置宠物状态
     * 
     * @param state
     */
    public void setState(byte state) {
        this.state = state;
        actionState = 2;
        turnCount = 0;
        tickCount = 0;
        pendingMove = false;
        setAction((byte) 3);

        refreshFrame();// 刷新所有帧
    }

    /**
     * 回合+1
     */
    public void advanceTurn() {
        turnCount++;
    }

    /**
     * 设置宠物速度(移动or待机)
     * 
     * @param action
     */
    public void setSpeed(byte action) {
        setAction((byte) 2);
        actionState = action;
        refreshFrame();// 刷新所有帧
    }

    /**
     * 刷帧
     */
    public void updateTick() {

        tickCount++;

        // While moving, the tick counter is reset on each call and the animation restarts with the
        // current actionState.
        if (isMoving()) {
            tickCount = 0;
            // 刷新所有帧
            startAnimation(actionState);
        }

    }

    /**
     * 释放宠物
     */
    public void dispose() {
        clearPath();
        // The animation advances one frame only when an animation and a sequence exist and
        // actionId is not 5.
        if (animation != null && sequenceId != -1) {
            if (actionId != 5) {
                animation.advanceFrame();
            }
        }
    }

    /**
     * 菜单指令索引
     */
    public int calcCommandIndex(int commandId, int sub) {
        // Command 2 returns -1 unless kind is 2. For any other accepted command, kind 0 maps to
        // index 0, and other kinds compute commandId*4+sub, e.g. command 1 with sub 3 gives 7.
        if ((kind != 2) && commandId == 2) {
            DebugLog.getInstance().log("Error!  非战斗宠物不能战斗!");
            return -1;
        }

        if (kind == 0) {
            return 0;
        }

        return commandId * 4 + sub;
    }

    /**
     * 绘制
     * 
     * @param g
     */
    public void draw(Graphics g) {
        drawAt(g, pixelX - GameState.getInstance().screenX, pixelY
                - GameState.getInstance().screenY);
    }

    public void drawAt(Graphics g, int x, int y) {
        if (BattleScreen.getInstance().active) {
            updateTick();
        }

        if (sprite != null && frameIndex != -1) {
            sprite.drawSequence(g, frameIndex, 0, x, y);
        }

        if (animation != null) {
            if (kind != 0) {
                animation.drawFrame(g, x, y);
            }
        }
    }

    public void moveTo(byte dx, byte dy, byte moveMode) {
        // The sum of tile differences must exceed 3: moving from (5,5) to (7,7) gives 4 and
        // searches a path, while (6,7) gives 3 and does nothing.
        if (Math.abs(tileX - dx) + Math.abs(tileY - dy) > 3) {

            this.moveMode = moveMode;

            PathFinder pathFinder = new PathFinder(tileX, tileY, dx, dy,
                    (byte) 4, (byte) 1);

            byte[] tmpPath = pathFinder.findPath();
            if (tmpPath != null && tmpPath.length > 1) {
                // The path's final entry is not queued as a step. A null path or one with at most
                // one entry places the pet directly instead.
                for (int i = 0; i < tmpPath.length - 1; i++) {
                    addStep((byte) 1, tmpPath[i]);
                }
            } else {
                placeAt(dx, dy);
            }

        }
    }

    /**
     * 直接放置到指定图块
     * 
     * @param dx
     * @param dy
     */
    public void placeAt(byte dx, byte dy) {

        tileX = dx;
        tileY = dy;

        pixelX = getPixelX();
        pixelY = getPixelY();

    }

    public static void cinitclone() {
        enabled = false;
    }

    public static void clears() {
        enabled = false;
    }
}
