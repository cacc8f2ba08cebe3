/*
 * Runs a multi-mode game screen whose render method picks what to draw from actionCode, and drives
 * one two-grid shop layout with a tab strip between the grids. initPanels builds the upper grid
 * (confirmWidget, filled from GameState.pendingTable), the tab strip (layout) and the lower grid
 * (GameState.confirmDialog, filled from cacheTable). dialogState records which of the three has
 * focus. handleCommand (keys) and updateHover (pointer) move that focus, and applySelection turns
 * a tab change into a network request. A shared scroll offset and delay drive the ticker-style
 * text drawn by drawScrollLines and drawScrollLinesAt.
 */
package app.game;

import javax.microedition.lcdui.Graphics;

public class ChatManager implements GameScreen {
   /**
    * Checked in render: with a dialog layer open, side buttons are still drawn when this is 9 and
    * iconData is set.
    */
   public byte mode;
   /**
    * Tab strip between the two grids, set up in initPanels; its active flag is true only while
    * dialogState is 1.
    */
   public ScrollMenu layout = new ScrollMenu();
   /**
    * Receives the wrapped request text built in render for actionCode -25.
    */
   public ScrollList actionHandler;
   /**
    * Panel geometry computed once by initPanels from a screen grid and reused for drawing and
    * pointer hit tests.
    */
   private short panelX3;
   private short panelY2;
   private short panelW;
   private short panelH;
   private short tabY;
   private short tabW;
   private short tabH;
   /**
    * Upper grid showing pendingTable; focused when dialogState is 0 and set to null by
    * releaseLists.
    */
   public ItemGrid confirmWidget;
   /**
    * Y coordinate just under the tab strip (tabY + tabH), where the lower frame and grid begin.
    */
   short listBottom;
   /**
    * Focus owner: 0 upper grid, 1 tab strip, 2 lower grid; initPanels starts it at 2.
    */
   public byte dialogState;
   /**
    * Tab index last acted on, so applySelection sends a request only when the selection really
    * changes.
    */
   public int lastSelection;
   public byte mode2;
   private short padding;
   public MenuDialog chooser;
   public boolean active = false;
   public String title = "";
   private String pendingText = "";
   public final String addBlackNameLabel = "Thêm tên màu đen";
   public boolean needsRefresh;
   public final String careerLabel = "Sự nghiệp:";
   public final String labelRemoveItems = "Loại bỏ các mục";
   public final String backLabel = "Trở về";
   public final String useLabel = "Sử dụng";
   public final String backLabel2 = "Trở về";
   public final String upgradeSkillLabel = "Nâng cấp kỹ năng";
   public final String labelSetShortcut = "Đặt phím tắt";
   public final String discardLabel = "Vứt bỏ";
   public final String writeMessageLabel = "Viết một tin nhắn";
   public final String replyLabel = "Trả lời";
   public final String myPostsLabel = "Bài viết của tôi";
   public final String articleLabel = "Bài viết tinh túy";
   public final String removeLabel = "Từ bỏ";
   public final String chatLabel = "Trò chuyện riêng tư";
   public final String inviteTeam = "Đội mời";
   public final String labelBlacklist = "Danh sách đen";
   public final String helpRequestLabel = "Mời giúp đỡ";
   public final String labelGuildManage = "Quản lý băng đảng";
   public final String labelGuildInfo = "Thông tin băng đảng";
   public final String labelLeaveGuild = "Thoát khỏi băng đảng";
   public final String higherRankLabel = "Vị trí thăng tiến";
   public final String lowerRankLabel = "Vị trí thấp hơn";
   public final String dismissLabel = "Dỡ bỏ";
   public final String buyLabel = "Mua hàng";
   /**
    * Number of entries in GameState.itemList as counted by refreshItems.
    */
   public short itemCount2;
   public short cursorIndex;
   public short scrollOffset;
   public byte baseOffset;
   /**
    * Text lines in the scroll boxes move only once this is zero or below; resetScroll puts it back
    * to 3000.
    */
   private int scrollDelay;
   /**
    * Vertical offset added to the text's top in both scroll-drawing methods; both share it, so
    * drawing two boxes in one frame moves it twice.
    */
   private short scrollOffset2;
   /**
    * Pixels subtracted from scrollOffset2 on each draw while scrolling.
    */
   public byte scrollSpeed;
   public byte visibleRows;
   /**
    * Width reserved for the slider, or 0 when none shows; column x positions in drawSkillPanel are
    * shifted left by it.
    */
   public int scrollbarWidth;
   /**
    * With key 6, a nonzero value reopens the view instead of closing; at 2, render draws nothing
    * for this screen.
    */
   public byte busyState;
   /**
    * Selects which view render draws, and is passed to the option dialog as its id.
    */
   public byte actionCode;
   /**
    * Clip height after a scroll box is drawn is this plus 18.
    */
   private short panelHeight2;
   /**
    * Its first three bytes go to drawSideButtons.
    */
   private byte[] iconData;
   public String[] wrappedLines;

