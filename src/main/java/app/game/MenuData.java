/*
 * Carries menu display data in public fields: text strings, an item vector, an enabled flag and
 * three colours with preset defaults.
 */
package app.game;

import java.util.Vector;

public class MenuData {

	public String title;
	public String caption;
	public String summary;
	public String note;
	public String label;
	public Vector items;
	public boolean enabled;
	public int primaryColor = 0xB36E02;
	public int secondaryColor = 0x5CAF03;
	public int accentColor = 0xEC8903;
	
}
