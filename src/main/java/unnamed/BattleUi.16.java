/*
 * Drives a battle-side menu screen that handles shortcut assignment, shop buy and sell
 * confirmation, loading of option settings and role labels that depend on the mode. On the
 * shortcut screen, onTabChanged calls rebuildLayout. That method builds the item tables for the
 * chosen tab (indexedItems for inventory, sysItems for system actions) and a fresh InventoryGrid
 * in chargeBar. drawShortcutScreen paints those tables, and handleKeyInput passes a number-key
 * slot to applyRowCount, which binds the selected cell through BattleScreen. The static currentTab
 * ties these steps together. loadItemData must run before the system-action tab is laid out, and
 * rebuildLayout must run before drawing or key handling. Otherwise chargeBar is still null.
 */
package unnamed;
import java.util.Hashtable;

import javax.microedition.lcdui.Graphics;

/**
 * Per-screen state lives in instance fields. The tab, load flag, sprites and action labels are
 * static, so they are shared by every instance and are reset only through cinitclone and clears.
 */
public class BattleUi implements GameScene {
    public static BattleUi instance;
    private Sprite[] arrowSprites;
    public boolean enabled = false;
    /**
     * Set only when the selected buy record's subtype is neither 0 nor -1. The default branch of
     * changeState clears it.
     */
    private boolean isSlidingOpen = false;
    /**
     * Starts at 1 and falls back to 1 whenever the chosen record's subtype or count is 0 or -1.
     * Otherwise it takes that value.
     */
    public int bonusLevel = 1;
    public final String addBlackNameLabel = "Thêm tên màu đen";
    public static Sprite[] sprites;
    public static String[] actionNames;
    private int panelLeft;
    private int panelTop;
    public boolean drawHighlight;
    public boolean isBusy;
    public static boolean loaded;
    public static byte mode2;
    public static byte leftDrawn;
    private int boxX;
    private int boxY;
    private int boxWidth;
    private int boxHeight;
    public BagPanel menuPanel;
    public short scrollOffset3;
    public String[] itemNames2;
    /**
     * Holds the same array as UiStrings.menuActionIds, not a copy. Its length sizes itemNames2,
     * itemCategories and the system-action list. On tab 2 the selected grid index is used as a
     * direct index into it.
     */
    public byte[] byteBuffer;
    private byte[] itemCategories;
    /**
     * Keys run 0, 1, 2 and so on over the inventory units that pass the filter. A grid index here
     * is therefore a compact position, not an inventory position.
     */
    public Hashtable indexedItems;
    private Hashtable sysItems;
    private int itemCount;
    /**
     * Cell count given to the grid. It is always at least 24 and is otherwise padded to a multiple
     * of 8.
     */
    private int listHeight;
    /**
     * The tab strip. Its selected index becomes currentTab on the shortcut screen and picks the
     * category name on the sell path.
     */
    public TabBar cursor = new TabBar();
    /**
     * Rebuilt from scratch by every rebuildLayout and set to null by resetState. Drawing and key
     * handling dereference it without a check.
     */
    public InventoryGrid chargeBar;
    /**
     * 0 is the filtered inventory, 1 and 4 are server-fetched lists, 2 is system actions and 3 is
     * the pending items of BattleUnit.instance.
     */
    public static byte currentTab;
    public int selectedIndex2;
    public static byte pendingTarget;
    public byte mode;
    private String pendingText = "";
    private byte levelFlag;
    private byte luckIdx;
    private byte rowIndex;
    private byte agilityIdx;
    private byte chatFlag;
    private byte charmIdx;
    private byte autoSaveFlag;
    private byte[] colorCodes;
    private byte closeIdx;
    private byte optionIndex;
    private byte filterFlag;
    public final String ratingLabel = "Đánh giá:";
    public final String careerLabel = "Sự nghiệp:";
    private final String currencyLabel = "Sò:";
    public final String removeItemsLabel = "Loại bỏ các mục";
    public final String upgradeSkillLabel = "Nâng cấp kỹ năng";
    public final String writeMessageLabel = "Viết một tin nhắn";
    public final String articleLabel = "Bài viết tinh túy";
    public final String blacklistLabel = "Danh sách đen";
    public final String divorceLabel = "Buộc ly hôn";
    public final String transferLabel = "Chuyển khoản";
    public final String addFriendLabel = "Thêm làm bạn";
    public final String equipLabel = "Trang bị";
    public final String removeLabel = "Dỡ bỏ";
    public final String viewAttributesLabel = "Xem thuộc tính";
    public final String buyLabel = "Mua hàng";
    /**
     * Mirrors the argument of the last setTab call that hit a known case.
     */
    public byte menuState;

