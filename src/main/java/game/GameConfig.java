/*
 * Holds the game's shared settings, text tables and layout measurements as public static fields
 * that other classes read and write directly. The static initializer calls Static.regClass(7) and
 * then cinitclone, which assigns the starting values and measures text sizes from the system font.
 * clears sets each field back to zero, false or null. Fields that cinitclone never assigns, such
 * as userName, taskNames, levelTable, armorMax and posX, keep their Java default until other code
 * sets them. Calling cinitclone after clears brings back the starting values it assigns.
 */
package game;

import java.util.Hashtable;

import javax.microedition.lcdui.Font;

public class GameConfig {

	public static String gameName;

	public static String homeUrl;
	public static int serverId;
	public static String partnerId;
	public static String loginUrl;
	public static String uploadUrl;
	public static boolean enableLog;
	public static long lastSyncTime;
	public static long lastSaveTime;
	public static long lastLoadTime;
	public static boolean soundOn;
	public static boolean vibrateOn;
	public static boolean paused;
	/**
	 * cinitclone copies this into fullscreen, showHud and showFps, so those three start equal to
	 * it. Changing it later does not update them.
	 */
	public static boolean defaultOn;
	public static boolean debugMode;
	public static boolean fullscreen;
	public static boolean showHud;
	public static boolean showFps;
	public static byte maxLevel;
	/**
	 * Starts with four entries, so every index from 0 up to maxLevel (3) is in range.
	 */
	public static byte[] levelBonuses;
	public static boolean hasTutorial;
	/**
	 * Each row is a coordinate pair. All four rows start with the same values.
	 */
	public static short[][] spawnPoints;
	public static short[][] mapRegions;
	public static short[] defaultPos;
	public static byte maxPlayers;
	public static boolean isOnline;
	public static boolean autoLogin;
	public static boolean needsUpdate;
	public static byte maxStamina;
	public static String userName;
	public static String platform;
	public static int state;
	public static String fallbackUrl;


	public static String[] taskNames;
	public static short[] itemIds;
	public static boolean[] flags;
	public static byte[] dropRates;
	public static String[] skillNames;
	public static byte[] equipSlots;
	public static byte weaponType;
	public static byte armorType;
	public static short bossId;
	public static int versionCode;
	public static byte iconId;
	public static byte mapId;
	public static byte pageSize;
	public static short hpMax;

	public static short mpMax;
	public static short expRate;
	public static byte[] colorCodes;
	public static int[] colorValues;

	public static String clientVersion;
	public static String protocolVersion;
	public static int serverPort;
	public static byte chatMode;
	public static int coinCount;
	public static short gemCount;
	public static byte tradeEnabled;
	public static short armorMax;
	public static short weaponMax;
	public static short ringMax;
	public static byte playerState;
	public static byte tagState;
	public static short reviveCount;


	public static String[] equipNames;
	public static String[] feedbackCategories;
	public static String[] armorNames;
	public static String[] qualityNames;
	public static int[] qualityColors;
	public static int[] colorPair;
	public static String[] rankNames;
	public static String[] weaponNames;
	public static String[] itemNames;

	public static String[] chatChannels;
	public static int[] chatColors;
	/**
	 * Jagged: the rows start with lengths 1, 1, 1 and 8. Code reading it must use each row's own
	 * length rather than a fixed width.
	 */
	public static byte[][] classMap;


	public static boolean isLoading;
	public static boolean isBusy;
	public static int frameCount;
	public static int[] levelTable;

	public static byte mapState;
	public static byte cameraMode;

	/**
	 * Built in cinitclone. fontHeight and chatLabelWidth are measured from it, so both are only
	 * meaningful after cinitclone has run, and clears sets them to 0.
	 */
	public static Font font;
	/**
	 * Stored as a byte, so a measured height over 127 pixels would wrap to a negative value.
	 */
	public static byte fontHeight;
	public static byte chatLabelWidth;
	public static byte rowGapA;
	public static byte rowGapB;
	public static byte columnSize;
	public static byte columnGap;
	public static short posX;
	public static short posY;
	public static short sizeW;
	public static short sizeH;
	public static int timerA;
	public static int timerB;
	public static int scoreA;
	public static int scoreB;
	public static String loadingText;
	public static short portStart;
	public static short portEnd;
	public static boolean isConnected;

