/*
 * Models a non-player character on the map. init sets its fixed defaults and must run before the
 * other methods, because tick indexes the tasks array that init creates and loadFromData falls
 * back to the ids that init sets. loadFromData builds the sprite and size from two packed values,
 * and setTaskStage picks and loads a task sprite. tick and draw animate and paint both of these
 * each frame, and drawBase adds the title, label and speech bubble. register and enterTile move
 * the NPC between the cache table in GameState and a map tile, updating GameMap's turn and blocked
 * fields and BattleScreen's player list.
 */
package unnamed;

import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public class Npc extends Actor {
    /**
     * Stages 1 to 3 show a task sprite. Any other value hides it but leaves the last loaded sprite
     * in its slot.
     */
    public byte taskIndex;
    public boolean active;
    public boolean isElite;
    /**
     * Starts as the empty string, so drawBase and getDisplayName can call equals and length on it
     * without a null check.
     */
    public String title = "";
    public String npcMessage;
    // Các dòng sau khi ngắt chữ
    public String[] wrappedLines;
    /**
     * drawBase shows the speech bubble only while this is above zero. Nothing in this class
     * changes it.
     */
    public byte messageTimer;
    public boolean showLabel;
    public boolean flagged;
    public boolean enabled;
    // Đã đăng ký vào bảng NPC
    public boolean registered;
    /**
     * init creates six slots, but setTaskStage fills only slots 0, 1 and 3.
     */
    public Sprite[] tasks;
    // Chỉ số sprite nhiệm vụ để vẽ
    public int taskDisplayIndex;

    // Khởi tạo NPC
    public void init(int id, byte startX, byte startY) {
        super.setStartTile(startX, startY);
        this.id = id;
        super.moveSpeed = 1;
        // tick indexes this array with no null check, so calling tick before init throws.
        this.tasks = new Sprite[6];
        super.stateCode = 2;
        this.registered = false;
        this.showLabel = true;
        super.actorKind = 4;
        super.entityType = 1;
        this.enabled = true;
        super.effects = new Vector(1, 1);
        super.solid = true;
        // These are the ids that loadFromData switches to when the NPC's own sprite fails to load.
        super.fallbackId = 37;
        super.defaultId = 37;
    }

    // Đặt giai đoạn nhiệm vụ và tải sprite tương ứng
    public void setTaskStage(byte stage) {
        this.taskIndex = stage;
        // Stages outside 1 to 3 only store taskIndex, so taskDisplayIndex and any sprite already
        // loaded stay as they were.
        if (this.taskIndex > 0 && this.taskIndex < 4) {
            // choose taskDisplayIndex
            if (this.taskIndex == 1) {
                this.taskDisplayIndex = 0;
            } else if (this.taskIndex == 2) {
                this.taskDisplayIndex = 1;
            } else if (this.taskIndex == 3) {
                this.taskDisplayIndex = 3;
            }
            // Each call loads a fresh sprite into the slot and replaces the previous one. For
            // stage 3 the slot is 3, the name is built from npctask3, and the frame is then set to
            // that same index.
            this.tasks[this.taskDisplayIndex] = ResourceLoader.loadSprite(3,
                    ResourceLoader.buildResourceName("npctask" + this.taskDisplayIndex, "npctask"), "npctask",
                    "npctask", "ingame");
            this.tasks[this.taskDisplayIndex].setFrame(this.taskDisplayIndex);
        }
    }

    // Cập nhật và chuyển khung hình sprite nhiệm vụ
    public void tick() {
        super.tick();
        // Until a task sprite is loaded, taskDisplayIndex is 0 and slot 0 is null, so only the
        // base actor advances.
        if (this.tasks[this.taskDisplayIndex] != null) {
            this.tasks[this.taskDisplayIndex].advanceFrame();
        }
    }

    // Trả về chỉ số frame đồ họa
    public int calcIndex(int row, int col) {
        int idx = 1;
        // An ordinary NPC whose own sprite loaded always gets 1. Elite or fallback NPCs number
        // frames four to a row, so row 2, col 1 gives 2*4+1+1 = 10.
        if (this.isElite || this.useFallback) {
            idx = row * 4 + col + 1;
        }
        return idx;
    }

    // Vẽ chính với camera transform
    public void draw(Graphics g) {
        // Subtracts the camera offset from the world position. For example, pixelX 300 with
        // screenX 120 paints at x 180.
        paintAt(g, super.pixelX - GameState.getInstance().screenX, super.pixelY - GameState.getInstance().screenY);
    }

    // Vẽ tại vị trí chỉ định
    public void paintAt(Graphics g, int x, int y) {
        super.paintAt(g, x, y);
        // The stage checks run before the array lookup, so no slot is read while the sprite is
        // hidden. The sprite sits 15 pixels right and half the height plus 20 above the point, so
        // a height of 48 puts it at y - 44.
        if (super.showSprite && this.active && this.taskIndex > 0 && this.taskIndex < 4 && this.tasks[this.taskDisplayIndex] != null) {
            this.tasks[this.taskDisplayIndex].drawFrame(g, x + 15, y - (super.height / 2) - 20);
        }
    }

    // Vẽ tên và bong bóng thoại
    public void drawBase(Graphics g, byte bubbleMode) {
        if (this.showLabel) {
            // loadFromData sets drawOffsetY to minus the height, so the text is anchored at the
            // top of the sprite.
            int drawX = super.pixelX + super.drawOffsetX - GameState.getInstance().screenX;
            int drawY = super.pixelY + super.drawOffsetY - GameState.getInstance().screenY;
            // Names are skipped when bubbleMode equals ClientConfig.noNameLayer, but the speech
            // bubble below still draws.
            if (bubbleMode != ClientConfig.noNameLayer) {
                int yOff = 0;
                // if highlighted uses different colors
                if (super.isHighlighted) {
                    if (!this.title.equals("")) {
                        TextUtil.drawOutlinedText(g, "<" + this.title + ">", drawX, drawY, 898303, 19529, 33);
                        // Anchor 33 is Graphics.BOTTOM | HCENTER, so each line is centered on
                        // drawX with its bottom at the given y. Moving up one font height places
                        // the label above the title.
                        yOff -= GameConfig.fontHeight;
                    }
                    if (!super.label.equals("")) {
                        TextUtil.drawOutlinedText(g, super.label, drawX, drawY + yOff, 2424772, 682828, 33);
                    }
                } else {
                    if (!this.title.equals("")) {
                        TextUtil.drawOutlinedText(g, "<" + this.title + ">", drawX, drawY, 13762595, 16429489, 33);
                        yOff -= GameConfig.fontHeight;
                    }
                    if (!super.label.equals("")) {
                        TextUtil.drawOutlinedText(g, super.label, drawX, drawY + yOff, 13762595, 16429489, 33);
                    }
                }
            }
            if (this.messageTimer > 0) {
                // The bubble's top sits one font height per line plus 4 pixels above drawY, so 2
                // lines at fontHeight 14 start 32 pixels up. wrappedLines must be non-null and
                // non-empty whenever messageTimer is positive.
                int bubbleY = drawY - (GameConfig.fontHeight * this.wrappedLines.length + 4);
                // measure base string
                int textWidth = GameConfig.defaultFont.stringWidth(this.wrappedLines[0]) + 12;
                int tx = drawX - textWidth / 2;
                UiRenderer.getInstance().drawTextLines(g, tx, bubbleY, this.wrappedLines, (byte) 3);
            }
        }
    }

    // Trả về tên hiển thị (label or title)
    public String getDisplayName() {
        // label must be non-null here. An empty label falls back to the title, which itself may
        // still be empty.
        if (super.label.length() > 0) {
            return super.label;
        } else {
            return this.title;
        }
    }

    // Đăng ký NPC vào bảng NPC
    public void register() {
        // nếu NPC đang là mục tiêu thì đặt lại mục tiêu
        if (GameState.getInstance().turnPhase == 1 && GameState.getInstance().turnCount == super.id) {
            BattleUnit.instance.resetTarget();
        }
        // Registering again puts the same Integer key, so the table keeps one entry per id.
        this.registered = true;
        if (GameState.getInstance().cache == null) {
            // The table is created lazily with capacity 1, and enterTile sets it back to null once
            // it empties, so readers must check for null.
            GameState.getInstance().cache = new Hashtable(1);
        }
        GameState.getInstance().cache.put(new Integer(super.id), this);
    }

    // Vào ô lưới
    public void enterTile(byte tx, byte ty) {
        boolean firstRegister = false;
        if (!this.registered) {
            this.register();
            firstRegister = true;
        }
        // For an unregistered NPC, register adds it, turn rises by one and it leaves the battle
        // map. The next block then removes it again and lowers turn, so turn ends where it began.
        if (firstRegister) {
            GameMap.getInstance().turn++;
            BattleScreen.getInstance().removePlayerFromMap(this);
        }
        // For an NPC registered earlier, this removes its entry and lowers turn by one. cache must
        // be non-null whenever registered is true, or containsKey throws.
        if (this.registered && GameState.getInstance().cache.containsKey(new Integer(super.id))) {
            GameMap.getInstance().turn--;
            GameState.getInstance().cache.remove(new Integer(super.id));
            if (GameState.getInstance().cache.isEmpty()) {
                GameState.getInstance().cache = null;
            }
        }
        this.registered = false;
        super.tileX = tx;
        super.tileY = ty;
        super.pixelX = super.getPixelX();
        super.pixelY = super.getPixelY();
        super.setState((byte) 0, (byte) 2);
        // update blocked array
        if (GameMap.getInstance().blocked == null) {
            GameMap.getInstance().blocked = new byte[1][2];
        } else {
            // The blocked table grows by one row per call by copying into a new array. Rows are
            // never merged, so entering the same tile twice records it twice.
            byte[][] old = GameMap.getInstance().blocked;
            GameMap.getInstance().blocked = new byte[old.length + 1][2];
            System.arraycopy(old, 0, GameMap.getInstance().blocked, 0, old.length);
        }
        // Each row stores the tile as y first, then x.
        GameMap.getInstance().blocked[GameMap.getInstance().blocked.length - 1][0] = super.tileY;
        GameMap.getInstance().blocked[GameMap.getInstance().blocked.length - 1][1] = super.tileX;
        BattleScreen.getInstance().addPlayer(this);
    }

    // Load NPC từ packedA, packedB
    public void loadFromData(int npcId, short packedA, short packedB, boolean isElite) {
        // The isElite parameter shadows the field, so the this. prefix is needed to store it.
        this.isElite = isElite;
        super.imageId = ResourceLoader.readData(packedA, 0);
        super.frameId = ResourceLoader.readData(packedB, 1);
        super.typeName = "npc";
        super.resourceType = 3;
        super.cellsW = super.decodeSize((byte) ResourceLoader.readData(packedA, 3));
        super.cellsH = super.decodeSize((byte) ResourceLoader.readData(packedA, 5));
        // Width is 16 pixels per cell, so 3 cells give 48, while height is read straight from
        // packedA.
        super.width = (short) (super.cellsW * 16);
        super.height = ResourceLoader.readData(packedA, 4);
        super.sprite = ResourceLoader.loadSprite(super.resourceType, ResourceLoader.buildResourceName(super.id + "", super.imageId + ""), super.frameId + "", super.imageId + "", super.typeName, false, false);
        // If either the frame set or the image is missing, this switches to the ids set in init.
        // useFallback also changes how calcIndex numbers frames.
        if (super.sprite.loadFrameSet() == null || super.sprite.loadImageResource() == null) {
            super.useFallback = true;
            super.sprite = ResourceLoader.loadSprite(super.resourceType,
                    ResourceLoader.buildResourceName(super.id + "", super.imageId + ""),
                    super.defaultId + "", super.fallbackId + "", super.typeName);
        }
        super.sliceId = frameForRow(super.cellsH);
        super.spawnTime = GameState.getInstance().iconSprite;
        super.drawOffsetX = 0;
        // The negative height lifts drawBase's text anchor to the top of the sprite.
        super.drawOffsetY = (short) -super.height;
        super.setState((byte) -1, super.stateCode);
        super.resetAnimation(0);
    }

    // Đặt thông điệp đã ngắt dòng
    public void setWrappedText(String text) {
        // The wrap width is GameConfig.screenWidth / 2 using integer division, for example 240 →
        // 120.
        this.wrappedLines = TextUtil.wrapText(text, GameConfig.screenWidth / 2);
    }
}
