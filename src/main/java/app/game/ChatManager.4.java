/*
 * Builds and paints the game's list-style panels: a tabbed list chosen by the selected tab, a
 * quest list, a backpack with an item grid, chat and item panels that share a grid, a points
 * store, text and detail views, and a selectable entry list with an optional caption. Most data
 * lives in the GameState singleton. The ScrollMenu in layout supplies the selected tab index,
 * which several draw methods copy into GameState.flashState and mode2 before choosing which vector
 * to draw. initComponents builds layout2, actionButton and the shared GameState.confirmDialog,
 * which the backpack, chat and item panels paint, and layoutItems sets the listTop2 and pageSize
 * that drawEntryList reads. Two private filters split roomList and playerList by Sprite2.level
 * into npcList and monsterList.
 */
package app.game;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public class ChatManager implements GameScreen {
  public boolean active = false;
  public boolean needsRefresh;
  /**
   * Fixed UI labels; they are final instance fields, so every instance holds the same text.
   */
  public final String careerLabel = "Sự nghiệp:";
  public final String labelRemoveItems = "Loại bỏ các mục";
  public final String useLabel = "Sử dụng";
  public final String backLabel2 = "Trở về";
  public final String writeMessageLabel = "Viết một tin nhắn";
  public final String articleLabel = "Bài viết tinh túy";
  public final String removeLabel = "Từ bỏ";
  public final String higherRankLabel = "Vị trí thăng tiến";
  public final String lowerRankLabel = "Vị trí thấp hơn";
  public final String labelLeaveGang = "Thoát khỏi băng đảng";
  public final String deletePlayerLabel = "Xóa người chơi";
  public final String dismissLabel = "Dỡ bỏ";
  public final String buyLabel = "Mua hàng";
  /**
   * Highlight row within the visible page; drawEntryList paints the highlight bar at listTop2 +
   * cursorIndex * fontHeight.
   */
  public short cursorIndex;
  /**
   * Index of the first entry shown when a list is longer than a page; drawEntryList reads
   * entries2[index + scrollOffset].
   */
  public short scrollOffset;
  /**
   * Row count handed to paged draws and the header indicator; drawSkillPanel recomputes it on
   * every paint from its lower frame's height.
   */
  public byte visibleRows;
  /**
   * Rows drawn by drawEntryList, set by layoutItems either from the free height or to the full
   * entry count when everything fits.
   */
  public byte pageSize;
  public byte actionCode;
  private short panelHeight2;
  public int scrollbarWidth;
  public String title = "";
  /**
   * Tab labels handed to layout.init in initComponents.
   */
  public String[] currentItems;
  private String pendingText = "";
  /**
   * Entries drawn by drawEntryList; the length also feeds the header's scroll indicator, counting
   * 0 when the array is null.
   */
  public String[] entries2;
  public String caption;
  public String[] wrappedLines;
  /**
   * Size of the vector for the current flashState, recomputed by updateItemCount.
   */
  public short itemCount2;
  public byte actionMode;
  /**
   * Y of the first list row, set by layoutItems and read by drawEntryList.
   */
  private short listTop2;
  public byte mode;
  public Vector entries;
  /**
   * Tab menu whose getSelected() value picks the list, image count and label key in most draw
   * methods.
   */
  public ScrollMenu layout = new ScrollMenu();
  public ScrollList actionHandler;
  private byte actionType;
  private String[] captions;
  public byte mode2;
  private GridTable layout2;
  private short layoutGap = 6;
  private short layoutColumns = 1;
  /**
   * Row weights for the six-row layout2 grid, with a different split when GameConfig.mpBonus is at
   * most 250; the backpack code reads rows 2 to 5.
   */
  private short[] layoutWeights = GameConfig.mpBonus <= 250 ? new short[] { 10, 50, 15, 15, 0, 10 } : new short[] { 10, 40, 10, 25, 5, 10 };
  private short[] layoutSpans = new short[] { 1 };
  public BagPanel actionButton;
  /**
   * When true, initComponents starts a blocking selection flow with focus on the item grid instead
   * of the tab menu.
   */
  private boolean confirmPending;
  private GridTable frame;

  // Collects the level-1 entries of the room and player lists into the NPC list.
  private void buildTypeOneList() {
    // With a null roomList, count is 0 and the loop never runs, so playerList is never read.
    // Example: 3 rooms and 2 players give count 5; indices 0 to 2 read roomList and 3 to 4 read
    // playerList at i - 3.
    int count = (GameState.getInstance().roomList == null ? 0 : GameState.getInstance().roomList.size() + (GameState.getInstance().playerList == null ? 0 : GameState.getInstance().playerList.size()));
    // npcList is replaced by a fresh Vector on every call, so entries from an earlier build never
    // carry over.
    GameState.getInstance().npcList = new Vector();
    for (int i = 0; i < count; i++) {
      if (i < GameState.getInstance().roomList.size()) {
        if (((Sprite2)GameState.getInstance().roomList.elementAt(i)).level == 1)
          GameState.getInstance().npcList.addElement(GameState.getInstance().roomList.elementAt(i)); 
        // Room indices never fall through to the player branch.
        continue;
      } 
      // Player indices are shifted down by the room count; the null check matters because count
      // can include rooms alone.
      if (GameState.getInstance().playerList != null && ((Sprite2)GameState.getInstance().playerList.elementAt(i - GameState.getInstance().roomList.size())).level == 1)
        GameState.getInstance().npcList.addElement(GameState.getInstance().playerList.elementAt(i - GameState.getInstance().roomList.size())); 
    } 
  }
  
  // Collects the level-2 entries of the room and player lists into the monster list.
  private void buildTypeTwoList() {
    // Same index scheme as buildTypeOneList, keeping level 2 instead of level 1.
    int count = (GameState.getInstance().roomList == null ? 0 : GameState.getInstance().roomList.size() + (GameState.getInstance().playerList == null ? 0 : GameState.getInstance().playerList.size()));
    // monsterList is rebuilt from scratch on every call.
    GameState.getInstance().monsterList = new Vector();
    for (int i = 0; i < count; i++) {
      if (i < GameState.getInstance().roomList.size()) {
        if (((Sprite2)GameState.getInstance().roomList.elementAt(i)).level == 2)
          GameState.getInstance().monsterList.addElement(GameState.getInstance().roomList.elementAt(i)); 
        continue;
      } 
      if (GameState.getInstance().playerList != null && ((Sprite2)GameState.getInstance().playerList.elementAt(i - GameState.getInstance().roomList.size())).level == 2)
        GameState.getInstance().monsterList.addElement(GameState.getInstance().playerList.elementAt(i - GameState.getInstance().roomList.size())); 
    } 
  }
  
  /**
   * Linear search by Sprite2.id that returns the first matching position, or -1 when the vector is
   * null or nothing matches. Every element must be a Sprite2, or the cast throws
   * ClassCastException.
   */
  public static int indexOfItem(Vector vector, int id) {
    int index = -1;
    if (vector != null) {
      for (int i = 0; i < vector.size(); i++) {
        if (((Sprite2)vector.elementAt(i)).id == id)
          return i; 
      } 
      return index;
    } 
    return index;
  }

  /**
   * Lazily creates itemList with three fresh UnitData entries; an existing itemList, whatever its
   * size, is left untouched.
   */
  public void initTabs() {
    if (GameState.getInstance().itemList == null) {
      GameState.getInstance().itemList = new Vector(3);
      for (int i = 0; i < 3; i++)
        GameState.getInstance().itemList.insertElementAt(new UnitData(), i); 
    } 
  }
  
  /**
   * Sets itemCount2 to the size of the vector for the current GameState.flashState: 0 guild, 1
   * event, 2 quest, 3 buff, 4 task, 5 mail, 6 auction, 7 skill, 8 trade. Every known state passes
   * the same arguments to setLayoutParams. Unlike drawTabContent, this reads flashState and never
   * writes it.
   */
  public void updateItemCount() {
    // Reset first, so a null list or an unknown state leaves the count at 0.
    this.itemCount2 = 0;
    byte selected = this.layout.getSelected();
    if (mode2 != selected)
      mode2 = selected; 
    if (GameState.getInstance().flashState == 0) {
      if (GameState.getInstance().guildList != null)
        this.itemCount2 = (short)GameState.getInstance().guildList.size(); 
      setLayoutParams(1, 4, 2);
    } else if (GameState.getInstance().flashState == 6) {
      if (GameState.getInstance().auctionList != null)
        this.itemCount2 = (short)GameState.getInstance().auctionList.size(); 
      setLayoutParams(1, 4, 2);
    } else if (GameState.getInstance().flashState == 2) {
      if (GameState.getInstance().questList != null)
        this.itemCount2 = (short)GameState.getInstance().questList.size(); 
      setLayoutParams(1, 4, 2);
    } else if (GameState.getInstance().flashState == 5) {
      if (GameState.getInstance().mailList != null)
        this.itemCount2 = (short)GameState.getInstance().mailList.size(); 
      setLayoutParams(1, 4, 2);
    } else if (GameState.getInstance().flashState == 4) {
      if (GameState.getInstance().taskList != null)
        this.itemCount2 = (short)GameState.getInstance().taskList.size(); 
      setLayoutParams(1, 4, 2);
    } else if (GameState.getInstance().flashState == 1) {
      if (GameState.getInstance().eventList != null)
        this.itemCount2 = (short)GameState.getInstance().eventList.size(); 
      setLayoutParams(1, 4, 2);
    } else if (GameState.getInstance().flashState == 3) {
      if (GameState.getInstance().buffList != null)
        this.itemCount2 = (short)GameState.getInstance().buffList.size(); 
      setLayoutParams(1, 4, 2);
    } else if (GameState.getInstance().flashState == 8) {
      if (GameState.getInstance().tradeList != null)
        this.itemCount2 = (short)GameState.getInstance().tradeList.size(); 
      setLayoutParams(1, 4, 2);
    } else if (GameState.getInstance().flashState == 7) {
      if (GameState.getInstance().skillList != null)
        this.itemCount2 = (short)GameState.getInstance().skillList.size(); 
      setLayoutParams(1, 4, 2);
    } 
  }
  
  /**
   * Clears captions and actionType back to null and 0.
   */
  private void resetCache() {
    this.captions = null;
    this.actionType = 0;
  }
  
  /**
   * Writes the selected tab index into GameState.flashState and mode2 on every paint, so
   * updateItemCount follows the last tab drawn. Lists start 8 pixels below layout.rowEnd, and a
   * null list leaves only the titled panel.
   */
  private void drawTabContent(Graphics graphics) {
    paintTitledPanel(graphics, "Trò chuyện");
    GameState.getInstance().flashState = this.layout.getSelected();
    this.mode2 = this.layout.getSelected();
    if (GameState.getInstance().flashState == 0) {
      if (GameState.getInstance().guildList != null)
        drawItemList(graphics, GameState.getInstance().guildList, this.layout.rowEnd + 8); 
    } else if (GameState.getInstance().flashState == 2) {
      if (GameState.getInstance().questList != null)
        drawItemList(graphics, GameState.getInstance().questList, this.layout.rowEnd + 8); 
    } else if (GameState.getInstance().flashState == 6) {
      if (GameState.getInstance().auctionList != null)
        drawItemList(graphics, GameState.getInstance().auctionList, this.layout.rowEnd + 8); 
    } else if (GameState.getInstance().flashState == 5) {
      if (GameState.getInstance().mailList != null)
        drawItemList(graphics, GameState.getInstance().mailList, this.layout.rowEnd + 8); 
    } else if (GameState.getInstance().flashState == 4) {
      if (GameState.getInstance().taskList != null)
        drawItemList(graphics, GameState.getInstance().taskList, this.layout.rowEnd + 8); 
    } else if (GameState.getInstance().flashState == 1) {
      if (GameState.getInstance().eventList != null)
        drawItemList(graphics, GameState.getInstance().eventList, this.layout.rowEnd + 8); 
    } else if (GameState.getInstance().flashState == 3) {
      if (GameState.getInstance().buffList != null)
        drawItemList(graphics, GameState.getInstance().buffList, this.layout.rowEnd + 8); 
    } else if (GameState.getInstance().flashState == 8) {
      if (GameState.getInstance().tradeList != null)
        drawItemList(graphics, GameState.getInstance().tradeList, this.layout.rowEnd + 8); 
    } else if (GameState.getInstance().flashState == 7) {
      if (GameState.getInstance().skillList != null)
        drawItemList(graphics, GameState.getInstance().skillList, this.layout.rowEnd + 8); 
    } 
  }
  
  public void drawQuestPanel(Graphics graphics) {
    paintTitledPanel(graphics, "Nhiệm vụ");
    this.mode2 = this.layout.getSelected();
    // List rows begin one font height plus 4 below the tab row, leaving room for the header strip
    // drawn at rowEnd + 2.
    int footerY = this.layout.rowEnd + GameConfig.fontHeight + 4;
    int headerHeight = GameConfig.fontHeight + 2;
    // Width is reserved for the scrollbar only while the slider shows, so the header frame narrows
    // and the right-aligned column shifts left by that width.
    this.scrollbarWidth = GameScreen2.getInstance().sliderVisible ? (int)ScrollList.barWidth : 0;
    GraphicsUtil.drawRoundedFrame(10, this.layout.rowEnd + 2, this.frame.getCell(2, 1).getWidth() - 12 - 8 - this.scrollbarWidth, headerHeight, new int[] { 15195580 }, true);
    GraphicsUtil.drawText("Tên nhiệm vụ", 12, this.layout.rowEnd + 2, 0, 20);
    // Only tab 1 adds the right-aligned second column.
    if (this.mode2 == 1)
      GraphicsUtil.drawText("Điạ điểm", GameConfig.hpBonus - 12 - this.scrollbarWidth, this.layout.rowEnd + 2, 0, 24); 
    // Tab 0 pages through historyList and every other tab through entries, using the shared
    // cursor, offset and row count.
    drawPagedList(graphics, this.actionCode, (this.mode2 == 0) ? GameState.getInstance().historyList : this.entries, (short)12, (short)footerY, this.cursorIndex, this.scrollOffset, this.visibleRows);
    // Centred horizontally one font height plus 4 above the bottom edge, showing maxPlayers over
    // minPlayers.
    GraphicsUtil.drawText("NV tuần hoàn: " + GameState.getInstance().maxPlayers + "/" + GameState.getInstance().minPlayers, GameConfig.hpBonus >> 1, GameConfig.mpBonus - GameConfig.fontHeight - 4, 0, 17);
  }
  
  private void drawInventoryPanel(Graphics graphics) {
    UiRenderer.getInstance().drawBackground(13866046);
    this.layout.getSelected();
    UiRenderer.getInstance().drawTitledBox(graphics, "Ba lô", 9263661, Drawable.centerX, 0, Drawable.panelHeight, 30);
    // The background panel spans layout2 rows 2 through 5, so its height is the sum of those four
    // cell heights.
    UiRenderer.getInstance().drawPanel(this.layout2.getCell(2, 1).getX(), this.layout2.getCell(2, 1).getY(), GameConfig.hpBonus, this.layout2.getCell(2, 1).getHeight() + this.layout2.getCell(3, 1).getHeight() + this.layout2.getCell(4, 1).getHeight() + this.layout2.getCell(5, 1).getHeight(), new int[] { 8142636, 14995858, 16314576 });
    this.layout.paint(graphics);
    this.actionButton.paintSlots(graphics);
    this.actionButton.paint(graphics, GameState.getInstance().inputHandler);
    // The grid's count follows soundVolume; actionCode -35 or -72 draws pendingTable, any other
    // value cacheTable.
    GameState.getInstance().confirmDialog.setCount(GameState.getInstance().soundVolume);
    GameState.getInstance().confirmDialog.draw((this.actionCode == -35 || this.actionCode == -72) ? GameState.getInstance().pendingTable : GameState.getInstance().cacheTable);
    // Only a focused grid is refreshed.
    if (GameState.getInstance().confirmDialog.isFocused())
      GameState.getInstance().confirmDialog.refresh(); 
    drawCountBadge(graphics, PlayerHero.instance.instanceCount, -1, this.panelHeight2, true);
  }
  
  public void initComponents() {
    this.layout2 = new GridTable((short)0, (short)0, GameConfig.hpBonus, GameConfig.mpBonus, this.layoutGap, this.layoutColumns, this.layoutWeights, this.layoutSpans);
    int container = 127;
    // listWidth is the screen width less 139; the menu starts at x 133, 6 pixels right of
    // container.
    int listWidth = GameConfig.hpBonus - 115 - 24;
    this.layout.init((short)(container + 6), (short)(this.layout2.getCell(2, 1).getY() + 12), (short)listWidth, (short)32, this.currentItems, this.actionMode);
    // The bag panel sits 18 pixels right of and 12 below the origin of layout2 cell (2, 1).
    this.actionButton = new BagPanel((short)(this.layout2.getCell(2, 1).getX() + 12 + 6), (short)(this.layout2.getCell(2, 1).getY() + 12), true, true, true, false);
    this.actionButton.setGridLayout(24, (short)(GameConfig.mpBonus - 38 - 18 - 12), 3);
    // Replaces the shared GameState.confirmDialog. Its top depends on layout.rowEnd, so
    // layout.init must run first. Height example: mpBonus 320 and rowEnd 80 give 320 - 38 - 80 -
    // 24 - 18 - 12 = 148.
    GameState.getInstance().confirmDialog = new ItemGrid((container + 12), (this.layout.rowEnd + 6), (listWidth - 24), (short)(GameConfig.mpBonus - 38 - this.layout.rowEnd - 24) - 18 - 12, GameState.getInstance().soundVolume, false);
    // Restores the grid's remembered selection when lastTab holds one.
    if (GameState.getInstance().lastTab != -1)
      GameState.getInstance().confirmDialog.selectIndex(GameState.getInstance().lastTab, true); 
    // The pending flow puts the game in ingame state, sends a dispatch, disables the menu, focuses
    // the grid and shows a blocking prompt.
    if (this.confirmPending) {
      GameScreen2.getInstance().setIngame(true);
      NetworkSender.getInstance().dispatch((byte)1, (byte)0, 0, -1, (byte)0);
      this.layout.active = false;
      GameState.getInstance().confirmDialog.setFocused(true);
      showBlockingDialog("Vui lòng chọn đá quý bạn muốn đặt.");
    } else {
      // Otherwise the menu takes input only when no grid selection was remembered.
      this.layout.active = (GameState.getInstance().lastTab == -1);
    } 
  }
  
  public void drawChatPanel(Graphics graphics) {
      // The header's scroll indicator counts entries2, 0 when null.
      GameScreen2.getInstance().drawTitledPanelBottom(graphics, this.title, 9263661, entries2 == null ? 0 : entries2.length, getSelectedRow(), this.visibleRows);
    GameState.getInstance().errorDialog.setCount(GameState.getInstance().loadedCount);
    GameState.getInstance().errorDialog.draw(GameState.getInstance().taskTable);
    if (this.layout != null && GameState.getInstance().confirmDialog != null) {
      this.layout.paint(graphics);
      // The selected tab indexes imageData for the grid's count and buttonLabels for the
      // sessionTable key; the grid is drawn only when that key has a table.
      byte imageId = GameState.getInstance().imageData[this.layout.getSelected()];
      GameState.getInstance().confirmDialog.setCount(imageId);
      String labelKey = GameState.getInstance().buttonLabels[this.layout.getSelected()];
      Hashtable labelTable = (Hashtable)GameState.getInstance().sessionTable.get(labelKey);
      if (labelTable != null)
        GameState.getInstance().confirmDialog.draw(labelTable); 
    } 
    // errorDialog wins: when both grids are focused, only it is refreshed.
    if (GameState.getInstance().errorDialog.isFocused()) {
      GameState.getInstance().errorDialog.refresh();
    } else if (GameState.getInstance().confirmDialog.isFocused()) {
      GameState.getInstance().confirmDialog.refresh();
    } 
    // The badge sits one pixel lower than in drawInventoryPanel.
    drawCountBadge(graphics, PlayerHero.instance.instanceCount, -1, this.panelHeight2 + 1, true);
  }
  
  public void drawItemPanel(Graphics graphics) {
    GameScreen2.getInstance().drawTitledPanelBottom(graphics, this.title, 9263661, this.entries2 == null ? 0 : this.entries2.length, getSelectedRow(), this.visibleRows);
    GameState.getInstance().pageList.paint(graphics);
    // rankTable is keyed by an Integer of the page list's selection; a missing entry counts as 0
    // ranks.
    Hashtable rankEntries = (Hashtable)GameState.getInstance().rankTable.get(new Integer(GameState.getInstance().pageList.getSelected()));
    int size = rankEntries == null ? 0 : rankEntries.size();
    int rowsToShow;
    // Show at least 16 slots, otherwise round up to a full row of 8.
    if (size < 16) {
      rowsToShow = 16;
    } else {
      // Example: 17 entries give 2 * 8 + 8 = 24 slots, and 24 entries give exactly 24.
      rowsToShow = size / 8 * 8 + (size % 8 == 0 ? 0 : 8);
    } 
      GameState.getInstance().errorDialog.setCount(rowsToShow);
    if (rankEntries != null)
      GameState.getInstance().errorDialog.draw(rankEntries); 
    // Same tab-driven grid drawing as drawChatPanel, run after the rank grid.
    this.layout.paint(graphics);
    byte imageId = GameState.getInstance().imageData[this.layout.getSelected()];
      GameState.getInstance().confirmDialog.setCount(imageId);
    String labelKey = GameState.getInstance().buttonLabels[this.layout.getSelected()];
    Hashtable labelTable = (Hashtable)GameState.getInstance().sessionTable.get(labelKey);
    if (labelTable != null)
      GameState.getInstance().confirmDialog.draw(labelTable); 
    if (GameState.getInstance().errorDialog.isFocused()) {
      GameState.getInstance().errorDialog.refresh();
    } else if (GameState.getInstance().confirmDialog.isFocused()) {
      GameState.getInstance().confirmDialog.refresh();
    } 
    drawCountBadge(graphics, PlayerHero.instance.instanceCount, -1, this.panelHeight2 + 1, true);
  }

  public void drawStorePanel(Graphics graphics) {
    int textColor = 6896918;
    paintTitledPanel(graphics, "Cửa hàng điểm");
    // innerWidth is the vertical space from two pixels under the tab row to 31 above the bottom,
    // halved between an upper frame for the item grid and a lower frame for wrapped text. Example:
    // mpBonus 320, rowEnd 80 and fontHeight 16 give innerWidth 205 and rightX 82 + 102 + 2 + 8 =
    // 194.
    int innerWidth = GameConfig.mpBonus - 31 - (this.layout.rowEnd + 2) - 2;
    int rightX = this.layout.rowEnd + 2 + (innerWidth >> 1) + 2 + (GameConfig.fontHeight >> 1);
    GraphicsUtil.drawRoundedFrame(14, this.layout.rowEnd + 2 + 4, this.frame.getCell(2, 1).getWidth() - 12 - 16, (innerWidth >> 1) - 4 - (GameConfig.fontHeight >> 1), new int[] { 12026667, 14995858, 16642234 }, true);
    // shopTable is keyed by an Integer of the selected tab index.
    GameState.getInstance().confirmDialog.draw((Hashtable)GameState.getInstance().shopTable.get(new Integer(this.layout.getSelected()))); 
    GraphicsUtil.drawRoundedFrame(14, rightX, this.frame.getCell(2, 1).getWidth() - 12 - 16, (innerWidth >> 1) - 6 - (GameConfig.fontHeight >> 1), new int[] { 12026667, 14995858, 16642234 }, true);
    
    // The item type names sit in the gap between the two frames.
    TextRenderer.drawAlignedText(GameState.itemTypeNames, 14, this.layout.rowEnd + 2 + (innerWidth >> 1) + 2 - (GameConfig.fontHeight >> 1), this.frame.getCell(2, 1).getWidth() - 12 - 16, 16711680, 0, true);
    // Wrapped lines start 4 pixels inside the lower frame.
    TextRenderer.drawScrollingLines(graphics, this.wrappedLines, 22, rightX + 4, (innerWidth >> 1) - 6 - GameConfig.fontHeight, textColor, 20);
    drawFooterText(graphics, GameConfig.netState, -1, this.panelHeight2, false);
  }
  
  public void drawDetailPanel(Graphics graphics) {
    int textColor = 6896918;
    GameScreen2.getInstance().drawHeader(graphics, this.title);
    int leftWidth = GameConfig.mpBonus >> 2;
    // Wrapped lines start at y 42, below the header, with height mpBonus - 66.
    TextRenderer.drawScrollingLines(graphics, this.wrappedLines, 18, 42, GameConfig.mpBonus - 28 - 38, textColor, 20);
    drawFooterText(graphics, GameConfig.netState, -1, this.panelHeight2, false);
  }
  
  public void drawTextPanel(Graphics graphics) {
    int color = 65280;
    GameScreen2.getInstance().drawHeader(graphics, this.title);
    int leftWidth = GameConfig.mpBonus >> 2;
    int rowHeight = 28;
    // The list receives the lines again on every paint; nothing is drawn through it while
    // wrappedLines is null.
    if (this.wrappedLines != null) {
      this.actionHandler.setLines(this.wrappedLines);
      this.actionHandler.paint(graphics);
    } 
    drawFooterText(graphics, GameConfig.netState, -1, this.panelHeight2, false);
  }
  
  // Computes the list top and the number of visible rows from the caption lines and entries.
  public void layoutItems() {
    // The overlay is hidden whenever the layout is recomputed.
    GameState.overlay.setVisible(false);
    short maxRows = (short)(GameConfig.mpBonus / 2);
    // Counts caption lines plus entries plus one header row, cast to byte, against
    // GameConfig.rowCount to decide whether the list must be paged.
    if ((byte)(((this.wrappedLines != null) ? this.wrappedLines.length : 0) + this.entries2.length + 1) > GameConfig.rowCount) {
      // maxVisible is how many caption lines fit in the top half of the screen after one font row
      // and minX.
      byte maxVisible = (byte)((maxRows - GameConfig.fontHeight - GameConfig.minX) /
          GameConfig.fontHeight);
      // A caption taller than the top half pins the list one row below the midpoint.
      if (this.wrappedLines != null && this.wrappedLines.length > maxVisible) {
        this.listTop2 = (short)(maxRows + GameConfig.fontHeight);
      } else {
        // Otherwise the list begins after the caption lines plus one spacer row. Example:
        // fontHeight 16, minX 4 and 3 lines give 16 + 4 + 4 * 16 = 84.
        this.listTop2 = (short)(GameConfig.fontHeight + GameConfig.minX +
            (((this.wrappedLines != null) ? this.wrappedLines.length : 0) + 1) * GameConfig.fontHeight);
      } 
      // pageSize holds the rows that fit between listTop2 and 48 pixels above the bottom. Example:
      // mpBonus 320, listTop2 84 and fontHeight 16 give 188 / 16 = 11.
      this.pageSize = (byte)((GameConfig.mpBonus - this.listTop2 - 40 - 8) /
          GameConfig.fontHeight);
    } else {
      // Everything fits: with no caption the list sits under the first row, with captions at the
      // screen midpoint, and every entry is shown.
      if (this.wrappedLines == null) {
        this.listTop2 = (short)(GameConfig.fontHeight + GameConfig.minX);
      } else {
        this.listTop2 = (short)(GameConfig.mpBonus >> 1);
      } 
      this.pageSize = (byte)this.entries2.length;
    } 
  }
  
  public void drawEntryList(Graphics graphics) {
      GameScreen2.getInstance().drawTitledPanelBottom(graphics, this.title, 9263661, this.entries2 == null ? 0 : this.entries2.length, getSelectedRow(), this.visibleRows);
    if (this.caption != null && !this.caption.equals("")) {
      int captionWidth = GameConfig.defaultFont.stringWidth(this.caption) + 10;
      byte fontHeight = GameConfig.fontHeight;
      // Subtraction binds tighter than the shift, so this is (hpBonus - captionWidth) / 2, which
      // centres the caption box.
      int captionX = GameConfig.hpBonus - captionWidth >> 1;
      int captionY = GameConfig.mpBonus - fontHeight - 10;
      GraphicsUtil.drawTextFlags(this.caption, captionX, captionY, captionWidth, fontHeight, (short)3, 16777215);
    } 
    // The list is drawn only while logged in.
    if (this.entries2 != null && GameState.getInstance().isLoggedIn) {
      short[] codes = null;
      String[] texts = null;
      GraphicsUtil.drawRoundedFrame(12, this.listTop2, TextRenderer.bottomOffset(), GameConfig.mpBonus - this.listTop2 - 37, new int[] { 12026667, 16442771, 16642234 }, true);
      UiRenderer.getInstance().drawFilledPanel(12, (this.listTop2 + this.cursorIndex * GameConfig.fontHeight), TextRenderer.bottomOffset(), GameConfig.fontHeight);
      // codes and texts come from the last Record in rankList and are indexed in parallel with
      // entries2.
      if (GameState.getInstance().spriteLoader != null && GameState.getInstance().rankList != null) {
        codes = ((Record)GameState.getInstance().rankList.elementAt(GameState
            .getInstance().rankList.size() - 1)).codes;
        texts = ((Record)GameState.getInstance().rankList.elementAt(GameState
            .getInstance().rankList.size() - 1)).texts;
      } 
      // A long list draws pageSize rows starting at scrollOffset, then a progress bar sized by
      // pageSize against the total.
      if (this.entries2.length > this.pageSize) {
        byte index;
        for (index = 0; index < this.pageSize; index = (byte)(index + 1)) {
          drawScrollText(graphics, (short)index, (texts == null) ? null :
              texts[index + this.scrollOffset], (codes == null) ? (short)0 :
              codes[index + this.scrollOffset], this.entries2[index + this.scrollOffset], GameState
              .getInstance().isInBattle ? 0 :
              GameConfig.rarityColors[0], (short)(GameConfig.hpBonus >> 2), (short)(this.listTop2 + index * GameConfig.fontHeight), (getSelectedRow() == index));
        } 
        GameScreen2.getInstance().drawProgressBar( graphics, (GameConfig.hpBonus - 12), this.listTop2, (GameConfig.mpBonus - 35), this.pageSize, this.entries2.length, getSelectedRow(), false);
      } else {
        // A short list draws every entry with no progress bar.
        for (byte index = 0; index < this.entries2.length; index = (byte)(index + 1)) {
          drawScrollText(graphics, (short)index, (texts == null) ? null : texts[index], (codes == null) ? (short)0 : codes[index], this.entries2[index + this.scrollOffset], GameState
              .getInstance().isInBattle ? 0 :
              GameConfig.rarityColors[0], (short)(GameConfig.hpBonus >> 2), (short)(this.listTop2 + index * GameConfig.fontHeight), (getSelectedRow() == index));
        } 
      } 
    } 
    // The sprite is drawn at the fixed GameConfig.maxX and maxY position.
    if (GameState.getInstance().spriteLoader != null)
      GameState.getInstance().spriteLoader.drawAt(graphics, (int)GameConfig.maxX, (int)GameConfig.maxY); 
    MessageBubble.drawPanel(graphics, this.wrappedLines, 0, GameConfig.tempCountA, GameConfig.tempCountB, GameConfig.lastSeqA, GameConfig.lastSeqB, true);
  }
  
  public void drawSkillPanel(Graphics graphics, byte listType) {
    int textColor = 6896918;
    GameScreen2.getInstance().drawHeader(graphics, this.title);
    // A quarter of mpBonus is the height of the upper text frame.
    int leftWidth = GameConfig.mpBonus >> 2;
    GraphicsUtil.drawRoundedFrame(10, 40, this.frame.getCell(2, 1).getWidth() - 12 - 8, leftWidth, new int[] { 12026667, 14995858, 16642234 }, true);
    TextRenderer.drawScrollingLines(graphics, this.wrappedLines, 22, 42, leftWidth - 4, textColor, 20);
    int rightX = 38 + leftWidth + 2;
    int rightWidth = GameConfig.mpBonus - rightX - 38;
    // visibleRows is recomputed on every paint. Example: mpBonus 320 gives leftWidth 80, rightX
    // 120, rightWidth 162, and with fontHeight 16 that is 10 rows.
    this.visibleRows = (byte)(rightWidth / GameConfig.fontHeight);
    GraphicsUtil.drawRoundedFrame(10, rightX, this.frame.getCell(2, 1).getWidth() - 12 - 8, rightWidth, new int[] { 12026667, 14995858, 16642234 }, true);
    // listType is passed through as the draw selector for arenaList.
    drawPagedList(graphics, listType, GameState.getInstance().arenaList, (short)10, (short)(38 + leftWidth + 2 + 8), this.cursorIndex, this.scrollOffset, this.visibleRows);
    drawFooterText(graphics, GameConfig.netState, -1, this.panelHeight2, false);
  }
}
