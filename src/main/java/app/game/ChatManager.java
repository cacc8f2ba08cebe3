/*
 * Holds the state of one menu panel: a shared instance, many fixed Vietnamese caption strings,
 * cursor, scroll and layout fields, and the methods that open and close the panel. getInstance
 * builds the object lazily, and the constructor stores itself as the shared instance. load then
 * puts Input into menu mode, sizes the panel from GameConfig.mpBonus and allocates the three-byte
 * array that setIconData fills. release undoes this by dropping the shared instance and clearing
 * many GameState references, and onBack picks the Navigator screen to return to from actionCode
 * and SceneManager.ready. So load must run before setIconData, and after release the next
 * getInstance call creates a new object.
 */
package app.game;
import java.util.Hashtable;
import java.util.Vector;
import javax.microedition.lcdui.Image;

/**
 * Every field below belongs to one instance except iconCache, actionNames, instance, initialized,
 * actionType, leftDrawn, rightDrawn and tabState. Those are static, so they are shared by all
 * instances, and release clears only instance among them.
 */
public class ChatManager implements Renderable
{

	public boolean active;
	/**
	 * Several captions share identical text, for example this one with addBlackColorLabel and
	 * addBlackColorNameHint, or backLabel with backLabel2. Each is a separate field, so rewording
	 * one leaves its twins unchanged.
	 */
	public final String addBlackNameLabel = "Thêm tên màu đen";
	public boolean needsRefresh;
	public boolean showShortcut;
	private final String levelLabel = "Cấp";
	private final String chooseItemHint = "Chọn vật phẩm thưởng";
	private final String youLabel = "Bạn";
	private final String stillLabel = "Vẫn";
	private final String willReceiveLabel = "Sẽ nhận được";
	private final String questLabel = "Nhiệm vụ";
	private final String statusLabel = "Tình trạng nhân vật";
	public final String nicknameLabel = "Biệt danh:";
	public final String ratingLabel = "Đánh giá:";
	private final String raceLabel = "Chủng tộc:";
	private final String genderLabel = "Giới tính3:";
	public final String careerLabel = "Sự nghiệp:";
	public final String guildLabel = "Bang:";
	private final String guildRoleLabel = "Chức vụ bang hội:";
	private final String expLabel = "Kinh nghiệm:";
	private final String labelCurrency = "Sò:";
	private final String partnerLabel = "Bạn đời:";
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
	private final String physAttackLabel = "Tấn công vật lý:";
	private final String physCritLabel = "Cấp bạo kích vật lý:";
	private final String magicCritLabel = "Cấp bạo kích pháp thuật:";
	private final String magicAccuracyLabel = "Chính xác pháp thuật:";
	private final String physAccuracyLabel = "Chính xác vật lý:";
	private final String physAgilityLabel = "Nhanh nhẹn vật lý";
	private final String physDefenseLabel = "Phòng ngự vật lý:";
	private final String magicAttackLabel = "Công kích pháp thuật:";
	private final String physDodgeLabel = "Né tránh vật lý:";
	private final String noneLabel = "Không";
	private final String darkResistLabel = "Kháng Ám Ảnh:";
	private final String holyResistLabel = "Kháng thần thánh:";
	private final String fireResistLabel = "Kháng hỏa diễm:";
	private final String iceResistLabel = "Kháng băng sương:";
	private final String natureResistLabel = "Kháng tự nhiên:";
	private final String timesKilledLabel = "Số lần bị giết:";
	private final String enemiesKilledLabel = "Số địch bị giết";
	private final String duelWinLabel = "Giao đáu thắng:";
	private final String duelCountLabel = "Số lần giao đấu:";
	/**
	 * Static, so it outlives any single panel; release never touches it.
	 */
	public static SpriteAnimation[] iconCache;
	public final String characterDataTitle = "Dữ liệu nhân vật";
	private final String moneyLabel = "Tiền";
	private final String expLabel2 = "Kinh nghiệm";
	private final String rewardLabel = "Phần thưởng:";
	public final String quantityPrompt = "Nhập số lượng giao dịch";
	public final String checkLabel = "Kiểm tra";
	public final String placeOnItemsLabel = "Đặt trên các mặt hàng";
	public final String labelRemoveItems = "Loại bỏ các mục";
	public final String viewItemLabel = "Xem mục";
	public final String attributeLabel = "Mục thuộc tính";
	public final String backLabel = "Trở về";
	public final String useLabel = "Sử dụng";
	public final String backLabel2 = "Trở về";
	public final String upgradeSkillLabel = "Nâng cấp kỹ năng";
	public final String labelSetShortcut = "Đặt phím tắt";
	public final String discardLabel = "Vứt bỏ";
	public final String writeMessageLabel = "Viết một tin nhắn";
	public final String sendMailLabel = "Gửi thư";
	public final String checkLabel2 = "Kiểm tra";
	public final String postLabel = "Bài viết";
	public final String replyLabel = "Trả lời";
	public final String myPostsLabel = "Bài viết của tôi";
	public final String articleLabel = "Bài viết tinh túy";
	public final String removeLabel = "Từ bỏ";
	public final String chatLabel = "Trò chuyện riêng tư";
	public final String inviteTeam = "Đội mời";
	public final String labelBlacklist = "Danh sách đen";
	public final String setLover = "Đặt người yêu";
	public final String marriageLabel = "Tuyên bố kết hôn";
	public final String breakUpLabel = "Chia tay";
	public final String labelDivorce = "Buộc ly hôn";
	public final String labelTransfer = "Chuyển khoản";
	public final String labelAddFriend = "Thêm làm bạn";
	public final String addMemberLabel = "Thêm thành viên";
	public final String helpRequestLabel = "Mời giúp đỡ";
	public final String labelGuildManage = "Quản lý băng đảng";
	public final String labelGuildInfo = "Thông tin băng đảng";
	public final String labelLeaveGuild = "Thoát khỏi băng đảng";
	public final String higherRankLabel = "Vị trí thăng tiến";
	public final String lowerRankLabel = "Vị trí thấp hơn";
	public final String labelLeaveGang = "Thoát khỏi băng đảng";
	public final String leaveGuildLabel = "Nâng cấp băng đảng";
	public final String leaveLabel = "Từ bỏ";
	public final String disengageLabel = "Disengage";
	public final String deleteLabel = "Xóa";
	public final String addLabel = "Thêm";
	public final String addItemLabel = "Thêm mục";
	public final String viewDetailsLabel = "Xem chi tiết";
	public final String addFriendLabel = "Thêm một người bạn";
	public final String addEnemyLabel = "Thêm kẻ thù";
	public final String addBlackColorLabel = "Thêm tên màu đen";
	public final String addBlackColorNameHint = "Thêm tên màu đen";
	public final String addAsEnemyLabel = "Thêm vào như một kẻ thù";
	public final String leaveTeam = "Rời khỏi đội";
	public final String appointAssistant = "Trợ lý bổ nhiệm";
	public final String cancelAssistant = "Hủy trợ lý";
	public final String playerPositionLabel = "Vị trí người chơi";
	public final String changeLeaderLabel = "Chuyển đổi trưởng";
	public final String deletePlayerLabel = "Xóa người chơi";
	public final String chat = "Trò chuyện";
	public final String sendMessageLabel = "Gửi tin nhắn";
	public final String deleteInfo = "Xóa thông tin";
	public final String reply = "Trả lời";
	public final String viewItemsLabel = "Xem các mục";
	public final String speakChannelLabel = "Nói kênh";
	public final String acceptQuest = "Chấp nhận nhiệm vụ";
	public final String holePunchLabel = "Đục lỗ";
	public final String inlay = "Khảm nạm";
	public final String removeEquipLabel = "Tháo gỡ";
	public final String equipmentLabel = "Trang bị";
	public final String dismissLabel = "Dỡ bỏ";
	public final String inlayBookLabel = "Khảm Nạm Thiên Thư";
	public final String labelViewAttributes = "Xem thuộc tính";
	public final String buyLabel = "Mua hàng";
	public final String buyMultiLabel = "Mua nhiều";
	public final String sellNeededLabel = "Cần bán";
	public final String sellMultiLabel = "Bán nhiều";
	public final String putOutLabel = "Đưa ra";
	public final String sendMoneyLabel = "Gửi tiền";
	public final String replyLabel2 = "Trả lời";
	public final String heavyArmorLabel = "Áo giáp nặng";
	public final String lightArmorLabel = "Áo giáp nhẹ";
	public final String clothLabel = "Vải";
	public final String daggerLabel = "Dao găm";
	public final String bowLabel = "Búa";
	public final String staffLabel = "Nhân viên";
	public final String bowArrowLabel = "Cung và mũi tên";
	public final String swordLabel = "Kiếm";
	public final String slashText = "/";
	public final String dashText = "-";
	public final String notTradableText = "Mặt hàng này không thể được giao dịch";
	public final String sendLetterLabel = "Gửi thư";

