/*
 * Stand-in server (stubs/): the social and shop requests: another player in view, chat partners, friends, mail, team, guild, trade, duel, mentor, marriage, stalls, forum and the coin mall,
 * answered from what each request carried. Not a rebuild of the game server.
 */
package server;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;

class SocialArea implements StandInServer.Area {
    final StandInServer server;

    SocialArea(StandInServer server) {
        this.server = server;
    }

    public void enter(StandInServer.Session session, ByteArrayOutputStream replies) throws IOException {
    }

    public boolean handle(StandInServer.Session session, short cmd, DataInputStream in, ByteArrayOutputStream replies)
            throws IOException {
        return false;
    }
}
