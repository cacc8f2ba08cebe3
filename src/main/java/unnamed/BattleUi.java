/*
 * Holds the state, display text and scene routing of one UI scene that is shared through a static
 * singleton. getInstance or the constructor publishes the object in instance, and init then
 * prepares the per-show fields: it resets amount, hides the GameScreen2 panel, places menuX and
 * allocates the three-byte packetData that setRgb fills. sendPending leaves the scene, picking the
 * next scene from mode, BattleScreen.pendingFlag and cellHeight, and then flushes queued actions.
 * release undoes init and also clears many shared GameState caches, so it must run after the last
 * use of packetData, because setRgb needs that buffer to exist.
 */
package unnamed;
import java.util.Hashtable;
import java.util.Vector;
import javax.microedition.lcdui.Image;

/**
 * Implements GameScene, so the scene manager drives it through onFocus, init and release. Most
 * public fields are read and written directly by other classes, not through accessors.
 */
public class BattleUi implements GameScene {
	public boolean enabled = false;
	/**
	 * Copies the focus flag straight into enabled. Nothing else in the shown code changes enabled,
	 * so it stays false until the first onFocus(true).
	 */
	public void onFocus(boolean isFocus) {
		this.enabled = isFocus;
	}
	public final String addBlackNameLabel = "Thêm tên màu đen";
	public boolean drawHighlight;
	public boolean isBusy;

