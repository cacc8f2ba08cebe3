/*
 * Stand-in server (stubs/): the character requests: the bag and worn items (the bag tabs, equip,
 * unequip, use with the role's stats after, drop), gems (punch, inlay, remove), skills (learn, upgrade, quick-bar key), an
 * item's quick-bar key (one of its kind used), quests
 * (list, detail, abandon, travel from the list or the detail), inspecting another role, the activity list and an activity's text,
 * answered from what each request carried and from the role's own bag, worn items, skills and
 * quests. On entering the map the role is given a few items, two skills and a quest. Not a rebuild
 * of the game server.
 */
package server;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

class CharacterArea implements StandInServer.Area {
    // Requests, by value from the client's table (unnamed.NetworkSender).
    static final short LIST = 0x7027;
    static final short LIST_PAGE = 0x7031;
    static final short ITEM_ACTION = 0x703A;
    static final short PUNCH = 0x7043;
    static final short CHOICE = 0x7065;
    static final short GEM = 0x7077;
    static final short INSPECT = 0x7020;
    static final short SELECT_UNIT = 0x704D;
    static final short TASK = 0x704E;
    static final short STATE = 0x704F;
    static final short TRAVEL = 0x7010;
    /** Travel from a quest's detail screen: i quest, i point (one of the targets its detail listed). */
    static final short TRAVEL_POINT = 0x7078;
    static final short QUICK_SLOT = 0x700C;
    // Replies, by the client's decoders; the bag tabs are asked for under their reply's id.
    static final short WORN = 7425;
    static final short BAG = 7426;
    static final short USE_TAB = 7427;
    static final short QUEST_ITEM_TAB = 7429;
    static final short MATERIAL_TAB = 7430;
    static final short EQUIPPED = 7435;
    static final short INSPECTED = 7442;
    static final short SPECIAL_TAB = 7444;
    static final short HOLES = 7456;
    static final short GEM_ASK = 7475;
    static final short PRICES = 7577;
    static final short SKILLS = 3586;
    static final short SKILL = 3588;
    static final short QUESTS = 3847;
    static final short QUEST = 3856;
    static final short ACTIVITIES = 23845;
    /** An activity chosen on the list (0x7062: i id), answered with its description (23846: U text). */
    static final short ACTIVITY = 0x7062;
    static final short ACTIVITY_TEXT = 23846;
    static final short NOTICE = 23809;

    /** Hole prices, one per hole: punching, inlaying, removing (the lists 7577 carries). */
    static final int[] PUNCH_PRICES = new int[12];
    static final int[] INLAY_PRICES = new int[12];
    static final int[] REMOVE_PRICES = new int[12];

    static {
        for (int i = 0; i < 12; i++) {
            PUNCH_PRICES[i] = 100 * (i + 1);
            INLAY_PRICES[i] = 300 * (i + 1);
            REMOVE_PRICES[i] = 50 * (i + 1);
        }
    }

    /** One skill: id, name, level, stance (the skills screen's tab). */
    static class Skill {
        int id;
        String name;
        int level;
        byte stance;
    }

    /** One quest the role holds: id, level, name, target text. */
    static class Quest {
        int id;
        short level;
        String name;
        String target;
        byte x;
        byte y;
    }

    /** What this part keeps of a role besides its bag and worn items. */
    static class State {
        List<Skill> skills = new ArrayList<Skill>();
        List<Quest> quests = new ArrayList<Quest>();
        /** The bag tab last listed (its reply id): a kind-2 item action there is a use, else an unequip. */
        short tab = BAG;
        /** The bag slot of the item on the gem screen, and of the gem picked to inlay. */
        int gemItem = -1;
        int gem = -1;
    }

    final StandInServer server;
    final Map<StandInServer.Role, State> states = new IdentityHashMap<StandInServer.Role, State>();