   /**
    * Resets cursor and scroll, counts GameState.itemList, loads a "prop" image for each entry,
    * logs when the count is not 3, then opens view (1, 4, 2).
    */
   public void refreshItems() {
      this.resetState2();
      this.itemCount2 = 0;
      this.itemCount2 = (short)GameState.getInstance().itemList.size();

      for(int index = 0; index < this.itemCount2; ++index) {
         UnitData unit = (UnitData)GameState.getInstance().itemList.elementAt(index);
         // Entries whose revision is 0 get no image; for the rest the flags field is used as the
         // image id.
         if (unit.revision != 0) {
            short imageId = unit.flags;
            BattleHud.getInstance().cacheImage(imageId, "prop");
         }
      }

      if (this.itemCount2 != 3) {
         DebugLog.getInstance().log("Error!  天书默认数量只能为3!");
      }

      this.openView(1, 4, 2);
   }

   /**
    * Puts the text back at its top and restarts the 3000 wait before it moves at 2 pixels per
    * draw.
    */
   public void resetScroll() {
      this.scrollOffset2 = 0;
      this.scrollDelay = 3000;
      this.scrollSpeed = 2;
   }

   /**
    * Zeroes the list cursor and scroll offsets, then restarts the text ticker.
    */
   public void resetState2() {
      this.cursorIndex = 0;
      this.scrollOffset = 0;
      this.baseOffset = 0;
      this.resetScroll();
   }

   /**
    * Draws lines at x 15 inside a clip box, scrolling them upward only when they are taller than
    * the box. Example: fontHeight 16, 5 lines (80 px) in a 60 px box; the offset drops by 2 per
    * call and, once below -80, jumps to 60 so the text comes back in from the bottom.
    */
   public void drawScrollLines(Graphics graphics, String[] lines, short top, short height) {
      if (lines == null) {
         return;
      }

      if (this.scrollDelay <= 0 && lines.length * GameConfig.fontHeight > height) {
         this.scrollOffset2 -= this.scrollSpeed;
         if (this.scrollOffset2 < -(lines.length * GameConfig.fontHeight)) {
            this.scrollOffset2 = height;
         }
      }

      // Clips to the box plus 2 px, and afterwards restores a full-width clip of panelHeight2 + 18
      // so later drawing is not cut off.
      graphics.setClip(0, top, GameConfig.hpBonus, height + 2);
      // Anchor 20 is TOP | LEFT in MIDP Graphics.
      BattleHud.getInstance().drawTextLines(graphics, lines, 15, top + this.scrollOffset2, (byte)20);
      graphics.setClip(0, 0, GameConfig.hpBonus, this.panelHeight2 + 18);
   }

   /**
    * Same ticker logic as drawScrollLines, but with the caller's x instead of the fixed 15.
    */
   public void drawScrollLinesAt(Graphics graphics, String[] lines, short x, short top, short height) {
      if (lines == null) {
         return;
      }

      if (this.scrollDelay <= 0 && lines.length * GameConfig.fontHeight > height) {
         this.scrollOffset2 -= this.scrollSpeed;
         if (this.scrollOffset2 < -(lines.length * GameConfig.fontHeight)) {
            this.scrollOffset2 = height;
         }
      }

      graphics.setClip(0, top, GameConfig.hpBonus, height + 2);
      BattleHud.getInstance().drawTextLines(graphics, lines, x, top + this.scrollOffset2, (byte)20);
      graphics.setClip(0, 0, GameConfig.hpBonus, this.panelHeight2 + 18);
   }

