/*
 * Draws and drives a menu screen that can show many different panels, choosing which one from the
 * `mode` byte on each `paint` call and then adding soft keys, the overlay and a popup on top. One
 * layout has three focusable parts: an upper grid, a tab strip and a lower grid. For it,
 * `initLayout` builds the parts, `handleKey` and `updateHover` move focus between them using
 * `menuContext`, and `drawLayout` paints them. `initLayout` must run before that drawing or input
 * handling, because `clearLayout` sets the grids to null. Changing tabs sends a network command,
 * but only once per change, which `lastCursorIndex` tracks. Pressing select sends a list of
 * choices built from the focused cell. `drawScrollRows` and `drawTextRows` share `scrollOffset4`,
 * `timer` and `scrollDirection`, which produce a looping vertical scroll.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public class BattleUi implements GameScene {

    /**
     * Passed as the last argument to `drawSoftKeys` whenever soft keys are painted.
     */
    public boolean enabled = false;
    /**
     * Its first three bytes are passed to `drawSoftKeys`, so it must hold at least three entries
     * whenever soft keys are drawn.
     */
    private byte[] packetData;
    /**
     * Rows scroll only while this is zero or below; `resetScroll` sets it back to 3000.
     */
    private int timer;
    /**
     * When non-zero, the back key (6) only returns this to 0 and does not close the screen; the
     * value 2 makes `paint` draw nothing.
     */
    public byte state;
    /**
     * Chooses the draw routine in `paint` and decides whether the overlay is painted; it is also
     * passed to `sendChoices` and `drawList`.
     */
    public byte mode;
    /**
     * The value 9 lets soft keys be drawn even while a tip layer is showing.
     */
    public byte cellHeight;
    /**
     * Sets the height of the restored clip (`menuX` + 18) after scrolled text is drawn, and is
     * passed to `drawRankList`.
     */
    private short menuX;
    public String title = "";
    private String pendingText = "";
    public String[] lines;
    public ScrollList descriptionView;
    public boolean drawHighlight;
    public boolean isBusy;
    public int scrollbarWidth;

    /**
     * Tab strip whose selected index drives `updateSelection`; its `focused` flag marks focus
     * context 1.
     */
    public TabBar cursor = new TabBar();

    public final String addBlackNameLabel = "Thêm tên màu đen";

    public final String careerLabel = "Sự nghiệp:";
    public final String removeItemsLabel = "Loại bỏ các mục";
    public final String backLabel = "Trở về";
    public final String useLabel = "Sử dụng";

    public final String backLabel2 = "Trở về";
    public final String upgradeSkillLabel = "Nâng cấp kỹ năng";
    public final String setHotkeyLabel = "Đặt phím tắt";
    public final String breakLabel = "Vứt bỏ";

    public final String writeMessageLabel = "Viết một tin nhắn";
    public final String replyLabel = "Trả lời";
    public final String myPostLabel = "Bài viết của tôi";
    public final String articleLabel = "Bài viết tinh túy";
    public final String giveUpLabel = "Từ bỏ";

    public final String privateChatLabel = "Trò chuyện riêng tư";
    public final String inviteLabel = "Đội mời";
    public final String blacklistLabel = "Danh sách đen";
    public final String helpLabel = "Mời giúp đỡ";
    public final String manageGuildLabel = "Quản lý băng đảng";
    public final String guildInfoLabel = "Thông tin băng đảng";
    public final String leaveGangLabel = "Thoát khỏi băng đảng";
    public final String promoteLabel = "Vị trí thăng tiến";
    public final String demoteLabel = "Vị trí thấp hơn";
    public final String removeLabel = "Dỡ bỏ";

    public final String buyLabel = "Mua hàng";

    /**
     * Rectangles of the upper list box and the tab strip, computed once in `initLayout` and reused
     * for drawing and tap hit tests.
     */
    private short LIST_X, LIST_Y, LIST_WIDTH, LIST_HEIGHT,
            ACTION_Y, ACTION_WIDTH, ACTION_HEIGHT;
    /**
     * Top edge of the lower grid, directly below the tab strip.
     */
    short menuTop;
    public byte currentTab2;
    private short headerHeight;
    /**
     * Selection, scroll offset and row count passed to `drawList` by `drawSkillPanel`;
     * `clearSelection2` resets the first two.
     */
    public short selectedIndex;
    public short scrollOffset3;
    public byte visibleRows;
    /**
     * Which part has focus: 0 is the upper grid `listBox`, 1 is the tab strip `cursor`, 2 is the
     * lower grid `activeMenu`.
     */
    public byte menuContext;
    /**
     * Tab index that was last acted on, so a tab's network command is sent once per change and not
     * on every frame.
     */
    public int lastCursorIndex;
    public InventoryGrid listBox;
    public short itemCount3;
    public byte column;
    /**
     * Vertical pixel offset of the scrolled text; it decreases over time and wraps from below the
     * text height back to the viewport height.
     */
    private short scrollOffset4;
    /**
     * Pixels subtracted from `scrollOffset4` on each draw call once `timer` allows scrolling; set
     * to 2 by `resetScroll`.
     */
    public byte scrollDirection;
    /**
     * Popup painted last in `paint`, so it appears above every panel and the soft keys.
     */
    public PopupMenu actionTarget;


    /**
     * Resets selection and scrolling, counts the entries in `GameState.itemList`, asks
     * `BattleScreen` to load a "prop" image for each entry, then calls `setRgb(1, 4, 2)`, the same
     * call the back key makes when leaving a non-zero `state`.
     */
    public void reloadProperties() {
        clearSelection2();
        itemCount3 = 0;
        itemCount3 = (short) GameState.getInstance().itemList.size();
        for (int i = 0; i < itemCount3; i++) {
            PlayerData playerData = (PlayerData) GameState.getInstance().itemList.elementAt(i);
            // Entries whose timestamp is zero are skipped, so no image load is requested for them.
            if (playerData.timestamp != 0) {
                short propByteId = playerData.iconId;
                BattleScreen.getInstance().loadImage(propByteId, "prop");
            }
        }
        // The expected count is exactly 3; any other count is only logged, and loading continues.
        if (3 != itemCount3) {
            DebugLog.getInstance().log("Error!  天书默认数量只能为3!");
        }
        setRgb(1, 4, 2);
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
        column = 0;
        resetScroll();
    }

    /**
     * Despite their names, `x` is the top edge of the viewport and `y` is its height; the text
     * itself is always drawn at horizontal position 15.
     */
    public void drawScrollRows(Graphics g, String[] lines, short x, short y) {
        if (lines == null) {
            return;
        }
        // Scrolls only when the text is taller than the viewport. For example, with a font height
        // of 16, five lines make 80 px; in a 60 px viewport the offset drops by 2 per call, and
        // once it falls below -80 it jumps to 60, so the text re-enters from the bottom.
        if (timer <= 0 && lines.length * GameConfig.fontHeight > y) {
            scrollOffset4 -= scrollDirection;

            if (scrollOffset4 < -(lines.length * GameConfig.fontHeight)) {
                scrollOffset4 = y;
            }
        }

        // Clips to the full width and the viewport height plus 2 px, then resets the clip to a
        // band from the top of the screen of height `menuX` + 18 so later drawing is not cut off.
        g.setClip(0, x, GameConfig.hitPoints, y + 2);
        BattleScreen.getInstance().drawLines(g, lines, 15, x + scrollOffset4, (byte) 20);
        g.setClip(0, 0, GameConfig.hitPoints, menuX + 18);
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

        g.setClip(0, y, GameConfig.hitPoints, width + 2);
        BattleScreen.getInstance().drawLines(g, lines, x, y + scrollOffset4, (byte) 20);
        g.setClip(0, 0, GameConfig.hitPoints, menuX + 18);
    }


    /**
     * Splits the full screen (`GameConfig.hitPoints` wide, `GameConfig.manaPoints` high) into a
     * `GridTable` of 4 rows and 1 column, then derives the list box from cell (2,1) and the tab
     * strip from cell (3,1).
     */
    private void initLayout() {

        GridTable layout = new GridTable(
                (short) 0, (short) 0,
                GameConfig.hitPoints, GameConfig.manaPoints,
                (short) 4, (short) 1,
                new short[]{15, 22, 37, 64},
                new short[]{100}
        );

        // Insets the list box by 16 px on the left and narrows it by 32 px; for a cell at x=0 with
        // width 240 this gives `LIST_X`=16 and `LIST_WIDTH`=208.
        LIST_X = (short) (layout.getCell(2, 1).getX() + 13 + 3);
        LIST_Y = layout.getCell(2, 1).getY();
        LIST_WIDTH = (short) (layout.getCell(2, 1).getWidth() - 26 - 6);
        LIST_HEIGHT = layout.getCell(2, 1).getHeight();

        // The tab strip sits 10 px below the top of cell (3,1), is always 32 px high and uses the
        // same 32 px width reduction.
        ACTION_Y = (short) (layout.getCell(3, 1).getY() + 10);
        ACTION_WIDTH = (short) (layout.getCell(3, 1).getWidth() - 26 - 6);
        ACTION_HEIGHT = 32;

        cursor.setup(LIST_X, ACTION_Y, ACTION_WIDTH, ACTION_HEIGHT, LayoutConstants.equipLabels, (byte) 0);

        menuTop = (short) (ACTION_Y + ACTION_HEIGHT);

        // The grid inside the list box is inset a further 8 px on each side and 2 px down, so it
        // fits inside the border drawn by `drawLayout`.
        int listInnerX = LIST_X + 8;
        int listInnerY = LIST_Y + 2;
        int listInnerW = LIST_WIDTH - 16;
        short listInnerH = LIST_HEIGHT;

        listBox = new InventoryGrid(listInnerX, listInnerY, listInnerW, listInnerH, GameState.getInstance().listItems, false);

        short menuY = menuTop;

        // The lower grid is stored in `GameState`, where other code reads it; its height is the
        // screen height less 32 px and less `cursor.tabRight`.
        GameState.getInstance().activeMenu = new InventoryGrid(listInnerX, menuY, listInnerW, GameConfig.manaPoints - 32 - cursor.tabRight, GameState.getInstance().listItemsAlt, true);

        // Focus starts on the lower grid.
        menuContext = 2;
    }

    /**
     * Drops both item maps and both grids; `initLayout` must run again before `drawLayout`,
     * `handleKey` or `updateHover`, which all use the grids.
     */
    private void clearLayout() {
        GameState.getInstance().itemMap = null;
        GameState.getInstance().selectedDetail = null;
        listBox = null;
        GameState.getInstance().activeMenu = null;
    }

    /**
     * Paints the title header, the bordered upper grid with `itemMap`, the tab strip, and the
     * bordered lower grid with `subItemMap`; the lower border leaves 40 px free at the bottom of
     * the screen for the rank list drawn last.
     */
    private void drawLayout() {

        GameScreen2.getInstance().drawHeader(GameScreen2.graphics, title);

        GraphicsUtil.drawBorder(LIST_X, LIST_Y, LIST_WIDTH, LIST_HEIGHT, LayoutConstants.colorPalette11, true);
        listBox.drawItems(GameState.getInstance().itemMap);

        cursor.paint(GameScreen2.graphics);

        GraphicsUtil.drawBorder(LIST_X, menuTop, ACTION_WIDTH, GameConfig.manaPoints - menuTop - 40, LayoutConstants.colorPalette10, true);
        GameState.getInstance().activeMenu.drawItems(GameState.getInstance().subItemMap);

        drawRankList(GameScreen2.graphics, BattleUnit.rankEntries, -1, menuX, true);
    }


    /**
     * Acts only when the tab index has changed since the last call. Tabs 0 to 3 show the panel and
     * send commands 1, 2, 3 and 5; for example, moving from tab 2 to tab 3 sends 5. Any other
     * index is recorded but sends nothing.
     */
    public void updateSelection() {
        if (lastCursorIndex != cursor.getSelectedIndex()) {
            lastCursorIndex = cursor.getSelectedIndex();
            switch (lastCursorIndex) {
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
     * (`menuContext`).
     */
    private void handleKey(byte keyCode) {
        String[] options = null;
        switch (menuContext) {
            case 0:
                switch (keyCode) {
                    case 1:
                        // Up on the top row of the upper grid does nothing; it neither wraps nor
                        // moves focus.
                        if (listBox.getSelectedRow() > 0) {
                            listBox.moveUp();
                            selectItem(GameState.getInstance().itemMap, listBox.getSelectedIndex());
                        }
                        break;
                    case 2:
                        // Down from the last row of the upper grid moves focus to the tab strip.
                        if (listBox.getSelectedRow() < listBox.getTotalRows() - 1) {
                            listBox.moveDown();
                            selectItem(GameState.getInstance().itemMap, listBox.getSelectedIndex());
                        } else {
                            listBox.setActive(false);
                            cursor.focused = true;
                            menuContext = 1;
                        }
                        break;
                    case 3:
                        listBox.moveLeft();
                        selectItem(GameState.getInstance().itemMap, listBox.getSelectedIndex());
                        break;
                    case 4:
                        listBox.moveRight();
                        selectItem(GameState.getInstance().itemMap, listBox.getSelectedIndex());
                        break;
                    case 5:
                        // A closed shop always overrides the selection and gives a single choice.
                        // Otherwise an occupied cell (its index is a key in `itemMap`) gives six
                        // choices, and an empty cell gives three.
                        if (BattleUnit.instance.shopClosed) {
                            options = new String[]{"Đóng cửa hàng"};
                        } else if (GameState.getInstance().itemMap != null && GameState.getInstance().itemMap.containsKey(new Integer(listBox.getSelectedIndex()))) {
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
                        listBox.setActive(true);
                        menuContext = 0;
                        selectItem(GameState.getInstance().itemMap, listBox.getSelectedIndex());
                        break;
                    case 2:
                        cursor.focused = false;
                        GameState.getInstance().activeMenu.setActive(true);
                        menuContext = 2;
                        selectItem(GameState.getInstance().subItemMap, GameState.getInstance().activeMenu.getSelectedIndex());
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
                        if (BattleUnit.instance.shopClosed) {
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
                            selectItem(GameState.getInstance().subItemMap, GameState.getInstance().activeMenu.getSelectedIndex());
                        } else {
                            GameState.getInstance().activeMenu.setActive(false);
                            cursor.focused = true;
                            menuContext = 1;
                        }
                        break;
                    case 2:
                        if (GameState.getInstance().activeMenu.getSelectedRow() < GameState.getInstance().activeMenu.getTotalRows() - 1) {
                            GameState.getInstance().activeMenu.moveDown();
                            selectItem(GameState.getInstance().subItemMap, GameState.getInstance().activeMenu.getSelectedIndex());
                        }
                        break;
                    case 3:
                        GameState.getInstance().activeMenu.moveLeft();
                        selectItem(GameState.getInstance().subItemMap, GameState.getInstance().activeMenu.getSelectedIndex());
                        break;
                    case 4:
                        GameState.getInstance().activeMenu.moveRight();
                        selectItem(GameState.getInstance().subItemMap, GameState.getInstance().activeMenu.getSelectedIndex());
                        break;
                    case 5:
                        if (BattleUnit.instance.shopClosed) {
                            options = new String[]{"Đóng cửa hàng"};
                        } else if (GameState.getInstance().subItemMap != null && GameState.getInstance().subItemMap.containsKey(new Integer(GameState.getInstance().activeMenu.getSelectedIndex()))) {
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
            if (BattleScreen.getInstance().squadVectors != null) {
                BattleScreen.getInstance().squadVectors = null;
                GameState.getInstance().selectionLocked = false;
            }

            GameState.getInstance().selectedItemId = -1;
            if (state != 0) {
                state = 0;
                setRgb(1, 4, 2);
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

        if (GameScreen2.getInstance().consumeTap(listBox.getX(), listBox.getY(), listBox.getContentWidth(), listBox.getContentHeight())) {
            if (menuContext != 0) {
                cursor.focused = false;
                GameState.getInstance().activeMenu.setActive(false);

                listBox.setActive(true);
                menuContext = 0;
            }
        } else if (GameScreen2.getInstance().consumeTap(LIST_X, ACTION_Y, ACTION_WIDTH, ACTION_HEIGHT)) {
            if (menuContext != 1) {
                cursor.focused = true;
                listBox.setActive(false);
                GameState.getInstance().activeMenu.setActive(false);

                menuContext = 1;
            }
        } else if (GameScreen2.getInstance().consumeTap(GameState.getInstance().activeMenu.getX(), GameState.getInstance().activeMenu.getY(),
                GameState.getInstance().activeMenu.getContentWidth(), GameState.getInstance().activeMenu.getContentHeight())) {

            if (menuContext != 2) {
                cursor.focused = false;
                listBox.setActive(false);

                GameState.getInstance().activeMenu.setActive(true);
                menuContext = 2;
            }
        }

        listBox.handlePress();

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
                    drawVectorTab(g, GameState.getInstance().scene);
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
                    // wraps it to the panel bottom minus 12, and refreshes `descriptionView` on
                    // every frame before the list panel is drawn.
                    if (GameConfig.npcTable != null && GameConfig.npcTable.size() != 0) {
                        String ss = "";
                        String sss = "";
                        for (int i1 = 0; i1 < GameConfig.npcTable.size(); i1++) {
                            sss = (String) GameConfig.npcTable.get(new Integer(i1));
                            ss += (String) GameConfig.npcTable.get(new Integer(i1));
                        }
                        int yy = TextWrapper.getPanelBottom() - 12;
                        lines = TextWrapper.wrapText(ss, yy);
                        descriptionView.setItems(lines);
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
                    short y1 = (short) (headerHeight + 9 + GameConfig.fontHeight * 2 + 13);
                    paintDetails(g);
                    if (GameState.getInstance().pendingSkill == null && GameState.getInstance().pendingTarget == null) {
                        SceneManager.getInstance().changeScene(3);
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
                    drawMainPanel(g);
                    break;

                case -84:
                    drawProfileHeader(g);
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
                    drawSettingsMenu(g);
                    break;

                case -15:
                    drawStandardPanel(g, (byte) -15);
                    break;

                case -16:
                    drawStandardPanel(g, (byte) -16);
                    break;

                case -87:
                case -89:
                    drawListPage(g, GameState.getInstance().pageItems);
                    break;

                case -85:
                    drawPagedList(g, GameState.getInstance().extraList);
                    break;

                case -36:
                    drawVectorTab(g, GameState.getInstance().extraList);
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
            // need either no tip layer, or `cellHeight` 9 with `packetData` present.
            if (GameScreen2.getInstance().popupLayer == null) {
                if ((GameScreen2.getInstance().tipLayer == null) || ((GameScreen2.getInstance().tipLayer != null) && (cellHeight == 9) && (packetData != null))) {

                    GameScreen2.getInstance().drawSoftKeys(g, packetData[0], packetData[1], packetData[2], enabled);
                }

                if (GameState.overlay.isShowing()) {
                    // The overlay is painted only for this fixed set of modes; in every other mode
                    // it stays hidden even when it reports that it is showing.
                    if ((mode == 1) || (mode == 10) || (mode == 39) || (mode == -70) || (mode == 36) || (mode == 38) || (mode == 37) || (mode == -72) || (mode == -35) || (mode == 37) || (mode == 11) || (mode == -11) || (mode == -127) || (mode == -81) || (mode == -39) || (mode == -43) ||
                            (mode == -6)) {

                        GameState.overlay.paint(g);
                    }
                }
            }

            if (actionTarget != null) {
                actionTarget.paint(g);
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
        int tabY = cursor.tabRight + 1;
        int tabWidth = GameConfig.hitPoints - 12 - 4 - scrollbarWidth;

        GraphicsUtil.drawBorder(tabX, tabY, tabWidth, tabHeight, new int[]{15195580}, true);

        if (currentTab2 == 0) {
            int columnXBase = 12;

            final short tabYpos = cursor.getRectA()[1];
            final short headerYpos = (short) (tabYpos + 5);

            // In tabs 0 and 1 the headers move left by `scrollbarWidth`, so they stay aligned with
            // list columns that lose that width.
            GraphicsUtil.drawStringFlags(LayoutConstants.columnHeaders[0], (short) (columnXBase + 20 - scrollbarWidth), headerYpos, LayoutConstants.panelWidth - 20, 20, (short) 6, 0);

            GraphicsUtil.drawStringFlags(LayoutConstants.columnHeaders[1], (short) (columnXBase + LayoutConstants.thirdWidth - scrollbarWidth), headerYpos, LayoutConstants.panelWidth - LayoutConstants.thirdWidth, 20, (short) 6, 0);

            GraphicsUtil.drawStringFlags(LayoutConstants.columnHeaders[2], (short) (columnXBase + LayoutConstants.fiveSeventhsWidth - scrollbarWidth), headerYpos, LayoutConstants.panelWidth - LayoutConstants.fiveSeventhsWidth, 20, (short) 6, 0);

            GraphicsUtil.drawStringFlags(LayoutConstants.columnHeaders[3], (short) (columnXBase + LayoutConstants.widthMinus19 - scrollbarWidth), headerYpos, LayoutConstants.panelWidth - LayoutConstants.widthMinus19, 20, (short) 17, 0);

            drawList(g, mode, GameState.getInstance().units, (short) 12, (short) (tabYpos + 25), selectedIndex, scrollOffset3, visibleRows);

        } else if (currentTab2 == 1) {
            int columnXBase = 12;

            final short tabYpos = cursor.getRectA()[1];
            final short headerYpos = (short) (tabYpos + 5);

            GraphicsUtil.drawStringFlags(LayoutConstants.columnHeaders[0], (short) (columnXBase + 20 - scrollbarWidth), headerYpos, LayoutConstants.panelWidth - 20, 20, (short) 6, 0);

            GraphicsUtil.drawStringFlags(LayoutConstants.columnHeaders[1], (short) (columnXBase + LayoutConstants.thirdWidth - scrollbarWidth), headerYpos, LayoutConstants.panelWidth - LayoutConstants.thirdWidth, 20, (short) 6, 0);

            GraphicsUtil.drawStringFlags(LayoutConstants.columnHeaders[2], (short) (columnXBase + LayoutConstants.fiveSeventhsWidth - scrollbarWidth), headerYpos, LayoutConstants.panelWidth - LayoutConstants.fiveSeventhsWidth, 20, (short) 6, 0);

            // Differs from tab 0 only in the flags value (10, not 17) given for the fourth header.
            GraphicsUtil.drawStringFlags(LayoutConstants.columnHeaders[3], (short) (columnXBase + LayoutConstants.widthMinus19 - scrollbarWidth), headerYpos, LayoutConstants.panelWidth - LayoutConstants.widthMinus19, 20, (short) 10, 0);

            drawList(g, mode, GameState.getInstance().unitsAlt, (short) 12, (short) (tabYpos + 25), selectedIndex, scrollOffset3, visibleRows);

        } else if (currentTab2 == 2) {

            int columnXBase = 12;
            final short tabYpos = cursor.getRectA()[1];
            final short headerYpos = (short) (tabYpos + 5);

            // Item headers in tab 2 are not shifted for the scrollbar; the third header spans the
            // full panel width from the base x and is placed by its flags value.
            GraphicsUtil.drawStringFlags(LayoutConstants.itemColumnHeaders[0], (short) (columnXBase + 0), headerYpos, LayoutConstants.panelWidth - 0, 20, (short) 6, 0);

            GraphicsUtil.drawStringFlags(LayoutConstants.itemColumnHeaders[1], (short) (columnXBase + LayoutConstants.threeFifthsWidth), headerYpos, LayoutConstants.panelWidth - LayoutConstants.threeFifthsWidth, 20, (short) 6, 0);

            GraphicsUtil.drawStringFlags(LayoutConstants.itemColumnHeaders[2], columnXBase, headerYpos, LayoutConstants.panelWidth, 20, (short) 10, 0);

            final int sectionPadding = 25;
            drawList(g, mode, GameState.getInstance().itemList, (short) columnXBase, (short) (tabYpos + sectionPadding), selectedIndex, scrollOffset3, (byte) 3, sectionPadding);
        }

        if (drawHighlight) {
            drawRatingPanel(g);
        }

        // Places the skill-point line one font height plus 4 px above the bottom edge, centred
        // horizontally.
        int dims1 = GameConfig.manaPoints - GameConfig.fontHeight - 4;

        g.setColor(0);
        g.drawString("Điểm kỹ năng:" + BattleUnit.instance.skillPoints, GameConfig.hitPoints / 2, dims1, Graphics.TOP | Graphics.HCENTER);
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
        int h1 = GameConfig.manaPoints - 38 - 31 - 12;
        int w1 = GameConfig.hitPoints - 24;

        int start = 18;
        int offy = 46;
        // For a width of 240, `w1` = 216 and the text width is 204; that width is used both for
        // the border and for wrapping.
        int textWidth = w1 - 12;
        int halfH1 = h1 - 8 >> 1;
        GraphicsUtil.drawBorder(start, offy, textWidth, halfH1, new int[]{14995858, 16642234}, true);

        Unit unit = null;
        String[] lines = null;
        if (currentTab2 == 0) {
            unit = (Unit) GameState.getInstance().units.elementAt(getInstance().getSlotCount());

            String str2 = TextWrapper.parseTags(unit.title);
            lines = TextWrapper.wrapText(str2, textWidth);
        } else {
            unit = (Unit) GameState.getInstance().unitsAlt.elementAt(getInstance().getSlotCount());

            String str2 = TextWrapper.parseTags(unit.title);
            lines = TextWrapper.wrapText(str2, textWidth);
        }

        GraphicsUtil.drawString(sampleText2, GameConfig.hitPoints >> 1, offy, 9263661, Graphics.TOP | Graphics.HCENTER);
        // The visible text height is the box height less the heading line and half a font height,
        // plus 2 px, so the wrapped lines stay inside the border.
        TextWrapper.drawScrollListReverse(g, lines, start, offy + GameConfig.fontHeight, halfH1 - (GameConfig.fontHeight >> 1) + 2 - GameConfig.fontHeight, 9263661, Graphics.TOP | Graphics.LEFT);

        GraphicsUtil.drawBorder(start, offy + halfH1 + 4, textWidth, halfH1, new int[]{14995858, 16642234}, true);

        Unit unit1 = null;
        String[] lines1 = null;
        if (currentTab2 == 0) {
            unit1 = (Unit) GameState.getInstance().units.elementAt(getInstance().getSlotCount());

            String str2 = TextWrapper.parseTags(unit1.nickname);
            lines1 = TextWrapper.wrapText(str2, textWidth);
        } else {
            unit1 = (Unit) GameState.getInstance().unitsAlt.elementAt(getInstance().getSlotCount());

            String str2 = TextWrapper.parseTags(unit1.nickname);
            lines1 = TextWrapper.wrapText(str2, textWidth);
        }

        GraphicsUtil.drawString(sampleText3, GameConfig.hitPoints >> 1, offy + halfH1 + 4, 9263661, Graphics.TOP | Graphics.HCENTER);
        TextWrapper.drawScrollListReverse(g, lines1, start, offy + halfH1 + 4 + GameConfig.fontHeight, halfH1 - (GameConfig.fontHeight >> 1) + 2 - GameConfig.fontHeight, 9263661, Graphics.TOP | Graphics.LEFT);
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
        PlayerData info = null;

        if (GameState.getInstance().subItemMap != null && GameState.getInstance().subItemMap.containsKey(new Integer(command))) {
            info = (PlayerData) GameState.getInstance().subItemMap.get(new Integer(command));

            if (info != null) {
                NetworkSender.getInstance().sendItemAction(info.timestamp, index);
            }
        }
    }

}
