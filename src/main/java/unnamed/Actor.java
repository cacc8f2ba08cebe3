package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * Base of everything placed on the map: Npc, Npc2, Monster, Pet, BagIcon, Decoration, Mark and
 * Combatant. It holds the tile and pixel position, the footprint, the sprite, the state and the
 * walking steps. entityType is the target type code: 1 Npc, 2 Combatant, 3 Monster, 4 BagIcon, 5
 * Mark. States: 0 standing, 1 walking, 3 running a queued action, 5 dying.
 */
public class Actor {
    /**
     * Names of the classes by code, 1-based.
     */
    public static String[] classNames;

    public int id;
    public String name;
    public String label;
    public short level;
    public byte entityType;
    public byte kind;
    public byte layer;

    // Position: the tile, and the pixel point (bottom centre) drawn at.
    public byte tileX;
    public byte tileY;
    public int pixelX;
    public int pixelY;
    public int drawOffsetX;
    public short drawOffsetY;

    // Footprint: the size code, the tiles it covers and its size in pixels.
    public byte sizeClass;
    public byte cellsW;
    public byte cellsH;
    public short width;
    public short height;

    public int hp;
    public int maxHp;
    public int mp;
    public int maxMp;
    public int displayHp;
    public int displayMaxHp;
    public boolean isHero;
    public String shopTitle;
    public int lockTarget;
    public int faction;
    public boolean attackable;

    public byte direction;
    public byte facing;
    public int state;
    public int actionState;
    public int actionId;
    public boolean visible;
    public boolean active;
    public boolean enabled;
    public boolean drawable;
    public boolean showSprite = true;
    public boolean selected;
    public boolean selectable;
    public boolean isHighlighted;
    public boolean dirty;
    public boolean ready;
    public boolean solid;
    public boolean pickable;
    public byte displayMode;
    public int statusFlags;
    public byte lifeState;

    // The sprite and where its art comes from.
    public Sprite sprite;
    public Sprite animation;
    public Sprite deadSprite;
    public Sprite headEffect;
    public Sprite bodyEffect;
    public Sprite footEffect;
    public int resourceType;
    public String typeName;
    public String spriteName;
    public short imageId;
    public short frameId;
    public short kindId;
    public short variant;
    public short index;
    public int group;
    public int animType;
    public int defaultId;
    public int fallbackId;
    public boolean useFallback;
    public int spriteIndex;
    public int frameIndex;
    public int frameCount;
    public int sequenceId;
    public int command;
    public byte sliceId;
    public Sprite spawnTime;
    public int actorKind;
    public int actorType;
    public byte stateCode;
    public int priority;
    public int timer;
    public Vector events;
    public Vector effects;

    // Walking: steps queued as {action, direction} pairs, the step in progress and its speed.
    public Vector actionQueue;
    public Vector path;
    public int moveSpeed;
    public int nextMoveSpeed;
    public int speed;
    public int animStep;
    public boolean moving;
    public boolean pendingMove;
    public byte moveMode;
    public int idleTicks;
    public int phaseTicks;
    public byte phaseEnd;
    public boolean blinkState = true;
    public int tickCount;
    public int turnCount;
    public int walkSpeed;
    public int runSpeed;

    // Labels and speech bubbles.
    public byte labelMode = -1;
    public String labelText;
    public String baseLabel;
    public String[] wrappedText;
    public int popupTicks;
    public byte statValue;
    public String rawText;
    public Sprite currentMap;

    // Path and range caches that a dying or reset actor drops.
    public byte[] cachedPath;
    public int[][] cellGrid;
    public String[][] textGrid;
    public int[][] pathGrid;
    public String[][] nameGrid;
    public byte startX;
    public byte anchorX;
    public byte startY;
    public byte anchorY;
    public byte[] cachedFrames;
    public byte[] cachedData;
    public byte[] cachedNodes;
    public int lastCellX;
    public int lastCellY;

    // Buffs: {id, level, ticks, icon} rows and their effect sprites.
    public Vector buffList;

    // As a target: the selection ring code and flag, the portrait, the category (5 draws the
    // portrait from the icon sheet), whether it is friendly, and its two member lists with the
    // bars they are drawn from.
    public byte indicatorType;
    public boolean indicatorFlag;
    public Sprite portrait;
    public byte category;
    public boolean isAlly;
    public int x;
    public Sprite slotA;
    public Sprite slotB;
    public Actor attackTarget;
    public Actor moveTarget;
    public byte[] primarySlots;
    public byte[] secondarySlots;

    static {
        Static.regClass(4);
        cinitclone();
    }

    public Actor() {
    }

