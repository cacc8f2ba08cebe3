/*
 * Animates one short-lived floating marker, either a score icon with an optional overlay frame or
 * a text string, that rises from its origin and falls back. A constructor fixes the start
 * velocity. update() advances the drift by one step and reports whether the effect is still alive.
 * draw() paints the marker at the base position plus its origin and accumulated drift. baseSpeed
 * and baseDrag are shared by every icon effect; they are set by cinitclone() and zeroed by
 * clears(), so their values at construction time decide how the effect launches.
 */
package game;

import javax.microedition.lcdui.Graphics;

public final class FloatingEffect {
    private int defaultFall = 12;
    private byte type;
    private byte mode;
    private byte iconId;
    public byte icon;
    private int iconIndex;
    private int offsetX;
    private int offsetY;
    private int driftX;
    private int driftY;
    public int delay;
    private int maxDrift;
    private int speedX;
    private int speedY;
    private int gravity = -5, textGravity = -2;
    private String text;
    private int level;
    public static int baseSpeed;
    public static int baseDrag;

    static { Static.regClass(45); cinitclone(); }

    public FloatingEffect(byte type, byte mode, byte icon, int num, int originX, int originY) {
        this.type = type;
        this.iconIndex = num;
        this.offsetX = originX;
        this.offsetY = originY;
        this.icon = icon;
        this.mode = mode;
        // Icon 3 forces mode 13, which skips horizontal speed so the effect moves only vertically.
        // It also leaves iconId at 0, so draw() paints only the overlay frame.
        if (this.icon == 3) {
            this.mode = 13;
        }
        // Mode 3 maps to kind 2, which moves right. Any other mode maps to kind 1, which gets a
        // negative speedX and moves left.
        byte iconKind = this.mode == 13 ? 13 : toIconType(mode);
        if (iconKind != 13) {
            // Icon 2 moves at exactly baseSpeed. Other icons take a magnitude from
            // ArrayUtil.randomInRange with the same sign rule.
            if (icon == 2) {
                this.speedX = (iconKind == 1) ? -baseSpeed : baseSpeed;
            } else {
                this.speedX = (iconKind == 1)
                        ? -ArrayUtil.randomInRange(this.level, baseSpeed + 1)
                        : ArrayUtil.randomInRange(this.level, baseSpeed + 1);
            }
        }
        this.speedY = baseDrag;
        // driftY is still 0 here, so update() ends the effect once it drops back below its
        // starting height.
        this.maxDrift = this.driftY;
        if (this.icon != 3) {
            if (this.type == 2) {
                this.iconId = 2;
            } else if (this.type == 3) {
                this.iconId = 1;
            } else if (this.type == 11) {
                this.iconId = 3;
            } else if (this.type == 21) {
                this.iconId = 4;
            }
        }
    }

    private byte toIconType(byte flag) {
        return flag == 3 ? (byte) 2 : (byte) 1;
    }

    public FloatingEffect(byte type, byte mode, String text, int offsetX, int offsetY) {
        this.type = type;
        this.mode = mode;
        this.offsetX = offsetX;
        this.offsetY = offsetY;
        // Text effects start at speedY 12 with no horizontal speed.
        this.speedY = defaultFall;
        this.text = text;
    }

    public boolean update() {
        this.driftX += this.speedX;
        this.driftY -= this.speedY;
        // With baseDrag 15 and gravity -5, driftY goes -15, -25, -30, -30, -25, -15, 0 and then
        // 20. The eighth call therefore returns false.
        this.speedY += (this.type == 5 && this.mode == 13) ? this.textGravity : this.gravity;
        // Gravity is added before this check. For type 5 in mode 13, speedY falls 10, 8, 6, 4, 2,
        // 0, so the sixth call returns false after the effect has risen 42 pixels.
        if (this.type == 5 && this.mode == 13 && this.speedY <= 0) {
            return false;
        }
        if (this.driftY > this.maxDrift) {
            return false;
        }
        return true;
    }

    public void draw(Graphics g, int baseX, int baseY, int anchor) {
        if (this.type == 5) {
            TextRenderer.drawText(g, this.text,
                    baseX + this.offsetX + this.driftX,
                    baseY + this.offsetY + this.driftY,
                    0xff1e48, 0x5c0112, anchor);
        } else {
            // iconId 0, from an unlisted type or from icon 3, draws no score image.
            switch (this.iconId) {
            case 1:
                SceneManager.getInstance().drawScore(g, this.iconIndex,
                        baseX + this.offsetX + this.driftX,
                        baseY + this.offsetY + this.driftY, (byte) 1,
                        GameState.getInstance().iconPrev);
                break;
            case 2:
                SceneManager.getInstance().drawScore(g, this.iconIndex,
                        baseX + this.offsetX + this.driftX,
                        baseY + this.offsetY + this.driftY, (byte) 2,
                        GameState.getInstance().iconBack);
                break;
            case 3:
                SceneManager.getInstance().drawScore(g, this.iconIndex,
                        baseX + this.offsetX + this.driftX,
                        baseY + this.offsetY + this.driftY, (byte) 3,
                        GameState.getInstance().iconNext);
                break;
            case 4:
                SceneManager.getInstance().drawScore(g, this.iconIndex,
                        baseX + this.offsetX + this.driftX,
                        baseY + this.offsetY + this.driftY, (byte) 4,
                        GameState.getInstance().iconHome);
                break;
            }
            // The overlay is drawn after the score so that it sits on top. Icon 2 uses frame 1 and
            // icon 3 uses frame 0.
            if (this.icon == 2) {
                SceneManager.getInstance().drawIconAt(g, 1,
                        baseX + this.offsetX + this.driftX,
                        baseY + this.offsetY + this.driftY,
                        GameState.getInstance().iconClose);
            } else if (this.icon == 3) {
                SceneManager.getInstance().drawIconAt(g, 0,
                        baseX + this.offsetX + this.driftX,
                        baseY + this.offsetY + this.driftY,
                        GameState.getInstance().iconClose);
            }
        }
    }

    /**
     * Runs from the static initializer and restores the launch values for icon effects created
     * afterwards.
     */
    public static void cinitclone() {
        baseSpeed = 8;
        baseDrag = 15;
    }

    /**
     * After this, new icon effects get speedY 0, so they end on their second update.
     */
    public static void clears() {
        baseSpeed = 0;
        baseDrag = 0;
    }
}
