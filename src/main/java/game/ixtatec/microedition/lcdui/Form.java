/*
 * Shows two linked brightness gauges, a fine 0–100 one and a coarse 0–10 one, and keeps them in
 * step by listening to itself. Each change saves the level in static iLight and sends it to the
 * device lights.
 */
package game.ixtatec.microedition.lcdui;

import game.Static;

import com.nokia.mid.ui.DeviceControl;

import javax.microedition.lcdui.Gauge;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.ItemStateListener;

// form chinh do sang, hai gauge dong bo voi nhau
public class Form extends javax.microedition.lcdui.Form implements ItemStateListener {
	public static int iLight;
	
	public Form(String s){
		super(s);
		Gauge g1 = new Gauge("Chi\u0309nh \u0110\u00f4\u0323 Sa\u0301ng", true, 100, iLight);
		g1.setLayout(Item.LAYOUT_CENTER);
		this.append(g1);
		// Coarse gauge starts at a tenth of the level, e.g. 55 becomes 5.
		Gauge g2 = new Gauge("Chi\u0309nh \u0110\u00f4\u0323 Sa\u0301ng", true, 10, iLight/10);
		g2.setLayout(Item.LAYOUT_CENTER);
		this.append(g2);
		this.setItemStateListener(this);
	}
	public void itemStateChanged(Item i){
		try {
			Gauge g = (Gauge)i;
			// Only the fine gauge has a max above 10, which tells which one moved.
			if (g.getMaxValue()>10) {
				iLight = g.getValue();
				Gauge g0 = (Gauge) this.get(1);
				g0.setValue(iLight/10);
			}
			else{
				// Coarse step 7 maps to level 70.
				iLight = g.getValue()*10;
				Gauge g0 = (Gauge) this.get(0);
				g0.setValue(iLight);				
			}
			DeviceControl.setLights(0, iLight);
		}
		catch(Exception e) {
		}
	}
	public static void cinitclone(){
		iLight = 50;
	}
	static{Static.regClass(48);};
	static{cinitclone();};
	/**
	 * Resets the shared level to 0.
	 */
	public static void clears(){
		iLight = 0;
	}
}
