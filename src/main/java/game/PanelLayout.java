/*
 * Declares layout constants and label tables as interface fields, which Java makes public, static
 * and final; classes read them directly or by implementing the interface. The values are computed
 * once, when the interface is initialised, from Draw.getFont() and from GameConfig.armorMax,
 * weaponMax and fontHeight. Those must therefore already hold their final values at that point,
 * and later changes to them do not move anything here.
 */
package game;

public interface PanelLayout {
   /**
    * One font line height plus 2.
    */
   int panelHeight = Draw.getFont().getHeight() + 2;
   int[] tabColors = new int[]{6494722, 16777215, 16763066, 16753705};
   int closeButtonX = GameConfig.armorMax - 8;
   int rightPanelX = GameConfig.armorMax - 24;
   /**
    * Half the width minus half of rightPanelX; with armorMax 240, rightPanelX is 216 and this is
    * 120 - 108 = 12.
    */
   int centerOffsetX = (GameConfig.armorMax >> 1) - (rightPanelX >> 1);
   int[] selectedColors = new int[]{16314576, 16753705, 16762219};
   int[] hoverColors = new int[]{6494722, 16753705, 16753705};
   int centerX = GameConfig.armorMax >> 1;
   int centerY = GameConfig.weaponMax >> 1;
   int screenCenterX = GameConfig.armorMax >> 1;
   /**
    * Subtraction binds tighter than the shift, so this is (weaponMax - 25) >> 1; weaponMax 320
    * gives 147. listY below follows the same rule.
    */
   int titleY = GameConfig.weaponMax - 25 >> 1;
   int halfWidth = GameConfig.armorMax / 2;
   /**
    * Divides before multiplying, so the result is truncated to a multiple of 7: weaponMax 320 and
    * 321 both give 280.
    */
   int bottomY = GameConfig.weaponMax / 8 * 7;
   int listCenterX = GameConfig.armorMax >> 1;
   int listY = GameConfig.weaponMax - 20 >> 1;
   int buttonY = listY - 5;
   short[] tabWidths = new short[]{33, 33, 33};
   int footerY = GameConfig.fontHeight + 20;
   String[] rankLabels = new String[]{"Cấp", "Cấp", "Nhập 5"};
   int[] rankColors = new int[]{9621584, 16760832, 16727100};
   short[] barWidths = new short[]{33, 66};
   short[] barHeights = new short[]{50, 50};
   short[] cellSizes = new short[]{25, 25, 25, 25};
   int[] itemColors = new int[]{16777215, 13972798, 16739958};
   int[] statusColors = new int[]{16777215, 16762219, 5818877};
   int[] barColors = new int[]{16777215, 15768897, 16314576};
   int backButtonY = GameConfig.armorMax - 26;
   String[] menuLabels = new String[]{"Xem", "Nhập", "Tìm NPC", "Bản đò thế giới", "Trở về"};
   /**
    * Four rows whose first four values place a 50-by-50 box centred on the left, right, top and
    * bottom edges. With armorMax 240 and weaponMax 320 the boxes start at (0,135), (190,135),
    * (95,0) and (95,270).
    */
   int[][] navButtons = new int[][]{{0, GameConfig.weaponMax - 50 >> 1, 50, 50, 3, 31}, {GameConfig.armorMax - 50, GameConfig.weaponMax - 50 >> 1, 50, 50, 4, 32}, {GameConfig.armorMax - 50 >> 1, 0, 50, 50, 1, 29}, {GameConfig.armorMax - 50 >> 1, GameConfig.weaponMax - 50, 50, 50, 2, 30}};
   String[] badgeLabels = new String[]{"Ba lô"};
   String[] infoLabels = new String[]{"Biệt danh", "Mức độ sử dụng", "Tốc độ di chuyển"};
   String[] placeholderValues = new String[]{"--", "--", "--"};
   /**
    * Equals weaponMax - 113; weaponMax 320 gives 207.
    */
   int infoY = GameConfig.weaponMax - 38 - 30 - 32 - 13;
   String[] tipLabels = new String[]{"Sơ cấp", "Nâng cao", "Cuốn sách thiên đường"};
   /**
    * Same value as rightPanelX. The fractions below use integer division, so rowY 216 gives 129
    * for rowHeightLarge and thirdHeight, 154 for bottomRowY and 86 for thirdWidth.
    */
   int rowY = GameConfig.armorMax - 24;
   int[] tabColorsAlt = new int[]{6494722, 16777215, 16763066, 16777215};
   int rowHeightLarge = rowY * 3 / 5;
   int tabLabelY = rowY - 19;
   int bottomRowY = rowY * 5 / 7;
   String[] profileLabels = new String[]{"Chủ", "Tộc:"};
   int thirdWidth = rowY * 2 / 5;
   int thirdHeight = rowY * 3 / 5;
   int fullWidth = rowY;
   String[] columnHeaders = new String[]{"Tên", "Nhập 4", "Cấp", "Phím"};
   String[] attributeHeaders = new String[]{"Tên", "Chất", "Điểm cộng"};
   String[] teamLabels = new String[]{"Đội 1", "Đội 2"};
   String[] friendLabels = new String[]{"Bạn bè", "Tên đen", "Kẻ thù"};
   String[] factionLabels = new String[]{"Tổng", "Thế giới", "Tộc", "Khu", "Bang", "Đội", "Mật", "Hệ"};
   String[] teacherLabels = new String[]{"Sư phụ", "Đồ đệ"};
   String[] marriageLabels = new String[]{"Sư phụ", "Cùng một cánh cửa của tôi"};
   String[] admirerLabels = new String[]{"Những người yêu thích:", "Cấp", "Phái:", "Tộc:", "Bang:"};
   String[] loveLabels = new String[]{"Giá trị tình yêu:", "Tình yêu như thế:", "Ngày tình yêu:", "Nam tính tình yêu:"};
   String[] rewardLabels = new String[]{"Đã nhận", "Tìm kiếm"};
   String[] statTabLabels = new String[]{"Thông tin", "Thông số", "Vinh dự", "Trạng thái"};
   String[] characterLabels = new String[]{"Tên NV:", "Phái:", "Cấp", "Giới tính:", "Tộc:"};
   int[] panelColors = new int[]{4642587, 5006916};
   String[] inventoryLabels = new String[]{"Kỹ năng", "Thuốc", "Chức năng", "Thú cưng", "Kho báu"};
   String[] columnNames = new String[]{"Tiêu đề", "Ngày"};
   String[] pageLabels = new String[]{"Trang trước", "Trang tiếp theo"};
   int[] highlightColorsA = new int[]{15768897, 16642234};
   int[] highlightColorsB = new int[]{11301955, 14995858};
   String[] equipLabels = new String[]{"Trang bị", "Thuốc", "Chất liệu"};
   int[] disabledColors = new int[]{14995858, 16642234};
   int[] shadowColors = new int[]{12026667, 16442771};
   int[] textColors = new int[]{14995858, 16642234};
   short[] levelThresholds = new short[]{19, 18, 18, 17, 16, 10};
   byte[][] gridPositions = new byte[][]{{1, 1}, {2, 1}, {3, 1}, {4, 1}, {1, 5}, {2, 5}, {3, 5}, {4, 5}, {1, 2}, {1, 4}};
   int[] borderColors = new int[]{11370322, 6494722, -2911170, 16753705};
   int[] tipColors = new int[]{11370322, 6494722, -2911170};
   int[] accentColors = new int[]{16642234, 14995858};
   /**
    * Computed as int and narrowed to short; armorMax 240 gives 120. slotWidth below is fontHeight
    * plus 5.
    */
   short iconSize = (short)(GameConfig.armorMax / 2);
   short slotWidth = (short)(GameConfig.fontHeight + 5);
   String[] optionLabels = new String[]{"Chưa đục lỗ", "Không dát", "Phân mảnh", "Hoàn thành", "Đèn flash"};
   String[] uploadLabels = new String[]{"Xem", "Xóa", "Tải lên"};
   String[] loadLabels = new String[]{"Tải lên nhanh", "Tải lên số nhạc"};
}
