/*
 * Shows a centred popup list of numbered labels, moves a highlighted row through it by keys or
 * taps, and runs the action of the chosen label. open() stores the screen to return to, turns the
 * labels into "1.label" strings through setItems, which also computes layoutBounds and bounds, and
 * picks the soft-key frame. enter() must run before open() because it allocates frameInfo, which
 * open writes through setFrame. Each frame update() reads GameScreen2 key and pointer state;
 * selectedIndex is the row inside a window of visibleRows rows and scrollOffset is the item on row
 * 0, so the current item is selectedIndex + scrollOffset. activateItem switches on menuKind,
 * matches the label text, drives GameState, BattleUi, GameScreen3 and other singletons, and then
 * sends SceneManager back to returnScreen unless it reopened itself as a submenu.
 */
package game;

import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * One shared instance lives in the static instance field. The constructor stores itself there and
 * exit() or clears() drop it, so a getInstance() call after either builds a fresh menu whose
 * fields start from their defaults.
 */
public class PopupMenu implements Renderable {

    /**
     * Passed as the last argument to drawSoftKeys in draw(). It starts false, and setFocus is the
     * only method here that changes it.
     */
    public boolean visible = false;

    private final String tooFarText = "Khoảng cách quá xa";
    private final String issueText = "Ban hành";
    private final String inviteText = "Lời mời";
    private final String giveUpText = "Từ bỏ";
    private final String cannotEquipText = "Không thể Trang bị";
    private final String levelTooLowText = "Trình độ của bạn không đủ";
    private final String invalidStateText = "Trạng thái hiện tại không thể được đúc";
    private final String bagFullText = "Ba lô của bạn đã đầy";
    private final String upgradeCostText = "Nâng cấp sẽ có giá";
    private final String pointsText = "Điểm, tăng 8";
    private final String missingMaterialText = "Thiếu nguyên liệu";
    private final String tradeText = "Trao đổi";

    /**
     * Chooses the branch taken in activateItem and the soft-key frame set in open. The value -1
     * also turns on the two fixed 54-by-24 tap areas checked in update. Only open writes it, so a
     * submenu that activateItem reopens keeps the kind of the menu it came from.
     */
    public byte menuKind;
    /**
     * Row of the highlight inside the visible window, not an item index. It runs from 0 up to one
     * less than the smaller of visibleRows and items.length, and the item it marks is
     * selectedIndex + scrollOffset.
     */
    public byte selectedIndex;
    /**
     * Index of the item drawn on the first row. It stays 0 while every item fits in visibleRows;
     * otherwise it ranges from 0 to items.length - visibleRows, for example 0 to 3 for 8 items in
     * 5 rows.
     */
    private byte scrollOffset;
    /**
     * Height of the scrolling window in rows, read once from GameConfig.weaponType when the menu
     * is built. paintItems, handlePointer and the up and down key handlers all measure against it.
     */
    private byte visibleRows;
    /**
     * After setItems, [0] is the box height, [1] the pixel width of the widest numbered label, [2]
     * the y of the first row and [3] the x of the text column. enter() allocates only three slots,
     * so the four-slot array from setItems has to replace it before paintItems or handlePointer
     * read index 3.
     */
    public short[] layoutBounds;
    /**
     * Cached x, y, width and height of the menu box, taken from getBounds and refreshed by
     * setItems. update treats a tap outside this rectangle like the back key.
     */
    public short[] bounds;
    public String[] items;
    /**
     * Three values passed in order to drawSoftKeys. Only setFrame writes them, so enter() must
     * have allocated the array first.
     */
    private byte[] frameInfo;
    private byte returnScreen;   // screen shown again when the menu closes
    private final byte defaultVisibleRows = 5;
    public static PopupMenu instance;   // singleton instance
    public final int colorPrimary = 0x46aac5;
    public final int colorWhite = 0xffffff;

    static {
        // Registers the class under id 9 with Static, then clears the singleton, so loading the
        // class starts with no live menu.
        Static.regClass(9);
        cinitclone();
    }

    /**
     * Builds the menu lazily. The return value is non-null because the constructor itself assigns
     * instance.
     */
    public static PopupMenu getInstance()
    {
        if (instance == null)
        {
            // The new object is not kept here; its constructor has already stored it in instance.
            new PopupMenu();
        }
        return instance;
    }

    public PopupMenu() {
        // Any construction, direct or through getInstance, becomes the singleton and replaces
        // whatever instance callers got before.
        instance = this;
        // The window size is fixed for each object, so a later change to GameConfig.weaponType has
        // no effect until a new menu is built.
        visibleRows = GameConfig.weaponType;
    }

    /**
     * Puts the highlight back on the first row and allocates the arrays used for one showing. Call
     * it before open(), including when activateItem reuses this object for a submenu, so that
     * setFrame writes into a fresh frameInfo rather than a null one.
     */
    public void enter() {
        selectedIndex = 0;
        scrollOffset = 0;
        frameInfo = new byte[3];
        layoutBounds = new short[3];
        bounds = new short[4];
    }

    /**
     * Drops the singleton and its arrays. After this the same object must not be drawn or updated,
     * and callers fetch getInstance() again for a new menu.
     */
    public void exit() {
        instance = null;
        frameInfo = null;
        layoutBounds = null;
        items = null;
    }

    /**
     * Each argument is narrowed to a byte, so values must fit in -128 to 127; the 100 used by open
     * fits.
     */
    private void setFrame(int a, int b, int c) {
        frameInfo[0] = (byte) a;
        frameInfo[1] = (byte) b;
        frameInfo[2] = (byte) c;
    }

    /**
     * menuType is the screen id that SceneManager returns to when the menu closes, not a menu
     * kind. kind goes into menuKind and decides both the soft-key frame and which activateItem
     * branch runs.
     */
    public void open(byte menuType, byte kind, String[] menuItems) {
        returnScreen = menuType;
        setItems(menuItems);
        menuKind = kind;
        // Kinds -3 and -4 get the frame 0, 0, 2, kind -1 gets 1, 100, 100, and every other kind
        // gets 1, 0, 2. These three numbers go straight to drawSoftKeys.
        if (kind == -3 || kind == -4) {
            setFrame(0, 0, 2);
        }
        else if (kind == -1) {
            setFrame(1, 100, 100);
        } else {
            setFrame(1, 0, 2);
        }
    }

    /**
     * The order matters. The box is painted first so the rows land on top of it, and the soft keys
     * come last with the current visible flag.
     */
    public void draw(Graphics g) {
        paintBackground(g);
        paintItems(g);
        GameScreen2.getInstance().drawSoftKeys(g, frameInfo[0], frameInfo[1], frameInfo[2], visible);
    }

    public void setFocus(boolean focused) {
        visible = focused;
    }

    /**
     * Keys have a fixed priority within one frame. A release of 65536 or 262144 activates the
     * current item, while a press of either only sets GameScreen2.selectedIndex to 1. Next, key
     * 131072 closes the menu on release or marks the right soft key on press. Then 8192 moves down
     * and 4096 moves up; otherwise findFreeSlot(false) may pick an item directly. Pointer input is
     * handled afterwards in the same call whenever the pointer is down.
     */
    public void update(int frame) {
        if (!GameScreen2.getInstance().isKeyReleased(65536) && !GameScreen2.getInstance().isKeyReleased(262144)) {
            if (!GameScreen2.getInstance().isKeyPressed(65536) && !GameScreen2.getInstance().isKeyPressed(262144)) {
                if (GameScreen2.getInstance().isKeyReleased(131072)) {
                    // Putting rightSoftState back to 0 before leaving undoes the pressed state set
                    // by the press branch just below.
                    GameScreen2.getInstance().rightSoftState = 0;
                    // Leaves without running any item and goes to the id that was given to open as
                    // menuType.
                    SceneManager.getInstance().goTo((int) returnScreen);
                } else if (GameScreen2.getInstance().isKeyPressed(131072)) {
                    GameScreen2.getInstance().rightSoftState = 1;
                } else if (GameScreen2.getInstance().isKeyPressed(8192)) {
                    // rowLimit is visibleRows. When every item fits, moving down from the last row
                    // wraps to row 0 with no scroll: with 3 items the rows go 0, 1, 2, 0. Otherwise
                    // the last row scrolls the window until the last item, then wraps to the top.
                    byte rowLimit = visibleRows;
                    byte itemCount = (byte) items.length;
                    if (selectedIndex < (rowLimit < itemCount ? rowLimit - 1 : itemCount - 1)) {
                        ++selectedIndex;
                    } else {
                        selectedIndex = (byte) (rowLimit - 1);
                        ++scrollOffset;
                        // With 8 items and 5 rows, presses while on row 4 raise scrollOffset to 1,
                        // 2 and 3, bringing items up to 7 into view. The next press makes it 4,
                        // which reaches 8 - 5 + 1, so both values go back to 0.
                        if (scrollOffset >= itemCount - rowLimit + 1) {
                            scrollOffset = 0;
                            selectedIndex = 0;
                        }
                    }
                } else if (GameScreen2.getInstance().isKeyPressed(4096)) {
                    // On row 0 a press first lowers scrollOffset. Once it would go negative, the
                    // selection wraps to the last item, scrolling the window to the end when the
                    // items do not all fit in visibleRows.
                    byte rowLimit = visibleRows;
                    byte itemCount = (byte) items.length;
                    if (selectedIndex <= 0) {
                        selectedIndex = 0;
                        --scrollOffset;
                        if (scrollOffset < 0) {
                            // With 8 items and 5 rows, pressing up at the top with scrollOffset 0
                            // gives scrollOffset 3 and row 4, which is item 7. With 3 items it
                            // gives scrollOffset 0 and row 2.
                            scrollOffset = (byte) (rowLimit < itemCount ? itemCount - rowLimit : 0);
                            selectedIndex = (byte) (rowLimit < itemCount ? rowLimit - 1 : itemCount - 1);
                        }
                    } else {
                        --selectedIndex;
                    }
                } else {
                    // Any result outside 0 to items.length - 1 is ignored, and the menu stays as
                    // it was.
                    byte pressedIndex = GameScreen2.getInstance().findFreeSlot(false);
                    if (pressedIndex >= 0 && pressedIndex < items.length) {
                        // GameScreen2.selectedIndex goes back to 0 before activation, as on every
                        // other activation path in update.
                        GameScreen2.getInstance().selectedIndex = 0;
                        // For an index beyond the window, the highlight is parked on the last row
                        // and the window is scrolled. The item that runs is pressedIndex itself,
                        // passed straight to activateItem, not a value recomputed from the new
                        // highlight.
                        if (pressedIndex > visibleRows) {
                            selectedIndex = (byte) (visibleRows - 1);
                            scrollOffset = (byte) (pressedIndex - visibleRows);
                        } else {
                            selectedIndex = pressedIndex;
                            scrollOffset = 0;
                        }
                        activateItem(pressedIndex);
                    }
                }
            } else {
                // While either confirm key is held, GameScreen2.selectedIndex stays 1; the release
                // branch above sets it back to 0 as it activates.
                GameScreen2.getInstance().selectedIndex = 1;
            }
        } else {
            // The item activated is the one under the highlight: its row plus the window offset.
            GameScreen2.getInstance().selectedIndex = 0;
            activateItem((byte) (selectedIndex + scrollOffset));
        }

        // Touch input is checked after the keys, even in a frame where a key has already activated
        // an item or closed the menu. It is considered only when the device has a pointer and the
        // pointer is down.
        if (GameScreen2.getInstance().hasPointer && GameScreen2.getInstance().pointerDown) {
            if (menuKind == -1) {
                // For kind -1 there are two 54-by-24 areas at the bottom corners, with their top
                // 53 pixels above armorMax - rowGapA. The left area activates the current item
                // like the confirm key; the right area, placed at weaponMax - 54, closes the menu
                // like the back key.
                if (GameScreen2.getInstance().consumeTapInRect(0, GameConfig.armorMax - GameConfig.rowGapA - 27 - 26, 54, 24)) {
                    GameScreen2.getInstance().selectedIndex = 0;
                    activateItem((byte) (selectedIndex + scrollOffset));
                } else if (GameScreen2.getInstance().consumeTapInRect(GameConfig.weaponMax - 54, GameConfig.armorMax - GameConfig.rowGapA - 27 - 26, 54, 24)) {
                    GameScreen2.getInstance().rightSoftState = 0;
                    SceneManager.getInstance().goTo((int) returnScreen);
                }
            }

            // The generic soft-key taps and the outside test come after the kind -1 areas. A tap
            // that matches none of them falls through to handlePointer, which tests each visible
            // row.
            if (GameScreen2.getInstance().isBottomLeftTapped()) {
                GameScreen2.getInstance().selectedIndex = 0;
                activateItem((byte) (selectedIndex + scrollOffset));
            } else if (GameScreen2.getInstance().isBottomRightTapped() || GameScreen2.getInstance().isTapOutside(bounds[0], bounds[1], bounds[2], bounds[3])) {
                GameScreen2.getInstance().rightSoftState = 0;
                SceneManager.getInstance().goTo((int) returnScreen);
            } else {
                handlePointer();
            }
        }

    }

