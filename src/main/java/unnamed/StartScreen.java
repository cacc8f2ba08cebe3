/*
 * Drives the pre-game front end as a state machine on currentMode: setMode(mode) clears state
 * shared between screens, runs that screen's enter or load routine and stores the mode last, while
 * update(tick) and paint(graphics) dispatch each frame to the handler and drawer of the current
 * mode. The flow runs from a timed splash (0) to the title (1) and a sliding menu (14) that
 * settles into the main menu (2). From there it reaches login (4), register (9), security (5),
 * help and info panels (6, 13), two confirm dialogs (7, 8), the server list (3), character select
 * (10) and creation (11). Fields such as scrollOffset, selectedIndex, wrappedLines, mainLayout and
 * softkeyState are reused by every screen, and handleTouch turns taps into synthetic key releases
 * for the key handlers. init must run before setMode, because setMode writes into softkeyState,
 * which init allocates.
 */
package unnamed;

import game.CMidlet;

import java.util.Enumeration;
import java.util.Hashtable;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// StartScreen serves as the entry point, covering splash screen, title/menu, login, registration, server select, security, and character selection/creation.
public class StartScreen implements GameScene {
    /**
     * update returns at once until onFocus(true) sets this.
     */
    private boolean ready = false;
    private ResourceStrings uiDict = new ResourceStrings("LandUIDict");

    /**
     * Speed of the mode 14 slide in px per frame; setMode zeroes it, so every slide starts from
     * rest.
     */
    private int scrollSpeed;
    public final byte MENU_NONE = -1;
    public final byte MENU_LOGIN = 0;
    public final byte MENU_REGISTER = 1;
    public final byte MENU_SERVER = 2;
    public final byte MENU_LOAD = 3;
    public final byte MENU_SETTINGS = 4;
    public final byte MENU_SECURITY = 5;
    public final byte MENU_HELP = 6;
    public final byte MENU_EXIT = 7;
    public final byte MENU_INFO = 8;

    public final byte MENU_UNSET = -1;

    public final byte MENU_LAST = 3;
    private final String deleteText = "Xóa ";
    private final String deletingText = "Đang xóa";
    private final String registerText = "Đăng ký";
    private final String loginText = "Đăng nhập";
    private final String loginLabel = "Đăng nhập";
    public final String creatingText = "Đang tạo nhân vật";
    public final String nameHintText = "Vui lòng đặt tên cho nhân vật";
    private final String joinText = "Tham gia chơi trò chơi";
    private final String deleteKeyHint = "* 键删除";
    private final String serverText = "Máy hạ tầng";
    private final String helpText = "Hướng dẫn \n ------ \n [Phím trái] [OK] Chọn,đánh... \n [1-8] Chọn chức năng \n [9] Chuyển đổi phím tắt";
    private final String creditsText = "Phát triển: Nhóm phát triển \n CSKH: 0123456789 \n Nhóm FB: Cộng đồng người chơi \n Email: support@example.com";
    private final String loreText = "Hậu duệ của rồng là những con người sống trên lục địa Shenlong. Họ là một cộng đồng có cả tính cách tốt và chiến thắng. Hậu duệ của những con rồng tự xưng, cùng với các protoss trên thiên đàng, đã đánh bại Mozu trong thời cổ đại, và sau đó nhân lên trên lục địa Shenlong nhờ sự khôn ngoan của các bộ lạc và trở thành chủ nhân của đại lục.";
    private final String loreTextAlt = "Vào thời cổ đại, họ là hậu duệ của người Protoss và Terrans of the Protoss. Họ đã thấm nhuần ý tưởng rằng Terran và Mozu là kẻ thù từ khi sinh ra. Trạng thái thù hận. Họ sống sót trong môi trường khắc nghiệt của Người khổng lồ với khả năng sống sót đáng kinh ngạc, và họ không bao giờ quên sự trả thù của mình.";
    private String rankText;

    private String tribeText;

    private String profileTextA;

    private String profileTextB;

    private String profileTextC;

    private String profileTextD;

    private final byte titleRowHeight = 11;

    private final byte titleRowGap = 11;
    private final byte smallRowHeight = 6;
    /**
     * Set true on entering the server list (3) and character select (10), false on entering the
     * menu, login and security screens.
     */
    public boolean loading;
    /**
     * Holds -1 until the first setMode. setMode stores the new value only after the enter routine
     * has run (mode 1 also stores it earlier), so enter routines and the dialogs they open still
     * see the previous mode.
     */
    public byte currentMode = -1;
    /**
     * Number of server rows shown at once, set by enterServerSelect from the screen and font
     * height.
     */
    private byte visibleRows;
    /**
     * In the server list this is the highlighted row on screen, not the entry index (that is
     * selectedIndex + scrollOffset); in character select it is the slot 0 to 2. setMode zeroes it
     * unless pendingJoin is set.
     */
    public short selectedIndex;
    /**
     * Shared focus value. Login: 0 account, 1 password, 2 check box, 3 to 6 the four lower rows.
     * Register: 0 or 1. Security: 0 to 2. Server list: index of the first visible entry. setMode
     * zeroes it on every switch.
     */
    public short scrollOffset;
    /**
     * Text block of the current screen, produced by TextUtil.wrapText; null leaves the creation
     * description empty.
     */
    private String[] wrappedLines;
    private Image accountImage;
    private Image softkeyImage;
    /**
     * When true, drawDeleteHint asks GameScreen2 to clear the screen before drawing. showDialog
     * and the info panels set it; prepareSession, loadSlots and menu confirm clear it.
     */
    private boolean needsRedraw;
    /**
     * Four bytes allocated once by prepareSession: [0] is the slot sent with a create request and
     * recorded on delete, [1] to [3] are zeroed by enterCreate, which therefore needs initSlots or
     * prepareSession to have run first.
     */
    public byte[] selectedData;
    /**
     * Account as typed or loaded from ClientConfig. Multi-tap entry stops at 11 characters and
     * login confirm requires 6 to 11.
     */
    public String accountName = "";
    /**
     * Set true when the check box is toggled; enterLoginMode loads it from ClientConfig.autoLogin.
     */
    public boolean saveAccount;
    /**
     * State of the check box that drawLogin marks with checkImage; toggled by confirm on row 2.
     */
    public boolean rememberAccount = true;
    /**
     * Password, with the same 11-character entry cap and 6 to 11 check as accountName.
     */
    public String passwordText = "";
    /**
     * Receives multi-tap input whenever scrollOffset is neither 0 nor 1.
     */
    private String nameInput = "";
    /**
     * Image rows of the left, centre and right softkeys, where -1 hides a key. Allocated by init,
     * so setSoftkeys, and setMode which calls it, must not run before init.
     */
    private byte[] softkeyState;
    /**
     * Maps Integer slot keys 0 to 2 to Combatant values; created empty with capacity 3 by
     * initSlots and set to null by clearSlots.
     */
    public Hashtable characterSlots;

    /**
     * Non-null while a message dialog is on screen; most handlers treat back as closing it before
     * leaving the screen, and pollDigitKey ignores digits while it is set.
     */
    public PopupMenu popupDialog;
    /**
     * 0 after loadSlots, 2 after an empty slot is chosen, and 3 when an occupied slot is chosen
     * right after that, which is when animPositions gets filled.
     */
    private byte joinState;
    private int[] animPositions;

    private short scrollPixel;
    /**
     * Focused creation row: 0 name, 1 tribe (genderIndex), 2 Nam or Nữ (raceIndex), 3 class
     * (classIndex). It indexes traitSlots to find the grid row to outline.
     */
    public byte creationField;
    /**
     * Zero-based creation choices: genderIndex and raceIndex cycle 0 to 1, classIndex 0 to 3, and
     * refreshCharacterView writes each plus one into currentCharacter.
     */
    private byte genderIndex;
    private byte raceIndex;

    private byte classIndex;
    public String characterName = "";
    private short listHeight;
    /**
     * Milliseconds left before a pending multi-tap letter is committed in modes 4 and 9; in mode
     * 11 tickNameTimer uses it as the wait before scrolling.
     */
    private int blinkTimer;
    /**
     * Number of server rows, copied from serverCount; drawServerSelect caps the drawn rows at it.
     */
    public short slotCount;

    /**
     * Set by the constructor; release, cinitclone and clears set it back to null.
     */
    public static StartScreen instance;
    private Image logoImage;
    private Image splashImage;
    /**
     * Whole seconds since splashStart, recomputed by updateSplash each frame.
     */
    private long splashElapsed;
    private long splashStart;
    private String[] helpLines;
    private Sprite logoSprite;
    /**
     * Resource name of the prompt sprite kept in logoSprite.
     */
    private String pressAnyKeyName = "pressanykey";
    private Sprite[] titleSprites;
    private Sprite[] titleEffects;
    private Sprite titleBanner;
    private Sprite[] frontSprites;

    private Sprite logoAnim;

    /**
     * 0 unless a direction key is down; while one is down it is 2 * menuRow + menuCol, and
     * drawMenuItems draws frontSprites[cursorSlot] in place of the highlighted sequence.
     */
    private int cursorSlot;
    /**
     * Added to scrollSpeed, together with 1, on each slide frame.
     */
    private int fadeStep = 15;
    /**
     * Current x of the right and left menu columns while mode 14 slides them in.
     */
    private int panelRight;
    private int panelLeft;
    /**
     * Menu cursor, row 0 to 3 and column 0 to 1, both wrapping; menuLayout[menuRow][menuCol] is
     * the chosen item.
     */
    private byte menuRow;
    private byte menuCol;
    private final byte ITEM_LOGIN = 0;
    private final byte ITEM_REGISTER = 1;
    private final byte ITEM_SERVER = 2;
    private final byte ITEM_LOAD = 3;
    private final byte ITEM_SETTINGS = 4;
    private final byte ITEM_HELP = 5;
    private final byte ITEM_INFO = 6;
    private final byte ITEM_EXIT = 7;
    private final byte ITEM_COUNT = 3;

    /**
     * Item number of each row and column, equal to 2 * row + col; handleMenuInput turns items 0 to
     * 7 into modes.
     */
    private final byte[][] menuLayout = {{0, 1}, {2, 3}, {4, 5}, {6, 7}};
    /**
     * Sequence numbers of frontSprites[0] for the left and right menu items, one per row.
     */
    private int[] titleOffsetsA;
    private int[] titleOffsetsB;
    /**
     * frontOrder[k] is the highlighted sequence for item k, and also the start frame of
     * frontSprites[k].
     */
    private int[] frontOrder;
    /**
     * effectOrderA[i] is i and effectOrderB[i] is i + 1, so drawMenuItems can test whether the
     * selected item minus the row names the left (2 * row) or right (2 * row + 1) item of that
     * row.
     */
    private int[] effectOrderA;
    private int[] effectOrderB;

    /**
     * Columns rest 4 cells (56 px) either side of the screen centre and rows sit rowSpacing px
     * apart.
     */
    private byte cellSize = 14;
    private byte rowSpacing = 20;
    /**
     * y of the first menu row, set by loadMenuSprites.
     */
    private int menuTop;
    /**
     * Resting x of the left and right columns, 8 cells apart.
     */
    private int panelTargetLeft;
    private int panelTargetRight;
    /**
     * Sprite whose sequences draw the two credential icons and the lower row icons on the login
     * and security screens.
     */
    private Sprite avatarSprite;

    private String accountsKey = "accounts";
    /**
     * Size of the two icon boxes above the credential fields, 56 x 22 as set by initLoginLayout.
     */
    private int boxWidth;

    private int boxHeight;
    /**
     * y of the remember row below mainLayout; passwordBoxX is the x of its check box.
     */
    private int accountBoxY;
    private int passwordBoxX;
    /**
     * Upper (panelX, 38, panelWidth, panelY) and lower (panelX, panel2Y, panelWidth, panelHeight)
     * panel boxes of the login, register and security screens.
     */
    private short panelX;
    private short panelWidth;

    private short panelY;
    private short panel2Y;
    private short panelHeight;

    /**
     * Row list below the fields: four rows on the login screen and three on the security screen; a
     * tap on row i sets scrollOffset to i + 2 (login) or i - 1 (security).
     */
    private ItemGrid passwordGrid;
    /**
     * Sequence of avatarSprite drawn on each lower row; enterSecurity replaces the four login
     * icons with three.
     */
    private short[] rowIcons;

    /**
     * Rectangle of the row highlight; its y is cursorBaseY plus cursorStep per row.
     */
    private short cursorX;

    private short cursorBaseY;
    private short cursorWidth;
    private short cursorHeight;
    private short cursorStep;
    /**
     * Turns a login scrollOffset of 3 to 6 into row 0 to 3; entries 0 to 2 are not read because
     * the highlight is drawn only above 2.
     */
    private short[] cursorIndexMap;
    /**
     * Left x and text y of the account and password glyph strings, placed 6 px above each cell
     * centre for the 15-px glyphs.
     */
    private int nameTextX;
    private int nameTextY;
    private int passwordTextY;
    /**
     * Touch rectangles: loginBtn* is mainLayout cell (1,2), the account field, and registerBtn* is
     * cell (2,2), the password field; both use btnWidth and btnHeight.
     */
    private short loginBtnX;

    private short loginBtnY;
    private short registerBtnX;

    private short registerBtnY;
    private short btnWidth;

    private short btnHeight;
    /**
     * Tick image drawn inside the check box when rememberAccount is set.
     */
    private Image checkImage;
    /**
     * Drawn in empty character slots: roleImage1 for the selected slot, roleImage2 for the others.
     */
    Image roleImage1;
    Image roleImage2;
    /**
     * Eight equal row weights for the creation grid.
     */
    private short[] slotHeights;
    private Sprite scriptSprite;
    /**
     * Sequence of scriptSprite for each creation row; only odd rows 1, 3, 5 and 7 read it, getting
     * 0, 1, 2 and 3.
     */
    private short[] scriptFrames;

    private String charScriptKey = "char_script";
    /**
     * Grid row of each creation field 0 to 3; drawCreate outlines traitSlots[creationField].
     */
    private short[] traitSlots;

    /**
     * Character preview box; the description box below it uses statusY, statusHeight and
     * textWidth.
     */
    private int previewX;

    private short previewY;
    private short previewWidth;

    private short previewHeight;
    /**
     * False while the empty-name dialog is up, which stops the creation arrow keys until it is
     * closed.
     */
    private boolean canEditName;

    private int statusY;
    private int statusHeight;

    private int textWidth;

    /**
     * Arrow sprites of the creation rows: [0] draws the idle arrows and the left arrow of the
     * focused row, [1] its right arrow.
     */
    private Sprite[] traitSprites;

    private String arrowKey = "littlearrow";

    /**
     * Horizontal inset of the arrows from each row edge; half of arrowHeight is added to the row
     * y.
     */
    private short arrowOffsetX = 9;

    private short arrowHeight = 15;

    /**
     * Width and height of one creation grid cell, used as touch sizes.
     */
    private short cellWidth;

    private short cellHeight;

    /**
     * Grid rows of creation fields 1 to 3, used to hit-test taps.
     */
    private short[] traitChoices;

    /**
     * True while an empty slot has been confirmed and the creation screen is open; keeps
     * selectedIndex across setMode and is cleared on joining or on going back to the server list.
     */
    private boolean pendingJoin;

    /**
     * Preview character of the creation screen, built by enterCreate and read back when the create
     * request is sent.
     */
    public static Combatant currentCharacter;

    /**
     * Current grid, rebuilt by initLoginLayout, enterServerSelect and enterCreate; screens read
     * its cells as getCell(row, column).
     */
    private ItemGrid mainLayout = null;

    /**
     * Scrolling text of the help and info screens, rebuilt by buildInfoPanel on each entry.
     */
    private ScrollList helpPanel;

    /**
     * Equal row weights for the server list, 100 / serverCount each.
     */
    private short[] slotWeights;

    private short serverCount;

    /**
     * Colour of the last server level label drawn.
     */
    private int iconColor;

    private short listPixelHeight;
    /**
     * Requests that update turns into mode changes: pendingExit to 2, pendingSettings to 3,
     * pendingHelp to 10.
     */
    public boolean pendingSettings;
    public boolean pendingHelp;
    public boolean pendingExit;

    /**
     * Two weather layers started by initEffects, advanced in modes 1, 2 and 14 and drawn by
     * drawTitle; clearSprites drops them.
     */
    private WeatherEffect backgroundFx;
    private WeatherEffect foregroundFx;

    /**
     * False until mode 2 is first entered; every later entry restarts the weather effects.
     */
    private boolean hasEntered;
    boolean logoPlayed;
    /**
     * Text of the last dialog shown; setMode clears it.
     */
    public String pendingMessage;
    boolean inputEnabled = true;
    boolean interactive = false;
    /**
     * Digit key that opened the current multi-tap window.
     */
    private int lastKeyIndex;
    /**
     * How many further presses of that key the window has seen, used as an index into its symbol
     * list.
     */
    private byte keyRepeat;
    private boolean keyPending;
    /**
     * Length of the multi-tap window in milliseconds.
     */
    private int keyRepeatDelay = 1000;
    /**
     * Symbol waiting to be committed; empty when nothing is pending.
     */
    private String pendingKeyChar = "";
    /**
     * Shared edit buffer: insertDigit copies the focused field in, appends, and copies it back,
     * and commitCurrentField relies on it still holding the focused field.
     */
    private String inputText = "";
    private final int themeColor = 8142636;
    /**
     * Step counters of the selection pulse that updateCombo runs while comboActive.
     */
    private boolean comboActive;
    private short comboStep;
    private short comboCounter;
    private byte comboPhase;
    /**
     * Character select grids: screenGrid splits the screen into header, body and footer rows,
     * slotGrid holds the three slots and the stats area, statsGrid the four label and value rows.
     */
    ItemGrid slotGrid;
    ItemGrid statsGrid;
    ItemGrid screenGrid;

