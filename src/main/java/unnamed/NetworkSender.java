/*
 * Turns game actions into request packets, with one writer method for each request shape. Each
 * writer takes the shared stream from ConnectionManager.beginPacket under a fixed id and writes
 * its fields big-endian in a fixed order: byte 1, short 2, int 4, long 8, and UTF as a 2-byte
 * length plus the encoded text. It then calls sendIfReady. Many writers share one id and differ
 * only in body layout, and many overloads share a name, so the Java argument types at a call
 * decide which request goes out. An exception while writing is only printed, and the packet is
 * still passed on. The sender is a lazy singleton, and building it opens the HTTP login link.
 */
package unnamed;

import java.io.DataOutputStream;

/**
 * The packet writer. Each request is built in ConnectionManager's shared buffer: beginPacket(id)
 * writes the header, the body follows, and sendIfReady hands the bytes to PacketIO for the link
 * thread to send. The request ids are not in the first commit; the table below holds them all.
 * Where a handler shows the reply a request waits for, the request carries that reply's command
 * id; the other ids are free numbers from 0x7001 on.
 */
public class NetworkSender {
    // Request ids
    static final short QUICK_LOGIN = 783; // reply 783 new account
    static final short NOTICES = 784; // reply 784 name list
    static final short ROLE_LIST = 750; // reply 750 role list
    static final short TABLES = 738; // reply 738 state tables
    static final short ROLE_INFO = 1025; // reply 1025 own stats
    static final short MOVE = 1032; // reply 1032 position
    static final short KEEP_ALIVE = 5120; // reply none; the id ConnectionManager.sendEmptyPacket writes
    static final short NET_TEST = 15366; // reply 15366 timing echo
    static final short LOGIN = 735; // reply 735 server list, or 736 refusal
    static final short SERVER = 751; // reply 751 game server address
    static final short REGISTER = 756; // reply 756 saved account
    static final short DELETE_ROLE = 752; // reply 752 role removed
    static final short CREATE_ROLE = 753; // reply 753 new role
    static final short ENTER_GAME = 10753; // reply 10753, then 10754 and 1029
    // reply ObjectReader.DIALOG, the NPC dialog record; no decoder has an id for it, 23842 is free
    static final short NPC_DIALOG = 23842;
    static final short CHAT = 7681; // reply 7681 the line on its channel
    static final short SHOP = 23845; // reply 23845 price list
    static final short BAG_TAB = 7426; // reply 7426 the bag's equipment tab (screen 10)
    static final short USE_TAB = 7427; // reply 7427 the consumables tab (screen 36)
    static final short MATERIAL_TAB = 7430; // reply 7430 the tab of screen 37
    static final short QUEST_ITEM_TAB = 7429; // reply 7429 the tab of screen 38
    static final short PARTNER = 23042; // reply 23042 the partner's record
    /**
     * The ids from here run one by one from 0x7001 (28673) to 0x707A (28794), 122 in all. Each
     * stays below 0x7FFF, so it fits a positive short.
     */
    static final short STAGE = 0x7001;
    static final short ANNOUNCE = 0x7002;
    static final short CLIENT_INFO = 0x7003;
    static final short CHANGE_PASSWORD = 0x7004;
    static final short REGISTER_NAME = 0x7005;
    static final short STEP = 0x7006;
    static final short SETTINGS = 0x7007;
    static final short ATTACK = 0x7008;
    static final short PICKUP = 0x7009;
    static final short COLLECT = 0x700A;
    static final short MARK = 0x700B;
    static final short QUICK_SLOT = 0x700C;
    static final short SKILL = 0x700D;
    static final short SKILL_OPTION = 0x700E;
    static final short TELEPORT = 0x700F;
    static final short TRAVEL = 0x7010;
    static final short TARGET_INFO = 0x7011;
    static final short MAP_REFRESH = 0x7012;
    static final short CHAT_NAME = 0x7013;
    static final short TEAM_INVITE = 0x7014;
    static final short RELATION = 0x7015;
    static final short VIEW_BY_NAME = 0x7016;
    static final short MAIL_SEND = 0x7017;
    static final short POST = 0x7018;
    static final short GM_HELP = 0x7019;
    static final short GM_REPLY = 0x701A;
    static final short STATUS = 0x701B;
    static final short VIEW_POST = 0x701C;
    static final short MAIL_LIST = 0x701D;
    static final short GUILD_INVITE = 0x701E;
    static final short VIEW_PLAYER = 0x701F;
    static final short INSPECT = 0x7020;
    static final short TRADE = 0x7021;
    static final short DUEL = 0x7022;
    static final short MENTOR = 0x7023;
    static final short MARRIAGE = 0x7024;
    static final short TEAM = 0x7025;
    static final short TEAM_LEAVE = 0x7026;
    static final short LIST = 0x7027;
    static final short TRADE_ITEM = 0x7028;
    static final short TRADE_REMOVE = 0x7029;
    static final short TRADE_LOCK = 0x702A;
    static final short SLOT_ACTION = 0x702B;
    static final short MEMBER_PAGE = 0x702C;
    static final short LIST_BY_NAME = 0x702D;
    static final short EXCHANGE = 0x702E;
    static final short REPLY = 0x702F;
    static final short SIMPLE = 0x7030;
    static final short LIST_PAGE = 0x7031;
    static final short LIST_NAMED = 0x7032;
    static final short RANK = 0x7033;
    static final short PANEL = 0x7034;
    static final short PANEL_ID = 0x7035;
    static final short PAGE = 0x7036;
    static final short CATEGORY = 0x7037;
    static final short BAG = 0x7038;
    static final short EQUIP_LIST = 0x7039;
    static final short ITEM_ACTION = 0x703A;
    static final short ITEM_MOVE = 0x703B;
    static final short ITEM_INFO = 0x703C;
    static final short STALL_RECALL = 0x703D;
    static final short UNIT_ITEM = 0x703E;
    static final short BUY = 0x703F;
    static final short BUY_RECIPE = 0x7040;
    static final short ITEM_DETAIL = 0x7041;
    static final short PRICE = 0x7042;
    static final short PUNCH = 0x7043;
    static final short INSCRIBE = 0x7044;
    static final short REWARD = 0x7045;
    static final short CLAIM = 0x7046;
    static final short STALL_OPEN = 0x7047;
    static final short STALL_BROWSE = 0x7048;
    static final short STALL_MODE = 0x7049;
    static final short SHOP_CONFIRM = 0x704A;
    static final short SELECT = 0x704B;
    static final short MAP_ACTION = 0x704C;
    static final short SELECT_UNIT = 0x704D;
    static final short TASK = 0x704E;
    static final short STATE = 0x704F;
    static final short MOUNT = 0x7050;
    static final short ACTION_VALUE = 0x7051;
    static final short ITEM_USE = 0x7052;
    static final short USE = 0x7053;
    static final short TAB = 0x7054;
    static final short ITEM = 0x7055;
    static final short ITEM_PAIR = 0x7056;
    static final short ITEM_VALUE = 0x7057;
    static final short SIDE = 0x7058;
    static final short DROP = 0x7059;
    static final short DROP_KEY = 0x705A;
    static final short SLOT = 0x705B;
    static final short SLOT_TARGET = 0x705C;
    static final short EQUIP = 0x705D;
    static final short EQUIP_REWARD = 0x705E;
    static final short EQUIP_ENTRY = 0x705F;
    static final short EQUIP_REPLY = 0x7060;
    static final short JOIN = 0x7061;
    static final short ACTIVATE = 0x7062;
    static final short PAIR = 0x7063;
    static final short NAMED = 0x7064;
    static final short CHOICE = 0x7065;
    static final short CHAT_TYPE = 0x7066;
    static final short VIEW = 0x7067;
    static final short POSITION = 0x7068;
    static final short LIST_STEP = 0x7069;
    static final short GROUP = 0x706A;
    static final short GRANT = 0x706B;
    static final short ACCEPT = 0x706C;
    static final short DECLINE = 0x706D;
    static final short CANCEL = 0x706E;
    static final short CLOSE = 0x706F;
    static final short QUIT = 0x7070;
    static final short REVIVE = 0x7071;
    static final short REVIVE_PLACE = 0x7072;
    static final short OPTION = 0x7073;
    static final short TOP_UP = 0x7074;
    static final short TOP_UP_LOGIN = 0x7075;
    static final short SKILL_USE = 0x7076;
    static final short GEM = 0x7077;
    static final short TELEPORT_POINT = 0x7078;
    static final short PAY = 0x7079;
    static final short STALL_ACTION = 0x707A;

    /**
     * Built lazily by getInstance and set back to null by clears. Every writer reaches the same
     * ConnectionManager buffer through this one object.
     */
    private static NetworkSender instance;
    /** Cleared by ConnectionManager.onConnectionLost; set again when the login link opens. */
    public boolean active;

    static {
        // Runs once, when the class is first loaded and before any instance exists. cinitclone has
        // an empty body, so regClass is the only call here that can do work.
        Static.regClass(43);
        cinitclone();
    }

    /**
     * The first call builds the sender, and the constructor opens the login link. So the first
     * getInstance at start, and the first one after clears, both start a login connection as a
     * side effect.
     */
    public static NetworkSender getInstance() {
        if (instance == null) {
            instance = new NetworkSender();
        }
        return instance;
    }

    /** The first request of a run (the title stage) goes out on a login link opened here. */
    private NetworkSender() {
        // Construction and reconnect share reset, so both open the login link and set active in
        // the same way.
        reset();
    }

    /**
     * Opens the login link. It goes over HTTP to GameConfig.loginUrl (the servlet address, or the
     * -Dgame.server address when that is set); the 751 reply later opens the game link.
     */
    public void reset() {
        ConnectionManager.getInstance().connect((byte) 1, "http://" + GameConfig.loginUrl);
        // This is set only after connect returns normally. If connect throws, active keeps its
        // previous value.
        this.active = true;
    }

