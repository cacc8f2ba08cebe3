package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.util.Hashtable;
import java.util.Vector;

/**
 * The packet router. ReaderThread hands it each frame body (the command short and its fields).
 * The two handlers take disjoint command sets, and an id a handler does not know reads nothing,
 * so every frame goes to both; the dialog record (DIALOG) is read here and goes to
 * BattleScreen.handlePacket(GameRecord). It also holds the readers the handlers call for the
 * parts that repeat. No code writes these parts, so each layout (given above each reader) is
 * taken from the fields the reader fills, in the order of their declaration and as wide as the
 * field; the stand-in server (stubs/server) writes the same layouts.
 */
public class ObjectReader {
    /** The dialog record that answers the NPC dialog requests (NetworkSender.NPC_DIALOG). */
    static final short DIALOG = 23842;

    private static ObjectReader instance;
    /** The session number the HTTP link read in front of the last reply (0 on a socket link). */
    public int source;
    /** While set, frames wait (pause/resume around a request that changes the scene). */
    private volatile boolean paused;
    private PacketHandler handler;
    private PacketHandler2 handler2;

    static {
        Static.regClass(44);
        cinitclone();
    }

    public static ObjectReader getInstance() {
        if (instance == null) {
            instance = new ObjectReader();
        }
        return instance;
    }

    private ObjectReader() {
        this.handler = new PacketHandler();
        this.handler2 = new PacketHandler2();
    }

