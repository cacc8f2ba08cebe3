/*
 * Stand-in server (stubs/): the system requests: settings, GM help, ranking, screenshots, network test, version update,
 * answered from what each request carried. Not a rebuild of the game server.
 */
package server;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

class SystemArea implements StandInServer.Area {
    static final short SETTINGS = 0x7007;
    static final short GM_HELP = 0x7019;
    static final short GM_REPLY = 0x701A;
    /** The ranking: kind 0 asks for the category tree (23841), kind 1 for one ranking (23840). */
    static final short RANK = 0x7033;
    /** A ranking again, re-sorted by the kind of the menu row chosen on it (23840). */
    static final short CATEGORY = 0x7037;
    static final short RANK_LIST = 23840;
    static final short RANK_TREE = 23841;
    /** The rankings, by their type (1, 2): what the roles are sorted by. */
    static final String[] RANKINGS = { "Cấp", "Vàng" };
    /** The client version this server offers (755), and the oldest it still plays with. */
    static final String LATEST_VERSION = "2.0.2";
    static final String REQUIRED_VERSION = "2.0.0";
    static final short VERSION = 755;
    /** The chat channel the client's chat decoder (7681) names "GM". */
    static final byte GM_CHANNEL = 11;

    final StandInServer server;
    /** The four chat options (world, private, trade, duel: 1 on, 0 off) each role last saved. */
    final Map<Integer, int[]> settings = new HashMap<Integer, int[]>();
    /** The help requests taken, in order: the category number and the text. */
    final List<String> helpTexts = new ArrayList<String>();

    SystemArea(StandInServer server) {
        this.server = server;
    }

    public void enter(StandInServer.Session session, ByteArrayOutputStream replies) throws IOException {
    }

    public boolean handle(StandInServer.Session session, short cmd, DataInputStream in, ByteArrayOutputStream replies)
            throws IOException {
        switch (cmd) {
            case SETTINGS: {
                int[] options = new int[4];
                for (int i = 0; i < options.length; i++) {
                    options[i] = in.readInt();
                }
                if (session.role != null) {
                    settings.put(session.role.id, options);
                }
                return true;
            }
            case GM_HELP: {
                byte kind = in.readByte();
                String text = in.readUTF();
                helpTexts.add(kind + ":" + text);
                gmLine(replies, "Received: " + text);
                return true;
            }
            case RANK: {
                byte kind = in.readByte();
                int type = in.readInt();
                if (kind == 0) {
                    tree(replies);
                } else {
                    ranking(type, replies);
                }
                return true;
            }
            case CATEGORY: {
                in.readByte();
                ranking(in.readInt(), replies);
                return true;
            }
            case GM_REPLY: {
                in.readUTF(); // whom the reply is to
                String text = in.readUTF();
                gmLine(replies, "Received: " + text);
                return true;
            }
            default:
                return false;
        }
    }

    /**
     * The login that carries the client's version (0x7075: i server, [U nickname,] U version, U key, i link): a
     * version below this server's gets 755 (latest, required, download address); returns false otherwise.
     */
    boolean version(DataInputStream in, ByteArrayOutputStream replies) throws IOException {
        in.readInt();
        String first = in.readUTF();
        String second = in.readUTF();
        String version = in.available() == 4 ? first : second;
        if (version.compareTo(LATEST_VERSION) >= 0) {
            return false;
        }
        StandInServer.Frame r = new StandInServer.Frame(VERSION);
        r.out.writeUTF(LATEST_VERSION);
        r.out.writeUTF(REQUIRED_VERSION);
        r.out.writeUTF("http://127.0.0.1:" + server.loginPort + "/game.jad");
        r.to(replies);
        return true;
    }

    /**
     * 23841: b n, n x {b id, U name, b type, b 1, b m, m x {b id, U name, b type, b 1, b k, k x {b id, U name, b type}}}.
     * Each category holds every ranking (the client opens category i on its ranking i), and each
     * ranking's menu offers every ranking again (re-sorted through 0x7037).
     */
    private static void tree(ByteArrayOutputStream replies) throws IOException {
        StandInServer.Frame r = new StandInServer.Frame(RANK_TREE);
        r.out.writeByte(RANKINGS.length);
        for (int i = 0; i < RANKINGS.length; i++) {
            r.out.writeByte(i + 1);
            r.out.writeUTF(RANKINGS[i]);
            r.out.writeByte(i + 1);
            r.out.writeByte(1);
            r.out.writeByte(RANKINGS.length);
            for (int j = 0; j < RANKINGS.length; j++) {
                r.out.writeByte(j + 1);
                r.out.writeUTF(RANKINGS[j]);
                r.out.writeByte(j + 1);
                r.out.writeByte(1);
                r.out.writeByte(RANKINGS.length);
                for (int k = 0; k < RANKINGS.length; k++) {
                    r.out.writeByte(k + 1);
                    r.out.writeUTF(RANKINGS[k]);
                    r.out.writeByte(k + 1);
                }
            }
        }
        r.to(replies);
    }

    /**
     * 23840: b 4, 4 x U header, b n, n x {b place, U name, U the other value, i value, i role id, b online}: every
     * role the server knows (the accounts' roles and the social part's player), by level (type 1) or gold (2).
     */
    private void ranking(int asked, ByteArrayOutputStream replies) throws IOException {
        final int type = asked == 2 ? 2 : 1;
        List<StandInServer.Role> roles = new ArrayList<StandInServer.Role>();
        roles.add(server.social.other);
        for (StandInServer.Account account : server.accounts.values()) {
            roles.addAll(account.roles.values());
        }
        java.util.Collections.sort(roles, new java.util.Comparator<StandInServer.Role>() {
            public int compare(StandInServer.Role a, StandInServer.Role b) {
                return value(b, type) - value(a, type);
            }
        });
        int other = type == 1 ? 2 : 1;
        StandInServer.Frame r = new StandInServer.Frame(RANK_LIST);
        r.out.writeByte(4);
        r.out.writeUTF("#");
        r.out.writeUTF("Tên");
        r.out.writeUTF(RANKINGS[other - 1]);
        r.out.writeUTF(RANKINGS[type - 1]);
        r.out.writeByte(roles.size());
        for (int i = 0; i < roles.size(); i++) {
            StandInServer.Role role = roles.get(i);
            r.out.writeByte(i + 1);
            r.out.writeUTF(role.name);
            r.out.writeUTF("" + value(role, other));
            r.out.writeInt(value(role, type));
            r.out.writeInt(role.id);
            r.out.writeByte(online(role) ? 1 : 0);
        }
        r.to(replies);
    }

    private static int value(StandInServer.Role role, int type) {
        return type == 2 ? role.gold : role.level;
    }

    private boolean online(StandInServer.Role role) {
        if (role == server.social.other) {
            return true;
        }
        for (StandInServer.Session session : server.sessions.values()) {
            if (session.role == role) {
                return true;
            }
        }
        return false;
    }

    /** A chat line (7681) on the GM channel, from "GM". */
    private static void gmLine(ByteArrayOutputStream replies, String text) throws IOException {
        StandInServer.Frame r = new StandInServer.Frame(StandInServer.CHAT);
        r.out.writeByte(GM_CHANNEL);
        r.out.writeUTF("GM");
        r.out.writeUTF(text);
        r.to(replies);
    }
}
