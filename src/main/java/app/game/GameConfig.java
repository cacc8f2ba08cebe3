/*
 * Holds the game's shared settings, lookup tables and loose runtime state as public static fields
 * that any class reads and writes directly. The static block at the bottom runs when the class
 * first loads: it calls Static.regClass(7) and then cinitclone(), so every field has its startup
 * value before any other code sees it. cinitclone() fills in defaults, and clears() sets every
 * field back to zero, false or null. Fields that cinitclone() never assigns, such as selectedName,
 * the item arrays and hpBonus, keep the Java default until some other code sets them.
 */
package app.game;

import java.util.Hashtable;

import javax.microedition.lcdui.Font;

public class GameConfig {
   public static String appName;
   public static String serverUrl;
   public static int platformId;
   public static String partnerName;
   public static String loginUrl;
   public static String uploadImageUrl;
   public static boolean hasPendingLogin;
   public static long timeStampA;
   public static long timeStampB;
   public static long timeStampC;
   public static boolean soundEnabled;
   public static boolean vibrateEnabled;
   public static boolean fullscreenEnabled;
   /**
    * Seed for showHealthBars, showDamageText and showEffects: cinitclone copies its value into all
    * three, so changing this default changes those three as well.
    */
   public static boolean defaultFlagE;
   public static boolean showNames;
   public static boolean showHealthBars;
   public static boolean showDamageText;
   public static boolean showEffects;
   public static byte sceneIndex;
   public static byte[] levelSteps;
   public static boolean isDebugMode;
   public static short[][] attackFrames;
   public static short[][] mapSpawnTable;
   public static short[] defaultPosition;
   public static byte maxPlayers;
   public static boolean isMuted;
   public static boolean isAutoSave;
   public static boolean isOffline;
   public static byte fpsLimit;
   public static String selectedName;
   public static String platformName;
   public static int netState;
   public static String backupServerUrl;
   /**
    * The fields from messageList through itemLevels are not set in cinitclone, so they stay null
    * or zero after startup and after clears().
    */
   public static String[] messageList;
   public static short[] itemIds;
   public static boolean[] slotEnabled;
   public static byte[] itemTypes;
   public static String[] itemNames;
   public static byte[] itemLevels;
   public static byte rowCount;
   public static byte colCount;
   public static short scrollOffset;
   public static int colorKey;
   public static byte selectionIndex;
   public static byte mapIndex;
   public static byte tileSize;
   public static short viewWidth;
   public static short viewHeight;
   public static short cameraSpeed;
   public static byte[] gridTypes;
   public static int[] colorPalette;
   public static String clientVersion;
   public static String protocolVersion;
   public static int maxCommandId;
   public static byte clanLevel;
   public static int waitTicks;
   public static short cooldown;
   public static byte questStep;
   /**
    * cinitclone never sets hpBonus, so it stays 0 until something else assigns it;
    * NpcSprite.setTextLines uses half of it as the wrap width.
    */
   public static short hpBonus;
   public static short mpBonus;
   public static short expBonus;
   public static byte offsetX;
   public static byte offsetY;
   public static short retryCount;
   public static String[] equipSlotNames;
   public static String[] supportTopics;
   public static String[] armorNames;
   public static String[] rarityNames;
   public static int[] rarityColors;
   public static int[] colorPairs;
   public static String[] rankNames;
   public static String[] weaponTypes;
   public static String[] accessoryNames;
   public static String[] channelNames;
   public static int[] chatColors;
   public static byte[][] skillGroups;
   public static boolean isLoading;
   public static boolean isPaused;
   public static int loadProgress;
   public static int[] pendingIds;
   public static byte loginState;
   public static byte logoutState;
   public static Font defaultFont;
   public static byte fontHeight;
   public static byte chatLabelWidth;
   public static byte menuTabA;
   public static byte menuTabB;
   public static byte menuTabC;
   public static byte menuTabD;
   public static short minX;
   public static short minY;
   public static short maxX;
   public static short maxY;
   public static int tempCountA;
   public static int tempCountB;
   public static int lastSeqA;
   public static int lastSeqB;
   public static String mapScanMessage;
   public static short packetIdA;
   public static short packetIdB;
   public static boolean isSynced;
   /**
    * Starts at -1 from cinitclone, but clears() sets it to 0, so after a reset it looks like a
    * valid index until cinitclone runs again.
    */
   public static int selectedIndex;
   public static long lastSyncTime;
   public static long lastPingTime;
   /**
    * Left null by both cinitclone and clears(); any code that uses it must create the table first.
    */
   public static Hashtable pendingRequests;
   public static int pollIntervalMs;
   public static int batchSize;
   public static long lastSaveTime;
   public static int retryDelay;
   public static int timeoutMs;