    CharacterArea(StandInServer server) {
        this.server = server;
        // The social part's stand-in player wears a sword, which inspecting it lists.
        StandInServer.Role other = server.social.other;
        int sword = server.addItem(other, (short) 102, "Kiếm sắt", 1, 300);
        other.worn[0] = other.bag[sword];
        other.bag[sword] = null;
    }

    /** The map part's fighting skill, cast on a foe in its range. */
    static Skill fight() {
        Skill fight = new Skill();
        fight.id = MapArea.SKILL_ID;
        fight.name = "Lôi kích";
        fight.level = 1;
        fight.stance = 1;
        return fight;
    }

    State state(StandInServer.Role role) {
        State s = states.get(role);
        if (s == null) {
            s = new State();
            states.put(role, s);
        }
        return s;
    }

    /** The tab an item is listed under, by its code: 3xx consumables, 4xx gems, 6xx materials, 7xx quest items. */
    static short tabOf(Item item) {
        switch (item.code / 100) {
            case 3:
                return USE_TAB;
            case 4:
                return SPECIAL_TAB;
            case 6:
                return MATERIAL_TAB;
            case 7:
                return QUEST_ITEM_TAB;
            default:
                return BAG;
        }
    }

    public void enter(StandInServer.Session session, ByteArrayOutputStream replies) throws IOException {
        StandInServer.Role role = session.role;
        State state = state(role);
        if (state.skills.isEmpty()) {
            int weapon = server.addItem(role, (short) 101, "Kiếm gỗ", 1, 100);
            role.bag[weapon].equipSlot = (byte) (10 + role.job);
            int armour = server.addItem(role, (short) 201, "Áo vải", 1, 80);
            role.bag[armour].grade = role.job;
            server.addItem(role, (short) 301, "Bình máu", 5, 10);
            server.addItem(role, (short) 401, "Đá đỏ", 2, 50);
            int ring = server.addItem(role, (short) 501, "Nhẫn bạc", 1, 200);
            role.bag[ring].holes[0] = 1;
            for (int i = 1; i <= 2; i++) {
                Skill skill = new Skill();
                skill.id = 500 + i;
                skill.name = i == 1 ? "Chém" : "Khiên";
                skill.level = i == 1 ? 1 : 0;
                skill.stance = (byte) i;
                state.skills.add(skill);
            }
            // The map part's fighting skill stays in the one list 3586 carries.
            state.skills.add(fight());
            Quest quest = new Quest();
            quest.id = 901;
            quest.level = 1;
            quest.name = "Tìm rương";
            quest.target = "Tìm rương báu";
            quest.x = 8;
            quest.y = 8;
            state.quests.add(quest);
        }
        writeSkills(state, replies);
        writeQuests(state, replies);
        writeWorn(role, replies);
        StandInServer.Frame prices = new StandInServer.Frame(PRICES);
        for (int[] list : new int[][] { PUNCH_PRICES, INLAY_PRICES, REMOVE_PRICES }) {
            prices.out.writeByte(list.length);
            for (int price : list) {
                prices.out.writeInt(price);
            }
        }
        prices.out.writeUTF("");
        prices.to(replies);
    }

