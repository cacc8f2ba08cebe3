/*
 * Gathers fixed layout numbers, colour tables and label arrays that other UI code reads by name.
 * Positions and sizes come from GameConfig's screen width, height and font height plus fixed
 * offsets, so those values must be set before the interface is first touched. The fields are final
 * references, but the arrays behind them are ordinary arrays whose elements can still be
 * overwritten, and any such write is seen by every reader.
 */
package unnamed;

/**
 * Interface fields are static and final, so each one is computed once when the interface is first
 * used. They read GameConfig values at that moment and do not follow later changes.
 */
public interface LayoutConstants {

    /**
     * Font height plus 2, so a font height of 16 gives 18. UiStrings has its own lineHeight field,
     * set to 20, which is unrelated to this one.
     */
    int lineHeight = GraphicsUtil.getFont().getHeight() + 2;

    int[] colorPalette1 = new int[] {
            0x631A02, 0xFFFFFF, 0xFFC8BA, 0xFFA429
    };

    int rightMargin = GameConfig.screenWidth - 8;
    int innerRightX = GameConfig.screenWidth - 8 - 16;
    /**
     * Centres a box of width innerRightX. With screenWidth 240, rightMargin is 232, innerRightX is
     * 216 and dialogX is 120 - 108 = 12.
     */
    int dialogX = (GameConfig.screenWidth >> 1) - (innerRightX >> 1);

    int[] colorPalette2 = new int[] {
            0xF8F0D0, 0xFFA429, 0xFFC56B
    };

    int[] colorPalette3 = new int[] {
            0x631A02, 0xFFA429, 0xFFA429
    };

    /**
     * centerX, halfWidth and halfWidthShift all compute screenWidth >> 1 and hold the same value.
     * halfWidthDiv uses / 2, which agrees for non-negative widths but rounds toward zero instead
     * of down for negative ones.
     */
    int centerX = GameConfig.screenWidth >> 1;

    int centerY = GameConfig.screenHeight >> 1;

    int halfWidth = GameConfig.screenWidth >> 1;

    /**
     * Half of what is left after taking 25 off the height; with screenHeight 320 this is 295 >> 1
     * = 147.
     */
    int halfHeightOffset = (GameConfig.screenHeight - 25) >> 1;

    int halfWidthDiv = GameConfig.screenWidth / 2;

    /**
     * Divides before multiplying, so the remainder is dropped first. With screenHeight 321 this
     * gives 40 * 7 = 280, not 280.875.
     */
    int bottomBarY = (GameConfig.screenHeight / 8) * 7;

    int halfWidthShift = GameConfig.screenWidth >> 1;

    /**
     * With screenHeight 320 this is 300 >> 1 = 150, so bottomRowOffset is 145.
     */
    int bottomRowY = (GameConfig.screenHeight - 20) >> 1;

    int bottomRowOffset = bottomRowY - 5;

    short[] sizes = new short[] {
            33, 33, 33
    };

    /**
     * Built from GameConfig.fontHeight rather than from the font object that lineHeight reads.
     */
    int topRowY = GameConfig.fontHeight + 20;

    /**
     * The first two entries are equal, so finding an index by matching text returns 0 for either.
     */
    String[] levelLabels = new String[] {
            "Cấp", "Cấp", "Nhập 5"
    };

    int[] colorPalette4 = new int[] {
            0x92D050, 0xFFC000, 0xFF3C3C
    };

    short[] widths = new short[] {
            33, 66
    };

    short[] heights = new short[] {
            50, 50
    };

    short[] itemSizes = new short[] {
            25, 25, 25, 25
    };

    int[] colorPalette5 = new int[] { 0xFFFFFF, 0xD5353E, 0xFF6E76 };
    int[] colorPalette6 = new int[] { 0xFFFFFF, 0xFFC56B, 0x58C9FD };

    int[] colorPalette7 = new int[] { 0xFFFFFF, 0xF09D41, 0xF8F0D0 };

    int footerY = GameConfig.screenWidth - 26;

    String[] menuLabels = new String[] {
            "Xem", "Nhập", "Tìm NPC", "Bản đò thế giới", "Trở về"
    };

    /**
     * Each row holds six ints. The first four describe a 50 by 50 square at the left, right, top
     * and bottom edge, in row order, each centred along its edge. With a 240 by 320 screen the
     * rows start at (0, 135), (190, 135), (95, 0) and (95, 270).
     */
    int[][] buttonRects = new int[][] {
            { 0, (GameConfig.screenHeight - 50) >> 1, 50, 50, 3, 31 },
            { GameConfig.screenWidth - 50, (GameConfig.screenHeight - 50) >> 1, 50, 50, 4, 32 },
            { ((GameConfig.screenWidth - 50) >> 1), 0, 50, 50, 1, 29 },
            { ((GameConfig.screenWidth - 50) >> 1), GameConfig.screenHeight - 50, 50, 50, 2, 30 }
    };

    String[] guildLabels = new String[] {
            "Ba lô"
    };

    String[] statLabels = new String[] {
            "Biệt danh", "Mức độ sử dụng", "Tốc độ di chuyển"
    };

    String[] placeholderValues = new String[] {
            "--", "--", "--"
    };

    /**
     * The bar heights sum to 113, so a screenHeight value below 113 gives a negative height. With
     * 320 the height is 207.
     */
    int panelHeight = GameConfig.screenHeight - 38 - 30 - 32 - 13;

