/*
 * Runs the front-end flow before play as a byte-coded state machine: `mode` selects which draw and
 * update branch runs each frame, and changeState clears the shared selection, flags and soft keys,
 * runs the setup for the new mode and only then stores it. Each frame, update first acts on the
 * goBackTitle, goServerSelect and goGame flags that outside code sets. It then turns pointer taps
 * into synthetic key releases through GameScreen2 and calls the handler for the current mode. draw
 * paints the current mode's view, then any messageBox overlay, then the soft keys. Fields such as
 * selectedIndex, fieldIndex, mainGrid, optionGrid and messageLines are reused by several modes, so
 * each start method rebuilds them before its mode draws. The static instance is set by the
 * constructor and cleared by exit, clears and the class initializer.
 */
package game;

import game.game.CMidlet;

import java.util.Enumeration;
import java.util.Hashtable;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Holds the state for every pre-game mode in one object; the mode value decides which of the draw
 * and handle methods read it, so a field's meaning can change with the mode.
 */
public class LoginScreen implements GameScreen{

    /**
     * update returns at once while this is false, so no mode logic, pointer mapping or flag
     * handling runs until setFocus(true) is called.
     */
    private boolean focused=false;

    private UiDictionary dictionary=new UiDictionary("LandUIDict");

    /**
     * Per-frame slide speed for mode 14; each frame adds 1 plus accelStep, so with accelStep 15 it
     * runs 16, 32, 48, and changeState sets it back to 0.
     */
    private int scrollSpeed;

    /**
     * Soft-key value meaning hidden; setSoftKeys stores it and drawSoftKeys skips any slot holding
     * -1.
     */
    public final byte CODE_NONE = -1;
    public final byte CODE_ZERO = 0;
    public final byte CODE_ONE = 1;
    public final byte CODE_TWO = 2;
    public final byte CODE_THREE = 3;
    public final byte CODE_FOUR = 4;
    public final byte CODE_FIVE = 5;
    public final byte CODE_SIX = 6;
    public final byte CODE_SEVEN = 7;
    public final byte CODE_EIGHT = 8;
    public final byte CODE_NEG = -1;
    public final byte CODE_THREE_B = 3;

    private final String deletePrefix = "Xóa ";
    private final String deletingText = "Đang xóa";
    private final String registerText = "Đăng ký";
    private final String loginText = "Đăng nhập";
    private final String loginTextAlt = "Đăng nhập";
    public final String creatingText = "Đang tạo nhân vật";

    public final String nameHintText = "Vui lòng đặt tên cho nhân vật";

    private final String joinText = "Tham gia chơi trò chơi";
    private final String deleteHint = "* 键删除";

    private final String infraLabel = "Máy hạ tầng";
    private final String helpText = "Hướng dẫn \n ------ \n [Phím trái] [OK] Chọn,đánh... \n [1-8] Chọn chức năng \n [9] Chuyển đổi phím tắt";
    private final String creditsText = "Phát triển: devteam & đồng đế \n CSKH: 0000000000 \n Nhóm FB: Example Game Group \n Email: support@mail.example";
    private final String loreText1 = "Hậu duệ của rồng là những con người sống trên lục địa Shenlong. Họ là một cộng đồng có cả tính cách tốt và chiến thắng. Hậu duệ của những con rồng tự xưng, cùng với các protoss trên thiên đàng, đã đánh bại Mozu trong thời cổ đại, và sau đó nhân lên trên lục địa Shenlong nhờ sự khôn ngoan của các bộ lạc và trở thành chủ nhân của đại lục.";
    private final String loreText2 = "Vào thời cổ đại, họ là hậu duệ của người Protoss và Terrans of the Protoss. Họ đã thấm nhuần ý tưởng rằng Terran và Mozu là kẻ thù từ khi sinh ra. Trạng thái thù hận. Họ sống sót trong môi trường khắc nghiệt của Người khổng lồ với khả năng sống sót đáng kinh ngạc, và họ không bao giờ quên sự trả thù của mình.";

    // 動態賦值
    private String raceName;
    /**
     * Assigned only when classIndex is 1 in updateCharacterData, so for other classes it keeps
     * whatever value it held before; it is spliced into introText2.
     */
    private String genderName;
    private String introText1;
    private String introText2;
    private String introText3;
    private String introText4;

    private final byte lineSizeA = 11;
    private final byte lineSizeB = 11;
    private final byte cellPad = 6;

    /**
     * Set per mode in changeState: true for server select and character select, false for the
     * title, login and security modes.
     */
    public boolean isLoading;
    /**
     * Starts at -1, which matches no case in draw or update, so nothing is drawn or handled until
     * the first changeState.
     */
    public byte mode=-1;
    /**
     * Serves two uses: multiTap stores the character limit here, and startServerSelect stores the
     * number of visible server rows, for example (320-38-12-31)/(12+6) = 13 rows when weaponMax is
     * 320 and fontHeight is 12.
     */
    private byte maxLength;
    /**
     * Selected row within the visible server window in mode 3, and the character slot 0 to 2 in
     * mode 10; changeState zeroes it unless keepSelection is set.
     */
    public short selectedIndex;
    /**
     * Focused item for the current mode: login uses 0 account, 1 password, 2 check box, 3 to 6
     * option rows; register uses 0 to 1; security uses 0 to 2; in server select it is the index of
     * the first visible server.
     */
    public short fieldIndex;
    private String[] messageLines;
    private Image accountIcon;
    private Image softkeyImage;
    private boolean clearOnDraw;
    /**
     * Four bytes created by ensureKeyBuffer; index 0 carries the chosen slot into createCharacter
     * and deleteCharacter, and startCharCreate zeroes indexes 1 to 3.
     */
    public byte[] slotData;
    public String accountName = "";
    public boolean savePassword;
    public boolean rememberChecked;
    public String passwordText = "";
    private String confirmText = "";
    private byte[] softKeyStates;
    /**
     * Maps Integer slot 0 to 2 to an Avatar; a missing key means an empty slot, which decides soft
     * keys, confirm behaviour and whether a placeholder image is drawn.
     */
    public Hashtable avatarMap;
    /**
     * A non-null value shows an overlay; in most modes the back mask first dismisses it instead of
     * leaving the mode, and pollKeyInput ignores digits while it is set.
     */
    public OptionPanel messageBox;
    /**
     * Becomes 2 when an empty slot is selected; selecting an occupied slot afterwards moves it to
     * 3 and builds layoutPos.
     */
    private byte slotState;
    private int[] layoutPos;
    private short scrollPos;
    /**
     * Focused row on the creation screen: 0 name, 1 race, 2 gender, 3 class; it indexes
     * fieldIndices to find the grid row.
     */
    public byte createField;
    // 種族
    private byte raceIndex;
    // 性別
    private byte genderIndex;
    // 職業
    private byte classIndex;
    public String playerName="";
    private short listHeight;
    /**
     * Multi-tap window: set to inputTimeout when a character is pending and cleared by
     * clearTextInput; only scrollMessage counts it down, so while it is positive the next press of
     * the same digit cycles the letter.
     */
    private int charTimer;
    public short itemCount;

    // 實例
    public static LoginScreen instance;
    private Image logoImage;
    private Image splashImage;
    /**
     * Whole seconds since splashStart, recomputed by updateLogo; drawLogo shows the splash while
     * it is below 3.
     */
    private long splashElapsed;
    private long splashStart;

    private String[] notifyLines;

    private Sprite bannerSprite;
    private  String pressKeyText="pressanykey";
    private Sprite[] titleSprites;
    private Sprite[] effectSprites;
    private Sprite titleSprite;// 帧动画


    private Sprite[] frontSprites;// 帧动画

    private Sprite logoSprite;// 帧动画

    /**
     * 0 means no held highlight; otherwise it is 2*gridRow+gridCol and picks
     * frontSprites[hoverIndex] in drawTitleSelect. Item 0 also gives 0, so it always uses the
     * plain frame path.
     */
    private int hoverIndex;


    /**
     * Added to scrollSpeed every frame of the title slide, which makes the slide quadratic:
     * positions after frames 1 to 3 are 16, 48 and 96.
     */
    private int accelStep =15;
    /**
     * Current x of the right column during the slide; it starts at armorMax and moves left by
     * scrollSpeed each frame.
     */
    private int rightX;
    /**
     * Current x of the left column during the slide; it starts at 0 and moves right until it
     * reaches leftTarget.
     */
    private int leftX;
    // 行，列
    private byte gridRow;
    /**
     * Column 0 or 1 of menuGrid; together with gridRow it selects one of the eight menu items.
     */
    private byte gridCol;
    private final byte ITEM_0 = 0;
    private final byte ITEM_1 = 1;
    private final byte ITEM_2 = 2;
    private final byte ITEM_3 = 3;
    private final byte ITEM_4 = 4;
    private final byte ITEM_5 = 5;
    private final byte ITEM_6 = 6;
    private final byte ITEM_7 = 7;
    private final byte ITEM_SPARE = 3;
    // 選單
    private final byte[][] menuGrid = { { ITEM_0, ITEM_1 }, { ITEM_2, ITEM_3 }, { ITEM_4, ITEM_5 }, { ITEM_6, ITEM_7 } };
    /**
     * Frame ids for the four left-column rows, drawn at rowTop+i*rowGap; rightRows plays the same
     * role for the right column.
     */
    private int[] leftRows;
    private int[] rightRows;
    private int[] frontFrameIds;
    /**
     * Used to hide the resting row that sits under the selection: left row i is skipped when
     * item-i equals leftHighlight[i], that is when item is 2i; right row i is skipped when item-i
     * equals i+1. Item 5 with i=2 gives 3, which matches rightHighlight[2], so that row is hidden.
     */
    private int[] leftHighlight;
    private int[] rightHighlight;
    /**
     * Horizontal unit of the title menu: the targets sit 4*slotGap on each side of the centre, for
     * example 120-56=64 and 120+56=176 on a screen 240 wide.
     */
    private byte slotGap=14;
    private byte rowGap=20;
    /**
     * Computed as weaponMax*9/19, so a screen 320 high puts the first menu row at y 151.
     */
    private int rowTop;
    // 移動位置的目標X
    private int leftTarget;
    private int rightTarget;
    private Sprite accountSprite;
    private String accountsKey="accounts";
    // 底圖的寬與高
    private int fieldW;
    /**
     * With fieldW these set the size of the framed icon boxes in the left column of the account
     * form.
     */
    private int fieldH;
    // 底圖的底部高度
    private int fieldBottomY;
    /**
     * X of the remember check box; initLoginLayout subtracts and then adds fieldW/2, so it equals
     * the centre x of cell (1,1).
     */
    private int checkX;
    private short panelPad;
    private short panelW;
    private short panelY;
    private short panel2Y;
    private short panel2H;
    private GridTable optionGrid;

    /**
     * Frame ids passed to accountSprite, one per option row; the security screen replaces the four
     * entries with three.
     */
    private short[] optionIcons;
    private short highlightX;
    private short highlightBaseY;
    private short highlightW;
    private short highlightH;
    private short highlightStep;
    /**
     * Maps login fieldIndex to an option-row offset: 3 gives 0, 4 gives 1, 5 gives 2, 6 gives 3,
     * and each offset is multiplied by highlightStep.
     */
    private short[] highlightOffsets;
    private int labelX;
    private int labelY1;
    private int labelY2;
    private short field1X;
    private short field1Y;
    private short field2X;
    private short field2Y;
    private short fieldCellW;
    private short fieldCellH;
    private Image checkIcon;

    Image roleImage1;
    Image roleImage2;

    private short[] slotSizes;
    private Sprite portraitSprite;
    /**
     * Indexed by creation-grid row; the odd rows 1, 3, 5 and 7 give label frames 0, 1, 2 and 3.
     */
    private short[] portraitFrames;
    private String charScriptKey="char_script";
    /**
     * Grid rows 2, 4, 6 and 8 for createField 0 to 3; the focus frame is drawn on
     * mainGrid.cell(fieldIndices[createField],1).
     */
    private short[] fieldIndices;
    // 底圖座標
    private int charPanelX;
    private short charPanelY;
    private short charPanelW;
    private short charPanelH;
    /**
     * While true the step masks move between and change the creation fields; it is false while the
     * missing-name hint is shown, so those masks are ignored until the hint is dismissed.
     */
    private boolean awaitingName;
    private int nameY;
    private int nameBoxH;
    // 字寬
    private int textWidth;
    private Sprite[] arrowSprites;
    private String arrowKey="littlearrow";

    private short arrowInset =9;
    private short arrowOffset=15;
    private short focusW;
    private short focusH;
    /**
     * Grid rows 4, 6 and 8 that hold race, gender and class; pointer taps split each into a left
     * quarter, a middle half and a right quarter.
     */
    private short[] classCells;
    /**
     * When true, changeState keeps selectedIndex, so the slot chosen for a new character survives
     * the switch to mode 11; confirming an occupied slot or backing out clears it.
     */
    private boolean keepSelection;
    /**
     * Preview avatar built by startCharCreate and updated by updateCharacterData; it is static, so
     * cinitclone and clears reset it.
     */
    public static Avatar newCharacter;

    private GridTable mainGrid=null;
    private ScrollList helpScroll;
    /**
     * Row height percentages for the server grid, each 100/serverCount, so 3 servers give 33 each.
     */
    private short[] serverShares;
    private short serverCount;
    private int tagColor;
    private short serverListH;
    /**
     * Set by outside code; update turns each into one changeState, and changeState clears all
     * three flags, so every request runs once.
     */
    public boolean goServerSelect;
    public boolean goGame;
    public boolean goBackTitle;


    private WeatherEffect effectA;
    private WeatherEffect effectB;
    private boolean wasStarted;

    /**
     * Set when logoSprite finishes its single loop; the same update then parks the sprite on frame
     * 1 and clears the flag.
     */
    boolean logoDone;
    public String messageKey;
    boolean isReady=true;
    boolean isBusy=false;



    /**
     * Digit of the pending character; a different digit within the window commits the pending
     * letter before a new cycle starts.
     */
    private int lastGroup;
    /**
     * Position within the current digit's choices; it wraps to 0 past the last entry, so digit 7
     * cycles through five entries.
     */
    private byte cycleIndex;
    private boolean inputActive;

    private int inputTimeout=1000;


    /**
     * Letter shown but not yet in the field; appendText, commitTextInput or the next different
     * digit writes it into inputText.
     */
    private String pendingChar="";
    /**
     * Scratch copy of the focused field; pressKeyOnField loads it before multiTap and writes it
     * back afterwards.
     */
    private String inputText="";

    private final int colorDark=8142636;

    /**
     * While true, mode 10 steps updateKeyCombo once per frame until that state machine switches it
     * off.
     */
    private boolean comboActive;
    private short comboStep;
    private short comboCount;

    private byte comboKey;
    GridTable slotGrid;
    GridTable statGrid;
    GridTable panelGrid;

    static {
        // Runs when the class loads: registers it through Static.regClass and clears the static
        // instance and newCharacter fields.
        Static.regClass(16);
        cinitclone();
    }

    public static LoginScreen getInstance(){
        return instance;
    }

    /**
     * The most recently built screen becomes the one getInstance returns.
     */
    public LoginScreen(){
        instance=this;
    }

    public void exit(){
        instance=null;
    }

    @Override
    public void setFocus(boolean focus) {
        focused=focus;
    }

    @Override
    public void enter(){
        isLoading=false;
        softKeyStates=new byte[3];
        softkeyImage=SpriteFactory.loadImage("softkey","loading");
        setSoftKeys(CODE_NONE,CODE_NONE,CODE_NONE);
        Config.load();
        Config.prepare();
        Config.verify();
    }

