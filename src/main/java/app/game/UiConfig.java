/*
 * Holds mutable static UI settings and Vietnamese label tables for menus, chat, shop, top-up and
 * social screens. The static block registers the class with Static.regClass(8) and then calls
 * cinitclone, which fills every field except background. clears sets all of them back to zero,
 * false or null. Calling cinitclone again after clears rebuilds the values with fresh arrays, but
 * background stays null until other code assigns it, and an array reference read before clears
 * still points at the old array.
 */
package app.game;

import javax.microedition.lcdui.Image;

public class UiConfig {
    static {
        Static.regClass(8);
        cinitclone();
    }

    public static boolean showNames;
    public static boolean showBubbles;
    public static int colorBright;
    public static int colorGreen;
    public static int colorDark;
    public static int itemHeight;
    public static int rowHeight;
    public static short padding;
    public static String[] chatChannels;
    public static String[] openCloseLabels;
    public static String[] defaultLabels;
    public static String[] columnHeaders;
    public static String[] lineCountLabels;
    public static String[] rankLabels;
    public static String[] menuActions;
    public static String[] contactInfo;
    public static String[] dialNumbers;
    public static String[] mainMenuItems;
    public static String[] shopLabels;
    public static String[] openLabels;
    public static String[] topupLabels;
    public static String[] topupMethods;
    public static String[] mapLabels;
    public static String[] characterMenu;
    public static String[] fightLabels;
    public static String[] socialLabels;
    public static String[] inputLabels;
    public static String[] guideLabels;
    public static String[] shortcutLabels;
    public static String[] roleLabels;
    public static String[] lagLabels;
    public static String[] craftLabels;
    public static String[] confirmLabels;
    public static String[] quickLabels;
    public static byte[] levelSteps;
    public static byte[] indexOrder;
    /**
     * Never assigned in this class; it starts null, and clears sets it back to null.
     */
    public static Image background;

