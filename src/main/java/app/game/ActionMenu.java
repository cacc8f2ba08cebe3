/*
 * Implements a single shared pop-up list of numbered action labels: a caller runs load and then
 * open with a menu type and labels, and the screen loop drives update and render. Key presses,
 * soft keys and taps move a highlight through a scrolling window of visibleRows rows, and picking
 * an entry passes its absolute index to executeItem. executeItem switches on the menu type
 * recorded by open, matches the picked label by substring, and then calls into game state, network
 * requests, forms, text panels or confirmation screens. It then navigates back to the screen
 * recorded by open, except where an entry reopens this menu with a new list. setItems works out
 * the layout once, and drawing and tap hit-testing both reuse it.
 */
package app.game;

import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

// 行为选择菜单：显示可执行操作列表并处理所选操作

public class ActionMenu implements GameScreen {
    /**
     * Passed to drawSoftKeys on every render; setActive is the only method in this class that
     * changes it.
     */
    public boolean visible;
    /**
     * Fixed message texts, assigned once in the constructor and never reassigned afterwards.
     */
    private final String msgTooFar;
    private final String msgIssued;
    private final String msgInvite;
    private final String msgGiveUp;
    private final String msgCannotEquip;
    private final String msgLevelLow;
    private final String msgStateInvalid;
    private final String msgBagFull;
    private final String msgUpgradeCost;
    private final String msgPointsGain;
    private final String msgMissingMaterial;
    private final String msgTrade;
    /**
     * Menu type given to open. It picks the soft-key cells there and the case that executeItem
     * runs. It is also passed on to TextMenu, TradeScreen, ComposeForm and sendItemExchange
     * callers so those screens receive the same type.
     */
    public byte actionType;
    /**
     * Highlighted row inside the visible window, not an index into items; the keyboard, soft-key
     * and tap paths execute selectedIndex + scrollOffset.
     */
    public byte selectedIndex;
    /**
     * Index of the first item shown; it stays 0 while every item fits in visibleRows.
     */
    private byte scrollOffset;
    /**
     * Window height in rows, copied from GameConfig.rowCount when the instance is built and not
     * changed later.
     */
    private byte visibleRows;
    /**
     * Text metrics written by setItems: [0] box height, [1] widest label width, [2] y of the first
     * row, [3] x of the labels. load gives it only three slots, so open must run before render,
     * because paintItems and handlePointer read the fourth.
     */
    public short[] layout;
    /**
     * Box bounds [x, y, width, height] cached by setItems; update treats a tap outside them as a
     * request to go back to the caller.
     */
    public short[] layoutResult;
    /**
     * Labels with a one-based "n." prefix added by setItems; executeItem matches them with
     * indexOf, so the prefix does not stop a label test from matching.
     */
    public String[] items;
    private byte[] cellValues; // 底部软键的三个显示参数
    /**
     * Screen id given to open; navigate returns there after an action, on the back key, or on a
     * tap outside the box.
     */
    private byte returnScreen;
    private final byte maxRows = 5;

    public final int highlightColor;
    public final int whiteColor;

    // 静态单例引用
    public static ActionMenu instance;

    // 静态变量初始化块
    static {
        // 注册 ActionMenu 类到静态管理器（索引 9）
        Static.regClass(9);
        // 调用静态初始化清理方法
        cinitclone();
    }

    /**
     * Builds the instance lazily. The constructor stores this in instance itself, which is why the
     * result of new is not assigned here. After release, clears or the static initialiser, the
     * next call builds a fresh object, which needs load and open again before use.
     */
    public static ActionMenu getInstance() {
        if (instance == null) {
            new ActionMenu();
        }
        return instance;
    }

    /**
     * Fills the fixed texts and colours, publishes itself as the shared instance and reads the row
     * count; the arrays stay null until load runs.
     */
    public ActionMenu() {
        this.msgTooFar = "Khoảng cách quá xa";
        this.msgIssued = "Ban hành";
        this.msgInvite = "Lời mời";
        this.msgGiveUp = "Từ bỏ";
        this.msgCannotEquip = "Không thể Trang bị";
        this.msgLevelLow = "Trình độ của bạn không đủ";
        this.msgStateInvalid = "Trạng thái hiện tại không thể được đúc";
        this.msgBagFull = "Ba lô của bạn đã đầy";
        this.msgUpgradeCost = "Nâng cấp sẽ có giá";
        this.msgPointsGain = "Điểm, tăng 8";
        this.msgMissingMaterial = "Thiếu nguyên liệu";
        this.msgTrade = "Trao đổi";
        this.highlightColor = 0x46AAC5; // 4631237
        this.whiteColor = 0xFFFFFF;     // 16777215
        instance = this;
        visibleRows = GameConfig.rowCount;
    }

    /**
     * Puts the highlight back on the first row and allocates the soft-key cells and layout arrays.
     * executeItem calls it before reopening this menu with a new list, so the old scroll position
     * does not carry over to the new labels.
     */
    public void load() {
        selectedIndex = 0;
        scrollOffset = 0;
        cellValues = new byte[3];
        layout = new short[3];
        layoutResult = new short[4];
    }

    /**
     * Drops the shared reference and the arrays; a caller that keeps this object must call load
     * and open again before it renders or updates it.
     */
    public void release() {
        instance = null;
        cellValues = null;
        layout = null;
        items = null;
    }
    
    /**
     * Narrows each argument to a byte; cellValues must already have been allocated by load, or
     * this throws.
     */
    private void setCells(int a, int b, int c) {
        cellValues[0] = (byte)a;
        cellValues[1] = (byte)b;
        cellValues[2] = (byte)c;
    }

    /**
     * 打开菜单：记录返回界面、设置菜单项与软键显示参数
     * @param callerNode 关闭菜单后返回的界面
     * @param param 菜单类型
     * @param items 操作项目
     */
    public void open(byte callerNode, byte param, String[] items) {
        // Stored before anything else, so every exit path, including one triggered from a list
        // that a handler reopens later, returns to this caller.
        this.returnScreen = callerNode;
        // Rebuilds the labels and replaces the layout array from load with a four-slot one, so
        // this call has to come after load.
        setItems(items);
        this.actionType = param;
        
        // Menu types -3 and -4 get the cells (0, 0, 2), type -1 gets (1, 100, 100) and every other
        // type gets (1, 0, 2); render passes these to drawSoftKeys unchanged.
        if (param == -3 || param == -4) {
            setCells(0, 0, 2);
        } else if (param == -1) {
            setCells(1, 100, 100);
        } else {
            setCells(1, 0, 2);
        }
    }

    // 渲染菜单与背景
    public void render(Graphics g) {
        // Background first, then rows, then soft keys on top; paintItems draws inside the box that
        // paintBackground computes from the same layout.
        paintBackground(g);
        paintItems(g);
        GameScreen2.getInstance().drawSoftKeys(g, cellValues[0], cellValues[1], cellValues[2], visible);
    }

    // 设置可见性
    public void setActive(boolean active) {
        visible = active;
    }

    // 帧更新：处理方向键/点击/菜单确认与返回
    public void update(int delta) {
        // Holds the list index returned by findFreeSlot, used only by the last keyboard branch.
        byte selectedTarget;
        
        // When key 65536 or key 262144 is released, the current pick runs at once (the else branch
        // below). Otherwise the remaining keys are tested in order and at most one of them acts
        // per frame. Pointer handling below runs in either case.
        if (!GameScreen2.getInstance().isKeyReleased(65536) && !GameScreen2.getInstance().isKeyReleased(262144)) {
            if (GameScreen2.getInstance().isKeyPressed(65536) || GameScreen2.getInstance().isKeyPressed(262144)) {
                // A press only shows the left button as pressed; the action waits for the matching
                // release in a later frame.
                GameScreen2.getInstance().leftButtonStyle = 1;
            } else if (GameScreen2.getInstance().isKeyReleased(131072)) {
                GameScreen2.getInstance().rightButtonStyle = 0;
                // Releasing 131072 resets the right button style and returns to the caller without
                // running any item.
                ScreenManager.getInstance().navigate((int) returnScreen);
            } else if (GameScreen2.getInstance().isKeyPressed(131072)) {
                // Only the pressed look changes here; leaving happens on the release branch above.
                GameScreen2.getInstance().rightButtonStyle = 1; // 右软键按下时的效果
            } else if (GameScreen2.getInstance().isKeyPressed(8192)) {
                // 选中项下移，到底后回到第一项
                byte an = visibleRows;
                // Down key: when all n items fit, rows 0 to n-2 step down by one, and the last row
                // wraps to row 0 with scrollOffset 0. Example: 4 items and selectedIndex 3; 3 < 3
                // fails, scrollOffset becomes 1, then 1 >= 4 - visibleRows + 1 resets both to 0.
                // Longer lists scroll the window to the last item, then wrap to the top.
                byte now = (byte)items.length;
                if (selectedIndex < (an < now ? (an - 1) : (now - 1))) {
                    selectedIndex++;
                } else {
                    // Worked example for a long list: with 7 items and 5 rows, pressing down on
                    // row 4 raises scrollOffset to 1 and then 2, showing items 5 and 6. The next
                    // press makes it 3, which reaches 7 - 5 + 1, so the window jumps back to item
                    // 0.
                    selectedIndex = (byte)(an - 1);
                    scrollOffset++;
                    if (scrollOffset >= now - an + 1) {
                        scrollOffset = 0;
                        selectedIndex = 0;
                    }
                }
            } else if (GameScreen2.getInstance().isKeyPressed(4096)) {
                // 选中项上移
                byte an = visibleRows;
                byte now = (byte)items.length;
                // Up on the top row scrolls the window back by one; once scrollOffset would fall
                // below 0, the highlight wraps to the last item. Example: 7 items and 5 rows at
                // the top gives scrollOffset 2 and selectedIndex 4, that is item 6; with 3 items
                // it gives scrollOffset 0 and selectedIndex 2.
                if (selectedIndex <= 0) {
                    selectedIndex = 0;
                    scrollOffset--;
                    if (scrollOffset < 0) {
                        scrollOffset = (byte)((an < now) ? (now - an) : 0);
                        selectedIndex = (byte)((an < now) ? (an - 1) : (now - 1));
                    }
                } else {
                    // Inside the window the highlight moves up without scrolling.
                    selectedIndex--;
                }
            } else if ((selectedTarget = GameScreen2.getInstance().findFreeSlot(false)) >= 0 && selectedTarget < items.length) {
                GameScreen2.getInstance().leftButtonStyle = 0;
                // For a target above visibleRows, the highlight goes to the last row and the
                // window starts at target - visibleRows; otherwise the target row is highlighted
                // with no scroll.
                if (selectedTarget > visibleRows) {
                    selectedIndex = (byte)(visibleRows - 1);
                    scrollOffset = (byte)(selectedTarget - visibleRows);
                } else {
                    selectedIndex = selectedTarget;
                    scrollOffset = 0;
                }
                // Runs the target index as found, not the selectedIndex + scrollOffset sum set
                // just above.
                executeItem(selectedTarget);
            }
        } else {
            // Release path: resets the left button style and runs the item under the highlight.
            GameScreen2.getInstance().leftButtonStyle = 0;
            executeItem((byte)(selectedIndex + scrollOffset));
        }
        
        // 处理指针事件
        if (GameScreen2.getInstance().hasPointerEvents && GameScreen2.getInstance().pointerDown) {
            // 检查左右软键区域
            if (actionType == -1) {
                // Only menu type -1 has these extra hit boxes: two 54 by 24 rectangles whose top
                // is at mpBonus - menuTabA - 53. The left one starts at x 0, and the right one
                // ends at the hpBonus width. Left runs the current item and right goes back.
                if (GameScreen2.getInstance().consumeTapInside(0, GameConfig.mpBonus - GameConfig.menuTabA - 27 - 26, 54, 24)) {
                    GameScreen2.getInstance().leftButtonStyle = 0;
                    executeItem((byte)(selectedIndex + scrollOffset));
                } else if (GameScreen2.getInstance().consumeTapInside(GameConfig.hpBonus - 54, GameConfig.mpBonus - GameConfig.menuTabA - 27 - 26, 54, 24)) {
                    // Resets the pressed style before leaving, the same as the keyboard release of
                    // 131072.
                    GameScreen2.getInstance().rightButtonStyle = 0;
                    ScreenManager.getInstance().navigate((int) returnScreen);
                }
            }
            // 软键点击、框外点击或菜单项点击
            if (GameScreen2.getInstance().isLeftButtonTapped()) {
                GameScreen2.getInstance().leftButtonStyle = 0;
                executeItem((byte)(selectedIndex + scrollOffset));
            } else if (GameScreen2.getInstance().isRightButtonTapped() || GameScreen2.getInstance().isTapOutsideBox(layoutResult[0], layoutResult[1], layoutResult[2], layoutResult[3])) {
                GameScreen2.getInstance().rightButtonStyle = 0;
                ScreenManager.getInstance().navigate((int) returnScreen);
            } else {
                // Taps inside the box but off the soft keys select or run a row.
                handlePointer();
            }
        }
    }

