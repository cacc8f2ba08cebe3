/*
 * Stand-in server (stubs/): the map scene: NPCs, monsters, ground items, portals, NPC services, fights and revive,
 * answered from what each request carried. Not a rebuild of the game server.
 *
 * After the role enters a map it places: the village elder NPC (id 9001, map 1 only, with its greeting) one tile left of the role, a
 * wolf monster (kind 1, level 3, rank 1, class 2, 100 hp) three tiles right and one down, a ground item (a wolf pelt) two tiles below, and one portal (tile
 * 1,1 of map 1 leads to map 2 and back), with the role's quick bar (a new role's: key 1 the area map, key 2 the skill 601; the
 * keys 0x704F sets are kept on the role, written back at once and at its next entry) and the skills (3586), and rain (10772). Talking to the elder (23842
 * with its id) opens its function list (kind 11):
 * shop (its list, kind 10, and the shop), storage, quest, exchange, a letter form and a letter with an attachment (its row's id 800001
 * opens the client's letter, whose attachment asks for the panel of that id: the bag, kind 13). The shop sells potions from its table into the role's bag (onto its potions of the code) and
 * buys back from the bag at the price its ware record names (gold in Role.gold); the storage keeps what is deposited per role; the quest is accepted;
 * the exchange turns two wolf pelts from the bag into a leather coat; the letter form is answered with a toast; the letter with an
 * attachment takes the item attached out of the bag.
 * Each attack takes 30 hp off the monster and 25 off the role: a monster at 0 dies (exp and gold to the role, a
 * pelt dropped on its tile) and a new one comes back 3 s later; a role at 0 dies, and revive puts it back on the
 * map at full hp. In a duel (SocialArea.duel) the stand-in player is hit the same way and hits back; the duel ends
 * (24834 step 3) when either side's hp reaches 0 or its time is up (seen at the next request): no one dies in it, and
 * both sides' hp come back. The map request answers the area map (its gates: this map and the other), a gate's text, the NPC
 * list (the elder on map 1) and the world map, and moves the role to the map chosen. Each map's record carries its
 * unit kind: duels are fought on map 2 (kind 1) and refused on map 1 (kind 2).
 */
package server;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

class MapArea implements StandInServer.Area {
    static final short UNITS = 11522;
    static final short GONE = 10758;
    static final short AREA_MAP = 10775;
    static final short GATE_TEXT = 10776;
    static final short NPC_LIST = 10777;
    static final short WORLD_MAP = 10784;
    static final short WEATHER = 10772;
    static final short DROPS = 11554;
    static final short MONSTERS = 11555;
    static final short HP = 7186;
    static final short STATE = 7185;
    static final short EXP = 1028;
    static final short GOLD = 1027;
    static final short PICKED = 7447;
    static final short TASK = 3856;
    static final short TASK_ADDED = 3857;
    static final short DIALOG = 23842;
    static final short ATTACK = 0x7008;
    static final short PICKUP = 0x7009;
    static final short SKILL = 0x700D;
    static final short TELEPORT = 0x700F;
    static final short SLOT_ACTION = 0x702B;
    static final short MAP_ACTION = 0x704C;
    static final short REVIVE = 0x7071;
    static final short REVIVE_PLACE = 0x7072;

    static final int NPC = 9001;
    static final String NPC_NAME = "Trưởng làng";
    static final String GREETING = "Chào người lạ, làng ta có gì cần cứ hỏi.";
    static final String[] FUNCTIONS = { "Cửa hàng", "Kho", "Nhiệm vụ", "Trao đổi", "Gửi thư", "Thư đính kèm" };
    /** The id of the letter with an attachment: its row opens the client's letter, which asks for its panel by it. */
    static final int LETTER = 800001;
    /** The shop's one tab: {code, price, most one buy takes}; named by WARES. */
    static final int[][] SHOP = { { 301, 50, 0 }, { 302, 30, 5 } };
    static final String[] WARES = { "Bình máu", "Bình ma" };
    static final short PELT = 611;
    static final short COAT = 203;
    static final int TASK_ID = 31;
    static final int SKILL_ID = 601;
    /** The tiles Lôi kích reaches. */
    static final int SKILL_RANGE = 4;
    static final int STORAGE_CELLS = 16;

