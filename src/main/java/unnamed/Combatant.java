/*
 * Builds a map player from ten layered part sprites and plays the actions queued for it. readFrom
 * reads six appearance shorts and loads the clothes and weapon parts through applySprite. Every
 * frame change goes through setFrame, which puts all loaded parts on one shared frame index so the
 * layers stay in step. update runs the walk in progress, or else takes the next {action,
 * direction} pair from path through nextAction, or else hands the current actionState to a hook
 * that subclasses override. drawBase draws the labels over the unit, choosing guild name, hp bar,
 * name or shop labels from the layer code and shopOpen. money is static, so every instance shares
 * it.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * A player on the map: a character in the selection list, another player, or (as BattleUnit) the
 * local one. Its picture is made of layered part sprites indexed by part code: 2 clothes, 4
 * weapon, 5 buff, 7 and 9 the clothes and weapon effects, 8 the weapon type.
 */
public class Combatant extends Actor {
    static {
        Static.regClass(29);
        cinitclone();
    }

    public static void cinitclone() {
    }

    /**
     * Resets the coin count that every combatant shares; no per-instance field is touched.
     */
    public static void clears() {
        money = 0;
    }

    /**
     * Slots are indexed by part code. setFrame, tick and paintAt each skip null slots and walk
     * them from 0 up, so a higher part code is drawn over a lower one.
     */
    public Sprite[] parts;

    // Appearance, as read by readFrom
    public short clothesImage;
    public short clothesFrames;
    public short clothesType;
    public short weaponImage;
    public short weaponFrames;
    public short weaponType;
    public short clothesId;
    public int weaponId;
    public boolean hasBuffSprite;
    public boolean buffSpriteLoading;
    public Sprite effectSprite;
    public int cellIndex;

    // Character
    public String displayName;
    public String titlePrefix = "";
    public String guildName;
    public String ownerName;
    public String partyName;
    public String teamName;
    public String masterName;
    public String spouseName;
    public String nationName;
    public String className;
    public String rankTitle;
    public String signature;
    public String shopName;
    public String shopNotice;
    public byte gender;
    public byte job;
    public byte race;
    public byte role;
    public byte side;
    public byte camp;
    public int teamId;
    public byte teamSlot;
    public byte teamRank;
    public int guildId;
    public byte guildRank;
    public short guildLevel;
    public short[] guildMemberLimits;
    public int[] guildUpgradeCosts;
    public byte vipLevel;
    public short pkValue;
    public short playerLevel;
    public int unitId;
    public int tradeId;
    public int targetId;
    public int targetIndex;

    // Stats
    public int exp;
    public int maxExp = -1;
    public int storedExp;
    public int maxStoredExp;
    public int experience;
    public int maxExperience;
    public short strength;
    public short stamina;
    public short agility;
    public short intellect;
    public short spirit;
    public short luck;
    public short freePoints;
    public int attackMin;
    public int attackMax;
    public int magicMin;
    public int magicMax;
    public int defense;
    public int maxDefense;
    public int magicDefense;
    public int hitRate;
    public int dodgeRate;
    public int critRate;
    public int critDamage;
    public int blockRate;
    public int counterRate;
    public int fireResist;
    public int iceResist;
    public int thunderResist;
    public int poisonResist;
    public int holyResist;
    public int darkResist;
    public int rating, attackSpeed, magicAttack, magicCrit, magicAccuracy, natureResist, deathCount, killCount, duelWins, duelCount;
    public String guildRole, disciple;
    public int energy;
    public boolean hasMana = true;
    public int gold;
    /**
     * Static: one value for the whole game, not per player, and zeroed by clears.
     */
    public static int money;
    public int firstCurrency;
    public int secondCurrency;
    public int thirdCurrency;
    public int fourthCurrency;
    public int fifthCurrency;
    public int sixthCurrency;

