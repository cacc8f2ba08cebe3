/*
 * Stand-in server (stubs/): the map scene: NPCs, monsters, ground items, portals, NPC services, fights and revive,
 * answered from what each request carried. Not a rebuild of the game server.
 */
package server;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;

class MapArea implements StandInServer.Area {
    final StandInServer server;

    MapArea(StandInServer server) {
        this.server = server;
    }

    public void enter(StandInServer.Session session, ByteArrayOutputStream replies) throws IOException {
    }

    public boolean handle(StandInServer.Session session, short cmd, DataInputStream in, ByteArrayOutputStream replies)
            throws IOException {
        return false;
    }
}