    public static void cinitclone() {
        classNames = new String[] { "", "Chiến binh", "Trinh sát", "Pháp sư", "Mục sư" };
    }

    public static void clears() {
        classNames = null;
    }

    /**
     * The name of a class code, or null for an unknown code.
     */
    public static String getLabel(byte code) {
        if (code < 0 || code >= classNames.length) {
            return null;
        }
        return classNames[code];
    }

    /**
     * Title shown when the player takes a role.
     */
    public static String roleName(byte role) {
        String label = getLabel(role);
        return label == null ? "" : label;
    }

    /**
     * Size code to the tiles covered on a side: 0 and 1 cover one tile, 2 three, and so on.
     */
    public static byte sizeToTiles(byte sizeClass) {
        return (byte) (sizeClass <= 1 ? 1 : sizeClass * 2 - 1);
    }

    /**
     * A class may wear armour of its own class code.
     */
    public static boolean canWearArmor(byte profession, byte grade) {
        return grade == profession;
    }

    /**
     * A weapon's equip slot is 10 plus the class code that may wield it.
     */
    public static boolean canWieldWeapon(byte profession, byte equipSlot) {
        return equipSlot - 10 == profession;
    }

    public static byte spanOf(byte sizeClass) {
        return sizeToTiles(sizeClass);
    }

    /**
     * The weapon group of a weapon item code: the hundreds digit, as in GameConfig.weaponNames.
     */
    public static short toWeaponType(short code) {
        return (short) (code / 100 % 10);
    }

    public byte decodeSize(byte code) {
        return sizeToTiles(code);
    }

    public byte frameForRow(byte rows) {
        return (byte) (rows > 1 ? 1 : 0);
    }

    public byte toDirection(int rows) {
        return (byte) (rows > 1 ? 2 : 1);
    }

    public String resolvePath(String key) {
        return ResourceLoader.buildResourceName(key, key);
    }

    public String frameDirectory(short code) {
        return ResourceLoader.buildResourceName(code + "", this.variant + "");
    }

    /**
     * Buff icons shown beside the target panel; BattleUnit draws its own.
     */
    public void drawBuffs(Graphics graphics, short x, short y) {
    }

    public void setStartTile(byte tileX, byte tileY) {
        this.tileX = tileX;
        this.tileY = tileY;
        this.pixelX = getPixelX();
        this.pixelY = getPixelY();
        this.actionQueue = new Vector(1, 1);
        this.visible = true;
        this.active = true;
    }

    /**
     * The pixel point of the tile: its horizontal centre and its bottom edge.
     */
    public short getPixelX() {
        return (short) (this.tileX * 16 + 8);
    }

    public short getPixelY() {
        return (short) (this.tileY * 16 + 16);
    }

    // ── Frames ──

    /**
     * Frame of a state and direction row: four directions per state.
     */
    public int computeSpriteIndex(int state, int direction) {
        return state * 4 + direction;
    }

    public int frameIndex(int direction, int step) {
        return computeSpriteIndex(this.state, direction);
    }

    public int calcIndex(int row, int col) {
        return row * 4 + col;
    }

    public int selectFrame(int frameCount, int direction) {
        return computeSpriteIndex(frameCount, direction);
    }

    /**
     * Directions 1 to 4 (up, down, left, right) to rows 0 to 3.
     */
    public int directionRow(int direction) {
        return direction > 0 ? direction - 1 : 0;
    }

    public int mapFrame(byte direction) {
        return directionRow(direction);
    }

    public void refreshFrame() {
        this.spriteIndex = computeSpriteIndex(this.state, directionRow(this.direction));
        if (this.sprite != null && this.spriteIndex >= 0) {
            this.sprite.setFrame(this.spriteIndex);
        }
    }

    public void refresh() {
        refreshFrame();
    }

    public void setAnimation(byte state, int direction) {
        if (state >= 0) {
            this.state = state;
        }
        this.facing = (byte) direction;
        this.spriteIndex = computeSpriteIndex(this.state, directionRow(direction));
        if (this.sprite != null && this.spriteIndex >= 0) {
            this.sprite.setFrame(this.spriteIndex);
        }
    }

    public void setDirection(byte state, byte direction) {
        setAnimation(state, direction);
    }

    public void setFrameState(byte state, byte direction) {
        setAnimation(state, direction);
    }

    /**
     * Starts the current frame at the given step.
     */
    public void setPhase(int step) {
        this.timer = step;
        if (this.sprite != null) {
            this.sprite.setSubFrame(step);
        }
    }

    public void resetAnimation(int step) {
        setPhase(step);
    }

    public void resetTicks(int ticks) {
        this.idleTicks = ticks;
        this.phaseTicks = ticks;
    }