    public boolean handle(StandInServer.Session session, short cmd, DataInputStream in, ByteArrayOutputStream replies)
            throws IOException {
        StandInServer.Role role = session.role;
        if (role == null) {
            return false;
        }
        State state = state(role);
        in.mark(256);
        switch (cmd) {
            case LIST:
                // sendAction(1, 0, 0): the bag screen opened, or the quick-bar screen's potions tab
                // (which reads the consumables); other kinds are other parts' lists.
                if (in.readByte() != 1 || in.readByte() != 0 || in.readInt() != 0) {
                    in.reset();
                    return false;
                }
                writeWorn(role, replies);
                writeTab(role, state, USE_TAB, replies);
                writeTab(role, state, BAG, replies);
                return true;
            case LIST_PAGE:
                // sendSpecial(1, 0, 0, -1, 0): the special items tab.
                if (in.readByte() != 1 || in.readByte() != 0 || in.readInt() != 0 || in.readInt() != -1) {
                    in.reset();
                    return false;
                }
                writeTab(role, state, SPECIAL_TAB, replies);
                return true;
            case BAG:
            case USE_TAB:
            case MATERIAL_TAB:
            case QUEST_ITEM_TAB:
                writeTab(role, state, cmd, replies);
                return true;
            case ITEM_ACTION:
                itemAction(role, state, in.readByte(), in.readInt(), replies);
                return true;
            case QUICK_SLOT: {
                // An item's quick-bar key (i kind, b target type, i target): one of that kind is used.
                int kind = in.readInt();
                for (int slot = 0; slot < role.bag.length; slot++) {
                    Item item = role.bag[slot];
                    if (item != null && item.code == kind) {
                        server.takeItem(role, slot, 1);
                        int hp = role.hp;
                        role.hp = Math.min(100, role.hp + 50);
                        MapArea.hp(replies, 2, role.id, role.hp, role.hp - hp);
                        notice(replies, "Đã dùng " + item.name + ".");
                        return true;
                    }
                }
                notice(replies, "Không còn vật phẩm này.");
                return true;
            }
            case PUNCH:
                // Without the price lists the client punches the selected item at once; the
                // stand-in sent them on entry, so this only answers.
                notice(replies, "Chọn vật phẩm để đục lỗ.");
                return true;
            case CHOICE:
                choice(role, state, in.readByte(), in.readByte(), in.readInt(), in.readByte(), replies);
                return true;
            case GEM:
                gem(role, state, in.readInt(), in.readByte(), in.readInt(), in.readInt(), replies);
                return true;
            case INSPECT:
                inspect(in.readInt(), replies);
                return true;
            case SELECT_UNIT:
                selectUnit(state, in.readInt(), in.readInt(), replies);
                return true;
            case TASK:
                task(state, in.readByte(), in.readInt(), replies);
                return true;
            case STATE: {
                byte kind = in.readByte();
                int id = in.readInt();
                byte key = in.readByte();
                for (int[] row : role.keys) {
                    // The client keeps an action, a skill or an item on one key: its old key empties.
                    row[0] = row[0] == kind && row[1] == id ? 0 : row[0];
                }
                // Kept for the role's next entry, and the quick bar (1042) written back now: the old key shows empty.
                role.keys[key] = new int[] { kind, id };
                MapArea.writeKeys(role, replies);
                // kind 2: a skill on the quick-bar key; the client shows it on the key itself.
                notice(replies, kind != 2 || findSkill(state, id) != null ? "Đã đặt phím tắt " + (key + 1) + "." : "Không có kỹ năng này.");
                return true;
            }
            case TRAVEL:
                travel(session, state, in.readByte(), in.readInt(), replies);
                return true;
            case TRAVEL_POINT: {
                int id = in.readInt();
                // The point names one of the quest's targets, which its detail (3856) lists as quest id * 10.
                travel(session, state, (byte) 1, in.readInt() == id * 10 ? id : 0, replies);
                return true;
            }
            case ACTIVITIES: {
                // The activity list: one activity per quest the role holds, and the daily login.
                StandInServer.Frame r = new StandInServer.Frame(ACTIVITIES);
                r.out.writeInt(1 + state.quests.size());
                r.out.writeInt(1);
                r.out.writeUTF("Điểm danh hằng ngày");
                r.out.writeInt(0);
                for (Quest q : state.quests) {
                    r.out.writeInt(q.id);
                    r.out.writeUTF(q.name);
                    r.out.writeInt(0);
                }
                r.to(replies);
                return true;
            }
            case ACTIVITY: {
                int id = in.readInt();
                String text = "Điểm danh hằng ngày: đăng nhập mỗi ngày để nhận quà.";
                for (Quest q : state.quests) {
                    if (q.id == id) {
                        text = q.name + ": " + q.target;
                    }
                }
                StandInServer.Frame r = new StandInServer.Frame(ACTIVITY_TEXT);
                r.out.writeUTF(text);
                r.to(replies);
                return true;
            }
            default:
                return false;
        }
    }