    // State
    public byte action;
    public boolean dead;
    public boolean moved;
    public boolean changed;
    public boolean inCombat;
    public boolean shown = true;
    public boolean shopOpen;
    public boolean stallOpen;
    public boolean busy;
    public boolean frozen;
    public boolean charged;
    public boolean autoFight;
    public boolean autoCancel;
    public boolean inputLocked;
    public boolean keyHoldArmed;
    public boolean hasPending;
    public byte battleMode;
    public byte subState;
    public byte hudState;
    public byte markState;
    public byte markStyle;
    public byte markOffset;
    public byte renderLayer;
    public byte tabMode;
    public byte holdState;
    public int heldKey;
    public long holdTime;
    public int stage;
    public int slot;
    public int group;
    public int drawX;
    public short drawY;
    public byte layout;
    public Object selectedUnit;
    public Pet pet;
    public byte targetX;
    public byte targetY;
    public byte[] pendingPath;
    public int routeIndex;
    public byte selectedSlot;

    // Skills, buffs and cooldowns
    public Unit currentSkill;
    public int skillId;
    public int skillIndex;
    public int skillTargetId;
    public int skillTargetType;
    public String[][] skillTable;
    public String[][] altSkillTable;
    public int[][] skillCounts;
    public int[][] altSkillCounts;
    /**
     * Value pairs by stat key, set from GameScreen2's state and count tables.
     */
    public Hashtable statTable;
    public int skillCooldown;
    public int itemCooldown;
    public int cooldown;
    public int cooldownTimer;
    public int durationLeft;
    public int durationMax;
    public Hashtable sideItems;
    public short sideMark;
    public int[] buffIds;
    public short[] buffLevels;
    public int[][] buffs;
    public byte[] buffSlots;
    public int[][] debuffs;
    public byte[] debuffSlots;
    public int castFrame;
    public int castAnimType;
    public int sendLeadMs;
    public int lastTick;
    public boolean waitingAnim;
    public int effectHandle;
    public short effectId;
    public boolean channeling;
    public int effectState;
    public Sprite appearEffect;
    public Sprite teleportEffect;

    // Walking, as the local player does it
    public int frame;
    public int remainingPixels;
    public int customStepFrames;
    /**
     * The attack pose in update ends when ++frame exceeds this. With 4, frame counts 1 to 5 after
     * nextAction sets it to 0, so the pose lasts five updates. isSkillFinished also compares
     * castFrame against it.
     */
    public int stepFrames = 4;

    public Combatant() {
        this.entityType = 2;
        // A player covers one tile: the one column BattleUnit.moveAlongPath tries for a fight target.
        this.sizeClass = 1;
        // Ten slots cover part codes 0 to 9; applySprite with a code of 10 or more would throw.
        this.parts = new Sprite[10];
        this.actionQueue = new Vector(1, 1);
        // Here path holds the queued {action, direction} byte pairs that nextAction consumes, not
        // tile steps.
        this.path = new Vector(1, 1);
        this.visible = true;
        this.active = true;
    }

    /**
     * Reads the appearance: clothes type, image and frames, then weapon type, image and frames,
     * and loads the two part sprites.
     */
    public void readFrom(DataInputStream in) throws IOException {
        // The read order must match the stream: clothes type, image and frames, then the same
        // three for the weapon.
        this.clothesType = in.readShort();
        this.clothesImage = in.readShort();
        this.clothesFrames = in.readShort();
        this.weaponType = in.readShort();
        this.weaponImage = in.readShort();
        this.weaponFrames = in.readShort();
        // The sprites are loaded only after all six reads, so an IOException part way leaves the
        // parts as they were, though some fields may already hold new values.
        applySprite(2, this.clothesImage, this.clothesFrames);
        applySprite(4, this.weaponImage, this.weaponFrames);
    }

    /**
     * Loads the sprite of a part from its image and frame-set codes. Part -1 drops every part; a
     * code of -1 drops that part. Returns the sprite, or null when none is set.
     */
    public Sprite applySprite(int part, short image, short frames) {
        if (part < 0) {
            for (int i = 0; i < this.parts.length; i++) {
                this.parts[i] = null;
            }
            return null;
        }
        // Either code at -1 empties the slot, so a stream can take off a part by sending -1 for
        // its image or frames.
        if (image == -1 || frames == -1) {
            this.parts[part] = null;
            return null;
        }
        // Parts 4, 8 and 9 come from /weapon/ with resource type 6 and all others from /equip/
        // with type 5. For example, part 2 with image 120 and frames 7 builds "/equip/120",
        // "/equip/7" and "/equip/120.png".
        String folder = (part == 4 || part == 8 || part == 9) ? "/weapon/" : "/equip/";
        int type = (part == 4 || part == 8 || part == 9) ? 6 : 5;
        this.parts[part] = new Sprite(folder + image, folder + frames, folder + image + ".png", "", type);
        // A new part starts on the frame of the current action and direction, so it matches the
        // parts already shown.
        this.parts[part].setFrame(computeSpriteIndex(this.action, directionRow(this.direction)));
        this.dirty = true;
        return this.parts[part];
    }