    /**
     * Labels are matched with indexOf because items hold "n.label" strings. Every test is
     * therefore a substring test, and the first branch whose text matches wins, so a label
     * containing two tested words goes to whichever test comes first. Unless a branch clears
     * closeAfter, the method returns to returnScreen after the branch has run, including after
     * branches that called SceneManager.goTo themselves.
     */
    private void activateItem(byte itemIndex)
    {
        // Cleared only when a branch rebuilds this menu as a submenu through enter() and open(),
        // so that the final goTo does not close the menu that was just opened.
        boolean closeAfter = true;
        String label = items[itemIndex];
        // Every activation writes the chosen item index here before the switch, whatever the kind.
        GameState.getInstance().playerClass = itemIndex;
        switch (menuKind) {
            case -127:
                // Only the matching label accepts the quest, with two zero arguments, and switches
                // to scene 3. Any other label in this kind does nothing beyond the final close.
                if (label.indexOf("Chấp nhận nhiệm vụ") != -1) {
                    BattleUi.getInstance().acceptQuest((byte) 0, (byte) 0);
                    SceneManager.getInstance().goTo(3);
                }
                break;
            case -85: {
                MessageInfo message = null;
                // message stays null when sequenceList is null. Otherwise the entry is the one at
                // BattleUi's selected row.
                if (GameState.getInstance().sequenceList != null) {
                    message = (MessageInfo) GameState.getInstance().sequenceList.elementAt(BattleUi.getInstance().getSelectedIndex());
                }

                if (label.indexOf("Kiểm tra") != -1) {
                    GameScreen2.getInstance().setInGame(true);
                    GameScreen3.getInstance().requestMessage(message.label);
                } else if (label.indexOf("Bài viết") != -1) {
                    ChatComposeForm.getInstance().openArticleEditor();
                } else if (label.indexOf("Trả lời") != -1) {
                    ChatComposeForm.getInstance().openReply(message.label, message.detail, message.hint);
                } else if (label.indexOf("Bài viết của tôi") != -1) {
                    ;
                } else if (label.indexOf("Bài viết tinh túy") != -1) {
                    ;
                }
                break;
            }
            case -72:
            case -35: {
                // This test sits outside the if-else chain below, so a matching label opens the
                // buy list and can still match one of the later tests.
                if (label.indexOf("Mặt hàng mua") != -1) {
                    BattleUi.getInstance().openBuyList();
                }

                // Problems are collected here and shown as a single toast after the chain, so each
                // path produces at most one message.
                String toast = null;
                if (label.indexOf("Mở cửa hàng") != -1) {
                    // The shop may open only when propTable has entries and BattlePlayer reports
                    // the shop as not yet open. A null or empty table gives the empty-stall
                    // message instead.
                    if (GameState.getInstance().propTable != null && !GameState.getInstance().propTable.isEmpty()) {
                        if (BattlePlayer.instance.shopOpen) {
                            toast = "Cửa hàng của bạn đang mở";
                        } else {
                            GameScreen2.getInstance().setInGame(true);
                            GameScreen3.getInstance().openShopList();
                        }
                    } else {
                        toast = "Không có mặt hàng trong gian hàng của bạn.";
                    }
                } else if (label.indexOf("Đóng cửa hàng") != -1) {
                    if (BattlePlayer.instance.shopOpen) {
                        GameHud.getInstance().handleDialog((byte) 17);
                    } else {
                        toast = "Cửa hàng của bạn không mở";
                    }
                } else if (label.indexOf("Thay đổi tên cửa hàng") != -1) {
                    ChatComposeForm.getInstance().setMode((byte) -101);
                } else if (label.indexOf("Xem thuộc tính") != -1) {
                    // The record depends on viewType: 0 looks up propTable by BattleUi.selection,
                    // and 2 looks up pageTable by GameState.popup; any other viewType shows
                    // nothing. An empty description means the entry is selected through
                    // GameHud.selectEntryById and the panel is filled with countItems; otherwise
                    // the description text is loaded as lines. In both cases ListPanel is
                    // constructed first and then reached through getInstance().
                    if (BattleUi.getInstance().viewType == 0) {
                        String desc = ((RecordData) GameState.getInstance().propTable.get(new Integer(BattleUi.getInstance().selection.getValue()))).label;
                        String title = ((RecordData) GameState.getInstance().propTable.get(new Integer(BattleUi.getInstance().selection.getValue()))).subtitle;
                        int color = ((RecordData) GameState.getInstance().propTable.get(new Integer(BattleUi.getInstance().selection.getValue()))).cost;
                        if (desc.equals("")) {
                            GameHud.getInstance().selectEntryById(GameState.getInstance().propTable, BattleUi.getInstance().selection.getValue());
                            new ListPanel(title, color, menuKind);
                            ListPanel.getInstance().countItems();
                        } else {
                            new ListPanel(title, color, menuKind);
                            ListPanel.getInstance().loadLines(desc);
                        }
                    } else if (BattleUi.getInstance().viewType == 2) {
                        String desc = ((RecordData) GameState.getInstance().pageTable.get(new Integer(GameState.getInstance().popup.getValue()))).label;
                        String title = ((RecordData) GameState.getInstance().pageTable.get(new Integer(GameState.getInstance().popup.getValue()))).subtitle;
                        int color = ((RecordData) GameState.getInstance().pageTable.get(new Integer(GameState.getInstance().popup.getValue()))).cost;
                        if (desc.equals("")) {
                            GameHud.getInstance().selectEntryById(GameState.getInstance().pageTable, GameState.getInstance().popup.getValue());
                            new ListPanel(title, color, menuKind);
                            ListPanel.getInstance().countItems();
                        } else {
                            new ListPanel(title, color, menuKind);
                            ListPanel.getInstance().loadLines(desc);
                        }
                    }
                } else if (label.indexOf("Thay đổi giá") != -1) {
                    String title = ((RecordData) GameState.getInstance().propTable.get(new Integer(BattleUi.getInstance().selection.getValue()))).subtitle;
                    StringBuffer buffer = new StringBuffer();
                    buffer.append("Vui lòng nhập");
                    buffer.append(title);
                    buffer.append("Thay đổi giá:");
                    // slotIndex has to be set to 3 before the prompt opens; the shelving prompts
                    // below set 0 or 2 instead. The new price is capped at 999999999, and the menu
                    // row is passed along.
                    GameState.getInstance().slotIndex = 3;
                    BattleUi.getInstance().promptAmount(buffer.toString(), 999999999, -1, itemIndex);
                } else if (label.indexOf("Thu hồi hàng hóa") != -1) {
                    RecordData record = (RecordData) GameState.getInstance().propTable.get(new Integer(BattleUi.getInstance().selection.getValue()));
                    // A locked record is taken off the shelf locally: it is removed from
                    // propTable, bagCount is lowered, and the table becomes null once empty, so
                    // later null checks treat it as holding nothing. An unlocked record is handed
                    // to the server through sellItem with the record's version.
                    if (record.locked) {
                        GameState.getInstance().propTable.remove(new Integer(BattleUi.getInstance().selection.getValue()));
                        --BattleUi.getInstance().bagCount;
                        if (GameState.getInstance().propTable.isEmpty()) {
                            GameState.getInstance().propTable = null;
                        }

                        BattleUi.getInstance().updateShelf(GameState.getInstance().propTable, BattleUi.getInstance().selection.getValue());
                    } else {
                        GameScreen2.getInstance().setInGame(true);
                        GameScreen3.getInstance().sellItem(BattleUi.getInstance().selection.getValue(), record.version);
                    }

                    // Whichever path ran, the list choice goes back to -1 and the view is
                    // refreshed.
                    BattleUi.getInstance().lastChoice = -1;
                    BattleUi.getInstance().refreshView();
                } else if (label.indexOf("Kệ hàng hóa") != -1) {
                    // GameState.fontPadY acts as the shelf limit. Once bagCount reaches it,
                    // nothing more can be shelved.
                    if (BattleUi.getInstance().bagCount >= GameState.getInstance().fontPadY) {
                        GameScreen2.getInstance().addToastMessage("Không có thêm mục để thêm");
                    } else {
                        RecordData record = (RecordData) GameState.getInstance().pageTable.get(new Integer(GameState.getInstance().popup.getValue()));
                        // Only records with stage 0 may be shelved. When scale is above 1 the
                        // player first enters a quantity up to scale, with slotIndex 0. A single
                        // item goes straight to a total-price prompt capped at 999999999, with
                        // slotIndex 2.
                        if (record.stage == 0) {
                            short amount = record.scale;
                            if (amount > 1) {
                                GameState.getInstance().slotIndex = 0;
                                BattleUi.getInstance().promptAmount("Nhập số lượng bổ sung:", amount, -1, (byte) 0);
                            } else {
                                GameState.getInstance().slotIndex = 2;
                                BattleUi.getInstance().promptAmount("Nhập tổng giá của mặt hàng để bán:", 999999999, -1, (byte) -1);
                            }
                        } else {
                            GameScreen2.getInstance().addToastMessage("Mặt hàng này không thể được giao dịch");
                        }
                    }
                }

                if (toast != null) {
                    GameScreen2.getInstance().addToastMessage(toast);
                }
                break;
            }
            case -51:
                // Works in two levels chosen by BattleUi.toggleFlag: true reads the chosen row
                // from completedOrders, false reads it from cancelledOrders. Each row is a String
                // array whose fields [0], [2] and [3] go through Byte.parseByte, so they must hold
                // whole numbers in -128 to 127 or a NumberFormatException leaves this method.
                if (GameState.getInstance().retryList != null && GameState.getInstance().completedOrders != null) {
                    if (BattleUi.getInstance().toggleFlag) {
                        byte actionId = Byte.parseByte(((String[]) GameState.getInstance().completedOrders.elementAt(itemIndex))[2]);
                        byte targetType = Byte.parseByte(((String[]) GameState.getInstance().completedOrders.elementAt(itemIndex))[0]);
                        BattleUi.getInstance().targetType = targetType;
                        byte mode = Byte.parseByte(((String[]) GameState.getInstance().completedOrders.elementAt(itemIndex))[3]);
                        // Mode 0 with targetType 1 sends a friend request for the selected
                        // retryList actor, unless it carries the player's own name. Mode 0 with
                        // any other target sends action 1 at once. Mode 1 opens the second level
                        // as a submenu.
                        if (mode == 0 && targetType == 1) {
                            Actor actor = (Actor) GameState.getInstance().retryList.elementAt(BattleUi.getInstance().getSelectedIndex());
                            if (actor.name.equals(BattlePlayer.instance.playerName)) {
                                GameScreen2.getInstance().addToastMessage("Không thể thêm bạn làm bạn");
                            } else {
                                GameScreen3.getInstance().sendAction((byte) 2, (byte) 1, actor.name);
                            }
                        } else if (mode == 0 && targetType != 1) {
                            GameScreen2.getInstance().setInGame(true);
                            GameScreen3.getInstance().sendAction((byte) 1, actionId, BattleUi.getInstance().targetId, targetType, (byte) 0);
                        } else if (mode == 1) {
                            // The flag turns false so that the next activation of this kind reads
                            // cancelledOrders.
                            BattleUi.getInstance().toggleFlag = false;
                            if (GameState.getInstance().cancelledOrders != null) {
                                Vector options = (Vector) GameState.getInstance().configMap.get(new Integer(targetType));
                                // Submenu labels come from field [1] of each entry in the
                                // configMap vector for targetType, but their count is
                                // cancelledOrders.size(), so that vector needs at least as many
                                // entries.
                                String[] optionLabels = new String[GameState.getInstance().cancelledOrders.size()];

                                for (int i = 0; i < optionLabels.length; ++i) {
                                    optionLabels[i] = ((String[]) options.elementAt(i))[1];
                                }

                                // This object is reused for the submenu. enter() resets the
                                // highlight and arrays, open() shows the new labels with return
                                // screen 5 and the same kind, and closeAfter false keeps the final
                                // goTo from closing it.
                                closeAfter = false;
                                enter();
                                open((byte) 5, menuKind, optionLabels);
                            }
                        }
                    } else {
                        // Second level: the flag goes back to true for the next round, and the
                        // action carries the option id from field [0] together with BattleUi's
                        // stored target id and target type.
                        BattleUi.getInstance().toggleFlag = true;
                        byte actionId = Byte.parseByte(((String[]) GameState.getInstance().cancelledOrders.elementAt(itemIndex))[2]);
                        byte optionId = Byte.parseByte(((String[]) GameState.getInstance().cancelledOrders.elementAt(itemIndex))[0]);
                        GameScreen2.getInstance().setInGame(true);
                        GameScreen3.getInstance().sendAction((byte) 1, actionId, BattleUi.getInstance().targetId, BattleUi.getInstance().targetType, optionId);
                    }
                }
                break;
            case -50:
                // These branches act on the name of GameState.nextScene. The break-up branch opens
                // scene 7 and asks for confirmation through TradeScreen, with this menu kind as
                // the message kind.
                if (label.indexOf("Đặt người yêu") != -1) {
                    ChatComposeForm.getInstance().subject = "Thêm";
                    ChatComposeForm.getInstance().setMode((byte) 20);
                } else if (label.indexOf("Tuyên bố kết hôn") != -1) {
                    new ListPanel("Quan hệ hôn nhân", 0, menuKind);
                    ListPanel.getInstance().loadLines("Lời khuyên về hôn nhân: Xin chào, sau khi giá trị tình yêu đạt 3000, bạn có thể mang nhẫn cưới và nhóm người yêu của bạn đi tìm ông già để đăng ký và kết hôn.");
                } else if (label.indexOf("Trò chuyện riêng tư") != -1) {
                    ChatComposeForm.getInstance().openChatWith(GameState.getInstance().nextScene.name);
                } else if (label.indexOf("Chia tay") != -1) {
                    SceneManager.getInstance().goTo((byte) 7);
                    TradeScreen.getInstance().showMessage(menuKind, "Bạn chắc chắn" + GameState.getInstance().nextScene.name + "Chia tay?", (byte) 2);
                } else if (label.indexOf("Đội mời") != -1) {
                    GameScreen3.getInstance().sendInvite(GameState.getInstance().nextScene.name);
                } else if (label.indexOf("Chuyển khoản") != -1) {
                    GameScreen2.getInstance().setInGame(true);
                    // The two transfer labels differ only in the type sent, 4 here and 3 for the
                    // forced divorce below.
                    GameScreen3.getInstance().sendTransfer((byte) 4);
                } else if (label.indexOf("Buộc ly hôn") != -1) {
                    GameScreen2.getInstance().setInGame(true);
                    GameScreen3.getInstance().sendTransfer((byte) 3);
                }
                break;
            case -48:
                if (BattleUi.getInstance().entries != null) {
                    // The actor is found by BattleUi.findIndex on sortKey within BattleUi.entries,
                    // not by the highlighted row of this menu.
                    Actor actor = (Actor) BattleUi.getInstance().entries.elementAt(BattleUi.getInstance().findIndex((byte) BattleUi.getInstance().sortKey, BattleUi.getInstance().entries));
                    if (label.indexOf("Kiểm tra") != -1) {
                        new ListPanel("Dữ liệu nhân vật", 0, menuKind);
                        GameScreen2.getInstance().setInGame(true);
                        // Leaders are looked up by id through sendAction and everyone else by name
                        // through sendDetail. The character-data ListPanel is created before
                        // either request goes out.
                        if (actor.isLeader) {
                            GameScreen3.getInstance().sendAction((byte) 1, actor.id, "");
                        } else {
                            GameScreen3.getInstance().sendDetail(actor.name);
                        }
                    } else if (label.indexOf("Trò chuyện riêng tư") != -1) {
                        ChatComposeForm.getInstance().openChatWith(actor.name);
                    } else if (label.indexOf("Đội mời") != -1) {
                        GameScreen3.getInstance().sendInvite(actor.name);
                    } else if (label.indexOf("Từ bỏ") != -1) {
                        SceneManager.getInstance().goTo((byte) 7);
                        TradeScreen.getInstance().showMessage(menuKind, "Bạn có muốn" + actor.name + "Từ mối quan hệ cố vấn?", (byte) 2);
                    } else if (label.indexOf("Disengage") != -1) {
                        new StringBuffer();
                        SceneManager.getInstance().goTo((byte) 7);
                        TradeScreen.getInstance().showMessage(menuKind, "Bạn có muốn" + actor.name + "Từ mối quan hệ cố vấn?", (byte) 2);
                    }
                }
                break;
            case -45:
                // Runs for any label of this kind and asks for information on the id of
                // GameState.selectedTarget.
                GameScreen3.getInstance().requestTargetInfo(GameState.getInstance().selectedTarget.id);
                break;
            case -44:
                if (label.indexOf("Kiểm tra") != -1) {
                    String title = ((ItemData) GameState.getInstance().sequenceList.elementAt(BattleUi.getInstance().getSelectedIndex())).title;
                    int price = ((ItemData) GameState.getInstance().sequenceList.elementAt(BattleUi.getInstance().getSelectedIndex())).price;
                    String text = ((ItemData) GameState.getInstance().sequenceList.elementAt(BattleUi.getInstance().getSelectedIndex())).text;
                    new ListPanel(title, price, menuKind);
                    ListPanel.getInstance().loadLines(text);
                } else if (label.indexOf("Trao đổi") != -1) {
                    // A speed of 0 or less blocks the exchange with a toast. Otherwise, as for any
                    // unmatched label of this kind, the request carries the highlighted row and
                    // the scroll offset rather than the item index.
                    if (((ItemData) GameState.getInstance().sequenceList.elementAt(BattleUi.getInstance().getSelectedIndex())).speed <= 0) {
                        GameScreen2.getInstance().addToastMessage("Thiếu nguyên liệu");
                    } else {
                        GameScreen3.getInstance().sendAction((short) selectedIndex, (short) scrollOffset, 0);
                    }
                } else {
                    GameScreen3.getInstance().sendAction((short) selectedIndex, (short) scrollOffset, 0);
                }
                break;
            case -43: {
                Hashtable table = null;
                RecordData record = null;
                byte key = 0;
                // The source table and key depend on GameConfig.mapState. State 10 reads
                // tradeLocked with GameState.confirm; states 21 to 25 read the valueMap table
                // named by hintLabels at queryTarget's index, with GameState.popup. Other states
                // leave both table and record null, and record also stays null when the table is
                // missing or lacks the key.
                switch (GameConfig.mapState) {
                    case 10:
                        table = GameState.getInstance().tradeLocked;
                        key = GameState.getInstance().confirm.getValue();
                        if (table != null && table.containsKey(new Integer(key))) {
                            record = (RecordData) table.get(new Integer(key));
                        }
                        break;
                    case 21:
                    case 22:
                    case 23:
                    case 24:
                    case 25: {
                        String category = GameState.getInstance().hintLabels[BattleUi.getInstance().queryTarget.getIndex()];
                        table = (Hashtable) GameState.getInstance().valueMap.get(category);
                        key = GameState.getInstance().popup.getValue();
                        if (table != null && table.containsKey(new Integer(key))) {
                            record = (RecordData) table.get(new Integer(key));
                        }
                        break;
                    }
                    default:
                        break;
                }

                if (label.indexOf("Xem thuộc tính") != -1) {
                    if (record != null) {
                        String title = record.subtitle;
                        int color;
                        // For records whose attack is 0, the fixed value 6579300 goes to ListPanel
                        // in place of record.cost.
                        if (record.attack == 0) {
                            color = 6579300;
                        } else {
                            color = record.cost;
                        }

                        String desc = record.label;
                        byte level = record.element;
                        if (desc.equals("")) {
                            GameHud.getInstance().selectEntryById(table, key);
                            // When the details come from selectEntryById, a positive element is
                            // added as a suffix; for example, element 3 makes the title end in "
                            // +3". Records with a description keep the plain title.
                            new ListPanel(title + (level > 0 ? " +" + level : ""), color, menuKind);
                            ListPanel.getInstance().countItems();
                        } else {
                            new ListPanel(title, color, menuKind);
                            ListPanel.getInstance().loadLines(desc);
                        }
                    }
                } else if (label.indexOf("Đưa ra") != -1) {
                    // When record.scale is above 1, a quantity prompt opens starting at
                    // BattleUi.defaultAmount. Otherwise the action is sent at once with the menu
                    // row and amount 1; the deposit label below follows the same rule.
                    if (record.scale > 1) {
                        BattleUi.getInstance().promptAmount("Số lượng đầu vào", BattleUi.getInstance().defaultAmount, 0, (byte) 0);
                    } else {
                        GameScreen3.getInstance().sendAction((short) itemIndex, (short) 0, 1);
                    }
                } else if (label.indexOf("Gửi tiền") != -1) {
                    if (record.scale > 1) {
                        BattleUi.getInstance().promptAmount("Số lượng đầu vào", BattleUi.getInstance().defaultAmount, 0, (byte) 0);
                    } else {
                        GameScreen3.getInstance().sendAction((short) itemIndex, (short) 0, 1);
                    }
                }
                break;
            }
            case -39: {
                if (label.indexOf("Xem thuộc tính") != -1) {
                    Hashtable table = null;
                    RecordData record = null;
                    byte key = 0;
                    // State 2 reads the lookupMap table for the current tabView index with
                    // GameState.confirm, and state 3 reads valueMap the same way the deposit menu
                    // does. Other states leave the record null and show nothing.
                    switch (GameConfig.mapState) {
                        case 2: {
                            byte tab = GameState.getInstance().tabView.getIndex();
                            table = (Hashtable) GameState.getInstance().lookupMap.get(new Integer(tab));
                            key = GameState.getInstance().confirm.getValue();
                            if (table != null && table.containsKey(new Integer(key))) {
                                record = (RecordData) table.get(new Integer(key));
                            }
                            break;
                        }
                        case 3: {
                            String category = GameState.getInstance().hintLabels[BattleUi.getInstance().queryTarget.getIndex()];
                            table = (Hashtable) GameState.getInstance().valueMap.get(category);
                            key = GameState.getInstance().popup.getValue();
                            if (table != null && table.containsKey(new Integer(key))) {
                                record = (RecordData) table.get(new Integer(key));
                            }
                            break;
                        }
                        default:
                            break;
                    }

                    if (record != null) {
                        String title = record.subtitle;
                        int color;
                        if (record.attack == 0) {
                            color = 6579300;
                        } else {
                            color = record.cost;
                        }

                        String desc = record.label;
                        byte level = record.element;
                        if (desc.equals("")) {
                            GameHud.getInstance().selectEntryById(table, key);
                            new ListPanel(title + (level > 0 ? " +" + level : ""), color, menuKind);
                            ListPanel.getInstance().countItems();
                        } else {
                            new ListPanel(title, color, menuKind);
                            ListPanel.getInstance().loadLines(desc);
                        }
                    }
                } else if (label.indexOf("Cần bán") != -1) {
                    // Selling one and buying one both go through tradeSelected, while the two
                    // "many" labels prompt for a quantity starting at defaultAmount.
                    BattleUi.getInstance().tradeSelected();
                } else if (label.indexOf("Bán nhiều") != -1) {
                    BattleUi.getInstance().promptAmount("Số lượng đầu vào", BattleUi.getInstance().defaultAmount, 0, (byte) 0);
                } else if (label.indexOf("Mua hàng") != -1) {
                    BattleUi.getInstance().tradeSelected();
                } else if (label.indexOf("Mua nhiều") != -1) {
                    BattleUi.getInstance().promptAmount("Số lượng đầu vào", BattleUi.getInstance().defaultAmount, 0, (byte) 0);
                }

                // Runs after every label of this kind, matched or not.
                GameState.config.setEnabled(false);
                break;
            }
            case -36:
                // Inspect marks the selected mail and clears GameHud.dirty. Reply addresses the
                // mail's body field and passes, as the second argument, the player's name followed
                // by the reply word.
                if (label.indexOf("Kiểm tra") != -1) {
                    BattleUi.getInstance().markSelected(BattleUi.getInstance().getSelectedIndex());
                    GameHud.getInstance().dirty = false;
                } else if (label.indexOf("Viết một tin nhắn") != -1) {
                    ChatComposeForm.getInstance().openMessageTo("", "");
                } else if (label.indexOf("Xóa") != -1) {
                    SceneManager.getInstance().goTo((byte) 7);
                    TradeScreen.getInstance().showMessage(menuKind, "Bạn có chắc chắn muốn xóa tin nhắn này?", (byte) 2);
                } else if (label.indexOf("Trả lời") != -1) {
                    String sender = ((Mail) GameState.getInstance().sequenceList.elementAt(BattleUi.getInstance().getSelectedIndex())).body;
                    StringBuffer buffer = new StringBuffer();
                    buffer.append(BattlePlayer.instance.playerName);
                    buffer.append("Trả lời");
                    ChatComposeForm.getInstance().openMessageTo(sender, buffer.toString());
                }
                break;
            case -33:
            case -32:
            case -31: {
                // The list is paged 20 rows at a time, with staminaMax as the 1-based page: page
                // 2, row 3 gives index 23.
                int entryIndex = (GameState.getInstance().staminaMax - 1) * 20 + BattleUi.getInstance().getSelectedIndex();
                if (label.indexOf("Kiểm tra") != -1) {
                    new ListPanel("Dữ liệu nhân vật", 0, menuKind);
                    GameScreen2.getInstance().setInGame(true);
                    if (((Actor) GameState.getInstance().sequenceList.elementAt(entryIndex)).isLeader) {
                        GameScreen3.getInstance().sendAction((byte) 1, ((Actor) GameState.getInstance().sequenceList.elementAt(entryIndex)).id, "");
                    } else {
                        GameScreen3.getInstance().sendDetail(((Actor) GameState.getInstance().sequenceList.elementAt(entryIndex)).name);
                    }
                } else if (label.indexOf("Trò chuyện riêng tư") != -1) {
                    ChatComposeForm.getInstance().openChatWith(((Actor) GameState.getInstance().sequenceList.elementAt(entryIndex)).name);
                } else if (label.indexOf("Gửi thư") != -1) {
                    String name = ((Actor) GameState.getInstance().sequenceList.elementAt(entryIndex)).name;
                    ChatComposeForm.getInstance().openMessageTo(name, "");
                } else if (label.indexOf("Thêm một người bạn") == -1
                        && label.indexOf("Thêm kẻ thù") == -1
                        && label.indexOf("Thêm tên màu đen") == -1) {
                    if (label.indexOf("Xóa") != -1) {
                        String name = ((Actor) GameState.getInstance().sequenceList.elementAt(entryIndex)).name;
                        StringBuffer buffer = new StringBuffer();
                        buffer.append("Nó sẽ" + name + "Xóa?");
                        SceneManager.getInstance().goTo((byte) 7);
                        TradeScreen.getInstance().showMessage(menuKind, buffer.toString(), (byte) 2);
                    } else if (label.indexOf("Đội mời") != -1) {
                        GameScreen3.getInstance().sendInvite(((Actor) GameState.getInstance().sequenceList.elementAt(entryIndex)).name);
                    } else if (label.indexOf("Thêm biệt danh") != -1) {
                        String name = ((Actor) GameState.getInstance().sequenceList.elementAt(entryIndex)).name;
                        // When an enemyList exists, the nickname input opens and the second view
                        // is refreshed. Without one, a blank message to that player opens instead.
                        if (GameState.getInstance().enemyList != null) {
                            ChatComposeForm.getInstance().openNameInput(name);
                            BattleUi.getInstance().refreshView2();
                        } else {
                            ChatComposeForm.getInstance().openMessageTo(name, "");
                        }
                    }
                } else {
                    ChatComposeForm.getInstance().subject = "Thêm";
                    ChatComposeForm.getInstance().setMode((byte) 20);
                }
                break;
            }
            case -11: {
                // ruleTable is keyed by queryTarget's index and the record by GameState.popup's
                // value. The record's parentId is read as the price and compared with
                // GameConfig.pointBalance.
                Hashtable table = (Hashtable) GameState.getInstance().ruleTable.get(new Integer(BattleUi.getInstance().queryTarget.getIndex()));
                if (label.indexOf("Mua một") != -1) {
                    // multiplier is set to 1 before buyItem, so a single purchase never reuses an
                    // earlier count.
                    GameState.getInstance().multiplier = 1;
                    int price = ((RecordData) table.get(new Integer(GameState.getInstance().popup.getValue()))).parentId;
                    if (GameConfig.pointBalance >= price) {
                        BattleUi.getInstance().buyItem();
                    } else {
                        GameScreen2.getInstance().addToastMessage("Không đủ điểm, vui lòng nạp tiền trong trung tâm thương mại, bạn có thể được giảm giá nhiều hơn");
                    }
                } else if (label.indexOf("Mua nhiều") != -1) {
                    // The record's buyLimit caps the quantity prompt, and the menu row is passed
                    // along.
                    byte limit = ((RecordData) table.get(new Integer(GameState.getInstance().popup.getValue()))).buyLimit;
                    BattleUi.getInstance().promptAmount("Nhập số lượng mua", limit, 0, itemIndex);
                }
                break;
            }
            case -6:
                if (label.indexOf("Xem thuộc tính") != -1) {
                    // nodeTable is keyed by popup2's selected key, and the record is shown with
                    // the same described-or-counted rule as the other attribute views.
                    RecordData record = (RecordData) GameState.getInstance().nodeTable.get(new Integer(BattleUi.getInstance().popup2.getSelectedKey()));
                    if (record.label.equals("")) {
                        GameHud.getInstance().selectEntryById(GameState.getInstance().nodeTable, BattleUi.getInstance().popup2.getSelectedKey());
                        new ListPanel(record.subtitle + (record.element > 0 ? " +" + record.element : ""), record.cost, menuKind);
                        ListPanel.getInstance().countItems();
                    } else {
                        new ListPanel(record.subtitle, record.cost, menuKind);
                        ListPanel.getInstance().loadLines(record.label);
                    }
                }
                break;
            case -4:
                // View and NPC search both send their action, 1 or 3, for GameHud.selectedId at
                // the current WorldMap zoom, switch to scene 3, and open a map panel with kind -90
                // or -91.
                if (label.indexOf("Xem") != -1) {
                    GameScreen2.getInstance().setInGame(true);
                    GameScreen3.getInstance().sendAction((byte) 1, GameHud.getInstance().selectedId, WorldMap.getInstance().zoom, 0);
                    SceneManager.getInstance().goTo((byte) 3);
                    BattleUi.getInstance().openPanel((byte) -90, "Bản đồ");
                } else if (label.indexOf("Nhập") != -1) {
                    // When selectedId equals WorldMap.totalTiles, the player is already in that
                    // scene, so only a toast is shown. Otherwise action 2 goes out and selectedId
                    // is kept as previousId.
                    if (GameHud.getInstance().selectedId != WorldMap.getInstance().totalTiles) {
                        GameScreen2.getInstance().setInGame(true);
                        GameScreen3.getInstance().sendAction((byte) 2, GameHud.getInstance().selectedId, WorldMap.getInstance().zoom, 0);
                        GameHud.getInstance().previousId = GameHud.getInstance().selectedId;
                    } else {
                        GameScreen2.getInstance().addToastMessage("Đã ở cảnh hiện tại");
                    }
                } else if (label.indexOf("Tìm NPC") != -1) {
                    GameScreen2.getInstance().setInGame(true);
                    GameScreen3.getInstance().sendAction((byte) 3, GameHud.getInstance().selectedId, WorldMap.getInstance().zoom, 0);
                    SceneManager.getInstance().goTo((byte) 3);
                    BattleUi.getInstance().openPanel((byte) -91, "Bản đồ");
                } else if (label.indexOf("Trở về") != -1) {
                    SceneManager.getInstance().goTo(5);
                } else if (label.indexOf("Bản đò thế giới") != -1) {
                    // screenType becomes 2 first. If isTargetValid rejects level 2 at this zoom,
                    // action 4 is requested and dialog 4 is shown; otherwise the map is loaded
                    // locally.
                    GameHud.getInstance().screenType = 2;
                    if (!GameHud.getInstance().isTargetValid((byte) 2, WorldMap.getInstance().zoom)) {
                        GameScreen2.getInstance().setInGame(true);
                        GameScreen3.getInstance().sendAction((byte) 4, GameHud.getInstance().selectedId, WorldMap.getInstance().zoom, 0);
                        GameHud.getInstance().handleDialog((byte) 4);
                    } else {
                        GameHud.getInstance().loadMap();
                    }
                }
                break;
            case -3: {
                // lockMode is 1 only when the label contains lockOptions[0], which also sets the
                // in-game flag. A label matching lockOptions[1], or neither option, sends 0.
                int lockMode = 0;
                if (label.indexOf(TradeScreen.getInstance().lockOptions[0]) != -1) {
                    lockMode = 1;
                    GameScreen2.getInstance().setInGame(true);
                } else if (label.indexOf(TradeScreen.getInstance().lockOptions[1]) != -1) {
                    lockMode = 0;
                }

                // The record's version goes out with the mode, and the entry is then removed from
                // TradeScreen, whatever the label.
                GameScreen3.getInstance().sendAction((short) ((RecordData) GameState.getInstance().eventQueue.elementAt(TradeScreen.getInstance().getSelectedIndex())).version, (byte) lockMode);
                TradeScreen.getInstance().removeEntry((short) TradeScreen.getInstance().getSelectedIndex());
                break;
            }
            case -1:
                // The target of every branch here is GameState.sceneManager: its subtitle serves
                // as the name, and its id, position and range are used directly.
                if (label.indexOf("Mở cửa hàng") != -1) {
                    GameScreen2.getInstance().setInGame(true);
                    GameScreen3.getInstance().openShop();
                    GameScreen3.getInstance().sendPanel((byte) 1);
                } else if (label.indexOf("Kiểm tra") != -1) {
                    SceneManager.getInstance().goTo((byte) 3);
                    BattleUi.getInstance().openPanel((byte) -6, GameState.getInstance().sceneManager.subtitle);
                    GameScreen2.getInstance().setInGame(true);
                    GameScreen3.getInstance().sendDetailById(GameState.getInstance().sceneManager.id);
                } else if (label.indexOf("Trò chuyện riêng tư") != -1) {
                    ChatComposeForm.getInstance().openChatWith(GameState.getInstance().sceneManager.subtitle);
                } else if (label.indexOf("Giao dịch") != -1) {
                    // Trade and duel requests need the player within range: isWithinRange gets the
                    // target's position, the value 6 and the target's range. The toast joins three
                    // literals with no spaces between them.
                    if (BattlePlayer.instance.isWithinRange(GameState.getInstance().sceneManager.posX, GameState.getInstance().sceneManager.posY, (byte) 6, GameState.getInstance().sceneManager.range)) {
                        StringBuffer buffer = new StringBuffer();
                        buffer.append("Ban hành");
                        buffer.append("Giao dịch");
                        buffer.append("Lời mời");
                        GameScreen2.getInstance().addToastMessage(buffer.toString());
                        GameScreen2.getInstance().setInGame(true);
                        GameScreen3.getInstance().sendPanel((byte) 1, GameState.getInstance().sceneManager.id);
                    } else {
                        GameScreen2.getInstance().addToastMessage("Khoảng cách quá xa");
                    }
                } else if (label.indexOf("Đấu tay đôi") != -1) {
                    // Duels are allowed only where WorldMap.dirX is 1 or 3; anywhere else a toast
                    // refuses.
                    if (WorldMap.getInstance().dirX != 1 && WorldMap.getInstance().dirX != 3) {
                        GameScreen2.getInstance().addToastMessage("Bản đồ không thể đấu tay đôi");
                    } else if (BattlePlayer.instance.isWithinRange(GameState.getInstance().sceneManager.posX, GameState.getInstance().sceneManager.posY, (byte) 6, GameState.getInstance().sceneManager.range)) {
                        StringBuffer buffer = new StringBuffer();
                        buffer.append("Ban hành");
                        buffer.append("Đấu tay đôi");
                        buffer.append("Lời mời");
                        GameScreen2.getInstance().addToastMessage(buffer.toString());
                        GameScreen3.getInstance().sendPanel(GameState.getInstance().sceneManager.id, (byte) 1);
                    } else {
                        GameScreen2.getInstance().addToastMessage("Khoảng cách quá xa");
                    }
                } else if (label.indexOf("Thêm làm bạn") != -1) {
                    GameScreen3.getInstance().sendAction((byte) 2, (byte) 1, GameState.getInstance().sceneManager.subtitle);
                } else if (label.indexOf("Lời mời của đội") != -1) {
                    GameScreen3.getInstance().sendInvite(GameState.getInstance().sceneManager.subtitle);
                } else if (label.indexOf("Giáo viên") != -1) {
                    // Teacher and recruit requests both show a toast with the value 16642234 as
                    // the second argument, then send recruit type 2 or 1 with the target id.
                    GameScreen2.getInstance().addToastMessage(new StringBuffer().append("Đã").append(GameState.getInstance().sceneManager.subtitle).append("Đưa ra yêu cầu cho giáo viên").toString(), 16642234);
                    GameScreen3.getInstance().sendRecruit((byte) 2, GameState.getInstance().sceneManager.id);
                } else if (label.indexOf("Tuyển dụng") != -1) {
                    GameScreen2.getInstance().addToastMessage(new StringBuffer().append("Đã").append(GameState.getInstance().sceneManager.subtitle).append("Đưa ra lời mời").toString(), 16642234);
                    GameScreen3.getInstance().sendRecruit((byte) 1, GameState.getInstance().sceneManager.id);
                } else if (label.indexOf("Mời giúp đỡ") != -1) {
                    GameScreen3.getInstance().sendHelpInvite(GameState.getInstance().sceneManager.subtitle);
                } else if (label.indexOf("Danh sách đen") != -1) {
                    GameScreen3.getInstance().sendAction((byte) 2, (byte) 2, GameState.getInstance().sceneManager.subtitle);
                }
                break;
            case 9:
                // The record depends on the trade stage: 0 reads stringMap with listMain, 1 reads
                // langMap with listSub, and 4 reads pageTable with popup. Other stages show
                // nothing.
                if (label.indexOf("Xem thuộc tính") != -1) {
                    if (TradeScreen.getInstance().tradeStage == 0) {
                        String desc = ((RecordData) GameState.getInstance().stringMap.get(new Integer(TradeScreen.getInstance().listMain.getValue()))).label;
                        String title = ((RecordData) GameState.getInstance().stringMap.get(new Integer(TradeScreen.getInstance().listMain.getValue()))).subtitle;
                        int color = ((RecordData) GameState.getInstance().stringMap.get(new Integer(TradeScreen.getInstance().listMain.getValue()))).cost;
                        if (desc.equals("")) {
                            GameHud.getInstance().selectEntryById(GameState.getInstance().stringMap, TradeScreen.getInstance().listMain.getValue());
                            new ListPanel(title, color, menuKind);
                            ListPanel.getInstance().countItems();
                        } else {
                            new ListPanel(title, color, menuKind);
                            ListPanel.getInstance().loadLines(desc);
                        }
                    } else if (TradeScreen.getInstance().tradeStage == 1) {
                        String desc = ((RecordData) GameState.getInstance().langMap.get(new Integer(TradeScreen.getInstance().listSub.getValue()))).label;
                        String title = ((RecordData) GameState.getInstance().langMap.get(new Integer(TradeScreen.getInstance().listSub.getValue()))).subtitle;
                        int color = ((RecordData) GameState.getInstance().langMap.get(new Integer(TradeScreen.getInstance().listSub.getValue()))).cost;
                        if (desc.equals("")) {
                            GameHud.getInstance().selectEntryById(GameState.getInstance().langMap, TradeScreen.getInstance().listSub.getValue());
                            new ListPanel(title, color, menuKind);
                            ListPanel.getInstance().countItems();
                        } else {
                            new ListPanel(title, color, menuKind);
                            ListPanel.getInstance().loadLines(desc);
                        }
                    } else if (TradeScreen.getInstance().tradeStage == 4) {
                        String desc = ((RecordData) GameState.getInstance().pageTable.get(new Integer(GameState.getInstance().popup.getValue()))).label;
                        String title = ((RecordData) GameState.getInstance().pageTable.get(new Integer(GameState.getInstance().popup.getValue()))).subtitle;
                        int color = ((RecordData) GameState.getInstance().pageTable.get(new Integer(GameState.getInstance().popup.getValue()))).cost;
                        if (desc.equals("")) {
                            GameHud.getInstance().selectEntryById(GameState.getInstance().pageTable, GameState.getInstance().popup.getValue());
                            new ListPanel(title, color, menuKind);
                            ListPanel.getInstance().countItems();
                        } else {
                            new ListPanel(title, color, menuKind);
                            ListPanel.getInstance().loadLines(desc);
                        }
                    }
                } else if (label.indexOf("Thêm mục") != -1) {
                    RecordData record = (RecordData) GameState.getInstance().pageTable.get(new Integer(GameState.getInstance().popup.getValue()));
                    boolean tradable = true;
                    // With GameState.selectedIndex 0 the record needs stage 0 to be tradable;
                    // otherwise it needs active equal to 1.
                    if (GameState.getInstance().selectedIndex == 0) {
                        if (record.stage != 0) {
                            tradable = false;
                        }
                    } else if (record.active != 1) {
                        tradable = false;
                    }

                    if (tradable) {
                        // When scale is above 1, a quantity panel opens, capped at scale. A single
                        // item is added directly: stringMap is created on demand and holds at most
                        // 6 entries. The server is told, a copy with quantity 1 is stored, and
                        // lastMode is set to -1 before applyPlayerMode runs.
                        if (record.scale > 1) {
                            TradeScreen.getInstance().openTextPanel("Nhập số lượng giao dịch", record.scale, 1, (byte) 0);
                        } else {
                            if (GameState.getInstance().stringMap == null) {
                                GameState.getInstance().stringMap = new Hashtable();
                            }

                            if (GameState.getInstance().stringMap.size() < 6) {
                                GameScreen3.getInstance().sendAction(GameState.getInstance().selectedIndex, record.version, (short) record.typeId, (short) 1);
                                TradeScreen.getInstance().addItemCopy(GameState.getInstance().stringMap, record, (short) 1);
                                TradeScreen.getInstance().lastMode = -1;
                                TradeScreen.getInstance().applyPlayerMode();
                            } else {
                                GameScreen2.getInstance().addToastMessage("Không có thêm mục để thêm");
                            }
                        }
                    } else {
                        GameScreen2.getInstance().addToastMessage("Mặt hàng này không thể được giao dịch");
                    }
                } else if (label.indexOf("Thu hồi hàng hóa") != -1) {
                    // Recall acts only when the listMain key is present in stringMap. It tells the
                    // server, removes the entry and nulls the map once it is empty, matching the
                    // on-demand creation used when adding.
                    if (GameState.getInstance().stringMap != null && GameState.getInstance().stringMap.containsKey(new Integer(TradeScreen.getInstance().listMain.getValue()))) {
                        RecordData record = (RecordData) GameState.getInstance().stringMap.get(new Integer(TradeScreen.getInstance().listMain.getValue()));
                        GameScreen3.getInstance().sendAction(record.version, (short) TradeScreen.getInstance().listMain.getValue());
                        GameState.getInstance().stringMap.remove(new Integer(TradeScreen.getInstance().listMain.getValue()));
                        if (GameState.getInstance().stringMap.isEmpty()) {
                            GameState.getInstance().stringMap = null;
                        }

                        TradeScreen.getInstance().lastMode = -1;
                        TradeScreen.getInstance().applyPlayerMode();
                    }
                } else if (label.indexOf("Nhập tiền vàng") != -1) {
                    // A sessionTick of 0 blocks the gold entry with a toast. Otherwise sessionTick
                    // is the cap passed to the amount panel.
                    if (BattlePlayer.sessionTick == 0) {
                        GameScreen2.getInstance().addToastMessage("Tiền là 0");
                    } else {
                        TradeScreen.getInstance().openTextPanel("Nhập số tiền giao dịch", BattlePlayer.sessionTick, 1, (byte) 0);
                    }
                } else if (label.indexOf("Giao dịch bị khóa") != -1) {
                    TradeScreen.getInstance().locked = true;
                    GameScreen3.getInstance().sendLock();
                } else if (label.indexOf("Xác định giao dịch") != -1) {
                    // Confirming needs both TradeScreen.locked, which this menu's lock label sets,
                    // and tradeLocked. Only then does panel request 5 go out with
                    // GameState.messageId.
                    if (!TradeScreen.getInstance().locked) {
                        GameScreen2.getInstance().addToastMessage("Vui lòng khóa giao dịch trước");
                    } else if (!TradeScreen.getInstance().tradeLocked) {
                        GameScreen2.getInstance().addToastMessage("Bên kia không bị khóa, vui lòng đợi");
                    } else {
                        GameScreen3.getInstance().sendPanel((byte) 5, GameState.getInstance().messageId);
                    }
                }
                break;
            case 10:
                // panelMode 1 handles bag items from pageTable keyed by popup. Any other mode
                // handles equipped items from equipTable keyed by popup2's selected key.
                if (BattleUi.getInstance().panelMode == 1) {
                    if (label.indexOf("Xem thuộc tính") == -1 && label.indexOf("Xem chi tiết") == -1) {
                        if (label.indexOf("Trang bị") != -1) {
                            RecordData record = (RecordData) GameState.getInstance().pageTable.get(new Integer(GameState.getInstance().popup.getValue()));
                            // Records with mode 1 can never be equipped and get a toast at once.
                            if (record.mode == 1) {
                                GameScreen2.getInstance().addToastMessage("Không thể trang bị con dấu");
                            } else {
                                DebugLog.getInstance().log(new StringBuffer().append("byteEquipType:").append(record.slot).toString());
                                // canEquip stays false unless a rule allows it. A weight above 0
                                // asks canEquipArmor, and a slot of 10 or more asks
                                // canEquipWeapon, whose answer wins when both apply.
                                boolean canEquip = false;
                                if (record.weight > 0) {
                                    canEquip = EquipRules.canEquipArmor(BattlePlayer.instance.job, record.weight);
                                }

                                if (record.slot >= 10) {
                                    canEquip = EquipRules.canEquipWeapon(BattlePlayer.instance.job, record.slot);
                                }

                                if (canEquip) {
                                    // record.width is compared with the player's level. A record
                                    // with active 2 and stage 0 first needs confirmation in scene
                                    // 7 with message kind 127; any other record is equipped at
                                    // once with action 4 and the record's version.
                                    if (record.width > BattlePlayer.instance.level) {
                                        GameScreen2.getInstance().addToastMessage("Trình độ của bạn không đủ");
                                    } else if (record.active == 2 && record.stage == 0) {
                                        SceneManager.getInstance().goTo((byte) 7);
                                        TradeScreen.getInstance().showMessage((byte) 127, "Ràng buộc sau thiết bị, xác định thiết bị?", (byte) 2);
                                    } else {
                                        GameScreen2.getInstance().setInGame(true);
                                        GameScreen3.getInstance().sendEquipAction((byte) 4, GameState.getInstance().popup.getValue(), record.version);
                                    }
                                } else {
                                    StringBuffer buffer = new StringBuffer();
                                    buffer.append("Không thể Trang bị");
                                    // The refusal text gets one suffix at most: weight 1 to 3 is
                                    // checked first, then slot 1 to 5, and no suffix is added
                                    // otherwise.
                                    if (record.weight == 1) {
                                        buffer.append("Vải");
                                    } else if (record.weight == 2) {
                                        buffer.append("Áo giáp nhẹ");
                                    } else if (record.weight == 3) {
                                        buffer.append("Áo giáp nặng");
                                    } else if (record.slot == 1) {
                                        buffer.append("Dao găm");
                                    } else if (record.slot == 2) {
                                        buffer.append("Búa");
                                    } else if (record.slot == 3) {
                                        buffer.append("Nhân viên");
                                    } else if (record.slot == 4) {
                                        buffer.append("Cung và mũi tên");
                                    } else if (record.slot == 5) {
                                        buffer.append("Kiếm");
                                    }

                                    GameScreen2.getInstance().addToastMessage(buffer.toString());
                                }
                            }
                        } else if (label.indexOf("Vứt bỏ") != -1) {
                            StringBuffer buffer = new StringBuffer();
                            buffer.append("Vứt bỏ".substring(0, 1));
                            buffer.append("Vứt bỏ".substring(3));
                            buffer.append(" ");
                            buffer.append(((RecordData) GameState.getInstance().pageTable.get(new Integer(GameState.getInstance().popup.getValue()))).subtitle);
                            buffer.append(" ");
                            buffer.append("？");
                            SceneManager.getInstance().goTo((byte) 7);
                            TradeScreen.getInstance().showMessage((byte) 122, buffer.toString(), (byte) 2);
                        } else if (label.indexOf("Thêm") == -1 && label.indexOf("Thêm mục") == -1) {
                            if (label.indexOf("Đục lỗ") != -1) {
                                // In debugMode the cost is pageOffsets at the count of non-zero
                                // socket bytes in blob; for example, 2 filled sockets give hole 3
                                // and pageOffsets[2]. Holes 1 to 9 use the first message and hole
                                // 10 onward the second. Outside debugMode the request goes
                                // straight to the server.
                                if (GameState.debugMode) {
                                    byte[] sockets = ((RecordData) GameState.getInstance().pageTable.get(new Integer(GameState.getInstance().popup.getValue()))).blob;
                                    int filled = 0;

                                    for (int i = 0; i < sockets.length; ++i) {
                                        if (sockets[i] != 0) {
                                            ++filled;
                                        }
                                    }

                                    int cost = GameState.getInstance().pageOffsets[filled];
                                    SceneManager.getInstance().goTo((byte) 7);
                                    if (filled + 1 < 10) {
                                        TradeScreen.getInstance().showMessage((byte) 103, "Vị trí đấm hiện tại là vị trí đầu tiên" + (filled + 1) + "Lỗ, cần 1 lỗ đục đá, cần tiền" + cost + ",打孔成功率100%，确定继续吗？", (byte) 2);
                                    } else {
                                        TradeScreen.getInstance().showMessage((byte) 103, "Vị trí đấm hiện tại là vị trí đầu tiên" + (filled + 1) + "Lỗ, cần 1 lỗ đục đá, cần tiền" + cost + ",#S3打孔有失败几率，如失败会失去当前装备#E，确定继续吗？", (byte) 2);
                                    }
                                } else {
                                    GameScreen2.getInstance().setInGame(true);
                                    GameScreen3.getInstance().sendPunchRequest();
                                }
                            } else if (label.indexOf("Khảm nạm") != -1) {
                                // pendingMode keeps the chosen item's key for the gem panel.
                                // trainMode 1 means embedding and 2 means removing, and both open
                                // panel 11.
                                GameState.getInstance().pendingMode = GameState.getInstance().popup.getValue();
                                BattleUi.trainMode = 1;
                                BattleUi.getInstance().openPanel((byte) 11, "Đá quý");
                            } else if (label.indexOf("Tháo gỡ") != -1) {
                                GameState.getInstance().pendingMode = GameState.getInstance().popup.getValue();
                                BattleUi.getInstance();
                                BattleUi.trainMode = 2;
                                BattleUi.getInstance().openPanel((byte) 11, "Đá quý");
                            }
                        } else {
                            ChatComposeForm.getInstance().openAccountForm(BattleUi.getInstance().panelMode, GameState.getInstance().popup.getValue());
                        }
                    } else {
                        // This attribute view for bag items uses the same rule as the others: the
                        // fixed value 6579300 when attack is 0, and a " +element" suffix only when
                        // details come from selectEntryById.
                        String title = ((RecordData) GameState.getInstance().pageTable.get(new Integer(GameState.getInstance().popup.getValue()))).subtitle;
                        int color = ((RecordData) GameState.getInstance().pageTable.get(new Integer(GameState.getInstance().popup.getValue()))).attack == 0 ? 6579300 : ((RecordData) GameState.getInstance().pageTable.get(new Integer(GameState.getInstance().popup.getValue()))).cost;
                        String desc = ((RecordData) GameState.getInstance().pageTable.get(new Integer(GameState.getInstance().popup.getValue()))).label;
                        byte level = ((RecordData) GameState.getInstance().pageTable.get(new Integer(GameState.getInstance().popup.getValue()))).element;
                        if (desc.equals("")) {
                            GameHud.getInstance().selectEntryById(GameState.getInstance().pageTable, GameState.getInstance().popup.getValue());
                            new ListPanel(title + (level > 0 ? " +" + level : ""), color, menuKind);
                            ListPanel.getInstance().countItems();
                        } else {
                            new ListPanel(title, color, menuKind);
                            ListPanel.getInstance().loadLines(desc);
                        }
                    }
                } else {
                    RecordData record = (RecordData) GameState.getInstance().equipTable.get(new Integer(BattleUi.getInstance().popup2.getSelectedKey()));
                    if (label.indexOf("Xem thuộc tính") != -1) {
                        if (record.label.equals("")) {
                            GameHud.getInstance().selectEntryById(GameState.getInstance().equipTable, BattleUi.getInstance().popup2.getSelectedKey());
                            new ListPanel(record.subtitle + (record.element > 0 ? " +" + record.element : ""), record.cost, menuKind);
                            ListPanel.getInstance().countItems();
                        } else {
                            new ListPanel(record.subtitle, record.cost, menuKind);
                            ListPanel.getInstance().loadLines(record.label);
                        }
                    } else if (label.indexOf("Dỡ bỏ") != -1) {
                        // Unequipping is refused when pageTable exists, is non-empty and has at
                        // least playerLevel entries; playerLevel is the capacity used for this
                        // check.
                        if (GameState.getInstance().pageTable != null && !GameState.getInstance().pageTable.isEmpty() && GameState.getInstance().pageTable.size() >= GameState.getInstance().playerLevel) {
                            GameScreen2.getInstance().addToastMessage("Ba lô của bạn đã đầy");
                        } else {
                            GameScreen2.getInstance().setInGame(true);
                            GameScreen3.getInstance().sendEquipAction((byte) 2, BattleUi.getInstance().popup2.getSelectedKey(), record.version);
                        }
                    } else if (label.indexOf("Thêm") != -1 || label.indexOf("Thêm mục") != -1) {
                        ChatComposeForm.getInstance().openAccountForm(BattleUi.getInstance().panelMode, BattleUi.getInstance().popup2.getSelectedKey());
                    }
                }
                break;
            case 34:
                // Every branch uses the sequenceList member at BattleUi's selected row, and
                // nothing happens when that list is null.
                if (GameState.getInstance().sequenceList != null) {
                    Actor member = (Actor) GameState.getInstance().sequenceList.elementAt(BattleUi.getInstance().getSelectedIndex());
                    if (label.indexOf("Kiểm tra") != -1) {
                        new ListPanel("Dữ liệu nhân vật", 0, menuKind);
                        if (member.isLeader) {
                            GameScreen3.getInstance().sendAction((byte) 1, member.id, "");
                        } else {
                            GameScreen3.getInstance().sendDetail(member.name);
                        }
                    } else if (label.indexOf("Thêm thành viên") != -1) {
                        ChatComposeForm.getInstance().subject = "Thêm thành viên";
                        ChatComposeForm.getInstance().setMode((byte) 20);
                    } else if (label.indexOf("Trò chuyện riêng tư") != -1) {
                        ChatComposeForm.getInstance().openChatWith(member.name);
                    } else if (label.indexOf("Đội mời") != -1) {
                        GameScreen3.getInstance().sendInvite(member.name);
                    } else if (label.indexOf("Thêm làm bạn") != -1) {
                        GameScreen3.getInstance().sendAction((byte) 2, (byte) 1, member.name);
                    } else if (label.indexOf("Thêm tên màu đen") != -1) {
                        GameScreen3.getInstance().sendAction((byte) 2, (byte) 2, member.name);
                    } else if (label.indexOf("Quản lý băng đảng") != -1) {
                        // guildRole 1 is refused. Role 3 gets promote or demote for members whose
                        // post is 1 or 2, a remove entry for anyone but itself, and the upgrade
                        // entry. Role 2 gets only the same-worded remove entry. Any other role gets
                        // an empty submenu.
                        if (BattlePlayer.instance.guildRole == 1) {
                            GameScreen2.getInstance().addToastMessage("Bạn không được phép");
                        } else {
                            // The option list is built again on each choice and shown through the
                            // same enter and open reuse as the order menu, with return screen 5.
                            Vector options = new Vector();
                            if (BattlePlayer.instance.guildRole == 3) {
                                if (!member.name.equals(BattlePlayer.instance.playerName)) {
                                    if (member.post == 1) {
                                        options.addElement("Vị trí thăng tiến");
                                    }

                                    if (member.post == 2) {
                                        options.addElement("Vị trí thấp hơn");
                                    }

                                    options.addElement("Thoát khỏi băng đảng");
                                }

                                options.addElement("Nâng cấp băng đảng");
                            } else if (BattlePlayer.instance.guildRole == 2) {
                                options.addElement("Thoát khỏi băng đảng");
                            }

                            String[] optionLabels = new String[options.size()];

                            for (short i = 0; i < options.size(); ++i) {
                                optionLabels[i] = (String) options.elementAt(i);
                            }

                            closeAfter = false;
                            enter();
                            open((byte) 5, menuKind, optionLabels);
                        }
                    } else if (label.indexOf("Thông tin băng đảng") != -1) {
                        GameScreen2.getInstance().setInGame(true);
                        GameScreen3.getInstance().sendGuildRequest((byte) 8, (byte) 0, 0);
                    // Leaving follows the guild info in a member's menu; in the management menu the
                    // same words expel.
                    } else if (label.indexOf("Thoát khỏi băng đảng") != -1 && itemIndex > 0 && items[itemIndex - 1].indexOf("Thông tin băng đảng") != -1) {
                        SceneManager.getInstance().goTo((byte) 7);
                        TradeScreen.getInstance().showMessage(menuKind, "Bạn có chắc chắn muốn bỏ thuốc lá" + BattlePlayer.instance.guildName + "Phải không", (byte) 2);
                        GameState.getInstance().guildAction = 0;
                    } else if (label.indexOf("Vị trí thăng tiến") != -1) {
                        SceneManager.getInstance().goTo((byte) 7);
                        TradeScreen.getInstance().showMessage(menuKind, "Bạn có chắc chắn muốn đặt" + member.name + "Có phải là một phó chúa?", (byte) 2);
                        GameState.getInstance().guildAction = 1;
                    } else if (label.indexOf("Vị trí thấp hơn") != -1) {
                        SceneManager.getInstance().goTo((byte) 7);
                        TradeScreen.getInstance().showMessage(menuKind, "Bạn có chắc chắn muốn đặt" + member.name + "Đặt để giúp công chúng?", (byte) 2);
                        GameState.getInstance().guildAction = 2;
                    } else if (label.indexOf("Thoát khỏi băng đảng") != -1) {
                        SceneManager.getInstance().goTo((byte) 7);
                        TradeScreen.getInstance().showMessage(menuKind, "Bạn có chắc chắn muốn đặt" + member.name + "Đánh bật băng đảng?", (byte) 2);
                        GameState.getInstance().guildAction = 3;
                    } else if (label.indexOf("Nâng cấp băng đảng") != -1) {
                        // A faction of 3 or more is already the top level. Otherwise the message
                        // shows faction + 1 and reads skillCooldowns and equipIds at faction - 1;
                        // for example, faction 2 shows level 3 with the entries at [1]. faction
                        // must therefore be at least 1 here.
                        if (BattlePlayer.instance.faction >= 3) {
                            GameScreen2.getInstance().addToastMessage("Đã đạt đến cấp cao nhất của băng đảng");
                        } else {
                            SceneManager.getInstance().goTo((byte) 7);
                            TradeScreen.getInstance().showMessage(menuKind, "Bạn có chắc chắn muốn nâng cấp băng đảng lên" + (BattlePlayer.instance.faction + 1) + "Cấp" + BattlePlayer.instance.skillCooldowns[BattlePlayer.instance.faction - 1] + "Người)" + "Chi phí" + BattlePlayer.instance.equipIds[BattlePlayer.instance.faction - 1] + "Tiền vàng?", (byte) 2);
                            GameState.getInstance().guildAction = 4;
                        }
                    }
                }
                break;
            case 35: {
                Actor member = null;
                // member stays null when teamMembers is null. Otherwise it is found by findIndex
                // on BattleUi.scrollPos, not by this menu's row.
                if (GameState.getInstance().teamMembers != null) {
                    member = (Actor) GameState.getInstance().teamMembers.elementAt(BattleUi.getInstance().findIndex(BattleUi.getInstance().scrollPos, GameState.getInstance().teamMembers));
                }

                if (label.indexOf("Kiểm tra") != -1) {
                    new ListPanel("Dữ liệu nhân vật", 0, menuKind);
                    GameScreen2.getInstance().setInGame(true);
                    GameScreen3.getInstance().sendAction((byte) 1, member.id, "");
                } else if (label.indexOf("Đội mời") != -1) {
                    ChatComposeForm.getInstance().subject = "Đội mời";
                    ChatComposeForm.getInstance().setMode((byte) 20);
                } else if (label.indexOf("Chuyển đội trưởng") != -1) {
                    GameScreen2.getInstance().setInGame(true);
                    GameScreen3.getInstance().sendPartyAction((byte) 5, member.id);
                } else if (label.indexOf("Xóa người chơi") != -1) {
                    GameScreen2.getInstance().setInGame(true);
                    GameScreen3.getInstance().sendPartyAction((byte) 7, member.id);
                } else if (label.indexOf("Rời khỏi đội") != -1) {
                    GameScreen2.getInstance().setInGame(true);
                    GameScreen3.getInstance().leaveParty();
                } else if (label.indexOf("Trợ lý bổ nhiệm") != -1) {
                    GameScreen2.getInstance().setInGame(true);
                    GameScreen3.getInstance().sendPartyAction((byte) 3, member.id);
                } else if (label.indexOf("Hủy trợ lý") != -1) {
                    GameScreen2.getInstance().setInGame(true);
                    GameScreen3.getInstance().sendPartyAction((byte) 4, member.id);
                } else if (label.indexOf("Vị trí người chơi") != -1) {
                    StringBuffer buffer = new StringBuffer();
                    buffer.append("Thay đổi đội hình cầu thủ hiện tại?");
                    SceneManager.getInstance().goTo((byte) 7);
                    TradeScreen.getInstance().showMessage(menuKind, buffer.toString(), (byte) 2);
                } else if (label.indexOf("Thêm làm bạn") != -1) {
                    GameScreen3.getInstance().sendAction((byte) 2, (byte) 1, member.name);
                } else if (label.indexOf("Trò chuyện riêng tư") != -1) {
                    ChatComposeForm.getInstance().openChatWith(member.name);
                }
                break;
            }
            case 36:
                // Kinds 36 to 39 share one shape. Labels without a view word act on the pageTable
                // record keyed by popup, and discarding asks for confirmation in scene 7 with its
                // own message kind: 122 from kind 10, and 123 to 126 from kinds 36 to 39.
                if (label.indexOf("Xem thuộc tính") == -1 && label.indexOf("Xem chi tiết") == -1) {
                    if (label.indexOf("Sử dụng") != -1) {
                        GameScreen2.getInstance().setInGame(true);
                        GameScreen3.getInstance().sendAction((byte) 2, GameState.getInstance().popup.getValue(), ((RecordData) GameState.getInstance().pageTable.get(new Integer(GameState.getInstance().popup.getValue()))).version);
                    } else if (label.indexOf("Đặt phím tắt") != -1) {
                        BattleUi.getInstance().bindSlot(((RecordData) GameState.getInstance().pageTable.get(new Integer(GameState.getInstance().popup.getValue()))).subtitle,
                                ((RecordData) GameState.getInstance().pageTable.get(new Integer(GameState.getInstance().popup.getValue()))).iconId,
                                ((RecordData) GameState.getInstance().pageTable.get(new Integer(GameState.getInstance().popup.getValue()))).cost);
                    } else if (label.indexOf("Vứt bỏ") != -1) {
                        StringBuffer buffer = new StringBuffer();
                        buffer.append("Vứt bỏ".substring(0, 1));
                        buffer.append("Vứt bỏ".substring(3));
                        buffer.append(" ");
                        buffer.append(((RecordData) GameState.getInstance().pageTable.get(new Integer(GameState.getInstance().popup.getValue()))).subtitle);
                        buffer.append(" ");
                        buffer.append("？");
                        SceneManager.getInstance().goTo((byte) 7);
                        TradeScreen.getInstance().showMessage((byte) 123, buffer.toString(), (byte) 2);
                    } else if (label.indexOf("Thêm mục") != -1) {
                        ChatComposeForm.getInstance().insertTag(menuKind, GameState.getInstance().popup.getValue());
                    }
                } else {
                    String title = ((RecordData) GameState.getInstance().pageTable.get(new Integer(GameState.getInstance().popup.getValue()))).subtitle;
                    int color = ((RecordData) GameState.getInstance().pageTable.get(new Integer(GameState.getInstance().popup.getValue()))).attack == 0 ? 6579300 : ((RecordData) GameState.getInstance().pageTable.get(new Integer(GameState.getInstance().popup.getValue()))).cost;
                    String desc = ((RecordData) GameState.getInstance().pageTable.get(new Integer(GameState.getInstance().popup.getValue()))).label;
                    byte level = ((RecordData) GameState.getInstance().pageTable.get(new Integer(GameState.getInstance().popup.getValue()))).element;
                    if (desc.equals("")) {
                        GameHud.getInstance().selectEntryById(GameState.getInstance().pageTable, GameState.getInstance().popup.getValue());
                        new ListPanel(title + (level > 0 ? " +" + level : ""), color, menuKind);
                        ListPanel.getInstance().countItems();
                    } else {
                        new ListPanel(title, color, menuKind);
                        ListPanel.getInstance().loadLines(desc);
                    }
                }
                break;
            case 37:
                if (label.indexOf("Xem thuộc tính") == -1 && label.indexOf("Xem chi tiết") == -1) {
                    if (label.indexOf("Vứt bỏ") != -1) {
                        StringBuffer buffer = new StringBuffer();
                        buffer.append("Vứt bỏ".substring(0, 1));
                        buffer.append("Vứt bỏ".substring(3));
                        buffer.append(" ");
                        buffer.append(((RecordData) GameState.getInstance().pageTable.get(new Integer(GameState.getInstance().popup.getValue()))).subtitle);
                        buffer.append(" ");
                        buffer.append("？");
                        SceneManager.getInstance().goTo((byte) 7);
                        TradeScreen.getInstance().showMessage((byte) 124, buffer.toString(), (byte) 2);
                    } else if (label.indexOf("Thêm mục") != -1) {
                        ChatComposeForm.getInstance().insertTag(menuKind, GameState.getInstance().popup.getValue());
                    }
                } else {
                    String title = ((RecordData) GameState.getInstance().pageTable.get(new Integer(GameState.getInstance().popup.getValue()))).subtitle;
                    int color = ((RecordData) GameState.getInstance().pageTable.get(new Integer(GameState.getInstance().popup.getValue()))).attack == 0 ? 6579300 : ((RecordData) GameState.getInstance().pageTable.get(new Integer(GameState.getInstance().popup.getValue()))).cost;
                    String desc = ((RecordData) GameState.getInstance().pageTable.get(new Integer(GameState.getInstance().popup.getValue()))).label;
                    byte level = ((RecordData) GameState.getInstance().pageTable.get(new Integer(GameState.getInstance().popup.getValue()))).element;
                    if (desc.equals("")) {
                        GameHud.getInstance().selectEntryById(GameState.getInstance().pageTable, GameState.getInstance().popup.getValue());
                        new ListPanel(title + (level > 0 ? " +" + level : ""), color, menuKind);
                        ListPanel.getInstance().countItems();
                    } else {
                        new ListPanel(title, color, menuKind);
                        ListPanel.getInstance().loadLines(desc);
                    }
                }
                break;
            case 38: {
                RecordData record = (RecordData) GameState.getInstance().pageTable.get(new Integer(GameState.getInstance().popup.getValue()));
                if (label.indexOf("Xem thuộc tính") == -1 && label.indexOf("Xem chi tiết") == -1) {
                    if (label.indexOf("Sử dụng") != -1) {
                        GameScreen2.getInstance().setInGame(true);
                        // Using an item differs by kind: 38 calls sendUseItem, 36 calls sendAction
                        // with three arguments, and 39 adds BattlePlayer.slotCode and 3.
                        GameScreen3.getInstance().sendUseItem((byte) 2, GameState.getInstance().popup.getValue(), record.version);
                    } else if (label.indexOf("Đặt phím tắt") != -1) {
                        BattleUi.getInstance().bindSlot(record.subtitle, record.iconId, record.cost);
                    } else if (label.indexOf("Vứt bỏ") != -1) {
                        StringBuffer buffer = new StringBuffer();
                        buffer.append("Vứt bỏ".substring(0, 1));
                        buffer.append("Vứt bỏ".substring(3));
                        buffer.append(" ");
                        buffer.append(record.subtitle);
                        buffer.append(" ");
                        buffer.append("？");
                        SceneManager.getInstance().goTo((byte) 7);
                        TradeScreen.getInstance().showMessage((byte) 125, buffer.toString(), (byte) 2);
                    } else if (label.indexOf("Thêm mục") != -1) {
                        ChatComposeForm.getInstance().insertTag(menuKind, GameState.getInstance().popup.getValue());
                    }
                } else {
                    String title = ((RecordData) GameState.getInstance().pageTable.get(new Integer(GameState.getInstance().popup.getValue()))).subtitle;
                    int color = ((RecordData) GameState.getInstance().pageTable.get(new Integer(GameState.getInstance().popup.getValue()))).attack == 0 ? 6579300 : ((RecordData) GameState.getInstance().pageTable.get(new Integer(GameState.getInstance().popup.getValue()))).cost;
                    String desc = ((RecordData) GameState.getInstance().pageTable.get(new Integer(GameState.getInstance().popup.getValue()))).label;
                    byte level = ((RecordData) GameState.getInstance().pageTable.get(new Integer(GameState.getInstance().popup.getValue()))).element;
                    if (desc.equals("")) {
                        GameHud.getInstance().selectEntryById(GameState.getInstance().pageTable, GameState.getInstance().popup.getValue());
                        new ListPanel(title + (level > 0 ? " +" + level : ""), color, menuKind);
                        ListPanel.getInstance().countItems();
                    } else {
                        new ListPanel(title, color, menuKind);
                        ListPanel.getInstance().loadLines(desc);
                    }
                }
                break;
            }
            case 39:
                if (label.indexOf("Xem thuộc tính") == -1 && label.indexOf("Xem chi tiết") == -1) {
                    if (label.indexOf("Sử dụng") != -1) {
                        GameScreen2.getInstance().setInGame(true);
                        GameScreen3.getInstance().sendAction((byte) 2, GameState.getInstance().popup.getValue(), ((RecordData) GameState.getInstance().pageTable.get(new Integer(GameState.getInstance().popup.getValue()))).version, BattlePlayer.slotCode, (byte) 3);
                    } else if (label.indexOf("Đặt phím tắt") != -1) {
                        BattleUi.getInstance().bindSlot(((RecordData) GameState.getInstance().pageTable.get(new Integer(GameState.getInstance().popup.getValue()))).subtitle,
                                ((RecordData) GameState.getInstance().pageTable.get(new Integer(GameState.getInstance().popup.getValue()))).iconId,
                                ((RecordData) GameState.getInstance().pageTable.get(new Integer(GameState.getInstance().popup.getValue()))).cost);
                    } else if (label.indexOf("Vứt bỏ") != -1) {
                        StringBuffer buffer = new StringBuffer();
                        buffer.append("Vứt bỏ".substring(0, 1));
                        buffer.append("Vứt bỏ".substring(3));
                        buffer.append(" ");
                        buffer.append(((RecordData) GameState.getInstance().pageTable.get(new Integer(GameState.getInstance().popup.getValue()))).subtitle);
                        buffer.append(" ");
                        buffer.append("？");
                        SceneManager.getInstance().goTo((byte) 7);
                        TradeScreen.getInstance().showMessage((byte) 126, buffer.toString(), (byte) 2);
                    } else if (label.indexOf("Thêm mục") != -1) {
                        ChatComposeForm.getInstance().insertTag(menuKind, GameState.getInstance().popup.getValue());
                    }
                } else {
                    String title = ((RecordData) GameState.getInstance().pageTable.get(new Integer(GameState.getInstance().popup.getValue()))).subtitle;
                    int color = ((RecordData) GameState.getInstance().pageTable.get(new Integer(GameState.getInstance().popup.getValue()))).attack == 0 ? 6579300 : ((RecordData) GameState.getInstance().pageTable.get(new Integer(GameState.getInstance().popup.getValue()))).cost;
                    String desc = ((RecordData) GameState.getInstance().pageTable.get(new Integer(GameState.getInstance().popup.getValue()))).label;
                    byte level = ((RecordData) GameState.getInstance().pageTable.get(new Integer(GameState.getInstance().popup.getValue()))).element;
                    if (desc.equals("")) {
                        GameHud.getInstance().selectEntryById(GameState.getInstance().pageTable, GameState.getInstance().popup.getValue());
                        new ListPanel(title + (level > 0 ? " +" + level : ""), color, menuKind);
                        ListPanel.getInstance().countItems();
                    } else {
                        new ListPanel(title, color, menuKind);
                        ListPanel.getInstance().loadLines(desc);
                    }
                }
                break;
            case 42:
                // The private-chat label also contains the plain chat word, so plain chat is
                // chosen only when the private text is absent.
                if (label.indexOf("Trò chuyện") != -1 && label.indexOf("Trò chuyện riêng tư") == -1) {
                    ChatComposeForm.getInstance().setMode((byte) 40);
                } else if (label.indexOf("Trò chuyện riêng tư") != -1) {
                    String target;
                    // Each branch of this kind picks its target the same way: privateTarget when
                    // it is set and non-empty, otherwise lastTarget.
                    if (BattleUi.getInstance().privateTarget != null && !BattleUi.getInstance().privateTarget.equals("")) {
                        target = BattleUi.getInstance().privateTarget;
                    } else {
                        target = BattleUi.getInstance().lastTarget;
                    }

                    ChatComposeForm.getInstance().openChatWith(target);
                } else if (label.indexOf("Nói kênh") != -1) {
                    int channel = 0;
                    // direction is mapped to the channel stored in stepX: 6 gives 0, 4 gives 4, 2
                    // gives 10, 5 gives 3, 3 gives 2, 1 gives 1, and any other value gives 0.
                    if (GameState.getInstance().direction == 6) {
                        channel = 0;
                    } else if (GameState.getInstance().direction == 4) {
                        channel = 4;
                    } else if (GameState.getInstance().direction == 2) {
                        channel = 10;
                    } else if (GameState.getInstance().direction == 5) {
                        channel = 3;
                    } else if (GameState.getInstance().direction == 3) {
                        channel = 2;
                    } else if (GameState.getInstance().direction == 1) {
                        channel = 1;
                    }

                    GameState.getInstance().stepX = (byte) channel;
                    ChatComposeForm.getInstance().setMode((byte) 40);
                } else if (label.indexOf("Thêm làm bạn") != -1) {
                    String target;
                    if (BattleUi.getInstance().privateTarget != null && !BattleUi.getInstance().privateTarget.equals("")) {
                        target = BattleUi.getInstance().privateTarget;
                    } else {
                        target = BattleUi.getInstance().lastTarget;
                    }

                    GameScreen3.getInstance().sendAction((byte) 2, (byte) 1, target);
                } else if (label.indexOf("Thêm tên màu đen") != -1) {
                    String target;
                    if (BattleUi.getInstance().privateTarget != null && !BattleUi.getInstance().privateTarget.equals("")) {
                        target = BattleUi.getInstance().privateTarget;
                    } else {
                        target = BattleUi.getInstance().lastTarget;
                    }

                    GameScreen3.getInstance().sendAction((byte) 2, (byte) 2, target);
                } else if (label.indexOf("Thêm vào như một kẻ thù") != -1) {
                    String target;
                    if (BattleUi.getInstance().privateTarget != null && !BattleUi.getInstance().privateTarget.equals("")) {
                        target = BattleUi.getInstance().privateTarget;
                    } else {
                        target = BattleUi.getInstance().lastTarget;
                    }

                    GameScreen3.getInstance().sendAction((byte) 2, (byte) 3, target);
                } else if (label.indexOf("Đội mời") != -1) {
                    String target;
                    if (BattleUi.getInstance().privateTarget != null && !BattleUi.getInstance().privateTarget.equals("")) {
                        target = BattleUi.getInstance().privateTarget;
                    } else {
                        target = BattleUi.getInstance().lastTarget;
                    }

                    GameScreen3.getInstance().sendInvite(target);
                } else if (label.indexOf("Thêm thành viên") != -1) {
                    String target;
                    if (BattleUi.getInstance().privateTarget != null && !BattleUi.getInstance().privateTarget.equals("")) {
                        target = BattleUi.getInstance().privateTarget;
                    } else {
                        target = BattleUi.getInstance().lastTarget;
                    }

                    GameScreen3.getInstance().sendHelpInvite(target);
                } else if (label.indexOf("Xem các mục") != -1) {
                    String command = "";
                    if (BattleUi.getInstance().commandText != null && !BattleUi.getInstance().commandText.equals("")) {
                        command = BattleUi.getInstance().commandText;
                    }

                    // a leading digit of 0 or 1 means the item is fetched from the server by the id between "F" and "["
                    if (Integer.parseInt(command.substring(0, 1)) <= 1) {
                        GameScreen2.getInstance().setInGame(true);
                        // The id is the text between the first "F" and the first "["; for example,
                        // "1F25[x" gives a first digit of 1 and requests item 25. commandText must
                        // begin with a digit, or the parse of its first character throws.
                        int itemId = Integer.parseInt(command.substring(command.indexOf("F") + 1, command.indexOf("[")));
                        GameScreen3.getInstance().sendShowItems(itemId);
                    } else {
                        BattleUi.getInstance().showDetail(command);
                    }
                } else if (label.indexOf("Gửi thư") != -1) {
                    String target;
                    if (BattleUi.getInstance().privateTarget != null && !BattleUi.getInstance().privateTarget.equals("")) {
                        target = BattleUi.getInstance().privateTarget;
                    } else {
                        target = BattleUi.getInstance().lastTarget;
                    }

                    ChatComposeForm.getInstance().openMessageTo(target, "");
                } else if (label.indexOf("Trả lời") != -1) {
                    String target;
                    if (BattleUi.getInstance().privateTarget != null && !BattleUi.getInstance().privateTarget.equals("")) {
                        target = BattleUi.getInstance().privateTarget;
                    } else {
                        target = BattleUi.getInstance().lastTarget;
                    }

                    ChatComposeForm.getInstance().openGmRequest(target);
                } else if (label.indexOf("Kiểm tra") != -1) {
                    String target;
                    if (BattleUi.getInstance().privateTarget != null && !BattleUi.getInstance().privateTarget.equals("")) {
                        target = BattleUi.getInstance().privateTarget;
                    } else {
                        target = BattleUi.getInstance().lastTarget;
                    }

                    new ListPanel("Dữ liệu nhân vật", 0, menuKind);
                    GameScreen2.getInstance().setInGame(true);
                    GameScreen3.getInstance().sendAction((byte) 2, 0, target);
                } else if (label.indexOf("Gửi tin nhắn") != -1) {
                    ChatComposeForm.getInstance().setMode((byte) 40);
                } else if (label.indexOf("Xóa thông tin") != -1) {
                    // direction chooses which GameState list is dropped: 0 itemDrops, 2
                    // friendList, 6 shopList, 5 npcList, 4 questList, 1 mailList, 3 chatLog, 8
                    // skillList, 7 buffList. Any other value clears nothing.
                    if (GameState.getInstance().direction == 0) {
                        if (GameState.getInstance().itemDrops != null) {
                            GameState.getInstance().itemDrops = null;
                        }
                    } else if (GameState.getInstance().direction == 2) {
                        if (GameState.getInstance().friendList != null) {
                            GameState.getInstance().friendList = null;
                        }
                    } else if (GameState.getInstance().direction == 6) {
                        if (GameState.getInstance().shopList != null) {
                            GameState.getInstance().shopList = null;
                        }
                    } else if (GameState.getInstance().direction == 5) {
                        if (GameState.getInstance().npcList != null) {
                            GameState.getInstance().npcList = null;
                        }
                    } else if (GameState.getInstance().direction == 4) {
                        if (GameState.getInstance().questList != null) {
                            GameState.getInstance().questList = null;
                        }
                    } else if (GameState.getInstance().direction == 1) {
                        if (GameState.getInstance().mailList != null) {
                            GameState.getInstance().mailList = null;
                        }
                    } else if (GameState.getInstance().direction == 3) {
                        if (GameState.getInstance().chatLog != null) {
                            GameState.getInstance().chatLog = null;
                        }
                    } else if (GameState.getInstance().direction == 8) {
                        if (GameState.getInstance().skillList != null) {
                            GameState.getInstance().skillList = null;
                        }
                    } else if (GameState.getInstance().direction == 7 && GameState.getInstance().buffList != null) {
                        GameState.getInstance().buffList = null;
                    }
                }
                break;
            case 61:
                // pendingFlag marks a ListPanel set up by an earlier inspect here. It is reset
                // before any label runs so the next inspect starts from an empty panel.
                if (BattleUi.getInstance().pendingFlag) {
                    BattleUi.getInstance().pendingFlag = false;
                    ListPanel.getInstance().reset();
                }

                if (label.indexOf("Kiểm tra") != -1) {
                    // Tab 0 reads sequenceList2 and tab 1 reads sequenceList3, both loading
                    // mapName as text and setting pendingFlag. Tab 2 shows a book's label from
                    // errorList, and only when the selected index is inside that list.
                    if (BattleUi.getInstance().tabIndex == 0) {
                        new ListPanel(((ItemRef2) GameState.getInstance().sequenceList2.elementAt(BattleUi.getInstance().getSelectedIndex())).displayName, 0, menuKind);
                        ListPanel.getInstance().loadLines(((ItemRef2) GameState.getInstance().sequenceList2.elementAt(BattleUi.getInstance().getSelectedIndex())).mapName);
                        ListPanel.getInstance().setState(1, 4, 2);
                        BattleUi.getInstance().pendingFlag = true;
                    } else if (BattleUi.getInstance().tabIndex == 1) {
                        new ListPanel(((ItemRef2) GameState.getInstance().sequenceList3.elementAt(BattleUi.getInstance().getSelectedIndex())).displayName, 0, menuKind);
                        ListPanel.getInstance().loadLines(((ItemRef2) GameState.getInstance().sequenceList3.elementAt(BattleUi.getInstance().getSelectedIndex())).mapName);
                        ListPanel.getInstance().setState(1, 4, 2);
                        BattleUi.getInstance().pendingFlag = true;
                    } else if (BattleUi.getInstance().tabIndex == 2) {
                        new ListPanel("Mô tả của cuốn sách", 0, menuKind);
                        ListPanel.getInstance().setState(1, 100, 2);
                        short selected = BattleUi.getInstance().getSelectedIndex();
                        if (GameState.getInstance().errorList != null && GameState.getInstance().errorList.size() > selected) {
                            RecordData book = (RecordData) GameState.getInstance().errorList.elementAt(selected);
                            ListPanel.getInstance().loadLines(book.label);
                        }
                    }
                } else if (label.indexOf("Đặt phím tắt") != -1) {
                    // Tab 0 binds the entry from sequenceList2, and any other tab binds from
                    // sequenceList3, passing pixelX and 0.
                    if (BattleUi.getInstance().tabIndex == 0) {
                        BattleUi.getInstance().bindSlot(((ItemRef2) GameState.getInstance().sequenceList2.elementAt(BattleUi.getInstance().getSelectedIndex())).displayName, ((ItemRef2) GameState.getInstance().sequenceList2.elementAt(BattleUi.getInstance().getSelectedIndex())).pixelX, 0);
                    } else {
                        BattleUi.getInstance().bindSlot(((ItemRef2) GameState.getInstance().sequenceList3.elementAt(BattleUi.getInstance().getSelectedIndex())).displayName, ((ItemRef2) GameState.getInstance().sequenceList3.elementAt(BattleUi.getInstance().getSelectedIndex())).pixelX, 0);
                    }
                } else if (label.indexOf("Sử dụng") != -1) {
                    // A skill can be cast only while the shop is not open. A successful castSkill
                    // switches to BattleUi.selectedSlot.
                    if (!BattlePlayer.instance.shopOpen) {
                        if (BattlePlayer.instance.castSkill(BattleUi.getInstance().getSelectedIndex())) {
                            SceneManager.getInstance().goTo((int) BattleUi.getInstance().selectedSlot);
                        }
                    } else {
                        GameScreen2.getInstance().addToastMessage("Trạng thái hiện tại không thể được đúc");
                    }
                } else if (label.indexOf("Nâng cấp kỹ năng") != -1) {
                    // Upgrading sets BattleUi.reloading and refreshes TextRenderer before the
                    // panel changes to 1, 0, 2.
                    BattleUi.getInstance().reloading = true;
                    TextRenderer.refresh();
                    BattleUi.getInstance().setPanel(1, 0, 2);
                } else if (label.indexOf("Trở về") != -1) {
                    SceneManager.getInstance().goTo((byte) 7);
                    TradeScreen.getInstance().showMessage(menuKind, "Bạn có chắc chắn muốn sử dụng nó?", (byte) 2);
                } else if (label.indexOf("Khảm Nạm Thiên Thư") != -1) {
                    GameScreen2.getInstance().setInGame(true);
                    GameScreen3.getInstance().sendAction(0, (byte) BattleUi.getInstance().getSelectedIndex());
                }
                break;
            case 63:
                if (label.indexOf("Kiểm tra") != -1) {
                    // Inspect clears historyList, saves pageA and pageB, sets isConnected, sends
                    // recipe queries 1 and 2 for the entry's id, and opens panel -127 titled with
                    // label2.
                    GameState.getInstance().historyList = null;
                    BattleUi.getInstance().savedPageA = (byte) BattleUi.getInstance().pageA;
                    BattleUi.getInstance().savedPageB = (byte) BattleUi.getInstance().pageB;
                    GameState.getInstance().isConnected = true;
                    GameScreen2.getInstance().setInGame(true);
                    GameScreen3.getInstance().sendRecipeQuery((byte) 1, ((Recipe) GameState.getInstance().queue.elementAt(BattleUi.getInstance().getSelectedIndex())).id);
                    GameScreen3.getInstance().sendRecipeQuery((byte) 2, ((Recipe) GameState.getInstance().queue.elementAt(BattleUi.getInstance().getSelectedIndex())).id);
                    BattleUi.getInstance().openPanel((byte) -127, ((Recipe) GameState.getInstance().queue.elementAt(BattleUi.getInstance().getSelectedIndex())).label2);
                } else if (label.indexOf("Từ bỏ") != -1) {
                    StringBuffer buffer = new StringBuffer();
                    buffer.append("Từ bỏ");
                    buffer.append(" ");
                    buffer.append(((Recipe) GameState.getInstance().queue.elementAt(BattleUi.getInstance().getSelectedIndex())).label2);
                    buffer.append(" ");
                    buffer.append("？");
                    // The give-up confirmation carries the cost computed from label3, the menu
                    // row, type 1 and -1.
                    BattleUi.getInstance().promptConfirm(buffer.toString(), BattleUi.getInstance().computeCost(((Recipe) GameState.getInstance().queue.elementAt(BattleUi.getInstance().getSelectedIndex())).label3), (short) itemIndex, (byte) 1, -1);
                } else if (label.indexOf("Chuyển khoản") != -1) {
                    // No transfer is allowed while GameHud is active. Otherwise the request is
                    // sent between DataReader.beginRead and endRead.
                    if (GameHud.getInstance().active) {
                        GameScreen2.getInstance().addToastMessage("Không thể truyền tải trong trận chiến");
                    } else {
                        GameScreen2.getInstance().setInGame(true);
                        DataReader.getInstance().beginRead();
                        GameScreen3.getInstance().sendTransferItem((byte) 1, ((Recipe) GameState.getInstance().queue.elementAt(BattleUi.getInstance().getSelectedIndex())).id);
                        DataReader.getInstance().endRead();
                    }
                }
                break;
            default:
                break;
        }

        // Runs after the branch, including branches that already switched scenes, unless a submenu
        // was opened.
        if (closeAfter) {
            SceneManager.getInstance().goTo((int) returnScreen);
        }

    }

