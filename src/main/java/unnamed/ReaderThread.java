/*
 * Runs a background loop that reads packets from a MenuScreen link and passes each one to
 * ObjectReader. A null packet or an exception updates shared ConnectionManager flags and either
 * shows a disconnect message, marks a later retry, reconnects through handlePending or treats the
 * link as lost.
 */
package unnamed;

/**
 * Polls the link every 70 ms for as long as link.connected stays true.
 */
public class ReaderThread extends Thread {

    /**
     * Its connected flag ends the loop, and the outer catch clears it.
     */
    private final MenuScreen link;

    ReaderThread(MenuScreen link) {
        this.link = link;
    }

    public void run() {
        try {
            while (this.link.connected) {
                try {
                    // Reading only when bytes are waiting keeps the loop out of readPacket on an
                    // idle stream.
                    if (MenuScreen.getInputStream(link).available() > 0) {
                        byte[] bytes = this.link.readPacket();
                        if (GameConfig.offlineMode && bytes != null) {
                            GameConfig.lastSaveTime += bytes.length;
                        }
                        if (bytes != null) {
                            ObjectReader.getInstance().read(bytes);
                        } else if (ConnectionManager.getInstance().reconnecting) {
                            ConnectionManager.getInstance().onConnectionLost(MenuScreen.getInstance());
                        } else {
                            // With offsetX at 1 the link is dropped only once idleCount passes 10,
                            // so at the eleventh counted null; otherwise the message shows at
                            // once.
                            ConnectionManager.getInstance().idleCount++;
                            if (GameConfig.offsetX != 1) {
                                ConnectionManager.getInstance().waiting = false;
                                ConnectionManager.getInstance().busy = false;
                                GameScreen2.getInstance().setPanelVisible(false);
                                if (!StartScreen.getInstance().loading) {
                                    SceneManager.getInstance().showLayer((byte) 7);
                                    TradeScreen.getInstance().openMessage((byte) 7, "已从服务器断开(1001)", (byte) 2);
                                } else {
                                    SceneManager.getInstance().showLayer((byte) 7);
                                    TradeScreen.getInstance().openMessage((byte) 7, "已从服务器断开(1002)", (byte) 2);
                                }
                            } else if (ConnectionManager.getInstance().idleCount > 10) {
                                ConnectionManager.getInstance().onConnectionLost(MenuScreen.getInstance());
                            }
                        }
                    }
                    ConnectionManager.getInstance();
                    sleep(70L);
                } catch (Exception ex) {
                    // The inner catch keeps the loop running after a failed pass.
                    ConnectionManager.getInstance().connection.disconnect();
                    ConnectionManager.getInstance().waiting = false;
                    if (ConnectionManager.getInstance().reconnecting) {
                        if (ConnectionManager.getInstance().retryOnClose) {
                            ConnectionManager.getInstance().handlePending();
                        } else {
                            ConnectionManager.getInstance().onConnectionLost(MenuScreen.getInstance());
                        }
                    } else {
                        // The counter is raised before the check, so a raised value below 2 sets
                        // retryLater and anything higher drops the link.
                        MenuScreen.incrementCounter(this.link);
                        if (MenuScreen.getCounter(this.link) < 2) {
                            ConnectionManager.getInstance().retryLater = true;
                        } else {
                            ConnectionManager.getInstance().onConnectionLost(MenuScreen.getInstance());
                        }
                    }
                    ex.printStackTrace();
                }
            }
        } catch (Exception ex2) {
            // Reached when the loop condition or the inner catch itself throws, and ends the loop.
            ex2.printStackTrace();
            this.link.connected = false;
        }
    }
}