    /**
     * Steps run in this order: flags and selection are cleared, per-mode setup runs, and mode is
     * stored last, so setup code that reads this.mode, such as showMessage in cases 7 and 8, still
     * sees the previous mode.
     */
    public void changeState(byte newMode) {
        goGame = false;
        goServerSelect = false;
        goBackTitle = false;
        scrollSpeed=0;
        // keepSelection lets a slot chosen on the character list carry over into the creation
        // mode.
        if (!keepSelection) {
            selectedIndex = 0;
        }
        fieldIndex = 0;
        // Clears the shared scroll offset and poll time in GameScreen2 so the next mode does not
        // inherit them.
        GameScreen2.getInstance().scrollOffset = 0;
        GameScreen2.getInstance().lastPoll = 0;
        messageBox = null;
        this.messageKey = null;

        setSoftKeys(CODE_NONE,CODE_NONE,CODE_NONE);
        TextRenderer.reset();
        switch (newMode) {
            case 0:
                loadLogoAssets();
                break;
            case 1:
                // Case 1 stores mode before enterGame, unlike the other cases, so code reached
                // from enterGame sees mode 1.
                startLoading();
                mode = newMode;
                enterGame();
                break;
            case 2:
                isLoading=false;
                // Skipped on the first entry to mode 2, whose weather effects were already created
                // by startLoading; later entries recreate them.
                if (this.wasStarted) {
                    this.initMenuTitle();
                }
                this.wasStarted = true;
                loadTitleEffects();
                break;
            case 3:
                isLoading=true;
                startServerSelect();
                GameScreen3.getInstance().setStage((byte) 4);
                break;
            case 4:
                isLoading=false;
                startLogin();
                break;
            case 5:
                isLoading=false;
                startSecurityScreen();
                break;
            case 6:
                openHelp(newMode);
                this.clearOnDraw = true;
                break;
            case 7:
                showMessage("Thoát trò chơi?", (byte) 0, (byte) 1);
                break;
            case 8:
                showMessage("Truy cập diễn đàn.", (byte) 0, (byte) 1);
                break;
            case 9:
                startRegister();
                break;
            case 10:
                isLoading=true;
                // Saves the login before the character list loads, then drops the title sprites
                // because the list does not draw them.
                Config.saveLogin();
                startCharSelect();
                GameScreen3.getInstance().setStage((byte) 5);
                releaseTitleAssets();
                break;
            case 11:
                startCharCreate();
                break;
            case 13:
                openHelp(newMode);
                this.clearOnDraw = true;
                break;
            case 14:
                initTitleScroll();
                break;
            case 15:
                showServerNotice();
                break;
            default:
                break;
        }
        // Stored after the switch; the default branch still stores unknown values, and both draw
        // and update do nothing for them.
        this.mode = newMode;
    }

    /**
     * Starts a session: when Config has no stored session id, the current millisecond count
     * becomes both the session id and GameState.userId as decimal text and loggedIn becomes true;
     * otherwise both are cleared.
     */
    public void enterGame() {
        GameScreen3.getInstance().resetSession();
        Config.loadSession();
        if (Config.sessionId == null) {
            long l = System.currentTimeMillis();
            Config.setSessionId("" + l);
            GameState.userId = l + "";
            GameState.loggedIn = true;
        } else {
            GameState.loggedIn = false;
            GameState.userId = null;
        }
        GameScreen3.getInstance().setStage((byte) 1);
    }

    /**
     * Creates the four-byte slot buffer once and clears clearOnDraw; startCharCreate and the
     * delete and create calls write into slotData, so this must run before them.
     */
    public void ensureKeyBuffer() {
        if (slotData == null) {
            slotData = new byte[4];
        }
        clearOnDraw = false;
    }

    /**
     * Paints white, then the centred splash while splashElapsed is below 3 and a splash image
     * exists, otherwise the logo.
     */
    private void drawLogo() {
        Draw.setColor(0xffffff);
        Draw.fillRect(0, 0, GameConfig.armorMax, GameConfig.weaponMax);
        Draw.drawRect(0, 0, GameConfig.armorMax, GameConfig.weaponMax, 0xffffff);
        if (splashElapsed < 3 && splashImage != null) {
            Draw.drawImage(splashImage, PanelLayout.centerX , PanelLayout.centerY, Graphics.HCENTER | Graphics.VCENTER);
        }else{
            Draw.drawImage(logoImage, PanelLayout.centerX , PanelLayout.centerY, Graphics.HCENTER | Graphics.VCENTER);
        }
    }

    /**
     * Loads each image only when it is null, sets the shared transparency sprite used by Draw, and
     * starts the splash clock that updateLogo reads.
     */
    private void loadLogoAssets() {
        if (splashImage == null) {
            this.splashImage = SpriteFactory.loadImage(GameConfig.partnerId, GameConfig.gameName);
        }
        if (logoImage == null) {
            this.logoImage = SpriteFactory.loadImage("17game", "logo");
        }
        Draw.transparencySprite=SpriteFactory.createSprite(0, SpriteFactory.buildKey("Transparency","Transparency"), "Transparency", "Transparency","ui");
        // logo開始計時
        this.splashStart = System.currentTimeMillis();
    }

    private void unloadLogoAssets() {
        this.logoImage = null;
        this.splashImage = null;
        this.splashElapsed = 0L;
    }
    /**
     * Splash and logo take 3 seconds each, so the limit is 6 with a splash and 3 without. Because
     * splashElapsed is truncated to whole seconds, the switch to mode 1 happens on the first frame
     * at or after the limit.
     */
    private void updateLogo(){
        splashElapsed=(System.currentTimeMillis()-splashStart)/1000L;
        int limit=6;
        if(splashImage==null){
            limit=3;
        }

        if(splashElapsed>=limit){
            changeState((byte) 1);
        }
    }

    /**
     * Waits for a choice: mask 65536 or 262144 sets deviceMode 1 and mask 131072 sets 0; either
     * applies the mode through SceneManager and moves to mode 1, and any other mask keeps waiting.
     */
    private void updateDeviceMode(){
        int action=GameScreen2.getInstance().getReleasedMask();
        if (action != 262144 && action != 65536) {
            if (action == 131072) {
                Config.deviceMode=0;
                SceneManager.getInstance().applyDeviceMode();
                changeState((byte) 1);
            }
        } else {
            Config.deviceMode=1;
            SceneManager.getInstance().applyDeviceMode();
            changeState((byte) 1);
        }
    }

    /**
     * Frees the logo images, resets the scene and wraps the notice to the screen width minus two
     * chatLabelWidth margins, which matches the x inset drawNoticeMenu uses.
     */
    private void showServerNotice() {
        unloadLogoAssets();
        SceneManager.getInstance().resetScene();
        this.notifyLines = TextRenderer.wrapText("Vui lòng chọn lời nhắc hiệu ứng hiển thị theo hiệu suất điện thoại của bạn: sau khi vào trò chơi, bạn có thể sửa đổi lại hiệu ứng hiển thị trong \"Menu chính - Cài đặt - Hệ thống\"" , GameConfig.armorMax - (GameConfig.chatLabelWidth << 1));
    }

    private void drawNoticeMenu() {
        Draw.drawRect(0, 0,  GameConfig.armorMax,  GameConfig.weaponMax, 0x000000);

        // The block starts two font heights above the vertical centre, for example 160-24 = 136 on
        // a screen 320 high with fontHeight 12.
        TextRenderer.drawLines(GameScreen2.screenGraphics, this.notifyLines, GameConfig.chatLabelWidth, (GameConfig.weaponMax >> 1) - (GameConfig.fontHeight << 1), (GameConfig.weaponMax >> 1) - (GameConfig.fontHeight << 1), 0xffffff, Graphics.TOP | Graphics.LEFT);
        Draw.drawText("Sang tin", 2,  GameConfig.weaponMax, 0xffffff, Graphics.BOTTOM | Graphics.LEFT);
        Draw.drawText("Thường gặp", GameConfig.armorMax-2,  GameConfig.weaponMax, 0xffffff, Graphics.BOTTOM | Graphics.RIGHT);
    }

    /**
     * Prepares the title in mode 1: frees the logo, creates the weather effects and title sprites,
     * then runs the same session check as enterGame.
     */
    private void startLoading() {
        unloadLogoAssets();
        initMenuTitle();
        loadTitleImages();
        Config.loadSession();
        if (Config.sessionId == null) {
            long l=System.currentTimeMillis();
            Config.setSessionId(""+l);
            GameState.userId =l+"";
            GameState.loggedIn = true;
        } else {
            GameState.loggedIn = false;
            GameState.userId = null;
        }

        GameScreen3.getInstance().setStage((byte)1);
    }

    private void clearLoadingScreen() {
        bannerSprite = null;
    }

    /**
     * Makes the view 50 pixels wider than the screen and starts two weather layers of types 3 and
     * 6 with a random variant.
     */
    private void initMenuTitle() {
        GameState.getInstance().viewX=0;
        GameState.getInstance().viewY=0;
        GameState.getInstance().viewWidth=(short) (GameConfig.armorMax+50);
        GameState.getInstance().viewHeight=GameConfig.weaponMax;
        effectA=new WeatherEffect();
        effectB=new WeatherEffect();
        effectA.start((byte) 3,(byte) RandomUtil.nextInt(0,2));
        effectB.start((byte) 6,(byte) RandomUtil.nextInt(0,2));
    }

    /**
     * Each sprite is built only when null, so calling this again after releaseTitleAssets rebuilds
     * exactly what was dropped.
     */
    private void loadTitleImages() {
        if (bannerSprite == null) {
            bannerSprite = SpriteFactory.createSprite(1, SpriteFactory.buildKey(pressKeyText, pressKeyText), pressKeyText,pressKeyText,"loading");
            bannerSprite.setFrame(0);
        }
        if(titleSprites==null){
            titleSprites=new Sprite[2];
            for (int i = 0; i < titleSprites.length; i++) {
                titleSprites[i] =SpriteFactory.createSprite(1, SpriteFactory.buildKey(SceneManager.sceneKey(), i+""), SceneManager.sceneKey(), SceneManager.sceneKey(),"loading");
            }
            titleSprites[0].setFrame(1);
            titleSprites[1].setFrame(2);
        }
        if(logoSprite==null){
            logoSprite = SpriteFactory.createSprite(1, SpriteFactory.buildKey("logo", "logo"), "logo", "logo","loading");
            logoSprite.setLoopCount(1);
            logoSprite.setFrame(0);
        }
        if(titleSprite==null){
            titleSprite = SpriteFactory.createSprite(1, SpriteFactory.buildKey("title_he", "title_he"), "title_he", "title_he","loading");
            titleSprite.setFrame(0);
        }
    }

    /**
     * Paints back to front: background colour, the title frames, the corner sprite, the logo a
     * sixth of the way down, the banner only in mode 1, then the two weather layers on top.
     */
    private void drawTitle() {
        Draw.drawRect(0,0,GameConfig.armorMax,GameConfig.weaponMax,4574703);
        titleSprites[0].drawSequence(GameScreen2.screenGraphics,0,0,GameConfig.armorMax>>1,GameConfig.weaponMax>>1);
        titleSprites[0].drawCurrent(GameScreen2.screenGraphics,GameConfig.armorMax>>1,GameConfig.weaponMax>>1);
        titleSprites[1].drawCurrent(GameScreen2.screenGraphics,GameConfig.armorMax>>1,GameConfig.weaponMax>>1);
        titleSprite.drawCurrent(GameScreen2.screenGraphics,GameConfig.armorMax,GameConfig.weaponMax);
        logoSprite.drawCurrent(GameScreen2.screenGraphics,GameConfig.armorMax>>1,GameConfig.weaponMax/6);
        if(mode==1){
            bannerSprite.drawCurrent(GameScreen2.screenGraphics,0,GameConfig.weaponMax);
        }
        if (this.effectB != null) {
            this.effectB.render(GameScreen2.screenGraphics);
        }
        if (this.effectA != null) {
            this.effectA.render(GameScreen2.screenGraphics);
        }
    }

    /**
     * Any released key starts the slide in mode 14 and drops the banner sprite. The logo plays its
     * single loop once and then holds frame 1.
     */
    private void updateTitle() {
        if(GameScreen2.getInstance().hasReleasedKey()){
            changeState((byte) 14);
            clearLoadingScreen();
        }
        if(bannerSprite!=null){
            bannerSprite.update();
        }
        if(titleSprites!=null){
            titleSprites[0].update();
            titleSprites[1].update();
        }
        if(titleSprite!=null){
            titleSprite.update();
        }
        if(logoSprite!=null){
            logoSprite.update();
            if(logoSprite.isFinished()){
                logoDone=true;
            }
            if(logoDone){
                logoSprite.setFrame(1);
                logoDone=false;
            }
        }
    }

    /**
     * Places the columns at the screen edges and computes where they stop; updateTitleScroll moves
     * them toward leftTarget and rightTarget.
     */
    private void initTitleScroll() {
        SceneManager.getInstance().resetScene();
        loadTitleEffects();
        leftX=0;
        rightX= GameConfig.armorMax;
        leftTarget=((GameConfig.armorMax>>1)-slotGap*4);
        rightTarget=((GameConfig.armorMax>>1)+slotGap*4);
    }
    private void resetTitleScroll(){
        leftX=0;
        rightX=0;
    }
    private void drawTitleScroll(){
        drawTitle();
        for (int i = 0; i < leftRows.length; i++) {
            frontSprites[0].drawSequence(GameScreen2.screenGraphics,leftRows[i],0,leftX,rowTop+i*rowGap);
        }
        for (int i = 0; i < rightRows.length; i++) {
            frontSprites[0].drawSequence(GameScreen2.screenGraphics,rightRows[i],0,rightX,rowTop+i*rowGap);
        }
    }
    /**
     * The slide stops once both columns reach their targets. With armorMax 240 and leftTarget 64,
     * leftX runs 16, 48, 96, so on the third frame leftX is 96 and rightX is 144, at most 176;
     * both snap to their targets and mode 2 begins.
     */
    private void updateTitleScroll(){
        updateTitleAnim();

        scrollSpeed++;
        scrollSpeed+=accelStep;
        leftX+=scrollSpeed;
        rightX-=scrollSpeed;
        if(leftX>=leftTarget&&rightX<=rightTarget){
            leftX=leftTarget;
            rightX=rightTarget;
            changeState((byte) 2);
            // Runs after changeState; drawTitleSelect draws at the targets, so zeroing the slide
            // positions here does not move the menu.
            resetTitleScroll();
        }
    }
    /**
     * Builds the row tables and, once, eight title_front sprites set to frameIds in order;
     * frontSprites[0] draws the resting rows, and the others serve as held highlights picked by
     * hoverIndex.
     */
    private void loadTitleEffects(){
        loadTitleImages();
        leftRows= new int[]{3,9,12,18};
        rightRows= new int[]{0,6,15,21};

        frontFrameIds= new int[]{4, 1, 10,7,13,16,19 ,22};

        leftHighlight= new int[]{0, 1, 2, 3};
        rightHighlight=   new int[]{1, 2, 3, 4};

        if(frontSprites==null){
            frontSprites=new Sprite[8];
            for (int i = 0; i < frontSprites.length; i++) {
                frontSprites[i]= SpriteFactory.createSprite(1, SpriteFactory.buildKey("title_front", i+""), "title_front", "title_front","loading");
            }
            for (int i = 0; i < frontSprites.length; i++) {
                frontSprites[i].setFrame(frontFrameIds[i]);
            }
        }
        if(effectSprites==null){
            effectSprites=new Sprite[2];
            for (int i = 0; i < effectSprites.length; i++) {
                effectSprites[i]= SpriteFactory.createSprite(1, SpriteFactory.buildKey("title_effect", i+""), "title_effect", "title_effect","loading");
            }
            effectSprites[0].setFrame(0);
            effectSprites[1].setFrame(1);
        }
        rowTop= (GameConfig.weaponMax*9)/19;
        leftTarget=((GameConfig.armorMax>>1)-slotGap*4);
        rightTarget=((GameConfig.armorMax>>1)+slotGap*4);
    }
    /**
     * Draws the resting rows at their targets except the one under the selection, then the
     * selected item, the two effect sprites and the version text.
     */
    private void drawTitleSelect(){
        drawTitle();
        for (int i = 0; i < leftRows.length; i++) {
            if(menuGrid[gridRow][gridCol]-i!=leftHighlight[i]){
                frontSprites[0].drawSequence(GameScreen2.screenGraphics,leftRows[i],0,leftTarget,rowTop+i*rowGap);
            }
        }
        for (int i = 0; i < rightRows.length; i++) {
            if(menuGrid[gridRow][gridCol]-i!=rightHighlight[i]){
                frontSprites[0].drawSequence(GameScreen2.screenGraphics,rightRows[i],0,rightTarget,rowTop+i*rowGap);
            }
        }
        // A row step is rowGap, and a column step is slotGap*8, which equals
        // rightTarget-leftTarget, so column 1 lands exactly on the right column.
        int effectY=gridRow*(rowGap);
        int effectX=gridCol*(slotGap*8);
        // With no held direction the selected item is frame frontFrameIds[2*row+col] drawn through
        // sprite 0; while a direction is held, sprite hoverIndex draws its own current frame
        // instead.
        if(hoverIndex==0){
            frontSprites[0].drawSequence(GameScreen2.screenGraphics, frontFrameIds[2*gridRow+gridCol], 0, leftTarget+effectX, rowTop+effectY);
        }else{
            frontSprites[hoverIndex].drawCurrent(GameScreen2.screenGraphics,leftTarget+effectX,rowTop+effectY);
        }
        effectSprites[0].drawCurrent(GameScreen2.screenGraphics, leftTarget - slotGap * 3 - 4 + effectX, rowTop + effectY );
        effectSprites[1].drawCurrent(GameScreen2.screenGraphics,leftTarget+effectX,rowTop+2+effectY);

        Draw.drawText("Phiên bản:"+GameConfig.version,GameConfig.armorMax>>1,GameConfig.weaponMax,0xffffff,Graphics.BOTTOM|Graphics.HCENTER);
    }
    /**
     * Advances every title sprite that exists, each null-checked because releaseTitleAssets can
     * drop them while the screen is still live.
     */
    private void updateTitleAnim(){
        if(this.titleSprites!=null) {
            this.titleSprites[0].update();
            this.titleSprites[1].update();
        }
        if(this.titleSprite!=null) {
            this.titleSprite.update();
        }
        if(this.effectSprites!=null) {
            this.effectSprites[0].update();
            this.effectSprites[1].update();
        }
        if(this.frontSprites!=null) {
            for (int i = 0; i < frontSprites.length; i++) {
                frontSprites[i].update();
            }
        }
        if(logoSprite!=null){
            logoSprite.update();
            if(logoSprite.isFinished()){
                logoDone=true;
            }
            if(logoDone){
                logoSprite.setFrame(1);
                logoDone=false;
            }
        }
    }
    /**
     * The confirm masks run the selected item. Item 0 logs in at once with the saved account when
     * either field is non-empty; otherwise it shows a message and starts a session. Items 1 to 7
     * each open a mode. Mask 131072 only closes an open message.
     */
    private void handleTitleInput(){
        updateTitleAnim();
        switch (GameScreen2.getInstance().getReleasedMask()) {
            case 65536:
            case 262144:
                this.clearOnDraw=false;
                switch (menuGrid[gridRow][gridCol]){
                    case ITEM_0:
                        loadSavedAccount();
                        // A saved user name or password alone is enough to try the saved login;
                        // submitSavedLogin then checks Config.savedUser itself.
                        if((accountName!=null&&!accountName.equals(""))||(passwordText!=null&&!passwordText.equals(""))){
                            submitSavedLogin();
                            break;
                        }
                        showMessage("Đăng nhập", (byte) -1, (byte) -1);
                        GameScreen2.getInstance().setInGame(true);
                        GameScreen3.getInstance().startSession();
                        break;
                    case ITEM_1:
                        changeState((byte) 4);
                        break;
                    case ITEM_2:
                        changeState((byte) 9);
                        break;
                    case ITEM_3:
                        changeState((byte) 5);
                        break;
                    case ITEM_4:
                        changeState((byte) 13);
                        break;
                    case ITEM_5:
                        changeState((byte) 6);
                        break;
                    case ITEM_6:
                        changeState((byte) 8);
                        break;
                    case ITEM_7:
                        changeState((byte) 7);
                        break;
                    default:
                        break;
                }
                break;
            case 131072:
                if (this.messageBox != null) {
                    this.messageBox = null;
                    setSoftKeys((byte) 0, (byte) -1, (byte) -1);
                }
                break;
            default:
                break;
        }

        // Direction masks wrap: the row runs 0 to 3 and the column 0 to 1. hoverIndex is set on
        // press and reset to 0 on release, so the held frame shows only while the direction is
        // down.
        if (GameScreen2.getInstance().isKeyPressed(4096)) {
            gridRow--;
            if(gridRow<0){
                gridRow=3;
            }
            hoverIndex=(2*gridRow+gridCol);
        } else if (GameScreen2.getInstance().isKeyPressed(8192)) {
            gridRow++;
            if(gridRow>3){
                gridRow=0;
            }
            hoverIndex=(2*gridRow+gridCol);
        } else if (GameScreen2.getInstance().isKeyPressed(16384)) {
            gridCol--;
            if(gridCol<0){
                gridCol=1;
            }
            hoverIndex=(2*gridRow+gridCol);
        } else if (GameScreen2.getInstance().isKeyPressed(32768)) {
            gridCol++;
            if(gridCol>1){
                gridCol=0;
            }
            hoverIndex=(2*gridRow+gridCol);
        }
        if(GameScreen2.getInstance().isKeyReleased(4096)||GameScreen2.getInstance().isKeyReleased(8192)||GameScreen2.getInstance().isKeyReleased(16384)||GameScreen2.getInstance().isKeyReleased(32768)){
            hoverIndex=0;
        }
    }

