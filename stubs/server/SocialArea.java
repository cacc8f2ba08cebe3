/*
 * Stand-in server (stubs/): the social and shop requests: another player in view, chat partners, friends, mail, team, guild, trade, duel, mentor, marriage, stalls, forum and the coin mall,
 * answered from what each request carried. Not a rebuild of the game server.
 *
 * One stand-in player ("Lanxin") stands beside every role that enters (10755) with its stall open
 * (11283) while it has wares (the last one bought closes it). It takes up what a role asks of it
 * (trade, duel, team, mentor, marriage) and, when a
 * chat line names an invite ("trade", "duel", "team", "mentor", "marry"), sends that invite to the
 * role; "guild NAME" founds a guild NAME led by the role (the client has no request that founds
 * one), which the stand-in player joins when invited, is promoted in and expelled from, and which the role leaves;
 * any other line naming "guild" makes it invite the role (2565) into the guild it leads, where the role is a member
 * (rank 1) and may leave. Relations, letters, team, guild, mentor and partner are kept per role name; a letter to a
 * known role (or the stand-in player) lands in its box; the first box of a role holds one letter
 * whose reward (coins) is credited when claimed. A trade moves the counts offered (less what was taken back) and gold
 * to the stand-in player and the item it put on the table to the role (StandInServer.putItem/takeItem). The coin mall is one shop whose catalogue
 * goes out whole the first time a role enters (the client keeps it in its record store) and as
 * "no update" afterwards; a buy takes the price off Role.coins, a short balance is refused.
 * A chat line naming "horn" opens the world horn's form (7460), whose line goes out on the world
 * channel; item tags in a chat line become links, and a linked item opens (7462). The forum keeps
 * its posts and replies. The billing login lists the card tables and a card's order; the top-up
 * itself is refused unpaid by the core. The own stall's bag is the role's bag; the shelf sent on
 * opening it is kept (its wares out of the bag) and sent back when the stall is opened again. The
 * partner's record (23042) names the stand-in player once its proposal is accepted.
 */
package server;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

class SocialArea implements StandInServer.Area {
    // Requests (unnamed.NetworkSender) and replies (unnamed.PacketHandler / PacketHandler2).
    static final short CLIENT_INFO = 0x7003;
    static final short CHAT_NAME = 0x7013;
    static final short GUILD_INVITE = 0x701E;
    static final short TEAM_INVITE = 0x7014;
    static final short RELATION = 0x7015;
    static final short CHAT_TYPE = 0x7066;
    static final short MAIL_SEND = 0x7017;
    static final short MAIL_LIST = 0x701D;
    static final short TRADE = 0x7021;
    static final short DUEL = 0x7022;
    static final short MENTOR = 0x7023;
    static final short TEAM_LEAVE = 0x7026;
    static final short LIST = 0x7027;
    static final short TRADE_ITEM = 0x7028;
    static final short TRADE_REMOVE = 0x7029;
    static final short TRADE_LOCK = 0x702A;
    static final short MEMBER_PAGE = 0x702C;
    static final short POST = 0x7018;
    static final short ITEM_DETAIL = 0x7041;
    static final short STATUS = 0x701B;
    static final short VIEW_POST = 0x701C;
    static final short PAGE = 0x7036;
    static final short LIST_BY_NAME = 0x702D;
    static final short EXCHANGE = 0x702E;
    static final short LIST_NAMED = 0x7032;
    static final short PANEL_ID = 0x7035;
    static final short GOLD = 0x703F;
    static final short BUY_RECIPE = 0x7040;
    static final short CLAIM = 0x7046;
    static final short STALL_OPEN = 0x7047;
    static final short STALL_BROWSE = 0x7048;
    static final short USE = 0x7053;
    static final short TAB = 0x7054;
    static final short ITEM = 0x7055;
    static final short DROP = 0x7059;
    static final short SLOT_TARGET = 0x705C;
    static final short MAIL_DELETE = 0x705E;
    static final short GUILD_ENTRY = 0x705F;
    static final short MALL_BUY = 0x7060;
    static final short PAIR = 0x7063;
    static final short NAMED = 0x7064;
    static final short GRANT = 0x706B;
    static final short STALL_ACTION = 0x707A;
    static final short STALL_CLOSE = 0x705D;
    static final short STALL_RECALL = 0x703D;
    static final short TOP_UP_LOGIN = 0x7075;

    static final short GUILD_LEFT = 2563;
    static final short GUILD = 2564;
    static final short GUILD_CHANGED = 2567;
    static final short GUILD_INFO = 2568;
    static final short GUILD_LEVEL = 2569;
    static final short GUILD_NAME = 23318;
    static final short HORN = 7460;
    static final short LINKED_ITEM = 7462;
    static final short POSTS = 19728;
    static final short POST_DETAIL = 19731;
    static final short PROPOSAL = 2565;
    static final short TEAM_ASK = 3074;
    static final short TEAM_LIST = 3075;
    static final short TEAM_LEFT = 3079;
    static final short CHAT = 7681;
    static final short EXPAND_PRICE = 7476;
    static final short PLAYERS = 10755;
    static final short MENTOR_ASK = 11298;
    static final short MENTOR_LIST = 11299;
    static final short STALL = 11283;
    static final short STALL_WARES = 11285;
    static final short STALL_BAG = 11282;
    static final short STALL_SHELF = 11281;
    static final short STALL_WARE = 11284;
    static final short MALL = 15109;
    static final short BALANCE = 15106;
    static final short BILLING_MODE = 3858;
    static final short CARD = 15110;
    static final short CARDS = 15112;
    static final short PARTNER = 23042;
    static final short NOTICE = 23809;
    static final short TRADE_STEP = 23812;
    static final short TRADE_BAG = 23813;
    static final short MAILBOX = 23817;
    static final short EXPAND = 23841;
    static final short FRIENDS = 24322;
    static final short DUEL_STEP = 24834;

    /** The coin mall: one shop, its items as {code, price}; the client keys them by timestamp 700 + index. */
    static final String MALL_SHOP = "StandInMall";
    static final String[] MALL_NAMES = { "Potion", "Revive stone", "Wing" };
    static final int[][] MALL_ITEMS = { { 303, 5 }, { 304, 20 }, { 202, 500 } };
    static final int MALL_VERSION = 1;
    /** The billing tables: card types {category, title, text} and cards {channel, title, category, label, face value, text}. */
    static final String[][] CARD_TYPES = { { "1", "The cao", "Nap xu bang the cao" } };
    static final String[][] CARD_ROWS = {
        { "1", "The 10000", "1", "10000 d", "10000", "10000 d = 100 xu" },
        { "1", "The 50000", "1", "50000 d", "50000", "50000 d = 500 xu" } };
    /** What the bag expansion costs (coins) and adds (slots). */
    static final int EXPAND_COST = 10;
    static final int EXPAND_SLOTS = 8;

