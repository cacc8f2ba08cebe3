/*
 * Keeps most of the game's shared state as public fields on a single instance that other classes
 * reach through getInstance, as TabBar does for activeMenu. The constructor stores itself as that
 * instance, so any new construction replaces the previous one. Static fields are set in two ways:
 * the static initializer passes 5 to Static.regClass and runs cinitclone for the starting
 * defaults, while clears nulls or zeroes them and drops the instance. Instance fields get their
 * defaults again only when a new object is built.
 */
package unnamed;

import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Image;

public class GameState {

	/**
	 * Set only by the constructor and cleared by clears; getInstance builds a replacement whenever
	 * it is null.
	 */
	private static GameState instance;
	public int pageIndex = 0;
	public int frameCounter = 0;
	public short screenX;
	public short screenY;
	public short viewWidth;
	public short viewHeight;
	public short cursorX;
	public short cursorY;
	public Vector items;
	public Vector pendingItems;
	public boolean loaded;
	public boolean soundOn;
	/**
	 * These layout sizes are bytes, so any value stored in them must stay within -128 to 127; all
	 * start at 16 except panelHeight at 40.
	 */
	public byte cellSize = 16;
	public byte spacingX = 16;
	public byte spacingY = 16;
	public byte panelHeight = 40;
	public byte marginSize = 16;
	public byte marginGap = 16;
	public byte[] flags;
	public byte keyState;
	public byte menuState;
	public Hashtable spriteTable;
	public Hashtable nameTable;
	public Hashtable colorTable;
	public Hashtable iconTable;
	public Hashtable frameTable;
	public Hashtable textTable;
	public Hashtable stateTable;
	public Hashtable cache;
	public Vector events;
	/**
	 * Static two-byte arrays created by cinitclone and nulled by clears.
	 */
	public static byte[] headerBuffer;
	public byte[] saveBuffer;
	public int savedCount;
	public String lastMessage;
	public static byte[] keyBuffer;
	public int loadOffset;
	public int pendingAction;
	public byte phase;
	public boolean refreshNeeded;
	public int stepCount;
	public short[][][] mapLayers;
	public short[][] mapCells;
	public Image[] tileImages;
	public short[][] mapRoutes;
	public Image[] routeImages;
	public short[][] occupancy;
	public Image[] occupancyImages;
	/**
	 * Copied from GameConfig.colorIndices[0] when the object is built, so a later change to that
	 * array does not reach this field.
	 */
	public byte defaultFont = GameConfig.colorIndices[0];
	public Sprite cursorSprite ;
	public Hashtable indexTable;
	public Hashtable nameIndex;
	public Hashtable sheetTable;
	/**
	 * Neither of these is set by cinitclone; only clears resets them to 0.
	 */
	public static int stateStamp;
	public Sprite backgroundSprite ;
	public static short spawnLimit;
	public Sprite focusSprite = null;
	public Sprite selectSprite = null;
	public Sprite iconSprite = null;
	public Image bannerImage;
	public byte direction;
	public Vector history;
	public Sprite hudSprite ;
	public Sprite buttonSprite;
	public Sprite panelSprite ;
	public Sprite headSprite ;
	public Sprite bodySprite;
	public Image smallImage;
	public Sprite footSprite ;
	public Image iconImage;
	public Image labelImage;
	public Image overlayImage;
	public Image frameImage;
	public Sprite effectSprite ;
	public Hashtable spriteIndex;
	public Image shadowImage;
	public int screenLimit = 318;
	public int[] xs;
	public int[] ys;
	public int[] widths;
	public int[] heights;
	public int[] offsets;
	/**
	 * These four limits get 50, 20, 50 and 30 from cinitclone and 0 from clears.
	 */
	public static short limitA;
	public static short limitB;
	public static short limitC;
	public static short limitD;
	public Hashtable itemTable;
	public Hashtable actorTable;
	public Combatant leftFighter;
	public Combatant rightFighter;
	public static int[] timings;
	public static TipBubble tipBubble;
	public Hashtable scriptTable;
	public Hashtable eventTable;
	public Hashtable flagTable;
	/**
	 * TabBar.handleTouch makes this menu inactive when a tab is tapped, after checking it for
	 * null.
	 */
	public InventoryGrid activeMenu;
	public Vector actionQueue;
	public Vector waitQueue;
	public InventoryGrid secondaryMenu;
	public InventoryGrid tertiaryMenu;
	public InventoryGrid auxMenu;
	public Hashtable rowTable;
	public Hashtable sceneTable;
	public Hashtable langTable;
	public int lastSceneId;
	/**
	 * Each instance builds its own TabBar, so after clears and a new getInstance the tab bar is
	 * unset until its setup runs.
	 */
	public TabBar tabBar = new TabBar();//页签
	public byte scrollIndex = 0;
	public int scrollPos = 0;
	public String[] choices;
	public String[] hints;
	public byte[] dataBuffer;
	public byte mode = 1;
	public Vector pending;
	public Vector done;
	public Image leftImage;
	public Image rightImage;
	public Image topImage;
	public Image bottomImage;
	public Image centerImage;
	public int speed = 1;
	public ItemInfo scene;
	public boolean ready;
	public byte slot;
	public boolean active;
	public Vector rows;
	public Vector chatLog;
	public Vector nodes;
	public Vector edges;
	public Vector sprites;
	public Vector texts;
	public Vector icons;
	public Vector bubbles;
	public Vector effects;
	public Vector buffs;
	public Image textureImage;
	public byte tileKind;
	public short[][] tileMap;
	public Image minimapImage;
	public byte routeIndex;
	public short[][] routeMap;
	public Image gridImage;
	public Vector waypoints;
	public Vector rewards;
	public Vector lines;
	public Vector marks;
	public Vector notes;
	public int turnCount;
	public byte turnPhase;
	public Actor actor;
	public Npc npc;
	public BagIcon bagIcon ;
	public Mark mark;
	public byte moveDirection;
	public Hashtable attrTable;
	public Hashtable valueTable;
	public int score;
	public String playerName;
	public int gold;
	public int experience;
	public byte rankIndex;
	public byte classIndex;
	public int[] counts;
	public short damage;
	public short defense;
	public byte weaponIndex;
	public int hitCount;
	public int multiplier = 1;
	public String titleText;
	public String subtitle;
	public byte targetIndex;
	public byte selectedSlot;
	public byte[] rawBytes;
	public String[] names;
	public String message;
	public boolean gameOver;
	public Image[] frames;
	public byte[][] rowData;
	public short[][][] animData;
	public byte[][] animBytes;
	public int timerValue;
	public boolean finished;
	public String caption;
	public String footer;
	public String helpText;
	public int elapsed;
	public int maxScore;
	public byte kindIndex;
	public String prefix;
	public int cursorRow;
	public int cursorCol;
	public String suffix;
	public byte alignment;
	public byte orientation;
	public int waitTime ;
	public short sizeLimit ;
	public boolean inverted ;
	public byte flagByte;
	
