/*
 * Turns the screen's current action code into either an option list for the selected row or an
 * immediate action, such as a network request, a screen change or a local state change.
 * handleCommand is the single entry point. It switches on actionCode, and some branches then look
 * at sub-state such as menuState[1], dialogState, listMode, tradeView, currentTab or chatChannel.
 * Most branches read the highlighted row through getSelectedRow() and the matching entry in the
 * shared GameState lists, then hand a label array to BattleHud.showOptionDialog together with the
 * same actionCode. Some fields are filled in one branch and read in a later one: confirmPending
 * and the saved cursor bytes are examples, so the order of those commands matters.
 */
package app.game;
import java.util.Hashtable;
import java.util.Vector;

// Builds the option menus for the current screen and runs the chosen actions.
public class ChatManager implements GameScreen {
    public boolean active = false;
    public final String addBlackNameLabel = "Th\u00eam t\u00ean m\u00e0u \u0111en";
    public boolean upgradeMode;
    public boolean showShortcut;
    private final String questLabel = "Nhi\u1ec7m v\u1ee5";
    public final String ratingLabel = "\u0110\u00e1nh gi\u00e1:";
    public final String careerLabel = "S\u1ef1 nghi\u1ec7p:";
    public final String backLabel = "Tr\u1edf v\u1ec1";
    public final String upgradeSkillLabel = "N\u00e2ng c\u1ea5p k\u1ef9 n\u0103ng";
    public final String writeMessageLabel = "Vi\u1ebft m\u1ed9t tin nh\u1eafn";
    public final String myPostsLabel = "B\u00e0i vi\u1ebft c\u1ee7a t\u00f4i";
    public final String articleLabel = "B\u00e0i vi\u1ebft tinh t\u00fay";
    public final String breakUpLabel = "Chia tay";
    public final String deletePlayerLabel = "X\u00f3a ng\u01b0\u1eddi ch\u01a1i";
    public final String sendMessageLabel = "G\u1eedi tin nh\u1eafn";
    public final String inlayLabel = "Kh\u1ea3m n\u1ea1m";
    public final String dismissLabel = "D\u1ee1 b\u1ecf";
    public final String buyLabel = "Mua h\u00e0ng";
    /**
     * Row position in the current list, paired with scrollOffset. The teleport branch uses it to
     * pick an entry from targets[], and the quest reward branch and the NPC dialog branch send it
     * to the server after narrowing it to a byte.
     */
    public short cursorIndex;
    public short scrollOffset;
    public byte viewMode;
    /**
     * Quest dialog sub-step. Step 0 is the first page of the dialog, and case -127 switches it to
     * 3 to show the list. In step 3, a confirm on a reward quest sends the cursor row as the
     * chosen reward.
     */
    public byte dialogState;
    /**
     * Copies of cursorIndex and scrollOffset saved just before a category is opened, so the list
     * position can be restored. They are narrowed to bytes, so a row index of 200 is stored as
     * -56.
     */
    public byte savedCursorIndex;
    public byte savedScrollOffset;
    /**
     * Selects which branch of handleCommand runs. The same code is passed on to showOptionDialog
     * and ConfirmDialog, so the reply to a menu is tied back to the screen that opened it.
     */
    public byte actionCode;
    /**
     * Element 1 holds the screen sub-mode checked by several branches. 100 blocks every command,
     * 12 and 13 are quest reply modes, 20 is teleport, 22 is the points shop, 23 is quest refresh
     * and 4 is the item or dialog view.
     */
    private byte[] menuState;
    private String pendingText = "";
    public String[] categoryNames;
    /**
     * Ten settings, each stored one higher than its value. Case 60 subtracts one from each before
     * it sends or saves them.
     */
    private byte[] settingValues;
    /**
     * Bag or store tab. In the item menus (cases 10 and 36 to 39) tab 2 never opens a menu. Case 9
     * offers two options on tab 2 and one on tab 0.
     */
    public byte currentTab;
    public byte actionMode;
    /**
     * List shown on the friend screen. Case -48 reads the chosen entry through findIndex with
     * friendTab as the key.
     */
    public Vector entries;
    /**
     * Its selected index is the key into GameState.shopTables when a points-shop item is bought.
     */
    public ScrollMenu layout = new ScrollMenu();
    private TextLayout2 activeWindow;
    /**
     * Parallel to categoryNames by row. Case -10 sends the id at the selected row and shows the
     * name at the same row as the new screen's title.
     */
    private byte[] categoryIds;
    /**
     * Trade sub-view. 0 checks the buy table against confirmWidget, 2 checks the item table
     * against bagGrid, and any other value opens nothing.
     */
    public byte tradeView;
    public ItemGrid confirmWidget;
    /**
     * List variant on the skill and record screens. 0 means active skills, 1 passive skills, 2 the
     * book list, and case -7 shows record text only when it is 3.
     */
    public byte listMode;
    /**
     * Context for the chat option just opened. Case 42 resets all three to null and then fills
     * them from the selected message. targetNote is set only for the player's own messages, and
     * targetLink only when the message has a link.
     */
    public String targetName;
    public String targetNote;
    public String targetLink;
    /**
     * Its selected id is looked up in GameState.viewTable by case -6.
     */
    public BagPanel bounds;
    /**
     * Grid of gem slots on an equipment item. Its current index is the slot used by cases 11 and
     * 39.
     */
    public ItemGrid scrollBar;
    /**
     * Set by case 11 when an enabled slot is chosen. While it is true, case 39 acts on the slot
     * instead of listing bag options, so the slot chosen first decides what the later bag pick
     * does.
     */
    private boolean confirmPending;
    /**
     * Static slot action chosen before case 11 runs. 1 starts setting a gem into the highlighted
     * slot, 2 sends a gem action on it directly, and any other value does nothing.
     */
    public static byte slotAction;
    /**
     * Key passed to findIndex to find the highlighted member in GameState.teamMembers for case 35.
     */
    public byte listIndex;
    /**
     * 0 selects the friend branch and 1 the mentor branch of case -48. It is also used as the
     * index into GameState.friendCounts.
     */
    public int friendTab;
    /**
     * Reward item tables for the open quest. Every branch that closes the quest screen sets both
     * to null together with GameState's reward grid and items, so a later quest never sees stale
     * rewards.
     */
    Hashtable itemsById;
    Hashtable itemsByKey;
    /**
     * When true, store type 2 puts a bulk-buy option between buy and view in case -39.
     */
    private boolean bulkBuyEnabled = false;