    /** One letter: who sent it, title, date, text, a reward of coins (0: none) and whether it was claimed. */
    static class Letter {
        int id;
        String from;
        String title;
        String text;
        String date = new java.text.SimpleDateFormat("dd/MM").format(new java.util.Date());
        int coins;
        boolean claimed;
    }

    /** What the stand-in keeps of one role's dealings, by role name. */
    static class Ties {
        /** Friends, blacklist, enemies (lists 1, 2, 3). */
        List<List<String>> lists = new ArrayList<List<String>>();
        List<Letter> mail = new ArrayList<Letter>();
        boolean mailOpened;
        boolean inTeam;
        /** The role's guild (null: none), its level, and the stand-in player's rank in it (0: not a member). */
        String guild;
        byte guildLevel = 1;
        byte otherRank;
        /** The stand-in player's guild invite (2565) awaits the role's answer. */
        boolean guildAsked;
        String master;
        String apprentice;
        String partner;
        /** The partner's stage (1 lover, 2 married), the stage the last proposal offered, and the day it was accepted. */
        byte partnerStage;
        byte proposed;
        long partnerDay;
        /** The own stall: its name, and the wares on its shelf and their prices, by the cell the client gave them. */
        String stallName = "";
        Map<Integer, Item> shelf = new TreeMap<Integer, Item>();
        Map<Integer, Integer> prices = new HashMap<Integer, Integer>();
        /** The trade under way: what the role offered {bag uid, count} by its cell on the table, gold, and the stand-in player's item on the table. */
        Map<Integer, int[]> offered = new TreeMap<Integer, int[]>();
        int gold;
        Item partnerOffer;
        boolean trading;

        Ties() {
            for (int i = 0; i < 3; i++) {
                lists.add(new ArrayList<String>());
            }
        }
    }

    final StandInServer server;
    /** The stand-in player beside every role. */
    final StandInServer.Role other = new StandInServer.Role();
    final Map<String, Ties> ties = new HashMap<String, Ties>();
    /** The accounts whose client has the mall's catalogue in its record store (their roles share it). */
    final Set<String> mallSent = new HashSet<String>();
    /** The forum's posts {id, author, subject, time, text}, newest first, and their replies {author, text, time} by id. */
    final List<String[]> posts = new ArrayList<String[]>();
    /** Items linked in chat lines, by uid. */
    final Map<Integer, Item> linked = new HashMap<Integer, Item>();
    final Map<String, List<String[]>> replies = new HashMap<String, List<String[]>>();
    private int nextLetter = 500;

    SocialArea(StandInServer server) {
        this.server = server;
        other.id = 90001;
        other.name = "Lanxin";
        other.level = 45;
        other.job = 1;
        server.addItem(other, (short) 3, "Ngoc", 1, 30);
        server.addItem(other, (short) 4, "Bua", 1, 9);
        post("0", other.name, "Chao", "Chao moi nguoi");
    }

    /** A new post (target "0") or a reply to the post of that id. */
    private void post(String target, String author, String subject, String text) {
        String time = new java.text.SimpleDateFormat("HH:mm").format(new java.util.Date());
        if ("0".equals(target)) {
            posts.add(0, new String[] { "" + (100 + posts.size()), author, subject, time, text });
            replies.put(posts.get(0)[0], new ArrayList<String[]>());
        } else if (replies.containsKey(target)) {
            replies.get(target).add(new String[] { author, text, time });
        }
    }

    Ties ties(String name) {
        Ties t = ties.get(name);
        if (t == null) {
            t = new Ties();
            ties.put(name, t);
        }
        return t;
    }

    public void enter(StandInServer.Session session, ByteArrayOutputStream replies) throws IOException {
        StandInServer.Role role = session.role;
        StandInServer.Frame r = new StandInServer.Frame(PLAYERS);
        r.out.writeByte(1);
        r.out.writeInt(other.id);
        r.out.writeUTF(other.name);
        r.out.writeByte(role.x + 1);
        r.out.writeByte(role.y);
        r.out.writeShort(other.level);
        // Its hp and max hp (as the role's stats, 1025, carry a role's), which a team member's bar reads.
        r.out.writeInt(other.hp);
        r.out.writeInt(100);
        r.to(replies);
        stallState(other, ties(other.name), !stallSlots(other).isEmpty(), replies);
        Ties t = ties(role.name);
        if (!t.mailOpened) {
            t.mailOpened = true;
            letter(t, other.name, "Qua", "Tang ban 100 xu", 100);
        }
    }

    private Letter letter(Ties box, String from, String title, String text, int coins) {
        Letter l = new Letter();
        l.id = nextLetter++;
        l.from = from;
        l.title = title;
        l.text = text;
        l.coins = coins;
        box.mail.add(l);
        return l;
    }

    /**
     * Called by the core's CHAT answer before it echoes the line: each item tag the chat form put in
     * ("[w" and a worn slot, or "[z", "[y", "[c", "[r", "[t" and a bag slot, "]") becomes the link the
     * chat log reads: "#S" rarity "F" uid "[" name "]".
     */
    String link(StandInServer.Session session, String text) {
        StringBuilder out = new StringBuilder();
        int at;
        while (session.role != null && (at = firstTag(text)) >= 0) {
            int end = text.indexOf("]", at);
            Item item = null;
            try {
                int slot = Integer.parseInt(text.substring(at + 2, end));
                Item[] items = text.charAt(at + 1) == 'w' ? session.role.worn : session.role.bag;
                item = slot >= 0 && slot < items.length ? items[slot] : null;
            } catch (RuntimeException e) {
                // not a tag: kept as typed
            }
            out.append(text, 0, at);
            if (item == null) {
                out.append(text, at, end < 0 ? text.length() : end + 1);
            } else {
                linked.put(item.uid, item);
                out.append("#S").append(item.rarity).append("F").append(item.uid).append("[").append(item.name).append("]");
            }
            text = end < 0 ? "" : text.substring(end + 1);
        }
        return out.append(text).toString();
    }

    private static int firstTag(String text) {
        int at = text.indexOf("[");
        while (at >= 0 && (at + 1 == text.length() || "wzycrt".indexOf(text.charAt(at + 1)) < 0)) {
            at = text.indexOf("[", at + 1);
        }
        return at;
    }