    /**
     * Type 13 uses the credits text and type 6 the help text, and both gain the service and
     * version block. The scroll list sits at (12,44), with width armorMax-24 and height
     * weaponMax-69, for example 251 on a screen 320 high.
     */
    private void openHelp(byte type) {
        StringBuffer buffer = new StringBuffer();
        if (type == 13) {
            buffer.append(creditsText);
        } else if (type == 6) {
            buffer.append(helpText);
        }
        buffer.append("\n");
        buffer.append("\n");
        buffer.append("Thông tin dịch vụ");
        buffer.append("\n");
        buffer.append("------");
        buffer.append("\n");
        buffer.append("Phiên bản:");
        buffer.append(GameConfig.version);
        buffer.append("\n");
        buffer.append("");
        int left = 12;
        int top = 44;
        int height = GameConfig.weaponMax - 38 - 31;
        helpScroll = new ScrollList(buffer.toString(), left, top, GameConfig.armorMax - (left << 1), height, 8142636, (byte) 0);
        setSoftKeys((byte) -1, (byte) -1, (byte) 1);
    }

    /**
     * Paints the title bar and the scroll list built by openHelp; helpScroll must exist before
     * modes 6 and 13 are drawn.
     */
    private void drawMessageScreen(Graphics graphics, String[] lines, String title) {
        GameScreen2.getInstance().drawTitleBar(graphics, title);
        helpScroll.paint(graphics);
    }

    /**
     * Masks 4096 and 8192 scroll the list, and 131072 goes back to the title menu.
     */
    private void handleHelpInput(){
        switch (GameScreen2.getInstance().getReleasedMask()) {
            case 4096:
                helpScroll.scrollUp();
                break;
            case 8192:
                helpScroll.scrollDown();
                break;
            case 131072:
                changeState((byte) 2);
                break;
            default:
                break;
        }
    }

    /**
     * Handles mode 7: confirm hides the soft keys, switches to scene 7 and asks a follow-up
     * question there with code 15; back returns to the title menu.
     */
    private void handleExitPrompt(){
        if (!GameScreen2.getInstance().isKeyReleased(65536) && !GameScreen2.getInstance().isKeyReleased(262144)) {
            if (GameScreen2.getInstance().isKeyReleased(131072)) {
                changeState((byte) 2);
            }
        } else {
            setSoftKeys(CODE_NONE,CODE_NONE,CODE_NONE);
            SceneManager.getInstance().changeScene((byte) 7);
            TradeScreen.getInstance().showMessage((byte) 15, "Truy cập trang chủ?", (byte) 2);
        }
    }

    /**
     * Handles mode 8: confirm opens GameConfig.fallbackUrl through Launcher and then ends the app;
     * back returns to the title menu.
     */
    private void handleExitConfirm(){
        if (!GameScreen2.getInstance().isKeyReleased(65536) && !GameScreen2.getInstance().isKeyReleased(262144)) {
            if (GameScreen2.getInstance().isKeyReleased(131072)) {
                changeState((byte) 2);
            }
        } else {
            Launcher.launch(CMidlet.getInstance(), GameConfig.fallbackUrl);
            CMidlet.getInstance().exitGame();
        }
    }

    /**
     * Clears to black and paints the mode's view. Modes 2, 7 and 8 share the menu drawing, so the
     * prompts of modes 7 and 8 appear over it through messageBox.
     */
    public void draw(Graphics graphics) {
        graphics.setColor(0x0);
        graphics.fillRect(0, 0, GameConfig.armorMax, GameConfig.weaponMax);
        switch (this.mode) {
            case 0:
                drawLogo();
                break;
            case 1:
                drawTitle();
                break;
            case 2:
            case 7:
            case 8:
                drawTitleSelect();
                break;
            case 3:
                drawServerSelect(graphics);
                break;
            case 4:
                drawAccountForm(graphics);
                break;
            case 5:
                drawSecurityForm(graphics);
                break;
            case 6:
                drawMessageScreen(graphics, this.messageLines, "Hỗ trợ");
                break;
            case 9:
                drawAccountForm(graphics);
                break;
            case 10:
                drawCharSelect(graphics);
                break;
            case 11:
                drawCharCreate(graphics);
                break;
            case 13:
                drawMessageScreen(graphics, this.messageLines, "Thông tin");
                break;
            case 14:
                drawTitleScroll();
                break;
            case 15:
                drawNoticeMenu();
                break;
            default:
                break;
        }

        if (this.messageBox != null) {
            this.messageBox.paint(graphics);
        }
        // Soft keys are drawn after the overlay so they stay visible above it.
        this.drawSoftKeys(this.softKeyStates);
    }

    private void drawHeader(Graphics graphics, String title){
        UiRenderer.getInstance().drawTitleBar(graphics, title, 9263661, PanelLayout.centerOffsetX, 0, PanelLayout.rightPanelX, 30);
    }
    /**
     * Reuses one OptionPanel, lays the text out for the current mode, and hides the centre soft
     * key while showing the requested left and right keys.
     */
    public void showMessage(String text, byte softLeft, byte softRight) {
        if (this.messageBox == null) {
            this.messageBox = new OptionPanel();
        }
        this.messageKey = text;
        this.messageBox.layoutText(text, -1, (short) 0, this.mode, (byte) 1, -1);
        this.clearOnDraw = true;
        setSoftKeys(softLeft, CODE_NONE, softRight);
    }

    /**
     * The three flags are checked in priority order with else-if, so only one transition runs per
     * frame; goBackTitle first resets the session through enterGame.
     */
    public void update(int i) {
        if(!focused){return;}
        if(goBackTitle){
            enterGame();
            changeState((byte) 2);
        }else if (goServerSelect) {
            changeState((byte) 3);
        }else if(goGame){
            changeState((byte) 10);
        }
        // Runs before the mode dispatch so the key releases it synthesises are seen by this
        // frame's handlers.
        handlePointerInput();
        switch (this.mode) {
            case 0:
                updateLogo();
                break;
            case 1:
                updateTitle();
                if (this.effectB != null) {
                    this.effectB.update(i);
                }
                if (this.effectA != null) {
                    this.effectA.update(i);
                }
                break;
            case 2:
                // Input for most modes is skipped while GameScreen2 is busy, but the weather
                // effects still animate.
                if(!GameScreen2.getInstance().busy) {
                    handleTitleInput();
                }
                if (this.effectB != null) {
                    this.effectB.update(i);
                }
                if (this.effectA != null) {
                    this.effectA.update(i);
                }
                break;
            case 3:
                if(!GameScreen2.getInstance().busy) {
                    handleServerSelectInput();
                }
                break;
            case 4:
                if(!GameScreen2.getInstance().busy) {
                    handleLoginInput();
                }
                break;
            case 5:
                if(!GameScreen2.getInstance().busy) {
                    handleSecurityInput();
                }
                break;
            case 6:
            case 13:
                handleHelpInput();
                break;
            case 7:
                handleExitPrompt();
                break;
            case 8:
                handleExitConfirm();
                break;
            case 9:
                if(!GameScreen2.getInstance().busy) {
                    handleRegisterInput();
                }
                break;
            case 10:
                // Every avatar on the character list is reset and advanced each frame so their
                // animations play.
                if(avatarMap!=null){
                    Enumeration enumeration = this.avatarMap.elements();
                    while (enumeration.hasMoreElements()) {
                        Actor actor = (Actor) enumeration.nextElement();
                        if (actor != null) {
                            actor.reset();
                            actor.update(i);
                        }
                    }
                }
                if (this.comboActive) {
                    updateKeyCombo();
                }
                if(!GameScreen2.getInstance().busy) {
                    handleCharSelectInput();
                }
                break;
            case 11:
                // Runs even while busy, so the creation text keeps scrolling during requests.
                scrollMessage(i);
                if(!GameScreen2.getInstance().busy) {
                    handleCharCreateInput();
                }
                if(this.arrowSprites!=null) {
                    this.arrowSprites[0].update();
                    this.arrowSprites[1].update();
                }
                break;
            case 14:
                updateTitleScroll();
                if (this.effectB != null) {
                    this.effectB.update(i);
                }
                if (this.effectA != null) {
                    this.effectA.update(i);
                }
                break;
            case 15:
                updateDeviceMode();
                break;
            default:
                break;
        }
    }
    /**
     * The bottom-left and bottom-right taps stand for the two soft keys in every mode. Other taps
     * use a two-tap pattern: tapping an item that is already selected confirms it through keyF,
     * and tapping another item only selects it.
     */
    private void handlePointerInput(){
        if(GameScreen2.getInstance().hasPointer && GameScreen2.getInstance().pointerDown){
            if (GameScreen2.getInstance().isBottomLeftTapped()) {
                GameScreen2.getInstance().KeyReleased(GameScreen2.getInstance().keyF);
            } else if (GameScreen2.getInstance().isBottomRightTapped()) {
                GameScreen2.getInstance().KeyReleased(GameScreen2.getInstance().keyG);
            } else {
                switch (this.mode) {
                    case 1:
                        if(GameScreen2.getInstance().consumeTapInRect(0,0,GameConfig.armorMax,GameConfig.weaponMax)){
                            GameScreen2.getInstance().KeyReleased(GameScreen2.getInstance().keyB);
                        }
                        break;
                    case 2:
                        // 主選單點選
                        if(GameScreen2.getInstance().consumeTapInRect(leftTarget-slotGap*2,rowTop-(rowGap>>1),slotGap<<2,rowGap)){
                            if(menuGrid[gridRow][gridCol]==0){
                                GameScreen2.getInstance().KeyReleased(GameScreen2.getInstance().keyF);
                            }else{
                                gridRow=0;
                                gridCol=0;
                            }
                            hoverIndex=(2*gridRow+gridCol);
                        }else if(GameScreen2.getInstance().consumeTapInRect(leftTarget-slotGap*2,rowTop-(rowGap>>1)+rowGap,slotGap<<2,rowGap)){
                            if(menuGrid[gridRow][gridCol]==2){
                                GameScreen2.getInstance().KeyReleased(GameScreen2.getInstance().keyF);
                            }else{
                                gridRow=1;
                                gridCol=0;
                            }
                            hoverIndex=(2*gridRow+gridCol);
                        }else if(GameScreen2.getInstance().consumeTapInRect(leftTarget-slotGap*2,rowTop-(rowGap>>1)+2*rowGap,slotGap<<2,rowGap)){
                            if(menuGrid[gridRow][gridCol]==4){
                                GameScreen2.getInstance().KeyReleased(GameScreen2.getInstance().keyF);
                            }else{
                                gridRow=2;
                                gridCol=0;
                            }
                            hoverIndex=(2*gridRow+gridCol);
                        }else if(GameScreen2.getInstance().consumeTapInRect(leftTarget-slotGap*2,rowTop-(rowGap>>1)+3*rowGap,slotGap<<2,rowGap)){
                            if(menuGrid[gridRow][gridCol]==6){
                                GameScreen2.getInstance().KeyReleased(GameScreen2.getInstance().keyF);
                            }else{
                                gridRow=3;
                                gridCol=0;
                            }
                            hoverIndex=(2*gridRow+gridCol);
                        }else if(GameScreen2.getInstance().consumeTapInRect(rightTarget-(slotGap<<1),rowTop-(rowGap>>1),slotGap<<2,rowGap)){
                            if(menuGrid[gridRow][gridCol]==1){
                                GameScreen2.getInstance().KeyReleased(GameScreen2.getInstance().keyF);
                            }else{
                                gridRow=0;
                                gridCol=1;
                            }
                            hoverIndex=(2*gridRow+gridCol);
                        }else if(GameScreen2.getInstance().consumeTapInRect(rightTarget-(slotGap<<1),rowTop-(rowGap>>1)+rowGap,slotGap<<2,rowGap)){
                            if(menuGrid[gridRow][gridCol]==3){
                                GameScreen2.getInstance().KeyReleased(GameScreen2.getInstance().keyF);
                            }else{
                                gridRow=1;
                                gridCol=1;
                            }
                            hoverIndex=(2*gridRow+gridCol);
                        }else if(GameScreen2.getInstance().consumeTapInRect(rightTarget-(slotGap<<1),rowTop-(rowGap>>1)+2*rowGap,slotGap<<2,rowGap)){
                            if(menuGrid[gridRow][gridCol]==5){
                                GameScreen2.getInstance().KeyReleased(GameScreen2.getInstance().keyF);
                            }else{
                                gridRow=2;
                                gridCol=1;
                            }
                            hoverIndex=(2*gridRow+gridCol);
                        }else if(GameScreen2.getInstance().consumeTapInRect(rightTarget-(slotGap<<1),rowTop-(rowGap>>1)+3*rowGap,slotGap<<2,rowGap)){
                            if(menuGrid[gridRow][gridCol]==7){
                                GameScreen2.getInstance().KeyReleased(GameScreen2.getInstance().keyF);
                            }else{
                                gridRow=3;
                                gridCol=1;
                            }
                            hoverIndex=(2*gridRow+gridCol);
                        }
                        // A release anywhere clears the held highlight, mirroring the key-release
                        // rule in handleTitleInput.
                        if(GameScreen2.getInstance().consumeReleaseInRect(0,0,GameConfig.armorMax,GameConfig.weaponMax)){
                            hoverIndex=0;
                        }
                        break;
                    case 3:
                        // Server cell i+1 maps to selectedIndex i with no window offset added.
                        for (int i = 0; i < serverCount; i++) {
                            if(GameScreen2.getInstance().consumeTapInRect(mainGrid.cell(i+1,1).getX(),mainGrid.cell(i+1,1).getY(),mainGrid.cell(i+1,1).getWidth(),mainGrid.cell(i+1,1).getHeight())){
                                if(selectedIndex==i){
                                    GameScreen2.getInstance().KeyReleased(GameScreen2.getInstance().keyF);
                                }else{
                                    selectedIndex=(short)i;
                                }
                            }
                        }
                        break;
                    case 4:
                    case 9:
                        // Commits any pending multi-tap letter first so it lands in the field that
                        // was focused before the tap moved focus.
                        commitTextInput();
                        if(GameScreen2.getInstance().consumeTapInRect(field1X,field1Y,fieldCellW,fieldCellH)){
                            if(fieldIndex==0){
                                GameScreen2.getInstance().KeyReleased(GameScreen2.getInstance().keyF);
                            }else{
                                fieldIndex=0;
                            }
                        }else if(GameScreen2.getInstance().consumeTapInRect(field2X,field2Y,fieldCellW,fieldCellH)){
                            if(fieldIndex==1){
                                GameScreen2.getInstance().KeyReleased(GameScreen2.getInstance().keyF);
                            }else{
                                fieldIndex=1;
                            }
                        }else if(GameScreen2.getInstance().consumeTapInRect(checkX,fieldBottomY,GameConfig.chatLabelWidth,GameConfig.fontHeight)){
                            fieldIndex=2;
                            GameScreen2.getInstance().KeyReleased(GameScreen2.getInstance().keyF);
                        }
                        if(mode==4) {
                            // The four option rows map to fieldIndex 3 to 6, so row 1 gives 3.
                            for (int i = 1; i <= 4; i++) {
                                if (GameScreen2.getInstance().consumeTapInRect(optionGrid.cell(i,1).getX(), optionGrid.cell(i,1).getY(), optionGrid.cell(i,1).getWidth(), optionGrid.cell(i,1).getHeight())) {
                                    int option=i+2;
                                    if (option == fieldIndex) {
                                        GameScreen2.getInstance().KeyReleased(GameScreen2.getInstance().keyF);
                                    } else {
                                        fieldIndex = (short) option;
                                    }
                                }
                            }
                        }
                        break;
                    case 5:
                        // The three security rows map to fieldIndex 0 to 2.
                        for (int i = 1; i <= 3; i++) {
                            if (GameScreen2.getInstance().consumeTapInRect(optionGrid.cell(i,1).getX(), optionGrid.cell(i,1).getY(), optionGrid.cell(i,1).getWidth(), optionGrid.cell(i,1).getHeight())) {
                                int option=i-1;
                                if (option == fieldIndex) {
                                    GameScreen2.getInstance().KeyReleased(GameScreen2.getInstance().keyF);
                                } else {
                                    fieldIndex = (short) option;
                                }
                            }
                        }
                        break;
                    case 6:
                    case 13:
                        helpScroll.handlePointer();
                        break;
                    case 10:
                        // Slot grid columns 2 to 4 hold slots 0 to 2; a tap selects through
                        // setSelectedSlot, which also starts the combo animation on an occupied
                        // slot.
                        for (int i = 2; i < 5; i++) {
                            if(GameScreen2.getInstance().consumeTapInRect(slotGrid.cell(1,i).getX(),slotGrid.cell(1,i).getY(),slotGrid.cell(1,i).getWidth(),slotGrid.cell(1,i).getHeight())){
                                setSelectedSlot((short) (byte)(i-2));
                            }
                        }
                        // Matches the 55-by-24 centre soft key drawn by drawSoftKeys, and only
                        // fires when that key is visible and the selected slot holds a character.
                        if(GameScreen2.getInstance().consumeTapInRect((GameConfig.armorMax-55)/2,GameConfig.weaponMax-24,55,24) && softKeyStates[1] != -1
                                && avatarMap.containsKey(new Integer(selectedIndex))){
                            GameScreen2.getInstance().KeyReleased(GameScreen2.getInstance().keyH);
                        }
                        break;
                    case 11:
                        // The name row sends keyE. On race, gender and class rows the left quarter
                        // sends keyB, the right quarter keyD, and the middle half only moves
                        // focus; updateCharacterData then refreshes the description.
                        if(GameScreen2.getInstance().consumeTapInRect(mainGrid.cell(2,1).getX(),mainGrid.cell(2,1).getY(),focusW,focusH)){
                            createField=0;
                            GameScreen2.getInstance().KeyReleased(GameScreen2.getInstance().keyE);
                        }
                        for (int i = 0; i < 3; i++) {
                            if(GameScreen2.getInstance().consumeTapInRect(mainGrid.cell(classCells[i],1).getX(),mainGrid.cell(classCells[i],1).getY(),focusW>>2,focusH)){
                                createField=(byte) (i+1);
                                GameScreen2.getInstance().KeyReleased(GameScreen2.getInstance().keyB);
                            }
                        }
                        for (int i = 0; i < 3; i++) {
                            if(GameScreen2.getInstance().consumeTapInRect(mainGrid.cell(classCells[i],1).getX()+focusW-(focusW>>2),mainGrid.cell(classCells[i],1).getY(),focusW>>2,focusH)){
                                createField=(byte) (i+1);
                                GameScreen2.getInstance().KeyReleased(GameScreen2.getInstance().keyD);
                            }
                        }
                        for (int i = 0; i < 3; i++) {
                            if(GameScreen2.getInstance().consumeTapInRect(mainGrid.cell(classCells[i],1).getX()+(focusW>>2),mainGrid.cell(classCells[i],1).getY(),focusW>>1,focusH)){
                                createField=(byte) (i+1);
                            }
                        }
                        updateCharacterData();
                        break;
                    default:
                        break;
                }
            }
        }
        // The upper half of the scroll bar, widened to three bar widths, sends keyA and the lower
        // half keyC; releases are tested before taps.
        if(GameScreen2.getInstance().scrollBarVisible){
            byte barWidth=ScrollList.barWidth;
            byte barPad=ScrollList.barPadding;
            short barLeft=GameScreen2.getInstance().barX;
            short barTop=GameScreen2.getInstance().barTop;
            int barLen=GameScreen2.getInstance().barBottom-GameScreen2.getInstance().barTop;
            int btnW=barWidth*3;
            if(GameScreen2.getInstance().consumeReleaseInArea(barLeft-barWidth,barTop-barPad, btnW ,  (barLen>>1)+ barPad)){
                GameScreen2.getInstance().KeyReleased(GameScreen2.getInstance().keyA);
            }else if(GameScreen2.getInstance().consumeReleaseInArea(barLeft-barWidth, barTop+ (barLen>>1)- barPad, btnW, (barLen>>1)+ barPad)){
                GameScreen2.getInstance().KeyReleased(GameScreen2.getInstance().keyC);
            }else if(GameScreen2.getInstance().consumeTapInRect(barLeft-barWidth,barTop-barPad, btnW ,  (barLen>>1)+ barPad)){
                GameScreen2.getInstance().KeyReleased(GameScreen2.getInstance().keyA);
            }else if(GameScreen2.getInstance().consumeTapInRect(barLeft-barWidth, barTop+ (barLen>>1)- barPad, btnW, (barLen>>1)+ barPad)){
                GameScreen2.getInstance().KeyReleased(GameScreen2.getInstance().keyC);
            }
        }

        // Cleared after every frame so a single tap is handled only once.
        GameScreen2.getInstance().pointerDown=false;
    }

