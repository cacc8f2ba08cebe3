/*
 * Holds the game's shared client state as one lazily created instance plus many static fields: map
 * geometry, entity and item tables, UI sprites and images, login and account data, and payment and
 * loading flags. Instance fields take the defaults written in their declarations each time the
 * constructor runs, and the constructor makes the new object the one getInstance returns. Static
 * fields get their starting values from cinitclone, which the static initializer runs once, while
 * clears drops the instance and sets the statics to zero, false or null. The class only stores
 * values; other code reads and writes its public fields directly.
 */
package game;

import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Image;

public class GameState {
	/**
	 * Assigned by every constructor call, so any later new GameState() replaces the object that
	 * getInstance hands out.
	 */
	private static GameState instance;
	public int offsetX = 0;
	public int offsetY = 0;
	public short mapX;
	public short mapY;
	public short mapWidth;
	public short mapHeight;
	public short cameraX;
	public short cameraY;
	public Vector npcList;
	public Vector monsterList;
	public boolean mapLoaded;
	public boolean sceneReady;
	/**
	 * Tile, grid and cell sizes default to 16 and the role height to 40; as instance fields they
	 * return to these values whenever a new instance is built.
	 */
	public byte tileWidth = 16;
	public byte tileHeight = 16;
	public byte gridWidth = 16;
	public byte roleHeight = 40;
	public byte cellWidth = 16;
	public byte cellHeight = 16;
	public byte[] mapData;
	public byte mapCols;
	public byte mapRows;
	public Hashtable npcTable;
	public Hashtable monsterTable;
	public Hashtable itemTable;
	public Hashtable skillTable;
	public Hashtable questTable;
	public Hashtable playerTable;
	public Hashtable petTable;
	public Hashtable effectTable;
	public Vector dropList;
	/**
	 * Two-byte static header buffers, allocated by cinitclone and set to null by clears, so they
	 * exist only while cinitclone has run more recently than clears.
	 */
	public static byte[] sendHeader;
	public byte[] packetBuffer;
	public int mapId;
	public String mapName;
	public static byte[] recvHeader;
	public int targetX;
	public int targetY;
	public byte direction;
	public boolean moving;
	public int moveStep;
	public short[][][] tileFrames;
	public short[][] tileClips;
	public Image[] tileImages;
	public short[][] objectClips;
	public Image[] objectImages;
	public short[][] effectClips;
	public Image[] effectImages;
	/**
	 * Read from GameConfig.displayModes when each instance is constructed, so that array must
	 * already hold at least one entry at that moment.
	 */
	public byte displayMode = GameConfig.displayModes[0];
	public Sprite roleSprite;
	public Hashtable spriteCache;
	public Hashtable imageCache;
	public Hashtable actionCache;
	/**
	 * Static counter that cinitclone leaves alone; only clears sets it back to 0.
	 */
	public static int frameCount;
	public Sprite cursorSprite;
	public static short selectedIndex;
	public Sprite hpBarSprite = null;
	public Sprite mpBarSprite = null;
	public Sprite expBarSprite = null;
	public Image headImage;
	public byte menuState;
	public Vector menuItems;
	public Sprite buttonSprite;
	public Sprite arrowSprite;
	public Sprite iconSprite;
	public Sprite numberSprite;
	public Sprite shadowSprite;
	public Image frameImage;
	public Sprite fontSprite;
	public Image bgImage;
	public Image titleImage;
	public Image panelImage;
	public Image barImage;
	public Sprite effectSprite;
	public Hashtable iconCache;
	public Image miniMapImage;
	public int panelWidth = 318;
	public int[] attributes;
	public int[] baseAttributes;
	public int[] bonusAttributes;
	public int[] equipIds;
	public int[] itemCounts;
	public static short popupWidth;
	public static short popupHeight;
	public static short tipWidth;
	public static short tipHeight;
	public Hashtable friendTable;
	public Hashtable enemyTable;
	public TextList chatList;
	public TextList noticeList;
	/**
	 * Six-entry static array allocated by cinitclone; clears sets it to null.
	 */
	public static int[] slotIds;
	/**
	 * Created by cinitclone and set to null by clears, so any use after clears needs cinitclone to
	 * run again first.
	 */
	public static MessageQueue messageQueue;
	public Hashtable shopTable;
	public Hashtable bagTable;
	public Hashtable storeTable;
	public Popup popup;
	public Vector chatMessages;
	public Vector systemMessages;
	public Popup confirmPopup;
	public Popup inputPopup;
	public Popup tipPopup;
	public Hashtable taskTable;
	public Hashtable titleTable;
	public Hashtable buffTable;
	public int money;
	/**
	 * Each instance builds its own TabPane, so replacing the instance also discards the current
	 * tab selection and scroll state.
	 */
	public TabPane tabPane = new TabPane();
	public byte tabIndex = 0;
	public int pageIndex = 0;
	public String[] tabLabels;
	public String[] menuLabels;
	public byte[] menuIds;
	public byte pageCount = 1;
	public Vector teamMembers;
	public Vector guildMembers;
	public Image iconImage;
	public Image faceImage;
	public Image arrowImage;
	public Image numberImage;
	public Image cursorImage;
	public int level = 1;
	public Role role;
	public boolean dead;
	public byte camp;
	public boolean autoFight;
	public Vector bagItems;
	public Vector equipItems;
	public Vector storeItems;
	public Vector shopItems;
	public Vector skillList;
	public Vector buffList;
	public Vector taskList;
	public Vector mailList;
	public Vector friendList;
	public Vector rankList;
	public Image portraitImage;
	public byte portraitIndex;
	public short[][] portraitClips;
	public Image weaponImage;
	public byte weaponIndex;
	public short[][] weaponClips;
	public Image mountImage;
	public Vector pathNodes;
	public Vector openList;
	public Vector closedList;
	public Vector eventList;
	public Vector scriptList;
	public int scriptIndex;
	public byte scriptState;
	public SceneView sceneView;
	public ChatView chatView;
	public MenuView menuView;
	public StatusView statusView;
	public byte viewState;
	public Hashtable npcDialogs;
	public Hashtable questDialogs;
	public int dialogIndex;
	public String dialogText;
	public int dialogX;
	public int dialogY;
	public byte dialogType;
	public byte dialogStep;
	public int[] dialogOptions;
	public short rewardItemId;
	public short rewardCount;
	public byte rewardType;
	public int rewardMoney;
	/**
	 * Starts at 1 rather than 0.
	 */
	public int buyCount = 1;
	public String inputText;
	public String inputTitle;
	public byte inputType;
	public byte inputMaxLength;
	public byte[] inputFlags;
	public String[] optionTexts;
	public String tipText;
	public boolean tipVisible;
	public Image[] iconImages;
	public byte[][] iconFrames;
	public short[][][] iconClips;
	public byte[][] iconTypes;
	public int tipTimer;
	public boolean loginDone;
	public String userName;
	public String password;
	public String serverName;
	public int serverId;
	public int serverPort;
	public byte serverState;
	public String serverHost;
	public int roleId;
	public int accountId;
	public String roleName;
	public byte roleJob;
	public byte roleSex;
	public int roleExp;
	public short roleLevel;
	public boolean newRole;
	public byte loginStep;
	/**
	 * Nine byte codes, 0 to 8. They are instance finals, not static, so each read goes through a
	 * GameState object.
	 */
	public final byte STATE_IDLE = 0;
	public final byte STATE_CONNECT = 1;
	public final byte STATE_LOGIN = 2;
	public final byte STATE_SELECT = 3;
	public final byte STATE_CREATE = 4;
	public final byte STATE_ENTER = 5;
	public final byte STATE_LOADING = 6;
	public final byte STATE_PLAYING = 7;
	public final byte STATE_EXIT = 8;
	public byte state;
	public int[][] rankData;
	public Image[] rankImages;
	public short[] rankIds;
	public String[] rankNames;
	public int rankCount;
	public byte rankType;
	public byte rankPage;
	public byte rankPageCount;
	public int scrollX;
	public int scrollY;
	public static int[][][][] animationData;
	public static int[][][] frameData;
	public static int highlightColor;
	/**
	 * Two preset login address strings, reachable by index 0 and 1.
	 */
	public String[] loginUrls = {"http://gmp.i139.cn/bizcontrol/LoginOnlineGame?sender=202&cpId=CP_ID_1&cpServiceId=CP_SERVICE_ID_1&fid=1000",
			"http://gmp.i139.cn/bizcontrol/LoginOnlineGame?sender=202&cpId=CP_ID_2&cpServiceId=CP_SERVICE_ID_2&fid=1000"};
	public static String sessionId;
	public static String serverAddress;
	public static boolean reconnecting;
	public static short reconnectCount;
	public static String[] serverNames;
	public static byte[] serverStates;
	public static String versionName;
	public static Vector pendingRequests;
	public Vector mailItems;
	public Vector tradeItems;
	public Vector auctionItems;
	public Vector giftItems;
	public String chatInput = "";
	public String whisperTarget = "";
	public String announcement = "";
	public String lastChat = null;
	public int chatChannel;
	public String[] channelNames;
	public Hashtable blackList;
	public int onlineCount;
	public byte focusIndex;
	/**
	 * Starts at -1 while focusIndex starts at 0, so the two differ on a fresh instance.
	 */
	public byte lastFocusIndex = -1;
	public boolean soundOn;
	public boolean musicOn;
	public String guildName;
	public String guildLeader;
	public String guildNotice;
	public String guildRank;
	public byte equipSlot;
	public int[] equipStats;
	public byte gemSlot;
	public int[] gemStats;
	public byte petSlot;
	public int[] petStats;
	public static boolean payEnabled;
	public String payMessage;
	public boolean paying;
	public boolean paySuccess;
	public boolean payFailed;
	public static String smsNumber;
	public static int smsIndex;
	public static boolean smsSent;
	public static boolean smsConfirmed;
	public static byte payType;
	public static byte payState;
	public static String smsContent;
	public static String payTitle;
	public static String payDescription;
	public static String payPrice;
	public static byte chargeType;
	public static String chargeCode;
	public static byte chargeIndex;
	public static long chargeTime;
	public static int chargeAmount;
	public static Image loadingImage;
	public static short loadingProgress;
	public static boolean loadingDone;
	public static boolean loadingFailed;
	public static String noticeTitle;
	public static String noticeText;
	public static String noticeUrl;
	public String[] activityNames;
	public String[] activityTexts;
	public Vector activityList;
	public Vector rewardList;
	public Vector signList;
	public Vector achievementList;
	public Hashtable activityTable;
	public Hashtable rewardTable;
	public static long loginTime;
	public static long serverTime;
	public static long pingTime;
	public static long syncTime;
	public static String serverMessage;
	public int expBonus;
	public int expRemain;
	public Vector bonusList;
	public short bonusRate;
	public short bonusDuration;
	public boolean bonusActive;
	public byte bonusType;
	public short bonusLevel;
	public String[] bonusTexts;
	public TeamView team;
	public Vector teamInvites;
	public int teamId;
	public String expTimeLabel = "经验剩余时间";