    /**
     * Sets both action and Actor.state to the new state, then gives every part the same frame
     * index (from state and direction row) and the same sub-frame.
     */
    public void setFrame(byte state, byte direction, byte step) {
        this.action = state;
        this.direction = direction;
        this.state = state;
        int index = computeSpriteIndex(state, directionRow(direction));
        for (int i = 0; i < this.parts.length; i++) {
            if (this.parts[i] != null) {
                this.parts[i].setFrame(index);
                this.parts[i].setSubFrame(step);
            }
        }
        this.dirty = true;
    }

    /**
     * Changes only the sub-frame, leaving each part on its current frame index.
     */
    public void setCellIndex(int index) {
        this.cellIndex = index;
        for (int i = 0; i < this.parts.length; i++) {
            if (this.parts[i] != null) {
                this.parts[i].setSubFrame(index);
            }
        }
    }

    /**
     * Re-applies the current action and direction and rewinds the sub-frame to 0.
     */
    public void refreshFrame() {
        setFrame(this.action, this.direction, (byte) 0);
    }

    public void setAnimation(byte state) {
        setFrame(state, this.direction, (byte) 0);
    }

    public void setAnimation(byte state, byte direction, byte step) {
        setFrame(state, direction, step);
    }

    public void setState(byte state) {
        this.action = state;
        setFrame(state, this.direction, (byte) 0);
    }

    public boolean hasState(byte state) {
        return this.action == state;
    }

    /**
     * The frame is re-applied with step 0, so toggling active also restarts the sub-frame.
     */
    public void setActive(boolean active) {
        this.active = active;
        setFrame(this.action, this.direction, (byte) 0);
    }

    /**
     * The table is created on first use; keys are boxed as Integer, and setting a key again
     * replaces its pair.
     */
    public void setStat(short key, short first, short second) {
        if (this.statTable == null) {
            this.statTable = new Hashtable();
        }
        this.statTable.put(new Integer(key), new short[] { first, second });
    }

    /**
     * A copy standing on no map, used to show this combatant in a panel.
     */
    public Combatant asActor() {
        // The copy's sprites are built anew from the same names, so their frame state is not
        // shared with this unit's. Position, stats and queued actions are not copied; the copy
        // gets the empty queues of the constructor.
        Combatant copy = new Combatant();
        copy.id = this.id;
        copy.name = this.name;
        copy.level = this.level;
        copy.gender = this.gender;
        copy.job = this.job;
        copy.race = this.race;
        copy.direction = this.direction;
        for (int i = 0; i < this.parts.length; i++) {
            if (this.parts[i] != null) {
                copy.parts[i] = new Sprite(this.parts[i].name, this.parts[i].frameSetName, this.parts[i].imageName, this.parts[i].remark, this.parts[i].resourceId);
            }
        }
        return copy;
    }

    /**
     * With shopOpen set, drawBase draws the shop labels in place of the guild name, hp bar and
     * name.
     */
    public void setLabelText(String text) {
        this.shopTitle = text;
        this.shopOpen = true;
    }

    public void clearState() {
        this.shopTitle = null;
        this.shopOpen = false;
    }

    /**
     * Clears the skill and cast state but keeps the action queue and actionState, so the next
     * update carries on with them.
     */
    public void reset() {
        this.currentSkill = null;
        this.castFrame = 0;
        this.waitingAnim = false;
        this.channeling = false;
        this.moving = false;
    }