	/**
	 * The display strings are final and initialised with constants, so they are compile-time
	 * constants. Even so, they are instance fields, and callers read them through the instance.
	 */
	private final String levelLabel = "Cấp";
	private final String rewardPrompt = "Chọn vật phẩm thưởng";
	private final String youLabel = "Bạn";
	private final String stillLabel = "Vẫn";
	private final String willReceiveLabel = "Sẽ nhận được";
	private final String questLabel = "Nhiệm vụ";
	private final String characterStatusLabel = "Tình trạng nhân vật";
	public final String nicknameLabel = "Biệt danh:";
	public final String ratingLabel = "Đánh giá:";
	private final String raceLabel = "Chủng tộc:";
	private final String genderLabel = "Giới tính3:";
	public final String careerLabel = "Sự nghiệp:";
	public final String guildLabel = "Bang:";
	private final String guildRoleLabel = "Chức vụ bang hội:";
	private final String expLabel = "Kinh nghiệm:";
	private final String shellLabel = "Sò:";
	private final String spouseLabel = "Bạn đời:";
	private final String masterLabel = "Sư phụ:";
	private final String discipleLabel = "Đệ tử:";
	private final String strengthLabel = "Sức:";
	private final String agilityLabel = "Nhanh:";
	private final String intellectLabel = "Trí:";
	private final String vitalityLabel = "Thể lực:";
	private final String spiritLabel = "Tinh thần:";
	private final String luckLabel = "May mắn:";
	private final String hpLabel = "Máu:";
	private final String mpLabel = "Mana:";
	private final String attackPhysLabel = "Tấn công vật lý:";
	private final String critPhysLabel = "Cấp bạo kích vật lý:";
	private final String critMagicLabel = "Cấp bạo kích pháp thuật:";
	private final String accuracyMagicLabel = "Chính xác pháp thuật:";
	private final String accuracyPhysLabel = "Chính xác vật lý:";
	private final String agilityPhysLabel = "Nhanh nhẹn vật lý";
	private final String defensePhysLabel = "Phòng ngự vật lý:";
	private final String attackMagicLabel = "Công kích pháp thuật:";
	private final String dodgePhysLabel = "Né tránh vật lý:";
	private final String noneLabel = "Không";
	private final String resistDarkLabel = "Kháng Ám Ảnh:";
	private final String resistHolyLabel = "Kháng thần thánh:";
	private final String resistFireLabel = "Kháng hỏa diễm:";
	private final String resistIceLabel = "Kháng băng sương:";
	private final String resistNatureLabel = "Kháng tự nhiên:";
	private final String deathCountLabel = "Số lần bị giết:";
	private final String killCountLabel = "Số địch bị giết";
	private final String tournamentWinLabel = "Giao đáu thắng:";
	private final String tournamentCountLabel = "Số lần giao đấu:";
	/**
	 * Static, so the sprite array is shared by every BattleUi and outlives release, which clears
	 * only instance-level references and instance itself.
	 */
	public static Sprite[] sprites;
	/** Player data display title */
	public final String characterDataTitle = "Dữ liệu nhân vật";
	private final String moneyLabel = "Tiền";
	private final String expLabel2 = "Kinh nghiệm";
	private final String rewardLabel = "Phần thưởng:";
	public final String stateUnavailableText = "Nhập số lượng giao dịch";
	public final String bagFullText = "Kiểm tra";
	public final String placeOnItemsLabel = "Đặt trên các mặt hàng";
	public final String removeItemsLabel = "Loại bỏ các mục";
	public final String viewItemLabel = "Xem mục";
	public final String attributeItemLabel = "Mục thuộc tính";
	public final String backLabel = "Trở về";
	public final String useLabel = "Sử dụng";
	public final String backLabel2 = "Trở về";
	public final String upgradeSkillLabel = "Nâng cấp kỹ năng";
	public final String setHotkeyLabel = "Đặt phím tắt";
	public final String breakLabel = "Vứt bỏ";
	public final String writeMessageLabel = "Viết một tin nhắn";
	public final String sendMailLabel = "Gửi thư";
	public final String checkLabel = "Kiểm tra";
	public final String postLabel = "Bài viết";
	public final String replyLabel2 = "Trả lời";
	public final String myPostLabel = "Bài viết của tôi";
	public final String articleLabel = "Bài viết tinh túy";
	public final String giveUpLabel2 = "Từ bỏ";
	public final String privateChatLabel = "Trò chuyện riêng tư";
	public final String inviteLabel = "Đội mời";
	public final String blacklistLabel = "Danh sách đen";
	public final String setLoverLabel = "Đặt người yêu";
	public final String proposeLabel = "Tuyên bố kết hôn";
	public final String breakUpLabel = "Chia tay";
	public final String divorceLabel = "Buộc ly hôn";
	public final String transferLabel = "Chuyển khoản";
	public final String addFriendLabel = "Thêm làm bạn";
	public final String addMemberLabel = "Thêm thành viên";
	public final String helpLabel = "Mời giúp đỡ";
	public final String manageGuildLabel = "Quản lý băng đảng";
	public final String guildInfoLabel = "Thông tin băng đảng";
	public final String leaveGangLabel = "Thoát khỏi băng đảng";
	public final String promoteLabel = "Vị trí thăng tiến";
	public final String demoteLabel = "Vị trí thấp hơn";
	public final String leaveGangLabel2 = "Thoát khỏi băng đảng";
	public final String upgradeGangLabel = "Nâng cấp băng đảng";
	public final String giveUpLabel = "Từ bỏ";
	public final String disengageLabel = "Disengage";
	public final String deleteLabel = "Xóa";
	public final String addLabel = "Thêm";
	public final String addItemLabel = "Thêm mục";
	public final String viewDetailsLabel = "Xem chi tiết";
	public final String addOneFriendLabel = "Thêm một người bạn";
	public final String addEnemyLabel = "Thêm kẻ thù";
	public final String addBlackNameLabelA = "Thêm tên màu đen";
	public final String addBlackNameLabel2 = "Thêm tên màu đen";
	public final String addAsEnemyLabel = "Thêm vào như một kẻ thù";
	public final String leaveTeamLabel = "Rời khỏi đội";
	public final String appointAssistantLabel = "Trợ lý bổ nhiệm";
	public final String removeAssistantLabel = "Hủy trợ lý";
	public final String playerPositionLabel = "Vị trí người chơi";
	public final String promoteLeaderLabel = "Chuyển đổi trưởng";
	public final String removePlayerLabel = "Xóa người chơi";
	public final String chatLabel = "Trò chuyện";
	public final String sendMessageLabel = "Gửi tin nhắn";
	public final String deleteInfoLabel = "Xóa thông tin";
	public final String replyLabel = "Trả lời";
	public final String viewItemsLabel = "Xem các mục";
	public final String speakChannelLabel = "Nói kênh";
	public final String acceptQuestLabel = "Chấp nhận nhiệm vụ";
	public final String holeLabel = "Đục lỗ";
	public final String socketLabel = "Khảm nạm";
	public final String unequipLabel = "Tháo gỡ";
	public final String equipLabel = "Trang bị";
	public final String removeLabel = "Dỡ bỏ";
	public final String socketGodLabel = "Khảm Nạm Thiên Thư";
	// Menu item labels
	public final String viewAttributesLabel = "Xem thuộc tính";

