/*
 * Builds the text and list state behind a battle-scene info panel. buildTabText formats either the
 * local unit's stats or the current target's profile into labeled lines and wraps them. showDetail
 * lays out one PlayerData entry: it computes row positions, creates inventory grids for its two
 * tables, preloads prop images and fills the shared item list with wrapped dialog rows.
 * setItemList stores the incoming lists, and showDetail, releaseProps and removeSelected then
 * index into GameState's playerList, which clearDetail nulls, so a new setItemList call must come
 * before those methods are used again.
 */
package unnamed;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public class BattleUi
    implements GameScene {

    /**
     * Half of the screen width left after a 38 plus 30 margin, computed in showDetail.
     */
    int panelX2;

    int hitX;

    int hitY;

    /**
     * Left edge of the content area: 38 + panelX2 + 2.
     */
    int contentX2;

    /**
     * Height of cell (2,1) of bounds minus 20, set in showDetail.
     */
    int buttonY2;

    int contentWidth;

    /**
     * Y of the prop grid row, derived in showDetail and adjusted for screens 240 wide or narrower.
     */
    int firstRowY;

    int secondRowY;

    /**
     * Row and cell step for both grids, fixed at 24 by showDetail.
     */
    int frameStep;

    int contentLeft;

    String labelOptions = "Tùy chọn:";

    /**
     * The selected entry's strings table, shown in the slot grid.
     */
    Hashtable colorTable;

    /**
     * The selected entry's scripts table, shown in the prop grid.
     */
    Hashtable flagTable;

    public final String backLabel2 = "Trở về";

    public final String writeMessageLabel = "Viết một tin nhắn";

    public final String replyLabel2 = "Trả lời";

    public final String article = "Bài viết tinh túy";

    public final String disengageLabel = "Disengage";

    public final String removePlayerLabel = "Xóa người chơi";

    public final String buyLabel = "Mua hàng";

    /**
     * Reset to 0 by buildTabText and set by showDetail to colorForLevel of the selected entry's
     * level.
     */
    public int amount;

    /**
     * Reset to 0 whenever releaseProps runs.
     */
    public short selectedIndex;

    public String[] itemNames;

    /**
     * Wrapped rows produced by buildTabText for the active tab.
     */
    public String[] lines;

    /**
     * Number of font-height rows that fit in the list area, computed by setItemList.
     */
    public byte panelHeight;

    /**
     * Unwrapped text of tabs 0, 1 and 3; tab 4 leaves it unchanged.
     */
    private String detailText2;

    /**
     * List passed to setItemList when isSelf is false.
     */
    public Vector items;

    /**
     * Reused layout object, created on first showDetail call and dropped by clearDetail.
     */
    private WrappedText pendingSession;

    /**
     * Tab 0 lists vitals, gold and guild info, with an identity header only when compact is set;
     * tab 1 lists attributes; tab 3 lists the combat record; tab 4 profiles the current target.
     * Tab 2 and unknown tabs return after resetting busy and amount, leaving lines as they were.
     */
    public void buildTabText(int tab) {
        GameState.getInstance().busy = false;
        amount = 0;
        StringBuffer info = new StringBuffer();
        switch (tab) {
            case 0:
                // The identity header is skipped when compact is false, but infoLines below still
                // receives the same fields.
                if (compact) {
                    info.append("Biệt danh:");
                    info.append(BattleUnit.instance.nickname);
                    info.append("\n");
                    info.append("Sự nghiệp:");
                    info.append(Actor.careerName(BattleUnit.instance.career));
                    info.append("\n");
                    info.append("Đánh giá:");
                    info.append(BattleUnit.instance.rating);
                    info.append("\n");
                    info.append("Giới tính3:");
                    // Any gender other than 1 prints "Nữ"; race likewise treats every value other
                    // than 1 as "Ma Tộc".
                    info.append(BattleUnit.instance.gender == 1 ? "Nam" : "Nữ");
                    info.append("\n");
                    info.append("Chủng tộc:");
                    info.append(BattleUnit.instance.race == 1 ? "Long Tộc" : "Ma Tộc");
                    info.append("\n");
                }
                info.append("Máu:");
                info.append(BattleUnit.instance.hp);
                info.append("/");
                info.append(BattleUnit.instance.maxHp);
                info.append("\n");
                info.append("Mana:");
                info.append(BattleUnit.instance.mp);
                info.append("/");
                info.append(BattleUnit.instance.maxMp);
                info.append("\n");
                info.append("Kinh nghiệm:");
                info.append(BattleUnit.instance.exp);
                info.append("/");
                info.append(BattleUnit.instance.maxExp);
                info.append("\n");
                info.append("Sò:");
                info.append(BattleUnit.gold);
                info.append("\n");
                // Guild and relationship lines always follow gold, so tab 0 ends with five more
                // rows.
                appendGuildInfo(info, BattleUnit.instance);
                detailText2 = info.toString();
                // Wrapped to innerWidth; detailText2 above keeps the unwrapped copy.
                lines = TextWrapper.wrapText(info.toString(), innerWidth);
                // Holds the identity fields in the same order as the compact header, independent
                // of the compact flag.
                infoLines = new String[] {
                    BattleUnit.instance.nickname,
                    Actor.careerName(BattleUnit.instance.career),
                    "" + BattleUnit.instance.rating,
                    BattleUnit.instance.gender == 1 ? "Nam" : "Nữ",
                    BattleUnit.instance.race == 1 ? "Long Tộc" : "Ma Tộc"
                };
                break;
            case 1:
                info.append("Sức:");
                info.append(BattleUnit.instance.strength);
                info.append("\n");
                info.append("Nhanh:");
                info.append(BattleUnit.instance.agility);
                info.append("\n");
                info.append("Thể lực:");
                info.append(BattleUnit.instance.vitality);
                info.append("\n");
                info.append("Trí:");
                info.append(BattleUnit.instance.intellect);
                info.append("\n");
                info.append("Tinh thần:");
                info.append(BattleUnit.instance.spirit);
                info.append("\n");
                info.append("May mắn:");
                info.append(BattleUnit.instance.luck);
                info.append("\n");
                info.append("Tấn công vật lý:");
                info.append(BattleUnit.instance.minAttack);
                info.append("-");
                info.append(BattleUnit.instance.maxAttack);
                info.append("\n");
                info.append("Nhanh nhẹn vật lý");
                info.append(BattleUnit.instance.attackSpeed);
                info.append("\n");
                info.append("Cấp bạo kích vật lý:");
                info.append(BattleUnit.instance.critLevel);
                info.append("\n");
                info.append("Chính xác vật lý:");
                info.append(BattleUnit.instance.accuracy);
                info.append("\n");
                info.append("Né tránh vật lý:");
                info.append(BattleUnit.instance.dodge);
                info.append("\n");
                info.append("Phòng ngự vật lý:");
                info.append(BattleUnit.instance.physDefense);
                info.append("\n");
                info.append("Công kích pháp thuật:");
                info.append(BattleUnit.instance.magicAttack);
                info.append("\n");
                info.append("Cấp bạo kích pháp thuật:");
                info.append(BattleUnit.instance.magicCrit);
                info.append("\n");
                info.append("Chính xác pháp thuật:");
                info.append(BattleUnit.instance.magicAccuracy);
                info.append("\n");
                info.append("Kháng thần thánh:");
                info.append(BattleUnit.instance.resistHoly);
                info.append("\n");
                info.append("Kháng Ám Ảnh:");
                info.append(BattleUnit.instance.resistDark);
                info.append("\n");
                info.append("Kháng tự nhiên:");
                info.append(BattleUnit.instance.resistNature);
                info.append("\n");
                info.append("Kháng băng sương:");
                info.append(BattleUnit.instance.resistIce);
                info.append("\n");
                info.append("Kháng hỏa diễm:");
                info.append(BattleUnit.instance.resistFire);
                info.append("\n");
                detailText2 = info.toString();
                lines = TextWrapper.wrapText(info.toString(), innerWidth);
                break;

            case 3:
                info.append("Số lần bị giết:");
                info.append(BattleUnit.instance.deathCount);
                info.append("\n");
                info.append("Số địch bị giết");
                info.append(BattleUnit.instance.killCount);
                info.append("\n");
                info.append("Giao đáu thắng:");
                info.append(BattleUnit.instance.duelWins);
                info.append("\n");
                info.append("Số lần giao đấu:");
                info.append(BattleUnit.instance.duelCount);
                info.append("\n");
                detailText2 = info.toString();
                lines = TextWrapper.wrapText(info.toString(), innerWidth);
                break;
            case 4:
                // Without a target the method returns before title, detailText or lines change.
                if (GameState.getInstance().target == null) {
                    return;
                }
                detailText = GameState.getInstance().target.nickname;
                title = "Tình trạng nhân vật";
                info.append("Biệt danh:");
                info.append(GameState.getInstance().target.nickname);
                info.append("\n");
                info.append("Sự nghiệp:");
                info.append(Actor.careerName(GameState.getInstance().target.career));
                info.append("\n");
                info.append("Đánh giá:");
                info.append(GameState.getInstance().target.rating);
                info.append("\n");
                info.append("Giới tính3:");
                info.append(GameState.getInstance().target.gender == 1 ? "Nam" : "Nữ");
                info.append("\n");
                info.append("Chủng tộc:");
                info.append(GameState.getInstance().target.race == 1 ? "Long Tộc" : "Ma Tộc");
                info.append("\n");
                appendGuildInfo(info, GameState.getInstance().target);
                // Wraps to GameConfig.hitPoints instead of innerWidth, and detailText2 is not
                // updated for this tab.
                lines = TextWrapper.wrapText(info.toString(), GameConfig.hitPoints);
                setRgb(1, 4, 2);
                break;

            default:
                return;
        }
    }

    /**
     * Appends five labeled lines, each ending in a newline; a null or empty value prints "Không".
     * For example, guildName null and guildRank "X" give "Bang:Không\nChức vụ bang hội:X\n" before
     * the spouse, master and disciple lines.
     */
    private void appendGuildInfo(StringBuffer info, Actor actor) {
        info.append("Bang:");
        if (actor.guildName != null && !actor.guildName.equals("")) {
            info.append(actor.guildName);
        } else {
            info.append("Không");
        }
        info.append("\n");

        info.append("Chức vụ bang hội:");
        if (actor.guildRank != null && !actor.guildRank.equals("")) {
            info.append(actor.guildRank);
        } else {
            info.append("Không");
        }
        info.append("\n");

        info.append("Bạn đời:");
        if (actor.spouse != null && !actor.spouse.equals("")) {
            info.append(actor.spouse);
        } else {
            info.append("Không");
        }
        info.append("\n");

        info.append("Sư phụ:");
        if (actor.master != null && !actor.master.equals("")) {
            info.append(actor.master);
        } else {
            info.append("Không");
        }
        info.append("\n");

        info.append("Đệ tử:");
        if (actor.disciple != null && !actor.disciple.equals("")) {
            info.append(actor.disciple);
        } else {
            info.append("Không");
        }
        info.append("\n");
    }

    /**
     * Requires playerList to hold an entry at selectedIndex, since elementAt is called on it three
     * times. With manaPoints 240 and fontHeight 16: panelX2 = (240-68)>>1 = 86, contentX2 = 126,
     * contentWidth = 84, firstRowY = 126+84-44-16-8 = 142, secondRowY = 142+24+16 = 182.
     */
    public void showDetail(short selectedIndex) {
        resetDetailState();
        TextWrapper.arrowsVisible = true;
        panelX2 = (GameConfig.manaPoints - 38 - 30) >> 1;
        hitX = 10;
        hitY = 40;
        contentX2 = 38 + panelX2 + 2;
        buttonY2 = bounds.getCell(2, 1).getHeight() - 12 - 8;
        contentWidth = panelX2 - 2;
        frameStep = 24;
        firstRowY = contentX2 + contentWidth - 44 - GameConfig.fontHeight -
            8;
        secondRowY = firstRowY + frameStep + GameConfig.fontHeight;
        contentLeft = contentX2;
        int listX = hitX + 4;
        // Narrow screens put the options label on the same row, so both grids shift right by its
        // width. In the example above the narrow branch moves firstRowY to 142+16-8 = 150 and
        // secondRowY to 174.
        if (GameConfig.manaPoints <= 240) {
            firstRowY = firstRowY + GameConfig.fontHeight - 8;
            secondRowY = firstRowY + frameStep;
            listX = listX + GameConfig.defaultFont.stringWidth(labelOptions);
        }
        colorTable = ( (PlayerData) GameState.getInstance().playerList.elementAt(selectedIndex)).strings;
        flagTable = ( (PlayerData) GameState.getInstance().playerList.elementAt(selectedIndex)).scripts;
        // One grid cell per scripts entry, so three entries give a grid 72 pixels wide.
        if (flagTable != null && flagTable.size() != 0) {
            GameState.getInstance().propScroll = new InventoryGrid(listX, firstRowY,
                flagTable.size() * frameStep, frameStep, flagTable.size(), false);
            GameState.getInstance().propScroll.setItemCount(flagTable.size());
            GameState.overlayPanel.setActive(true);
            if (flagTable != null) {
                // Enumeration order of a Hashtable is unspecified; it does not matter here because
                // each record only triggers an image load by its code.
                Enumeration e = flagTable.elements();
                while (e.hasMoreElements()) {
                    SaveRecord record = (SaveRecord) e.nextElement();
                    String name = record.title;
                    short catId = record.code;
                    BattleScreen.getInstance().loadImage(catId, "prop");
                }
            }
        }
        if (colorTable != null && colorTable.size() != 0) {
            // This bump happens after the prop grid was built from firstRowY, so it does not move
            // that grid; only later reads of firstRowY see it.
            if (GameConfig.manaPoints <= 240) {
                firstRowY += GameConfig.fontHeight;
            }
            GameState.getInstance().slotScroll = new InventoryGrid(listX,
                secondRowY, colorTable.size() * frameStep, frameStep,
                colorTable.size(), false);
            GameState.getInstance().slotScroll.setItemCount(colorTable.size());
            GameState.overlayPanel.setActive(true);
            if (colorTable != null) {
                Enumeration e = colorTable.elements();
                while (e.hasMoreElements()) {
                    SaveRecord record = (SaveRecord) e.nextElement();
                    String name = record.title;
                    short catId = record.code;
                    BattleScreen.getInstance().loadImage(catId, "prop");
                }
            }
        }
        PlayerData playerData =
            ( (PlayerData) GameState.getInstance().playerList.elementAt(selectedIndex));
        // A fresh vector on each call keeps dialog rows from earlier selections from accumulating.
        GameState.getInstance().itemList = new Vector(1, 1);
        amount = colorForLevel(playerData.level);
        this.pendingText = playerData.name;
        String ranking = TextWrapper.parseTags(playerData.title);
        // Created once and reused across calls until clearDetail drops it.
        if (pendingSession == null) {
            pendingSession = new WrappedText();
        }
        pendingSession.layout( (new StringBuilder()).append("Đánh giá:").
                              append(playerData.level).append("\n").append(ranking).
                              toString(), 0, TextWrapper.getPanelBottom());
        // Starts the line count from the layout's rowStarts value; dialog entries are added below.
        lineTotal = (byte) pendingSession.rowStarts;
        if (playerData.dialogLines != null) {
            // Each dialog entry is wrapped on its own, and every wrapped row becomes one
            // ItemInfo3. tileData must be at least as long as dialogLines because it is indexed in
            // parallel.
            for (byte i = 0; i < playerData.dialogLines.length; i++) {
                String dialogLines2[] = TextWrapper.wrapText(playerData.
                    dialogLines[i], TextWrapper.getPanelBottom());
                for (byte j = 0; j < dialogLines2.length; j++) {
                    ItemInfo3 i3 = new ItemInfo3();
                    // lines of a final entry are tagged and colored
                    i3.name = (new StringBuilder()).append(dialogLines2[j]).
                        append( (playerData.tileData[i] == 1) ? "[终]" : "").
                        toString();
                    // Rows of an entry marked 1 in tileData carry the first rarity color in price;
                    // all others carry 0.
                    i3.price = (playerData.tileData[i] ==
                                1) ? GameConfig.rarityColors[0] : 0;
                    GameState.getInstance().itemList.addElement(i3);
                }
            }
            // Adds one per dialog entry plus one, not one per wrapped row; the byte sum wraps past
            // 127.
            lineTotal += (byte) (playerData.dialogLines.length + 1);
        }
        // Height holds the money reward and width the experience reward. Height 50 and width 0
        // give "Phần thưởng:Tiền50 ", and both nonzero append the experience part after that
        // trailing space.
        if (playerData.height != 0 || playerData.width != 0) {
            itemNames = new String[1];
            itemNames[0] = "Phần thưởng:";
            if (playerData.height != 0) {
                itemNames[0] = (new StringBuilder()).append(itemNames[0]).
                    append("Tiền").append(playerData.height).append(" ").
                    toString();
            }
            if (playerData.width != 0) {
                int offset = 0;
                int expReward = playerData.width;
                itemNames[0] = (new StringBuilder()).append(itemNames[0]).
                    append("Kinh nghiệm").append(expReward).toString();
            }
        }
        // Layer 1 and 2 take their own argument; otherwise a tileData whose first value is not 1
        // selects 20 whichever collision value is set, and a null tileData falls through to 100.
        if (playerData.layer == 1) {
            this.setRgb(1, 12, 2);
        } else if (playerData.layer == 2) {
            this.setRgb(1, 13, 2);
        } else if (playerData.tileData != null && playerData.tileData[0] != 1) {
            if (playerData.collision[0] != 1) {
                this.setRgb(1, 20, 2);
            } else {
                this.setRgb(1, 20, 2);
            }
        } else {
            this.setRgb(1, 100, 2);
        }
        clearSelection2();
        // Resets the panel state after the layout is complete.
        this.state = 0;
    }

    /**
     * Also nulls GameState's playerList, so showDetail, releaseProps and removeSelected need a new
     * setItemList call before they can run again.
     */
    public void clearDetail() {
        itemNames = null;
        lines = null;
        GameState.getInstance().itemList = null;
        GameState.getInstance().playerList = null;
        colorTable = null;
        flagTable = null;
        GameState.getInstance().propScroll = null;
        GameState.getInstance().slotScroll = null;
        GameState.overlayPanel.setActive(false);
        if (pendingSession != null) {
            pendingSession = null;
        }
    }

    /**
     * Preloads prop images for the strings, scripts and events tables of one entry. Each table
     * must use Integer keys 0 to size-1 without gaps, since a missing key yields null and the code
     * field read then throws.
     */
    public void releaseProps(short index, boolean isSelf) {
        selectedIndex = 0;
        PlayerData player =
            ( (PlayerData) GameState.getInstance().playerList.elementAt(index));
        Hashtable propl = player.strings;
        Hashtable scripts = player.scripts;
        Hashtable flags = player.events;
        if (propl != null) {
            // The size is cast to byte, so a table with more than 127 entries wraps to a negative
            // count and loads nothing.
            byte count = (byte) propl.size();
            for (byte i = 0; i < count; ++i) {
                short propId = ( (SaveRecord) propl.get(new Integer(i))).code;
                BattleScreen.getInstance().loadImage(propId, "prop");
            }
        }
        if (scripts != null) {
            byte count = (byte) scripts.size();
            for (byte i = 0; i < count; ++i) {
                short propId = ( (SaveRecord) scripts.get(new Integer(i))).code;
                BattleScreen.getInstance().loadImage(propId, "prop");
            }
        }
        if (flags != null) {
            byte count = (byte) flags.size();
            for (byte i = 0; i < count; ++i) {
                short propId = ( (SaveRecord) flags.get(new Integer(i))).code;
                BattleScreen.getInstance().loadImage(propId, "prop");
            }
        }
    }

    /**
     * The last record in recordList is the one acted on. Mode 0 sends a remove request; any other
     * mode sends a use request carrying the timestamp of the record keyed type2 in the first
     * player's strings, or 0 when that table is null.
     */
    public void removeSelected(byte mode, byte type2) {
        if (GameState.getInstance().recordList == null) {
            return;
        }
        GameRecord lastRecord = (GameRecord) GameState.getInstance().recordList.
            elementAt(GameState.getInstance().recordList.size() - 1);
        int[] ids;
        if (mode == 0) {
            NetworkSender.getInstance().sendRemove(GameState.getInstance().
                currentUnit.id, lastRecord.state, lastRecord.count);
        } else {
            PlayerData player =
                ( (PlayerData) GameState.getInstance().playerList.elementAt(0));
            if (player.strings == null) {
                NetworkSender.getInstance().sendUse(GameState.getInstance().
                    currentUnit.id, lastRecord.state, lastRecord.count, 0);
            } else {
                SaveRecord record =
                    ( (SaveRecord) player.strings.get(new Integer(type2)));
                NetworkSender.getInstance().sendUse(GameState.getInstance().
                    currentUnit.id, lastRecord.state, lastRecord.count, record.timestamp);
            }
        }
        // The root record keeps ids, names, sizes and children as parallel arrays, so all four are
        // rebuilt together.
        GameRecord rootRecord = (GameRecord) GameState.getInstance().recordList.
            elementAt(0);
        ids = rootRecord.ids;
        String[] names = rootRecord.names;
        short[] sizes = rootRecord.sizes;
        GameRecord children2[][] = rootRecord.children;
        int[] newIds = (int[]) null;
        String[] newNames = (String[]) null;
        short[] newSizes = (short[]) null;
        GameRecord newChildren[][] = (GameRecord[][]) null;
        itemCount3 = 0;
        // The new arrays are one slot shorter, so exactly one id must equal lastRecord.count. For
        // ids {5,7,9} and count 7 the result is {5,9} and itemCount3 becomes 2; with one id or
        // none the arrays become null and itemCount3 stays 0.
        if (ids != null && ids.length > 1) {
            itemCount3 = (short) (ids.length - 1);
            newIds = new int[ids.length - 1];
            newNames = new String[ids.length - 1];
            newSizes = new short[ids.length - 1];
            newChildren = new GameRecord[ids.length - 1][];
            byte kept = 0;
            for (byte i = 0; i < ids.length; ++i) {
                if (ids[i] != lastRecord.count) {
                    newIds[kept] = ids[i];
                    newNames[kept] = names[i];
                    newSizes[kept] = sizes[i];
                    newChildren[kept] = children2[i];
                    ++kept;
                }
            }
        }
        rootRecord.ids = newIds;
        rootRecord.names = newNames;
        rootRecord.sizes = newSizes;
        rootRecord.children = newChildren;
        // itemNames is pointed at the rebuilt names array, so it tracks the root record after
        // removal.
        itemNames = newNames;
        setRgb(1, 100, 100);
        goBack();
    }

    /**
     * isSelf replaces GameState's playerList; otherwise the list goes to items. Mode -48 picks its
     * argument from whether items is set, and every other mode uses 4.
     */
    public void setItemList(Vector itemList, boolean isSelf) {
        if (isSelf) {
            GameState.getInstance().playerList = itemList;
        } else {
            items = itemList;
        }
        if (mode == -48) {
            if (items != null) {
                setRgb(1, 4, 2);
            } else {
                setRgb(1, 100, 2);
            }
        } else {
            setRgb(1, 4, 2);
        }
        // Set to true just before both checks, so only the list contents decide whether the page
        // size is computed.
        confirmed = true;
        if (confirmed && GameState.getInstance().playerList != null &&
            !GameState.getInstance().playerList.isEmpty()) {
            // With manaPoints 240, tabRight 20 and fontHeight 16: (240-20-31-16-16)/16 = 157/16 =
            // 9 rows.
            panelHeight = (byte) ( (GameConfig.manaPoints - cursor.tabRight - 31 -
                                    GameConfig.fontHeight -
                                    GameConfig.fontHeight) /
                                  GameConfig.fontHeight);
            itemCount3 = (short) GameState.getInstance().playerList.size();
        }
        // Computes the same page height for the items list and still reads the entry count from
        // playerList.
        if (confirmed && items != null &&
            !items.isEmpty()) {
            panelHeight = (byte) ( (GameConfig.manaPoints - cursor.tabRight - 31 -
                                    GameConfig.fontHeight -
                                    GameConfig.fontHeight) /
                                  GameConfig.fontHeight);
            itemCount3 = (short) GameState.getInstance().playerList.size();
        }
    }

    /**
     * Reset to 0 at the end of showDetail.
     */
    public byte state;

    /**
     * The value -48 selects the items-dependent branch in setItemList.
     */
    public byte mode;

    public int scrollbarWidth;

    public boolean enabled = false;

    public String title = "";

    /**
     * Identity fields of the local unit collected by tab 0 of buildTabText.
     */
    private String infoLines[];

    /**
     * Wrap width for tabs 0, 1 and 3 of buildTabText.
     */
    private int innerWidth;

    /**
     * Set to the target's nickname by tab 4 of buildTabText.
     */
    public String detailText = "";

    public final String addBlackNameLabel = "Thêm tên màu đen";

    /**
     * Gates the identity header in tab 0 of buildTabText.
     */
    private boolean compact = false;

    public boolean highlighted;

    public boolean isBusy;

    /**
     * Name of the entry last shown by showDetail.
     */
    private String pendingText = "";

    public PopupMenu actionTarget;

    public boolean confirmed;

    public byte itemCount2;

    /**
     * Entry count, set by setItemList from playerList and by removeSelected after an id is
     * dropped.
     */
    public short itemCount3;

    /**
     * Layout rows plus dialog entries plus one, summed in showDetail.
     */
    public byte lineTotal;

    /**
     * showDetail reads the height of cell (2,1) to derive buttonY2.
     */
    private GridTable bounds;

    /**
     * Its tabRight value is subtracted from the screen height when setItemList sizes the page.
     */
    public TabBar cursor = new TabBar();
}
