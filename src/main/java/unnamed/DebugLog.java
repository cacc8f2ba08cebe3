/*
 * Keeps one lazily created debug logger plus static settings shared by every caller. The static
 * initializer registers the class with Static.regClass(33) and then runs cinitclone to set the
 * defaults, while clears zeroes or nulls every static field again. log and logError both pass the
 * message to logLine with a color: white (0xFFFFFF) for normal messages and red (0xFF0000) for
 * errors. logError also keeps the message in lastLog.
 */
package unnamed;

import javax.microedition.lcdui.Font;

public class DebugLog {
    private static DebugLog instance;
    public static boolean enabled;
    private static boolean logToScreen;
    private static boolean logToFile;
    private static boolean paused;
    private static short maxWidth;
    private static short maxHeight;
    private static short scrollOffset;
    private Slot[] slots = new Slot[500];
    private static short lineIndex;
    private static short cursor;
    private static boolean dirty;
    private static int logCount;
    public static Font font;
    public static byte fontHeight;
    public static byte charWidth;
    public static String lastMessage;
    public static int[][] buttonRects;
    public static String lastLog;

    private DebugLog() {
        lineIndex = 0;
        cursor = 0;
        maxWidth = GameConfig.screenHeight;
        maxHeight = GameConfig.screenWidth;
        scrollOffset = 0;
        this.log("******Debug Log Start*****");
    }

    /**
     * Synchronized so that two threads calling this at once cannot each build an instance; the
     * constructor also logs a start banner.
     */
    public static synchronized DebugLog getInstance() {
        if (instance == null) {
            instance = new DebugLog();
        }

        return instance;
    }

    public void log(String message) {
        this.logLine(message, 16777215);
    }

    public void logError(String message) {
        lastLog = message;
        this.logLine(message, 16711680);
    }

    public void logLine(String message, int color) {
    }

    /**
     * Restores the start-up defaults. font must be assigned before fontHeight and charWidth,
     * because both are measured from it. Both are cast to byte, so a size above 127 pixels would
     * wrap.
     */
    public static void cinitclone() {
        instance = null;
        enabled = false;
        logToScreen = true;
        logToFile = true;
        paused = false;
        lineIndex = 0;
        dirty = false;
        logCount = 0;
        // Uses the MIDP Font constants for system face, plain style and small size.
        font = Font.getFont(0, 0, 8);
        fontHeight = (byte)font.getHeight();
        charWidth = (byte)font.stringWidth("\u804a");
        lastMessage = "";
        // Three 80 by 80 squares along the top: one at the left corner, one at
        // GameConfig.screenWidth - 80, and one centered between them.
        buttonRects = new int[][]{{0, 0, 80, 80}, {GameConfig.screenWidth - 80, 0, 80, 80}, {(GameConfig.screenWidth - 80) / 2, 0, 80, 80}};
        lastLog = "";
    }

    /**
     * Leaves font null, so cinitclone has to run again before anything reads font, fontHeight or
     * charWidth.
     */
    public static void clears() {
        instance = null;
        enabled = false;
        logToScreen = false;
        logToFile = false;
        paused = false;
        maxWidth = 0;
        maxHeight = 0;
        scrollOffset = 0;
        lineIndex = 0;
        cursor = 0;
        dirty = false;
        logCount = 0;
        font = null;
        fontHeight = 0;
        charWidth = 0;
        lastMessage = null;
        buttonRects = null;
        lastLog = null;
    }

    static {
        Static.regClass(33);
        cinitclone();
    }
}