    /**
     * Fills the name and icon arrays in parallel with the action ids. menuLabelsList and
     * menuIconIds must be at least as long as menuActionIds, or indexing throws.
     */
    public void loadItemData() {
        this.byteBuffer = UiStrings.menuActionIds;
        this.itemCategories = new byte[this.byteBuffer.length];
        this.itemNames2 = new String[this.byteBuffer.length];
        int i = 0;
        while (i < this.byteBuffer.length) {
            this.itemNames2[i] = UiStrings.menuLabelsList[i];
            this.itemCategories[i] = UiStrings.menuIconIds[i];
            i = (byte)(i + 1);
        }
    }

    /**
     * Does nothing when the tab strip still shows currentTab. Re-selecting the same tab therefore
     * sends no request and keeps the current grid and selection.
     */
    private void onTabChanged() {
        byte i = this.cursor.getSelectedIndex();
        if (currentTab != i) {
            currentTab = i;
            switch (currentTab) {
                case 1: {
                    GameScreen2.getInstance().setPanelVisible(true);
                    // Tabs 1 and 4 make the panel visible and ask the server for their list with
                    // different argument shapes. Their item count later comes from
                    // GameState.itemTotal.
                    NetworkSender.getInstance().sendCommand((byte)1, (byte)0, 0);
                    break;
                }
                case 4: {
                    GameScreen2.getInstance().setPanelVisible(true);
                    NetworkSender.getInstance().sendCommand((byte)1, (byte)0, 0, -1, (byte)0);
                    break;
                }
            }
            // Runs for every real tab change, including tabs that send no request.
            this.rebuildLayout();
        }
    }