    // 數字鍵多次按下輪換字母
    private void multiTap(int newChar,byte modCount){
        // Cycles letters on digit keys: a press of 2 leaves pending "2"; pressing 2 again within
        // the window moves to "a". Pressing 3 then commits "a" and starts with "3". Digits 0 and 1
        // commit the pending letter and append themselves directly. A field already at modCount
        // discards the pending letter.
        this.maxLength=modCount;
        if(inputText.length()>=modCount){
            clearTextInput();
            return;
        }
        // Values outside 0 to 9 keep this one empty choice, so they produce an empty pending
        // letter.
        String[] choices= {""};
        switch (newChar)
        {
            case 0:
            {
                if (pendingChar.length() > 0){appendText(pendingChar,modCount);}
                appendText("0",modCount);
                return;
            }
            case 1:
            {
                if (pendingChar.length() > 0){appendText(pendingChar,modCount);}
                appendText("1",modCount);
                return;
            }
            case 2:
            {
                choices = new String[]{"2", "a", "b", "c"};
                break;
            }
            case 3:
            {
                choices = new String[]{"3", "d", "e", "f"};
                break;
            }
            case 4:
            {
                choices = new String[]{"4", "g", "h", "i"};
                break;
            }
            case 5:
            {
                choices = new String[]{"5", "j", "k", "l"};
                break;
            }
            case 6:
            {
                choices = new String[]{"6", "m", "n", "o"};
                break;
            }
            case 7:
            {
                choices = new String[]{"7", "p", "q","r","s"};
                break;
            }
            case 8:
            {
                choices = new String[]{"8", "t", "u", "v"};
                break;
            }
            case 9:
            {
                choices = new String[]{"9", "w", "x","y","z"};
                break;
            }
            default:
                break;
        }
        if (charTimer > 0)
        {
            if (lastGroup != newChar)
            {
                cycleIndex = 0;
                appendText(pendingChar,modCount);
            }
            else
            {
                cycleIndex++;
                if (cycleIndex > choices.length - 1)
                {
                    cycleIndex = 0;
                }
            }
        }
        else
        {
            cycleIndex = 0;
        }

        // appendText above can fill the field, so the limit is checked again before a new letter
        // is made pending.
        if (inputText.length() < modCount)
        {
            lastGroup = newChar;
            pendingChar = choices[cycleIndex];
            inputActive = true;
            charTimer = inputTimeout;
        }
        else {
            clearTextInput();
        }
    }
    /**
     * Appends only while under the limit, but always clears the pending state, so a letter offered
     * to a full field is dropped.
     */
    private void appendText(String newText,byte modCount){
        if(inputText.length()<modCount){
            inputText+=newText;
        }
        clearTextInput();
    }
    /**
     * Writes the pending letter into the focused field with the limit of 11; inputText must still
     * hold that field's text from the last pressKeyOnField, and any focus other than 0 or 1 goes
     * to confirmText.
     */
    private void commitTextInput()
    {
        if (pendingChar.length() > 0)
        {
            if(fieldIndex==0){
                appendText(pendingChar,(byte)11);
                accountName=inputText;
            }else if(fieldIndex==1){
                appendText(pendingChar,(byte)11);
                passwordText=inputText;
            }else{
                appendText(pendingChar,(byte)11);
                confirmText=inputText;
            }
        }
    }
    private void clearTextInput()
    {
        charTimer = 0;
        lastGroup = 0;
        inputActive = false;
        pendingChar = "";
    }

    /**
     * Copies the focused field into inputText, runs multiTap with the limit of 11, and copies the
     * result back.
     */
    private void pressKeyOnField(int charIndex){
        if(fieldIndex==0){
            inputText=accountName;
            multiTap(charIndex,(byte) 11);
            accountName=inputText;
        }else if(fieldIndex==1){
            inputText=passwordText;
            multiTap(charIndex,(byte) 11);
            passwordText=inputText;
        }else{
            inputText=confirmText;
            multiTap(charIndex,(byte) 11);
            confirmText=inputText;
        }
    }
    /**
     * Removes the last character of the focused field; an empty field or a focus above 2 changes
     * nothing.
     */
    private void deleteTextChar(){
        if(fieldIndex==0&&accountName.length()>0){
            accountName=accountName.substring(0,accountName.length()-1);
        }else if(fieldIndex==1&&passwordText.length()>0){
            passwordText=passwordText.substring(0,passwordText.length()-1);
        }else if(fieldIndex==2&&confirmText.length()>0){
            confirmText=confirmText.substring(0,confirmText.length()-1);
        }
    }

    /**
     * Copies the listed values into the avatar; the seventh argument is not stored.
     */
    public void fillAvatar(Avatar actor, int id, String name, byte classId, short level, byte gender, byte unused, byte race) {
        actor.id = id;
        actor.gender = gender;
        actor.name = name;
        actor.classId = classId;
        actor.level = level;
        actor.race = race;
    }

    /**
     * Prepares the slot buffer and an empty map for up to three character slots; the character
     * list reads avatarMap without a null check, so this must run first.
     */
    public void initScreens() {
        ensureKeyBuffer();
        this.avatarMap = new Hashtable(3);
    }

    private void drawScreenBase(Graphics graphics) {
        UiRenderer.getInstance().drawBackdrop(13866046);
    }
    /**
     * Clears both fields, builds the shared login layout and wraps the register notice to the
     * panel width minus one chatLabelWidth.
     */
    private void startRegister() {
        accountName = "";
        passwordText = "";
        initLoginLayout();
        StringBuffer sb=new StringBuffer();
        sb.append("Đăng ký tài khoản tham gia game.");
        messageLines = TextRenderer.wrapText(sb.toString(), panelW-GameConfig.chatLabelWidth);
        setSoftKeys((byte) 0, (byte) -1, (byte) 1);
    }