	/**
	 * cinitclone starts this at -1, but clears sets it to 0, so the two resets leave different
	 * values.
	 */
	public static int selectedIndex;
	public static long lastTickA;
	public static long lastTickB;
	/**
	 * Left null by both cinitclone and clears, so code must create the table before storing
	 * anything in it.
	 */
	public static Hashtable npcTable;
	public static int maxCache;
	public static int pollInterval;
	public static long lastPoll;
	public static int retryCount;
	public static int timeout;

	static {
  Static.regClass(7);
  cinitclone();
	}

	/**
	 * Assignment order matters here. defaultOn, rowGapA, columnSize and font must each be set
	 * before the lines that copy or measure them, or those lines would read false, 0 or null.
	 */
	public static void cinitclone() {
  gameName = "PlayHub";
  homeUrl = "http://portal.example/";
  serverId = 2;
  partnerId = "partner";
  loginUrl = "203.0.113.3:7000/xj_login/xj_login";
  uploadUrl = "http://203.0.113.3:7000/xj_login/dcnuploadimg.jsp?";
  enableLog = false;
  lastSyncTime = 0L;
  lastSaveTime = 0L;
  lastLoadTime = 0L;
  soundOn = true;
  vibrateOn = false;
  paused = false;
  defaultOn = true;
  debugMode = false;
  fullscreen = defaultOn;
  showHud = defaultOn;
  showFps = defaultOn;
  maxLevel = 3;
  levelBonuses = new byte[]{10, 10, 10, 3};
  hasTutorial = false;
  spawnPoints = new short[][] { { 2035, 1025 }, { 2035, 1025 }, { 2035, 1025 }, { 2035, 1025 } };
  mapRegions = new short[][] {{2501,2501},{2601,2601},{2908,2901},{2703,2701},{2801,2801}};
  defaultPos = new short[] { 352, 1025 };
  maxPlayers = 6;
  isOnline = false;
  autoLogin = true;
  needsUpdate = false;
  maxStamina = 30;
  // System.getProperty returns null when the device does not define this property, so platform can
  // be null.
  platform = System.getProperty("microedition.platform");
  state = 0;
  fallbackUrl = "http://portal.example/";

  versionCode = 4539717;
  pageSize = 8;

  colorCodes = new byte[]{13,6,2};
  colorValues = new int[]{0xAE9C80, 0x4D0F00};

  clientVersion = "2.0.1";
  protocolVersion = "1.3.2";
  serverPort = 105;
  chatMode = 3;
  coinCount = 0;
  gemCount = 0;
  tradeEnabled = 0;
  reviveCount = 0;

  equipNames = new String[]{"naked","hair","equip","naked","weapon","pet","equipeffect","equipeffect","weaponattack","weaponeffect","skill","skill","naked","naked","naked"};
  feedbackCategories = new String[]{"Vấn đề BUG","Vấn đề Nạp tiền","Vấn đề về vai trò tài khoản","Ngoại lệ mục dữ liệu","Các câu hỏi và gợi ý khác","Đề xuất vận hành trò chơi"};
  armorNames = new String[]{"Vải","Giáp nhẹ","Giáp nặng","Nhẫn","Vòng cổ","Thắt lưng"};
  qualityNames = new String[]{"Hư hỏng","Thường gặp","Tuyệt vời","Tinh vi","Sử thi","Truyền thuyết"};
  qualityColors = new int[]{0x646464,0x000000,0x09D50C,0x0355FD,0xFD03FD,0xFF000C};
  colorPair = new int[]{0,0x646464};
  rankNames = new String[]{"","Thường gặp","Ưu tú","Anh hùng","Vua","Chúa"};
  weaponNames = new String[]{"Dao găm","Búa","Thanh","Cung","Kiếm"};
  itemNames = new String[]{"Mũ","Quần áo","Găng tay","Giày cao cổ","Vũ khí","Vòng cổ","Thắt lưng","Nhẫn","Vòng tay","Vật nuôi chiến đấu","Thú cưng gắn kết"};



  chatChannels = new String[]{"Riêng tư","Thế giới","Quận","Đội","Giúp","Hệ thống","Hệ thống","Hệ thống", "Đội", "Công cộng", "Gia đình", "GM"};
  chatColors = new int[]{0xE600EE, 0xFF7800, 0x000000, 0x0C9FEB, 0x59C600, 0xFF0000,0xFF0000, 0xFF0000,0xFF0000, 0xFF0000, 0xAC0000, 0xE600EE, 0xFF0000};
  classMap = new byte[][]{{1},{2},{6},{3,4,5,7,8,9,10,11}};

  isLoading = false;
  isBusy = false;
  frameCount = 0;

  mapState = 0;
  cameraMode = 0;
  // Face 0, style 0 and size 8 are Font.FACE_SYSTEM, STYLE_PLAIN and SIZE_SMALL.
  font = Font.getFont(0, 0, 8);
  fontHeight = (byte)font.getHeight();
  // Pixel width of this label in the small system font. The byte cast wraps if the width exceeds
  // 127.
  chatLabelWidth = (byte)font.stringWidth("Trò chuyện");
  rowGapA = 6;
  // Copies the value, so changing rowGapA later leaves rowGapB as it was. The same holds for
  // columnGap and columnSize.
  rowGapB = rowGapA;
  columnSize = 23;
  columnGap = columnSize;
  loadingText = "Thu thập thông tin bản đồ ...";
  portStart = 11521;
  portEnd = 11522;
  isConnected = false;
  selectedIndex = -1;
  npcTable = null;
  maxCache = 1000;
  pollInterval = 50;
  retryCount = 0;

  timeout = 40000;
	}

