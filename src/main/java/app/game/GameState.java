/*
 * Holds the game's shared state as one lazily created instance plus a large set of static fields;
 * every field but the instance reference is public and is read or written directly by other code.
 * The constructor records itself as the instance, and getInstance constructs only when none is
 * stored. The static initializer registers the class and then runs cinitclone once to fill the
 * statics, while clears nulls the instance reference and wipes the statics. Because clears leaves
 * 0 or null where cinitclone puts -1, an empty string or a new object, the statics only return to
 * their starting values when cinitclone runs again after clears.
 */
package app.game;

import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Image;

public class GameState {
    /**
     * Static, so it outlives any single reference; the constructor sets it, getInstance reads it
     * and clears sets it back to null.
     */
    private static GameState instance;
    public int cameraX = 0;
    public int cameraY = 0;
    public short mapWidth;
    public short mapHeight;
    public short tileWidth;
    public short tileHeight;
    public short viewWidth;
    public short viewHeight;
    public Vector spriteList;
    public Vector effectList;
    public boolean isLoading;
    public boolean isPaused;
    /**
     * These layout sizes start at 16, except panelHeight at 40. They are instance fields, so a
     * fresh instance built after clears gets these defaults again and loses anything assigned
     * before.
     */
    public byte fontHeight = 16;
    public byte lineSpacing = 16;
    public byte iconSize = 16;
    public byte panelHeight = 40;
    public byte buttonSize = 16;
    public byte buttonGap = 16;
    public byte[] saveData;
    public byte soundVolume;
    public byte difficulty;
    public Hashtable itemTable;
    public Hashtable monsterTable;
    public Hashtable skillTable;
    public Hashtable shopTable;
    public Hashtable questTable;
    public Hashtable npcTable;
    public Hashtable mapTable;
    public Hashtable imageTable;
    public Vector messageQueue;
    /**
     * Static, so unlike the instance fields it survives when a new GameState replaces the old one;
     * cinitclone allocates it with two bytes and clears sets it to null.
     */
    public static byte[] recordBuffer;
    public byte[] packetBuffer;
    public int sendCount;
    public String playerName;
    /**
     * Same lifecycle as recordBuffer: two bytes from cinitclone, null after clears.
     */
    public static byte[] sessionKey;
    public int gold;
    public int experience;
    public byte playerLevel;
    public boolean isInBattle;
    public int turnCount;
    public short[][][] tileLayers;
    public short[][] collisionMap;
    public Image[] tileImages;
    public short[][] objectMap;
    public Image[] objectImages;
    public short[][] eventMap;
    public Image[] eventImages;
    /**
     * Evaluated each time an instance is built, so GameConfig.gridTypes must already be a non-null
     * array with at least one element, otherwise the constructor, and with it getInstance, throws.
     */
    public byte moveSpeed = GameConfig.gridTypes[0];
    public SpriteAnimation hudPanel;
    public Hashtable animTable;
    public Hashtable effectTable;
    public Hashtable textTable;
    /**
     * Starts at 0 from its declaration; cinitclone never touches it, so only clears sets it back
     * to 0.
     */
    public static int frameCounter = 0;
    public SpriteAnimation menuPanel;
    /**
     * Like frameCounter, this is set by its declaration and reset only by clears.
     */
    public static short lastKey = 0;
    public SpriteAnimation dialogPanel = null;
    public SpriteAnimation statusPanel = null;
    public SpriteAnimation chatPanel = null;
    public Image fontImage;
    public byte screenMode;
    public Vector pendingOrders;
    public SpriteAnimation shopPanel;
    public SpriteAnimation bagPanel;
    public SpriteAnimation skillPanel;
    public SpriteAnimation equipPanel;
    public SpriteAnimation questPanel;
    public Image cursorImage;
    public SpriteAnimation tipPanel;
    public Image bgImage;
    public Image logoImage;
    public Image buttonImage;
    public Image frameImage;
    public SpriteAnimation loginPanel;
    public Hashtable soundTable;
    public Image iconImage;
    public int screenHeight = 318;
    public int[] hpValues;
    public int[] mpValues;
    public int[] attackValues;
    public int[] defenseValues;
    public int[] speedValues;
    /**
     * cinitclone gives these four limits 50, 20, 50 and 30 in declaration order, and clears sets
     * all four to 0.
     */
    public static short maxHp;
    public static short maxMp;
    public static short maxAttack;
    public static short maxDefense;
    public Hashtable serverTable;
    public Hashtable configTable;
    public Player inputHandler;
    public Player soundHandler;
    /**
     * cinitclone allocates six zeroed slots. After clears the array is null until cinitclone runs
     * again, so indexing it in between throws NullPointerException.
     */
    public static int[] timerValues;
    /**
     * One shared MessageBubble that cinitclone creates and clears sets to null.
     */
    public static MessageBubble resourceCache;
    public Hashtable cacheTable;
    public Hashtable pendingTable;
    public Hashtable sessionTable;
    public ItemGrid confirmDialog;
    public Vector todoList;
    public Vector historyList;
    public ItemGrid warningDialog;
    public ItemGrid infoDialog;
    public ItemGrid errorDialog;
    public Hashtable rankTable;
    public Hashtable rewardTable;
    public Hashtable taskTable;
    public int loadedCount;
    /**
     * Each instance builds its own ScrollMenu with only field defaults; its layout stays null
     * until one of its init methods runs.
     */
    public ScrollMenu pageList = new ScrollMenu();
    public byte pageState = 0;
    public int pageIndex = 0;
    public String[] menuLabels;
    public String[] buttonLabels;
    public byte[] imageData;
    public byte textSpeed = 1;
    public Vector chatLog;
    public Vector friendList;
    public Image avatarImage;
    public Image itemImage;
    public Image petImage;
    public Image mountImage;
    public Image titleImage;
    public int playerCount = 1;
    public MenuData soundPlayer;
    public boolean isConnected;
    public byte connectState;
    public boolean isLoggedIn;
    public Vector rankList;
    public Vector guildList;
    public Vector mailList;
    public Vector taskList;
    public Vector auctionList;
    public Vector tradeList;
    public Vector skillList;
    public Vector buffList;
    public Vector eventList;
    public Vector questList;
    public Image menuImage;
    public byte menuIndex;
    public short[][] spawnMap;
    public Image hudImage;
    public byte hudMode;
    public short[][] pathMap;
    public Image minimapImage;
    public Vector roomList;
    public Vector playerList;
    public Vector npcList;
    public Vector monsterList;
    public Vector itemList;
    public int tickCount;
    public byte weatherType;
    public Sprite mapLoader;
    public NpcSprite spriteLoader;
    public BagItem textRenderer;
    public Effect soundManager;
    public byte language;
    public Hashtable langTable;
    public Hashtable stringTable;
    public int lastError;
    public String serverUrl;
    public int retryCount;
    public int timeout;
    public byte bagCapacity;
    public byte equipSlots;
    public int[] itemCounts;
    public short posX;
    public short posY;
    public byte stageId;
    public int stageTimer;
    public int zoomLevel = 1;
    public String nickname;
    public String guildName;
    public byte vipLevel;
    public byte serverId;
    public byte[] mapData;
    public String[] chatNames;
    public String lastMessage;
    public boolean isTrading;
    public Image[] iconImages;
    public byte[][] tileData;
    public short[][][] animFrames;
    public byte[][] flagData;
    public int nextLevelExp;
    public boolean isVisible;
    public String titleText;
    public String subtitleText;
    public String hintText;
    public int cooldown;
    public int duration;
    public byte rank;
    public String groupName;
    public int killCount;
    public int deathCount;
    public String tooltipText;
    public byte alignment;
    public byte fontStyle;
    public int totalScore;
    public short combo;
    public boolean isDirty;
    public byte flashState;
    /**
     * These nine mode values run from 0 to 8. They are final instance fields, so they are reached
     * through an instance, not through the class.
     */
    public final byte MODE_NONE = 0;
    public final byte MODE_MOVE = 1;
    public final byte MODE_ATTACK = 2;
    public final byte MODE_TALK = 3;
    public final byte MODE_SHOP = 4;
    public final byte MODE_BAG = 5;
    public final byte MODE_SKILL = 6;
    public final byte MODE_MENU = 7;
    public final byte MODE_DEAD = 8;
    public byte selectedSlot;
    public int[][] statValues;
    public Image[] buttonImages;
    public short[] slotIds;
    public String[] slotNames;
    public int tradeGold;
    public byte sortMode;
    public byte filterMode;
    public byte tabIndex;
    public int scrollRow;
    public int scrollCol;
    /**
     * Both grid arrays are null after cinitclone as well as after clears; this class never
     * allocates them.
     */
    public static int[][][][] gridData;
    public static int[][][] gridLayers;
    /**
     * cinitclone stores a fixed integer here and clears sets it to 0.
     */
    public static int backgroundColor;
    /**
     * Two fixed request strings, kept per instance and rebuilt with each new GameState.
     */
    public String[] rechargeUrls = {
            "http://gmp.i139.cn/bizcontrol/LoginOnlineGame?sender=202&cpId=YOUR_CP_ID_1&cpServiceId=YOUR_CP_SERVICE_ID_1&fid=1000",
            "http://gmp.i139.cn/bizcontrol/LoginOnlineGame?sender=202&cpId=YOUR_CP_ID_2&cpServiceId=YOUR_CP_SERVICE_ID_2&fid=1000"
    };
    public static String pendingUrl;
    public static String pendingTitle;
    public static boolean isDebug;
    public static short sceneId;
    /**
     * cinitclone assigns nothing to the bulletin fields or globalEvents, so they stay null until
     * other code sets them, and clears returns them to null.
     */
    public static String[] bulletinLines;
    public static byte[] bulletinData;
    public static String bulletinText;
    public static Vector globalEvents;
    public Vector trophyList;
    public Vector rewardList;
    public Vector arenaList;
    public Vector bossList;
    public String playerTitle = "";
    public String guildTitle = "";
    public String worldName = "";
    public String chatTarget = null;
    public int bossHp;
    public String[] cityNames;
    public Hashtable cityTable;
    public int levelCap;
    public byte campId;
    /**
     * Starts at -1 rather than 0 on every new instance.
     */
    public byte lastTab = -1;
    public boolean isSwitching;
    public boolean isSaved;
    public String tipText;
    public String errorText;
    public String hostName;
    public String portText;
    public byte dropRate;
    public int[] dropCounts;
    public byte weaponType;
    public int[] armorValues;
    public byte accessoryType;
    public int[] accessoryValues;
    /**
     * Only clears writes this flag in this class; cinitclone leaves it as it is.
     */
    public static boolean isLoadingDone;
    public String signature;
    public boolean isRegistered;
    public boolean isRanked;
    public boolean isBlocked;
    /**
     * cinitclone gives serverMessage an empty string, but clears nulls it, so string calls on it
     * after clears alone throw NullPointerException.
     */
    public static String serverMessage;
    /**
     * currentMap, lastMapId and lastSceneId get -1 from cinitclone but 0 from clears, so after
     * clears alone they no longer read -1.
     */
    public static int currentMap;
    public static boolean isReconnecting;
    public static boolean isAutoPlay;
    /**
     * skillLevel and clanRank likewise go from -1 under cinitclone to 0 under clears.
     */
    public static byte skillLevel;
    public static byte mountLevel;
    public static String roleName;
    public static String guildRank;
    public static String titleName;
    public static String petName;
    public static byte petLevel;
    public static String clanName;
    public static byte clanRank;
    public static long startTime;
    public static int lastMapId;
    public static Image splashImage;
    public static short lastSceneId;
    public static boolean isFullscreen;
    public static boolean isMuted;
    public static String serverIp;
    public static String serverPort;
    public static String accountName;
    public String[] itemNames;
    public String[] skillNames;
    public Vector queuedPackets;
    public Vector sentPackets;
    public Vector ackPackets;
    public Vector retryPackets;
    public Hashtable itemCache;
    public Hashtable skillCache;
    /**
     * The four timestamps are -1 after cinitclone and 0 after clears.
     */
    public static long lastPingTime;
    public static long lastReadTime;
    public static long lastWriteTime;
    public static long lastSyncTime;
    public static String statusText;
    public int maxPlayers;
    public int minPlayers;
    public Vector logList;
    public short windowX;
    public short windowY;
    public boolean isWindowOpen;
    public byte windowMode;
    public short windowWidth;
    public String[] windowLabels;
    public WeatherEffect weatherEffect;
    public Vector eventQueue;
    public int eventCount;
    /**
     * A label text held per instance and recreated with each new GameState.
     */
    public String expTimeLabel = "经验剩余时间";

