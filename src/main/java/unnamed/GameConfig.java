/*
 * Holds the client's global settings and shared runtime state as public static fields that other
 * classes read and write directly, with nothing kept per instance. Loading the class runs the
 * static block, which calls Static.regClass(7) and then cinitclone, so the defaults are in place
 * before any field is first read. clears sets every field back to zero, false or null. Calling
 * cinitclone again afterwards restores the defaults, because it assigns values rather than
 * checking what is already there.
 */
package unnamed;

import java.util.Hashtable;

import javax.microedition.lcdui.Font;

public class GameConfig {
    public static String appName;
    public static String serverUrl;
    public static int connectionType;
    public static String partnerId;
    public static String loginUrl;
    public static String uploadUrl;
    public static boolean offlineMode;
    public static long lastSyncTime;
    public static long lastSaveTime;
    public static long lastPingTime;
    public static boolean autoLogin;
    public static boolean paused;
    public static boolean soundMuted;
    public static boolean vibrateEnabled;
    public static boolean fullScreen;
    public static boolean notifyEnabled;
    public static boolean logEnabled;
    public static boolean touchEnabled;
    public static byte maxRetries;
    public static byte[] pixelOffsets;
    public static boolean isLoaded;
    public static short[][] avatarIds;
    public static short[][] mapTileIds;
    public static short[] defaultIds;
    public static byte maxMenuItems;
    public static boolean needRefresh;
    public static boolean loggedIn;
    public static boolean isRecording;
    public static byte frameRate;
    public static String sessionToken;
    public static String platformName;
    public static int pageIndex;
    public static String fallbackUrl;
    public static String[] itemNames;
    public static short[] itemIds;
    public static boolean[] itemUnlocked;
    public static byte[] itemLevels;
    public static String[] itemDescriptions;
    public static byte[] itemFlags;
    public static byte visibleRows;
    public static byte logLimit;
    public static short itemCount;
    public static int backgroundColor;
    public static byte slotIndex;
    public static byte stateIndex;
    public static byte gridSize;
    public static short scrollX;
    public static short scrollY;
    public static short pageWidth;
    public static byte[] colorIndices;
    public static int[] palette;
    public static String clientVersion;
    public static String resourceVersion;
    public static int maxLevel;
    public static byte defaultPage;
    public static int goldAmount;
    public static short experience;
    public static byte vipLevel;
    public static short screenWidth;
    public static short screenHeight;
    public static short mapViewHeight;
    public static byte offsetX;
    public static byte offsetY;
    public static short cooldownTicks;
    public static String[] equipSlotNames;
    public static String[] feedbackCategories;
    public static String[] armorNames;
    public static String[] qualityNames;
    public static int[] rarityColors;
    public static int[] levelColors;
    public static String[] rankNames;
    public static String[] weaponNames;
    public static String[] itemCategoryNames;
    public static String[] chatChannelNames;
    public static int[] chatColors;
    public static byte[][] skillGroups;
    public static boolean isSaving;
    public static boolean isLoadingMap;
    public static int tickCount;
    public static int[] pendingIds;
    public static byte selectedTab;
    public static byte selectedRow;
    public static Font defaultFont;
    public static byte fontHeight;
    public static byte chatLabelWidth;
    public static byte menuStart;
    public static byte menuCursor;
    public static byte menuCount;
    public static byte menuLength;
    public static short mapX;
    public static short mapY;
    public static short mapWidth;
    public static short mapHeight;
    public static int frameTimer;
    public static int idleTimer;
    public static int animTimer;
    public static int sleepTimer;
    public static String loadingMessage;
    public static short loginPort;
    public static short gamePort;
    public static boolean isConnected;
    /**
     * Of the selection fields, only this one defaults to -1. clears sets it to 0 instead, so code
     * that treats -1 as "nothing selected" sees a real index after clears.
     */
    public static int selectedIndex;
    public static long nextEventTime;
    public static long lastEventTime;
    public static Hashtable npcTable;
    public static int pollInterval;
    public static int pageSize;
    public static long totalBytes;
    public static int retryCount;
    public static int timeoutMillis;

    static { Static.regClass(7); cinitclone(); }