	public short cursorIndex;
	public short scrollOffset;
	public byte visibleRows;
	private boolean compact;
	public byte pageSize;
	private byte selectedRow;
	public byte currentScene;
	public byte subScene;
	public byte scrollSpeed;
	/**
	 * release reads this code and keeps GameState.soundTable only when it is 9. onBack also reads
	 * it, and 42 or -22 sends the return through screens 9 and 3 instead of mode.
	 */
	public byte actionCode;

	private short panelHeight2;
	private int scrollDelay;
	private short scrollOffset2;

	public byte lastRow;
	private byte focusColumn;
	private byte listScroll;
	private byte listWindowSize;

	public int scrollbarWidth;

	/**
	 * Has length 3 only between load, which allocates it, and release, which sets it to null;
	 * setIconData writes indices 0 to 2 and needs that window.
	 */
	private byte[] iconData;

	public String title = "";
	public String[] itemIdsList;
	private String pendingText;
	public String detailText = "";
	public String descText = "";
	public int ratingIndex;
	public String[] entries2;
	public String caption;
	public String[] wrappedLines;
	public short itemCount2;
	public byte lineCount;

	private byte[] colorCodes;

	private byte cursorItems;
	private byte cursorActions;
	private byte cursorMenus;
	private byte cursorSlots;
	private byte cursorPages;
	private byte agilityFieldIndex;
	private byte cursorFriends;
	private byte cursorGroups;
	private byte cursorScroll;
	private byte cursorIcons;