   /**
    * Splits the screen into a one-column GridTable and uses cell (2,1) for the upper panel and
    * cell (3,1) for the tab strip. Each is inset 16 px on the left and narrowed by 32 px, so a 240
    * px cell yields a 208 px panel.
    */
   private void initPanels() {
      GridTable grid = new GridTable((short)0, (short)0, GameConfig.hpBonus, GameConfig.mpBonus, (short)4, (short)1, new short[]{15, 22, 37, 64}, new short[]{100});
      this.panelX3 = (short)(grid.getCell(2, 1).getX() + 13 + 3);
      this.panelY2 = grid.getCell(2, 1).getY();
      this.panelW = (short)(grid.getCell(2, 1).getWidth() - 26 - 6);
      this.panelH = grid.getCell(2, 1).getHeight();
      this.tabY = (short)(grid.getCell(3, 1).getY() + 10);
      this.tabW = (short)(grid.getCell(3, 1).getWidth() - 26 - 6);
      // Tab strip height is fixed at 32, so listBottom always sits 32 px below tabY.
      this.tabH = 32;
      this.layout.init(this.panelX3, this.tabY, this.tabW, this.tabH, Drawable.equipTabs, (byte)0);
      this.listBottom = (short)(this.tabY + this.tabH);
      // Upper grid sits 8 px inside the frame on each side and 2 px below its top.
      int listX = this.panelX3 + 8;
      int listY = this.panelY2 + 2;
      int listWidth = this.panelW - 16;
      short listHeight = this.panelH;
      this.confirmWidget = new ItemGrid(listX, listY, listWidth, listHeight, GameState.getInstance().buttonGap, false);
      short lowerY = this.listBottom;
      // Lower grid runs from listBottom down to mpBonus - 32 - layout.rowEnd; it is kept on
      // GameState so other code that reads confirmDialog sees the same grid.
      GameState.getInstance().confirmDialog = new ItemGrid(listX, lowerY, listWidth, GameConfig.mpBonus - 32 - this.layout.rowEnd, GameState.getInstance().panelHeight, true);
      // Focus starts on the lower grid, matching its construction with the last argument true.
      this.dialogState = 2;
   }

   /**
    * Drops both tables and both grids; drawMainPanels, handleCommand and updateHover dereference
    * the grids, so initPanels must run again before this screen is used.
    */
   private void releaseLists() {
      GameState.getInstance().pendingTable = null;
      GameState.getInstance().soundTable = null;
      this.confirmWidget = null;
      GameState.getInstance().confirmDialog = null;
   }

   /**
    * Draw order: header, upper frame and grid from pendingTable, tabs, lower frame (down to
    * mpBonus - 40) and grid from cacheTable, then the count badge on top.
    */
   private void drawMainPanels() {
      GameScreen2.getInstance().drawHeader(GameScreen2.currentGraphics, this.title);
      GraphicsUtil.drawRoundedFrame(this.panelX3, this.panelY2, this.panelW, this.panelH, Drawable.colors2, true);
      this.confirmWidget.draw(GameState.getInstance().pendingTable);
      this.layout.paint(GameScreen2.currentGraphics);
      GraphicsUtil.drawRoundedFrame(this.panelX3, this.listBottom, this.tabW, GameConfig.mpBonus - this.listBottom - 40, Drawable.colors, true);
      GameState.getInstance().confirmDialog.draw(GameState.getInstance().cacheTable);
      Graphics current = GameScreen2.currentGraphics;
      PlayerHero hero = PlayerHero.instance;
      this.drawCountBadge(current, PlayerHero.instanceCount, -1, this.panelHeight2, true);
   }

   /**
    * Maps tab index 0, 1, 2, 3 to requestTab 1, 2, 3, 5; for example, selecting the fourth tab
    * sends 5. Each request is preceded by setIngame(true), and nothing is sent when the index is
    * unchanged or outside 0–3.
    */
   public void applySelection() {
      if (this.lastSelection != this.layout.getSelected()) {
         this.lastSelection = this.layout.getSelected();
         switch(this.lastSelection) {
         case 0:
            GameScreen2.getInstance().setIngame(true);
            NetworkSender.getInstance().requestTab((byte)1);
            break;
         case 1:
            GameScreen2.getInstance().setIngame(true);
            NetworkSender.getInstance().requestTab((byte)2);
            break;
         case 2:
            GameScreen2.getInstance().setIngame(true);
            NetworkSender.getInstance().requestTab((byte)3);
            break;
         case 3:
            GameScreen2.getInstance().setIngame(true);
            NetworkSender.getInstance().requestTab((byte)5);
         }
      }

   }