    /**
     * 7425: b size, U, b cells, then b n, n x {b slot, full record, s durability, s maximum}. Sent at entry
     * too, so the bag's first opening loads the worn items' icons before it draws them.
     */
    void writeWorn(StandInServer.Role role, ByteArrayOutputStream replies) throws IOException {
        StandInServer.Frame r = new StandInServer.Frame(WORN);
        r.out.writeByte(role.worn.length);
        r.out.writeUTF("");
        r.out.writeByte(role.worn.length);
        int n = 0;
        for (Item item : role.worn) {
            n += item == null ? 0 : 1;
        }
        r.out.writeByte(n);
        for (int slot = 0; slot < role.worn.length; slot++) {
            Item item = role.worn[slot];
            if (item != null) {
                r.out.writeByte(slot);
                item.write(r.out, true);
                r.out.writeShort(item.durability);
                r.out.writeShort(item.maxDurability);
            }
        }
        r.to(replies);
    }

    /** A bag tab (7426, 7427, 7430, 7429, 7444): b size, U, b cells, b n, n x {b slot, full record}, the tab's items by bag slot. */
    void writeTab(StandInServer.Role role, State state, short tab, ByteArrayOutputStream replies) throws IOException {
        state.tab = tab;
        writeItems(new StandInServer.Frame(tab), role.bag, tab, replies);
    }

    static void writeItems(StandInServer.Frame r, Item[] items, short tab, ByteArrayOutputStream replies) throws IOException {
        r.out.writeByte(items.length);
        r.out.writeUTF("");
        r.out.writeByte(items.length);
        int n = 0;
        for (Item item : items) {
            n += item != null && (tab == 0 || tabOf(item) == tab) ? 1 : 0;
        }
        r.out.writeByte(n);
        for (int slot = 0; slot < items.length; slot++) {
            Item item = items[slot];
            if (item != null && (tab == 0 || tabOf(item) == tab)) {
                r.out.writeByte(slot);
                item.write(r.out, true);
            }
        }
        r.to(replies);
    }

    /**
     * ITEM_ACTION b kind, i slot, i item. On the equipment tab 4 equips, 2 unequips the worn slot,
     * 6 drops; on the other tabs 2 uses one, 4 drops.
     */
    void itemAction(StandInServer.Role role, State state, byte kind, int slot, ByteArrayOutputStream replies)
            throws IOException {
        Item item = slot >= 0 && slot < role.bag.length ? role.bag[slot] : null;
        if (kind == 4 && state.tab == BAG && item != null && (item.equipSlot >= 10 || item.grade > 0)) {
            int wornSlot = item.equipSlot >= 10 ? 0 : 1;
            role.bag[slot] = role.worn[wornSlot];
            role.worn[wornSlot] = item;
            StandInServer.Frame r = new StandInServer.Frame(EQUIPPED);
            r.out.writeByte(wornSlot);
            item.write(r.out, true);
            r.out.writeShort(item.durability);
            r.out.writeShort(item.maxDurability);
            r.to(replies);
            writeTab(role, state, BAG, replies);
        } else if (kind == 2 && state.tab != BAG && item != null) {
            server.takeItem(role, slot, 1);
            role.hp = Math.min(100, role.hp + 50);
            // The new hp and mp reach the client's HUD by the role's stats.
            StandInServer.writeStats(role, replies);
            notice(replies, "Đã dùng " + item.name + ".");
            writeTab(role, state, USE_TAB, replies);
        } else if (kind == 2 && slot >= 0 && slot < role.worn.length && role.worn[slot] != null) {
            Item worn = role.worn[slot];
            role.worn[slot] = null;
            for (int i = 0; i < role.bag.length; i++) {
                if (role.bag[i] == null) {
                    role.bag[i] = worn;
                    break;
                }
            }
            writeWorn(role, replies);
            writeTab(role, state, BAG, replies);
        } else if ((kind == 6 || (kind == 4 && state.tab != BAG)) && item != null) {
            role.bag[slot] = null;
            writeTab(role, state, state.tab, replies);
        } else {
            notice(replies, "Không thể làm vậy.");
        }
    }