    public void startAnimation(int action) {
        this.actionState = action;
        refreshFrame();
    }

    public void setAction(byte action) {
        this.actionId = action;
    }

    /**
     * Sets the state, which the fight checks read as actionState, and plays its frame for the
     * current direction.
     */
    public void setState(byte state) {
        this.state = state;
        this.actionState = state;
        refreshFrame();
    }

    /**
     * Queues a server-driven action facing direction; update runs the queue in order.
     */
    public void setState(byte state, byte direction) {
        if (this.actionQueue == null) {
            this.actionQueue = new Vector(1, 1);
        }
        this.actionQueue.addElement(new byte[] { state, direction });
    }

    /**
     * Runs one queued action: 0 stand, 1 walk, 3 queued action, 5 die; anything else plays that
     * state, and a negative state only turns.
     */
    private void runAction(byte state, byte direction) {
        switch (state) {
            case 0:
                idle(direction);
                break;
            case 1:
                walk(direction);
                break;
            case 3:
                queueAction(direction);
                break;
            case 5:
                exit(direction);
                break;
            default:
                this.direction = direction;
                if (state >= 0) {
                    this.state = state;
                }
                refreshFrame();
                break;
        }
    }

    public void setFrame(byte state, byte direction, byte step) {
        this.direction = direction;
        setState(state);
        setPhase(step);
    }

    public void setPose(byte state, byte direction) {
        this.direction = direction;
        setState(state);
    }

    public void applyState(byte state, byte direction) {
        runAction(state, direction);
    }

    // ── Walking ──

    public void setWalkSpeed(byte speed) {
        this.walkSpeed = speed;
    }

    public void setRunSpeed(byte speed) {
        this.runSpeed = speed;
    }

    public void setMoveSpeed(byte speed) {
        if (speed >= StateTables.speedTable.length) {
            speed = (byte) (StateTables.speedTable.length - 1);
        } else if (speed < 0) {
            speed = 0;
        }
        this.moveSpeed = this.nextMoveSpeed = StateTables.speedTable[speed];
    }

    public void setSpeed(byte speed) {
        setMoveSpeed(speed);
    }

    /**
     * Queues one step: an action code and a direction.
     */
    public void addStep(byte action, byte direction) {
        if (this.path == null) {
            this.path = new Vector(1, 1);
        }
        this.path.addElement(new byte[] { action, direction });
    }

    public void clearPath() {
        if (this.path != null) {
            this.path.removeAllElements();
        }
    }

    public boolean isMoving() {
        return this.path != null && !this.path.isEmpty();
    }

    public int remainingSteps() {
        return this.popupTicks > 0 ? 50 - this.popupTicks : 0;
    }

    /**
     * Moves the tile by dx, dy; the pixel point follows over the next updates.
     */
    public void move(int dx, int dy) {
        this.tileX = (byte) (this.tileX + dx);
        this.tileY = (byte) (this.tileY + dy);
    }

    public void resetPosition() {
        this.pixelX = getPixelX();
        this.pixelY = getPixelY();
    }

    public void finishStep() {
        this.animStep = 0;
    }

    public void setPosition(byte tileX, byte tileY) {
        this.tileX = tileX;
        this.tileY = tileY;
        resetPosition();
    }

    protected void walk(byte direction) {
        this.direction = direction;
        setState((byte) 1);
        if (direction == 1) {
            move(0, -1);
        } else if (direction == 2) {
            move(0, 1);
        } else if (direction == 3) {
            move(-1, 0);
        } else if (direction == 4) {
            move(1, 0);
        }
        this.animStep = 16;
        this.moving = true;
    }

    protected void idle(byte direction) {
        this.direction = direction;
        this.moving = false;
        setState((byte) 0);
    }

    protected void exit(byte direction) {
        this.direction = direction;
        setState((byte) 5);
    }

    protected void queueAction(byte action) {
        setState((byte) 3);
    }

    protected void processAction() {
        idle(this.direction);
    }

    protected void animate() {
        ++this.phaseTicks;
    }

    protected void updatePopup(int delta) {
    }

    public void prepare() {
        this.dirty = true;
    }