    /** What one role's map holds now: the scene, its monster, the items on the ground, the open dialog, the storage. */
    static class Scene {
        short map = 1;
        int monster;
        byte monsterX;
        byte monsterY;
        int monsterHp;
        byte npcX;
        byte npcY;
        long respawnAt;
        /** When the duel with the stand-in player (SocialArea.duel) runs out; 0: none is fought. */
        long duelEnd;
        Map<Integer, byte[]> ground = new HashMap<Integer, byte[]>();
        /** The kind of the dialog record last sent (11 functions, 13 shop/storage, 15 quest, 17 exchange, 23 form). */
        int open;
        int openState;
        Item[] storage = new Item[STORAGE_CELLS];
        boolean taskTaken;
    }

    final StandInServer server;
    final Map<StandInServer.Role, Scene> scenes = new HashMap<StandInServer.Role, Scene>();
    private int nextUnit = 50000;

    MapArea(StandInServer server) {
        this.server = server;
    }

    Scene scene(StandInServer.Role role) {
        Scene scene = scenes.get(role);
        if (scene == null) {
            scene = new Scene();
            scenes.put(role, scene);
        }
        return scene;
    }

    /**
     * 10754, the field of the map: s map, U label, b unit kind (1 lets players duel there: map 2; 2 not: map 1),
     * b columns, b rows, s n, n x b terrain (all open), and its routes: one portal on tile 1,1 to the other map.
     */
    static void writeScene(short map, ByteArrayOutputStream replies) throws IOException {
        StandInServer.Frame r = new StandInServer.Frame(StandInServer.SCENE);
        r.out.writeShort(map);
        r.out.writeUTF(map == 1 ? "Stand-in field" : mapName(map));
        r.out.writeByte(map == 2 ? 1 : 2);
        r.out.writeByte(10);
        r.out.writeByte(10);
        r.out.writeShort(100);
        r.out.write(new byte[100]);
        r.out.writeByte(1);
        r.out.writeShort(1);
        r.out.writeShort(1);
        r.out.writeShort(map == 1 ? 2 : 1);
        r.out.writeUTF(map == 1 ? "Rừng sói" : "Làng");
        r.out.writeByte(0);
        r.out.writeByte(1);
        r.to(replies);
    }

    public void enter(StandInServer.Session session, ByteArrayOutputStream replies) throws IOException {
        StandInServer.Role role = session.role;
        Scene scene = scene(role);
        scene.map = 1;
        place(role, scene, replies);
        // The skills first: the quick bar (1042) finds its slots' skills among those listed (the role's own once it has them).
        CharacterArea.State listed = server.character.state(role);
        if (listed.skills.isEmpty()) {
            listed = new CharacterArea.State();
            listed.skills.add(CharacterArea.fight());
        }
        CharacterArea.writeSkills(listed, replies);
        if (role.keys == null) {
            role.keys = new int[26][];
            for (int i = 0; i < 26; i++) {
                // Key 1: shortcut 8 (the area map); key 2: the skill; rows 9 to 12 the walk codes 1 to 4.
                int type = i == 0 || i >= 9 && i <= 12 ? 1 : i == 1 ? 2 : 0;
                role.keys[i] = new int[] { type, i == 0 ? 8 : i == 1 ? SKILL_ID : i - 8 };
            }
        }
        writeKeys(role, replies);
        StandInServer.Frame weather = new StandInServer.Frame(WEATHER);
        weather.out.writeByte(1);  // rain
        weather.out.writeByte(3);
        weather.to(replies);
    }

    /** The NPC, the monster and the ground items of the role's map, around the tile it stands on. */
    private void place(StandInServer.Role role, Scene scene, ByteArrayOutputStream replies) throws IOException {
        if (scene.map == 1) {
            StandInServer.Frame npc = new StandInServer.Frame(UNITS);
            npc.out.writeByte(1);
            npc.out.writeInt(NPC);
            npc.out.writeUTF(NPC_NAME);
            npc.out.writeUTF(GREETING);
            scene.npcX = clamp(role.x - 1);
            scene.npcY = role.y;
            npc.out.writeByte(scene.npcX);
            npc.out.writeByte(scene.npcY);
            npc.to(replies);
        }
        if (scene.monster == 0 || scene.monsterHp <= 0) {
            scene.monster = nextUnit++;
            scene.monsterHp = 100;
            scene.monsterX = clamp(role.x + 3);
            scene.monsterY = clamp(role.y + 1);
        }
        monster(scene, replies);
        if (scene.ground.isEmpty()) {
            scene.ground.put(nextUnit++, new byte[] { role.x, clamp(role.y + 2) });
        }
        for (Map.Entry<Integer, byte[]> e : scene.ground.entrySet()) {
            drop(scene, e.getKey(), e.getValue(), replies);
        }
    }

