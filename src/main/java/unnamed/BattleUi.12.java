/*
 * Routes the back/cancel action (processCommand) and the up key (updateFrame) of a multi-screen
 * game UI, choosing behaviour by the byte `mode`. Both methods read and change shared singletons
 * (GameState, BattleScreen, GameScreen2, SceneManager, NetworkSender) as well as this object's
 * selection and scroll fields. Back usually clears data tied to the current mode and then leaves
 * through sendPending, goBack, openScreen or a scene change. The up key either moves a row and
 * window pair or passes focus along a chain of cursor, lists and menus. A non-zero `state` is a
 * sub-view: back first returns it to 0 and redraws with setRgb(1, 4, 2) instead of leaving.
 */
package unnamed;
import java.util.Hashtable;

/**
 * A GameScene whose fields hold selection, scroll and focus state for many screens at once; which
 * fields matter depends on the current `mode`.
 */
public class BattleUi implements GameScene {
    public boolean enabled = false;
    public final String addBlacklistLabel = "Th\u00eam t\u00ean m\u00e0u \u0111en";
    /**
     * While set, back in the modes that exit the labelled block clears only this flag and redraws
     * instead of leaving, and the up key in mode 61 skips applyStyle.
     */
    public boolean drawHighlight;
    public boolean confirmPending;
    private final String questLabel = "Nhi\u1ec7m v\u1ee5";
    public final String writeMessageLabel = "Vi\u1ebft m\u1ed9t tin nh\u1eafn";
    public final String replyLabel = "Tr\u1ea3 l\u1eddi";
    public final String featuredPostLabel = "B\u00e0i vi\u1ebft tinh t\u00fay";
    public final String abandonLabel = "T\u1eeb b\u1ecf";
    public final String addFriendLabel = "Th\u00eam l\u00e0m b\u1ea1n";
    public final String leaveGangLabel = "Tho\u00e1t kh\u1ecfi b\u0103ng \u0111\u1ea3ng";
    public final String addEnemyLabel = "Th\u00eam k\u1ebb th\u00f9";
    public final String removePlayerLabel = "X\u00f3a ng\u01b0\u1eddi ch\u01a1i";
    public final String buyLabel = "Mua h\u00e0ng";
    /**
     * Row within the visible window; the up key decrements it first and only scrolls the window
     * through scrollOffset3 once it reaches 0.
     */
    public short selectedIndex;
    /**
     * Window scroll offset paired with selectedIndex; with selectedIndex 0 and scrollOffset3 5,
     * one up press leaves the row at 0 and makes the offset 4.
     */
    public short scrollOffset3;
    public byte pageNumber;
    /**
     * Sub-view of the current mode; back from a non-zero value resets it to 0 and redraws rather
     * than leaving, and modes -127 and -44 give the value 3 their own handling.
     */
    public byte state;
    /**
     * Saved selectedIndex and scrollOffset3 values that back restores in mode -127 and in the -24
     * to -11 group; they are bytes, so only values from -128 to 127 survive the round trip.
     */
    public byte savedPrimaryDelay;
    public byte savedSecondaryDelay;
    /**
     * Screen mode code that picks the switch branch in both methods; openScreen is given a new
     * code when moving between screens.
     */
    public byte mode;
    /**
     * Used only in mode 60: cursorFrame indexes UiStrings.chatChannelNames, scrollOffset is the
     * window start, and fineScroll is the cursor's position inside the window.
     */
    private byte cursorFrame;
    private byte scrollOffset;
    private byte fineScroll;
    private String inputText = "";
    /**
     * Indexed by getSlotCount() in mode 1, so it must hold an entry for every slot that index can
     * reach.
     */
    public String[] itemNames;
    /**
     * Sub-state of modes 9, 10 and 36 to 39: the up key sets 0 when focus enters menuPanel and 2
     * when it returns to the cursor, and mode 9 reads 2 and 1 to pick grid movement or animation.
     */
    public byte menuState;
    public byte actionIndex;
    public byte animDirection;
    public boolean dirty = false;
    /**
     * Cleared by the up key in mode 9 once both the row and the window offset are at the top.
     */
    public boolean isActive = true;
    /**
     * Passed as the scene number to SceneManager.changeScene when back is pressed with a pending
     * tab in modes 10, 36 to 39.
     */
    public byte cellHeight;
    public int detailValue;
    /**
     * Focus holder at the top of most focus chains; its `focused` flag decides whether up moves
     * into or out of the attached lists.
     */
    public MenuCursor cursor = new MenuCursor();
    public ScrollView scrollView;
    private byte[] cachedBytes;
    /**
     * In modes -50 and -7 the value 3 sends the up key to applyStyle instead of scrolling
     * scrollView.
     */
    public byte viewMode;
    /**
     * Entry 0 is the title used whenever screen 10 is opened from mode 11 or modes 36 to 39.
     */
    public static String[] actionNames;
    public MenuPanel menuPanel;
    public SelectList holeSelector;
    /**
     * When true, back in mode 39 returns to screen 11 instead of leaving, and the up key in modes
     * 36 to 39 does not move focus between the cursor, activeMenu and menuPanel; mode 11's back
     * clears it.
     */
    private boolean awaitingItemChoice;
    /**
     * Scroll geometry of mode -86; back resets all four fields to these declared values (0, 42,
     * 42, 0) before opening screen -85.
     */
    private int currentPage = 0;
    private int headerHeight2 = 42;
    private int contentTop = 42;
    private int contentHeight = 0;
    private EffectKey[] FX_KEYS;
    /**
     * Used by the up key in mode -127: once dragStart reaches contentWidth, contentLeft advances
     * by frameStep and is clamped at contentX2.
     */
    int contentX2;
    int contentWidth;
    int frameStep;
    int contentLeft;
    int dragStart;
    public String statusText = "";
    /**
     * Sub-list of mode -81; the up key moves it and hands focus back to the cursor when its top
     * row is selected.
     */
    public SelectList subList;