    String[] skillTabLabels = new String[] {
            "Sơ cấp", "Nâng cao", "Cuốn sách thiên đường"
    };

    /**
     * With screenWidth 240 this is 216, the base of the widths below.
     */
    int panelWidth = GameConfig.screenWidth - 24;

    int[] colorPalette8 = new int[] { 0x631A02, 0xFFFFFF, 0xFFC8BA, 0xFFFFFF };

    /**
     * Multiplies before dividing, so only the final remainder is dropped. With panelWidth 216,
     * this and threeFifthsWidth are both 648 / 5 = 129, fiveSeventhsWidth is 1080 / 7 = 154,
     * twoFifthsWidth is 432 / 5 = 86 and widthMinus19 is 197.
     */
    int thirdWidth = panelWidth * 3 / 5;
    int widthMinus19 = panelWidth - 19;
    int fiveSeventhsWidth = panelWidth * 5 / 7;
    String[] titleLabels = new String[] {
            "Chủ", "Tộc:"
    };
    int twoFifthsWidth = panelWidth * 2 / 5;
    int threeFifthsWidth = panelWidth * 3 / 5;
    int fullWidth = panelWidth;

    String[] columnHeaders = new String[] {
            "Tên", "Nhập 4", "Cấp", "Phím"
    };

    String[] itemColumnHeaders = new String[] {
            "Tên", "Chất", "Điểm cộng"
    };

    String[] teamLabels = new String[] {
            "Đội 1", "Đội 2"
    };

    String[] friendLabels = new String[] {
            "Bạn bè", "Tên đen", "Kẻ thù"
    };

    String[] rankLabels = new String[] {
            "Tổng", "Thế giới", "Tộc", "Khu", "Bang", "Đội", "Mật", "Hệ"
    };

    String[] masterLabels = new String[] {
            "Sư phụ", "Đồ đệ"
    };

    String[] brotherLabels = new String[] {
            "Sư phụ", "Cùng một cánh cửa của tôi"
    };

    String[] favoriteLabels = new String[] {
            "Những người yêu thích:", "Cấp", "Phái:", "Tộc:", "Bang:"
    };

    String[] loveLabels = new String[] {
            "Giá trị tình yêu:", "Tình yêu như thế:", "Ngày tình yêu:", "Nam tính tình yêu:"
    };

    String[] receivedLabels = new String[] {
            "Đã nhận", "Tìm kiếm"
    };

    String[] infoTabLabels = new String[] {
            "Thông tin", "Thông số", "Vinh dự", "Trạng thái"
    };

    String[] characterLabels = new String[] {
            "Tên NV:", "Phái:", "Cấp", "Giới tính:", "Tộc:"
    };

    int[] colorPalette9 = new int[] { 0x46D71B, 0x4C6644 };

    String[] itemTabLabels = new String[] {
            "Kỹ năng", "Thuốc", "Chức năng", "Thú cưng", "Kho báu"
    };

    String[] dateLabels = new String[] {
            "Tiêu đề", "Ngày"
    };

    String[] pageLabels = new String[] {
            "Trang trước", "Trang tiếp theo"
    };

    int[] colorPalette10 = new int[] { 0xF09D41, 0xFDF0BA };

    int[] colorPalette11 = new int[] { 0xAC7443, 0xE4D192 };

    String[] equipLabels = new String[] {
            "Trang bị", "Thuốc", "Chất liệu"
    };

    /**
     * Holds the same values as colorPalette14 but is a separate array, so writing an element of
     * one leaves the other unchanged.
     */
    int[] colorPalette12 = new int[] { 0xE4D192, 0xFDF0BA };

    int[] colorPalette13 = new int[] { 0xB7832B, 0xFAE593 };

    int[] colorPalette14 = new int[] { 0xE4D192, 0xFDF0BA };

    short[] levelSizes = new short[] {
            19, 18, 18, 17, 16, 10
    };

    byte[][] tileSpans = new byte[][] {
            { 1, 1 }, { 2, 1 }, { 3, 1 }, { 4, 1 },
            { 1, 5 }, { 2, 5 }, { 3, 5 }, { 4, 5 },
            { 1, 2 }, { 1, 4 }
    };

    int[] colorPalette15 = new int[] { 0xAD7F52, 0x631A02, 0xFFD3943E, 0xFFA429 };
    int[] colorPalette16 = new int[] { 0xAD7F52, 0x631A02, 0xFFD3943E };
    int[] colorPalette17 = new int[] { 0xFDF0BA, 0xE4D192 };

    /**
     * The cast keeps the low 16 bits, so this equals halfWidthDiv for widths up to 65535.
     * offsetFiveX below is fontHeight + 5, cast the same way.
     */
    short halfScreenWidth = (short) (GameConfig.screenWidth / 2);
    short offsetFiveX = (short) (GameConfig.fontHeight + 5);

    String[] uploadLabels = new String[] {
            "Chưa đục lỗ", "Không dát", "Phân mảnh", "Hoàn thành", "Đèn flash"
    };

    String[] actionLabels2 = new String[] {
            "Xem", "Xóa", "Tải lên"
    };

    String[] uploadSpeedLabels = new String[] {
            "Tải lên nhanh", "Tải lên số nhạc"
    };

}