    /**
     * One frame: the timers, then a walk step runs on (it takes the next action itself when it
     * ends, and moves its own pixels); otherwise the next queued action starts, or the cast in
     * progress runs, or the wait.
     */
    public void update(int delta) {
        // The tick hook runs first on every frame. The walk check comes before the queue, so a
        // walk step is never cut short by a newly queued action.
        tick(delta);
        if (this.actionState == 1) {
            updateWalk();
            return;
        }
        // Queued actions take priority over a cast, effect or attack pose in progress; those hooks
        // run only when the queue is empty.
        if (hasQueuedActions()) {
            nextAction(this.direction);
            if (this.actionState == 1 && this instanceof BattleUnit) {
                // BattleUnit's walk moves its own pixels: Actor.update would end the step at once.
                return;
            }
        } else if (this.actionState == 4) {
            updateCast();
        } else if (this.actionState == 3) {
            updateEffect();
        } else if (this.actionState == 2) {
            // The attack pose plays for a step's frames, then the unit stands.
            if (++this.frame > this.stepFrames) {
                toIdle(this.direction);
            }
        } else {
            updateWait();
        }
        // Reached on every branch except the two walk returns.
        super.update(delta);
    }

    /**
     * Per-frame hook that does nothing here; it differs from the no-argument tick, which advances
     * the sprites.
     */
    protected void tick(int elapsed) {
    }

    protected void startWalk(byte direction) {
        walk(direction);
    }

    /**
     * By default a walk ends at once by taking the next action, so a plain Combatant's walk step
     * lasts one update.
     */
    protected void updateWalk() {
        nextAction(this.direction);
    }

    protected void startCast(byte direction) {
        this.direction = direction;
        setAnimation((byte) 4);
    }

    protected void updateCast() {
    }

    protected void updateEffect() {
    }

    protected void updateWait() {
    }

    /**
     * Moves every loaded part and both effect sprites on by one frame; update does not call it.
     */
    public void tick() {
        for (int i = 0; i < this.parts.length; i++) {
            if (this.parts[i] != null) {
                this.parts[i].advanceFrame();
            }
        }
        if (this.appearEffect != null) {
            this.appearEffect.advanceFrame();
        }
        if (this.teleportEffect != null) {
            this.teleportEffect.advanceFrame();
        }
    }

    public void paintAt(Graphics g, int x, int y) {
        // Nothing is drawn unless showSprite and blinkState are both set, so clearing either hides
        // all parts at once.
        if (!this.showSprite || !this.blinkState) {
            return;
        }
        for (int i = 0; i < this.parts.length; i++) {
            if (this.parts[i] != null) {
                this.parts[i].drawFrame(g, x, y);
            }
        }
    }

    public void draw(Graphics g, int x, int y) {
        paintAt(g, x, y);
    }

    /**
     * The shadow is the same parts drawn again at the given point.
     */
    public void drawShadow(Graphics g, int x, int y) {
        paintAt(g, x, y);
    }

    public void drawEmote(Graphics g, int x, int y) {
        if (this.effectSprite != null) {
            this.effectSprite.drawFrame(g, x, y);
        }
    }

    public void drawBubble(Graphics g, int x, int y) {
        // The bubble shows only while popupTicks is above zero and wrapped text exists.
        if (this.wrappedText != null && this.popupTicks > 0) {
            TextUtil.drawColoredLines(g, this.wrappedText, x, y, 0);
        }
    }

    // ── Queued actions: {action, direction} pairs in path ──

    public boolean hasQueuedActions() {
        return this.path != null && !this.path.isEmpty();
    }

    /**
     * Starts the next queued action: 0 stand, 1 walk, anything else plays that state.
     */
    public void nextAction(byte direction) {
        // An empty queue stands the unit facing the given direction.
        if (!hasQueuedActions()) {
            toIdle(direction);
            return;
        }
        // The head pair is removed before it is acted on, so the called method already sees the
        // rest of the queue. actionState takes the action code first; toIdle then resets it to 0,
        // while a cast keeps 4 so the next update runs updateCast.
        byte[] step = (byte[]) this.path.elementAt(0);
        this.path.removeElementAt(0);
        this.actionState = step[0];
        if (step[0] == 0) {
            toIdle(step[1]);
        } else if (step[0] == 1) {
            startWalk(step[1]);
        } else if (step[0] == 4) {
            startCast(step[1]);
        } else {
            // For any other code, e.g. {2, 3}, the unit faces direction 3, frame restarts at 0 and
            // state 2 plays until update's frame count runs out.
            this.direction = step[1];
            this.frame = 0;
            setAnimation(step[0]);
        }
    }