	public final String buyLabel = "Mua hàng";
	public final String buyBulkLabel = "Mua nhiều";
	public final String sellLabel = "Cần bán";
	public final String sellBulkLabel = "Bán nhiều";
	public final String putUpLabel = "Đưa ra";
	public final String sendMoneyLabel = "Gửi tiền";
	public final String replyLabel3 = "Trả lời";

	// Equipment type labels
	public final String heavyArmorLabel = "Áo giáp nặng";
	public final String lightArmorLabel = "Áo giáp nhẹ";
	public final String clothLabel = "Vải";
	public final String daggerLabel = "Dao găm";
	public final String hammerLabel = "Búa";
	public final String staffLabel = "Nhân viên";
	public final String bowArrowLabel = "Cung và mũi tên";
	public final String swordLabel = "Kiếm";

	// Separators/modifiers
	public final String slashText = "/";
	public final String dashText = "-";

	// Notices/messages
	public final String notTradableText = "Mặt hàng này không thể được giao dịch";
	public final String sendMailText = "Gửi thư";
	/**
	 * Cursor, scroll and layout fields for lists and menus. The shown methods never touch them, so
	 * their ranges are set by whichever code draws and navigates the lists.
	 */
	public short selectedIndex;
	public short scrollOffset3;
	public byte visibleRows;
	private boolean compact = false;
	public byte itemCount2;
	private byte subMode;
	public byte state;
	public byte savedPrimaryDelay;
	public byte savedSecondaryDelay;
	/**
	 * Read by release and sendPending. A value of 9 makes release keep GameState.overlayData, and
	 * 42 or -22 makes sendPending open scenes 9 and 3 instead of the one held in cellHeight.
	 */
	public byte mode;
	private short menuX;
	/**
	 * Plain int timer, unlike the byte-sized frame counters below. The shown code never resets it,
	 * so it keeps counting across shows of the same instance.
	 */
	private int timer;
	private short scrollOffset4;
	public byte scrollDirection;
	private byte cursorFrame;
	private byte scrollOffset;
	private byte fineScroll;
	public int scrollbarWidth;
	/**
	 * Three-byte buffer that exists only between init and release. Before the first init and after
	 * release it is null.
	 */
	private byte[] packetData;
	public String title = "";
	public String[] titleLines;
	private String inputText = "";
	public String leftText = "";
	public String rightText = "";
	/**
	 * Reset to 0 on every init, so a value typed during one show never carries into the next.
	 */
	public int amount;
	public String[] optionLabels;
	public String promptText;
	public String[] cachedLines;
	public short lineCount;
	public byte pageIndex;
	private byte[] slotFlags;
	private byte rowStart;
	private byte rowEnd;
	private byte colStart;
	private byte colEnd;
	private byte tabCount;
	private byte tabIndex;
	private byte iconFrame;
	private byte arrowFrame;
	private byte blinkTimer;
	private byte flashTimer;
	public byte selectedTab;
	private String statusText;
	public byte menuLevel;
	public byte menuCount;
	public byte menuCursor;
	public byte menuTopIndex;
	public boolean listDirty;
	public int listTotal;
	public byte listColumns;
	public int listStartY;
	public int listRowHeight;
	private short listPixelOffset;
	public CharacterInfo characterInfo;
	public boolean showDetails = false;
	public boolean canClose = true;
	/**
	 * Despite its name, sendPending uses this byte as the scene id it opens in the normal case.
	 * For example, a value of 7 leads to openScene(7).
	 */
	public byte cellHeight;
	public int selectedItemId;
	public boolean tradeLocked;
	public boolean confirmPending;
	public Vector entries;
	/**
	 * Created eagerly with the object, so release can call cursor.reset() without a null check.
	 */
	public CursorState cursor = new CursorState();
	public ItemList itemList;
	private WrappedText pendingSession;
	/**
	 * The shared reference behind getInstance. The constructor sets it and release clears it.
	 */
	public static BattleUi instance;
	private byte[] iconIds;
	private Image itemIcon;
	private short infoPanelX;
	private short scrollOffset2;
	private short infoColumnWidth;
	private short pageCount;
	private short selectionLimit;
	private short detailPadding;
	private short listPadding;
	short menuTop;
	private final String hintText = "Nhấn phím ## để chuyển đổi thẻ trang";
	public byte viewMode;
	/**
	 * Candidate values for viewMode. They are final instance fields, not static, so they are
	 * reached through an instance.
	 */
	public final byte MODE_NONE = 0;
	public final byte MODE_LIST = 1;
	public final byte MODE_DETAIL = 2;
	public int selectedMenuIndex;
	public InputBox nameInput;
	public final String openShopLabel = "Mở cửa hàng";
	public final String closeShopLabel = "Đóng cửa hàng";
	public final String renameShopLabel = "Thay đổi tên cửa hàng";
	public final String viewShopAttributesLabel = "Xem thuộc tính";
	public final String shelveGoodsLabel = "Kệ hàng hóa";
	public final String recallGoodsLabel = "Thu hồi hàng hóa";
	public final String changePriceLabel = "Thay đổi giá";
	public final String buyGoodsLabel = "Mặt hàng mua";
	private byte shopState;
	private String[] shopMenu;
	public byte shopMode;
	public String shopName;
	public String shopOwner;
	public String shopNotice;
	public static String[] shopLines;
	/**
	 * Page ids 0 to 4 for the character data tabs, in display order.
	 */
	private final int PAGE_BASIC = 0;
	private final int PAGE_STATS = 1;
	private final int PAGE_RESIST = 2;
	private final int PAGE_RECORD = 3;
	private final int PAGE_OTHER = 4;
	private Region tabRegion;
	/**
	 * columnCount must equal the length of columnPercents, and rowCount the length of rowHeights.
	 * Both pairs currently hold 6 and 1.
	 */
	private short columnCount = 6;
	private short rowCount = 1;
	// Column widths in percent, chosen by screen width
	private short[] columnPercents = GameConfig.manaPoints <= 250 ? new short[]{10, 50, 15, 15, 0, 10} : new short[]{10, 40, 10, 25, 5, 10};
	private short[] rowHeights = {1};
	public Animation effect;
	public static boolean refreshNeeded;
	public Sprite[] itemSprites;
	private int spriteIndex;
	public int rowHeight = 22;
	private int rowGap = 3;
	public InputBox priceInput;
	private int boxX;
	private int boxY;
	private int boxWidth;
	private int boxHeight;
	private int boxInnerX;
	private int boxInnerY;
	private int boxInnerWidth;
	private int boxInnerHeight;
	private boolean boxVisible;
	/**
	 * Values stored in tradeType to tell a buy from a sell.
	 */
	public final byte TYPE_BUY = 1;
	public final byte TYPE_SELL = 2;
	/**
	 * Static, so the last trade type survives release and the creation of a new instance.
	 */
	public static byte tradeType;
	public int tradePrice;
	public byte tradeSlot;
	public byte tradeRow = 0;
	public byte tradeColumn = 0;
	public int tradeMoney;
	public int tradeExp;
	/**
	 * Static as well, so the last tab and page chosen are remembered across release and reopen of
	 * the scene.
	 */
	public static byte lastTab;
	public static byte lastPage;
	private String tipText;
	private int tipTimer;
	private Region bounds;
	private int boundsX;
	private int boundsY;
	private int boundsWidth;
	private int boundsHeight;
	public byte arrowLeft;
	public byte arrowRight;
	public byte arrowUp;
	public byte arrowDown;
	public boolean firstShow = true;
	private int frameCounter;
	private int gridX = 0;
	private int slotWidth = 42;
	private int slotHeight = 42;
	private int gridY = 0;
	short panelX;
	short panelY;
	short panelWidth;
	short panelHeight;
	private Sprite[] slotSprites;
	private short slotColumns = 9;
	private short slotRows = 15;
	short slotOffset = 0;
	int layoutLeft;
	int layoutTop;
	int layoutRight;
	int layoutBottom;
	int titleX;
	int titleY;
	int contentX;
	int contentY;
	int contentWidth;
	int contentHeight;
	int footerY;
	String optionsLabel = "Tùy chọn:";
	String pressZeroHint = "Nhấn 0 để xem các thuộc tính";
	String doubleClickHint = "Nhấp đúp chuột vào mục để xem các thuộc tính";
	int pointerX;
	int pointerY;
	private boolean pointerDown = false;
	Hashtable colorTable;
	Hashtable flagTable;
	private short detailX;
	private short detailY;
	private short detailWidth;
	private short detailHeight;
	private short detailLineHeight;
	private short detailScroll;
	private short detailMaxScroll;
	private short detailTitleY;
	private short detailBottom;
	private String[] infoLines;
	private int infoLineCount;
	private short popupX;
	private short popupY;
	private short popupWidth;
	private short popupHeight;
	private byte popupIndex;
	private byte popupCount;
	private int popupTimer;
	private short sliderValue;
	private boolean sliderActive;
	private short sliderMin;
	private short sliderMax;
	private boolean inputActive;
	private short inputX;
	private short inputY;
	private short inputWidth;
	public byte inputMode;
	public String inputValue = "";
	private int dragStartX;
	private int dragStartY;
	public String[] tabNames;
	public byte[] tabIds;
	public Hashtable itemTable;
	private Hashtable iconTable;
	private byte[] iconFrames;
	private int touchX;
	private int touchY;
	/**
	 * Static scene id that outlives the instance.
	 */
	public static byte returnScene;
	public InputBox chatInput;
	public int chatTarget;
	private boolean chatOpen = false;
	/**
	 * Defaults to 1, not 0, so an untouched quantity still means one unit.
	 */
	public int quantity = 1;

