package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.lang.reflect.Field;
import java.util.Vector;

import javax.microedition.lcdui.Command;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;

import ixtatec.microedition.lcdui.Kalvaz;

import org.junit.BeforeClass;
import org.junit.Test;

/** The in-game menu's system rows, tried on the map with the role StartFlowTest made. */
public class SystemMenuTest {
    @BeforeClass
    public static void startGame() throws Exception {
        Emulator.start();
    }

    @Test
    public void helpRowSendsTheCategoryAndTextAndTheGmLineComesBack() throws Exception {
        // Row 8, CSKH.
        openRow(4);
        assertTrue(Emulator.waitFor(new Emulator.Condition() {
            public boolean holds() {
                return ChatMessageForm.getInstance().commandState == -70 && ChatMessageForm.getInstance().contentField != null;
            }
        }, 5000));
        ChatMessageForm form = ChatMessageForm.getInstance();
        form.contentField.setString("bi ket");
        Field confirm = ChatMessageForm.class.getDeclaredField("confirmCommand");
        confirm.setAccessible(true);
        byte[] before = Emulator.server.lastRequest(NetworkSender.GM_HELP);
        form.commandAction((Command) confirm.get(form), form);
        byte[] body = Emulator.nextRequest(NetworkSender.GM_HELP, before);
        // The first category, sent 1-based, then the text; the stand-in's answer is a line on the GM channel.
        assertEquals(1, body[2]);
        assertEquals(ChatMessageForm.instance, null);
        assertTrue(Emulator.waitFor(new Emulator.Condition() {
            public boolean holds() {
                return holdsText(GameState.getInstance().chatLog, "bi ket");
            }
        }, 5000));
    }

    @Test
    public void exitRowAsksFirstThenOffersTheWebsiteAndBackKeepsTheGame() throws Exception {
        // Row 10, Thoát, lists its rows (UiStrings.roleTabs); the second, Thoát, asks.
        openRow(2);
        Emulator.press(GameScreen2.getInstance().keyDownArrow);
        Emulator.press(GameScreen2.getInstance().keyFire);
        assertTrue(Emulator.waitFor(dialog(14), 5000));
        Emulator.press(GameScreen2.getInstance().keySoftRight);
        assertEquals(null, GameScreen2.getInstance().tipLayer);
        // Yes asks whether to visit the website; both its answers end the program, so the test closes it.
        openRow(2);
        Emulator.press(GameScreen2.getInstance().keyUpArrow);
        Emulator.press(GameScreen2.getInstance().keyFire);
        assertTrue(Emulator.waitFor(dialog(14), 5000));
        Emulator.press(GameScreen2.getInstance().keyFire);
        assertTrue(Emulator.waitFor(dialog(15), 5000));
        SceneManager.getInstance().removeLayer(7);
    }

    @Test
    public void changeRoleRowListsTheRolesWhereAnotherEntersAndThenTheFirstAgain() throws Exception {
        final String first = BattleUnit.instance.name;
        final int gold = BattleUnit.clearCounter;
        final StartScreen screen = changeRole();
        // An empty slot makes a second role on the start screen's create mode (11), which enters the map.
        for (int i = 0; i < 3 && screen.characterSlots.containsKey(new Integer(screen.selectedIndex)); i++) {
            Emulator.press(GameScreen2.getInstance().keyRightArrow);
        }
        Emulator.createRole(screen, "Thuhai");
        enter("Thuhai");
        // Each role shows its own gold (the character info's "Sò"): the new one its 1000, then the first its own.
        assertTrue(Emulator.waitFor(() -> BattleUnit.clearCounter == 1000, 5000));
        // Back on the role list, the first role enters again, where the other tests find it.
        enterAgain(first);
        assertTrue(Emulator.waitFor(() -> BattleUnit.clearCounter == gold, 5000));
    }

