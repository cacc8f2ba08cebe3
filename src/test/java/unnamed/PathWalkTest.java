package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Method;
import java.util.Vector;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/** Walking by tap: a tapped cell gives a path around walls, queued as walk steps on the player. */
public class PathWalkTest {
    private BattleUnit player;

    @BeforeClass
    public static void startGame() throws Exception {
        Emulator.start();
    }

    @Before
    public void mapWithAWall() {
        GameMap map = new GameMap();
        map.setSize((byte) 5, (byte) 5);
        // A wall across column 2, open only at the bottom row.
        for (int row = 0; row < 4; row++) {
            map.cells[row][2] = -1;
        }
        // The map scene is up (its init sets what the player's construction reads).
        BattleScreen.getInstance().init();
        player = new BattleUnit();
        player.tileX = 0;
        player.tileY = 0;
        player.canMove = true;
    }

    @Test
    public void tapQueuesStepsAroundTheWall() {
        assertTrue(BattleScreen.getInstance().tryMoveTo((byte) 4, (byte) 0));
        Vector path = player.path;
        int x = 0;
        int y = 0;
        for (int i = 0; i < path.size(); i++) {
            byte[] step = (byte[]) path.elementAt(i);
            assertEquals(1, step[0]);
            x += step[1] == 4 ? 1 : step[1] == 3 ? -1 : 0;
            y += step[1] == 2 ? 1 : step[1] == 1 ? -1 : 0;
            assertTrue(GameMap.getInstance().isPassable(x, y));
        }
        assertEquals(4, x);
        assertEquals(0, y);
        assertEquals(12, path.size());
    }

    @Test
    public void aWallOnTheSecondHalfOfTheLineBlocksAnAttack() throws Exception {
        // Along the bottom row: the first half passes the wall's gap at column 2, the second meets a wall at column 3.
        GameMap.getInstance().cells[4][3] = -1;
        player.tileY = 4;
        Method line = BattleUnit.class.getDeclaredMethod("moveAlongPath", byte.class, byte.class, byte.class);
        line.setAccessible(true);
        assertEquals(Boolean.FALSE, line.invoke(player, (byte) 4, (byte) 4, (byte) 1));
        assertEquals(Boolean.TRUE, line.invoke(player, (byte) 2, (byte) 4, (byte) 1));
    }

    @Test
    public void wallCellIsNoTarget() {
        assertFalse(BattleScreen.getInstance().tryMoveTo((byte) 2, (byte) 1));
        assertTrue(player.path == null || player.path.isEmpty());
    }
}