	static {
		// Runs once, when the class loads: regClass(10) comes before cinitclone, and both finish
		// before any getInstance or constructor call can run.
		Static.regClass(10);
		cinitclone();
	}

	/**
	 * Lazy singleton. After release has cleared instance, the next call builds a fresh object, so
	 * every non-static field returns to its declared default, such as quantity 1 and enabled
	 * false.
	 */
	public static BattleUi getInstance() {
		if (instance == null) {
			instance = new BattleUi();
		}
		return instance;
	}

	/**
	 * Assigns itself to instance, so a direct new also replaces the shared reference. Whichever
	 * object was constructed last is the one getInstance returns.
	 */
	public BattleUi() {
		instance = this;
	}

	public byte getMode() {
		return this.mode;
	}

	/**
	 * Must run before setRgb, because it allocates packetData.
	 */
	public void init() {
        this.amount = 0;
        GameScreen2.getInstance().setPanelHidden(true);
        // Anchors the menu 18 pixels left of the width value. For example, manaPoints 240 gives
        // menuX 222. The cast to short keeps the low 16 bits.
        this.menuX = (short) (GameConfig.manaPoints - 18);
        // A fresh buffer on every init, so bytes left by an earlier show are discarded, not
        // reused.
        this.packetData = new byte[3];
	}