    /**
     * Writes the static reference, so every construction, not only the one made by getInstance,
     * becomes the instance returned afterwards.
     */
    public GameState() {
        instance = this;
    }

    /**
     * Relies on the constructor to store the new object, so the return reads the static field
     * rather than the result of the new expression. Once clears has nulled the reference, the next
     * call builds a fresh instance whose fields are back at their declared defaults.
     */
    public static GameState getInstance() {
        if (instance == null) {
            new GameState();
        }
        return instance;
    }

    /**
     * Sets the static fields to their starting values. The static initializer calls it once;
     * calling it again overwrites any changes, replaces the MessageBubble and reallocates
     * recordBuffer, sessionKey and timerValues.
     */
    public static void cinitclone() {
        recordBuffer = new byte[2];
        sessionKey = new byte[2];
        maxHp = 50;
        maxMp = 20;
        maxAttack = 50;
        maxDefense = 30;
        timerValues = new int[6];
        resourceCache = new MessageBubble();
        gridData = null;
        gridLayers = null;
        backgroundColor = 16762219;
        pendingUrl = null;
        pendingTitle = "";
        isDebug = false;
        sceneId = 0;
        serverMessage = "";
        currentMap = -1;
        isReconnecting = false;
        isAutoPlay = false;
        skillLevel = -1;
        mountLevel = 0;
        roleName = "";
        guildRank = "";
        titleName = "";
        petName = "";
        petLevel = 0;
        clanName = "";
        clanRank = -1;
        startTime = 0L;
        lastMapId = -1;
        splashImage = null;
        lastSceneId = -1;
        isFullscreen = false;
        isMuted = false;
        serverIp = "";
        serverPort = "";
        accountName = "";
        lastPingTime = -1L;
        lastReadTime = -1L;
        lastWriteTime = -1L;
        lastSyncTime = -1L;
        statusText = "";
    }

