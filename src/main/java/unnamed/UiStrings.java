/*
 * Holds shared UI text tables, colours, booleans and row sizes as public static fields that any
 * class can read or replace. The static initializer calls Static.regClass(8) and then cinitclone,
 * which gives each field except iconImage its starting value. clears sets every field back to
 * false, 0 or null. Between clears and the next cinitclone, indexing any of the arrays throws
 * NullPointerException, and iconImage starts null and stays null until code outside these methods
 * assigns it.
 */
package unnamed;

import javax.microedition.lcdui.Image;

public class UiStrings {

    public static String[] mainMenuItems;

    public static String[] mapOptions;

    public static String[] herbalCraftOptions;

    public static int baseColor;
    public static int highlightColor;
    public static boolean voiceEnabled;
    public static int secondaryColor;

    public static String[] openCloseLabels;

    public static String[] supportTabs;

    public static String[] inputTabs;

    public static String[] battleTabs;

    public static String[] displayModes;

    public static String[] propertyTabs;

    public static String[] keypadDigits;

    public static String[] actionLabels;

    public static String[] menuLabelsList;

    public static String[] chatChannelLabels;

    public static byte[] menuActionIds;

    public static String[] creditLines;

    public static String[] defaultOrRemainingLabels;

    public static String[] expandOptions;

    public static byte[] menuIconIds;

    public static Image iconImage;

    public static String[] columnNames;

    public static String[] shopMenuItems;

    public static String[] lineCountOptions;

    public static short lineHeight;

    public static boolean chatEnabled;

    public static String[] roleTabs;

    public static int rowHeight;
    public static int itemHeight;

    public static String[] quickMenuLabels;

    public static String[] phoneTopUpOptions;

    public static String[] collectionTabs;

    public static String[] topUpOptions;

    public static String[] socialTabLabels;

    public static String[] shortcutTabs;

    static {
        Static.regClass(8);
        cinitclone();
    }