    // 根据菜单类型执行所选菜单项，结束后返回调用界面
    private void executeItem(byte byteA) {
        // Only the two branches that reopen this menu with a new list clear it, so that the new
        // list stays on screen instead of being closed at once.
        boolean hasFlag = true;              // 是否在结束时返回调用界面
        String operationCode = items[byteA];             // 所选菜单项文本
        // Stores the absolute index of the pick in shared state before any handler runs, so the
        // handlers and the screens they open can read it.
        GameState.getInstance().difficulty = byteA;
        
        // Cases follow the menu type set by open. Within a case, the first label test that matches
        // wins, so a label that contains an earlier tested word takes that earlier branch. A type
        // with no case only returns to the caller.
        switch (actionType) {
            case -127: {
                if (operationCode.indexOf("Chấp nhận nhiệm vụ") != -1) {
                    ChatManager.getInstance().acceptQuest((byte)0, (byte)0);
                    // navigate(3) runs first, and the closing navigate to returnScreen still
                    // follows it, because hasFlag stays true here.
                    ScreenManager.getInstance().navigate(3);
                }
                break;
            }
            case -85: {
                MenuData menuData = null;
                if (GameState.getInstance().todoList != null) {
                    menuData = (MenuData)GameState.getInstance().todoList.elementAt(ChatManager.getInstance().getSelectedRow());
                }
                if (operationCode.indexOf("Kiểm tra") != -1) {
                    GameScreen2.getInstance().setIngame(true);
                    // Sets the in-game flag before sending, as most server requests in this method
                    // do.
                    NetworkSender.getInstance().requestDetail(menuData.title);
                } else if (operationCode.indexOf("Bài viết") != -1) {
                    ComposeForm.getInstance().openArticle();
                } else if (operationCode.indexOf("Trả lời") != -1) {
                    ComposeForm.getInstance().openReply(menuData.title, menuData.label, menuData.caption);
                } else if (operationCode.indexOf("Bài viết của tôi") != -1) {
                    // 无操作
                } else if (operationCode.indexOf("Bài viết tinh túy") != -1) {
                    // 无操作
                }
                break;
            }
            case -72:
            case -35: {
                // Collects at most one warning text, so that a single toast is shown after all the
                // label tests.
                String feedbackText = null;
                // Tested on its own rather than as part of the else-if chain below, so a label
                // containing this text and a later one would run both actions.
                if (operationCode.indexOf("Mặt hàng mua") != -1) {
                    ChatManager.getInstance().openBuyList();
                }
                if (operationCode.indexOf("Mở cửa hàng") != -1) {
                    // Opening the stall needs at least one entry in pendingTable and a stall that
                    // is not already open; only then is the request sent.
                    if (GameState.getInstance().pendingTable == null || GameState.getInstance().pendingTable.isEmpty()) {
                        feedbackText = "Không có mặt hàng trong gian hàng của bạn.";
                    } else if (PlayerHero.instance.storeOpen) {
                        feedbackText = "Cửa hàng của bạn đang mở";
                    } else {
                        GameScreen2.getInstance().setIngame(true);
                        NetworkSender.getInstance().requestShop();
                    }
                } else if (operationCode.indexOf("Đóng cửa hàng") != -1) {
                    // Closing an open stall opens BattleHud panel 17 rather than sending anything
                    // from here.
                    if (PlayerHero.instance.storeOpen) {
                        BattleHud.getInstance().openPanel((byte)17);
                    } else {
                        feedbackText = "Cửa hàng của bạn không mở";
                    }
                } else if (operationCode.indexOf("Thay đổi tên cửa hàng") != -1) {
                    ComposeForm.getInstance().showForm((byte)-101);
                } else if (operationCode.indexOf("Xem thuộc tính") != -1) {
                    String repr;
                    String description;
                    int vi;
                    // viewType 0 reads the entry under entrySelector from pendingTable, and
                    // viewType 2 reads the bag entry under itemSelector from cacheTable; any other
                    // view shows nothing.
                    byte vt = ChatManager.getInstance().viewType;
                    if (vt == 0) {
                        description = ((UnitData)GameState.getInstance().pendingTable.get(new Integer(ChatManager.getInstance().entrySelector.getKey()))).description;
                        repr = ((UnitData)GameState.getInstance().pendingTable.get(new Integer(ChatManager.getInstance().entrySelector.getKey()))).author;
                        vi = ((UnitData)GameState.getInstance().pendingTable.get(new Integer(ChatManager.getInstance().entrySelector.getKey()))).exp;
                        // An empty description means the text has not been loaded: the info is
                        // requested and the panel opens blank through reset, to be filled later. A
                        // non-empty description is shown at once with setText.
                        if (description.equals("")) {
                            BattleHud.getInstance().requestItemInfo(GameState.getInstance().pendingTable, ChatManager.getInstance().entrySelector.getKey());
                            new TextMenu(repr, vi, actionType);
                            TextMenu.getInstance().reset();
                        } else {
                            new TextMenu(repr, vi, actionType);
                            TextMenu.getInstance().setText(description);
                        }
                    } else {
                        // Re-reads viewType; only value 2 is handled on this side.
                        vt = ChatManager.getInstance().viewType;
                        if (vt == 2) {
                            description = ((UnitData)GameState.getInstance().cacheTable.get(new Integer(GameState.getInstance().itemSelector.getKey()))).description;
                            repr = ((UnitData)GameState.getInstance().cacheTable.get(new Integer(GameState.getInstance().itemSelector.getKey()))).author;
                            vi = ((UnitData)GameState.getInstance().cacheTable.get(new Integer(GameState.getInstance().itemSelector.getKey()))).exp;
                            if (description.equals("")) {
                                BattleHud.getInstance().requestItemInfo(GameState.getInstance().cacheTable, GameState.getInstance().itemSelector.getKey());
                                new TextMenu(repr, vi, actionType);
                                TextMenu.getInstance().reset();
                            } else {
                                new TextMenu(repr, vi, actionType);
                                TextMenu.getInstance().setText(description);
                            }
                        }
                    }
                } else if (operationCode.indexOf("Thay đổi giá") != -1) {
                    // The price prompt embeds the entry's author text. stageId 3 marks this
                    // prompt, which passes the menu index along and takes 999999999 as its numeric
                    // argument.
                    String detail = ((UnitData)GameState.getInstance().pendingTable.get(new Integer(ChatManager.getInstance().entrySelector.getKey()))).author;
                    StringBuffer sb = new StringBuffer();
                    sb.append("Vui lòng nhập");
                    sb.append(detail);
                    sb.append("Thay đổi giá:");
                    GameState.getInstance().stageId = 3;
                    ChatManager.getInstance().openPrompt(sb.toString(), 999999999, -1, byteA);
                } else if (operationCode.indexOf("Thu hồi hàng hóa") != -1) {
                    // Entries with the enabled flag set are removed locally: bagCount drops by
                    // one, the table is nulled when it empties, and the list is refreshed. Other
                    // entries are withdrawn through a server request that carries the entry
                    // revision. Either way the pending selection is cleared and the menu rebuilt.
                    UnitData unitData = (UnitData)GameState.getInstance().pendingTable.get(new Integer(ChatManager.getInstance().entrySelector.getKey()));
                    if (unitData.enabled) {
                        GameState.getInstance().pendingTable.remove(new Integer(ChatManager.getInstance().entrySelector.getKey()));
                        ChatManager.getInstance().bagCount--;
                        if (GameState.getInstance().pendingTable.isEmpty()) {
                            GameState.getInstance().pendingTable = null;
                        }
                        ChatManager.getInstance().refreshList(GameState.getInstance().pendingTable, ChatManager.getInstance().entrySelector.getKey());
                    } else {
                        GameScreen2.getInstance().setIngame(true);
                        NetworkSender.getInstance().withdrawStallItem(ChatManager.getInstance().entrySelector.getKey(), unitData.revision);
                    }
                    ChatManager.getInstance().pendingIndex = -1;
                    ChatManager.getInstance().rebuildMenu();
                } else if (operationCode.indexOf("Kệ hàng hóa") != -1) {
                    // A new listing is refused once bagCount reaches the limit held in buttonGap,
                    // and only tier 0 items can be listed.
                    if (ChatManager.getInstance().bagCount >= GameState.getInstance().buttonGap) {
                        GameScreen2.getInstance().addToast("Không có thêm mục để thêm");
                    } else {
                        UnitData unitData = (UnitData)GameState.getInstance().cacheTable.get(new Integer(GameState.getInstance().itemSelector.getKey()));
                        if (unitData.tier == 0) {
                            short cost = unitData.cost;
                            // Stackable items (cost above 1) first ask for a quantity, with cost
                            // as the prompt ceiling and stageId 0; single items go straight to a
                            // total-price prompt marked by stageId 2.
                            if (cost > 1) {
                                GameState.getInstance().stageId = 0;
                                ChatManager.getInstance().openPrompt("Nhập số lượng bổ sung:", cost, -1, (byte)0);
                            } else {
                                GameState.getInstance().stageId = 2;
                                ChatManager.getInstance().openPrompt("Nhập tổng giá của mặt hàng để bán:", 999999999, -1, (byte)-1);
                            }
                        } else {
                            GameScreen2.getInstance().addToast("Mặt hàng này không thể được giao dịch");
                        }
                    }
                }
                // Shows the single warning chosen above, if any; the menu still returns to its
                // caller afterwards.
                if (feedbackText != null) {
                    GameScreen2.getInstance().addToast(feedbackText);
                }
                break;
            }
            case -51: {
                // Type -51 is a two-step picker driven by ChatManager.pendingMode and runs only
                // when both retryPackets and sentPackets exist. With pendingMode false, the pick
                // is read from ackPackets, pendingMode is set and a command is sent. With it true,
                // the pick is read from sentPackets, whose string columns 0, 2 and 3 are parsed
                // into a1, cellA and b.
                if (GameState.getInstance().retryPackets != null && GameState.getInstance().sentPackets != null) {
                    if (ChatManager.getInstance().pendingMode) {
                        byte cellA = Byte.parseByte(((String[])GameState.getInstance().sentPackets.elementAt(byteA))[2]);
                        byte a1 = Byte.parseByte(((String[])GameState.getInstance().sentPackets.elementAt(byteA))[0]);
                        ChatManager.getInstance().pendingType = a1;
                        byte b = Byte.parseByte(((String[])GameState.getInstance().sentPackets.elementAt(byteA))[3]);
                        // b 0 with a1 1 adds the selected retryPackets row as a friend, unless its
                        // label is the player's own name; b 0 with any other a1 sends command 1
                        // with a1 as the fourth argument.
                        if (b == 0 && a1 == 1) {
                            Item2 target = (Item2)GameState.getInstance().retryPackets.elementAt(ChatManager.getInstance().getSelectedRow());
                            if (target.label.equals(PlayerHero.instance.playerName)) {
                                GameScreen2.getInstance().addToast("Không thể thêm bạn làm bạn");
                            } else {
                                NetworkSender.getInstance().addRelation((byte)2, (byte)1, target.label);
                            }
                        } else if (b == 0 && a1 != 1) {
                            GameScreen2.getInstance().setIngame(true);
                            NetworkSender.getInstance().sendCommand((byte)1, cellA, ChatManager.getInstance().pendingTarget, a1, (byte)0);
                        } else if (b == 1) {
                            ChatManager.getInstance().pendingMode = false;
                            if (GameState.getInstance().ackPackets != null) {
                                Vector tmp = (Vector)GameState.getInstance().itemCache.get(new Integer(a1));
                                String[] options = new String[GameState.getInstance().ackPackets.size()];
                                for (int i = 0; i < options.length; i++) {
                                    options[i] = ((String[])tmp.elementAt(i))[1];
                                }
                                hasFlag = false;
                                load();
                                open((byte)5, actionType, options);
                            }
                        }
                    } else {
                        // First step: column 0 of the picked ackPackets row becomes the last
                        // command byte, next to the pendingType saved by the previous second step.
                        ChatManager.getInstance().pendingMode = true;
                        byte cellA = Byte.parseByte(((String[])GameState.getInstance().ackPackets.elementAt(byteA))[2]);
                        byte a1 = Byte.parseByte(((String[])GameState.getInstance().ackPackets.elementAt(byteA))[0]);
                        GameScreen2.getInstance().setIngame(true);
                        NetworkSender.getInstance().sendCommand((byte)1, cellA, ChatManager.getInstance().pendingTarget, ChatManager.getInstance().pendingType, a1);
                    }
                }
                break;
            }
            case -50: {
                // Actions on playerList.targetName. The breakup label only opens a confirmation
                // screen (screen 7), and the last two labels send sendMarriageAction with 4 and 3
                // at once.
                if (operationCode.indexOf("Đặt người yêu") != -1) {
                    ComposeForm.getInstance().channelChoice = "Thêm";
                    ComposeForm.getInstance().showForm((byte)20);
                } else if (operationCode.indexOf("Tuyên bố kết hôn") != -1) {
                    new TextMenu("Quan hệ hôn nhân", 0, actionType);
                    TextMenu.getInstance().setText("Lời khuyên về hôn nhân: Xin chào, sau khi giá trị tình yêu đạt 3000, bạn có thể mang nhẫn cưới và nhóm người yêu của bạn đi tìm ông già để đăng ký và kết hôn.");
                } else if (operationCode.indexOf("Trò chuyện riêng tư") != -1) {
                    ComposeForm.getInstance().openChatStart(GameState.getInstance().playerList.targetName);
                } else if (operationCode.indexOf("Chia tay") != -1) {
                    ScreenManager.getInstance().showScreen((byte)7);
                    // The confirmation text embeds the target name, and actionType lets
                    // TradeScreen know which menu asked.
                    TradeScreen.getInstance().openMessage(actionType, "Bạn chắc chắn" + GameState.getInstance().playerList.targetName + "Chia tay?", (byte)2);
                } else if (operationCode.indexOf("Đội mời") != -1) {
                    NetworkSender.getInstance().inviteToTeam(GameState.getInstance().playerList.targetName);
                } else if (operationCode.indexOf("Chuyển khoản") != -1) {
                    GameScreen2.getInstance().setIngame(true);
                    NetworkSender.getInstance().sendMarriageAction((byte)4);
                } else if (operationCode.indexOf("Buộc ly hôn") != -1) {
                    GameScreen2.getInstance().setIngame(true);
                    NetworkSender.getInstance().sendMarriageAction((byte)3);
                }
                break;
            }
            case -48: {
                // Actions on the pendingEntries row that findIndex locates from cursorIndex;
                // nothing happens when pendingEntries is null.
                if (ChatManager.getInstance().pendingEntries != null) {
                    Item2 target = (Item2)ChatManager.getInstance().pendingEntries.elementAt(ChatManager.getInstance().findIndex((byte)ChatManager.getInstance().cursorIndex, ChatManager.getInstance().pendingEntries));
                    if (operationCode.indexOf("Kiểm tra") != -1) {
                        new TextMenu("Dữ liệu nhân vật", 0, actionType);
                        GameScreen2.getInstance().setIngame(true);
                        // A locked entry is looked up by id and any other entry by name; the "Dữ
                        // liệu nhân vật" panel is opened before the request is sent.
                        if (target.locked) {
                            NetworkSender.getInstance().requestPlayerInfo((byte)1, target.id, "");
                        } else {
                            NetworkSender.getInstance().requestPlayerInfoByName(target.label);
                        }
                    } else if (operationCode.indexOf("Trò chuyện riêng tư") != -1) {
                        ComposeForm.getInstance().openChatStart(target.label);
                    } else if (operationCode.indexOf("Đội mời") != -1) {
                        NetworkSender.getInstance().inviteToTeam(target.label);
                    } else if (operationCode.indexOf("Từ bỏ") != -1) {
                        ScreenManager.getInstance().showScreen((byte)7);
                        // This confirmation and the next one open screen 7 with the same text and
                        // actionType.
                        TradeScreen.getInstance().openMessage(actionType, "Bạn có muốn" + target.label + "Từ mối quan hệ cố vấn?", (byte)2);
                    } else if (operationCode.indexOf("Disengage") != -1) {
                        ScreenManager.getInstance().showScreen((byte)7);
                        TradeScreen.getInstance().openMessage(actionType, "Bạn có muốn" + target.label + "Từ mối quan hệ cố vấn?", (byte)2);
                    }
                }
                break;
            }
            case -45:
                // Any pick of type -45 requests the target whose id textRenderer holds; the label
                // is not checked.
                NetworkSender.getInstance().requestTarget(GameState.getInstance().textRenderer.id);
                break;
            case -44: {
                if (operationCode.indexOf("Kiểm tra") != -1) {
                    String key = ((ItemData)GameState.getInstance().todoList.elementAt(ChatManager.getInstance().getSelectedRow())).title;
                    int vi = ((ItemData)GameState.getInstance().todoList.elementAt(ChatManager.getInstance().getSelectedRow())).level;
                    String description = ((ItemData)GameState.getInstance().todoList.elementAt(ChatManager.getInstance().getSelectedRow())).lines;
                    new TextMenu(key, vi, actionType);
                    TextMenu.getInstance().setText(description);
                } else if (operationCode.indexOf("Trao đổi") != -1) {
                    // Exchange is refused when the row's weight is 0 or less. Otherwise, and for
                    // any other label, sendItemExchange gets the visible row and the scroll offset
                    // as two separate shorts, not their sum.
                    if (((ItemData)GameState.getInstance().todoList.elementAt(ChatManager.getInstance().getSelectedRow())).weight <= 0) {
                        GameScreen2.getInstance().addToast("Thiếu nguyên liệu");
                    } else {
                        NetworkSender.getInstance().sendItemExchange((short)selectedIndex, (short)scrollOffset, 0);
                    }
                } else {
                    NetworkSender.getInstance().sendItemExchange((short)selectedIndex, (short)scrollOffset, 0);
                }
                break;
            }
            case -43: {
                Hashtable targetKey = null;
                UnitData unitData = null;
                byte selIdx = 0;
                // The source table depends on GameConfig.loginState: 10 reads taskTable with the
                // errorDialog key, and 21 to 25 read the rewardTable entry for the current tab
                // label with the itemSelector key. For other states, or a key not in the table,
                // unitData stays null and the view branch shows nothing.
                switch (GameConfig.loginState) {
                    case 10:
                        targetKey = GameState.getInstance().taskTable;
                        selIdx = GameState.getInstance().errorDialog.getKey();
                        if (targetKey != null && targetKey.containsKey(new Integer(selIdx))) {
                            unitData = (UnitData)targetKey.get(new Integer(selIdx));
                        }
                        break;
                    case 21:
                    case 22:
                    case 23:
                    case 24:
                    case 25: {
                        String label = GameState.getInstance().buttonLabels[ChatManager.getInstance().tabSelector.getSelectedIndex()];
                        targetKey = (Hashtable)GameState.getInstance().rewardTable.get(label);
                        selIdx = GameState.getInstance().itemSelector.getKey();
                        if (targetKey != null && targetKey.containsKey(new Integer(selIdx))) {
                            unitData = (UnitData)targetKey.get(new Integer(selIdx));
                        }
                        break;
                    }
                    default:
                        break;
                }
                if (operationCode.indexOf("Xem thuộc tính") != -1) {
                    if (unitData != null) {
                        String key = unitData.author;
                        int col;
                        // A zero maxHp gives the fixed colour 6579300, and any other value makes
                        // the item's exp the title colour. The " +status" suffix is added only on
                        // the fetch path, while the description is still empty.
                        if (unitData.maxHp == 0) {
                            col = 6579300;
                        } else {
                            col = unitData.exp;
                        }
                        String description = unitData.description;
                        byte status = unitData.status;
                        if (description.equals("")) {
                            BattleHud.getInstance().requestItemInfo(targetKey, selIdx);
                            new TextMenu((status > 0 ? key + " +" + status : key), col, actionType);
                            TextMenu.getInstance().reset();
                        } else {
                            new TextMenu(key, col, actionType);
                            TextMenu.getInstance().setText(description);
                        }
                    }
                } else if (operationCode.indexOf("Đưa ra") != -1) {
                    // Stackable items ask for a count starting from defaultCount, and a single
                    // item is exchanged at once with the menu index, 0 and mode 1. This branch and
                    // the next one expect unitData to have been found.
                    if (unitData.cost > 1) {
                        ChatManager.getInstance().openPrompt("Số lượng đầu vào", ChatManager.getInstance().defaultCount, 0, (byte)0);
                    } else {
                        NetworkSender.getInstance().sendItemExchange((short)byteA, (short)0, 1);
                    }
                } else if (operationCode.indexOf("Gửi tiền") != -1) {
                    if (unitData.cost > 1) {
                        ChatManager.getInstance().openPrompt("Số lượng đầu vào", ChatManager.getInstance().defaultCount, 0, (byte)0);
                    } else {
                        NetworkSender.getInstance().sendItemExchange((short)byteA, (short)0, 1);
                    }
                }
                break;
            }
            case -39: {
                if (operationCode.indexOf("Xem thuộc tính") != -1) {
                    Hashtable targetKey = null;
                    UnitData unitData = null;
                    byte selIdx = 0;
                    // loginState 2 reads the rankTable page chosen in pageList with the
                    // errorDialog key, and 3 reads the rewardTable tab with the itemSelector key,
                    // as type -43 does.
                    switch (GameConfig.loginState) {
                        case 2: {
                            byte cellA = GameState.getInstance().pageList.getSelectedIndex();
                            targetKey = (Hashtable)GameState.getInstance().rankTable.get(new Integer(cellA));
                            selIdx = GameState.getInstance().errorDialog.getKey();
                            if (targetKey != null && targetKey.containsKey(new Integer(selIdx))) {
                                unitData = (UnitData)targetKey.get(new Integer(selIdx));
                            }
                            break;
                        }
                        case 3: {
                            String label = GameState.getInstance().buttonLabels[ChatManager.getInstance().tabSelector.getSelectedIndex()];
                            targetKey = (Hashtable)GameState.getInstance().rewardTable.get(label);
                            selIdx = GameState.getInstance().itemSelector.getKey();
                            if (targetKey != null && targetKey.containsKey(new Integer(selIdx))) {
                                unitData = (UnitData)targetKey.get(new Integer(selIdx));
                            }
                            break;
                        }
                        default:
                            break;
                    }
                    if (unitData != null) {
                        String key = unitData.author;
                        int col;
                        if (unitData.maxHp == 0) {
                            col = 6579300;
                        } else {
                            col = unitData.exp;
                        }
                        String description = unitData.description;
                        byte status = unitData.status;
                        if (description.equals("")) {
                            BattleHud.getInstance().requestItemInfo(targetKey, selIdx);
                            new TextMenu((status > 0 ? key + " +" + status : key), col, actionType);
                            TextMenu.getInstance().reset();
                        } else {
                            new TextMenu(key, col, actionType);
                            TextMenu.getInstance().setText(description);
                        }
                    }
                } else if (operationCode.indexOf("Cần bán") != -1) {
                    // Single buy and single sell both open the same openSell view; the bulk labels
                    // both open the count prompt.
                    ChatManager.getInstance().openSell();
                } else if (operationCode.indexOf("Bán nhiều") != -1) {
                    ChatManager.getInstance().openPrompt("Số lượng đầu vào", ChatManager.getInstance().defaultCount, 0, (byte)0);
                } else if (operationCode.indexOf("Mua hàng") != -1) {
                    ChatManager.getInstance().openSell();
                } else if (operationCode.indexOf("Mua nhiều") != -1) {
                    ChatManager.getInstance().openPrompt("Số lượng đầu vào", ChatManager.getInstance().defaultCount, 0, (byte)0);
                }
                // Runs for every pick of type -39, after whichever action matched.
                GameState.resourceCache.setActive(false);
                break;
            }
            case -36: {
                if (operationCode.indexOf("Kiểm tra") != -1) {
                    // Opens the selected mail and clears BattleHud's pending action flag.
                    ChatManager.getInstance().openMail(ChatManager.getInstance().getSelectedRow());
                    BattleHud.getInstance().pendingAction = false;
                } else if (operationCode.indexOf("Viết một tin nhắn") != -1) {
                    ComposeForm.getInstance().openMessageTo("", "");
                } else if (operationCode.indexOf("Xóa") != -1) {
                    ScreenManager.getInstance().showScreen((byte)7);
                    TradeScreen.getInstance().openMessage(actionType, "Bạn có chắc chắn muốn xóa tin nhắn này?", (byte)2);
                } else if (operationCode.indexOf("Trả lời") != -1) {
                    // A reply is addressed to the selected entry's caption, with the player's name
                    // followed by the reply label as the second form argument.
                    String detail = ((MessageEntry)GameState.getInstance().todoList.elementAt(ChatManager.getInstance().getSelectedRow())).caption;
                    StringBuffer op = new StringBuffer();
                    op.append(PlayerHero.instance.playerName);
                    op.append("Trả lời");
                    ComposeForm.getInstance().openMessageTo(detail, op.toString());
                }
                break;
            }
            case -33:
            case -32:
            case -31: {
                // Rows are paged 20 to a page with posX counted from 1. Example: posX 3, row 5
                // gives index 45.
                int al = (GameState.getInstance().posX - 1) * 20 + ChatManager.getInstance().getSelectedRow();
                if (operationCode.indexOf("Kiểm tra") != -1) {
                    new TextMenu("Dữ liệu nhân vật", 0, actionType);
                    GameScreen2.getInstance().setIngame(true);
                    if (((Item2)GameState.getInstance().todoList.elementAt(al)).locked) {
                        NetworkSender.getInstance().requestPlayerInfo((byte)1, ((Item2)GameState.getInstance().todoList.elementAt(al)).id, "");
                    } else {
                        NetworkSender.getInstance().requestPlayerInfoByName(((Item2)GameState.getInstance().todoList.elementAt(al)).label);
                    }
                } else if (operationCode.indexOf("Trò chuyện riêng tư") != -1) {
                    ComposeForm.getInstance().openChatStart(((Item2)GameState.getInstance().todoList.elementAt(al)).label);
                } else if (operationCode.indexOf("Gửi thư") != -1) {
                    String detail = ((Item2)GameState.getInstance().todoList.elementAt(al)).label;
                    ComposeForm.getInstance().openMessageTo(detail, "");
                } else if (operationCode.indexOf("Thêm một người bạn") != -1 || operationCode.indexOf("Thêm kẻ thù") != -1
                        || operationCode.indexOf("Thêm tên màu đen") != -1) {
                    ComposeForm.getInstance().channelChoice = "Thêm";
                    ComposeForm.getInstance().showForm((byte)20);
                } else if (operationCode.indexOf("Xóa") != -1) {
                    String detail = ((Item2)GameState.getInstance().todoList.elementAt(al)).label;
                    StringBuffer op = new StringBuffer();
                    op.append("Nó sẽ" + detail + "Xóa?");
                    ScreenManager.getInstance().showScreen((byte)7);
                    TradeScreen.getInstance().openMessage(actionType, op.toString(), (byte)2);
                } else if (operationCode.indexOf("Đội mời") != -1) {
                    NetworkSender.getInstance().inviteToTeam(((Item2)GameState.getInstance().todoList.elementAt(al)).label);
                } else if (operationCode.indexOf("Thêm biệt danh") != -1) {
                    // When rankList exists, the nickname is set and the list refreshed; otherwise
                    // a message form to that player opens instead.
                    String detail = ((Item2)GameState.getInstance().todoList.elementAt(al)).label;
                    if (GameState.getInstance().rankList != null) {
                        ComposeForm.getInstance().setNickname(detail);
                        ChatManager.getInstance().refresh();
                    } else {
                        ComposeForm.getInstance().openMessageTo(detail, "");
                    }
                }
                break;
            }
            case -11: {
                // Shop lookup: the table for the selected tab in sessionTable, then the entry
                // under itemSelector. Buying one sets zoomLevel to 1 and needs GameConfig.netState
                // of at least the entry's parentId. For example, 50 against 80 shows the top-up
                // toast. Buying many passes the entry's mode to the count prompt.
                Hashtable hashtable = (Hashtable)GameState.getInstance().sessionTable.get(new Integer(ChatManager.getInstance().tabSelector.getSelectedIndex()));
                if (operationCode.indexOf("Mua một") != -1) {
                    GameState.getInstance().zoomLevel = 1;
                    int parentId = ((UnitData)hashtable.get(new Integer(GameState.getInstance().itemSelector.getKey()))).parentId;
                    if (GameConfig.netState >= parentId) {
                        ChatManager.getInstance().buyOne();
                    } else {
                        GameScreen2.getInstance().addToast("Không đủ điểm, vui lòng nạp tiền trong trung tâm thương mại, bạn có thể được giảm giá nhiều hơn");
                    }
                } else if (operationCode.indexOf("Mua nhiều") != -1) {
                    byte mode = ((UnitData)hashtable.get(new Integer(GameState.getInstance().itemSelector.getKey()))).mode;
                    ChatManager.getInstance().openPrompt("Nhập số lượng mua", mode, 0, byteA);
                }
                break;
            }
            case -6: {
                if (operationCode.indexOf("Xem thuộc tính") != -1) {
                    // Monster entry keyed by the itemSelector index of ChatManager, with the same
                    // show-or-fetch rule on the description as the other property views.
                    UnitData monster = (UnitData)GameState.getInstance().monsterTable.get(new Integer(ChatManager.getInstance().itemSelector.getIndex()));
                    if (monster.description.equals("")) {
                        BattleHud.getInstance().requestItemInfo(GameState.getInstance().monsterTable, ChatManager.getInstance().itemSelector.getIndex());
                        new TextMenu((monster.status > 0 ? monster.author + " +" + monster.status : monster.author), monster.exp, actionType);
                        TextMenu.getInstance().reset();
                    } else {
                        new TextMenu(monster.author, monster.exp, actionType);
                        TextMenu.getInstance().setText(monster.description);
                    }
                }
                break;
            }
            case -4:
                // Map actions send sendMapRequest with mode 1 to view, 2 to enter, 3 to find an
                // NPC and 4 for the world map, each with selectedId and pageTag. View and NPC
                // search also switch to screen 3 and open views -90 and -91.
                if (operationCode.indexOf("Xem") != -1) {
                    GameScreen2.getInstance().setIngame(true);
                    NetworkSender.getInstance().sendMapRequest((byte)1, BattleHud.getInstance().selectedId, MapView.getInstance().pageTag, 0);
                    ScreenManager.getInstance().showScreen((byte)3);
                    ChatManager.getInstance().openView((byte)-90, "Bản đồ");
                } else if (operationCode.indexOf("Nhập") != -1) {
                    // Entering the scene that targetId already holds only shows a toast; otherwise
                    // the chosen id is kept in messageList after the request.
                    if (BattleHud.getInstance().selectedId == MapView.getInstance().targetId) {
                        GameScreen2.getInstance().addToast("Đã ở cảnh hiện tại");
                    } else {
                        GameScreen2.getInstance().setIngame(true);
                        NetworkSender.getInstance().sendMapRequest((byte)2, BattleHud.getInstance().selectedId, MapView.getInstance().pageTag, 0);
                        BattleHud.getInstance().messageList = BattleHud.getInstance().selectedId;
                    }
                } else if (operationCode.indexOf("Tìm NPC") != -1) {
                    GameScreen2.getInstance().setIngame(true);
                    NetworkSender.getInstance().sendMapRequest((byte)3, BattleHud.getInstance().selectedId, MapView.getInstance().pageTag, 0);
                    ScreenManager.getInstance().showScreen((byte)3);
                    ChatManager.getInstance().openView((byte)-91, "Bản đồ");
                } else if (operationCode.indexOf("Trở về") != -1) {
                    // Navigates to screen 5, and the closing navigate to returnScreen still
                    // follows it.
                    ScreenManager.getInstance().navigate(5);
                } else if (operationCode.indexOf("Bản đò thế giới") != -1) {
                    // turnCount is set to 2 on both paths. The world map request is sent, and
                    // panel 4 opened, only when hasMapCached reports no cached copy; otherwise the
                    // cached map is shown.
                    BattleHud.getInstance().turnCount = 2;
                    if (!BattleHud.getInstance().hasMapCached((byte)2, MapView.getInstance().pageTag)) {
                        GameScreen2.getInstance().setIngame(true);
                        NetworkSender.getInstance().sendMapRequest((byte)4, BattleHud.getInstance().selectedId, MapView.getInstance().pageTag, 0);
                        BattleHud.getInstance().openPanel((byte)4);
                    } else {
                        BattleHud.getInstance().showWorldMap();
                    }
                }
                break;
            case -3: {
                boolean ok = false;
                // Matching the first abort option answers 1 and also sets the in-game flag; the
                // second option, or a label matching neither, answers 0. The answer carries the
                // revision of the messageQueue entry at TradeScreen's selection, and that entry is
                // then removed.
                if (operationCode.indexOf(TradeScreen.getInstance().abortOptions[0]) != -1) {
                    ok = true;
                    GameScreen2.getInstance().setIngame(true);
                } else if (operationCode.indexOf(TradeScreen.getInstance().abortOptions[1]) != -1) {
                    ok = false;
                }
                NetworkSender.getInstance().answerRequest((short)((UnitData)GameState.getInstance().messageQueue.elementAt(TradeScreen.getInstance().getSelectedIndex())).revision, (byte)(ok ? 1 : 0));
                TradeScreen.getInstance().removeItem((short)TradeScreen.getInstance().getSelectedIndex());
                break;
            }
            case -1:
                // Actions on the player held in mapLoader: its id goes to server requests, and its
                // revision field is passed wherever a name is expected (view title, chat, friend,
                // team, help and blacklist calls).
                if (operationCode.indexOf("Mở cửa hàng") != -1) {
                    GameScreen2.getInstance().setIngame(true);
                    // Opening a stall sends two requests in a row: the stall request, then stall
                    // action 1.
                    NetworkSender.getInstance().requestStall();
                    NetworkSender.getInstance().sendStallAction((byte)1);
                } else if (operationCode.indexOf("Kiểm tra") != -1) {
                    ScreenManager.getInstance().showScreen((byte)3);
                    ChatManager.getInstance().openView((byte)-6, GameState.getInstance().mapLoader.revision);
                    GameScreen2.getInstance().setIngame(true);
                    NetworkSender.getInstance().requestEquipment(GameState.getInstance().mapLoader.id);
                } else if (operationCode.indexOf("Trò chuyện riêng tư") != -1) {
                    ComposeForm.getInstance().openChatStart(GameState.getInstance().mapLoader.revision);
                } else if (operationCode.indexOf("Giao dịch") != -1) {
                    // Trade and duel both require isWithinRange to accept mapLoader's hp, mp and
                    // rank with 6, and duels are also limited to MapView states 1 and 3. Out of
                    // range shows the distance toast.
                    if (PlayerHero.instance.isWithinRange(GameState.getInstance().mapLoader.hp, GameState.getInstance().mapLoader.mp, (byte)6, GameState.getInstance().mapLoader.rank)) {
                        StringBuffer op = new StringBuffer();
                        op.append("Ban hành");
                        op.append("Giao dịch");
                        op.append("Lời mời");
                        GameScreen2.getInstance().addToast(op.toString());
                        GameScreen2.getInstance().setIngame(true);
                        NetworkSender.getInstance().sendTradeAction((byte)1, GameState.getInstance().mapLoader.id);
                    } else {
                        GameScreen2.getInstance().addToast("Khoảng cách quá xa");
                    }
                } else if (operationCode.indexOf("Đấu tay đôi") != -1) {
                    if (MapView.getInstance().state != 1 && MapView.getInstance().state != 3) {
                        GameScreen2.getInstance().addToast("Bản đồ không thể đấu tay đôi");
                    } else if (PlayerHero.instance.isWithinRange(GameState.getInstance().mapLoader.hp, GameState.getInstance().mapLoader.mp, (byte)6, GameState.getInstance().mapLoader.rank)) {
                        StringBuffer op = new StringBuffer();
                        op.append("Ban hành");
                        op.append("Đấu tay đôi");
                        op.append("Lời mời");
                        GameScreen2.getInstance().addToast(op.toString());
                        NetworkSender.getInstance().sendDuel(GameState.getInstance().mapLoader.id, (byte)1);
                    } else {
                        GameScreen2.getInstance().addToast("Khoảng cách quá xa");
                    }
                } else if (operationCode.indexOf("Thêm làm bạn") != -1) {
                    NetworkSender.getInstance().addRelation((byte)2, (byte)1, GameState.getInstance().mapLoader.revision);
                } else if (operationCode.indexOf("Lời mời của đội") != -1) {
                    NetworkSender.getInstance().inviteToTeam(GameState.getInstance().mapLoader.revision);
                } else if (operationCode.indexOf("Giáo viên") != -1) {
                    // Both mentor labels show a banner with the target's revision text and send
                    // sendMentorRequest, 2 for one label and 1 for the other.
                    GameScreen2.getInstance().addBannerText("Đã" + GameState.getInstance().mapLoader.revision + "Đưa ra yêu cầu cho giáo viên", 16642234);
                    NetworkSender.getInstance().sendMentorRequest((byte)2, GameState.getInstance().mapLoader.id);
                } else if (operationCode.indexOf("Tuyển dụng") != -1) {
                    GameScreen2.getInstance().addBannerText("Đã" + GameState.getInstance().mapLoader.revision + "Đưa ra lời mời", 16642234);
                    NetworkSender.getInstance().sendMentorRequest((byte)1, GameState.getInstance().mapLoader.id);
                } else if (operationCode.indexOf("Mời giúp đỡ") != -1) {
                    NetworkSender.getInstance().inviteMember(GameState.getInstance().mapLoader.revision);
                } else if (operationCode.indexOf("Danh sách đen") != -1) {
                    NetworkSender.getInstance().addRelation((byte)2, (byte)2, GameState.getInstance().mapLoader.revision);
                }
                break;
            case 9: {
                // The table depends on tradeState: 0 reads stringTable through leftPanel, 1 reads
                // langTable through rightPanel, and 4 reads the bag, cacheTable, through
                // itemSelector. Other states show nothing.
                if (operationCode.indexOf("Xem thuộc tính") != -1) {
                    String description;
                    String key;
                    int vi;
                    byte a = TradeScreen.getInstance().tradeState;
                    if (a == 0) {
                        description = ((UnitData)GameState.getInstance().stringTable.get(new Integer(TradeScreen.getInstance().leftPanel.getKey()))).description;
                        key = ((UnitData)GameState.getInstance().stringTable.get(new Integer(TradeScreen.getInstance().leftPanel.getKey()))).author;
                        vi = ((UnitData)GameState.getInstance().stringTable.get(new Integer(TradeScreen.getInstance().leftPanel.getKey()))).exp;
                        if (description.equals("")) {
                            BattleHud.getInstance().requestItemInfo(GameState.getInstance().stringTable, TradeScreen.getInstance().leftPanel.getKey());
                            new TextMenu(key, vi, actionType);
                            TextMenu.getInstance().reset();
                        } else {
                            new TextMenu(key, vi, actionType);
                            TextMenu.getInstance().setText(description);
                        }
                    } else {
                        byte b = TradeScreen.getInstance().tradeState;
                        if (b == 1) {
                            description = ((UnitData)GameState.getInstance().langTable.get(new Integer(TradeScreen.getInstance().rightPanel.getKey()))).description;
                            key = ((UnitData)GameState.getInstance().langTable.get(new Integer(TradeScreen.getInstance().rightPanel.getKey()))).author;
                            vi = ((UnitData)GameState.getInstance().langTable.get(new Integer(TradeScreen.getInstance().rightPanel.getKey()))).exp;
                            if (description.equals("")) {
                                BattleHud.getInstance().requestItemInfo(GameState.getInstance().langTable, TradeScreen.getInstance().rightPanel.getKey());
                                new TextMenu(key, vi, actionType);
                                TextMenu.getInstance().reset();
                            } else {
                                new TextMenu(key, vi, actionType);
                                TextMenu.getInstance().setText(description);
                            }
                        } else {
                            byte c = TradeScreen.getInstance().tradeState;
                            if (c == 4) {
                                description = ((UnitData)GameState.getInstance().cacheTable.get(new Integer(GameState.getInstance().itemSelector.getKey()))).description;
                                key = ((UnitData)GameState.getInstance().cacheTable.get(new Integer(GameState.getInstance().itemSelector.getKey()))).author;
                                vi = ((UnitData)GameState.getInstance().cacheTable.get(new Integer(GameState.getInstance().itemSelector.getKey()))).exp;
                                if (description.equals("")) {
                                    BattleHud.getInstance().requestItemInfo(GameState.getInstance().cacheTable, GameState.getInstance().itemSelector.getKey());
                                    new TextMenu(key, vi, actionType);
                                    TextMenu.getInstance().reset();
                                } else {
                                    new TextMenu(key, vi, actionType);
                                    TextMenu.getInstance().setText(description);
                                }
                            }
                        }
                    }
                } else if (operationCode.indexOf("Thêm mục") != -1) {
                    UnitData unit = (UnitData)GameState.getInstance().cacheTable.get(new Integer(GameState.getInstance().itemSelector.getKey()));
                    boolean ok;
                    // An item may be offered when bagCapacity is 0 and its tier is 0, or when
                    // bagCapacity is nonzero and its bindType is 1; anything else gets the
                    // not-tradable toast.
                    if (GameState.getInstance().bagCapacity == 0) {
                        if (unit.tier == 0) {
                            ok = true;
                        } else {
                            ok = false;
                        }
                    } else if (unit.bindType == 1) {
                        ok = true;
                    } else {
                        ok = false;
                    }
                    if (ok) {
                        // Stackable items prompt for a quantity up to cost. A single item is sent
                        // to the server and copied into stringTable, created on first use, as long
                        // as the table holds fewer than 6 entries. lastMenu -1 followed by
                        // syncMenu rebuilds the trade menu.
                        if (unit.cost > 1) {
                            TradeScreen.getInstance().openPrompt("Nhập số lượng giao dịch", unit.cost, 1, (byte)0);
                        } else {
                            if (GameState.getInstance().stringTable == null) {
                                GameState.getInstance().stringTable = new Hashtable();
                            }
                            if (GameState.getInstance().stringTable.size() < 6) {
                                NetworkSender.getInstance().addTradeItem(GameState.getInstance().bagCapacity, unit.revision, (short)unit.id, (short)1);
                                TradeScreen.getInstance().addCopy(GameState.getInstance().stringTable, unit, (short)1);
                                TradeScreen.getInstance().lastMenu = -1;
                                TradeScreen.getInstance().syncMenu();
                            } else {
                                GameScreen2.getInstance().addToast("Không có thêm mục để thêm");
                            }
                        }
                    } else {
                        GameScreen2.getInstance().addToast("Mặt hàng này không thể được giao dịch");
                    }
                } else if (operationCode.indexOf("Thu hồi hàng hóa") != -1) {
                    // Withdrawing needs the leftPanel key to be present in stringTable. The server
                    // gets the entry's revision, the local copy is removed, and the table is
                    // nulled when it empties, mirroring the add path.
                    if (GameState.getInstance().stringTable != null && GameState.getInstance().stringTable.containsKey(new Integer(TradeScreen.getInstance().leftPanel.getKey()))) {
                        UnitData sd = (UnitData)GameState.getInstance().stringTable.get(new Integer(TradeScreen.getInstance().leftPanel.getKey()));
                        NetworkSender.getInstance().removeTradeItem(sd.revision, (short)TradeScreen.getInstance().leftPanel.getKey());
                        GameState.getInstance().stringTable.remove(new Integer(TradeScreen.getInstance().leftPanel.getKey()));
                        if (GameState.getInstance().stringTable.isEmpty()) {
                            GameState.getInstance().stringTable = null;
                        }
                        TradeScreen.getInstance().lastMenu = -1;
                        TradeScreen.getInstance().syncMenu();
                    }
                } else if (operationCode.indexOf("Nhập tiền vàng") != -1) {
                    // PlayerHero.instanceCount is the numeric argument of the money prompt; a
                    // count of 0 blocks the prompt with a toast.
                    if (PlayerHero.instanceCount == 0) {
                        GameScreen2.getInstance().addToast("Tiền là 0");
                    } else {
                        TradeScreen trade = TradeScreen.getInstance();
                        trade.openPrompt("Nhập số tiền giao dịch", PlayerHero.instanceCount, 1, (byte)0);
                    }
                } else if (operationCode.indexOf("Giao dịch bị khóa") != -1) {
                    // Locking marks this side as confirmed before the lock request goes out; the
                    // confirm label below depends on that flag.
                    TradeScreen.getInstance().confirmedByMe = true;
                    NetworkSender.getInstance().lockTrade();
                } else if (operationCode.indexOf("Xác định giao dịch") != -1) {
                    // The confirmation order is enforced here: this side must lock first
                    // (confirmedByMe), and then lockedByOther must be true. Only then is trade
                    // action 5 sent with lastError as its argument.
                    if (!TradeScreen.getInstance().confirmedByMe) {
                        GameScreen2.getInstance().addToast("Vui lòng khóa giao dịch trước");
                    } else if (!TradeScreen.getInstance().lockedByOther) {
                        GameScreen2.getInstance().addToast("Bên kia không bị khóa, vui lòng đợi");
                    } else {
                        NetworkSender.getInstance().sendTradeAction((byte)5, GameState.getInstance().lastError);
                    }
                }
                break;
            }
            case 10: {
                // viewMode 1 acts on the bag entry under itemSelector in cacheTable; any other
                // mode acts on the equipped entry from equipTable under the itemSelector index.
                // Property views skip the inner break and reach the shared display code.
                if (ChatManager.getInstance().viewMode == 1) {
                    if (operationCode.indexOf("Xem thuộc tính") == -1 && operationCode.indexOf("Xem chi tiết") == -1) {
                        if (operationCode.indexOf("Trang bị") != -1) {
                            UnitData unit = (UnitData)GameState.getInstance().cacheTable.get(new Integer(GameState.getInstance().itemSelector.getKey()));
                            // attack 1 blocks equipping. canEquip starts false, is set from
                            // canEquipSkin when skin is above 0, and is overwritten by
                            // canEquipKind when sex is 10 or more, so the kind check decides when
                            // both apply.
                            if (unit.attack == 1) {
                                GameScreen2.getInstance().addToast("Không thể trang bị con dấu");
                            } else {
                                DebugLog.getInstance().log("byteEquipType:" + unit.sex);
                                boolean canEquip = false;
                                if (unit.skin > 0) {
                                    canEquip = Sprite.canEquipSkin(PlayerHero.instance.equipType, unit.skin);
                                }
                                if (unit.sex >= 10) {
                                    canEquip = Sprite.canEquipKind(PlayerHero.instance.equipType, unit.sex);
                                }
                                if (canEquip) {
                                    // After the type check, a requiredLevel above the player's
                                    // level is refused. bindType 2 with tier 0 first asks for
                                    // confirmation under code 127; otherwise equip action 4 is
                                    // sent with the key and revision.
                                    if (unit.requiredLevel > PlayerHero.instance.level) {
                                        GameScreen2.getInstance().addToast("Trình độ của bạn không đủ");
                                    } else if (unit.bindType == 2 && unit.tier == 0) {
                                        ScreenManager.getInstance().showScreen((byte)7);
                                        TradeScreen.getInstance().openMessage((byte)127, "Ràng buộc sau thiết bị, xác định thiết bị?", (byte)2);
                                    } else {
                                        GameScreen2.getInstance().setIngame(true);
                                        NetworkSender.getInstance().sendEquipAction((byte)4, GameState.getInstance().itemSelector.getKey(), unit.revision);
                                    }
                                } else {
                                    // The refusal names an item type chosen from skin 1 to 3
                                    // first, then sex 1 to 5; any other value leaves only the base
                                    // text.
                                    StringBuffer op = new StringBuffer();
                                    op.append("Không thể Trang bị");
                                    if (unit.skin == 1) {
                                        op.append("Vải");
                                    } else if (unit.skin == 2) {
                                        op.append("Áo giáp nhẹ");
                                    } else if (unit.skin == 3) {
                                        op.append("Áo giáp nặng");
                                    } else if (unit.sex == 1) {
                                        op.append("Dao găm");
                                    } else if (unit.sex == 2) {
                                        op.append("Búa");
                                    } else if (unit.sex == 3) {
                                        op.append("Nhân viên");
                                    } else if (unit.sex == 4) {
                                        op.append("Cung và mũi tên");
                                    } else if (unit.sex == 5) {
                                        op.append("Kiếm");
                                    }
                                    GameScreen2.getInstance().addToast(op.toString());
                                }
                            }
                        } else if (operationCode.indexOf("Vứt bỏ") != -1) {
                            StringBuffer op = new StringBuffer();
                            // The confirmation text is assembled from part of the discard label,
                            // the item's author name and a closing mark, and then shown under
                            // confirm code 122.
                            op.append("Vứt bỏ".substring(0, 1));
                            op.append("Vứt bỏ".substring(3));
                            op.append(" ");
                            op.append(((UnitData)GameState.getInstance().cacheTable.get(new Integer(GameState.getInstance().itemSelector.getKey()))).author);
                            op.append(" ");
                            op.append("？");
                            ScreenManager.getInstance().showScreen((byte)7);
                            TradeScreen.getInstance().openMessage((byte)122, op.toString(), (byte)2);
                        } else if (operationCode.indexOf("Thêm") != -1 || operationCode.indexOf("Thêm mục") != -1) {
                            // Either add label inserts a link to the bag item into the compose
                            // form, tagged with the current viewMode.
                            ComposeForm.getInstance().insertItemLink(ChatManager.getInstance().viewMode, GameState.getInstance().itemSelector.getKey());
                        } else if (operationCode.indexOf("Đục lỗ") != -1) {
                            // Once loading is done, the hole count is the number of nonzero bytes
                            // in the item's blob, and dropCounts at that count is the price shown.
                            // Example: blob {3, 0, 5, 0} counts 2, so the message names hole 3 and
                            // dropCounts[2]. Holes below 10 and from 10 up use different texts,
                            // both under code 103. Before loading, the punch info is requested
                            // instead.
                            if (GameState.isLoadingDone) {
                                int count = 0;
                                byte[] blob = ((UnitData)GameState.getInstance().cacheTable.get(new Integer(GameState.getInstance().itemSelector.getKey()))).blob;
                                for (int i4 = 0; i4 < blob.length; i4++) {
                                    if (blob[i4] != 0) {
                                        count++;
                                    }
                                }
                                int vi = GameState.getInstance().dropCounts[count];
                                ScreenManager.getInstance().showScreen((byte)7);
                                if (count + 1 < 10) {
                                    TradeScreen.getInstance().openMessage((byte)103, "Vị trí đấm hiện tại là vị trí đầu tiên" + (count + 1) + "Lỗ, cần 1 lỗ đục đá, cần tiền" + vi + ",打孔成功率100%，确定继续吗？", (byte)2);
                                } else {
                                    TradeScreen.getInstance().openMessage((byte)103, "Vị trí đấm hiện tại là vị trí đầu tiên" + (count + 1) + "Lỗ, cần 1 lỗ đục đá, cần tiền" + vi + ",#S3打孔有失败几率，如失败会失去当前装备#E，确定继续吗？", (byte)2);
                                }
                            } else {
                                GameScreen2.getInstance().setIngame(true);
                                NetworkSender.getInstance().requestPunchInfo();
                            }
                        } else if (operationCode.indexOf("Khảm nạm") != -1) {
                            // Both gem actions store the item key in pageIndex and set
                            // ChatManager.pendingAction, 1 for inlay and 2 for removal, before
                            // opening gem view 11.
                            GameState.getInstance().pageIndex = GameState.getInstance().itemSelector.getKey();
                            ChatManager.pendingAction = 1;
                            ChatManager.getInstance().openView((byte)11, "Đá quý");
                        } else if (operationCode.indexOf("Tháo gỡ") != -1) {
                            GameState.getInstance().pageIndex = GameState.getInstance().itemSelector.getKey();
                            ChatManager.getInstance();
                            ChatManager.pendingAction = 2;
                            ChatManager.getInstance().openView((byte)11, "Đá quý");
                        }
                        break;
                    }
                    // Shared property view for bag items: title colour 6579300 when maxHp is 0,
                    // else exp, with the same show-or-fetch rule on the description.
                    String key1 = ((UnitData)GameState.getInstance().cacheTable.get(new Integer(GameState.getInstance().itemSelector.getKey()))).author;
                    int colvar;
                    if (((UnitData)GameState.getInstance().cacheTable.get(new Integer(GameState.getInstance().itemSelector.getKey()))).maxHp == 0) {
                        colvar = 6579300;
                    } else {
                        colvar = ((UnitData)GameState.getInstance().cacheTable.get(new Integer(GameState.getInstance().itemSelector.getKey()))).exp;
                    }
                    String s10 = ((UnitData)GameState.getInstance().cacheTable.get(new Integer(GameState.getInstance().itemSelector.getKey()))).description;
                    byte sVar = ((UnitData)GameState.getInstance().cacheTable.get(new Integer(GameState.getInstance().itemSelector.getKey()))).status;
                    if (s10.equals("")) {
                        BattleHud.getInstance().requestItemInfo(GameState.getInstance().cacheTable, GameState.getInstance().itemSelector.getKey());
                        new TextMenu((sVar > 0 ? key1 + " +" + sVar : key1), colvar, actionType);
                        TextMenu.getInstance().reset();
                    } else {
                        new TextMenu(key1, colvar, actionType);
                        TextMenu.getInstance().setText(s10);
                    }
                    break;
                }
                // The equipped entry is looked up before the label tests, so every branch below
                // uses the same entry.
                UnitData mcv = (UnitData)GameState.getInstance().equipTable.get(new Integer(ChatManager.getInstance().itemSelector.getIndex()));
                if (operationCode.indexOf("Xem thuộc tính") != -1) {
                    if (mcv.description.equals("")) {
                        BattleHud.getInstance().requestItemInfo(GameState.getInstance().equipTable, ChatManager.getInstance().itemSelector.getIndex());
                        new TextMenu((mcv.status > 0 ? mcv.author + " +" + mcv.status : mcv.author), mcv.exp, actionType);
                        TextMenu.getInstance().reset();
                    } else {
                        new TextMenu(mcv.author, mcv.exp, actionType);
                        TextMenu.getInstance().setText(mcv.description);
                    }
                } else if (operationCode.indexOf("Dỡ bỏ") != -1) {
                    // Unequipping is refused when cacheTable is non-empty and holds at least
                    // soundVolume entries; a null or empty bag lets the unequip action 2 go out.
                    if (GameState.getInstance().cacheTable != null && !GameState.getInstance().cacheTable.isEmpty() && GameState.getInstance().cacheTable.size() >= GameState.getInstance().soundVolume) {
                        GameScreen2.getInstance().addToast("Ba lô của bạn đã đầy");
                    } else {
                        GameScreen2.getInstance().setIngame(true);
                        NetworkSender.getInstance().sendEquipAction((byte)2, ChatManager.getInstance().itemSelector.getIndex(), mcv.revision);
                    }
                } else if (operationCode.indexOf("Thêm") != -1 || operationCode.indexOf("Thêm mục") != -1) {
                    ComposeForm.getInstance().insertItemLink(ChatManager.getInstance().viewMode, ChatManager.getInstance().itemSelector.getIndex());
                }
                break;
            }
            case 34: {
                if (GameState.getInstance().todoList != null) {
                    Item2 target = (Item2)GameState.getInstance().todoList.elementAt(ChatManager.getInstance().getSelectedRow());
                    if (operationCode.indexOf("Kiểm tra") != -1) {
                        new TextMenu("Dữ liệu nhân vật", 0, actionType);
                        // A locked member is looked up by id, otherwise by name; unlike most
                        // checks in this method, the in-game flag is not set first.
                        if (target.locked) {
                            NetworkSender.getInstance().requestPlayerInfo((byte)1, target.id, "");
                        } else {
                            NetworkSender.getInstance().requestPlayerInfoByName(target.label);
                        }
                    } else if (operationCode.indexOf("Thêm thành viên") != -1) {
                        ComposeForm.getInstance().channelChoice = "Thêm thành viên";
                        ComposeForm.getInstance().showForm((byte)20);
                    } else if (operationCode.indexOf("Trò chuyện riêng tư") != -1) {
                        ComposeForm.getInstance().openChatStart(target.label);
                    } else if (operationCode.indexOf("Đội mời") != -1) {
                        NetworkSender.getInstance().inviteToTeam(target.label);
                    } else if (operationCode.indexOf("Thêm làm bạn") != -1) {
                        NetworkSender.getInstance().addRelation((byte)2, (byte)1, target.label);
                    } else if (operationCode.indexOf("Thêm tên màu đen") != -1) {
                        NetworkSender.getInstance().addRelation((byte)2, (byte)2, target.label);
                    } else if (operationCode.indexOf("Quản lý băng đảng") != -1) {
                        // Faction 1 may not manage the gang. Faction 3 gets promote or demote,
                        // kick and upgrade, and faction 2 only gets kick. Kick is worded like
                        // leave; the leave branch below tells them apart by position.
                        if (PlayerHero.instance.faction == 1) {
                            GameScreen2.getInstance().addToast("Bạn không được phép");
                        } else {
                            Vector vt = new Vector();
                            // Promote and demote are offered only for another member of rank 1 or
                            // rank 2. The kick label (worded like leave) is offered for others too,
                            // while the upgrade label is always offered at faction 3.
                            if (PlayerHero.instance.faction == 3) {
                                if (!target.label.equals(PlayerHero.instance.playerName)) {
                                    if (target.rank == 1) {
                                        vt.addElement("Vị trí thăng tiến");
                                    }
                                    if (target.rank == 2) {
                                        vt.addElement("Vị trí thấp hơn");
                                    }
                                    vt.addElement("Thoát khỏi băng đảng");
                                }
                                vt.addElement("Nâng cấp băng đảng");
                            } else if (PlayerHero.instance.faction == 2) {
                                vt.addElement("Thoát khỏi băng đảng");
                            }
                            // Copies the collected labels into an array and reopens this menu with
                            // them, returning to screen 5; hasFlag is cleared so the management
                            // list stays up. At faction 2 the list holds only the kick label.
                            String[] op = new String[vt.size()];
                            short sVar = 0;

                            while(sVar < vt.size()) {
                                op[sVar] = (String)vt.elementAt(sVar);
                                ++sVar;
                            }

                            hasFlag = false;
                            load();
                            open((byte)5, actionType, op);
                        }
                    } else if (operationCode.indexOf("Thông tin băng đảng") != -1) {
                        // Gang info request 8 with zero arguments.
                        GameScreen2.getInstance().setIngame(true);
                        NetworkSender.getInstance().requestGuildInfo((byte)8, (byte)0, 0);
                    // Leaving follows the gang info in a member's menu; in the management
                    // menu the same words kick.
                    } else if (operationCode.indexOf("Thoát khỏi băng đảng") != -1 && byteA > 0 && items[byteA - 1].indexOf("Thông tin băng đảng") != -1) {
                        // Example: in a member's menu with the info label at index 3 and this
                        // label at index 4, picking 4 checks items[3] and takes this branch. At
                        // index 0 the byteA > 0 test keeps items[-1] from being read.
                        ScreenManager.getInstance().showScreen((byte)7);
                        TradeScreen.getInstance().openMessage(actionType, "Bạn có chắc chắn muốn bỏ thuốc lá" + PlayerHero.instance.rankName + "Phải không", (byte)2);
                        // lastTab records which confirmation was opened: 0 for this one, then 1,
                        // 2, 3 and 4 for the branches below in order.
                        GameState.getInstance().lastTab = 0;
                    } else if (operationCode.indexOf("Vị trí thăng tiến") != -1) {
                        ScreenManager.getInstance().showScreen((byte)7);
                        TradeScreen.getInstance().openMessage(actionType, "Bạn có chắc chắn muốn đặt" + target.label + "Có phải là một phó chúa?", (byte)2);
                        GameState.getInstance().lastTab = 1;
                    } else if (operationCode.indexOf("Vị trí thấp hơn") != -1) {
                        ScreenManager.getInstance().showScreen((byte)7);
                        TradeScreen.getInstance().openMessage(actionType, "Bạn có chắc chắn muốn đặt" + target.label + "Đặt để giúp công chúng?", (byte)2);
                        GameState.getInstance().lastTab = 2;
                    } else if (operationCode.indexOf("Thoát khỏi băng đảng") != -1) {
                        ScreenManager.getInstance().showScreen((byte)7);
                        TradeScreen.getInstance().openMessage(actionType, "Bạn có chắc chắn muốn đặt" + target.label + "Đánh bật băng đảng?", (byte)2);
                        GameState.getInstance().lastTab = 3;
                    } else if (operationCode.indexOf("Nâng cấp băng đảng") != -1) {
                        // gender acts as the gang level here, and 3 or more is the top.
                        // skillLevels and skillIds are indexed by gender - 1, so level 1 reads
                        // index 0 and the prompt offers level 2.
                        if (PlayerHero.instance.gender >= 3) {
                            GameScreen2.getInstance().addToast("Đã đạt đến cấp cao nhất của băng đảng");
                        } else {
                            ScreenManager.getInstance().showScreen((byte)7);
                            TradeScreen.getInstance().openMessage(actionType, "Bạn có chắc chắn muốn nâng cấp băng đảng lên" + (PlayerHero.instance.gender + 1) + "Cấp" + PlayerHero.instance.skillLevels[PlayerHero.instance.gender - 1] + "Người)" + "Chi phí" + PlayerHero.instance.skillIds[PlayerHero.instance.gender - 1] + "Tiền vàng?", (byte)2);
                            GameState.getInstance().lastTab = 4;
                        }
                    }
                }
                break;
            }
            case 35: {
                Item2 mcp = null;
                if (GameState.getInstance().teamMembers != null) {
                    // Team row found by findIndex from messageIndex. mcp stays null when
                    // teamMembers is null, and the branches that read its id or label expect it to
                    // be set.
                    mcp = (Item2)GameState.getInstance().teamMembers.elementAt(ChatManager.getInstance().findIndex(ChatManager.getInstance().messageIndex, GameState.getInstance().teamMembers));
                }
                if (operationCode.indexOf("Kiểm tra") != -1) {
                    new TextMenu("Dữ liệu nhân vật", 0, actionType);
                    GameScreen2.getInstance().setIngame(true);
                    NetworkSender.getInstance().requestPlayerInfo((byte)1, mcp.id, "");
                } else if (operationCode.indexOf("Đội mời") != -1) {
                    ComposeForm.getInstance().channelChoice = "Đội mời";
                    ComposeForm.getInstance().showForm((byte)20);
                } else if (operationCode.indexOf("Chuyển đội trưởng") != -1) {
                    // Team actions send sendTeamAction codes 5, 7, 3 and 4 with the member id;
                    // leaving the team uses its own call and needs no member.
                    GameScreen2.getInstance().setIngame(true);
                    NetworkSender.getInstance().sendTeamAction((byte)5, mcp.id);
                } else if (operationCode.indexOf("Xóa người chơi") != -1) {
                    GameScreen2.getInstance().setIngame(true);
                    NetworkSender.getInstance().sendTeamAction((byte)7, mcp.id);
                } else if (operationCode.indexOf("Rời khỏi đội") != -1) {
                    GameScreen2.getInstance().setIngame(true);
                    NetworkSender.getInstance().leaveTeam();
                } else if (operationCode.indexOf("Trợ lý bổ nhiệm") != -1) {
                    GameScreen2.getInstance().setIngame(true);
                    NetworkSender.getInstance().sendTeamAction((byte)3, mcp.id);
                } else if (operationCode.indexOf("Hủy trợ lý") != -1) {
                    GameScreen2.getInstance().setIngame(true);
                    NetworkSender.getInstance().sendTeamAction((byte)4, mcp.id);
                } else if (operationCode.indexOf("Vị trí người chơi") != -1) {
                    StringBuffer op = new StringBuffer();
                    op.append("Thay đổi đội hình cầu thủ hiện tại?");
                    ScreenManager.getInstance().showScreen((byte)7);
                    // The line-up change only opens a confirmation under this menu type.
                    TradeScreen.getInstance().openMessage(actionType, op.toString(), (byte)2);
                } else if (operationCode.indexOf("Thêm làm bạn") != -1) {
                    NetworkSender.getInstance().addRelation((byte)2, (byte)1, mcp.label);
                } else if (operationCode.indexOf("Trò chuyện riêng tư") != -1) {
                    ComposeForm.getInstance().openChatStart(mcp.label);
                }
                break;
            }
            case 36: {
                // Bag item actions. The discard confirmations use a different code for each menu
                // type: 122 for type 10, 123 here, and 124, 125 and 126 for types 37 to 39.
                if (operationCode.indexOf("Xem thuộc tính") == -1 && operationCode.indexOf("Xem chi tiết") == -1) {
                    if (operationCode.indexOf("Sử dụng") != -1) {
                        GameScreen2.getInstance().setIngame(true);
                        NetworkSender.getInstance().useItem((byte)2, GameState.getInstance().itemSelector.getKey(), ((UnitData)GameState.getInstance().cacheTable.get(new Integer(GameState.getInstance().itemSelector.getKey()))).revision);
                    } else if (operationCode.indexOf("Đặt phím tắt") != -1) {
                        // The shortcut stores the entry's author, title and exp.
                        ChatManager.getInstance().setShortcut(((UnitData)GameState.getInstance().cacheTable.get(new Integer(GameState.getInstance().itemSelector.getKey()))).author, ((UnitData)GameState.getInstance().cacheTable.get(new Integer(GameState.getInstance().itemSelector.getKey()))).title, ((UnitData)GameState.getInstance().cacheTable.get(new Integer(GameState.getInstance().itemSelector.getKey()))).exp);
                    } else if (operationCode.indexOf("Vứt bỏ") != -1) {
                        StringBuffer op = new StringBuffer();
                        op.append("Vứt bỏ".substring(0, 1));
                        op.append("Vứt bỏ".substring(3));
                        op.append(" ");
                        op.append(((UnitData)GameState.getInstance().cacheTable.get(new Integer(GameState.getInstance().itemSelector.getKey()))).author);
                        op.append(" ");
                        op.append("？");
                        ScreenManager.getInstance().showScreen((byte)7);
                        TradeScreen.getInstance().openMessage((byte)123, op.toString(), (byte)2);
                    } else if (operationCode.indexOf("Thêm mục") != -1) {
                        // Attaches the bag item to the compose form together with this menu type.
                        ComposeForm.getInstance().attachItem(actionType, GameState.getInstance().itemSelector.getKey());
                    }
                    break;
                }
                // Same property display as type 10, repeated for this menu type.
                String key2 = ((UnitData)GameState.getInstance().cacheTable.get(new Integer(GameState.getInstance().itemSelector.getKey()))).author;
                int colvar;
                if (((UnitData)GameState.getInstance().cacheTable.get(new Integer(GameState.getInstance().itemSelector.getKey()))).maxHp == 0) {
                    colvar = 6579300;
                } else {
                    colvar = ((UnitData)GameState.getInstance().cacheTable.get(new Integer(GameState.getInstance().itemSelector.getKey()))).exp;
                }
                String s10 = ((UnitData)GameState.getInstance().cacheTable.get(new Integer(GameState.getInstance().itemSelector.getKey()))).description;
                byte sVar = ((UnitData)GameState.getInstance().cacheTable.get(new Integer(GameState.getInstance().itemSelector.getKey()))).status;
                if (s10.equals("")) {
                    BattleHud.getInstance().requestItemInfo(GameState.getInstance().cacheTable, GameState.getInstance().itemSelector.getKey());
                    new TextMenu((sVar > 0 ? key2 + " +" + sVar : key2), colvar, actionType);
                    TextMenu.getInstance().reset();
                } else {
                    new TextMenu(key2, colvar, actionType);
                    TextMenu.getInstance().setText(s10);
                }
                break;
            }
            case 37: {
                if (operationCode.indexOf("Xem thuộc tính") == -1 && operationCode.indexOf("Xem chi tiết") == -1) {
                    if (operationCode.indexOf("Vứt bỏ") != -1) {
                        StringBuffer op = new StringBuffer();
                        op.append("Vứt bỏ".substring(0, 1));
                        op.append("Vứt bỏ".substring(3));
                        op.append(" ");
                        op.append(((UnitData)GameState.getInstance().cacheTable.get(new Integer(GameState.getInstance().itemSelector.getKey()))).author);
                        op.append(" ");
                        op.append("？");
                        ScreenManager.getInstance().showScreen((byte)7);
                        // Type 37 has no use or shortcut label; only discard and attach act.
                        TradeScreen.getInstance().openMessage((byte)124, op.toString(), (byte)2);
                    } else if (operationCode.indexOf("Thêm mục") != -1) {
                        ComposeForm.getInstance().attachItem(actionType, GameState.getInstance().itemSelector.getKey());
                    }
                    break;
                }
                String key3 = ((UnitData)GameState.getInstance().cacheTable.get(new Integer(GameState.getInstance().itemSelector.getKey()))).author;
                int colvar;
                if (((UnitData)GameState.getInstance().cacheTable.get(new Integer(GameState.getInstance().itemSelector.getKey()))).maxHp == 0) {
                    colvar = 6579300;
                } else {
                    colvar = ((UnitData)GameState.getInstance().cacheTable.get(new Integer(GameState.getInstance().itemSelector.getKey()))).exp;
                }
                String s10 = ((UnitData)GameState.getInstance().cacheTable.get(new Integer(GameState.getInstance().itemSelector.getKey()))).description;
                byte sVar = ((UnitData)GameState.getInstance().cacheTable.get(new Integer(GameState.getInstance().itemSelector.getKey()))).status;
                if (s10.equals("")) {
                    BattleHud.getInstance().requestItemInfo(GameState.getInstance().cacheTable, GameState.getInstance().itemSelector.getKey());
                    new TextMenu((sVar > 0 ? key3 + " +" + sVar : key3), colvar, actionType);
                    TextMenu.getInstance().reset();
                } else {
                    new TextMenu(key3, colvar, actionType);
                    TextMenu.getInstance().setText(s10);
                }
                break;
            }
            case 38: {
                // The entry is looked up once as fob, and use goes through useConsumable rather
                // than useItem.
                UnitData fob = (UnitData)GameState.getInstance().cacheTable.get(new Integer(GameState.getInstance().itemSelector.getKey()));
                if (operationCode.indexOf("Xem thuộc tính") == -1 && operationCode.indexOf("Xem chi tiết") == -1) {
                    if (operationCode.indexOf("Sử dụng") != -1) {
                        GameScreen2.getInstance().setIngame(true);
                        NetworkSender.getInstance().useConsumable((byte)2, GameState.getInstance().itemSelector.getKey(), fob.revision);
                    } else if (operationCode.indexOf("Đặt phím tắt") != -1) {
                        ChatManager.getInstance().setShortcut(fob.author, fob.title, fob.exp);
                    } else if (operationCode.indexOf("Vứt bỏ") != -1) {
                        StringBuffer op = new StringBuffer();
                        op.append("Vứt bỏ".substring(0, 1));
                        op.append("Vứt bỏ".substring(3));
                        op.append(" ");
                        op.append(fob.author);
                        op.append(" ");
                        op.append("？");
                        ScreenManager.getInstance().showScreen((byte)7);
                        TradeScreen.getInstance().openMessage((byte)125, op.toString(), (byte)2);
                    } else if (operationCode.indexOf("Thêm mục") != -1) {
                        ComposeForm.getInstance().attachItem(actionType, GameState.getInstance().itemSelector.getKey());
                    }
                    break;
                }
                String key4 = ((UnitData)GameState.getInstance().cacheTable.get(new Integer(GameState.getInstance().itemSelector.getKey()))).author;
                int colvar;
                if (((UnitData)GameState.getInstance().cacheTable.get(new Integer(GameState.getInstance().itemSelector.getKey()))).maxHp == 0) {
                    colvar = 6579300;
                } else {
                    colvar = ((UnitData)GameState.getInstance().cacheTable.get(new Integer(GameState.getInstance().itemSelector.getKey()))).exp;
                }
                String s10 = ((UnitData)GameState.getInstance().cacheTable.get(new Integer(GameState.getInstance().itemSelector.getKey()))).description;
                byte sVar = ((UnitData)GameState.getInstance().cacheTable.get(new Integer(GameState.getInstance().itemSelector.getKey()))).status;
                if (s10.equals("")) {
                    BattleHud.getInstance().requestItemInfo(GameState.getInstance().cacheTable, GameState.getInstance().itemSelector.getKey());
                    new TextMenu((sVar > 0 ? key4 + " +" + sVar : key4), colvar, actionType);
                    TextMenu.getInstance().reset();
                } else {
                    new TextMenu(key4, colvar, actionType);
                    TextMenu.getInstance().setText(s10);
                }
                break;
            }
            case 39: {
                if (operationCode.indexOf("Xem thuộc tính") == -1 && operationCode.indexOf("Xem chi tiết") == -1) {
                    if (operationCode.indexOf("Sử dụng") != -1) {
                        GameScreen2.getInstance().setIngame(true);
                        NetworkSender sender = NetworkSender.getInstance();
                        byte itemKey = GameState.getInstance().itemSelector.getKey();
                        int revision = ((UnitData)GameState.getInstance().cacheTable.get(new Integer(GameState.getInstance().itemSelector.getKey()))).revision;
                        // Use sends command 2 with the key, the entry revision,
                        // PlayerHero.defaultAmount and 3.
                        sender.sendCommand((byte)2, itemKey, revision, PlayerHero.defaultAmount, (byte)3);
                    } else if (operationCode.indexOf("Đặt phím tắt") != -1) {
                        ChatManager.getInstance().setShortcut(((UnitData)GameState.getInstance().cacheTable.get(new Integer(GameState.getInstance().itemSelector.getKey()))).author, ((UnitData)GameState.getInstance().cacheTable.get(new Integer(GameState.getInstance().itemSelector.getKey()))).title, ((UnitData)GameState.getInstance().cacheTable.get(new Integer(GameState.getInstance().itemSelector.getKey()))).exp);
                    } else if (operationCode.indexOf("Vứt bỏ") != -1) {
                        StringBuffer op = new StringBuffer();
                        op.append("Vứt bỏ".substring(0, 1));
                        op.append("Vứt bỏ".substring(3));
                        op.append(" ");
                        op.append(((UnitData)GameState.getInstance().cacheTable.get(new Integer(GameState.getInstance().itemSelector.getKey()))).author);
                        op.append(" ");
                        op.append("？");
                        ScreenManager.getInstance().showScreen((byte)7);
                        TradeScreen.getInstance().openMessage((byte)126, op.toString(), (byte)2);
                    } else if (operationCode.indexOf("Thêm mục") != -1) {
                        ComposeForm.getInstance().attachItem(actionType, GameState.getInstance().itemSelector.getKey());
                    }
                    break;
                }
                String key5 = ((UnitData)GameState.getInstance().cacheTable.get(new Integer(GameState.getInstance().itemSelector.getKey()))).author;
                int colvar;
                if (((UnitData)GameState.getInstance().cacheTable.get(new Integer(GameState.getInstance().itemSelector.getKey()))).maxHp == 0) {
                    colvar = 6579300;
                } else {
                    colvar = ((UnitData)GameState.getInstance().cacheTable.get(new Integer(GameState.getInstance().itemSelector.getKey()))).exp;
                }
                String s10 = ((UnitData)GameState.getInstance().cacheTable.get(new Integer(GameState.getInstance().itemSelector.getKey()))).description;
                byte sVar = ((UnitData)GameState.getInstance().cacheTable.get(new Integer(GameState.getInstance().itemSelector.getKey()))).status;
                if (s10.equals("")) {
                    BattleHud.getInstance().requestItemInfo(GameState.getInstance().cacheTable, GameState.getInstance().itemSelector.getKey());
                    new TextMenu((sVar > 0 ? key5 + " +" + sVar : key5), colvar, actionType);
                    TextMenu.getInstance().reset();
                } else {
                    new TextMenu(key5, colvar, actionType);
                    TextMenu.getInstance().setText(s10);
                }
                break;
            }
            case 42: {
                // Plain chat has to exclude the private chat label, because that label contains
                // the plain chat text and indexOf would match it too.
                if (operationCode.indexOf("Trò chuyện") != -1 && operationCode.indexOf("Trò chuyện riêng tư") == -1) {
                    ComposeForm.getInstance().showForm((byte)40);
                } else if (operationCode.indexOf("Trò chuyện riêng tư") != -1) {
                    String target;
                    // Every player action in this case targets replyTarget when it is non-null and
                    // non-empty, and fallbackTarget otherwise.
                    if (ChatManager.getInstance().replyTarget != null && !ChatManager.getInstance().replyTarget.equals("")) {
                        target = ChatManager.getInstance().replyTarget;
                    } else {
                        target = ChatManager.getInstance().fallbackTarget;
                    }
                    ComposeForm.getInstance().openChatStart(target);
                } else if (operationCode.indexOf("Nói kênh") != -1) {
                    byte channel = 0;
                    // Maps flashState to the channel stored in sortMode: 6 to 0, 4 to 4, 2 to 10,
                    // 5 to 3, 3 to 2 and 1 to 1; any other state keeps 0. The chat form then opens
                    // as for plain chat.
                    if (GameState.getInstance().flashState == 6) {
                        channel = 0;
                    } else if (GameState.getInstance().flashState == 4) {
                        channel = 4;
                    } else if (GameState.getInstance().flashState == 2) {
                        channel = 10;
                    } else if (GameState.getInstance().flashState == 5) {
                        channel = 3;
                    } else if (GameState.getInstance().flashState == 3) {
                        channel = 2;
                    } else if (GameState.getInstance().flashState == 1) {
                        channel = 1;
                    }
                    GameState.getInstance().sortMode = channel;
                    ComposeForm.getInstance().showForm((byte)40);
                } else if (operationCode.indexOf("Thêm làm bạn") != -1) {
                    String target;
                    if (ChatManager.getInstance().replyTarget != null && !ChatManager.getInstance().replyTarget.equals("")) {
                        target = ChatManager.getInstance().replyTarget;
                    } else {
                        target = ChatManager.getInstance().fallbackTarget;
                    }
                    NetworkSender.getInstance().addRelation((byte)2, (byte)1, target);
                } else if (operationCode.indexOf("Thêm tên màu đen") != -1) {
                    String target;
                    if (ChatManager.getInstance().replyTarget != null && !ChatManager.getInstance().replyTarget.equals("")) {
                        target = ChatManager.getInstance().replyTarget;
                    } else {
                        target = ChatManager.getInstance().fallbackTarget;
                    }
                    NetworkSender.getInstance().addRelation((byte)2, (byte)2, target);
                } else if (operationCode.indexOf("Thêm vào như một kẻ thù") != -1) {
                    String target;
                    if (ChatManager.getInstance().replyTarget != null && !ChatManager.getInstance().replyTarget.equals("")) {
                        target = ChatManager.getInstance().replyTarget;
                    } else {
                        target = ChatManager.getInstance().fallbackTarget;
                    }
                    NetworkSender.getInstance().addRelation((byte)2, (byte)3, target);
                } else if (operationCode.indexOf("Đội mời") != -1) {
                    String target;
                    if (ChatManager.getInstance().replyTarget != null && !ChatManager.getInstance().replyTarget.equals("")) {
                        target = ChatManager.getInstance().replyTarget;
                    } else {
                        target = ChatManager.getInstance().fallbackTarget;
                    }
                    NetworkSender.getInstance().inviteToTeam(target);
                } else if (operationCode.indexOf("Thêm thành viên") != -1) {
                    String target;
                    if (ChatManager.getInstance().replyTarget != null && !ChatManager.getInstance().replyTarget.equals("")) {
                        target = ChatManager.getInstance().replyTarget;
                    } else {
                        target = ChatManager.getInstance().fallbackTarget;
                    }
                    NetworkSender.getInstance().inviteMember(target);
                } else if (operationCode.indexOf("Xem các mục") != -1) {
                    String op = "";
                    if (ChatManager.getInstance().lastSelection != null && !ChatManager.getInstance().lastSelection.equals("")) {
                        op = ChatManager.getInstance().lastSelection;
                    }
                    // lastSelection starts with a digit. 0 or 1 means the id between "F" and the
                    // first "[" is fetched from the server, for example "1F42[x]" gives 42; larger
                    // digits are shown locally by viewItems.
                    if (Integer.parseInt(op.substring(0, 1)) <= 1) {
                        GameScreen2.getInstance().setIngame(true);
                        int parseInt = Integer.parseInt(op.substring(op.indexOf("F") + 1, op.indexOf("[")));
                        NetworkSender.getInstance().requestItemLink(parseInt);
                    } else {
                        ChatManager.getInstance().viewItems(op);
                    }
                } else if (operationCode.indexOf("Gửi thư") != -1) {
                    String target;
                    if (ChatManager.getInstance().replyTarget != null && !ChatManager.getInstance().replyTarget.equals("")) {
                        target = ChatManager.getInstance().replyTarget;
                    } else {
                        target = ChatManager.getInstance().fallbackTarget;
                    }
                    ComposeForm.getInstance().openMessageTo(target, "");
                } else if (operationCode.indexOf("Trả lời") != -1) {
                    String target;
                    if (ChatManager.getInstance().replyTarget != null && !ChatManager.getInstance().replyTarget.equals("")) {
                        target = ChatManager.getInstance().replyTarget;
                    } else {
                        target = ChatManager.getInstance().fallbackTarget;
                    }
                    ComposeForm.getInstance().replyTo(target);
                } else if (operationCode.indexOf("Kiểm tra") != -1) {
                    String target;
                    if (ChatManager.getInstance().replyTarget != null && !ChatManager.getInstance().replyTarget.equals("")) {
                        target = ChatManager.getInstance().replyTarget;
                    } else {
                        target = ChatManager.getInstance().fallbackTarget;
                    }
                    new TextMenu("Dữ liệu nhân vật", 0, actionType);
                    GameScreen2.getInstance().setIngame(true);
                    // Looks the player up by name with mode 2 and id 0, after opening the profile
                    // panel.
                    NetworkSender.getInstance().requestPlayerInfo((byte)2, 0, target);
                } else if (operationCode.indexOf("Gửi tin nhắn") != -1) {
                    ComposeForm.getInstance().showForm((byte)40);
                } else if (operationCode.indexOf("Xóa thông tin") != -1) {
                    // Clears the list tied to the current flashState: 0 userList, 2 historyList, 6
                    // serverTable, 5 mailList, 4 taskList, 1 eventList, 3 buffList, 8 tradeList
                    // and 7 skillList.
                    if (GameState.getInstance().flashState == 0) {
                        if (GameState.getInstance().userList != null) {
                            GameState.getInstance().userList = null;
                        }
                    } else if (GameState.getInstance().flashState == 2) {
                        if (GameState.getInstance().historyList != null) {
                            GameState.getInstance().historyList = null;
                        }
                    } else if (GameState.getInstance().flashState == 6) {
                        if (GameState.getInstance().serverTable != null) {
                            GameState.getInstance().serverTable = null;
                        }
                    } else if (GameState.getInstance().flashState == 5) {
                        if (GameState.getInstance().mailList != null) {
                            GameState.getInstance().mailList = null;
                        }
                    } else if (GameState.getInstance().flashState == 4) {
                        if (GameState.getInstance().taskList != null) {
                            GameState.getInstance().taskList = null;
                        }
                    } else if (GameState.getInstance().flashState == 1) {
                        if (GameState.getInstance().eventList != null) {
                            GameState.getInstance().eventList = null;
                        }
                    } else if (GameState.getInstance().flashState == 3) {
                        if (GameState.getInstance().buffList != null) {
                            GameState.getInstance().buffList = null;
                        }
                    } else if (GameState.getInstance().flashState == 8) {
                        if (GameState.getInstance().tradeList != null) {
                            GameState.getInstance().tradeList = null;
                        }
                    } else if (GameState.getInstance().flashState == 7 && GameState.getInstance().skillList != null) {
                        GameState.getInstance().skillList = null;
                    }
                }
                break;
            }
            case 61: {
                // Closes the text panel left open by an earlier check before handling the new
                // pick; the flag is set again below when a new panel opens.
                if (ChatManager.getInstance().pendingRefresh) {
                    ChatManager.getInstance().pendingRefresh = false;
                    TextMenu.getInstance().close();
                }
                if (operationCode.indexOf("Kiểm tra") != -1) {
                    // listKind 0 shows an itemList entry and 1 a talentList entry, both with soft
                    // keys (1, 4, 2) and pendingRefresh set. 2 shows a questList description when
                    // the row exists, with soft keys (1, 100, 2).
                    if (ChatManager.getInstance().listKind == 0) {
                        new TextMenu(((SkillEntry)GameState.getInstance().itemList.elementAt(ChatManager.getInstance().getSelectedRow())).name, 0, actionType);
                        TextMenu.getInstance().setText(((SkillEntry)GameState.getInstance().itemList.elementAt(ChatManager.getInstance().getSelectedRow())).description);
                        TextMenu.getInstance().setSoftKeys(1, 4, 2);
                        ChatManager.getInstance().pendingRefresh = true;
                    } else if (ChatManager.getInstance().listKind == 1) {
                        new TextMenu(((SkillEntry)GameState.getInstance().talentList.elementAt(ChatManager.getInstance().getSelectedRow())).name, 0, actionType);
                        TextMenu.getInstance().setText(((SkillEntry)GameState.getInstance().talentList.elementAt(ChatManager.getInstance().getSelectedRow())).description);
                        TextMenu.getInstance().setSoftKeys(1, 4, 2);
                        ChatManager.getInstance().pendingRefresh = true;
                    } else if (ChatManager.getInstance().listKind == 2) {
                        new TextMenu("Mô tả của cuốn sách", 0, actionType);
                        TextMenu.getInstance().setSoftKeys(1, 100, 2);
                        short sVar = ChatManager.getInstance().getSelectedRow();
                        if (GameState.getInstance().questList != null && GameState.getInstance().questList.size() > sVar) {
                            UnitData quest = (UnitData)GameState.getInstance().questList.elementAt(sVar);
                            TextMenu.getInstance().setText(quest.description);
                        }
                    }
                } else if (operationCode.indexOf("Đặt phím tắt") != -1) {
                    if (ChatManager.getInstance().listKind == 0) {
                        // listKind 0 takes the shortcut from itemList, and any other kind from
                        // talentList, using the name and icon id.
                        ChatManager.getInstance().setShortcut(((SkillEntry)GameState.getInstance().itemList.elementAt(ChatManager.getInstance().getSelectedRow())).name, ((SkillEntry)GameState.getInstance().itemList.elementAt(ChatManager.getInstance().getSelectedRow())).iconId, 0);
                    } else {
                        ChatManager.getInstance().setShortcut(((SkillEntry)GameState.getInstance().talentList.elementAt(ChatManager.getInstance().getSelectedRow())).name, ((SkillEntry)GameState.getInstance().talentList.elementAt(ChatManager.getInstance().getSelectedRow())).iconId, 0);
                    }
                } else if (operationCode.indexOf("Sử dụng") != -1) {
                    // Skills cannot be used while the store is open. A successful useSkill
                    // navigates to pendingScreen, and the closing navigate to returnScreen follows
                    // it.
                    if (!PlayerHero.instance.storeOpen) {
                        if (PlayerHero.instance.useSkill(ChatManager.getInstance().getSelectedRow())) {
                            ScreenManager.getInstance().navigate((int) ChatManager.getInstance().pendingScreen);
                        }
                    } else {
                        GameScreen2.getInstance().addToast("Trạng thái hiện tại không thể được đúc");
                    }
                } else if (operationCode.indexOf("Nâng cấp kỹ năng") != -1) {
                    // Switches ChatManager into skill upgrade mode, initialises SkillTree and sets
                    // ChatManager's soft-key cells to (1, 0, 2).
                    ChatManager.getInstance().skillUpgradeMode = true;
                    SkillTree.init();
                    ChatManager.getInstance().setCells(1, 0, 2);
                } else if (operationCode.indexOf("Trở về") != -1) {
                    ScreenManager.getInstance().showScreen((byte) 7);
                    TradeScreen.getInstance().openMessage(actionType, "Bạn có chắc chắn muốn sử dụng nó?", (byte) 2);
                } else if (operationCode.indexOf("Khảm Nạm Thiên Thư") != -1) {
                    GameScreen2.getInstance().setIngame(true);
                    // Inlays the selected row's book with first argument 0.
                    NetworkSender.getInstance().inlayBook(0, (byte) ChatManager.getInstance().getSelectedRow());
                }
                break;
            }
            case 63: {
                if (operationCode.indexOf("Kiểm tra") != -1) {
                    // Checking a quest clears friendList, copies the cursor into focusX and
                    // focusY, sets isConnected, sends both quest info requests (modes 1 and 2) and
                    // opens view -127 titled with the quest label.
                    GameState.getInstance().friendList = null;
                    ChatManager.getInstance().focusX = (byte)ChatManager.getInstance().cursorX;
                    ChatManager.getInstance().focusY = (byte)ChatManager.getInstance().cursorY;
                    GameState.getInstance().isConnected = true;
                    GameScreen2.getInstance().setIngame(true);
                    NetworkSender.getInstance().requestQuestInfo((byte)1, ((QuestEntry)GameState.getInstance().questEntries.elementAt(ChatManager.getInstance().getSelectedRow())).id);
                    NetworkSender.getInstance().requestQuestInfo((byte)2, ((QuestEntry)GameState.getInstance().questEntries.elementAt(ChatManager.getInstance().getSelectedRow())).id);
                    ChatManager.getInstance().openView((byte)-127, ((QuestEntry)GameState.getInstance().questEntries.elementAt(ChatManager.getInstance().getSelectedRow())).label);
                } else if (operationCode.indexOf("Từ bỏ") != -1) {
                    StringBuffer op = new StringBuffer();
                    op.append("Từ bỏ");
                    op.append(" ");
                    op.append(((QuestEntry)GameState.getInstance().questEntries.elementAt(ChatManager.getInstance().getSelectedRow())).label);
                    op.append(" ");
                    op.append("？");
                    // Abandoning goes through a confirm input carrying the quest's tag index, the
                    // menu index, 1 and -1.
                    ChatManager.getInstance().openConfirmInput(op.toString(), ChatManager.getInstance().indexOfTag(((QuestEntry)GameState.getInstance().questEntries.elementAt(ChatManager.getInstance().getSelectedRow())).tag), (short) byteA, (byte)1, -1);
                } else if (operationCode.indexOf("Chuyển khoản") != -1) {
                    // Teleporting is refused in battle; otherwise effects are suspended just
                    // before the request and resumed just after it.
                    if (BattleHud.getInstance().inBattle) {
                        GameScreen2.getInstance().addToast("Không thể truyền tải trong trận chiến");
                    } else {
                        GameScreen2.getInstance().setIngame(true);
                        EffectManager.getInstance().suspend();
                        NetworkSender.getInstance().teleportToQuest((byte)1, ((QuestEntry)GameState.getInstance().questEntries.elementAt(ChatManager.getInstance().getSelectedRow())).id);
                        EffectManager.getInstance().resume();
                    }
                }
                break;
            }
            default:
                break;
        }
        // Common exit: returns to the caller unless a branch reopened this menu.
        if (hasFlag) {
            ScreenManager.getInstance().navigate((int)returnScreen);
        }
    }