    /**
     * Called by the core's CHAT answer: a line naming the stand-in player (or sent to it) is
     * answered by it on the same channel; a line naming an invite makes it send that invite.
     */
    void chat(StandInServer.Session session, String text, byte channel, String target, ByteArrayOutputStream replies)
            throws IOException {
        if (session.role == null) {
            return;
        }
        if (text.indexOf(other.name) >= 0 || other.name.equals(target)) {
            StandInServer.Frame r = new StandInServer.Frame(CHAT);
            r.out.writeByte(channel);
            r.out.writeUTF(other.name);
            if (channel == 0) {
                r.out.writeUTF(session.role.name);
            }
            // An item linked in the line is shown back, so the role's chat log offers to open it.
            int link = text.indexOf("#S");
            int end = link < 0 ? -1 : text.indexOf("]", link);
            r.out.writeUTF("chao " + session.role.name + (end < 0 ? "" : " " + text.substring(link, end + 1)));
            r.to(session.outbox);
        }
        String line = text.toLowerCase();
        if (line.indexOf("trade") >= 0) {
            StandInServer.Frame r = new StandInServer.Frame(TRADE_STEP);
            r.out.writeByte(1);
            r.out.writeUTF(other.name);
            r.out.writeInt(other.id);
            r.to(session.outbox);
        } else if (line.indexOf("duel") >= 0) {
            StandInServer.Frame r = new StandInServer.Frame(DUEL_STEP);
            r.out.writeByte(1);
            r.out.writeInt(other.id);
            r.out.writeUTF(other.name);
            r.to(session.outbox);
        } else if (line.indexOf("team") >= 0) {
            StandInServer.Frame r = new StandInServer.Frame(TEAM_ASK);
            r.out.writeUTF(other.name);
            r.to(session.outbox);
        } else if (line.indexOf("mentor") >= 0) {
            StandInServer.Frame r = new StandInServer.Frame(MENTOR_ASK);
            r.out.writeByte(2);
            r.out.writeInt(other.id);
            r.out.writeUTF(other.name);
            r.to(session.outbox);
        } else if (line.indexOf("marry") >= 0) {
            proposal(ties(session.role.name), 2, session.outbox);
        } else if (line.indexOf("horn") >= 0) {
            // The world horn's form (7460), as using a horn does.
            StandInServer.Frame r = new StandInServer.Frame(HORN);
            r.out.writeByte(1);
            r.to(session.outbox);
        } else if (line.startsWith("guild ") && ties(session.role.name).guild == null) {
            // The client sends no guild creation (see guild()): "guild NAME" founds NAME, the role its leader.
            Ties t = ties(session.role.name);
            t.guild = text.substring(6).trim();
            t.guildLevel = 1;
            t.otherRank = 0;
            guildName(session.role, t.guild, session.outbox);
            notice(session.outbox, "Guild " + t.guild);
        } else if (line.indexOf("guild") >= 0 && ties(session.role.name).guild == null) {
            // Any other line naming "guild": the stand-in player invites the role into the guild it
            // leads (2565: i inviter id, U inviter, i guild id, U guild), answered by USE.
            ties(session.role.name).guildAsked = true;
            StandInServer.Frame r = new StandInServer.Frame(PROPOSAL);
            r.out.writeInt(other.id);
            r.out.writeUTF(other.name);
            r.out.writeInt(other.id);
            r.out.writeUTF("Bang " + other.name);
            r.to(session.outbox);
        }
    }

    /** 2565, the stand-in player's proposal of the stage (1 lover, 2 marriage). */
    private void proposal(Ties t, int stage, ByteArrayOutputStream out) throws IOException {
        t.proposed = (byte) stage;
        StandInServer.Frame r = new StandInServer.Frame(PROPOSAL);
        r.out.writeInt(1);
        r.out.writeUTF(other.name);
        r.out.writeInt(2);
        r.out.writeUTF("");
        r.to(out);
    }

