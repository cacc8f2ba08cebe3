package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.ByteArrayInputStream;
import java.util.Hashtable;
import java.util.Vector;

import org.microemu.MIDletBridge;

import ixtatec.microedition.lcdui.Kalvaz;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The coin mall on the map, opened from the in-game main menu, on the stand-in's catalogue (sent
 * when the role entered) and balance (15106): buy one item with coins, buy many through the
 * number input, a short balance, the catalogue read back from the record store, and bag
 * expansion over the mall's bag rows. The grid's items are found by name: after a re-entry (a quest
 * travel) the stand-in has no update and the client reads the shop back from its record store, in
 * the store's enumeration order.
 */
public class TopUpMallTest {
    @BeforeClass
    public static void startGame() throws Exception {
        Emulator.start();
        // Coins come from the reward of the stand-in's letter (claimed by TeamAndFriendsTest when it ran first).
        if (GameConfig.pageIndex < 50) {
            NetworkSender.getInstance().sendMail();
            SceneManager.getInstance().showLayer((byte) 3);
            BattleUi.getInstance().openScreen((byte) -36, "");
            assertTrue(Emulator.waitFor(new Emulator.Condition() {
                public boolean holds() {
                    return GameState.getInstance().actionQueue != null && !GameState.getInstance().actionQueue.isEmpty();
                }
            }, 5000));
            NetworkSender.getInstance().sendClaim((byte) 0, ((Reward) GameState.getInstance().actionQueue.elementAt(0)).id);
            assertTrue(Emulator.waitFor(new Emulator.Condition() {
                public boolean holds() {
                    return GameConfig.pageIndex >= 50;
                }
            }, 5000));
            SceneManager.getInstance().removeLayer(3);
        }
    }

    @After
    public void closeLayers() {
        int[] layers = {7, 5, 3, 4};
        for (int i = 0; i < layers.length; i++) {
            SceneManager.getInstance().removeLayer(layers[i]);
        }
    }

    /** Main menu (left soft key on the map), row 4 "Shop": its rows (UiStrings.shopMenuItems); fire on one. */
    private static void openShopRow(int row) throws Exception {
        SceneManager.getInstance().showLayer((byte) 4);
        ActionPanel.getInstance().open((byte) -30);
        press(new int[] {-2, -2, -2, -2, -5});
        for (int i = 0; i < row; i++) {
            Emulator.press(-2);
        }
        Emulator.press(-5);
    }

    /** The shop row's first row: the coin mall. */
    private static void openMall() throws Exception {
        openShopRow(0);
        assertEquals(-11, BattleUi.getInstance().mode);
    }

    /** Down enters the grid on its first item; right moves to the item of that name in the first shop. */
    private static void toItem(String name) throws Exception {
        Hashtable shop = (Hashtable) GameState.getInstance().flagTable.get(new Integer(0));
        Emulator.press(-2);
        for (int i = 0; !((Item2) shop.get(new Integer(i))).title.equals(name); i++) {
            Emulator.press(-4);
        }
    }

    private static void press(int[] keys) throws Exception {
        for (int i = 0; i < keys.length; i++) {
            Emulator.press(keys[i]);
        }
    }