   /**
    * Assigns the startup defaults in place, covering only a subset of the fields. Calling it after
    * clears() brings those values back, but fields it never touches stay null or zero.
    */
   public static void cinitclone() {
      appName = "NovaPlay";
      serverUrl = "http://portal.example/";
      platformId = 2;
      partnerName = "partner";
      loginUrl = "203.0.113.7:7000/xj_login/xj_login";
      uploadImageUrl = "http://203.0.113.7:7000/xj_login/dcnuploadimg.jsp?";
      hasPendingLogin = false;
      timeStampA = 0L;
      timeStampB = 0L;
      timeStampC = 0L;
      soundEnabled = true;
      vibrateEnabled = false;
      fullscreenEnabled = false;
      // Must come before the three assignments below that copy it, or they would copy false
      // instead of true.
      defaultFlagE = true;
      showNames = false;
      showHealthBars = defaultFlagE;
      showDamageText = defaultFlagE;
      showEffects = defaultFlagE;
      sceneIndex = 3;
      levelSteps = new byte[]{10, 10, 10, 3};
      isDebugMode = false;
      attackFrames = new short[][]{{2035, 1025}, {2035, 1025}, {2035, 1025}, {2035, 1025}};
      mapSpawnTable = new short[][]{{2501, 2501}, {2601, 2601}, {2908, 2901}, {2703, 2701}, {2801, 2801}};
      defaultPosition = new short[]{352, 1025};
      maxPlayers = 6;
      isMuted = false;
      isAutoSave = true;
      isOffline = false;
      fpsLimit = 30;
      // System.getProperty returns null when the device does not report this property, so readers
      // of platformName must allow for null.
      platformName = System.getProperty("microedition.platform");
      netState = 0;
      backupServerUrl = "http://portal.example/";
      colorKey = 4539717;
      tileSize = 8;
      gridTypes = new byte[]{13, 6, 2};
      colorPalette = new int[]{11443328, 5050112};
      clientVersion = "2.0.1";
      protocolVersion = "1.3.2";
      maxCommandId = 105;
      clanLevel = 3;
      waitTicks = 0;
      cooldown = 0;
      questStep = 0;
      retryCount = 0;
      // Lookup by slot index: several slots share the same name (naked, equipeffect, skill), so a
      // name does not identify a single slot.
      equipSlotNames = new String[]{"naked", "hair", "equip", "naked", "weapon", "pet", "equipeffect", "equipeffect", "weaponattack", "weaponeffect", "skill", "skill", "naked", "naked", "naked"};
      // Vietnamese UI labels, indexed by position; the order of each array is what callers rely
      // on.
      supportTopics = new String[]{"Vấn đề BUG", "Vấn đề Nạp tiền", "Vấn đề về vai trò tài khoản", "Ngoại lệ mục dữ liệu", "Các câu hỏi và gợi ý khác", "Đề xuất vận hành trò chơi"};
      armorNames = new String[]{"Vải", "Giáp nhẹ", "Giáp nặng", "Nhẫn", "Vòng cổ", "Thắt lưng"};
      rarityNames = new String[]{"Hư hỏng", "Thường gặp", "Tuyệt vời", "Tinh vi", "Sử thi", "Truyền thuyết"};
      rarityColors = new int[]{6579300, 0, 644364, 218621, 16581629, 16711692};
      colorPairs = new int[]{0, 6579300};
      rankNames = new String[]{"", "Thường gặp", "Ưu tú", "Anh hùng", "Vua", "Chúa"};
      weaponTypes = new String[]{"Dao găm", "Búa", "Thanh", "Cung", "Kiếm"};
      accessoryNames = new String[]{"Mũ", "Quần áo", "Găng tay", "Giày cao cổ", "Vũ khí", "Vòng cổ", "Thắt lưng", "Nhẫn", "Vòng tay", "Vật nuôi chiến đấu", "Thú cưng gắn kết"};
      channelNames = new String[]{"Riêng tư", "Thế giới", "Quận", "Đội", "Giúp", "Hệ thống", "Hệ thống", "Hệ thống", "Đội", "Công cộng", "Gia đình", "GM"};
      // Colours are looked up by channel index next to channelNames, so the order of the two
      // arrays has to stay matched.
      chatColors = new int[]{15073518, 16742400, 0, 827371, 5883392, 16711680, 16711680, 16711680, 16711680, 16711680, 11272192, 15073518, 16711680};
      // Four groups of ids: the first three hold one id each, and the last one gathers ids 3, 4, 5
      // and 7 through 11.
      skillGroups = new byte[][]{{1}, {2}, {6}, {3, 4, 5, 7, 8, 9, 10, 11}};
      isLoading = false;
      isPaused = false;
      loadProgress = 0;
      loginState = 0;
      logoutState = 0;
      // In MIDP, 0, 0 and 8 are the system face, plain style and small size; the two lines below
      // measure with this font, so it must be created first.
      defaultFont = Font.getFont(0, 0, 8);
      // The height is cast to byte, so a font taller than 127 pixels would wrap to a wrong value;
      // the width below has the same limit.
      fontHeight = (byte)defaultFont.getHeight();
      chatLabelWidth = (byte)defaultFont.stringWidth("Trò chuyện");
      // The chained assignment gives menuTabA and menuTabB the same value (6), and menuTabC and
      // menuTabD the same value (23) on the next line.
      menuTabB = menuTabA = 6;
      menuTabD = menuTabC = 23;
      mapScanMessage = "Thu thập thông tin bản đồ ...";
      packetIdA = 11521;
      packetIdB = 11522;
      isSynced = false;
      // -1 marks that nothing is selected yet.
      selectedIndex = -1;
      pendingRequests = null;
      pollIntervalMs = 1000;
      batchSize = 50;
      retryDelay = 0;
      timeoutMs = 40000;
   }