    public boolean handle(StandInServer.Session session, short cmd, DataInputStream in, ByteArrayOutputStream replies)
            throws IOException {
        StandInServer.Role role = session.role;
        if (role == null) {
            return false;
        }
        Ties t = ties(role.name);
        in.mark(1024);
        switch (cmd) {
            case LIST_NAMED:
            case LIST_BY_NAME: {
                in.readByte();
                friends(t, in.readByte(), replies);
                return true;
            }
            case RELATION: {
                in.readByte();
                byte list = in.readByte();
                String name = in.readUTF();
                if (!known(name)) {
                    notice(replies, "No role named " + name);
                    return true;
                }
                List<String> names = t.lists.get(list - 1);
                if (!names.contains(name)) {
                    names.add(name);
                }
                notice(replies, name + " +");
                friends(t, list, replies);
                return true;
            }
            case NAMED: {
                in.readByte();
                byte list = in.readByte();
                t.lists.get(list - 1).remove(in.readUTF());
                friends(t, list, replies);
                return true;
            }
            case MAIL_LIST:
                mailbox(t, replies);
                return true;
            case MAIL_SEND: {
                String to = in.readUTF();
                String title = in.readUTF();
                String text = in.readUTF();
                if (!known(to)) {
                    notice(replies, "No role named " + to);
                    return true;
                }
                letter(ties(to), role.name, title, text, 0);
                notice(replies, "Sent to " + to);
                return true;
            }
            case MAIL_DELETE: {
                in.readByte();
                int id = in.readInt();
                for (Letter l : new ArrayList<Letter>(t.mail)) {
                    if (l.id == id) {
                        t.mail.remove(l);
                    }
                }
                return true;
            }
            case CLAIM: {
                in.readByte();
                int id = in.readInt();
                for (Letter l : t.mail) {
                    if (l.id == id && !l.claimed && l.coins > 0) {
                        l.claimed = true;
                        role.coins += l.coins;
                        balance(role, replies);
                        notice(replies, "+" + l.coins);
                    }
                }
                return true;
            }
            case TEAM_INVITE: {
                // The stand-in player takes the role's invite at once.
                if (other.name.equals(in.readUTF())) {
                    t.inTeam = true;
                    team(role, replies);
                }
                return true;
            }
            case ITEM: {
                // The answer to the stand-in player's team invite (3074): 1 accepts.
                if (in.readByte() == 1) {
                    t.inTeam = true;
                    team(role, replies);
                }
                return true;
            }
            case TEAM_LEAVE: {
                t.inTeam = false;
                StandInServer.Frame r = new StandInServer.Frame(TEAM_LEFT);
                r.out.writeUTF("Roi doi");
                r.to(replies);
                return true;
            }
            case LIST: {
                byte kind = in.readByte();
                byte sub = in.readByte();
                if (kind == 1 && sub == 0) {
                    in.reset();
                    return false;   // the bag: CharacterArea's
                }
                if (t.guild == null) {
                    notice(replies, "No guild");
                } else if (kind == 8) {
                    StandInServer.Frame r = new StandInServer.Frame(GUILD_INFO);
                    r.out.writeUTF(t.guild);
                    r.out.writeUTF(" ");
                    r.out.writeByte(t.guildLevel);
                    r.out.writeShort(t.otherRank > 0 ? 2 : 1);
                    r.to(replies);
                } else {
                    guild(role, t, replies);
                }
                return true;
            }
            case ITEM_DETAIL: {
                // A linked item opened from the chat log: 7462 U name, b 0, b slot type, U text, i price.
                Item item = linked.get(in.readInt());
                if (item == null) {
                    in.reset();
                    return false;
                }
                StandInServer.Frame r = new StandInServer.Frame(LINKED_ITEM);
                r.out.writeUTF(item.name);
                r.out.writeByte(0);
                r.out.writeByte(0);
                r.out.writeUTF(item.description.length() > 0 ? item.description : item.name + " x" + item.count);
                r.out.writeInt(item.price);
                r.to(replies);
                return true;
            }
            case STATUS: {
                // The world horn: its line on the world channel (1).
                StandInServer.Frame r = new StandInServer.Frame(CHAT);
                r.out.writeByte(1);
                r.out.writeUTF(role.name);
                r.out.writeUTF(in.readUTF());
                r.to(replies);
                return true;
            }
            case PAGE: {
                // 19728: s page, b n, n x {U id, U text, U author, U time}; ten a page.
                in.readUTF();
                short page = (short) Math.max(1, in.readShort());
                int from = (page - 1) * 10;
                int n = Math.max(0, Math.min(10, posts.size() - from));
                StandInServer.Frame r = new StandInServer.Frame(POSTS);
                r.out.writeShort(page);
                r.out.writeByte(n);
                for (int i = from; i < from + n; i++) {
                    String[] p = posts.get(i);
                    r.out.writeUTF(p[0]);
                    r.out.writeUTF(p[2]);
                    r.out.writeUTF(p[1]);
                    r.out.writeUTF(p[3]);
                }
                r.to(replies);
                return true;
            }
            case VIEW_POST: {
                // 19731: U id, U subject, U author, U time, U text, s n, n x {U text, U author, U time}.
                String id = in.readUTF();
                for (String[] p : posts) {
                    if (p[0].equals(id)) {
                        List<String[]> answers = this.replies.get(id);
                        StandInServer.Frame r = new StandInServer.Frame(POST_DETAIL);
                        r.out.writeUTF(p[0]);
                        r.out.writeUTF(p[2]);
                        r.out.writeUTF(p[1]);
                        r.out.writeUTF(p[3]);
                        r.out.writeUTF(p[4]);
                        r.out.writeShort(answers.size());
                        for (String[] a : answers) {
                            r.out.writeUTF(a[1]);
                            r.out.writeUTF(a[0]);
                            r.out.writeUTF(a[2]);
                        }
                        r.to(replies);
                    }
                }
                return true;
            }
            case POST: {
                // A new post (target "0") or a reply to the post of that id.
                String target = in.readUTF();
                String title = in.readUTF();
                post(target, role.name, title, in.readUTF());
                notice(replies, "0".equals(target) ? "Posted" : "Replied");
                return true;
            }
            case MEMBER_PAGE:
                // The page asked again after a change (2567).
                if (t.guild != null) {
                    guild(role, t, replies);
                }
                return true;
            case CHAT_NAME:
            case GUILD_INVITE: {
                // A guild invite by name: the stand-in player joins at once; any other name is unknown.
                String name = in.readUTF();
                if (t.guild == null || !other.name.equals(name) || t.otherRank == 3) {
                    notice(replies, known(name) ? name + " -" : "No role named " + name);
                } else {
                    t.otherRank = 1;
                    notice(replies, name + " +" + t.guild);
                    new StandInServer.Frame(GUILD_CHANGED).to(replies);
                }
                return true;
            }
            case GUILD_ENTRY: {
                // b kind (3 expel, 4 rank: sub 2 up, 1 down, 5 leave, 7 upgrade), b sub, i member id.
                byte kind = in.readByte();
                byte sub = in.readByte();
                int id = in.readInt();
                if (t.guild == null) {
                    return true;
                }
                if (kind == 5) {
                    t.guild = null;
                    t.otherRank = 0;
                    new StandInServer.Frame(GUILD_LEFT).to(replies);
                    guildName(role, "", replies);
                    notice(replies, "Left the guild");
                } else if (id == other.id && t.otherRank > 0 && (kind == 3 || kind == 4)) {
                    t.otherRank = kind == 3 ? 0 : sub;
                    notice(replies, other.name + (kind == 3 ? " -" : " " + sub));
                    new StandInServer.Frame(GUILD_CHANGED).to(replies);
                } else if (kind == 7) {
                    t.guildLevel++;
                    StandInServer.Frame r = new StandInServer.Frame(GUILD_LEVEL);
                    r.out.writeByte(t.guildLevel);
                    r.out.writeShort(t.otherRank > 0 ? 2 : 1);
                    r.to(replies);
                    notice(replies, t.guild + " " + t.guildLevel);
                }
                return true;
            }
            case TRADE: {
                byte kind = in.readByte();
                int id = in.readInt();
                if (id != other.id) {
                    return true;
                }
                if (kind == 1) {
                    // The stand-in player takes the trade up: the exchange opens as for its own ask.
                    StandInServer.Frame r = new StandInServer.Frame(TRADE_STEP);
                    r.out.writeByte(1);
                    r.out.writeUTF(other.name);
                    r.out.writeInt(other.id);
                    r.to(replies);
                } else if (kind == 5 && t.trading) {
                    finishTrade(role, t, replies);
                }
                return true;
            }
            case EXCHANGE: {
                if (in.readInt() != other.id) {
                    return true;
                }
                t.trading = true;
                t.offered.clear();
                t.gold = 0;
                t.partnerOffer = null;
                tradeBag(role, t.offered.values(), 0, replies);
                return true;
            }
            case TAB:
                // A bag tab turned in the trade window (i partner, i tab).
                in.readInt();
                tradeBag(role, t.offered.values(), in.readInt(), replies);
                return true;
            case TRADE_ITEM: {
                in.readInt();
                in.readInt();
                int uid = in.readShort();
                // Kept under the table's first free cell, as the client fills it, with the count offered.
                int cell = 0;
                while (t.offered.containsKey(cell)) {
                    cell++;
                }
                t.offered.put(cell, new int[] { uid, in.readShort() });
                // The stand-in player answers the first item with its own first item on the table.
                Item offer = t.partnerOffer == null ? firstItem(other) : null;
                if (offer != null) {
                    t.partnerOffer = offer;
                    StandInServer.Frame r = new StandInServer.Frame(TRADE_STEP);
                    r.out.writeByte(4);
                    r.out.writeByte(1);
                    r.out.writeShort(offer.code);
                    r.out.writeUTF(offer.name);
                    r.out.writeShort(offer.count);
                    r.out.writeByte(0);
                    r.out.writeInt(offer.price);
                    r.to(replies);
                }
                return true;
            }
            case TRADE_REMOVE:
                // An item taken back off the table (i kind, s its cell).
                in.readInt();
                t.offered.remove((int) in.readShort());
                return true;
            case GOLD:
                if (!t.trading) {
                    in.reset();
                    return false;
                }
                t.gold = in.readInt();
                return true;
            case TRADE_LOCK: {
                // The stand-in player locks its side too.
                StandInServer.Frame r = new StandInServer.Frame(TRADE_STEP);
                r.out.writeByte(9);
                r.to(replies);
                return true;
            }
            case DUEL: {
                if (in.readInt() == other.id) {
                    duel(role, replies);
                }
                return true;
            }
            case DROP: {
                // The answer to the stand-in player's duel invite (24834): 2 accepts.
                if (in.readInt() != other.id) {
                    in.reset();
                    return false;
                }
                if (in.readByte() == 2) {
                    duel(role, replies);
                }
                return true;
            }
            case MENTOR: {
                byte kind = in.readByte();
                if (in.readInt() == other.id) {
                    if (kind == 1) {
                        t.apprentice = other.name;
                    } else {
                        t.master = other.name;
                    }
                    notice(replies, other.name + " OK");
                }
                return true;
            }
            case SLOT_TARGET: {
                // The answer to the stand-in player's mentor invite (11298 type 2: it asks to be the apprentice).
                byte kind = in.readByte();
                if (in.readInt() == other.id && kind == 4) {
                    t.apprentice = other.name;
                }
                return true;
            }
            case PANEL_ID:
                mentors(t, replies);
                return true;
            case CHAT_TYPE: {
                byte kind = in.readByte();
                String name = in.readUTF();
                if (kind == 1 && other.name.equals(name)) {
                    // The lover chosen: the stand-in player asks back.
                    proposal(t, 1, replies);
                }
                return true;
            }
            case USE: {
                if (t.guildAsked) {
                    // The answer to the stand-in player's guild invite: 1 joins its guild, the role a member (rank 1).
                    t.guildAsked = false;
                    if (in.readByte() == 1) {
                        t.guild = "Bang " + other.name;
                        t.guildLevel = 1;
                        t.otherRank = 3;
                        guildName(role, t.guild, replies);
                        notice(replies, "Guild " + t.guild);
                    }
                    return true;
                }
                // The answer to a proposal (2565): 1 is yes.
                if (in.readByte() == 1) {
                    t.partner = other.name;
                    t.partnerStage = t.proposed;
                    t.partnerDay = System.currentTimeMillis() / 86400000L;
                    notice(replies, other.name + " <3");
                }
                return true;
            }
            case PARTNER: {
                // b stage (0: none), then i id, U name, s level, b class, b race, U guild, s x 4 love stats.
                StandInServer.Frame r = new StandInServer.Frame(PARTNER);
                r.out.writeByte(t.partner == null ? 0 : t.partnerStage);
                if (t.partner != null) {
                    r.out.writeInt(other.id);
                    r.out.writeUTF(other.name);
                    r.out.writeShort(other.level);
                    r.out.writeByte(other.job);
                    r.out.writeByte(other.race);
                    r.out.writeUTF(t.otherRank > 0 ? t.guild : "");
                    r.out.writeShort(0);
                    r.out.writeShort(0);
                    r.out.writeShort((int) (System.currentTimeMillis() / 86400000L - t.partnerDay));
                    r.out.writeShort(0);
                }
                r.to(replies);
                return true;
            }
            case STALL_OPEN: {
                // The shelf the client keeps (U name, b n, n x {b cell, b bag slot, i uid, s count, i price}): a ware
                // already on the shelf stays, a new one moves out of the bag; what is no longer named goes back.
                t.stallName = in.readUTF();
                Map<Integer, Item> old = t.shelf;
                t.shelf = new TreeMap<Integer, Item>();
                t.prices.clear();
                for (int n = in.readByte(); n > 0; n--) {
                    int cell = in.readByte();
                    int slot = in.readByte();
                    int uid = in.readInt();
                    int count = in.readShort();
                    int price = in.readInt();
                    Item item = old.get(cell);
                    if (item != null && item.uid == uid) {
                        old.remove(cell);
                    } else {
                        item = slot >= 0 && slot < role.bag.length && role.bag[slot] != null && role.bag[slot].uid == uid
                                ? server.takeItem(role, slot, count) : null;
                    }
                    if (item != null) {
                        t.shelf.put(cell, item);
                        t.prices.put(cell, price);
                    }
                }
                for (Item item : old.values()) {
                    server.putItem(role, item);
                }
                stallState(role, t, true, replies);
                return true;
            }
            case STALL_CLOSE:
                // 6: the own stall closes (11283 without a name); its wares stay on the shelf.
                if (in.readByte() != 6) {
                    in.reset();
                    return false;
                }
                stallState(role, t, false, replies);
                return true;
            case STALL_RECALL: {
                // A ware taken off the shelf (i cell, i uid): back to the bag, and out of the client's shelf (11284).
                int cell = in.readInt();
                Item item = t.shelf.get(cell);
                if (item != null && item.uid == in.readInt()) {
                    server.putItem(role, t.shelf.remove(cell));
                    t.prices.remove(cell);
                    StandInServer.Frame r = new StandInServer.Frame(STALL_WARE);
                    r.out.writeByte(0);
                    r.out.writeByte(cell);
                    r.out.writeByte(0);
                    r.to(replies);
                    stallBag(role, replies);
                }
                return true;
            }
            case STALL_ACTION: {
                // 0: the own stall's shelf (11281), after which the client asks for its bag; 1: its bag (11282).
                byte kind = in.readByte();
                if (kind == 0) {
                    StandInServer.Frame r = new StandInServer.Frame(STALL_SHELF);
                    wares(r, t.stallName, t.shelf, t.prices);
                    r.to(replies);
                    return true;
                }
                if (kind != 1) {
                    in.reset();
                    return false;
                }
                stallBag(role, replies);
                return true;
            }
            case STALL_BROWSE:
                stall(replies);
                return true;
            case GRANT: {
                // A buy from the stand-in player's stall: the item in the cell named (its bag slot) moves for its price in gold.
                int cell = in.readInt();
                Item item = cell >= 0 && cell < other.bag.length ? other.bag[cell] : null;
                if (item != null) {
                    if (role.gold < item.price) {
                        notice(replies, "Not enough gold");
                    } else {
                        server.putItem(role, server.takeItem(other, cell, item.count));
                        role.gold -= item.price;
                        MapArea.gold(replies, -item.price);
                        other.gold += item.price;
                        notice(replies, item.name + " -" + item.price);
                    }
                }
                stall(replies);
                if (stallSlots(other).isEmpty()) {
                    stallState(other, ties(other.name), false, replies);
                }
                return true;
            }
            case TOP_UP_LOGIN: {
                // The billing login: server 0 asks the card tables, a card's face value its top-up order
                // (the card form and the top-up itself follow; the top-up is answered unpaid).
                int value = in.readInt();
                if (value == 0) {
                    StandInServer.Frame r = new StandInServer.Frame(CARDS);
                    r.out.writeByte(CARD_TYPES.length);
                    for (String[] type : CARD_TYPES) {
                        r.out.writeByte(Byte.parseByte(type[0]));
                        r.out.writeUTF(type[1]);
                        r.out.writeUTF(type[2]);
                    }
                    r.out.writeByte(CARD_ROWS.length);
                    for (String[] card : CARD_ROWS) {
                        r.out.writeByte(Byte.parseByte(card[0]));
                        r.out.writeUTF(card[1]);
                        r.out.writeByte(Byte.parseByte(card[2]));
                        r.out.writeUTF(card[3]);
                        r.out.writeInt(Integer.parseInt(card[4]));
                        r.out.writeUTF(card[5]);
                    }
                    r.to(replies);
                    r = new StandInServer.Frame(BILLING_MODE);
                    r.out.writeByte(0);
                    r.to(replies);
                    return true;
                }
                for (String[] card : CARD_ROWS) {
                    if (Integer.parseInt(card[4]) == value) {
                        // 15110: U title, i face value, i coins, b flag, s bonus.
                        StandInServer.Frame r = new StandInServer.Frame(CARD);
                        r.out.writeUTF(card[1]);
                        r.out.writeInt(value);
                        r.out.writeInt(value / 100);
                        r.out.writeByte(0);
                        r.out.writeShort(0);
                        r.to(replies);
                        return true;
                    }
                }
                notice(replies, "No card of " + value);
                return true;
            }
            case CLIENT_INFO:
                mall(mallSent.add(session.account.name), replies);
                balance(role, replies);
                return true;
            case MALL_BUY: {
                int index = in.readInt() - 700;
                int count = in.readByte();
                if (index < 0 || index >= MALL_ITEMS.length || count <= 0) {
                    return true;
                }
                int price = MALL_ITEMS[index][1] * count;
                if (role.coins < price) {
                    notice(replies, "Not enough coins");
                    return true;
                }
                role.coins -= price;
                server.addItem(role, (short) MALL_ITEMS[index][0], MALL_NAMES[index], count, MALL_ITEMS[index][1]);
                balance(role, replies);
                notice(replies, MALL_NAMES[index] + " x" + count);
                return true;
            }
            case BUY_RECIPE: {
                if (in.readByte() != 0 || in.readByte() != 3) {
                    in.reset();
                    return false;   // not the mall's bag row
                }
                StandInServer.Frame r = new StandInServer.Frame(EXPAND_PRICE);
                r.out.writeByte(1);
                r.out.writeUTF("+" + EXPAND_SLOTS + ": " + EXPAND_COST + " xu?");
                r.to(replies);
                return true;
            }
            case PAIR: {
                if (in.readByte() != 1 || in.readByte() != 3) {
                    in.reset();
                    return false;   // not the bag expansion's confirmation
                }
                if (role.coins < EXPAND_COST) {
                    notice(replies, "Not enough coins");
                    return true;
                }
                role.coins -= EXPAND_COST;
                Item[] bag = new Item[role.bag.length + EXPAND_SLOTS];
                System.arraycopy(role.bag, 0, bag, 0, role.bag.length);
                role.bag = bag;
                balance(role, replies);
                notice(replies, "Bag " + bag.length);
                return true;
            }
            default:
                return false;
        }
    }