    /**
     * Works out the vertical layout from the font height. For example, with fontHeight 12: k = 23
     * + 12 + 4 = 39, l = 44 + 39 = 83, the tab strip top j1 = 83 + 14 = 97, and the grid top boxY
     * = 97 + 32 + 2 = 131. hitPoints serves as the screen width here, since its half is the text
     * centre in drawShortcutScreen.
     */
    private void rebuildLayout() {
        this.panelLeft = BattleScreen.getInstance().menuX;
        this.clearSelection2();
        int i = 12;
        int k = 23 + GameConfig.fontHeight + 4;
        int l = 44 + k;
        int i1 = 2 + GameConfig.fontHeight;
        int j1 = l + i1;
        int k1 = GameConfig.hitPoints - i;
        short word0 = 32;
        // The strip starts at x 6 and is hitPoints - 12 wide and 32 high. It opens on currentTab
        // so the highlighted tab matches the content built below.
        this.cursor.setup((short)6, (short)j1, (short)k1, (short)word0, LayoutConstants.itemTabLabels, currentTab);
        this.cursor.focused = true;
        if (currentTab == 0) {
            if (GameState.getInstance().inventoryList != null) {
                int l1 = 0;
                this.indexedItems = new Hashtable();
                int k2 = 0;
                while (k2 < GameState.getInstance().inventoryList.size()) {
                    Unit i3 = (Unit)GameState.getInstance().inventoryList.elementAt(k2);
                    // Only units with direction > 0 get a key, and the key counter advances only
                    // for them. Skipped units leave no gaps in the keys.
                    if (i3.direction > 0) {
                        this.indexedItems.put(new Integer(l1), i3);
                        l1++;
                        BattleScreen.getInstance().showStat(i3.attack, "prop");
                    }
                    ++k2;
                }
                // The grid size uses the whole inventory size, including units the filter skipped,
                // not the number of keyed entries.
                this.itemCount = GameState.getInstance().inventoryList.size();
            } else {
                // With no inventory list the grid still shows the minimum of 24 empty cells.
                this.itemCount = 24;
            }
        } else if (currentTab == 3) {
            // When pendingItems is null, itemCount keeps whatever the previous tab left in it.
            if (BattleUnit.instance.pendingItems != null) {
                this.itemCount = BattleUnit.instance.pendingItems.size();
            }
        } else if (currentTab == 1 || currentTab == 4) {
            this.itemCount = GameState.getInstance().itemTotal;
        } else if (this.byteBuffer != null) {
            this.sysItems = new Hashtable();
            int i2 = 0;
            while (i2 < this.byteBuffer.length) {
                SaveRecord saverecord = new SaveRecord();
                // The action's position doubles as the table key. Key i therefore matches
                // byteBuffer[i], which applyRowCount reads for the same grid index.
                saverecord.version = i2;
                saverecord.title = this.itemNames2[i2];
                saverecord.code = (short)this.itemCategories[i2];
                BattleScreen.getInstance().showStat(saverecord.code, "sys");
                this.sysItems.put(new Integer(saverecord.version), saverecord);
                ++i2;
            }
            this.itemCount = this.byteBuffer.length;
        }
        // Grid rows hold 8 cells; keep at least 24 cells
        if (this.itemCount <= 24) {
            this.listHeight = 24;
        } else {
            // For example, 30 items give 30 + (8 - 6) = 32 cells. An exact multiple such as 32
            // gives 32 + 8 = 40, which adds a full empty row.
            this.listHeight = this.itemCount + (8 - this.itemCount % 8);
        }
        this.boxX = 12;
        this.boxY = j1 + word0 + 2;
        this.boxWidth = GameConfig.hitPoints - 24;
        // The height left above a footer of 31 pixels plus one font line. The marquee in
        // drawShortcutScreen uses the same offset.
        this.boxHeight = GameConfig.manaPoints - this.boxY - 31 - GameConfig.fontHeight;
        // A new grid replaces the old one, so any previous cell selection is lost on each rebuild.
        this.chargeBar = new InventoryGrid(this.boxX, this.boxY, this.boxWidth, this.boxHeight, this.listHeight, false);
        this.setRgb(1, 0, 2);
    }

    /**
     * byteBuffer and itemCategories stay set. loadItemData must run again before tab 2 is rebuilt,
     * or the null itemNames2 is read.
     */
    private void clearItemData() {
        this.itemNames2 = null;
        GameState.getInstance().cachedMenu = null;
        GameState.getInstance().pendingMenu = null;
    }

    /**
     * Returns to the inventory tab and drops both tables and the grid. rebuildLayout has to run
     * again before anything draws or handles keys.
     */
    private void resetState() {
        GameState.getInstance().pendingMenu = null;
        currentTab = 0;
        this.indexedItems = null;
        this.sysItems = null;
        this.chargeBar = null;
        this.itemNames2 = null;
        GameState.getInstance().cachedMenu = null;
        GameState.getInstance().pendingMenu = null;
    }

    /**
     * Key bits 2, 4, 8 and so on up to 256 map to slots 0 to 7, where slot n is bit 2^(n+1). For
     * example, bit 16 selects slot 3. The else-if chain means only the lowest pressed bit is
     * handled in a frame. Bit 512 switches the BattleScreen sub-mode instead of assigning a slot.
     */
    private void handleKeyInput() {
        if (GameScreen2.getInstance().wasPressed(2)) {
            this.selectedIndex2 = 0;
            this.applyRowCount(this.selectedIndex2);
        } else if (GameScreen2.getInstance().wasPressed(4)) {
            this.selectedIndex2 = 1;
            this.applyRowCount(this.selectedIndex2);
        } else if (GameScreen2.getInstance().wasPressed(8)) {
            this.selectedIndex2 = 2;
            this.applyRowCount(this.selectedIndex2);
        } else if (GameScreen2.getInstance().wasPressed(16)) {
            this.selectedIndex2 = 3;
            this.applyRowCount(this.selectedIndex2);
        } else if (GameScreen2.getInstance().wasPressed(32)) {
            this.selectedIndex2 = 4;
            this.applyRowCount(this.selectedIndex2);
        } else if (GameScreen2.getInstance().wasPressed(64)) {
            this.selectedIndex2 = 5;
            this.applyRowCount(this.selectedIndex2);
        } else if (GameScreen2.getInstance().wasPressed(128)) {
            this.selectedIndex2 = 6;
            this.applyRowCount(this.selectedIndex2);
        } else if (GameScreen2.getInstance().wasPressed(256)) {
            this.selectedIndex2 = 7;
            this.applyRowCount(this.selectedIndex2);
        } else if (GameScreen2.getInstance().wasPressed(512)) {
            BattleScreen.getInstance().cycleSubMode();
        }
    }

