package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * Skills (screen 61), quests (screen 63) and the quick bar, driven on the map scene that
 * StartFlowTest leaves, on the skills and the quest the stand-in gave the role: keys go through
 * the canvas, requests are read back from the stand-in server and its replies change the screens.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class TaskAndSkillTest {
    @BeforeClass
    public static void startGame() throws Exception {
        Emulator.start();
    }

    @After
    public void closeLayers() {
        SceneManager.getInstance().removeLayer(7);
        SceneManager.getInstance().removeLayer(5);
        SceneManager.getInstance().removeLayer(4);
        SceneManager.getInstance().removeLayer(3);
    }

    private static void press(int times, int key) throws Exception {
        for (int i = 0; i < times; i++) {
            Emulator.press(key);
        }
    }

    private static Emulator.Condition screen(final int mode) {
        return new Emulator.Condition() {
            public boolean holds() {
                GameScene layer = GameScreen2.getInstance().statusLayer;
                return layer instanceof BattleUi && ((BattleUi) layer).mode == mode;
            }
        };
    }

    /** Fire on the screen's row: its option list opens (layer 5). */
    private static void options() throws Exception {
        Emulator.press(GameScreen2.getInstance().keyFire);
        assertTrue(Emulator.waitFor(new Emulator.Condition() {
            public boolean holds() {
                int[] layers = SceneManager.getInstance().layerOrder;
                return layers[layers.length - 1] == 5;
            }
        }, 5000));
    }

    /** Fire on the open option list's row of that label. */
    private static void choose(String label) throws Exception {
        String[] rows = MenuPanel.getInstance().menuItems;
        int row = 0;
        while (!rows[row].endsWith("." + label)) {
            row++;
        }
        MenuPanel.getInstance().selectedIndex = (byte) row;
        Emulator.press(GameScreen2.getInstance().keyFire);
    }

    /** The fields after the command id of the last request sent under that id, once it came. */
    private static DataInputStream sent(final short cmd, final byte[] before) throws Exception {
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(Emulator.nextRequest(cmd, before)));
        in.readShort();
        return in;
    }

    /**
     * The main menu (left soft key on the map), row 7: the skills screen, on the skills the
     * stand-in gave the role on entering (501 "Chém" on the first tab); fire opens the first row's
     * options: "Kiểm tra / Nâng cấp kỹ năng / (Đặt phím tắt) / Trở về".
     */
    private static void openSkills() throws Exception {
        GameScreen2 keys = GameScreen2.getInstance();
        Emulator.press(keys.keySoftLeft);
        press(7, keys.keyDownArrow);
        Emulator.press(keys.keyFire);
        assertTrue(Emulator.waitFor(screen(61), 5000));
        assertEquals("Chém", ((Unit) GameState.getInstance().lines.elementAt(0)).name);
        options();
    }

    @Test
    public void a_upgradingASkillSendsItsIdAndTheReplyLetsItOnTheQuickBar() throws Exception {
        byte[] before = Emulator.server.lastRequest(NetworkSender.SELECT_UNIT);
        openSkills();
        GameScreen2 keys = GameScreen2.getInstance();
        Emulator.press(keys.keyDownArrow);
        Emulator.press(keys.keyFire);
        assertTrue(BattleUi.getInstance().drawHighlight);
        // Fire again asks "upgrade?" (dialog 19); fire on the dialog sends the request.
        Emulator.press(keys.keyFire);
        Emulator.press(keys.keyFire);
        DataInputStream in = sent(NetworkSender.SELECT_UNIT, before);
        assertEquals(1, in.readInt());
        assertEquals(501, in.readInt());
        // The stand-in's 3588 gives the skill its new level (direction 2): it may go on the quick bar.
        assertTrue(Emulator.waitFor(new Emulator.Condition() {
            public boolean holds() {
                return ((Unit) GameState.getInstance().lines.elementAt(0)).direction == 2;
            }
        }, 5000));
    }

    @Test
    public void b_aSkillGoesOnTheQuickBar() throws Exception {
        byte[] before = Emulator.server.lastRequest(NetworkSender.STATE);
        openSkills();
        // "Đặt phím tắt", then fire on the third key of the key grid (key 3, slot 2); keys 1 and 2
        // keep the stand-in's area map and skill, which the role's next entries bring back.
        choose("Đặt phím tắt");
        Emulator.press(GameScreen2.getInstance().keyRightArrow);
        Emulator.press(GameScreen2.getInstance().keyRightArrow);
        Emulator.press(GameScreen2.getInstance().keyFire);
        DataInputStream in = sent(NetworkSender.STATE, before);
        assertEquals(2, in.readByte());
        assertEquals(501, in.readInt());
        assertEquals(2, in.readByte());
        assertEquals(2, GameState.getInstance().gridValues[2][4]);
    }

    /** The quests screen from the main menu (row 6), with the stand-in's one quest. */
    private static void openQuests() throws Exception {
        GameScreen2 keys = GameScreen2.getInstance();
        Emulator.press(keys.keySoftLeft);
        press(6, keys.keyDownArrow);
        Emulator.press(keys.keyFire);
        assertTrue(Emulator.waitFor(screen(63), 5000));
        assertEquals(1, BattleUi.getInstance().lineCount);
    }

    @Test
    public void c_checkingAQuestShowsTheReplyAndBackReturnsToTheList() throws Exception {
        byte[] before = Emulator.server.lastRequest(NetworkSender.TASK);
        openQuests();
        // "Kiểm tra": both parts of the quest are asked for, and the detail screen opens.
        options();
        Emulator.press(GameScreen2.getInstance().keyFire);
        DataInputStream in = sent(NetworkSender.TASK, before);
        assertEquals(2, in.readByte());
        assertEquals(901, in.readInt());
        assertTrue(Emulator.waitFor(screen(-127), 5000));
        // The stand-in's 3856: experience 30, gold 50 for a level 1 quest, and its target.
        assertTrue(Emulator.waitFor(new Emulator.Condition() {
            public boolean holds() {
                return BattleUi.getInstance().optionLabels != null
                        && "Phần thưởng:Tiền50 Kinh nghiệm30".equals(BattleUi.getInstance().optionLabels[0]);
            }
        }, 5000));
        assertEquals("Tìm rương báu", ((ItemInfo3) GameState.getInstance().done.elementAt(0)).name);
        Emulator.press(GameScreen2.getInstance().keySoftRight);
        assertTrue(Emulator.waitFor(screen(63), 5000));
    }

    @Test
    public void d_travelEntersTheFieldAtTheQuestsPlace() throws Exception {
        openQuests();
        // "Chuyển khoản" (the quest is travelable).
        options();
        choose("Chuyển khoản");
        assertTrue(Emulator.waitFor(new Emulator.Condition() {
            public boolean holds() {
                return landed();
            }
        }, 10000));
    }

    /** The loading layer (6) has closed with the field and the player in, on the quest's place on both sides. */
    private static boolean landed() {
        int[] layers = SceneManager.getInstance().layerOrder;
        for (int i = 0; i < layers.length; i++) {
            if (layers[i] == 6) {
                return false;
            }
        }
        int[] at = Emulator.server.rolePosition(BattleUnit.instance.id);
        return at != null && at[0] == 8 && BattleUnit.instance.tileX == 8;
    }

    @Test
    public void da_travelFromTheQuestsDetailEntersTheFieldAtTheQuestsPlace() throws Exception {
        final byte[] entered = Emulator.server.lastRequest(NetworkSender.ROLE_INFO);
        byte[] before = Emulator.server.lastRequest(NetworkSender.TELEPORT_POINT);
        openQuests();
        // "Kiểm tra", then the detail's left soft key ("Chuyển khoản") on its first target.
        options();
        Emulator.press(GameScreen2.getInstance().keyFire);
        assertTrue(Emulator.waitFor(new Emulator.Condition() {
            public boolean holds() {
                return GameState.getInstance().actionQueue != null && BattleUi.getInstance().optionLabels != null;
            }
        }, 5000));
        Emulator.press(GameScreen2.getInstance().keySoftLeft);
        DataInputStream in = sent(NetworkSender.TELEPORT_POINT, before);
        assertEquals(901, in.readInt());
        assertEquals(9010, in.readInt());
        // Entered as the list's travel enters: the client asks for the role's stats once in the field.
        assertTrue(Emulator.waitFor(new Emulator.Condition() {
            public boolean holds() {
                return Emulator.server.lastRequest(NetworkSender.ROLE_INFO) != entered && landed();
            }
        }, 10000));
    }

    @Test
    public void e_abandoningAQuestTakesItOffTheList() throws Exception {
        byte[] before = Emulator.server.lastRequest(NetworkSender.SELECT_UNIT);
        openQuests();
        // "Từ bỏ", then fire on the "Từ bỏ Tìm rương ?" prompt.
        options();
        Emulator.press(GameScreen2.getInstance().keyDownArrow);
        Emulator.press(GameScreen2.getInstance().keyFire);
        Emulator.press(GameScreen2.getInstance().keyFire);
        DataInputStream in = sent(NetworkSender.SELECT_UNIT, before);
        assertEquals(3, in.readInt());
        assertEquals(901, in.readInt());
        assertTrue(Emulator.waitFor(new Emulator.Condition() {
            public boolean holds() {
                return GameState.getInstance().waitQueue == null;
            }
        }, 5000));
    }
}
