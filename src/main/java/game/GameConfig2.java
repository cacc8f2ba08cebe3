/*
 * Keeps the interface text tables, colours and spacing as public static fields shared across the
 * program. Loading the class registers it through Static.regClass(8) and then fills every field
 * through cinitclone. clears later sets them all back to false, zero or null, and calling
 * cinitclone again rebuilds fresh arrays. Code that reads the arrays after clears and before
 * another cinitclone gets null.
 */
package game;

import javax.microedition.lcdui.Image;

public class GameConfig2 {
    public static boolean isPaused;
    public static boolean isHidden;
    public static int highlightColor;
    public static int okColor;
    public static int titleColor;
    public static int rowHeight;
    public static int colWidth;
    public static short menuGap;
    public static String[] settingLabels;
    public static String[] openCloseLabels;
    public static String[] defaultRemainLabels;
    public static String[] statLabels;
    public static String[] lineCountLabels;
    public static String[] styleLabels;
    public static String[] actionLabels;
    public static String[] creditLines;
    public static String[] keypadLabels;
    public static String[] mainMenuLabels;
    public static String[] shopLabels;
    public static String[] expansionLabels;
    public static String[] topUpLabels;
    public static String[] phoneTopUpLabels;
    public static String[] mapLabels;
    public static String[] itemCategoryLabels;
    public static String[] battleLabels;
    public static String[] socialLabels;
    public static String[] diaryLabels;
    public static String[] helpLabels;
    public static String[] shortcutLabels;
    public static String[] roleLabels;
    public static String[] supportLabels;
    public static String[] craftLabels;
    public static byte[] iconIds;
    public static String[] listLabels;
    public static byte[] slotIndexes;
    public static String[] quickMenuLabels;
    public static Image iconImage;
    
    public GameConfig2() {}

    static {
        Static.regClass(8);
        cinitclone();
    }

