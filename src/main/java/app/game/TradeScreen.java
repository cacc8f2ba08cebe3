/*
 * Drives one game screen that shows popups keyed by an event code, a two-sided trade view and a
 * timed list of items to distribute, and turns the player's confirm or cancel choice into network
 * sends and screen changes. Callers open content through handleCommand, openMessage, openList,
 * openPrompt or rebuildList. Each of these sets lastEvent, screenMode and the three button bytes
 * in actionParams. On each frame, update(elapsed) polls keys and pointer taps and routes them to
 * executeConfirm, executeCommand or onAction, while render draws according to screenMode. State is
 * shared with the GameState, BattleHud, ChatManager and GameScreen2 singletons. load() must run
 * before anything calls setActionParams, because it allocates the button array.
 */
package app.game;

import app.game.game.CMidlet;

import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Singleton-style screen: the constructor publishes the newest object through instance, and
 * release and clears set it back to null.
 */
public class TradeScreen implements GameScreen {

   /**
    * Set by the constructor and cleared by release and clears, so getInstance returns null after
    * either of them runs.
    */
   public static TradeScreen instance;
   private final String tradeTitle = "Giao dịch";
   private final String distributeTitle = "Phân bổ vật phẩm";
   public final String amountPrompt = "Nhập số tiền giao dịch";
   public final String[] abortOptions = new String[]{"Lắc", "Từ bỏ"};
   /**
    * While false, update returns at once. The value is also passed to the button drawers.
    */
   private boolean active = false;
   /**
    * In the distribution list, a non-zero value stops keys 4 and 256 from changing the scroll,
    * unless button slot 1 holds 100.
    */
   public byte pendingAction;
   /**
    * Holds the item description set by showItemInfo, or the text passed with event 9. paintMessage
    * draws the roster log only while this is non-empty.
    */
   private String infoText = "";
   /**
    * Wrapped text lines that updateScroll moves. paintMessage draws nothing while this is null.
    */
   public String[] descLines;
   private String[] itemNames;
   /**
    * Event code that picks the branch in executeConfirm, executeCommand and the per-mode key
    * handling. It is set at the end of handleCommand and by openList and rebuildList.
    */
   public byte lastEvent;
   /**
    * Sub-choice used only when lastEvent is 102, to pick among several confirm and cancel actions.
    */
   public byte eventArg;
   /**
    * Picks what render and update do. Modes 2 and 3 are popups with a button strip, 9 is the trade
    * view and -3 is the distribution list. Any other value draws nothing.
    */
   public byte screenMode;
   /**
    * Cursor row relative to the first visible row. getSelectedIndex adds scrollOffset to it to get
    * the list index.
    */
   public byte selectedRow;
   /**
    * Index of the first list entry drawn. It wraps in both directions in update's key handling.
    */
   public byte scrollOffset;
   /**
    * Number of rows that fit on screen. rebuildList computes it from the screen height;
    * showItemInfo sets it to 10.
    */
   private byte visibleRows;
   /**
    * Cycled from 0 to 7 once per update while event 10 is shown. Key 256 sets it to 20.
    */
   private byte animFrame;
   /**
    * Three button bytes passed to the button drawers. Slot 1 holding 100 makes executeConfirm a
    * no-op, and slot 2 holding 100 makes executeCommand a no-op. Slot 2 holding 7 or 2 tells the
    * distribution list which view it is in.
    */
   private byte[] actionParams;
   private String selectedName = "";
   /**
    * Color of the selected entry's name, taken from the entry's exp field when its details are
    * opened.
    */
   private int selectedColor;
   private int textScroll;
   /**
    * Milliseconds. handleCommand sets 15000 as the auto-answer delay for events 11, 12, 13 and 18.
    * initScroll sets 3000 as the pause before text starts scrolling.
    */
   private int timer;
   public byte flag;
   /**
    * Current dialog, or null when none is shown. handleCommand, openList and closePopup replace or
    * drop it before anything else.
    */
   public MenuDialog popup;
   /**
    * Three-row, one-column grid that buildLayout builds for the trade view. Row 1 holds both trade
    * columns, row 2 the category tabs and row 3 the bag grid.
    */
   private GridTable layoutMain;
   /**
    * Three-by-three grid inside main row 1. Row 1 holds the names, row 2 the item grids and row 3
    * the gold panels. Column 1 is this player's side, column 3 the other side and column 2 the
    * middle sprite.
    */
   private GridTable layoutSub;
   /**
    * Item grid for this player's offer. It draws GameState.stringTable and has focus in tradeState
    * 0.
    */
   public ItemGrid leftPanel;
   /**
    * Item grid for the other side's offer. It draws GameState.langTable and has focus in
    * tradeState 1.
    */
   public ItemGrid rightPanel;
   /**
    * Focus of the trade view: 0 left grid, 1 right grid, 2 this player's gold panel, 3 the
    * category tabs and 4 the bag grid. onAction moves between them by direction keys, and
    * updateSelection moves between them by taps.
    */
   public byte tradeState;
   public final byte STATE_LEFT = 0;
   public final byte STATE_RIGHT = 1;
   public final byte STATE_CONFIRM = 2;
   private final byte STATE_MENU = 3;
   public final byte STATE_LIST = 4;
   public final String viewAttrLabel = "Xem thuộc tính";
   public final String addItemLabel = "Thêm mục";
   public final String recallLabel = "Thu hồi hàng hóa";
   public final String enterGoldLabel = "Nhập tiền vàng";
   public final String lockedTradeLabel = "Giao dịch bị khóa";
   public final String confirmTradeLabel = "Xác định giao dịch";
   /**
    * Sprite loaded by buildLayout and drawn at the center of the middle sub cell.
    */
   SpriteAnimation footer;
   /**
    * Last tab mode reported by syncMenu. A network send happens only when the tab panel's mode
    * differs from this.
    */
   public byte lastMenu;
   /**
    * When set, paintTrade shades this player's column and the option menu offers only the confirm
    * entry.
    */
   public boolean confirmedByMe = false;
   /**
    * When set, paintTrade shades the other column and the option menu drops the item entries.
    */
   public boolean lockedByOther = false;
   /**
    * Set to 12 by buildLayout. Half of it plus 2 pushes each item grid below its heading.
    */
   int headerHeight = 0;
   /**
    * Scroll phase: 1 waits for timer to run out, and 2 moves the text. Any other value leaves
    * updateScroll idle.
    */
   private byte phase;
   /**
    * Pixels subtracted from the scroll offsets on each update. A negative value moves the content
    * back toward its start, and 0 holds it.
    */
   private byte scrollStep;
   /**
    * Vertical shift of descLines. It decreases while scrolling and resets to scrollLimit once the
    * whole block has passed above the top.
    */
   private short textOffsetY;
   /**
    * Same as textOffsetY, but for the roster log lines drawn by paintLog.
    */
   private short listOffsetY;
   /**
    * Visible text height, GameConfig.scrollOffset minus 26. Text shorter than this does not
    * scroll.
    */
   private short scrollLimit;
   /**
    * Width and height of the distribution panel, computed by rebuildList and used by both render
    * and handleInput.
    */
   private short menuWidth;
   private short menuHeight;

   static {
      Static.regClass(24);
      cinitclone();
   }


   /**
    * A second construction replaces the published instance, so getInstance returns the last one
    * built.
    */
   public TradeScreen() {
      instance = this;
   }

   public static TradeScreen getInstance() {
      return instance;
   }

   /**
    * Must run before setActionParams or any opener that calls it, because the button array is
    * allocated here and holds exactly three bytes.
    */
   public void load() {
      this.textScroll = 0;
      this.actionParams = new byte[3];
   }

   /**
    * Resets the three countdown times to -1 so update's countdown block, which needs lastSyncTime
    * above zero, stays idle until handleCommand starts it again for event 6.
    */
   public void release() {
      instance = null;
      GameState.lastReadTime = -1L;
      GameState.lastSyncTime = -1L;
      GameState.lastWriteTime = -1L;
      GameState.statusText = "";
   }

   public void setActive(boolean active) {
      this.active = active;
   }

   /**
    * Each value is narrowed to a byte, so only -128 to 127 survive unchanged. The marker 100 used
    * to disable a button fits in that range.
    */
   public void setActionParams(int first, int second, int third) {
      this.actionParams[0] = (byte)first;
      this.actionParams[1] = (byte)second;
      this.actionParams[2] = (byte)third;
   }

   /**
    * A TextMenu overlay, when present, is drawn instead of any of this screen's own content.
    */
   public void render(Graphics graphics) {
      if(TextMenu.getInstance() != null) {
         TextMenu.getInstance().paint(graphics);
      } else {
         switch(this.screenMode) {
         case 2:
            this.popup.paint(graphics);
            // Centres the button strip under the popup. With hpBonus 240, rowCount 160 and
            // chatLabelWidth 40, x is (240-160)/2 - 20 - 2 = 18 and the width is 160+40+4 = 204,
            // so the strip spans 18 to 222 around the center at 120.
            GameScreen2.getInstance().drawPopupButtons(graphics, this.actionParams[0], this.actionParams[1], this.actionParams[2], this.active, (GameConfig.hpBonus - this.popup.rowCount) / 2 - (GameConfig.chatLabelWidth >> 1) - 2, (GameConfig.mpBonus - this.popup.contentHeight) / 2 + this.popup.contentHeight - GameConfig.fontHeight - 2, this.popup.rowCount + GameConfig.chatLabelWidth + 4);
            break;
         case 3:
            this.popup.paint(graphics);
            // Mode 3 places the strip inside the popup's own panel rectangle, one font height plus
            // 2 above its bottom edge, with the panel's width.
            GameScreen2.getInstance().drawPopupButtons(graphics, this.actionParams[0], this.actionParams[1], this.actionParams[2], this.active, this.popup.panelX, this.popup.panelY + this.popup.panelHeight - GameConfig.fontHeight - 2, this.popup.panelWidth);
            break;
         case 9:
            // paintTrade draws onto GameScreen2.currentGraphics rather than the graphics argument.
            // The popup and the toast overlay are painted over it afterwards.
            this.paintTrade();
            if(this.popup != null) {
               this.popup.paint(graphics);
            }

            GameScreen2.getInstance().drawSideButtons(graphics, this.actionParams[0], this.actionParams[1], this.actionParams[2], this.active);
            GameState.toastOverlay.paint(graphics);
            break;
         case -3:
            GameScreen2.getInstance().drawCenteredPanel(graphics, this.menuWidth, this.menuHeight);
            // Left and top edges of the centred panel, inset by 16 and 8. With hpBonus 240 and
            // menuWidth 200, left is 20+16 = 36.
            short left = (short)((GameConfig.hpBonus - this.menuWidth) / 2 + 16);
            short top = (short)((GameConfig.mpBonus - this.menuHeight) / 2 + 8);
            if(GameState.getInstance().itemCounts != null) {
               // itemCounts is the highlight pixel array that rebuildList builds. It is blended
               // over the selected row, and rows are fontHeight+12 apart.
               graphics.drawRGB(GameState.getInstance().itemCounts, 0, this.menuWidth - 28, left - 4, top + this.selectedRow * (GameConfig.fontHeight + 12), this.menuWidth - 28, GameConfig.fontHeight + 8, true);
            }

            // With more entries than visible rows, a window starting at scrollOffset is drawn.
            // Otherwise all entries are drawn from index 0.
            if(GameState.getInstance().chatLog.size() > this.visibleRows) {
               for(byte row = 0; row < this.visibleRows; ++row) {
                  this.drawItemRow(graphics, (UnitData)GameState.getInstance().chatLog.elementAt(row + this.scrollOffset), left, (short)(top + row * (GameConfig.fontHeight + 12)), (byte)20);
               }
            } else {
               for(byte row = 0; row < GameState.getInstance().chatLog.size(); ++row) {
                  this.drawItemRow(graphics, (UnitData)GameState.getInstance().chatLog.elementAt(row), left, (short)(top + row * (GameConfig.fontHeight + 12)), (byte)20);
               }
            }

            // The scroll indicator sits at the panel's right edge. It spans from top to the panel
            // bottom and marks the absolute selected index within the whole list.
            short barX = (short)((GameConfig.hpBonus + this.menuWidth) / 2 - 14);
            short barBottom = (short)((GameConfig.mpBonus + this.menuHeight) / 2 - 8);
            GameScreen2.getInstance().drawProgressBar(graphics, barX, top, barBottom, this.visibleRows, GameState.getInstance().chatLog.size(), (byte)(this.selectedRow + this.scrollOffset), true);
            // Slot 1 holding 100 means an entry's details are open. The title bar, the entry name
            // in its own color and the scrolling description are then drawn above the list.
            if(this.actionParams[1] == 100) {
               BattleHud.getInstance().drawTitleBar(graphics, "", this.infoText, this.textScroll, "");
               graphics.setColor(this.selectedColor);
               graphics.drawString(this.selectedName, GameConfig.hpBonus / 2, 2, 17);
               this.paintMessage(graphics, (short)(GameConfig.scrollOffset - 26));
            }

            GameScreen2.getInstance().drawSideButtons(graphics, this.actionParams[0], this.actionParams[1], this.actionParams[2], this.active);
            break;
         default:
            break;
         }

      }
   }

