/*
 * Builds each menu, list and message screen from a numeric screen code and preloads the item
 * images those screens draw. openScreen first resets the state every screen shares: title, row
 * count, soft keys, text scroll and the default setRgb call. It then switches on the code, reading
 * data from the GameState singleton and sizes from GameConfig and LayoutConstants. Most branches
 * either wrap text into lines and build a scroll pane, or set up the shared cursor tab bar with a
 * label array and a selected tab. refreshProperties and loadListForType load "prop" images through
 * BattleScreen for records or units, and reloadCurrentTab chooses between them by currentTab2.
 */
package unnamed;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Controller for the game's menu, list and message screens.
 */
public class BattleUi implements Renderable {

    public boolean enabled = false;

    public final String addBlackNameLabel = "Thêm tên màu đen";

    public boolean drawHighlight;

    public boolean isBusy;

    public final String careerLabel = "Sự nghiệp:";

    public final String backLabel = "Trở về";

    public final String writeMessageLabel = "Viết một tin nhắn";

    public final String replyLabel2 = "Trả lời";

    public final String articleLabel = "Bài viết tinh tú";

    public final String transferLabel = "Chuyển khoản";

    public final String addFriendLabel = "Thêm làm bạn";

    public final String addMemberLabel = "Thêm thành viên";

    public final String helpLabel = "Mời giúp đỡ";

    public final String promoteLabel = "Vị trí thăng tiến";

    public final String demoteLabel = "Vị trí thấp hơn";

    public final String breakLabel = "Nâng cấp băng đảng";

    public final String giveUpLabel = "Từ bỏ";

    public final String disengageLabel = "Disengage";

    public final String sendMessageLabel = "Gửi tin nhắn";

    public final String acceptQuestLabel = "Chấp nhận nhiệm vụ";

    public final String equipLabel = "Trang bị";

    public final String removeLabel = "Dỡ bỏ";

    public final String buyLabel = "Mua hàng";

    public short selectedIndex;
    /**
     * Number of list rows that fit on screen. openScreen starts it at GameConfig.defaultRows, and
     * several codes recompute it from the screen height and the font height.
     */
    public byte visibleRows;
    /**
     * Reset to 0 at the start of every openScreen call.
     */
    public byte state;
    public byte savedPrimaryDelay;
    /**
     * Code of the last opened screen. It is assigned only after the switch, so while a branch runs
     * it still holds the previous screen's code.
     */
    public byte mode;

    /**
     * Reset to 0 by codes 42 and 63.
     */
    private short scrollOffset4;

    public int scrollbarWidth;

    public String title = "";

    public String[] menuItems;

    private String pendingText = "";

    /**
     * Wrapped lines of the current message text. Every branch wraps at
     * TextWrapper.getPanelBottom() - 12.
     */
    public String[] lines;

    /**
     * Entry count of the current list. It is 0 when the source list is null or empty.
     */
    public short itemCount3;

    /**
     * Code 9 sets this to 1. Code 10 sets it to 1 or 2 depending on pendingStep.
     */
    public byte menuState;

    public byte subPhase;

    public byte column;

    public byte animDirection;

    public boolean dirty = false;
    public boolean isActive = true;
    public boolean confirmed;

    /**
     * Tab bar shared by many screens. Each screen calls setup with its own label array and the
     * index of the tab selected at the start.
     */
    public TabBar cursor = new TabBar();

    /**
     * Scrolling text built by codes -26 and -25 inside cell (2, 1) of bounds.
     */
    public ScrollList descriptionView;

    public byte menuContext;

    public InventoryGrid listBox;

    /**
     * Label array that is handed to cursor.setup for the current tabbed screen.
     */
    private String[] cachedLines;

    /**
     * Selected tab for codes 42, 61 and 63. reloadCurrentTab also reads it: tabs 0 and 1 load a
     * unit list, and tab 2 reloads properties.
     */
    public byte currentTab2;