    /**
     * Scans the whole queue, not just its head.
     */
    public boolean hasAction(byte action) {
        if (this.path != null) {
            for (int i = 0; i < this.path.size(); i++) {
                if (((byte[]) this.path.elementAt(i))[0] == action) {
                    return true;
                }
            }
        }
        return false;
    }

    public void clearActions(byte action) {
        if (this.path != null) {
            // Goes from the end so a removal does not shift an unchecked element into the current
            // index.
            for (int i = this.path.size() - 1; i >= 0; i--) {
                if (((byte[]) this.path.elementAt(i))[0] == action) {
                    this.path.removeElementAt(i);
                }
            }
        }
    }

    /**
     * Clears moving and shows frame 0 of state 0 with sub-frame 0.
     */
    protected void toIdle(byte direction) {
        this.direction = direction;
        this.actionState = 0;
        this.moving = false;
        setFrame((byte) 0, direction, (byte) 0);
    }

    /**
     * Queued action 5 (Actor.runAction): the unit dies, in the state the fight checks read, and
     * runs the hook a unit runs on it (BattleUnit's opens the death prompt).
     */
    protected void exit(byte direction) {
        this.direction = direction;
        this.actionState = 5;
        // revive clears dead and lifeState and shows state 5; dead is set only afterwards, because
        // revive would clear it.
        revive((byte) 5);
        this.dead = true;
    }

    protected void revive(byte state) {
        this.dead = false;
        this.lifeState = 0;
        setFrame(state, this.direction, (byte) 0);
    }

    /**
     * Moves the tile by dx, dy; the pixels follow over stepFrames frames.
     */
    public void shiftTile(int dx, int dy) {
        // Only the tile changes here; Actor.move decides how the pixels follow.
        move(dx, dy);
    }

    /**
     * Starts action 3 with an effect that plays once: 1 the teleport (updateEffect sends the
     * teleport when it ends), 3 the appear.
     */
    public void beginEffect(byte action, byte effect) {
        this.actionState = action;
        this.effectState = effect;
        this.frame = 0;
        // Any effect code other than 1 loads the appear sprite and stores it in appearEffect.
        String key = effect == 1 ? "teleport" : "appear";
        Sprite sprite = ResourceLoader.loadSprite(3, ResourceLoader.buildResourceName(key, "effect"), key, key, "ingame");
        // A loop count of 0 and frame 0 make the sprite start at its beginning for the play-once
        // effect.
        sprite.setLoopCount(0);
        sprite.setFrame(0);
        if (effect == 1) {
            this.teleportEffect = sprite;
        } else {
            this.appearEffect = sprite;
        }
    }

    /**
     * Sets the effect state and rewinds frame without loading a sprite, unlike beginEffect.
     */
    protected void showEffect(byte effect) {
        this.effectState = effect;
        this.frame = 0;
    }

    public void endAppear() {
        this.appearEffect = null;
    }

    /**
     * Drops the teleport sprite, so tick no longer advances it.
     */
    public void beginTeleport() {
        this.teleportEffect = null;
    }

    // ── Skills ──

    public void prepareSkill(Unit skill) {
        this.currentSkill = skill;
        this.castFrame = 0;
    }

    public void playSkill(Unit skill, int layer) {
        this.currentSkill = skill;
        setLayerVisible(layer, true);
    }

    public void lockAction(boolean locked) {
        this.channeling = locked;
    }

    public boolean isSkillFinished(Unit skill) {
        // The skill argument is not used; the result depends only on castFrame, which prepareSkill
        // resets to 0.
        return this.castFrame >= this.stepFrames;
    }

    /**
     * Also true when no part is loaded.
     */
    public boolean animDone() {
        for (int i = 0; i < this.parts.length; i++) {
            if (this.parts[i] != null && !this.parts[i].isEnded()) {
                return false;
            }
        }
        return true;
    }

    /**
     * Shows or hides a part layer.
     */
    public void setLayerVisible(int layer, boolean visible) {
        // Showing does nothing: a hidden part is dropped and must be loaded again through
        // applySprite. A layer past the array is ignored.
        if (!visible && layer < this.parts.length) {
            this.parts[layer] = null;
        }
    }

