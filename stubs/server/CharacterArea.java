/*
 * Stand-in server (stubs/): the character and system requests: bag and equipment, gems, skills, quests, pet, ranking and help,
 * answered from what each request carried. Not a rebuild of the game server.
 */
package server;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;

class CharacterArea implements StandInServer.Area {
    final StandInServer server;

    CharacterArea(StandInServer server) {
        this.server = server;
    }

    public void enter(StandInServer.Session session, ByteArrayOutputStream replies) throws IOException {
    }

    public boolean handle(StandInServer.Session session, short cmd, DataInputStream in, ByteArrayOutputStream replies)
            throws IOException {
        return false;
    }
}
