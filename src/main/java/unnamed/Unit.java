/*
 * Stores one unit's state as public mutable fields with no checks, so any caller can set any
 * value. Most fields start at Java defaults, while flags and facing start at 1 and faction at -1.
 * The three-argument constructor sets only the tile position and map layer.
 */
package unnamed;

public class Unit {

    public int x;
    public int y;
    public String name;
    public byte type;
    public short speed;
    public short hp;
    public short mp;
    public byte rank;
    public byte vip;
    public byte team;
    public byte flags = 1;
    public byte faction = -1;
    public byte job;
    public byte status;
    public int level;
    public short skills[];
    public byte facing = 1;
    public long timestamp = 0L;
    public byte range;
    public short tileX;
    public short tileY;
    public byte state;
    public boolean isVisible;
    public String title;
    public String guild;
    public byte stance;
    public short attack;
    public short defense;
    public short hitBonus = 0;
    public short dodgeBonus = 0;
    public String nickname;
    public byte mapLayer = 0;
    public short mountId;
    public byte petLevel = 0;
    public byte direction;
    public short exp;
    public int gold;
    public byte counter;
    public boolean isMoving = false;

    /**
     * A positive speed sets facing to -1, and a zero or negative speed sets it to 1; a null unit
     * changes nothing. With speed 3, facing becomes -1.
     */
    public static void updateFacing(Unit unit) {
        if (unit != null) {
            if (unit.speed > 0)
                unit.facing = -1;
            else
                unit.facing = 1;
        }
    }

    public Unit() {
    }

    public Unit(short tileX, short tileY, byte mapLayer) {
        this.tileX = tileX;
        this.tileY = tileY;
        this.mapLayer = mapLayer;
    }
}