	public byte currentTab;

	private String fullText;

	public byte actionMode;
	public byte baseOffset;
	public byte inputMode;
	public byte displayMode;
	public boolean hasPendingState;
	public int selectionCount;
	public byte connectMode;
	public int itemTotal;
	public int levelValue;
	private short listOffset;
	public MenuDialog chooser;
	public boolean hasPendingInput;
	public boolean active2;
	/**
	 * Screen id that onBack passes to Navigator.show on its ordinary return path.
	 */
	public byte mode;
	public int menuIndex;
	public boolean menuOpen;
	public boolean menuLocked;
	public Vector entries;
	/**
	 * Created together with the object; release calls reset on it instead of replacing it, so this
	 * same PanelLayout is reused.
	 */
	public PanelLayout layout = new PanelLayout();
	public ScrollList actionHandler;
	private TextWrapper activeWindow;
	/**
	 * Assigned by the constructor itself and cleared by release; getInstance relies on that
	 * constructor side effect.
	 */
	public static ChatManager instance;

	private byte[] buffer;

	private Image icon;

	private short panelX3;
	private short panelY2;
	private short panelW;
	private short panelH;
	private short tabY;
	private short tabW;
	private short tabH;

	short listBottom;

	private final String tabSwitchHint = "Nhấn phím ## để chuyển đổi thẻ trang";

	public byte dialogState;
	public final byte modeFirst = 0;
	public final byte modeSecond = 1;
	public final byte modeThird = 2;
	public int lastSelection;
	public ScrollState confirmWidget;

	public final String openShopLabel = "Mở cửa hàng";
	public final String closeShopLabel = "Đóng cửa hàng";
	public final String renameShopLabel = "Thay đổi tên cửa hàng";
	public final String viewAttrLabel = "Xem thuộc tính";
	public final String shelfLabel = "Kệ hàng hóa";
	public final String recallLabel = "Thu hồi hàng hóa";
	public final String changePriceLabel = "Thay đổi giá";
	public final String purchaseItemsLabel = "Mặt hàng mua";

	private byte pageState;
	private String[] buttonLabels;

	public byte mode2;
	public String targetName;
	public String targetNote;
	public String targetLink;
	public static String[] actionNames;
	private final int tabFirst = 0;
	private final int tabSecond = 1;
	private final int tabThird = 2;
	private final int tabFourth = 3;
	private final int tabFifth = 4;

