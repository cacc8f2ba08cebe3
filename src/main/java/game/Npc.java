/*
 * Describes a map NPC built on Actor. init sets defaults, and spawn loads position and sprite from
 * packed data, falling back to a default sprite when loading fails. setTaskStage picks a task
 * badge that update animates and drawAt paints above the NPC. drawLabel draws the title, the name
 * and any speech lines. place moves the NPC to a grid cell: along the way it passes through
 * GameState.itemTable and WorldMap.stage, appends the cell to WorldMap.blockedCells and adds a HUD
 * entry.
 */
package game;

import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public class Npc extends Actor {

    public boolean drawable;
    public boolean active;
    public boolean interactive;
    public boolean registered;
    


    public byte taskStage;
    public int taskIndex;

    public Sprite[] tasks;

    public byte lineCount;
    public String[] lines;

    public String title = "";
    public String subtitle;
    
   

    public boolean visible;
    public boolean flagged;




    /**
     * Only slots 0, 1 and 3 of the six-slot tasks array are ever filled, by setTaskStage.
     * spriteIdA and spriteIdB (37) are the paths spawn uses when the NPC's own sprite fails to
     * load.
     */
    public void init(int actorId, byte tx, byte ty) {
        super.setTile(tx, ty);
        this.id = actorId;
        this.layer = 1;
        this.tasks = new Sprite[6];
        this.moveSpeed = 2;
        this.registered = false;
        this.drawable = true;
        this.collisionSize = 4;
        this.active = true;
        this.eventQueue = new Vector(1, 1);
        this.shadowOn = true;
        this.spriteIdA = 37;
        this.spriteIdB = 37;

    }

    /**
     * Replaces lines but does not touch lineCount. drawLabel shows the lines only while lineCount
     * is above zero.
     */
    public void setText(String message) {
        this.lines = TextRenderer.wrapText(message, GameConfig.armorMax / 2);
    }

    /**
     * Tile x, height and tile y are read from fields 3, 4 and 5 of npcData. Both sprite paths are
     * read from slot 0 of npcData and slot 1 of imageData.
     */
    public void spawn(int index, short npcData, short imageData, boolean interactive) {
        this.interactive = interactive;
        this.pathA = SpriteFactory.readString(npcData, (byte) 0);
        this.pathB = SpriteFactory.readString(imageData, (byte) 1);
        this.typeName = "npc";
        this.spriteKind = 3;
        this.tileX = this.normalizeTile((byte) SpriteFactory.readNumber(npcData, 3));
        this.tileY = this.normalizeTile((byte) SpriteFactory.readNumber(npcData, 5));
        // Tiles are 16 pixels wide, so tile 5 gives pixelX 80.
        this.pixelX = (short) (this.tileX * 16);
        this.heightOffset = SpriteFactory.readNumber(npcData, 4);
        this.sprite = SpriteFactory.createSprite(this.spriteKind, SpriteFactory.buildPath(this.id + "", this.pathA + ""), this.pathB + "", this.pathA + "", this.typeName, false, false);
        // If either the frame data or the image is missing, hasFallback is set. The sprite is then
        // rebuilt from the default ids, and computeFrame switches to its grid formula.
        if (sprite.getData() == null || sprite.getImage() == null) {
            this.hasFallback = true;
            this.sprite = SpriteFactory.createSprite(this.spriteKind, SpriteFactory.buildPath(this.id + "", this.pathA + ""), this.spriteIdB + "", this.spriteIdA + "", this.typeName);
        }
        this.frameIndex = (byte) this.frameForRow(this.tileY);
        this.baseFrame = GameState.getInstance().buttonCancel;
        this.offsetX = 0;
        // Negated so that labels sit above the sprite: a heightOffset of 40 raises them by 40
        // pixels.
        this.offsetY = (short) (-this.heightOffset);
        this.setDirection((byte) -1, this.moveSpeed);
        this.setState((byte) 0);
    }

    /**
     * Stages 1, 2 and 3 map to slots 0, 1 and 3, and each call builds a fresh badge in that slot.
     * Any other stage is stored but leaves taskIndex and the badges unchanged.
     */
    public void setTaskStage(byte taskStage) {
        this.taskStage = taskStage;
        if (this.taskStage > 0 && this.taskStage < 4) {
            if (this.taskStage == 1) {
                this.taskIndex = 0;
            } else if (this.taskStage == 2) {
                this.taskIndex = 1;
            } else if (this.taskStage == 3) {
                this.taskIndex = 3;
            }
            this.tasks[this.taskIndex] = SpriteFactory.createSprite(3, SpriteFactory.buildPath("npctask" + this.taskIndex, "npctask"), "npctask", "npctask", "ingame");
            this.tasks[this.taskIndex].setFrame(this.taskIndex);
        }
    }

    /**
     * taskIndex is 0 until setTaskStage changes it, so slot 0 is checked by default.
     */
    public void update() {
        super.update();
        if (this.tasks[this.taskIndex] != null) {
            this.tasks[this.taskIndex].update();
        }
    }

    /**
     * Frames are 1-based, four per row. For example, row 2 column 1 gives 2*4+1+1 = 10. Plain NPCs
     * without a fallback always use frame 1.
     */
    public int computeFrame(int row, int column) {
        int frame = 1;
        if (this.interactive || this.hasFallback) {
            frame = row * 4 + column + 1;
        }

        return frame;
    }

    public void draw(Graphics graphics) {
        this.drawAt(graphics, this.worldX - GameState.getInstance().viewX, this.worldY - GameState.getInstance().viewY);
    }

    @Override
    public void drawAt(Graphics graphics, int x, int y) {
        super.drawAt(graphics, x, y);
        // The badge is drawn 15 pixels right and heightOffset/2 + 20 pixels above y. With a
        // heightOffset of 40, that is 40 pixels up.
        if (this.showBadge && this.visible && this.taskStage > 0 && this.taskStage < 4 && this.tasks[this.taskIndex] != null) {
            this.tasks[this.taskIndex].drawCurrent(graphics, x + 15, y - this.heightOffset / 2 - 20);
        }

    }

    public void drawLabel(Graphics graphics, byte mode) {
        if (!this.drawable) {
            return;
        }
        final int x = this.worldX + this.offsetX - GameState.getInstance().viewX;
        final int y = this.worldY + this.offsetY - GameState.getInstance().viewY;
        // Title and name are skipped when mode equals Config.labelMode. When a title exists, h
        // becomes -fontHeight, so the name is drawn one line above the title.
        if (mode != Config.labelMode) {
        	int h = 0;
            if (this.isAlly) {
                if (!this.title.equals("")) {
                    TextRenderer.drawText(graphics, "<" + this.title + ">", x, y, 898303, 19529, 33); // Nhãn Đồng Minh 
                    h -= GameConfig.fontHeight;
                }
                if (!this.nameText.equals("")) {
                    TextRenderer.drawText(graphics, this.nameText, x, y + h, 2424772, 682828, 33);
                }
            } else {
                if (!this.title.equals("")) {
                    TextRenderer.drawText(graphics, "<" + this.title + ">", x, y, 13762595, 16429489, 33);
                    h -= GameConfig.fontHeight;
                }
                if (!this.nameText.equals("")) {
                    TextRenderer.drawText(graphics, this.nameText, x, y + h, 13762595, 16429489, 33);
                }
            }
        }
        if (this.lineCount > 0) {
            // The bubble's height is one font line per wrapped line plus 4. With fontHeight 12 and
            // three lines, it starts 40 pixels above y. It is centred on the first line's width
            // plus 12.
            final int top = y - (GameConfig.fontHeight * this.lines.length + 4);
            UiRenderer.getInstance().drawTextLines(graphics, x - (GameConfig.font.stringWidth(this.lines[0]) + 12) / 2, top, this.lines, (byte) 3);
        }
    }

    public String getDisplayName() {
        if (this.nameText.length() > 0) {
            return this.nameText;
        }
        return this.title;
    }

    /**
     * Entries are keyed by Integer id, so a second NPC with the same id replaces the first. The
     * table is created lazily with capacity 1.
     */
    public void register() {
        if (GameState.getInstance().quality == 1 && GameState.getInstance().lineCount == this.id) {
            BattlePlayer.instance.resetState();
        }
        this.registered = true;
        if (GameState.getInstance().itemTable == null) {
            GameState.getInstance().itemTable = new Hashtable(1);
        }
        GameState.getInstance().itemTable.put(new Integer(this.id), this);
    }

    /**
     * The parameters come in row-then-column order.
     */
    public void place(byte cellY, byte cellX) {
        if (!this.registered) {
            this.register();
            final WorldMap instance = WorldMap.getInstance();
            ++instance.stage;
            GameHud.getInstance().clearPlayerBlock(this);
        }
        // On a first call, register has just run, so this block removes the entry again: stage
        // goes up and back down by one. Either way, the NPC ends outside itemTable with registered
        // false, and itemTable is reset to null once it is empty.
        if (this.registered && GameState.getInstance().itemTable != null && GameState.getInstance().itemTable.containsKey(new Integer(this.id))) {
            final WorldMap instance2 = WorldMap.getInstance();
            --instance2.stage;
            GameState.getInstance().itemTable.remove(new Integer(this.id));
            if (GameState.getInstance().itemTable.isEmpty()) {
                GameState.getInstance().itemTable = null;
            }
        }
        this.registered = false;
        this.cellX = cellX;
        this.cellY = cellY;
        this.worldX = this.calcWorldX();
        this.worldY = this.calcWorldY();
        this.setDirection((byte) 0, (byte) 2);
        // Grow the blocked-cell list by one and record this NPC's cell in it
        if (WorldMap.getInstance().blockedCells == null) {
            WorldMap.getInstance().blockedCells = new byte[1][2];
        } else {
            final byte[][] blockedCells = WorldMap.getInstance().blockedCells;
            WorldMap.getInstance().blockedCells = new byte[blockedCells.length + 1][2];
            System.arraycopy(blockedCells, 0, WorldMap.getInstance().blockedCells, 0, blockedCells.length);
        }
        // Column 0 holds cellX and column 1 holds cellY. Each call appends a new row, even when
        // the same cell is placed again.
        WorldMap.getInstance().blockedCells[WorldMap.getInstance().blockedCells.length - 1][0] = this.cellX;
        WorldMap.getInstance().blockedCells[WorldMap.getInstance().blockedCells.length - 1][1] = this.cellY;

        GameHud.getInstance().addPlayerEntry(this);
    }
}
