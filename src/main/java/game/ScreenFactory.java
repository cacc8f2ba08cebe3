/*
 * Switches between two screens by id, and each returned screen gets the given text. Id 1 closes
 * the session on SocketLink and returns OptionsMenu, while id 2 does the reverse. Any other id
 * returns null without touching the session.
 */
package game;

public class ScreenFactory
{
    public static Screen createScreen(byte screenId, String data)
    {
        Screen screen = null;

        switch (screenId)
        {
            case 1:
                ServerConnection.getInstance().closeSession(SocketLink.getInstance());
                screen = OptionsMenu.getInstance();
                screen.setText(data);
                break;
            case 2:
                ServerConnection.getInstance().closeSession(OptionsMenu.getInstance());
                screen = SocketLink.getInstance();
                screen.setText(data);
                break;
        }

        return screen;
    }
}