    /**
     * Runs the command for the current actionCode. It shows at most one option dialog or starts
     * one action per call, and several branches return early without showing anything.
     */
    public void handleCommand() {
        // Sub-mode 100 disables every command, including the ones that do not otherwise look at
        // menuState.
        if (menuState[1] == 100) {
            return;
        }
        String[] ss = null;
        // Holds the labels for the branches that build their list in place. Those branches call
        // showOptionDialog after the inner checks, so a combination no check covers reaches it
        // with ss still null.
        switch (actionCode) {
            case -127:
                // Clears the pending key first so that the same key press is not handled again by
                // whatever screen is active after the quest dialog closes.
                InputState.keyCode = 0;
                if (dialogState == 0) {
                    // Sub-mode 12 answers the quest with reply 0 and index 0, then closes screen 3
                    // and releases the reward state in the same order as the other closing paths.
                    if (menuState[1] == 12) {
                        replyQuest((byte) 0, (byte) 0);
                        if (this.activeWindow != null) {
                            this.activeWindow = null;
                        }
                        ScreenManager.getInstance().closeScreen(3);
                        itemsById = null;
                        itemsByKey = null;
                        GameState.getInstance().rewardGrid = null;
                        GameState.getInstance().rewardItems = null;
                        break;
                    }
                    // Reward quest. When a reward grid exists and itemsById is set, the player
                    // must have picked a cell, otherwise a toast appears and the dialog stays
                    // open. When a cell is picked, its index is sent with reply 1.
                    if (menuState[1] == 13) {
                        int rewardIndex = 0;
                        if (GameState.getInstance().rewardGrid != null) {
                            if (!GameState.getInstance().rewardGrid.hasSelection() && itemsById != null) {
                                GameScreen2.getInstance().addToast("Vui l\u00f2ng ch\u1ecdn m\u1ed9t ph\u1ea7n th\u01b0\u1edfng");
                                break;
                            }
                            replyQuest((byte) 1, GameState.getInstance().rewardGrid.getCurrentIndex());
                            if (this.activeWindow != null) {
                                this.activeWindow = null;
                            }
                            ScreenManager.getInstance().closeScreen(3);
                            itemsById = null;
                            itemsByKey = null;
                            GameState.getInstance().rewardGrid = null;
                            GameState.getInstance().rewardItems = null;
                            break;
                        }
                        // No reward grid at all, so reply 1 is sent with index 0.
                        replyQuest((byte) 1, (byte) rewardIndex);
                        if (this.activeWindow != null) {
                            this.activeWindow = null;
                        }
                        ScreenManager.getInstance().closeScreen(3);
                        itemsById = null;
                        itemsByKey = null;
                        GameState.getInstance().rewardGrid = null;
                        GameState.getInstance().rewardItems = null;
                        break;
                    }
                    // Sub-mode 0 switches the dialog to the list step: it drops the window, resets
                    // cursor and scroll to 0, selects row 0 and rebuilds the list.
                    if (menuState[1] == 0) {
                        if (this.activeWindow != null) {
                            this.activeWindow = null;
                        }
                        dialogState = 3;
                        cursorIndex = 0;
                        scrollOffset = 0;
                        selectItem((short) 0, false);
                        refreshList();
                        break;
                    }
                    // Teleport is refused during combat. Otherwise auto-pathing is stopped and the
                    // map id and the target at cursorIndex come from the first entry of
                    // currentList. For example, cursorIndex 1 with targets {5, 9} sends target 9.
                    if (menuState[1] == 20) {
                        if (BattleHud.getInstance().inCombat) {
                            GameScreen2.getInstance().addToast("Kh\u00f4ng th\u1ec3 truy\u1ec1n t\u1ea3i trong tr\u1eadn chi\u1ebfn");
                            break;
                        }
                        GameState.getInstance().autoPathing = false;
                        int mapId = ((QuestEntry) GameState.getInstance().currentList.elementAt(0)).mapId;
                        int target = ((QuestEntry) GameState.getInstance().currentList.elementAt(0)).targets[cursorIndex];
                        GameScreen2.getInstance().setIngame(true);
                        // The teleport request is wrapped between beginTransfer and endTransfer,
                        // so the loader's transfer state covers exactly the time of the send.
                        MapLoader.getInstance().beginTransfer();
                        NetworkSender.getInstance().sendTeleport(mapId, target);
                        MapLoader.getInstance().endTransfer();
                        break;
                    }
                    if (menuState[1] == 4) {
                        BattleHud.getInstance().showOptionDialog(actionCode, new String[]{"Ch\u1ea5p nh\u1eadn nhi\u1ec7m v\u1ee5"}, (byte) 5);
                    }
                    break;
                }
                // In the list step only reward quests act, and the highlighted row is sent as the
                // reward index, narrowed to a byte.
                if (dialogState == 3 && menuState[1] == 13) {
                    replyQuest((byte) 1, (byte) cursorIndex);
                    ScreenManager.getInstance().closeScreen(3);
                    itemsById = null;
                    itemsByKey = null;
                    GameState.getInstance().rewardGrid = null;
                    GameState.getInstance().rewardItems = null;
                }
                break;
            case -91:
                {
                    // Finds the NPC at the selected row and stores its id in NpcFinder as the
                    // target.
                    Integer integer = (Integer) GameState.getInstance().npcIds.elementAt(getSelectedRow());
                    if (integer != null) {
                        int intValue = integer;
                        NpcFinder.getInstance().targetNpcId = intValue;
                        // When the NPC's map is the current map, the client walks there by itself.
                        // It shows a message and starts moving only when moveTo accepts the tile.
                        // When the maps differ, a type 7 find request goes to the server with the
                        // current map and the target zone.
                        if (NpcFinder.getInstance().targetMapId == BattleHud.getInstance().currentMapId) {
                            NpcInfo npc = (NpcInfo) GameState.getInstance().npcTable.get(integer);
                            if (npc != null) {
                                MessageBar.getInstance().show("B\u1ea1n \u0111ang \u1edf tr\u00ean b\u1ea3n \u0111\u1ed3 n\u00e0y!");
                                if (BattleHud.getInstance().moveTo(npc.tileX, npc.tileY)) {
                                    BattleHud.getInstance().startMoving();
                                }
                                break;
                            }
                            MessageBar.getInstance().show("NPC kh\u00f4ng t\u1ed3n t\u1ea1i tr\u00ean b\u1ea3n \u0111\u1ed3 n\u00e0y!");
                            break;
                        }
                        GameScreen2.getInstance().setIngame(true);
                        NetworkSender.getInstance().sendFindNpc((byte) 7, BattleHud.getInstance().currentMapId,
                                NpcFinder.getInstance().targetZone, intValue);
                    }
                    break;
                }
            case -89:
                // Nothing happens when the menu list is empty or missing. While Uploader.ready is
                // false, a toast appears instead of a form.
                if (GameState.getInstance().menuEntries != null && !GameState.getInstance().menuEntries.isEmpty()) {
                    if (Uploader.ready) {
                        String s = (String) GameState.getInstance().menuEntries.elementAt(getSelectedRow());
                        // The selected entry is matched by substring against the upload option
                        // labels, so an entry that contains neither label does nothing. The first
                        // label opens the form in mode 2 and the second in mode 0.
                        if (s.indexOf(MenuText.uploadOptions[0]) != -1) {
                            ComposeForm.getInstance().openSubmitForm("T\u1ea3i l\u00ean nhanh", (byte) 2);
                            break;
                        }
                        if (s.indexOf(MenuText.uploadOptions[1]) != -1) {
                            ComposeForm.getInstance().openSubmitForm("T\u1ea3i l\u00ean s\u1ed1 nh\u1ea1c", (byte) 0);
                        }
                        break;
                    }
                    GameScreen2.getInstance().addToast("B\u1ea1n \u0111ang t\u1ea3i l\u00ean, vui l\u00f2ng \u0111\u1ee3i");
                }
                break;
            case -87:
                // All screenshot options need an image. Without one, only a toast appears and the
                // menu entries are not read.
                if (ScreenCapture.image != null) {
                    if (GameState.getInstance().menuEntries != null && !GameState.getInstance().menuEntries.isEmpty()) {
                        String s = (String) GameState.getInstance().menuEntries.elementAt(getSelectedRow());
                        // The first option opens screen -88, the second drops the stored image and
                        // the third opens screen -89. Each match is found by substring on the
                        // selected entry.
                        if (s.indexOf(MenuText.screenshotOptions[0]) != -1) {
                            showScreen((byte) -88, "");
                            break;
                        }
                        if (s.indexOf(MenuText.screenshotOptions[1]) != -1) {
                            ScreenCapture.image = null;
                            GameScreen2.getInstance().addToast("X\u00f3a th\u00e0nh c\u00f4ng!");
                            break;
                        }
                        if (s.indexOf(MenuText.screenshotOptions[2]) != -1) {
                            showScreen((byte) -89, "T\u1ea3i l\u00ean");
                        }
                    }
                    break;
                }
                GameScreen2.getInstance().addToast("Ch\u01b0a c\u00f3 \u1ea3nh ch\u1ee5p m\u00e0n h\u00ecnh");
                break;
            case -86:
                // Opens a reply form filled from the stored draft's subject, body and recipient.
                // Without a draft nothing happens.
                if (GameState.getInstance().mailDraft != null) {
                    ComposeForm.getInstance().openReply(GameState.getInstance().mailDraft.subject,
                            GameState.getInstance().mailDraft.body, GameState.getInstance().mailDraft.recipient);
                }
                break;
            case -85:
                {
                    String[] ss1;
                    // When the list exists there are three options, otherwise one.
                    if (GameState.getInstance().currentList != null) {
                        ss1 = new String[]{"Ki\u1ec3m tra", "B\u00e0i vi\u1ebft", "Tr\u1ea3 l\u1eddi"};
                    } else {
                        ss1 = new String[]{"B\u00e0i vi\u1ebft"};
                    }
                    BattleHud.getInstance().showOptionDialog(actionCode, ss1, (byte) 5);
                    break;
                }
            case -83:
                // The selected row is narrowed to a byte before it is sent, so rows above 127 wrap
                // to negative values. Screen 9 closes after the send.
                NetworkSender.getInstance().sendRequestChoice((byte) getSelectedRow());
                ScreenManager.getInstance().closeScreen(9);
                break;
            case -81:
                // The current screen is closed before the main menu opens.
                close();
                showMainMenu();
                break;
            case -72:
                // An option list appears only when the highlighted cell's index is a key in the
                // matching table, so empty cells open nothing.
                switch (tradeView) {
                    case 0:
                        if (GameState.getInstance().buyTable != null
                                && GameState.getInstance().buyTable.containsKey(new Integer(confirmWidget.getCurrentIndex()))) {
                            BattleHud.getInstance().showOptionDialog(actionCode,
                                    new String[]{"M\u1eb7t h\u00e0ng mua", "Xem thu\u1ed9c t\u00ednh"}, (byte) 5);
                        }
                        break;
                    case 2:
                        if (GameState.getInstance().itemTable != null
                                && GameState.getInstance().itemTable.containsKey(new Integer(GameState.getInstance().bagGrid.getCurrentIndex()))) {
                            BattleHud.getInstance().showOptionDialog(actionCode, new String[]{"Xem thu\u1ed9c t\u00ednh"}, (byte) 5);
                        }
                        break;
                    default:
                        break;
                }
                break;
            case -51:
                // Each option row is a String array, and only column 1 is used as the label. For
                // two rows {"a","X"} and {"b","Y"} the labels are X and Y.
                if (GameState.getInstance().optionRows != null) {
                    String[] ss1 = new String[GameState.getInstance().optionRows.size()];
                    for (int i1 = 0; i1 < ss1.length; i1++) {
                        ss1[i1] = ((String[]) GameState.getInstance().optionRows.elementAt(i1))[1];
                    }
                    BattleHud.getInstance().showOptionDialog(actionCode, ss1, (byte) 5);
                }
                break;
            case -50:
                // Marriage state 0 gives the three not-married options. Otherwise the partner's
                // relationType picks between the two lists: 1 adds a break-up option and 2 adds a
                // transfer and a forced divorce.
                if (GameState.getInstance().marriageState == 0) {
                    Vector vector = new Vector<>();
                    vector.addElement("\u0110\u1eb7t ng\u01b0\u1eddi y\u00eau");
                    vector.addElement("Tuy\u00ean b\u1ed1 k\u1ebft h\u00f4n");
                    vector.addElement("Tr\u1edf v\u1ec1");
                    ss = new String[vector.size()];
                    for (short s = 0; s < vector.size(); s++) {
                        ss[s] = (String) vector.elementAt(s);
                    }
                } else if (GameState.getInstance().partner.relationType == 1) {
                    Vector vector = new Vector<>();
                    vector.addElement("Tr\u00f2 chuy\u1ec7n ri\u00eang t\u01b0");
                    vector.addElement("Chia tay");
                    vector.addElement("\u0110\u1ed9i m\u1eddi");
                    vector.addElement("Tr\u1edf v\u1ec1");
                    ss = new String[vector.size()];
                    for (short s = 0; s < vector.size(); s++) {
                        ss[s] = (String) vector.elementAt(s);
                    }
                } else if (GameState.getInstance().partner.relationType == 2) {
                    Vector vector = new Vector<>();
                    vector.addElement("Tr\u00f2 chuy\u1ec7n ri\u00eang t\u01b0");
                    vector.addElement("Chuy\u1ec3n kho\u1ea3n");
                    vector.addElement("\u0110\u1ed9i m\u1eddi");
                    vector.addElement("Bu\u1ed9c ly h\u00f4n");
                    ss = new String[vector.size()];
                    for (short s = 0; s < vector.size(); s++) {
                        ss[s] = (String) vector.elementAt(s);
                    }
                }
                BattleHud.getInstance().showOptionDialog(actionCode, ss, (byte) 5);
                break;
            case -48:
                if (entries != null) {
                    Vector vector = new Vector<>();
                    // Friend tab. When the count for tab 0 is zero, the method returns at once and
                    // no dialog opens. When findIndex finds no entry, the vector stays empty and
                    // the dialog gets a zero-length list.
                    if (friendTab == 0) {
                        if (GameState.friendCounts[friendTab] == 0) {
                            return;
                        }
                        byte index = findIndex((byte) friendTab, entries);
                        if (index >= 0) {
                            Item2 p1 = (Item2) entries.elementAt(index);
                            vector.addElement("Ki\u1ec3m tra");
                            // The two chat and invite options are added only for online players,
                            // so the positions of the later options move by two.
                            if (p1.online) {
                                vector.addElement("Tr\u00f2 chuy\u1ec7n ri\u00eang t\u01b0");
                                vector.addElement("\u0110\u1ed9i m\u1eddi");
                            }
                            vector.addElement("Disengage");
                            vector.addElement("Tr\u1edf v\u1ec1");
                        }
                    } else if (friendTab == 1) {
                        byte index = findIndex((byte) friendTab, entries);
                        if (index >= 0) {
                            Item2 p1 = (Item2) entries.elementAt(index);
                            // Mentor tab. mentorRole 0 gets a leave option that role 1 does not.
                            // Any other role leaves the vector empty.
                            if (PlayerHero.instance.mentorRole == 0) {
                                vector.addElement("Ki\u1ec3m tra");
                                if (p1.online) {
                                    vector.addElement("Tr\u00f2 chuy\u1ec7n ri\u00eang t\u01b0");
                                    vector.addElement("\u0110\u1ed9i m\u1eddi");
                                }
                                vector.addElement("T\u1eeb b\u1ecf");
                                vector.addElement("Tr\u1edf v\u1ec1");
                            } else if (PlayerHero.instance.mentorRole == 1) {
                                vector.addElement("Ki\u1ec3m tra");
                                if (p1.online) {
                                    vector.addElement("Tr\u00f2 chuy\u1ec7n ri\u00eang t\u01b0");
                                    vector.addElement("\u0110\u1ed9i m\u1eddi");
                                }
                                vector.addElement("Tr\u1edf v\u1ec1");
                            }
                        }
                    }
                    ss = new String[vector.size()];
                    for (short s = 0; s < vector.size(); s++) {
                        ss[s] = (String) vector.elementAt(s);
                    }
                }
                BattleHud.getInstance().showOptionDialog(actionCode, ss, (byte) 5);
                break;
            case -44:
                // In the item or dialog view, the options of the dialog on top of dialogStack are
                // offered as they are.
                if (menuState[1] == 4) {
                    BattleHud.getInstance().showOptionDialog(actionCode,
                            ((NpcDialog) GameState.getInstance().dialogStack.elementAt(GameState.getInstance().dialogStack.size() - 1)).options,
                            (byte) 5);
                }
                break;
            case -43:
                {
                    String[] ss1 = null;
                    // Store types 3 and 21 to 25 share one pair of options and type 10 has
                    // another. Any other type opens nothing.
                    switch (SessionData.storeType) {
                        case 3:
                        case 21:
                        case 22:
                        case 23:
                        case 24:
                        case 25:
                            ss1 = new String[]{"G\u1eedi ti\u1ec1n", "Xem thu\u1ed9c t\u00ednh"};
                            break;
                        case 10:
                            ss1 = new String[]{"\u0110\u01b0a ra", "Xem thu\u1ed9c t\u00ednh"};
                            break;
                        default:
                            break;
                    }
                    if (ss1 != null) {
                        BattleHud.getInstance().showOptionDialog(actionCode, ss1, (byte) 5);
                    }
                    break;
                }
            case -39:
                {
                    String[] ss1 = null;
                    switch (SessionData.storeType) {
                        case 2:
                            // Records the highlighted shop cell before the menu opens, or 0 when
                            // no shop grid exists, so the later buy action has an item.
                            if (GameState.getInstance().shopGrid != null) {
                                GameState.getInstance().selectedShopItem = GameState.getInstance().shopGrid.getCurrentIndex();
                            } else {
                                GameState.getInstance().selectedShopItem = 0;
                            }
                            if (bulkBuyEnabled) {
                                ss1 = new String[]{"Mua h\u00e0ng", "Mua nhi\u1ec1u", "Xem thu\u1ed9c t\u00ednh"};
                                break;
                            }
                            ss1 = new String[]{"Mua h\u00e0ng", "Xem thu\u1ed9c t\u00ednh"};
                            break;
                        case 3:
                            ss1 = new String[]{"C\u1ea7n b\u00e1n", "Xem thu\u1ed9c t\u00ednh"};
                            break;
                        default:
                            break;
                    }
                    if (ss1 != null) {
                        BattleHud.getInstance().showOptionDialog(actionCode, ss1, (byte) 5);
                    }
                    break;
                }
            case -36:
                {
                    String[] ss1;
                    if (GameState.getInstance().currentList != null) {
                        // Mail of type 0 gets three options. Any other type also gets a reply
                        // option in third place. With no list, only compose is offered.
                        if (((MailEntry) GameState.getInstance().currentList.elementAt(getSelectedRow())).type == 0) {
                            ss1 = new String[]{"Ki\u1ec3m tra", "Vi\u1ebft m\u1ed9t tin nh\u1eafn", "X\u00f3a"};
                        } else {
                            ss1 = new String[]{"Ki\u1ec3m tra", "Vi\u1ebft m\u1ed9t tin nh\u1eafn", "Tr\u1ea3 l\u1eddi",
                                    "X\u00f3a"};
                        }
                    } else {
                        ss1 = new String[]{"Vi\u1ebft m\u1ed9t tin nh\u1eafn"};
                    }
                    BattleHud.getInstance().showOptionDialog(actionCode, ss1, (byte) 5);
                    break;
                }
            case -35:
                showOptions((byte) 5);
                break;
            case -33:
            case -32:
                {
                    String[] ss1;
                    if (GameState.getInstance().currentList != null) {
                        Item2 p1 = (Item2) GameState.getInstance().currentList.elementAt(getSelectedRow());
                        Vector vector = new Vector<>();
                        // Codes -32 and -33 share this branch and differ only in the first label.
                        // With a list there is also a delete option, and with no list only the add
                        // option is offered.
                        if (actionCode == -32) {
                            vector.addElement("Th\u00eam t\u00ean m\u00e0u \u0111en");
                        } else {
                            vector.addElement("Th\u00eam k\u1ebb th\u00f9");
                        }
                        vector.addElement("X\u00f3a");
                        ss1 = new String[vector.size()];
                        for (short s = 0; s < vector.size(); s++) {
                            ss1[s] = (String) vector.elementAt(s);
                        }
                    } else if (actionCode == -32) {
                        ss1 = new String[]{"Th\u00eam t\u00ean m\u00e0u \u0111en"};
                    } else {
                        ss1 = new String[]{"Th\u00eam k\u1ebb th\u00f9"};
                    }
                    BattleHud.getInstance().showOptionDialog(actionCode, ss1, (byte) 5);
                    break;
                }
            case -31:
                {
                    String[] ss1;
                    if (GameState.getInstance().currentList != null) {
                        Item2 p1 = (Item2) GameState.getInstance().currentList.elementAt(getSelectedRow());
                        Vector vector = new Vector<>();
                        vector.addElement("Ki\u1ec3m tra");
                        vector.addElement("Th\u00eam m\u1ed9t ng\u01b0\u1eddi b\u1ea1n");
                        // The chat and invite options are added only for an online player.
                        if (p1.online) {
                            vector.addElement("Tr\u00f2 chuy\u1ec7n ri\u00eang t\u01b0");
                            vector.addElement("\u0110\u1ed9i m\u1eddi");
                        }
                        vector.addElement("G\u1eedi th\u01b0");
                        vector.addElement("X\u00f3a");
                        ss1 = new String[vector.size()];
                        for (short s = 0; s < vector.size(); s++) {
                            ss1[s] = (String) vector.elementAt(s);
                        }
                    } else {
                        ss1 = new String[]{"Th\u00eam m\u1ed9t ng\u01b0\u1eddi b\u1ea1n"};
                    }
                    BattleHud.getInstance().showOptionDialog(actionCode, ss1, (byte) 5);
                    break;
                }
            case -25:
                {
                    // Toggles the connection test; on stop the result is stored under the last packet number.
                    SessionData.pingTesting = !SessionData.pingTesting;
                    // Starting the test clears the results and counters. pingSent starts at -1, so
                    // after the first packet is numbered 0 it equals the number of packets sent
                    // minus one. A PingTask thread then runs until the flag is turned off again.
                    if (SessionData.pingTesting) {
                        SessionData.pingResults.clear();
                        SessionData.pingSent = -1;
                        SessionData.totalDelay = 0L;
                        SessionData.sendTime = 0L;
                        SessionData.replyTime = 0L;
                        SessionData.pingReceived = 0;
                        GameScreen2.getInstance().setIngame(true);
                        new PingTask(this).start();
                        break;
                    }
                    GameScreen2.getInstance().setIngame(false);
                    // Report when the test stops. The average delay is totalDelay divided by
                    // (pingSent + 1 - (pingReplies - pingReceived)), and the loss count is
                    // pingSent - pingReceived + 1. For example, with pingSent 4, pingReceived 3,
                    // pingReplies 3 and totalDelay 500, the average is 500 / 5 = 100 ms and 2
                    // packets are lost.
                    String s = new StringBuffer().append("Ph\u01b0\u01a1ng th\u1ee9c k\u1ebft n\u1ed1i:")
                            .append(Config.httpMode ? "HTTP\u8fde\u63a5\n" : "\nSOCKET \u8fde\u63a5\n").append("G\u1eedi:")
                            .append(SessionData.pingSent).append("\n").append("\u0110\u1ed9 tr\u1ec5 trung b\u00ecnh:")
                            .append(SessionData.totalDelay / (SessionData.pingSent + 1 - (SessionData.pingReplies - SessionData.pingReceived))).append("ms\n")
                            .append("S\u1ed1 g\u00f3i b\u1ecb m\u1ea5t:").append(SessionData.pingSent - SessionData.pingReceived + 1)
                            .append("Th\u1eddi \u0111\u1ea1i").toString();
                    SessionData.pingResults.put(new Integer(SessionData.pingSent), s);
                    break;
                }
            case -24:
                // Closes screen 3, then opens screen 4 and puts the main menu into state -19.
                ScreenManager.getInstance().closeScreen(3);
                ScreenManager.getInstance().openScreen((byte) 4);
                MainMenu.getInstance().changeState((byte) -19);
                break;
            case -22:
                // Closes screens 9, 3 and 4 before the map is reloaded.
                ScreenManager.getInstance().closeScreen(9);
                ScreenManager.getInstance().closeScreen(3);
                ScreenManager.getInstance().closeScreen(4);
                MapLoader.getInstance().reload();
                break;
            case -20:
                {
                    // The title screen is shown before the request is sent. Column 0 of the
                    // selected recharge option is parsed as the first byte argument.
                    // Byte.parseByte and Integer.parseInt throw NumberFormatException on text that
                    // is not a number.
                    showScreen((byte) -22, "N\u1ea1p ti\u1ec1n trung t\u00e2m mua s\u1eafm");
                    String s = ((String[]) GameState.getInstance().rechargeOptions.elementAt(getInstance().getSelectedRow()))[0];
                    GameScreen2.getInstance().setIngame(true);
                    // cardInfo[2] is sent twice, once as text and once parsed as an int, and
                    // cardInfo[1] is sent parsed as an int.
                    NetworkSender.getInstance().sendRecharge(Byte.parseByte(s), GameState.getInstance().cardInfo[0],
                            GameState.getInstance().cardInfo[2], Integer.parseInt(GameState.getInstance().cardInfo[1]),
                            Integer.parseInt(GameState.getInstance().cardInfo[2]), GameState.getInstance().rechargeCode,
                            GameState.getInstance().rechargeSerial);
                    break;
                }
            case -18:
                ComposeForm.getInstance().changeState((byte) -19);
                break;
            case -16:
                {
                    // Column 4 of the selected option is the amount. A null or empty value becomes
                    // 0, and the promo code defaults to "0" when none is set.
                    Uploader.pendingData = null;
                    String s = ((String[]) GameState.getInstance().rechargeOptions.elementAt(getInstance().getSelectedRow()))[4];
                    String s1 = "0";
                    int i1 = 0;
                    if (s != null && !s.equals("")) {
                        i1 = Integer.parseInt(s);
                    }
                    if (GameState.promoCode != null) {
                        s1 = GameState.promoCode;
                    }
                    GameScreen2.getInstance().setIngame(true);
                    // A card payment is sent when a card number is stored, otherwise a plain
                    // payment. The card number is then cleared, so a later payment does not use it
                    // again.
                    if (GameState.getInstance().cardNumber != null && !GameState.getInstance().cardNumber.equals("")) {
                        NetworkSender.getInstance().sendCardPayment(i1, GameState.getInstance().cardNumber,
                                SessionData.payChannel, s1, SessionData.accountName);
                    } else {
                        NetworkSender.getInstance().sendPayment(i1, SessionData.payChannel, s1, SessionData.accountName);
                    }
                    GameState.getInstance().cardNumber = null;
                    break;
                }
            case -15:
                {
                    GameState.getInstance();
                    // Column 1 of the selected exchange row is parsed as a byte and sent as the
                    // second argument of sendBuy.
                    byte parseByte = Byte.parseByte(((String[]) GameState.exchangeList.elementAt(getInstance().getSelectedRow()))[1]);
                    GameScreen2.getInstance().setIngame(true);
                    NetworkSender.getInstance().sendBuy((byte) 0, parseByte);
                    break;
                }
            case -11:
                // Nothing happens unless a bag cell is selected. In the points shop, the shop
                // table is picked by the layout's selected index and the price by the bag cell
                // index. The count is fixed to 1, and the purchase is confirmed only when points
                // cover the price. For example, 50 points against a price of 80 gives the toast.
                if (GameState.getInstance().bagGrid != null && GameState.getInstance().bagGrid.hasSelection()) {
                    if (menuState[1] == 22) {
                        Hashtable hashtable = (Hashtable) GameState.getInstance().shopTables.get(new Integer(layout.getSelectedIndex()));
                        GameState.getInstance().buyCount = 1;
                        int price = ((UnitData) hashtable.get(new Integer(GameState.getInstance().bagGrid.getCurrentIndex()))).price;
                        if (SessionData.points >= price) {
                            confirmPurchase();
                            break;
                        }
                        GameScreen2.getInstance().addToast("Kh\u00f4ng \u0111\u1ee7 \u0111i\u1ec3m, vui l\u00f2ng n\u1ea1p ti\u1ec1n trong trung t\u00e2m th\u01b0\u01a1ng m\u1ea1i, b\u1ea1n c\u00f3 th\u1ec3 \u0111\u01b0\u1ee3c gi\u1ea3m gi\u00e1 nhi\u1ec1u h\u01a1n");
                        break;
                    }
                    String[] ss1 = {"Mua m\u1ed9t", "Mua nhi\u1ec1u"};
                    BattleHud.getInstance().showOptionDialog(actionCode, ss1, (byte) 5);
                }
                break;
            case -10:
                GameScreen2.getInstance().setIngame(true);
                // The category id at the selected row is widened from byte to short for the
                // request, keeping its sign. It is also kept in GameState.categoryId.
                NetworkSender.getInstance().sendCategoryRequest((short) categoryIds[getSelectedRow()]);
                GameState.getInstance().categoryId = categoryIds[getSelectedRow()];
                // The list position is saved before the category screen replaces it. showScreen
                // then opens screen -11 with the category name as its title.
                savedCursorIndex = (byte) cursorIndex;
                savedScrollOffset = (byte) scrollOffset;
                showScreen((byte) -11, categoryNames[getSelectedRow()]);
                break;
            case -7:
                // Only record lists (listMode 3) with entries show text. The text of the selected
                // record is set through TextMenu.getInstance() after the menu is constructed.
                if (listMode == 3 && GameState.getInstance().records != null && !GameState.getInstance().records.isEmpty()) {
                    RecordEntry record = (RecordEntry) GameState.getInstance().records.elementAt(getSelectedRow());
                    new TextMenu("D\u1eef li\u1ec7u", 9263661, actionCode);
                    TextMenu.getInstance().setText(record.text);
                }
                break;
            case -6:
                // One option is offered when the bounds panel's selected id is a key in viewTable.
                if (GameState.getInstance().viewTable != null
                        && GameState.getInstance().viewTable.containsKey(new Integer(bounds.getSelectedId()))) {
                    String[] ss1 = {"Xem thu\u1ed9c t\u00ednh"};
                    BattleHud.getInstance().showOptionDialog(actionCode, ss1, (byte) 5);
                }
                break;
            case 1:
                // Nothing happens until the dialog is marked ready.
                if (!GameState.getInstance().dialogReady) {
                    return;
                }
                // With an NPC dialog open, the page is reset and the top of dialogStack decides
                // the action. At depth 1 the option id of the selected row is checked, deeper
                // dialogs use their own actionId. A match on 800001 opens the compose form in
                // state -42 with returnState 2, and anything else sends the cursor position.
                if (GameState.getInstance().npcDialog != null) {
                    GameState.getInstance().dialogPage = 0;
                    byte depth = (byte) GameState.getInstance().dialogStack.size();
                    NpcDialog dialog = (NpcDialog) GameState.getInstance().dialogStack.elementAt(depth - 1);
                    if ((depth == 1 ? dialog.optionIds[getInstance().getSelectedRow()] : dialog.actionId) == 800001) {
                        ComposeForm.getInstance().returnState = 2;
                        ComposeForm.getInstance().changeState((byte) -42);
                        break;
                    }
                    // Both values are narrowed to byte and widened back to short, so they keep
                    // their sign. For example, cursorIndex 200 is sent as -56.
                    NetworkSender.getInstance().sendMove((short) (byte) cursorIndex, (short) (byte) scrollOffset, 0);
                    break;
                }
                // Without an NPC dialog, the pending request's type picks accept (0) or choice
                // (1), and both close screen 3 first. Other types do nothing.
                switch (GameState.getInstance().pendingRequest.type) {
                    case 0:
                        ScreenManager.getInstance().closeScreen(3);
                        NetworkSender.getInstance().sendRequestAccept(GameState.getInstance().pendingRequest.requestId);
                        break;
                    case 1:
                        ScreenManager.getInstance().closeScreen(3);
                        NetworkSender.getInstance().sendRequestChoice(GameState.getInstance().pendingRequest.requestId);
                        break;
                    default:
                        break;
                }
                break;
            case 9:
                // Unlike the other branches, this one passes 10 as the third dialog argument. Tab
                // 2 offers two options and tab 0 one.
                if (currentTab == 2) {
                    String[] ss1 = {"\u0110\u1eb7t tr\u00ean c\u00e1c m\u1eb7t h\u00e0ng", "Xem m\u1ee5c"};
                    BattleHud.getInstance().showOptionDialog(actionCode, ss1, (byte) 10);
                    break;
                }
                if (currentTab == 0) {
                    String[] ss1 = {"Xem m\u1ee5c"};
                    BattleHud.getInstance().showOptionDialog(actionCode, ss1, (byte) 10);
                }
                break;
            case 10:
                if (menuState[1] == 4) {
                    // Filter mode 0 lists item options by tab: seven on tab 1 and three on tab 0.
                    // Other filter modes offer the two catalogue options. Tab 2 never opens the
                    // dialog.
                    if (GameState.getInstance().filterMode == 0) {
                        if (currentTab == 1) {
                            ss = new String[]{"Xem thu\u1ed9c t\u00ednh", "Trang b\u1ecb", "\u0110\u1ee5c l\u1ed7",
                                    "Kh\u1ea3m n\u1ea1m", "Th\u00e1o g\u1ee1", "V\u1ee9t b\u1ecf", "Tr\u1edf v\u1ec1"};
                        } else if (currentTab == 0) {
                            ss = new String[]{"Xem thu\u1ed9c t\u00ednh", "D\u1ee1 b\u1ecf", "Tr\u1edf v\u1ec1"};
                        }
                    } else {
                        ss = new String[2];
                        ss[0] = "Th\u00eam m\u1ee5c";
                        ss[1] = "Xem chi ti\u1ebft";
                    }
                    if (currentTab != 2) {
                        BattleHud.getInstance().showOptionDialog(actionCode, ss, (byte) 5);
                    }
                }
                break;
            case 11:
                // Slot action 1 arms the gem-setting flow for an enabled slot. It sets actionMode
                // 4, raises confirmPending, stores the slot and opens screen 39. Case 39 then
                // finishes the flow.
                if (slotAction == 1) {
                    if (isItemEnabled(scrollBar.getCurrentIndex())) {
                        actionMode = 4;
                        confirmPending = true;
                        GameState.getInstance().selectedSlot = scrollBar.getCurrentIndex();
                        showScreen((byte) 39, "M\u1eb7t h\u00e0ng \u0111\u1eb7c bi\u1ec7t");
                        break;
                    }
                    GameScreen2.getInstance().addToast("Ch\u1ec9 c\u00f3 th\u1ec3 m\u1edf c\u00e1c l\u1ed7 tr\u1ed1ng v\u00e0 tr\u1ed1ng, vui l\u00f2ng ch\u1ecdn l\u1ea1i");
                    break;
                }
                // Slot action 2 sends gem action 2 with item 0 on the highlighted slot of the
                // selected equipment. A disabled slot gives a toast instead.
                if (slotAction == 2) {
                    if (isItemEnabled(scrollBar.getCurrentIndex())) {
                        byte equip = (byte) GameState.getInstance().selectedEquip;
                        GameScreen2.getInstance().setIngame(true);
                        NetworkSender.getInstance().sendGemAction(equip, (byte) 2, 0, scrollBar.getCurrentIndex());
                        break;
                    }
                    GameScreen2.getInstance().addToast("Ch\u1ec9 l\u1ed7 v\u1ecf \u0111\u00e3 \u0111\u01b0\u1ee3c thi\u1ebft l\u1eadp v\u1edbi \u0111\u00e1!");
                }
                break;
            case 34:
                if (GameState.getInstance().currentList != null) {
                    Item2 p1 = (Item2) GameState.getInstance().currentList.elementAt(getSelectedRow());
                    // Guild member menu. Only ranks 1 to 3 get options. Selecting yourself gives
                    // the management options, with leave added only for ranks 1 and 2.
                    boolean isSelf = p1.name.equals(PlayerHero.instance.playerName);
                    if (PlayerHero.instance.guildRank == 3 || PlayerHero.instance.guildRank == 2 || PlayerHero.instance.guildRank == 1) {
                        Vector vector = new Vector<>();
                        if (isSelf) {
                            vector.addElement("Th\u00eam th\u00e0nh vi\u00ean");
                            vector.addElement("Qu\u1ea3n l\u00fd b\u0103ng \u0111\u1ea3ng");
                            vector.addElement("Th\u00f4ng tin b\u0103ng \u0111\u1ea3ng");
                            if (PlayerHero.instance.guildRank == 2 || PlayerHero.instance.guildRank == 1) {
                                vector.addElement("Tho\u00e1t kh\u1ecfi b\u0103ng \u0111\u1ea3ng");
                            }
                            ss = new String[vector.size()];
                            for (short s = 0; s < vector.size(); s++) {
                                ss[s] = (String) vector.elementAt(s);
                            }
                        } else {
                            vector.addElement("Ki\u1ec3m tra");
                            vector.addElement("Th\u00eam th\u00e0nh vi\u00ean");
                            // For another member, chat and invite are added only when they are
                            // online. Leave is added for ranks other than 3, so rank 3 never sees
                            // it.
                            if (p1.online) {
                                vector.addElement("Tr\u00f2 chuy\u1ec7n ri\u00eang t\u01b0");
                                vector.addElement("\u0110\u1ed9i m\u1eddi");
                            }
                            vector.addElement("Th\u00eam l\u00e0m b\u1ea1n");
                            vector.addElement("Th\u00eam t\u00ean m\u00e0u \u0111en");
                            vector.addElement("Qu\u1ea3n l\u00fd b\u0103ng \u0111\u1ea3ng");
                            vector.addElement("Th\u00f4ng tin b\u0103ng \u0111\u1ea3ng");
                            if (PlayerHero.instance.guildRank != 3) {
                                vector.addElement("Tho\u00e1t kh\u1ecfi b\u0103ng \u0111\u1ea3ng");
                            }
                            ss = new String[vector.size()];
                            for (short s = 0; s < vector.size(); s++) {
                                ss[s] = (String) vector.elementAt(s);
                            }
                        }
                    }
                    BattleHud.getInstance().showOptionDialog(actionCode, ss, (byte) 5);
                }
                break;
            case 35:
                // Team role 0 can only invite. The other roles look up the highlighted member by
                // listIndex, and nothing is built when the member is not found.
                if (PlayerHero.instance.teamRole == 0) {
                    ss = new String[]{"\u0110\u1ed9i m\u1eddi"};
                } else if (PlayerHero.instance.teamRole == 1) {
                    byte index = findIndex(listIndex, GameState.getInstance().teamMembers);
                    if (index >= 0) {
                        Item2 p1 = (Item2) GameState.getInstance().teamMembers.elementAt(index);
                        // For role 1, check and leave are offered for another online member, and
                        // leave alone for yourself or an offline member.
                        if (!p1.name.equals(PlayerHero.instance.playerName) && p1.online) {
                            ss = new String[]{"Ki\u1ec3m tra", "R\u1eddi kh\u1ecfi \u0111\u1ed9i"};
                        } else {
                            ss = new String[]{"R\u1eddi kh\u1ecfi \u0111\u1ed9i"};
                        }
                    }
                } else if (PlayerHero.instance.teamRole == 2) {
                    byte index = findIndex(listIndex, GameState.getInstance().teamMembers);
                    if (index >= 0) {
                        Item2 p1 = (Item2) GameState.getInstance().teamMembers.elementAt(index);
                        // For role 2, yourself gets invite and leave. Members of rank 2 or 3
                        // cannot be removed. Other members can, and the offline lists include a
                        // locate option.
                        if (p1.name.equals(PlayerHero.instance.playerName)) {
                            ss = new String[]{"\u0110\u1ed9i m\u1eddi", "R\u1eddi kh\u1ecfi \u0111\u1ed9i"};
                        } else if (p1.rank != 3 && p1.rank != 2) {
                            if (!p1.online) {
                                ss = new String[]{"V\u1ecb tr\u00ed ng\u01b0\u1eddi ch\u01a1i",
                                        "X\u00f3a ng\u01b0\u1eddi ch\u01a1i", "R\u1eddi kh\u1ecfi \u0111\u1ed9i"};
                            } else {
                                ss = new String[]{"Ki\u1ec3m tra", "Tr\u00f2 chuy\u1ec7n ri\u00eang t\u01b0",
                                        "Th\u00eam l\u00e0m b\u1ea1n", "X\u00f3a ng\u01b0\u1eddi ch\u01a1i"};
                            }
                        } else if (!p1.online) {
                            ss = new String[]{"V\u1ecb tr\u00ed ng\u01b0\u1eddi ch\u01a1i",
                                    "R\u1eddi kh\u1ecfi \u0111\u1ed9i"};
                        } else {
                            ss = new String[]{"Ki\u1ec3m tra", "Th\u00eam l\u00e0m b\u1ea1n"};
                        }
                    }
                } else if (PlayerHero.instance.teamRole == 3) {
                    byte index = findIndex(listIndex, GameState.getInstance().teamMembers);
                    if (index >= 0) {
                        Item2 p1 = (Item2) GameState.getInstance().teamMembers.elementAt(index);
                        // For role 3, yourself gets three options. A member of rank 2 gets the
                        // assistant-removal option, and any other member gets the appoint option.
                        // Online members also get the leader transfer.
                        if (p1.name.equals(PlayerHero.instance.playerName)) {
                            ss = new String[]{"\u0110\u1ed9i m\u1eddi", "V\u1ecb tr\u00ed ng\u01b0\u1eddi ch\u01a1i",
                                    "R\u1eddi kh\u1ecfi \u0111\u1ed9i"};
                        } else if (p1.rank == 2) {
                            if (!p1.online) {
                                ss = new String[]{"H\u1ee7y tr\u1ee3 l\u00fd",
                                        "V\u1ecb tr\u00ed ng\u01b0\u1eddi ch\u01a1i",
                                        "X\u00f3a ng\u01b0\u1eddi ch\u01a1i"};
                            } else {
                                ss = new String[]{"Ki\u1ec3m tra", "Tr\u00f2 chuy\u1ec7n ri\u00eang t\u01b0",
                                        "Th\u00eam l\u00e0m b\u1ea1n", "V\u1ecb tr\u00ed ng\u01b0\u1eddi ch\u01a1i",
                                        "H\u1ee7y tr\u1ee3 l\u00fd", "Chuy\u1ec3n \u0111\u1ed9i tr\u01b0\u1edfng",
                                        "X\u00f3a ng\u01b0\u1eddi ch\u01a1i"};
                            }
                        } else if (!p1.online) {
                            ss = new String[]{"Tr\u1ee3 l\u00fd b\u1ed5 nhi\u1ec7m",
                                    "V\u1ecb tr\u00ed ng\u01b0\u1eddi ch\u01a1i", "X\u00f3a ng\u01b0\u1eddi ch\u01a1i",
                                    "R\u1eddi kh\u1ecfi \u0111\u1ed9i"};
                        } else {
                            ss = new String[]{"Ki\u1ec3m tra", "Tr\u00f2 chuy\u1ec7n ri\u00eang t\u01b0",
                                    "Th\u00eam l\u00e0m b\u1ea1n", "V\u1ecb tr\u00ed ng\u01b0\u1eddi ch\u01a1i",
                                    "Tr\u1ee3 l\u00fd b\u1ed5 nhi\u1ec7m", "Chuy\u1ec3n \u0111\u1ed9i tr\u01b0\u1edfng",
                                    "X\u00f3a ng\u01b0\u1eddi ch\u01a1i"};
                        }
                    }
                }
                BattleHud.getInstance().showOptionDialog(actionCode, ss, (byte) 5);
                break;
            case 36:
                // Bag menu. itemCount at most 40 sets emptyBag. When the item table has entries,
                // options appear only if the highlighted cell holds an item. When the table is
                // empty or missing and emptyBag is 1, a one-element list is passed.
                if (GameState.getInstance().filterMode == 0) {
                    int emptyBag = 0;
                    if (GameState.getInstance().itemCount <= 40) {
                        emptyBag = 1;
                    }
                    if (GameState.getInstance().itemTable != null && !GameState.getInstance().itemTable.isEmpty()) {
                        if ((UnitData) GameState.getInstance().itemTable.get(new Integer(GameState.getInstance().bagGrid.getCurrentIndex())) != null) {
                            ss = new String[]{"Xem thu\u1ed9c t\u00ednh", "S\u1eed d\u1ee5ng",
                                    "\u0110\u1eb7t ph\u00edm t\u1eaft", "V\u1ee9t b\u1ecf", "Tr\u1edf v\u1ec1"};
                        }
                    } else if (emptyBag == 1) {
                        ss = new String[1];
                    }
                } else {
                    ss = new String[2];
                    ss[0] = "Th\u00eam m\u1ee5c";
                    ss[1] = "Xem chi ti\u1ebft";
                }
                if (currentTab != 2) {
                    BattleHud.getInstance().showOptionDialog(actionCode, ss, (byte) 5);
                }
                break;
            case 37:
            case 38:
                // Codes 37 and 38 share the bag menu of case 36 without the shortcut option.
                if (GameState.getInstance().filterMode == 0) {
                    int emptyBag = 0;
                    if (GameState.getInstance().itemCount <= 40) {
                        emptyBag = 1;
                    }
                    if (GameState.getInstance().itemTable != null && !GameState.getInstance().itemTable.isEmpty()) {
                        if ((UnitData) GameState.getInstance().itemTable.get(new Integer(GameState.getInstance().bagGrid.getCurrentIndex())) != null) {
                            ss = new String[]{"Xem thu\u1ed9c t\u00ednh", "S\u1eed d\u1ee5ng", "V\u1ee9t b\u1ecf",
                                    "Tr\u1edf v\u1ec1"};
                        }
                    } else if (emptyBag == 1) {
                        ss = new String[1];
                    }
                } else {
                    ss = new String[2];
                    ss[0] = "Th\u00eam m\u1ee5c";
                    ss[1] = "Xem chi ti\u1ebft";
                }
                if (currentTab != 2) {
                    BattleHud.getInstance().showOptionDialog(actionCode, ss, (byte) 5);
                }
                break;
            case 39:
                // When the gem-setting flow is armed, this pick completes it. If gems are ready,
                // gem action 3 is sent with the equipment, the picked item's id and the slot.
                // Otherwise the gem list is requested and the method returns at once.
                if (confirmPending) {
                    GameState.getInstance();
                    if (GameState.gemReady) {
                        byte equip = (byte) GameState.getInstance().selectedEquip;
                        UnitData gem = (UnitData) GameState.getInstance().itemTable.get(new Integer(GameState.getInstance().bagGrid.getCurrentIndex()));
                        if (gem == null) {
                            break;
                        }
                        int itemId = gem.itemId;
                        byte slot = getInstance().scrollBar.getCurrentIndex();
                        GameScreen2.getInstance().setIngame(true);
                        NetworkSender.getInstance().sendGemAction(equip, (byte) 3, itemId, (byte) slot);
                        break;
                    }
                    GameScreen2.getInstance().setIngame(true);
                    NetworkSender.getInstance().sendGemListRequest();
                    return;
                }
                if (GameState.getInstance().filterMode == 0) {
                    int emptyBag = 0;
                    if (GameState.getInstance().itemCount <= 40) {
                        emptyBag = 1;
                    }
                    if (GameState.getInstance().itemTable != null && !GameState.getInstance().itemTable.isEmpty()) {
                        UnitData item = (UnitData) GameState.getInstance().itemTable.get(new Integer(GameState.getInstance().bagGrid.getCurrentIndex()));
                        if (item != null) {
                            // Like case 36, but only enabled items get the use option. A disabled
                            // item still gets the shortcut option.
                            if (item.enabled) {
                                ss = new String[]{"Xem thu\u1ed9c t\u00ednh", "S\u1eed d\u1ee5ng",
                                        "\u0110\u1eb7t ph\u00edm t\u1eaft", "V\u1ee9t b\u1ecf", "Tr\u1edf v\u1ec1"};
                            } else {
                                ss = new String[]{"Xem thu\u1ed9c t\u00ednh", "\u0110\u1eb7t ph\u00edm t\u1eaft",
                                        "V\u1ee9t b\u1ecf", "Tr\u1edf v\u1ec1"};
                            }
                        }
                    } else if (emptyBag == 1) {
                        ss = new String[1];
                    }
                } else {
                    ss = new String[2];
                    ss[0] = "Th\u00eam m\u1ee5c";
                    ss[1] = "Xem chi ti\u1ebft";
                }
                if (currentTab != 2) {
                    BattleHud.getInstance().showOptionDialog(actionCode, ss, (byte) 5);
                }
                break;
            case 42:
                {
                    // Chat message menu; the options depend on the channel being shown.
                    targetName = null;
                    // Each channel below reads the first record of the selected message row. The
                    // channel number picks which GameState message list is used.
                    targetNote = null;
                    targetLink = null;
                    // Channel 0. It returns at once when there are no messages. The player's own
                    // message with an empty note can only be deleted.
                    if (GameState.getInstance().chatChannel == 0) {
                        if (GameState.getInstance().allMessages == null) {
                            return;
                        }
                        if (GameState.getInstance().allMessages != null && ((Record2) ((Vector) GameState.getInstance().allMessages.elementAt(getSelectedRow())).elementAt(0)).sender
                                .equals(PlayerHero.instance.playerName)
                                && ((Record2) ((Vector) GameState.getInstance().allMessages.elementAt(getSelectedRow())).elementAt(0)).note.equals("")) {
                            ss = new String[]{"X\u00f3a th\u00f4ng tin"};
                        } else {
                            // Type 11 messages get two options. Others get seven, plus an
                            // add-member option for guild rank 2 or higher.
                            if (((Record2) ((Vector) GameState.getInstance().allMessages.elementAt(getSelectedRow())).elementAt(0)).type == 11) {
                                ss = new String[]{"Tr\u1ea3 l\u1eddi", "Tr\u00f2 chuy\u1ec7n"};
                            } else {
                                String[] ss1 = new String[7];
                                ss1[0] = "N\u00f3i k\u00eanh";
                                ss1[1] = "Tr\u00f2 chuy\u1ec7n ri\u00eang t\u01b0";
                                ss1[2] = "Ki\u1ec3m tra";
                                ss1[3] = "Th\u00eam l\u00e0m b\u1ea1n";
                                ss1[4] = "\u0110\u1ed9i m\u1eddi";
                                ss1[5] = "G\u1eedi th\u01b0";
                                ss1[6] = "X\u00f3a th\u00f4ng tin";
                                ss = ss1;
                                if (PlayerHero.instance.guildRank >= 2) {
                                    String[] ss2 = ss;
                                    ss = new String[ss2.length + 1];
                                    System.arraycopy(ss2, 0, ss, 0, ss2.length);
                                    ss[ss2.length] = "Th\u00eam th\u00e0nh vi\u00ean";
                                }
                            }
                            // A message with a link gets a view-items option appended after any
                            // add-member option and records the link. The sender is always
                            // recorded, and the note only for the player's own messages that have
                            // a note.
                            if (GameState.getInstance().allMessages != null
                                    && ((Record2) ((Vector) GameState.getInstance().allMessages.elementAt(getSelectedRow())).elementAt(0)).link != null) {
                                String[] ss1 = ss;
                                ss = new String[ss1.length + 1];
                                System.arraycopy(ss1, 0, ss, 0, ss1.length);
                                ss[ss1.length] = "Xem c\u00e1c m\u1ee5c";
                                targetLink = ((Record2) ((Vector) GameState.getInstance().allMessages.elementAt(getSelectedRow())).elementAt(0)).link;
                            }
                            targetName = ((Record2) ((Vector) GameState.getInstance().allMessages.elementAt(getSelectedRow())).elementAt(0)).sender;
                            if (((Record2) ((Vector) GameState.getInstance().allMessages.elementAt(getSelectedRow())).elementAt(0)).sender
                                    .equals(PlayerHero.instance.playerName) && !((Record2) ((Vector) GameState.getInstance().allMessages.elementAt(getSelectedRow()))
                                    .elementAt(0)).note.equals("")) {
                                targetNote = ((Record2) ((Vector) GameState.getInstance().allMessages.elementAt(getSelectedRow())).elementAt(0)).note;
                            }
                        }
                    } else if (GameState.getInstance().chatChannel == 2) {
                        // Channel 2. With no messages only speaking is offered, and the player's
                        // own message also allows deletion. The rank and link extras work the same
                        // way as on channel 0.
                        if (GameState.getInstance().worldMessages == null) {
                            ss = new String[]{"N\u00f3i k\u00eanh"};
                        } else if (GameState.getInstance().worldMessages != null && ((Record2) ((Vector) GameState.getInstance().worldMessages.elementAt(getSelectedRow()))
                                .elementAt(0)).sender.equals(PlayerHero.instance.playerName)) {
                            ss = new String[]{"N\u00f3i k\u00eanh", "X\u00f3a th\u00f4ng tin"};
                        } else if (((Record2) ((Vector) GameState.getInstance().worldMessages.elementAt(getSelectedRow())).elementAt(0)).type == 11) {
                            ss = new String[]{"Tr\u1ea3 l\u1eddi", "Tr\u00f2 chuy\u1ec7n"};
                        } else {
                            String[] ss1 = new String[7];
                            ss1[0] = "N\u00f3i k\u00eanh";
                            ss1[1] = "Tr\u00f2 chuy\u1ec7n ri\u00eang t\u01b0";
                            ss1[2] = "Ki\u1ec3m tra";
                            ss1[3] = "Th\u00eam l\u00e0m b\u1ea1n";
                            ss1[4] = "\u0110\u1ed9i m\u1eddi";
                            ss1[5] = "G\u1eedi th\u01b0";
                            ss1[6] = "X\u00f3a th\u00f4ng tin";
                            ss = ss1;
                            if (PlayerHero.instance.guildRank >= 2) {
                                String[] ss2 = ss;
                                ss = new String[ss2.length + 1];
                                System.arraycopy(ss2, 0, ss, 0, ss2.length);
                                ss[ss2.length] = "Th\u00eam th\u00e0nh vi\u00ean";
                            }
                            if (GameState.getInstance().worldMessages != null && ((Record2) ((Vector) GameState.getInstance().worldMessages.elementAt(getSelectedRow()))
                                    .elementAt(0)).link != null) {
                                String[] ss2 = ss;
                                ss = new String[ss2.length + 1];
                                System.arraycopy(ss2, 0, ss, 0, ss2.length);
                                ss[ss2.length] = "Xem c\u00e1c m\u1ee5c";
                                targetLink = ((Record2) ((Vector) GameState.getInstance().worldMessages.elementAt(getSelectedRow())).elementAt(0)).link;
                            }
                            targetName = ((Record2) ((Vector) GameState.getInstance().worldMessages.elementAt(getSelectedRow())).elementAt(0)).sender;
                        }
                    } else if (GameState.getInstance().chatChannel == 6) {
                        // Channel 6 has a five-option list with a blacklist option and no delete.
                        // The note is kept for the player's own messages even when it is empty.
                        if (GameState.getInstance().nearbyMessages == null) {
                            ss = new String[]{"N\u00f3i k\u00eanh"};
                        } else if (((Record2) ((Vector) GameState.getInstance().nearbyMessages.elementAt(getSelectedRow())).elementAt(0)).type == 11) {
                            ss = new String[]{"Tr\u1ea3 l\u1eddi", "Tr\u00f2 chuy\u1ec7n"};
                        } else {
                            String[] ss1 = new String[5];
                            ss1[0] = "Ki\u1ec3m tra";
                            ss1[1] = "Tr\u00f2 chuy\u1ec7n ri\u00eang t\u01b0";
                            ss1[2] = "Th\u00eam l\u00e0m b\u1ea1n";
                            ss1[3] = "\u0110\u1ed9i m\u1eddi";
                            ss1[4] = "Th\u00eam t\u00ean m\u00e0u \u0111en";
                            ss = ss1;
                            if (PlayerHero.instance.guildRank >= 2) {
                                String[] ss2 = ss;
                                ss = new String[ss2.length + 1];
                                System.arraycopy(ss2, 0, ss, 0, ss2.length);
                                ss[ss2.length] = "Th\u00eam th\u00e0nh vi\u00ean";
                            }
                            if (GameState.getInstance().nearbyMessages != null && ((Record2) ((Vector) GameState.getInstance().nearbyMessages.elementAt(getSelectedRow()))
                                    .elementAt(0)).link != null) {
                                String[] ss2 = ss;
                                ss = new String[ss2.length + 1];
                                System.arraycopy(ss2, 0, ss, 0, ss2.length);
                                ss[ss2.length] = "Xem c\u00e1c m\u1ee5c";
                                targetLink = ((Record2) ((Vector) GameState.getInstance().nearbyMessages.elementAt(getSelectedRow())).elementAt(0)).link;
                            }
                            targetName = ((Record2) ((Vector) GameState.getInstance().nearbyMessages.elementAt(getSelectedRow())).elementAt(0)).sender;
                            if (((Record2) ((Vector) GameState.getInstance().nearbyMessages.elementAt(getSelectedRow())).elementAt(0)).sender
                                    .equals(PlayerHero.instance.playerName)) {
                                targetNote = ((Record2) ((Vector) GameState.getInstance().nearbyMessages.elementAt(getSelectedRow())).elementAt(0)).note;
                            }
                        }
                    } else if (GameState.getInstance().chatChannel == 4) {
                        // Channel 4. With no messages, a player in a guild can only speak, and a
                        // player with an empty guild name gets a toast and the method returns.
                        // Guild messages never get the add-member extra.
                        if (GameState.getInstance().guildMessages == null && PlayerHero.instance.guildName.length() > 0) {
                            ss = new String[]{"N\u00f3i k\u00eanh"};
                        } else if (GameState.getInstance().guildMessages != null && ((Record2) ((Vector) GameState.getInstance().guildMessages.elementAt(getSelectedRow()))
                                .elementAt(0)).sender.equals(PlayerHero.instance.playerName)) {
                            ss = new String[]{"X\u00f3a th\u00f4ng tin"};
                        } else {
                            if (GameState.getInstance().guildMessages == null) {
                                GameScreen2.getInstance().addToast("Kh\u00f4ng c\u00f3 b\u0103ng \u0111\u1ea3ng");
                                return;
                            }
                            String[] ss1 = new String[7];
                            ss1[0] = "N\u00f3i k\u00eanh";
                            ss1[1] = "Tr\u00f2 chuy\u1ec7n ri\u00eang t\u01b0";
                            ss1[2] = "Ki\u1ec3m tra";
                            ss1[3] = "Th\u00eam l\u00e0m b\u1ea1n";
                            ss1[4] = "\u0110\u1ed9i m\u1eddi";
                            ss1[5] = "G\u1eedi th\u01b0";
                            ss1[6] = "X\u00f3a th\u00f4ng tin";
                            ss = ss1;
                            if (GameState.getInstance().guildMessages != null && ((Record2) ((Vector) GameState.getInstance().guildMessages.elementAt(getSelectedRow()))
                                    .elementAt(0)).link != null) {
                                String[] ss2 = ss;
                                ss = new String[ss2.length + 1];
                                System.arraycopy(ss2, 0, ss, 0, ss2.length);
                                ss[ss2.length] = "Xem c\u00e1c m\u1ee5c";
                                targetLink = ((Record2) ((Vector) GameState.getInstance().guildMessages.elementAt(getSelectedRow())).elementAt(0)).link;
                            }
                            targetName = ((Record2) ((Vector) GameState.getInstance().guildMessages.elementAt(getSelectedRow())).elementAt(0)).sender;
                        }
                    } else if (GameState.getInstance().chatChannel == 5) {
                        // Channel 5 follows the guild pattern using teamRole. Its list has six
                        // options with no invite.
                        if (GameState.getInstance().teamMessages == null && PlayerHero.instance.teamRole > 0) {
                            ss = new String[]{"N\u00f3i k\u00eanh"};
                        } else if (GameState.getInstance().teamMessages != null && ((Record2) ((Vector) GameState.getInstance().teamMessages
                                .elementAt(getSelectedRow())).elementAt(0)).sender.equals(PlayerHero.instance.playerName)) {
                            ss = new String[]{"N\u00f3i k\u00eanh", "X\u00f3a th\u00f4ng tin"};
                        } else {
                            if (GameState.getInstance().teamMessages == null) {
                                GameScreen2.getInstance().addToast("Kh\u00f4ng c\u00f3 \u0111\u1ed9i");
                                return;
                            }
                            String[] ss1 = new String[6];
                            ss1[0] = "N\u00f3i k\u00eanh";
                            ss1[1] = "Tr\u00f2 chuy\u1ec7n ri\u00eang t\u01b0";
                            ss1[2] = "Ki\u1ec3m tra";
                            ss1[3] = "Th\u00eam l\u00e0m b\u1ea1n";
                            ss1[4] = "G\u1eedi th\u01b0";
                            ss1[5] = "X\u00f3a th\u00f4ng tin";
                            ss = ss1;
                            if (GameState.getInstance().teamMessages != null && ((Record2) ((Vector) GameState.getInstance().teamMessages
                                    .elementAt(getSelectedRow())).elementAt(0)).link != null) {
                                String[] ss2 = ss;
                                ss = new String[ss2.length + 1];
                                System.arraycopy(ss2, 0, ss, 0, ss2.length);
                                ss[ss2.length] = "Xem c\u00e1c m\u1ee5c";
                                targetLink = ((Record2) ((Vector) GameState.getInstance().teamMessages.elementAt(getSelectedRow())).elementAt(0)).link;
                            }
                            targetName = ((Record2) ((Vector) GameState.getInstance().teamMessages.elementAt(getSelectedRow())).elementAt(0)).sender;
                        }
                    } else if (GameState.getInstance().chatChannel == 1) {
                        // Channel 1 follows the same pattern as channel 2.
                        if (GameState.getInstance().areaMessages == null) {
                            ss = new String[]{"N\u00f3i k\u00eanh"};
                        } else if (GameState.getInstance().areaMessages != null && ((Record2) ((Vector) GameState.getInstance().areaMessages
                                .elementAt(getSelectedRow())).elementAt(0)).sender.equals(PlayerHero.instance.playerName)) {
                            ss = new String[]{"N\u00f3i k\u00eanh", "X\u00f3a th\u00f4ng tin"};
                        } else if (((Record2) ((Vector) GameState.getInstance().areaMessages.elementAt(getSelectedRow())).elementAt(0)).type
                                == 11) {
                            ss = new String[]{"Tr\u1ea3 l\u1eddi", "Tr\u00f2 chuy\u1ec7n"};
                        } else {
                            String[] ss1 = new String[7];
                            ss1[0] = "N\u00f3i k\u00eanh";
                            ss1[1] = "Tr\u00f2 chuy\u1ec7n ri\u00eang t\u01b0";
                            ss1[2] = "Ki\u1ec3m tra";
                            ss1[3] = "Th\u00eam l\u00e0m b\u1ea1n";
                            ss1[4] = "\u0110\u1ed9i m\u1eddi";
                            ss1[5] = "G\u1eedi th\u01b0";
                            ss1[6] = "X\u00f3a th\u00f4ng tin";
                            ss = ss1;
                            if (PlayerHero.instance.guildRank >= 2) {
                                String[] ss2 = ss;
                                ss = new String[ss2.length + 1];
                                System.arraycopy(ss2, 0, ss, 0, ss2.length);
                                ss[ss2.length] = "Th\u00eam th\u00e0nh vi\u00ean";
                            }
                            if (GameState.getInstance().areaMessages != null && ((Record2) ((Vector) GameState.getInstance().areaMessages
                                    .elementAt(getSelectedRow())).elementAt(0)).link != null) {
                                String[] ss2 = ss;
                                ss = new String[ss2.length + 1];
                                System.arraycopy(ss2, 0, ss, 0, ss2.length);
                                ss[ss2.length] = "Xem c\u00e1c m\u1ee5c";
                                targetLink = ((Record2) ((Vector) GameState.getInstance().areaMessages.elementAt(getSelectedRow()))
                                        .elementAt(0)).link;
                            }
                            targetName = ((Record2) ((Vector) GameState.getInstance().areaMessages.elementAt(getSelectedRow())).elementAt(0)).sender;
                        }
                    } else if (GameState.getInstance().chatChannel == 3) {
                        // Channel 3 follows the same pattern as channel 2.
                        if (GameState.getInstance().serverMessages == null) {
                            ss = new String[]{"N\u00f3i k\u00eanh"};
                        } else if (GameState.getInstance().serverMessages != null && ((Record2) ((Vector) GameState.getInstance().serverMessages
                                .elementAt(getSelectedRow())).elementAt(0)).sender.equals(PlayerHero.instance.playerName)) {
                            ss = new String[]{"N\u00f3i k\u00eanh", "X\u00f3a th\u00f4ng tin"};
                        } else if (((Record2) ((Vector) GameState.getInstance().serverMessages.elementAt(getSelectedRow()))
                                .elementAt(0)).type == 11) {
                            ss = new String[]{"Tr\u1ea3 l\u1eddi", "Tr\u00f2 chuy\u1ec7n"};
                        } else {
                            String[] ss1 = new String[7];
                            ss1[0] = "N\u00f3i k\u00eanh";
                            ss1[1] = "Tr\u00f2 chuy\u1ec7n ri\u00eang t\u01b0";
                            ss1[2] = "Ki\u1ec3m tra";
                            ss1[3] = "Th\u00eam l\u00e0m b\u1ea1n";
                            ss1[4] = "\u0110\u1ed9i m\u1eddi";
                            ss1[5] = "G\u1eedi th\u01b0";
                            ss1[6] = "X\u00f3a th\u00f4ng tin";
                            ss = ss1;
                            if (PlayerHero.instance.guildRank >= 2) {
                                String[] ss2 = ss;
                                ss = new String[ss2.length + 1];
                                System.arraycopy(ss2, 0, ss, 0, ss2.length);
                                ss[ss2.length] = "Th\u00eam th\u00e0nh vi\u00ean";
                            }
                            if (GameState.getInstance().serverMessages != null && ((Record2) ((Vector) GameState.getInstance().serverMessages
                                    .elementAt(getSelectedRow())).elementAt(0)).link != null) {
                                String[] ss2 = ss;
                                ss = new String[ss2.length + 1];
                                System.arraycopy(ss2, 0, ss, 0, ss2.length);
                                ss[ss2.length] = "Xem c\u00e1c m\u1ee5c";
                                targetLink = ((Record2) ((Vector) GameState.getInstance().serverMessages.elementAt(getSelectedRow()))
                                        .elementAt(0)).link;
                            }
                            targetName = ((Record2) ((Vector) GameState.getInstance().serverMessages.elementAt(getSelectedRow()))
                                    .elementAt(0)).sender;
                        }
                    } else if (GameState.getInstance().chatChannel == 8) {
                        // Channel 8 always offers delete only. Channel 7 does so only when system
                        // messages exist, and any other channel passes ss as left.
                        ss = new String[]{"X\u00f3a th\u00f4ng tin"};
                    } else if (GameState.getInstance().chatChannel == 7 && GameState.getInstance().systemMessages != null) {
                        ss = new String[]{"X\u00f3a th\u00f4ng tin"};
                    }
                    // The dialog opens with whatever list the channel branch built.
                    BattleHud.getInstance().showOptionDialog(actionCode, ss, (byte) 5);
                    break;
                }
            case 60:
                {
                    // Settings are stored one higher than their value.
                    byte b = (byte) (settingValues[0] - 1);
                    // The first four settings are sent to the server inverted to 1 or 0: a value
                    // of 0 sends 1 and any other value sends 0. For example, a stored 1 becomes 0
                    // and sends 1.
                    byte b1 = (byte) (settingValues[1] - 1);
                    byte b2 = (byte) (settingValues[2] - 1);
                    byte b3 = (byte) (settingValues[3] - 1);
                    byte b4 = (byte) (settingValues[4] - 1);
                    byte b5 = (byte) (settingValues[5] - 1);
                    byte b6 = (byte) (settingValues[6] - 1);
                    byte b7 = (byte) (settingValues[7] - 1);
                    byte b8 = (byte) (settingValues[8] - 1);
                    byte b9 = (byte) (settingValues[9] - 1);
                    NetworkSender.getInstance().sendSettings(b == 0 ? 1 : 0, b1 == 0 ? 1 : 0, b2 == 0 ? 1 : 0, b3 == 0 ? 1 : 0);
                    // All ten values are saved locally. The screen is then closed and the map and
                    // tile caches dropped, so they are rebuilt with the new settings.
                    Config.save(b, b1, b2, b3, b4, b5, b6, b7, b8, b9);
                    close();
                    GameState.getInstance().mapCache = null;
                    GameState.getInstance().tileCache = null;
                    // Setting 8 becomes the view range only when it is between 2 and 6, otherwise
                    // 4 is used. For example, a stored 4 gives range 3, and a stored 8 gives 7,
                    // which falls back to 4.
                    if (b8 >= 2 && b8 <= 6) {
                        BattleHud.getInstance().viewRange = b8;
                        break;
                    }
                    BattleHud.getInstance().viewRange = 4;
                    break;
                }
            case 61:
                {
                    // listMode 0 and 1 are handled below. Mode 2 outside upgrade mode shows book
                    // options, with a second check option for any book whose itemId is not 0.
                    // Other modes do nothing.
                    if (listMode != 0 && listMode != 1) {
                        if (listMode == 2 && !this.upgradeMode && GameState.getInstance().bookList != null && !GameState.getInstance().bookList.isEmpty()) {
                            UnitData book = (UnitData) GameState.getInstance().bookList.elementAt(getSelectedRow());
                            if (book != null) {
                                if (book.itemId == 0) {
                                    BattleHud.getInstance().showOptionDialog(actionCode, new String[]{"Kh\u1ea3m N\u1ea1m Thi\u00ean Th\u01b0"}, (byte) 5);
                                    break;
                                }
                                BattleHud.getInstance().showOptionDialog(actionCode, new String[]{"Kh\u1ea3m N\u1ea1m Thi\u00ean Th\u01b0", "Ki\u1ec3m tra"},
                                        (byte) 5);
                            }
                        }
                        break;
                    }
                    // Passive skills replace the active list only for listMode 1.
                    Vector skills = GameState.getInstance().activeSkills;
                    if (listMode == 1) {
                        skills = GameState.getInstance().passiveSkills;
                    }
                    // Upgrade mode checks skill points first, then gold, and shows a toast for the
                    // first check that fails. When both pass, screen 7 opens with confirm dialog
                    // 19 showing both costs.
                    if (this.upgradeMode) {
                        if (PlayerHero.instance.skillPoints < ((SkillData) skills.elementAt(getInstance().getSelectedRow())).requiredPoints) {
                            GameScreen2.getInstance().addToast("Kh\u00f4ng \u0111\u1ee7 \u0111i\u1ec3m k\u1ef9 n\u0103ng c\u1ea7n thi\u1ebft");
                            break;
                        }
                        if (PlayerHero.gold < ((SkillData) skills.elementAt(getInstance().getSelectedRow())).goldCost) {
                            GameScreen2.getInstance().addToast("Y\u00eau c\u1ea7u kh\u00f4ng \u0111\u1ee7 ti\u1ec1n v\u00e0ng");
                            break;
                        }
                        ScreenManager.getInstance().openScreen((byte) 7);
                        ConfirmDialog.getInstance().show((byte) 19,
                                new StringBuffer()
                                .append("N\u00e2ng c\u1ea5p k\u1ef9 n\u0103ng n\u00e0y \u0111\u00f2i h\u1ecfi ph\u1ea3i ti\u00eau th\u1ee5")
                                .append(((SkillData) skills.elementAt(getInstance().getSelectedRow())).requiredPoints)
                                .append("\u0110i\u1ec3m k\u1ef9 n\u0103ng \u0111i\u1ec3m,")
                                .append("Ti\u00eau d\u00f9ng").append(((SkillData) skills.elementAt(getInstance().getSelectedRow())).goldCost)
                                .append("Ti\u1ec1n v\u00e0ng,")
                                .append("B\u1ea1n c\u00f3 ch\u1eafc ch\u1eafn mu\u1ed1n n\u00e2ng c\u1ea5p?").toString(),
                                (byte) 2);
                        break;
                    }
                    // With showShortcut on, the check option is dropped. Only active skills (not
                    // passive) with a level above 0 get the shortcut option.
                    if (showShortcut) {
                        if (skills != null && !skills.isEmpty()) {
                            if (!((SkillData) skills.elementAt(getSelectedRow())).passive && ((SkillData) skills.elementAt(getSelectedRow())).level > 0) {
                                BattleHud.getInstance().showOptionDialog(actionCode,
                                        new String[]{"N\u00e2ng c\u1ea5p k\u1ef9 n\u0103ng",
                                        "\u0110\u1eb7t ph\u00edm t\u1eaft", "Tr\u1edf v\u1ec1"}, (byte) 5);
                                break;
                            }
                            BattleHud.getInstance().showOptionDialog(actionCode, new String[]{"N\u00e2ng c\u1ea5p k\u1ef9 n\u0103ng", "Tr\u1edf v\u1ec1"},
                                    (byte) 5);
                        }
                        break;
                    }
                    // The default skill menu: check and upgrade always, and shortcut only for
                    // active skills with a level above 0.
                    if (skills != null && !skills.isEmpty()) {
                        if (!((SkillData) skills.elementAt(getSelectedRow())).passive && ((SkillData) skills.elementAt(getSelectedRow())).level > 0) {
                            BattleHud.getInstance().showOptionDialog(actionCode,
                                    new String[]{"Ki\u1ec3m tra", "N\u00e2ng c\u1ea5p k\u1ef9 n\u0103ng",
                                    "\u0110\u1eb7t ph\u00edm t\u1eaft", "Tr\u1edf v\u1ec1"}, (byte) 5);
                            break;
                        }
                        BattleHud.getInstance().showOptionDialog(actionCode,
                                new String[]{"Ki\u1ec3m tra", "N\u00e2ng c\u1ea5p k\u1ef9 n\u0103ng",
                                "Tr\u1edf v\u1ec1"}, (byte) 5);
                    }
                    break;
                }
            case 63:
                {
                    // Sub-mode 23 sends a quest refresh.
                    if (menuState[1] == 23) {
                        GameScreen2.getInstance().setIngame(true);
                        NetworkSender.getInstance().sendQuestRefresh();
                        break;
                    }
                    // Sub-mode 20 asks for confirmation before transferring, and refuses during
                    // combat.
                    if (menuState[1] == 20) {
                        if (BattleHud.getInstance().inCombat) {
                            GameScreen2.getInstance().addToast("Kh\u00f4ng th\u1ec3 truy\u1ec1n t\u1ea3i trong tr\u1eadn chi\u1ebfn");
                            break;
                        }
                        ScreenManager.getInstance().openScreen((byte) 7);
                        ConfirmDialog.getInstance().show(actionCode,
                                "Chuy\u1ec3n \u0111\u1ebfn b\u1ea3n \u0111\u1ed3 y\u00eau c\u1ea7u m\u1ed9t nh\u00e2n v\u1eadt chuy\u1ec3n nh\u01b0\u1ee3ng, b\u1ea1n c\u00f3 ch\u1eafc ch\u1eafn?",
                                (byte) 2);
                        break;
                    }
                    String[] ss1;
                    if (((QuestEntry) GameState.getInstance().questList.elementAt(getSelectedRow())).type == 1) {
                        ss1 = new String[]{"Ki\u1ec3m tra", "T\u1eeb b\u1ecf"};
                    } else {
                        ss1 = new String[]{"Ki\u1ec3m tra", "T\u1eeb b\u1ecf"};
                    }
                    // Transferable quests get a third option added at the end.
                    if (((QuestEntry) GameState.getInstance().questList.elementAt(getSelectedRow())).transferable) {
                        String[] ss2 = ss1;
                        ss1 = new String[ss2.length + 1];
                        System.arraycopy(ss2, 0, ss1, 0, ss2.length);
                        ss1[ss2.length] = "Chuy\u1ec3n kho\u1ea3n";
                    }
                    BattleHud.getInstance().showOptionDialog(actionCode, ss1, (byte) 5);
                    break;
                }
            default:
                break;
        }
    }
}