   /**
    * Keys 1–4 move up, down, left and right within the focused part, 5 builds an option list, and
    * 6 backs out. Focus passes between parts only at the grid edges or from the tab strip.
    */
   private void handleCommand(byte key) {
      String[] options = null;
      switch(this.dialogState) {
      case 0:
         switch(key) {
         case 1:
            // Up in the upper grid stops at row 0; focus never goes above this grid.
            if (this.confirmWidget.getAbsoluteRow() > 0) {
               this.confirmWidget.moveUp();
               this.selectItem(GameState.getInstance().pendingTable, this.confirmWidget.getCurrentIndex());
            }
            break;
         case 2:
            // Down on the upper grid's last row hands focus to the tab strip.
            if (this.confirmWidget.getAbsoluteRow() < this.confirmWidget.getPageCount() - 1) {
               this.confirmWidget.moveDown();
               this.selectItem(GameState.getInstance().pendingTable, this.confirmWidget.getCurrentIndex());
            } else {
               this.confirmWidget.setFocused(false);
               this.layout.active = true;
               this.dialogState = 1;
            }
            break;
         case 3:
            this.confirmWidget.moveLeft();
            this.selectItem(GameState.getInstance().pendingTable, this.confirmWidget.getCurrentIndex());
            break;
         case 4:
            this.confirmWidget.moveRight();
            this.selectItem(GameState.getInstance().pendingTable, this.confirmWidget.getCurrentIndex());
            break;
         case 5:
            // An open shop gives a one-entry list; an occupied slot in pendingTable gives the
            // six-entry item list; otherwise the three shop-level entries.
            if (PlayerHero.instance.shopOpen) {
               options = new String[]{"Đóng cửa hàng"};
            } else if (GameState.getInstance().pendingTable != null && GameState.getInstance().pendingTable.containsKey(new Integer(this.confirmWidget.getCurrentIndex()))) {
               options = new String[]{"Xem thuộc tính", "Thay đổi giá", "Thu hồi hàng hóa", "Mở cửa hàng", "Đóng cửa hàng", "Thay đổi tên cửa hàng"};
            } else {
               options = new String[]{"Mở cửa hàng", "Đóng cửa hàng", "Thay đổi tên cửa hàng"};
            }
         }
         break;
      case 1:
         switch(key) {
         // From the tabs, up focuses the upper grid and down the lower grid, each selecting that
         // grid's current slot at once.
         case 1:
            this.layout.active = false;
            this.confirmWidget.setFocused(true);
            this.dialogState = 0;
            this.selectItem(GameState.getInstance().pendingTable, this.confirmWidget.getCurrentIndex());
            break;
         case 2:
            this.layout.active = false;
            GameState.getInstance().confirmDialog.setFocused(true);
            this.dialogState = 2;
            this.selectItem(GameState.getInstance().cacheTable, GameState.getInstance().confirmDialog.getCurrentIndex());
            break;
         case 3:
            this.layout.moveUp();
            // Passing null and -1 clears the item selection while the tab changes.
            this.selectItem(null, -1);
            break;
         case 4:
            this.layout.moveDown();
            this.selectItem(null, -1);
            break;
         case 5:
            if (PlayerHero.instance.shopOpen) {
               options = new String[]{"Đóng cửa hàng"};
            } else {
               options = new String[]{"Mở cửa hàng", "Đóng cửa hàng", "Thay đổi tên cửa hàng"};
            }
         }

         // Called after every key in tab mode, so a left or right step sends the new tab's request
         // immediately.
         this.applySelection();
         break;
      case 2:
         switch(key) {
         case 1:
            // Up on the lower grid's first row returns focus to the tab strip; down on its last
            // row does nothing.
            if (GameState.getInstance().confirmDialog.getAbsoluteRow() > 0) {
               GameState.getInstance().confirmDialog.moveUp();
               this.selectItem(GameState.getInstance().cacheTable, GameState.getInstance().confirmDialog.getCurrentIndex());
            } else {
               GameState.getInstance().confirmDialog.setFocused(false);
               this.layout.active = true;
               this.dialogState = 1;
            }
            break;
         case 2:
            if (GameState.getInstance().confirmDialog.getAbsoluteRow() < GameState.getInstance().confirmDialog.getPageCount() - 1) {
               GameState.getInstance().confirmDialog.moveDown();
               this.selectItem(GameState.getInstance().cacheTable, GameState.getInstance().confirmDialog.getCurrentIndex());
            }
            break;
         case 3:
            GameState.getInstance().confirmDialog.moveLeft();
            this.selectItem(GameState.getInstance().cacheTable, GameState.getInstance().confirmDialog.getCurrentIndex());
            break;
         case 4:
            GameState.getInstance().confirmDialog.moveRight();
            this.selectItem(GameState.getInstance().cacheTable, GameState.getInstance().confirmDialog.getCurrentIndex());
            break;
         case 5:
            if (PlayerHero.instance.shopOpen) {
               options = new String[]{"Đóng cửa hàng"};
            } else if (GameState.getInstance().cacheTable != null && GameState.getInstance().cacheTable.containsKey(new Integer(GameState.getInstance().confirmDialog.getCurrentIndex()))) {
               options = new String[]{"Xem thuộc tính", "Kệ hàng hóa", "Mở cửa hàng", "Đóng cửa hàng", "Thay đổi tên cửa hàng"};
            } else {
               options = new String[]{"Mở cửa hàng", "Đóng cửa hàng", "Thay đổi tên cửa hàng"};
            }
         }
      }

      if (options != null && !options.equals("")) {
         // Shows the chosen list under the current actionCode so the dialog's result can be tied
         // back to this view.
         BattleHud.getInstance().showOptionDialog(this.actionCode, options, (byte)5);
      }

      // Back: clears any roster lists and unpauses, marks connectState -1, then either leaves the
      // busy sub-view by reopening (1, 4, 2) or closes the screen and frees its lists.
      if (key == 6) {
         if (BattleHud.getInstance().rosterLists != null) {
            BattleHud.getInstance().rosterLists = null;
            GameState.getInstance().isPaused = false;
         }

         GameState.getInstance().connectState = -1;
         if (this.busyState != 0) {
            this.busyState = 0;
            this.openView(1, 4, 2);
         } else {
            this.close();
            this.releaseLists();
         }
      }

   }

