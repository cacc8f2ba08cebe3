/*
 * Spins without sleeping while connected and selectedIndex stays below pollInterval, calling
 * GameScreen3.tick whenever at least maxCache milliseconds have passed.
 */
package game;

public class TickThread extends Thread {
    private final Account host;

    TickThread(Account account) {
        this.host = account;
    }

    public void run() {
        long timestamp = System.currentTimeMillis();
        while (GameConfig.isConnected && GameConfig.selectedIndex < GameConfig.pollInterval) {
            if ((int) (System.currentTimeMillis() - timestamp) < GameConfig.maxCache) {
                continue;
            }
            timestamp = System.currentTimeMillis();
            GameScreen3.getInstance().tick();
        }
    }
}
