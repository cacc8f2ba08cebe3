package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.Objects;
import java.util.Vector;

import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * The map scene the stand-in fills (stubs/server/MapArea): a walk reports every step, fire picks
 * the wolf in sight and the attacks repeat until it dies (exp and gold), it comes back, its pelt
 * and the one on the ground are picked up and exchanged at the elder for a coat, worn, the portal
 * leads to the other map and back, the quick bar's map and skill keys, and the role killed by the
 * wolf revives. Requests are read back from the stand-in.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class UnitFightTest {
    @BeforeClass
    public static void startGame() throws Exception {
        Emulator.start();
    }

    /** Waits for a request under the command id and returns its fields after the id. */
    private static byte[] sent(final int cmd, final byte[] before) throws Exception {
        byte[] body = Emulator.nextRequest(cmd, before);
        return Arrays.copyOfRange(body, 2, body.length);
    }

    /** The one monster in the scene's monster table, or null. */
    private static Monster wolf() {
        if (GameState.getInstance().stateTable == null) {
            return null;
        }
        Enumeration e = GameState.getInstance().stateTable.elements();
        while (e.hasMoreElements()) {
            Monster m = (Monster) e.nextElement();
            if (m.state != 5) {
                return m;
            }
        }
        return null;
    }

    private static void waitIdle() throws Exception {
        final BattleUnit me = BattleUnit.instance;
        assertTrue(Emulator.waitFor(() -> me.path.isEmpty() && me.actionState == 0 && Emulator.server.rolePosition(me.id) != null
                && Emulator.server.rolePosition(me.id)[0] == me.tileX && Emulator.server.rolePosition(me.id)[1] == me.tileY, 10000));
    }

    @Test
    public void a_aWalkReportsEveryStep() throws Exception {
        final BattleUnit me = BattleUnit.instance;
        waitIdle();
        byte[] before = Emulator.server.lastRequest(NetworkSender.MOVE);
        // Two steps in a straight line the map leaves free from where the role stands (as a player
        // would choose them), and back: each report lists the two steps and the tile.
        int[][] ways = {{0, -2}, {0, 2}, {-2, 0}, {2, 0}};
        int dx = 0, dy = 0;
        for (int i = 0; i < ways.length && dx == 0 && dy == 0; i++) {
            byte[] path = new PathFinder(me.tileX, me.tileY, (byte) (me.tileX + ways[i][0]),
                    (byte) (me.tileY + ways[i][1]), (byte) 0, (byte) 0).findPath();
            if (path != null && path.length == 2) { dx = ways[i][0]; dy = ways[i][1]; }
        }
        assertTrue(dx != 0 || dy != 0);
        assertTrue(BattleScreen.getInstance().tryMoveTo((byte) (me.tileX + dx), (byte) (me.tileY + dy)));
        before = steps(me, before, 2);
        assertTrue(BattleScreen.getInstance().tryMoveTo((byte) (me.tileX - dx), (byte) (me.tileY - dy)));
        steps(me, before, 2);
    }

    /**
     * Waits until the walk is reported and the role stands still, and checks that the reports sent
     * since {@code before} list the given number of steps in all. The client batches the steps on a
     * 1.5 s timer, so one walk may go out in two reports.
     */
    private static byte[] steps(BattleUnit me, byte[] before, int expected) throws Exception {
        final int reports = Emulator.server.rolePosition(me.id)[2];
        int seen = 0, sum = 0;
        byte[] last = before;
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            byte[] body = Emulator.server.lastRequest(NetworkSender.MOVE);
            if (body != last) {
                last = body;
                seen++;
                sum += body[2];
            }
            int[] at = Emulator.server.rolePosition(me.id);
            if (me.path.isEmpty() && me.actionState == 0 && at[0] == me.tileX && at[1] == me.tileY && sum >= expected) {
                break;
            }
            Thread.sleep(10);
        }
        assertEquals(reports + seen, Emulator.server.rolePosition(me.id)[2]);
        assertEquals(expected, sum);
        return last;
    }

    @Test
    public void b_fireAttacksTheWolfUntilItDiesAndItComesBack() throws Exception {
        final BattleUnit me = BattleUnit.instance;
        final Monster wolf = wolf();
        assertNotNull(wolf);
        final int exp = me.exp;
        final int gold = BattleUnit.clearCounter;
        byte[] before = Emulator.server.lastRequest(NetworkSender.ATTACK);
        // The wolf chosen (the other player stands in sight too), fire attacks it. The attacks then
        // repeat on the swing, each taking 30 of its 100 hp, until it dies.
        me.selectActor(wolf);
        assertTrue(GameState.getInstance().actor == wolf);
        Emulator.press(GameScreen2.getInstance().keyFire);
        byte[] first = sent(NetworkSender.ATTACK, before);
        assertEquals(wolf.id, new DataInputStream(new ByteArrayInputStream(first, 4, 4)).readInt());
        assertTrue(Emulator.waitFor(() -> wolf.hp < 100, 3000));
        assertTrue(Emulator.waitFor(() -> wolf.hp == 0, 10000));
        assertTrue(Emulator.waitFor(() -> me.exp != exp && BattleUnit.clearCounter == gold + 30, 3000));
        // A new wolf comes back with the next reply after 3 s.
        assertTrue(Emulator.waitFor(() -> wolf() != null && wolf() != wolf, 10000));
        me.resetTarget();
    }

    @Test
    public void c_thePeltsArePickedUp() throws Exception {
        // The wolf's pelt and the stand-in's first item lie on the ground as bag icons.
        Vector pelts = new Vector();
        Enumeration e = GameState.getInstance().spriteTable.elements();
        while (e.hasMoreElements()) {
            BagIcon icon = (BagIcon) e.nextElement();
            if (icon.active && BattleUnit.instance.isTargetInRange(icon, (byte) 4)) {
                pelts.addElement(icon);
            }
        }
        assertEquals(2, pelts.size());
        for (int n = 0; n < pelts.size(); n++) {
            final BagIcon picked = (BagIcon) pelts.elementAt(n);
            // '*' cycles the targets in view; ground items come last.
            for (int i = 0; i < 8 && GameState.getInstance().bagIcon != picked; i++) {
                Emulator.press(KEY_STAR);
            }
            assertTrue(GameState.getInstance().bagIcon == picked);
            byte[] before = Emulator.server.lastRequest(NetworkSender.PICKUP);
            Emulator.press(GameScreen2.getInstance().keyFire);
            assertEquals(picked.id, new DataInputStream(new ByteArrayInputStream(sent(NetworkSender.PICKUP, before))).readInt());
            assertTrue(Emulator.waitFor(() -> !picked.active, 3000));
        }
    }

    @Test
    public void d_twoPeltsExchangeAtTheElderForACoatThatIsWorn() throws Exception {
        try {
            // The pelts are listed under the bag's third tab, Chất liệu.
            UnitEquipmentTest.openMainMenuRow(2, 10);
            Emulator.press(GameScreen2.getInstance().keyRightArrow);
            Emulator.press(GameScreen2.getInstance().keyRightArrow);
            UnitEquipmentTest.waitForMode(37);
            UnitEquipmentTest.waitForItem("Da sói");
            new UnitEquipmentTest().closeScreens();
            // The elder's "Trao đổi" row (its place depends on whether the quest row is left), and
            // the exchange's "Trao đổi", its third row, takes the two for a coat.
            TownNpcTest.talk();
            for (int i = 0; i < 8 && !"Trao đổi".equals(BattleUi.getInstance().optionLabels[BattleUi.getInstance().getSlotCount()]); i++) {
                Emulator.press(GameScreen2.getInstance().keyDownArrow);
            }
            Emulator.press(GameScreen2.getInstance().keyFire);
            UnitEquipmentTest.waitForMode(-44);
            byte[] before = Emulator.server.lastRequest(NetworkSender.SLOT_ACTION);
            Emulator.press(GameScreen2.getInstance().keyFire);
            Emulator.press(GameScreen2.getInstance().keyDownArrow);
            Emulator.press(GameScreen2.getInstance().keyDownArrow);
            Emulator.press(GameScreen2.getInstance().keyFire);
            sent(NetworkSender.SLOT_ACTION, before);
            assertTrue(Emulator.waitFor(() -> "Đổi được Áo da".equals(((ItemInfo2) GameScreen2.getInstance().messages.lastElement()).name), 5000));
            TownNpcTest.closeDialog();
            // The coat is listed under Trang bị; its details name the class that wears it, as Áo vải's do.
            UnitEquipmentTest.openBagOn("Áo da");
            Vector lines = details();
            assertTrue(lines.toString(), lines.contains("适用职业：" + Actor.getLabel(BattleUnit.instance.job)));
            // "Trang bị" wears it (0x703a kind 4): it moves to the worn items.
            before = Emulator.server.lastRequest(NetworkSender.ITEM_ACTION);
            UnitEquipmentTest.chooseMenuRow("Trang bị");
            assertEquals(4, sent(NetworkSender.ITEM_ACTION, before)[0]);
            assertTrue(Emulator.waitFor(() -> UnitEquipmentTest.slotOf(GameState.getInstance().itemTable, "Áo da") >= 0, 5000));
            // The bag opened again lists the worn items (7425); on the coat's cell (up past the tabs), its
            // details keep the rows of the bag (kind, class, level, price) and add its durability.
            Object worn = GameState.getInstance().itemTable;
            new UnitEquipmentTest().closeScreens();
            UnitEquipmentTest.openMainMenuRow(2, 10);
            assertTrue(Emulator.waitFor(() -> GameState.getInstance().itemTable != worn, 5000));
            Emulator.press(GameScreen2.getInstance().keyUpArrow);
            Emulator.press(GameScreen2.getInstance().keyUpArrow);
            Emulator.press(GameScreen2.getInstance().keyDownArrow);
            Vector wornLines = details();
            assertTrue(wornLines.toString(), wornLines.containsAll(lines) && wornLines.contains("物品耐久：100/100"));
        } finally {
            new UnitEquipmentTest().closeScreens();
        }
    }

    /** "Xem thuộc tính" on the bag's selection: the rows of its details, closed again. */
    static Vector details() throws Exception {
        UnitEquipmentTest.chooseMenuRow("Xem thuộc tính");
        assertTrue(Emulator.waitFor(() -> MenuScreen2.getInstance() != null, 3000));
        Vector lines = new Vector();
        for (Vector group : BattleScreen.getInstance().messageQueues) {
            for (int i = 0; i < group.size(); i++) {
                lines.addElement(((ItemInfo3) group.elementAt(i)).name);
            }
        }
        Emulator.press(GameScreen2.getInstance().keySoftRight);
        return lines;
    }

    /** Walks onto the portal on tile 1,1, confirms the prompt and waits for the map it leads to. */
    private static void takePortal(final int map) throws Exception {
        assertTrue(BattleScreen.getInstance().tryMoveTo((byte) 1, (byte) 1));
        assertTrue(Emulator.waitFor(() -> BattleUnit.instance.tileX == 1 && BattleUnit.instance.tileY == 1
                && GameScreen2.getInstance().tipLayer != null && TradeScreen.getInstance().eventCode == 1, 10000));
        byte[] before = Emulator.server.lastRequest(NetworkSender.TELEPORT);
        final BattleUnit me = BattleUnit.instance;
        // Fire confirms: the teleport effect plays (with no art it has no frames and ends at
        // once) and its end sends the teleport.
        Emulator.press(GameScreen2.getInstance().keyFire);
        assertEquals(map, sent(NetworkSender.TELEPORT, before)[1]);
        assertTrue(Emulator.waitFor(() -> GameMap.getInstance().kind == map && BattleUnit.instance != me
                && BattleUnit.instance.tileX == 5, 5000));
    }

    /**
     * Chooses the stand-in's other player with '*', fires for its player menu (-1) and picks "Đấu
     * tay đôi"; returns the last duel request sent before.
     */
    private static byte[] askDuel() throws Exception {
        for (int i = 0; i < 8 && !(GameState.getInstance().actor != null && "Lanxin".equals(GameState.getInstance().actor.name)); i++) {
            Emulator.press(KEY_STAR);
        }
        byte[] before = Emulator.server.lastRequest(NetworkSender.DUEL);
        Emulator.press(GameScreen2.getInstance().keyFire);
        assertTrue(Emulator.waitFor(() -> MenuPanel.instance != null && GameScreen2.getInstance().popupLayer == MenuPanel.instance
                && MenuPanel.instance.menuType == -1, 5000));
        for (int row = 0; MenuPanel.getInstance().menuItems[row].indexOf("Đấu tay đôi") < 0; row++) {
            Emulator.press(GameScreen2.getInstance().keyDownArrow);
        }
        Emulator.press(GameScreen2.getInstance().keyFire);
        return before;
    }

    @Test
    public void h_thePortalLeadsToTheOtherMapWhereDuelsAreFoughtAndBack() throws Exception {
        try {
            takePortal(2);
            assertEquals("Rừng sói", GameMap.getInstance().label);
            // Map 2's record gives the unit kind that allows duels: the duel goes to the other player.
            byte[] before = askDuel();
            final int id = GameState.getInstance().actor.id;
            DataInputStream in = new DataInputStream(new ByteArrayInputStream(sent(NetworkSender.DUEL, before)));
            assertEquals(id, in.readInt());
            assertTrue(Emulator.waitFor(() -> BattleScreen.getInstance().selectedSlot == id, 5000));
            // Once the countdown is over, fire attacks it (0x7008 with its id) until its hp is gone
            // and the duel ends (24834 step 3); fire then opens its menu again.
            final Actor lanxin = GameState.getInstance().actor;
            assertTrue(Emulator.waitFor(() -> lanxin.attackable, 10000));
            before = Emulator.server.lastRequest(NetworkSender.ATTACK);
            Emulator.press(GameScreen2.getInstance().keyFire);
            assertEquals(id, new DataInputStream(new ByteArrayInputStream(sent(NetworkSender.ATTACK, before), 4, 4)).readInt());
            assertTrue(Emulator.waitFor(() -> lanxin.hp < 100, 3000));
            assertTrue(Emulator.waitFor(() -> BattleScreen.getInstance().selectedSlot == -1 && !lanxin.attackable
                    && "决斗结束".equals(((ItemInfo2) GameScreen2.getInstance().messages.lastElement()).name), 15000));
            Emulator.press(GameScreen2.getInstance().keyFire);
            assertTrue(Emulator.waitFor(() -> GameScreen2.getInstance().popupLayer == MenuPanel.instance && MenuPanel.instance.menuType == -1, 5000));
            Emulator.press(GameScreen2.getInstance().keySoftRight);
            BattleUnit.instance.resetTarget();
            takePortal(1);
            // Map 1's does not: the duel is refused on the spot and nothing is sent.
            before = askDuel();
            assertTrue(Emulator.waitFor(() -> GameScreen2.getInstance().messages != null && GameScreen2.getInstance().messages.size() > 0
                    && "Bản đồ không thể đấu tay đôi".equals(((ItemInfo2) GameScreen2.getInstance().messages.lastElement()).name), 3000));
            assertTrue(Emulator.server.lastRequest(NetworkSender.DUEL) == before);
        } finally {
            SceneManager.getInstance().removeLayer(7);
            BattleUnit.instance.resetTarget();
        }
    }

    @Test
    public void e_mapKeyBrowsesTheAreaMapAndBackClosesTheInfo() throws Exception {
        try {
            byte[] before = Emulator.server.lastRequest(NetworkSender.MAP_ACTION);
            Emulator.press(KEY_1);
            assertEquals(0, sent(NetworkSender.MAP_ACTION, before)[0]);
            assertTrue(Emulator.waitFor(() -> "Làng".equals(GameMap.getInstance().label) && GameMap.getInstance().ids != null, 5000));
            // Left soft opens menu -4; its first row "Xem" asks for the gate's text.
            Emulator.press(GameScreen2.getInstance().keySoftLeft);
            Emulator.press(GameScreen2.getInstance().keyFire);
            assertEquals(-90, BattleUi.getInstance().getMode());
            assertTrue(Emulator.waitFor(() -> GameConfig.loadingMessage != null && GameConfig.loadingMessage.startsWith("Làng"), 5000));
            // Back leaves the info and its layer.
            MenuScreen2.getInstance().onConfirm();
            for (int layer : SceneManager.getInstance().layerOrder) {
                assertTrue(layer != 3);
            }
        } finally {
            SceneManager.getInstance().removeLayer(3);
            if (MenuScreen2.getInstance() != null) {
                MenuScreen2.getInstance().reset();
            }
            BattleScreen.getInstance().exitMap();
            BattleScreen.getInstance().autoMode = 0;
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
    public void g_theWolfKillsTheRoleWhichRevives() throws Exception {
        final BattleUnit me = BattleUnit.instance;
        try {
            // Each attack on the wolf that leaves it standing costs the role 25 hp: fighting on,
            // the role dies and the death prompt (event 6) opens.
            me.selectActor(wolf());
            assertTrue(GameState.getInstance().actor == wolf());
            Emulator.press(GameScreen2.getInstance().keyFire);
            assertTrue(Emulator.waitFor(() -> me.actionState == 5 && GameScreen2.getInstance().tipLayer != null
                    && TradeScreen.getInstance().eventCode == 6, 30000));
            // Fire on it asks to revive; the stand-in puts the role back on the map.
            byte[] before = Emulator.server.lastRequest(NetworkSender.REVIVE);
            Emulator.press(GameScreen2.getInstance().keyFire);
            sent(NetworkSender.REVIVE, before);
            assertTrue(Emulator.waitFor(() -> BattleUnit.instance != me && BattleUnit.instance.actionState != 5
                    && GameScreen2.getInstance().tipLayer == null, 5000));
        } finally {
            SceneManager.getInstance().removeLayer(7);
            GameScreen2.getInstance().setPanelVisible(false);
            BattleUnit.instance.resetTarget();
        }
    }

    @Test
    public void i_theSkillKeyAndTheAttacksKillTheWolf() throws Exception {
        final BattleUnit me = BattleUnit.instance;
        // Back from the portal: the loading screen (layer 6) has gone and the wolf stands there.
        assertTrue(Emulator.waitFor(() -> wolf() != null && GameScreen2.getInstance().menuLayer == null, 20000));
        final Monster wolf = wolf();
        final int exp = me.exp;
        // Key 2 holds skill 601, which the stand-in lists (3586) as cast on a foe: it goes at the
        // chosen wolf and takes 60 of its 100 hp.
        me.selectActor(wolf);
        byte[] before = Emulator.server.lastRequest(NetworkSender.SKILL);
        Emulator.press(KEY_2);
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(sent(NetworkSender.SKILL, before)));
        assertEquals(601, in.readInt());
        assertEquals(wolf.entityType, in.readInt());
        assertEquals(wolf.id, in.readInt());
        assertTrue(Emulator.waitFor(() -> wolf.hp <= 40, 3000));
        // The quick bar shades the slot while the 1500 ms the cast starts run down.
        int[] cooling = quickBar();
        assertTrue(Emulator.waitFor(() -> BattleUnit.instance.actionDelayMs <= 0, 3000));
        assertFalse(Arrays.equals(cooling, quickBar()));
        // The attacks finish it: exp shown.
        Emulator.press(GameScreen2.getInstance().keyFire);
        assertTrue(Emulator.waitFor(() -> wolf.hp == 0 && me.exp != exp, 10000));
        me.resetTarget();
    }

    @Test
    public void j_theLabelSettingIsWhatTheMapDrawsAndIsKept() throws Exception {
        final BattleUnit me = BattleUnit.instance;
        assertTrue(Emulator.waitFor(() -> wolf() != null, 10000));
        try {
            Combatant other = null;
            for (Enumeration e = GameState.getInstance().textTable.elements(); e.hasMoreElements();) {
                Combatant c = (Combatant) e.nextElement();
                other = "Lanxin".equals(c.name) ? c : other;
            }
            final Combatant lanxin = other;
            // The wolf's labels under each choice, from its record (level 3, rank 1, class 2).
            final String[] labels = { "LV 3", "Thường gặp", "Trinh sát", null };
            for (int mode = 1; mode <= 4; mode++) {
                // The game menu's settings row (Up three times wraps to it), its "Hệ thống", row 5 "Hiển thị NV",
                // Right to the next of "Tên", "Lớp", "Băng đảng", "Sự nghiệp", "Máu" (4: the hp bar, no name), fire saves.
                Emulator.press(GameScreen2.getInstance().keySoftLeft);
                for (int i = 0; i < 3; i++) {
                    Emulator.press(GameScreen2.getInstance().keyUpArrow);
                }
                Emulator.press(GameScreen2.getInstance().keyFire);
                Emulator.press(GameScreen2.getInstance().keyDownArrow);
                Emulator.press(GameScreen2.getInstance().keyFire);
                assertTrue(Emulator.waitFor(() -> GameScreen2.getInstance().statusLayer instanceof BattleUi && BattleUi.getInstance().mode == 60, 5000));
                for (int i = 0; i < 5; i++) {
                    Emulator.press(GameScreen2.getInstance().keyDownArrow);
                }
                for (int i = ClientConfig.modeIndex; i < mode; i++) {
                    Emulator.press(GameScreen2.getInstance().keyRightArrow);
                }
                Emulator.press(GameScreen2.getInstance().keyFire);
                // The map draws the wolf, the role and the other player (Lanxin) with it.
                final int m = mode;
                assertTrue(Emulator.waitFor(() -> wolf() != null && wolf().labelMode == m && Objects.equals(labels[m - 1], wolf().labelText)
                        && me.renderLayer == m && lanxin.renderLayer == m, 5000));
                if (mode == 1) {
                    // Lanxin's open stall shows its owner's name under "Lớp".
                    assertTrue(lanxin.shopOpen);
                    Image blank = Image.createImage(240, 320), label = Image.createImage(240, 320);
                    lanxin.drawBase(label.getGraphics(), (byte) 1);
                    int[] a = new int[240 * 320], b = new int[240 * 320];
                    blank.getRGB(a, 0, 240, 0, 0, 240, 320);
                    label.getRGB(b, 0, 240, 0, 0, 240, 320);
                    assertFalse(Arrays.equals(a, b));
                }
                if (mode == 4) {
                    // Under "Máu" the wolf's bar is full at full hp (no track left), and shorter after key 2's skill hits it.
                    final Monster wolf = wolf();
                    int[] full = bar(wolf);
                    assertTrue(full[0] > 0 && full[1] == 0);
                    me.selectActor(wolf);
                    Emulator.press(KEY_2);
                    assertTrue(Emulator.waitFor(() -> wolf.hp == 40, 3000));
                    int[] hit = bar(wolf);
                    assertTrue(hit[0] > 0 && hit[0] < full[0] && hit[1] > 0);
                    me.resetTarget();
                }
            }
            // A restart begins from the defaults and reads the store.
            ClientConfig.modeIndex = 0;
            ClientConfig.loadOptions();
            assertEquals(4, ClientConfig.modeIndex);
        } finally {
            SceneManager.getInstance().removeLayer(4);
            SceneManager.getInstance().removeLayer(3);
            ClientConfig.modeIndex = 0;
            ClientConfig.saveSettings();
        }
    }

    /** The pixels of the wolf's drawn hp bar: its fill and the track left bare. */
    private static int[] bar(Monster wolf) {
        Image image = Image.createImage(240, 320);
        wolf.drawBase(image.getGraphics(), (byte) 4);
        int[] rgb = new int[240 * 320], count = new int[2];
        image.getRGB(rgb, 0, 240, 0, 0, 240, 320);
        for (int c : rgb) {
            count[0] += (c & 0xFFFFFF) == 41445 ? 1 : 0;
            count[1] += (c & 0xFFFFFF) == 14540253 ? 1 : 0;
        }
        return count;
    }

    private static final int KEY_1 = 49;
    private static final int KEY_2 = 50;
    private static final int KEY_STAR = 42;
}