   /**
    * Focuses whichever part the pointer is over, checking the upper grid, then the tabs, then the
    * lower grid, and changes focus flags only when the owner differs. All three then take input
    * every frame, and applySelection runs after the tab strip so a tap on a tab sends its request
    * in the same frame.
    */
   private void updateHover() {
      if (GameScreen2.getInstance().isPointerIn(this.confirmWidget.getX(), this.confirmWidget.getY(), this.confirmWidget.getGridWidth(), this.confirmWidget.getGridHeight())) {
         if (this.dialogState != 0) {
            this.layout.active = false;
            GameState.getInstance().confirmDialog.setFocused(false);
            this.confirmWidget.setFocused(true);
            this.dialogState = 0;
         }
      } else if (GameScreen2.getInstance().isPointerIn(this.panelX3, this.tabY, this.tabW, this.tabH)) {
         if (this.dialogState != 1) {
            this.layout.active = true;
            this.confirmWidget.setFocused(false);
            GameState.getInstance().confirmDialog.setFocused(false);
            this.dialogState = 1;
         }
      } else if (GameScreen2.getInstance().isPointerIn(GameState.getInstance().confirmDialog.getX(), GameState.getInstance().confirmDialog.getY(), GameState.getInstance().confirmDialog.getGridWidth(), GameState.getInstance().confirmDialog.getGridHeight()) && this.dialogState != 2) {
         this.layout.active = false;
         this.confirmWidget.setFocused(false);
         GameState.getInstance().confirmDialog.setFocused(true);
         this.dialogState = 2;
      }

      this.confirmWidget.updateFromInput();
      this.layout.handleInput();
      this.applySelection();
      GameState.getInstance().confirmDialog.updateFromInput();
   }