	/**
	 * Clears instance first, so any getInstance call made while release runs, or after it, builds
	 * a new object instead of returning this half-cleared one. The rest drops large references and
	 * shared GameState caches, which other scenes must rebuild before they use them.
	 */
	public void release() {
		instance = null;
		this.itemIcon = null;
		this.packetData = null;
		this.cachedLines = null;
		this.bounds = null;
		this.infoLines = null;
		// The inventory panel may not exist, so reset is called only when getInstance returns one.
		if(ItemInventoryPanel.getInstance() != null){
			ItemInventoryPanel.getInstance().reset();
		}
		GameState.getInstance().menuBuffer = null;
		GameState.getInstance().pendingList = null;
		GameState.getInstance().activeMenu = null;
		// -1 is the value BattleScreen is left holding as its last event code once this scene is
		// gone.
		BattleScreen.getInstance().lastEventCode = -1;
		GameState.getInstance().cachedTiles = null;
		GameState.getInstance().cachedRoute = null;
		GameState.getInstance().stageData = null;
		GameState.getInstance().sceneData = null;
		GameState.getInstance().cursorData = null;
		GameState.getInstance().hudData = null;
		GameState.getInstance().iconData = null;

        // Mode 9 is the only case that keeps overlayData alive through release.
        if (this.mode != 9) {
            GameState.getInstance().overlayData = null;
        }
        if (this.pendingSession != null) {
            this.pendingSession = null;
        }
        GameState.getInstance().soundData = null;
        // Mirrors init hiding the panel. After release the GameScreen2 panel is left not visible.
        GameScreen2.getInstance().setPanelVisible(false);
        this.cursor.reset();
        TipBubble.lines = null;

        if (GameState.getInstance().scoreData != null)
            GameState.getInstance().scoreData = null;
        if (GameState.getInstance().rankData != null)
            GameState.getInstance().rankData = null;
    }

