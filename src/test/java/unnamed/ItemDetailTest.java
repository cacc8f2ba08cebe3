/*
 * Builds an item's detail lines with BattleScreen.loadSquad and searches every message queue for
 * them, checking the title with its quality, the colour of the required-level line and the attack
 * range.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import org.junit.BeforeClass;
import org.junit.Test;

/** The item detail lines: name with quality, required level (red above the player's), attack. */
public class ItemDetailTest {
    @BeforeClass
    public static void startGame() throws Exception {
        Emulator.start();
    }

    @Test
    public void detailShowsNameLevelAndAttack() {
        new GameMap();
        BattleScreen.getInstance().init();
        // The test takes this unit's level 5 as the level the item's required level 12 is compared
        // with.
        new BattleUnit().level = 5;
        Item2 item = new Item2();
        item.title = "Kiếm gỗ";
        item.slotType = 2;
        item.level = 12;
        item.extraBytes = new byte[] {26, 25};
        // The expected attack line reads 10-20, the second value before the first.
        item.statBonuses = new short[] {20, 10};
        // The callers hold this flag while the lines are built.
        GameState.getInstance().hasMore = true;
        try {
            BattleScreen.getInstance().loadSquad(item);
        } finally {
            GameState.getInstance().hasMore = false;
        }
        Vector names = new Vector();
        int levelColour = -1;
        // Lines are spread over several queues; names keeps queue order, so element 0 is the first
        // line of the first non-empty queue.
        Vector[] groups = BattleScreen.getInstance().messageQueues;
        for (int g = 0; g < groups.length; g++) {
            for (int i = 0; i < groups[g].size(); i++) {
                ItemInfo3 line = (ItemInfo3) groups[g].elementAt(i);
                names.addElement(line.name);
                if (line.name.equals("需要等级：12级")) {
                    levelColour = line.price;
                }
            }
        }
        assertEquals("Kiếm gỗ(Tuyệt vời)", names.elementAt(0));
        // 16711680 is 0xFF0000, red, as 12 is above 5.
        assertEquals(16711680, levelColour);
        assertTrue(names.toString(), names.contains("物理攻击：10-20"));
    }
}