    /**
     * Builds the numbered labels and the layout together, so items, layoutBounds and bounds always
     * describe the same list.
     */
    public void setItems(String[] menuItems) {
        items = new String[menuItems.length];
        int itemMaxLen1 = 0;

        for (byte i = 0; i < items.length; ++i) {
            // Numbering starts at 1, giving "1.", "2." and so on. The byte loop index limits a
            // list to 127 items.
            items[i] = new StringBuffer().append(i + 1).append(".").append(menuItems[i]).toString();
            int width = GameConfig.font.stringWidth(items[i]);
            if (itemMaxLen1 < width) {
                itemMaxLen1 = width;
            }
        }

        short[] layout = new short[4];
        // Each row takes fontHeight + 5 pixels, and the box is one row taller than the list; with
        // fontHeight 15 and 3 items it is 80 pixels high.
        layout[0] = (short) ((items.length + 1) * (GameConfig.fontHeight + 5));
        layout[1] = (short) itemMaxLen1;
        // The rows are centred vertically against armorMax and then moved down 5 pixels. With
        // armorMax 320, 3 items and a row step of 20, the first row sits at (320 - 60) / 2 + 5 =
        // 135.
        layout[2] = (short) ((GameConfig.armorMax - (short) (items.length * (GameConfig.fontHeight + 5))) / 2 + 5);
        layout[3] = (short) ((GameConfig.weaponMax - layout[1]) / 2);
        layoutBounds = layout;
        // bounds is refreshed at once, so the outside-tap test in update matches the new list.
        bounds = getBounds();
    }

