/*
 * Shared layout numbers, packed int values and Vietnamese label arrays for drawing the UI, exposed
 * as interface constants that any class can read by name or by implementing the interface. Most
 * positions are derived from GameConfig.hpBonus, GameConfig.mpBonus and GameConfig.fontHeight,
 * plus the font from Draw.getFont(). All of them are computed once, when the interface is first
 * initialized, so those values must already be set by then, and later changes to them are not seen
 * here.
 */
package app.game;

public interface Drawable {
    /**
     * Adds 2 to the font height returned at initialization; if the font changes afterwards, this
     * value is stale.
     */
    int lineHeight = Draw.getFont().getHeight() + 2;
    int[] tabColors = new int[]{6494722, 16777215, 16763066, 16753705};
    int bottomY = GameConfig.hpBonus - 8;
    int panelHeight = GameConfig.hpBonus - 24;
    /**
     * Centers a panel whose size is panelHeight: with hpBonus 240, panelHeight is 216 and the
     * result is 120 - 108 = 12.
     */
    int centerX = (GameConfig.hpBonus >> 1) - (panelHeight >> 1);
    int[] tabBorderColors = new int[]{16314576, 16753705, 16762219};
    int[] tabFillColors = new int[]{6494722, 16753705, 16753705};
    int halfWidth = GameConfig.hpBonus >> 1;
    int halfHeight = GameConfig.mpBonus >> 1;
    int midX = GameConfig.hpBonus >> 1;
    /**
     * Subtraction binds tighter than the shift, so this is (mpBonus - 25) / 2 rounded down;
     * mpBonus 320 gives 295 >> 1 = 147.
     */
    int midYOffset = GameConfig.mpBonus - 25 >> 1;
    int halfWidthDiv = GameConfig.hpBonus / 2;
    /**
     * Division runs first and truncates: mpBonus 300 gives 37 * 7 = 259, not 262.
     */
    int bottomBarY = GameConfig.mpBonus / 8 * 7;
    int centerX2 = GameConfig.hpBonus >> 1;
    int centerYOffset = GameConfig.mpBonus - 20 >> 1;
    int menuY = centerYOffset - 5;
    short[] iconSizes = new short[]{33, 33, 33};
    int headerY = GameConfig.fontHeight + 20;
    String[] levelLabels = new String[]{"Cấp", "Cấp", "Nhập 5"};
    int[] headerColors = new int[]{9621584, 16760832, 16727100};
    short[] shortSizes1 = new short[]{33, 66};
    short[] shortSizes2 = new short[]{50, 50};
    short[] shortSizes3 = new short[]{25, 25, 25, 25};
    int[] textColors = new int[]{16777215, 13972798, 16739958};
    int[] panelColors = new int[]{16777215, 16762219, 5818877};
    int[] barColors = new int[]{16777215, 15768897, 16314576};
    int footerY = GameConfig.hpBonus - 26;
    String[] mainMenuLabels = new String[]{"Xem", "Nhập", "Tìm NPC", "Bản đò thế giới", "Trở về"};
    /**
     * Each row starts with x, y, width and height of a 50 by 50 box. The boxes sit at the left
     * edge and the right edge at vertical center, then at horizontal center on the top edge and on
     * the bottom edge.
     */
    int[][] menuButtons = new int[][]{
            {0, GameConfig.mpBonus - 50 >> 1, 50, 50, 3, 31},
            {GameConfig.hpBonus - 50, GameConfig.mpBonus - 50 >> 1, 50, 50, 4, 32},
            {GameConfig.hpBonus - 50 >> 1, 0, 50, 50, 1, 29},
            {GameConfig.hpBonus - 50 >> 1, GameConfig.mpBonus - 50, 50, 50, 2, 30}
    };
    String[] singleLabel = new String[]{"Ba lô"};
    String[] statLabels = new String[]{"Biệt danh", "Mức độ sử dụng", "Tốc độ di chuyển"};
    String[] placeholderValues = new String[]{"--", "--", "--"};
    /**
     * Equals mpBonus - 113.
     */
    int listY = GameConfig.mpBonus - 38 - 30 - 32 - 13;
    String[] skillTabLabels = new String[]{"Sơ cấp", "Nâng cao", "Cuốn sách thiên đường"};
    int rightX = GameConfig.hpBonus - 24;
    int[] colors4 = new int[]{6494722, 16777215, 16763066, 16777215};
    /**
     * Multiplies before dividing to keep precision; with rightX 216 this is 648 / 5 = 129, the
     * same value as threeFifths.
     */
    int thirdW = (rightX * 3) / 5;
    int widthMinus19 = rightX - 19;
    /**
     * Computes five sevenths of rightX, for example 1080 / 7 = 154 when rightX is 216.
     */
    int twoSevenths = (rightX * 5) / 7;
    String[] charLabels = new String[]{"Chủ", "Tộc:"};
    int twoFifths = (rightX * 2) / 5;
    int threeFifths = (rightX * 3) / 5;
    int fullWidth = rightX;
    String[] fieldLabels = new String[]{"Tên", "Nhập 4", "Cấp", "Phím"};
    String[] tableHeaders = new String[]{"Tên", "Chất", "Điểm cộng"};
    String[] teamLabels = new String[]{"Đội 1", "Đội 2"};
    String[] relationLabels = new String[]{"Bạn bè", "Tên đen", "Kẻ thù"};
    String[] worldLabels = new String[]{"Tổng", "Thế giới", "Tộc", "Khu", "Bang", "Đội", "Mật", "Hệ"};
    String[] masterLabels = new String[]{"Sư phụ", "Đồ đệ"};
    String[] discipleLabels = new String[]{"Sư phụ", "Cùng một cánh cửa của tôi"};
    String[] loverLabels = new String[]{"Những người yêu thích:", "Cấp", "Phái:", "Tộc:", "Bang:"};
    String[] loveLabels = new String[]{"Giá trị tình yêu:", "Tình yêu như thế:", "Ngày tình yêu:", "Nam tính tình yêu:"};
    String[] rewardLabels = new String[]{"Đã nhận", "Tìm kiếm"};
    String[] infoTabs = new String[]{"Thông tin", "Thông số", "Vinh dự", "Trạng thái"};
    String[] charInfoLabels = new String[]{"Tên NV:", "Phái:", "Cấp", "Giới tính:", "Tộc:"};
    int[] colorPair = new int[]{4642587, 5006916};
    String[] bagTabs = new String[]{"Kỹ năng", "Thuốc", "Chức năng", "Thú cưng", "Kho báu"};
    String[] titleLabels = new String[]{"Tiêu đề", "Ngày"};
    String[] pageButtons = new String[]{"Trang trước", "Trang tiếp theo"};
    int[] colors = new int[]{15768897, 16642234};
    int[] colors2 = new int[]{11301955, 14995858};
    String[] equipTabs = new String[]{"Trang bị", "Thuốc", "Chất liệu"};
    int[] colors3 = new int[]{14995858, 16642234};
    int[] colors4b = new int[]{12026667, 16442771};
    int[] colors5 = new int[]{14995858, 16642234};
    short[] shortValues = new short[]{19, 18, 18, 17, 16, 10};
    byte[][] bytePairs = new byte[][]{
            {1, 1}, {2, 1}, {3, 1}, {4, 1},
            {1, 5}, {2, 5}, {3, 5}, {4, 5},
            {1, 2}, {1, 4}
    };
    int[] colors6 = new int[]{11370322, 6494722, -2911170, 16753705};
    int[] colors7 = new int[]{11370322, 6494722, -2911170};
    int[] colors8 = new int[]{16642234, 14995858};
    /**
     * The casts keep only the low 16 bits, which preserves the exact value only while hpBonus / 2
     * and fontHeight + 5 stay within the short range.
     */
    short halfWidthShort = (short) (GameConfig.hpBonus / 2);
    short bottomShort = (short) (GameConfig.fontHeight + 5);
    String[] optionLabels = new String[]{"Chưa đục lỗ", "Không dát", "Phân mảnh", "Hoàn thành", "Đèn flash"};
    String[] imageLabels = new String[]{"Xem", "Xóa", "Tải lên"};
    String[] musicLabels = new String[]{"Tải lên nhanh", "Tải lên số nhạc"};
}
