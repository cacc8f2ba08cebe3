/*
 * Runs a polling loop on its own thread while the SocketLink's connected flag stays true, reading
 * one packet whenever bytes are waiting and handing it to EntityReader, then sleeping 70 ms. A
 * null packet counts as a lost link. With autoReconnect on, it goes to
 * ServerConnection.onDisconnected. Otherwise failCount grows and the game is left with a
 * disconnect scene, except that playerState 1 tolerates up to ten failures. An exception inside a
 * pass resets ServerConnection's waiting state and then either retries or disconnects, and the
 * loop keeps running.
 */
package game;

public class ReaderThread extends Thread {
    private final SocketLink connection;

    ReaderThread(SocketLink connectionRef) {
        this.connection = connectionRef;
    }

    public void run() {
        try {
            // The loop ends only when connected is cleared elsewhere, or when an exception escapes
            // the inner handler, which the outer catch turns into connected = false.
            while (this.connection.connected) {
                try {
                    // A read is attempted only when bytes are already buffered, so an idle link
                    // just sleeps and polls again.
                    if (SocketLink.getInputStream(this.connection).available() > 0) {
                        byte[] packet = this.connection.readPacket();
                        if (GameConfig.enableLog && packet != null) {
                            // When logging is enabled, each packet's byte length is added to
                            // lastSaveTime as a running total.
                            GameConfig.lastSaveTime += (long) packet.length;
                        }

                        if (packet != null) {
                            EntityReader.getInstance().handlePacket(packet); // handlePacket
                        } else if (ServerConnection.getInstance().autoReconnect) { // autoReconnect
                            ServerConnection.getInstance().onDisconnected(SocketLink.getInstance());
                        } else {
                            ++ServerConnection.getInstance().failCount; // failCount
                            // Outside playerState 1 the first null read leaves the game. In state
                            // 1, failCount 1 to 10 does nothing and the eleventh null read
                            // disconnects.
                            if (GameConfig.playerState != 1) {
                                ServerConnection.getInstance().awaitingResponse = false; // awaitingResponse = false
                                ServerConnection.getInstance().online = false; // online = false
                                GameScreen2.getInstance().setInGame(false); // setInGame = false
                                // Both branches switch to scene 7; only the error code in the
                                // message depends on whether the login screen is loading.
                                if (!LoginScreen.getInstance().isLoading) {
                                    SceneManager.getInstance().changeScene((byte)7);
                                    TradeScreen.getInstance().showMessage((byte)7, "已从服务器断开(1001)", (byte)2);
                                } else {
                                    SceneManager.getInstance().changeScene((byte)7);
                                    TradeScreen.getInstance().showMessage((byte)7, "已从服务器断开(1002)", (byte)2);
                                }
                            } else if (ServerConnection.getInstance().failCount > 10) {
                                ServerConnection.getInstance().onDisconnected(SocketLink.getInstance());
                            }
                        }
                    }

                    ServerConnection.getInstance();
                    Thread.sleep(70L);
                } catch (Exception e) {
                    // Any failure during a pass hides the current session and stops waiting for a
                    // reply before choosing between retry and disconnect.
                    ServerConnection.getInstance().currentSession.onHide();
                    ServerConnection.getInstance().awaitingResponse = false; // awaitingResponse = false
                    if (ServerConnection.getInstance().autoReconnect) { // autoReconnect
                        if (ServerConnection.getInstance().retryPending) {
                            ServerConnection.getInstance().resumeOrRetry(); // retryPending + method
                        } else {
                            ServerConnection.getInstance().onDisconnected(SocketLink.getInstance());
                        }
                    } else {
                        // Without autoReconnect the link's send state is advanced first. A state
                        // still below 2 only schedules a retry, while 2 or more disconnects.
                        SocketLink.nextSendState(this.connection);
                        if (SocketLink.getSendState(this.connection) < 2) {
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
            this.connection.connected = false;
        }

    }
} // end ReaderThread
