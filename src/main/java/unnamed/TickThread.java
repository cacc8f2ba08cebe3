package unnamed;

public class TickThread extends Thread {
	private final BattleUi owner;

	TickThread(BattleUi owner) {
		this.owner = owner;
	}

	// sends pending data once per poll interval while the loop condition holds
	public void run() {
		long lastTick;
		lastTick = System.currentTimeMillis();
		while (GameConfig.isConnected && GameConfig.selectedIndex < GameConfig.pageSize) {
			// lastTick resets only after a send. The elapsed time is narrowed to int.
			if ((int) (System.currentTimeMillis() - lastTick) < GameConfig.pollInterval)
				continue;
			lastTick = System.currentTimeMillis();
			NetworkSender.getInstance().sendPending();
		}
	}
}
