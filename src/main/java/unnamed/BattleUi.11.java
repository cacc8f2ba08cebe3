/*
 * Turns the confirm action on whichever list, dialog or menu screen is open into its result,
 * branching on the screen code held in mode. Most screens build a context menu of option labels
 * for the highlighted row and pass it to BattleScreen.sendChoices. The labels are picked from
 * shared GameState lists, indexed by getSlotCount(), and from the player's rank, party state, tab
 * or level. Other screens send a request through ActionDispatcher, move between screens with
 * Navigator, or show a message via Input. packetData[1] is read first as a sub-code: it can cancel
 * the whole handler and it picks branches inside several screens. Closing the dialog screen always
 * clears colorTable, flagTable and the two GameState reward fields together, so those four must be
 * reset as a group.
 */
package unnamed;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Keeps per-screen selection, scroll, mode and cached row data that handleMenuCommand reads. Most
 * of its fields are public and are written from outside this handler, so their values depend on
 * whatever screen set them before the confirm key arrives.
 */
public class BattleUi implements Renderable {

    /**
     * Every branch ends in a return, so exactly one screen's logic runs per call. Unknown modes
     * fall into the default and do nothing. Many branches index shared GameState vectors with
     * getSlotCount() without a bounds check, so the row count and the list size must agree before
     * this is called.
     */
    public void handleMenuCommand() {
        // Sub-code 100 is checked before mode is read, so it blocks every screen, including those
        // that never look at packetData.
        if (this.packetData[1] == 100) {
            return;
        }
        switch (this.mode) {
            case -127: {
                // The shared lastKey is cleared before any -127 branch runs. Even the paths that
                // return early, such as the reward warning, leave it at 0.
                KeyInput.lastKey = 0;
                if (this.state == 0) {
                    // Sub-code 12 sends result 0 with index 0, then closes the dialog. It goes to
                    // screen 3 and clears both tables and both GameState reward fields in the same
                    // order as the other closing paths.
                    if (this.packetData[1] == 12) {
                        this.removeSelected((byte) 0, (byte) 0);
                        if (this.pendingSession != null) {
                            this.pendingSession = null;
                        }
                        Navigator.getInstance().go(3);
                        this.colorTable = null;
                        this.flagTable = null;
                        GameState.getInstance().selectedReward = null;
                        GameState.getInstance().rewardDetail = null;
                        return;
                    }
                    // Sub-code 13 accepts the dialog. rewardIndex stays 0 and is only used when no
                    // reward selector exists.
                    if (this.packetData[1] == 13) {
                        int rewardIndex = 0;
                        if (GameState.getInstance().selectedReward != null) {
                            // An unsatisfied selection is blocked only while colorTable is
                            // non-null. When colorTable is null the unsatisfied selector's index
                            // is still sent. After the warning the dialog stays open and nothing
                            // is cleared.
                            if (!GameState.getInstance().selectedReward.isSatisfied() && this.colorTable != null) {
                                Input.getInstance().showMessage("Vui lòng chọn một phần thưởng");
                                return;
                            }
                            // Result 1 carries the selector's chosen index, and the dialog then
                            // closes with the same four-field reset as sub-code 12.
                            this.removeSelected((byte) 1, GameState.getInstance().selectedReward.getSelectedIndex());
                            if (this.pendingSession != null) {
                                this.pendingSession = null;
                            }
                            Navigator.getInstance().go(3);
                            this.colorTable = null;
                            this.flagTable = null;
                            GameState.getInstance().selectedReward = null;
                            GameState.getInstance().rewardDetail = null;
                            return;
                        }
                        // With no reward selector, acceptance sends result 1 with index 0.
                        // Example: a dialog with no rewards and sub-code 13 sends (1, 0) and
                        // closes.
                        this.removeSelected((byte) 1, (byte) rewardIndex);
                        if (this.pendingSession != null) {
                            this.pendingSession = null;
                        }
                        Navigator.getInstance().go(3);
                        this.colorTable = null;
                        this.flagTable = null;
                        GameState.getInstance().selectedReward = null;
                        GameState.getInstance().rewardDetail = null;
                        return;
                    }
                    // Sub-code 0 switches the dialog to its reward page. State becomes 3, and
                    // selection and scroll go back to the top before selectEntry(0, false) and
                    // refreshView run. Clearing them first makes the first row the highlighted
                    // one.
                    if (this.packetData[1] == 0) {
                        if (this.pendingSession != null) {
                            this.pendingSession = null;
                        }
                        this.state = 3;
                        this.selectedIndex = 0;
                        this.scrollOffset3 = 0;
                        this.selectEntry((short) 0, false);
                        this.refreshView();
                        return;
                    }
                    // Sub-code 20 teleports. It is refused while the scene manager is active.
                    // Otherwise it reads the map id and a point id from the first element of
                    // entries, which must be a Recipe. selectedIndex must lie inside its pointIds
                    // array.
                    if (this.packetData[1] == 20) {
                        if (BattleScreen.getInstance().active) {
                            Input.getInstance().showMessage("Không thể truyền tải trong trận chiến");
                            return;
                        }
                        GameState.getInstance().dialogActive = false;
                        int mapId = ((Recipe) GameState.getInstance().entries.elementAt(0)).mapId;
                        int pointId = ((Recipe) GameState.getInstance().entries.elementAt(0)).pointIds[this.selectedIndex];
                        // The busy flag is raised and EntityReader paused before the request is
                        // sent. Resume follows immediately after sendTeleport returns. The busy
                        // flag is not cleared in this handler.
                        Input.getInstance().setBusy(true);
                        EntityReader.getInstance().pause();
                        ActionDispatcher.getInstance().sendTeleport(mapId, pointId);
                        EntityReader.getInstance().resume();
                        return;
                    }
                    // Sub-code 4 opens a single-option menu on the first page. Any other sub-code
                    // on the first page just returns.
                    if (this.packetData[1] == 4) {
                        BattleScreen.getInstance().sendChoices(this.mode, new String[]{"Chấp nhận nhiệm vụ"}, (byte) 5);
                    }
                    return;
                }
                // On the reward page, sub-code 13 sends result 1 with the highlighted row as the
                // reward index, then closes the dialog. pendingSession was already cleared when
                // the page was entered through sub-code 0.
                if (this.state == 3 && this.packetData[1] == 13) {
                    this.removeSelected((byte) 1, (byte) this.selectedIndex);
                    Navigator.getInstance().go(3);
                    this.colorTable = null;
                    this.flagTable = null;
                    GameState.getInstance().selectedReward = null;
                    GameState.getInstance().rewardDetail = null;
                }
                return;
            }

            case -91: {
                // The row index picks an Integer NPC id from npcIds, and the id is stored in
                // GameMap.timer before anything else happens.
                Integer npcKey = (Integer) GameState.getInstance().npcIds.elementAt(this.getSlotCount());
                int npcId = npcKey;
                GameMap.getInstance().timer = npcId;
                if (npcKey == null) {
                    return;
                }
                // When GameMap.count equals the scene's selected id, the NPC is looked up on the
                // current map and walked to by its tile coordinates. exitMap runs only if
                // tryMoveTo returns true. Otherwise action 7 is sent with the selected id, the map
                // phase and the NPC id.
                if (GameMap.getInstance().count == BattleScreen.getInstance().selectedId) {
                    if ((Building) GameState.getInstance().npcMap.get(npcKey) != null) {
                        Logger.getInstance().log("Bạn đang ở trên bản đồ này!");
                        if (BattleScreen.getInstance().tryMoveTo(((Building) GameState.getInstance().npcMap.get(npcKey)).tileX, ((Building) GameState.getInstance().npcMap.get(npcKey)).tileY)) {
                            BattleScreen.getInstance().exitMap();
                        }
                    } else {
                        Logger.getInstance().log("NPC không tồn tại trên bản đồ này!");
                    }
                } else {
                    Input.getInstance().setBusy(true);
                    ActionDispatcher.getInstance().sendAction((byte) 7, BattleScreen.getInstance().selectedId, GameMap.getInstance().phase, npcId);
                }
                return;
            }

            case -89: {
                // Both the null and the empty chat list end the branch silently. Uploads are
                // refused with a message while Connection.enabled is false.
                if (GameState.getInstance().chatLines == null || GameState.getInstance().chatLines.isEmpty()) {
                    return;
                }
                if (!Connection.enabled) {
                    Input.getInstance().showMessage("Bạn đang tải lên, vui lòng đợi");
                    return;
                }
                String line = (String) GameState.getInstance().chatLines.elementAt(this.getSlotCount());
                // Labels are matched with indexOf, so a row only has to contain the label text.
                // The first label dispatches with byte 2 and the second with byte 0; rows matching
                // neither are ignored.
                if (line.indexOf(Colors.uploadSpeedLabels[0]) != -1) {
                    Dispatcher.getInstance().dispatchCommand("Tải lên nhanh", (byte) 2);
                    return;
                }
                if (line.indexOf(Colors.uploadSpeedLabels[1]) != -1) {
                    Dispatcher.getInstance().dispatchCommand("Tải lên số nhạc", (byte) 0);
                    return;
                }
                return;
            }

            case -87: {
                // Without a captured image the branch shows a message and stops. Labels are tried
                // in order 0, 1, 2 and the first match wins. 0 opens screen -88, 1 discards the
                // image, and 2 opens screen -89, which is the upload branch above.
                if (SceneHelp.iconImage == null) {
                    Input.getInstance().showMessage("Chưa có ảnh chụp màn hình");
                    return;
                }
                if (GameState.getInstance().chatLines == null || GameState.getInstance().chatLines.isEmpty()) {
                    return;
                }
                String line = (String) GameState.getInstance().chatLines.elementAt(this.getSlotCount());
                if (line.indexOf(Colors.actionLabels2[0]) != -1) {
                    this.openScreen((byte) -88, "");
                    return;
                }
                if (line.indexOf(Colors.actionLabels2[1]) != -1) {
                    SceneHelp.iconImage = null;
                    Input.getInstance().showMessage("Xóa thành công!");
                    return;
                }
                if (line.indexOf(Colors.actionLabels2[2]) != -1) {
                    this.openScreen((byte) -89, "Tải lên");
                    return;
                }
                return;
            }

            case -86: {
                // Replays the kind, code and value stored on GameState.scene through Dispatcher. A
                // null scene does nothing.
                if (GameState.getInstance().scene != null) {
                    Dispatcher.getInstance().dispatch(GameState.getInstance().scene.kind, GameState.getInstance().scene.code, GameState.getInstance().scene.value);
                    return;
                }
                return;
            }

            case -85: {
                // With no entries only one label is offered. With entries the menu has three
                // labels.
                String[] postOpts = GameState.getInstance().entries != null
                        ? new String[]{"Kiểm tra", "Bài viết", "Trả lời"}
                        : new String[]{"Bài viết"};
                BattleScreen.getInstance().sendChoices(this.mode, postOpts, (byte) 5);
                return;
            }

            case -83: {
                // The row index is narrowed to a byte before sending, so row 130 would be sent as
                // -126. The screen then switches to 9.
                ActionDispatcher.getInstance().sendItem((byte) this.getSlotCount());
                Navigator.getInstance().go(9);
                return;
            }

            case -81: {
                // sendPending runs before resetState, so whatever is pending goes out while the
                // current state is still in place.
                this.sendPending();
                this.resetState();
                return;
            }

            case -72: {
                switch (this.viewMode) {
                    case 0: {
                        // Keys are boxed with new Integer, so the Hashtable lookup depends on
                        // Integer equality with the keys stored in itemMap. A selection with no
                        // item produces no menu.
                        if (GameState.getInstance().itemMap != null && GameState.getInstance().itemMap.containsKey(new Integer(this.nameInput.getSelectedIndex()))) {
                            BattleScreen.getInstance().sendChoices(this.mode, new String[]{"Mặt hàng mua", "Xem thuộc tính"}, (byte) 5);
                            return;
                        }
                        return;
                    }

                    case 2: {
                        if (GameState.getInstance().attrMap != null && GameState.getInstance().attrMap.containsKey(new Integer(GameState.getInstance().activeMenu.getSelectedIndex()))) {
                            BattleScreen.getInstance().sendChoices(this.mode, new String[]{"Xem thuộc tính"}, (byte) 5);
                            return;
                        }
                        return;
                    }

                    default: {
                        return;
                    }
                }
            }

            case -51: {
                if (GameState.getInstance().menuRows == null) {
                    return;
                }
                // The option array has exactly one label per menu row, taken from column 1 of each
                // String[] row.
                String[] array = new String[GameState.getInstance().menuRows.size()];
                for (int i = 0; i < array.length; ++i) {
                    array[i] = ((String[]) (String[]) GameState.getInstance().menuRows.elementAt(i))[1];
                }
                BattleScreen.getInstance().sendChoices(this.mode, array, (byte) 5);
                return;
            }

            case -50: {
                String[] partyOpts = null;
                // relation 0 offers three labels. Otherwise partner.stage 1 and stage 2 each offer
                // four. Any other stage leaves partyOpts null, and that null is still passed to
                // sendChoices.
                if (GameState.getInstance().relation == 0) {
                    Vector vec = new Vector();
                    vec.addElement("Đặt người yêu");
                    vec.addElement("Tuyên bố kết hôn");
                    vec.addElement("Trở về");
                    // Copies the vector into a String[] of the same size, because sendChoices
                    // takes an array.
                    partyOpts = new String[vec.size()];
                    for (short i = 0; i < vec.size(); ++i) {
                        partyOpts[i] = (String) vec.elementAt(i);
                    }
                } else if (GameState.getInstance().partner.stage == 1) {
                    Vector vec = new Vector();
                    vec.addElement("Trò chuyện riêng tư");
                    vec.addElement("Chia tay");
                    vec.addElement("Đội mời");
                    vec.addElement("Trở về");
                    partyOpts = new String[vec.size()];
                    for (short i = 0; i < vec.size(); ++i) {
                        partyOpts[i] = (String) vec.elementAt(i);
                    }
                } else if (GameState.getInstance().partner.stage == 2) {
                    Vector vec = new Vector();
                    vec.addElement("Trò chuyện riêng tư");
                    vec.addElement("Chuyển khoản");
                    vec.addElement("Đội mời");
                    vec.addElement("Buộc ly hôn");
                    partyOpts = new String[vec.size()];
                    for (short i = 0; i < vec.size(); ++i) {
                        partyOpts[i] = (String) vec.elementAt(i);
                    }
                }
                BattleScreen.getInstance().sendChoices(this.mode, partyOpts, (byte) 5);
                return;
            }

            case -48: {
                String[] array = null;
                if (this.entries != null) {
                    Vector vec = new Vector();
                    // For tradeExp 0, a zero keyBuffer entry ends the branch before any menu is
                    // sent. When findIndex returns a negative index, vec stays empty and an empty
                    // array is sent.
                    if (this.tradeExp == 0) {
                        if (GameState.keyBuffer[this.tradeExp] == 0) {
                            return;
                        }
                        final byte index = this.findIndex((byte) this.tradeExp, this.entries);
                        if (index >= 0) {
                            final Entry entry = (Entry) this.entries.elementAt(index);
                            vec.addElement("Kiểm tra");
                            // The private-chat and invite options appear only for entries whose
                            // selected flag is set. That gives four or six labels.
                            if (entry.selected) {
                                vec.addElement("Trò chuyện riêng tư");
                                vec.addElement("Đội mời");
                            }
                            vec.addElement("Disengage");
                            vec.addElement("Trở về");
                        }
                    } else if (this.tradeExp == 1) {
                        final byte index = this.findIndex((byte) this.tradeExp, this.entries);
                        if (index >= 0) {
                            final Entry entry = (Entry) this.entries.elementAt(index);
                            // For tradeExp 1 the label set depends on the account's relationRole.
                            // 0 adds a leave option, 1 omits it, and any other role leaves vec
                            // empty.
                            if (Account2.instance.relationRole == 0) {
                                vec.addElement("Kiểm tra");
                                if (entry.selected) {
                                    vec.addElement("Trò chuyện riêng tư");
                                    vec.addElement("Đội mời");
                                }
                                vec.addElement("Từ bỏ");
                                vec.addElement("Trở về");
                            } else if (Account2.instance.relationRole == 1) {
                                vec.addElement("Kiểm tra");
                                if (entry.selected) {
                                    vec.addElement("Trò chuyện riêng tư");
                                    vec.addElement("Đội mời");
                                }
                                vec.addElement("Trở về");
                            }
                        }
                    }
                    array = new String[vec.size()];
                    for (short i = 0; i < vec.size(); ++i) {
                        array[i] = (String) vec.elementAt(i);
                    }
                }
                BattleScreen.getInstance().sendChoices(this.mode, array, (byte) 5);
                return;
            }

            case -44: {
                // Only sub-code 4 opens the menu. The labels come from the names of the last
                // category in GameState.categories, so that vector must not be empty.
                if (this.packetData[1] != 4) {
                    return;
                }
                BattleScreen.getInstance().sendChoices(this.mode, ((MenuCategory) GameState.getInstance().categories.elementAt(GameState.getInstance().categories.size() - 1)).names, (byte) 5);
                return;
            }

            case -43: {
                String[] sellOpts = null;
                // Tabs 3 and 21 through 25 share one two-label menu, and tab 10 gets a different
                // pair. Any other tab sends nothing.
                switch (Layout.selectedTab) {
                    case 3:
                    case 21:
                    case 22:
                    case 23:
                    case 24:
                    case 25: {
                        sellOpts = new String[]{"Gửi tiền", "Xem thuộc tính"};
                        break;
                    }
                    case 10: {
                        sellOpts = new String[]{"Đưa ra", "Xem thuộc tính"};
                        break;
                    }
                    default: {
                        break;
                    }
                }
                if (sellOpts != null) {
                    BattleScreen.getInstance().sendChoices(this.mode, sellOpts, (byte) 5);
                    return;
                }
                return;
            }

            case -39: {
                String[] buyOpts = null;
                switch (Layout.selectedTab) {
                    case 2: {
                        // On tab 2 the selected item's id is copied into selectedPrice before the
                        // menu opens, or 0 when nothing is selected, so a later purchase step can
                        // read it.
                        if (GameState.getInstance().selectedItem != null) {
                            GameState.getInstance().selectedPrice = GameState.getInstance().selectedItem.getId();
                        } else {
                            GameState.getInstance().selectedPrice = 0;
                        }
                        // chatOpen inserts the bulk option between buy and view, so the view
                        // option shifts from index 1 to index 2.
                        if (this.chatOpen) {
                            buyOpts = new String[]{"Mua hàng", "Mua nhiều", "Xem thuộc tính"};
                        } else {
                            buyOpts = new String[]{"Mua hàng", "Xem thuộc tính"};
                        }
                        break;
                    }
                    case 3: {
                        buyOpts = new String[]{"Cần bán", "Xem thuộc tính"};
                        break;
                    }
                    default: {
                        break;
                    }
                }
                if (buyOpts != null) {
                    BattleScreen.getInstance().sendChoices(this.mode, buyOpts, (byte) 5);
                    return;
                }
                return;
            }

            case -36: {
                // With entries, the row's Reward hasReply decides the label set. 0 gives three
                // labels; any other value inserts a reply option third, for four. Without entries
                // only the compose option is offered.
                String[] mailOpts = GameState.getInstance().entries != null
                        ? (((Reward) GameState.getInstance().entries.elementAt(this.getSlotCount())).hasReply == 0
                        ? new String[]{"Kiểm tra", "Viết một tin nhắn", "Xóa"}
                        : new String[]{"Kiểm tra", "Viết một tin nhắn", "Trả lời", "Xóa"})
                        : new String[]{"Viết một tin nhắn"};
                BattleScreen.getInstance().sendChoices(this.mode, mailOpts, (byte) 5);
                return;
            }

            case -35: {
                // Delegates to handleKey with code 5 instead of building a menu.
                this.handleKey((byte) 5);
                return;
            }

            case -31: {
                String[] array = null;
                // Selected entries get the chat and invite options between add-friend and mail,
                // giving six labels instead of four. With no entries only add-friend is offered.
                if (GameState.getInstance().entries != null) {
                    final Entry entry = (Entry) GameState.getInstance().entries.elementAt(this.getSlotCount());
                    final Vector vec = new Vector();
                    vec.addElement("Kiểm tra");
                    vec.addElement("Thêm một người bạn");
                    if (entry.selected) {
                        vec.addElement("Trò chuyện riêng tư");
                        vec.addElement("Đội mời");
                    }
                    vec.addElement("Gửi thư");
                    vec.addElement("Xóa");
                    array = new String[vec.size()];
                    for (short i = 0; i < vec.size(); ++i) {
                        array[i] = (String) vec.elementAt(i);
                    }
                } else {
                    array = new String[]{"Thêm một người bạn"};
                }
                BattleScreen.getInstance().sendChoices(this.mode, array, (byte) 5);
                return;
            }

            case -33:
            case -32: {
                String[] array2 = null;
                if (GameState.getInstance().entries != null) {
                    final Entry entry = (Entry) GameState.getInstance().entries.elementAt(this.getSlotCount());
                    final Vector vec2 = new Vector();
                    // Modes -33 and -32 share one branch and differ only in the first label. -32
                    // uses the blacklist label, -33 the enemy label, and a delete option follows
                    // only when entries exist.
                    if (this.mode == -32) {
                        vec2.addElement("Thêm tên màu đen");
                    } else {
                        vec2.addElement("Thêm kẻ thù");
                    }
                    vec2.addElement("Xóa");
                    array2 = new String[vec2.size()];
                    for (short i = 0; i < vec2.size(); ++i) {
                        array2[i] = (String) vec2.elementAt(i);
                    }
                } else if (this.mode == -32) {
                    array2 = new String[]{"Thêm tên màu đen"};
                } else {
                    array2 = new String[]{"Thêm kẻ thù"};
                }
                BattleScreen.getInstance().sendChoices(this.mode, array2, (byte) 5);
                return;
            }

            case -25: {
                // Toggles the measurement. Turning it on resets the counters in Layout, raises the
                // busy flag and starts a TickThread that receives this object.
                Layout.isConnected = !Layout.isConnected;
                if (Layout.isConnected) {
                    Layout.npcTable.clear();
                    Layout.selectedIndex = -1;
                    Layout.totalBytes = 0L;
                    Layout.nextEventTime = 0L;
                    Layout.lastEventTime = 0L;
                    Layout.retryCount = 0;
                    Input.getInstance().setBusy(true);
                    new TickThread(this).start();
                    return;
                }
                Input.getInstance().setBusy(false);
                // Turning it off clears busy and builds a report. Average delay is totalBytes /
                // (selectedIndex + 1 - (pageSize - retryCount)), and the loss count is
                // selectedIndex - retryCount + 1. Example: selectedIndex 9, pageSize 10,
                // retryCount 8 and totalBytes 800 give 800 / 8 = 100 and a loss count of 2.
                final String text = "Phương thức kết nối:" + (Config.useHttp ? "HTTP连接\n" : "\nSOCKET 连接\n") + "Gửi:" + Layout.selectedIndex + "\n" + "Độ trễ trung bình:" + Layout.totalBytes / (Layout.selectedIndex + 1 - (Layout.pageSize - Layout.retryCount)) + "ms\n" + "Số gói bị mất:" + (Layout.selectedIndex - Layout.retryCount + 1) + "Thời đại";
                // The report is stored in npcTable under the final selectedIndex, so a later run
                // ending at the same index replaces it.
                Layout.npcTable.put(new Integer(Layout.selectedIndex), text);
                return;
            }

            case -24: {
                // Order matters: screen 3, then screen 4, then the action panel is set to -19, so
                // the action is applied after screen 4 is shown.
                Navigator.getInstance().go(3);
                Navigator.getInstance().go((byte) 4);
                ActionPanel.getInstance().setAction((byte) (-19));
                return;
            }

            case -22: {
                // Walks through screens 9, 3 and 4 in that order, then resets EntityReader.
                Navigator.getInstance().go(9);
                Navigator.getInstance().go(3);
                Navigator.getInstance().go(4);
                EntityReader.getInstance().reset();
                return;
            }

            case -20: {
                // The recharge screen opens before the request is built. Column 0 of the
                // highlighted shopRows row is the channel and must parse as a byte. shopValues[0]
                // and [2] are passed as strings, while [1] and [2] are parsed as ints; non-numeric
                // text throws NumberFormatException.
                this.openScreen((byte) (-22), "Nạp tiền trung tâm mua sắm");
                final String channel = ((String[]) (String[]) GameState.getInstance().shopRows.elementAt(getInstance().getSlotCount()))[0];
                Input.getInstance().setBusy(true);
                ActionDispatcher.getInstance().sendTrade(Byte.parseByte(channel), GameState.getInstance().shopValues[0], GameState.getInstance().shopValues[2], Integer.parseInt(GameState.getInstance().shopValues[1]), Integer.parseInt(GameState.getInstance().shopValues[2]), GameState.getInstance().extraA, GameState.getInstance().extraB);
                return;
            }

            case -18: {
                Dispatcher.getInstance().dispatch((byte) (-19));
                return;
            }

            case -16: {
                // serverHost is cleared before the login is sent. Column 4 of the highlighted row
                // gives the server index, and a null or empty value means 0. pendingCode replaces
                // the default "0" key only when it is set.
                Connection.serverHost = null;
                String stringA = ((String[]) (String[]) GameState.getInstance().shopRows.elementAt(getInstance().getSlotCount()))[4];
                String skey = "0";
                int serverIdx = 0;
                if (stringA != null && !stringA.equals("")) {
                    serverIdx = Integer.parseInt(stringA);
                }
                if (GameState.pendingCode != null) {
                    skey = GameState.pendingCode;
                }
                Input.getInstance().setBusy(true);
                // A non-empty pendingNickname picks the login overload that carries the nickname.
                // It is cleared afterwards, so it is used for a single login attempt.
                if (GameState.getInstance().pendingNickname != null && !GameState.getInstance().pendingNickname.equals("")) {
                    ActionDispatcher.getInstance().sendLogin(serverIdx, GameState.getInstance().pendingNickname, Layout.clientVersion, skey, Layout.connectionType);
                } else {
                    ActionDispatcher.getInstance().sendLogin(serverIdx, Layout.clientVersion, skey, Layout.connectionType);
                }
                GameState.getInstance().pendingNickname = null;
                return;
            }

            case -15: {
                GameState.getInstance();
                // Column 1 of the highlighted recipe row must parse as a byte. It is sent with
                // purchase mode 0 after the busy flag is raised.
                final byte recipeId = Byte.parseByte(((String[]) (String[]) GameState.recipeRows.elementAt(getInstance().getSlotCount()))[1]);
                Input.getInstance().setBusy(true);
                ActionDispatcher.getInstance().sendBuy((byte) 0, recipeId);
                return;
            }

            case -11: {
                // Nothing happens unless activeMenu exists and reports a satisfied selection.
                if (GameState.getInstance().activeMenu == null || !GameState.getInstance().activeMenu.isSatisfied()) {
                    return;
                }
                if (this.packetData[1] == 22) {
                    // Sub-code 22 reads a nested table. The cursor's index picks an inner
                    // Hashtable, and activeMenu's index picks an Item2 whose price is compared
                    // with Layout.pointBalance. selectedMode becomes 1 before the check, so it
                    // stays 1 even when the balance is short. Example: a balance of 50 against a
                    // price of 80 shows the recharge message.
                    final Hashtable items = (Hashtable) GameState.getInstance().itemTable.get(new Integer(this.cursor.getSelectedIndex()));
                    GameState.getInstance().selectedMode = 1;
                    final int price = ((Item2) items.get(new Integer(GameState.getInstance().activeMenu.getSelectedIndex()))).price;
                    if (Layout.pointBalance < price) {
                        Input.getInstance().showMessage("Không đủ điểm, vui lòng nạp tiền trong trung tâm thương mại, bạn có thể được giảm giá nhiều hơn");
                        return;
                    }
                    this.spendPoints();
                    return;
                } else {
                    // Any other sub-code offers the single and bulk purchase pair instead of
                    // spending.
                    final String[] buyOpts = {"Mua một", "Mua nhiều"};
                    BattleScreen.getInstance().sendChoices(this.mode, buyOpts, (byte) 5);
                    return;
                }
            }

            case -10: {
                Input.getInstance().setBusy(true);
                // The row's cached byte is sent and also stored as selectedCell. Selection and
                // scroll are then saved, and screen -11 opens titled by the same row's name.
                // getSlotCount() is called for each read, so it must return the same row every
                // time.
                ActionDispatcher.getInstance().sendSelect((short) this.iconIds[this.getSlotCount()]);
                GameState.getInstance().selectedCell = this.iconIds[this.getSlotCount()];
                this.savedPrimaryDelay = (byte) this.selectedIndex;
                this.savedSecondaryDelay = (byte) this.scrollOffset3;
                this.openScreen((byte) (-11), this.optionLabels[this.getSlotCount()]);
                return;
            }

            case -7: {
                // Only tab 3 with a non-empty mail list shows the row's description. The table is
                // constructed first, and ActorTable.getInstance() is used right after to set its
                // text.
                if (this.shopMode != 3 || GameState.getInstance().mailEntries == null || GameState.getInstance().mailEntries.isEmpty()) {
                    return;
                }
                final DataRecord entry = (DataRecord) GameState.getInstance().mailEntries.elementAt(this.getSlotCount());
                new ActorTable("Dữ liệu", 9263661, this.mode);
                ActorTable.getInstance().setText(entry.description);
                return;
            }

            case -6: {
                // The menu opens only when effect's status is a key in mailTable.
                if (GameState.getInstance().mailTable == null || !GameState.getInstance().mailTable.containsKey(new Integer(this.effect.getStatus()))) {
                    return;
                }
                final String[] mailInfoOpts = {"Xem thuộc tính"};
                BattleScreen.getInstance().sendChoices(this.mode, mailInfoOpts, (byte) 5);
                return;
            }

            case 1: {
                // Nothing runs until GameState.isReady. A pending trade takes precedence over
                // pendingAction.
                if (!GameState.getInstance().isReady) {
                    return;
                }
                if (GameState.getInstance().pendingTrade != null) {
                    GameState.getInstance().tradeStep = 0;
                    // tradeStep is reset, and the last category supplies the id. With exactly one
                    // category the id is that category's ids[row]; with more it is the category's
                    // count field.
                    final byte categoryCount = (byte) GameState.getInstance().categories.size();
                    final MenuCategory category = (MenuCategory) GameState.getInstance().categories.elementAt(categoryCount - 1);
                    final int id = (categoryCount == 1) ? category.ids[getInstance().getSlotCount()] : category.count;
                    // The id 800001 routes to Dispatcher stage 2 and dispatch -42 instead of a
                    // move. Any other id sends sendMoveTo with selection and scroll cast through
                    // byte, so 200 becomes -56.
                    if (id == 800001) {
                        Dispatcher.getInstance().stage = 2;
                        Dispatcher.getInstance().dispatch((byte) (-42));
                        return;
                    }
                    ActionDispatcher.getInstance().sendMoveTo((short) (byte) this.selectedIndex, (short) (byte) this.scrollOffset3, 0);
                    return;
                } else {
                    // Without a pending trade, action type 0 sends a skill and type 1 sends an
                    // item, both after switching to screen 3. Other types do nothing.
                    switch (GameState.getInstance().pendingAction.actionType) {
                        case 0: {
                            Navigator.getInstance().go(3);
                            ActionDispatcher.getInstance().sendSkill(GameState.getInstance().pendingAction.actionId);
                            return;
                        }
                        case 1: {
                            Navigator.getInstance().go(3);
                            ActionDispatcher.getInstance().sendItem(GameState.getInstance().pendingAction.actionId);
                            return;
                        }
                        default: {
                            return;
                        }
                    }
                }
            }

            case 9: {
                String[] array3 = null;
                // This screen uses display code 10 rather than 5. selectedTab 2 offers two labels, 0
                // offers one, and any other state sends nothing.
                if (this.selectedTab == 2) {
                    array3 = new String[]{"Đặt trên các mặt hàng", "Xem mục"};
                    BattleScreen.getInstance().sendChoices(this.mode, array3, (byte) 10);
                    return;
                }
                if (this.selectedTab == 0) {
                    array3 = new String[]{"Xem mục"};
                    BattleScreen.getInstance().sendChoices(this.mode, array3, (byte) 10);
                    return;
                }
                return;
            }

            case 10: {
                // Only sub-code 4 opens the bag menu. With tabMode 0, selectedTab 1 gives seven
                // labels and 0 gives three. Any other tabMode gives two labels.
                if (this.packetData[1] != 4) {
                    return;
                }
                String[] bagOpts2 = null;
                if (GameState.getInstance().tabMode == 0) {
                    if (this.selectedTab == 1) {
                        bagOpts2 = new String[]{"Xem thuộc tính", "Trang bị", "Đục lỗ", "Khảm nạm", "Tháo gỡ", "Vứt bỏ", "Trở về"};
                    } else if (this.selectedTab == 0) {
                        bagOpts2 = new String[]{"Xem thuộc tính", "Dỡ bỏ", "Trở về"};
                    }
                } else {
                    bagOpts2 = new String[]{"Thêm mục", "Xem chi tiết"};
                }
                // selectedTab 2 suppresses the menu entirely. With tabMode 0 and a selectedTab other
                // than 0 or 1, bagOpts2 is still null when it is sent.
                if (this.selectedTab != 2) {
                    BattleScreen.getInstance().sendChoices(this.mode, bagOpts2, (byte) 5);
                    return;
                }
                return;
            }

            case 11: {
                // Operation 1 needs isItemEnabled to accept the selected hole. It records the hole
                // in pendingItemId, sets menuLevel and boxVisible, and opens screen 39,
                // whose branch then completes the operation.
                if (tradeType == 1) {
                    if (this.isItemEnabled(this.priceInput.getSelectedIndex())) {
                        this.menuLevel = 4;
                        this.boxVisible = true;
                        GameState.getInstance().pendingItemId = this.priceInput.getSelectedIndex();
                        this.openScreen((byte) 39, "Mặt hàng đặc biệt");
                        return;
                    }
                    Input.getInstance().showMessage("Chỉ có thể mở các lỗ trống và trống, vui lòng chọn lại");
                    return;
                } else {
                    // Operation 2 also needs isItemEnabled to return true. It sends action 2 for
                    // the selected slot and hole, with 0 in the third argument. A rejected hole
                    // shows a different message than in operation 1.
                    if (tradeType != 2) {
                        return;
                    }
                    if (this.isItemEnabled(this.priceInput.getSelectedIndex())) {
                        final byte slot = (byte) GameState.getInstance().selectedSlot;
                        Input.getInstance().setBusy(true);
                        ActionDispatcher.getInstance().sendAction(slot, (byte) 2, 0, this.priceInput.getSelectedIndex());
                        return;
                    }
                    Input.getInstance().showMessage("Chỉ lỗ vỏ đã được thiết lập với đá!");
                    return;
                }
            }

            case 34: {
                String[] array2 = null;
                if (GameState.getInstance().entries != null) {
                    final Entry entry = (Entry) GameState.getInstance().entries.elementAt(this.getSlotCount());
                    // isSelf compares the row's nickname with the account's nickname. Only ranks 1
                    // to 3 build a menu; any other rank sends a null array.
                    final boolean isSelf = entry.nickname.equals(Account2.instance.nickname);
                    if (Account2.instance.rank == 3 || Account2.instance.rank == 2 || Account2.instance.rank == 1) {
                        final Vector vec3 = new Vector();
                        if (isSelf) {
                            vec3.addElement("Thêm thành viên");
                            vec3.addElement("Quản lý băng đảng");
                            vec3.addElement("Thông tin băng đảng");
                            // On the player's own row, ranks 1 and 2 get a fourth leave option and
                            // rank 3 does not. On another member's row the same rule applies
                            // through rank != 3.
                            if (Account2.instance.rank == 2 || Account2.instance.rank == 1) {
                                vec3.addElement("Thoát khỏi băng đảng");
                            }
                            array2 = new String[vec3.size()];
                            for (short i = 0; i < vec3.size(); ++i) {
                                array2[i] = (String) vec3.elementAt(i);
                            }
                        } else {
                            vec3.addElement("Kiểm tra");
                            vec3.addElement("Thêm thành viên");
                            // Chat and invite are inserted only for entries whose selected flag is
                            // set. Another member's row therefore has seven or nine labels
                            // depending on that flag and on rank.
                            if (entry.selected) {
                                vec3.addElement("Trò chuyện riêng tư");
                                vec3.addElement("Đội mời");
                            }
                            vec3.addElement("Thêm làm bạn");
                            vec3.addElement("Thêm tên màu đen");
                            vec3.addElement("Quản lý băng đảng");
                            vec3.addElement("Thông tin băng đảng");
                            if (Account2.instance.rank != 3) {
                                vec3.addElement("Thoát khỏi băng đảng");
                            }
                            array2 = new String[vec3.size()];
                            for (short i = 0; i < vec3.size(); ++i) {
                                array2[i] = (String) vec3.elementAt(i);
                            }
                        }
                    }
                    BattleScreen.getInstance().sendChoices(this.mode, array2, (byte) 5);
                    return;
                }
                return;
            }

            case 35: {
                String[] partyMenuOpts = null;
                // partyState 0 needs no row lookup. States 1 to 3 locate the member through
                // findIndex; a negative index leaves the options null, and null is still sent.
                if (Account2.instance.partyState == 0) {
                    partyMenuOpts = new String[]{"Đội mời"};
                } else if (Account2.instance.partyState == 1) {
                    byte memberIndex = this.findIndex(this.tradeSlot, GameState.getInstance().partyList);
                    if (memberIndex >= 0) {
                        Entry partyEntry = (Entry) GameState.getInstance().partyList.elementAt((int) memberIndex);
                        // In state 1, inspect is offered only for another member whose selected
                        // flag is set. The player's own row and unselected members get just the
                        // leave option.
                        if (!partyEntry.nickname.equals(Account2.instance.nickname) && partyEntry.selected) {
                            partyMenuOpts = new String[]{"Kiểm tra", "Rời khỏi đội"};
                        } else {
                            partyMenuOpts = new String[]{"Rời khỏi đội"};
                        }
                    }
                } else if (Account2.instance.partyState == 2) {
                    byte memberIndex = this.findIndex(this.tradeSlot, GameState.getInstance().partyList);
                    if (memberIndex >= 0) {
                        Entry member = (Entry) GameState.getInstance().partyList.elementAt(memberIndex);
                        if (member.nickname.equals(Account2.instance.nickname)) {
                            partyMenuOpts = new String[]{"Đội mời", "Rời khỏi đội"};
                        } else if (member.state != 3 && member.state != 2) {
                            if (!member.selected) {
                                partyMenuOpts = new String[]{"Vị trí người chơi", "Xóa người chơi", "Rời khỏi đội"};
                            } else {
                                partyMenuOpts = new String[]{"Kiểm tra", "Trò chuyện riêng tư", "Thêm làm bạn", "Xóa người chơi"};
                            }
                        } else if (!member.selected) {
                            partyMenuOpts = new String[]{"Vị trí người chơi", "Rời khỏi đội"};
                        } else {
                            partyMenuOpts = new String[]{"Kiểm tra", "Thêm làm bạn"};
                        }
                    }
                } else if (Account2.instance.partyState == 3) {
                    byte memberIndex = this.findIndex(this.tradeSlot, GameState.getInstance().partyList);
                    if (memberIndex >= 0) {
                        Entry member = (Entry) GameState.getInstance().partyList.elementAt(memberIndex);
                        if (member.nickname.equals(Account2.instance.nickname)) {
                            partyMenuOpts = new String[]{"Đội mời", "Vị trí người chơi", "Rời khỏi đội"};
                        } else if (member.state == 2) {
                            if (!member.selected) {
                                partyMenuOpts = new String[]{"Hủy trợ lý", "Vị trí người chơi", "Xóa người chơi"};
                            } else {
                                partyMenuOpts = new String[]{"Kiểm tra", "Trò chuyện riêng tư", "Thêm làm bạn", "Vị trí người chơi", "Hủy trợ lý", "Chuyển đội trưởng", "Xóa người chơi"};
                            }
                        } else if (!member.selected) {
                            partyMenuOpts = new String[]{"Trợ lý bổ nhiệm", "Vị trí người chơi", "Xóa người chơi", "Rời khỏi đội"};
                        } else {
                            partyMenuOpts = new String[]{"Kiểm tra", "Trò chuyện riêng tư", "Thêm làm bạn", "Vị trí người chơi", "Trợ lý bổ nhiệm", "Chuyển đội trưởng", "Xóa người chơi"};
                        }
                    }
                }
                BattleScreen.getInstance().sendChoices(this.mode, partyMenuOpts, (byte) 5);
                return;
            }

            case 36: {
                boolean lowLevel = false;
                String[] array3 = null;
                if (GameState.getInstance().tabMode == 0) {
                    // A level of 40 or below only matters when attrMap is empty. It then yields a
                    // one-element array with no label filled in; above 40 the array stays null.
                    if (GameState.getInstance().playerLevel <= 40) {
                        lowLevel = true;
                    }
                    if (GameState.getInstance().attrMap == null || GameState.getInstance().attrMap.isEmpty()) {
                        if (lowLevel) {
                            array3 = new String[1];
                        }
                    } else {
                        // The item is looked up by activeMenu's selection. A missing item leaves
                        // array3 null, which is still sent unless selectedTab is 2.
                        final Item2 item = (Item2) GameState.getInstance().attrMap.get(new Integer(GameState.getInstance().activeMenu.getSelectedIndex()));
                        if (item != null) {
                            array3 = new String[]{"Xem thuộc tính", "Sử dụng", "Đặt phím tắt", "Vứt bỏ", "Trở về"};
                        }
                    }
                } else {
                    // With a tabMode other than 0, the add and detail pair is offered regardless
                    // of the selection.
                    array3 = new String[]{"Thêm mục", "Xem chi tiết"};
                }
                if (this.selectedTab != 2) {
                    BattleScreen.getInstance().sendChoices(this.mode, array3, (byte) 5);
                    return;
                }
                return;
            }

            // Screens 37 and 38 use the same flow as 36, but their item menu has four labels with
            // no shortcut option.
            case 37:
            case 38: {
                String[] array4 = null;
                boolean lowLevel = false;
                if (GameState.getInstance().tabMode == 0) {
                    if (GameState.getInstance().playerLevel <= 40) {
                        lowLevel = true;
                    }
                    if (GameState.getInstance().attrMap == null || GameState.getInstance().attrMap.isEmpty()) {
                        if (lowLevel) {
                            array4 = new String[1];
                        }
                    } else {
                        final Item2 item = (Item2) GameState.getInstance().attrMap.get(new Integer(GameState.getInstance().activeMenu.getSelectedIndex()));
                        if (item != null) {
                            array4 = new String[]{"Xem thuộc tính", "Sử dụng", "Vứt bỏ", "Trở về"};
                        }
                    }
                } else {
                    array4 = new String[]{"Thêm mục", "Xem chi tiết"};
                }
                if (this.selectedTab != 2) {
                    BattleScreen.getInstance().sendChoices(this.mode, array4, (byte) 5);
                    return;
                }
                return;
            }

            case 39: {
                // After case 11 opened this screen, the branch completes the inlay instead of
                // building a menu. If GameState.itemChosen is set, action 3 is sent with the slot,
                // the chosen item's id and the selected hole; otherwise a cancel is sent. Both
                // paths raise the busy flag first.
                if (this.boxVisible) {
                    GameState.getInstance();
                    if (GameState.itemChosen) {
                        final byte slot = (byte) GameState.getInstance().selectedSlot;
                        final int itemId = ((Item2) GameState.getInstance().attrMap.get(new Integer(GameState.getInstance().activeMenu.getSelectedIndex()))).itemId;
                        final byte hole = BattleUi.getInstance().priceInput.getSelectedIndex();
                        Input.getInstance().setBusy(true);
                        ActionDispatcher.getInstance().sendAction(slot, (byte) 3, itemId, (byte) hole);
                        return;
                    }
                    Input.getInstance().setBusy(true);
                    ActionDispatcher.getInstance().sendCancel();
                    return;
                } else {
                    boolean lowLevel = false;
                    String[] array = null;
                    if (GameState.getInstance().tabMode == 0) {
                        if (GameState.getInstance().playerLevel <= 40) {
                            lowLevel = true;
                        }
                        if (GameState.getInstance().attrMap == null || GameState.getInstance().attrMap.isEmpty()) {
                            if (lowLevel) {
                                array = new String[1];
                            }
                        } else {
                            final Item2 item = (Item2) GameState.getInstance().attrMap.get(new Integer(GameState.getInstance().activeMenu.getSelectedIndex()));
                            if (item != null) {
                                // The use option appears only for items whose equipped flag is
                                // set, giving five labels instead of four.
                                if (item.equipped) {
                                    array = new String[]{"Xem thuộc tính", "Sử dụng", "Đặt phím tắt", "Vứt bỏ", "Trở về"};
                                } else {
                                    array = new String[]{"Xem thuộc tính", "Đặt phím tắt", "Vứt bỏ", "Trở về"};
                                }
                            }
                        }
                    } else {
                        array = new String[]{"Thêm mục", "Xem chi tiết"};
                    }
                    if (this.selectedTab != 2) {
                        BattleScreen.getInstance().sendChoices(this.mode, array, (byte) 5);
                        return;
                    }
                    return;
                }
            }

            case 42: {
                // The three target fields are cleared first, so a row that sets none of them
                // leaves all three null for whatever handles the chosen option.
                this.shopName = null;
                this.shopOwner = null;
                this.shopNotice = null;
                String[] chatOpts = null;
                // chatKind picks the list: 0 clanList, 1 guildList, 2 friendList, 3 petList, 4
                // gangList, 5 squadList, 6 teamList, 7 miscList, 8 none. Each list row is a Vector
                // whose element 0 is an Attribute describing the sender. For clanList alone, a
                // null list ends the branch without sending a menu.
                if (GameState.getInstance().chatKind == 0) {
                    if (GameState.getInstance().clanList == null) {
                        return;
                    }
                    // The player's own row with an empty iconPath offers only the delete label. An
                    // own row with a non-empty iconPath falls through to the full menu and also
                    // stores that iconPath as shopOwner.
                    if (GameState.getInstance().clanList != null && ((Attribute) ((Vector) GameState.getInstance().clanList.elementAt(this.getSlotCount())).elementAt(0)).description.equals(Account2.instance.nickname) && ((Attribute) ((Vector) GameState.getInstance().clanList.elementAt(this.getSlotCount())).elementAt(0)).iconPath.equals("")) {
                        chatOpts = new String[]{"Xóa thông tin"};
                    } else {
                        // Level 11 rows get the two-label reply set. Other rows get seven labels,
                        // plus add-member at rank 2 or higher. A non-null category appends a view
                        // option and becomes shopNotice. Example: rank 2 with a category yields
                        // nine labels.
                        if (((Attribute) ((Vector) GameState.getInstance().clanList.elementAt(this.getSlotCount())).elementAt(0)).level == 11) {
                            chatOpts = new String[]{"Trả lời", "Trò chuyện"};
                        } else {
                            chatOpts = new String[]{"Nói kênh", "Trò chuyện riêng tư", "Kiểm tra", "Thêm làm bạn", "Đội mời", "Gửi thư", "Xóa thông tin"};
                            if (Account2.instance.rank >= 2) {
                                final String[] chatOpts2 = chatOpts;
                                // Arrays cannot grow, so each extra option is added by copying
                                // into an array one element longer and writing the new label at
                                // the old length.
                                chatOpts = new String[chatOpts2.length + 1];
                                System.arraycopy(chatOpts2, 0, chatOpts, 0, chatOpts2.length);
                                chatOpts[chatOpts2.length] = "Thêm thành viên";
                            }
                        }
                        if (GameState.getInstance().clanList != null && ((Attribute) ((Vector) GameState.getInstance().clanList.elementAt(this.getSlotCount())).elementAt(0)).category != null) {
                            final String[] chatOpts2 = chatOpts;
                            chatOpts = new String[chatOpts2.length + 1];
                            System.arraycopy(chatOpts2, 0, chatOpts, 0, chatOpts2.length);
                            chatOpts[chatOpts2.length] = "Xem các mục";
                            this.shopNotice = ((Attribute) ((Vector) GameState.getInstance().clanList.elementAt(this.getSlotCount())).elementAt(0)).category;
                        }
                        this.shopName = ((Attribute) ((Vector) GameState.getInstance().clanList.elementAt(this.getSlotCount())).elementAt(0)).description;
                        if (((Attribute) ((Vector) GameState.getInstance().clanList.elementAt(this.getSlotCount())).elementAt(0)).description.equals(Account2.instance.nickname) && !((Attribute) ((Vector) GameState.getInstance().clanList.elementAt(this.getSlotCount())).elementAt(0)).iconPath.equals("")) {
                            this.shopOwner = ((Attribute) ((Vector) GameState.getInstance().clanList.elementAt(this.getSlotCount())).elementAt(0)).iconPath;
                        }
                    }
                } else if (GameState.getInstance().chatKind == 2) {
                    // A null friend list still opens a one-label menu. The player's own row gets
                    // two labels, and the friend branch never sets shopOwner.
                    if (GameState.getInstance().friendList == null) {
                        chatOpts = new String[]{"Nói kênh"};
                    } else if (GameState.getInstance().friendList != null && ((Attribute) ((Vector) GameState.getInstance().friendList.elementAt(this.getSlotCount())).elementAt(0)).description.equals(Account2.instance.nickname)) {
                        chatOpts = new String[]{"Nói kênh", "Xóa thông tin"};
                    } else if (((Attribute) ((Vector) GameState.getInstance().friendList.elementAt(this.getSlotCount())).elementAt(0)).level == 11) {
                        chatOpts = new String[]{"Trả lời", "Trò chuyện"};
                    } else {
                        chatOpts = new String[]{"Nói kênh", "Trò chuyện riêng tư", "Kiểm tra", "Thêm làm bạn", "Đội mời", "Gửi thư", "Xóa thông tin"};
                        if (Account2.instance.rank >= 2) {
                            final String[] chatOpts2 = chatOpts;
                            chatOpts = new String[chatOpts2.length + 1];
                            System.arraycopy(chatOpts2, 0, chatOpts, 0, chatOpts2.length);
                            chatOpts[chatOpts2.length] = "Thêm thành viên";
                        }
                        if (GameState.getInstance().friendList != null && ((Attribute) ((Vector) GameState.getInstance().friendList.elementAt(this.getSlotCount())).elementAt(0)).category != null) {
                            final String[] chatOpts2 = chatOpts;
                            chatOpts = new String[chatOpts2.length + 1];
                            System.arraycopy(chatOpts2, 0, chatOpts, 0, chatOpts2.length);
                            chatOpts[chatOpts2.length] = "Xem các mục";
                            this.shopNotice = ((Attribute) ((Vector) GameState.getInstance().friendList.elementAt(this.getSlotCount())).elementAt(0)).category;
                        }
                        this.shopName = ((Attribute) ((Vector) GameState.getInstance().friendList.elementAt(this.getSlotCount())).elementAt(0)).description;
                    }
                } else if (GameState.getInstance().chatKind == 6) {
                    // The team list has no early own-row case. An own row gets the five-label set,
                    // and its iconPath is kept as shopOwner. Add-member is appended at rank 2 or
                    // higher.
                    if (GameState.getInstance().teamList == null) {
                        chatOpts = new String[]{"Nói kênh"};
                    } else if (((Attribute) ((Vector) GameState.getInstance().teamList.elementAt(this.getSlotCount())).elementAt(0)).level == 11) {
                        chatOpts = new String[]{"Trả lời", "Trò chuyện"};
                    } else {
                        chatOpts = new String[]{"Kiểm tra", "Trò chuyện riêng tư", "Thêm làm bạn", "Đội mời", "Thêm tên màu đen"};
                        if (Account2.instance.rank >= 2) {
                            final String[] chatOpts2 = chatOpts;
                            chatOpts = new String[chatOpts2.length + 1];
                            System.arraycopy(chatOpts2, 0, chatOpts, 0, chatOpts2.length);
                            chatOpts[chatOpts2.length] = "Thêm thành viên";
                        }
                        if (GameState.getInstance().teamList != null && ((Attribute) ((Vector) GameState.getInstance().teamList.elementAt(this.getSlotCount())).elementAt(0)).category != null) {
                            final String[] chatOpts2 = chatOpts;
                            chatOpts = new String[chatOpts2.length + 1];
                            System.arraycopy(chatOpts2, 0, chatOpts, 0, chatOpts2.length);
                            chatOpts[chatOpts2.length] = "Xem các mục";
                            this.shopNotice = ((Attribute) ((Vector) GameState.getInstance().teamList.elementAt(this.getSlotCount())).elementAt(0)).category;
                        }
                        this.shopName = ((Attribute) ((Vector) GameState.getInstance().teamList.elementAt(this.getSlotCount())).elementAt(0)).description;
                        if (((Attribute) ((Vector) GameState.getInstance().teamList.elementAt(this.getSlotCount())).elementAt(0)).description.equals(Account2.instance.nickname)) {
                            this.shopOwner = ((Attribute) ((Vector) GameState.getInstance().teamList.elementAt(this.getSlotCount())).elementAt(0)).iconPath;
                        }
                    }
                } else if (GameState.getInstance().chatKind == 4) {
                    // With no gang list, a non-empty guild name gives the one-label menu. An empty
                    // guild name shows a message and returns before sendChoices. The player's own
                    // row gets only delete, and the add-member option is never appended here.
                    if (GameState.getInstance().gangList == null && Account2.instance.guildName.length() > 0) {
                        chatOpts = new String[]{"Nói kênh"};
                    } else if (GameState.getInstance().gangList != null && ((Attribute) ((Vector) GameState.getInstance().gangList.elementAt(this.getSlotCount())).elementAt(0)).description.equals(Account2.instance.nickname)) {
                        chatOpts = new String[]{"Xóa thông tin"};
                    } else {
                        if (GameState.getInstance().gangList == null) {
                            Input.getInstance().showMessage("Không có băng đảng");
                            return;
                        }
                        chatOpts = new String[]{"Nói kênh", "Trò chuyện riêng tư", "Kiểm tra", "Thêm làm bạn", "Đội mời", "Gửi thư", "Xóa thông tin"};
                        if (GameState.getInstance().gangList != null && ((Attribute) ((Vector) GameState.getInstance().gangList.elementAt(this.getSlotCount())).elementAt(0)).category != null) {
                            final String[] chatOpts2 = chatOpts;
                            chatOpts = new String[chatOpts2.length + 1];
                            System.arraycopy(chatOpts2, 0, chatOpts, 0, chatOpts2.length);
                            chatOpts[chatOpts2.length] = "Xem các mục";
                            this.shopNotice = ((Attribute) ((Vector) GameState.getInstance().gangList.elementAt(this.getSlotCount())).elementAt(0)).category;
                        }
                        this.shopName = ((Attribute) ((Vector) GameState.getInstance().gangList.elementAt(this.getSlotCount())).elementAt(0)).description;
                    }
                } else if (GameState.getInstance().chatKind == 5) {
                    // With no squad list, a positive partyState gives the one-label menu, while
                    // partyState 0 shows a message and returns. The base menu has six labels,
                    // without invite, and the add-member option is never appended here.
                    if (GameState.getInstance().squadList == null && Account2.instance.partyState > 0) {
                        chatOpts = new String[]{"Nói kênh"};
                    } else if (GameState.getInstance().squadList != null && ((Attribute) ((Vector) GameState.getInstance().squadList.elementAt(this.getSlotCount())).elementAt(0)).description.equals(Account2.instance.nickname)) {
                        chatOpts = new String[]{"Nói kênh", "Xóa thông tin"};
                    } else {
                        if (GameState.getInstance().squadList == null) {
                            Input.getInstance().showMessage("Không có đội");
                            return;
                        }
                        chatOpts = new String[]{"Nói kênh", "Trò chuyện riêng tư", "Kiểm tra", "Thêm làm bạn", "Gửi thư", "Xóa thông tin"};
                        if (GameState.getInstance().squadList != null && ((Attribute) ((Vector) GameState.getInstance().squadList.elementAt(this.getSlotCount())).elementAt(0)).category != null) {
                            final String[] chatOpts2 = chatOpts;
                            chatOpts = new String[chatOpts2.length + 1];
                            System.arraycopy(chatOpts2, 0, chatOpts, 0, chatOpts2.length);
                            chatOpts[chatOpts2.length] = "Xem các mục";
                            this.shopNotice = ((Attribute) ((Vector) GameState.getInstance().squadList.elementAt(this.getSlotCount())).elementAt(0)).category;
                        }
                        this.shopName = ((Attribute) ((Vector) GameState.getInstance().squadList.elementAt(this.getSlotCount())).elementAt(0)).description;
                    }
                } else if (GameState.getInstance().chatKind == 1) {
                    // guildList and petList follow the friend-list pattern: a null list gives one
                    // label, the own row two, level 11 the reply pair, and otherwise seven labels
                    // plus the rank and category extensions.
                    if (GameState.getInstance().guildList == null) {
                        chatOpts = new String[]{"Nói kênh"};
                    } else if (GameState.getInstance().guildList != null && ((Attribute) ((Vector) GameState.getInstance().guildList.elementAt(this.getSlotCount())).elementAt(0)).description.equals(Account2.instance.nickname)) {
                        chatOpts = new String[]{"Nói kênh", "Xóa thông tin"};
                    } else if (((Attribute) ((Vector) GameState.getInstance().guildList.elementAt(this.getSlotCount())).elementAt(0)).level == 11) {
                        chatOpts = new String[]{"Trả lời", "Trò chuyện"};
                    } else {
                        chatOpts = new String[]{"Nói kênh", "Trò chuyện riêng tư", "Kiểm tra", "Thêm làm bạn", "Đội mời", "Gửi thư", "Xóa thông tin"};
                        if (Account2.instance.rank >= 2) {
                            final String[] chatOpts2 = chatOpts;
                            chatOpts = new String[chatOpts2.length + 1];
                            System.arraycopy(chatOpts2, 0, chatOpts, 0, chatOpts2.length);
                            chatOpts[chatOpts2.length] = "Thêm thành viên";
                        }
                        if (GameState.getInstance().guildList != null && ((Attribute) ((Vector) GameState.getInstance().guildList.elementAt(this.getSlotCount())).elementAt(0)).category != null) {
                            final String[] chatOpts2 = chatOpts;
                            chatOpts = new String[chatOpts2.length + 1];
                            System.arraycopy(chatOpts2, 0, chatOpts, 0, chatOpts2.length);
                            chatOpts[chatOpts2.length] = "Xem các mục";
                            this.shopNotice = ((Attribute) ((Vector) GameState.getInstance().guildList.elementAt(this.getSlotCount())).elementAt(0)).category;
                        }
                        this.shopName = ((Attribute) ((Vector) GameState.getInstance().guildList.elementAt(this.getSlotCount())).elementAt(0)).description;
                    }
                } else if (GameState.getInstance().chatKind == 3) {
                    if (GameState.getInstance().petList == null) {
                        chatOpts = new String[]{"Nói kênh"};
                    } else if (GameState.getInstance().petList != null && ((Attribute) ((Vector) GameState.getInstance().petList.elementAt(this.getSlotCount())).elementAt(0)).description.equals(Account2.instance.nickname)) {
                        chatOpts = new String[]{"Nói kênh", "Xóa thông tin"};
                    } else if (((Attribute) ((Vector) GameState.getInstance().petList.elementAt(this.getSlotCount())).elementAt(0)).level == 11) {
                        chatOpts = new String[]{"Trả lời", "Trò chuyện"};
                    } else {
                        chatOpts = new String[]{"Nói kênh", "Trò chuyện riêng tư", "Kiểm tra", "Thêm làm bạn", "Đội mời", "Gửi thư", "Xóa thông tin"};
                        if (Account2.instance.rank >= 2) {
                            final String[] chatOpts2 = chatOpts;
                            chatOpts = new String[chatOpts2.length + 1];
                            System.arraycopy(chatOpts2, 0, chatOpts, 0, chatOpts2.length);
                            chatOpts[chatOpts2.length] = "Thêm thành viên";
                        }
                        if (GameState.getInstance().petList != null && ((Attribute) ((Vector) GameState.getInstance().petList.elementAt(this.getSlotCount())).elementAt(0)).category != null) {
                            final String[] chatOpts2 = chatOpts;
                            chatOpts = new String[chatOpts2.length + 1];
                            System.arraycopy(chatOpts2, 0, chatOpts, 0, chatOpts2.length);
                            chatOpts[chatOpts2.length] = "Xem các mục";
                            this.shopNotice = ((Attribute) ((Vector) GameState.getInstance().petList.elementAt(this.getSlotCount())).elementAt(0)).category;
                        }
                        this.shopName = ((Attribute) ((Vector) GameState.getInstance().petList.elementAt(this.getSlotCount())).elementAt(0)).description;
                    }
                } else if (GameState.getInstance().chatKind == 8) {
                    // Kind 8 always offers delete. Kind 7 offers it only when miscList exists, and
                    // any other kind sends a null array.
                    chatOpts = new String[]{"Xóa thông tin"};
                } else if (GameState.getInstance().chatKind == 7 && GameState.getInstance().miscList != null) {
                    chatOpts = new String[]{"Xóa thông tin"};
                }
                BattleScreen.getInstance().sendChoices(this.mode, chatOpts, (byte) 5);
                return;
            }

            case 60: {
                // Stored codes are one-based, so subtracting 1 gives the setting. Example:
                // slotFlags[0] = 1 gives setting0 = 0, which sendFormation receives as flag 1; a
                // stored 2 gives setting 1 and flag 0.
                final byte setting0 = (byte) (this.slotFlags[0] - 1);
                final byte setting1 = (byte) (this.slotFlags[1] - 1);
                final byte setting2 = (byte) (this.slotFlags[2] - 1);
                final byte setting3 = (byte) (this.slotFlags[3] - 1);
                final byte setting4 = (byte) (this.slotFlags[4] - 1);
                final byte setting5 = (byte) (this.slotFlags[5] - 1);
                final byte setting6 = (byte) (this.slotFlags[6] - 1);
                final byte setting7 = (byte) (this.slotFlags[7] - 1);
                final byte setting8 = (byte) (this.slotFlags[8] - 1);
                final byte setting9 = (byte) (this.slotFlags[9] - 1);
                // Only the first four settings go to the server, each reduced to 1 when its
                // setting is 0 and to 0 otherwise. All ten go to Config.setLayout.
                ActionDispatcher.getInstance().sendFormation((setting0 == 0) ? 1 : 0, (setting1 == 0) ? 1 : 0, (setting2 == 0) ? 1 : 0, (setting3 == 0) ? 1 : 0);
                Config.setLayout(setting0, setting1, setting2, setting3, setting4, setting5, setting6, setting7, setting8, setting9);
                this.sendPending();
                // After pending data is sent, the cached map state and cells are set to null, so
                // later use of them has to go through rebuilt data.
                GameState.getInstance().mapState = null;
                GameState.getInstance().mapCells = (short[][][]) null;
                // Only settings 2 to 6 are used as the map scale; anything else falls back to 4.
                // Example: slotFlags[8] = 4 gives scale 3, while slotFlags[8] = 1 gives setting
                // 0 and scale 4.
                if (setting8 >= 2 && setting8 <= 6) {
                    BattleScreen.getInstance().mapScale = setting8;
                } else {
                    BattleScreen.getInstance().mapScale = 4;
                }
                return;
            }

            case 61: {
                if (this.shopMode == 0 || this.shopMode == 1) {
                    Vector skills = GameState.getInstance().skillsA;
                    // Tab 1 swaps in skillsB; tab 0 keeps skillsA.
                    if (this.shopMode == 1) {
                        skills = GameState.getInstance().skillsB;
                    }
                    // The upgrade path checks skill points against the skill's exp and then gold
                    // against its gold cost, stopping at the first shortfall. It then switches to
                    // screen 7 and opens an amount prompt with code 19, whose text includes both
                    // costs.
                    if (this.drawHighlight) {
                        if (Account2.instance.skillPoints < ((ItemRef) skills.elementAt(getInstance().getSlotCount())).exp) {
                            Input.getInstance().showMessage("Không đủ điểm kỹ năng cần thiết");
                            return;
                        }
                        if (Account2.gold < ((ItemRef) skills.elementAt(getInstance().getSlotCount())).gold) {
                            Input.getInstance().showMessage("Yêu cầu không đủ tiền vàng");
                            return;
                        }
                        Navigator.getInstance().go((byte) 7);
                        DialogManager.amountPrompt().show((byte) 19, "Nâng cấp kỹ năng này đòi hỏi phải tiêu thụ" + ((ItemRef) skills.elementAt(getInstance().getSlotCount())).exp + "Điểm kỹ năng điểm," + "Tiêu dùng" + ((ItemRef) skills.elementAt(getInstance().getSlotCount())).gold + "Tiền vàng," + "Bạn có chắc chắn muốn nâng cấp?", (byte) 2);
                        return;
                    } else {
                        if (this.isBusy) {
                            if (skills == null || skills.isEmpty()) {
                                return;
                            }
                            // The shortcut option is added only when the skill is not visible and
                            // its direction is positive. The isBusy menu leaves out inspect, so it
                            // has two or three labels instead of three or four.
                            if (!((ItemRef) skills.elementAt(this.getSlotCount())).isVisible && ((ItemRef) skills.elementAt(this.getSlotCount())).direction > 0) {
                                BattleScreen.getInstance().sendChoices(this.mode, new String[]{"Nâng cấp kỹ năng", "Đặt phím tắt", "Trở về"}, (byte) 5);
                                return;
                            } else {
                                BattleScreen.getInstance().sendChoices(this.mode, new String[]{"Nâng cấp kỹ năng", "Trở về"}, (byte) 5);
                                return;
                            }
                        }
                        if (skills == null || skills.isEmpty()) {
                            return;
                        }
                        if (!((ItemRef) skills.elementAt(this.getSlotCount())).isVisible && ((ItemRef) skills.elementAt(this.getSlotCount())).direction > 0) {
                            BattleScreen.getInstance().sendChoices(this.mode, new String[]{"Kiểm tra", "Nâng cấp kỹ năng", "Đặt phím tắt", "Trở về"}, (byte) 5);
                            return;
                        } else {
                            BattleScreen.getInstance().sendChoices(this.mode, new String[]{"Kiểm tra", "Nâng cấp kỹ năng", "Trở về"}, (byte) 5);
                            return;
                        }
                    }
                } else {
                    // The book tab acts only on tab 2 with drawHighlight off and a non-empty
                    // bookSlots list. Any other tab value returns without a menu.
                    if (this.shopMode != 2 || this.drawHighlight || GameState.getInstance().bookSlots == null || GameState.getInstance().bookSlots.isEmpty()) {
                        return;
                    }
                    final Item2 book = (Item2) GameState.getInstance().bookSlots.elementAt(this.getSlotCount());
                    if (book == null) {
                        return;
                    } else if (book.itemId == 0) {
                        BattleScreen.getInstance().sendChoices(this.mode, new String[]{"Khảm Nạm Thiên Thư"}, (byte) 5);
                        return;
                    } else {
                        BattleScreen.getInstance().sendChoices(this.mode, new String[]{"Khảm Nạm Thiên Thư", "Kiểm tra"}, (byte) 5);
                        return;
                    }
                }
            }

            case 63: {
                // Sub-code 23 sends a close request with the busy flag raised. Sub-code 20 goes to
                // the transfer prompt. Every other sub-code builds the recipe menu.
                if (this.packetData[1] == 23) {
                    Input.getInstance().setBusy(true);
                    ActionDispatcher.getInstance().sendClose();
                    return;
                }
                if (this.packetData[1] != 20) {
                    String[] starOpts;
                    if (((Recipe) GameState.getInstance().recipes.elementAt(this.getSlotCount())).flags == 1) {
                        starOpts = new String[]{"Kiểm tra", "Từ bỏ"};
                    } else {
                        starOpts = new String[]{"Kiểm tra", "Từ bỏ"};
                    }
                    // Both flag values give the same two labels. A visible recipe appends a
                    // transfer option as a third label.
                    if (((Recipe) GameState.getInstance().recipes.elementAt(this.getSlotCount())).visible) {
                        final String[] starOpts2 = starOpts;
                        starOpts = new String[starOpts2.length + 1];
                        System.arraycopy(starOpts2, 0, starOpts, 0, starOpts2.length);
                        starOpts[starOpts2.length] = "Chuyển khoản";
                    }
                    BattleScreen.getInstance().sendChoices(this.mode, starOpts, (byte) 5);
                    return;
                } else {
                    // Transfer is refused while the scene manager is active. Otherwise screen 7
                    // opens with an amount prompt owned by the current mode, using style 2.
                    if (BattleScreen.getInstance().active) {
                        Input.getInstance().showMessage("Không thể truyền tải trong trận chiến");
                        return;
                    }
                    Navigator.getInstance().go((byte) 7);
                    DialogManager.amountPrompt().show(this.mode, "Chuyển đến bản đồ yêu cầu một nhân vật chuyển nhượng, bạn có chắc chắn?", (byte) 2);
                    return;
                }
            }

            // Unlisted modes, including those that only render, ignore the confirm action.
            default: {
                return;
            }
        }
    }
}