    /**
     * Sets the default values. Fields not assigned here keep the Java zero, false or null default
     * until other code sets them, for example sessionToken, fallbackUrl, the item* arrays,
     * screenWidth and pendingIds. Some steps read fields assigned earlier in this method, so keep
     * that order.
     */
    public static void cinitclone() {
        // Tên ứng dụng mặc định
        appName = "DemoStudio";

        // URL máy chủ mặc định
        serverUrl = "http://updates.example/";

        // Loại kết nối mặc định
        connectionType = 2;

        // ID đối tác mặc định
        partnerId = "partner";

        // URL đăng nhập mặc định
        loginUrl = "203.0.113.10:7000/xj_login/xj_login";
        // -Dgame.server=host:port sends the login link to that server instead
        if (System.getProperty("game.server") != null) {
            // System.getProperty is read a second time here. Its value replaces loginUrl as given,
            // with no check of its form.
            loginUrl = System.getProperty("game.server");
        }

        // URL tải lên mặc định
        uploadUrl = "http://203.0.113.10:7000/xj_login/dcnuploadimg.jsp?";

        // Cài đặt cờ mặc định
        offlineMode = false;
        autoLogin = true;
        paused = false;
        soundMuted = false;
        vibrateEnabled = true;
        fullScreen = false;
        notifyEnabled = true;
        logEnabled = true;
        touchEnabled = true;

        // Cổng mạng mặc định
        loginPort = 11521;
        // Both ports are short fields, whose range ends at 32767, so a larger port number cannot
        // be held here.
        gamePort = 11522;

        // Số lần thử lại mặc định
        maxRetries = 3;
        retryCount = 0;
        timeoutMillis = 40000;

        // Dữ liệu nhân vật mặc định
        goldAmount = 0;
        experience = 0;
        vipLevel = 0;
        cooldownTicks = 0;

        // Phiên bản mặc định
        clientVersion = "2.0.1";
        resourceVersion = "1.3.2";

        // Cấp tối đa và trang mặc định
        maxLevel = 105;
        defaultPage = 3;

        // Lưới điểm ảnh mặc định
        gridSize = 8;

        // Kích thước menu mặc định
        menuCount = 23;
        // This must follow the menuCount assignment. menuLength copies the value at this moment,
        // 23, and later changes to menuCount do not carry over.
        menuLength = menuCount;
        maxMenuItems = 6;

        // Biến trạng thái mặc định
        isLoaded = false;
        needRefresh = false;
        loggedIn = true;
        isRecording = false;
        frameRate = 30;

        // Hằng số giao diện mặc định
        backgroundColor = 0x454545;

        // Tên nền tảng
        platformName = System.getProperty("microedition.platform");
        pageIndex = 0;

        // Mảng dữ liệu mặc định
        equipSlotNames = new String[] { "naked", "hair", "equip", "naked", "weapon", "pet",
                "equipeffect", "equipeffect", "weaponattack", "weaponeffect",
                "skill", "skill", "naked", "naked", "naked" };
        feedbackCategories = new String[] { "Vấn đề BUG", "Vấn đề Nạp tiền",
                "Vấn đề về vai trò tài khoản", "Ngoại lệ mục dữ liệu",
                "Các câu hỏi và gợi ý khác", "Đề xuất vận hành trò chơi" };
        armorNames = new String[] { "Vải", "Giáp nhẹ", "Giáp nặng", "Nhẫn", "Vòng cổ", "Thắt lưng" };
        qualityNames = new String[] { "Hư hỏng", "Thường gặp", "Tuyệt vời", "Tinh vi", "Sử thi", "Truyền thuyết" };
        // Six entries, the same count as qualityNames and rankNames.
        rarityColors = new int[] { 0x646464, 0x000000, 0x09D50C, 0x0355FD,
                0xFD03FD, 0xFF000C };
        levelColors = new int[] { 0x000000, 0x646464 };
        rankNames = new String[] { "", "Thường gặp", "Ưu tú", "Anh hùng", "Vua", "Chúa" };
        weaponNames = new String[] { "Dao găm", "Búa", "Thanh", "Cung", "Kiếm" };
        itemCategoryNames = new String[] { "Mũ", "Quần áo", "Găng tay", "Giày cao cổ", "Vũ khí",
                "Vòng cổ", "Thắt lưng", "Nhẫn", "Vòng tay",
                "Vật nuôi chiến đấu", "Thú cưng gắn kết" };
        // The system channel name appears three times in a row and the team name twice, so these
        // names are not unique keys and lookups have to go by index.
        chatChannelNames = new String[] { "Riêng tư", "Thế giới", "Quận", "Đội", "Giúp",
                "Hệ thống", "Hệ thống", "Hệ thống", "Đội",
                "Công cộng", "Gia đình", "GM" };
        chatColors = new int[] { 0xE600EE, 0xFF7800, 0x000000, 0x0C9FEB,
                0x59C600, 0xFF0000, 0xFF0000, 0xFF0000,
                0xFF0000, 0xFF0000, 0xAC0000, 0xE600EE, 0xFF0000 };
        // Four groups: the first three hold one id each, and the last gathers the other eight ids,
        // 3, 4, 5 and 7 through 11.
        skillGroups = new byte[][] { { 1 }, { 2 }, { 6 }, { 3, 4, 5, 7, 8, 9, 10, 11 } };

        pollInterval = 1000;
        pageSize = 50;

        // Cờ máy khách mặc định
        isSaving = false;
        isLoadingMap = false;
        isConnected = false;

        // Vị trí điều khiển giao diện mặc định
        tickCount = 0;
        selectedTab = 0;
        selectedRow = 0;
        // selectedIndex is the only selection field here that starts at -1, while tab and row
        // start at 0.
        selectedIndex = -1;

        // Bộ định thời mặc định
        lastSyncTime = 0L;
        lastSaveTime = 0L;
        lastPingTime = 0L;

        // Font và cấu hình hiển thị văn bản mặc định
        defaultFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
        // Font.getFont needs the MIDP lcdui classes, so the defaults can only be set where those
        // classes are present. The (byte) cast keeps only the low 8 bits, so a font taller than
        // 127 pixels would store a negative height.
        fontHeight = (byte) defaultFont.getHeight();
        // This is measured only after defaultFont is assigned above. The same byte cast applies,
        // so a text width above 127 pixels wraps around.
        chatLabelWidth = (byte) defaultFont.stringWidth("Trò chuyện");

        // Khởi tạo dòng menu mặc định
        menuStart = 6;
        // The cursor copies menuStart, so both begin at 6. This line must come after menuStart is
        // set, or the cursor would copy the old value.
        menuCursor = menuStart;

        // Thông báo tải mặc định
        loadingMessage = "Thu thập thông tin bản đồ ...";

        // ID đồ họa mặc định
        avatarIds = new short[][]{
            {2035, 1025},
            {2035, 1025},
            {2035, 1025},
            {2035, 1025}
        };
        // Five rows of two ids, whereas avatarIds above holds four identical rows.
        mapTileIds = new short[][]{
            {2501, 2501},
            {2601, 2601},
            {2908, 2901},
            {2703, 2701},
            {2801, 2801}
        };
        defaultIds = new short[]{352, 1025};

        pixelOffsets = new byte[]{10, 10, 10, 3};

        // Màu bảng màu mặc định
        palette = new int[]{0xAE9C80, 0x4D0F00};

        // Chỉ số màu mặc định
        colorIndices = new byte[]{13, 6, 2};

        // Bảng băm NPC mặc định
        npcTable = null;
    }