    /**
     * Nulls or zeroes the static fields, including the singleton reference, so getInstance no
     * longer returns the current instance. It covers more fields than cinitclone, such as
     * frameCounter, lastKey, the bulletin fields, globalEvents and isLoadingDone.
     */
    public static void clears() {
        instance = null;
        recordBuffer = null;
        sessionKey = null;
        frameCounter = 0;
        lastKey = 0;
        maxHp = 0;
        maxMp = 0;
        maxAttack = 0;
        maxDefense = 0;
        timerValues = null;
        resourceCache = null;
        gridData = null;
        gridLayers = null;
        backgroundColor = 0;
        pendingUrl = null;
        pendingTitle = null;
        isDebug = false;
        sceneId = 0;
        bulletinLines = null;
        bulletinData = null;
        bulletinText = null;
        globalEvents = null;
        isLoadingDone = false;
        serverMessage = null;
        currentMap = 0;
        isReconnecting = false;
        isAutoPlay = false;
        skillLevel = 0;
        mountLevel = 0;
        roleName = null;
        guildRank = null;
        titleName = null;
        petName = null;
        petLevel = 0;
        clanName = null;
        clanRank = 0;
        startTime = 0;
        lastMapId = 0;
        splashImage = null;
        lastSceneId = 0;
        isFullscreen = false;
        isMuted = false;
        serverIp = null;
        serverPort = null;
        accountName = null;
        lastPingTime = 0;
        lastReadTime = 0;
        lastWriteTime = 0;
        lastSyncTime = 0;
        statusText = null;
    }

    static {
        // Registration with Static comes first and cinitclone second. The field initialisers
        // declared above run before this block, because Java performs static initialisation in
        // textual order.
        Static.regClass(5);
        cinitclone();
    }
}
