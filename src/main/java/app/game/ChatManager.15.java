/*
 * Drives a shortcut-binding screen and the buy and sell confirmation flow around two shared
 * dialogs. rebuildList fills a grid from the data source picked by the static viewMode,
 * drawShortcutSettings paints it, and handleShortcutKey with applyShortcut binds the grid's
 * current entry to a key slot. The selection checks (checkRequirement, checkLevelRequirement,
 * updateMenuState) store a mode in GameConfig.loginState, and showTradeConfirm later reads it to
 * build the prompt. selectTab moves focus between actionButton, the shared confirmDialog and the
 * tab layout. Static fields are set by cinitclone and reset by clears, so their values outlive any
 * single instance.
 */
package app.game;

import java.util.Hashtable;

import javax.microedition.lcdui.Graphics;

// Shortcut settings screen, trade confirmation prompts and tab focus handling.
public class ChatManager implements Renderable {

    public boolean visible = false;
    public final String addBlacklistLabel = "Thêm tên màu đen";
    /**
     * Free-standing flag; nothing in this class reads or writes it.
     */
    public boolean pending;
    public final String ratingLabel = "Đánh giá:";
    public final String careerLabel = "Sự nghiệp:";
    private final String shellLabel = "Sò:";
    public static SpriteAnimation[] iconCache;
    public final String removeItemsLabel = "Loại bỏ các mục";
    public final String upgradeSkillLabel = "Nâng cấp kỹ năng";
    public final String writeMessageLabel = "Viết một tin nhắn";
    public final String articleLabel = "Bài viết tinh túy";
    public final String labelBlacklist = "Danh sách đen";
    public final String forceDivorceLabel = "Buộc ly hôn";
    public final String transferLabel = "Chuyển khoản";
    public final String addFriendLabel = "Thêm làm bạn";
    public final String equipmentLabel = "Trang bị";
    public final String dismissLabel = "Dỡ bỏ";
    public final String viewAttributesLabel = "Xem thuộc tính";
    public final String buyLabel = "Mua hàng";
    public short scrollOffset;
    public byte actionCode;
    private String inputText = "";
    /**
     * One-based option codes built by initSettings: toggles become 1 or 2, and stored levels are
     * shifted up by one.
     */
    private byte[] colorCodes;
    /**
     * This and the option index fields below are colorCodes minus one, so each is a zero-based
     * choice index.
     */
    private byte cursorItems;
    private byte cursorActions;
    private byte sixthOptionIndex;
    private byte agilityFieldIndex;
    private byte thirdOptionIndex;
    private byte fourthOptionIndex;
    private byte seventhOptionIndex;
    private byte eighthOptionIndex;
    private byte ninthOptionIndex;
    private byte cursorScroll;
    /**
     * Focus target set by selectTab: 0 action button, 1 confirm dialog, 2 tab layout, 3 none of
     * them.
     */
    public byte currentTab;
    /**
     * Tab row above the grid; its selected index drives viewMode and picks the reward category for
     * the trade checks.
     */
    public TabLayout layout = new TabLayout();
    public static ChatManager instance;
    public static String[] actionNames;
    public ListPanel actionButton;
    public static boolean initialized;
    private int barX;
    private int barY;
    private int barWidth;
    private int barHeight;
    public static byte actionType;
    public static byte leftDrawn;
    public static byte rightDrawn;
    private SpriteAnimation[] arrowIcons;
    private int titleY2;
    private int contentY;
    public String[] itemNames;
    public byte[] itemIds;
    public Hashtable itemsById;
    /**
     * UnitData entries for the system shortcuts, keyed by their index in itemIds; built only when
     * viewMode is 2.
     */
    private Hashtable itemSlots;
    private byte[] itemTypes;
    /**
     * Grid cell count: listCount rounded up to a whole row of 8, with a minimum of 24.
     */
    private int listCapacity;
    private int listCount;
    /**
     * Static, so every instance shares it: 0 room sprites, 1 and 4 cacheTable, 2 system shortcuts,
     * 3 hero skills.
     */
    public static byte viewMode;
    /**
     * Item grid built by rebuildList; its current index is what applyShortcut binds, and it is
     * null after resetState.
     */
    public ItemGrid confirmBar;
    public int selectedSlot;
    /**
     * Set by checkRequirement when the chosen unit carries a mode other than 0 or -1, and cleared
     * for every other mode.
     */
    private boolean levelReady = false;
    /**
     * Holds the level or cost picked up from the selected unit; it falls back to 1 when that value
     * is 0 or -1.
     */
    public int levelValue2 = 1;

