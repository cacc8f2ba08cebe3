package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Skills (screen 61), quests (screen 63) and the quick bar, driven on the map scene that
 * StartFlowTest leaves: replies are fed to the router as the link thread hands them over, keys go
 * through the canvas, and requests are read back from the stand-in server.
 */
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

    private static ByteArrayOutputStream bytes;

    private static DataOutputStream frame(int cmd) throws Exception {
        bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        out.writeShort(cmd);
        return out;
    }

    private static void feed() {
        ObjectReader.getInstance().read(bytes.toByteArray());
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

    /** The fields after the command id of the last request sent under that id, once it came. */
    private static DataInputStream sent(final short cmd, final byte[] before) throws Exception {
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(Emulator.nextRequest(cmd, before)));
        in.readShort();
        return in;
    }

    /**
     * 3586: skill 501 "Chem" on the first tab (stance 1) and 502 on the second, no passive list,
     * no books; then the main menu (left soft key on the map), row 7: the skills screen.
     */
    private static void openSkills(boolean update) throws Exception {
        DataOutputStream out = frame(3586);
        out.writeShort(2);
        for (int i = 1; i <= 2; i++) {
            out.writeInt(500 + i);
            out.writeUTF(i == 1 ? "Chem" : "Khien");
            out.writeByte(0);
            out.writeByte(1);
            out.writeByte(i);
            out.writeByte(0);
        }
        out.writeShort(0);
        out.writeByte(0);
        feed();
        if (update) {
            // 3588, the full record of "Chem": direction 1 lets it go on the quick bar.
            out = frame(3588);
            out.writeByte(1);
            out.writeUTF("Chem");
            out.writeInt(501);
            out.writeByte(1);
            out.writeByte(1);
            out.writeUTF("Chem manh");
            out.writeByte(0);
            out.writeShort(0);
            out.writeInt(0);
            out.writeByte(0);
            out.writeShort(BattleUnit.instance.skillId);
            out.write(new byte[22]);
            feed();
        }
        GameScreen2 keys = GameScreen2.getInstance();
        Emulator.press(keys.keySoftLeft);
        press(7, keys.keyDownArrow);
        Emulator.press(keys.keyFire);
        assertTrue(Emulator.waitFor(screen(61), 5000));
        // The first row's options: "Kiểm tra / Nâng cấp kỹ năng / (Đặt phím tắt) / Trở về".
        options();
    }

    @Test
    public void upgradingASkillSendsItsId() throws Exception {
        byte[] before = Emulator.server.lastRequest(NetworkSender.SELECT_UNIT);
        openSkills(false);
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
    }

    @Test
    public void aSkillGoesOnTheQuickBar() throws Exception {
        byte[] before = Emulator.server.lastRequest(NetworkSender.STATE);
        try {
            openSkills(true);
            // "Đặt phím tắt", then fire on the first key of the key grid (key 1, slot 0).
            press(2, GameScreen2.getInstance().keyDownArrow);
            press(2, GameScreen2.getInstance().keyFire);
            DataInputStream in = sent(NetworkSender.STATE, before);
            assertEquals(2, in.readByte());
            assertEquals(501, in.readInt());
            assertEquals(0, in.readByte());
            assertEquals(2, GameState.getInstance().gridValues[0][4]);
        } finally {
            feedSlots(0);
        }
    }

    /** 3847, the quest list: one quest, 901 "Tim ruong", level 5, not travelable. */
    private static void feedQuestList() throws Exception {
        DataOutputStream out = frame(3847);
        out.writeByte(1);
        out.writeInt(901);
        out.writeShort(5);
        out.writeUTF("Tim ruong");
        out.writeByte(0);
        out.writeByte(0);
        feed();
    }

    /** The quests screen from the main menu (row 6), with its one quest. */
    private static void openQuests() throws Exception {
        feedQuestList();
        GameScreen2 keys = GameScreen2.getInstance();
        Emulator.press(keys.keySoftLeft);
        press(6, keys.keyDownArrow);
        Emulator.press(keys.keyFire);
        assertTrue(Emulator.waitFor(screen(63), 5000));
        assertEquals(1, BattleUi.getInstance().lineCount);
    }

    @Test
    public void checkingAQuestAsksForItAndShowsTheReply() throws Exception {
        byte[] before = Emulator.server.lastRequest(NetworkSender.TASK);
        openQuests();
        // "Kiểm tra": both parts of the quest are asked for, and the detail screen opens.
        options();
        Emulator.press(GameScreen2.getInstance().keyFire);
        DataInputStream in = sent(NetworkSender.TASK, before);
        assertEquals(2, in.readByte());
        assertEquals(901, in.readInt());
        assertTrue(Emulator.waitFor(screen(-127), 5000));
        // 3856 part 1: text, experience 30, gold 50, one target; part 2: no rewards.
        DataOutputStream out = frame(3856);
        out.writeByte(1);
        out.writeInt(901);
        out.writeUTF("Tim ruong bau");
        out.writeInt(30);
        out.writeInt(50);
        out.writeByte(1);
        out.writeInt(77);
        out.writeByte(0);
        out.writeUTF("Giet 3 soi");
        out.writeByte(0);
        feed();
        out = frame(3856);
        out.writeByte(2);
        out.writeInt(901);
        out.writeByte(0);
        out.writeByte(0);
        out.writeInt(0);
        feed();
        assertEquals("Phần thưởng:Tiền50 Kinh nghiệm30", BattleUi.getInstance().optionLabels[0]);
        assertEquals("Giet 3 soi", ((ItemInfo3) GameState.getInstance().done.elementAt(0)).name);
        // The quest list stays as it was.
        assertEquals(1, GameState.getInstance().waitQueue.size());
    }

    @Test
    public void abandoningAQuestSendsItsId() throws Exception {
        byte[] before = Emulator.server.lastRequest(NetworkSender.SELECT_UNIT);
        openQuests();
        // "Từ bỏ", then fire on the "Từ bỏ Tim ruong ?" prompt.
        options();
        Emulator.press(GameScreen2.getInstance().keyDownArrow);
        Emulator.press(GameScreen2.getInstance().keyFire);
        Emulator.press(GameScreen2.getInstance().keyFire);
        DataInputStream in = sent(NetworkSender.SELECT_UNIT, before);
        assertEquals(3, in.readInt());
        assertEquals(901, in.readInt());
    }

    @Test
    public void anAcceptedQuestJoinsTheOpenList() throws Exception {
        openQuests();
        // 3857 result 1: quest 902 accepted, level 3, not travelable.
        DataOutputStream out = frame(3857);
        out.writeByte(1);
        out.writeInt(902);
        out.writeUTF("Giao thu");
        out.writeShort(3);
        out.writeByte(0);
        out.writeByte(0);
        feed();
        assertEquals(2, BattleUi.getInstance().lineCount);
    }

    /** 1042 with the stand-in's walk keys (rows 9-12) and, when given, one menu code on key 1. */
    private static void feedSlots(int keyOne) throws Exception {
        DataOutputStream out = frame(1042);
        for (int i = 0; i < 26; i++) {
            int code = i >= 9 && i <= 12 ? i - 8 : i == 0 ? keyOne : 0;
            out.writeByte(code == 0 ? 0 : 1);
            if (code != 0) {
                out.writeInt(code);
            }
        }
        feed();
    }

    @Test
    public void aQuickBarKeyRunsItsSlot() throws Exception {
        // Code 14 on key 1: the quests screen.
        feedSlots(14);
        try {
            Emulator.press(49);
            assertTrue(Emulator.waitFor(screen(63), 5000));
        } finally {
            feedSlots(0);
        }
    }
}
