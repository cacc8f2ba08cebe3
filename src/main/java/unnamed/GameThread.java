/*
 * Runs a polling loop on its own thread while screen.connected is true, sleeping 70 ms per round
 * and working through flags on the shared ConnectionManager singleton. Each round adds 70 to
 * packetCount. If neither waiting nor retryLater is set, it sends once packetCount reaches timeout
 * while busy. Otherwise it clears both flags, reads data only when the screen's counter is 0,
 * passes receivedData to the screen and clears the buffer. A failed round disconnects and then
 * hands off, retries or reports loss, depending on reconnecting, retryOnClose and the counter.
 */
package unnamed;

/**
 * 网络线程 - 处理网络数据发送和接收
 *
 * 每70毫秒循环一次：有待处理的数据时交给 MenuScreen 处理，
 * 计时达到超时值时发送数据包，出错时根据重试次数决定重试或断开。
 */
public class GameThread extends Thread
{
    /** 游戏屏幕引用，用于访问共享状态和数据 */
    private final MenuScreen screen;

    /**
     * 构造函数 - 创建网络线程
     *
     * @param screen MenuScreen 实例，提供访问共享状态的能力
     */
    GameThread(final MenuScreen screen) {
        // The screen holds the connected flag that ends the loop and the counter of failed rounds
        // since the last delivery.
        this.screen = screen;
    }

    /**
     * 运行网络收发线程，直到 screen.connected 为 false
     */
    public synchronized void run()
    {
        try {
            // The flag is checked once per round, so clearing it stops the thread only after the
            // current round and its sleep.
            while (this.screen.connected) {
                try {
                    // 计时器按每轮休眠的毫秒数累加
                    ConnectionManager connectionMgr = ConnectionManager.getInstance();
                    // packetCount is a short, so it is held at Short.MAX_VALUE rather than wrapping
                    // negative after about 468 rounds (32767 / 70).
                    connectionMgr.packetCount = (short)Math.min(connectionMgr.packetCount + 70, Short.MAX_VALUE);

                    // Waiting or retryLater gives the receive branch priority, so no send happens
                    // in that round.
                    if ((!ConnectionManager.getInstance().waiting) && (!ConnectionManager.getInstance().retryLater)) {
                        // 计时达到超时值且连接忙时发送数据包
                        if ((ConnectionManager.getInstance().packetCount >= ConnectionManager.getInstance().timeout)
                                && (ConnectionManager.getInstance().busy)) {
                            if(!ConnectionManager.getInstance().closing)
                                NetworkSender.getInstance().send();
                            else
                                ConnectionManager.getInstance().sendEmptyPacket();

                            // 发送后重置计时器
                            ConnectionManager.getInstance().packetCount = 0;
                        }

                    } else {
                        // 清除标志，防止下次循环再次进入此分支
                        ConnectionManager.getInstance().waiting = false;
                        ConnectionManager.getInstance().retryLater = false;

                        // 未发生过重试时读取数据
                        if(MenuScreen.getCounter(this.screen) == 0)
                            ConnectionManager.getInstance().readData();

                        // On a retry round readData is skipped, so the screen gets the buffer as
                        // it stands at this point.
                        screen.send(ConnectionManager.getInstance().receivedData);

                        if(GameConfig.offlineMode){
                            GameConfig.lastSyncTime = GameConfig.lastSyncTime
                                                    + ConnectionManager.getInstance().receivedData.length;
                        }

                        // 清理接收缓冲区
                        ConnectionManager.getInstance().clearData();

                        // The counter only resets after a full delivery, so it counts failures in
                        // a row.
                        MenuScreen.setCounter(this.screen, (byte)0);
                    }

                    // 每轮循环休眠70毫秒
                   Thread.sleep(70);

                } catch (final Exception e) {
                    // 出错时关闭连接
                    ConnectionManager.getInstance().connection.disconnect();

                    // Clearing waiting keeps the next round out of the receive branch unless
                    // retryLater is set below.
                    ConnectionManager.getInstance().waiting = false;

                    // While reconnecting, the failure counter is left unchanged.
                    if (ConnectionManager.getInstance().reconnecting) {
                        if(ConnectionManager.getInstance().retryOnClose)
                            ConnectionManager.getInstance().handlePending();
                        else
                            ConnectionManager.getInstance().onConnectionLost(MenuScreen.getInstance());
                    } else {
                        // 失败次数少于2次时下轮重试，否则按断线处理
                        MenuScreen.incrementCounter(screen);

                        // For example, a first failure makes the counter 1 and sets retryLater, so
                        // the next round skips readData; a second failure makes it 2 and calls
                        // onConnectionLost.
                        if(MenuScreen.getCounter(screen) < 2) {
                            ConnectionManager.getInstance().retryLater = true;
                        } else
                            ConnectionManager.getInstance().onConnectionLost(MenuScreen.getInstance());
                    }

                    e.printStackTrace();
                }
            }
        }
        catch (final Exception e) {
            e.printStackTrace();

            // Only failures outside the per-round catch reach here; they stop the loop for every
            // reader of connected.
            this.screen.connected = false;
        }

    }
}
