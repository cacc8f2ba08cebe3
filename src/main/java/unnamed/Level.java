/*
 * Animates a single number or text popup that rises and then falls, drawn through BattleScreen or
 * TextUtil. A constructor sets the starting velocities. Each update moves the position, applies
 * gravity and reports whether the popup should stay. draw paints it relative to a base point given
 * by the caller. The static speedScale and initialVelocity are read only at construction, so
 * cinitclone or clears affect only popups made afterwards.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class Level
{
    private byte kind;
    private byte colorIndex;
    private int iconId;
    private int offsetX;
    private int offsetY;
    /**
     * Displacement added to the offset; it starts at 0 and only update changes it.
     */
    private int posX;
    private int posY;
    /**
     * Set to posY at construction, which is 0, so update ends the motion once the popup drops back
     * below where it started.
     */
    private int limitY;
    private int velocityX;
    private int velocityY;
    private byte state;
    private String text;
    public byte variant;
    /**
     * No member of this class assigns it, so it stays 0 and is the lower bound of the random
     * horizontal speed.
     */
    private int baseLevel;
    private int defaultSpeed;
    public int sequence;
    private int gravity;
    private int specialGravity;
    public static int speedScale;
    public static int initialVelocity;
    
    /**
     * State 13, whether passed in or forced by variant 3, leaves velocityX at 0, and variant 3
     * also leaves colorIndex at 0, so only glyph 0 is drawn. Otherwise state 3 moves right and any
     * other state moves left. Variant 2 uses exactly speedScale; other variants use
     * NumberUtil.randomInRange. Kinds 2, 3, 11 and 21 pick number styles 2, 1, 3 and 4, and any
     * other kind draws no number.
     */
    public Level(final byte kind, final byte state, final byte variant, final int iconId, final int offsetX, final int offsetY) {
        this.defaultSpeed = 12;
        this.gravity = -5;
        this.specialGravity = -2;
        this.kind = kind;
        this.iconId = iconId;
        this.offsetX = offsetX;
        this.offsetY = offsetY;
        this.variant = variant;
        this.state = state;
        if (this.variant == 3) {
            this.state = 13;
        }
        final byte resolved = ((this.state == 13) ? 13 : resolveKind(state));
        if (resolved != 13) {
            if (variant == 2) {
                this.velocityX = ((resolved == 1) ? (-speedScale) : speedScale);
            }
            else {
                this.velocityX = ((resolved == 1) ? (-NumberUtil.randomInRange(this.baseLevel, speedScale + 1)) : NumberUtil.randomInRange(this.baseLevel, speedScale + 1));
            }
        }
        this.velocityY = initialVelocity;
        this.limitY = this.posY;
        if (this.variant != 3) {
            if (this.kind == 2) {
                this.colorIndex = 2;
            }
            else if (this.kind == 3) {
                this.colorIndex = 1;
            }
            else if (this.kind == 11) {
                this.colorIndex = 3;
            }
            else if (this.kind == 21) {
                this.colorIndex = 4;
            }
        }
    }
    
    /**
     * A text popup has no horizontal motion and always starts rising at defaultSpeed 12, whatever
     * initialVelocity is.
     */
    public Level(final byte kind, final byte state, final String text, final int offsetX, final int offsetY) {
        this.defaultSpeed = 12;
        this.gravity = -5;
        this.specialGravity = -2;
        this.kind = kind;
        this.state = state;
        this.offsetX = offsetX;
        this.offsetY = offsetY;
        this.velocityY = this.defaultSpeed;
        this.text = text;
    }
    
    /**
     * Returns 2 for state 3 and 1 for anything else; the constructor turns 1 into leftward motion.
     */
    private byte resolveKind(final byte state) {
        byte result = 1;
        if (state == 3) {
            result = 2;
        }
        return result;
    }
    
    /**
     * Returns false once the popup should be dropped. With initialVelocity 15 and gravity -5, posY
     * goes -15, -25, -30, -30, -25, -15, 0, 20. The first seven calls return true, and the eighth,
     * where 20 > 0, returns false.
     */
    public boolean update() {
        this.posX += this.velocityX;
        this.posY -= this.velocityY;
        // Kind 5 in state 13 uses the gentler -2. Starting from 12, the velocity reaches 0 on the
        // sixth call, which then returns false at posY -42.
        this.velocityY += ((this.kind == 5 && this.state == 13) ? this.specialGravity : this.gravity);
        if (this.kind == 5 && this.state == 13 && this.velocityY <= 0) {
            return false;
        }
        if (this.posY > this.limitY) {
            return false;
        }
        return true;
    }
    
    /**
     * Everything is drawn at base + offset + pos. Kind 5 draws the text outlined in two fixed
     * colours within maxWidth. Other kinds draw iconId as a number, with the style and sprite
     * picked by colorIndex, then glyph 1 for variant 2 or glyph 0 for variant 3.
     */
    public void draw(final Graphics graphics, final int baseX, final int baseY, final int maxWidth) {
        if (this.kind == 5) {
            TextUtil.drawOutlinedText(graphics, this.text, baseX + this.offsetX + this.posX, baseY + this.offsetY + this.posY, 16719432, 6029586, maxWidth);
        }
        else {
            switch (this.colorIndex) {
                case 1: {
                    BattleScreen.getInstance().drawNumberSpaced(graphics, this.iconId, baseX + this.offsetX + this.posX, baseY + this.offsetY + this.posY, (byte)1, GameState.getInstance().headSprite);
                    break;
                }
                case 2: {
                    BattleScreen.getInstance().drawNumberSpaced(graphics, this.iconId, baseX + this.offsetX + this.posX, baseY + this.offsetY + this.posY, (byte)2, GameState.getInstance().buttonSprite);
                    break;
                }
                case 3: {
                    BattleScreen.getInstance().drawNumberSpaced(graphics, this.iconId, baseX + this.offsetX + this.posX, baseY + this.offsetY + this.posY, (byte)3, GameState.getInstance().panelSprite);
                    break;
                }
                case 4: {
                    BattleScreen.getInstance().drawNumberSpaced(graphics, this.iconId, baseX + this.offsetX + this.posX, baseY + this.offsetY + this.posY, (byte)4, GameState.getInstance().hudSprite);
                    break;
                }
            }
            if (this.variant == 2) {
                BattleScreen.getInstance().drawGlyph(graphics, 1, baseX + this.offsetX + this.posX, baseY + this.offsetY + this.posY, GameState.getInstance().bodySprite);
            }
            else if (this.variant == 3) {
                BattleScreen.getInstance().drawGlyph(graphics, 0, baseX + this.offsetX + this.posX, baseY + this.offsetY + this.posY, GameState.getInstance().bodySprite);
            }
        }
    }
    
    /**
     * Default tuning values; the static initializer also runs this.
     */
    public static void cinitclone() {
        Level.speedScale = 8;
        Level.initialVelocity = 15;
    }
    
    /**
     * Zeroes both values. Popups made afterwards get no vertical launch and, for variant 2, no
     * horizontal speed.
     */
    public static void clears() {
        Level.speedScale = 0;
        Level.initialVelocity = 0;
    }
    
    static {
        Static.regClass(45);
        // Sets the defaults when the class loads.
        cinitclone();
    }
}