    public void read(byte[] data) {
        while (this.paused) {
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        // A reply has come, so the busy spinner of the request goes; a handler may show it again.
        GameScreen2.getInstance().setPanelVisible(false);
        short cmd = (short) (((data[0] & 0xFF) << 8) | (data[1] & 0xFF));
        if (cmd == DIALOG) {
            try {
                DataInputStream in = new DataInputStream(new ByteArrayInputStream(data));
                in.readShort();
                BattleScreen.getInstance().handlePacket(readDialog(in));
            } catch (Exception e) {
                e.printStackTrace();
            }
            return;
        }
        this.handler.handlePacket(data);
        this.handler2.handlePacket(data);
    }

    /**
     * b kind, b mode, b state, i count, U title, U text, b n, n x {U label, U name, i id, s size,
     * b m, m x child record}.
     */
    GameRecord readDialog(DataInputStream in) throws Exception {
        GameRecord record = new GameRecord();
        record.kind = in.readByte();
        record.mode = in.readByte();
        record.state = in.readByte();
        record.count = in.readInt();
        record.title = in.readUTF();
        record.text = in.readUTF();
        byte n = in.readByte();
        record.labels = new String[n];
        record.names = new String[n];
        record.ids = new int[n];
        record.sizes = new short[n];
        record.children = new GameRecord[n][];
        for (int i = 0; i < n; i++) {
            record.labels[i] = in.readUTF();
            record.names[i] = in.readUTF();
            record.ids[i] = in.readInt();
            record.sizes[i] = in.readShort();
            byte m = in.readByte();
            record.children[i] = new GameRecord[m];
            for (int j = 0; j < m; j++) {
                record.children[i][j] = readDialog(in);
            }
        }
        if (record.kind == 13) {
            readStore(in);
        }
        if (record.kind == 17) {
            readExchange(in);
        }
        if (record.kind == 23) {
            readForm(in, record);
        }
        return record;
    }

    /**
     * Kind 23 (the server's text form, ChatMessageForm 21) goes on with its fields: b n, n x {U label
     * (descriptions), b most characters (data)}.
     */
    private void readForm(DataInputStream in, GameRecord record) throws Exception {
        record.descriptions = new String[in.readByte()];
        record.data = new byte[record.descriptions.length];
        for (int i = 0; i < record.data.length; i++) {
            record.descriptions[i] = in.readUTF();
            record.data[i] = in.readByte();
        }
    }

    /**
     * Kind 13 (the NPC's shop -39 and storage -43) goes on with the tables those screens read:
     * s cells, wares (the storage's grid: langTable, lastSceneId cells), b tabs, tabs x {U label,
     * wares} (the shop's tabs: choices, rowTable by tab index), b n, n x {U label, b cells, wares}
     * (the lower tabs: hints, dataBuffer, sceneTable by label).
     */
    private void readStore(DataInputStream in) throws Exception {
        GameState state = GameState.getInstance();
        state.lastSceneId = in.readShort();
        state.langTable = readWares(in);
        state.choices = new String[in.readByte()];
        state.rowTable = new Hashtable();
        for (int i = 0; i < state.choices.length; i++) {
            state.choices[i] = in.readUTF();
            state.rowTable.put(new Integer(i), readWares(in));
        }
        state.hints = new String[in.readByte()];
        state.dataBuffer = new byte[state.hints.length];
        state.sceneTable = new Hashtable();
        for (int i = 0; i < state.hints.length; i++) {
            state.hints[i] = in.readUTF();
            state.dataBuffer[i] = in.readByte();
            state.sceneTable.put(state.hints[i], readWares(in));
        }
    }

    /**
     * Kind 17 (the material exchange -44) goes on with its entries, kept in actionQueue: b n,
     * n x {U text, i posX (the title's colour), s posY (materials held), i count (the entry's id),
     * U title}.
     */
    private void readExchange(DataInputStream in) throws Exception {
        GameState.getInstance().actionQueue = new Vector();
        byte n = in.readByte();
        for (int i = 0; i < n; i++) {
            RecordData entry = new RecordData();
            entry.text = in.readUTF();
            entry.posX = in.readInt();
            entry.posY = in.readShort();
            entry.count = in.readInt();
            entry.title = in.readUTF();
            GameState.getInstance().actionQueue.addElement(entry);
        }
    }

    /**
     * Wares by slot: b n, n x {b slot, s code, U title, i seed (the price of one), s count,
     * b subtype (how many one buy may take; 0 or -1 one)}. The slot is only the table's key:
     * Item2.slot is a price to the grid's tip.
     */
    private Hashtable readWares(DataInputStream in) throws Exception {
        Hashtable table = new Hashtable();
        byte n = in.readByte();
        for (int i = 0; i < n; i++) {
            Item2 item = new Item2();
            byte slot = in.readByte();
            item.code = in.readShort();
            item.title = in.readUTF();
            item.seed = in.readInt();
            item.count = in.readShort();
            item.subtype = in.readByte();
            table.put(new Integer(slot), item);
        }
        return table;
    }

    public void pause() {
        this.paused = true;
    }

    public void resume() {
        this.paused = false;
    }

    /** Drops what the reader keeps between frames (the 1030 logout, the exit and the restart). */
    public void resetSession() {
        this.paused = false;
        this.source = 0;
    }

    public void close() {
        resetSession();
    }

    public void reset() {
        resetSession();
    }

    /**
     * 10754, the scene: s kind, U label, b unit kind (1 and 3 allow duels), b cols, b rows, s n, n x b terrain,
     * b routes, routes x {s x, s y, s id, U name, b kind, b state}.
     */
    public void readFlags(DataInputStream in) throws Exception {
        GameMap map = new GameMap();
        map.reset();
        map.setKind(in.readShort(), in.readUTF());
        map.unitKind = in.readByte();
        map.setSize(in.readByte(), in.readByte());
        byte[] terrain = new byte[in.readShort()];
        in.readFully(terrain);
        map.setTerrain(terrain);
        byte n = in.readByte();
        short[][] points = new short[n][3];
        String[] names = new String[n];
        byte[] kinds = new byte[n];
        byte[] states = new byte[n];
        for (int i = 0; i < n; i++) {
            points[i][0] = in.readShort();
            points[i][1] = in.readShort();
            points[i][2] = in.readShort();
            names[i] = in.readUTF();
            kinds[i] = in.readByte();
            states[i] = in.readByte();
        }
        map.setRoutes(points, names, kinds, states);
    }

    public void finishLoading() {
        GameMap.getInstance().buildPositionIndex();
    }

    /**
     * 10755, the players in sight: b n, n x {i id, U name, b tileX, b tileY, s level, i hp, i maxHp}.
     * Each joins the players table that 1032 moves, 10758 (kind 2) takes off and the player menu
     * reads; a team member's bar on the map (BattleScreen.refreshTurnSlots) takes its hp from here.
     */
    public void readUnits(DataInputStream in, boolean update) throws Exception {
        if (GameState.getInstance().textTable == null) {
            GameState.getInstance().textTable = new Hashtable();
        }
        byte n = in.readByte();
        for (int i = 0; i < n; i++) {
            Combatant player = new Combatant();
            player.id = in.readInt();
            player.name = in.readUTF();
            player.setPosition(in.readByte(), in.readByte());
            player.level = in.readShort();
            player.hp = in.readInt();
            player.maxHp = in.readInt();
            BattleScreen.getInstance().addCharacter(player);
        }
    }

    /** 11522, the NPCs in sight: b n, n x {i id, U name, U greeting (the talk's first page), b tileX, b tileY}. */
    public void readLayout(DataInputStream in) throws Exception {
        if (GameState.getInstance().frameTable == null) {
            GameState.getInstance().frameTable = new Hashtable();
        }
        byte n = in.readByte();
        for (int i = 0; i < n; i++) {
            Npc player = new Npc();
            player.id = in.readInt();
            player.label = in.readUTF();
            player.npcMessage = in.readUTF();
            player.init(player.id, in.readByte(), in.readByte());
            player.loadFromData(player.id, (short) player.id, (short) player.id, true);
            BattleScreen.getInstance().addPlayer(player);
        }
    }

    /**
     * 11555, the monsters in sight, into the table the handler made: b n, n x {i id, s kind (the
     * sprite and size code spawn takes), U name (its label), b tileX, b tileY, b size code (as
     * Actor.sizeToTiles takes it), i hp, i maxHp, s level, b rank (GameConfig.rankNames), b class
     * (Actor.classNames)}: the labels Monster.setLabel draws. A monster is a fight target.
     */
    public void readNpcs(DataInputStream in, boolean update) throws Exception {
        byte n = in.readByte();
        for (int i = 0; i < n; i++) {
            Monster monster = new Monster();
            monster.spawn(in.readInt(), in.readShort(), (short) 0);
            monster.name = monster.baseLabel = in.readUTF();
            monster.setPosition(in.readByte(), in.readByte());
            monster.sizeClass = in.readByte();
            monster.hp = in.readInt();
            monster.maxHp = in.readInt();
            monster.level = in.readShort();
            monster.labelIndex = in.readByte();
            monster.statValue = in.readByte();
            monster.attackable = true;
            BattleScreen.getInstance().addMonsterEntry(monster);
        }
    }

    /** 10763, the objects on the map: b n, n x {i id, b tileX, b tileY}. */
    public void readMapObjects(DataInputStream in) throws Exception {
        byte n = in.readByte();
        for (int i = 0; i < n; i++) {
            Decoration item = new Decoration();
            item.id = in.readInt();
            item.setPosition(in.readByte(), in.readByte());
            BattleScreen.getInstance().addItemEntry(item);
        }
    }

    /**
     * 11554, the items dropped on the map, in the layout of readMapObjects: each a bag icon of
     * kind 1 (picked up by 0x7009) in the table the scene draws and picks from.
     */
    public void readItemEntries(DataInputStream in, short sequence) throws Exception {
        byte n = in.readByte();
        for (int i = 0; i < n; i++) {
            BagIcon item = new BagIcon();
            item.init(in.readInt(), in.readByte(), in.readByte(), (byte) 1);
            item.setActive(true);
            BattleScreen.getInstance().addMarkerEntry(item);
        }
    }

    /** 10766 and 11539, one mark on a cell: i id, U name, b tileX, b tileY. */
    public void readSlot(DataInputStream in) throws Exception {
        Mark mark = new Mark();
        mark.id = in.readInt();
        mark.name = in.readUTF();
        mark.setPosition(in.readByte(), in.readByte());
        BattleScreen.getInstance().addTileEntry(mark);
    }

    /**
     * 3586/3587, one skill (the vector the handler made): i level, U name, b type, b direction
     * (the skill's level, as the 3588 update sets it; the quick-bar screen lists it above 0),
     * b stance (the skills screen's tab: 1 first, 2 second, as the 3588 update sets it),
     * b w, w x s weapon group it may be cast with (a list of one 0: any weapon), b state (1 needs
     * a target), b team (the target: 1 a foe, 2 a friend, 3 a fallen friend), b range in tiles.
     */
    public void readSkill(DataInputStream in) throws Exception {
        GameState.getInstance().waypoints.addElement(readUnit(in));
    }

    /** 3586/3587, one passive skill, in the layout of readSkill. */
    public void readItem(DataInputStream in) throws Exception {
        GameState.getInstance().notes.addElement(readUnit(in));
    }

    private Unit readUnit(DataInputStream in) throws Exception {
        Unit unit = new Unit();
        unit.level = in.readInt();
        unit.name = in.readUTF();
        unit.type = in.readByte();
        unit.direction = in.readByte();
        unit.stance = in.readByte();
        unit.skills = new short[in.readByte()];
        for (int i = 0; i < unit.skills.length; i++) {
            unit.skills[i] = in.readShort();
        }
        unit.state = in.readByte();
        unit.team = in.readByte();
        unit.range = in.readByte();
        return unit;
    }

    /** 7462, the full record: s code, U name, U description, b rarity, s level. */
    public void readInto(DataInputStream in, Item2 item) throws Exception {
        item.code = in.readShort();
        item.name = in.readUTF();
        item.description = in.readUTF();
        item.rarity = in.readByte();
        item.level = in.readShort();
    }

    /** 23812, the rest of an exchange item: kind 1 U description and s level, else i price. */
    public void readItemInto(DataInputStream in, Item2 item, byte kind) throws Exception {
        if (kind == 1) {
            item.description = in.readUTF();
            item.level = in.readShort();
        } else {
            item.price = in.readInt();
        }
    }

    /** 7435 and 7448, one equipped record: b slot, full record, durability (into the table 7425 fills). */
    public void readEquipEntry(DataInputStream in) throws Exception {
        byte slot = in.readByte();
        Item2 item = readRecord(in, true);
        readDurability(in, item);
        if (GameState.getInstance().itemTable == null) {
            GameState.getInstance().itemTable = new Hashtable();
        }
        GameState.getInstance().itemTable.put(new Integer(slot), item);
    }

    /**
     * 23042, the partner's record after b kind (1 lover, 2 married): i id, U name, s level, b class,
     * b race, U guild (the text under the race), s x 4 love stats. Fills what the partner page (-50)
     * and its menu read.
     */
    public Pet readPets(DataInputStream in, byte kind) throws Exception {
        Pet partner = new Pet();
        partner.id = in.readInt();
        partner.name = in.readUTF();
        partner.level = in.readShort();
        partner.element = in.readByte();
        partner.faction = in.readByte();
        partner.description = in.readUTF();
        partner.strength = in.readShort();
        partner.agility = in.readShort();
        partner.intellect = in.readShort();
        partner.stamina = in.readShort();
        GameState state = GameState.getInstance();
        state.relation = state.relationKind = kind;
        state.partner = new Combatant();
        state.partner.id = partner.id;
        state.partner.name = partner.name;
        state.partner.stage = kind;
        state.showMap = true;
        return partner;
    }

    public void appendPlayer(Vector list, UnitStats entry) {
        list.addElement(entry);
    }

    public void appendEntry(Vector list, UnitStats entry) {
        list.addElement(entry);
    }

    /** 6657: U text, shown as a message. */
    public void readAnnounce(DataInputStream in) throws Exception {
        GameScreen2.getInstance().addMessage(in.readUTF());
    }

    // The hooks and readers below have no reader of what they would keep anywhere in the code,
    // so their layout is not recoverable: each reader takes a count and that many ids.

    public void readBuff(DataInputStream in) throws Exception {
        skipIds(in);
    }

    public void readEntry(DataInputStream in, boolean first) throws Exception {
        skipIds(in);
    }

    public void readRoster(DataInputStream in) throws Exception {
        skipIds(in);
    }

    private void skipIds(DataInputStream in) throws Exception {
        byte n = in.readByte();
        for (int i = 0; i < n; i++) {
            in.readInt();
        }
    }

    public void addRecord(Item2 record) {
    }

    /**
     * 11299, the mentor list: how many entries each of the screen's two tabs holds (target 1 is
     * the first tab). The screen draws a tab's rows and opens a row's menu only while it is not 0.
     */
    public void setList(Vector list) {
        GameState.keyBuffer = new byte[2];
        for (int i = 0; i < list.size(); i++) {
            GameState.keyBuffer[((UnitStats) list.elementAt(i)).target - 1]++;
        }
    }

    public void setCoords(int[] xs, int[] ys) {
    }

    public void applyPair(String name, String text) {
    }

    public void applyPending(Object slots, Object position) {
    }

    public void clearAll() {
    }

    public void clearMembers() {
    }

    public void closeExchange() {
    }

    public void finishUpdate() {
    }

    public void refreshAppearance() {
    }

    /**
     * After a team change: how many members each of the two teams (slot 1 and 2) holds. The team
     * screen draws a tab's rows only while its count is not 0; a move to a full team (5) is refused.
     */
    public void refreshList() {
        GameState.headerBuffer = new byte[2];
        for (int i = 0; GameState.getInstance().events != null && i < GameState.getInstance().events.size(); i++) {
            GameState.headerBuffer[((UnitStats) GameState.getInstance().events.elementAt(i)).direction - 1]++;
        }
    }

    public void refresh() {
        if (BattleUi.instance != null) {
            BattleUi.getInstance().clearSelection();
        }
    }

    /**
     * 1029: i id, U name, b tileX, b tileY, s level, b job, b race, b gender. The own player is made here and joins the
     * players table, whose entries the scene updates each frame; the HUD shows its level digits.
     */
    public void readEnterScene(DataInputStream in) throws Exception {
        BattleUnit player = new BattleUnit();
        player.id = in.readInt();
        player.name = in.readUTF();
        player.setTile(in.readByte(), in.readByte());
        player.level = in.readShort();
        player.job = in.readByte();
        player.race = in.readByte();
        player.gender = in.readByte();
        BattleScreen.getInstance().rewardTypes = BattleScreen.getInstance().toDigits(player.level);
        if (GameState.getInstance().textTable == null) {
            GameState.getInstance().textTable = new Hashtable();
        }
        BattleScreen.getInstance().addCharacter(player);
    }

    /**
     * A record in Item2's field order: i version, i timestamp, s code, U name, b rarity, s count;
     * full adds U description, s level, i price, b equip slot, b grade (the armour class), b n and
     * n x b hole (0 none, 1 punched, 2-4 a gem), which the bag menu's equip and punch read.
     */
    public Item2 readRecord(DataInputStream in, boolean full) throws Exception {
        Item2 item = new Item2();
        item.version = in.readInt();
        item.timestamp = in.readInt();
        item.code = in.readShort();
        item.name = in.readUTF();
        // The bag menus and the detail lines show the name under title.
        item.title = item.name;
        item.rarity = in.readByte();
        item.count = in.readShort();
        if (full) {
            item.description = in.readUTF();
            item.level = in.readShort();
            item.price = in.readInt();
            // The grid's tip reads the price under seed, as a ware's (readWares); the cell stays the table's key.
            item.seed = item.price;
            item.equipSlot = in.readByte();
            item.grade = in.readByte();
            item.reserved = new byte[in.readByte()];
            in.readFully(item.reserved);
        }
        return item;
    }

    /** A worn item's s durability and s maximum durability. */
    private void readDurability(DataInputStream in, Item2 item) throws Exception {
        item.needLevel = in.readShort();
        item.buyPrice = in.readShort();
    }

    /** A record with its description and level (kind 1 of a stall or form list). */
    public Item2 readRecordItem(DataInputStream in) throws Exception {
        return readRecord(in, true);
    }

    /**
     * b n, n x {b slot, full record}; keyed by slot. A count of 0 gives an empty table (the last item
     * unequipped or dropped empties the screen's table), a negative one null. The worn items (7425, full
     * false) add s durability and s its maximum, which 7431 and the worn-item alert read.
     */
    public Hashtable readTable(DataInputStream in, byte size, boolean full) throws Exception {
        byte n = in.readByte();
        if (n < 0) {
            return null;
        }
        Hashtable table = new Hashtable(size);
        for (int i = 0; i < n; i++) {
            byte slot = in.readByte();
            Item2 item = readRecord(in, true);
            if (!full) {
                readDurability(in, item);
            }
            table.put(new Integer(slot), item);
        }
        return table;
    }

    public static void cinitclone() {
    }

    public static void clears() {
        instance = null;
    }
}
