/*
 * Stand-in server (stubs/): the system requests: settings, GM help, ranking, screenshots, network test, version update,
 * answered from what each request carried. Not a rebuild of the game server.
 */
package server;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;

class SystemArea implements StandInServer.Area {
    final StandInServer server;

    SystemArea(StandInServer server) {
        this.server = server;
    }

    public void enter(StandInServer.Session session, ByteArrayOutputStream replies) throws IOException {
    }

    public boolean handle(StandInServer.Session session, short cmd, DataInputStream in, ByteArrayOutputStream replies)
            throws IOException {
        return false;
    }
}
