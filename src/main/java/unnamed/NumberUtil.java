package unnamed;

import java.util.Random;

public class NumberUtil {

    private static final Random RANDOM = new Random();

    private NumberUtil() {

    }

    /**
     * Read a int from the byte array
     * 
     * @param b -
     *            byte array
     * @param offset -
     *            start position
     * @return the int result of the read
     */
    public static int readInt(byte[] b, int offset) {

        // Big-endian, so b[offset] is the most significant byte, and four bytes are needed from
        // offset. Masking with 0xff stops sign extension, and addition works like OR here since
        // the bytes never overlap.
        return ((b[offset++] & 0xff) << 24) + // 24-31
                ((b[offset++] & 0xff) << 16) + // 16-23
                ((b[offset++] & 0xff) << 8) + // 8-15
                (b[offset++] & 0xff); // 0-7
    }

    /**
     * Convert a int value to byte array of four bytes
     * 
     * @param i -
     *            the int value
     * @return the byte array of four bytes
     */
    public static byte[] toBytes(int i) {
        // Big-endian, the inverse of readInt.
        byte[] intBuf = new byte[4];
        intBuf[0] = (byte) ((i >> 24) & 0xFF);
        intBuf[1] = (byte) ((i >> 16) & 0xFF);
        intBuf[2] = (byte) ((i >> 8) & 0xFF);
        intBuf[3] = (byte) ((i << 0) & 0xFF);
        return intBuf;
    }

    /**
     * Power the value
     * 
     * @param value
     * @param power
     * @return the result of the power
     */
    public static long power(int value, int power) {
        // A power of 0 or less returns 1. Results past the long range wrap silently.
        long result = 1;
        for (int i = 0; i < power; i++) {
            result *= value;
        }

        return result;
    }

	/**
	 * 取随机数,在两值之间
	 * 
	 * @param min
	 * @param max
	 * @return
	 */
	public static int randomInRange(int min, int max) {
		// A single generator is shared by all calls. The result lies in [min, max - 1], and max must
		// exceed min, otherwise the remainder divides by zero.
        //随机取一个整型数值，取正数，转换为模数 
		int delta = Math.abs(RANDOM.nextInt() % (max - min));
		return min + delta;
	}

    /**
     * 取一个数组中的最大值
     * 
     * @param arrays
     *            int 数组
     * @return int 返回最大值
     * */
    public static int maxOf(int[] arrays) {
        // -1 is returned both for null or empty input and when -1 is the real maximum.
        if (arrays == null || arrays.length ==0) {
            DebugLog.getInstance().log("Error! 取大数组错误！");
            return -1;
        }
        int maxNum = arrays[0];

        for (int i = 0; i < arrays.length; i++) {
            maxNum = Math.max(arrays[i], maxNum);
        }

        return maxNum;
    }

	/**
	 * Hit Test 碰撞
	 * 
	 * @param x
	 * @param y
	 * @param boxW
	 * @param boxH
	 * @return
	 */
	public static boolean hitTest(int x, int y, int boxW, int boxH) {
		int[] box = new int[4];
		box[0] = GameState.getInstance().screenX;
		box[1] = GameState.getInstance().screenY;
		box[2] = GameState.getInstance().viewWidth;
		box[3] = GameState.getInstance().viewHeight;

		return hitTestBox(box, x, y, boxW, boxH, 0);
	}

	/**
	 * 碰撞检测算法
	 * 
	 * @param bb
	 *            box数组，分别表示包围盒的坐标、宽和高
	 * @param x
	 *            点的横坐标
	 * @param y
	 *            点的纵坐标
	 * @param w
	 *            点的控制纵向宽度
	 * @param h
	 *            点的控制横向高度
	 * @param inf
	 *            包围盒和点之间的空隙大小
	 * @return 是否碰撞的布尔值
	 */
	public static boolean hitTestBox(int[] bb, int x, int y, int w, int h,
			int inf) {
		int bbx = bb[0];
		int bby = bb[1];
		int bbw = bb[2];
		int bbh = bb[3];
		// The box is widened on each side by half of w or h plus inf, and its edges count as hits.
		// Example: bbx 10, bbw 20, w 6, inf 0 accept x from 7 to 33.
		if (x < bbx - w / 2 - inf || x > bbx + bbw + w / 2 + inf
				|| y < bby - h / 2 - inf || y > bby + bbh + h / 2 + inf) {
			return false;
		}
		return true;
	}

    /**
     * 前面补零
     * 
     * @param num
     * @param strLength
     * @return
     */
    public static String padNumber(int num, int strLength) {
        String str = String.valueOf(num);
        // Numbers already at least strLength long are returned unchanged. 7 with length 3 gives
        // "007".
        while (str.length() < strLength) {
            str = "0" + str;
        }
        return str;
    }

    /**
     * 判断密码中是否存在特殊字符
     * 
     * @param str
     * @return 存在返回true
     */
    public static boolean hasNonAlphanumeric(String str) {
        if (str != null) {
            char[] c = str.toCharArray();
            for (int k = 0; k < c.length; k++) {
                // Anything outside ASCII 0-9, A-Z and a-z counts, including spaces and non-ASCII
                // letters. Null gives false.
                if (c[k] < '0' || (c[k] > '9' && c[k] < 'A')
                        || (c[k] > 'Z' && c[k] < 'a')
                        || c[k] > 'z')
                    return true;
            }
        }
        return false;
    }

}