   /**
    * Builds the trade view from the screen size. The main grid gets three rows weighted 50, 17 and
    * 31 over a width of hpBonus-28 and a height of mpBonus-93, so a 240 by 320 screen gives 212 by
    * 227. The sub grid fills main row 1 inset by 2 pixels on each side.
    */
   private void buildLayout() {
      short mainWidth = (short)(GameConfig.hpBonus - 28);
      short mainHeight = (short)(GameConfig.mpBonus - 46 - 47);
      this.layoutMain = new GridTable((short)14, (short)46, mainWidth, mainHeight, (short)3, (short)1, new short[]{(short)50, (short)17, (short)31}, new short[]{(short)100});
      // Sub grid bounds are taken from main row 1 shrunk by 2 pixels on every side, so the sub
      // cells sit inside the frame that paintTrade draws there.
      short subX = (short)(this.layoutMain.getCell(1, 1).x() + 2);
      short subY = (short)(this.layoutMain.getCell(1, 1).y() + 2);
      short subWidth = (short)(this.layoutMain.getCell(1, 1).width() - 4);
      short subHeight = (short)(this.layoutMain.getCell(1, 1).height() - 4);
      this.headerHeight = 12;
      this.layoutSub = new GridTable(subX, subY, subWidth, subHeight, (short)3, (short)3, new short[]{(short)25, (short)48, (short)15}, new short[]{(short)38, (short)24, (short)38});
      int gridWidth = 70;
      // Frames the left item cell once at build time. paintTrade redraws the same frame each
      // frame.
      GraphicsUtil.drawRoundedFrame(this.layoutSub.getCell(2, 1).x(), this.layoutSub.getCell(2, 1).y(), this.layoutSub.getCell(2, 1).width(), this.layoutSub.getCell(2, 1).height(), Drawable.colors4b, true);
      // The shift binds looser than the subtraction, so this centres the 70-pixel grid: cell x
      // plus (cell width - 70) / 2. An 80-pixel cell gives an offset of 5.
      int leftX = this.layoutSub.getCell(2, 1).x() + (this.layoutSub.getCell(2, 1).width() - gridWidth >> 1);
      // Centres vertically against a nominal height of 46. The grid is then pushed down by half of
      // headerHeight plus 2, which is 8.
      int leftY = this.layoutSub.getCell(2, 1).y() + (this.layoutSub.getCell(2, 1).height() - 46 >> 1);
      this.leftPanel = new ItemGrid(leftX, leftY + (this.headerHeight >> 1) + 2, gridWidth, this.layoutSub.getCell(2, 1).height(), 6, false);
      int rightX = this.layoutSub.getCell(2, 3).x() + (this.layoutSub.getCell(2, 3).width() - gridWidth >> 1);
      int rightY = this.layoutSub.getCell(2, 3).y() + (this.layoutSub.getCell(2, 3).height() - 46 >> 1);
      this.rightPanel = new ItemGrid(rightX, rightY + (this.headerHeight >> 1) + 2, gridWidth, this.layoutSub.getCell(2, 3).height(), 6, false);
      // Opens the four-category tab strip in main row 2, 5 pixels below its top, starting on tab
      // 0.
      ChatManager.getInstance().tradePanel.open(this.layoutMain.getCell(2, 1).x(), (short)(this.layoutMain.getCell(2, 1).y() + 5), this.layoutMain.getCell(2, 1).width(), (short)30, new String[]{"Thiết bị", "Thuốc", "Chất liệu", "Kho báu"}, (byte)0);
      short bagX = this.layoutMain.getCell(3, 1).x();
      int bagY = this.layoutMain.getCell(3, 1).y() + 4;
      // The bag grid is stored in GameState.confirmDialog and sized by GameState.soundVolume.
      // executeConfirm reads its current index for events 101, 103 and 109 to 127.
      GameState.getInstance().confirmDialog = new ItemGrid(bagX, bagY + (this.headerHeight >> 1) + 2, this.layoutMain.getCell(3, 1).width(), this.layoutMain.getCell(3, 1).height(), GameState.getInstance().soundVolume, true);
      this.footer = ImageLoader.load(1, "deal", "deal", "deal", "ui");
      this.setActionParams(1, 4, 2);
      // The view starts in state 4, the bag grid, with buttons set to 1, 4 and 2.
      this.tradeState = 4;
   }

   /**
    * Drops the layout, both offer grids and the two offer tables in GameState. paintTrade needs
    * the layout, so it must not run again until buildLayout rebuilds it.
    */
   private void clearLayout() {
      this.footer = null;
      this.rightPanel = null;
      this.leftPanel = null;
      this.layoutSub = null;
      this.layoutMain = null;
      GameState.getInstance().langTable = null;
      GameState.getInstance().stringTable = null;
   }

   /**
    * Draws the left column, then the right column, then the middle sprite, tab strip, bag grid and
    * chat panel. The left column shows the player name, the stringTable grid and
    * GameState.timeout. The right column shows GameState.serverUrl as its heading, the langTable
    * grid and GameState.retryCount.
    */
   private void paintTrade() {
      GameScreen2.getInstance().drawHeader(GameScreen2.currentGraphics, "Giao dịch");
      GraphicsUtil.drawRoundedFrame(this.layoutMain.getCell(1, 1).x(), this.layoutMain.getCell(1, 1).y(), this.layoutMain.getCell(1, 1).width(), this.layoutMain.getCell(1, 1).height(), Drawable.colors3, true);
      GraphicsUtil.drawText(PlayerHero.instance.playerName, this.layoutSub.getCell(1, 1).x(), this.layoutSub.getCell(1, 1).y(), 8142636, 0);
      GraphicsUtil.drawRoundedFrame(this.layoutSub.getCell(2, 1).x(), this.layoutSub.getCell(2, 1).y(), this.layoutSub.getCell(2, 1).width(), this.layoutSub.getCell(2, 1).height(), Drawable.colors4b, true);
      this.leftPanel.draw(GameState.getInstance().stringTable);
      BattleHud.getInstance().drawPanel(GameScreen2.currentGraphics, GameState.getInstance().timeout, this.layoutSub.getCell(3, 1).x(), this.layoutSub.getCell(3, 1).y() + 7, this.layoutSub.getCell(3, 1).width(), this.layoutSub.getCell(3, 1).height(), true);
      // In state 2 the gold panel under the left grid gets a selection frame, since that panel has
      // no grid cursor of its own.
      if(this.tradeState == 2) {
         UiRenderer.getInstance().drawChooseFrame(GameScreen2.currentGraphics, this.layoutSub.getCell(3, 1).x(), this.layoutSub.getCell(3, 1).y() + 7, this.layoutSub.getCell(3, 1).width(), this.layoutSub.getCell(3, 1).height());
      }

      // Covers this player's column from the top of main row 1 down its full height with a tiled
      // fill and an outline, marking it as confirmed.
      if(this.confirmedByMe) {
         GraphicsUtil.fillTiled(GameScreen2.currentGraphics, (byte)0, this.layoutSub.getCell(2, 1).x(), this.layoutMain.getCell(1, 1).y(), this.layoutSub.getCell(2, 1).width(), this.layoutMain.getCell(1, 1).height());
         GraphicsUtil.drawRect(this.layoutSub.getCell(2, 1).x(), this.layoutMain.getCell(1, 1).y(), this.layoutSub.getCell(2, 1).width(), this.layoutMain.getCell(1, 1).height(), 8050176);
      }

      GraphicsUtil.drawText(GameState.getInstance().serverUrl, this.layoutSub.getCell(1, 3).x(), this.layoutSub.getCell(1, 3).y(), 8142636, 0);
      GraphicsUtil.drawRoundedFrame(this.layoutSub.getCell(2, 3).x(), this.layoutSub.getCell(2, 3).y(), this.layoutSub.getCell(2, 3).width(), this.layoutSub.getCell(2, 3).height(), Drawable.colors4b, true);
      this.rightPanel.draw(GameState.getInstance().langTable);
      BattleHud.getInstance().drawPanel(GameScreen2.currentGraphics, GameState.getInstance().retryCount, this.layoutSub.getCell(3, 3).x(), this.layoutSub.getCell(3, 3).y() + 7, this.layoutSub.getCell(3, 3).width(), this.layoutSub.getCell(3, 3).height(), true);
      // Same cover for the right column when the other side has locked.
      if(this.lockedByOther) {
         GraphicsUtil.fillTiled(GameScreen2.currentGraphics, (byte)0, this.layoutSub.getCell(2, 3).x(), this.layoutMain.getCell(1, 1).y(), this.layoutSub.getCell(2, 3).width(), this.layoutMain.getCell(1, 1).height());
         GraphicsUtil.drawRect(this.layoutSub.getCell(2, 3).x(), this.layoutMain.getCell(1, 1).y(), this.layoutSub.getCell(2, 3).width(), this.layoutMain.getCell(1, 1).height(), 8050176);
      }

      this.footer.paintSequenceAt(GameScreen2.currentGraphics, 0, 0, this.layoutSub.getCell(2, 2).centerX(), this.layoutSub.getCell(2, 2).centerY());
      ChatManager.getInstance().tradePanel.paintSlots(GameScreen2.currentGraphics);
      GraphicsUtil.drawRoundedFrame(this.layoutMain.getCell(3, 1).x(), this.layoutMain.getCell(3, 1).y() + this.headerHeight, this.layoutMain.getCell(3, 1).width(), this.layoutMain.getCell(3, 1).height(), Drawable.colors3, true);
      // The count is reapplied every frame so the bag grid follows any change to soundVolume made
      // elsewhere.
      GameState.getInstance().confirmDialog.setCount(GameState.getInstance().soundVolume);
      GameState.getInstance().confirmDialog.draw(GameState.getInstance().bagTable);
      ChatManager chat = ChatManager.getInstance();
      Graphics graphics = GameScreen2.currentGraphics;
      chat.drawChatPanel(graphics, PlayerHero.instanceCount, -1, GameConfig.mpBonus - 18, true);
   }

   /**
    * Trade-view state machine. Actions 1 to 4 are moves, which update sends for keys 4096, 8192,
    * 16384 and 32768. Action 5 opens an option menu that depends on tradeState and the two lock
    * flags. Action 6 tears down the layout.
    */
   private void onAction(byte action) {
      String[] options = null;
      switch(this.tradeState) {
      case 0:
         switch(action) {
         case 1:
            this.leftPanel.moveUp();
            break;
         case 2:
            // Moving down from the last page row leaves the grid for the gold panel, state 2, and
            // turns tab input off.
            if(this.leftPanel.getAbsoluteRow() < this.leftPanel.getPageCount() - 1) {
               this.leftPanel.moveDown();
            } else {
               this.leftPanel.setFocused(false);
               ChatManager.getInstance().tradePanel.tradeEnabled = false;
               this.tradeState = 2;
            }
            break;
         case 3:
            this.leftPanel.moveLeft();
            break;
         case 4:
            // Moving right from the last column hands focus to the right grid instead of moving.
            if(this.leftPanel.getCursorCol() < this.leftPanel.getColumns() - 1) {
               this.leftPanel.moveRight();
            } else {
               this.leftPanel.setFocused(false);
               this.rightPanel.setFocused(true);
               this.tradeState = 1;
            }
            break;
         // Menu choice. Once confirmed, only the confirm entry is offered. When the other side has
         // locked, lock and confirm are offered. With an item under the cursor, view, recall, lock
         // and confirm are offered. Otherwise lock and confirm are offered.
         case 5:
            if(this.confirmedByMe) {
               options = new String[]{"Xác định giao dịch"};
            } else if(this.lockedByOther) {
               options = new String[]{"Giao dịch bị khóa", "Xác định giao dịch"};
            } else if(this.leftPanel.hasItemAt(GameState.getInstance().stringTable)) {
               options = new String[]{"Xem thuộc tính", "Thu hồi hàng hóa", "Giao dịch bị khóa", "Xác định giao dịch"};
            } else {
               options = new String[]{"Giao dịch bị khóa", "Xác định giao dịch"};
            }
         }
         break;
      case 1:
         switch(action) {
         case 1:
            this.rightPanel.moveUp();
            break;
         case 2:
            if(this.rightPanel.getAbsoluteRow() < this.rightPanel.getPageCount() - 1) {
               this.rightPanel.moveDown();
            } else {
               this.rightPanel.setFocused(false);
               ChatManager.getInstance().tradePanel.tradeEnabled = false;
               this.tradeState = 2;
            }
            break;
         case 3:
            // Moving left from column 0 returns focus to the left grid. Moving right has no edge
            // handoff on this side.
            if(this.rightPanel.getCursorCol() > 0) {
               this.rightPanel.moveLeft();
            } else {
               this.rightPanel.setFocused(false);
               this.leftPanel.setFocused(true);
               this.tradeState = 0;
            }
            break;
         case 4:
            this.rightPanel.moveRight();
            break;
         case 5:
            if(this.confirmedByMe) {
               options = new String[]{"Xác định giao dịch"};
            } else if(this.lockedByOther) {
               options = new String[]{"Giao dịch bị khóa", "Xác định giao dịch"};
            } else if(this.rightPanel.hasItemAt(GameState.getInstance().langTable)) {
               options = new String[]{"Xem thuộc tính", "Giao dịch bị khóa", "Xác định giao dịch"};
            } else {
               options = new String[]{"Giao dịch bị khóa", "Xác định giao dịch"};
            }
         }
         break;
      case 2:
         switch(action) {
         // From the gold panel, up returns to the left grid and down moves on to the tabs.
         case 1:
            this.leftPanel.setFocused(true);
            this.tradeState = 0;
            break;
         case 2:
            ChatManager.getInstance().tradePanel.tradeEnabled = true;
            this.tradeState = 3;
            break;
         case 5:
            if(this.confirmedByMe) {
               options = new String[]{"Xác định giao dịch"};
            } else if(this.lockedByOther) {
               options = new String[]{"Giao dịch bị khóa", "Xác định giao dịch"};
            } else {
               // Entering a gold amount is offered only from the gold panel, and only before
               // either side has locked.
               options = new String[]{"Nhập tiền vàng", "Giao dịch bị khóa", "Xác định giao dịch"};
            }
         }
         break;
      case 3:
         switch(action) {
         // On the tabs, up returns to the gold panel and down moves to the bag grid. Actions 3 and
         // 4 step the tab selection.
         case 1:
            ChatManager.getInstance().tradePanel.tradeEnabled = false;
            this.tradeState = 2;
            break;
         case 2:
            ChatManager.getInstance().tradePanel.tradeEnabled = false;
            GameState.getInstance().confirmDialog.setFocused(true);
            this.tradeState = 4;
            break;
         case 3:
            ChatManager.getInstance().tradePanel.moveUp();
            break;
         case 4:
            ChatManager.getInstance().tradePanel.moveDown();
            break;
         case 5:
            if(this.confirmedByMe) {
               options = new String[]{"Xác định giao dịch"};
            } else {
               options = new String[]{"Giao dịch bị khóa", "Xác định giao dịch"};
            }
         }

         // Runs after every action in this state, so a tab change made by actions 3 or 4 is
         // reported right away.
         this.syncMenu();
         break;
      case 4:
         switch(action) {
         case 1:
            // At bag row 0, up moves focus back to the tabs. Down stops at the last page row with
            // no further handoff.
            if(GameState.getInstance().confirmDialog.getAbsoluteRow() > 0) {
               GameState.getInstance().confirmDialog.moveUp();
            } else {
               GameState.getInstance().confirmDialog.setFocused(false);
               ChatManager.getInstance().tradePanel.tradeEnabled = true;
               this.tradeState = 3;
            }
            break;
         case 2:
            if(GameState.getInstance().confirmDialog.getAbsoluteRow() < GameState.getInstance().confirmDialog.getPageCount() - 1) {
               GameState.getInstance().confirmDialog.moveDown();
            }
            break;
         case 3:
            GameState.getInstance().confirmDialog.moveLeft();
            break;
         case 4:
            GameState.getInstance().confirmDialog.moveRight();
            break;
         case 5:
            if(this.confirmedByMe) {
               options = new String[]{"Xác định giao dịch"};
            } else if(this.lockedByOther) {
               options = new String[]{"Giao dịch bị khóa", "Xác định giao dịch"};
            } else if(GameState.getInstance().confirmDialog.hasItemAt(GameState.getInstance().bagTable)) {
               // A bag slot that holds an item adds the view and add entries.
               options = new String[]{"Xem thuộc tính", "Thêm mục", "Giao dịch bị khóa", "Xác định giao dịch"};
            } else {
               options = new String[]{"Giao dịch bị khóa", "Xác định giao dịch"};
            }
         }
      }

      // Shows the chosen entries in BattleHud's option dialog, opened with the codes 9 and 8.
      if(options != null && !options.equals("")) {
         BattleHud.getInstance().showOptionDialog((byte)9, options, (byte)8);
      }

      // Action 6 clears the layout whatever the state is. The key mapping in update never sends 6,
      // so only other callers trigger it.
      if(action == 6) {
         this.clearLayout();
      }

   }