    /**
     * When remember is stored, the user name, password and both flags are restored, or cleared
     * with remember on if no user was saved; otherwise only the user name is kept. Focus starts on
     * option row 3.
     */
    private void startLogin() {
        Config.load();
        if(Config.savedRemember){
            if(Config.savedUser!=null){
                accountName=Config.savedUser;
                passwordText=Config.savedPassword;
                savePassword =Config.savedAutoLogin;
                rememberChecked =Config.savedRemember;
            }else{
                accountName="";
                passwordText="";
                savePassword=false;
                rememberChecked=true;
            }
        }else{
            if(Config.savedUser!=null){
                accountName=Config.savedUser;
                passwordText="";
            }else{
                accountName="";
                passwordText="";
            }
            savePassword=false;
            rememberChecked=true;
        }
        initLoginLayout();
        loadSavedAccount();
        fieldIndex = 3;
        setSoftKeys((byte) 0, (byte) -1, (byte) 1);
    }
    /**
     * Takes both fields from Config whenever a user name is saved, overwriting what the form held.
     */
    public void loadSavedAccount() {
        Config.load();
        if (Config.savedUser != null) {
            accountName = Config.savedUser;
            passwordText = Config.savedPassword;
        }
    }
    /**
     * Builds the 2-by-2 form grid at (12,44), 58 high, with icons in column 1 and inputs in column
     * 2, then the option grid below it. The option grid is at least 20 high, and highlightStep is
     * the distance between the centres of option rows 1 and 2.
     */
    private void initLoginLayout(){
        if(accountIcon==null){
            accountIcon = SpriteFactory.loadImage("accountNum", "loading");
        }
        if(checkIcon==null){
            checkIcon = SpriteFactory.loadImage("gou", "loading");
        }
        if(accountSprite==null){
            accountSprite = SpriteFactory.createSprite(1, SpriteFactory.buildKey(accountsKey,accountsKey), accountsKey,accountsKey,"loading");
        }
        // 主表
        int padX =12;
        int top=44;
        short width=(short)(GameConfig.armorMax-(padX<<1));
        int rowH=58;
        mainGrid=new GridTable((short)padX,(short)top,width,(short)rowH,(short)2,(short)2, PanelLayout.barHeights, PanelLayout.barWidths);
        fieldW=56;
        fieldH=22;
        fieldBottomY=mainGrid.cell(1,1).getY()+rowH+4;
        checkX=mainGrid.cell(1,1).getCenterX()-(fieldW>>1)+(fieldW>>1);
        panelPad=6;
        panelW=(short)(GameConfig.armorMax-(panelPad<<1));
        panelY=(short)(fieldBottomY+ GameConfig.fontHeight+4-38);
        panel2Y=(short)(38+panelY+4);
        panel2H=(short)(GameConfig.weaponMax-panel2Y-31);
        int gridX=padX;
        short dy=(short)(panel2Y+4);
        short w2=(short)(GameConfig.armorMax-(gridX<<1));
        short h2=(short)(panel2H-8);
        if(h2<20){
            h2=20;
        }
        optionGrid=new GridTable((short)gridX,dy,w2,h2,(short)4, (short)1,PanelLayout.cellSizes, new short[]{100});

        optionIcons=new short[]{2, 3, 4, 5};
        highlightX=(short)gridX;
        highlightBaseY=(short)(optionGrid.cell(1,1).getCenterY()-10);
        highlightW=w2;
        highlightH=20;
        highlightStep=(short)(optionGrid.cell(2,1).getCenterY()-optionGrid.cell(1,1).getCenterY());
        highlightOffsets=new short[]{0,0, 0,0, 1,2,3};
        labelX=mainGrid.cell(1,2).getX()+2;
        labelY1=mainGrid.cell(1,2).getCenterY()-7+1;
        labelY2=mainGrid.cell(2,2).getCenterY()-7+1;
        field1X=mainGrid.cell(1,2).getX();
        field1Y=mainGrid.cell(1,2).getY();
        field2X=mainGrid.cell(2,2).getX();
        field2Y=mainGrid.cell(2,2).getY();
        fieldCellW=mainGrid.cell(1,2).getWidth();
        fieldCellH=mainGrid.cell(1,2).getHeight();
    }
    /**
     * Draws the panels, icons and input frames. The two text lines come from GameState dialog text
     * and title when both are set, otherwise from this form's fields; register mode shows
     * GameState buttonLabel and tooltipText instead.
     */
    private void drawAccountForm(Graphics graphics) {
        drawScreenBase(graphics);
        drawHeader(graphics, mode == 4 ? "Đăng nhập" : "Đăng ký");
        Draw.drawFramedPanel(this.panelPad, 38, this.panelW, this.panelY,new int[]{9263661, 14995858}, true);
        for (int i = 0; i < 2; i++) {
            Draw.drawFramedPanel(mainGrid.cell(i + 1,1).getCenterX() - ( fieldW >> 1), mainGrid.cell(i + 1,1).getCenterY() - (fieldH >> 1), fieldW, fieldH, i == 0 ? PanelLayout.itemColors : PanelLayout.statusColors, true);
            Draw.drawFramedPanel(mainGrid.cell(i+1,2).getX(),mainGrid.cell(i+1,2).getY()+4,mainGrid.cell(i+1,2).getWidth(),mainGrid.cell(i+1,2).getHeight()-8,PanelLayout.barColors,true);
            accountSprite.drawSequence(graphics, i, 0, mainGrid.cell(i + 1,1).getCenterX(), mainGrid.cell(i + 1,1).getCenterY());
        }
        String dt;
        String bl;
        if(GameState.getInstance().dialogText!=null&&GameState.getInstance().dialogTitle!=null){
            dt=GameState.getInstance().dialogText;
            bl=GameState.getInstance().dialogTitle;
        }else{
            dt=getInstance().accountName;
            bl=getInstance().passwordText;
        }
        String first=mode==4?dt:GameState.getInstance().buttonLabel;
        String second= mode==4?bl:GameState.getInstance().tooltipText;
        if(first!=null&&!first.equals("")){
            drawMessageLine(graphics, first, labelX, labelY1);
        }
        if(second!=null&&!second.equals("")){
            drawMessageLine(graphics, second, labelX, labelY2);
        }

        Draw.drawFramedPanel(this.panelPad,  this.panel2Y, this.panelW, this.panel2H,new int[]{9263661, 14995858, 14995858, 15768897, 16314576},true);

        if(mode==4){
            Draw.drawText("Lưu mật khẩu",GameConfig.armorMax>>1,fieldBottomY,9263661,Graphics.HCENTER|Graphics.TOP);
            Draw.drawFramedPanel(this.checkX, fieldBottomY, 15, 15, new int[]{this.fieldIndex == 2 ? 15864081 : 16777215, 0}, true);
            if(rememberChecked && checkIcon!=null){
                Draw.drawImage(checkIcon,this.checkX+2,fieldBottomY+2,Graphics.TOP | Graphics.LEFT);
            }
            // Only the option rows 3 to 6 get the highlight bar; the inputs and check box show
            // focus through their own frames.
            if(fieldIndex>2){
                UiRenderer.getInstance().drawHighlight(this.highlightX, this.highlightBaseY + this.highlightStep * this.highlightOffsets[fieldIndex], this.highlightW, this.highlightH);
            }
            for (int i = 1; i <=4; i++) {
                this.accountSprite.drawSequence(graphics, this.optionIcons[i-1], 0, optionGrid.cell(i,1).getCenterX(),optionGrid.cell(i,1).getCenterY());
            }
        }else if(mode==9){
            TextRenderer.drawLines(graphics, this.messageLines, panelPad + 4, panel2Y + 4, panel2H - (GameConfig.fontHeight >> 1), 9263661, Graphics.LEFT | Graphics.TOP);
        }
        if(this.fieldIndex==0||this.fieldIndex==1) {
            for (int i = 0; i < 2; i++) {
                if (this.fieldIndex == i) {
                    Draw.drawFramedPanel(mainGrid.cell(i+1,2).getX(),mainGrid.cell(i+1,2).getY()+4,mainGrid.cell(i+1,2).getWidth(),mainGrid.cell(i+1,2).getHeight()-8,new int[]{3947763},false);
                }
            }
        }
    }

    /**
     * Draws each character as an 8-by-15 cell from the accountIcon strip, 9 pixels apart: '7'
     * gives cell 7 at x 56, and 'a' gives 49-39 = 10 at x 80.
     */
    private void drawMessageLine(Graphics graphics,String text,int x,int y){
        StringBuffer sb = new StringBuffer(text);
        int index=-1;
        for(int i=0;i<sb.length();i++){
            index=sb.charAt(i)-'0';
            if(index>=49){
                index-=39;
            }
            Draw.drawRegion(accountIcon,x,y,index*8,0,8,15,0,Graphics.LEFT|Graphics.TOP);
            x+=9;
        }
    }

    /**
     * Delete masks trim the focused field, the step masks commit and cycle focus between 0 and 1,
     * confirm toggles GameScreen2 input and opens the register form, and back closes the overlay
     * or returns to the menu. Digit entry is polled last.
     */
    private void handleRegisterInput() {
        switch (GameScreen2.getInstance().getReleasedMask()) {
            case 2048:
            case 524288:
                deleteTextChar();
                clearTextInput();
                break;
            case 4096:
                commitTextInput();
                this.fieldIndex--;
                if(fieldIndex<0){
                    this.fieldIndex=1;
                }
                clearTextInput();
                break;
            case 8192:
                commitTextInput();
                this.fieldIndex++;
                if(fieldIndex>1){
                    this.fieldIndex=0;
                }
                clearTextInput();
                break;
            case 65536:
            case 262144:
                if(GameScreen2.getInstance().isEnabled()) {
                    GameScreen2.getInstance().setEnabled(false);
                    ChatComposeForm.getInstance().openAccountForm("Đăng ký trò chơi", (byte) 1);
                }else{
                    GameScreen2.getInstance().setEnabled(true);
                }
                break;
            case 131072:
                if(GameScreen2.getInstance().isEnabled()) {
                    if (this.messageBox == null) {
                        changeState((byte) 2);
                    } else {
                        this.messageBox = null;
                        setSoftKeys((byte) 0, (byte) -1, (byte) 1);
                    }
                }else{
                    GameScreen2.getInstance().setEnabled(true);
                }
                break;
            default:
                break;
        }
        pollKeyInput();
    }