	static {
		Static.regClass(5);
		cinitclone();
	}

	public GameState() {
		instance = this;
	}

	/**
	 * Creates the instance on first use; later calls return that same object until clears sets it
	 * to null.
	 */
	public static GameState getInstance() {
		// the constructor registers itself as the instance
		if (instance == null)
			new GameState();
		return instance;
	}

	/**
	 * Sets the static fields to their starting values. Several sentinels start at -1 here
	 * (smsIndex, payType, chargeIndex, chargeAmount, loadingProgress and the four timestamps),
	 * whereas clears sets them to 0. It does not touch frameCount, selectedIndex, serverNames,
	 * serverStates, versionName, pendingRequests or payEnabled, so those keep whatever values they
	 * already held.
	 */
	public static void cinitclone() {
		sendHeader = new byte[2];
		recvHeader = new byte[2];
		popupWidth = 50;
		popupHeight = 20;
		tipWidth = 50;
		tipHeight = 30;
		slotIds = new int[6];
		// A new queue on each call, so running cinitclone again drops whatever the previous queue
		// held from this field.
		messageQueue = new MessageQueue();
		animationData = null;
		frameData = null;
		highlightColor = 16762219;
		sessionId = null;
		serverAddress = "";
		reconnecting = false;
		reconnectCount = 0;
		smsNumber = "";
		smsIndex = -1;
		smsSent = false;
		smsConfirmed = false;
		payType = -1;
		payState = 0;
		smsContent = "";
		payTitle = "";
		payDescription = "";
		payPrice = "";
		chargeType = 0;
		chargeCode = "";
		chargeIndex = -1;
		chargeTime = 0L;
		chargeAmount = -1;
		loadingImage = null;
		loadingProgress = -1;
		loadingDone = false;
		loadingFailed = false;
		noticeTitle = "";
		noticeText = "";
		noticeUrl = "";
		loginTime = -1L;
		serverTime = -1L;
		pingTime = -1L;
		syncTime = -1L;
		serverMessage = "";
	}