	/**
	 * After this call, font and the string and colour arrays are null. Code that reads them before
	 * cinitclone runs again will throw NullPointerException.
	 */
	public static void clears() {
  gameName = null;
  homeUrl = null;
  serverId = 0;
  partnerId = null;
  loginUrl = null;
  uploadUrl = null;
  enableLog = false;
  lastSyncTime = 0L;
  lastSaveTime = 0L;
  lastLoadTime = 0L;
  soundOn = false;
  vibrateOn = false;
  paused = false;
  defaultOn = false;
  debugMode = false;
  fullscreen = false;
  showHud = false;
  showFps = false;
  maxLevel = 0;
  levelBonuses = null;
  hasTutorial = false;
  spawnPoints = null;
  mapRegions = null;
  defaultPos = null;
  maxPlayers = 0;
  isOnline = false;
  autoLogin = false;
  needsUpdate = false;
  maxStamina = 0;
  userName = null;
  platform = null;
  state = 0;
  fallbackUrl = null;
  taskNames = null;
  itemIds = null;
  flags = null;
  dropRates = null;
  skillNames = null;
  equipSlots = null;
  weaponType = 0;
  armorType = 0;
  bossId = 0;
  versionCode = 0;
  iconId = 0;
  mapId = 0;
  pageSize = 0;
  hpMax = 0;
  mpMax = 0;
  expRate = 0;
  colorCodes = null;
  colorValues = null;
  clientVersion = null;
  protocolVersion = null;
  serverPort = 0;
  chatMode = 0;
  coinCount = 0;
  gemCount = 0;
  tradeEnabled = 0;
  armorMax = 0;
  weaponMax = 0;
  ringMax = 0;
  playerState = 0;
  tagState = 0;
  reviveCount = 0;
  equipNames = null;
  feedbackCategories = null;
  armorNames = null;
  qualityNames = null;
  qualityColors = null;
  colorPair = null;
  rankNames = null;
  weaponNames = null;
  itemNames = null;
  chatChannels = null;
  chatColors = null;
  classMap = null;
  isLoading = false;
  isBusy = false;
  frameCount = 0;
  levelTable = null;
  mapState = 0;
  cameraMode = 0;
  font = null;
  fontHeight = 0;
  chatLabelWidth = 0;
  rowGapA = 0;
  rowGapB = 0;
  columnSize = 0;
  columnGap = 0;
  posX = 0;
  posY = 0;
  sizeW = 0;
  sizeH = 0;
  timerA = 0;
  timerB = 0;
  scoreA = 0;
  scoreB = 0;
  loadingText = null;
  portStart = 0;
  portEnd = 0;
  isConnected = false;
  selectedIndex = 0;
  lastTickA = 0;
  lastTickB = 0;
  npcTable = null;
  maxCache = 0;
  pollInterval = 0;
  lastPoll = 0;
  retryCount = 0;
  timeout = 0;
	}
}
