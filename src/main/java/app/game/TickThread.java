/*
 * Background loop that calls NetworkSender.tick at most once per GameConfig.pollIntervalMs while
 * isSynced holds and selectedIndex stays below batchSize, spinning between ticks.
 */
package app.game;

public class TickThread extends Thread {
    private final ChatManager owner;

    TickThread(ChatManager owner) {
        this.owner = owner;
    }

    public void run() {
        long last = System.currentTimeMillis();

        while (GameConfig.isSynced && GameConfig.selectedIndex < GameConfig.batchSize) {
            if ((int) (System.currentTimeMillis() - last) < GameConfig.pollIntervalMs) continue;

            last = System.currentTimeMillis();
            NetworkSender.getInstance().tick();
        }

    }
}