    /**
     * CHOICE b slot, b kind, i item, b hole. Kind 0 punches the bag slot's next hole at its price;
     * kind 1 inlays the gem picked on the special tab (GEM kind 3) into the chosen hole of the
     * item in the bag slot.
     */
    void choice(StandInServer.Role role, State state, byte slot, byte kind, int value, byte hole,
            ByteArrayOutputStream replies) throws IOException {
        if (kind == 0) {
            Item item = slot >= 0 && slot < role.bag.length ? role.bag[slot] : null;
            int next = -1;
            for (int i = 0; item != null && i < item.holes.length; i++) {
                if (item.holes[i] == 0) {
                    next = i;
                    break;
                }
            }
            if (next < 0 || role.gold < PUNCH_PRICES[next]) {
                notice(replies, "Không thể đục lỗ.");
                return;
            }
            role.gold -= PUNCH_PRICES[next];
            MapArea.gold(replies, -PUNCH_PRICES[next]);
            item.holes[next] = 1;
            notice(replies, "Đục lỗ thành công.");
            writeTab(role, state, BAG, replies);
            return;
        }
        state.gemItem = slot;
        Item item = slot >= 0 && slot < role.bag.length ? role.bag[slot] : null;
        Item gem = state.gem >= 0 ? role.bag[state.gem] : null;
        if (item == null || gem == null || tabOf(gem) != SPECIAL_TAB || hole < 0 || hole >= item.holes.length
                || item.holes[hole] != 1 || role.gold < INLAY_PRICES[hole]) {
            gemDone(role, state, "Khảm nạm thất bại.", replies);
            return;
        }
        role.gold -= INLAY_PRICES[hole];
        MapArea.gold(replies, -INLAY_PRICES[hole]);
        server.takeItem(role, state.gem, 1);
        item.holes[hole] = 2;
        gemDone(role, state, "Khảm nạm " + gem.name + " thành công.", replies);
    }

    /**
     * GEM i slot, b kind, i item, i hole: kind 3 picks the gem (by its id) to inlay into the item in
     * the slot (7475 lets the client confirm), kind 2 removes the gem of the hole of the item in the
     * slot back into the bag.
     */
    void gem(StandInServer.Role role, State state, int slot, byte kind, int itemId, int hole,
            ByteArrayOutputStream replies) throws IOException {
        Item item = slot >= 0 && slot < role.bag.length ? role.bag[slot] : null;
        if (kind == 3) {
            state.gem = -1;
            for (int i = 0; i < role.bag.length; i++) {
                if (role.bag[i] != null && role.bag[i].uid == itemId && tabOf(role.bag[i]) == SPECIAL_TAB) {
                    state.gem = i;
                }
            }
            StandInServer.Frame r = new StandInServer.Frame(GEM_ASK);
            r.out.writeByte(state.gem >= 0 ? 1 : 0);
            r.to(replies);
            return;
        }
        state.gemItem = slot;
        if (item == null || hole < 0 || hole >= item.holes.length || item.holes[hole] < 2 || role.gold < REMOVE_PRICES[hole]) {
            gemDone(role, state, "Tháo gỡ thất bại.", replies);
            return;
        }
        role.gold -= REMOVE_PRICES[hole];
        MapArea.gold(replies, -REMOVE_PRICES[hole]);
        item.holes[hole] = 1;
        server.addItem(role, (short) 401, "Đá đỏ", 1, 50);
        gemDone(role, state, "Tháo gỡ thành công.", replies);
    }

