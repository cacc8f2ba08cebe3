package unnamed;

import java.util.Enumeration;

/**
 * Applies appearance changes and effects to the units on the map. Channel 1 is clothes and
 * channel 2 weapons; each channel keeps a ResourcePool of the styles applied to units by id.
 */
public class SceneEvent {
    private static SceneEvent instance;
    private ResourcePool[] pools;

    static {
        Static.regClass(15);
        cinitclone();
    }

    public SceneEvent() {
        this.pools = new ResourcePool[3];
        clearCache();
    }

    public static SceneEvent getInstance() {
        if (instance == null) {
            instance = new SceneEvent();
        }
        return instance;
    }

    public void clearCache() {
        for (int i = 1; i < this.pools.length; i++) {
            this.pools[i] = new ResourcePool(this, new short[] { 0, 0 });
        }
    }

    /**
     * The clothes image and frame codes to use when a clothes type has no art of its own.
     */
    public short[] getEquipOffsets(short clothesType) {
        return new short[] { clothesType, clothesType };
    }

    public short[] getWeaponOffsets(short weaponType) {
        return new short[] { weaponType, weaponType };
    }

    public void moveCombatant(Combatant unit, short image, short frames) {
        this.pools[1].updateAmount(unit.id, (byte) 1, image);
        unit.applySprite(2, image, frames);
    }

    public void moveWeapon(Combatant unit, short image, short frames) {
        this.pools[2].updateAmount(unit.id, (byte) 2, image);
        unit.applySprite(4, image, frames);
    }

    /**
     * Shows a channel's changes on the local unit.
     */
    public void refreshUnit(byte channel) {
        BattleUnit.instance.setFrame(BattleUnit.instance.action, BattleUnit.instance.direction, (byte) 0);
    }

    /**
     * Shows a channel's changes on every unit; own also includes the local one.
     */
    public void refreshUnit(byte channel, boolean own) {
        if (GameState.getInstance().textTable == null) {
            return;
        }
        Enumeration e = GameState.getInstance().textTable.elements();
        while (e.hasMoreElements()) {
            Combatant unit = (Combatant) e.nextElement();
            if (own || unit.id != BattleUnit.instance.id) {
                unit.setFrame(unit.action, unit.direction, (byte) 0);
            }
        }
    }

    /**
     * Runs once per tick for a channel: the applied parts animate.
     */
    public void trigger(byte channel, int delta) {
        if (GameState.getInstance().textTable == null) {
            return;
        }
        Enumeration e = GameState.getInstance().textTable.elements();
        while (e.hasMoreElements()) {
            Sprite part = ((Combatant) e.nextElement()).parts[channel == 1 ? 2 : 4];
            if (part != null) {
                part.advanceFrame();
            }
        }
    }

    public void dispatch(Actor target, Actor source, Unit effect) {
        target.addEffect(effect);
    }

    public void dispatchSkill(Combatant caster, Actor target, Unit skill) {
        caster.prepareSkill(skill);
    }

    public static void cinitclone() {
        instance = null;
    }

    public static void clears() {
        instance = null;
    }
}
