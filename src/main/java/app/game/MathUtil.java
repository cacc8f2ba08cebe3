/*
 * Static helpers for big-endian int packing, integer powers, bounded random numbers, a max search,
 * rectangle hit tests and string checks. The class cannot be instantiated, and every method is
 * stateless except randomInt.
 */
package app.game;

import java.util.Random;

public class MathUtil {
    private static final Random RANDOM = new Random();

    private MathUtil() {
    }
    /**
     * Reads four bytes at offset as a big-endian int, the inverse of toBytes; offset + 3 must lie
     * inside the array.
     */
    public static int readInt(final byte[] bytes, int offset) {
        return ((bytes[offset++] & 0xFF) << 24) + ((bytes[offset++] & 0xFF) << 16)
                + ((bytes[offset++] & 0xFF) << 8) + (bytes[offset++] & 0xFF);
    }
    public static byte[] toBytes(final int n) {
        final byte[] bytes = new byte[4];
        bytes[0] = (byte)(n >> 24 & 0xFF);
        bytes[1] = (byte)(n >> 16 & 0xFF);
        bytes[2] = (byte)(n >> 8 & 0xFF);
        bytes[3] = (byte)(n >> 0 & 0xFF);

        return bytes;
    }
    /**
     * Repeated multiplication: b <= 0 returns 1, and large results wrap around the long range.
     */
    public static long power(int a, int b) {
        long result = 1;
        for (int i = 0; i < b; i++) {
            result *= a;
        }
        return result;
    }
    /**
     * Result lies in min..max-1, and max == min throws ArithmeticException. One generator is
     * shared by all calls.
     */
    public static int randomInt(int min, int max) {
        return Math.abs(RANDOM.nextInt() % (max - min)) + min;
    }
    /**
     * A null or empty array is logged and returns -1.
     */
    public static int maxOf(int[] obj) {
        if (obj == null || obj.length == 0) {
            DebugLog.getInstance().log("Error! 取大数组错误！");
            return -1;
        }
        int max = obj[0];
        for (int i = 0; i < obj.length; i++) {
            max = Math.max(obj[i], max);
        }
        return max;
    }
    /**
     * Builds the rectangle from GameState's mapWidth, mapHeight, tileWidth and tileHeight, taken
     * as x, y, width and height, with zero extra margin.
     */
    public static boolean isTouchInside(int x, int y, int w, int h) {
        int[] rect = new int[4];
        rect[0] = GameState.getInstance().mapWidth;
        rect[1] = GameState.getInstance().mapHeight;
        rect[2] = GameState.getInstance().tileWidth;
        rect[3] = GameState.getInstance().tileHeight;
        return isPointInRect(rect, x, y, w, h, 0);
    }
    /**
     * The rectangle is widened by half of w and h plus offset on each side, with inclusive edges.
     * Example: rect (10, 10, 20, 20), w 4, offset 0 accepts x from 8 to 32.
     */
    public static boolean isPointInRect(int[] rect, int x, int y, int w, int h,
            int offset) {
        int xx = rect[0];
        int yy = rect[1];
        int ww = rect[2];
        int hh = rect[3];
        if (x >= xx - w / 2 - offset && x <= xx + ww + w / 2 + offset && y >= yy - h / 2 - offset
                && y <= yy + hh + h / 2 + offset) {
            return true;
        }
        return false;
    }
    /**
     * Prepends '0' until the length is reached; longer strings are returned unchanged.
     */
    public static String zeroPad(final int obj, int length) {
        final String raw = String.valueOf(obj);
        String padded = raw;
        while (padded.length() < length) {
            padded = "0" + padded;
        }
        return padded;
    }
    /**
     * A null or empty string returns false; any character outside ASCII 0-9, A-Z, a-z returns
     * true.
     */
    public static boolean containsNonAlphanumeric(String obj) {
        if (obj != null) {
            char[] array = obj.toCharArray();
            for (int i = 0; i < array.length; i++) {
                char c = array[i];
                if (!(c >= '0' && c <= '9' || c >= 'A' && c <= 'Z' || c >= 'a' && c <= 'z')) {
                    return true;
                }
            }
        }
        return false;
    }
}