    /**
     * Assigns new array instances on each call, so arrays that other code kept from an earlier
     * call are no longer the ones this class refers to. iconImage is not set here and keeps
     * whatever value it had.
     */
    public static void cinitclone() {
        isPaused = false;
        isHidden = false;
        highlightColor = 16711935;          // 0xFF00FF -> 16711935 (hồng đậm)
        okColor = 65280;                    // 0x00FF00 -> 65280 (xanh lục)
        titleColor = 1217074;               // 0x129232 -> 1217074
        rowHeight = 40;
        colWidth = 30;
        menuGap = 20;
        settingLabels = new String[] {
            "Hiệu ứng", "Chat Thế giới", "Trò chuyện cuộc đua", 
            "Chat khu vực", "Chat riêng tư", "Hiển thị NV", 
            "Hiệu ứng thời tiết", "Chặn người chơi", "Số dòng chat", "Chọn tự động"
        };
        // These two-entry arrays accept only indexes 0 and 1; any other index is out of range.
        openCloseLabels = new String[] { "Mở", "Đóng" };
        defaultRemainLabels = new String[] { "Mặc định", "Còn lại" };
        statLabels = new String[] {
            "Tên", "Lớp", "Băng đảng", "Sự nghiệp", "Máu", "Không có màn hình"
        };
        lineCountLabels = new String[] { "2 dòng", "4 dòng", "6 dòng" };
        styleLabels = new String[] { "Thường gặp", "Lung linh" };
        // Holds 32 labels, so valid indexes run from 0 to 31.
        actionLabels = new String[] {
            "Xác định", "Hủy bỏ", "Trở về", "Menu", "Hoạt động", 
            "Tấn công", "Thêm", " 查看", "Thế giới", "Thay đổi", 
            " 保存", "Về thành", "Chấp nhận", "Hoàn thành", "Đón", 
            "Nhận", "Trả lời", "Đàm thoại", "Tăng cường", 
            "Chi tiết", "Chuyển khoản", "Thoát", "Mua hàng", 
            "Tìm kiếm", "Thiên thư", "Phục sinh", "Tìm đường", " 进入",
            "Cần bán", "Khó khăn", "Đơn giản", "Ràng buộc"
        };
        creditLines = new String[] {
            "Phát triển: devteam", "Mobile: 0900000000", 
            "Nhóm FB：Nhóm Người Chơi Ví Dụ", "Email: contact@mail.example"
        };
        // Twelve keys in phone-keypad order, in rows of three from 1-2-3 down to *-0-#.
        keypadLabels = new String[] {
            "1", "2", "3", "4", "5", "6", "7", "8", "9", "*", "0", "#"
        };
        // Twelve entries, indexes 0 to 11; quickMenuLabels below has the same count.
        mainMenuLabels = new String[] {
            "Nhân vật", "Thú cưng", "Ba lô", "Xã hội", "Shop", "Bản đồ",
            "Nhiệm vụ", "Kỹ năng", "CSKH", "Cài đặt", "Thoát", "Hoạt động"
        };
        shopLabels = new String[] { "Tiệm xu", "Nạp xu", "Khác" };
        expansionLabels = new String[] {
            "Mở rộng", "Dịch vụ hộp thư", "Chiến binh mở rộng"
        };
        topUpLabels = new String[] {
            "Tự nạp tiền", "Nạp tiền cho người khác", "Hồ sơ nạp tiền", "Hồ sơ tiêu thụ"
        };
        phoneTopUpLabels = new String[] {
            "Nạp tiền điện thoại di động", "Nạp thẻ trả trước", 
            "Nạp tiền thẻ Chun", "Nạp tiền qua điện thoại", 
            "Nạp tiền điện thoại di động", "Nạp tiền điện thoại di động"
        };
        mapLabels = new String[] { "Bản đồ" };
        itemCategoryLabels = new String[] {
            "Thuộc tính", "Trang bị", "Gian hàng", "Xếp hạng"
        };
        battleLabels = new String[] { "Chiến đấu", "Cuộc sống" };
        socialLabels = new String[] {
            "Trò chuyện", "Bạn bè", "Đội", "Sư đồ", 
            "Thư", "Băng đảng", "Hôn nhân", "Tìm kiếm"
        };
        diaryLabels = new String[] { "Nhập", "Nhật kí" };
        helpLabels = new String[] {
            "Bộ sưu tập", "Hướng dẫn", "Người mới", "Thầy", 
            "Hoạt động", "Thông báo", "Tìm kiếm"
        };
        shortcutLabels = new String[] { "Phím tắt", "Hệ thống" };
        roleLabels = new String[] { "Thay đổi vai trò", "Thoát" };
        supportLabels = new String[] { "Thoát Lag", "Thắc mắc", "CSKH", "Diễn đàn" };
        craftLabels = new String[] {
            "Chiết xuất thảo dược", "Chế biến đá quý", 
            "Sản xuất thủ công", "Rèn sắt"
        };
        // Nineteen values, the same count as slotIndexes and as the non-empty entries of
        // listLabels.
        iconIds = new byte[] { 
            5, 6, 7, 8, 9, 10, 11, 14, 16, 17, 18, 19, 20, 24, 29, 31, 32, 30, 33 
        };
        // Twenty-five entries: the first nineteen hold text and the last six are empty strings, so
        // indexes 19 to 24 yield empty text rather than an out-of-range error.
        listLabels = new String[] {
            "Danh sách băng đảng", "Danh sách bạn bè", "Danh sách nhiệm vụ", 
            "Đầu vào trò chuyện", "Tình trạng nhân vật", "Lịch sử trò chuyện",
            "Chuyển đổi thông tin vai trò", "Trang bị ba lô", "Bản đồ nhỏ",
            "Chọn kẻ thù", "Chọn thân thiện", "Hộp thư",
            "Giao diện nhóm", "Chặn người chơi", "Đi lên",
            "Đi bên trái", "Đi bên phải", "Đi xuống", "Tự động đi bộ",
            "", "", "", "", "", ""
        };
        // Nineteen distinct values, all within 1 to 26.
        slotIndexes = new byte[] { 
            19, 18, 14, 5, 16, 6, 9, 15, 8, 26, 25, 22, 17, 24, 1, 2, 3, 4, 23 
        };
        quickMenuLabels = new String[] {
            "Nạp tiền", "Mở rộng", "Ba lô", "Chiến đấu", "Thuộc tính", 
            "Trò chuyện", "Bạn bè", "Đội", "Băng đảng", "CSKH", 
            "Hệ thống", "Trở về"
        };
    }
    
    /**
     * Returns every field to its Java default of false, 0 or null, including iconImage. It reloads
     * nothing, so cinitclone must run again before any label array, iconIds or slotIndexes is
     * read.
     */
    public static void clears() {
        isPaused = false;
        isHidden = false;
        highlightColor = 0;
        okColor = 0;
        titleColor = 0;
        rowHeight = 0;
        colWidth = 0;
        menuGap = 0;
        settingLabels = null;
        openCloseLabels = null;
        defaultRemainLabels = null;
        statLabels = null;
        lineCountLabels = null;
        styleLabels = null;
        actionLabels = null;
        creditLines = null;
        keypadLabels = null;
        mainMenuLabels = null;
        shopLabels = null;
        expansionLabels = null;
        topUpLabels = null;
        phoneTopUpLabels = null;
        mapLabels = null;
        itemCategoryLabels = null;
        battleLabels = null;
        socialLabels = null;
        diaryLabels = null;
        helpLabels = null;
        shortcutLabels = null;
        roleLabels = null;
        supportLabels = null;
        craftLabels = null;
        iconIds = null;
        listLabels = null;
        slotIndexes = null;
        quickMenuLabels = null;
        iconImage = null;
    }
}