    /**
     * The binding is skipped entirely while the feature flag is off.
     */
    private void applyRowCount(int i) {
        int j = i;
        if (!GameState.featureFlags.isEnabled()) {
            return;
        }
        // The key slot is remapped through slotMap, then offset by 13 positions per side. For
        // example, a mapped slot 5 with defaultSide 1 gives 5 + 13 = 18.
        j = GameScreen2.getInstance().slotMap[j];
        byte b0 = (byte)(j + BattleScreen.getInstance().defaultSide * 13);
        switch(currentTab) {
        case 0: {
            byte b1 = this.chargeBar.getSelectedIndex();
            // The compact grid index is turned back into a unit through indexedItems. That unit's
            // level is then located in the full inventory list, and -1 means no match, so nothing
            // is bound.
            Unit unit = (Unit)this.indexedItems.get(new Integer(b1));
            if (unit != null) {
                int k = this.indexOfItem(GameState.getInstance().inventoryList, unit.level);
                if (k == -1) {
                    break;
                }
                BattleScreen.getInstance().updateSkillState(k, b0);
            } else {
                DebugLog.getInstance().log("Error!! \u83b7\u53d6\u5feb\u6377\u952e\u6280\u80fd\u5217\u8868\u5e8f\u53f7\u9519\u8bef!");
            }
            break;
        }
        case 1: {
            // Tabs 1 and 4 pass the raw grid index boxed as an Integer, with no table lookup.
            BattleScreen.getInstance().updateUnitState(new Integer(this.chargeBar.getSelectedIndex()), b0);
            break;
        }
        case 2: {
            // The grid index is treated as a position in the action-id array, matching the keys of
            // sysItems.
            byte b2 = this.byteBuffer[this.chargeBar.getSelectedIndex()];
            BattleScreen.getInstance().changeStateAndSend(b0, b2);
            // Reloads the action names and icons from UiStrings after the change is sent.
            this.loadItemData();
            break;
        }
        // Tab 3 and any unknown tab bind nothing. The switch still reaches tab 4 by value even
        // though its case follows default.
        default: {
            return;
        }
        case 4: {
            BattleScreen.getInstance().updateUnitState(new Integer(this.chargeBar.getSelectedIndex()), b0);
        }
        }
    }