    /**
     * The arrow sprites load once and are kept across calls, while the option codes are rebuilt
     * from GameConfig2 on every call.
     */
    private void initSettings() {
        if (arrowIcons == null) {
            arrowIcons = new SpriteAnimation[2];
            for (int index = 0; index < arrowIcons.length; ++index) {
                arrowIcons[index] = ImageLoader.loadAnimation(1, ImageLoader.buildName("littlearrow", new StringBuffer().append(index).append("").toString()), "littlearrow", "littlearrow", "loading");
            }
            arrowIcons[0].setDirection(1);
            arrowIcons[1].setDirection(3);
        }

        this.colorCodes = new byte[10];
        // A true toggle maps to code 1 and a false one to 2, so after the minus one below, true is
        // index 0.
        this.colorCodes[0] = (byte) (GameConfig2.firstToggle ? 1 : 2);
        this.colorCodes[1] = (byte) (GameConfig2.secondToggle ? 1 : 2);
        this.colorCodes[2] = (byte) (GameConfig2.thirdToggle ? 1 : 2);
        this.colorCodes[3] = (byte) (GameConfig2.fourthToggle ? 1 : 2);
        this.colorCodes[4] = (byte) (GameConfig2.fifthToggle ? 1 : 2);
        // Inverted compared with the other toggles: true gives code 2, so sixthOptionIndex is 1
        // when sixthToggle is set.
        this.colorCodes[5] = (byte) (GameConfig2.sixthToggle ? 2 : 1);
        // Levels are stored plus one so they share the one-based form; the matching index field
        // gets the raw level back.
        this.colorCodes[6] = (byte) (GameConfig2.seventhLevel + 1);
        this.colorCodes[7] = (byte) (GameConfig2.eighthLevel + 1);
        this.colorCodes[8] = (byte) (GameConfig2.ninthLevel + 1);
        this.colorCodes[9] = (byte) (GameConfig2.tenthToggle ? 1 : 2);
        this.cursorItems = (byte) (this.colorCodes[0] - 1);
        this.agilityFieldIndex = (byte) (this.colorCodes[1] - 1);
        this.thirdOptionIndex = (byte) (this.colorCodes[2] - 1);
        this.fourthOptionIndex = (byte) (this.colorCodes[3] - 1);
        this.cursorActions = (byte) (this.colorCodes[4] - 1);
        this.sixthOptionIndex = (byte) (this.colorCodes[5] - 1);
        this.seventhOptionIndex = (byte) (this.colorCodes[6] - 1);
        this.eighthOptionIndex = (byte) (this.colorCodes[7] - 1);
        this.ninthOptionIndex = (byte) (this.colorCodes[8] - 1);
        this.cursorScroll = (byte) (this.colorCodes[9] - 1);
        DebugLog.getInstance().log(new StringBuffer().append("blnBusiness:").append(GameConfig2.businessEnabled).toString());
    }