   /**
    * Maps one tap to a trade region and refocuses it. The left-grid test stands apart from the
    * else-if chain that starts at the right grid, so a tap left unconsumed there can still be
    * matched below. After the tests, both offer grids read input, and the bag grid reads input
    * only in state 4.
    */
   private void updateSelection() {
      if(GameScreen2.getInstance().consumeTapInside(this.leftPanel.getX(), this.leftPanel.getY(), this.leftPanel.getGridWidth(), this.leftPanel.getGridHeight())) {
         if(this.tradeState != 0) {
            this.tradeState = 0;
            this.leftPanel.setFocused(true);
            this.rightPanel.setFocused(false);
            ChatManager.getInstance().tradePanel.tradeEnabled = false;
            GameState.getInstance().confirmDialog.setFocused(false);
         }
      }

      if(GameScreen2.getInstance().consumeTapInside(this.rightPanel.getX(), this.rightPanel.getY(), this.rightPanel.getGridWidth(), this.rightPanel.getGridHeight())) {
         if(this.tradeState != 1) {
            this.tradeState = 1;
            this.leftPanel.setFocused(false);
            this.rightPanel.setFocused(true);
            ChatManager.getInstance().tradePanel.tradeEnabled = false;
            GameState.getInstance().confirmDialog.setFocused(false);
         }
      } else if(GameScreen2.getInstance().consumeTapInside(this.layoutSub.getCell(3, 1).x(), this.layoutSub.getCell(3, 1).y(), this.layoutSub.getCell(3, 1).width(), this.layoutSub.getCell(3, 1).height())) {
         if(this.tradeState != 2) {
            this.tradeState = 2;
            this.leftPanel.setFocused(false);
            this.rightPanel.setFocused(false);
            ChatManager.getInstance().tradePanel.tradeEnabled = false;
            GameState.getInstance().confirmDialog.setFocused(false);
         } else {
            this.executeConfirm();
         }
      } else if(GameScreen2.getInstance().consumeTapInside(this.layoutMain.getCell(2, 1).x(), this.layoutMain.getCell(2, 1).y(), this.layoutMain.getCell(2, 1).width(), this.layoutMain.getCell(2, 1).height())) {
         if(this.tradeState != 3) {
            this.tradeState = 3;
            this.leftPanel.setFocused(false);
            this.rightPanel.setFocused(false);
            ChatManager.getInstance().tradePanel.tradeEnabled = true;
            GameState.getInstance().confirmDialog.setFocused(false);
         }

         // Every tap on the tab strip resets the panel and re-reports the tab, even when the tabs
         // were already focused.
         ChatManager.getInstance().tradePanel.reset();
         this.syncMenu();
      } else if(GameScreen2.getInstance().consumeTapInside(GameState.getInstance().confirmDialog.getX(), GameState.getInstance().confirmDialog.getY(), GameState.getInstance().confirmDialog.getGridWidth(), GameState.getInstance().confirmDialog.getGridHeight()) && this.tradeState != 4) {
         this.tradeState = 4;
         this.leftPanel.setFocused(false);
         this.rightPanel.setFocused(false);
         ChatManager.getInstance().tradePanel.tradeEnabled = false;
         GameState.getInstance().confirmDialog.setFocused(true);
      }

      this.rightPanel.updateFromInput();
      this.leftPanel.updateFromInput();
      if(this.tradeState == 4) {
         GameState.getInstance().confirmDialog.updateFromInput();
      }

   }

   /**
    * Reports a tab change at most once. For example, switching from tab 0 to tab 2 stores 2 in
    * bagCapacity and sends tradeId with 2, and further calls while tab 2 stays selected send
    * nothing. A mode outside 0 to 3 is remembered but not sent.
    */
   public void syncMenu() {
      if(this.lastMenu != ChatManager.getInstance().tradePanel.getMode()) {
         this.lastMenu = ChatManager.getInstance().tradePanel.getMode();
         switch(this.lastMenu) {
         case 0:
            GameScreen2.getInstance().setIngame(true);
            GameState.getInstance().bagCapacity = 0;
            NetworkSender.getInstance().sendTabSwitch(GameState.getInstance().tradeId, GameState.getInstance().bagCapacity);
            break;
         case 1:
            GameScreen2.getInstance().setIngame(true);
            GameState.getInstance().bagCapacity = 1;
            NetworkSender.getInstance().sendTabSwitch(GameState.getInstance().tradeId, GameState.getInstance().bagCapacity);
            break;
         case 2:
            GameScreen2.getInstance().setIngame(true);
            GameState.getInstance().bagCapacity = 2;
            NetworkSender.getInstance().sendTabSwitch(GameState.getInstance().tradeId, GameState.getInstance().bagCapacity);
            break;
         case 3:
            GameScreen2.getInstance().setIngame(true);
            GameState.getInstance().bagCapacity = 3;
            NetworkSender.getInstance().sendTabSwitch(GameState.getInstance().tradeId, GameState.getInstance().bagCapacity);
            break;
         default:
            break;
         }
      }

   }

   /**
    * Builds a new UnitData carrying the source's fields with the given slot. payload is carried
    * over only when sex is 0 or more. The copy's flags are passed to BattleHud.showProp with the
    * label "prop" before the rest is filled in.
    */
   public void addCopy(Hashtable table, UnitData source, short slot) {
      UnitData copy = new UnitData();
      copy.author = source.author;
      copy.flags = source.flags;
      BattleHud.getInstance().showProp(copy.flags, "prop");
      copy.slot = slot;
      copy.exp = source.exp;
      copy.description = source.description;
      copy.sex = source.sex;
      copy.hp = source.hp;
      copy.element = source.element;
      copy.maxMp = source.maxMp;
      copy.tier = source.tier;
      copy.race = source.race;
      copy.seed = source.seed;
      copy.maxHp = source.maxHp;
      copy.height = source.height;
      copy.skin = source.skin;
      copy.tags = source.tags;
      copy.stats = source.stats;
      if(source.sex >= 0) {
         copy.payload = source.payload;
      }

      copy.revision = source.revision;

      // stores the copy under the first free key from 0 to 5
      for(byte key = 0; key < 6; ++key) {
         // For example, with keys 0, 1 and 3 already present, the copy is stored under 2 and gets
         // id 2. When all six keys are taken, nothing is stored.
         if(!table.containsKey(new Integer(key))) {
            copy.id = key;
            table.put(new Integer(key), copy);
            break;
         }
      }

   }

   /**
    * Drops the dialog and puts the buttons back to 0, 4 and 2.
    */
   public void closePopup() {
      this.popup = null;
      this.setActionParams(0, 4, 2);
   }

   /**
    * Starts a 3-second pause, phase 1, before updateScroll begins moving text in phase 2. Both
    * offsets start at 0 with a step of 2.
    */
   private void initScroll() {
      this.phase = (byte)1;
      this.timer = 3000;
      this.textOffsetY = 0;
      this.listOffsetY = 0;
      this.scrollStep = 2;
      this.scrollLimit = (short)(GameConfig.scrollOffset - 26);
   }

   /**
    * Clips to the text area starting fontHeight+16 from the top and draws descLines shifted by
    * textOffsetY. The roster log is drawn below only when infoText is non-empty and
    * GameState.showDetail is set.
    */
   private void paintMessage(Graphics graphics, short clipHeight) {
      if(this.descLines == null) {
         return;
      }

      short textTop = (short)(GameConfig.fontHeight + 16);
      graphics.setClip(0, textTop, GameConfig.hpBonus, clipHeight);
      BattleHud.getInstance().drawTextLines(graphics, this.descLines, 12, textTop + this.textOffsetY, (byte)20);
      GameScreen2.getInstance().clearScreen();
      if(!this.infoText.equals("") && GameState.getInstance().showDetail) {
         // Start of the log area. With fontHeight 12 and scrollOffset 100, this gives 15*2 + 100 +
         // 16 = 146.
         short logTop = (short)((GameConfig.fontHeight + 3) * 2 + GameConfig.scrollOffset + 3 + 13);
         graphics.setClip(0, logTop, GameConfig.hpBonus, clipHeight + 3);
         this.paintLog(graphics, logTop, clipHeight);
         GameScreen2.getInstance().clearScreen();
      }

   }

   /**
    * Each roster list is one line of text. Its parts are drawn left to right, each in the color
    * held in its Record2 hp field, with x advanced by the width of the previous part in the
    * default font.
    */
   public void paintLog(Graphics graphics, short top, short clipHeight) {
      graphics.setClip(0, top, GameConfig.hpBonus, clipHeight + 2);

      for(byte line = 0; line < BattleHud.getInstance().rosterLists.length; ++line) {
         int x = 12;
         int y = top + line * GameConfig.fontHeight + this.listOffsetY;

         for(byte part = 0; part < BattleHud.getInstance().rosterLists[line].size(); ++part) {
            int color = ((Record2)BattleHud.getInstance().rosterLists[line].elementAt(part)).hp;
            String text = ((Record2)BattleHud.getInstance().rosterLists[line].elementAt(part)).name;
            graphics.setColor(color);
            graphics.drawString(text, x, y, 20);
            x += GameConfig.defaultFont.stringWidth(text);
         }
      }

      GameScreen2.getInstance().clearScreen();
   }

   /**
    * Phase 1 counts timer down by elapsed and then switches to phase 2. In phase 2, text taller
    * than scrollLimit moves up by scrollStep and re-enters from scrollLimit once it has fully
    * passed the top. For example, 10 lines at 12 pixels make 120, which scrolls when the limit is
    * 80, and after the offset drops below -120 it resets to 80. The roster log moves the same way,
    * but only once timer is 0 or less.
    */
   private void updateScroll(int elapsed) {
      if(this.phase == 1) {
         if(this.timer > 0) {
            this.timer -= elapsed;
         } else {
            this.phase = (byte)2;
         }
      } else if(this.phase == 2) {
         if(this.descLines != null && this.descLines.length * GameConfig.fontHeight > this.scrollLimit) {
            this.textOffsetY = (short)(this.textOffsetY - this.scrollStep);
            if(this.textOffsetY < -(this.descLines.length * GameConfig.fontHeight)) {
               this.textOffsetY = this.scrollLimit;
            }
         }

         if(this.timer <= 0 && BattleHud.getInstance().rosterLists != null && BattleHud.getInstance().rosterLists.length * GameConfig.fontHeight > this.scrollLimit) {
            this.listOffsetY = (short)(this.listOffsetY - this.scrollStep);
            if(this.listOffsetY < -(BattleHud.getInstance().rosterLists.length * GameConfig.fontHeight)) {
               this.listOffsetY = this.scrollLimit;
            }
         }
      }

   }

   /**
    * Absolute index into GameState.chatLog for the highlighted row.
    */
   public byte getSelectedIndex() {
      return (byte)(this.selectedRow + this.scrollOffset);
   }