    /** A notice of the result, then 7456 the item's holes (the gem screen shows them) and the bag. */
    void gemDone(StandInServer.Role role, State state, String text, ByteArrayOutputStream replies)
            throws IOException {
        notice(replies, text);
        Item item = state.gemItem >= 0 && state.gemItem < role.bag.length ? role.bag[state.gemItem] : null;
        if (item != null) {
            // b flag 0 (kept), i, b, s, s, U name, b n, n x b hole.
            StandInServer.Frame h = new StandInServer.Frame(HOLES);
            h.out.writeByte(0);
            h.out.writeInt(item.uid);
            h.out.writeByte(0);
            h.out.writeShort(item.code);
            h.out.writeShort(item.count);
            h.out.writeUTF(item.name);
            h.out.writeByte(item.holes.length);
            h.out.write(item.holes);
            h.to(replies);
        }
        writeTab(role, state, BAG, replies);
    }

    /** INSPECT i role id: 7442 the worn items of that role (or of the social part's stand-in player), or a notice for an id the server does not know. */
    void inspect(int id, ByteArrayOutputStream replies) throws IOException {
        if (server.social.other.id == id) {
            writeItems(new StandInServer.Frame(INSPECTED), server.social.other.worn, (short) 0, replies);
            return;
        }
        for (StandInServer.Account account : server.accounts.values()) {
            for (StandInServer.Role other : account.roles.values()) {
                if (other.id == id) {
                    writeItems(new StandInServer.Frame(INSPECTED), other.worn, (short) 0, replies);
                    return;
                }
            }
        }
        notice(replies, "Không tìm thấy người chơi.");
    }

    /** SELECT_UNIT i kind, i id: 1 upgrades a skill, 0 learns one, 3 abandons a quest. */
    void selectUnit(State state, int kind, int id, ByteArrayOutputStream replies) throws IOException {
        if (kind == 3) {
            Quest quest = findQuest(state, id);
            if (quest != null) {
                state.quests.remove(quest);
                notice(replies, "Đã từ bỏ " + quest.name + ".");
            }
            writeQuests(state, replies);
            return;
        }
        Skill skill = findSkill(state, id);
        if (skill == null || (kind == 0 && skill.level > 0)) {
            notice(replies, "Không thể học kỹ năng này.");
            return;
        }
        skill.level++;
        // 3588 kind 1: the full record of the skill, matched by name; direction, its level, lets it go on the quick bar.
        StandInServer.Frame r = new StandInServer.Frame(SKILL);
        r.out.writeByte(1);
        r.out.writeUTF(skill.name);
        r.out.writeInt(skill.id);
        r.out.writeByte(skill.level);
        r.out.writeByte(skill.stance);
        r.out.writeUTF(skill.name + " cấp " + skill.level);
        r.out.writeByte(0);
        r.out.writeShort(skill.level * 10);   // exp
        r.out.writeInt(skill.level * 100);    // gold
        r.out.writeByte(0);
        r.out.writeShort(0);                  // the player's skill id
        r.out.writeInt(1);                    // cooldown, seconds
        r.out.writeShort(0);                  // speed
        r.out.writeByte(0);
        r.out.writeByte(0);
        r.out.writeShort(skill.level * 5);    // mp use
        r.out.writeShort(0);
        r.out.writeByte(0);
        r.out.writeByte(0);
        r.out.writeShort(-1);                 // effect image: none
        r.out.writeShort(-1);
        r.out.writeByte(0);
        r.out.writeByte(1);
        r.out.writeByte(0);
        r.out.writeByte(0);
        r.to(replies);
        notice(replies, (kind == 0 ? "Đã học " : "Đã nâng cấp ") + skill.name + ".");
    }

