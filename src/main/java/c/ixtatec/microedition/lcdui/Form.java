/*
 * Builds a form with a fine 0..100 and a coarse 0..10 brightness gauge, both seeded from the
 * shared static iLight. Moving either gauge updates iLight, mirrors it onto the other gauge and
 * applies it through DeviceControl.setLights.
 */
package c.ixtatec.microedition.lcdui;

import app.game.Static;

import com.nokia.mid.ui.DeviceControl;

import javax.microedition.lcdui.Gauge;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.ItemStateListener;

public class Form extends javax.microedition.lcdui.Form  implements ItemStateListener {
	public static int iLight;

	static {
		Static.regClass(48);
		cinitclone();
	}

	// Resets the static state to its initial brightness level
	public static void cinitclone() {
		iLight = 50;
	}

	public Form(String title) {
		super(title);
		Gauge g = new Gauge("Chi\u0309nh \u0110\u00f4\u0323 Sa\u0301ng", true, 100, iLight);
		g.setLayout(Item.LAYOUT_CENTER);
		this.append(g);			
		// Integer division drops the remainder, so 57 shows as 5.
		g = new Gauge("Chi\u0309nh \u0110\u00f4\u0323 Sa\u0301ng", true, 10, iLight/10);
		g.setLayout(Item.LAYOUT_CENTER);
		this.append(g);			
		this.setItemStateListener(this);
	}
	public void itemStateChanged (Item item) {
		// Any exception, such as a failed Gauge cast, is swallowed silently.
		try {
			javax.microedition.lcdui.Form _form = this;
			Gauge g = (Gauge)item;
			// Keep the fine (0..100) and coarse (0..10) gauges in sync
			if (g.getMaxValue() > 10) {
				iLight = g.getValue();
				((Gauge)_form.get(1)).setValue(iLight / 10);
			} else {
				// Coarse step 7 becomes brightness 70, which the fine gauge then shows.
				iLight  = g.getValue() * 10;
				((Gauge)_form.get(0)).setValue(iLight);
			}
			DeviceControl.setLights(0, iLight);
		} catch (Exception e) {
		}
	}
	public static void clears(){
		// Only the static value changes; existing gauges and the device light keep their state.
		iLight = 0;
	}
	
}
