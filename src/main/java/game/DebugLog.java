/*
 * Keeps one lazily created logger instance plus a block of static settings for an on-screen debug
 * log: a 500-slot entry array, counters, a small system font and three tap rectangles. The static
 * initializer registers the class and runs cinitclone to set defaults, while clears nulls or
 * zeroes every static. getInstance builds the instance, and its constructor logs a start banner.
 * log and logError both route through logColored with a fixed color.
 */
package game;

import javax.microedition.lcdui.Font;

public class DebugLog
{
    /**
     * Fixed capacity of 500 entries, allocated with each instance.
     */
    private LogEntry[] logEntries = new LogEntry[500];
    private static DebugLog instance;
    public static boolean debugEnabled = false;
    private static boolean printEnabled = true;
    private static boolean showTime = true;
    private static boolean paused = false;
    private static short logX;
    private static short logY;
    private static short logIndex;
    private static short logCount = 0;
    private static short logHead = 0;
    private static boolean scrolling = false;
    private static int scrollOffset = 0;
    public static Font font;
    public static byte fontHeight;
    public static byte charWidth;
    public static String lastMessage = "";
    public static int[][] buttonRects;
    public static String lastLine = "";

    private DebugLog()
    {
        logCount = 0;
        logHead = 0;
        // The origin copies GameConfig.weaponMax and armorMax at construction, so later changes to
        // them are not picked up.
        logX = GameConfig.weaponMax;
        logY = GameConfig.armorMax;
        logIndex = 0;
        this.log("******Debug Log Start*****");
    }

    /**
     * Synchronized so that concurrent first calls build a single instance. clears and cinitclone
     * set instance back to null, so the next call builds a fresh one and logs the banner again.
     */
    public static synchronized DebugLog getInstance()
    {
        if (instance == null)
        {
            instance = new DebugLog();
        }

        return instance;
    }

    public void log(String msg)
    {
        this.logColored(msg, 16777215);
    }

    public void logError(String msg)
    {
        // lastLine keeps only the most recent error message.
        lastLine = msg;
        this.logColored(msg, 16711680);
    }

    public void logColored(String msg, int color) {}

    public static void cinitclone()
    {
        instance = null;
        debugEnabled = false;
        printEnabled = true;
        showTime = true;
        paused = false;
        logCount = 0;
        scrolling = false;
        scrollOffset = 0;
        // Font.getFont(0, 0, 8) is the system face, plain style, small size; fontHeight and
        // charWidth are cached from it as bytes.
        font = Font.getFont(0, 0, 8);
        fontHeight = (byte)font.getHeight();
        charWidth = (byte)font.stringWidth("聊");
        lastMessage = "";
        // Three 80 by 80 boxes along the top edge, placed left, right-aligned and centred, with
        // armorMax used as the width. With armorMax 240 the x origins are 0, 160 and 80.
        buttonRects = new int[][] {{0, 0, 80, 80}, {GameConfig.armorMax - 80, 0, 80, 80}, {(GameConfig.armorMax - 80) / 2, 0, 80, 80}};
        lastLine = "";
    }

    public static void clears()
    {
        instance = null;
        debugEnabled = false;
        printEnabled = false;
        showTime = false;
        paused = false;
        logX = 0;
        logY = 0;
        logIndex = 0;
        logCount = 0;
        logHead = 0;
        scrolling = false;
        scrollOffset = 0;
        font = null;
        fontHeight = 0;
        charWidth = 0;
        lastMessage = null;
        buttonRects = null;
        lastLine = null;
    }

    static
    {
        Static.regClass(33);
        cinitclone();
    }
}