    // Sets every field to its initial value; used by the static initializer
    public static void cinitclone() {
        // These are set to false again on every call, so a value changed at runtime is lost when
        // cinitclone runs again.
        voiceEnabled = false;
        chatEnabled = false;
        highlightColor = 0xFF00FF;
        secondaryColor = 0xFF00;
        baseColor = 0x129232;
        // 0x28, 0x1E and 0x14 are 40, 30 and 20. This lineHeight is unrelated to
        // LayoutConstants.lineHeight, which comes from the font.
        rowHeight = 0x28;
        itemHeight = 0x1E;
        lineHeight = 0x14;
        // Each call allocates new arrays, so code still holding an earlier array keeps its old
        // contents instead of seeing the new one.
        chatChannelLabels = new String[] {
                "Hiệu ứng", "Chat Thế giới", "Trò chuyện cuộc đua", "Chat khu vực", "Chat riêng tư", "Hiển thị NV", "Hiệu ứng thời tiết", "Chặn người chơi", "Số dòng chat", "Chọn tự động"
        };
        openCloseLabels = new String[] {
                "Mở", "Đóng"
        };
        defaultOrRemainingLabels = new String[] {
                "Mặc định", "Còn lại"
        };
        columnNames = new String[] {
                "Tên", "Lớp", "Băng đảng", "Sự nghiệp", "Máu", "Không có màn hình"
        };
        lineCountOptions = new String[] {
                "2 dòng", "4 dòng", "6 dòng"
        };
        displayModes = new String[] {
                "Thường gặp", "Lung linh"
        };
        // Thirty-two entries, indices 0 to 31. Entries 7, 10 and 27 start with a space, so a text
        // comparison must include that space to match.
        actionLabels = new String[] {
                "Xác định", "Hủy bỏ", "Trở về", "Menu", "Hoạt động",
                "Tấn công", "Thêm", " 查看", "Thế giới", "Thay đổi",
                " 保存", "Về thành", "Chấp nhận", "Hoàn thành", "Đón",
                "Nhận", "Trả lời", "Đàm thoại", "Tăng cường", "Chi tiết",
                "Chuyển khoản", "Thoát", "Mua hàng", "Tìm kiếm", "Thiên thư",
                "Phục sinh", "Tìm đường", " 进入", "Cần bán", "Khó khăn",
                "Đơn giản", "Ràng buộc"
        };
        creditLines = new String[] {
                "Phát triển: studio_dev",
                "Mobile: 0900000000",
                "Nhóm FB：Example Players Group",
                "Email: support@mail.example"
        };
        // Laid out in keypad order, so the index is not the digit: index 9 is "*", index 10 is "0"
        // and index 11 is "#".
        keypadDigits = new String[] {
                "1", "2", "3", "4", "5", "6", "7", "8", "9", "*", "0", "#"
        };
        // Twelve entries, indices 0 to 11, the same count as quickMenuLabels.
        mainMenuItems = new String[] {
                "Nhân vật", "Thú cưng", "Ba lô", "Xã hội", "Shop",
                "Bản đồ", "Nhiệm vụ", "Kỹ năng", "CSKH", "Cài đặt",
                "Thoát", "Hoạt động"
        };
        shopMenuItems = new String[] {
                "Tiệm xu", "Nạp xu", "Khác"
        };
        expandOptions = new String[] {
                "Mở rộng", "Dịch vụ hộp thư", "Chiến binh mở rộng"
        };
        topUpOptions = new String[] {
                "Tự nạp tiền", "Nạp tiền cho người khác", "Hồ sơ nạp tiền", "Hồ sơ tiêu thụ"
        };
        // Indices 0, 4 and 5 hold identical text, so only the index tells those three options
        // apart.
        phoneTopUpOptions = new String[] {
                "Nạp tiền điện thoại di động", "Nạp thẻ trả trước", "Nạp tiền thẻ Chun", "Nạp tiền qua điện thoại", "Nạp tiền điện thoại di động", "Nạp tiền điện thoại di động"
        };
        mapOptions = new String[] {
                "Bản đồ"
        };
        propertyTabs = new String[] {
                "Thuộc tính", "Trang bị", "Gian hàng", "Xếp hạng"
        };
        battleTabs = new String[] {
                "Chiến đấu", "Cuộc sống"
        };
        socialTabLabels = new String[] {
                "Trò chuyện", "Bạn bè", "Đội", "Sư đồ", "Thư", "Băng đảng", "Hôn nhân", "Tìm kiếm"
        };
        inputTabs = new String[] {
                "Nhập", "Nhật kí"
        };
        collectionTabs = new String[] {
                "Bộ sưu tập", "Hướng dẫn", "Người mới", "Thầy", "Hoạt động", "Thông báo", "Tìm kiếm"
        };
        shortcutTabs = new String[] {
                "Phím tắt", "Hệ thống"
        };
        roleTabs = new String[] {
                "Thay đổi vai trò", "Thoát"
        };
        supportTabs = new String[] {
                "Thoát Lag", "Thắc mắc", "CSKH", "Diễn đàn"
        };
        herbalCraftOptions = new String[] {
                "Chiết xuất thảo dược",
                "Chế biến đá quý",
                "Sản xuất thủ công",
                "Rèn sắt"
        };
        // Nineteen entries, the same count as menuActionIds and as the non-empty labels at the
        // start of menuLabelsList.
        menuIconIds = new byte[] {
                5, 6, 7, 8, 9, 10, 11, 14, 16, 17, 18, 19, 20, 24, 29, 31, 32, 30, 33
        };
        // Twenty-five entries: nineteen labels, then six empty strings at indices 19 to 24, which
        // are within bounds but show no text.
        menuLabelsList = new String[] {
                "Danh sách băng đảng", "Danh sách bạn bè", "Danh sách nhiệm vụ", "Đầu vào trò chuyện",
                "Tình trạng nhân vật", "Lịch sử trò chuyện", "Chuyển đổi thông tin vai trò", "Trang bị ba lô",
                "Bản đồ nhỏ", "Chọn kẻ thù", "Chọn thân thiện", "Hộp thư",
                "Giao diện nhóm", "Chặn người chơi", "Đi lên", "Đi bên trái",
                "Đi bên phải", "Đi xuống", "Tự động đi bộ", "", "", "", "", "", ""
        };
        // Nineteen byte values; any id added here must stay within the byte range -128 to 127.
        menuActionIds = new byte[] {
                19, 18, 14, 5, 16, 6, 9, 15, 8, 26, 25, 22, 17, 24,
                1, 2, 3, 4, 23
        };
        quickMenuLabels = new String[] {
                "Nạp tiền", "Mở rộng", "Ba lô", "Chiến đấu",
                "Thuộc tính", "Trò chuyện", "Bạn bè", "Đội",
                "Băng đảng", "CSKH", "Hệ thống", "Trở về"
        };
    }

    // Resets every field to its default value
    public static void clears() {
        // Unlike cinitclone, this sets the colours and sizes to 0 rather than to their starting
        // values.
        voiceEnabled = false;
        chatEnabled = false;
        highlightColor = 0;
        secondaryColor = 0;
        baseColor = 0;
        rowHeight = 0;
        itemHeight = 0;
        lineHeight = 0;
        chatChannelLabels = null;
        openCloseLabels = null;
        defaultOrRemainingLabels = null;
        columnNames = null;
        lineCountOptions = null;
        displayModes = null;
        actionLabels = null;
        creditLines = null;
        keypadDigits = null;
        mainMenuItems = null;
        shopMenuItems = null;
        expandOptions = null;
        topUpOptions = null;
        phoneTopUpOptions = null;
        mapOptions = null;
        propertyTabs = null;
        battleTabs = null;
        socialTabLabels = null;
        inputTabs = null;
        collectionTabs = null;
        shortcutTabs = null;
        roleTabs = null;
        supportTabs = null;
        herbalCraftOptions = null;
        menuIconIds = null;
        menuLabelsList = null;
        menuActionIds = null;
        quickMenuLabels = null;
        // This is the only assignment to iconImage in the class, so the image is released here but
        // never created here.
        iconImage = null;
    }
}