    private static byte clamp(int tile) {
        return (byte) Math.max(0, Math.min(9, tile));
    }

    private void monster(Scene scene, ByteArrayOutputStream replies) throws IOException {
        StandInServer.Frame r = new StandInServer.Frame(MONSTERS);
        r.out.writeShort(scene.map);
        r.out.writeByte(1);
        r.out.writeInt(scene.monster);
        r.out.writeShort(1);
        r.out.writeUTF("Sói xám");
        r.out.writeByte(scene.monsterX);
        r.out.writeByte(scene.monsterY);
        r.out.writeByte(1);
        r.out.writeInt(scene.monsterHp);
        r.out.writeInt(100);
        // Its level, rank (1 "Thường gặp") and class (2 "Trinh sát"), the labels the client's choices draw.
        r.out.writeShort(3);
        r.out.writeByte(1);
        r.out.writeByte(2);
        r.to(replies);
    }

    private void drop(Scene scene, int id, byte[] tile, ByteArrayOutputStream replies) throws IOException {
        StandInServer.Frame r = new StandInServer.Frame(DROPS);
        r.out.writeShort(scene.map);
        r.out.writeByte(1);
        r.out.writeInt(id);
        r.out.writeByte(tile[0]);
        r.out.writeByte(tile[1]);
        r.to(replies);
    }

    public boolean handle(StandInServer.Session session, short cmd, DataInputStream in, ByteArrayOutputStream replies)
            throws IOException {
        StandInServer.Role role = session.role;
        if (role == null) {
            return false;
        }
        Scene scene = scene(role);
        if (scene.respawnAt != 0 && System.currentTimeMillis() >= scene.respawnAt) {
            // The dead monster is taken off and a new one comes back on its tile.
            scene.respawnAt = 0;
            StandInServer.Frame gone = new StandInServer.Frame(GONE);
            gone.out.writeByte(3);
            gone.out.writeInt(scene.monster);
            gone.out.write(new byte[16]);
            gone.to(session.outbox);
            scene.monster = nextUnit++;
            scene.monsterHp = 100;
            monster(scene, session.outbox);
        }
        if (scene.duelEnd != 0 && System.currentTimeMillis() >= scene.duelEnd) {
            endDuel(role, scene, session.outbox);
        }
        switch (cmd) {
            case DIALOG:
                dialog(session, scene, in, replies);
                return true;
            case SLOT_ACTION:
                slotAction(session, scene, in.readShort(), in.readShort(), in.readInt(), replies);
                return true;
            case ATTACK:
                in.readInt();
                attack(session, scene, in.readInt(), 30, replies);
                return true;
            case SKILL: {
                int skill = in.readInt();
                int type = in.readInt();
                int target = in.readInt();
                if (type == 3 || target == server.social.other.id && scene.duelEnd != 0) {
                    attack(session, scene, target, 60, replies);
                } else {
                    // A skill cast on the role itself: its name, from the role's skills.
                    CharacterArea.Skill cast = CharacterArea.findSkill(server.character.state(role), skill);
                    notice(replies, cast == null ? "Không có kỹ năng này." : cast.name);
                }
                return true;
            }
            case PICKUP: {
                int id = in.readInt();
                byte[] tile = scene.ground.remove(id);
                if (tile != null) {
                    server.addItem(role, PELT, "Da sói", 1, 10);
                    StandInServer.Frame r = new StandInServer.Frame(PICKED);
                    r.out.writeInt(id);
                    r.out.writeByte(tile[1]);
                    r.to(replies);
                    notice(replies, "Nhặt được Da sói");
                }
                return true;
            }
            case TELEPORT: {
                short map = in.readShort();
                scene.map = map;
                role.x = 5;
                role.y = 5;
                enterScene(session, scene, replies);
                return true;
            }
            case REVIVE:
            case REVIVE_PLACE:
                role.hp = 100;
                enterScene(session, scene, replies);
                return true;
            case MAP_ACTION:
                mapAction(session, scene, in.readByte(), in.readShort(), replies);
                return true;
            default:
                return false;
        }
    }

