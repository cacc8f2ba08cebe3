package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Arrays;

import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * The map scene with the role in play: fire picks the unit in sight and acts on it (talk to an
 * NPC, attack a monster, whose combat replies then land), a portal cell asks and teleports, and
 * the map shortcut opens the area map browser. Requests are read back from the stand-in.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class UnitFightTest {
    @BeforeClass
    public static void startGame() throws Exception {
        Emulator.start();
    }

    /** A reply frame as the link hands it to the router: the command, then the fields. */
    private static void feed(int cmd, Object... fields) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        out.writeShort(cmd);
        for (Object f : fields) {
            if (f instanceof Byte) {
                out.writeByte((Byte) f);
            } else if (f instanceof Short) {
                out.writeShort((Short) f);
            } else if (f instanceof Integer) {
                out.writeInt((Integer) f);
            } else {
                out.writeUTF((String) f);
            }
        }
        ObjectReader.getInstance().read(bytes.toByteArray());
    }

    /** Waits for a request under the command id and returns its fields after the id. */
    private static byte[] sent(final int cmd, final byte[] before) throws Exception {
        byte[] body = Emulator.nextRequest(cmd, before);
        return Arrays.copyOfRange(body, 2, body.length);
    }

    private static void fireTwice() throws Exception {
        // With no target, fire picks the best unit in sight; fire again acts on it.
        Emulator.press(GameScreen2.getInstance().keyFire);
        Emulator.press(GameScreen2.getInstance().keyFire);
    }

    @Test
    public void a_fireTalksToTheNpcInSight() throws Exception {
        BattleUnit me = BattleUnit.instance;
        // 10755: one NPC beside the role.
        feed(10755, (byte) 1, 777, "Lao", (byte) (me.tileX - 1), me.tileY);
        try {
            fireTwice();
            assertEquals(777, GameState.getInstance().npc.id);
            assertTrue(Arrays.equals(new byte[] {0, 0, 3, 9}, sent(NetworkSender.NPC_DIALOG, null)));
            assertEquals("Lao", BattleUi.getInstance().title);
        } finally {
            SceneManager.getInstance().removeLayer(3);
            // 10758 kind 1: the NPC leaves the view.
            feed(10758, (byte) 1, 777, 0, 0, 0, 0);
        }
    }

    @Test
    public void b_fireAttacksTheMonsterAndTheRepliesLand() throws Exception {
        final BattleUnit me = BattleUnit.instance;
        // 11555 on this map: monster 555 "Soi", kind 0, beside the role, size code 1, HP 100 of 100.
        feed(11555, GameMap.getInstance().kind, (byte) 1, 555, (short) 0, "Soi", (byte) (me.tileX - 1), me.tileY,
                (byte) 1, 100, 100);
        final Monster wolf = (Monster) GameState.getInstance().stateTable.get(new Integer(555));
        try {
            fireTwice();
            assertTrue(Arrays.equals(new byte[] {0, 0, 0, 3, 0, 0, 2, 43}, sent(NetworkSender.ATTACK, null)));
            // The attack pose plays, then the role stands again.
            assertTrue(Emulator.waitFor(() -> me.actionState == 0, 2000));
            // 7186: HP 40 after a 60 hit; 7185 state 4: it dies.
            feed(7186, (byte) 3, 555, 40, -60, (byte) 1, (byte) 0);
            assertEquals(40, wolf.hp);
            feed(7185, (byte) 3, 555, (byte) 4);
            assertTrue(Emulator.waitFor(new Emulator.Condition() {
                public boolean holds() {
                    return wolf.state == 5;
                }
            }, 2000));
            // Without sprite files the dying ends in six ticks: held here, fire picks the dying
            // monster and does not attack it.
            wolf.phaseEnd = Byte.MAX_VALUE;
            byte[] attack = Emulator.server.lastRequest(NetworkSender.ATTACK);
            fireTwice();
            assertTrue(attack == Emulator.server.lastRequest(NetworkSender.ATTACK));
            // 1028 exp gained 50, now 150; 1027 gold 30.
            int gold = BattleUnit.clearCounter;
            feed(1028, (byte) 0, 50, 150, 0);
            feed(1027, (byte) 0, 30);
            assertEquals(150, me.exp);
            assertEquals(gold + 30, BattleUnit.clearCounter);
        } finally {
            feed(10758, (byte) 3, 555, 0, 0, 0, 0);
        }
    }

    @Test
    public void c_portalCellAsksThenTeleports() throws Exception {
        final BattleUnit me = BattleUnit.instance;
        byte x = (byte) (me.tileX - 1);
        byte y = me.tileY;
        GameMap.getInstance().setRoutes(new short[][] {{x, y, 7}}, new String[] {"Thanh"}, new byte[] {0}, new byte[] {1});
        try {
            Emulator.press(GameScreen2.getInstance().keyLeftArrow);
            assertTrue(Emulator.waitFor(new Emulator.Condition() {
                public boolean holds() {
                    return GameScreen2.getInstance().tipLayer != null && TradeScreen.getInstance().eventCode == 1;
                }
            }, 5000));
            Emulator.press(GameScreen2.getInstance().keyFire);
            assertTrue(Emulator.waitFor(new Emulator.Condition() {
                public boolean holds() {
                    return me.teleportEffect != null;
                }
            }, 2000));
            // No image files: the blank effect never ends by itself, so it is ended here.
            me.teleportEffect.stop();
            assertTrue(Arrays.equals(new byte[] {0, 7, 0, x, 0, y}, sent(NetworkSender.TELEPORT, null)));
        } finally {
            SceneManager.getInstance().removeLayer(7);
            GameMap.getInstance().cells[y][x] = 0;
        }
    }

    /** 1042 as the stand-in sends it (arrows on rows 9-12), with a slot of the type and code on key 1. */
    private static void slots(int type, int first) throws Exception {
        Object[] fields = new Object[52];
        int n = 0;
        for (int i = 0; i < 26; i++) {
            int code = i == 0 ? first : i >= 9 && i <= 12 ? i - 8 : 0;
            fields[n++] = (byte) (code == 0 ? 0 : i == 0 ? type : 1);
            if (code > 0) {
                fields[n++] = code;
            }
        }
        feed(1042, Arrays.copyOf(fields, n));
    }

    @Test
    public void d_mapShortcutBrowsesTheAreaMap() throws Exception {
        slots(1, 8);
        try {
            byte[] before = Emulator.server.lastRequest(NetworkSender.MAP_ACTION);
            Emulator.press(KEY_1);
            assertEquals(0, sent(NetworkSender.MAP_ACTION, before)[0]);
            // 10775 kind 1: the area map with one gate (id 2), which the cursor starts on.
            feed(10775, (byte) 1, "Vung", (byte) 0, (short) 3, (short) 4, (short) 100, (short) 100, (byte) 1,
                    (short) 10, (short) 10, (short) 2, "Thanh", (short) 1, (short) 1);
            before = Emulator.server.lastRequest(NetworkSender.MAP_ACTION);
            // Left soft opens menu -4; its first row "Xem" asks for the gate's map.
            Emulator.press(GameScreen2.getInstance().keySoftLeft);
            Emulator.press(GameScreen2.getInstance().keyFire);
            assertTrue(Arrays.equals(new byte[] {1, 0, 2, 0, 0, 0, 0, 0}, sent(NetworkSender.MAP_ACTION, before)));
            assertEquals(-90, BattleUi.getInstance().getMode());
            feed(10776, (short) 2, "Vung dep");
            assertEquals("Vung dep", GameConfig.loadingMessage);
        } finally {
            SceneManager.getInstance().removeLayer(3);
            if (MenuScreen2.getInstance() != null) {
                MenuScreen2.getInstance().reset();
            }
            BattleScreen.getInstance().exitMap();
            BattleScreen.getInstance().autoMode = 0;
            slots(0, 0);
        }
    }

    @Test
    public void e_aSkillKeyCastsTheSkill() throws Exception {
        // 3586: skill 601 "Loi" (type 0, rank 1, tab 1, any weapon), no passives, no books; 1042: it on key 1.
        feed(3586, (short) 1, 601, "Loi", (byte) 0, (byte) 1, (byte) 1, (byte) 1, (short) 0, (short) 0, (byte) 0);
        slots(2, 601);
        try {
            byte[] before = Emulator.server.lastRequest(NetworkSender.SKILL);
            Emulator.press(KEY_1);
            // No target and no cast time: skill 601 goes at once on the role itself (type 2).
            DataInputStream in = new DataInputStream(new ByteArrayInputStream(sent(NetworkSender.SKILL, before)));
            assertEquals(601, in.readInt());
            assertEquals(2, in.readInt());
            assertEquals(BattleUnit.instance.id, in.readInt());
            // The quick bar shades the slot while the 1500 ms the cast starts run down.
            int[] cooling = quickBar();
            assertTrue(Emulator.waitFor(() -> BattleUnit.instance.actionDelayMs <= 0, 3000));
            assertFalse(Arrays.equals(cooling, quickBar()));
        } finally {
            slots(0, 0);
        }
    }

    /** The quick bar as the HUD draws it, read back as pixels. */
    private static int[] quickBar() {
        Image image = Image.createImage(240, 60);
        BattleScreen scene = BattleScreen.getInstance();
        scene.drawSkillSlots(image.getGraphics(), scene.menuX, 40, scene.defaultSide);
        int[] rgb = new int[240 * 60];
        image.getRGB(rgb, 0, 240, 0, 0, 240, 60);
        return rgb;
    }

    @Test
    public void f_theRoleDiesAndAsksToRevive() throws Exception {
        final BattleUnit me = BattleUnit.instance;
        // 7185 kind 2 state 4: the role dies, and the death prompt (event 6) opens.
        feed(7185, (byte) 2, me.id, (byte) 4);
        try {
            assertTrue(Emulator.waitFor(() -> me.actionState == 5 && GameScreen2.getInstance().tipLayer != null
                    && TradeScreen.getInstance().eventCode == 6, 2000));
            // Fire on it asks to revive.
            byte[] before = Emulator.server.lastRequest(NetworkSender.REVIVE);
            Emulator.press(GameScreen2.getInstance().keyFire);
            sent(NetworkSender.REVIVE, before);
        } finally {
            SceneManager.getInstance().removeLayer(7);
            GameScreen2.getInstance().setPanelVisible(false);
            me.toIdle(me.direction);
        }
    }

    private static final int KEY_1 = 49;
}