    private boolean known(String name) {
        if (other.name.equals(name)) {
            return true;
        }
        for (StandInServer.Account account : server.accounts.values()) {
            for (StandInServer.Role r : account.roles.values()) {
                if (r.name.equals(name)) {
                    return true;
                }
            }
        }
        return false;
    }

    private static Item firstItem(StandInServer.Role role) {
        for (Item item : role.bag) {
            if (item != null) {
                return item;
            }
        }
        return null;
    }

    /** 24322: b list, s n, n x {i id, U name, b online (1: b type, s level, b alive; else b, s)}. */
    private void friends(Ties t, byte list, ByteArrayOutputStream replies) throws IOException {
        List<String> names = t.lists.get(list - 1);
        StandInServer.Frame r = new StandInServer.Frame(FRIENDS);
        r.out.writeByte(list);
        r.out.writeShort(names.size());
        for (int i = 0; i < names.size(); i++) {
            boolean online = other.name.equals(names.get(i));
            r.out.writeInt(online ? other.id : 80000 + i);
            r.out.writeUTF(names.get(i));
            r.out.writeByte(online ? 1 : 0);
            r.out.writeByte(online ? 1 : 0);
            r.out.writeShort(online ? other.level : 0);
            if (online) {
                r.out.writeByte(1);
            }
        }
        r.to(replies);
    }