    /**
     * Static array that code 10 assigns to menuItems by reference, so both names point at the same
     * array.
     */
    public static String[] actionNames;

    public BagPanel menuPanel;

    public byte choiceIndex;
    /**
     * Selected tab for the list screens: 1 for code -32 and 2 for code -33.
     */
    public int modeIndex;
    /**
     * Tab passed to cursor.setup as the starting selection for code -48.
     */
    public int iconIndex;
    /**
     * Read through getCell(2, 1) for an x position and width in codes -26, -25 and -11, each time
     * after createScrollPane has run.
     */
    private GridTable bounds;
    /**
     * Cleared on every openScreen call.
     */
    private boolean pendingExit;

    /**
     * Sets up the screen identified by the given code.
     */
    public void openScreen(byte code, String title) {
        // The common reset runs before the switch. Every screen therefore starts with state 0,
        // both soft keys unselected, progress hidden, text scroll reset and setRgb(1, 100, 2);
        // branches override only what differs.
        this.title = title;
        visibleRows = GameConfig.defaultRows;
        pendingExit = false;
        GameScreen2.getInstance().progressVisible = false;
        state = 0;
        GameScreen2.getInstance().leftSoftSelected = 0;
        GameScreen2.getInstance().rightSoftSelected = 0;
        TextWrapper.resetScroll();
        setRgb(1, 100, 2);

        // A code with no case here gets only the common reset, and mode is still recorded below.
        switch (code) {
            case -91:
                // Code -91 creates entries and entryTypes together the first time, each with
                // capacity 1, so setEntries never receives null. The second setRgb call applies
                // only when at least one entry exists.
                if (GameState.getInstance().entries == null) {
                    GameState.getInstance().entries = new Vector(1);
                    GameState.getInstance().entryTypes = new Vector(1);
                }
                setEntries(GameState.getInstance().entries, 0, 38);
                if (GameState.getInstance().entries.size() > 0) {
                    setRgb(1, 26, 2);
                }
                break;
            case -90:
                // Code -90 creates a new MenuScreen2 and then configures the screen reached
                // through MenuScreen2.getInstance().
                new MenuScreen2("Bản đồ", 0, code);
                MenuScreen2.getInstance().setText(GameConfig.loadingMessage);
                MenuScreen2.getInstance().setRgb(1, 100, 2);
                break;
            case -89: {
                clearSelection2();
                // Codes -89 and -87 share a pattern. They wrap an intro paragraph, build the
                // scroll pane, then fill a new listItems vector from a LayoutConstants array (z
                // here, y for -87).
                lines = TextWrapper.wrapText("Vui lòng chọn cách bạn muốn tải lên một ảnh chụp màn hình. Chúng tôi cần yêu cầu bạn điền tiêu đề của bài đăng và giới thiệu ngắn về ảnh chụp màn hình bạn đã gửi.", TextWrapper.getPanelBottom() - 12);
                createScrollPane();
                GameState.getInstance().listItems = new Vector(LayoutConstants.z.length);
                String[] labels = new String[LayoutConstants.z.length];

                // Each label is copied into the local labels array and appended to listItems. The
                // vector's capacity equals the array length.
                for (int index = 0; index < LayoutConstants.z.length; ++index) {
                    labels[index] = LayoutConstants.z[index];
                    GameState.getInstance().listItems.addElement(labels[index]);
                }
                itemCount3 = (short) GameState.getInstance().listItems.size();
                // visibleRows is set to the item count, so the whole list shows at once.
                visibleRows = (byte) itemCount3;

                setRgb(1, 0, 2);
                break;
            }
            // Codes -88 and -86 change only the setRgb values.
            case -88:
                setRgb(1, 100, 100);
                break;
            case -87: {
                clearSelection2();
                lines = TextWrapper.wrapText("Tại đây, bạn có thể xem, xóa, v.v. màn hình trò chơi đã chụp và tải ảnh chụp màn hình lên diễn đàn trò chơi có liên quan để chia sẻ niềm vui của trò chơi với bạn bè của bạn. Sau khi trò chơi được đóng lại, ảnh chụp màn hình sẽ tự động bị xóa. Vui lòng tải lên kịp thời.", TextWrapper.getPanelBottom() - 12);
                createScrollPane();
                GameState.getInstance().listItems = new Vector(LayoutConstants.y.length);
                String[] labels = new String[LayoutConstants.y.length];

                for (int index = 0; index < LayoutConstants.y.length; ++index) {
                    labels[index] = LayoutConstants.y[index];
                    GameState.getInstance().listItems.addElement(labels[index]);
                }

                itemCount3 = (short) GameState.getInstance().listItems.size();
                visibleRows = (byte) itemCount3;
                setRgb(1, 0, 2);
                break;
            }
            case -86:
                setRgb(1, 16, 2);
                break;
            case -85:
                loadSpouseList((short) 0);
                // Each row takes two font heights here. With manaPoints 320 and fontHeight 16:
                // (320 - 38 - 31 - 12 - 16 + 4) / 32 = 227 / 32 = 7 rows.
                visibleRows = (byte) ((GameConfig.manaPoints - 38 - 31 - 12 - GameConfig.fontHeight + 4) / (2 * GameConfig.fontHeight));
                break;

            case -81:
                loadItemData();
                rebuildLayout();
                break;

            // Codes -72 and -35 share initLayout. Only -72 then activates listBox and deactivates
            // GameState's activeMenu, so both must already exist when that code is opened.
            case -72:
            case -35:
                initLayout();
                if (code == -72) {
                    listBox.setActive(true);
                    GameState.getInstance().activeMenu.setActive(false);
                    menuContext = 0;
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
                confirmed = false;
                currentTab2 = 0;
                GameScreen2.getInstance().setPanelVisible(true);

                // Code -48 sends command 1 with -1 before it chooses labels. tabMode 1 selects
                // brotherLabels; every other value, including 0, selects masterLabels.
                NetworkSender.getInstance().sendCommand((byte) 1, -1);

                if (BattleUnit.instance.tabMode == 0) {
                    cachedLines = LayoutConstants.masterLabels;
                } else if (BattleUnit.instance.tabMode == 1) {
                    cachedLines = LayoutConstants.brotherLabels;
                } else {
                    cachedLines = LayoutConstants.masterLabels;
                }

                // Most tab screens call setup with the same first four arguments (4, 38,
                // rightMargin, 32). The last argument is the tab selected at the start.
                cursor.setup((short) 4, (short) 38, (short) LayoutConstants.rightMargin, (short) 32, cachedLines, (byte) iconIndex);

                cursor.focused = true;

                createScrollPane();
                break;
            case -44:
                resetScroll();
                // Code -44 changes itemCount3 and setRgb only when pendingList exists and is
                // non-empty. nextScreen is set to 3 in every case.
                if (GameState.getInstance().pendingList != null && !GameState.getInstance().pendingList.isEmpty()) {
                    itemCount3 = (short) GameState.getInstance().pendingList.size();
                    setRgb(1, 4, 2);
                }
                GameState.getInstance().nextScreen = 3;
                break;

            case -43:

                // Code -43 builds inventoryGrid only the first time. The overlay is switched on
                // while the slots are set up and switched off again at the end of this branch on
                // every path.
                if (GameState.getInstance().inventoryGrid == null) {

                    // The grid height is half of manaPoints minus the tab bar's right edge minus
                    // 24. For example, manaPoints 320 and tabRight 70 give 160 - 70 - 24 = 66.
                    GameState.getInstance().inventoryGrid = new InventoryGrid(4, 50, LayoutConstants.rightMargin, (GameConfig.manaPoints >> 1) - GameState.getInstance().tabBar.tabRight - 24, 16, true);
                    GameState.getInstance().inventoryGrid.setActive(GameState.getInstance().listRef, true);
                    GameState.overlay.setActive(true);
                    GameState.getInstance().inventoryGrid.initSlots();
                }

                // The tab bar and activeMenu are set up only when slotList has a first element.
                // Otherwise only updateMenuState runs.
                if (GameState.getInstance().slotList != null && GameState.getInstance().slotList[0] != null) {

                    cursor.setup((short) 12, (short) (GameConfig.manaPoints >> 1), (short) (GameConfig.hitPoints - 24), (short) 32, GameState.getInstance().slotList, (byte) 0);
                    cursor.focused = false;
                    cursor.setSelectedIndex((byte) GameState.getInstance().selectedIdx);

                    applyState((byte) 10);
                    if (GameState.getInstance().activeMenu == null) {

                        // activeMenu is created active only when inventoryGrid is inactive, so
                        // exactly one of the two takes input.
                        GameState.getInstance().activeMenu = new InventoryGrid(4, cursor.tabRight, LayoutConstants.rightMargin, GameConfig.manaPoints - 38 - cursor.tabRight - 6, 16, !GameState.getInstance().inventoryGrid.isActive());
                    }
                }

                updateMenuState();

                GameState.overlay.setActive(false);
                break;
            case -39: {

                // Code -39 also builds the GameState tab bar and inventoryGrid on first use.
                // Unlike -43, it sets up cursor on every entry.
                if (GameState.getInstance().inventoryGrid == null) {

                    GameState.getInstance().tabBar.setup((short) 12, (short) 38, (short) (GameConfig.hitPoints - 24), (short) 32, GameState.getInstance().slotIcons, (byte) 0);
                    GameState.getInstance().tabBar.focused = false;
                    GameState.getInstance().inventoryGrid = new InventoryGrid(4, GameState.getInstance().tabBar.tabRight, LayoutConstants.rightMargin, (GameConfig.manaPoints >> 1) - GameState.getInstance().tabBar.tabRight, 16, true);
                    GameState.getInstance().inventoryGrid.setActive(GameState.getInstance().listRef, true);
                    GameState.overlay.setActive(true);
                    GameState.getInstance().inventoryGrid.initSlots();
                }

                cursor.setup((short) 12, (short) (GameConfig.manaPoints >> 1), (short) (GameConfig.hitPoints - 24), (short) 32, GameState.getInstance().slotList, (byte) 0);
                cursor.focused = false;
                cursor.setSelectedIndex((byte) GameState.getInstance().selectedIdx);
                if (GameState.getInstance().activeMenu == null) {

                    // On first creation, activeMenu starts 32 pixels past the middle of the
                    // screen.
                    GameState.getInstance().activeMenu = new InventoryGrid(4, (GameConfig.manaPoints >> 1) + 32, LayoutConstants.rightMargin, GameConfig.manaPoints - 38 - cursor.tabRight, 16, !GameState.getInstance().inventoryGrid.isActive());
                } else {
                    // When activeMenu already exists, it takes the opposite active state to
                    // inventoryGrid. Focus then moves with switchFocus: 3 when activeMenu is
                    // active, 2 when inventoryGrid is.
                    GameState.getInstance().activeMenu.setActive(!GameState.getInstance().inventoryGrid.isActive());
                    if (GameState.getInstance().activeMenu.isActive()) {

                        switchFocus((byte) 3);
                    } else if (GameState.getInstance().inventoryGrid.isActive()) {

                        switchFocus((byte) 2);
                    }
                }
                GameState.overlay.setActive(false);

                break;
            }

            case -36:
                // The sys_icon sheet is loaded only once. ensureLoaded is called before loadImage.
                if (GameState.getInstance().iconSheet == null) {

                    GameState gameState = GameState.getInstance();
                    ResourceLoader.ensureLoaded();
                    gameState.iconSheet = ResourceLoader.loadImage("sys_icon", "ui");
                }
                loadIconList((short) 0);
                // Each row takes one font height here. The same example numbers give 227 / 16 = 14
                // rows.
                visibleRows = (byte) ((GameConfig.manaPoints - 38 - 31 - 12 - GameConfig.fontHeight + 4) / GameConfig.fontHeight);
                break;
            // Codes -33 and -32 share the three tab labels. -32 selects tab 1 and requests list
            // type 2; -33 selects tab 2 and requests list type 3. Each shows the panel and builds
            // the scroll pane before its request is sent.
            case -33:
            case -32:
                clearSelection2();
                confirmed = false;

                this.cachedLines = new String[]{"Danh sách", "Tên đen", "Kẻ thù"};
                if (code == -32) {
                    modeIndex = 1;
                    cursor.setup((short) 4, (short) 38, (short) LayoutConstants.rightMargin, (short) 32, cachedLines, (byte) modeIndex);
                    GameScreen2.getInstance().setPanelVisible(true);

                    createScrollPane();
                    NetworkSender.getInstance().requestList((byte) 1, (byte) 2, "");
                }
                if (code == -33) {
                    modeIndex = 2;
                    cursor.setup((short) 4, (short) 38, (short) LayoutConstants.rightMargin, (short) 32, cachedLines, (byte) modeIndex);

                    createScrollPane();
                    GameScreen2.getInstance().setPanelVisible(true);

                    NetworkSender.getInstance().requestList((byte) 1, (byte) 3, "");
                }

                cursor.focused = true;
                setRgb(1, 4, 2);
                break;
            case -31:
                initFriendTab();
                break;

            case -26: {
                // Tags are parsed before wrapping. The same parsed text feeds descriptionView,
                // which is inset 12 pixels on each side of cell (2, 1) and is manaPoints - 74
                // tall.
                String text = TextWrapper.parseTags(GameState.getInstance().currentText);
                lines = TextWrapper.wrapText(text, TextWrapper.getPanelBottom() - 12);
                createScrollPane();
                descriptionView = new ScrollList(text, this.bounds.getCell(2, 1).getX() + 12, 42, this.bounds.getCell(2, 1).getWidth() - 24, GameConfig.manaPoints - 36 - 38, 6896918, (byte) 0);
                setRgb(1, 100, 2);

                break;
            }
            case -25: {
                // Code -25 replaces npcTable with a new, empty Hashtable. Its message names the
                // HTTP or socket connection according to ClientConfig.useHttp.
                GameConfig.npcTable = new Hashtable();

                String text = new StringBuffer().append("Nhấn OK để bắt đầu kiểm tra kết nối mạng \n").append(ClientConfig.useHttp ? "\nHTTP连接\n" : "\nSOCKET 连接\n").toString();
                lines = TextWrapper.wrapText(text, TextWrapper.getPanelBottom() - 12);
                createScrollPane();
                descriptionView = new ScrollList(text, this.bounds.getCell(2, 1).getX() + 12, 42, this.bounds.getCell(2, 1).getWidth() - 24, GameConfig.manaPoints - 36 - 38, 255, (byte) 0);
                setRgb(1, 0, 2);

                break;
            }

            case -24:

                // The account name is spliced into the middle of the confirmation sentence.
                lines = TextWrapper.wrapText(new StringBuffer().append("Lưu ý: Bạn chỉ có thể thêm tiền vào cùng một tài khoản máy chủ, xác định là").append(GameState.getInstance().accountName).append("Nạp tiền?").toString(), TextWrapper.getPanelBottom() - 12);
                createScrollPane();
                setRgb(1, 0, 2);
                break;

            case -22:
                lines = TextWrapper.wrapText("Do sự cố truyền mạng, việc xác minh thông tin nạp tiền của bạn sẽ bị chậm vài phút. Bạn có thể quay lại trò chơi trước. Sau khi sạc lại, chúng tôi sẽ thông báo cho bạn dưới dạng email. Vui lòng kiểm tra email. Cảm ơn bạn đã thông cảm và hỗ trợ, tôi chúc bạn một trò chơi vui vẻ.", TextWrapper.getPanelBottom() - 12);

                createScrollPane();
                setRgb(1, 0, 2);

                break;

            case -20: {
                // Code -20 reads the mailList row at the role's selected index. Column 4 supplies
                // the face value, so that row needs at least five entries; the serial number and
                // password text are appended after it.
                String faceValue = ((String[]) ((String[]) GameState.getInstance().mailList.elementAt(getRoleName().getIndex())))[4];
                lines = TextWrapper.wrapText(new StringBuffer().append("Vui lòng xác nhận thông tin nạp tiền của bạn \n mệnh giá:").append(faceValue).append("\n序列号：").append(GameState.getInstance().serialNumber).append("\n密码：").append(GameState.getInstance().passwordText).append("\n提示：若您选择的充值卡金额与您持有的充值卡面值不符，将导致交易失败，充值卡也可能失效").toString(), TextWrapper.getPanelBottom() - 12);

                createScrollPane();
                setRgb(1, 0, 2);
                break;
            }

            case -19:
                ChatMessageForm.getInstance().applyMode((byte) -19);
                break;

            case -18:

                // Code -18 wraps column 5 of the same selected mailList row.
                lines = TextWrapper.wrapText(((String[]) ((String[]) GameState.getInstance().mailList.elementAt(getRoleName().getIndex())))[5], TextWrapper.getPanelBottom() - 12);

                createScrollPane();

                setRgb(1, 0, 2);

                break;

            case -16: {

                // The title parameter shadows the field. Integer.parseInt(title) therefore still
                // reads the argument after this.title is given the fixed heading, and it throws
                // NumberFormatException if the argument is not numeric.
                this.title = "Nhập điểm";
                lines = TextWrapper.wrapText(((String[]) ((String[]) GameState.getInstance().sourceList.elementAt(Integer.parseInt(title))))[5], TextWrapper.getPanelBottom() - 12);

                createScrollPane();

                GameState.getInstance().mailList = new Vector(2, 2);
                // Column 2 of the chosen sourceList row is the category that filters allList
                // below.
                String category = ((String[]) ((String[]) GameState.getInstance().sourceList.elementAt(Integer.parseInt(title))))[2];

                // Every allList row whose column 2 equals the category goes into a new mailList,
                // in order. With no match, itemCount3 becomes 0.
                for (int index = 0; index < GameState.getInstance().allList.size(); ++index) {
                    if (category.equals(((String[]) ((String[]) GameState.getInstance().allList.elementAt(index)))[2])) {
                        GameState.getInstance().mailList.addElement(GameState.getInstance().allList.elementAt(index));
                    }
                }

                itemCount3 = (short) GameState.getInstance().mailList.size();
                setRgb(1, 0, 2);

                break;
            }

            case -15:

                lines = TextWrapper.wrapText("Mỗi gói riêng lẻ có thể được mở rộng riêng biệt và nhiều khoản phí mở rộng sẽ tăng dần.", TextWrapper.getPanelBottom() - 12);
                createScrollPane();
                // Code -15 makes mailList the same vector as the static backupList rather than a
                // copy.
                GameState.getInstance().mailList = GameState.backupList;
                itemCount3 = (short) GameState.getInstance().mailList.size();
                setRgb(1, 0, 2);
                break;

            case -11: {

                cachedLines = GameState.rankItems;

                cursor.setup((short) 4, (short) 38, (short) LayoutConstants.rightMargin, (short) 32, cachedLines, (byte) 0);
                cursor.focused = true;
                createScrollPane();
                // The grid is 28 pixels narrower than cell (2, 1): 12 of inset plus 16.
                int width = bounds.getCell(2, 1).getWidth() - 12 - 16;
                // Subtraction binds tighter than the shift, so the remaining height is halved
                // before half a font height is taken off. With manaPoints 320, tabRight 70 and
                // fontHeight 16: (320 - 31 - 72 - 2) >> 1 = 107, and 107 - 8 = 99.
                int height = (GameConfig.manaPoints - 31 - (cursor.tabRight + 2) - 2 >> 1) - (GameConfig.fontHeight >> 1);
                GameState.getInstance().activeMenu = new InventoryGrid(14, cursor.tabRight + 8, width, height, GameState.bannerIcons[0], false);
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
                GameState.getInstance().activeSession = ((Combatant) GameState.getInstance().sessionSource).getSessionList();
                GameState.getInstance().activeSession.setFocus((byte) 0, GameState.getInstance().activeSession.cursorIndex, (byte) 1);
                changeState((byte) 4);
                // The panel is centred for a width of 115: hitPoints 240 gives (240 - 115) >> 1 =
                // 62.
                menuPanel = new BagPanel((short) (GameConfig.hitPoints - 115 >> 1), (short) 40, true, true, true, true);
                break;

            case 9:

                layoutExpanded();
                menuState = 1;
                selectedIndex = 0;
                isActive = false;
                animDirection = -1;
                setRgb(1, 4, 2);
                break;

            case 10: {
                // Inside case 10 this test is always true.
                if (code == 10) {
                    menuItems = actionNames;
                }
                initLayout2();
                update(GameState.getInstance().startMode);
                // menuState is 1 when pendingStep holds any value other than -1, and 2 otherwise.
                if (GameState.getInstance().pendingStep != -1) {
                    menuState = 1;
                } else {
                    menuState = 2;
                }
                subPhase = 0;
                column = 0;
                layoutStandard();
                dirty = true;
                // Each opening replaces activeSession with a new tab list from
                // BattleUnit.instance.
                GameState.getInstance().activeSession = BattleUnit.instance.createTabList();
                GameState.getInstance().activeSession.setMode((byte) 0, GameState.getInstance().activeSession.cursorIndex);
                GameState.getInstance().activeSession.setVisible(true);
                break;

            }
            case 11:

                resetLayout();
                break;

            case 34:
                setRows(GameState.getInstance().pendingList);
                break;
            case 35:

                cachedLines = LayoutConstants.teamLabels;
                showList(code, GameState.getInstance().teamList);
                cursor.setup((short) 4, (short) 38, (short) LayoutConstants.rightMargin, (short) 32, cachedLines, choiceIndex);
                cursor.focused = true;
                createScrollPane();
                // The tab bar's right edge sets the space left for rows: (320 - 70 - 31 - 16) / 16
                // = 12 rows.
                visibleRows = (byte) ((GameConfig.manaPoints - cursor.tabRight - 31 - GameConfig.fontHeight) / GameConfig.fontHeight);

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
              currentTab2 = GameState.getInstance().tabIndex;

              cursor.setup((short) 4, (short) 38, (short) LayoutConstants.rightMargin, (short) 32, LayoutConstants.pageLabels, currentTab2);
              cursor.focused = true;

              createScrollPane();

              setRgb(1, 4, 2);

              visibleRows = (byte) ((GameConfig.manaPoints - cursor.tabRight - 31 - GameConfig.fontHeight) / GameConfig.fontHeight);
              scrollOffset4 = 0;
              break;

            case 60:
                loadSettings();
                break;
            case 61:
                // Code 61 always opens on tab 0. The lists are built and initSlots runs before
                // loadListForType, which reads listA.
                currentTab2 = 0;

                buildActiveList();

                buildInactiveList();

                initSlots();
                cachedLines = LayoutConstants.itemTabLabels;
                loadListForType(currentTab2);

                // This overload also receives hitPoints and panelHeight, so the tabs use the panel
                // size instead of the full screen.
                cursor.setup((short) 4, (short) 38, (short) LayoutConstants.rightMargin, (short) 32, cachedLines, currentTab2, GameConfig.hitPoints, (short) LayoutConstants.panelHeight);

                createScrollPane();

                // Rows are measured against the panel: panelHeight 200 gives (200 - 25) / 16 = 10
                // rows.
                visibleRows = (byte) ((LayoutConstants.panelHeight - 25) / GameConfig.fontHeight);
                break;

            case 63:

                // Code 63 does not reset currentTab2, so the tab last used on any tabbed screen is
                // kept.
                loadTasks();
                if (GameState.getInstance().doneIcon == null) {
                    GameState gameState = GameState.getInstance();
                    ResourceLoader.ensureLoaded();
                    gameState.doneIcon = ResourceLoader.loadImage("done", "ui");
                }
                cachedLines = LayoutConstants.skillTabLabels;
                refreshTaskList();
                cursor.setup((short) 4, (short) 38, (short) LayoutConstants.rightMargin, (short) 32, cachedLines, currentTab2);
                cursor.focused = true;
                createScrollPane();
                visibleRows = (byte) ((GameConfig.manaPoints - cursor.tabRight - 31 - GameConfig.fontHeight) / GameConfig.fontHeight);
                scrollOffset4 = 0;
                break;

        }

        // Recorded for every code, including codes with no case.
        this.mode = code;

    }

    /**
     * Looks up the inner table for type using an Integer key and loads a "prop" image for each
     * SaveRecord's code. A null or empty outer table, or a missing key, loads nothing.
     */
    public void refreshProperties(int type) {
        if (GameState.getInstance().propertyTable != null && GameState.getInstance().propertyTable.size() > 0) {

            Hashtable table = (Hashtable) GameState.getInstance().propertyTable.get(new Integer(type));

            if (table != null) {
                Enumeration elements = table.elements();

                while (elements.hasMoreElements()) {
                    SaveRecord record = (SaveRecord) elements.nextElement();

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
        if (this.currentTab2 != 0 && this.currentTab2 != 1) {
            if (this.currentTab2 == 2) {
                reloadProperties();

            }
        } else loadListForType(this.currentTab2);

    }

    /**
     * Fills the current list from listA for type 0 and from listB for any other type, then loads
     * each unit's image.
     */
    private void loadListForType(byte type) {
        clearSelection2();
        itemCount3 = 0;

        // The || short-circuits, so isEmpty is reached only for a list that is not null. A null or
        // empty list leaves the count at 0, keeps the default setRgb and returns before
        // messageView is built.
        if ((type == (byte) 0 ? GameState.getInstance().listA == null : GameState.getInstance().listB == null) || (type == (byte) 0 ? GameState.getInstance().listA.isEmpty() : GameState.getInstance().listB.isEmpty())) {

            itemCount3 = 0;

            setRgb(1, 100, 2);
            return;
        }

        itemCount3 = type == (byte) 0 ? (short) GameState.getInstance().listA.size() : (short) GameState.getInstance().listB.size();

        // The list size is read again on every pass. The short index is compared after widening to
        // int.
        for (short index = 0; index < (type == (byte) 0 ? GameState.getInstance().listA.size() : GameState.getInstance().listB.size()); ++index) {
            short unitId = ((Unit) (type == (byte) 0 ? GameState.getInstance().listA.elementAt(index) : GameState.getInstance().listB.elementAt(index))).savedId;

            // Each unit's savedId is the code of the "prop" image it loads.
            BattleScreen.getInstance().loadImage(unitId, "prop");

        }

        // messageView is rebuilt only for a list that has items, sized to the panel bottom and the
        // font height.
        GameState.getInstance().messageView = GraphicsUtil.createFilledArray(TextWrapper.getPanelBottom(), (short) GameConfig.fontHeight, 1144385017);
        setRgb(1, 4, 2);
    }

}