    /** A new scene (10754 with its routes), the role on it (1029), and what the map holds. */
    private void enterScene(StandInServer.Session session, Scene scene, ByteArrayOutputStream replies) throws IOException {
        StandInServer.Role role = session.role;
        if (scene.map != 1) {
            // The elder stands on map 1 only: it leaves the role's view (10758, kind 1).
            StandInServer.Frame gone = new StandInServer.Frame(GONE);
            gone.out.writeByte(1);
            gone.out.writeInt(NPC);
            gone.out.write(new byte[16]);
            gone.to(replies);
        }
        writeScene(scene.map, replies);
        StandInServer.writeEnter(role, replies);
        scene.monster = 0;
        scene.ground.clear();
        place(role, scene, replies);
    }

    /** An attack on the monster: its hp, its death (exp, gold, a drop, a new one later), and the hit back on the role. */
    private void attack(StandInServer.Session session, Scene scene, int target, int damage, ByteArrayOutputStream replies)
            throws IOException {
        StandInServer.Role role = session.role;
        StandInServer.Role other = server.social.other;
        if (target == other.id && scene.duelEnd != 0 && other.hp > 0) {
            // The duel opponent loses hp as the wolf does and hits back; either side at 0 ends the duel.
            other.hp = Math.max(0, other.hp - damage);
            hp(replies, 2, other.id, other.hp, -damage);
            if (other.hp > 0) {
                role.hp = Math.max(0, role.hp - 25);
                hp(replies, 2, role.id, role.hp, -25);
            }
            if (other.hp == 0 || role.hp == 0) {
                endDuel(role, scene, replies);
            }
            return;
        }
        if (target != scene.monster || scene.monsterHp <= 0) {
            return;
        }
        scene.monsterHp = Math.max(0, scene.monsterHp - damage);
        hp(replies, 3, scene.monster, scene.monsterHp, -damage);
        if (scene.monsterHp == 0) {
            state(replies, 3, scene.monster, 4);
            role.exp += 50;
            StandInServer.Frame exp = new StandInServer.Frame(EXP);
            exp.out.writeByte(1);
            exp.out.writeInt(50);
            exp.out.writeInt(role.exp);
            exp.out.writeInt(0);
            exp.to(replies);
            role.gold += 30;
            StandInServer.Frame gold = new StandInServer.Frame(GOLD);
            gold.out.writeByte(2);
            gold.out.writeInt(30);
            gold.to(replies);
            int id = nextUnit++;
            byte[] tile = { scene.monsterX, scene.monsterY };
            scene.ground.put(id, tile);
            drop(scene, id, tile, replies);
            scene.respawnAt = System.currentTimeMillis() + 3000;
            return;
        }
        if (role.hp > 0) {
            role.hp = Math.max(0, role.hp - 25);
            hp(replies, 2, role.id, role.hp, -25);
            if (role.hp == 0) {
                state(replies, 2, role.id, 4);
            }
        }
    }

    /** 24834 step 3: the duel is over (its byte 1 when the role won); no one dies in it, both sides' hp come back whole. */
    private void endDuel(StandInServer.Role role, Scene scene, ByteArrayOutputStream replies) throws IOException {
        StandInServer.Frame r = new StandInServer.Frame(SocialArea.DUEL_STEP);
        r.out.writeByte(3);
        r.out.writeByte(server.social.other.hp == 0 ? 1 : 0);
        r.to(replies);
        scene.duelEnd = 0;
        for (StandInServer.Role side : new StandInServer.Role[] { role, server.social.other }) {
            if (side.hp < 100) {
                hp(replies, 2, side.id, 100, 100 - side.hp);
                side.hp = 100;
            }
        }
    }

    static void hp(ByteArrayOutputStream replies, int type, int id, int hp, int change) throws IOException {
        StandInServer.Frame r = new StandInServer.Frame(HP);
        r.out.writeByte(type);
        r.out.writeInt(id);
        r.out.writeInt(hp);
        r.out.writeInt(change);
        r.out.writeByte(1);
        r.out.writeByte(0);
        r.to(replies);
    }

    private static void state(ByteArrayOutputStream replies, int type, int id, int state) throws IOException {
        StandInServer.Frame r = new StandInServer.Frame(STATE);
        r.out.writeByte(type);
        r.out.writeInt(id);
        r.out.writeByte(state);
        r.to(replies);
    }