    static {
        // Registers with Static under the number 16, then resets the static references.
        Static.regClass(16);
        cinitclone();
    }

    /**
     * Returns the last constructed screen, or null after release.
     */
    public static StartScreen getInstance() {
        return instance;
    }

    /**
     * Each new screen replaces the shared instance.
     */
    public StartScreen() {
        instance = this;
    }

    /**
     * getInstance returns null from here until another screen is constructed.
     */
    public void release() {
        instance = null;
    }

    /**
     * Only a focused screen is updated.
     */
    public void onFocus(boolean focused) {
        this.ready = focused;
    }

    /**
     * Allocates softkeyState, loads the softkey strip, hides all three softkeys and loads the
     * saved account, server and option settings; setMode depends on softkeyState existing.
     */
    public void init() {
        this.loading = false;
        this.softkeyState = new byte[3];
        this.softkeyImage = ResourceLoader.loadImage("softkey", "loading");
        setSoftkeys((byte) -1, (byte) -1, (byte) -1);
        ClientConfig.loadAccount();
        ClientConfig.loadServerSettings();
        ClientConfig.loadOptions();
    }

    /**
     * Clears the state screens share, then dispatches on mode: each case loads that screen's
     * resources or layout, sets its softkeys and, for modes 3 and 10, sends a request to the
     * server. currentMode is stored last.
     */
    public void setMode(byte mode) {
        pendingHelp = false;
        pendingSettings = false;
        pendingExit = false;
        scrollSpeed = 0;
        // A pending join keeps the chosen empty slot selected across the switch to creation and
        // back.
        if (!pendingJoin) {
            selectedIndex = 0;
        }
        scrollOffset = 0;
        GameScreen2.getInstance().leftSoftSelected = 0;
        GameScreen2.getInstance().rightSoftSelected = 0;
        popupDialog = null;
        pendingMessage = null;
        setSoftkeys((byte) -1, (byte) -1, (byte) -1);
        TextUtil.resetScroll();
        switch (mode) {
            case 0:
                loadSplash();
                break;
            // Title screen: enterLogin loads the title sprites and session, then initSelection
            // resets the network sender and sends command 1.
            case 1:
                enterLogin();
                this.currentMode = mode;
                initSelection();
                break;
            // Main menu: the first entry keeps the weather started by enterLogin; later entries
            // start a new one.
            case 2:
                loading = false;
                if (hasEntered) {
                    initEffects();
                }
                hasEntered = true;
                loadMenuSprites();
                break;
            // Server list: the layout is built from the server data already in GameConfig, and
            // command 4 is sent while loading is true.
            case 3:
                loading = true;
                enterServerSelect();
                NetworkSender.getInstance().sendCommand((byte) 4);
                break;
            case 4:
                loading = false;
                enterLoginMode();
                break;
            case 5:
                loading = false;
                enterSecurity();
                break;
            // Help (6) and info (13) share one scroll panel, chosen by the mode passed in.
            case 6:
                buildInfoPanel(mode);
                needsRedraw = true;
                break;
            // Modes 7 and 8 draw the menu under a confirm dialog; handleHomeInput and
            // handleExitInput read their keys.
            case 7:
                showDialog("Thoát trò chơi?", (byte) 0, (byte) 1);
                break;
            case 8:
                showDialog("Truy cập diễn đàn.", (byte) 0, (byte) 1);
                break;
            case 9:
                enterRegister();
                break;
            // Character select: settings are saved, the layout is built, command 5 is sent and the
            // title and menu assets are dropped.
            case 10:
                loading = true;
                ClientConfig.saveSettings();
                enterCharSelect();
                NetworkSender.getInstance().sendCommand((byte) 5);
                clearSprites();
                break;
            case 11:
                enterCreate();
                break;
            case 13:
                buildInfoPanel(mode);
                needsRedraw = true;
                break;
            // Sliding menu: updateMenuPanel moves the columns in and then switches to mode 2.
            case 14:
                initMenu();
                break;
            // Display choice prompt: handleStartKey sets ClientConfig.displayMode and continues to
            // mode 1.
            case 15:
                showServerHint();
                break;
            default:
                break;
        }

        currentMode = mode;
    }

    /**
     * Resets the network sender and makes sure a session id exists: a missing one is created from
     * the current time in milliseconds and GameState marks the session as new with that stamp; an
     * existing one clears the stamp. Command 1 is then sent.
     */
    public void initSelection() {
        NetworkSender.getInstance().reset();
        ClientConfig.loadSession();
        if (ClientConfig.sessionId == null) {
            long currentTimeMillis = System.currentTimeMillis();
            ClientConfig.setSessionId("" + currentTimeMillis);
            GameState.sessionStamp = currentTimeMillis + "";
            GameState.isNewSession = true;
        } else {
            GameState.isNewSession = false;
            GameState.sessionStamp = null;
        }
        NetworkSender.getInstance().sendCommand((byte) 1);
    }

    /**
     * Allocates selectedData once; later calls keep its bytes.
     */
    public void prepareSession() {
        if (selectedData == null) {
            selectedData = new byte[4];
        }
        needsRedraw = false;
    }

