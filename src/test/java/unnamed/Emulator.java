package unnamed;

import java.net.ServerSocket;

import server.StandInServer;

/**
 * Test helper: starts the stand-in server on free ports of this machine and the game in
 * MicroEmulator without a window on a 240 x 320 screen (the size the game lays out for), once per
 * test JVM, and feeds keys through the canvas.
 */
final class Emulator {
    static StandInServer server;
    static int gamePort;

    static synchronized void start() throws Exception {
        if (server != null) {
            return;
        }
        int login = freePort();
        gamePort = freePort();
        server = new StandInServer(login, gamePort);
        server.start();
        System.setProperty("java.awt.headless", "true");
        System.setProperty("game.server", "127.0.0.1:" + login);
        org.microemu.app.Headless.main(new String[] {"--rms", "memory", "--appclassloader", "system",
                "--resizableDevice", "240", "320", "game.CMidlet"});
        if (!waitFor(new Condition() {
            public boolean holds() {
                return StartScreen.getInstance() != null && GameScreen2.graphics != null;
            }
        }, 20000)) {
            throw new IllegalStateException("the start screen never painted");
        }
    }

    interface Condition {
        boolean holds();
    }

    static boolean waitFor(Condition condition, long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            if (condition.holds()) {
                return true;
            }
            Thread.sleep(50);
        }
        return condition.holds();
    }

    /** Waits for a request under the command id newer than {@code before}; returns its body, the id first. */
    static byte[] nextRequest(final int cmd, final byte[] before) throws InterruptedException {
        if (!waitFor(new Condition() {
            public boolean holds() {
                byte[] body = server.lastRequest(cmd);
                return body != null && body != before;
            }
        }, 5000)) {
            throw new AssertionError("no new request " + cmd);
        }
        return server.lastRequest(cmd);
    }

    /** One key press and release, each held across at least one frame of the game loop. */
    static void press(int keyCode) throws InterruptedException {
        GameScreen2.getInstance().KeyPressed(keyCode);
        Thread.sleep(250);
        GameScreen2.getInstance().KeyReleased(keyCode);
        Thread.sleep(250);
    }

    /** The open menu's row holding {@code text} is picked. */
    static void pick(String text) throws Exception {
        if (!waitFor(() -> MenuPanel.instance != null && GameScreen2.getInstance().popupLayer == MenuPanel.instance
                && MenuPanel.instance.menuItems != null && String.join("|", MenuPanel.instance.menuItems).indexOf(text) >= 0, 3000)) {
            throw new AssertionError("no menu row " + text);
        }
        int row = 0;
        while (MenuPanel.getInstance().menuItems[row].indexOf(text) < 0) {
            row++;
        }
        for (int i = 0; i < row; i++) {
            press(GameScreen2.getInstance().keyDownArrow);
        }
        press(GameScreen2.getInstance().keyFire);
    }

    /**
     * Fire on the start screen's empty role slot selected opens the create mode (11); the name given
     * and its left soft key make the role, which the role list (10) then holds in that slot.
     */
    static void createRole(final StartScreen screen, String name) throws InterruptedException {
        final Integer slot = new Integer(screen.selectedIndex);
        press(GameScreen2.getInstance().keyFire);
        if (!waitFor(() -> screen.currentMode == 11, 5000)) {
            throw new AssertionError("no create mode");
        }
        screen.characterName = name;
        press(GameScreen2.getInstance().keySoftLeft);
        if (!waitFor(() -> screen.currentMode == 10 && screen.characterSlots.containsKey(slot)
                && !GameScreen2.getInstance().panelVisible, 10000)) {
            throw new AssertionError("no role made in slot " + slot);
        }
    }

    private static int freePort() throws Exception {
        ServerSocket s = new ServerSocket(0);
        int port = s.getLocalPort();
        s.close();
        return port;
    }
}