   /**
    * Frame tick. An inactive screen does nothing. Otherwise the key handling for a TextMenu, a
    * floating drop, or this screen's modes runs first, and pointer handling follows.
    */
   public void update(int elapsed) {
      if(!this.active) {
         return;
      }

      if(TextMenu.getInstance() != null) {
         TextMenu.getInstance().update(elapsed);
      } else if(FloatingDropHolder.get() != null) {
         FloatingDropHolder.get().update(elapsed);
         // When the drop finishes and clears itself during its own update, the buttons switch to
         // 1, 7 and 2.
         if(FloatingDropHolder.get() == null) {
            this.setActionParams(1, 7, 2);
         }
      } else {
         // countdown shown after the message; when it reaches zero the default answer is sent
         if(GameState.lastSyncTime > 0L && (this.lastEvent == 6 || this.lastEvent == 102)) {
            // Recomputes the remaining seconds. lastWriteTime first becomes the milliseconds since
            // lastReadTime, then the remaining whole seconds, clamped at 0. With a 120000 limit
            // and 30500 ms gone, 89 is shown after statusText.
            if(GameState.lastWriteTime > 0L) {
               GameState.lastWriteTime = System.currentTimeMillis() - GameState.lastReadTime;
               GameState.lastWriteTime = Math.max(0L, (GameState.lastSyncTime - GameState.lastWriteTime) / 1000L);
               String seconds = new StringBuffer().append(GameState.lastWriteTime).append("(秒)").toString();
               this.showText(new StringBuffer().append(GameState.statusText).append(seconds).toString());
            }

            // At zero, event 6 takes the confirm path and event 102 the cancel path. The three
            // times are then set to -1 so this fires only once.
            if(GameState.lastWriteTime == 0L) {
               if(this.lastEvent == 6) {
                  this.executeConfirm();
               } else if(this.lastEvent == 102) {
                  this.executeCommand();
               }

               GameState.lastReadTime = -1L;
               GameState.lastWriteTime = -1L;
               GameState.lastSyncTime = -1L;
            }
         }

         switch(this.screenMode) {
         case -3:
            // Each entry's seed counts down by elapsed, and drawItemRow draws its bar from it. The
            // first entry found with seed 0 or less is removed and the loop stops, so at most one
            // entry expires per update.
            short count = 0;
            if(GameState.getInstance().chatLog != null) {
               count = (short)GameState.getInstance().chatLog.size();

               for(short index = 0; index < count; ++index) {
                  UnitData entry = (UnitData)GameState.getInstance().chatLog.elementAt(index);
                  if(entry.seed <= 0) {
                     this.removeItem(index);
                     break;
                  }

                  entry.seed -= elapsed;
               }
            }

            // Description scrolling runs only in the details view, which keeps slot 2 at 2.
            if(this.actionParams[2] == 2) {
               this.updateScroll(elapsed);
            }

            // Releasing key 65536 or 262144 confirms. While either is held, only the left button
            // style changes and the rest of the key handling is skipped.
            if(GameScreen2.getInstance().isKeyReleased(65536) || GameScreen2.getInstance().isKeyReleased(262144)) {
               this.executeConfirm();
               GameScreen2.getInstance().leftButtonStyle = 0;
            } else if(!GameScreen2.getInstance().isKeyPressed(65536) && !GameScreen2.getInstance().isKeyPressed(262144)) {
               if(GameScreen2.getInstance().isKeyReleased(131072)) {
                  this.executeCommand();
                  GameScreen2.getInstance().rightButtonStyle = 0;
               } else if(GameScreen2.getInstance().isKeyPressed(131072)) {
                  GameScreen2.getInstance().rightButtonStyle = 1;
               } else if(GameScreen2.getInstance().isKeyPressed(4096)) {
                  // Key 4096 moves the cursor up. At the top row the window scrolls instead, and
                  // going below offset 0 wraps to the last entry. With 15 entries and 10 visible
                  // rows, that gives offset 5 and row 9, which is index 14.
                  if(this.selectedRow <= 0) {
                     this.selectedRow = 0;
                     this.scrollOffset = (byte)(this.scrollOffset - 1);
                     if(this.scrollOffset < 0) {
                        this.scrollOffset = (byte)(this.visibleRows < count ? count - this.visibleRows : 0);
                        this.selectedRow = (byte)(this.visibleRows < count ? this.visibleRows - 1 : count - 1);
                     }
                  } else {
                     this.selectedRow = (byte)(this.selectedRow - 1);
                  }

                  GameScreen2.getInstance().alignment = 1;
               } else if(GameScreen2.getInstance().isKeyPressed(8192)) {
                  // Key 8192 moves the cursor down. At the last visible row the window scrolls,
                  // and passing the final offset wraps to the top. With 15 entries and 10 visible
                  // rows, the offset can reach 5, and the next press gives 6, which resets both to
                  // 0.
                  if(this.selectedRow < (this.visibleRows < count ? this.visibleRows - 1 : count - 1)) {
                     this.selectedRow = (byte)(this.selectedRow + 1);
                  } else {
                     this.selectedRow = (byte)(this.visibleRows - 1);
                     this.scrollOffset = (byte)(this.scrollOffset + 1);
                     if(this.scrollOffset >= count - this.visibleRows + 1) {
                        this.scrollOffset = 0;
                        this.selectedRow = 0;
                     }
                  }

                  GameScreen2.getInstance().alignment = 2;
               } else if(GameScreen2.getInstance().isHeldKeyOrCode(4)) {
                  if(this.actionParams[1] != 100 && this.pendingAction != 0) {
                     return;
                  }

                  this.timer = 0;
                  byte descCount = -1;
                  byte nameCount = -1;
                  if(this.descLines != null) {
                     descCount = (byte)this.descLines.length;
                  }

                  if(this.itemNames != null) {
                     nameCount = (byte)this.itemNames.length;
                  }

                  short offset = descCount > nameCount ? this.textOffsetY : this.listOffsetY;
                  if(offset < 0) {
                     this.scrollStep = -4;
                  } else if(offset >= 2) {
                     this.scrollStep = 2;
                  } else {
                     this.scrollStep = 0;
                  }
               } else if(GameScreen2.getInstance().isHeldKeyOrCode(256)) {
                  if(this.actionParams[1] != 100 && this.pendingAction != 0) {
                     return;
                  }

                  this.timer = 0;
                  this.scrollStep = 4;
                  this.animFrame = 20;
               } else {
                  this.checkHelp();
                  this.scrollStep = 2;
               }
            } else {
               GameScreen2.getInstance().leftButtonStyle = 1;
            }
            break;
         case 2:
            // Events 11, 12, 13 and 18 answer on their own once the 15-second timer set by
            // handleCommand runs out. They send the same defaults as executeCommand and then
            // switch to screen 7.
            if(this.lastEvent == 13 || this.lastEvent == 12 || this.lastEvent == 11 || this.lastEvent == 18) {
               if(this.timer > 0) {
                  this.timer -= elapsed;
               } else {
                  if(this.lastEvent == 13) {
                     NetworkSender.getInstance().sendRemove(GameState.getInstance().sendCount, (byte)3);
                  } else if(this.lastEvent == 12) {
                     NetworkSender.getInstance().sendSetting((byte)0);
                  } else if(this.lastEvent == 11) {
                     NetworkSender.getInstance().sendOrder((byte)0);
                  } else if(this.lastEvent == 18) {
                     if(GameState.getInstance().isVisible) {
                        NetworkSender.getInstance().sendUse((byte)6, GameState.getInstance().nextLevelExp);
                     } else {
                        NetworkSender.getInstance().sendUse((byte)5, GameState.getInstance().nextLevelExp);
                     }
                  }

                  ScreenManager.getInstance().setScreen(7);
               }
            }

            if(GameScreen2.getInstance().isKeyReleased(131072)) {
               this.executeCommand();
               GameScreen2.getInstance().rightButtonStyle = 0;
            } else if(GameScreen2.getInstance().isKeyPressed(131072)) {
               GameScreen2.getInstance().rightButtonStyle = 1;
            } else if(!GameScreen2.getInstance().isKeyReleased(65536) && !GameScreen2.getInstance().isKeyReleased(262144)) {
               if(!GameScreen2.getInstance().isKeyPressed(65536) && !GameScreen2.getInstance().isKeyPressed(262144)) {
                  this.checkHelp();
               } else {
                  GameScreen2.getInstance().leftButtonStyle = 1;
               }
            } else {
               this.executeConfirm();
               GameScreen2.getInstance().leftButtonStyle = 0;
            }

            // While item info is open, each direction key moves BattleHud's cursor and shows the
            // item it lands on. A result of -1 leaves the info unchanged.
            if(this.lastEvent == 3) {
               if(GameScreen2.getInstance().isKeyPressed(4096)) {
                  this.showItemInfo(BattleHud.getInstance().moveCursor((byte)1));
               } else if(GameScreen2.getInstance().isKeyPressed(16384)) {
                  this.showItemInfo(BattleHud.getInstance().moveCursor((byte)3));
               } else if(GameScreen2.getInstance().isKeyPressed(32768)) {
                  this.showItemInfo(BattleHud.getInstance().moveCursor((byte)4));
               } else if(GameScreen2.getInstance().isKeyPressed(8192)) {
                  this.showItemInfo(BattleHud.getInstance().moveCursor((byte)2));
               }
            } else if(this.lastEvent == 10) {
               // While event 10 is shown, the frame counter cycles through 0 to 7.
               ++this.animFrame;
               if(this.animFrame >= 8) {
                  this.animFrame = 0;
               }
            }
            break;
         case 3:
            if(GameScreen2.getInstance().isKeyReleased(131072)) {
               this.executeCommand();
               GameScreen2.getInstance().rightButtonStyle = 0;
            } else if(GameScreen2.getInstance().isKeyPressed(131072)) {
               GameScreen2.getInstance().rightButtonStyle = 1;
            } else if(!GameScreen2.getInstance().isKeyReleased(65536) && !GameScreen2.getInstance().isKeyReleased(262144)) {
               if(!GameScreen2.getInstance().isKeyPressed(65536) && !GameScreen2.getInstance().isKeyPressed(262144)) {
                  if(GameScreen2.getInstance().isKeyPressed(8192)) {
                     // In mode 3, keys 8192 and 4096 scroll the popup's items down and up.
                     if(this.popup != null) {
                        this.popup.scrollItems((byte)2);
                     }
                  } else if(GameScreen2.getInstance().isKeyPressed(4096) && this.popup != null) {
                     this.popup.scrollItems((byte)1);
                  }
               } else {
                  GameScreen2.getInstance().leftButtonStyle = 1;
               }
            } else {
               this.executeConfirm();
               GameScreen2.getInstance().leftButtonStyle = 0;
            }
            break;
         case 9:
            // In the trade view, an open popup takes all keys. Otherwise, releasing a confirm key
            // opens the option menu through onAction(5), and the direction keys become actions 1
            // to 4.
            if(this.popup != null) {
               this.popup.handleKeys();
            } else if(!GameScreen2.getInstance().isKeyReleased(65536) && !GameScreen2.getInstance().isKeyReleased(262144)) {
               if(GameScreen2.getInstance().isKeyPressed(65536) || GameScreen2.getInstance().isKeyPressed(262144)) {
                  GameScreen2.getInstance().leftButtonStyle = 1;
               } else if(GameScreen2.getInstance().isKeyReleased(131072)) {
                  this.executeCommand();
                  GameScreen2.getInstance().rightButtonStyle = 0;
               } else if(GameScreen2.getInstance().isKeyPressed(131072)) {
                  GameScreen2.getInstance().rightButtonStyle = 1;
               } else if(GameScreen2.getInstance().isKeyPressed(8192)) {
                  this.onAction((byte)2);
               } else if(GameScreen2.getInstance().isKeyPressed(4096)) {
                  this.onAction((byte)1);
               } else if(GameScreen2.getInstance().isKeyPressed(16384)) {
                  this.onAction((byte)3);
               } else if(GameScreen2.getInstance().isKeyPressed(32768)) {
                  this.onAction((byte)4);
               } else if(GameScreen2.getInstance().isKeyPressed(32)) {
               }
            } else {
               this.onAction((byte)5);
               GameScreen2.getInstance().leftButtonStyle = 0;
            }
            break;
         default:
            break;
         }
      }

      // Pointer handling runs only on devices that report pointer events, and only while the
      // pointer is down.
      if(GameScreen2.getInstance().hasPointerEvents && GameScreen2.getInstance().pointerDown) {
         if(this.screenMode == 3) {
            if(GameScreen2.getInstance().isPopupLeftTapped()) {
               this.executeConfirm();
            } else if(GameScreen2.getInstance().isPopupRightTapped()) {
               this.executeCommand();
            }

            // List popups opened for events -54 and -53 also take stylus input for row selection.
            switch(this.lastEvent) {
            case -54:
            case -53:
               if(this.popup != null) {
                  this.popup.handleStylus();
               }
               break;
            default:
               break;
            }
         }

         if(this.screenMode == 2) {
            // The event 10 loading message ignores taps on its popup buttons.
            if(this.lastEvent != 10) {
               if(GameScreen2.getInstance().isPopupLeftTapped()) {
                  this.executeConfirm();
               } else if(GameScreen2.getInstance().isPopupRightTapped()) {
                  this.executeCommand();
               }
            }
         } else if(GameScreen2.getInstance().isLeftButtonTapped()) {
            this.executeConfirm();
         } else if(GameScreen2.getInstance().isRightButtonTapped()) {
            this.executeCommand();
         } else if(this.screenMode != 3) {
            this.handleInput();
         }
      }

   }

   /**
    * Opens the item-info view for an item code. Confirm is disabled through slot 1 holding 100, so
    * only cancel closes it.
    */
   public void setRectTarget(int itemCode) {
      this.showItemInfo(itemCode);
      this.setActionParams(0, 100, 2);
      this.screenMode = 2;
      this.lastEvent = 3;
   }

   /**
    * Closes the item-info view when the player it belongs to matches. A selectedValue below 20
    * refers to the own hero. A value of 20 or more refers to the mapLoader player, or to any
    * player when no map loader is set. Closing goes through executeCommand, which resets
    * selectedValue to -1.
    */
   public void onItemSelected(int playerId) {
      if(this.screenMode == 2 && this.lastEvent == 3 && (BattleHud.getInstance().selectedValue < 20 && playerId == PlayerHero.instance.playerId || BattleHud.getInstance().selectedValue >= 20 && (GameState.getInstance().mapLoader == null || GameState.getInstance().mapLoader != null && GameState.getInstance().mapLoader.playerId == playerId))) {
         this.executeCommand();
      }
   }