    public void paintBackground(Graphics graphics) {
        // Recomputed on each paint. The local array shadows the cached field but holds the same
        // numbers while layoutBounds is unchanged.
        short[] bounds = getBounds();
        short width = bounds[2];
        short height = bounds[3];
        Draw.drawBox(bounds[0], bounds[1], width, height, new int[] {6494722, 16777215, 16763066, 11370322}, true);
    }

    /**
     * The width is one and a half times the widest label, and the box is centred. With a widest
     * label of 60, weaponMax 240, armorMax 320 and a height of 80, the result is x 75, y 120,
     * width 90, height 80. A new array is returned on each call.
     */
    public short[] getBounds() {
        short width = (short) (layoutBounds[1] * 3 / 2);
        short height = layoutBounds[0];
        short x = (short) ((GameConfig.weaponMax - width) / 2);
        short y = (short) ((GameConfig.armorMax - height) / 2);
        return new short[] {x, y, width, height};
    }

    public void paintItems(Graphics g) {
        // The screen is cleared both before and after the rows are drawn.
        GameScreen2.getInstance().clearScreen();
        if (items != null) {
            // With more items than rows, only visibleRows rows starting at scrollOffset are drawn,
            // and only the text colour marks the selection. With fewer, every item is drawn and
            // the selected row's box fill changes as well.
            if (items.length > visibleRows) {
                for (byte row = 0; row < visibleRows; ++row) {
                    // Each row box starts 5 pixels left of the text and 3 above the row, is 10
                    // pixels wider than the widest label and chatLabelWidth + 8 tall.
                    // handlePointer tests the same rectangle, so tap areas match the drawn rows.
                    Draw.drawBox(layoutBounds[3] - 5, layoutBounds[2] + row * (GameConfig.fontHeight + 5) - 3, layoutBounds[1] + 10, GameConfig.chatLabelWidth + 6 + 2, new int[] {9263661, 14995858}, true);
                    g.setColor(row == selectedIndex ? 10944554 : 0);
                    g.drawString(items[row + scrollOffset], layoutBounds[3], layoutBounds[2] + row * (GameConfig.fontHeight + 5), 20);
                }
            } else {
                for (byte row = 0; row < items.length; ++row) {
                    Draw.drawBox(layoutBounds[3] - 5, layoutBounds[2] + row * (GameConfig.fontHeight + 5) - 3, layoutBounds[1] + 10, GameConfig.chatLabelWidth + 6 + 2, new int[] {9263661, row == selectedIndex ? 16753705 : 16762219}, true);
                    g.setColor(row == selectedIndex ? 10944554 : 0);
                    g.drawString(items[row], layoutBounds[3], layoutBounds[2] + row * (GameConfig.fontHeight + 5), 20);
                }
            }
        }

        GameScreen2.getInstance().clearScreen();
    }