	private GridTable layout2;
	private short layoutGap = 6;
	private short layoutColumns = 1;
	// column weights depend on the screen size
	private short[] layoutWeights = GameConfig.mpBonus <= 250 ? new short[]{10, 50, 15, 15, 0, 10} : new short[]{10, 40, 10, 25, 5, 10};
	/**
	 * The layoutWeights choice above sums to 100 either way: 10+50+15+15+0+10 when
	 * GameConfig.mpBonus is at most 250, otherwise 10+40+10+25+5+10. It is decided once, when the
	 * object is constructed, so a later change to mpBonus does not affect an existing instance.
	 */
	private short[] layoutSpans = {1};

	public Tile actionButton;
	public static boolean initialized;

	public SpriteAnimation[] slots;

	private int contentTop;

	public int rowHeight2 = 22;

	private int rowGap = 3;

	public ScrollState scrollBar;

	private int panelX;
	private int panelY;
	private int panelWidth;
	private int panelHeight;

	private int barX;
	private int barY;
	private int barWidth;
	private int barHeight;

	private boolean confirmPending;

	public final byte typeOne = 1;
	public final byte typeTwo = 2;
	public static byte actionType;
	public int contentHeight2;
	public byte listIndex;
	public byte leftCount = 0;
	public byte rightCount = 0;

	public int menuChoice;
	public int columnIndex;
	public static byte leftDrawn;
	public static byte rightDrawn;
	private String headerText;
	private int textHeight;
	private GridTable frame;
	private int column1Width;
	private int column2Width;
	private int column3Width;
	private int column4Width;
	public byte rankType;
	public byte rankSubtype;
	public byte rankCategory;
	public byte rankIndex;
	public boolean expanding = true;
	private int blinkCounter;

	private int minScroll = 0;
	private int scrollMax = 42;
	private int contentTop2 = 42;
	private int contentHeight = 0;

	short leftArrowX, rightArrowX, listTopY;
	short rowGap2;
	private SpriteAnimation[] arrowIcons;

	private short arrowPadding = 9;
	private short arrowHeight = 15;
	short arrowCount = 0;

	int panelX2;
	int listX;
	int listY;
	int contentX;
	int imageBottom;
	int contentTop3;
	int detailX;
	int detailY;
	int detailWidth;
	int detailHeight;
	int detailBottom;

	String optionsLabel = "Tùy chọn:";

	String zeroHintText = "Nhấn 0 để xem các thuộc tính";

	String doubleClickHintText = "Nhấp đúp chuột vào mục để xem các thuộc tính";

	int listBottomY;
	int listRightX;

	private boolean blockingDialogOpen = false;

	Hashtable itemsById;
	Hashtable itemsByKey;

	private short btnX;
	private short btnY;
	private short btnRightX;
	private short btnSubY;

	private short rowHeight;
	private short padding;
	private short footerY;
	private short titleX;
	private short titleY;
	private String[] captions;
	private int textWidth2;
	private short boxX;
	private short boxY;
	private short boxWidth;
	private short boxHeight;

	private byte eventCode;
	private byte eventFlag;

	private int listTop;

	private short bottomX;

	private boolean transitioning;
	private short originX;
	private short originY;
	private boolean overflows;
	private short scrollPos;
	private short textWidth;
	private short maxWidth;

	public byte pendingCount;

	public String searchText = "";

	private int titleY2;

	private int contentY;
	public String[] itemNames;
	public byte[] itemIds;
	public Hashtable skillSlots;
	private Hashtable itemSlots;
	private byte[] itemTypes;

	private int listCapacity;
	private int listCount;

	public static byte tabState;

	public ScrollState confirmBar;

	public int selectedSlot;

	private boolean levelReady = false;

	public int visibleScale = 1;

	/**
	 * Lazily creates the shared object. The result of new is discarded on purpose, because the
	 * constructor stores the reference in instance.
	 */
	public static ChatManager getInstance() {
		if (instance == null) {
			new ChatManager();
		}
		return instance;
	}

	/**
	 * Runs once, when the class is first initialized and before any constructor runs; the Static
	 * registration call happens before cinitclone.
	 */
	static
	{
		/**注册类*/
		Static.regClass(10);
		cinitclone();
	}

	/**
	 * Field initializers run before this body, including the new PanelLayout and the layoutWeights
	 * choice that reads GameConfig.mpBonus. The body then resets text, flags and the rating index,
	 * and makes this object the shared instance, replacing any earlier one.
	 */
	public ChatManager() {
		pendingText = "";
		compact = false;
		activeWindow = null;
		ratingIndex = 0;
		hasPendingInput = false;
		instance = this;
		active2 = true;
	}