    /**
     * Paints the header, a bordered panel at y 44, a hint line, a footer marquee, the BattleScreen
     * side bar, the tab strip and then the grid contents for the current tab. The hint line is
     * empty on pointer devices, and the marquee text also depends on pointer support.
     */
    private void drawShortcutScreen(Graphics g) {
        GameScreen2.getInstance().drawHeader(g, "Cài đặt phím tắt");
        int j = 12;
        int k = 44;
        int l = 23 + GameConfig.fontHeight + 4;
        int i1 = GameConfig.hitPoints - j * 2;
        // Recomputed on every paint as 46. The side bar is drawn 23 pixels below it, under the
        // bordered title row.
        this.panelTop = k + 2;
        GraphicsUtil.drawBorder(j, k, i1, l, new int[]{12026667, 14995858, 14995858, 16642234}, true);
        GraphicsUtil.drawString(GameScreen2.getInstance().hasPointer ? "" : "Nhấn \"9\" để chuyển thanh phím tắt", GameConfig.hitPoints >> 1, this.panelTop + 23 + 1, 9263661, 17);
        TextWrapper.drawMarquee(GameScreen2.getInstance().hasPointer ? "Phạm vi của chúng tôi" : "Bấm phím số tương ứng để đặt phím tắt", this.boxX, GameConfig.manaPoints - 31 - GameConfig.fontHeight - 4, GameConfig.hitPoints - 24, 9263661, 0, true);
        BattleScreen.getInstance().drawPart(g, this.panelLeft, this.panelTop + 23);
        BattleScreen.getInstance().drawGlyphOffset(g, this.panelLeft, this.panelTop + 23, BattleScreen.getInstance().defaultSide);
        this.cursor.paint(g);
        if (currentTab == 0) {
            this.chargeBar.drawItems(this.indexedItems);
        } else if (currentTab == 3) {
            this.chargeBar.setItems(BattleUnit.instance.pendingItems);
        } else if (currentTab == 1 || currentTab == 4) {
            this.chargeBar.drawItems(GameState.getInstance().cachedItems);
        } else if (currentTab == 2) {
            this.chargeBar.drawItems(this.sysItems);
        }
    }

    /**
     * Moves focus among the bag panel (0), GameState.activeMenu (1), the tab strip (2) and none of
     * them (3). Each case turns the other two off, so at most one has focus. Other values change
     * nothing.
     */
    public void setTab(int i) {
        switch (i) {
            case 0: {
                this.menuPanel.setActive(true);
                GameState.getInstance().activeMenu.setActive(false);
                this.cursor.focused = false;
                this.menuState = 0;
                // Only the bag-panel case changes mode, setting it to 10.
                this.mode = 10;
                break;
            }
            case 1: {
                this.menuPanel.setActive(false);
                GameState.getInstance().activeMenu.setActive(true);
                this.cursor.focused = false;
                this.menuState = 1;
                // Modes -35 and -72 read altItems. Every other mode reads cachedItems, with the
                // menu's current selection passed along.
                this.applyMembership(this.mode == -35 || this.mode == -72 ? GameState.getInstance().altItems : GameState.getInstance().cachedItems, GameState.getInstance().activeMenu.getSelectedIndex());
                break;
            }
            case 2: {
                this.menuPanel.setActive(false);
                GameState.getInstance().activeMenu.setActive(false);
                this.cursor.focused = true;
                this.menuState = 2;
                break;
            }
            case 3: {
                this.menuPanel.setActive(false);
                GameState.getInstance().activeMenu.setActive(false);
                this.cursor.focused = false;
                this.menuState = 3;
                break;
            }
        }
    }

