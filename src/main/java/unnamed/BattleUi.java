/*
 * Holds the state, display text and scene routing of one UI scene that is shared through a static
 * singleton. getInstance or the constructor publishes the object in instance, and init then
 * prepares the per-show fields: it resets amount, hides the GameScreen2 panel, places menuX and
 * allocates the three-byte softKeys that setSoftKeys fills. sendPending leaves the scene, picking the
 * next scene from mode, BattleScreen.pendingFlag and layerCode, and then flushes queued actions.
 * release undoes init and also clears many shared GameState caches, so it must run after the last
 * use of softKeys, because setSoftKeys needs that buffer to exist.
 */
package unnamed;
import java.util.Enumeration;
import javax.microedition.lcdui.Graphics;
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
	 * 42 or -22 makes sendPending open scenes 9 and 3 instead of the one held in layerCode.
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
	private byte[] softKeys;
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
	public boolean subCategoryMode;
	public int listTotal;
	public byte listColumns;
	public int listStartY;
	public int listRowHeight;
	private short listPixelOffset;
	public PopupMenu characterInfo;
	public boolean showDetails = false;
	public boolean canClose = true;
	/**
	 * sendPending uses this byte as the scene id it opens in the normal case.
	 * For example, a value of 7 leads to openScene(7).
	 */
	public byte layerCode;
	public int selectedItemId;
	public boolean tradeLocked;
	public boolean confirmPending;
	public Vector entries;
	/**
	 * Created eagerly with the object, so release can call cursor.reset() without a null check.
	 */
	public TabBar cursor = new TabBar();
	public ScrollList itemList;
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
	public InventoryGrid nameInput;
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
	private ItemGrid tabRegion;
	/**
	 * columnCount must equal the length of columnPercents, and rowCount the length of rowHeights.
	 * Both pairs currently hold 6 and 1.
	 */
	private short columnCount = 6;
	private short rowCount = 1;
	// Column widths in percent, chosen by screen width
	private short[] columnPercents = GameConfig.screenHeight <= 250 ? new short[]{10, 50, 15, 15, 0, 10} : new short[]{10, 40, 10, 25, 5, 10};
	private short[] rowHeights = {1};
	public BagPanel effect;
	public static boolean refreshNeeded;
	public Sprite[] itemSprites;
	private int spriteIndex;
	public int rowHeight = 22;
	private int rowGap = 3;
	public InventoryGrid priceInput;
	private int boxX;
	private int boxY;
	private int boxWidth;
	public int boxHeight;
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
	private ItemGrid bounds;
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
	boolean sliderActive;
	private short sliderMin;
	private short sliderMax;
	private boolean inputActive;
	private short inputX;
	private short inputY;
	private short inputWidth;
	public byte inputMode;
	public String pendingTarget = "";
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
	public InventoryGrid chatInput;
	public int chatTarget;
	public boolean chatOpen = false;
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
	 * Must run before setSoftKeys, because it allocates softKeys.
	 */
	public void init() {
        this.amount = 0;
        GameScreen2.getInstance().setPanelHidden(true);
        // Anchors the menu 18 pixels left of the width value. For example, screenHeight 240 gives
        // menuX 222. The cast to short keeps the low 16 bits.
        this.menuX = (short) (GameConfig.screenHeight - 18);
        // A fresh buffer on every init, so bytes left by an earlier show are discarded, not
        // reused.
        this.softKeys = new byte[3];
	}

	/**
	 * Clears instance first, so any getInstance call made while release runs, or after it, builds
	 * a new object instead of returning this half-cleared one. The rest drops large references and
	 * shared GameState caches, which other scenes must rebuild before they use them.
	 */
	public void release() {
		instance = null;
		this.itemIcon = null;
		this.softKeys = null;
		this.cachedLines = null;
		this.bounds = null;
		this.infoLines = null;
		// The inventory panel may not exist, so reset is called only when getInstance returns one.
		if(ItemInventoryPanel.getInstance() != null){
			ItemInventoryPanel.getInstance().reset();
		}
		GameState.getInstance().scriptTable = null;
		GameState.getInstance().actorTable = null;
		GameState.getInstance().activeMenu = null;
		// -1 is the value BattleScreen is left holding as its last event code once this scene is
		// gone.
		BattleScreen.getInstance().currentSessionId = -1;
		GameState.getInstance().rows = null;
		GameState.getInstance().actionQueue = null;
		GameState.getInstance().topImage = null;
		GameState.getInstance().xs = null;
		GameState.getInstance().done = null;
		GameState.getInstance().eventTable = null;
		GameState.getInstance().bottomImage = null;

        // Mode 9 is the only case that keeps overlayData alive through release.
        if (this.mode != 9) {
            GameState.getInstance().spriteIndex = null;
        }
        if (this.pendingSession != null) {
            this.pendingSession = null;
        }
        GameState.getInstance().titleText = null;
        // Mirrors init hiding the panel. After release the GameScreen2 panel is left not visible.
        GameScreen2.getInstance().setPanelVisible(false);
        this.cursor.reset();
        TipBubble.lines = null;

        if (GameState.getInstance().leftFighter != null)
            GameState.getInstance().leftFighter = null;
        if (GameState.getInstance().scriptTable != null)
            GameState.getInstance().rightFighter = null;
    }

	/**
	 * Truncates each int to a byte, so values above 127 wrap. For example, 200 is stored as -56.
	 * Calling it before init, or after release, throws NullPointerException, because softKeys is
	 * then null.
	 */
	public void setSoftKeys(int first, int left, int right) {
		this.softKeys[0] = (byte) first;
		this.softKeys[1] = (byte) left;
		this.softKeys[2] = (byte) right;
	}

	/**
	 * The first branch picks the next scene. When mode is neither 42 nor -22 and pendingFlag is
	 * false, it opens the scene whose id is in layerCode. For example, mode 5 with layerCode 7
	 * opens scene 7. Otherwise it opens 9 and then 3, in that order.
	 */
	public void sendPending() {
		if (this.mode != 42 && this.mode != -22 && !BattleScreen.pendingFlag) {
            SceneManager.getInstance().removeLayer((int) this.layerCode);
		} else {
			// Clearing the flag first means only one call takes the 9-then-3 route. The next call
			// falls back to layerCode unless mode is 42 or -22.
			BattleScreen.pendingFlag = false;
			SceneManager.getInstance().removeLayer(9);
			SceneManager.getInstance().removeLayer(3);
		}
		// Queued items are handled only when the list exists and is not empty. Scene type 4 is
		// opened before ActionPanel.flush opens the panel again.
		if (GameState.getInstance().extraList != null && !GameState.getInstance().extraList.isEmpty()) {
			SceneManager.getInstance().showLayer((byte) 4);
			ActionPanel.getInstance().flush();
		}
		// When no tip layer is showing, the selected row and the right soft key selection both go
		// back to 0, so the next scene starts at its first entry.
		if (GameScreen2.getInstance().tipLayer == null) {
			GameState.getInstance().slot = 0;
			GameScreen2.getInstance().rightSoftSelected = 0;
		}
	}

    // ---- moved from BattleUi.12.java ----
    // Handles the back/cancel action for the current screen mode.
    public void processCommand() {
        // Cases that use `break closeBlock` skip the state and records handling below and continue
        // at the drawHighlight tail after the block; a plain `break` (modes -36, 35, 42) continues
        // to the code directly after the switch.
        closeBlock: {
            switch (mode) {
                case -127:
                    // A detail opened from the quest list (63 sets ready) returns to it with the saved selection
                    // restored, and the records and the flag are cleared so this path runs only
                    // once.
                    if (GameState.getInstance().ready) {
                        openScreen((byte) 63, "Nhi\u1ec7m v\u1ee5");
                        selectedIndex = (short) savedPrimaryDelay;
                        scrollOffset3 = (short) savedSecondaryDelay;
                        GameState.getInstance().actionQueue = null;
                        GameState.getInstance().ready = false;
                        clearDetail();
                        return;
                    }
                    // State 3 is a detail page here; back shows detail 0 and stays on the screen.
                    if (state == 3) {
                        showDetail((short) 0);
                        state = 0;
                        return;
                    }
                    // Leaving mode -127 clears the detail, pops the screen, resets the shared
                    // TextWrapper page and hides the overlay.
                    clearDetail();
                    goBack();
                    TextUtil.currentPage = 0;
                    GameState.tipBubble.setVisible(false);
                    return;
                case -91:
                    // Both lists are emptied but kept; the null checks are needed because either
                    // list may never have been created.
                    if (GameState.getInstance().actionQueue != null) {
                        GameState.getInstance().actionQueue.removeAllElements();
                    }
                    if (GameState.getInstance().entryTypes != null) {
                        GameState.getInstance().entryTypes.removeAllElements();
                    }
                    sendPending();
                    resetState();
                    return;
                case -89:
                    // Back from mode -89 opens screen -87 rather than leaving.
                    openScreen((byte) -87, "\u1ea2nh ch\u1ee5p m\u00e0n h\u00ecnh");
                    return;
                case -87:
                case -85:
                    sendPending();
                    return;
                case -86:
                    gridX = 0;
                    slotWidth = 42;
                    slotHeight = 42;
                    gridY = 0;
                    clearSelection2();
                    openScreen((byte) -85, "Di\u1ec5n \u0111\u00e0n");
                    return;
                case -84:
                    sendPending();
                    return;
                case -83:
                case -80:
                    sendPending();
                    return;
                case -81:
                    sendPending();
                    resetState();
                    return;
                case -72:
                case -35:
                    // These modes handle keys through handleKey; back uses code 6 and the up key
                    // uses code 1.
                    handleKey((byte) 6);
                    return;
                case -51:
                case -50:
                case -48:
                case -33:
                case -32:
                case -31:
                case -7:
                case 34:
                case 61:
                    break closeBlock;
                case -44:
                    if (state == 3) {
                        // Drops the five per-record arrays of the RecordData at getSlotCount() and
                        // then redraws; records must be non-null and hold an element at that
                        // index, or elementAt throws.
                        state = 0;
                        ((RecordData) GameState.getInstance().actionQueue.elementAt(getSlotCount())).offsets = null;
                        ((RecordData) GameState.getInstance().actionQueue.elementAt(getSlotCount())).sizes = null;
                        ((RecordData) GameState.getInstance().actionQueue.elementAt(getSlotCount())).extras = null;
                        ((RecordData) GameState.getInstance().actionQueue.elementAt(getSlotCount())).names = null;
                        ((RecordData) GameState.getInstance().actionQueue.elementAt(getSlotCount())).flags = null;
                        setSoftKeys(1, 4, 2);
                        return;
                    }
                    sendPending();
                    return;
                case -43:
                    // Teardown for mode -43: hides the overlay and panel, resets scroll and
                    // animation, pops one screen and nulls every list and menu that mode used.
                    GameState.tipBubble.setVisible(false);
                    GameState.getInstance().screenX = 0;
                    GameState.getInstance().screenY = 0;
                    GameScreen2.getInstance().setPanelVisible(false);
                    goBack();
                    cursor.reset();
                    GameState.getInstance().roster = null;
                    GameState.getInstance().guildList = null;
                    GameState.getInstance().done = null;
                    GameState.getInstance().done = null;
                    GameState.getInstance().auxMenu = null;
                    GameState.getInstance().activeMenu = null;
                    return;
                case -39:
                    // Same teardown as mode -43 with a tab bar reset added; the two goBack calls
                    // leave two screens, not one.
                    GameState.tipBubble.setVisible(false);
                    GameState.getInstance().screenX = 0;
                    GameState.getInstance().screenY = 0;
                    GameScreen2.getInstance().setPanelVisible(false);
                    cursor.reset();
                    GameState.getInstance().tabBar.reset();
                    GameState.getInstance().roster = null;
                    GameState.getInstance().activeMenu = null;
                    GameState.getInstance().auxMenu = null;
                    goBack();
                    goBack();
                    return;
                case -36:
                    break;
                case -26:
                    GameState.getInstance().questData = null;
                    resetScroll();
                    sendPending();
                    return;
                case -25:
                    // Resets the shared auto-mode state and timing counters; -1 in selectedSlot
                    // means no slot is selected.
                    GameConfig.isConnected = false;
                    GameConfig.npcTable.clear();
                    GameConfig.selectedIndex = -1;
                    GameConfig.totalBytes = 0L;
                    GameConfig.nextEventTime = 0L;
                    GameConfig.lastEventTime = 0L;
                    GameConfig.retryCount = 0;
                    GameScreen2.getInstance().setPanelVisible(false);
                    resetScroll();
                    sendPending();
                    return;
                case -24:
                case -22:
                case -20:
                case -19:
                case -18:
                case -16:
                case -15:
                case -11:
                    // Shared exit for this group: clears channel data and the active menu, then
                    // restores the selection saved in savedPrimaryDelay and savedSecondaryDelay.
                    GameState.getInstance().scriptTable = null;
                    GameState.getInstance().actionQueue = null;
                    GameState.getInstance().activeMenu = null;
                    selectedItemId = 0;
                    selectedIndex = (short) savedPrimaryDelay;
                    scrollOffset3 = (short) savedSecondaryDelay;
                    if (mode == -11) {
                        BattleScreen.getInstance();
                        // In mode -11 a pending battle action is carried out in place of
                        // sendPending; mode -16 also clears pendingName after leaving.
                        if (BattleScreen.pendingAction) {
                            BattleScreen.getInstance().executePendingAction();
                        } else {
                            sendPending();
                        }
                    } else {
                        sendPending();
                    }
                    if (mode == -16) {
                        GameState.getInstance().pendingName = "";
                    }
                    return;
                case -10:
                    iconIds = null;
                    break closeBlock;
                case -6:
                    // Removing squad vectors also clears hasAlert; the same pair appears in
                    // several modes so the alert never outlives the vectors.
                    if (BattleScreen.getInstance().messageQueues != null) {
                        BattleScreen.getInstance().messageQueues = null;
                        GameState.getInstance().soundOn = false;
                    }
                    sendPending();
                    return;
                case 1:
                    GameState.getInstance().active = true;
                    // When a history stack exists with a size other than one, its last element is
                    // read as the top record; otherwise the history is dropped and scene 3 is
                    // opened.
                    if (GameState.getInstance().rows != null
                            && (GameState.getInstance().rows == null
                            || GameState.getInstance().rows.size() != 1)) {
                        byte count = (byte) GameState.getInstance().rows.size();
                        GameRecord record = (GameRecord) GameState.getInstance().rows.elementAt(count - 1);
                        byte kind = record.kind;
                        int remaining = GameState.getInstance().npc.id;
                        // A top record of kind 14 with remaining battle count above zero shows the
                        // panel and sends a request of type 3 carrying the record's count instead
                        // of going back; any other top record just pops the screen.
                        if (kind == 14 && remaining > 0) {
                            int requestType = 3;
                            int amount = record.count;
                            GameScreen2.getInstance().setPanelVisible(true);
                            NetworkSender.getInstance().sendRequest(remaining, (byte) requestType, amount);
                            return;
                        }
                        goBack();
                        return;
                    }
                    GameState.getInstance().rows = null;
                    SceneManager.getInstance().removeLayer(3);
                    return;
                case 9:
                    SceneManager.getInstance().removeLayer(9);
                    return;
                case 10:
                case 36:
                case 37:
                case 38:
                    // Only mode 10 resets the chat start and sets pendingSlot to -1, meaning no
                    // slot.
                    if (mode == 10) {
                        GameState.getInstance().chatStart = 0;
                        GameState.getInstance().pendingSlot = -1;
                    }
                    if (BattleScreen.getInstance().messageQueues != null) {
                        BattleScreen.getInstance().messageQueues = null;
                        GameState.getInstance().soundOn = false;
                    }
                    // A pendingTab of 0 means no tab is waiting, so back leaves normally;
                    // otherwise the scene numbered by layerCode is opened, the chat form is shown
                    // and pendingTab is reset.
                    if (GameState.getInstance().lastMode == 0) {
                        GameState.getInstance().actionQueue = null;
                        sendPending();
                    } else {
                        SceneManager.getInstance().removeLayer((int) layerCode);
                        ChatMessageForm.getInstance().show();
                        GameState.getInstance().lastMode = 0;
                    }
                    showDetails = false;
                    return;
                case 11:
                    // Back from the screen opened with boxVisible returns to screen 10:
                    // its flags are reset, the panel is shown and a command (1, 0, 0) is sent
                    // before the screen opens.
                    boxVisible = false;
                    GameState.getInstance().chatStart = 0;
                    menuLevel = 0;
                    GameState.getInstance().confirmed = false;
                    GameScreen2.getInstance().setPanelVisible(true);
                    NetworkSender.getInstance().sendCommand((byte) 1, (byte) 0, 0);
                    openScreen((byte) 10, shopLines[0]);
                    return;
                case 35:
                case 42:
                    if (BattleScreen.getInstance().messageQueues != null) {
                        BattleScreen.getInstance().messageQueues = null;
                        GameState.getInstance().soundOn = false;
                    }
                    GameState.getInstance().slot = -1;
                    // Either branch ends with a plain break, so execution continues past the
                    // switch into the state and records handling below.
                    if (state != 0) {
                        state = 0;
                        setSoftKeys(1, 4, 2);
                        break;
                    }
                    sendPending();
                    break;
                case 39:
                    if (GameState.getInstance().lastMode == 0) {
                        if (!boxVisible) {
                            sendPending();
                            return;
                        }
                        // While boxVisible is set, back reopens screen 11 and clears the
                        // flag instead of leaving.
                        openScreen((byte) 11, "\u0110\u00e1 qu\u00fd");
                        boxVisible = false;
                        return;
                    }
                    SceneManager.getInstance().removeLayer((int) layerCode);
                    ChatMessageForm.getInstance().show();
                    GameState.getInstance().lastMode = 0;
                    return;
                case 43:
                    ChatMessageForm.getInstance().show();
                    GameScreen2.getInstance().rightSoftSelected = 0;
                    return;
                case 60:
                    sendPending();
                    // Leaving mode 60 drops the effect keys, the map data and the route cache
                    // together.
                    slotSprites = null;
                    GameState.getInstance().mapData = (short[][][]) null;
                    GameState.getInstance().extraList = null;
                    return;
                case 63:
                    sendPending();
                    resetCache();
                    if (GameState.getInstance().tertiaryMenu != null) {
                        GameState.getInstance().tertiaryMenu = null;
                    }
                    return;
                default:
                    return;
            }
            // Reached by plain breaks (modes -36, 35, 42); a non-zero state is first reset and
            // redrawn without leaving.
            if (state != 0) {
                state = 0;
                setSoftKeys(1, 4, 2);
                return;
            }
            // The scan stops at the first entry not marked done; only when it passes the last
            // entry is refreshTab(1) called, and an empty list also triggers it.
            if (GameState.getInstance().actionQueue != null) {
                // refresh the tab once every entry is marked done
                short index = 0;
                while (true) {
                    if (index >= GameState.getInstance().actionQueue.size()) {
                        BattleScreen.getInstance().removeStatus((short) 1);
                        break;
                    }
                    if (!((Reward) GameState.getInstance().actionQueue.elementAt(index)).claimed) {
                        break;
                    }
                    index++;
                }
            }
            sendPending();
            return;
        }
        // Reached by the modes that break out of the labelled block; exactly one of these two
        // branches runs, because the first never changes drawHighlight.
        if (!this.drawHighlight) {
            if (BattleScreen.getInstance().messageQueues != null) {
                BattleScreen.getInstance().messageQueues = null;
                GameState.getInstance().soundOn = false;
            }
            GameState.getInstance().slot = -1;
            if (state != 0) {
                state = 0;
                setSoftKeys(1, 4, 2);
            } else {
                sendPending();
            }
        }
        if (this.drawHighlight) {
            this.drawHighlight = false;
            setSoftKeys(1, 4, 2);
        }
    }

    // Handles the up key for the current screen mode.
    public void updateFrame() {
        // Set for every mode before the switch, including the default case and the early return in
        // mode 1.
        GameScreen2.getInstance().stateByte = 1;
        switch (mode) {
            case -127:
                // Once pointerX reaches titleY, the up key scrolls the content instead of
                // toggling panels; for example contentHeight 90 with contentWidth 20 and layoutBottom 100
                // gives 110, which is clamped to 100.
                if (pointerX >= titleY) {
                    contentHeight += contentWidth;
                    if (contentHeight >= layoutBottom) {
                        contentHeight = layoutBottom;
                        // At the clamp an active primary panel hands over to the secondary one,
                        // and an active secondary panel is closed with the arrows shown again.
                        if (GameState.getInstance().tertiaryMenu != null && GameState.getInstance().tertiaryMenu.isActive()) {
                            if (GameState.getInstance().secondaryMenu != null) {
                                GameState.getInstance().tertiaryMenu.setActive(false);
                                GameState.getInstance().secondaryMenu.setActive(true);
                            }
                            break;
                        }
                        if (GameState.getInstance().secondaryMenu != null && GameState.getInstance().secondaryMenu.isActive()) {
                            GameState.getInstance().secondaryMenu.setActive(false);
                            TextUtil.arrowsVisible = true;
                        }
                    }
                    break;
                }
                // Panel toggling: an active primary panel passes focus to the secondary one, or
                // closes with the overlay if there is none; otherwise the secondary panel is
                // toggled, and the arrows stay hidden while it is active.
                if (GameState.getInstance().tertiaryMenu != null && GameState.getInstance().tertiaryMenu.isActive()) {
                    if (GameState.getInstance().secondaryMenu != null) {
                        GameState.getInstance().tertiaryMenu.setActive(false);
                        GameState.getInstance().secondaryMenu.setActive(true);
                        break;
                    }
                    GameState.getInstance().tertiaryMenu.setActive(false);
                    GameState.tipBubble.setVisible(false);
                    TextUtil.arrowsVisible = true;
                    break;
                }
                if (GameState.getInstance().secondaryMenu != null) {
                    if (GameState.getInstance().secondaryMenu.isActive()) {
                        GameState.getInstance().secondaryMenu.setActive(false);
                        TextUtil.arrowsVisible = true;
                        break;
                    }
                    GameState.getInstance().secondaryMenu.setActive(true);
                    TextUtil.arrowsVisible = false;
                }
                break;
            case -91:
            case -89:
            case -87:
            case -51:
            case -48:
            case -36:
            case -33:
            case -32:
            case -31:
            case -16:
            case -15:
            case 34:
            case 35:
            case 42:
            case 63:
                applyStyle((byte) 1);
                break;
            case -86:
                // slotHeight grows by the scroll step only while it is below slotWidth; with a
                // step of 4, 34 becomes 38 and then 42, after which further presses do nothing.
                if (slotHeight < slotWidth) {
                    slotHeight += GameConfig.fontHeight;
                    applyStyle((byte) 1);
                }
                break;
            case -85:
                // Pressing up in mode -85 also resets the shared idle timer.
                GameScreen2.renderTicks = 0L;
                applyStyle((byte) 1);
                break;
            case -83:
            case -80:
            case -10:
                // The row moves up first, and the window offset changes only once the row is at 0;
                // at 0 and 0 nothing happens.
                if (selectedIndex > 0) {
                    selectedIndex--;
                    break;
                }
                if (scrollOffset3 > 0) {
                    scrollOffset3--;
                }
                break;
            case -81:
                // Nothing happens while the cursor holds focus or the sub-list is inactive; at the
                // sub-list's top row focus returns to the cursor.
                if (cursor.focused || !chatInput.isActive()) {
                    break;
                }
                if (chatInput.getSelectedIndex() == 0) {
                    chatInput.setActive(false);
                    cursor.focused = true;
                    break;
                }
                chatInput.moveUp();
                break;
            case -72:
            case -35:
                handleKey((byte) 1);
                break;
            case -70:
            case 40:
            case 41:
            case 44:
                moveGridCursor((byte) 1);
                break;
            case -50:
            case -7:
                if (shopMode == 3) {
                    applyStyle((byte) 1);
                    break;
                }
                itemList.scrollUp();
                break;
            case -44:
                applyStyle((byte) 1);
                break;
            case -43:
                // Focus chain for mode -43: cursor to itemSelector (starting at row 0, with the
                // overlay shown), activeMenu at row 0 back to cursor, otherwise move up in
                // whichever list is active and update the tab.
                if (GameState.getInstance().auxMenu.isActive()) {
                    if (GameState.getInstance().auxMenu.getSelectedIndex() == 0) {
                        changeState((byte) -1);
                        break;
                    }
                    GameState.getInstance().auxMenu.moveUp();
                    applyTheme((byte) 10);
                    break;
                }
                if (cursor.focused) {
                    cursor.focused = false;
                    GameState.getInstance().auxMenu.setActive(true);
                    GameState.getInstance().auxMenu.setSelection((byte) 0, true);
                    updateMenuState();
                    applyTheme((byte) 10);
                    GameState.tipBubble.setVisible(true);
                    break;
                }
                if (GameState.getInstance().activeMenu.isActive()) {
                    if (GameState.getInstance().activeMenu.getSelectedIndex() == 0) {
                        GameState.getInstance().activeMenu.setActive(false);
                        cursor.focused = true;
                        updateMenuState();
                        applyTheme((byte) -1);
                        break;
                    }
                    GameState.getInstance().activeMenu.moveUp();
                    applyTheme(GameConfig.selectedTab);
                }
                break;
            case -39:
                // Focus chain for mode -39 from bottom to top: activeMenu, cursor, itemSelector,
                // tabBar; once the tab bar holds focus the up key does nothing. changeState
                // receives 2 for the selector, 3 for the menu and -1 when focus leaves a list.
                if (GameState.getInstance().tabBar.focused) {
                    break;
                }
                if (GameState.getInstance().auxMenu.isActive()) {
                    if (GameState.getInstance().auxMenu.getSelectedIndex() == 0) {
                        GameState.getInstance().auxMenu.setActive(false);
                        GameState.getInstance().tabBar.focused = true;
                        changeState((byte) -1);
                        break;
                    }
                    GameState.getInstance().auxMenu.moveUp();
                    changeState((byte) 2);
                    break;
                }
                if (cursor.focused) {
                    cursor.focused = false;
                    GameState.getInstance().auxMenu.setActive(true);
                    GameState.getInstance().auxMenu.setSelection((byte) 0, true);
                    changeState((byte) 2);
                    GameState.tipBubble.setVisible(true);
                    break;
                }
                if (GameState.getInstance().activeMenu.isActive()) {
                    if (GameState.getInstance().activeMenu.getSelectedIndex() == 0) {
                        GameState.getInstance().activeMenu.setActive(false);
                        cursor.focused = true;
                        changeState((byte) -1);
                        break;
                    }
                    GameState.getInstance().activeMenu.moveUp();
                    changeState((byte) 3);
                }
                break;
            case -26:
            case -25:
                itemList.scrollUp();
                break;
            case -19:
                // pageIndex never goes below 0.
                if (GameState.getInstance().pageIndex - 1 < 0) {
                    break;
                }
                GameState.getInstance().pageIndex--;
                break;
            case -11:
                // At the menu's top row focus goes to the cursor and the membership view is
                // cleared; otherwise the Hashtable for the cursor's index in memberTable is
                // applied along with the menu's new item index.
                if (cursor.focused || !GameState.getInstance().activeMenu.isActive()) {
                    break;
                }
                if (GameState.getInstance().activeMenu.getSelectedIndex() == 0) {
                    GameState.getInstance().activeMenu.setActive(false);
                    cursor.focused = true;
                    applyMembership(null, 0);
                    break;
                }
                GameState.getInstance().activeMenu.moveUp();
                applyMembership((Hashtable) GameState.getInstance().memberTable.get(new Integer(cursor.getSelectedIndex())),
                        GameState.getInstance().activeMenu.getSelectedIndex());
                getInstance().selectItem((Hashtable) GameState.getInstance().memberTable.get(new Integer(cursor.getSelectedIndex())),
                        GameState.getInstance().activeMenu.getSelectedIndex());
                break;
            case -6:
                effect.moveUp();
                break;
            case 1:
                // Applies only while the menu is open and item names exist; otherwise the method
                // returns after setting stateByte. The text of the selected slot is scrolled
                // within screenWidth minus 38.
                if (GameState.getInstance().active && optionLabels != null) {
                    if (selectedIndex > 0) {
                        selectedIndex--;
                    } else if (scrollOffset3 > 0) {
                        scrollOffset3--;
                    }
                    setText(optionLabels[getSlotCount()], (short) (GameConfig.screenWidth - 38));
                    break;
                }
                return;
            case 9:
                // At row 0 the menu sub-state steps back one level; when both the row and the
                // window offset are at the top, menuLevel resets and canClose is cleared.
                if (selectedIndex <= 0) {
                    if (selectedTab > 0) {
                        selectedTab--;
                    }
                    selectedIndex = 0;
                }
                if (scrollOffset3 == 0 && selectedIndex == 0) {
                    menuLevel = 0;
                    canClose = false;
                    selectedIndex = 0;
                }
                // selectedTab 2 moves the grid cursor and selectedTab 1 sets menuCursor to -1 and
                // applies the music level; any other value resets menuCursor to 0.
                if (selectedTab == 2) {
                    moveGridCursor((byte) 1);
                    break;
                }
                if (selectedTab == 1) {
                    menuCursor = -1;
                    applyMusicLevel();
                    break;
                }
                menuCursor = 0;
                break;
            case 10:
                // In state 0 the focus chain runs activeMenu, cursor, effect: from the cursor
                // focus enters the panel (selectedTab 0), and from activeMenu row 0 it returns to
                // the cursor (selectedTab 2).
                if (state == 0) {
                    if (cursor.focused) {
                        cursor.focused = false;
                        selectedTab = 0;
                        effect.setActive(true);
                        applyMembership(GameState.getInstance().itemTable, effect.getSelectedIndex());
                        break;
                    }
                    if (GameState.getInstance().activeMenu.isActive()) {
                        if (GameState.getInstance().activeMenu.getSelectedIndex() == 0) {
                            GameState.getInstance().activeMenu.setActive(false);
                            cursor.focused = true;
                            selectedTab = 2;
                            applyMembership(null, 0);
                            break;
                        }
                        GameState.getInstance().activeMenu.moveUp();
                        // Inside this case mode is never -35 or -72, so channelItems is the list
                        // passed here.
                        applyMembership(mode != -35 && mode != -72 ? GameState.getInstance().scriptTable : GameState.getInstance().eventTable,
                                GameState.getInstance().activeMenu.getSelectedIndex());
                        break;
                    }
                    if (effect.isActive()) {
                        effect.moveUp();
                        applyMembership(GameState.getInstance().itemTable, effect.getSelectedIndex());
                    }
                    break;
                }
                if (state == 1) {
                    applyStyle((byte) 1);
                }
                break;
            case 11:
                // The hole selector moves only when it is above row 0 and then refreshes its cell
                // info.
                if (priceInput.getSelectedIndex() > 0) {
                    priceInput.moveUp();
                    priceInput.showCellInfo();
                }
                break;
            case 36:
            case 37:
            case 38:
            case 39:
                // Same focus chain as mode 10, except that leaving the cursor opens screen 10 and
                // boxVisible keeps focus where it is.
                if (cursor.focused && !boxVisible) {
                    cursor.focused = false;
                    selectedTab = 0;
                    effect.setActive(true);
                    openScreen((byte) 10, shopLines[0]);
                    applyMembership(GameState.getInstance().itemTable, effect.getSelectedIndex());
                    break;
                }
                if (GameState.getInstance().activeMenu.isActive()) {
                    if (GameState.getInstance().activeMenu.getSelectedIndex() == 0 && !boxVisible) {
                        GameState.getInstance().activeMenu.setActive(false);
                        cursor.focused = true;
                        selectedTab = 2;
                        applyMembership(null, 0);
                        break;
                    }
                    GameState.getInstance().activeMenu.moveUp();
                    applyMembership(mode != -35 && mode != -72 ? GameState.getInstance().scriptTable : GameState.getInstance().eventTable,
                            GameState.getInstance().activeMenu.getSelectedIndex());
                    break;
                }
                if (effect.isActive()) {
                    effect.moveUp();
                    applyMembership(GameState.getInstance().itemTable, effect.getSelectedIndex());
                }
                break;
            case 60:
                // The cursor moves only within 1 to length minus 1. For example, with length 5,
                // cursorFrame 3, fineScroll 1 and scrollOffset 2, a press gives cursorFrame 2 and
                // fineScroll 0; the next press gives cursorFrame 1 and scrollOffset 1, since the
                // window scrolls once fineScroll is 0.
                if (cursorFrame <= UiStrings.chatChannelLabels.length - 1 && cursorFrame > 0) {
                    cursorFrame--;
                    if (fineScroll <= 0) {
                        scrollOffset--;
                        if (scrollOffset <= 0) {
                            scrollOffset = 0;
                        }
                    }
                    if (cursorFrame < UiStrings.chatChannelLabels.length - 1 && fineScroll > 0) {
                        fineScroll--;
                    }
                }
                break;
            case 61:
                // While the highlight is drawn, the up key in mode 61 has no effect.
                if (!drawHighlight) {
                    applyStyle((byte) 1);
                }
                break;
            default:
                break;
        }
    }

    // ---- moved from BattleUi.13.java ----
	// Moves the selection of the current screen mode forward (down).
	public void handleKeyPressed() {
		// This assignment runs before the switch, so every mode sets it, even those that return
		// early.
		GameScreen2.getInstance().stateByte = 2;
		switch (mode) {
		case -127:
			// isLeft drops to 0 when this press only took focus away from the page arrows, so the
			// horizontal shift at the end of this case is skipped for that press.
			int isLeft = 1;
			// Focus leaves the page arrows for leftMenu if it exists, otherwise rightMenu; if
			// neither exists the arrows are switched back on, so focus stays on them.
			if (TextUtil.arrowsVisible) {
				isLeft = 0;
				TextUtil.arrowsVisible = false;
				if (GameState.getInstance().secondaryMenu != null) {
					GameState.getInstance().secondaryMenu.setActive(true);
				} else if (GameState.getInstance().tertiaryMenu != null) {
					GameState.getInstance().tertiaryMenu.setActive(true);
				} else {
					TextUtil.arrowsVisible = true;
				}
			} else if (GameState.getInstance().secondaryMenu != null) {
				// An active leftMenu hands focus to rightMenu. If leftMenu exists but is inactive,
				// this press changes no menu.
				if (GameState.getInstance().secondaryMenu.isActive()) {
					GameState.getInstance().secondaryMenu.setActive(false);
					if (GameState.getInstance().tertiaryMenu != null) {
						GameState.getInstance().tertiaryMenu.setActive(true);
					}
				}
			} else if (GameState.getInstance().tertiaryMenu != null) {
				GameState.getInstance().tertiaryMenu.setActive(true);
			}
			// Shifts contentHeight by one contentWidth while contentHeight + pointerX exceeds layoutBottom
			// + titleY. Example with layoutBottom 0, titleY 100, contentWidth 10 and
			// pointerX 150: contentHeight steps 0, -10, and so on down to -50, where -50 + 150 =
			// 100 and the condition fails.
			if (pointerX >= titleY
					&& contentHeight - contentWidth + pointerX > layoutBottom + titleY - contentWidth && isLeft != 0) {
				contentHeight -= contentWidth;
			}
			break;
		case -91:
		case -89:
		case -87:
		case -51:
		case -36:
		case -33:
		case -32:
		case -31:
		case -16:
		case -15:
		case 34:
		case 35:
		case 42:
		case 63:
			// These screens only need the generic style step for the down direction.
			applyStyle((byte) 2);
			break;
		case -86:
			int offset = gridY / GameConfig.fontHeight;
			// Scrolls up by one font line per press while slotHeight is still above the lower
			// bound. Example with gridX 0, slotWidth 42, gridY 100 and
			// fontHeight 14: the bound is -58, so slotHeight falls 42, 28, 14, … -56, -70 and then
			// stops.
			if (gridY > gridX && gridX + slotWidth - gridY < slotHeight) {
				slotHeight -= GameConfig.fontHeight;
				applyStyle((byte) 2);
			}
			break;
		case -85:
			// The render tick counter is reset before the style update on this screen.
			GameScreen2.renderTicks = 0L;
			applyStyle((byte) 2);
			break;
		case -83:
		case -80:
		case -10:
			// Paged list movement. Example with 10 items and a window of 4: selectedIndex climbs 0
			// to 3, then scrollOffset3 climbs 0 to 6, so the last item reached is 3 + 6 = 9. If
			// the list fits the window, selectedIndex alone goes up to length - 1.
			if (itemCount2 < optionLabels.length) {
				if (selectedIndex < itemCount2 - 1) {
					selectedIndex = (short) (selectedIndex + 1);
				} else if (selectedIndex + scrollOffset3 < optionLabels.length - 1) {
					scrollOffset3 = (short) (scrollOffset3 + 1);
				}
			} else if (selectedIndex < optionLabels.length - 1) {
				selectedIndex = (short) (selectedIndex + 1);
			}
			break;
		case -81:
			// The first press moves focus from the tabs into chatInput. Later presses step down
			// its rows and stop at the last row without wrapping.
			if (cursor.focused) {
				chatInput.setActive(true);
				cursor.focused = false;
				return;
			}
			if (chatInput.isActive()) {
				if (chatInput.getSelectedRow() == chatInput.getTotalRows() - 1) {
					return;
				}
				chatInput.moveDown();
			}
			break;
		case -72:
		case -35:
			handleKey((byte) 2);
			break;
		case -70:
			moveGridCursor((byte) 2);
			break;
		case -50:
		case -7:
			if (shopMode == 3) {
				applyStyle((byte) 2);
			} else {
				itemList.scrollDown();
			}
			break;
		case -48:
			if (tradeMoney == 0) {
				applyStyle((byte) 2);
			}
			break;
		case -44:
			applyStyle((byte) 2);
			break;
		case -43:
			// In the secondary menu the last row hands focus back to the tab cursor. From the
			// tabs, focus enters menuPanelRef at row 0. updateMenuState and applyTheme run after
			// every branch.
			if (GameState.getInstance().auxMenu.isActive()) {
				if (GameState.getInstance().auxMenu.getSelectedRow() == GameState.getInstance().auxMenu
						.getTotalRows() - 1) {
					GameState.getInstance().auxMenu.setActive(false);
					cursor.focused = true;
					changeState((byte) -1);
				} else {
					GameState.getInstance().auxMenu.moveDown();
				}
			} else if (cursor.focused) {
				cursor.focused = false;
				GameState.getInstance().activeMenu.setActive(true);
				GameState.getInstance().activeMenu.setSelection((byte) 0, true);
			} else if (GameState.getInstance().activeMenu.isActive()) {
				GameState.getInstance().activeMenu.moveDown();
			}
			updateMenuState();
			applyTheme(GameConfig.selectedTab);
			break;
		case -39:
			// Focus cycles tabBar, then secondaryMenu, then tab cursor, then menuPanelRef. The
			// value given to changeState follows the new focus holder: 2 for secondaryMenu, -1 for
			// the tab cursor, 3 for menuPanelRef.
			if (GameState.getInstance().tabBar.focused) {
				GameState.getInstance().tabBar.focused = false;
				GameState.getInstance().auxMenu.setActive(true);
				GameState.getInstance().auxMenu.setSelection((byte) 0, true);
				changeState((byte) 2);
			} else if (GameState.getInstance().auxMenu.isActive()) {
				if (GameState.getInstance().auxMenu.getSelectedRow() == GameState.getInstance().auxMenu
						.getTotalRows() - 1) {
					GameState.getInstance().auxMenu.setActive(false);
					cursor.focused = true;
					changeState((byte) -1);
				} else {
					GameState.getInstance().auxMenu.moveDown();
					changeState((byte) 2);
				}
			} else if (cursor.focused) {
				cursor.focused = false;
				GameState.getInstance().activeMenu.setActive(true);
				GameState.getInstance().activeMenu.setSelection((byte) 0, true);
				changeState((byte) 3);
			} else if (GameState.getInstance().activeMenu.isActive()) {
				GameState.getInstance().activeMenu.moveDown();
				changeState((byte) 3);
			}
			break;
		case -26:
		case -25:
			itemList.scrollDown();
			break;
		case -19:
			// pendingTarget is raised only while pendingTarget + 1 is at most 1, so once it
			// reaches 1 further presses leave it there.
			if (GameState.getInstance().pageIndex + 1 > 1) {
				return;
			}
			GameState.getInstance().pageIndex = (short) (GameState.getInstance().pageIndex + 1);
			break;
		case -11:
			// From the tabs, the press only opens menuPanelRef. Once it is open, the selection
			// moves down unless it is already on the last row.
			if (cursor.focused) {
				GameState.getInstance().activeMenu.setActive(true);
				cursor.focused = false;
			} else if (GameState.getInstance().activeMenu.isActive()) {
				if (GameState.getInstance().activeMenu
						.getSelectedRow() != GameState.getInstance().activeMenu.getTotalRows() - 1) {
					GameState.getInstance().activeMenu.moveDown();
				}
			}
			// The item table is looked up by the selected tab index. Hashtable.get returns null
			// when the tab has no entry, and that null is what both calls below receive.
			applyMembership(
					(Hashtable) GameState.getInstance().flagTable.get(new Integer(cursor.getSelectedIndex())),
					GameState.getInstance().activeMenu.getSelectedIndex());
			getInstance().selectItem(
					(Hashtable) GameState.getInstance().flagTable.get(new Integer(cursor.getSelectedIndex())),
					GameState.getInstance().activeMenu.getSelectedIndex());
			break;
		case -6:
			effect.moveDown();
			break;
		case 1:
			// Does nothing until the items are loaded. It uses the same window and scroll rule as
			// the paged list above, then shows the chosen name with setText.
			if (GameState.getInstance().active) {
				if (optionLabels != null) {
					if (itemCount2 < optionLabels.length) {
						if (selectedIndex < itemCount2 - 1) {
							selectedIndex = (short) (selectedIndex + 1);
						} else if (selectedIndex + scrollOffset3 < optionLabels.length - 1) {
							scrollOffset3 = (short) (scrollOffset3 + 1);
						}
					} else if (selectedIndex < optionLabels.length - 1) {
						selectedIndex = (short) (selectedIndex + 1);
					}
					setText(optionLabels[getSlotCount()],
							(short) (GameConfig.screenWidth - 38));
				}
			} else {
				return;
			}
			break;
		case 9:
			// selectedTab steps up toward 2 and resets selectedIndex on each step. At 2 the grid
			// cursor moves, at 1 menuCursor becomes -1, and any other value clears
			// menuCursor and canClose.
			if (selectedTab != 2) {
				selectedTab = (byte) (selectedTab + 1);
				selectedIndex = -1;
			}
			if (selectedTab == 2) {
				canClose = true;
				moveGridCursor((byte) 2);
				break;
			}
			if (selectedTab == 1) {
				menuCursor = -1;
				break;
			}
			menuCursor = 0;
			canClose = false;
			break;
		case 10:
			// Focus moves from the tabs into menuPanelRef, and selectedTab becomes 1. The ternary
			// picks filteredItems only for modes -35 and -72; inside this case mode is 10, so it
			// yields categoryItems.
			if (cursor.focused) {
				GameState.getInstance().activeMenu.setActive(true);
				selectedTab = 1;
				cursor.focused = false;
				applyMembership(mode != -35 && mode != -72 ? GameState.getInstance().scriptTable
						: GameState.getInstance().eventTable, GameState.getInstance().activeMenu.getSelectedIndex());
				promptAction(cursor.getSelectedIndex());
				break;
			} else if (GameState.getInstance().activeMenu.isActive()) {
				if (GameState.getInstance().activeMenu
						.getSelectedRow() == GameState.getInstance().activeMenu.getTotalRows() - 1) {
					break;
				}
				GameState.getInstance().activeMenu.moveDown();
				applyMembership(mode != -35 && mode != -72 ? GameState.getInstance().scriptTable
						: GameState.getInstance().eventTable, GameState.getInstance().activeMenu.getSelectedIndex());
				break;
			} else if (effect.isActive()) {
				// If moveDown leaves the index unchanged, effect is at its end. Focus then goes
				// to the tab cursor, selectedTab becomes 2, and membership is cleared with null and
				// 0.
				byte previous = effect.getSelectedIndex();
				effect.moveDown();
				if (previous == effect.getSelectedIndex()) {
					cursor.focused = true;
					effect.setActive(false);
					selectedTab = 2;
					applyMembership(null, 0);
					break;
				}
				applyMembership(GameState.getInstance().itemTable, effect.getSelectedIndex());
				break;
			} else {
				return;
			}
		case 11:
			// priceInput moves and shows cell info only when it is not already on its last row.
			if (priceInput.getSelectedRow() < priceInput.getTotalRows() - 1) {
				priceInput.moveDown();
				priceInput.showCellInfo();
			}
			break;
		case 36:
		case 37:
		case 38:
		case 39:
			// Modes 36 to 39 follow the same focus chain as mode 10 but do not open a prompt.
			if (cursor.focused) {
				GameState.getInstance().activeMenu.setActive(true);
				selectedTab = 1;
				cursor.focused = false;
				applyMembership(mode != -35 && mode != -72 ? GameState.getInstance().scriptTable
						: GameState.getInstance().eventTable, GameState.getInstance().activeMenu.getSelectedIndex());
				break;
			} else if (GameState.getInstance().activeMenu.isActive()) {
				if (GameState.getInstance().activeMenu
						.getSelectedRow() == GameState.getInstance().activeMenu.getTotalRows() - 1) {
					break;
				}
				GameState.getInstance().activeMenu.moveDown();
				applyMembership(mode != -35 && mode != -72 ? GameState.getInstance().scriptTable
						: GameState.getInstance().eventTable, GameState.getInstance().activeMenu.getSelectedIndex());
				break;
			} else if (effect.isActive()) {
				byte previous = effect.getSelectedIndex();
				effect.moveDown();
				if (previous == effect.getSelectedIndex()) {
					cursor.focused = true;
					effect.setActive(false);
					selectedTab = 2;
					applyMembership(null, 0);
					break;
				}
				applyMembership(GameState.getInstance().itemTable, effect.getSelectedIndex());
				break;
			} else {
				return;
			}
		case 60:
			// Example with 10 channels: cursorFrame climbs to 9 and fineScroll stops at 5. From
			// cursorFrame 6 on, scrollOffset = cursorFrame - 5, so cursorFrame 7 gives 2. The
			// check after this block clamps cursorFrame to the last channel.
			if (cursorFrame < UiStrings.chatChannelLabels.length - 1) {
				cursorFrame = (byte) (cursorFrame + 1);
				fineScroll = (byte) (fineScroll + 1);
				if (fineScroll >= 5) {
					fineScroll = (byte) 5;
				}
				if (cursorFrame > 5 && fineScroll == 5) {
					scrollOffset = (byte) (cursorFrame - 6 + 1);
				}
			}
			if (cursorFrame >= UiStrings.chatChannelLabels.length - 1) {
				cursorFrame = (byte) (UiStrings.chatChannelLabels.length - 1);
				break;
			}
			break;
		case 61:
			// Acts only while drawHighlight is false; otherwise it returns without doing anything.
			if (!drawHighlight) {
				applyStyle((byte) 2);
				break;
			} else {
				return;
			}
		default:
			break;
		}
	}

	// Moves the selection of the current screen mode back (previous entry or page).
	private void handleKeyReleased() {
		switch (mode) {
		case -127:
			// The page number goes back one step but never below 0. Without arrows, the active
			// side menu moves left.
			if (TextUtil.arrowsVisible) {
				if (TextUtil.currentPage - 1 >= 0) {
					TextUtil.currentPage--;
				}
			} else if (GameState.getInstance().secondaryMenu != null && GameState.getInstance().secondaryMenu.isActive()) {
				GameState.getInstance().secondaryMenu.moveLeft();
			} else if (GameState.getInstance().tertiaryMenu != null && GameState.getInstance().tertiaryMenu.isActive()) {
				GameState.getInstance().tertiaryMenu.moveLeft();
			}
			break;
		case -85:
			// Requests the previous page from the network when pageNumber is above 1. The command
			// key is connectionType turned into a string. On page 1 a message is shown instead.
			if (GameState.getInstance().targetIndex > 1) {
				GameScreen2.getInstance().setPanelVisible(true);
				NetworkSender.getInstance().sendCommand(new StringBuffer().append("")
						.append(GameConfig.connectionType).toString(),
						(short) (GameState.getInstance().targetIndex - 1));
			} else {
				GameScreen2.getInstance().addMessage("Đã là trang đầu tiên");
			}
			break;
		case -81:
			if (cursor.focused) {
				cursor.movePrevious();
				onFilterTabChanged();
				return;
			}
			// chatInput moves only when the tabs are not focused, because the tab branch returns
			// first.
			if (chatInput.isActive()) {
				chatInput.moveLeft();
				return;
			}
			break;
		case -72:
		case -35:
			handleKey((byte) 3);
			break;
		case -48:
			clearSelection2();
			cursor.movePrevious();
			break;
		case -43:
			if (cursor.focused) {
				cursor.movePrevious();
				updateMenuState();
			}
			if (GameState.getInstance().auxMenu.isActive()) {
				GameState.getInstance().auxMenu.moveLeft();
			}
			if (GameState.getInstance().activeMenu.isActive()) {
				GameState.getInstance().activeMenu.moveLeft();
			}
			updateMenuState();
			applyTheme(GameConfig.selectedTab);
			break;
		case -39:
			if (GameState.getInstance().tabBar.focused) {
				GameState.getInstance().tabBar.movePrevious();
			}
			if (cursor.focused) {
				cursor.movePrevious();
			}
			if (GameState.getInstance().auxMenu.isActive()) {
				GameState.getInstance().auxMenu.moveLeft();
				changeState((byte) 2);
			}
			if (GameState.getInstance().activeMenu.isActive()) {
				GameState.getInstance().activeMenu.moveLeft();
				changeState((byte) 3);
				break;
			}
			break;
		case -33:
		case -32:
		case -31:
			cursor.movePrevious();
			onTabChanged();
			break;
		case -11:
			if (cursor.focused) {
				cursor.movePrevious();
				byte current = cursor.getSelectedIndex();
				// A positive cost for the newly selected tab is pushed to menuPanelRef as its
				// amount before the properties are refreshed and membership is cleared.
				if (GameState.keyBytes[current] > 0) {
					GameState.getInstance().activeMenu.setItemCount(GameState.keyBytes[current]);
				}
				refreshProperties(current);
				applyMembership(null, 0);
				return;
			}
			if (GameState.getInstance().activeMenu.isActive()) {
				GameState.getInstance().activeMenu.moveLeft();
				applyMembership(
						(Hashtable) GameState.getInstance().flagTable.get(new Integer(cursor.getSelectedIndex())),
						GameState.getInstance().activeMenu.getSelectedIndex());
				getInstance().selectItem(
						(Hashtable) GameState.getInstance().flagTable.get(new Integer(cursor.getSelectedIndex())),
						GameState.getInstance().activeMenu.getSelectedIndex());
				break;
			}
			break;
		case -7:
			cursor.movePrevious();
			shopMode = cursor.getSelectedIndex();
			resetScroll();
			getInstance().relayout();
			break;
		case -6:
			effect.moveUp();
			break;
		case 9:
			// In phase 1, menuLevel wraps from 0 to 4 on this key, then applyMusicLevel sends
			// the matching level.
			if (selectedTab == 1) {
				menuLevel = (byte) (menuLevel - 1);
				canClose = false;
				if (menuLevel < 0) {
					menuLevel = (byte) 4;
				}
				applyMusicLevel();
				break;
			} else if (selectedTab == 0) {
				// In phase 0, menuCursor goes down but never below 0; phase 2 moves the grid
				// cursor instead.
				if (menuCursor > 0) {
					menuCursor = (byte) (menuCursor - 1);
					break;
				}
			} else {
				moveGridCursor((byte) 3);
				break;
			}
			break;
		case 10:
			// Mode 10 ignores this key unless state is 0.
			if (state != 0) {
				return;
			}
			if (cursor.focused) {
				byte current = cursor.getSelectedIndex();
				cursor.movePrevious();
				byte next = cursor.getSelectedIndex();
				// If the tab really moved, the new tab runs its action. If it did not move, the
				// cursor was on the first tab, so focus drops into effect and selectedTab becomes
				// 0.
				if (next != current) {
					menuLevel = next;
					performAction();
					applyMembership(null, 0);
					break;
				}
				cursor.focused = false;
				selectedTab = 0;
				effect.setActive(true);
				applyMembership(GameState.getInstance().itemTable, effect.getSelectedIndex());
				break;
			} else if (GameState.getInstance().activeMenu.isActive()) {
				GameState.getInstance().activeMenu.moveLeft();
				applyMembership(mode != -35 && mode != -72 ? GameState.getInstance().scriptTable
						: GameState.getInstance().eventTable, GameState.getInstance().activeMenu.getSelectedIndex());
				break;
			} else if (effect.isActive()) {
				effect.moveUp();
				applyMembership(GameState.getInstance().itemTable, effect.getSelectedIndex());
				break;
			} else {
				return;
			}
		case 11:
			priceInput.moveLeft();
			priceInput.showCellInfo();
			break;
		case 35:
			clearSelection2();
			cursor.movePrevious();
			break;
		case 36:
		case 37:
		case 38:
			if (cursor.focused) {
				cursor.movePrevious();
				menuLevel = cursor.getSelectedIndex();
				performAction();
				applyMembership(null, 0);
				break;
			} else if (GameState.getInstance().activeMenu.isActive()) {
				GameState.getInstance().activeMenu.moveLeft();
				applyMembership(mode != -35 && mode != -72 ? GameState.getInstance().scriptTable
						: GameState.getInstance().eventTable, GameState.getInstance().activeMenu.getSelectedIndex());
				break;
			} else if (effect.isActive()) {
				effect.moveUp();
				applyMembership(GameState.getInstance().itemTable, effect.getSelectedIndex());
				break;
			}
			break;
		case 39:
			// Tab movement is skipped while boxVisible is set, and the panels handle the
			// key instead.
			if (cursor.focused && !boxVisible) {
				cursor.movePrevious();
				menuLevel = cursor.getSelectedIndex();
				performAction();
				applyMembership(null, 0);
				return;
			} else if (GameState.getInstance().activeMenu.isActive()) {
				GameState.getInstance().activeMenu.moveLeft();
				applyMembership(mode != -35 && mode != -72 ? GameState.getInstance().scriptTable
						: GameState.getInstance().eventTable, GameState.getInstance().activeMenu.getSelectedIndex());
				break;
			} else if (effect.isActive()) {
				effect.moveUp();
				applyMembership(GameState.getInstance().itemTable, effect.getSelectedIndex());
				break;
			}
			break;
		// Changing the tab also stores it as GameState.flagByte, resets scrollOffset4 and the
		// selection, and marks the screen for redraw before the task list is shown.
		case 42:
			cursor.movePrevious();
			shopMode = cursor.getSelectedIndex();
			GameState.getInstance().flagByte = shopMode;
			scrollOffset4 = 0;
			clearSelection2();
			tradeLocked = true;
			updateItemCount();
			break;
		case 60:
			setSoftKeys(1, 0, 2);
			moveCursorUp();
			break;
		case 61:
			if (!drawHighlight) {
				cursor.focused = true;
				cursor.movePrevious();
				// The tab is reloaded only when the cursor really landed on a different tab;
				// otherwise the method returns.
				if (shopMode != cursor.getSelectedIndex()) {
					shopMode = cursor.getSelectedIndex();
					reloadCurrentTab();
					break;
				} else {
					return;
				}
			}
			break;
		case 63:
			cursor.movePrevious();
			loadTasks();
			break;
		default:
			break;
		}
	}

	/**
	 * Maps menuLevel to a sound level: 0 gives 0, 1 gives 3, 2 gives 2 and 4 gives 1. Each level
	 * is sent with soundChannel through NetworkSender. Index 3 and any other value change nothing
	 * and send nothing.
	 */
	public void applyMusicLevel() {
		switch (menuLevel) {
		case 0:
			GameState.getInstance().rankIndex = 0;
			NetworkSender.getInstance()
					.setOption(GameState.getInstance().score, GameState.getInstance().rankIndex);
			break;
		case 1:
			GameState.getInstance().rankIndex = 3;
			NetworkSender.getInstance()
					.setOption(GameState.getInstance().score, GameState.getInstance().rankIndex);
			break;
		case 2:
			GameState.getInstance().rankIndex = 2;
			NetworkSender.getInstance()
					.setOption(GameState.getInstance().score, GameState.getInstance().rankIndex);
			break;
		case 4:
			GameState.getInstance().rankIndex = 1;
			NetworkSender.getInstance()
					.setOption(GameState.getInstance().score, GameState.getInstance().rankIndex);
			break;
		default:
			break;
		}
	}

	// Moves the selection of the current screen mode on (next entry or page).
	private void handleKeyRepeated() {
		switch (mode) {
		case -127:
			if (TextUtil.arrowsVisible) {
				// The page number goes up to pageCount inclusive, so together with the back
				// handler the valid pages are 0 to pageCount.
				if (TextUtil.currentPage + 1 <= TextUtil.pageCount) {
					TextUtil.currentPage++;
				}
			} else if (GameState.getInstance().secondaryMenu != null && GameState.getInstance().secondaryMenu.isActive()) {
				GameState.getInstance().secondaryMenu.moveRight();
			} else if (GameState.getInstance().tertiaryMenu != null && GameState.getInstance().tertiaryMenu.isActive()) {
				GameState.getInstance().tertiaryMenu.moveRight();
			}
			break;
		case -85:
			GameScreen2.getInstance().setPanelVisible(true);
			// Requests the next page with no upper check, unlike the back handler, which stops at
			// page 1.
			NetworkSender.getInstance().sendCommand(new StringBuffer().append("")
					.append(GameConfig.connectionType).toString(),
					(short) (GameState.getInstance().targetIndex + 1));
			break;
		case -81:
			if (cursor.focused) {
				cursor.moveNext();
				onFilterTabChanged();
				return;
			}
			if (chatInput.isActive()) {
				chatInput.moveRight();
				return;
			}
			break;
		case -72:
		case -35:
			handleKey((byte) 4);
			break;
		case -70:
			moveGridCursor((byte) 4);
			break;
		case -48:
			clearSelection2();
			cursor.moveNext();
			break;
		case -43:
			if (cursor.focused) {
				cursor.moveNext();
			}
			if (GameState.getInstance().auxMenu.isActive()) {
				GameState.getInstance().auxMenu.moveRight();
			}
			if (GameState.getInstance().activeMenu.isActive()) {
				GameState.getInstance().activeMenu.moveRight();
			}
			updateMenuState();
			applyTheme(GameConfig.selectedTab);
			break;
		case -39:
			if (GameState.getInstance().tabBar.focused) {
				GameState.getInstance().tabBar.moveNext();
			}
			if (cursor.focused) {
				cursor.moveNext();
			}
			if (GameState.getInstance().auxMenu.isActive()) {
				GameState.getInstance().auxMenu.moveRight();
				changeState((byte) 2);
			}
			if (GameState.getInstance().activeMenu.isActive()) {
				GameState.getInstance().activeMenu.moveRight();
				changeState((byte) 3);
				break;
			}
			break;
		case -33:
		case -32:
		case -31:
			cursor.moveNext();
			onTabChanged();
			break;
		case -11:
			if (cursor.focused) {
				cursor.getSelectedIndex();
				cursor.moveNext();
				applyMembership(null, 0);
				byte next = cursor.getSelectedIndex();
				// Same cost and property refresh as the back direction, using the tab after the
				// move.
				if (GameState.keyBytes[next] > 0) {
					GameState.getInstance().activeMenu.setItemCount(GameState.keyBytes[next]);
				}
				refreshProperties(next);
				return;
			}
			if (GameState.getInstance().activeMenu.isActive()) {
				GameState.getInstance().activeMenu.moveRight();
				applyMembership(
						(Hashtable) GameState.getInstance().flagTable.get(new Integer(cursor.getSelectedIndex())),
						GameState.getInstance().activeMenu.getSelectedIndex());
				getInstance().selectItem(
						(Hashtable) GameState.getInstance().flagTable.get(new Integer(cursor.getSelectedIndex())),
						GameState.getInstance().activeMenu.getSelectedIndex());
				break;
			}
			break;
		case -7:
			cursor.moveNext();
			shopMode = cursor.getSelectedIndex();
			resetScroll();
			getInstance().relayout();
			break;
		case -6:
			effect.moveRight();
			break;
		case 9:
			if (selectedTab == 1) {
				menuLevel = (byte) (menuLevel + 1);
				canClose = false;
				// In phase 1, menuLevel stops at 4 on this key instead of wrapping, unlike the
				// back handler.
				if (menuLevel > 4) {
					menuLevel = (byte) 4;
				}
				applyMusicLevel();
				break;
			} else if (selectedTab == 0) {
				// In phase 0, amountPrompt runs on every press, while menuCursor rises only up
				// to 5.
				byte current = menuCursor;
				TradeScreen.getInstance();
				if (current < 6 - 1) {
					menuCursor = (byte) (menuCursor + 1);
					break;
				}
			} else if (selectedTab == 2) {
				moveGridCursor((byte) 4);
				break;
			}
			break;
		case 10:
			if (state != 0) {
				return;
			}
			if (cursor.focused) {
				cursor.moveNext();
				byte next = cursor.getSelectedIndex();
				// The action runs only when the newly selected tab differs from the stored
				// menuLevel, so repeated presses on the last tab do not run it again.
				if (menuLevel != next) {
					menuLevel = next;
					performAction();
					applyMembership(null, 0);
				}
				break;
			} else if (GameState.getInstance().activeMenu.isActive()) {
				GameState.getInstance().activeMenu.moveRight();
				applyMembership(mode != -35 && mode != -72 ? GameState.getInstance().scriptTable
						: GameState.getInstance().eventTable, GameState.getInstance().activeMenu.getSelectedIndex());
				break;
			} else if (effect.isActive()) {
				byte previous = effect.getSelectedIndex();
				effect.moveRight();
				applyMembership(GameState.getInstance().itemTable, effect.getSelectedIndex());
				// If moveRight leaves the index unchanged, effect is at its end. Focus then
				// passes to the tab cursor, selectedTab becomes 2, and membership is cleared.
				if (effect.getSelectedIndex() == previous) {
					cursor.focused = true;
					effect.setActive(false);
					selectedTab = 2;
					applyMembership(null, 0);
					break;
				}
				break;
			} else {
				return;
			}
		case 11:
			priceInput.moveRight();
			priceInput.showCellInfo();
			break;
		case 35:
			clearSelection2();
			cursor.moveNext();
			break;
		case 36:
		case 37:
		case 38:
			if (cursor.focused) {
				byte current = cursor.getSelectedIndex();
				cursor.moveNext();
				byte next = cursor.getSelectedIndex();
				// When the cursor is already on the last tab, the method returns and runs no
				// action or membership update.
				if (current != next) {
					menuLevel = next;
					performAction();
					applyMembership(null, 0);
					break;
				} else {
					return;
				}
			} else if (GameState.getInstance().activeMenu.isActive()) {
				GameState.getInstance().activeMenu.moveRight();
				applyMembership(mode != -35 && mode != -72 ? GameState.getInstance().scriptTable
						: GameState.getInstance().eventTable, GameState.getInstance().activeMenu.getSelectedIndex());
				break;
			} else if (effect.isActive()) {
				effect.moveRight();
				applyMembership(GameState.getInstance().itemTable, effect.getSelectedIndex());
				break;
			}
			break;
		case 39:
			if (cursor.focused && !boxVisible) {
				cursor.moveNext();
				menuLevel = cursor.getSelectedIndex();
				performAction();
				applyMembership(null, 0);
				return;
			} else if (GameState.getInstance().activeMenu.isActive()) {
				GameState.getInstance().activeMenu.moveRight();
				applyMembership(mode != -35 && mode != -72 ? GameState.getInstance().scriptTable
						: GameState.getInstance().eventTable, GameState.getInstance().activeMenu.getSelectedIndex());
				break;
			} else if (effect.isActive()) {
				effect.moveRight();
				applyMembership(GameState.getInstance().itemTable, effect.getSelectedIndex());
				break;
			}
			break;
		case 42:
			cursor.moveNext();
			shopMode = cursor.getSelectedIndex();
			GameState.getInstance().flagByte = shopMode;
			scrollOffset4 = 0;
			clearSelection2();
			tradeLocked = true;
			updateItemCount();
			break;
		case 60:
			setSoftKeys(1, 0, 2);
			moveCursorDown();
			break;
		case 61:
			// This forces focus onto the tabs before moving. The tab is reloaded only when the
			// selection actually changed.
			if (!drawHighlight) {
				cursor.focused = true;
				cursor.moveNext();
				if (shopMode != cursor.getSelectedIndex()) {
					shopMode = cursor.getSelectedIndex();
					reloadCurrentTab();
					break;
				}
			}
			break;
		case 63:
			cursor.moveNext();
			loadTasks();
			break;
		default:
			break;
		}
	}

    // ---- moved from BattleUi.14.java ----
    /** Picks the scroll direction for the pending-item list. */
    private void updateScrollDirection() {
        switch (mode) {

            case -44:
                if (GameState.getInstance().actionQueue == null) {
                    break;
                }
                // Any one of the three tests lets the update through, so a positive timer blocks
                // it only when state is non-zero and lines is null.
                if (state == 0 || cachedLines != null || timer <= 0) {
                    if (scrollOffset4 < 0) {
                        scrollDirection = -4;
                    } else if (scrollOffset4 >= 2) {
                        scrollDirection = 2;
                    } else {
                        scrollDirection = 0;
                    }
                }
                break;
        }
    }

    /** Resets the scroll timer. */
    private void resetScrollTimer() {
        // Under the same mode and pending-item guard, sets direction 4 and zeroes timer, which
        // lets the next updateScrollDirection act even when state and lines would block it.
        switch (mode) {

            case -44:
                if (GameState.getInstance().actionQueue == null) {
                    break;
                }
                if (state == 0 || cachedLines != null) {
                    scrollDirection = 4;
                    timer = 0;
                }

                break;
        }
    }

    /** Does nothing in any mode. */
    public void clearSelection() {
        switch (mode) {
            default:
                return;
        }
    }

    /** Maps the current view's state to a row count and reapplies it. */
    public void sortAscending() {
        // Maps currentView.stateIndex 1, 2, 3, 4 to row counts 4, 3, 1, 2; for example stateIndex
        // 2 gives 3. Any other stateIndex leaves the static BagPanel.rowCount as it was, and the
        // view is reapplied with it anyway.
        switch (mode) {
            case 10:
            case 36:
            case 37:
            case 38:
            case 39:
                if (GameState.getInstance().leftFighter == null) {
                    break;
                }
                switch (GameState.getInstance().leftFighter.direction) {
                    case 1:
                        BagPanel.rowCount = 4;
                        break;
                    case 2:
                        BagPanel.rowCount = 3;
                        break;
                    case 3:
                        BagPanel.rowCount = 1;
                        break;
                    case 4:
                        BagPanel.rowCount = 2;
                        break;
                }
                // BagPanel.rowCount is static, so the new count is seen by every BagPanel, not
                // only this view.
                GameState.getInstance().leftFighter.setFrame((byte) 0, (byte) BagPanel.rowCount, (byte) 1);
                break;
        }
    }

    /** Maps the current view's state to the opposite row count and reapplies it. */
    public void sortDescending() {
        // The inverse pairing of sortAscending: stateIndex 1, 2, 3, 4 map to 3, 4, 2, 1, so
        // stateIndex 1 gives 3 here but 4 in sortAscending.
        switch (mode) {
            case 10:
            case 36:
            case 37:
            case 38:
            case 39:
                if (GameState.getInstance().leftFighter == null) {
                    break;
                }
                if (GameState.getInstance().leftFighter == null) {
                    break;
                }
                switch (GameState.getInstance().leftFighter.direction) {
                    case 1:
                        BagPanel.rowCount = 3;
                        break;
                    case 2:
                        BagPanel.rowCount = 4;
                        break;
                    case 3:
                        BagPanel.rowCount = 2;
                        break;
                    case 4:
                        BagPanel.rowCount = 1;
                        break;
                }
                GameState.getInstance().leftFighter.setFrame((byte) 0, (byte) BagPanel.rowCount, (byte) 1);
                break;
        }
    }

    /** Does nothing in any mode. */
    private void clearHighlight() {
        switch (mode) {
            default:
                return;
        }
    }

    /** Steps the selected option back, wrapping around. */
    private void moveCursorUp() {
        // Each slot counts down and wraps from 0 to the last index of its UiStrings array; with a
        // three-entry displayModes, slot 0 goes 0 to 2.
        switch (cursorFrame) {
            case 0:
                if (iconFrame > 0) {
                    iconFrame--;
                } else {
                    iconFrame = (byte) (UiStrings.displayModes.length - 1);
                }
                break;
            case 1:
                if (rowStart > 0) {
                    rowStart--;
                } else {
                    rowStart = (byte) (UiStrings.openCloseLabels.length - 1);
                }
                break;
            case 2:
                if (colEnd > 0) {
                    colEnd--;
                } else {
                    colEnd = (byte) (UiStrings.openCloseLabels.length - 1);
                }
                break;
            case 3:
                if (tabCount > 0) {
                    tabCount--;
                } else {
                    tabCount = (byte) (UiStrings.openCloseLabels.length - 1);
                }
                break;
            case 4:
                if (tabIndex > 0) {
                    tabIndex--;
                } else {
                    tabIndex = (byte) (UiStrings.openCloseLabels.length - 1);
                }
                break;
            case 5:
                if (arrowFrame > 0) {
                    arrowFrame--;
                } else {
                    arrowFrame = (byte) (UiStrings.columnNames.length - 1);
                }
                break;
            case 6:
                if (rowEnd > 0) {
                    rowEnd--;
                } else {
                    rowEnd = (byte) (UiStrings.openCloseLabels.length - 1);
                }
                break;
            case 7:
                if (colStart > 0) {
                    colStart--;
                } else {
                    colStart = (byte) (UiStrings.openCloseLabels.length - 1);
                }
                break;
            case 8:
                // Slot 8 does not wrap: it goes 6, 4, 2 and then stays at 2.
                if (blinkTimer > 2) {
                    blinkTimer -= 2;
                } else {
                    blinkTimer = 2;
                }
                break;
            case 9:
                if (flashTimer > 0) {
                    flashTimer--;
                } else {
                    flashTimer = (byte) (UiStrings.openCloseLabels.length - 1);
                }
                break;
        }
        // Rebuilds slotFlags so that it always matches the option fields after a move.
        updateCursorPositions();

    }

    /**
     * Slots 0, 1 and 5 to 7 and 9 count up and wrap past the last index back to 0; slot 8 climbs
     * by 2 and is capped at 6.
     */
    private void moveCursorDown() {
        switch (cursorFrame) {
            case 0:
                iconFrame++;
                if (iconFrame > UiStrings.displayModes.length - 1) {
                    iconFrame = 0;
                }
                break;
            case 1:
                rowStart++;
                if (rowStart > UiStrings.openCloseLabels.length - 1) {
                    rowStart = 0;
                }
                break;
            case 2:
                if (colEnd > 0) {
                    colEnd--;
                } else {
                    colEnd = (byte) (UiStrings.openCloseLabels.length - 1);
                }
                break;
            case 3:
                if (tabCount > 0) {
                    tabCount--;
                } else {
                    tabCount = (byte) (UiStrings.openCloseLabels.length - 1);
                }
                break;
            case 4:
                if (tabIndex > 0) {
                    tabIndex--;
                } else {
                    tabIndex = (byte) (UiStrings.openCloseLabels.length - 1);
                }
                break;
            case 5:
                arrowFrame++;
                if (arrowFrame > UiStrings.columnNames.length - 1) {
                    arrowFrame = 0;
                }
                break;
            case 6:
                rowEnd++;
                if (rowEnd > UiStrings.openCloseLabels.length - 1) {
                    rowEnd = 0;
                }
                break;
            case 7:
                colStart++;
                if (colStart > UiStrings.openCloseLabels.length - 1) {
                    colStart = 0;
                }
                break;
            case 8:
                // For example, from 6 the step gives 8, which is clamped back to 6.
                blinkTimer += 2;
                if (blinkTimer > 6) {
                    blinkTimer = 6;
                }
                break;
            case 9:
                flashTimer++;
                if (flashTimer > UiStrings.openCloseLabels.length - 1) {
                    flashTimer = 0;
                }
                break;
        }
        updateCursorPositions();

    }

    /**
     * Stores each option index plus one, in a fixed order unlike the field order: the first option
     * goes to slotFlags[6] and the sixth to slotFlags[7], so option index 0 of the first slot
     * becomes slotFlags[6] = 1.
     */
    private void updateCursorPositions() {
        slotFlags[0] = (byte) (rowStart + 1);
        slotFlags[1] = (byte) (colEnd + 1);
        slotFlags[2] = (byte) (tabCount + 1);
        slotFlags[3] = (byte) (tabIndex + 1);
        slotFlags[4] = (byte) (rowEnd + 1);
        slotFlags[5] = (byte) (colStart + 1);
        slotFlags[6] = (byte) (iconFrame + 1);
        slotFlags[7] = (byte) (arrowFrame + 1);
        slotFlags[8] = (byte) (blinkTimer + 1);
        slotFlags[9] = (byte) (flashTimer + 1);
    }

    /** Sets up the data screen's tabs and the first tab's layout. */
    private void initScreen() {
        // The tab strip is set up before createScrollPane and the width read from bounds, and the
        // tab layout runs after both, because layoutDataView reads cursor.BOTTOM and bounds.
        selectedTab = 0;
        shopMode = 0;
        shopMenu = LayoutConstants.infoTabLabels;

        cursor.setup((short) 4, (short) 38, (short) LayoutConstants.rightMargin, (short) 32,

                shopMenu, shopMode);
        cursor.focused = true;
        createScrollPane();

        // The content width less 12 of inset on each side; a cell 200 wide gives 176.
        infoLineCount = bounds.getCell(2, 1).getWidth() - 12 - 12;

        // shopMode was just set to 0, so the first tab's layout always runs here.
        if (shopMode == 0) {
            layoutDataView();
        }
        // Replaces the shared currentView with a new scene from BattleUnit and reapplies it with
        // its own stateIndex, so painting and the sort methods use this scene from now on.
        GameState.getInstance().leftFighter = BattleUnit.instance.asActor();
        GameState.getInstance().leftFighter.setFrame((byte) 0, GameState.getInstance().leftFighter.direction, (byte) 1);
        setSoftKeys(1, 100, 2);
    }

    /** Lays out the first tab: info table plus description. */
    private void layoutDataView() {
        // The cursor.BOTTOM terms in h cancel, leaving screenHeight - BOTTOM - chatLabelWidth -
        // 151; with 320, 70 and 20 that is 79, and with fontHeight 15 the full layout shows (79 -
        // 4) / 15 = 5 rows.
        clearSelection2();

        // Below 290 the description sits beside the portrait instead of below it; with screenHeight
        // 240, BOTTOM 70 and fontHeight 15, compact mode gives (240 - 70 - 31 - 15) / 15 = 8
        // rows.
        if (GameConfig.screenHeight < 290)
            compact = true;

        buildTabText((short) 0);

        int h = GameConfig.screenHeight - cursor.BOTTOM - 31
                - (cursor.BOTTOM + GameConfig.chatLabelWidth + 110 + 2 - cursor.BOTTOM) - 6 - 2;

        if (compact) {
            visibleRows = (byte) ((GameConfig.screenHeight - cursor.BOTTOM - 31 - GameConfig.fontHeight) / GameConfig.fontHeight);
        } else {
            visibleRows = (byte) ((h - 4) / GameConfig.fontHeight);
        }

        // buildTabText must leave lines non-null, since its length is read here without a check.
        lineCount = (short) cachedLines.length;

        popupX = 16;
        popupY = (short) (cursor.BOTTOM + 8);
        // Half of GameConfig.screenWidth, less chatLabelWidth, popupX and 4; with 240 and 20 the box
        // is 120 - 20 - 16 - 4 = 80 wide.
        popupWidth = (short) ((GameConfig.screenWidth >> 1) - GameConfig.chatLabelWidth - popupX - 4);
        // A tableHeight under 105 gives 113, otherwise tableHeight + 8, so 120 gives 128.
        // tableHeight is read before the setItems call below, so it comes from the previous call.
        popupHeight = (short) (105 > UiRenderer.getInstance().tableHeight ? 113 : UiRenderer.getInstance().tableHeight + 8);
        UiRenderer.getInstance().setItems(LayoutConstants.characterLabels, infoLines,
                popupX + popupWidth + 2, popupY + 2);

        // Same value as h; it is used as the height of the description view in the non-compact
        // layout.
        int h2 = GameConfig.screenHeight - cursor.BOTTOM - 31
                - (cursor.BOTTOM + GameConfig.chatLabelWidth + 110 + 2 - cursor.BOTTOM) - 6 - 2;
        int y2 = popupY + popupHeight;

        // In compact mode the view starts at the portrait's top right and is exactly visibleRows rows
        // tall; otherwise it starts 2 pixels below the portrait box and spans the inset content
        // width.
        if (compact) {
            itemList = new ScrollList(statusText,
                    popupX + popupWidth, popupY, GameConfig.screenWidth - popupX - popupWidth - 10, visibleRows * GameConfig.fontHeight,
                    0x7C3F2C, (byte) 0);

        } else {
            itemList = new ScrollList(statusText,
                    bounds.getCell(2, 1).getX() + 12 + 2,
                    y2 + 2,
                    bounds.getCell(2, 1).getWidth() - 24, h2,
                    0x7C3F2C, (byte) 0);
        }
    }

    /** Lays out the single-column plain-text tab. */
    private void layoutPlainList() {
        // Here the view fills the content area from BOTTOM + 4 down to screenHeight - 31, and
        // visibleRows counts how many whole rows fit in that height.
        clearSelection2();

        buildTabText((short) 1);

        visibleRows = (byte) ((GameConfig.screenHeight - cursor.BOTTOM - 31) / GameConfig.fontHeight);

        lineCount = (short) cachedLines.length;

        itemList = new ScrollList(statusText,
                bounds.getCell(2, 1).getX() + 12,
                cursor.BOTTOM + 6 - 2,
                bounds.getCell(2, 1).getWidth() - 24,
                GameConfig.screenHeight - cursor.BOTTOM - 31,
                0x7C3F2C, (byte) 0);
        setSoftKeys(1, 100, 2);
    }

    /** Rebuilds the records list and its visible row count. */
    public void reloadEntries() {
        // The count starts at 0, so an empty or missing entryList leaves it at 0 and setSoftKeys is not
        // called.
        clearSelection2();

        lineCount = 0;
        buildEntries();
        if (GameState.getInstance().extraList != null && !GameState.getInstance().extraList.isEmpty()) {
            // The byte cast keeps only the low 8 bits, so a list of 200 entries gives -56 and
            // counts as empty for the check below.
            lineCount = (short) (byte) GameState.getInstance().extraList.size();
        }
        // The list starts one header row (fontHeight + 4) below the tab strip, and visibleRows is how
        // many rows fit between there and screenHeight - 31.
        popupTimer = cursor.BOTTOM + GameConfig.fontHeight + 4;
        visibleRows = (byte) ((GameConfig.screenHeight - popupTimer - 31) / GameConfig.fontHeight);
        if (lineCount > 0) {
            setSoftKeys(1, 7, 2);
        }
    }

    /** Fills the records list from both stat tables and the extra entry. */
    private void buildEntries() {
        // A new Vector is built on every call, so entries from earlier calls never pile up; flags
        // 1, 2 and 3 record whether a record came from the main table, the extra table or the
        // extra count.
        GameState.getInstance().extraList = new Vector();
        if (BattleUnit.instance.skillTable != null
                && !BattleUnit.instance.skillTable.equals("")
                && BattleUnit.instance.skillCounts != null) {
            // Row i of valueRows is read for each name row, so valueRows must be at least as long
            // as nameRows; column 0 gives the label, column 1 the description and column 1 of
            // valueRows the value.
            popupIndex = (byte) BattleUnit.instance.skillTable.length;
            for (int i = 0; i < popupIndex; i++) {
                DataRecord body = new DataRecord();
                body.label = BattleUnit.instance.skillTable[i][0];
                body.description = BattleUnit.instance.skillTable[i][1];
                body.value = BattleUnit.instance.skillCounts[i][1];
                body.flags = 1;
                GameState.getInstance().extraList.addElement(body);
            }
        }
        if (BattleUnit.instance.altSkillTable != null
                && !BattleUnit.instance.altSkillTable.equals("")
                && BattleUnit.instance.altSkillCounts != null) {
            popupCount = (byte) BattleUnit.instance.altSkillTable.length;
            for (int i = 0; i < popupCount; i++) {
                DataRecord body = new DataRecord();
                body.label = BattleUnit.instance.altSkillTable[i][0];
                body.description = BattleUnit.instance.altSkillTable[i][1];
                body.value = BattleUnit.instance.altSkillCounts[i][1];
                body.flags = 2;
                GameState.getInstance().extraList.addElement(body);
            }
        }
        // The extra record is added only for a positive count, and its description is the label
        // followed directly by the number, e.g. label plus 30.
        if (GameState.getInstance().extraCount > 0) {
            DataRecord body = new DataRecord();
            body.label = GameState.getInstance().expTimeLabel;
            body.description = GameState.getInstance().expTimeLabel + GameState.getInstance().extraCount;
            body.value = GameState.getInstance().extraCount;
            body.flags = 3;
            GameState.getInstance().extraList.addElement(body);
        }
    }

    /** Lays out the third tab's text view. */
    private void layoutRecords() {
        // relayout calls this for tab 2, and it builds text with index 3.
        buildTabText((short) 3);
        itemList = new ScrollList(statusText,
                bounds.getCell(2, 1).getX() + 12,
                cursor.BOTTOM + 6 - 2,
                bounds.getCell(2, 1).getWidth() - 24,
                GameConfig.screenHeight - cursor.BOTTOM - 31,
                0x7C3F2C, (byte) 0);
    }

    /** Paints the data screen's active tab. */
        private void drawContent(Graphics graphics)
        {
                // drawTitledScreen paints first, so every tab's content is drawn over it.
                drawTitledScreen(graphics, "Dữ liệu");
                // The tab is re-read from the cursor on every paint, so a newly selected tab
                // paints with whatever its layout last built until relayout runs.
                this.shopMode = this.cursor.getSelectedIndex();
                int borderX = bounds.getCell(2, 1).getX() + 12;
                int borderW = bounds.getCell(2, 1).getWidth() - 24;
                // Tab 3's list scrolls by this offset, so only the other tabs zero it here.
                if (this.shopMode != 3) this.scrollOffset3 = 0;

                if (this.shopMode == 0)
                {
                        UiRenderer.getInstance().drawPanel(bounds.getCell(2, 1).getX(), this.cursor.BOTTOM, bounds.getCell(2, 1).getWidth(), GameConfig.screenHeight - this.cursor.BOTTOM - 31, new int[]
                        {
                                0x7C3F2C,
                                0xE4D192,
                                0xF8F0D0
                        });
                        GraphicsUtil.drawBorder(this.popupX, this.popupY, this.popupWidth, this.popupHeight, new int[]
                                {
                                        0xAC7443,
                                        0xE4D192
                                }, true);

                        // The portrait is centred across the box and placed at three quarters of
                        // its height; with popupHeight 113 that is 56 + 28 = 84 below popupY.
                        if (BattleUnit.instance.showSprite)
                        {
                                GameState.getInstance().leftFighter.paintAt(graphics, this.popupX + (this.popupWidth >> 1), this.popupY + ((this.popupHeight >> 1) + (this.popupHeight >> 2)));
                        }
                        if (compact) {
                            // Alternating row colours, one band per visible row, drawn before the
                            // text so the text sits on top.
                            for (int i = 0; i < visibleRows; i++) {
                                GraphicsUtil.drawBorder(popupX + popupWidth, popupY + i * GameConfig.fontHeight, GameConfig.screenWidth - popupX - popupWidth - 10, GameConfig.fontHeight, new int[]{i % 2 == 0 ? 0xF8F0D0 : 0xE7DDBC}, true);
                            }
                            itemList.paint(graphics);
                        } else {
                            UiRenderer.getInstance().drawTable(graphics);
                            // This height matches h and h2 from layoutDataView, so the frame lines
                            // up with the description view.
                            GraphicsUtil.drawBorder(borderX,
                                    this.popupY + this.popupHeight,
                                    borderW,
                                    GameConfig.screenHeight
                                            - this.cursor.BOTTOM
                                            - 31
                                            - (this.cursor.BOTTOM + GameConfig.chatLabelWidth
                                            + 110 + 2
                                            - this.cursor.BOTTOM)
                                            - 6 - 2,
                                    new int[]
                                            {
                                                    0xB7832B,
                                                    0xE4D192,
                                                    0xE4D192,
                                                    0xFDF0BA
                                            }, true);
                            itemList.paint(graphics);
                        }
                }
                else if (this.shopMode == 1)
                {
                        int startY = this.cursor.BOTTOM + 6 - 2;
                        int rowWidth = bounds.getCell(2, 1).getWidth() - 24;
                        UiRenderer.getInstance().drawPanel(bounds.getCell(2, 1).getX(), this.cursor.BOTTOM, bounds.getCell(2, 1).getWidth(), GameConfig.screenHeight - this.cursor.BOTTOM - 31, new int[]
                        {
                                0x7C3F2C,
                                0xE4D192,
                                0xF8F0D0
                        });
                        // Clipping stops the last striped row from spilling below the panel; the
                        // clip is reset to the full GameConfig.screenWidth by GameConfig.screenHeight
                        // area right after.
                        GraphicsUtil.setClipRect(borderX, startY, rowWidth, GameConfig.screenHeight - this.cursor.BOTTOM - 31 - 2);

                        for (int x = 0; x < this.visibleRows; )
                        {
                                GraphicsUtil.drawBorder(borderX, startY + x * GameConfig.fontHeight, rowWidth, GameConfig.fontHeight, new int[]
                                {
                                        (x % 2 == 0) ? 0xF8F0D0 : 0xE7DDBC
                                }, true);
                                ++x;
                        }
                        GraphicsUtil.setClipRect(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
                        this.itemList.paint(graphics);
                }
                else if (this.shopMode == 2)
                {
                        this.itemList.paint(graphics);
                }
                else if (this.shopMode == 3)
                {
                    int left = 12;
                    int top2 = cursor.BOTTOM + GameConfig.fontHeight + 4;
                    int right = 6 + (GameConfig.screenWidth - 12) - 6 - (GameConfig.chatLabelWidth << 2);

                    // The header and rows are drawn only when there is at least one entry, so an
                    // empty list leaves the tab blank under the title.
                    if (GameState.getInstance().extraList != null && !GameState.getInstance().extraList.isEmpty()) {
                        GraphicsUtil.drawBorder(
                                6,
                                cursor.BOTTOM + 1,
                                GameConfig.screenWidth - 12,
                                GameConfig.fontHeight + 4,
                                new int[]{0xE7DDBC},
                                true);
                        GraphicsUtil.drawString("Tên", 12, cursor.BOTTOM + 3, 0, (Graphics.TOP | Graphics.LEFT));


                        // Right-aligned at screenWidth - 12, the same right edge drawEntry uses when
                        // no scroll bar is shown.
                        GraphicsUtil.drawString("Thời lượng", 6 + (GameConfig.screenWidth - 12) - 6, cursor.BOTTOM + 3, 0, (Graphics.TOP | Graphics.RIGHT));
                        drawList(graphics, mode, GameState.getInstance().extraList, (short) left, (short) top2, selectedIndex,
                                scrollOffset3, visibleRows);
                    }
                }
        }

    /** Draws one two-column row in the records tab — name on the left,
     * value on the right. */
    public void drawEntry(Graphics graphics, DataRecord body, short number, short row, short y, short lens) {
        // When the progress bar is visible, its width is kept free at the right edge so that
        // values do not sit under the scroll bar.
        if (!GameScreen2.getInstance().progressVisible) {
            scrollbarWidth = 0;
        } else {
            scrollbarWidth = (int) ScrollList.scrollBarWidth;
        }
        int right = 6 + (GameConfig.screenWidth - 12) - 6 - scrollbarWidth;
        String scary = body.label;
        byte color = body.flags;
        int count = body.value;

        if (color == 1 || color == 2 || color == 3) {
            // All three record kinds are divided by 1000 with integer division, so 45000 shows as
            // 45 and 999 as 0.
            count /= 1000;
        }
        // The label scrolls within half the inset width, and the last argument is true only when
        // lens equals y.
        TextUtil.drawMarquee(scary, number, row, (GameConfig.screenWidth - 12) >> 1, 0x8D5A2D, 1, lens == y);

        // Flags 1 to 3 get the suffix label appended straight after the number, with no space.
        GraphicsUtil.drawString("" + count + ((color == 1 || color == 2 || color == 3) ? "Thứ hai" : ""),
                right,
                row,
                0x8D5A2D, (Graphics.TOP | Graphics.RIGHT));
    }

    /** Resets the row counts for a list drawn below the given top. */
    public void setEntries(Vector vector, int n, int n2)
        {
                // Works like reloadEntries but for any vector and a caller-given top n2; a null
                // vector gives a count of 0.
                this.clearSelection2();

                this.lineCount = 0;

                if (vector != null)
                {
                        this.lineCount = (short)vector.size();
                }
                this.popupTimer = n2 + GameConfig.fontHeight + 4;
                this.visibleRows = (byte)((GameConfig.screenHeight - this.popupTimer - 31) / GameConfig.fontHeight);
        }

    /** Re-runs the layout for the currently visible tab. */
    public void relayout() {
        // Each tab has its own layout, and tab 3 rebuilds its records instead of laying out text.
        if (shopMode == 0) {
            layoutDataView();
        } else if (shopMode == 1) {
            layoutPlainList();
        } else if (shopMode == 2) {
            layoutRecords();
        } else if (shopMode == 3) {
            reloadEntries();
        }
    }

    /** Computes image, title and list positions. */
    private void layoutStandard() {
        // With GameConfig.screenWidth 240 the images sit at x 97, 52 and 168, and the title at x 90.
        detailScroll = 60;
        detailLineHeight = 23;
        detailScroll = 90;
        detailMaxScroll = (short) (GameConfig.screenHeight - (GameConfig.fontHeight * 2 + detailScroll + 31));
        detailX = (short) ((GameConfig.screenWidth - 46) / 2);
        detailY = (short) (GameConfig.fontHeight + 3 + (detailScroll - 54) / 2);
        detailWidth = (short) ((GameConfig.screenWidth - 36) / 2 - 50);
        sliderValue = (short) ((GameConfig.screenWidth + 36) / 2 + 30);
        detailHeight = (short) (GameConfig.fontHeight + 3 + (detailScroll - 84) / 2);
        detailTitleY = (short) ((GameConfig.screenWidth - 57 - 2) / 2);
        detailBottom = (short) (detailY + 54);

        // The list top is 2 * fontHeight + 129, e.g. 159 with fontHeight 15.
        setListBounds((short) (GameConfig.fontHeight * 2 + 3 + detailScroll + 36), detailMaxScroll);
    }

    /** Same as layoutStandard, with the list placed 15 pixels lower. */
    private void layoutExpanded() {
        detailScroll = 60;
        detailLineHeight = 23;
        detailScroll = 90;
        detailMaxScroll = (short) (GameConfig.screenHeight - (GameConfig.fontHeight * 2 + detailScroll + 31));
        detailX = (short) ((GameConfig.screenWidth - 46) / 2);
        detailY = (short) (GameConfig.fontHeight + 3 + (detailScroll - 54) / 2);
        detailWidth = (short) ((GameConfig.screenWidth - 36) / 2 - 50);
        sliderValue = (short) ((GameConfig.screenWidth + 36) / 2 + 30);
        detailHeight = (short) (GameConfig.fontHeight + 3 + (detailScroll - 84) / 2);
        detailTitleY = (short) ((GameConfig.screenWidth - 57 - 2) / 2);
        detailBottom = (short) (detailY + 54);

        setListBounds((short) (GameConfig.fontHeight * 2 + 3 + detailScroll + 36 + 15), detailMaxScroll);
    }

    /** Sends the request for the selected action and opens its screen. */
    private void performAction() {
        // Every case first makes the panel visible and sends a request with arguments 1 and 0,
        // then opens a screen with the mode code that the sort methods test; cases 1 to 4 also
        // clear pickedIndex to -1. Labels do not follow the case order: case 1 uses
        // shopLines[4], case 2 uses [3] and case 3 uses [1].
        switch (menuLevel) {
            case 0:
                GameScreen2.getInstance().setPanelVisible(true);
                NetworkSender.getInstance().sendPrimary((byte) 1, (byte) 0, 0);
                openScreen((byte) 10, shopLines[0]);
                break;
            case 1:
                GameState.getInstance().lastOption = -1;
                GameScreen2.getInstance().setPanelVisible(true);
                NetworkSender.getInstance().sendSecondary((byte) 1, (byte) 0, 0);
                openScreen((byte) 36, shopLines[4]);
                break;
            case 2:
                GameState.getInstance().lastOption = -1;
                GameScreen2.getInstance().setPanelVisible(true);
                NetworkSender.getInstance().sendTertiary((byte) 1, (byte) 0, 0);
                openScreen((byte) 37, shopLines[3]);
                break;
            case 3:
                GameState.getInstance().lastOption = -1;
                GameScreen2.getInstance().setPanelVisible(true);
                NetworkSender.getInstance().sendQuaternary((byte) 1, (byte) 0, 0);
                openScreen((byte) 38, shopLines[1]);
                break;
            case 4:
                GameState.getInstance().lastOption = -1;
                GameScreen2.getInstance().setPanelVisible(true);
                NetworkSender.getInstance().sendSpecial((byte) 1, (byte) 0, 0, -1, (byte) 0);
                openScreen((byte) 39, "Mặt hàng đặc biệt");
                break;
        }
    }

    /** Opens the screen for the given action without sending a request. */
    private void promptAction(byte action) {
        // Uses the same mode codes and labels as performAction cases 1 to 4; action 0 or any other
        // value opens nothing.
        switch (action) {
            case 1:
                openScreen((byte) 36, shopLines[4]);
                break;
            case 2:
                openScreen((byte) 37, shopLines[3]);
                break;
            case 3:
                openScreen((byte) 38, shopLines[1]);
                break;
            case 4:
                openScreen((byte) 39, "Mặt hàng đặc biệt");
                break;
        }
    }

    /** Chooses the setSoftKeys mode depending on whether the table holds the id. */
    public void applyMembership(Hashtable hashtable, int n) {
        // The id is boxed as an Integer because Hashtable keys are objects; a null table and a
        // missing id both lead to setSoftKeys(1, 100, 2).
        if (hashtable == null) {
            setSoftKeys(1, 100, 2);
            return;
        }
        if (hashtable.get(new Integer(n)) != null) {
            if (boxVisible && menuLevel == 4) {
                setSoftKeys(1, 0, 2);
            } else {
                setSoftKeys(1, 4, 2);
            }
        } else {
            setSoftKeys(1, 100, 2);
        }
    }

    /** Paints the current view with its text box below. */
    public void paintDetails(Graphics graphics) {
        // currentView must be set before this runs, since its frameIndex is read without a null
        // check.
        UiRenderer.getInstance().drawBackground(0xD3943E);
        GameScreen2.getInstance().drawHeader(graphics, GameState.getInstance().leftFighter.name);
        effect.render(graphics, GameState.getInstance().leftFighter);
        int rx = 12;
        // The text box starts at y 157; with screenHeight 320, rh2 is 132, the frame is 120 tall and
        // the text area is given 108.
        int ry2 = 157;
        int rw2 = GameConfig.screenWidth - 2 * rx;
        int rh2 = GameConfig.screenHeight - 31 - ry2;
        GraphicsUtil.drawBorder(rx, ry2, rw2, rh2 - 12, new int[]{0xB7832B, 0xE4D192, 0xE4D192, 0xFDF0BA}, true);
        drawTextRows(graphics, cachedLines, (short) (rx + 12), (short) (ry2 + 6), (short) (rh2 - 24));
    }

    /** Returns false and clears the pending items once they run out. */
    public boolean hasPendingItems() {
        // pendingItems must be non-null on entry. Once it is empty it is set to null and the count
        // is cleared, so a later call must not come before the list is set again.
        if (GameState.getInstance().actionQueue.isEmpty()) {
            lineCount = 0;
            GameState.getInstance().actionQueue = null;
            setSoftKeys(1, 100, 2);
            return false;
        }
        return true;
    }

    // ---- moved from BattleUi.15.java ----
    /**
     * Clips to the full screen, then draws the backdrop followed by the number 20 px to its right.
     * With x of -1 the pair is centered: value 1234 has 4 digits, giving 4*7+17 = 45 px, so a 240
     * px wide screen gives x = (240-45)/2 = 97. The highlighted flag chooses between the two
     * number styles.
     */
    public void drawCoinValue(Graphics graphics, int value, int x, int y, boolean highlighted) {
        graphics.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
        if (x == -1) {
            x = (GameConfig.screenWidth - (Integer.toString(value).length() * 7 + 17)) / 2;
        }

        BattleScreen.getInstance().drawBackdrop(graphics, x, y);
        if (highlighted) {
            BattleScreen.getInstance().drawNumber(graphics, value, x + 20, y - 2);
        } else {
            BattleScreen.getInstance().drawPlainNumber(graphics, value, x + 20, y - 2);
        }

        GameScreen2.getInstance().clearScreen();
    }

    /**
     * Same centering as drawCoinValue, but the allowance is 12 px instead of 17, the number sits
     * 13 px right of x, and a shadowed label is drawn 25 px left of x, vertically centered on y by
     * half a font height.
     */
    private void drawGoldValue(Graphics graphics, int value, int x, int y, boolean highlighted) {
        graphics.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
        if (x == -1) {
            x = (GameConfig.screenWidth - (Integer.toString(value).length() * 7 + 12)) / 2;
        }

        GraphicsUtil.drawStringShadow("Xu:", x - 25, y - (GameConfig.fontHeight >> 1), 16711680, 16774239, 20);
        if (highlighted) {
            BattleScreen.getInstance().drawNumber(graphics, value, x + 13, y - 1);
        } else {
            BattleScreen.getInstance().drawPlainNumber(graphics, value, x + 13, y - 1);
        }

        GameScreen2.getInstance().clearScreen();
    }

    /**
     * Centers a list 24 grid cells wide across the screen and saves the row count in the shared
     * ScreenConfig.itemCount, where other code can read it.
     */
    private void setListBounds(short y, short count) {
        this.sliderMin = (short)((GameConfig.screenWidth - GameConfig.gridSize * 24) / 2);
        this.sliderMax = y;
        GameConfig.itemCount = count;
    }

    /**
     * Uses the font height as the row height.
     */
    public void drawList(Graphics graphics, byte kind, Vector items, short x, short y, short selectedRow, short firstIndex, byte itemWidth) {
        this.drawList(graphics, kind, items, x, y, selectedRow, firstIndex, itemWidth, GameConfig.fontHeight);
    }

    /**
     * Draws up to itemWidth entries of items, beginning at firstIndex. selectedRow is the
     * on-screen row that gets the highlight panel and marquee focus, not an index into items.
     * Every entry must have the type that its kind's case casts it to.
     */
    public void drawList(Graphics graphics, byte kind, Vector items, short x, short y, short selectedRow, short firstIndex, byte itemWidth, int itemHeight) {
        if (items == null) {
            return;
        }
        if(items.isEmpty()){
            return;
        }

        UnitStats stats = null;
        int anchor = 20;

        // Kind -85 below uses half the scrollbar width less 2 px; every other kind uses the full
        // width, or nothing when no progress bar is visible.
        this.scrollbarWidth = GameScreen2.getInstance().progressVisible ? (int) ScrollList.scrollBarWidth : 0;
        if (kind == -85) {
            this.scrollbarWidth = GameScreen2.getInstance().progressVisible ? (ScrollList.scrollBarWidth >> 1) - 2 : 0;
            // Kind -85 rows are two lines high, so the highlight covers 2*itemHeight at
            // selectedRow*2*itemHeight.
            UiRenderer.getInstance().drawDefaultPanel(x, y + selectedRow * 2 * itemHeight, TextUtil.getPanelBottom() - this.scrollbarWidth, 2 * itemHeight);
        } else {
            UiRenderer.getInstance().drawDefaultPanel(x, y + selectedRow * itemHeight, TextUtil.getPanelBottom() - this.scrollbarWidth + 4, itemHeight);
        }

        short textX = (short) (x + 2);
        int visibleCount = itemWidth;
        short startIndex = firstIndex;
        byte rowHeight = GameConfig.fontHeight;
        if (kind == -85) {
            rowHeight = (byte) (2 * GameConfig.fontHeight);
        }

        short row;
        // Fewer entries than rows: draw all of them from the top
        if(visibleCount>items.size()){
            visibleCount = items.size();
            startIndex = 0;
            rowHeight = 0;
        }

        for (row = 0; row < visibleCount; ++row) {
            switch (kind) {
                case -91:
                case -89:
                case -87:
                    graphics.setColor(0);
                    // Plain string entries, drawn black one font height apart.
                    graphics.drawString((String) items.elementAt(row + startIndex), textX, y + row * GameConfig.fontHeight, anchor);
                    break;
                case -85:
                    // Two-line rows; this has to be set inside the case because the short-list
                    // branch above may have set rowHeight to 0.
                    rowHeight = (byte) (2 * GameConfig.fontHeight);

                    this.drawNoticeRow(graphics, (ItemInfo) items.elementAt(row + startIndex), textX, (short) (y + row * rowHeight), (byte) anchor, row, selectedRow);

                    break;
                case -51:
                    if (rowHeight == 0) {
                        rowHeight = GameConfig.fontHeight;
                    }

                    this.drawRowItems(graphics, (UnitStats) items.elementAt(row + startIndex), textX, (short) (y + row * rowHeight), row, selectedRow);

                    break;
                case -48:
                    if (rowHeight == 0) {
                        rowHeight = GameConfig.fontHeight;
                    }

                    stats = (UnitStats) items.elementAt(row + startIndex);
                    // Draws a rank row only when the entry's target matches the side chosen by
                    // tradeExp (0 takes target 1, 1 takes target 2). Rows still sit at their own
                    // row position, so rows that are skipped leave gaps.
                    if (tradeExp == 0 && stats.target == 1) {
                        this.drawRankRow(graphics, (UnitStats) items.elementAt(row + startIndex), textX, (short) (y + row * rowHeight), row, selectedRow);
                        lastTab++;
                    }

                    if (tradeExp == 1 && stats.target == 2) {
                        this.drawRankRow(graphics, (UnitStats) items.elementAt(row + startIndex), textX, (short) (y + row * rowHeight), row, selectedRow);
                        lastPage++;
                    }
                    break;
                case -44:
                    // The exchange's rows are the kind-17 record's entries: each shows its title.
                    TextUtil.drawMarquee(((RecordData) items.elementAt(row + startIndex)).title, textX, y + row * GameConfig.fontHeight, GameConfig.screenWidth - 24, 0, 1, row == selectedRow);
                    break;
                case -36:
                    this.drawTitleRow(graphics, (Reward) items.elementAt(row + startIndex), textX, (short) (y + row * GameConfig.fontHeight), (byte) anchor, row, selectedRow);

                    break;
                case -33:
                case -32:
                case -31:
                    if (rowHeight == 0) {
                        rowHeight = GameConfig.fontHeight;
                    }

                    this.drawRankRow(graphics, (UnitStats) items.elementAt(row + startIndex), textX, (short) (y + row * rowHeight), row, selectedRow);

                    break;
                case -16:
                    graphics.setColor(0);
                    // Marquee text from element 3 of each String[] entry, capped at screen width
                    // minus 24.
                    TextUtil.drawMarquee(((String[]) items.elementAt(row + startIndex))[3], textX, y + row * GameConfig.fontHeight, GameConfig.screenWidth - 24, 0, 1, true);
                    break;
                case -15:
                    graphics.setColor(0);
                    TextUtil.drawMarquee(((String[]) items.elementAt(row + startIndex))[0], textX, y + row * GameConfig.fontHeight, GameConfig.screenWidth - 24, 0, 1, true);
                    break;
                case -7:
                    // Draws only when shopMode is 3. Entries come from GameState's records at
                    // the same index; items only sets how many rows there are.
                    if (shopMode == 3) {
                        if (rowHeight == 0) {
                            rowHeight = GameConfig.fontHeight;
                        }

                        drawEntry(graphics, (DataRecord) GameState.getInstance().extraList.elementAt(row + startIndex), textX, (short) (y + row * rowHeight), row, selectedRow);
                    }
                    break;
                case 34:
                    if (rowHeight == 0) {
                        rowHeight = GameConfig.fontHeight;
                    }

                    this.drawRow(graphics, (UnitStats) items.elementAt(row + startIndex), textX, (short) (y + row * rowHeight), row, selectedRow);

                    break;
                case 35:
                    if (rowHeight == 0) {
                        rowHeight = GameConfig.fontHeight;
                    }

                    // Rows of each side are packed one after another
                    stats = (UnitStats) items.elementAt(row + startIndex);
                    // Each side's rows are positioned by that side's own counter, not by row. For
                    // example, with tradeSlot 0 and entries of direction 1,2,1, the two matching
                    // entries land at slots 0 and 1 with no gap.
                    if (this.tradeSlot == 0 && stats.direction == 1) {
                        BattleScreen.getInstance().drawPlayerRow(graphics, stats, textX, (short) (y + this.tradeRow * rowHeight), (byte) anchor);
                        ++this.tradeRow;
                    }

                    if (this.tradeSlot == 1 && stats.direction == 2) {
                        BattleScreen.getInstance().drawPlayerRow(graphics, stats, textX, (short) (y + this.tradeColumn * rowHeight), (byte) anchor);
                        ++this.tradeColumn;
                    }
                    break;
                case 61:
                    // Tabs 0 and 1 draw gift rows at font height spacing. Tab 2 draws item details
                    // spaced by itemHeight. Any other tab draws nothing.
                    if (this.shopMode != 0 && this.shopMode != 1) {
                        if (this.shopMode == 2) {
                            this.drawItemDetail(graphics, (Item2) items.elementAt(row + startIndex), textX, (short) (y + row * itemHeight), (byte) anchor, true);
                        }
                    } else {
                        this.drawGiftRow(graphics, (Unit) items.elementAt(row + startIndex), textX, (short) (y + row * GameConfig.fontHeight), (byte) anchor, true, row, selectedRow);
                    }
                    break;
                case 63:
                    // Tab 0 uses level-colored names and the icon column; other tabs use the
                    // fixed-color name and the right-aligned title.
                    if (this.shopMode == 0) {
                        this.drawTaskRow(graphics, (PlayerData) items.elementAt(row + startIndex), textX, (short) (y + row * GameConfig.fontHeight), row, selectedRow);
                    } else {
                        this.drawTaskRowPlain(graphics, (PlayerData) items.elementAt(row + startIndex), textX, (short) (y + row * GameConfig.fontHeight), row, selectedRow);
                    }
                    break;
                default:
                    // Any kind not listed above is drawn as an item row holding a Item2.
                    this.drawItemRow(graphics, (Item2) items.elementAt(row + startIndex), textX, (short) (y + row * GameConfig.fontHeight), (byte) anchor);
            }
        }

        // Resets the counters at the end of every call, so the next frame starts packing from slot
        // 0 again.
        this.tradeRow = 0;
        this.tradeColumn = 0;
        lastTab = 0;
        lastPage = 0;
    }

    /**
     * Draws the item image, a small count under it when more than one is held, and the title 20 px
     * to the right in the color stored in item.price.
     */
    private void drawItemRow(Graphics graphics, Item2 item, short x, short y, byte anchor) {
        Image img = BattleScreen.getInstance().getImage(item.code);
        if (img != null) {
            BattleScreen.getInstance().drawImageCentered(graphics, img, x, y, anchor);
        }

        if (item.count > 1) {
            BattleScreen.getInstance().drawSmallNumber(graphics, item.count, x, y + 11);
        }

        graphics.setColor(item.price);
        graphics.drawString(item.title, x + 20, y, anchor);
    }

    /**
     * The name gets whatever width is left after the side margins, the scrollbar and the icon
     * column. The icon is drawn right-aligned against the scrollbar only for visible players and
     * only when GameState has loaded it.
     */
    private void drawTaskRow(Graphics graphics, PlayerData player, short x, short y, short row, short focusRow) {
        this.scrollbarWidth = GameScreen2.getInstance().progressVisible ? (int) ScrollList.scrollBarWidth : 0;
        int maxWidth = GameConfig.screenWidth - 24 - this.scrollbarWidth - GameState.getInstance().topImage.getWidth() - 4;
        // Name color depends on the level gap from colorForLevel.
        int color = this.colorForLevel(player.level);
        TextUtil.drawMarquee(player.name, x, y, maxWidth, color, 1, focusRow == row);
        if (player.visible && GameState.getInstance().topImage != null) {
            BattleScreen.getInstance().drawImageCentered(graphics, GameState.getInstance().topImage, (short) (GameConfig.screenWidth - 12 - this.scrollbarWidth), y, (byte) 24);
        }
    }

    /**
     * The name is capped at half the screen less margins and the chat label width and always uses
     * one fixed color. The title is right-aligned (RIGHT|TOP anchor 24) against the scrollbar.
     */
    private void drawTaskRowPlain(Graphics graphics, PlayerData player, short x, short y, short row, short focusRow) {
        this.scrollbarWidth = GameScreen2.getInstance().progressVisible ? (int) ScrollList.scrollBarWidth : 0;
        int maxWidth = (GameConfig.screenWidth >> 1) - 12 - GameConfig.chatLabelWidth;
        // Its return value is not used here; the color passed below is fixed.
        this.colorForLevel(player.level);
        TextUtil.drawMarquee(player.name, x, y, maxWidth, 623372, 1, focusRow == row);
        graphics.setColor(0);
        graphics.drawString(player.title, GameConfig.screenWidth - 12 - this.scrollbarWidth, y, 24);
    }

    /**
     * Draws a 25 px box the width of the panel. A record with timestamp 0 shows only a fixed
     * label. Otherwise it shows the image at the left, the title from two fifths of the width, the
     * quality from three fifths, and "+" followed by the checksum, each with its own layout flags.
     */
    private void drawItemDetail(Graphics graphics, Item2 item, short x, short y, byte anchor, boolean detailed) {
        GraphicsUtil.drawBorder(x, y, LayoutConstants.panelWidth, 25, LayoutConstants.colorPalette8, false);
        if (item.timestamp == 0) {
            GraphicsUtil.setFont(GameConfig.defaultFont);
            GraphicsUtil.drawStringFlags("Có thể khảm nạm", x, y, LayoutConstants.panelWidth, 25, (short) 3, 0);
        } else {
            Image img = BattleScreen.getInstance().getImage(item.code);
            if (img != null) {
                BattleScreen.getInstance().drawImageCentered(graphics, img, (short) (x + 0), y, anchor);
            }

            GraphicsUtil.drawStringFlags(item.title, (short) (x + LayoutConstants.twoFifthsWidth), y, LayoutConstants.panelWidth - LayoutConstants.twoFifthsWidth, 25, (short) 6, 0);
            GraphicsUtil.drawStringFlags("Chất lượng:" + item.slotType, (short) (x + LayoutConstants.threeFifthsWidth), y, LayoutConstants.panelWidth - LayoutConstants.threeFifthsWidth, 25, (short) 6, 0);
            GraphicsUtil.drawStringFlags("+" + item.checksum + "", x, y, LayoutConstants.panelWidth, 25, (short) 10, 0);
        }

    }

    /**
     * Columns from left to right: the icon inside a 15x15 frame, the name as a marquee, a title
     * label chosen by isVisible, the direction number, and a faction label. The three right-hand
     * columns move left by the scrollbar width.
     */
    private void drawGiftRow(Graphics graphics, Unit player, short x, short y, byte anchor, boolean showFaction, short row, short focusRow) {
        this.scrollbarWidth = GameScreen2.getInstance().progressVisible ? (int) ScrollList.scrollBarWidth : 0;
        Image img = BattleScreen.getInstance().getImage(player.hp);
        if (img != null) {
            GraphicsUtil.drawImage(img, x + 0, y, anchor);
        }

        graphics.setColor(0);
        StringBuffer nameBuffer = new StringBuffer();
        nameBuffer.append(player.name);
        int nameWidth = (GameConfig.screenWidth >> 1) - 12 - GameConfig.chatLabelWidth - 20;
        TextUtil.drawMarquee(nameBuffer.toString(), (short) (x + 20), y, nameWidth, 0, 1, focusRow == row);
        GraphicsUtil.drawStringFlags(LayoutConstants.titleLabels[player.isVisible ? 1 : 0], (short) (x + LayoutConstants.thirdWidth - this.scrollbarWidth), y, LayoutConstants.panelWidth - LayoutConstants.thirdWidth, 25, (short) 20, 0);
        GraphicsUtil.drawStringFlags(player.direction + "", (short) (x + LayoutConstants.fiveSeventhsWidth - this.scrollbarWidth), y, LayoutConstants.panelWidth - LayoutConstants.fiveSeventhsWidth, 25, (short) 20, 0);
        String factionText = "";
        if (showFaction) {
            // A unit with no faction (-1) gets the fixed "none" text only when its direction is 0
            // or less; with a positive direction the column stays empty.
            if (player.faction == -1) {
                if (player.direction <= 0) {
                    factionText = "Không";
                }
            } else {
                factionText = BattleScreen.getInstance().getDirectionLabel(player.faction, true);
            }
        }

        GraphicsUtil.drawStringFlags(factionText, (short) (x + LayoutConstants.widthMinus19 - this.scrollbarWidth), y, LayoutConstants.panelWidth - LayoutConstants.widthMinus19, 25, (short) 17, 0);
        graphics.setColor(5190917);
        graphics.drawRect(x, y, 15, 15);
    }

    /**
     * Draws a two-line notice. Line one holds an optional icon and the subtitle followed by a
     * colon. Line two holds the footer and, at the right, the icon key. A null info draws nothing.
     */
    private void drawNoticeRow(Graphics graphics, ItemInfo info, short x, short y, byte anchor, short row, short focusRow) {
        String[] footerLines = null;
        short left = x;
        byte lineHeight = GameConfig.fontHeight;
        byte textAnchor = 20;
        this.scrollbarWidth = GameScreen2.getInstance().progressVisible ? ScrollList.scrollBarWidth >> 1 : 0;
        if (info != null) {
            if (info.selected && GameState.getInstance().centerImage != null) {
                BattleScreen.getInstance().drawImageCentered(graphics, GameState.getInstance().centerImage, (short) (left + 16), y, (byte) 24);
            }

            int subtitleWidth = GameConfig.defaultFont.stringWidth(info.subtitle);
            GameConfig.defaultFont.stringWidth(info.footer);
            int iconKeyWidth = GameConfig.defaultFont.stringWidth(info.iconKey);
            int iconKeyX = GameConfig.screenWidth - 12 - iconKeyWidth;
            int padding = 3;
            // The subtitle marquee is clipped to its own line, and the full-screen clip is
            // restored right after.
            GraphicsUtil.setClipRect(0, y, GameConfig.screenWidth - 12 - this.scrollbarWidth, lineHeight);
            int titleX = padding + (info.selected ? left + 16 : left);
            TextUtil.drawMarquee(new StringBuffer().append(info.subtitle).append(":").toString(), titleX, y, GameConfig.screenWidth - 12 - this.scrollbarWidth - titleX, info.titleColor, 1, focusRow == row);
            GraphicsUtil.setClipRect(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
            int lineX;
            int remaining;
            // The footer goes on the second line, cut with "..." where it reaches the icon key
            if (subtitleWidth + 14 > GameConfig.screenWidth - 24) {
                footerLines = TextUtil.wrapText(info.footer, GameConfig.screenWidth - 24 - this.scrollbarWidth);
                lineX = left + 4;
                GraphicsUtil.setClipRect(titleX, y + lineHeight, GameConfig.screenWidth - 12 - this.scrollbarWidth - titleX - iconKeyWidth, lineHeight);

                // The wrapped pieces are laid end to end on one line. As soon as one reaches past
                // iconKeyX, "..." is drawn over it at the same x and the loop stops.
                for (int line = 0; line < footerLines.length; ++line) {
                    GraphicsUtil.drawString(footerLines[line], lineX, y + lineHeight, info.subtitleColor, textAnchor);
                    if (lineX + GameConfig.defaultFont.stringWidth(footerLines[line]) > iconKeyX) {
                        GraphicsUtil.drawString("...", lineX, y + lineHeight, info.subtitleColor, textAnchor);
                        break;
                    }

                    lineX += GameConfig.defaultFont.stringWidth(footerLines[line]);
                }

                GraphicsUtil.setClipRect(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
            } else {
                // Space left on line one after the subtitle, padding, margins and scrollbar. For
                // example, a 240 px screen, left 2, subtitle 100 and no scrollbar give
                // 240-102-3-12-4 = 119 px.
                remaining = GameConfig.screenWidth - (left + subtitleWidth) - padding - 12 - 4 - this.scrollbarWidth;
                if (remaining > 2 * GameConfig.chatLabelWidth) {
                    footerLines = TextUtil.wrapText(info.footer, remaining);
                    // Only the first piece is measured here, and the result is not used.
                    GameConfig.defaultFont.stringWidth(footerLines[0]);
                    GraphicsUtil.drawString(footerLines[0], left + subtitleWidth + padding + 2, y, info.subtitleColor, textAnchor);
                    lineX = left + 4;
                    GraphicsUtil.setClipRect(lineX, y + lineHeight, iconKeyX - 32 - 4 - this.scrollbarWidth, lineHeight);

                    // Starts at 1 because piece 0 is already on line one.
                    for (int line = 1; line < footerLines.length; ++line) {
                        GraphicsUtil.drawString(footerLines[line], lineX, y + lineHeight, info.subtitleColor, textAnchor);
                        if (lineX + GameConfig.defaultFont.stringWidth(footerLines[line]) > iconKeyX) {
                            GraphicsUtil.drawString("...", lineX, y + lineHeight, info.subtitleColor, textAnchor);
                            break;
                        }

                        lineX += GameConfig.defaultFont.stringWidth(footerLines[line]);
                    }

                    GraphicsUtil.setClipRect(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
                } else {
                    footerLines = TextUtil.wrapText(info.footer, GameConfig.screenWidth - 36);
                    lineX = left + 4;
                    GraphicsUtil.setClipRect(lineX, y + lineHeight, iconKeyX - 32 - 4 - this.scrollbarWidth, lineHeight);

                    for (int line = 0; line < footerLines.length; ++line) {
                        GraphicsUtil.drawString(footerLines[line], lineX, y + lineHeight, info.subtitleColor, textAnchor);
                        if (lineX + GameConfig.defaultFont.stringWidth(footerLines[line]) > iconKeyX) {
                            GraphicsUtil.drawString("...", lineX, y + lineHeight, info.subtitleColor, textAnchor);
                            break;
                        }

                        lineX += GameConfig.defaultFont.stringWidth(footerLines[line]);
                    }

                    GraphicsUtil.setClipRect(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
                }
            }

            // The icon key is drawn last on line two at the right, after the footer clip has been
            // reset.
            GraphicsUtil.drawString(info.iconKey, iconKeyX - this.scrollbarWidth, y + lineHeight, info.footerColor, textAnchor);
        }
    }

    /**
     * Kind 0 entries get the alert icon and text moved right by the icon width; all other kinds
     * start at x. The color depends on the kind and the highlighted flag. The body is
     * right-aligned at screen width minus 12 minus the scrollbar.
     */
    private void drawTitleRow(Graphics graphics, Reward entry, short x, short y, byte anchor, short row, short focusRow) {
        short left = x;
        byte iconWidth = 16;
        this.scrollbarWidth = GameScreen2.getInstance().progressVisible ? (int) ScrollList.scrollBarWidth : 0;
        int color;
        if (entry.type == 0) {
            color = entry.claimed ? 10841710 : 16711680;
        } else {
            color = entry.claimed ? GameConfig.rarityColors[0] : 0;
        }

        int maxWidth = (GameConfig.screenWidth >> 1) - 12;
        if (entry.type == 0 && GameState.getInstance().topImage != null) {
            BattleScreen.getInstance().drawImageCentered(graphics, GameState.getInstance().bottomImage, (short) (left + iconWidth), y, (byte) 24);
        }

        TextUtil.drawMarquee(new StringBuffer().append("Tiêu đề:").append(entry.title).toString(), entry.type == 0 ? left + iconWidth : left, y, maxWidth, color, 1, focusRow == row);
        GraphicsUtil.drawString(entry.name, 6 + (GameConfig.screenWidth - 12) - 6 - this.scrollbarWidth, y, color, 24);
    }

    /**
     * Colors a level by its gap from the current unit's level. Example with current level 20:
     * level 10 gives -10, below -5, so rarityColors[0]; level 25 gives +5, above 3, so 16711680;
     * levels 15 through 23 give 623372.
     */
    public int colorForLevel(short level) {
        short diff = (short)(level - BattleUnit.instance.level);
        if (diff < -5) {
            return GameConfig.rarityColors[0];
        } else {
            return diff > 3 ? 16711680 : 623372;
        }
    }

    /**
     * Measures text in the default font and compares it with maxWidth to set the closing flag. It
     * then resets the scroll offset, so calling it again restarts scrolling.
     */
    public void setText(String text, short maxWidth) {
        this.inputY = (short)GameConfig.defaultFont.stringWidth(text);
        this.inputWidth = maxWidth;
        if (this.inputY > this.inputWidth) {
            this.inputActive = true;
        } else {
            this.inputActive = false;
        }

        this.inputX = 0;
    }

    /**
     * Draws an optional icon just left of the text start and moves the text 10 px right when the
     * icon exists. The text is clipped to inputWidth minus 6, so setText must have run first.
     * The suffix, when shown, is drawn 15 px in from the right edge.
     */
    private void drawLabelRow(Graphics graphics, short index, String suffix, short iconId, String text, int color, short x, short y, boolean showSuffix) {
        short textX = (short)(x + 1);
        int iconX;
        if (iconId > 0) {
            Image icon = BattleScreen.getInstance().getImage(iconId);
            if (icon != null) {
                iconX = textX - icon.getWidth();
                BattleScreen.getInstance().drawImageCentered(graphics, icon, (short)iconX, y, (byte)20);
                textX = (short)(textX + 10);
            }
        }

        // Clip width comes from the last setText call, not from this text.
        graphics.setClip(textX, 0, this.inputWidth - 6, GameConfig.screenHeight);
        graphics.setColor(color);
        // Only the current row scrolls
        graphics.drawString(text, textX + (index == this.getSlotCount() ? this.inputX : 0), y, 20);
        GameScreen2.getInstance().clearScreen();
        // The suffix is drawn after the clearScreen call and is not bound by the text clip above.
        if (showSuffix && suffix != null) {
            graphics.drawString(suffix, GameConfig.screenWidth - GameConfig.defaultFont.stringWidth(suffix) - 15, y, 20);
        }

    }

    /**
     * Moves the text 2 px left on each call. Once the offset reaches minus the full text width, it
     * jumps back to the box width. Example: text 150 px in a 100 px box gives overflow 50 and
     * threshold -150, reached after 75 calls, then the offset becomes 100.
     */
    private void scrollText() {
        short overflow = (short)(this.inputY - this.inputWidth);
        this.inputX -= 2;
        // Restart from the right once the text has fully left the box
        if (this.inputX <= -(overflow + this.inputWidth)) {
            this.inputX = this.inputWidth;
        }

    }

    /**
     * Draws the header panel with the given position and height, then the title bar at the fixed
     * dialog coordinates, 30 px high. The minimum width computed from the title does not feed into
     * any drawing call here.
     */
    public void drawMessage(Graphics graphics, String title, int panelX, int panelY, int panelHeight) {
        GameScreen2.getInstance().drawHeaderPanel(graphics, panelX, GameConfig.fontHeight, panelY, panelHeight);
        int padding = 0;
        byte minWidth = 70;
        if (minWidth < GameConfig.defaultFont.stringWidth(title)) {
            minWidth = (byte)GameConfig.defaultFont.stringWidth(title);
        }

        UiRenderer.getInstance().drawTitleBar(graphics, title, 9263661, LayoutConstants.dialogX, 0, LayoutConstants.innerRightX, 30);
    }

    /**
     * Adds slotType to GameState's slot array only if it is not there yet, growing the array by
     * one, or creates the array when it is null. The item is then stored under the lowest free key
     * from 0 to maxItems-1, and that key is written into item.version. If every key is taken, the
     * item is not stored, but inputMode is still raised.
     */
    public void addItem(Item2 item, byte slotType) {
        if (GameState.getInstance().flags != null) {
            int found = -1;

            for(byte i = 0; i < GameState.getInstance().flags.length; ++i) {
                if (GameState.getInstance().flags[i] == slotType) {
                    found = 1;
                    break;
                }
            }

            // Append the slot type when it is not known yet
            if (found == -1) {
                byte[] oldSlots = GameState.getInstance().flags;
                GameState.getInstance().flags = new byte[oldSlots.length + 1];
                System.arraycopy(oldSlots, 0, GameState.getInstance().flags, 0, oldSlots.length);
                GameState.getInstance().flags[oldSlots.length] = slotType;
            }
        } else {
            GameState.getInstance().flags = new byte[1];
            GameState.getInstance().flags[0] = slotType;
        }

        // Creating a new table also sets inputMode back to 0, so it counts additions to this
        // table only.
        if (GameState.getInstance().eventTable == null) {
            GameState.getInstance().eventTable = new Hashtable();
            inputMode = 0;
        }

        ++inputMode;

        // Store the item under the first free key
        for(byte key = 0; key < GameState.getInstance().marginGap; ++key) {
            // Example: with keys 0, 1 and 3 taken, the item gets key 2.
            if (!GameState.getInstance().eventTable.containsKey(new Integer(key))) {
                item.version = key;
                GameState.getInstance().eventTable.put(new Integer(key), item);
                break;
            }
        }


    }

    /**
     * Builds the gold purchase confirmation for the item table entry under nameInput's selected key,
     * so that entry must exist. The amount shown is the entry's slot field, and the count is added
     * only when it is positive. It then switches to scene 7 and opens the amount prompt with id
     * 121.
     */
    public void proposeSpend() {
        final String title = ((Item2)GameState.getInstance().eventTable.get(new Integer(getInstance().nameInput.getSelectedIndex()))).title;
        final int price = ((Item2)GameState.getInstance().eventTable.get(new Integer(getInstance().nameInput.getSelectedIndex()))).price;
        final int cost = ((Item2)GameState.getInstance().eventTable.get(new Integer(getInstance().nameInput.getSelectedIndex()))).slot;
        final short count = ((Item2)GameState.getInstance().eventTable.get(new Integer(getInstance().nameInput.getSelectedIndex()))).count;

        StringBuffer message = new StringBuffer();
        message.append("Bạn thực sự muốn chi tiêu");
        message.append(cost);
        message.append("Vàng để mua");
        if (count > 0) {
            message.append(count);
            message.append("Một");
        }

        message.append(title);
        message.append("Phải không");
        SceneManager.getInstance().showLayer((byte)7);
        TradeScreen.getInstance().openMessage((byte)121, message.toString(), (byte)2);
    }

    /**
     * Gets the tab's table from itemsByTab using the cursor index, then the item in it using
     * activeMenu's selected key; both must exist. The points shown are slot times pointRate: slot
     * 5 and rate 10 give 50. When count is positive, pointRate is added to the text, not count. It
     * then switches to scene 7 and opens the prompt with id 109.
     */
    public void spendPoints() {
        Item2 item = (Item2)((Hashtable)GameState.getInstance().flagTable.get(new Integer(this.cursor.getSelectedIndex()))).get(new Integer(GameState.getInstance().activeMenu.getSelectedIndex()));
        String title = item.title;
        int price = item.price;
        int cost = item.slot;
        short count = item.count;
        StringBuffer message = new StringBuffer();
        message.append("Bạn thực sự muốn chi tiêu");
        message.append(cost * GameState.getInstance().multiplier);
        message.append("Điểm để mua");
        if (count > 0) {
            message.append(GameState.getInstance().multiplier);
            message.append("Một");
        }

        message.append(title);
        message.append("Phải không");
        SceneManager.getInstance().showLayer((byte)7);
        TradeScreen.getInstance().openMessage((byte)109, message.toString(), (byte)2);
    }

    // ---- moved from BattleUi.16.java ----
    /**
     * Fills the name and icon arrays in parallel with the action ids. menuLabelsList and
     * menuIconIds must be at least as long as menuActionIds, or indexing throws.
     */
    public void loadItemData() {
        this.tabIds = UiStrings.menuActionIds;
        this.iconFrames = new byte[this.tabIds.length];
        this.tabNames = new String[this.tabIds.length];
        int i = 0;
        while (i < this.tabIds.length) {
            this.tabNames[i] = UiStrings.menuLabelsList[i];
            this.iconFrames[i] = UiStrings.menuIconIds[i];
            i = (byte)(i + 1);
        }
    }

    /**
     * Does nothing when the tab strip still shows returnScene. Re-selecting the same tab therefore
     * sends no request and keeps the current grid and selection.
     */
    private void onFilterTabChanged() {
        byte i = this.cursor.getSelectedIndex();
        if (returnScene != i) {
            returnScene = i;
            switch (returnScene) {
                case 1: {
                    GameScreen2.getInstance().setPanelVisible(true);
                    // Tabs 1 and 4 make the panel visible and ask the server for their list with
                    // different argument shapes. Their item count later comes from
                    // GameState.itemTotal.
                    NetworkSender.getInstance().sendCommand((byte)1, (byte)0, 0);
                    break;
                }
                case 4: {
                    GameScreen2.getInstance().setPanelVisible(true);
                    NetworkSender.getInstance().sendCommand((byte)1, (byte)0, 0, -1, (byte)0);
                    break;
                }
            }
            // Runs for every real tab change, including tabs that send no request.
            this.rebuildLayout();
        }
    }

    /**
     * Works out the vertical layout from the font height. For example, with fontHeight 12: k = 23
     * + 12 + 4 = 39, l = 44 + 39 = 83, the tab strip top j1 = 83 + 14 = 97, and the grid top boxInnerY
     * = 97 + 32 + 2 = 131. Half of screenWidth is the text centre in drawShortcutScreen.
     */
    private void rebuildLayout() {
        this.dragStartX = BattleScreen.getInstance().menuX;
        this.clearSelection2();
        int i = 12;
        int k = 23 + GameConfig.fontHeight + 4;
        int l = 44 + k;
        int i1 = 2 + GameConfig.fontHeight;
        int j1 = l + i1;
        int k1 = GameConfig.screenWidth - i;
        short word0 = 32;
        // The strip starts at x 6 and is screenWidth - 12 wide and 32 high. It opens on returnScene
        // so the highlighted tab matches the content built below.
        this.cursor.setup((short)6, (short)j1, (short)k1, word0, LayoutConstants.itemTabLabels, returnScene);
        this.cursor.focused = true;
        if (returnScene == 0) {
            if (GameState.getInstance().waypoints != null) {
                int l1 = 0;
                this.itemTable = new Hashtable();
                int k2 = 0;
                while (k2 < GameState.getInstance().waypoints.size()) {
                    Unit i3 = (Unit)GameState.getInstance().waypoints.elementAt(k2);
                    // Only units with direction > 0 get a key, and the key counter advances only
                    // for them. Skipped units leave no gaps in the keys.
                    if (i3.direction > 0) {
                        this.itemTable.put(new Integer(l1), i3);
                        l1++;
                        BattleScreen.getInstance().loadImage(i3.attack, "prop");
                    }
                    ++k2;
                }
                // The grid size uses the whole inventory size, including units the filter skipped,
                // not the number of keyed entries.
                this.touchX = GameState.getInstance().waypoints.size();
            } else {
                // With no inventory list the grid still shows the minimum of 24 empty cells.
                this.touchX = 24;
            }
        } else if (returnScene == 3) {
            // When pendingItems is null, touchX keeps whatever the previous tab left in it.
            if (BattleUnit.instance.sideItems != null) {
                this.touchX = BattleUnit.instance.sideItems.size();
            }
        } else if (returnScene == 1 || returnScene == 4) {
            this.touchX = GameState.getInstance().itemTotal;
        } else if (this.tabIds != null) {
            this.iconTable = new Hashtable();
            int i2 = 0;
            while (i2 < this.tabIds.length) {
                Item2 saverecord = new Item2();
                // The action's position doubles as the table key. Key i therefore matches
                // tabIds[i], which applyRowCount reads for the same grid index.
                saverecord.version = i2;
                saverecord.title = this.tabNames[i2];
                saverecord.code = (short)this.iconFrames[i2];
                BattleScreen.getInstance().loadImage(saverecord.code, "sys");
                this.iconTable.put(new Integer(saverecord.version), saverecord);
                ++i2;
            }
            this.touchX = this.tabIds.length;
        }
        // Grid rows hold 8 cells; keep at least 24 cells
        if (this.touchX <= 24) {
            this.touchY = 24;
        } else {
            // For example, 30 items give 30 + (8 - 6) = 32 cells. An exact multiple such as 32
            // stays 32.
            this.touchY = this.touchX + (8 - this.touchX % 8) % 8;
        }
        this.boxInnerX = 12;
        this.boxInnerY = j1 + word0 + 2;
        this.boxInnerWidth = GameConfig.screenWidth - 24;
        // The height left above a footer of 31 pixels plus one font line. The marquee in
        // drawShortcutScreen uses the same offset.
        this.boxInnerHeight = GameConfig.screenHeight - this.boxInnerY - 31 - GameConfig.fontHeight;
        // A new grid replaces the old one, so any previous cell selection is lost on each rebuild.
        this.chatInput = new InventoryGrid(this.boxInnerX, this.boxInnerY, this.boxInnerWidth, this.boxInnerHeight, this.touchY, false);
        this.setSoftKeys(1, 0, 2);
    }

    /**
     * tabIds and iconFrames stay set. loadItemData must run again before tab 2 is rebuilt,
     * or the null tabNames is read.
     */
    private void clearItemData() {
        this.tabNames = null;
        GameState.getInstance().xs = null;
        GameState.getInstance().bottomImage = null;
    }

    /**
     * Returns to the inventory tab and drops both tables and the grid. rebuildLayout has to run
     * again before anything draws or handles keys.
     */
    private void resetState() {
        GameState.getInstance().spriteIndex = null;
        returnScene = 0;
        this.itemTable = null;
        this.iconTable = null;
        this.chatInput = null;
        this.tabNames = null;
        GameState.getInstance().attrTable = null;
        GameState.getInstance().spriteIndex = null;
    }

    /**
     * Key bits 2, 4, 8 and so on up to 256 map to slots 0 to 7, where slot n is bit 2^(n+1). For
     * example, bit 16 selects slot 3. The else-if chain means only the lowest pressed bit is
     * handled in a frame. Bit 512 switches the BattleScreen sub-mode instead of assigning a slot.
     */
    private void handleKeyInput() {
        if (GameScreen2.getInstance().wasPressed(2)) {
            this.chatTarget = 0;
            this.applyRowCount(this.chatTarget);
        } else if (GameScreen2.getInstance().wasPressed(4)) {
            this.chatTarget = 1;
            this.applyRowCount(this.chatTarget);
        } else if (GameScreen2.getInstance().wasPressed(8)) {
            this.chatTarget = 2;
            this.applyRowCount(this.chatTarget);
        } else if (GameScreen2.getInstance().wasPressed(16)) {
            this.chatTarget = 3;
            this.applyRowCount(this.chatTarget);
        } else if (GameScreen2.getInstance().wasPressed(32)) {
            this.chatTarget = 4;
            this.applyRowCount(this.chatTarget);
        } else if (GameScreen2.getInstance().wasPressed(64)) {
            this.chatTarget = 5;
            this.applyRowCount(this.chatTarget);
        } else if (GameScreen2.getInstance().wasPressed(128)) {
            this.chatTarget = 6;
            this.applyRowCount(this.chatTarget);
        } else if (GameScreen2.getInstance().wasPressed(256)) {
            this.chatTarget = 7;
            this.applyRowCount(this.chatTarget);
        } else if (GameScreen2.getInstance().wasPressed(512)) {
            BattleScreen.getInstance().cycleSubMode();
        }
    }

    /**
     * The binding is skipped entirely while the feature flag is off.
     */
    private void applyRowCount(int i) {
        int j = i;
        if (!GameState.tipBubble.isVisible()) {
            return;
        }
        // The key slot is remapped through slotMap, then offset by 13 positions per side. For
        // example, a mapped slot 5 with defaultSide 1 gives 5 + 13 = 18.
        j = GameScreen2.getInstance().slotMap[j];
        byte b0 = (byte)(j + BattleScreen.getInstance().defaultSide * 13);
        switch(returnScene) {
        case 0: {
            byte b1 = this.chatInput.getSelectedIndex();
            // The compact grid index is turned back into a unit through itemTable. That unit's
            // level is then located in the full inventory list, and -1 means no match, so nothing
            // is bound.
            Unit unit = (Unit)this.itemTable.get(new Integer(b1));
            if (unit != null) {
                int k = this.indexOfItem(GameState.getInstance().waypoints, unit.level);
                if (k == -1) {
                    break;
                }
                BattleScreen.getInstance().updateSkillState(k, b0);
            } else {
                DebugLog.getInstance().log("Error!! \u83b7\u53d6\u5feb\u6377\u952e\u6280\u80fd\u5217\u8868\u5e8f\u53f7\u9519\u8bef!");
            }
            break;
        }
        case 1: {
            // Tabs 1 and 4 pass the raw grid index boxed as an Integer, with no table lookup.
            BattleScreen.getInstance().updateUnitState(new Integer(this.chatInput.getSelectedIndex()), b0);
            break;
        }
        case 2: {
            // The grid index is treated as a position in the action-id array, matching the keys of
            // iconTable. A cell past the last action binds nothing.
            if (this.chatInput.getSelectedIndex() >= this.tabIds.length) {
                break;
            }
            byte b2 = this.tabIds[this.chatInput.getSelectedIndex()];
            BattleScreen.getInstance().changeStateAndSend(b0, b2);
            // Reloads the action names and icons from UiStrings after the change is sent.
            this.loadItemData();
            break;
        }
        // Tab 3 and any unknown tab bind nothing. The switch still reaches tab 4 by value even
        // though its case follows default.
        default: {
            return;
        }
        case 4: {
            BattleScreen.getInstance().updateUnitState(new Integer(this.chatInput.getSelectedIndex()), b0);
        }
        }
    }

    /**
     * Paints the header, a bordered panel at y 44, a hint line, a footer marquee, the BattleScreen
     * side bar, the tab strip and then the grid contents for the current tab. The hint line is
     * empty on pointer devices, and the marquee text also depends on pointer support.
     */
    private void drawShortcutScreen(Graphics g) {
        GameScreen2.getInstance().drawHeader(g, "Cài đặt phím tắt");
        int j = 12;
        int k = 44;
        int l = 23 + GameConfig.fontHeight + 4;
        int i1 = GameConfig.screenWidth - j * 2;
        // Recomputed on every paint as 46. The side bar is drawn 23 pixels below it, under the
        // bordered title row.
        this.dragStartY = k + 2;
        GraphicsUtil.drawBorder(j, k, i1, l, new int[]{12026667, 14995858, 14995858, 16642234}, true);
        GraphicsUtil.drawString(GameScreen2.getInstance().hasPointer ? "" : "Nhấn \"9\" để chuyển thanh phím tắt", GameConfig.screenWidth >> 1, this.dragStartY + 23 + 1, 9263661, 17);
        TextUtil.drawMarquee(GameScreen2.getInstance().hasPointer ? "Phạm vi của chúng tôi" : "Bấm phím số tương ứng để đặt phím tắt", this.boxInnerX, GameConfig.screenHeight - 31 - GameConfig.fontHeight - 4, GameConfig.screenWidth - 24, 9263661, 0, true);
        BattleScreen.getInstance().drawPart(g, this.dragStartX, this.dragStartY + 23);
        BattleScreen.getInstance().drawSkillSlots(g, this.dragStartX, this.dragStartY + 23, BattleScreen.getInstance().defaultSide);
        this.cursor.paint(g);
        if (returnScene == 0) {
            this.chatInput.drawItems(this.itemTable);
        } else if (returnScene == 3) {
            this.chatInput.drawItems(BattleUnit.instance.sideItems);
        } else if (returnScene == 1 || returnScene == 4) {
            this.chatInput.drawItems(GameState.getInstance().scriptTable);
        } else if (returnScene == 2) {
            this.chatInput.drawItems(this.iconTable);
        }
    }

    /**
     * Moves focus among the bag panel (0), GameState.activeMenu (1), the tab strip (2) and none of
     * them (3). Each case turns the other two off, so at most one has focus. Other values change
     * nothing.
     */
    public void setTab(int i) {
        switch (i) {
            case 0: {
                this.effect.setActive(true);
                GameState.getInstance().activeMenu.setActive(false);
                this.cursor.focused = false;
                this.selectedTab = 0;
                // Only the bag-panel case changes mode, setting it to 10.
                this.mode = 10;
                break;
            }
            case 1: {
                this.effect.setActive(false);
                GameState.getInstance().activeMenu.setActive(true);
                this.cursor.focused = false;
                this.selectedTab = 1;
                // Modes -35 and -72 read altItems. Every other mode reads cachedItems, with the
                // menu's current selection passed along.
                this.applyMembership(this.mode == -35 || this.mode == -72 ? GameState.getInstance().scriptTable : GameState.getInstance().eventTable, GameState.getInstance().activeMenu.getSelectedIndex());
                break;
            }
            case 2: {
                this.effect.setActive(false);
                GameState.getInstance().activeMenu.setActive(false);
                this.cursor.focused = true;
                this.selectedTab = 2;
                break;
            }
            case 3: {
                this.effect.setActive(false);
                GameState.getInstance().activeMenu.setActive(false);
                this.cursor.focused = false;
                this.selectedTab = 3;
                break;
            }
        }
    }

    /**
     * GameConfig.selectedTab picks the path. A value of 2 builds a buy prompt from buyTable, keyed
     * by the shop tab index and then the item index. A value of 3 builds a sell prompt from
     * categoryTable, keyed by the selected tab name and then the menu index. Both paths switch to
     * scene 7 and open dialog 114. A missing table or key, or any other tab value, shows nothing.
     */
    public void confirmTransaction() {
        String s = null;
        Hashtable hashtable = null;
        int i = 0;
        switch (GameConfig.selectedTab) {
            case 2: {
                byte j = GameState.getInstance().tabBar.getSelectedIndex();
                hashtable = (Hashtable)GameState.getInstance().rowTable.get(new Integer(j));
                byte l = GameState.getInstance().auxMenu.getSelectedIndex();
                if (hashtable == null) {
                    break;
                }
                if (hashtable.containsKey(new Integer(l))) {
                    Item2 saverecord = (Item2)hashtable.get(new Integer(l));
                    String s1 = saverecord.title;
                    int j1 = saverecord.price;
                    int k2 = saverecord.seed;
                    short word0_1 = saverecord.count;
                    StringBuffer stringbuffer = new StringBuffer();
                    stringbuffer.append("Bạn thực sự muốn chi tiêu");
                    // The total is seed times priceFactor. For example, seed 50 with factor 3
                    // appends 150 and then 3.
                    stringbuffer.append(k2 * GameState.getInstance().multiplier);
                    stringbuffer.append("Tiền để mua");
                    stringbuffer.append(GameState.getInstance().multiplier);
                    stringbuffer.append("Một");
                    stringbuffer.append(s1);
                    stringbuffer.append("Phải không");
                    SceneManager.getInstance().showLayer((byte)7);
                    TradeScreen.getInstance().openMessage((byte)114, stringbuffer.toString(), (byte)2);
                }
                return;
            }
            case 3: {
                String s2 = GameState.getInstance().hints[getInstance().cursor.getSelectedIndex()];
                hashtable = (Hashtable)GameState.getInstance().sceneTable.get(s2);
                byte l2 = GameState.getInstance().activeMenu.getSelectedIndex();
                if (hashtable == null) {
                    break;
                }
                if (hashtable.containsKey(new Integer(l2))) {
                    Item2 saverecord = (Item2)hashtable.get(new Integer(l2));
                    String title = saverecord.title;
                    int l1 = saverecord.price;
                    int i3 = saverecord.seed;
                    short short1 = saverecord.count;
                    StringBuffer stringbuffer2 = new StringBuffer();
                    stringbuffer2.append("Bạn thực sự muốn bán");
                    // The quantity appears in the sell prompt only when the record's count is
                    // positive.
                    if (short1 > 0) {
                        stringbuffer2.append(short1);
                        stringbuffer2.append("Một");
                    }
                    stringbuffer2.append(i3);
                    stringbuffer2.append("Tiền");
                    stringbuffer2.append(title);
                    stringbuffer2.append("Phải không");
                    SceneManager.getInstance().showLayer((byte)7);
                    TradeScreen.getInstance().openMessage((byte)114, stringbuffer2.toString(), (byte)2);
                }
                return;
            }
        }
    }

    /**
     * The two arrow sprites are loaded only once, from names formed from littlearrow and the
     * index, and are then fixed on frames 1 and 3. The options are rebuilt from ClientConfig on
     * every call.
     */
    private void loadSettings() {
        if (this.slotSprites == null) {
            this.slotSprites = new Sprite[2];
            int i = 0;
            while (i < this.slotSprites.length) {
                this.slotSprites[i] = ResourceLoader.loadSprite(1, ResourceLoader.buildResourceName("littlearrow", new StringBuffer().append(i).append("").toString()), "littlearrow", "littlearrow", "loading");
                ++i;
            }
            this.slotSprites[0].setFrame(1);
            this.slotSprites[1].setFrame(3);
        }
        // Option values are kept 1-based; the index fields below are 0-based
        this.slotFlags = new byte[10];
        // Switches become 1 when on and 2 when off, except showing all players (the row that
        // blocks players), which is inverted: on gives 2. Numeric settings are shifted up by one.
        this.slotFlags[0] = (byte)(ClientConfig.worldChatEnabled ? 1 : 2);
        this.slotFlags[1] = (byte)(ClientConfig.privateChatEnabled ? 1 : 2);
        this.slotFlags[2] = (byte)(ClientConfig.tradeEnabled ? 1 : 2);
        this.slotFlags[3] = (byte)(ClientConfig.duelEnabled ? 1 : 2);
        this.slotFlags[4] = (byte)(ClientConfig.enabled ? 1 : 2);
        this.slotFlags[5] = (byte)(ClientConfig.showAllPlayers ? 2 : 1);
        this.slotFlags[6] = (byte)(ClientConfig.levelStep + 1);
        this.slotFlags[7] = (byte)(ClientConfig.modeIndex + 1);
        this.slotFlags[8] = (byte)(ClientConfig.chatLines + 1);
        this.slotFlags[9] = (byte)(ClientConfig.hintsOn ? 1 : 2);
        // Each index is the value minus one. For example, world chat on gives rowStart 0, all
        // players shown gives colStart 1, and levelStep 2 gives value 3 and iconFrame 2.
        this.rowStart = (byte)(this.slotFlags[0] - 1);
        this.colEnd = (byte)(this.slotFlags[1] - 1);
        this.tabCount = (byte)(this.slotFlags[2] - 1);
        this.tabIndex = (byte)(this.slotFlags[3] - 1);
        this.rowEnd = (byte)(this.slotFlags[4] - 1);
        this.colStart = (byte)(this.slotFlags[5] - 1);
        this.iconFrame = (byte)(this.slotFlags[6] - 1);
        this.arrowFrame = (byte)(this.slotFlags[7] - 1);
        this.blinkTimer = (byte)(this.slotFlags[8] - 1);
        this.flashTimer = (byte)(this.slotFlags[9] - 1);
        DebugLog.getInstance().log(new StringBuffer().append("blnBusiness:").append(ClientConfig.businessTag).toString());
    }

    /**
     * Always records b as GameConfig.selectedTab at the end, even when a case exits early.
     * confirmTransaction later reads that value.
     */
    private void changeState(byte b) {
        switch (b) {
            case 2: {
                // With no active item selector, this exits before setSoftKeys, so the previous soft-key
                // state stays.
                if (GameState.getInstance().auxMenu == null || !GameState.getInstance().auxMenu.isActive()) {
                    break;
                }
                byte byte0 = GameState.getInstance().tabBar.getSelectedIndex();
                Hashtable hashtable = (Hashtable)GameState.getInstance().rowTable.get(new Integer(byte0));
                byte byte1 = GameState.getInstance().auxMenu.getSelectedIndex();
                if (hashtable != null && hashtable.containsKey(new Integer(byte1))) {
                    Item2 saverecord = (Item2)hashtable.get(new Integer(byte1));
                    // Buy records whose subtype is neither 0 nor -1 turn the slider on and use the
                    // subtype as quantity. The others reset it to off and 1.
                    if (saverecord.subtype != 0 && saverecord.subtype != -1) {
                        this.chatOpen = true;
                        this.quantity = saverecord.subtype;
                    } else {
                        this.chatOpen = false;
                        this.quantity = 1;
                    }
                    // The second argument is 4 when a record exists for the selection and 100
                    // otherwise, here and in the other branches.
                    this.setSoftKeys(1, 4, 2);
                    break;
                }
                this.setSoftKeys(1, 100, 2);
                break;
            }
            case 3: {
                if (GameState.getInstance().activeMenu == null || !GameState.getInstance().activeMenu.isActive()) {
                    break;
                }
                byte byte2 = this.cursor.getSelectedIndex();
                String s1 = GameState.getInstance().hints[byte2];
                Hashtable hashtable2 = (Hashtable)GameState.getInstance().sceneTable.get(s1);
                byte byte3 = GameState.getInstance().activeMenu.getSelectedIndex();
                // The sell path only checks that a record exists. It leaves quantity and
                // chatOpen as they were.
                if (hashtable2 != null && hashtable2.containsKey(new Integer(byte3))) {
                    this.setSoftKeys(1, 4, 2);
                    break;
                }
                this.setSoftKeys(1, 100, 2);
                break;
            }
            default: {
                this.setSoftKeys(1, 100, 2);
                this.chatOpen = false;
            }
        }
        GameConfig.selectedTab = b;
    }

    /**
     * Codes 21 to 25 are the values updateMenuState stores for tab strip indexes 0 to 4. Code 10
     * is the one it stores for the item selector. Unlike changeState, no path checks that the menu
     * or selector is active, so whichever one it reads must be non-null.
     */
    private void applyTheme(byte byte0) {
        switch (byte0) {
            case 21:
            case 22:
            case 23:
            case 24:
            case 25: {
                int i = cursor.getSelectedIndex();
                String s = GameState.getInstance().hints[i];
                Hashtable hashtable2 = (Hashtable)GameState.getInstance().sceneTable.get(s);
                byte byte1 = GameState.getInstance().activeMenu.getSelectedIndex();
                if (hashtable2 != null) {
                    if (hashtable2.containsKey(new Integer(byte1))) {
                        Item2 saverecord2 = (Item2)hashtable2.get(new Integer(byte1));
                        // For sell categories the bonus comes from the record's count, not its
                        // subtype.
                        if (saverecord2.count != 0 && saverecord2.count != -1) {
                            this.quantity = saverecord2.count;
                        } else {
                            this.quantity = 1;
                        }
                        this.setSoftKeys(1, 4, 2);
                    } else {
                        this.setSoftKeys(1, 100, 2);
                    }
                } else {
                    this.setSoftKeys(1, 100, 2);
                }
                break;
            }
            case 10: {
                // Reads npcItems, keyed by the selector index, rather than the per-tab buy tables.
                byte byte1 = GameState.getInstance().auxMenu.getSelectedIndex();
                if (GameState.getInstance().langTable != null) {
                    if (GameState.getInstance().langTable.containsKey(new Integer(byte1))) {
                        Item2 saverecord = (Item2)GameState.getInstance().langTable.get(new Integer(byte1));
                        if (saverecord.count != 0 && saverecord.count != -1) {
                            this.quantity = saverecord.count;
                        } else {
                            this.quantity = 1;
                        }
                        this.setSoftKeys(1, 4, 2);
                    } else {
                        this.setSoftKeys(1, 100, 2);
                    }
                } else {
                    this.setSoftKeys(1, 100, 2);
                }
                break;
            }
            default:
                this.setSoftKeys(1, 100, 2);
        }
    }

    /**
     * An active menu maps tab indexes 0 to 4 onto codes 21 to 25, and a higher index leaves
     * selectedTab unchanged. Otherwise an active item selector gives 10. itemSelector must be
     * non-null whenever activeMenu is null or inactive.
     */
    public void updateMenuState() {
        if (GameState.getInstance().activeMenu != null && GameState.getInstance().activeMenu.isActive()) {
            switch (cursor.getSelectedIndex()) {
                case 0: {
                    GameConfig.selectedTab = 21;
                    break;
                }
                case 1: {
                    GameConfig.selectedTab = 22;
                    break;
                }
                case 2: {
                    GameConfig.selectedTab = 23;
                    break;
                }
                case 3: {
                    GameConfig.selectedTab = 24;
                    break;
                }
                case 4: {
                    GameConfig.selectedTab = 25;
                    break;
                }
            }
        } else if (GameState.getInstance().auxMenu.isActive()) {
            GameConfig.selectedTab = 10;
        }
    }

    /**
     * Mode 34 turns states 1 to 3 into fixed titles. Mode 35 prefixes a nonzero direction number
     * to a suffix. Every other case returns the empty string.
     */
    public String getRoleName(UnitStats unitstats) {
        String s = "";
        if (this.mode == 34) {
            switch (unitstats.state) {
                case 1: {
                    s = "Giúp đỡ công chúng";
                    break;
                }
                case 2: {
                    s = "Phó chúa";
                    break;
                }
                case 3: {
                    s = "Người trợ giúp";
                    break;
                }
            }
        } else if (this.mode == 35 && unitstats.direction != 0) {
            s = new StringBuffer().append(unitstats.direction).append("Đội").toString();
        }
        return s;
    }

    /**
     * Restores the static defaults and recreates the five action labels. Unlike clears, it leaves
     * tradeType and returnScene as they were.
     */
    public static void cinitclone() {
        BattleUi.sprites = null;
        BattleUi.instance = null;
        BattleUi.shopLines = new String[] { "Trang bị", "Thuốc", "Tài liệu", "Nhiệm vụ", "Kho" };
        BattleUi.refreshNeeded = false;
        BattleUi.lastTab = 0;
        BattleUi.lastPage = 0;
    }

    /**
     * Also sets shopLines to null. cinitclone has to run before anything reads those labels
     * again.
     */
    public static void clears() {
        BattleUi.sprites = null;
        BattleUi.instance = null;
        BattleUi.shopLines = null;
        BattleUi.refreshNeeded = false;
        BattleUi.tradeType = 0;
        BattleUi.lastTab = 0;
        BattleUi.lastPage = 0;
        BattleUi.returnScene = 0;
    }

    // ---- moved from BattleUi.7.java ----
   public void drawPanel(Graphics graphics) {
      int color = 16711680;
      GameScreen2.getInstance().drawHeader(graphics, this.title);
      GraphicsUtil.drawBorder(this.layoutTop, this.layoutRight, this.titleX, this.titleY, new int[]{12026667, 14995858, 16642234}, true);
      GraphicsUtil.drawBorder(this.layoutTop, this.layoutBottom, this.titleX, this.titleY - 4, new int[]{12026667, 14995858, 16642234}, true);
      int x = 14;
      int panelY = this.layoutRight;
      graphics.setClip(0, GameConfig.fontHeight + 25, GameConfig.screenWidth, this.visibleRows * GameConfig.fontHeight);
      if(this.pendingSession != null) {
         this.pendingSession.drawTextBox(graphics, x, panelY + 2, this.titleY - 8);
      }

      GraphicsUtil.setClipRect(this.layoutTop, this.layoutBottom, this.titleX, this.titleY - 8);
      int startY = this.contentHeight;
      int y = this.contentHeight;
      if(GameState.getInstance().done != null && !GameState.getInstance().done.isEmpty()) {
         String label = "M\u1ee5c ti\u00eau:";
         for(byte i = 0; i < GameState.getInstance().done.size(); ++i) {
            if(y > GameConfig.fontHeight + 16 && y < GameConfig.screenHeight - 17 - 16 && this.selectedIndex == i) {
               UiRenderer.getInstance().drawDefaultPanel(12, y, TextUtil.getPanelBottom(), GameConfig.fontHeight);
            }

            if(i == 0) {
               graphics.setColor(16711680);
               graphics.drawString(label, x, y, 20);
            }

            ItemInfo3 info = (ItemInfo3)GameState.getInstance().done.elementAt(i);
            graphics.setColor(info.price);
            graphics.drawString(info.name, x + GameConfig.defaultFont.stringWidth(label), y, 20);
            y += GameConfig.fontHeight;
         }
      }

      graphics.setColor(color);
      if(this.optionLabels != null) {
         for(short i = 0; i < this.optionLabels.length; ++i) {
            graphics.drawString(this.optionLabels[i], 14, y, 20);
            y += GameConfig.fontHeight + 2;
         }
      }

      if(GameState.getInstance().secondaryMenu != null && this.flagTable != null) {
         this.pointerX = y;
         if(GameState.getInstance().secondaryMenu.y != y) {
            GameState.getInstance().secondaryMenu.y = y;
            if(GameState.getInstance().secondaryMenu.isActive()) {
               GameState.getInstance().secondaryMenu.refresh();
            }
         }

         GameState.getInstance().secondaryMenu.drawItems(this.flagTable);
         y += this.contentWidth;
      }

      if(GameState.getInstance().tertiaryMenu != null && this.colorTable != null) {
         GraphicsUtil.drawString(this.optionsLabel, x, y, color, 20);
         int optionsTop = y + GameConfig.fontHeight;
         this.pointerY = optionsTop;
         if(GameState.getInstance().tertiaryMenu.y != optionsTop) {
            GameState.getInstance().tertiaryMenu.y = optionsTop;
            if(GameState.getInstance().tertiaryMenu.isActive()) {
               GameState.getInstance().tertiaryMenu.refresh();
            }
         }

         GameState.getInstance().tertiaryMenu.drawItems(this.colorTable);
         y = optionsTop + this.contentWidth;
      }

      this.footerY = y - this.contentHeight;
      if(this.footerY != 0 && this.contentWidth != 0) {
         GameScreen2.getInstance().drawProgressBar(graphics, GameConfig.screenWidth - 18, this.layoutBottom, this.layoutBottom + this.titleY - 8, 1, this.footerY / this.contentWidth + 1 - this.titleY / this.contentWidth + 1, (this.layoutBottom - this.contentHeight) / this.contentWidth, false);
      }

      GraphicsUtil.setClipRect(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
      if(GameState.getInstance().secondaryMenu != null && GameState.getInstance().secondaryMenu.isActive() || GameState.getInstance().tertiaryMenu != null && GameState.getInstance().tertiaryMenu.isActive()) {
         if(GameScreen2.getInstance().hasPointer) {
            GraphicsUtil.drawString(this.doubleClickHint, (GameConfig.screenWidth >> 1) - (GameConfig.defaultFont.stringWidth(this.doubleClickHint) >> 1), GameConfig.screenHeight - 30, 16777215, 20);
         } else {
            GraphicsUtil.drawString(this.pressZeroHint, (GameConfig.screenWidth >> 1) - (GameConfig.defaultFont.stringWidth(this.pressZeroHint) >> 1), GameConfig.screenHeight - 30, 16777215, 20);
         }
      }

      GameScreen2.getInstance().clearScreen();
   }

   public void showTextMessage(String text, int value, short width, byte kind, int extra) {
      this.characterInfo = new PopupMenu();
      this.characterInfo.layoutText(text, value, width, this.mode, kind, extra);
      this.setSoftKeys(1, 0, 2);
   }

   public void showText(String text) {
      this.characterInfo = new PopupMenu();
      this.characterInfo.parseItems(text);
      this.setSoftKeys(1, 0, 2);
   }

   public void showWithWidth(String text, short width, int value) {
      this.characterInfo = new PopupMenu();
      this.characterInfo.initSingle(text, width, value, this.mode);
      this.setSoftKeys(1, 0, 2);
   }

   public void showWrapped(String text, short width, int value) {
      this.characterInfo = new PopupMenu();
      this.characterInfo.initShortcut(text, width, value, this.mode);
      this.setSoftKeys(1, 0, 2);
   }

   public void showSized(String text, int value, int extra, byte size) {
      this.characterInfo = new PopupMenu();
      this.characterInfo.initMessage(text, value, this.mode, extra, (short)size);
      this.setSoftKeys(1, 0, 2);
   }

   private void openPrompt(String text) {
      this.pointerDown = true;
      this.characterInfo = new PopupMenu();
      this.characterInfo.layoutText(text, -1, (short)0, this.mode, (byte)1, -1);
   }

   public void clearState() {
      this.characterInfo = null;
      this.pointerDown = false;
      GameState.getInstance().selectionIndex = 0;
      switch(this.mode) {
      case -72:
      case -35:
         this.selectItem(GameState.getInstance().eventTable, this.nameInput.getSelectedIndex());
         break;
      case -70:
      case 36:
      case 37:
      case 38:
         this.selectItem(GameState.getInstance().scriptTable, GameState.getInstance().activeMenu.getSelectedIndex());
         break;
      case -48:
         if(this.entries != null) {
            this.setSoftKeys(1, 4, 2);
         } else {
            this.setSoftKeys(1, 100, 2);
         }
         break;
      case -43:
         break;
      case -39: {
         Object id = null;
         Object skill = null;
         switch(GameConfig.selectedTab) {
         case 2: {
            byte tab = GameState.getInstance().tabBar.getSelectedIndex();
            this.selectItem((Hashtable)GameState.getInstance().rowTable.get(new Integer((int)tab)), GameState.getInstance().auxMenu.getSelectedIndex());
            return;
         }
         case 3: {
            String name = GameState.getInstance().hints[getInstance().cursor.getSelectedIndex()];
            this.selectItem((Hashtable)GameState.getInstance().sceneTable.get(name), GameState.getInstance().activeMenu.getSelectedIndex());
            return;
         }
         default:
            return;
         }
      }
      case -31:
         this.setSoftKeys(1, 4, 2);
         break;
      case -11:
         this.selectItem(GameState.getInstance().scriptTable, GameState.getInstance().activeMenu.getSelectedIndex());
         break;
      case 10:
         this.refreshCurrent();
         break;
      case 35:
      case 42:
         this.setSoftKeys(1, 4, 2);
         break;
      case 61:
         if(this.shopMode == 0) {
            this.setSoftKeys(1, 4, 2);
         }
         break;
      case 63:
         if(this.shopMode == 0) {
            if(GameState.getInstance().spriteIndex != null) {
               this.setSoftKeys(1, 4, 2);
            } else {
               this.setSoftKeys(1, 100, 2);
            }
         }
         break;
      default:
         if(GameState.getInstance().lastPage != null) {
            this.setSoftKeys(1, 4, 2);
         } else if(GameState.getInstance().rows != null) {
            this.setSoftKeys(1, 0, 2);
         } else {
            this.setSoftKeys(1, 100, 2);
         }
         break;
      }

   }

   public void showInfo(String title, String body) {
      this.openScreen((byte)1, title);
      if(GameState.getInstance().npc != null) {
         GameConfig.mapX = GameState.getInstance().npc.width;
         GameConfig.mapY = GameState.getInstance().npc.height;
         GameConfig.mapWidth = (short)(24 + (GameConfig.mapY >> 1));
         GameConfig.mapHeight = (short)(40 + GameConfig.mapX + 20);
      }

      GameState.getInstance().refreshNeeded = true;
      GameState.getInstance().xs = GraphicsUtil.createFilledArray(TextUtil.getPanelBottom(), (short)GameConfig.fontHeight, 1144385017);
      GameConfig.frameTimer = (short)(GameConfig.mapWidth + 12 + (GameConfig.mapY >> 1));
      GameConfig.idleTimer = 52;
      GameConfig.animTimer = GameConfig.screenWidth - GameConfig.frameTimer - 12 - 6;
      GameConfig.sleepTimer = GameConfig.fontHeight * 3;
      if(body == null) {
         this.cachedLines = null;
      } else {
         this.cachedLines = TextUtil.wrapText(TextUtil.parseTags(body), GameConfig.animTimer - 6);
      }

      this.setSoftKeys(1, 100, 2);
      this.clearSelection2();
      GameState.getInstance().activeSkin = null;
      GameState.getInstance().auxMenu = null;
      GameState.getInstance().scrollIndex = 0;
      GameState.getInstance().auxMenu = null;
   }

   public void selectLast() {
      GameState.getInstance().slot = 0;
      byte count = (byte)GameState.getInstance().rows.size();
      GameRecord record = (GameRecord)GameState.getInstance().rows.elementAt(count - 1);
      if(count - 1 != 0) {
         this.cachedLines = TextUtil.wrapText(TextUtil.parseTags(record.text), GameConfig.animTimer - 6 - 2);
         GameState.tipBubble.showText(TextUtil.parseTags(record.text), (GameConfig.screenWidth >> 2) - 12, 40, (GameConfig.screenWidth >> 2) - 12, GameConfig.mapX);
      }

      if(record.sizes != null && record.sizes[0] != 0) {
         for(byte i = 0; i < record.sizes.length; ++i) {
            BattleScreen.getInstance().loadImage(record.sizes[i], "prop");
         }
      }

      this.selectedIndex = (short)record.mode;
      this.scrollOffset3 = (short)record.flags;
      if(record.names != null) {
         this.setOptions(record.names, record.title, (byte)0);
      } else {
         this.lineCount = 0;
         this.optionLabels = null;
         this.setSoftKeys(1, 100, 2);
      }

      this.resetScroll();
   }

   public void setOptions(String[] names, String message, byte index) {
      this.setText(names[index], (short)(GameConfig.screenWidth - 38));
      this.optionLabels = names;
      this.promptText = message;
      this.lineCount = (short)names.length;
      this.computeLayout();
      this.adjustScroll(names.length, this.getSlotCount(), (short)this.itemCount2);
      this.setSoftKeys(1, 0, 2);
   }

   public void refreshCounts(byte mode) {
      int total;
      switch(mode) {
      case 0:
         total = 6;
         break;
      case 1:
         total = 1;
         break;
      case 2:
         total = 3;
         break;
      case 3:
         total = 5;
         break;
      case 4:
         total = 4;
         break;
      case 5:
         total = 7;
         break;
      case 10:
         total = 2;
         break;
      case 12:
         total = 7;
         break;
      case 20:
         total = 8;
         break;
      default:
         total = 0;
         break;
      }

      byte count = 0;
      if(GameState.getInstance().flagByte == 0) {
         if(GameState.getInstance().nameTable != null) {
            count = (byte)GameState.getInstance().nameTable.size();
         }
      } else if(GameState.getInstance().flagByte == 6) {
         if(GameState.getInstance().sprites != null) {
            count = (byte)GameState.getInstance().sprites.size();
         }
      } else if(GameState.getInstance().turnPhase == 2) {
         if(GameState.getInstance().buffs != null) {
            count = (byte)GameState.getInstance().buffs.size();
         }
      } else if(GameState.getInstance().turnPhase == 5) {
         if(GameState.getInstance().nodes != null) {
            count = (byte)GameState.getInstance().nodes.size();
         }
      } else if(GameState.getInstance().turnPhase == 4) {
         if(GameState.getInstance().edges != null) {
            count = (byte)GameState.getInstance().edges.size();
         }
      } else if(GameState.getInstance().turnPhase == 1) {
         if(GameState.getInstance().nameTable != null) {
            count = (byte)GameState.getInstance().nameTable.size();
         }
      } else if(GameState.getInstance().turnPhase == 3) {
         if(GameState.getInstance().bubbles != null) {
            count = (byte)GameState.getInstance().bubbles.size();
         }
      } else if(GameState.getInstance().flagByte == 8) {
         if(GameState.getInstance().texts != null) {
            count = (byte)GameState.getInstance().texts.size();
         }
      } else if(GameState.getInstance().flagByte == 7 && GameState.getInstance().icons != null) {
         count = (byte)GameState.getInstance().icons.size();
      }

      if(total == GameState.getInstance().flagByte) {
         if(count >= 20) {
            if(this.selectedIndex > 0) {
               --this.selectedIndex;
            } else if(this.scrollOffset3 > 0) {
               --this.scrollOffset3;
            } else {
               this.scrollOffset4 = 0;
            }
         } else if(this.selectedIndex < 0) {
            this.selectedIndex = 0;
         }
      }

   }

   private void drawList(Graphics graphics, Vector rows, int top) {
      short selectedWidth = 0;
      int clipTop = 6 + this.cursor.BOTTOM;
      int clipWidth = GameConfig.screenWidth - 24;
      int clipHeight = GameConfig.screenHeight - clipTop - 31;
      this.subMode = (byte)rows.size();
      int offset = 0;
      byte shown;
      if(this.subMode > this.visibleRows) {
         shown = this.visibleRows;
      } else {
         shown = this.subMode;
      }

      int rowTop = top;
      this.scrollbarWidth = GameScreen2.getInstance().progressVisible?(int)ScrollList.scrollBarWidth:0;
      if(this.selectedIndex != -1) {
         UiRenderer.getInstance().drawDefaultPanel(12, rowTop + this.selectedIndex * GameConfig.fontHeight, TextUtil.getPanelBottom() - this.scrollbarWidth, GameConfig.fontHeight);
      }

      GraphicsUtil.setClipRect(12, clipTop, clipWidth - this.scrollbarWidth, clipHeight);
      if(GameState.getInstance().flagByte != 7 && GameState.getInstance().flagByte != 8) {
         for(byte row = 0; row < shown; ++row) {
            Vector parts = (Vector)rows.elementAt(row + this.scrollOffset3);
            int x = 12;
            int y = rowTop + row * GameConfig.fontHeight;

            for(byte i = 0; i < parts.size(); ++i) {
               ItemInfo3 info = (ItemInfo3)parts.elementAt(i);
               if(info.quality == 2) {
                  if(this.selectedIndex == row) {
                     selectedWidth = (short)(selectedWidth + 14);
                     GameState.getInstance().cursorSprite.drawSequence(graphics, info.maxCount, 0, x + this.scrollOffset4 + 7, y + 7);
                  } else {
                     GameState.getInstance().cursorSprite.drawSequence(graphics, info.maxCount, 0, x + 7, y + 7);
                  }

                  x += 14;
               } else if(info.quality == 1) {
                  graphics.setColor(info.price);
                  if(this.selectedIndex == row) {
                     GraphicsUtil.drawString(info.name, x + this.scrollOffset4, y, info.price, 20);
                     selectedWidth = (short)(selectedWidth + GameConfig.defaultFont.stringWidth(info.name));
                  } else {
                     GraphicsUtil.drawString(info.name, x, y, info.price, 20);
                  }

                  x += GameConfig.defaultFont.stringWidth(info.name);
               }
            }
         }
      } else {
         for(byte row = 0; row < shown; ++row) {
            String text = (String)rows.elementAt(row + this.scrollOffset3);
            int x = 12;
            if(this.selectedIndex == row) {
               x = this.scrollOffset4 + 12;
               selectedWidth = (short)GameConfig.defaultFont.stringWidth(text);
            }

            GraphicsUtil.drawString(text, x, rowTop + row * GameConfig.fontHeight, 16711680, 20);
         }
      }

      // scroll the selected row's text when it is wider than the list
      if(selectedWidth > TextUtil.getPanelBottom()) {
         this.scrollOffset4 -= this.scrollDirection;
         if(-this.scrollOffset4 > selectedWidth) {
            this.scrollOffset4 = (short)(GameConfig.screenWidth - 12);
         }
      }

      GameScreen2.getInstance().clearScreen();
   }

   public short getSlotCount() {
      return (short)(this.selectedIndex + this.scrollOffset3);
   }

   public byte findIndex(byte index, Vector units) {
      byte matches = 0;
      byte offset = 0;
      boolean found = false;
      Enumeration elements = units.elements();

      while(elements.hasMoreElements()) {
         UnitStats unit = (UnitStats)elements.nextElement();
         if(this.mode == 35) {
            if(unit.direction == index + 1) {
               ++matches;
            }
         } else if(this.mode == -48 && unit.target == index + 1) {
            ++matches;
         }

         if(matches == this.getSlotCount() + 1) {
            found = true;
            break;
         }

         ++offset;
      }

      if(found) {
         return offset;
      } else {
         return -1;
      }
   }

   public byte getRowY() {
      return (byte)(this.menuCount + this.getSlotCount() * GameConfig.gridSize);
   }

   public void update(int delta) {

      if(!this.enabled) {
         return;
      }

      if(this.timer > 0) {
         this.timer -= delta;
      }

      BattleScreen.getInstance().advanceAnimFrame();
      if(MenuScreen2.getInstance() != null) {
         MenuScreen2.getInstance().handleKeys(delta);
      } else if(!this.pointerDown && this.characterInfo != null) {
         this.characterInfo.handleInput();
      } else if(ItemInventoryPanel.getInstance() != null) {
         ItemInventoryPanel.getInstance().update(delta);
      } else {
         if(GameState.getInstance().npc != null) {
            if(!GameState.getInstance().refreshNeeded) {
               if(GameState.getInstance().stepCount > 0) {
                  GameState.getInstance().stepCount -= delta;
               } else {
                  GameState.getInstance().refreshNeeded = true;
                  this.setSoftKeys(1, 0, 2);
               }
            } else if(this.inputActive && GameState.getInstance().stepCount <= 0) {
               this.scrollText();
            }
         }

         if(!GameScreen2.getInstance().wasReleased(65536) && !GameScreen2.getInstance().wasReleased(262144)) {
            if(GameScreen2.getInstance().wasPressed(65536) || GameScreen2.getInstance().wasPressed(262144)) {
               GameScreen2.getInstance().leftSoftSelected = 1;
            } else if(GameScreen2.getInstance().wasReleased(131072)) {
               GameScreen2.getInstance().rightSoftSelected = 0;
               this.processCommand();
            } else if(GameScreen2.getInstance().wasPressed(131072)) {
               GameScreen2.getInstance().rightSoftSelected = 1;
            } else if(GameScreen2.getInstance().wasPressed('\u1000')) {
               if(this.state == 0) {
                  this.updateFrame();
               } else if(this.mode == -127 && this.state == 3) {
                  this.navigate((byte)1);
               }
            } else if(GameScreen2.getInstance().wasPressed('\u2000')) {
               if(this.state == 0) {
                  this.handleKeyPressed();
               } else if(this.mode == -127 && this.state == 3) {
                  this.navigate((byte)2);
               }
            } else if(GameScreen2.getInstance().wasPressed('\u4000')) {
               if(this.state == 0) {
                  this.handleKeyReleased();
               } else if(this.mode == -127 && this.state == 3) {
                  this.navigate((byte)3);
               }
            } else if(GameScreen2.getInstance().wasPressed('\u8000')) {
               if(this.state == 0) {
                  this.handleKeyRepeated();
               } else if(this.mode == -127 && this.state == 3) {
                  this.navigate((byte)4);
               }
            } else if(GameScreen2.getInstance().isHeld('\u0004')) {
               if(this.state == 0) {
                  this.updateScrollDirection();
               }
            } else if(GameScreen2.getInstance().isHeld('\u0100')) {
               if(this.state == 0) {
                  this.resetScrollTimer();
               }
            } else if(GameScreen2.getInstance().wasPressed(' ')) {
               if(this.state == 0) {
                  this.clearSelection();
               }
            } else if(GameScreen2.getInstance().wasPressed(2)) {
               if(this.state == 0) {
                  this.sortAscending();
               }
            } else if(GameScreen2.getInstance().wasPressed(8)) {
               if(this.state == 0) {
                  this.sortDescending();
               }
            } else if(GameScreen2.getInstance().wasPressed(1)) {
               this.handleSelectionAction();
            } else {
               this.clearHighlight();
            }
         } else {
            GameScreen2.getInstance().leftSoftSelected = 0;
            this.handleMenuCommand();
         }

         // touch input: soft-key areas at the bottom corners, otherwise a tap on the screen
         if(GameScreen2.getInstance().hasPointer && GameScreen2.getInstance().pointerDown) {
            if(GameScreen2.getInstance().tappedBottomLeft()) {
               if(this.softKeys[1] != 100) {
                  if(MenuScreen2.getInstance() != null) {
                     MenuScreen2.getInstance().activateAction();
                  } else {
                     this.handleMenuCommand();
                  }
               }
            } else if(GameScreen2.getInstance().tappedBottomRight()) {
               if(this.softKeys[2] != 100) {
                  if(MenuScreen2.getInstance() != null) {
                     MenuScreen2.getInstance().onConfirm();
                  } else {
                     this.processCommand();
                  }
               }
            } else if(GameScreen2.getInstance().isTapped(0, 0, GameConfig.screenWidth, GameConfig.screenHeight)) {
               this.handleInput();
            }
         }

         if(GameState.getInstance().leftFighter != null) {
            GameState.getInstance().leftFighter.update(0);
            GameState.getInstance().leftFighter.tick();
         }

         this.tickMode(delta);
      }
   }

    // ---- moved from BattleUi.8.java ----
    /*
     * Keeps the cursor, scroll and detail state for a list or grid panel, and refreshes that detail
     * whenever the selection moves. Movement methods change selectedIndex, scrollOffset3 or menuCount.
     * They then call selectItem or updateSelection2, which look up a Item2 in an Integer-keyed
     * Hashtable and copy its price, title and description into amount, leftText, cachedLines and rightText.
     * Most shared data lives in the GameState singleton: the left and right slots, the first
     * PlayerData in recordList, the equipment and skills tables, and the screen stack. The mode field
     * picks the per-tick work, the item count used for paging, and which table and colour style a
     * selection uses.
     */
    /**
     * Per-tick work chosen by mode; modes not listed do nothing.
     */
    private void tickMode(int tick) {
        switch (mode) {
            case -88:
                // Waits for a key release and a few ticks so the same press that entered this mode
                // does not immediately open the screenshot screen.
                if(GameScreen2.getInstance().hasReleasedKey() && frameCounter > 5)
                {
                    openScreen((byte) -87, "Ảnh chụp màn hình");
                    frameCounter = 0;
                }
                break;
            case -81:
                handleKeyInput();
                break;
            case -50:
                // While entries are pending, rewinds the effect timer to frame 0 and stops it, so
                // the effect stays on its first frame.
                if (GameState.getInstance().alignment > 0 && GameState.getInstance().rightFighter != null) {
                    GameState.getInstance().rightFighter.setPhase(0);
                    GameState.getInstance().rightFighter.refresh();
                }
                break;
            case -7:
            	// Tab 3 has its entries rebuilt every tick, not just when the tab is opened.
            	if(shopMode==3)
            	{
            		buildEntries();
            	}
            	break;
            case 10:
            case 11:
                // Only indexes 1 and 2 are animated, so itemSprites must hold at least three
                // sprites once it is set.
                if (itemSprites != null) {
                    this.itemSprites[1].advanceFrame();
                    this.itemSprites[2].advanceFrame();
                }
                break;
            case 60:
                // slotSprites must hold at least two sprites once it is set.
                if (slotSprites != null) {
                    this.slotSprites[0].advanceFrame();
                    this.slotSprites[1].advanceFrame();
                }
                break;
        }
    }

    /**
     * Acts only in mode -127. It finds the selected record for whichever slot is active and opens
     * a MenuScreen2 with the record's title and price. It then fills the menu with the description
     * text, or loads squad data from the table when the description is empty.
     */
    private void handleSelectionAction() {
        switch (mode) {
            case -127:
                byte leftSel = 0;
                byte rightSel = 0;
                String description = "";
                String title = "";
                int price = 0;
                // An inactive or missing slot leaves its index at 0.
                if (GameState.getInstance().secondaryMenu != null && GameState.getInstance().secondaryMenu.isActive()) {
                    leftSel = GameState.getInstance().secondaryMenu.getSelectedIndex();
                }
                if (GameState.getInstance().tertiaryMenu != null && GameState.getInstance().tertiaryMenu.isActive()) {
                    rightSel = GameState.getInstance().tertiaryMenu.getSelectedIndex();
                }

                // The table used depends on the layer of the first PlayerData. The right slot is
                // tested first, so when both are active the right slot's record wins.
                switch (((PlayerData) GameState.getInstance().actionQueue.elementAt(0)).layer) {
                    case 0:
                    case 1:
                        if (colorTable != null && GameState.getInstance().tertiaryMenu != null && GameState.getInstance().tertiaryMenu.isActive()) {
                            description = ((Item2) this.colorTable.get(new Integer(rightSel))).description;
                            price = ((Item2) this.colorTable.get(new Integer(rightSel))).price;
                            title = ((Item2) this.colorTable.get(new Integer(rightSel))).title;
                        } else if (flagTable != null && GameState.getInstance().secondaryMenu != null && GameState.getInstance().secondaryMenu.isActive()) {
                            description = ((Item2) this.flagTable.get(new Integer(leftSel))).description;
                            price = ((Item2) this.flagTable.get(new Integer(leftSel))).price;
                            title = ((Item2) this.flagTable.get(new Integer(leftSel))).title;
                        }
                        break;
                    case 2:
                        if (colorTable != null && GameState.getInstance().tertiaryMenu != null && GameState.getInstance().tertiaryMenu.isActive()) {
                            description = ((Item2) this.colorTable.get(new Integer(rightSel))).description;
                            price = ((Item2) this.colorTable.get(new Integer(rightSel))).price;
                            title = ((Item2) this.colorTable.get(new Integer(rightSel))).title;
                        } else if (this.flagTable != null && GameState.getInstance().secondaryMenu != null && GameState.getInstance().secondaryMenu.isActive()) {
                            description = ((Item2) this.flagTable.get(new Integer(leftSel))).description;
                            price = ((Item2) this.flagTable.get(new Integer(leftSel))).price;
                            title = ((Item2) this.flagTable.get(new Integer(leftSel))).title;
                        }
                }

                // The left and right blocks are independent, so if both slots are active two
                // MenuScreen2 instances are built in turn.
                if (GameState.getInstance().secondaryMenu != null && GameState.getInstance().secondaryMenu.isActive()) {
                    // An empty description means there is no text to show, so the squad for that
                    // slot index is loaded and the menu counts its items instead.
                    if (description.equals("")) {
                        BattleScreen.getInstance().loadSquadFromTable(this.flagTable, GameState.getInstance().secondaryMenu.getSelectedIndex());
                        new MenuScreen2(title, price, (byte) -127);
                        MenuScreen2.getInstance().countItems();
                    } else {
                        new MenuScreen2(title, price, (byte) -127);
                        MenuScreen2.getInstance().setText(description);
                    }
                }

                if (GameState.getInstance().tertiaryMenu != null && GameState.getInstance().tertiaryMenu.isActive()) {
                    if (description.equals("")) {
                        BattleScreen.getInstance().loadSquadFromTable(this.colorTable, GameState.getInstance().tertiaryMenu.getSelectedIndex());
                        new MenuScreen2(title, price, (byte) -127);
                        MenuScreen2.getInstance().countItems();
                    } else {
                        new MenuScreen2(title, price, (byte) -127);
                        MenuScreen2.getInstance().setText(description);
                    }
                }
        }
    }

    /**
     * Moves the paged cursor down when direction is 2 and up otherwise, wrapping from the end of
     * the list to its start and back. State 2 blocks all movement.
     */
    private void applyStyle(byte direction) {
        if (this.state == 2) {
            return;
        }
        short count;
        if (mode == 60) {
            // In mode 60 the count is the slot array length minus one, narrowed through byte. Only
            // lengths up to 128 keep their value, and this branch skips the empty-list return
            // below.
            count = (short)(byte) (GameState.getInstance().mapLayers.length - 1);
        } else {
            if (mode == 35) {
                count = (short) GameState.headerBuffer[this.tradeSlot];
            } else if (mode == -48) {
                count = (short) GameState.keyBuffer[this.tradeExp];
            } else {
                count = this.lineCount;
            }
            // With nothing to page over, the cursor stays where it is.
            if (count == 0) {
                return;
            }
        }

        if (direction == 2) {
            // Example with visibleRows 5 and count 8: the cursor climbs rows 0 to 4, then stays on
            // row 4 while scrollOffset3 rises. When the offset reaches 8 - 5 + 1 = 4, one step
            // past the last full page at offset 3, both values wrap to 0.
            if (this.selectedIndex < (this.visibleRows < count ? this.visibleRows - 1 : count - 1)) {
                ++this.selectedIndex;
            } else {
                this.selectedIndex = (short)(this.visibleRows - 1);
                ++this.scrollOffset3;
                if (this.scrollOffset3 >= count - this.visibleRows + 1) {
                    this.scrollOffset3 = 0;
                    this.selectedIndex = 0;
                }
            }
        } else if (this.selectedIndex <= 0) {
            --this.scrollOffset3;
            if (this.scrollOffset3 < 0) {
                if (mode == 42) {
                    this.scrollOffset3 = 0;
                } else {
                    this.scrollOffset3 = (short)(this.visibleRows < count ? count - this.visibleRows : 0);
                    this.selectedIndex = mode == 42 ? (short) -1 : (short)(this.visibleRows < count ? this.visibleRows - 1 : count - 1);
                }
            }
        } else {
            --this.selectedIndex;
        }

        // Every cursor move resets this private offset; nothing else in this code changes it.
        this.scrollOffset4 = 0;
    }

    /**
     * Hides the overlay and pops the top of GameState's stack, then reopens the screen that
     * matches the kind of the new top record. The stack must hold at least two records, or
     * elementAt(depth - 1) is out of range.
     */
    public void goBack() {
        GameState.tipBubble.setVisible(false);
        GameState.getInstance().rows.removeElementAt(GameState.getInstance().rows.size() - 1);
        byte depth = (byte) GameState.getInstance().rows.size();
        byte kind = ((GameRecord) GameState.getInstance().rows.elementAt(depth - 1)).kind;
        switch (kind) {
            // Kinds 10 and 11 drop the pending panel and equipment before reopening the battle
            // view, and then move the selection to the last entry.
            case 10:
                GameState.getInstance().spriteIndex = null;
                GameState.getInstance().scriptTable = null;
                this.setText(GameState.getInstance().npc.getDisplayName(), GameState.getInstance().npc.index);
                this.selectLast();
                break;
            case 11:
                GameState.getInstance().spriteIndex = null;
                GameState.getInstance().scriptTable = null;
                this.openScreen((byte) 1, GameState.getInstance().npc.getDisplayName());
                this.selectLast();
                break;
            // Kind 13 still needs the equipment table: each record's code is shown with "prop"
            // before the selection is cleared and the return screen opens.
            case 13:
                GameState.getInstance().spriteIndex = null;
                Enumeration enumeration;
                if (GameState.getInstance().scriptTable != null) {
                    enumeration = GameState.getInstance().scriptTable.elements();

                    while (enumeration.hasMoreElements()) {
                        BattleScreen.getInstance().loadImage(((Item2) enumeration.nextElement()).code, "prop");
                    }
                }

                this.clearSelection2();
                this.openScreen((byte) -39, GameState.getInstance().titleText);
        }
    }

    /**
     * selectedTab 0 looks up the inventory by menuCursor, and selectedTab 1 looks up the equipment by
     * the current grid row. Any other state does nothing.
     */
    public void refreshCurrent() {
        if (this.selectedTab == 0) {
            this.selectItem(GameState.getInstance().itemTable, menuCursor);
        }

        if (this.selectedTab == 1) {
            this.selectItem(GameState.getInstance().scriptTable, this.getRowY());
        }
    }

    /**
     * Resets scrolling, then logs each record's code and shows it with "prop". A null table only
     * resets scrolling.
     */
    public void showItems(Hashtable table) {
        this.resetScroll();
        if (table != null) {
            Enumeration enumeration = table.elements();
            while (enumeration.hasMoreElements()) {
                Item2 record = (Item2) enumeration.nextElement();
                DebugLog.getInstance().log((new StringBuffer()).append("->>_po.shtIcon=").append(record.code).toString());
                BattleScreen.getInstance().loadImage(record.code, "prop");
            }
        }

    }

    /**
     * Central detail refresh for one key in one table. It clears the previous detail, fills
     * amount, title and description lines when the key is present, and then picks a setSoftKeys style
     * from the mode and focus. The order of the else-if chain matters because the first matching
     * mode wins.
     */
    public void selectItem(Hashtable square, int key) {
        GameState.getInstance().soundOn = false;

        if (BattleScreen.getInstance().messageQueues != null) {
            BattleScreen.getInstance().messageQueues = null;
        }

        // Cleared first so a missing key or a null table leaves no stale detail from the previous
        // selection.
        this.selectedItemId = 0;
        this.cachedLines = null;
        this.leftText = "";

        if (square != null) {
            if (square.containsKey(new Integer(key))) {
                // Price rule: a record with buyPrice 0 shows its price. Otherwise it shows its
                // price unless needLevel is 0, in which case it shows the first entry of
                // GameConfig.rarityColors.
                if (((Item2) square.get(new Integer(key))).buyPrice == 0) {
                    this.amount = ((Item2) square.get(new Integer(key))).price;
                } else {
                    this.amount = ((Item2) square.get(new Integer(key))).needLevel == 0 ? GameConfig.rarityColors[0] : ((Item2) square.get(new Integer(key))).price;
                }

                // Title, followed by " +N" when the item is upgraded
                StringBuffer buffer = new StringBuffer();
                buffer.append(((Item2) square.get(new Integer(key))).title);
                if (((Item2) square.get(new Integer(key))).classType > 0) {
                    buffer.append(" +");
                    buffer.append(((Item2) square.get(new Integer(key))).classType);
                }
                this.leftText = buffer.toString();
                // Mode 10 shows the title only, with no description lines.
                if (this.mode != 10) {
                    String description = ((Item2) square.get(new Integer(key))).description;
                    // An empty description loads the squad for this key in place of text lines.
                    if (description.equals("")) {
                        this.cachedLines = null;
                        BattleScreen.getInstance().loadSquadFromTable(square, key);
                    } else {
                        String parsed = TextUtil.parseTags(description);
                        // Tags are parsed before wrapping. The wrap width is GameConfig.screenWidth
                        // minus two ear heights minus 12; for example, 240 and 10 give 208.
                        this.cachedLines = TextUtil.wrapText(parsed, GameConfig.screenWidth - 2 * UiRenderer.getInstance().earHeight - 12);
                    }
                }

                if (this.mode == -35) {
                    this.selectedItemId = ((Item2) square.get(new Integer(key))).slot;
                    this.setSoftKeys(1, 4, 2);
                } else if (this.mode == -72) {
                    this.selectedItemId = ((Item2) square.get(new Integer(key))).slot;
                    switch (this.viewMode) {
                        case 0:
                            if (GameState.getInstance().eventTable != null) {
                                // Context 0 checks the skills table for the list box's selection,
                                // and context 2 checks equipment for the active menu's selection.
                                // Either way, a present entry gets style 4 and an absent one gets
                                // 100; a null table leaves the style unchanged.
                                if (GameState.getInstance().eventTable.containsKey(new Integer(this.nameInput.getSelectedIndex()))) {
                                    this.setSoftKeys(1, 4, 2);
                                } else {
                                    this.setSoftKeys(1, 100, 2);
                                }
                            }
                            break;
                        case 2:
                            if (GameState.getInstance().scriptTable != null) {
                                if (GameState.getInstance().scriptTable.containsKey(new Integer(GameState.getInstance().activeMenu.getSelectedIndex()))) {
                                    this.setSoftKeys(1, 4, 2);
                                } else {
                                    this.setSoftKeys(1, 100, 2);
                                }
                            }
                    }
                } else if (this.mode == 9) {
                    this.setSoftKeys(1, 4, 2);
                } else if (this.mode == -7) {
                    this.setSoftKeys(1, 19, 2);
                } else if (this.mode == -11) {
                    this.selectedItemId = ((Item2) square.get(new Integer(key))).slot;
                    if (((Item2) square.get(new Integer(key))).subtype != 0) {
                        this.setSoftKeys(1, 4, 2);
                    } else {
                        this.setSoftKeys(1, 22, 2);
                    }

                    // Mode -11 resets scrolling and returns here, skipping the shared tail below.
                    this.resetScroll();
                    return;
                } else if (this.cursor.focused) {
                    this.setSoftKeys(1, 100, 2);
                } else if (this.boxVisible && this.menuLevel == 4) {
                    this.setSoftKeys(1, 0, 2);
                } else {
                    this.setSoftKeys(1, 4, 2);
                }
            } else if (this.mode == -35) {
                if (BattleUnit.instance.active) {
                    this.setSoftKeys(1, 1, 2);
                } else {
                    this.setSoftKeys(1, 4, 2);
                }
            } else if (GameState.getInstance().screenState == 0 && (this.selectedTab == 1 && this.mode == 10 || this.mode == 36 || this.mode == 37 || this.mode == 39) && !this.cursor.focused) {
                this.setSoftKeys(1, 4, 2);
            } else {
                this.setSoftKeys(1, 100, 2);
            }
        } else if (GameState.getInstance().screenState == 0 && (this.mode == 10 && this.selectedTab == 1 || this.mode == 36 || this.mode == 37 || this.mode == 39) && !this.cursor.focused || this.mode == -35) {
            this.setSoftKeys(1, 4, 2);
        } else {
            this.setSoftKeys(1, 100, 2);
        }

        // Mode 39 applies membership for the key whether or not the key was found.
        if (this.mode == 39) {
            this.applyMembership(square, key);
        }

        this.resetScroll();
    }

    /**
     * Fills the task list from the tab chosen by the cursor. Tab 0 counts the mail list, and every
     * other tab counts items. An empty source sets the count to 0 and a different style.
     */
    public void loadTasks() {
        this.title = "Nhiệm vụ";
        this.clearSelection2();
        // Stored so tickMode can rebuild entries each tick while tab 3 is open.
        this.shopMode = this.cursor.getSelectedIndex();
        if (this.shopMode == 0) {
            if (GameState.getInstance().waitQueue != null && !GameState.getInstance().waitQueue.isEmpty()) {
                this.lineCount = (short) GameState.getInstance().waitQueue.size();
                // The three-argument setSoftKeys call receives the entry count, the slot count and the
                // page height before the one-row style call.
                this.setSoftKeys(this.lineCount, this.getSlotCount(), (short)this.visibleRows);
                this.setSoftKeys(1, 4, 2);
            } else {
                this.lineCount = 0;
                this.setSoftKeys(1, 100, 2);
            }
        } else if (this.entries == null) {
            this.lineCount = 0;
            this.setSoftKeys(1, 23, 2);
        } else {
            this.lineCount = (short) this.entries.size();
            this.setSoftKeys(1, 20, 2);
        }

    }

    /**
     * Two-column navigation over the first PlayerData. Column 0 is strings and column 1 is scripts
     * or events, chosen through scrollOffset3. Directions 1 and 2 switch columns and 3 and 4 move
     * the row; the detail is refreshed after any move. Nothing happens on layer 2 when strings is
     * null.
     */
    public void navigate(byte direction) {
        Hashtable strings = ((PlayerData) GameState.getInstance().actionQueue.elementAt(0)).strings;
        Hashtable scripts = ((PlayerData) GameState.getInstance().actionQueue.elementAt(0)).scripts;
        Hashtable events = ((PlayerData) GameState.getInstance().actionQueue.elementAt(0)).events;
        byte layer = ((PlayerData) GameState.getInstance().actionQueue.elementAt(0)).layer;
        if (layer != 2 || strings != null) {
            switch (direction) {
                case 1:
                    // Column switching needs a non-2 layer, a second-column table and a strings
                    // table.
                    if (layer != 2) {
                        if (scripts != null || events != null) {
                            if (strings != null) {
                                this.scrollOffset3 = 0;
                                // Clamps the row so it stays inside the shorter column. For
                                // example, row 6 with 4 strings becomes row 3.
                                if (this.selectedIndex > strings.size() - 1) {
                                    this.selectedIndex = (short)(strings.size() - 1);
                                }

                                this.resetScroll();
                            }
                        }
                    }
                    break;
                case 2:
                    if (layer != 2) {
                        if (scripts != null || events != null) {
                            if (strings != null) {
                                if (this.scrollOffset3 == 0) {
                                    this.scrollOffset3 = 1;
                                    // When scripts exists it sets the bound and events is checked
                                    // only without scripts. With strings 5 and scripts 3, row 4
                                    // becomes row 2.
                                    if (scripts != null && this.selectedIndex > scripts.size() - 1) {
                                        this.selectedIndex = (short)(scripts.size() - 1);
                                    } else if (events != null && this.selectedIndex > events.size() - 1) {
                                        this.selectedIndex = (short)(events.size() - 1);
                                    }
                                }

                                this.resetScroll();
                            }
                        }
                    }
                    break;
                case 3:
                    // -1 means no row yet, so the first press up or down selects row 0. Up stops
                    // at row 0.
                    if (this.selectedIndex == -1) {
                        this.selectedIndex = 0;
                    } else if (this.selectedIndex > 0) {
                        --this.selectedIndex;
                    }

                    this.resetScroll();
                    break;
                case 4:
                    // Down stays within the size of the current column's table and does not wrap.
                    if (this.scrollOffset3 == 0 && strings != null) {
                        if (this.selectedIndex == -1) {
                            this.selectedIndex = 0;
                        } else if (this.selectedIndex < strings.size() - 1) {
                            ++this.selectedIndex;
                        }
                    } else if (scripts != null && this.selectedIndex < scripts.size() - 1) {
                        ++this.selectedIndex;
                    } else if (events != null && this.selectedIndex < events.size() - 1) {
                        ++this.selectedIndex;
                    }

                    this.resetScroll();
            }

            this.updateSelection2();
        }
    }

    /**
     * Rebuilds the detail for the two-column view from the slot selections. It resets the detail
     * through showDetail and takes the player name as pending text. It reads the record for the
     * active column and copies its price, title and description into amount, leftText and
     * rightText, which stay 0 or empty when no table applies.
     */
    public void updateSelection2() {
        this.showDetail((short) 0);
        byte layer = ((PlayerData) GameState.getInstance().actionQueue.elementAt(0)).layer;
        this.inputText = ((PlayerData) GameState.getInstance().actionQueue.elementAt(0)).name;
        int price = 0;
        String description = "";
        String title = "";
        byte leftSel = 0;
        byte rightSel = 0;
        if (GameState.getInstance().secondaryMenu != null && GameState.getInstance().secondaryMenu.isActive()) {
            leftSel = GameState.getInstance().secondaryMenu.getSelectedIndex();
        }

        if (GameState.getInstance().tertiaryMenu != null && GameState.getInstance().tertiaryMenu.isActive()) {
            rightSel = GameState.getInstance().tertiaryMenu.getSelectedIndex();
        }

        switch (layer) {
            case 0:
            case 1:
                // On layers 0 and 1, column 0 reads colorTable with the right index and falls back
                // to flagTable with the left index. Column 1 reads only flagTable.
                if (this.scrollOffset3 == 0) {
                    if (colorTable != null) {
                        description = ((Item2) this.colorTable.get(new Integer(rightSel))).description;
                        price = ((Item2) this.colorTable.get(new Integer(rightSel))).price;
                        title = ((Item2) this.colorTable.get(new Integer(rightSel))).title;
                    } else if (flagTable != null) {
                        description = ((Item2) this.flagTable.get(new Integer(leftSel))).description;
                        price = ((Item2) this.flagTable.get(new Integer(leftSel))).price;
                        title = ((Item2) this.flagTable.get(new Integer(leftSel))).title;
                    }
                } else if (flagTable != null) {
                    description = ((Item2) this.flagTable.get(new Integer(leftSel))).description;
                    price = ((Item2) this.flagTable.get(new Integer(leftSel))).price;
                    title = ((Item2) this.flagTable.get(new Integer(leftSel))).title;
                }
                break;
            case 2:
                if (colorTable != null) {
                    description = ((Item2) this.colorTable.get(new Integer(rightSel))).description;
                    price = ((Item2) this.colorTable.get(new Integer(rightSel))).price;
                    title = ((Item2) this.colorTable.get(new Integer(rightSel))).title;
                }
        }

        this.amount = price;
        this.leftText = title;
        this.rightText = description;
    }

    /**
     * Resets the selection and sizes the list from the given vector. A null or empty vector sets
     * the count to 0, and both branches end with the same style call.
     */
    public void showList(byte type, Vector list) {
        this.clearSelection2();
        if (list != null && !list.isEmpty()) {
            this.lineCount = (short) list.size();
            this.setSoftKeys(this.lineCount, this.getSlotCount(), (short)this.visibleRows);
            this.setSoftKeys(1, 4, 2);
        } else {
            this.lineCount = 0;
            this.setSoftKeys(1, 4, 2);
        }
    }

    /**
     * Moves a grid cursor made of a row (selectedIndex plus scrollOffset3) and column. Moves past
     * totalCount are undone or wrapped, and the detail is refreshed from the table that matches
     * the mode.
     */
    public void moveGridCursor(byte direction) {
        switch (direction) {
            case 1:
                if (this.selectedIndex > 0) {
                    --this.selectedIndex;
                } else if (this.scrollOffset3 != 0) {
                    --this.scrollOffset3;
                }
            	break;
            case 2:
                // Down is tried first and then undone when getRowY passes the last item. Past the
                // last visible row it becomes a scroll instead.
                ++this.selectedIndex;
                if (this.getRowY() > GameState.getInstance().keyState - 1) {
                    --this.selectedIndex;
                } else if (this.selectedIndex > this.itemCount2 - 1) {
                    --this.selectedIndex;
                    ++this.scrollOffset3;
                }
            	break;
            case 3:
                --this.menuCount;
                if (this.menuCount < 0) {
                    // Left from column 0 wraps to the last column. If that lands past the final
                    // item, it uses the column of the final item in the partial row: totalCount 10
                    // with gridSize 4 gives 10 % 4 - 1 = 1.
                    this.menuCount = (byte) (GameConfig.gridSize - 1);
                    if (this.getRowY() > GameState.getInstance().keyState - 1) {
                        this.menuCount = (byte) (GameState.getInstance().keyState % GameConfig.gridSize - 1);
                    }
                }
            	break;
            case 4:
                ++this.menuCount;
                // Right wraps to column 0 after the last column or after the final item.
                if (this.menuCount > GameConfig.gridSize - 1 || this.getRowY() > GameState.getInstance().keyState - 1) {
                    this.menuCount = 0;
                }
        }

        // Modes -35 and -72 show records from the skills table, and every other mode shows records
        // from equipment.
        if (mode != -35 && mode != -72) {
            this.selectItem(GameState.getInstance().scriptTable, this.getRowY());
        } else {
            this.selectItem(GameState.getInstance().eventTable, this.getRowY());
        }
    }

    // ---- moved from BattleUi.9.java ----
    /*
     * Builds the text and list state behind a battle-scene info panel. buildTabText formats either the
     * local unit's stats or the current target's profile into labeled lines and wraps them. showDetail
     * lays out one PlayerData entry: it computes row positions, creates inventory grids for its two
     * tables, preloads prop images and fills the shared item list with wrapped dialog rows.
     * setItemList stores the incoming lists, and showDetail, releaseProps and removeSelected then
     * index into GameState's playerList, which clearDetail nulls, so a new setItemList call must come
     * before those methods are used again.
     */
    /**
     * Tab 0 lists vitals, gold and guild info, with an identity header only when compact is set;
     * tab 1 lists attributes; tab 3 lists the combat record; tab 4 profiles the current target.
     * Tab 2 and unknown tabs return after resetting busy and amount, leaving lines as they were.
     */
    public void buildTabText(int tab) {
        GameState.getInstance().soundOn = false;
        amount = 0;
        StringBuffer info = new StringBuffer();
        switch (tab) {
            case 0:
                // The identity header is skipped when compact is false, but infoLines below still
                // receives the same fields.
                if (compact) {
                    info.append("Biệt danh:");
                    info.append(BattleUnit.instance.name);
                    info.append("\n");
                    info.append("Sự nghiệp:");
                    info.append(Actor.roleName(BattleUnit.instance.job));
                    info.append("\n");
                    info.append("Đánh giá:");
                    info.append(BattleUnit.instance.level);
                    info.append("\n");
                    info.append("Giới tính3:");
                    // Any gender other than 1 prints "Nữ"; race likewise treats every value other
                    // than 1 as "Ma Tộc".
                    info.append(BattleUnit.instance.gender == 1 ? "Nam" : "Nữ");
                    info.append("\n");
                    info.append("Chủng tộc:");
                    info.append(BattleUnit.instance.race == 1 ? "Long Tộc" : "Ma Tộc");
                    info.append("\n");
                }
                info.append("Máu:");
                info.append(BattleUnit.instance.hp);
                info.append("/");
                info.append(BattleUnit.instance.maxHp);
                info.append("\n");
                info.append("Mana:");
                info.append(BattleUnit.instance.mp);
                info.append("/");
                info.append(BattleUnit.instance.maxMp);
                info.append("\n");
                info.append("Kinh nghiệm:");
                info.append(BattleUnit.instance.exp);
                info.append("/");
                info.append(BattleUnit.instance.maxExp);
                info.append("\n");
                info.append("Sò:");
                info.append(BattleUnit.clearCounter);
                info.append("\n");
                // Guild and relationship lines always follow gold, so tab 0 ends with five more
                // rows.
                appendGuildInfo(info, BattleUnit.instance);
                statusText = info.toString();
                // Wrapped to infoLineCount; statusText above keeps the unwrapped copy.
                cachedLines = TextUtil.wrapText(info.toString(), infoLineCount);
                // Holds the identity fields in the same order as the compact header, independent
                // of the compact flag.
                infoLines = new String[] {
                    BattleUnit.instance.name,
                    Actor.roleName(BattleUnit.instance.job),
                    "" + BattleUnit.instance.level,
                    BattleUnit.instance.gender == 1 ? "Nam" : "Nữ",
                    BattleUnit.instance.race == 1 ? "Long Tộc" : "Ma Tộc"
                };
                break;
            case 1:
                info.append("Sức:");
                info.append(BattleUnit.instance.strength);
                info.append("\n");
                info.append("Nhanh:");
                info.append(BattleUnit.instance.agility);
                info.append("\n");
                info.append("Thể lực:");
                info.append(BattleUnit.instance.stamina);
                info.append("\n");
                info.append("Trí:");
                info.append(BattleUnit.instance.intellect);
                info.append("\n");
                info.append("Tinh thần:");
                info.append(BattleUnit.instance.spirit);
                info.append("\n");
                info.append("May mắn:");
                info.append(BattleUnit.instance.luck);
                info.append("\n");
                info.append("Tấn công vật lý:");
                info.append(BattleUnit.instance.attackMin);
                info.append("-");
                info.append(BattleUnit.instance.attackMax);
                info.append("\n");
                info.append("Nhanh nhẹn vật lý");
                info.append(BattleUnit.instance.attackSpeed);
                info.append("\n");
                info.append("Cấp bạo kích vật lý:");
                info.append(BattleUnit.instance.critRate);
                info.append("\n");
                info.append("Chính xác vật lý:");
                info.append(BattleUnit.instance.hitRate);
                info.append("\n");
                info.append("Né tránh vật lý:");
                info.append(BattleUnit.instance.dodgeRate);
                info.append("\n");
                info.append("Phòng ngự vật lý:");
                info.append(BattleUnit.instance.defense);
                info.append("\n");
                info.append("Công kích pháp thuật:");
                info.append(BattleUnit.instance.magicAttack);
                info.append("\n");
                info.append("Cấp bạo kích pháp thuật:");
                info.append(BattleUnit.instance.magicCrit);
                info.append("\n");
                info.append("Chính xác pháp thuật:");
                info.append(BattleUnit.instance.magicAccuracy);
                info.append("\n");
                info.append("Kháng thần thánh:");
                info.append(BattleUnit.instance.holyResist);
                info.append("\n");
                info.append("Kháng Ám Ảnh:");
                info.append(BattleUnit.instance.darkResist);
                info.append("\n");
                info.append("Kháng tự nhiên:");
                info.append(BattleUnit.instance.natureResist);
                info.append("\n");
                info.append("Kháng băng sương:");
                info.append(BattleUnit.instance.iceResist);
                info.append("\n");
                info.append("Kháng hỏa diễm:");
                info.append(BattleUnit.instance.fireResist);
                info.append("\n");
                statusText = info.toString();
                cachedLines = TextUtil.wrapText(info.toString(), infoLineCount);
                break;

            case 3:
                info.append("Số lần bị giết:");
                info.append(BattleUnit.instance.deathCount);
                info.append("\n");
                info.append("Số địch bị giết");
                info.append(BattleUnit.instance.killCount);
                info.append("\n");
                info.append("Giao đáu thắng:");
                info.append(BattleUnit.instance.duelWins);
                info.append("\n");
                info.append("Số lần giao đấu:");
                info.append(BattleUnit.instance.duelCount);
                info.append("\n");
                statusText = info.toString();
                cachedLines = TextUtil.wrapText(info.toString(), infoLineCount);
                break;
            case 4:
                // Without a target the method returns before title, leftText or lines change.
                if (GameState.getInstance().actor == null) {
                    return;
                }
                leftText = GameState.getInstance().actor.name;
                title = "Tình trạng nhân vật";
                info.append("Biệt danh:");
                info.append(GameState.getInstance().actor.name);
                info.append("\n");
                info.append("Sự nghiệp:");
                info.append(Actor.roleName(((Combatant) GameState.getInstance().actor).job));
                info.append("\n");
                info.append("Đánh giá:");
                info.append(((Combatant) GameState.getInstance().actor).level);
                info.append("\n");
                info.append("Giới tính3:");
                info.append(((Combatant) GameState.getInstance().actor).gender == 1 ? "Nam" : "Nữ");
                info.append("\n");
                info.append("Chủng tộc:");
                info.append(((Combatant) GameState.getInstance().actor).race == 1 ? "Long Tộc" : "Ma Tộc");
                info.append("\n");
                appendGuildInfo(info, (Combatant) GameState.getInstance().actor);
                // Wraps to GameConfig.screenWidth instead of infoLineCount, and statusText is not
                // updated for this tab.
                cachedLines = TextUtil.wrapText(info.toString(), GameConfig.screenWidth);
                setSoftKeys(1, 4, 2);
                break;

            default:
                return;
        }
    }

    /**
     * Appends five labeled lines, each ending in a newline; a null or empty value prints "Không".
     * For example, guildName null and guildRank "X" give "Bang:Không\nChức vụ bang hội:X\n" before
     * the spouse, master and disciple lines.
     */
    private void appendGuildInfo(StringBuffer info, Combatant actor) {
        info.append("Bang:");
        if (actor.guildName != null && !actor.guildName.equals("")) {
            info.append(actor.guildName);
        } else {
            info.append("Không");
        }
        info.append("\n");

        info.append("Chức vụ bang hội:");
        if (actor.guildRole != null && !actor.guildRole.equals("")) {
            info.append(actor.guildRole);
        } else {
            info.append("Không");
        }
        info.append("\n");

        info.append("Bạn đời:");
        if (actor.spouseName != null && !actor.spouseName.equals("")) {
            info.append(actor.spouseName);
        } else {
            info.append("Không");
        }
        info.append("\n");

        info.append("Sư phụ:");
        if (actor.masterName != null && !actor.masterName.equals("")) {
            info.append(actor.masterName);
        } else {
            info.append("Không");
        }
        info.append("\n");

        info.append("Đệ tử:");
        if (actor.disciple != null && !actor.disciple.equals("")) {
            info.append(actor.disciple);
        } else {
            info.append("Không");
        }
        info.append("\n");
    }

    /**
     * Requires playerList to hold an entry at selectedIndex, since elementAt is called on it three
     * times. With screenHeight 240 and fontHeight 16: layoutLeft = (240-68)>>1 = 86, layoutBottom = 126,
     * titleY = 84, contentX = 126+84-44-16-8 = 142, contentY = 142+24+16 = 182.
     */
    public void showDetail(short selectedIndex) {
        createScrollPane();
        TextUtil.arrowsVisible = true;
        layoutLeft = (GameConfig.screenHeight - 38 - 30) >> 1;
        layoutTop = 10;
        layoutRight = 40;
        layoutBottom = 38 + layoutLeft + 2;
        titleX = bounds.getCell(2, 1).getWidth() - 12 - 8;
        titleY = layoutLeft - 2;
        contentWidth = 24;
        contentX = layoutBottom + titleY - 44 - GameConfig.fontHeight -
            8;
        contentY = contentX + contentWidth + GameConfig.fontHeight;
        contentHeight = layoutBottom;
        int listX = layoutTop + 4;
        // Narrow screens put the options label on the same row, so both grids shift right by its
        // width. In the example above the narrow branch moves contentX to 142+16-8 = 150 and
        // contentY to 174.
        if (GameConfig.screenHeight <= 240) {
            contentX = contentX + GameConfig.fontHeight - 8;
            contentY = contentX + contentWidth;
            listX = listX + GameConfig.defaultFont.stringWidth(optionsLabel);
        }
        colorTable = ( (PlayerData) GameState.getInstance().actionQueue.elementAt(selectedIndex)).strings;
        flagTable = ( (PlayerData) GameState.getInstance().actionQueue.elementAt(selectedIndex)).scripts;
        // One grid cell per scripts entry, so three entries give a grid 72 pixels wide.
        if (flagTable != null && flagTable.size() != 0) {
            GameState.getInstance().secondaryMenu = new InventoryGrid(listX, contentX,
                flagTable.size() * contentWidth, contentWidth, flagTable.size(), false);
            GameState.getInstance().secondaryMenu.setItemCount(flagTable.size());
            GameState.tipBubble.setVisible(true);
            if (flagTable != null) {
                // Enumeration order of a Hashtable is unspecified; it does not matter here because
                // each record only triggers an image load by its code.
                Enumeration e = flagTable.elements();
                while (e.hasMoreElements()) {
                    Item2 record = (Item2) e.nextElement();
                    String name = record.title;
                    short catId = record.code;
                    BattleScreen.getInstance().loadImage(catId, "prop");
                }
            }
        }
        if (colorTable != null && colorTable.size() != 0) {
            // This bump happens after the prop grid was built from contentX, so it does not move
            // that grid; only later reads of contentX see it.
            if (GameConfig.screenHeight <= 240) {
                contentX += GameConfig.fontHeight;
            }
            GameState.getInstance().tertiaryMenu = new InventoryGrid(listX,
                contentY, colorTable.size() * contentWidth, contentWidth,
                colorTable.size(), false);
            GameState.getInstance().tertiaryMenu.setItemCount(colorTable.size());
            GameState.tipBubble.setVisible(true);
            if (colorTable != null) {
                Enumeration e = colorTable.elements();
                while (e.hasMoreElements()) {
                    Item2 record = (Item2) e.nextElement();
                    String name = record.title;
                    short catId = record.code;
                    BattleScreen.getInstance().loadImage(catId, "prop");
                }
            }
        }
        PlayerData playerData =
            ( (PlayerData) GameState.getInstance().actionQueue.elementAt(selectedIndex));
        // A fresh vector on each call keeps dialog rows from earlier selections from accumulating.
        GameState.getInstance().done = new Vector(1, 1);
        amount = colorForLevel(playerData.level);
        this.inputText = playerData.name;
        String ranking = TextUtil.parseTags(playerData.title);
        // Created once and reused across calls until clearDetail drops it.
        if (pendingSession == null) {
            pendingSession = new WrappedText();
        }
        pendingSession.layout( (new StringBuilder()).append("Đánh giá:").
                              append(playerData.level).append("\n").append(ranking).
                              toString(), 0, TextUtil.getPanelBottom());
        // Starts the line count from the layout's rowStarts value; dialog entries are added below.
        pageIndex = (byte) pendingSession.rowStarts;
        if (playerData.dialogLines != null) {
            // Each dialog entry is wrapped on its own, and every wrapped row becomes one
            // ItemInfo3. tileData must be at least as long as dialogLines because it is indexed in
            // parallel.
            for (byte i = 0; i < playerData.dialogLines.length; i++) {
                String dialogLines2[] = TextUtil.wrapText(playerData.
                    dialogLines[i], TextUtil.getPanelBottom());
                for (byte j = 0; j < dialogLines2.length; j++) {
                    ItemInfo3 i3 = new ItemInfo3();
                    // lines of a final entry are tagged and colored
                    i3.name = (new StringBuilder()).append(dialogLines2[j]).
                        append( (playerData.tileData[i] == 1) ? "[终]" : "").
                        toString();
                    // Rows of an entry marked 1 in tileData carry the first rarity color in price;
                    // all others carry 0.
                    i3.price = (playerData.tileData[i] ==
                                1) ? GameConfig.rarityColors[0] : 0;
                    GameState.getInstance().done.addElement(i3);
                }
            }
            // Adds one per dialog entry plus one, not one per wrapped row; the byte sum wraps past
            // 127.
            pageIndex += (byte) (playerData.dialogLines.length + 1);
        }
        // Height holds the money reward and width the experience reward. Height 50 and width 0
        // give "Phần thưởng:Tiền50 ", and both nonzero append the experience part after that
        // trailing space.
        if (playerData.height != 0 || playerData.width != 0) {
            optionLabels = new String[1];
            optionLabels[0] = "Phần thưởng:";
            if (playerData.height != 0) {
                optionLabels[0] = (new StringBuilder()).append(optionLabels[0]).
                    append("Tiền").append(playerData.height).append(" ").
                    toString();
            }
            if (playerData.width != 0) {
                int offset = 0;
                int expReward = playerData.width;
                optionLabels[0] = (new StringBuilder()).append(optionLabels[0]).
                    append("Kinh nghiệm").append(expReward).toString();
            }
        }
        // Layer 1 and 2 take their own argument; otherwise a tileData whose first value is not 1
        // selects 20 whichever collision value is set, and a null tileData falls through to 100.
        if (playerData.layer == 1) {
            this.setSoftKeys(1, 12, 2);
        } else if (playerData.layer == 2) {
            this.setSoftKeys(1, 13, 2);
        } else if (playerData.tileData != null && playerData.tileData[0] != 1) {
            if (playerData.collision[0] != 1) {
                this.setSoftKeys(1, 20, 2);
            } else {
                this.setSoftKeys(1, 20, 2);
            }
        } else {
            this.setSoftKeys(1, 100, 2);
        }
        clearSelection2();
        // Resets the panel state after the layout is complete.
        this.state = 0;
    }

    /**
     * Also nulls GameState's playerList, so showDetail, releaseProps and removeSelected need a new
     * setItemList call before they can run again.
     */
    public void clearDetail() {
        optionLabels = null;
        cachedLines = null;
        GameState.getInstance().done = null;
        GameState.getInstance().actionQueue = null;
        colorTable = null;
        flagTable = null;
        GameState.getInstance().secondaryMenu = null;
        GameState.getInstance().tertiaryMenu = null;
        GameState.tipBubble.setVisible(false);
        if (pendingSession != null) {
            pendingSession = null;
        }
    }

    /**
     * Preloads prop images for the strings, scripts and events tables of one entry. Each table
     * must use Integer keys 0 to size-1 without gaps, since a missing key yields null and the code
     * field read then throws.
     */
    public void releaseProps(short index, boolean isSelf) {
        selectedIndex = 0;
        PlayerData player =
            ( (PlayerData) GameState.getInstance().actionQueue.elementAt(index));
        Hashtable propl = player.strings;
        Hashtable scripts = player.scripts;
        Hashtable flags = player.events;
        if (propl != null) {
            // The size is cast to byte, so a table with more than 127 entries wraps to a negative
            // count and loads nothing.
            byte count = (byte) propl.size();
            for (byte i = 0; i < count; ++i) {
                short propId = ( (Item2) propl.get(new Integer(i))).code;
                BattleScreen.getInstance().loadImage(propId, "prop");
            }
        }
        if (scripts != null) {
            byte count = (byte) scripts.size();
            for (byte i = 0; i < count; ++i) {
                short propId = ( (Item2) scripts.get(new Integer(i))).code;
                BattleScreen.getInstance().loadImage(propId, "prop");
            }
        }
        if (flags != null) {
            byte count = (byte) flags.size();
            for (byte i = 0; i < count; ++i) {
                short propId = ( (Item2) flags.get(new Integer(i))).code;
                BattleScreen.getInstance().loadImage(propId, "prop");
            }
        }
    }

    /**
     * The last record in recordList is the one acted on. Mode 0 sends a remove request; any other
     * mode sends a use request carrying the timestamp of the record keyed type2 in the first
     * player's strings, or 0 when that table is null.
     */
    public void removeSelected(byte mode, byte type2) {
        if (GameState.getInstance().rows == null) {
            return;
        }
        GameRecord lastRecord = (GameRecord) GameState.getInstance().rows.
            elementAt(GameState.getInstance().rows.size() - 1);
        int[] ids;
        if (mode == 0) {
            NetworkSender.getInstance().sendRemove(GameState.getInstance().
                npc.id, lastRecord.state, lastRecord.count);
        } else {
            PlayerData player =
                ( (PlayerData) GameState.getInstance().actionQueue.elementAt(0));
            if (player.strings == null) {
                NetworkSender.getInstance().sendUse(GameState.getInstance().
                    npc.id, lastRecord.state, lastRecord.count, 0);
            } else {
                Item2 record =
                    ( (Item2) player.strings.get(new Integer(type2)));
                NetworkSender.getInstance().sendUse(GameState.getInstance().
                    npc.id, lastRecord.state, lastRecord.count, record.timestamp);
            }
        }
        // The root record keeps ids, names, sizes and children as parallel arrays, so all four are
        // rebuilt together.
        GameRecord rootRecord = (GameRecord) GameState.getInstance().rows.
            elementAt(0);
        ids = rootRecord.ids;
        String[] names = rootRecord.names;
        short[] sizes = rootRecord.sizes;
        GameRecord children2[][] = rootRecord.children;
        int[] newIds = (int[]) null;
        String[] newNames = (String[]) null;
        short[] newSizes = (short[]) null;
        GameRecord newChildren[][] = (GameRecord[][]) null;
        lineCount = 0;
        // The new arrays are one slot shorter, so exactly one id must equal lastRecord.count. For
        // ids {5,7,9} and count 7 the result is {5,9} and lineCount becomes 2; with one id or
        // none the arrays become null and lineCount stays 0.
        if (ids != null && ids.length > 1) {
            lineCount = (short) (ids.length - 1);
            newIds = new int[ids.length - 1];
            newNames = new String[ids.length - 1];
            newSizes = new short[ids.length - 1];
            newChildren = new GameRecord[ids.length - 1][];
            byte kept = 0;
            for (byte i = 0; i < ids.length; ++i) {
                if (ids[i] != lastRecord.count) {
                    newIds[kept] = ids[i];
                    newNames[kept] = names[i];
                    newSizes[kept] = sizes[i];
                    newChildren[kept] = children2[i];
                    ++kept;
                }
            }
        }
        rootRecord.ids = newIds;
        rootRecord.names = newNames;
        rootRecord.sizes = newSizes;
        rootRecord.children = newChildren;
        // optionLabels is pointed at the rebuilt names array, so it tracks the root record after
        // removal.
        optionLabels = newNames;
        setSoftKeys(1, 100, 100);
        goBack();
    }

    /**
     * isSelf replaces GameState's playerList; otherwise the list goes to items. Mode -48 picks its
     * argument from whether items is set, and every other mode uses 4.
     */
    public void setItemList(Vector itemList, boolean isSelf) {
        if (isSelf) {
            GameState.getInstance().actionQueue = itemList;
        } else {
            entries = itemList;
        }
        if (mode == -48) {
            if (entries != null) {
                setSoftKeys(1, 4, 2);
            } else {
                setSoftKeys(1, 100, 2);
            }
        } else {
            setSoftKeys(1, 4, 2);
        }
        // Set to true just before both checks, so only the list contents decide whether the page
        // size is computed.
        tradeLocked = true;
        if (tradeLocked && GameState.getInstance().actionQueue != null &&
            !GameState.getInstance().actionQueue.isEmpty()) {
            // With screenHeight 240, BOTTOM 20 and fontHeight 16: (240-20-31-16-16)/16 = 157/16 =
            // 9 rows.
            visibleRows = (byte) ( (GameConfig.screenHeight - cursor.BOTTOM - 31 -
                                    GameConfig.fontHeight -
                                    GameConfig.fontHeight) /
                                  GameConfig.fontHeight);
            lineCount = (short) GameState.getInstance().actionQueue.size();
        }
        // Computes the same page height for the items list and counts its entries.
        if (tradeLocked && entries != null &&
            !entries.isEmpty()) {
            visibleRows = (byte) ( (GameConfig.screenHeight - cursor.BOTTOM - 31 -
                                    GameConfig.fontHeight -
                                    GameConfig.fontHeight) /
                                  GameConfig.fontHeight);
            lineCount = (short) entries.size();
        }
    }

    // ---- moved from BattleUi.10.java ----
    /*
     * Turns touch and release events into list selections, tab switches, paging and scrolling for the
     * scene's many screens, chosen by the byte field mode. handleInput runs in three stages on every
     * call. A first switch runs for every mode. A second switch runs only when state is not 2 and
     * MenuScreen2 has no instance. Last, it checks the progress scroll bar whenever that bar is
     * visible. Most list branches share one pattern: they turn the tap's y into a row and store it in
     * selectedIndex, and a second tap on the same row calls handleMenuCommand. The branches also share
     * focus flags on cursor, tabBar, sideMenu and activeMenu held in GameState, so touching one
     * control clears the others.
     */
    /**
     * Only the first matching tap region in each branch acts, because each hit ends the branch
     * with break. consumeTap gets a rectangle as x, y, width, height, and the list branches pass
     * TextWrapper.getPanelBottom() as the width. Every list hit area is 2 pixels shorter than its
     * rows: with visibleRows 5, lineCount 8 and fontHeight 12, five rows give 60 pixels and the
     * tap area is 58.
     */
    private void handleInput() {
        switch (mode) {
            case -85:
                {
                    int footerTop = GameConfig.screenHeight - GameConfig.fontHeight - 6 - 4;
                    // Splits the pager strip at the bottom: with screenWidth 240, halfWidth is 120,
                    // previous covers x 60 to 120 and next covers x 120 to 180, each 2 *
                    // fontHeight tall.
                    int halfWidth = GameConfig.screenWidth >> 1;
                    // Rows here are two text lines tall, so the height doubles, and the same
                    // factor divides the tap offset below.
                    short listHeight = (short) ((lineCount > visibleRows ? (short) visibleRows : lineCount) * 2 * GameConfig.fontHeight);
                    if (GameScreen2.getInstance().consumeTap(12, slotWidth, TextUtil.getPanelBottom(), listHeight - 2)) {
                        // each entry here takes two text lines
                        short row = (short) ((GameScreen2.getInstance().tapY - slotWidth) / (2 * GameConfig.fontHeight));
                        if (this.selectedIndex == row) {
                            handleMenuCommand();
                            break;
                        }
                        this.selectedIndex = row;
                        break;
                    }
                    if (GameScreen2.getInstance().consumeTap(halfWidth >> 1, GameConfig.screenHeight - 2 * GameConfig.fontHeight, halfWidth >> 1, 2 * GameConfig.fontHeight)) {
                        handleKeyReleased();
                        break;
                    }
                    if (GameScreen2.getInstance().consumeTap(halfWidth, GameConfig.screenHeight - 2 * GameConfig.fontHeight, halfWidth >> 1, 2 * GameConfig.fontHeight)) {
                        handleKeyRepeated();
                    }
                    break;
                }
            case -72:
            case -35:
                updateHover();
                break;
            case -48:
                {
                    cursor.handleTouch();
                    // Row count comes from GameState.keyBuffer at tradeExp instead of
                    // lineCount, and the list starts 8 pixels below cursor.BOTTOM.
                    short listHeight = (short) ((GameState.keyBuffer[tradeExp] > visibleRows ? visibleRows : GameState.keyBuffer[tradeExp]) * GameConfig.fontHeight);
                    if (GameScreen2.getInstance().consumeTap(12, cursor.BOTTOM + 8, TextUtil.getPanelBottom(), listHeight - 2)) {
                        short row = (short) ((GameScreen2.getInstance().tapY - cursor.BOTTOM - 8) / GameConfig.fontHeight);
                        if (this.selectedIndex == row) {
                            handleMenuCommand();
                            break;
                        }
                        this.selectedIndex = row;
                    }
                    break;
                }
            case -43:
                {
                    // Focus here moves among cursor, sideMenu and activeMenu. Each winning branch
                    // marks one as selected, clears the other two, resets the selection and
                    // applies that control's filter: -1 for cursor, 10 for sideMenu and
                    // GameConfig.defaultFilter for activeMenu.
                    short[] bounds = cursor.getRectB();
                    if (GameScreen2.getInstance().consumeTap(bounds[0], bounds[1], bounds[2], bounds[3])) {
                        cursor.handleTouch();
                        if (cursor.focused) {
                            cursor.focused = true;
                            GameState.getInstance().activeMenu.setActive(false);
                            GameState.getInstance().auxMenu.setActive(false);
                            updateMenuState();
                            applyTheme((byte) -1);
                        }
                        break;
                    }
                    if (GameScreen2.getInstance().consumeTap(GameState.getInstance().auxMenu.x, GameState.getInstance().auxMenu.y, GameState.getInstance().auxMenu.width, GameState.getInstance().auxMenu.height)) {
                        GameState.getInstance().auxMenu.handlePress();
                        if (GameState.getInstance().auxMenu.isActive()) {
                            GameState.getInstance().auxMenu.setActive(true);
                            GameState.getInstance().activeMenu.setActive(false);
                            cursor.focused = false;
                            updateMenuState();
                            applyTheme((byte) 10);
                            // A press that also confirms the menu runs the command at once, so one
                            // tap both switches the filter and acts.
                            if (GameState.getInstance().auxMenu.isJustSelected()) {
                                handleMenuCommand();
                            }
                        }
                        break;
                    }
                    if (GameScreen2.getInstance().consumeTap(GameState.getInstance().activeMenu.x, GameState.getInstance().activeMenu.y, GameState.getInstance().activeMenu.width, GameState.getInstance().activeMenu.height)) {
                        GameState.getInstance().activeMenu.handlePress();
                        if (GameState.getInstance().activeMenu.isActive()) {
                            GameState.getInstance().activeMenu.setActive(true);
                            GameState.getInstance().auxMenu.setActive(false);
                            cursor.focused = false;
                            updateMenuState();
                            applyTheme(GameConfig.selectedTab);
                            if (GameState.getInstance().activeMenu.isJustSelected()) {
                                handleMenuCommand();
                            }
                        }
                    }
                    break;
                }
            case -39:
                {
                    // Same focus rotation as mode -43 with tabBar added as a fourth control; the
                    // filter values go through applyEquipFilter instead, as -1 for either tab
                    // control, 2 for sideMenu and 3 for activeMenu. Both bounds arrays are fetched
                    // before any tap is consumed.
                    short[] tabBounds = GameState.getInstance().tabBar.getRectB();
                    short[] cursorBounds = cursor.getRectB();
                    if (GameScreen2.getInstance().consumeTap(tabBounds[0], tabBounds[1], tabBounds[2], tabBounds[3])) {
                        GameState.getInstance().tabBar.handleTouch();
                        if (GameState.getInstance().tabBar.focused) {
                            GameState.getInstance().tabBar.focused = true;
                            GameState.getInstance().activeMenu.setActive(false);
                            GameState.getInstance().auxMenu.setActive(false);
                            cursor.focused = false;
                            changeState((byte) -1);
                        }
                        break;
                    }
                    if (GameScreen2.getInstance().consumeTap(cursorBounds[0], cursorBounds[1], cursorBounds[2], cursorBounds[3])) {
                        cursor.handleTouch();
                        if (cursor.focused) {
                            cursor.focused = true;
                            GameState.getInstance().activeMenu.setActive(false);
                            GameState.getInstance().auxMenu.setActive(false);
                            GameState.getInstance().tabBar.focused = false;
                            changeState((byte) -1);
                        }
                        break;
                    }
                    if (GameScreen2.getInstance().consumeTap(GameState.getInstance().auxMenu.x, GameState.getInstance().auxMenu.y, GameState.getInstance().auxMenu.width, GameState.getInstance().auxMenu.height)) {
                        GameState.getInstance().auxMenu.handlePress();
                        if (GameState.getInstance().auxMenu.isActive()) {
                            GameState.getInstance().auxMenu.setActive(true);
                            GameState.getInstance().activeMenu.setActive(false);
                            GameState.getInstance().tabBar.focused = false;
                            cursor.focused = false;
                            changeState((byte) 2);
                            if (GameState.getInstance().auxMenu.isJustSelected()) {
                                handleMenuCommand();
                            }
                        }
                        break;
                    }
                    if (GameScreen2.getInstance().consumeTap(GameState.getInstance().activeMenu.x, GameState.getInstance().activeMenu.y, GameState.getInstance().activeMenu.width, GameState.getInstance().activeMenu.height)) {
                        GameState.getInstance().activeMenu.handlePress();
                        if (GameState.getInstance().activeMenu.isActive()) {
                            GameState.getInstance().activeMenu.setActive(true);
                            GameState.getInstance().auxMenu.setActive(false);
                            GameState.getInstance().tabBar.focused = false;
                            cursor.focused = false;
                            changeState((byte) 3);
                            if (GameState.getInstance().activeMenu.isJustSelected()) {
                                handleMenuCommand();
                            }
                        }
                    }
                    break;
                }
            case -33:
            case -32:
            case -31:
                {
                    // A tab change is handled and cleared before the list test, so the list below
                    // reflects the new tab in the same call.
                    cursor.handleTouch();
                    if (cursor.hasSelection()) {
                        onTabChanged();
                        cursor.clearSelection();
                    }
                    // The list starts one text line plus 1 pixel below the tab bar's BOTTOM.
                    int listTop = cursor.BOTTOM + GameConfig.fontHeight + 1;
                    short listHeight = (short) ((lineCount > visibleRows ? (short) visibleRows : lineCount) * GameConfig.fontHeight);
                    if (GameScreen2.getInstance().consumeTap(12, listTop, TextUtil.getPanelBottom(), listHeight - 2)) {
                        short row = (short) ((GameScreen2.getInstance().tapY - listTop) / GameConfig.fontHeight);
                        if (this.selectedIndex == row) {
                            handleMenuCommand();
                            break;
                        }
                        this.selectedIndex = row;
                    }
                    break;
                }
            case -26:
            case -25:
                // Reached through getInstance() and null-checked, so these modes do nothing when
                // no description view exists.
                if (getInstance().itemList != null) {
                    getInstance().itemList.handleTouch();
                }
                break;
            case -6:
                {
                    // The focus index is read before handleClick updates it from the touch. If
                    // it stays the same, the touch landed on the item already in focus, and that
                    // item's command runs.
                    byte previousFocus = effect.getSelectedIndex();
                    effect.handleClick();
                    if (previousFocus == effect.getSelectedIndex()) {
                        handleMenuCommand();
                    }
                    break;
                }
            case 11:
                // Drag handling runs before showCellInfo, so the info shown is for the cell under
                // the drag after it has moved.
                priceInput.handleDrag();
                priceInput.showCellInfo();
                break;
            case 61:
                // While drawHighlight is true, touches never change the tab in this switch, nor the
                // list in mode 61 of the second switch.
                if (!drawHighlight) {
                    cursor.focused = true;
                    cursor.handleTouch();
                    // reloadCurrentTab runs only when the tab really changed, not on every touch
                    // of the bar.
                    if (shopMode != cursor.getSelectedIndex()) {
                        shopMode = cursor.getSelectedIndex();
                        reloadCurrentTab();
                    }
                }
                break;
            case 63:
                {
                    cursor.handleTouch();
                    if (cursor.hasSelection()) {
                        loadTasks();
                        cursor.clearSelection();
                    }
                    // Same as modes -33 to -31, except the list starts 4 pixels below the tab row
                    // and a tab change calls onTabChanged2.
                    int listTop = cursor.BOTTOM + GameConfig.fontHeight + 4;
                    short listHeight = (short) ((lineCount > visibleRows ? (short) visibleRows : lineCount) * GameConfig.fontHeight);
                    if (GameScreen2.getInstance().consumeTap(12, listTop, TextUtil.getPanelBottom(), listHeight - 2)) {
                        short row = (short) ((GameScreen2.getInstance().tapY - listTop) / GameConfig.fontHeight);
                        if (this.selectedIndex == row) {
                            handleMenuCommand();
                            break;
                        }
                        this.selectedIndex = row;
                    }
                    break;
                }
            default:
                break;
        }
        // This whole switch is skipped while state is 2 or a MenuScreen2 instance exists, so lists
        // behind an open menu never take taps.
        if (state != 2 && MenuScreen2.getInstance() == null) {
            switch (mode) {
                case -127:
                    if (GameState.getInstance().pendingEffect != null) {
                        handleInputButtons();
                    }
                    break;
                case -91:
                    {
                        // List top is fixed at half a text line below y 38.
                        int listTop = GameConfig.fontHeight / 2 + 38;
                        short listHeight = (short) ((lineCount > visibleRows ? (short) visibleRows : lineCount) * GameConfig.fontHeight);
                        if (GameScreen2.getInstance().consumeTap(12, listTop, TextUtil.getPanelBottom(), listHeight - 2)) {
                            short row = (short) ((GameScreen2.getInstance().tapY - listTop) / GameConfig.fontHeight);
                            if (this.selectedIndex == row) {
                                handleMenuCommand();
                                break;
                            }
                            this.selectedIndex = row;
                        }
                        break;
                    }
                case -89:
                case -87:
                    {
                        // Lists in these two modes start 4 pixels below half of screenHeight.
                        int listTop = (GameConfig.screenHeight >> 1) + 4;
                        short listHeight = (short) ((lineCount > visibleRows ? (short) visibleRows : lineCount) * GameConfig.fontHeight);
                        if (GameScreen2.getInstance().consumeTap(12, listTop, TextUtil.getPanelBottom(), listHeight - 2)) {
                            short row = (short) ((GameScreen2.getInstance().tapY - listTop) / GameConfig.fontHeight);
                            if (this.selectedIndex == row) {
                                handleMenuCommand();
                                break;
                            }
                            this.selectedIndex = row;
                        }
                        break;
                    }
                case -88:
                    // A tap anywhere in the 0, 0, screenWidth by screenHeight area moves to mode -87
                    // and restarts frameCounter from 0.
                    if (GameScreen2.getInstance().consumeTap(0, 0, GameConfig.screenWidth, GameConfig.screenHeight)) {
                        openScreen((byte) -87, "\u1ea2nh ch\u1ee5p m\u00e0n h\u00ecnh");
                        frameCounter = 0;
                    }
                    break;
                case -86:
                    // Two bands screenHeight / 4 tall, inset 24 pixels from each side: one starting
                    // at y 38 scrolls up, and one ending 38 pixels above screenHeight scrolls down.
                    if (GameScreen2.getInstance().consumeTap(24, 38, GameConfig.screenWidth - 48, GameConfig.screenHeight >> 2)) {
                        updateFrame();
                        break;
                    }
                    if (GameScreen2.getInstance().consumeTap(24, GameConfig.screenHeight - 38 - (GameConfig.screenHeight >> 2), GameConfig.screenWidth - 48, GameConfig.screenHeight >> 2)) {
                        handleKeyPressed();
                    }
                    break;
                case -81:
                    {
                        cursor.handleTouch();
                        if (cursor.hasSelection()) {
                            // A tab change drops chatInput's focus; only a touch that leaves the
                            // tab unchanged moves focus to chatInput and forwards the touch to
                            // it.
                            onFilterTabChanged();
                            chatInput.setActive(false);
                            cursor.clearSelection();
                        } else {
                            cursor.focused = false;
                            chatInput.handlePress();
                        }
                        // tapX is copied before the taps below are tested so that it can be
                        // shifted for the column math.
                        int touchX = GameScreen2.getInstance().tapX;
                        // The 26-by-27 toggle button sits 176 pixels right of dragStartX - 11 and
                        // is tested first, so it wins over the column strip it overlaps.
                        if (GameScreen2.getInstance().consumeTap(dragStartX - 11 + 176, dragStartY, 26, 27)) {
                            BattleScreen.getInstance().cycleSubMode();
                            break;
                        }
                        if (GameScreen2.getInstance().consumeTap(dragStartX - 10, dragStartY, 8 * (BattleScreen.getInstance().cols + BattleScreen.getInstance().extraCols) + 22, GameConfig.menuCount)) {
                            // skip the button that sits inside the row
                            if (GameScreen2.getInstance().tapX > dragStartX - 11 + 176 + 26) {
                                touchX -= 26;
                            }
                            // Columns are 22 pixels wide from dragStartX - 11. With dragStartX 20,
                            // tapX 60 gives (60 - 20 + 11) / 22 = 2. tapX 240 is past the button
                            // edge at 211, so it becomes 214 and gives (214 - 9) / 22 = 9.
                            applyRowCount((touchX - dragStartX + 11) / 22);
                        }
                        break;
                    }
                case -80:
                case -10:
                case 1:
                    // Needs optionLabels to be non-null. Its full length sets the list height with no
                    // visibleRows cap, and picking a new row shows its name as a tooltip.
                    if (optionLabels != null && GameScreen2.getInstance().consumeTap(12, listPixelOffset, TextUtil.getPanelBottom(), optionLabels.length * GameConfig.fontHeight - 2)) {
                        short row = (short) ((GameScreen2.getInstance().tapY - listPixelOffset) / GameConfig.fontHeight);
                        if (this.selectedIndex == row) {
                            handleMenuCommand();
                            break;
                        }
                        this.selectedIndex = row;
                        setText(optionLabels[getSlotCount()], (short) (GameConfig.screenWidth - 38));
                    }
                    break;
                case -51:
                case 34:
                    {
                        // List starts one text line plus 5 pixels below y 38; mode -36 uses 4
                        // pixels instead.
                        int listTop = 38 + GameConfig.fontHeight + 5;
                        short listHeight = (short) ((lineCount > visibleRows ? (short) visibleRows : lineCount) * GameConfig.fontHeight);
                        if (GameScreen2.getInstance().consumeTap(12, listTop, TextUtil.getPanelBottom(), listHeight - 2)) {
                            short row = (short) ((GameScreen2.getInstance().tapY - listTop) / GameConfig.fontHeight);
                            if (this.selectedIndex == row) {
                                handleMenuCommand();
                                break;
                            }
                            this.selectedIndex = row;
                        }
                        break;
                    }
                case -50:
                    itemList.handleTouch();
                    break;
                case -44:
                    {
                        int offset = 0;
                        int listTop;
                        if (shopState != 0) {
                            listTop = GameConfig.fontHeight * 2 + 16;
                        } else {
                            listTop = GameConfig.fontHeight + 16;
                        }
                        short listHeight = (short) ((lineCount > visibleRows ? (short) visibleRows : lineCount) * GameConfig.fontHeight);
                        if (GameScreen2.getInstance().consumeTap(12, listTop, TextUtil.getPanelBottom(), listHeight - 2)) {
                            short row = (short) ((GameScreen2.getInstance().tapY - listTop) / GameConfig.fontHeight);
                            if (this.selectedIndex == row) {
                                handleMenuCommand();
                                break;
                            }
                            this.selectedIndex = row;
                        }
                        break;
                    }
                case -36:
                    {
                        int listTop = 38 + GameConfig.fontHeight + 4;
                        short listHeight = (short) ((lineCount > visibleRows ? (short) visibleRows : lineCount) * GameConfig.fontHeight);
                        if (GameScreen2.getInstance().consumeTap(12, listTop, TextUtil.getPanelBottom(), listHeight - 2)) {
                            short row = (short) ((GameScreen2.getInstance().tapY - listTop) / GameConfig.fontHeight);
                            if (this.selectedIndex == row) {
                                handleMenuCommand();
                                break;
                            }
                            this.selectedIndex = row;
                            // Unlike the other lists, picking a new row here also calls selectItem
                            // with getSlotCount().
                            openMailList(getSlotCount());
                        }
                        break;
                    }
                case -16:
                case -15:
                    {
                        // With screenHeight 320 the list starts at 38 + 80 + 10 = 128. On tab 2,
                        // rows are 25 pixels, so tapY 160 gives row (160 - 128) / 25 = 1.
                        short listTop = (short) (38 + (GameConfig.screenHeight >> 2) + 2 + 8);
                        byte rowHeight = GameConfig.fontHeight;
                        if (shopMode == 2) {
                            rowHeight = 25;
                        }
                        short rowCount = lineCount > visibleRows ? (short) visibleRows : lineCount;
                        if (GameScreen2.getInstance().consumeTap(12, listTop, TextUtil.getPanelBottom(), (short) (rowCount * rowHeight) - 2)) {
                            short row = (short) ((GameScreen2.getInstance().tapY - listTop) / rowHeight);
                            if (this.selectedIndex == row) {
                                handleMenuCommand();
                                break;
                            }
                            this.selectedIndex = row;
                        }
                        break;
                    }
                case -11:
                    {
                        // The tab is read before the touch so that a change can be detected
                        // afterwards; loadTab then runs only on a change.
                        byte previousTab = cursor.getSelectedIndex();
                        cursor.handleTouch();
                        GameState.getInstance().activeMenu.handlePress();
                        // The tab bar keeps focus only while activeMenu is closed.
                        cursor.focused = !GameState.getInstance().activeMenu.isActive();
                        byte tab = cursor.getSelectedIndex();
                        // The menu count is updated only when the table holds a positive count for
                        // this tab, so zero keeps the previous count.
                        if (GameState.tabCounts[tab] > 0) {
                            GameState.getInstance().activeMenu.setItemCount(GameState.tabCounts[tab]);
                        }
                        if (previousTab != tab) {
                            setTab((int) tab);
                        }
                        // Both the item list and the summary come from GameState.filterTables
                        // looked up by the tab index boxed as an Integer, filtered by activeMenu's
                        // current filter; this runs on every touch in this mode, changed tab or
                        // not.
                        applyMembership((Hashtable) GameState.getInstance().filterTables.get(new Integer(cursor.getSelectedIndex())), GameState.getInstance().activeMenu.getSelectedIndex());
                        getInstance().selectItem((Hashtable) GameState.getInstance().filterTables.get(new Integer(cursor.getSelectedIndex())), GameState.getInstance().activeMenu.getSelectedIndex());
                        break;
                    }
                case -7:
                    cursor.handleTouch();
                    // shopMode follows the cursor on every touch, even when hasSelection
                    // reports no change.
                    shopMode = cursor.getSelectedIndex();
                    if (cursor.hasSelection()) {
                        relayout();
                        cursor.clearSelection();
                    }
                    // Tab 3 shows a tappable list that starts at popupTimer; every other tab
                    // passes the touch to itemList.
                    if (shopMode == 3) {
                        short listHeight = (short) ((lineCount > visibleRows ? (short) visibleRows : lineCount) * GameConfig.fontHeight);
                        if (GameScreen2.getInstance().consumeTap(12, popupTimer, TextUtil.getPanelBottom(), listHeight - 2)) {
                            short row = (short) ((GameScreen2.getInstance().tapY - popupTimer) / GameConfig.fontHeight);
                            if (this.selectedIndex == row) {
                                handleMenuCommand();
                                break;
                            }
                            this.selectedIndex = row;
                        }
                        break;
                    }
                    itemList.handleTouch();
                    break;
                case 10:
                case 36:
                case 37:
                case 38:
                case 39:
                    updateTabSelection();
                    break;
                case 35:
                    {
                        cursor.handleTouch();
                        short listHeight = (short) ((GameState.choiceRowCounts[tradeSlot] > visibleRows ? visibleRows : GameState.choiceRowCounts[tradeSlot]) * GameConfig.fontHeight);
                        if (GameScreen2.getInstance().consumeTap(12, cursor.BOTTOM + 8, TextUtil.getPanelBottom(), listHeight - 2)) {
                            short row = (short) ((GameScreen2.getInstance().tapY - cursor.BOTTOM - 8) / GameConfig.fontHeight);
                            if (this.selectedIndex == row) {
                                handleMenuCommand();
                                break;
                            }
                            this.selectedIndex = row;
                        }
                        break;
                    }
                case 42:
                    {
                        cursor.handleTouch();
                        if (cursor.hasSelection()) {
                            // On a tab change, the GameState tab and the local tab are set before
                            // resetScroll, and relayout runs after the reload so the layout
                            // matches the new items.
                            GameState.getInstance().flagByte = cursor.getSelectedIndex();
                            shopMode = cursor.getSelectedIndex();
                            scrollOffset4 = 0;
                            resetScroll();
                            tradeLocked = true;
                            relayout();
                            cursor.clearSelection();
                        }
                        short listHeight = (short) ((lineCount > visibleRows ? (short) visibleRows : lineCount) * GameConfig.fontHeight);
                        if (GameScreen2.getInstance().consumeTap(12, cursor.BOTTOM + 8, TextUtil.getPanelBottom(), listHeight - 2)) {
                            short row = (short) ((GameScreen2.getInstance().tapY - cursor.BOTTOM - 8) / GameConfig.fontHeight);
                            if (this.selectedIndex == row) {
                                handleMenuCommand();
                                break;
                            }
                            this.selectedIndex = row;
                            scrollOffset4 = 0;
                        }
                        break;
                    }
                case 60:
                    {
                        int listTop = 36;
                        short rowSpan = (short) (panelHeight + GameConfig.fontHeight + 5);
                        for (int row = 0; row < UiStrings.chatChannelLabels.length; row++) {
                            // Rows are tested with strict bounds, so at most one row matches. With
                            // panelHeight 3 and fontHeight 12 the span is 20, and tapY 80 gives offset
                            // 44, which lies in row 2 (40 to 60). A tap exactly on a boundary such
                            // as 40 matches no row.
                            if (GameScreen2.getInstance().tapY - 36 > rowSpan * row && GameScreen2.getInstance().tapY - 36 < rowSpan * (row + 1) && cursorFrame != (byte) (row + scrollOffset)) {
                                cursorFrame = (byte) row;
                                if (scrollOffset > 0) {
                                    cursorFrame += scrollOffset;
                                }
                                fineScroll = (byte) row;
                                if (fineScroll > 5) {
                                    fineScroll = 5;
                                }
                            }
                        }
                        // The two arrow tests are not chained with else, so one call can test
                        // both.
                        if (GameScreen2.getInstance().consumeTap(panelX, panelWidth, slotColumns << 2, GameConfig.screenHeight - 30 - 50)) {
                            handleKeyReleased();
                        }
                        if (GameScreen2.getInstance().consumeTap(panelY - (slotColumns << 1), panelWidth, slotColumns << 2, GameConfig.screenHeight - 30 - 50)) {
                            handleKeyRepeated();
                        }
                        break;
                    }
                case 61:
                    if (!drawHighlight) {
                        // The list starts 25 pixels below the y value from cursor.getRectA(),
                        // with 25-pixel rows on tab 2, as in modes -16 and -15.
                        int listTop = cursor.getRectA()[1] + 25;
                        byte rowHeight = GameConfig.fontHeight;
                        if (shopMode == 2) {
                            rowHeight = 25;
                        }
                        short rowCount = lineCount > visibleRows ? (short) visibleRows : lineCount;
                        if (GameScreen2.getInstance().consumeTap(12, listTop, TextUtil.getPanelBottom(), (short) (rowCount * rowHeight) - 2)) {
                            short row = (short) ((GameScreen2.getInstance().tapY - listTop) / rowHeight);
                            if (this.selectedIndex == row) {
                                handleMenuCommand();
                                break;
                            }
                            this.selectedIndex = row;
                        }
                    }
                    break;
                default:
                    break;
            }
        }
        // scroll bar: upper half scrolls up, lower half scrolls down
        if (GameScreen2.getInstance().progressVisible) {
            // tapPending is set before the hit tests, whether or not one of them matches.
            GameScreen2.getInstance().tapPending = true;
            byte barWidth = ScrollList.scrollBarWidth;
            byte barPad = ScrollList.scrollBarPad;
            short barX = GameScreen2.getInstance().progressX;
            short barTop = GameScreen2.getInstance().progressTop;
            int trackLength = GameScreen2.getInstance().progressBottom - GameScreen2.getInstance().progressTop;
            // The hit box is three bar widths wide and starts one width left of barX, so the bar
            // sits in its middle.
            int hitWidth = barWidth * 3;
            // Each half of the track gets barPad of slack at its start. With progressTop 40,
            // progressBottom 200 and barPad 4, the upper box spans y 36 to 120 and the lower box
            // spans 116 to 200. In the 116 to 120 overlap, scrolling up wins because it is tested
            // first.
            if (GameScreen2.getInstance().consumeReleaseInRect(barX - barWidth, barTop - barPad, hitWidth, (trackLength >> 1) + barPad)) {
                updateFrame();
            } else if (GameScreen2.getInstance().consumeReleaseInRect(barX - barWidth, barTop + (trackLength >> 1) - barPad, hitWidth, (trackLength >> 1) + barPad)) {
                handleKeyPressed();
            } else if (GameScreen2.getInstance().consumeTap(barX - barWidth, barTop - barPad, hitWidth, (trackLength >> 1) + barPad)) {
                updateFrame();
            } else if (GameScreen2.getInstance().consumeTap(barX - barWidth, barTop + (trackLength >> 1) - barPad, hitWidth, (trackLength >> 1) + barPad)) {
                handleKeyPressed();
            }
        }
    }

    /**
     * Shared handler for modes 10 and 36 to 39, which coordinates effect, the cursor tab bar
     * and activeMenu. The order of its steps sets which setTab value and menuLevel remain at
     * the end of a call.
     */
    private void updateTabSelection() {
        // The tab index is read before cursor.handleTouch can change it, so the test further down
        // detects only a change made by this touch.
        byte prevIndex = cursor.getSelectedIndex();
        if (!this.boxVisible) {
            effect.handleClick();
            cursor.handleTouch();
        }
        // activeMenu takes the press even while boxVisible is set, and an open menu moves
        // navigation to 1.
        GameState.getInstance().activeMenu.handlePress();
        if (GameState.getInstance().activeMenu.isActive()) {
            BattleUi.getInstance().setTab(1);
        }
        // An action starts only when the tab bar has focus, no item choice is pending and the
        // touch changed the tab; menuLevel then holds the new tab before performAction runs.
        if (cursor.focused && !this.boxVisible && prevIndex != cursor
                .getSelectedIndex()) {
            BattleUi.getInstance().setTab(2);
            menuLevel = cursor.getSelectedIndex();
            performAction();
        }
        // This check runs last, so an active effect overrides the tab step above: menuLevel
        // goes back to 0, navigation goes to 0, and the panel is cleared and marked active again.
        if (effect.isActive()) {
            menuLevel = 0;
            BattleUi.getInstance().setTab(0);
            effect.handleClick();
            effect.setActive(true);
        }
    }

    // ---- moved from BattleUi.11.java ----
    /*
     * Turns the confirm action on whichever list, dialog or menu screen is open into its result,
     * branching on the screen code held in mode. Most screens build a context menu of option labels
     * for the highlighted row and pass it to BattleScreen.sendChoices. The labels are picked from
     * shared GameState lists, indexed by getSlotCount(), and from the player's rank, party state, tab
     * or level. Other screens send a request through NetworkSender, move between screens with
     * Navigator, or show a message via Input. softKeys[1] is read first as a sub-code: it can cancel
     * the whole handler and it picks branches inside several screens. Closing the dialog screen always
     * clears colorTable, flagTable and the two GameState reward fields together, so those four must be
     * reset as a group.
     */
    /**
     * Keeps per-screen selection, scroll, mode and cached row data that handleMenuCommand reads. Most
     * of its fields are public and are written from outside this handler, so their values depend on
     * whatever screen set them before the confirm key arrives.
     */

    /**
     * Every branch ends in a return, so exactly one screen's logic runs per call. Unknown modes
     * fall into the default and do nothing. Many branches index shared GameState vectors with
     * getSlotCount() without a bounds check, so the row count and the list size must agree before
     * this is called.
     */
    public void handleMenuCommand() {
        // Sub-code 100 is checked before mode is read, so it blocks every screen, including those
        // that never look at softKeys.
        if (this.softKeys[1] == 100) {
            return;
        }
        switch (this.mode) {
            case -127: {
                // The shared lastKey is cleared before any -127 branch runs. Even the paths that
                // return early, such as the reward warning, leave it at 0.
                GameScreen2.getInstance().resetKeys();
                if (this.state == 0) {
                    // Sub-code 12 sends result 0 with index 0, then closes the dialog. It goes to
                    // screen 3 and clears both tables and both GameState reward fields in the same
                    // order as the other closing paths.
                    if (this.softKeys[1] == 12) {
                        this.removeSelected((byte) 0, (byte) 0);
                        if (this.pendingSession != null) {
                            this.pendingSession = null;
                        }
                        SceneManager.getInstance().removeLayer(3);
                        this.colorTable = null;
                        this.flagTable = null;
                        GameState.getInstance().tertiaryMenu = null;
                        GameState.getInstance().spriteIndex = null;
                        return;
                    }
                    // Sub-code 13 accepts the dialog. rewardIndex stays 0 and is only used when no
                    // reward selector exists.
                    if (this.softKeys[1] == 13) {
                        int rewardIndex = 0;
                        if (GameState.getInstance().tertiaryMenu != null) {
                            // An unsatisfied selection is blocked only while colorTable is
                            // non-null. When colorTable is null the unsatisfied selector's index
                            // is still sent. After the warning the dialog stays open and nothing
                            // is cleared.
                            if (!GameState.getInstance().tertiaryMenu.isActive() && this.colorTable != null) {
                                GameScreen2.getInstance().addMessage("Vui lòng chọn một phần thưởng");
                                return;
                            }
                            // Result 1 carries the selector's chosen index, and the dialog then
                            // closes with the same four-field reset as sub-code 12.
                            this.removeSelected((byte) 1, GameState.getInstance().tertiaryMenu.getSelectedIndex());
                            if (this.pendingSession != null) {
                                this.pendingSession = null;
                            }
                            SceneManager.getInstance().removeLayer(3);
                            this.colorTable = null;
                            this.flagTable = null;
                            GameState.getInstance().tertiaryMenu = null;
                            GameState.getInstance().spriteIndex = null;
                            return;
                        }
                        // With no reward selector, acceptance sends result 1 with index 0.
                        // Example: a dialog with no rewards and sub-code 13 sends (1, 0) and
                        // closes.
                        this.removeSelected((byte) 1, (byte) rewardIndex);
                        if (this.pendingSession != null) {
                            this.pendingSession = null;
                        }
                        SceneManager.getInstance().removeLayer(3);
                        this.colorTable = null;
                        this.flagTable = null;
                        GameState.getInstance().tertiaryMenu = null;
                        GameState.getInstance().spriteIndex = null;
                        return;
                    }
                    // Sub-code 0 switches the dialog to its reward page. State becomes 3, and
                    // selection and scroll go back to the top before selectEntry(0, false) and
                    // refreshView run. Clearing them first makes the first row the highlighted
                    // one.
                    if (this.softKeys[1] == 0) {
                        if (this.pendingSession != null) {
                            this.pendingSession = null;
                        }
                        this.state = 3;
                        this.selectedIndex = 0;
                        this.scrollOffset3 = 0;
                        this.releaseProps((short) 0, false);
                        this.updateSelection2();
                        return;
                    }
                    // Sub-code 20 teleports. It is refused while the scene manager is active.
                    // Otherwise it reads the map id and a point id from the first element of
                    // entries, which must be a Recipe. selectedIndex must lie inside its pointIds
                    // array.
                    if (this.softKeys[1] == 20) {
                        if (BattleScreen.getInstance().active) {
                            GameScreen2.getInstance().addMessage("Không thể truyền tải trong trận chiến");
                            return;
                        }
                        GameState.getInstance().dialogActive = false;
                        int mapId = ((PlayerData) GameState.getInstance().actionQueue.elementAt(0)).mapId;
                        int pointId = ((PlayerData) GameState.getInstance().actionQueue.elementAt(0)).stats[this.selectedIndex];
                        // The busy flag is raised and EntityReader paused before the request is
                        // sent. Resume follows immediately after sendTeleport returns. The busy
                        // flag is not cleared in this handler.
                        GameScreen2.getInstance().setPanelVisible(true);
                        ObjectReader.getInstance().pause();
                        NetworkSender.getInstance().sendTeleport(mapId, pointId);
                        ObjectReader.getInstance().resume();
                        return;
                    }
                    // Sub-code 4 opens a single-option menu on the first page. Any other sub-code
                    // on the first page just returns.
                    if (this.softKeys[1] == 4) {
                        BattleScreen.getInstance().sendChoices(this.mode, new String[]{"Chấp nhận nhiệm vụ"}, (byte) 5);
                    }
                    return;
                }
                // On the reward page, sub-code 13 sends result 1 with the highlighted row as the
                // reward index, then closes the dialog. pendingSession was already cleared when
                // the page was entered through sub-code 0.
                if (this.state == 3 && this.softKeys[1] == 13) {
                    this.removeSelected((byte) 1, (byte) this.selectedIndex);
                    SceneManager.getInstance().removeLayer(3);
                    this.colorTable = null;
                    this.flagTable = null;
                    GameState.getInstance().tertiaryMenu = null;
                    GameState.getInstance().spriteIndex = null;
                }
                return;
            }

            case -91: {
                // The row index picks an Integer NPC id from routeIds, and the id is stored in
                // GameMap.timer before anything else happens.
                Integer npcKey = (Integer) GameState.getInstance().routeIds.elementAt(this.getSlotCount());
                int npcId = npcKey;
                GameMap.getInstance().timer = npcId;
                if (npcKey == null) {
                    return;
                }
                // When GameMap.count equals the scene's selected id, the NPC is looked up on the
                // current map and walked to by its tile coordinates. exitMap runs only if
                // tryMoveTo returns true. Otherwise action 7 is sent with the selected id, the map
                // phase and the NPC id.
                if (GameMap.getInstance().count == BattleScreen.getInstance().selectedId) {
                    if ((Npc) GameState.getInstance().frameTable.get(npcKey) != null) {
                        DebugLog.getInstance().log("Bạn đang ở trên bản đồ này!");
                        if (BattleScreen.getInstance().tryMoveTo(((Npc) GameState.getInstance().frameTable.get(npcKey)).tileX, ((Npc) GameState.getInstance().frameTable.get(npcKey)).tileY)) {
                            BattleScreen.getInstance().exitMap();
                        }
                    } else {
                        DebugLog.getInstance().log("NPC không tồn tại trên bản đồ này!");
                    }
                } else {
                    GameScreen2.getInstance().setPanelVisible(true);
                    NetworkSender.getInstance().sendAction((byte) 7, BattleScreen.getInstance().selectedId, GameMap.getInstance().phase, npcId);
                }
                return;
            }

            case -89: {
                // Both the null and the empty chat list end the branch silently. Uploads are
                // refused with a message while ConnectionManager.enabled is false.
                if (GameState.getInstance().archive == null || GameState.getInstance().archive.isEmpty()) {
                    return;
                }
                if (!ConnectionManager.enabled) {
                    GameScreen2.getInstance().addMessage("Bạn đang tải lên, vui lòng đợi");
                    return;
                }
                String line = (String) GameState.getInstance().archive.elementAt(this.getSlotCount());
                // Labels are matched with indexOf, so a row only has to contain the label text.
                // The first label dispatches with byte 2 and the second with byte 0; rows matching
                // neither are ignored.
                if (line.indexOf(LayoutConstants.uploadSpeedLabels[0]) != -1) {
                    ChatMessageForm.getInstance().openGameAccount("Tải lên nhanh", (byte) 2);
                    return;
                }
                if (line.indexOf(LayoutConstants.uploadSpeedLabels[1]) != -1) {
                    ChatMessageForm.getInstance().openGameAccount("Tải lên số nhạc", (byte) 0);
                    return;
                }
                return;
            }

            case -87: {
                // Without a captured image the branch shows a message and stops. Labels are tried
                // in order 0, 1, 2 and the first match wins. 0 opens screen -88, 1 discards the
                // image, and 2 opens screen -89, which is the upload branch above.
                if (UiStrings.iconImage == null) {
                    GameScreen2.getInstance().addMessage("Chưa có ảnh chụp màn hình");
                    return;
                }
                if (GameState.getInstance().archive == null || GameState.getInstance().archive.isEmpty()) {
                    return;
                }
                String line = (String) GameState.getInstance().archive.elementAt(this.getSlotCount());
                if (line.indexOf(LayoutConstants.actionLabels2[0]) != -1) {
                    this.openScreen((byte) -88, "");
                    return;
                }
                if (line.indexOf(LayoutConstants.actionLabels2[1]) != -1) {
                    UiStrings.iconImage = null;
                    GameScreen2.getInstance().addMessage("Xóa thành công!");
                    return;
                }
                if (line.indexOf(LayoutConstants.actionLabels2[2]) != -1) {
                    this.openScreen((byte) -89, "Tải lên");
                    return;
                }
                return;
            }

            case -86: {
                // Replays the kind, code and value stored on GameState.scene through Dispatcher. A
                // null scene does nothing.
                if (GameState.getInstance().detailInfo != null) {
                    ChatMessageForm.getInstance().openReply(GameState.getInstance().detailInfo.title, GameState.getInstance().detailInfo.subtitle, GameState.getInstance().detailInfo.footer);
                    return;
                }
                return;
            }

            case -85: {
                // With no entries only one label is offered. With entries the menu has three
                // labels.
                String[] postOpts = GameState.getInstance().actionQueue != null
                        ? new String[]{"Kiểm tra", "Bài viết", "Trả lời"}
                        : new String[]{"Bài viết"};
                BattleScreen.getInstance().sendChoices(this.mode, postOpts, (byte) 5);
                return;
            }

            case -83: {
                // The row index is narrowed to a byte before sending, so row 130 would be sent as
                // -126. The screen then switches to 9.
                NetworkSender.getInstance().sendItem((byte) this.getSlotCount());
                SceneManager.getInstance().removeLayer(9);
                return;
            }

            case -81: {
                // sendPending runs before resetState, so whatever is pending goes out while the
                // current state is still in place.
                this.sendPending();
                this.resetState();
                return;
            }

            case -72: {
                switch (this.viewMode) {
                    case 0: {
                        // Keys are boxed with new Integer, so the Hashtable lookup depends on
                        // Integer equality with the keys stored in itemMap. A selection with no
                        // item produces no menu.
                        if (GameState.getInstance().eventTable != null && GameState.getInstance().eventTable.containsKey(new Integer(this.nameInput.getSelectedIndex()))) {
                            BattleScreen.getInstance().sendChoices(this.mode, new String[]{"Mặt hàng mua", "Xem thuộc tính"}, (byte) 5);
                            return;
                        }
                        return;
                    }

                    case 2: {
                        if (GameState.getInstance().scriptTable != null && GameState.getInstance().scriptTable.containsKey(new Integer(GameState.getInstance().activeMenu.getSelectedIndex()))) {
                            BattleScreen.getInstance().sendChoices(this.mode, new String[]{"Xem thuộc tính"}, (byte) 5);
                            return;
                        }
                        return;
                    }

                    default: {
                        return;
                    }
                }
            }

            case -51: {
                if (GameState.getInstance().subSubOptions == null) {
                    return;
                }
                // The option array has exactly one label per menu row, taken from column 1 of each
                // String[] row.
                String[] array = new String[GameState.getInstance().subSubOptions.size()];
                for (int i = 0; i < array.length; ++i) {
                    array[i] = ((String[]) GameState.getInstance().subSubOptions.elementAt(i))[1];
                }
                BattleScreen.getInstance().sendChoices(this.mode, array, (byte) 5);
                return;
            }

            case -50: {
                String[] partyOpts = null;
                // relation 0 offers three labels. Otherwise partner.stage 1 and stage 2 each offer
                // four. Any other stage leaves partyOpts null, and that null is still passed to
                // sendChoices.
                if (GameState.getInstance().relation == 0) {
                    Vector vec = new Vector();
                    vec.addElement("Đặt người yêu");
                    vec.addElement("Tuyên bố kết hôn");
                    vec.addElement("Trở về");
                    // Copies the vector into a String[] of the same size, because sendChoices
                    // takes an array.
                    partyOpts = new String[vec.size()];
                    for (short i = 0; i < vec.size(); ++i) {
                        partyOpts[i] = (String) vec.elementAt(i);
                    }
                } else if (GameState.getInstance().partner.stage == 1) {
                    Vector vec = new Vector();
                    vec.addElement("Trò chuyện riêng tư");
                    vec.addElement("Chia tay");
                    vec.addElement("Đội mời");
                    vec.addElement("Trở về");
                    partyOpts = new String[vec.size()];
                    for (short i = 0; i < vec.size(); ++i) {
                        partyOpts[i] = (String) vec.elementAt(i);
                    }
                } else if (GameState.getInstance().partner.stage == 2) {
                    Vector vec = new Vector();
                    vec.addElement("Trò chuyện riêng tư");
                    vec.addElement("Chuyển khoản");
                    vec.addElement("Đội mời");
                    vec.addElement("Buộc ly hôn");
                    partyOpts = new String[vec.size()];
                    for (short i = 0; i < vec.size(); ++i) {
                        partyOpts[i] = (String) vec.elementAt(i);
                    }
                }
                BattleScreen.getInstance().sendChoices(this.mode, partyOpts, (byte) 5);
                return;
            }

            case -48: {
                String[] array = null;
                if (this.entries != null) {
                    Vector vec = new Vector();
                    // For tradeExp 0, a zero keyBuffer entry ends the branch before any menu is
                    // sent. When findIndex returns a negative index, vec stays empty and an empty
                    // array is sent.
                    if (this.tradeExp == 0) {
                        if (GameState.keyBuffer[this.tradeExp] == 0) {
                            return;
                        }
                        final byte index = this.findIndex((byte) this.tradeExp, this.entries);
                        if (index >= 0) {
                            final UnitStats entry = (UnitStats) this.entries.elementAt(index);
                            vec.addElement("Kiểm tra");
                            // The private-chat and invite options appear only for entries whose
                            // selected flag is set. That gives four or six labels.
                            if (entry.selected) {
                                vec.addElement("Trò chuyện riêng tư");
                                vec.addElement("Đội mời");
                            }
                            vec.addElement("Disengage");
                            vec.addElement("Trở về");
                        }
                    } else if (this.tradeExp == 1) {
                        final byte index = this.findIndex((byte) this.tradeExp, this.entries);
                        if (index >= 0) {
                            final UnitStats entry = (UnitStats) this.entries.elementAt(index);
                            // For tradeExp 1 the label set depends on the account's relationRole.
                            // 0 adds a leave option, 1 omits it, and any other role leaves vec
                            // empty.
                            if (BattleUnit.instance.tabMode == 0) {
                                vec.addElement("Kiểm tra");
                                if (entry.selected) {
                                    vec.addElement("Trò chuyện riêng tư");
                                    vec.addElement("Đội mời");
                                }
                                vec.addElement("Từ bỏ");
                                vec.addElement("Trở về");
                            } else if (BattleUnit.instance.tabMode == 1) {
                                vec.addElement("Kiểm tra");
                                if (entry.selected) {
                                    vec.addElement("Trò chuyện riêng tư");
                                    vec.addElement("Đội mời");
                                }
                                vec.addElement("Trở về");
                            }
                        }
                    }
                    array = new String[vec.size()];
                    for (short i = 0; i < vec.size(); ++i) {
                        array[i] = (String) vec.elementAt(i);
                    }
                }
                BattleScreen.getInstance().sendChoices(this.mode, array, (byte) 5);
                return;
            }

            case -44: {
                // Only sub-code 4 opens the menu. The labels come from the names of the last
                // category in GameState.categories, so that vector must not be empty.
                if (this.softKeys[1] != 4) {
                    return;
                }
                BattleScreen.getInstance().sendChoices(this.mode, ((GameRecord) GameState.getInstance().rows.elementAt(GameState.getInstance().rows.size() - 1)).names, (byte) 5);
                return;
            }

            case -43: {
                String[] sellOpts = null;
                // As in -44, only sub-code 4 (applyTheme found an item in the cell) opens the menu.
                if (this.softKeys[1] != 4) {
                    return;
                }
                // Tabs 3 and 21 through 25 share one two-label menu, and tab 10 gets a different
                // pair. Any other tab sends nothing.
                switch (GameConfig.selectedTab) {
                    case 3:
                    case 21:
                    case 22:
                    case 23:
                    case 24:
                    case 25: {
                        sellOpts = new String[]{"Gửi tiền", "Xem thuộc tính"};
                        break;
                    }
                    case 10: {
                        sellOpts = new String[]{"Đưa ra", "Xem thuộc tính"};
                        break;
                    }
                    default: {
                        break;
                    }
                }
                if (sellOpts != null) {
                    BattleScreen.getInstance().sendChoices(this.mode, sellOpts, (byte) 5);
                    return;
                }
                return;
            }

            case -39: {
                String[] buyOpts = null;
                switch (GameConfig.selectedTab) {
                    case 2: {
                        // On tab 2 the selected item's id is copied into selectedPrice before the
                        // menu opens, or 0 when nothing is selected, so a later purchase step can
                        // read it.
                        if (GameState.getInstance().auxMenu != null) {
                            GameState.getInstance().selectedPrice = GameState.getInstance().auxMenu.getSelectedIndex();
                        } else {
                            GameState.getInstance().selectedPrice = 0;
                        }
                        // chatOpen inserts the bulk option between buy and view, so the view
                        // option shifts from index 1 to index 2.
                        if (this.chatOpen) {
                            buyOpts = new String[]{"Mua hàng", "Mua nhiều", "Xem thuộc tính"};
                        } else {
                            buyOpts = new String[]{"Mua hàng", "Xem thuộc tính"};
                        }
                        break;
                    }
                    case 3: {
                        buyOpts = new String[]{"Cần bán", "Xem thuộc tính"};
                        break;
                    }
                    default: {
                        break;
                    }
                }
                if (buyOpts != null) {
                    BattleScreen.getInstance().sendChoices(this.mode, buyOpts, (byte) 5);
                    return;
                }
                return;
            }

            case -36: {
                // With entries, the row's Reward status decides the label set. 0 gives three
                // labels; any other value inserts a reply option third, for four. Without entries
                // only the compose option is offered.
                String[] mailOpts = GameState.getInstance().actionQueue != null
                        ? (((Reward) GameState.getInstance().actionQueue.elementAt(this.getSlotCount())).status == 0
                        ? new String[]{"Kiểm tra", "Viết một tin nhắn", "Xóa"}
                        : new String[]{"Kiểm tra", "Viết một tin nhắn", "Trả lời", "Xóa"})
                        : new String[]{"Viết một tin nhắn"};
                BattleScreen.getInstance().sendChoices(this.mode, mailOpts, (byte) 5);
                return;
            }

            case -35: {
                // Delegates to handleKey with code 5 instead of building a menu.
                this.handleKey((byte) 5);
                return;
            }

            case -31: {
                String[] array = null;
                // Selected entries get the chat and invite options between add-friend and mail,
                // giving six labels instead of four. With no entries only add-friend is offered.
                if (GameState.getInstance().actionQueue != null) {
                    final UnitStats entry = (UnitStats) GameState.getInstance().actionQueue.elementAt(this.getSlotCount());
                    final Vector vec = new Vector();
                    vec.addElement("Kiểm tra");
                    vec.addElement("Thêm một người bạn");
                    if (entry.selected) {
                        vec.addElement("Trò chuyện riêng tư");
                        vec.addElement("Đội mời");
                    }
                    vec.addElement("Gửi thư");
                    vec.addElement("Xóa");
                    array = new String[vec.size()];
                    for (short i = 0; i < vec.size(); ++i) {
                        array[i] = (String) vec.elementAt(i);
                    }
                } else {
                    array = new String[]{"Thêm một người bạn"};
                }
                BattleScreen.getInstance().sendChoices(this.mode, array, (byte) 5);
                return;
            }

            case -33:
            case -32: {
                String[] array2 = null;
                if (GameState.getInstance().actionQueue != null) {
                    final UnitStats entry = (UnitStats) GameState.getInstance().actionQueue.elementAt(this.getSlotCount());
                    final Vector vec2 = new Vector();
                    // Modes -33 and -32 share one branch and differ only in the first label. -32
                    // uses the blacklist label, -33 the enemy label, and a delete option follows
                    // only when entries exist.
                    if (this.mode == -32) {
                        vec2.addElement("Thêm tên màu đen");
                    } else {
                        vec2.addElement("Thêm kẻ thù");
                    }
                    vec2.addElement("Xóa");
                    array2 = new String[vec2.size()];
                    for (short i = 0; i < vec2.size(); ++i) {
                        array2[i] = (String) vec2.elementAt(i);
                    }
                } else if (this.mode == -32) {
                    array2 = new String[]{"Thêm tên màu đen"};
                } else {
                    array2 = new String[]{"Thêm kẻ thù"};
                }
                BattleScreen.getInstance().sendChoices(this.mode, array2, (byte) 5);
                return;
            }

            case -25: {
                // Toggles the measurement. Turning it on resets the counters in GameConfig, raises the
                // busy flag and starts a TickThread that receives this object.
                GameConfig.isConnected = !GameConfig.isConnected;
                if (GameConfig.isConnected) {
                    GameConfig.npcTable.clear();
                    GameConfig.selectedIndex = -1;
                    GameConfig.totalBytes = 0L;
                    GameConfig.nextEventTime = 0L;
                    GameConfig.lastEventTime = 0L;
                    GameConfig.retryCount = 0;
                    GameScreen2.getInstance().setPanelVisible(true);
                    new TickThread(this).start();
                    return;
                }
                GameScreen2.getInstance().setPanelVisible(false);
                // Turning it off clears busy and builds a report. Average delay is totalBytes /
                // (selectedIndex + 1 - (pageSize - retryCount)), and the loss count is
                // selectedIndex - retryCount + 1. Example: selectedIndex 9, pageSize 10,
                // retryCount 8 and totalBytes 800 give 800 / 8 = 100 and a loss count of 2.
                final String text = "Phương thức kết nối:" + (ClientConfig.useHttp ? "HTTP连接\n" : "\nSOCKET 连接\n") + "Gửi:" + GameConfig.selectedIndex + "\n" + "Độ trễ trung bình:" + GameConfig.totalBytes / (GameConfig.selectedIndex + 1 - (GameConfig.pageSize - GameConfig.retryCount)) + "ms\n" + "Số gói bị mất:" + (GameConfig.selectedIndex - GameConfig.retryCount + 1) + "Thời đại";
                // The report is stored in npcTable under the final selectedIndex, so a later run
                // ending at the same index replaces it.
                GameConfig.npcTable.put(new Integer(GameConfig.selectedIndex), text);
                return;
            }

            case -24: {
                // Order matters: screen 3, then screen 4, then the action panel is set to -19, so
                // the action is applied after screen 4 is shown.
                SceneManager.getInstance().removeLayer(3);
                SceneManager.getInstance().showLayer((byte) 4);
                ActionPanel.getInstance().open((byte) (-19));
                return;
            }

            case -22: {
                // Walks through screens 9, 3 and 4 in that order, then resets EntityReader.
                SceneManager.getInstance().removeLayer(9);
                SceneManager.getInstance().removeLayer(3);
                SceneManager.getInstance().removeLayer(4);
                ObjectReader.getInstance().reset();
                return;
            }

            case -20: {
                // The recharge screen opens before the request is built. Column 0 of the
                // highlighted archive row is the channel and must parse as a byte. shopValues[0]
                // and [2] are passed as strings, while [1] and [2] are parsed as ints; non-numeric
                // text throws NumberFormatException.
                this.openScreen((byte) (-22), "Nạp tiền trung tâm mua sắm");
                final String channel = ((String[]) GameState.getInstance().archive.elementAt(getInstance().getSlotCount()))[0];
                GameScreen2.getInstance().setPanelVisible(true);
                NetworkSender.getInstance().sendTrade(Byte.parseByte(channel), GameState.getInstance().shopValues[0], GameState.getInstance().shopValues[2], Integer.parseInt(GameState.getInstance().shopValues[1]), Integer.parseInt(GameState.getInstance().shopValues[2]), GameState.getInstance().searchText, GameState.getInstance().filterText);
                return;
            }

            case -18: {
                ChatMessageForm.getInstance().applyMode((byte) (-19));
                return;
            }

            case -16: {
                // serverHost is cleared before the login is sent. Column 4 of the highlighted archive row
                // gives the server index, and a null or empty value means 0. pendingCode replaces
                // the default "0" key only when it is set.
                ConnectionManager.serverHost = null;
                String stringA = ((String[]) GameState.getInstance().archive.elementAt(getInstance().getSlotCount()))[4];
                String skey = "0";
                int serverIdx = 0;
                if (stringA != null && !stringA.equals("")) {
                    serverIdx = Integer.parseInt(stringA);
                }
                if (GameState.pendingCode != null) {
                    skey = GameState.pendingCode;
                }
                GameScreen2.getInstance().setPanelVisible(true);
                // A non-empty inputText (the role named in form -23) picks the login overload that carries the nickname.
                // It is cleared afterwards, so it is used for a single login attempt.
                if (GameState.getInstance().inputText != null && !GameState.getInstance().inputText.equals("")) {
                    NetworkSender.getInstance().sendLogin(serverIdx, GameState.getInstance().inputText, GameConfig.clientVersion, skey, GameConfig.connectionType);
                } else {
                    NetworkSender.getInstance().sendLogin(serverIdx, GameConfig.clientVersion, skey, GameConfig.connectionType);
                }
                GameState.getInstance().inputText = null;
                return;
            }

            case -15: {
                GameState.getInstance();
                // Column 1 of the highlighted recipe row must parse as a byte. It is sent with
                // purchase mode 0 after the busy flag is raised.
                final byte recipeId = Byte.parseByte(((String[]) GameState.pool.elementAt(getInstance().getSlotCount()))[1]);
                GameScreen2.getInstance().setPanelVisible(true);
                NetworkSender.getInstance().sendBuy((byte) 0, recipeId);
                return;
            }

            case -11: {
                // Nothing happens unless activeMenu exists and reports a satisfied selection.
                if (GameState.getInstance().activeMenu == null || !GameState.getInstance().activeMenu.isActive()) {
                    return;
                }
                if (this.softKeys[1] == 22) {
                    // Sub-code 22 reads a nested table. The cursor's index picks an inner
                    // Hashtable, and activeMenu's index picks an Item2 whose slot is compared
                    // with GameConfig.pointBalance. selectedMode becomes 1 before the check, so it
                    // stays 1 even when the balance is short. Example: a balance of 50 against a
                    // price of 80 shows the recharge message.
                    final Hashtable items = (Hashtable) GameState.getInstance().flagTable.get(new Integer(this.cursor.getSelectedIndex()));
                    GameState.getInstance().multiplier = 1;
                    final int price = ((Item2) items.get(new Integer(GameState.getInstance().activeMenu.getSelectedIndex()))).slot;
                    if (GameConfig.pageIndex < price) {
                        GameScreen2.getInstance().addMessage("Không đủ điểm, vui lòng nạp tiền trong trung tâm thương mại, bạn có thể được giảm giá nhiều hơn");
                        return;
                    }
                    this.spendPoints();
                    return;
                } else {
                    // Any other sub-code offers the single and bulk purchase pair instead of
                    // spending.
                    final String[] buyOpts = {"Mua một", "Mua nhiều"};
                    BattleScreen.getInstance().sendChoices(this.mode, buyOpts, (byte) 5);
                    return;
                }
            }

            case -10: {
                GameScreen2.getInstance().setPanelVisible(true);
                // The row's cached byte is sent and also stored as selectedCell. Selection and
                // scroll are then saved, and screen -11 opens titled by the same row's name.
                // getSlotCount() is called for each read, so it must return the same row every
                // time.
                NetworkSender.getInstance().sendSelect((short) this.iconIds[this.getSlotCount()]);
                GameState.getInstance().selectedCell = this.iconIds[this.getSlotCount()];
                this.savedPrimaryDelay = (byte) this.selectedIndex;
                this.savedSecondaryDelay = (byte) this.scrollOffset3;
                this.openScreen((byte) (-11), this.optionLabels[this.getSlotCount()]);
                return;
            }

            case -7: {
                // Only tab 3 with a non-empty records list shows the row's description. The table
                // is constructed first, and ActorTable.getInstance() is used right after to set its
                // text.
                if (this.shopMode != 3 || GameState.getInstance().extraList == null || GameState.getInstance().extraList.isEmpty()) {
                    return;
                }
                final DataRecord entry = (DataRecord) GameState.getInstance().extraList.elementAt(this.getSlotCount());
                new MenuScreen2("Dữ liệu", 9263661, this.mode);
                MenuScreen2.getInstance().setText(entry.description);
                return;
            }

            case -6: {
                // The menu opens only when effect's selected index is a key in mailTable.
                if (GameState.getInstance().mailTable == null || !GameState.getInstance().mailTable.containsKey(new Integer(this.effect.getSelectedIndex()))) {
                    return;
                }
                final String[] mailInfoOpts = {"Xem thuộc tính"};
                BattleScreen.getInstance().sendChoices(this.mode, mailInfoOpts, (byte) 5);
                return;
            }

            case 1: {
                // Nothing runs until the dialog record is in (GameState.active). A dialog with
                // an NPC takes precedence over pendingUse.
                if (!GameState.getInstance().active) {
                    return;
                }
                if (GameState.getInstance().npc != null) {
                    GameState.getInstance().tradeStep = 0;
                    // tradeStep is reset, and the last category supplies the id. With exactly one
                    // category the id is that category's ids[row]; with more it is the category's
                    // count field.
                    final byte categoryCount = (byte) GameState.getInstance().rows.size();
                    final GameRecord category = (GameRecord) GameState.getInstance().rows.elementAt(categoryCount - 1);
                    final int id = (categoryCount == 1) ? category.ids[getInstance().getSlotCount()] : category.count;
                    // The id 800001 routes to Dispatcher stage 2 and dispatch -42 instead of a
                    // move. Any other id sends sendMoveTo with selection and scroll cast through
                    // byte, so 200 becomes -56.
                    if (id == 800001) {
                        ChatMessageForm.getInstance().pendingAction = 2;
                        ChatMessageForm.getInstance().applyMode((byte) (-42));
                        return;
                    }
                    NetworkSender.getInstance().sendMoveTo((short) (byte) this.selectedIndex, (short) (byte) this.scrollOffset3, 0);
                    return;
                } else {
                    // Without a pending trade, action type 0 sends a skill and type 1 sends an
                    // item, both after switching to screen 3. Other types do nothing.
                    switch (GameState.getInstance().pendingUse.flags) {
                        case 0: {
                            SceneManager.getInstance().removeLayer(3);
                            NetworkSender.getInstance().sendSkill(GameState.getInstance().pendingUse.value);
                            return;
                        }
                        case 1: {
                            SceneManager.getInstance().removeLayer(3);
                            NetworkSender.getInstance().sendItem(GameState.getInstance().pendingUse.value);
                            return;
                        }
                        default: {
                            return;
                        }
                    }
                }
            }

            case 9: {
                String[] array3 = null;
                // This screen uses display code 10 rather than 5. selectedTab 2 offers two labels, 0
                // offers one, and any other state sends nothing.
                if (this.selectedTab == 2) {
                    array3 = new String[]{"Đặt trên các mặt hàng", "Xem mục"};
                    BattleScreen.getInstance().sendChoices(this.mode, array3, (byte) 10);
                    return;
                }
                if (this.selectedTab == 0) {
                    array3 = new String[]{"Xem mục"};
                    BattleScreen.getInstance().sendChoices(this.mode, array3, (byte) 10);
                    return;
                }
                return;
            }

            case 10: {
                // Only sub-code 4 opens the bag menu. With tabMode 0, selectedTab 1 gives seven
                // labels and 0 gives three. Any other tabMode gives two labels.
                if (this.softKeys[1] != 4) {
                    return;
                }
                String[] bagOpts2 = null;
                if (GameState.getInstance().lastMode == 0) {
                    if (this.selectedTab == 1) {
                        bagOpts2 = new String[]{"Xem thuộc tính", "Trang bị", "Đục lỗ", "Khảm nạm", "Tháo gỡ", "Vứt bỏ", "Trở về"};
                    } else if (this.selectedTab == 0) {
                        bagOpts2 = new String[]{"Xem thuộc tính", "Dỡ bỏ", "Trở về"};
                    }
                } else {
                    bagOpts2 = new String[]{"Thêm mục", "Xem chi tiết"};
                }
                // selectedTab 2 suppresses the menu entirely. With tabMode 0 and a selectedTab other
                // than 0 or 1, bagOpts2 is still null when it is sent.
                if (this.selectedTab != 2) {
                    BattleScreen.getInstance().sendChoices(this.mode, bagOpts2, (byte) 5);
                    return;
                }
                return;
            }

            case 11: {
                // Operation 1 needs isItemEnabled to accept the selected hole. It records the hole
                // in pendingItemId, sets menuLevel and boxVisible, and opens screen 39,
                // whose branch then completes the operation.
                if (tradeType == 1) {
                    if (this.isItemEnabled(this.priceInput.getSelectedIndex())) {
                        this.menuLevel = 4;
                        this.boxVisible = true;
                        GameState.getInstance().kind = this.priceInput.getSelectedIndex();
                        this.openScreen((byte) 39, "Mặt hàng đặc biệt");
                        return;
                    }
                    GameScreen2.getInstance().addMessage("Chỉ có thể mở các lỗ trống và trống, vui lòng chọn lại");
                    return;
                } else {
                    // Operation 2 also needs isItemEnabled to return true. It sends action 2 for
                    // the selected slot and hole, with 0 in the third argument. A rejected hole
                    // shows a different message than in operation 1.
                    if (tradeType != 2) {
                        return;
                    }
                    if (this.isItemEnabled(this.priceInput.getSelectedIndex())) {
                        final byte slot = (byte) GameState.getInstance().optionCount;
                        GameScreen2.getInstance().setPanelVisible(true);
                        NetworkSender.getInstance().sendAction(slot, (byte) 2, 0, this.priceInput.getSelectedIndex());
                        return;
                    }
                    GameScreen2.getInstance().addMessage("Chỉ lỗ vỏ đã được thiết lập với đá!");
                    return;
                }
            }

            case 34: {
                String[] array2 = null;
                if (GameState.getInstance().actionQueue != null) {
                    final UnitStats entry = (UnitStats) GameState.getInstance().actionQueue.elementAt(this.getSlotCount());
                    // isSelf compares the row's nickname with the account's nickname. Only ranks 1
                    // to 3 build a menu; any other rank sends a null array.
                    final boolean isSelf = entry.nickname.equals(BattleUnit.instance.name);
                    if (BattleUnit.instance.guildRank == 3 || BattleUnit.instance.guildRank == 2 || BattleUnit.instance.guildRank == 1) {
                        final Vector vec3 = new Vector();
                        if (isSelf) {
                            vec3.addElement("Thêm thành viên");
                            vec3.addElement("Quản lý băng đảng");
                            vec3.addElement("Thông tin băng đảng");
                            // On the player's own row, ranks 1 and 2 get a fourth leave option and
                            // rank 3 does not. On another member's row the same rule applies
                            // through rank != 3.
                            if (BattleUnit.instance.guildRank == 2 || BattleUnit.instance.guildRank == 1) {
                                vec3.addElement("Thoát khỏi băng đảng");
                            }
                            array2 = new String[vec3.size()];
                            for (short i = 0; i < vec3.size(); ++i) {
                                array2[i] = (String) vec3.elementAt(i);
                            }
                        } else {
                            vec3.addElement("Kiểm tra");
                            vec3.addElement("Thêm thành viên");
                            // Chat and invite are inserted only for entries whose selected flag is
                            // set. Another member's row therefore has seven or nine labels
                            // depending on that flag and on rank.
                            if (entry.selected) {
                                vec3.addElement("Trò chuyện riêng tư");
                                vec3.addElement("Đội mời");
                            }
                            vec3.addElement("Thêm làm bạn");
                            vec3.addElement("Thêm tên màu đen");
                            vec3.addElement("Quản lý băng đảng");
                            vec3.addElement("Thông tin băng đảng");
                            if (BattleUnit.instance.guildRank != 3) {
                                vec3.addElement("Thoát khỏi băng đảng");
                            }
                            array2 = new String[vec3.size()];
                            for (short i = 0; i < vec3.size(); ++i) {
                                array2[i] = (String) vec3.elementAt(i);
                            }
                        }
                    }
                    BattleScreen.getInstance().sendChoices(this.mode, array2, (byte) 5);
                    return;
                }
                return;
            }

            case 35: {
                String[] partyMenuOpts = null;
                // partyState 0 needs no row lookup. States 1 to 3 locate the member through
                // findIndex; a negative index leaves the options null, and null is still sent.
                if (BattleUnit.instance.subMode == 0) {
                    partyMenuOpts = new String[]{"Đội mời"};
                } else if (BattleUnit.instance.subMode == 1) {
                    byte memberIndex = this.findIndex(this.tradeSlot, GameState.getInstance().events);
                    if (memberIndex >= 0) {
                        UnitStats partyEntry = (UnitStats) GameState.getInstance().events.elementAt((int) memberIndex);
                        // In state 1, inspect is offered only for another member whose selected
                        // flag is set. The player's own row and unselected members get just the
                        // leave option.
                        if (!partyEntry.nickname.equals(BattleUnit.instance.name) && partyEntry.selected) {
                            partyMenuOpts = new String[]{"Kiểm tra", "Rời khỏi đội"};
                        } else {
                            partyMenuOpts = new String[]{"Rời khỏi đội"};
                        }
                    }
                } else if (BattleUnit.instance.subMode == 2) {
                    byte memberIndex = this.findIndex(this.tradeSlot, GameState.getInstance().events);
                    if (memberIndex >= 0) {
                        UnitStats member = (UnitStats) GameState.getInstance().events.elementAt(memberIndex);
                        if (member.nickname.equals(BattleUnit.instance.name)) {
                            partyMenuOpts = new String[]{"Đội mời", "Rời khỏi đội"};
                        } else if (member.state != 3 && member.state != 2) {
                            if (!member.selected) {
                                partyMenuOpts = new String[]{"Vị trí người chơi", "Xóa người chơi", "Rời khỏi đội"};
                            } else {
                                partyMenuOpts = new String[]{"Kiểm tra", "Trò chuyện riêng tư", "Thêm làm bạn", "Xóa người chơi"};
                            }
                        } else if (!member.selected) {
                            partyMenuOpts = new String[]{"Vị trí người chơi", "Rời khỏi đội"};
                        } else {
                            partyMenuOpts = new String[]{"Kiểm tra", "Thêm làm bạn"};
                        }
                    }
                } else if (BattleUnit.instance.subMode == 3) {
                    byte memberIndex = this.findIndex(this.tradeSlot, GameState.getInstance().events);
                    if (memberIndex >= 0) {
                        UnitStats member = (UnitStats) GameState.getInstance().events.elementAt(memberIndex);
                        if (member.nickname.equals(BattleUnit.instance.name)) {
                            partyMenuOpts = new String[]{"Đội mời", "Vị trí người chơi", "Rời khỏi đội"};
                        } else if (member.state == 2) {
                            if (!member.selected) {
                                partyMenuOpts = new String[]{"Hủy trợ lý", "Vị trí người chơi", "Xóa người chơi"};
                            } else {
                                partyMenuOpts = new String[]{"Kiểm tra", "Trò chuyện riêng tư", "Thêm làm bạn", "Vị trí người chơi", "Hủy trợ lý", "Chuyển đội trưởng", "Xóa người chơi"};
                            }
                        } else if (!member.selected) {
                            partyMenuOpts = new String[]{"Trợ lý bổ nhiệm", "Vị trí người chơi", "Xóa người chơi", "Rời khỏi đội"};
                        } else {
                            partyMenuOpts = new String[]{"Kiểm tra", "Trò chuyện riêng tư", "Thêm làm bạn", "Vị trí người chơi", "Trợ lý bổ nhiệm", "Chuyển đội trưởng", "Xóa người chơi"};
                        }
                    }
                }
                BattleScreen.getInstance().sendChoices(this.mode, partyMenuOpts, (byte) 5);
                return;
            }

            case 36: {
                boolean lowLevel = false;
                String[] array3 = null;
                if (GameState.getInstance().lastMode == 0) {
                    // A level of 40 or below only matters when attrMap is empty. It then yields a
                    // one-element array with no label filled in; above 40 the array stays null.
                    if (GameState.getInstance().playerLevel <= 40) {
                        lowLevel = true;
                    }
                    if (GameState.getInstance().scriptTable == null || GameState.getInstance().scriptTable.isEmpty()) {
                        if (lowLevel) {
                            array3 = new String[1];
                        }
                    } else {
                        // The item is looked up by activeMenu's selection. A missing item leaves
                        // array3 null, which is still sent unless selectedTab is 2.
                        final Item2 item = (Item2) GameState.getInstance().scriptTable.get(new Integer(GameState.getInstance().activeMenu.getSelectedIndex()));
                        if (item != null) {
                            array3 = new String[]{"Xem thuộc tính", "Sử dụng", "Đặt phím tắt", "Vứt bỏ", "Trở về"};
                        }
                    }
                } else {
                    // With a tabMode other than 0, the add and detail pair is offered regardless
                    // of the selection.
                    array3 = new String[]{"Thêm mục", "Xem chi tiết"};
                }
                if (this.selectedTab != 2) {
                    BattleScreen.getInstance().sendChoices(this.mode, array3, (byte) 5);
                    return;
                }
                return;
            }

            // Screens 37 and 38 use the same flow as 36, but their item menu has four labels with
            // no shortcut option.
            case 37:
            case 38: {
                String[] array4 = null;
                boolean lowLevel = false;
                if (GameState.getInstance().lastMode == 0) {
                    if (GameState.getInstance().playerLevel <= 40) {
                        lowLevel = true;
                    }
                    if (GameState.getInstance().scriptTable == null || GameState.getInstance().scriptTable.isEmpty()) {
                        if (lowLevel) {
                            array4 = new String[1];
                        }
                    } else {
                        final Item2 item = (Item2) GameState.getInstance().scriptTable.get(new Integer(GameState.getInstance().activeMenu.getSelectedIndex()));
                        if (item != null) {
                            array4 = new String[]{"Xem thuộc tính", "Sử dụng", "Vứt bỏ", "Trở về"};
                        }
                    }
                } else {
                    array4 = new String[]{"Thêm mục", "Xem chi tiết"};
                }
                if (this.selectedTab != 2) {
                    BattleScreen.getInstance().sendChoices(this.mode, array4, (byte) 5);
                    return;
                }
                return;
            }

            case 39: {
                // After case 11 opened this screen, the branch completes the inlay instead of
                // building a menu. Once 7577 has set recipesReady, action 3 is sent with the slot,
                // the chosen item's id and the selected hole; otherwise a cancel is sent. Both
                // paths raise the busy flag first. An empty bag cell sends nothing.
                if (this.boxVisible) {
                    GameState.getInstance();
                    if (GameState.recipesReady) {
                        final byte slot = (byte) GameState.getInstance().optionCount;
                        final Item2 gem = (Item2) GameState.getInstance().scriptTable.get(new Integer(GameState.getInstance().activeMenu.getSelectedIndex()));
                        if (gem == null) {
                            return;
                        }
                        final int itemId = gem.version;
                        final byte hole = BattleUi.getInstance().priceInput.getSelectedIndex();
                        GameScreen2.getInstance().setPanelVisible(true);
                        NetworkSender.getInstance().sendAction(slot, (byte) 3, itemId, hole);
                        return;
                    }
                    GameScreen2.getInstance().setPanelVisible(true);
                    NetworkSender.getInstance().sendCancel();
                    return;
                } else {
                    boolean lowLevel = false;
                    String[] array = null;
                    if (GameState.getInstance().flagByte == 0) {
                        if (GameState.getInstance().playerLevel <= 40) {
                            lowLevel = true;
                        }
                        if (GameState.getInstance().scriptTable == null || GameState.getInstance().scriptTable.isEmpty()) {
                            if (lowLevel) {
                                array = new String[1];
                            }
                        } else {
                            final Item2 item = (Item2) GameState.getInstance().scriptTable.get(new Integer(GameState.getInstance().activeMenu.getSelectedIndex()));
                            if (item != null) {
                                // The use option appears only for items whose tradable flag is
                                // set, giving five labels instead of four.
                                if (item.tradable) {
                                    array = new String[]{"Xem thuộc tính", "Sử dụng", "Đặt phím tắt", "Vứt bỏ", "Trở về"};
                                } else {
                                    array = new String[]{"Xem thuộc tính", "Đặt phím tắt", "Vứt bỏ", "Trở về"};
                                }
                            }
                        }
                    } else {
                        array = new String[]{"Thêm mục", "Xem chi tiết"};
                    }
                    if (this.selectedTab != 2) {
                        BattleScreen.getInstance().sendChoices(this.mode, array, (byte) 5);
                        return;
                    }
                    return;
                }
            }

            case 42: {
                // The three target fields are cleared first, so a row that sets none of them
                // leaves all three null for whatever handles the chosen option.
                this.shopName = null;
                this.shopOwner = null;
                this.shopNotice = null;
                String[] chatOpts = null;
                // chatKind picks the list: 0 clanList, 1 guildList, 2 friendList, 3 petList, 4
                // gangList, 5 squadList, 6 teamList, 7 miscList, 8 none. Each list row is a Vector
                // whose element 0 is an ItemInfo3 describing the sender. A null list gives the
                // one-label menu.
                if (GameState.getInstance().flagByte == 0) {
                    if (GameState.getInstance().chatLog == null) {
                        chatOpts = new String[]{"Nói kênh"};
                    // The player's own row with an empty iconPath offers only the delete label. An
                    // own row with a non-empty iconPath falls through to the full menu and also
                    // stores that iconPath as shopOwner.
                    } else if (GameState.getInstance().chatLog != null && ((ItemInfo3) ((Vector) GameState.getInstance().chatLog.elementAt(this.getSlotCount())).elementAt(0)).description.equals(BattleUnit.instance.name) && ((ItemInfo3) ((Vector) GameState.getInstance().chatLog.elementAt(this.getSlotCount())).elementAt(0)).iconPath.equals("")) {
                        chatOpts = new String[]{"Xóa thông tin"};
                    } else {
                        // Level 11 rows get the two-label reply set. Other rows get seven labels,
                        // plus add-member at rank 2 or higher. A non-null category appends a view
                        // option and becomes shopNotice. Example: rank 2 with a category yields
                        // nine labels.
                        if (((ItemInfo3) ((Vector) GameState.getInstance().chatLog.elementAt(this.getSlotCount())).elementAt(0)).level == 11) {
                            chatOpts = new String[]{"Trả lời", "Trò chuyện"};
                        } else {
                            chatOpts = new String[]{"Nói kênh", "Trò chuyện riêng tư", "Kiểm tra", "Thêm làm bạn", "Đội mời", "Gửi thư", "Xóa thông tin"};
                            if (BattleUnit.instance.guildRank >= 2) {
                                final String[] chatOpts2 = chatOpts;
                                // Arrays cannot grow, so each extra option is added by copying
                                // into an array one element longer and writing the new label at
                                // the old length.
                                chatOpts = new String[chatOpts2.length + 1];
                                System.arraycopy(chatOpts2, 0, chatOpts, 0, chatOpts2.length);
                                chatOpts[chatOpts2.length] = "Thêm thành viên";
                            }
                        }
                        if (GameState.getInstance().chatLog != null && ((ItemInfo3) ((Vector) GameState.getInstance().chatLog.elementAt(this.getSlotCount())).elementAt(0)).category != null) {
                            final String[] chatOpts2 = chatOpts;
                            chatOpts = new String[chatOpts2.length + 1];
                            System.arraycopy(chatOpts2, 0, chatOpts, 0, chatOpts2.length);
                            chatOpts[chatOpts2.length] = "Xem các mục";
                            this.shopNotice = ((ItemInfo3) ((Vector) GameState.getInstance().chatLog.elementAt(this.getSlotCount())).elementAt(0)).category;
                        }
                        this.shopName = ((ItemInfo3) ((Vector) GameState.getInstance().chatLog.elementAt(this.getSlotCount())).elementAt(0)).description;
                        if (((ItemInfo3) ((Vector) GameState.getInstance().chatLog.elementAt(this.getSlotCount())).elementAt(0)).description.equals(BattleUnit.instance.name) && !((ItemInfo3) ((Vector) GameState.getInstance().chatLog.elementAt(this.getSlotCount())).elementAt(0)).iconPath.equals("")) {
                            this.shopOwner = ((ItemInfo3) ((Vector) GameState.getInstance().chatLog.elementAt(this.getSlotCount())).elementAt(0)).iconPath;
                        }
                    }
                } else if (GameState.getInstance().flagByte == 2) {
                    // A null friend list still opens a one-label menu. The player's own row gets
                    // two labels, and the friend branch never sets shopOwner.
                    if (GameState.getInstance().buffs == null) {
                        chatOpts = new String[]{"Nói kênh"};
                    } else if (GameState.getInstance().buffs != null && ((ItemInfo3) ((Vector) GameState.getInstance().buffs.elementAt(this.getSlotCount())).elementAt(0)).description.equals(BattleUnit.instance.name)) {
                        chatOpts = new String[]{"Nói kênh", "Xóa thông tin"};
                    } else if (((ItemInfo3) ((Vector) GameState.getInstance().buffs.elementAt(this.getSlotCount())).elementAt(0)).level == 11) {
                        chatOpts = new String[]{"Trả lời", "Trò chuyện"};
                    } else {
                        chatOpts = new String[]{"Nói kênh", "Trò chuyện riêng tư", "Kiểm tra", "Thêm làm bạn", "Đội mời", "Gửi thư", "Xóa thông tin"};
                        if (BattleUnit.instance.guildRank >= 2) {
                            final String[] chatOpts2 = chatOpts;
                            chatOpts = new String[chatOpts2.length + 1];
                            System.arraycopy(chatOpts2, 0, chatOpts, 0, chatOpts2.length);
                            chatOpts[chatOpts2.length] = "Thêm thành viên";
                        }
                        if (GameState.getInstance().buffs != null && ((ItemInfo3) ((Vector) GameState.getInstance().buffs.elementAt(this.getSlotCount())).elementAt(0)).category != null) {
                            final String[] chatOpts2 = chatOpts;
                            chatOpts = new String[chatOpts2.length + 1];
                            System.arraycopy(chatOpts2, 0, chatOpts, 0, chatOpts2.length);
                            chatOpts[chatOpts2.length] = "Xem các mục";
                            this.shopNotice = ((ItemInfo3) ((Vector) GameState.getInstance().buffs.elementAt(this.getSlotCount())).elementAt(0)).category;
                        }
                        this.shopName = ((ItemInfo3) ((Vector) GameState.getInstance().buffs.elementAt(this.getSlotCount())).elementAt(0)).description;
                    }
                } else if (GameState.getInstance().flagByte == 6) {
                    // The team list has no early own-row case. An own row gets the five-label set,
                    // and its iconPath is kept as shopOwner. Add-member is appended at rank 2 or
                    // higher.
                    if (GameState.getInstance().sprites == null) {
                        chatOpts = new String[]{"Nói kênh"};
                    } else if (((ItemInfo3) ((Vector) GameState.getInstance().sprites.elementAt(this.getSlotCount())).elementAt(0)).level == 11) {
                        chatOpts = new String[]{"Trả lời", "Trò chuyện"};
                    } else {
                        chatOpts = new String[]{"Kiểm tra", "Trò chuyện riêng tư", "Thêm làm bạn", "Đội mời", "Thêm tên màu đen"};
                        if (BattleUnit.instance.guildRank >= 2) {
                            final String[] chatOpts2 = chatOpts;
                            chatOpts = new String[chatOpts2.length + 1];
                            System.arraycopy(chatOpts2, 0, chatOpts, 0, chatOpts2.length);
                            chatOpts[chatOpts2.length] = "Thêm thành viên";
                        }
                        if (GameState.getInstance().sprites != null && ((ItemInfo3) ((Vector) GameState.getInstance().sprites.elementAt(this.getSlotCount())).elementAt(0)).category != null) {
                            final String[] chatOpts2 = chatOpts;
                            chatOpts = new String[chatOpts2.length + 1];
                            System.arraycopy(chatOpts2, 0, chatOpts, 0, chatOpts2.length);
                            chatOpts[chatOpts2.length] = "Xem các mục";
                            this.shopNotice = ((ItemInfo3) ((Vector) GameState.getInstance().sprites.elementAt(this.getSlotCount())).elementAt(0)).category;
                        }
                        this.shopName = ((ItemInfo3) ((Vector) GameState.getInstance().sprites.elementAt(this.getSlotCount())).elementAt(0)).description;
                        if (((ItemInfo3) ((Vector) GameState.getInstance().sprites.elementAt(this.getSlotCount())).elementAt(0)).description.equals(BattleUnit.instance.name)) {
                            this.shopOwner = ((ItemInfo3) ((Vector) GameState.getInstance().sprites.elementAt(this.getSlotCount())).elementAt(0)).iconPath;
                        }
                    }
                } else if (GameState.getInstance().flagByte == 4) {
                    // With no gang list, a non-empty guild name gives the one-label menu. An empty
                    // guild name shows a message and returns before sendChoices. The player's own
                    // row gets only delete, and the add-member option is never appended here.
                    if (GameState.getInstance().edges == null && BattleUnit.instance.guildName.length() > 0) {
                        chatOpts = new String[]{"Nói kênh"};
                    } else if (GameState.getInstance().edges != null && ((ItemInfo3) ((Vector) GameState.getInstance().edges.elementAt(this.getSlotCount())).elementAt(0)).description.equals(BattleUnit.instance.name)) {
                        chatOpts = new String[]{"Xóa thông tin"};
                    } else {
                        if (GameState.getInstance().edges == null) {
                            GameScreen2.getInstance().addMessage("Không có băng đảng");
                            return;
                        }
                        chatOpts = new String[]{"Nói kênh", "Trò chuyện riêng tư", "Kiểm tra", "Thêm làm bạn", "Đội mời", "Gửi thư", "Xóa thông tin"};
                        if (GameState.getInstance().edges != null && ((ItemInfo3) ((Vector) GameState.getInstance().edges.elementAt(this.getSlotCount())).elementAt(0)).category != null) {
                            final String[] chatOpts2 = chatOpts;
                            chatOpts = new String[chatOpts2.length + 1];
                            System.arraycopy(chatOpts2, 0, chatOpts, 0, chatOpts2.length);
                            chatOpts[chatOpts2.length] = "Xem các mục";
                            this.shopNotice = ((ItemInfo3) ((Vector) GameState.getInstance().edges.elementAt(this.getSlotCount())).elementAt(0)).category;
                        }
                        this.shopName = ((ItemInfo3) ((Vector) GameState.getInstance().edges.elementAt(this.getSlotCount())).elementAt(0)).description;
                    }
                } else if (GameState.getInstance().flagByte == 5) {
                    // With no squad list, a positive partyState gives the one-label menu, while
                    // partyState 0 shows a message and returns. The base menu has six labels,
                    // without invite, and the add-member option is never appended here.
                    if (GameState.getInstance().nodes == null && BattleUnit.instance.subMode > 0) {
                        chatOpts = new String[]{"Nói kênh"};
                    } else if (GameState.getInstance().nodes != null && ((ItemInfo3) ((Vector) GameState.getInstance().nodes.elementAt(this.getSlotCount())).elementAt(0)).description.equals(BattleUnit.instance.name)) {
                        chatOpts = new String[]{"Nói kênh", "Xóa thông tin"};
                    } else {
                        if (GameState.getInstance().nodes == null) {
                            GameScreen2.getInstance().addMessage("Không có đội");
                            return;
                        }
                        chatOpts = new String[]{"Nói kênh", "Trò chuyện riêng tư", "Kiểm tra", "Thêm làm bạn", "Gửi thư", "Xóa thông tin"};
                        if (GameState.getInstance().nodes != null && ((ItemInfo3) ((Vector) GameState.getInstance().nodes.elementAt(this.getSlotCount())).elementAt(0)).category != null) {
                            final String[] chatOpts2 = chatOpts;
                            chatOpts = new String[chatOpts2.length + 1];
                            System.arraycopy(chatOpts2, 0, chatOpts, 0, chatOpts2.length);
                            chatOpts[chatOpts2.length] = "Xem các mục";
                            this.shopNotice = ((ItemInfo3) ((Vector) GameState.getInstance().nodes.elementAt(this.getSlotCount())).elementAt(0)).category;
                        }
                        this.shopName = ((ItemInfo3) ((Vector) GameState.getInstance().nodes.elementAt(this.getSlotCount())).elementAt(0)).description;
                    }
                } else if (GameState.getInstance().flagByte == 1) {
                    // guildList and petList follow the friend-list pattern: a null list gives one
                    // label, the own row two, level 11 the reply pair, and otherwise seven labels
                    // plus the rank and category extensions.
                    if (GameState.getInstance().effects == null) {
                        chatOpts = new String[]{"Nói kênh"};
                    } else if (GameState.getInstance().effects != null && ((ItemInfo3) ((Vector) GameState.getInstance().effects.elementAt(this.getSlotCount())).elementAt(0)).description.equals(BattleUnit.instance.name)) {
                        chatOpts = new String[]{"Nói kênh", "Xóa thông tin"};
                    } else if (((ItemInfo3) ((Vector) GameState.getInstance().effects.elementAt(this.getSlotCount())).elementAt(0)).level == 11) {
                        chatOpts = new String[]{"Trả lời", "Trò chuyện"};
                    } else {
                        chatOpts = new String[]{"Nói kênh", "Trò chuyện riêng tư", "Kiểm tra", "Thêm làm bạn", "Đội mời", "Gửi thư", "Xóa thông tin"};
                        if (BattleUnit.instance.guildRank >= 2) {
                            final String[] chatOpts2 = chatOpts;
                            chatOpts = new String[chatOpts2.length + 1];
                            System.arraycopy(chatOpts2, 0, chatOpts, 0, chatOpts2.length);
                            chatOpts[chatOpts2.length] = "Thêm thành viên";
                        }
                        if (GameState.getInstance().effects != null && ((ItemInfo3) ((Vector) GameState.getInstance().effects.elementAt(this.getSlotCount())).elementAt(0)).category != null) {
                            final String[] chatOpts2 = chatOpts;
                            chatOpts = new String[chatOpts2.length + 1];
                            System.arraycopy(chatOpts2, 0, chatOpts, 0, chatOpts2.length);
                            chatOpts[chatOpts2.length] = "Xem các mục";
                            this.shopNotice = ((ItemInfo3) ((Vector) GameState.getInstance().effects.elementAt(this.getSlotCount())).elementAt(0)).category;
                        }
                        this.shopName = ((ItemInfo3) ((Vector) GameState.getInstance().effects.elementAt(this.getSlotCount())).elementAt(0)).description;
                    }
                } else if (GameState.getInstance().flagByte == 3) {
                    if (GameState.getInstance().bubbles == null) {
                        chatOpts = new String[]{"Nói kênh"};
                    } else if (GameState.getInstance().bubbles != null && ((ItemInfo3) ((Vector) GameState.getInstance().bubbles.elementAt(this.getSlotCount())).elementAt(0)).description.equals(BattleUnit.instance.name)) {
                        chatOpts = new String[]{"Nói kênh", "Xóa thông tin"};
                    } else if (((ItemInfo3) ((Vector) GameState.getInstance().bubbles.elementAt(this.getSlotCount())).elementAt(0)).level == 11) {
                        chatOpts = new String[]{"Trả lời", "Trò chuyện"};
                    } else {
                        chatOpts = new String[]{"Nói kênh", "Trò chuyện riêng tư", "Kiểm tra", "Thêm làm bạn", "Đội mời", "Gửi thư", "Xóa thông tin"};
                        if (BattleUnit.instance.guildRank >= 2) {
                            final String[] chatOpts2 = chatOpts;
                            chatOpts = new String[chatOpts2.length + 1];
                            System.arraycopy(chatOpts2, 0, chatOpts, 0, chatOpts2.length);
                            chatOpts[chatOpts2.length] = "Thêm thành viên";
                        }
                        if (GameState.getInstance().bubbles != null && ((ItemInfo3) ((Vector) GameState.getInstance().bubbles.elementAt(this.getSlotCount())).elementAt(0)).category != null) {
                            final String[] chatOpts2 = chatOpts;
                            chatOpts = new String[chatOpts2.length + 1];
                            System.arraycopy(chatOpts2, 0, chatOpts, 0, chatOpts2.length);
                            chatOpts[chatOpts2.length] = "Xem các mục";
                            this.shopNotice = ((ItemInfo3) ((Vector) GameState.getInstance().bubbles.elementAt(this.getSlotCount())).elementAt(0)).category;
                        }
                        this.shopName = ((ItemInfo3) ((Vector) GameState.getInstance().bubbles.elementAt(this.getSlotCount())).elementAt(0)).description;
                    }
                } else if (GameState.getInstance().flagByte == 8) {
                    // Kind 8 always offers delete. Kind 7 offers it only when miscList exists, and
                    // any other kind sends a null array.
                    chatOpts = new String[]{"Xóa thông tin"};
                } else if (GameState.getInstance().flagByte == 7 && GameState.getInstance().icons != null) {
                    chatOpts = new String[]{"Xóa thông tin"};
                }
                BattleScreen.getInstance().sendChoices(this.mode, chatOpts, (byte) 5);
                return;
            }

            case 60: {
                // Stored codes are one-based, so subtracting 1 gives the setting. Example:
                // slotFlags[0] = 1 gives setting0 = 0, which sendSettings receives as flag 1; a
                // stored 2 gives setting 1 and flag 0.
                final byte setting0 = (byte) (this.slotFlags[0] - 1);
                final byte setting1 = (byte) (this.slotFlags[1] - 1);
                final byte setting2 = (byte) (this.slotFlags[2] - 1);
                final byte setting3 = (byte) (this.slotFlags[3] - 1);
                final byte setting4 = (byte) (this.slotFlags[4] - 1);
                final byte setting5 = (byte) (this.slotFlags[5] - 1);
                final byte setting6 = (byte) (this.slotFlags[6] - 1);
                final byte setting7 = (byte) (this.slotFlags[7] - 1);
                final byte setting8 = (byte) (this.slotFlags[8] - 1);
                final byte setting9 = (byte) (this.slotFlags[9] - 1);
                // Only the first four settings go to the server, each reduced to 1 when its
                // setting is 0 and to 0 otherwise. All ten go to Config.setLayout.
                NetworkSender.getInstance().sendSettings((setting0 == 0) ? 1 : 0, (setting1 == 0) ? 1 : 0, (setting2 == 0) ? 1 : 0, (setting3 == 0) ? 1 : 0);
                ClientConfig.reset(setting0, setting1, setting2, setting3, setting4, setting5, setting6, setting7, setting8, setting9);
                this.sendPending();
                // After pending data is sent, the cached map state and cells are set to null, so
                // later use of them has to go through rebuilt data.
                GameState.getInstance().mapState = null;
                GameState.getInstance().mapLayers = (short[][][]) null;
                // Only settings 2 to 6 are used as the map scale; anything else falls back to 4.
                // Example: slotFlags[8] = 4 gives scale 3, while slotFlags[8] = 1 gives setting
                // 0 and scale 4.
                if (setting8 >= 2 && setting8 <= 6) {
                    BattleScreen.getInstance().maxLogLines = setting8;
                } else {
                    BattleScreen.getInstance().maxLogLines = 4;
                }
                return;
            }

            case 61: {
                if (this.shopMode == 0 || this.shopMode == 1) {
                    Vector skills = GameState.getInstance().lines;
                    // Tab 1 swaps in the second tab's list; tab 0 keeps the first.
                    if (this.shopMode == 1) {
                        skills = GameState.getInstance().marks;
                    }
                    // The upgrade path checks skill points against the skill's exp and then gold
                    // against its gold cost, stopping at the first shortfall. It then switches to
                    // screen 7 and opens an amount prompt with code 19, whose text includes both
                    // costs.
                    if (this.drawHighlight) {
                        if (BattleUnit.instance.skillId < ((Unit) skills.elementAt(getInstance().getSlotCount())).exp) {
                            GameScreen2.getInstance().addMessage("Không đủ điểm kỹ năng cần thiết");
                            return;
                        }
                        if (BattleUnit.clearCounter < ((Unit) skills.elementAt(getInstance().getSlotCount())).gold) {
                            GameScreen2.getInstance().addMessage("Yêu cầu không đủ tiền vàng");
                            return;
                        }
                        SceneManager.getInstance().showLayer((byte) 7);
                        TradeScreen.getInstance().openMessage((byte) 19, "Nâng cấp kỹ năng này đòi hỏi phải tiêu thụ" + ((Unit) skills.elementAt(getInstance().getSlotCount())).exp + "Điểm kỹ năng điểm," + "Tiêu dùng" + ((Unit) skills.elementAt(getInstance().getSlotCount())).gold + "Tiền vàng," + "Bạn có chắc chắn muốn nâng cấp?", (byte) 2);
                        return;
                    } else {
                        if (this.isBusy) {
                            if (skills == null || skills.isEmpty()) {
                                return;
                            }
                            // The shortcut option is added only when the skill is not visible and
                            // its direction is positive. The isBusy menu leaves out inspect, so it
                            // has two or three labels instead of three or four.
                            if (!((Unit) skills.elementAt(this.getSlotCount())).isVisible && ((Unit) skills.elementAt(this.getSlotCount())).direction > 0) {
                                BattleScreen.getInstance().sendChoices(this.mode, new String[]{"Nâng cấp kỹ năng", "Đặt phím tắt", "Trở về"}, (byte) 5);
                                return;
                            } else {
                                BattleScreen.getInstance().sendChoices(this.mode, new String[]{"Nâng cấp kỹ năng", "Trở về"}, (byte) 5);
                                return;
                            }
                        }
                        if (skills == null || skills.isEmpty()) {
                            return;
                        }
                        if (!((Unit) skills.elementAt(this.getSlotCount())).isVisible && ((Unit) skills.elementAt(this.getSlotCount())).direction > 0) {
                            BattleScreen.getInstance().sendChoices(this.mode, new String[]{"Kiểm tra", "Nâng cấp kỹ năng", "Đặt phím tắt", "Trở về"}, (byte) 5);
                            return;
                        } else {
                            BattleScreen.getInstance().sendChoices(this.mode, new String[]{"Kiểm tra", "Nâng cấp kỹ năng", "Trở về"}, (byte) 5);
                            return;
                        }
                    }
                } else {
                    // The book tab acts only on tab 2 with drawHighlight off and a non-empty
                    // bookSlots list. Any other tab value returns without a menu.
                    if (this.shopMode != 2 || this.drawHighlight || GameState.getInstance().actionQueue == null || GameState.getInstance().actionQueue.isEmpty()) {
                        return;
                    }
                    final Item2 book = (Item2) GameState.getInstance().actionQueue.elementAt(this.getSlotCount());
                    if (book == null) {
                        return;
                    } else if (book.version == 0) {
                        BattleScreen.getInstance().sendChoices(this.mode, new String[]{"Khảm Nạm Thiên Thư"}, (byte) 5);
                        return;
                    } else {
                        BattleScreen.getInstance().sendChoices(this.mode, new String[]{"Khảm Nạm Thiên Thư", "Kiểm tra"}, (byte) 5);
                        return;
                    }
                }
            }

            case 63: {
                // Sub-code 23 sends a close request with the busy flag raised. Sub-code 20 goes to
                // the transfer prompt. Every other sub-code builds the recipe menu.
                if (this.softKeys[1] == 23) {
                    GameScreen2.getInstance().setPanelVisible(true);
                    NetworkSender.getInstance().sendClose();
                    return;
                }
                if (this.softKeys[1] != 20) {
                    String[] starOpts;
                    if (((PlayerData) GameState.getInstance().waitQueue.elementAt(this.getSlotCount())).flags == 1) {
                        starOpts = new String[]{"Kiểm tra", "Từ bỏ"};
                    } else {
                        starOpts = new String[]{"Kiểm tra", "Từ bỏ"};
                    }
                    // Both flag values give the same two labels. A visible recipe appends a
                    // transfer option as a third label.
                    if (((PlayerData) GameState.getInstance().waitQueue.elementAt(this.getSlotCount())).visible) {
                        final String[] starOpts2 = starOpts;
                        starOpts = new String[starOpts2.length + 1];
                        System.arraycopy(starOpts2, 0, starOpts, 0, starOpts2.length);
                        starOpts[starOpts2.length] = "Chuyển khoản";
                    }
                    BattleScreen.getInstance().sendChoices(this.mode, starOpts, (byte) 5);
                    return;
                } else {
                    // Transfer is refused while the scene manager is active. Otherwise screen 7
                    // opens with an amount prompt owned by the current mode, using style 2.
                    if (BattleScreen.getInstance().active) {
                        GameScreen2.getInstance().addMessage("Không thể truyền tải trong trận chiến");
                        return;
                    }
                    SceneManager.getInstance().showLayer((byte) 7);
                    TradeScreen.getInstance().openMessage(this.mode, "Chuyển đến bản đồ yêu cầu một nhân vật chuyển nhượng, bạn có chắc chắn?", (byte) 2);
                    return;
                }
            }

            // Unlisted modes, including those that only render, ignore the confirm action.
            default: {
                return;
            }
        }
    }

    // ---- moved from BattleUi.4.java ----
    /**
     * Linear scan that compares each element's level field, not its position, with itemId and
     * returns the first matching index. A null list or no match gives -1. Example: levels [3, 7,
     * 7] with itemId 7 give 1. Every element must be a Unit, or the cast fails.
     */
    public static int indexOfItem(Vector list, int itemId) {
        if (list == null) return -1;
        for (int idx = 0; idx < list.size(); idx++) {
            if (((Unit) list.elementAt(idx)).level == itemId) {
                return idx;
            }
        }
        return -1;
    }

    /**
     * Creates the shared three-entry slot vector only when none exists, so calling it again keeps
     * the existing Item2 objects.
     */
    public void initSlots() {
        if (GameState.getInstance().notes == null) {
            GameState.getInstance().notes = new Vector(3);
            for (int i = 0; i < 3; i++) {
                // insertElementAt(i) works here because i always equals the vector's current size.
                GameState.getInstance().notes.insertElementAt(new Item2(), i);
            }
        }
    }

    /**
     * Resets lineCount to 0, then sets it to the size of the list that matches
     * GameState.flagByte, not the cursor index. A null list, or a tab outside 0 to 8, leaves the
     * count at 0. In that case, for an unknown tab, setSoftKeys is not called at all.
     */
    public void updateItemCount() {
        lineCount = 0;
        byte tab = cursor.getSelectedIndex();
        if (shopMode != tab) {
            shopMode = tab;
        }
        if (GameState.getInstance().flagByte == 0) {
            if (GameState.getInstance().chatLog != null) {
                // The size is cast to short, so the count only stays correct up to 32767 entries.
                lineCount = (short) GameState.getInstance().chatLog.size();
            }
            setSoftKeys(1, 4, 2);
        } else if (GameState.getInstance().flagByte == 6) {
            if (GameState.getInstance().sprites != null) {
                lineCount = (short) GameState.getInstance().sprites.size();
            }
            setSoftKeys(1, 4, 2);
        } else if (GameState.getInstance().flagByte == 2) {
            if (GameState.getInstance().buffs != null) {
                lineCount = (short) GameState.getInstance().buffs.size();
            }
            setSoftKeys(1, 4, 2);
        } else if (GameState.getInstance().flagByte == 5) {
            if (GameState.getInstance().nodes != null) {
                lineCount = (short) GameState.getInstance().nodes.size();
            }
            setSoftKeys(1, 4, 2);
        } else if (GameState.getInstance().flagByte == 4) {
            if (GameState.getInstance().edges != null) {
                lineCount = (short) GameState.getInstance().edges.size();
            }
            setSoftKeys(1, 4, 2);
        } else if (GameState.getInstance().flagByte == 1) {
            if (GameState.getInstance().effects != null) {
                lineCount = (short) GameState.getInstance().effects.size();
            }
            setSoftKeys(1, 4, 2);
        } else if (GameState.getInstance().flagByte == 3) {
            if (GameState.getInstance().bubbles != null) {
                lineCount = (short) GameState.getInstance().bubbles.size();
            }
            setSoftKeys(1, 4, 2);
        } else if (GameState.getInstance().flagByte == 8) {
            if (GameState.getInstance().texts != null) {
                lineCount = (short) GameState.getInstance().texts.size();
            }
            setSoftKeys(1, 4, 2);
        } else if (GameState.getInstance().flagByte == 7) {
            if (GameState.getInstance().icons != null) {
                lineCount = (short) GameState.getInstance().icons.size();
            }
            setSoftKeys(1, 4, 2);
        }
    }

    private void resetCache() {
        // Clearing shopMenu together with shopState keeps the two in step, so neither outlives
        // the other.
        shopMenu = null;
        shopState = 0;
    }


    /**
     * Rebuilds activeList from unitList followed by extraUnitList, keeping the units whose stance
     * is 1. Index i reads unitList while it is below unitList.size(), and extraUnitList at i minus
     * that size after that. Example: 3 plus 2 units give length 5, and i = 4 reads
     * extraUnitList[1]. A null unitList gives length 0, so the result is empty even if
     * extraUnitList holds units.
     */
    private void buildActiveList() {
        int length = GameState.getInstance().waypoints == null ? 0 : GameState.getInstance().waypoints.size() + (GameState.getInstance().rewards == null ? 0 : GameState.getInstance().rewards.size());
        GameState.getInstance().lines = new Vector();
        for (int i = 0; i < length; i++) {
            if (i < GameState.getInstance().waypoints.size()) {
                if (((Unit) GameState.getInstance().waypoints.elementAt(i)).stance == 1) {
                    GameState.getInstance().lines.addElement(GameState.getInstance().waypoints.elementAt(i));
                }
            } else if (GameState.getInstance().rewards != null && ((Unit) GameState.getInstance().rewards.elementAt(i - GameState.getInstance().waypoints.size())).stance == 1) {
                GameState.getInstance().lines.addElement(GameState.getInstance().rewards.elementAt(i - GameState.getInstance().waypoints.size()));
            }
        }
    }

    /**
     * Same walk over unitList then extraUnitList as buildActiveList, but it keeps stance 2 units
     * in inactiveList.
     */
    private void buildInactiveList() {
        int length = GameState.getInstance().waypoints == null ? 0 : GameState.getInstance().waypoints.size() + (GameState.getInstance().rewards == null ? 0 : GameState.getInstance().rewards.size());
        GameState.getInstance().marks = new Vector();
        for (int i = 0; i < length; i++) {
            if (i < GameState.getInstance().waypoints.size()) {
                if (((Unit) GameState.getInstance().waypoints.elementAt(i)).stance == 2) {
                    GameState.getInstance().marks.addElement(GameState.getInstance().waypoints.elementAt(i));
                }
            } else if (GameState.getInstance().rewards != null && ((Unit) GameState.getInstance().rewards.elementAt(i - GameState.getInstance().waypoints.size())).stance == 2) {
                GameState.getInstance().marks.addElement(GameState.getInstance().rewards.elementAt(i - GameState.getInstance().waypoints.size()));
            }
        }
    }

    private void drawCategoryItems(Graphics g) {
        drawTitledScreen(g, "Tr\u00f2 chuy\u1ec7n");
        // Copies the cursor index into both GameState.flagByte and shopMode before choosing a
        // list, so updateItemCount later counts the same tab that was drawn.
        GameState.getInstance().flagByte = cursor.getSelectedIndex();
        shopMode = cursor.getSelectedIndex();
        // A tab outside 0 to 8, or a null list, draws only the titled frame.
        if (GameState.getInstance().flagByte == 0) {
            if (GameState.getInstance().chatLog != null) {
                drawList(g, GameState.getInstance().chatLog, cursor.BOTTOM + 8);
            }
        } else if (GameState.getInstance().flagByte == 2) {
            if (GameState.getInstance().buffs != null) {
                drawList(g, GameState.getInstance().buffs, cursor.BOTTOM + 8);
            }
        } else if (GameState.getInstance().flagByte == 6) {
            if (GameState.getInstance().sprites != null) {
                drawList(g, GameState.getInstance().sprites, cursor.BOTTOM + 8);
            }
        } else if (GameState.getInstance().flagByte == 5) {
            if (GameState.getInstance().nodes != null) {
                drawList(g, GameState.getInstance().nodes, cursor.BOTTOM + 8);
            }
        } else if (GameState.getInstance().flagByte == 4) {
            if (GameState.getInstance().edges != null) {
                drawList(g, GameState.getInstance().edges, cursor.BOTTOM + 8);
            }
        } else if (GameState.getInstance().flagByte == 1) {
            if (GameState.getInstance().effects != null) {
                drawList(g, GameState.getInstance().effects, cursor.BOTTOM + 8);
            }
        } else if (GameState.getInstance().flagByte == 3) {
            if (GameState.getInstance().bubbles != null) {
                drawList(g, GameState.getInstance().bubbles, cursor.BOTTOM + 8);
            }
        } else if (GameState.getInstance().flagByte == 8) {
            if (GameState.getInstance().texts != null) {
                drawList(g, GameState.getInstance().texts, cursor.BOTTOM + 8);
            }
        } else if (GameState.getInstance().flagByte == 7 && GameState.getInstance().icons != null) {
            drawList(g, GameState.getInstance().icons, cursor.BOTTOM + 8);
        }
    }

    public void drawOverlay(Graphics g) {
        drawTitledScreen(g, "Nhi\u1ec7m v\u1ee5");
        shopMode = cursor.getSelectedIndex();
        // List rows start one font line plus 4 below BOTTOM, under the header strip of height
        // fontHeight + 2 that is drawn at BOTTOM + 2.
        int yPos = cursor.BOTTOM + GameConfig.fontHeight + 4;
        int tabHeight = GameConfig.fontHeight + 2;
        scrollbarWidth = GameScreen2.getInstance().progressVisible ? (int) ScrollList.scrollBarWidth : 0;
        // Border width is the cell width minus margins and the scroll bar. Example: a width of 200
        // with a 6-pixel bar gives 200 - 12 - 8 - 6 = 174.
        GraphicsUtil.drawBorder(10, cursor.BOTTOM + 2, bounds.getCell(2, 1).getWidth() - 12 - 8 - scrollbarWidth, tabHeight, new int[]{15195580}, true);
        GraphicsUtil.drawString("T\u00ean nhi\u1ec7m v\u1ee5", 12, cursor.BOTTOM + 2, 0, 20);
        // Only tab 1 adds the second, right-aligned column header, placed against the right edge
        // minus the scroll bar.
        if (shopMode == 1) {
            GraphicsUtil.drawString("\u0110i\u1ea1 \u0111i\u1ec3m", (GameConfig.screenWidth) - 12 - scrollbarWidth, cursor.BOTTOM + 2, 0, 24);
        }
        // Tab 0 lists the shared taskList; every other tab lists this scene's entries.
        drawList(g, mode, shopMode == 0 ? GameState.getInstance().waitQueue : entries, (short) 12, (short) yPos, selectedIndex, scrollOffset3, visibleRows);
        // Weekly counter, centred at half of screenWidth and one font
        // line above the bottom.
        GraphicsUtil.drawString("NV tu\u1ea7n ho\u00e0n: " + GameState.getInstance().bonusA + "/" + GameState.getInstance().bonusB, GameConfig.screenWidth >> 1, GameConfig.screenHeight - GameConfig.fontHeight - 4, 0, 17);
    }

    private void drawBackpack(Graphics g) {
        UiRenderer.getInstance().drawBackground(13866046);
        cursor.getSelectedIndex();
        UiRenderer.getInstance().drawTitleBar(g, "Ba l\u00f4", 9263661, LayoutConstants.dialogX, 0, LayoutConstants.innerRightX, 30);
        // The panel height is the sum of layout rows 2 to 5, so one panel covers all four rows at
        // full width.
        UiRenderer.getInstance().drawPanel(tabRegion.getCell(2, 1).getX(), tabRegion.getCell(2, 1).getY(), GameConfig.screenWidth, tabRegion.getCell(2, 1).getHeight() + tabRegion.getCell(3, 1).getHeight() + tabRegion.getCell(4, 1).getHeight() + tabRegion.getCell(5, 1).getHeight(), new int[]{8142636, 14995858, 16314576});
        cursor.paint(g);
        effect.drawSlots(g);
        effect.render(g, GameState.getInstance().leftFighter);
        GameState.getInstance().activeMenu.setItemCount(GameState.getInstance().keyState);
        // modes -35 and -72 draw the alternate table
        GameState.getInstance().activeMenu.drawItems(mode != -35 && mode != -72 ? GameState.getInstance().scriptTable : GameState.getInstance().eventTable);
        // Only an active grid refreshes its selection state.
        if (GameState.getInstance().activeMenu.isActive()) {
            GameState.getInstance().activeMenu.refresh();
        }
        drawCoinValue(g, BattleUnit.clearCounter, -1, menuX, true);
    }

    public void initLayout2() {
        // Splits the full screen (screenWidth by screenHeight) into rows using the header height,
        // column count and weights chosen above.
        tabRegion = new ItemGrid((short) 0, (short) 0, GameConfig.screenWidth, GameConfig.screenHeight, columnCount, rowCount, columnPercents, rowHeights);
        int panelWidth = 127;
        // Tab bar width. Example: screenWidth 240 gives 240 - 115 - 24 = 101, and the bar starts at
        // x 133, right of the 127-wide bag panel.
        int tabW = GameConfig.screenWidth - 115 - 24;
        cursor.setup((short) (panelWidth + 6), (short) (tabRegion.getCell(2, 1).getY() + 12), (short) tabW, (short) 32, titleLines, menuLevel);
        short panelX = (short) (tabRegion.getCell(2, 1).getX() + 12 + 6);
        short panelY = (short) (tabRegion.getCell(2, 1).getY() + 12);
        effect = new BagPanel(panelX, panelY, true, true, true, false);
        int itemsPerRow = 3;
        int itemHeight = 24;
        // Example: screenHeight 320 gives 320 - 38 - 18 - 12 = 252.
        short bottomMargin = (short) (GameConfig.screenHeight - 38 - 18 - 12);
        effect.setGrid(itemHeight, bottomMargin, itemsPerRow);
        // Built after cursor.setup because it reads cursor.BOTTOM for its top. The grid sits at
        // x 139, is tabW - 24 wide, and fills down to the same bottom margins as the bag panel. It
        // replaces any previous shared activeMenu.
        GameState.getInstance().activeMenu = new InventoryGrid(panelWidth + 12, cursor.BOTTOM + 6, tabW - 24, (short) (GameConfig.screenHeight - 38 - cursor.BOTTOM - 24) - 18 - 12, GameState.getInstance().keyState, false);
        // -1 means no pending selection; otherwise that cell is re-selected in the new grid.
        if (GameState.getInstance().lastOption != -1) {
            GameState.getInstance().activeMenu.setSelection(GameState.getInstance().lastOption, true);
        }
        // Selection mode shows the panel, sends a fixed request, moves focus from the tabs to the
        // grid and opens a prompt. Otherwise the tabs get focus only when no pending selection was
        // restored.
        if (boxVisible) {
            GameScreen2.getInstance().setPanelVisible(true);
            NetworkSender.getInstance().send((byte) 1, (byte) 0, 0, -1, (byte) 0);
            cursor.focused = false;
            GameState.getInstance().activeMenu.setActive(true);
            openPrompt("Vui l\u00f2ng ch\u1ecdn \u0111\u00e1 qu\u00fd b\u1ea1n mu\u1ed1n \u0111\u1eb7t.");
        } else {
            cursor.focused = GameState.getInstance().lastOption == -1;
        }
    }

    public void drawItemPanel(Graphics g) {
        GameScreen2.getInstance().drawTitledPanelWithBack(g, title, 9263661, optionLabels == null ? 0 : optionLabels.length, getSlotCount(), visibleRows);
        // The upper item panel takes its cell count from lastSceneId and its items from
        // langTable.
        GameState.getInstance().auxMenu.setItemCount(GameState.getInstance().lastSceneId);
        GameState.getInstance().auxMenu.drawItems(GameState.getInstance().langTable);
        if (cursor != null && GameState.getInstance().activeMenu != null) {
            cursor.paint(g);
            // One tab index reads both menuModes and tabKeys, so both arrays need an entry for
            // every tab.
            byte rows = GameState.getInstance().dataBuffer[cursor.getSelectedIndex()];
            GameState.getInstance().activeMenu.setItemCount(rows);
            String key = GameState.getInstance().hints[cursor.getSelectedIndex()];
            Hashtable inventory = (Hashtable) GameState.getInstance().sceneTable.get(key);
            if (inventory != null) {
                GameState.getInstance().activeMenu.drawItems(inventory);
            }
        }
        // Only one grid refreshes per frame, and the item panel takes precedence over the
        // inventory grid.
        if (GameState.getInstance().auxMenu.isActive()) {
            GameState.getInstance().auxMenu.refresh();
        } else if (GameState.getInstance().activeMenu.isActive()) {
            GameState.getInstance().activeMenu.refresh();
        }
        drawCoinValue(g, BattleUnit.clearCounter, -1, menuX + 1, true);
    }

    public void drawSecondaryPanel(Graphics g) {
        GameScreen2.getInstance().drawTitledPanelWithBack(g, title, 9263661, optionLabels == null ? 0 : optionLabels.length, getSlotCount(), visibleRows);
        GameState.getInstance().tabBar.paint(g);
        // Unlike drawItemPanel, the upper grid here comes from tabRows, keyed by the boxed index
        // of GameState.tabBar.
        Hashtable itemData = (Hashtable) GameState.getInstance().rowTable.get(new Integer(GameState.getInstance().tabBar.getSelectedIndex()));
        int itemCount = itemData == null ? 0 : itemData.size();
        // at least 16 cells, otherwise rounded up to whole rows of 8
        int normalizedCount = itemCount < 16 ? 16 : itemCount / 8 * 8 + (itemCount % 8 == 0 ? 0 : 8);
        // Example: 10 items give 16 cells, 17 give 16 + 8 = 24, and 24 give 24.
        GameState.getInstance().auxMenu.setItemCount(normalizedCount);
        if (itemData != null) {
            GameState.getInstance().auxMenu.drawItems(itemData);
        }
        cursor.paint(g);
        byte rows = GameState.getInstance().dataBuffer[cursor.getSelectedIndex()];
        GameState.getInstance().activeMenu.setItemCount(rows);
        String key = GameState.getInstance().hints[cursor.getSelectedIndex()];
        Hashtable inventory = (Hashtable) GameState.getInstance().sceneTable.get(key);
        if (inventory != null) {
            GameState.getInstance().activeMenu.drawItems(inventory);
        }
        if (GameState.getInstance().auxMenu.isActive()) {
            GameState.getInstance().auxMenu.refresh();
        } else if (GameState.getInstance().activeMenu.isActive()) {
            GameState.getInstance().activeMenu.refresh();
        }
        drawCoinValue(g, BattleUnit.clearCounter, -1, menuX + 1, true);
    }

    public void drawShopPanel(Graphics g) {
        int color = 6896918;
        drawTitledScreen(g, "C\u1eeda h\u00e0ng \u0111i\u1ec3m");
        // The area below the tabs, down to 31 from the bottom, is split into two equal boxes.
        // Example: screenHeight 320 and BOTTOM 60 give infoH = 320 - 31 - 62 - 2 = 225, so rowH =
        // 112.
        int infoH = GameConfig.screenHeight - 31 - (cursor.BOTTOM + 2) - 2;
        int infoY = cursor.BOTTOM + 2;
        int rowH = (infoH >> 1);
        GraphicsUtil.drawBorder(14, infoY + 4, bounds.getCell(2, 1).getWidth() - 12 - 16, rowH - 4 - (GameConfig.fontHeight >> 1), new int[]{12026667, 14995858, 16642234}, true);
        // The upper box shows the rowData table keyed by the boxed cursor index.
        GameState.getInstance().activeMenu.drawItems((Hashtable) GameState.getInstance().flagTable.get(new Integer(cursor.getSelectedIndex())));
        int listY = infoY + rowH + 2 + (GameConfig.fontHeight >> 1);
        int listH = rowH - 6 - (GameConfig.fontHeight >> 1);
        GraphicsUtil.drawBorder(14, listY, bounds.getCell(2, 1).getWidth() - 12 - 16, listH, new int[]{12026667, 14995858, 16642234}, true);
        // The marquee is centred on the gap between the boxes: its top sits half a font height
        // above, and the lower box starts half a font height below.
        TextUtil.drawMarquee(GameState.headerText, 14, infoY + rowH + 2 - (GameConfig.fontHeight >> 1), bounds.getCell(2, 1).getWidth() - 12 - 16, 16711680, 0, true);
        TextUtil.drawScrollList(g, cachedLines, 22, listY + 4, rowH - 6 - GameConfig.fontHeight, color, 20);
        drawGoldValue(g, GameConfig.pageIndex, -1, menuX, false);
    }

    /**
     * The mode parameter, not the field of the same name, is what gets passed to drawList.
     */
    public void drawStandardPanel(Graphics g, byte mode) {
        int color = 6896918;
        GameScreen2.getInstance().drawHeader(g, title);
        // A text box fills the top quarter from y 40. The list box runs from just below it to 38
        // above the bottom.
        int listText1Height = GameConfig.screenHeight >> 2;
        GraphicsUtil.drawBorder(10, 40, bounds.getCell(2, 1).getWidth() - 12 - 8, listText1Height, new int[]{12026667, 14995858, 16642234}, true);
        TextUtil.drawScrollList(g, cachedLines, 22, 40 + 2, listText1Height - 4, color, 20);
        int listY = 38 + listText1Height + 2;
        int listH = GameConfig.screenHeight - listY - 38;
        // Example: screenHeight 320 and fontHeight 16 give listText1Height 80, listY 120, listH 162
        // and 10 visible rows.
        visibleRows = (byte) (listH / GameConfig.fontHeight);
        GraphicsUtil.drawBorder(10, listY, bounds.getCell(2, 1).getWidth() - 12 - 8, listH, new int[]{12026667, 14995858, 16642234}, true);
        int listY2 = 38 + listText1Height + 2 + 8;
        drawList(g, mode, GameState.getInstance().archive, (short) 10, (short) listY2, selectedIndex, scrollOffset3, visibleRows);
        drawGoldValue(g, GameConfig.pageIndex, -1, menuX, false);
    }

    public void drawBackground(Graphics g) {
        int color = 6896918;
        GameScreen2.getInstance().drawHeader(g, title);
        int listText1Height = GameConfig.screenHeight >> 2;
        // The text scrolls from y 42 through a height of screenHeight - 66 with no border box.
        TextUtil.drawScrollList(g, cachedLines, 18, 40 + 2, GameConfig.screenHeight - 28 - 38, color, 20);
        drawGoldValue(g, GameConfig.pageIndex, -1, menuX, false);
    }

    public void drawListPanel(Graphics g) {
        int color = 65280;
        GameScreen2.getInstance().drawHeader(g, title);
        int listText1Height = GameConfig.screenHeight >> 2;
        int rowHeight = 28;
        if (cachedLines != null) {
            // The items are set again on every frame, so changes to lines appear at once;
            // itemList must exist whenever lines is non-null.
            itemList.setItems(cachedLines);
            itemList.paint(g);
        }
        drawGoldValue(g, GameConfig.pageIndex, -1, menuX, false);
    }

    public void computeLayout() {
        // Unlocks input before the choice list is laid out.
        BattleUnit.instance.inputLocked = false;
        short half = (short) (GameConfig.screenHeight / 2);
        // too many rows to fit: the item list starts below the text and scrolls
        if ((byte) ((cachedLines != null ? cachedLines.length : 0) + optionLabels.length + 1) > GameConfig.visibleRows) {
            // Counts the text lines that fit in the top half. Example: screenHeight 320, fontHeight
            // 16 and mapX 8 give half 160 and (160 - 16 - 8) / 16 = 8.
            byte i = (byte) ((half - GameConfig.fontHeight - GameConfig.mapX) / GameConfig.fontHeight);
            if (cachedLines != null && cachedLines.length > i) {
                // Too much text: the list starts one line below the middle (176 in the example).
                // Otherwise it starts just after the text; 5 lines give 16 + 8 + 96 = 120.
                listPixelOffset = (short) (half + GameConfig.fontHeight);
            } else {
                listPixelOffset = (short) (GameConfig.fontHeight + GameConfig.mapX + ((cachedLines != null ? cachedLines.length : 0) + 1) * GameConfig.fontHeight);
            }
            // Rows left above a 48-pixel bottom margin. Example: listPixelOffset 176 gives (320 - 176 -
            // 48) / 16 = 6, so the list scrolls.
            itemCount2 = (byte) ((GameConfig.screenHeight - listPixelOffset - 40 - 8) / GameConfig.fontHeight);
        } else {
            // Everything fits: without text the list starts one line plus mapX down, with text it
            // starts halfway, and every name gets a row.
            if (cachedLines == null) {
                listPixelOffset = (short) (GameConfig.fontHeight + GameConfig.mapX);
            } else {
                listPixelOffset = (short) (GameConfig.screenHeight >> 1);
            }
            itemCount2 = (byte) optionLabels.length;
        }
    }

    public void drawDescriptionPanel(Graphics g) {
        GameScreen2.getInstance().drawTitledPanelWithBack(g, title, 9263661, optionLabels == null ? 0 : optionLabels.length, getSlotCount(), visibleRows);
        if (promptText != null && !promptText.equals("")) {
            // The text is padded by 10 and centred horizontally, 10 above the bottom. Example:
            // screenWidth 240 and a string width of 100 give width 110 at x 65.
            int textWidth = GameConfig.defaultFont.stringWidth(promptText) + 10;
            byte textHeight = GameConfig.fontHeight;
            int textX = (GameConfig.screenWidth - textWidth) >> 1;
            int textY = (GameConfig.screenHeight - textHeight) - 10;
            GraphicsUtil.drawStringFlags(promptText, textX, textY, textWidth, textHeight, (short) 3, 16777215);
        }
        if (optionLabels != null && GameState.getInstance().active) {
            GraphicsUtil.drawBorder(12, listPixelOffset, TextUtil.getPanelBottom(), GameConfig.screenHeight - listPixelOffset - 37, new int[]{12026667, 16442771, 16642234}, true);
            // Highlight bar drawn at the row of selectedIndex, one font height per row from
            // listPixelOffset.
            UiRenderer.getInstance().drawDefaultPanel(12, listPixelOffset + selectedIndex * GameConfig.fontHeight, TextUtil.getPanelBottom(), GameConfig.fontHeight);
            short[] itemWidth = null;
            String[] myItemList = null;
            if (GameState.getInstance().npc != null && GameState.getInstance().rows != null) {
                // Extra labels and widths per row come from the last record in recordList, and
                // only while a pet is present.
                itemWidth = ((GameRecord) GameState.getInstance().rows.elementAt(GameState.getInstance().rows.size() - 1)).sizes;
                myItemList = ((GameRecord) GameState.getInstance().rows.elementAt(GameState.getInstance().rows.size() - 1)).labels;
            }
            // Scrolling case: row i shows entry i + scrollOffset3. Example: 12 names, 6 rows and
            // offset 4 show entries 4 to 9, so the offset must stay at most length minus
            // itemCount2.
            if (optionLabels.length > itemCount2) {
                int rowX = listPixelOffset;
                for (int i = 0; i < itemCount2; i++) {
                    // The highlight flag compares getSlotCount() with the visible row index i, not
                    // with the entry index.
                    drawLabelRow(g, (short) i, myItemList == null ? null : myItemList[i + scrollOffset3], itemWidth == null ? (short) 0 : itemWidth[i + scrollOffset3], optionLabels[i + scrollOffset3], GameState.getInstance().refreshNeeded ? 0 : GameConfig.rarityColors[0], (short) (GameConfig.screenWidth >> 2), (short) rowX, getSlotCount() == i);
                    rowX += GameConfig.fontHeight;
                }
                // The progress bar spans from listPixelOffset to 35 above the bottom and shows itemCount2
                // of optionLabels.length at position getSlotCount().
                GameScreen2.getInstance().drawProgressBar(g, GameConfig.screenWidth - 12, listPixelOffset, GameConfig.screenHeight - 35, itemCount2, optionLabels.length, getSlotCount(), false);
            } else {
                int rowX = listPixelOffset;
                for (int i = 0; i < optionLabels.length; i++) {
                    drawLabelRow(g, (short) i, myItemList == null ? null : myItemList[i], itemWidth == null ? (short) 0 : itemWidth[i], optionLabels[i + scrollOffset3], GameState.getInstance().refreshNeeded ? 0 : GameConfig.rarityColors[0], (short) (GameConfig.screenWidth >> 2), (short) rowX, getSlotCount() == i);
                    rowX += GameConfig.fontHeight;
                }
            }
        }
        if (GameState.getInstance().npc != null) {
            // The pet is drawn last but one, at the map width and height coordinates, so it
            // overlays the list.
            GameState.getInstance().npc.paintAt(g, (int) GameConfig.mapWidth, (int) GameConfig.mapHeight);
        }
        // The tip bubble is drawn last, over everything else, and its animation is driven by the
        // shared timers.
        TipBubble.drawPanel(g, cachedLines, 0, GameConfig.frameTimer, GameConfig.idleTimer, GameConfig.animTimer, GameConfig.sleepTimer, true);
    }

    // ---- moved from BattleUi.6.java ----
    /**
     * Draws one skill row in four columns: rank, name, info and value. Text is dark when
     * skill.isPlain, otherwise the first theme colour. The row is highlighted when the row number
     * passed in w equals selected. The alignment argument is 0 for rank, 1 for the two middle
     * columns and 2 for value. Each column is clipped to its width minus a small margin.
     */
    private void drawRowItems(Graphics g, UnitStats skill, short x, short y, short w, short selected) {
        scrollbarWidth = GameScreen2.getInstance().progressVisible ? (int) ScrollList.scrollBarWidth : 0;
        int index = 0;
        int color = skill.selected ? 0 : LayoutConstants.colorPalette5[0];
        byte rank = skill.category;
        String name = skill.nickname;
        String info = skill.title;
        int value = skill.score;
        TextUtil.drawMarquee(new StringBuffer().append("").append(rank).toString(), x - 2, y, boundsX - 1, color, 0,
                selected == w);
        TextUtil.drawMarquee(name, x + boundsX - 1, y, boundsY - 4, color, 1, selected == w);
        TextUtil.drawMarquee(info, x + boundsX + boundsY - 2, y, boundsWidth - 2, color, 1, selected == w);
        TextUtil.drawMarquee(new StringBuffer().append("").append(value).toString(),
                x + boundsX + boundsY + boundsWidth - 2 + boundsHeight, y, boundsHeight - 1, color, 2, selected == w);
    }

    /**
     * Drops the eight cached collections held by the shared GameState at once, leaving every one of
     * them null.
     */
    public void clearCache() {
        GameState.getInstance().scriptTable = null;
        GameState.getInstance().cachedNames = null;
        GameState.getInstance().done = null;
        GameState.getInstance().done = null;
        GameState.getInstance().done = null;
        GameState.getInstance().done = null;
        GameState.getInstance().cachedTexts = null;
        GameState.getInstance().valueTable = null;
    }

    private void drawNpcList(Graphics graphics) {
        drawTitledBar(graphics, "NPC\u5217\u8868");
        drawList(graphics, mode, GameState.getInstance().actionQueue, (short) 12, (short) (GameConfig.fontHeight / 2 + 38),
                selectedIndex, scrollOffset3, visibleRows);
    }

    /**
     * Resets shopMode to 0 whenever a new line set is installed, so the new content is shown
     * from its first tab.
     */
    public void setCachedLines(String[] newLines) {
        shopMode = 0;
        this.shopMenu = newLines;
    }

    /**
     * Opens the list entry at index as a detail view. It sets both GameState.listMode and state to
     * 3, takes the amount and title from the entry, and wraps its content to the standard wrap
     * width. The entry must exist at that index in GameState.entries.
     */
    public void openEntry(short index) {
        GameState.getInstance().slot = 3;
        state = 3;
        RecordData entry = (RecordData) GameState.getInstance().actionQueue.elementAt(index);
        amount = entry.count;
        inputText = entry.title;
        cachedLines = TextUtil.wrapText(entry.text, TextUtil.getPanelBottom());
        resetScroll();
        setSoftKeys(1, 100, 2);
    }

    /**
     * Refreshes the mail list after it changed. A non-empty list clamps the window and shows the
     * selected mail's sender as leftText. An empty list clears leftText and sets the count to
     * zero. The same commands are set in both cases.
     */
    public void openMailList(short index) {
        if (GameState.getInstance().actionQueue != null && !GameState.getInstance().actionQueue.isEmpty()) {
            lineCount = (short) GameState.getInstance().actionQueue.size();
            adjustScroll(lineCount, index, (short) visibleRows);
            // Runs after adjustScroll, so the sender comes from the selection as corrected for the
            // new list size.
            leftText = ((Reward) GameState.getInstance().actionQueue.elementAt(getSlotCount())).name;
            ChatMessageForm.getInstance().pendingSubAction = 1;
        } else {
            leftText = "";
            lineCount = 0;
        }
        setSoftKeys(1, 4, 2);
    }

    /**
     * Does the same as openMailList for posts, except that leftText takes the post author and
     * MenuState.selection is left untouched.
     */
    public void openPostList(short index) {
        if (GameState.getInstance().actionQueue != null && !GameState.getInstance().actionQueue.isEmpty()) {
            lineCount = (short) GameState.getInstance().actionQueue.size();
            adjustScroll(lineCount, index, (short) visibleRows);
            leftText = ((ItemInfo) GameState.getInstance().actionQueue.elementAt(getSlotCount())).subtitle;
        } else {
            leftText = "";
            lineCount = 0;
        }
        setSoftKeys(1, 4, 2);
    }

    /**
     * Shows the mail at index in a message box. The text has four lines joined by newlines: the
     * date, the subject, the sender and the body, each with its own label. With no entries it only
     * resets the soft-key commands.
     */
    public void openMail(short index) {
        if (GameState.getInstance().actionQueue != null && !GameState.getInstance().actionQueue.isEmpty()) {
            Reward mail = (Reward) GameState.getInstance().actionQueue.elementAt(index);
            inputText = mail.title;
            StringBuffer buffer = new StringBuffer();
            buffer.append(new StringBuffer().append("Ng\u00e0y:").append(mail.content).toString());
            buffer.append("\n");
            buffer.append(new StringBuffer().append("Ti\u00eau \u0111\u1ec1:").append(inputText).toString());
            buffer.append("\n");
            buffer.append(new StringBuffer().append("T\u1eeb:").append(mail.name).toString());
            buffer.append("\n");
            buffer.append(new StringBuffer().append("N\u1ed9i dung email:").append(mail.extra).toString());
            // The box is constructed first, and the text is then set on MessageBox.getInstance().
            new MenuScreen2("Th\u01b0", 0, mode);
            MenuScreen2.getInstance().setText(buffer.toString());
        } else {
            setSoftKeys(1, 100, 2);
        }
    }

    // Keeps the visible window of a list inside its bounds after the list changed size.
    public void adjustScroll(int count, short index, short rows) {
        // An index past the last item means the list shrank. The window scrolls up one row if it
        // can; otherwise the selection moves up one.
        if (index > count - 1) {
            if (scrollOffset3 > 0) {
                scrollOffset3--;
            } else if (selectedIndex > 0) {
                selectedIndex--;
            }
        }
        // If the window now reaches past the end, it scrolls back one row and the selection moves
        // down one, so scrollOffset3 + selectedIndex stays the same. Example: count 8, rows 5,
        // offset 4 gives 4 + 5 = 9 > 8, so the offset becomes 3 and the selection goes up by one.
        if (count > rows && scrollOffset3 + rows > count) {
            scrollOffset3--;
            selectedIndex++;
        }
    }

    /**
     * Paints the about page: a header, a framed panel with fixed colours, and four text lines
     * starting at y 43, one lineHeight apart. The version text is appended to the second line.
     */
    private void drawAbout(Graphics graphics) {
        drawMessage(graphics, title, lineCount, getSlotCount(), visibleRows);
        UiRenderer.getInstance().drawPanel(4, 38, LayoutConstants.rightMargin, GameConfig.screenHeight - 38 - 30,
                new int[]{8142636, 14995858, 16314576});
        graphics.setColor(0);
        graphics.drawString(UiStrings.creditLines[0], 19, 43, 20);
        graphics.drawString(new StringBuffer().append(UiStrings.creditLines[1]).append(GameConfig.clientVersion).toString(), 19,
                43 + GameConfig.fontHeight, 20);
        graphics.drawString(UiStrings.creditLines[2], 19, 43 + GameConfig.fontHeight * 2, 20);
        graphics.drawString(UiStrings.creditLines[3], 19, 43 + GameConfig.fontHeight * 3, 20);
    }

    /**
     * Splits the screen into two parts. The wrapped lines fill the area from y 42 down to
     * mid-height, and the list starts 4 px below mid-height. Example: height 320 gives a text
     * height of 118 and a list y of 164. The list is drawn only when the vector has items.
     */
    private void drawEntryDetail(Graphics graphics, Vector vector) {
        drawTitledBar(graphics, title);
        int top = 42;
        int textHeight = (GameConfig.screenHeight >> 1) - top;
        int listY = (GameConfig.screenHeight >> 1) + 4;
        scrollbarWidth = GameScreen2.getInstance().progressVisible ? (int) ScrollList.scrollBarWidth : 0;
        TextUtil.drawScrollList(graphics, cachedLines, 12, top, textHeight, 9263661, 20);
        if (vector != null && !vector.isEmpty()) {
            drawList(graphics, mode, vector, (short) 12, (short) listY, selectedIndex, scrollOffset3, visibleRows);
        }
    }

    private void drawSplash(Graphics graphics) {
        // frameCounter only advances while the splash image is loaded, so the blink starts with the
        // image.
        if (UiStrings.iconImage != null) {
            GraphicsUtil.drawImage(UiStrings.iconImage, 0, 0, 0);
            // The prompt blinks: shown on every third frame.
            if (frameCounter++ % 3 == 0) {
                GraphicsUtil.drawString("Nh\u1ea5n ph\u00edm b\u1ea5t k\u1ef3 \u0111\u1ec3 ti\u1ebfp t\u1ee5c", GameConfig.screenWidth >> 1,
                        GameConfig.screenHeight >> 1, 16777215, 17);
            }
        }
    }

    /**
     * Draws a titled list from y 42 with a page caption at the bottom, flanked by two tab sprites
     * 36 px either side of the screen centre. The list is skipped when the vector is null, but the
     * caption and arrows are still drawn.
     */
    private void drawPagedList(Graphics graphics, Vector vector) {
        drawTitledBar(graphics, title);
        int top = 42;
        int listBottom = GameConfig.screenHeight - 30 - GameConfig.fontHeight - 10;
        scrollbarWidth = GameScreen2.getInstance().progressVisible ? (int) ScrollList.scrollBarWidth : 0;
        String pageText = new StringBuffer().append("\u0110\u1ea7u ti\u00ean").append(GameState.getInstance().targetIndex)
                .append("Trang").toString();
        // Shift binds more loosely than minus, so this is (width - textWidth) / 2. Example: width
        // 240 and text 100 wide gives x 70.
        int textX = GameConfig.screenWidth - GameConfig.defaultFont.stringWidth(pageText) >> 1;
        int textY = GameConfig.screenHeight - GameConfig.fontHeight - 6 - 4;
        GraphicsUtil.drawString(pageText, textX, textY, 0, 20);
        // The tab sprites are static. They load once, on the first paged-list draw, and are shared
        // by all instances.
        if (sprites == null) {
            sprites = new Sprite[2];
            for (int i = 0; i < sprites.length; i++) {
                sprites[i] = ResourceLoader.loadSprite(1,
                        ResourceLoader.buildResourceName("tab", new StringBuffer().append(i).append("").toString()), "tab", "tab",
                        "ui");
            }
        }
        GameScreen2.getInstance().drawPanelView(graphics, sprites[0], 0, 4, (GameConfig.screenWidth >> 1) - 36,
                textY + (GameConfig.fontHeight >> 1));
        GameScreen2.getInstance().drawPanelView(graphics, sprites[1], -1, 6, (GameConfig.screenWidth >> 1) + 36,
                textY + (GameConfig.fontHeight >> 1));
        if (vector != null) {
            drawList(graphics, mode, vector, (short) 12, (short) top, selectedIndex, scrollOffset3, visibleRows);
        }
    }

    /**
     * Lays out a post inside a clipped area: the subject box, then the content box, then each
     * reply stacked by drawReply. It then measures the total height so scrolling knows the visible
     * rows and the line count. Nothing is drawn but the title when post is null.
     */
    private void drawPost(Graphics graphics, ItemInfo post) {
        drawTitledBar(graphics, title);
        if (post != null) {
            // Clip height is the screen minus 38 px at the top, 30 px at the bottom and a 12 px
            // margin.
            gridX = GameConfig.screenHeight - 38 - 30 - 12;
            // Here only half the scroll bar width is reserved, unlike the other draw methods.
            scrollbarWidth = GameScreen2.getInstance().progressVisible ? ScrollList.scrollBarWidth >> 1 : 0;
            GraphicsUtil.setClipRect(0, 40, GameConfig.screenWidth, gridX);
            int rowY = slotHeight;
            String[] subjectLines = TextUtil.wrapText(
                    new StringBuffer().append("Ti\u00eau \u0111\u1ec1:").append(post.footer).toString(),
                    GameConfig.screenWidth - 36 - scrollbarWidth);
            GraphicsUtil.drawBorder(12, rowY, GameConfig.screenWidth - 24 - scrollbarWidth, GameConfig.fontHeight * subjectLines.length,
                    new int[]{15195580}, true);
            // Continuation lines get a leading space. Subject lines advance lineHeight + 1, while
            // content lines below advance lineHeight.
            for (int i = 0; i < subjectLines.length; i++) {
                if (i == 0) {
                    GraphicsUtil.drawString(subjectLines[0], 14, rowY + 1, 0, 20);
                } else {
                    GraphicsUtil.drawString(new StringBuffer().append(" ").append(subjectLines[i]).toString(), 14, rowY + 1, 0, 20);
                }
                rowY += GameConfig.fontHeight + 1;
            }
            String[] contentLines = TextUtil.wrapText(
                    new StringBuffer().append("N\u1ed9i dung:").append(post.note).toString(),
                    GameConfig.screenWidth - 36 - scrollbarWidth);
            GraphicsUtil.drawBorder(12, rowY, GameConfig.screenWidth - 24 - scrollbarWidth, GameConfig.fontHeight * contentLines.length,
                    new int[]{15195580}, true);
            for (int i = 0; i < contentLines.length; i++) {
                if (i == 0) {
                    GraphicsUtil.drawString(contentLines[0], 14, rowY + 1, 0, 20);
                } else {
                    GraphicsUtil.drawString(new StringBuffer().append(" ").append(contentLines[i]).toString(), 14, rowY + 1, 0, 20);
                }
                rowY += GameConfig.fontHeight;
            }
            if (post.children != null) {
                Vector replies = post.children;
                for (int i = 0; i < replies.size(); i++) {
                    // Each reply starts at the y that the previous one returned, so replies stack
                    // with no gaps.
                    rowY = drawReply(i, rowY, (ItemInfo) replies.elementAt(i));
                }
            }
            // Restores the full-screen clip before returning, so later drawing is not cut to the
            // post area.
            gridY = rowY - slotHeight;
            GraphicsUtil.setClipRect(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
            visibleRows = (byte) (gridX / GameConfig.fontHeight);
            lineCount = (short) (byte) (gridY / GameConfig.fontHeight);
        }
    }

    // Draws one reply (author, text, time) starting at y and returns the y below it.
    private int drawReply(int index, int y, ItemInfo reply) {
        // Returns the y below the reply. A caller that chains replies depends on that value.
        scrollbarWidth = GameScreen2.getInstance().progressVisible ? (int) ScrollList.scrollBarWidth : 0;
        int rowY = y;
        int indent = 12;
        int replyIndent = 16;
        // Width of the author plus a full-width colon. It decides where the first text piece can
        // start on the author's line.
        int nameWidth = GameConfig.defaultFont.stringWidth(new StringBuffer().append(reply.subtitle).append("\uff1a").toString());
        GameConfig.defaultFont.stringWidth(reply.footer);
        int timeWidth = GameConfig.defaultFont.stringWidth(reply.iconKey);
        int timeX = GameConfig.screenWidth - 12 - timeWidth;
        int padding = 3;
        // Replies marked selected are indented a further 16 px so they sit under their parent.
        GraphicsUtil.drawString(new StringBuffer().append(reply.subtitle).append("\uff1a\t").toString(),
                padding + (reply.selected ? indent + replyIndent : indent), rowY, reply.titleColor, 20);
        String rest = "";
        int textX = indent + 4;
        // Space left on the author's line after the indent, name, padding, right margin and scroll
        // bar. Example: width 240, name 40 px, no scroll bar gives 240 - 52 - 3 - 12 - 4 = 169.
        int firstLineWidth = GameConfig.screenWidth - (indent + nameWidth) - padding - 12 - 4 - scrollbarWidth;
        // The author's line is shared only if the name is not too wide and at least two characters
        // fit after it. Otherwise the whole text starts on the next line.
        if (nameWidth < GameConfig.screenWidth - 36 && firstLineWidth > 2 * GameConfig.chatLabelWidth) {
            String[] parts = TextUtil.wrapText(reply.footer, firstLineWidth);
            GameConfig.defaultFont.stringWidth(parts[0]);
            GraphicsUtil.drawString(parts[0], indent + nameWidth + padding + 2, rowY, reply.subtitleColor, 20);
            for (int i = 1; i < parts.length; i++) {
                // Pieces after the first are joined back together and re-wrapped at full width
                // below the author line.
                rest = new StringBuffer().append(rest).append(parts[i]).toString();
            }
        } else {
            rest = reply.footer;
        }
        if (rest != null && !rest.equals("")) {
            String[] parts = TextUtil.wrapText(rest, GameConfig.screenWidth - 36 - scrollbarWidth);
            for (int i = 0; i < parts.length; i++) {
                rowY += GameConfig.fontHeight;
                GraphicsUtil.drawString(parts[i], textX, rowY, reply.subtitleColor, 20);
                // Move the time to a new line when the last text line would overlap it.
                if (i == parts.length - 1 && textX + GameConfig.defaultFont.stringWidth(parts[i]) > timeX) {
                    rowY += GameConfig.fontHeight;
                }
            }
        } else {
            // With no text left, one line is still skipped, so the time sits below the author
            // line.
            rowY += GameConfig.fontHeight;
        }
        // The time is right-aligned 12 px from the edge, pulled 5 px further left, and drawn in
        // the reply's time colour.
        GraphicsUtil.drawString(reply.iconKey, timeX - 3 - 2, rowY, reply.footerColor, 20);
        return rowY + GameConfig.fontHeight;
    }

    /**
     * Paints the settings page: a label column at x 30, a value box per row, and left and right
     * arrows beside each box. It also stores the arrow positions and rows top in package-visible
     * fields that outlive this call.
     */
    private void drawSettings(Graphics graphics) {
        GameScreen2.getInstance().drawHeaderPanel(graphics, lineCount, 17, getSlotCount(), visibleRows);
        UiRenderer.getInstance().drawTitleBar(graphics, "C\u00e0i \u0111\u1eb7t", 9263661, LayoutConstants.dialogX, 0,
                LayoutConstants.innerRightX, 30);
        UiRenderer.getInstance().drawPanel(2, 36, LayoutConstants.rightMargin, GameConfig.screenHeight - 38 - 30 - 2,
                new int[]{8142636, 14995858, 16314576});
        GameScreen2.getInstance().drawProgressBar(graphics, GameConfig.screenWidth - 12, 33, GameConfig.screenHeight - 30, 5,
                UiStrings.chatChannelLabels.length, cursorFrame, false);
        int labelX = 30;
        int top = 50;
        // Boxes start 20 px right of the width of a fixed label string, so that label fits before
        // them.
        short boxX = (short) (labelX + GameConfig.defaultFont.stringWidth("Ch\u1eb7n ng\u01b0\u1eddi ch\u01a1i") + 20);
        short boxWidth = (short) (GameConfig.screenWidth - boxX - 40);
        short rowHeight = (short) (GameConfig.fontHeight + 5);
        // The gap is chosen so six rows plus gaps fill the space between y 50 and 30 px above the
        // bottom. Example: height 320, lineHeight 15 gives rowHeight 20 and gap (320 - 80 - 120) /
        // 6 = 20.
        panelHeight = (short) ((GameConfig.screenHeight - top - 30 - 6 * rowHeight) / 6);
        panelX = (short) (boxX - slotColumns - 2);
        panelY = (short) (boxX + boxWidth + slotColumns + 2);
        panelWidth = (short) (top + 2);
        // Clips drawing to the area below y 50, so rows past the page are cut off rather than
        // drawn over the bottom bar.
        graphics.setClip(labelX, top, GameConfig.screenWidth, GameConfig.screenHeight - 40 - 50);
        for (int row = 0; row < UiStrings.chatChannelLabels.length; row++) {
            GraphicsUtil.drawBorder(boxX, top + (rowHeight + panelHeight) * row, boxWidth, rowHeight, new int[]{16777215, 14995858},
                    true);
            GraphicsUtil.drawRoundRect(boxX, top + (rowHeight + panelHeight) * fineScroll, boxWidth - 1, rowHeight - 1, 2, 2,
                    16711680);
            // The focused row shows both arrow sprites animated. Other rows show fixed frames 0
            // and 2 of the first sprite.
            if (fineScroll == row) {
                slotSprites[0].drawFrame(graphics, panelX + slotColumns,
                        top + (rowHeight + panelHeight) * row + 2 + (slotRows >> 1));
                slotSprites[1].drawFrame(graphics, panelY - slotColumns,
                        top + (rowHeight + panelHeight) * row + 2 + (slotRows >> 1));
            } else {
                slotSprites[0].drawSequence(graphics, 0, 0, panelX + slotColumns,
                        top + (rowHeight + panelHeight) * row + 2 + (slotRows >> 1));
                slotSprites[0].drawSequence(graphics, 2, 0, panelY - slotColumns,
                        top + (rowHeight + panelHeight) * row + 2 + (slotRows >> 1));
            }
            GraphicsUtil.drawStringShadow(UiStrings.chatChannelLabels[row], labelX, top + (rowHeight + panelHeight) * (row - scrollOffset),
                    16766720, 0, 20);
        }
        // Each value row maps one setting field to its text table by position. Reordering these
        // calls changes which setting a row shows.
        GraphicsUtil.drawStringFlags(UiStrings.displayModes[iconFrame], boxX, top + (rowHeight + panelHeight) * (0 - scrollOffset),
                boxWidth, rowHeight, (short) 3, 0);
        GraphicsUtil.drawStringFlags(UiStrings.openCloseLabels[rowStart], boxX, top + (rowHeight + panelHeight) * (1 - scrollOffset),
                boxWidth, rowHeight, (short) 3, 0);
        GraphicsUtil.drawStringFlags(UiStrings.openCloseLabels[colEnd], boxX, top + (rowHeight + panelHeight) * (2 - scrollOffset),
                boxWidth, rowHeight, (short) 3, 0);
        GraphicsUtil.drawStringFlags(UiStrings.openCloseLabels[tabCount], boxX, top + (rowHeight + panelHeight) * (3 - scrollOffset),
                boxWidth, rowHeight, (short) 3, 0);
        GraphicsUtil.drawStringFlags(UiStrings.openCloseLabels[tabIndex], boxX, top + (rowHeight + panelHeight) * (4 - scrollOffset),
                boxWidth, rowHeight, (short) 3, 0);
        GraphicsUtil.drawStringFlags(UiStrings.columnNames[arrowFrame], boxX, top + (rowHeight + panelHeight) * (5 - scrollOffset),
                boxWidth, rowHeight, (short) 3, 0);
        GraphicsUtil.drawStringFlags(UiStrings.openCloseLabels[rowEnd], boxX, top + (rowHeight + panelHeight) * (6 - scrollOffset),
                boxWidth, rowHeight, (short) 3, 0);
        GraphicsUtil.drawStringFlags(UiStrings.openCloseLabels[colStart], boxX, top + (rowHeight + panelHeight) * (7 - scrollOffset),
                boxWidth, rowHeight, (short) 3, 0);
        // The speed text is indexed one-based from blinkTimer >> 1. Example: blinkTimer 2 or 3
        // gives index 0, and 4 or 5 gives index 1.
        GraphicsUtil.drawStringFlags(UiStrings.lineCountOptions[(blinkTimer >> 1) - 1], boxX,
                top + (rowHeight + panelHeight) * (8 - scrollOffset), boxWidth, rowHeight, (short) 3, 0);
        GraphicsUtil.drawStringFlags(UiStrings.openCloseLabels[flashTimer], boxX, top + (rowHeight + panelHeight) * (9 - scrollOffset),
                boxWidth, rowHeight, (short) 3, 0);
        graphics.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
    }

    /**
     * Prepares GameState.entries as a scrollable list. A non-empty list gets the item count, a
     * scroller sized to the wrap width and line height, and a clamped window. An empty list gets a
     * zero count and other commands. Both cases then set listMode 1.
     */
    public void openList() {
        if (GameState.getInstance().actionQueue != null && !GameState.getInstance().actionQueue.isEmpty()) {
            lineCount = (short) GameState.getInstance().actionQueue.size();
            setSoftKeys(1, 4, 2);
            GameState.getInstance().xs = GraphicsUtil.createFilledArray(TextUtil.getPanelBottom(),
                    (short) GameConfig.fontHeight, 1144385017);
            adjustScroll(lineCount, getSlotCount(), (short) visibleRows);
        } else {
            lineCount = 0;
            setSoftKeys(1, 100, 2);
        }
        GameState.getInstance().slot = 1;
        // Reset only after adjustScroll, so the clamp above uses the row count left from the
        // previous screen.
        visibleRows = GameConfig.visibleRows;
    }

    // Handles taps on the two bottom buttons and moves focus between the two input fields.
    private void handleInputButtons() {
        // The left half of the bar, starting at layoutTop and titleX >> 1 wide, triggers
        // handleKeyReleased. Both inputs lose focus first, and the key is marked consumed so the tap is
        // not passed on.
        if (GameScreen2.getInstance().consumeTap(layoutTop, layoutRight, titleX >> 1, titleY)) {
            if (GameState.getInstance().tertiaryMenu != null) {
                GameState.getInstance().tertiaryMenu.setActive(false);
            }
            if (GameState.getInstance().secondaryMenu != null) {
                GameState.getInstance().secondaryMenu.setActive(false);
            }
            handleKeyReleased();
            TextUtil.arrowsVisible = true;
        } else if (GameScreen2.getInstance().consumeTap(layoutTop + (titleX >> 1), layoutRight, titleX >> 1, titleY)) {
            if (GameState.getInstance().tertiaryMenu != null) {
                GameState.getInstance().tertiaryMenu.setActive(false);
            }
            if (GameState.getInstance().secondaryMenu != null) {
                GameState.getInstance().secondaryMenu.setActive(false);
            }
            handleKeyRepeated();
            TextUtil.arrowsVisible = true;
        }
        // Every call updates the first input. When it is focused, a confirmed entry calls handleSelectionAction.
        if (GameState.getInstance().secondaryMenu != null) {
            if (GameState.getInstance().secondaryMenu.isActive()) {
                GameState.getInstance().secondaryMenu.handlePress();
                if (GameState.getInstance().secondaryMenu.isJustSelected()) {
                    handleSelectionAction();
                }
            } else {
                // An unfocused input that gains focus during update takes it from the second
                // input. keyConsumed is cleared so the key can reach the input, and
                // GameState.activeInput is focused as well.
                GameState.getInstance().secondaryMenu.handlePress();
                if (GameState.getInstance().secondaryMenu.isActive()) {
                    if (GameState.getInstance().tertiaryMenu != null) {
                        GameState.getInstance().tertiaryMenu.setActive(false);
                    }
                    TextUtil.arrowsVisible = false;
                    GameState.tipBubble.setVisible(true);
                }
            }
        }
        if (GameState.getInstance().tertiaryMenu != null) {
            // The second input is ticked every call before its update, whether or not it has
            // focus.
            GameState.getInstance().tertiaryMenu.refresh();
            if (GameState.getInstance().tertiaryMenu.isActive()) {
                GameState.getInstance().tertiaryMenu.handlePress();
                if (GameState.getInstance().tertiaryMenu.isJustSelected()) {
                    handleSelectionAction();
                }
            } else {
                GameState.getInstance().tertiaryMenu.handlePress();
                // If the second input gains focus, the first loses it, so at most one of the two
                // stays focused after the call.
                if (GameState.getInstance().tertiaryMenu.isActive()) {
                    if (GameState.getInstance().secondaryMenu != null) {
                        GameState.getInstance().secondaryMenu.setActive(false);
                    }
                    TextUtil.arrowsVisible = false;
                }
            }
        }
    }

    // ---- moved from BattleUi.5.java ----
	/**
	 * Draws the message frame and text rows, then a highlight bar at row selectedIndex, using
	 * listPixelOffset as the top of the rows. With listPixelOffset 60 and fontHeight 14, selecting row 2 puts
	 * the bar at 88.
	 */
	private void drawItemList(Graphics graphics) {
		drawMessage(graphics, title, optionLabels.length, getSlotCount(),
				visibleRows);
		graphics.setColor(0);
		drawScrollRows(graphics, cachedLines, (short) (GameConfig.fontHeight + 16),
				(short) (listPixelOffset - (GameConfig.fontHeight << 1) - 16));
		UiRenderer.getInstance().drawDefaultPanel(12, listPixelOffset
				+ selectedIndex * GameConfig.fontHeight, TextUtil.getPanelBottom(),
				GameConfig.fontHeight);
		int x = 13;
		int y = 0;
		// Enters a scrolled window only when there are more names than the itemCount2 rows that
		// fit; otherwise every name is drawn.
		if (optionLabels.length > itemCount2) {
			for (byte i = 0; i < itemCount2; i++) {
				short rowY = (short) (listPixelOffset + i * GameConfig.fontHeight);
				if (itemIcon != null) {
					BattleScreen.getInstance().drawImageCentered(graphics, itemIcon, (short) x, rowY, (byte) 20);
				}
				// Row i shows entry i + scrollOffset3, so scrollOffset3 + itemCount2 must not
				// exceed optionLabels.length. For example, offset 3 puts optionLabels[3] on the
				// first row.
				graphics.drawString(optionLabels[i + scrollOffset3], x + 16, rowY, 20);
			}
			GameScreen2.getInstance().drawProgressBar(graphics,
					GameConfig.screenWidth - 12, listPixelOffset, GameConfig.screenHeight - 35, itemCount2,
					optionLabels.length, getSlotCount(), false);
		} else {
			for (byte i = 0; i < optionLabels.length; i++) {
				short rowY = (short) (listPixelOffset + i * GameConfig.fontHeight);
				if (itemIcon != null)
					BattleScreen.getInstance().drawImageCentered(graphics, itemIcon, (short) x, rowY, (byte) 20);
				// Text starts 16 px right of the icon column at x 13; anchor 20 is TOP | LEFT in
				// the Graphics API.
				graphics.drawString(optionLabels[i], x + 16, rowY, 20);
			}
		}
	}

	/**
	 * Sets the prompt line at y 50 and puts the panel one font line plus 2 px below it. The
	 * optional second layout call replaces priceInput, so the saved hole selection is restored
	 * only after both layouts.
	 */
	private void initPrompt() {
		clearState();
		spriteIndex = 50;
		boxY = spriteIndex + GameConfig.fontHeight + 2;
		layoutPanel(boxY, true);
		if (!boxVisible) {
			setData(GameState.getInstance().scriptTable,
					GameState.getInstance().activeMenu.getSelectedIndex());
		}
		priceInput.setSelection(GameState.getInstance().selectedHole, true);
		itemSprites[1].setFrame(4);
		itemSprites[2].setFrame(5);
		priceInput.showCellInfo();
		title = tradeType == 1 ? "Ch\u1ecdn v\u1ecb tr\u00ed l\u1ed7 kh\u1ea3m n\u1ea1m."
				: "Vui l\u00f2ng ch\u1ecdn l\u1ed7 b\u1ea1n mu\u1ed1n l\u1ed9t";
		setSoftKeys(1, 0, 2);
	}

	/**
	 * Draws the header, the centred prompt, and the grid panel, then any status text wrapped into
	 * the space left below the panel.
	 */
	private void drawHoleSelect(Graphics graphics) {
		GameScreen2.getInstance().drawHeader(graphics,"Ba l\u00f4");
		GraphicsUtil.drawString(title, GameConfig.screenWidth >> 1, spriteIndex,
				9263661, 17);
		drawRelationPanel(graphics);
		if (GameState.getInstance().statusText != null
				&& !GameState.getInstance().statusText.equals("")) {
			// Height left for the status text. With screenHeight 320, fontHeight 14, boxY 66 and
			// boxHeight 66, this is 320 - 43 - 146 = 131.
			int h = GameConfig.screenHeight
					- 31
					- 12
					- (boxY + boxHeight + GameConfig.fontHeight);
			// The parsed result is stored back into statusText, so later frames receive text that
			// has already been through parseTags.
			GameState.getInstance().statusText = TextUtil
					.parseTags(GameState.getInstance().statusText);
			TextUtil.drawWrappedText(graphics,
					GameState.getInstance().statusText, boxX
							+ GameConfig.chatLabelWidth, boxY + boxHeight
							+ GameConfig.fontHeight, boxWidth
							- (GameConfig.chatLabelWidth << 1), h, 9263661,
					20);
		}
	}

	/**
	 * Loads the three sprites only on the first call and reuses them afterwards; every call builds
	 * a new InventoryGrid, which drops its previous selection.
	 */
	public void layoutPanel(int top, boolean showCursor) {
		if (itemSprites == null) {
			itemSprites = new Sprite[3];
			for (int i = 0; i < itemSprites.length; i++) {
				itemSprites[i] = ResourceLoader.loadSprite(1, ResourceLoader
						.buildResourceName("inlayui", i + "inlayui"), "inlayui",
						"inlayui", "ingame");
			}
		}
		itemSprites[1].setFrame(4);
		boxX = 16;
		boxY = top;
		boxWidth = GameConfig.screenWidth - 24 - 8;
		boxHeight = rowHeight * 3;
		// Centres the six-cell grid inside the panel. With screenWidth 240, boxWidth is 208, (208
		// - 150) >> 1 = 29, and 29 + 16 + 11 gives boxInnerX 56.
		boxInnerX = ((boxWidth - ((rowHeight + rowGap) * 6)) >> 1) + boxX
				+ (rowHeight >> 1);
		// Places the grid (44 / 5) + 11 = 19 px below the panel top; boxInnerHeight covers two rows of
		// 26 px.
		boxInnerY = boxY + ((rowHeight << 1) / 5) + (rowHeight >> 1);
		boxInnerWidth = (rowHeight + rowGap) * 6;
		boxInnerHeight = (rowHeight + rowGap + 1) * 2;
		priceInput = new InventoryGrid(boxInnerX, boxInnerY, boxInnerWidth, boxInnerHeight, 12,
				showCursor);
		tradePrice = boxHeight;
		GameState.getInstance().skipRedraw = false;
	}

	/**
	 * The border moves up by one font line for each InventoryGrid.savedRow, matching the offset
	 * used by the detail name below.
	 */
	public void drawRelationPanel(Graphics graphics) {
		GraphicsUtil.drawBorder(boxX, boxY - InventoryGrid.rowPhase
				* GameConfig.fontHeight, boxWidth, boxHeight, new int[] {
				12026667, 14995858, 16642234 }, true);
		priceInput.paint(graphics);
		int temp = GameState.getInstance().optionCount;
		// No containsKey check is made here, so itemTable must hold selectedItemId; otherwise get
		// returns null and reading altName throws a NullPointerException.
		String name = ((Item2) GameState.getInstance().menuTable
				.get(new Integer(temp))).altName;
		if (mode == 11) {
			GraphicsUtil.drawString(name, GameConfig.screenWidth >> 1, boxY
					+ tradePrice, 9263661, 17);
		}
		if (GameState.getInstance().showDetail) {
			GraphicsUtil.drawString(name, 24, boxY + tradePrice
					- InventoryGrid.rowPhase * GameConfig.fontHeight - 1, 1110603,
					20);
		}
	}

	/**
	 * Reports whether a grid slot may be chosen, based on the selected item's reserved code for
	 * that slot. With reserved {1, 3, 0} and tradeType 2, slot 1 gives true and slot 0 gives false.
	 */
	private boolean isItemEnabled(int slot) {
		int temp = GameState.getInstance().optionCount;
		// A missing item id means no slot is enabled; slot must also be a valid index into
		// reserved.
		if (!GameState.getInstance().menuTable.containsKey(new Integer(temp))) {
			return false;
		}
		byte[] reserved = ((Item2) GameState.getInstance().menuTable
				.get(new Integer(temp))).reserved;
		if (tradeType == 1) {
			if (reserved[slot] == 1) {
				return true;
			}
		} else if (tradeType == 2) {
			if (reserved[slot] == 2 || reserved[slot] == 3
					|| reserved[slot] == 4) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Stores the record table and item id in the GameState singleton, where isItemEnabled and
	 * drawRelationPanel look them up.
	 */
	public void setData(Hashtable table, int id) {
		GameState.getInstance().menuTable = table;
		GameState.getInstance().optionCount = id;
	}

	private void drawTeamTab(Graphics graphics) {
		drawTitledScreen(graphics, "\u0110\u1ed9i");
		tradeSlot = cursor.getSelectedIndex();
		// Rows appear only when the flag for the selected tab is nonzero.
		if (GameState.headerBuffer[tradeSlot] != 0) {
			drawList(graphics, mode, GameState.getInstance().events,
					(short) 12, (short) (cursor.BOTTOM + 8), selectedIndex,
					scrollOffset3, visibleRows);
		}
	}

	/**
	 * Resets the selection to tab 0, builds the tab bar and grid, and sends the friend list
	 * request. confirmed is cleared, so drawFriendTab shows no rows until it is set true again.
	 */
	private void initFriendTab() {
		clearSelection2();
		tradeLocked = false;
		tradeMoney = shopMode = 0;
		shopMenu = LayoutConstants.friendLabels;
		cursor.setup((short) 4, (short) 38, (short) LayoutConstants.rightMargin,
				(short) 32, shopMenu, (byte) tradeMoney);
		cursor.focused = true;
		createScrollPane();
		GameScreen2.getInstance().setPanelVisible(true);
		NetworkSender.getInstance().sendAction((byte) 1,
				(byte) 1, "");
		setSoftKeys(1, 4, 2);
	}

	private void drawFriendTab(Graphics graphics) {
		drawTitledScreen(graphics, "B\u1ea1n b\u00e8");
		tradeMoney = cursor.getSelectedIndex();
		// Rows start one font line plus 4 px below the tab bar, leaving room for the column header
		// strip.
		int rowY = cursor.BOTTOM + GameConfig.fontHeight + 4;
		int rowH = GameConfig.fontHeight + 2;
		// The right-aligned column moves left by the scroll bar width only while the progress bar
		// is visible.
		scrollbarWidth = GameScreen2.getInstance().progressVisible ? (int) ScrollList.scrollBarWidth
				: 0;
		GraphicsUtil.drawBorder(10, cursor.BOTTOM + 2, bounds.getCell(2, 1)
				.getWidth()
				- 12 - 8 - scrollbarWidth, rowH,
				new int[] { 15195580 }, true);
		// Column headers: left-anchored at 12, centred at half of screenWidth, and right-anchored at
		// screenWidth - 12 - scrollbarWidth.
		GraphicsUtil.drawString("T\u00ean nh\u00e2n v\u1eadt", 12, 
				cursor.BOTTOM + 2, 0, 20);
		GraphicsUtil.drawString("C\u1ea5p", GameConfig.screenWidth >> 1, cursor.BOTTOM + 2, 0,
				17);
		GraphicsUtil.drawString("Ph\u00e1i", GameConfig.screenWidth - 12 - scrollbarWidth,
				cursor.BOTTOM + 2, 0, 24);
		if (tradeLocked && GameState.getInstance().actionQueue != null
				&& !GameState.getInstance().actionQueue.isEmpty()) {
			drawList(graphics, mode, GameState.getInstance().actionQueue, (short) 12,
					(short) rowY, selectedIndex, scrollOffset3, visibleRows);
		}
	}

	private void drawRelationTab(Graphics graphics) {
		drawTitledScreen(graphics, "M\u1ed1i quan h\u1ec7 s\u01b0 \u0111\u1ed3");
		tradeExp = cursor.getSelectedIndex();
		int rowY = cursor.BOTTOM + 8;
		// Rows are drawn only after confirmed is set and the keyBuffer entry for the selected tab
		// is nonzero.
		if (tradeLocked && GameState.keyBuffer[tradeExp] != 0) {
			drawList(graphics, mode, entries, (short) 12, (short) rowY,
					selectedIndex, scrollOffset3, visibleRows);
		}
	}

	/**
	 * Draws a two-column list with a fixed top of 38; the header text sits at y 41, inside the
	 * strip that starts at y 39.
	 */
	private void drawVectorTab(Graphics graphics, Vector vector) {
		drawTitledBar(graphics, "Th\u01b0");
		int rowY = 38 + GameConfig.fontHeight + 4;
		int rowH = GameConfig.fontHeight + 4;
		scrollbarWidth = GameScreen2.getInstance().progressVisible ? (int) ScrollList.scrollBarWidth
				: 0;
		GraphicsUtil.drawBorder(8, 39, GameConfig.screenWidth - 12 - 4
				- scrollbarWidth, rowH, new int[] { 15195580 }, true);
		GraphicsUtil.drawString(LayoutConstants.dateLabels[0], 12, 41, 0,
				20);
		// Simplifies to screenWidth - 12 - scrollbarWidth, the same right edge the header strip ends
		// near.
		GraphicsUtil.drawString(LayoutConstants.dateLabels[1], 6
				+ (GameConfig.screenWidth - 12) - 6 - scrollbarWidth, 41, 0, 24);
		drawList(graphics, mode, vector, (short) 12, (short) rowY, selectedIndex,
				scrollOffset3, visibleRows);
		int labelX = 6 + (GameConfig.screenWidth - 12)
				- (ScrollList.scrollBarWidth >> 1);
		int labelTop = 38;
		int labelHeight = GameConfig.screenHeight - 38 - 31;
	}

	/**
	 * Rebuilds the grid, then sets up the stats table, the info box and the description list, but
	 * only when relationKind is positive. Otherwise itemList keeps whatever it held before.
	 */
	public void refreshInfo() {
		createScrollPane();
		if (GameState.getInstance().relationKind > 0) {
			String[] stats = new String[] {
					GameState.getInstance().partnerPet.name,
					GameState.getInstance().partnerPet.level + "",
					Actor.roleName(GameState.getInstance().partnerPet.element),
					GameState.getInstance().partnerPet.faction == 1 ? "Long T\u1ed9c"
							: "Ma T\u1ed9c",
					GameState.getInstance().partnerPet.description };
			popupX = 16;
			popupY = 46;
			// Box width is half of screenWidth minus chatLabelWidth, the 16 px left inset and a 4 px
			// gap; the stats table is placed just right of it.
			popupWidth = (short) ((GameConfig.screenWidth >> 1) - GameConfig.chatLabelWidth
					- popupX - 4);
			// The box height is at least 113. A tableHeight of 90 gives 113, 105 also gives 113,
			// and 120 gives 128.
			popupHeight = (short) ((105 > (UiRenderer.getInstance()
					.tableHeight) ? 113 : (UiRenderer.getInstance()
					.tableHeight + 8)));
			UiRenderer.getInstance().setItems(LayoutConstants.favoriteLabels, stats, 
					popupX + popupWidth + 2, popupY + 2);
			// Height left for the description below the box. With screenHeight 320 and popupHeight 113,
			// this is 320 - 81 - 113 - 4 = 122.
			tipTimer = GameConfig.screenHeight - 38 - 31 - 12 - popupHeight - 4;
			int panelTop = popupY + popupHeight + 4;
			if (buildInfoText()) {
				itemList = new ScrollList(
						statusText,
						bounds.getCell(2, 1).getX() + 12 + 4,
						panelTop,
						bounds.getCell(2, 1).getWidth() - 24,
						tipTimer,
						8142636, (byte) 0);
			}
		}
		setSoftKeys(1, 4, 2);
	}

	/**
	 * Fills statusText with four label/value lines and returns true every time, so the checks in
	 * its callers always pass.
	 */
	private boolean buildInfoText() {
		StringBuffer buf = new StringBuffer();
		buf.append(LayoutConstants.loveLabels[0]).append(
				GameState.getInstance().partnerPet.strength).append("\n");
		buf.append(LayoutConstants.loveLabels[1]).append(
				GameState.getInstance().partnerPet.agility).append("\n");
		buf.append(LayoutConstants.loveLabels[2]).append(
				GameState.getInstance().partnerPet.intellect).append("\n");
		buf.append(LayoutConstants.loveLabels[3]).append(
				GameState.getInstance().partnerPet.stamina).append("\n");
		statusText = buf.toString();
		return true;
	}

	/**
	 * Depends on refreshInfo having set the box geometry and itemList for the same
	 * relationKind.
	 */
	private void drawInfoTab(Graphics graphics) {
		if (GameState.getInstance().relationKind == 1) {
			tipText = "Th\u00f4ng tin t\u00ecnh y\u00eau";
		} else {
			tipText = "Quan h\u1ecd h\u00f4n nh\u00e2n";
		}
		GameScreen2.getInstance().drawHeader(graphics, tipText);
		if (GameState.getInstance().relationKind > 0) {
			GraphicsUtil.drawBorder(popupX, popupY, popupWidth, popupHeight, new int[] {
					11301955, 14995858 }, true);
			// The partner is drawn centred horizontally and three quarters of the way down the
			// box; with popupHeight 113 that is 56 + 28 = 84 px below popupY.
			GameState.getInstance().partnerPet.drawAt(graphics, popupX
					+ (popupWidth >> 1), popupY + ((popupHeight >> 1) + (popupHeight >> 2)));
			UiRenderer.getInstance().drawTable(graphics);
			int x = bounds.getCell(2, 1).getX() + 12;
			int w = bounds.getCell(2, 1).getWidth() - 24;
			GraphicsUtil.drawBorder(x, popupY + popupHeight + 2, w, tipTimer, new int[] {
					12026667, 14995858, 14995858, 16642234 }, true);
			if (buildInfoText()) {
				itemList.paint(graphics);
			}
		}
	}

	/**
	 * Draws the background, title, tab bar and content panel that the tab pages share. The panel
	 * runs from BOTTOM down to 31 px above the bottom.
	 */
	public void drawTitledScreen(Graphics graphics, String s) {
		UiRenderer.getInstance().drawBackground(13866046);
		UiRenderer.getInstance().drawTitleBar(graphics, s, 9263661,
				LayoutConstants.dialogX, 0, LayoutConstants.innerRightX, 30);
		cursor.paint(graphics);
		UiRenderer.getInstance().drawPanel(
				bounds.getCell(2, 1).getX(),
				cursor.BOTTOM,
				bounds.getCell(2, 1).getWidth(),
				GameConfig.screenHeight - cursor.BOTTOM - 31,
				new int[] { 8142636, 14995858, 16314576 });
		// Mode -7 on tabs 0 to 2 skips the scroll bar entirely.
		if (mode == -7
				&& (shopMode == 0 || shopMode == 1 || shopMode == 2)) {
			return;
		}
		// The scroll bar hugs the right edge of content cell (2, 1), 2 px inside it.
		int x = bounds.getCell(2, 1).getX()
				+ bounds.getCell(2, 1).getWidth() - ScrollList.scrollBarWidth - 2;
		int top = cursor.BOTTOM;
		int h = GameConfig.screenHeight - cursor.BOTTOM - 31;
		GameScreen2.getInstance().drawProgressBar(graphics, x, top,
				top + h, visibleRows, lineCount, getSlotCount(), false);
	}

	/**
	 * Like drawTitledScreen but without tabs: the panel is full width from y 38, with a scroll bar
	 * at its right edge.
	 */
	public void drawTitledBar(Graphics graphics, String s) {
		UiRenderer.getInstance().drawBackground(13866046);
		int x = 0;
		int y = 38;
		short width = GameConfig.screenWidth;
		int h = GameConfig.screenHeight - y - 31;
		UiRenderer.getInstance().drawTitleBar(graphics, s, 9263661,
				LayoutConstants.dialogX, 0, LayoutConstants.innerRightX, 30);
		UiRenderer.getInstance().drawPanel(x, y, width, h,
				new int[] { 8142636, 14995858, 16314576 });
		int barX = 6 + (GameConfig.screenWidth - 12)
				- (ScrollList.scrollBarWidth >> 1);
		int barY = 38;
		int barH = GameConfig.screenHeight - 38 - 31;
		// Mode -86 shows one position per scroll step. With 20 rows and 8 visible, the bar gets 1
		// visible out of 13 positions.
		if (mode == -86) {
			GameScreen2.getInstance().drawProgressBar(graphics, barX, barY,
					barY + barH, (byte) 1, lineCount - visibleRows + 1,
					getSlotCount(), false);
		} else {
			GameScreen2.getInstance().drawProgressBar(graphics, barX, barY,
					barY + barH, visibleRows, lineCount, getSlotCount(), false);
		}
	}

	private void createScrollPane() {
		// Splits the full screen into four columns with weights 10, 12, 66 and 12 in one row;
		// callers use cell (2, 1) as the content area.
		bounds = new ItemGrid((short) 0, (short) 0, GameConfig.screenWidth,
				GameConfig.screenHeight, (short) 4, (short) 1,
				new short[] { 10, 12, 66, 12 }, new short[] { 100 });
	}

	/**
	 * Acts only when the tab bar's selection differs from tradeMoney, so repeated calls on the same
	 * tab send no request. Each tab shows the panel and opens the matching screen id, which sends
	 * its list request (sub-codes 1 to 3).
	 */
	private void onTabChanged() {
		byte selected = cursor.getSelectedIndex();
		if (tradeMoney != selected) {
			tradeMoney = selected;
			switch (tradeMoney) {
			case 0:
				GameScreen2.getInstance().setPanelVisible(true);
				openScreen((byte) 225, "Danh s\u00e1ch b\u1ea1n b\u00e8");
				break;
			case 1:
				GameScreen2.getInstance().setPanelVisible(true);
				openScreen((byte) 224, "Danh s\u00e1ch \u0111en");
				break;
			case 2:
				GameScreen2.getInstance().setPanelVisible(true);
				openScreen((byte) 223, "Mu\u1ed1n");
				break;
			}
		}
	}

	/**
	 * Draws one member row: the nickname as a marquee clipped to the left column, then attack and
	 * role. Unselected rows use an alternate colour and show "--" placeholders. The last marquee
	 * flag is true when s3 equals s2.
	 */
	public void drawRow(Graphics graphics, UnitStats p1, short s,
			short s1, short s2, short s3) {
		int x = (GameConfig.screenWidth >> 1) - 12 - GameConfig.chatLabelWidth;
		scrollbarWidth = GameScreen2.getInstance().progressVisible ? (int) ScrollList.scrollBarWidth
				: 0;
		TextUtil.drawMarquee(p1.nickname, s, s1, x,
				p1.selected ? 0 : 12697792, 1, s3 == s2);
		if (mode == -48) {
			GraphicsUtil.drawString(""
							+ (p1.selected ? "" + p1.attack
									: "-- "), GameConfig.screenWidth >> 1, s1,
					p1.selected ? 0 : 12697792, 17);
			String roleText = "";
			if (p1.selected) {
				roleText = Actor.roleName(p1.type);
			}
			GraphicsUtil.drawString((p1.selected ? roleText : "--"),
					GameConfig.screenWidth - 12 - scrollbarWidth, s1,
					p1.selected ? 0 : 12697792, 24);
		} else {
			GraphicsUtil.drawString(""
							+ (p1.selected ? "" + p1.attack
									: "-- "), GameConfig.screenWidth >> 1, s1,
					p1.selected ? 0 : 12697792, 17);
			String roleText = "";
			if (p1.selected) {
				roleText = Actor.roleName(p1.type);
			}
			GraphicsUtil.drawString((p1.selected ? roleText : "--"),
					GameConfig.screenWidth - 12 - scrollbarWidth, s1,
					p1.selected ? 0 : 12697792, 24);
		}
	}

	/**
	 * An empty or null vector leaves zero rows; otherwise the row count is set and the scroll
	 * position is clamped to it.
	 */
	private void setRows(Vector vector) {
		clearSelection2();
		if (vector == null || vector.isEmpty()) {
			lineCount = 0;
			setSoftKeys(1, 4, 2);
			return;
		}
		lineCount = (short) vector.size();
		// Rows that fit under the header. With screenHeight 320 and fontHeight 14, (320 - 81 - 14 +
		// 4) / 14 = 16.
		visibleRows = (byte) ((GameConfig.screenHeight - 38 - 31 - 12 - GameConfig.fontHeight + 4) / GameConfig.fontHeight);
		adjustScroll(lineCount, getSlotCount(), (short) visibleRows);
		setSoftKeys(1, 4, 2);
	}

	private void drawRankTab(Graphics graphics) {
		drawTitledBar(graphics, "Bang");
		int rowY = 38 + GameConfig.fontHeight + 4;
		scrollbarWidth = GameScreen2.getInstance().progressVisible ? (int) ScrollList.scrollBarWidth
				: 0;
		GraphicsUtil.drawBorder(8, 39, GameConfig.screenWidth - 12 - 4
				- scrollbarWidth, GameConfig.fontHeight + 4, new int[] { 15195580 },
				true);
		GraphicsUtil.drawString("Vai tr\u00f2", 12, 41, 0, 20);
		GraphicsUtil.drawString("C\u1ea5p", GameConfig.screenWidth >> 1, 41, 0,
				17);
		GraphicsUtil.drawString("V\u1ecb tr\u00ed", 6 + (GameConfig.screenWidth - 12) - 6
				- scrollbarWidth, 41, 0, 24);
		drawList(graphics, mode, GameState.getInstance().actionQueue, (short) 12,
				(short) (rowY + 1), selectedIndex, scrollOffset3, visibleRows);
	}

	/**
	 * Colour depends on state: 3 and 2 each have their own colour when selected, other states use
	 * black. Unselected rows always use rarityColors[0].
	 */
	private void drawRankRow(Graphics graphics, UnitStats p1, short s,
			short s1, short s2, short s3) {
		scrollbarWidth = GameScreen2.getInstance().progressVisible ? (int) ScrollList.scrollBarWidth
				: 0;
		int color = 0;
		// Simplifies to screenWidth - 12 - scrollbarWidth, the right anchor of the last column.
		int nameX = 6 + (GameConfig.screenWidth - 12) - 6 - scrollbarWidth;
		int labelX = (GameConfig.screenWidth >> 1) - 12
				- GameConfig.chatLabelWidth;
		String roleText = getInstance().getRoleName(p1);
		if (p1.state == 3) {
			color = p1.selected ? 15550986 : GameConfig.rarityColors[0];
		} else if (p1.state == 2) {
			color = p1.selected ? 15571968 : GameConfig.rarityColors[0];
		} else {
			color = p1.selected ? 0 : GameConfig.rarityColors[0];
		}
		TextUtil.drawMarquee(p1.nickname, s, s1, labelX, color, 1,
				s3 == s2);
		GraphicsUtil.drawString(""
				+ (p1.selected ? "" + p1.attack : "-- "),
				GameConfig.screenWidth >> 1, s1, color, 17);
		GraphicsUtil.drawString(roleText, nameX, s1, color, 24);
	}

	/**
	 * s is a decimal index used for both rankTables and the category vector from rankMap, so both
	 * must have an entry at that index. Byte.parseByte throws NumberFormatException on fields
	 * outside -128..127.
	 */
	private void openRanking(String s) {
		clearSelection2();
		title = ((String[]) GameState.getInstance().options
				.elementAt(Integer.parseInt(s)))[1]
				+ "B\u1ea3ng x\u1ebfp h\u1ea1ng";
		byte categoryId = Byte
				.parseByte(((String[]) GameState.getInstance().options
						.elementAt(Integer.parseInt(s)))[0]);
		// arrowUp and arrowDown are kept for refreshList, which looks up the same rankMap
		// entry when the reply arrives.
		arrowUp = categoryId;
		arrowDown = Byte.parseByte(s);
		Vector vector = (Vector) GameState.getInstance().optionTable
				.get(new Integer(categoryId));
		byte subCode = Byte
				.parseByte(((String[]) vector.elementAt(Integer
						.parseInt(s)))[2]);
		byte rankId = Byte
				.parseByte(((String[]) vector.elementAt(Integer
						.parseInt(s)))[0]);
		arrowLeft = rankId;
		GameScreen2.getInstance().setPanelVisible(true);
		NetworkSender.getInstance().sendAction((byte) 1, subCode, rankId,
				(byte) 0, (byte) 0);
	}

	/**
	 * Needs openRanking to have set arrowUp and arrowDown first. Missing stats or members
	 * leave the table empty.
	 */
	public void refreshList() {
		if (GameState.getInstance().categories == null
				|| GameState.getInstance().blacklist == null) {
			lineCount = 0;
			setSoftKeys(1, 100, 2);
			return;
		}
		lineCount = (short) GameState.getInstance().blacklist.size();
		visibleRows = (byte) ((GameConfig.screenHeight - 38 - 31 - 12 - GameConfig.fontHeight + 4) / GameConfig.fontHeight);
		byte flag = Byte
				.parseByte(((String[]) ((Vector) GameState
						.getInstance().optionTable.get(new Integer(
								arrowUp))).elementAt(arrowDown))[3]);
		// Field 3 of the ranking entry picks between the two setSoftKeys variants.
		if (flag == 1) {
			setSoftKeys(1, 4, 2);

		} else {
			setSoftKeys(1, 100, 2);

		}
	}

	private void drawHeaderTab(Graphics graphics) {
		drawTitledBar(graphics, title);
		scrollbarWidth = GameScreen2.getInstance().progressVisible ? (int) ScrollList.scrollBarWidth
				: 0;
		// Splits the row width into 1/8, 3/8, 1/4 and 1/4. A width of 200 gives 25, 75, 50 and 50.
		int width = GameConfig.screenWidth - 12 - 4 - scrollbarWidth - 4;
		boundsX = width / 8;
		boundsY = width * 3 / 8;
		boundsWidth = width / 4;
		boundsHeight = width / 4;
		int rowY = 38 + GameConfig.fontHeight + 4;
		if (GameState.getInstance().categories != null) {
			GraphicsUtil.drawBorder(8, 39, GameConfig.screenWidth - 12 - 4
					- scrollbarWidth, GameConfig.fontHeight + 4,
					new int[] { 15195580 }, true);
			// Needs at least four statValues. The first is centred in column 1, the next two are
			// left-aligned at the starts of columns 2 and 3, and the last is right-aligned at the
			// end of column 4.
			GraphicsUtil.drawString(GameState.getInstance().categories[0], 12 + (boundsX >> 1), 41,
					0, 17);
			GraphicsUtil.drawString(GameState.getInstance().categories[1], 12 + boundsX + 1, 41,
					0, 20);
			GraphicsUtil.drawString(GameState.getInstance().categories[2], 12 + boundsX
					+ boundsY, 41, 0, 20);
			GraphicsUtil.drawString(GameState.getInstance().categories[3], 12 + boundsX
					+ boundsY + boundsWidth + boundsHeight, 41, 0, 24);
		}
		if (GameState.getInstance().blacklist != null) {
			drawList(graphics, mode, GameState.getInstance().blacklist,
					(short) 12, (short) (rowY + 1), selectedIndex,
					scrollOffset3, visibleRows);
		}
	}

    // ---- moved from BattleUi.2.java ----
    /**
     * Sets up the screen identified by the given code.
     */
    public void openScreen(byte code, String title) {
        // The common reset runs before the switch. Every screen therefore starts with state 0,
        // both soft keys unselected, progress hidden, text scroll reset and setSoftKeys(1, 100, 2);
        // branches override only what differs.
        this.title = title;
        visibleRows = GameConfig.visibleRows;
        sliderActive = false;
        GameScreen2.getInstance().progressVisible = false;
        state = 0;
        GameScreen2.getInstance().leftSoftSelected = 0;
        GameScreen2.getInstance().rightSoftSelected = 0;
        TextUtil.resetScroll();
        setSoftKeys(1, 100, 2);

        // A code with no case here gets only the common reset, and mode is still recorded below.
        switch (code) {
            case -91:
                // Code -91 creates entries and entryTypes together the first time, each with
                // capacity 1, so setEntries never receives null. The second setSoftKeys call applies
                // only when at least one entry exists.
                if (GameState.getInstance().actionQueue == null) {
                    GameState.getInstance().actionQueue = new Vector(1);
                    GameState.getInstance().entryTypes = new Vector(1);
                }
                setEntries(GameState.getInstance().actionQueue, 0, 38);
                if (GameState.getInstance().actionQueue.size() > 0) {
                    setSoftKeys(1, 26, 2);
                }
                break;
            case -90:
                // Code -90 creates a new MenuScreen2 and then configures the screen reached
                // through MenuScreen2.getInstance().
                new MenuScreen2("Bản đồ", 0, code);
                MenuScreen2.getInstance().setText(GameConfig.loadingMessage);
                MenuScreen2.getInstance().setSoftKeys(1, 100, 2);
                break;
            case -89: {
                clearSelection2();
                // Codes -89 and -87 share a pattern. They wrap an intro paragraph, build the
                // scroll pane, then fill a new listItems vector from a LayoutConstants array (z
                // here, y for -87).
                cachedLines = TextUtil.wrapText("Vui lòng chọn cách bạn muốn tải lên một ảnh chụp màn hình. Chúng tôi cần yêu cầu bạn điền tiêu đề của bài đăng và giới thiệu ngắn về ảnh chụp màn hình bạn đã gửi.", TextUtil.getPanelBottom() - 12);
                createScrollPane();
                GameState.getInstance().archive = new Vector(LayoutConstants.uploadSpeedLabels.length);
                String[] labels = new String[LayoutConstants.uploadSpeedLabels.length];

                // Each label is copied into the local labels array and appended to listItems. The
                // vector's capacity equals the array length.
                for (int index = 0; index < LayoutConstants.uploadSpeedLabels.length; ++index) {
                    labels[index] = LayoutConstants.uploadSpeedLabels[index];
                    GameState.getInstance().archive.addElement(labels[index]);
                }
                lineCount = (short) GameState.getInstance().archive.size();
                // visibleRows is set to the item count, so the whole list shows at once.
                visibleRows = (byte) lineCount;

                setSoftKeys(1, 0, 2);
                break;
            }
            // Codes -88 and -86 change only the setSoftKeys values.
            case -88:
                setSoftKeys(1, 100, 100);
                break;
            case -87: {
                clearSelection2();
                cachedLines = TextUtil.wrapText("Tại đây, bạn có thể xem, xóa, v.v. màn hình trò chơi đã chụp và tải ảnh chụp màn hình lên diễn đàn trò chơi có liên quan để chia sẻ niềm vui của trò chơi với bạn bè của bạn. Sau khi trò chơi được đóng lại, ảnh chụp màn hình sẽ tự động bị xóa. Vui lòng tải lên kịp thời.", TextUtil.getPanelBottom() - 12);
                createScrollPane();
                GameState.getInstance().archive = new Vector(LayoutConstants.actionLabels2.length);
                String[] labels = new String[LayoutConstants.actionLabels2.length];

                for (int index = 0; index < LayoutConstants.actionLabels2.length; ++index) {
                    labels[index] = LayoutConstants.actionLabels2[index];
                    GameState.getInstance().archive.addElement(labels[index]);
                }

                lineCount = (short) GameState.getInstance().archive.size();
                visibleRows = (byte) lineCount;
                setSoftKeys(1, 0, 2);
                break;
            }
            case -86:
                setSoftKeys(1, 16, 2);
                break;
            case -85:
                openPostList((short) 0);
                // Each row takes two font heights here. With screenHeight 320 and fontHeight 16:
                // (320 - 38 - 31 - 12 - 16 + 4) / 32 = 227 / 32 = 7 rows.
                visibleRows = (byte) ((GameConfig.screenHeight - 38 - 31 - 12 - GameConfig.fontHeight + 4) / (2 * GameConfig.fontHeight));
                break;

            case -81:
                loadItemData();
                rebuildLayout();
                break;

            // Codes -72 and -35 share initLayout. Only -72 then activates nameInput and deactivates
            // GameState's activeMenu, so both must already exist when that code is opened.
            case -72:
            case -35:
                initLayout();
                if (code == -72) {
                    nameInput.setActive(true);
                    GameState.getInstance().activeMenu.setActive(false);
                    viewMode = 0;
                }
                break;
            case -51:
                openRanking(title);
                break;
            case -50:
                refreshInfo();
                break;

            case -48:
                clearSelection2();
                tradeLocked = false;
                shopMode = 0;
                GameScreen2.getInstance().setPanelVisible(true);

                // Code -48 sends command 1 with -1 before it chooses labels. tabMode 1 selects
                // brotherLabels; every other value, including 0, selects masterLabels.
                NetworkSender.getInstance().sendCommand((byte) 1, -1);

                if (BattleUnit.instance.tabMode == 0) {
                    shopMenu = LayoutConstants.masterLabels;
                } else if (BattleUnit.instance.tabMode == 1) {
                    shopMenu = LayoutConstants.brotherLabels;
                } else {
                    shopMenu = LayoutConstants.masterLabels;
                }

                // Most tab screens call setup with the same first four arguments (4, 38,
                // rightMargin, 32). The last argument is the tab selected at the start.
                cursor.setup((short) 4, (short) 38, (short) LayoutConstants.rightMargin, (short) 32, shopMenu, (byte) tradeExp);

                cursor.focused = true;

                createScrollPane();
                break;
            case -44:
                // The rows are read at getSlotCount(): the function list's row chosen to open
                // this screen must not stay selected.
                clearSelection2();
                // Code -44 changes lineCount and setSoftKeys only when pendingList exists and is
                // non-empty. nextScreen is set to 3 in every case.
                if (GameState.getInstance().actionQueue != null && !GameState.getInstance().actionQueue.isEmpty()) {
                    lineCount = (short) GameState.getInstance().actionQueue.size();
                    setSoftKeys(1, 4, 2);
                }
                GameState.getInstance().nextScreen = 3;
                break;

            case -43:

                // Code -43 builds inventoryGrid only the first time. The overlay is switched on
                // while the slots are set up and switched off again at the end of this branch on
                // every path.
                if (GameState.getInstance().auxMenu == null) {

                    // The grid height is half of screenHeight minus the tab bar's right edge minus
                    // 24. For example, screenHeight 320 and BOTTOM 70 give 160 - 70 - 24 = 66.
                    GameState.getInstance().auxMenu = new InventoryGrid(4, 50, LayoutConstants.rightMargin, (GameConfig.screenHeight >> 1) - GameState.getInstance().tabBar.BOTTOM - 24, 16, true);
                    GameState.getInstance().auxMenu.setSelection(GameState.getInstance().scrollIndex, true);
                    GameState.tipBubble.setVisible(true);
                    GameState.getInstance().auxMenu.refresh();
                }

                // The tab bar and activeMenu are set up only when slotList has a first element.
                // Otherwise only updateMenuState runs.
                if (GameState.getInstance().hints != null && GameState.getInstance().hints[0] != null) {

                    cursor.setup((short) 12, (short) (GameConfig.screenHeight >> 1), (short) (GameConfig.screenWidth - 24), (short) 32, GameState.getInstance().hints, (byte) 0);
                    cursor.focused = false;
                    cursor.setSelectedIndex((byte) GameState.getInstance().scrollPos);

                    applyTheme((byte) 10);
                    if (GameState.getInstance().activeMenu == null) {

                        // activeMenu is created active only when inventoryGrid is inactive, so
                        // exactly one of the two takes input.
                        GameState.getInstance().activeMenu = new InventoryGrid(4, cursor.BOTTOM, LayoutConstants.rightMargin, GameConfig.screenHeight - 38 - cursor.BOTTOM - 6, 16, !GameState.getInstance().auxMenu.isActive());
                    }
                }

                updateMenuState();

                GameState.tipBubble.setVisible(false);
                break;
            case -39: {

                // Code -39 also builds the GameState tab bar and inventoryGrid on first use.
                // Unlike -43, it sets up cursor on every entry.
                if (GameState.getInstance().auxMenu == null) {

                    GameState.getInstance().tabBar.setup((short) 12, (short) 38, (short) (GameConfig.screenWidth - 24), (short) 32, GameState.getInstance().choices, (byte) 0);
                    GameState.getInstance().tabBar.focused = false;
                    GameState.getInstance().auxMenu = new InventoryGrid(4, GameState.getInstance().tabBar.BOTTOM, LayoutConstants.rightMargin, (GameConfig.screenHeight >> 1) - GameState.getInstance().tabBar.BOTTOM, 16, true);
                    GameState.getInstance().auxMenu.setSelection(GameState.getInstance().scrollIndex, true);
                    GameState.tipBubble.setVisible(true);
                    GameState.getInstance().auxMenu.refresh();
                }

                cursor.setup((short) 12, (short) (GameConfig.screenHeight >> 1), (short) (GameConfig.screenWidth - 24), (short) 32, GameState.getInstance().hints, (byte) 0);
                cursor.focused = false;
                cursor.setSelectedIndex((byte) GameState.getInstance().scrollPos);
                if (GameState.getInstance().activeMenu == null) {

                    // On first creation, activeMenu starts 32 pixels past the middle of the
                    // screen.
                    GameState.getInstance().activeMenu = new InventoryGrid(4, (GameConfig.screenHeight >> 1) + 32, LayoutConstants.rightMargin, GameConfig.screenHeight - 38 - cursor.BOTTOM, 16, !GameState.getInstance().auxMenu.isActive());
                    // The ware grid starts active: its tab is recorded for fire as an arrow key does.
                    changeState((byte) 2);
                } else {
                    // When activeMenu already exists, it takes the opposite active state to
                    // inventoryGrid. Focus then moves with changeState: 3 when activeMenu is
                    // active, 2 when inventoryGrid is.
                    GameState.getInstance().activeMenu.setActive(!GameState.getInstance().auxMenu.isActive());
                    if (GameState.getInstance().activeMenu.isActive()) {

                        changeState((byte) 3);
                    } else if (GameState.getInstance().auxMenu.isActive()) {

                        changeState((byte) 2);
                    }
                }
                GameState.tipBubble.setVisible(false);

                break;
            }

            case -36:
                // The sys_icon sheet is loaded only once. ensureLoaded is called before loadImage.
                if (GameState.getInstance().iconSheet == null) {

                    GameState gameState = GameState.getInstance();
                    ResourceLoader.init();
                    gameState.iconSheet = ResourceLoader.loadImage("sys_icon", "ui");
                }
                openMailList((short) 0);
                // Each row takes one font height here. The same example numbers give 227 / 16 = 14
                // rows.
                visibleRows = (byte) ((GameConfig.screenHeight - 38 - 31 - 12 - GameConfig.fontHeight + 4) / GameConfig.fontHeight);
                break;
            // Codes -33 and -32 share the three tab labels. -32 selects tab 1 and requests list
            // type 2; -33 selects tab 2 and requests list type 3. Each shows the panel and builds
            // the scroll pane before its request is sent.
            case -33:
            case -32:
                clearSelection2();
                tradeLocked = false;

                this.shopMenu = new String[]{"Danh sách", "Tên đen", "Kẻ thù"};
                if (code == -32) {
                    tradeMoney = 1;
                    cursor.setup((short) 4, (short) 38, (short) LayoutConstants.rightMargin, (short) 32, shopMenu, (byte) tradeMoney);
                    GameScreen2.getInstance().setPanelVisible(true);

                    createScrollPane();
                    NetworkSender.getInstance().requestList((byte) 1, (byte) 2, "");
                }
                if (code == -33) {
                    tradeMoney = 2;
                    cursor.setup((short) 4, (short) 38, (short) LayoutConstants.rightMargin, (short) 32, shopMenu, (byte) tradeMoney);

                    createScrollPane();
                    GameScreen2.getInstance().setPanelVisible(true);

                    NetworkSender.getInstance().requestList((byte) 1, (byte) 3, "");
                }

                cursor.focused = true;
                setSoftKeys(1, 4, 2);
                break;
            case -31:
                initFriendTab();
                break;

            case -26: {
                // Tags are parsed before wrapping. The same parsed text feeds itemList,
                // which is inset 12 pixels on each side of cell (2, 1) and is screenHeight - 74
                // tall.
                String text = TextUtil.parseTags(GameState.getInstance().detailQuery);
                cachedLines = TextUtil.wrapText(text, TextUtil.getPanelBottom() - 12);
                createScrollPane();
                itemList = new ScrollList(text, this.bounds.getCell(2, 1).getX() + 12, 42, this.bounds.getCell(2, 1).getWidth() - 24, GameConfig.screenHeight - 36 - 38, 6896918, (byte) 0);
                setSoftKeys(1, 100, 2);

                break;
            }
            case -25: {
                // Code -25 replaces npcTable with a new, empty Hashtable. Its message names the
                // HTTP or socket connection according to ClientConfig.useHttp.
                GameConfig.npcTable = new Hashtable();

                String text = new StringBuffer().append("Nhấn OK để bắt đầu kiểm tra kết nối mạng \n").append(ClientConfig.useHttp ? "\nHTTP连接\n" : "\nSOCKET 连接\n").toString();
                cachedLines = TextUtil.wrapText(text, TextUtil.getPanelBottom() - 12);
                createScrollPane();
                itemList = new ScrollList(text, this.bounds.getCell(2, 1).getX() + 12, 42, this.bounds.getCell(2, 1).getWidth() - 24, GameConfig.screenHeight - 36 - 38, 255, (byte) 0);
                setSoftKeys(1, 0, 2);

                break;
            }

            case -24:

                // The account name is spliced into the middle of the confirmation sentence.
                cachedLines = TextUtil.wrapText(new StringBuffer().append("Lưu ý: Bạn chỉ có thể thêm tiền vào cùng một tài khoản máy chủ, xác định là").append(GameState.getInstance().inputText).append("Nạp tiền?").toString(), TextUtil.getPanelBottom() - 12);
                createScrollPane();
                setSoftKeys(1, 0, 2);
                break;

            case -22:
                cachedLines = TextUtil.wrapText("Do sự cố truyền mạng, việc xác minh thông tin nạp tiền của bạn sẽ bị chậm vài phút. Bạn có thể quay lại trò chơi trước. Sau khi sạc lại, chúng tôi sẽ thông báo cho bạn dưới dạng email. Vui lòng kiểm tra email. Cảm ơn bạn đã thông cảm và hỗ trợ, tôi chúc bạn một trò chơi vui vẻ.", TextUtil.getPanelBottom() - 12);

                createScrollPane();
                setSoftKeys(1, 0, 2);

                break;

            case -20: {
                // Code -20 reads the mailList row at the role's selected index. Column 4 supplies
                // the face value, so that row needs at least five entries; the serial number and
                // password text are appended after it.
                String faceValue = ((String[]) GameState.getInstance().archive.elementAt(getInstance().getSlotCount()))[4];
                cachedLines = TextUtil.wrapText(new StringBuffer().append("Vui lòng xác nhận thông tin nạp tiền của bạn \n mệnh giá:").append(faceValue).append("\n序列号：").append(GameState.getInstance().searchText).append("\n密码：").append(GameState.getInstance().filterText).append("\n提示：若您选择的充值卡金额与您持有的充值卡面值不符，将导致交易失败，充值卡也可能失效").toString(), TextUtil.getPanelBottom() - 12);

                createScrollPane();
                setSoftKeys(1, 0, 2);
                break;
            }

            case -19:
                ChatMessageForm.getInstance().applyMode((byte) -19);
                break;

            case -18:

                // Code -18 wraps column 5 of the same selected mailList row.
                cachedLines = TextUtil.wrapText(((String[]) GameState.getInstance().archive.elementAt(getInstance().getSlotCount()))[5], TextUtil.getPanelBottom() - 12);

                createScrollPane();

                setSoftKeys(1, 0, 2);

                break;

            case -16: {

                // The title parameter shadows the field. Integer.parseInt(title) therefore still
                // reads the argument after this.title is given the fixed heading, and it throws
                // NumberFormatException if the argument is not numeric.
                this.title = "Nhập điểm";
                cachedLines = TextUtil.wrapText(((String[]) GameState.getInstance().sourceList.elementAt(Integer.parseInt(title)))[5], TextUtil.getPanelBottom() - 12);

                createScrollPane();

                GameState.getInstance().archive = new Vector(2, 2);
                // Column 2 of the chosen sourceList row is the category that filters allList
                // below.
                String category = ((String[]) GameState.getInstance().sourceList.elementAt(Integer.parseInt(title)))[2];

                // Every allList row whose column 2 equals the category goes into a new mailList,
                // in order. With no match, lineCount becomes 0.
                for (int index = 0; index < GameState.getInstance().outbox.size(); ++index) {
                    if (category.equals(((String[]) GameState.getInstance().outbox.elementAt(index))[2])) {
                        GameState.getInstance().archive.addElement(GameState.getInstance().outbox.elementAt(index));
                    }
                }

                lineCount = (short) GameState.getInstance().archive.size();
                setSoftKeys(1, 0, 2);

                break;
            }

            case -15:

                cachedLines = TextUtil.wrapText("Mỗi gói riêng lẻ có thể được mở rộng riêng biệt và nhiều khoản phí mở rộng sẽ tăng dần.", TextUtil.getPanelBottom() - 12);
                createScrollPane();
                // Code -15 makes mailList the same vector as the static backupList rather than a
                // copy.
                GameState.getInstance().archive = GameState.pool;
                lineCount = (short) GameState.getInstance().archive.size();
                setSoftKeys(1, 0, 2);
                break;

            case -11: {

                shopMenu = GameState.tokens;

                cursor.setup((short) 4, (short) 38, (short) LayoutConstants.rightMargin, (short) 32, shopMenu, (byte) 0);
                cursor.focused = true;
                createScrollPane();
                // The grid is 28 pixels narrower than cell (2, 1): 12 of inset plus 16.
                int width = bounds.getCell(2, 1).getWidth() - 12 - 16;
                // Subtraction binds tighter than the shift, so the remaining height is halved
                // before half a font height is taken off. With screenHeight 320, BOTTOM 70 and
                // fontHeight 16: (320 - 31 - 72 - 2) >> 1 = 107, and 107 - 8 = 99.
                int height = (GameConfig.screenHeight - 31 - (cursor.BOTTOM + 2) - 2 >> 1) - (GameConfig.fontHeight >> 1);
                GameState.getInstance().activeMenu = new InventoryGrid(14, cursor.BOTTOM + 8, width, height, GameState.keyBytes[0], false);
                // Loads the images for the type 0 property records so the new grid can draw them.
                refreshProperties(0);

                break;
            }

            case -7:
                initScreen();
                break;
            case -6:

                // Code -6 casts sessionSource to Combatant. Focus goes to the session's current
                // cursorIndex before state 4 is applied.
                GameState.getInstance().leftFighter = ((Combatant) GameState.getInstance().actor).asActor();
                GameState.getInstance().leftFighter.setFrame((byte) 0, GameState.getInstance().leftFighter.direction, (byte) 1);
                changeState((byte) 4);
                // The panel is centred for a width of 115: screenWidth 240 gives (240 - 115) >> 1 =
                // 62.
                effect = new BagPanel((short) (GameConfig.screenWidth - 115 >> 1), (short) 40, true, true, true, true);
                break;

            case 9:

                layoutExpanded();
                selectedTab = 1;
                selectedIndex = 0;
                canClose = false;
                menuCursor = -1;
                setSoftKeys(1, 4, 2);
                break;

            case 10: {
                // Inside case 10 this test is always true.
                if (code == 10) {
                    titleLines = shopLines;
                }
                initLayout2();
                showItems(GameState.getInstance().itemTable);
                // selectedTab is 1 when pendingStep holds any value other than -1, and 2 otherwise.
                if (GameState.getInstance().lastOption != -1) {
                    selectedTab = 1;
                } else {
                    selectedTab = 2;
                }
                menuLevel = 0;
                menuCount = 0;
                layoutStandard();
                showDetails = true;
                // Each opening replaces activeSession with a new tab list from
                // BattleUnit.instance.
                GameState.getInstance().leftFighter = BattleUnit.instance.asActor();
                GameState.getInstance().leftFighter.setFrame((byte) 0, GameState.getInstance().leftFighter.direction, (byte) 1);
                GameState.getInstance().leftFighter.shown = true;
                break;

            }
            case 11:

                initPrompt();
                break;

            case 34:
                setRows(GameState.getInstance().actionQueue);
                break;
            case 35:

                shopMenu = LayoutConstants.teamLabels;
                showList(code, GameState.getInstance().events);
                cursor.setup((short) 4, (short) 38, (short) LayoutConstants.rightMargin, (short) 32, shopMenu, tradeSlot);
                cursor.focused = true;
                createScrollPane();
                // The tab bar's right edge sets the space left for rows: (320 - 70 - 31 - 16) / 16
                // = 12 rows.
                visibleRows = (byte) ((GameConfig.screenHeight - cursor.BOTTOM - 31 - GameConfig.fontHeight) / GameConfig.fontHeight);

                break;

            // Codes 36 to 39 run only initLayout2 after the common reset.
            case 36:
            case 37:
            case 38:
            case 39:

                initLayout2();

                break;

            case 42:

              clearSelection2();
              // Code 42 restores the tab that was last stored in GameState.tabIndex.
              shopMode = GameState.getInstance().flagByte;

              cursor.setup((short) 4, (short) 38, (short) LayoutConstants.rightMargin, (short) 32, LayoutConstants.pageLabels, shopMode);
              cursor.focused = true;

              createScrollPane();

              updateItemCount();

              visibleRows = (byte) ((GameConfig.screenHeight - cursor.BOTTOM - 31 - GameConfig.fontHeight) / GameConfig.fontHeight);
              scrollOffset4 = 0;
              break;

            case 60:
                loadSettings();
                break;
            case 61:
                // Code 61 always opens on tab 0. The lists are built and initSlots runs before
                // loadListForType, which reads listA.
                shopMode = 0;

                buildActiveList();

                buildInactiveList();

                initSlots();
                shopMenu = LayoutConstants.itemTabLabels;
                loadListForType(shopMode);

                // This overload also receives screenWidth and panelHeight, so the tabs use the panel
                // size instead of the full screen.
                cursor.setup((short) 4, (short) 38, (short) LayoutConstants.rightMargin, (short) 32, shopMenu, shopMode, GameConfig.screenWidth, (short) LayoutConstants.panelHeight);

                createScrollPane();

                // Rows are measured against the panel: panelHeight 200 gives (200 - 25) / 16 = 10
                // rows.
                visibleRows = (byte) ((LayoutConstants.panelHeight - 25) / GameConfig.fontHeight);
                break;

            case 63:

                // Code 63 does not reset shopMode, so the tab last used on any tabbed screen is
                // kept.
                clearDetail();
                if (GameState.getInstance().topImage == null) {
                    GameState gameState = GameState.getInstance();
                    ResourceLoader.init();
                    gameState.topImage = ResourceLoader.loadImage("done", "ui");
                }
                shopMenu = LayoutConstants.skillTabLabels;
                loadTasks();
                cursor.setup((short) 4, (short) 38, (short) LayoutConstants.rightMargin, (short) 32, shopMenu, shopMode);
                cursor.focused = true;
                createScrollPane();
                visibleRows = (byte) ((GameConfig.screenHeight - cursor.BOTTOM - 31 - GameConfig.fontHeight) / GameConfig.fontHeight);
                scrollOffset4 = 0;
                break;

        }

        // Recorded for every code, including codes with no case.
        this.mode = code;

    }

    /**
     * Looks up the inner table for type using an Integer key and loads a "prop" image for each
     * Item2's code. A null or empty outer table, or a missing key, loads nothing.
     */
    public void refreshProperties(int type) {
        if (GameState.getInstance().buffs != null && GameState.getInstance().buffs.size() > 0) {

            Hashtable table = (Hashtable) GameState.getInstance().flagTable.get(new Integer(type));

            if (table != null) {
                Enumeration elements = table.elements();

                while (elements.hasMoreElements()) {
                    Item2 record = (Item2) elements.nextElement();

                    String recordTitle = record.title;

                    short recordCode = record.code;

                    BattleScreen.getInstance().loadImage(recordCode, "prop");
                }
            }

        }

    }

    /**
     * Tabs 0 and 1 reload a unit list and tab 2 reloads properties. Any other tab value does
     * nothing.
     */
    private void reloadCurrentTab() {
        if (this.shopMode != 0 && this.shopMode != 1) {
            if (this.shopMode == 2) {
                reloadProperties();

            }
        } else loadListForType(this.shopMode);

    }

    /**
     * Fills the current list from listA for type 0 and from listB for any other type, then loads
     * each unit's image.
     */
    private void loadListForType(byte type) {
        clearSelection2();
        lineCount = 0;

        // The || short-circuits, so isEmpty is reached only for a list that is not null. A null or
        // empty list leaves the count at 0, keeps the default setSoftKeys and returns before
        // messageView is built.
        if ((type == (byte) 0 ? GameState.getInstance().lines == null : GameState.getInstance().marks == null) || (type == (byte) 0 ? GameState.getInstance().lines.isEmpty() : GameState.getInstance().marks.isEmpty())) {

            lineCount = 0;

            setSoftKeys(1, 100, 2);
            return;
        }

        lineCount = type == (byte) 0 ? (short) GameState.getInstance().lines.size() : (short) GameState.getInstance().marks.size();

        // The list size is read again on every pass. The short index is compared after widening to
        // int.
        for (short index = 0; index < (type == (byte) 0 ? GameState.getInstance().lines.size() : GameState.getInstance().marks.size()); ++index) {
            short unitId = ((Unit) (type == (byte) 0 ? GameState.getInstance().lines.elementAt(index) : GameState.getInstance().marks.elementAt(index))).hp;

            // Each unit's savedId is the code of the "prop" image it loads.
            BattleScreen.getInstance().loadImage(unitId, "prop");

        }

        // messageView is rebuilt only for a list that has items, sized to the panel bottom and the
        // font height.
        GameState.getInstance().xs = GraphicsUtil.createFilledArray(TextUtil.getPanelBottom(), (short) GameConfig.fontHeight, 1144385017);
        setSoftKeys(1, 4, 2);
    }

    // ---- moved from BattleUi.3.java ----
    /**
     * Resets selection and scrolling, counts the entries in `GameState.itemList`, asks
     * `BattleScreen` to load a "prop" image for each entry, then calls `setSoftKeys(1, 4, 2)`, the same
     * call the back key makes when leaving a non-zero `state`.
     */
    public void reloadProperties() {
        clearSelection2();
        lineCount = 0;
        lineCount = (short) GameState.getInstance().notes.size();
        for (int i = 0; i < lineCount; i++) {
            Item2 playerData = (Item2) GameState.getInstance().notes.elementAt(i);
            // Entries whose timestamp is zero are skipped, so no image load is requested for them.
            if (playerData.timestamp != 0) {
                short propByteId = playerData.code;
                BattleScreen.getInstance().loadImage(propByteId, "prop");
            }
        }
        // The expected count is exactly 3; any other count is only logged, and loading continues.
        if (3 != lineCount) {
            DebugLog.getInstance().log("Error!  天书默认数量只能为3!");
        }
        setSoftKeys(1, 4, 2);
    }

    /**
     * Puts the scrolled text back at its starting offset and delays any movement until `timer` has
     * run down from 3000 again.
     */
    public void resetScroll() {
        scrollOffset4 = 0;
        timer = 3000;
        scrollDirection = 2;
    }

    /**
     * Resets the list selection, the scroll offset, the column and the text scroll together, so a
     * new list never opens partway scrolled.
     */
    public void clearSelection2() {
        selectedIndex = 0;
        scrollOffset3 = 0;
        menuCount = 0;
        resetScroll();
    }

    /**
     * `top` is the top edge of the viewport and `height` is its height; the text
     * itself is always drawn at horizontal position 15.
     */
    public void drawScrollRows(Graphics g, String[] lines, short top, short height) {
        if (lines == null) {
            return;
        }
        // Scrolls only when the text is taller than the viewport. For example, with a font height
        // of 16, five lines make 80 px; in a 60 px viewport the offset drops by 2 per call, and
        // once it falls below -80 it jumps to 60, so the text re-enters from the bottom.
        if (timer <= 0 && lines.length * GameConfig.fontHeight > height) {
            scrollOffset4 -= scrollDirection;

            if (scrollOffset4 < -(lines.length * GameConfig.fontHeight)) {
                scrollOffset4 = height;
            }
        }

        // Clips to the full width and the viewport height plus 2 px, then resets the clip to a
        // band from the top of the screen of height `menuX` + 18 so later drawing is not cut off.
        g.setClip(0, top, GameConfig.screenWidth, height + 2);
        BattleScreen.getInstance().drawLines(g, lines, 15, top + scrollOffset4, (byte) 20);
        g.setClip(0, 0, GameConfig.screenWidth, menuX + 18);
    }

    /**
     * Same looping scroll as `drawScrollRows`, but takes the left edge as `x` and the top as `y`,
     * and uses `width` as the viewport height.
     */
    public void drawTextRows(Graphics g, String[] lines, short x, short y, short width) {
        if (lines == null) return;
        if (timer <= 0 && lines.length * GameConfig.fontHeight > width) {
            scrollOffset4 -= scrollDirection;

            if (scrollOffset4 < -(lines.length * GameConfig.fontHeight)) {
                scrollOffset4 = width;
            }
        }

        g.setClip(0, y, GameConfig.screenWidth, width + 2);
        BattleScreen.getInstance().drawLines(g, lines, x, y + scrollOffset4, (byte) 20);
        g.setClip(0, 0, GameConfig.screenWidth, menuX + 18);
    }


    /**
     * Splits the full screen (`GameConfig.screenWidth` wide, `GameConfig.screenHeight` high) into a
     * `GridTable` of 4 rows and 1 column, then derives the list box from cell (2,1) and the tab
     * strip from cell (3,1).
     */
    private void initLayout() {

        ItemGrid layout = new ItemGrid(
                (short) 0, (short) 0,
                GameConfig.screenWidth, GameConfig.screenHeight,
                (short) 4, (short) 1,
                new short[]{15, 22, 37, 64},
                new short[]{100}
        );

        // Insets the list box by 16 px on the left and narrows it by 32 px; for a cell at x=0 with
        // width 240 this gives `infoPanelX`=16 and `infoColumnWidth`=208.
        infoPanelX = (short) (layout.getCell(2, 1).getX() + 13 + 3);
        scrollOffset2 = layout.getCell(2, 1).getY();
        infoColumnWidth = (short) (layout.getCell(2, 1).getWidth() - 26 - 6);
        pageCount = layout.getCell(2, 1).getHeight();

        // The tab strip sits 10 px below the top of cell (3,1), is always 32 px high and uses the
        // same 32 px width reduction.
        selectionLimit = (short) (layout.getCell(3, 1).getY() + 10);
        detailPadding = (short) (layout.getCell(3, 1).getWidth() - 26 - 6);
        listPadding = 32;

        cursor.setup(infoPanelX, selectionLimit, detailPadding, listPadding, LayoutConstants.equipLabels, (byte) 0);

        menuTop = (short) (selectionLimit + listPadding);

        // The grid inside the list box is inset a further 8 px on each side and 2 px down, so it
        // fits inside the border drawn by `drawLayout`.
        int listInnerX = infoPanelX + 8;
        int listInnerY = scrollOffset2 + 2;
        int listInnerW = infoColumnWidth - 16;
        short listInnerH = pageCount;

        nameInput = new InventoryGrid(listInnerX, listInnerY, listInnerW, listInnerH, GameState.getInstance().marginGap, false);

        short menuY = menuTop;

        // The lower grid is stored in `GameState`, where other code reads it; its height is the
        // screen height less 32 px and less `cursor.BOTTOM`.
        GameState.getInstance().activeMenu = new InventoryGrid(listInnerX, menuY, listInnerW, GameConfig.screenHeight - 32 - cursor.BOTTOM, GameState.getInstance().panelHeight, true);

        // Focus starts on the lower grid.
        viewMode = 2;
    }

    /**
     * Drops both item maps and both grids; `initLayout` must run again before `drawLayout`,
     * `handleKey` or `updateHover`, which all use the grids.
     */
    private void clearLayout() {
        GameState.getInstance().eventTable = null;
        GameState.getInstance().spriteIndex = null;
        nameInput = null;
        GameState.getInstance().activeMenu = null;
    }

    /**
     * Paints the title header, the bordered upper grid with `itemMap`, the tab strip, and the
     * bordered lower grid with `subItemMap`; the lower border leaves 40 px free at the bottom of
     * the screen for the rank list drawn last.
     */
    private void drawLayout() {

        GameScreen2.getInstance().drawHeader(GameScreen2.graphics, title);

        GraphicsUtil.drawBorder(infoPanelX, scrollOffset2, infoColumnWidth, pageCount, LayoutConstants.colorPalette11, true);
        nameInput.drawItems(GameState.getInstance().eventTable);

        cursor.paint(GameScreen2.graphics);

        GraphicsUtil.drawBorder(infoPanelX, menuTop, detailPadding, GameConfig.screenHeight - menuTop - 40, LayoutConstants.colorPalette10, true);
        GameState.getInstance().activeMenu.drawItems(GameState.getInstance().scriptTable);

        drawCoinValue(GameScreen2.graphics, BattleUnit.clearCounter, -1, menuX, true);
    }


    /**
     * Acts only when the tab index has changed since the last call. Tabs 0 to 3 show the panel and
     * send commands 1, 2, 3 and 5; for example, moving from tab 2 to tab 3 sends 5. Any other
     * index is recorded but sends nothing.
     */
    public void updateSelection() {
        if (selectedMenuIndex != cursor.getSelectedIndex()) {
            selectedMenuIndex = cursor.getSelectedIndex();
            switch (selectedMenuIndex) {
                case 0:
                    GameScreen2.getInstance().setPanelVisible(true);
                    NetworkSender.getInstance().sendCommand((byte) 1);
                    break;
                case 1:
                    GameScreen2.getInstance().setPanelVisible(true);
                    NetworkSender.getInstance().sendCommand((byte) 2);
                    break;
                case 2:
                    GameScreen2.getInstance().setPanelVisible(true);
                    NetworkSender.getInstance().sendCommand((byte) 3);
                    break;
                case 3:
                    GameScreen2.getInstance().setPanelVisible(true);
                    NetworkSender.getInstance().sendCommand((byte) 5);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Key codes 1 and 2 move up and down, 3 and 4 move left and right, 5 builds a list of choices,
     * and 6 backs out. Movement keys are read according to the part that has focus
     * (`viewMode`).
     */
    private void handleKey(byte keyCode) {
        String[] options = null;
        switch (viewMode) {
            case 0:
                switch (keyCode) {
                    case 1:
                        // Up on the top row of the upper grid does nothing; it neither wraps nor
                        // moves focus.
                        if (nameInput.getSelectedRow() > 0) {
                            nameInput.moveUp();
                            selectItem(GameState.getInstance().eventTable, nameInput.getSelectedIndex());
                        }
                        break;
                    case 2:
                        // Down from the last row of the upper grid moves focus to the tab strip.
                        if (nameInput.getSelectedRow() < nameInput.getTotalRows() - 1) {
                            nameInput.moveDown();
                            selectItem(GameState.getInstance().eventTable, nameInput.getSelectedIndex());
                        } else {
                            nameInput.setActive(false);
                            cursor.focused = true;
                            viewMode = 1;
                        }
                        break;
                    case 3:
                        nameInput.moveLeft();
                        selectItem(GameState.getInstance().eventTable, nameInput.getSelectedIndex());
                        break;
                    case 4:
                        nameInput.moveRight();
                        selectItem(GameState.getInstance().eventTable, nameInput.getSelectedIndex());
                        break;
                    case 5:
                        // A closed shop always overrides the selection and gives a single choice.
                        // Otherwise an occupied cell (its index is a key in `itemMap`) gives six
                        // choices, and an empty cell gives three.
                        if (BattleUnit.instance.shopOpen) {
                            options = new String[]{"Đóng cửa hàng"};
                        } else if (GameState.getInstance().eventTable != null && GameState.getInstance().eventTable.containsKey(new Integer(nameInput.getSelectedIndex()))) {
                            options = new String[]{"Xem thuộc tính", "Thay đổi giá", "Thu hồi hàng hóa", "Mở cửa hàng", "Đóng cửa hàng", "Thay đổi tên cửa hàng"};
                        } else {
                            options = new String[]{"Mở cửa hàng", "Đóng cửa hàng", "Thay đổi tên cửa hàng"};
                        }
                        break;
                }
                break;
            case 1:
                switch (keyCode) {
                    // From the tab strip, up goes back to the upper grid and down to the lower
                    // grid, each re-selecting its current cell. Left and right change the tab and
                    // clear the item selection with (null, -1).
                    case 1:
                        cursor.focused = false;
                        nameInput.setActive(true);
                        viewMode = 0;
                        selectItem(GameState.getInstance().eventTable, nameInput.getSelectedIndex());
                        break;
                    case 2:
                        cursor.focused = false;
                        GameState.getInstance().activeMenu.setActive(true);
                        viewMode = 2;
                        selectItem(GameState.getInstance().scriptTable, GameState.getInstance().activeMenu.getSelectedIndex());
                        break;
                    case 3:
                        cursor.movePrevious();
                        selectItem(null, -1);
                        break;
                    case 4:
                        cursor.moveNext();
                        selectItem(null, -1);
                        break;
                    case 5:
                        if (BattleUnit.instance.shopOpen) {
                            options = new String[]{"Đóng cửa hàng"};
                        } else {
                            options = new String[]{"Mở cửa hàng", "Đóng cửa hàng", "Thay đổi tên cửa hàng"};
                        }
                        break;
                }
                // Called after every key in the tab context so that a tab change sends its command
                // at once.
                updateSelection();
                break;
            case 2:
                switch (keyCode) {
                    case 1:
                        // Up from the top row of the lower grid moves focus to the tab strip; down
                        // on its last row does nothing.
                        if (GameState.getInstance().activeMenu.getSelectedRow() > 0) {
                            GameState.getInstance().activeMenu.moveUp();
                            selectItem(GameState.getInstance().scriptTable, GameState.getInstance().activeMenu.getSelectedIndex());
                        } else {
                            GameState.getInstance().activeMenu.setActive(false);
                            cursor.focused = true;
                            viewMode = 1;
                        }
                        break;
                    case 2:
                        if (GameState.getInstance().activeMenu.getSelectedRow() < GameState.getInstance().activeMenu.getTotalRows() - 1) {
                            GameState.getInstance().activeMenu.moveDown();
                            selectItem(GameState.getInstance().scriptTable, GameState.getInstance().activeMenu.getSelectedIndex());
                        }
                        break;
                    case 3:
                        GameState.getInstance().activeMenu.moveLeft();
                        selectItem(GameState.getInstance().scriptTable, GameState.getInstance().activeMenu.getSelectedIndex());
                        break;
                    case 4:
                        GameState.getInstance().activeMenu.moveRight();
                        selectItem(GameState.getInstance().scriptTable, GameState.getInstance().activeMenu.getSelectedIndex());
                        break;
                    case 5:
                        if (BattleUnit.instance.shopOpen) {
                            options = new String[]{"Đóng cửa hàng"};
                        } else if (GameState.getInstance().scriptTable != null && GameState.getInstance().scriptTable.containsKey(new Integer(GameState.getInstance().activeMenu.getSelectedIndex()))) {
                            options = new String[]{"Xem thuộc tính", "Kệ hàng hóa", "Mở cửa hàng", "Đóng cửa hàng", "Thay đổi tên cửa hàng"};
                        } else {
                            options = new String[]{"Mở cửa hàng", "Đóng cửa hàng", "Thay đổi tên cửa hàng"};
                        }
                        break;
                }
                break;
        }

        // `options` is set only when key 5 is pressed, so choices are sent at most once per key
        // and are tagged with the current `mode`.
        if (options != null && !options.equals("")) {
            BattleScreen.getInstance().sendChoices(mode, options, (byte) 5);
        }

        // The back key is handled after the focus switch, whatever part has focus. It always
        // clears `squadVectors` (unlocking selection) and resets `selectedItemId` to -1, then
        // either leaves a sub-state or, from state 0, sends pending data and tears down the
        // layout.
        if (keyCode == 6) {
            if (BattleScreen.getInstance().messageQueues != null) {
                BattleScreen.getInstance().messageQueues = null;
                GameState.getInstance().soundOn = false;
            }

            GameState.getInstance().slot = -1;
            if (state != 0) {
                state = 0;
                setSoftKeys(1, 4, 2);
            } else {
                sendPending();
                clearLayout();
            }
        }
    }

    /**
     * Hit-tests a tap against the upper grid, then the tab strip, then the lower grid; the else-if
     * chain moves focus to the first match only. All three widgets still get their own press
     * handling on every call, and `updateSelection` runs after the tab strip's touch handling.
     */
    private void updateHover() {

        if (GameScreen2.getInstance().consumeTap(nameInput.getX(), nameInput.getY(), nameInput.getContentWidth(), nameInput.getContentHeight())) {
            if (viewMode != 0) {
                cursor.focused = false;
                GameState.getInstance().activeMenu.setActive(false);

                nameInput.setActive(true);
                viewMode = 0;
            }
        } else if (GameScreen2.getInstance().consumeTap(infoPanelX, selectionLimit, detailPadding, listPadding)) {
            if (viewMode != 1) {
                cursor.focused = true;
                nameInput.setActive(false);
                GameState.getInstance().activeMenu.setActive(false);

                viewMode = 1;
            }
        } else if (GameScreen2.getInstance().consumeTap(GameState.getInstance().activeMenu.getX(), GameState.getInstance().activeMenu.getY(),
                GameState.getInstance().activeMenu.getContentWidth(), GameState.getInstance().activeMenu.getContentHeight())) {

            if (viewMode != 2) {
                cursor.focused = false;
                nameInput.setActive(false);

                GameState.getInstance().activeMenu.setActive(true);
                viewMode = 2;
            }
        }

        nameInput.handlePress();

        cursor.handleTouch();
        updateSelection();

        GameState.getInstance().activeMenu.handlePress();
    }

    /**
     * An active `MenuScreen2` takes over painting entirely; otherwise `state` 2 paints nothing,
     * and every other state paints the panel for `mode` followed by the shared layers.
     */
    public void paint(Graphics g) {

        if (MenuScreen2.getInstance() != null) {
            MenuScreen2.getInstance().paint(g);
        } else if (state != 2) {
            switch (mode) {

                case -127:
                    drawPanel(g);
                    break;

                case -86:
                    drawPost(g, GameState.getInstance().detailInfo);
                    break;

                case -39:
                    drawSecondaryPanel(g);
                    break;

                case -43:
                    drawItemPanel(g);
                    break;

                case -48:
                    drawRelationTab(g);
                    break;

                case -50:
                    drawInfoTab(g);
                    break;

                case -51:
                    drawHeaderTab(g);
                    break;

                case -18:
                case -20:
                case -22:
                case -24:
                    drawBackground(g);
                    break;

                case -25:
                    // Joins the `npcTable` values stored under keys 0 to size-1 into one string,
                    // wraps it to the panel bottom minus 12, and refreshes `itemList` on
                    // every frame before the list panel is drawn.
                    if (GameConfig.npcTable != null && GameConfig.npcTable.size() != 0) {
                        String ss = "";
                        String sss = "";
                        for (int i1 = 0; i1 < GameConfig.npcTable.size(); i1++) {
                            sss = (String) GameConfig.npcTable.get(new Integer(i1));
                            ss += (String) GameConfig.npcTable.get(new Integer(i1));
                        }
                        int yy = TextUtil.getPanelBottom() - 12;
                        cachedLines = TextUtil.wrapText(ss, yy);
                        itemList.setItems(cachedLines);
                    }
                    drawListPanel(g);
                    break;

                case -11:
                    drawShopPanel(g);
                    break;

                case 34:
                    drawRankTab(g);
                    break;

                case 35:
                    drawTeamTab(g);
                    break;

                case -26:
                    drawListPanel(g);
                    break;

                case -31:
                case -32:
                case -33:
                    drawFriendTab(g);
                    break;

                case 42:
                    drawCategoryItems(g);
                    break;

                case -6:
                    // After painting the details, if there is neither a pending skill nor a
                    // pending target, the scene changes to 3; the return skips soft keys, overlay
                    // and popup for this frame.
                    short y1 = (short) (detailScroll + 9 + GameConfig.fontHeight * 2 + 13);
                    paintDetails(g);
                    if (GameState.getInstance().actor == null && GameState.getInstance().history == null) {
                        SceneManager.getInstance().removeLayer(3);
                        return;
                    }
                    break;

                case -7:
                    drawContent(g);
                    break;

                case 61:
                    drawSkillPanel(g);
                    break;

                case -91:
                    drawNpcList(g);
                    break;

                case -88:
                    drawSplash(g);
                    break;

                case -84:
                    drawAbout(g);
                    break;

                case -83:
                case -80:
                    drawItemList(g);
                    break;

                case -81:
                    drawShortcutScreen(g);
                    break;

                case 11:
                    drawHoleSelect(g);
                    break;

                case 1:
                    drawDescriptionPanel(g);
                    break;

                case 60:
                    drawSettings(g);
                    break;

                case -15:
                    drawStandardPanel(g, (byte) -15);
                    break;

                case -16:
                    drawStandardPanel(g, (byte) -16);
                    break;

                case -87:
                case -89:
                    drawEntryDetail(g, GameState.getInstance().archive);
                    break;

                case -85:
                    drawPagedList(g, GameState.getInstance().actionQueue);
                    break;

                case -36:
                    drawVectorTab(g, GameState.getInstance().actionQueue);
                    break;

                case -44:
                    // The NPC dialogs' frame (as mode 1 and the entry's MenuScreen2): rows from fontHeight + 16, where the touch reads them.
                    GameScreen2.getInstance().drawTitledPanelWithBack(g, title, 9263661, lineCount, getSlotCount(), visibleRows);
                    drawList(g, mode, GameState.getInstance().actionQueue, (short) 12, (short) (GameConfig.fontHeight + 16), selectedIndex, scrollOffset3, visibleRows);
                    break;

                case -70:
                case 10:
                case 36:
                case 37:
                case 38:
                case 39:
                    drawBackpack(g);
                    break;

                case -72:
                case -35:
                    drawLayout();
                    break;

                case 63:
                    drawOverlay(g);
                    break;

                default:
                    break;
            }


            // Soft keys and the overlay are drawn only when no popup layer is open. Soft keys also
            // need either no tip layer, or `layerCode` 9 with `softKeys` present.
            if (GameScreen2.getInstance().popupLayer == null) {
                if ((GameScreen2.getInstance().tipLayer == null) || ((GameScreen2.getInstance().tipLayer != null) && (layerCode == 9) && (softKeys != null))) {

                    GameScreen2.getInstance().drawSoftKeys(g, softKeys[0], softKeys[1], softKeys[2], enabled);
                }

                if (GameState.tipBubble.isVisible()) {
                    // The overlay is painted only for this fixed set of modes; in every other mode
                    // it stays hidden even when it reports that it is showing.
                    if ((mode == 1) || (mode == 10) || (mode == 39) || (mode == -70) || (mode == 36) || (mode == 38) || (mode == 37) || (mode == -72) || (mode == -35) || (mode == 37) || (mode == 11) || (mode == -11) || (mode == -127) || (mode == -81) || (mode == -39) || (mode == -43) ||
                            (mode == -6)) {

                        GameState.tipBubble.paint(g);
                    }
                }
            }

            if (characterInfo != null) {
                characterInfo.paint(g);
            }
        }
    }

    /**
     * Draws the titled screen and a bordered header strip below the tabs. Tabs 0 and 1 draw four
     * column headers and list `units` or `unitsAlt`; tab 2 draws three item headers and lists
     * `itemList` with a fixed 3 rows and 25 px padding. The rating panel is drawn on top when
     * `drawHighlight` is set, and skill points are shown at the bottom.
     */
    private void drawSkillPanel(Graphics g) {

        drawTitledScreen(g, title);

        // Space for the scrollbar is reserved only while progress is visible; for example, a width
        // of 240 with a 4 px bar gives a strip width of 240 - 12 - 4 - 4 = 220.
        scrollbarWidth = (GameScreen2.getInstance().progressVisible) ? (int) ScrollList.scrollBarWidth : 0;
        final int tabHeight = GameConfig.fontHeight + 4;

        int tabX = 8;
        int tabY = cursor.BOTTOM + 1;
        int tabWidth = GameConfig.screenWidth - 12 - 4 - scrollbarWidth;

        GraphicsUtil.drawBorder(tabX, tabY, tabWidth, tabHeight, new int[]{15195580}, true);

        if (shopMode == 0) {
            int columnXBase = 12;

            final short tabYpos = cursor.getRectA()[1];
            final short headerYpos = (short) (tabYpos + 5);

            // In tabs 0 and 1 the headers move left by `scrollbarWidth`, so they stay aligned with
            // list columns that lose that width.
            GraphicsUtil.drawStringFlags(LayoutConstants.columnHeaders[0], (short) (columnXBase + 20 - scrollbarWidth), headerYpos, LayoutConstants.panelWidth - 20, 20, (short) 6, 0);

            GraphicsUtil.drawStringFlags(LayoutConstants.columnHeaders[1], (short) (columnXBase + LayoutConstants.thirdWidth - scrollbarWidth), headerYpos, LayoutConstants.panelWidth - LayoutConstants.thirdWidth, 20, (short) 6, 0);

            GraphicsUtil.drawStringFlags(LayoutConstants.columnHeaders[2], (short) (columnXBase + LayoutConstants.fiveSeventhsWidth - scrollbarWidth), headerYpos, LayoutConstants.panelWidth - LayoutConstants.fiveSeventhsWidth, 20, (short) 6, 0);

            GraphicsUtil.drawStringFlags(LayoutConstants.columnHeaders[3], (short) (columnXBase + LayoutConstants.widthMinus19 - scrollbarWidth), headerYpos, LayoutConstants.panelWidth - LayoutConstants.widthMinus19, 20, (short) 17, 0);

            drawList(g, mode, GameState.getInstance().lines, (short) 12, (short) (tabYpos + 25), selectedIndex, scrollOffset3, visibleRows);

        } else if (shopMode == 1) {
            int columnXBase = 12;

            final short tabYpos = cursor.getRectA()[1];
            final short headerYpos = (short) (tabYpos + 5);

            GraphicsUtil.drawStringFlags(LayoutConstants.columnHeaders[0], (short) (columnXBase + 20 - scrollbarWidth), headerYpos, LayoutConstants.panelWidth - 20, 20, (short) 6, 0);

            GraphicsUtil.drawStringFlags(LayoutConstants.columnHeaders[1], (short) (columnXBase + LayoutConstants.thirdWidth - scrollbarWidth), headerYpos, LayoutConstants.panelWidth - LayoutConstants.thirdWidth, 20, (short) 6, 0);

            GraphicsUtil.drawStringFlags(LayoutConstants.columnHeaders[2], (short) (columnXBase + LayoutConstants.fiveSeventhsWidth - scrollbarWidth), headerYpos, LayoutConstants.panelWidth - LayoutConstants.fiveSeventhsWidth, 20, (short) 6, 0);

            // Differs from tab 0 only in the flags value (10, not 17) given for the fourth header.
            GraphicsUtil.drawStringFlags(LayoutConstants.columnHeaders[3], (short) (columnXBase + LayoutConstants.widthMinus19 - scrollbarWidth), headerYpos, LayoutConstants.panelWidth - LayoutConstants.widthMinus19, 20, (short) 10, 0);

            drawList(g, mode, GameState.getInstance().marks, (short) 12, (short) (tabYpos + 25), selectedIndex, scrollOffset3, visibleRows);

        } else if (shopMode == 2) {

            int columnXBase = 12;
            final short tabYpos = cursor.getRectA()[1];
            final short headerYpos = (short) (tabYpos + 5);

            // Item headers in tab 2 are not shifted for the scrollbar; the third header spans the
            // full panel width from the base x and is placed by its flags value.
            GraphicsUtil.drawStringFlags(LayoutConstants.itemColumnHeaders[0], (short) (columnXBase + 0), headerYpos, LayoutConstants.panelWidth - 0, 20, (short) 6, 0);

            GraphicsUtil.drawStringFlags(LayoutConstants.itemColumnHeaders[1], (short) (columnXBase + LayoutConstants.threeFifthsWidth), headerYpos, LayoutConstants.panelWidth - LayoutConstants.threeFifthsWidth, 20, (short) 6, 0);

            GraphicsUtil.drawStringFlags(LayoutConstants.itemColumnHeaders[2], columnXBase, headerYpos, LayoutConstants.panelWidth, 20, (short) 10, 0);

            final int sectionPadding = 25;
            drawList(g, mode, GameState.getInstance().notes, (short) columnXBase, (short) (tabYpos + sectionPadding), selectedIndex, scrollOffset3, (byte) 3, sectionPadding);
        }

        if (drawHighlight) {
            drawRatingPanel(g);
        }

        // Places the skill-point line one font height plus 4 px above the bottom edge, centred
        // horizontally.
        int dims1 = GameConfig.screenHeight - GameConfig.fontHeight - 4;

        g.setColor(0);
        g.drawString("Điểm kỹ năng:" + BattleUnit.instance.skillId, GameConfig.screenWidth / 2, dims1, Graphics.TOP | Graphics.HCENTER);
    }

    /**
     * Draws two stacked bordered boxes of equal height. The upper box shows the wrapped title of
     * the unit at `getSlotCount()`, and the lower box shows that unit's nickname. Tab 0 reads
     * `units`; every other tab, tab 2 included, reads `unitsAlt`.
     */
    private void drawRatingPanel(Graphics g) {

        final String sampleText2 = "Đánh giá hiện tại";
        final String sampleText3 = "Cấp độ tiếp theo";

        GameScreen2.getInstance().drawHeader(g, "Học kỹ năng");

        // With a screen height of 320, h1 = 239 and `halfH1` = (239 - 8) >> 1 = 115, because
        // subtraction binds tighter than the shift; the second box starts 4 px below the first.
        int h1 = GameConfig.screenHeight - 38 - 31 - 12;
        int w1 = GameConfig.screenWidth - 24;

        int start = 18;
        int offy = 46;
        // For a width of 240, `w1` = 216 and the text width is 204; that width is used both for
        // the border and for wrapping.
        int textWidth = w1 - 12;
        int halfH1 = h1 - 8 >> 1;
        GraphicsUtil.drawBorder(start, offy, textWidth, halfH1, new int[]{14995858, 16642234}, true);

        Unit unit = null;
        String[] lines = null;
        if (shopMode == 0) {
            unit = (Unit) GameState.getInstance().lines.elementAt(getInstance().getSlotCount());

            String str2 = TextUtil.parseTags(unit.title);
            lines = TextUtil.wrapText(str2, textWidth);
        } else {
            unit = (Unit) GameState.getInstance().marks.elementAt(getInstance().getSlotCount());

            String str2 = TextUtil.parseTags(unit.title);
            lines = TextUtil.wrapText(str2, textWidth);
        }

        GraphicsUtil.drawString(sampleText2, GameConfig.screenWidth >> 1, offy, 9263661, Graphics.TOP | Graphics.HCENTER);
        // The visible text height is the box height less the heading line and half a font height,
        // plus 2 px, so the wrapped lines stay inside the border.
        TextUtil.drawScrollListReverse(g, lines, start, offy + GameConfig.fontHeight, halfH1 - (GameConfig.fontHeight >> 1) + 2 - GameConfig.fontHeight, 9263661, Graphics.TOP | Graphics.LEFT);

        GraphicsUtil.drawBorder(start, offy + halfH1 + 4, textWidth, halfH1, new int[]{14995858, 16642234}, true);

        Unit unit1 = null;
        String[] lines1 = null;
        if (shopMode == 0) {
            unit1 = (Unit) GameState.getInstance().lines.elementAt(getInstance().getSlotCount());

            String str2 = TextUtil.parseTags(unit1.nickname);
            lines1 = TextUtil.wrapText(str2, textWidth);
        } else {
            unit1 = (Unit) GameState.getInstance().marks.elementAt(getInstance().getSlotCount());

            String str2 = TextUtil.parseTags(unit1.nickname);
            lines1 = TextUtil.wrapText(str2, textWidth);
        }

        GraphicsUtil.drawString(sampleText3, GameConfig.screenWidth >> 1, offy + halfH1 + 4, 9263661, Graphics.TOP | Graphics.HCENTER);
        TextUtil.drawScrollListReverse(g, lines1, start, offy + halfH1 + 4 + GameConfig.fontHeight, halfH1 - (GameConfig.fontHeight >> 1) + 2 - GameConfig.fontHeight, 9263661, Graphics.TOP | Graphics.LEFT);
    }


    /**
     * Builds the active list before the inactive one.
     */
    public void init2() {
        buildActiveList();
        buildInactiveList();
    }

    /**
     * Uses `command` as a key into `subItemMap`, not as an opcode. When an entry is found, its
     * timestamp is sent with `index`; a null map or a missing key sends nothing.
     */
    public void onItemUpdate(byte command, byte index) {
        Item2 info = null;

        if (GameState.getInstance().scriptTable != null && GameState.getInstance().scriptTable.containsKey(new Integer(command))) {
            info = (Item2) GameState.getInstance().scriptTable.get(new Integer(command));

            if (info != null) {
                NetworkSender.getInstance().sendItemAction(info.timestamp, index);
            }
        }
    }

    /**
     * Set while a skill-detail MenuScreen2 opened from screen 61 ("Kiểm tra") is showing; the next
     * screen-61 action resets that menu first, and closing it with the right key clears the flag.
     */
    public boolean detailShown;
}