    /** Waits for the next request under the command id and reads it past the id. */
    private static DataInputStream sent(final int cmd, final byte[] before) throws Exception {
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(Emulator.nextRequest(cmd, before)));
        in.readShort();
        return in;
    }

    /** Waits for the balance the stand-in sends back (15106). */
    private static void balanceBecomes(final int coins) throws Exception {
        assertTrue(Emulator.waitFor(new Emulator.Condition() {
            public boolean holds() {
                return GameConfig.pageIndex == coins;
            }
        }, 5000));
    }

    @Test
    public void buyOneSpendsCoinsAfterTheConfirmDialog() throws Exception {
        openMall();
        int coins = GameConfig.pageIndex;
        byte[] before = Emulator.server.lastRequest(NetworkSender.EQUIP_REPLY);
        // The Potion (5 coins); fire offers "Mua một" / "Mua nhiều"; the first asks to spend the
        // coins (dialog 109), fire confirms.
        toItem("Potion");
        press(new int[] {-5, -5});
        assertEquals(109, TradeScreen.getInstance().eventCode);
        Emulator.press(-5);
        DataInputStream in = sent(NetworkSender.EQUIP_REPLY, before);
        assertEquals(700, in.readInt());
        assertEquals(1, in.readByte());
        balanceBecomes(coins - 5);
        // The bag (main menu row 2) opens on its equipment; right turns to "Thuốc", which holds the Potion.
        closeLayers();
        final Hashtable shown = GameState.getInstance().scriptTable;
        SceneManager.getInstance().showLayer((byte) 4);
        ActionPanel.getInstance().open((byte) -30);
        press(new int[] {-2, -2, -5});
        assertTrue(Emulator.waitFor(new Emulator.Condition() {
            public boolean holds() {
                Hashtable table = GameState.getInstance().scriptTable;
                return BattleUi.getInstance().mode == 10 && table != shown && table != null && !table.isEmpty();
            }
        }, 5000));
        final Hashtable equipment = GameState.getInstance().scriptTable;
        Emulator.press(-4);
        assertTrue(Emulator.waitFor(new Emulator.Condition() {
            public boolean holds() {
                Hashtable table = GameState.getInstance().scriptTable;
                for (java.util.Enumeration e = table.elements(); BattleUi.getInstance().mode == 36 && table != equipment && e.hasMoreElements();) {
                    if (((Item2) e.nextElement()).title.equals("Potion")) {
                        return true;
                    }
                }
                return false;
            }
        }, 5000));
        // Its label is drawn (white on the raised tab) centred in the box, as the first tab's is; the
        // shot key keeps the frame.
        UiStrings.iconImage = null;
        MIDletBridge.getMIDletAccess().getDisplayAccess().keyPressed(Kalvaz.SHOT_KEY);
        MIDletBridge.getMIDletAccess().getDisplayAccess().keyReleased(Kalvaz.SHOT_KEY);
        assertTrue(Emulator.waitFor(new Emulator.Condition() {
            public boolean holds() {
                return UiStrings.iconImage != null;
            }
        }, 5000));
        Rect box = BattleUi.getInstance().cursor.layout.getCell(1, 1);
        int[] rgb = new int[box.getWidth() * box.getHeight()];
        UiStrings.iconImage.getRGB(rgb, 0, box.getWidth(), box.getX(), box.getY(), box.getWidth(), box.getHeight());
        UiStrings.iconImage = null;
        int left = box.getWidth(), right = -1;
        for (int i = 0; i < rgb.length; i++) {
            if ((rgb[i] & 0xFFFFFF) == 0xFFFFFF) {
                left = Math.min(left, i % box.getWidth());
                right = Math.max(right, i % box.getWidth());
            }
        }
        // The whole label, not a part of it cut by the box's edge.
        assertTrue(right - left >= GameConfig.defaultFont.stringWidth("Thuốc") - 3);
        assertTrue(Math.abs(left + right - box.getWidth()) <= 4);
    }

    @Test
    public void buyManyTakesTheCountFromTheNumberInput() throws Exception {
        openMall();
        int coins = GameConfig.pageIndex;
        byte[] before = Emulator.server.lastRequest(NetworkSender.EQUIP_REPLY);
        // The revive stone (20 coins); "Mua nhiều" opens the number input, where 2 is typed.
        toItem("Revive stone");
        press(new int[] {-5, -2, -5, 50, -5});
        assertEquals(2, GameState.getInstance().multiplier);
        assertEquals(109, TradeScreen.getInstance().eventCode);
        Emulator.press(-5);
        DataInputStream in = sent(NetworkSender.EQUIP_REPLY, before);
        assertEquals(701, in.readInt());
        assertEquals(2, in.readByte());
        balanceBecomes(coins - 40);
    }

    @Test
    public void aShortBalanceRefusesTheBuy() throws Exception {
        openMall();
        // The wing costs 500 coins.
        toItem("Wing");
        press(new int[] {-5, -5});
        assertEquals(null, GameScreen2.getInstance().tipLayer);
        Vector messages = GameScreen2.getInstance().messages;
        assertTrue(((ItemInfo2) messages.lastElement()).name.startsWith("Không đủ điểm"));
    }

    @Test
    public void topUpByCardIsRefusedAsUnpaid() throws Exception {
        int coins = GameConfig.pageIndex;
        byte[] before = Emulator.server.lastRequest(NetworkSender.TOP_UP_LOGIN);
        // "Nap xu", then "Tu nap tien": the billing login; its card tables (15112) open the panel of card types.
        openShopRow(1);
        Emulator.press(-5);
        Emulator.nextRequest(NetworkSender.TOP_UP_LOGIN, before);
        assertTrue(Emulator.waitFor(new Emulator.Condition() {
            public boolean holds() {
                return ActionPanel.getInstance().sessionId == -18;
            }
        }, 5000));
        // The newer version the stand-in offers first (755, dialog 120) is declined.
        Emulator.press(GameScreen2.getInstance().keySoftRight);
        // The card type's cards (-16); fire on the first asks for its order (15110, screen -18).
        Emulator.press(-5);
        assertEquals(-16, BattleUi.getInstance().mode);
        assertEquals(2, BattleUi.getInstance().lineCount);
        before = Emulator.server.lastRequest(NetworkSender.TOP_UP_LOGIN);
        Emulator.press(-5);
        assertEquals(10000, sent(NetworkSender.TOP_UP_LOGIN, before).readInt());
        assertTrue(Emulator.waitFor(new Emulator.Condition() {
            public boolean holds() {
                return BattleUi.getInstance().mode == -18;
            }
        }, 5000));
        // Fire opens the card form (-19); its serial and password go out with the top-up after the
        // confirmation (-20).
        Emulator.press(-5);
        ChatMessageForm form = ChatMessageForm.getInstance();
        ((javax.microedition.lcdui.TextField) form.get(0)).setString("123456");
        ((javax.microedition.lcdui.TextField) form.get(1)).setString("654321");
        java.lang.reflect.Field confirm = ChatMessageForm.class.getDeclaredField("confirmCommand");
        confirm.setAccessible(true);
        form.commandAction((javax.microedition.lcdui.Command) confirm.get(form), form);
        assertEquals(-20, BattleUi.getInstance().mode);
        before = Emulator.server.lastRequest(NetworkSender.TOP_UP);
        Emulator.press(-5);
        DataInputStream in = sent(NetworkSender.TOP_UP, before);
        assertEquals(1, in.readByte());
        in.readUTF();
        in.readUTF();
        assertEquals(10000, in.readInt());
        in.readInt();
        assertEquals("123456", in.readUTF());
        assertEquals("654321", in.readUTF());
        // The stand-in takes no payment: the refusal is shown and no coins come.
        assertTrue(Emulator.waitFor(new Emulator.Condition() {
            public boolean holds() {
                return GameScreen2.getInstance().tipLayer != null && TradeScreen.getInstance().eventCode == 102;
            }
        }, 5000));
        assertEquals(coins, GameConfig.pageIndex);
    }

    @Test
    public void topUpForAnotherRoleTakesItsNameThenTheCardTypes() throws Exception {
        byte[] before = Emulator.server.lastRequest(NetworkSender.TOP_UP_LOGIN);
        // "Nap xu", then "Nap tien cho nguoi khac": the name form (-23), the billing login bringing the tables.
        openShopRow(1);
        Emulator.press(-2);
        Emulator.press(-5);
        Emulator.nextRequest(NetworkSender.TOP_UP_LOGIN, before);
        ChatMessageForm form = ChatMessageForm.getInstance();
        ((javax.microedition.lcdui.TextField) form.get(0)).setString("Lanxin");
        java.lang.reflect.Field confirm = ChatMessageForm.class.getDeclaredField("confirmCommand");
        confirm.setAccessible(true);
        form.commandAction((javax.microedition.lcdui.Command) confirm.get(form), form);
        // The confirmation names the role (-24); the newer version the stand-in offers (755) is declined.
        assertEquals(-24, BattleUi.getInstance().mode);
        assertEquals("Lanxin", GameState.getInstance().inputText);
        assertTrue(Emulator.waitFor(new Emulator.Condition() {
            public boolean holds() {
                return GameScreen2.getInstance().tipLayer != null;
            }
        }, 5000));
        Emulator.press(GameScreen2.getInstance().keySoftRight);
        // Fire lists the card types of the stand-in's tables for that role (-19).
        Emulator.press(-5);
        assertEquals(-19, ActionPanel.getInstance().sessionId);
        assertEquals(((String[]) GameState.getInstance().sourceList.elementAt(0))[3], readItems()[0]);
    }

    private static String[] readItems() throws Exception {
        java.lang.reflect.Field items = ActionPanel.class.getDeclaredField("items");
        items.setAccessible(true);
        return (String[]) items.get(ActionPanel.getInstance());
    }

    @Test
    public void catalogueIsReadBackFromTheStoreWhenTheStandInHasNoUpdate() throws Exception {
        Hashtable kept = GameState.getInstance().flagTable;
        GameState.getInstance().flagTable = null;
        // Asked again (0x7003), the stand-in answers "no update": the shops come from their stores.
        NetworkSender.getInstance().sendClientInfo((byte) 0);
        try {
            assertTrue(Emulator.waitFor(new Emulator.Condition() {
                public boolean holds() {
                    return GameState.getInstance().flagTable != null;
                }
            }, 5000));
            assertEquals("StandInMall", GameState.tokens[0]);
            assertEquals(3, ((Hashtable) GameState.getInstance().flagTable.get(new Integer(0))).size());
        } finally {
            // The shops as they came with the catalogue (read back, their items may be keyed in another order).
            GameState.getInstance().flagTable = kept;
        }
    }

    @Test
    public void bagExpansionSendsTheRowAndItsConfirmation() throws Exception {
        // "Khac", then its first row: the bag expansion screen on the mall's bag row (its tabs).
        openShopRow(2);
        Emulator.press(-5);
        assertEquals(-15, BattleUi.getInstance().mode);
        int coins = GameConfig.pageIndex;
        byte[] before = Emulator.server.lastRequest(NetworkSender.BUY_RECIPE);
        Emulator.press(-5);
        DataInputStream in = sent(NetworkSender.BUY_RECIPE, before);
        assertEquals(0, in.readByte());
        assertEquals(3, in.readByte());
        // The stand-in's price (7476, result 1) asks to confirm (dialog 112); fire sends it.
        assertTrue(Emulator.waitFor(new Emulator.Condition() {
            public boolean holds() {
                return GameScreen2.getInstance().tipLayer != null && TradeScreen.getInstance().eventCode == 112;
            }
        }, 5000));
        before = Emulator.server.lastRequest(NetworkSender.PAIR);
        Emulator.press(-5);
        in = sent(NetworkSender.PAIR, before);
        assertEquals(1, in.readByte());
        assertEquals(3, in.readByte());
        balanceBecomes(coins - 10);
    }

    @Test
    public void aNoticeOffersTheMallOnItsFirstItem() throws Exception {
        // Notice 23809 kind 2, sub-code 0 (dialog 102): OK opens the mall with a pending action.
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        out.writeShort(23809);
        out.writeByte(2);
        out.writeUTF("Buy a revive stone?");
        out.writeByte(0);
        out.writeByte(0);
        new PacketHandler().handlePacket(bytes.toByteArray());
        try {
            Emulator.press(-5);
            assertEquals(-11, BattleUi.getInstance().mode);
            String first = ((Item2) ((Hashtable) GameState.getInstance().flagTable.get(new Integer(0))).get(new Integer(0))).title;
            assertEquals(first, BattleUi.getInstance().leftText);
            assertEquals(first, BattleUi.getInstance().cachedLines[0]);
            assertTrue(BattleScreen.pendingAction);
        } finally {
            BattleScreen.pendingAction = false;
            BattleScreen.pendingData = null;
        }
    }
}