    /** TASK b part, i id: 3856 part 1 (text, rewards, targets) or part 2 (no item rewards). */
    void task(State state, byte part, int id, ByteArrayOutputStream replies) throws IOException {
        Quest quest = findQuest(state, id);
        if (quest == null) {
            notice(replies, "Không có nhiệm vụ này.");
            return;
        }
        StandInServer.Frame r = new StandInServer.Frame(QUEST);
        r.out.writeByte(part);
        r.out.writeInt(quest.id);
        if (part == 1) {
            r.out.writeUTF(quest.target);
            r.out.writeInt(quest.level * 30);
            r.out.writeInt(quest.level * 50);
            r.out.writeByte(1);
            r.out.writeInt(quest.id * 10);
            r.out.writeByte(0);
            r.out.writeUTF(quest.target);
            r.out.writeByte(0);
        } else {
            r.out.writeByte(0);
            r.out.writeByte(0);
            r.out.writeInt(0);
        }
        r.to(replies);
    }

    /** TRAVEL b kind, i quest: the role goes to the quest's place and enters the field there. */
    void travel(StandInServer.Session session, State state, byte kind, int id, ByteArrayOutputStream replies) throws IOException {
        StandInServer.Role role = session.role;
        Quest quest = findQuest(state, id);
        if (quest == null) {
            notice(replies, "Không thể truyền tống.");
            return;
        }
        role.x = quest.x;
        role.y = quest.y;
        // As on entering the game: 10753 opens the loading screen, 10754 the field, 1029 the player on it.
        new StandInServer.Frame(StandInServer.ENTER_GAME).to(replies);
        MapArea.writeScene((short) 1, replies);
        StandInServer.writeEnter(role, replies);
        // What the other parts hold in the field is placed again (as on entering the game).
        for (StandInServer.Area area : server.areas) {
            if (area != this) {
                area.enter(session, replies);
            }
        }
        writeSkills(state, replies);
    }

    /** 3586: s n, n x skill (i id, U name, b type, b level, b stance, b 1, s 0: any weapon, b state, b team, b range), s 0 passives, b 0 books. */
    static void writeSkills(State state, ByteArrayOutputStream replies) throws IOException {
        StandInServer.Frame r = new StandInServer.Frame(SKILLS);
        r.out.writeShort(state.skills.size());
        for (Skill skill : state.skills) {
            r.out.writeInt(skill.id);
            r.out.writeUTF(skill.name);
            r.out.writeByte(0);
            r.out.writeByte(skill.level);
            r.out.writeByte(skill.stance);
            r.out.writeByte(1);
            r.out.writeShort(0);
            // The map part's skill is cast on a foe in its range; the others on the role itself.
            boolean aimed = skill.id == MapArea.SKILL_ID;
            r.out.writeByte(aimed ? 1 : 0);
            r.out.writeByte(aimed ? 1 : 0);
            r.out.writeByte(aimed ? MapArea.SKILL_RANGE : 0);
        }
        r.out.writeShort(0);
        r.out.writeByte(0);
        r.to(replies);
    }

    /** 3847: b n, n x {i id, s level, U name, b travelable, b flags}. */
    static void writeQuests(State state, ByteArrayOutputStream replies) throws IOException {
        StandInServer.Frame r = new StandInServer.Frame(QUESTS);
        r.out.writeByte(state.quests.size());
        for (Quest quest : state.quests) {
            r.out.writeInt(quest.id);
            r.out.writeShort(quest.level);
            r.out.writeUTF(quest.name);
            r.out.writeByte(1);
            r.out.writeByte(0);
        }
        r.to(replies);
    }

    static Skill findSkill(State state, int id) {
        for (Skill skill : state.skills) {
            if (skill.id == id) {
                return skill;
            }
        }
        return null;
    }

    static Quest findQuest(State state, int id) {
        for (Quest quest : state.quests) {
            if (quest.id == id) {
                return quest;
            }
        }
        return null;
    }

    /** A 23809 notice shown as a toast; it also takes the client's busy spinner off. */
    static void notice(ByteArrayOutputStream replies, String text) throws IOException {
        StandInServer.Frame r = new StandInServer.Frame(NOTICE);
        r.out.writeByte(0);
        r.out.writeUTF(text);
        r.out.writeByte(0);
        r.to(replies);
    }
}