    /** Thay đổi vai trò, then the role named enters again (left on the role list until it is selected). */
    private static void enterAgain(String name) throws Exception {
        final StartScreen again = changeRole();
        for (int i = 0; i < 3 && !holdsText(((Combatant) again.characterSlots.get(new Integer(again.selectedIndex))), name); i++) {
            Emulator.press(GameScreen2.getInstance().keyLeftArrow);
        }
        enter(name);
    }

    /** Thoát's first row, Thay đổi vai trò, leaves the map for the role list (start screen mode 10). */
    private static StartScreen changeRole() throws Exception {
        openRow(2);
        Emulator.press(GameScreen2.getInstance().keyFire);
        assertTrue(Emulator.waitFor(new Emulator.Condition() {
            public boolean holds() {
                return StartScreen.getInstance() != null && StartScreen.getInstance().currentMode == 10
                        && StartScreen.getInstance().characterSlots != null && !StartScreen.getInstance().characterSlots.isEmpty();
            }
        }, 10000));
        assertEquals(null, GameScreen2.getInstance().overlayLayer);
        return StartScreen.getInstance();
    }

    /** Fire on the role selected enters the map with it (the loading layer 6 closed). */
    private static void enter(final String name) throws Exception {
        Emulator.press(GameScreen2.getInstance().keyFire);
        assertTrue(Emulator.waitFor(new Emulator.Condition() {
            public boolean holds() {
                int[] layers = SceneManager.getInstance().layerOrder;
                return BattleUnit.instance != null && name.equals(BattleUnit.instance.name) && layers.length == 1 && layers[0] == 2;
            }
        }, 10000));
    }

    @Test
    public void rankingRowListsTheServersCategoriesAndItsRolesRanked() throws Exception {
        // Row 0 lists the character rows; up wraps round to the last, "Xếp hạng", which asks for the category tree.
        byte[] before = Emulator.server.lastRequest(NetworkSender.RANK);
        openRow(0);
        Emulator.press(GameScreen2.getInstance().keyUpArrow);
        Emulator.press(GameScreen2.getInstance().keyFire);
        before = Emulator.nextRequest(NetworkSender.RANK, before);
        assertEquals(0, before[2]);
        // The tree (23841) comes back into the panel as its category rows; fire on the first opens its ranking (-51).
        assertTrue(Emulator.waitFor(new Emulator.Condition() {
            public boolean holds() {
                return ActionPanel.getInstance().sessionId == -15 && GameScreen2.getInstance().overlayLayer != null;
            }
        }, 5000));
        Emulator.press(GameScreen2.getInstance().keyFire);
        byte[] body = Emulator.nextRequest(NetworkSender.RANK, before);
        assertEquals(1, body[2]);
        try {
            // The stand-in ranks every role it knows: the one StartFlowTest made and its own player.
            assertTrue(Emulator.waitFor(new Emulator.Condition() {
                public boolean holds() {
                    return BattleScreen.getInstance().isCurrentAction(-51) && ranked("Hiepsi") && ranked("Lanxin");
                }
            }, 5000));
            assertTrue(BattleUi.getInstance().title.startsWith((String) ((String[]) GameState.getInstance().options.elementAt(0))[1]));
        } finally {
            SceneManager.getInstance().removeLayer(3);
        }
    }

    @Test
    public void aRankingCategoryWithoutRowsTakesNoOtherCategorysRows() throws Exception {
        // 23841: category 1 holds one ranking (with one row), category 2 none.
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        out.writeShort(23841);
        out.writeByte(2);
        out.writeByte(1); out.writeUTF("Cấp"); out.writeByte(1); out.writeByte(1);
        out.writeByte(1);
        out.writeByte(1); out.writeUTF("Cấp"); out.writeByte(1); out.writeByte(1);
        out.writeByte(1);
        out.writeByte(1); out.writeUTF("Cấp"); out.writeByte(1);
        out.writeByte(2); out.writeUTF("Vàng"); out.writeByte(2); out.writeByte(0);
        new PacketHandler().handlePacket(bytes.toByteArray());
        try {
            assertEquals(2, GameState.getInstance().options.size());
            assertEquals(null, GameState.getInstance().optionTable.get(new Integer(2)));
        } finally {
            SceneManager.getInstance().removeLayer(4);
        }
    }