    /**
     * Must run after viewMode changes, because the grid's capacity and the keyed tables depend on
     * the mode.
     */
    private void rebuildList() {
        this.titleY2 = SceneManager.getInstance().panelX;
        this.resetState2();
        int spacing = GameConfig.fontHeight + 2;
        // Vertical start of the tab row, placed below the shortcut frame that drawShortcutSettings
        // draws at 44 with height 23 + fontHeight + 4; with fontHeight 12 this gives 44 + 39 + 14
        // = 97.
        short x = (short) (44 + (23 + GameConfig.fontHeight + 4) + spacing);
        short width = (short) (GameConfig.hpBonus - 12);
        layout.init((short) 6, x, width, (short) 32, Drawable.bagTabs, viewMode);
        this.layout.active = true;
        if (viewMode == 0) {
            if (GameState.getInstance().roomList != null) {
                // Keys run 0, 1, 2 over only the sprites whose group is above 0, so a grid index
                // maps straight to a sprite here; applyShortcut then searches roomList by sprite
                // id to find its real position.
                itemsById = new Hashtable<>();
                int count = 0;
                for (int index = 0; index < GameState.getInstance().roomList.size(); ++index) {
                    Sprite2 sprite = (Sprite2) GameState.getInstance().roomList.elementAt(index);
                    if (sprite.group > 0) {
                        itemsById.put(new Integer(count), sprite);
                        ++count;
                        SceneManager.getInstance().loadIcon(sprite.hp, "prop");
                    }
                }
                // The count is the full roomList size, including entries the filter above skipped.
                this.listCount = GameState.getInstance().roomList.size();
            } else {
                // No room list yet, so the grid still shows one minimum page of 24 empty cells.
                this.listCount = 24;
            }
        } else if (viewMode == 3) {
            if (PlayerHero.instance.skillList != null) {
                // If skillList is null, listCount keeps whatever value it held before.
                this.listCount = PlayerHero.instance.skillList.size();
            }
        } else if (viewMode != 1 && viewMode != 4) {
            if (this.itemIds != null) {
                this.itemSlots = new Hashtable<>();
                for (int index = 0; index < this.itemIds.length; ++index) {
                    UnitData unit = new UnitData();
                    unit.id = index;
                    unit.name = this.itemNames[index];
                    unit.flags = (short) this.itemTypes[index];
                    SceneManager.getInstance().loadIcon(unit.flags, "sys");
                    this.itemSlots.put(new Integer(unit.id), unit);
                }
                this.listCount = this.itemIds.length;
            }
        } else {
            // Modes 1 and 4 size the grid from soundVolume; their contents come from cacheTable,
            // which drawShortcutSettings reads.
            this.listCount = GameState.getInstance().soundVolume;
        }

        // Round the grid size up to whole rows of 8, with at least 24 cells
        this.listCapacity = this.listCount <= 24 ? 24 : this.listCount + (8 - this.listCount % 8) % 8;
        this.barX = 12;
        // The grid starts 2 pixels below the 32-pixel tab row.
        this.barY = x + 32 + 2;
        this.barWidth = GameConfig.hpBonus - 24;
        // Leaves room at the bottom for the hint line that drawShortcutSettings draws at mpBonus -
        // 31 - fontHeight - 4.
        this.barHeight = GameConfig.mpBonus - this.barY - 31 - GameConfig.fontHeight;
        this.confirmBar = new ItemGrid(this.barX, this.barY, this.barWidth, this.barHeight, this.listCapacity, false);
        this.setPanelState(1, 0, 2);
    }

    /**
     * itemIds keeps the same array as UiConfig.shortcutIds, while names and types are copied into
     * new arrays. shortcutNames and shortcutTypes must be at least as long as shortcutIds.
     */
    public void loadItemData() {
        this.itemIds = UiConfig.shortcutIds;
        this.itemTypes = new byte[this.itemIds.length];
        this.itemNames = new String[this.itemIds.length];

        for (byte index = 0; index < this.itemIds.length; ++index) {
            this.itemNames[index] = UiConfig.shortcutNames[index];
            this.itemTypes[index] = UiConfig.shortcutTypes[index];
        }
    }

    /**
     * Drops the grid and both keyed tables and returns viewMode to 0, so rebuildList has to run
     * again before drawing.
     */
    private void resetState() {
        GameState.getInstance().soundTable = null;
        viewMode = 0;
        this.itemsById = null;
        this.itemSlots = null;
        this.confirmBar = null;
        this.itemNames = null;
        GameState.getInstance().hpValues = null;
        GameState.getInstance().soundTable = null;
    }