    /**
     * 0x704C: b kind, s map or gate id, b phase, i value. Kind 0 (and 5, from the world map) asks for the area map:
     * its gates are this map and the other; 1 a gate's text; 3 the NPC list of a map (the elder stands on map 1);
     * 4 the world map; 2 (enter), 7 (go to an NPC on another map) and 8 (travel) move the role to that map.
     */
    private void mapAction(StandInServer.Session session, Scene scene, byte kind, short id, ByteArrayOutputStream replies)
            throws IOException {
        if (kind == 0 || kind == 5) {
            StandInServer.Frame r = new StandInServer.Frame(AREA_MAP);
            r.out.writeByte(1);
            r.out.writeUTF(mapName(scene.map));
            r.out.writeByte(0);
            r.out.writeShort(3);
            r.out.writeShort(4);
            r.out.writeShort(100);
            r.out.writeShort(100);
            r.out.writeByte(2);
            for (short map = 1; map <= 2; map++) {
                short gate = map == 1 ? scene.map : (short) (3 - scene.map);
                r.out.writeShort(map == 1 ? 40 : 70);
                r.out.writeShort(map == 1 ? 40 : 70);
                r.out.writeShort(gate);
                r.out.writeUTF(mapName(gate));
                r.out.writeShort(1);
                r.out.writeShort(1);
            }
            r.to(replies);
        } else if (kind == 1) {
            StandInServer.Frame r = new StandInServer.Frame(GATE_TEXT);
            r.out.writeShort(id);
            r.out.writeUTF(id == 2 ? "Rừng sói: nơi sói xám sống" : "Làng: nơi trưởng làng ở");
            r.to(replies);
        } else if (kind == 3) {
            StandInServer.Frame r = new StandInServer.Frame(NPC_LIST);
            r.out.writeShort(id);
            r.out.writeShort(id == 1 ? 1 : 0);
            if (id == 1) {
                r.out.writeInt(NPC);
                r.out.writeUTF(NPC_NAME);
                r.out.writeUTF("");
                r.out.writeByte(0);
                r.out.writeShort(scene.npcX);
                r.out.writeShort(scene.npcY);
            }
            r.to(replies);
        } else if (kind == 4) {
            StandInServer.Frame r = new StandInServer.Frame(WORLD_MAP);
            r.out.writeByte(0);
            r.out.writeUTF("Thế giới");
            r.out.writeShort(0);
            r.out.writeShort(0);
            r.out.writeShort(200);
            r.out.writeShort(200);
            r.out.writeByte(2);
            r.out.writeByte(1);
            r.out.writeUTF(mapName((short) 1));
            r.out.writeShort(40);
            r.out.writeShort(60);
            r.out.writeByte(2);
            r.out.writeUTF(mapName((short) 2));
            r.out.writeShort(120);
            r.out.writeShort(90);
            r.to(replies);
        } else if (kind == 2 || kind == 7 || kind == 8) {
            scene.map = id == 2 ? 2 : (short) 1;
            session.role.x = 5;
            session.role.y = 5;
            enterScene(session, scene, replies);
        }
    }

    private static String mapName(short map) {
        return map == 2 ? "Rừng sói" : "Làng";
    }