	/**
	 * Drops the instance so the next getInstance builds a fresh one with declaration defaults, and
	 * sets every static field to 0, false or null. Unlike cinitclone it allocates nothing, so
	 * sendHeader, recvHeader, slotIds and messageQueue stay null until cinitclone runs again.
	 */
	public static void clears() {
		instance = null;
		sendHeader = null;
		recvHeader = null;
		frameCount = 0;
		selectedIndex = 0;
		popupWidth = 0;
		popupHeight = 0;
		tipWidth = 0;
		tipHeight = 0;
		slotIds = null;
		messageQueue = null;
		animationData = null;
		frameData = null;
		highlightColor = 0;
		sessionId = null;
		serverAddress = null;
		reconnecting = false;
		reconnectCount = 0;
		serverNames = null;
		serverStates = null;
		versionName = null;
		pendingRequests = null;
		payEnabled = false;
		smsNumber = null;
		// After clears these index fields read 0, not the -1 that cinitclone gives them, so the
		// two resets leave different states.
		smsIndex = 0;
		smsSent = false;
		smsConfirmed = false;
		payType = 0;
		payState = 0;
		smsContent = null;
		payTitle = null;
		payDescription = null;
		payPrice = null;
		chargeType = 0;
		chargeCode = null;
		chargeIndex = 0;
		chargeTime = 0L;
		chargeAmount = 0;
		loadingImage = null;
		loadingProgress = 0;
		loadingDone = false;
		loadingFailed = false;
		noticeTitle = null;
		noticeText = null;
		noticeUrl = null;
		// Timestamps also end at 0 here, against -1 from cinitclone.
		loginTime = 0L;
		serverTime = 0L;
		pingTime = 0L;
		syncTime = 0L;
		serverMessage = null;
	}
}