    /**
     * GameConfig.selectedTab picks the path. A value of 2 builds a buy prompt from buyTable, keyed
     * by the shop tab index and then the item index. A value of 3 builds a sell prompt from
     * categoryTable, keyed by the selected tab name and then the menu index. Both paths switch to
     * scene 7 and open dialog 114. A missing table or key, or any other tab value, shows nothing.
     */
    public void confirmTransaction() {
        String s = null;
        Hashtable hashtable = null;
        int i = 0;
        switch (GameConfig.selectedTab) {
            case 2: {
                byte j = GameState.getInstance().tabBar.getSelectedIndex();
                hashtable = (Hashtable)GameState.getInstance().buyTable.get(new Integer(j));
                byte l = GameState.getInstance().itemSelector.getSelectedIndex();
                if (hashtable == null) {
                    break;
                }
                if (hashtable.containsKey(new Integer(l))) {
                    SaveRecord saverecord = (SaveRecord)hashtable.get(new Integer(l));
                    String s1 = saverecord.title;
                    int j1 = saverecord.price;
                    int k2 = saverecord.seed;
                    short word0_1 = saverecord.count;
                    StringBuffer stringbuffer = new StringBuffer();
                    stringbuffer.append("Bạn thực sự muốn chi tiêu");
                    // The total is seed times priceFactor. For example, seed 50 with factor 3
                    // appends 150 and then 3.
                    stringbuffer.append(k2 * GameState.getInstance().priceFactor);
                    stringbuffer.append("Tiền để mua");
                    stringbuffer.append(GameState.getInstance().priceFactor);
                    stringbuffer.append("Một");
                    stringbuffer.append(s1);
                    stringbuffer.append("Phải không");
                    SceneManager.getInstance().setScene((byte)7);
                    TradeScreen.getInstance().showDialog((byte)114, stringbuffer.toString(), (byte)2);
                }
                return;
            }
            case 3: {
                String s2 = GameState.getInstance().tabNames[getInstance().cursor.getSelectedIndex()];
                hashtable = (Hashtable)GameState.getInstance().categoryTable.get(s2);
                byte l2 = GameState.getInstance().activeMenu.getSelectedIndex();
                if (hashtable == null) {
                    break;
                }
                if (hashtable.containsKey(new Integer(l2))) {
                    SaveRecord saverecord = (SaveRecord)hashtable.get(new Integer(l2));
                    String title = saverecord.title;
                    int l1 = saverecord.price;
                    int i3 = saverecord.seed;
                    short short1 = saverecord.count;
                    StringBuffer stringbuffer2 = new StringBuffer();
                    stringbuffer2.append("Bạn thực sự muốn bán");
                    // The quantity appears in the sell prompt only when the record's count is
                    // positive.
                    if (short1 > 0) {
                        stringbuffer2.append(short1);
                        stringbuffer2.append("Một");
                    }
                    stringbuffer2.append(i3);
                    stringbuffer2.append("Tiền");
                    stringbuffer2.append(title);
                    stringbuffer2.append("Phải không");
                    SceneManager.getInstance().setScene((byte)7);
                    TradeScreen.getInstance().showDialog((byte)114, stringbuffer2.toString(), (byte)2);
                }
                return;
            }
        }
    }

    /**
     * The two arrow sprites are loaded only once, from names formed from littlearrow and the
     * index, and are then fixed on frames 1 and 3. The options are rebuilt from ClientConfig on
     * every call.
     */
    private void loadSettings() {
        if (this.arrowSprites == null) {
            this.arrowSprites = new Sprite[2];
            int i = 0;
            while (i < this.arrowSprites.length) {
                this.arrowSprites[i] = ResourceLoader.loadSprite(1, ResourceLoader.formatName("littlearrow", new StringBuffer().append(i).append("").toString()), "littlearrow", "littlearrow", "loading");
                ++i;
            }
            this.arrowSprites[0].setFrame(1);
            this.arrowSprites[1].setFrame(3);
        }
        // Option values are kept 1-based; the index fields below are 0-based
        this.colorCodes = new byte[10];
        // Switches become 1 when on and 2 when off, except full screen, which is inverted: on
        // gives 2. Numeric settings are shifted up by one.
        this.colorCodes[0] = (byte)(ClientConfig.soundOn ? 1 : 2);
        this.colorCodes[1] = (byte)(ClientConfig.musicOn ? 1 : 2);
        this.colorCodes[2] = (byte)(ClientConfig.vibrationOn ? 1 : 2);
        this.colorCodes[3] = (byte)(ClientConfig.notifyOn ? 1 : 2);
        this.colorCodes[4] = (byte)(ClientConfig.shadowOn ? 1 : 2);
        this.colorCodes[5] = (byte)(ClientConfig.fullScreenOn ? 2 : 1);
        this.colorCodes[6] = (byte)(ClientConfig.levelStep + 1);
        this.colorCodes[7] = (byte)(ClientConfig.modeIndex + 1);
        this.colorCodes[8] = (byte)(ClientConfig.textSize + 1);
        this.colorCodes[9] = (byte)(ClientConfig.hintsOn ? 1 : 2);
        // Each index is the value minus one. For example, sound on gives rowIndex 0, full screen
        // on gives chatFlag 1, and levelStep 2 gives value 3 and levelFlag 2.
        this.rowIndex = (byte)(this.colorCodes[0] - 1);
        this.charmIdx = (byte)(this.colorCodes[1] - 1);
        this.luckIdx = (byte)(this.colorCodes[2] - 1);
        this.autoSaveFlag = (byte)(this.colorCodes[3] - 1);
        this.agilityIdx = (byte)(this.colorCodes[4] - 1);
        this.chatFlag = (byte)(this.colorCodes[5] - 1);
        this.levelFlag = (byte)(this.colorCodes[6] - 1);
        this.optionIndex = (byte)(this.colorCodes[7] - 1);
        this.filterFlag = (byte)(this.colorCodes[8] - 1);
        this.closeIdx = (byte)(this.colorCodes[9] - 1);
        DebugLog.getInstance().log(new StringBuffer().append("blnBusiness:").append(ClientConfig.businessTag).toString());
    }

