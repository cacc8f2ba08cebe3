package unnamed;

import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.Gauge;

import org.junit.BeforeClass;
import org.junit.Test;

import com.nokia.mid.ui.DeviceControl;

import ixtatec.microedition.lcdui.Form;

/** The brightness form keeps its fine and coarse gauges together and sends the level to the backlight. */
public class BrightnessFormTest {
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
        form.itemStateChanged(fine);
        assertEquals(5, coarse.getValue());
        assertEquals(57, DeviceControl.lightLevel);
        coarse.setValue(3);
        form.itemStateChanged(coarse);
        assertEquals(30, fine.getValue());
        assertEquals(30, DeviceControl.lightLevel);
        Form.cinitclone();
    }
}