    /**
     * One tick: a walking actor moves its pixel point toward its tile by moveSpeed, then takes the
     * next queued step.
     */
    public void update(int delta) {
        if (this.popupTicks > 0 && ++this.popupTicks >= 50) {
            this.popupTicks = 0;
        }
        if (!this.moving && this.actionQueue != null && !this.actionQueue.isEmpty()) {
            byte[] next = (byte[]) this.actionQueue.elementAt(0);
            this.actionQueue.removeElementAt(0);
            runAction(next[0], next[1]);
        }
        if (this.state == 1 && this.moving) {
            int step = this.moveSpeed > 0 ? this.moveSpeed : 4;
            this.animStep -= step;
            int targetX = getPixelX();
            int targetY = getPixelY();
            this.pixelX += clamp(targetX - this.pixelX, step);
            this.pixelY += clamp(targetY - this.pixelY, step);
            this.dirty = true;
            if (this.animStep <= 0 || (this.pixelX == targetX && this.pixelY == targetY)) {
                resetPosition();
                finishStep();
                this.moving = false;
                if (this.actionQueue == null || this.actionQueue.isEmpty()) {
                    idle(this.direction);
                }
            }
        } else if (this.state == 3) {
            processAction();
        } else if (this.state == 5) {
            animate();
        }
        updatePopup(delta);
    }

    private static int clamp(int value, int limit) {
        return value > limit ? limit : (value < -limit ? -limit : value);
    }

    /**
     * Advances the sprite one frame.
     */
    public void tick() {
        if (this.sprite != null) {
            this.sprite.advanceFrame();
        }
    }

    public int sequenceTicks(Sprite sprite, int sequence) {
        return sprite == null ? 0 : sprite.getSequenceLength();
    }

    // ── Drawing ──

    public void draw(Graphics g) {
        paintAt(g, this.pixelX - GameState.getInstance().screenX, this.pixelY - GameState.getInstance().screenY);
    }

    public void draw(Graphics g, short x, int y) {
        paintAt(g, x, y);
    }

    public void paintAt(Graphics g, int x, int y) {
        if (this.showSprite && this.blinkState && this.sprite != null) {
            this.sprite.drawFrame(g, x, y);
        }
    }

    /**
     * Draws the name or the HP bar for a label mode; subclasses draw their own labels.
     */
    public void drawBase(Graphics g, byte mode) {
    }

    public void drawHeadEffect(Graphics g) {
        this.headEffect.drawFrame(g, this.pixelX - GameState.getInstance().screenX, this.pixelY - this.height - GameState.getInstance().screenY);
    }

    public void drawBodyEffect(Graphics g) {
        this.bodyEffect.drawFrame(g, this.pixelX - GameState.getInstance().screenX, this.pixelY - this.height / 2 - GameState.getInstance().screenY);
    }

    public void drawFootEffect(Graphics g) {
        this.footEffect.drawFrame(g, this.pixelX - GameState.getInstance().screenX, this.pixelY - GameState.getInstance().screenY);
    }

    // ── HP, MP and buffs ──

    public void damage(int amount, byte kind) {
        this.displayHp = this.hp;
        this.dirty = true;
    }

    public void heal(int amount) {
        this.displayHp = this.hp;
        this.dirty = true;
    }

    /**
     * Status codes 1 to 5, kept as bits.
     */
    public void equipSlot(byte status) {
        this.statusFlags |= 1 << (status - 1);
        this.dirty = true;
    }

    public void equipAlt(byte status) {
        this.statusFlags &= ~(1 << (status - 1));
        this.dirty = true;
    }

    public void gainExp(int amount) {
        this.dirty = true;
    }

    public void addEffect(Unit effect) {
        if (this.effects == null) {
            this.effects = new Vector(1, 1);
        }
        this.effects.addElement(effect);
    }

    /**
     * A buff row is {id, level, ticks, icon}, plus its name and text.
     */
    public void addBuffEffect(int id, int level, short icon, String name, String text, int ticks, int kind) {
        if (this.buffList == null) {
            this.buffList = new Vector(1, 1);
        }
        removeBuff(id, kind);
        this.buffList.addElement(new Object[] { new int[] { id, level, ticks, icon, kind }, name, text });
    }

    public void updateBuffEffect(int id, int level, short icon, String name, String text, int ticks, int kind) {
        addBuffEffect(id, level, icon, name, text, ticks, kind);
    }

    public void addBuffState(int id, int level, int ticks, int kind, short icon, short value, String name) {
        addBuffEffect(id, level, icon, name, "" + value, ticks, kind);
    }

    public void updateBuffState(int id, int level, int ticks, int kind, short icon, short value, String name) {
        addBuffEffect(id, level, icon, name, "" + value, ticks, kind);
    }

    public void addBuff(int id, int kind) {
        addBuffEffect(id, 0, (short) 0, "", "", 0, kind);
    }

    public void removeBuff(int id, int kind) {
        if (this.buffList == null) {
            return;
        }
        for (int i = this.buffList.size() - 1; i >= 0; i--) {
            int[] row = (int[]) ((Object[]) this.buffList.elementAt(i))[0];
            if (row[0] == id && row[4] == kind) {
                this.buffList.removeElementAt(i);
            }
        }
    }
}