    // 设置菜单项，填充显示文本，并计算布局
    public void setItems(String[] items) {
        // Each label gets a one-based number, so "Xem" at index 0 becomes "1.Xem", and the widest
        // numbered label is measured with the default font.
        this.items = new String[items.length];
        int maxWidth = 0;
        for (byte i = 0; i < this.items.length; i++) {
            this.items[i] = (i + 1) + "." + items[i];
            int currentWidth = GameConfig.defaultFont.stringWidth(this.items[i]);
            if (maxWidth < currentWidth) {
                maxWidth = currentWidth;
            }
        }
        layout = new short[4];
        // Row pitch is fontHeight + 5, and the box is one row taller than the items. Example:
        // fontHeight 12 and 4 items give 5 * 17 = 85.
        layout[0] = (short)((items.length + 1) * (GameConfig.fontHeight + 5)); // 框高
        layout[1] = (short)maxWidth;                              // 最大文字宽度
        // The rows are centred in mpBonus, then moved 5 down. Example: mpBonus 320 and 4 rows of
        // 17 give (320 - 68) / 2 + 5 = 131.
        layout[2] = (short)(((GameConfig.mpBonus - ((short)(items.length * (GameConfig.fontHeight + 5)))) / 2) + 5); // 文字起始y = 垂直居中
        // The labels are centred in hpBonus. Example: hpBonus 240 and width 100 give x 70.
        layout[3] = (short)((GameConfig.hpBonus - layout[1]) / 2);     // 文字起始x = 水平居中
        // Cached so that update can hit-test without recomputing; it must come after the layout
        // fill, since computeBounds reads layout.
        layoutResult = computeBounds();
    }

