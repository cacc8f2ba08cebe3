/*
 * Drives the brightness form in the running emulator: one test moves each gauge by hand and checks
 * the other gauge and the backlight level, the other opens the form with the light key and leaves
 * it by its first command. The gauges stay in step at ten fine steps per coarse step.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Method;
import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Gauge;

import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;

import com.nokia.mid.ui.DeviceControl;

import ixtatec.microedition.lcdui.Form;
import ixtatec.microedition.lcdui.Kalvaz;

/** The brightness form keeps its fine and coarse gauges together and sends the level to the backlight. */
public class BrightnessFormTest {
    /**
     * Emulator.start returns at once after its first call, so this class shares the game already
     * started by any earlier test class.
     */
    @BeforeClass
    public static void startGame() throws Exception {
        Emulator.start();
    }

    @Test
    public void eachGaugeMovesTheOtherAndTheLight() {
        Form form = new Form("light");
        Gauge fine = (Gauge) form.get(0);
        Gauge coarse = (Gauge) form.get(1);
        fine.setValue(57);
        // Setting a value in code does not notify the form, so the change is handed to
        // itemStateChanged by hand; fine 57 gives coarse 57 / 10 = 5.
        form.itemStateChanged(fine);
        assertEquals(5, coarse.getValue());
        assertEquals(57, DeviceControl.lightLevel);
        // Coarse 3 sets fine to 3 × 10 = 30, and the light follows the fine value.
        coarse.setValue(3);
        form.itemStateChanged(coarse);
        assertEquals(30, fine.getValue());
        assertEquals(30, DeviceControl.lightLevel);
        Form.cinitclone();
    }

    @Test
    public void theLightKeyOpensTheFormOverTheGameAndBackReturns() throws Exception {
        final DisplayAccess display = MIDletBridge.getMIDletAccess().getDisplayAccess();
        display.keyPressed(Kalvaz.LIGHT_KEY);
        assertTrue(Emulator.waitFor(new Emulator.Condition() {
            public boolean holds() {
                return display.getCurrent() instanceof Form;
            }
        }, 5000));
        Displayable form = display.getCurrent();
        // getCommands is not public, so it is reached by reflection; command 0 is taken as the way
        // back to the game.
        Method commands = Displayable.class.getDeclaredMethod("getCommands");
        commands.setAccessible(true);
        display.commandAction((Command) ((Vector) commands.invoke(form)).elementAt(0), form);
        assertTrue(Emulator.waitFor(new Emulator.Condition() {
            public boolean holds() {
                return display.getCurrent() == GameScreen2.getInstance();
            }
        }, 5000));
        Form.cinitclone();
    }
}
