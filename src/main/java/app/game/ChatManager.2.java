/*
 * Sets up and switches the game's list, text and tab screens. showScreen first resets shared
 * display state: the title, row count, key hints, soft-key actions, scroll timer and bounds. It
 * then branches on the screen id to fill list data in the GameState singleton, wrap explanatory
 * text, build the ScrollMenu tab strip, create dialogs or send network requests, and finally
 * records the id in actionCode. Helpers such as loadList and refreshProperties pre-cache icons
 * through SceneManager before rows are drawn. Most state is shared through GameState vectors and
 * this object's public fields (itemCount, visibleRows, wrappedLines, layout), so a branch's output
 * is whatever it leaves in those fields.
 */
package app.game;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public class ChatManager implements Renderable {
    public boolean enabled = false;

    /**
     * Fixed captions kept as public instance constants; none of them are read by the methods shown
     * here.
     */
    public final String addBlackNameLabel = "Th\u00eam t\u00ean m\u00e0u \u0111en";

    public boolean ready;

    public final String careerLabel = "S\u1ef1 nghi\u1ec7p:";

    public final String backLabel = "Tr\u1edf v\u1ec1";

    public final String writeMessageLabel = "Vi\u1ebft m\u1ed9t tin nh\u1eafn";

    public final String replyLabel = "Tr\u1ea3 l\u1eddi";

    public final String articleLabel = "B\u00e0i vi\u1ebft tinh t\u00fay";

    public final String labelTransfer = "Chuy\u1ec3n kho\u1ea3n";

    public final String labelAddFriend = "Th\u00eam l\u00e0m b\u1ea1n";

    public final String addMemberLabel = "Th\u00eam th\u00e0nh vi\u00ean";

    public final String helpRequestLabel = "M\u1eddi gi\u00fap \u0111\u1ee1";

    public final String higherRankLabel = "V\u1ecb tr\u00ed th\u0103ng ti\u1ebfn";

    public final String lowerRankLabel = "V\u1ecb tr\u00ed th\u1ea5p h\u01a1n";

    public final String labelGuildManage = "N\u00e2ng c\u1ea5p b\u0103ng \u0111\u1ea3ng";

    public final String leaveLabel = "T\u1eeb b\u1ecf";

    public final String disengageLabel = "Disengage";

    public final String sendMessageLabel = "G\u1eedi tin nh\u1eafn";

    public final String acceptQuest = "Ch\u1ea5p nh\u1eadn nhi\u1ec7m v\u1ee5";

    public final String equipmentLabel = "Trang b\u1ecb";

    public final String dismissLabel = "D\u1ee1 b\u1ecf";

    public final String buyLabel = "Mua h\u00e0ng";

    /**
     * Row offset into the current list; screen 9 resets it to 0.
     */
    public short rowOffset;

    /**
     * Number of list rows drawn at once; every showScreen restores GameConfig.rowCount, and
     * several screens then recompute it from the free height divided by the font height.
     */
    public byte visibleRows;

    public byte mapIndex;

    public byte subMode;

    /**
     * Id of the screen last opened; it is written only after the switch in showScreen, so during a
     * branch it still holds the previous screen's id.
     */
    public byte actionCode;

    /**
     * Scroll position; screens 42 and 63 reset it to 0 when they open.
     */
    private short scrollIndex;

    public int selectedValue;

    public String title = "";

    public String[] currentItems;

    private String inputText = "";

    /**
     * Description text already split into lines, always wrapped to TextRenderer.bottomOffset() -
     * 12 pixels in the branches shown.
     */
    public String[] wrappedLines;

    /**
     * Row count of the active list, cast from a Vector size into a short.
     */
    public short itemCount;

    public byte currentTab;

    public byte firstRow;

    public byte baseOffset;

    public byte inputMode;

    public boolean hasPendingInput = false;

    public boolean active2 = true;

    public boolean hasData;

    /**
     * Tab strip reused by many screens; each screen re-runs init with its own labels and starting
     * tab, then sets active.
     */
    public ScrollMenu layout = new ScrollMenu();

    /**
     * Scrolling text area built for screens -26 and -25 from the same string that is wrapped into
     * wrappedLines.
     */
    public ScrollList actionHandler;

    public byte typeInput;

    public ItemGrid confirmWidget;

    /**
     * Tab captions handed to layout.init for the current screen; this is separate from
     * GameState.buttonLabels, which screens -43 and -39 use instead.
     */
    private String[] buttonLabels;

    public byte selectedMode;

    /**
     * Shared across instances; screen 10 copies this reference into currentItems.
     */
    public static String[] actionNames;

    public BagPanel actionButton;

    public byte listIndex;

    public int menuChoice;

    public int masterIndex;

    /**
     * Grid whose cell (2, 1) supplies the x position and width of the text area; each branch that
     * reads it does so only after calling createLayout().
     */
    private GridTable frame;

    /**
     * Cleared every time a screen is shown.
     */
    private boolean inputLocked;

    /**
     * Sets up the screen identified by the given id.
     */
    public void showScreen(byte screenId, String title) {
        // Stores the caption; screen -16 later replaces it but still reads the title parameter.
        this.title = title;
        visibleRows = GameConfig.rowCount;
        inputLocked = false;
        // Key hints and both soft-key actions are cleared so bindings from the previous screen do
        // not carry over; branches that need them must set them again.
        GameScreen.getInstance().isShowKeyHint = false;
        mapIndex = 0;
        GameScreen.getInstance().leftKeyAction = 0;
        GameScreen.getInstance().rightKeyAction = 0;
        TextRenderer.resetScrollTimer();
        // Default bounds; many branches call setBounds again, and the last call made wins.
        setBounds(1, 100, 2);
        switch (screenId) {
        case -91:
            // The snapshot vectors are created together and only once, so showItems never receives
            // a null list; the tighter bounds apply only when snapshots exist.
            if (GameState.getInstance().snapshotList == null) {
                GameState.getInstance().snapshotList = new Vector<>(1);
                GameState.getInstance().snapshotNames = new Vector<>(1);
            }
            showItems(GameState.getInstance().snapshotList, 0, 38);
            if (GameState.getInstance().snapshotList.size() > 0) {
                setBounds(1, 26, 2);
            }
            break;
        case -90:
            // The next two calls go through TextMenu.getInstance(), so they configure whatever
            // instance that accessor returns after this construction.
            new TextMenu("B\u1ea3n \u0111\u1ed3", 0, screenId);
            TextMenu.getInstance().setText(GameConfig.mapScanMessage);
            TextMenu.getInstance().setColor(1, 100, 2);
            break;
        case -89: {
            // The upload modes are copied into a fresh GameState.optionList, and visibleRows is
            // set to the option count so every option fits without scrolling; the byte cast keeps
            // the count only while it stays below 128.
            refreshItems();
            wrappedLines = TextRenderer.wrapText(
                    "Vui l\u00f2ng ch\u1ecdn c\u00e1ch b\u1ea1n mu\u1ed1n t\u1ea3i l\u00ean m\u1ed9t \u1ea3nh ch\u1ee5p m\u00e0n h\u00ecnh. Ch\u00fang t\u00f4i c\u1ea7n y\u00eau c\u1ea7u b\u1ea1n \u0111i\u1ec1n ti\u00eau \u0111\u1ec1 c\u1ee7a b\u00e0i \u0111\u0103ng v\u00e0 gi\u1edbi thi\u1ec7u ng\u1eafn v\u1ec1 \u1ea3nh ch\u1ee5p m\u00e0n h\u00ecnh b\u1ea1n \u0111\u00e3 g\u1eedi.",
                    TextRenderer.bottomOffset() - 12);
            createLayout();
            GameState.getInstance().optionList = new Vector<>(Drawable.uploadModes.length);
            String[] options = new String[Drawable.uploadModes.length];
            for (int i = 0; i < Drawable.uploadModes.length; i++) {
                options[i] = Drawable.uploadModes[i];
                GameState.getInstance().optionList.addElement(options[i]);
            }
            itemCount = (short) GameState.getInstance().optionList.size();
            visibleRows = (byte) itemCount;
            setBounds(1, 0, 2);
            break;
        }
        case -88:
            setBounds(1, 100, 100);
            break;
        case -87: {
            refreshItems();
            wrappedLines = TextRenderer.wrapText(
                    "T\u1ea1i \u0111\u00e2y, b\u1ea1n c\u00f3 th\u1ec3 xem, x\u00f3a, v.v. m\u00e0n h\u00ecnh tr\u00f2 ch\u01a1i \u0111\u00e3 ch\u1ee5p v\u00e0 t\u1ea3i \u1ea3nh ch\u1ee5p m\u00e0n h\u00ecnh l\u00ean di\u1ec5n \u0111\u00e0n tr\u00f2 ch\u01a1i c\u00f3 li\u00ean quan \u0111\u1ec3 chia s\u1ebb ni\u1ec1m vui c\u1ee7a tr\u00f2 ch\u01a1i v\u1edbi b\u1ea1n b\u00e8 c\u1ee7a b\u1ea1n. Sau khi tr\u00f2 ch\u01a1i \u0111\u01b0\u1ee3c \u0111\u00f3ng l\u1ea1i, \u1ea3nh ch\u1ee5p m\u00e0n h\u00ecnh s\u1ebd t\u1ef1 \u0111\u1ed9ng b\u1ecb x\u00f3a. Vui l\u00f2ng t\u1ea3i l\u00ean k\u1ecbp th\u1eddi.",
                    TextRenderer.bottomOffset() - 12);
            createLayout();
            // Same pattern as -89, but the options come from Drawable.snapshotActions.
            GameState.getInstance().optionList = new Vector<>(Drawable.snapshotActions.length);
            String[] actions = new String[Drawable.snapshotActions.length];
            for (int i = 0; i < Drawable.snapshotActions.length; i++) {
                actions[i] = Drawable.snapshotActions[i];
                GameState.getInstance().optionList.addElement(actions[i]);
            }
            itemCount = (short) GameState.getInstance().optionList.size();
            visibleRows = (byte) itemCount;
            setBounds(1, 0, 2);
            break;
        }
        case -86:
            setBounds(1, 16, 2);
            break;
        case -85:
            // Each reply row takes two font heights, so the free height is divided by 2 *
            // fontHeight; with ScrollBarY 300 and fontHeight 16 that gives (300-38-31-12-16+4)/32
            // = 207/32 = 6 rows.
            loadReplyList((short) 0);
            visibleRows = (byte) ((GameConfig.ScrollBarY - 38 - 31 - 12 - GameConfig.fontHeight + 4)
                    / (2 * GameConfig.fontHeight));
            break;
        case -81:
            loadItemData();
            rebuildList();
            break;
        case -72:
        case -35:
            // Both ids share prepareMenu; only -72 then moves focus from GameState.confirmDialog
            // to confirmWidget and resets typeInput to 0.
            prepareMenu();
            if (screenId == -72) {
                confirmWidget.setFocused(true);
                GameState.getInstance().confirmDialog.setFocused(false);
                typeInput = 0;
            }
            break;
        case -51:
            openRanking(title);
            break;
        case -50:
            showNotices();
            break;
        case -48:
            refreshItems();
            hasData = false;
            selectedMode = 0;
            GameScreen.getInstance().setIngame(true);
            // Asks the server for the list before the labels are chosen; lastSkillSlot 1 selects
            // the disciple tabs, and every other value falls back to the master tabs, opening on
            // masterIndex.
            NetworkSender.getInstance().sendQuery((byte) 1, -1);
            if (PlayerHero.instance.lastSkillSlot == 0) {
                buttonLabels = Drawable.masterLabels;
            } else if (PlayerHero.instance.lastSkillSlot == 1) {
                buttonLabels = Drawable.discipleLabels;
            } else {
                buttonLabels = Drawable.masterLabels;
            }
            layout.init((short) 4, (short) 38, (short) Drawable.panelWidth, (short) 32, buttonLabels,
                    (byte) masterIndex);
            layout.active = true;
            createLayout();
            break;
        case -44:
            resetScroll();
            if (GameState.getInstance().todoList != null
                && !GameState.getInstance().todoList.isEmpty()) {
                itemCount = (short) GameState.getInstance().todoList.size();
                setBounds(1, 4, 2);
            }
            // Set on every visit to this screen, whether or not the list is empty.
            GameState.getInstance().cicleLabel2 = 3;
            break;
        case -43:
            // errorDialog is created once, sized to the upper half below pageList; resourceCache
            // stays active only around its first refresh and is switched off again at the end of
            // the branch.
            if (GameState.getInstance().errorDialog == null) {
                GameState.getInstance().errorDialog = new ItemGrid(4, 50, Drawable.panelWidth,
                        (GameConfig.ScrollBarY >> 1) - GameState.getInstance().pageList.rowEnd - 24, 16,
                        true);
                GameState.getInstance().errorDialog.setCursor(GameState.getInstance().pageState,
                        true);
                GameState.resourceCache.setActive(true);
                GameState.getInstance().errorDialog.refresh();
            }
            // The lower tab strip and confirmDialog are built only when GameState.buttonLabels has
            // a non-null first entry; confirmDialog starts focused exactly when errorDialog is
            // not.
            if (GameState.getInstance().buttonLabels != null
                && GameState.getInstance().buttonLabels[0] != null) {
                layout.init((short) 12, (short) (GameConfig.ScrollBarY >> 1), (short) (GameConfig.hpBonus - 24),
                        (short) 32, GameState.getInstance().buttonLabels, (byte) 0);
                layout.active = false;
                layout.setSelected((byte) GameState.getInstance().pageIndex);
                showMessage((byte) 10);
                if (GameState.getInstance().confirmDialog == null) {
                    GameState.getInstance().confirmDialog = new ItemGrid(4, layout.rowEnd, Drawable.panelWidth,
                            GameConfig.ScrollBarY - 38 - layout.rowEnd - 6, 16,
                            !GameState.getInstance().errorDialog.isFocused());
                }
            }
            refreshMenuState();
            GameState.resourceCache.setActive(false);
            break;
        case -39:
            // Unlike -43, the first visit also initialises pageList, because errorDialog is
            // positioned at pageList.rowEnd.
            if (GameState.getInstance().errorDialog == null) {
                GameState.getInstance().pageList.init((short) 12, (short) 38,
                        (short) (GameConfig.hpBonus - 24), (short) 32, GameState.getInstance().menuLabels,
                        (byte) 0);
                GameState.getInstance().pageList.active = false;
                GameState.getInstance().errorDialog = new ItemGrid(4,
                        GameState.getInstance().pageList.rowEnd, Drawable.panelWidth,
                        (GameConfig.ScrollBarY >> 1) - GameState.getInstance().pageList.rowEnd, 16, true);
                GameState.getInstance().errorDialog.setCursor(GameState.getInstance().pageState,
                        true);
                GameState.resourceCache.setActive(true);
                GameState.getInstance().errorDialog.refresh();
            }
            // The tab strip sits at half the scroll height and shows GameState.pageIndex as its
            // selected tab.
            layout.init((short) 12, (short) (GameConfig.ScrollBarY >> 1), (short) (GameConfig.hpBonus - 24),
                    (short) 32, GameState.getInstance().buttonLabels, (byte) 0);
            layout.active = false;
            layout.setSelected((byte) GameState.getInstance().pageIndex);
            // On later visits focus is toggled opposite to errorDialog, and checkRequirement runs
            // with 3 when confirmDialog holds focus or 2 when errorDialog does.
            if (GameState.getInstance().confirmDialog == null) {
                GameState.getInstance().confirmDialog = new ItemGrid(4, (GameConfig.ScrollBarY >> 1) + 32,
                        Drawable.panelWidth, GameConfig.ScrollBarY - 38 - layout.rowEnd, 16,
                        !GameState.getInstance().errorDialog.isFocused());
            } else {
                GameState.getInstance().confirmDialog.setFocused(!GameState.getInstance().errorDialog.isFocused());
                if (GameState.getInstance().confirmDialog.isFocused()) {
                    checkRequirement((byte) 3);
                } else if (GameState.getInstance().errorDialog.isFocused()) {
                    checkRequirement((byte) 2);
                }
            }
            GameState.resourceCache.setActive(false);
            break;
        case -36:
            // The icon image is loaded once and kept in GameState for later visits.
            if (GameState.getInstance().mountImage == null) {
                GameState.getInstance().mountImage = ImageLoader.getInstance()
                        .load("sys_icon", "ui");
            }
            loadPostList((short) 0);
            // Posts use one font height per row; with ScrollBarY 300 and fontHeight 16 this is
            // 207/16 = 12 rows.
            visibleRows = (byte) ((GameConfig.ScrollBarY - 38 - 31 - 12 - GameConfig.fontHeight + 4)
                    / GameConfig.fontHeight);
            break;
        case -33:
        case -32:
            // The two ids share captions; -32 opens tab 1 and sends request (1, 2), while -33
            // opens tab 2 and sends request (1, 3).
            refreshItems();
            hasData = false;
            buttonLabels = new String[] { "Danh s\u00e1ch", "T\u00ean \u0111en", "K\u1ebb th\u00f9" };
            if (screenId == -32) {
                menuChoice = 1;
                layout.init((short) 4, (short) 38, (short) Drawable.panelWidth, (short) 32, buttonLabels,
                        (byte) menuChoice);
                GameScreen.getInstance().setIngame(true);
                createLayout();
                NetworkSender.getInstance().sendRequest((byte) 1, (byte) 2, "");
            }
            if (screenId == -33) {
                menuChoice = 2;
                layout.init((short) 4, (short) 38, (short) Drawable.panelWidth, (short) 32, buttonLabels,
                        (byte) menuChoice);
                createLayout();
                GameScreen.getInstance().setIngame(true);
                NetworkSender.getInstance().sendRequest((byte) 1, (byte) 3, "");
            }
            layout.active = true;
            setBounds(1, 4, 2);
            break;
        case -31:
            initFriendsView();
            break;
        case -26:
            // Tags are parsed once, and the same parsed string feeds both the wrapped lines and
            // the ScrollList, inset 12 pixels on each side of frame cell (2, 1).
            String s = TextRenderer.parseTags(GameState.getInstance().guideNotice);
            wrappedLines = TextRenderer.wrapText(s, TextRenderer.bottomOffset() - 12);
            createLayout();
            actionHandler = new ScrollList(
                    s,
                    frame.getCell(2, 1).getX() + 12, 42,
                    frame.getCell(2, 1).getWidth() - 24, GameConfig.ScrollBarY - 36 - 38, 6896918, (byte) 0);
            setBounds(1, 100, 2);
            break;
        case -25:
            // Starts from an empty pending-request table; the message names the connection mode
            // according to NetClient.UseHttpConnection.
            GameConfig.pendingRequests = new Hashtable<>();
            String s2 = "Nh\u1ea5n OK \u0111\u1ec3 b\u1eaft \u0111\u1ea7u ki\u1ec3m tra k\u1ebft n\u1ed1i m\u1ea1ng \n"
                + (NetClient.UseHttpConnection ? "\nHTTP\u8fde\u63a5\n" : "\nSOCKET \u8fde\u63a5\n");
            wrappedLines = TextRenderer.wrapText(s2, TextRenderer.bottomOffset() - 12);
            createLayout();
            actionHandler = new ScrollList(
                    s2,
                    frame.getCell(2, 1).getX() + 12, 42,
                    frame.getCell(2, 1).getWidth() - 24, GameConfig.ScrollBarY - 36 - 38, 0xFF,
                    (byte) 0);
            setBounds(1, 0, 2);
            break;
        case -24:
            // The current world name is concatenated into the confirmation text.
            wrappedLines = TextRenderer
                    .wrapText(
                            "L\u01b0u \u00fd: B\u1ea1n ch\u1ec9 c\u00f3 th\u1ec3 th\u00eam ti\u1ec1n v\u00e0o c\u00f9ng m\u1ed9t t\u00e0i kho\u1ea3n m\u00e1y ch\u1ee7, x\u00e1c \u0111\u1ecbnh l\u00e0"
                                + GameState.getInstance().worldName + "N\u1ea1p ti\u1ec1n?",
                            TextRenderer.bottomOffset() - 12);
            createLayout();
            setBounds(1, 0, 2);
            break;
        case -22:
            wrappedLines = TextRenderer
                    .wrapText(
                            "Do s\u1ef1 c\u1ed1 truy\u1ec1n m\u1ea1ng, vi\u1ec7c x\u00e1c minh th\u00f4ng tin n\u1ea1p ti\u1ec1n c\u1ee7a b\u1ea1n s\u1ebd b\u1ecb ch\u1eadm v\u00e0i ph\u00fat. B\u1ea1n c\u00f3 th\u1ec3 quay l\u1ea1i tr\u00f2 ch\u01a1i tr\u01b0\u1edbc. Sau khi s\u1ea1c l\u1ea1i, ch\u00fang t\u00f4i s\u1ebd th\u00f4ng b\u00e1o cho b\u1ea1n d\u01b0\u1edbi d\u1ea1ng email. Vui l\u00f2ng ki\u1ec3m tra email. C\u1ea3m \u01a1n b\u1ea1n \u0111\u00e3 th\u00f4ng c\u1ea3m v\u00e0 h\u1ed7 tr\u1ee3, t\u00f4i ch\u00fac b\u1ea1n m\u1ed9t tr\u00f2 ch\u01a1i vui v\u1ebb.",
                            TextRenderer.bottomOffset() - 12);
            createLayout();
            setBounds(1, 0, 2);
            break;
        case -20:
            // Reads column 4 of the arenaList row at the selected row, so that row must hold at
            // least five strings; playerTitle and guildTitle are appended below it.
            String amount = ((String[]) GameState.getInstance().arenaList
                    .elementAt(ChatManager.getInstance().getSelectedRow()))[4];
            wrappedLines = TextRenderer
                    .wrapText(
                            "Vui l\u00f2ng x\u00e1c nh\u1eadn th\u00f4ng tin n\u1ea1p ti\u1ec1n c\u1ee7a b\u1ea1n \n m\u1ec7nh gi\u00e1:"
                                + amount + "\n\u5e8f\u5217\u53f7\uff1a"
                                + GameState.getInstance().playerTitle + "\n\u5bc6\u7801\uff1a"
                                + GameState.getInstance().guildTitle
                                + "\n\u63d0\u793a\uff1a\u82e5\u60a8\u9009\u62e9\u7684\u5145\u503c\u5361\u91d1\u989d\u4e0e\u60a8\u6301\u6709\u7684\u5145\u503c\u5361\u9762\u503c\u4e0d\u7b26\uff0c\u5c06\u5bfc\u81f4\u4ea4\u6613\u5931\u8d25\uff0c\u5145\u503c\u5361\u4e5f\u53ef\u80fd\u5931\u6548",
                            TextRenderer.bottomOffset() - 12);
            createLayout();
            setBounds(1, 0, 2);
            break;
        case -19:
            ComposeForm.getInstance().showForm((byte) -19);
            break;
        case -18:
            // Shows column 5 of the selected arenaList row as the text.
            wrappedLines = TextRenderer.wrapText(((String[]) GameState.getInstance().arenaList
                    .elementAt(ChatManager.getInstance().getSelectedRow()))[5],
                    TextRenderer.bottomOffset() - 12);
            createLayout();
            setBounds(1, 0, 2);
            break;
        case -16:
            // Here the title parameter carries a decimal index into trophyList, and
            // Integer.parseInt throws NumberFormatException if it is not numeric; the caption
            // shown is replaced.
            this.title = "Nh\u1eadp \u0111i\u1ec3m";
            String msg = ((String[]) GameState.getInstance().trophyList.elementAt(Integer
                    .parseInt(title)))[5];
            wrappedLines = TextRenderer.wrapText(msg, TextRenderer.bottomOffset() - 12);
            createLayout();
            GameState.getInstance().arenaList = new Vector<>(2, 2);
            // rewardList rows whose column 2 equals the trophy's column 2 are collected; for
            // example keys A, B, A against trophy key A give two rows and itemCount 2.
            String vmplace = ((String[]) GameState.getInstance().trophyList.elementAt(Integer
                    .parseInt(title)))[2];
            for (int i = 0; i < GameState.getInstance().rewardList.size(); i++) {
                if (vmplace.equals(((String[]) GameState.getInstance().rewardList.elementAt(i))[2])) {
                    GameState.getInstance().arenaList.addElement(GameState.getInstance().rewardList
                            .elementAt(i));
                }
            }
            itemCount = (short) GameState.getInstance().arenaList.size();
            setBounds(1, 0, 2);
            break;
        case -15:
            wrappedLines = TextRenderer.wrapText(
                    "M\u1ed7i g\u00f3i ri\u00eang l\u1ebb c\u00f3 th\u1ec3 \u0111\u01b0\u1ee3c m\u1edf r\u1ed9ng ri\u00eang bi\u1ec7t v\u00e0 nhi\u1ec1u kho\u1ea3n ph\u00ed m\u1edf r\u1ed9ng s\u1ebd t\u0103ng d\u1ea7n.",
                    TextRenderer.bottomOffset() - 12);
            createLayout();
            // arenaList now refers to the same Vector as GameState.globalEvents, so any change to
            // one is seen through the other.
            GameState.getInstance().arenaList = GameState.globalEvents;
            itemCount = (short) GameState.getInstance().arenaList.size();
            setBounds(1, 0, 2);
            break;
        case -11:
            // Tabs come from GameState.bulletinLines, and the first tab's data fills the grid.
            buttonLabels = GameState.bulletinLines;
            layout.init((short) 4, (short) 38, (short) Drawable.panelWidth, (short) 32, buttonLabels,
                    (byte) 0);
            layout.active = true;
            createLayout();
            int width = frame.getCell(2, 1).getWidth() - 12 - 16;
            int contentHeight = GameConfig.ScrollBarY - 31 - (layout.rowEnd + 2) - 2;
            // The grid takes half the content height minus half a font height; with ScrollBarY
            // 300, rowEnd 70 and fontHeight 16: contentHeight = 300-31-72-2 = 195 and height =
            // 97-8 = 89.
            int height = (contentHeight >> 1) - (GameConfig.fontHeight >> 1);
            GameState.getInstance().confirmDialog = new ItemGrid(14, layout.rowEnd + 8, width,
                    height, GameState.bulletinData[0], false);
            // Caches icons for key 0, matching the first tab shown.
            refreshProperties(0);
            break;
        case -7:
            openMainMenu();
            break;
        case -6:
            // focusTarget must be an Actor, or the cast throws ClassCastException.
            GameState.getInstance().inputHandler = ((Actor) GameState.getInstance().focusTarget).createInputHandler();
            GameState.getInstance().inputHandler.configure((byte) 0,
                GameState.getInstance().inputHandler.selectedIndex, (byte) 1);
            showPage(4);
            // The panel is centred for a width of 115; for example hpBonus 240 gives x = 125 >> 1
            // = 62.
            actionButton = new BagPanel((short) ((GameConfig.hpBonus - 115) >> 1), (short) 40, true, true, true,
                    true);
            break;
        case 9:
            // Opens on tab 1 at the top row with secondary activity off and inputMode -1.
            layoutSubMenu();
            currentTab = 1;
            rowOffset = 0;
            active2 = false;
            inputMode = -1;
            setBounds(1, 4, 2);
            break;
        case 10:
            if (screenId == 10) {
                currentItems = actionNames;
            }
            initComponents();
            setItems(GameState.getInstance().serverTable);
            // Tab 1 opens when a previous tab was recorded (lastTab is not -1); otherwise tab 2
            // opens.
            if (GameState.getInstance().lastTab != -1) {
                currentTab = 1;
            } else {
                currentTab = 2;
            }
            firstRow = 0;
            baseOffset = 0;
            layoutMainMenu();
            hasPendingInput = true;
            // A fresh input handler from the player hero selects its current index and is
            // activated last.
            GameState.getInstance().inputHandler = (PlayerHero.instance.createInputHandler());
            GameState.getInstance().inputHandler.select((byte) 0,
                GameState.getInstance().inputHandler.selectedIndex);
            GameState.getInstance().inputHandler.setActive(true);
            break;
        case 11:
            refreshLayout();
            break;
        case 34:
            setItems(GameState.getInstance().todoList);
            break;
        case 35:
            buttonLabels = Drawable.teamLabels;
            // The entries are loaded before the tab strip, which opens on listIndex; rows fill the
            // space below the strip, e.g. (300-70-31-16)/16 = 11 rows.
            showVectorEntries(screenId, GameState.getInstance().messageQueue);
            layout.init((short) 4, (short) 38, (short) Drawable.panelWidth, (short) 32, buttonLabels,
                    listIndex);
            layout.active = true;
            createLayout();
            visibleRows = (byte) ((GameConfig.ScrollBarY - layout.rowEnd - 31 - GameConfig.fontHeight) / GameConfig.fontHeight);
            break;
        case 36:
        case 37:
        case 38:
        case 39:
            initComponents();
            break;
        case 42:
            refreshItems();
            // Opens on the tab stored in GameState.flashState and resets scrolling.
            selectedMode = GameState.getInstance().flashState;
            layout.init((short) 4, (short) 38, (short) Drawable.panelWidth, (short) 32, Drawable.worldLabels,
                    selectedMode);
            layout.active = true;
            createLayout();
            setBounds(1, 4, 2);
            visibleRows = (byte) ((GameConfig.ScrollBarY - layout.rowEnd - 31 - GameConfig.fontHeight) / GameConfig.fontHeight);
            scrollIndex = 0;
            break;
        case 60:
            initSettings();
            break;
        case 61:
            selectedMode = 0;
            // Mode 0 means loadList loads the NPC list first; this overload of init also receives
            // hpBonus and Drawable.listY.
            buildTypeOneList();
            buildTypeTwoList();
            initTabs();
            buttonLabels = Drawable.rewardLabels;
            loadList(selectedMode);
            layout.init((short) 4, (short) 38, (short) Drawable.panelWidth, (short) 32, buttonLabels,
                    selectedMode, GameConfig.hpBonus, (short) Drawable.listY);
            createLayout();
            // With listY 200 and fontHeight 16 this gives 175/16 = 10 rows.
            visibleRows = (byte) ((Drawable.listY - 25) / GameConfig.fontHeight);
            break;
        case 63:
            clearData();
            // The completion icon is loaded once; quests are loaded before the tab strip opens on
            // selectedMode.
            if (GameState.getInstance().petImage == null) {
                GameState.getInstance().petImage = ImageLoader.getInstance()
                        .load("done", "ui");
            }
            buttonLabels = Drawable.colors7;
            loadQuests();
            layout.init((short) 4, (short) 38, (short) Drawable.panelWidth, (short) 32, buttonLabels,
                    selectedMode);
            layout.active = true;
            createLayout();
            visibleRows = (byte) ((GameConfig.ScrollBarY - layout.rowEnd - 31 - GameConfig.fontHeight) / GameConfig.fontHeight);
            scrollIndex = 0;
            break;
        default:
            break;
        }
        // Recorded for every id, including ids that fall into the default case and change nothing
        // else.
        actionCode = screenId;
    }

    /**
     * Caches the icons of the item properties stored under the given key.
     */
    public void refreshProperties(int paramValue) {
        // Nothing is cached when sessionTable is null or empty, or when it holds no table under
        // the Integer key.
        if ((GameState.getInstance().sessionTable != null)
            && (GameState.getInstance().sessionTable.size() > 0)) {
            Hashtable items = (Hashtable) GameState.getInstance().sessionTable.get(new Integer(
                paramValue));
            if (items != null) {
                Enumeration keys = items.elements();
                while (keys.hasMoreElements()) {
                    Item2 item = (Item2) keys.nextElement();
                    String iconName = item.author;
                    // Each Item2's flags value is the icon id passed to the "prop" image cache.
                    short iconId = item.flags;
                    SceneManager.getInstance().cacheImage(iconId, "prop");
                }
            }
        }
    }

    /**
     * Modes 0 and 1 reload through loadList, mode 2 through reloadList; any other mode leaves the
     * list untouched.
     */
    private void updateTab() {
        if ((selectedMode == 0) || (selectedMode == 1)) {
            loadList(selectedMode);
        } else if (selectedMode == 2) {
            reloadList();
        }
    }

    /**
     * Loads the NPC list (0) or the monster list (any other value) and caches its icons.
     */
    private void loadList(byte listType) {
        // The count is cleared first so that a missing or empty list leaves itemCount at 0.
        refreshItems();
        itemCount = 0;
        // The selected list must be both non-null and non-empty; otherwise the wider empty-list
        // bounds are used.
        if ((listType == 0 ? GameState.getInstance().npcList != null : GameState.getInstance().monsterList != null)
            && (listType == 0 ? !GameState.getInstance().npcList.isEmpty()
                    : !GameState.getInstance().monsterList.isEmpty())) {
            itemCount = listType == 0 ? (short) GameState.getInstance().npcList.size()
                    : (short) GameState.getInstance().monsterList.size();
            for (short i = 0; i < (listType == 0 ? GameState.getInstance().npcList.size()
                    : GameState.getInstance().monsterList.size()); i++) {
                // Each row must be a Sprite2, and its hp field serves as the icon id cached before
                // drawing.
                short iconId = ((Sprite2) (listType == 0 ? GameState.getInstance().npcList.elementAt(i)
                        : GameState.getInstance().monsterList.elementAt(i))).hp;
                SceneManager.getInstance().cacheImage(iconId, "prop");
            }
            // Builds a row image as wide as the text area and one font height tall, stored in
            // GameState.hpValues.
            GameState.getInstance().hpValues = GraphicsUtil
                    .loadImage(TextRenderer.bottomOffset(),
                            (short) GameConfig.fontHeight, 1144385017);
            setBounds(1, 4, 2);
        } else {
            itemCount = 0;
            setBounds(1, 100, 2);
        }
    }

}