    // 帳號密碼
    private void handleLoginInput() {
        // Vertical steps wrap over 0 to 6. Horizontal steps act only on the option rows: the 16384
        // mask lowers the focus while it is above 3, and the 32768 mask raises it from 3 or more,
        // capped at 6.
        switch (GameScreen2.getInstance().getReleasedMask()) {
            case 2048:
            case 524288:
                deleteTextChar();
                clearTextInput();
                break;
            case 4096:
                commitTextInput();
                if(this.fieldIndex>=0){
                    this.fieldIndex--;
                    if(fieldIndex<0){
                        this.fieldIndex=6;
                    }
                }
                clearTextInput();
                break;
            case 8192:
                commitTextInput();
                if(this.fieldIndex<7){
                    this.fieldIndex++;
                    if (fieldIndex > 6) {
                        this.fieldIndex = 0;
                    }
                }
                clearTextInput();
                break;
            case 16384:
                if (fieldIndex > 3) {
                    this.fieldIndex--;
                }
                break;
            case 32768:
                if (fieldIndex > 2) {
                    this.fieldIndex++;
                    if (fieldIndex > 6) {
                        this.fieldIndex = 6;
                    }
                }
                break;
            case 65536:
            case 262144:
                if(GameScreen2.getInstance().isEnabled()) {
                    commitTextInput();
                    switch (fieldIndex){
                        case 0:
                        case 1:
                            GameScreen2.getInstance().setEnabled(false);
                            ChatComposeForm.getInstance().openAccountForm("Đăng nhập trò chơi", (byte) 0);
                            break;
                        case 2:
                            // Remember toggles only when the password has 6 to 11 characters;
                            // otherwise a length message appears.
                            if(passwordText.length()>=6&&passwordText.length()<=11){
                                savePassword = true;
                                this.rememberChecked = !this.rememberChecked;
                            }else {
                                showMessage("Thông tin điện tử ít nhất 6-11",(byte) -1, (byte) 1);
                            }
                            break;
                        case 3:
                            // Both fields need 6 to 11 characters before the login request is
                            // sent.
                            if(accountName.length()>=6&&accountName.length()<=11&&passwordText.length()>=6&&passwordText.length()<=11){
                                submitLogin();
                            }else {
                                showMessage("Phần cứng của chúng",(byte) -1, (byte) 1);
                            }
                            break;
                        case 4:
                            GameScreen2.getInstance().setEnabled(false);
                            ChatComposeForm.getInstance().openAccountForm("Thay đổi mật khẩu", (byte) 4);
                            break;
                        case 5:
                            changeState((byte) 9);
                            break;
                        case 6:
                            SceneManager.getInstance().changeScene((byte) 7);
                            TradeScreen.getInstance().showMessage((byte) 104, "Fix Lỗi?", (byte) 2);
                            break;
                        default:
                            break;
                    }
                }else{
                    GameScreen2.getInstance().setEnabled(true);
                }
                break;
            case 131072:
                if(GameScreen2.getInstance().isEnabled()) {
                    if (this.messageBox == null) {
                        changeState((byte) 2);
                    } else {
                        this.messageBox = null;
                        setSoftKeys((byte) 0, (byte) -1, (byte) 1);
                    }
                }else{
                    GameScreen2.getInstance().setEnabled(true);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Reuses the login layout but shows three option rows with their own icons and starts focus on
     * the first.
     */
    private void startSecurityScreen(){
        initLoginLayout();
        this.optionIcons=new short[]{6,7,3};
        StringBuffer sb=new StringBuffer();
        sb.append("Bảo vệ tài khoản của bạn an toàn.");
        messageLines = TextRenderer.wrapText(sb.toString(), panelW-GameConfig.chatLabelWidth);
        fieldIndex=0;
        setSoftKeys((byte) 0, (byte) -1, (byte) 1);
    }
    private void drawSecurityForm(Graphics graphics) {
        drawScreenBase(graphics);
        drawHeader(graphics,"Bảo vệ tài khoản");
        Draw.drawFramedPanel(this.panelPad, 38, this.panelW, this.panelY,new int[]{9263661, 14995858}, true);
        TextRenderer.drawLines(graphics, this.messageLines, panelPad + 4, 38 + GameConfig.fontHeight, panelY - (GameConfig.fontHeight >> 1), 9263661, Graphics.LEFT | Graphics.TOP);
        Draw.drawFramedPanel(this.panelPad,  this.panel2Y, this.panelW, this.panel2H,new int[]{9263661, 14995858, 14995858, 15768897, 16314576},true);
        // Here fieldIndex is the option row itself, so the highlight moves by highlightStep per
        // index.
        UiRenderer.getInstance().drawHighlight(this.highlightX, this.highlightBaseY + this.highlightStep * this.fieldIndex, this.highlightW, this.highlightH);

        for (int i = 1; i <= 3; i++) {
            this.accountSprite.drawSequence(graphics, this.optionIcons[i-1], 0, optionGrid.cell(i,1).getCenterX(),optionGrid.cell(i,1).getCenterY());
        }
    }

    //  密碼保護
    private void handleSecurityInput() {
        // Each confirm opens a form and returns at once, so GameScreen2 is re-enabled only when a
        // confirm arrives while input is already disabled.
        switch (GameScreen2.getInstance().getReleasedMask()) {
            case 4096:
                this.fieldIndex--;
                if(fieldIndex<0){
                    this.fieldIndex=2;
                }
                break;
            case 8192:
                this.fieldIndex++;
                if(fieldIndex>2){
                    this.fieldIndex=0;
                }
                break;
            case 65536:
            case 262144:
                if(GameScreen2.getInstance().isEnabled()) {
                    switch (fieldIndex){
                        case 0:
                            GameScreen2.getInstance().setEnabled(false);
                            ChatComposeForm.getInstance().openAccountForm("Sức mạnh của họ", (byte) 2);
                            return;
                        case 1:
                            GameScreen2.getInstance().setEnabled(false);
                            ChatComposeForm.getInstance().openAccountForm("Khôi phục", (byte) 3);
                            return;
                        case 2:
                            GameScreen2.getInstance().setEnabled(false);
                            ChatComposeForm.getInstance().openAccountForm("Thay đổi mật khẩu", (byte) 4);
                            return;
                        default:
                            return;
                    }
                }
                GameScreen2.getInstance().setEnabled(true);
                break;
            case 131072:
                if(GameScreen2.getInstance().isEnabled()) {
                    changeState((byte) 2);
                }else{
                    GameScreen2.getInstance().setEnabled(true);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Every server row gets an equal share of a list fontHeight+6 pixels per row; maxLength caps
     * how many rows fit on the screen, and the confirm soft key appears only when at least one
     * server exists.
     */
    private void startServerSelect() {
        GameConfig.tagIcons=PanelLayout.rankLabels;

        this.serverCount=(short)GameConfig.serverNames.length;

        int padX=28;
        int top=50;
        short width=(short) (GameConfig.armorMax-(padX<<1));
        this.serverListH=(short)(this.serverCount*(GameConfig.fontHeight+6));
        this.serverShares=new short[this.serverCount];
        for (short i = 0; i < this.serverCount; i++) {
            this.serverShares[i]=(short)(100/this.serverCount);
        }
        this.mainGrid=new GridTable((short)padX,(short)top,width,serverListH,this.serverCount, (short)1,this.serverShares,new short[]{100});
        this.itemCount=this.serverCount;
        this.fieldIndex=0;
        this.maxLength=(byte)((GameConfig.weaponMax-38-12-31)/(GameConfig.fontHeight+6));
        if(this.serverCount>0) {
            setSoftKeys((byte) 0, (byte) -1, (byte) 1);
        }else{
            setSoftKeys((byte) -1, (byte) -1, (byte) 1);
        }
    }
    /**
     * Shows maxLength rows starting at server fieldIndex; when every server fits, it shows all
     * from index 0. Offline servers get grey text, and tags 1 to 3 are drawn only for online
     * servers.
     */
    private void drawServerSelect(Graphics graphics) {
        GameScreen2.getInstance().drawTitleBar(graphics,"Chọn máy chủ");
        Draw.fillRect(12,44,GameConfig.armorMax-24,GameConfig.weaponMax-38-31-12);
        short rows=maxLength;
        short first=this.fieldIndex;

        if(rows>itemCount){
            rows=itemCount;
            first=0;
        }

        for (int row = 0; row < rows; row++) {
            // 選單底框
            Draw.drawFramedPanel(mainGrid.cell(row+1,1).getX(),mainGrid.cell(row+1,1).getY(),mainGrid.cell(row+1,1).getWidth(),mainGrid.cell(row+1,1).getHeight()-2,new int[]{9263661,row==this.selectedIndex?16753705:16642234},true);
            int fontBggrond;
            int fontcolor;
            if (GameConfig.serverOnline[row+first]) {
                fontBggrond=5006916;
                fontcolor=4642587;
            } else {
                fontBggrond=8288376;
                fontcolor=13092807;
            }
            TextRenderer.drawText(graphics, GameConfig.serverNames[row+first], mainGrid.cell(row+1,1).getX(),mainGrid.cell(row+1,1).getY(), fontcolor, fontBggrond, Graphics.TOP | Graphics.LEFT);
            if (GameConfig.serverTags[row+first] == 1 && GameConfig.serverOnline[row+first]) {
                tagColor = PanelLayout.tabColors[0];
                Draw.drawText(GameConfig.tagIcons[0], mainGrid.cell(row+1,1).getX()+mainGrid.cell(row+1,1).getWidth(), mainGrid.cell(row+1,1).getY(), tagColor, Graphics.TOP | Graphics.RIGHT);
            }else if (GameConfig.serverTags[row+first] == 2 && GameConfig.serverOnline[row+first]) {
                tagColor = PanelLayout.tabColors[1];
                Draw.drawText(GameConfig.tagIcons[1], mainGrid.cell(row+1,1).getX()+mainGrid.cell(row+1,1).getWidth(), mainGrid.cell(row+1,1).getY(), tagColor, Graphics.TOP | Graphics.RIGHT);
            }else if (GameConfig.serverTags[row+first] == 3 && GameConfig.serverOnline[row+first]) {
                tagColor = PanelLayout.tabColors[2];
                Draw.drawText(GameConfig.tagIcons[2], mainGrid.cell(row+1,1).getX()+mainGrid.cell(row+1,1).getWidth(), mainGrid.cell(row+1,1).getY(), tagColor, Graphics.TOP | Graphics.RIGHT);
            }
        }

        final int barX=12 + GameConfig.armorMax - 24 - 8;
        final int barY=44;
        final int barHeight=GameConfig.weaponMax-38-31-12;

        // The bar range is itemCount-maxLength+1 positions, matching the window offsets fieldIndex
        // can reach.
        GameScreen2.getInstance().drawProgressBar(graphics, barX, barY, barY + barHeight,1,this.itemCount-this.maxLength+1,fieldIndex,false);

        Draw.fillRect(0, 0, GameConfig.armorMax, GameConfig.weaponMax);
    }
    /**
     * The server index is selectedIndex+fieldIndex: moving down past the last visible row advances
     * fieldIndex instead, so with 8 servers and 5 rows the last one is 4+3 = 7. Mask 1 toggles the
     * proxy flag.
     */
    private void handleServerSelectInput() {
        switch (GameScreen2.getInstance().getReleasedMask()) {
            case 1:
                ServerStatus.getInstance().proxyOn = !ServerStatus.getInstance().proxyOn;
                GameScreen2.getInstance().setSessionHidden("Trạng thái kết nối proxy" + ServerStatus.getInstance().proxyOn);
                break;
            case 4096:
                if(selectedIndex>0){
                    selectedIndex--;
                }else {
                    if (fieldIndex > 0) {
                        fieldIndex--;
                    }
                }
                break;
            case 8192:
                if(this.selectedIndex<(GameConfig.serverOnline.length > maxLength ? (int) maxLength : GameConfig.serverOnline.length)-1){
                    selectedIndex++;
                }else{
                    if (fieldIndex < this.serverCount-this.maxLength) {
                        fieldIndex++;
                    }
                }
                break;
            case 65536:
            case 262144:
                if(GameConfig.serverOnline[selectedIndex+fieldIndex]) {
                    GameScreen2.getInstance().setInGame(true);
                    showMessage("Đăng nhập", (byte) -1, (byte) -1);
                    if(GameConfig.playerIds==null){
                        GameConfig.playerIds=new byte[2];
                    }
                    // Both the row and the window offset are kept so the same position can be
                    // rebuilt later.
                    GameConfig.playerIds[0]=(byte) selectedIndex;
                    GameConfig.playerIds[1]=(byte) fieldIndex;
                    GameConfig.serverId=GameConfig.serverIds[selectedIndex+fieldIndex];
                    Config.setServerId(GameConfig.serverId);
                    GameScreen3.getInstance().handleIndex(GameConfig.serverIds[selectedIndex+fieldIndex]);
                }else{
                    showMessage("Máy hạ tầng", (byte) -1, (byte) 1);
                    setSoftKeys((byte) 0, (byte) -1, (byte) 1);
                }
                break;
            case 131072:
                if (this.messageBox == null) {
                    changeState((byte) 2);
                    SceneManager.getInstance().returnToTitle();
                } else {
                    this.messageBox = null;
                }
                break;
            default:
                break;
        }
    }

    /**
     * Writes the 0-based choices into the preview avatar as 1-based values and reloads it. It then
     * rebuilds the four class descriptions and wraps the text for the focused field; race lore and
     * class text depend on raceIndex and classIndex.
     */
    public void updateCharacterData() {
        if (newCharacter != null) {
            newCharacter.race = (byte) (raceIndex + 1);
            newCharacter.gender = (byte) (genderIndex + 1);
            newCharacter.classId = (byte) (classIndex + 1);
            GameScreen2.getInstance().registerActor(newCharacter);
            GameScreen2.getInstance().loadActor(newCharacter);
            newCharacter.reload(true);
        }
        raceName = raceIndex == 0 ? Actor.nameOf((byte) (classIndex + 1)) : Actor.nameOf((byte) (classIndex + 1));
        if (classIndex == 1) {
            genderName = raceIndex == 0 ? Actor.nameOf(classIndex) : Actor.nameOf((byte) (classIndex + 1));
        }
        introText1 = new StringBuffer()
                .append("H\u1ecd s\u1eed d\u1ee5ng b\u00faa v\u00e0 l\u01b0\u1ee1i ki\u1ebfm s\u1eafc b\u00e9n trong tay \u0111\u1ec3 di\u1ec5n gi\u1ea3i th\u1ea9m m\u1ef9 t\u1ed1i cao c\u1ee7a chi\u1ebfn \u0111\u1ea5u g\u1ea7n. H\u1ecd lu\u00f4n thu ph\u00ed \u1edf v\u1ecb tr\u00ed h\u00e0ng \u0111\u1ea7u tr\u00ean chi\u1ebfn tr\u01b0\u1eddng, kh\u00f4ng s\u1ee3 h\u00e3i, kh\u00f4ng s\u1ee3 h\u00e3i. S\u1eed d\u1ee5ng c\u01a1 th\u1ec3 c\u1ee7a ch\u00ednh b\u1ea1n \u0111\u1ec3 ch\u1ed1ng l\u1ea1i ki\u1ebfm v\u00e0 l\u1eeda v\u00e0 s\u1ea5m s\u00e9t c\u1ee7a k\u1ebb th\u00f9. Ch\u00fang c\u0169ng c\u00f3 s\u1ee9c m\u1ea1nh t\u1eeb linh h\u1ed3n c\u1ee7a k\u1ebb th\u00f9 khi ch\u00fang c\u00f3 c\u01a1 th\u1ec3 c\u1ee7a m\u1ed9t b\u1ee9c t\u01b0\u1eddng \u0111\u1ed3ng, v\u00e0 ch\u00fang lao v\u00e0o m\u1ea3ng c\u1ee7a k\u1ebb th\u00f9.")
                .append(raceName)
                .append("Gi\u1ed1ng nh\u01b0 c\u00e1c v\u1ecb th\u1ea7n chi\u1ebfn tranh \u0111i\u00ean r\u1ed3 th\u01b0\u1eddng thu ho\u1ea1ch cu\u1ed9c s\u1ed1ng c\u1ee7a k\u1ebb th\u00f9.")
                .append("H\u1ecd l\u00e0 nh\u1eefng \u1ee9ng c\u1eed vi\u00ean m\u1ea1nh nh\u1ea5t cho c\u00e1c anh h\u00f9ng l\u1ecbch s\u1eed v\u00e0 s\u1ebd lu\u00f4n l\u00e0 nh\u1eefng nh\u00e2n v\u1eadt d\u1ec5 th\u1ea5y nh\u1ea5t tr\u00ean chi\u1ebfn tr\u01b0\u1eddng.")
                .toString();
        introText2 = new StringBuffer().append("Nam t\u00ednh theo b\u1ea7u c\u1ee7a kh").append(genderName).append("Kh\u00e1c nhau,")
                .append("C\u00e1c trinh s\u00e1t coi th\u01b0\u1eddng s\u1eed d\u1ee5ng c\u01a1 th\u1ec3 c\u1ee7a ch\u00ednh h\u1ecd \u0111\u1ec3 ch\u1ed1ng l\u1ea1i c\u00e1c cu\u1ed9c t\u1ea5n c\u00f4ng c\u1ee7a k\u1ebb th\u00f9.")
                .append("H\u1ecd ngh\u0129 r\u1eb1ng c\u00e1ch ti\u1ebfp c\u1eadn c\u00f3 v\u1ebb anh h\u00f9ng n\u00e0y th\u1ef1c s\u1ef1 l\u00e0 ngu ng\u1ed1c.")
                .append("H\u1ecd gi\u1ecfi s\u1eed d\u1ee5ng m\u1ecdi th\u1ee9 t\u1ed1t cho h\u1ecd.")
                .append("Th\u1ea9m m\u1ef9 c\u1ee7a h\u1ecd l\u00e0 t\u00ecm ki\u1ebfm c\u01a1 h\u1ed9i, v\u00e0 nh\u1eefng ph\u00e1t s\u00fang l\u00e0 k\u1ebb th\u00f9 nguy hi\u1ec3m.")
                .append("H\u1ecd l\u00e0 s\u1ef1 ch\u1ee9ng th\u1ef1c c\u1ee7a c\u00e1i b\u00f3ng, k\u1ebb gi\u1ebft ng\u01b0\u1eddi \u0111\u00e1ng gh\u00e9t nh\u1ea5t c\u1ee7a k\u1ebb th\u00f9.")
                .append("Ch\u00eca kh\u00f3a th\u1ea5p, tuy\u1ec7t \u0111\u1eb9p, h\u01b0\u1edbng n\u1ed9i v\u00e0 thanh l\u1ecbch, \u0111i\u1ec1u n\u00e0y \u0111\u00fang")
                .append(raceName).append("\u0110\u00e1nh gi\u00e1 t\u00ednh c\u00e1ch th\u1ef1c t\u1ebf nh\u1ea5t.")
                .append("H\u1ecd lu\u00f4n tham gia v\u00e0o nh\u1eefng nhi\u1ec7m v\u1ee5 c\u1ef1c k\u1ef3 nguy hi\u1ec3m v\u00e0 kh\u00f3 l\u01b0\u1eddng \u1edf g\u00f3c chi\u1ebfn tr\u01b0\u1eddng.")
                .append("Cu\u1ed1i c\u00f9ng c\u1ee7a thi\u1ebft b\u1ecb, m\u1ed9t trong nh\u1eefng th\u1ee9 kh\u00e1c nhau.")
                .toString();
        introText3 = new StringBuffer()
                .append("B\u00ed \u1ea9n, qu\u00fd ph\u00e1i, thanh l\u1ecbch, l\u1ed9ng l\u1eaby. Ch\u1ec9 nh\u1eefng ng\u01b0\u1eddi c\u00f3 s\u1ee9c m\u1ea1nh tinh th\u1ea7n m\u1ea1nh m\u1ebd m\u1edbi c\u00f3 th\u1ec3 tr\u1edf th\u00e0nh ch\u1ee7 nh\u00e2n c\u1ee7a nh\u1eefng t\u00ednh t\u1eeb n\u00e0y -----")
                .append(raceName).append(".")
                .append("B\u1eb1ng c\u00e1ch t\u1eeb b\u1ecf ho\u00e0n to\u00e0n chi ph\u00ed s\u1eeda ch\u1eefa v\u1eadt l\u00fd, cu\u1ed1i c\u00f9ng h\u1ecd c\u00f3 th\u1ec3 li\u00ean l\u1ea1c v\u1edbi c\u00e1c y\u00eau tinh nguy\u00ean t\u1ed1 trong t\u1ef1 nhi\u00ean v\u00e0 k\u00fd h\u1ee3p \u0111\u1ed3ng \u0111\u1ec3 cung c\u1ea5p cho h\u1ecd m\u1ed9t cu\u1ed9c t\u1ea5n c\u00f4ng ph\u00e9p thu\u1eadt m\u1ea1nh m\u1ebd.")
                .append(". Khi li\u00ean l\u1ea1c c\u1ee7a h\u1ecd v\u1edbi c\u00e1c y\u00eau tinh ng\u00e0y c\u00e0ng s\u00e2u s\u1eafc, s\u1ee9c m\u1ea1nh h\u1ecd c\u00f3 \u0111\u01b0\u1ee3c th\u1eadm ch\u00ed c\u00f3 th\u1ec3 ph\u00e1 h\u1ee7y tr\u00e1i \u0111\u1ea5t.")
                .append("M\u1ea1nh m\u1ebd c\u1ee7a h\u1ecd, h\u1ecd l\u00e0 m\u1ed9t trong nh\u1eefng th\u1ee9 tuy\u1ec7t v\u1eddi.")
                .append(raceName)
                .append("M\u1ed9t nh\u00f3m g\u1ed3m 100 ng\u01b0\u1eddi c\u00f3 th\u1ec3 b\u1ecb x\u00f3a s\u1ed5 ngay l\u1eadp t\u1ee9c.")
                .append("").append(raceName)
                .append("\u0110\u00f3 l\u00e0 s\u1ef1 t\u1ed3n t\u1ea1i cao qu\u00fd nh\u1ea5t c\u1ee7a r\u1ed3ng v\u00e0 \u00e1c qu\u1ef7, mong manh v\u00e0 m\u1ea1nh m\u1ebd, b\u00ed \u1ea9n v\u00e0 c\u00f4ng khai lu\u00f4n \u1edf b\u00ean h\u1ecd.")
                .toString();
        introText4 = new StringBuffer()
                .append("\u0110\u1ee9c tin t\u1ed3n t\u1ea1i \u1edf b\u1ea5t c\u1ee9 \u0111\u00e2u, ngay c\u1ea3 khi \u0111\u00f3 l\u00e0 h\u1eadu du\u1ec7 c\u1ee7a r\u1ed3ng, ng\u01b0\u1eddi bi\u1ebft \u00fd \u0111\u1ecbnh t\u1ea1o ra c\u00e1c v\u1ecb th\u1ea7n v\u00e0 con trai c\u1ee7a qu\u1ef7, v\u00e0 m\u1ed9t s\u1ed1 ng\u01b0\u1eddi nh\u1eadn ra b\u1ea3n ch\u1ea5t c\u1ee7a cu\u1ed9c s\u1ed1ng th\u00f4ng qua ni\u1ec1m tin t\u01b0\u01a1ng \u1ee9ng c\u1ee7a h\u1ecd, v\u00ec v\u1eady h\u1ecd c\u00f3 \u0111\u01b0\u1ee3c S\u1eed d\u1ee5ng ph\u00e9p thu\u1eadt \u0111\u1ec3 t\u0103ng c\u01b0\u1eddng v\u00e0 thay \u0111\u1ed5i s\u1ee9c m\u1ea1nh c\u1ee7a cu\u1ed9c s\u1ed1ng. N\u00f3 th\u1eadm ch\u00ed c\u00f3 th\u1ec3 k\u00e9o m\u1ed9t ng\u01b0\u1eddi s\u1eafp ch\u1ebft tr\u1edf l\u1ea1i t\u1eeb b\u1edd v\u1ef1c c\u1ee7a c\u00e1i ch\u1ebft. H\u1ecd c\u00f3 th\u1ec3 \u0111\u1ea3o ng\u01b0\u1ee3c s\u1ee9c m\u1ea1nh n\u00e0y v\u00e0 bi\u1ebfn n\u00f3 th\u00e0nh m\u1ed9t k\u1ef9 n\u0103ng g\u00e2y s\u00e1t th\u01b0\u01a1ng m\u1ea1nh m\u1ebd. Nh\u01b0 m\u1ed9t ph\u01b0\u1edbc l\u00e0nh v\u00e0 ki\u00ean c\u01b0\u1eddng")
                .append(raceName)
                .append("Th\u01b0\u1eddng l\u00e0 c\u1ed1t l\u00f5i c\u1ee7a to\u00e0n \u0111\u1ed9i v\u00e0 th\u1eadm ch\u00ed l\u00e0 chi\u1ebfn tr\u01b0\u1eddng, \u0111\u1ec3 b\u1ea3o v\u1ec7 to\u00e0n b\u1ed9 ch\u1ee7ng t\u1ed9c, t\u1ef1 hi\u1ebfn cho s\u1ee9c m\u1ea1nh \u0111\u1ee9c tin c\u1ee7a h\u1ecd.")
                .toString();
        // The name and gender rows use fixed texts, while race and class show the lore or
        // description matching the current choice.
        if (createField == 0) {
            messageLines = TextRenderer.wrapText("Phần còn lại của chúng tôi", textWidth - 6);
        } else if (createField == 1) {
            if (raceIndex == 0) {
                messageLines = TextRenderer.wrapText(loreText1, textWidth - 3);
            } else {
                messageLines = TextRenderer.wrapText(loreText2, textWidth - 3);
            }
        } else if (createField == 2) {
            messageLines = TextRenderer.wrapText("Vui chơi với chúng tôi", textWidth);
        } else if (createField == 3) {
            if (classIndex == 0) {
                messageLines = TextRenderer.wrapText(introText1, textWidth);
            } else if (classIndex == 1) {
                messageLines = TextRenderer.wrapText(introText2, textWidth);
            } else if (classIndex == 2) {
                messageLines = TextRenderer.wrapText(introText3, textWidth);
            } else if (classIndex == 3) {
                messageLines = TextRenderer.wrapText(introText4, textWidth);
            }
        }
        if (messageLines != null) {
            TextRenderer.reset();
        }
    }

    /**
     * Builds a random preview avatar, the arrow and label sprites, and an 8-row grid of 12 percent
     * rows whose odd rows are labels and even rows are values. charPanelH halves the distance from
     * charPanelY to the centre of row 8, because minus binds before the shift. slotData must
     * exist.
     */
    private void startCharCreate() {
        int id = 0;
        String name = "";
        int level = 0;
        byte gender = (byte) RandomUtil.nextInt(1, 2);
        int unused = 0;
        byte classId = (byte) RandomUtil.nextInt(1, 4);
        byte race = (byte) RandomUtil.nextInt(1, 2);
        newCharacter = new Avatar();
        fillAvatar(newCharacter, id, name, classId, (short) level, gender, (byte) unused, race);
        GameScreen2.getInstance().registerActor(newCharacter);
        GameScreen2.getInstance().loadActor(newCharacter);
        messageLines = null;
        createField = 0;
        slotData[1] = 0;
        slotData[2] = 0;
        slotData[3] = 0;
        raceIndex = (byte) (newCharacter.race - 1);
        genderIndex = (byte) (newCharacter.gender - 1);
        classIndex = (byte) (newCharacter.classId - 1);
        setSoftKeys((byte) 2, (byte) -1, (byte) 1);
        newCharacter.setAction((byte) 0, (byte) 2, (byte) 1);
        newCharacter.update(0);
        awaitingName = true;
        portraitSprite = SpriteFactory.createSprite(1, SpriteFactory.buildKey(charScriptKey, charScriptKey), charScriptKey, charScriptKey, "loading");
        arrowSprites = new Sprite[2];
        for (int i = 0; i < arrowSprites.length; i++) {
            arrowSprites[i] = SpriteFactory.createSprite(1, SpriteFactory.buildKey(arrowKey, i + ""), arrowKey, arrowKey, "loading");
        }
        arrowSprites[0].setFrame(1);
        arrowSprites[1].setFrame(3);
        portraitFrames = new short[]{0, 0, 0, 1, 0, 2, 0, 3};
        fieldIndices = new short[]{2, 4, 6, 8};
        classCells = new short[]{4, 6, 8};
        createField = 0;
        slotSizes = new short[8];
        for (int i = 0; i < 8; i++) {
            slotSizes[i] = 12;
        }
        short gridX = (short) ((GameConfig.armorMax >> 1) - GameConfig.chatLabelWidth);
        int gridY = 44;
        short gridW = (short) (GameConfig.armorMax - ((GameConfig.armorMax >> 1) - GameConfig.chatLabelWidth) - 12 - 2);
        short gridH = (short) (GameConfig.fontHeight * 8);
        mainGrid = new GridTable(gridX, (short) gridY, gridW, gridH, (short) 8, (short) 1, slotSizes, new short[]{100});
        focusW = mainGrid.cell(1, 1).getWidth();
        focusH = mainGrid.cell(1, 1).getHeight();
        charPanelX = 15;
        charPanelY = (short) (mainGrid.cell(1, 1).getCenterY() - 6);
        charPanelW = (short) (GameConfig.armorMax - gridW - 12 - 6 - charPanelX);
        charPanelH = (short) ((mainGrid.cell(8, 1).getCenterY() - charPanelY >> 1) + 12);
        nameBoxH = charPanelH - 12;
        textWidth = charPanelW;
        nameY = charPanelY + charPanelH + 2;
        // The choices are randomised again independently, and updateCharacterData overwrites the
        // avatar's first random values with these.
        raceIndex = (byte) RandomUtil.nextInt(0, 2);
        genderIndex = (byte) RandomUtil.nextInt(0, 2);
        classIndex = (byte) RandomUtil.nextInt(0, 4);
        updateCharacterData();
    }
    /**
     * Drops the creation sprites, layout and name so a later creation starts clean.
     */
    private void clearCharCreate() {
        this.portraitSprite = null;
        this.arrowSprites = null;
        this.portraitFrames = null;
        this.fieldIndices = null;
        this.classCells = null;
        this.slotSizes = null;
        this.messageLines = null;
        charPanelX=0;
        charPanelY=0;
        charPanelH=0;
        charPanelW=0;
        nameBoxH=0;
        textWidth=0;
        nameY=0;
        getInstance().playerName="";
    }
    /**
     * Even rows get value boxes with arrows, except row 2, which holds the name; odd rows get
     * label frames. Counters such as 2/4 are drawn right-aligned in the label row above each
     * value.
     */
    private void drawCharCreate(Graphics g) {
        GameScreen2.getInstance().drawTitleBar(g,"Tạo nhân vật");

        Draw.fillRect(0, 0, GameConfig.armorMax, GameConfig.weaponMax - 38);

        Draw.drawFramedPanel(this.mainGrid.cell(1,1).getX(), this.mainGrid.cell(1,1).getY(), this.mainGrid.cell(1,1).getWidth(), this.mainGrid.cell(1,1).getHeight()*8+4, new int[]{14799766, 16772796}, true);
        for (int i = 1; i <=8; i++) {
            if(i%2==0){
                Draw.drawFramedPanel(this.mainGrid.cell(i,1).getX()+2, this.mainGrid.cell(i,1).getY(), this.mainGrid.cell(i,1).getWidth()-4, this.mainGrid.cell(i,1).getHeight(), new int[]{15768897, 14995858}, true);
                if(i!=2){
                    this.arrowSprites[0].drawSequence(g, 0, 0, this.mainGrid.cell(i,1).getX() + 2 + this.arrowInset, this.mainGrid.cell(i,1).getY() + (this.arrowOffset>>1));
                    this.arrowSprites[0].drawSequence(g, 2, 0, this.mainGrid.cell(i,1).getX() + this.mainGrid.cell(i,1).getWidth() - this.arrowInset - 2, this.mainGrid.cell(i,1).getY() + (this.arrowOffset>>1));
                }
            }else if(i%2==1) {
                this.portraitSprite.drawSequence(g, this.portraitFrames[i], 0, this.mainGrid.cell(i,1).getX()+2, this.mainGrid.cell(i,1).getY()+1);
            }

            if(i==2){
                Draw.drawTextBox(this.playerName,this.mainGrid.cell(i,1).getX(),this.mainGrid.cell(i,1).getY(),this.mainGrid.cell(i,1).getCenterX(),this.mainGrid.cell(i,1).getCenterY(),this.mainGrid.cell(i,1).getWidth(),this.mainGrid.cell(i,1).getHeight(), (short) 0, 8142636);
            }else if(i==4){
                Draw.drawText((raceIndex + 1) + "/2",this.mainGrid.cell(i-1,1).getX()+mainGrid.cell(i-1,1).getWidth(),  mainGrid.cell(i-1,1).getY(), 8142636, Graphics.TOP | Graphics.RIGHT);
                Draw.drawTextBox(raceIndex==0?"Long Tộc":"Ma Tộc",this.mainGrid.cell(i,1).getX(),this.mainGrid.cell(i,1).getY(),this.mainGrid.cell(i,1).getCenterX(),this.mainGrid.cell(i,1).getCenterY(),this.mainGrid.cell(i,1).getWidth(),this.mainGrid.cell(i,1).getHeight(), (short) 0,8142636);
            }else if(i==6){
                Draw.drawText((genderIndex + 1) + "/2", this.mainGrid.cell(i-1,1).getX()+mainGrid.cell(i-1,1).getWidth(),mainGrid.cell(i-1,1).getY(), 8142636, Graphics.TOP | Graphics.RIGHT);
                Draw.drawTextBox(genderIndex==0?"Nam":"Nữ",this.mainGrid.cell(i,1).getX(),this.mainGrid.cell(i,1).getY(),this.mainGrid.cell(i,1).getCenterX(),this.mainGrid.cell(i,1).getCenterY(),this.mainGrid.cell(i,1).getWidth(),this.mainGrid.cell(i,1).getHeight(), (short) 0,8142636);
            }else if(i==8){
                Draw.drawText((classIndex + 1) + "/4", this.mainGrid.cell(i-1,1).getX()+mainGrid.cell(i-1,1).getWidth(),mainGrid.cell(i-1,1).getY(), 8142636, Graphics.TOP | Graphics.RIGHT);
                Draw.drawTextBox(raceIndex==0? Actor.nameOf((byte)(classIndex+1)):Actor.nameOf((byte)(classIndex+1)),this.mainGrid.cell(i,1).getX(),this.mainGrid.cell(i,1).getY(),this.mainGrid.cell(i,1).getCenterX(),this.mainGrid.cell(i,1).getCenterY(),this.mainGrid.cell(i,1).getWidth(),this.mainGrid.cell(i,1).getHeight(), (short) 0,8142636);
            }
        }
        for (int i = 0; i < 4; i++) {
            if(this.createField==i){
                Draw.drawFramedPanel(this.mainGrid.cell(this.fieldIndices[createField],1).getX() + 2, this.mainGrid.cell(this.fieldIndices[createField],1).getY(), this.mainGrid.cell(this.fieldIndices[createField],1).getWidth() - 4, this.mainGrid.cell(this.fieldIndices[createField],1).getHeight(), new int[]{3947763}, false);
                if(i!=0){
                    this.arrowSprites[0].drawCurrent(g, this.mainGrid.cell(this.fieldIndices[createField],1).getX() + 2 + this.arrowInset, this.mainGrid.cell(this.fieldIndices[createField],1).getY() + (this.arrowOffset>>1));
                    this.arrowSprites[1].drawCurrent(g, this.mainGrid.cell(this.fieldIndices[createField],1).getX() + this.mainGrid.cell(this.fieldIndices[createField],1).getWidth() - this.arrowInset - 2, this.mainGrid.cell(this.fieldIndices[createField],1).getY() + (this.arrowOffset>>1));
                }
            }
        }

        Draw.drawFramedPanel(charPanelX, charPanelY, charPanelW, charPanelH, new int[]{11301955, 14995858}, true);
        if(newCharacter!=null){
            newCharacter.draw(g, charPanelX+(charPanelW>>1), charPanelY+((charPanelH>>1)+(charPanelH>>2)));
        }
        Draw.drawFramedPanel(charPanelX - 1, nameY, this.textWidth, this.nameBoxH, new int[]{15768897, 16642234}, true);
        TextRenderer.drawLines(g, this.messageLines, charPanelX+2, nameY, nameBoxH-8, 9263661, Graphics.LEFT | Graphics.TOP);

        Draw.fillRect(0, 0, GameConfig.armorMax, GameConfig.weaponMax);
    }
    /**
     * Step masks work only while awaitingName is true. Confirm creates the character when a name
     * exists; otherwise field 0 opens the name form and fields 1 to 3 show a hint. While the hint
     * is open, confirm reopens the name form, and back closes the hint or returns to the list.
     */
    private void handleCharCreateInput()
    {
        if(newCharacter!=null){
            newCharacter.reset();
        }
        if(awaitingName){
            switch (GameScreen2.getInstance().getReleasedMask()) {
                case 1:
                    GameScreen2.getInstance().setEnabled(false);
                    ChatComposeForm.getInstance().setMode((byte) 19);
                    break;
                case 4096:
                    if(createField>0){
                        this.createField--;
                    }
                    updateCharacterData();
                    break;
                case 8192:
                    if(createField<3){
                        this.createField++;
                    }
                    updateCharacterData();
                    break;
                case 16384:
                    if(createField==1){
                        this.raceIndex--;
                        if(raceIndex<0){
                            this.raceIndex=1;
                        }
                    }else if(createField==2){
                        this.genderIndex--;
                        if(this.genderIndex<0){
                            this.genderIndex=1;
                        }
                    }else if(createField==3){
                        this.classIndex--;
                        if(this.classIndex<0){
                            this.classIndex=3;
                        }
                    }
                    updateCharacterData();
                    break;
                case 32768:
                    if(createField==1){
                        this.raceIndex++;
                        if(raceIndex>1){
                            this.raceIndex=0;
                        }
                    }else if(createField==2){
                        this.genderIndex++;
                        if(this.genderIndex>1){
                            this.genderIndex=0;
                        }
                    }else if(createField==3){
                        this.classIndex++;
                        if(this.classIndex>3){
                            this.classIndex=0;
                        }
                    }
                    updateCharacterData();
                    break;
                default:
                    break;
            }
        }
        switch (GameScreen2.getInstance().getReleasedMask()) {
            case 65536:
                if(messageBox==null){
                    if(GameScreen2.getInstance().isEnabled()) {
                        if (createField == 0) {
                            if (this.playerName.equals("")) {
                                GameScreen2.getInstance().setEnabled(false);
                                ChatComposeForm.getInstance().setMode((byte) 19);
                            } else {
                                GameScreen3.getInstance().setStage((byte) 6);
                                GameScreen3.getInstance().createCharacter(playerName,raceIndex,classIndex,genderIndex,getInstance().slotData[0]);
                                GameScreen2.getInstance().setInGame(true);
                                showMessage(creatingText, (byte) -1, (byte) -1);
                            }
                        } else if (createField == 1 || createField == 2 || createField == 3) {
                            if (this.playerName.equals("")) {
                                awaitingName = false;
                                showMessage(nameHintText, (byte) 0, (byte) 1);
                            } else {
                                GameScreen3.getInstance().setStage((byte)6);
                                GameScreen3.getInstance().createCharacter(playerName, raceIndex, classIndex, genderIndex, getInstance().slotData[0]);
                                GameScreen2.getInstance().setInGame(true);
                                showMessage(creatingText, (byte) -1, (byte) -1);
                            }
                        }
                    }else{
                        GameScreen2.getInstance().setEnabled(true);
                    }
                }else{
                    if(GameScreen2.getInstance().isEnabled()) {
                        awaitingName = true;
                        messageBox=null;
                        GameScreen2.getInstance().setInGame(false);
                        GameScreen2.getInstance().setEnabled(false);
                        ChatComposeForm.getInstance().setMode((byte) 19);
                        // Clears the script slots before the name form reopens.
                        clearEntries((byte)11);
                        setSoftKeys((byte) 2, (byte) -1, (byte) 1);
                    }else{
                        GameScreen2.getInstance().setEnabled(true);
                    }
                }
                break;
            case 131072:
                if(GameScreen2.getInstance().isEnabled()) {
                    if (messageBox == null) {
                        changeState((byte) 10);
                    } else {
                        awaitingName = true;
                        messageBox = null;
                        setSoftKeys((byte) 2, (byte) -1, (byte) 1);
                    }
                }else{
                    GameScreen2.getInstance().setEnabled(true);
                }
                break;
            case 262144:
                if(createField==0){
                    GameScreen2.getInstance().setEnabled(false);
                    ChatComposeForm.getInstance().setMode((byte) 19);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Only text taller than listHeight scrolls: after charTimer runs out, the text moves up one
     * pixel per frame and wraps back to listHeight once -scrollPos reaches the text height, for
     * example at -120 for 10 lines of 12 pixels.
     */
    private void scrollMessage(int elapsed) {
        if (messageLines != null && messageLines.length * GameConfig.fontHeight > listHeight) {
            if (charTimer > 0) {
                charTimer -= elapsed;
            } else {
                scrollPos--;
                if (-scrollPos >= listHeight + (messageLines.length * GameConfig.fontHeight - listHeight)) {
                    scrollPos = listHeight;
                }
            }
        }
    }

    /**
     * Selects the slot stored in Config.serverIndex if it holds a character; otherwise the first
     * occupied of the other two in ascending order, else 0. With index 1 empty, slot 0 empty and
     * slot 2 filled, slot 2 is selected.
     */
    public void restoreSelection() {
        this.slotState = 0;
        this.comboActive = false;
        this.comboStep = 0;
        this.comboCount = 0;
        this.comboKey = 0;
        this.clearOnDraw = false;
        if((Avatar) avatarMap.get(new Integer(Config.serverIndex))==null){
            byte[] bs;
            if (Config.serverIndex == 0) {
                bs = new byte[]{1, 2};
            } else if (Config.serverIndex == 1) {
                bs = new byte[]{0, 2};
            } else {
                bs = new byte[]{0, 1};
            }
            boolean found = false;
            for (byte i = 0; i < bs.length; i++) {
                if (this.avatarMap.containsKey(new Integer(bs[i]))) {
                    this.selectedIndex = (short) bs[i];
                    found = true;
                    break;
                }
            }
            if (!found) {
                this.selectedIndex = 0;
            }
            return;
        }
        this.selectedIndex = (short) Config.serverIndex;
    }

    private void clearServerList() {
        this.avatarMap = null;
    }
    /**
     * Runs one step per frame: state 0 counts up for three frames, states 1 to 4 each adjust once,
     * and state 5 resets everything and stops. Step and count go (1,2), (2,3), (3,4), (-1,1),
     * (-2,0), (-2,-1), (-1,0), then back to 0.
     */
    private void updateKeyCombo(){
        if (comboKey == 5) {
            comboKey = 0;
            comboStep = 0;
            comboCount = 0;
            comboActive = false;
        } else if (comboKey == 0) {
            comboStep++;
            comboCount++;
            if (comboStep == 1) {
                comboCount++;
            }
            if (comboStep == 3) {
                comboKey = 1;
            }
        } else if (comboKey == 1) {
            comboKey = 2;
            comboStep -= 4;
            comboCount -= 3;
        } else if (comboKey == 2) {
            comboKey = 3;
            comboStep--;
            comboCount--;
        } else if (comboKey == 3) {
            comboKey = 4;
            comboCount--;
        } else if (comboKey == 4) {
            comboKey = 5;
            comboStep++;
            comboCount++;
        }
    }
    /**
     * Drops creation state, loads the two placeholder images once and builds the list layout.
     */
    private void startCharSelect(){
        clearCharCreate();
        if(roleImage1==null){
            roleImage1= SpriteFactory.loadImage("role_land1","loading");
        }
        if(roleImage2==null){
            roleImage2= SpriteFactory.loadImage("role_land2","loading");
        }
        layoutCharSelect();
    }

    // 選角面板的主佈局
    private void layoutCharSelect(){
        // The screen splits into rows of 14, 76 and 10 percent. The middle row holds a 2-by-5 slot
        // grid whose columns 2 to 4 are the three slots, and a 4-by-2 stat table spans the grid's
        // second row.
        this.panelGrid=new GridTable((short)0,(short)0,GameConfig.armorMax,GameConfig.weaponMax,(short)3,(short)1,new short[]{14,76,10},new short[]{100});

        int gap=8;
        short rx=(short)(this.panelGrid.cell(2,1).getX()+gap);
        short ry=this.panelGrid.cell(2,1).getY();
        short rw=(short)(this.panelGrid.cell(2,1).getWidth()-2*gap);
        short rh=this.panelGrid.cell(2,1).getHeight();

        this.slotGrid=new GridTable(rx,ry,rw,rh,(short)2,(short)5,new short[]{50,50},new short[]{2, 32, 32, 32, 2});

        short sx=(short)(this.slotGrid.cell(2,1).getX()+gap);
        short sy=this.slotGrid.cell(2,1).getY();

        short sw=(short)(this.slotGrid.cell(2,1).getWidth()+this.slotGrid.cell(2,2).getWidth() +this.slotGrid.cell(2,3).getWidth() +this.slotGrid.cell(2,4).getWidth() +this.slotGrid.cell(2,5).getWidth() -2*gap);
        short sh=(short)(this.slotGrid.cell(2,1).getHeight()-2*gap);

        this.statGrid=new GridTable(sx,sy,sw,sh,(short)4,(short)2,new short[]{25,25,25,25},new short[]{30,70});
    }
    /**
     * Highlights the selected slot frame, draws a placeholder for empty slots and each stored
     * avatar, and lists the selected avatar's name, level, class and race. selectEntry runs every
     * frame so the soft keys follow the map.
     */
    private void drawCharSelect(Graphics g){
        drawScreenBase(g);
        drawHeader(g,"Chọn nhân vật");
        int gap=8;
        Draw.drawFramedPanel((short)(this.panelGrid.cell(2,1).getX()+gap), this.panelGrid.cell(2,1).getY(), (short)(this.panelGrid.cell(2,1).getWidth()-(2*gap)), this.panelGrid.cell(2,1).getHeight(), new int[]{14995858,14995858,14995858,16314576}, true);
        short panelW=(short) (this.slotGrid.cell(1,2).getWidth()*90/100);
        short panelH=(short)(this.slotGrid.cell(1,2).getHeight()*70/100);
        Draw.drawFramedPanel( (short)(this.slotGrid.cell(1,2).getX()+(this.slotGrid.cell(1,2).getWidth()-panelW)/2),(short) (this.slotGrid.cell(1,2).getY()+(this.slotGrid.cell(1,2).getHeight()-panelH)/2), panelW,panelH,new int[]{this.selectedIndex==0?16215570:11301955 ,this.selectedIndex==0?16033125:14995858}, true);
        panelW=(short) (this.slotGrid.cell(1,3).getWidth()*90/100);
        panelH=(short)(this.slotGrid.cell(1,3).getHeight()*70/100);
        Draw.drawFramedPanel((short)(this.slotGrid.cell(1,3).getX()+(this.slotGrid.cell(1,3).getWidth()-panelW)/2),(short) (this.slotGrid.cell(1,3).getY()+(this.slotGrid.cell(1,3).getHeight()-panelH)/2), panelW,panelH,new int[]{this.selectedIndex==1?16215570:11301955 ,this.selectedIndex==1?16033125:14995858}, true);
        panelW=(short) (this.slotGrid.cell(1,4).getWidth()*90/100);
        panelH=(short)(this.slotGrid.cell(1,4).getHeight()*70/100);
        Draw.drawFramedPanel((short)(this.slotGrid.cell(1,4).getX()+(this.slotGrid.cell(1,4).getWidth()-panelW)/2),(short) (this.slotGrid.cell(1,4).getY()+(this.slotGrid.cell(1,4).getHeight()-panelH)/2), panelW,panelH,new int[]{this.selectedIndex==2?16215570:11301955 ,this.selectedIndex==2?16033125:14995858}, true);

        for (byte i = 0; i < 3; i++) {
            if((Avatar) this.avatarMap.get(new Integer(i))==null){
                short x=this.slotGrid.cell(1,i+2).getCenterX();
                short y=(short)(this.slotGrid.cell(1,i+2).getCenterY()+20);
                if(this.selectedIndex==i){
                    // The placeholder offset uses panelH, which still holds the size computed for
                    // the third slot frame.
                    Draw.drawImage(roleImage1,x-(roleImage1.getWidth()>>1),y-(panelH>>1)+(roleImage1.getHeight()>>1),0);
                }else{
                    Draw.drawImage(roleImage2,x-(roleImage2.getWidth()>>1),y-(panelH>>1)+(roleImage2.getHeight()>>1),0);
                }
            }
        }
        Draw.drawFramedPanel((short)(this.slotGrid.cell(2,1).getX()+gap), this.slotGrid.cell(2,1).getY(), (short)(this.slotGrid.cell(2,1).getWidth()+this.slotGrid.cell(2,2).getWidth()+this.slotGrid.cell(2,3).getWidth()+this.slotGrid.cell(2,4).getWidth()+this.slotGrid.cell(2,5).getWidth()-(2*gap)),(short)(this.slotGrid.cell(2,1).getHeight()-2*gap),  new int[]{12026667, 16442771}, true);
        for (byte i = 0; i < 3; i++) {
            Avatar avatar = (Avatar) this.avatarMap.get(new Integer(i));
            if (avatar != null) {
                avatar.drawX=slotGrid.cell(1, i + 2).getCenterX();
                avatar.drawY=(short)(slotGrid.cell(1, i + 2).getCenterY()+20);
                avatar.draw(g, (int) avatar.drawX, (int) avatar.drawY);
            }
        }

        Avatar avatar = (Avatar) this.avatarMap.get(new Integer(selectedIndex));
        if(avatar!=null){
            g.setColor(8142636);
            String name=avatar.name;
            short level=avatar.level;
            String className= Actor.nameOf(avatar.classId);
            String raceLabel= avatar.race==1?"Long Tộc":"Ma Tộc";
            String[] labels= new String[]{"Tên NV:", "Cấp:", "Phái:", "Chủng tộc:"};
            String[] values= new String[]{name, ""+level, className, raceLabel};
            for (int i = 0; i < labels.length; i++) {
                Draw.drawTextBox(labels[i],this.statGrid.cell(1+i,1).getX(),this.statGrid.cell(1+i,1).getY(),this.statGrid.cell(1+i,1).getCenterX(),this.statGrid.cell(1+i,1).getCenterY(),this.statGrid.cell(1+i,1).getWidth(),this.statGrid.cell(1+i,1).getHeight(),(short) 0,8142636);
                Draw.drawFramedPanel(this.statGrid.cell(1+i,2).getX(),this.statGrid.cell(1+i,2).getY()+2,statGrid.cell(1,2).getWidth(),this.statGrid.cell(1,2).getHeight()-4,new int[]{14995858, 16642234},true);
                Draw.drawTextBox(values[i],this.statGrid.cell(1+i,2).getX(),this.statGrid.cell(1+i,2).getY(),this.statGrid.cell(1+i,2).getCenterX(),this.statGrid.cell(1+i,2).getCenterY(),this.statGrid.cell(1+i,2).getWidth(),this.statGrid.cell(1+i,2).getHeight(),(short) 0,8142636);
            }
            if(!GameScreen2.getInstance().hasPointer) {
                Draw.drawText("Con *", GameConfig.armorMax / 2, this.statGrid.cell(4,1).getHeight()+this.statGrid.cell(4,1).getY(), 0xff0000, Graphics.HCENTER | Graphics.TOP);
            }
        }
        selectEntry(selectedIndex);

        GameScreen2.getInstance().clearScreen();
    }
    /**
     * Delete asks for confirmation through TradeScreen code 100 only for an occupied slot.
     * Horizontal steps wrap over 0 to 2. Confirm enters the world with the slot's avatar, or
     * stores the slot and opens creation, and back returns to server select and drops the map.
     */
    private void handleCharSelectInput()
    {
        switch (GameScreen2.getInstance().getReleasedMask()) {
            case 2048:
            case 524288:
                if (avatarMap.containsKey(new Integer(selectedIndex))) {
                    SceneManager.getInstance().changeScene((byte) 7);
                    TradeScreen.getInstance().showMessage((byte) 100, "Xóa "+((Avatar) avatarMap.get(new Integer(selectedIndex))).name+" ？", (byte) 2);
                }
                break;
            case 16384:
                selectedIndex--;
                if(selectedIndex<0){
                    selectedIndex=2;
                }
                setSelectedSlot(selectedIndex);
                break;
            case 32768:
                selectedIndex++;
                if(selectedIndex>2){
                    selectedIndex=0;
                }
                setSelectedSlot(selectedIndex);
                break;
            case 65536:
            case 262144:
                if(this.messageBox==null){
                    if (this.avatarMap != null && this.avatarMap.containsKey(new Integer(this.selectedIndex))) {
                        GameScreen2.getInstance().setInGame(true);
                        showMessage(joinText, (byte) -1, (byte) -1);
                        DataReader.getInstance().open();
                        GameScreen3.getInstance().setStage((byte) 7);
                        GameScreen3.getInstance().enterWorld(((Avatar)avatarMap.get(new Integer(selectedIndex))).id);
                        DataReader.getInstance().close();
                        keepSelection=false;
                        // The chosen slot is saved only when it differs from the stored one.
                        if(selectedIndex!=Config.serverIndex){
                            Config.setServerIndex((byte) selectedIndex);
                        }
                    }else{
                        slotData[0]=(byte) selectedIndex;
                        keepSelection=true;
                        getInstance().changeState((byte) 11);
                    }
                }
                break;
            case 131072:
                if(messageBox==null) {
                    keepSelection=false;
                    changeState((byte) 3);
                    this.clearServerList();
                }else{
                    messageBox=null;
                }
                break;
            default:
                break;
        }
    }

    /**
     * Sends the delete for the selected slot's avatar; the slot must be occupied, since its Avatar
     * is dereferenced.
     */
    public void confirmDelete() {
        GameScreen2.getInstance().setInGame(true);
        showMessage(deletingText, (byte) -1, (byte) -1);
        slotData[0] = (byte) selectedIndex;
        GameScreen3.getInstance().deleteCharacter(((Avatar) avatarMap.get(new Integer(selectedIndex))).id);
    }

    /**
     * Built once: three x,y anchors, the middle one at 50 and the side ones 60 pixels away at 65;
     * a screen 240 wide gives x 105, 45 and 165.
     */
    private void initSlotLayout() {
        if (this.layoutPos == null) {
            this.layoutPos = new int[] {
                    (  GameConfig.armorMax-43)/2+7,   50,
                    (  GameConfig.armorMax-43)/2-60+7,   50+15,
                    (  GameConfig.armorMax-43)/2+60+7,   50+15, };
        }
    }
    /**
     * An occupied slot restarts the combo animation and, coming from an empty slot, builds the
     * slot layout; an empty slot only marks state 2.
     */
    public void setSelectedSlot(short index) {
        selectEntry(index);
        if (this.avatarMap != null && this.avatarMap.containsKey(new Integer(index))) {
            if (this.slotState == 2) {
                this.slotState = 3;
                initSlotLayout();
            }
            this.comboActive = true;
            this.comboStep = 0;
            this.comboCount = 0;
            this.comboKey = 0;
        } else {
            this.slotState = 2;
        }
    }
    /**
     * Occupied slots show soft keys 0, 3 and 1; empty slots show 2 on the left with the centre
     * hidden.
     */
    public void selectEntry(short index) {
        this.selectedIndex = index;
        if (this.avatarMap != null && !this.avatarMap.isEmpty() && this.avatarMap.containsKey(new Integer(index))) {
            setSoftKeys((byte) 0, (byte) 3, (byte) 1);
        } else {
            setSoftKeys((byte) 2, (byte) -1, (byte) 1);
        }
    }

    // -1 的時候為隱藏
    public void setSoftKeys(byte left, byte center, byte right) {
        // The order is left, centre, right; each value selects a 24-pixel-high row of softkeyImage
        // in drawSoftKeys.
        this.softKeyStates[0] = left;
        this.softKeyStates[1] = center;
        this.softKeyStates[2] = right;
    }

    /**
     * Each visible key draws a 54-by-24 region from row value*24 of the strip, so 3 reads from y
     * 72. The centre key is an image only on pointer devices; otherwise drawKeyBar draws a text
     * hint.
     */
    private void drawSoftKeys(byte[] soft) {
        Draw.fillRect(0, 0, GameConfig.armorMax, GameConfig.weaponMax);
        if(soft[0]!=-1) {
            Draw.drawRegion(softkeyImage,0,GameConfig.weaponMax-24,0,soft[0]*24,54,24,0,Graphics.LEFT|Graphics.TOP);
        }
        if(soft[1]!=-1) {
            if(GameScreen2.getInstance().hasPointer){
                Draw.drawRegion(softkeyImage,(GameConfig.armorMax-55)/2,GameConfig.weaponMax-24,0,soft[1]*24,54,24,0,Graphics.LEFT|Graphics.TOP);
            }else{
                drawKeyBar();
            }
        }
        if(soft[2]!=-1) {
            Draw.drawRegion(softkeyImage,GameConfig.armorMax-55,GameConfig.weaponMax-24,0,soft[2]*24,54,24,0,Graphics.LEFT|Graphics.TOP);
        }
    }

    /**
     * Optionally clears the screen through GameScreen2, then writes the red delete hint centred at
     * the bottom.
     */
    private void drawKeyBar() {
        if (this.clearOnDraw) {
            GameScreen2.getInstance().clearScreen();
        }
        Draw.setColor(0xff0000);
        Draw.drawText(deleteHint, GameConfig.armorMax/2,  GameConfig.weaponMax-3, 0xff0000, Graphics.HCENTER | Graphics.BOTTOM);
    }
    /**
     * Digit slots 0 to 9 go through the multi-tap entry; the key state is then reset so the same
     * press is not read twice, and nothing is read while an overlay is shown.
     */
    private void pollKeyInput() {
        if (this.messageBox != null) {
            return;
        }
        byte keyIndex = GameScreen2.getInstance().pressedSlot();
        if (keyIndex != -1 && keyIndex <= 9) {
            pressKeyOnField(keyIndex);
            GameScreen2.getInstance().resetKeyState();
        }
    }
    /**
     * Shows the busy overlay with no soft keys and sends the typed credentials.
     */
    private void submitLogin() {
        GameScreen2.getInstance().setInGame(true);
        showMessage(loginText, (byte) -1, (byte) -1);
        GameScreen3.getInstance().setStage((byte) 3);
        GameScreen3.getInstance().login(accountName, passwordText, (byte) 1);
    }
    /**
     * Sends a login only when Config holds a saved user; otherwise it shows the message with a
     * back key so it can be dismissed.
     */
    private void submitSavedLogin() {
        if(Config.savedUser!=null)
        {
            GameScreen2.getInstance().setInGame(true);
            showMessage(loginTextAlt, (byte) -1, (byte) -1);
            GameScreen3.getInstance().setStage((byte) 3);
            GameScreen3.getInstance().login(accountName, passwordText, (byte) 1);
        }else{
            showMessage(loginTextAlt, (byte) -1, (byte) 1);
        }
    }

    /**
     * Clears script slots 1, 4, 5 and 6 whatever value is passed.
     */
    private void clearEntries(byte index) {
        ScriptBlock.getInstance().clearSlot(1);
        ScriptBlock.getInstance().clearSlot(4);
        ScriptBlock.getInstance().clearSlot(5);
        ScriptBlock.getInstance().clearSlot(6);
    }

    /**
     * Drops the title sprites, tables and weather layers and clears the GameState dialog texts;
     * the loaders rebuild them on demand because they test for null.
     */
    private void releaseTitleAssets() {
        bannerSprite = null;
        logoImage = null;
        titleSprites = null;
        effectSprites = null;
        titleSprite = null;
        frontSprites = null;
        leftRows = null;
        rightRows = null;
        frontFrameIds = null;
        logoSprite = null;
        effectB = null;
        effectA = null;
        leftHighlight = null;
        rightHighlight = null;
        GameState.getInstance().dialogText=null;
        GameState.getInstance().dialogTitle=null;
    }
    /**
     * Same effect as clears; the static initializer calls this one.
     */
    public static void cinitclone() {
        instance = null;
        newCharacter = null;
    }
    public static void clears(){
        instance = null;
        newCharacter = null;
    }
}
