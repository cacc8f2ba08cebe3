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

    /** A chat line (7681) on the GM channel, from "GM". */
    private static void gmLine(ByteArrayOutputStream replies, String text) throws IOException {
        StandInServer.Frame r = new StandInServer.Frame(StandInServer.CHAT);
        r.out.writeByte(GM_CHANNEL);
        r.out.writeUTF("GM");
        r.out.writeUTF(text);
        r.to(replies);
    }
}