   /**
    * A TextMenu, when present, replaces this screen entirely; otherwise the view for actionCode is
    * drawn, followed by side buttons, the resource cache and the chooser, which is painted last so
    * it stays on top.
    */
   public void render(Graphics graphics) {
      if (TextMenu.getInstance() != null) {
         TextMenu.getInstance().paint(graphics);
      } else if (this.busyState != 2) {
         switch(this.actionCode) {
         case -127:
            this.drawMenu(graphics);
            break;
         case -91:
            this.drawNpcListScreen(graphics);
            break;
         case -89:
         case -87:
            this.drawBossInfo(graphics, GameState.getInstance().bossList);
            break;
         case -88:
            this.drawPressAnyKey(graphics);
            break;
         case -86:
            this.paintEntryList(graphics, GameState.getInstance().soundPlayer);
            break;
         case -85:
            this.drawPagedList(graphics, GameState.getInstance().todoList);
            break;
         case -84:
            this.drawMainMenu(graphics);
            break;
         case -83:
         case -80:
            this.paintList(graphics);
            break;
         case -81:
            this.drawShortcutSettings(graphics);
            break;
         case -72:
         case -35:
            this.drawMainPanels();
            break;
         case -70:
         case 10:
         case 36:
         case 37:
         case 38:
         case 39:
            this.drawInventoryPanel(graphics);
            break;
         case -51:
            this.paintColumnsView(graphics);
            break;
         case -50:
            this.paintDetailView(graphics);
            break;
         case -48:
            this.paintRelationList(graphics);
            break;
         case -43:
            this.drawChatPanel(graphics);
            break;
         case -39:
            this.drawItemPanel(graphics);
            break;
         case -36:
            this.paintEntryList(graphics, GameState.getInstance().todoList);
            break;
         case -33:
         case -32:
            this.paintFriendsList(graphics);
            break;
         case -31:
            this.paintFriendsList(graphics);
            break;
         case -26:
            this.drawTextPanel(graphics);
            break;
         case -25:
            // Joins the pendingRequests values stored under keys 0 to size-1 into one string,
            // wraps it to bottomOffset() - 12 and hands the lines to actionHandler; this is
            // rebuilt on every frame.
            if (GameConfig.pendingRequests != null && GameConfig.pendingRequests.size() != 0) {
               String text = "";
               String extra = "";

               for(int index = 0; index < GameConfig.pendingRequests.size(); ++index) {
                  String entry = (String)GameConfig.pendingRequests.get(new Integer(index));
                  text = text + (String)GameConfig.pendingRequests.get(new Integer(index));
               }

               this.wrappedLines = TextRenderer.wrapText(text, TextRenderer.bottomOffset() - 12);
               this.actionHandler.setLines(this.wrappedLines);
            }

            this.drawTextPanel(graphics);
            break;
         case -24:
         case -22:
         case -20:
         case -18:
            this.drawDetailPanel(graphics);
            break;
         case -16:
            this.drawListPanel(graphics, (byte)-16);
            break;
         case -15:
            this.drawListPanel(graphics, (byte)-15);
            break;
         case -11:
            this.drawStorePanel(graphics);
            break;
         case -7:
            this.paintContent(graphics);
            break;
         case -6:
            short frameHeight = (short)(GameConfig.fontHeight * 2 + 9 + this.padding + 13);
            this.paintFrame(graphics);
            // With neither a map loader nor pending orders, screen 3 is opened and the method
            // returns before any overlays are drawn.
            if (GameState.getInstance().mapLoader == null && GameState.getInstance().pendingOrders == null) {
               ScreenManager.getInstance().open(3);
               return;
            }
            break;
         case 1:
            this.drawEntryList(graphics);
            break;
         case 11:
            this.paintHoleView(graphics);
            break;
         case 34:
            this.paintRankView(graphics);
            break;
         case 35:
            this.paintOwnPanel(graphics);
            break;
         case 42:
            this.drawTabContent(graphics);
            break;
         case 60:
            this.drawSettingsScreen(graphics);
            break;
         case 61:
            this.drawSkillPanel(graphics);
            break;
         case 63:
            this.drawQuestPanel(graphics);
         }

         // Overlays are skipped while a banner layer exists.
         if (GameScreen2.getInstance().bannerLayer == null) {
            if (GameScreen2.getInstance().dialogLayer == null || GameScreen2.getInstance().dialogLayer != null && this.mode == 9 && this.iconData != null) {
               GameScreen2.getInstance().drawSideButtons(graphics, this.iconData[0], this.iconData[1], this.iconData[2], this.active);
            }

            // The resource cache overlay is drawn only for the listed views.
            if (GameState.resourceCache.isVisible() && (this.actionCode == 1 || this.actionCode == 10 || this.actionCode == 39 || this.actionCode == -70 || this.actionCode == 36 || this.actionCode == 38 || this.actionCode == 37 || this.actionCode == -72 || this.actionCode == -35 || this.actionCode == 37 || this.actionCode == 11 || this.actionCode == -11 || this.actionCode == -127 || this.actionCode == -81 || this.actionCode == -39 || this.actionCode == -43 || this.actionCode == -6)) {
               GameState.resourceCache.paint(graphics);
            }
         }

         if (this.chooser != null) {
            this.chooser.paint(graphics);
         }
      }

   }