    /**
     * 23842 from the client, told apart by length: 4 bytes talk to an NPC (i id); 8 bytes a count from the storage's
     * number pad (s cell: below 16 a storage cell taken out, from 16 the bag slot 16 below it deposited, s 0, i count);
     * 9 bytes the quest accepted (i NPC, b state, i task); longer, the letter form's fields.
     */
    private void dialog(StandInServer.Session session, Scene scene, DataInputStream in, ByteArrayOutputStream replies)
            throws IOException {
        StandInServer.Role role = session.role;
        int length = in.available();
        if (length == 4) {
            if (in.readInt() == NPC) {
                functions(scene, replies);
            }
        } else if (length == 8) {
            short cell = in.readShort();
            in.readShort();
            int count = in.readInt();
            if (cell < STORAGE_CELLS) {
                Item item = cell >= 0 ? scene.storage[cell] : null;
                if (item != null) {
                    count = Math.min(count, item.count);
                    if (server.addItem(role, item.code, item.name, count, item.price) >= 0) {
                        item.count -= count;
                        if (item.count == 0) {
                            scene.storage[cell] = null;
                        }
                        notice(replies, "Đưa ra " + count + " " + item.name);
                    }
                }
            } else {
                Item taken = server.takeItem(role, cell - STORAGE_CELLS, count);
                if (taken != null) {
                    for (int i = 0; i < STORAGE_CELLS; i++) {
                        if (scene.storage[i] == null) {
                            scene.storage[i] = taken;
                            break;
                        }
                    }
                    notice(replies, "Gửi " + taken.count + " " + taken.name);
                }
            }
            store(role, scene, 10, replies);
        } else if (length >= 9 && letter(in)) {
            // 9 bytes ask for its panel; longer, the letter (i NPC, b state, i 800001, b 0, i bag cell, i item,
            // i count, U to, U title, U text), whose item leaves the bag. The panel shows the bag as it is.
            in.skipBytes(10);
            if (length > 9) {
                int cell = in.readInt();
                in.readInt();
                Item taken = server.takeItem(role, cell, in.readInt());
                String to = in.readUTF();
                if (taken != null) {
                    notice(replies, "Đã gửi thư cho " + to + " kèm " + taken.count + " " + taken.name);
                }
            }
            attachments(role, scene, replies);
        } else if (length == 9 && scene.open == 15) {
            in.readInt();
            in.readByte();
            if (in.readInt() == TASK_ID && !scene.taskTaken) {
                scene.taskTaken = true;
                // The task joins the role's quests (3857 result 1: i id, U name, s level, b shown, b flags).
                CharacterArea.Quest quest = new CharacterArea.Quest();
                quest.id = TASK_ID;
                quest.level = 1;
                quest.name = "Diệt sói";
                server.character.state(role).quests.add(quest);
                StandInServer.Frame added = new StandInServer.Frame(TASK_ADDED);
                added.out.writeByte(1);
                added.out.writeInt(TASK_ID);
                added.out.writeUTF(quest.name);
                added.out.writeShort(quest.level);
                added.out.writeByte(1);
                added.out.writeByte(0);
                added.to(replies);
                notice(replies, "Đã nhận nhiệm vụ: Diệt sói");
            }
        } else if (scene.open == 23) {
            in.readInt();
            in.readByte();
            in.readInt();
            byte n = in.readByte();
            StringBuilder text = new StringBuilder();
            for (int i = 0; i < n; i++) {
                text.append(i == 0 ? "" : ", ").append(in.readUTF());
            }
            notice(replies, "Đã gửi thư: " + text);
        }
    }

    /** 0x702B: s row or slot, s offset or tab, i count: a function chosen, a ware bought or sold, an exchange. */
    private void slotAction(StandInServer.Session session, Scene scene, short row, short tab, int count,
            ByteArrayOutputStream replies) throws IOException {
        StandInServer.Role role = session.role;
        // The client steps back from the shop, storage or quest to the functions without a word: a choice with no
        // count there is a function chosen (buys, sells and exchanges carry their count or the exchange's row).
        if (scene.open == 11 || (count == 0 && scene.open != 17)) {
            int function = row + tab;
            if (scene.taskTaken && function >= 2) {
                function++;   // past the task's row, which the list no longer holds
            }
            if (function == 0) {
                // The shop's list (kind 10) under the shop: leaving the shop steps back over both to the functions.
                record(10, 0, 0, "Mua bán", new String[] { "Thuốc" }).to(replies);
                store(role, scene, 0, replies);
            } else if (function == 1) {
                store(role, scene, 10, replies);
            } else if (function == 2) {
                StandInServer.Frame task = new StandInServer.Frame(TASK);
                task.out.writeByte(1);
                task.out.writeInt(TASK_ID);
                task.out.writeUTF("Diệt sói");
                task.out.writeInt(200);    // its reward: exp
                task.out.writeInt(100);    // and gold
                task.out.writeByte(1);
                task.out.writeInt(440);
                task.out.writeByte(0);
                task.out.writeUTF("Sói xám 0/5");
                task.out.writeByte(0);
                task.to(replies);
                // State 1 offers the task ("Chấp nhận"); once taken, 0 shows it only.
                StandInServer.Frame r = record(15, scene.taskTaken ? 0 : 1, TASK_ID, "Diệt sói", new String[0]);
                r.to(replies);
                scene.open = 15;
            } else if (function == 3) {
                exchange(role, scene, replies);
            } else if (function == 4) {
                StandInServer.Frame form = record(23, 0, 0, "Viết thư cho trưởng làng", new String[0]);
                form.out.writeByte(1);
                form.out.writeUTF("Nội dung:");
                form.out.writeByte(50);
                form.to(replies);
                scene.open = 23;
            }
        } else if (scene.open == 13 && count > 0) {
            if (tab >= 0 && row >= 0 && row < SHOP.length) {
                int most = Math.max(1, SHOP[row][2]);
                count = Math.min(count, most);
                int cost = SHOP[row][1] * count;
                if (role.gold < cost) {
                    notice(replies, "Không đủ tiền");
                } else if (stack(role, SHOP[row][0], count) || server.addItem(role, (short) SHOP[row][0], WARES[row], count, SHOP[row][1]) >= 0) {
                    role.gold -= cost;
                    gold(replies, -cost);
                    notice(replies, "Đã mua " + count + " " + WARES[row]);
                }
            } else if (tab < 0) {
                Item sold = server.takeItem(role, row, count);
                if (sold != null) {
                    // The price of one that the bag's ware record carries, which the client's sell confirm names.
                    int price = sold.price * sold.count;
                    role.gold += price;
                    gold(replies, price);
                    notice(replies, "Đã bán " + sold.count + " " + sold.name);
                }
            }
            store(role, scene, 0, replies);
        } else if (scene.open == 17 && row + tab == 2) {
            int held = pelts(role);
            if (held >= 2) {
                for (int slot = 0, left = 2; slot < role.bag.length && left > 0; slot++) {
                    Item item = role.bag[slot];
                    if (item != null && item.code == PELT) {
                        left -= server.takeItem(role, slot, left).count;
                    }
                }
                int coat = server.addItem(role, COAT, "Áo da", 1, 100);
                role.bag[coat].grade = role.job;
                notice(replies, "Đổi được Áo da");
            } else {
                notice(replies, "Thiếu nguyên liệu");
            }
            exchange(role, scene, replies);
        }
    }