    /**
     * Each mode's branch reads the same table that rebuildList keyed for it, so the grid index
     * matches what applyShortcut looks up.
     */
    private void drawShortcutSettings(Graphics graphics) {
        GameScreen2.getInstance().drawTitle(graphics, "Cài đặt phím tắt");
        int frameX = 12;
        int frameWidth = GameConfig.hpBonus - 24;
        int frameY = 44;
        int frameHeight = 23 + GameConfig.fontHeight + 4;
        this.contentY = frameY + 2;

        GraphicsUtil.drawRoundedFrame(frameX, frameY, frameWidth, frameHeight, new int[]{12026667, 14995858, 14995858, 16642234}, true);
        // On pointer devices the key hint is replaced by an empty string.
        GraphicsUtil.drawText(GameScreen2.getInstance().hasPointerEvents ? "" : "Nhấn \"9\" để chuyển thanh phím tắt", GameConfig.hpBonus >> 1, this.contentY + 23 + 1, 9263661, 17);
        TextRenderer.drawAlignedText(GameScreen2.getInstance().hasPointerEvents ? "Phạm vi của chúng tôi" : "Bấm phím số tương ứng để đặt phím tắt", this.barX, GameConfig.mpBonus - 31 - GameConfig.fontHeight - 4, GameConfig.hpBonus - 24, 9263661, 0, true);
        // The current shortcut bar is drawn in the frame at titleY2, on the side held by slotSide.
        SceneManager.getInstance().drawShortcutBar(graphics, this.titleY2, this.contentY + 23);
        SceneManager.getInstance().drawShortcutKeys(graphics, this.titleY2, this.contentY + 23, SceneManager.getInstance().slotSide);
        this.layout.paint(graphics);
        if (viewMode == 0) {
            this.confirmBar.draw(this.itemsById);
        } else if (viewMode == 3) {
            this.confirmBar.drawList(PlayerHero.instance.skillList);
        } else if (viewMode == 1 || viewMode == 4) {
            this.confirmBar.draw(GameState.getInstance().cacheTable);
        } else if (viewMode == 2) {
            this.confirmBar.draw(this.itemSlots);
        }

    }

    /**
     * Rebuilds only when the tab really changed; modes 1 and 4 mark the screen busy and request
     * their list from the server before rebuilding.
     */
    private void updateViewMode() {
        byte selected = this.layout.getSelectedIndex();
        if (viewMode != selected) {
            viewMode = selected;
            switch (viewMode) {
                case 1:
                    GameScreen2.getInstance().setBusy(true);
                    NetworkSender.getInstance().sendRequest((byte) 1, (byte) 0, 0);
                    break;
                case 4:
                    GameScreen2.getInstance().setBusy(true);
                    NetworkSender.getInstance().sendRequest((byte) 1, (byte) 0, 0, -1, (byte) 0);
            }

            this.rebuildList();
        }

    }

    /**
     * The key masks 2 through 256 map to slots 0 through 7, and 512 switches the bar side; only
     * the first pressed key in this order is handled per call.
     */
    private void handleShortcutKey() {
        if (GameScreen2.getInstance().isKeyPressed(2)) {
            this.selectedSlot = 0;
            this.applyShortcut(this.selectedSlot);
        } else if (GameScreen2.getInstance().isKeyPressed(4)) {
            this.selectedSlot = 1;
            this.applyShortcut(this.selectedSlot);
        } else if (GameScreen2.getInstance().isKeyPressed(8)) {
            this.selectedSlot = 2;
            this.applyShortcut(this.selectedSlot);
        } else if (GameScreen2.getInstance().isKeyPressed(16)) {
            this.selectedSlot = 3;
            this.applyShortcut(this.selectedSlot);
        } else if (GameScreen2.getInstance().isKeyPressed(32)) {
            this.selectedSlot = 4;
            this.applyShortcut(this.selectedSlot);
        } else if (GameScreen2.getInstance().isKeyPressed(64)) {
            this.selectedSlot = 5;
            this.applyShortcut(this.selectedSlot);
        } else if (GameScreen2.getInstance().isKeyPressed(128)) {
            this.selectedSlot = 6;
            this.applyShortcut(this.selectedSlot);
        } else if (GameScreen2.getInstance().isKeyPressed(256)) {
            this.selectedSlot = 7;
            this.applyShortcut(this.selectedSlot);
        } else if (GameScreen2.getInstance().isKeyPressed(512)) {
            SceneManager.getInstance().toggleTab();
        }

    }