   /**
    * Draws a header bar, then column headers and rows from npcList (mode2 0), monsterList (mode2
    * 1) or itemList (mode2 2), with rows starting 25 px below the tab cursor. The detail overlay
    * follows when needsRefresh is set, and the hero's level is shown centred at the bottom.
    */
   private void drawSkillPanel(Graphics graphics) {
      this.paintTitledPanel(graphics, this.title);
      int left = 12;
      // The slider width is reserved only when the slider is visible, and this also moves every
      // header column left.
      this.scrollbarWidth = GameScreen2.getInstance().sliderVisible ? (int)ScrollList.barWidth : 0;
      GraphicsUtil.drawRoundedFrame(8, this.layout.rowEnd + 1, GameConfig.hpBonus - left - 4 - this.scrollbarWidth, GameConfig.fontHeight + 4, new int[]{15195580}, true);
      if (this.mode2 == 0) {
         short rowY = this.layout.getCursorRect()[1];
         short headerY = (short)(rowY + 5);
         GraphicsUtil.drawTextFlags(Drawable.fieldLabels[0], (short)(left + 20 - this.scrollbarWidth), headerY, Drawable.rightX - 20, 20, (short)6, 0);
         GraphicsUtil.drawTextFlags(Drawable.fieldLabels[1], (short)(left + Drawable.thirdW - this.scrollbarWidth), headerY, Drawable.rightX - Drawable.thirdW, 20, (short)6, 0);
         GraphicsUtil.drawTextFlags(Drawable.fieldLabels[2], (short)(left + Drawable.twoSevenths - this.scrollbarWidth), headerY, Drawable.rightX - Drawable.twoSevenths, 20, (short)6, 0);
         GraphicsUtil.drawTextFlags(Drawable.fieldLabels[3], (short)(left + Drawable.widthMinus19 - this.scrollbarWidth), headerY, Drawable.rightX - Drawable.widthMinus19, 20, (short)17, 0);
         this.drawItemList(graphics, this.actionCode, GameState.getInstance().npcList, (short)12, (short)(rowY + 25), this.cursorIndex, this.scrollOffset, this.visibleRows);
      } else if (this.mode2 == 1) {
         short rowY = this.layout.getCursorRect()[1];
         short headerY = (short)(rowY + 5);
         GraphicsUtil.drawTextFlags(Drawable.fieldLabels[0], (short)(left + 20 - this.scrollbarWidth), headerY, Drawable.rightX - 20, 20, (short)6, 0);
         GraphicsUtil.drawTextFlags(Drawable.fieldLabels[1], (short)(left + Drawable.thirdW - this.scrollbarWidth), headerY, Drawable.rightX - Drawable.thirdW, 20, (short)6, 0);
         GraphicsUtil.drawTextFlags(Drawable.fieldLabels[2], (short)(left + Drawable.twoSevenths - this.scrollbarWidth), headerY, Drawable.rightX - Drawable.twoSevenths, 20, (short)6, 0);
         GraphicsUtil.drawTextFlags(Drawable.fieldLabels[3], (short)(left + Drawable.widthMinus19 - this.scrollbarWidth), headerY, Drawable.rightX - Drawable.widthMinus19, 20, (short)10, 0);
         this.drawItemList(graphics, this.actionCode, GameState.getInstance().monsterList, (short)12, (short)(rowY + 25), this.cursorIndex, this.scrollOffset, this.visibleRows);
      } else if (this.mode2 == 2) {
         short rowY = this.layout.getCursorRect()[1];
         short headerY = (short)(rowY + 5);
         GraphicsUtil.drawTextFlags(Drawable.tableHeaders[0], (short)(left + 0), headerY, Drawable.rightX - 0, 20, (short)6, 0);
         GraphicsUtil.drawTextFlags(Drawable.tableHeaders[1], (short)(left + Drawable.valueColumnX), headerY, Drawable.rightX - Drawable.valueColumnX, 20, (short)6, 0);
         GraphicsUtil.drawTextFlags(Drawable.tableHeaders[2], left, headerY, Drawable.rightX, 20, (short)10, 0);
         this.drawItemListRows(graphics, this.actionCode, GameState.getInstance().itemList, (short)left, (short)(rowY + 25), this.cursorIndex, this.scrollOffset, (byte)3, 25);
      }

      if (this.needsRefresh) {
         this.drawSkillDetails(graphics);
      }

      graphics.setColor(0);
      // Anchor 17 is TOP | HCENTER, centring the text at half the screen width.
      graphics.drawString(new StringBuffer().append("Điểm kỹ năng:").append(PlayerHero.instance.level).toString(), GameConfig.hpBonus / 2, GameConfig.mpBonus - GameConfig.fontHeight - 4, 17);
   }