    /** Whether a 23842 of 9 bytes or more names the letter with an attachment (i NPC, b state, i 800001, ...). */
    private static boolean letter(DataInputStream in) throws IOException {
        in.mark(9);
        in.skipBytes(5);
        boolean letter = in.readInt() == LETTER;
        in.reset();
        return letter;
    }

    /** The letter's attachment panel (kind 13, state 21: the client's -43 with the bag as its lower tab), named by its id. */
    private void attachments(StandInServer.Role role, Scene scene, ByteArrayOutputStream replies) throws IOException {
        StandInServer.Frame r = record(13, 21, LETTER, FUNCTIONS[5], new String[] { "Túi" });
        r.out.writeShort(STORAGE_CELLS);
        wares(r.out, new Item[0]);
        r.out.writeByte(0);
        bagTab(r, role, scene, 21, replies);
    }

    private static int pelts(StandInServer.Role role) {
        int held = 0;
        for (Item item : role.bag) {
            if (item != null && item.code == PELT) {
                held += item.count;
            }
        }
        return held;
    }

    private void functions(Scene scene, ByteArrayOutputStream replies) throws IOException {
        // Once taken, the task's row is gone: the client drops it from its list when it accepts.
        String[] rows = FUNCTIONS;
        if (scene.taskTaken) {
            rows = new String[] { FUNCTIONS[0], FUNCTIONS[1], FUNCTIONS[3], FUNCTIONS[4], FUNCTIONS[5] };
        }
        record(11, 0, 0, "Xin chào, lữ khách", rows).to(replies);
        scene.open = 11;
    }

    private void exchange(StandInServer.Role role, Scene scene, ByteArrayOutputStream replies) throws IOException {
        StandInServer.Frame r = record(17, 0, 0, "Đổi nguyên liệu", new String[] { "Kiểm tra", "Xem", "Trao đổi" });
        r.out.writeByte(1);
        r.out.writeUTF("2 Da sói đổi 1 Áo da");
        r.out.writeInt(0xFFFFFF);
        r.out.writeShort(pelts(role) / 2);
        r.out.writeInt(1);
        r.out.writeUTF("Áo da");
        r.to(replies);
        scene.open = 17;
    }

    /** The role's quick bar (1042) from role.keys: at entry, and after each key 0x704F sets. */
    static void writeKeys(StandInServer.Role role, ByteArrayOutputStream replies) throws IOException {
        StandInServer.Frame slots = new StandInServer.Frame(StandInServer.SLOTS);
        for (int[] key : role.keys) {
            slots.out.writeByte(key[0]);
            if (key[0] != 0) {
                slots.out.writeInt(key[1]);
            }
            if (key[0] == 3) {
                // An item's key adds its name (from the bag), its icon (the code) and no cooldown.
                String name = "";
                for (Item item : role.bag) {
                    name = item != null && item.code == key[1] ? item.name : name;
                }
                slots.out.writeUTF(name);
                slots.out.writeShort(key[1]);
                slots.out.writeInt(0);
            }
        }
        slots.to(replies);
    }