    /** 23817: b n, n x {b type, i id, U from, U title, U date, U text, b claimed, b status}. */
    private void mailbox(Ties t, ByteArrayOutputStream replies) throws IOException {
        StandInServer.Frame r = new StandInServer.Frame(MAILBOX);
        r.out.writeByte(t.mail.size());
        for (Letter l : t.mail) {
            r.out.writeByte(l.coins > 0 ? 2 : 1);
            r.out.writeInt(l.id);
            r.out.writeUTF(l.from);
            r.out.writeUTF(l.title);
            r.out.writeUTF(l.date);
            r.out.writeUTF(l.coins > 0 ? l.text + " (" + l.coins + " xu)" : l.text);
            r.out.writeByte(l.claimed ? 1 : 0);
            r.out.writeByte(0);
        }
        r.to(replies);
    }

    /** 3075: b n, n x {b team, i id, U name, b type, b alive, s level, b rank (3 leader), b online}. */
    private void team(StandInServer.Role role, ByteArrayOutputStream replies) throws IOException {
        StandInServer.Frame r = new StandInServer.Frame(TEAM_LIST);
        r.out.writeByte(2);
        StandInServer.Role[] members = { role, other };
        for (int i = 0; i < 2; i++) {
            r.out.writeByte(1);
            r.out.writeInt(members[i].id);
            r.out.writeUTF(members[i].name);
            r.out.writeByte(members[i].job);
            r.out.writeByte(1);
            r.out.writeShort(members[i].level);
            r.out.writeByte(i == 1 ? 3 : 1);
            r.out.writeByte(1);
        }
        r.to(replies);
    }