    // 绘制背景（使用GraphicsUtil）
    public void paintBackground(Graphics g) {
        // Recomputed on every draw from the same layout, so it matches layoutResult as long as
        // layout is not replaced.
        short[] bounds = computeBounds();
        // 参数按顺序：坐标x, 坐标y, 宽, 高
        GraphicsUtil.drawFrame(bounds[0], bounds[1], bounds[2], bounds[3],
            new int[]{6494722, 16777215, 16763066, 11370322}, true);
    }

    // 计算背景框的位置与尺寸（返回[x,y,w,h]）
    public short[] computeBounds() {
        // Box width is 1.5 times the widest label, and the box is centred in hpBonus by mpBonus.
        // Example: width 100 gives 150, x (240 - 150) / 2 = 45, and height 85 gives y (320 - 85) /
        // 2 = 117 with integer division.
        short width = (short)(layout[1] * 3 / 2);
        short height = layout[0];
        short x = (short)((GameConfig.hpBonus - width) / 2);
        short y = (short)((GameConfig.mpBonus - height) / 2);
        return new short[]{x, y, width, height};
    }

    // 绘制可见项：高亮当前选中项
    public void paintItems(Graphics g) {
        GameScreen2 gs = GameScreen2.getInstance();
        gs.clearScreen();
        if (items != null) {
            // Long lists draw exactly visibleRows rows starting at scrollOffset, with one frame
            // colour for every row. Short lists draw every item and give the highlighted row a
            // different frame colour. Both colour the highlighted text differently.
            if (items.length > visibleRows) {
                for (byte i = 0; i < visibleRows; i++) {
                    // Each row frame starts 5 left of and 3 above the text, is 10 wider than the
                    // widest label and chatLabelWidth + 8 tall; handlePointer tests these same
                    // rectangles.
                    GraphicsUtil.drawFrame(layout[3] - 5, layout[2] + i * (GameConfig.fontHeight + 5) - 3, layout[1] + 10, GameConfig.chatLabelWidth + 6 + 2, new int[]{9263661, 14995858}, true);
                    g.setColor(i == selectedIndex ? 10944554 : 0);
                    // 0x14 is TOP | LEFT in lcdui, so the text's top-left corner sits at the
                    // layout point.
                    g.drawString(items[i + scrollOffset], layout[3], layout[2] + i * (GameConfig.fontHeight + 5), 0x14);
                }
            } else {
                for (byte i = 0; i < items.length; i++) {
                    GraphicsUtil.drawFrame(layout[3] - 5, layout[2] + i * (GameConfig.fontHeight + 5) - 3, layout[1] + 10, GameConfig.chatLabelWidth + 6 + 2, new int[]{9263661, i == selectedIndex ? 16753705 : 16762219}, true);
                    g.setColor(i == selectedIndex ? 10944554 : 0);
                    g.drawString(items[i], layout[3], layout[2] + i * (GameConfig.fontHeight + 5), 0x14);
                }
            }
        }
        gs.clearScreen();
    }

