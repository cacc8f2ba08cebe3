/*
 * A mutable data holder for an on-screen object, with public fields that other code reads and
 * writes directly; a helper sets the facing from the sign of the speed.
 */
package app.game;

public class Sprite2 {
    public int id;
    public String label;
    public int x;
    public int y;
    public short speed;
    public byte animFrame;
    public byte animTick;
    public byte state;
    public byte typeCode;
    public short width;
    public short height;
    public byte layer;
    public String name;
    public byte target;
    public short hp;
    public boolean visible;
    public short maxHp;
    public short[] frames;
    public short originX;
    public short originY;
    public String text;
    public byte group;
    public byte level;
    public byte rank;
    public short cooldown;
    public int timer;
    public byte mode;
    public String tag;
    public byte scale;
    public byte alpha;
    public byte direction;
    public long seed;
    public short offsetX;
    public short offsetY;
    public byte flags;
    public short extra;
    public byte count;
    public byte index;
    public boolean active;

    /**
     * Positive speed sets direction to -1; zero or negative speed sets it to 1; a null sprite is
     * ignored.
     */
    public static void updateDirection(Sprite2 sprite) {
        if (sprite != null) {
            if (sprite.speed > 0) {
                sprite.direction = -1;
            } else {
                sprite.direction = 1;
            }
        }
    }

    /**
     * Fields not set here keep the Java defaults of zero, null or false.
     */
    public Sprite2() {
        target = (byte) -1;
        scale = (byte) 1;
        direction = (byte) 1;
        seed = 0L;
        offsetX = 0;
        offsetY = 0;
        flags = 0;
        count = (byte) 0;
        active = false;
    }

    /**
     * Runs the default constructor first, so target, scale and direction get their defaults before
     * origin and flags are stored.
     */
    public Sprite2(short originX, short originY, byte flags) {
        this();
        this.originX = originX;
        this.originY = originY;
        this.flags = flags;
    }
}