   /**
    * Keeps the info view in step with a moved item. If the moved item's name appears in the shown
    * name, the view closes. Otherwise, a lower slot in the same tens group shifts the selection
    * down by one. For example, with selectedValue 14, moving item 12 gives 13. With 34, the value
    * 14 is compared and 34 becomes 33.
    */
   public void onItemMoved(int playerId, String itemName, int itemCode) {
      if(this.screenMode == 2 && this.lastEvent == 3) {
         if(playerId == PlayerHero.instance.playerId && BattleHud.getInstance().selectedValue < 20) {
            if(this.selectedName.indexOf(itemName) != -1) {
               this.executeCommand();
            } else if(itemCode / 10 == BattleHud.getInstance().selectedValue / 10 && BattleHud.getInstance().selectedValue > itemCode) {
               BattleHud.getInstance().selectedValue--;
            }
         } else if(BattleHud.getInstance().selectedValue >= 20 && GameState.getInstance().mapLoader != null && GameState.getInstance().mapLoader.playerId == playerId) {
            if(this.selectedName.indexOf(itemName) != -1) {
               this.executeCommand();
            } else if(itemCode / 10 == (BattleHud.getInstance().selectedValue - 20) / 10 && BattleHud.getInstance().selectedValue - 20 > itemCode) {
               BattleHud.getInstance().selectedValue--;
            }
         }

      }
   }

   /**
    * The tens digit of the code picks the source and the units digit picks the slot. 0 and 1 are
    * the hero's two slot sets, and 2 and 3 are the map loader's. A count above 1 at index 5 is
    * appended in parentheses, so code 23 with count 4 shows the name followed by (4). Codes of 40
    * or more leave the name empty and infoText unchanged. A code of -1 does nothing.
    */
   private void showItemInfo(int itemCode) {
      if(itemCode != -1) {
         String name = "";
         byte slot = (byte)(itemCode % 10);
         if(itemCode / 10 == 0) {
            name = PlayerHero.instance.slotInfo[slot][0];
            if(PlayerHero.instance.slotCounts[slot][5] > 1) {
               name = new StringBuffer().append(name).append("(").append(PlayerHero.instance.slotCounts[slot][5]).append(")").toString();
            }

            this.infoText = PlayerHero.instance.slotInfo[slot][1];
         } else if(itemCode / 10 == 1) {
            name = PlayerHero.instance.slotInfo2[slot][0];
            if(PlayerHero.instance.slotCounts2[slot][5] > 1) {
               name = new StringBuffer().append(name).append("(").append(PlayerHero.instance.slotCounts2[slot][5]).append(")").toString();
            }

            this.infoText = PlayerHero.instance.slotInfo2[slot][1];
         } else if(itemCode / 10 == 2) {
            name = GameState.getInstance().mapLoader.slotInfo[slot][0];
            if(GameState.getInstance().mapLoader.slotCounts[slot][5] > 1) {
               name = new StringBuffer().append(name).append("(").append(GameState.getInstance().mapLoader.slotCounts[slot][5]).append(")").toString();
            }

            this.infoText = GameState.getInstance().mapLoader.slotInfo[slot][1];
         } else if(itemCode / 10 == 3) {
            name = GameState.getInstance().mapLoader.slotInfo2[slot][0];
            if(GameState.getInstance().mapLoader.slotCounts2[slot][5] > 1) {
               name = new StringBuffer().append(name).append("(").append(GameState.getInstance().mapLoader.slotCounts2[slot][5]).append(")").toString();
            }

            this.infoText = GameState.getInstance().mapLoader.slotInfo2[slot][1];
         }

         this.selectedName = name;
         this.visibleRows = (byte)10;
         this.showText(new StringBuffer().append(this.selectedName).append("\n").append(this.infoText).toString());
      }
   }

   /**
    * Only events 6 and 102 keep the countdown, since only they are answered by it in update.
    */
   private void resetTimers(byte event) {
      if(event != 6 && event != 102) {
         GameState.lastReadTime = -1L;
         GameState.lastSyncTime = -1L;
         GameState.lastWriteTime = -1L;
         GameState.statusText = "";
      }

   }

   /**
    * Only events -54 and -53 build a list popup. Any other event still changes mode and event but
    * leaves no popup.
    */
   public void openList(byte event, String title, Vector entries, byte mode, boolean selectable) {
      this.popup = null;
      this.screenMode = mode;
      this.lastEvent = event;
      switch(event) {
      case -54:
         this.openVectorList(event, entries, title, selectable);
         this.setActionParams(1, 0, 2);
         break;
      case -53:
         this.openVectorList(event, entries, title, selectable);
         this.setActionParams(1, 7, 2);
         break;
      default:
         break;
      }

   }

   /**
    * Shorthand for handleCommand with no sub-choice, argument -1.
    */
   public void openMessage(byte event, String text, byte mode) {
      this.handleCommand(event, (byte)-1, text, mode);
   }

   /**
    * Clears any countdown not owned by the new event, drops the popup, and shows the text with a
    * button layout chosen per event. lastEvent, eventArg and screenMode are assigned only at the
    * end, so showText still sees the previous screenMode.
    */
   public void handleCommand(byte event, byte argument, String text, byte mode) {
      this.resetTimers(event);
      this.popup = null;
      switch(event) {
      case -91:
      case -50:
      case -48:
      case -36:
      case -33:
      case -32:
      case -31:
      case -10:
      case 14:
      case 17:
      case 19:
      case 26:
      case 34:
      case 35:
      case 63:
      case 66:
      case 101:
      case 102:
      case 103:
      case 104:
      case 115:
         // These events keep their text as statusText. For event 102, the countdown appends the
         // remaining seconds to it.
         GameState.statusText = text;
         this.showText(text);
         this.setActionParams(0, 0, 2);
         break;
      case -21:
         this.showText(text);
         this.setActionParams(0, 0, 2);
         break;
      case -20:
         this.showText(text);
         this.setActionParams(0, 30, 29);
         break;
      case -9:
      case -8:
         this.showText(text);
         this.setActionParams(0, 0, 1);
         break;
      case 11:
      case 12:
      case 13:
      case 18:
         // Events 11, 12, 13 and 18 start the 15-second auto-answer timer and then fall through to
         // event 1's text and buttons.
         this.timer = 15000;
      case 1:
         this.showText(text);
         this.setActionParams(0, 0, 2);
         break;
      case 3:
      case 5:
         this.showText(text);
         this.setActionParams(0, 100, 2);
         break;
      case 4:
         this.showText(text);
         this.setActionParams(0, 100, 2);
         break;
      // Without a pending popup, the countdown starts from lastPingTime with a 120000 ms limit and
      // a fixed question as its text, and the cancel button layout 25 is used. With a pending
      // popup, no countdown starts and layout 12 is used.
      case 6:
         if(BattleHud.getInstance().pendingPopup == null) {
            GameState.lastReadTime = GameState.lastPingTime;
            GameState.lastSyncTime = 120000L;
            GameState.lastWriteTime = GameState.lastSyncTime;
            GameState.statusText = "Bạn đã chết, bạn có tái sinh ở điểm phục sinh gần đây không?";
         }

         this.showText(text);
         if(BattleHud.getInstance().pendingPopup == null) {
            this.setActionParams(0, 11, 25);
         } else {
            this.setActionParams(0, 11, 12);
         }
         break;
      case 7:
         this.showText(text);
         this.setActionParams(0, 0, 100);
         break;
      case 8:
         this.showText(text);
         this.setActionParams(0, 4, 2);
         break;
      // Event 9 opens the trade view rather than a text popup. The rows are reset,
      // GameState.timeout is set to -1 and the layout is built.
      case 9:
         this.infoText = text;
         this.selectedRow = 0;
         this.scrollOffset = 1;
         GameState.getInstance().timeout = -1;
         this.buildLayout();
         break;
      case 10:
         this.showText(text);
         this.setActionParams(0, 100, 100);
         break;
      case 15:
         this.showText(text);
         this.setActionParams(0, 0, 21);
         break;
      case 22:
         this.showText(text);
         this.setActionParams(0, 27, 31);
         break;
      case 61:
         this.showText(text);
         this.setActionParams(0, 0, 2);
         break;
      case 100:
         this.showText(text);
         this.setActionParams(0, 0, 2);
         break;
      case 109:
      case 112:
      case 113:
      case 114:
      case 121:
         this.showText(text);
         this.setActionParams(0, 0, 2);
         break;
      case 110:
         this.showText(text);
         this.setActionParams(0, 0, 100);
         break;
      case 120:
         this.showText(text);
         this.setActionParams(0, 0, 2);
         break;
      case 122:
      case 123:
      case 124:
      case 125:
      case 126:
      case 127:
         this.showText(text);
         this.setActionParams(0, 0, 2);
         break;
      default:
         break;
      }

      this.lastEvent = event;
      this.eventArg = argument;
      this.screenMode = mode;
   }

   /**
    * Cancel action, disabled while slot 2 is 100. Every branch ends on screen 7 unless closeScreen
    * is cleared, which happens for 102 with sub-choice 0 and when case 9 only closes the popup.
    */
   private void executeCommand() {
      // executeCommand does nothing while button slot 2 holds 100.
      if(this.actionParams[2] == 100) {
         return;
      }

      boolean closeScreen = true;
      switch(this.lastEvent) {
      case -53:
         // The window flag is read before it is cleared. When it is set the skill state is
         // refreshed, and otherwise a flush is sent.
         if(GameState.getInstance().isWindowOpen) {
            PlayerHero.instance.updateSkillState();
         }

         if(!GameState.getInstance().isWindowOpen) {
            NetworkSender.getInstance().sendFlush();
         }

         GameState.getInstance().isWindowOpen = false;
         GameState.getInstance().logList = null;
         break;
      case -21:
         GameScreen2.getInstance().setIngame(true);
         NetworkSender.getInstance().sendAction(GameState.getInstance().killCount, GameState.getInstance().deathCount, (byte)0);
         break;
      case -20:
         NetworkSender.getInstance().sendConfirmation(GameConfig.viewWidth, GameConfig.viewHeight, GameConfig.cameraSpeed, (byte)2);
         break;
      case -10:
         GameScreen2.getInstance().setIngame(true);
         NetworkSender.getInstance().sendAction(GameState.getInstance().totalScore, GameState.getInstance().combo, (byte)0);
         break;
      case -9:
         GameScreen2.getInstance().setIngame(true);
         NetworkSender.getInstance().sendOrderChoice((byte)2, (byte)0);
         break;
      case -8:
         NetworkSender.getInstance().sendConfirmation(GameState.getInstance().cooldown, GameState.getInstance().duration, GameState.getInstance().rank, (byte)0);
         break;
      case 3:
         BattleHud.getInstance().selectedValue = -1;
         BattleHud.getInstance().pendingAction = 0;
         break;
      case 4:
         BattleHud.getInstance().exitMap();
         BattleHud.getInstance().pendingAction = 0;
         break;
      // Shows the loading message as event 10 and then asks to leave the map, or to respawn at
      // BattleHud's target and anchor when a popup is pending. closeScreen stays true, so screen 7
      // follows.
      case 6:
         this.openMessage((byte)10, "Vui lòng đợi trong khi tải tài nguyên ...", (byte)2);
         GameScreen2.getInstance().setIngame(true);
         if(BattleHud.getInstance().pendingPopup == null) {
            NetworkSender.getInstance().exitMapRequest();
         } else {
            NetworkSender.getInstance().sendRespawn(BattleHud.getInstance().targetX, BattleHud.getInstance().targetY, BattleHud.getInstance().anchorY, BattleHud.getInstance().anchorX);
         }
         break;
      case 8:
         // In the list view, where slot 2 is 7, the selected entry's name, color and wrapped
         // description are loaded and the scroll starts. An entry with sex above -1 also opens a
         // TextMenu on layer 3. In the details view, where slot 2 is 2, the list buttons come
         // back.
         if(this.actionParams[2] == 7) {
            this.initScroll();
            this.selectedName = ((UnitData)GameState.getInstance().chatLog.elementAt(this.getSelectedIndex())).author;
            this.selectedColor = ((UnitData)GameState.getInstance().chatLog.elementAt(this.getSelectedIndex())).exp;
            this.descLines = TextRenderer.wrapText(((UnitData)GameState.getInstance().chatLog.elementAt(this.getSelectedIndex())).description, TextRenderer.bottomOffset());
            UnitData selected = null;
            if(((UnitData)GameState.getInstance().chatLog.elementAt(this.getSelectedIndex())).sex > -1) {
               selected = (UnitData)GameState.getInstance().chatLog.elementAt(this.getSelectedIndex());
            }

            if(selected != null) {
               String description = selected.description;
               // An empty description makes the entry current, with isSwitching raised around the
               // call, and opens a TextMenu that counts items. Otherwise the TextMenu shows the
               // description with this event code.
               if(description.equals("")) {
                  GameState.getInstance().isSwitching = true;
                  BattleHud.getInstance().setCurrentEntry(selected);
                  GameState.getInstance().isSwitching = false;
                  ScreenManager.getInstance().openLayer((byte)3);
                  new TextMenu(selected.author, selected.exp, (byte)8);
                  TextMenu.getInstance().countItems();
                  TextMenu.getInstance().setColor(1, 100, 2);
               } else {
                  ScreenManager.getInstance().openLayer((byte)3);
                  new TextMenu(selected.author, selected.exp, this.lastEvent);
                  TextMenu.getInstance().setText(description);
                  TextMenu.getInstance().setColor(1, 100, 2);
               }
            } else {
               this.textScroll = 0;
               this.infoText = "";
               this.itemNames = null;
            }

            this.setActionParams(1, 100, 2);
         } else if(this.actionParams[2] == 2) {
            this.setActionParams(0, 4, 7);
         }
         break;
      case 9:
         // The first cancel in the trade view closes only the option popup and keeps the screen.
         // With no popup open, the trade is cancelled with type 6 for tradeId, its tables are
         // cleared and a toast is shown.
         if(this.popup != null) {
            this.popup = null;
            this.setActionParams(1, 4, 2);
            closeScreen = false;
            break;
         }

         GameState.getInstance().itemCounts = null;
         GameState.getInstance().soundTable = null;
         NetworkSender.getInstance().sendTradeCancel((byte)6, GameState.getInstance().tradeId);
         GameScreen2.getInstance().addToast("Hủy giao dịch");
         ScreenManager.getInstance().setScreen(7);
         break;
      case 11:
         NetworkSender.getInstance().sendOrder((byte)0);
         break;
      case 12:
         NetworkSender.getInstance().sendSetting((byte)0);
         break;
      case 13:
         NetworkSender.getInstance().sendRemove(GameState.getInstance().sendCount, (byte)3);
         break;
      case 15:
         CMidlet.getInstance().exitGame();
         break;
      case 18:
         if(GameState.getInstance().isVisible) {
            NetworkSender.getInstance().sendUse((byte)6, GameState.getInstance().nextLevelExp);
         } else {
            NetworkSender.getInstance().sendUse((byte)5, GameState.getInstance().nextLevelExp);
         }
         break;
      case 22:
         GameState.getInstance().isSaved = true;
         GameScreen2.getInstance().setActive(false);
         Dispatcher.getInstance().openAccountForm("Ràng buộc điện thoại", (byte)2);
         break;
      case 26:
         NetworkSender.getInstance().sendLeave();
         ServerConnection.getInstance().paused = true;
         EffectManager.getInstance().stopAll();
         GameScreen2.getInstance().stop();
         CMidlet.getInstance().exitGame();
         break;
      case 102:
         // Event 102's sub-choices. Choice 0 switches to screen 7 itself, leaves BattleHud mode 6
         // and suppresses the final close. Choices 1, 6 and 7 only drop the pending skill slot.
         switch(this.eventArg) {
         case 0:
            ScreenManager.getInstance().setScreen(7);
            BattleHud.getInstance().exitMode((byte)6);
            closeScreen = false;
            break;
         case 1:
         case 6:
         case 7:
            BattleHud.getInstance().pendingSlot = -1;
            break;
         case 2:
            NetworkSender.getInstance().sendCancel();
            break;
         case 3:
         case 4:
            NetworkSender.getInstance().sendStop();
            break;
         case 5:
            // Choice 5 cycles through screens 9, 3 and 7 around clearing effects and opening layer
            // 4 with panel -18, then drops the pending scene.
            ScreenManager.getInstance().setScreen(9);
            ScreenManager.getInstance().setScreen(3);
            EffectManager.getInstance().clear();
            ScreenManager.getInstance().openLayer((byte)4);
            InputManager.getInstance().showPanel((byte)-18);
            ScreenManager.getInstance().setScreen(7);
            GameState.getInstance().pendingScene = null;
            break;
         case 8:
            NetworkSender.getInstance().sendReply((byte)0);
            break;
         default:
            break;
         }
         break;
      case 114:
         // Event 114 resets the panel state and zoom level without sending anything.
         ChatManager.getInstance().setPanelState(1, 4, 2);
         GameState.getInstance().zoomLevel = 1;
         break;
      default:
         break;
      }

      if(closeScreen) {
         ScreenManager.getInstance().setScreen(7);
      }

   }

