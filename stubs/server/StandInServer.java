/*
 * A plain stand-in for the game server, not a rebuild of it. It listens on this machine only
 * (127.0.0.1), reads the client's framed requests and answers each with the reply the client's
 * own decoders read (unnamed.PacketHandler / PacketHandler2 / ObjectReader), built from what the
 * request carried: the account and the role name sent are stored and listed back, a chat line
 * is echoed on its channel, a move is kept as the role's position (1032 goes only to other
 * players in view, and there are none). It covers login, registering, binding a phone number (kept
 * on the account), a password change (the new password handed back for the client to save), server
 * choice, roles (class, race, gender and level as created), entering the map, walking and chat;
 * password recovery is refused, and billing and top-up requests are answered unpaid. Nothing is
 * charged, checked or kept beyond the run.
 *
 * Run: java -cp <classes> server.StandInServer [loginPort [gamePort]]   (defaults 11521 11522)
 * and start the client with -Dgame.server=127.0.0.1:11521.
 *
 * Framing (both links): a frame is a two-byte big-endian length and the body; a body starts with
 * the short command id. The socket link carries frames as they are. The HTTP link carries one
 * POST per exchange: the request body is an int session number and the client's frames, the
 * reply body is the session number to use next and the reply frames.
 */
package server;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PushbackInputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class StandInServer {

    // Command ids, by value from the client's table (unnamed.NetworkSender) and its decoders.
    static final short LOGIN = 735;
    static final short LOGIN_REFUSED = 736;
    static final short TABLES = 738;
    static final short ROLE_LIST = 750;
    static final short SERVER = 751;
    static final short DELETE_ROLE = 752;
    static final short CREATE_ROLE = 753;
    static final short REGISTER = 756;
    static final short QUICK_LOGIN = 783;
    static final short NOTICES = 784;
    static final short ROLE_INFO = 1025;
    static final short ENTER_SCENE = 1029;
    static final short MOVE = 1032;
    static final short SLOTS = 1042;
    static final short KEEP_ALIVE = 5120;
    static final short CHAT = 7681;
    static final short ENTER_GAME = 10753;
    static final short SCENE = 10754;
    static final short NET_TEST = 15366;
    static final short NOTICE = 23809;
    static final short STAGE = 0x7001;
    static final short CHANGE_PASSWORD = 0x7004;
    static final short RECOVER = 0x7005;
    static final short TOP_UP = 0x7074;
    static final short TOP_UP_LOGIN = 0x7075;
    static final short PAY = 0x7079;

    /** One account: password and roles in slot order. */
    static class Account {
        String name;
        String password;
        /** The phone number bound to the account (bind phone), or null. */
        String phone;
        Map<Integer, Role> roles = new HashMap<Integer, Role>();
    }

    static class Role {
        int id;
        byte slot;
        String name;
        byte gender;
        byte job;
        byte x = 5;
        byte y = 5;
        /** Move reports (1032) taken for this role. */
        int moves;
        byte race;
        short level = 1;
        int exp;
        int gold = 1000;
        /** The coin-mall balance (top-up coins); nothing here ever adds to it by payment. */
        int coins;
        int hp = 100;
        int mp = 100;
        /** The bag by slot (null: empty) and the worn items by equipment slot. */
        Item[] bag = new Item[24];
        Item[] worn = new Item[12];
        /** The quick bar's 26 rows, {kind, id} as 0x704F set them (0 empty, 1 action, 2 skill, 3 item kind); MapArea starts it. */
        int[][] keys;
    }

    /** What the server knows of one client: the account logged in and the role in play. */
    static class Session {
        int id;
        Account account;
        Role role;
        /** Frames pushed to this client outside a reply; sent with the replies to its next request. */
        ByteArrayOutputStream outbox = new ByteArrayOutputStream();
    }

    /** One part of the game's requests (map, social, character), served from its own file. */
    interface Area {
        /** After the role enters the map (10753): what this part places in the scene. */
        void enter(Session session, ByteArrayOutputStream replies) throws IOException;

        /** Answers the request if it is this part's; false leaves it to the next part. */
        boolean handle(Session session, short cmd, DataInputStream in, ByteArrayOutputStream replies) throws IOException;
    }

    /** 1029: the role on the field (id, name, x, y, s level, b job, b race, b gender). */
    static void writeEnter(Role role, ByteArrayOutputStream replies) throws IOException {
        Frame enter = new Frame(ENTER_SCENE);
        enter.out.writeInt(role.id);
        enter.out.writeUTF(role.name);
        enter.out.writeByte(role.x);
        enter.out.writeByte(role.y);
        enter.out.writeShort(role.level);
        enter.out.writeByte(role.job);
        enter.out.writeByte(role.race);
        enter.out.writeByte(role.gender);
        enter.to(replies);
    }

    /** 1025: the role's stats, as the character info and the HUD read them (exp, hp and mp as the stand-in keeps them). */
    static void writeStats(Role role, ByteArrayOutputStream replies) throws IOException {
        Frame r = new Frame(ROLE_INFO);
        // exp, stored exp, hp and mp, each with its maximum (exp's grows with the level)
        for (int value : new int[] { role.exp, 1000 * role.level, 0, 100, role.hp, 100, role.mp, 100 }) {
            r.out.writeInt(value);
        }
        for (int i = 0; i < 6; i++) {
            r.out.writeShort(10);  // the six attributes
        }
        for (int i = 0; i < 12; i++) {
            r.out.writeInt(0);
        }
        for (int i = 0; i < 4; i++) {
            r.out.writeUTF("");
        }
        for (int i = 0; i < 6; i++) {
            r.out.writeInt(0);
        }
        r.out.writeUTF("");        // class
        r.out.writeShort(0);       // pk
        r.out.writeUTF("");        // rank
        r.out.writeByte(0);        // vip
        for (int i = 0; i < 4; i++) {
            r.out.writeUTF("");
        }
        r.out.writeShort(0);       // free points
        r.to(replies);
    }

    /** Set before the areas, whose stand-in player takes the first items. */
    private int nextItem = 1;
    final MapArea map = new MapArea(this);
    final SocialArea social = new SocialArea(this);
    final CharacterArea character = new CharacterArea(this);
    final SystemArea system = new SystemArea(this);
    final Area[] areas = { map, social, character, system };

    final int loginPort;
    final int gamePort;
    final Map<String, Account> accounts = new HashMap<String, Account>();
    final Map<Integer, Session> sessions = new HashMap<Integer, Session>();
    private int nextSession = 1000;
    private int nextRole = 1;
    private int nextGuest = 1;
    private final List<ServerSocket> listeners = new ArrayList<ServerSocket>();
    /** Every request frame taken, in order (bodies, starting with the command id). */
    private final List<byte[]> requests = new ArrayList<byte[]>();

    public StandInServer(int loginPort, int gamePort) {
        this.loginPort = loginPort;
        this.gamePort = gamePort;
    }

    public static void main(String[] args) throws Exception {
        int login = args.length > 0 ? Integer.parseInt(args[0]) : 11521;
        int game = args.length > 1 ? Integer.parseInt(args[1]) : 11522;
        new StandInServer(login, game).start();
        System.out.println("stand-in game server on 127.0.0.1:" + login + " (login) and 127.0.0.1:" + game + " (game)");
        // The listeners are daemon threads: main waits so the server runs until it is stopped.
        Thread.sleep(Long.MAX_VALUE);
    }

    /** Opens both ports and returns; each link is served on its own thread. */
    public void start() throws IOException {
        listen(loginPort);
        listen(gamePort);
    }

    public void stop() {
        for (ServerSocket s : listeners) {
            try {
                s.close();
            } catch (IOException e) {
                // closing anyway
            }
        }
    }

    private void listen(int port) throws IOException {
        final ServerSocket listener = new ServerSocket(port, 10, InetAddress.getByName("127.0.0.1"));
        listeners.add(listener);
        Thread t = new Thread("stand-in " + port) {
            public void run() {
                while (!listener.isClosed()) {
                    try {
                        final Socket socket = listener.accept();
                        Thread link = new Thread("stand-in link") {
                            public void run() {
                                serve(socket);
                            }
                        };
                        link.setDaemon(true);
                        link.start();
                    } catch (IOException e) {
                        return;
                    }
                }
            }
        };
        t.setDaemon(true);
        t.start();
    }

    /** A link starting with "POST" is the HTTP link, anything else the socket link. */
    void serve(Socket socket) {
        try {
            PushbackInputStream in = new PushbackInputStream(socket.getInputStream(), 4);
            byte[] head = new byte[4];
            int n = 0;
            while (n < 4) {
                int r = in.read(head, n, 4 - n);
                if (r < 0) {
                    socket.close();
                    return;
                }
                n += r;
            }
            in.unread(head, 0, 4);
            if (new String(head, "ISO-8859-1").equals("POST")) {
                serveHttp(in, socket.getOutputStream());
            } else {
                serveSocket(new DataInputStream(in), socket.getOutputStream());
            }
        } catch (IOException e) {
            // the client went away
        } finally {
            try {
                socket.close();
            } catch (IOException e) {
                // closed already
            }
        }
    }

    void serveSocket(DataInputStream in, OutputStream out) throws IOException {
        Session session = new Session();
        while (true) {
            int length = in.readUnsignedShort();
            byte[] body = new byte[length];
            in.readFully(body);
            ByteArrayOutputStream replies = new ByteArrayOutputStream();
            session = handle(session, body, replies);
            synchronized (out) {
                out.write(replies.toByteArray());
                out.flush();
            }
        }
    }

    void serveHttp(InputStream in, OutputStream out) throws IOException {
        int contentLength = 0;
        String line;
        while ((line = readLine(in)) != null && line.length() > 0) {
            if (line.toLowerCase().startsWith("content-length:")) {
                contentLength = Integer.parseInt(line.substring(15).trim());
            }
        }
        byte[] body = new byte[contentLength];
        new DataInputStream(in).readFully(body);
        DataInputStream request = new DataInputStream(new ByteArrayInputStream(body));
        Session session = null;
        if (body.length >= 4) {
            synchronized (this) {
                session = sessions.get(request.readInt());
            }
        }
        if (session == null) {
            session = newSession();
        }
        ByteArrayOutputStream replies = new ByteArrayOutputStream();
        while (request.available() >= 2) {
            byte[] frame = new byte[request.readUnsignedShort()];
            request.readFully(frame);
            session = handle(session, frame, replies);
        }
        ByteArrayOutputStream reply = new ByteArrayOutputStream();
        new DataOutputStream(reply).writeInt(session.id);
        replies.writeTo(reply);
        String header = "HTTP/1.0 200 OK\r\nContent-Type: application/octet-stream\r\nContent-Length: "
                + reply.size() + "\r\nConnection: close\r\n\r\n";
        out.write(header.getBytes("ISO-8859-1"));
        reply.writeTo(out);
        out.flush();
    }

    private static String readLine(InputStream in) throws IOException {
        StringBuilder sb = new StringBuilder();
        int c;
        while ((c = in.read()) != -1 && c != '\n') {
            if (c != '\r') {
                sb.append((char) c);
            }
        }
        return c == -1 && sb.length() == 0 ? null : sb.toString();
    }

    /** For tests: the tile a role was last reported on and how many 1032 reports came, as {x, y, moves}. */
    public synchronized int[] rolePosition(int roleId) {
        for (Account account : accounts.values()) {
            for (Role role : account.roles.values()) {
                if (role.id == roleId) {
                    return new int[] { role.x, role.y, role.moves };
                }
            }
        }
        return null;
    }

    /** For tests: the body of the last request taken under the command id, or null. */
    public synchronized byte[] lastRequest(int cmd) {
        for (int i = requests.size() - 1; i >= 0; i--) {
            byte[] body = requests.get(i);
            if (((body[0] << 8) | (body[1] & 0xFF)) == (short) cmd) {
                return body;
            }
        }
        return null;
    }

    synchronized Session newSession() {
        Session s = new Session();
        s.id = nextSession++;
        sessions.put(s.id, s);
        return s;
    }

    /** Reads one request and writes its replies as frames; returns the session now in use. */
    synchronized Session handle(Session session, byte[] frame, ByteArrayOutputStream replies) throws IOException {
        requests.add(frame);
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(frame));
        short cmd = in.readShort();
        switch (cmd) {
            case QUICK_LOGIN: {
                in.readUTF(); // the device session id
                Account account = account("guest" + (nextGuest++), "123456");
                Frame r = new Frame(QUICK_LOGIN);
                r.out.writeUTF(account.name);
                r.out.writeUTF(account.password);
                r.out.writeUTF(account.name);
                r.to(replies);
                break;
            }
            case LOGIN: {
                String name = in.readUTF();
                String password = in.readUTF();
                in.readByte(); // login type: 1 login, 2 again after a reconnect
                Account account = accounts.get(name);
                if (name.length() == 0 || (account != null && !account.password.equals(password))) {
                    Frame r = new Frame(LOGIN_REFUSED);
                    r.out.writeUTF("Wrong account or password");
                    r.to(replies);
                    break;
                }
                if (account == null) {
                    account = account(name, password);
                }
                session.account = account;
                Frame r = new Frame(LOGIN);
                r.out.writeInt(session.id); // login id
                r.out.writeUTF("stand-in");  // login key
                r.out.writeByte(1);          // one server
                r.out.writeByte(1);          // its index, 1-based
                r.out.writeShort(1);         // server id
                r.out.writeUTF("Stand-in server");
                r.out.writeByte(1);          // open: the client keeps this flag in itemUnlocked
                r.out.writeByte(0);          // status
                r.to(replies);
                break;
            }
            case REGISTER: {
                String name = in.readUTF();
                String password = in.readUTF();
                String phone = in.readUTF();
                Account account = accounts.get(name);
                if (!phone.equals("null")) {
                    // Bind phone: the same request with the number where registration sends "null".
                    boolean known = account != null && account.password.equals(password);
                    if (known) {
                        account.phone = phone;
                    }
                    notice(replies, known ? "Phone number " + phone + " bound to " + name + "." : "Wrong account or password.");
                    break;
                }
                if (account == null) {
                    account = account(name, password);
                }
                Frame r = new Frame(REGISTER);
                r.out.writeUTF(account.name);
                r.out.writeUTF(account.password);
                r.to(replies);
                break;
            }
            case NOTICES: {
                Frame r = new Frame(NOTICES);
                r.out.writeByte(0);
                r.out.writeShort(0);
                r.to(replies);
                break;
            }
            case SERVER: {
                in.readShort(); // the server chosen
                Session game = newSession();
                game.account = session.account;
                String address = "127.0.0.1:" + gamePort;
                Frame r = new Frame(SERVER);
                r.out.writeInt(game.id);
                r.out.writeUTF("http://" + address);
                r.out.writeUTF("/game");
                r.out.writeUTF(address);
                r.to(replies);
                break;
            }
            case ROLE_LIST: {
                Session known = sessions.get(in.readInt());
                // A link that has had a role in play keeps its session: a change of role names the login's.
                if (known != null && session.role == null) {
                    session = known;
                }
                Account account = session.account;
                List<Role> roles = account == null ? new ArrayList<Role>() : new ArrayList<Role>(account.roles.values());
                Frame r = new Frame(ROLE_LIST);
                r.out.writeShort(0);
                r.out.writeByte(roles.size());
                for (Role role : roles) {
                    r.out.writeByte(role.slot);
                }
                for (Role role : roles) {
                    writeRole(r.out, role);
                }
                r.to(replies);
                break;
            }
            case TABLES: {
                Frame r = new Frame(TABLES);
                r.out.writeByte(0);
                // four state records (row and column 1 or 2), one pair of shorts per state key
                // (StateTables.stateKeys has 4), then no count records
                for (int i = 0; i < 4; i++) {
                    r.out.writeByte(i / 2 + 1);
                    r.out.writeByte(i % 2 + 1);
                    for (int k = 0; k < 4; k++) {
                        r.out.writeShort(0);
                        r.out.writeShort(0);
                    }
                }
                r.out.writeByte(0);
                r.to(replies);
                break;
            }
            case CREATE_ROLE: {
                Role role = new Role();
                role.id = nextRole++;
                role.name = in.readUTF();
                role.gender = in.readByte();
                role.job = in.readByte();
                role.race = in.readByte();
                role.slot = in.readByte();
                if (session.account != null) {
                    session.account.roles.put((int) role.slot, role);
                }
                Frame r = new Frame(CREATE_ROLE);
                r.out.writeByte(role.slot);
                writeRole(r.out, role);
                r.to(replies);
                break;
            }
            case DELETE_ROLE: {
                int id = in.readInt();
                if (session.account != null) {
                    for (Role role : new ArrayList<Role>(session.account.roles.values())) {
                        if (role.id == id) {
                            session.account.roles.remove((int) role.slot);
                        }
                    }
                }
                Frame r = new Frame(DELETE_ROLE);
                r.out.writeInt(id);
                r.to(replies);
                break;
            }
            case ENTER_GAME: {
                int id = in.readInt();
                // The client keeps one gold total for the run, from 1027's changes only: it holds the gold of the
                // role last in play on this link (each change told as it came), and is told the difference.
                int held = session.role == null ? 0 : session.role.gold;
                session.role = findRole(session, id);
                new Frame(ENTER_GAME).to(replies);
                Frame slots = new Frame(SLOTS);
                for (int i = 0; i < 26; i++) {
                    // Rows 9 to 12 are the up, left, right and down keys: shortcut codes 1 to 4 walk.
                    slots.out.writeByte(i >= 9 && i <= 12 ? 1 : 0);
                    if (i >= 9 && i <= 12) {
                        slots.out.writeInt(i - 8);
                    }
                }
                slots.to(replies);
                MapArea.writeScene((short) 1, replies);
                writeEnter(session.role, replies);
                MapArea.gold(replies, session.role.gold - held);
                for (Area area : areas) {
                    area.enter(session, replies);
                }
                break;
            }
            case ROLE_INFO:
                writeStats(session.role, replies);
                break;
            case MOVE: {
                byte[] steps = new byte[in.readByte()];
                in.readFully(steps);
                byte x = in.readByte();
                byte y = in.readByte();
                // The walk is kept, not echoed: a 1032 naming the mover would queue the same steps
                // on it again (1032 goes to the other players in view, and there are none).
                Role role = session.role;
                if (role != null) {
                    role.x = x;
                    role.y = y;
                    role.moves++;
                }
                break;
            }
            case CHAT: {
                String text = in.readUTF();
                text = social.link(session, text);   // item links as the chat log reads them
                byte channel = in.readByte();
                String target = in.readUTF();
                Frame r = new Frame(CHAT);
                r.out.writeByte(channel);
                r.out.writeUTF(session.role == null ? "" : session.role.name);
                if (channel == 0) {
                    r.out.writeUTF(target);
                }
                r.out.writeUTF(text);
                r.to(replies);
                social.chat(session, text, channel, target, replies);
                break;
            }
            case NET_TEST: {
                int n = in.readInt();
                long sent = in.readLong();
                long now = System.currentTimeMillis();
                Frame r = new Frame(NET_TEST);
                r.out.writeInt(n);
                r.out.writeLong(sent);
                r.out.writeLong(now - sent);
                r.out.writeLong(now);
                r.out.writeUTF("");
                r.to(replies);
                break;
            }
            case CHANGE_PASSWORD: {
                Account account = accounts.get(in.readUTF());
                boolean known = account != null && account.password.equals(in.readUTF());
                if (known) {
                    account.password = in.readUTF();
                    // 756 hands the client the account to save, now with the new password.
                    Frame r = new Frame(REGISTER);
                    r.out.writeUTF(account.name);
                    r.out.writeUTF(account.password);
                    r.to(replies);
                }
                notice(replies, known ? "Password changed." : "Wrong account or password.");
                break;
            }
            case RECOVER:
                // No mail or SMS goes out from here.
                notice(replies, "This stand-in server cannot recover passwords.");
                break;
            case PAY:
            case TOP_UP:
            case TOP_UP_LOGIN: {
                in.mark(1 << 16);
                if (cmd == TOP_UP_LOGIN && system.version(in, replies)) {
                    break;
                }
                in.reset();
                if (cmd == TOP_UP_LOGIN && social.handle(session, cmd, in, replies)) {
                    break;   // the billing login's card tables and orders (SocialArea); paying stays refused below
                }
                // Nothing is paid here: the request is answered as not paid.
                Frame r = new Frame(NOTICE);
                r.out.writeByte(1);
                r.out.writeUTF("Not paid: this stand-in server takes no payment.");
                r.out.writeByte(0);
                r.to(replies);
                break;
            }
            case KEEP_ALIVE:
            case STAGE:
            default:
                for (Area area : areas) {
                    if (area.handle(session, cmd, in, replies)) {
                        break;
                    }
                }
                break;
        }
        session.outbox.writeTo(replies);
        session.outbox.reset();
        return session;
    }

    /** Puts a new item of the code into the role's first free bag slot; returns the slot, or -1 when full. */
    synchronized int addItem(Role role, short code, String name, int count, int price) {
        Item item = new Item(nextItem++, code, name, count);
        item.price = price;
        return putItem(role, item);
    }

    /** Puts the item into the role's first free bag slot; returns the slot, or -1 when full. */
    synchronized int putItem(Role role, Item item) {
        for (int slot = 0; slot < role.bag.length; slot++) {
            if (role.bag[slot] == null) {
                role.bag[slot] = item;
                return slot;
            }
        }
        return -1;
    }

    /** Takes count of the item in the bag slot (all of it when count reaches it); returns what was taken, or null. */
    synchronized Item takeItem(Role role, int slot, int count) {
        Item item = slot >= 0 && slot < role.bag.length ? role.bag[slot] : null;
        if (item == null || count <= 0) {
            return null;
        }
        if (count >= item.count) {
            role.bag[slot] = null;
            return item;
        }
        item.count -= count;
        Item part = new Item(nextItem++, item.code, item.name, count);
        part.price = item.price;
        return part;
    }

    /** A 23809 notice shown as a toast; it also takes the client's busy spinner off. */
    private static void notice(ByteArrayOutputStream replies, String text) throws IOException {
        Frame r = new Frame(NOTICE);
        r.out.writeByte(0);
        r.out.writeUTF(text);
        r.out.writeByte(0);
        r.to(replies);
    }

    private Account account(String name, String password) {
        Account account = new Account();
        account.name = name;
        account.password = password;
        accounts.put(name, account);
        return account;
    }

    private Role findRole(Session session, int id) {
        if (session.account != null) {
            for (Role role : session.account.roles.values()) {
                if (role.id == id) {
                    return role;
                }
            }
        }
        Role role = new Role();
        role.id = id;
        role.name = "role" + id;
        return role;
    }

    /** i id, U name, b job, b race, b gender, s level, then Combatant.readFrom's six shorts. */
    private static void writeRole(DataOutputStream out, Role role) throws IOException {
        out.writeInt(role.id);
        out.writeUTF(role.name);
        out.writeByte(role.job);
        out.writeByte(role.race);
        out.writeByte(role.gender);
        out.writeShort(role.level);
        out.writeShort(0);   // clothes type
        out.writeShort(-1);  // clothes image: none
        out.writeShort(-1);  // clothes frames: none
        out.writeShort(0);   // weapon type
        out.writeShort(-1);  // weapon image: none
        out.writeShort(-1);  // weapon frames: none
    }

    /** One reply frame: the body is built in out, then written with its two-byte length. */
    static class Frame {
        final ByteArrayOutputStream body = new ByteArrayOutputStream();
        final DataOutputStream out = new DataOutputStream(body);

        Frame(short cmd) throws IOException {
            out.writeShort(cmd);
        }

        void to(ByteArrayOutputStream replies) throws IOException {
            DataOutputStream framed = new DataOutputStream(replies);
            framed.writeShort(body.size());
            body.writeTo(replies);
        }
    }
}