	/**
	 * Declared final but not static, so every GameState carries its own copy and they are read
	 * through an object.
	 */
	public final byte KIND_0 = 0;
	public final byte KIND_1 = 1;
	public final byte KIND_2 = 2;
	public final byte KIND_3 = 3;
	public final byte KIND_4 = 4;
	public final byte KIND_5 = 5;
	public final byte KIND_6 = 6;
	public final byte KIND_7 = 7;
	public final byte KIND_8 = 8;

	public byte kind;
	public int[][] gridValues; 
	public Image[] imageSlots;
	public short[] shortValues;
	public String[] stringValues;
	public int viewOffset;
	public byte lastKind;
	public byte lastMode;
	public byte nextKind;
	public int yOffset;
	public int zOffset;
	
	/**
	 * Both caches start null in cinitclone and in clears alike.
	 */
	public static int[][][][] gridCache;
	public static int[][][] pathCache;
	public static int bgColor;

	public String[] serviceUrls = new String[]{
			"http://gmp.i139.cn/bizcontrol/LoginOnlineGame?sender=202&cpId=YOUR_CP_ID_1&cpServiceId=YOUR_CP_SERVICE_ID_1&fid=1000",
			"http://gmp.i139.cn/bizcontrol/LoginOnlineGame?sender=202&cpId=YOUR_CP_ID_2&cpServiceId=YOUR_CP_SERVICE_ID_2&fid=1000"
	};
	
	/**
	 * Of these statics, cinitclone sets only baseUrl, sessionName, loggedOut and pendingCount;
	 * tokens, keyBytes, serverName and pool keep the Java defaults until assigned.
	 */
	public static String baseUrl;
	public static String sessionName;
	public static boolean loggedOut;
	public static short pendingCount;
	public static String[] tokens;
	public static byte[] keyBytes;
	public static String serverName;
	public static Vector pool;

	public Vector inbox;
	public Vector outbox;
	public Vector archive;
	public Vector bookmarks;

	/**
	 * These three start as empty strings, so at start they can be measured or compared without a
	 * null check, unlike pendingText, which starts null.
	 */
	public String searchText = "";
	public String filterText = "";
	public String inputText = "";
	public String pendingText = null;