	/**
	 * Truncates each int to a byte, so values above 127 wrap. For example, 200 is stored as -56.
	 * Calling it before init, or after release, throws NullPointerException, because packetData is
	 * then null.
	 */
	public void setRgb(int param1, int param2, int param3) {
		this.packetData[0] = (byte) param1;
		this.packetData[1] = (byte) param2;
		this.packetData[2] = (byte) param3;
	}

	/**
	 * The first branch picks the next scene. When mode is neither 42 nor -22 and pendingFlag is
	 * false, it opens the scene whose id is in cellHeight. For example, mode 5 with cellHeight 7
	 * opens scene 7. Otherwise it opens 9 and then 3, in that order.
	 */
	public void sendPending() {
		if (this.mode != 42 && this.mode != -22 && !BattleScreen.pendingFlag) {
            SceneManager.getInstance().openScene((int) this.cellHeight);
		} else {
			// Clearing the flag first means only one call takes the 9-then-3 route. The next call
			// falls back to cellHeight unless mode is 42 or -22.
			BattleScreen.pendingFlag = false;
			SceneManager.getInstance().openScene(9);
			SceneManager.getInstance().openScene(3);
		}
		// Queued items are handled only when the list exists and is not empty. Scene type 4 is
		// opened before ActionSender.flush sends the pending actions.
		if (GameState.getInstance().queuedItems != null && !GameState.getInstance().queuedItems.isEmpty()) {
			SceneManager.getInstance().openSceneType((byte) 4);
			ActionSender.getInstance().flush();
		}
		// When no tip layer is showing, the selected row and the right soft key selection both go
		// back to 0, so the next scene starts at its first entry.
		if (GameScreen2.getInstance().tipLayer == null) {
			GameState.getInstance().selectedRow = 0;
			GameScreen2.getInstance().rightSoftSelected = 0;
		}
	}


}