    /**
     * The effect sprite index of an effect code: the code itself, bounded to a byte.
     */
    public byte effectIndex(short code) {
        // The cast keeps the low eight bits, so 300 becomes 44.
        return (byte) code;
    }

    /**
     * Starts an effect on a part layer and returns its handle: the effect index.
     */
    public int createEffect(int layer, byte index, int loops) {
        // Layer and loops are not used; the handle is the index itself.
        return index;
    }

    /**
     * Weapon category of a weapon id, as Actor.toWeaponType gives it.
     */
    public int weaponCategory(int weaponId) {
        // The id is narrowed to a short before lookup, so ids beyond the short range wrap.
        return Actor.toWeaponType((short) weaponId);
    }

    public void resetEffects(boolean all) {
        this.effectState = 0;
        if (all) {
            this.appearEffect = null;
            this.teleportEffect = null;
        }
    }

    public void clearAttackState() {
        this.currentSkill = null;
        this.castFrame = 0;
        this.waitingAnim = false;
        this.channeling = false;
        // -1 marks that no effect handle is held.
        this.effectHandle = -1;
    }

    // ── Labels and shop ──

    public void setRenderLayer(byte layer) {
        this.renderLayer = layer;
    }

    /**
     * A title bar is drawn over a player with a shop title.
     */
    public boolean hasTitleBar() {
        // A null or empty title gives no bar, which keeps drawBase's labels at the lower offset.
        return this.shopTitle != null && !this.shopTitle.equals("");
    }

    public void changeShop(String title) {
        this.shopTitle = title;
        this.shopOpen = true;
    }

    public void drawBase(final Graphics graphics, final byte layer) {
        // Records the layer first, so renderLayer always holds the last mode drawn.
        if (this.renderLayer != layer) {
            this.setRenderLayer(layer);
        }
        // Labels start 8 px above the anchor, or 33 px with a title bar. The guild name goes a
        // further fontHeight higher, above the name or hp bar.
        int offset = 8;
        if (this.hasTitleBar()) {
            offset += 25;
        }
        if (!this.shopOpen) {
            if (this.guildName != null && !this.guildName.equals("")) {
                // Screen position is map pixel plus draw offset minus the screen scroll.
                TextUtil.drawOutlinedText(graphics, "<" + this.guildName + ">", this.pixelX + this.drawOffsetX - GameState.getInstance().screenX, this.pixelY + this.drawOffsetY - GameState.getInstance().screenY - offset - GameConfig.fontHeight, LayoutConstants.colorPalette9[0], LayoutConstants.colorPalette9[1], 33);
            }
            // Layer 4 draws the hp bar in place of the name. noNameLayer (5 by default) draws
            // neither, and every other layer draws titlePrefix followed by the name.
            if (layer == 4) {
                BattleScreen.getInstance().drawProgressBar(graphics, this.pixelX + this.drawOffsetX - GameState.getInstance().screenX, this.pixelY + this.drawOffsetY - GameState.getInstance().screenY - offset, this.hp, this.maxHp, 516456, 429586);
            }
            else if (layer != ClientConfig.noNameLayer) {
                TextUtil.drawOutlinedText(graphics, new StringBuffer().append(this.titlePrefix).append(this.name).toString(), this.pixelX + this.drawOffsetX - GameState.getInstance().screenX, this.pixelY + this.drawOffsetY - GameState.getInstance().screenY - offset, 15326509, 7290894, 33);
            }
        }
        else {
            // With a shop open, even layers show the shop title and odd layers the name in white;
            // the guild name and hp bar are not drawn.
            if (layer % 2 == 0) {
                this.drawShopLabel(graphics, this.shopTitle, 15326509);
                return;
            }
            this.drawShopLabel(graphics, this.name, 16777215);
        }
    }

    /**
     * Uses a fixed 8 px offset without the title bar's extra height, and draws nothing for null
     * text.
     */
    public void drawShopLabel(Graphics g, String text, int color) {
        if (text != null) {
            TextUtil.drawOutlinedText(g, text, this.pixelX + this.drawOffsetX - GameState.getInstance().screenX, this.pixelY + this.drawOffsetY - GameState.getInstance().screenY - 8, color, 0, 33);
        }
    }
}