	public int maxRows;
	public String[] menuItems;
	public Hashtable menuTable;
	public int optionCount;
	public byte optionIndex;
	/**
	 * Starting at -1 keeps it apart from any option index of 0 or more.
	 */
	public byte lastOption = -1;
	public boolean hasMore;
	public boolean isBusy;
	public String hint;
	public String label;
	public String value;
	public String status;
	public byte stepIndex;
	public int[] levels;
	public byte rowIndex;
	public int[] costs;
	public byte colIndex;
	public int[] bonuses;
	/**
	 * Not set by cinitclone; it starts false and clears sets it false again.
	 */
	public static boolean recipesReady;
	public String lastInput;
	public boolean showHelp;
	public boolean showStats;
	public boolean showMap;

	public static String scriptName;
	public static int selectedId;
	public static boolean soundEnabled;
	public static boolean vibrateOn;
	public static byte difficulty;
	public static byte mapIndex;
	public static String nameA;
	public static String nameB;
	public static String nameC;
	public static String nameD;
	public static byte sortMode;
	public static String tagText;
	public static byte lastSort;
	public static long startMillis;
	public static int lastIndex;
	public static Image sharedImage;
	public static short sharedSlot;
	public static boolean firstRun;
	public static boolean reloadFlag;
	public static String tagC;
	public static String tagB;
	public static String tagA;

	public String[] choicesA;
	public String[] choicesB;
	public Vector hitList;
	public Vector hitListB;
	public Vector rewardList;
	public Vector logList;
	public Hashtable cacheA;
	public Hashtable cacheB;
	public static long timeA;
	public static long timeB;
	public static long timeC;
	public static long timeD;
	public static String tagD;
	public int bonusA;
	public int bonusB;
	public Vector queueList;
	public short posA;
	public short posB;
	public boolean paintFlag;
	public byte xIndex;
	public short speedA;
	public String[] lineTexts;
	public WeatherEffect sceneInfo;
	public Vector extraList;
	public int extraCount;
	public String expTimeLabel = "经验剩余时间";

	// Values that no declared field held; callers reach them under these names.
	public Object activeSkin;
	public int altSlotCount;
	public String alternateAccount;
	public String alternatePassword;
	public String[] announcements;
	public String announcer;
	public byte bagCount;
	public byte bagType;
	public Object battleState;
	public Vector blacklist;
	public static short bonusValue;
	public String[] cachedNames;
	public String[] cachedTexts;
	public String[] categories;
	public int chatStart;
	public static byte[] choiceRowCounts;
	public Vector clanList;
	public static byte clientInfo;
	public static byte commandKind;
	public static byte commandStage;
	public static String commandX;
	public static String commandY;
	public static String commandZ;
	public boolean confirmed;
	public byte critterCount;
	public Hashtable critters;
	public byte currentLevel;
	public String currentText;
	public int[] cursorTiles;
	public byte decoCount;
	public int defaultSlotCount;
	public ItemInfo detailInfo;
	public String detailQuery;
	public boolean dialogActive;
	public Vector entryTypes;
	public byte eventLevel;
	public String extraA;
	public String extraB;
	public Hashtable filterTables;
	public Npc focusActor;
	public Vector gangList;
	public static short giftCount;
	public Vector guildList;
	public boolean hasLabel;
	public static String headerText;
	public boolean hintShown;
	public Object iconSheet;
	public int inputTarget;
	public String inviterName;
	public static boolean isNewSession;
	public int itemTotal;
	public Object lastPage;
	public int lastTick;
	public byte levelA;
	public byte levelB;
	public byte levelC;
	public byte levelE;
	public Vector mailEntries;
	public Hashtable mailTable;
	public short[][][] mapData;
	public Object mapState;
	public Hashtable memberTable;
	public short mode2;
	public byte nextScreen;
	public Vector npcIds;
	public Hashtable npcMap;
	public Hashtable optionTable;
	public Vector options;
	public short pageNo;
	public short pageTotal;
	public Combatant partner;
	public byte partnerCount;
	public Pet partnerPet;
	/** The skill (flags 0) or item (flags 1) and its id that screen 1 uses once the game is ready. */
	public DataRecord pendingUse;
	public String password;
	public boolean payPending;
	public static boolean pendingAccept;
	public static String pendingCode;
	public Object pendingEffect;
	public String pendingName;
	public String pendingNickname;
	public Object pendingPos;
	public static boolean pendingReady;
	public byte pendingSlot;
	public Object pendingTrade;
	public int playerLevel;
	public int pointX;
	public int pointY;
	public Object previewActor;
	public static int propName;
	public byte punchStones;
	public Object questData;
	public Object rankMap;
	public byte recipeCountA;
	public byte recipeCountB;
	public byte recipeCountC;
	public String recipeText;
	public byte relation;
	public byte relationKind;
	public int roomId;
	public Object roster;
	public Vector routeIds;
	public byte screenState;
	public int selectedCell;
	public byte selectedHole;
	public ItemData selectedItem;
	public int selectedItemId;
	public Object selectedNpc;
	public int selectedPrice;
	public byte selectedType;
	public int selectionIndex;
	public int sequence;
	public Object sessionSource;
	public static String sessionStamp;
	public Vector shopRows;
	public String[] shopValues;
	public boolean showDetail;
	public boolean skipRedraw;
	public int slotIndex;
	public Vector sourceList;
	public Vector squadList;
	public String[] statusRow;
	public String statusText;
	public Vector subOptions;
	public Vector subSubOptions;
	public Hashtable subTable;
	public static int[] tabCounts;
	public static int timerId;
	public byte tradeStep;