    /** Login with no account: the server makes one from the session id and answers 783. */
    public void startLogin() {
        // The body is one UTF string, a 2-byte length and then the text. A 10-character ASCII
        // session id makes a 12-byte body.
        DataOutputStream out = ConnectionManager.beginPacket(QUICK_LOGIN);
        try {
            // A null ClientConfig.sessionId makes writeUTF throw. The exception is only printed,
            // and the header-only packet still reaches sendIfReady below.
            out.writeUTF(ClientConfig.sessionId);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // sendIfReady runs even after a write error, so a packet goes out with whatever was
        // written before the exception.
        ConnectionManager.getInstance().sendIfReady();
    }

    /** After a reconnect the saved account logs in again (login type 2, as TradeScreen does). */
    public void resume() {
        // This reuses sendLogin with the stored account and password, so the server answers it the
        // same way it answers a manual login.
        sendLogin(ClientConfig.savedAccount, ClientConfig.savedPassword, (byte) 2);
    }

    /** Keep-alive while the link is busy (GameThread). */
    public void send() {
        // The packet has no body, only the header. GameScreen's thread calls this when the link is
        // busy, has been quiet for the timeout, and is not closing. While closing it uses
        // ConnectionManager.sendEmptyPacket instead.
        ConnectionManager.beginPacket(KEEP_ALIVE);
        ConnectionManager.getInstance().sendIfReady();
    }

    /** The personal stall: what the 11281 reply asks for next. */
    public void sendAction(byte kind) {
        // The body is a single byte, so the packet is the header plus 1 byte.
        DataOutputStream out = ConnectionManager.beginPacket(STALL_ACTION);
        try {
            out.writeByte(kind);
        } catch (Exception e) {
            e.printStackTrace();
        }
        ConnectionManager.getInstance().sendIfReady();
    }

    /**
     * The login stage the start screen has reached (1 title, 2 register, 3 login, 4 servers,
     * 5 roles, 6 create, 7 enter).
     */
    public void sendCommand(byte stage) {
        // Stage 4, for example, goes out as the one byte 0x04 after the header. Any stage outside
        // 1..7 is still written unchanged.
        DataOutputStream out = ConnectionManager.beginPacket(STAGE);
        try {
            out.writeByte(stage);
        } catch (Exception e) {
            e.printStackTrace();
        }
        ConnectionManager.getInstance().sendIfReady();
    }

    /** One network test packet: its number and the time it left; 15366 echoes both. */
    public void sendPending() {
        // The counter is raised before it is written, so each test carries a number one above the
        // last. That lets an echo be matched to the test it answers.
        GameConfig.selectedIndex++;
        DataOutputStream out = ConnectionManager.beginPacket(NET_TEST);
        try {
            out.writeInt(GameConfig.selectedIndex);
            // The millisecond clock takes 8 bytes, so the body is 4 + 8 = 12 bytes. Both values
            // come back in the echo, so the send time does not need to be stored on the client.
            out.writeLong(System.currentTimeMillis());
        } catch (Exception e) {
            e.printStackTrace();
        }
        ConnectionManager.getInstance().sendIfReady();
    }

    /**
     * The body is empty: the request id alone is the whole request.
     */
    public void requestNotices() {
        ConnectionManager.beginPacket(NOTICES);
        ConnectionManager.getInstance().sendIfReady();
    }

    /**
     * The body is empty. ANNOUNCE comes from the free range, so no reply id is tied to it.
     */
    public void refreshAnnouncements() {
        ConnectionManager.beginPacket(ANNOUNCE);
        ConnectionManager.getInstance().sendIfReady();
    }

    /** First request on the game link: the session number the 751 reply gave. */
    public void refreshConnection() {
        // The value is read when this is called, so a call before the 751 reply has filled
        // PacketIO.streamSource sends whatever the field held then. The body is always exactly 4
        // bytes.
        DataOutputStream out = ConnectionManager.beginPacket(ROLE_LIST);
        try {
            out.writeInt(PacketIO.streamSource);
        } catch (Exception e) {
            e.printStackTrace();
        }
        ConnectionManager.getInstance().sendIfReady();
    }

    /**
     * The body is empty, so the id alone selects the tables reply.
     */
    public void refreshBattle() {
        ConnectionManager.beginPacket(TABLES);
        ConnectionManager.getInstance().sendIfReady();
    }

    /**
     * The body is empty. The server has to identify the role without any field from the client.
     */
    public void requestRole() {
        ConnectionManager.beginPacket(ROLE_INFO);
        ConnectionManager.getInstance().sendIfReady();
    }

    /**
     * The body is one byte of client info, so the packet is always the header plus 1 byte.
     */
    public void sendClientInfo(byte info) {
        DataOutputStream out = ConnectionManager.beginPacket(CLIENT_INFO);
        try {
            out.writeByte(info);
        } catch (Exception e) {
            e.printStackTrace();
        }
        ConnectionManager.getInstance().sendIfReady();
    }

    /** The steps walked since the last report and the cell they end on. */
    public void sendMoves(byte[] moves, byte x, byte y) {
        // moves.length goes out as one byte, so at most 255 steps fit. writeByte keeps only the
        // low 8 bits, so 256 would arrive as 0. A null moves array throws at moves.length, before
        // anything is written.
        DataOutputStream out = ConnectionManager.beginPacket(MOVE);
        try {
            out.writeByte(moves.length);
            // The raw step bytes follow with no marker between steps, so the receiver depends on
            // the count byte just before them.
            out.write(moves);
            // The end cell comes after the steps. With 3 steps the body is 1 + 3 + 1 + 1 = 6
            // bytes.
            out.writeByte(x);
            out.writeByte(y);
        } catch (Exception e) {
            e.printStackTrace();
        }
        ConnectionManager.getInstance().sendIfReady();
    }

    /** Sends what the buffer holds even while the link is paused (1041, back to the start). */
    public void flush() {
        // This skips beginPacket, so no new header is written. It only pushes out what earlier
        // calls left in the shared buffer, and sends it even while the link is paused.
        ConnectionManager.getInstance().sendBuffered();
    }

    /** The pay request, once 3858 has told the billing mode. */
    public void sync() {
        // The one body byte is GameState.difficulty as it stands at the moment of the call.
        DataOutputStream out = ConnectionManager.beginPacket(PAY);
        try {
            out.writeByte(GameState.difficulty);
        } catch (Exception e) {
            e.printStackTrace();
        }
        ConnectionManager.getInstance().sendIfReady();
    }

    public void sendLogin(String account, String password, byte loginType) {
        // Two UTF strings and then the type byte. Account "ab" and password "cd" give 4 + 4 + 1 =
        // 9 body bytes.
        DataOutputStream out = ConnectionManager.beginPacket(LOGIN);
        try {
            out.writeUTF(account);
            out.writeUTF(password);
            // The type is the last byte, after both strings. resume passes 2.
            out.writeByte(loginType);
        } catch (Exception e) {
            e.printStackTrace();
        }
        ConnectionManager.getInstance().sendIfReady();
    }

    public void sendId(short serverId) {
        // This overloads sendId(int) by parameter type. A short argument lands here and sends
        // SERVER; an int argument sends DELETE_ROLE. So a cast at the call site decides which
        // request goes out, and an int variable holding a server id would delete a role instead.
        DataOutputStream out = ConnectionManager.beginPacket(SERVER);
        try {
            out.writeShort(serverId);
        } catch (Exception e) {
            e.printStackTrace();
        }
        ConnectionManager.getInstance().sendIfReady();
    }

    public void sendChangePassword(String account, String password, String newPassword) {
        // Three UTF strings in the order account, current password, new password. Each costs 2
        // bytes plus its encoded length.
        DataOutputStream out = ConnectionManager.beginPacket(CHANGE_PASSWORD);
        try {
            out.writeUTF(account);
            out.writeUTF(password);
            out.writeUTF(newPassword);
        } catch (Exception e) {
            e.printStackTrace();
        }
        ConnectionManager.getInstance().sendIfReady();
    }

    public void sendPhoneRegister(String account, String password, String phone) {
        // This uses the REGISTER id, as sendLoginCheck does. Both write the same three strings in
        // the same order, so the server gets identical bytes from either method.
        DataOutputStream out = ConnectionManager.beginPacket(REGISTER);
        try {
            out.writeUTF(account);
            out.writeUTF(password);
            out.writeUTF(phone);
        } catch (Exception e) {
            e.printStackTrace();
        }
        ConnectionManager.getInstance().sendIfReady();
    }

    public void sendRegisterName(String account) {
        // The body is only the account name, as one UTF string. writeUTF rejects text longer than
        // 65535 encoded bytes.
        DataOutputStream out = ConnectionManager.beginPacket(REGISTER_NAME);
        try {
            out.writeUTF(account);
        } catch (Exception e) {
            e.printStackTrace();
        }
        ConnectionManager.getInstance().sendIfReady();
    }

    public void sendLoginCheck(String account, String password, String phone) {
        // Same id, same fields and same order as sendPhoneRegister. Only the method name sets the
        // two apart in the client.
        DataOutputStream out = ConnectionManager.beginPacket(REGISTER);
        try {
            out.writeUTF(account);
            out.writeUTF(password);
            out.writeUTF(phone);
        } catch (Exception e) {
            e.printStackTrace();
        }
        ConnectionManager.getInstance().sendIfReady();
    }

    public void sendId(int roleId) {
        // An int argument selects this overload and DELETE_ROLE. The role id fills the 4-byte
        // body.
        DataOutputStream out = ConnectionManager.beginPacket(DELETE_ROLE);
        try {
            out.writeInt(roleId);
        } catch (Exception e) {
            e.printStackTrace();
        }
        ConnectionManager.getInstance().sendIfReady();
    }

    public void sendCreateRole(String name, byte gender, byte job, byte race, byte slot) {
        // The name as UTF, then four single bytes. A 4-letter ASCII name makes 6 + 4 = 10 body
        // bytes.
        DataOutputStream out = ConnectionManager.beginPacket(CREATE_ROLE);
        try {
            out.writeUTF(name);
            out.writeByte(gender);
            out.writeByte(job);
            out.writeByte(race);
            out.writeByte(slot);
        } catch (Exception e) {
            e.printStackTrace();
        }
        ConnectionManager.getInstance().sendIfReady();
    }

    public void sendEnterGame(int roleId) {
        // The role id is the whole 4-byte body.
        DataOutputStream out = ConnectionManager.beginPacket(ENTER_GAME);
        try {
            out.writeInt(roleId);
        } catch (Exception e) {
            e.printStackTrace();
        }
        ConnectionManager.getInstance().sendIfReady();
    }

    public void requestStep(byte step) {
        // The body is one byte for the step.
        DataOutputStream out = ConnectionManager.beginPacket(STEP);
        try {
            out.writeByte(step);
        } catch (Exception e) {
            e.printStackTrace();
        }
        ConnectionManager.getInstance().sendIfReady();
    }

    public void sendSettings(int worldChat, int privateChat, int trade, int duel) {
        // Four ints, 16 body bytes, in the fixed order world chat, private chat, trade, duel.
        // Swapping arguments at a call changes which setting each value goes to.
        DataOutputStream out = ConnectionManager.beginPacket(SETTINGS);
        try {
            out.writeInt(worldChat);
            out.writeInt(privateChat);
            out.writeInt(trade);
            out.writeInt(duel);
        } catch (Exception e) {
            e.printStackTrace();
        }
        ConnectionManager.getInstance().sendIfReady();
    }

    public void sendAttack(int targetType, int targetId) {
        // Target type, then target id: 8 bytes, each written as a full int.
        DataOutputStream out = ConnectionManager.beginPacket(ATTACK);
        try {
            out.writeInt(targetType);
            out.writeInt(targetId);
        } catch (Exception e) {
            e.printStackTrace();
        }
        ConnectionManager.getInstance().sendIfReady();
    }

    public void sendPickup(int itemId) {
        // The body is the 4-byte item id.
        DataOutputStream out = ConnectionManager.beginPacket(PICKUP);
        try {
            out.writeInt(itemId);
        } catch (Exception e) {
            e.printStackTrace();
        }
        ConnectionManager.getInstance().sendIfReady();
    }

    public void sendCollect(int itemId) {
        // Same 4-byte layout as sendPickup but under COLLECT, so the id alone tells the server
        // which action is meant.
        DataOutputStream out = ConnectionManager.beginPacket(COLLECT);
        try {
            out.writeInt(itemId);
        } catch (Exception e) {
            e.printStackTrace();
        }
        ConnectionManager.getInstance().sendIfReady();
    }

    public void sendMarkAction(int markId) {
        // The body is the 4-byte mark id.
        DataOutputStream out = ConnectionManager.beginPacket(MARK);
        try {
            out.writeInt(markId);
        } catch (Exception e) {
            e.printStackTrace();
        }
        ConnectionManager.getInstance().sendIfReady();
    }

    public void sendNpcTalk(int npcId) {
        // NPC_DIALOG is shared by every dialog writer below. Since the id is the same, only the
        // length and layout of the body differ from one writer to the next.
        DataOutputStream out = ConnectionManager.beginPacket(NPC_DIALOG);
        try {
            out.writeInt(npcId);
        } catch (Exception e) {
            e.printStackTrace();
        }
        ConnectionManager.getInstance().sendIfReady();
    }

    public void sendQuickSlot(int slotId, byte targetType, int targetId) {
        // Slot, one type byte, then the target: 4 + 1 + 4 = 9 bytes.
        DataOutputStream out = ConnectionManager.beginPacket(QUICK_SLOT);
        try {
            out.writeInt(slotId);
            out.writeByte(targetType);
            out.writeInt(targetId);
        } catch (Exception e) {
            e.printStackTrace();
        }
        ConnectionManager.getInstance().sendIfReady();
    }

    public void sendSkill(int skillId, int targetType, int targetId, byte direction) {
        // Three ints and then the direction byte, 13 bytes in all. The direction is the only
        // narrow field and comes last.
        DataOutputStream out = ConnectionManager.beginPacket(SKILL);
        try {
            out.writeInt(skillId);
            out.writeInt(targetType);
            out.writeInt(targetId);
            out.writeByte(direction);
        } catch (Exception e) {
            e.printStackTrace();
        }
        ConnectionManager.getInstance().sendIfReady();
    }

    public void sendSkill(byte kind, int value) {
        // This byte-and-int overload of sendSkill goes to SKILL_OPTION, not SKILL. The argument
        // types at the call decide which one runs.
        DataOutputStream out = ConnectionManager.beginPacket(SKILL_OPTION);
        try {
            out.writeByte(kind);
            out.writeInt(value);
        } catch (Exception e) {
            e.printStackTrace();
        }
        ConnectionManager.getInstance().sendIfReady();
    }

    public void sendTeleport(short mapId, short x, short y) {
        // Three shorts, 6 bytes. Each value must fit -32768..32767, since the parameters are
        // shorts.
        DataOutputStream out = ConnectionManager.beginPacket(TELEPORT);
        try {
            out.writeShort(mapId);
            out.writeShort(x);
            out.writeShort(y);
        } catch (Exception e) {
            e.printStackTrace();
        }
        ConnectionManager.getInstance().sendIfReady();
    }

    public void sendTeleport(byte kind, int targetId) {
        // A kind byte and then the int target, under TRAVEL. The (short, short, short) form goes
        // to TELEPORT and the (int, int) form goes to TELEPORT_POINT, so the parameter types
        // choose the id.
        DataOutputStream out = ConnectionManager.beginPacket(TRAVEL);
        try {
            out.writeByte(kind);
            out.writeInt(targetId);
        } catch (Exception e) {
            e.printStackTrace();
        }
        ConnectionManager.getInstance().sendIfReady();
    }

    public void sendRequestInfo(int targetId) {
        // The body is the 4-byte target id.
        DataOutputStream out = ConnectionManager.beginPacket(TARGET_INFO);
        try {
            out.writeInt(targetId);
        } catch (Exception e) {
            e.printStackTrace();
        }
        ConnectionManager.getInstance().sendIfReady();
    }

    public void sendRequest(short index, short page, int value) {
        // Short, short, int: 8 bytes under NPC_DIALOG.
        DataOutputStream out = ConnectionManager.beginPacket(NPC_DIALOG);
        try {
            out.writeShort(index);
            out.writeShort(page);
            out.writeInt(value);
        } catch (Exception e) {
            e.printStackTrace();
        }
        ConnectionManager.getInstance().sendIfReady();
    }

    public void sendRequest(int index, byte kind, int value) {
        // Int, byte, int: 9 bytes. Between this and sendRequest(short, short, int), the overload
        // chosen by the argument types decides which layout is written under the same id.
        DataOutputStream out = ConnectionManager.beginPacket(NPC_DIALOG);
        try {
            out.writeInt(index);
            out.writeByte(kind);
            out.writeInt(value);
        } catch (Exception e) {
            e.printStackTrace();
        }
        ConnectionManager.getInstance().sendIfReady();
    }

    public void sendRemove(int ownerId, byte state, int recordId) {
        // Owner, state and record make an int, byte, int prefix of 9 bytes. The same prefix opens
        // sendUse, sendItem, sendMoveWithName, sendDialogReply, requestPanel, and the page and
        // mail writers below.
        DataOutputStream out = ConnectionManager.beginPacket(NPC_DIALOG);
        try {
            out.writeInt(ownerId);
            out.writeByte(state);
            out.writeInt(recordId);
        } catch (Exception e) {
            e.printStackTrace();
        }
        ConnectionManager.getInstance().sendIfReady();
    }

    public void sendUse(int ownerId, byte state, int recordId, int itemId) {
        // The prefix plus a 4-byte item id, 13 bytes.
        DataOutputStream out = ConnectionManager.beginPacket(NPC_DIALOG);
        try {
            out.writeInt(ownerId);
            out.writeByte(state);
            out.writeInt(recordId);
            out.writeInt(itemId);
        } catch (Exception e) {
            e.printStackTrace();
        }
        ConnectionManager.getInstance().sendIfReady();
    }

    public void sendItem(int ownerId, byte state, int recordId, byte kind) {
        // The prefix plus one kind byte, 10 bytes.
        DataOutputStream out = ConnectionManager.beginPacket(NPC_DIALOG);
        try {
            out.writeInt(ownerId);
            out.writeByte(state);
            out.writeInt(recordId);
            out.writeByte(kind);
        } catch (Exception e) {
            e.printStackTrace();
        }
        ConnectionManager.getInstance().sendIfReady();
    }

    public void sendTargetMove(int mapId, int state, int recordId, byte kind) {
        // Here the second field is a full 4-byte int, not the one-byte state the other dialog
        // writers use. So the body is 4 + 4 + 4 + 1 = 13 bytes.
        DataOutputStream out = ConnectionManager.beginPacket(NPC_DIALOG);
        try {
            out.writeInt(mapId);
            out.writeInt(state);
            out.writeInt(recordId);
            out.writeByte(kind);
        } catch (Exception e) {
            e.printStackTrace();
        }
        ConnectionManager.getInstance().sendIfReady();
    }

    public void sendMoveWithName(int mapId, byte state, int recordId, byte index, String name) {
        // The prefix, an index byte, then the name as UTF. A 3-letter ASCII name gives 9 + 1 + 5 =
        // 15 bytes.
        DataOutputStream out = ConnectionManager.beginPacket(NPC_DIALOG);
        try {
            out.writeInt(mapId);
            out.writeByte(state);
            out.writeInt(recordId);
            out.writeByte(index);
            out.writeUTF(name);
        } catch (Exception e) {
            e.printStackTrace();
        }
        ConnectionManager.getInstance().sendIfReady();
    }

    public void sendDialogReply(int dialogId, byte state, int recordId, String[] fields) {
        // The count goes out as one byte, so fields must hold at most 255 entries for the count to
        // match what follows.
        DataOutputStream out = ConnectionManager.beginPacket(NPC_DIALOG);
        try {
            out.writeInt(dialogId);
            out.writeByte(state);
            out.writeInt(recordId);
            out.writeByte(fields.length);
            // Each string carries its own length, so the receiver can walk them after reading the
            // count. A null entry makes writeUTF throw, and the strings after it are not written.
            for (int i = 0; i < fields.length; i++) {
                out.writeUTF(fields[i]);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        ConnectionManager.getInstance().sendIfReady();
    }

    public void requestPanel(int mapId, byte state, int recordId) {
        // The body is only the 9-byte prefix.
        DataOutputStream out = ConnectionManager.beginPacket(NPC_DIALOG);
        try {
            out.writeInt(mapId);
            out.writeByte(state);
            out.writeInt(recordId);
        } catch (Exception e) {
            e.printStackTrace();
        }
        ConnectionManager.getInstance().sendIfReady();
    }

    public void sendPageText(int mapId, byte state, int recordId, String text) {
        // The prefix, then one UTF text.
        DataOutputStream out = ConnectionManager.beginPacket(NPC_DIALOG);
        try {
            out.writeInt(mapId);
            out.writeByte(state);
            out.writeInt(recordId);
            out.writeUTF(text);
        } catch (Exception e) {
            e.printStackTrace();
        }
        ConnectionManager.getInstance().sendIfReady();
    }

    public void sendPageInput(int mapId, byte state, int recordId, byte slot, String text) {
        // The prefix, a slot byte, then the UTF text.
        DataOutputStream out = ConnectionManager.beginPacket(NPC_DIALOG);
        try {
            out.writeInt(mapId);
            out.writeByte(state);
            out.writeInt(recordId);
            out.writeByte(slot);
            out.writeUTF(text);
        } catch (Exception e) {
            e.printStackTrace();
        }
        ConnectionManager.getInstance().sendIfReady();
    }

    public void sendGoldMail(int mapId, byte state, int recordId, byte slot, int gold, String name, String title, String body) {
        // The prefix, the slot, 4 bytes of gold, then name, title and body as UTF. A null string
        // throws, and the fields after it are left out.
        DataOutputStream out = ConnectionManager.beginPacket(NPC_DIALOG);
        try {
            out.writeInt(mapId);
            out.writeByte(state);
            out.writeInt(recordId);
            out.writeByte(slot);
            out.writeInt(gold);
            out.writeUTF(name);
            out.writeUTF(title);
            out.writeUTF(body);
        } catch (Exception e) {
            e.printStackTrace();
        }
        ConnectionManager.getInstance().sendIfReady();
    }

    public void sendItemMail(int mapId, byte state, int recordId, byte slot, int unitId, int itemId, int count, String name, String title, String body) {
        DataOutputStream out = ConnectionManager.beginPacket(NPC_DIALOG);
        try {
            // After the slot come unit, item and count ints, 12 bytes more than sendMail before
            // the same three strings.
            out.writeInt(mapId);
            out.writeByte(state);
            out.writeInt(recordId);
            out.writeByte(slot);
            out.writeInt(unitId);
            out.writeInt(itemId);
            out.writeInt(count);
            out.writeUTF(name);
            out.writeUTF(title);
            out.writeUTF(body);
        } catch (Exception e) {
            e.printStackTrace();
        }
        ConnectionManager.getInstance().sendIfReady();
    }

    public void sendMail(int mapId, byte state, int recordId, byte slot, String name, String title, String body) {
        // Plain mail: the prefix, the slot and three strings, with no gold or item fields.
        DataOutputStream out = ConnectionManager.beginPacket(NPC_DIALOG);
        try {
            out.writeInt(mapId);
            out.writeByte(state);
            out.writeInt(recordId);
            out.writeByte(slot);
            out.writeUTF(name);
            out.writeUTF(title);
            out.writeUTF(body);
        } catch (Exception e) {
            e.printStackTrace();
        }
        ConnectionManager.getInstance().sendIfReady();
    }

    public void refreshMap(int mapId) {
        // The body is the 4-byte map id.
        DataOutputStream out = ConnectionManager.beginPacket(MAP_REFRESH);
        try {
            out.writeInt(mapId);
        } catch (Exception e) {
            e.printStackTrace();
        }
        ConnectionManager.getInstance().sendIfReady();
    }

    public void sendAction(String text, byte channel, String target) {
        // Text, channel byte, then target name. target must be non-null even when it is not used,
        // since writeUTF throws on null.
        DataOutputStream out = ConnectionManager.beginPacket(CHAT);
        try {
            out.writeUTF(text);
            out.writeByte(channel);
            out.writeUTF(target);
        } catch (Exception e) {
            e.printStackTrace();
        }
        ConnectionManager.getInstance().sendIfReady();
    }

    public void sendSimpleChat(String name) {
        // A single UTF name under CHAT_NAME.
        DataOutputStream out = ConnectionManager.beginPacket(CHAT_NAME);
        try {
            out.writeUTF(name);
        } catch (Exception e) {
            e.printStackTrace();
        }
        ConnectionManager.getInstance().sendIfReady();
    }

    public void sendPartyChat(String name) {
        // This writes under TEAM_INVITE, so for the same name it gives the same packet as
        // sendTeamInvite.
        DataOutputStream out = ConnectionManager.beginPacket(TEAM_INVITE);
        try {
            out.writeUTF(name);
        } catch (Exception e) {
            e.printStackTrace();
        }
        ConnectionManager.getInstance().sendIfReady();
    }

    public void sendChatType(byte kind, String name) {
        // A kind byte, then the name.
        DataOutputStream out = ConnectionManager.beginPacket(CHAT_TYPE);
        try {
            out.writeByte(kind);
            out.writeUTF(name);
        } catch (Exception e) {
            e.printStackTrace();
        }
        ConnectionManager.getInstance().sendIfReady();
    }

    public void sendMessage(String name, String title, String body) {
        // Name, title and body as three UTF strings. writeUTF refuses any one that encodes to more
        // than 65535 bytes.
        DataOutputStream out = ConnectionManager.beginPacket(MAIL_SEND);
        try {
            out.writeUTF(name);
            out.writeUTF(title);
            out.writeUTF(body);
        } catch (Exception e) {
            e.printStackTrace();
        }
        ConnectionManager.getInstance().sendIfReady();
    }

    public void sendPost(String target, String title, String body, short worldId) {
        // Three strings, then the 2-byte world id last.
        DataOutputStream out = ConnectionManager.beginPacket(POST);
        try {
            out.writeUTF(target);
            out.writeUTF(title);
            out.writeUTF(body);
            out.writeShort(worldId);
        } catch (Exception e) {
            e.printStackTrace();
        }
        ConnectionManager.getInstance().sendIfReady();
    }

    public void sendGmHelp(byte kind, String text) {
        // The kind byte comes before the help text.
        DataOutputStream out = ConnectionManager.beginPacket(GM_HELP);
        try {
            out.writeByte(kind);
            out.writeUTF(text);
        } catch (Exception e) {
            e.printStackTrace();
        }
        ConnectionManager.getInstance().sendIfReady();
    }

    public void sendGmReply(String target, String text) {
        // Target, then text, both as UTF.
        DataOutputStream out = ConnectionManager.beginPacket(GM_REPLY);
        try {
            out.writeUTF(target);
            out.writeUTF(text);
        } catch (Exception e) {
            e.printStackTrace();
        }
        ConnectionManager.getInstance().sendIfReady();
    }

    public void sendStatus(String text) {
        // A single UTF status text.
        DataOutputStream out = ConnectionManager.beginPacket(STATUS);
        try {
            out.writeUTF(text);
        } catch (Exception e) {
            e.printStackTrace();
        }
        ConnectionManager.getInstance().sendIfReady();
    }

    public void sendViewPost(String title) {
        // The title is the only UTF field.
        DataOutputStream out = ConnectionManager.beginPacket(VIEW_POST);
        try {
            out.writeUTF(title);
        } catch (Exception e) {
            e.printStackTrace();
        }
        ConnectionManager.getInstance().sendIfReady();
    }

    public void sendMail() {
        // Nothing is written in the try, so the packet carries only the MAIL_LIST header.
        DataOutputStream out = ConnectionManager.beginPacket(MAIL_LIST);
        try {
        } catch (Exception e) {
            e.printStackTrace();
        }
        ConnectionManager.getInstance().sendIfReady();
    }

    public void sendTeamInvite(String name) {
        // For the same name this gives the same bytes as sendPartyChat.
        DataOutputStream out = ConnectionManager.beginPacket(TEAM_INVITE);
        try {
            out.writeUTF(name);
        } catch (Exception e) {
            e.printStackTrace();
        }
        ConnectionManager.getInstance().sendIfReady();
    }

    public void sendGuildInvite(String name) {
        // The name as one UTF string under GUILD_INVITE.
        DataOutputStream out = ConnectionManager.beginPacket(GUILD_INVITE);
        try {
            out.writeUTF(name);
        } catch (Exception e) {
            e.printStackTrace();
        }
        ConnectionManager.getInstance().sendIfReady();
    }

    public void sendRelation(byte kind, byte list, String name) {
        // Two bytes, then the name.
        DataOutputStream out = ConnectionManager.beginPacket(RELATION);
        try {
            out.writeByte(kind);
            out.writeByte(list);
            out.writeUTF(name);
        } catch (Exception e) {
            e.printStackTrace();
        }
        ConnectionManager.getInstance().sendIfReady();
    }

    public void sendViewPlayer(byte kind, int playerId, String name) {
        // Kind, 4-byte id and name, so the packet names the player in both ways.
        DataOutputStream out = ConnectionManager.beginPacket(VIEW_PLAYER);
        try {
            out.writeByte(kind);
            out.writeInt(playerId);
            out.writeUTF(name);
        } catch (Exception e) {
            e.printStackTrace();
        }
        ConnectionManager.getInstance().sendIfReady();
    }

    public void sendViewPlayerByName(String name) {
        // A lookup by name only.
        DataOutputStream out = ConnectionManager.beginPacket(VIEW_BY_NAME);
        try {
            out.writeUTF(name);
        } catch (Exception e) {
            e.printStackTrace();
        }
        ConnectionManager.getInstance().sendIfReady();
    }

    public void sendInspectPlayer(int playerId) {
        // The body is the 4-byte player id.
        DataOutputStream out = ConnectionManager.beginPacket(INSPECT);
        try {
            out.writeInt(playerId);
        } catch (Exception e) {
            e.printStackTrace();
        }
        ConnectionManager.getInstance().sendIfReady();
    }

    public void sendTradeRequest(byte kind, int playerId) {
        // The kind byte first, then the player id, 5 bytes.
        DataOutputStream out = ConnectionManager.beginPacket(TRADE);
        try {
            out.writeByte(kind);
            out.writeInt(playerId);
        } catch (Exception e) {
            e.printStackTrace();
        }
        ConnectionManager.getInstance().sendIfReady();
    }

    public void sendDuelRequest(int playerId, byte kind) {
        // Here the order is id first and kind second, the reverse of sendTradeRequest and
        // sendMentorRequest.
        DataOutputStream out = ConnectionManager.beginPacket(DUEL);
        try {
            out.writeInt(playerId);
            out.writeByte(kind);
        } catch (Exception e) {
            e.printStackTrace();
        }
        ConnectionManager.getInstance().sendIfReady();
    }

    public void sendMentorRequest(byte kind, int playerId) {
        // The kind byte, then the 4-byte player id.
        DataOutputStream out = ConnectionManager.beginPacket(MENTOR);
        try {
            out.writeByte(kind);
            out.writeInt(playerId);
        } catch (Exception e) {
            e.printStackTrace();
        }
        ConnectionManager.getInstance().sendIfReady();
    }

    public void sendMarriageAction(byte kind) {
        // The body is one byte.
        DataOutputStream out = ConnectionManager.beginPacket(MARRIAGE);
        try {
            out.writeByte(kind);
        } catch (Exception e) {
            e.printStackTrace();
        }
        ConnectionManager.getInstance().sendIfReady();
    }

    public void sendTeamAction(byte kind, int memberId) {
        // Kind, then member id, 5 bytes.
        DataOutputStream out = ConnectionManager.beginPacket(TEAM);
        try {
            out.writeByte(kind);
            out.writeInt(memberId);
        } catch (Exception e) {
            e.printStackTrace();
        }
        ConnectionManager.getInstance().sendIfReady();
    }

    public void sendLeaveTeam() {
        // The packet is the header only.
        DataOutputStream out = ConnectionManager.beginPacket(TEAM_LEAVE);
        try {
        } catch (Exception e) {
            e.printStackTrace();
        }
        ConnectionManager.getInstance().sendIfReady();
    }

    public void sendGuildRequest(byte kind, byte sub, int id) {
        // A LIST request of kind, sub and id, 6 bytes. sendCommand(byte, byte, int),
        // sendAction(byte, byte, int) and sendParty write the same layout under the same id.
        DataOutputStream out = ConnectionManager.beginPacket(LIST);
        try {
            out.writeByte(kind);
            out.writeByte(sub);
            out.writeInt(id);
        } catch (Exception e) {
            e.printStackTrace();
        }
        ConnectionManager.getInstance().sendIfReady();
    }

    public void sendTradeAddItem(int tradeType, int timestamp, short version, short count) {
        // Two ints, then two shorts, 12 bytes. sendTradeItem writes the same layout under the same
        // id.
        DataOutputStream out = ConnectionManager.beginPacket(TRADE_ITEM);
        try {
            out.writeInt(tradeType);
            out.writeInt(timestamp);
            out.writeShort(version);
            out.writeShort(count);
        } catch (Exception e) {
            e.printStackTrace();
        }
        ConnectionManager.getInstance().sendIfReady();
    }

    public void sendTradeItem(int tradeType, int timestamp, short version, short count) {
        // The bytes match sendTradeAddItem for the same arguments.
        DataOutputStream out = ConnectionManager.beginPacket(TRADE_ITEM);
        try {
            out.writeInt(tradeType);
            out.writeInt(timestamp);
            out.writeShort(version);
            out.writeShort(count);
        } catch (Exception e) {
            e.printStackTrace();
        }
        ConnectionManager.getInstance().sendIfReady();
    }

    public void sendTradeRemoveItem(int timestamp, short slot) {
        // The timestamp int, then the slot short, 6 bytes.
        DataOutputStream out = ConnectionManager.beginPacket(TRADE_REMOVE);
        try {
            out.writeInt(timestamp);
            out.writeShort(slot);
        } catch (Exception e) {
            e.printStackTrace();
        }
        ConnectionManager.getInstance().sendIfReady();
    }

    public void sendTradeLock() {
        // The packet is the header only.
        DataOutputStream out = ConnectionManager.beginPacket(TRADE_LOCK);
        try {
        } catch (Exception e) {
            e.printStackTrace();
        }
        ConnectionManager.getInstance().sendIfReady();
    }

    public void sendSlotAction(short index, short offset, int value) {
        // Short, short, int: 8 bytes. sendMoveTo writes the same under SLOT_ACTION.
        DataOutputStream out = ConnectionManager.beginPacket(SLOT_ACTION);
        try {
            out.writeShort(index);
            out.writeShort(offset);
            out.writeInt(value);
        } catch (Exception e) {
            e.printStackTrace();
        }
        ConnectionManager.getInstance().sendIfReady();
    }

    public void sendMoveTo(short index, short offset, int value) {
        DataOutputStream out = ConnectionManager.beginPacket(SLOT_ACTION);
        try {
            out.writeShort(index);
            out.writeShort(offset);
            out.writeInt(value);
        } catch (Exception e) {
            e.printStackTrace();
        }
        ConnectionManager.getInstance().sendIfReady();
    }

    public void requestMemberPage(byte kind, byte page, int count) {
        // Kind and page bytes, then a 4-byte count, 6 bytes.
        DataOutputStream out = ConnectionManager.beginPacket(MEMBER_PAGE);
        try {
            out.writeByte(kind);
            out.writeByte(page);
            out.writeInt(count);
        } catch (Exception e) {
            e.printStackTrace();
        }
        ConnectionManager.getInstance().sendIfReady();
    }

    public void requestList(byte kind, byte sub, String name) {
        // Kind and sub bytes, then a UTF name.
        DataOutputStream out = ConnectionManager.beginPacket(LIST_BY_NAME);
        try {
            out.writeByte(kind);
            out.writeByte(sub);
            out.writeUTF(name);
        } catch (Exception e) {
            e.printStackTrace();
        }
        ConnectionManager.getInstance().sendIfReady();
    }

    public void requestExchange(int targetId, int value) {
        // Two ints, 8 bytes.
        DataOutputStream out = ConnectionManager.beginPacket(EXCHANGE);
        try {
            out.writeInt(targetId);
            out.writeInt(value);
        } catch (Exception e) {
            e.printStackTrace();
        }
        ConnectionManager.getInstance().sendIfReady();
    }

    public void sendReply(byte kind, int id) {
        // Kind, then id, 5 bytes.
        DataOutputStream out = ConnectionManager.beginPacket(REPLY);
        try {
            out.writeByte(kind);
            out.writeInt(id);
        } catch (Exception e) {
            e.printStackTrace();
        }
        ConnectionManager.getInstance().sendIfReady();
    }

    public void sendSimple(byte kind) {
        // The body is one byte.
        DataOutputStream out = ConnectionManager.beginPacket(SIMPLE);
        try {
            out.writeByte(kind);
        } catch (Exception e) {
            e.printStackTrace();
        }
        ConnectionManager.getInstance().sendIfReady();
    }

    public void sendCommand(byte kind, byte sub, int id) {
        // The same LIST layout as sendGuildRequest.
        DataOutputStream out = ConnectionManager.beginPacket(LIST);
        try {
            out.writeByte(kind);
            out.writeByte(sub);
            out.writeInt(id);
        } catch (Exception e) {
            e.printStackTrace();
        }
        ConnectionManager.getInstance().sendIfReady();
    }

    public void sendAction(byte kind, byte sub, int id) {
        DataOutputStream out = ConnectionManager.beginPacket(LIST);
        try {
            out.writeByte(kind);
            out.writeByte(sub);
            out.writeInt(id);
        } catch (Exception e) {
            e.printStackTrace();
        }
        ConnectionManager.getInstance().sendIfReady();
    }

    public void sendParty(byte kind, byte sub, int id) {
        DataOutputStream out = ConnectionManager.beginPacket(LIST);
        try {
            out.writeByte(kind);
            out.writeByte(sub);
            out.writeInt(id);
        } catch (Exception e) {
            e.printStackTrace();
        }
        ConnectionManager.getInstance().sendIfReady();
    }

    public void sendPrimary(byte kind, byte sub, int id) {
        // This is the LIST layout but under BAG_TAB. sendSecondary, sendTertiary and
        // sendQuaternary repeat it under USE_TAB, MATERIAL_TAB and QUEST_ITEM_TAB, so only the id
        // picks the tab.
        DataOutputStream out = ConnectionManager.beginPacket(BAG_TAB);
        try {
            out.writeByte(kind);
            out.writeByte(sub);
            out.writeInt(id);
        } catch (Exception e) {
            e.printStackTrace();
        }
        ConnectionManager.getInstance().sendIfReady();
    }

    public void sendSecondary(byte kind, byte sub, int id) {
        DataOutputStream out = ConnectionManager.beginPacket(USE_TAB);
        try {
            out.writeByte(kind);
            out.writeByte(sub);
            out.writeInt(id);
        } catch (Exception e) {
            e.printStackTrace();
        }
        ConnectionManager.getInstance().sendIfReady();
    }

    public void sendTertiary(byte kind, byte sub, int id) {
        DataOutputStream out = ConnectionManager.beginPacket(MATERIAL_TAB);
        try {
            out.writeByte(kind);
            out.writeByte(sub);
            out.writeInt(id);
        } catch (Exception e) {
            e.printStackTrace();
        }
        ConnectionManager.getInstance().sendIfReady();
    }

    public void sendQuaternary(byte kind, byte sub, int id) {
        DataOutputStream out = ConnectionManager.beginPacket(QUEST_ITEM_TAB);
        try {
            out.writeByte(kind);
            out.writeByte(sub);
            out.writeInt(id);
        } catch (Exception e) {
            e.printStackTrace();
        }
        ConnectionManager.getInstance().sendIfReady();
    }

    public void sendCommand(byte kind, byte sub, int id, int page, byte flag) {
        // Kind, sub, id, page and flag: 1 + 1 + 4 + 4 + 1 = 11 bytes. sendSpecial and send(byte,
        // byte, int, int, byte) write the same.
        DataOutputStream out = ConnectionManager.beginPacket(LIST_PAGE);
        try {
            out.writeByte(kind);
            out.writeByte(sub);
            out.writeInt(id);
            out.writeInt(page);
            out.writeByte(flag);
        } catch (Exception e) {
            e.printStackTrace();
        }
        ConnectionManager.getInstance().sendIfReady();
    }

    public void sendSpecial(byte kind, byte sub, int id, int page, byte flag) {
        DataOutputStream out = ConnectionManager.beginPacket(LIST_PAGE);
        try {
            out.writeByte(kind);
            out.writeByte(sub);
            out.writeInt(id);
            out.writeInt(page);
            out.writeByte(flag);
        } catch (Exception e) {
            e.printStackTrace();
        }
        ConnectionManager.getInstance().sendIfReady();
    }

    public void send(byte kind, byte sub, int id, int page, byte flag) {
        DataOutputStream out = ConnectionManager.beginPacket(LIST_PAGE);
        try {
            out.writeByte(kind);
            out.writeByte(sub);
            out.writeInt(id);
            out.writeInt(page);
            out.writeByte(flag);
        } catch (Exception e) {
            e.printStackTrace();
        }
        ConnectionManager.getInstance().sendIfReady();
    }

    public void sendAction(byte kind, byte sub, String name) {
        // Two bytes, then a UTF name, under LIST_NAMED.
        DataOutputStream out = ConnectionManager.beginPacket(LIST_NAMED);
        try {
            out.writeByte(kind);
            out.writeByte(sub);
            out.writeUTF(name);
        } catch (Exception e) {
            e.printStackTrace();
        }
        ConnectionManager.getInstance().sendIfReady();
    }

    public void sendAction(byte kind, int sub, int rankId, byte flag, byte page) {
        // Byte, int, int, byte, byte: 11 bytes under RANK. sub is an int here, unlike the LIST
        // writers.
        DataOutputStream out = ConnectionManager.beginPacket(RANK);
        try {
            out.writeByte(kind);
            out.writeInt(sub);
            out.writeInt(rankId);
            out.writeByte(flag);
            out.writeByte(page);
        } catch (Exception e) {
            e.printStackTrace();
        }
        ConnectionManager.getInstance().sendIfReady();
    }

    public void sendCommand(byte kind, byte code) {
        // Two bytes under PANEL. sendCommand(byte, int) goes to PANEL_ID instead, decided by the
        // type of the second argument.
        DataOutputStream out = ConnectionManager.beginPacket(PANEL);
        try {
            out.writeByte(kind);
            out.writeByte(code);
        } catch (Exception e) {
            e.printStackTrace();
        }
        ConnectionManager.getInstance().sendIfReady();
    }

    public void sendCommand(byte kind, int id) {
        // The kind, then a 4-byte id.
        DataOutputStream out = ConnectionManager.beginPacket(PANEL_ID);
        try {
            out.writeByte(kind);
            out.writeInt(id);
        } catch (Exception e) {
            e.printStackTrace();
        }
        ConnectionManager.getInstance().sendIfReady();
    }

    public void sendCommand(String key, short page) {
        // A UTF key, then a 2-byte page.
        DataOutputStream out = ConnectionManager.beginPacket(PAGE);
        try {
            out.writeUTF(key);
            out.writeShort(page);
        } catch (Exception e) {
            e.printStackTrace();
        }
        ConnectionManager.getInstance().sendIfReady();
    }

    public void sendCategoryQuery(byte kind, int category, int type, int id, int sub) {
        // One byte, then four ints, 17 bytes.
        DataOutputStream out = ConnectionManager.beginPacket(CATEGORY);
        try {
            out.writeByte(kind);
            out.writeInt(category);
            out.writeInt(type);
            out.writeInt(id);
            out.writeInt(sub);
        } catch (Exception e) {
            e.printStackTrace();
        }
        ConnectionManager.getInstance().sendIfReady();
    }

    public void requestBag(byte kind) {
        // The body is one byte.
        DataOutputStream out = ConnectionManager.beginPacket(BAG);
        try {
            out.writeByte(kind);
        } catch (Exception e) {
            e.printStackTrace();
        }
        ConnectionManager.getInstance().sendIfReady();
    }

    public void requestEquip(byte kind) {
        // The body is one byte.
        DataOutputStream out = ConnectionManager.beginPacket(EQUIP_LIST);
        try {
            out.writeByte(kind);
        } catch (Exception e) {
            e.printStackTrace();
        }
        ConnectionManager.getInstance().sendIfReady();
    }

    public void sendEquipAction(byte kind, int slot, int timestamp) {
        // ITEM_ACTION as kind, slot and timestamp, 9 bytes. The other ITEM_ACTION writers with
        // (byte, int, int) parameters produce the same bytes; only the kind byte sets them apart.
        DataOutputStream out = ConnectionManager.beginPacket(ITEM_ACTION);
        try {
            out.writeByte(kind);
            out.writeInt(slot);
            out.writeInt(timestamp);
        } catch (Exception e) {
            e.printStackTrace();
        }
        ConnectionManager.getInstance().sendIfReady();
    }

    public void sendUseItem(byte kind, int slot, int timestamp) {
        DataOutputStream out = ConnectionManager.beginPacket(ITEM_ACTION);
        try {
            out.writeByte(kind);
            out.writeInt(slot);
            out.writeInt(timestamp);
        } catch (Exception e) {
            e.printStackTrace();
        }
        ConnectionManager.getInstance().sendIfReady();
    }

    public void sendUseSpecialItem(byte kind, int slot, int timestamp) {
        DataOutputStream out = ConnectionManager.beginPacket(ITEM_ACTION);
        try {
            out.writeByte(kind);
            out.writeInt(slot);
            out.writeInt(timestamp);
        } catch (Exception e) {
            e.printStackTrace();
        }
        ConnectionManager.getInstance().sendIfReady();
    }

    public void sendUseItemOn(byte kind, byte slot, int timestamp, int target, byte mode) {
        DataOutputStream out = ConnectionManager.beginPacket(ITEM_ACTION);
        try {
            out.writeByte(kind);
            // slot is a byte parameter but writeInt widens it to 4 bytes, so the body is 1 + 4 + 4
            // + 4 + 1 = 14.
            out.writeInt(slot);
            out.writeInt(timestamp);
            out.writeInt(target);
            out.writeByte(mode);
        } catch (Exception e) {
            e.printStackTrace();
        }
        ConnectionManager.getInstance().sendIfReady();
    }

    public void sendItemSelect(byte kind, int slot, int timestamp) {
        DataOutputStream out = ConnectionManager.beginPacket(ITEM_ACTION);
        try {
            out.writeByte(kind);
            out.writeInt(slot);
            out.writeInt(timestamp);
        } catch (Exception e) {
            e.printStackTrace();
        }
        ConnectionManager.getInstance().sendIfReady();
    }

    public void sendItemAction(byte kind, int slot, int timestamp) {
        DataOutputStream out = ConnectionManager.beginPacket(ITEM_ACTION);
        try {
            out.writeByte(kind);
            out.writeInt(slot);
            out.writeInt(timestamp);
        } catch (Exception e) {
            e.printStackTrace();
        }
        ConnectionManager.getInstance().sendIfReady();
    }

    public void sendItemRequest(byte kind, int slot, int timestamp) {
        DataOutputStream out = ConnectionManager.beginPacket(ITEM_ACTION);
        try {
            out.writeByte(kind);
            out.writeInt(slot);
            out.writeInt(timestamp);
        } catch (Exception e) {
            e.printStackTrace();
        }
        ConnectionManager.getInstance().sendIfReady();
    }

    public void sendItemCommand(byte kind, int slot, int timestamp) {
        DataOutputStream out = ConnectionManager.beginPacket(ITEM_ACTION);
        try {
            out.writeByte(kind);
            out.writeInt(slot);
            out.writeInt(timestamp);
        } catch (Exception e) {
            e.printStackTrace();
        }
        ConnectionManager.getInstance().sendIfReady();
    }

    public void sendCancelItem(byte kind, int slot, int timestamp) {
        DataOutputStream out = ConnectionManager.beginPacket(ITEM_ACTION);
        try {
            out.writeByte(kind);
            out.writeInt(slot);
            out.writeInt(timestamp);
        } catch (Exception e) {
            e.printStackTrace();
        }
        ConnectionManager.getInstance().sendIfReady();
    }

    public void sendDrop(byte kind, int slot, int timestamp) {
        DataOutputStream out = ConnectionManager.beginPacket(ITEM_ACTION);
        try {
            out.writeByte(kind);
            out.writeInt(slot);
            out.writeInt(timestamp);
        } catch (Exception e) {
            e.printStackTrace();
        }
        ConnectionManager.getInstance().sendIfReady();
    }

    public void send(byte kind, int slot, int timestamp) {
        DataOutputStream out = ConnectionManager.beginPacket(ITEM_ACTION);
        try {
            out.writeByte(kind);
            out.writeInt(slot);
            out.writeInt(timestamp);
        } catch (Exception e) {
            e.printStackTrace();
        }
        ConnectionManager.getInstance().sendIfReady();
    }

    public void sendItemAction(byte kind, int slot, int timestamp, int target, byte flag) {
        // ITEM_MOVE as kind, slot, timestamp, target and flag, 14 bytes. send(byte, int, int, int,
        // byte) writes the same.
        DataOutputStream out = ConnectionManager.beginPacket(ITEM_MOVE);
        try {
            out.writeByte(kind);
            out.writeInt(slot);
            out.writeInt(timestamp);
            out.writeInt(target);
            out.writeByte(flag);
        } catch (Exception e) {
            e.printStackTrace();
        }
        ConnectionManager.getInstance().sendIfReady();
    }

    public void send(byte kind, int slot, int timestamp, int target, byte flag) {
        DataOutputStream out = ConnectionManager.beginPacket(ITEM_MOVE);
        try {
            out.writeByte(kind);
            out.writeInt(slot);
            out.writeInt(timestamp);
            out.writeInt(target);
            out.writeByte(flag);
        } catch (Exception e) {
            e.printStackTrace();
        }
        ConnectionManager.getInstance().sendIfReady();
    }

    public void sendItemAction(int timestamp, int index) {
        // Two ints under ITEM_INFO, 8 bytes.
        DataOutputStream out = ConnectionManager.beginPacket(ITEM_INFO);
        try {
            out.writeInt(timestamp);
            out.writeInt(index);
        } catch (Exception e) {
            e.printStackTrace();
        }
        ConnectionManager.getInstance().sendIfReady();
    }

    public void sendRecallItem(int slot, int timestamp) {
        // Slot and timestamp, 8 bytes.
        DataOutputStream out = ConnectionManager.beginPacket(STALL_RECALL);
        try {
            out.writeInt(slot);
            out.writeInt(timestamp);
        } catch (Exception e) {
            e.printStackTrace();
        }
        ConnectionManager.getInstance().sendIfReady();
    }

    public void sendUnitRequest(int unitId, int timestamp, int value) {
        // Three ints, 12 bytes.
        DataOutputStream out = ConnectionManager.beginPacket(UNIT_ITEM);
        try {
            out.writeInt(unitId);
            out.writeInt(timestamp);
            out.writeInt(value);
        } catch (Exception e) {
            e.printStackTrace();
        }
        ConnectionManager.getInstance().sendIfReady();
    }

    public void sendBuyRequest(int value) {
        // The body is a 4-byte value.
        DataOutputStream out = ConnectionManager.beginPacket(BUY);
        try {
            out.writeInt(value);
        } catch (Exception e) {
            e.printStackTrace();
        }
        ConnectionManager.getInstance().sendIfReady();
    }

    public void sendBuy(byte kind, byte recipeId) {
        // Two bytes.
        DataOutputStream out = ConnectionManager.beginPacket(BUY_RECIPE);
        try {
            out.writeByte(kind);
            out.writeByte(recipeId);
        } catch (Exception e) {
            e.printStackTrace();
        }
        ConnectionManager.getInstance().sendIfReady();
    }

    public void sendDetailRequest(int detailId) {
        // A 4-byte id. sendViewLinkedItem and selectItem send the same bytes under ITEM_DETAIL.
        DataOutputStream out = ConnectionManager.beginPacket(ITEM_DETAIL);
        try {
            out.writeInt(detailId);
        } catch (Exception e) {
            e.printStackTrace();
        }
        ConnectionManager.getInstance().sendIfReady();
    }

    public void sendViewLinkedItem(int itemId) {
        DataOutputStream out = ConnectionManager.beginPacket(ITEM_DETAIL);
        try {
            out.writeInt(itemId);
        } catch (Exception e) {
            e.printStackTrace();
        }
        ConnectionManager.getInstance().sendIfReady();
    }

    public void selectItem(int itemId) {
        DataOutputStream out = ConnectionManager.beginPacket(ITEM_DETAIL);
        try {
            out.writeInt(itemId);
        } catch (Exception e) {
            e.printStackTrace();
        }
        ConnectionManager.getInstance().sendIfReady();
    }

    public void sendPrice(byte kind) {
        // The body is one byte.
        DataOutputStream out = ConnectionManager.beginPacket(PRICE);
        try {
            out.writeByte(kind);
        } catch (Exception e) {
            e.printStackTrace();
        }
        ConnectionManager.getInstance().sendIfReady();
    }

    public void sendPunchHole() {
        // The packet is the header only.
        DataOutputStream out = ConnectionManager.beginPacket(PUNCH);
        try {
        } catch (Exception e) {
            e.printStackTrace();
        }
        ConnectionManager.getInstance().sendIfReady();
    }

    public void sendInscribeBook(int bookId, byte index) {
        // The book id int, then the index byte.
        DataOutputStream out = ConnectionManager.beginPacket(INSCRIBE);
        try {
            out.writeInt(bookId);
            out.writeByte(index);
        } catch (Exception e) {
            e.printStackTrace();
        }
        ConnectionManager.getInstance().sendIfReady();
    }

    public void sendRewardChoice(short rewardId, byte choice) {
        // A short, then a byte, 3 bytes.
        DataOutputStream out = ConnectionManager.beginPacket(REWARD);
        try {
            out.writeShort(rewardId);
            out.writeByte(choice);
        } catch (Exception e) {
            e.printStackTrace();
        }
        ConnectionManager.getInstance().sendIfReady();
    }

    public void sendClaim(byte kind, int rewardId) {
        // A byte, then an int, 5 bytes.
        DataOutputStream out = ConnectionManager.beginPacket(CLAIM);
        try {
            out.writeByte(kind);
            out.writeInt(rewardId);
        } catch (Exception e) {
            e.printStackTrace();
        }
        ConnectionManager.getInstance().sendIfReady();
    }

    /**
     * Opens the own stall with the shelf the client keeps (GameState.eventTable, by cell): U name,
     * b n, n x {b cell, b bag slot, i timestamp, s count, i price}.
     */
    public void sendOpenStall() {
        DataOutputStream out = ConnectionManager.beginPacket(STALL_OPEN);
        try {
            java.util.Hashtable shelf = GameState.getInstance().eventTable;
            // A null shop name goes out as a zero-length string, so writeUTF does not throw.
            out.writeUTF(BattleUi.getInstance().shopName == null ? "" : BattleUi.getInstance().shopName);
            // The entry count is one byte, so the shelf must hold at most 255 entries for the
            // count to match.
            out.writeByte(shelf.size());
            // Hashtable.elements yields entries in no set order, so they go out in whatever order
            // the table gives.
            for (java.util.Enumeration e = shelf.elements(); e.hasMoreElements();) {
                // Every value must be an Item2. Anything else throws ClassCastException, which
                // ends the loop and is only printed.
                Item2 ware = (Item2) e.nextElement();
                // Each entry is 1 + 1 + 4 + 2 + 4 = 12 bytes. A 4-letter ASCII name with 2 entries
                // gives 6 + 1 + 24 = 31 body bytes.
                out.writeByte(ware.version);
                out.writeByte(ware.subtype);
                out.writeInt(ware.timestamp);
                out.writeShort(ware.count);
                out.writeInt(ware.slot);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        ConnectionManager.getInstance().sendIfReady();
    }

    public void sendBrowseStall() {
        // The packet is the header only.
        DataOutputStream out = ConnectionManager.beginPacket(STALL_BROWSE);
        try {
        } catch (Exception e) {
            e.printStackTrace();
        }
        ConnectionManager.getInstance().sendIfReady();
    }

    public void sendStallMode(byte mode) {
        // The body is one byte.
        DataOutputStream out = ConnectionManager.beginPacket(STALL_MODE);
        try {
            out.writeByte(mode);
        } catch (Exception e) {
            e.printStackTrace();
        }
        ConnectionManager.getInstance().sendIfReady();
    }

    public void sendOpenShop() {
        // The packet is the header only under SHOP. requestDefaultList sends the same packet.
        DataOutputStream out = ConnectionManager.beginPacket(SHOP);
        try {
        } catch (Exception e) {
            e.printStackTrace();
        }
        ConnectionManager.getInstance().sendIfReady();
    }

    public void sendConfirm() {
        // The packet is the header only.
        DataOutputStream out = ConnectionManager.beginPacket(SHOP_CONFIRM);
        try {
        } catch (Exception e) {
            e.printStackTrace();
        }
        ConnectionManager.getInstance().sendIfReady();
    }

    public void requestPartner() {
        // The stream from beginPacket is not kept, since nothing follows the header.
        ConnectionManager.beginPacket(PARTNER);
        ConnectionManager.getInstance().sendIfReady();
    }

    public void requestDefaultList() {
        DataOutputStream out = ConnectionManager.beginPacket(SHOP);
        try {
        } catch (Exception e) {
            e.printStackTrace();
        }
        ConnectionManager.getInstance().sendIfReady();
    }

    public void sendSelect(short iconId) {
        // The body is a 2-byte icon id.
        DataOutputStream out = ConnectionManager.beginPacket(SELECT);
        try {
            out.writeShort(iconId);
        } catch (Exception e) {
            e.printStackTrace();
        }
        ConnectionManager.getInstance().sendIfReady();
    }

    public void sendMapRequest(byte kind, short npcId, byte phase, int value) {
        // MAP_ACTION as byte, short, byte, int, 8 bytes. sendMove, sendMessage(byte, short, byte,
        // int), send and sendAction with these parameters write the same packets.
        DataOutputStream out = ConnectionManager.beginPacket(MAP_ACTION);
        try {
            out.writeByte(kind);
            out.writeShort(npcId);
            out.writeByte(phase);
            out.writeInt(value);
        } catch (Exception e) {
            e.printStackTrace();
        }
        ConnectionManager.getInstance().sendIfReady();
    }

    public void sendMove(byte kind, short npcId, byte phase, int value) {
        DataOutputStream out = ConnectionManager.beginPacket(MAP_ACTION);
        try {
            out.writeByte(kind);
            out.writeShort(npcId);
            out.writeByte(phase);
            out.writeInt(value);
        } catch (Exception e) {
            e.printStackTrace();
        }
        ConnectionManager.getInstance().sendIfReady();
    }

    public void sendMessage(byte kind, short npcId, byte phase, int value) {
        DataOutputStream out = ConnectionManager.beginPacket(MAP_ACTION);
        try {
            out.writeByte(kind);
            out.writeShort(npcId);
            out.writeByte(phase);
            out.writeInt(value);
        } catch (Exception e) {
            e.printStackTrace();
        }
        ConnectionManager.getInstance().sendIfReady();
    }

    public void send(byte kind, short npcId, byte phase, int value) {
        DataOutputStream out = ConnectionManager.beginPacket(MAP_ACTION);
        try {
            out.writeByte(kind);
            out.writeShort(npcId);
            out.writeByte(phase);
            out.writeInt(value);
        } catch (Exception e) {
            e.printStackTrace();
        }
        ConnectionManager.getInstance().sendIfReady();
    }

    public void sendAction(byte kind, short npcId, byte phase, int value) {
        DataOutputStream out = ConnectionManager.beginPacket(MAP_ACTION);
        try {
            out.writeByte(kind);
            out.writeShort(npcId);
            out.writeByte(phase);
            out.writeInt(value);
        } catch (Exception e) {
            e.printStackTrace();
        }
        ConnectionManager.getInstance().sendIfReady();
    }

    public void sendMapRequest(int kind, int unitId) {
        // SELECT_UNIT as two ints, 8 bytes. sendItem(int, int) and sendSelectedItemId write the
        // same.
        DataOutputStream out = ConnectionManager.beginPacket(SELECT_UNIT);
        try {
            out.writeInt(kind);
            out.writeInt(unitId);
        } catch (Exception e) {
            e.printStackTrace();
        }
        ConnectionManager.getInstance().sendIfReady();
    }

    public void sendItem(int kind, int unitId) {
        DataOutputStream out = ConnectionManager.beginPacket(SELECT_UNIT);
        try {
            out.writeInt(kind);
            out.writeInt(unitId);
        } catch (Exception e) {
            e.printStackTrace();
        }
        ConnectionManager.getInstance().sendIfReady();
    }

    public void sendSelectedItemId(int kind, int unitId) {
        DataOutputStream out = ConnectionManager.beginPacket(SELECT_UNIT);
        try {
            out.writeInt(kind);
            out.writeInt(unitId);
        } catch (Exception e) {
            e.printStackTrace();
        }
        ConnectionManager.getInstance().sendIfReady();
    }

    public void sendQueryTask(byte kind, int taskId) {
        // The kind byte, then the task id.
        DataOutputStream out = ConnectionManager.beginPacket(TASK);
        try {
            out.writeByte(kind);
            out.writeInt(taskId);
        } catch (Exception e) {
            e.printStackTrace();
        }
        ConnectionManager.getInstance().sendIfReady();
    }

    public void sendStateChange(byte kind, int id, byte state) {
        // Byte, int, byte: 6 bytes.
        DataOutputStream out = ConnectionManager.beginPacket(STATE);
        try {
            out.writeByte(kind);
            out.writeInt(id);
            out.writeByte(state);
        } catch (Exception e) {
            e.printStackTrace();
        }
        ConnectionManager.getInstance().sendIfReady();
    }

    public void sendMount(byte kind, int mountId) {
        // The kind, then the mount id.
        DataOutputStream out = ConnectionManager.beginPacket(MOUNT);
        try {
            out.writeByte(kind);
            out.writeInt(mountId);
        } catch (Exception e) {
            e.printStackTrace();
        }
        ConnectionManager.getInstance().sendIfReady();
    }

    public void sendAction(byte kind, int flag) {
        // A byte and an int, 5 bytes, under ACTION_VALUE.
        DataOutputStream out = ConnectionManager.beginPacket(ACTION_VALUE);
        try {
            out.writeByte(kind);
            out.writeInt(flag);
        } catch (Exception e) {
            e.printStackTrace();
        }
        ConnectionManager.getInstance().sendIfReady();
    }

    public void sendUse(byte kind) {
        // One byte under USE.
        DataOutputStream out = ConnectionManager.beginPacket(USE);
        try {
            out.writeByte(kind);
        } catch (Exception e) {
            e.printStackTrace();
        }
        ConnectionManager.getInstance().sendIfReady();
    }

    public void sendUse(int key, int tab) {
        // Two ints under TAB, though the method shares the name sendUse. The (int, int) parameters
        // pick this one over sendUse(byte).
        DataOutputStream out = ConnectionManager.beginPacket(TAB);
        try {
            out.writeInt(key);
            out.writeInt(tab);
        } catch (Exception e) {
            e.printStackTrace();
        }
        ConnectionManager.getInstance().sendIfReady();
    }

    public void sendItem(byte kind) {
        // sendItem has many overloads. This one-byte form goes to ITEM.
        DataOutputStream out = ConnectionManager.beginPacket(ITEM);
        try {
            out.writeByte(kind);
        } catch (Exception e) {
            e.printStackTrace();
        }
        ConnectionManager.getInstance().sendIfReady();
    }

    public void sendItem(byte kind, byte sub) {
        // Two bytes to ITEM_PAIR.
        DataOutputStream out = ConnectionManager.beginPacket(ITEM_PAIR);
        try {
            out.writeByte(kind);
            out.writeByte(sub);
        } catch (Exception e) {
            e.printStackTrace();
        }
        ConnectionManager.getInstance().sendIfReady();
    }

    public void sendItem(byte kind, int value) {
        // A byte and an int to ITEM_VALUE.
        DataOutputStream out = ConnectionManager.beginPacket(ITEM_VALUE);
        try {
            out.writeByte(kind);
            out.writeInt(value);
        } catch (Exception e) {
            e.printStackTrace();
        }
        ConnectionManager.getInstance().sendIfReady();
    }

    public void sendItem(int unitType, byte side) {
        // An int, then a byte, to SIDE. A call with an int and a byte variable lands here; two int
        // arguments go to SELECT_UNIT through sendItem(int, int) instead.
        DataOutputStream out = ConnectionManager.beginPacket(SIDE);
        try {
            out.writeInt(unitType);
            out.writeByte(side);
        } catch (Exception e) {
            e.printStackTrace();
        }
        ConnectionManager.getInstance().sendIfReady();
    }

    public void sendDrop(int code, byte kind) {
        // The code int first, then the kind byte, to DROP. sendDrop(byte, int) reverses the order
        // and goes to DROP_KEY.
        DataOutputStream out = ConnectionManager.beginPacket(DROP);
        try {
            out.writeInt(code);
            out.writeByte(kind);
        } catch (Exception e) {
            e.printStackTrace();
        }
        ConnectionManager.getInstance().sendIfReady();
    }

    public void sendDrop(byte kind, int key) {
        DataOutputStream out = ConnectionManager.beginPacket(DROP_KEY);
        try {
            out.writeByte(kind);
            out.writeInt(key);
        } catch (Exception e) {
            e.printStackTrace();
        }
        ConnectionManager.getInstance().sendIfReady();
    }

    public void sendSlot(byte kind) {
        // One byte to SLOT.
        DataOutputStream out = ConnectionManager.beginPacket(SLOT);
        try {
            out.writeByte(kind);
        } catch (Exception e) {
            e.printStackTrace();
        }
        ConnectionManager.getInstance().sendIfReady();
    }

    public void sendSlot(byte kind, int targetId) {
        // The kind, then the target, to SLOT_TARGET.
        DataOutputStream out = ConnectionManager.beginPacket(SLOT_TARGET);
        try {
            out.writeByte(kind);
            out.writeInt(targetId);
        } catch (Exception e) {
            e.printStackTrace();
        }
        ConnectionManager.getInstance().sendIfReady();
    }

    public void sendEquip(byte kind) {
        // sendEquip picks its id from the parameter list: (byte) goes to EQUIP, (byte, int) to
        // EQUIP_REWARD, (byte, byte, int) to EQUIP_ENTRY, and (int, byte) to EQUIP_REPLY.
        DataOutputStream out = ConnectionManager.beginPacket(EQUIP);
        try {
            out.writeByte(kind);
        } catch (Exception e) {
            e.printStackTrace();
        }
        ConnectionManager.getInstance().sendIfReady();
    }

    public void sendEquip(byte kind, int id) {
        DataOutputStream out = ConnectionManager.beginPacket(EQUIP_REWARD);
        try {
            out.writeByte(kind);
            out.writeInt(id);
        } catch (Exception e) {
            e.printStackTrace();
        }
        ConnectionManager.getInstance().sendIfReady();
    }

    public void sendEquip(byte kind, byte sub, int id) {
        DataOutputStream out = ConnectionManager.beginPacket(EQUIP_ENTRY);
        try {
            out.writeByte(kind);
            out.writeByte(sub);
            out.writeInt(id);
        } catch (Exception e) {
            e.printStackTrace();
        }
        ConnectionManager.getInstance().sendIfReady();
    }

    public void sendEquip(int value, byte mode) {
        DataOutputStream out = ConnectionManager.beginPacket(EQUIP_REPLY);
        try {
            out.writeInt(value);
            out.writeByte(mode);
        } catch (Exception e) {
            e.printStackTrace();
        }
        ConnectionManager.getInstance().sendIfReady();
    }

    public void sendJoin(byte kind, int classType) {
        // The kind byte, then the class type int.
        DataOutputStream out = ConnectionManager.beginPacket(JOIN);
        try {
            out.writeByte(kind);
            out.writeInt(classType);
        } catch (Exception e) {
            e.printStackTrace();
        }
        ConnectionManager.getInstance().sendIfReady();
    }

    public void sendActivate(int count) {
        // The body is a 4-byte count.
        DataOutputStream out = ConnectionManager.beginPacket(ACTIVATE);
        try {
            out.writeInt(count);
        } catch (Exception e) {
            e.printStackTrace();
        }
        ConnectionManager.getInstance().sendIfReady();
    }

    public void send(byte kind, byte value) {
        // Two bytes under PAIR.
        DataOutputStream out = ConnectionManager.beginPacket(PAIR);
        try {
            out.writeByte(kind);
            out.writeByte(value);
        } catch (Exception e) {
            e.printStackTrace();
        }
        ConnectionManager.getInstance().sendIfReady();
    }

    public void send(byte kind, byte type, String name) {
        // Two bytes and a UTF name under NAMED.
        DataOutputStream out = ConnectionManager.beginPacket(NAMED);
        try {
            out.writeByte(kind);
            out.writeByte(type);
            out.writeUTF(name);
        } catch (Exception e) {
            e.printStackTrace();
        }
        ConnectionManager.getInstance().sendIfReady();
    }

    public void send(byte slot, byte kind, int value, byte choice) {
        // Byte, byte, int, byte: 7 bytes.
        DataOutputStream out = ConnectionManager.beginPacket(CHOICE);
        try {
            out.writeByte(slot);
            out.writeByte(kind);
            out.writeInt(value);
            out.writeByte(choice);
        } catch (Exception e) {
            e.printStackTrace();
        }
        ConnectionManager.getInstance().sendIfReady();
    }

    public void send(short x, short y, short width, byte kind) {
        // Three shorts and a byte, 7 bytes.
        DataOutputStream out = ConnectionManager.beginPacket(VIEW);
        try {
            out.writeShort(x);
            out.writeShort(y);
            out.writeShort(width);
            out.writeByte(kind);
        } catch (Exception e) {
            e.printStackTrace();
        }
        ConnectionManager.getInstance().sendIfReady();
    }

    public void send(int x, int y, int index, int value) {
        // Four ints, 16 bytes. A send call with four int arguments lands here, while send(int,
        // int, int, byte) goes to GROUP.
        DataOutputStream out = ConnectionManager.beginPacket(POSITION);
        try {
            out.writeInt(x);
            out.writeInt(y);
            out.writeInt(index);
            out.writeInt(value);
        } catch (Exception e) {
            e.printStackTrace();
        }
        ConnectionManager.getInstance().sendIfReady();
    }

    public void send(int list, int step, byte kind) {
        // Int, int, byte: 9 bytes.
        DataOutputStream out = ConnectionManager.beginPacket(LIST_STEP);
        try {
            out.writeInt(list);
            out.writeInt(step);
            out.writeByte(kind);
        } catch (Exception e) {
            e.printStackTrace();
        }
        ConnectionManager.getInstance().sendIfReady();
    }

    public void send(int group, int sub, int flag, byte kind) {
        // Three ints and a byte, 13 bytes.
        DataOutputStream out = ConnectionManager.beginPacket(GROUP);
        try {
            out.writeInt(group);
            out.writeInt(sub);
            out.writeInt(flag);
            out.writeByte(kind);
        } catch (Exception e) {
            e.printStackTrace();
        }
        ConnectionManager.getInstance().sendIfReady();
    }

    public void grant(int index, int value) {
        // Two ints, 8 bytes.
        DataOutputStream out = ConnectionManager.beginPacket(GRANT);
        try {
            out.writeInt(index);
            out.writeInt(value);
        } catch (Exception e) {
            e.printStackTrace();
        }
        ConnectionManager.getInstance().sendIfReady();
    }

    public void sendAccept() {
        // This and the next six writers carry no body, so each differs from the others only in its
        // id.
        DataOutputStream out = ConnectionManager.beginPacket(ACCEPT);
        try {
        } catch (Exception e) {
            e.printStackTrace();
        }
        ConnectionManager.getInstance().sendIfReady();
    }

    public void sendDecline() {
        DataOutputStream out = ConnectionManager.beginPacket(DECLINE);
        try {
        } catch (Exception e) {
            e.printStackTrace();
        }
        ConnectionManager.getInstance().sendIfReady();
    }

    public void sendCancel() {
        DataOutputStream out = ConnectionManager.beginPacket(CANCEL);
        try {
        } catch (Exception e) {
            e.printStackTrace();
        }
        ConnectionManager.getInstance().sendIfReady();
    }

    public void sendClose() {
        DataOutputStream out = ConnectionManager.beginPacket(CLOSE);
        try {
        } catch (Exception e) {
            e.printStackTrace();
        }
        ConnectionManager.getInstance().sendIfReady();
    }

    public void sendQuit() {
        DataOutputStream out = ConnectionManager.beginPacket(QUIT);
        try {
        } catch (Exception e) {
            e.printStackTrace();
        }
        ConnectionManager.getInstance().sendIfReady();
    }

    public void sendRefresh() {
        DataOutputStream out = ConnectionManager.beginPacket(REVIVE);
        try {
        } catch (Exception e) {
            e.printStackTrace();
        }
        ConnectionManager.getInstance().sendIfReady();
    }

    public void sendPlace() {
        DataOutputStream out = ConnectionManager.beginPacket(REVIVE_PLACE);
        try {
        } catch (Exception e) {
            e.printStackTrace();
        }
        ConnectionManager.getInstance().sendIfReady();
    }

    public void setOption(int channel, int level) {
        // Two ints, 8 bytes.
        DataOutputStream out = ConnectionManager.beginPacket(OPTION);
        try {
            out.writeInt(channel);
            out.writeInt(level);
        } catch (Exception e) {
            e.printStackTrace();
        }
        ConnectionManager.getInstance().sendIfReady();
    }

    public void sendTrade(byte channel, String product, String price, int amount, int value, String extraA, String extraB) {
        // A channel byte, two strings, two ints and two more strings. With 2-character ASCII
        // strings throughout, the body is 1 + 4 + 4 + 4 + 4 + 4 + 4 = 25 bytes.
        DataOutputStream out = ConnectionManager.beginPacket(TOP_UP);
        try {
            out.writeByte(channel);
            out.writeUTF(product);
            out.writeUTF(price);
            out.writeInt(amount);
            out.writeInt(value);
            out.writeUTF(extraA);
            out.writeUTF(extraB);
        } catch (Exception e) {
            e.printStackTrace();
        }
        ConnectionManager.getInstance().sendIfReady();
    }

    public void sendLogin(int serverIndex, String nickname, String version, String key, int linkType) {
        // The five-field form puts the nickname between the index and the version. The four-field
        // overload below leaves it out, so two body layouts share TOP_UP_LOGIN.
        DataOutputStream out = ConnectionManager.beginPacket(TOP_UP_LOGIN);
        try {
            out.writeInt(serverIndex);
            out.writeUTF(nickname);
            out.writeUTF(version);
            out.writeUTF(key);
            out.writeInt(linkType);
        } catch (Exception e) {
            e.printStackTrace();
        }
        ConnectionManager.getInstance().sendIfReady();
    }

    public void sendLogin(int serverIndex, String version, String key, int linkType) {
        DataOutputStream out = ConnectionManager.beginPacket(TOP_UP_LOGIN);
        try {
            out.writeInt(serverIndex);
            out.writeUTF(version);
            out.writeUTF(key);
            out.writeInt(linkType);
        } catch (Exception e) {
            e.printStackTrace();
        }
        ConnectionManager.getInstance().sendIfReady();
    }

    public void sendSkill(int skillId) {
        // A 4-byte skill id to SKILL_USE. sendSkill with the other parameter lists goes to SKILL
        // or SKILL_OPTION.
        DataOutputStream out = ConnectionManager.beginPacket(SKILL_USE);
        try {
            out.writeInt(skillId);
        } catch (Exception e) {
            e.printStackTrace();
        }
        ConnectionManager.getInstance().sendIfReady();
    }

    public void sendItem(int itemId) {
        // A single int argument selects this overload and ITEM_USE. A byte argument goes to
        // sendItem(byte) and ITEM, so a plain int literal always lands here.
        DataOutputStream out = ConnectionManager.beginPacket(ITEM_USE);
        try {
            out.writeInt(itemId);
        } catch (Exception e) {
            e.printStackTrace();
        }
        ConnectionManager.getInstance().sendIfReady();
    }

    public void sendAction(int slot, byte kind, int itemId, int value) {
        // Int, byte, int, int: 13 bytes under GEM.
        DataOutputStream out = ConnectionManager.beginPacket(GEM);
        try {
            out.writeInt(slot);
            out.writeByte(kind);
            out.writeInt(itemId);
            out.writeInt(value);
        } catch (Exception e) {
            e.printStackTrace();
        }
        ConnectionManager.getInstance().sendIfReady();
    }

    public void sendTeleport(int mapId, int pointId) {
        // Two ints under TELEPORT_POINT.
        DataOutputStream out = ConnectionManager.beginPacket(TELEPORT_POINT);
        try {
            out.writeInt(mapId);
            out.writeInt(pointId);
        } catch (Exception e) {
            e.printStackTrace();
        }
        ConnectionManager.getInstance().sendIfReady();
    }

    public void sendItem(byte kind, int slot, int timestamp) {
        // The same ITEM_ACTION layout of kind, slot and timestamp as sendEquipAction.
        DataOutputStream out = ConnectionManager.beginPacket(ITEM_ACTION);
        try {
            out.writeByte(kind);
            out.writeInt(slot);
            out.writeInt(timestamp);
        } catch (Exception e) {
            e.printStackTrace();
        }
        ConnectionManager.getInstance().sendIfReady();
    }

    public static void cinitclone() {
    }

    public static void clears() {
        // After this the next getInstance builds a new sender, whose constructor opens a fresh
        // login link and sets active. Any reference held to the old sender still points at the old
        // object.
        instance = null;
    }
}