	public byte getActionCode() {
		return actionCode;
	}

	public void setActive(boolean flag) {
		active = flag;
	}

	/**
	 * Prepares the panel for display. It must be called before setIconData, which writes into the
	 * array created here.
	 */
	public void load() {
		ratingIndex = 0;
		Input.getInstance().setMenuMode(true);
		// The panel height is 18 less than GameConfig.mpBonus; for example 240 gives 222. The
		// short cast keeps only the low 16 bits of the result.
		panelHeight2 = (short) (GameConfig.mpBonus - 18);

		// Each call replaces the array with a fresh zero-filled one, so icon values set before a
		// reload are lost.
		iconData = new byte[3];
	}

	/**
	 * Tears the panel down. It clears the shared instance so that getInstance builds a fresh
	 * object next time, and drops the icon, wrapped text, frame and captions. It resets the Camera
	 * when one exists and nulls a set of GameState tables, lists and images. It also unpauses
	 * Input and resets layout in place.
	 */
	public void release() {
		instance = null;

		icon = null;

		iconData = null;
		wrappedLines = null;

		frame = null;
		captions = null;
		if (Camera.getInstance() != null) {
			Camera.getInstance().reset();
		}

		GameState.getInstance().cacheTable = null;

		GameState.getInstance().configTable = null;

		GameState.getInstance().confirmDialog = null;

		SceneManager.getInstance().sequenceNo = -1;
		GameState.getInstance().rankList = null;
		GameState.getInstance().todoList = null;
		GameState.getInstance().petImage = null;
		GameState.getInstance().hpValues = null;
		GameState.getInstance().friendList = null;

		GameState.getInstance().pendingTable = null;
		GameState.getInstance().mountImage = null;
		// soundTable survives only when actionCode is 9; every other code clears it together with
		// the other GameState references.
		if (actionCode != 9) {
			GameState.getInstance().soundTable = null;
		}
		if (activeWindow != null) {
			activeWindow = null;
		}

		GameState.getInstance().nickname = null;

		Input.getInstance().setPaused(false);
		layout.reset();

		SceneBattle.lines = null;
		// Both branches leave inputHandler null; the check only skips the assignment when the
		// field is already null. The soundHandler block below works the same way.
		if (GameState.getInstance().inputHandler == null) {

		} else {
			GameState.getInstance().inputHandler = null;
		}
		if (GameState.getInstance().soundHandler == null) {

		} else {
			GameState.getInstance().soundHandler = null;
		}
	}

	/**
	 * Stores three values through narrowing casts that keep only the low 8 bits, so 200 becomes
	 * -56 and 256 becomes 0. It throws NullPointerException if load has not run yet or release has
	 * already cleared iconData.
	 */
	public void setIconData(int i, int j, int k) {
		iconData[0] = (byte) i;
		iconData[1] = (byte) j;
		iconData[2] = (byte) k;
	}

	/**
	 * Chooses the screen to return to. The ordinary path shows the screen held in mode. When
	 * actionCode is 42 or -22, or SceneManager.ready is set, it clears ready and shows screen 9
	 * and then 3 instead. For example, actionCode 42 with ready false takes the second path, while
	 * actionCode 5 with ready false shows mode.
	 */
	public void onBack() {
		if (actionCode != 42 && actionCode != -22 && !SceneManager.ready) {
			Navigator.getInstance().show(mode);
		} else {
			SceneManager.ready = false;
			Navigator.getInstance().show(9);
			Navigator.getInstance().show(3);
		}
		// Runs after either path. A non-empty pendingOrders list switches the Navigator to tab 4
		// and refreshes ActionPanel; the null test comes first, so isEmpty is never called on
		// null.
		if (GameState.getInstance().pendingOrders != null
				&& !GameState.getInstance().pendingOrders.isEmpty())
		{
			Navigator.getInstance().showTab((byte)4);
			ActionPanel.getInstance().refresh();
		}

		// With no dialog open, the connection state and dialog step both go back to 0; while a
		// dialog is open, both are left as they are.
		if (Input.getInstance().currentDialog == null) {
			GameState.getInstance().connectState = 0;
			Input.getInstance().dialogStep = 0;
		}
	}


}