	static {
		// Runs once when the class loads. clears does not run it again, so after clears the
		// statics stay zero or null until cinitclone is called.
		Static.regClass(5);
		cinitclone();
	}

	/**
	 * Storing itself here is why getInstance can call a bare new GameState() and still fill
	 * instance.
	 */
	public GameState() {
		instance = this;
	}

	/**
	 * Builds the object lazily on first use and returns the same one until clears drops it.
	 */
	public static GameState getInstance() {
		if (instance == null) {
			new GameState();
		}
		return instance;
	}

	// Resets static fields to their initial values
	public static void cinitclone() {
		// Sets the non-zero starting values, for example -1 for selectedId, difficulty, lastSort,
		// lastIndex, sharedSlot and the four times, which clears turns into 0. stateStamp,
		// spawnLimit, tokens, keyBytes, serverName, pool and recipesReady are left out.
		headerBuffer = new byte[2];
		keyBuffer = new byte[2];
		limitA = 50;
		limitB = 20;
		limitC = 50;
		limitD = 30;
		timings = new int[6];
		// Each run creates a new TipBubble, replacing whichever one was held.
		tipBubble = new TipBubble();
		gridCache = (int[][][][]) null;
		pathCache = (int[][][]) null;
		bgColor = 0xFFC56B;
		baseUrl = null;
		sessionName = "";
		loggedOut = false;
		pendingCount = 0;
		scriptName = "";
		selectedId = -1;
		soundEnabled = false;
		vibrateOn = false;
		difficulty = -1;
		mapIndex = 0;
		nameA = "";
		nameB = "";
		nameC = "";
		nameD = "";
		sortMode = 0;
		tagText = "";
		lastSort = -1;
		startMillis = 0L;
		lastIndex = -1;
		sharedImage = null;
		sharedSlot = -1;
		firstRun = false;
		reloadFlag = false;
		tagC = "";
		tagB = "";
		tagA = "";
		timeA = -1L;
		timeB = -1L;
		timeC = -1L;
		timeD = -1L;
		tagD = "";
	}

	public static void clears() {
		// Drops the singleton and every static reference; the instance fields go with the old
		// object.
		instance = null;
		headerBuffer = null;
		keyBuffer = null;
		stateStamp = 0;
		spawnLimit = 0;
		limitA = 0;
		limitB = 0;
		limitC = 0;
		limitD = 0;
		timings = null;
		tipBubble = null;
		gridCache = null;
		pathCache = null;
		bgColor = 0;
		baseUrl = null;
		sessionName = null;
		loggedOut = false;
		pendingCount = 0;
		tokens = null;
		keyBytes = null;
		serverName = null;
		pool = null;
		recipesReady = false;
		scriptName = null;
		selectedId = 0;
		soundEnabled = false;
		vibrateOn = false;
		difficulty = 0;
		mapIndex = 0;
		nameA = null;
		nameB = null;
		nameC = null;
		nameD = null;
		sortMode = 0;
		tagText = null;
		lastSort = 0;
		startMillis = 0L;
		lastIndex = 0;
		sharedImage = null;
		sharedSlot = 0;
		firstRun = false;
		reloadFlag = false;
		tagC = null;
		tagB = null;
		tagA = null;
		timeA = 0L;
		timeB = 0L;
		timeC = 0L;
		timeD = 0L;
		tagD = null;
		bonusValue = 0;
		choiceRowCounts = null;
		clientInfo = 0;
		commandKind = 0;
		commandStage = 0;
		commandX = null;
		commandY = null;
		commandZ = null;
		giftCount = 0;
		headerText = null;
		isNewSession = false;
		pendingAccept = false;
		pendingCode = null;
		pendingReady = false;
		propName = 0;
		sessionStamp = null;
		tabCounts = null;
		timerId = 0;
	}
}