    /**
     * Shows the partner image for the first three seconds, or the logo at once if there is none,
     * centred on a filled screen.
     */
    private void drawSplash() {
        GraphicsUtil.setColor(16777215);
        GraphicsUtil.setClipRect(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
        GraphicsUtil.fillRect(0, 0, GameConfig.screenWidth, GameConfig.screenHeight, 16777215);
        if (splashElapsed >= 3L || splashImage == null) {
            GraphicsUtil.drawImage(logoImage, LayoutConstants.centerX, LayoutConstants.centerY, 3);
        } else {
            GraphicsUtil.drawImage(splashImage, LayoutConstants.centerX, LayoutConstants.centerY, 3);
        }
    }

    /**
     * Both images load once and stay until releaseSplash; the tile and scrollbar sprites are
     * handed to GraphicsUtil and ScrollList for later screens. The start time drives updateSplash.
     */
    private void loadSplash() {
        if (splashImage == null) {
            splashImage = ResourceLoader.loadImage(GameConfig.partnerId, GameConfig.appName);
        }
        if (logoImage == null) {
            logoImage = ResourceLoader.loadImage("17game", "logo");
        }
        GraphicsUtil.tiles = ResourceLoader.loadSprite(0, ResourceLoader.buildResourceName("Transparency", "Transparency"), "Transparency", "Transparency", "ui");
        ScrollList.scrollBar = ResourceLoader.loadSprite(0, ResourceLoader.buildResourceName("scrollbar", "scrollbar"), "scrollbar", "scrollbar", "ui");
        splashStart = System.currentTimeMillis();
    }

    /**
     * Drops both splash images once the title is entered.
     */
    private void releaseSplash() {
        logoImage = null;
        splashImage = null;
        splashElapsed = 0L;
    }

    /**
     * Example: with a partner image the splash lasts 6 s (3 s of each image); without one only the
     * logo shows and mode 1 follows after 3 s. Elapsed time is in whole seconds, so it changes
     * once per second.
     */
    private void updateSplash() {
        splashElapsed = (System.currentTimeMillis() - splashStart) / 1000L;
        int delay = 6;
        if (splashImage == null) {
            delay = 3;
        }
        if (splashElapsed >= delay) {
            setMode((byte) 1);
        }
    }

    /**
     * Key code 262144 or 65536 sets displayMode 1 and 131072 sets 0; either reloads the scene
     * manager and opens the title. Other keys do nothing.
     */
    private void handleStartKey() {
        int released = GameScreen2.getInstance().getReleasedKeys();
        if (released == 262144 || released == 65536) {
            ClientConfig.displayMode = 1;
            SceneManager.getInstance().reload();
            setMode((byte) 1);
        } else if (released == 131072) {
            ClientConfig.displayMode = 0;
            SceneManager.getInstance().reload();
            setMode((byte) 1);
        }
    }

    /**
     * Wraps the prompt to the screen width less chatLabelWidth on each side, the x where
     * drawServerChoice starts it.
     */
    private void showServerHint() {
        releaseSplash();
        SceneManager.getInstance().reset();
        helpLines = TextUtil.wrapText(
                "Vui lòng chọn lời nhắc hiệu ứng hiển thị theo hiệu suất điện thoại của bạn: sau khi vào trò chơi, bạn có thể sửa đổi lại hiệu ứng hiển thị trong \"Menu chính - Cài đặt - Hệ thống\"",
                GameConfig.screenWidth - (GameConfig.chatLabelWidth << 1));
    }

    /**
     * The text starts two font heights above the middle of the screen; the two labels sit in the
     * bottom corners.
     */
    private void drawServerChoice() {
        GraphicsUtil.fillRect(0, 0, GameConfig.screenWidth, GameConfig.screenHeight, 0);
        TextUtil.drawScrollList(GameScreen2.graphics, helpLines, GameConfig.chatLabelWidth,
                (GameConfig.screenHeight >> 1) - (GameConfig.fontHeight << 1),
                (GameConfig.screenHeight >> 1) - (GameConfig.fontHeight << 1), 16777215, 20);
        GraphicsUtil.drawString("Sang tin", 2, GameConfig.screenHeight, 16777215, 36);
        GraphicsUtil.drawString("Thường gặp", GameConfig.screenWidth - 2, GameConfig.screenHeight, 16777215, 40);
    }

    /**
     * Leaves the splash, starts the weather, loads the title sprites and opens the session with
     * the same steps as initSelection, less the sender reset.
     */
    private void enterLogin() {
        releaseSplash();
        initEffects();
        loadTitleSprites();
        ClientConfig.loadSession();
        if (ClientConfig.sessionId == null) {
            long currentTimeMillis = System.currentTimeMillis();
            ClientConfig.setSessionId("" + currentTimeMillis);
            GameState.sessionStamp = currentTimeMillis + "";
            GameState.isNewSession = true;
        } else {
            GameState.isNewSession = false;
            GameState.sessionStamp = null;
        }
        NetworkSender.getInstance().sendCommand((byte) 1);
    }

    /**
     * Drops the prompt sprite once a key leaves the title; drawTitle draws it only in mode 1, so
     * it is not read afterwards.
     */
    private void clearLogo() {
        logoSprite = null;
    }

    /**
     * Resets the GameState view to the origin, 50 px wider than the screen, then starts a back and
     * a front weather layer with first arguments 3 and 6 and a random second argument from
     * NumberUtil.randomInRange(0, 2).
     */
    private void initEffects() {
        GameState.getInstance().screenX = 0;
        GameState.getInstance().screenY = 0;
        GameState.getInstance().viewWidth = (short) (GameConfig.screenWidth + 50);
        GameState.getInstance().viewHeight = GameConfig.screenHeight;
        backgroundFx = new WeatherEffect();
        foregroundFx = new WeatherEffect();
        backgroundFx.start((byte) 3, (byte) NumberUtil.randomInRange(0, 2));
        foregroundFx.start((byte) 6, (byte) NumberUtil.randomInRange(0, 2));
    }

    /**
     * Each sprite loads once and is reused while non-null; clearSprites sets them back to null.
     * The two title layers start at frames 1 and 2, and logoAnim plays its intro a single time.
     */
    private void loadTitleSprites() {
        if (logoSprite == null) {
            logoSprite = ResourceLoader.loadSprite(1,
                    ResourceLoader.buildResourceName(pressAnyKeyName, pressAnyKeyName), pressAnyKeyName,
                    pressAnyKeyName, "loading");
            logoSprite.setFrame(0);
        }
        if (titleSprites == null) {
            titleSprites = new Sprite[2];
            for (int i = 0; i < titleSprites.length; i++) {
                titleSprites[i] = ResourceLoader.loadSprite(1,
                        ResourceLoader.buildResourceName(SceneManager.getTitleKey(), i + ""),
                        SceneManager.getTitleKey(), SceneManager.getTitleKey(), "loading");
            }
            titleSprites[0].setFrame(1);
            titleSprites[1].setFrame(2);
        }
        if (logoAnim == null) {
            logoAnim = ResourceLoader.loadSprite(1, ResourceLoader.buildResourceName("logo", "logo"), "logo", "logo",
                    "loading");
            logoAnim.setLoopCount(1);
            logoAnim.setFrame(0);
        }
        if (titleBanner == null) {
            titleBanner = ResourceLoader.loadSprite(1, ResourceLoader.buildResourceName("title_he", "title_he"),
                    "title_he", "title_he", "loading");
            titleBanner.setFrame(0);
        }
    }

    /**
     * Draws the title backdrop, layers, banner and logo, the prompt sprite in mode 1 only, then
     * both weather layers; drawMenuPanel and drawMenuItems draw over it.
     */
    private void drawTitle() {
        GraphicsUtil.fillRect(0, 0, GameConfig.screenWidth, GameConfig.screenHeight, 0x45CDEF);
        titleSprites[0].drawSequence(GameScreen2.graphics, 0, 0, GameConfig.screenWidth >> 1,
                GameConfig.screenHeight >> 1);
        titleSprites[0].drawFrame(GameScreen2.graphics, GameConfig.screenWidth >> 1,
                GameConfig.screenHeight >> 1);
        titleSprites[1].drawFrame(GameScreen2.graphics, GameConfig.screenWidth >> 1,
                GameConfig.screenHeight >> 1);
        titleBanner.drawFrame(GameScreen2.graphics, GameConfig.screenWidth, GameConfig.screenHeight);
        logoAnim.drawFrame(GameScreen2.graphics, (GameConfig.screenWidth >> 1), GameConfig.screenHeight / 6);

        if (currentMode == 1) {
            logoSprite.drawFrame(GameScreen2.graphics, 0, GameConfig.screenHeight);
        }
        if (foregroundFx != null) {
            foregroundFx.render(GameScreen2.graphics);
        }
        if (backgroundFx != null) {
            backgroundFx.render(GameScreen2.graphics);
        }
    }

    /**
     * Any released key starts the menu slide (mode 14). Once the logo's single pass has ended it
     * is set to frame 1 on every later tick, so it holds there.
     */
    private void updateTitle() {
        if (GameScreen2.getInstance().hasReleasedKey()) {
            setMode((byte) 14);
            clearLogo();
        }
        if (logoSprite != null) {
            logoSprite.advanceFrame();
        }
        if (titleSprites != null) {
            titleSprites[0].advanceFrame();
            titleSprites[1].advanceFrame();
        }
        if (titleBanner != null) {
            titleBanner.advanceFrame();
        }
        if (logoAnim != null) {
            logoAnim.advanceFrame();
            if (logoAnim.isEnded()) {
                logoPlayed = true;
            }
            if (logoPlayed) {
                logoAnim.setFrame(1);
                logoPlayed = false;
            }
        }
    }

    /**
     * Resets the scene, loads the menu sprites and puts the two columns at the screen edges.
     * Example: screenWidth 240 and cellSize 14 give targets 64 and 176.
     */
    private void initMenu() {
        SceneManager.getInstance().reset();
        loadMenuSprites();
        panelLeft = 0;
        panelRight = GameConfig.screenWidth;
        panelTargetLeft = (GameConfig.screenWidth >> 1) - cellSize * 4;
        panelTargetRight = (GameConfig.screenWidth >> 1) + cellSize * 4;
    }

    /**
     * Clears the slide positions once the columns have settled; initMenu sets them again before
     * the next slide.
     */
    private void resetPanel() {
        panelLeft = 0;
        panelRight = 0;
    }

    /**
     * During the slide the left column is drawn at panelLeft and the right at panelRight, row i at
     * menuTop + i * rowSpacing.
     */
    private void drawMenuPanel() {
        drawTitle();
        for (int i = 0; i < titleOffsetsA.length; i++) {
            frontSprites[0].drawSequence(GameScreen2.graphics, titleOffsetsA[i], 0, panelLeft,
                    menuTop + i * rowSpacing);
        }
        for (int i = 0; i < titleOffsetsB.length; i++) {
            frontSprites[0].drawSequence(GameScreen2.graphics, titleOffsetsB[i], 0, panelRight,
                    menuTop + i * rowSpacing);
        }
    }

    // Slides the two menu columns in from the screen edges until they reach their targets
    private void updateMenuPanel() {
        updateSprites();
        // Speed grows by 1 + fadeStep = 16 per frame, so the columns move 16, 32, 48 px on
        // successive frames (totals 16, 48, 96). With screenWidth 240 and cellSize 14 the targets
        // are 64 and 176. Both are passed on the third frame and snapped back onto the targets.
        scrollSpeed++;
        scrollSpeed += fadeStep;
        panelLeft += scrollSpeed;
        panelRight -= scrollSpeed;
        if (panelLeft >= panelTargetLeft && panelRight <= panelTargetRight) {
            panelLeft = panelTargetLeft;
            panelRight = panelTargetRight;
            setMode((byte) 2);
            resetPanel();
        }
    }

    /**
     * Refills the menu sequence tables on every call, but the sprites load only while null;
     * frontSprites[k] starts at frame frontOrder[k].
     */
    private void loadMenuSprites() {
        loadTitleSprites();
        titleOffsetsA = new int[]{3, 9, 12, 18};
        titleOffsetsB = new int[]{0, 6, 15, 21};
        frontOrder = new int[]{4, 1, 10, 7, 13, 16, 19, 22};
        effectOrderA = new int[]{0, 1, 2, 3};
        effectOrderB = new int[]{1, 2, 3, 4};
        if (frontSprites == null) {
            frontSprites = new Sprite[8];
            for (int i = 0; i < frontSprites.length; i++) {
                frontSprites[i] = ResourceLoader.loadSprite(1,
                        ResourceLoader.buildResourceName("title_front", i + ""), "title_front", "title_front",
                        "loading");
            }
            for (int i = 0; i < frontSprites.length; i++) {
                frontSprites[i].setFrame(frontOrder[i]);
            }
        }
        if (titleEffects == null) {
            titleEffects = new Sprite[2];
            for (int i = 0; i < titleEffects.length; i++) {
                titleEffects[i] = ResourceLoader.loadSprite(1,
                        ResourceLoader.buildResourceName("title_effect", i + ""), "title_effect", "title_effect",
                        "loading");
            }
            titleEffects[0].setFrame(0);
            titleEffects[1].setFrame(1);
        }
        // With screenHeight 320 the first menu row is at y 151 (320 * 9 / 19).
        menuTop = GameConfig.screenHeight * 9 / 19;

        panelTargetLeft = (GameConfig.screenWidth >> 1) - cellSize * 4;
        panelTargetRight = (GameConfig.screenWidth >> 1) + cellSize * 4;
    }

    /**
     * Draws both columns at their resting x, leaves out the selected item, and draws it
     * highlighted in its place with the two effect sprites and the version line.
     */
    private void drawMenuItems() {
        drawTitle();
        for (int i = 0; i < titleOffsetsA.length; i++) {
            // The left item of row i is 2 * i, so the test skips it only when it is the selected
            // item. Example: row 1, column 1 selects item 3; the right test for i = 1 gives 3 - 1
            // = 2 = effectOrderB[1] and skips that item.
            if (menuLayout[menuRow][menuCol] - i != effectOrderA[i]) {
                frontSprites[0].drawSequence(GameScreen2.graphics, titleOffsetsA[i], 0,
                        panelTargetLeft, menuTop + i * rowSpacing);
            }
        }
        for (int i = 0; i < titleOffsetsB.length; i++) {
            if (menuLayout[menuRow][menuCol] - i != effectOrderB[i]) {
                frontSprites[0].drawSequence(GameScreen2.graphics, titleOffsetsB[i], 0,
                        panelTargetRight, menuTop + i * rowSpacing);
            }
        }
        // The column offset is 8 cells, 112 px with cellSize 14, which is exactly the gap between
        // panelTargetLeft and panelTargetRight.
        int rowOffset = menuRow * rowSpacing;
        int colOffset = menuCol * (cellSize * 8);
        if (cursorSlot == 0) {
            frontSprites[0].drawSequence(GameScreen2.graphics, frontOrder[2 * menuRow + menuCol], 0,
                    panelTargetLeft + colOffset, menuTop + rowOffset);
        } else {
            frontSprites[cursorSlot].drawFrame(GameScreen2.graphics, panelTargetLeft + colOffset,
                    menuTop + rowOffset);
        }
        // One effect sprite sits 3 cells plus 4 px left of the selected item, the other on it 2 px
        // lower.
        titleEffects[0].drawFrame(GameScreen2.graphics,
                panelTargetLeft - cellSize * 3 - 4 + colOffset, menuTop + rowOffset);
        titleEffects[1].drawFrame(GameScreen2.graphics, panelTargetLeft + colOffset,
                menuTop + 2 + rowOffset);
        GraphicsUtil.drawString("Phiên bản:" + GameConfig.clientVersion, GameConfig.screenWidth >> 1,
                GameConfig.screenHeight, 16777215, 33);
    }

    /**
     * Advances the title and menu sprites once per frame and holds the logo on frame 1 after its
     * single pass, as updateTitle does.
     */
    private void updateSprites() {
        if (titleSprites != null) {
            titleSprites[0].advanceFrame();
            titleSprites[1].advanceFrame();
        }
        if (titleBanner != null) {
            titleBanner.advanceFrame();
        }
        if (titleEffects != null) {
            titleEffects[0].advanceFrame();
            titleEffects[1].advanceFrame();
        }
        if (frontSprites != null) {
            for (int i = 0; i < frontSprites.length; i++) {
                frontSprites[i].advanceFrame();
            }
        }
        if (logoAnim != null) {
            logoAnim.advanceFrame();
            if (logoAnim.isEnded()) {
                logoPlayed = true;
            }
            if (logoPlayed) {
                logoAnim.setFrame(1);
                logoPlayed = false;
            }
        }
    }

    /**
     * Runs the selected item on confirm (65536 or 262144), closes a dialog on 131072, and moves
     * the cursor with the four direction codes.
     */
    private void handleMenuInput() {
        updateSprites();
        switch (GameScreen2.getInstance().getReleasedKeys()) {
            case 65536:
            case 262144:
                needsRedraw = false;
                switch (menuLayout[menuRow][menuCol]) {
                    case 0:
                        // Item 0 first loads the saved account; with neither an account nor a
                        // password it shows a dialog without softkeys, shows the GameScreen2 panel
                        // and starts the login through NetworkSender, otherwise it tries to log in
                        // with the values it has.
                        loadSavedAccount();
                        if ((accountName == null || accountName.equals(""))
                                && (passwordText == null || passwordText.equals(""))) {
                            showDialog("Đăng nhập", (byte) -1, (byte) -1);
                            GameScreen2.getInstance().setPanelVisible(true);
                            NetworkSender.getInstance().startLogin();
                        } else {
                            tryAutoLogin();
                        }
                        break;
                    // Items 1 to 7 open login, register, security, info, help and the two confirm
                    // dialogs.
                    case 1:
                        setMode((byte) 4);
                        break;
                    case 2:
                        setMode((byte) 9);
                        break;
                    case 3:
                        setMode((byte) 5);
                        break;
                    case 4:
                        setMode((byte) 13);
                        break;
                    case 5:
                        setMode((byte) 6);
                        break;
                    case 6:
                        setMode((byte) 8);
                        break;
                    case 7:
                        setMode((byte) 7);
                        break;
                    default:
                        break;
                }
                break;
            case 131072:
                if (popupDialog != null) {
                    popupDialog = null;
                    setSoftkeys((byte) 0, (byte) -1, (byte) -1);
                }
                break;
            default:
                break;
        }
        // A press moves the cursor and wraps at the grid edges; the release of any direction key
        // returns cursorSlot to 0, so the held-key sprite shows only while a key is down.
        if (GameScreen2.getInstance().wasPressed(4096)) {
            menuRow--;
            if (menuRow < 0) {
                menuRow = 3;
            }
            cursorSlot = 2 * menuRow + menuCol;
        } else if (GameScreen2.getInstance().wasPressed(8192)) {
            menuRow++;
            if (menuRow > 3) {
                menuRow = 0;
            }
            cursorSlot = 2 * menuRow + menuCol;
        } else if (GameScreen2.getInstance().wasPressed(16384)) {
            menuCol--;
            if (menuCol < 0) {
                menuCol = 1;
            }
            cursorSlot = 2 * menuRow + menuCol;
        } else if (GameScreen2.getInstance().wasPressed(32768)) {
            menuCol++;
            if (menuCol > 1) {
                menuCol = 0;
            }
            cursorSlot = 2 * menuRow + menuCol;
        }
        if (GameScreen2.getInstance().wasReleased(4096)
                || GameScreen2.getInstance().wasReleased(8192)
                || GameScreen2.getInstance().wasReleased(16384)
                || GameScreen2.getInstance().wasReleased(32768)) {
            cursorSlot = 0;
        }
    }

    /**
     * Builds the help (6) or info (13) text, adds the service block with GameConfig.clientVersion,
     * and wraps it in a scroll panel at x 12, y 44; only the right softkey shows.
     */
    private void buildInfoPanel(byte mode) {
        StringBuffer buffer = new StringBuffer();
        if (mode == 13) {
            buffer.append("Phát triển: Nhóm phát triển \n CSKH: 0123456789 \n Nhóm FB: Cộng đồng người chơi \n Email: support@example.com");
        } else if (mode == 6) {
            buffer.append("Hướng dẫn \n ------ \n [Phím trái] [OK] Chọn,đánh... \n [1-8] Chọn chức năng \n [9] Chuyển đổi phím tắt");
        }
        buffer.append("\n");
        buffer.append("\n");
        buffer.append("Thông tin dịch vụ");
        buffer.append("\n");
        buffer.append("------");
        buffer.append("\n");
        buffer.append("Phiên bản:");
        buffer.append(GameConfig.clientVersion);
        buffer.append("\n");
        buffer.append("");
        int x = 12;
        int y = 44;
        // The height leaves 38 px for the header and 31 px for the footer. With screenHeight 320 the
        // panel is 251 px high and starts at y 44.
        int height = GameConfig.screenHeight - 38 - 31;
        helpPanel = new ScrollList(buffer.toString(), x, y, GameConfig.screenWidth - (x << 1), height, 8142636, (byte) 0);
        setSoftkeys((byte) -1, (byte) -1, (byte) 1);
    }

    /**
     * Draws the title bar with the given title, then the scroll panel.
     */
    private void drawHelpPanel(Graphics graphics, String[] lines, String title) {
        GameScreen2.getInstance().drawHeader(graphics, title);
        helpPanel.paint(graphics);
    }

    /**
     * Key codes 4096 and 8192 scroll the panel one step; 131072 returns to the menu.
     */
    private void handleHelpInput() {
        switch (GameScreen2.getInstance().getReleasedKeys()) {
            case 4096:
                helpPanel.scrollUp();
                break;
            case 8192:
                helpPanel.scrollDown();
                break;
            case 131072:
                setMode((byte) 2);
                break;
            default:
                break;
        }
    }

    /**
     * Reads keys for the mode 7 dialog; back (131072) returns to the menu.
     */
    private void handleHomeInput() {
        if (GameScreen2.getInstance().wasReleased(65536)
                || GameScreen2.getInstance().wasReleased(262144)) {
            setSoftkeys((byte) -1, (byte) -1, (byte) -1);
            // In mode 7, confirm hands over to scene 7 with dialog 15, whose text takes the
            // question's place (drawn together, the two overlapped).
            popupDialog = null;
            SceneManager.getInstance().showLayer((byte) 7);
            TradeScreen.getInstance().openMessage((byte) 15, "Truy cập trang chủ?", (byte) 2);
        } else if (GameScreen2.getInstance().wasReleased(131072)) {
            setMode((byte) 2);
        }
    }

    /**
     * Reads keys for the mode 8 dialog; back returns to the menu.
     */
    private void handleExitInput() {
        if (GameScreen2.getInstance().wasReleased(65536)
                || GameScreen2.getInstance().wasReleased(262144)) {
            // In mode 8, confirm opens the home address (GameConfig.serverUrl, which dialog 15
            // opens too) and exits.
            BrowserLauncher.openUrl(CMidlet.getInstance(), GameConfig.serverUrl);
            CMidlet.getInstance().exitGame();
        } else if (GameScreen2.getInstance().wasReleased(131072)) {
            setMode((byte) 2);
        }
    }

    /**
     * Clears the screen, draws the current mode, then the dialog and finally the softkeys, so the
     * softkeys lie on top of everything else.
     */
    public void paint(Graphics graphics) {
        graphics.setColor(0);
        graphics.fillRect(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
        switch (currentMode) {
            case 0:
                drawSplash();
                break;
            case 1:
                drawTitle();
                break;
            case 2:
            case 7:
            case 8:
                drawMenuItems();
                break;
            case 3:
                drawServerSelect(graphics);
                break;
            case 4:
                drawLogin(graphics);
                break;
            case 5:
                drawSecurity(graphics);
                break;
            case 6:
                drawHelpPanel(graphics, wrappedLines, "Hỗ trợ");
                break;
            case 9:
                drawLogin(graphics);
                break;
            case 10:
                drawCharSelect(graphics);
                break;
            case 11:
                drawCreate(graphics);
                break;
            case 13:
                drawHelpPanel(graphics, wrappedLines, "Thông tin");
                break;
            case 14:
                drawMenuPanel();
                break;
            case 15:
                drawServerChoice();
                break;
            default:
                break;
        }
        if (popupDialog != null) {
            popupDialog.paint(graphics);
        }
        drawSoftkeys(softkeyState);
    }

    /**
     * Title bar of the login, register, security and character select screens.
     */
    private void drawHeader(Graphics graphics, String title) {
        UiRenderer.getInstance().drawTitleBar(graphics, title, 9263661, LayoutConstants.dialogX,
                0, LayoutConstants.innerRightX, 30);
    }

    /**
     * Reuses an existing dialog object, lays out the message and sets the left and right softkeys
     * with the centre one hidden; passing -1 for both hides both, as the waiting dialogs do.
     */
    public void showDialog(String message, byte left, byte right) {
        if (popupDialog == null) {
            popupDialog = new PopupMenu();
        }
        pendingMessage = message;
        popupDialog.layoutText(message, -1, (short) 0, currentMode, (byte) 1, -1);
        needsRedraw = true;
        setSoftkeys(left, (byte) -1, right);
    }

    /**
     * Runs one frame: pending requests, touch translation, the multi-tap timer, then the handler
     * of the current mode.
     */
    public void update(int tick) {
        if (!ready) {
            return;
        }
        // Only the first set request in exit, settings, help order is acted on; setMode clears all
        // three flags, so each fires once.
        if (pendingExit) {
            initSelection();
            setMode((byte) 2);
        } else if (pendingSettings) {
            setMode((byte) 3);
        } else if (pendingHelp) {
            setMode((byte) 10);
        }
        // Runs before the mode handlers so that the key releases it injects are in place when they
        // read the keys.
        handleTouch();
        // The multi-tap window of the login and register fields closes after keyRepeatDelay ms,
        // keeping the letter it left pending.
        if ((currentMode == 4 || currentMode == 9) && blinkTimer > 0 && (blinkTimer -= tick) <= 0) {
            commitCurrentField();
        }
        switch (currentMode) {
            case 0:
                updateSplash();
                break;
            case 1:
                updateTitle();
                if (foregroundFx != null) {
                    foregroundFx.update(tick);
                }
                if (backgroundFx != null) {
                    backgroundFx.update(tick);
                }
                break;
            case 2:
                // While the GameScreen2 panel is visible, as it is behind a waiting dialog, the
                // menu and form handlers skip input; the weather still moves.
                if (!GameScreen2.getInstance().panelVisible) {
                    handleMenuInput();
                }
                if (foregroundFx != null) {
                    foregroundFx.update(tick);
                }
                if (backgroundFx != null) {
                    backgroundFx.update(tick);
                }
                break;
            case 3:
                if (!GameScreen2.getInstance().panelVisible) {
                    handleServerInput();
                }
                break;
            case 4:
                if (!GameScreen2.getInstance().panelVisible) {
                    handleLoginInput();
                }
                break;
            case 5:
                if (!GameScreen2.getInstance().panelVisible) {
                    handleSecurityInput();
                }
                break;
            case 6:
            case 13:
                handleHelpInput();
                break;
            case 7:
                handleHomeInput();
                break;
            case 8:
                handleExitInput();
                break;
            case 9:
                if (!GameScreen2.getInstance().panelVisible) {
                    handleRegisterInput();
                }
                break;
            case 10:
                // Each stored character gets its tick and update, so the slot animations run.
                if (characterSlots != null) {
                    Enumeration e = characterSlots.elements();
                    while (e.hasMoreElements()) {
                        Actor c = (Actor) e.nextElement();
                        if (c != null) {
                            c.tick();
                            c.update(tick);
                        }
                    }
                }
                if (comboActive) {
                    updateCombo();
                }
                if (!GameScreen2.getInstance().panelVisible) {
                    handleCharSelectInput();
                }
                break;
            case 11:
                // The description timer runs even while input is blocked.
                tickNameTimer(tick);
                if (!GameScreen2.getInstance().panelVisible) {
                    handleCreateInput();
                }
                if (traitSprites != null) {
                    traitSprites[0].advanceFrame();
                    traitSprites[1].advanceFrame();
                }
                break;
            case 14:
                updateMenuPanel();
                if (foregroundFx != null) {
                    foregroundFx.update(tick);
                }
                if (backgroundFx != null) {
                    backgroundFx.update(tick);
                }
                break;
            case 15:
                handleStartKey();
                break;
            default:
                break;
        }
    }

    // Translates pointer taps into the key events of the current screen
    private void handleTouch() {
        // A press is handled once, because pointerDown is cleared at the end. Taps on the bottom
        // corners act as the left and right softkeys on every screen.
        if (GameScreen2.getInstance().hasPointer && GameScreen2.getInstance().pointerDown) {
            if (GameScreen2.getInstance().tappedBottomLeft()) {
                GameScreen2.getInstance().KeyReleased(GameScreen2.getInstance().keySoftLeft);
            } else if (GameScreen2.getInstance().tappedBottomRight()) {
                GameScreen2.getInstance().KeyReleased(GameScreen2.getInstance().keySoftRight);
            } else {
                switch (currentMode) {
                    case 1:
                        // Any tap on the title counts as a key release, which updateTitle turns
                        // into the menu slide.
                        if (GameScreen2.getInstance().consumeTap(0, 0, GameConfig.screenWidth, GameConfig.screenHeight)) {
                            GameScreen2.getInstance().KeyReleased(GameScreen2.getInstance().keyLeftArrow);
                        }
                        break;
                    case 2:
                        // Each menu cell is a tap box 4 cells wide and rowSpacing high, centred on
                        // the item. Example: screenWidth 240, screenHeight 320 and cellSize 14
                        // give the left box x 36 to 92 and the first row y 141 to 161. A tap on
                        // the selected item confirms it; a tap on another only selects it.
                        if (GameScreen2.getInstance().consumeTap(panelTargetLeft - cellSize * 2,
                                menuTop - (rowSpacing >> 1), cellSize << 2, rowSpacing)) {
                            if (menuLayout[menuRow][menuCol] == 0) {
                                GameScreen2.getInstance().KeyReleased(GameScreen2.getInstance().keySoftLeft);
                            } else {
                                menuRow = 0;
                                menuCol = 0;
                            }
                            cursorSlot = 2 * menuRow + menuCol;
                        } else if (GameScreen2.getInstance().consumeTap(panelTargetLeft - cellSize * 2,
                                menuTop - (rowSpacing >> 1) + rowSpacing, cellSize << 2, rowSpacing)) {
                            if (menuLayout[menuRow][menuCol] == 2) {
                                GameScreen2.getInstance().KeyReleased(GameScreen2.getInstance().keySoftLeft);
                            } else {
                                menuRow = 1;
                                menuCol = 0;
                            }
                            cursorSlot = 2 * menuRow + menuCol;
                        } else if (GameScreen2.getInstance().consumeTap(panelTargetLeft - cellSize * 2,
                                menuTop - (rowSpacing >> 1) + 2 * rowSpacing, cellSize << 2, rowSpacing)) {
                            if (menuLayout[menuRow][menuCol] == 4) {
                                GameScreen2.getInstance().KeyReleased(GameScreen2.getInstance().keySoftLeft);
                            } else {
                                menuRow = 2;
                                menuCol = 0;
                            }
                            cursorSlot = 2 * menuRow + menuCol;
                        } else if (GameScreen2.getInstance().consumeTap(panelTargetLeft - cellSize * 2,
                                menuTop - (rowSpacing >> 1) + 3 * rowSpacing, cellSize << 2, rowSpacing)) {
                            if (menuLayout[menuRow][menuCol] == 6) {
                                GameScreen2.getInstance().KeyReleased(GameScreen2.getInstance().keySoftLeft);
                            } else {
                                menuRow = 3;
                                menuCol = 0;
                            }
                            cursorSlot = 2 * menuRow + menuCol;
                        } else if (GameScreen2.getInstance().consumeTap(panelTargetRight - (cellSize << 1),
                                menuTop - (rowSpacing >> 1), cellSize << 2, rowSpacing)) {
                            if (menuLayout[menuRow][menuCol] == 1) {
                                GameScreen2.getInstance().KeyReleased(GameScreen2.getInstance().keySoftLeft);
                            } else {
                                menuRow = 0;
                                menuCol = 1;
                            }
                            cursorSlot = 2 * menuRow + menuCol;
                        } else if (GameScreen2.getInstance().consumeTap(panelTargetRight - (cellSize << 1),
                                menuTop - (rowSpacing >> 1) + rowSpacing, cellSize << 2, rowSpacing)) {
                            if (menuLayout[menuRow][menuCol] == 3) {
                                GameScreen2.getInstance().KeyReleased(GameScreen2.getInstance().keySoftLeft);
                            } else {
                                menuRow = 1;
                                menuCol = 1;
                            }
                            cursorSlot = 2 * menuRow + menuCol;
                        } else if (GameScreen2.getInstance().consumeTap(panelTargetRight - (cellSize << 1),
                                menuTop - (rowSpacing >> 1) + 2 * rowSpacing, cellSize << 2, rowSpacing)) {
                            if (menuLayout[menuRow][menuCol] == 5) {
                                GameScreen2.getInstance().KeyReleased(GameScreen2.getInstance().keySoftLeft);
                            } else {
                                menuRow = 2;
                                menuCol = 1;
                            }
                            cursorSlot = 2 * menuRow + menuCol;
                        } else if (GameScreen2.getInstance().consumeTap(panelTargetRight - (cellSize << 1),
                                menuTop - (rowSpacing >> 1) + 3 * rowSpacing, cellSize << 2, rowSpacing)) {
                            if (menuLayout[menuRow][menuCol] == 7) {
                                GameScreen2.getInstance().KeyReleased(GameScreen2.getInstance().keySoftLeft);
                            } else {
                                menuRow = 3;
                                menuCol = 1;
                            }
                            cursorSlot = 2 * menuRow + menuCol;
                        }
                        // A tap outside the screen area clears the held-key sprite.
                        if (GameScreen2.getInstance().tappedOutside(0, 0, GameConfig.screenWidth,
                                GameConfig.screenHeight)) {
                            cursorSlot = 0;
                        }
                        break;
                    case 3:
                        // A tap on a server row selects it; a second tap on the highlighted row
                        // confirms.
                        for (int i = 0; i < serverCount; i++) {
                            if (GameScreen2.getInstance().consumeTap(mainLayout.getCell(i + 1, 1).getX(),
                                    mainLayout.getCell(i + 1, 1).getY(), mainLayout.getCell(i + 1, 1).getWidth(),
                                    mainLayout.getCell(i + 1, 1).getHeight())) {
                                if (selectedIndex == i) {
                                    GameScreen2.getInstance().KeyReleased(GameScreen2.getInstance().keySoftLeft);
                                } else {
                                    selectedIndex = (short) i;
                                }
                            }
                        }
                        break;
                    case 4:
                    case 9:
                        // The pending letter is committed before a tap moves the focus, so it
                        // lands in the field that was being typed.
                        commitCurrentField();
                        // A tap on the focused field confirms it, opening its entry form; a tap on
                        // the other field only focuses it. A tap on the check box area sets focus
                        // 2 and confirms at once, which on the login screen toggles remember.
                        if (GameScreen2.getInstance().consumeTap(loginBtnX, loginBtnY, btnWidth, btnHeight)) {
                            if (scrollOffset == 0) {
                                GameScreen2.getInstance().KeyReleased(GameScreen2.getInstance().keySoftLeft);
                            } else {
                                scrollOffset = 0;
                            }
                        } else if (GameScreen2.getInstance().consumeTap(registerBtnX, registerBtnY, btnWidth,
                                btnHeight)) {
                            if (scrollOffset == 1) {
                                GameScreen2.getInstance().KeyReleased(GameScreen2.getInstance().keySoftLeft);
                            } else {
                                scrollOffset = 1;
                            }
                        } else if (GameScreen2.getInstance().consumeTap(passwordBoxX, accountBoxY,
                                GameConfig.chatLabelWidth, GameConfig.fontHeight)) {
                            scrollOffset = 2;
                            GameScreen2.getInstance().KeyReleased(GameScreen2.getInstance().keySoftLeft);
                        }
                        if (currentMode == 4) {
                            // Lower rows 1 to 4 map to scrollOffset 3 to 6: the first tap focuses
                            // a row, a second confirms it.
                            for (int i = 1; i <= 4; i++) {
                                if (GameScreen2.getInstance().consumeTap(passwordGrid.getCell(i, 1).getX(),
                                        passwordGrid.getCell(i, 1).getY(), passwordGrid.getCell(i, 1).getWidth(),
                                        passwordGrid.getCell(i, 1).getHeight())) {
                                    int slot = i + 2;
                                    if (slot == scrollOffset) {
                                        GameScreen2.getInstance().KeyReleased(GameScreen2.getInstance().keySoftLeft);
                                    } else {
                                        scrollOffset = (short) slot;
                                    }
                                }
                            }
                        }
                        break;
                    case 5:
                        // Security rows 1 to 3 map to scrollOffset 0 to 2, with the same
                        // focus-then-confirm rule.
                        for (int i = 1; i <= 3; i++) {
                            if (GameScreen2.getInstance().consumeTap(passwordGrid.getCell(i, 1).getX(),
                                    passwordGrid.getCell(i, 1).getY(), passwordGrid.getCell(i, 1).getWidth(),
                                    passwordGrid.getCell(i, 1).getHeight())) {
                                int slot = i - 1;
                                if (slot == scrollOffset) {
                                    GameScreen2.getInstance().KeyReleased(GameScreen2.getInstance().keySoftLeft);
                                } else {
                                    scrollOffset = (short) slot;
                                }
                            }
                        }
                        break;
                    case 6:
                    case 13:
                        helpPanel.handleTouch();
                        break;
                    case 10:
                        // Slot cells are columns 2 to 4 of slotGrid's first row, giving slots 0 to
                        // 2.
                        for (int i = 2; i < 5; i++) {
                            if (GameScreen2.getInstance().consumeTap(slotGrid.getCell(1, i).getX(),
                                    slotGrid.getCell(1, i).getY(), slotGrid.getCell(1, i).getWidth(),
                                    slotGrid.getCell(1, i).getHeight())) {
                                selectSlot((short) (byte) (i - 2));
                            }
                        }
                        // The centre softkey box, 55 x 24 in the bottom middle, sends keyClear
                        // only while the centre softkey is shown and the selected slot holds a
                        // character.
                        if (GameScreen2.getInstance().consumeTap((GameConfig.screenWidth - 55) / 2,
                                GameConfig.screenHeight - 24, 55, 24)
                                && softkeyState[1] != -1
                                && characterSlots.containsKey(new Integer(selectedIndex))) {
                            GameScreen2.getInstance().KeyReleased(GameScreen2.getInstance().keyClear);
                        }
                        break;
                    case 11:
                        // The name cell focuses field 0 and sends keyFire.
                        if (GameScreen2.getInstance().consumeTap(mainLayout.getCell(2, 1).getX(),
                                mainLayout.getCell(2, 1).getY(), cellWidth, cellHeight)) {
                            creationField = 0;
                            GameScreen2.getInstance().KeyReleased(GameScreen2.getInstance().keyFire);
                        }
                        // Each trait row is split into quarters: the left quarter steps the value
                        // back, the right quarter steps it on, and the middle half only focuses
                        // the row. Example: with cellWidth 120 the arrows take 30 px at each end
                        // and the middle takes 60 px.
                        for (int i = 0; i < 3; i++) {
                            if (GameScreen2.getInstance().consumeTap(mainLayout.getCell(traitChoices[i], 1).getX(),
                                    mainLayout.getCell(traitChoices[i], 1).getY(), cellWidth >> 2, cellHeight)) {
                                creationField = (byte) (i + 1);
                                GameScreen2.getInstance().KeyReleased(GameScreen2.getInstance().keyLeftArrow);
                            }
                        }
                        for (int i = 0; i < 3; i++) {
                            if (GameScreen2.getInstance().consumeTap(
                                    mainLayout.getCell(traitChoices[i], 1).getX() + cellWidth - (cellWidth >> 2),
                                    mainLayout.getCell(traitChoices[i], 1).getY(), cellWidth >> 2, cellHeight)) {
                                creationField = (byte) (i + 1);
                                GameScreen2.getInstance().KeyReleased(GameScreen2.getInstance().keyRightArrow);
                            }
                        }

                        for (int i = 0; i < 3; i++) {
                            if (GameScreen2.getInstance().consumeTap(
                                    mainLayout.getCell(traitChoices[i], 1).getX() + (cellWidth >> 2),
                                    mainLayout.getCell(traitChoices[i], 1).getY(), cellWidth >> 1, cellHeight)) {
                                creationField = (byte) (i + 1);
                            }
                        }
                        // The description is rebuilt after any tap on the creation screen, so it
                        // follows the focused field.
                        refreshCharacterView();
                        break;
                    default:
                        break;
                }
            }
        }
        // On a visible scroll bar the upper half maps to the up key and the lower half to the down
        // key. The box is three bar widths wide starting one bar width left of progressX, and each
        // half reaches barPad past the middle, so the overlap goes to the up key, which is tested
        // first. Releases are checked before taps.
        if (GameScreen2.getInstance().progressVisible) {
            byte barWidth = ScrollList.scrollBarWidth;
            byte barPad = ScrollList.scrollBarPad;
            short progressX = GameScreen2.getInstance().progressX;
            short progressTop = GameScreen2.getInstance().progressTop;
            int progressLength = GameScreen2.getInstance().progressBottom - GameScreen2.getInstance().progressTop;
            int hitWidth = barWidth * 3;
            if (GameScreen2.getInstance().consumeReleaseInRect(progressX - barWidth, progressTop - barPad, hitWidth,
                    (progressLength >> 1) + barPad)) {
                GameScreen2.getInstance().KeyReleased(GameScreen2.getInstance().keyUpArrow);
            } else if (GameScreen2.getInstance().consumeReleaseInRect(progressX - barWidth,
                    progressTop + (progressLength >> 1) - barPad, hitWidth, (progressLength >> 1) + barPad)) {
                GameScreen2.getInstance().KeyReleased(GameScreen2.getInstance().keyDownArrow);
            } else if (GameScreen2.getInstance().consumeTap(progressX - barWidth, progressTop - barPad, hitWidth,
                    (progressLength >> 1) + barPad)) {
                GameScreen2.getInstance().KeyReleased(GameScreen2.getInstance().keyUpArrow);
            } else if (GameScreen2.getInstance().consumeTap(progressX - barWidth,
                    progressTop + (progressLength >> 1) - barPad, hitWidth, (progressLength >> 1) + barPad)) {
                GameScreen2.getInstance().KeyReleased(GameScreen2.getInstance().keyDownArrow);
            }
        }
        // Clearing the flag keeps one press from being translated on later frames.
        GameScreen2.getInstance().pointerDown = false;
    }

    // Multi-tap text entry: repeated presses of the same digit key cycle through its letters
    private void appendDigit(int index, byte length) {
        visibleRows = length;
        // A full field drops any pending letter and ignores the key.
        if (inputText.length() >= length) {
            resetKeyState();
            return;
        }
        String[] keys = {""};
        switch (index) {
            // Keys 0 and 1 have no letters: a pending letter is committed, then the digit is
            // appended at once.
            case 0:
                if (pendingKeyChar.length() > 0) {
                    appendText(pendingKeyChar, length);
                }
                appendText("0", length);
                return;
            case 1:
                if (pendingKeyChar.length() > 0) {
                    appendText(pendingKeyChar, length);
                }
                appendText("1", length);
                return;
            case 2:
                keys = new String[]{"2", "a", "b", "c"};
                break;
            case 3:
                keys = new String[]{"3", "d", "e", "f"};
                break;
            case 4:
                keys = new String[]{"4", "g", "h", "i"};
                break;
            case 5:
                keys = new String[]{"5", "j", "k", "l"};
                break;
            case 6:
                keys = new String[]{"6", "m", "n", "o"};
                break;
            case 7:
                keys = new String[]{"7", "p", "q", "r", "s"};
                break;
            case 8:
                keys = new String[]{"8", "t", "u", "v"};
                break;
            case 9:
                keys = new String[]{"9", "w", "x", "y", "z"};
                break;
            default:
                break;
        }
        // Inside the window a different key commits the pending letter and starts at its own first
        // symbol; the same key steps to the next symbol, wrapping. Example: key 2 pressed three
        // times gives 2, a, b; a fourth press gives c and a fifth 2 again. Key 7 has five symbols,
        // so p, q, r and s come before it wraps.
        if (blinkTimer > 0) {
            if (lastKeyIndex != index) {
                keyRepeat = 0;
                appendText(pendingKeyChar, length);
            } else {
                keyRepeat++;
                if (keyRepeat > keys.length - 1) {
                    keyRepeat = 0;
                }
            }
        } else {
            keyRepeat = 0;
        }
        // The chosen symbol stays pending for keyRepeatDelay (1000 ms); update commits it when
        // that runs out, and another key, a focus move or a tap commits it sooner.
        if (inputText.length() < length) {
            lastKeyIndex = index;
            pendingKeyChar = keys[keyRepeat];
            keyPending = true;
            blinkTimer = keyRepeatDelay;
        } else {
            resetKeyState();
        }
    }

    /**
     * Appends only while under the limit, and ends the multi-tap window either way.
     */
    private void appendText(String text, byte length) {
        if (inputText.length() < length) {
            inputText += text;
        }
        resetKeyState();
    }

    /**
     * Writes the pending letter into the focused field through inputText, which still holds that
     * field from the last insertDigit; callers run this before changing scrollOffset so the letter
     * does not go to the next field. Fields stop at 11 characters.
     */
    private void commitCurrentField() {
        if (pendingKeyChar.length() > 0) {
            if (scrollOffset == 0) {
                appendText(pendingKeyChar, (byte) 11);
                accountName = inputText;
            } else if (scrollOffset == 1) {
                appendText(pendingKeyChar, (byte) 11);
                passwordText = inputText;
            } else {
                appendText(pendingKeyChar, (byte) 11);
                nameInput = inputText;
            }
        }
    }

    /**
     * Ends the multi-tap window without committing; deleteChar and focus moves rely on this to
     * drop a pending letter.
     */
    private void resetKeyState() {
        blinkTimer = 0;
        lastKeyIndex = 0;
        keyPending = false;
        pendingKeyChar = "";
    }

    /**
     * Copies the focused field into inputText, lets appendDigit add to it with a limit of 11, and
     * copies the result back.
     */
    private void insertDigit(int index) {
        if (scrollOffset == 0) {
            inputText = accountName;
            appendDigit(index, (byte) 11);
            accountName = inputText;
        } else if (scrollOffset == 1) {
            inputText = passwordText;
            appendDigit(index, (byte) 11);
            passwordText = inputText;
        } else {
            inputText = nameInput;
            appendDigit(index, (byte) 11);
            nameInput = inputText;
        }
    }

    /**
     * Removes the last committed character of the focused field; an empty field is left as it is.
     */
    private void deleteChar() {
        if (scrollOffset == 0 && accountName.length() > 0) {
            accountName = accountName.substring(0, accountName.length() - 1);
        } else if (scrollOffset == 1 && passwordText.length() > 0) {
            passwordText = passwordText.substring(0, passwordText.length() - 1);
        } else if (scrollOffset == 2 && nameInput.length() > 0) {
            nameInput = nameInput.substring(0, nameInput.length() - 1);
        }
    }

    /**
     * Copies id, name, job, level, gender and race onto the given combatant.
     */
    public void fillCharacter(Combatant combatant, int id, String name, byte job, short level,
                              byte gender, byte unused, byte race) {
        combatant.id = id;
        combatant.gender = gender;
        combatant.name = name;
        combatant.job = job;
        combatant.level = level;
        combatant.race = race;
    }

    /**
     * Makes sure selectedData exists and starts an empty slot table; loadSlots, drawCharSelect and
     * the slot handlers read characterSlots without a null check.
     */
    public void initSlots() {
        prepareSession();
        characterSlots = new Hashtable(3);
    }

    private void drawBackdrop(Graphics graphics) {
        UiRenderer.getInstance().drawBackground(13866046);
    }

    /**
     * Clears both credentials, builds the shared login layout and wraps the register note to the
     * panel width less chatLabelWidth; focus starts on the account field because setMode zeroed
     * scrollOffset.
     */
    private void enterRegister() {
        accountName = "";
        passwordText = "";
        initLoginLayout();
        StringBuffer buffer = new StringBuffer();
        buffer.append("Đăng ký tài khoản tham gia game.");
        wrappedLines = TextUtil.wrapText(buffer.toString(), panelWidth - GameConfig.chatLabelWidth);
        setSoftkeys((byte) 0, (byte) -1, (byte) 1);
    }

    /**
     * With a saved login, account, password and the auto-login flag are restored; without one only
     * the account is kept. loadSavedAccount then copies the saved account and password again
     * whenever an account is stored, and focus moves to the first lower row (scrollOffset 3).
     */
    private void enterLoginMode() {
        ClientConfig.loadAccount();
        if (ClientConfig.hasSavedLogin) {
            if (ClientConfig.savedAccount != null) {
                accountName = ClientConfig.savedAccount;
                passwordText = ClientConfig.savedPassword;
                saveAccount = ClientConfig.autoLogin;
                rememberAccount = ClientConfig.hasSavedLogin;
            } else {
                accountName = "";
                passwordText = "";
                saveAccount = false;
                rememberAccount = true;
            }
        } else {
            if (ClientConfig.savedAccount != null) {
                accountName = ClientConfig.savedAccount;
                passwordText = "";
            } else {
                accountName = "";
                passwordText = "";
            }
            saveAccount = false;
            rememberAccount = true;
        }
        initLoginLayout();
        loadSavedAccount();
        scrollOffset = 3;
        setSoftkeys((byte) 0, (byte) -1, (byte) 1);
    }

    /**
     * Overwrites both fields only when an account is saved; otherwise they keep their values.
     */
    public void loadSavedAccount() {
        ClientConfig.loadAccount();
        if (ClientConfig.savedAccount != null) {
            accountName = ClientConfig.savedAccount;
            passwordText = ClientConfig.savedPassword;
        }
    }

    /**
     * Loads the login images once and lays the screen out from the top: a 2 x 2 grid for the icons
     * and fields, the check box row under it, then the lower row list filling the space above the
     * 31-px footer.
     */
    private void initLoginLayout() {
        if (accountImage == null) {
            accountImage = ResourceLoader.loadImage("accountNum", "loading");
        }
        if (checkImage == null) {
            checkImage = ResourceLoader.loadImage("gou", "loading");
        }
        if (avatarSprite == null) {
            avatarSprite = ResourceLoader.loadSprite(1,
                    ResourceLoader.buildResourceName(accountsKey, accountsKey), accountsKey, accountsKey,
                    "loading");
        }
        int x = 12;
        int y = 44;
        short width = (short) (GameConfig.screenWidth - (x << 1));
        int h = 58;

        mainLayout = new ItemGrid((short) x, (short) y, width, (short) h, (short) 2, (short) 2,
                LayoutConstants.heights, LayoutConstants.widths);
        boxWidth = 56;

        boxHeight = 22;
        accountBoxY = mainLayout.getCell(1, 1).getY() + h + 4;
        // The two half-widths cancel, so the check box x is the centre x of cell (1,1).
        passwordBoxX = mainLayout.getCell(1, 1).getCenterX() - (boxWidth >> 1) + (boxWidth >> 1);
        panelX = 6;
        panelWidth = (short) (GameConfig.screenWidth - (panelX << 1));

        // panelY is used as the height of the upper panel drawn from y 38; that panel ends
        // fontHeight + 4 below the check box row. Example: accountBoxY 106 and fontHeight 12 give
        // 84, so panel2Y is 126 and, with screenHeight 320, panelHeight is 163.
        panelY = (short) (accountBoxY + GameConfig.fontHeight + 4 - 38);
        panel2Y = (short) (38 + panelY + 4);

        panelHeight = (short) (GameConfig.screenHeight - panel2Y - 31);

        int passX = x;
        short panelTop = (short) (panel2Y + 4);
        short passW = (short) (GameConfig.screenWidth - (passX << 1));
        short passH = (short) (panelHeight - 8);
        // The lower list keeps at least 20 px even on short screens.
        if (passH < 20) {
            passH = 20;
        }

        passwordGrid = new ItemGrid((short) passX, panelTop, passW, passH, (short) 4, (short) 1,
                LayoutConstants.itemSizes, new short[]{100});
        rowIcons = new short[]{2, 3, 4, 5};

        cursorX = (short) passX;
        // The highlight is 20 px high and centred on each row; cursorStep is the distance between
        // row centres.
        cursorBaseY = (short) (passwordGrid.getCell(1, 1).getCenterY() - 10);
        cursorWidth = passW;
        cursorHeight = 20;

        cursorStep = (short) (passwordGrid.getCell(2, 1).getCenterY() - passwordGrid.getCell(1, 1).getCenterY());
        cursorIndexMap = new short[]{0, 0, 0, 0, 1, 2, 3};

        nameTextX = mainLayout.getCell(1, 2).getX() + 2;
        nameTextY = mainLayout.getCell(1, 2).getCenterY() - 7 + 1;
        passwordTextY = mainLayout.getCell(2, 2).getCenterY() - 7 + 1;

        loginBtnX = mainLayout.getCell(1, 2).getX();
        loginBtnY = mainLayout.getCell(1, 2).getY();
        registerBtnX = mainLayout.getCell(2, 2).getX();
        registerBtnY = mainLayout.getCell(2, 2).getY();
        btnWidth = mainLayout.getCell(1, 2).getWidth();
        btnHeight = mainLayout.getCell(1, 2).getHeight();
    }

    /**
     * Draws the panels, icon boxes, field boxes and the glyph strings of account and password,
     * then the part that differs by mode and the focus outline.
     */
    private void drawLogin(Graphics graphics) {
        drawBackdrop(graphics);
        drawHeader(graphics, currentMode == 4 ? "Đăng nhập" : "Đăng ký");
        GraphicsUtil.drawBorder(panelX, 38, panelWidth, panelY, new int[]{9263661, 14995858}, true);
        for (int i = 0; i < 2; i++) {
            GraphicsUtil.drawBorder(mainLayout.getCell(i + 1, 1).getCenterX() - (boxWidth >> 1),
                    mainLayout.getCell(i + 1, 1).getCenterY() - (boxHeight >> 1), boxWidth, boxHeight,
                    (i == 0) ? LayoutConstants.colorPalette5 : LayoutConstants.colorPalette6, true);

            GraphicsUtil.drawBorder(mainLayout.getCell(i + 1, 2).getX(),
                    mainLayout.getCell(i + 1, 2).getY() + 4,
                    mainLayout.getCell(i + 1, 2).getWidth(),
                    mainLayout.getCell(i + 1, 2).getHeight() - 8,
                    LayoutConstants.colorPalette7, true);

            avatarSprite.drawSequence(graphics, i, 0, mainLayout.getCell(i + 1, 1).getCenterX(),
                    mainLayout.getCell(i + 1, 1).getCenterY());
        }
        String loginAccount;
        String loginPassword;
        // Login mode prefers the GameState credentials when both are set, and otherwise uses this
        // screen's own fields. Register mode shows the fields as typed there or as the register
        // form saved them. clearSprites clears the GameState pair.
        if (GameState.getInstance().hint != null && GameState.getInstance().label != null) {
            loginAccount = GameState.getInstance().hint;
            loginPassword = GameState.getInstance().label;
        } else {

            loginAccount = StartScreen.getInstance().accountName;

            loginPassword = StartScreen.getInstance().passwordText;
        }
        String account = currentMode == 4 ? loginAccount
                : accountName;
        String password = currentMode == 4 ? loginPassword
                : passwordText;
        if (account != null && !account.equals("")) {
            drawDigits(graphics, account, nameTextX, nameTextY);
        }
        if (password != null && !password.equals("")) {
            drawDigits(graphics, password, nameTextX, passwordTextY);
        }
        GraphicsUtil.drawBorder(panelX, panel2Y, panelWidth, panelHeight,
                new int[]{9263661, 14995858, 14995858, 15768897, 16314576}, true);
        // Login mode adds the remember row, its check box (highlighted when focused), the row
        // highlight for rows 3 to 6 and the four row icons. Example: scrollOffset 5 maps to row 2,
        // two cursorSteps below the first row.
        if (currentMode == 4) {
            GraphicsUtil.drawString("Lưu mật khẩu", (GameConfig.screenWidth >> 1), accountBoxY, 9263661, 17);
            GraphicsUtil.drawBorder(passwordBoxX, accountBoxY, 15, 15,
                    new int[]{(scrollOffset == 2) ? 15864081 : 16777215, 0}, true);
            if (rememberAccount && checkImage != null) {
                GraphicsUtil.drawImage(checkImage, passwordBoxX + 2, accountBoxY + 2, 20);
            }
            if (scrollOffset > 2) {
                UiRenderer.getInstance().drawDefaultPanel(cursorX,
                        cursorBaseY + cursorStep * cursorIndexMap[scrollOffset], cursorWidth, cursorHeight);
            }
            for (int i = 1; i <= 4; i++) {
                avatarSprite.drawSequence(graphics, rowIcons[i - 1], 0,
                        passwordGrid.getCell(i, 1).getCenterX(), passwordGrid.getCell(i, 1).getCenterY());
            }
        } else if (currentMode == 9) {
            // Register mode shows its wrapped note in the lower panel instead.
            TextUtil.drawScrollList(graphics, wrappedLines, panelX + 4, panel2Y + 4,
                    panelHeight - (GameConfig.fontHeight >> 1), 9263661, 20);
        }
        // The focused credential field gets a plain outline.
        if (scrollOffset == 0 || scrollOffset == 1) {
            for (int i = 0; i < 2; i++) {
                if (scrollOffset == i) {
                    GraphicsUtil.drawBorder(mainLayout.getCell(i + 1, 2).getX(),
                            mainLayout.getCell(i + 1, 2).getY() + 4,
                            mainLayout.getCell(i + 1, 2).getWidth(),
                            mainLayout.getCell(i + 1, 2).getHeight() - 8,
                            new int[]{3947763}, false);
                }
            }
        }
    }

    /**
     * Delete codes 2048 and 524288 remove a character; up and down commit and toggle focus between
     * the two fields; confirm commits and opens the register form in its mode 1, marking
     * GameScreen2 disabled. While disabled, confirm or back only enable it again. Back otherwise
     * closes a dialog or returns to the menu.
     */
    private void handleRegisterInput() {
        switch (GameScreen2.getInstance().getReleasedKeys()) {
            case 2048:
            case 524288:
                deleteChar();
                resetKeyState();
                break;
            case 4096:
                commitCurrentField();
                scrollOffset--;
                if (scrollOffset < 0) {
                    scrollOffset = 1;
                }
                resetKeyState();
                break;
            case 8192:
                commitCurrentField();
                scrollOffset++;
                if (scrollOffset > 1) {
                    scrollOffset = 0;
                }
                resetKeyState();
                break;
            case 65536:
            case 262144:
                if (GameScreen2.getInstance().isEnabled()) {
                    commitCurrentField();
                    GameScreen2.getInstance().setEnabled(false);
                    ChatMessageForm.getInstance().openAccountForm("Đăng ký trò chơi", (byte) 1);
                } else {
                    GameScreen2.getInstance().setEnabled(true);
                }
                break;
            case 131072:
                if (GameScreen2.getInstance().isEnabled()) {
                    if (popupDialog == null) {
                        setMode((byte) 2);
                    } else {
                        popupDialog = null;
                        setSoftkeys((byte) 0, (byte) -1, (byte) 1);
                    }
                } else {
                    GameScreen2.getInstance().setEnabled(true);
                }
                break;
            default:
                break;
        }
        // The register and login screens read digit keys here.
        pollDigitKey();
    }

    /**
     * Up and down commit and step through rows 0 to 6 with wrap; left and right move only among
     * the lower rows 3 to 6 and stop at their ends.
     */
    private void handleLoginInput() {
        switch (GameScreen2.getInstance().getReleasedKeys()) {
            case 2048:
            case 524288:
                deleteChar();
                resetKeyState();
                break;
            case 4096:
                commitCurrentField();
                if (scrollOffset >= 0) {
                    scrollOffset--;
                    if (scrollOffset < 0) {
                        scrollOffset = 6;
                    }
                }
                resetKeyState();
                break;
            case 8192:
                commitCurrentField();
                if (scrollOffset < 7) {
                    scrollOffset++;
                    if (scrollOffset > 6) {
                        scrollOffset = 0;
                    }
                }
                resetKeyState();
                break;
            case 16384:
                if (scrollOffset > 3) {
                    scrollOffset--;
                }
                break;
            case 32768:
                if (scrollOffset > 2) {
                    scrollOffset++;
                    if (scrollOffset > 6) {
                        scrollOffset = 6;
                    }
                }
                break;
            case 65536:
            case 262144:
                if (GameScreen2.getInstance().isEnabled()) {
                    commitCurrentField();
                    // Confirm acts on the focused row: 0 and 1 open the login form, 2 toggles
                    // remember when the password has 6 to 11 characters, 3 sends the login when
                    // both values have 6 to 11, 4 opens the password change form, 5 switches to
                    // register and 6 hands a confirm message to scene 7.
                    switch (scrollOffset) {
                        case 0:
                        case 1:
                            GameScreen2.getInstance().setEnabled(false);
                            ChatMessageForm.getInstance().openAccountForm("Đăng nhập trò chơi", (byte) 0);
                            break;
                        case 2:
                            if (passwordText.length() >= 6 && passwordText.length() <= 11) {
                                saveAccount = true;
                                rememberAccount = !rememberAccount;
                            } else {
                                showDialog("Thông tin điện tử ít nhất 6-11", (byte) -1, (byte) 1);
                            }
                            break;
                        case 3:
                            if (accountName.length() >= 6 && accountName.length() <= 11
                                    && passwordText.length() >= 6 && passwordText.length() <= 11) {
                                submitLogin();
                            } else {
                                showDialog("Phần cứng của chúng", (byte) -1, (byte) 1);
                            }
                            break;
                        case 4:
                            GameScreen2.getInstance().setEnabled(false);
                            ChatMessageForm.getInstance().openAccountForm("Thay đổi mật khẩu", (byte) 4);
                            break;
                        case 5:
                            setMode((byte) 9);
                            break;
                        case 6:
                            SceneManager.getInstance().showLayer((byte) 7);
                            TradeScreen.getInstance().openMessage((byte) 104, "Fix Lỗi?", (byte) 2);
                            break;
                        default:
                            break;
                    }
                } else {
                    GameScreen2.getInstance().setEnabled(true);
                }
                break;
            case 131072:
                if (GameScreen2.getInstance().isEnabled()) {
                    if (popupDialog == null) {
                        setMode((byte) 2);
                    } else {
                        popupDialog = null;
                        setSoftkeys((byte) 0, (byte) -1, (byte) 1);
                    }
                } else {
                    GameScreen2.getInstance().setEnabled(true);
                }
                break;
            default:
                break;
        }
        pollDigitKey();
    }

    /**
     * Reuses the login layout for its panels and row list, with three row icons and focus on the
     * first row.
     */
    private void enterSecurity() {
        initLoginLayout();
        rowIcons = new short[]{6, 7, 3};
        StringBuffer buffer = new StringBuffer();
        buffer.append("Bảo vệ tài khoản của bạn an toàn.");
        wrappedLines = TextUtil.wrapText(buffer.toString(), panelWidth - GameConfig.chatLabelWidth);
        scrollOffset = 0;
        setSoftkeys((byte) 0, (byte) -1, (byte) 1);
    }

    /**
     * Unlike login, the highlight row here is scrollOffset itself.
     */
    private void drawSecurity(Graphics graphics) {
        drawBackdrop(graphics);
        drawHeader(graphics, "Bảo vệ tài khoản");
        GraphicsUtil.drawBorder(panelX, 38, panelWidth, panelY, new int[]{9263661, 14995858}, true);
        TextUtil.drawScrollList(graphics, wrappedLines,
                panelX + 4, 38 + GameConfig.fontHeight,
                panelY - (GameConfig.fontHeight >> 1), 9263661, 20);
        GraphicsUtil
                .drawBorder(panelX, panel2Y, panelWidth, panelHeight,
                        new int[]{9263661, 14995858, 14995858, 15768897, 16314576}, true);
        UiRenderer.getInstance()
                .drawDefaultPanel(cursorX, cursorBaseY + cursorStep * scrollOffset, cursorWidth, cursorHeight);
        for (int i = 1; i <= 3; i++) {
            avatarSprite.drawSequence(graphics, rowIcons[i - 1], 0,
                    passwordGrid.getCell(i, 1).getCenterX(), passwordGrid.getCell(i, 1).getCenterY());
        }
    }

    /**
     * Up and down cycle rows 0 to 2; confirm opens the account form in mode 2, 3 or 4 for that row
     * and disables GameScreen2 until a key enables it again; back returns to the menu.
     */
    private void handleSecurityInput() {
        switch (GameScreen2.getInstance().getReleasedKeys()) {
            case 4096:
                scrollOffset--;
                if (scrollOffset < 0) {
                    scrollOffset = 2;
                }
                break;
            case 8192:
                scrollOffset++;
                if (scrollOffset > 2) {
                    scrollOffset = 0;
                }
                break;
            case 65536:
            case 262144:
                if (GameScreen2.getInstance().isEnabled()) {
                    switch (scrollOffset) {
                        case 0:
                            GameScreen2.getInstance().setEnabled(false);
                            ChatMessageForm.getInstance().openAccountForm("Sức mạnh của họ", (byte) 2);
                            break;
                        case 1:
                            GameScreen2.getInstance().setEnabled(false);
                            ChatMessageForm.getInstance().openAccountForm("Khôi phục", (byte) 3);
                            break;
                        case 2:
                            GameScreen2.getInstance().setEnabled(false);
                            ChatMessageForm.getInstance().openAccountForm("Thay đổi mật khẩu", (byte) 4);
                            break;
                        default:
                            break;
                    }
                } else {
                    GameScreen2.getInstance().setEnabled(true);
                }
                break;
            case 131072:
                if (GameScreen2.getInstance().isEnabled()) {
                    setMode((byte) 2);
                } else {
                    GameScreen2.getInstance().setEnabled(true);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Builds a one-column grid with a row per entry of GameConfig.itemNames, each fontHeight + 6
     * px high. Example: 3 entries with fontHeight 12 give 54 px and row weights of 33 each. With
     * no entries the weight loop does not run and the left softkey is hidden.
     */
    private void enterServerSelect() {
        GameConfig.itemDescriptions = LayoutConstants.levelLabels;
        serverCount = (short) GameConfig.itemNames.length;
        int x = 28;
        int y = 50;
        short width = (short) (GameConfig.screenWidth - (x << 1));
        listPixelHeight = (short) (serverCount * (GameConfig.fontHeight + 6));
        slotWeights = new short[serverCount];
        for (short s = 0; s < serverCount; s++) {
            slotWeights[s] = (short) (100 / serverCount);
        }
        mainLayout = new ItemGrid((short) x, (short) y, width, listPixelHeight, serverCount,
                (short) 1, slotWeights, new short[]{100});
        slotCount = serverCount;
        scrollOffset = 0;
        // Rows that fit between the header, top inset and footer. With screenHeight 320 and
        // fontHeight 12 this is 239 / 18 = 13.
        visibleRows = (byte) ((GameConfig.screenHeight - 38 - 12 - 31) / (GameConfig.fontHeight + 6));
        if (serverCount > 0) {
            setSoftkeys((byte) 0, (byte) -1, (byte) 1);
        } else {
            setSoftkeys((byte) -1, (byte) -1, (byte) 1);
        }
    }

    /**
     * Draws up to visibleRows rows clipped to the list area. When every entry fits, startRow is
     * forced to 0; otherwise screen row r shows entry r + scrollOffset. Unlocked entries of level
     * 1 to 3 also get the matching level label, right-aligned in the row.
     */
    private void drawServerSelect(Graphics graphics) {
        GameScreen2.getInstance().drawHeader(graphics, "Chọn máy chủ");
        int x = 0;
        int y = 0;
        GraphicsUtil.setClipRect(12, 44, GameConfig.screenWidth - 24, GameConfig.screenHeight - 38 - 31 - 12);
        short rowCount = visibleRows;
        short startRow = scrollOffset;
        if (rowCount > slotCount) {
            rowCount = slotCount;
            startRow = 0;
        }
        for (int row = 0; row < rowCount; row++) {
            GraphicsUtil.drawBorder(mainLayout.getCell(row + 1, 1).getX(), mainLayout.getCell(row + 1, 1).getY(),
                    mainLayout.getCell(row + 1, 1).getWidth(), mainLayout.getCell(row + 1, 1).getHeight() - 2,
                    new int[]{9263661, row == selectedIndex ? 16753705 : 16642234}, true);
            int borderColor;
            int textColor;
            if (GameConfig.itemUnlocked[row + startRow]) {
                borderColor = 5006916;
                textColor = 4642587;
            } else {
                borderColor = 8288376;
                textColor = 13092807;
            }
            TextUtil.drawOutlinedText(graphics, GameConfig.itemNames[row + startRow],
                    mainLayout.getCell(row + 1, 1).getX(), mainLayout.getCell(row + 1, 1).getY(), textColor,
                    borderColor, 20);
            if (GameConfig.itemLevels[row + startRow] == 1 && GameConfig.itemUnlocked[row + startRow]) {
                iconColor = LayoutConstants.colorPalette4[0];
                GraphicsUtil.drawString(GameConfig.itemDescriptions[0],
                        mainLayout.getCell(row + 1, 1).getX() + mainLayout.getCell(row + 1, 1).getWidth(),
                        mainLayout.getCell(row + 1, 1).getY(), iconColor, 24);
            } else if (GameConfig.itemLevels[row + startRow] == 2 && GameConfig.itemUnlocked[row + startRow]) {
                iconColor = LayoutConstants.colorPalette4[1];
                GraphicsUtil.drawString(GameConfig.itemDescriptions[1],
                        mainLayout.getCell(row + 1, 1).getX() + mainLayout.getCell(row + 1, 1).getWidth(),
                        mainLayout.getCell(row + 1, 1).getY(), iconColor, 24);
            } else if (GameConfig.itemLevels[row + startRow] == 3 && GameConfig.itemUnlocked[row + startRow]) {
                iconColor = LayoutConstants.colorPalette4[2];
                GraphicsUtil.drawString(GameConfig.itemDescriptions[2],
                        mainLayout.getCell(row + 1, 1).getX() + mainLayout.getCell(row + 1, 1).getWidth(),
                        mainLayout.getCell(row + 1, 1).getY(), iconColor, 24);
            }
        }
        // The bar sits 8 px inside the right edge of the list area (screenWidth - 20) and covers
        // positions 1 to slotCount - visibleRows + 1.
        int barX = 12 + GameConfig.screenWidth - 24 - 8;
        int barTop = 44;
        int barHeight = GameConfig.screenHeight - 38 - 31 - 12;
        GameScreen2.getInstance().drawProgressBar(graphics, barX, barTop, barTop + barHeight, 1,
                slotCount - visibleRows + 1, scrollOffset, false);
        GraphicsUtil.setClipRect(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
    }

    private void handleServerInput() {
        switch (GameScreen2.getInstance().getReleasedKeys()) {
            case 1:
                // Key 1 toggles the proxy flag and reports its new value.
                ConnectionManager.getInstance().useProxy = !ConnectionManager.getInstance().useProxy;
                GameScreen2.getInstance().addMessage(
                        "Trạng thái kết nối proxy" + ConnectionManager.getInstance().useProxy);
                break;
            case 4096:
                // Up moves the highlight, then scrolls once it is on the top row. Down moves it to
                // the last visible row, then scrolls until the last entry shows. Example: 20
                // entries and 13 visible rows stop at row 12 with scrollOffset 7, which is entry
                // 19.
                if (selectedIndex > 0) {
                    selectedIndex--;
                } else {
                    if (scrollOffset > 0) {
                        scrollOffset--;
                    }
                }
                break;
            case 8192:
                if (selectedIndex < ((GameConfig.itemUnlocked.length > visibleRows) ? (int) visibleRows
                        : GameConfig.itemUnlocked.length) - 1) {
                    selectedIndex++;
                } else {
                    if (scrollOffset < serverCount - visibleRows) {
                        scrollOffset++;
                    }
                }
                break;
            case 65536:
            case 262144:
                // Confirm on an unlocked entry stores the screen row and offset in itemFlags,
                // records the entry's id as the server and sends it; a locked entry only shows a
                // dialog.
                if (GameConfig.itemUnlocked[selectedIndex + scrollOffset]) {
                    GameScreen2.getInstance().setPanelVisible(true);
                    showDialog("Đăng nhập", (byte) -1, (byte) -1);
                    if (GameConfig.itemFlags == null) {
                        GameConfig.itemFlags = new byte[2];
                    }
                    GameConfig.itemFlags[0] = (byte) selectedIndex;
                    GameConfig.itemFlags[1] = (byte) scrollOffset;
                    GameConfig.experience = GameConfig.itemIds[selectedIndex + scrollOffset];

                    ClientConfig.setServerId(GameConfig.experience);
                    NetworkSender.getInstance().sendId(GameConfig.itemIds[selectedIndex + scrollOffset]);
                } else {
                    showDialog("Máy hạ tầng", (byte) -1, (byte) 1);
                    setSoftkeys((byte) 0, (byte) -1, (byte) 1);
                }

                break;
            case 131072:
                // Back closes a dialog first, otherwise returns to the menu.
                if (popupDialog == null) {
                    setMode((byte) 2);
                    SceneManager.getInstance().reset();
                } else {
                    popupDialog = null;
                }
                break;
            default:
                break;
        }
    }

    // Draws digits and lowercase letters from the account glyph strip (8 px per glyph)
    private void drawDigits(Graphics graphics, String text, int x, int y) {
        StringBuffer buffer = new StringBuffer(text);
        for (int index = 0; index < buffer.length(); index++) {
            // Digits map to glyphs 0 to 9 and lowercase letters to 10 to 35: '7' gives 7, 'a'
            // gives 97 - 48 - 39 = 10, read from source x 80. Each glyph is 8 x 15 and the pen
            // moves 9 px.
            int value = buffer.charAt(index) - 48;
            if (value >= 49) {
                value -= 39;
            }
            GraphicsUtil.drawRegion(accountImage, x, y, value * 8, 0, 8, 15, 0, 20);
            x += 9;
        }
    }

    /**
     * Writes the three choices plus one to currentCharacter (genderIndex to race, raceIndex to
     * gender, classIndex to job) and reapplies its tables, rebuilds the four class texts, then
     * wraps the text for the focused field.
     */
    public void refreshCharacterView() {
        if (currentCharacter != null) {
            currentCharacter.race = (byte) (genderIndex + 1);
            currentCharacter.gender = (byte) (raceIndex + 1);
            currentCharacter.job = (byte) (classIndex + 1);
            GameScreen2.getInstance().applyStateTable(currentCharacter);
            GameScreen2.getInstance().applyCountTable(currentCharacter);
            currentCharacter.setActive(true);
        }
        rankText = genderIndex == 0 ? Actor.getLabel((byte) (classIndex + 1))
                : Actor.getLabel((byte) (classIndex + 1));
        if (classIndex == 1) {
            tribeText = genderIndex == 0 ? Actor.getLabel(classIndex)
                    : Actor.getLabel((byte) (classIndex + 1));
        }
        profileTextA = new StringBuffer()
                .append("Họ sử dụng búa và lưỡi kiếm sắc bén trong tay để diễn giải thẩm mỹ tối cao của chiến đấu gần. Họ luôn thu phí ở vị trí hàng đầu trên chiến trường, không sợ hãi, không sợ hãi. Sử dụng cơ thể của chính bạn để chống lại kiếm và lửa và sấm sét của kẻ thù. Chúng cũng có sức mạnh từ linh hồn của kẻ thù khi chúng có cơ thể của một bức tường đồng, và chúng lao vào mảng của kẻ thù.")
                .append(rankText).append("Giống như các vị thần chiến tranh điên rồ thường thu hoạch cuộc sống của kẻ thù.")
                .append("Họ là những ứng cử viên mạnh nhất cho các anh hùng lịch sử và sẽ luôn là những nhân vật dễ thấy nhất trên chiến trường.")
                .toString();
        profileTextB = new StringBuffer().append("Nam tính theo bầu của kh").append(tribeText)
                .append("Khác nhau,").append("Các trinh sát coi thường sử dụng cơ thể của chính họ để chống lại các cuộc tấn công của kẻ thù.")
                .append("Họ nghĩ rằng cách tiếp cận có vẻ anh hùng này thực sự là ngu ngốc.")
                .append("Họ giỏi sử dụng mọi thứ tốt cho họ.").append("Thẩm mỹ của họ là tìm kiếm cơ hội, và những phát súng là kẻ thù nguy hiểm.")
                .append("Họ là sự chứng thực của cái bóng, kẻ giết người đáng ghét nhất của kẻ thù.")
                .append("Chìa khóa thấp, tuyệt đẹp, hướng nội và thanh lịch, điều này đúng").append(rankText)
                .append("Đánh giá tính cách thực tế nhất.").append("Họ luôn tham gia vào những nhiệm vụ cực kỳ nguy hiểm và khó lường ở góc chiến trường.")
                .append("Cuối cùng của thiết bị, một trong những thứ khác nhau.").toString();
        profileTextC = new StringBuffer()
                .append("Bí ẩn, quý phái, thanh lịch, lộng lẫy. Chỉ những người có sức mạnh tinh thần mạnh mẽ mới có thể trở thành chủ nhân của những tính từ này -----")
                .append(rankText).append(".")
                .append("Bằng cách từ bỏ hoàn toàn chi phí sửa chữa vật lý, cuối cùng họ có thể liên lạc với các yêu tinh nguyên tố trong tự nhiên và ký hợp đồng để cung cấp cho họ một cuộc tấn công phép thuật mạnh mẽ.")
                .append(". Khi liên lạc của họ với các yêu tinh ngày càng sâu sắc, sức mạnh họ có được thậm chí có thể phá hủy trái đất.")
                .append("Mạnh mẽ của họ, họ là một trong những thứ tuyệt vời.").append(rankText)
                .append("Một nhóm gồm 100 người có thể bị xóa sổ ngay lập tức.")
                .append("").append(rankText).append("Đó là sự tồn tại cao quý nhất của rồng và ác quỷ, mong manh và mạnh mẽ, bí ẩn và công khai luôn ở bên họ.")
                .toString();
        profileTextD = new StringBuffer().append("Đức tin tồn tại ở bất cứ đâu, ngay cả khi đó là hậu duệ của rồng, người biết ý định tạo ra các vị thần và con trai của quỷ, và một số người nhận ra bản chất của cuộc sống thông qua niềm tin tương ứng của họ, vì vậy họ có được Sử dụng phép thuật để tăng cường và thay đổi sức mạnh của cuộc sống. Nó thậm chí có thể kéo một người sắp chết trở lại từ bờ vực của cái chết. Họ có thể đảo ngược sức mạnh này và biến nó thành một kỹ năng gây sát thương mạnh mẽ. Như một phước lành và kiên cường")
                .append(rankText)
                .append("Thường là cốt lõi của toàn đội và thậm chí là chiến trường, để bảo vệ toàn bộ chủng tộc, tự hiến cho sức mạnh đức tin của họ.").toString();

        // Field 0 shows a short note, 1 the lore of the chosen tribe, 2 another short note and 3
        // the text of the chosen class; the scroll restarts whenever a block is set.
        if (creationField == 0) {
            wrappedLines = TextUtil.wrapText("Phần còn lại của chúng tôi", textWidth - 6);
        } else if (creationField == 1) {
            if (genderIndex == 0) {
                wrappedLines = TextUtil.wrapText(
                        "Hậu duệ của rồng là những con người sống trên lục địa Shenlong. Họ là một cộng đồng có cả tính cách tốt và chiến thắng. Hậu duệ của những con rồng tự xưng, cùng với các protoss trên thiên đàng, đã đánh bại Mozu trong thời cổ đại, và sau đó nhân lên trên lục địa Shenlong nhờ sự khôn ngoan của các bộ lạc và trở thành chủ nhân của đại lục.",
                        textWidth - 3);
            } else {
                wrappedLines = TextUtil.wrapText(
                        "Vào thời cổ đại, họ là hậu duệ của người Protoss và Terrans of the Protoss. Họ đã thấm nhuần ý tưởng rằng Terran và Mozu là kẻ thù từ khi sinh ra. Trạng thái thù hận. Họ sống sót trong môi trường khắc nghiệt của Người khổng lồ với khả năng sống sót đáng kinh ngạc, và họ không bao giờ quên sự trả thù của mình.",
                        textWidth - 3);
            }
        } else if (creationField == 2) {
            wrappedLines = TextUtil.wrapText("Vui chơi với chúng tôi", textWidth);
        } else if (creationField == 3) {
            if (classIndex == 0) {
                wrappedLines = TextUtil.wrapText(profileTextA, textWidth);
            } else if (classIndex == 1) {
                wrappedLines = TextUtil.wrapText(profileTextB, textWidth);
            } else if (classIndex == 2) {
                wrappedLines = TextUtil.wrapText(profileTextC, textWidth);
            } else if (classIndex == 3) {
                wrappedLines = TextUtil.wrapText(profileTextD, textWidth);
            }
        }

        if (wrappedLines != null) {
            TextUtil.resetScroll();
        }
    }

    /**
     * Builds a random preview character, zeroes selectedData[1] to [3], loads the creation sprites
     * and lays out an 8-row grid on the right with the preview and description boxes on the left,
     * then draws new random choices and refreshes.
     */
    private void enterCreate() {
        int id = 0;
        String name = "";
        int level = 0;
        byte gender = (byte) NumberUtil.randomInRange(1, 2);
        int unused = 0;
        byte job = (byte) NumberUtil.randomInRange(1, 4);
        byte race = (byte) NumberUtil.randomInRange(1, 2);
        currentCharacter = new Combatant();
        fillCharacter(currentCharacter, id, name, job, (short) level, gender, (byte) unused, race);
        GameScreen2.getInstance().applyStateTable(currentCharacter);
        GameScreen2.getInstance().applyCountTable(currentCharacter);
        wrappedLines = null;
        creationField = 0;
        selectedData[1] = 0;
        selectedData[2] = 0;
        selectedData[3] = 0;
        genderIndex = (byte) (currentCharacter.race - 1);
        raceIndex = (byte) (currentCharacter.gender - 1);
        classIndex = (byte) (currentCharacter.job - 1);
        setSoftkeys((byte) 2, (byte) -1, (byte) 1);
        currentCharacter.setAnimation((byte) 0, (byte) 2, (byte) 1);
        currentCharacter.update(0);
        canEditName = true;
        scriptSprite = ResourceLoader.loadSprite(1, ResourceLoader.buildResourceName(charScriptKey, charScriptKey),
                charScriptKey, charScriptKey, "loading");
        traitSprites = new Sprite[2];
        for (int i = 0; i < traitSprites.length; i++) {
            traitSprites[i] = ResourceLoader.loadSprite(1, ResourceLoader.buildResourceName(arrowKey, i + ""),
                    arrowKey, arrowKey, "loading");
        }
        traitSprites[0].setFrame(1);
        traitSprites[1].setFrame(3);
        scriptFrames = new short[]{0, 0, 0, 1, 0, 2, 0, 3};
        traitSlots = new short[]{2, 4, 6, 8};
        traitChoices = new short[]{4, 6, 8};
        creationField = 0;
        slotHeights = new short[8];
        for (int i = 0; i < 8; i++) {
            slotHeights[i] = 12;
        }
        // Example with screenWidth 240 and chatLabelWidth 20: the grid starts at x 100 and is 126
        // px wide, and the preview is 240 - 126 - 18 - 15 = 81 px wide from x 15, ending 4 px
        // before the grid.
        short gridX = (short) ((GameConfig.screenWidth >> 1) - GameConfig.chatLabelWidth);
        int gridY = 44;
        short gridWidth = (short) (GameConfig.screenWidth - ((GameConfig.screenWidth >> 1) - GameConfig.chatLabelWidth) - 12 - 2);
        short gridHeight = (short) (GameConfig.fontHeight * 8);
        mainLayout = new ItemGrid(gridX, (short) gridY, gridWidth, gridHeight, (short) 8, (short) 1, slotHeights,
                new short[]{100});
        cellWidth = mainLayout.getCell(1, 1).getWidth();
        cellHeight = mainLayout.getCell(1, 1).getHeight();
        previewX = 15;
        previewY = (short) (mainLayout.getCell(1, 1).getCenterY() - 6);
        previewWidth = (short) (GameConfig.screenWidth - gridWidth - 12 - 6 - previewX);
        // The shift binds after the subtraction, so this is half the distance from previewY to the
        // centre of row 8, plus 12.
        previewHeight = (short) ((mainLayout.getCell(8, 1).getCenterY() - previewY >> 1) + 12);
        statusHeight = previewHeight - 12;
        textWidth = previewWidth;
        statusY = previewY + previewHeight + 2;
        // These draws override the choices taken from the first random character.
        genderIndex = (byte) NumberUtil.randomInRange(0, 2);
        raceIndex = (byte) NumberUtil.randomInRange(0, 2);
        classIndex = (byte) NumberUtil.randomInRange(0, 4);
        refreshCharacterView();
    }

    /**
     * Drops the creation assets and clears the typed name; runs on each entry to character select.
     */
    private void resetCreate() {
        scriptSprite = null;
        traitSprites = null;
        scriptFrames = null;
        traitSlots = null;
        traitChoices = null;
        slotHeights = null;
        wrappedLines = null;
        previewX = 0;
        previewY = 0;
        previewHeight = 0;
        previewWidth = 0;
        statusHeight = 0;
        textWidth = 0;
        statusY = 0;
        getInstance().characterName = "";
    }

    /**
     * Draws the grid frame, then each row: odd rows a label from scriptSprite, even rows a box,
     * rows 4, 6 and 8 with idle arrows, the value and the count right-aligned in the row above,
     * and row 2 the name. The focused row is outlined, the preview character stands at three
     * quarters of its box height and the description scrolls below.
     */
    private void drawCreate(Graphics graphics) {
        GameScreen2.getInstance().drawHeader(graphics, "Tạo nhân vật");
        GraphicsUtil.setClipRect(0, 0, GameConfig.screenWidth, GameConfig.screenHeight - 38);
        GraphicsUtil.drawBorder(mainLayout.getCell(1, 1).getX(), mainLayout.getCell(1, 1).getY(),
                mainLayout.getCell(1, 1).getWidth(), mainLayout.getCell(1, 1).getHeight() * 8 + 4,
                new int[]{14799766, 16772796}, true);
        for (int i = 1; i <= 8; i++) {
            if (i % 2 == 0) {
                GraphicsUtil.drawBorder(mainLayout.getCell(i, 1).getX() + 2, mainLayout.getCell(i, 1).getY(),
                        mainLayout.getCell(i, 1).getWidth() - 4, mainLayout.getCell(i, 1).getHeight(),
                        new int[]{15768897, 14995858}, true);
                if (i != 2) {
                    traitSprites[0].drawSequence(graphics, 0, 0, mainLayout.getCell(i, 1).getX() + 2 + arrowOffsetX,
                            mainLayout.getCell(i, 1).getY() + (arrowHeight >> 1));
                    traitSprites[0].drawSequence(graphics, 2, 0,
                            mainLayout.getCell(i, 1).getX() + mainLayout.getCell(i, 1).getWidth() - arrowOffsetX - 2,
                            mainLayout.getCell(i, 1).getY() + (arrowHeight >> 1));
                }
            } else if (i % 2 == 1) {
                scriptSprite.drawSequence(graphics, scriptFrames[i], 0, mainLayout.getCell(i, 1).getX() + 2,
                        mainLayout.getCell(i, 1).getY() + 1);
            }
            if (i == 2) {
                GraphicsUtil.drawAlignedString(characterName, mainLayout.getCell(i, 1).getX(), mainLayout.getCell(i, 1).getY(),
                        mainLayout.getCell(i, 1).getCenterX(), mainLayout.getCell(i, 1).getCenterY(),
                        mainLayout.getCell(i, 1).getWidth(), mainLayout.getCell(i, 1).getHeight(), (short) 0, 8142636);
            } else if (i == 4) {
                GraphicsUtil.drawString((genderIndex + 1) + "/2",
                        mainLayout.getCell(i - 1, 1).getX() + mainLayout.getCell(i - 1, 1).getWidth(),
                        mainLayout.getCell(i - 1, 1).getY(), 8142636, 24);
                GraphicsUtil.drawAlignedString(genderIndex == 0 ? "Long Tộc" : "Ma Tộc", mainLayout.getCell(i, 1).getX(),
                        mainLayout.getCell(i, 1).getY(), mainLayout.getCell(i, 1).getCenterX(),
                        mainLayout.getCell(i, 1).getCenterY(), mainLayout.getCell(i, 1).getWidth(),
                        mainLayout.getCell(i, 1).getHeight(), (short) 0, 8142636);
            } else if (i == 6) {
                GraphicsUtil.drawString((raceIndex + 1) + "/2",
                        mainLayout.getCell(i - 1, 1).getX() + mainLayout.getCell(i - 1, 1).getWidth(),
                        mainLayout.getCell(i - 1, 1).getY(), 8142636, 24);
                GraphicsUtil.drawAlignedString(raceIndex == 0 ? "Nam" : "Nữ", mainLayout.getCell(i, 1).getX(),
                        mainLayout.getCell(i, 1).getY(), mainLayout.getCell(i, 1).getCenterX(),
                        mainLayout.getCell(i, 1).getCenterY(), mainLayout.getCell(i, 1).getWidth(),
                        mainLayout.getCell(i, 1).getHeight(), (short) 0, 8142636);
            } else if (i == 8) {
                GraphicsUtil.drawString((classIndex + 1) + "/4",
                        mainLayout.getCell(i - 1, 1).getX() + mainLayout.getCell(i - 1, 1).getWidth(),
                        mainLayout.getCell(i - 1, 1).getY(), 8142636, 24);
                GraphicsUtil.drawAlignedString(genderIndex == 0 ? Actor.getLabel((byte) (classIndex + 1))
                                : Actor.getLabel((byte) (classIndex + 1)), mainLayout.getCell(i, 1).getX(),
                        mainLayout.getCell(i, 1).getY(), mainLayout.getCell(i, 1).getCenterX(),
                        mainLayout.getCell(i, 1).getCenterY(), mainLayout.getCell(i, 1).getWidth(),
                        mainLayout.getCell(i, 1).getHeight(), (short) 0, 8142636);
            }
        }
        // The loop draws only for i equal to creationField, so exactly one row is outlined; fields
        // 1 to 3 also get highlighted arrows.
        for (int i = 0; i < 4; i++) {
            if (creationField == i) {
                GraphicsUtil.drawBorder(mainLayout.getCell(traitSlots[creationField], 1).getX() + 2,
                        mainLayout.getCell(traitSlots[creationField], 1).getY(),
                        mainLayout.getCell(traitSlots[creationField], 1).getWidth() - 4,
                        mainLayout.getCell(traitSlots[creationField], 1).getHeight(), new int[]{3947763}, false);
                if (i != 0) {
                    traitSprites[0].drawFrame(graphics,
                            mainLayout.getCell(traitSlots[creationField], 1).getX() + 2 + arrowOffsetX,
                            mainLayout.getCell(traitSlots[creationField], 1).getY() + (arrowHeight >> 1));
                    traitSprites[1].drawFrame(graphics,
                            mainLayout.getCell(traitSlots[creationField], 1).getX()
                                    + mainLayout.getCell(traitSlots[creationField], 1).getWidth() - arrowOffsetX - 2,
                            mainLayout.getCell(traitSlots[creationField], 1).getY() + (arrowHeight >> 1));
                }
            }
        }
        GraphicsUtil.drawBorder(previewX, previewY, previewWidth, previewHeight, new int[]{11301955, 14995858}, true);
        if (currentCharacter != null) {
            currentCharacter.draw(graphics, previewX + (previewWidth >> 1),
                    previewY + ((previewHeight >> 1) + (previewHeight >> 2)));
        }
        GraphicsUtil.drawBorder(previewX - 1, statusY, textWidth, statusHeight, new int[]{15768897, 16642234}, true);
        TextUtil.drawScrollList(graphics, wrappedLines, previewX + 2, statusY, statusHeight - 8, 9263661, 20);
        GraphicsUtil.setClipRect(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
    }

    /**
     * Ticks the preview. While canEditName, key 1 opens the name form, up and down move the field
     * between 0 and 3 without wrapping, and left and right cycle the value of fields 1 to 3.
     */
    private void handleCreateInput() {
        if (currentCharacter != null) {
            currentCharacter.tick();
        }
        if (canEditName) {
            switch (GameScreen2.getInstance().getReleasedKeys()) {
                case 1:
                    GameScreen2.getInstance().setEnabled(false);
                    ChatMessageForm.getInstance().applyMode((byte) 19);
                    break;
                case 4096:
                    if (creationField > 0) {
                        creationField--;
                    }
                    refreshCharacterView();
                    break;
                case 8192:
                    if (creationField < 3) {
                        creationField++;
                    }
                    refreshCharacterView();
                    break;
                case 16384:
                    if (creationField == 1) {
                        genderIndex--;
                        if (genderIndex < 0) {
                            genderIndex = 1;
                        }
                    } else if (creationField == 2) {
                        raceIndex--;
                        if (raceIndex < 0) {
                            raceIndex = 1;
                        }
                    } else if (creationField == 3) {
                        classIndex--;
                        if (classIndex < 0) {
                            classIndex = 3;
                        }
                    }
                    refreshCharacterView();
                    break;
                case 32768:
                    if (creationField == 1) {
                        genderIndex++;
                        if (genderIndex > 1) {
                            genderIndex = 0;
                        }
                    } else if (creationField == 2) {
                        raceIndex++;
                        if (raceIndex > 1) {
                            raceIndex = 0;
                        }
                    } else if (creationField == 3) {
                        classIndex++;
                        if (classIndex > 3) {
                            classIndex = 0;
                        }
                    }
                    refreshCharacterView();
                    break;
                default:
                    break;
            }
        }
        // The two confirm codes differ here: 65536 sends or prompts, 262144 only opens the name
        // form from field 0.
        switch (GameScreen2.getInstance().getReleasedKeys()) {
            case 65536:
                if (popupDialog == null) {
                    if (GameScreen2.getInstance().isEnabled()) {
                        // When the name row is confirmed with an empty name, the name form opens
                        // instead of sending. Once a name exists, command 6 precedes
                        // sendCreateRole with the name, the gender, class and race that
                        // refreshCharacterView set on currentCharacter (1-based), and the slot.
                        if (creationField == 0) {
                            if (characterName.equals("")) {
                                GameScreen2.getInstance().setEnabled(false);
                                ChatMessageForm.getInstance().applyMode((byte) 19);
                                break;
                            }
                            NetworkSender.getInstance().sendCommand((byte) 6);
                            NetworkSender.getInstance().sendCreateRole(characterName, currentCharacter.gender, currentCharacter.job,
                                    currentCharacter.race, getInstance().selectedData[0]);
                            GameScreen2.getInstance().setPanelVisible(true);
                            showDialog(getInstance().creatingText, (byte) -1, (byte) -1);
                            break;
                        }
                        if (creationField != 1 && creationField != 2 && creationField != 3) {
                            break;
                        }
                        if (characterName.equals("")) {
                            canEditName = false;
                            showDialog(getInstance().nameHintText, (byte) 0, (byte) 1);
                            break;
                        }
                        NetworkSender.getInstance().sendCommand((byte) 6);
                        NetworkSender.getInstance().sendCreateRole(characterName, currentCharacter.gender, currentCharacter.job,
                                currentCharacter.race, getInstance().selectedData[0]);
                        GameScreen2.getInstance().setPanelVisible(true);
                        showDialog(getInstance().creatingText, (byte) -1, (byte) -1);
                        break;
                    }
                    // Confirm while GameScreen2 is disabled only enables it again.
                    GameScreen2.getInstance().setEnabled(true);
                    break;
                }
                // Confirm on an open dialog closes it, reopens the name form, unloads
                // ResourceLoader groups 1, 4, 5 and 6 and restores the creation softkeys.
                if (GameScreen2.getInstance().isEnabled()) {
                    canEditName = true;
                    popupDialog = null;
                    GameScreen2.getInstance().setPanelVisible(false);
                    GameScreen2.getInstance().setEnabled(false);
                    ChatMessageForm.getInstance().applyMode((byte) 19);
                    unlockFeatures((byte) 11);
                    setSoftkeys((byte) 2, (byte) -1, (byte) 1);
                    break;
                }
                GameScreen2.getInstance().setEnabled(true);
                break;
            // Back closes a dialog, or with none returns to character select; the chosen slot
            // stays selected because pendingJoin is still set.
            case 131072:
                if (GameScreen2.getInstance().isEnabled()) {
                    if (popupDialog == null) {
                        setMode((byte) 10);
                        break;
                    }
                    canEditName = true;
                    popupDialog = null;
                    setSoftkeys((byte) 2, (byte) -1, (byte) 1);
                    break;
                }
                GameScreen2.getInstance().setEnabled(true);
                break;
            case 262144:
                if (creationField == 0) {
                    GameScreen2.getInstance().setEnabled(false);
                    ChatMessageForm.getInstance().applyMode((byte) 19);
                }
                break;
            default:
                break;
        }
    }

    // Auto-scrolls the description text once the key repeat timer has run out
    private void tickNameTimer(int delta) {
        // Runs only when the text is taller than listHeight. The two listHeight terms cancel, so
        // the reset comes once the scroll has covered the full text height. Example: 10 lines at
        // fontHeight 12 with listHeight 0 reset after 120 ticks.
        if (wrappedLines != null && wrappedLines.length * GameConfig.fontHeight > listHeight) {
            if (blinkTimer > 0) {
                blinkTimer -= delta;
                return;
            }
            scrollPixel--;
            if (-scrollPixel >= listHeight + (wrappedLines.length * GameConfig.fontHeight - listHeight)) {
                scrollPixel = listHeight;
            }
        }
    }

    /**
     * Resets the join and pulse state and picks the slot to highlight: the last used slot if it
     * holds a character, else the first occupied of the other two in ascending order, else slot 0.
     * Example: last slot 1 and slot 0 empty with slot 2 occupied selects 2. Needs characterSlots
     * from initSlots.
     */
    public void loadSlots() {
        joinState = 0;
        comboActive = false;
        comboStep = 0;
        comboCounter = 0;
        comboPhase = 0;
        needsRedraw = false;
        if ((Combatant) characterSlots.get(new Integer(ClientConfig.lastServerIndex)) == null) {
            byte[] candidates;
            if (ClientConfig.lastServerIndex == 0) {
                candidates = new byte[]{1, 2};
            } else if (ClientConfig.lastServerIndex == 1) {
                candidates = new byte[]{0, 2};
            } else {
                candidates = new byte[]{0, 1};
            }
            boolean found = false;
            for (byte b = 0; b < candidates.length; b++) {
                if (characterSlots.containsKey(new Integer(candidates[b]))) {
                    selectedIndex = (short) candidates[b];
                    found = true;
                    break;
                }
            }
            if (!found) {
                selectedIndex = 0;
            }
        } else {
            selectedIndex = (short) ClientConfig.lastServerIndex;
        }

    }

    /**
     * Drops the slot table on leaving for the server list; initSlots makes a new one.
     */
    private void clearSlots() {
        characterSlots = null;
    }

    /**
     * Steps a short counter sequence, one step per call. Phase 0 takes three calls (step 1, 2, 3;
     * counter 2, 3, 4), phases 1 to 4 one call each (step -1, -2, -2, -1; counter 1, 0, -1, 0),
     * and the next call in phase 5 resets all counters and ends the pulse.
     */
    private void updateCombo() {
        if (comboPhase == 5) {
            comboPhase = 0;
            comboStep = 0;
            comboCounter = 0;
            comboActive = false;
            return;
        }
        if (comboPhase == 0) {
            comboStep++;
            comboCounter++;
            if (comboStep == 1) {
                comboCounter++;
            }
            if (comboStep == 3) {
                comboPhase = 1;
            }
        } else if (comboPhase == 1) {
            comboPhase = 2;
            comboStep -= 4;
            comboCounter -= 3;
        } else if (comboPhase == 2) {
            comboPhase = 3;
            comboStep--;
            comboCounter--;
        } else if (comboPhase == 3) {
            comboPhase = 4;
            comboCounter--;
        } else if (comboPhase == 4) {
            comboPhase = 5;
            comboStep++;
            comboCounter++;
        }
    }

    /**
     * Clears creation state, loads the two empty-slot images once and builds the select layout.
     */
    private void enterCharSelect() {
        resetCreate();
        if (roleImage1 == null) {
            roleImage1 = ResourceLoader.loadImage("role_land1", "loading");
        }
        if (roleImage2 == null) {
            roleImage2 = ResourceLoader.loadImage("role_land2", "loading");
        }
        initSelectLayout();
    }

    /**
     * The screen splits 14/76/10 in height; the middle part, inset 8 px each side, becomes 2 rows
     * of 5 columns weighted 2/32/32/32/2, whose middle three top cells hold the slots. The lower
     * row, inset again, holds a 4 x 2 grid of labels (weight 30) and values (weight 70).
     */
    private void initSelectLayout() {
        screenGrid = new ItemGrid((short) 0, (short) 0, GameConfig.screenWidth, GameConfig.screenHeight, (short) 3,
                (short) 1, new short[]{14, 76, 10}, new short[]{100});
        int inset = 8;
        short slotX = (short) (screenGrid.getCell(2, 1).getX() + inset);
        short slotY = screenGrid.getCell(2, 1).getY();
        short slotW = (short) (screenGrid.getCell(2, 1).getWidth() - 2 * inset);
        short slotH = screenGrid.getCell(2, 1).getHeight();
        slotGrid = new ItemGrid(slotX, slotY, slotW, slotH, (short) 2, (short) 5, new short[]{50, 50},
                new short[]{2, 32, 32, 32, 2});
        short statsX = (short) (slotGrid.getCell(2, 1).getX() + inset);
        short statsY = slotGrid.getCell(2, 1).getY();
        short statsW = (short) (slotGrid.getCell(2, 1).getWidth() + slotGrid.getCell(2, 2).getWidth()
                + slotGrid.getCell(2, 3).getWidth() + slotGrid.getCell(2, 4).getWidth() + slotGrid.getCell(2, 5).getWidth()
                - 2 * inset);
        short statsH = (short) (slotGrid.getCell(2, 1).getHeight() - 2 * inset);
        statsGrid = new ItemGrid(statsX, statsY, statsW, statsH, (short) 4, (short) 2,
                new short[]{25, 25, 25, 25}, new short[]{30, 70});
    }

    private void drawCharSelect(Graphics graphics) {
        drawBackdrop(graphics);
        drawHeader(graphics, "Chọn nhân vật");
        int inset = 8;
        GraphicsUtil.drawBorder((short) (screenGrid.getCell(2, 1).getX() + inset), screenGrid.getCell(2, 1).getY(),
                (short) (screenGrid.getCell(2, 1).getWidth() - 2 * inset),
                screenGrid.getCell(2, 1).getHeight(),
                new int[]{14995858, 14995858, 14995858, 16314576}, true);
        // Each slot frame fills 90% of its cell width and 70% of its height, centred, and uses the
        // highlight colours when it is the selected slot.
        short s = (short) (slotGrid.getCell(1, 2).getWidth() * 90 / 100);
        short s1 = (short) (slotGrid.getCell(1, 2).getHeight() * 70 / 100);
        GraphicsUtil.drawBorder((short) (slotGrid.getCell(1, 2).getX()
                        + (slotGrid.getCell(1, 2).getWidth() - s) / 2),
                (short) (slotGrid.getCell(1, 2).getY()
                        + (slotGrid.getCell(1, 2).getHeight() - s1) / 2),
                s, s1, new int[]{selectedIndex == 0 ? 16215570 : 11301955,
                        selectedIndex == 0 ? 16033125 : 14995858},
                true);
        short s2 = (short) (slotGrid.getCell(1, 3).getWidth() * 90 / 100);
        short s3 = (short) (slotGrid.getCell(1, 3).getHeight() * 70 / 100);
        GraphicsUtil.drawBorder((short) (slotGrid.getCell(1, 3).getX()
                        + (slotGrid.getCell(1, 3).getWidth() - s2) / 2),
                (short) (slotGrid.getCell(1, 3).getY()
                        + (slotGrid.getCell(1, 3).getHeight() - s3) / 2),
                s2, s3, new int[]{selectedIndex == 1 ? 16215570 : 11301955,
                        selectedIndex == 1 ? 16033125 : 14995858},
                true);
        short s4 = (short) (slotGrid.getCell(1, 4).getWidth() * 90 / 100);
        short s5 = (short) (slotGrid.getCell(1, 4).getHeight() * 70 / 100);
        GraphicsUtil.drawBorder((short) (slotGrid.getCell(1, 4).getX()
                        + (slotGrid.getCell(1, 4).getWidth() - s4) / 2),
                (short) (slotGrid.getCell(1, 4).getY()
                        + (slotGrid.getCell(1, 4).getHeight() - s5) / 2),
                s4, s5, new int[]{selectedIndex == 2 ? 16215570 : 11301955,
                        selectedIndex == 2 ? 16033125 : 14995858},
                true);

        // Empty slots show the placeholder image; occupied ones draw their character at the cell
        // centre, 20 px lower.
        for (byte b = 0; b < 3; b++) {
            if ((Combatant) characterSlots.get(new Integer(b)) == null) {
                short e = slotGrid.getCell(1, b + 2).getCenterX();
                short s6 = (short) (slotGrid.getCell(1, b + 2).getCenterY() + 20);
                if (selectedIndex == b) {
                    GraphicsUtil.drawImage(roleImage1,
                            e - (roleImage1.getWidth() >> 1),
                            s6 - (s5 >> 1) + (roleImage1.getHeight() >> 1), 0);
                } else {
                    GraphicsUtil.drawImage(roleImage2,
                            e - (roleImage2.getWidth() >> 1),
                            s6 - (s5 >> 1) + (roleImage2.getHeight() >> 1), 0);
                }
            }
        }
        GraphicsUtil
                .drawBorder((short) (slotGrid.getCell(2, 1).getX() + inset),
                        slotGrid.getCell(2, 1).getY(), (short) (slotGrid.getCell(2, 1).getWidth()
                                + slotGrid.getCell(2, 2).getWidth()
                                + slotGrid.getCell(2, 3).getWidth()
                                + slotGrid.getCell(2, 4).getWidth()
                                + slotGrid.getCell(2, 5).getWidth() - 2 * inset),
                        (short) (slotGrid.getCell(2, 1).getHeight() - 2 * inset),
                        new int[]{12026667, 16442771}, true);

        for (byte b = 0; b < 3; b++) {
            Combatant slot = (Combatant) characterSlots.get(new Integer(b));
            if (slot != null) {
                slot.drawX = slotGrid.getCell(1, b + 2).getCenterX();
                slot.drawY = (short) (slotGrid.getCell(1, b + 2).getCenterY() + 20);
                slot.draw(graphics, slot.drawX, (int) slot.drawY);
            }
        }

        // The stats area lists name, level, class label and tribe of the selected character; race
        // 1 reads as Long Tộc, matching genderIndex 0 on the creation screen.
        Combatant selected = (Combatant) characterSlots.get(new Integer(selectedIndex));
        if (selected != null) {
            graphics.setColor(8142636);
            String name = selected.name;
            short level = selected.level;
            String classLabel = Actor.getLabel(selected.job);
            String tribeLabel = selected.race == 1 ? "Long Tộc" : "Ma Tộc";
            String[] labels = {"Tên NV:", "Cấp:", "Phái:", "Chủng tộc:"};
            String[] values = {name, "" + level, classLabel, tribeLabel};
            for (int i1 = 0; i1 < labels.length; i1++) {
                GraphicsUtil.drawAlignedString(labels[i1], statsGrid.getCell(1 + i1, 1).getX(),
                        statsGrid.getCell(1 + i1, 1).getY(),
                        statsGrid.getCell(1 + i1, 1).getCenterX(),
                        statsGrid.getCell(1 + i1, 1).getCenterY(),
                        statsGrid.getCell(1 + i1, 1).getWidth(),
                        statsGrid.getCell(1 + i1, 1).getHeight(), (short) 0, 8142636);

                GraphicsUtil.drawBorder(statsGrid.getCell(1 + i1, 2).getX(),
                        statsGrid.getCell(1 + i1, 2).getY() + 2,
                        statsGrid.getCell(1, 2).getWidth(),
                        statsGrid.getCell(1, 2).getHeight() - 4,
                        new int[]{14995858, 16642234}, true);

                GraphicsUtil.drawAlignedString(values[i1], statsGrid.getCell(1 + i1, 2).getX(),
                        statsGrid.getCell(1 + i1, 2).getY(),
                        statsGrid.getCell(1 + i1, 2).getCenterX(),
                        statsGrid.getCell(1 + i1, 2).getCenterY(),
                        statsGrid.getCell(1 + i1, 2).getWidth(),
                        statsGrid.getCell(1 + i1, 2).getHeight(), (short) 0, 8142636);
            }
            // Without a pointer the delete hint is drawn under the stats.
            if (!GameScreen2.getInstance().hasPointer) {
                GraphicsUtil.drawString("Con *", GameConfig.screenWidth / 2,
                        statsGrid.getCell(4, 1).getHeight() + statsGrid.getCell(4, 1).getY(),
                        16711680, 17);
            }
        }
        // Runs setSelected on each paint, so the softkeys match whether the slot holds a
        // character.
        setSelected(selectedIndex);
        GameScreen2.getInstance().clearScreen();
    }

    private void handleCharSelectInput() {
        switch (GameScreen2.getInstance().getReleasedKeys()) {
            // Delete codes on an occupied slot hand confirm message 100, with the character's
            // name, to scene 7.
            case 2048:
            case 524288:
                if (characterSlots.containsKey(new Integer(selectedIndex))) {
                    SceneManager.getInstance().showLayer((byte) 7);
                    TradeScreen.getInstance().openMessage((byte) 100,
                            "Xóa " + ((Combatant) characterSlots.get(new Integer(selectedIndex))).name
                                    + " ？",
                            (byte) 2);
                }
                break;
            // Left and right cycle slots 0 to 2 through selectSlot.
            case 16384:
                selectedIndex--;
                if (selectedIndex < 0) {
                    selectedIndex = 2;
                }
                selectSlot(selectedIndex);
                break;
            case 32768:
                selectedIndex++;
                if (selectedIndex > 2) {
                    selectedIndex = 0;
                }
                selectSlot(selectedIndex);
                break;
            case 65536:
            case 262144:
                // Confirm on an occupied slot sends command 7 and the enter request with the
                // character id while ObjectReader is paused, and stores the slot as the last used
                // one if it changed. On an empty slot it records the slot in selectedData[0], sets
                // pendingJoin and opens creation.
                if (popupDialog == null) {
                    if (characterSlots != null && characterSlots.containsKey(new Integer(selectedIndex))) {
                        GameScreen2.getInstance().setPanelVisible(true);
                        showDialog("Tham gia chơi trò chơi", (byte) -1, (byte) -1);
                        ObjectReader.getInstance().pause();
                        NetworkSender.getInstance().sendCommand((byte) 7);
                        NetworkSender.getInstance()
                                .sendEnterGame(((Combatant) characterSlots.get(new Integer(selectedIndex))).id);
                        ObjectReader.getInstance().resume();
                        pendingJoin = false;
                        if (selectedIndex != ClientConfig.lastServerIndex) {
                            ClientConfig.setLastServer((byte) selectedIndex);
                        }
                        break;
                    }
                    selectedData[0] = (byte) selectedIndex;
                    pendingJoin = true;
                    getInstance().setMode((byte) 11);
                }
                break;
            case 131072:
                // Back with no dialog returns to the server list and drops the slot table.
                if (popupDialog == null) {
                    pendingJoin = false;
                    setMode((byte) 3);
                    clearSlots();
                } else {
                    popupDialog = null;
                }
                break;
            default:
                break;
        }
    }

    /**
     * Shows a waiting dialog, records the slot in selectedData[0] and sends the character's id;
     * the selected slot must hold a Combatant.
     */
    public void deleteSelectedSlot() {
        GameScreen2.getInstance().setPanelVisible(true);
        showDialog("Đang xóa", (byte) -1, (byte) -1);
        selectedData[0] = (byte) selectedIndex;
        NetworkSender.getInstance().sendId(((Combatant) characterSlots.get(new Integer(selectedIndex))).id);
    }

    private void initAnimPositions() {
        if (animPositions == null) {
            // Three x, y pairs: the centre slot and one 60 px to either side, 15 px lower. With
            // screenWidth 240, (240 - 43) / 2 + 7 = 105, so the x values are 105, 45 and 165.
            animPositions = new int[]{(GameConfig.screenWidth - 43) / 2 + 7, 50,
                    (GameConfig.screenWidth - 43) / 2 - 60 + 7, 65,
                    (GameConfig.screenWidth - 43) / 2 + 60 + 7, 65};
        }
    }

    /**
     * Choosing an occupied slot restarts the pulse in updateCombo; choosing an empty one sets
     * joinState 2.
     */
    public void selectSlot(short slot) {
        setSelected(slot);
        if (characterSlots != null && characterSlots.containsKey(new Integer(slot))) {
            if (joinState == 2) {
                joinState = 3;
                initAnimPositions();
            }
            comboActive = true;
            comboStep = 0;
            comboCounter = 0;
            comboPhase = 0;
        } else {
            joinState = 2;
        }
    }

    /**
     * Empty or missing slots show softkeys (2, -1, 1); an occupied slot adds centre key 3.
     */
    public void setSelected(short index) {
        selectedIndex = index;

        if (characterSlots == null || characterSlots.isEmpty() || !characterSlots.containsKey(new Integer(index))) {
            setSoftkeys((byte) 2, (byte) -1, (byte) 1);
        } else {
            setSoftkeys((byte) 0, (byte) 3, (byte) 1);
        }
    }

    public void setSoftkeys(byte left, byte center, byte right) {
        softkeyState[0] = left;
        softkeyState[1] = center;
        softkeyState[2] = right;
    }

    private void drawSoftkeys(byte[] keys) {
        GraphicsUtil.setClipRect(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
        if (keys[0] != -1) {
            // Each key value selects a 24 px row of the softkey strip (source y = value * 24, 54 x
            // 24 region). All keys sit in the bottom 24 px: left at x 0, right at screenWidth - 55.
            GraphicsUtil.drawRegion(softkeyImage, 0, GameConfig.screenHeight - 24, 0, keys[0] * 24, 54, 24, 0, 20);
        }
        // The centre key is drawn as an image on touch devices and as a text hint otherwise.
        if (keys[1] != -1) {
            if (GameScreen2.getInstance().hasPointer) {
                GraphicsUtil.drawRegion(softkeyImage, (GameConfig.screenWidth - 55) / 2, GameConfig.screenHeight - 24,
                        0, keys[1] * 24, 54, 24, 0, 20);
            } else {
                drawDeleteHint();
            }
        }
        if (keys[2] != -1) {
            GraphicsUtil.drawRegion(softkeyImage, GameConfig.screenWidth - 55, GameConfig.screenHeight - 24, 0,
                    keys[2] * 24, 54, 24, 0, 20);
        }
    }

    /**
     * Clears GameScreen2's screen first when needsRedraw is set, then draws the hint centred 3 px
     * above the bottom edge.
     */
    private void drawDeleteHint() {
        if (needsRedraw) {
            GameScreen2.getInstance().clearScreen();
        }
        GraphicsUtil.setColor(16711680);
        GraphicsUtil.drawString("* 键删除", GameConfig.screenWidth / 2, GameConfig.screenHeight - 3, 16711680, 33);
    }

    /**
     * Reads the latched digit 0 to 9 from GameScreen2, feeds it to insertDigit and resets the
     * keys; nothing happens while a dialog is shown.
     */
    private void pollDigitKey() {
        if (popupDialog != null) {
            return;
        }
        byte digit = GameScreen2.getInstance().latchedSlotIndex();

        if (digit != -1 && digit <= 9) {
            insertDigit(digit);
            GameScreen2.getInstance().resetKeys();
        }
    }

    /**
     * Shows a waiting dialog and sends command 3 followed by the login with the typed account and
     * password.
     */
    private void submitLogin() {
        GameScreen2.getInstance().setPanelVisible(true);
        showDialog("Đăng nhập", (byte) -1, (byte) -1);
        NetworkSender.getInstance().sendCommand((byte) 3);
        NetworkSender.getInstance().sendLogin(accountName, passwordText, (byte) 1);
    }

    /**
     * Sends the same login only when an account is saved; otherwise shows the login dialog with a
     * right softkey.
     */
    private void tryAutoLogin() {
        if (ClientConfig.savedAccount != null) {
            GameScreen2.getInstance().setPanelVisible(true);
            showDialog("Đăng nhập", (byte) -1, (byte) -1);
            NetworkSender.getInstance().sendCommand((byte) 3);
            NetworkSender.getInstance().sendLogin(accountName, passwordText, (byte) 1);
        } else {
            showDialog("Đăng nhập", (byte) -1, (byte) 1);
        }
    }

    /**
     * Unloads ResourceLoader groups 1, 4, 5 and 6.
     */
    private void unlockFeatures(byte flags) {
        ResourceLoader.getInstance().unload(1);
        ResourceLoader.getInstance().unload(4);
        ResourceLoader.getInstance().unload(5);
        ResourceLoader.getInstance().unload(6);
    }

    /**
     * Drops the title and menu assets and the weather when character select opens, and clears the
     * GameState hint and label that drawLogin prefers.
     */
    private void clearSprites() {
        logoSprite = null;
        logoImage = null;
        titleSprites = null;
        titleEffects = null;
        titleBanner = null;
        frontSprites = null;
        titleOffsetsA = null;
        titleOffsetsB = null;
        frontOrder = null;
        logoAnim = null;
        foregroundFx = null;
        backgroundFx = null;
        effectOrderA = null;
        effectOrderB = null;
        GameState.getInstance().hint = null;
        GameState.getInstance().label = null;
    }

    /**
     * Resets both static references; the static initializer calls it.
     */
    public static void cinitclone() {
        instance = null;
        currentCharacter = null;
    }

    /**
     * Same reset as cinitclone.
     */
    public static void clears() {
        instance = null;
        currentCharacter = null;
    }
}
