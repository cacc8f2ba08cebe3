/*
 * Decodes one server packet per call: a big-endian short command code comes first, then fields
 * specific to that command, read strictly in wire order through a DataInputStream. The matching
 * switch case writes the decoded values into shared singletons and statics such as GameState,
 * GameConfig, BattleScreen, BattleUi and GameMap, and opens dialog layers or banners. Several
 * cases work as pairs through that shared state: 1056 sets the shopMode that 1057 tests, 7577
 * fills the costs read by 7475, 11298 sets the finished flag consumed by 7456, and 23826 sets the
 * showMap flag checked by 23042. Any Exception ends the current packet, keeps whatever state it
 * changed so far, and still returns the command code. compareVersions serves the version check in
 * case 755.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Image;

/**
 * Holds no fields of its own. Every effect of handlePacket lands in the shared singletons and
 * static fields it touches, so one instance can serve any number of packets, and the order in
 * which packets are passed in decides the resulting state.
 */
public class PacketHandler2 {
    public PacketHandler2() {
    }

    /**
     * Reads the two-byte command, dispatches on it, and returns it so the caller learns which
     * packet was handled. The result is -1 when even the command short cannot be read, for example
     * with a packet shorter than two bytes. A packet whose code really is -1 also returns -1.
     * After any Exception inside a case, the stack trace is printed and the decoded command is
     * still returned. Changes the case made before the failure stay in place. Codes without a case
     * read nothing past the command.
     */
    public short handlePacket(byte[] packet) {
        // Initialised before the try so that the return at the end still has a value when
        // readShort throws.
        short cmd = -1;
        try {
            // Wraps the whole packet. DataInputStream reads big-endian numbers, and each readUTF
            // below consumes a two-byte length prefix followed by that many modified UTF-8 bytes,
            // so string lengths shift the positions of every later field.
            DataInputStream dis = new DataInputStream(new ByteArrayInputStream(packet));
            cmd = dis.readShort();
            switch (cmd) {
                case 755: {
                    // Three strings arrive in order: the newest version, which is only shown
                    // inside the message, the minimum required version, and a session token. The
                    // token is stored in GameConfig.sessionToken before either dialog opens, so it
                    // is set whichever branch runs.
                    String latestVersion = dis.readUTF();
                    String requiredVersion = dis.readUTF();
                    GameConfig.sessionToken = dis.readUTF();
                    // Versions are compared part by part as numbers, so "1.10" compares above "1.9". A local
                    // version at or above the required one gets dialog 120; otherwise dialog 110
                    // is shown.
                    if (compareVersions(GameConfig.clientVersion, requiredVersion) >= 0) {
                        String message = "\u6709\u65b0\u7248\u672c\u53ef\u4e0b\u8f7d\uff0c\u7248\u672c\u53f7\uff1a" + latestVersion;
                        // Layer 7 is brought up before openMessage in both branches. The same
                        // showLayer((byte) 7) then TradeScreen.openMessage pairing recurs for most
                        // dialogs in this handler, each with its own dialog code and the final
                        // argument (byte) 2.
                        SceneManager.getInstance().showLayer((byte) 7);
                        TradeScreen.getInstance().openMessage((byte) 120, message, (byte) 2);
                    } else {
                        String message = "\u4e0b\u8f7d\u65b0\u7248\u672c\u540e\u65b9\u53ef\u4ee5\u7ee7\u7eed\u6e38\u620f\uff0c\u6700\u65b0\u7248\u672c\u53f7\uff1a" + latestVersion;
                        SceneManager.getInstance().showLayer((byte) 7);
                        TradeScreen.getInstance().openMessage((byte) 110, message, (byte) 2);
                    }
                    break;
                }
                case 756: {
                    // The two strings are passed straight to ClientConfig.loginWith after
                    // auto-login is switched on. The third argument reuses the existing
                    // ClientConfig.hasSavedLogin flag rather than anything taken from the packet.
                    String key = dis.readUTF();
                    String value = dis.readUTF();
                    ClientConfig.setAutoLogin(true);
                    ClientConfig.loginWith(key, value, ClientConfig.hasSavedLogin);
                    break;
                }
                case 1033: {
                    // Fields arrive in order: member id, new role byte, current HP, then maximum
                    // HP. All four are read before the textTable check, so the packet is fully
                    // consumed even when no table exists or the id is unknown.
                    int memberId = dis.readInt();
                    byte role = dis.readByte();
                    int hpValue = dis.readInt();
                    int maxHpValue = dis.readInt();
                    if (GameState.getInstance().textTable != null) {
                        Combatant member = (Combatant) GameState.getInstance().textTable.get(new Integer(memberId));
                        if (member != null) {
                            member.role = role;
                            // hp and displayHp both take the same packet value. The maximum is
                            // split: displayMaxHp changes only for heroes, while maxHp changes for
                            // every member found.
                            member.displayHp = hpValue;
                            member.hp = hpValue;
                            if (member.isHero) {
                                member.displayMaxHp = maxHpValue;
                            }
                            member.maxHp = maxHpValue;
                            // applyState((byte) 3, (byte) 3) runs only after the new role and HP
                            // values are in place. The monster cases use the same first argument
                            // with other second values: 5 in 11557 and 4 in 11570.
                            member.applyState((byte) 3, (byte) 3);
                            // The banner only shows when the member is the local unit.
                            if (member.id == BattleUnit.instance.id) {
                                GameScreen2.getInstance().showBannerFor("\u4f60\u5df2\u6210\u4e3a " + Actor.roleName(role), 16642234);
                            }
                        }
                    }
                    break;
                }
                case 1040: {
                    // Seven values arrive in order: id, hp, displayed hp, maximum, displayed
                    // maximum, then tile x and y as single signed bytes. Because they are bytes,
                    // the coordinates are limited to -128..127.
                    int iid = dis.readInt();
                    int ihp = dis.readInt();
                    int idp = dis.readInt();
                    int imh = dis.readInt();
                    int ixi = dis.readInt();
                    byte posX = dis.readByte();
                    byte posY = dis.readByte();
                    Combatant player = (Combatant) GameState.getInstance().textTable.get(new Integer(iid));
                    if (player != null) {
                        // Stats and position are overwritten only when the combatant's stateCode
                        // is 5. In any other state the values are read but not applied, and the
                        // moved flag is not set.
                        if (player.stateCode == 5) {
                            player.hp = ihp;
                            player.displayHp = idp;
                            player.maxHp = imh;
                            player.displayMaxHp = ixi;
                            player.setPosition(posX, posY);
                            // For the local unit, the map recentres on the local unit's tile and
                            // targetName is cleared.
                            if (player.id == BattleUnit.instance.id) {
                                GameMap.getInstance().centerOn((int) BattleUnit.instance.tileX, (int) BattleUnit.instance.tileY);
                                BattleScreen.getInstance().targetName = null;
                            }
                            player.moved = true;
                        }
                        // slot is reset to -1 for any combatant found in textTable, whatever its
                        // stateCode.
                        player.slot = -1;
                    }
                    break;
                }
                case 1041: {
                    // Resets the scene manager, removes dialog layer 7, then flushes the network
                    // sender, in that order. The packet carries no fields after the command.
                    SceneManager.getInstance().reset();
                    SceneManager.getInstance().removeLayer(7);
                    NetworkSender.getInstance().flush();
                    break;
                }
                case 1042: {
                    // Each of the 26 slot rows holds five ints: [0] the id, [2] the first timing
                    // value and [1] the second, both in milliseconds, [3] a short, and [4] the
                    // slot type 1, 2 or 3. A row whose type byte is none of those stays all zero
                    // and reads nothing more. _names and _images are filled only for type 3.
                    int[][] _slots = new int[26][5];
                    short[] _images = new short[26];
                    String[] _names = new String[26];
                    // A byte counter is enough here because the fixed bound 26 fits in a byte.
                    // Exactly 26 type bytes are read per packet, each followed by the fields its
                    // type brings.
                    for (byte i = 0; i < 26; i++) {
                        byte selectedSlotType = dis.readByte();
                        if (selectedSlotType == 1) {
                            _slots[i][4] = 1;
                            _slots[i][0] = dis.readInt();
                            continue;
                        }
                        if (selectedSlotType == 2) {
                            _slots[i][4] = 2;
                            _slots[i][0] = dis.readInt();
                            continue;
                        }
                        if (selectedSlotType == 3) {
                            _slots[i][4] = 3;
                            _slots[i][0] = dis.readInt();
                            _names[i] = dis.readUTF();
                            _images[i] = dis.readShort();
                            int cooldown = dis.readInt();
                            // A positive first timing value brings two more fields: a second int
                            // and a short. With zero or a negative value those fields are absent
                            // from the wire, and [1], [2] and [3] stay 0. Example: first value 5
                            // and second 12 give [2] = 5000 and [1] = 12000 milliseconds.
                            if (cooldown > 0) {
                                _slots[i][2] = cooldown * 1000;
                                cooldown = dis.readInt();
                                _slots[i][1] = cooldown * 1000;
                                _slots[i][3] = dis.readShort();
                            }
                        }
                    }
                    // The three arrays are handed over together, and index i of each describes the
                    // same slot.
                    BattleScreen.getInstance().loadSlots(_slots, _images, _names);
                    break;
                }
                case 1049: {
                    int _id = dis.readInt();
                    byte _type = dis.readByte();
                    byte state = dis.readByte();
                    boolean on = state == 0
                            ? true
                            : false;
                    byte duration = dis.readByte();
                    break;
                }
                case 1056: {
                    // The leading int is read only to move past it.
                    dis.readInt();
                    // shopMode 2 set here is one of the conditions case 1057 tests, together with
                    // BattleUi mode 61, which matches the command byte sent on this line.
                    BattleScreen.getInstance().sendCommandWithArg((byte) 61, "\u6218\u6597\u6280\u80fd");
                    BattleUi.getInstance().clearState();
                    BattleUi.getInstance().shopMode = 2;
                    break;
                }
                case 1057: {
                    Hashtable table = new Hashtable();
                    // count is a signed byte, so at most 127 records arrive. A zero or negative
                    // value leaves the new table empty. Each record is keyed by its position
                    // 0..count-1, and its image is requested as soon as it is read.
                    byte count = dis.readByte();
                    if (count > 0) {
                        for (int i = 0; i < count; i++) {
                            Item2 _gi = new Item2();
                            _gi.timestamp = dis.readInt();
                            _gi.code = dis.readShort();
                            _gi.checksum = dis.readShort();
                            _gi.slotType = dis.readByte();
                            _gi.title = dis.readUTF();
                            _gi.description = dis.readUTF();
                            BattleScreen.getInstance().loadImage(_gi.code, "prop");
                            table.put(new Integer(i), _gi);
                        }
                    }
                    // The new table replaces scriptTable even when it is empty. The list is shown
                    // only when it has entries, the status layer is open, and BattleUi is in mode
                    // 61 with shopMode 2 — the state that case 1056 prepares.
                    GameState.getInstance().scriptTable = table;
                    if (GameScreen2.getInstance().statusLayer != null && BattleUi.getInstance().mode == 61 && BattleUi.getInstance().shopMode == 2 && !GameState.getInstance().scriptTable.isEmpty()) {
                        BattleUi.getInstance().showWrapped("\u9576\u5d4c\u5929\u4e66", (short) 0, 0);
                        BattleUi.getInstance().characterInfo.setData(GameState.getInstance().scriptTable);
                    }
                    break;
                }
                case 1059: {
                    // Two strings between the seconds and the final short are read only to reach
                    // the count. The seconds are turned into milliseconds with int arithmetic,
                    // which stays in range for values up to 2147483 seconds; for example, 90
                    // becomes 90000.
                    int giftSeconds = dis.readInt();
                    String _wi = dis.readUTF();
                    String _gp = dis.readUTF();
                    short _mi = dis.readShort();
                    DebugLog.getInstance().log("get gift: Time:" + giftSeconds);
                    GameState.startMillis = giftSeconds * 1000;
                    GameState.giftCount = _mi;
                    break;
                }
                case 3080: {
                    // Four ints follow the player id: two state values, then two range values.
                    // They are applied only once textTable exists; otherwise they are read and
                    // dropped.
                    int playerId = dis.readInt();
                    int stateA = dis.readInt();
                    int stateB = dis.readInt();
                    int rangeA = dis.readInt();
                    int rangeB = dis.readInt();
                    if (GameState.getInstance().textTable != null) {
                        BattleScreen.getInstance().setPlayerState(playerId, stateA, stateB);
                        BattleScreen.getInstance().setPlayerRange(playerId, rangeA, rangeB);
                    }
                    break;
                }
                case 3332: {
                    // The kind byte chooses the lookup table: 2 looks in textTable, 3 looks in
                    // stateTable. Any other value, or a missing table, leaves actor null.
                    byte kind = dis.readByte();
                    DebugLog.getInstance().log("\u4fee\u6539\u79fb\u52a8\u901f\u5ea6:");
                    int id = dis.readInt();
                    DebugLog.getInstance().log("_type:" + kind + " _id:" + id);
                    Actor actor = null;
                    if (kind == 2 && GameState.getInstance().textTable != null)
                        actor = (Actor) GameState.getInstance().textTable.get(new Integer(id));
                    else if (kind == 3 && GameState.getInstance().stateTable != null)
                        actor = (Actor) GameState.getInstance().stateTable.get(new Integer(id));
                    if (actor != null) {
                        // The speed byte is read only after an actor has been found. When none is
                        // found, this last byte of the packet is left unread.
                        byte speedType = dis.readByte();
                        DebugLog.getInstance().log("_speed type:" + speedType);
                        // Values below 3 set the walk speed to 5, and all others set the run speed
                        // to 5. For example, speedType 1 touches walk and speedType 4 touches run.
                        // Only kind-2 actors then also receive the raw speedType through
                        // setMoveSpeed.
                        if (speedType < 3)
                            actor.setWalkSpeed((byte) 5);
                        else
                            actor.setRunSpeed((byte) 5);
                        if (kind == 2)
                            actor.setMoveSpeed(speedType);
                    }
                    break;
                }
                case 3586: {
                    // Three counted lists follow: a short count of skills, a short count of items,
                    // and a byte count of slots. Each non-zero skill or item count replaces its
                    // vector with a fresh one before ObjectReader reads the entries, and the
                    // selection is then cleared.
                    short sSize = dis.readShort();
                    if (sSize != 0) {
                        GameState.getInstance().waypoints = new Vector(1, 1);
                        for (short s = 0; s < sSize; s++) {
                            ObjectReader.getInstance().readSkill(dis);
                        }
                        BattleUi.getInstance().clearSelection();
                    }
                    // A zero skill count leaves waypoints with its old contents, whereas a zero
                    // item count sets notes to null.
                    short p_s = dis.readShort();
                    if (p_s != 0) {
                        GameState.getInstance().notes = new Vector(1, 1);
                        for (short s = 0; s < p_s; s++) {
                            ObjectReader.getInstance().readItem(dis);
                        }
                        BattleUi.getInstance().clearSelection();
                    } else {
                        GameState.getInstance().notes = null;
                    }
                    // refreshSkillSlots runs after both lists are loaded, and before buffs is
                    // reset and the slot list is read.
                    BattleScreen.getInstance().refreshSkillSlots();
                    // buffs is replaced with an empty vector on every such packet, even when bSize
                    // is zero. bSize is a signed byte, so at most 127 slot entries are read, and a
                    // negative count reads none.
                    GameState.getInstance().buffs = new Vector();
                    byte bSize = dis.readByte();
                    if (bSize != 0) {
                        for (short s = 0; s < bSize; s++) {
                            ObjectReader.getInstance().readSlot(dis);
                        }
                    }
                    break;
                }
                case 3587: {
                    DebugLog.getInstance().log("3587");
                    // typeX 1 adds one skill and any other value adds one item. The target vector
                    // is created only if it is still null, so existing entries are kept and the
                    // new one is read after them.
                    byte typeX = dis.readByte();
                    if (typeX == 1) {
                        if (GameState.getInstance().waypoints == null)
                            GameState.getInstance().waypoints = new Vector(1, 1);
                        ObjectReader.getInstance().readSkill(dis);
                    } else {
                        if (GameState.getInstance().notes == null)
                            GameState.getInstance().notes = new Vector(1, 1);
                        ObjectReader.getInstance().readItem(dis);
                    }
                    BattleUi.getInstance().clearSelection();
                    break;
                }
                case 3588: {
                    DebugLog.getInstance().log("\u66f4\u65b0\u4e00\u4e2a\u6280\u80fd*************************");
                    // Entries are matched by name. The rest of the packet is read only when a
                    // match is found, and every field is then read in a fixed order. If no entry
                    // matches, or the list is null, the remaining bytes are not read, and the
                    // selection is cleared anyway.
                    byte skillKind = dis.readByte();
                    String _name = dis.readUTF();
                    DebugLog.getInstance().log("\u6280\u80fd_name:" + _name);
                    if (skillKind == 1) {
                        if (GameState.getInstance().waypoints != null) {
                            for (int i = 0; i < GameState.getInstance().waypoints.size(); i++) {
                                Unit unit = (Unit) GameState.getInstance().waypoints.elementAt(i);
                                if (unit.name.equals(_name)) {
                                    unit.level = dis.readInt();
                                    unit.direction = dis.readByte();
                                    unit.stance = dis.readByte();
                                    unit.title = dis.readUTF();
                                    int fg = dis.readByte();
                                    if (fg == 1)
                                        unit.nickname = dis.readUTF();
                                    else
                                        unit.nickname = "";
                                    unit.exp = dis.readShort();
                                    unit.gold = dis.readInt();
                                    unit.vip = dis.readByte();
                                    BattleUnit.instance.skillId = dis.readShort();
                                    // The int is scaled by 1000 into x, and y is then clamped so
                                    // that it never exceeds x. For example, 30 becomes 30000, and
                                    // a previous y of 45000 drops to 30000, while a y of 12000 is
                                    // kept.
                                    int _readAgain = dis.readInt();
                                    unit.x = _readAgain * 1000;
                                    if (unit.y > unit.x) {
                                        unit.y = unit.x;
                                    }
                                    unit.speed = dis.readShort();
                                    // updateFacing is called after speed is set and before team
                                    // and type are read, so it sees the new speed and the old team
                                    // and type.
                                    Unit.updateFacing(unit);
                                    unit.team = dis.readByte();
                                    unit.type = dis.readByte();
                                    unit.hp = dis.readShort();
                                    short sMagic = dis.readShort();
                                    byte bMagic = dis.readByte();
                                    byte bAttack = dis.readByte();
                                    // Exactly one of the three values becomes mp, chosen by the
                                    // first non-zero one, and job records which one it was: 0 for
                                    // the short, 1 for the first byte, 2 for the second byte.
                                    // Example: 0, 7, 9 gives mp 7 and job 1. When all three are
                                    // zero, mp and job keep their previous values.
                                    if (sMagic != 0) {
                                        unit.mp = sMagic;
                                        unit.job = 0;
                                    } else if (bMagic != 0) {
                                        unit.mp = bMagic;
                                        unit.job = (byte) 1;
                                    } else if (bAttack != 0) {
                                        unit.mp = bAttack;
                                        unit.job = (byte) 2;
                                    }
                                    // A faction of -1 means no grid row is written. Otherwise, row
                                    // faction of gridValues receives level, the clamped y and the
                                    // scaled x, in that column order, so faction must be a valid
                                    // row index.
                                    if (unit.faction != -1) {
                                        GameState.getInstance().gridValues[unit.faction][0] = unit.level;
                                        GameState.getInstance().gridValues[unit.faction][1] = unit.y;
                                        GameState.getInstance().gridValues[unit.faction][2] = unit.x;
                                    }
                                    unit.tileX = dis.readShort();
                                    unit.tileY = dis.readShort();
                                    DebugLog.getInstance().log("\u4e3b\u52a8\u6280\u80fdpng id :" + unit.tileX);
                                    DebugLog.getInstance().log("\u4e3b\u52a8\u6280\u80fdanu id :" + unit.tileY);
                                    unit.counter = dis.readByte();
                                    DebugLog.getInstance().log("\u4e3b\u52a8\u6280\u80fd\u5bf9\u5e94\u4eba\u7269\u52a8\u4f5c :" + unit.counter);
                                    unit.flags = dis.readByte();
                                    DebugLog.getInstance().log("\u4e3b\u52a8\u6280\u80fd\u663e\u793a\u5c42\u7ea7(1 \u4e0a 2 \u4e0b) :" + unit.flags);
                                    unit.status = dis.readByte();
                                    DebugLog.getInstance().log("\u4e3b\u52a8\u6280\u80fd\u663e\u793a\u504f\u79fb\u7c7b\u578b :" + unit.status);
                                    byte movingFlag = dis.readByte();
                                    unit.isMoving = movingFlag == 1 ? true
                                            : false;
                                    // This break ends only the search loop. The packet's last
                                    // fields have already been read, and clearSelection still runs
                                    // after the if.
                                    break;
                                }
                            }
                        }
                    } else {
                        // The non-skill branch reads a shorter record that stops after the skillId
                        // short, with no position, stats or display fields.
                        if (GameState.getInstance().notes != null) {
                            for (int i = 0; i < GameState.getInstance().notes.size(); i++) {
                                Unit unit = (Unit) GameState.getInstance().notes.elementAt(i);
                                if (unit.name.equals(_name)) {
                                    unit.level = dis.readInt();
                                    unit.direction = dis.readByte();
                                    unit.stance = dis.readByte();
                                    unit.title = dis.readUTF();
                                    int fg = dis.readByte();
                                    if (fg == 1)
                                        unit.nickname = dis.readUTF();
                                    else
                                        unit.nickname = "";
                                    unit.exp = dis.readShort();
                                    unit.gold = dis.readInt();
                                    unit.vip = dis.readByte();
                                    // Both branches write this short into
                                    // BattleUnit.instance.skillId, not into the matched entry.
                                    BattleUnit.instance.skillId = dis.readShort();
                                    break;
                                }
                            }
                        }
                    }
                    BattleUi.getInstance().clearSelection();
                    break;
                }
                case 3590: {
                    // tab_id is compared with each queued Unit's level. With cc 1, a replacement
                    // record follows, and the first match takes its new id, name, short, text,
                    // byte and int. Any other cc removes the matching entry instead.
                    int tab_id = dis.readInt();
                    byte cc = dis.readByte();
                    if (cc == 1) {
                        int _tabid = dis.readInt();
                        String _tabn = dis.readUTF();
                        byte _tabc = dis.readByte();
                        short _tabx = dis.readShort();
                        String _tabs = dis.readUTF();
                        int _tabValue = dis.readInt();
                        // All replacement fields are read before the null check, so the packet is
                        // consumed whether or not actionQueue exists.
                        if (GameState.getInstance().actionQueue != null) {
                            for (short item_ii = 0; item_ii < GameState.getInstance().actionQueue.size(); item_ii++) {
                                Unit unit = (Unit) GameState.getInstance().actionQueue.elementAt(item_ii);
                                if (unit.level == tab_id) {
                                    unit.level = _tabid;
                                    unit.attack = _tabx;
                                    unit.name = _tabn;
                                    unit.title = _tabs;
                                    unit.direction = _tabc;
                                    unit.y = _tabValue;
                                    break;
                                }
                            }
                        }
                    } else {
                        if (GameState.getInstance().actionQueue != null) {
                            for (short item_ii = 0; item_ii < GameState.getInstance().actionQueue.size(); item_ii++) {
                                Unit unit = (Unit) GameState.getInstance().actionQueue.elementAt(item_ii);
                                if (unit.level == tab_id) {
                                    // After a removal, an emptied queue becomes null rather than
                                    // staying an empty vector, and the scroll is adjusted only
                                    // when entries remain. For example, removing one of three
                                    // entries leaves two, and adjustScroll receives 2.
                                    GameState.getInstance().actionQueue.removeElementAt(item_ii);
                                    if (GameState.getInstance().actionQueue.isEmpty()) {
                                        GameState.getInstance().actionQueue = null;
                                        break;
                                    }
                                    BattleUi.getInstance().adjustScroll(GameState.getInstance().actionQueue.size(), BattleUi.getInstance().getSlotCount(), (short) BattleUi.getInstance().visibleRows);
                                    break;
                                }
                            }
                        }
                    }
                    // Properties are reloaded whenever the status layer is open, whether or not
                    // any entry matched.
                    if (GameScreen2.getInstance().statusLayer != null)
                        BattleUi.getInstance().reloadProperties();
                    break;
                }
                case 3592: {
                    // Each of the _tnx pairs is an int id followed by a short value. Both are read
                    // before the search, so the stream stays aligned even when waypoints is null
                    // or nothing matches. The first waypoint whose level equals the id gets the
                    // value as its speed.
                    short _tnx = dis.readShort();
                    Unit unit = null;
                    for (int q_ii = 0; q_ii < (int) _tnx; q_ii++) {
                        int skill_all_id = dis.readInt();
                        short all_cd = dis.readShort();
                        for (int j = 0; GameState.getInstance().waypoints != null && j < GameState.getInstance().waypoints.size(); j++) {
                            unit = (Unit) GameState.getInstance().waypoints.elementAt(j);
                            if (unit != null && skill_all_id == unit.level) {
                                unit.speed = all_cd;
                                break;
                            }
                        }
                    }
                    break;
                }
                case 3593: {
                    // The fields after the id are read only for the waypoint whose level equals
                    // i_id. Here both x and y are scaled by 1000, with no clamping of y. mp and
                    // job follow the same first-non-zero rule as case 3588.
                    int i_id = dis.readInt();
                    if (GameState.getInstance().waypoints != null) {
                        for (int i = 0; i < GameState.getInstance().waypoints.size(); i++) {
                            Unit unit = (Unit) GameState.getInstance().waypoints.elementAt(i);
                            if (unit.level == i_id) {

                                int _readAgain = dis.readInt();
                                unit.x = _readAgain * 1000;

                                int _readAgain2 = dis.readInt();
                                unit.y = _readAgain2 * 1000;

                                unit.speed = dis.readShort();
                                unit.team = dis.readByte();
                                unit.hp = dis.readShort();
                                short sMagic = dis.readShort();
                                byte bMagic = dis.readByte();
                                byte bAttack = dis.readByte();
                                if (sMagic != 0) {
                                    unit.mp = sMagic;
                                    unit.job = 0;
                                } else if (bMagic != 0) {
                                    unit.mp = bMagic;
                                    unit.job = (byte) 1;
                                } else if (bAttack != 0) {
                                    unit.mp = bAttack;
                                    unit.job = (byte) 2;
                                }
                                break;
                            }
                        }
                    }
                    break;
                }
                case 3601: {
                    // All six fields are read before the state check, so the packet is fully
                    // consumed even when the offer is ignored.
                    String inviterName = dis.readUTF();
                    byte reviveType = dis.readByte();
                    byte reviveFlag = dis.readByte();
                    int costX = dis.readInt();
                    int costY = dis.readInt();
                    short waitSeconds = dis.readShort();

                    // only a dead player can be offered a revive
                    if (BattleUnit.instance.stateCode == 5) {
                        GameState.timeB = System.currentTimeMillis();
                        // waitSeconds is a short, so at most 32767 seconds, and multiplied by 1000
                        // that stays within int range. timeD and timeC start out equal, and timeB
                        // records when the countdown began.
                        GameState.timeD = waitSeconds * 1000;
                        GameState.timeC = GameState.timeD;
                        GameState.tagD = new StringBuffer().append(inviterName).append("\u60f3\u8981\u590d\u6d3b\u4f60\uff0c\u662f\u5426\u63a5\u6536\uff1f").toString();

                        // The offer's name, type, flag and two cost ints are stored on
                        // BattleScreen fields before handleEvent((byte) 6) runs, so they are in
                        // place when that event is handled.
                        BattleScreen.getInstance().targetName = inviterName;
                        BattleScreen.getInstance().targetKind = reviveType;
                        BattleScreen.getInstance().lastStep = reviveFlag;
                        BattleScreen.getInstance().selectedIndex2 = costX;
                        BattleScreen.getInstance().lastY = costY;

                        BattleScreen.getInstance().handleEvent((byte) 6);
                    }
                    break;
                }
                case 3858: {
                    DebugLog.getInstance().log("\u8bf7\u6c42\u8ba1\u8d39\u670d\u52a1\u5668,\u83b7\u5f97\u8ba1\u8d39\u65b9\u5f0f");
                    // The first byte both picks the layout and is kept in GameState.difficulty. 0
                    // brings no more fields; 1 brings four strings and a byte; 2 brings a string,
                    // a byte and a string. Other values read nothing more. nameD is written by
                    // both layouts 1 and 2.
                    GameState.difficulty = dis.readByte();
                    if (GameState.difficulty == 0) {

                    } else if (GameState.difficulty == 1) {
                        GameState.nameA = dis.readUTF();
                        GameState.nameB = dis.readUTF();
                        GameState.nameC = dis.readUTF();
                        GameState.nameD = dis.readUTF();
                        GameState.sortMode = dis.readByte();
                    } else if (GameState.difficulty == 2) {
                        GameState.tagText = dis.readUTF();
                        GameState.lastSort = dis.readByte();
                        GameState.nameD = dis.readUTF();
                    }
                    // pendingReady is set just before the check, so sync runs only if
                    // pendingAccept is already true, and then both flags are cleared. If
                    // pendingAccept is false, pendingReady stays true after this packet.
                    GameState.pendingReady = true;
                    if (GameState.pendingAccept && GameState.pendingReady) {
                        NetworkSender.getInstance().sync();
                        GameState.pendingAccept = false;
                        GameState.pendingReady = false;
                    }
                    break;
                }
                case 5121: {
                    String _msg = dis.readUTF();
                    // loaded is set and the current connection is closed before any dialog
                    // appears.
                    GameState.getInstance().loaded = true;
                    ConnectionManager.getInstance().disconnect(ConnectionManager.getInstance().connection);
                    // With offsetX 1, the server's own text is shown, after the chat form is
                    // cleared if one exists. Any other value shows a fixed text and leaves the
                    // chat form alone. Both branches use dialog code 7.
                    if (GameConfig.offsetX == 1) {
                        if (ChatMessageForm.getInstance() != null) {
                            ChatMessageForm.getInstance().clearState();
                        }
                        SceneManager.getInstance().showLayer((byte) 7);
                        TradeScreen.getInstance().openMessage((byte) 7, _msg, (byte) 2);
                    } else {
                        SceneManager.getInstance().showLayer((byte) 7);
                        TradeScreen.getInstance().openMessage((byte) 7, "\u5df2\u4ece\u767b\u9646\u670d\u52a1\u5668\u65ad\u5f00", (byte) 2);
                    }
                    break;
                }
                case 6659: {
                    byte curIdx = dis.readByte();
                    // The record is read before the check, so the packet is consumed even when it
                    // is not applied. When curIdx is the current action and scriptTable exists,
                    // the old entry under the record's version is removed, its image requested,
                    // and the new record put under the same key.
                    Item2 tmpAid = ObjectReader.getInstance().readRecord(dis, true);
                    if (BattleScreen.getInstance().isCurrentAction(curIdx)) {
                        if (GameState.getInstance().scriptTable != null) {
                            ObjectReader.getInstance().refresh();
                            GameState.getInstance().scriptTable.remove(new Integer(tmpAid.version));
                            BattleScreen.getInstance().loadImage(tmpAid.code, "prop");
                            GameState.getInstance().scriptTable.put(new Integer(tmpAid.version), tmpAid);
                        }
                    }
                    break;
                }
                case 6661: {
                    // The packet has no fields; it only asks ObjectReader to clear everything it
                    // holds.
                    ObjectReader.getInstance().clearAll();
                    break;
                }
                case 6662: {
                    // Three fields arrive: the pack index, an inner flag, and an item value. The
                    // inner flag decides what the item value means: 0 makes it a position in
                    // actionQueue, and any other value makes it a key matched against a field of
                    // each entry.
                    byte packIdx = dis.readByte();
                    byte interanlIdx = dis.readByte();
                    int itemIdx = dis.readInt();
                    // Nothing is removed unless turnCount equals the npc's id and the last entry
                    // of rows carries state packIdx. In that case rows must be non-empty, since
                    // its last element is read directly.
                    if (GameState.getInstance().turnCount == GameState.getInstance().npc.id) {
                        GameRecord currentAction = (GameRecord) GameState.getInstance().rows.elementAt(GameState.getInstance().rows.size() - 1);
                        if (currentAction.state == packIdx) {
                            ObjectReader.getInstance().refresh();
                            // The action kind chooses the collection and the matched field: -12
                            // and 12 compare Unit.level, 17 compares RecordData.count, 13 removes
                            // a scriptTable key, and every other kind compares Item2.timestamp.
                            switch (currentAction.kind) {
                                case -12:
                                    if (GameState.getInstance().actionQueue != null) {
                                        int _code;
                                        if (interanlIdx == 0) {
                                            // The level is captured before the positional removal
                                            // so that the same item can then be found in
                                            // BattleUi.entries by that level.
                                            _code = ((Unit) GameState.getInstance().actionQueue.elementAt(itemIdx)).level;
                                            GameState.getInstance().actionQueue.removeElementAt(itemIdx);
                                            BattleUi.getInstance().hasPendingItems();

                                            // The removal is mirrored into entries by the removed
                                            // item's level. When entries empties it becomes null,
                                            // and the page is reset with setPage(1, 100, 2)
                                            // instead of recounted.
                                            for (byte b = 0; b < BattleUi.getInstance().entries.size(); b++) {
                                                if (_code == ((Unit) BattleUi.getInstance().entries.elementAt(b)).level) {
                                                    BattleUi.getInstance().entries.removeElementAt(b);
                                                    if (BattleUi.getInstance().entries.isEmpty()) {
                                                        BattleUi.getInstance().entries = null;
                                                        BattleUi.getInstance().setSoftKeys(1, 100, 2);
                                                        break;
                                                    }
                                                    BattleUi.getInstance().lineCount = (short) BattleUi.getInstance().entries.size();
                                                    BattleUi.getInstance().adjustScroll(BattleUi.getInstance().lineCount, BattleUi.getInstance().getSlotCount(), (short) BattleUi.getInstance().visibleRows);
                                                    break;
                                                }
                                            }
                                        } else {
                                            // Here the item value is a level, not an index. The
                                            // first match is removed from actionQueue, and then
                                            // the first entry with that level is removed from
                                            // BattleUi.entries.
                                            for (short i = 0; i < GameState.getInstance().actionQueue.size(); i++) {
                                                if (((Unit) GameState.getInstance().actionQueue.elementAt(i)).level == itemIdx) {
                                                    GameState.getInstance().actionQueue.removeElementAt(i);
                                                    // refreshBag returns a flag; lineCount and the page
                                                    // are only recomputed when it is true.
                                                    if (BattleUi.getInstance().hasPendingItems()) {
                                                        BattleUi.getInstance().lineCount = (short) GameState.getInstance().actionQueue.size();
                                                        BattleUi.getInstance().adjustScroll(BattleUi.getInstance().lineCount, BattleUi.getInstance().getSlotCount(), (short) BattleUi.getInstance().visibleRows);
                                                    }
                                                    break;
                                                }
                                            }
                                            for (short k = 0; k < BattleUi.getInstance().entries.size(); k++) {
                                                if (((Unit) BattleUi.getInstance().entries.elementAt(k)).level == itemIdx) {
                                                    BattleUi.getInstance().entries.removeElementAt(k);
                                                    if (BattleUi.getInstance().entries.isEmpty()) {
                                                        BattleUi.getInstance().entries = null;
                                                        BattleUi.getInstance().setSoftKeys(1, 100, 2);
                                                        break;
                                                    }
                                                    BattleUi.getInstance().lineCount = (short) BattleUi.getInstance().entries.size();
                                                    BattleUi.getInstance().adjustScroll(BattleUi.getInstance().lineCount, BattleUi.getInstance().getSlotCount(), (short) BattleUi.getInstance().visibleRows);
                                                    // Returning here ends the handler at the same point
                                                    // a break would, with cmd as the result.
                                                    return cmd;
                                                }
                                            }
                                        }
                                    }
                                    break;
                                case 12:
                                    if (GameState.getInstance().actionQueue != null) {
                                        short itemCount;
                                        if (interanlIdx == 0) {
                                            // The break leaves the case 12 block once the
                                            // positional removal is done, skipping the search
                                            // below.
                                            GameState.getInstance().actionQueue.removeElementAt(itemIdx);
                                            if (BattleUi.getInstance().hasPendingItems()) {
                                                BattleUi.getInstance().lineCount = (short) GameState.getInstance().actionQueue.size();
                                                BattleUi.getInstance().adjustScroll(BattleUi.getInstance().lineCount, BattleUi.getInstance().getSlotCount(), (short) BattleUi.getInstance().visibleRows);
                                            }
                                            break;
                                        }
                                        // The size is captured once, which is enough because the
                                        // loop breaks right after its single removal.
                                        itemCount = (short) GameState.getInstance().actionQueue.size();
                                        for (short i = 0; i < itemCount; i++) {
                                            if (((Unit) GameState.getInstance().actionQueue.elementAt(i)).level == itemIdx) {
                                                GameState.getInstance().actionQueue.removeElementAt(i);
                                                if (BattleUi.getInstance().hasPendingItems()) {
                                                    BattleUi.getInstance().lineCount = (short) GameState.getInstance().actionQueue.size();
                                                    BattleUi.getInstance().adjustScroll(BattleUi.getInstance().lineCount, BattleUi.getInstance().getSlotCount(), (short) BattleUi.getInstance().visibleRows);
                                                }
                                                break;
                                            }
                                        }
                                    }
                                    break;
                                case 13:
                                    // Only inner flag 1 applies here; any other value leaves
                                    // scriptTable unchanged. Removing the last key sets
                                    // scriptTable to null and resets the soft keys with
                                    // setSoftKeys(1, 100, 2).
                                    if (GameState.getInstance().scriptTable != null && !GameState.getInstance().scriptTable.isEmpty() && interanlIdx == 1) {
                                        GameState.getInstance().scriptTable.remove(new Integer(itemIdx));
                                        if (GameState.getInstance().scriptTable.isEmpty()) {
                                            GameState.getInstance().scriptTable = null;
                                            BattleUi.getInstance().setSoftKeys(1, 100, 2);
                                        }
                                    }
                                    break;
                                case 17:
                                    if (GameState.getInstance().actionQueue != null) {
                                        if (interanlIdx == 0) {
                                            GameState.getInstance().actionQueue.removeElementAt(itemIdx);
                                            if (BattleUi.getInstance().hasPendingItems()) {
                                                BattleUi.getInstance().lineCount = (short) GameState.getInstance().actionQueue.size();
                                                BattleUi.getInstance().adjustScroll(BattleUi.getInstance().lineCount, BattleUi.getInstance().getSlotCount(), (short) BattleUi.getInstance().visibleRows);
                                            }
                                            break;
                                        }
                                        for (short kol = 0; kol < GameState.getInstance().actionQueue.size(); kol++) {
                                            // For kind 17 the queue holds RecordData, and the item
                                            // value is matched against count. Unlike the
                                            // positional branch, no line count or scroll
                                            // adjustment follows the removal.
                                            if (((RecordData) GameState.getInstance().actionQueue.elementAt(kol)).count == itemIdx) {
                                                GameState.getInstance().actionQueue.removeElementAt(kol);
                                                BattleUi.getInstance().hasPendingItems();
                                                break;
                                            }
                                        }
                                    }
                                    break;
                                default:
                                    // The default kind also requires a non-empty queue, and it
                                    // treats entries as Item2, matched by timestamp.
                                    if (GameState.getInstance().actionQueue != null && !GameState.getInstance().actionQueue.isEmpty()) {
                                        short itemCount;
                                        if (interanlIdx == 0) {

                                            GameState.getInstance().actionQueue.removeElementAt(itemIdx);
                                            if (BattleUi.getInstance().hasPendingItems()) {
                                                BattleUi.getInstance().lineCount = (short) GameState.getInstance().actionQueue.size();
                                                BattleUi.getInstance().adjustScroll(BattleUi.getInstance().lineCount, BattleUi.getInstance().getSlotCount(), (short) BattleUi.getInstance().visibleRows);
                                            }
                                            break;
                                        }

                                        itemCount = (short) GameState.getInstance().actionQueue.size();

                                        for (short i = 0; i < itemCount; i++) {
                                            if (((Item2) GameState.getInstance().actionQueue.elementAt(i)).timestamp == itemIdx) {
                                                GameState.getInstance().actionQueue.removeElementAt(i);

                                                if (BattleUi.getInstance().hasPendingItems()) {
                                                    if (currentAction.kind == 16) {
                                                    }
                                                    BattleUi.getInstance().lineCount = (short) GameState.getInstance().actionQueue.size();
                                                    BattleUi.getInstance().adjustScroll(BattleUi.getInstance().lineCount, BattleUi.getInstance().getSlotCount(), (short) BattleUi.getInstance().visibleRows);
                                                }
                                                break;
                                            }
                                        }
                                    }
                                    break;
                            }
                        }
                    }
                    break;
                }
                case 7446: {
                    Item2 record = new Item2();
                    // The timestamp is read as a short here. price is not sent on the wire: it is
                    // looked up in GameConfig.rarityColors by slotType, so slotType must be a
                    // valid index of that array.
                    record.timestamp = dis.readShort();
                    record.title = dis.readUTF();
                    record.slotType = dis.readByte();
                    record.price = GameConfig.rarityColors[record.slotType];
                    record.count = (short) dis.readByte();
                    record.code = dis.readShort();
                    record.description = dis.readUTF();
                    record.equipSlot = dis.readByte();
                    // A single int fills both version and seed.
                    int version = dis.readInt();
                    record.version = version;
                    record.seed = version;
                    record.level = dis.readShort();
                    // If the status layer is open, the BattleUi layer is removed before the record
                    // is added.
                    if (GameScreen2.getInstance().statusLayer != null) {
                        SceneManager.getInstance().removeLayer((int) BattleUi.getInstance().layerCode);
                    }
                    ObjectReader.getInstance().addRecord(record);
                    break;
                }
                case 7449: {
                    byte _7449a = dis.readByte();
                    byte _7449b = dis.readByte();
                    byte _7449c = dis.readByte();
                    byte _7449e = dis.readByte();

                    // All four levels are stored first, and then the one matching the current
                    // action becomes currentLevel: action 10 takes levelA, 36 takes levelB, 37
                    // takes levelC, and 39 takes levelE. With none of these actions, currentLevel
                    // is unchanged.
                    GameState.getInstance().levelA = _7449a;
                    GameState.getInstance().levelB = _7449b;
                    GameState.getInstance().levelC = _7449c;
                    GameState.getInstance().levelE = _7449e;
                    if (BattleScreen.getInstance().isCurrentAction(10)) {
                        GameState.getInstance().currentLevel = GameState.getInstance().levelA;
                        // The soft keys are reset only when the status layer is open, scriptTable
                        // is null, and the chosen level is at least 40. For example, level 40
                        // qualifies and 39 does not.
                        if (GameScreen2.getInstance().statusLayer != null && GameState.getInstance().scriptTable == null && GameState.getInstance().currentLevel >= 40) {
                            BattleUi.getInstance().setSoftKeys(1, 100, 2);
                        }
                    } else {
                        if (BattleScreen.getInstance().isCurrentAction(36)) {
                            GameState.getInstance().currentLevel = GameState.getInstance().levelB;
                            if (GameScreen2.getInstance().statusLayer != null && GameState.getInstance().scriptTable == null && GameState.getInstance().currentLevel >= 40) {
                                BattleUi.getInstance().setSoftKeys(1, 100, 2);
                            }
                        } else if (BattleScreen.getInstance().isCurrentAction(37)) {
                            GameState.getInstance().currentLevel = GameState.getInstance().levelC;
                            if (GameScreen2.getInstance().statusLayer != null && GameState.getInstance().scriptTable == null && GameState.getInstance().currentLevel >= 40) {
                                BattleUi.getInstance().setSoftKeys(1, 100, 2);
                            }
                        } else if (BattleScreen.getInstance().isCurrentAction(39)) {
                            GameState.getInstance().currentLevel = GameState.getInstance().levelE;
                            if (GameScreen2.getInstance().statusLayer != null && GameState.getInstance().scriptTable == null && GameState.getInstance().currentLevel >= 40) {
                                BattleUi.getInstance().setSoftKeys(1, 100, 2);
                            }
                        }
                    }
                    break;
                }
                case 7456: {
                    // The instance is taken from menuTable at optionCount before any field is
                    // read, and the updates below write into it directly.
                    Item2 currentInstance = (Item2) GameState.getInstance().menuTable.get(new Integer(GameState.getInstance().optionCount));
                    byte removeFlag = dis.readByte();
                    if (removeFlag == 1) {
                        // With removeFlag 1, the scriptTable entry under the menu's selected index
                        // is removed and the alert updated. For action 10, the item table is
                        // selected again.
                        GameState.getInstance().scriptTable.remove(new Integer(GameState.getInstance().activeMenu.getSelectedIndex()));

                        BattleScreen.getInstance().updateMonsterAlert();
                        if (BattleScreen.getInstance().isCurrentAction(10)) {
                            BattleUi.getInstance().selectItem(GameState.getInstance().itemTable, BattleUi.getInstance().menuCursor);
                        }
                    }

                    // An int, a byte and two shorts are read only to move past them to altName.
                    dis.readInt();
                    dis.readByte();
                    dis.readShort();
                    dis.readShort();
                    currentInstance.altName = dis.readUTF();
                    // petS is both the mark value and the length of reserved. reserved is created
                    // and filled only when petS is positive; otherwise it keeps its prior value.
                    byte petS = dis.readByte();
                    currentInstance.mark = petS;

                    if (petS > 0) {
                        currentInstance.reserved = new byte[petS];
                        for (int byte_ui = 0; byte_ui < petS; byte_ui++) {
                            currentInstance.reserved[byte_ui] = dis.readByte();
                        }
                    }

                    // finished is the flag that case 11298 sets for type 2, and it is consumed
                    // here: the price input refreshes when the UI mode is 11, and the flag is
                    // cleared either way.
                    if (GameState.getInstance().finished) {
                        if (BattleUi.getInstance().getMode() == 11)
                            BattleUi.getInstance().priceInput.refresh();
                        GameState.getInstance().finished = false;
                    }
                    break;
                }
                case 7458: {
                    // The itemTable entry under key 4 holds these counters. It is updated only
                    // when its timestamp equals stamp; otherwise the rest of the packet is not
                    // read.
                    int stamp = dis.readInt();
                    Item2 killRecord = (Item2) GameState.getInstance().itemTable.get(new Integer(4));
                    if (killRecord.timestamp == stamp) {
                        StringBuffer bossText = new StringBuffer();
                        int bossKills = dis.readInt();
                        int bossTarget = dis.readInt();
                        byte bossLevel = dis.readByte();
                        // The text is a fixed label followed by kills/target; for example, 3 and
                        // 10 give 3/10 after the label. A note line is appended only when the
                        // level is positive, because only then is a note string present on the
                        // wire.
                        bossText.append("\u9996\u9886\u51fb\u6740\uff1a");
                        bossText.append(bossKills);
                        bossText.append("/");
                        bossText.append(bossTarget);
                        if (bossLevel > 0) {
                            String bossNote = dis.readUTF();
                            bossText.append("\n");
                            bossText.append(bossNote);
                        }
                        killRecord.imageName = bossText.toString();

                        // The previous level in payload[0] is compared before it is overwritten,
                        // so the banner appears only when the level changes. The clan level uses
                        // payload[1] in the same way.
                        if (killRecord.payload[0] != bossLevel) {
                            GameScreen2.getInstance().showBannerFor("\u5c60\u9b54\u7b49\u7ea7\u63d0\u5347\u5230\u4e86 " + bossLevel + " \u7ea7", 16642234);
                        }
                        killRecord.payload[0] = bossLevel;

                        StringBuffer clanText = new StringBuffer();
                        int clanKills = dis.readInt();
                        int clanTarget = dis.readInt();
                        byte clanLevel = dis.readByte();
                        clanText.append("\u6c0f\u65cf\u51fb\u6740\uff1a");
                        clanText.append(clanKills);
                        clanText.append("/");
                        clanText.append(clanTarget);
                        if (clanLevel > 0) {
                            String clanNote = dis.readUTF();
                            clanText.append("\n");
                            clanText.append(clanNote);
                        }
                        killRecord.soundName = clanText.toString();
                        // Same key in the same map, so this is the same record as killRecord.
                        Item2 current = (Item2) GameState.getInstance().itemTable.get(new Integer(4));
                        if (current.payload[1] != clanLevel) {
                            GameScreen2.getInstance().showBannerFor("\u6740\u622e\u7b49\u7ea7\u63d0\u5347\u5230\u4e86 " + clanLevel + " \u7ea7", 16642234);
                        }
                        killRecord.payload[1] = clanLevel;
                    }
                    break;
                }
                case 7459: {
                    // Both fields are read before any check, and the message is added whatever
                    // happens next.
                    byte slotKey = dis.readByte();
                    int stamp = dis.readInt();
                    GameScreen2.getInstance().addMessage("\u53e4\u8001\u7684\u5c01\u5370\u9010\u6e10\u6563\u53bb");
                    if (GameScreen2.getInstance().statusLayer != null) {
                        if (GameState.getInstance().scriptTable != null) {
                            if (GameState.getInstance().scriptTable.containsKey(new Integer(slotKey))) {
                                Item2 slotRecord = (Item2) GameState.getInstance().scriptTable.get(new Integer(slotKey));
                                // growth (the seal flag) is reset only when the entry under slotKey has the
                                // matching timestamp.
                                if (slotRecord.timestamp == stamp) {
                                    slotRecord.growth = 0;
                                    BattleUi.getInstance().selectItem(GameState.getInstance().scriptTable, BattleUi.getInstance().getSlotCount());
                                }
                            }
                        }
                    }
                    break;
                }
                case 7460: {
                    byte actionValue = dis.readByte();
                    // The chat form switches to mode 44 before the byte is stored as its pending
                    // action.
                    ChatMessageForm.getInstance().applyMode((byte) 44);
                    ChatMessageForm.getInstance().pendingAction = actionValue;
                    break;
                }
                case 7462: {
                    Item2 linkedItem = new Item2();
                    // hasDetail 1 means a full record follows, read by readInto plus four extra
                    // fields. Any other value brings only a slot type, a description and a price.
                    linkedItem.title = dis.readUTF();
                    byte hasDetail = dis.readByte();
                    if (hasDetail == 1) {
                        ObjectReader.getInstance().readInto(dis, linkedItem);
                        linkedItem.element = dis.readByte();
                        linkedItem.growth = (short) dis.readByte();
                        linkedItem.needLevel = dis.readShort();
                        linkedItem.seed = dis.readInt();

                        // hasMore is true only for the duration of loadSquad.
                        GameState.getInstance().hasMore = true;
                        BattleScreen.getInstance().loadSquad(linkedItem);
                        GameState.getInstance().hasMore = false;

                        // A new MenuScreen2 is built with the item's title and price, and is then
                        // reached through getInstance.
                        new MenuScreen2(linkedItem.title, linkedItem.price, (byte) 42);
                        MenuScreen2.getInstance().countItems();

                    } else {
                        linkedItem.slotType = dis.readByte();
                        linkedItem.description = dis.readUTF();
                        linkedItem.seed = dis.readInt();
                        // The text is the description, a newline, a label, then the seed. For
                        // example, description D and seed 250 give D, a line break, then the label
                        // followed by 250.
                        StringBuffer infoText = new StringBuffer();
                        infoText.append(linkedItem.description);
                        infoText.append("\n");
                        infoText.append("\u51fa\u552e\u4ef7\u683c\uff1a");
                        infoText.append(linkedItem.seed);

                        new MenuScreen2(linkedItem.title, linkedItem.price, (byte) 42);
                        MenuScreen2.getInstance().setText(infoText.toString());
                    }
                    break;
                }
                case 7475: {
                    byte confirm = dis.readByte();
                    if (confirm == 1) {
                        // cost is taken from costTable at the priceInput selection. costTable is
                        // filled by 7577 and must cover that index.
                        Item2 gem = (Item2) GameState.getInstance().scriptTable.get(new Integer(GameState.getInstance().activeMenu.getSelectedIndex()));
                        String gemName = gem.title;
                        // The cost is costs[costIndex]. costs has recipeCountB entries from case
                        // 7577, so the selection must be below that count.
                        byte costIndex = BattleUi.getInstance().priceInput.getSelectedIndex();
                        int cost = GameState.getInstance().costs[costIndex];
                        SceneManager.getInstance().showLayer((byte) 7);
                        TradeScreen.getInstance().openMessage((byte) 101,
                                new StringBuffer().append("\u4f7f\u7528").append(gemName).append("\u5b9d\u77f3\uff0c\u82b1\u8d39").append(cost).append("\u91d1\u94b1\u8fdb\u884c\u9576\u5d4c\uff0c\u786e\u5b9a\u7ee7\u7eed\u5417\uff1f").toString(), (byte) 2);
                    }
                    break;
                }
                case 7476: {
                    // result 0 opens dialog 113 and any other value opens 112, both with the
                    // server's text.
                    byte result = dis.readByte();
                    String resultText = dis.readUTF();
                    SceneManager.getInstance().showLayer((byte) 7);
                    if (result == 0)
                        TradeScreen.getInstance().openMessage((byte) 113, resultText, (byte) 2);
                    else
                        TradeScreen.getInstance().openMessage((byte) 112, resultText, (byte) 2);
                    break;
                }
                case 7577: {
                    GameState.getInstance();
                    // recipesReady is false while the three tables are rebuilt and becomes true
                    // only after all of them are read. An exception part-way through, such as from
                    // a negative count, leaves it false.
                    GameState.recipesReady = false;
                    // Each table is a byte count followed by that many ints. levels, costs and
                    // bonuses come in that order, and recipeText comes last.
                    GameState.getInstance().recipeCountA = dis.readByte();
                    GameState.getInstance().levels = new int[GameState.getInstance().recipeCountA];
                    for (int x2 = 0; x2 < GameState.getInstance().recipeCountA; x2++) {
                        GameState.getInstance().levels[x2] = dis.readInt();
                    }

                    GameState.getInstance().recipeCountB = dis.readByte();
                    GameState.getInstance().costs = new int[GameState.getInstance().recipeCountB];
                    for (int x2 = 0; x2 < GameState.getInstance().recipeCountB; x2++) {
                        GameState.getInstance().costs[x2] = dis.readInt();
                    }

                    GameState.getInstance().recipeCountC = dis.readByte();
                    GameState.getInstance().bonuses = new int[GameState.getInstance().recipeCountC];
                    for (int x2 = 0; x2 < GameState.getInstance().recipeCountC; x2++) {
                        GameState.getInstance().bonuses[x2] = dis.readInt();
                    }

                    GameState.getInstance();
                    GameState.recipesReady = true;
                    GameState.getInstance().recipeText = dis.readUTF();
                    break;
                }
                case 7682: {
                    String bannerHead = dis.readUTF();
                    String bannerBody = dis.readUTF();
                    int bannerColor = dis.readInt();
                    // repeat 1 shows the text as sent. Any other value appends an asterisk and the
                    // number, so head A, body B and repeat 3 give AB*3.
                    byte repeat = dis.readByte();
                    if (repeat == 1) {
                        GameScreen2.getInstance().showBannerFor(bannerHead + bannerBody, bannerColor);
                    } else {
                        GameScreen2.getInstance().showBannerFor(bannerHead + bannerBody + "*" + repeat, bannerColor);
                    }
                    break;
                }
                case 10497: {
                    short rowCount = 0;
                    rowCount = dis.readShort();
                    String[][] rows = null;
                    if (rowCount > 0) {
                        rows = new String[rowCount][3];
                        for (short row = 0; row < rowCount; row++) {
                            String rowTitle = dis.readUTF();
                            rows[row][0] = rowTitle;
                            int taskId = dis.readInt();
                            String rowText = dis.readUTF();
                            StringBuffer stringBuffer = new StringBuffer();
                            stringBuffer.append("\u7f16\u53f7\uff1a").append(taskId).append(rowText);
                            rows[row][1] = stringBuffer.toString();
                        }
                    }
                    break;
                }
                case 10499: {
                    short dungeonId = dis.readShort();
                    short argA = dis.readShort();
                    short argB = dis.readShort();

                    // The three shorts are stored in GameConfig in a crossed order: argA to
                    // scrollY, argB to pageWidth, and dungeonId to scrollX. This happens before
                    // dialog -20 opens.
                    GameConfig.scrollY = argA;
                    GameConfig.pageWidth = argB;
                    GameConfig.scrollX = dungeonId;

                    SceneManager.getInstance().showLayer((byte) 7);
                    TradeScreen.getInstance().openMessage((byte) -20, "\u8bf7\u9009\u62e9\u526f\u672c\u6a21\u5f0f", (byte) 2);
                    break;
                }
                case 10765: {
                    // The packet has up to four sections. The first count brings parts and then
                    // NPCs, but the NPC count is present only when the part count is positive.
                    byte combatantCount = dis.readByte();
                    if (combatantCount > 0) {
                        // allocateSlots returns the first row reserved for this batch. NPC i is
                        // written to blocked row rotation + i, with Y in column 0 and X in column
                        // 1.
                        short rotation = SceneManager.getInstance().allocateSlots((short) combatantCount);
                        for (byte c = 0; c < combatantCount; c++) {
                            // Each part record is two shorts, a byte, a short and a byte; index 2
                            // is fixed at 0 here.
                            short[] arrc = new short[6];
                            arrc[0] = dis.readShort();
                            arrc[1] = dis.readShort();
                            arrc[2] = 0;
                            arrc[3] = dis.readByte();
                            arrc[4] = dis.readShort();
                            arrc[5] = dis.readByte();
                            ResourceLoader.getInstance().addPart(arrc);
                        }

                        byte npcCount = dis.readByte();
                        Npc npc;
                        for (byte npcIndex = 0; npcIndex < npcCount; npcIndex = (byte) (npcIndex + 1)) {
                            npc = new Npc();
                            int shopId = dis.readInt();
                            byte ownerNpcX = dis.readByte();
                            byte ownerNpcY = dis.readByte();
                            // The shop id from the packet is used for init, for id, and for all
                            // three short arguments of loadFromData, which runs after rawText has
                            // been set.
                            npc.init(shopId, ownerNpcX, ownerNpcY);
                            npc.id = shopId;
                            npc.rawText = dis.readUTF();
                            npc.loadFromData((short) npc.id, (short) shopId, (short) shopId, false);
                            npc.visible = true;
                            npc.registered = false;
                            npc.label = "\u8def\u724c";
                            GameMap.getInstance().blocked[rotation + npcIndex][0] = ownerNpcY;
                            GameMap.getInstance().blocked[rotation + npcIndex][1] = ownerNpcX;
                            BattleScreen.getInstance().addPlayer(npc);
                        }
                    }

                    combatantCount = dis.readByte();
                    Mark mark;
                    if (combatantCount > 0) {
                        // frameTable and the occupancy grid are created together the first time
                        // marks arrive, with the grid sized mapRows by mapCols. Later packets
                        // reuse both.
                        if (GameState.getInstance().frameTable == null) {
                            GameState.getInstance().frameTable = new Hashtable();
                            GameMap.getInstance().occupancy = new byte[GameMap.getInstance().mapRows][GameMap.getInstance().mapCols];
                        }
                        for (byte typeId = 0; typeId < combatantCount; typeId = (byte) (typeId + 1)) {
                            // Each mark is an id, two bytes passed to setCell, and a label. Every
                            // mark gets kind 2 and power 1.
                            mark = new Mark();
                            mark.id = dis.readInt();
                            mark.kind = 2;
                            byte typePos = dis.readByte();
                            byte createTime = dis.readByte();
                            mark.label = dis.readUTF();
                            mark.setCell(typePos, createTime);
                            mark.setPower((short) 1);
                            BattleScreen.getInstance().addTileEntry(mark);
                        }
                    }

                    byte k = 0;
                    // Two rounds follow, k = 0 and then k = 1. Each reads frames and then entries,
                    // and readEntry learns the round through k == 0. A round's entry count is read
                    // only when its frame count is positive.
                    while (k < 2) {
                        DebugLog.getInstance().log((k == 0) ? "\u4efb\u52a1\u673a\u5173" : "\u4efb\u52a1\u7269\u54c1");
                        combatantCount = dis.readByte();
                        if (combatantCount > 0) {
                            byte l = 0;
                            while (l < combatantCount) {
                                short[] arrc;
                                arrc = new short[6];
                                short com0 = dis.readShort();
                                short com1 = dis.readShort();
                                short col = com0;
                                byte row = dis.readByte();
                                short frame = dis.readShort();
                                byte p = dis.readByte();
                                // Elements 0 and 1 both hold the first short and element 2 holds
                                // the second, unlike the part records above where index 2 is 0.
                                arrc[0] = col;
                                arrc[1] = com0;
                                arrc[2] = com1;
                                arrc[3] = row;
                                arrc[4] = frame;
                                arrc[5] = p;
                                DebugLog.getInstance().log("pic/anu = " + com0 + "/" + com1);
                                ResourceLoader.getInstance().addFrame(arrc);
                                ++l;
                            }
                            combatantCount = dis.readByte();
                            l = 0;
                            while (l < combatantCount) {
                                ObjectReader.getInstance().readEntry(dis, k == 0);
                                ++l;
                            }
                        }
                        ++k;
                    }
                    break;
                }
                case 10769: {
                    // buildingCount is a signed byte, so the three arrays hold at most 127
                    // buildings.
                    byte buildingCount = dis.readByte();
                    GameMap.getInstance().buildingIds = new short[buildingCount];
                    GameMap.getInstance().buildingImages = new Image[buildingCount];
                    GameMap.getInstance().buildingIds = new short[buildingCount];
                    GameMap.getInstance().buildingSizes = new short[buildingCount][2];
                    // Every building shares one image, loaded by viewportSize. Its width goes to
                    // scrollY and its height to scrollX, and those two become each building's
                    // size.
                    GameMap.getInstance().cursorImage = ResourceLoader.loadImage(GameMap.getInstance().viewportSize + "", "building");
                    GameMap.getInstance().scrollY = (short) GameMap.getInstance().cursorImage.getWidth();
                    GameMap.getInstance().scrollX = (short) GameMap.getInstance().cursorImage.getHeight();
                    short maxHeight = 0;
                    byte b = 0;
                    while (b < buildingCount) {
                        GameMap.getInstance().buildingIds[b] = dis.readShort();
                        GameMap.getInstance().buildingImages[b] = GameMap.getInstance().cursorImage;
                        if (GameMap.getInstance().buildingImages[b] != null) {
                            GameMap.getInstance().buildingSizes[b][0] = GameMap.getInstance().scrollY;
                            GameMap.getInstance().buildingSizes[b][1] = GameMap.getInstance().scrollX;

                            if (GameMap.getInstance().buildingSizes[b][1] > maxHeight) {
                                maxHeight = GameMap.getInstance().buildingSizes[b][1];
                            }
                        }

                        ++b;
                    }
                    // stage is the tallest height divided by 16, plus 1, using integer division:
                    // 40 gives 3, 16 gives 2, and 0 gives 1.
                    GameMap.getInstance().stage = (byte) (maxHeight / 16 + 1);
                    // The route count is in triples, so a count of 4 reads 12 shorts.
                    short[] routes = new short[dis.readShort() * 3];
                    for (int i = 0; i < routes.length; ++i) {
                        routes[i] = dis.readShort();
                    }
                    GameMap.getInstance().indexRoutes(routes, buildingCount, GameMap.getInstance().buildingIds);

                    // The grid is a byte block with a short length, read completely by readFully
                    // before setGrid.
                    byte[] data = new byte[dis.readShort()];
                    dis.readFully(data);
                    GameMap.getInstance().setGrid(data);
                    break;
                }
                case 10770: {
                    short mapId = dis.readShort();
                    short mapRoute = dis.readShort();
                    // The route is unlocked only when the packet's map id equals GameMap.count.
                    if (mapId == GameMap.getInstance().count)
                        GameMap.getInstance().unlockRoute(mapRoute);
                    break;
                }
                case 10771: {
                    String forwardMessage = dis.readUTF();
                    // The string is read only to consume it. Layer 7 closes only if the dialog's
                    // eventCode is 10, and layer 6 closes only when an overlay exists.
                    if (TradeScreen.getInstance() != null && TradeScreen.getInstance().eventCode == 10)
                        SceneManager.getInstance().removeLayer(7);

                    if (GameScreen2.getInstance().overlay != null)
                        SceneManager.getInstance().removeLayer(6);
                    break;
                }
                case 10772: {
                    // Both checks come before the bytes are read, so a skipped packet leaves its
                    // two bytes unread.
                    if (ClientConfig.mode != 0 || !ClientConfig.enabled)
                        break;
                    byte weatherKind = dis.readByte();
                    byte weatherIntensity = dis.readByte();
                    // A non-zero kind drops the weather first, so it always builds a new one; kind
                    // 0 lets the running one fade out through reset.
                    if (weatherKind != 0)
                        GameState.getInstance().sceneInfo = null;
                    if (ClientConfig.enabled) {
                        if (weatherKind != 0) {
                            if (GameState.getInstance().sceneInfo == null)
                                GameState.getInstance().sceneInfo = new WeatherEffect();
                            GameState.getInstance().sceneInfo.start(weatherKind, weatherIntensity);
                        } else {
                            if (GameState.getInstance().sceneInfo != null)
                                GameState.getInstance().sceneInfo.reset();
                        }
                    }
                    break;
                }
                case 11281:
                case 11285: {
                    // The shop list is shared by 11281 and 11285. Each entry starts with a kind
                    // byte: 1 uses readRecordItem and anything else uses readRecord(dis, false).
                    // The price int follows either record. Entries are keyed by version, so two
                    // entries with the same version keep only the later one.
                    byte count = dis.readByte();
                    DebugLog.getInstance().log("\u4e2a\u4eba\u5546\u5e97\u7684\u7269\u54c1\u6570\u91cf = " + count);
                    String shopName = "";
                    Hashtable ht = null;
                    Item2 tradeRecord;
                    if (count > 0) {
                        shopName = dis.readUTF();
                        ht = new Hashtable(count);

                        for (byte i = 0; i < count; i = (byte) (i + 1)) {
                            byte kind = dis.readByte();
                            if (kind == 1) {
                                tradeRecord = ObjectReader.getInstance().readRecordItem(dis);
                                tradeRecord.targetType = kind;
                            } else {
                                tradeRecord = ObjectReader.getInstance().readRecord(dis, false);
                                tradeRecord.targetType = kind;
                            }
                            tradeRecord.slot = dis.readInt();
                            ht.put(new Integer(tradeRecord.version), tradeRecord);
                        }
                    }

                    // Images are requested in one pass after the whole table is built.
                    if (ht != null) {
                        Enumeration iter = ht.elements();
                        while (iter.hasMoreElements()) {
                            tradeRecord = (Item2) iter.nextElement();
                            BattleScreen.getInstance().loadImage(tradeRecord.code, "prop");
                        }
                    }

                    // 11285 requires the target actor to be a Combatant.
                    if (cmd == 11285) {
                        SceneManager.getInstance().showLayer((byte) 3);
                        BattleUi.getInstance().openScreen((byte) -72, ((Combatant) GameState.getInstance().actor).shopTitle);
                    }

                    // The name, the refresh and eventTable are set for both commands. A zero or
                    // negative count stores a null table and then clears spriteIndex.
                    BattleUi.getInstance().shopName = shopName;
                    ObjectReader.getInstance().refresh();
                    GameState.getInstance().eventTable = ht;
                    if (BattleScreen.getInstance().isCurrentAction(-72))
                        BattleUi.getInstance().selectItem(GameState.getInstance().eventTable, BattleUi.getInstance().nameInput.getSelectedIndex());
                    if (GameState.getInstance().eventTable == null)
                        GameState.getInstance().spriteIndex = null;
                    if (cmd == 11281) {
                        // For 11281, marginGap is also copied into currentLevel, and command -35
                        // and action 1 are then sent, in that order.
                        GameState.getInstance().currentLevel = GameState.getInstance().marginGap;

                        BattleScreen.getInstance().sendCommandWithArg((byte) -35, "\u4e2a\u4eba\u5546\u5e97");
                        NetworkSender.getInstance().sendAction((byte) 1);
                    }
                    break;
                }
                case 11282: {
                    byte recordKind = dis.readByte();
                    byte b_I = dis.readByte();

                    DebugLog.getInstance().log("\u5305\u88f9\u683c\u5b50\u7684\u6570\u91cf\uff1a" + b_I);
                    // A b_I of zero keeps the current value; otherwise b_I replaces it. The active
                    // menu, if any, receives the resulting count.
                    GameState.getInstance().currentLevel = b_I == 0 ? GameState.getInstance().currentLevel
                            : b_I;
                    if (GameState.getInstance().activeMenu != null)
                        GameState.getInstance().activeMenu.setItemCount(GameState.getInstance().currentLevel);

                    byte itemCount = dis.readByte();
                    Item2 item;
                    Hashtable stuff = new Hashtable();
                    // recordKind chooses one reader for every item, unlike the shop list, where
                    // each entry carries its own kind.
                    if (recordKind == 1) {
                        for (byte i = 0; i < itemCount; ++i) {
                            item = ObjectReader.getInstance().readRecordItem(dis);
                            item.targetType = recordKind;
                            stuff.put(new Integer(item.version), item);
                        }

                    } else {
                        for (byte i = 0; i < itemCount; ++i) {
                            item = ObjectReader.getInstance().readRecord(dis, false);
                            item.targetType = recordKind;
                            stuff.put(new Integer(item.version), item);
                        }
                    }

                    if (GameScreen2.getInstance().statusLayer != null) {
                        Item2 bagRecord,
                                shopRecord;
                        if (stuff != null) {
                            Enumeration bagIter = stuff.elements();
                            while (bagIter.hasMoreElements()) {
                                bagRecord = (Item2) bagIter.nextElement();
                                // set when the record was used up by items placed in the shop
                                boolean bool = false;

                                if (GameState.getInstance().eventTable != null) {
                                    shopRecord = null;
                                    int bagVersion = bagRecord.version;
                                    Enumeration rs = GameState.getInstance().eventTable.elements();
                                    while (rs.hasMoreElements()) {
                                        shopRecord = (Item2) rs.nextElement();
                                        // A bag item matches a shop entry when its version equals
                                        // the entry's subtype and the timestamps are equal, and
                                        // each match subtracts the shop count. Example: 5 in the
                                        // bag and 2 in the shop leave 3; 5 and 5 leave 0, which
                                        // drops the item from the table, and its image is not
                                        // loaded.
                                        if (bagVersion == shopRecord.subtype && bagRecord.timestamp == shopRecord.timestamp) {
                                            bagRecord.count -= shopRecord.count;
                                            if (bagRecord.count == 0) {
                                                bool = true;
                                                stuff.remove(new Integer(bagRecord.version));
                                            }
                                        }
                                    }
                                }
                                if (!bool) {
                                    BattleScreen.getInstance().loadImage(bagRecord.code, "prop");
                                }
                            }
                        }

                        if (GameScreen2.getInstance().statusLayer != null) {
                            ObjectReader.getInstance().refresh();
                            // The filtered table replaces scriptTable, and the selection is
                            // refreshed only for action -35.
                            GameState.getInstance().scriptTable = stuff;
                            if (BattleScreen.getInstance().isCurrentAction(-35))
                                BattleUi.getInstance().selectItem(GameState.getInstance().scriptTable, GameState.getInstance().activeMenu.getSelectedIndex());
                            break;
                        }
                        GameState.getInstance().spriteIndex = null;
                    }
                    break;
                }
                case 11283: {
                    // The owner id comes first, then a flag; with flag 1 a label string follows.
                    int ownerNpcId = dis.readInt();
                    int originX = -1;
                    String ch_I = "";
                    byte config = dis.readByte();
                    if (config == 1)
                        ch_I = dis.readUTF();

                    // The owner id is compared against the local unit's id.
                    if (BattleUnit.instance.id == ownerNpcId) {
                        // For the local unit, flag 1 sets the label and closes layer 3 when action
                        // -35 is current. Any other flag clears the unit's state, posts a message,
                        // closes layer 3, and picks an auto skill.
                        if (config == 1) {
                            BattleUnit.instance.setLabelText(ch_I);
                            if (BattleScreen.getInstance().isCurrentAction(-35)) {
                                SceneManager.getInstance().removeLayer(3);
                            }
                        } else {
                            BattleUnit.instance.clearState();

                            GameScreen2.getInstance().addMessage("\u5546\u5e97\u5df2\u5173\u95ed");
                            SceneManager.getInstance().removeLayer(3);

                            BattleScreen.getInstance().chooseAutoSkill();
                        }
                    }

                    // The same update is applied to the owner in textTable when present. This can
                    // run in addition to the local branch above.
                    if (GameState.getInstance().textTable != null) {
                        Combatant owner = (Combatant) GameState.getInstance().textTable.get(new Integer(ownerNpcId));
                        if (owner != null) {
                            if (config == 1) {
                                owner.setLabelText(ch_I);
                            } else {
                                owner.clearState();
                                SceneManager.getInstance().removeLayer(3);
                            }
                        }
                    }
                    break;
                }
                case 11284: {
                    // The first byte is skipped. j_12 is the eventTable key, and k_12 chooses
                    // between a price change (1, followed by an int) and a removal. The price int
                    // is read only when the status layer is open in mode -35 or -72.
                    dis.readByte();
                    byte j_12 = dis.readByte();
                    byte k_12 = dis.readByte();
                    if (GameScreen2.getInstance().statusLayer != null && (BattleUi.getInstance().mode == -35 || BattleUi.getInstance().mode == -72)) {
                        Item2 shopRecord;

                        if (k_12 == 1) {
                            int newPrice = dis.readInt();
                            if (GameState.getInstance().eventTable != null) {
                                shopRecord = (Item2) GameState.getInstance().eventTable.get(new Integer(j_12));
                                if (shopRecord != null) {
                                    shopRecord.slot = newPrice;
                                    BattleUi.getInstance().selectItem(GameState.getInstance().eventTable, BattleUi.getInstance().nameInput.getSelectedIndex());
                                }
                            }
                        } else {
                            if (GameState.getInstance().eventTable != null) {
                                // An emptied table becomes null, and selectItem then receives
                                // null.
                                GameState.getInstance().eventTable.remove(new Integer(j_12));
                                if (GameState.getInstance().eventTable.isEmpty()) {
                                    GameState.getInstance().eventTable = null;
                                }
                                BattleUi.getInstance().selectItem(GameState.getInstance().eventTable, BattleUi.getInstance().nameInput.getSelectedIndex());
                            }
                        }
                    }
                    break;
                }
                case 11298: {
                    byte type = 0;
                    int timerValue = 0;
                    String _11298 = null;
                    type = dis.readByte();
                    timerValue = dis.readInt();
                    _11298 = dis.readUTF();

                    // finished becomes true only for type 2, and case 7456 consumes it later.
                    GameState.getInstance().finished = type == 2;
                    GameState.getInstance().timerValue = timerValue;
                    GameState.getInstance().caption = _11298;
                    BattleScreen.getInstance().handleEvent((byte) 18);
                    break;
                }
                case 11552: {
                    int monsterId = dis.readInt();
                    String chatMsg = dis.readUTF();
                    // Monster ids are looked up in stateTable, and an unknown id leaves the popup
                    // unset.
                    Monster cmonster = (Monster) GameState.getInstance().stateTable.get(new Integer(monsterId));
                    if (cmonster != null) {
                        cmonster.setPopupText(chatMsg);
                    }
                    break;
                }
                case 11557: {
                    int monsterId = dis.readInt();
                    byte pointX = dis.readByte();
                    byte pointY = dis.readByte();
                    Monster monster = (Monster) GameState.getInstance().stateTable.get(new Integer(monsterId));
                    if (monster != null) {
                        // The two bytes are stored as the return point before applyState((byte) 3,
                        // (byte) 5) runs.
                        monster.returnX = pointX;
                        monster.returnY = pointY;
                        monster.applyState((byte) 3, (byte) 5);
                    }
                    break;
                }
                case 11570: {
                    // mapId is read as a short into an int and compared with GameMap.count. The
                    // rest of the packet is read only for the current map.
                    int mapId = dis.readShort();
                    if (mapId == GameMap.getInstance().count) {
                        byte hasPart = dis.readByte();
                        // The optional part record has the same layout as the parts in 10765, with
                        // index 2 fixed at 0, but it goes to updatePart.
                        if (hasPart == 1) {
                            short[] part = new short[6];
                            part[0] = dis.readShort();
                            part[1] = dis.readShort();
                            part[2] = 0;
                            part[3] = dis.readByte();
                            part[4] = dis.readShort();
                            part[5] = dis.readByte();
                            ResourceLoader.getInstance().updatePart(part);
                        }
                        int monsterId = dis.readInt();
                        int hpValue = dis.readInt();
                        int displayHpValue = dis.readInt();
                        int maxHpValue = dis.readInt();
                        int displayMaxHpValue = dis.readInt();
                        short speedValue = dis.readShort();
                        // The final short is consumed without being stored.
                        dis.readShort();
                        Monster monster = (Monster) GameState.getInstance().stateTable.get(new Integer(monsterId));
                        if (monster != null) {
                            monster.hp = hpValue;
                            monster.displayHp = displayHpValue;
                            monster.maxHp = maxHpValue;
                            monster.displayMaxHp = displayMaxHpValue;
                            monster.speed = speedValue;
                            monster.applyState((byte) 3, (byte) 4);
                        }
                    }
                    break;
                }
                case 11571: {
                    byte col_L = dis.readByte();
                    byte row_L = dis.readByte();
                    byte type_L = dis.readByte();
                    // Type 1 reads an effect id and an int for startEffect. Any other type reads
                    // two bytes for setEffect. Both pass the tile and a duration of 3000.
                    if (type_L == 1) {
                        byte effectId = dis.readByte();
                        int throughX = dis.readInt();
                        GameMap.getInstance().startEffect(effectId, throughX, col_L, row_L, (short) 3000);
                    } else {
                        byte effectX = dis.readByte();
                        byte effectY = dis.readByte();
                        GameMap.getInstance().setEffect(effectX, effectY, col_L, row_L, (short) 3000, 1144385017);
                    }
                    break;
                }
                case 11572: {
                    int trapsX = dis.readInt();
                    int trapsY = dis.readInt();
                    byte kind = dis.readByte();
                    String eventText = dis.readUTF();
                    // trapsX goes into startMillis, which case 1059 also writes, and trapsY goes
                    // into maxScore, before message -8 shows the stored label.
                    GameState.getInstance().startMillis = trapsX;
                    GameState.getInstance().maxScore = trapsY;
                    GameState.getInstance().kindIndex = kind;
                    GameState.getInstance().label = eventText;
                    BattleScreen.getInstance().showMessage((byte) -8, GameState.getInstance().label);
                    break;
                }
                case 11573: {
                    int noticeValue = dis.readInt();
                    // The int and the short are stored before dialog -10 opens with the packet's
                    // text.
                    GameState.getInstance().waitTime = noticeValue;
                    short tutorialX = dis.readShort();
                    GameState.getInstance().sizeLimit = tutorialX;
                    String tutorialY = dis.readUTF();
                    SceneManager.getInstance().showLayer((byte) 7);
                    TradeScreen.getInstance().openMessage((byte) -10, tutorialY, (byte) 2);
                    break;
                }
                case 11574: {
                    byte _11574 = dis.readByte();
                    String _11574b = dis.readUTF();

                    // The level and label are stored and message -9 shown. The resource table is
                    // then read by the case below.
                    GameState.getInstance().eventLevel = _11574;
                    GameState.getInstance().label = _11574b;
                    BattleScreen.getInstance().showMessage((byte) -9, GameState.getInstance().label);
                    // the resource table follows this packet
                }
                case 11007: {
                    DebugLog.getInstance().log("\u83b7\u53d6\u8d44\u6e90\u914d\u7f6e\u8868!!!");
                    // The table is overwritten only when entryCount equals the existing length;
                    // otherwise the entries are left unread. In each row, the first string goes to
                    // column 1, the second to column 0, and the third to column 2.
                    int entryCount = dis.readInt();
                    if (ResourceList.resources.length == entryCount) {
                        for (int i = 0; i < entryCount; i++) {
                            String first = dis.readUTF();
                            String second = dis.readUTF();
                            String third = dis.readUTF();
                            ResourceList.resources[i][1] = first;
                            ResourceList.resources[i][0] = second;
                            ResourceList.resources[i][2] = third;
                        }
                    }
                    break;
                }
                case 15105: {
                    // Three longs are read, but only the third is kept, narrowed to int, so values
                    // outside int range lose their high bits.
                    long firstValue = dis.readLong();
                    long secondValue = dis.readLong();
                    long thirdValue = dis.readLong();
                    GameState.getInstance().extraCount = (int) thirdValue;
                    break;
                }
                case 15106: {
                    int rechargeValue = dis.readInt();
                    GameConfig.pageIndex = rechargeValue;
                    break;
                }
                case 15109: {
                    DebugLog.getInstance().log("8026\u83b7\u5f97\u5546\u57ce\u6570\u636e\u89e3\u6790\uff1a" + System.currentTimeMillis());

                    // The first byte is 1 when a fresh mall follows. Any other value rebuilds
                    // flagTable from the record stores named in GameState.tokens.
                    boolean updated = dis.readByte() == 1;
                    String title;
                    if (updated) {
                        DebugLog.getInstance().log("8026\u66f4\u65b0\u89e3\u6790\u5f00\u59cb\uff1a" + System.currentTimeMillis());
                        // Record stores from the previous token list are deleted before the new
                        // list is read.
                        if (GameState.tokens != null) {
                            for (int a = 0; a < GameState.tokens.length; a++) {
                                SaveStore.deleteStore(GameState.tokens[a]);
                            }
                        }

                        GameState.pendingCount = dis.readShort();

                        byte tabCount = dis.readByte();

                        GameState.pool = new Vector(1, 1);
                        for (int i = 0; i < tabCount; ++i) {
                            // Each tab is stored as a two-string array: [0] is the name and [1] is
                            // the byte as text.
                            String[] tab = new String[2];
                            tab[1] = "" + dis.readByte();
                            tab[0] = "" + dis.readUTF();
                            GameState.pool.addElement(tab);
                        }

                        byte shopCount = dis.readByte();
                        GameState.serverName = dis.readUTF();
                        if (shopCount <= 0) {
                            GameScreen2.getInstance().addMessage("\u6682\u65e0\u5546\u54c1");
                        } else {

                            Hashtable ht = new Hashtable(shopCount);
                            Hashtable each = null;
                            GameState.tokens = new String[shopCount];
                            GameState.keyBytes = new byte[shopCount];
                            for (byte countKind = 0; countKind < shopCount; ++countKind) {
                                short itemCount;

                                title = dis.readUTF();
                                GameState.tokens[countKind] = title;

                                itemCount = dis.readShort();
                                // currentLevel is rounded up past itemCount to the next multiple
                                // of 8: 5 items give 8, 8 give 16, and 13 give 16. The same value
                                // is kept per shop in keyBytes.
                                GameState.getInstance().currentLevel = (byte) ((itemCount / 8 + 1) * 8);
                                GameState.keyBytes[countKind] = GameState.getInstance().currentLevel;
                                each = new Hashtable(itemCount);
                                for (short m = 0; m < itemCount; ++m) {
                                    Item2 mallItem = new Item2();

                                    // version is the shop index. Each item is saved as bytes into
                                    // the store named by the shop title, and that store is opened
                                    // once the shop is complete.
                                    mallItem.version = countKind;
                                    mallItem.timestamp = dis.readInt();
                                    mallItem.title = dis.readUTF();
                                    mallItem.slotType = dis.readByte();
                                    mallItem.price = GameConfig.rarityColors[mallItem.slotType];
                                    mallItem.code = dis.readShort();
                                    mallItem.description = dis.readUTF();
                                    mallItem.slot = dis.readInt();
                                    mallItem.level = dis.readShort();
                                    mallItem.subtype = dis.readByte();
                                    mallItem.count = dis.readShort();

                                    each.put(new Integer(m), mallItem);
                                    SaveStore.saveRecord(title, mallItem.toBytes());

                                }
                                SaveStore.openStore(title);
                                ht.put(new Integer(countKind), each);

                            }
                            // After all shops are read, the pending count, server name, token
                            // list, key bytes and tabs are saved together, and the new table
                            // replaces flagTable.
                            ClientConfig.openStore("XJMALL");
                            ClientConfig.saveShop(GameState.pendingCount, GameState.serverName, GameState.tokens, GameState.keyBytes, GameState.pool);

                            GameState.getInstance().flagTable = ht;
                        }
                        DebugLog.getInstance().log("8026\u66f4\u65b0\u89e3\u6790\u7ed3\u675f\uff1a" + System.currentTimeMillis());
                    } else {
                        DebugLog.getInstance().log("8026\u4e0d\u66f4\u65b0\u8bfbRMS\u5f00\u59cb\uff1a" + System.currentTimeMillis());
                        // without an update the mall is read back from the record stores
                        if (GameState.tokens != null) {
                            // Each stored title becomes one table under its index, so flagTable
                            // here uses the same keys as the update path builds.
                            int countKind = GameState.tokens.length;
                            GameState.getInstance().flagTable = new Hashtable(countKind);
                            Hashtable each = null;

                            for (int i = 0; i < countKind; ++i) {
                                title = GameState.tokens[i];
                                each = SaveStore.loadRecords(title);
                                GameState.getInstance().flagTable.put(new Integer(i), each);
                                SaveStore.openStore(title);
                            }
                        }
                        DebugLog.getInstance().log("8026\u4e0d\u66f4\u65b0\u8bfbRMS\u7ed3\u675f\uff1a" + System.currentTimeMillis());
                    }
                    DebugLog.getInstance().log("8026\u663e\u793a\u5546\u57ce\u7ed3\u675f\uff1a" + System.currentTimeMillis());
                    break;
                }
                case 15110: {
                    String detailTitle = dis.readUTF();
                    int firstValue = dis.readInt();
                    int secondValue = dis.readInt();
                    byte flagValue = dis.readByte();
                    short specialReward = dis.readShort();
                    // parent is column 1 of the archive row at the UI's slot count. The six detail
                    // strings are kept in shopValues before the screen may open for action -16.
                    String parent = ((String[]) GameState.getInstance().archive.elementAt(BattleUi.getInstance().getSlotCount()))[1];
                    String[] f = new String[6];
                    f[0] = detailTitle;
                    f[1] = "" + firstValue;
                    f[2] = "" + secondValue;
                    f[3] = "" + flagValue;
                    f[4] = "" + specialReward;
                    f[5] = "" + parent;
                    GameState.getInstance().shopValues = f;
                    if (BattleScreen.getInstance().isCurrentAction(-16)) {
                        BattleUi.getInstance().openScreen((byte) -18, "\u70b9\u6570\u5145\u503c");
                    }
                    break;
                }
                case 15112: {
                    byte infoL = dis.readByte();
                    // A zero first count skips both lists, including the second count byte.
                    // sourceList rows fill indices 2, 3 and 5, and outbox rows fill all six.
                    if (infoL != 0) {
                        short i47 = 0;
                        GameState.getInstance().sourceList = new Vector(2, 2);
                        for (i47 = 0; i47 < infoL; i47++) {
                            String[] tmpInfo = new String[6];
                            byte b47 = dis.readByte();
                            String title = dis.readUTF();
                            String title2 = dis.readUTF();
                            tmpInfo[2] = "" + b47;
                            tmpInfo[3] = title;
                            tmpInfo[5] = title2;
                            GameState.getInstance().sourceList.addElement(tmpInfo);
                        }
                        byte tmp_a = dis.readByte();
                        if (tmp_a != 0) {
                            i47 = 0;
                            GameState.getInstance().outbox = new Vector(3, 1);
                            for (i47 = 0; i47 < tmp_a; i47++) {
                                byte b47 = dis.readByte();
                                String title = dis.readUTF();
                                byte b47_1 = dis.readByte();
                                String title2 = dis.readUTF();
                                int aa = dis.readInt();
                                String bb = dis.readUTF();
                                String[] tmpInfo = new String[6];
                                tmpInfo[0] = "" + b47;
                                tmpInfo[1] = title;
                                tmpInfo[2] = "" + b47_1;
                                tmpInfo[3] = title2;
                                tmpInfo[4] = "" + aa;
                                tmpInfo[5] = bb;
                                GameState.getInstance().outbox.addElement(tmpInfo);
                            }
                        }
                    }
                    // The panel opens when action -16 is current or the action panel's session id
                    // is -30, whether or not any lists arrived.
                    if (BattleScreen.getInstance().isCurrentAction(-16) || ActionPanel.getInstance().sessionId == -30) {
                        ObjectReader.getInstance().refresh();
                        ActionPanel.getInstance().open((byte) -18);
                    }
                    break;
                }
                case 15124: {
                    String reviveData = dis.readUTF();
                    // The text is stored in detailQuery before command -26 is sent.
                    GameState.getInstance().detailQuery = reviveData;
                    if (reviveData != null) {
                        BattleScreen.getInstance().sendCommandWithArg((byte) -26, "\u660e\u7ec6\u67e5\u8be2");
                    }
                    break;
                }
                case 15366: {
                    // Timing probe: recvTime and dDown are sender times, rewritten against the
                    // local clock on arrival. Example: recvTime 1000, dDown 1200 and arrival at
                    // 1500 give D 300 and T 500. T is added to totalBytes, and the line is stored
                    // in npcTable under _qq.
                    int _qq = dis.readInt();
                    long recvTime = dis.readLong();
                    long dUpload = dis.readLong();
                    long dDown = dis.readLong();
                    String recvPacket = dis.readUTF();

                    long receive = System.currentTimeMillis();

                    dDown = receive - dDown;
                    long nReal = receive - recvTime;

                    String str = _qq + " .U:" + dUpload + "/D:" + dDown + "/T:" + nReal + "ms\n";
                    GameConfig.totalBytes += nReal;
                    GameConfig.npcTable.put(new Integer(_qq), str);
                    GameConfig.retryCount ++;

                    GameScreen2.getInstance().repaint();
                    break;
                }
                case 16657: {
                    byte kind = dis.readByte();
                    int npcId = dis.readInt();

                    // kind 1 shows a text above the NPC, and other kinds clear it.
                    // randomTargetCount flips sign along with it: a positive value turns negative
                    // when a text appears and turns positive again when it clears, so 3 becomes -3
                    // and back.
                    if (kind == 1) {
                        String message = dis.readUTF();

                        if (GameState.getInstance().frameTable != null) {
                            Npc npc = BattleScreen.getInstance().findMonster(npcId);
                            if (npc != null) {
                                npc.setWrappedText(message);
                                npc.messageTimer = 1;
                                if (BattleScreen.getInstance().randomTargetCount > 0)
                                    BattleScreen.getInstance().randomTargetCount = (byte) -BattleScreen.getInstance().randomTargetCount;
                            }
                        }
                    } else {
                        if (GameState.getInstance().frameTable != null) {
                            Npc npc = BattleScreen.getInstance().findMonster(npcId);
                            if (npc != null) {
                                npc.messageTimer = 0;
                                npc.wrappedLines = null;
                                if (BattleScreen.getInstance().randomTargetCount < 0)
                                    BattleScreen.getInstance().randomTargetCount = (byte) -BattleScreen.getInstance().randomTargetCount;
                            }
                        }
                    }
                    break;
                }
                case 23042: {
                    byte petCount = dis.readByte();
                    // showMap is cleared before readPets. Command -50 is sent only when showMap is
                    // true again after reading; otherwise the handler returns at once. With no
                    // pets, both relation fields are zeroed, -50 is sent, and a message is added.
                    GameState.getInstance().partnerCount = petCount;
                    GameState.getInstance().showMap = false;
                    if (petCount > 0) {
                        GameState.getInstance().partnerPet = ObjectReader.getInstance().readPets(dis, petCount);
                        if (GameState.getInstance().partnerPet != null)
                            GameState.getInstance().partnerPet.setFrame((byte) 0, (byte) 2, (byte) 1);
                        if (!GameState.getInstance().showMap)
                            return cmd;
                        BattleScreen.getInstance().sendCommandWithArg((byte) -50, "");
                        GameState.getInstance().showMap = false;
                    } else {
                        GameState.getInstance().relation = GameState.getInstance().relationKind = 0;
                        BattleScreen.getInstance().sendCommandWithArg((byte) -50, "");
                        GameScreen2.getInstance().addMessage("\u60a8\u8fd8\u6ca1\u6709\u4f34\u4fa3");
                    }
                    break;
                }
                case 23318: {
                    dis.readInt();
                    String name = dis.readUTF();
                    // The leading int is skipped, and only the name is kept on the local unit.
                    BattleUnit.instance.guildName = name;
                    break;
                }
                case 23825: {
                    dis.readByte();
                    byte statusFlag = dis.readByte();
                    // Status 1 and the flashing flag move together: a zero byte removes the status
                    // and stops flashing, and any other value adds it and starts flashing.
                    if (statusFlag == 0) {
                        BattleScreen.getInstance().removeStatus((short) 1);
                        BattleScreen.getInstance().flashing = false;
                    } else {
                        BattleScreen.getInstance().addStatus((short) 1);
                        BattleScreen.getInstance().flashing = true;
                    }
                    break;
                }
                case 23826: {
                    String chatName = dis.readUTF();
                    String sampleText =
                            dis.readUTF();
                    // While the battle screen is active, the pair is kept in footer and helpText;
                    // otherwise it is applied at once. showMap is set either way, and case 23042
                    // tests it.
                    if (!BattleScreen.getInstance().active) {
                        ObjectReader.getInstance().applyPair(chatName, sampleText);
                    } else {
                        GameState.getInstance().footer = chatName;
                        GameState.getInstance().helpText = sampleText;
                    }

                    if (!GameState.getInstance().showMap) {
                        GameState.getInstance().showMap = true;
                    }
                    break;
                }
                case 23827: {
                    byte tag = dis.readByte();
                    int networkId = dis.readInt();
                    Actor actor = null;
                    int recHp = dis.readInt();
                    // tag 2 looks in textTable and also applies the health through
                    // applyMemberHealth; tag 3 looks in stateTable. displayHp is read only for a
                    // found actor, and the maximum values only for heroes, so how much of the
                    // packet is read depends on the actor.
                    if (tag == 2 && GameState.getInstance().textTable != null) {
                        BattleScreen.getInstance().applyMemberHealth((Combatant) GameState.getInstance().textTable.get(new Integer(networkId)), recHp, -1);
                        actor = (Actor) GameState.getInstance().textTable.get(new Integer(networkId));
                    } else if (tag == 3 && GameState.getInstance().stateTable != null) {
                        actor = (Actor) GameState.getInstance().stateTable.get(new Integer(networkId));
                    }
                    if (actor != null) {
                        actor.hp = recHp;
                        actor.displayHp = dis.readInt();
                        if (actor.isHero) {
                            actor.maxHp = dis.readInt();
                            if (tag == 2 && GameState.getInstance().textTable != null) {
                                BattleScreen.getInstance().applyMemberDefense((Combatant) GameState.getInstance().textTable.get(new Integer(networkId)), actor.maxHp, -1);
                                actor = (Actor) GameState.getInstance().textTable.get(new Integer(networkId));
                            }
                            actor.displayMaxHp = dis.readInt();
                        }
                    }
                    break;
                }
                case 23828: {
                    String systemNotice = dis.readUTF();
                    BattleScreen.getInstance().showMessage((byte) 5, systemNotice);
                    break;
                }
                case 23829: {
                    int eventA = dis.readInt();
                    int eventB = dis.readInt();
                    String eventInfo = dis.readUTF();
                    GameState.getInstance().cursorRow = eventA;
                    GameState.getInstance().cursorCol = eventB;
                    GameState.getInstance().tagD = eventInfo;
                    BattleScreen.getInstance().handleEvent((byte) -21);
                    break;
                }
                case 24082: {
                    byte pendingType = dis.readByte();
                    // The byte is stored as BattleScreen.pendingType, with zero kept as zero.
                    if (pendingType == 0) {
                        BattleScreen.getInstance().pendingType = 0;
                    } else {
                        BattleScreen.getInstance().pendingType = pendingType;
                    }
                    break;
                }
                case 24083: {
                    dis.readInt();
                    break;
                }
                case 24834: {
                    // Step 1 stores the inviter id and opens dialog 13 only when requestDialog
                    // agrees. Step 2 starts a duel with the opponent, position and time. Step 3
                    // skips a byte and ends the duel. Other values read nothing more.
                    byte duelStep = dis.readByte();
                    if (duelStep == 1) {
                        int inviterId = dis.readInt();
                        String inviterName = dis.readUTF();
                        GameState.getInstance().savedCount = inviterId;
                        if (BattleScreen.getInstance().requestDialog((byte) 13, (byte) 2))
                            TradeScreen.getInstance().openMessage((byte) 13, inviterName + "\u5411\u4f60\u53d1\u51fa\u4e86\u51b3\u6597\u9080\u8bf7\uff0c\u662f\u5426\u63a5\u53d7\uff1f", (byte) 2);
                    } else {
                        if (duelStep == 2) {
                            int opponentId = dis.readInt();
                            byte duelX = dis.readByte();
                            byte duelY = dis.readByte();
                            short duelTime = dis.readShort();
                            BattleScreen.getInstance().startDuel(opponentId, duelX, duelY, duelTime);
                        } else if (duelStep == 3) {
                            dis.readByte();
                            BattleScreen.getInstance().endDuel(true);
                        }
                    }
                    break;
                }
                default:
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return cmd;
    }

    /**
     * Compares dotted version strings part by part. The digits in each part form an int, other
     * characters are skipped, and a missing part counts as 0. Returns -1, 0 or 1. Example: 1.0
     * against 1 gives 0, and 2.1 against 2.03 compares 1 with 3 and gives -1.
     */
    private static int compareVersions(String a, String b) {
        int i = 0;
        int j = 0;
        while (i < a.length() || j < b.length()) {
            int x = 0;
            int y = 0;
            for (; i < a.length() && a.charAt(i) != '.'; i++) {
                if (Character.isDigit(a.charAt(i)))
                    x = x * 10 + (a.charAt(i) - '0');
            }
            for (; j < b.length() && b.charAt(j) != '.'; j++) {
                if (Character.isDigit(b.charAt(j)))
                    y = y * 10 + (b.charAt(j) - '0');
            }
            if (x != y)
                return x < y ? -1 : 1;
            // Both indices step past the dot. When one string has already ended, its index moves
            // beyond the length, and its later parts read as 0.
            i++;
            j++;
        }
        return 0;
    }
}