    /**
     * Always records b as GameConfig.selectedTab at the end, even when a case exits early.
     * confirmTransaction later reads that value.
     */
    private void changeState(byte b) {
        switch (b) {
            case 2: {
                // With no active item selector, this exits before setRgb, so the previous colour
                // state stays.
                if (GameState.getInstance().itemSelector == null || !GameState.getInstance().itemSelector.isActive()) {
                    break;
                }
                byte byte0 = GameState.getInstance().tabBar.getSelectedIndex();
                Hashtable hashtable = (Hashtable)GameState.getInstance().buyTable.get(new Integer(byte0));
                byte byte1 = GameState.getInstance().itemSelector.getSelectedIndex();
                if (hashtable != null && hashtable.containsKey(new Integer(byte1))) {
                    SaveRecord saverecord = (SaveRecord)hashtable.get(new Integer(byte1));
                    // Buy records whose subtype is neither 0 nor -1 turn the slider on and use the
                    // subtype as bonusLevel. The others reset it to off and 1.
                    if (saverecord.subtype != 0 && saverecord.subtype != -1) {
                        this.isSlidingOpen = true;
                        this.bonusLevel = saverecord.subtype;
                    } else {
                        this.isSlidingOpen = false;
                        this.bonusLevel = 1;
                    }
                    // The second argument is 4 when a record exists for the selection and 100
                    // otherwise, here and in the other branches.
                    this.setRgb(1, 4, 2);
                    break;
                }
                this.setRgb(1, 100, 2);
                break;
            }
            case 3: {
                if (GameState.getInstance().activeMenu == null || !GameState.getInstance().activeMenu.isActive()) {
                    break;
                }
                byte byte2 = this.cursor.getSelectedIndex();
                String s1 = GameState.getInstance().tabNames[byte2];
                Hashtable hashtable2 = (Hashtable)GameState.getInstance().categoryTable.get(s1);
                byte byte3 = GameState.getInstance().activeMenu.getSelectedIndex();
                // The sell path only checks that a record exists. It leaves bonusLevel and
                // isSlidingOpen as they were.
                if (hashtable2 != null && hashtable2.containsKey(new Integer(byte3))) {
                    this.setRgb(1, 4, 2);
                    break;
                }
                this.setRgb(1, 100, 2);
                break;
            }
            default: {
                this.setRgb(1, 100, 2);
                this.isSlidingOpen = false;
            }
        }
        GameConfig.selectedTab = b;
    }