    /** Adds count to the bag's item of the code, a potion bought joining the bag's own; false when the bag holds none. */
    private static boolean stack(StandInServer.Role role, int code, int count) {
        for (Item item : role.bag) {
            if (item != null && item.code == code) {
                item.count += count;
                return true;
            }
        }
        return false;
    }

    /** A 23842 dialog record (ObjectReader.readDialog), its rows named and without children. */
    private static StandInServer.Frame record(int kind, int state, int count, String text, String[] rows) throws IOException {
        StandInServer.Frame r = new StandInServer.Frame(DIALOG);
        r.out.writeByte(kind);
        r.out.writeByte(0);
        r.out.writeByte(state);
        r.out.writeInt(count);
        r.out.writeUTF(NPC_NAME);
        r.out.writeUTF(text);
        r.out.writeByte(rows.length);
        for (int i = 0; i < rows.length; i++) {
            r.out.writeUTF("");
            r.out.writeUTF(rows[i]);
            r.out.writeInt(rows[i].equals(FUNCTIONS[2]) ? TASK_ID : rows[i].equals(FUNCTIONS[5]) ? LETTER : i + 1);   // the task's row is named by the task
            r.out.writeShort(0);
            r.out.writeByte(0);
        }
        return r;
    }

    /** Kind 13: the shop (state 0) or the storage (state 10), its storage grid, the shop's tab and the bag as one lower tab. */
    private void store(StandInServer.Role role, Scene scene, int state, ByteArrayOutputStream replies) throws IOException {
        StandInServer.Frame r = record(13, state, 0, state == 0 ? "Mua bán" : "Kho đồ", new String[0]);
        r.out.writeShort(STORAGE_CELLS);
        wares(r.out, state == 0 ? new Item[0] : scene.storage);
        r.out.writeByte(1);
        r.out.writeUTF("Thuốc");
        r.out.writeByte(SHOP.length);
        for (int i = 0; i < SHOP.length; i++) {
            r.out.writeByte(i);
            r.out.writeShort(SHOP[i][0]);
            r.out.writeUTF(WARES[i]);
            r.out.writeInt(SHOP[i][1]);
            r.out.writeShort(1);
            r.out.writeByte(SHOP[i][2]);
        }
        bagTab(r, role, scene, state, replies);
    }

    /** Ends a kind 13 panel with the bag as its one lower tab, sends it and keeps it as the open panel. */
    private static void bagTab(StandInServer.Frame r, StandInServer.Role role, Scene scene, int state, ByteArrayOutputStream replies)
            throws IOException {
        r.out.writeByte(1);
        r.out.writeUTF("Túi");
        r.out.writeByte(role.bag.length);
        wares(r.out, role.bag);
        r.to(replies);
        scene.open = 13;
        scene.openState = state;
    }

    /** Items by slot in readWares' layout (b slot, s code, U title, i price of one, s count, b 0). */
    private static void wares(DataOutputStream out, Item[] items) throws IOException {
        int n = 0;
        for (Item item : items) {
            n += item == null ? 0 : 1;
        }
        out.writeByte(n);
        for (int slot = 0; slot < items.length; slot++) {
            Item item = items[slot];
            if (item != null) {
                out.writeByte(slot);
                out.writeShort(item.code);
                out.writeUTF(item.name);
                out.writeInt(item.price);
                out.writeShort(item.count);
                out.writeByte(0);
            }
        }
    }

    /** 1027: the gold the role gained (or lost), which the client adds to what it shows. */
    static void gold(ByteArrayOutputStream replies, int amount) throws IOException {
        StandInServer.Frame r = new StandInServer.Frame(GOLD);
        r.out.writeByte(0);
        r.out.writeInt(amount);
        r.to(replies);
    }

    /** A 23809 toast. */
    private static void notice(ByteArrayOutputStream replies, String text) throws IOException {
        StandInServer.Frame r = new StandInServer.Frame(StandInServer.NOTICE);
        r.out.writeByte(0);
        r.out.writeUTF(text);
        r.out.writeByte(0);
        r.to(replies);
    }
}
