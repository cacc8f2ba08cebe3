/*
 * Runs a background loop that, while the link stays connected, wakes every 70 ms to push pending
 * data through the link or fire a timed action. It reads and writes flags and counters on the
 * shared ServerConnection instance, so setting awaitingResponse or retryScheduled elsewhere
 * requests a send on the next pass. A failed pass hides the current session and either hands off
 * to reconnect logic or schedules a resend using the link's send state. An exception escaping the
 * inner handler marks the link disconnected, which also ends the loop.
 */
package game;

public class GameLoop extends Thread {
    private final SocketLink canvas;

    GameLoop(SocketLink link) {
        this.canvas = link;
    }

    public synchronized void run() {
        try {
            while (this.canvas.connected) {
                try {
                    // Advanced by 70 each pass to match the 70 ms sleep, so it tracks roughly
                    // elapsed milliseconds. It is held at Short.MAX_VALUE rather than wrapping.
                    ServerConnection.getInstance().packetCount = (short)Math.min(ServerConnection.getInstance().packetCount + 70L, Short.MAX_VALUE);
                    if (ServerConnection.getInstance().awaitingResponse || ServerConnection.getInstance().retryScheduled) {
                        // Both flags are cleared before sending, so one request produces one send;
                        // a failure below can set retryScheduled again.
                        ServerConnection.getInstance().awaitingResponse = false;
                        ServerConnection.getInstance().retryScheduled = false;
                        // Send state 0 means a fresh send, so the cache is loaded first; a retry
                        // with state 1 skips loading and resends the cache left in place, since
                        // clearCache is not reached when send throws.
                        if (SocketLink.getSendState(this.canvas) == 0) {
                            ServerConnection.getInstance().loadCachedData();
                        }

                        this.canvas.send(ServerConnection.getInstance().cachedData);
                        if (GameConfig.enableLog) {
                            GameConfig.lastSyncTime += ServerConnection.getInstance().cachedData.length;
                        }

                        ServerConnection.getInstance().clearCache();
                        SocketLink.setSendState(this.canvas, (byte)0);
                    } else if (ServerConnection.getInstance().packetCount >= (long)ServerConnection.getInstance().port && ServerConnection.getInstance().online) {
                        if (!ServerConnection.getInstance().locked) {
                            GameScreen3.getInstance().onExit();
                        } else {
                            ServerConnection.getInstance().sendInitialPacket();
                        }

                        // Resetting the counter means the timed action fires again only after the
                        // counter climbs back to the threshold.
                        ServerConnection.getInstance().packetCount = 0;
                    }

                    Thread.sleep(70L);
                } catch (Exception e) {
                    ServerConnection.getInstance().currentSession.onHide();
                    ServerConnection.getInstance().awaitingResponse = false;
                    if (ServerConnection.getInstance().autoReconnect) {
                        if (ServerConnection.getInstance().retryPending) {
                            ServerConnection.getInstance().resumeOrRetry();
                        } else {
                            ServerConnection.getInstance().onDisconnected(SocketLink.getInstance());
                        }
                    } else {
                        // retry once before giving up
                        SocketLink.nextSendState(this.canvas);
                        if (SocketLink.getSendState(this.canvas) < 2) {
                            ServerConnection.getInstance().retryScheduled = true;
                        } else {
                            ServerConnection.getInstance().onDisconnected(SocketLink.getInstance());
                        }
                    }

                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            this.canvas.connected = false;
        }
    }
}