   public void executeConfirm() {
      // executeConfirm does nothing while button slot 1 holds 100, as it does in the item-info
      // view.
      if(this.actionParams[1] == 100) {
         return;
      }

      switch(this.lastEvent) {
      case -53:
         // The log index is the popup's top row plus its cursor row. Both are saved as the window
         // position before the description menu opens and the grant is sent. Screen 7 follows in
         // either case.
         if((GameState.getInstance().logList != null) & (this.popup != null)) {
            int index = this.popup.topIndex + this.popup.cursorIndex;
            GameState.getInstance().windowX = this.popup.topIndex;
            GameState.getInstance().windowY = this.popup.cursorIndex;
            int entryId = ((Record2)GameState.getInstance().logList.elementAt(index)).mp;
            ScreenManager.getInstance().openLayer((byte)3);
            new TextMenu("Mô tả hoạt động", 0, this.lastEvent);
            GameScreen2.getInstance().setIngame(true);
            NetworkSender.getInstance().sendGrant(entryId);
         }

         ScreenManager.getInstance().setScreen(7);
         break;
      case -50:
         NetworkSender.getInstance().sendRequestReply((byte)2, GameState.getInstance().recordBuffer.mode);
         ScreenManager.getInstance().setScreen(7);
         break;
      case -48:
         // The selected entry's element decides the relation sent: 1 sends type 2 with -1, and 2
         // sends type 3 with the entry's kind.
         Item2 entry = (Item2)ChatManager.getInstance().entries.elementAt(ChatManager.getInstance().toListIndex((byte)ChatManager.getInstance().selectedEntry, ChatManager.getInstance().entries));
         if(entry.element == 1) {
            NetworkSender.getInstance().sendRelation((byte)2, -1);
         } else if(entry.element == 2) {
            NetworkSender.getInstance().sendRelation((byte)3, entry.kind);
         }

         ScreenManager.getInstance().setScreen(7);
         break;
      case -36:
         // The message id is read before the entry is removed. The list is set to null once it is
         // empty, and the matching row leaves the panel.
         int messageId = ((MessageEntry)GameState.getInstance().todoList.elementAt(ChatManager.getInstance().getSelectedIndex())).id;
         NetworkSender.getInstance().sendEquip((byte)2, messageId);
         GameState.getInstance().todoList.removeElementAt(ChatManager.getInstance().getSelectedIndex());
         if(GameState.getInstance().todoList.isEmpty()) {
            GameState.getInstance().todoList = null;
         }

         ChatManager.getInstance().removeRow(ChatManager.getInstance().getSelectedIndex());
         ScreenManager.getInstance().setScreen(7);
         break;
      case -33:
      case -32:
      case -31:
         // Pages hold 20 entries. With posX 3 and row 4 selected, the index is 2*20+4 = 44. Events
         // -31, -32 and -33 send kinds 1, 2 and 3.
         int listIndex = (GameState.getInstance().posX - 1) * 20 + ChatManager.getInstance().getSelectedIndex();
         String label = ((Item2)GameState.getInstance().todoList.elementAt(listIndex)).label;
         int listKind;
         if(this.lastEvent == -31) {
            listKind = 1;
         } else if(this.lastEvent == -32) {
            listKind = 2;
         } else {
            listKind = 3;
         }

         NetworkSender.getInstance().sendNamedAction((byte)3, (byte)listKind, ((Item2)GameState.getInstance().todoList.elementAt(listIndex)).label);
         GameState.getInstance().todoList.removeElementAt(listIndex);
         // When more pages exist, the entries left on the current page decide the result. More
         // than 20 keeps a full page, 1 to 20 shrinks it, and 0 or fewer clears it and steps back
         // a page. For example, 41 entries on page 3 drop to 40, which leaves 0 and returns to
         // page 2.
         if(ChatManager.getInstance().hasMore()) {
            short remaining = (short)(GameState.getInstance().todoList.size() - (GameState.getInstance().posX - 1) * 20);
            if(remaining > 20) {
               ChatManager.getInstance().pageSize = 20;
            } else if(remaining > 0) {
               ChatManager.getInstance().pageSize = remaining;
               ChatManager.getInstance().setRange(remaining, ChatManager.getInstance().getSelectedIndex(), (short)ChatManager.getInstance().pageOffset);
            } else {
               ChatManager.getInstance().clearPage();
               if(GameState.getInstance().posY > 1) {
                  --GameState.getInstance().posY;
               }

               if(GameState.getInstance().posX > 1) {
                  --GameState.getInstance().posX;
               }

               ChatManager.getInstance().pageSize = 20;
            }
         }

         StringBuffer buffer = new StringBuffer();
         buffer.append(new StringBuffer().append("Bạn đã đặt").append(label).append("Xóa").toString());
         ChatManager.getInstance().setPanelState(1, 4, 2);
         ScreenManager.getInstance().setScreen(7);
         GameScreen2.getInstance().addToast(buffer.toString());
         break;
      case -21:
         GameScreen2.getInstance().setIngame(true);
         NetworkSender.getInstance().sendAction(GameState.getInstance().killCount, GameState.getInstance().deathCount, (byte)1);
         ScreenManager.getInstance().setScreen(7);
         break;
      case -20:
         NetworkSender.getInstance().sendConfirmation(GameConfig.viewWidth, GameConfig.viewHeight, GameConfig.cameraSpeed, (byte)1);
         ScreenManager.getInstance().setScreen(7);
         break;
      case -10:
         GameScreen2.getInstance().setIngame(true);
         NetworkSender.getInstance().sendAction(GameState.getInstance().totalScore, GameState.getInstance().combo, (byte)1);
         ScreenManager.getInstance().setScreen(7);
         break;
      case -9:
         NetworkSender.getInstance().sendOrderChoice((byte)2, (byte)1);
         ScreenManager.getInstance().setScreen(7);
         break;
      case -8:
         NetworkSender.getInstance().sendConfirmation(GameState.getInstance().cooldown, GameState.getInstance().duration, GameState.getInstance().rank, (byte)1);
         ScreenManager.getInstance().setScreen(7);
         break;
      case 1:
         // Shows the loading message, empties the hero's move queue and sets target 3 with 1. No
         // screen switch happens here.
         this.openMessage((byte)10, "Vui lòng đợi trong khi tải tài nguyên ...", (byte)2);
         GameScreen2.getInstance().setIngame(true);
         PlayerHero.instance.flushMoveQueue();
         PlayerHero.instance.setTarget((byte)3, (byte)1);
         break;
      case 3:
         BattleHud.getInstance().selectedValue = -1;
         ScreenManager.getInstance().setScreen(7);
         break;
      case 6:
         this.openMessage((byte)10, "Vui lòng đợi trong khi tải tài nguyên ...", (byte)2);
         GameScreen2.getInstance().setIngame(true);
         BattleHud.getInstance().pendingPopup = null;
         // The revive send is wrapped in the effect lock, as the other sends here that touch
         // effects are.
         EffectManager.getInstance().lock();
         NetworkSender.getInstance().sendRevive();
         EffectManager.getInstance().unlock();
         break;
      case 7:
         ScreenManager.getInstance().back();
         break;
      case 8:
         // In the list view, where slot 1 is 4, confirm opens the two abort options. In the
         // details view it does nothing.
         if(this.actionParams[1] == 4) {
            BattleHud.getInstance().showOptionDialog(this.screenMode, this.abortOptions, (byte)8);
         }
         break;
      case 9:
         // Confirm in the trade view opens the same option menu as the confirm key.
         this.onAction((byte)5);
         break;
      case 11:
         NetworkSender.getInstance().sendOrder((byte)1);
         ScreenManager.getInstance().setScreen(7);
         break;
      case 12:
         NetworkSender.getInstance().sendSetting((byte)1);
         ScreenManager.getInstance().setScreen(7);
         break;
      case 13:
         NetworkSender.getInstance().sendRemove(GameState.getInstance().sendCount, (byte)2);
         ScreenManager.getInstance().setScreen(7);
         break;
      case 14:
         // Event 14 asks a second question, event 15, before anything is opened.
         this.openMessage((byte)15, "Bạn vào trang web chính thức?", (byte)2);
         break;
      case 15:
         // Saves the config with every field set to -1, leaves the server, stops effects and the
         // screen, opens GameConfig.serverUrl and exits.
         GameConfig2.saveConfig((byte)-1, (byte)-1, (byte)-1, (byte)-1, (byte)-1, (byte)-1, (byte)-1, (byte)-1, (byte)-1, (byte)-1);
         NetworkSender.getInstance().sendLeave();
         ServerConnection.getInstance().paused = true;
         EffectManager.getInstance().stopAll();
         GameScreen2.getInstance().stop();
         PlatformRequester.openUrl(CMidlet.getInstance(), GameConfig.serverUrl);
         CMidlet.getInstance().exitGame();
         break;
      case 17:
         PlayerHero.instance.resetEquip();
         NetworkSender.getInstance().sendEquipMode((byte)6);
         ScreenManager.getInstance().setScreen(7);
         BattleHud.getInstance().refreshSlots();
         break;
      case 18:
         if(GameState.getInstance().isVisible) {
            NetworkSender.getInstance().sendUse((byte)4, GameState.getInstance().nextLevelExp);
         } else {
            NetworkSender.getInstance().sendUse((byte)3, GameState.getInstance().nextLevelExp);
         }

         ScreenManager.getInstance().setScreen(7);
         break;
      case 19:
         GameScreen2.getInstance().setIngame(true);
         ChatManager.getInstance().busy = false;
         if(ChatManager.getInstance().listType == 0) {
            NetworkSender.getInstance().sendSelect(1, ((Sprite2)GameState.getInstance().npcList.elementAt(ChatManager.getInstance().getSelectedIndex())).id);
         } else {
            NetworkSender.getInstance().sendSelect(1, ((Sprite2)GameState.getInstance().monsterList.elementAt(ChatManager.getInstance().getSelectedIndex())).id);
         }

         ScreenManager.getInstance().setScreen(7);
         break;
      case 22:
         // If the game screen is inactive, confirm only reactivates it. If it is active, the saved
         // config is sent when present and screen 7 follows.
         if(GameScreen2.getInstance().isActive()) {
            GameScreen2.getInstance().setIngame(true);
            if(GameConfig2.config != null) {
               GameScreen2.getInstance().setIngame(true);
               NetworkSender.getInstance().sendAction(GameConfig2.config, GameConfig2.configSlot, (byte)2);
            }

            ScreenManager.getInstance().setScreen(7);
         } else {
            GameScreen2.getInstance().setActive(true);
         }
         break;
      case 26:
         NetworkSender.getInstance().sendLeave();
         ServerConnection.getInstance().paused = true;
         EffectManager.getInstance().stopAll();
         GameScreen2.getInstance().stop();
         CMidlet.getInstance().exitGame();
         break;
      case 34:
         Item2 todo = (Item2)GameState.getInstance().todoList.elementAt(ChatManager.getInstance().getSelectedIndex());
         // GameState.playerLevel picks the team action. Level 0 sends 5, 2 and 1. Levels 1 to 3
         // send the selected entry's kind with codes 4/2, 4/1 and 3/2. Level 4 sends 7, 0 and 0.
         switch(GameState.getInstance().playerLevel) {
         case 0:
            GameScreen2.getInstance().setIngame(true);
            NetworkSender.getInstance().sendTeamAction((byte)5, (byte)2, 1);
            break;
         case 1:
            GameScreen2.getInstance().setIngame(true);
            NetworkSender.getInstance().sendTeamAction((byte)4, (byte)2, todo.kind);
            break;
         case 2:
            GameScreen2.getInstance().setIngame(true);
            NetworkSender.getInstance().sendTeamAction((byte)4, (byte)1, todo.kind);
            break;
         case 3:
            GameScreen2.getInstance().setIngame(true);
            NetworkSender.getInstance().sendTeamAction((byte)3, (byte)2, todo.kind);
            break;
         case 4:
            GameScreen2.getInstance().setIngame(true);
            NetworkSender.getInstance().sendTeamAction((byte)7, (byte)0, 0);
            break;
         default:
            break;
         }

         ScreenManager.getInstance().setScreen(7);
         break;
      case 35:
         Item2 member = (Item2)GameState.getInstance().messageQueue.elementAt(ChatManager.getInstance().toListIndex(ChatManager.getInstance().side, GameState.getInstance().messageQueue));
         int team;
         // Side 0 moves the member to team 2 and side 1 to team 1. A member already in the target
         // team, or a target team already holding 5, gets a toast and no send.
         if(ChatManager.getInstance().side == 0) {
            team = 2;
         } else {
            team = 1;
         }

         if(member.category == team) {
            GameScreen2.getInstance().addToast("Đã có trong đội hình");
            break;
         }

         if(team == 2 && GameState.recordBufferB[1] >= 5 || team == 1 && GameState.recordBufferB[0] >= 5) {
            GameScreen2.getInstance().addToast("Đội đầy đủ");
            break;
         }

         GameScreen2.getInstance().setIngame(true);
         int memberKind = ((Item2)GameState.getInstance().messageQueue.elementAt(ChatManager.getInstance().toListIndex(ChatManager.getInstance().side, GameState.getInstance().messageQueue))).kind;
         NetworkSender.getInstance().sendMoveMember(memberKind, (byte)team);
         String memberLabel = ((Item2)GameState.getInstance().messageQueue.elementAt(ChatManager.getInstance().toListIndex(ChatManager.getInstance().side, GameState.getInstance().messageQueue))).label;
         ScreenManager.getInstance().setScreen(7);
         GameScreen2.getInstance().addToast(new StringBuffer().append("Bạn đã thay đổi thành công").append(memberLabel).append("Địa điểm").toString());
         break;
      case 61:
         ScreenManager.getInstance().setScreen(7);
         if(ChatManager.getInstance().listType == 0) {
            NetworkSender.getInstance().sendSelect(0, ((Sprite2)GameState.getInstance().npcList.elementAt(ChatManager.getInstance().getSelectedIndex())).id);
         } else if(ChatManager.getInstance().listType == 1) {
            NetworkSender.getInstance().sendSelect(0, ((Sprite2)GameState.getInstance().monsterList.elementAt(ChatManager.getInstance().getSelectedIndex())).id);
         }
         break;
      case 63:
         int objectId = ((ObjectInfo)ChatManager.getInstance().entries.elementAt(ChatManager.getInstance().getSelectedIndex())).itemId;
         GameScreen2.getInstance().setIngame(true);
         EffectManager.getInstance().lock();
         NetworkSender.getInstance().sendJoin((byte)3, objectId);
         EffectManager.getInstance().unlock();
         break;
      case 66:
         ScreenManager.getInstance().setScreen(7);
         GameScreen2.getInstance().setIngame(true);
         byte rankCount = (byte)GameState.getInstance().rankList.size();
         // The rank id comes from the first record's ids at the selected index, and the flag from
         // the last record.
         int rankId = ((Record)GameState.getInstance().rankList.elementAt(0)).ids[ChatManager.getInstance().getSelectedIndex()];
         byte rankFlag = ((Record)GameState.getInstance().rankList.elementAt(rankCount - 1)).flagC;
         NetworkSender.getInstance().sendRankAction(GameState.getInstance().spriteLoader.playerId, rankFlag, rankId, (byte)1);
         break;
      case 100:
         CharacterManager.getInstance().deleteCharacter();
         ScreenManager.getInstance().setScreen(7);
         break;
      case 101:
         byte gemSlot = (byte)GameState.getInstance().gemSlot;
         // The revision of the bag item under the bag grid cursor and the selector value are sent
         // with the gem slot. gemPending is raised before the send.
         int gemRevision = ((UnitData)GameState.getInstance().bagTable.get(new Integer(GameState.getInstance().confirmDialog.getCurrentIndex()))).revision;
         byte selectorValue = ChatManager.getInstance().selector.currentValue();
         GameState.getInstance().gemPending = true;
         GameScreen2.getInstance().setIngame(true);
         NetworkSender.getInstance().sendItemAction(gemSlot, (byte)1, gemRevision, (byte)selectorValue);
         ScreenManager.getInstance().setScreen(7);
         ChatManager.getInstance().sendMessage((byte)11, "Đá quý");
         break;
      case 102:
         switch(this.eventArg) {
         case 0:
            ScreenManager.getInstance().setScreen(7);
            BattleHud.getInstance().queueCommand((byte)7, (byte)6, (byte)0, (byte)0, (byte)0);
            break;
         case 1:
            if(BattleHud.getInstance().pendingAction == 1) {
               ScreenManager.getInstance().setScreen(7);
               BattleHud.getInstance().queueCommand((byte)2, (byte)0, (byte)0, (byte)0, (byte)0);
               break;
            }

            ScreenManager.getInstance().setScreen(7);
            BattleHud.getInstance().queueCommand((byte)4, (byte)0, (byte)0, (byte)0, (byte)0);
            break;
         case 2:
            NetworkSender.getInstance().sendReset();
            NetworkSender.getInstance().sendAcknowledge();
            ScreenManager.getInstance().setScreen(7);
            break;
         case 3:
            GameState.readyLocal = true;
            // The continue is sent only when the remote side is also ready, and both flags are
            // then cleared.
            if(GameState.readyLocal && GameState.readyRemote) {
               NetworkSender.getInstance().sendContinue();
               GameState.readyLocal = false;
               GameState.readyRemote = false;
            }

            ScreenManager.getInstance().setScreen(7);
            break;
         case 4:
            // Reconnect type 1 reconnects with the stored host, port, key and mode before
            // continuing. Type 2 only continues. Any other type does nothing and stays on this
            // screen.
            if(GameState.reconnectType == 1) {
               byte reconnectMode = GameState.reconnectMode;
               ServerConnection.getInstance().reconnect(GameState.reconnectHost, GameState.reconnectPort, GameState.reconnectKey, reconnectMode);
               NetworkSender.getInstance().sendContinue();
               ScreenManager.getInstance().setScreen(7);
               break;
            }

            if(GameState.reconnectType == 2) {
               NetworkSender.getInstance().sendContinue();
               ScreenManager.getInstance().setScreen(7);
            }
            break;
         case 5:
            ScreenManager.getInstance().setScreen(9);
            ScreenManager.getInstance().setScreen(3);
            EffectManager.getInstance().clear();
            ScreenManager.getInstance().openLayer((byte)4);
            InputManager.getInstance().showPanel((byte)-18);
            ScreenManager.getInstance().setScreen(7);
            GameState.getInstance().pendingScene = null;
            break;
         case 6:
            GameScreen2.getInstance().setIngame(true);
            EffectManager.getInstance().lock();
            NetworkSender.getInstance().sendSkillAction((byte)8, BattleHud.getInstance().selectedSkill, SkillTarget.getInstance().targetId, SkillTarget.getInstance().extraArg);
            EffectManager.getInstance().unlock();
            break;
         case 7:
            // Sends the pending skill slot only when one is set, then clears it. No screen switch
            // follows.
            if(BattleHud.getInstance().pendingSlot >= 0) {
               GameScreen2.getInstance().setIngame(true);
               EffectManager.getInstance().lock();
               NetworkSender.getInstance().sendSkillAction((byte)6, BattleHud.getInstance().pendingSlot, SkillTarget.getInstance().targetId, 0);
               EffectManager.getInstance().unlock();
               BattleHud.getInstance().pendingSlot = -1;
            }
            break;
         case 8:
            NetworkSender.getInstance().sendReply((byte)1);
            ScreenManager.getInstance().setScreen(7);
            break;
         default:
            ScreenManager.getInstance().setScreen(7);
            break;
         }
         break;
      case 103:
         ChatManager.getInstance().sendRemove(GameState.getInstance().bagTable, GameState.getInstance().confirmDialog.getCurrentIndex());
         byte bagSlot = GameState.getInstance().confirmDialog.getCurrentIndex();
         GameScreen2.getInstance().setIngame(true);
         NetworkSender.getInstance().sendItemAction(bagSlot, (byte)0, 0, (byte)0);
         ScreenManager.getInstance().setScreen(7);
         break;
      case 104:
         ImageLoader.releaseAll();
         CMidlet.getInstance().exitGame();
         break;
      case 109:
         byte grade = 0;
         // Buys the item under the bag cursor from the current tab's table when that tab has one.
         // A grade above 0 returns the panel to state 4, and otherwise to state 22. The zoom level
         // resets to 1 in both cases.
         if(GameState.getInstance().tabTables != null && GameState.getInstance().tabTables.containsKey(new Integer(ChatManager.getInstance().tradePanel.getMode()))) {
            Hashtable tabTable = (Hashtable)GameState.getInstance().tabTables.get(new Integer(ChatManager.getInstance().tradePanel.getMode()));
            int tabRevision = ((UnitData)tabTable.get(new Integer(GameState.getInstance().confirmDialog.getCurrentIndex()))).revision;
            grade = ((UnitData)tabTable.get(new Integer(GameState.getInstance().confirmDialog.getCurrentIndex()))).grade;
            GameScreen2.getInstance().setIngame(true);
            NetworkSender.getInstance().sendBuy(tabRevision, (byte)GameState.getInstance().zoomLevel);
         } else {
            GameScreen2.getInstance().addToast("Mục này đã được chấp nhận");
         }

         GameState.getInstance().zoomLevel = 1;
         ScreenManager.getInstance().setScreen(7);
         if(grade > 0) {
            ChatManager.getInstance().setPanelState(1, 4, 2);
         } else {
            ChatManager.getInstance().setPanelState(1, 22, 2);
         }
         break;
      case 110:
      case 120:
         PlatformRequester.openUrl(CMidlet.getInstance(), GameConfig.selectedName);
         CMidlet.getInstance().exitGame();
         break;
      case 112:
         GameState.getInstance();
         // The channel number is the second string of the selected channel entry. Byte.parseByte
         // throws NumberFormatException if it is not a number from -128 to 127.
         byte channel = Byte.parseByte(((String[])GameState.channelList.elementAt(ChatManager.getInstance().getSelectedIndex()))[1]);
         GameScreen2.getInstance().setIngame(true);
         NetworkSender.getInstance().sendChannel((byte)1, channel);
         ScreenManager.getInstance().setScreen(7);
         break;
      case 113:
         ChatManager.getInstance().refresh();
         InputManager.getInstance().showPanel((byte)-19);
         ScreenManager.getInstance().setScreen(7);
         break;
      case 114:
         NetworkSender.getInstance().sendSlotAction((short)0, (short)0, (int)(byte)GameState.getInstance().zoomLevel);
         ScreenManager.getInstance().setScreen(7);
         ChatManager.getInstance().setPanelState(1, 4, 2);
         GameState.getInstance().zoomLevel = 1;
         break;
      case 115:
         ScreenManager.getInstance().setScreen(7);
         BattleHud.getInstance().sendCommand((byte)-87, "Quản lý ảnh chụp màn hình");
         break;
      case 121:
         if(GameState.getInstance().storeTable != null && GameState.getInstance().storeTable.containsKey(new Integer(ChatManager.getInstance().storeGrid.getCurrentIndex()))) {
            GameScreen2.getInstance().setIngame(true);
            int storeRevision = ((UnitData)GameState.getInstance().storeTable.get(new Integer(ChatManager.getInstance().storeGrid.getCurrentIndex()))).revision;
            NetworkSender.getInstance().sendTake(ChatManager.getInstance().storeGrid.getCurrentIndex(), storeRevision);
            ChatManager.getInstance().storeSelection = -1;
            ChatManager.getInstance().rebuildStore();
         } else {
            GameScreen2.getInstance().addToast("Mục này đã được chấp nhận");
         }

         ScreenManager.getInstance().setScreen(7);
         break;
      case 122:
         // sourceType 1 drops the bag item under the cursor, and otherwise the equipped item in
         // ChatManager.equipSlot. The revision is read before the table entry is removed.
         if(ChatManager.getInstance().sourceType == 1) {
            int bagRevision = ((UnitData)GameState.getInstance().bagTable.get(new Integer(GameState.getInstance().confirmDialog.getCurrentIndex()))).revision;
            GameState.getInstance().bagTable.remove(new Integer(GameState.getInstance().confirmDialog.getCurrentIndex()));
            NetworkSender.getInstance().sendItemDrop((byte)6, GameState.getInstance().confirmDialog.getCurrentIndex(), bagRevision);
         } else {
            int equipRevision = ((UnitData)GameState.getInstance().equipTable.get(new Integer(ChatManager.getInstance().equipSlot))).revision;
            GameState.getInstance().equipTable.remove(new Integer(ChatManager.getInstance().equipSlot));
            NetworkSender.getInstance().sendItemDrop((byte)3, ChatManager.getInstance().equipSlot, equipRevision);
         }

         // Panel modes -35 and -72 refresh the store table, and every other mode refreshes the bag
         // table.
         ChatManager.getInstance().dropItem(ChatManager.getInstance().panelMode != -35 && ChatManager.getInstance().panelMode != -72 ? GameState.getInstance().bagTable : GameState.getInstance().storeTable, GameState.getInstance().confirmDialog.getCurrentIndex());
         ScreenManager.getInstance().setScreen(7);
         break;
      case 123:
         // The revision is read before the bag entry is removed, because the removal makes it
         // unreachable.
         int moveRevision = ((UnitData)GameState.getInstance().bagTable.get(new Integer(GameState.getInstance().confirmDialog.getCurrentIndex()))).revision;
         GameState.getInstance().bagTable.remove(new Integer(GameState.getInstance().confirmDialog.getCurrentIndex()));
         NetworkSender.getInstance().sendItemMove((byte)4, GameState.getInstance().confirmDialog.getCurrentIndex(), moveRevision);
         ChatManager.getInstance().consumeItem(GameState.getInstance().bagTable, GameState.getInstance().confirmDialog.getCurrentIndex());
         ScreenManager.getInstance().setScreen(7);
         break;
      case 124:
         int useRevision = ((UnitData)GameState.getInstance().bagTable.get(new Integer(GameState.getInstance().confirmDialog.getCurrentIndex()))).revision;
         GameState.getInstance().bagTable.remove(new Integer(GameState.getInstance().confirmDialog.getCurrentIndex()));
         NetworkSender.getInstance().sendItemUse((byte)2, GameState.getInstance().confirmDialog.getCurrentIndex(), useRevision);
         ChatManager.getInstance().consumeItem(GameState.getInstance().bagTable, GameState.getInstance().confirmDialog.getCurrentIndex());
         ScreenManager.getInstance().setScreen(7);
         break;
      case 125:
         int sellRevision = ((UnitData)GameState.getInstance().bagTable.get(new Integer(GameState.getInstance().confirmDialog.getCurrentIndex()))).revision;
         GameState.getInstance().bagTable.remove(new Integer(GameState.getInstance().confirmDialog.getCurrentIndex()));
         NetworkSender.getInstance().sendItemSell((byte)4, GameState.getInstance().confirmDialog.getCurrentIndex(), sellRevision);
         ChatManager.getInstance().consumeItem(GameState.getInstance().bagTable, GameState.getInstance().confirmDialog.getCurrentIndex());
         ScreenManager.getInstance().setScreen(7);
         break;
      case 126:
         int transferRevision = ((UnitData)GameState.getInstance().bagTable.get(new Integer(GameState.getInstance().confirmDialog.getCurrentIndex()))).revision;
         GameState.getInstance().bagTable.remove(new Integer(GameState.getInstance().confirmDialog.getCurrentIndex()));
         NetworkSender.getInstance().sendItemTransfer((byte)4, GameState.getInstance().confirmDialog.getCurrentIndex(), transferRevision, -1, (byte)0);
         ChatManager.getInstance().consumeItem(GameState.getInstance().bagTable, GameState.getInstance().confirmDialog.getCurrentIndex());
         ScreenManager.getInstance().setScreen(7);
         break;
      case 127:
         // Unlike events 123 to 126, this drop leaves the bag entry in place.
         int dropRevision = ((UnitData)GameState.getInstance().bagTable.get(new Integer(GameState.getInstance().confirmDialog.getCurrentIndex()))).revision;
         GameScreen2.getInstance().setIngame(true);
         NetworkSender.getInstance().sendItemDrop((byte)4, GameState.getInstance().confirmDialog.getCurrentIndex(), dropRevision);
         ScreenManager.getInstance().setScreen(7);
         break;
      default:
         break;
      }
   }