    /**
     * Codes 21 to 25 are the values updateMenuState stores for tab strip indexes 0 to 4. Code 10
     * is the one it stores for the item selector. Unlike changeState, no path checks that the menu
     * or selector is active, so whichever one it reads must be non-null.
     */
    private void applyTheme(byte byte0) {
        switch (byte0) {
            case 21:
            case 22:
            case 23:
            case 24:
            case 25: {
                int i = cursor.getSelectedIndex();
                String s = GameState.getInstance().tabNames[i];
                Hashtable hashtable2 = (Hashtable)GameState.getInstance().categoryTable.get(s);
                byte byte1 = GameState.getInstance().activeMenu.getSelectedIndex();
                if (hashtable2 != null) {
                    if (hashtable2.containsKey(new Integer(byte1))) {
                        SaveRecord saverecord2 = (SaveRecord)hashtable2.get(new Integer(byte1));
                        // For sell categories the bonus comes from the record's count, not its
                        // subtype.
                        if (saverecord2.count != 0 && saverecord2.count != -1) {
                            this.bonusLevel = saverecord2.count;
                        } else {
                            this.bonusLevel = 1;
                        }
                        this.setRgb(1, 4, 2);
                    } else {
                        this.setRgb(1, 100, 2);
                    }
                } else {
                    this.setRgb(1, 100, 2);
                }
                break;
            }
            case 10: {
                // Reads npcItems, keyed by the selector index, rather than the per-tab buy tables.
                byte byte1 = GameState.getInstance().itemSelector.getSelectedIndex();
                if (GameState.getInstance().npcItems != null) {
                    if (GameState.getInstance().npcItems.containsKey(new Integer(byte1))) {
                        SaveRecord saverecord = (SaveRecord)GameState.getInstance().npcItems.get(new Integer(byte1));
                        if (saverecord.count != 0 && saverecord.count != -1) {
                            this.bonusLevel = saverecord.count;
                        } else {
                            this.bonusLevel = 1;
                        }
                        this.setRgb(1, 4, 2);
                    } else {
                        this.setRgb(1, 100, 2);
                    }
                } else {
                    this.setRgb(1, 100, 2);
                }
                break;
            }
            default:
                this.setRgb(1, 100, 2);
        }
    }

    /**
     * An active menu maps tab indexes 0 to 4 onto codes 21 to 25, and a higher index leaves
     * selectedTab unchanged. Otherwise an active item selector gives 10. itemSelector must be
     * non-null whenever activeMenu is null or inactive.
     */
    public void updateMenuState() {
        if (GameState.getInstance().activeMenu != null && GameState.getInstance().activeMenu.isActive()) {
            switch (cursor.getSelectedIndex()) {
                case 0: {
                    GameConfig.selectedTab = 21;
                    break;
                }
                case 1: {
                    GameConfig.selectedTab = 22;
                    break;
                }
                case 2: {
                    GameConfig.selectedTab = 23;
                    break;
                }
                case 3: {
                    GameConfig.selectedTab = 24;
                    break;
                }
                case 4: {
                    GameConfig.selectedTab = 25;
                    break;
                }
            }
        } else if (GameState.getInstance().itemSelector.isActive()) {
            GameConfig.selectedTab = 10;
        }
    }

    /**
     * Mode 34 turns states 1 to 3 into fixed titles. Mode 35 prefixes a nonzero direction number
     * to a suffix. Every other case returns the empty string.
     */
    public String getRoleName(UnitStats unitstats) {
        String s = "";
        if (this.mode == 34) {
            switch (unitstats.state) {
                case 1: {
                    s = "Giúp đỡ công chúng";
                    break;
                }
                case 2: {
                    s = "Phó chúa";
                    break;
                }
                case 3: {
                    s = "Người trợ giúp";
                    break;
                }
            }
        } else if (this.mode == 35 && unitstats.direction != 0) {
            s = new StringBuffer().append(unitstats.direction).append("Đội").toString();
        }
        return s;
    }

    /**
     * Restores the static defaults and recreates the five action labels. Unlike clears, it leaves
     * mode2 and currentTab as they were.
     */
    public static void cinitclone() {
        BattleUi.sprites = null;
        BattleUi.instance = null;
        BattleUi.actionNames = new String[] { "Trang bị", "Thuốc", "Tài liệu", "Nhiệm vụ", "Kho" };
        BattleUi.loaded = false;
        BattleUi.leftDrawn = 0;
        BattleUi.pendingTarget = 0;
    }

    /**
     * Also sets actionNames to null. cinitclone has to run before anything reads those labels
     * again.
     */
    public static void clears() {
        BattleUi.sprites = null;
        BattleUi.instance = null;
        BattleUi.actionNames = null;
        BattleUi.loaded = false;
        BattleUi.mode2 = 0;
        BattleUi.leftDrawn = 0;
        BattleUi.pendingTarget = 0;
        BattleUi.currentTab = 0;
    }
}