    // 处理指针点击：点击高亮项触发执行，否则设为选中项
    public void handlePointer() {
        // Does nothing before setItems has supplied labels.
        if (items == null) return;
        // Only visible rows can be hit: the smaller of visibleRows and the item count.
        int count = (items.length > visibleRows) ? visibleRows : items.length;
        for (int i = 0; i < count; i++) {
            if (GameScreen2.getInstance().consumeTapInside(
                layout[3] - 5,
                layout[2] + i * (GameConfig.fontHeight + 5) - 3,
                layout[1] + 10,
                GameConfig.chatLabelWidth + 6 + 2)) {
                // 再次点击已选中项执行动作，否则设置为选中项
                if (selectedIndex == i) {
                    // The executed index adds scrollOffset, so a tap on a scrolled window runs the
                    // right item; for example, row 2 with offset 3 runs item 5.
                    executeItem((byte)(i + scrollOffset));
                    return;
                }
                // Selecting a row does not stop the loop, so the later rows are still tested.
                selectedIndex = (byte)i;
            }
        }
    }

    // 静态初始化清理方法
    public static void cinitclone() {
        // Called from the static initialiser, so the class starts with no instance until
        // getInstance or the constructor runs.
        instance = null;
    }

    // 释放静态实例
    public static void clears() {
        // Drops the shared reference like release does, but leaves the arrays of an existing
        // object in place.
        instance = null;
    }
}