   /**
    * Sizes the distribution panel to the widest author name plus 52, with a minimum of
    * chatLabelWidth*5+52. Rows are fontHeight+12 apart. With mpBonus 320 and fontHeight 12, that
    * gives 320/24-4 = 9 visible rows. Five entries give a height of 5*24+16 = 136, and 20 entries
    * give 9*24+16 = 232. GameState.chatLog must be non-null.
    */
   public void rebuildList() {
      this.menuWidth = 0;
      this.menuHeight = 0;
      short count = (short)GameState.getInstance().chatLog.size();
      short minWidth = (short)(GameConfig.chatLabelWidth * 5 + 20 + 32);

      for(byte index = 0; index < count; ++index) {
         String author = ((UnitData)GameState.getInstance().chatLog.elementAt(index)).author;
         if(GameConfig.defaultFont.stringWidth(author) + 20 + 32 > this.menuWidth) {
            this.menuWidth = (short)(GameConfig.defaultFont.stringWidth(author) + 20 + 32);
         }
      }

      if(minWidth > this.menuWidth) {
         this.menuWidth = minWidth;
      }

      this.visibleRows = (byte)(GameConfig.mpBonus / (GameConfig.fontHeight + 2 + 4 + 6) - 4);
      if(this.visibleRows > count) {
         this.menuHeight = (short)(count * (GameConfig.fontHeight + 2 + 4 + 6) + 16);
      } else {
         this.menuHeight = (short)(this.visibleRows * (GameConfig.fontHeight + 2 + 4 + 6) + 16);
      }

      // The panel heading is wrapped into descLines, and GameConfig.scrollOffset is set to the
      // vertical center used for the text scroll.
      this.descLines = TextRenderer.wrapText("Phân bổ vật phẩm", GameConfig.selectionIndex * 16 - GameConfig.chatLabelWidth * 2);
      GameConfig.scrollOffset = (short)((GameConfig.mpBonus - (GameConfig.fontHeight * 2 + 34)) / 2);
      // The highlight array matches the bar that render draws: menuWidth-28 wide and fontHeight+8
      // tall.
      GameState.getInstance().itemCounts = GraphicsUtil.createFilledArray(this.menuWidth - 28, GameConfig.fontHeight + 8, 1144385017);
      this.screenMode = -3;
      this.lastEvent = 8;
      this.setActionParams(0, 4, 7);
   }