    /**
     * 2564, the guild's page of members: b n, n x i upgrade cost, b n, n x s member limit (per
     * level), b level, b the role's rank (3 leader), s cooldown, s mark, b page, b pages, b n,
     * n x {i id, U name, b rank, b online (b type, s level, b alive)}. The client has no request
     * that founds a guild: the only guild-name form (ChatMessageForm -100) is a later step of an
     * NPC page chain that no code starts, so a chat line "guild NAME" founds one here.
     */
    private void guild(StandInServer.Role role, Ties t, ByteArrayOutputStream replies) throws IOException {
        StandInServer.Frame r = new StandInServer.Frame(GUILD);
        r.out.writeByte(2);
        r.out.writeInt(100000);
        r.out.writeInt(300000);
        r.out.writeByte(2);
        r.out.writeShort(20);
        r.out.writeShort(40);
        r.out.writeByte(t.guildLevel);
        // The role leads the guild it founded; in the stand-in player's (its rank 3) it is a member.
        byte rank = (byte) (t.otherRank == 3 ? 1 : 3);
        r.out.writeByte(rank);
        r.out.writeShort(0);
        r.out.writeShort(0);
        r.out.writeByte(1);
        r.out.writeByte(1);
        r.out.writeByte(t.otherRank > 0 ? 2 : 1);
        r.out.writeInt(role.id);
        r.out.writeUTF(role.name);
        r.out.writeByte(rank);
        r.out.writeByte(1);
        r.out.writeByte(role.job);
        r.out.writeShort(role.level);
        r.out.writeByte(1);
        if (t.otherRank > 0) {
            r.out.writeInt(other.id);
            r.out.writeUTF(other.name);
            r.out.writeByte(t.otherRank);
            r.out.writeByte(0);
        }
        r.to(replies);
    }

    /** 23318: i id, U the role's guild name ("" none). */
    private static void guildName(StandInServer.Role role, String name, ByteArrayOutputStream out) throws IOException {
        StandInServer.Frame r = new StandInServer.Frame(GUILD_NAME);
        r.out.writeInt(role.id);
        r.out.writeUTF(name);
        r.to(out);
    }

    /** 11299: b n, i guild id, b rank, n x {i id, U name, b online (b type, s level, b alive), b tab (1 master, 2 apprentice)}. */
    private void mentors(Ties t, ByteArrayOutputStream replies) throws IOException {
        StandInServer.Frame r = new StandInServer.Frame(MENTOR_LIST);
        List<String[]> rows = new ArrayList<String[]>();
        if (t.master != null) {
            rows.add(new String[] { t.master, "1" });
        }
        if (t.apprentice != null) {
            rows.add(new String[] { t.apprentice, "2" });
        }
        r.out.writeByte(rows.size());
        if (!rows.isEmpty()) {
            r.out.writeInt(0);
            r.out.writeByte(0);
        }
        for (String[] row : rows) {
            r.out.writeInt(other.id);
            r.out.writeUTF(row[0]);
            r.out.writeByte(1);
            r.out.writeByte(other.job);
            r.out.writeShort(other.level);
            r.out.writeByte(1);
            r.out.writeByte(Byte.parseByte(row[1]));
        }
        r.to(replies);
    }

    private void duel(StandInServer.Role role, ByteArrayOutputStream replies) throws IOException {
        StandInServer.Frame r = new StandInServer.Frame(DUEL_STEP);
        r.out.writeByte(2);
        r.out.writeInt(other.id);
        // The seconds between the time-left lines, the countdown and the duel's time (BattleScreen.startDuel).
        r.out.writeByte(10);
        r.out.writeByte(5);
        r.out.writeShort(60);
        r.to(replies);
        // Fought from the countdown's end (MapArea.attack) until its time is up.
        server.map.scene(role).duelEnd = System.currentTimeMillis() + (5 + 60) * 1000L;
    }

    /** Moves what each side put on the table: the role's offered items (the count offered) and gold to the stand-in player, its item back. */
    private void finishTrade(StandInServer.Role role, Ties t, ByteArrayOutputStream replies) throws IOException {
        for (int[] offered : t.offered.values()) {
            for (int slot = 0; slot < role.bag.length; slot++) {
                Item item = role.bag[slot];
                if (item != null && (short) item.uid == offered[0]) {
                    server.putItem(other, server.takeItem(role, slot, offered[1]));
                }
            }
        }
        int gold = Math.min(t.gold, role.gold);
        role.gold -= gold;
        MapArea.gold(replies, -gold);
        other.gold += gold;
        Item offer = t.partnerOffer;
        for (int slot = 0; offer != null && slot < other.bag.length; slot++) {
            if (other.bag[slot] == offer) {
                server.putItem(role, server.takeItem(other, slot, offer.count));
            }
        }
        t.trading = false;
        StandInServer.Frame r = new StandInServer.Frame(TRADE_STEP);
        r.out.writeByte(7);
        r.to(replies);
        notice(replies, "Trade done");
    }

