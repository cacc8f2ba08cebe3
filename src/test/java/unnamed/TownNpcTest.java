package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Canvas;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * NPC services on the map: talking to an NPC, its function list (screen 1), a quest dialog
 * (screen -127) and the number pad over its storage (-43). The server's replies are fed the way
 * the link thread hands them over.
 */
public class TownNpcTest {
    @BeforeClass
    public static void startGame() throws Exception {
        Emulator.start();
    }

    /** A dialog record frame in ObjectReader.readDialog's layout; rows without children. */
    private static byte[] dialog(int kind, int state, String[] names, int[] ids) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        out.writeShort(ObjectReader.DIALOG);
        out.writeByte(kind);
        out.writeByte(0);
        out.writeByte(state);
        out.writeInt(0);
        out.writeUTF("Trưởng làng");
        out.writeUTF("Xin chào");
        out.writeByte(names.length);
        for (int i = 0; i < names.length; i++) {
            out.writeUTF("");
            out.writeUTF(names[i]);
            out.writeInt(ids[i]);
            out.writeShort(0);
            out.writeByte(0);
        }
        return bytes.toByteArray();
    }

    private static byte[] request(short cmd, int a, int b, int c) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        out.writeShort(cmd);
        out.writeShort(a);
        out.writeShort(b);
        out.writeInt(c);
        return bytes.toByteArray();
    }

    private static void waitForRequest(final short cmd, final byte[] body) throws Exception {
        assertTrue(Emulator.waitFor(new Emulator.Condition() {
            public boolean holds() {
                return java.util.Arrays.equals(body, Emulator.server.lastRequest(cmd));
            }
        }, 5000));
    }

    /**
     * Chooses an NPC beside the player (a name and the flag of one that talks) and presses fire:
     * the talk layer opens and the server is asked for the NPC's dialog.
     */
    private static void talk() throws Exception {
        Npc npc = new Npc();
        npc.init(9001, BattleUnit.instance.tileX, (byte) (BattleUnit.instance.tileY + 1));
        npc.label = "Trưởng làng";
        npc.isElite = true;
        BattleUnit.instance.selectNpc(npc);
        Emulator.press(GameScreen2.getInstance().keyFire);
        ByteArrayOutputStream talk = new ByteArrayOutputStream();
        new DataOutputStream(talk).writeShort(NetworkSender.NPC_DIALOG);
        new DataOutputStream(talk).writeInt(9001);
        waitForRequest(NetworkSender.NPC_DIALOG, talk.toByteArray());
    }

    /** Closes the talk layer and drops what the dialogs left, as leaving them does. */
    private static void closeDialog() {
        SceneManager.getInstance().removeLayer(3);
        GameState.getInstance().rows = null;
        GameState.getInstance().actionQueue = null;
        GameState.getInstance().auxMenu = null;
        BattleUnit.instance.resetTarget();
    }

    @Test
    public void functionListSendsTheRowChosen() throws Exception {
        try {
            talk();
            String[] functions = {"Cửa hàng", "Nhiệm vụ", "Kho"};
            ObjectReader.getInstance().read(dialog(11, 0, functions, new int[] {5, 7, 9}));
            assertEquals(1, BattleUi.getInstance().mode);
            assertArrayEquals(functions, BattleUi.getInstance().optionLabels);
            // Down twice and up once reach the second function; fire sends its row and the
            // scroll offset.
            Emulator.press(GameScreen2.getInstance().keyDownArrow);
            Emulator.press(GameScreen2.getInstance().keyDownArrow);
            Emulator.press(GameScreen2.getInstance().keyUpArrow);
            Emulator.press(GameScreen2.getInstance().keyFire);
            waitForRequest(NetworkSender.SLOT_ACTION, request(NetworkSender.SLOT_ACTION, 1, 0, 0));
        } finally {
            closeDialog();
        }
    }

    @Test
    public void questDialogOpensOnItsTaskAndSendsTheTeleport() throws Exception {
        try {
            talk();
            // The task (3856, detail 1): id 31, one target at point 440 not yet reached.
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bytes);
            out.writeShort(3856);
            out.writeByte(1);
            out.writeInt(31);
            out.writeUTF("Diệt sói");
            out.writeInt(0);
            out.writeInt(0);
            out.writeByte(1);
            out.writeInt(440);
            out.writeByte(0);
            out.writeUTF("Sói xám 0/5");
            out.writeByte(0);
            ObjectReader.getInstance().read(bytes.toByteArray());
            ObjectReader.getInstance().read(dialog(15, 0, new String[0], new int[0]));
            assertEquals(-127, BattleUi.getInstance().mode);
            assertEquals("Sói xám 0/5", ((ItemInfo3) GameState.getInstance().done.elementAt(0)).name);
            // An unreached target offers the teleport to it: fire sends the task and the point.
            Emulator.press(GameScreen2.getInstance().keyFire);
            ByteArrayOutputStream teleport = new ByteArrayOutputStream();
            new DataOutputStream(teleport).writeShort(NetworkSender.TELEPORT_POINT);
            new DataOutputStream(teleport).writeInt(31);
            new DataOutputStream(teleport).writeInt(440);
            waitForRequest(NetworkSender.TELEPORT_POINT, teleport.toByteArray());
        } finally {
            closeDialog();
        }
    }

    @Test
    public void numberPadClampsToItsLimitAndSendsTheCount() throws Exception {
        try {
            talk();
            // A service record of state 10 opens the NPC's storage (-43).
            ObjectReader.getInstance().read(dialog(13, 10, new String[0], new int[0]));
            assertEquals(-43, BattleUi.getInstance().mode);
            // What "Đưa ra" does for a stack of 12: the number pad, limited to the stack.
            BattleUi.getInstance().showSized("Số lượng đầu vào", 12, 0, (byte) 0);
            // 3, 5 (35 is cut to 12), left erases a digit (1), 0: 10 goes out on fire.
            Emulator.press(Canvas.KEY_NUM3);
            Emulator.press(Canvas.KEY_NUM5);
            Emulator.press(GameScreen2.getInstance().keyLeftArrow);
            Emulator.press(Canvas.KEY_NUM0);
            Emulator.press(GameScreen2.getInstance().keyFire);
            waitForRequest(NetworkSender.NPC_DIALOG, request(NetworkSender.NPC_DIALOG, 0, 0, 10));
        } finally {
            closeDialog();
        }
    }
}