   /**
    * Stacks two equal boxes, the upper showing the selected entry's name and the lower its tag,
    * taken from npcList when mode2 is 0 and from monsterList for any other value. Example: mpBonus
    * 320 gives areaHeight 239, boxHeight (239 - 8) >> 1 = 115, and the second box at y 46 + 115 +
    * 4 = 165.
    */
   private void drawSkillDetails(Graphics graphics) {
      GameScreen2.getInstance().drawHeader(graphics, "Học kỹ năng");
      int areaHeight = GameConfig.mpBonus - 38 - 31 - 12;
      int areaWidth = GameConfig.hpBonus - 24;
      int boxX = 18;
      int boxY = 46;
      int boxWidth = areaWidth - 12;
      int innerHeight = areaHeight - 8;
      int boxHeight = innerHeight >> 1;
      GraphicsUtil.drawRoundedFrame(boxX, boxY, boxWidth, boxHeight, new int[]{14995858, 16642234}, true);
      String[] currentLines = null;
      if (this.mode2 == 0) {
         currentLines = TextRenderer.wrapText(TextRenderer.parseTags(((Sprite2)GameState.getInstance().npcList.elementAt(getInstance().getSelectedRow())).name), boxWidth);
      } else {
         currentLines = TextRenderer.wrapText(TextRenderer.parseTags(((Sprite2)GameState.getInstance().monsterList.elementAt(getInstance().getSelectedRow())).name), boxWidth);
      }

      GraphicsUtil.drawText("Đánh giá hiện tại", GameConfig.hpBonus >> 1, boxY, 9263661, 17);
      // Text area height is boxHeight minus half a font line plus 2, minus one font line for the
      // title; with fontHeight 16 that is 115 - 8 + 2 - 16 = 93.
      TextRenderer.drawScrollingLinesReverse(graphics, currentLines, boxX, boxY + GameConfig.fontHeight, boxHeight - (GameConfig.fontHeight >> 1) + 2 - GameConfig.fontHeight, 9263661, 20);
      GraphicsUtil.drawRoundedFrame(boxX, boxY + boxHeight + 4, boxWidth, boxHeight, new int[]{14995858, 16642234}, true);
      String[] nextLines = null;
      if (this.mode2 == 0) {
         nextLines = TextRenderer.wrapText(TextRenderer.parseTags(((Sprite2)GameState.getInstance().npcList.elementAt(getInstance().getSelectedRow())).tag), boxWidth);
      } else {
         nextLines = TextRenderer.wrapText(TextRenderer.parseTags(((Sprite2)GameState.getInstance().monsterList.elementAt(getInstance().getSelectedRow())).tag), boxWidth);
      }

      GraphicsUtil.drawText("Cấp độ tiếp theo", GameConfig.hpBonus >> 1, boxY + boxHeight + 4, 9263661, 17);
      TextRenderer.drawScrollingLinesReverse(graphics, nextLines, boxX, boxY + boxHeight + 4 + GameConfig.fontHeight, boxHeight - (GameConfig.fontHeight >> 1) + 2 - GameConfig.fontHeight, 9263661, 20);
   }

   /**
    * Builds the type-one list before the type-two list.
    */
   public void buildLists() {
      this.buildTypeOneList();
      this.buildTypeTwoList();
   }

   /**
    * Sends command with the revision of the unit in cacheTable under slot; does nothing when the
    * table is null, the slot is absent or its value is null.
    */
   public void dispatchCommand(byte slot, byte command) {
      Object unused = null;
      if (GameState.getInstance().cacheTable != null && GameState.getInstance().cacheTable.containsKey(new Integer(slot))) {
         UnitData unit = (UnitData)GameState.getInstance().cacheTable.get(new Integer(slot));
         if (unit != null) {
            NetworkSender.getInstance().sendItemCommand(unit.revision, command);
         }
      }

   }
}