    /**
     * Does nothing until the resource cache is ready. Mode 3 has no branch, so skills shown in
     * that mode are never bound here.
     */
    private void applyShortcut(int index) {
        int slot = index;
        if (GameState.resourceCache.isReady()) {
            // Each shortcut bar side holds 13 key slots
            byte key = (byte) (GameScreen2.getInstance().slotMapping[slot] + (SceneManager.getInstance().slotSide * 13));
            switch (viewMode) {
                case 0:
                    byte current = this.confirmBar.getCurrentIndex();
                    // Uses the compact key from rebuildList, so the index is first turned into a
                    // sprite and then into its position in roomList by id.
                    Sprite2 sprite = (Sprite2) itemsById.get(new Integer(current));
                    if (sprite != null) {
                        int position = indexOfItem(GameState.getInstance().roomList, sprite.id);
                        // The binding is skipped when the sprite id is no longer found in
                        // roomList.
                        if (position != -1) {
                            SceneManager.getInstance().bindSkill(position, key);
                        }
                    } else {
                        DebugLog.getInstance().log("Error!! 获取快捷键技能列表序号错误!");
                    }
                    break;
                case 1:
                case 4:
                    // In these modes the grid index itself is sent as the item reference.
                    SceneManager.getInstance().bindItem(new Integer(this.confirmBar.getCurrentIndex()), key);
                    break;
                case 2:
                    byte gridIndex = this.confirmBar.getCurrentIndex();
                    if (gridIndex < 0 || gridIndex >= this.itemIds.length) {
                        break;
                    }
                    byte itemId = this.itemIds[gridIndex];
                    SceneManager.getInstance().bindSystem(key, itemId);
                    // Reloads the arrays from UiConfig after the system binding changes.
                    this.loadItemData();
            }
        }
    }

    private void clearItemData() {
        this.itemNames = null;
        GameState.getInstance().hpValues = null;
        GameState.getInstance().soundTable = null;
    }

    /**
     * Returns an empty string unless actionCode is 34 (the rank maps to one of three titles) or 35
     * with a nonzero category (the category number followed by a suffix).
     */
    public String getLabel(Item2 item) {
        String label = "";
        if (actionCode == 34) {
            switch (item.rank) {
                case 1:
                    label = "Giúp đỡ công chúng";
                    break;
                case 2:
                    label = "Phó chúa";
                    break;
                case 3:
                    label = "Người trợ giúp";
            }
        } else if (actionCode == 35 && item.category != 0) {
            label = new StringBuffer().append(item.category).append("Đội").toString();
        }

        return label;
    }

    /**
     * Gives focus to exactly one of the action button, the confirm dialog and the tab layout, or
     * to none for index 3. actionButton and the shared confirmDialog must be non-null. Any other
     * index changes nothing.
     */
    public void selectTab(int index) {
        switch (index) {
            case 0:
                this.actionButton.setFocus(true);
                GameState.getInstance().confirmDialog.setFocus(false);
                this.layout.active = false;
                this.currentTab = 0;
                // Choosing the action button always resets actionCode to 10.
                this.actionCode = 10;
                break;
            case 1:
                this.actionButton.setFocus(false);
                GameState.getInstance().confirmDialog.setFocus(true);
                this.layout.active = false;
                this.currentTab = 1;
                // For action codes -35 and -72 the dialog is refreshed from pendingTable; every
                // other code uses cacheTable.
                if (this.actionCode != -35 && this.actionCode != -72) {
                    this.refreshWithSelection(GameState.getInstance().cacheTable, GameState.getInstance().confirmDialog.getCurrentIndex());
                } else {
                    this.refreshWithSelection(GameState.getInstance().pendingTable, GameState.getInstance().confirmDialog.getCurrentIndex());
                }
                break;
            case 2:
                this.actionButton.setFocus(false);
                GameState.getInstance().confirmDialog.setFocus(false);
                this.layout.active = true;
                this.currentTab = 2;
                break;
            case 3:
                this.actionButton.setFocus(false);
                GameState.getInstance().confirmDialog.setFocus(false);
                this.layout.active = false;
                this.currentTab = 3;
        }

    }

