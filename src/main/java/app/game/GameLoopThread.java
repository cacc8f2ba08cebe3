/*
 * Drives a connection worker that loops every 70 ms while the client stays connected, sharing all
 * its state through the ServerConnection singleton. Each tick adds idle time to pendingCount. With
 * no send or retry flagged, it commits or flushes once that time reaches timeoutMillis while
 * closing is set. With either flag set, it sends cachedData instead. A failure closes the
 * connection and then reconnects, reports the disconnect, or schedules one retry.
 */
package app.game;

public class GameLoopThread extends Thread {

    private final SocketClient client;

    GameLoopThread(SocketClient socketClient) {
        this.client = socketClient;
    }

    @Override
    public synchronized void run() {
        try {
            // The loop ends only when client.connected is cleared, either by other code or by the
            // outer catch.
            while (client.connected) {
                try {
                    // advance the idle counter by one 70 ms tick
                    ServerConnection conn = ServerConnection.getInstance();
                    short pending = conn.pendingCount;
                    ServerConnection.getInstance();
                    // pendingCount is a short, so the increment is capped at Short.MAX_VALUE to keep
                    // it from wrapping negative after about 468 ticks (32767 / 70).
                    conn.pendingCount = (short) Math.min(pending + 70, Short.MAX_VALUE);
                    if (!ServerConnection.getInstance().sending && !ServerConnection.getInstance().retryFlag) {
                        // The idle timeout fires only while closing is set; with timeoutMillis
                        // 5000 it triggers on the 72nd quiet tick, since 72 * 70 = 5040.
                        if (ServerConnection.getInstance().pendingCount >= ServerConnection.getInstance()
                                .timeoutMillis && ServerConnection.getInstance().closing) {
                            if (!ServerConnection.getInstance().suspended) {
                                NetworkSender.getInstance().commit();
                            } else {
                                ServerConnection.getInstance().flushWithHeader();
                            }

                            // Resetting the counter makes the next timeout count from zero again.
                            ServerConnection.getInstance().pendingCount = 0;
                        }
                    } else {
                        // The flags are cleared before sending, so a throw from send reaches the
                        // catch with retryFlag false unless the catch sets it again.
                        ServerConnection.getInstance().sending = false;
                        ServerConnection.getInstance().retryFlag = false;
                        // Sequence 0 marks a first attempt, so fresh data is loaded; on a retry
                        // the cachedData kept from the failed send is sent again, because
                        // clearData is skipped when send throws.
                        if (SocketClient.getSequence(client) == 0) {
                            ServerConnection.getInstance().loadData();
                        }

                        client.send(ServerConnection.getInstance().cachedData);
                        if (GameConfig.hasPendingLogin) {
                            // While a login is pending, every byte sent is added to timeStampA.
                            GameConfig.timeStampA += ServerConnection.getInstance().cachedData.length;
                        }

                        ServerConnection.getInstance().clearData();
                        // A successful send resets the sequence, so a later failure again gets its
                        // one retry.
                        SocketClient.setSequence(client, (byte) 0);
                    }

                    ServerConnection.getInstance();
                    // The sleep matches the 70 added to pendingCount per tick.
                    Thread.sleep(70L);
                } catch (Exception e) {
                    ServerConnection.getInstance().connection.close();
                    ServerConnection.getInstance().sending = false;
                    if (ServerConnection.getInstance().autoReconnect) {
                        if (ServerConnection.getInstance().loginPending) {
                            ServerConnection.getInstance().handleReconnect();
                        } else {
                            ServerConnection.getInstance().onDisconnected(SocketClient.getInstance());
                        }
                    } else {
                        // retry once before reporting the disconnect
                        SocketClient.nextSequence(client);
                        // While the sequence is below 2, retryFlag routes the next tick down the
                        // send path.
                        if (SocketClient.getSequence(client) < 2) {
                            ServerConnection.getInstance().retryFlag = true;
                        } else {
                            ServerConnection.getInstance()
                                    .onDisconnected(SocketClient.getInstance());
                        }
                    }

                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Any exception that escapes the tick handling stops the loop by marking the client
            // disconnected.
            client.connected = false;
        }

    }
}