    /** 23813, a bag tab of the trade window (Thiết bị, Thuốc, Chất liệu, Kho báu) less what is on the table: b tab, b cells, b n, n x {b slot, full record}. */
    private static void tradeBag(StandInServer.Role role, Collection<int[]> offered, int tab, ByteArrayOutputStream replies) throws IOException {
        short kind = new short[] { CharacterArea.BAG, CharacterArea.USE_TAB, CharacterArea.MATERIAL_TAB, CharacterArea.SPECIAL_TAB }[tab];
        List<Integer> slots = new ArrayList<Integer>();
        for (int slot = 0; slot < role.bag.length; slot++) {
            Item item = role.bag[slot];
            if (item != null && CharacterArea.tabOf(item) == kind && item.count > offeredCount(offered, item)) {
                slots.add(slot);
            }
        }
        StandInServer.Frame r = new StandInServer.Frame(TRADE_BAG);
        r.out.writeByte(tab);
        r.out.writeByte(role.bag.length);
        r.out.writeByte(slots.size());
        for (int slot : slots) {
            // Shown less the count on the table.
            Item item = role.bag[slot];
            int count = item.count;
            item.count -= offeredCount(offered, item);
            r.out.writeByte(slot);
            item.write(r.out, true);
            item.count = count;
        }
        r.to(replies);
    }

    /** How many of the bag item the role put on the table. */
    private static int offeredCount(Collection<int[]> offered, Item item) {
        int count = 0;
        for (int[] o : offered) {
            if (o[0] == (short) item.uid) {
                count += o[1];
            }
        }
        return count;
    }

    /** The bag slots of the role that hold an item. */
    private static List<Integer> stallSlots(StandInServer.Role owner) {
        List<Integer> slots = new ArrayList<Integer>();
        for (int slot = 0; slot < owner.bag.length; slot++) {
            if (owner.bag[slot] != null) {
                slots.add(slot);
            }
        }
        return slots;
    }

    /** 11285, the stand-in player's stall: its bag's items, each in the cell of its bag slot, at its price. */
    private void stall(ByteArrayOutputStream replies) throws IOException {
        Map<Integer, Item> cells = new TreeMap<Integer, Item>();
        Map<Integer, Integer> prices = new HashMap<Integer, Integer>();
        for (int slot : stallSlots(other)) {
            cells.put(slot, other.bag[slot]);
            prices.put(slot, other.bag[slot].price);
        }
        StandInServer.Frame r = new StandInServer.Frame(STALL_WARES);
        wares(r, "Quan " + other.name, cells, prices);
        r.to(replies);
    }

    /** 11285 and 11281: b n, U title, n x {b kind 1, cell and the rest of a full record, i price}. */
    private static void wares(StandInServer.Frame r, String title, Map<Integer, Item> cells, Map<Integer, Integer> prices)
            throws IOException {
        r.out.writeByte(cells.size());
        if (!cells.isEmpty()) {
            r.out.writeUTF(title);
        }
        for (Map.Entry<Integer, Item> e : cells.entrySet()) {
            r.out.writeByte(1);
            cell(r.out, e.getKey(), e.getValue());
            e.getValue().writeDetails(r.out);
            r.out.writeInt(prices.get(e.getKey()));
        }
    }

    /** 11283, the own stall (or the stand-in player's) open (with its name, or "Quan" and the role's name) or closed. */
    private static void stallState(StandInServer.Role role, Ties t, boolean open, ByteArrayOutputStream replies) throws IOException {
        StandInServer.Frame r = new StandInServer.Frame(STALL);
        r.out.writeInt(role.id);
        r.out.writeByte(open ? 1 : 0);
        if (open) {
            r.out.writeUTF(t.stallName.length() > 0 ? t.stallName : "Quan " + role.name);
        }
        r.to(replies);
    }

    /** 11282, the own stall's bag: b kind 0, b cells, b n, n x cell. */
    private static void stallBag(StandInServer.Role role, ByteArrayOutputStream replies) throws IOException {
        StandInServer.Frame r = new StandInServer.Frame(STALL_BAG);
        r.out.writeByte(0);
        r.out.writeByte(role.bag.length);
        r.out.writeByte(stallSlots(role).size());
        for (int slot : stallSlots(role)) {
            cell(r.out, slot, role.bag[slot]);
        }
        r.to(replies);
    }

    /** A stall's cell: i cell, i uid, s code, U name, b rarity, s count. */
    private static void cell(DataOutputStream out, int cell, Item item) throws IOException {
        out.writeInt(cell);
        out.writeInt(item.uid);
        out.writeShort(item.code);
        out.writeUTF(item.name);
        out.writeByte(item.rarity);
        out.writeShort(item.count);
    }

    /**
     * 15109: b update; update 1: s version, b tabs, tabs x {b id, U label}, b shops, U notice,
     * shops x {U store name, s n, n x {i timestamp, U name, b rarity, s code, U description,
     * i price, s level, b buy limit, s count}}. The first time per account the whole catalogue, then
     * "no update" (the client reads its record store, which all the account's roles share).
     */
    private void mall(boolean update, ByteArrayOutputStream replies) throws IOException {
        StandInServer.Frame r = new StandInServer.Frame(MALL);
        r.out.writeByte(update ? 1 : 0);
        if (update) {
            r.out.writeShort(MALL_VERSION);
            r.out.writeByte(1);
            r.out.writeByte(3);
            r.out.writeUTF("Bag");
            r.out.writeByte(1);
            r.out.writeUTF("Stand-in mall");
            r.out.writeUTF(MALL_SHOP);
            r.out.writeShort(MALL_ITEMS.length);
            for (int i = 0; i < MALL_ITEMS.length; i++) {
                r.out.writeInt(700 + i);
                r.out.writeUTF(MALL_NAMES[i]);
                r.out.writeByte(0);
                r.out.writeShort(MALL_ITEMS[i][0]);
                r.out.writeUTF(MALL_NAMES[i]);
                r.out.writeInt(MALL_ITEMS[i][1]);
                r.out.writeShort(1);
                r.out.writeByte(9);
                r.out.writeShort(99);
            }
        }
        r.to(replies);
    }

    /** 15106: i the coin balance. */
    private static void balance(StandInServer.Role role, ByteArrayOutputStream replies) throws IOException {
        StandInServer.Frame r = new StandInServer.Frame(BALANCE);
        r.out.writeInt(role.coins);
        r.to(replies);
    }

    private static void notice(ByteArrayOutputStream replies, String text) throws IOException {
        StandInServer.Frame r = new StandInServer.Frame(NOTICE);
        r.out.writeByte(0);
        r.out.writeUTF(text);
        r.out.writeByte(0);
        r.to(replies);
    }
}
