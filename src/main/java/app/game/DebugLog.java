/*
 * Holds one lazily created debug log whose settings, font metrics, button rectangles and last
 * error text live in static fields. The static initializer registers the class and then fills
 * those fields through cinitclone. clears nulls or zeroes every one of them, including instance,
 * so the next getInstance call builds a fresh log.
 */
package app.game;

import javax.microedition.lcdui.Font;

public class DebugLog {

	private static DebugLog instance = null;
	public static boolean enabled;
	private static boolean autoScroll;
	private static boolean visible;
	private static boolean dirty;
	private static short originX;
	private static short originY;
	private static short scrollOffset;
	/**
	 * Room for 500 entries, allocated with each new instance.
	 */
	private LogEntry[] slots = new LogEntry[500];

	private static short lineIndex;
	private static short lineOffset;

	private static boolean paused;
	private static int counter;

	public static Font font;
	public static byte fontHeight;
	public static byte charWidth;
	public static String lastMessage;
	public static int[][] buttonRects;
	public static String lastError;

	private DebugLog() {
		lineIndex = 0;
		lineOffset = 0;
		originX = GameConfig.mpBonus;
		originY = GameConfig.hpBonus;
		scrollOffset = 0;
		this.log("******Debug Log Start*****");
	}

	/**
	 * Synchronized so that two threads cannot both see null and build two logs.
	 */
	public static synchronized DebugLog getInstance() {
		if (instance == null) {
			instance = new DebugLog();
		}
		return instance;
	}

	public void log(String message) {
		// Plain messages use 0xFFFFFF, which is white.
		this.logColored(message, 16777215);
	}

	public void logError(String message) {
		// The text is kept in lastError before it is logged in 0xFF0000, which is red.
		lastError = message;
		this.logColored(message, 16711680);
	}

	public void logColored(String message, int color) {
	}

	public static void cinitclone() {
		instance = null;
		enabled = false;
		// autoScroll and visible start true here, while clears sets them false.
		autoScroll = true;
		visible = true;
		dirty = false;
		lineIndex = 0;
		paused = false;
		counter = 0;
		// Face 0, style 0 and size 8 are the MIDP system face, plain style and small size. The
		// height and the width of one glyph are both cast to byte.
		font = Font.getFont(0, 0, 8);
		fontHeight = (byte) font.getHeight();
		charWidth = (byte) font.stringWidth("\u804a");
		lastMessage = "";
		// Three four-int rectangles: the second starts at GameConfig.hpBonus minus 80, and the
		// third starts halfway to it.
		buttonRects = new int[][] { { 0, 0, 80, 80 },
				{ GameConfig.hpBonus - 80, 0, 80, 80 }, { (GameConfig.hpBonus - 80) / 2, 0, 80, 80 } };
		lastError = "";
	}

	public static void clears() {
		instance = null;
		enabled = false;
		autoScroll = false;
		visible = false;
		dirty = false;
		originX = 0;
		originY = 0;
		scrollOffset = 0;
		lineIndex = 0;
		lineOffset = 0;
		paused = false;
		counter = 0;
		font = null;
		fontHeight = 0;
		charWidth = 0;
		lastMessage = null;
		buttonRects = null;
		lastError = null;
	}

	static {
		Static.regClass(33);
		// Registration runs before the fields are filled.
		cinitclone();
	}
}
