/*
 * Swaps between the game and menu screens. Type 1 disconnects the menu screen and returns the game
 * screen; type 2 does the reverse. In both cases param goes to setUrl on the returned screen, and
 * any other type returns null.
 */
package unnamed;

public class ScreenFactory {
    public ScreenFactory() {
    }

    public static Connection createScreen(byte type, String param) {
        Connection screen = null;
        switch(type) {
        case 1:
            ConnectionManager.getInstance().disconnect(MenuScreen.getInstance());
            screen = GameScreen.create();
            screen.setUrl(param);
            break;
        case 2:
            ConnectionManager.getInstance().disconnect(GameScreen.create());
            screen = MenuScreen.getInstance();
            screen.setUrl(param);
        }

        return screen;
    }
}