    /**
     * Reads the mode last stored in GameConfig.loginState: 2 builds a buy prompt, 3 a sell prompt,
     * and any other mode shows nothing. In both cases the prompt only opens when the selected key
     * exists in the chosen table.
     */
    public void showTradeConfirm() {
        Object firstEntry = null;
        Object secondEntry = null;
        int exp = 0;
        String name;
        Hashtable table;
        byte selectedKey;
        UnitData unit;
        byte pageId;
        int amount;
        switch (GameConfig.loginState) {
            case 2:
                pageId = GameState.getInstance().pageList.getSelectedIndex();
                table = (Hashtable) GameState.getInstance().rankTable.get(new Integer(pageId));
                selectedKey = GameState.getInstance().errorDialog.getCurrentIndex();
                if (table != null && table.containsKey(new Integer(selectedKey))) {
                    unit = (UnitData) table.get(new Integer(selectedKey));
                    name = unit.name;
                    exp = unit.exp;
                    int price = unit.seed;
                    amount = unit.cost;
                    StringBuffer message = new StringBuffer();
                    message.append("Bạn thực sự muốn chi tiêu");
                    // The total is the unit price times zoomLevel; for example a seed of 50 and a
                    // zoomLevel of 3 gives 150.
                    message.append(price * GameState.getInstance().zoomLevel);
                    message.append("Tiền để mua");
                    message.append(GameState.getInstance().zoomLevel);
                    message.append("Một");
                    message.append(name);
                    message.append("Phải không");
                    // Mode 7 is set before the message opens, and message id 114 is shared by the
                    // buy and sell prompts.
                    ScreenManager.getInstance().setMode((byte) 7);
                    TradeScreen.getInstance().openMessage((byte) 114, message.toString(), (byte) 2);
                }
                break;
            case 3:
                // The sell table is chosen by the category label of the selected tab, not by a
                // page number.
                String category = GameState.getInstance().buttonLabels[getInstance().layout.getSelectedIndex()];
                table = (Hashtable) GameState.getInstance().rewardTable.get(category);
                selectedKey = GameState.getInstance().confirmDialog.getCurrentIndex();
                int soldCount = 0;
                if (table != null && table.containsKey(new Integer(selectedKey))) {
                    unit = (UnitData) table.get(new Integer(selectedKey));
                    String itemName = unit.name;
                    exp = unit.exp;
                    amount = unit.seed;
                    short count = unit.cost;
                    StringBuffer message = new StringBuffer();
                    message.append("Bạn thực sự muốn bán");
                    // The count and its unit word only appear when the unit's cost is above 0.
                    if (count > 0) {
                        message.append(count);
                        message.append("Một");
                    }

                    message.append(amount);
                    message.append("Tiền");
                    message.append(itemName);
                    message.append("Phải không");
                    ScreenManager.getInstance().setMode((byte) 7);
                    TradeScreen.getInstance().openMessage((byte) 114, message.toString(), (byte) 2);
                }
        }

    }

    /**
     * Panel state 4 is set when the focused dialog's selection exists and 100 otherwise. If the
     * dialog lacks focus, the panel state stays as it was, but loginState is still overwritten at
     * the end.
     */
    private void checkRequirement(byte mode) {
        byte selectedKey;
        Hashtable hashtable;
        UnitData unit;
        String label;
        byte pageId;
        switch (mode) {
            case 2:
                if (GameState.getInstance().errorDialog != null && GameState.getInstance().errorDialog.hasFocus()) {
                    pageId = GameState.getInstance().pageList.getSelectedIndex();
                    hashtable = (Hashtable) GameState.getInstance().rankTable.get(new Integer(pageId));
                    selectedKey = GameState.getInstance().errorDialog.getCurrentIndex();
                    if (hashtable != null && hashtable.containsKey(new Integer(selectedKey))) {
                        unit = (UnitData) hashtable.get(new Integer(selectedKey));
                        // A unit mode of 0 or -1 counts as no level, so levelValue2 falls back to
                        // 1.
                        if (unit.mode != 0 && unit.mode != -1) {
                            this.levelReady = true;
                            this.levelValue2 = unit.mode;
                        } else {
                            this.levelReady = false;
                            this.levelValue2 = 1;
                        }

                        this.setPanelState(1, 4, 2);
                    } else {
                        this.setPanelState(1, 100, 2);
                    }
                }
                break;
            case 3:
                if (GameState.getInstance().confirmDialog != null && GameState.getInstance().confirmDialog.hasFocus()) {
                    pageId = this.layout.getSelectedIndex();
                    label = GameState.getInstance().buttonLabels[pageId];
                    hashtable = (Hashtable) GameState.getInstance().rewardTable.get(label);
                    selectedKey = GameState.getInstance().confirmDialog.getCurrentIndex();
                    if (hashtable != null && hashtable.containsKey(new Integer(selectedKey))) {
                        this.setPanelState(1, 4, 2);
                    } else {
                        this.setPanelState(1, 100, 2);
                    }
                }
                break;
            case 4:
            case 5:
            case 6:
            case 7:
            case 8:
            case 9:
            default:
                this.setPanelState(1, 100, 2);
                this.levelReady = false;
        }

        // Stored after every branch so that showTradeConfirm later knows whether a buy (2) or a
        // sell (3) is pending.
        GameConfig.loginState = mode;
    }