   /**
    * Sets every field, including those cinitclone skips, to its Java default, which drops all
    * references to arrays, strings and the font. After this, code that reads defaultFont or any
    * table gets null until cinitclone() runs again.
    */
   public static void clears() {
      appName = null;
      serverUrl = null;
      platformId = 0;
      partnerName = null;
      loginUrl = null;
      uploadImageUrl = null;
      hasPendingLogin = false;
      timeStampA = 0L;
      timeStampB = 0L;
      timeStampC = 0L;
      soundEnabled = false;
      vibrateEnabled = false;
      fullscreenEnabled = false;
      defaultFlagE = false;
      showNames = false;
      showHealthBars = false;
      showDamageText = false;
      showEffects = false;
      sceneIndex = 0;
      levelSteps = null;
      isDebugMode = false;
      attackFrames = null;
      mapSpawnTable = null;
      defaultPosition = null;
      maxPlayers = 0;
      isMuted = false;
      isAutoSave = false;
      isOffline = false;
      fpsLimit = 0;
      selectedName = null;
      platformName = null;
      netState = 0;
      backupServerUrl = null;
      messageList = null;
      itemIds = null;
      slotEnabled = null;
      itemTypes = null;
      itemNames = null;
      itemLevels = null;
      rowCount = 0;
      colCount = 0;
      scrollOffset = 0;
      colorKey = 0;
      selectionIndex = 0;
      mapIndex = 0;
      tileSize = 0;
      viewWidth = 0;
      viewHeight = 0;
      cameraSpeed = 0;
      gridTypes = null;
      colorPalette = null;
      clientVersion = null;
      protocolVersion = null;
      maxCommandId = 0;
      clanLevel = 0;
      waitTicks = 0;
      cooldown = 0;
      questStep = 0;
      hpBonus = 0;
      mpBonus = 0;
      expBonus = 0;
      offsetX = 0;
      offsetY = 0;
      retryCount = 0;
      equipSlotNames = null;
      supportTopics = null;
      armorNames = null;
      rarityNames = null;
      rarityColors = null;
      colorPairs = null;
      rankNames = null;
      weaponTypes = null;
      accessoryNames = null;
      channelNames = null;
      chatColors = null;
      skillGroups = null;
      isLoading = false;
      isPaused = false;
      loadProgress = 0;
      pendingIds = null;
      loginState = 0;
      logoutState = 0;
      defaultFont = null;
      fontHeight = 0;
      chatLabelWidth = 0;
      menuTabA = 0;
      menuTabB = 0;
      menuTabC = 0;
      menuTabD = 0;
      minX = 0;
      minY = 0;
      maxX = 0;
      maxY = 0;
      tempCountA = 0;
      tempCountB = 0;
      lastSeqA = 0;
      lastSeqB = 0;
      mapScanMessage = null;
      packetIdA = 0;
      packetIdB = 0;
      isSynced = false;
      selectedIndex = 0;
      lastSyncTime = 0L;
      lastPingTime = 0L;
      pendingRequests = null;
      pollIntervalMs = 0;
      batchSize = 0;
      lastSaveTime = 0L;
      retryDelay = 0;
      timeoutMs = 0;
   }

   static {
      // Registration with Static happens before the defaults are loaded.
      Static.regClass(7);
      cinitclone();
   }
}