    /**
     * Each call allocates new arrays, so code holding an array from an earlier call does not see
     * the new one. Edits made to an array's elements are shared by every reader of that field.
     */
    public static void cinitclone() {
        showNames = false;
        showBubbles = false;
        colorBright = 0xff00ff;
        colorGreen = 0x00ff00;
        colorDark = 0x129232;
        // itemHeight 40, rowHeight 30 and padding 20 are fixed here; clears turns them to 0, so
        // layout code reading them afterwards gets zero sizes.
        itemHeight = 40;
        rowHeight = 30;
        padding = 20;
        chatChannels = new String[]{
                "Hiệu ứng", "Chat Thế giới", "Trò chuyện cuộc đua", "Chat khu vực",
                "Chat riêng tư", "Hiển thị NV", "Hiệu ứng thời tiết", "Chặn người chơi",
                "Số dòng chat", "Chọn tự động"
        };
        openCloseLabels = new String[]{"Mở", "Đóng"};
        defaultLabels = new String[]{"Mặc định", "Còn lại"};
        columnHeaders = new String[]{"Tên", "Lớp", "Băng đảng", "Sự nghiệp", "Máu", "Không có màn hình"};
        // Three line-count choices: 2, 4 and 6 lines.
        lineCountLabels = new String[]{"2 dòng", "4 dòng", "6 dòng"};
        rankLabels = new String[]{"Thường gặp", "Lung linh"};
        // Several entries start with a space, which is part of the stored text.
        menuActions = new String[]{
                "Xác định", "Hủy bỏ", "Trở về", "Menu", "Hoạt động", "Tấn công", "Thêm", " 查看",
                "Thế giới", "Thay đổi", " 保存", "Về thành", "Chấp nhận", "Hoàn thành", "Đón",
                "Nhận", "Trả lời", "Đàm thoại", "Tăng cường", "Chi tiết", "Chuyển khoản", "Thoát",
                "Mua hàng", "Tìm kiếm", "Thiên thư", "Phục sinh", "Tìm đường", " 进入", "Cần bán",
                "Khó khăn", "Đơn giản", "Ràng buộc"
        };
        contactInfo = new String[]{
                "Phát triển: devteam", "Mobile: 0900000000",
                "Nhóm FB：Cộng đồng Game Example", "Email: support@studio.example"
        };
        dialNumbers = new String[]{"1", "2", "3", "4", "5", "6", "7", "8", "9", "*", "0", "#"};
        mainMenuItems = new String[]{"Nhân vật", "Thú cưng", "Ba lô", "Xã hội", "Shop", "Bản đồ", "Nhiệm vụ", "Kỹ năng", "CSKH", "Cài đặt", "Thoát", "Hoạt động"};
        shopLabels = new String[]{"Tiệm xu", "Nạp xu", "Khác"};
        openLabels = new String[]{"Mở rộng", "Dịch vụ hộp thư", "Chiến binh mở rộng"};
        topupLabels = new String[]{"Tự nạp tiền", "Nạp tiền cho người khác", "Hồ sơ nạp tiền", "Hồ sơ tiêu thụ"};
        topupMethods = new String[]{"Nạp tiền điện thoại di động", "Nạp thẻ trả trước", "Nạp tiền thẻ Chun", "Nạp tiền qua điện thoại", "Nạp tiền điện thoại di động", "Nạp tiền điện thoại di động"};
        mapLabels = new String[]{"Bản đồ"};
        characterMenu = new String[]{"Thuộc tính", "Trang bị", "Gian hàng", "Xếp hạng"};
        fightLabels = new String[]{"Chiến đấu", "Cuộc sống"};
        socialLabels = new String[]{"Trò chuyện", "Bạn bè", "Đội", "Sư đồ", "Thư", "Băng đảng", "Hôn nhân", "Tìm kiếm"};
        inputLabels = new String[]{"Nhập", "Nhật kí"};
        guideLabels = new String[]{"Bộ sưu tập", "Hướng dẫn", "Người mới", "Thầy", "Hoạt động", "Thông báo", "Tìm kiếm"};
        shortcutLabels = new String[]{"Phím tắt", "Hệ thống"};
        roleLabels = new String[]{"Thay đổi vai trò", "Thoát"};
        lagLabels = new String[]{"Thoát Lag", "Thắc mắc", "CSKH", "Diễn đàn"};
        craftLabels = new String[]{"Chiết xuất thảo dược", "Chế biến đá quý", "Sản xuất thủ công", "Rèn sắt"};
        // Holds 19 values, which are not in ascending order near the end (32 comes before 30).
        levelSteps = new byte[]{5, 6, 7, 8, 9, 10, 11, 14, 16, 17, 18, 19, 20, 24, 29, 31, 32, 30, 33};
        // Has 25 entries; the last six are empty strings.
        confirmLabels = new String[]{
                "Danh sách băng đảng", "Danh sách bạn bè", "Danh sách nhiệm vụ", "Đầu vào trò chuyện",
                "Tình trạng nhân vật", "Lịch sử trò chuyện", "Chuyển đổi thông tin vai trò",
                "Trang bị ba lô", "Bản đồ nhỏ", "Chọn kẻ thù", "Chọn thân thiện", "Hộp thư",
                "Giao diện nhóm", "Chặn người chơi", "Đi lên", "Đi bên trái", "Đi bên phải",
                "Đi xuống", "Tự động đi bộ", "", "", "", "", "", ""
        };
        // Also holds 19 values, the same count as levelSteps, in no sorted order.
        indexOrder = new byte[]{19, 18, 14, 5, 16, 6, 9, 15, 8, 26, 25, 22, 17, 24, 1, 2, 3, 4, 23};
        quickLabels = new String[]{
                "Nạp tiền", "Mở rộng", "Ba lô", "Chiến đấu", "Thuộc tính",
                "Trò chuyện", "Bạn bè", "Đội", "Băng đảng", "CSKH", "Hệ thống", "Trở về"
        };
    }

    /**
     * Resets everything cinitclone sets, plus background. After this, any read of an array field
     * made without first calling cinitclone gets null and fails on use.
     */
    public static void clears() {
        showNames = false;
        showBubbles = false;
        colorBright = 0;
        colorGreen = 0;
        colorDark = 0;
        itemHeight = 0;
        rowHeight = 0;
        padding = 0;
        chatChannels = null;
        openCloseLabels = null;
        defaultLabels = null;
        columnHeaders = null;
        lineCountLabels = null;
        rankLabels = null;
        menuActions = null;
        contactInfo = null;
        dialNumbers = null;
        mainMenuItems = null;
        shopLabels = null;
        openLabels = null;
        topupLabels = null;
        topupMethods = null;
        mapLabels = null;
        characterMenu = null;
        fightLabels = null;
        socialLabels = null;
        inputLabels = null;
        guideLabels = null;
        shortcutLabels = null;
        roleLabels = null;
        lagLabels = null;
        craftLabels = null;
        levelSteps = null;
        confirmLabels = null;
        indexOrder = null;
        quickLabels = null;
        background = null;
    }
}