    // Handles the back/cancel action for the current screen mode.
    public void processCommand() {
        // Cases that use `break closeBlock` skip the state and records handling below and continue
        // at the drawHighlight tail after the block; a plain `break` (modes -36, 35, 42) continues
        // to the code directly after the switch.
        closeBlock: {
            switch (mode) {
                case -127:
                    // A pending accept returns to quest screen 63 with the saved selection
                    // restored, and the records and the flag are cleared so this path runs only
                    // once.
                    if (GameState.getInstance().pendingAccept) {
                        openScreen((byte) 63, "Nhi\u1ec7m v\u1ee5");
                        selectedIndex = (short) savedPrimaryDelay;
                        scrollOffset3 = (short) savedSecondaryDelay;
                        GameState.getInstance().records = null;
                        GameState.getInstance().pendingAccept = false;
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
                    TextWrapper.currentPage = 0;
                    GameState.overlay.setActive(false);
                    return;
                case -91:
                    // Both lists are emptied but kept; the null checks are needed because either
                    // list may never have been created.
                    if (GameState.getInstance().pendingList != null) {
                        GameState.getInstance().pendingList.removeAllElements();
                    }
                    if (GameState.getInstance().otherList != null) {
                        GameState.getInstance().otherList.removeAllElements();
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
                    currentPage = 0;
                    headerHeight2 = 42;
                    contentTop = 42;
                    contentHeight = 0;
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
                        ((RecordData) GameState.getInstance().records.elementAt(getSlotCount())).offsets = null;
                        ((RecordData) GameState.getInstance().records.elementAt(getSlotCount())).sizes = null;
                        ((RecordData) GameState.getInstance().records.elementAt(getSlotCount())).extras = null;
                        ((RecordData) GameState.getInstance().records.elementAt(getSlotCount())).names = null;
                        ((RecordData) GameState.getInstance().records.elementAt(getSlotCount())).flags = null;
                        setRgb(1, 4, 2);
                        return;
                    }
                    sendPending();
                    return;
                case -43:
                    // Teardown for mode -43: hides the overlay and panel, resets scroll and
                    // animation, pops one screen and nulls every list and menu that mode used.
                    GameState.overlay.setActive(false);
                    GameState.getInstance().scrollX = 0;
                    GameState.getInstance().animTick = 0;
                    GameScreen2.getInstance().setPanelVisible(false);
                    goBack();
                    cursor.reset();
                    GameState.getInstance().roster = null;
                    GameState.getInstance().guildList = null;
                    GameState.getInstance().lastDialog = null;
                    GameState.getInstance().pendingMenu = null;
                    GameState.getInstance().itemSelector = null;
                    GameState.getInstance().activeMenu = null;
                    return;
                case -39:
                    // Same teardown as mode -43 with a tab bar reset added; the two goBack calls
                    // leave two screens, not one.
                    GameState.overlay.setActive(false);
                    GameState.getInstance().scrollX = 0;
                    GameState.getInstance().animTick = 0;
                    GameScreen2.getInstance().setPanelVisible(false);
                    cursor.reset();
                    GameState.getInstance().tabBar.reset();
                    GameState.getInstance().roster = null;
                    GameState.getInstance().activeMenu = null;
                    GameState.getInstance().itemSelector = null;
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
                    GameConfig.autoMode = false;
                    GameConfig.cache.clear();
                    GameConfig.selectedSlot = -1;
                    GameConfig.startTime = 0L;
                    GameConfig.lastTime = 0L;
                    GameConfig.elapsedTime = 0L;
                    GameConfig.tickCount = 0;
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
                    GameState.getInstance().channelItems = null;
                    GameState.getInstance().commandText = null;
                    GameState.getInstance().activeMenu = null;
                    detailValue = 0;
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
                    cachedBytes = null;
                    break closeBlock;
                case -6:
                    // Removing squad vectors also clears hasAlert; the same pair appears in
                    // several modes so the alert never outlives the vectors.
                    if (BattleScreen.getInstance().squadVectors != null) {
                        BattleScreen.getInstance().squadVectors = null;
                        GameState.getInstance().hasAlert = false;
                    }
                    sendPending();
                    return;
                case 1:
                    GameState.getInstance().menuOpen = true;
                    // When a history stack exists with a size other than one, its last element is
                    // read as the top record; otherwise the history is dropped and scene 3 is
                    // opened.
                    if (GameState.getInstance().historyStack != null
                            && (GameState.getInstance().historyStack == null
                            || GameState.getInstance().historyStack.size() != 1)) {
                        byte count = (byte) GameState.getInstance().historyStack.size();
                        GameRecord record = (GameRecord) GameState.getInstance().historyStack.elementAt(count - 1);
                        byte kind = record.kind;
                        int remaining = GameState.getInstance().battleState.remaining;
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
                    GameState.getInstance().historyStack = null;
                    SceneManager.getInstance().changeScene(3);
                    return;
                case 9:
                    SceneManager.getInstance().changeScene(9);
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
                    if (BattleScreen.getInstance().squadVectors != null) {
                        BattleScreen.getInstance().squadVectors = null;
                        GameState.getInstance().hasAlert = false;
                    }
                    // A pendingTab of 0 means no tab is waiting, so back leaves normally;
                    // otherwise the scene numbered by cellHeight is opened, the chat form is shown
                    // and pendingTab is reset.
                    if (GameState.getInstance().pendingTab == 0) {
                        GameState.getInstance().commandText = null;
                        sendPending();
                    } else {
                        SceneManager.getInstance().changeScene((int) cellHeight);
                        ChatMessageForm.getInstance().show();
                        GameState.getInstance().pendingTab = 0;
                    }
                    dirty = false;
                    return;
                case 11:
                    // Back from the screen opened with awaitingItemChoice returns to screen 10:
                    // its flags are reset, the panel is shown and a command (1, 0, 0) is sent
                    // before the screen opens.
                    awaitingItemChoice = false;
                    GameState.getInstance().chatStart = 0;
                    actionIndex = 0;
                    GameState.getInstance().confirmed = false;
                    GameScreen2.getInstance().setPanelVisible(true);
                    NetworkSender.getInstance().sendCommand((byte) 1, (byte) 0, 0);
                    openScreen((byte) 10, actionNames[0]);
                    return;
                case 35:
                case 42:
                    if (BattleScreen.getInstance().squadVectors != null) {
                        BattleScreen.getInstance().squadVectors = null;
                        GameState.getInstance().hasAlert = false;
                    }
                    GameState.getInstance().lastRow = -1;
                    // Either branch ends with a plain break, so execution continues past the
                    // switch into the state and records handling below.
                    if (state != 0) {
                        state = 0;
                        setRgb(1, 4, 2);
                        break;
                    }
                    sendPending();
                    break;
                case 39:
                    if (GameState.getInstance().pendingTab == 0) {
                        if (!awaitingItemChoice) {
                            sendPending();
                            return;
                        }
                        // While awaitingItemChoice is set, back reopens screen 11 and clears the
                        // flag instead of leaving.
                        openScreen((byte) 11, "\u0110\u00e1 qu\u00fd");
                        awaitingItemChoice = false;
                        return;
                    }
                    SceneManager.getInstance().changeScene((int) cellHeight);
                    ChatMessageForm.getInstance().show();
                    GameState.getInstance().pendingTab = 0;
                    return;
                case 43:
                    ChatMessageForm.getInstance().show();
                    GameScreen2.getInstance().rightSoftSelected = 0;
                    return;
                case 60:
                    sendPending();
                    // Leaving mode 60 drops the effect keys, the map data and the route cache
                    // together.
                    FX_KEYS = null;
                    GameState.getInstance().mapData = (short[][][]) null;
                    GameState.getInstance().routeCache = null;
                    return;
                case 63:
                    sendPending();
                    resetCache();
                    if (GameState.getInstance().moveList != null) {
                        GameState.getInstance().moveList = null;
                    }
                    return;
                default:
                    return;
            }
            // Reached by plain breaks (modes -36, 35, 42); a non-zero state is first reset and
            // redrawn without leaving.
            if (state != 0) {
                state = 0;
                setRgb(1, 4, 2);
                return;
            }
            // The scan stops at the first entry not marked done; only when it passes the last
            // entry is refreshTab(1) called, and an empty list also triggers it.
            if (GameState.getInstance().records != null) {
                // refresh the tab once every entry is marked done
                short index = 0;
                while (true) {
                    if (index >= GameState.getInstance().records.size()) {
                        BattleScreen.getInstance().refreshTab((short) 1);
                        break;
                    }
                    if (!((ChatEntry) GameState.getInstance().records.elementAt(index)).done) {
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
            if (BattleScreen.getInstance().squadVectors != null) {
                BattleScreen.getInstance().squadVectors = null;
                GameState.getInstance().hasAlert = false;
            }
            GameState.getInstance().lastRow = -1;
            if (state != 0) {
                state = 0;
                setRgb(1, 4, 2);
            } else {
                sendPending();
            }
        }
        if (this.drawHighlight) {
            this.drawHighlight = false;
            setRgb(1, 4, 2);
        }
    }

    // Handles the up key for the current screen mode.
    private void updateFrame() {
        // Set for every mode before the switch, including the default case and the early return in
        // mode 1.
        GameScreen2.getInstance().stateByte = 1;
        switch (mode) {
            case -127:
                // Once dragStart reaches contentWidth, the up key scrolls the content instead of
                // toggling panels; for example contentLeft 90 with frameStep 20 and contentX2 100
                // gives 110, which is clamped to 100.
                if (dragStart >= contentWidth) {
                    contentLeft += frameStep;
                    if (contentLeft >= contentX2) {
                        contentLeft = contentX2;
                        // At the clamp an active primary panel hands over to the secondary one,
                        // and an active secondary panel is closed with the arrows shown again.
                        if (GameState.getInstance().primaryPanel != null && GameState.getInstance().primaryPanel.isActive()) {
                            if (GameState.getInstance().secondaryPanel != null) {
                                GameState.getInstance().primaryPanel.setActive(false);
                                GameState.getInstance().secondaryPanel.setActive(true);
                            }
                            break;
                        }
                        if (GameState.getInstance().secondaryPanel != null && GameState.getInstance().secondaryPanel.isActive()) {
                            GameState.getInstance().secondaryPanel.setActive(false);
                            TextWrapper.arrowsVisible = true;
                        }
                    }
                    break;
                }
                // Panel toggling: an active primary panel passes focus to the secondary one, or
                // closes with the overlay if there is none; otherwise the secondary panel is
                // toggled, and the arrows stay hidden while it is active.
                if (GameState.getInstance().primaryPanel != null && GameState.getInstance().primaryPanel.isActive()) {
                    if (GameState.getInstance().secondaryPanel != null) {
                        GameState.getInstance().primaryPanel.setActive(false);
                        GameState.getInstance().secondaryPanel.setActive(true);
                        break;
                    }
                    GameState.getInstance().primaryPanel.setActive(false);
                    GameState.overlay.setActive(false);
                    TextWrapper.arrowsVisible = true;
                    break;
                }
                if (GameState.getInstance().secondaryPanel != null) {
                    if (GameState.getInstance().secondaryPanel.isActive()) {
                        GameState.getInstance().secondaryPanel.setActive(false);
                        TextWrapper.arrowsVisible = true;
                        break;
                    }
                    GameState.getInstance().secondaryPanel.setActive(true);
                    TextWrapper.arrowsVisible = false;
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
                // contentTop grows by the scroll step only while it is below headerHeight2; with a
                // step of 4, 34 becomes 38 and then 42, after which further presses do nothing.
                if (contentTop < headerHeight2) {
                    contentTop += GameConfig.scrollStep;
                    applyStyle((byte) 1);
                }
                break;
            case -85:
                // Pressing up in mode -85 also resets the shared idle timer.
                GameScreen2.idleTime = 0L;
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
                if (cursor.focused || !subList.isActive()) {
                    break;
                }
                if (subList.getSelectedIndex() == 0) {
                    subList.setActive(false);
                    cursor.focused = true;
                    break;
                }
                subList.moveUp();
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
                if (viewMode == 3) {
                    applyStyle((byte) 1);
                    break;
                }
                scrollView.scrollUp();
                break;
            case -44:
                applyStyle((byte) 1);
                break;
            case -43:
                // Focus chain for mode -43: cursor to itemSelector (starting at row 0, with the
                // overlay shown), activeMenu at row 0 back to cursor, otherwise move up in
                // whichever list is active and update the tab.
                if (GameState.getInstance().itemSelector.isActive()) {
                    if (GameState.getInstance().itemSelector.getSelectedIndex() == 0) {
                        changeState((byte) -1);
                        break;
                    }
                    GameState.getInstance().itemSelector.moveUp();
                    updateTab((byte) 10);
                    break;
                }
                if (cursor.focused) {
                    cursor.focused = false;
                    GameState.getInstance().itemSelector.setActive(true);
                    GameState.getInstance().itemSelector.setSelection((byte) 0, true);
                    updateTab((byte) 10);
                    GameState.overlay.setActive(true);
                    break;
                }
                if (GameState.getInstance().activeMenu.isActive()) {
                    if (GameState.getInstance().activeMenu.getSelectedIndex() == 0) {
                        GameState.getInstance().activeMenu.setActive(false);
                        cursor.focused = true;
                        resetSelection();
                        updateTab((byte) -1);
                        break;
                    }
                    GameState.getInstance().activeMenu.moveUp();
                    updateTab(GameConfig.defaultTab);
                }
                break;
            case -39:
                // Focus chain for mode -39 from bottom to top: activeMenu, cursor, itemSelector,
                // tabBar; once the tab bar holds focus the up key does nothing. changeState
                // receives 2 for the selector, 3 for the menu and -1 when focus leaves a list.
                if (GameState.getInstance().tabBar.focused) {
                    break;
                }
                if (GameState.getInstance().itemSelector.isActive()) {
                    if (GameState.getInstance().itemSelector.getSelectedIndex() == 0) {
                        GameState.getInstance().itemSelector.setActive(false);
                        GameState.getInstance().tabBar.focused = true;
                        changeState((byte) -1);
                        break;
                    }
                    GameState.getInstance().itemSelector.moveUp();
                    changeState((byte) 2);
                    break;
                }
                if (cursor.focused) {
                    cursor.focused = false;
                    GameState.getInstance().itemSelector.setActive(true);
                    GameState.getInstance().itemSelector.setSelection((byte) 0, true);
                    changeState((byte) 2);
                    GameState.overlay.setActive(true);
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
                scrollView.scrollUp();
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
                        GameState.getInstance().activeMenu.getItemIndex());
                getInstance().selectItem((Hashtable) GameState.getInstance().memberTable.get(new Integer(cursor.getSelectedIndex())),
                        GameState.getInstance().activeMenu.getItemIndex());
                break;
            case -6:
                menuPanel.moveUp();
                break;
            case 1:
                // Applies only while the menu is open and item names exist; otherwise the method
                // returns after setting stateByte. The text of the selected slot is drawn at
                // fontHeight minus 38.
                if (GameState.getInstance().menuOpen && itemNames != null) {
                    if (selectedIndex > 0) {
                        selectedIndex--;
                    } else if (scrollOffset3 > 0) {
                        scrollOffset3--;
                    }
                    setText(itemNames[getSlotCount()], (short) (GameConfig.fontHeight - 38));
                    break;
                }
                return;
            case 9:
                // At row 0 the menu sub-state steps back one level; when both the row and the
                // window offset are at the top, actionIndex resets and isActive is cleared.
                if (selectedIndex <= 0) {
                    if (menuState > 0) {
                        menuState--;
                    }
                    selectedIndex = 0;
                }
                if (scrollOffset3 == 0 && selectedIndex == 0) {
                    actionIndex = 0;
                    isActive = false;
                    selectedIndex = 0;
                }
                // menuState 2 moves the grid cursor and menuState 1 sets animDirection to -1 and
                // applies the music level; any other value resets animDirection to 0.
                if (menuState == 2) {
                    moveGridCursor((byte) 1);
                    break;
                }
                if (menuState == 1) {
                    animDirection = -1;
                    applyMusicLevel();
                    break;
                }
                animDirection = 0;
                break;
            case 10:
                // In state 0 the focus chain runs activeMenu, cursor, menuPanel: from the cursor
                // focus enters the panel (menuState 0), and from activeMenu row 0 it returns to
                // the cursor (menuState 2).
                if (state == 0) {
                    if (cursor.focused) {
                        cursor.focused = false;
                        menuState = 0;
                        menuPanel.setActive(true);
                        applyMembership(GameState.getInstance().members, menuPanel.getSelectedIndex());
                        break;
                    }
                    if (GameState.getInstance().activeMenu.isActive()) {
                        if (GameState.getInstance().activeMenu.getSelectedIndex() == 0) {
                            GameState.getInstance().activeMenu.setActive(false);
                            cursor.focused = true;
                            menuState = 2;
                            applyMembership(null, 0);
                            break;
                        }
                        GameState.getInstance().activeMenu.moveUp();
                        // Inside this case mode is never -35 or -72, so channelItems is the list
                        // passed here.
                        applyMembership(mode != -35 && mode != -72 ? GameState.getInstance().channelItems : GameState.getInstance().guildItems,
                                GameState.getInstance().activeMenu.getItemIndex());
                        break;
                    }
                    if (menuPanel.isActive()) {
                        menuPanel.moveUp();
                        applyMembership(GameState.getInstance().members, menuPanel.getSelectedIndex());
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
                if (holeSelector.getSelectedIndex() > 0) {
                    holeSelector.moveUp();
                    holeSelector.showCellInfo();
                }
                break;
            case 36:
            case 37:
            case 38:
            case 39:
                // Same focus chain as mode 10, except that leaving the cursor opens screen 10 and
                // awaitingItemChoice keeps focus where it is.
                if (cursor.focused && !awaitingItemChoice) {
                    cursor.focused = false;
                    menuState = 0;
                    menuPanel.setActive(true);
                    openScreen((byte) 10, actionNames[0]);
                    applyMembership(GameState.getInstance().members, menuPanel.getSelectedIndex());
                    break;
                }
                if (GameState.getInstance().activeMenu.isActive()) {
                    if (GameState.getInstance().activeMenu.getSelectedIndex() == 0 && !awaitingItemChoice) {
                        GameState.getInstance().activeMenu.setActive(false);
                        cursor.focused = true;
                        menuState = 2;
                        applyMembership(null, 0);
                        break;
                    }
                    GameState.getInstance().activeMenu.moveUp();
                    applyMembership(mode != -35 && mode != -72 ? GameState.getInstance().channelItems : GameState.getInstance().guildItems,
                            GameState.getInstance().activeMenu.getItemIndex());
                    break;
                }
                if (menuPanel.isActive()) {
                    menuPanel.moveUp();
                    applyMembership(GameState.getInstance().members, menuPanel.getSelectedIndex());
                }
                break;
            case 60:
                // The cursor moves only within 1 to length minus 1. For example, with length 5,
                // cursorFrame 3, fineScroll 1 and scrollOffset 2, a press gives cursorFrame 2 and
                // fineScroll 0; the next press gives cursorFrame 1 and scrollOffset 1, since the
                // window scrolls once fineScroll is 0.
                if (cursorFrame <= UiStrings.chatChannelNames.length - 1 && cursorFrame > 0) {
                    cursorFrame--;
                    if (fineScroll <= 0) {
                        scrollOffset--;
                        if (scrollOffset <= 0) {
                            scrollOffset = 0;
                        }
                    }
                    if (cursorFrame < UiStrings.chatChannelNames.length - 1 && fineScroll > 0) {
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
}