    // Xóa tất cả trạng thái cấu hình về 0/null
    public static void clears() {
        // clears does not rerun cinitclone. Afterwards every string, array, font and table reads
        // as null, so callers must not dereference them until cinitclone or other code fills them
        // again.
        appName = null;
        serverUrl = null;
        connectionType = 0;
        partnerId = null;
        // loginUrl becomes null as well, so a game.server override given at startup is lost until
        // cinitclone reads the property again.
        loginUrl = null;
        uploadUrl = null;
        offlineMode = false;
        lastSyncTime = 0L;
        lastSaveTime = 0L;
        lastPingTime = 0L;
        autoLogin = false;
        paused = false;
        soundMuted = false;
        vibrateEnabled = false;
        fullScreen = false;
        notifyEnabled = false;
        logEnabled = false;
        touchEnabled = false;
        maxRetries = 0;
        pixelOffsets = null;
        isLoaded = false;
        avatarIds = null;
        mapTileIds = null;
        defaultIds = null;
        maxMenuItems = 0;
        needRefresh = false;
        // loggedIn ends up false here, whereas cinitclone sets it to true.
        loggedIn = false;
        isRecording = false;
        frameRate = 0;
        sessionToken = null;
        platformName = null;
        pageIndex = 0;
        fallbackUrl = null;
        itemNames = null;
        itemIds = null;
        itemUnlocked = null;
        itemLevels = null;
        itemDescriptions = null;
        itemFlags = null;
        visibleRows = 0;
        logLimit = 0;
        itemCount = 0;
        backgroundColor = 0;
        slotIndex = 0;
        stateIndex = 0;
        gridSize = 0;
        scrollX = 0;
        scrollY = 0;
        pageWidth = 0;
        colorIndices = null;
        palette = null;
        clientVersion = null;
        resourceVersion = null;
        maxLevel = 0;
        defaultPage = 0;
        goldAmount = 0;
        experience = 0;
        vipLevel = 0;
        screenWidth = 0;
        screenHeight = 0;
        mapViewHeight = 0;
        offsetX = 0;
        offsetY = 0;
        cooldownTicks = 0;
        equipSlotNames = null;
        feedbackCategories = null;
        armorNames = null;
        qualityNames = null;
        rarityColors = null;
        levelColors = null;
        rankNames = null;
        weaponNames = null;
        itemCategoryNames = null;
        chatChannelNames = null;
        chatColors = null;
        skillGroups = null;
        isSaving = false;
        isLoadingMap = false;
        tickCount = 0;
        pendingIds = null;
        selectedTab = 0;
        selectedRow = 0;
        // With defaultFont cleared, fontHeight and chatLabelWidth also drop to 0 just below. Only
        // cinitclone measures them again.
        defaultFont = null;
        fontHeight = 0;
        chatLabelWidth = 0;
        menuStart = 0;
        menuCursor = 0;
        menuCount = 0;
        menuLength = 0;
        mapX = 0;
        mapY = 0;
        mapWidth = 0;
        mapHeight = 0;
        frameTimer = 0;
        idleTimer = 0;
        animTimer = 0;
        sleepTimer = 0;
        loadingMessage = null;
        loginPort = 0;
        gamePort = 0;
        isConnected = false;
        selectedIndex = 0;
        nextEventTime = 0L;
        lastEventTime = 0L;
        npcTable = null;
        pollInterval = 0;
        pageSize = 0;
        totalBytes = 0L;
        retryCount = 0;
        timeoutMillis = 0;
    }
}