    /**
     * Mode 10 looks up the task table by the error dialog's index, and modes 21 to 25 look up the
     * tab's reward category. Unlike checkRequirement, it does not change loginState or levelReady.
     */
    private void checkLevelRequirement(byte mode) {
        byte pageId;
        String label;
        Hashtable table;
        UnitData item;
        byte selectedKey;
        switch (mode) {
            case 10:
                // Dereferences errorDialog with no null check, so that dialog must exist for mode
                // 10.
                selectedKey = GameState.getInstance().errorDialog.getCurrentIndex();
                if (GameState.getInstance().taskTable != null && GameState.getInstance().taskTable.containsKey(new Integer(selectedKey))) {
                    item = (UnitData) GameState.getInstance().taskTable.get(new Integer(selectedKey));
                    if (item.cost != 0 && item.cost != -1) {
                        this.levelValue2 = item.cost;
                    } else {
                        this.levelValue2 = 1;
                    }

                    this.setPanelState(1, 4, 2);
                } else {
                    this.setPanelState(1, 100, 2);
                }
                break;
            case 21:
            case 22:
            case 23:
            case 24:
            case 25:
                pageId = this.layout.getSelectedIndex();
                label = GameState.getInstance().buttonLabels[pageId];
                table = (Hashtable) GameState.getInstance().rewardTable.get(label);
                selectedKey = GameState.getInstance().confirmDialog.getCurrentIndex();
                if (table != null && table.containsKey(new Integer(selectedKey))) {
                    item = (UnitData) table.get(new Integer(selectedKey));
                    if (item.cost != 0 && item.cost != -1) {
                        this.levelValue2 = item.cost;
                    } else {
                        this.levelValue2 = 1;
                    }

                    this.setPanelState(1, 4, 2);
                } else {
                    this.setPanelState(1, 100, 2);
                }
                break;
            default:
                this.setPanelState(1, 100, 2);
        }

    }

    /**
     * Produces the mode values that checkLevelRequirement accepts: tabs 0 to 4 give 21 to 25, and
     * error dialog focus gives 10. When confirmDialog lacks focus, errorDialog must be non-null.
     * Tab indices above 4 leave loginState unchanged.
     */
    public void updateMenuState() {
        if (GameState.getInstance().confirmDialog != null && GameState.getInstance().confirmDialog.hasFocus()) {
            switch (this.layout.getSelectedIndex()) {
                case 0:
                    GameConfig.loginState = 21;
                    break;
                case 1:
                    GameConfig.loginState = 22;
                    break;
                case 2:
                    GameConfig.loginState = 23;
                    break;
                case 3:
                    GameConfig.loginState = 24;
                    break;
                case 4:
                    GameConfig.loginState = 25;
            }
        } else if (GameState.getInstance().errorDialog.hasFocus()) {
            GameConfig.loginState = 10;
        }

    }

    /**
     * Sets the static defaults, including the five category names; unlike clears, it leaves
     * actionType and viewMode alone.
     */
    public static void cinitclone() {
        iconCache = null;
        instance = null;
        actionNames = new String[]{"Trang bị", "Thuốc", "Tài liệu", "Nhiệm vụ", "Kho"};
        initialized = false;
        leftDrawn = 0;
        rightDrawn = 0;
    }

    /**
     * Resets every static field, including viewMode and actionType, and nulls actionNames, which
     * cinitclone fills again.
     */
    public static void clears() {
        iconCache = null;
        instance = null;
        actionNames = null;
        initialized = false;
        actionType = 0;
        leftDrawn = 0;
        rightDrawn = 0;
        viewMode = 0;
    }
}
