package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * A chat line with an item link and an emoticon goes out, comes back on its channel and is laid
 * out into the chat log as a link piece and an icon piece. Runs after StartFlowTest, with the
 * game link open and the map scene up.
 */
public class TextLayoutTest {
    @BeforeClass
    public static void startGame() throws Exception {
        Emulator.start();
    }

    /** The newest chat-log message whose first entry carries link records, or null. */
    private static Vector linkedLine() {
        Vector log = GameState.getInstance().cols;
        if (log == null || log.isEmpty()) {
            return null;
        }
        Vector line = (Vector) log.elementAt(0);
        String records = ((ItemInfo3) line.elementAt(0)).category;
        return records != null && records.startsWith("1#S2F12") ? line : null;
    }

    @Test
    public void echoedLineCarriesALinkPieceAndAnEmoticon() throws Exception {
        // The link as the client reads it ("#S" colour, "F", item id, "[name]"; the stand-in echoes
        // the text unchanged) and "#C15" as InputScreen inserts the emoticon at row 1, column 1.
        NetworkSender.getInstance().sendAction("look #S2F12[Sword] #C15", (byte) 2, "");
        assertTrue(Emulator.waitFor(new Emulator.Condition() {
            public boolean holds() {
                return linkedLine() != null;
            }
        }, 10000));
        Vector line = linkedLine();
        assertEquals("1#S2F12[Sword]", ((ItemInfo3) line.elementAt(0)).category);
        // Channel 2 keeps the same message in its own list.
        assertSame(line, GameState.getInstance().bubbles.elementAt(0));
        ItemInfo3 link = null;
        ItemInfo3 icon = null;
        for (int i = 0; i < line.size(); i++) {
            ItemInfo3 piece = (ItemInfo3) line.elementAt(i);
            if (piece.quality == 1 && "[Sword]".equals(piece.name)) {
                link = piece;
            } else if (piece.quality == 2) {
                icon = piece;
            }
        }
        assertNotNull(link);
        assertEquals(GameConfig.rarityColors[2], link.price);
        assertNotNull(icon);
        assertEquals(5, icon.maxCount);
        assertTrue(line.indexOf(link) < line.indexOf(icon));
    }
}