   /**
    * Returns true when the list becomes empty. In that case the screen closes, the list and
    * highlight are dropped, and hero mode 5 leaves BattleHud mode 6. Otherwise the cursor is
    * pulled back if it pointed past the end and the panel is resized. For example, with 12
    * entries, 9 visible, offset 3 and row 8, removing the last entry leaves 11 and moves the
    * offset to 2, so the cursor lands on the new last entry.
    */
   public boolean removeItem(short index) {
      GameState.getInstance().chatLog.removeElementAt(index);
      if(GameState.getInstance().chatLog.isEmpty()) {
         ScreenManager.getInstance().setScreen(7);
         GameState.getInstance().chatLog = null;
         GameState.getInstance().itemCounts = null;
         if(PlayerHero.instance.heroMode == 5) {
            BattleHud.getInstance().exitMode((byte)6);
         }

         return true;
      } else {
         short count = (short)GameState.getInstance().chatLog.size();
         if(this.selectedRow + this.scrollOffset > count - 1) {
            if(this.scrollOffset > 0) {
               this.scrollOffset = (byte)(this.scrollOffset - 1);
            } else if(this.selectedRow > 0) {
               this.selectedRow = (byte)(this.selectedRow - 1);
            }
         }

         this.rebuildList();
         // Clamps the offset to the last full page after resizing, and moves the surplus into the
         // cursor row so the absolute index stays the same.
         short maxOffset = (short)Math.max(0, count - this.visibleRows);
         if(this.scrollOffset > maxOffset) {
            this.selectedRow = (byte)(this.selectedRow + this.scrollOffset - maxOffset);
            this.scrollOffset = (byte)maxOffset;
         }

         return false;
      }
   }

   /**
    * Tap routing when no soft button was hit. Event 8 picks a list row, event 9 goes to the trade
    * regions, and other events check the slot bar. With a popup open, event 3 also shows the
    * tapped slot's item.
    */
   private void handleInput() {
      if(GameScreen2.getInstance().isLeftButtonTapped()) {
         this.executeConfirm();
      } else if(GameScreen2.getInstance().isRightButtonTapped()) {
         this.executeCommand();
      } else if(this.popup == null) {
         switch(this.lastEvent) {
         case 8:
            short left = (short)((GameConfig.hpBonus - this.menuWidth) / 2 + 8);
            short top = (short)((GameConfig.mpBonus - this.menuHeight) / 2 + 8);
            if(GameScreen2.getInstance().consumeTapInside(left, top, this.menuWidth, this.menuHeight - 16)) {
               // Row from tap height. With fontHeight 12, a tap 50 pixels below the top picks row
               // 50/24 = 2.
               this.selectedRow = (byte)((GameScreen2.getInstance().tapY - top) / (GameConfig.fontHeight + 12));
            }
            break;
         case 9:
            if(this.popup == null) {
               this.updateSelection();
            }
            break;
         default:
            this.checkTapItem();
         }
      } else {
         if(this.lastEvent == 3) {
            byte slot = BattleHud.getInstance().findClickedSlot();
            if(slot != -1) {
               this.showItemInfo(slot);
            }
         }

         this.checkTapItem();
      }

   }

   /**
    * A null text leaves the current popup as it is. Otherwise a new text panel opens using the
    * current selectedRow and screenMode.
    */
   private void showText(String text) {
      if(text == null) {
         return;
      } else {
         this.popup = new MenuDialog();
         this.popup.initTextPanel(text, -1, (short)this.selectedRow, this.screenMode, (byte)1, -1);
      }
   }

   private void openVectorList(byte event, Vector entries, String title, boolean selectable) {
      this.popup = new MenuDialog();
      this.popup.initList(event, entries, title, this.screenMode, selectable);
   }

   /**
    * Clamps the starting value to nine digits, so 1000000000 or more becomes 999999999. The
    * buttons become 1, 0 and 2.
    */
   public void openPrompt(String text, int value, int limit, byte inputType) {
      this.popup = new MenuDialog();
      if(value >= 1000000000) {
         value = 999999999;
      }

      this.popup.initInputPanel(text, value, this.screenMode, limit, (short)inputType);
      this.setActionParams(1, 0, 2);
   }

   /**
    * Slot shortcuts, active only without a TextMenu and only for event 6 or the distribution list.
    * Key 1 toggles BattleHud's tab. A direction picks a statValues row slotSide*13+direction, so
    * side 1 with direction 3 gives row 16. The slot activates when column 4 is 1 and column 0 is 5
    * or 9.
    */
   private void checkHelp() {
      if(TextMenu.getInstance() == null) {
         if(this.lastEvent == 6 || this.screenMode == -3) {
            if(GameScreen2.getInstance().isKeyPressed(1)) {
               BattleHud.getInstance().toggleTab();
            } else {
               byte direction = GameScreen2.getInstance().getPressedDirection();
               if(direction == -1) {
                  return;
               }

               byte slot = (byte)(BattleHud.getInstance().slotSide * 13 + direction);
               if(GameState.getInstance().statValues[slot][4] == 1 && (GameState.getInstance().statValues[slot][0] == 5 || GameState.getInstance().statValues[slot][0] == 9)) {
                  BattleHud.getInstance().activateSlot((int)direction);
               }
            }
         }

      }
   }

   /**
    * The toggle button sits at the bottom right. The slot bar spans 9 columns from barHeight2.
    * With barHeight2 10, baseHeight 20, offsetX2 4 and a tap at x 60, the column is 50/24 = 2,
    * which slotMapping turns into a slot. That slot activates under the same rule as checkHelp.
    */
   private void checkTapItem() {
      if(GameScreen2.getInstance().consumeTapInside(GameConfig.hpBonus - BattleHud.getInstance().barHeight2 - 22, GameConfig.mpBonus - BattleHud.getInstance().bottomMargin + BattleHud.getInstance().listPad, BattleHud.getInstance().baseHeight, 22)) {
         BattleHud.getInstance().toggleTab();
      } else if(GameScreen2.getInstance().consumeTapInside(BattleHud.getInstance().barHeight2, GameConfig.mpBonus - BattleHud.getInstance().bottomMargin + BattleHud.getInstance().listPad, 9 * (BattleHud.getInstance().baseHeight + BattleHud.getInstance().offsetX2), 22)) {
         byte column = (byte)((GameScreen2.getInstance().tapX - BattleHud.getInstance().barHeight2) / (BattleHud.getInstance().baseHeight + BattleHud.getInstance().offsetX2));
         byte mapped = GameScreen2.getInstance().slotMapping[column];
         byte slot = (byte)(BattleHud.getInstance().slotSide * 13 + mapped);
         if(GameState.getInstance().statValues[slot][4] == 1 && (GameState.getInstance().statValues[slot][0] == 5 || GameState.getInstance().statValues[slot][0] == 9)) {
            BattleHud.getInstance().activateSlot((int)GameScreen2.getInstance().slotMapping[column]);
         }
      }

   }

   /**
    * Draws nothing when the entry has no cached image. The bar width scales the name width plus 20
    * by seed/id, so seed 3000, id 6000 and a name 40 wide fill 30 of 60 pixels. id must be
    * non-zero.
    */
   private void drawItemRow(Graphics graphics, UnitData item, short x, short y, byte anchor) {
      Image image = BattleHud.getInstance().getCachedImage(item.flags);
      if(image != null) {
         BattleHud.getInstance().drawCenteredImage(graphics, image, x, y, anchor);
         int barWidth = item.seed * (GameConfig.defaultFont.stringWidth(item.author) + 20) / item.id;
         BattleHud.getInstance().drawHpBar(graphics, x, y + GameConfig.fontHeight + 2, barWidth, GameConfig.defaultFont.stringWidth(item.author) + 20);
         graphics.setColor(item.exp);
         graphics.drawString(item.author, x + 20, y, anchor);
      }

   }

   /**
    * Empty hook, called once from the static initializer.
    */
   public static void cinitclone() {}

   /**
    * Drops only the static instance, without resetting the countdown globals as release does.
    */
   public static void clears() {
      instance = null;
   }
}
