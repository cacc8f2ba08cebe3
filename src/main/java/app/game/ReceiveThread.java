/*
 * Runs a background loop that polls the shared socket client every 70 ms for as long as its
 * connected flag stays set. Each packet it reads goes to the effect manager. A null read or a
 * thrown exception is routed into the shared ServerConnection, which either reconnects, counts the
 * miss, or tears the link down and shows a message screen.
 */
package app.game;

public class ReceiveThread extends Thread {
	private final SocketClient link;

	ReceiveThread(SocketClient socketClient) {
		this.link = socketClient;
	}

	public void run() {
		try {
			while (this.link.connected) {
				try {
					// Receive is only called when bytes are already buffered, so an idle link just
					// sleeps.
					if (SocketClient.getInputStream(this.link).available() > 0) {
						byte[] data = this.link.receive();
						if (GameConfig.hasPendingLogin && data != null) {
							// While a login is pending, the byte count of each packet is added to
							// this counter.
							GameConfig.timeStampB += data.length;
						}
						if (data != null) {
							EffectManager.getInstance().process(data);
						} else if (ServerConnection.getInstance().autoReconnect) {
							ServerConnection.getInstance().onDisconnected(SocketClient.getInstance());
						} else {
							// With auto-reconnect off, a null read is counted, and what follows
							// depends on GameConfig.offsetX.
							ServerConnection.getInstance().missedCount += 1;
							if (GameConfig.offsetX != 1) {
								ServerConnection.getInstance().sending = false;
								ServerConnection.getInstance().closing = false;
								Input.getInstance().setActive(false);
								if (!MainScreen.getInstance().inGame) {
									ScreenManager.getInstance().setScreen((byte) 7);
									TradeScreen.getInstance().openMessage((byte) 7,
											"已从服务器断开(1001)", (byte) 2);
								} else {
									ScreenManager.getInstance().setScreen((byte) 7);
									TradeScreen.getInstance().openMessage((byte) 7,
											"已从服务器断开(1002)", (byte) 2);
								}
							} else if (ServerConnection.getInstance().missedCount > 10) {
								ServerConnection.getInstance().onDisconnected(SocketClient.getInstance());
							}
						}
					}
					ServerConnection.getInstance();
					Thread.sleep(70L);
				} catch (Exception e) {
					// On any failure, the pane is committed and sending is cleared before choosing
					// between a reconnect and a teardown.
					ServerConnection.getInstance().connection.commit();
					ServerConnection.getInstance().sending = false;
					if (ServerConnection.getInstance().autoReconnect) {
						if (ServerConnection.getInstance().loginPending) {
							ServerConnection.getInstance().handleReconnect();
						} else {
							ServerConnection.getInstance().onDisconnected(SocketClient.getInstance());
						}
					} else {
						SocketClient sc = this.link;
						// Each failure advances the client's sequence, so only sequences below 2
						// merely set retryFlag.
						SocketClient.nextSequence(sc);
						if (SocketClient.getSequence(sc) < 2) {
							ServerConnection.getInstance().retryFlag = true;
						} else {
							ServerConnection.getInstance().onDisconnected(SocketClient.getInstance());
						}
					}
					e.printStackTrace();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			this.link.connected = false;
		}
	}
}