    /**
     * A tap on an unselected row only moves the highlight there; a tap on the row already
     * highlighted activates its item. Does nothing when no list is set.
     */
    public void handlePointer() {
        if (items == null) {
            return;
        }

        // Only rows that are actually drawn are tested: at most visibleRows, or fewer when the
        // list is shorter.
        byte rowCount = (byte) (items.length > visibleRows ? (int) visibleRows : items.length);

        for (int row = 0; row < rowCount; ++row) {
            if (GameScreen2.getInstance().consumeTapInRect(layoutBounds[3] - 5, layoutBounds[2] + row * (GameConfig.fontHeight + 5) - 3, layoutBounds[1] + 10, GameConfig.chatLabelWidth + 6 + 2)) {
                // The loop returns right after an activation. A selection-only tap lets the loop
                // go on testing later rows in the same frame.
                if (selectedIndex == row) {
                    activateItem((byte) (row + scrollOffset));
                    return;
                }

                selectedIndex = (byte) row;
            }
        }

    }

    /**
     * Run from the static initializer so that class loading leaves no live menu; it has the same
     * effect as clears().
     */
    public static void cinitclone() {
        instance = null;
    }

    /**
     * Drops the singleton without touching its arrays, so the next getInstance() builds a new
     * menu.
     */
    public static void clears() {
        instance = null;
    }
}