    @Test
    public void theShotKeyKeepsTheFrameAndOffersTheScreenshotList() throws Exception {
        // The porting layer's key, which the game reads nowhere, keeps the next frame and asks with dialog 115.
        UiStrings.iconImage = null;
        DisplayAccess display = MIDletBridge.getMIDletAccess().getDisplayAccess();
        display.keyPressed(Kalvaz.SHOT_KEY);
        display.keyReleased(Kalvaz.SHOT_KEY);
        assertTrue(Emulator.waitFor(dialog(115), 5000));
        assertTrue(UiStrings.iconImage != null);
        try {
            // Fire opens the list (-87); its first row, "Xem", shows the frame kept (-88).
            Emulator.press(GameScreen2.getInstance().keyFire);
            assertTrue(BattleScreen.getInstance().isCurrentAction(-87));
            Emulator.press(GameScreen2.getInstance().keyFire);
            assertTrue(Emulator.waitFor(new Emulator.Condition() {
                public boolean holds() {
                    return BattleScreen.getInstance().isCurrentAction(-88);
                }
            }, 5000));
        } finally {
            UiStrings.iconImage = null;
            SceneManager.getInstance().removeLayer(3);
        }
    }

    @Test
    public void theTopUpLoginCarriesTheVersionAndANewerOneIsOffered() throws Exception {
        // Row 4, "Shop"; its second row, "Nạp xu", then "Tự nạp tiền", logs in to billing (server 0) with
        // the client's version.
        byte[] before = Emulator.server.lastRequest(NetworkSender.TOP_UP_LOGIN);
        openRow(8);
        Emulator.press(GameScreen2.getInstance().keyDownArrow);
        Emulator.press(GameScreen2.getInstance().keyFire);
        Emulator.press(GameScreen2.getInstance().keyFire);
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(Emulator.nextRequest(NetworkSender.TOP_UP_LOGIN, before)));
        in.readShort();
        assertEquals(0, in.readInt());
        assertEquals(GameConfig.clientVersion, in.readUTF());
        try {
            // The stand-in's version is newer (755): dialog 120 keeps its address, which yes opens before the
            // program ends; the right soft key declines, and the top-up goes on to its card types (-18).
            assertTrue(Emulator.waitFor(dialog(120), 5000));
            assertTrue(GameConfig.sessionToken.startsWith("http://127.0.0.1:"));
            Emulator.press(GameScreen2.getInstance().keySoftRight);
            assertEquals(null, GameScreen2.getInstance().tipLayer);
            assertTrue(Emulator.waitFor(new Emulator.Condition() {
                public boolean holds() {
                    return ActionPanel.getInstance().sessionId == -18;
                }
            }, 5000));
        } finally {
            SceneManager.getInstance().removeLayer(7);
            SceneManager.getInstance().removeLayer(4);
        }
    }

    @Test
    public void settingsShortcutsPutASkillAPotionAndAnActionOnKeysThatActOnTheMap() throws Exception {
        // Row 9, "Cài đặt", lists "Phím tắt" and "Hệ thống"; the first opens the quick-bar keys (-81) on its skills.
        GameScreen2 keys = GameScreen2.getInstance();
        openRow(3);
        Emulator.press(keys.keyFire);
        assertTrue(Emulator.waitFor(new Emulator.Condition() {
            public boolean holds() {
                return BattleScreen.getInstance().isCurrentAction(-81);
            }
        }, 5000));
        try {
            // Down enters the learned skills, "Chém" first; key 3 puts it on slot 2.
            byte[] before = Emulator.server.lastRequest(NetworkSender.STATE);
            Emulator.press(keys.keyDownArrow);
            Emulator.press(51);
            before = bound(before, 2, 501, 2);
            // Up to the tabs, right to "Thuốc": its list is asked for and the stand-in's consumables come.
            Emulator.press(keys.keyUpArrow);
            Emulator.press(keys.keyRightArrow);
            assertTrue(Emulator.waitFor(new Emulator.Condition() {
                public boolean holds() {
                    return GameState.getInstance().scriptTable != null && !GameState.getInstance().scriptTable.isEmpty();
                }
            }, 5000));
            Item2 potion = (Item2) GameState.getInstance().scriptTable.elements().nextElement();
            int cell = ((Integer) GameState.getInstance().scriptTable.keys().nextElement()).intValue();
            assertEquals("Bình máu", potion.title);
            Emulator.press(keys.keyDownArrow);
            for (int i = 0; i < cell; i++) {
                Emulator.press(keys.keyRightArrow);
            }
            Emulator.press(52);
            before = bound(before, 3, potion.timestamp, 3);
            for (int i = 0; i < cell; i++) {
                Emulator.press(keys.keyLeftArrow);
            }
            // "Chức năng": down twice and right three times reach the twelfth action, "Hộp thư"; key 5.
            Emulator.press(keys.keyUpArrow);
            Emulator.press(keys.keyRightArrow);
            Emulator.press(keys.keyDownArrow);
            Emulator.press(keys.keyDownArrow);
            for (int i = 0; i < 3; i++) {
                Emulator.press(keys.keyRightArrow);
            }
            Emulator.press(53);
            bound(before, 1, 22, 4);
            Emulator.press(keys.keySoftRight);
            assertTrue(!BattleScreen.getInstance().isCurrentAction(-81));
            // On the map each key acts: 4 uses a potion, 3 casts the skill, 5 asks for the mailbox and opens it.
            before = Emulator.server.lastRequest(NetworkSender.QUICK_SLOT);
            Emulator.press(52);
            assertEquals(potion.timestamp, new DataInputStream(new ByteArrayInputStream(Emulator.nextRequest(NetworkSender.QUICK_SLOT, before), 2, 4)).readInt());
            assertTrue(Emulator.waitFor(message("Đã dùng Bình máu."), 5000));
            before = Emulator.server.lastRequest(NetworkSender.SKILL);
            Emulator.press(51);
            assertEquals(501, new DataInputStream(new ByteArrayInputStream(Emulator.nextRequest(NetworkSender.SKILL, before), 2, 4)).readInt());
            assertTrue(Emulator.waitFor(message("Chém"), 5000));
            before = Emulator.server.lastRequest(NetworkSender.MAIL_LIST);
            Emulator.press(53);
            Emulator.nextRequest(NetworkSender.MAIL_LIST, before);
            assertTrue(BattleScreen.getInstance().isCurrentAction(-36));
            // The keys are the role's: after a change of role and back, 4 still uses the potion and 3 casts the skill.
            SceneManager.getInstance().removeLayer(3);
            enterAgain(BattleUnit.instance.name);
            before = Emulator.server.lastRequest(NetworkSender.QUICK_SLOT);
            Emulator.press(52);
            assertEquals(potion.timestamp, new DataInputStream(new ByteArrayInputStream(Emulator.nextRequest(NetworkSender.QUICK_SLOT, before), 2, 4)).readInt());
            before = Emulator.server.lastRequest(NetworkSender.SKILL);
            Emulator.press(51);
            assertEquals(501, new DataInputStream(new ByteArrayInputStream(Emulator.nextRequest(NetworkSender.SKILL, before), 2, 4)).readInt());
            // The bag opened again (row 2, right to "Thuốc"): "Đặt phím tắt" on the potion, right six times to key 7,
            // moves it there and leaves key 4 empty at once.
            Emulator.press(keys.keySoftLeft);
            Emulator.press(keys.keyDownArrow);
            Emulator.press(keys.keyDownArrow);
            Emulator.press(keys.keyFire);
            Emulator.press(keys.keyRightArrow);
            assertTrue(Emulator.waitFor(new Emulator.Condition() {
                public boolean holds() {
                    return BattleScreen.getInstance().isCurrentAction(36) && GameState.getInstance().scriptTable != null
                            && GameState.getInstance().scriptTable.get(new Integer(cell)) != null;
                }
            }, 5000));
            Emulator.press(keys.keyDownArrow);
            for (int i = 0; i < cell; i++) {
                Emulator.press(keys.keyRightArrow);
            }
            Emulator.press(keys.keyFire);
            Emulator.press(keys.keyDownArrow);
            Emulator.press(keys.keyDownArrow);
            Emulator.press(keys.keyFire);
            for (int i = 0; i < 6; i++) {
                Emulator.press(keys.keyRightArrow);
            }
            before = Emulator.server.lastRequest(NetworkSender.STATE);
            Emulator.press(keys.keyFire);
            bound(before, 3, potion.timestamp, 6);
            assertTrue(Emulator.waitFor(new Emulator.Condition() {
                public boolean holds() {
                    return GameState.getInstance().gridValues[3][4] == 0 && GameState.getInstance().gridValues[6][4] == 3;
                }
            }, 5000));
        } finally {
            SceneManager.getInstance().removeLayer(5);
            SceneManager.getInstance().removeLayer(4);
            SceneManager.getInstance().removeLayer(3);
        }
    }

    /** The quick-bar key request (kind, id, slot) the last key sent; returns it. */
    private static byte[] bound(byte[] before, int kind, int id, int slot) throws Exception {
        byte[] body = Emulator.nextRequest(NetworkSender.STATE, before);
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(body, 2, body.length - 2));
        assertEquals(kind, in.readByte());
        assertEquals(id, in.readInt());
        assertEquals(slot, in.readByte());
        return body;
    }

    private static Emulator.Condition message(final String text) {
        return new Emulator.Condition() {
            public boolean holds() {
                return holdsText(GameScreen2.getInstance().messages, text);
            }
        };
    }

    private static boolean ranked(String name) {
        Vector rows = GameState.getInstance().blacklist;
        for (int i = 0; rows != null && i < rows.size(); i++) {
            if (name.equals(((UnitStats) rows.elementAt(i)).nickname)) {
                return true;
            }
        }
        return false;
    }

    /** The left soft key on the map opens the in-game menu; the row is counted up from the first. */
    private static void openRow(int up) throws Exception {
        Emulator.press(GameScreen2.getInstance().keySoftLeft);
        assertTrue(Emulator.waitFor(new Emulator.Condition() {
            public boolean holds() {
                return GameScreen2.getInstance().overlayLayer instanceof ActionPanel && ActionPanel.getInstance().sessionId == -30;
            }
        }, 5000));
        for (int i = 0; i < up; i++) {
            Emulator.press(GameScreen2.getInstance().keyUpArrow);
        }
        Emulator.press(GameScreen2.getInstance().keyFire);
    }

    private static Emulator.Condition dialog(final int event) {
        return new Emulator.Condition() {
            public boolean holds() {
                return GameScreen2.getInstance().tipLayer != null && TradeScreen.getInstance().eventCode == event;
            }
        };
    }

    private static boolean holdsText(Object value, String text) {
        if (value instanceof Vector) {
            for (int i = 0; i < ((Vector) value).size(); i++) {
                if (holdsText(((Vector) value).elementAt(i), text)) {
                    return true;
                }
            }
            return false;
        }
        if (value instanceof ItemInfo2) {
            return ((ItemInfo2) value).name.indexOf(text) >= 0;
        }
        if (value instanceof ItemInfo3) {
            return ((ItemInfo3) value).name != null && ((ItemInfo3) value).name.indexOf(text) >= 0;
        }
        if (value instanceof Combatant) {
            return text.equals(((Combatant) value).name);
        }
        return value instanceof String && ((String) value).indexOf(text) >= 0;
    }
}
